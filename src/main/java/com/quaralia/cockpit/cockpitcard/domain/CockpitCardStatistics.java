/*
 * Maps one row of cockpit_card_statistics onto the inherited BaseEntity store. Rows are identified
 * by cardGuid rather than by a rowguid, so each card guid names a single row. Each row holds four
 * Long counters.
 */
package com.quaralia.cockpit.cockpitcard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

@Entity(table = "cockpit_card_statistics", id = "cardGuid")
public class CockpitCardStatistics extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public String getCardGuid()
    {
        return (String)super.get("cardGuid");
    }

    public void setCardGuid(String cardGuid)
    {
        super.set("cardGuid", cardGuid);
    }

    public Long getSubscribeCount()
    {
        // Cast directly to Long, so the stored value must be a Long or null; an Integer stored
        // under this key throws ClassCastException. The same holds for the other three counters.
        return (Long)super.get("subscribeCount");
    }

    public void setSubscribeCount(Long subscribeCount)
    {
        // Storing null is allowed, and the getter then returns null rather than 0, so code that
        // increments a counter must check for null first.
        super.set("subscribeCount", subscribeCount);
    }

    public Long getForwardCount()
    {
        return (Long)super.get("forwardCount");
    }

    public void setForwardCount(Long forwardCount)
    {
        super.set("forwardCount", forwardCount);
    }

    public Long getSearchCount()
    {
        return (Long)super.get("searchCount");
    }

    public void setSearchCount(Long searchCount)
    {
        super.set("searchCount", searchCount);
    }

    public Long getAccessCount()
    {
        return (Long)super.get("accessCount");
    }

    public void setAccessCount(Long accessCount)
    {
        super.set("accessCount", accessCount);
    }

}
