package com.quaralia.frame.service.organ.user.api;

import com.quaralia.frame.service.organ.user.entity.FrameUser;

/**
 * Stand-in for the framework's internal user API, offered by the same bean as {@link IUserService}.
 */
public interface IUserServiceInternal
{
    FrameUser getUserByUserField(String field, String value);
}
