/*
 * Registers a data source that takes all its behaviour from the MySQL data source and differs from
 * it only in the identity string it reports.
 */
package com.quaralia.dxp.datasource;

import com.quaralia.database.jdbc.config.EpointDataSource;
import com.quaralia.database.jdbc.config.IDataSourceConfigHelper;
import com.quaralia.database.jdbc.datasource.MysqlDataSource;

@EpointDataSource
public class DorisDBDataSource extends MysqlDataSource implements IDataSourceConfigHelper{

    @Override
    public String getIdentity() {
        return "DorisDB";
    }

}
