package com.quaralia.frame.service.ui.uiset.module.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's module visit count entity: a row of frame_module_frequency.
 */
@Entity(table = "frame_module_frequency", id = "rowguid")
public class FrameModuleFrequency extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getModuleGuid() {
        return super.get("moduleguid");
    }
}
