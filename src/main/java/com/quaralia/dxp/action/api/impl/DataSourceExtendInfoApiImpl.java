/*
 * Exposes data source extension operations as a Spring component. Every method either builds a new
 * DataSourceExtendInfoService for its call or calls another method here that does, so no service
 * state carries over between calls. getDataSourceInfo and getHadoopClusterInfo look up a source by
 * node guid and name and add one only when none is found. Both answer the id and type joined by a
 * semicolon, or an empty string when any step throws. The type-filtered list lookups drop the node
 * filter when the node guid is blank, and presto-hive relation inserts and updates go straight to
 * the service's DAO.
 */
package com.quaralia.dxp.action.api.impl;

import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.dxp.action.api.DataSourceExtendInfoApi;
import com.quaralia.dxp.doman.DataSourceExtendInfo;
import com.quaralia.dxp.doman.DxpPrestoHiveRelate;
import com.quaralia.dxp.doman.ViewDataSource;
import com.quaralia.dxp.service.DataSourceExtendInfoService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.pentaho.di.core.database.DatabaseMeta;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

/**
 * 数据源信息扩展接口
 *
 */
@Component
@Service
public class DataSourceExtendInfoApiImpl implements DataSourceExtendInfoApi
{
    private static final long serialVersionUID = -8738336754533351185L;
    /**
     * Shared by all instances; records the exceptions that the two lookup-or-create methods catch
     * and do not rethrow.
     */
    protected final static transient Logger log = Logger.getLogger(DataSourceExtendInfoApiImpl.class);

    /**
     * 新增
     * 
     * @param extendInfo
     */
    @Override
    public void insert(DataSourceExtendInfo extendInfo)
    {
        new DataSourceExtendInfoService().insert(extendInfo);
    }

    /**
     * 删除
     * 
     * @param rowguid
     */
    @Override
    public void delete(String rowguid)
    {
        new DataSourceExtendInfoService().delete(rowguid);
    }

    /**
     * 修改
     * 
     * @param extendInfo
     */
    @Override
    public void update(DataSourceExtendInfo extendInfo)
    {
        new DataSourceExtendInfoService().update(extendInfo);
    }

    /**
     * 根据数据源id获取数据源信息
     * 
     * @param dsId
     * @return
     */
    @Override
    public DataSourceExtendInfo getDataSourceExtendInfoByDsId(Long dsId)
    {
        return new DataSourceExtendInfoService().getDataSourceExtendInfoByDsId(dsId);
    }

    /**
     * 根据数据源Id获取数据源信息
     * 
     * @param dsId
     * @return
     */
    @Override
    public ViewDataSource getDsInfoById(String dsId)
    {
        return new DataSourceExtendInfoService().getDsInfoById(dsId);
    }

    /**
     * 根据节点guid、数据源名称获取数据源信息
     * 
     * @param nodeGuid
     *            节点Guid
     * @param dsName
     *            数据源名称
     * @return
     */
    @Override
    public ViewDataSource getDsInfoByNodeGuidAndDsName(String nodeGuid, String dsName)
    {
        return new DataSourceExtendInfoService().getDsInfoByNodeGuidAndDsName(nodeGuid, dsName);
    }

    /**
     * 新增数据源
     * 
     * @param dataBase
     * @param nodeGuid
     * @param ouGuid
     * @return
     */
    @Override
    public DataSource addDataSource(Map<String, String> dataBase, String nodeGuid, String ouGuid)
    {
        return new DataSourceExtendInfoService().addDataSource(dataBase, nodeGuid, ouGuid);
    }

    /**
     * 修改数据源
     * 
     * @param dataBase
     * @param dsId
     *            数据源Id
     * @param nodeGuid
     * @param ouGuid
     * @return
     */
    @Override
    public DataSource updateDataSource(Map<String, String> dataBase, String dsId, String nodeGuid, String ouGuid)
    {
        return new DataSourceExtendInfoService().updateDataSource(dataBase, dsId, nodeGuid, ouGuid);
    }

    /**
     * 根据节点guid获取对应的数据源列表
     * 
     * @param nodeGuid
     * @return
     */
    @Override
    public List<ViewDataSource> getDataSourceByNodeGuid(String nodeGuid)
    {
        return new DataSourceExtendInfoService().getDataSourceByNodeGuid(nodeGuid);
    }

    /**
     * The service's Boolean answer for the given data source id is passed back unchanged.
     */
    @Override
    public Boolean isHasKafkaDs(Long dsid)
    {
        return new DataSourceExtendInfoService().isHasKafkaDs(dsid);
    }

    /**
     * Takes no key, so which Kafka data source is answered is decided entirely inside the service.
     */
    @Override
    public ViewDataSource getKafkaDs()
    {
        return new DataSourceExtendInfoService().getKafkaDs();
    }

    /**
     * 获取（不存在则新增）数据源，返回"数据源id;数据源类型"，失败时返回空串
     */
    @Override
    public String getDataSourceInfo(DatabaseMeta dbmeta, String nodeGuid, String schemaName)
    {
        // Stays empty unless a lookup or an add completes, so an exception anywhere below leaves
        // the documented failure value of "".
        String datasourceStr = "";
        try {
            // Matches on the node guid plus the connection name held by the DatabaseMeta; a null
            // dbmeta throws here and the method answers "".
            ViewDataSource vds = getDsInfoByNodeGuidAndDsName(nodeGuid, dbmeta.getName());
            if (vds == null) {
                // With no match, the service creates the source from the DatabaseMeta, node guid
                // and schema name; for example, id 12 and type T give "12;T".
                DataSource ds = new DataSourceExtendInfoService().addDataSource(dbmeta, nodeGuid, schemaName);
                datasourceStr = ds.getDsID() + ";" + ds.getDsType();
            }
            else {
                // For an existing source, a schema name is filled in only when the caller passes
                // one and the stored one is blank, so a stored schema is never overwritten.
                if (StringUtil.isNotBlank(schemaName) && StringUtil.isBlank(vds.getSchemaName())) {
                    // Reads the extension record of the matched id, sets only its schema name and
                    // saves it through the service's DAO.
                    DataSourceExtendInfo extendInfo = getDataSourceExtendInfoByDsId(vds.getDsID());
                    extendInfo.setSchemaName(schemaName);
                    new DataSourceExtendInfoService().getDao().update(extendInfo);
                }
                // Same "id;type" format as the add branch, taken from the values already stored.
                datasourceStr = vds.getDsID() + ";" + vds.getDsType();
            }
        }
        catch (Exception e) {
            // Logged rather than rethrown, so callers must treat an empty string as failure.
            log.error(e.getMessage(), e);
        }
        return datasourceStr;
    }

    /**
     * 获取（不存在则新增）hadoop集群数据源，返回"数据源id;数据源类型"，失败时返回空串
     */
    @Override
    public String getHadoopClusterInfo(String name, String zookeeper_hosts, String zookeeper_port, String userName,
            String password, String zookeeperpath, String nodeGuid, String schemaName)
    {
        String datasourceStr = "";
        try {
            // An existing cluster is matched by name within the node only; the ZooKeeper and
            // credential arguments are not compared, and a match is answered as it is.
            ViewDataSource vds = getDsInfoByNodeGuidAndDsName(nodeGuid, name);
            if (vds == null) {
                // Creates the cluster source from the ZooKeeper hosts, port and path, the
                // credentials, the node guid and the schema name.
                DataSource ds = new DataSourceExtendInfoService().addHadoopCluster(name, zookeeper_hosts,
                        zookeeper_port, userName, password, zookeeperpath, nodeGuid, schemaName);
                datasourceStr = ds.getDsID() + ";" + ds.getDsType();
            }
            else {
                datasourceStr = vds.getDsID() + ";" + vds.getDsType();
            }
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return datasourceStr;
    }

    /**
     * 根据节点guid和数据源类型获取对应的数据源列表
     * 
     * @param nodeGuid
     * @param dsType
     * @return
     */
    @Override
    public List<ViewDataSource> getDataSourceByNodeGuidAndType(String nodeGuid, String dsType)
    {
        // Wraps the single type in a one-element array so that this overload uses the same
        // array-based service queries as the one below.
        String[] dstypes = new String[1];
        dstypes[0] = dsType;
        // A blank node guid means no node filter, so sources of that type are listed across all
        // nodes.
        if (StringUtil.isBlank(nodeGuid)) {
            return new DataSourceExtendInfoService().getDataSourceByDsType(dstypes);
        }
        else {
            return new DataSourceExtendInfoService().getDataSourceByDsType(nodeGuid, dstypes);
        }
    }

    /**
     * 根据节点guid和数据源类型获取对应的数据源列表
     * 
     * @param nodeGuid
     * @param dsType
     * @return
     */
    @Override
    public List<ViewDataSource> getDataSourceByNodeGuidAndType(String nodeGuid, String[] dsType)
    {
        // Same rule as the single-type overload: a blank node guid lists matching types across all
        // nodes.
        if (StringUtil.isBlank(nodeGuid)) {
            return new DataSourceExtendInfoService().getDataSourceByDsType(dsType);
        }
        else {
            return new DataSourceExtendInfoService().getDataSourceByDsType(nodeGuid, dsType);
        }
    }

    /**
     * 新增presto-hive关系数据
     * 
     * @param relate
     */
    @Override
    public void insertPrestoHiveRelate(DxpPrestoHiveRelate relate)
    {
        // Inserts the relation through the service's DAO directly rather than through a service
        // method.
        new DataSourceExtendInfoService().getDao().insert(relate);
    }

    /**
     * 更新presto-hive关系数据
     * 
     * @param relate
     */
    @Override
    public void updatePrestoHiveRelate(DxpPrestoHiveRelate relate)
    {
        new DataSourceExtendInfoService().getDao().update(relate);
    }

    /**
     * 删除presto-hive关系数据
     * 
     * @param prestoDsId
     * @param hiveDsId
     */
    @Override
    public void deletePrestoHiveRelate(Long prestoDsId, Long hiveDsId)
    {
        // Deletion is keyed by the presto and hive data source ids together.
        new DataSourceExtendInfoService().deletePrestoHiveRelate(prestoDsId, hiveDsId);
    }

    /**
     * 根据presto数据源获取presto-hive信息
     * 
     * @param prestoDsId
     * @return
     */
    @Override
    public DxpPrestoHiveRelate getPrestoHiveRelateByDsid(Long prestoDsId)
    {
        // Calls a different service method from getPrestoHiveRelateByPrestoDsid, although both
        // take a presto data source id.
        return new DataSourceExtendInfoService().getPrestoHiveRelateByDsid(prestoDsId);
    }

    /**
     * 根据hdfs数据源获取presto-hive信息
     * 
     * @param hdfsDsId
     * @return
     */
    @Override
    public DxpPrestoHiveRelate getPrestoHiveRelateByHdfsDsid(Long hdfsDsId)
    {
        return new DataSourceExtendInfoService().getPrestoHiveRelateByHdfsDsid(hdfsDsId);
    }

    /**
     * 根据hive数据源获取presto-hive信息
     * 
     * @param hiveDsId
     * @return
     */
    @Override
    public DxpPrestoHiveRelate getPrestoHiveRelateByHiveDsid(Long hiveDsId)
    {
        return new DataSourceExtendInfoService().getPrestoHiveRelateByHiveDsid(hiveDsId);
    }

    /**
     * 根据presto数据源获取presto-hive信息
     * 
     * @param prestoDsId
     * @return
     */
    @Override
    public DxpPrestoHiveRelate getPrestoHiveRelateByPrestoDsid(Long prestoDsId)
    {
        return new DataSourceExtendInfoService().getPrestoHiveRelateByPrestoDsid(prestoDsId);
    }

}
