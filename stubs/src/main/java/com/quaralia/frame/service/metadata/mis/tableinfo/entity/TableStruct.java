package com.quaralia.frame.service.metadata.mis.tableinfo.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.utils.EnumClazz;

/**
 * Stand-in for the framework's field entity: one row of table_struct, a field of a registered
 * table (tableid) with its framework type (nvarchar, Integer, Numeric, DateTime, ntext), length
 * and precision.
 */
@Entity(table = "table_struct", id = "fieldid", strategy = EnumClazz.StrategyType.AUTO, auto_increase_field = "fieldid")
public class TableStruct extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public Integer getFieldid() {
        return getInt("fieldid");
    }

    public void setFieldid(int fieldid) {
        set("fieldid", fieldid);
    }

    public Integer getTableid() {
        return getInt("tableid");
    }

    public void setTableid(int tableid) {
        set("tableid", tableid);
    }

    public String getFieldname() {
        return getStr("fieldname");
    }

    public void setFieldname(String fieldname) {
        set("fieldname", fieldname);
    }

    public String getFieldchinesename() {
        return getStr("fieldchinesename");
    }

    public void setFieldchinesename(String fieldchinesename) {
        set("fieldchinesename", fieldchinesename);
    }

    public String getFieldtype() {
        return getStr("fieldtype");
    }

    public void setFieldtype(String fieldtype) {
        set("fieldtype", fieldtype);
    }

    public Integer getFieldlength() {
        return getInt("fieldlength");
    }

    public void setFieldlength(Integer fieldlength) {
        set("fieldlength", fieldlength);
    }

    public Integer getFieldjd() {
        return getInt("fieldjd");
    }

    public void setFieldjd(Integer fieldjd) {
        set("fieldjd", fieldjd);
    }

    public void setNotnull(boolean notnull) {
        set("notnull", notnull ? 1 : 0);
    }

    public Boolean getIsforeignkey() {
        return getBoolean("isforeignkey");
    }

    public void setIsforeignkey(boolean isforeignkey) {
        set("isforeignkey", isforeignkey ? 1 : 0);
    }

    public void setFielddefaultvalue(String fielddefaultvalue) {
        set("fielddefaultvalue", fielddefaultvalue);
    }

    public void setFielddesc(String fielddesc) {
        set("fielddesc", fielddesc);
    }

    public void setOrdernumingrid(int ordernumingrid) {
        set("ordernumingrid", ordernumingrid);
    }

    public boolean getDispInadd() {
        return Boolean.TRUE.equals(getBoolean("dispinadd"));
    }

    public void setDispInadd(boolean dispInadd) {
        set("dispinadd", dispInadd ? 1 : 0);
    }

    public Integer getControlwidth() {
        return getInt("controlwidth");
    }

    public void setGridwidth(int gridwidth) {
        set("gridwidth", gridwidth);
    }

    /** Where the field's values come from (a code list, "ou", "user", "fileupload"). */
    public String getDatasource() {
        return getStr("datasource");
    }
}
