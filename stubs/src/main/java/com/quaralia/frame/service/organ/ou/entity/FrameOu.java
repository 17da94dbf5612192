package com.quaralia.frame.service.organ.ou.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's OU entity: a row of frame_ou. An OU whose base OU is itself is an
 * independent unit; a department's base OU is the unit it belongs to.
 */
@Entity(table = "frame_ou", id = "ouguid")
public class FrameOu extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getOuguid() {
        return super.get("ouguid");
    }

    public String getOuname() {
        return super.get("ouname");
    }

    public String getParentOuguid() {
        return super.get("parentouguid");
    }

    public String getBaseOuguid() {
        return super.get("baseouguid");
    }
}
