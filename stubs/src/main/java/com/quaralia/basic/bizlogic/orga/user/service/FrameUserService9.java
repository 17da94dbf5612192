package com.quaralia.basic.bizlogic.orga.user.service;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the framework's user service over frame_user.
 */
public class FrameUserService9
{
    protected ICommonDao dao;

    public FrameUserService9() {
        this(CommonDao.getInstance());
    }

    public FrameUserService9(ICommonDao dao) {
        this.dao = dao;
    }

    public ICommonDao getDao() {
        return dao;
    }

    /**
     * The user whose column field (a column name, e.g. "userguid" or "loginid"; "username" is the
     * user's name, column displayname) has the value.
     */
    public FrameUser getUserByUserField(String field, String value) {
        if (!field.matches("\\w+")) {
            throw new IllegalArgumentException("not a column: " + field);
        }
        String column = "username".equalsIgnoreCase(field) ? "displayname" : field;
        return dao.find("select * from frame_user where " + column + " = ?", FrameUser.class, value);
    }

    public String getUserNameByUserGuid(String userGuid) {
        return dao.queryString("select displayname from frame_user where userguid = ?", userGuid);
    }

    /** The user's display name, or the fallback when there is no such user. */
    public String getName(String userGuid, String fallback) {
        String name = getUserNameByUserGuid(userGuid);
        return name == null ? fallback : name;
    }

    /** The user's picture, or null when none is kept. */
    public byte[] getUserPicContent(String userGuid) {
        Object pic = dao.find("select picture from frame_user where userguid = ?", Object.class, userGuid);
        try {
            return pic instanceof java.sql.Blob ? ((java.sql.Blob) pic).getBytes(1, (int) ((java.sql.Blob) pic).length())
                    : (byte[]) pic;
        }
        catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<FrameUser> getUserListByUserguids(List<String> userGuids) {
        if (userGuids == null || userGuids.isEmpty()) {
            return new ArrayList<>();
        }
        String marks = String.join(",", Collections.nCopies(userGuids.size(), "?"));
        return dao.findList("select * from frame_user where userguid in (" + marks + ") order by ordernumber",
                FrameUser.class, userGuids);
    }

    /**
     * Users of an OU: level 1 the OU's own users (none for a blank OU), any other level those of
     * the OU and every OU below it (of all OUs for a blank OU). A role guid keeps the users holding
     * that role, a condition "name:text" those whose display name contains the text. The third
     * argument and the flags are null (constant) at every call site and are not read.
     */
    public List<FrameUser> listUserByOuGuid(String ouGuid, String roleGuid, String p3, String condition,
            boolean p5, boolean p6, boolean p7, int level) {
        StringBuilder sql = new StringBuilder("select * from frame_user where 1=1");
        List<Object> args = new ArrayList<>();
        if (StringUtil.isNotBlank(ouGuid)) {
            List<String> ous = new ArrayList<>();
            if (level == 1) {
                ous.add(ouGuid);
            }
            else {
                for (FrameOu ou : new FrameOuService9(dao).listOUByGuid(ouGuid, 4)) {
                    ous.add(ou.getOuguid());
                }
            }
            if (ous.isEmpty()) {
                return new ArrayList<>();
            }
            sql.append(" and ouguid in (").append(String.join(",", Collections.nCopies(ous.size(), "?")))
                    .append(")");
            args.addAll(ous);
        }
        else if (level == 1) {
            return new ArrayList<>();
        }
        if (StringUtil.isNotBlank(roleGuid)) {
            sql.append(" and userguid in (select userguid from frame_user_role_relation where roleguid = ?)");
            args.add(roleGuid);
        }
        if (condition != null && condition.startsWith("name:")) {
            sql.append(" and displayname like ?");
            args.add("%" + condition.substring(5) + "%");
        }
        return dao.findList(sql.append(" order by ordernumber, displayname").toString(), FrameUser.class, args);
    }

    public int getUserCountByOuGuid(String ouGuid, String roleGuid, String p3, String condition, boolean p5,
            boolean p6, boolean p7, int level) {
        return listUserByOuGuid(ouGuid, roleGuid, p3, condition, p5, p6, p7, level).size();
    }
}
