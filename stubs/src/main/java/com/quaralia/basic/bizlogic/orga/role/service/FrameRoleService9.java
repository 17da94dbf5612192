package com.quaralia.basic.bizlogic.orga.role.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.frame.service.organ.role.entity.FrameRole;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's role service over frame_role and frame_user_role_relation. The
 * system administrators are the users holding the role {@link #ADMIN_ROLE_NAME}.
 */
public class FrameRoleService9
{
    /** Name of the role of the system administrators */
    public static final String ADMIN_ROLE_NAME = "adminGroup";

    protected ICommonDao dao;

    public FrameRoleService9() {
        dao = CommonDao.getInstance();
    }

    /** The role whose column field (a column name, e.g. "roleguid") has the value. */
    public FrameRole getRoleByRoleField(String field, String value) {
        if (!field.matches("\\w+")) {
            throw new IllegalArgumentException("not a column: " + field);
        }
        return dao.find("select * from frame_role where " + field + " = ?", FrameRole.class, value);
    }

    public String getRoleGuidByRoleName(String roleName) {
        return dao.queryString("select roleguid from frame_role where rolename = ?", roleName);
    }

    /** Roles of that name; the second argument ("All" at the one call site) is not read. */
    public List<FrameRole> listRole(String roleName, String p2) {
        return dao.findList("select * from frame_role where rolename = ?", FrameRole.class, roleName);
    }

    /** The user's roles, each as {roleguid, rolename}. */
    public List<Object[]> getRoleGuidAndRoleNameByUserGuid(String userGuid) {
        List<Object[]> list = new ArrayList<>();
        for (Record r : dao.findList("select r.roleguid, r.rolename from frame_role r join frame_user_role_relation u"
                + " on u.roleguid = r.roleguid where u.userguid = ?", Record.class, userGuid)) {
            list.add(new Object[] {r.getStr("roleguid"), r.getStr("rolename") });
        }
        return list;
    }

    public boolean isExistUserRoleName(String userGuid, String roleName) {
        return dao.queryInt("select count(*) from frame_user_role_relation u join frame_role r on r.roleguid = u.roleguid"
                + " where u.userguid = ? and r.rolename = ?", userGuid, roleName) > 0;
    }

    public boolean isAdmin(String userGuid) {
        return isExistUserRoleName(userGuid, ADMIN_ROLE_NAME);
    }
}
