/*
 * Maps one row of cockpit_card_notes, identified by rowguid, onto the inherited BaseEntity store.
 * Each row holds note text together with a card guid and name, a NormDomain, the createuserguid
 * and createouguid columns, and an operatedate. The text columns are read by String cast, and the
 * date is read through getDate.
 */
package com.quaralia.cockpit.cockpitcard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

@Entity(table = "cockpit_card_notes", id = "rowguid")

public class CockpitCardNotes extends BaseEntity implements Cloneable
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

    public String getCardGuid()
    {
        // The method names say CardGuid, but the key is lowercase cardguid, unlike the PascalCase
        // CardGuid key in CockpitCardNorm.
        return (String)super.get("cardguid");
    }

    public void setCardGuid(String cardguid)
    {
        super.set("cardguid", cardguid);
    }

    public String getNotes()
    {
        return (String)super.get("notes");
    }

    public void setNotes(String notes)
    {
        super.set("notes", notes);
    }

    public String getCreateUserguid()
    {
        return (String)super.get("createuserguid");
    }

    public void setCreateUserguid(String createuserguid)
    {
        super.set("createuserguid", createuserguid);
    }

    /**
     * The method name drops the e of Creat, but the key is createouguid, and code that reads by
     * key must use that spelling.
     */
    public String getCreatOuguid()
    {
        return (String)super.get("createouguid");
    }

    public void setCreatOuguid(String createouguid)
    {
        super.set("createouguid", createouguid);
    }

    public Date getOperateDate()
    {
        // Read through getDate, so this column comes back as a java.util.Date rather than through
        // a cast.
        return super.getDate("operatedate");
    }

    public void setOperateDate(Date operatedate)
    {
        super.set("operatedate", operatedate);
    }

}
