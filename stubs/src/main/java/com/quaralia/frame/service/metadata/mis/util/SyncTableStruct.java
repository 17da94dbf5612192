package com.quaralia.frame.service.metadata.mis.util;

import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.database.Database;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the framework's structure sync: reads a registered table's columns from its data
 * source into table_struct. A table not yet registered (no tableid) is registered first.
 */
public class SyncTableStruct
{
    /** Sync that keeps fields without a column (fields added to the metadata before their column). */
    public void syncDataBaseStruct(TableBasicInfo info, DataSource ds, boolean update) {
        syncDataBaseStruct(info, ds, update, false);
    }

    /**
     * New columns become fields; with update, known fields take the column's type, length,
     * precision, not-null and key; with removeMissing, fields without a column are deleted.
     */
    public void syncDataBaseStruct(TableBasicInfo info, DataSource ds, boolean update, boolean removeMissing) {
        CommonDao dao = DbCatalog.daoOf(ds);
        List<Record> columns = DbCatalog.columns(dao, info.getSqlTableName());
        Database dialect = DataSourceService9.getDialect(dao.getDataSource());
        if (info.getTableID() == null || info.getTableID() == 0) {
            info.remove("tableid");
            if (StringUtil.isBlank(info.getTableGuid())) {
                info.setTableGuid(UUID.randomUUID().toString());
            }
            if (ds != null) {
                info.setDsID(ds.getDsID());
            }
            info.putIfAbsent("tabletype", 0);
            CommonDao.getInstance().insert(info);
        }
        String tableId = String.valueOf(info.getTableID());
        TableStructService9 structs = new TableStructService9();
        List<TableStruct> known = structs.listTableStruct(tableId);
        Set<String> names = new HashSet<>();
        for (Record col : columns) {
            String name = col.getStr("name");
            names.add(name.toLowerCase());
            TableStruct field = null;
            for (TableStruct f : known) {
                if (name.equalsIgnoreCase(f.getFieldname())) {
                    field = f;
                }
            }
            if (field != null && !update) {
                continue;
            }
            boolean isNew = field == null;
            if (isNew) {
                field = new TableStruct();
                field.setTableid(info.getTableID());
                field.setFieldname(name);
                field.setFieldchinesename(StringUtil.isBlank(col.getStr("remarks")) ? name : col.getStr("remarks"));
                field.setOrdernumingrid(0);
                field.setDispInadd(true);
            }
            Integer dataType = dialect == null ? null : dialect.getDataType(col.getInt("jdbctype"));
            String type = DataTypeService9.getFieldType(dataType, col.getInt("size"));
            field.setFieldtype(type);
            boolean sized = "nvarchar".equals(type) || "Numeric".equals(type);
            field.setFieldlength(sized ? col.getInt("size") : 0);
            field.setFieldjd("Numeric".equals(type) ? col.getInt("scale") : 0);
            field.setNotnull(col.getBoolean("notnull"));
            field.setIsforeignkey(col.getBoolean("pk"));
            if (isNew) {
                structs.addStruct(field);
            }
            else {
                CommonDao.getInstance().update(field);
            }
        }
        if (removeMissing) {
            for (TableStruct f : known) {
                if (f.getFieldname() == null || !names.contains(f.getFieldname().toLowerCase())) {
                    CommonDao.getInstance().delete(f);
                }
            }
        }
    }
}
