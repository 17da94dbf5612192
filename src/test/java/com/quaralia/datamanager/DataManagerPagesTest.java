/*
 * Drives the data dictionary actions over HTTP as admin through PageClient, and checks each effect
 * with CommonDao in the registry tables, information_schema or the source database itself. The
 * helpers chain the calls the pages expect: source finds or registers a data source by name, and
 * addTable loads the add page and posts add, returning the reply message. rows loads the row
 * viewer and asks for one grid page, and tableId maps a SQL table name to its registry id. Table
 * and display names carry a random suffix, so reruns don't collide, while sources are shared
 * across tests by name.
 */
package com.quaralia.datamanager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The data dictionary pages as a browser runs them: business tables of MySQL (this machine's
 * MariaDB) and PostgreSQL sources registered, edited, their structure changed and synced, rows
 * imported from Excel and text files into 外部导入源 and paged, tables dropped; the outside sync
 * service and the quick menu; then the duplicate checks and refusals they rest on.
 */
class DataManagerPagesTest extends CockpitTestBase
{
    /**
     * The table list page. Loading it with ?isdaoru=1 opens import mode, which the import tests
     * and the 外部导入源 count rely on.
     */
    private static final String LIST = "eianalysemis/datamanager/eiadatatablebasicinfolist";

    @Autowired
    private TestRestTemplate rest;

    /**
     * Used to find and register sources by name. For PostgreSQL it also supplies the record that
     * is turned into a connection config for a direct DAO.
     */
    @Autowired
    private IDataSourceServiceInternal dataSources;

    private PageClient admin() {
        return new PageClient(rest, "admin", "Admin@123");
    }

    /** A source of this machine: MySQL is the test database, PostgreSQL its postgres database. */
    private String source(String name, String type) {
        // Lookup by name comes first. Every test asking for the same name therefore shares one
        // source row, and only the first call ever inserts it.
        DataSource ds = dataSources.getDataSourceByName(name);
        if (ds == null) {
            boolean mysql = "mysql".equals(type);
            ds = new DataSource();
            ds.setDsName(name);
            ds.setDsType(type);
            // MySQL points at the framework's own database on port 3306 as root, so tables created
            // through CommonDao are visible to it. PostgreSQL points at the postgres database on
            // 5432. Both get a blank password and a blank connection string.
            ds.setServerName(mysql ? "127.0.0.1:3306" : "127.0.0.1:5432");
            ds.setDbname(mysql ? DataSourceFactory.getFrameDs().getDbName() : "postgres");
            ds.setLoginUser(mysql ? "root" : "postgres");
            ds.setLoginPwd("");
            ds.setConnectionString("");
            ds.set("isshow", "true");
            dataSources.insertDataSource(ds);
        }
        // Returned as text because the page controls and URLs take the id as a string. It is read
        // from ds after the insert has run.
        return String.valueOf(ds.getDsID());
    }

    private static String unique(String prefix) {
        // The first 8 characters of a UUID are hex digits before its first hyphen, so sales_
        // becomes sales_ followed by 8 hex characters.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    private static String q(String sql, Object... args) {
        return CommonDao.getInstance().queryString(sql, args);
    }

    private static String tableId(String sqlName) {
        // Null when no row has that SQL name. Callers pass the value on unchanged, so a missing
        // table surfaces later as an empty or failing page call.
        return q("select tableid from table_basicinfo where sql_tablename = ?", sqlName);
    }

    /** The add page's message for a table registered (external) or created in the source. */
    private static String addTable(PageClient page, String dsid, String name, String sqlName, boolean external) {
        String add = "eianalysemis/datamanager/eiatablebasicinfoadd";
        // page_Load must come before add, and both post the same page URL. The same load-then-act
        // order is used for every action in this class.
        page.call("eiatablebasicinfoaddaction", "page_Load", "{url:'" + add + "'}");
        // The SQL name is sent twice, as tableName and as tableBasicInfo.sqlTableName. The message
        // is read from the reply's custom block: 添加成功, or one of the refusals checked in the
        // duplicate test.
        return page.call("eiatablebasicinfoaddaction", "add", "{url:'" + add + "', controls:{dataSourceGuid:'" + dsid
                + "', isEnable:'" + external + "', tableName:'" + sqlName + "', 'tableBasicInfo.tableName':'" + name
                + "', 'tableBasicInfo.sqlTableName':'" + sqlName + "'}}").getJSONObject("custom").getString("message");
    }

    private static JSONObject rows(PageClient page, String tableId, int pageIndex, int pageSize) {
        // pageIndex is zero-based. With three rows, index 1 at size 2 yields only the third row,
        // which both paging checks expect.
        String url = "eianalysemis/datamanager/viewtabledatalist?tableID=" + tableId;
        page.call("viewtabledatalistaction", "page_Load", "{url:'" + url + "'}");
        return page.call("viewtabledatalistaction", "gridModelData", "{url:'" + url + "', controls:{gridModelData:"
                + "{pageIndex:" + pageIndex + ", pageSize:" + pageSize + "}}}").getJSONObject("result");
    }

    @Test
    void mysqlTableIsRegisteredEditedChangedAndPaged() {
        PageClient page = admin();
        String sqlName = unique("sales_");
        // Created directly in the test database that 本机MySQL points at. Registering it as external
        // therefore finds these three columns and their rows.
        CommonDao.getInstance().execute("create table " + sqlName + " (id int primary key, region varchar(40),"
                + " amount decimal(12,2))");
        CommonDao.getInstance().execute("insert into " + sqlName + " values (1,'东',1.5),(2,'西',2.5),(3,'南',3.5)");
        String dsid = source("本机MySQL", "mysql");
        assertEquals("添加成功", addTable(page, dsid, "销售" + sqlName, sqlName, true));
        String id = tableId(sqlName);
        // The decimal(12,2) column is recorded with field type Numeric.
        assertEquals("Numeric", q("select fieldtype from table_struct where tableid = ? and fieldname = 'amount'", id));
        // the import page (isdaoru=1 on the request) lists the tables of 外部导入源 only
        assertEquals(q("select count(*) from table_basicinfo where dsid = ?", source("外部导入源", "mysql")), page.call(
                "eiadatatablebasicinfolistaction", "tableData?isdaoru=1", "{url:'" + LIST + "', controls:{tableData:"
                + "{pageIndex:0, pageSize:10}}}").getJSONObject("result").getString("total"));

        String edit = "eianalysemis/datamanager/eiatablebasicinfoedit?tableID=" + id;
        page.call("eiatablebasicinfoeditaction", "page_Load", "{url:'" + edit + "'}");
        // Only the Chinese name control is posted, with one empty argument. The next line reads
        // the new name from the registry.
        page.call("eiatablebasicinfoeditaction", "update", "{url:'" + edit + "', controls:{'tableBasicInfo.tableName':"
                + "'销售额" + sqlName + "'}, args:['']}");
        assertEquals("销售额" + sqlName, q("select tablename from table_basicinfo where tableid = ?", id));

        String field = "eianalysemis/datamanager/eiatablestructadd?tableID=" + id;
        page.call("eiatablestructaddaction", "page_Load", "{url:'" + field + "'}");
        // Adds a 60-character nvarchar field named note to the registry. The real column only
        // appears after the list page's operateList call below.
        page.call("eiatablestructaddaction", "add", "{url:'" + field + "', controls:{'tableStruct.fieldname':'note',"
                + " 'tableStruct.fieldchinesename':'备注', 'tableStruct.fieldtype':'nvarchar', 'tableStruct.fieldlength':'60'},"
                + " args:['', '1']}");
        String structs = "eianalysemis/datamanager/eiatablestructlist?tableID=" + id;
        page.call("eiatablestructlistaction", "page_Load", "{url:'" + structs + "'}");
        // operateList with '1' and the field's definition returns an empty result on success.
        // information_schema then shows a note column of length 60 in the real table.
        assertEquals("", page.call("eiatablestructlistaction", "operateList", "{url:'" + structs + "', args:['1',"
                + " [{fieldname:'note', fieldtype:'nvarchar', fieldlength:60}]]}").getString("result"));
        assertEquals("60", q("select character_maximum_length from information_schema.columns where table_schema ="
                + " database() and table_name = ? and column_name = 'note'", sqlName));
        // Four fields: id, region and amount found on registration, plus note.
        assertEquals(4, page.call("eiatablestructlistaction", "dataGridData", "{url:'" + structs + "', controls:"
                + "{dataGridData:{pageIndex:0, pageSize:10}}}").getJSONObject("result").getIntValue("total"));

        JSONObject second = rows(page, id, 1, 2);
        // Three rows in total. Index 1 of size 2 holds only the third inserted row, region 南.
        assertEquals(3, second.getIntValue("total"));
        assertEquals("南", second.getJSONArray("data").getJSONObject(0).getString("region"));
    }

    @Test
    void postgresqlTableIsCreatedRebuiltAndCollected() {
        PageClient page = admin();
        String dsid = source("本机PostgreSQL", "postgresql");
        String made = unique("made_");
        // isEnable false has the action create the table in PostgreSQL rather than find it there.
        // That is why the test drops it at the end.
        assertEquals("添加成功", addTable(page, dsid, "建表" + made, made, false));
        String id = tableId(made);
        String field = "eianalysemis/datamanager/eiatablestructadd?tableID=" + id;
        page.call("eiatablestructaddaction", "page_Load", "{url:'" + field + "'}");
        // Numeric with length 10 and scale 2, stored under fieldlength and fieldjd.
        page.call("eiatablestructaddaction", "add", "{url:'" + field + "', controls:{'tableStruct.fieldname':'credit',"
                + " 'tableStruct.fieldtype':'Numeric', 'tableStruct.fieldlength':'10', 'tableStruct.fieldjd':'2'},"
                + " args:['', '1']}");
        String structs = "eianalysemis/datamanager/eiatablestructlist?tableID=" + id;
        page.call("eiatablestructlistaction", "page_Load", "{url:'" + structs + "'}");
        // rebuildDatabase comes before sysStruct: the table is rebuilt from the registry, then its
        // structure is read back. The fieldlength check shows the 10 survives this round trip.
        page.call("eiatablestructlistaction", "rebuildDatabase", "{url:'" + structs + "'}");
        page.call("eiatablestructlistaction", "sysStruct", "{url:'" + structs + "'}");
        assertEquals("10", q("select fieldlength from table_struct where tableid = ? and fieldname = 'credit'", id));

        // A DAO on the PostgreSQL source itself, built from the registered record, used to create
        // and drop tables there outside the pages.
        CommonDao pg = CommonDao.getInstance(IDataSourceService.changeDsToDatasourceConfig(dataSources
                .getDataSourceByID(dsid)));
        String found = unique("found_");
        // Created outside the pages, so the select page has to collect it. Its two columns should
        // give two structure rows.
        pg.execute("create table " + found + " (code varchar(20) primary key, title varchar(100))");
        String select = "eianalysemis/datamanager/datatableselect?dsID=" + dsid;
        page.call("datatableselectaction", "page_Load", "{url:'" + select + "'}");
        // selectKeys names the table to collect. Success is reported as 采集成功！ in the result.
        assertEquals("采集成功！", page.call("datatableselectaction", "addTable", "{url:'" + select + "', controls:"
                + "{tableData:{selectKeys:['" + found + "']}}}").getString("result"));
        assertEquals("2", q("select count(*) from table_struct where tableid = ?", tableId(found)));
        // Removes both tables from PostgreSQL so that later runs start without them.
        pg.execute("drop table " + found);
        pg.execute("drop table " + made);
    }

    @Test
    @SuppressWarnings("unchecked")
    void tablesOfAResourceCatalogWhoseNameHoldsAQuoteAreCollected() throws Exception {
        PageClient page = admin();
        CommonDao dao = CommonDao.getInstance();
        // the outside resource catalog in a database of its own, read by a user with a password
        String db = DataSourceFactory.getFrameDs().getDbName() + "_biz";
        // The outside catalog lives in a database of its own with its own login. The user is
        // created for both localhost and any host, so the grant matches whichever host the
        // connection is seen from.
        dao.execute("create database if not exists `" + db + "`");
        for (String host : new String[] {"localhost", "%"}) {
            dao.execute("create user if not exists 'cockpit_sync'@'" + host + "' identified by 'Sync_123'");
            dao.execute("grant select on `" + db + "`.* to 'cockpit_sync'@'" + host + "'");
        }
        for (String table : new String[] {"metadata_datasource (DsID varchar(50), ConnectionString varchar(500))",
                "metadata_tablebasicinfo (tableguid varchar(50), DsID varchar(50), SqlTableName varchar(100), tablename varchar(100))",
                "metadata_tablestruct (tableguid varchar(50), fieldname varchar(100), fieldchinesename varchar(100),"
                        + " FIELDTYPE varchar(50), FIELDLENGTH int, notnull varchar(10), defaultvalue varchar(100),"
                        + " Description varchar(200), ISFOREIGNKEY varchar(10), issecret int, codename varchar(100), ordernum int)",
                "pres_resource_tableinfo (tableguid varchar(50), catalogguid varchar(50))",
                "pres_basicinfo (rowguid varchar(50), resourcesguid varchar(100), resourcesname varchar(100))",
                "pres_catalog (CatalogCode varchar(50), catalogname varchar(100), ParentCatalogGuid varchar(50))"}) {
            // create table if not exists lets reruns reuse these tables. Each run's rows are told
            // apart by the tag below.
            dao.execute("create table if not exists `" + db + "`." + table);
        }
        // An empty prefix gives a bare 8-character tag. It keys this run's rows across every
        // catalog table.
        String tag = unique("");
        dao.execute("insert into `" + db + "`.metadata_datasource values (?, '')", tag);
        // The child catalog's name holds a single quote and is passed as a bound parameter. Its
        // parent is the top catalog, whose own parent is null.
        dao.execute("insert into `" + db + "`.pres_catalog values (?, ?, ?), (?, '顶级目录', null)", "cat" + tag, "民政's 目录",
                "top" + tag, "top" + tag);
        String[] tables = {"people_" + tag, "places_" + tag};
        for (String table : tables) {
            // Each table gets a registry row, one code field of varchar(20), a link to its
            // resource, and a resource whose resourcesguid joins the catalog code and the table
            // name with a slash.
            dao.execute("insert into `" + db + "`.metadata_tablebasicinfo values (?, ?, ?, ?)", table, tag, table, "表" + table);
            dao.execute("insert into `" + db + "`.metadata_tablestruct values (?, 'code', '编号', 'varchar', 20, 'no', null,"
                    + " null, '1', 0, null, 1)", table);
            dao.execute("insert into `" + db + "`.pres_resource_tableinfo values (?, ?)", table, "res" + table);
            dao.execute("insert into `" + db + "`.pres_basicinfo values (?, ?, '资源')", "res" + table, "cat" + tag + "/" + table);
        }
        // eiAnalyse.properties names the catalog for this case only
        Field files = ConfigUtil.class.getDeclaredField("FILES");
        files.setAccessible(true);
        ConfigUtil.getConfigValue("eiAnalyse", "isexbi");
        Properties settings = ((Map<String, Properties>) files.get(null)).get("eiAnalyse");
        // Points the catalog connection at the _biz database with the sync login created above.
        settings.setProperty("zymldatasourceurl", "jdbc:mariadb://127.0.0.1:3306/" + db);
        settings.setProperty("zymlusername", "cockpit_sync");
        settings.setProperty("zymlpassword", "Sync_123");
        try {
            // A uniquely named MySQL source for each run, reused for both tables in the loop.
            String select = "eianalysemis/datamanager/datatableselect?dsID=" + source(unique("目录源"), "mysql");
            for (String table : tables) {
                page.call("datatableselectaction", "page_Load", "{url:'" + select + "'}");
                assertEquals("采集成功！", page.call("datatableselectaction", "addTable", "{url:'" + select + "', controls:"
                        + "{tableData:{selectKeys:['" + table + "']}}}").getString("result"));
                // One structure row per table, the code field taken from metadata_tablestruct.
                assertEquals("1", q("select count(*) from table_struct where tableid = ?", tableId(table)));
            }
        }
        finally {
            // Runs even when an assertion fails, so the three keys never leak into later tests
            // that read eiAnalyse.
            settings.remove("zymldatasourceurl");
            settings.remove("zymlusername");
            settings.remove("zymlpassword");
        }
    }

    @Test
    void changedSqlTableNameIsSaved() {
        PageClient page = admin();
        String sqlName = unique("renamed_");
        // Added with isEnable false. Only the SQL name is then changed on the edit page.
        addTable(page, source("本机MySQL", "mysql"), "改名" + sqlName, sqlName, false);
        String id = tableId(sqlName);
        String edit = "eianalysemis/datamanager/eiatablebasicinfoedit?tableID=" + id;
        page.call("eiatablebasicinfoeditaction", "page_Load", "{url:'" + edit + "'}");
        page.call("eiatablebasicinfoeditaction", "update", "{url:'" + edit + "', controls:{'tableBasicInfo.sqlTableName':'"
                + sqlName + "b'}, args:['']}");
        assertEquals(sqlName + "b", q("select sql_tablename from table_basicinfo where tableid = ?", id));
    }

    private static byte[] workbook(String[][] rows) throws IOException {
        // Workbook and stream are both closed by try-with-resources once the bytes have been
        // taken.
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = book.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    // Every cell is a string, numbers such as 1200 included, so the import sees
                    // text throughout.
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            book.write(out);
            return out.toByteArray();
        }
    }

    @Test
    void excelAndTextFilesAreImportedPagedAndDropped() throws IOException {
        PageClient page = admin();
        source("外部导入源", "mysql");
        // The import-mode load precedes the upload, and the new table is expected under 外部导入源.
        page.call("eiadatatablebasicinfolistaction", "page_Load", "{url:'" + LIST + "?isdaoru=1'}");
        String file = unique("人口");
        // A header row 区县,人口 and three data rows. The test finds the table by the file name
        // without .xlsx.
        JSONObject imported = page.upload("eiadatatablebasicinfolistaction", "dataImportModel9", "{url:'" + LIST + "'}",
                file + ".xlsx", workbook(new String[][] {{"区县", "人口"}, {"东区", "1200"}, {"西区", "980"},
                        {"南区", "1500"}})).getJSONObject("result");
        assertEquals("导入成功!", imported.getJSONObject("extraDatas").getString("success"));
        String id = q("select tableid from table_basicinfo where tablename = ?", file);
        JSONObject second = rows(page, id, 1, 2);
        assertEquals(3, second.getIntValue("total"));
        // Column names are generated, so the field for 区县 is looked up by its Chinese name.
        // Zero-based page 1 of size 2 holds only 南区.
        assertEquals("南区", second.getJSONArray("data").getJSONObject(0).getString(q("select fieldname from table_struct"
                + " where tableid = ? and fieldchinesename = '区县'", id)));

        page.call("eiadatatablebasicinfolistaction", "page_Load", "{url:'" + LIST + "'}");
        // A plain load, without isdaoru, comes before deleteSelected with the table id as the
        // selected key.
        page.call("eiadatatablebasicinfolistaction", "deleteSelected", "{controls:{tableData:{selectKeys:['" + id + "']}}}");
        // Deleting removes the backing table too, named tmpimp_ followed by the table id.
        assertNull(q("select table_name from information_schema.tables where table_schema = database() and table_name = ?",
                "tmpimp_" + id));

        String text = unique("城市");
        // fenggefu 4 with an empty custom separator reads these comma-separated lines. islietou
        // true makes 城市,人数 the header, leaving two data rows.
        JSONObject upload = page.upload("eiadatatablebasicinfolistaction", "fileUploadModel", "{url:'" + LIST + "',"
                + " params:{fenggefu:'4', customfengge:'', islietou:'true'}}", text + ".txt",
                "城市,人数\n苏州,120\n无锡,80\n".getBytes(StandardCharsets.UTF_8)).getJSONObject("result");
        // The upload reply's uuid is what the uploader page needs in its URL to pick up the parsed
        // file.
        String uploader = "eianalysemis/datamanager/datatableuploader?uuid="
                + upload.getJSONObject("extraDatas").getString("uuid");
        page.call("datatableuploaderaction", "page_Load", "{url:'" + uploader + "'}");
        // saveForm gets the column names, each followed by a comma. 导入成功! means the rows were
        // written.
        assertEquals("导入成功!", page.call("datatableuploaderaction", "saveForm", "{url:'" + uploader + "',"
                + " args:['城市,人数,']}").getString("result"));
        assertEquals(2, rows(page, q("select tableid from table_basicinfo where tablename = ?", text), 0, 10)
                .getIntValue("total"));
    }

    @Test
    void textWithADotSeparatorIsImported() {
        PageClient page = admin();
        source("外部导入源", "mysql");
        page.call("eiadatatablebasicinfolistaction", "page_Load", "{url:'" + LIST + "?isdaoru=1'}");
        String text = unique("点分");
        JSONObject upload = page.upload("eiadatatablebasicinfolistaction", "fileUploadModel", "{url:'" + LIST + "',"
                + " params:{fenggefu:'5', customfengge:'.', islietou:'true'}}", text + ".txt",
                "城市.人数\n苏州.120\n".getBytes(StandardCharsets.UTF_8)).getJSONObject("result");
        String uploader = "eianalysemis/datamanager/datatableuploader?uuid="
                + upload.getJSONObject("extraDatas").getString("uuid");
        page.call("datatableuploaderaction", "page_Load", "{url:'" + uploader + "'}");
        page.call("datatableuploaderaction", "saveForm", "{url:'" + uploader + "', args:['城市,人数,']}");
        String id = q("select tableid from table_basicinfo where tablename = ?", text);
        assertEquals("苏州", rows(page, id, 0, 10).getJSONArray("data").getJSONObject(0).getString(q("select fieldname"
                + " from table_struct where tableid = ? and fieldchinesename = '城市'", id)));
    }

    @Test
    void failedTextImportLeavesNoTableBehind() {
        PageClient page = admin();
        source("外部导入源", "mysql");
        // Counts the tmpimp tables before and after the import. A failed import must leave that
        // count unchanged.
        String tables = "select count(*) from information_schema.tables where table_schema = database() and table_name like 'tmpimp%'";
        String before = q(tables);
        page.call("eiadatatablebasicinfolistaction", "page_Load", "{url:'" + LIST + "?isdaoru=1'}");
        String text = unique("超长");
        // the second row's city is longer than the 255 characters a column holds
        JSONObject upload = page.upload("eiadatatablebasicinfolistaction", "fileUploadModel", "{url:'" + LIST + "',"
                + " params:{fenggefu:'4', customfengge:'', islietou:'true'}}", text + ".txt",
                ("城市,人数\n苏州,120\n" + "无".repeat(300) + ",80\n").getBytes(StandardCharsets.UTF_8)).getJSONObject("result");
        String uploader = "eianalysemis/datamanager/datatableuploader?uuid="
                + upload.getJSONObject("extraDatas").getString("uuid");
        page.call("datatableuploaderaction", "page_Load", "{url:'" + uploader + "'}");
        assertEquals("导入数据失败,请联系管理员!", page.call("datatableuploaderaction", "saveForm", "{url:'" + uploader + "',"
                + " args:['城市,人数,']}").getString("result"));
        // Neither a registry row nor an extra tmpimp table remains after the failure.
        assertEquals("0", q("select count(*) from table_basicinfo where tablename = ?", text));
        assertEquals(before, q(tables));
    }

    @Test
    void outsideSyncRegistersASourceAndItsTable() {
        String sqlName = unique("staff_");
        CommonDao dao = CommonDao.getInstance();
        // a database of its own (one holding table_basicinfo is read as a registry), and a user
        // with a password: the service splits user=…;password=… and cannot take a blank one
        String db = DataSourceFactory.getFrameDs().getDbName() + "_biz";
        dao.execute("create database if not exists `" + db + "`");
        // A two-column table in the _biz database. The sync should record sid and salary as two
        // structure rows.
        dao.execute("create table `" + db + "`." + sqlName + " (sid int primary key, salary decimal(9,2))");
        grantSyncUser(dao, db);
        String name = unique("同步源");
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // The connection string takes the server=;user=;password=;database= form, with the
        // password of the user granted above.
        form.add("params", "{connectionstring:'server=127.0.0.1:3306;user=cockpit_sync;password=Sync_123;database="
                + db + "', tablename:'" + sqlName + "', dsname:'" + name
                + "', dstype:'mysql'}");
        // Posted as the form field params to the sync endpoint, with no login. The outcome is in
        // the reply's status.text.
        assertEquals("同步成功!", JSON.parseObject(rest.postForObject("/synceia/tablestruct", form, String.class))
                .getJSONObject("status").getString("text"));
        // The new source and the synced table share one dsid.
        assertEquals(q("select dsid from datasource where dsname = ?", name),
                q("select dsid from table_basicinfo where sql_tablename = ?", sqlName));
        assertEquals("2", q("select count(*) from table_struct where tableid = ?", tableId(sqlName)));
        // A second sync under the same dsname, even with another connection string, is refused as
        // a duplicate source.
        form.set("params", "{connectionstring:'server=127.0.0.1:3306', tablename:'" + sqlName + "', dsname:'" + name + "'}");
        assertEquals("同步失败,存在相同的数据源!", JSON.parseObject(rest.postForObject("/synceia/tablestruct", form, String.class))
                .getJSONObject("status").getString("text"));
    }

    /** The sync's login with select on the database: the service cannot take a blank password. */
    private static void grantSyncUser(CommonDao dao, String db) {
        // Created for localhost and for any host, with select on just this database. The if not
        // exists clause lets each test call this again.
        for (String host : new String[] {"localhost", "%"}) {
            dao.execute("create user if not exists 'cockpit_sync'@'" + host + "' identified by 'Sync_123'");
            dao.execute("grant select on `" + db + "`.* to 'cockpit_sync'@'" + host + "'");
        }
    }

    @Test
    void outsideSyncOfARegistryTableBringsItsCodeList() {
        CommonDao dao = CommonDao.getInstance();
        // a database of this platform that registers its own tables and code lists
        String local = DataSourceFactory.getFrameDs().getDbName();
        String db = local + "_mis";
        // Dropped and recreated on every run, so the fixed ids 7 and 31 never clash with earlier
        // rows.
        dao.execute("drop database if exists `" + db + "`");
        dao.execute("create database `" + db + "`");
        for (String table : new String[] {"datasource", "table_basicinfo", "table_struct", "code_main", "code_items"}) {
            // create table like copies only the structure of the local framework tables, not their
            // rows.
            dao.execute("create table `" + db + "`." + table + " like `" + local + "`." + table);
        }
        grantSyncUser(dao, db);
        String conn = "server=127.0.0.1:3306;user=cockpit_sync;password=Sync_123;database=" + db;
        // Source 7's connection string points back at this _mis database. The registry therefore
        // describes its own table staff.
        dao.execute("insert into `" + db + "`.datasource (dsid, dsname, connectionstring) values (7, '本库', ?)", conn);
        dao.execute("insert into `" + db + "`.table_basicinfo (tableid, tablename, sql_tablename, dsid)"
                + " values (31, '职工', 'staff', 7)");
        String code = unique("性别");
        dao.execute("insert into `" + db + "`.table_struct (tableid, fieldname, fieldtype, datasource_codename)"
                + " values (31, 'sex', 'varchar', ?)", code);
        // One above the highest local code id: with a local maximum of 40, the _mis code list gets
        // id 41. An empty table gives 1.
        String codeId = q("select coalesce(max(codeid), 0) + 1 from code_main");
        dao.execute("insert into `" + db + "`.code_main (codeid, codename) values (?, ?)", codeId, code);
        // Item ids are random, and item values 1 and 2 set the order checked at the end.
        dao.execute("insert into `" + db + "`.code_items (itemid, itemtext, itemvalue, codeid) values"
                + " (?, '男', '1', ?), (?, '女', '2', ?)", unique("m"), codeId, unique("f"), codeId);
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("params", "{connectionstring:'" + conn + "', tablename:'staff', dsname:'" + unique("同步库")
                + "', dstype:'mysql'}");
        assertEquals("同步成功!", JSON.parseObject(rest.postForObject("/synceia/tablestruct", form, String.class))
                .getJSONObject("status").getString("text"));
        // After the sync, the code list named for sex is found in the local tables, with its items
        // in value order.
        assertEquals("男,女", q("select group_concat(i.itemtext order by i.itemvalue) from code_items i"
                + " join code_main m on m.codeid = i.codeid where m.codename = ?", code));
    }

    @Test
    void quickMenuShowsTheModulesTheUserChose() {
        // insert ignore lets reruns pass over the fixed module guids and codes.
        CommonDao.getInstance().execute("insert ignore into frame_module (moduleguid, modulecode, modulename, moduleurl)"
                + " values ('m-p11a', '9901', '数据字典', 'a'), ('m-p11b', '990101', '数据源', 'b')");
        PageClient page = admin();
        // Saves codes 9901 and 990101 as the user's chosen menu, sent as a JSON array inside a
        // string.
        page.call("themedataactionh", "saveCommonMenu", "{params:{userSelected:'[\"9901\",\"990101\"]',"
                + " type:'user-setting'}}");
        String menu = page.call("themedataactionh", "getQuickMenu", "{params:{showNum:'5'}}").getString("result");
        // The first group's first item is expected to be 数据源, the module with code 990101.
        assertEquals("数据源", JSON.parseArray(menu).getJSONObject(0).getJSONArray("items")
                .getJSONObject(0).getString("name"));
    }

    @Test
    void duplicateNamesAndMissingChoicesAreRefused() {
        PageClient page = admin();
        String dsid = source("本机MySQL", "mysql");
        String sqlName = unique("dup_");
        assertEquals("添加成功", addTable(page, dsid, "重名" + sqlName, sqlName, false));
        // Same SQL name with another Chinese name is refused.
        assertEquals("SQL表名在数据库中已存在,请换个名字！", addTable(page, dsid, "另名" + sqlName, sqlName, false));
        // Same Chinese name with another SQL name is refused as well.
        assertEquals("表中文名称在数据库中已存在,请换个名字！", addTable(page, dsid, "重名" + sqlName, sqlName + "b", false));
        // An empty source id is refused before any name check.
        assertEquals("请选择数据源！", addTable(page, "", "无源", sqlName + "c", false));
        String other = unique("dup_");
        addTable(page, dsid, "他名" + other, other, false);
        String edit = "eianalysemis/datamanager/eiatablebasicinfoedit?tableID=" + tableId(other);
        page.call("eiatablebasicinfoeditaction", "page_Load", "{url:'" + edit + "'}");
        // On the edit page the refusal arrives in custom.strScript, not in custom.message as on
        // the add page.
        assertEquals("表中文名称在数据库中已存在,请换个名字！", page.call("eiatablebasicinfoeditaction", "update", "{url:'"
                + edit + "', controls:{'tableBasicInfo.tableName':'重名" + sqlName + "'}, args:['']}")
                .getJSONObject("custom").getString("strScript"));

        page.call("eiadatatablebasicinfolistaction", "page_Load", "{url:'" + LIST + "'}");
        // With the source id first and -1 third, a top category is added for the source.
        // max(categoryid) then reads back its id.
        page.call("eiadatatablebasicinfolistaction", "onAddNode", "{args:['" + dsid + "', '', '-1']}");
        String parent = q("select max(categoryid) from eiatable_category where dsid = ?", dsid);
        String category = unique("分类");
        page.call("eiadatatablebasicinfolistaction", "saveData", "{args:['" + parent + "', '" + category + "']}");
        // For a child, the parent id goes first and the source id third.
        page.call("eiadatatablebasicinfolistaction", "onAddNode", "{args:['" + parent + "', '', '" + dsid + "']}");
        String child = q("select max(categoryid) from eiatable_category where dsid = ?", dsid);
        // Giving the child the same name as its parent is refused as a duplicate node name.
        assertEquals("节点名称重复！", page.call("eiadatatablebasicinfolistaction", "saveData", "{args:['" + child + "', '"
                + category + "']}").getJSONObject("custom").getString("msg"));
        // Linking a table to the parent, which now has a child, is refused: only child nodes may
        // be linked.
        assertEquals("关联的分类必须是子节点!", page.call("eiadatatablebasicinfolistaction", "removecategory", "{args:['"
                + parent + "', '" + tableId(other) + "']}").getString("result"));
        // Calling the sync with an empty table id is refused with a prompt to pick one.
        assertEquals("请选择要同步的表结构!", page.call("eiadatatablebasicinfolistaction", "synctablestruct", "{args:['']}")
                .getString("result"));
    }

    @Test
    void structureSyncKeepsTheMysqlPrecisionOfNumbers() {
        PageClient page = admin();
        String sqlName = unique("prec_");
        // decimal(12,2): the sync should keep length 12 and scale 2.
        CommonDao.getInstance().execute("create table " + sqlName + " (id int primary key, amount decimal(12,2))");
        addTable(page, source("本机MySQL", "mysql"), "精度" + sqlName, sqlName, true);
        String id = tableId(sqlName);
        page.call("eiadatatablebasicinfolistaction", "page_Load", "{url:'" + LIST + "'}");
        assertEquals("同步成功!", page.call("eiadatatablebasicinfolistaction", "synctablestruct", "{args:['" + id + "']}")
                .getString("result"));
        assertEquals("12", q("select fieldlength from table_struct where tableid = ? and fieldname = 'amount'", id));
        // The scale is stored under fieldjd, and the length under fieldlength.
        assertEquals("2", q("select fieldjd from table_struct where tableid = ? and fieldname = 'amount'", id));
    }

    @Test
    void structureSyncKeepsNullableColumnsNullable() {
        PageClient page = admin();
        String sqlName = unique("null_");
        // note is declared null explicitly, and the sync is expected to record it as 0 in notnull.
        CommonDao.getInstance().execute("create table " + sqlName + " (id int primary key, note varchar(20) null)");
        addTable(page, source("本机MySQL", "mysql"), "可空" + sqlName, sqlName, true);
        String id = tableId(sqlName);
        page.call("eiadatatablebasicinfolistaction", "page_Load", "{url:'" + LIST + "'}");
        page.call("eiadatatablebasicinfolistaction", "synctablestruct", "{args:['" + id + "']}");
        assertEquals("0", q("select notnull from table_struct where tableid = ? and fieldname = 'note'", id));
    }

    @Test
    void failedStructureSyncKeepsTheFields() {
        PageClient page = admin();
        String sqlName = unique("kept_");
        CommonDao.getInstance().execute("create table " + sqlName + " (id int primary key, title varchar(20))");
        String dsid = source(unique("失联MySQL"), "mysql");
        addTable(page, dsid, "保留" + sqlName, sqlName, true);
        String id = tableId(sqlName);
        // The source's database name is broken after registration, so the next sync cannot reach
        // the table.
        CommonDao.getInstance().execute("update datasource set dbname = 'no_such_db' where dsid = ?", dsid);
        page.call("eiadatatablebasicinfolistaction", "page_Load", "{url:'" + LIST + "'}");
        assertEquals("同步失败,请联系管理员!", page.call("eiadatatablebasicinfolistaction", "synctablestruct", "{args:['"
                + id + "']}").getString("result"));
        // Both fields, id and title, are still there after the failed sync.
        assertEquals("2", q("select count(*) from table_struct where tableid = ?", id));
    }
}
