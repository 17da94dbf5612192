/*
 * Stores snapshots of norm results per check batch in cockpit_norm_result_check_relation and reads
 * them back. addBatchNormResultCheckRelationList copies each CockpitNormResult into a new relation
 * row under one batch guid, one timestamp and a sort number. The count and list queries then
 * select by check guid and org unit, and deleteResultCheckRelationByCheckguid drops a whole batch.
 * The count, the paged list and the unpaged list each build the same where clause, so a change to
 * one filter belongs in all three.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheckRelation;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CockpitNormResultCheckRelationService {
    protected ICommonDao dao;

    public CockpitNormResultCheckRelationService() {
        this.dao = CommonDao.getInstance();
    }

    public CockpitNormResultCheckRelationService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitNormResultCheckRelationService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitNormResultCheckRelationService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitNormResultCheckRelation item) {
        this.dao.insert(item);
    }

    public void update(CockpitNormResultCheckRelation item) {
        this.dao.update(item);
    }

    /**
     * Every row gets a fresh random rowguid but shares operateDate, checkGuid, normguid and
     * normType, so the rows of one call are grouped by batchGuid. sortnum is the list position, 0
     * for the first result, which preserves the input order for the sortnum ordering used when
     * reading. addBatch gets true only with the last row, and an empty list writes nothing.
     */
    public void addBatchNormResultCheckRelationList(List<CockpitNormResult> resultlist, String normguid,
            String normType, String batchGuid) {
        // Taken once before the loop so all rows of the batch share one time.
        Date operateDate = new Date();
        for (int i = 0; i < resultlist.size(); i++) {
            CockpitNormResult result = resultlist.get(i);
            CockpitNormResultCheckRelation checkRelation = new CockpitNormResultCheckRelation();
            checkRelation.setRowguid(UUID.randomUUID().toString());
            checkRelation.setOperateDate(operateDate);
            checkRelation.setCheckGuid(batchGuid);
            checkRelation.setNormGuid(normguid);
            checkRelation.setNormtype(normType);
            checkRelation.setSortnum(i);
            checkRelation.setResultjson(result.getResultjson());
            checkRelation.setFieldCount(result.getFieldCount());
            checkRelation.setFieldDim(result.getFieldDim());
            checkRelation.setFieldDim2(result.getFieldDim2());
            checkRelation.setFieldDim3(result.getFieldDim3());
            checkRelation.setFieldDim4(result.getFieldDim4());
            checkRelation.setFieldDim5(result.getFieldDim5());
            checkRelation.setFieldTimewindow(result.getFieldTimewindow());
            checkRelation.setOuGuid(result.getOuGuid());
            dao.addBatch(checkRelation, i == resultlist.size() - 1);
        }
    }

    public int getCockpitNormResultCountByCheckguid(String checkGuid, String ouGuid) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(*) from cockpit_norm_result_check_relation where 1=1 ";
        if (StringUtil.isNotBlank(checkGuid)) {
            sql += " and checkGuid = ?";
            paramList.add(checkGuid);
        }
        // A blank ouGuid matches only rows whose ouguid is null, not rows of every unit; a blank
        // checkGuid adds no check filter at all.
        if (StringUtil.isNotBlank(ouGuid)) {
            sql += " and ouguid = ?";
            paramList.add(ouGuid);
        }
        else {
            sql += " and ouguid is null";
        }
        return dao.queryInt(sql, paramList.toArray());
    }

    public List<CockpitNormResultCheckRelation> getCockpitNormResultList(int first, int pageSize, String sortField,
            String sortOrder, String checkGuid, String ouGuid) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_norm_result_check_relation where 1=1 ";
        if (StringUtil.isNotBlank(checkGuid)) {
            sql += " and checkGuid = ?";
            paramList.add(checkGuid);
        }
        if (StringUtil.isNotBlank(ouGuid)) {
            sql += " and ouguid = ?";
            paramList.add(ouGuid);
        }
        else {
            sql += " and ouguid is null";
        }
        // A caller sort is used only when both field and order are given; the field and direction
        // each pass through DbKit before being spliced in. sortnum follows as a tie-breaker, so
        // rows with equal values keep their stored sequence. Otherwise rows come back in sortnum
        // order alone.
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            sql += " order by " + DbKit.checkOrderField(sql, sortField, CockpitNormResultCheckRelation.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
            sql += " , sortnum";
        }
        else {
            sql += " order by sortnum";
        }
        // The where clause matches getCockpitNormResultCountByCheckguid, so that count gives this
        // list's total for the same checkGuid and ouGuid.
        return dao.findList(sql, first, pageSize, CockpitNormResultCheckRelation.class, paramList.toArray());
    }

    /**
     * Unpaged form of the list above with the same where clause, but no order by is added.
     */
    public List<CockpitNormResultCheckRelation> getCockpitNormResultList(String checkGuid, String ouGuid) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_norm_result_check_relation where 1=1 ";
        if (StringUtil.isNotBlank(checkGuid)) {
            sql += " and checkGuid = ?";
            paramList.add(checkGuid);
        }
        if (StringUtil.isNotBlank(ouGuid)) {
            sql += " and ouguid = ?";
            paramList.add(ouGuid);
        }
        else {
            sql += " and ouguid is null";
        }
        return dao.findList(sql, CockpitNormResultCheckRelation.class, paramList.toArray());
    }

    /**
     * 根据checkguid删除中间表数据
     * 
     * @param checkguid
     */
    public void deleteResultCheckRelationByCheckguid(String checkguid) {
        String sql = "delete from cockpit_norm_result_check_relation where checkguid=?";
        this.dao.execute(sql, checkguid);
    }
}
