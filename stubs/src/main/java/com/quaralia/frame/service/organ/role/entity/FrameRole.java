package com.quaralia.frame.service.organ.role.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's role entity: a row of frame_role.
 */
@Entity(table = "frame_role", id = "roleguid")
public class FrameRole extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getRoleGuid() {
        return super.get("roleguid");
    }

    public String getRoleName() {
        return super.get("rolename");
    }
}
