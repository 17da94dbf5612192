/*
 * Links a topicguid to a principal with a keytab attachment guid, an authorization string, a group
 * name and a subscribe date, as one row of dxp_kafka_topic_right. Each accessor reads or writes
 * one key in the BaseEntity storage, strings by a String cast or getStr and the date through
 * getDate.
 */
package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;
import java.util.Date;

/**
 * dxp kafka topic权限对象
 */
@Entity(table = "dxp_kafka_topic_right", id = "rowguid")
public class DxpKafkaTopicRight extends BaseEntity implements Serializable
{
    /**
     * Shares its value with DxpKafkaTopic; serialization compares the value per class, so the
     * match has no effect.
     */
    private static final long serialVersionUID = -7922908217091483786L;

    public String getRowGuid() {
        return (String)super.get("rowguid");
    }

    public void setRowGuid(String rowGuid) {
        super.set("rowguid", rowGuid);
    }
    
    public String getTopicGuid() {
        return (String)super.get("topicguid");
    }

    public void setTopicGuid(String topicguid) {
        super.set("topicguid", topicguid);
    }

    public String getPrincipal() {
        return (String)super.get("principal");
    }

    public void setPrincipal(String principal) {
        super.set("principal", principal);
    }
    
    /**
     * Unlike the other string getters here, this one uses getStr, and its key keeps the mixed-case
     * spelling keytabAttachguid.
     */
    public String getKeytabAttachguid() {
        return super.getStr("keytabAttachguid");
    }

    public void setKeytabAttachguid(String keytabAttachguid) {
        super.set("keytabAttachguid", keytabAttachguid);
    }

    public String getAuthorization() {
        return (String)super.get("authorization");
    }

    public void setAuthorization(String authorization) {
        super.set("authorization", authorization);
    }

    public String getGroupName() {
        return (String)super.get("groupname");
    }

    public void setGroupName(String groupname) {
        super.set("groupname", groupname);
    }
    
    public Date getSubscribeDate() {
        return super.getDate("subscribedate");
    }

    public void setSubscribeDate(Date subscribedate) {
        super.set("subscribedate", subscribedate);
    }
   
    
}
