package com.quaralia.basic.bizlogic.orga.ou.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's OU service over frame_ou. The level of listOUByGuid says which OUs
 * around the given one come back: 1 the OU itself and its children, 2 and 5 its children, 4 the OU
 * itself and everything below it. A blank guid stands for the top, whose children are the OUs
 * without a parent.
 */
public class FrameOuService9
{
    private static final String SELECT = "select * from frame_ou";

    private static final String ORDER = " order by ordernumber, ouname";

    protected ICommonDao dao;

    public FrameOuService9() {
        this(CommonDao.getInstance());
    }

    public FrameOuService9(ICommonDao dao) {
        this.dao = dao;
    }

    public ICommonDao getDao() {
        return dao;
    }

    /** The OU whose column field (a column name, e.g. "ouguid" or "ouname") has the value. */
    public FrameOu getOuByOuField(String field, String value) {
        if (!field.matches("\\w+")) {
            throw new IllegalArgumentException("not a column: " + field);
        }
        return dao.find(SELECT + " where " + field + " = ?", FrameOu.class, value);
    }

    public FrameOu getOuByOuGuid(String ouGuid) {
        return getOuByOuField("ouguid", ouGuid);
    }

    public FrameOu getOuByUserGuid(String userGuid) {
        return dao.find("select o.* from frame_ou o join frame_user u on u.ouguid = o.ouguid where u.userguid = ?",
                FrameOu.class, userGuid);
    }

    public String getOuNameByUserGuid(String userGuid) {
        FrameOu ou = getOuByUserGuid(userGuid);
        return ou == null ? null : ou.getOuname();
    }

    /** The OU's name, or the fallback when there is no such OU. */
    public String getName(String ouGuid, String fallback) {
        FrameOu ou = getOuByOuGuid(ouGuid);
        return ou == null ? fallback : ou.getOuname();
    }

    /** Whether the OU is an independent unit, i.e. its own base OU. */
    public Boolean isDependenceOu(String ouGuid) {
        FrameOu ou = getOuByOuGuid(ouGuid);
        return ou != null && ou.getOuguid().equals(ou.getBaseOuguid());
    }

    public List<FrameOu> listAllOu() {
        return dao.findList(SELECT + ORDER, FrameOu.class);
    }

    private List<FrameOu> children(String ouGuid) {
        if (StringUtil.isBlank(ouGuid)) {
            return dao.findList(SELECT + " where parentouguid is null or parentouguid = ''" + ORDER, FrameOu.class);
        }
        return dao.findList(SELECT + " where parentouguid = ?" + ORDER, FrameOu.class, ouGuid);
    }

    public List<FrameOu> listOUByGuid(String ouGuid, int level) {
        List<FrameOu> list = new ArrayList<>();
        FrameOu self = StringUtil.isBlank(ouGuid) ? null : getOuByOuGuid(ouGuid);
        if (level == 4) {
            if (self == null) {
                return StringUtil.isBlank(ouGuid) ? listAllOu() : list;
            }
            list.add(self);
            for (int i = 0; i < list.size(); i++) {
                list.addAll(children(list.get(i).getOuguid()));
            }
            return list;
        }
        if (level == 1 && self != null) {
            list.add(self);
        }
        list.addAll(children(ouGuid));
        return list;
    }

    /** The independent units among the OUs listOUByGuid(parentGuid, level) gives, by name if given. */
    public List<FrameOu> listDependOuByParentGuid(String parentGuid, String ouName, int level) {
        List<FrameOu> list = new ArrayList<>();
        for (FrameOu ou : listOUByGuid(parentGuid, level)) {
            if (ou.getOuguid().equals(ou.getBaseOuguid())
                    && (StringUtil.isBlank(ouName) || String.valueOf(ou.getOuname()).contains(ouName))) {
                list.add(ou);
            }
        }
        return list;
    }

    /**
     * OUs whose name contains the search text. The other arguments are blank (false) at every call
     * site and are not read.
     */
    public List<FrameOu> listOuPaginator(String ouName, String p2, String p3, String p4, String p5, String p6,
            boolean p7) {
        return dao.findList(SELECT + " where ouname like ?" + ORDER, FrameOu.class,
                "%" + (ouName == null ? "" : ouName) + "%");
    }
}
