/*
 * Describes one Kafka topic as a row of dxp_kafka_topic. It holds the topic's name, the node,
 * group and data source it is tied to, creation and stop dates, status, order, description,
 * partition and replication counts, and a type code. Each accessor maps to one lowercase key in
 * the BaseEntity storage. Strings are read by a String cast or getStr, and numbers and dates
 * through getInt, getLong and getDate. A getter and its setter meet only through the shared key.
 */
package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;
import java.util.Date;

/**
 * dxp kafka topic对象
 */
@Entity(table = "dxp_kafka_topic", id = "rowguid")
public class DxpKafkaTopic extends BaseEntity implements Serializable
{
    /**
     * Serialization version; it has the same value as in DxpKafkaTopicRight, which has no effect
     * because each class is checked against its own value.
     */
    private static final long serialVersionUID = -7922908217091483786L;

    public String getRowGuid() {
        return (String)super.get("rowguid");
    }

    public void setRowGuid(String rowGuid) {
        super.set("rowguid", rowGuid);
    }

    public String getTopicName() {
        return (String)super.get("topicname");
    }

    public void setTopicName(String topicName) {
        super.set("topicname", topicName);
    }

    public String getNodeGuid() {
        return (String)super.get("nodeguid");
    }

    public void setNodeGuid(String nodeGuid) {
        super.set("nodeguid", nodeGuid);
    }

    public String getGroupGuid() {
        return (String)super.get("groupguid");
    }

    public void setGroupGuid(String groupGuid) {
        super.set("groupguid", groupGuid);
    }

    /**
     * getDatasourceId and setDataSourceId differ in capitalization but share the key datasourceid.
     */
    public Long getDatasourceId() {
        return super.getLong("datasourceid");
    }

    public void setDataSourceId(Long datasourceId) {
        super.set("datasourceid", datasourceId);
    }

    public Date getCreateDate() {
        return super.getDate("createdate");
    }

    public void setCreateDate(Date createDate) {
        super.set("createdate", createDate);
    }

    public Date getStopDate() {
        return super.getDate("stopdate");
    }

    public void setStopDate(Date stopDate) {
        super.set("stopdate", stopDate);
    }

    public Integer getStatus() {
        return super.getInt("status");
    }

    public void setStatus(Integer status) {
        super.set("status", status);
    }

    public void setOrderNum(Integer orderNum) {
        super.set("ordernum", orderNum);
    }

    public Integer getOrderNum() {
        return super.getInt("ordernum");
    }

    public String getDescription() {
        return super.getStr("description");
    }

    public void setDescription(String description) {
        super.set("description", description);
    }
    
    /**
     * partitions and replication are stored exactly as given; nothing in this class checks that
     * they are positive.
     */
    public Integer getPartitions() {
        return super.getInt("partitions");
    }

    public void setPartitions(Integer partitions) {
        super.set("partitions", partitions);
    }
    
    public Integer getReplication() {
        return super.getInt("replication");
    }

    public void setReplication(Integer replication) {
        super.set("replication", replication);
    }
    
    public Integer getType() {
        return super.getInt("type");
    }

    public void setType(Integer type) {
        super.set("type", type);
    }
    
    
}
