/*
 * Checks that the metadata layer reads a live table's columns and keeps them in step with DDL. A
 * table made by plain SQL in the frame database is synced into table and field metadata through
 * SyncTableStruct. It is then counted, paged and read back field by field, and a dropped column
 * only disappears when the sync is told to remove fields. The DDL service builds, alters and drops
 * a table in MySQL and PostgreSQL through one shared routine, and the result is read back through
 * the same sync. Each source is inserted before its table record is built, since table() copies
 * the source's dsID.
 */
package com.quaralia.datamanager;

import com.quaralia.CockpitTestBase;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.eiAnalyse.bizlogic.EiaTableBasicInfoService;
import com.quaralia.eiAnalyse.bizlogic.EiaTableStructService;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.IDataBaseService;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableBasicInfoServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.metadata.mis.util.SyncTableStruct;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Business tables of a data source: their structure read into the metadata and paged by the
 * project's field service; tables made and changed by DDL in each dialect that runs here.
 */
class TableMetadataTest extends CockpitTestBase
{
    @Autowired
    private IDataSourceServiceInternal dataSources;

    @Autowired
    private ITableBasicInfoServiceInternal tables;

    @Autowired
    private IDataBaseService ddl;

    /**
     * Registers a source under its type plus a random UUID, so repeated runs do not clash on the
     * unique-name rule. The login is root for mysql and postgres for any other type, with an empty
     * password. insertDataSource answers an empty string on success.
     */
    private DataSource addSource(String type, String server, String db) {
        DataSource ds = new DataSource();
        ds.setDsName(type + "-" + UUID.randomUUID());
        ds.setDsType(type);
        ds.setServerName(server);
        ds.setDbname(db);
        ds.setLoginUser("mysql".equals(type) ? "root" : "postgres");
        ds.setLoginPwd("");
        assertEquals("", dataSources.insertDataSource(ds));
        return ds;
    }

    /**
     * Builds an unsaved table record. The display name is the SQL name behind a fixed prefix,
     * which is the name the lookup by display name searches for later, and dsID ties the record to
     * the given source.
     */
    private TableBasicInfo table(DataSource ds, String sqlName) {
        TableBasicInfo info = new TableBasicInfo();
        info.set("tablename", "表" + sqlName);
        info.setSqlTableName(sqlName);
        info.setDsID(ds.getDsID());
        return info;
    }

    /**
     * A field description in the shape the DDL service takes. Scale goes into fieldjd, and 0 is
     * passed for the length and scale of types that have none.
     */
    private TableStruct field(String name, String type, int length, int scale) {
        TableStruct f = new TableStruct();
        f.setFieldname(name);
        f.setFieldtype(type);
        f.setFieldlength(length);
        f.setFieldjd(scale);
        return f;
    }

    @Test
    void readsATableStructureAndPagesItsFields() {
        // The first eight hex characters of a UUID keep the table name short and distinct per run.
        String sqlName = "biz_" + UUID.randomUUID().toString().substring(0, 8);
        CommonDao.getInstance().execute("create table " + sqlName
                + " (id int not null primary key, name varchar(30) not null, amount decimal(12,2), note text, created datetime)");
        DataSource ds = addSource("mysql", "127.0.0.1:3306", DataSourceFactory.getFrameDs().getDbName());
        TableBasicInfo info = table(ds, sqlName);
        // The first sync reads the five columns into metadata and gives the table record the id
        // that the checks below use.
        new SyncTableStruct().syncDataBaseStruct(info, ds, true, false);

        // The existence check is made with the table name upper-cased.
        assertTrue(tables.isExist(sqlName.toUpperCase()));
        assertEquals(info.getTableID(), new EiaTableBasicInfoService()
                .getTableBasicInfoByDsIdAndTableName(String.valueOf(ds.getDsID()), "表" + sqlName).getTableID());
        String tableId = String.valueOf(info.getTableID());
        EiaTableStructService fields = new EiaTableStructService();
        assertEquals(5, fields.getTableStructCount(tableId, null, null));
        // The page index is zero-based. Sorted by fieldname descending, the order is note, name,
        // id, created, amount, so page 1 of size 2 holds name and then id.
        List<TableStruct> page = fields.paginatorTableStruct(tableId, null, null, 1, 2, "fieldname", "DESC");
        assertEquals("name", page.get(0).getFieldname());
        assertEquals("id", page.get(1).getFieldname());
        // An unusual sort text and direction still yield all five fields on page 0 of size 10,
        // rather than an error.
        assertEquals(5, fields.paginatorTableStruct(tableId, null, null, 0, 10, "fieldname;drop table x", "up").size());
        TableStruct amount = fields.getDetail(tableId, "amount");
        // decimal(12,2) is read back as Numeric with length 12 and scale 2.
        assertEquals("Numeric", amount.getFieldtype());
        assertEquals(12, amount.getFieldlength());
        assertEquals(2, amount.getFieldjd());
        // The primary-key column id comes back with getIsforeignkey true.
        assertTrue(fields.getDetail(tableId, "id").getIsforeignkey());

        CommonDao.getInstance().execute("alter table " + sqlName + " drop column note");
        // The three-argument sync keeps the field of a dropped column, so the count stays 5. Only
        // the four-argument call with true as its last argument removes it, leaving 4.
        new SyncTableStruct().syncDataBaseStruct(info, ds, true);
        assertEquals(5, fields.getTableStructCount(tableId, null, null));
        new SyncTableStruct().syncDataBaseStruct(info, ds, true, true);
        assertEquals(4, fields.getTableStructCount(tableId, null, null));
        CommonDao.getInstance().execute("drop table " + sqlName);
    }

    /** Makes a table, adds one field of each type, widens one, and reads the columns back. */
    private void roundTrip(DataSource ds) {
        String sqlName = "ddl_" + UUID.randomUUID().toString().substring(0, 8);
        TableBasicInfo info = table(ds, sqlName);
        // The table must not exist before createTable. Both createTable and editColumn answer an
        // empty string on success.
        assertFalse(ddl.isExistTable(info));
        assertEquals("", ddl.createTable(info));
        assertTrue(ddl.isExistTable(info));
        TableStruct[] added = {field("title", "nvarchar", 40, 0), field("qty", "Integer", 0, 0),
                field("price", "Numeric", 10, 2), field("day", "DateTime", 0, 0), field("body", "ntext", 0, 0)};
        for (TableStruct f : added) {
            // editColumn is used both to add each of these columns and, below, to widen one of
            // them.
            assertEquals("", ddl.editColumn(info, f, f.getFieldname(), f));
        }
        TableStruct wider = field("title", "nvarchar", 80, 0);
        // Editing title with length 80 widens it from 40, and the read-back below expects 80.
        assertEquals("", ddl.editColumn(info, wider, "title", wider));
        // Changing a field to Blob is refused with a non-empty message, and no column named bad
        // shows up in the count below.
        assertFalse(ddl.editColumn(info, field("bad", "nvarchar", 10, 0), "bad", field("bad", "Blob", 0, 0)).isEmpty());

        new SyncTableStruct().syncDataBaseStruct(info, ds, true);
        TableStructService9 structs = new TableStructService9();
        String id = String.valueOf(info.getTableID());
        // There are six fields: the five added plus rowguid, which createTable makes as nvarchar
        // of length 50.
        assertEquals(6, structs.listTableStruct(id).size());
        String[][] expected = {{"rowguid", "nvarchar", "50"}, {"title", "nvarchar", "80"}, {"qty", "Integer", "0"},
                {"price", "Numeric", "10"}, {"day", "DateTime", "0"}, {"body", "ntext", "0"}};
        for (String[] e : expected) {
            TableStruct f = structs.getDetail(id, e[0]);
            // The assertion message names the field, so a failure shows which column differs.
            assertEquals(e[1], f.getFieldtype(), e[0]);
            assertEquals(Integer.valueOf(e[2]), f.getFieldlength(), e[0]);
        }
        // Only price has a scale; types without a length read back as 0.
        assertEquals(2, structs.getDetail(id, "price").getFieldjd());
        // The physical table is dropped at the end, so runs leave no ddl_ tables behind.
        ddl.deleteTablePhy(info);
        assertFalse(ddl.isExistTable(info));
    }

    @Test
    void ddlRoundTripOnMysql() {
        // The MySQL run uses the frame database on the local standard port.
        roundTrip(addSource("mysql", "127.0.0.1:3306", DataSourceFactory.getFrameDs().getDbName()));
    }

    @Test
    void ddlRoundTripOnPostgresql() {
        // The same routine runs against the postgres database on port 5432.
        roundTrip(addSource("postgresql", "127.0.0.1:5432", "postgres"));
    }
}
