package com.quaralia.frame.service.organ.userrole.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's user-role relation: a row of frame_user_role_relation.
 */
@Entity(table = "frame_user_role_relation", id = "rowguid")
public class FrameUserRoleRelation extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getRoleGuid() {
        return super.get("roleguid");
    }
}
