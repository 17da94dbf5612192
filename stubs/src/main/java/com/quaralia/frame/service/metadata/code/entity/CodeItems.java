package com.quaralia.frame.service.metadata.code.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's code item entity: a row of code_items, one value and text of a list.
 */
@Entity(table = "code_items", id = "itemid")
public class CodeItems extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getItemId() {
        return super.get("itemid");
    }

    public String getItemText() {
        return super.get("itemtext");
    }

    public String getItemValue() {
        return super.get("itemvalue");
    }

    public String getItemLevCode() {
        return super.get("itemlevcode");
    }

    public Integer getCodeId() {
        return super.getInt("codeid");
    }

    public void setCodeId(Integer codeId) {
        super.set("codeid", codeId);
    }

    public Integer getOrderNo() {
        return super.getInt("orderno");
    }

    public String getDmAbr1() {
        return super.get("dmabr1");
    }

    public String getDmAbr2() {
        return super.get("dmabr2");
    }

    public String getInpAbr() {
        return super.get("inpabr");
    }

    public Integer getInpFrq() {
        return super.getInt("inpfrq");
    }

    public String getYesPrv() {
        return super.get("yesprv");
    }

    public String getDmHnd() {
        return super.get("dmhnd");
    }

    public String getFullText() {
        return super.get("fulltext");
    }
}
