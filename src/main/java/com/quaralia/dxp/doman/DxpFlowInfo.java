/*
 * Describes one DXP flow as a row of DXP_FLOW_INFO: its name and configuration text, its source
 * and target data source ids and tables, its generation and publish status with dates, and run
 * settings such as xms, xmx, livyPath and hdpType. Every accessor reads or writes one named value
 * in the BaseEntity storage. String getters cast the result of get directly, while numeric, date
 * and boolean getters go through getInt, getLong, getDate and getBoolean. A getter and its setter
 * are linked only by sharing the same key string, and no method validates one value or relates it
 * to another.
 */
package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;
import java.util.Date;

/**
 * DXP流程配置信息表实体类
 */
@Entity(table = "DXP_FLOW_INFO", id = "rowGuid")
public class DxpFlowInfo extends BaseEntity implements Serializable
{

    /**
     * Serialization version for this class; keep it unchanged so flows serialized earlier still
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String getRowGuid() {
        // The (String) cast means a non-String value stored under rowGuid throws
        // ClassCastException here rather than being converted.
        return (String)super.get("rowGuid");
    }

    public void setRowGuid(String rowGuid) {
        super.set("rowGuid", rowGuid);
    }

    public String getFlowName() {
        return (String)super.get("flowName");
    }

    public void setFlowName(String flowName) {
        super.set("flowName", flowName);
    }

    /**
     * flowConfig is stored and returned as one opaque string; nothing in this class parses it.
     */
    public String getFlowConfig() {
        return (String)super.get("flowConfig");
    }

    public void setFlowConfig(String flowConfig) {
        super.set("flowConfig", flowConfig);
    }

    public String getFlowAttachGuid() {
        return (String)super.get("flowAttachGuid");
    }

    public void setFlowAttachGuid(String flowAttachGuid) {
        super.set("flowAttachGuid", flowAttachGuid);
    }

    public String getFlowType() {
        return (String)super.get("flowType");
    }

    public void setFlowType(String flowType) {
        super.set("flowType", flowType);
    }

    public String getNodeGuid() {
        return (String)super.get("nodeGuid");
    }

    public void setNodeGuid(String nodeGuid) {
        super.set("nodeGuid", nodeGuid);
    }

    /**
     * generateStatus and publishStatus are Integer values read through getInt; this class assigns
     * no meaning or range to their numbers.
     */
    public Integer getGenerateStatus() {
        return super.getInt("generateStatus");
    }

    public void setGenerateStatus(Integer generateStatus) {
        super.set("generateStatus", generateStatus);
    }

    public Integer getPublishStatus() {
        return super.getInt("publishStatus");
    }

    public void setPublishStatus(Integer publishStatus) {
        super.set("publishStatus", publishStatus);
    }

    public String getSourceOuGuid() {
        return (String)super.get("sourceOuGuid");
    }

    public void setSourceOuGuid(String sourceOuGuid) {
        super.set("sourceOuGuid", sourceOuGuid);
    }

    public String getTargetOuGuid() {
        return (String)super.get("targetOuGuid");
    }

    public void setTargetOuGuid(String targetOuGuid) {
        super.set("targetOuGuid", targetOuGuid);
    }

    /**
     * Paired with setTFlowMd5 below through the lowercase key flowmd5; the method names differ,
     * but the key is shared.
     */
    public String getFlowMd5()
    {
        return (String)super.get("flowmd5");
    }

    public void setTFlowMd5(String flowmd5)
    {
        super.set("flowmd5", flowmd5);
    }
    
    /**
     * The date accessors pass Date objects through set and getDate under generateDate and
     * operateDate; no timestamp is filled in automatically.
     */
    public void setGenerateDate(Date generateDate) {
        super.set("generateDate", generateDate);
    }

    public Date getGenerateDate() {
        return super.getDate("generateDate");
    }

    public void setOperateDate(Date operateDate) {
        super.set("operateDate", operateDate);
    }

    public Date getOperateDate() {
        return super.getDate("operateDate");
    }
    
    public String getLivyPath() {
        return (String)super.get("livyPath");
    }

    public void setLivyPath(String livyPath) {
        super.set("livyPath", livyPath);
    }
    
    public String getHdpType() {
        return (String)super.get("hdpType");
    }
    
    public void setHdpType(String hdpType) {
        super.set("hdpType", hdpType);
    }

    /**
     * Unlike getGenerateStatus, this returns a primitive int, so a caller never receives null from
     * it; getXmx below works the same way.
     */
    public int getXms() {
        return super.getInt("xms");
    }

    public void setXms(int xms) {
        super.set("xms", xms);
    }
    
    public int getXmx() {
        return super.getInt("xmx");
    }

    public void setXmx(int xmx) {
        super.set("xmx", xmx);
    }
    
    public String getGroupGuid() {
        return (String)super.get("groupGuid");
    }

    public void setGroupGuid(String groupGuid) {
        super.set("groupGuid", groupGuid);
    }
    
    public String getIntegrationType() {
        return (String)super.get("integrationType");
    }
    
    public void setIntegrationType(String integrationType) {
        super.set("integrationType", integrationType);
    }
    /**
     * The source and target data source ids are read with getLong as Long values, so the type
     * stored under these keys must match that read.
     */
    public Long getFromDsid()
    {
        return super.getLong("fromdsid");
    }

    public void setFromDsid(Long fromdsid)
    {
        super.set("fromdsid", fromdsid);
    }
    public Long getTargetDsid()
    {
        return super.getLong("targetdsid");
    }
    
    public void setTargetDsid(Long targetdsid)
    {
        super.set("targetdsid", targetdsid);
    }

    /**
     * Read by a direct Integer cast, so a Long stored under hivedsid would throw
     * ClassCastException; prestodsid below is read through getInt instead.
     */
    public Integer getHiveDsid()
    {
        return (Integer)super.get("hivedsid");
    }

    public void setHiveDsid(Integer hivedsid)
    {
        super.set("hivedsid", hivedsid);
    }
    public String getHiveSql()
    {
        return (String)super.get("hiveSql");
    }

    public void setHiveSql(String hiveSql)
    {
        super.set("hiveSql", hiveSql);
    }
    /**
     * subscribetype, fromtable, targettable and groupid are plain lowercase string keys; their
     * getters cast the stored value to String.
     */
    public String getSubscribetype()
    {
        return (String)super.get("subscribetype");
    }

    public void setSubscribetype(String subscribetype)
    {
        super.set("subscribetype", subscribetype);
    }
    public String getFromTable()
    {
        return (String)super.get("fromtable");
    }

    public void setFromTable(String fromtable)
    {
        super.set("fromtable", fromtable);
    }
    public String getTargetTable()
    {
        return (String)super.get("targettable");
    }

    public void setTargetTable(String targettable)
    {
        super.set("targettable", targettable);
    }
    public String getGroupId()
    {
        return (String)super.get("groupid");
    }

    public void setGroupId(String groupid)
    {
        super.set("groupid", groupid);
    }
    /**
     * msmqtype is an Integer read through getInt; setMsmQType stores whatever Integer is passed.
     */
    public Integer getMsmQType()
    {
        return super.getInt("msmqtype");
    }

    public void setMsmQType(Integer msmqtype)
    {
        super.set("msmqtype", msmqtype);
    }
    public String getOuGuid() {
        return (String)super.get("ouGuid");
    }
    public void setOuGuid(String ouGuid) {
        super.set("ouGuid", ouGuid);
    }

    public String getBaseOuGuid() {
        return (String)super.get("baseOuGuid");
    }
    public void setBaseOuGuid(String baseOuGuid) {
        super.set("baseOuGuid", baseOuGuid);
    }

    public Boolean getIsDagChild() {
        return super.getBoolean("isDagChild");
    }
    public void setIsDagChild(Boolean isDagChild) {
        super.set("isDagChild", isDagChild);
    }

    public Integer getPrestoDsId()
    {
        return super.getInt("prestodsid");
    }
    public void setPrestoDsId(Integer prestodsid)
    {
        super.set("prestodsid", prestodsid);
    }

}
