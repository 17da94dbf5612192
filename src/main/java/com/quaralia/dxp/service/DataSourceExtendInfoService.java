/*
 * Reads and writes data-source records through one ICommonDao, which is chosen by the constructor:
 * the default instance, one bound to a DataSourceConfig, or one passed in. Lookups query the
 * view_datasource view, the datasourceextendinfo table, the datasource table and
 * dxp_presto_hive_relate by node, name, id or type. The register and update methods build a
 * DataSource from a map, from Kettle's DatabaseMeta or from ZooKeeper settings, and hand it to
 * IDataSourceServiceInternal from the container. Only when that call returns a blank message do
 * they write the matching extension row and commit. changeDsToDatasourceConfig turns a view row
 * into DataSourceConfig connection settings.
 */
package com.quaralia.dxp.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.Parameter;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.dxp.doman.DataSourceExtendInfo;
import com.quaralia.dxp.doman.DxpPrestoHiveRelate;
import com.quaralia.dxp.doman.ViewDataSource;
import com.quaralia.dxp.util.DecryptUtil;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pentaho.di.core.database.DatabaseMeta;

/**
 * datasourceextendinfo 服务
 *
 */
public class DataSourceExtendInfoService {
    /**
     * Every query and write in this instance goes through this dao, and close() releases it.
     */
    private ICommonDao dao;

    public DataSourceExtendInfoService() {
        this.dao = CommonDao.getInstance();
    }

    public DataSourceExtendInfoService(DataSourceConfig dataSource) {
        // Binds the dao to the given data source instead of the default one.
        this.dao = CommonDao.getInstance(dataSource);
    }

    public DataSourceExtendInfoService(ICommonDao dao) {
        this.dao = dao;
    }

    public ICommonDao getDao() {
        return dao;
    }

    /**
     * 释放dao连接
     */
    public void close() {
        // Releases the dao connection; call this once the instance is no longer used.
        dao.close();
    }

    /**
     * 新增datasourceextendinfo
     *
     * @param extendInfo
     */
    public void insert(DataSourceExtendInfo extendInfo) {
        dao.insert(extendInfo);
    }

    /**
     * 删除datasourceextendinfo
     *
     * @param rowguid
     */
    public void delete(String rowguid) {
        String sql = "delete from datasourceextendinfo where rowguid = ?";
        // Removes only the extension row with that rowguid; the base datasource record is not
        // touched.
        dao.execute(sql, rowguid);
    }

    /**
     * 更新datasourceextendinfo
     *
     * @param extendInfo
     */
    public void update(DataSourceExtendInfo extendInfo) {
        dao.update(extendInfo);
    }

    /**
     * 根据数据源id获取对应的datasourceextendinfo实体
     * @param dsId
     * @return
     */
    public DataSourceExtendInfo getDataSourceExtendInfoByDsId(Long dsId){
        // Uses find, so a single entity comes back even if several extension rows point at the
        // same data source.
        String sql= "select * from datasourceextendinfo where datasourceid = ?";
        return dao.find(sql,DataSourceExtendInfo.class,dsId);
    }

    /**
     * 根据环境id获取对应的数据源
     * @param nodeGuid
     * @param type
     * @return
     */
    public List<ViewDataSource> getDsInfoByNodeGuid(String nodeGuid,String type){
        List<Object> params = new ArrayList<>();
        params.add(nodeGuid);
        // The parameter list grows in step with the SQL, so the placeholder order stays nodeguid
        // first, then contype.
        String sql = "select * from view_datasource where nodeguid=?";
        // A null type drops the contype filter and returns every data source of the node.
        if(type != null){
            sql+= " and contype = ?";
            params.add(type);
        }
        return dao.findList(sql, ViewDataSource.class, params.toArray());
    }


    /**
     * 根据环境id和数据源名称获取对应的数据源
     * @param nodeGuid
     * @param dsName
     * @return
     */
    public ViewDataSource getDsInfoByNodeGuidAndDsName(String nodeGuid,String dsName){
        List<String> params = new ArrayList<>();
        // The "1=1" lets each optional filter start with " and". A blank nodeGuid or dsName adds
        // no filter, so with both blank the query spans the whole view and find picks one row.
        String sql = "select * from view_datasource where 1=1";
        if(StringUtil.isNotBlank(nodeGuid)){
            sql+= " and nodeguid=?";
            params.add(nodeGuid);
        }
        if(StringUtil.isNotBlank(dsName)){
            sql += " and dsname= ?";
            params.add(dsName);
        }
        return dao.find(sql, ViewDataSource.class, params.toArray());
    }

    /**
     * 根据dsid获取数据源
     * @param dsId
     * @return
     */
    public ViewDataSource getDsInfoById(String dsId){
        String sql = "select * from view_datasource where dsid=?";
        return dao.find(sql, ViewDataSource.class, dsId);
    }

    public DataSourceConfig changeDsToDatasourceConfig(ViewDataSource dataSource){
        // The config is created first so that its getDecrypt can be applied to the stored
        // connection string, server name and database name.
        DataSourceConfig result = new DataSourceConfig();
        String connectionString = result.getDecrypt(dataSource.getConnectionString());
        if(StringUtil.isNotBlank(connectionString)){
            String jdbc = "jdbc:";
            if("1".equals(dataSource.getConnType())){//jdbc
                if(connectionString.indexOf(jdbc)!=-1){
                    result.setUrl(connectionString);
                }else{
                    result = new DataSourceConfig(connectionString,dataSource.getDsType());
                }
            }else{
                // Any connType other than "1", and a blank connection string, both build the URL
                // from dsType and the decrypted server and database name.
                result.setUrl(DataSourceConfig.getUrl(dataSource.getDsType(),result.getDecrypt(dataSource.getServerName()),result.getDecrypt(dataSource.getDbname())));
            }
        }else{
            result.setUrl(DataSourceConfig.getUrl(dataSource.getDsType(),result.getDecrypt(dataSource.getServerName()),result.getDecrypt(dataSource.getDbname())));
        }
        // These setters run after the possible replacement of result, so the credentials and name
        // survive on whichever config object is returned.
        result.setUsername(dataSource.getLoginUser());
        result.setPassword(dataSource.getLoginPwd());
        result.setDsName(dataSource.getDsName());
        return result;
    }

    /**
     * Reads the map keys "url", "username", "password", "name" and "schemaname". It returns the
     * inserted DataSource when insertDataSource reports a blank message, and null otherwise; the
     * message itself is discarded.
     */
    public DataSource addDataSource(Map<String,String> dataBase, String nodeGuid, String ouGuid){

        // The extension row is written through a fresh service built with the no-arg constructor,
        // so its insert and commit use that instance's dao, not this.dao.
        IDataSourceServiceInternal dataSourceService = ContainerFactory.getContainInfo().getComponent(IDataSourceServiceInternal.class);
        DataSourceExtendInfoService dataSourceExtendInfoService=new DataSourceExtendInfoService();

        DataSource dataSource = new DataSource();
        // Parsing the URL here supplies the database type, server name and database name that are
        // copied onto the DataSource.
        DataSourceConfig config = new DataSourceConfig(dataBase.get("url"),dataBase.get("username"),dataBase.get("password"));
        dataSource.setDsType(config.getDatabase());
        dataSource.setDsName(dataBase.get("name"));
        dataSource.setLoginUser(dataBase.get("username"));
        dataSource.setLoginPwd(dataBase.get("password"));
        // Marks the stored password as not encrypted ("0"); connType "1" selects the JDBC-URL path
        // in changeDsToDatasourceConfig.
        dataSource.set("isencry","0");
        dataSource.setConnType("1");
        dataSource.setConnectionString(dataBase.get("url"));
        dataSource.setDsDesc("");
        dataSource.setServerName(config.getServerName());
        dataSource.setDbname(config.getDbName());

        String message="";
        message = dataSourceService.insertDataSource(dataSource);

        DataSourceExtendInfo dataSourceExtendInfo = new DataSourceExtendInfo();

        if(StringUtil.isBlank(message)){
            dataSourceExtendInfo.setRowGuid(UUID.randomUUID().toString());
            // The id is read after insertDataSource, so the extension row links to whatever dsID
            // that call left on the object.
            dataSourceExtendInfo.setDataSourceId(dataSource.getDsID());
            dataSourceExtendInfo.setNodeGuid(nodeGuid);
            dataSourceExtendInfo.setOuGuid(ouGuid);
            // conType becomes "1" for every type except mongodb, HDFS and SFTP; for those three it
            // is left unset.
            if (!("mongodb".equals(dataSource.getDsType()))&&!("HDFS".equals(dataSource.getDsType()))&&!("SFTP".equals(dataSource.getDsType()))) {
                dataSourceExtendInfo.setConType("1");
            }
            dataSourceExtendInfo.setSchemaName(dataBase.get("schemaname"));
            dataSourceExtendInfo.setZookeeperHostname("");
            dataSourceExtendInfo.setZookeeperPath("");
            dataSourceExtendInfo.setEncode("");
            dataSourceExtendInfoService.insert(dataSourceExtendInfo);
            // Commits the default dao's transaction so the new extension row is persisted.
            dataSourceExtendInfoService.dao.commitTransaction();
            return dataSource;
        }
        return null;
    }

    /**
     * Overwrites the existing record named by dsId with the same fields that addDataSource sets,
     * then updates its extension row. It returns null when updateDataSource reports a message.
     */
    public DataSource updateDataSource(Map<String,String> dataBase, String dsId, String nodeGuid, String ouGuid){

        IDataSourceServiceInternal dataSourceService = ContainerFactory.getContainInfo().getComponent(IDataSourceServiceInternal.class);
        DataSourceExtendInfoService dataSourceExtendInfoService=new DataSourceExtendInfoService();

        DataSource dataSource = dataSourceService.getDataSourceByID(dsId);
        DataSourceConfig config = new DataSourceConfig(dataBase.get("url"),dataBase.get("username"),dataBase.get("password"));
        dataSource.setDsType(config.getDatabase());
        dataSource.setDsName(dataBase.get("name"));
        dataSource.setLoginUser(dataBase.get("username"));
        dataSource.setLoginPwd(dataBase.get("password"));
        dataSource.set("isencry","0");
        dataSource.setConnType("1");
        dataSource.setConnectionString(dataBase.get("url"));
        dataSource.setDsDesc("");
        dataSource.setServerName(config.getServerName());
        dataSource.setDbname(config.getDbName());

        String message="";
        message = dataSourceService.updateDataSource(dataSource);

        // Long.parseLong throws NumberFormatException for a non-numeric dsId. The extension row is
        // loaded before the message check, and its rowguid is kept, so update targets the existing
        // row.
        DataSourceExtendInfo dataSourceExtendInfo = getDataSourceExtendInfoByDsId(Long.parseLong(dsId));

        if(StringUtil.isBlank(message)){
            dataSourceExtendInfo.setDataSourceId(dataSource.getDsID());
            dataSourceExtendInfo.setNodeGuid(nodeGuid);
            dataSourceExtendInfo.setOuGuid(ouGuid);
            if (!("mongodb".equals(dataSource.getDsType()))&&!("HDFS".equals(dataSource.getDsType()))&&!("SFTP".equals(dataSource.getDsType()))) {
                dataSourceExtendInfo.setConType("1");
            }
            dataSourceExtendInfo.setSchemaName(dataBase.get("schemaname"));
            dataSourceExtendInfo.setZookeeperHostname("");
            dataSourceExtendInfo.setZookeeperPath("");
            dataSourceExtendInfo.setEncode("");
            dataSourceExtendInfoService.update(dataSourceExtendInfo);
            dataSourceExtendInfoService.dao.commitTransaction();
            return dataSource;
        }
        return null;
    }

    /**
     * Registers a ZooKeeper-based entry with an empty dsType, connType "0" and the hosts as server
     * name. The port is kept only in the extension row.
     */
    public DataSource addHadoopCluster(String name, String zookeeper_hosts,String zookeeper_port, String userName,String password, String zookeeperpath, String nodeGuid, String schemaName){
        IDataSourceServiceInternal dataSourceService = ContainerFactory.getContainInfo().getComponent(IDataSourceServiceInternal.class);
        DataSourceExtendInfoService dataSourceExtendInfoService=new DataSourceExtendInfoService();

        DataSource dataSource = new DataSource();
        dataSource.setDsType("");
        dataSource.setDsName(name);
        dataSource.setLoginUser(userName);
        dataSource.setLoginPwd(password);
        dataSource.set("isencry","0");
        dataSource.setConnType("0");
        dataSource.setConnectionString("");
        dataSource.setDsDesc("");
        dataSource.setServerName(zookeeper_hosts);
        dataSource.setDbname("");

        String message="";
        message = dataSourceService.insertDataSource(dataSource);

        DataSourceExtendInfo dataSourceExtendInfo = new DataSourceExtendInfo();

        if(StringUtil.isBlank(message)){
            dataSourceExtendInfo.setRowGuid(UUID.randomUUID().toString());
            dataSourceExtendInfo.setDataSourceId(dataSource.getDsID());
            dataSourceExtendInfo.setNodeGuid(nodeGuid);
            dataSourceExtendInfo.setOuGuid("");
            // With dsType "", none of the three excluded types match, so conType is always set to
            // "1" here.
            if (!("mongodb".equals(dataSource.getDsType()))&&!("HDFS".equals(dataSource.getDsType()))&&!("SFTP".equals(dataSource.getDsType()))) {
                dataSourceExtendInfo.setConType("1");
            }
            dataSourceExtendInfo.setSchemaName(schemaName);
            // Example: hosts "zk1" and port "2181" are stored as "zk1:2181".
            dataSourceExtendInfo.setZookeeperHostname(zookeeper_hosts + ":" + zookeeper_port);
            dataSourceExtendInfo.setZookeeperPath(zookeeperpath);
            dataSourceExtendInfo.setEncode("");
            dataSourceExtendInfoService.insert(dataSourceExtendInfo);
            dataSourceExtendInfoService.dao.commitTransaction();
            return dataSource;
        }
        return null;
    }

    /**
     * Registers a connection taken from a Kettle DatabaseMeta; ouGuid is stored empty and the
     * schema comes from the caller.
     */
    public DataSource addDataSource(DatabaseMeta dataBase, String nodeGuid, String schemaName){

        IDataSourceServiceInternal dataSourceService = ContainerFactory.getContainInfo().getComponent(IDataSourceServiceInternal.class);
        DataSourceExtendInfoService dataSourceExtendInfoService=new DataSourceExtendInfoService();

        DataSource dataSource = new DataSource();
        // Example: host "db1" and port "5432" give server name "db1:5432", which is combined with
        // the plugin id and database name into a URL.
        String serverName = dataBase.getHostname() + ":" + dataBase.getDatabasePortNumberString();
        String url = DataSourceConfig.getUrl(dataBase.getPluginId(),serverName,dataBase.getDatabaseName());
        // The DatabaseMeta password is decrypted by DecryptUtil first, and that result is what
        // gets stored, with isencry set to "0".
        String password = DecryptUtil.decryptPassword(dataBase.getPassword());
        DataSourceConfig config = new DataSourceConfig(url,dataBase.getUsername(),password);
        dataSource.setDsType(config.getDatabase());
        dataSource.setDsName(dataBase.getName());
        dataSource.setLoginUser(dataBase.getUsername());
        dataSource.setLoginPwd(password);
        dataSource.set("isencry","0");
        dataSource.setConnType("1");
        dataSource.setConnectionString(url);
        dataSource.setDsDesc("");
        dataSource.setServerName(config.getServerName());
        dataSource.setDbname(config.getDbName());

        String message="";
        message = dataSourceService.insertDataSource(dataSource);

        DataSourceExtendInfo dataSourceExtendInfo = new DataSourceExtendInfo();

        if(StringUtil.isBlank(message)){
            dataSourceExtendInfo.setRowGuid(UUID.randomUUID().toString());
            dataSourceExtendInfo.setDataSourceId(dataSource.getDsID());
            dataSourceExtendInfo.setNodeGuid(nodeGuid);
            dataSourceExtendInfo.setOuGuid("");
            if (!("mongodb".equals(dataSource.getDsType()))&&!("HDFS".equals(dataSource.getDsType()))&&!("SFTP".equals(dataSource.getDsType()))) {
                dataSourceExtendInfo.setConType("1");
            }
            dataSourceExtendInfo.setSchemaName(schemaName);
            dataSourceExtendInfo.setZookeeperHostname("");
            dataSourceExtendInfo.setZookeeperPath("");
            dataSourceExtendInfo.setEncode("");
            dataSourceExtendInfoService.insert(dataSourceExtendInfo);
            dataSourceExtendInfoService.dao.commitTransaction();
            return dataSource;
        }
        return null;
    }

    /**
     * 根据编号获取数据同步资源数据。
     *
     * @param nodeguid
     * @return
     */
    public List<ViewDataSource> getDataSourceByNodeGuid(String nodeguid) {
        String sql="select * from view_datasource where nodeguid = ?";
        return dao.findList(sql, ViewDataSource.class,nodeguid);
    }

    /**
     * 根据编号和数据源类型获取数据同步资源数据。
     *
     * @param nodeguid
     * @return
     */
    public List<ViewDataSource> getDataSourceByDsType(String nodeguid,String[] dstypes){
        // joinSql and splitIn turn the type array into an IN clause and its values. nodeguid is
        // added first because its placeholder comes before the IN list.
        Parameter p = DbKit.splitIn(StringUtil.joinSql(dstypes));
        List<Object> list = new ArrayList<>();
        list.add(nodeguid);
        list.addAll(p.getParamValue());
        String sql="select * from view_datasource where nodeguid = ? and dstype in " + p.getSql();
        return dao.findList(sql, ViewDataSource.class,list.toArray());
    }

    /**
     * 根据数据源类型获取数据同步资源数据。
     *
     * @return
     */
    public List<ViewDataSource> getDataSourceByDsType(String[] dstypes){
        Parameter p = DbKit.splitIn(StringUtil.joinSql(dstypes));
        // Queries the datasource table rather than the view, but maps the rows to ViewDataSource.
        String sql="select * from datasource where dstype in " + p.getSql();
        return dao.findList(sql, ViewDataSource.class,p.getParamValue().toArray());
    }

    /**
     * A non-null dsid leaves that record out of the count; for example, when record 7 is being
     * edited, only the other kafka sources are counted. queryBoolean turns the count into the
     * result.
     */
    public Boolean isHasKafkaDs(Long dsid){
        StringBuilder sql = new StringBuilder("select count(1) from datasource where dstype='kafka'");
        List<Object> params = new ArrayList<>();
        if(dsid!=null){
            sql.append(" and dsid!=?");
            params.add(dsid);
        }
        return dao.queryBoolean(sql.toString(),params.toArray());
    }

    public ViewDataSource getKafkaDs(){
        StringBuilder sql = new StringBuilder("select * from view_datasource where dstype='kafka'");
        // Uses find, so a single kafka row is returned even if several exist.
        return dao.find(sql.toString(),ViewDataSource.class);
    }

    public void deletePrestoHiveRelate(Long prestoDsId,Long hiveDsId){
        StringBuilder sql = new StringBuilder("delete from dxp_presto_hive_relate where prestoDsId=? and hiveDsId=?");
        // Deletes only the relation rows that match both the presto and the hive id.
        dao.execute(sql.toString(),prestoDsId,hiveDsId);
    }
    public DxpPrestoHiveRelate getPrestoHiveRelateByDsid(Long prestoDsId){
        StringBuilder sql = new StringBuilder("select * from dxp_presto_hive_relate where prestoDsId=? ");
        return dao.find(sql.toString(),DxpPrestoHiveRelate.class,prestoDsId);
    }

    public DxpPrestoHiveRelate getPrestoHiveRelateByHiveDsid(Long hiveDsId){
        StringBuilder sql = new StringBuilder("select * from dxp_presto_hive_relate where hiveDsId=? ");
        return dao.find(sql.toString(),DxpPrestoHiveRelate.class,hiveDsId);
    }

    public DxpPrestoHiveRelate getPrestoHiveRelateByHdfsDsid(Long hdfsDsId){
        StringBuilder sql = new StringBuilder("select * from dxp_presto_hive_relate where hdfsDsId=? ");
        return dao.find(sql.toString(),DxpPrestoHiveRelate.class,hdfsDsId);
    }

    public DxpPrestoHiveRelate getPrestoHiveRelateByPrestoDsid(Long prestoDsId){
        // Runs the same query as getPrestoHiveRelateByDsid.
        StringBuilder sql = new StringBuilder("select * from dxp_presto_hive_relate where prestoDsId=? ");
        return dao.find(sql.toString(),DxpPrestoHiveRelate.class,prestoDsId);
    }
}
