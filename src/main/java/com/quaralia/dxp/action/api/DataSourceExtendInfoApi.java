/*
 * Declares the service contract for extension records attached to data sources and related
 * lookups. It covers insert, update and delete of DataSourceExtendInfo; ViewDataSource queries by
 * id, node guid, name or type; and creating or updating a DataSource from a string parameter map.
 * It also covers String results for a DatabaseMeta or cluster settings, and storage and lookups of
 * DxpPrestoHiveRelate records by several data source ids. Extending Serializable lets
 * implementations be serialized with the objects that hold them.
 */
package com.quaralia.dxp.action.api;

import com.quaralia.dxp.doman.DataSourceExtendInfo;
import com.quaralia.dxp.doman.DxpPrestoHiveRelate;
import com.quaralia.dxp.doman.ViewDataSource;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.pentaho.di.core.database.DatabaseMeta;

/**
 * dxp数据源扩展信息接口
 */
public interface DataSourceExtendInfoApi extends Serializable
{
    void insert(DataSourceExtendInfo dataSourceExtendInfo);
    void delete(String dataSourceExtendGuid);
    void update(DataSourceExtendInfo dataSourceExtendInfo);
    DataSourceExtendInfo getDataSourceExtendInfoByDsId(Long dsid);
    ViewDataSource getDsInfoById(String id);
    ViewDataSource getDsInfoByNodeGuidAndDsName(String nodeGuid,String dsName);
    DataSource addDataSource(Map<String,String> params,String nodeGuid,String url);
    List<ViewDataSource> getDataSourceByNodeGuid(String nodeGuid);
    List<ViewDataSource> getDataSourceByNodeGuidAndType(String nodeGuid,String type);
    /**
     * Overload of the single-type lookup that filters on several types in one call.
     */
    List<ViewDataSource> getDataSourceByNodeGuidAndType(String nodeGuid, String[] type);
    Boolean isHasKafkaDs(Long dsid);
    ViewDataSource getKafkaDs();
    String getDataSourceInfo(DatabaseMeta databaseMeta, String connectType, String tasktypeStr);
    String getHadoopClusterInfo(String connectType, String dir, String hdfsSite, String hdfsSite2, String coreSite, String yarnSite, String mapredSite, String clusterName);
    DataSource updateDataSource(Map<String,String> params,String nodeGuid,String dsGuid,String type);
    void insertPrestoHiveRelate(DxpPrestoHiveRelate prestoHiveRelate);
    void updatePrestoHiveRelate(DxpPrestoHiveRelate prestoHiveRelate);
    void deletePrestoHiveRelate(Long prestoDsid, Long hiveDsid);
    DxpPrestoHiveRelate getPrestoHiveRelateByDsid(Long dsid);
    DxpPrestoHiveRelate getPrestoHiveRelateByHdfsDsid(Long hdfsDsid);
    DxpPrestoHiveRelate getPrestoHiveRelateByHiveDsid(Long hiveDsid);
    DxpPrestoHiveRelate getPrestoHiveRelateByPrestoDsid(Long prestoDsid);

}
