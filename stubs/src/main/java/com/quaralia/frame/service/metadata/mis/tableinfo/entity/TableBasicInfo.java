package com.quaralia.frame.service.metadata.mis.tableinfo.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.utils.EnumClazz;

/**
 * Stand-in for the framework's registered-table entity: one row of table_basicinfo, a table of a
 * data source (dsid) known to the data manager under a display name.
 */
@Entity(table = "table_basicinfo", id = "tableid", strategy = EnumClazz.StrategyType.AUTO, auto_increase_field = "tableid")
public class TableBasicInfo extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public Integer getTableID() {
        return getInt("tableid");
    }

    public String getTableGuid() {
        return getStr("tableguid");
    }

    public void setTableGuid(String tableGuid) {
        set("tableguid", tableGuid);
    }

    public String getTableName() {
        return getStr("tablename");
    }

    public String getSqlTableName() {
        return getStr("sql_tablename");
    }

    public void setSqlTableName(String sqlTableName) {
        set("sql_tablename", sqlTableName);
    }

    public Integer getTableType() {
        return getInt("tabletype");
    }

    public Long getDsID() {
        return getLong("dsid");
    }

    public void setDsID(Long dsID) {
        set("dsid", dsID);
    }

    public Integer getOrderNum() {
        return getInt("ordernum");
    }

    public void setOrderNum(int orderNum) {
        set("ordernum", orderNum);
    }

    public void setIsEnableOutDs(Object isEnableOutDs) {
        set("isenableoutds", isEnableOutDs);
    }
}
