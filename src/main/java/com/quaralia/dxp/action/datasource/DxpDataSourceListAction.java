/*
 * Serves the data-source management page: it lists, deletes and toggles the visibility of
 * database-style data sources, and also of API records held by a separate service, shown as a
 * single list. Both listing paths run the same SQL over datasource joined with
 * datasourceextendinfo and filter by name, type and department. They then mask passwords, append
 * API entries, sort by order number descending and page in memory. Delete and status calls take
 * one id: it is looked up first as a data source, then as an API record. The bean is
 * request-scoped, so cached models and filter fields last one request.
 */
package com.quaralia.dxp.action.datasource;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.util.DataUtil;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.memory.MemoryUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.dxp.action.api.DataSourceExtendInfoApi;
import com.quaralia.dxp.action.api.DxpFlowInfoApi;
import com.quaralia.dxp.action.kafka.api.DxpKafkaTopicApi;
import com.quaralia.dxp.doman.DataSourceExtendInfo;
import com.quaralia.dxp.doman.DxpNode;
import com.quaralia.dxp.doman.DxpPrestoHiveRelate;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据源管理列表查询Action
 */
@RestController(value = "dxpdatasourcelistaction")
@Scope("request")
public class DxpDataSourceListAction extends BaseController
{

    /**
     * 数据源名称查询条件
     */
    private String dataSourceName;

    /**
     * 数据源类型查询条件
     */
    private String dataSourceType;

    /**
     * Read by the grid's row filter: when it is blank every matched row is kept, otherwise only
     * kafka rows survive.
     */
    private String nodeName;

    /**
     * Resolves department names for listed rows and serves the department tree queries.
     */
    private FrameOuService9 frameOuService9 = new FrameOuService9();

    /**
     * Built lazily by getOuTreeModel and reused for the rest of the request.
     */
    private TreeModel treeModel;

    /**
     * 数据源接口
     */

    @Autowired
    private IDataSourceServiceInternal dataSourceService;

    /**
     * Holds the per-source extension rows and the presto/hive/HDFS relation records that deletion
     * must check or adjust.
     */
    @Autowired
    private DataSourceExtendInfoApi extendInfoService;

    /**
     * Counts tasks referencing a data source, which blocks deletion when non-zero.
     */
    @Autowired
    private DxpFlowInfoApi flowService;

    /**
     * Reports whether a kafka data source still has registered topics, which blocks its deletion.
     */
    @Autowired
    protected DxpKafkaTopicApi dxpTopicService;

    /**
     * 数据源表格模型
     */
    private DataGridModel<DataSource> model;

    /**
     * Department filter for the grid; it decides which department ids the SQL restricts to and is
     * passed on to the API record query.
     */
    private String belongouguid;

    /**
     * API records live here and are looked up whenever an id is not found as a data source, so
     * both kinds share one id space in delete and status calls.
     */
    private CockpitApiInfoService apiservice = new CockpitApiInfoService();

    // 页面加载事件
    public void pageLoad() {

        // Tells the page whether the user is an administrator.
        addCallbackParam("isadmin", userSession.isAdmin());
    }

    // 删除
    public void deleteSelected(String id) {
        // A null result means the id may belong to an API record, handled in the else branch.
        DataSource ds = dataSourceService.getDataSourceByID(id);
        if (ds != null) {
            // Non-administrators may delete only sources whose owning department equals their own.
            if (!userSession.isAdmin() && !userSession.getOuGuid().equals(ds.getBelongOuGuid())) {
                addCallbackParam("result", "非本部门数据源无权限删除！");
                return;
            }
            // 查询任务依赖该数据源情况
            int count = flowService.getFlowCountByDsId(Long.parseLong(id));
            // Task references are checked before any type-specific checks, and this refusal is
            // logged; the HDFS, hive2 and presto refusals below are not logged.
            if (count > 0) {
                insertOperateLog("删除", "数据源管理",
                        userSession.getDisplayName() + "删除数据源 ID号" + id + "失败，存在任务引用了该数据源");
                addCallbackParam("result", "存在任务使用了该数据源，无法删除！");
                return;
            }
            // Only four types get extra checks; any other type goes straight to deletion once no
            // task references it.
            if ("kafka".equals(ds.getDsType())) {
                // 查询该数据源下是否存在topic
                Boolean have = dxpTopicService.isHaveTopicListByDsId(id);
                if (have) {
                    insertOperateLog("删除", "数据源管理",
                            userSession.getDisplayName() + "删除数据源 ID号" + id + "失败，kafka数据源下注册了topic");
                    addCallbackParam("result", "数据源下存在topic，无法删除！");
                    return;
                }
            }
            else if ("HadoopCluster".equals(ds.getDsType())) {
                // 查询hadoopCluster数据源下是否存在关联关系
                DxpPrestoHiveRelate relate = extendInfoService.getPrestoHiveRelateByHdfsDsid(ds.getDsID());
                // Any relation record pointing at this HDFS source blocks deletion, whether or not
                // a presto id is set.
                if (relate != null) {
                    addCallbackParam("result", "该数据源存在已关联的hive2数据源，无法删除！");
                    return;
                }
            }
            else if ("hive2".equals(ds.getDsType())) {
                // 查询hive2数据源下关联关系
                DxpPrestoHiveRelate relate = extendInfoService.getPrestoHiveRelateByHiveDsid(ds.getDsID());
                // A hive2 source is blocked only while its relation still names a presto source; a
                // relation without one is removed first so deletion can continue.
                if (relate != null && StringUtil.isNotBlank(relate.getPrestodsid())) {
                    addCallbackParam("result", "该数据源存在已关联的presto数据源，无法删除！");
                    return;
                }
                else if (relate != null && StringUtil.isBlank(relate.getPrestodsid())) {
                    // Removes the leftover hive-side relation, keyed by the hive id with no presto
                    // id, before the data source itself is deleted.
                    extendInfoService.deletePrestoHiveRelate(null, relate.getHivedsid());
                }
            }
            else if ("presto".equals(ds.getDsType())) {
                // 查询presto数据源下关联关系
                DxpPrestoHiveRelate relate = extendInfoService.getPrestoHiveRelateByPrestoDsid(ds.getDsID());
                // Deleting a presto source does not remove the relation; it only clears the presto
                // id, which afterwards lets the linked hive2 source be deleted.
                if (relate != null) {
                    relate.setPrestodsid(null);
                    extendInfoService.updatePrestoHiveRelate(relate);
                }
            }
            // 删除数据源
            dataSourceService.deleteDataSource(String.valueOf(id));
            // 删除datasourceExtendInfo表对应数据
            DataSourceExtendInfo extendInfo = extendInfoService.getDataSourceExtendInfoByDsId(Long.parseLong(id));
            // The extension row is looked up by the numeric id after the data source row is gone;
            // for a source with no extension row nothing more happens.
            if (extendInfo != null) {
                extendInfoService.delete(extendInfo.getRowGuid());
            }
        }
        else {
            // 查询是否存在
            CockpitApiInfo info = apiservice.getCockpitApiInfo(id);
            // An id that matches neither a data source nor an API record falls through and still
            // reports success below.
            if (info != null) {
                if (!userSession.isAdmin() && !userSession.getOuGuid().equals(info.getOuGuid())) {
                    addCallbackParam("result", "非本部门数据源无权限删除！");
                    return;
                }
                // API records are removed by their row guid; they have no task, topic or relation
                // checks.
                apiservice.deleteByGuid(id);
            }
        }
        // Reached only when nothing above returned early; the log and success result are written
        // for both kinds of record.
        insertOperateLog("删除", "数据源管理", userSession.getDisplayName() + "删除数据源 ID号" + id);
        addCallbackParam("result", "success");

    }

    // 批量删除
    public void deleteSelect() {
        // Selected keys come from the grid model; each is checked the same way as in
        // deleteSelected.
        List<String> select = getDataGridData().getSelectKeys();
        // Ids are handled in selection order, and any refusal returns at once, so ids deleted
        // earlier in the loop stay deleted while the rest are skipped.
        for (String id : select) {
            DataSource ds = dataSourceService.getDataSourceByID(id);
            if (ds != null) {
                // A permission failure on one id ends the whole batch with the refusal message,
                // overwriting any earlier success result.
                if (!userSession.isAdmin() && !userSession.getOuGuid().equals(ds.getBelongOuGuid())) {
                    addCallbackParam("result", "非本部门数据源无权限删除！");
                    return;
                }
                // 查询任务依赖该数据源情况
                int count = flowService.getFlowCountByDsId(Long.parseLong(id));
                // Same task-reference check as single deletion, applied per id.
                if (count > 0) {
                    insertOperateLog("删除", "数据源管理",
                            userSession.getDisplayName() + "删除数据源 ID号" + id + "失败，存在任务引用了该数据源");
                    addCallbackParam("result", "存在任务使用了该数据源，无法删除！");
                    return;
                }
                if ("kafka".equals(ds.getDsType())) {
                    // 查询该数据源下是否存在topic
                    Boolean have = dxpTopicService.isHaveTopicListByDsId(id);
                    if (have) {
                        insertOperateLog("删除", "数据源管理",
                                userSession.getDisplayName() + "删除数据源 ID号" + id + "失败，kafka数据源下注册了topic");
                        addCallbackParam("result", "数据源下存在topic，无法删除！");
                        return;
                    }
                }
                else if ("HadoopCluster".equals(ds.getDsType())) {
                    // 查询hadoopCluster数据源下是否存在关联关系
                    DxpPrestoHiveRelate relate = extendInfoService.getPrestoHiveRelateByHdfsDsid(ds.getDsID());
                    if (relate != null) {
                        addCallbackParam("result", "该数据源存在已关联的hive2数据源，无法删除！");
                        return;
                    }
                }
                else if ("hive2".equals(ds.getDsType())) {
                    // 查询hive2数据源下关联关系
                    DxpPrestoHiveRelate relate = extendInfoService.getPrestoHiveRelateByHiveDsid(ds.getDsID());
                    if (relate != null && StringUtil.isNotBlank(relate.getPrestodsid())) {
                        addCallbackParam("result", "该数据源存在已关联的presto数据源，无法删除！");
                        return;
                    }
                    else if (relate != null && StringUtil.isBlank(relate.getPrestodsid())) {
                        extendInfoService.deletePrestoHiveRelate(null, relate.getHivedsid());
                    }
                }
                else if ("presto".equals(ds.getDsType())) {
                    // 查询presto数据源下关联关系
                    DxpPrestoHiveRelate relate = extendInfoService.getPrestoHiveRelateByPrestoDsid(ds.getDsID());
                    if (relate != null) {
                        relate.setPrestodsid(null);
                        extendInfoService.updatePrestoHiveRelate(relate);
                    }
                }
                // From here the per-id steps match deleteSelected: remove the data source, then
                // its extension row.
                dataSourceService.deleteDataSource(String.valueOf(id));
                DataSourceExtendInfo extendInfo = extendInfoService.getDataSourceExtendInfoByDsId(Long.parseLong(id));
                // 删除datasourceExtendInfo表对应数据
                if (extendInfo != null) {
                    extendInfoService.delete(extendInfo.getRowGuid());
                }
            }
            else {
                // 查询是否存在
                CockpitApiInfo info = apiservice.getCockpitApiInfo(id);
                if (info != null) {
                    if (!userSession.isAdmin() && !userSession.getOuGuid().equals(info.getOuGuid())) {
                        addCallbackParam("result", "非本部门数据源无权限删除！");
                        return;
                    }
                    apiservice.deleteByGuid(id);
                }
            }
            // Written per id, so a batch that completes leaves one log entry per record and a
            // final success result.
            insertOperateLog("删除", "数据源管理", userSession.getDisplayName() + "删除数据源 ID号" + id);
            addCallbackParam("result", "success");
        }
    }

    // 获取表格数据
    public DataGridModel<DataSource> getDataGridData() {

        // The model is created once per request; its fetchData reads the filter fields at call
        // time, so setters must run before the grid fetches.
        if (model == null) {
            model = new DataGridModel<DataSource>()
            {

                @SuppressWarnings("unchecked")
                @Override
                public List<DataSource> fetchData(int first, int pageSize, String sortField, String sortOrder) {

                    // Name and type values are bound as parameters, in the same order as their
                    // placeholders are appended.
                    List<String> params = new ArrayList<>();
                    // The left join keeps data sources that have no extension row, whose
                    // department columns are then null; the constant condition lets each filter
                    // start with and.
                    String sql = "SELECT * FROM datasource s LEFT JOIN datasourceextendinfo e ON s.dsid = e.datasourceid where 1=1 ";
                    if (StringUtil.isNotBlank(dataSourceName)) {
                        sql += " and s.dsname like ?";
                        params.add("%" + dataSourceName + "%");
                    }
                    if (StringUtil.isNotBlank(dataSourceType)) {
                        sql += " and s.dstype = ?";
                        params.add(dataSourceType);
                    }
                    // Administrators see all departments unless a department is picked; then they
                    // see every source in the listed departments, open or not.
                    if (userSession.isAdmin()) {
                        if (StringUtil.isNotBlank(belongouguid)) {
                            StringBuilder ouguids = new StringBuilder();
                            String guid = "";
                            // Expands the chosen department into a list of departments by calling
                            // listOUByGuid with the chosen id and 4, and every returned id goes
                            // into the in-list.
                            List<FrameOu> oulist = new FrameOuService9().listOUByGuid(belongouguid, 4);
                            if (oulist.size() > 0) {
                                for (int i = 0; i < oulist.size(); i++) {
                                    ouguids.append("'" + oulist.get(i).getOuguid() + "'");
                                    ouguids.append(",");
                                }
                            }
                            // Drops the trailing comma; for departments a and b the builder holds
                            // 'a','b', and it becomes the in-list 'a','b'.
                            if (ouguids.length() > 0) {
                                guid = ouguids.toString().substring(0, ouguids.length() - 1);
                            }
                            // Department ids are written straight into the SQL text as quoted
                            // literals rather than bound parameters.
                            sql += " and e.ouguid in (" + guid + ")";
                        }
                    }
                    else {
                        // With no department chosen, a non-administrator sees their own
                        // department's sources plus any marked open.
                        if (StringUtil.isBlank(belongouguid)) {
                            sql += " and (e.ouguid = '" + userSession.getOuGuid() + "' or isOpen = 'true')";
                        }
                        else {
                            StringBuilder ouguids = new StringBuilder();
                            String guid = "";
                            List<FrameOu> oulist = new FrameOuService9().listOUByGuid(belongouguid, 4);
                            // Choosing one's own department, when the expansion returns just that
                            // one entry, shows all of its sources, open or not.
                            if (oulist.size() == 1 && belongouguid.equals(userSession.getOuGuid())) {
                                sql += " and e.ouguid = '" + userSession.getOuGuid() + "'";
                            }
                            else {
                                if (oulist.size() > 0) {
                                    for (int i = 0; i < oulist.size(); i++) {
                                        ouguids.append("'" + oulist.get(i).getOuguid() + "'");
                                        ouguids.append(",");
                                    }
                                }
                                if (ouguids.length() > 0) {
                                    guid = ouguids.toString().substring(0, ouguids.length() - 1);
                                }
                                // For any other department choice a non-administrator sees only
                                // the open sources within the expanded departments.
                                sql += " and e.ouguid in (" + guid + ") and isOpen = 'true'";
                            }
                        }
                    }
                    // Loads every matching row; paging happens later in memory, so the row count
                    // covers the whole filtered set.
                    List<DataSource> dataSourceList = new CommonDao().findList(sql, DataSource.class, params.toArray());
                    List<DataSource> result = new ArrayList<>();
                    for (DataSource ds : dataSourceList) {
                        Long dsID = ds.getDsID();
                        DxpNode node = null;
                        //设置部门名称
                        if (StringUtil.isNotBlank(ds.getStr("ouguid"))) {
                            // The department name is attached only when an ouguid is present and
                            // resolves; ismyou is set for any non-blank ouguid.
                            FrameOu belongOu = frameOuService9.getOuByOuGuid(ds.getStr("ouguid"));
                            if (belongOu != null) {
                                ds.put("belongOuName", belongOu.getOuname());
                            }
                            //是否本部门
                            ds.put("ismyou", ds.getStr("ouguid").equals(userSession.getOuGuid()));
                        }
                        // Because node is always null here, the first condition always holds and
                        // the row is kept when nodeName is blank or the type is kafka.
                        if ((null == node || "kafka".equals(ds.getDsType()))
                                && (StringUtil.isBlank(nodeName) || "kafka".equals(ds.getDsType()))) {
                            ds.put("dsid", String.valueOf(dsID));
                            // 密码屏蔽
                            String connectionString = ds.getConnectionString();
                            // Masks the password value: in Server=x;Password=abc;Db=y the next
                            // semicolon after Password= ends the span, so Password=abc becomes
                            // Password=******; with no later semicolon the span runs to the end.
                            if (connectionString.indexOf("Password=") != -1) {
                                //connectionString中，Password字段后的第一个;
                                int passwordIndex = connectionString.indexOf(';', connectionString.indexOf("Password="));
                                // String.replace swaps every occurrence of that exact Password=
                                // span, not only the first.
                                ds.setConnectionString(connectionString.replace(connectionString.substring(
                                        connectionString.indexOf("Password="),
                                        passwordIndex == -1 ? connectionString.length() : passwordIndex),
                                        "Password=******"));
                            }
                            result.add(ds);
                        }

                    }
                    //api数据源查询
                    if (StringUtil.isBlank(dataSourceType) || "API".equals(dataSourceType)) {
                        // API records are added only when no type filter is set or the filter is
                        // API, and the service receives the same name, role and department
                        // filters.
                        List<CockpitApiInfo> apilist = apiservice.getCockpitApiInfoList(dataSourceName,
                                userSession.isAdmin(), userSession.getOuGuid(), belongouguid);
                        for (CockpitApiInfo info : apilist) {
                            DataSource ds = new DataSource();
                            //设置部门名称
                            if (StringUtil.isNotBlank(info.getOuGuid())) {
                                FrameOu belongOu = frameOuService9.getOuByOuGuid(info.getOuGuid());
                                if (belongOu != null) {
                                    ds.put("belongOuName", belongOu.getOuname());
                                }
                                //是否本部门
                                ds.put("ismyou", info.getOuGuid().equals(userSession.getOuGuid()));
                            }
                            ds.put("dsid", info.getRowguid());
                            ds.put("connectionstring", info.getApiUrl());
                            ds.put("dsname", info.getServiceName());
                            ds.put("dstype", "API");
                            ds.put("isopen", info.getIsPublic());
                            ds.put("ordernumber", info.getOrderNum());
                            result.add(ds);
                        }
                    }
                    // Sorts data sources and API records together by order number, highest first.
                    Collections.sort(result, new Comparator<DataSource>()
                    {
                        @Override
                        public int compare(DataSource o1, DataSource o2) {
                            // Descending comparison: with o1 at 3 and o2 at 5 the result is 2, so
                            // o2 sorts ahead.
                            return o2.getInt("ordernumber").intValue() - o1.getInt("ordernumber").intValue();
                        }
                    });
                    // The total is set from the full list before slicing, so the grid pager counts
                    // all matching rows.
                    this.setRowCount(result.size());
                    // Returns the slice starting at first with at most pageSize rows.
                    result = MemoryUtil.memoryPage(result, first, pageSize);

                    return result;

                }

            };
        }

        return model;
    }

    /**
     * 数据源列表查询，内存分页
     */
    public Map<String, Object> getDataSourceList() {
        // Same query and filters as the grid model, but all inputs come from request parameters:
        // keywords, type, belongouguid and nodename.
        List<String> params = new ArrayList<>();
        String sql = "SELECT * FROM datasource s LEFT JOIN datasourceextendinfo e ON s.dsid = e.datasourceid where 1=1 ";
        if (StringUtil.isNotBlank(getRequestParameter("keywords"))) {
            sql += " and s.dsname like ?";
            params.add("%" + getRequestParameter("keywords") + "%");
        }
        if (StringUtil.isNotBlank(getRequestParameter("type"))) {
            sql += " and s.dstype = ?";
            params.add(getRequestParameter("type"));
        }
        // The department rules match the grid's: administrators may narrow by a chosen department,
        // while non-administrators are limited to their own or open sources.
        if (userSession.isAdmin()) {
            if (StringUtil.isNotBlank(getRequestParameter("belongouguid"))) {
                StringBuilder ouguids = new StringBuilder();
                String guid = "";
                List<FrameOu> oulist = new FrameOuService9().listOUByGuid(getRequestParameter("belongouguid"), 4);
                if (oulist.size() > 0) {
                    for (int i = 0; i < oulist.size(); i++) {
                        ouguids.append("'" + oulist.get(i).getOuguid() + "'");
                        ouguids.append(",");
                    }
                }
                if (ouguids.length() > 0) {
                    guid = ouguids.toString().substring(0, ouguids.length() - 1);
                }
                sql += " and e.ouguid in (" + guid + ")";
            }
        }
        else {
            // With no department given, the clause keeps the user's own department or any open
            // source.
            if (StringUtil.isBlank(getRequestParameter("belongouguid"))) {
                sql += " and (e.ouguid = '" + userSession.getOuGuid() + "' or isOpen = 'true')";
            }
            else {
                StringBuilder ouguids = new StringBuilder();
                String guid = "";
                List<FrameOu> oulist = new FrameOuService9().listOUByGuid(getRequestParameter("belongouguid"), 4);
                // Same rule as in the grid: one's own department with a single-entry expansion
                // shows all of its sources.
                if (oulist.size() == 1 && getRequestParameter("belongouguid").equals(userSession.getOuGuid())) {
                    sql += " and e.ouguid = '" + userSession.getOuGuid() + "'";
                }
                else {
                    if (oulist.size() > 0) {
                        for (int i = 0; i < oulist.size(); i++) {
                            ouguids.append("'" + oulist.get(i).getOuguid() + "'");
                            ouguids.append(",");
                        }
                    }
                    if (ouguids.length() > 0) {
                        guid = ouguids.toString().substring(0, ouguids.length() - 1);
                    }
                    sql += " and e.ouguid in (" + guid + ") and isOpen = 'true'";
                }
            }
        }
        // Loads every matching row before mapping, sorting and paging them in memory.
        List<DataSource> dataSourceList = new CommonDao().findList(sql, DataSource.class, params.toArray());
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (DataSource dataSource : dataSourceList) {
            DxpNode node = null;
            String nodeName = getRequestParameter("nodename");
            // As in the grid, only nodename matters here: rows are kept when it is blank or the
            // source type is kafka.
            if ((null == node || "kafka".equals(dataSource.getDsType()))
                    && (StringUtil.isBlank(nodeName) || "kafka".equals(dataSource.getDsType()))) {
                Map<String, Object> dataSourceMap = new HashMap<>();
                dataSourceMap.put("id", dataSource.getDsID());
                dataSourceMap.put("url", "");
                // The icon name is the lowercased type plus .png, for example hive2.png.
                dataSourceMap.put("src", StringUtil.toLowerCase(dataSource.getDsType()) + ".png");
                dataSourceMap.put("sqlname", dataSource.getDsName());
                dataSourceMap.put("type", dataSource.getDsType());
                dataSourceMap.put("user", dataSource.getLoginUser());
                // StringUtils.equals returns false rather than failing when the row has no ouguid.
                dataSourceMap.put("ismyou", StringUtils.equals(dataSource.getStr("ouguid"), userSession.getOuGuid()));
                dataSourceMap.put("isadmin", userSession.isAdmin());
                dataSourceMap.put("ordernumber", dataSource.getStr("ordernumber"));
                // 密码屏蔽
                String connectionString = dataSource.getConnectionString();
                // Same masking as the grid model; a connection string without Password= is passed
                // through unchanged.
                if (connectionString.indexOf("Password=") != -1) {
                    //connectionString中，Password字段后的第一个;
                    int passwordIndex = connectionString.indexOf(';', connectionString.indexOf("Password="));
                    dataSourceMap.put("sql", connectionString
                            .replace(
                                    connectionString.substring(connectionString.indexOf("Password="),
                                            passwordIndex == -1 ? connectionString.length() : passwordIndex),
                                    "Password=******"));
                }
                else {
                    dataSourceMap.put("sql", connectionString);
                }
                list.add(dataSourceMap);
            }
        }

        //api数据源查询
        if (StringUtil.isBlank(getRequestParameter("type")) || "API".equals(getRequestParameter("type"))) {
            // API entries get the same map keys as data sources, so the page can render both kinds
            // alike.
            List<CockpitApiInfo> apilist = apiservice.getCockpitApiInfoList(getRequestParameter("keywords"), userSession.isAdmin(),
                    userSession.getOuGuid(), getRequestParameter("belongouguid"));
            for (CockpitApiInfo info : apilist) {
                Map<String, Object> ds = new HashMap<>();
                //设置部门名称
                if (StringUtil.isNotBlank(info.getOuGuid())) {
                    FrameOu belongOu = frameOuService9.getOuByOuGuid(info.getOuGuid());
                    if (belongOu != null) {
                        ds.put("belongOuName", belongOu.getOuname());
                    }
                    //是否本部门
                    ds.put("ismyou", info.getOuGuid().equals(userSession.getOuGuid()));
                }
                ds.put("src", "API.png");
                ds.put("isadmin", userSession.isAdmin());
                ds.put("id", info.getRowguid());
                ds.put("sql", info.getApiUrl());
                ds.put("sqlname", info.getServiceName());
                ds.put("type", "API");
                ds.put("isopen", info.getIsPublic());
                ds.put("ordernumber", info.getOrderNum());
                list.add(ds);
            }
        }
        // Descending by order number; each value is parsed from its string form, so every entry
        // needs a numeric ordernumber.
        Collections.sort(list, new Comparator<Map<String, Object>>()
        {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // With ordernumber 2 in o1 and 7 in o2 this returns 5, placing o2 first.
                return Integer.parseInt(o2.get("ordernumber").toString()) - Integer.parseInt(o1.get("ordernumber").toString());
            }
        });
        // The total counts all filtered entries before paging.
        result.put("total", list.size());
        // 是否要重新定位页码
        int pageIndex = Integer.parseInt(getRequestParameter("pageIndex"));
        // pageIndex is zero-based, so first is pageIndex times pageSize.
        int pageSize = Integer.parseInt(getRequestParameter("pageSize"));
        // For pageIndex 2 and pageSize 10, first is 20, the index of the first entry on the third
        // page.
        int first = pageIndex * pageSize;
        List<Map<String, Object>> resultList = MemoryUtil.memoryPage(list, first, pageSize);
        // An empty page beyond the first can occur when the list shrank, for example after its
        // last entry was deleted.
        if (resultList.isEmpty() && pageIndex > 0) {
            // Steps back one page only when first equals the total exactly: with 20 entries, page
            // index 2 of size 10 starts at 20 and is empty, so entries 10 to 19 are returned
            // instead.
            if (first == Integer.parseInt(result.get("total").toString())) {
                first = (pageIndex - 1) * pageSize;
                resultList = MemoryUtil.memoryPage(list, first, pageSize);
            }
        }

        result.put("list", resultList);
        return result;
    }

    // 测试连接是否通畅
    public void testConnection(String dsid) {
        // Unlike delete, this uses only the data source lookup; API ids are not tested.
        DataSource ds = dataSourceService.getDataSourceByID(dsid);
        // The data source is converted to a connection config and tested for its own type; a blank
        // result means the connection succeeded.
        String result = DbKit.testConnection(IDataSourceService.changeDsToDatasourceConfig(ds), ds.getDsType());
        // A non-blank result is taken as the failure detail and returned as msg next to the
        // failure notice.
        if (StringUtil.isNotBlank(result)) {
            addCallbackParam("connected", "连接失败，请检查数据库配置。");
            addCallbackParam("msg", result);
        }
        else
            addCallbackParam("connected", "连接成功！");
    }

    /**
     * 获取数据源类型
     */
    public Map<String, Object> getSourceTypeList() {
        List<SelectItem> selectItemList = new ArrayList<>();
        List<SelectItem> dataSourceTypeList = new ArrayList<>();
        // The config value lists types to hide from the selection; when it is blank every type is
        // offered.
        String hiddenDataSource = ConfigUtil.getConfigValue("hiddenDataSource");
        if (StringUtil.isNotBlank(hiddenDataSource)) {
            selectItemList = DataUtil.convertMap2ComboBox(dataSourceService.getDataSourceType());
            if (selectItemList != null && !selectItemList.isEmpty()) {
                for (SelectItem type : selectItemList) {
                    if (StringUtil.isNotBlank(hiddenDataSource)) {
                        // Matching is by substring of the config text, so a setting of kafka,hive2
                        // hides a type valued hive as well as kafka and hive2.
                        if (!hiddenDataSource.contains(String.valueOf(type.getValue()))) {
                            dataSourceTypeList.add(type);
                        }
                    }
                }
            }
        }
        else {
            // With nothing configured, every type returned by the data source service is offered
            // as is.
            selectItemList = DataUtil.convertMap2ComboBox(dataSourceService.getDataSourceType());
            for (SelectItem type : selectItemList) {
                dataSourceTypeList.add(type);
            }
        }

        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (SelectItem item : dataSourceTypeList) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", item.getValue());
            map.put("name", item.getText());
            list.add(map);
        }
        // 追加固定的API类型
        Map<String, Object> map = new HashMap<>();
        // API is always appended last, whatever the configuration hides, because API records come
        // from their own service.
        map.put("id", "API");
        map.put("name", "API类型");
        list.add(map);
        result.put("list", list);
        return result;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    /**
     * Backs the department picker; each fetch returns the children of the given node, or search
     * matches when a search condition is set.
     */
    public TreeModel getOuTreeModel() {
        // Created once per request and reused on later calls.
        if (treeModel == null) {
            treeModel = new TreeModel()
            {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    // A null node is the first load: it returns a synthetic root plus its
                    // children.
                    if (treeNode == null) {
                        TreeNode rootNode = new TreeNode();
                        rootNode.setText("所有部门");
                        // The root id is blank so that fetching its children takes the last branch
                        // and lists the departments with no parent.
                        rootNode.setId("");
                        rootNode.setPid("-1");
                        list.add(rootNode);
                        rootNode.setExpanded(true);
                        // Fetching the root's children right away fills the expanded root in the
                        // same response.
                        list.addAll(fetch(rootNode));
                    }
                    else if (StringUtil.isNotBlank(treeNode.getSearchCondition())) {
                        // A search returns matching departments as a flat list under pid -1
                        // instead of walking the hierarchy.
                        List<FrameOu> frameOus = frameOuService9.listOuPaginator(treeNode.getSearchCondition(), "", "",
                                "", "", "", false);
                        for (FrameOu fo : frameOus) {
                            TreeNode node = new TreeNode();
                            node.setText(fo.getOuname());
                            node.setId(fo.getOuguid());
                            // Search results are all shown at top level, whatever their actual
                            // parents.
                            node.setPid("-1");
                            node.setLeaf(true);
                            // During search a node becomes a folder only if another department in
                            // the results has it as parent, so children outside the results do not
                            // count.
                            for (FrameOu frameOu : frameOus) {
                                // 如果有子机构，则该机构节点显示为文件夹
                                if (StringUtils.equals(fo.getOuguid(), frameOu.getParentOuguid())) {
                                    node.setLeaf(false);
                                    break;
                                }
                            }
                            list.add(node);
                        }
                    }
                    else {
                        // The id of the expanded node picks which departments are its children; a
                        // blank id picks those with no parent.
                        String id = treeNode.getId();
                        List<FrameOu> frameOus = frameOuService9.listAllOu();
                        if (CollectionUtils.isNotEmpty(frameOus)) {
                            for (FrameOu fo : frameOus) {
                                // Since && binds tighter than ||, a department matches when both
                                // the id and its parent are blank, or when its parent equals the
                                // id.
                                if (StringUtils.isBlank(id) && StringUtils.isBlank(fo.getParentOuguid())
                                        || StringUtils.equals(id, fo.getParentOuguid())) {
                                    TreeNode node = new TreeNode();
                                    node.setText(fo.getOuname());
                                    node.setId(fo.getOuguid());
                                    node.setPid(id);
                                    node.setLeaf(true);
                                    // Checks the whole department list for any child, so a
                                    // department with children shows as a folder even before it is
                                    // expanded.
                                    for (FrameOu frameOu : frameOus) {
                                        // 如果有子机构，则该机构节点显示为文件夹
                                        if (StringUtils.equals(fo.getOuguid(), frameOu.getParentOuguid())) {
                                            node.setLeaf(false);
                                            break;
                                        }
                                    }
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
     * isopen is the current state sent by the page, and the call flips it: false or blank becomes
     * open, any other value becomes not open.
     */
    public void changeStatus(String dsid, String isopen) {
        DataSource chooseDataSource = dataSourceService.getDataSourceByID(dsid);
        if (chooseDataSource == null) {
            CockpitApiInfo api = apiservice.getCockpitApiInfo(dsid);
            if (api != null) {
                if (userSession.isAdmin() || api.getOuGuid().equals(userSession.getOuGuid())) {
                    // API records store visibility in isPublic and are saved through the API
                    // service.
                    if ("false".equals(isopen) || StringUtil.isBlank(isopen)) {
                        api.setIsPublic("true");
                        apiservice.update(api);
                        addCallbackParam("msg", "数据源设置公开成功！");
                    }
                    else {
                        api.setIsPublic("false");
                        apiservice.update(api);
                        addCallbackParam("msg", "数据源设置不公开成功！");
                    }
                }
                else {
                    addCallbackParam("msg", "非本部门数据源无权限设置是否公开！");
                }
            }else{
                addCallbackParam("msg", "数据源不存在！");
            }
        }
        else {
            // Administrators, or users of the owning department, may change visibility of a data
            // source.
            if (userSession.isAdmin() || chooseDataSource.getBelongOuGuid().equals(userSession.getOuGuid())) {
                if ("false".equals(isopen) || StringUtil.isBlank(isopen)) {
                    // Data source visibility is written by direct SQL on the datasource table,
                    // with the id bound as a parameter.
                    String sql = "update datasource set isopen = 'true' where dsid =?";
                    new CommonDao().execute(sql, new Object[] { dsid });
                    addCallbackParam("msg", "数据源设置公开成功！");
                }
                else {
                    String sql = "update datasource set isopen = 'false' where dsid =?";
                    new CommonDao().execute(sql, new Object[] { dsid });
                    addCallbackParam("msg", "数据源设置不公开成功！");
                }
            }
            else {
                addCallbackParam("msg", "非本部门数据源无权限设置是否公开！");
            }
        }

    }

    public String getBelongouguid() {
        return belongouguid;
    }

    public void setBelongouguid(String belongouguid) {
        this.belongouguid = belongouguid;
    }

}
