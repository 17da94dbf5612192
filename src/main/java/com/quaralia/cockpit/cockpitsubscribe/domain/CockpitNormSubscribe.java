/*
 * Maps one row of cockpit_norm_subscribe, keyed by rowguid, which records that a subscriber and
 * department follow a norm at a given time. It also records where the norm was placed: cockpit,
 * column, project category, project, mobile plate, card category and card. Each accessor pair
 * reads and writes one named key in the BaseEntity value store, so a setter and its getter must
 * use the exact same key string.
 */
package com.quaralia.cockpit.cockpitsubscribe.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 指标订阅表实体类
 */
@Entity(table = "cockpit_norm_subscribe", id = "rowguid")
public class CockpitNormSubscribe extends BaseEntity
{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * rowguid
     */
    public void setRowGuid(String rowGuid)
    { super.set("rowguid", rowGuid); }

    public String getRowGuid()
    { return super.get("rowguid"); }

    /**
     * normGuid
     */
    public void setNormGuid(String normGuid)
    { super.set("normGuid", normGuid); }

    /**
     * The norm GUID is what the service filters on in its list, count, exists and delete queries,
     * and it is joined to cockpit_norm.rowguid.
     */
    public String getNormGuid()
    { return super.get("normGuid"); }

    /**
     * 订阅用户
     */
    public void setSubscriber(String subscriber)
    { super.set("subscriber", subscriber); }

    /**
     * Matched against a user GUID in the service's exists and delete queries and in the per-user
     * subscription list.
     */
    public String getSubscriber()
    { return super.get("subscriber"); }

    /**
     * 订阅部门
     */
    public void setSubscribeOu(String subscribeOu)
    { super.set("subscribeOu", subscribeOu); }

    public String getSubscribeOu()
    { return super.get("subscribeOu"); }

    /**
     * 订阅时间
     */
    public void setSubscribeTime(Date subscribeTime)
    { super.set("subscribeTime", subscribeTime); }

    /**
     * Read through getDate rather than get, so the stored value comes back typed as a Date; the
     * per-user list sorts on this column, oldest first.
     */
    public Date getSubscribeTime()
    { return super.getDate("subscribeTime"); }

    /**
     * 驾驶舱guid
     */
    public void setCockpitGuid(String cockpitGuid)
    { super.set("cockpitGuid", cockpitGuid); }

    /**
     * The per-user list query resolves this GUID to cockpitName through cockpit.rowguid.
     */
    public String getCockpitGuid()
    { return super.get("cockpitGuid"); }

    /**
     * 栏目guid
     */
    public void setColumnGuid(String columnGuid)
    { super.set("columnGuid", columnGuid); }

    public String getColumnGuid()
    { return super.get("columnGuid"); }

    /**
     * 指标分类
     */
    public void setProjectCateGuid(String projectCateGuid)
    { super.set("projectCateGuid", projectCateGuid); }

    public String getProjectCateGuid()
    { return super.get("projectCateGuid"); }

    /**
     * 指标项目
     */
    public void setProjectGuid(String projectGuid)
    { super.set("projectGuid", projectGuid); }

    public String getProjectGuid()
    { return super.get("projectGuid"); }

    /**
     * 移动端板块
     */
    public void setPlateGuid(String plateGuid)
    { super.set("plateGuid", plateGuid); }

    public String getPlateGuid()
    { return super.get("plateGuid"); }

    /**
     * 移动端卡片分类
     */
    public void setCardCateGuid(String cardCateGuid)
    { super.set("cardCateGuid", cardCateGuid); }

    public String getCardCateGuid()
    { return super.get("cardCateGuid"); }

    /**
     * 移动端卡片
     */
    public void setCardGuid(String cardGuid)
    { super.set("cardGuid", cardGuid); }

    /**
     * Resolved in the per-user list query to cockpit_mobile_card.cardName, returned under the
     * alias mobileCardName rather than cardName.
     */
    public String getCardGuid()
    { return super.get("cardGuid"); }
}
