package com.quaralia.frame.service.metadata.mis.tableinfo.impl;

import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.database.Database;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.IDataBaseService;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.metadata.mis.util.DataTypeService9;
import com.quaralia.frame.service.metadata.mis.util.DbCatalog;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the framework's DDL service bean: the column types and statements come from the
 * dialect of the table's data source (see Database); a type without a dialect here is refused.
 */
@Service
public class DataBaseServiceImpl implements IDataBaseService
{
    private static CommonDao daoOf(TableBasicInfo info) {
        if (info.getDsID() == null) {
            return CommonDao.getInstance();
        }
        DataSource ds = new DataSourceService9().getDataSourceByID(String.valueOf(info.getDsID()));
        if (ds == null) {
            throw new IllegalArgumentException("no data source " + info.getDsID());
        }
        return DbCatalog.daoOf(ds);
    }

    private static Database dialectOf(CommonDao dao) {
        Database dialect = DataSourceService9.getDialect(dao.getDataSource());
        if (dialect == null) {
            throw new IllegalStateException("no SQL dialect for data source type " + dao.getDataSource().getDsType());
        }
        return dialect;
    }

    @Override
    public boolean isExistTable(TableBasicInfo info) {
        return DbCatalog.tableName(daoOf(info), info.getSqlTableName()) != null;
    }

    @Override
    public String createTable(TableBasicInfo info) {
        TableStruct key = new TableStruct();
        key.setFieldname("rowguid");
        key.setFieldchinesename("主键");
        key.setFieldtype("nvarchar");
        key.setFieldlength(50);
        key.setFieldjd(0);
        key.setNotnull(true);
        key.setIsforeignkey(true);
        key.setOrdernumingrid(0);
        key.setDispInadd(false);
        try {
            CommonDao dao = daoOf(info);
            dao.execute(createSql(dialectOf(dao), info.getSqlTableName(), Collections.singletonList(key)));
            CommonDao.forgetColumns();
            if (StringUtil.isBlank(info.getTableGuid())) {
                info.setTableGuid(UUID.randomUUID().toString());
            }
            info.remove("tableid");
            info.putIfAbsent("tabletype", 0);
            CommonDao.getInstance().insert(info);
            key.setTableid(info.getTableID());
            new TableStructService9().addStruct(key);
            return "";
        }
        catch (RuntimeException e) {
            return e.getMessage();
        }
    }

    /** "create table" with one column per field, not null where set, the key fields as primary key. */
    static String createSql(Database dialect, String table, List<TableStruct> fields) {
        List<String> parts = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (TableStruct f : fields) {
            String column = dialect.columnDefinition(DataTypeService9.toStructure(f));
            boolean key = Boolean.TRUE.equals(f.getIsforeignkey());
            parts.add(key || Boolean.TRUE.equals(f.getBoolean("notnull")) ? column + " not null" : column);
            if (key) {
                keys.add(f.getFieldname());
            }
        }
        if (!keys.isEmpty()) {
            parts.add("primary key (" + String.join(", ", keys) + ")");
        }
        return "create table " + table + " (" + String.join(", ", parts) + ")";
    }

    @Override
    public void createSystemTable(TableBasicInfo info, List<TableStruct> fields) {
        CommonDao dao = daoOf(info);
        if (DbCatalog.tableName(dao, info.getSqlTableName()) == null) {
            dao.execute(createSql(dialectOf(dao), info.getSqlTableName(), fields));
            CommonDao.forgetColumns();
        }
    }

    @Override
    public String editColumn(TableBasicInfo info, TableStruct oldField, String oldFieldName, TableStruct field) {
        try {
            CommonDao dao = daoOf(info);
            Database dialect = dialectOf(dao);
            boolean exists = false;
            for (Record col : DbCatalog.columns(dao, info.getSqlTableName())) {
                exists |= col.getStr("name").equalsIgnoreCase(oldFieldName);
            }
            String table = info.getSqlTableName();
            dao.execute(exists ? dialect.editColumn(table, DataTypeService9.toStructure(field))
                    : dialect.addColumn(table, DataTypeService9.toStructure(field)));
            CommonDao.forgetColumns();
            return "";
        }
        catch (RuntimeException e) {
            return e.getMessage();
        }
    }

    @Override
    public void deleteTablePhy(TableBasicInfo info) {
        daoOf(info).execute("drop table " + info.getSqlTableName());
        CommonDao.forgetColumns();
    }
}
