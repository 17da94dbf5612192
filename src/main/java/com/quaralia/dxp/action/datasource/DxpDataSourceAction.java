/*
 * Backs a request-scoped page that creates, copies or edits either a data source record or an API
 * service record that takes its place. pageLoad uses the dsid and extGoal request parameters to
 * fill dataSource, dataSourceExtendInfo and the API fields, and stores an "add" flag in view data;
 * add and save read that flag back and refuse when it does not match. Credential fields pass
 * through decodeClient, setDecryDataSource and setEncryDataSource, which share the encrysign
 * prefix that setIsEncry captures on load. Kafka keytabs are uploaded into a kafka folder under
 * the deployed war by the upload model and later copied into attachments by SaveKeytab.
 */
package com.quaralia.dxp.action.datasource;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.basic.faces.tree.EpointTreeHandler9;
import com.quaralia.basic.faces.tree.LazyTreeModal9;
import com.quaralia.basic.faces.util.DataUtil;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.security.crypto.sm.sm2.SM2ClientUtil;
import com.quaralia.core.utils.security.crypto.sm.sm2.SM2Util;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.dxp.action.api.DataSourceExtendInfoApi;
import com.quaralia.dxp.action.api.DxpFlowInfoApi;
import com.quaralia.dxp.action.kafka.api.DxpKafkaTopicApi;
import com.quaralia.dxp.doman.DataSourceExtendInfo;
import com.quaralia.dxp.doman.DxpPrestoHiveRelate;
import com.quaralia.dxp.doman.ViewDataSource;
import com.quaralia.dxp.util.DxpKafkaUtil;
import com.quaralia.frame.service.attach.api.IAttachService;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.systemparameters.api.IConfigServiceInternal;
import com.quaralia.frame.service.organ.ou.api.IOuService;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据源
 */
@RestController("dxpdatasourceaction")
@Scope("request")
@RightRelation(DxpDataSourceListAction.class)
public class DxpDataSourceAction extends BaseController
{

    /**
     * Record being edited. For an API entry it is a fresh DataSource holding only the name, the
     * type "API", the order number and the API rowguid under the "dsid" key, which save reads
     * back.
     */
    private DataSource dataSource;
    /**
     * Extension row linked to the data source id. It carries the owning ou guid, node guid, kafka
     * principal, keytab attachment guid, schema name and the conType code that add and save derive
     * from the type.
     */
    private DataSourceExtendInfo dataSourceExtendInfo;
    /**
     * Link between a presto source and a hive-side source. pageLoad uses it to prefill hiveDsid,
     * and add and save reuse the field when they write the link.
     */
    private DxpPrestoHiveRelate hiveRelate;
    /**
     * 数据源
     */
    @Autowired
    private IDataSourceServiceInternal dataSourceService;
    /**
     * 数据源 扩展
     */
    @Autowired
    private DataSourceExtendInfoApi dataSourceExtendInfoService;

    @Autowired
    private IOuService ouService;
    @Autowired
    private IConfigServiceInternal configService;
    /**
     * 树结构model
     */
    private LazyTreeModal9 treeModel;

    /**
     * 编码列表
     */
    private List<SelectItem> encodeModel;

    /**
     * Used only for getEncrypt and getDecrypt on the credential fields. testConnection builds its
     * own connection config from the record instead.
     */
    private DataSourceConfig config = new DataSourceConfig();

    /**
     * Built lazily by getFileUploadModel, so one handler serves the whole request.
     */
    private FileUploadModel9 fileUploadModel;

    /**
     * Names of uploaded keytab files, separated by ";". SaveKeytab splits this value; a blank
     * value makes SaveKeytab do nothing.
     */
    private String keytabName = "";
    /**
     * Regenerated each time the upload model is built, and passed to the handler as its guid.
     */
    private String keytabGuid = "";

    /**
     * Prefix that setIsEncry strips from the stored credential fields. setDecryDataSource puts it
     * back in front of each field before decrypting, then sets it to null, so an empty value means
     * the fields are handled as they stand.
     */
    private String encrysign = "";

    /**
     * Id of the hive-side source to link with a presto source. When it is not blank it is parsed
     * with Long.valueOf, so it must be numeric.
     */
    private String hiveDsid;
    private String hdfsDsid;

    /**
     * API settings. Codes for requestType follow getRequestTypeList (1 GET, 2 POST, 3 GET/POST).
     * New records and non-API records default to requestType "2", apiurltype "0" and contentType
     * "0".
     */
    private String requestType;
    private String apiurltype;
    private String contentType;
    private String apiUrl;
    private String method;
    
    /**
     * Created directly rather than injected. It reads, inserts, updates and deletes API entries by
     * rowguid.
     */
    private CockpitApiInfoService apiservice = new CockpitApiInfoService();
    private List<SelectItem> requestModel;

    /**
     * Shared client-crypto helper. pageLoad sends its public key to the page on first render, and
     * decodeClient and the password steps pass incoming values through its decrypt.
     */
    private SM2ClientUtil util = SM2ClientUtil.getInstance();

    /**
     * Counts the flows that reference a data source. save refuses to convert a data source into an
     * API entry while any flow uses it.
     */
    @Autowired
    private DxpFlowInfoApi flowService;

    /**
     * Used in save to refuse converting a kafka source that still has registered topics.
     */
    @Autowired
    protected DxpKafkaTopicApi dxpTopicService;

    /**
     * Chooses among three modes by request parameters. A blank dsid means a new record. A dsid
     * without extGoal means edit, with the add flag false. A dsid with extGoal means copy, which
     * loads the existing record but sets the add flag true so that add() inserts it as new. In
     * edit and copy modes a dsid that matches no data source is tried as an API rowguid. The
     * callbacks at the end report the admin flag, connection type and type for every mode that
     * finds a record.
     */
    @Override
    public void pageLoad() {
        // The public key is sent only on the first render, not on postbacks.
        if (!this.isPostback()) {
            addCallbackParam("sm2PubKey", util.getSm2PubKey());
        }
        String dsid = getRequestParameter("dsid");
        if (StringUtil.isBlank(dsid)) {
            addCallbackParam("add", true);
            this.addViewData("add", "true");
            // Defaults are filled only while nothing is present yet, so a record already bound
            // through setDataSource is left as it is.
            if (dataSource == null) {
                dataSource = new DataSource();
                // New records start unencrypted, with order number 0.
                dataSource.set("isencry", "0");
                dataSource.set("ordernumber", "0");
                dataSourceExtendInfo = new DataSourceExtendInfo();
                // A non-admin user gets their own ou preset and its name sent to the page; an
                // admin chooses an ou from the tree.
                if (!userSession.isAdmin()) {
                    dataSourceExtendInfo.setOuGuid(userSession.getOuGuid());
                    FrameOu frameOu = ouService.getOuByOuGuid(userSession.getOuGuid());
                    if (frameOu != null) {
                        addCallbackParam("ouName", frameOu.getOuname());
                    }
                }
                requestType = "2";
                apiurltype = "0";
                contentType ="0";
            }
        }
        else {

            // No extGoal means edit. The else branch is the copy mode, and add() later reports
            // "复制成功" (copied) when extGoal is present.
            if (StringUtil.isBlank(this.getRequestParameter("extGoal"))) {
                dataSource = dataSourceService.getDataSourceByID(dsid);
               
                if (dataSource != null) {
                    // The stored password is blanked so it never goes back to the page. save and
                    // testConnection set it again from their pwd argument.
                    dataSource.setLoginPwd("");
                    // Long.valueOf(dsid) is reached only after getDataSourceByID found a record,
                    // so an API rowguid passed as dsid never gets here.
                    dataSourceExtendInfo = dataSourceExtendInfoService
                            .getDataSourceExtendInfoByDsId(Long.valueOf(dsid));
                    addCallbackParam("edit", true);
                    this.addViewData("add", "false");
                    if (dataSourceExtendInfo != null && StringUtil.isNotBlank(dataSourceExtendInfo.getOuGuid())) {
                        FrameOu frameOu = ouService.getOuByOuGuid(dataSourceExtendInfo.getOuGuid());
                        if (frameOu != null && !frameOu.isEmpty()) {
                            addCallbackParam("ouname", frameOu.getOuname());
                        }
                    }

                    // For presto, the linked hive-side id is prefilled so the page shows the
                    // current link.
                    if ("presto".equals(dataSource.getDsType())) {
                        hiveRelate = dataSourceExtendInfoService.getPrestoHiveRelateByPrestoDsid(dataSource.getDsID());
                        if (hiveRelate != null) {
                            this.hiveDsid = String.valueOf(hiveRelate.getHivedsid());
                        }
                    }
                    requestType = "2";
                    apiurltype = "0";
                    contentType ="0";
                }
                else {
                    // dsid matched no data source, so it is looked up as an API rowguid. If that
                    // also fails, dataSource stays null and the check below reports that the data
                    // source does not exist.
                    CockpitApiInfo api = apiservice.getCockpitApiInfo(dsid);
                    if(api!=null) {
                        dataSource = new DataSource();
                        dataSourceExtendInfo = new DataSourceExtendInfo();
                        dataSource.setDsName(api.getServiceName());
                        dataSource.setDsType("API");
                        dataSourceExtendInfo.setOuGuid(api.getOuGuid());
                        dataSource.set("ordernumber", api.getOrderNum());
                        // Keeps the API rowguid under "dsid". save uses it to find and update the
                        // API, and the conversion branch of save removes it before inserting a
                        // data source.
                        dataSource.set("dsid", api.getRowguid());
                        requestType = api.getRequestType();
                        apiurltype = api.getApiUrlType();
                        contentType = api.getContentType();
                        apiUrl = api.getApiUrl();
                        method = api.getMethod();
                        FrameOu frameOu = ouService.getOuByOuGuid(api.getOuGuid());
                        if (frameOu != null) {
                            addCallbackParam("ouname", frameOu.getOuname());
                        }
                        addCallbackParam("edit", true);
                        this.addViewData("add", "false");
                    }
                 
                }
                

            }
            else {
                // Copy mode loads the same record as edit but flags the page as an add, so the
                // copy is written by add() as a new row with a new extension rowGuid.
                dataSource = dataSourceService.getDataSourceByID(dsid);
                if (dataSource != null) {
                    dataSource.setLoginPwd("");
                    dataSourceExtendInfo = dataSourceExtendInfoService
                            .getDataSourceExtendInfoByDsId(Long.valueOf(dsid));
                    addCallbackParam("add", true);
                    this.addViewData("add", "true");
                    // When a non-admin copies, ownership moves to that user's ou. An extension row
                    // is created first if the source had none.
                    if (!userSession.isAdmin()) {
                        if (dataSourceExtendInfo == null) {
                            dataSourceExtendInfo = new DataSourceExtendInfo();
                        }
                        dataSourceExtendInfo.setOuGuid(userSession.getOuGuid());
                        FrameOu frameOu = ouService.getOuByOuGuid(userSession.getOuGuid());
                        if (frameOu != null) {
                            addCallbackParam("ouName", frameOu.getOuname());
                        }
                    }
                    requestType = "2";
                    apiurltype = "0";
                    contentType ="0";
                }
                else {
                    // Copying an API entry fills the same fields as editing it, but sets the add
                    // flag to true.
                    CockpitApiInfo api = apiservice.getCockpitApiInfo(dsid);
                    if(api!=null) {
                        dataSource = new DataSource();
                        dataSourceExtendInfo = new DataSourceExtendInfo();
                        dataSource.setDsName(api.getServiceName());
                        dataSource.setDsType("API");
                        dataSourceExtendInfo.setOuGuid(api.getOuGuid());
                        dataSource.set("ordernumber", api.getOrderNum());
                        dataSource.set("dsid", api.getRowguid());
                        requestType = api.getRequestType();
                        apiurltype = api.getApiUrlType();
                        contentType = api.getContentType();
                        apiUrl = api.getApiUrl();
                        method = api.getMethod();
                        FrameOu frameOu = ouService.getOuByOuGuid(api.getOuGuid());
                        if (frameOu != null) {
                            addCallbackParam("ouName", frameOu.getOuname());
                        }
                        addCallbackParam("add", true);
                        this.addViewData("add", "true");
                    }
                }
            }
           
            // Nothing was found under either id, so the page gets only this message and none of
            // the later callbacks.
            if (dataSource == null) {
                addCallbackParam("msg", l("数据源不存在"));
                return;
            }
            // A blank connection type defaults to "0" before the credential checks.
            if (StringUtil.isBlank(dataSource.getConnType())) {
                dataSource.setConnType("0");
            }
            // API entries carry none of the credential fields that setIsEncry reads, so the
            // encryption probe is skipped for them.
            if (!"API".equals(dataSource.getDsType())) {
                setIsEncry();
            }
        }
        // Covers the new-record path, which never passed through the branch above, so the page
        // always receives a connection type.
        if (StringUtil.isBlank(dataSource.getConnType())) {
            dataSource.setConnType("0");
        }
        addCallbackParam("isadmin", userSession.isAdmin());
        addCallbackParam("conntype", dataSource.getConnType());
        addCallbackParam("dstype", dataSource.getDsType());

    }

    /**
     * 获取数据源类型
     * 
     * @return
     */
    public List<SelectItem> getDsTypes() {
        // Both lists start empty. If the type service returns no entries, an empty list is
        // returned.
        List<SelectItem> selectItemList = new ArrayList<>();
        List<SelectItem> dataSourceTypeList = new ArrayList<>();
        // 全局参数
        String hiddenDataSource = ConfigUtil.getConfigValue("hiddenDataSource");
        // The configured value is matched with String.contains against each type value, so it is a
        // substring test. For example, with hiddenDataSource "kafka,hive2", the types "kafka" and
        // "hive2" are dropped, and so is any type whose value occurs inside that text.
        if (StringUtil.isNotBlank(hiddenDataSource)) {
            selectItemList = DataUtil.convertMap2ComboBox(dataSourceService.getDataSourceType());
            if (selectItemList != null && !selectItemList.isEmpty()) {
                for (SelectItem type : selectItemList) {
                    if (StringUtil.isNotBlank(hiddenDataSource)
                            && !hiddenDataSource.contains(String.valueOf(type.getValue()))) {
                        dataSourceTypeList.add(type);
                    }
                }
            }
        }
        else {
            // With nothing configured, every type from the service is offered in service order.
            selectItemList = DataUtil.convertMap2ComboBox(dataSourceService.getDataSourceType());
            for (SelectItem type : selectItemList) {
                dataSourceTypeList.add(type);
            }
        }

        return dataSourceTypeList;
    }

    /**
     * 保存数据源
     * 
     * @param pwd
     */
    public void add(String pwd) {
        // The "add" view-data flag written by pageLoad must be true here and false in save, so
        // each action works only from the page mode it belongs to.
        boolean isAdd = Boolean.parseBoolean(this.getViewData("add"));
        if (!isAdd) {
            addCallbackParam("msg", l("当前页面不允许这么操作"));
            return;
        }

        // kafka一个环境只能存在一个
        if ("kafka".equals(dataSource.getDsType()) && dataSourceExtendInfoService.isHasKafkaDs(null)) {
            // Only one kafka data source may exist. add asks with null as the id, while save
            // passes the id of the record being edited.
            addCallbackParam("msg", l("kafka数据源已经存在，不能再添加"));
            return;
        }

        // For kafka, the login user is taken from the principal on the extension row.
        if ("kafka".equals(dataSource.getDsType())) {
            dataSource.setLoginUser(dataSourceExtendInfo.getPrincipal());
        }
        String message = "";
        // An API entry is written only as a CockpitApiInfo row. No data source or extension row is
        // created, and pwd is ignored.
        if ("API".equals(dataSource.getDsType())) {
            CockpitApiInfo api = new CockpitApiInfo();
            // Each new API entry gets a random rowguid and is marked public.
            api.setRowguid(UUID.randomUUID().toString());
            api.setOperateDate(new Date());
            api.setUserGuid(userSession.getUserGuid());
            api.setIsPublic("true");
            api.setApiUrl(apiUrl);
            api.setApiUrlType(apiurltype);
            api.setContentType(contentType);
            api.setMethod(method);
            api.setRequestType(requestType);
            api.setOuGuid(dataSourceExtendInfo.getOuGuid());
            api.setOrderNum(dataSource.getInt("ordernumber"));
            api.setServiceName(dataSource.getDsName());
            apiservice.insert(api);
            // The message is a client-side script call sent back through the "msg" callback. Each
            // path sets it to either an alert-and-close on success or a warning alert.
            message = "epoint.alertAndClose('保存成功', '', null, null, 'success')";    
        }else {
            // Order matters. decodeClient first replaces the fields with values passed through the
            // client decrypt, and pwd becomes the password. setDecryDataSource then decrypts again
            // with the encrysign prefix, but only when a prefix was captured on load.
            decodeClient(pwd);
            setDecryDataSource();
            // These flags and the ou and node guids are stored on the data source row itself
            // before the insert.
            dataSource.put("isopen", "true");
            dataSource.put("belongouguid", dataSourceExtendInfo.getOuGuid());
            dataSource.put("nodeguid", dataSourceExtendInfo.getNodeGuid());
            dataSource.set("isshow", "true");
            dataSource.set("isdesignshow", "true");
            // A blank result means the insert succeeded. After that, getDsID is read to link the
            // extension row and the presto relation, so they depend on the id the insert leaves on
            // the record.
            message = dataSourceService.insertDataSource(dataSource);
            if (StringUtil.isBlank(message)) {
                // A fresh rowGuid is set even when copying, so the copied extension row never
                // collides with the source's row.
                dataSourceExtendInfo.setRowGuid(UUID.randomUUID().toString());
                dataSourceExtendInfo.setDataSourceId(dataSource.getDsID());
                // conType mapping: kafka → "4", HadoopCluster → "5", mongodb, HDFS or SFTP → "2",
                // anything else → "1".
                if ("kafka".equals(dataSource.getDsType())) {
                    String attachguid = UUID.randomUUID().toString();
                    String checkafka = SaveKeytab(keytabName, attachguid);
                    // The data source row is already written at this point. Returning here with
                    // the keytab error skips the extension insert and the operation log.
                    if (StringUtil.isNotBlank(checkafka)) {
                        addCallbackParam("msg", checkafka);
                        return;
                    }
                    dataSourceExtendInfo.setKeytabAttachguid(attachguid);
                    dataSourceExtendInfo.setConType("4");
                } else if ("HadoopCluster".equals(dataSource.getDsType())) {
                    dataSourceExtendInfo.setConType("5");
                }else if ("mongodb".equals(dataSource.getDsType()) || "HDFS".equals(dataSource.getDsType()) || "SFTP".equals(dataSource.getDsType())) {
                    dataSourceExtendInfo.setConType("2");
                }
                else {
                    dataSourceExtendInfo.setConType("1");
                }
                dataSourceExtendInfoService.insert(dataSourceExtendInfo);

                // For presto with a chosen hive-side id, an existing relation for that hive id is
                // repointed to this presto source; otherwise a new relation is created. For
                // example, hiveDsid "12" with a relation already holding hive 12 updates that row
                // rather than adding a second one.
                if ("presto".equals(dataSource.getDsType()) && StringUtil.isNotBlank(hiveDsid)) {
                    hiveRelate = dataSourceExtendInfoService.getPrestoHiveRelateByHiveDsid(Long.valueOf(hiveDsid));
                    if (hiveRelate != null) {
                        hiveRelate.setPrestodsid(dataSource.getDsID());
                        hiveRelate.setHivedsid(Long.valueOf(hiveDsid));
                        dataSourceExtendInfoService.updatePrestoHiveRelate(hiveRelate);
                    }
                    else {
                        hiveRelate = new DxpPrestoHiveRelate();
                        hiveRelate.setRowguid(UUID.randomUUID().toString());
                        // getDataSourceId was set from getDsID a few lines above, so this matches
                        // the update branch.
                        hiveRelate.setPrestodsid(dataSourceExtendInfo.getDataSourceId());
                        hiveRelate.setHivedsid(Long.valueOf(hiveDsid));
                        dataSourceExtendInfoService.insertPrestoHiveRelate(hiveRelate);
                    }

                }
                // A present extGoal marks copy mode, which pageLoad also used to choose the add
                // flag.
                if (StringUtil.isNotBlank(this.getRequestParameter("extGoal"))) {
                    message = "epoint.alertAndClose('复制成功', '', null, null, 'success')";
                } else {
                    message = "epoint.alertAndClose('保存成功', '', null, null, 'success')";
                }
                // Runs after the insert, so it changes only the in-memory record left for the rest
                // of the request, not what was written.
                setEncryDataSource();
                insertOperateLog("增加", "数据源管理", userSession.getDisplayName() + "新增数据源：" + dataSource.getDsName() + ",结果：成功",
                        "dxp_sheduler");
            } else {
                // On failure the service's text is placed inside a warning alert, and the failure
                // and its message are written to the operation log.
                message = "epoint.alert('" + message + "','','','warning')";
                insertOperateLog("增加", "数据源管理", userSession.getDisplayName() + "新增数据源：" + dataSource.getDsName()
                        + ",结果：失败，" + message, "dxp_sheduler");
            }
        }
        // Only one msg callback is sent. The keytab error path returns earlier with its own msg.
        addCallbackParam("msg", message);
    }

    /**
     * 保存数据源
     * 
     * @param pwd
     */
    public void save(String pwd) {
        // The opposite check of add: save works only on pages that pageLoad opened in edit mode.
        boolean isAdd = Boolean.parseBoolean(this.getViewData("add"));
        if (isAdd) {
            addCallbackParam("msg", l("当前页面不允许这么操作"));
            return;
        }

        // kafka一个环境只能存在一个
        if ("kafka".equals(dataSource.getDsType())
                && dataSourceExtendInfoService.isHasKafkaDs(dataSource.getDsID())) {
            // The kafka uniqueness check passes this record's own id, where add passes null.
            addCallbackParam("msg", l("kafka数据源已经存在，不能再添加"));
            return;
        }

        if ("kafka".equals(dataSource.getDsType())) {
            dataSource.setLoginUser(dataSourceExtendInfo.getPrincipal());
        }
        String message = "";

        // Saving as an API has two cases. If the edited entry was already an API, it is updated in
        // place. If it was a data source, that source is checked for uses, deleted along with its
        // extension row, and replaced by a new API entry.
        if ("API".equals(dataSource.getDsType())) {
            // 编辑之前如果是接口则直接更新；如果是数据源则删除数据源及其扩展信息后新增接口
            CockpitApiInfo api = apiservice.getCockpitApiInfo(dataSource.getStr("dsid") + "");
            // Updating in place keeps the existing rowguid and public flag.
            if (api != null) {
                api.setOperateDate(new Date());
                api.setUserGuid(userSession.getUserGuid());
                api.setApiUrl(apiUrl);
                api.setApiUrlType(apiurltype);
                api.setContentType(contentType);
                api.setMethod(method);
                api.setRequestType(requestType);
                api.setOuGuid(dataSourceExtendInfo.getOuGuid());
                api.setOrderNum(dataSource.getInt("ordernumber"));
                api.setServiceName(dataSource.getDsName());
                apiservice.update(api);
                
            } else {
                // The edited record was a data source. Each guard below stops the conversion
                // before anything is deleted, and reports through the "result" callback.
                DataSource ds = dataSourceService.getDataSourceByID(dataSource.getStr("dsid"));
                if (ds != null) {
                    // Any flow still using the source blocks the conversion, and the refusal is
                    // written to the operation log.
                    int count = flowService.getFlowCountByDsId(Long.parseLong(dataSource.getStr("dsid")));
                    if (count > 0) {
                        insertOperateLog("删除", "数据源管理",
                                userSession.getDisplayName() + "删除数据源 ID号" + dataSource.getStr("dsid") + "失败，存在任务引用了该数据源");
                        addCallbackParam("result", "存在任务使用了该数据源，无法删除！");
                        return;
                    }

                    // kafka还需要检查是否已注册topic
                    if ("kafka".equals(ds.getDsType())) {
                        // A kafka source with registered topics cannot be removed.
                        Boolean have = dxpTopicService.isHaveTopicListByDsId(dataSource.getStr("dsid"));
                        if (have) {
                            insertOperateLog("删除", "数据源管理", userSession.getDisplayName() + "删除数据源 ID号"
                                    + dataSource.getStr("dsid") + "失败，kafka数据源下注册了topic");
                            addCallbackParam("result", "数据源下存在topic，无法删除！");
                            return;
                        }

                    }else if("HadoopCluster".equals(ds.getDsType())){
                        // A HadoopCluster source still named as the HDFS side of a relation cannot
                        // be removed.
                        DxpPrestoHiveRelate relate = dataSourceExtendInfoService
                                .getPrestoHiveRelateByHdfsDsid(ds.getDsID());
                        if (relate != null) {
                            addCallbackParam("result", "该数据源存在已关联的hive2数据源，无法删除！");
                            return;
                        }
                    }
                    else if ("hive2".equals(ds.getDsType())) {
                        // hive存在关联的presto就不能删除，否则能删除
                        DxpPrestoHiveRelate relate = dataSourceExtendInfoService
                                .getPrestoHiveRelateByHiveDsid(ds.getDsID());
                        // A hive2 source whose relation still names a presto source blocks the
                        // conversion. A relation with no presto id left is deleted by hive id so
                        // that no orphan row remains.
                        if (relate != null && StringUtil.isNotBlank(relate.getPrestodsid())) {
                            addCallbackParam("result", "该数据源存在已关联的presto数据源，无法删除！");
                            return;
                        }
                        else if (relate != null && StringUtil.isBlank(relate.getPrestodsid())) {
                            dataSourceExtendInfoService.deletePrestoHiveRelate(null, relate.getHivedsid());
                        }

                    }

                    else if ("presto".equals(ds.getDsType())) {
                        // Removing a presto source keeps the relation but clears its presto id.
                        // The hive side then no longer blocks its own removal.
                        DxpPrestoHiveRelate relate = dataSourceExtendInfoService
                                .getPrestoHiveRelateByPrestoDsid(ds.getDsID());
                        if (relate != null) {
                            relate.setPrestodsid(null);
                            dataSourceExtendInfoService.updatePrestoHiveRelate(relate);
                        }
                    }

                    // 删除
                    dataSourceService.deleteDataSource(String.valueOf(dataSource.getStr("dsid")));
                    // The extension row is found by the same numeric id after the data source is
                    // deleted, then removed by its rowGuid.
                    DataSourceExtendInfo extendInfo = dataSourceExtendInfoService
                            .getDataSourceExtendInfoByDsId(Long.parseLong(dataSource.getStr("dsid")));
                    if (extendInfo != null) {
                        dataSourceExtendInfoService.delete(extendInfo.getRowGuid());
                    }
                }
            
                // The new API entry gets a fresh rowguid, not the old data source id. This line is
                // also reached when neither an API nor a data source matched the id.
                api = new CockpitApiInfo();
                api.setRowguid(UUID.randomUUID().toString());
                api.setOperateDate(new Date());
                api.setUserGuid(userSession.getUserGuid());
                api.setIsPublic("true");
                api.setApiUrl(apiUrl);
                api.setApiUrlType(apiurltype);
                api.setContentType(contentType);
                api.setMethod(method);
                api.setRequestType(requestType);
                api.setOuGuid(dataSourceExtendInfo.getOuGuid());
                api.setOrderNum(dataSource.getInt("ordernumber"));
                api.setServiceName(dataSource.getDsName());
                apiservice.insert(api);
            }
            message = "epoint.alertAndClose('保存成功', '', null, null, 'success')";
           
           
        }else {
            //判断目标是api还是数据源
            DataSource ds = dataSourceService.getDataSourceByID(dataSource.getStr("dsid"));
            // A data source found under the id means a plain edit. Otherwise the record was an API
            // entry that is being saved as a data source.
            if (ds != null) {
                //页面数据源编辑
                decodeClient(pwd);
                // Same decode order as add: client decrypt first, then the prefix decrypt.
                setDecryDataSource();
                dataSource.put("nodeguid", dataSourceExtendInfo.getNodeGuid());
                try {
                    // The password is taken from pwd again, passed through the client decrypt and
                    // encrypted with a new SM2Util before the update. If that throws, the stack
                    // trace is printed and the value from decodeClient stays.
                    dataSource.setLoginPwd(new SM2Util().encrypt(util.decrypt(pwd)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A blank result from the update service means success.
                message = dataSourceService.updateDataSource(dataSource);
                if (StringUtil.isBlank(message)) {
                    if ("kafka".equals(dataSource.getDsType())) {
                        // Editing reuses the extension row's existing keytab guid. SaveKeytab
                        // clears that guid's attachments and adds the named files, but with a
                        // blank keytabName it returns at once and the old attachments stay.
                        String checkafka = SaveKeytab(keytabName, dataSourceExtendInfo.getKeytabAttachguid());
                        if (StringUtil.isNotBlank(checkafka)) {
                            addCallbackParam("msg", checkafka);
                            return;
                        }
                        dataSourceExtendInfo.setConType("4");
                    } else if ("HadoopCluster".equals(dataSource.getDsType())) {
                        dataSourceExtendInfo.setConType("5");
                    }else if ("mongodb".equals(dataSource.getDsType()) || "HDFS".equals(dataSource.getDsType()) || "SFTP".equals(dataSource.getDsType())) {
                        dataSourceExtendInfo.setConType("2");
                    } else {
                        dataSourceExtendInfo.setConType("1");
                    }

                    // The schema name is kept only for dm, postgresql and GaussDB200 sources; for
                    // any other type it is cleared.
                    if (!"dm".equals(dataSource.getDsType()) && !"postgresql".equals(dataSource.getDsType())
                            && !"GaussDB200".equals(dataSource.getDsType())) {
                        dataSourceExtendInfo.setSchemaName("");
                    }
                    // A record without an extension row gets one inserted, linked by its data
                    // source id; otherwise the existing row is updated.
                    if (StringUtil.isBlank(dataSourceExtendInfo.getRowGuid())) {
                        dataSourceExtendInfo.setRowGuid(UUID.randomUUID().toString());
                        dataSourceExtendInfo.setDataSourceId(dataSource.getDsID());
                        dataSourceExtendInfoService.insert(dataSourceExtendInfo);
                    } else {
                        dataSourceExtendInfoService.update(dataSourceExtendInfo);
                    }

                    // Same presto link handling as in add: repoint an existing relation for the
                    // hive id, or create one.
                    if ("presto".equals(dataSource.getDsType()) && StringUtil.isNotBlank(hiveDsid)) {
                        hiveRelate = dataSourceExtendInfoService.getPrestoHiveRelateByHiveDsid(Long.valueOf(hiveDsid));
                        if (hiveRelate != null) {
                            hiveRelate.setPrestodsid(dataSource.getDsID());
                            hiveRelate.setHivedsid(Long.valueOf(hiveDsid));
                            dataSourceExtendInfoService.updatePrestoHiveRelate(hiveRelate);
                        } else {
                            hiveRelate = new DxpPrestoHiveRelate();
                            hiveRelate.setRowguid(UUID.randomUUID().toString());
                            hiveRelate.setPrestodsid(dataSourceExtendInfo.getDataSourceId());
                            hiveRelate.setHivedsid(Long.valueOf(hiveDsid));
                            dataSourceExtendInfoService.insertPrestoHiveRelate(hiveRelate);
                        }

                    }

                    // The success text goes through l() here for localization.
                    message = "epoint.alertAndClose('" + l("保存成功") + "', '', null, null, 'success')";
                    setEncryDataSource();

                    insertOperateLog("修改", "数据源管理", userSession.getDisplayName() + "修改数据源配置："
                            + dataSource.getDsName() + "," + "结果：成功", "dxp_sheduler");

                } else {
                    message = "epoint.alert('" + message + "','','','warning')";
                    insertOperateLog("修改", "数据源管理", userSession.getDisplayName() + "修改数据源配置："
                            + dataSource.getDsName() + ",结果：失败，" + message, "dxp_sheduler");
                }
            }
            else{
                // The API entry is fetched before the insert so it can be deleted once the new
                // data source row exists.
                CockpitApiInfo api = apiservice.getCockpitApiInfo(dataSource.getStr("dsid"));
                decodeClient(pwd);
                setDecryDataSource();
                dataSource.put("isopen", "true");
                dataSource.put("belongouguid", dataSourceExtendInfo.getOuGuid());
                dataSource.put("nodeguid", dataSourceExtendInfo.getNodeGuid());
                dataSource.set("isshow", "true");
                dataSource.set("isdesignshow", "true");
                dataSource.remove("dsid");  //接口编辑时，自动把guid带入dsid，在此清空
                dataSource.set("isencry", "0");    //数据库类型数据源加密，在此置为未加密
                System.out.println("----------" + dataSource.getDsName());
                // Inserts the data source built from the former API entry, with the same flags and
                // guids that add sets.
                message = dataSourceService.insertDataSource(dataSource);
                if (StringUtil.isBlank(message)) {
                    if (api != null) {
                        // The API record is removed once the data source has been inserted in its place.
                        apiservice.deleteByGuid(api.getRowguid());
                    }
                    // From here the steps match add: a new extension row, the keytab copy for
                    // kafka, the conType mapping and the presto link.
                    dataSourceExtendInfo.setRowGuid(UUID.randomUUID().toString());
                    dataSourceExtendInfo.setDataSourceId(dataSource.getDsID());
                    if ("kafka".equals(dataSource.getDsType())) {
                        String attachguid = UUID.randomUUID().toString();
                        // A new keytab attachment guid is made for the converted record. On a
                        // keytab error the data source row stays inserted and the API row is
                        // already deleted.
                        String checkafka = SaveKeytab(keytabName, attachguid);
                        if (StringUtil.isNotBlank(checkafka)) {
                            addCallbackParam("msg", checkafka);
                            return;
                        }
                        dataSourceExtendInfo.setKeytabAttachguid(attachguid);
                        dataSourceExtendInfo.setConType("4");
                    } else if ("HadoopCluster".equals(dataSource.getDsType())) {
                        dataSourceExtendInfo.setConType("5");
                    }else if ("mongodb".equals(dataSource.getDsType()) || "HDFS".equals(dataSource.getDsType()) || "SFTP".equals(dataSource.getDsType())) {
                        dataSourceExtendInfo.setConType("2");
                    } else {
                        dataSourceExtendInfo.setConType("1");
                    }
                    dataSourceExtendInfoService.insert(dataSourceExtendInfo);

                    if ("presto".equals(dataSource.getDsType()) && StringUtil.isNotBlank(hiveDsid)) {
                        hiveRelate = dataSourceExtendInfoService.getPrestoHiveRelateByHiveDsid(Long.valueOf(hiveDsid));
                        if (hiveRelate != null) {
                            hiveRelate.setPrestodsid(dataSource.getDsID());
                            hiveRelate.setHivedsid(Long.valueOf(hiveDsid));
                            dataSourceExtendInfoService.updatePrestoHiveRelate(hiveRelate);
                        }
                        else {
                            hiveRelate = new DxpPrestoHiveRelate();
                            hiveRelate.setRowguid(UUID.randomUUID().toString());
                            hiveRelate.setPrestodsid(dataSourceExtendInfo.getDataSourceId());
                            hiveRelate.setHivedsid(Long.valueOf(hiveDsid));
                            dataSourceExtendInfoService.insertPrestoHiveRelate(hiveRelate);
                        } 
                    }
                    // Success is reported and logged as an addition, because a new data source row
                    // was created.
                    message = "epoint.alertAndClose('保存成功', '', null, null, 'success')";
                    setEncryDataSource();
                    insertOperateLog("增加", "数据源管理", userSession.getDisplayName() + "新增数据源：" + dataSource.getDsName() + ",结果：成功",
                            "dxp_sheduler");
                } else {
                    message = "epoint.alert('" + message + "','','','warning')";
                    insertOperateLog("增加", "数据源管理", userSession.getDisplayName() + "新增数据源：" + dataSource.getDsName()
                            + ",结果：失败，" + message, "dxp_sheduler");
                }
            }
        }
        // Sends the message built by whichever branch ran, unless an earlier return already
        // answered.
        addCallbackParam("msg", message);
    }

    /**
     * 测试连接
     * 
     */
    public void testConnection(String pwd) {
        // Decodes the submitted fields the same way save does, so the connection is tested with
        // the values as they would be saved.
        decodeClient(pwd);
        setDecryDataSource();
        // Kafka tests use the principal as the login user, as in add and save.
        if ("kafka".equals(dataSource.getDsType())) {
            dataSource.setLoginUser(dataSourceExtendInfo.getPrincipal());
        }
        try {
            // The password is re-encrypted before the config is built. If this throws, the
            // decodeClient value is used.
            dataSource.setLoginPwd(new SM2Util().encrypt(util.decrypt(pwd)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds a fresh connection config from the record. It is separate from the config field,
        // which only encrypts and decrypts.
        DataSourceConfig config2 = IDataSourceService.changeDsToDatasourceConfig(dataSource);
        String result = "";
        // API entries are never tested. result stays empty, so they report "success".
        if (!"API".equals(dataSource.getDsType())) {
            result = DbKit.testConnection(config2, dataSource.getDsType());
        }
        // Any non-blank text from DbKit.testConnection counts as a failure and is shown to the
        // page.
        if (StringUtil.isNotBlank(result)) {
            addCallbackParam("connected", "failed");
            addCallbackParam("msg", result);
        }
        else {
            addCallbackParam("connected", "success");
        }
    }

    /**
     * 获取编码的list
     * 
     * @return 编码列表
     */
    public List<SelectItem> getEncodeList() {
        // Built once per request with the three encodings offered, in display order.
        if (encodeModel == null) {
            encodeModel = new ArrayList<>();
            // 常用编码
            encodeModel.add(new SelectItem("UTF-8", "UTF-8"));
            encodeModel.add(new SelectItem("GBK", "GBK"));
            encodeModel.add(new SelectItem("ISO8859-1", "ISO8859-1"));

        }
        return encodeModel;
    }

    /**
     * 获取部门树model
     * 
     * @return LazyTreeModal9 部门树model
     */
    public LazyTreeModal9 getTreeModel() {
        // Built once per request; the root label comes from frame config, with a default of "所有部门"
        // (all departments).
        if (treeModel == null) {
            treeModel = new LazyTreeModal9(new EpointTreeHandler9(3));
            treeModel.setRootName(
                    configService.getFrameConfigValueByNameWithDefault("usermanage_ou_tree_rootname", "所有部门"));
        }
        return treeModel;
    }

    /**
     * Never returns null, so page bindings can read fields even before pageLoad sets a record.
     */
    public DataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new DataSource();
        }
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Never returns null, for the same reason as getDataSource.
     */
    public DataSourceExtendInfo getDataSourceExtendInfo() {
        if (dataSourceExtendInfo == null) {
            dataSourceExtendInfo = new DataSourceExtendInfo();
        }
        return dataSourceExtendInfo;
    }

    public void setDataSourceExtendInfo(DataSourceExtendInfo dataSourceExtendInfo) {
        this.dataSourceExtendInfo = dataSourceExtendInfo;
    }

    public String getEncrysign() {
        return encrysign;
    }

    public void setEncrysign(String encrysign) {
        this.encrysign = encrysign;
    }

    /**
     * Calls setDecryDataSource first, so any pending encrysign prefix is used up (it is null
     * afterwards). It then encrypts login user, password, server name, database name and, when
     * present, the connection string with config.getEncrypt, but only when isencry is non-blank
     * and getBoolean reads it as true.
     */
    private void setEncryDataSource() {
        this.setDecryDataSource();

        if (StringUtil.isNotBlank(dataSource.get("isencry"))
                && ((dataSource.getBoolean("isencry")))) {
            dataSource.setLoginUser(config.getEncrypt(dataSource.getLoginUser()));
            dataSource.setLoginPwd(config.getEncrypt(dataSource.getLoginPwd()));
            dataSource.setServerName(config.getEncrypt(dataSource.getServerName()));
            dataSource.setDbname(config.getEncrypt(dataSource.getDbname()));
            // A blank connection string is left as it is rather than encrypted.
            if (StringUtil.isNotBlank(dataSource.getConnectionString())) {
                dataSource.setConnectionString(config.getEncrypt(dataSource.getConnectionString()));
            }
        }

    }

    /**
     * Puts the prefix back in front of each field before decrypting. For example, with encrysign
     * "{}" and login user "abc", config.getDecrypt receives "{}abc". Setting the prefix to null
     * afterwards makes a second call do nothing, which setEncryDataSource relies on.
     */
    private void setDecryDataSource() {
        if (StringUtil.isNotBlank(encrysign)) {
            dataSource.setLoginUser(config.getDecrypt(encrysign + dataSource.getLoginUser()));
            dataSource.setLoginPwd(config.getDecrypt(encrysign + dataSource.getLoginPwd()));
            dataSource.setServerName(config.getDecrypt(encrysign + dataSource.getServerName()));
            dataSource.setDbname(config.getDecrypt(encrysign + dataSource.getDbname()));
            if (StringUtil.isNotBlank(dataSource.getConnectionString())) {
                dataSource.setConnectionString(config.getDecrypt(encrysign + dataSource.getConnectionString()));
            }
            encrysign = null;
        }

    }

    /**
     * Detects whether the stored credentials are encrypted. If the login user contains "}",
     * everything up to and including the first "}" becomes encrysign and is removed from all five
     * fields; for example, "{k}abc" yields prefix "{k}" and user "abc". With no "}", the user
     * counts as plain only if config.getDecrypt returns it unchanged; otherwise the prefix "{}" is
     * assumed. The fields must be non-null. The password was blanked in pageLoad, so it stays "".
     */
    private void setIsEncry() {
        int index = dataSource.getLoginUser().indexOf("}");
        if (index == -1) {
            boolean user = false;
            if (config != null) {
                user = (dataSource.getLoginUser().equals(config.getDecrypt(dataSource.getLoginUser())));
            }
            if (!user) {
                encrysign = "{}";
            }
            // isencry is stored here as the number 0 or 1, while new records in pageLoad get the
            // text "0".
            dataSource.put("isencry", user ? 0 : 1);
        } else {
            dataSource.put("isencry", 1);
            encrysign = dataSource.getLoginUser().substring(0, index + 1);
            // String.replace removes every occurrence of the prefix, not only the leading one.
            dataSource.setLoginUser(dataSource.getLoginUser().replace(encrysign, ""));
            dataSource.setLoginPwd(dataSource.getLoginPwd().replace(encrysign, ""));
            dataSource.setServerName(dataSource.getServerName().replace(encrysign, ""));
            dataSource.setDbname(dataSource.getDbname().replace(encrysign, ""));
            if (StringUtil.isNotBlank(dataSource.getConnectionString())) {
                dataSource.setConnectionString(dataSource.getConnectionString().replace(encrysign, ""));
            }
        }

    }

    /**
     * The password comes from the pwd argument rather than the bound field, because pageLoad
     * blanks the bound password. All five fields are overwritten, including a blank connection
     * string.
     */
    private void decodeClient(String pwd) {
        dataSource.setLoginUser(util.decrypt(dataSource.getLoginUser()));
        dataSource.setLoginPwd(util.decrypt(pwd));
        dataSource.setServerName(util.decrypt(dataSource.getServerName()));
        dataSource.setDbname(util.decrypt(dataSource.getDbname()));
        dataSource.setConnectionString(util.decrypt(dataSource.getConnectionString()));
    }

    /**
     * The handler is an anonymous subclass that stores keytabs as files in the war's kafka folder
     * instead of as attachments. SaveKeytab later reads those files back by name.
     */
    public FileUploadModel9 getFileUploadModel() {
        if (fileUploadModel == null) {
            keytabGuid = UUID.randomUUID().toString();
            DefaultFileUploadHandlerImpl9 handler = new DefaultFileUploadHandlerImpl9(keytabGuid,
                    "", "") {

                private static final long serialVersionUID = 1L;

                // Makes sure the kafka folder exists, writes the upload only when it passes the
                // folder and extension test, and then, on the first upload only, creates the jaas
                // config from the current principal. The jaas step runs whether or not the keytab
                // was accepted.
                @Override
                public Map<String, Object> saveAttach(AttachStorage attach) {
                    // 保存文件
                    String path = ClassPathUtil.getDeployWarPath() + "kafka" + File.separator;
                    File file = FileManagerUtil.createFile(path);
                    if (!file.exists()) {
                        // mkdirs also creates any missing parent folders under the deploy path.
                        file.mkdirs();
                    }               
                    String folder = path;
                    path += attach.getAttachFileName();
                    // A file is written only when its name resolves inside that folder and it is a
                    // .keytab (the only files the kafka readers take), so no page or script lands
                    // in the deployed web root. Any other name is not saved.
                    Map<String, Object> saved = new HashMap<>();
                    if (isInsideFolder(folder, attach.getAttachFileName()) && new File(path).getName().endsWith(".keytab")) {
                        FileManagerUtil.writeContentToFileByStream(FileManagerUtil.createFile(path), attach.getIn());
                        // The saved file answers its name, as a stored attachment answers its guid;
                        // deleteAttach takes it back.
                        saved.put("attachGuid", attach.getAttachFileName());
                        saved.put("attachFileName", attach.getAttachFileName());
                    }

                    // Written only when the file does not exist yet, so a later change of
                    // principal leaves the existing jaas file as it is. It is skipped while no
                    // extension row is loaded.
                    File jaas = FileManagerUtil
                            .createFile(ClassPathUtil.getDeployWarPath() + "kafka" + File.separator + "epoint.jaas.conf");
                    try {
                        if (!jaas.exists() && dataSourceExtendInfo != null) {

                                jaas.createNewFile();
                                FileManagerUtil.writeContentToFileByStream(jaas, DxpKafkaUtil
                                        .getKafkaJass(dataSourceExtendInfo.getPrincipal()));
                            
                        }
                    }
                    catch (Exception e) {
                        // A jaas failure is only printed, and the keytab result is still returned.
                        e.printStackTrace();
                    }
                    // An empty map is returned when the file was not written.
                    return saved;
                }

                // Applies the same containment and extension test as saveAttach, so a name that
                // saveAttach would refuse is silently ignored here too.
                @Override
                public void deleteAttach(String attachGuid) {
                    // attachGuid is the keytab's file name, as saveAttach answers it: only that
                    // .keytab of the kafka folder goes, not the folder nor its other files.
                    String folder = ClassPathUtil.getDeployWarPath() + "kafka" + File.separator;
                    if (isInsideFolder(folder, attachGuid) && new File(folder + attachGuid).getName().endsWith(".keytab")) {
                        FileManagerUtil.deleteFile(folder + attachGuid);
                    }
                }
            };

            // Only the handler's two overrides decide where files go; the model wraps the handler.
            this.fileUploadModel = new FileUploadModel9(handler);
        }

        return this.fileUploadModel;
    }

    /**
     * Copies the named keytab files from the kafka folder into attachments under attachguid. It
     * returns null on success or when fileName is blank, and a localized "file not found" message
     * otherwise. For example, "a.keytab;b.keytab" adds two attachments, each with its own attach
     * guid and attachguid as the client guid. Names outside the folder are skipped without error.
     * A missing file stops the loop, and attachments already added stay.
     */
    private String SaveKeytab(String fileName, String attachguid) {
        if (StringUtil.isBlank(fileName)) {

            return null;
        }
        String[] filenames = fileName.split(";");
        IAttachService attachService = ContainerFactory.getContainInfo()
                .getComponent(IAttachService.class);

        // Existing attachments under attachguid are removed first, so the list is replaced rather
        // than appended to.
        attachService.deleteAttachByGuid(attachguid);
        InputStream in = null;
        try {
            for (String filename : filenames) {
                String folder = ClassPathUtil.getDeployWarPath() + "kafka" + File.separator;
                if (!isInsideFolder(folder, filename)) {
                    continue;
                }
                File file = FileManagerUtil
                        .createFile(folder + filename);
                in = new FileInputStream(file);

                // 保存附件
                FrameAttachInfo attachInfo = new FrameAttachInfo();
                attachInfo.setAttachFileName(filename);
                attachInfo.setAttachGuid(UUID.randomUUID().toString());
                attachInfo.setCliengGuid(attachguid);
                attachService.addAttach(attachInfo, in);
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                in = null;
            }

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            // The stream is closed in finally before this message reaches the caller.
            return l("keytab文件不存在");
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the target to
     * lie strictly below the folder. With folder "/w/kafka/", "a.keytab" passes, "../x.keytab"
     * resolves to "/w/x.keytab" and fails, and "." equals the folder and fails. Path.startsWith
     * compares whole name elements, so "/w/kafka2/x" does not count as inside "/w/kafka". A blank
     * name or an IOException gives false.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        if (StringUtil.isBlank(fileName)) {
            return false;
        }
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(folder + fileName).getCanonicalFile();
            return !target.equals(base) && target.toPath().startsWith(base.toPath());
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Lists the sources that can be chosen as the hive-side id, in this order: hive2, mysql, mpp,
     * GaussDB200, oracle, then sqlserver. Each item has the source id as value and its name as
     * label. Null or empty results from the service add nothing.
     */
    public List<SelectItem> getHiveDsList() {
        List<SelectItem> hiveDslist = new ArrayList<>();
        List<ViewDataSource> list = dataSourceExtendInfoService.getDataSourceByNodeGuidAndType("", "hive2");
        List<ViewDataSource> list1 = dataSourceExtendInfoService.getDataSourceByNodeGuidAndType("", "mysql");
        List<ViewDataSource> list2 = dataSourceExtendInfoService.getDataSourceByNodeGuidAndType("", "mpp");
        List<ViewDataSource> list3 = dataSourceExtendInfoService.getDataSourceByNodeGuidAndType("", "GaussDB200");
        if (list != null && !list.isEmpty()) {
            for (ViewDataSource view : list) {
                hiveDslist.add(new SelectItem(view.getDsID(), view.getDsName()));
            }
        }
        if (list1 != null && !list1.isEmpty()) {
            for (ViewDataSource view : list1) {
                hiveDslist.add(new SelectItem(view.getDsID(), view.getDsName()));
            }
        }
        if (list2 != null && !list2.isEmpty()) {
            for (ViewDataSource view : list2) {
                hiveDslist.add(new SelectItem(view.getDsID(), view.getDsName()));
            }
        }
        if (list3 != null && !list3.isEmpty()) {
            for (ViewDataSource view : list3) {
                hiveDslist.add(new SelectItem(view.getDsID(), view.getDsName()));
            }
        }

        List<ViewDataSource> list4 = dataSourceExtendInfoService.getDataSourceByNodeGuidAndType("", "oracle");
        if (list4 != null && !list4.isEmpty()) {
            for (ViewDataSource view : list4) {
                hiveDslist.add(new SelectItem(view.getDsID(), view.getDsName()));
            }
        }

        List<ViewDataSource> list5 = dataSourceExtendInfoService.getDataSourceByNodeGuidAndType("", "sqlserver");
        if (list5 != null && !list5.isEmpty()) {
            for (ViewDataSource view : list5) {
                hiveDslist.add(new SelectItem(view.getDsID(), view.getDsName()));
            }
        }
        return hiveDslist;
    }
    /**
     * Lists only HadoopCluster sources, with the id as value and the name as label.
     */
    public List<SelectItem> getHdfsDsList() {
        List<SelectItem> hdfsDslist = new ArrayList<>();
        List<ViewDataSource> list = dataSourceExtendInfoService.getDataSourceByNodeGuidAndType("",
                "HadoopCluster");
        if (list != null && !list.isEmpty()) {
            for (ViewDataSource view : list) {
                hdfsDslist.add(new SelectItem(view.getDsID(), view.getDsName()));
            }
        }
        return hdfsDslist;
    }

    /**
     * The codes match the requestType values saved on API entries; pageLoad's default "2" selects
     * POST.
     */
    public List<SelectItem> getRequestTypeList() {
        if (requestModel == null) {
            requestModel = new ArrayList<>();
            // 请求方式
            this.requestModel.add(new SelectItem("1", "GET"));
            this.requestModel.add(new SelectItem("2", "POST"));
            this.requestModel.add(new SelectItem("3", "GET/POST"));
        }
        return requestModel;
    }

    public void setFileUploadModel(FileUploadModel9 fileUploadModel) {
        this.fileUploadModel = fileUploadModel;
    }

    public String getKeytabName() {
        return keytabName;
    }

    /**
     * Bound from the page as the ";"-separated file names that add and save pass to SaveKeytab.
     */
    public void setKeytabName(String keytabName) {
        this.keytabName = keytabName;
    }

    public String getHiveDsid() {
        return hiveDsid;
    }

    public void setHiveDsid(String hiveDsid) {
        this.hiveDsid = hiveDsid;
    }

    public String getHdfsDsid() {
        return hdfsDsid;
    }

    public void setHdfsDsid(String hdfsDsid) {
        this.hdfsDsid = hdfsDsid;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getApiurltype() {
        return apiurltype;
    }

    public void setApiurltype(String apiurltype) {
        this.apiurltype = apiurltype;
    }

}
