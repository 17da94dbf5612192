/*
 * Backs a request-scoped page that lists table metadata rows from table_basicinfo, filtered
 * through a category tree stored in eiatable_category and grouped under data sources. pageLoad
 * fixes the module identity and the initial tree filter, and fetchData turns that filter into SQL
 * conditions. The tree callbacks add, rename, move and delete category rows. An Excel import
 * creates and fills a tmpimp_ table, a text upload records a file's header fields in a temp
 * folder, and synctablestruct re-reads column definitions from each table's own database, or from
 * zyml metadata when configured, into table_struct. Most writes log an operation using the module
 * values from pageLoad.
 */
package com.quaralia.datamanager.action;

import com.alibaba.fastjson.JSON;
import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableBasicInfoService9;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.sysconf.code.service.CodeItemsService9;
import com.quaralia.basic.bizlogic.sysconf.code.service.CodeMainService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.dataimport.DataImportModel9;
import com.quaralia.basic.faces.dataimport.ImportExcelHandler;
import com.quaralia.basic.faces.export.ExportModel;
import com.quaralia.basic.faces.fileupload.AttachHandler9;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.util.ChineseToFirstLetterUtil;
import com.quaralia.core.EpointFrameDsManager;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.metadata.code.entity.CodeItems;
import com.quaralia.frame.service.metadata.code.entity.CodeMain;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableStructServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.sso.client.util.EpointDateUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据字典列表页面的后台
 *
 */
@RestController("eiadatatablebasicinfolistaction")
@Scope("request")
public class EiaDataTableBasicInfoListAction extends BaseController {
    /**
     * Receives the rebuilt column rows through addStruct at the end of getFieldList. It is the
     * only injected dependency here; every other service and DAO in this class is created directly
     * with new.
     */
    @Autowired
    private ITableStructServiceInternal tablestruct;

    /**
     * Default-constructed DAO used for every query, insert and update on the metadata tables
     * (table_basicinfo, table_struct, eiatable_category, datasource, code_main, code_items).
     * Connections to other databases are opened separately through CommonDao.getInstance with a
     * DataSourceConfig.
     */
    private CommonDao service = new CommonDao();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private TableBasicInfoService9 tableBasicInfoService9 = new TableBasicInfoService9();

    private TableStructService9 tableStructService9 = new TableStructService9();

    /**
     * Built lazily by getTableData. saveAll and deleteSelected read the wrapped rows and the
     * selected keys back from this same instance, so they only see what the grid posted to this
     * request's model.
     */
    private DataGridModel<TableBasicInfo> model = null;

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    /**
     * 传递数据源id
     */
    private String treedsid;
    /**
     * 传递类别id
     */
    private String treecategorynum;
    /**
     * 传递类别id
     */
    private String treecategorynum2;

    /**
     * 表名作为查询条件
     */
    private String tableName;
    /**
     * 表sql名 查询条件
     */
    private String sqlTableName;
	/**
     * 树model
     */
    private TreeModel treeModel;
    /**
     * 树model
     */
    private TreeModel treeModel2;

    /**
     * 导出对象
     */
    private ExportModel exportModel;

    private String belongTable;

    private String transferCategory;

    /**
     * 文件导入模块对象
     */
    private DataImportModel9 dataImportModel9 = null;

    private String isShow;

    /**
     * Module name, module URL and subsystem label are resolved on first load, carried across
     * postbacks through view data, and passed to each insertOperateLog call in this class, so a
     * blank value here shows up blank in every log entry.
     */
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    /**
     * Runs on every request before the other handlers. It sets the module values used for logging,
     * optionally presets the grid filter for the import entry point, and captures treecategorynum2
     * for getTreeData2.
     */
    public void pageLoad() {

        if (!this.isPostback()) {
            // Only the path part before '?' is used for the module lookup; for example
            // '/eia/list?isdaoru=1' is looked up as '/eia/list'.
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fallback labels used when no module row matches the visited path; the path
                // itself still becomes moduleUrl.
                moduleName = "资源管理-数据字典管理";
                moduleUrl = url;
                subsystem_type = "资源管理-数据字典管理";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // On postbacks the three values come back from view data instead of another lookup, so
            // they stay the ones resolved on first load.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");

        }
        // With isdaoru=1 the grid starts filtered to the data source named 外部导入源, using the
        // 'isds,<dsid>' form that fetchData parses. When that source does not exist, the id part
        // becomes 999999 instead.
        String isdaoru = request.getParameter("isdaoru");
        if ("1".equals(isdaoru)) {
            String dsid = "";
            DataSource ds = new DataSourceService9().getDataSourceByName("外部导入源");
            if (ds != null) {
                dsid = ds.getDsID() + "";
            }
            treecategorynum = StringUtil.isBlank(dsid) ? "999999" : dsid;
            treecategorynum = "isds," + treecategorynum;

        }
        // Taken from the request each time pageLoad runs. getTreeData2 parses it to find the data
        // source that becomes its root.
        treecategorynum2 = request.getParameter("treecategorynum2");
    }

    /**
     * The anonymous model rebuilds its WHERE clause on every fetch from the current
     * treecategorynum, tableName and sqlTableName. The page query and the count query share one
     * clause, so the pager total reflects the same filters as the returned page.
     */
    public DataGridModel<TableBasicInfo> getTableData() {
        if (model == null) {
            model = new DataGridModel<TableBasicInfo>() {

                @Override
                public List<TableBasicInfo> fetchData(int first, int pageSize, String sortField, String sortOrder) {

                    // Starting with 1=1 lets every optional condition below be appended uniformly
                    // as ' and ...'.
                    String where = " where 1=1 ";
                    List<Object> params = new ArrayList<>();

                    // treecategorynum is either 'isou,<ouguid>' or 'isds,<dsid>'. For example,
                    // 'isds,12' adds 'b.dsid = ?' with 12 bound. A non-blank value without a
                    // comma, or with another prefix, adds no condition. A blank value or 'isAll'
                    // falls to the else branch, which limits rows to the current user's
                    // organisation tree.
                    if (StringUtil.isNotBlank(treecategorynum) && !"isAll".equals(treecategorynum)) {
                        String[] str = treecategorynum.split(",");

                        if (str.length > 1) {
                            if ("isou".equals(str[0])) {
                                StringBuilder ouguids = new StringBuilder();
                                String guid = "";
                                // The chosen organisation is expanded with listOUByGuid(..., 4),
                                // and each returned guid is quoted into an IN list. For example,
                                // guids A and B build "'A','B',", which the trailing-comma cut
                                // below turns into "'A','B'".
                                List<FrameOu> oulist = new FrameOuService9().listOUByGuid(str[1], 4);

                                if (oulist.size() > 0) {
                                    for (int i = 0; i < oulist.size(); i++) {
                                        ouguids.append("'" + oulist.get(i).getOuguid() + "'");
                                        ouguids.append(",");
                                    }
                                }
                                // Removes the trailing comma left by the loop. This runs only when
                                // at least one guid was appended.
                                if (ouguids.length() > 0) {
                                    guid = ouguids.toString().substring(0, ouguids.length() - 1);
                                }
                                where += " and e.ouguid in (" + guid + ")";

                            }
                            else if ("isds".equals(str[0])) {
                                where += " and b.dsid = ?";
                                // The dsid from the filter string is bound as a parameter rather
                                // than spliced into the SQL.
                                params.add(str[1]);
                            }
                        }

                    }
                    else {

                        // The default scope uses the same expansion as the 'isou' case, but starts
                        // from the logged-in user's own organisation.
                        StringBuilder ouguids = new StringBuilder();
                        String guid = "";
                        List<FrameOu> oulist = new FrameOuService9().listOUByGuid(userSession.getOuGuid(), 4);
                        if (oulist.size() > 0) {
                            for (int i = 0; i < oulist.size(); i++) {
                                ouguids.append("'" + oulist.get(i).getOuguid() + "'");
                                ouguids.append(",");
                            }
                        }
                        if (ouguids.length() > 0) {
                            guid = ouguids.toString().substring(0, ouguids.length() - 1);
                        }
                        where += " and e.ouguid in (" + guid + ")";

                    }
                    // Both name filters match substrings. For example, tableName 'user' becomes
                    // '%user%' and matches 'sys_user_info'.
                    if (StringUtil.isNotBlank(tableName)) {
                        where += " and a.tableName like ? ";
                        params.add("%" + tableName + "%");
                    }
                    if (StringUtil.isNotBlank(sqlTableName)) {
                        where += " and a.sql_tableName like ? ";
                        params.add("%" + sqlTableName + "%");
                    }
                    where += " order by a.ordernum desc";
                    // The join through datasource keeps only tables whose DSID has a datasource
                    // row. The left join to datasourceextendinfo supplies e.ouguid for the
                    // organisation filters. first and pageSize are passed through for paging.
                    List<TableBasicInfo> list = service.findList(
                            "SELECT a.* FROM table_basicinfo a INNER JOIN datasource  b ON a.DSID=b.dsid LEFT JOIN datasourceextendinfo e ON b.dsid = e.datasourceid "
                                    + where,
                            first, pageSize, TableBasicInfo.class, params.toArray());
                    // Fills the display-only column tabletypezn: 0 table, 1 view, 2 stored
                    // procedure. Any other value, including unexpected ones, is shown as index.
                    for (TableBasicInfo table : list) {
                        if (table.getTableType() == 0) {
                            table.set("tabletypezn", "数据表");
                        }
                        else if (table.getTableType() == 1) {
                            table.set("tabletypezn", "视图");
                        }
                        else if (table.getTableType() == 2) {
                            table.set("tabletypezn", "存储过程");
                        }
                        else {
                            table.set("tabletypezn", "索引");
                        }
                    }
                    // The count reuses the same WHERE string and parameters as the page query,
                    // including its ORDER BY clause.
                    this.setRowCount(service.queryInt(
                            "select count(*) FROM table_basicinfo a INNER JOIN datasource  b ON a.DSID=b.dsid LEFT JOIN datasourceextendinfo e ON b.dsid = e.datasourceid "
                                    + where,
                            params.toArray()));
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 保存列表修改数据
     */
    public void saveAll() {

        // Only grid rows whose _state marker is non-blank are written back. Their names are joined
        // into the log text, for example 'orders;users;'.
        StringBuilder content = new StringBuilder();
        List<TableBasicInfo> mainList = getTableData().getWrappedData();
        for (TableBasicInfo dc : mainList) {
            if (StringUtil.isNotBlank(dc.get("_state"))) {

                service.update(dc);
                content.append(dc.getTableName() + ";");
            }
        }
        insertOperateLog("修改", subsystem_type, "保存数据,数据名称:" + content, "Table_BasicInfo", null, moduleName, moduleUrl);

        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 删除选中数据
     */
    public void deleteSelected() {

        // For each selected tableid, the metadata row is loaded first so its data source name and
        // SQL table name are known before the metadata is deleted.
        StringBuilder content = new StringBuilder();
        List<String> keys = getTableData().getSelectKeys();
        for (String key : keys) {
            TableBasicInfo tablebasicinfo = service.find(TableBasicInfo.class, key);
            // The data source is looked up by the table's DsID, and only its name is used to
            // decide whether a physical table exists to drop.
            String dsname = new DataSourceService9().getDataSourceByID(tablebasicinfo.getDsID() + "").getDsName();
            // Only tables registered under these five named data sources have their physical table
            // dropped; tables under any other data source only lose their metadata rows.
            if ("AIHiveData".equals(dsname) || "AIHBaseData".equals(dsname) || "标签信息库".equals(dsname)
                    || "外部导入源".equals(dsname) || "HBase".equals(dsname)) {
                DataSource datasource = new DataSourceService9().getDataSourceByName(dsname);
                DataSourceConfig datasourceconfig = IDataSourceService.changeDsToDatasourceConfig(datasource);
                // A separate DAO is opened for the table's own database, runs DROP TABLE if exists
                // on the stored SQL table name, and is closed before the metadata delete.
                CommonDao dao = CommonDao.getInstance(datasourceconfig);
                dao.execute("DROP TABLE if exists " + tablebasicinfo.getSqlTableName());
                dao.close();
            }
            // The basic-info row and its column rows in table_struct are removed for every
            // selected key, whether or not a physical table was dropped.
            tableBasicInfoService9.deleteByTableID(key);
            tableStructService9.deleteTableStruct(key);
            content.append(tablebasicinfo.getTableName() + ";");
        }
        insertOperateLog("删除", subsystem_type, "删除数据,数据名称:" + content, "Table_BasicInfo,table_struct", null, moduleName, moduleUrl);

        addCallbackParam("msg", "删除成功！");
    }

    /**
     * Lazy tree of data sources and their categories. On first load it returns a fixed root plus
     * the visible data sources. Expanding a data source lists its top-level categories, and
     * expanding a category lists its direct children through getnextbyparentid.
     */
    public TreeModel getTreeData() {
        if (treeModel == null) {
            treeModel = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    String id = "";
                    String name = "";

                    // A null TreeData means the tree is being loaded for the first time rather
                    // than expanding a node.
                    if (treeData == null) {
                        // 获取权限根节点
                        TreeNode root = new TreeNode();
                        root.setText("人工智能平台");
                        root.setId("0");
                        root.setPid("-1");
                        list.add(root);
                        root.setExpanded(true);

                        // The root's children are fetched immediately and returned together with
                        // the root, so the first response already shows it expanded.
                        list.addAll(fetch(root));

                    }
                    else if ("人工智能平台".equals(treeData.getTitle())) {
                        // The expanded node's object guid becomes the parent id of every
                        // data-source node listed under it.
                        String objectGuid = treeData.getObjectGuid();
                        String where = "1=1";
                        where += " and isshow='true'";
                        // Non-admins see only data sources their organisation owns, that list
                        // their organisation in enablingOuGuid, or that are open. For example, an
                        // organisation guid G matches enablingOuGuid 'X;G;Y' through the LIKE
                        // pattern.
                        if (!UserSession.getInstance().isAdmin()) {
                            where += " and (belongOuGuid = '" + userSession.getOuGuid()
                                    + "' or enablingOuGuid like '%" + userSession.getOuGuid() + "%' or isOpen = 'true')";
                        }
                        List<DataSource> listDatasource = service.findList(
                                "select * from DataSource where " + where,
                                DataSource.class);
                        for (DataSource datasource : listDatasource) {
                            TreeNode node = new TreeNode();
                            node.setId(String.valueOf(datasource.getDsID()));
                            node.setText(datasource.getDsName());
                            node.setPid(objectGuid);
                            // A data source node is marked as a leaf when no eiatable_category row
                            // carries its dsid.
                            String sql = "select count(*) from eiatable_category where dsid='" + datasource.getDsID()
                                    + "'";
                            int count = service.queryInt(sql, Integer.class);
                            node.setLeaf(count > 0 ? false : true);
                            list.add(node);
                        }
                    }

                    else {

                        // The clicked node's id and text decide which branch applies below.
                        if (treeNode != null) {
                            id = treeNode.getId();
                            name = treeNode.getText();
                        }

                        // A node counts as a data source when its id and text match the dsid and
                        // DSNAME of a datasource row. Otherwise its id is treated as a CATEGORYID.
                        String sql = "select count(*) from datasource where dsid=? and DSNAME=?";
                        if (service.queryInt(sql, id, name) > 0) {
                            // 数据源节点下的一级分类

                            String sql1 = "select * from eiatable_category where dsid=?"
                                    + " and (length(ParentCatalogGuid)='3' or (ifnull(ParentCatalogGuid,'')='' and length(CATEGORYNUM)>20))";
                            // Top-level categories of a data source are those whose parent guid is
                            // exactly 3 characters long, or whose parent guid is blank and whose
                            // CATEGORYNUM is longer than 20 characters. Rows created by onAddNode
                            // under a data source qualify, because their CATEGORYNUM is a
                            // 36-character random UUID and their parent guid stays blank.
                            List<Record> lst = service.findList(sql1, Record.class, id);
                            if (lst != null && !lst.isEmpty()) {
                                for (Record re : lst) {
                                    TreeNode node = new TreeNode();
                                    node.setId(re.getStr("CATEGORYID"));
                                    // Category nodes at this level get the fixed parent id '0',
                                    // the root's id, not the data source's id.
                                    node.setPid("0");
                                    node.setText(re.getStr("CATEGORYNAME"));
                                    list.add(node);
                                    // A category is a leaf when no row names its CATEGORYNUM as
                                    // ParentCatalogGuid. This count does not restrict by dsid.
                                    String sql2 = "select count(*) from eiatable_category where parentcatalogguid='"
                                            + re.getStr("CATEGORYNUM") + "'";
                                    int count = service.queryInt(sql2, Integer.class);
                                    node.setLeaf(count > 0 ? false : true);
                                }
                            }

                        }
                        else {
                            // 子节点
                            List<Record> lsts = getnextbyparentid(id);
                            // Each child needs one more getnextbyparentid call just to decide
                            // whether it is a leaf. The leaf flag is left unset when the child has
                            // children of its own.
                            if (!lsts.isEmpty()) {
                                for (Record re : lsts) {
                                    TreeNode node = new TreeNode();
                                    node.setId(re.getStr("CATEGORYID"));
                                    node.setText(re.getStr("CATEGORYNAME"));
                                    node.setPid(id);
                                    List<Record> lstszjd = getnextbyparentid(re.getStr("CATEGORYID"));
                                    if (lstszjd.isEmpty())
                                        node.setLeaf(true);
                                    list.add(node);
                                }
                            }
                        }
                    }

                    return list;
                }
            };
        }
        return treeModel;
    }

    /**
     * 组织单元树
     */
    public TreeModel getOuTreeModel() {
        // Stores into the same treeModel field that getTreeData uses, so within one request-scoped
        // instance, whichever of the two getters runs first creates the model the other then
        // returns.
        if (this.treeModel == null) {
            this.treeModel = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> listNode = new ArrayList<TreeNode>();
                    if (treeData == null) {
                        // Admins get a synthetic root 'f9root' labelled all departments, and its
                        // children are fetched in the same call.
                        if (userSession.isAdmin()) {
                            // 获取权限根节点
                            TreeNode parentnode = new TreeNode();
                            parentnode.setPid("-1");
                            parentnode.setId("f9root");
                            parentnode.setText("所有部门");
                            parentnode.setLeaf(false);
                            parentnode.setExpanded(true);
                            parentnode.setCkr(false);
                            listNode.add(parentnode);
                            listNode.addAll(fetch(parentnode));
                        }
                        else {
                            // Non-admins get their own organisation as the root, with the data
                            // sources that organisation owns listed directly beneath it as leaves.
                            TreeNode parentnode = new TreeNode();
                            parentnode.setPid("-1");
                            parentnode.setId(userSession.getOuGuid());
                            parentnode.setText(userSession.getOuName());
                            parentnode.setLeaf(false);
                            parentnode.setExpanded(true);
                            parentnode.setTextCls("isou");
                            listNode.add(parentnode);

                            // 查询当前部门下面有多少数据源
                            List<String> params = new ArrayList<>();
                            // A data source belongs to an organisation through
                            // datasourceextendinfo.ouguid. The same query shape is repeated below
                            // for the expanded organisation and for each child organisation.
                            String sql = "SELECT * FROM datasource s LEFT JOIN datasourceextendinfo e ON s.dsid = e.datasourceid where 1=1 ";
                            sql += " and e.ouguid = ?";
                            params.add(userSession.getOuGuid());
                            List<DataSource> dataSourceList = new CommonDao().findList(sql, DataSource.class,
                                    params.toArray());
                            for (int i = 0; i < dataSourceList.size(); i++) {

                                TreeNode node = new TreeNode();
                                node.setId(String.valueOf(dataSourceList.get(i).getDsID()));
                                node.setText(dataSourceList.get(i).getDsName());
                                node.setPid("f9root");
                                node.setLeaf(true);
                                node.setCkr(true);
                                node.setTextCls("isds");
                                listNode.add(node);
                            }
                        }

                    }
                    else {
                        // Expanding a node lists its child organisations first, then the data
                        // sources owned by the expanded organisation itself.
                        String objectGuid = treeData.getObjectGuid();

                        // 获取组织下面的数据源

                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);

                        List<DataSource> dataSourceList = new ArrayList<>();
                        // Data sources are looked up only when the expanded node carries a guid.
                        // Otherwise dataSourceList stays empty, and the nodes added below get
                        // 'f9root' as their parent.
                        if (StringUtil.isNotBlank(objectGuid)) {
                            List<String> params = new ArrayList<>();
                            String sql = "SELECT * FROM datasource s LEFT JOIN datasourceextendinfo e ON s.dsid = e.datasourceid where 1=1 ";
                            sql += " and e.ouguid = ?";
                            params.add(objectGuid);
                            dataSourceList = new CommonDao().findList(sql, DataSource.class, params.toArray());
                        }

                        for (FrameOu ou : oulist) {
                            // The expanded organisation itself is skipped, so it does not reappear
                            // as its own child.
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(ou.getOuguid());
                            node.setText(ou.getOuname());

                            // 查询当前部门下面有多少数据源
                            List<String> params = new ArrayList<>();
                            String sql = "SELECT * FROM datasource s LEFT JOIN datasourceextendinfo e ON s.dsid = e.datasourceid where 1=1 ";
                            sql += " and e.ouguid = ?";
                            params.add(ou.getOuguid());
                            List<DataSource> dataSourceList1 = new CommonDao().findList(sql, DataSource.class,
                                    params.toArray());

                            // A child organisation is a leaf only when listOUByGuid(its guid, 1)
                            // returns exactly one entry and it owns no data source. For example, a
                            // department with no sub-units and two data sources still gets an
                            // expander.
                            node.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1
                                    && dataSourceList1.size() == 0);

                            // Organisation nodes are tagged 'isou' and data source nodes 'isds'.
                            // These are the same markers fetchData looks for as the first part of
                            // treecategorynum. Only data source nodes get setCkr(true).
                            node.setTextCls("isou");
                            node.setCkr(false);

                            listNode.add(node);
                        }

                        for (DataSource dataSource : dataSourceList) {

                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(String.valueOf(dataSource.getDsID()));
                            node.setText(dataSource.getDsName());

                            node.setLeaf(true);
                            node.setCkr(true);
                            node.setTextCls("isds");

                            listNode.add(node);
                        }
                    }
                    return listNode;
                }
            };
        }
        return treeModel;
    }

    /**
     * Builds a fully expanded tree rooted at one data source, chosen by treecategorynum2. Each
     * category found is immediately passed back into fetch, so one request loads the entire
     * category hierarchy under that data source.
     */
    public TreeModel getTreeData2() {
        if (treeModel2 == null) {
            treeModel2 = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    String id = "";
                    String name = "";

                    if (treeData == null) {
                        // 获取权限根节点
                        TreeNode root = new TreeNode();
                        // treecategorynum2 is '<id>,<flag>'. For example, '12,0' makes 12 the dsid
                        // directly, while '345,1' looks up the dsid of the category whose
                        // CATEGORYID is 345. A value without a comma is used as the dsid
                        // unchanged.
                        String[] sts = treecategorynum2.split(",");
                        if (sts.length > 1) {
                            if ("0".equals(sts[1])) {
                                treecategorynum2 = sts[0];
                            }
                            else {
                                treecategorynum2 = service.queryString(
                                        "select dsid from eiatable_category where CATEGORYID=?",
                                        sts[0]);
                            }
                        }
                        // The root's text is the data source name, and its id is the dsid, so the
                        // recursive fetch below matches the data-source branch.
                        Record reDataSource = new DataSourceService9().getDataSourceByID(treecategorynum2);
                        root.setText(reDataSource.getStr("dsname"));
                        root.setId(treecategorynum2);
                        root.setPid("-1");
                        list.add(root);
                        root.setExpanded(true);

                        list.addAll(fetch(root));

                    }
                    else {

                        if (treeNode != null) {
                            id = treeNode.getId();
                            name = treeNode.getText();
                        }

                        String sql = "select count(*) from datasource where dsid=? and DSNAME=?";
                        // Uses the same data-source test and top-level category rule as
                        // getTreeData, but each category node's parent id is the dsid rather than
                        // '0'.
                        if (service.queryInt(sql, id, name) > 0) {
                            String sql1 = "select * from eiatable_category where dsid=?"
                                    + " and (length(ParentCatalogGuid)='3' or (ifnull(ParentCatalogGuid,'')='' and length(CATEGORYNUM)>20))";
                            List<Record> lst = service.findList(sql1, Record.class, id);
                            if (lst != null && !lst.isEmpty()) {
                                for (Record re : lst) {
                                    TreeNode node = new TreeNode();
                                    node.setId(re.getStr("CATEGORYID"));
                                    node.setPid(id);
                                    node.setText(re.getStr("CATEGORYNAME"));
                                    String sql2 = "select count(*) from eiatable_category where parentcatalogguid='"
                                            + re.getStr("CATEGORYNUM") + "'";
                                    int count = service.queryInt(sql2, Integer.class);
                                    node.setLeaf(count > 0 ? false : true);
                                    list.add(node);
                                    // Each top-level category is marked expanded, and its children
                                    // are appended right after it through a recursive fetch.
                                    node.setExpanded(true);
                                    list.addAll(fetch(node));
                                }
                            }

                        }
                        else {
                            // 子节点
                            List<Record> lsts = getnextbyparentid(id);
                            // Deeper levels recurse the same way, giving a depth-first list in
                            // which every node is followed by its whole subtree.
                            if (!lsts.isEmpty()) {
                                for (Record re : lsts) {
                                    TreeNode node = new TreeNode();
                                    node.setId(re.getStr("CATEGORYID"));
                                    node.setText(re.getStr("CATEGORYNAME"));
                                    node.setPid(id);
                                    List<Record> lstszjd = getnextbyparentid(re.getStr("CATEGORYID"));
                                    if (lstszjd.isEmpty())
                                        node.setLeaf(true);
                                    list.add(node);
                                    node.setExpanded(true);
                                    list.addAll(fetch(node));
                                }
                            }
                        }
                    }

                    return list;
                }
            };
        }
        return treeModel2;
    }

    /**
     * Renames a category. The new name must be unused across all categories of every data source;
     * a duplicate only sends a message, and nothing is updated. On success no message is sent
     * back.
     */
    public void saveData(String id, String name) {
        try {
            List<Object> paramsList = new ArrayList<>();
            String sql = "select count(1) from eiatable_category where CATEGORYNAME=?";
            paramsList.add(name);
            int count = service.queryInt(sql, paramsList.toArray());
            if (count > 0) {
                addCallbackParam("msg", "节点名称重复！");
                return;
            }
            List<Object> cateParamsList = new ArrayList<>();
            // The rename is keyed by CATEGORYID, so the category's CATEGORYNUM, and with it every
            // child's link, stays the same.
            String cateSql = "update eiatable_category set CATEGORYNAME=? where CATEGORYID=?";
            cateParamsList.add(name);
            cateParamsList.add(id);
            service.execute(cateSql, cateParamsList.toArray());
            insertOperateLog("修改", subsystem_type, "修改节点名称,CATEGORYID为:" + id, "eiatable_category", null, moduleName,
                    moduleUrl);
        } catch (Exception e) {
            // Any failure in the count, update or log is reported with one generic message.
            e.printStackTrace();
            addCallbackParam("msg", "修改失败,请联系管理员!");
        }

    }

    /**
     * Collects the node and all its descendants through getalllstbynode, then deletes them one row
     * at a time in that order, logging each CATEGORYID. It returns the success text after the
     * loop, or the failure text if anything throws.
     */
    public String deleteNode(String id, String name) {
        try {
            List<Record> lsts = new ArrayList<>();
            getalllstbynode(id, lsts);
            for (Record re : lsts) {
                service.execute("delete from eiatable_category where CATEGORYID=?", re.getStr("CATEGORYID"));
                insertOperateLog("删除", subsystem_type, "删除节点,CATEGORYID为:" + re.getStr("CATEGORYID"), "eiatable_category", null,
                        moduleName, moduleUrl);
            }
            return "删除成功";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "删除失败,请联系管理员!";
    }

    /**
     * Depth-first collection that adds each category before its descendants. For example, A with
     * children B and C, where B has child D, yields [A, B, D, C]. Children are matched on the
     * parent's CATEGORYNUM within the same dsid. A blank id returns lsts unchanged, and an unknown
     * id makes get(0) throw.
     */
    public List<Record> getalllstbynode(String id, List<Record> lsts) {
        String sql = "";
        if (StringUtil.isNotBlank(id)) {
            List<Object> cateParamsList = new ArrayList<>();
            String cateSql = "select * from eiatable_category where CATEGORYID=?";
            cateParamsList.add(id);
            Record re = service.findList(cateSql, Record.class, cateParamsList.toArray()).get(0);
            String parentguid = re.getStr("CATEGORYNUM");
            String dsid = re.getStr("dsid");
            lsts.add(re);
            sql = "select * from eiatable_category where ParentCatalogGuid='" + parentguid + "' and dsid='" + dsid
                    + "'";
            List<Record> lst = service.findList(sql, Record.class);
            for (Record res : lst) {
                getalllstbynode(res.getStr("CATEGORYID"), lsts);
            }
        }

        return lsts;
    }

    /**
     * Inserts an empty-named sibling of the clicked category, in the same data source and with a
     * fresh UUID as CATEGORYNUM. The success text is returned whether or not the clicked row was
     * found.
     */
    public String onAddBefore(String id, String name, String pid) {
        List<Object> cateParamsList = new ArrayList<>();
        String cateSql = "select * from eiatable_category where CATEGORYID=?";
        cateParamsList.add(id);
        List<Record> lst = service.findList(cateSql, Record.class, cateParamsList.toArray());
        // eiatable_category
        if (lst != null && !lst.isEmpty()) {
            Record re = lst.get(0);
            Record renew = new Record("eiatable_category");
            renew.set("CATEGORYNUM", UUID.randomUUID().toString());
            renew.set("CATEGORYNAME", "");
            renew.set("dsid", re.getStr("dsid"));
            // The clicked node's parent guid is copied only when it is blank or exactly 3
            // characters, the two forms the tree treats as top level. For any other parent the new
            // row gets a blank parent, which, together with its 36-character CATEGORYNUM, places
            // it at top level under the data source.
            if (StringUtil.isBlank(re.getStr("PARENTCATALOGGUID"))
                    || (StringUtil.isNotBlank(re.getStr("PARENTCATALOGGUID"))
                            && re.getStr("PARENTCATALOGGUID").length() == 3)) {
                renew.set("ParentCatalogGuid", re.getStr("PARENTCATALOGGUID"));
            }
            else {
                renew.set("ParentCatalogGuid", "");
            }
            service.insert(renew);
            insertOperateLog("增加", subsystem_type, "新增节点,CATEGORYID为:" + id, "eiatable_category", null, moduleName,
                    moduleUrl);

        }
        return "插入成功";
    }

    /**
     * Inserts an empty-named child. A pid of '-1' means the clicked node is the data source root,
     * so its id is used as dsid. If the id also matches a CATEGORYID, that category's dsid and
     * CATEGORYNUM take over, making the new row its child.
     */
    public String onAddNode(String id, String name, String pid) {
        Record renew = new Record("eiatable_category");
        if ("-1".equals(pid)) {
            renew.set("dsid", id);
        }
        List<Object> cateParamsList = new ArrayList<>();
        String cateSql = "select * from eiatable_category where CATEGORYID=?";
        cateParamsList.add(id);
        List<Record> lst = service.findList(cateSql, Record.class, cateParamsList.toArray());
        // eiatable_category
        if (lst != null && !lst.isEmpty()) {
            Record re = lst.get(0);
            renew.set("dsid", re.getStr("dsid"));
            renew.set("ParentCatalogGuid", re.getStr("CATEGORYNUM"));
        }
        renew.set("CATEGORYNUM", UUID.randomUUID().toString());
        renew.set("CATEGORYNAME", "");
        service.insert(renew);
        insertOperateLog("增加", subsystem_type, "新增节点,CATEGORYID为:" + id, "eiatable_category", null, moduleName,
                moduleUrl);
        return "插入成功";

    }

    /**
     * Re-parents a category after a drag. Dropping under the root sets a blank parent. 'before'
     * adopts the target's parent, so the node becomes its sibling. Any other action makes the node
     * a child of the target. Sibling order is not stored.
     */
    public void onMoveNode(String movenodeid, String targetNodeid, String targetNodepid, String moveAction) {
        if ("-1".equals(targetNodepid)) {
            List<Object> cateParamsList = new ArrayList<>();
            String cateSql = "update eiatable_category set ParentCatalogGuid='' where CATEGORYID=?";
            cateParamsList.add(movenodeid);
            service.execute(cateSql, cateParamsList.toArray());
        }
        else {
            List<Object> cateParamsList = new ArrayList<>();
            String cateSql = "select * from eiatable_category where CATEGORYID=?";
            cateParamsList.add(targetNodeid);
            List<Record> retargets = service.findList(cateSql, Record.class, cateParamsList.toArray());
            if (null != retargets && !retargets.isEmpty()) {
                Record retarget = retargets.get(0);
                // Only moveAction 'before' is handled as sibling placement; 'after' and 'append'
                // both fall to the else branch.
                if ("before".equals(moveAction)) {

                    String resultparentid = retarget.getStr("PARENTCATALOGGUID");
                    List<Object> paramsList = new ArrayList<>();
                    String sql = "update eiatable_category set ParentCatalogGuid=? where CATEGORYID=?";
                    paramsList.add(resultparentid);
                    paramsList.add(movenodeid);
                    service.execute(sql, paramsList.toArray());
                }
                else {
                    List<Object> paramsList = new ArrayList<>();
                    String sql = "update eiatable_category set ParentCatalogGuid=? where CATEGORYID=?";
                    paramsList.add(retarget.getStr("CATEGORYNUM"));
                    paramsList.add(movenodeid);
                    service.execute(sql, paramsList.toArray());
                }
            }
            else {
                // If the target row cannot be found, the moved node is reset to a blank parent,
                // which the tree shows at top level.
                List<Object> paramsList = new ArrayList<>();
                String sql = "update eiatable_category set ParentCatalogGuid='' where CATEGORYID=?";
                paramsList.add(movenodeid);
                service.execute(sql, paramsList.toArray());
            }
        }
        insertOperateLog("修改", subsystem_type, "移动节点,CATEGORYID为:" + movenodeid, "eiatable_category", null, moduleName,
                moduleUrl);
    }

    /**
     * Returns the direct children of a category: rows whose ParentCatalogGuid equals its
     * CATEGORYNUM within the same dsid. A blank id gives an empty list, and an unknown id makes
     * get(0) throw.
     */
    public List<Record> getnextbyparentid(String id) {

        String sql = "";
        List<Object> paramsList = new ArrayList<>();
        if (StringUtil.isNotBlank(id)) {
            List<Object> cateParamsList = new ArrayList<>();
            String cateSql = "select * from eiatable_category where CATEGORYID=?";
            cateParamsList.add(id);
            Record re = service.findList(cateSql, Record.class, cateParamsList.toArray()).get(0);
            String parentguid = re.getStr("CATEGORYNUM");
            String dsid = re.getStr("dsid");
            sql = "select * from eiatable_category where ParentCatalogGuid=? and dsid=?";
            paramsList.add(parentguid);
            paramsList.add(dsid);
            return service.findList(sql, Record.class, paramsList.toArray());
        }

        return new ArrayList<Record>();
    }

    /**
     * 获取文件导入模块对象
     *
     * @return
     */
    public DataImportModel9 getDataImportModel9() {
        // The import handler keeps state across calls. The header row (sheet 0, row 0) must arrive
        // first, because it creates the metadata row and physical table and fills schineseField,
        // sFieldall and sqltableName, which every later data row reads.
        if (dataImportModel9 == null) {
            dataImportModel9 = new DataImportModel9(new ImportExcelHandler() {

                // Header cells as read from the file, kept to detect date columns by their header
                // text.
                private Object[] schineseField;

                // Generated column names, one per header cell and in the same order, used as map
                // keys for each data row.
                private Object[] sFieldall;
                // Generated once per handler, so a single import creates exactly one
                // table_basicinfo row, which is then found again by this guid.
                private String tableGuid = UUID.randomUUID().toString();
                private String sqltableName = "";

                // Returns null when a row was handled. Returns an empty string after putting an
                // errmsg into the upload model's extra data, whether the cause was a missing data
                // source, a failed connection or a failed row.
                @Override
                public String saveExcelData(String fileName, String sheetName, int sheet, int curRow, int totalRows,
                        Object[] data) {

                    // Every row re-checks that the 外部导入源 data source exists and has a database
                    // name before anything is written.
                    DataSource datasource = new DataSourceService9().getDataSourceByName("外部导入源");
                    if (datasource == null) {
                        dataImportModel9.getUploadModel().getExtraDatas().put("errmsg",
                                "导入失败,请先新增一个数据源,名称为:外部导入源");
                        return "";
                    }
                    else if (StringUtil.isBlank(datasource.getDbname())) {
                        dataImportModel9.getUploadModel().getExtraDatas().put("errmsg",
                                "导入失败,【外部导入源】未配置数据库名称，请检查");
                        return "";
                    }
                    DataSourceConfig datasourceconfig = IDataSourceService.changeDsToDatasourceConfig(datasource);

                    String result = "";
                    ICommonDao curd = null;
                    try {
                        // A connection probe. The config is forced to type 'jdbc', a connection is
                        // opened and closed, and the DAO cached under the config's guid in
                        // EpointFrameDsManager's map is removed. A message in result marks a
                        // failed probe.
                        datasourceconfig.setDsType("jdbc");
                        curd = CommonDao.getInstance(datasourceconfig);
                        curd.getConnection();
                    } catch (Exception e) {
                        // 连接失败
                        result = "无法连接成功，请检查相关配置是否正确！";
                        e.printStackTrace();
                    } finally {
                        if (curd != null) {
                            // 释放连接
                            curd.close();
                            // 释放数据库
                            HashMap<String, CommonDao> emMap = EpointFrameDsManager.getFrameDs();
                            String guid = datasourceconfig.getGuid();
                            if (emMap.containsKey(guid)) {
                                emMap.remove(guid);
                            }
                        }
                    }
                    if (StringUtil.isNotBlank(result)) {
                        dataImportModel9.getUploadModel().getExtraDatas().put("errmsg",
                                "导入失败,【外部导入源】连接异常，请检查");
                        return "";
                    }
                    // A DAO on the import database, used for the CREATE TABLE and the batched row
                    // inserts.
                    CommonDao serviceimp = CommonDao.getInstance(datasourceconfig);
                    try {
                        // 处理中文表头
                        if (sheet == 0 && curRow == 0) {
                            if (data.length == 0) {
                                dataImportModel9.getUploadModel().getExtraDatas().put("errmsg",
                                        "没有识别到中文表头,请确认第一行是否有字段的中文!");
                                return "";
                            }
                            // A header row containing an empty-string cell is rejected before
                            // anything is created.
                            if (Arrays.asList(data).contains("")) {
                                dataImportModel9.getUploadModel().getExtraDatas().put("errmsg",
                                        "中文表头存在空列,请重新核对后导入!");
                                return "";
                            }
                            schineseField = data;
                            String[] sField = new String[data.length];

                            // Each column name is the converted header text plus '_' plus the part
                            // of a random UUID before its first '-', which is 8 characters. Two
                            // identical headers therefore still get distinct column names.
                            for (int k = 0; k < data.length; k++) {
                                String uuidstr = UUID.randomUUID().toString();
                                sField[k] = (ChineseToFirstLetterUtil.ChineseToFirstLetter(data[k].toString())) + "_"
                                        + uuidstr.substring(0, uuidstr.indexOf('-'));

                            }
                            sFieldall = sField;

                            // 插入表信息到表结构
                            String sql = "";
                            // The row is inserted with a placeholder name so the database assigns
                            // tableid. That id is read back by tableGuid and used to name the
                            // physical table; for example, tableid 57 gives 'tmpimp_57'.
                            sql = "insert into table_basicinfo (tabletype,tableguid,tablename) values(0,?,?)";
                            service.execute(sql, tableGuid, "暂无");
                            Integer tableid = service
                                    .queryInt("select tableid from table_basicinfo where  tableGuid ='" + tableGuid + "'");
                            sqltableName = "tmpimp_" + tableid.toString();
                            // The display name is the uploaded file name without its last
                            // extension; for example, 'sales.q1.xlsx' becomes 'sales.q1'.
                            service.execute(
                                    "update table_basicinfo set Sql_TableName =? "
                                            + ",tablename=? "
                                            + ",dsid=? where tableGuid=?",
                                    sqltableName, dataImportModel9.getAttach().getAttachFileName()
                                                    .substring(0,
                                                            dataImportModel9.getAttach().getAttachFileName()
                                                                    .lastIndexOf(".")),
                                    datasource.getDsID() + "", tableGuid);

                            // 插入字段信息到表结构
                            String fieldName = "";
                            // Every imported column is nvarchar(255), nullable, not a key and
                            // without a default.
                            String fieldType = "nvarchar";
                            String fieldLength = "255";
                            String fieldPrecision = "0";
                            boolean ispk = false;
                            boolean notnull = false;
                            String fieldDesc = null;
                            String orderNum = "0";
                            int curRow1 = 0;
                            String defaultVal = null;
                            // 执行建表
                            String tablesql = "CREATE TABLE  ";
                            // Every database type except dm gets 'IF NOT EXISTS' in the CREATE
                            // TABLE statement.
                            if (!"dm".equalsIgnoreCase(datasource.getDsType())) {
                                tablesql += "IF NOT EXISTS ";
                            }
                            tablesql += sqltableName + "(";
                            StringBuilder colsql = new StringBuilder();
                            // Each column is recorded in table_struct through addTableStruct and
                            // appended to the DDL, using its header text as the Chinese name.
                            for (int h = 0; h < sField.length; h++) {
                                fieldName = sField[h];
                                addTableStruct(tableid, sqltableName, fieldName, data[h].toString(), fieldType,
                                        fieldLength, fieldPrecision, ispk, notnull, fieldDesc, orderNum, curRow1,
                                        defaultVal);
                                colsql.append(" " + fieldName + " " + fieldType);
                                if (!"0".equals(fieldLength)) {
                                    if (!"0".equals(fieldPrecision)) {
                                        colsql.append("(" + fieldLength + "," + fieldPrecision + ")");
                                    }
                                    else {
                                        colsql.append("(" + fieldLength + ")");
                                    }
                                }
                                if (ispk) {
                                    colsql.append(" PRIMARY KEY");
                                }
                                else {
                                    if (notnull) {
                                        colsql.append(" not null");
                                    }
                                    if (StringUtil.isNotBlank(defaultVal)) {
                                        colsql.append(" DEFAULT '" + defaultVal + "'");
                                    }
                                }
                                colsql.append(",");
                            }
                            // Drops the trailing comma. Two columns give, for example, 'CREATE
                            // TABLE IF NOT EXISTS tmpimp_57( xm_1a2b3c4d nvarchar(255),
                            // nl_5e6f7a8b nvarchar(255))'.
                            tablesql += colsql.substring(0, colsql.length() - 1) + ")";
                            serviceimp.execute(tablesql);

                        }
                        else {
                            Map<String, Object> infoMap = new HashMap<>();
                            // 中文表头多于数据时补空列，少于数据时多余数据舍弃
                            for (int h = 0; h < sFieldall.length; h++) {
                                // Rows are aligned to the header. With 3 headers, a row of 2
                                // values gets '' for the third column, and a row of 4 values loses
                                // its fourth.
                                if (h <= data.length - 1) {
                                    // Values under headers containing 日期 or 时间 are parsed
                                    // automatically and rewritten as 'yyyy-MM-dd HH:mm:ss'.
                                    if (schineseField[h].toString().contains("日期")
                                            || schineseField[h].toString().contains("时间")) {
                                        String format = EpointDateUtil.convertDate2String(
                                                EpointDateUtil.convertString2DateAuto(data[h].toString()),
                                                "yyyy-MM-dd HH:mm:ss");
                                        infoMap.put(sFieldall[h].toString(), format);
                                    }
                                    else {
                                        infoMap.put(sFieldall[h].toString(), data[h]);
                                    }
                                }
                                else {
                                    infoMap.put(sFieldall[h].toString(), "");
                                }
                            }
                            // The batch is flushed at every 1000th row and when curRow equals
                            // totalRows. With totalRows 2500, flushes happen at rows 1000, 2000
                            // and 2500, and each flush also logs and sets the success message.
                            if ((curRow != 0 && curRow % 1000 == 0) || totalRows == curRow) {
                                serviceimp.addBatch(sqltableName, infoMap, true);
                                insertOperateLog("增加", subsystem_type, "导入数据", "Table_BasicInfo,table_struct", null,
                                        moduleName, moduleUrl);
                                dataImportModel9.getUploadModel().getExtraDatas().put("success", "导入成功!");
                            }
                            else {
                                serviceimp.addBatch(sqltableName, infoMap, false);
                            }

                        }
                        return null;
                    } catch (Exception e) {
                        dataImportModel9.getUploadModel().getExtraDatas().put("errmsg", "导入失败,请联系管理员!");
                        e.printStackTrace();
                    }

                    return "";
                }

                @Override
                public void refreshTable() {
                }
            });
        }
        return dataImportModel9;
    }

    /**
     * Adds one column definition only when table_struct has no field of that name for the table.
     * Otherwise it returns a message naming row curRow+1; for example, curRow 0 reports row 1.
     * fieldLength, fieldPrecision and orderNum must be numeric strings, or Integer.valueOf or
     * parseInt throws.
     */
    public String addTableStruct(int tableid, String sqlTableName, String fieldName, String fieldChineseName,
            String fieldType, String fieldLength, String fieldPrecision, boolean ispk, boolean notnull,
            String fieldDesc, String orderNum, int curRow, String defaultVal) {
        String message = "";
        if (new TableStructService9().getDetail(tableid + "", fieldName) == null) {
            TableStruct tableStruct = new TableStruct();
            tableStruct.setTableid(tableid);
            tableStruct.setFieldname(fieldName);
            tableStruct.setFieldchinesename(fieldChineseName);
            tableStruct.setFieldtype(fieldType);
            tableStruct.setFieldlength(Integer.valueOf(fieldLength));
            tableStruct.setFieldjd(Integer.valueOf(fieldPrecision));
            tableStruct.setNotnull(notnull);
            tableStruct.setFielddesc(fieldDesc);
            tableStruct.setOrdernumingrid(Integer.parseInt(orderNum));
            tableStruct.setFielddefaultvalue(defaultVal);
            // The ispk flag is stored as the foreign-key flag.
            tableStruct.setIsforeignkey(ispk);
            // 设置默认值
            tableStruct.setFieldid(0);
            new TableStructService9().addStruct(tableStruct);
        }
        else {
            message = "[行" + (curRow + 1) + "][表" + sqlTableName + "][字段" + fieldName + "]已存在，该行及接下来行内容将不被执行";
        }
        return message;
    }

    private FileUploadModel9 fileUploadModel = null;

    /**
     * 文件上传组件model
     *
     * @return
     */
    public FileUploadModel9 getFileUploadModel() {
        // The upload is parsed before the attachment is stored. beforeSaveAttachToDB saves a UTF-8
        // copy under a fresh UUID folder, splits the first line into field names, and writes those
        // names with the request options into tempparam.txt. The folder uuid and file name are
        // returned through extra data.
        if (fileUploadModel == null) {
            fileUploadModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(UUID.randomUUID().toString(), null,
                    null, new AttachHandler9() {

                        private static final long serialVersionUID = 1413958091263536745L;

                        @Override
                        public boolean beforeSaveAttachToDB(AttachStorage attachStorage) {
                            // Temp files go under importdatastmp in the deployed application path,
                            // in a new subfolder per upload.
                            String path = ClassPathUtil.getDeployWarPath() + "importdatastmp" + File.separator;
                            try {
                                Map<String, Object> paramaps = new HashMap<String, Object>();
                                String fenggefu = getRequestParameter("fenggefu");
                                paramaps.put("fenggefu", fenggefu);
                                String customfengge = getRequestParameter("customfengge");
                                String islietou = getRequestParameter("islietou");

                                List<Record> result = new ArrayList<>();
                                if (StringUtil.isNotBlank(fenggefu)) {
                                    // Separator codes map to regexes: 1 a space, 2 two spaces, 3
                                    // an escaped pipe, 4 a comma, 5 the custom separator quoted
                                    // literally. Any other non-blank code is used as a regex as
                                    // given.
                                    switch (fenggefu) {
                                        case "1":
                                            fenggefu = " ";
                                            break;
                                        case "2":
                                            fenggefu = "  ";
                                            break;
                                        case "3":
                                            fenggefu = "\\|";
                                            break;
                                        case "4":
                                            fenggefu = ",";
                                            break;
                                        case "5":
                                            fenggefu = Pattern.quote(customfengge);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // 文件流先缓存用于解析然后再保存到数据库
                                byte[] contentBytes = inputStream2bytes(attachStorage.getIn());
                                String uuid = UUID.randomUUID().toString();
                                path += uuid + File.separator;
                                // The bytes are decoded as UTF-8 and rewritten as UTF-8 text. The
                                // original stream is closed and replaced with one over the same
                                // bytes, so the later save can still read the whole file.
                                FileManagerUtil.writeContentToFileByWriter(new String(contentBytes, "utf-8"),
                                        path + attachStorage.getAttachFileName(), "utf-8");
                                attachStorage.getIn().close();
                                attachStorage.setIn(new ByteArrayInputStream(contentBytes));
                                // 文件第一行内容
                                String firstContent = FileManagerUtil
                                        .getContentFromSystemByLineNumber(path + attachStorage.getAttachFileName(), 1)[0];
                                // The first line is split into field names. With code 4 and the
                                // line 'id,name,age', this gives three fields.
                                String[] allfields = firstContent.split(fenggefu);
                                for (int i = 0; i < allfields.length; i++) {
                                    Record re = new Record();
                                    // When islietou is 'true' the trimmed header cells become the
                                    // field names; otherwise they are numbered, for example
                                    // field0, field1, field2.
                                    if ("true".equals(islietou)) {
                                        re.put("fieldname", allfields[i].trim());
                                    }
                                    else {
                                        re.put("fieldname", "field" + i);
                                    }

                                    result.add(re);
                                }
                                // tempparam.txt stores the folder uuid, file name, field list as
                                // JSON, the raw separator code, the custom separator and the
                                // header flag for a later step to read.
                                paramaps.put("filepath", uuid);
                                paramaps.put("filename", attachStorage.getAttachFileName());
                                paramaps.put("resultallfield", JSON.toJSONString(result));
                                paramaps.put("customfengge", customfengge);
                                paramaps.put("islietou", islietou);
                                FileManagerUtil.writeContentToFile(path, "tempparam.txt", JSON.toJSONString(paramaps));
                                fileUploadModel.getExtraDatas().put("filename", attachStorage.getAttachFileName());
                                fileUploadModel.getExtraDatas().put("uuid", uuid);
                                insertOperateLog("增加", subsystem_type + "-上传文件", "新增实体表Frame_AttachInfo,Frame_AttachStorage数据",
                                        "Frame_AttachInfo,Frame_AttachStorage", null, moduleName + "-上传文件", moduleUrl);
                                fileUploadModel.getExtraDatas().put("success", "上传成功");
                            } catch (IOException e1) {
                                // On an IOException the partly written UUID folder is deleted
                                // before the error message is set.
                                if (FileManagerUtil.isExist(path, false)) {
                                    FileManagerUtil.deleteFile(path);
                                }
                                fileUploadModel.getExtraDatas().put("errmsg", "文件解析失败,请联系管理员!");
                                e1.printStackTrace();

                            }
                            // Returns false on both the success path and the IOException path.
                            return false;
                        }

                        @Override
                        public void afterSaveAttachToDB(Object savedObject) {
                        }
                    }, "", ""));
        }
        return fileUploadModel;
    }

    /**
     * 流转字节
     *
     * @param in
     * @return
     */
    private byte[] inputStream2bytes(InputStream in) {
        // Copies the stream into memory, reading at most 100 bytes per call and stopping when read
        // returns 0 or -1. The input stream is left open for the caller, and null is returned if
        // reading fails.
        byte[] in_b = null;
        try (ByteArrayOutputStream swapStream = new ByteArrayOutputStream();) {
            byte[] buff = new byte[256];
            int rc = 0;
            while ((rc = in.read(buff, 0, 100)) > 0) {
                swapStream.write(buff, 0, rc);
            }
            in_b = swapStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return in_b;
    }

    /**
     * ids is a comma-separated list of tableids. The data source is taken from the first id only,
     * and every listed table is then synced against that one data source.
     */
    public String synctablestruct(String ids) {

        try {
            if (StringUtil.isBlank(ids)) {
                return "请选择要同步的表结构!";
            }
            String[] idArray = ids.split(",");
            String dsid = service.queryString("select dsid from table_basicinfo where tableid=?", idArray[0]);

            if (StringUtil.isBlank(dsid)) {
                return "未获取到数据源,同步失败!";
            }


            // One placeholder per id; for example, '3,8,15' gives '?,?,?', and the split array is
            // bound as the parameters.
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < idArray.length; i++) {
                if (i > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
            }
            // This rewritten string is used only in the log text, for example "3','8','15".
            ids = ids.replaceAll(",", "','");
            List<Record> lsts = service
                    .findList("select SQL_TABLENAME from table_basicinfo where tableid in (" + placeholders + ")",
                            Record.class, (Object[]) idArray);

            // Any exception from the sync, including the RuntimeException thrown by addTable, ends
            // in the failure text instead of the success text.
            addTable(dsid, lsts);
            insertOperateLog("修改", subsystem_type, "同步表结构,表:" + ids, "table_basicinfo,table_struct", null, moduleName,
                    moduleUrl);

            return "同步成功!";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "同步失败,请联系管理员!";

    }

    /**
     * Collects the SQL table names and runs getFieldList for each one in turn. The first exception
     * stops the loop and is rethrown as a RuntimeException. The zyml connection is closed in every
     * case.
     */
    public String addTable(String dsid, List<Record> lsts) {
        List<String> keys = new ArrayList<String>();
        if (lsts != null && !lsts.isEmpty()) {
            for (Record re : lsts) {
                keys.add(re.getStr("SQL_TABLENAME"));
            }
        }

        CommonDao servicezyml = null;

        // 同步zyml资源数据
        String zymldatasourceurl = ConfigUtil.getConfigValue("eiAnalyse", "zymldatasourceurl");
        // A zyml connection is opened only when the URL, user name and password in the eiAnalyse
        // config are all non-blank. Otherwise servicezyml stays null, and getFieldList skips every
        // zyml step.
        String zymlusername = ConfigUtil.getConfigValue("eiAnalyse", "zymlusername");
        String zymlpassword = ConfigUtil.getConfigValue("eiAnalyse", "zymlpassword");
        if (StringUtil.isNotBlank(zymldatasourceurl) && StringUtil.isNotBlank(zymlusername)
                && StringUtil.isNotBlank(zymlpassword)) {
            servicezyml = CommonDao.getInstance(
                    new DataSourceConfig(zymldatasourceurl, zymlusername, zymlpassword));
        }
        try {
            for (int k = 0; k < keys.size(); k++) {
                String key = keys.get(k);
                getFieldList(key, servicezyml, dsid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (servicezyml != null) {
                servicezyml.close();
            }
        }
        return "保存成功！";
    }

    /**
     * 获取数据库表字段列表并写入表结构
     *
     */
    public void getFieldList(String tablename, CommonDao servicezyml, String dsid) {

        // 获取自身数据源
        DataSource datasource = new DataSourceService9().getDataSourceByID(dsid);
        // Rebuilds table_struct for one table. Column definitions come from zyml metadata when the
        // table is registered there, else from a table_basicinfo copy inside the table's own
        // database on sqlserver, mysql or oracle, else from that database's catalog. The columns
        // are normalised and replace the table's existing rows.
        DataSourceConfig datasourceconfig = IDataSourceService.changeDsToDatasourceConfig(datasource);
        CommonDao service1 = CommonDao.getInstance(datasourceconfig);

        String sql = "";
        List<Record> lst = new ArrayList<>();
        // The local tableid whose table_struct rows are replaced at the end, matched by SQL table
        // name and dsid.
        String tableid = service
                .queryString("select tableid  from table_basicinfo WHERE SQL_TABLENAME=? and dsid=?",
                        tablename, dsid);
        String tarTableID = "";
        boolean isMIS = false;
        boolean iszyml = false;
        List<Object> dbParamsList = new ArrayList<>();
        String dbSql = "select CONNECTIONSTRING from datasource where dsid=?";
        dbParamsList.add(dsid);
        // The data source's connection string is used as its identity when matching the table in
        // zyml and in the table's own database.
        String connstrself = service.queryString(dbSql, dbParamsList.toArray());// 本体连接串

        List<Record> resultlistzyml = new ArrayList<>();
        List<Record> resultlistmis = new ArrayList<>();
        // 判断自身表存不存在zyml中，这里以连接串比较
        if (servicezyml != null) {
            // The table counts as known to zyml only when zyml holds the same SQL table name under
            // a data source with an identical connection string.
            List<Object> paramsList = new ArrayList<>();
            String zymlSql = "select * from metadata_tablebasicinfo a "
                    + "INNER JOIN metadata_datasource b on a.DsID=b.DsID where a.SqlTableName=? and b.ConnectionString=?";
            paramsList.add(tablename);
            paramsList.add(connstrself);
            resultlistzyml = servicezyml
                    .findList(zymlSql, Record.class, paramsList.toArray());
            if (!resultlistzyml.isEmpty()) {
                iszyml = true;
            }

        }
        // When the table's own database has a table_basicinfo table, its rows with the same SQL
        // table name are checked. A row's dsid is resolved to that database's datasource
        // connection string, falling back to the DAO's own connection string, and must equal
        // connstrself to set isMIS.
        if ("sqlserver".equalsIgnoreCase(datasource.getDsType())) {
            String strsql = "select name from sys.tables where 1=1 and name like 'table_basicinfo'";
            if (StringUtil.isNotBlank(service1.queryString(strsql, String.class))) {
                // 判断自身表存不存在本类库中,按表名查询后再比较连接串
                List<Object> paramsList = new ArrayList<>();
                String misSql = "select * from table_basicinfo a where a.sql_tablename=?";
                paramsList.add(tablename);
                resultlistmis = service1.findList(misSql, Record.class, paramsList.toArray());
                for (Record rmis : resultlistmis) {
                    String misconnstr = service1.getDataSource().getConntectionStr();
                    if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
                        misconnstr = service1.queryString("select CONNECTIONSTRING from datasource where dsid='"
                                + rmis.getStr("dsid") + "'", String.class);
                    }
                    if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
                        isMIS = true;
                        break;
                    }
                }
            }

        }
        else if ("mysql".equalsIgnoreCase(datasource.getDsType())) {
            // Same check for mysql, using SHOW TABLES to detect table_basicinfo.
            String strsql = "SHOW TABLES LIKE 'table_Basicinfo'";
            if (StringUtil.isNotBlank(service1.queryString(strsql, String.class))) {
                // 判断自身表存不存在本类库中,按表名查询后再比较连接串
                List<Object> paramsList = new ArrayList<>();
                String misSql = "select * from table_basicinfo a where a.sql_tablename=?";
                paramsList.add(tablename);
                resultlistmis = service1.findList(misSql, Record.class, paramsList.toArray());
                for (Record rmis : resultlistmis) {
                    String misconnstr = service1.getDataSource().getConntectionStr();
                    if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
                        misconnstr = service1.queryString("select CONNECTIONSTRING from datasource where dsid='"
                                + rmis.getStr("dsid") + "'", String.class);
                    }
                    if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
                        isMIS = true;
                        break;
                    }
                }

            }
        }
        else if ("oracle".equalsIgnoreCase(datasource.getDsType())) {
            // Same check for oracle, using user_tables with the upper-case table name.
            String strsql = "select t.table_name from user_tables t where 1=1 and t.table_name like 'TABLE_BASICINFO'";
            if (StringUtil.isNotBlank(service1.queryString(strsql, String.class))) {
                // 判断自身表存不存在本类库中,按表名查询后再比较连接串
                List<Object> paramsList = new ArrayList<>();
                String misSql = "select * from table_basicinfo a where a.sql_tablename=?";
                paramsList.add(tablename);
                resultlistmis = service1.findList(misSql, Record.class, paramsList.toArray());
                for (Record rmis : resultlistmis) {
                    String misconnstr = service1.getDataSource().getConntectionStr();
                    if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
                        misconnstr = service1.queryString("select CONNECTIONSTRING from datasource where dsid='"
                                + rmis.getStr("dsid") + "'", String.class);
                    }
                    if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
                        isMIS = true;
                        break;
                    }
                }

            }

        }

        if (iszyml) {
            // zyml fields are selected under the common aliases columnname, columntype,
            // columnlength and so on, so the mapping loop at the end handles every source the same
            // way. codename is carried as codeid.
            tarTableID = resultlistzyml.get(0).getStr("tableguid");
            // 根据zyml表id，查询出zyml库中的表结构信息
            sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,notnull as isnullable,defaultvalue as columndefault, Description as columndes,ISFOREIGNKEY as columnkey,issecret as scale,codename as codeid  from metadata_tablestruct where tableguid='"
                    + tarTableID + "' order by ordernum desc";
            // If the zyml table sits in a catalog, that catalog and its ancestors are copied into
            // eiatable_category, and the local table is bound to the matching category.
            String catalogguid = servicezyml
                    .queryString("select catalogguid from pres_resource_tableinfo where tableguid='"
                            + tarTableID + "'", String.class);
            // 获取之后，将新目录结构树保存入数据库
            if (StringUtil.isNotBlank(catalogguid)) {
                List<Record> preslsts = servicezyml
                        .findList("select * from pres_basicinfo where rowguid='" + catalogguid + "'", Record.class);
                if (!preslsts.isEmpty()
                        && StringUtil.isNotBlank(preslsts.get(0).getStr("resourcesguid"))) {
                    // resourcesguid is split on '/' into parent code and resource code; for
                    // example, 'R01/C0101' gives rguid 'R01' and resourcecode 'C0101'.
                    String rguid = preslsts.get(0).getStr("resourcesguid").split("/")[0];
                    String resourcecode = preslsts.get(0).getStr("resourcesguid").split("/")[1];

                    List<Object> paramsList = new ArrayList<>();
                    String cateSql = "select * from eiatable_category where CATEGORYNUM=? and dsid=? and ParentCatalogGuid=?";
                    paramsList.add(resourcecode);
                    paramsList.add(dsid);
                    paramsList.add(rguid);
                    // An existing category with the same code, dsid and parent is renamed.
                    // Otherwise a new one is inserted. Either way, table_basicinfo.CategoryNum is
                    // set to that category's CATEGORYID.
                    List<Record> lsteiacatalsts = service.findList(cateSql, Record.class, paramsList.toArray());
                    if (!lsteiacatalsts.isEmpty()) {
                        service.execute(
                                "update eiatable_category set CATEGORYNAME=? where CATEGORYNUM=? and dsid=? and ParentCatalogGuid=?",
                                preslsts.get(0).getStr("resourcesname"), resourcecode, dsid, rguid);
                        // 表和目录节点绑定起来
                        service.execute("update table_basicinfo set CategoryNum='"
                                + lsteiacatalsts.get(0).getStr("CATEGORYID") + "' where tableid='" + tableid + "'");
                    }
                    else {
                        // The insert is followed by a re-query on the same three keys to learn the
                        // CATEGORYID the database assigned.
                        Record re = new Record("eiatable_category");
                        re.put("CATEGORYNUM", resourcecode);
                        re.put("CATEGORYNAME", preslsts.get(0).getStr("resourcesname"));
                        re.put("ParentCatalogGuid", rguid);
                        re.put("zymlcatalogguid", preslsts.get(0).getStr("rowguid"));
                        re.put("dsid", dsid);
                        service.insert(re);
                        List<Object> cateParamsList = new ArrayList<>();
                        String cateSql2 = "select * from eiatable_category where CATEGORYNUM=? and dsid=? and ParentCatalogGuid=?";
                        cateParamsList.add(resourcecode);
                        cateParamsList.add(dsid);
                        cateParamsList.add(rguid);
                        List<Record> lstss = service.findList(cateSql2, Record.class, cateParamsList.toArray());
                        // 表和目录节点绑定起来
                        service.execute("update table_basicinfo set CategoryNum='"
                                + lstss.get(0).getStr("CATEGORYID") + "' where tableid='" + tableid + "'");
                    }
                    // 往上找父节点保存入库
                    insertCatelogByParent(rguid, servicezyml, dsid);
                }
            }
            // 字段信息
            String sqlcode = "select codename from metadata_tablestruct where tableguid='" + tarTableID
                    + "' and ifnull(codename,'')!='' order by ordernum desc";
            // 字段对应的codeguid集合
            List<String> codeNamelst = servicezyml.findList(sqlcode, String.class);
            // For each code referenced by the zyml fields, the code main row and its items are
            // copied locally, but only when no local code_main row has the same code name.
            for (String codeguid : codeNamelst) {
                if (StringUtil.isNotBlank(codeguid)) {
                    String codeName = servicezyml
                            .queryString("select codename from metadata_codemain where codeguid='" + codeguid + "'",
                                    String.class);
                    if (service.queryInt("select count(*) from code_main where codename='" + codeName + "'",
                            Integer.class) == 0) {
                        // 不存在
                        Record metacodemain = servicezyml
                                .find("select * from metadata_codemain where codeguid='" + codeguid + "'", Record.class);
                        service.execute(
                                "insert into code_main(codename,LEVNUM,CATEGORYNUM,description) values(?,?,?,?)", codeName,
                                StringUtil.isBlank(metacodemain.getStr("levnum")) ? null
                                        : metacodemain.getStr("levnum"),
                                metacodemain.getStr("categorynum"), metacodemain.getStr("description"));
                        // The new local codeid is found again by code name and becomes the CODEID
                        // of every copied item.
                        String codeidnew = service
                                .queryString("select codeid from code_main where codename='" + codeName + "'",
                                        String.class);

                        List<Record> items = servicezyml.findList(
                                "select * from metadata_codeitems where codeguid='" + metacodemain.getStr("codeguid") + "'",
                                Record.class);
                        for (Record codeitems : items) {
                            String insrtsql = "";
                            // MySQL treats FULLTEXT as a reserved word, so the column name is
                            // back-quoted only when the metadata database is MySQL.
                            if (service.isMySql()) {
                                insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            }
                            else {
                                insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            }

                            // 不一定有序号
                            service.execute(insrtsql, codeitems.getStr("itemguid"), codeitems.getStr("itemtext"),
                                    codeitems.getStr("itemvalue"), codeitems.getStr("itemlevcode"), Integer.valueOf(codeidnew),
                                    StringUtil.isBlank(codeitems.getStr("orderno")) ? null
                                            : codeitems.getStr("orderno"),
                                    codeitems.getStr("dmabr1"), codeitems.getStr("dmabr2"), "", null, null, "",
                                    codeitems.getStr("fulltext"), "");
                        }
                    }
                }
            }
            // 有信息的，只同步
            lst = servicezyml.findList(sql, Record.class);
        }

        if ("sqlserver".equalsIgnoreCase(datasource.getDsType())) {
            // 不存在zyml库中,存在于本类库下
            if (!iszyml && isMIS) {
                // The table is described by a table_basicinfo copy in its own database. Its
                // Table_Struct rows are read from there under the common aliases, and the code
                // names they reference are processed against the local code tables.
                tarTableID = resultlistmis.get(0).getStr("tableid");
                // 根据表id，查询出本类库中的表结构信息
                sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,notnull as isnullable,fielddefaultvalue as columndefault, fielddesc as columndes,ISFOREIGNKEY as columnkey,fieldjd as scale  from Table_Struct where TableID='"
                        + tarTableID + "'";
                // 字段信息
                String sqlcode = "select DATASOURCE_CODENAME from table_struct where TABLEID='" + tarTableID + "'";
                // 字段对应的代码项名称集合
                List<String> codeNamelst = service1.findList(sqlcode, String.class);
                for (String codeName : codeNamelst) {
                    // 数据字典存在于本库下
                    if (StringUtil.isNotBlank(codeName) && service
                            .queryInt("select count(*) from code_main where codename='" + codeName + "'",
                                    Integer.class) > 0) {
                        // 获取codemain对象
                        CodeMain codemainmis = new CodeMainService9().getCodeMainByName(codeName);
                        service.insert(codemainmis);
                        String codeidnew = codemainmis.getCodeID() + "";
                        // 通过codeid获取codeitems对象集合
                        List<CodeItems> items = new CodeItemsService9().getCodeItemsListByItemText(codemainmis.getCodeID()+"", "");
                        for (CodeItems codeitems : items) {
                            codeitems.setCodeId(Integer.valueOf(codeidnew));
                            String insrtsql = "";
                            if (service.isMySql()) {
                                insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            }
                            else {
                                insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            }

                            service.execute(insrtsql, codeitems.getItemId(), codeitems.getItemText(),
                                    codeitems.getItemValue(), codeitems.getItemLevCode(), codeitems.getCodeId(), codeitems.getOrderNo(),
                                    codeitems.getDmAbr1(), codeitems.getDmAbr2(), codeitems.getInpAbr(), codeitems.getInpFrq(),
                                    codeitems.getYesPrv(), codeitems.getDmHnd(), codeitems.getFullText(), "");
                        }

                    }
                }
                // 有信息的，只同步
                lst = service1.findList(sql, Record.class);
            }
            else if (!iszyml && !isMIS) {
                // 不存在zyml库中,不存在于本库下
                sql = "SELECT  col.name AS columnname "
                        + ",ISNULL(cast(ep.[value] as varchar(500)),'') AS columndes "
                        + ",t.name AS columntype "
                        + ",col.length AS columnlength "
                        + ",ISNULL(convert(varchar(100),COLUMNPROPERTY(col.id, col.name, 'Scale')), 0) AS scale "
                        + ",CASE WHEN EXISTS ( SELECT 1 FROM dbo.sysindexes si "
                        + "INNER JOIN dbo.sysindexkeys sik ON si.id = sik.id AND si.indid = sik.indid "
                        + "INNER JOIN dbo.syscolumns sc ON sc.id = sik.id AND sc.colid = sik.colid "
                        + "INNER JOIN dbo.sysobjects so ON so.name = si.name  AND so.xtype = 'PK' "
                        + "WHERE    sc.id = col.id AND sc.colid = col.colid " + ") THEN '1' ELSE '' END AS columnkey "
                        + ",CASE WHEN col.isnullable = 1 THEN '1' ELSE '' END AS isnullable "
                        + ", ISNULL(comm.text, '') AS columndefault "
                        + "FROM dbo.syscolumns col LEFT  JOIN dbo.systypes t ON col.xtype = t.xusertype  "
                        + "inner JOIN dbo.sysobjects obj ON col.id = obj.id AND obj.xtype = 'U' AND obj.status >= 0  "
                        + "LEFT  JOIN dbo.syscomments comm ON col.cdefault = comm.id  "

                        + "LEFT  JOIN sys.extended_properties ep "
                        + "ON col.id = ep.major_id AND col.colid = ep.minor_id AND ep.name = 'MS_Description' "
                        + "LEFT  JOIN sys.extended_properties epTwo ON obj.id = epTwo.major_id "
                        + "AND epTwo.minor_id = 0 AND epTwo.name = 'MS_Description' WHERE obj.name = '" + tablename
                        + "' ORDER BY col.colorder ";
                // No metadata exists anywhere, so columns are read from the SQL Server system
                // tables: length, scale, primary-key membership as '1', nullability as '1' or '',
                // default text and MS_Description as the description.
                lst = service1.findList(sql, Record.class);
            }
        }
        else if ("mysql".equalsIgnoreCase(datasource.getDsType())) {
            // 不存在zyml库中,存在于本类库下
            if (!iszyml && isMIS) {
                tarTableID = resultlistmis.get(0).getStr("tableid");
                // 根据表id，查询出本类库中的表结构信息
                sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,notnull as isnullable,fielddefaultvalue as columndefault, fielddesc as columndes,ISFOREIGNKEY as columnkey,fieldjd as scale  from Table_Struct where TableID='"
                        + tarTableID + "'";
                // 字段信息
                String sqlcode = "select DATASOURCE_CODENAME from table_struct where TABLEID='" + tarTableID + "'";
                // 字段对应的代码项名称集合
                List<String> codeNamelst = service1.findList(sqlcode, String.class);
                for (String codeName : codeNamelst) {
                    // 数据字典存在于本库下
                    if (StringUtil.isNotBlank(codeName) && service
                            .queryInt("select count(*) from code_main where codename='" + codeName + "'",
                                    Integer.class) > 0) {
                        // 获取codemain对象
                        CodeMain codemainmis = new CodeMainService9().getCodeMainByName(codeName);
                        service.insert(codemainmis);
                        String codeidnew = codemainmis.getCodeID() + "";
                        // 通过codeid获取codeitems对象集合
                        List<CodeItems> items = new CodeItemsService9().getCodeItemsListByItemText(codemainmis.getCodeID()+"", "");
                        for (CodeItems codeitems : items) {
                            codeitems.setCodeId(Integer.valueOf(codeidnew));
                            String insrtsql = "";
                            if (service.isMySql()) {
                                insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            }
                            else {
                                insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            }

                            service.execute(insrtsql, codeitems.getItemId(), codeitems.getItemText(),
                                    codeitems.getItemValue(), codeitems.getItemLevCode(), codeitems.getCodeId(), codeitems.getOrderNo(),
                                    codeitems.getDmAbr1(), codeitems.getDmAbr2(), codeitems.getInpAbr(), codeitems.getInpFrq(),
                                    codeitems.getYesPrv(), codeitems.getDmHnd(), codeitems.getFullText(), "");
                        }

                    }
                }
                // 有信息的，只同步
                lst = service1.findList(sql, Record.class);
            }
            else if (!iszyml && !isMIS) {
                // 不存在zyml库中,不存在于本库下
                // 查询列
                sql = "SELECT COLUMN_NAME as columnname,"
                        + "convert(DATA_TYPE using utf8) as columntype,"
                        + "CHARACTER_MAXIMUM_LENGTH as columnlength,"
                        + "IS_NULLABLE as isnullable,COLUMN_DEFAULT as columndefault,"
                        + "COLUMN_COMMENT as columndes,"
                        + "NUMERIC_PRECISION as `precision`,"
                        + "NUMERIC_SCALE as scale," + "COLUMN_KEY as columnkey " + " FROM INFORMATION_SCHEMA.COLUMNS "
                        + "where  table_schema='" + datasource.getDbname() + "' and table_name = '" + tablename + "'";
                // INFORMATION_SCHEMA supplies MySQL columns. NUMERIC_PRECISION is kept as
                // 'precision', so numeric columns can use it as their length in the mapping loop.
                lst = service1.findList(sql, Record.class);
            }
        }
        else if ("dm".equalsIgnoreCase(datasource.getDsType())) {// 达梦
            // 不存在zyml库中,存在于本类库下
            if (!iszyml && isMIS) {
                tarTableID = resultlistmis.get(0).getStr("tableid");
                // 根据表id，查询出本类库中的表结构信息
                sql = "select fieldname as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,notnull as isnullable,fielddefaultvalue as columndefault, fielddesc as columndes,ISFOREIGNKEY as columnkey,fieldjd as scale  from Table_Struct where TableID='"
                        + tarTableID + "'";
                // 字段信息
                String sqlcode = "select DATASOURCE_CODENAME from table_struct where TABLEID='" + tarTableID + "'";
                // 字段对应的代码项名称集合
                List<String> codeNamelst = service1.findList(sqlcode, String.class);
                for (String codeName : codeNamelst) {
                    // 数据字典存在于本库下
                    if (StringUtil.isNotBlank(codeName) && service
                            .queryInt("select count(*) from code_main where codename='" + codeName + "'",
                                    Integer.class) > 0) {
                        // 获取codemain对象
                        CodeMain codemainmis = new CodeMainService9().getCodeMainByName(codeName);
                        service.insert(codemainmis);
                        String codeidnew = codemainmis.getCodeID() + "";
                        // 通过codeid获取codeitems对象集合
                        List<CodeItems> items = new CodeItemsService9().getCodeItemsListByItemText(codemainmis.getCodeID()+"", "");
                        for (CodeItems codeitems : items) {
                            codeitems.setCodeId(Integer.valueOf(codeidnew));
                            String insrtsql = "";
                            if (service.isMySql()) {
                                insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            }
                            else {
                                insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            }

                            service1.execute(insrtsql, codeitems.getItemId(), codeitems.getItemText(),
                                    codeitems.getItemValue(), codeitems.getItemLevCode(), codeitems.getCodeId(), codeitems.getOrderNo(),
                                    codeitems.getDmAbr1(), codeitems.getDmAbr2(), codeitems.getInpAbr(), codeitems.getInpFrq(),
                                    codeitems.getYesPrv(), codeitems.getDmHnd(), codeitems.getFullText(), "");
                        }

                    }
                }
                // 有信息的，只同步
                lst = service1.findList(sql, Record.class);
            }
            else if (!iszyml && !isMIS) {
                // 不存在zyml库中,不存在于本库下
                sql = "SELECT distinct(a.COLUMN_NAME) as columnname, a.DATA_TYPE as columntype, a.DATA_LENGTH as columnlength ,a.NULLABLE as isnullable,a.DATA_DEFAULT as columndefault,"
                        + "c.COMMENTS as columndes ,a.DATA_PRECISION as \"precision\",a.DATA_SCALE as scale,a.owner as owner "
                        + "from dba_tab_columns a left join dba_col_comments c on a.COLUMN_NAME=c.COLUMN_NAME where a.table_name='"
                        + tablename + "' and c.table_name='" + tablename + "'";
                // dm columns come from dba_tab_columns joined to comments by column name,
                // restricted to this table name on both sides.
                lst = service1.findList(sql, Record.class);
            }
        }
        else if ("oracle".equalsIgnoreCase(datasource.getDsType())) {
            // 不存在zyml库中,存在于本类库下
            if (!iszyml && isMIS) {
                tarTableID = resultlistmis.get(0).getStr("tableid");
                // 根据表id，查询出本类库中的表结构信息
                sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,notnull as isnullable,fielddefaultvalue as columndefault, fielddesc as columndes,ISFOREIGNKEY as columnkey,fieldjd as scale  from Table_Struct where TableID='"
                        + tarTableID + "'";
                // 字段信息
                String sqlcode = "select DATASOURCE_CODENAME from table_struct where TABLEID='" + tarTableID + "'";
                // 字段对应的代码项名称集合
                List<String> codeNamelst = service1.findList(sqlcode, String.class);
                for (String codeName : codeNamelst) {
                    // 数据字典存在于本库下
                    if (StringUtil.isNotBlank(codeName) && service
                            .queryInt("select count(*) from code_main where codename='" + codeName + "'",
                                    Integer.class) > 0) {
                        // 获取codemain对象
                        CodeMain codemainmis = new CodeMainService9().getCodeMainByName(codeName);
                        service.insert(codemainmis);
                        String codeidnew = codemainmis.getCodeID() + "";
                        // 通过codeid获取codeitems对象集合
                        List<CodeItems> items = new CodeItemsService9().getCodeItemsListByItemText(codemainmis.getCodeID()+"", "");
                        for (CodeItems codeitems : items) {
                            codeitems.setCodeId(Integer.valueOf(codeidnew));
                            String insrtsql = "";
                            if (service.isMySql()) {
                                insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            }
                            else {
                                insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            }

                            service.execute(insrtsql, codeitems.getItemId(), codeitems.getItemText(),
                                    codeitems.getItemValue(), codeitems.getItemLevCode(), codeitems.getCodeId(), codeitems.getOrderNo(),
                                    codeitems.getDmAbr1(), codeitems.getDmAbr2(), codeitems.getInpAbr(), codeitems.getInpFrq(),
                                    codeitems.getYesPrv(), codeitems.getDmHnd(), codeitems.getFullText(), "");
                        }

                    }
                }
                // 有信息的，只同步
                lst = service1.findList(sql, Record.class);
            }
            else if (!iszyml && !isMIS) {
                // 不存在zyml库中,不存在于本库下
                sql = " SELECT COLUMN_NAME columnname,"
                        + "DATA_TYPE columntype,DATA_LENGTH columnlength,NULLABLE isnullable,"
                        + "DATA_SCALE scale FROM USER_TAB_COLUMNS "
                        + "WHERE TABLE_NAME ='" + tablename + "'";
                // Oracle columns come from USER_TAB_COLUMNS, so only tables in the connected
                // user's schema are found.
                lst = service1.findList(sql, Record.class);
            }
        }
        else if ("hive".equalsIgnoreCase(datasource.getDsType()) || "hive2".equalsIgnoreCase(datasource.getDsType())) {
            // Hive has no catalog query here. Each 'desc' row's data_type is parsed into type and
            // length.
            if (!iszyml) {
                // 不存在zyml库中,不存在于本库下
                // 查询列
                List<Record> fieldList = new ArrayList<>();
                sql = "desc " + tablename;
                fieldList = service1.findList(sql, Record.class);
                for (Record record : fieldList) {
                    String fieldType = record.getStr("data_type");
                    Record field = new Record();
                    field.put("columnname", record.getStr("col_name"));
                    // 截取字段类型和长度
                    if (fieldType.indexOf('(') > 0) {
                        // For example, 'decimal(10,2)' gives type 'decimal', length '10' and
                        // NUMERIC_SCALE '2'; 'varchar(50)' gives 'varchar' and '50'; 'string'
                        // keeps its name and has no length.
                        fieldType = fieldType.substring(0, fieldType.indexOf('('));
                        if (record.getStr("data_type").indexOf(",") > 0) {
                            field.put("columnlength",
                                    record.getStr("data_type").substring(
                                            record.getStr("data_type").indexOf('(') + 1,
                                            record.getStr("data_type").indexOf(',')));
                            field.put("NUMERIC_SCALE",
                                    record.getStr("data_type").substring(
                                            record.getStr("data_type").indexOf(',') + 1,
                                            record.getStr("data_type").indexOf(')')));
                        }
                        else {
                            field.put("columnlength",
                                    record.getStr("data_type")
                                            .substring(record.getStr("data_type").indexOf('(') + 1,
                                                    record.getStr("data_type").indexOf(')')));
                        }
                    }
                    field.put("columntype", fieldType);
                    // Hive columns are all given isnullable '0', which the mapping loop turns into
                    // not null.
                    field.put("isnullable", "0");
                    lst.add(field);
                }
            }
        }

        else if ("mpph3c".equalsIgnoreCase(datasource.getDsType())) {
            if (!iszyml) {
                sql = "SELECT COLUMN_NAME as columnname,"
                        + "DATA_TYPE as columntype,"
                        + "CHARACTER_MAXIMUM_LENGTH as columnlength,"
                        + "IS_NULLABLE as isnullable,COLUMN_DEFAULT as columndefault,"
                        + "NUMERIC_PRECISION as `precision`,"
                        + "NUMERIC_SCALE as scale " + " FROM INFORMATION_SCHEMA.COLUMNS "
                        + "where  table_schema='public' and table_catalog = '" + datasource.getDbname()
                        + "' and TABLE_NAME='" + tablename + "'";
                lst = service1.findList(sql, Record.class);
            }
        }
        else if ("zenith".equalsIgnoreCase(datasource.getDsType())) {
            if (!iszyml) {
                sql = " SELECT column_name as columnname,DATA_TYPE as columntype,char_length  as columnlength,NULLABLE as isnullable,"
                        + "DATA_SCALE as scale,DATA_PRECISION nprec FROM USER_TAB_COLUMNS WHERE TABLE_NAME ='"
                        + StringUtil.toUpperCase(tablename) + "'";
                // The table name is upper-cased for the zenith catalog lookup.
                lst = service1.findList(sql, Record.class);
            }
        }
        else if ("hbase".equalsIgnoreCase(datasource.getDsType()) || "phoenix".equalsIgnoreCase(datasource.getDsType())) {
            if (!iszyml) {

                // 不存在zyml库中,不存在于本库下
                // 查询列
                List<Record> fieldList = new ArrayList<>();
                // HBase/Phoenix columns come from SYSTEM.CATALOG. Rows with a blank column_name
                // are skipped, every type is recorded as 'string', and the data_type value is
                // stored as the length.
                sql = "select column_name,nullable,data_type  from SYSTEM.CATALOG where table_name='" + tablename + "'";
                fieldList = service1.findList(sql, Record.class);
                for (Record re : fieldList) {
                    Record field = new Record();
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
        else if ("mpp".equalsIgnoreCase(datasource.getDsType()) || "postgresql".equalsIgnoreCase(datasource.getDsType())) {// POSTGRESQL
            if (!iszyml) {

                // 查询列
                List<Record> fieldList = new ArrayList<>();

                // The schema is the part of the database name after '='; for example,
                // 'warehouse=sales' gives 'sales', and a name without '=' uses 'public'.
                String schema = datasource.getDbname().contains("=") ? datasource.getDbname().split("=")[1] : "public";
                sql = "SELECT col.column_name fieldName, " + "col.udt_name fieldType, "
                        + "col.character_maximum_length fieldLength, " + "col.numeric_precision nprec, "
                        + "col.numeric_scale scale, " + "col.is_nullable as notnull "
                        + "FROM information_schema. COLUMNS col " + "WHERE table_schema = ? "
                        + "AND table_name = ? " + "ORDER BY ordinal_position";
                fieldList = service1.findList(sql, Record.class, schema, tablename);
                for (Record re : fieldList) {
                    Record field = new Record();
                    if (StringUtil.isNotBlank(re.getStr("fieldName"))) {
                        field.put("columnname", re.getStr("fieldName"));
                        // 转换字段类型和长度
                        String fieldType = re.getStr("fieldType");
                        // int4 becomes 'integer', and any timestamp type becomes 'date', which the
                        // mapping loop then turns into DateTime.
                        if ("int4".equals(fieldType)) {
                            field.put("columntype", "integer");
                        }
                        else if (fieldType != null && fieldType.startsWith("timestamp")) {
                            field.put("columntype", "date");
                        }
                        else {
                            field.put("columntype", fieldType);
                        }
                        String fieldLength = re.getStr("fieldLength");
                        if (StringUtil.isNotBlank(fieldLength)) {
                            field.put("columnlength", fieldLength);
                        }
                        else {
                            field.put("columnlength", "0");
                        }
                        field.put("isnullable", re.getStr("notnull"));
                        lst.add(field);
                    }
                }
            }
        }
        // 先清空，再添加
        service.execute("delete from table_struct where tableid=?", tableid);
        // 根据字段列表，插入表字段
        if (lst != null && !lst.isEmpty()) {
            // Each collected column becomes one TableStruct row. Columns without a Chinese name
            // reuse their column name, and every row gets fieldid 0 and grid order 0.
            Record record;
            for (int k = 0; k < lst.size(); k++) {
                record = lst.get(k);
                TableStruct infoMap = new TableStruct();
                infoMap.put("tableid", tableid);
                infoMap.put("fieldid", 0);
                infoMap.put("fieldname", record.get("columnname"));
                if (record.containsKey("fieldchinesename")) {
                    infoMap.put("fieldchinesename", record.get("fieldchinesename"));
                }
                else {
                    infoMap.put("fieldchinesename", record.get("columnname"));
                }

                infoMap.put("ordernumingrid", 0);
                // 字段类型
                String fieldType = (String) record.get("columntype");
                // Type names are normalised case-sensitively, so upper-case names such as 'NUMBER'
                // from Oracle pass through unchanged.
                if ("decimal".equals(fieldType) || "numeric".equals(fieldType) || "double".equals(fieldType)
                        || "float".equals(fieldType)) {
                    fieldType = "Numeric";
                }
                else if ("int".equals(fieldType)) {
                    fieldType = "Integer";
                }
                else if ("varchar".equals(fieldType) || "nvarchar".equals(fieldType)) {
                    fieldType = "nvarchar";
                }
                else if ("date".equals(fieldType) || "datetime".equals(fieldType)) {
                    fieldType = "DateTime";
                }
                else if ("text".equals(fieldType) || "longtext".equals(fieldType)) {
                    fieldType = "ntext";
                }
                // For zyml columns that reference a code, the zyml code name is resolved to the
                // local code_main row copied earlier, and its id is stored as codeid.
                if (iszyml && StringUtil.isNotBlank(record.getStr("codeid"))) {
                    String codename = servicezyml.queryString(
                            "select codename from metadata_codemain where " + "CodeGuid='" + record.getStr("codeid") + "'",
                            String.class);
                    infoMap.put("codeid", new CodeMainService9().getCodeMainByName(codename).getCodeID());
                }
                infoMap.put("fieldtype", fieldType);
                String fieldlength = "";
                if (StringUtil.isNotBlank(record.get("columnlength"))) {
                    fieldlength = record.get("columnlength").toString();
                }
                // mysql数值类型用precision作为长度
                if ("mysql".equalsIgnoreCase(datasource.getDsType())) {
                    // On MySQL, numeric and integer columns take NUMERIC_PRECISION as their
                    // length; for example, decimal(10,2) gets length 10 and scale 2.
                    if ("Numeric".equals(fieldType) || "Integer".equals(fieldType)) {
                        if (StringUtil.isNotBlank(record.get("precision"))) {
                            fieldlength = record.get("precision").toString();
                        }
                    }
                }
                infoMap.put("dispinadd", record.get("dispinadd"));
                fieldlength = StringUtil.isBlank(fieldlength) ? "255" : fieldlength; // 如果长度为空，给个默认值
                // Lengths beyond int range are capped; for example, MySQL longtext's 4294967295 is
                // stored as 2147483647. A non-numeric length makes Long.valueOf throw.
                infoMap.put("fieldlength",
                        Long.valueOf(fieldlength) > Long.valueOf(Integer.MAX_VALUE) ? Integer.MAX_VALUE
                                : fieldlength);
                infoMap.put("fieldjd", record.get("scale"));
                // Not null unless isnullable is '1', 'yes' or 'y', compared case-insensitively for
                // the words. 'YES' and 'Y' give false; 'NO', '0', '' and null give true.
                infoMap.put("notnull",
                        "no".equalsIgnoreCase(record.getStr("isnullable"))
                                || "n".equalsIgnoreCase(record.getStr("isnullable"))
                                || (!"1".equals(record.getStr("isnullable"))
                                        && !"yes".equalsIgnoreCase(record.getStr("isnullable"))
                                        && !"y".equalsIgnoreCase(record.getStr("isnullable"))));
                infoMap.put("fielddesc", record.get("columndes"));
                infoMap.put("fielddefaultvalue", record.get("columndefault"));
                // The key flag is set for MySQL's 'PRI' and for '1', the SQL Server primary-key
                // marker; any other value clears it.
                infoMap.put("isforeignkey", "pri".equalsIgnoreCase(record.getStr("columnkey"))
                        || "1".equals(record.getStr("columnkey")));

                tablestruct.addStruct(infoMap);
            }
        }
        // The DAO for the table's own database is closed only after every row has been added.
        service1.close();
    }

    // rguid自己的也需要往上找到顶级
    public void insertCatelogByParent(String guid, CommonDao zymlservice, String dsid) {
        // Walks up the zyml catalog from the given code, upserting each level into
        // eiatable_category under the same dsid. A row matches when CATEGORYNUM, dsid and parent
        // are all equal. The walk stops when a catalog has no parent guid or cannot be found; for
        // example, C3 → C2 → C1 stores three rows.
        List<Object> paramsList = new ArrayList<>();
        String sql = "select * from pres_catalog where CatalogCode=?";
        paramsList.add(guid);
        List<Record> lst = zymlservice.findList(sql, Record.class, paramsList.toArray());
        if (lst != null && !lst.isEmpty()) {
            if (service
                    .queryInt("select count(*) from eiatable_category where CATEGORYNUM='"
                            + lst.get(0).getStr("catalogcode") + "' and dsid='" + dsid
                            + "' and " + "ParentCatalogGuid='" + lst.get(0).getStr("ParentCatalogGuid")
                            + "'", Integer.class) > 0) {
                service.execute("update eiatable_category set CATEGORYNAME='"
                        + lst.get(0).getStr("catalogname") + "' where CATEGORYNUM='"
                        + lst.get(0).getStr("catalogcode") + "' and dsid='" + dsid + "' and "
                        + "ParentCatalogGuid='" + lst.get(0).getStr("ParentCatalogGuid") + "'");
            }
            else {
                Record re = new Record("eiatable_category");
                re.put("CATEGORYNUM", lst.get(0).getStr("catalogcode"));
                re.put("CATEGORYNAME", lst.get(0).getStr("catalogname"));
                re.put("ParentCatalogGuid", lst.get(0).getStr("parentcatalogguid"));
                re.put("dsid", dsid);
                service.insert(re);
            }
            // Recursion follows parentcatalogguid, so the depth of the zyml catalog sets the depth
            // of the recursion.
            if (StringUtil.isNotBlank(lst.get(0).getStr("parentcatalogguid"))) {
                insertCatelogByParent(lst.get(0).getStr("parentcatalogguid"), zymlservice, dsid);
            }
        }
    }

    /**
     * Assigns a table to a category, but only to one that has no child categories. The table's
     * CATEGORYNUM column receives the category's CATEGORYID, the same convention getFieldList uses
     * when binding tables.
     */
    public String removecategory(String id, String tableid) {
        List<Object> paramsList = new ArrayList<>();
        // The subquery finds children by the selected category's CATEGORYNUM. Any child row blocks
        // the assignment.
        String sql = "select * from eiatable_category where ParentCatalogGuid=(select CATEGORYNUM from  eiatable_category where CATEGORYID=?)";
        paramsList.add(id);

        List<Record> lsts = service.findList(sql, Record.class, paramsList.toArray());
        if (lsts != null && !lsts.isEmpty()) {
            return "关联的分类必须是子节点!";
        }
        List<Object> updateParamsList = new ArrayList<>();
        String updateSql = "update table_basicinfo set CATEGORYNUM=? where tableid=?";
        updateParamsList.add(id);
        updateParamsList.add(tableid);
        service.execute(updateSql, updateParamsList.toArray());
        insertOperateLog("修改", subsystem_type, "移动目录,表:" + tableid, "table_basicinfo", null, moduleName, moduleUrl);
        return "保存成功";
    }

    public String getTreedsid() {
        return treedsid;
    }

    public void setTreedsid(String treedsid) {
        this.treedsid = treedsid;
    }

    public String getTreecategorynum() {
        // Reading the filter also stores it in view data, so it survives to the next postback.
        addViewData("treecategorynum", treecategorynum);
        return treecategorynum;
    }

    public void setTreecategorynum(String treecategorynum) {
        this.treecategorynum = treecategorynum;
    }

    public String getTreecategorynum2() {
        return treecategorynum2;
    }

    public void setTreecategorynum2(String treecategorynum2) {
        this.treecategorynum2 = treecategorynum2;
    }

    public String getTransferCategory() {
        return transferCategory;
    }

    public void setTransferCategory(String transferCategory) {
        this.transferCategory = transferCategory;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSqlTableName() {
        return sqlTableName;
    }

    public void setSqlTableName(String sqlTableName) {
        this.sqlTableName = sqlTableName;
    }

    public String getBelongTable() {
        return belongTable;
    }

    public void setBelongTable(String belongTable) {
        this.belongTable = belongTable;
    }



    public ExportModel getExportModel() {
        if (exportModel == null) {
            // Export columns in order: name, SQL name, type and order number. The second string
            // holds their Chinese headers in the same order.
            String fileTypeName = "tablename,sqltablename,tabletype,ordernum";
            String fileChineseName = "元数据名称,元数据代码,类型,排序号";
            exportModel = new ExportModel(fileTypeName, fileChineseName);
        }
        return exportModel;
    }

    /**
     * 模板下载
     *
     * @throws Exception
     */
    public void downloadModel() throws Exception {
        // Streams data/dataImportTemplate.zip from the deployed application path as a zip
        // download.
        String paths = ClassPathUtil.getDeployWarPath();
        String oss = System.getProperty("os.name");
        // On Windows a leading '/' is removed from the deploy path; for example, '/D:/app/'
        // becomes 'D:/app/'.
        if (StringUtil.toLowerCase(oss).contains("win")) {
            // windows环境下路径需要去掉开始的“/”；而linux环境不需要
            if (paths.startsWith("/")) {
                paths = paths.substring(1);
            }
        }
        // A missing template file makes FileInputStream throw FileNotFoundException, which is
        // passed to the caller through the method's throws clause.
        InputStream in = new FileInputStream(paths + "data/dataImportTemplate.zip");
        sendRespose(in, "dataImportTemplate.zip",
                "application/zip");
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

}
