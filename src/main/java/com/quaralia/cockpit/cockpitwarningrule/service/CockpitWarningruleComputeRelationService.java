/*
 * Manages cockpit_warningrule_compute_relation rows, which tie a compute run (computeguid) to a
 * warning rule and hold in canceluserguid the user who stopped it by hand. A run counts as stopped
 * for a user while a row with that computeguid and canceluserguid exists. startCompute deletes
 * such rows, so isCancelCompute then returns false. Rows with a null canceluserguid are the
 * not-stopped relations that getCockpitWarningruleComputeRelationList returns.
 */
package com.quaralia.cockpit.cockpitwarningrule.service;

import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleComputeRelation;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;

import java.util.List;

/**
 * 计算结果手动停止关系接口
 *
 */
public class CockpitWarningruleComputeRelationService {
    /**
     * Shared by all methods and exposed through getDao.
     */
    protected ICommonDao dao;

    public CockpitWarningruleComputeRelationService() {
        dao = CommonDao.getInstance();
    }

    public CockpitWarningruleComputeRelationService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 添加对象
     *
     * @param cockpitWarningruleComputeRelation
     */
    public void insert(CockpitWarningruleComputeRelation cockpitWarningruleComputeRelation) {
        dao.insert(cockpitWarningruleComputeRelation);
    }

    /**
     * 根据预警规则标识删除关系
     * 
     * @param warningruleGuid 预警规则标识
     */
    public void deleteByRuleguid(String warningruleGuid) {
        // Removes every relation of the rule, whether it was stopped or not.
        String sql = "delete from cockpit_warningrule_compute_relation  where WarningruleGuid=? ";
        dao.execute(sql, warningruleGuid);
    }

    /**
     * 根据 计算结果历史标识删除关系
     * 
     * @param computeGuid 计算结果历史标识
     */
    public void deleteCockpitWarningruleComputeRelation(String computeGuid) {
        String sql = "delete from cockpit_warningrule_compute_relation  where computeGuid=? ";
        dao.execute(sql, computeGuid);
    }

    /**
     * 判断结果集是否手动停止
     * 
     * @param userGuid 用户标识
     * @param computeGuid 计算结果历史标识
     * 
     * @return   boolean 运行结果  true是否手动停止，false未手动停止
     */
    public boolean isCancelCompute(String userGuid, String computeGuid) {
        String sql = "select count(*) from cockpit_warningrule_compute_relation where computeguid=? and canceluserguid=?";
        // One or more matching rows give true.
        return dao.queryInt(sql, computeGuid, userGuid) > 0;
    }

    /**
     * 开始结果集
     *
     * @param userGuid 用户标识
     * @param computeGuid 计算结果历史标识
     * 
     * @return int
     */
    public int startCompute(String userGuid, String computeGuid) {
        String sql = "delete from cockpit_warningrule_compute_relation where computeguid=? and canceluserguid=?";
        // Returns the value dao.execute gives for this delete.
        return dao.execute(sql, computeGuid, userGuid);
    }

   /**
    * 获取未手动停止的计算关系
    * 
    * @param computeGuid 计算结果标识
    * @return
    */
    public List<CockpitWarningruleComputeRelation> getCockpitWarningruleComputeRelationList(String computeGuid) {
        // "is null" is needed because comparing with = null never matches a row.
        String sql = "select * from cockpit_warningrule_compute_relation where computeguid=? and canceluserguid is null";
        return dao.findList(sql, CockpitWarningruleComputeRelation.class, computeGuid);
    }

    public ICommonDao getDao() {
        return dao;
    }
}
