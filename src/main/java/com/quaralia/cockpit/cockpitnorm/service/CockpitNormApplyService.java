/*
 * Reads and writes cockpit_norm_apply rows, the application records for single norms and norm
 * sets, through one ICommonDao. Lookups key on the process instance guid, the applying and target
 * organisations, the norm or set guid, and a status code. The shown queries use '0', '1' and '9'
 * for the applicant's own list, '1' for existence checks and '3' for items already placed in a
 * theme. Most list methods have a count twin that builds the same WHERE clause without ordering,
 * so a pager can pair them. When no pviguid is given, the organisation filter comes from the
 * current UserSession.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.authentication.UserSession;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormApply;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CockpitNormApplyService {
    /**
     * Every method uses this dao, and one of the two constructors sets it once.
     */
    protected ICommonDao dao;

    /**
     * Takes the shared CommonDao instance. The other constructor accepts any ICommonDao, for
     * example one bound to a different data source.
     */
    public CockpitNormApplyService() {
        this.dao = CommonDao.getInstance();
    }

    public CockpitNormApplyService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitNormApply item) {
        dao.insert(item);
    }

    public void update(CockpitNormApply item) {
        dao.update(item);
    }

    /**
     * 根据流程实例guid 获取申请数据
     */
    public CockpitNormApply getCockpitNormApplyByPviguid(String pviguid) {
        String sql = "select * from cockpit_norm_apply where pviguid = ? ";
        return dao.find(sql, CockpitNormApply.class, new Object[] {pviguid});
    }

    /**
     * 指标申请详情列表
     * 
     * @param pviguid
     * @return
     */
    public List<Record> getCockpitNormApplyListByPviguid(String pviguid, int first, int pageSize) {
        // With a pviguid, this returns that process instance's rows. With a blank one, it returns
        // the status '3' rows of the session user's organisation. The parameter array must match
        // the placeholders, so it holds pviguid in the first case and is empty in the second.
        String sql = "select * from cockpit_norm_apply where 1=1";
        if (StringUtil.isNotBlank(pviguid)) {
            sql += " and pviguid = ? ";
        }
        else {
            sql += " and status = '3' and applyouguid = '" + UserSession.getInstance().getOuGuid() + "'";
        }
        return dao.findList(sql, first, pageSize, Record.class,
                StringUtil.isNotBlank(pviguid) ? new Object[] {pviguid} : new Object[] {});
    }

    /**
     * 指标申请详情列表
     * 
     * @param pviguid
     * @return
     */
    public int countCockpitNormApplyListByPviguid(String pviguid) {
        // Uses the same two branches as the paged list above, so the total matches the rows that
        // list pages over.
        String sql = "select count(1) from cockpit_norm_apply where 1=1 ";
        if (StringUtil.isNotBlank(pviguid)) {
            sql += " and pviguid = ? ";
        }
        else {
            sql += " and status = '3' and applyouguid = '" + UserSession.getInstance().getOuGuid() + "'";
        }
        return dao.queryInt(sql, StringUtil.isNotBlank(pviguid) ? new Object[] {pviguid} : new Object[] {});
    }

    /**
     * 判断是否已申请
     * 
     * @param userguid
     * @param normguid
     * @return
     */
    public boolean isApply(String userguid, String normguid) {
        // Status is compared with the number 1 here, while the other queries use the string '1'.
        // The method returns true when any matching row exists.
        String sql = "select * from cockpit_norm_apply where status = 1 and applyuserguid = ? and normguid = ?";
        List<CockpitNormApply> list = dao.findList(sql, CockpitNormApply.class, new Object[] {userguid, normguid});
        return list.size() > 0;
    }

    /**
     * 获取对应部门指标的申请信息
     */
    public CockpitNormApply getCockpitNormApplyByOuguid(String ouguid, String normguid) {
        // Matches on the applying organisation and the norm only, so it finds rows of any status.
        String sql = "select * from cockpit_norm_apply where applyouguid = ? and normguid = ?";
        return dao.find(sql, CockpitNormApply.class, new Object[] {ouguid, normguid});
    }

    /**
     * 根据guid删除
     */
    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_norm_apply where rowguid=?";
        dao.execute(sql, new Object[] {rowguid});
    }

    /**
     * 获取已主题中的顶级组织Id
     * 
     * @param applyouguid
     */
    public List<String> getToOuguid(String applyouguid) {
        // GROUP BY returns each target organisation once. For example, three status '3' rows
        // pointing at two organisations give two entries.
        String sql = "SELECT toouguid FROM cockpit_norm_apply WHERE STATUS = '3' and applyouguid=? GROUP BY toouguid";
        return dao.findList(sql, String.class, new Object[] {applyouguid});
    }

    /**
     * 获取已主题中指定顶级组织下的申请
     * 
     * @param ouguid
     * @param toouguid
     */
    public List<CockpitNormApply> getApplyGroupByOu(String ouguid, String toouguid) {
        // Pairs with getToOuguid: for each organisation that method returns, this one fetches the
        // matching status '3' rows.
        String sql = "SELECT * FROM cockpit_norm_apply WHERE STATUS = '3' and applyouguid = ? and toouguid=?";
        return dao.findList(sql, CockpitNormApply.class, new Object[] {ouguid, toouguid});
    }

    /**
     * 我的申请列表
     * 
     * @return
     */
    public List<Record> getMyCockpitNormApplyList(int first, int pageSize) {
        String sql = "select * from cockpit_norm_apply where 1=1";
        // Selects status '0', '1' or '9' rows of the session user's organisation. The organisation
        // guid is written into the SQL text, so the parameter array is empty.
        sql += " and status in ('0','1','9') and applyouguid = '" + UserSession.getInstance().getOuGuid() + "'";
        return dao.findList(sql, first, pageSize, Record.class, new Object[] {});
    }

    /**
     * 我的申请列表
     * 
     * @return
     */
    public int countMyCockpitNormApplyList() {
        String sql = "select count(1) from cockpit_norm_apply where 1=1 ";
        // Uses the same filter as the list above, so the count matches it.
        sql += " and status in ('0','1','9') and applyouguid = '" + UserSession.getInstance().getOuGuid() + "'";
        return dao.queryInt(sql, new Object[] {});
    }

    /**
     * 判断是否已申请
     * 
     * @param normguid
     * @param setguid
     * @return
     */
    public boolean isExistApply(String normguid, String setguid) {
        // Parameters are appended in the same order as their placeholders. A blank normguid or
        // setguid drops that filter, and if both are blank the query counts every status '1' row.
        List<String> param = new ArrayList<String>();
        String sql = "select count(1) from cockpit_norm_apply where 1=1 ";
        if (StringUtil.isNotBlank(normguid)) {
            sql += " and normguid = ?";
            param.add(normguid);
        }
        if (StringUtil.isNotBlank(setguid)) {
            sql += " and setguid = ?";
            param.add(setguid);
        }
        sql += " and status = '1'";
        return dao.queryInt(sql, param.toArray()) > 0;
    }

    public List<CockpitNormApply> getSetApplyByToouguid(String toouguid, CockpitNormApply dataBean) {
        List<String> param = new ArrayList<String>();
        // The left join adds the set's normsetname and apicode to each application. The name
        // filter reads normsetname from dataBean and wraps it in %, so 'tax' becomes '%tax%' and
        // matches any name containing it. Rows without a setguid are excluded, so only set
        // applications are listed, newest operatedate first.
        String sql = "SELECT a.*,b.normsetname,b.apicode FROM cockpit_norm_apply a left join cockpit_norm_set b on  a.setguid = b.rowguid WHERE a.toouguid=? and a.setguid is not null";
        param.add(toouguid);
        if (StringUtil.isNotBlank(dataBean.getStr("normsetname"))) {
            sql += " and b.normsetname like ?";
            param.add("%" + dataBean.getStr("normsetname") + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getApplyOuguid())) {
            sql += " and a.applyouguid = ?";
            param.add(dataBean.getApplyOuguid());
        }
        sql += " order by a.operatedate desc";

        return dao.findList(sql, CockpitNormApply.class, param.toArray());
    }

    /**
     * 指标集个数
     * 
     * @param toouguid
     * @param dataBean
     * @return
     */
    public int countSetApplyByToouguid(String toouguid, CockpitNormApply dataBean) {
        List<String> param = new ArrayList<String>();
        // Mirrors getSetApplyByToouguid filter for filter but without ordering, so the count
        // agrees with the list.
        String sql = "SELECT count(1) FROM cockpit_norm_apply a left join cockpit_norm_set b on  a.setguid = b.rowguid WHERE a.toouguid=? and a.setguid is not null";
        param.add(toouguid);
        if (StringUtil.isNotBlank(dataBean.getStr("normsetname"))) {
            sql += " and b.normsetname like ?";
            param.add("%" + dataBean.getStr("normsetname") + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getApplyOuguid())) {
            sql += " and a.applyouguid = ?";
            param.add(dataBean.getApplyOuguid());
        }
        return dao.queryInt(sql, param.toArray());
    }

    /**
     * 是否已加入主题
     * 
     * @param normguid
     * @param setguid
     * @param ouguid
     * @return
     */
    public boolean isBasket(String normguid, String setguid, String ouguid) {
        List<String> param = new ArrayList<String>();
        // Takes the same optional normguid and setguid filters as isExistApply, but checks status
        // '3' within the given applying organisation. ouguid is always bound as the last
        // parameter.
        String sql = "select count(1) from cockpit_norm_apply where 1=1 ";
        if (StringUtil.isNotBlank(normguid)) {
            sql += " and normguid = ?";
            param.add(normguid);
        }
        if (StringUtil.isNotBlank(setguid)) {
            sql += " and setguid = ?";
            param.add(setguid);
        }
        sql += " and status = '3'";
        sql += " and applyouguid = ?";
        param.add(ouguid);
        return dao.queryInt(sql, param.toArray()) > 0;
    }

    /**
     * 获取申请单
     * 
     * @param normguid
     * @param setguid
     * @param ouguid
     * @return
     */
    public CockpitNormApply getCockpitNormApply(String normguid, String setguid, String ouguid) {
        List<String> param = new ArrayList<String>();
        // Returns the status '0' or '9' application for the given norm or set and organisation. A
        // blank guid drops its filter.
        String sql = "select * from cockpit_norm_apply where 1=1 ";
        if (StringUtil.isNotBlank(normguid)) {
            sql += " and normguid = ?";
            param.add(normguid);
        }
        if (StringUtil.isNotBlank(setguid)) {
            sql += " and setguid = ?";
            param.add(setguid);
        }
        sql += " and status in('0','9')";
        sql += " and applyouguid = ?";
        param.add(ouguid);
        return dao.find(sql, CockpitNormApply.class, param.toArray());
    }

    /**
     * 获取申请详情
     * 
     * @param rowguid
     * @return
     */
    public CockpitNormApply getCockpitNormApply(String rowguid) {
        String sql = "select * from cockpit_norm_apply where rowguid = ?";
        return dao.find(sql, CockpitNormApply.class, new Object[] {rowguid});
    }

    /**
     * 指标申请详情列表
     * 
     * @param pviguid
     * @return
     */
    public List<CockpitNormApply> getCockpitNormApplyListByPviguid(String pviguid) {
        // This unpaged overload returns every row of the process instance as an entity. The paged
        // version returns Records instead and falls back to the session organisation when pviguid
        // is blank.
        String sql = "select * from cockpit_norm_apply where pviguid = ? ";
        return dao.findList(sql, CockpitNormApply.class, new Object[] {pviguid});
    }

    /**
     * 根据部门获取未确定指标
     * 
     * @param toouguid
     * @param dataBean
     * @return
     */
    public List<CockpitNormApply> getNormApplyByToouguid(String toouguid, CockpitNormApply dataBean) {
        List<String> param = new ArrayList<String>();
        // The norm counterpart of getSetApplyByToouguid: it joins cockpit_norm for normname, keeps
        // only rows with a normguid, and filters by a name substring and by the applying
        // organisation.
        String sql = "SELECT a.*,b.normname FROM cockpit_norm_apply a left join cockpit_norm b on  a.normguid = b.rowguid WHERE a.toouguid=? and a.normguid is not null";
        param.add(toouguid);
        if (StringUtil.isNotBlank(dataBean.getStr("normname"))) {
            sql += " and b.normname like ?";
            param.add("%" + dataBean.getStr("normname") + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getApplyOuguid())) {
            sql += " and a.applyouguid = ?";
            param.add(dataBean.getApplyOuguid());
        }
        // 不含状态为3的数据
        sql += " and a.status != '3'";
        sql += " order by a.operatedate desc";
        return dao.findList(sql, CockpitNormApply.class, param.toArray());
    }

    public int countNormApplyByToouguid(String toouguid, CockpitNormApply dataBean) {
        List<String> param = new ArrayList<String>();
        // Uses the same join and filters as getNormApplyByToouguid, including the status '3'
        // exclusion, without ordering, so the count matches the list.
        String sql = "SELECT count(1) FROM cockpit_norm_apply a left join cockpit_norm b on  a.normguid = b.rowguid WHERE a.toouguid=? and a.normguid is not null";
        param.add(toouguid);
        if (StringUtil.isNotBlank(dataBean.getStr("normname"))) {
            sql += " and b.normname like ?";
            param.add("%" + dataBean.getStr("normname") + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getApplyOuguid())) {
            sql += " and a.applyouguid = ?";
            param.add(dataBean.getApplyOuguid());
        }
        // 不含状态为3的数据
        sql += " and a.status != '3'";
        return dao.queryInt(sql, param.toArray());
    }
}
