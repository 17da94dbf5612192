package com.quaralia.frame.service.organ.user.impl;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.frame.service.organ.user.api.IUserService;
import com.quaralia.frame.service.organ.user.api.IUserServiceInternal;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the framework's user API bean: FrameUserService9 on the current frame dao.
 */
@Service
public class UserServiceImpl implements IUserService, IUserServiceInternal
{
    @Override
    public FrameUser getUserByUserField(String field, String value) {
        return new FrameUserService9().getUserByUserField(field, value);
    }
}
