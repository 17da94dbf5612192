/*
 * Maps one row of cockpit_card_template_js, identified by rowguid, onto the inherited BaseEntity
 * store. Each row carries chart name and icons, a remark, an order number and a status, counts
 * held in descnum and normnum, text in normlist, paramter and url, plus areaType, infoCategoryNum,
 * createou and createuser. Keys mix PascalCase, camelCase and lowercase, and some differ from the
 * method names. Any code that reads by key must therefore use the literal shown in each accessor.
 */
package com.quaralia.cockpit.cockpitcard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

@Entity(table = "cockpit_card_template_js", id = "rowguid")
public class CockpitCardTemplateJS extends BaseEntity implements Cloneable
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

    public String getDetailIcon()
    {
        return (String)super.get("DetailIcon");
    }

    public void setDetailIcon(String DetailIcon)
    {
        super.set("DetailIcon", DetailIcon);
    }

    /**
     * The method says SmallProgramId, but the key is all lowercase smallprogramid.
     */
    public String getSmallProgramId()
    {
        return (String)super.get("smallprogramid");
    }

    public void setSmallProgramId(String smallprogramid)
    {
        super.set("smallprogramid", smallprogramid);
    }

    /**
     * This class uses the lowercase key remark, whereas CockpitCard and CockpitCardTemplate store
     * the same kind of text under Remark.
     */
    public String getRemark()
    {
        return (String)super.get("remark");
    }

    public void setRemark(String remark)
    {
        super.set("remark", remark);
    }

    public Integer getOrderNum()
    {
        return super.getInt("OrderNum");
    }

    public void setOrderNum(Integer OrderNum)
    {
        super.set("OrderNum", OrderNum);
    }

    /**
     * Both the method and the key are spelled paramter, so keep that spelling when reading by key.
     */
    public String getParamter()
    {
        return (String)super.get("paramter");
    }

    public void setParamter(String paramter)
    {
        super.set("paramter", paramter);
    }

    public String getStatus()
    {
        return (String)super.get("status");
    }

    public void setStatus(String status)
    {
        super.set("status", status);
    }

    public Integer getDescNum()
    {
        return super.getInt("descnum");
    }

    /**
     * Takes a primitive int, so passing a null Integer unboxes and throws NullPointerException,
     * while the getter can still return null for a row that has no value.
     */
    public void setDescNum(int descnum)
    {
        super.set("descnum", descnum);
    }

    public Integer getNormNum()
    {
        return super.getInt("normnum");
    }

    /**
     * Like setDescNum, it takes a primitive parameter, so passing a null Integer argument throws
     * NullPointerException.
     */
    public void setNormNum(int normnum)
    {
        super.set("normnum", normnum);
    }

    /**
     * normlist is held as one String and is neither split nor checked here.
     */
    public String getNormList()
    {
        return (String)super.get("normlist");
    }

    public void setNormList(String normlist)
    {
        super.set("normlist", normlist);
    }

    public String getUrl()
    {
        return (String)super.get("url");
    }

    public void setUrl(String url)
    {
        super.set("url", url);
    }

    /**
     * areaType and infoCategoryNum use camelCase keys, a third style beside the PascalCase and
     * lowercase keys above.
     */
    public String getAreaType()
    {
        return (String)super.get("areaType");
    }

    public void setAreaType(String areaType)
    {
        super.set("areaType", areaType);
    }

    public String getInfoCategoryNum()
    {
        return (String)super.get("infoCategoryNum");
    }

    public void setInfoCategoryNum(String infoCategoryNum)
    {
        super.set("infoCategoryNum", infoCategoryNum);
    }

    public String getCreateou()
    {
        return (String)super.get("createou");
    }

    public void setCreateou(String createou)
    {
        super.set("createou", createou);
    }

    public String getCreateuser()
    {
        return (String)super.get("createuser");
    }

    public void setCreateuser(String createuser)
    {
        super.set("createuser", createuser);
    }
}
