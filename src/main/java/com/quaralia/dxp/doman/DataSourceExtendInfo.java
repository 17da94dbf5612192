/*
 * Holds extra settings for one data source as a row of the DataSourceExtendInfo table, linked to
 * that data source by datasourceid. Each getter reads and each setter writes one named value in
 * the BaseEntity storage through getStr, getLong and set. A getter and its setter work together
 * only because both pass the same key string. No method checks or converts a value beyond what
 * those base methods do.
 */
package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;

/**
 * The id attribute rowguid is the same key that getRowGuid and setRowGuid use, so renaming one key
 * means renaming both.
 */
@Entity(table = "DataSourceExtendInfo", id = "rowguid")
public class DataSourceExtendInfo extends BaseEntity implements Serializable
{
    /**
     * Fixed version for Java serialization; changing it makes instances serialized before the
     * change fail to deserialize.
     */
    private static final long serialVersionUID = -8457335701931438186L;

    public String getRowGuid() {
        return super.getStr("rowguid");
    }

    public void setRowGuid(String rowGuid) {
        super.set("rowguid", rowGuid);
    }

    /**
     * Read with getLong, unlike the string fields, so the id comes back as a Long.
     */
    public Long getDataSourceId() {
        return super.getLong("datasourceid");
    }

    public void setDataSourceId(Long dataSourceId) {
        super.set("datasourceid", dataSourceId);
    }
    
    public String getOuGuid() {
        return super.getStr("ouguid");
    }

    public void setOuGuid(String ouGuid) {
        super.set("ouguid", ouGuid);
    }
    
    public String getNodeGuid() {
        return super.getStr("nodeguid");
    }

    public void setNodeGuid(String nodeGuid) {
        super.set("nodeguid", nodeGuid);
    }
    
    public String getConType() {
        return super.getStr("contype");
    }

    public void setConType(String conType) {
        super.set("contype", conType);
    }


    public String getSchemaName() {
        return super.getStr("schemaname");
    }

    public void setSchemaName(String schemaName) {
        super.set("schemaname", schemaName);
    }
    
    public String getZookeeperHostname() {
        return super.getStr("zookeeperhostname");
    }

    public void setZookeeperHostname(String ZookeeperHostname) {
        super.set("zookeeperhostname", ZookeeperHostname);
    }
    public String getZookeeperPath() {
        return super.getStr("zookeeperpath");
    }

    public void setZookeeperPath(String zookeeperPath) {
        super.set("zookeeperpath", zookeeperPath);
    }
    
    public String getEncode() {
        return super.getStr("encode");
    }

    public void setEncode(String encode) {
        super.set("encode", encode);
    }

    public String getPrincipal() {
        return super.getStr("principal");
    }

    public void setPrincipal(String principal) {
        super.set("principal", principal);
    }

    /**
     * The key keytabAttachguid keeps its mixed case, as does debeziumApiUrl below; the getter
     * finds the value only if the setter uses exactly the same spelling.
     */
    public String getKeytabAttachguid() {
        return super.getStr("keytabAttachguid");
    }

    public void setKeytabAttachguid(String keytabAttachguid) {
        super.set("keytabAttachguid", keytabAttachguid);
    }
    public String getDebeziumApiUrl(){
        return super.getStr("debeziumApiUrl");
    }
    public void setDebeziumApiUrl(String debeziumApiUrl)
    {
        super.set("debeziumApiUrl",debeziumApiUrl);
    }

}
