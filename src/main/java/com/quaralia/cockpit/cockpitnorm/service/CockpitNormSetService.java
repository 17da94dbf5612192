/*
 * Manages cockpit_norm_set rows, which form a tree through parentguid and belong to a unit through
 * belongouguid, using an ICommonDao that the constructor picks and close() releases. listNormSet
 * and countNormSet build their filter through the same getConditionSql, so a page and its total
 * are filtered alike. Admins may filter by unit, while other users are held to their session unit;
 * either may narrow to one set and its subtree, found by the recursive getAllChildList. Guid lists
 * passed as strings become one bound placeholder per value through placeholders.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.List;

public class CockpitNormSetService
{
    protected ICommonDao dao;

    public CockpitNormSetService()
    {
        this.dao = CommonDao.getInstance();
    }

    public CockpitNormSetService(String dataSourceName)
    {
        this.dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitNormSetService(DataSourceConfig dataSource)
    {
        this.dao = CommonDao.getInstance(dataSource);
    }

    public CockpitNormSetService(ICommonDao dao)
    {
        this.dao = dao;
    }

    public void insert(CockpitNormSet item)
    {
        dao.insert(item);
    }

    public void update(CockpitNormSet item)
    {
        dao.update(item);
    }

    public List<CockpitNormSet> listNormSet(boolean isAdmin, int first, int pageSize, CockpitNormSet dataBean)
    {
        List<Object> paramsList = new ArrayList<>();
        // getConditionSql adds values to paramsList in the same order it writes placeholders, so
        // this fresh list binds one-to-one; first and pageSize go to the dao for paging.
        String sql = "select * from cockpit_norm_set where 1=1" + this.getConditionSql(isAdmin, dataBean, paramsList)
                + " order by createtime desc";
        return dao.findList(sql, first, pageSize, CockpitNormSet.class, paramsList.toArray());
    }

    public int countNormSet(boolean isAdmin, CockpitNormSet dataBean)
    {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select count(1) from cockpit_norm_set where 1=1"
                + this.getConditionSql(isAdmin, dataBean, paramsList);
        // A fresh list is needed here too, since getConditionSql appends to whatever list it is
        // given.
        return dao.queryInt(sql, paramsList.toArray());
    }

    public void deleteByGuid(String rowguid)
    {
        String sql = "delete from cockpit_norm_set where rowguid=?";
        dao.execute(sql, rowguid);
    }

    public void close()
    {
        if (dao != null)
            dao.close();
    }

    /**
     * Each returned condition begins with " and " to follow "where 1=1"; a blank name or isOpen
     * adds nothing, and the name matches anywhere through % wrapping.
     */
    private String getConditionSql(boolean isAdmin, CockpitNormSet cockpitNormSet, List<Object> paramsList)
    {
        String sql = "";
        if (StringUtil.isNotBlank(cockpitNormSet.getNormSetname()))
        {
            sql += " and normsetname like ?";
            paramsList.add("%" + cockpitNormSet.getNormSetname() + "%");
        }
        if (StringUtil.isNotBlank(cockpitNormSet.getIsOpen()))
        {
            sql += " and isopen = ?";
            paramsList.add(cockpitNormSet.getIsOpen());
        }
        if (isAdmin)
        {
            // Admins get a unit filter only with type "ou" and a belonging unit; otherwise they
            // see every unit's sets.
            if ("ou".equals(cockpitNormSet.getStr("type")) && StringUtil.isNotBlank(cockpitNormSet.getBelongOuGuid()))
            {
                List<FrameOu> oulist = new FrameOuService9().listOUByGuid(cockpitNormSet.getBelongOuGuid(), 1);
                StringBuilder ouguids = new StringBuilder();
                String guid = "";
                for (FrameOu ou : oulist)
                {
                    // Each unit guid is quoted and followed by a comma, e.g. 'U1','U2', and the
                    // last comma is cut below, so these guids are written into the SQL rather than
                    // bound.
                    ouguids.append("'" + ou.getOuguid() + "',");
                }
                if (StringUtil.isNotBlank(ouguids.toString()))
                {
                    guid = ouguids.toString().substring(0, ouguids.length() - 1);
                }
                sql += " and belongouguid in (" + guid + ")";
            }
        }
        else
        {
            // Non-admins are held to the unit of the current UserSession, whatever belongouguid
            // the bean carries.
            sql += " and belongouguid = ?";
            paramsList.add(UserSession.getInstance().getOuGuid());
        }

        // Type "set" reads belongOuGuid as a set guid and keeps that set and all its descendants,
        // on top of any unit filter.
        if ("set".equals(cockpitNormSet.getStr("type")))
        {
            StringBuilder setguid = new StringBuilder();
            String sguid = "";
            // The root is always the first ?, so the trailing comma is always cut below: root P
            // with children C1 and C2 gives "?,?,?" bound to P, C1, C2.
            setguid.append("?,");
            paramsList.add(cockpitNormSet.getBelongOuGuid());
            List<String> guids = new ArrayList<String>();
            this.getAllChildList(cockpitNormSet.getBelongOuGuid(), guids);
            if (guids != null && !guids.isEmpty())
            {
                for (String guid : guids)
                {
                    setguid.append("?,");
                    paramsList.add(guid);
                }
            }
            if (StringUtil.isNotBlank(setguid.toString()))
            {
                sguid = setguid.toString().substring(0, setguid.length() - 1);
            }
            sql += " and rowguid in (" + sguid + ")";
        }
        // The ordering is appended by listNormSet, so countNormSet receives only the conditions.
        return sql;
    }

    /**
     * 为每个值生成一个占位符并加入参数列表
     */
    private static String placeholders(String[] values, List<Object> params)
    {
        StringBuilder marks = new StringBuilder();
        for (String value : values)
        {
            // The first value gets "?" and each later one ",?", so a, b, c give "?,?,?" with
            // params added in that order.
            marks.append(marks.length() > 0 ? ",?" : "?");
            params.add(value);
        }
        return marks.toString();
    }

    public CockpitNormSet getCockpitNormSet(String rowguid)
    {
        String sql = "select * from cockpit_norm_set where rowguid = ?";
        return dao.find(sql, CockpitNormSet.class, rowguid);
    }

    public CockpitNormSet getCockpitNormSetBySetName(String setName)
    {
        String sql = "select * from cockpit_norm_set where normsetname = ?";
        return dao.find(sql, CockpitNormSet.class, setName);
    }

    public List<CockpitNormSet> getNormSetByOuGuid(String ouguid)
    {
        String sql = "select * from cockpit_norm_set where belongouguid = ? order by createtime desc";
        return dao.findList(sql, CockpitNormSet.class, ouguid);
    }

    /**
     * 获取最后一个apicode
     * 
     * @return
     */
    public String getLastApiCode()
    {
        String sql = "select apicode from cockpit_norm_set order by createTime desc limit 1";
        return dao.queryString(sql);
    }

    /**
     * 按单位或父节点获取标准集
     * 
     * @param ouguid
     * @param pguid
     * @return
     */
    public List<CockpitNormSet> getNormSetTreeList(String ouguid, String pguid)
    {
        List<String> param = new ArrayList<String>();
        String sql = "select * from cockpit_norm_set where 1=1";
        // A unit guid keeps that unit's top-level sets (null or empty parentguid), a parent guid
        // keeps its direct children, and with neither every set is returned.
        if (StringUtil.isNotBlank(ouguid))
        {
            sql += " and belongouguid = ?";
            sql += " and (parentguid is null or parentguid = '')";
            param.add(ouguid);
        }
        if (StringUtil.isNotBlank(pguid))
        {
            sql += " and parentguid = ?";
            param.add(pguid);
        }
        sql += " order by createtime desc";
        return dao.findList(sql, CockpitNormSet.class, param.toArray());
    }

    /**
     * 按单位、父节点和名称获取标准集
     * 
     * @param ouguid
     * @param pguid
     * @return
     */
    public List<CockpitNormSet> getNormSetTreeListBySearch(String ouguid, String pguid, String searchCondition)
    {
        List<String> param = new ArrayList<String>();
        String sql = "select * from cockpit_norm_set where 1=1";
        if (StringUtil.isNotBlank(ouguid))
        {
            sql += " and belongouguid = ?";
            sql += " and (parentguid is null or parentguid = '')";
            param.add(ouguid);
        }
        if (StringUtil.isNotBlank(pguid))
        {
            sql += " and parentguid = ?";
            param.add(pguid);
        }
        if (StringUtil.isNotBlank(searchCondition))
        {
            sql += " and normsetname like ?";
            param.add("%" + searchCondition + "%");
        }
        sql += " order by createtime desc";
        return dao.findList(sql, CockpitNormSet.class, param.toArray());
    }

    /**
     * 递归获取所有子集guid
     */
    public void getAllChildList(String pguid, List<String> guids)
    {
        String sql = "select rowguid from cockpit_norm_set where parentguid = ?";
        List<String> guidlist = dao.findList(sql, String.class, pguid);
        // Depth-first: each child is added before its own descendants, so P with children C1
        // (which has D) and C2 yields C1, D, C2; P itself is not added.
        for (String d : guidlist)
        {
            guids.add(d);
            this.getAllChildList(d, guids);
        }
    }

    public int getNormSetCount()
    {
        String sql = "select count(*) from cockpit_norm_set where setSource = '自建'";
        return dao.queryInt(sql);
    }

    /**
     * 通过标准集Guids获取标准集列表
     *
     * @return
     */
    public List<CockpitNormSet> getCockpitNormSetByNormSetGuids(int first, int pageSize, String normSetGuids)
    {
        List<Object> params = new ArrayList<>();
        // normSetGuids is a plain comma list; with the -1 limit, "A," binds A and an empty value.
        String sql = "select * from cockpit_norm_set where rowguid in(" + placeholders(normSetGuids.split(",", -1), params) + ")";
        return dao.findList(sql, first, pageSize, CockpitNormSet.class, params.toArray());
    }

    public int getCockpitNormSetCountByNormSetGuids(String normSetGuids)
    {
        List<Object> params = new ArrayList<>();
        String sql = "select count(1) from cockpit_norm_set where rowguid in(" + placeholders(normSetGuids.split(",", -1), params) + ")";
        return dao.queryInt(sql, params.toArray());
    }

    /**
     * 通过单位归属获取标准集树形结构
     *
     * @return
     */
    public List<CockpitNormSet> getNormSetTreeListByOuGuids(String ouguids)
    {
        List<Object> params = new ArrayList<>();
        String sql = "select * from cockpit_norm_set where 1=1";
        if (StringUtil.isNotBlank(ouguids))
        {
            // Here ouguids is separated by "','", e.g. "U1','U2" binds U1 and U2; a blank ouguids
            // drops both conditions and returns every set.
            sql += " and belongouguid in (" + placeholders(ouguids.split("','", -1), params) + ")";
            sql += " and (parentguid is null or parentguid = '')";
        }
        sql += " order by createtime desc";
        return dao.findList(sql, CockpitNormSet.class, params.toArray());
    }

    /**
     * 通过单位归属获取所有标准集
     *
     * @return
     */
    public List<CockpitNormSet> getAllNormSetListByOuGuids(String ouguids)
    {
        List<Object> params = new ArrayList<>();
        String sql = "select * from cockpit_norm_set where 1=1";
        if (StringUtil.isNotBlank(ouguids))
        {
            sql += " and belongouguid in (" + placeholders(ouguids.split("','", -1), params) + ")";
        }
        sql += " order by createtime desc";
        return dao.findList(sql, CockpitNormSet.class, params.toArray());
    }

    public boolean idExistName(String normsetname, String rowguid)
    {
        String sql = "select count(*) from cockpit_norm_set where normsetname=? and rowguid!=? ";
        // A null rowguid is bound as empty, so a new record is checked against all rows; true
        // means another set already has this name.
        return dao.queryInt(sql, normsetname, rowguid == null ? "" : rowguid) > 0;
    }
}
