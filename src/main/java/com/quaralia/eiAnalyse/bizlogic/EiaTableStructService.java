/*
 * Queries table_struct rows for one table, counting or listing them with optional substring
 * filters on field name and Chinese name. Each method appends SQL clauses and adds bind values to
 * a list in the same order, so each ? matches its value by position. The two paged list methods
 * differ in how they page. paginatorTableStruct passes first and pageSize to the dao.
 * getTableStructListExtend appends a MySQL-style LIMIT clause. Sort column and direction go
 * through DbKit checks before they are concatenated into the SQL.
 */
package com.quaralia.eiAnalyse.bizlogic;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * 表结构接口
 * 
 *
 */
public class EiaTableStructService
{
    /**
     * Used by every query method. The no-argument constructor takes the shared instance.
     */
    private CommonDao service;

    public EiaTableStructService() {
        this.service = CommonDao.getInstance();
    }

    public EiaTableStructService(CommonDao service) {
        this.service = service;
    }

    /**
     * 获取表结构数量
     * 
     * @param tableid
     * @param fieldName
     * @param fieldChineseName
     * @return
     */
    public int getTableStructCount(String tableid, String fieldName, String fieldChineseName) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select count(*) from table_struct  where tableid=?";
        paramsList.add(tableid);
        // A blank filter adds neither a clause nor a parameter, which keeps placeholders and
        // values aligned.
        if (StringUtil.isNotBlank(fieldName)) {
            sql += " and fieldname like ?";
            // A char plus a String concatenates to a String, so "name" becomes "%name%" and
            // matches anywhere in the column.
            paramsList.add('%' + fieldName + '%');
        }
        if (StringUtil.isNotBlank(fieldChineseName)) {
            sql += " and fieldchinesename like ?";
            paramsList.add('%' + fieldChineseName + '%');
        }
        return service.queryInt(sql, paramsList.toArray());
    }

    /**
     * 获取表结构数量
     * 
     * @param tableid
     * @param fieldName
     * @param fieldChineseName
     * @return
     */
    public int getTableStructCountExtend(String tableid, String fieldName, String fieldChineseName) {

        // Produces the same count as getTableStructCount; the SQL differs only in spacing.
        List<Object> paramsList = new ArrayList<>();
        String sql = "select count(*) from table_struct where tableid=?";
        paramsList.add(tableid);
        if (StringUtil.isNotBlank(fieldName)) {
            sql += " and fieldname like ?";
            paramsList.add('%' + fieldName + '%');
        }
        if (StringUtil.isNotBlank(fieldChineseName)) {
            sql += " and fieldchinesename like ?";
            paramsList.add('%' + fieldChineseName + '%');
        }

        return service.queryInt(sql, paramsList.toArray());
    }

    /**
     * 分页获取表结构列表
     * 
     * @param tableID
     * @param fieldName
     * @param fieldChineseName
     * @param first
     * @param pageSize
     * @param sortField
     * @param sortOrder
     * @return
     */
    public List<TableStruct> paginatorTableStruct(String tableID, String fieldName, String fieldChineseName,
            int first, int pageSize, String sortField, String sortOrder) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select * from table_struct where tableid=?";
        paramsList.add(tableID);
        if (StringUtil.isNotBlank(fieldName)) {
            sql += " and fieldname like ?";
            paramsList.add('%' + fieldName + '%');
        }
        if (StringUtil.isNotBlank(fieldChineseName)) {
            sql += " and fieldchinesename like ?";
            paramsList.add('%' + fieldChineseName + '%');
        }
        // Ordering is added only when both sort values are non-blank; otherwise the row order is
        // not fixed. These values are concatenated rather than bound, which is why they pass
        // through the DbKit checks.
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            sql += " order by " + DbKit.checkOrderField(sql, sortField, TableStruct.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
        }

        // first is the row offset and pageSize the row count, given to findList's paging overload.
        return service.findList(sql, first, pageSize, TableStruct.class, paramsList.toArray());
    }

    /**
     * 获取表结构列表(通过LIMIT分页)
     * 
     * @param tableID
     * @param fieldName
     * @param fieldChineseName
     * @param first
     * @param pageSize
     * @param sortField
     * @param sortOrder
     * @return
     */
    public List<TableStruct> getTableStructListExtend(String tableID, String fieldName, String fieldChineseName,
            int first, int pageSize, String sortField, String sortOrder) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select * from table_struct where tableid=?";
        paramsList.add(tableID);
        if (StringUtil.isNotBlank(fieldName)) {
            sql += " and fieldname like ?";
            paramsList.add('%' + fieldName + '%');
        }
        if (StringUtil.isNotBlank(fieldChineseName)) {
            sql += " and fieldchinesename like ?";
            paramsList.add('%' + fieldChineseName + '%');
        }
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            sql += " order by " + DbKit.checkOrderField(sql, sortField, TableStruct.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
        }
        // LIMIT takes offset then count. For example, first=20 and pageSize=10 returns rows 21 to
        // 30. The two values are added last because their placeholders come last.
        sql += " LIMIT ?,?";
        paramsList.add(first);
        paramsList.add(pageSize);
        return service.findList(sql, TableStruct.class, paramsList.toArray());
    }

    /**
     * 根据tableId获取表结构列表
     * 
     * @param tableId
     * @return
     */
    public List<TableStruct> getTableStructByTableId(String tableId) {
        // Highest ORDERNUMINGRID comes first.
        String sql = "select * from table_struct where  tableid=? order by ORDERNUMINGRID desc";
        return service.findList(sql, TableStruct.class, tableId);
    }

    /**
     * 获取表结构详情
     * 
     * @param tableID
     * @param fieldName
     * @return
     */
    public TableStruct getDetail(String tableID, String fieldName) {
        String sql = "select * from table_struct where tableid = ? and fieldname = ?";
        // Returns the single field row for the given tableid and fieldname pair.
        return service.find(sql, TableStruct.class, tableID, fieldName);

    }
}
