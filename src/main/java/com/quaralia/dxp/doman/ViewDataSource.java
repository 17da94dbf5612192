/*
 * Maps one row of the view_datasource view, keyed by dsid, onto an entity whose accessors read and
 * write named keys in the key-value store inherited from BaseEntity. No fields are declared here;
 * each getter and setter pair shares one key string. Some pairs use mixed-case keys such as "dsID"
 * and "loginUser", and others use lower-case keys such as "conntype" and "ouguid".
 * DataSourceExtendInfoService returns these objects from its queries. It also turns them into
 * DataSourceConfig connection settings.
 */
package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * ViewDataSource 实体对象
 */
@Entity(table = "view_datasource", id = "dsid")
public class ViewDataSource extends BaseEntity
{
    /**
     * Fixed version number for Java serialization of the entity.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 数据源ID 
     */
    public Long getDsID() {
        // Reads the "dsID" key through getLong, so callers get a Long rather than the raw stored
        // object.
        return super.getLong("dsID");
    }

    public void setDsID(Long dsID) {
        super.set("dsID", dsID);
    }

    /**
     * 数据源类型 
     */
    public String getDsType() {
        // Most getters in this class cast the raw get() result to String, and that cast throws
        // ClassCastException if the stored value is of another type. The getters that use getStr
        // go through the base class conversion instead.
        return (String) super.get("dsType");
    }

    public void setDsType(String dsType) {
        super.set("dsType", dsType);
    }

    /**
     * 数据源名称 
     */
    public String getDsName() {
        return (String) super.get("dsName");
    }

    public void setDsName(String dsName) {
        super.set("dsName", dsName);
    }

    /**
     * 数据源配置方式(0服务名方式，1配置方式) 
     */
    public String getDsConnectType() {
        return (String) super.get("dsConnectType");
    }

    public void setDsConnectType(String dsConnectType) {
        super.set("dsConnectType", dsConnectType);
    }

    /**
     * 数据源描述 
     */
    public String getDsDesc() {
        return (String) super.get("dsDesc");
    }

    public void setDsDesc(String dsDesc) {
        super.set("dsDesc", dsDesc);
    }

    /**
     * 连接方式 
     */
    public String getConnType() {
        // Uses key "conntype", which is separate from the "contype" key behind getConType.
        // changeDsToDatasourceConfig reads this value: "1" keeps a connection string that contains
        // "jdbc:" as the URL, and any other value rebuilds the URL from the type, server and
        // database name.
        return super.getStr("conntype");
    }

    public void setConnType(String conntype) {
        super.set("conntype", conntype);
    }

    /**
     * 用户名 
     */
    public String getLoginUser() {
        return (String) super.get("loginUser");
    }

    public void setLoginUser(String loginUser) {
        super.set("loginUser", loginUser);
    }

    /**
     * 密码 
     */
    public String getLoginPwd() {
        // The value is copied unchanged into DataSourceConfig.setPassword by
        // changeDsToDatasourceConfig.
        return (String) super.get("loginPwd");
    }

    public void setLoginPwd(String loginPwd) {
        super.set("loginPwd", loginPwd);
    }

    /**
     * 数据源服务名 
     */
    public String getServerName() {
        // changeDsToDatasourceConfig passes this value through DataSourceConfig.getDecrypt before
        // using it to build a URL.
        return (String) super.get("serverName");
    }

    public void setServerName(String serverName) {
        super.set("serverName", serverName);
    }

    /**
     * 数据库名称 
     */
    public String getDbname() {
        return (String) super.get("dbname");
    }

    public void setDbname(String dbname) {
        super.set("dbname", dbname);
    }

    /**
     * 连接字符串 
     */
    public String getConnectionString() {
        // changeDsToDatasourceConfig also passes this value through getDecrypt first, and it only
        // uses it when the decrypted result is not blank.
        return (String) super.get("connectionString");
    }

    public void setConnectionString(String connectionString) {
        super.set("connectionString", connectionString);
    }

    /**
     * 机构编号 
     */
    public String getOuGuid() {
        return super.getStr("ouguid");
    }

    public void setOuGuid(String ouGuid) {
        super.set("ouguid", ouGuid);
    }

    /**
     * 开发环境编号 
     */
    public String getNodeGuid() {
        return super.getStr("nodeguid");
    }

    public void setNodeGuid(String nodeGuid) {
        super.set("nodeguid", nodeGuid);
    }

    /**
     * 连接类型(1jdbc连接,0dataset连接) 
     */
    public String getConType() {
        // Uses key "contype", which getDsInfoByNodeGuid filters on when a type is given. The
        // service's registration methods set "1" on the matching extension record for every type
        // except mongodb, HDFS and SFTP.
        return super.getStr("contype");
    }

    public void setConType(String conType) {
        super.set("contype", conType);
    }

    /**
     * 模式名称 
     */
    public String getSchemaName() {
        return super.getStr("schemaname");
    }

    public void setSchemaName(String schemaName) {
        super.set("schemaname", schemaName);
    }

    /**
     * zookeeper地址 
     */
    public String getZookeeperHostname() {
        // addHadoopCluster stores this as hosts and port joined by a colon, for example
        // "zk1:2181".
        return super.getStr("zookeeperhostname");
    }

    public void setZookeeperHostname(String ZookeeperHostname) {
        super.set("zookeeperhostname", ZookeeperHostname);
    }

    /**
     * zookeeper路径 
     */
    public String getZookeeperPath() {
        return super.getStr("zookeeperpath");
    }

    public void setZookeeperPath(String zookeeperPath) {
        super.set("zookeeperpath", zookeeperPath);
    }

    /**
     * 编码 
     */
    public String getEncode() {
        return super.getStr("encode");
    }

    public void setEncode(String encode) {
        super.set("encode", encode);
    }

    /**
     * kerberos账户 
     */
    public String getPrincipal() {
        return super.getStr("principal");
    }

    public void setPrincipal(String principal) {
        super.set("principal", principal);
    }

    /**
     * keytab附件 
     */
    public String getKeytabAttachguid() {
        return super.getStr("keytabAttachguid");
    }

    public void setKeytabAttachguid(String keytabAttachguid) {
        super.set("keytabAttachguid", keytabAttachguid);
    }

    /**
     * Reads key "debeziumApiUrl" through getStr; the key keeps its camel-case spelling, unlike
     * most keys in this class.
     */
    public String getDebeziumApiUrl() {
        return super.getStr("debeziumApiUrl");
    }

    public void setDebeziumApiUrl(String debeziumApiUrl) {
        super.set("debeziumApiUrl", debeziumApiUrl);
    }
}
