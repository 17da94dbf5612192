package com.quaralia.frame.service.organ.role.impl;

import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.frame.service.organ.role.api.IRoleService;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the framework's role API bean: FrameRoleService9 on the current frame dao.
 */
@Service
public class RoleServiceImpl implements IRoleService
{
    @Override
    public boolean isAdmin(String userGuid) {
        return new FrameRoleService9().isAdmin(userGuid);
    }

    @Override
    public boolean isExistUserRoleName(String userGuid, String roleName) {
        return new FrameRoleService9().isExistUserRoleName(userGuid, roleName);
    }
}
