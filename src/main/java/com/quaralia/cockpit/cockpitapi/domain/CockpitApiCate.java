/*
 * Maps a row of the cockpit_apicate table, keyed by rowguid, onto a BaseEntity whose values are
 * read and written by field-name key through the inherited get and set. The category name can only
 * be read here and the department guid both read and written, while operate date, order number and
 * user guid can only be set.
 */
package com.quaralia.cockpit.cockpitapi.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * api分类
 */
@Entity(table = "cockpit_apicate", id = "rowguid")
public class CockpitApiCate extends BaseEntity implements Cloneable {

    private static final long serialVersionUID = 1L;

    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 分类名称
     */
    public String getCategoryName() {
        return (String) super.get("categoryName");
    }

    /**
     * 所属部门guid
     */
    public String getOuguid() {
        return (String) super.get("ouguid");
    }

    public void setOuguid(String ouguid) {
        super.set("ouguid", ouguid);
    }

    public void setOperateDate(Date operateDate) {
        super.set("operateDate", operateDate);
    }

    /**
     * The key is written "OrderNum" with a capital O, unlike the lower-case keys used elsewhere in
     * this class.
     */
    public void setOrderNum(Integer OrderNum) {
        super.set("OrderNum", OrderNum);
    }

    public void setUserguid(String userguid) {
        super.set("userguid", userguid);
    }
}
