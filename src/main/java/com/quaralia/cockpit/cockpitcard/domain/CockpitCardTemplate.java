/*
 * Maps one row of cockpit_card_template, identified by rowguid, onto the inherited BaseEntity
 * store. Each row describes a chart through its name, icon, preview address, type, code, remark
 * and order number, plus the integer columns SingleNormCount, SeveralNormCount and UseCount. Each
 * accessor reads or writes one key of the store. Integer columns go through getInt, and text
 * columns are read by String cast.
 */
package com.quaralia.cockpit.cockpitcard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * rowguid is both the id column named here and the key used by getRowguid and setRowguid.
 */
@Entity(table = "cockpit_card_template", id = "rowguid")
public class CockpitCardTemplate extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public String getRowguid()
    {
        return (String)super.get("rowguid");
    }

    public void setRowguid(String rowguid)
    {
        super.set("rowguid", rowguid);
    }

    public String getChartName()
    {
        return (String)super.get("ChartName");
    }

    public void setChartName(String ChartName)
    {
        super.set("ChartName", ChartName);
    }

    public String getChartIcon()
    {
        return (String)super.get("ChartIcon");
    }

    public void setChartIcon(String ChartIcon)
    {
        super.set("ChartIcon", ChartIcon);
    }

    /**
     * The integer columns use getInt rather than casting the raw stored value, so they come back
     * as Integer objects.
     */
    public Integer getSingleNormCount()
    {
        return super.getInt("SingleNormCount");
    }

    public void setSingleNormCount(Integer SingleNormCount)
    {
        super.set("SingleNormCount", SingleNormCount);
    }

    public Integer getSeveralNormCount()
    {
        return super.getInt("SeveralNormCount");
    }

    public void setSeveralNormCount(Integer SeveralNormCount)
    {
        super.set("SeveralNormCount", SeveralNormCount);
    }

    public String getRemark()
    {
        return (String)super.get("Remark");
    }

    public void setRemark(String Remark)
    {
        super.set("Remark", Remark);
    }

    public Integer getOrderNum()
    {
        return super.getInt("OrderNum");
    }

    public void setOrderNum(Integer OrderNum)
    {
        super.set("OrderNum", OrderNum);
    }

    public Integer getUseCount()
    {
        return super.getInt("UseCount");
    }

    public void setUseCount(Integer UseCount)
    {
        super.set("UseCount", UseCount);
    }

    public String getChartPreviewUrl()
    {
        return (String)super.get("ChartPreviewUrl");
    }

    /**
     * The parameter is camelCase, but the stored key is ChartPreviewUrl, matching the getter.
     */
    public void setChartPreviewUrl(String chartPreviewUrl)
    {
        super.set("ChartPreviewUrl", chartPreviewUrl);
    }

    public String getChartType()
    {
        return (String)super.get("ChartType");
    }

    public void setChartType(String ChartType)
    {
        super.set("ChartType", ChartType);
    }

    public String getChartCode()
    {
        return (String)super.get("ChartCode");
    }

    public void setChartCode(String ChartCode)
    {
        super.set("ChartCode", ChartCode);
    }
}
