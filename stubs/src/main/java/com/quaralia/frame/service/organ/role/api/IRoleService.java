package com.quaralia.frame.service.organ.role.api;

/**
 * Stand-in for the framework's role API (a Spring bean).
 */
public interface IRoleService
{
    boolean isAdmin(String userGuid);

    boolean isExistUserRoleName(String userGuid, String roleName);
}
