package com.quaralia.frame.service.metadata.systemparameters.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's config entity: a row of frame_config (one value per config name).
 */
@Entity(table = "frame_config", id = "configguid")
public class FrameConfig extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getConfigValue() {
        return super.get("configvalue");
    }
}
