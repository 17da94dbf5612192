package com.quaralia.cockpit.cockpitredlight.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
  * 红牌信息表
  */
@Entity(table = "cockpit_redlight", id = "rowguid")
public class CockpitRedLight extends BaseEntity implements Cloneable
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable after fields change. Changing
     * it makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 获取RowGuid
     * 
     * @return RowGuid
     */
    public String getRowguid() {
        // rowguid is the id named in @Entity, so find and update locate the record by this key.
        return super.get("rowguid");
    }

    /**
     * 设置RowGuid
     * 
     * @param RowGuid
     */
    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 获取驾驶舱GUID
     * 
     * @return 驾驶舱GUID
     */
    public String getCockpitGuid() {
        // Each accessor keys the BaseEntity storage by a string literal. A getter and its setter
        // must use the same key, or the value set is not the value read back.
        return super.get("cockpitGuid");
    }

    /**
     * 设置驾驶舱GUID
     * 
     * @param 驾驶舱GUID
     */
    public void setCockpitGuid(String cockpitGuid) {
        super.set("cockpitGuid", cockpitGuid);
    }

    /**
     * 获取专栏GUID
     * 
     * @return 专栏GUID
     */
    public String getColumnGuid() {
        return super.get("columnGuid");
    }

    /**
     * 设置专栏GUID
     * 
     * @param 专栏GUID
     */
    public void setColumnGuid(String columnGuid) {
        super.set("columnGuid", columnGuid);
    }

    /**
     * 获取项目分类GUID
     * 
     * @return 项目分类GUID
     */
    public String getProjectCateGuid() {
        return super.get("projectCateGuid");
    }

    /**
     * 设置项目分类GUID
     * 
     * @param 项目分类GUID
     */
    public void setProjectCateGuid(String projectCateGuid) {
        super.set("projectCateGuid", projectCateGuid);
    }

    /**
     * 获取项目GUID
     * 
     * @return 项目GUID
     */
    public String getProjectGuid() {
        return super.get("projectGuid");
    }

    /**
     * 设置项目GUID
     * 
     * @param 项目GUID
     */
    public void setProjectGuid(String projectGuid) {
        super.set("projectGuid", projectGuid);
    }

    /**
     * 获取Plate GUID
     * 
     * @return Plate GUID
     */
    public String getPlateGuid() {
        return super.get("plateGuid");
    }

    /**
     * 设置Plate GUID
     * 
     * @param Plate GUID
     */
    public void setPlateGuid(String plateGuid) {
        super.set("plateGuid", plateGuid);
    }

    /**
     * 获取卡片分类GUID
     * 
     * @return 卡片分类GUID
     */
    public String getCardCateGuid() {
        return super.get("cardCateGuid");
    }

    /**
     * 设置卡片分类GUID
     * 
     * @param 卡片分类GUID
     */
    public void setCardCateGuid(String cardCateGuid) {
        super.set("cardCateGuid", cardCateGuid);
    }

    /**
     * 获取卡片GUID
     * 
     * @return 卡片GUID
     */
    public String getCardGuid() {
        return super.get("cardGuid");
    }

    /**
     * 设置卡片GUID
     * 
     * @param 卡片GUID
     */
    public void setCardGuid(String cardGuid) {
        super.set("cardGuid", cardGuid);
    }

    /**
     * 获取状态（0待办 1已办）
     * 
     * @return 状态（0待办 1已办）
     */
    public Integer getStatus() {
        // Status is read as an Integer; per the field comment, 0 means pending and 1 means done.
        return super.getInt("status");
    }

    /**
     * 设置状态（0待办 1已办）
     * 
     * @param 状态（0待办 1已办）
     */
    public void setStatus(Integer status) {
        super.set("status", status);
    }

    /**
     * 获取创建红牌的时间
     * 
     * @return 创建红牌的时间
     */
    public Date getCreateTime() {
        // The time fields are stored and read as Date, so callers compare instants, not formatted
        // text.
        return super.getDate("createTime");
    }

    /**
     * 设置创建红牌的时间
     * 
     * @param 创建红牌的时间
     */
    public void setCreateTime(Date createTime) {
        super.set("createTime", createTime);
    }

    /**
     * 获取期望完成时间
     * 
     * @return 期望完成时间
     */
    public Date getExpectedPerformanceTime() {
        return super.getDate("expectedPerformanceTime");
    }

    /**
     * 设置期望完成时间
     * 
     * @param 期望完成时间
     */
    public void setExpectedPerformanceTime(Date expectedPerformanceTime) {
        super.set("expectedPerformanceTime", expectedPerformanceTime);
    }

    /**
     * 获取发起人员guid
     * 
     * @return 发起人员guid
     */
    public String getLaunchUserGuid() {
        return super.get("launchUserGuid");
    }

    /**
     * 设置发起人员guid
     * 
     * @param 发起人员guid
     */
    public void setLaunchUserGuid(String launchUserGuid) {
        super.set("launchUserGuid", launchUserGuid);
    }

    /**
     * 获取响应人员guid
     * 
     * @return 响应人员guid
     */
    public String getResponseUserGuid() {
        return super.get("responseUserGuid");
    }

    /**
     * 设置响应人员guid
     * 
     * @param 响应人员guid
     */
    public void setResponseUserGuid(String responseUserGuid) {
        super.set("responseUserGuid", responseUserGuid);
    }

    /**
     * 获取红牌标题
     * 
     * @return 红牌标题
     */
    public String getTitle() {
        return super.get("title");
    }

    /**
     * 设置红牌标题
     * 
     * @param 红牌标题
     */
    public void setTitle(String title) {
        super.set("title", title);
    }

    /**
     * 获取红牌内容
     * 
     * @return 红牌内容
     */
    public String getContent() {
        return super.get("content");
    }

    /**
     * 设置红牌内容
     * 
     * @param 红牌内容
     */
    public void setContent(String content) {
        super.set("content", content);
    }

    /**
     * 获取规范化规则guid
     * 
     * @return 规范化规则guid
     */
    public String getNormguid() {
        return super.get("normguid");
    }

    /**
     * 设置规范化规则guid
     * 
     * @param 规范化规则guid
     */
    public void setNormguid(String normguid) {
        super.set("normguid", normguid);
    }

    /**
     * 获取是否优先(0:不优先;1:优先)
     * 
     * @return 是否优先(0:不优先;1:优先)
     */
    public String getIsPriority() {
        // isPriority is a String ("0" or "1"), unlike the Integer status. Compare it with "1", not
        // with the number 1.
        return super.get("isPriority");
    }

    /**
     * 设置是否优先(0:不优先;1:优先)
     * 
     * @param 是否优先(0:不优先;1:优先)
     */
    public void setIsPriority(String isPriority) {
        // Keep the same "isPriority" key here and in the getter.
        super.set("isPriority", isPriority);
    }
}
