/*
 * Maps one row of the cockpit_card table, identified by its rowguid column, onto a BaseEntity
 * whose values are read and written by string key. Each getter and setter pair passes the same
 * literal key to super.get and super.set, so renaming a column means changing both literals
 * together. The keys mix PascalCase, camelCase and all-lowercase spellings, and each must stay
 * exactly as written. Text columns are cast straight to String, while cardHeight and OrderNum go
 * through getDouble and getInt. The only field the class declares is serialVersionUID, so every
 * value lives in the inherited store.
 */
package com.quaralia.cockpit.cockpitcard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * The id attribute names the column that identifies a row, and it matches the key used by
 * getRowguid and setRowguid.
 */
@Entity(table = "cockpit_card", id = "rowguid")
public class CockpitCard extends BaseEntity implements Cloneable
{
    /**
     * Fixed at 1 so that serialized instances stay readable while the class shape remains
     * compatible; change it only when old serialized forms must be rejected.
     */
    private static final long serialVersionUID = 1L;

    public String getRowguid()
    {
        // The raw value is cast, so the stored object must be a String or null; any other type
        // throws ClassCastException here, and the same holds for every String getter in this
        // class.
        return (String)super.get("rowguid");
    }

    public void setRowguid(String rowguid)
    {
        super.set("rowguid", rowguid);
    }

    public String getNormDomain()
    {
        return (String)super.get("NormDomain");
    }

    public void setNormDomain(String NormDomain)
    {
        super.set("NormDomain", NormDomain);
    }

    public String getCardName()
    {
        return (String)super.get("CardName");
    }

    public void setCardName(String CardName)
    {
        super.set("CardName", CardName);
    }

    public String getTemplateGuid()
    {
        return (String)super.get("TemplateGuid");
    }

    public void setTemplateGuid(String TemplateGuid)
    {
        super.set("TemplateGuid", TemplateGuid);
    }

    public String getCardPreviewUrl()
    {
        return (String)super.get("CardPreviewUrl");
    }

    public void setCardPreviewUrl(String CardPreviewUrl)
    {
        super.set("CardPreviewUrl", CardPreviewUrl);
    }

    public String getRemark()
    {
        return (String)super.get("Remark");
    }

    public void setRemark(String Remark)
    {
        super.set("Remark", Remark);
    }

    public Double getCardHeight()
    {
        // Unlike the text getters, this reads through getDouble rather than a cast, and its key
        // starts in lowercase while most keys above start in uppercase.
        return super.getDouble("cardHeight");
    }

    public void setCardHeight(Double cardHeight)
    {
        super.set("cardHeight", cardHeight);
    }

    public Integer getOrderNum()
    {
        return super.getInt("OrderNum");
    }

    public void setOrderNum(Integer OrderNum)
    {
        super.set("OrderNum", OrderNum);
    }

    public String getUserGuids()
    {
        return (String)super.get("UserGuids");
    }

    public void setUserGuids(String UserGuids)
    {
        super.set("UserGuids", UserGuids);
    }

    public String getReturnChartCode()
    {
        return (String)super.get("ReturnChartCode");
    }

    public void setReturnChartCode(String ReturnChartCode)
    {
        super.set("ReturnChartCode", ReturnChartCode);
    }

    public String getCardType()
    {
        return (String)super.get("CardType");
    }

    public void setCardType(String CardType)
    {
        super.set("CardType", CardType);
    }

    /**
     * From here on several keys are all lowercase, unlike the PascalCase keys above; each getter
     * and its setter still share one literal.
     */
    public String getLiableperguid()
    {
        return (String)super.get("liableperguid");
    }

    public void setLiableperguid(String liableperguid)
    {
        super.set("liableperguid", liableperguid);
    }

    public String getLeaderguid()
    {
        return (String)super.get("leaderguid");
    }

    public void setLeaderguid(String leaderguid)
    {
        super.set("leaderguid", leaderguid);
    }

    public String getGroupleaderguid()
    {
        return (String)super.get("groupleaderguid");
    }

    public void setGroupleaderguid(String groupleaderguid)
    {
        super.set("groupleaderguid", groupleaderguid);
    }

    public String getDeputygroupleaderguid()
    {
        return (String)super.get("deputygroupleaderguid");
    }

    public void setDeputygroupleaderguid(String deputygroupleaderguid)
    {
        super.set("deputygroupleaderguid", deputygroupleaderguid);
    }

    public String getLiableouguid()
    {
        return (String)super.get("liableouguid");
    }

    public void setLiableouguid(String liableouguid)
    {
        super.set("liableouguid", liableouguid);
    }

    public String getGroupmemberguids()
    {
        return (String)super.get("groupmemberguids");
    }

    public void setGroupmemberguids(String groupmemberguids)
    {
        super.set("groupmemberguids", groupmemberguids);
    }

    public String getCardColor()
    {
        return (String)super.get("cardColor");
    }

    public void setCardColor(String cardColor)
    {
        super.set("cardColor", cardColor);
    }

    /**
     * The flag is kept as a String, not a Boolean, so callers compare text values rather than
     * testing true or false.
     */
    public String getIsPublic()
    {
        return (String)super.get("isPublic");
    }

    public void setIsPublic(String isPublic)
    {
        super.set("isPublic", isPublic);
    }

    /**
     * The method name is camel-cased but the key is all lowercase, so code that reads the value by
     * key must use specialclassguid.
     */
    public String getSpecialClassGuid()
    {
        return (String)super.get("specialclassguid");
    }

    public void setSpecialClassGuid(String specialclassguid)
    {
        super.set("specialclassguid", specialclassguid);
    }
}
