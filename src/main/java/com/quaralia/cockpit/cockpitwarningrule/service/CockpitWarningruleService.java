/*
 * Reads and writes cockpit_warningrule rows through a shared ICommonDao.
 * listNeedScanCockpitWarningruleByNormGuid joins each active rule to its norm, adds normtype and
 * timewindow, and keeps only rules whose norm is active and flagged for warning.
 * updateLastWarningTime then stamps a scan time on a set of rules. The other methods insert,
 * update, fetch one rule by rowguid, delete by rowguid or normguid, and list rules a page at a
 * time with a count, both built on one shared condition builder.
 */
package com.quaralia.cockpit.cockpitwarningrule.service;

import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningrule;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预警规则管理接口
 *
 */
public class CockpitWarningruleService {
    /**
     * Set by either constructor and released by close.
     */
    protected ICommonDao dao;

    public CockpitWarningruleService() {
        dao = CommonDao.getInstance();
    }

    public CockpitWarningruleService(ICommonDao dao) {
        this.dao = dao;
    }
    
    /**
     * 查询需要记录扫描时间的需要预警的指标
     * 
     * @param normGuid 指标标识
     * @return 预警规则
     */
	public List<CockpitWarningrule> listNeedScanCockpitWarningruleByNormGuid(String normGuid) {
		// Requires status '1' and isneedwarning '1' on the norm, and status '1' on the rule.
		String sql = "select r.*,n.normtype,n.timewindow from cockpit_warningrule r inner join cockpit_norm n on r.normguid = n.rowguid where n.status='1' and n.isneedwarning = '1' and r.status = '1' ";
		if (StringUtil.isNotBlank(normGuid)) {
			// The normguid filter is added only for a non-blank normGuid.
			sql = sql + " and r.normguid = ?";
		}
		return dao.findList(sql, CockpitWarningrule.class, normGuid);
	}
    
    /**
     * 更新扫描时间
     * 
     * @param nowDate
     * @param warningruleguids
     */
    public void updateLastWarningTime(Date nowDate, String warningruleguids) {
    	// warningruleguids is placed directly inside in(...), so it must already be a
    	// comma-separated list of quoted ids.
    	String sql = "update cockpit_warningrule set LastWarningTime = ? where rowguid in(" + warningruleguids
				+ ")";
        // The time is bound as text in yyyy-MM-dd HH:mm:ss form.
        dao.execute(sql, EpointDateUtil.convertDate2String(nowDate, "yyyy-MM-dd HH:mm:ss"));
    }
    
    /**
     * 关闭接口
     *
     */
    public void close() {
        if (dao != null) {
            dao.close();
        }
    }

    /**
     * 增加一条预警规则
     *
     * @param item
     *            添加对象
     */
    public void insert(CockpitWarningrule item) {
        dao.insert(item);
    }

    /**
     * 分页查询预警规则，返回分页对象列表
     *
     * @param first
     *            起始条数
     * @param pageSize
     *            每页条数
     * @param dataBean
     *            检索对象
     * @return 预警规则分页对象列表
     */
    public List<CockpitWarningrule> listAll(int first, int pageSize, CockpitWarningrule dataBean) {
        List<Object> paramList = new ArrayList<>();
        // The 1=1 lets the appended condition start with " and ".
        String sql = "select * from cockpit_warningrule where 1=1 " + getConditionSql(paramList, dataBean);
        return dao.findList(sql, first, pageSize, CockpitWarningrule.class, paramList.toArray());
    }

    /**
     * 返回满足检索条件预警规则的条数
     *
     * @param dataBean
     *            检索对象
     */
    public int countAll(CockpitWarningrule dataBean) {
        List<Object> paramList = new ArrayList<>();
        // Uses the same condition builder as listAll, so the total matches its pages.
        String sql = "select count(*) from cockpit_warningrule where 1=1 " + getConditionSql(paramList, dataBean);
        return dao.queryInt(sql, paramList.toArray());

    }

    /**
     * 返回分页查询所需的SQL条件
     *
     * @param paramList
     *            查询参数
     * @param dataBean
     *            检索对象
     */
    private String getConditionSql(List<Object> paramList, CockpitWarningrule dataBean) {
        String sql = "";
        // dataBean is dereferenced and must not be null. Its normguid is the only filter, and a
        // blank one matches every rule.
        if (StringUtil.isNotBlank(dataBean.getNormguid())) {
            sql += " and normguid = ?";
            paramList.add(dataBean.getNormguid());
        }
        return sql;
    }

    /**
     * 更新一条预警规则
     *
     * @param dataBean
     *            更新的对象
     */
    public void update(CockpitWarningrule dataBean) {
        dao.update(dataBean);
    }

    /**
     * 根据规则标识删除指定预警规则
     * 
     * @param rowguid 规则标识
     */
    public void deleteByRowguid(String rowguid) {
        String sql = "delete from cockpit_warningrule  where rowguid=? ";
        dao.execute(sql, rowguid);
    }
    
    public CockpitWarningrule getCockpitWarningruleByRowguid(String ruleguid){
    	String sql = "select  * from cockpit_warningrule where rowguid=? ";
        // Returns whatever dao.find gives when no rule has this rowguid.
        return dao.find(sql, CockpitWarningrule.class, ruleguid);
    }
    
    /**
     * 根据指标标识删除指定预警规则
     * 
     * @param normguid 指标标识
     */
   public void deleteByNormguid(String normguid) {
       // Removes every rule attached to the norm.
       String sql = "delete from cockpit_warningrule  where normguid=? ";
       dao.execute(sql, normguid);
   }
   
   
}
