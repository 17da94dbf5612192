package com.quaralia.basic.bizlogic.orga.userrole.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.frame.service.organ.userrole.entity.FrameUserRoleRelation;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the framework's user-role relation service over frame_user_role_relation.
 */
public class FrameUserRoleRelationService9
{
    protected ICommonDao dao;

    public FrameUserRoleRelationService9() {
        this(CommonDao.getInstance());
    }

    public FrameUserRoleRelationService9(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * Relations whose column field (e.g. "userguid") has the value; the last two arguments are null
     * at every call site and are not read.
     */
    public List<FrameUserRoleRelation> getRelationListByField(String field, String value, String p3, String p4) {
        if (!field.matches("\\w+")) {
            throw new IllegalArgumentException("not a column: " + field);
        }
        return dao.findList("select * from frame_user_role_relation where " + field + " = ?",
                FrameUserRoleRelation.class, value);
    }

    public Set<String> getUserGuidSetByRoleGuid(String roleGuid) {
        return new LinkedHashSet<>(dao.findList("select userguid from frame_user_role_relation where roleguid = ?",
                String.class, roleGuid));
    }
}
