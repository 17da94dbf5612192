/*
 * Lists the tables of one data source that are not yet registered in the platform's
 * table_basicinfo, and registers the tables a user selects together with their column structures.
 * pageLoad reads the dsID request parameter into dsid and keeps the module name, URL and subsystem
 * label in view data for later postbacks. getTableData lazily builds a grid model whose fetchData
 * queries the source according to its dsType and removes names already registered, comparing them
 * without regard to case. addTable turns each selected key into a basic-info row, and only after
 * all of those rows exist does it call getFieldList per key, because getFieldList finds each row's
 * tableid by name and dsid. Column metadata comes from three places, checked in this order: the
 * zyml catalog database, a MIS table_basicinfo inside the source itself, or the source's own
 * system catalog.
 */
package com.quaralia.datamanager.action;

import com.aliyun.odps.Column;
import com.aliyun.odps.Odps;
import com.aliyun.odps.Table;
import com.aliyun.odps.account.Account;
import com.aliyun.odps.account.AliyunAccount;
import com.quaralia.basic.bizlogic.sysconf.code.service.CodeItemsService9;
import com.quaralia.basic.bizlogic.sysconf.code.service.CodeMainService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.metadata.code.entity.CodeItems;
import com.quaralia.frame.service.metadata.code.entity.CodeMain;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableBasicInfoServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableStructServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 表list页面对应的后台
 */
@RestController("datatableselectaction")
@Scope("request")
public class DataTableSelectAction extends BaseController
{

    /**
     * Injected service that getFieldList uses to persist one TableStruct row per column through
     * addStruct.
     */
    @Autowired
    private ITableStructServiceInternal tablestruct;

    /**
     * Injected service that addTable uses to persist each new TableBasicInfo row through
     * addBasicInfo.
     */
    @Autowired
    private ITableBasicInfoServiceInternal tablebasicinfo;

    /**
     * DAO built with no configuration, so it talks to the platform's own database. Every read or
     * write of table_basicinfo, datasource, code_main, code_items and eiatable_category on the
     * platform side goes through it, while each scanned source gets its own short-lived DAO.
     */
    private CommonDao service = new CommonDao();

    /**
     * Resolves the current page's module record so the operation-log entries can carry its name,
     * URL and full path.
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Created on the first call to getTableData and reused afterwards. addTable depends on that
     * reuse to read the selected keys from the same grid the page rendered.
     */
    private DataGridModel<Record> model = null;

    /**
     * Optional name filter bound from the page through setSqltablename. When it is not blank,
     * fetchData keeps only the table names that contain it.
     */
    private String sqltablename;

    /**
     * Id of the data source being scanned, taken from the dsID request parameter. fetchData,
     * addTable, getFieldList and insertCatelogByParent all read it, and it is also written into
     * every registered row's DsID.
     */
    private String dsid = "";

    // 模块名称
    private String moduleName = "";
    // 子系统类型
    private String subsystem_type = "";
    // 模块url
    private String moduleUrl = "";

    /**
     * Runs on every request and fills the module fields that insertOperateLog needs, plus dsid.
     */
    @Override
    public void pageLoad() {

        // dsid is re-read on postbacks as well, not only on the first load, because the grid fetch
        // and addTable both run during postbacks and need it.
        dsid = getRequestParameter("dsID");
        // On the first load the module labels are worked out and stored in view data. On postbacks
        // they are only restored from view data, which skips the module lookup.
        if (!isPostback()) {
            // 根据访问地址获取模块
            String url = getVisitUrl().split("\\?")[0];
            // The lookup uses the visited URL with its query string removed, so for example
            // "page/list?dsID=5" is matched as "page/list".
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                // subsystem_type holds the module's full path as built by getFullUrl, not a
                // subsystem code. It is passed as the subsystem argument of every log entry.
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // When no module record matches the URL, fixed resource-management labels are used
                // for both the name and the subsystem, and the bare URL becomes moduleUrl.
                moduleName = "资源管理-数据字典管理-数据管理";
                moduleUrl = url;
                subsystem_type = "资源管理-数据字典管理-数据管理";
            }
            // Storing the three labels in view data is what allows the postback branch below to
            // restore them without looking up the module again.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // These reads depend on the addViewData calls made during the first load of the same
            // page.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    /**
     * 系统表列表
     */
    public DataGridModel<Record> getTableData() {

        // Lazy creation keeps a single model per controller instance, and the controller is
        // request-scoped.
        if (model == null) {
            model = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {

                    // Stays empty and is returned as is when the data source cannot be found.
                    List<Record> list = new ArrayList<Record>();
                    // The data source is loaded again on each fetch, so a change made to its
                    // record shows up on the next fetch.
                    DataSource datasource = new DataSourceService9().getDataSourceByID(dsid);
                    // An unknown or blank dsid produces an empty grid rather than an error.
                    if (datasource == null) {
                        return list;
                    }
                    // The stored data source record is converted into a connection config, and
                    // from that a DAO bound to the source database is built. That DAO is closed
                    // further down, once the name list has been read.
                    DataSourceConfig initDataSourceConfig = IDataSourceService.changeDsToDatasourceConfig(datasource);
                    CommonDao service1 = CommonDao.getInstance(initDataSourceConfig);
                    // 获取全部表
                    // 按数据源类型拼接查询语句
                    String sql = "";
                    // Holds the bound LIKE parameter for each SQL dialect. Where no filter is
                    // given it stays empty and the query runs with no parameters.
                    List<Object> sqlparams = new ArrayList<>();
                    // Set only for hive, where "show tables" takes no bound LIKE parameter, so the
                    // name filter has to be applied in Java after the query.
                    boolean filterTableNames = false;
                    // The "dm" query returns owner and table_name pairs, and these are read as
                    // Records further down so that the owner can be shown.
                    if ("dm".equalsIgnoreCase(datasource.getDsType())) {
                        sql = "select owner,table_name from dba_tables where 1=1 ";
                        if (StringUtil.isNotBlank(sqltablename)) {
                            sql += " and table_name like ?";
                            // The filter is wrapped in % signs for a substring match. For example,
                            // "user" matches "t_user" and "user_log".
                            sqlparams.add("%" + sqltablename + "%");
                        }
                    }
                    // This starts a separate if/else-if chain. None of its branches match "dm", so
                    // the "dm" query built above is kept.
                    if ("sqlserver".equalsIgnoreCase(datasource.getDsType())) {
                        sql = "select name from sys.tables where 1=1 ";
                        if (StringUtil.isNotBlank(sqltablename)) {
                            sql += " and name like ?";
                            sqlparams.add("%" + sqltablename + "%");
                        }
                    }
                    else if ("mysql".equalsIgnoreCase(datasource.getDsType())
                            || "dorisdb".equalsIgnoreCase(datasource.getDsType())) {
                        // The schema comes from the data source's dbname, and the table_type
                        // condition restricts the list to base tables, leaving views out.
                        sql = "select table_name as name from information_schema.tables where table_schema='"
                                + datasource.getDbname() + "' and table_type='BASE TABLE' ";
                        if (StringUtil.isNotBlank(sqltablename)) {
                            sql += " and table_name like ?";
                            sqlparams.add("%" + sqltablename + "%");
                        }
                    }
                    else if ("oracle".equalsIgnoreCase(datasource.getDsType())
                            || "zenith".equalsIgnoreCase(datasource.getDsType())) {
                        // The query lists tables from user_tables, so only tables owned by the
                        // connecting user appear. The ORDER BY clause is appended after the
                        // optional filter.
                        sql = "select t.table_name from user_tables t where 1=1";
                        if (StringUtil.isNotBlank(sqltablename)) {
                            sql += " and t.table_name like ?";
                            // The filter is upper-cased before matching because user_tables stores
                            // unquoted names in upper case. For example, "emp" becomes "%EMP%".
                            sqlparams.add("%" + StringUtil.toUpperCase(sqltablename) + "%");
                        }
                        sql += " order by t.table_name";
                    }
                    else if ("hive".equalsIgnoreCase(datasource.getDsType())
                            || "hive2".equalsIgnoreCase(datasource.getDsType())) {
                        // "show tables" returns every table name. The substring filter is applied
                        // after the query, further down, when filterTableNames is true.
                        sql = "show tables";
                        if (StringUtil.isNotBlank(sqltablename)) {
                            filterTableNames = true;
                        }
                    }
                    else if ("mpph3c".equalsIgnoreCase(datasource.getDsType())) {
                        // For "mpph3c" the schema is fixed as public and the dbname is used as the
                        // catalog.
                        sql = "select table_name as name from information_schema.tables where table_schema='public' and table_catalog='"
                                + datasource.getDbname() + "' and table_type='BASE TABLE' ";
                        if (StringUtil.isNotBlank(sqltablename)) {
                            sql += " and table_name like ?";
                            sqlparams.add("%" + sqltablename + "%");
                        }
                    }
                    else if ("mpp".equalsIgnoreCase(datasource.getDsType())
                            || "postgresql".equalsIgnoreCase(datasource.getDsType())
                            || "GaussDB200".equalsIgnoreCase(datasource.getDsType())) {
                        // The dbname may carry connection options after "?". For example,
                        // "sales?currentSchema=ods" gives catalog "sales" and schema "ods", while
                        // a plain "sales" gives catalog "sales" with schema "public".
                        String[] mppdbname = datasource.getDbname().split("\\?");
                        String table_catalog = mppdbname[0];
                        String table_schema = "public";
                        if (mppdbname.length > 1) {
                            String[] extraconf = mppdbname[1].split("&");
                            for (String exstr : extraconf) {
                                // Only an option that starts with currentSchema overrides the
                                // schema. Its value is the text between the first and second "=".
                                if (exstr.startsWith("currentSchema")) {
                                    table_schema = exstr.split("=")[1];
                                }
                            }
                        }
                        sql = "select table_name as name from information_schema.tables where table_schema='"
                                + table_schema + "' and table_catalog='" + table_catalog
                                + "' and table_type='BASE TABLE' ";
                        if (StringUtil.isNotBlank(sqltablename)) {
                            sql += " and table_name like ?";
                            sqlparams.add("%" + sqltablename + "%");
                        }
                    }
                    else if ("hbase".equalsIgnoreCase(datasource.getDsType())
                            || "phoenix".equalsIgnoreCase(datasource.getDsType())) {
                        // For hbase and phoenix the table list is read from SYSTEM.CATALOG,
                        // limited to rows whose table_type is 'u'. DISTINCT is needed because that
                        // catalog holds one row per column.
                        sql = "select distinct(table_name) from SYSTEM.CATALOG where table_type='u' ";
                        if (StringUtil.isNotBlank(sqltablename)) {
                            sql += "  and table_name like ?";
                            sqlparams.add("%" + sqltablename + "%");
                        }
                    }
                    // dmsqltablenames is filled only when the source DAO reports a DM database.
                    // Every other source, ODPS included, fills the plain name list sqltablenames.
                    List<Record> dmsqltablenames = new ArrayList<>();
                    List<String> sqltablenames = new ArrayList<>();
                    // ODPS sources are listed through the ODPS SDK instead of SQL, using the
                    // stored login user and password as the account.
                    if ("odps".equalsIgnoreCase(datasource.getDsType())) {
                        Account account = new AliyunAccount(datasource.getLoginUser(), datasource.getLoginPwd());
                        Odps odps = new Odps(account);
                        String odpsUrl = datasource.getConnectionString();

                        String endpointUrl = odpsUrl.replace("jdbc:odps:", "");
                        if (StringUtil.isNotBlank(endpointUrl) && odpsUrl.contains("?")) {
                            endpointUrl = endpointUrl.substring(0, endpointUrl.indexOf("?"));
                            odps.setEndpoint(endpointUrl);
                        }
                        if (StringUtil.isNotBlank(odpsUrl) && odpsUrl.contains("=")) {
                            // The default project is the text between the first and second "=" of
                            // the connection string.
                            odps.setDefaultProject(datasource.getConnectionString().split("=")[1]);
                        }

                        // Every table in the project is listed. With a filter, a table is kept
                        // when its upper-cased name contains the upper-cased filter, so the match
                        // ignores case.
                        for (Table t : odps.tables()) {
                            if (StringUtil.isNotBlank(sqltablename)) {
                                if (StringUtil.toUpperCase(t.getName())
                                        .contains(StringUtil.toUpperCase(sqltablename))) {
                                    sqltablenames.add(t.getName());
                                }
                            }
                            else {
                                sqltablenames.add(t.getName());
                            }
                        }
                    }
                    else {
                        // The choice between Record and String results is made by the kind of
                        // database the source DAO reports, not by the dsType string.
                        if (service1.isDM()) {
                            dmsqltablenames = service1.findList(sql, Record.class, sqlparams.toArray());
                        }
                        else {
                            // findList with String.class reads one string value per row, which is
                            // the single name column each non-DM query selects.
                            sqltablenames = service1.findList(sql, String.class, sqlparams.toArray());
                            // For hive, the names are filtered in Java by a lower-cased substring
                            // match, and null names are skipped. For example, the filter "Ord"
                            // keeps "orders" and drops "users".
                            if (filterTableNames && sqltablenames != null) {
                                List<String> matchedtablenames = new ArrayList<>();
                                String filter = StringUtil.toLowerCase(sqltablename);
                                for (String name : sqltablenames) {
                                    if (name != null && StringUtil.toLowerCase(name).contains(filter)) {
                                        matchedtablenames.add(name);
                                    }
                                }
                                sqltablenames = matchedtablenames;
                            }
                        }
                    }
                    // The source connection is closed before the registered names are read from
                    // the platform database through the separate service DAO.
                    service1.close();

                    // 获取TABLE_BASICINFO中已添加的表
                    String exsitsql = "select sql_tablename from table_basicinfo";
                    List<Object> exsitparams = new ArrayList<>();
                    // With a dsid, only names registered for this source are excluded. With a
                    // blank dsid, names registered under any source are excluded.
                    if (StringUtil.isNotBlank(dsid)) {
                        exsitsql += " where DSID=?";
                        exsitparams.add(dsid);
                    }
                    // Reads the platform-side registry of names that have already been collected.
                    List<String> exsittablenames = service.findList(exsitsql, String.class, exsitparams.toArray());
                    if (exsittablenames != null && !exsittablenames.isEmpty()) {
                        // The registered names are lower-cased so that the contains checks below
                        // ignore case. For example, a registered "T_USER" hides a listed "t_user".
                        for (int i = 0; i < exsittablenames.size(); i++) {
                            exsittablenames.set(i, StringUtil.toLowerCase(exsittablenames.get(i)));
                        }
                    }
                    // 去掉以添加的表
                    if (service1.isDM()) {
                        // DM results are matched on table_name and carry their owner into the grid
                        // row.
                        if (dmsqltablenames != null && !dmsqltablenames.isEmpty()) {
                            if (exsittablenames != null && !exsittablenames.isEmpty()) {
                                for (Record record : dmsqltablenames) {
                                    // Blank names are skipped, and a name is added only when its
                                    // lower-cased form is not among the registered names.
                                    if (StringUtil.isNotBlank(record.getStr("table_name"))) {
                                        if (!exsittablenames.contains(record.getStr("table_name").toLowerCase())) {
                                            addRecord(list, record.getStr("table_name"), record.getStr("owner"));
                                        }
                                    }
                                }
                            }
                            else {
                                // When nothing is registered yet, every DM row is added with its
                                // owner.
                                for (Record record : dmsqltablenames) {
                                    addRecord(list, record.getStr("table_name"), record.getStr("owner"));
                                }
                            }
                        }
                    }
                    else {
                        // Non-DM names are matched the same way but carry no owner, so addRecord
                        // leaves the owner field out.
                        if (exsittablenames != null && !exsittablenames.isEmpty()) {
                            for (String name : sqltablenames) {
                                if (StringUtil.isNotBlank(name)) {
                                    if (!exsittablenames.contains(StringUtil.toLowerCase(name))) {
                                        addRecord(list, name, "");
                                    }
                                }
                            }
                        }
                        else {
                            // When nothing is registered, every listed name is added without a
                            // blank check. addRecord then omits the name field for a blank entry.
                            for (String name : sqltablenames) {
                                addRecord(list, name, "");
                            }
                        }
                    }
                    // The row count is set to the full list size, so the grid reports every
                    // unregistered table found.
                    this.setRowCount(list.size());
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * Appends one grid row to list. Only the name and owner values that are not blank are set, but
     * the row is appended even when both are blank.
     */
    public void addRecord(List<Record> list, String name, String owner) {

        Record record = new Record();
        if (StringUtil.isNotBlank(name)) {
            record.set("name", name);
        }
        if (StringUtil.isNotBlank(owner)) {
            record.set("owner", owner);
        }
        list.add(record);
    }

    /**
     * Registers each selected table and then its columns, and returns a success or failure message
     * for the page. Each selected grid key is used as the source table name.
     */
    public String addTable() {

        // The keys come from the cached grid model, so they are the names the user ticked on the
        // list that fetchData produced.
        List<String> keys = getTableData().getSelectKeys();
        DataSource datasource = new DataSourceService9().getDataSourceByID(dsid);
        // This source DAO is used only for the MIS checks below. It is closed in the finally
        // block.
        DataSourceConfig datasourceconfig = IDataSourceService.changeDsToDatasourceConfig(datasource);
        CommonDao service1 = CommonDao.getInstance(datasourceconfig);
        boolean isMIS = false;
        boolean iszyml = false;
        CommonDao servicezyml = null;
        // The zyml catalog connection is read from the eiAnalyse configuration section. It is
        // opened only when the URL, user name and password are all non-blank, and otherwise
        // servicezyml stays null and zyml lookups are skipped.
        String zymldatasourceurl = ConfigUtil.getConfigValue("eiAnalyse", "zymldatasourceurl");
        String zymlusername = ConfigUtil.getConfigValue("eiAnalyse", "zymlusername");
        String zymlpassword = ConfigUtil.getConfigValue("eiAnalyse", "zymlpassword");
        if (StringUtil.isNotBlank(zymldatasourceurl) && StringUtil.isNotBlank(zymlusername)
                && StringUtil.isNotBlank(zymlpassword)) {
            servicezyml = CommonDao.getInstance(new DataSourceConfig(zymldatasourceurl, zymlusername, zymlpassword));
        }
        try {
            // Each key gets its own basic-info row. Both flags are reset at the start of every
            // iteration so that one table's source does not carry over to the next.
            for (int k = 0; k < keys.size(); k++) {
                isMIS = false;
                iszyml = false;
                String key = keys.get(k);
                TableBasicInfo infoMap = new TableBasicInfo();
                // A new random UUID becomes the TableGuid of the row.
                String uuid = UUID.randomUUID().toString();
                infoMap.put("TableGuid", uuid);
                infoMap.put("Sql_TableName", key);
                // This is the connection string stored for the current dsid on the platform. Both
                // the zyml and the MIS matches compare against it, so a table is linked only when
                // it comes from the same physical database.
                String connstrself = service.queryString(
                        "select CONNECTIONSTRING from datasource where dsid=?", new Object[] {
                                dsid });
                List<Record> resultlistzyml = new ArrayList<Record>();
                List<Record> resultlistmis = new ArrayList<Record>();
                // The zyml catalog counts as holding this table when one of its tables has the
                // same SqlTableName and its data source has the same connection string.
                if (servicezyml != null) {
                    resultlistzyml = servicezyml.findList("select * from metadata_tablebasicinfo a " + "INNER JOIN "
                            + "metadata_datasource b on a.DsID=b.DsID where a.SqlTableName=?"
                            + " and b.ConnectionString=?", Record.class, new Object[] {
                                    key, connstrself });
                    if (!resultlistzyml.isEmpty()) {
                        iszyml = true;
                    }
                }
                // For sqlserver, the source is treated as a MIS system when it has its own
                // table_basicinfo table. Its rows for the key are then checked, one by one, for a
                // matching connection string.
                if ("sqlserver".equalsIgnoreCase(datasource.getDsType())) {
                    // 判断是否为MIS子系统
                    String ismistablename = service1
                            .queryString(
                                    "select name from sys.tables where 1=1 and name like 'table_basicinfo'", new Object[] {
                                            String.class });
                    // A blank result means the source has no table_basicinfo, so isMIS stays false
                    // and the table keeps its own name.
                    if (StringUtil.isNotBlank(ismistablename)) {
                        resultlistmis = service1.findList("select * from table_basicinfo a where a.sql_tablename=?",
                                Record.class, new Object[] {
                                        key });
                        for (Record rmis : resultlistmis) {
                            // The default is the source's own connection string. When the MIS row
                            // names a dsid, that dsid's connection string in the source's
                            // datasource table is used instead.
                            String misconnstr = service1.getDataSource().getConntectionStr();
                            if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
                                misconnstr = service1.queryString(
                                        "select CONNECTIONSTRING from datasource where dsid='" + rmis.getStr("dsid")
                                                + "'", new Object[] {
                                                        String.class });
                            }
                            // The first row whose connection string equals connstrself sets isMIS
                            // and ends the scan.
                            if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
                                isMIS = true;
                                break;
                            }
                        }

                    }
                }
                else if ("dm".equalsIgnoreCase(datasource.getDsType())) {
                    // 判断是否为MIS子系统
                    String ismistablename = service1
                            .queryString(
                                    "select table_name from DBA_tables where 1=1 and table_name like 'table_basicinfo'", new Object[] {
                                            String.class });
                    // In the "dm" branch, the table_basicinfo rows and the datasource connection
                    // strings are read through the platform DAO service. Only the existence check
                    // uses the source DAO.
                    if (StringUtil.isNotBlank(ismistablename)) {
                        resultlistmis = service.findList("select * from table_basicinfo a where a.sql_tablename=?",
                                Record.class, new Object[] {
                                        key });
                        for (Record rmis : resultlistmis) {
                            String misconnstr = service1.getDataSource().getConntectionStr();
                            if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
                                misconnstr = service
                                        .queryString(
                                                "select CONNECTIONSTRING from datasource where dsid='" + rmis.getStr("dsid")
                                                        + "'", new Object[] {
                                                                String.class });
                            }
                            if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
                                isMIS = true;
                                break;
                            }
                        }

                    }
                }
                else if ("mysql".equalsIgnoreCase(datasource.getDsType())
                        || "dorisdb".equalsIgnoreCase(datasource.getDsType())) {
                    // 判断是否为MIS子系统
                    String ismistablename = service1.queryString("SHOW TABLES LIKE 'table_Basicinfo'", new Object[] {
                            String.class });
                    // For mysql and dorisdb, SHOW TABLES LIKE returns a name only when
                    // table_basicinfo exists. The MIS check then follows the same steps as the
                    // sqlserver branch.
                    if (StringUtil.isNotBlank(ismistablename)) {
                        resultlistmis = service1.findList("select * from table_basicinfo a where a.sql_tablename=?",
                                Record.class, new Object[] {
                                        key });
                        for (Record rmis : resultlistmis) {
                            String misconnstr = service1.getDataSource().getConntectionStr();
                            if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
                                misconnstr = service1.queryString(
                                        "select CONNECTIONSTRING from datasource where dsid='" + rmis.getStr("dsid")
                                                + "'", new Object[] {
                                                        String.class });
                            }
                            if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
                                isMIS = true;
                                break;
                            }
                        }
                    }
                    else {
                        // 非MIS子系统时，取表说明作为表名称
                        String tableComment = "";
                        // When the source is not a MIS system, the MySQL table comment becomes
                        // TableName. It is looked up by the source DAO's database name and the
                        // key, and it is put into infoMap only when it is not blank.
                        String sql = "select TABLE_COMMENT from INFORMATION_SCHEMA.Tables where table_schema = ? and TABLE_NAME = ?";
                        tableComment = service1.queryString(sql, new Object[] {
                                service1.getDataSource().getDbName(), key });
                        if (StringUtil.isNotBlank(tableComment)) {
                            infoMap.put("TableName", tableComment);
                        }
                    }
                }
                else if ("oracle".equalsIgnoreCase(datasource.getDsType())) {
                    // 判断是否为MIS子系统
                    String ismistablename = service1
                            .queryString(
                                    "select t.table_name from user_tables t where 1=1 and t.table_name like 'TABLE_BASICINFO'", new Object[] {
                                            String.class });
                    // For oracle, the existence check looks for the upper-case name in
                    // user_tables. The rest follows the same steps as the sqlserver branch.
                    if (StringUtil.isNotBlank(ismistablename)) {
                        resultlistmis = service1.findList("select * from table_basicinfo a where a.sql_tablename=?",
                                Record.class, new Object[] {
                                        key });
                        for (Record rmis : resultlistmis) {
                            String misconnstr = service1.getDataSource().getConntectionStr();
                            if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
                                misconnstr = service1.queryString(
                                        "select CONNECTIONSTRING from datasource where dsid='" + rmis.getStr("dsid")
                                                + "'", new Object[] {
                                                        String.class });
                            }
                            if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
                                isMIS = true;
                                break;
                            }
                        }

                    }
                }
                // The display name is chosen in this order: the zyml tablename, then the MIS
                // tablename, then a table comment already put in, and finally the key itself. For
                // example, a MySQL table with comment "Orders" and no zyml or MIS match is saved
                // with the name "Orders".
                if (iszyml) {
                    // 如果TableBasicInfo中有数据，则用表中的表名称和字段名称
                    String tablename = resultlistzyml.get(0).getStr("tablename");
                    if (StringUtil.isNotBlank(tablename)) {
                        infoMap.put("TableName", tablename);
                    }
                    else {
                        infoMap.put("TableName", key);
                    }
                }
                else if (isMIS) {
                    // 如果TableBasicInfo中有数据，则用表中的表名称和字段名称
                    String tablename = resultlistmis.get(0).getStr("tablename");
                    if (StringUtil.isNotBlank(tablename)) {
                        infoMap.put("TableName", tablename);
                    }
                    else {
                        infoMap.put("TableName", key);
                    }
                }
                else {
                    // containsKey keeps a MySQL comment that was set above. Every other case falls
                    // back to the raw table name.
                    if (!infoMap.containsKey("TableName")) {
                        infoMap.put("TableName", key);
                    }
                }
                // Every row is tied to the current source and starts with order number 0 and table
                // type 0.
                infoMap.put("DsID", dsid);
                infoMap.put("orderNum", 0);
                infoMap.put("tabletype", 0);
                // 达梦数据库为新增主键赋值
                if (service.isDM()) {
                    // When the platform database is DM, identity_insert is turned on around the
                    // insert so that a value can be written to the identity column, and it is
                    // turned off right after.
                    service.execute("set identity_insert table_basicinfo on", new Object[0]);
                }
                tablebasicinfo.addBasicInfo(infoMap);
                if (service.isDM()) {
                    service.execute("set identity_insert table_basicinfo off", new Object[0]);
                }
            }
            // A second pass over the keys, run only after every basic-info row has been written,
            // because getFieldList finds each table's tableid by name and dsid. The zyml DAO is
            // passed in and must stay open until this pass ends.
            for (int k = 0; k < keys.size(); k++) {
                String key = keys.get(k);
                // 保存表结构
                getFieldList(key, servicezyml);
            }
        }
        catch (Exception e) {
            // Any exception stops the remaining keys and returns the failure text. Rows that were
            // written before the exception are not removed by this method.
            e.printStackTrace();
            return "采集失败！";
        }
        finally {
            // The source DAO and the zyml DAO are closed whether the method succeeds or fails. The
            // per-table DAOs are opened and closed inside getFieldList.
            service1.close();
            if (servicezyml != null) {
                servicezyml.close();
            }
        }
        // The log entry is written only on success, because the catch block returns before it. It
        // lists all the selected keys as one string.
        insertOperateLog("增加", subsystem_type, "采集元数据，表名为：" + keys.toString(), "Table_BasicInfo,TABLE_STRUCT", null,
                moduleName, moduleUrl);
        return "采集成功！";
    }

    /**
     * Reads one table's columns and writes them as TableStruct rows under the tableid that
     * addTable created. It also copies linked catalog entries and code lists into the platform. It
     * opens its own DAO on the source and closes it at the end.
     */
    public void getFieldList(String tablename, CommonDao servicezyml) {

        DataSource datasource = new DataSourceService9().getDataSourceByID(dsid);
        DataSourceConfig datasourceconfig = IDataSourceService.changeDsToDatasourceConfig(datasource);
        CommonDao service1 = CommonDao.getInstance(datasourceconfig);
        String sql = "";
        List<Record> lst = new ArrayList<Record>();
        // The tableid is looked up by the table name and dsid. If addTable has not yet inserted
        // the row, this returns nothing and the struct rows would carry no table id.
        String tableid = service.queryString("select tableid  from table_basicinfo WHERE SQL_TABLENAME=? and dsid=?",
                new Object[] {
                        tablename, dsid });
        String tarTableID = "";
        boolean isMIS = false;
        boolean iszyml = false;
        // This is the same connection-string match key that addTable uses. It is re-read here
        // because this method is also reached on its own.
        String connstrself = service.queryString(
                "select CONNECTIONSTRING from datasource where dsid=?", new Object[] { dsid });
        List<Record> resultlistzyml = new ArrayList<Record>();
        List<Record> resultlistmis = new ArrayList<Record>();
        // The zyml detection is the same as in addTable: the same table name together with the
        // same connection string on the catalog side.
        if (servicezyml != null) {
            List<Object> paramsList = new ArrayList<>();
            String zymlSql = "select * "
                    + "from metadata_tablebasicinfo a INNER JOIN metadata_datasource b on a.DsID=b.DsID " + "where a.SqlTableName=? and b.ConnectionString=?";
            paramsList.add(tablename);
            paramsList.add(connstrself);
            resultlistzyml = servicezyml.findList(zymlSql, Record.class,paramsList.toArray());
            if (!resultlistzyml.isEmpty()) {
                iszyml = true;
            }
        }
        // The MIS detection here covers only sqlserver, mysql/dorisdb and oracle. For any other
        // dsType, isMIS stays false.
        if ("sqlserver".equalsIgnoreCase(datasource.getDsType())) {
            // 判断是否为MIS子系统
            String ismistablename = service1
                    .queryString(
                            "select name from sys.tables where 1=1 and name like 'table_basicinfo'", new Object[] { String.class });
            if (StringUtil.isNotBlank(ismistablename)) {
                List<Object> paramsList = new ArrayList<>();
                String misSql = "select * from table_basicinfo a where a.sql_tablename=?";
                paramsList.add(tablename);
                resultlistmis = service1.findList(misSql, Record.class,paramsList.toArray());
                for (Record rmis : resultlistmis) {
                    // The default is the source's own connection string. A dsid on the MIS row
                    // replaces it with that dsid's connection string from the source's datasource
                    // table.
                    String misconnstr = service1.getDataSource().getConntectionStr();
                    if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
                        misconnstr = service1.queryString(
                                "select CONNECTIONSTRING from datasource where dsid='" + rmis.getStr("dsid") + "'", new Object[] {
                                        String.class });
                    }
                    // The first match sets isMIS and stops the scan.
                    if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
                        isMIS = true;
                        break;
                    }
                }

            }
        }
        else if ("mysql".equalsIgnoreCase(datasource.getDsType()) || "dorisdb".equalsIgnoreCase(datasource.getDsType())) {
            // 判断是否为MIS子系统
            String ismistablename = service1.queryString("SHOW TABLES LIKE 'table_Basicinfo'", new Object[] { String.class });
            // SHOW TABLES LIKE returns a name only when the source has a table_basicinfo table.
            if (StringUtil.isNotBlank(ismistablename)) {
                List<Object> paramsList = new ArrayList<>();
                String misSql = "select * from table_basicinfo a where a.sql_tablename=?";
                paramsList.add(tablename);
                resultlistmis = service1.findList(misSql, Record.class,paramsList.toArray());
                for (Record rmis : resultlistmis) {
                    String misconnstr = service1.getDataSource().getConntectionStr();
                    if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
                        misconnstr = service1.queryString(
                                "select CONNECTIONSTRING from datasource where dsid='" + rmis.getStr("dsid") + "'", new Object[] {
                                        String.class });
                    }
                    if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
                        isMIS = true;
                        break;
                    }
                }
            }
        }
        else if ("oracle".equalsIgnoreCase(datasource.getDsType())) {
            // 判断是否为MIS子系统
            String ismistablename = service1
                    .queryString(
                            "select t.table_name from user_tables t where 1=1 and t.table_name like 'TABLE_BASICINFO'", new Object[] {
                                    String.class });
            // For oracle, the table is recognized by its upper-case name in user_tables.
            if (StringUtil.isNotBlank(ismistablename)) {
                List<Object> paramsList = new ArrayList<>();
                String misSql = "select * from table_basicinfo a where a.sql_tablename=?";
                paramsList.add(tablename);
                resultlistmis = service1.findList(misSql, Record.class,paramsList.toArray());
                for (Record rmis : resultlistmis) {
                    String misconnstr = service1.getDataSource().getConntectionStr();
                    if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
                        misconnstr = service1.queryString(
                                "select CONNECTIONSTRING from datasource where dsid='" + rmis.getStr("dsid") + "'", new Object[] {
                                        String.class });
                    }
                    if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
                        isMIS = true;
                        break;
                    }
                }

            }
        }
        // 如果TableBasicInfo中有数据，则用表中的表名称和字段名称
        if (iszyml) {
            // The zyml path reads columns from metadata_tablestruct for the first matched catalog
            // table. Its columns are aliased to the common names that the write loop expects, such
            // as columnname, columntype and codeid.
            tarTableID = resultlistzyml.get(0).getStr("tableguid");
            sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,"
                    + "notnull as isnullable,defaultvalue as columndefault, Description as columndes,ISFOREIGNKEY as columnkey,issecret as scale,codename as codeid"
                    + " from metadata_tablestruct where tableguid='" + tarTableID + "' order by ordernum desc";
            // 勾选表对接到目录表EIATABLE_CATEGORY中
            String catalogguid = servicezyml.queryString("select catalogguid from pres_resource_tableinfo where tableguid='"
                    + tarTableID + "'", new Object[] {
                            String.class });
            // The chosen table is linked to a local category only when the zyml catalog has a
            // resource entry for it.
            if (StringUtil.isNotBlank(catalogguid)) {
                List<Record> preslsts = servicezyml.findList("select * from pres_basicinfo where rowguid='" + catalogguid
                        + "'", Record.class);
                if (!preslsts.isEmpty() && StringUtil.isNotBlank(preslsts.get(0).getStr("resourcesguid"))) {
                    // resourcesguid holds two parts separated by "/". For example, "g1/R01" gives
                    // parent guid "g1" and category number "R01", which together with dsid
                    // identify the local category.
                    String rguid = preslsts.get(0).getStr("resourcesguid").split("/")[0];
                    String resourcecode = preslsts.get(0).getStr("resourcesguid").split("/")[1];
                    List<Record> lsteiacatalsts = service
                            .findList("select * from eiatable_category where CATEGORYNUM=? and dsid=? and ParentCatalogGuid=?",
                                    Record.class, resourcecode, dsid, rguid);
                    // When the category already exists, its name is refreshed and the table is
                    // pointed at its CATEGORYID.
                    if (!lsteiacatalsts.isEmpty()) {
                        service.execute("update eiatable_category set CATEGORYNAME=? where CATEGORYNUM=? and dsid=? and ParentCatalogGuid=?",
                                preslsts.get(0).getStr("resourcesname"), resourcecode, dsid, rguid);
                        service.execute("update table_basicinfo set CategoryNum='" + lsteiacatalsts.get(0).getStr("CATEGORYID")
                                + "' where tableid='" + tableid + "'");
                    }
                    else {
                        // When it is missing, the category is inserted and then read back by
                        // number, dsid and parent to obtain its generated CATEGORYID for the
                        // table's CategoryNum.
                        Record re = new Record("eiatable_category");
                        re.put("CATEGORYNUM", resourcecode);
                        re.put("CATEGORYNAME", preslsts.get(0).getStr("resourcesname"));
                        re.put("ParentCatalogGuid", rguid);
                        re.put("zymlcatalogguid", preslsts.get(0).getStr("rowguid"));
                        re.put("dsid", dsid);
                        service.insert(re);
                        List<Record> lstss = service.findList("select * from eiatable_category where CATEGORYNUM=?"
                                + " and dsid=? and ParentCatalogGuid=?", Record.class, resourcecode, dsid, rguid);
                        service.execute("update table_basicinfo set CategoryNum='" + lstss.get(0).getStr("CATEGORYID")
                                + "' where tableid='" + tableid + "'");
                    }
                    // 获取所有父级目录
                    insertCatelogByParent(rguid, servicezyml);
                }
            }
            // 获取关联代码信息
            String sqlcode = "select codename from metadata_tablestruct where tableguid='" + tarTableID
                    + "' and ifnull(codename,'')!='' order by ordernum desc";
            // The codename column of metadata_tablestruct holds code guids. Each one is resolved
            // to a name through metadata_codemain below.
            List<String> codeNamelst = servicezyml.findList(sqlcode, String.class);

            for (String codeguid : codeNamelst) {
                String codeName = servicezyml.queryString("select codename from metadata_codemain where codeguid='" + codeguid
                        + "'", new Object[] {
                                String.class });
                // A code list is copied only when the platform's code_main has no entry with that
                // name, so each name is imported at most once.
                if (service.queryInt("select count(*) from code_main where codename='" + codeName + "'", new Object[] {
                        Integer.class }) == 0) {
                    Record metacodemain = servicezyml.find("select * from metadata_codemain where codeguid='" + codeguid + "'",
                            Record.class);
                    // A blank levnum is stored as null. The new CodeID is then read back by name
                    // through CodeMainService9 and used for the items.
                    service.execute("insert into code_main(codename,LEVNUM,CATEGORYNUM,description) values(?,?,?,?)",
                            new Object[] { codeName, StringUtil.isBlank(metacodemain.getStr("levnum")) ? null
                                    : metacodemain.getStr("levnum"), metacodemain.getStr("categorynum"),
                                    metacodemain.getStr("description") });
                    String codeidnew = new CodeMainService9().getCodeMainByName(codeName).getCodeID() + "";
                    List<Record> items = servicezyml.findList("select * from metadata_codeitems where codeguid='"
                            + metacodemain.getStr("codeguid") + "'", Record.class);
                    for (Record codeitems : items) {
                        String insrtsql = "";
                        // FULLTEXT is quoted with backquotes on MySQL because it is a reserved
                        // word there. The other dialects use the bare column name.
                        if (service.isMySql()) {
                            insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,"
                                    + "DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values"
                                    + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        }
                        else {
                            insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,"
                                    + "DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values"
                                    + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        }
                        // Items keep their catalog itemguid as itemid. INPABR, DMHND and I18NKEY
                        // are written as empty strings, and INPFRQ and YESPRV as null.
                        service.execute(insrtsql,
                                new Object[] { codeitems.getStr("itemguid"), codeitems.getStr("itemtext"),
                                        codeitems.getStr("itemvalue"), codeitems.getStr("itemlevcode"),
                                        Integer.valueOf(codeidnew), StringUtil.isBlank(codeitems.getStr("orderno")) ? null
                                                : codeitems.getStr("orderno"),
                                        codeitems.getStr("dmabr1"), codeitems.getStr("dmabr2"), "", null, null, "",
                                        codeitems.getStr("fulltext"), "" });
                    }
                }
            }

            // The zyml column rows replace any others. The branches below run their own queries
            // only when iszyml is false.
            lst = servicezyml.findList(sql, Record.class);
        }
        if ("sqlserver".equalsIgnoreCase(datasource.getDsType())) {
            // For a MIS source, columns come from the source's own Table_Struct for the first MIS
            // row's tableid, and they are aliased to the common names the write loop expects.
            if (!iszyml && isMIS) {
                // 如果TableBasicInfo中有数据，则用表中的表名称和字段名称
                tarTableID = resultlistmis.get(0).getStr("tableid");
                sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,"
                        + "notnull as isnullable,fielddefaultvalue as columndefault, fielddesc as columndes,"
                        + "ISFOREIGNKEY as columnkey,fieldjd as scale  from Table_Struct where TableID='" + tarTableID
                        + "'";
                // 获取关联代码信息
                String sqlcode = "select DATASOURCE_CODENAME from table_struct where TABLEID='" + tarTableID + "'";
                List<String> codeNamelst = service1.findList(sqlcode, String.class);

                for (String codeName : codeNamelst) {
                    if (StringUtil.isNotBlank(codeName)) {
                        // A code named in the source's table_struct is handled here only when the
                        // platform's code_main already has an entry with that name.
                        if (service
                                .queryInt("select count(*) from code_main where codename='" + codeName + "'", new Object[] {
                                        Integer.class }) > 0) {
                            CodeMain codemainmis = new CodeMainService9().getCodeMainByName(codeName);
                            service.insert(codemainmis);
                            String codeidnew = codemainmis.getCodeID() + "";
                            List<CodeItems> items = new CodeItemsService9()
                                    .getCodeItemsListByItemText(codemainmis.getCodeID() + "", "");
                            for (CodeItems codeitems : items) {
                                codeitems.setCodeId(Integer.valueOf(codeidnew));
                                String insrtsql = "";
                                if (service.isMySql()) {
                                    insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,"
                                            + "DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values"
                                            + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                }
                                else {
                                    insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,"
                                            + "DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values"
                                            + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                }
                                service.execute(insrtsql,
                                        new Object[] { codeitems.getItemId(), codeitems.getItemText(),
                                                codeitems.getItemValue(), codeitems.getItemLevCode(), codeitems.getCodeId(),
                                                codeitems.getOrderNo(), codeitems.getDmAbr1(), codeitems.getDmAbr2(),
                                                codeitems.getInpAbr(), codeitems.getInpFrq(), codeitems.getYesPrv(),
                                                codeitems.getDmHnd(), codeitems.getFullText(), "" });
                            }
                        }
                    }
                }
                lst = service1.findList(sql, Record.class);
            }
            else if (!iszyml && !isMIS) {
                // The non-MIS sqlserver query reads the system views. columnkey is '1' for a
                // column in a PK index, isnullable is '1' or empty, the default comes from
                // syscomments, and the description comes from the MS_Description extended
                // property. Rows follow the column order.
                sql = "SELECT  col.name AS columnname ," + "ISNULL(cast(ep.[value] as varchar(500)),'') AS columndes ,"
                        + "t.name AS columntype ," + "col.length AS columnlength ,"
                        + "ISNULL(convert(varchar(100),COLUMNPROPERTY(col.id, col.name, 'Scale')), 0) AS scale ," + "CASE "
                        + "WHEN EXISTS ( SELECT 1 " + "FROM dbo.sysindexes si "
                        + "INNER JOIN dbo.sysindexkeys sik ON si.id = sik.id AND si.indid = sik.indid "
                        + "INNER JOIN dbo.syscolumns sc ON sc.id = sik.id AND sc.colid = sik.colid "
                        + "INNER JOIN dbo.sysobjects so ON so.name = si.name  AND so.xtype = 'PK' "
                        + "WHERE    sc.id = col.id AND sc.colid = col.colid ) THEN '1' ELSE '' END AS columnkey ,"
                        + "CASE WHEN col.isnullable = 1 THEN '1' ELSE '' END AS isnullable , " + "ISNULL(comm.text, '') AS columndefault "
                        + "FROM dbo.syscolumns col "
                        + "LEFT  JOIN dbo.systypes t ON col.xtype = t.xusertype "
                        + " inner JOIN dbo.sysobjects obj ON col.id = obj.id AND obj.xtype = 'U' AND obj.status >= 0 "
                        + " LEFT  JOIN dbo.syscomments comm ON col.cdefault = comm.id "
                        + " LEFT  JOIN sys.extended_properties ep ON col.id = ep.major_id AND col.colid = ep.minor_id AND ep.name = 'MS_Description' "
                        + "LEFT  JOIN sys.extended_properties epTwo ON obj.id = epTwo.major_id AND epTwo.minor_id = 0 AND epTwo.name = 'MS_Description' "
                        + "WHERE obj.name = ? ORDER BY col.colorder ";
                lst = service1.findList(sql, Record.class, new Object[] { tablename });
            }
        }
        else if ("mysql".equalsIgnoreCase(datasource.getDsType())) {
            // The MIS path for mysql follows the same steps as the sqlserver MIS path, against the
            // source's Table_Struct.
            if (!iszyml && isMIS) {
                // 如果TableBasicInfo中有数据，则用表中的表名称和字段名称
                tarTableID = resultlistmis.get(0).getStr("tableid");
                sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,"
                        + "notnull as isnullable,fielddefaultvalue as columndefault, fielddesc as columndes,"
                        + "ISFOREIGNKEY as columnkey,fieldjd as scale  from Table_Struct where TableID='" + tarTableID
                        + "'";
                // 获取关联代码信息
                String sqlcode = "select DATASOURCE_CODENAME from table_struct where TABLEID='" + tarTableID + "'";
                List<String> codeNamelst = service1.findList(sqlcode, String.class);

                for (String codeName : codeNamelst) {
                    if (StringUtil.isNotBlank(codeName)) {
                        if (service
                                .queryInt("select count(*) from code_main where codename='" + codeName + "'", new Object[] {
                                        Integer.class }) > 0) {
                            CodeMain codemainmis = new CodeMainService9().getCodeMainByName(codeName);
                            service.insert(codemainmis);
                            String codeidnew = codemainmis.getCodeID() + "";
                            List<CodeItems> items = new CodeItemsService9()
                                    .getCodeItemsListByItemText(codemainmis.getCodeID() + "", "");
                            for (CodeItems codeitems : items) {
                                codeitems.setCodeId(Integer.valueOf(codeidnew));
                                String insrtsql = "";
                                if (service.isMySql()) {
                                    insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,"
                                            + "DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values"
                                            + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                }
                                else {
                                    insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,"
                                            + "DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values"
                                            + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                }
                                service.execute(insrtsql,
                                        new Object[] { codeitems.getItemId(), codeitems.getItemText(),
                                                codeitems.getItemValue(), codeitems.getItemLevCode(), codeitems.getCodeId(),
                                                codeitems.getOrderNo(), codeitems.getDmAbr1(), codeitems.getDmAbr2(),
                                                codeitems.getInpAbr(), codeitems.getInpFrq(), codeitems.getYesPrv(),
                                                codeitems.getDmHnd(), codeitems.getFullText(), "" });
                            }
                        }
                    }
                }
                lst = service1.findList(sql, Record.class);
            }
            else if (!iszyml && !isMIS) {
                // information_schema.COLUMNS is read for this schema and table. NUMERIC_PRECISION
                // is kept as precision because, for MySQL numeric and integer columns, the write
                // loop uses it as the field length.
                sql = "SELECT COLUMN_NAME as columnname,convert(DATA_TYPE using utf8) as columntype,CHARACTER_MAXIMUM_LENGTH as columnlength,IS_NULLABLE as isnullable,COLUMN_DEFAULT as columndefault,"
                        + "COLUMN_COMMENT as columndes,NUMERIC_PRECISION as `precision`,NUMERIC_SCALE as scale,"
                        + "COLUMN_KEY as columnkey  FROM INFORMATION_SCHEMA.COLUMNS where  table_schema=?"
                        + " and table_name = ?";
                lst = service1.findList(sql, Record.class, new Object[] {
                        datasource.getDbname(), tablename });
            }

        }
        else if ("dorisdb".equalsIgnoreCase(datasource.getDsType())) {
            // dorisdb always reads information_schema, even when addTable found a MIS match.
            // DATA_TYPE is read as it is, without the utf8 conversion used for mysql.
            sql = "SELECT COLUMN_NAME as columnname,DATA_TYPE as columntype,CHARACTER_MAXIMUM_LENGTH as columnlength,IS_NULLABLE as isnullable,COLUMN_DEFAULT as columndefault,"
                    + "COLUMN_COMMENT as columndes,NUMERIC_PRECISION as `precision`,NUMERIC_SCALE as scale,"
                    + "COLUMN_KEY as columnkey  FROM INFORMATION_SCHEMA.COLUMNS where  table_schema=?"
                    + " and table_name = ?";
            lst = service1.findList(sql, Record.class, new Object[] {
                    datasource.getDbname(), tablename });

        }
        else if ("odps".equalsIgnoreCase(datasource.getDsType())) {
            // The ODPS columns come from the SDK table schema. The endpoint and project are parsed
            // the same way as in fetchData, and only each column's name and type name are
            // recorded.
            Account account = new AliyunAccount(datasource.getLoginUser(), datasource.getLoginPwd());
            Odps odps = new Odps(account);
            String odpsUrl = datasource.getConnectionString();
            String endpointUrl = odpsUrl.replace("jdbc:odps:", "");
            if (StringUtil.isNotBlank(endpointUrl) && odpsUrl.contains("?")) {
                endpointUrl = endpointUrl.substring(0, endpointUrl.indexOf("?"));
                odps.setEndpoint(endpointUrl);
            }
            if (StringUtil.isNotBlank(odpsUrl) && odpsUrl.contains("=")) {
                odps.setDefaultProject(datasource.getConnectionString().split("=")[1]);
            }
            if (StringUtil.isNotBlank(tablename)) {
                for (Table t : odps.tables()) {
                    // The table name must match exactly, including case, for its columns to be
                    // read.
                    if (tablename.equals(t.getName())) {
                        List<Column> columns = t.getSchema().getColumns();
                        for (Column column : columns) {
                            Record record = new Record();
                            record.set("columnname", column.getName());
                            record.set("columntype", column.getTypeInfo().getTypeName());
                            lst.add(record);
                        }
                    }
                }
            }
        }
        else if ("dm".equalsIgnoreCase(datasource.getDsType())) {
            // This MIS path is reached only if isMIS is true, and no detection branch above sets
            // it for "dm".
            if (!iszyml && isMIS) {
                // 如果TableBasicInfo中有数据，则用表中的表名称和字段名称
                tarTableID = resultlistmis.get(0).getStr("tableid");
                sql = "select fieldname as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,"
                        + "notnull as isnullable,fielddefaultvalue as columndefault, fielddesc as columndes,"
                        + "ISFOREIGNKEY as columnkey,fieldjd as scale  from Table_Struct where TableID='" + tarTableID
                        + "'";
                // 获取关联代码信息
                String sqlcode = "select DATASOURCE_CODENAME from table_struct where TABLEID='" + tarTableID + "'";
                List<String> codeNamelst = service1.findList(sqlcode, String.class);

                for (String codeName : codeNamelst) {
                    if (StringUtil.isNotBlank(codeName)) {
                        if (service
                                .queryInt("select count(*) from code_main where codename='" + codeName + "'", new Object[] {
                                        Integer.class }) > 0) {
                            CodeMain codemainmis = new CodeMainService9().getCodeMainByName(codeName);
                            service.insert(codemainmis);
                            String codeidnew = codemainmis.getCodeID() + "";
                            List<CodeItems> items = new CodeItemsService9()
                                    .getCodeItemsListByItemText(codemainmis.getCodeID() + "", "");
                            for (CodeItems codeitems : items) {
                                codeitems.setCodeId(Integer.valueOf(codeidnew));
                                String insrtsql = "";
                                if (service.isMySql()) {
                                    insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,"
                                            + "DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values"
                                            + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                }
                                else {
                                    insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,"
                                            + "DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values"
                                            + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                }
                                service1.execute(insrtsql, new Object[] { codeitems.getItemId(), codeitems.getItemText(),
                                        codeitems.getItemValue(), codeitems.getItemLevCode(), codeitems.getCodeId(),
                                        codeitems.getOrderNo(), codeitems.getDmAbr1(), codeitems.getDmAbr2(),
                                        codeitems.getInpAbr(), codeitems.getInpFrq(), codeitems.getYesPrv(),
                                        codeitems.getDmHnd(), codeitems.getFullText(), "" });
                            }
                        }
                    }
                }
                lst = service1.findList(sql, Record.class);
            }
            else if (!iszyml && !isMIS) {
                // DM columns come from dba_tab_columns, with comments joined by column name, and
                // both sides are filtered to the table. The owner is carried through and saved as
                // each field's datasource.
                sql = "SELECT distinct(a.COLUMN_NAME) as columnname, a.DATA_TYPE as columntype, a.DATA_LENGTH as columnlength ,"
                        + "a.NULLABLE as isnullable,a.DATA_DEFAULT as columndefault,c.COMMENTS as columndes ,"
                        + "a.DATA_PRECISION as \"precision\",a.DATA_SCALE as scale,a.owner as owner "
                        + "from dba_tab_columns a left join dba_col_comments c on a.COLUMN_NAME=c.COLUMN_NAME "
                        + "where a.table_name=? and c.table_name=?";
                lst = service1.findList(sql, Record.class, new Object[] { tablename, tablename });
            }
        }
        else if ("oracle".equalsIgnoreCase(datasource.getDsType())) {
            if (!iszyml && isMIS) {
                // 如果TableBasicInfo中有数据，则用表中的表名称和字段名称
                tarTableID = resultlistmis.get(0).getStr("tableid");
                sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,"
                        + "notnull as isnullable,fielddefaultvalue as columndefault, fielddesc as columndes,"
                        + "ISFOREIGNKEY as columnkey,fieldjd as scale  from Table_Struct where TableID='" + tarTableID
                        + "'";
                // 获取关联代码信息
                String sqlcode = "select DATASOURCE_CODENAME from table_struct where TABLEID='" + tarTableID + "'";
                List<String> codeNamelst = service1.findList(sqlcode, String.class);

                for (String codeName : codeNamelst) {
                    if (StringUtil.isNotBlank(codeName)) {
                        if (service
                                .queryInt("select count(*) from code_main where codename='" + codeName + "'", new Object[] {
                                        Integer.class }) > 0) {
                            CodeMain codemainmis = new CodeMainService9().getCodeMainByName(codeName);
                            service.insert(codemainmis);
                            String codeidnew = codemainmis.getCodeID() + "";
                            List<CodeItems> items = new CodeItemsService9()
                                    .getCodeItemsListByItemText(codemainmis.getCodeID() + "", "");
                            for (CodeItems codeitems : items) {
                                codeitems.setCodeId(Integer.valueOf(codeidnew));
                                String insrtsql = "";
                                if (service.isMySql()) {
                                    insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,"
                                            + "DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values"
                                            + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                }
                                else {
                                    insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,"
                                            + "DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values"
                                            + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                }
                                service.execute(insrtsql,
                                        new Object[] { codeitems.getItemId(), codeitems.getItemText(),
                                                codeitems.getItemValue(), codeitems.getItemLevCode(), codeitems.getCodeId(),
                                                codeitems.getOrderNo(), codeitems.getDmAbr1(), codeitems.getDmAbr2(),
                                                codeitems.getInpAbr(), codeitems.getInpFrq(), codeitems.getYesPrv(),
                                                codeitems.getDmHnd(), codeitems.getFullText(), "" });
                            }
                        }
                    }
                }
                lst = service1.findList(sql, Record.class);
            }
            else if (!iszyml && !isMIS) {
                // Oracle columns come from USER_TAB_COLUMNS, which gives no default or
                // description.
                sql = " SELECT COLUMN_NAME columnname,DATA_TYPE columntype,DATA_LENGTH columnlength,NULLABLE isnullable,DATA_SCALE scale "
                        + "FROM USER_TAB_COLUMNS WHERE TABLE_NAME =?";
                lst = service1.findList(sql, Record.class, new Object[] { tablename });
            }
        }
        else if ("hive".equalsIgnoreCase(datasource.getDsType()) || "hive2".equalsIgnoreCase(datasource.getDsType())) {
            // Hive columns come from "desc table". For example, data_type "decimal(10,2)" gives
            // type "decimal", length "10" and NUMERIC_SCALE "2", "varchar(50)" gives "varchar"
            // with length "50", and "string" keeps no length.
            if (!iszyml) {
                List<Record> fieldList = new ArrayList<Record>();
                sql = "desc " + tablename;
                fieldList = service1.findList(sql, Record.class);
                for (Record record : fieldList) {
                    String fieldType = record.getStr("data_type");
                    Record field = new Record();
                    field.put("columnname", record.getStr("col_name"));
                    // indexOf('(') > 0 means a parenthesis that is not at position 0, so a bare
                    // type name skips the length parsing.
                    if (fieldType.indexOf('(') > 0) {
                        fieldType = fieldType.substring(0, fieldType.indexOf('('));
                        if (record.getStr("data_type").indexOf(',') > 0) {
                            field.put("columnlength",
                                    record.getStr("data_type").substring(record.getStr("data_type").indexOf('(') + 1,
                                            record.getStr("data_type").indexOf(',')));
                            field.put("NUMERIC_SCALE",
                                    record.getStr("data_type").substring(record.getStr("data_type").indexOf(',') + 1,
                                            record.getStr("data_type").indexOf(')')));
                        }
                        else {
                            field.put("columnlength",
                                    record.getStr("data_type").substring(record.getStr("data_type").indexOf('(') + 1,
                                            record.getStr("data_type").indexOf(')')));
                        }
                    }
                    field.put("columntype", fieldType);
                    // isnullable is set to "0", and the notnull rule in the write loop turns that
                    // into true.
                    field.put("isnullable", "0");
                    field.put("columndes", record.getStr("comment"));
                    lst.add(field);
                }
            }
        }
        else if ("mpph3c".equalsIgnoreCase(datasource.getDsType())) {
            if (!iszyml) {
                // For "mpph3c", columns are read from information_schema using schema public and
                // the dbname as catalog, which matches how fetchData listed the tables.
                sql = "SELECT COLUMN_NAME as columnname,DATA_TYPE as columntype,CHARACTER_MAXIMUM_LENGTH as columnlength,IS_NULLABLE as isnullable,COLUMN_DEFAULT as columndefault,"
                        + "NUMERIC_PRECISION as `precision`,NUMERIC_SCALE as scale"
                        + "  FROM INFORMATION_SCHEMA.COLUMNS where  table_schema='public' and table_catalog = ?"
                        + " and TABLE_NAME=?";
                lst = service1.findList(sql, Record.class, new Object[] { datasource.getDbname(), tablename });
            }
        }
        else if ("zenith".equalsIgnoreCase(datasource.getDsType())) {
            if (!iszyml) {
                // zenith columns come from USER_TAB_COLUMNS, using char_length as the length.
                sql = " SELECT column_name as columnname,DATA_TYPE as columntype,char_length  as columnlength,NULLABLE as isnullable,"
                        + "DATA_SCALE as scale,DATA_PRECISION nprec FROM USER_TAB_COLUMNS WHERE TABLE_NAME =?";
                lst = service1.findList(sql, Record.class, new Object[] { tablename });

            }
        }
        else if ("hbase".equalsIgnoreCase(datasource.getDsType()) || "phoenix".equalsIgnoreCase(datasource.getDsType())) {
            if (!iszyml) {
                List<Record> fieldList = new ArrayList<Record>();
                // Phoenix keeps one SYSTEM.CATALOG row per column. The data_type value is stored
                // as the length and every type is recorded as "string".
                sql = "select column_name,nullable,data_type  from SYSTEM.CATALOG where table_name=?";
                fieldList = service1.findList(sql, Record.class, new Object[] { tablename });
                for (Record re : fieldList) {
                    Record field = new Record();
                    // phoenix特殊处理，可能出现空的数据
                    if (StringUtil.isNotBlank(re.getStr("column_name"))) {
                        field.put("columnname", re.getStr("column_name"));
                        field.put("columnlength", re.getStr("data_type"));
                        field.put("columntype", "string");
                        field.put("isnullable", re.getStr("nullable"));
                        lst.add(field);
                    }
                }
            }
        }
        else if ("mpp".equalsIgnoreCase(datasource.getDsType()) || "postgresql".equalsIgnoreCase(datasource.getDsType())
                || "GaussDB200".equalsIgnoreCase(datasource.getDsType())) {
            if (!iszyml) {
                List<Record> fieldList = new ArrayList<Record>();
                // The schema is the text after the first "=" in the dbname, or "public" when there
                // is none. For example, "db?currentSchema=ods" gives "ods".
                String schema = datasource.getDbname().contains("=") ? datasource.getDbname().split("=")[1] : "public";
                // udt_name gives the internal type name, such as int4 or timestamptz, which is
                // normalized below.
                sql = "SELECT col.column_name fieldName, col.udt_name fieldType, col.character_maximum_length fieldLength, col.numeric_precision nprec, col.numeric_scale scale, col.is_nullable as notnull FROM information_schema. COLUMNS col WHERE table_schema = ? AND table_name = ? ORDER BY ordinal_position";
                fieldList = service1.findList(sql, Record.class, new Object[] {
                        schema, tablename });
                for (Record re : fieldList) {
                    Record field = new Record();
                    if (StringUtil.isNotBlank(re.getStr("fieldName"))) {
                        field.put("columnname", re.getStr("fieldName"));
                        String fieldType = re.getStr("fieldType");
                        // int4和integer等价
                        if ("int4".equals(fieldType)) {
                            // int4 is stored as integer, and any type that starts with timestamp
                            // becomes "date", which the write loop then maps to DateTime.
                            field.put("columntype", "integer");
                        }
                        else if (fieldType != null && fieldType.startsWith("timestamp")) {
                            field.put("columntype", "date");
                        }
                        else {
                            field.put("columntype", fieldType);
                        }
                        // 如果不设置字段长度，查询出来为null
                        String fieldLength = re.getStr("fieldLength");
                        if (StringUtil.isNotBlank(fieldLength)) {
                            field.put("columnlength", fieldLength);
                        }
                        else {
                            // An unset character length comes back as null and is stored as "0".
                            // Being non-blank, it also stops the 255 default from applying later.
                            field.put("columnlength", "0");
                        }
                        field.put("isnullable", re.getStr("notnull"));
                        lst.add(field);
                    }
                }
            }
        }
        // One TableStruct row is written per column record, whichever branch produced the records.
        if (lst != null && !lst.isEmpty()) {
            for (int k = 0; k < lst.size(); k++) {
                Record record = lst.get(k);
                TableStruct infoMap = new TableStruct();
                infoMap.put("tableid", tableid);
                // fieldid is given as 0 and ordernumingrid as 0 for every column.
                infoMap.put("fieldid", 0);
                infoMap.put("fieldname", record.get("columnname"));

                // The display name is chosen in this order: a fieldchinesename column when the
                // source query has one (the zyml and MIS paths), else a non-blank description,
                // else the column name.
                if (record.containsKey("fieldchinesename")) {
                    infoMap.put("fieldchinesename", record.get("fieldchinesename"));
                }
                else {
                    infoMap.put("fieldchinesename", record.get("columnname"));
                    if (StringUtil.isNotBlank(record.get("columndes"))) {
                        infoMap.put("fieldchinesename", record.get("columndes"));
                    }
                }
                infoMap.put("ordernumingrid", 0);
                // Common type names are folded into the platform's type set, and the comparison
                // ignores case. For example, "decimal" becomes Numeric, "int" becomes Integer,
                // "varchar" becomes nvarchar, "datetime" becomes DateTime and "longtext" becomes
                // ntext. Other names such as "bigint" pass through unchanged.
                String fieldType = (String) record.get("columntype");
                if ("decimal".equalsIgnoreCase(fieldType) || "numeric".equalsIgnoreCase(fieldType)
                        || "double".equalsIgnoreCase(fieldType) || "float".equalsIgnoreCase(fieldType)) {
                    fieldType = "Numeric";
                }
                else if ("int".equalsIgnoreCase(fieldType)) {
                    fieldType = "Integer";
                }
                else if ("varchar".equalsIgnoreCase(fieldType) || "nvarchar".equalsIgnoreCase(fieldType)) {
                    fieldType = "nvarchar";
                }
                else if ("date".equalsIgnoreCase(fieldType) || "datetime".equalsIgnoreCase(fieldType)) {
                    fieldType = "DateTime";
                }
                else if ("text".equalsIgnoreCase(fieldType) || "longtext".equalsIgnoreCase(fieldType)) {
                    fieldType = "ntext";
                }
                infoMap.put("fieldtype", fieldType);
                String fieldlength = "";
                if (StringUtil.isNotBlank(record.get("columnlength"))) {
                    fieldlength = record.get("columnlength").toString();
                }
                // 特殊处理mysql数字精度
                if ("mysql".equalsIgnoreCase(datasource.getDsType())
                        && ("Numeric".equals(fieldType) || "Integer".equals(fieldType))) {
                    if (StringUtil.isNotBlank(record.get("precision"))) {
                        fieldlength = record.get("precision").toString();
                    }
                }
                if (iszyml) {
                    // On the zyml path codeid holds a catalog code guid. It is resolved to a code
                    // name in the catalog, and then to the platform CodeID that the import above
                    // created or found.
                    if (StringUtil.isNotBlank(record.getStr("codeid"))) {
                        String codename = servicezyml.queryString("select codename from metadata_codemain where CodeGuid='"
                                + record.getStr("codeid") + "'", new Object[] {
                                        String.class });
                        infoMap.put("codeid", new CodeMainService9().getCodeMainByName(codename).getCodeID());
                    }
                }

                infoMap.put("dispinadd", record.get("dispinadd"));
                // A blank length defaults to "255".
                fieldlength = StringUtil.isBlank(fieldlength) ? "255" : fieldlength;
                // 获取到的字段长度有超过最大值，则截掉
                infoMap.put("fieldlength",
                        Long.valueOf(fieldlength) > Long.valueOf(Integer.MAX_VALUE) ? Integer.MAX_VALUE : fieldlength);
                infoMap.put("fieldjd", record.get("scale"));
                // notnull is true unless isnullable is "1", "yes" or "y", with case ignored for
                // the words. For example, "YES" and "1" give false, while "N", "0" and null give
                // true.
                infoMap.put("notnull",
                        "no".equalsIgnoreCase(record.getStr("isnullable")) || "n".equalsIgnoreCase(record.getStr("isnullable"))
                                || (!"1".equals(record.getStr("isnullable"))
                                        && !"yes".equalsIgnoreCase(record.getStr("isnullable"))
                                        && !"y".equalsIgnoreCase(record.getStr("isnullable"))));
                infoMap.put("fielddesc", record.get("columndes"));
                infoMap.put("fielddefaultvalue", record.get("columndefault"));
                // 在mis中isforeignkey默认为0，1，null，兼容
                infoMap.put("isforeignkey", "pri".equalsIgnoreCase(record.getStr("columnkey"))
                        || "1".equals(record.getStr("columnkey")));
                // Only the DM query supplies an owner, so for the other sources this value stays
                // null.
                infoMap.put("datasource", record.getStr("owner"));
                tablestruct.addStruct(infoMap);
            }
        }
        // Closes the per-table source DAO opened at the start of this method.
        service1.close();
    }

    // 递归插入目录表
    public void insertCatelogByParent(String guid, CommonDao zymlservice) {
        // Mirrors one zyml catalog node, and then its ancestors, into eiatable_category for the
        // current dsid. guid is matched against pres_catalog.CatalogCode, and the node's parent
        // guid is used as the next guid. For example, a chain C3 to C2 to C1, where C1 has no
        // parent, takes three calls.
        List<Object> paramsList = new ArrayList<>();
        String sql = "select * from pres_catalog where CatalogCode=?";
        paramsList.add(guid);
        List<Record> lst = zymlservice.findList(sql, Record.class,paramsList.toArray());
        if (lst != null && !lst.isEmpty()) {
            // A node that already exists is identified by its code, dsid and parent. In that case
            // only its name is refreshed, and no log entry is written.
            int count = service.queryInt("select count(*) from eiatable_category where CATEGORYNUM=?"
                    + " and dsid=? and ParentCatalogGuid=?", lst.get(0).getStr("catalogcode"), dsid,
                    lst.get(0).getStr("ParentCatalogGuid"));
            if (count > 0) {
                service.execute("update eiatable_category set CATEGORYNAME=? where CATEGORYNUM=? and dsid=?"
                        + " and ParentCatalogGuid=?", lst.get(0).getStr("catalogname"), lst.get(0).getStr("catalogcode"),
                        dsid, lst.get(0).getStr("ParentCatalogGuid"));
            }
            else {
                // A missing node is inserted and a log entry records the new category name.
                Record re = new Record("eiatable_category");
                re.put("CATEGORYNUM", lst.get(0).getStr("catalogcode"));
                re.put("CATEGORYNAME", lst.get(0).getStr("catalogname"));
                re.put("ParentCatalogGuid", lst.get(0).getStr("parentcatalogguid"));
                re.put("dsid", dsid);
                service.insert(re);
                insertOperateLog("修改", subsystem_type,
                        "新增目录,目录名称CATEGORYNAME为:" + lst.get(0).getStr("catalogname"), "eiatable_category", null, moduleName,
                        moduleUrl);
            }
            // The recursion ends when a node has a blank parent guid or when no pres_catalog row
            // matches the guid.
            if (StringUtil.isNotBlank(lst.get(0).getStr("parentcatalogguid"))) {
                insertCatelogByParent(lst.get(0).getStr("parentcatalogguid"), zymlservice);
            }
        }
    }

    public String getSqltablename() {

        // Returns the current name filter that fetchData applies.
        return sqltablename;
    }

    public void setSqltablename(String sqltablename) {

        // The page sets this before a grid fetch. A blank value disables name filtering for every
        // dsType.
        this.sqltablename = sqltablename;
    }
}
