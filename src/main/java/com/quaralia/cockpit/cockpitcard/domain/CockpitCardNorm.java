/*
 * Maps one row of cockpit_card_norm, identified by rowguid, onto the inherited BaseEntity store.
 * Each row carries a CardGuid and a NormGuid string, together with an OrderNum and a label, under
 * string keys.
 */
package com.quaralia.cockpit.cockpitcard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

@Entity(table = "cockpit_card_norm", id = "rowguid")
public class CockpitCardNorm extends BaseEntity implements Cloneable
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

    public String getCardGuid()
    {
        return (String)super.get("CardGuid");
    }

    public void setCardGuid(String CardGuid)
    {
        super.set("CardGuid", CardGuid);
    }

    public String getNormGuid()
    {
        return (String)super.get("NormGuid");
    }

    public void setNormGuid(String NormGuid)
    {
        super.set("NormGuid", NormGuid);
    }

    public Integer getOrderNum()
    {
        // OrderNum is read through getInt, whereas the text columns are read with a cast.
        return super.getInt("OrderNum");
    }

    public void setOrderNum(Integer OrderNum)
    {
        super.set("OrderNum", OrderNum);
    }

    public String getLabel()
    {
        return (String)super.get("label");
    }

    public void setLabel(String label)
    {
        super.set("label", label);
    }

    public String getNormType()
    {
        return (String)super.get("normtype");
    }

    /**
     * The setter is spelled setNormtype while the getter is getNormType, but both use the
     * lowercase key normtype, so values round-trip.
     */
    public void setNormtype(String normtype)
    {
        super.set("normtype", normtype);
    }

}
