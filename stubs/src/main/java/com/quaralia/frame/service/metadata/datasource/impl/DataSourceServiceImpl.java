package com.quaralia.frame.service.metadata.datasource.impl;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.database.jdbc.config.IDataSourceConfigHelper;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's data source service bean (IDataSourceService and
 * IDataSourceServiceInternal) over the datasource table. Names are unique: adding or renaming to
 * a name in use is refused. A new data source is authorised to no OU (enablingOuGuid ""). The types offered are those with a type helper, then the other types
 * the program's pages handle.
 */
@Service
public class DataSourceServiceImpl implements IDataSourceServiceInternal
{
    /** dstype and name of the types without a helper here */
    private static final String[][] OTHER_TYPES = {{"oracle", "Oracle"}, {"sqlserver", "SQL Server"},
            {"dm", "DM"}, {"mpp", "MPP"}, {"GaussDB200", "GaussDB200"}, {"hive2", "Hive2"}, {"presto", "Presto"},
            {"phoenix", "Phoenix"}, {"kafka", "Kafka"}, {"HadoopCluster", "HadoopCluster"}, {"HDFS", "HDFS"},
            {"SFTP", "SFTP"}, {"mongodb", "MongoDB"}, {"API", "API"}};

    @Autowired
    public void setHelpers(List<IDataSourceConfigHelper> helpers) {
        DataSourceService9.setHelpers(helpers);
    }

    @Override
    public DataSource getDataSourceByID(String dsid) {
        return new DataSourceService9().getDataSourceByID(dsid);
    }

    @Override
    public DataSource getDataSourceByName(String dsName) {
        return new DataSourceService9().getDataSourceByName(dsName);
    }

    @Override
    public String insertDataSource(DataSource dataSource) {
        if (nameTaken(dataSource.getDsName(), null)) {
            return "数据源名称已存在";
        }
        if (dataSource.getEnablingOuGuid() == null) {
            dataSource.setEnablingOuGuid("");
        }
        CommonDao.getInstance().insert(dataSource);
        return "";
    }

    @Override
    public String updateDataSource(DataSource dataSource) {
        if (nameTaken(dataSource.getDsName(), dataSource.getDsID())) {
            return "数据源名称已存在";
        }
        CommonDao.getInstance().update(dataSource);
        return "";
    }

    private boolean nameTaken(String dsName, Long exceptDsid) {
        return CommonDao.getInstance().queryInt("select count(*) from datasource where dsname = ? and dsid <> ?", dsName,
                exceptDsid == null ? -1L : exceptDsid) > 0;
    }

    @Override
    public void deleteDataSource(String dsid) {
        CommonDao.getInstance().execute("delete from datasource where dsid = ?", dsid);
    }

    @Override
    public List<Map<String, Object>> getDataSourceType() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (IDataSourceConfigHelper h : DataSourceService9.getHelpers()) {
            items.add(IDataSourceService.item(h.getIdentity(), h.getName()));
        }
        for (String[] t : OTHER_TYPES) {
            items.add(IDataSourceService.item(t[0], t[1]));
        }
        return items;
    }
}
