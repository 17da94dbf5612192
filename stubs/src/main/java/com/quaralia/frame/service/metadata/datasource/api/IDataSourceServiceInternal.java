package com.quaralia.frame.service.metadata.datasource.api;

import com.quaralia.frame.service.metadata.datasource.entity.DataSource;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's data source maintenance API: add, change and remove datasource
 * rows (a blank answer means done, else the reason not), and the types a data source can have.
 */
public interface IDataSourceServiceInternal extends IDataSourceService
{
    DataSource getDataSourceByName(String dsName);

    String insertDataSource(DataSource dataSource);

    String updateDataSource(DataSource dataSource);

    void deleteDataSource(String dsid);

    /** Select items (value the dstype, text its name). */
    List<Map<String, Object>> getDataSourceType();
}
