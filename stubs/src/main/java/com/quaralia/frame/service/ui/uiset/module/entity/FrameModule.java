package com.quaralia.frame.service.ui.uiset.module.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's module (menu entry) entity: a row of frame_module; parentguid
 * links a module to the module above it.
 */
@Entity(table = "frame_module", id = "moduleguid")
public class FrameModule extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getModuleGuid() {
        return super.get("moduleguid");
    }

    public String getModuleCode() {
        return super.get("modulecode");
    }

    public String getModuleName() {
        return super.get("modulename");
    }

    public String getModuleUrl() {
        return super.get("moduleurl");
    }

    public String getBigIconAddress() {
        return super.get("bigiconaddress");
    }

    public String getIsBlank() {
        return super.get("isblank");
    }
}
