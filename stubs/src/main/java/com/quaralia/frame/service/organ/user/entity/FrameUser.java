package com.quaralia.frame.service.organ.user.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's user entity: a row of frame_user (the password is its SHA-256 hex).
 */
@Entity(table = "frame_user", id = "userguid")
public class FrameUser extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getUserGuid() {
        return super.get("userguid");
    }

    public String getLoginId() {
        return super.get("loginid");
    }

    public String getDisplayName() {
        return super.get("displayname");
    }

    public String getOuGuid() {
        return super.get("ouguid");
    }

    public String getPassword() {
        return super.get("password");
    }

    public String getMobile() {
        return super.get("mobile");
    }

    public String getTelephoneOffice() {
        return super.get("telephoneoffice");
    }

    public String getTitle() {
        return super.get("title");
    }
}
