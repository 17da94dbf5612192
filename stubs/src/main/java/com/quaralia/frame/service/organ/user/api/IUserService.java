package com.quaralia.frame.service.organ.user.api;

import com.quaralia.frame.service.organ.user.entity.FrameUser;

/**
 * Stand-in for the framework's user API (a Spring bean).
 */
public interface IUserService
{
    FrameUser getUserByUserField(String field, String value);
}
