/*
 * Manages cockpit_norm_result_history, where result rows are stored per norm and grouped by
 * batchGuid. Batch writers copy CockpitNormResult rows into history entities and queue them
 * through dao.addBatch, passing true only for the last element. Each paged list has a count method
 * that builds the same WHERE clause; the ouguid filter is strict, with a blank ouGuid selecting
 * rows whose ouguid is null. Rows with a null historyversion are the ones deleteResultByNormguid
 * and getResultCountByNormGuid act on. Other methods create the table, list snapshot dates, fetch
 * the latest batch, purge old batches and close the dao.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultHistory;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 指标结果历史数据表数据库操作service<br>
 * 
 */
public class CockpitNormResultHistoryService
{
    /**
     * Dao访问类
     */
    protected ICommonDao dao;

    public CockpitNormResultHistoryService() {
        dao = CommonDao.getInstance();
    }

    public CockpitNormResultHistoryService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 根据常规项和批次删除结果
     * 
     * @param normguid
     * @param batchGuid
     */
    public void deleteResultByNormguidAndBatchGuid(String normguid, String batchGuid) {
        // Removes one batch of one norm, whatever its historyversion.
        String sql = "delete from cockpit_norm_result_history where normguid=? and batchGuid=?";
        dao.execute(sql, normguid, batchGuid);
    }

    /**
     * 删除常规项结果
     * 
     * @param normguid
     */
    public void deleteResultByNormguid(String normguid) {
        // Rows with historyversion set are left untouched; only unversioned rows of the norm are
        // deleted.
        String sql = "delete from cockpit_norm_result_history where normguid=? and historyversion is null";
        dao.execute(sql, normguid);
    }

    /**
     * 创建常规项结果历史表
     */
    public void createNormResultTableHistory() {
        // MySQL-style DDL (int(11), KEY, datetime); IF NOT EXISTS makes repeated calls harmless
        // and leaves an existing table's columns unchanged.
        String sql = "CREATE TABLE IF NOT EXISTS cockpit_norm_result_history (";
        sql += "RowGuid varchar(50) NOT NULL,";
        sql += "OperateDate datetime DEFAULT NULL,";
        sql += "NormGuid varchar(50) DEFAULT NULL,";
        sql += "FieldCount int(11) DEFAULT NULL,";
        sql += "FieldDim varchar(50) DEFAULT NULL,";
        sql += "FieldTimewindow varchar(50) DEFAULT NULL,";
        sql += "ouGuid varchar(50) DEFAULT NULL,";
        sql += "sortNum int(11) DEFAULT NULL,";
        // batchGuid is NOT NULL, so every inserted history row must carry one.
        sql += "batchGuid varchar(50) NOT NULL,";
        sql += "historyversion varchar(50) DEFAULT NULL,";
        sql += "PRIMARY KEY (RowGuid),";
        sql += "KEY IX_NormGuid (NormGuid),";
        sql += "KEY IX_FieldCount (FieldCount),";
        sql += "KEY IX_FieldTimewindow (FieldTimewindow),";
        sql += "KEY IX_FieldDim (FieldDim)";
        sql += ")";
        dao.execute(sql);
    }

    /**
     * 添加指标统计结果
     * 
     * @param resultlist
     */
    public void addBatchNormResultHistoryList(List<CockpitNormResult> resultlist) {

        // Each result's columns are copied into a new history entity; the flag is true only at the
        // last index, e.g. a list of 3 passes false, false, true. An empty list makes no dao call.
        for (int i = 0; i < resultlist.size(); i++) {
            CockpitNormResult cockpitNormResult = resultlist.get(i);
            CockpitNormResultHistory result = new CockpitNormResultHistory();
            result.setColumns(cockpitNormResult);
            dao.addBatch(result, i == resultlist.size() - 1);
        }
    }

    /**
     * 添加指标统计结果
     * 
     * @param resultlist
     */
    public void addBatchNormResultHistoryList(List<CockpitNormResult> resultlist, String normguid, String normType,
            String batchGuid, Date operateDate) {
        // Mutates the caller's CockpitNormResult objects: each gets the shared batch, norm, type
        // and date, and sortnum equal to its index (0, 1, 2 ...), so list order becomes display
        // order.
        for (int i = 0; i < resultlist.size(); i++) {
            CockpitNormResult result = resultlist.get(i);
            // A fresh random UUID per row keeps primary keys distinct even when the same list is
            // saved twice.
            result.setRowguid(UUID.randomUUID().toString());
            result.setOperateDate(operateDate);
            result.setBatchGuid(batchGuid);
            result.setNormGuid(normguid);
            result.setNormtype(normType);
            result.setSortnum(i);
            CockpitNormResultHistory resultHistory = new CockpitNormResultHistory();
            resultHistory.setColumns(result);
            dao.addBatch(resultHistory, i == resultlist.size() - 1);
        }
    }

    /**
     * 分页查询常规项的查询结果
     * 
     * @param first
     * @param pageSize
     * @param sortField
     * @param sortOrder
     * @param normGuid
     * @return
     */
    public List<CockpitNormResultHistory> getCockpitNormResultHistoryList(int first, int pageSize, String sortField,
            String sortOrder, String normGuid, String batchGuid, String ouGuid) {
        List<Object> paramsList = new ArrayList<>();
        // normGuid is always the first parameter; later filters append theirs in order.
        String sql = "select * from cockpit_norm_result_history where normguid=?";
        paramsList.add(normGuid);

        if (StringUtil.isNotBlank(batchGuid)) {
            sql += " and batchGuid = ?";
            paramsList.add(batchGuid);
        }

        // A blank ouGuid does not mean any department: it narrows the result to rows whose ouguid
        // is null.
        if (StringUtil.isNotBlank(ouGuid)) {
            sql += " and ouguid = ?";
            paramsList.add(ouGuid);
        }
        else {
            sql += " and ouguid is null";
        }

        // The chosen sort comes first and sortnum breaks ties; without a chosen sort, rows follow
        // sortnum alone.
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            sql += " order by " + DbKit.checkOrderField(sql, sortField, CockpitNormResultHistory.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
            sql += " , sortnum";
        }
        else {
            sql += " order by sortnum";
        }

        return dao.findList(sql, first, pageSize, CockpitNormResultHistory.class, paramsList.toArray());
    }

    /**
     * 根据常规项guid统计结果数
     * 
     * @param normguid
     * @return
     */
    public int getCockpitNormResultHistoryCountByNormguid(String normguid, String batchGuid, String ouGuid) {
        List<Object> paramsList = new ArrayList<>();
        // Must mirror getCockpitNormResultHistoryList's filters so that the paging total agrees
        // with the listed rows.
        String sql = "select count(*) from cockpit_norm_result_history where normguid=? ";
        paramsList.add(normguid);
        if (StringUtil.isNotBlank(batchGuid)) {
            sql += " and batchGuid = ?";
            paramsList.add(batchGuid);
        }
        if (StringUtil.isNotBlank(ouGuid)) {
            sql += " and ouguid = ?";
            paramsList.add(ouGuid);
        }
        else {
            sql += " and ouguid is null";
        }
        return dao.queryInt(sql, paramsList.toArray());
    }

    /**
     * 分页查询常规项的查询结果
     * 
     * @param first
     * @param pageSize
     * @param sortField
     * @param sortOrder
     * @param normGuid
     * @return
     */
    public List<CockpitNormResultHistory> getCockpitNormResultHistoryListByHistoryVersion(int first, int pageSize,
            String sortField, String sortOrder, String normGuid, String historyVersion, String ouGuid) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select * from cockpit_norm_result_history where normguid=?";
        paramsList.add(normGuid);

        // A blank historyVersion applies no version filter, so rows of every version, including
        // null, are returned for the norm.
        if (StringUtil.isNotBlank(historyVersion)) {
            sql += " and historyVersion = ?";
            paramsList.add(historyVersion);
        }

        if (StringUtil.isNotBlank(ouGuid)) {
            sql += " and ouguid = ?";
            paramsList.add(ouGuid);
        }
        else {
            sql += " and ouguid is null";
        }

        // Unlike getCockpitNormResultHistoryList, no sortnum key is added; without a chosen sort
        // the SQL has no ORDER BY.
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            sql += " order by " + DbKit.checkOrderField(sql, sortField, CockpitNormResultHistory.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
        }

        return dao.findList(sql, first, pageSize, CockpitNormResultHistory.class, paramsList.toArray());
    }

    /**
     * 根据常规项guid统计结果数
     * 
     * @param normguid
     * @return
     */
    public int getCockpitNormResultHistoryCountByHistoryVersion(String normguid, String historyVersion, String ouGuid) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select count(*) from cockpit_norm_result_history where normguid=? ";
        paramsList.add(normguid);
        if (StringUtil.isNotBlank(historyVersion)) {
            sql += " and historyVersion = ?";
            paramsList.add(historyVersion);
        }
        if (StringUtil.isNotBlank(ouGuid)) {
            sql += " and ouguid = ?";
            paramsList.add(ouGuid);
        }
        else {
            sql += " and ouguid is null";
        }
        return dao.queryInt(sql, paramsList.toArray());
    }

    /**
     * 根据常规项guid获取最新的数量
     * 
     * @param normGuid
     * @return
     */
    public int getResultCountByNormGuid(String normGuid) {
        // Counts only unversioned rows of the norm.
        String sql = "select count(*) from cockpit_norm_result_history where normguid = ? and historyversion is null";
        return dao.queryInt(sql, normGuid);
    }

    public void close() {
        // The null check lets close run without failing on a service built with a null dao.
        if (dao != null) {
            dao.close();
        }
    }

    public List<Date> getDateByNormguid(String normguid) {
        // DISTINCT yields one entry per exact OperateDate, newest first; rows saved through the
        // second addBatch overload share one date per call, so each such batch contributes one
        // date.
        String sql = "select DISTINCT OperateDate from cockpit_norm_result_history where NormGuid = ? ORDER BY OperateDate desc";
        return dao.findList(sql, Date.class, normguid);
    }

    public List<CockpitNormResultHistory> getHistoryResultByDate(String normguid, String dateStr) {
        List<Object> paramsList = new ArrayList<>();
        // Finds the greatest batchGuid for the norm, optionally limited by a date prefix, then
        // returns that batch's rows for the norm. Placeholders are numbered: ?1 is normguid, ?2
        // the date pattern, and the outer normguid takes the next number from paramsList.size()+1,
        // so ?3 with dateStr and ?2 without.
        String sql = "select * from cockpit_norm_result_history  where batchGuid = (select max(batchGuid) batchGuid from cockpit_norm_result_history where normguid = ?1";
        paramsList.add(normguid);
        if (StringUtil.isNotBlank(dateStr)) {
            // LIKE with a trailing % matches OperateDate text that begins with dateStr.
            sql += " and OperateDate like ?2";
            paramsList.add(dateStr + "%");
        }
        sql += ") and normguid = ?" + (paramsList.size() + 1);
        paramsList.add(normguid);
        sql += " order by sortnum";
        return dao.findList(sql, CockpitNormResultHistory.class, paramsList.toArray());
    }

    /**
     * 定时保留扫描历史数据
     * 
     * @param saveDays
     */
    public void deleteHistoryBysaveDays(String saveDays) {
        // With saveDays set, the value is bound twice, once inside the subquery and once in the
        // outer filter, so paramsList holds zero or two entries.
        List<Object> paramsList = new ArrayList<>();
        // Among the rows older than saveDays (all rows when it is blank), a row survives only if
        // its batchGuid is the greatest one in its NormGuid-and-day group. Newer rows are kept.
        String sql = "delete from cockpit_norm_result_history where batchGuid "
                + "not in ( select * from (select MAX(batchGuid) b from cockpit_norm_result_history where 1=1 ";
        if (StringUtil.isNotBlank(saveDays)) {
            // DATE_SUB(CURDATE(), INTERVAL n DAY) is midnight n days ago; e.g. saveDays "7" leaves
            // every row from midnight seven days back onward untouched.
            sql += " and OperateDate < DATE_SUB(CURDATE(), INTERVAL ? DAY)";
            paramsList.add(saveDays);
        }
        sql += "  group by NormGuid,date_format(OperateDate,'%Y-%m-%d')) a)";
        if (StringUtil.isNotBlank(saveDays)) {
            sql += " and OperateDate < DATE_SUB(CURDATE(), INTERVAL ? DAY)";
            paramsList.add(saveDays);
        }
        dao.execute(sql, paramsList.toArray());
    }

    /**
     * 判断批次是否已存在
     * 
     * @param batchguid
     * @param normguid
     */
    public boolean hasHistory(String batchguid, String normguid) {
        // True as soon as any row of this norm carries this batchGuid.
        String sql = "select count(1) from cockpit_norm_result_history where batchGuid =  ? and normguid = ?";
        int count = dao.queryInt(sql, batchguid, normguid);
        return count > 0;
    }
}
