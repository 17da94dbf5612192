/*
 * Represents a named group of Kafka topics as a row of dxp_kafka_topic_group. It holds the group's
 * name, a parent guid, an operate date and an order number, each stored under a lowercase key in
 * BaseEntity through set and read back with a String cast, getDate or getInt.
 */
package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * dxp kafka topic group类
 */
@Entity(table = "dxp_kafka_topic_group", id = "rowguid")
public class DxpKafkaTopicGroup extends BaseEntity implements Serializable
{
    /**
     * Serialization version for this class; changing it breaks the reading of instances serialized
     * earlier.
     */
    private static final long serialVersionUID = 8156307081984701196L;

    public String getRowGuid() {
        return (String)super.get("rowguid");
    }

    public void setRowGuid(String rowGuid) {
        super.set("rowguid", rowGuid);
    }

    /**
     * @获取 groupname
     */
    public String getGroupName() {
        return (String)super.get("groupname");
    }

    /**
     * @设置 groupName
     * @param groupName
     */
    public void setGroupName(String groupName) {
        super.set("groupname", groupName);
    }

    /**
     * @获取 parentguid
     */
    public String getParentGuid() {
        return (String)super.get("parentguid");
    }

    /**
     * @设置 parentGuid
     * @param parentGuid
     */
    public void setParentGuid(String parentGuid) {
        super.set("parentguid", parentGuid);
    }
    
    public void setOperateDate(Date operateDate) {
        super.set("operatedate", operateDate);
    }

    public Date getOperateDate() {
        return super.getDate("operatedate");
    }
    
    /**
     * ordernum is an Integer stored as given; this class does not sort or renumber anything by it.
     */
    public void setOrderNum(Integer orderNum) {
        super.set("ordernum", orderNum);
    }

    public Integer getOrderNum() {
        return super.getInt("ordernum");
    }
}
