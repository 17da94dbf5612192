/*
 * Serves as a REST-facing service layer for the cockpit: it records and manages indicator
 * annotations, answers indicator, metadata and organisation-tree queries, starts the workflow for
 * borrowing another department's indicator, and lists think-tank articles with their attachments
 * and video length. Every public method takes a ReceiveData request, reads named parameters from
 * it and fills a new ReturnData with a status, a description or user data, usually a JSON string
 * built with fastjson. Each public method catches any Exception, prints it and reports
 * OtherSystemsError with the exception message, so callers see failures only through the returned
 * status. Missing or unknown inputs return early with NoExistStatus and a message. The service
 * fields are created once per instance and shared across calls, while most other services are
 * created or looked up from ContainerFactory inside each method.
 */
package com.quaralia.cockpit.normapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormApply;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormNotes;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormNotesService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetRelateService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.common.CodeDic.ReturnStatus;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.cockpit.util.OperateLogUtil;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoCategory;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.cockpit.webinfo.service.CockpitInfoCategoryService;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.dxp.action.api.DataSourceExtendInfoApi;
import com.quaralia.dxp.doman.DxpPrestoHiveRelate;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.organ.ou.api.IOuService;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.role.api.IRoleService;
import com.quaralia.frame.service.organ.user.api.IUserService;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.workflow.bizlogic.api.impl.WFEngineImpl;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;
import com.quaralia.workflow.service.common.runtime.WorkflowParameter9;
import com.quaralia.workflow.service.common.runtime.WorkflowResult9;

import it.sauronsoftware.jave.Encoder;
import it.sauronsoftware.jave.MultimediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.web.util.HtmlUtils;

/**
 * Holds no request state of its own; the instance fields are service objects reused by every call
 * on the same instance, and the static attachPath is the shared URL prefix for attachment links.
 */
public class CockpitRestThinkTankService
{
    /**
     * Writes an operation log entry after an annotation is inserted.
     */
    private OperateLogUtil operateLogUtil = new OperateLogUtil();

    /**
     * Runs the filtered query over list-indicator result rows for searchListNormResult.
     */
    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();

    /**
     * Looks up think-tank categories by number or guid and lists child categories by parent guid.
     */
    private CockpitInfoCategoryService cateservice = new CockpitInfoCategoryService();

    /**
     * Loads think-tank articles, including the paged list, the count and the detail record.
     */
    private CockpitInfoDetailService service = new CockpitInfoDetailService();

    /**
     * Reads and writes annotation rows for the insert, list, detail, cancel, delete and read
     * methods.
     */
    private CockpitNormNotesService noteService = new CockpitNormNotesService();

    /**
     * Lists the attachments stored under an article key so article methods can build attachment
     * and video links.
     */
    private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();

    /**
     * Prefix for attachment download links; callers append an attachment guid, so for guid "abc"
     * the link is this prefix followed by "abc". It is static and shared by all instances.
     */
    private static String attachPath = "/rest/attachAction/getContent?isCommondto=true&attachGuid=";

    /**
     * 插入圈阅信息 <br/>
     * 
     * @return
     */
    public ReturnData insertNormNotes(ReceiveData receiveData)
    {
        // Builds a new annotation tied to an indicator, with sender and receiver users, and
        // returns its generated guid as "noteguid".
        ReturnData ret = new ReturnData();
        // These are set to empty strings first so the values exist even if reading a parameter
        // throws.
        String userguid = "";
        String normguid = "";
        String notes = "";
        String receiveuserguid = "";
        String attachguid = "";
        try {
            userguid = receiveData.getParam("userguid");
            normguid = receiveData.getParam("normguid");
            notes = receiveData.getParam("notes");
            receiveuserguid = receiveData.getParam("receiveuserguid");
            attachguid = receiveData.getParam("attachguid");
            // The location fields come from getExistParam, not getParam, and are copied onto the
            // annotation as they are.
            String cockpitGuid = receiveData.getExistParam("cockpitGuid");
            String columnGuid = receiveData.getExistParam("columnGuid");
            String projectCateGuid = receiveData.getExistParam("projectCateGuid");
            String projectGuid = receiveData.getExistParam("projectGuid");
            String plateGuid = receiveData.getExistParam("plateGuid");
            String cardCateGuid = receiveData.getExistParam("cardCateGuid");
            String cardGuid = receiveData.getExistParam("cardGuid");
            CockpitNormService normservice = new CockpitNormService();

            // The indicator must exist because its name is copied onto the annotation; an unknown
            // normguid ends the call with NoExistStatus before anything is written.
            CockpitNorm norm = normservice.getNormByGuid(normguid);
            if (norm == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("指标不存在，请检查参数normguid");
                return ret;
            }
            CockpitNormNotes note = new CockpitNormNotes();
            // A random UUID becomes the row key, and the same value is returned to the caller as
            // "noteguid".
            note.setRowguid(UUID.randomUUID().toString());
            note.setNormGuid(normguid);
            note.setNormName(norm.getNormname());
            note.setNotes(notes);
            note.setCreateUserguid(userguid);
            note.setReceiveUserguid(receiveuserguid);
            note.setOperateDate(new Date());
            // A new annotation starts with status "0" and is not cancelled ("0"); cancelNormNotes
            // later checks these same fields.
            note.setStatus("0");
            note.setIsCancel("0");
            note.setAttachGuid(attachguid);
            note.setCockpitGuid(cockpitGuid);
            note.setColumnGuid(columnGuid);
            note.setProjectCateGuid(projectCateGuid);
            note.setProjectGuid(projectGuid);
            note.setPlateGuid(plateGuid);
            note.setCardCateGuid(cardCateGuid);
            note.setCardGuid(cardGuid);

            // Creator and receiver department guids are filled from the user records; if either
            // user is not found, the matching department field is left unset and the insert still
            // proceeds.
            FrameUser user = new FrameUserService9().getUserByUserField("userguid", userguid);
            if (user != null) {
                note.setCreatOuguid(user.getOuGuid());
            }
            // The same local variable is reused for the receiver lookup, so the creator's
            // department has to be set before this line.
            user = new FrameUserService9().getUserByUserField("userguid", receiveuserguid);
            if (user != null) {
                note.setReceiveOuguid(user.getOuGuid());
            }
            noteService.insert(note);
            // The log entry is written only after the insert succeeds; if the insert throws, the
            // catch block skips logging and noteguid.
            operateLogUtil.insertOperateLog("增加", "insertNormNotes", "新增指标圈阅", "cockpit_norm_notes", null,
                    "insertNormNotes", "insertNormNotes");
            ret.putUserData("noteguid", note.getRowguid());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取圈阅列表 <br/>
     * 
     * @return
     */
    public ReturnData getNormNotesList(ReceiveData receiveData)
    {
        // Lists annotations for a user and attaches display names for creator and receiver,
        // returning "total" and a JSON "result" array.
        FrameUserService9 userService = new FrameUserService9();
        ReturnData ret = new ReturnData();
        try {
            String userguid = receiveData.getParam("userguid");
            String type = receiveData.getParam("type");
            // The optional filters default to empty strings when the key is absent, and the note
            // service receives them together with userguid and type.
            String normname = receiveData.isContainsKey("normname") ? receiveData.getParam("normname") : "";
            String status = receiveData.isContainsKey("status") ? receiveData.getParam("status") : "";
            String iscancel = receiveData.isContainsKey("iscancel") ? receiveData.getParam("iscancel") : "";
            String isread = receiveData.isContainsKey("isread") ? receiveData.getParam("isread") : "";
            List<CockpitNormNotes> noteList = noteService.getNotesByCondition(userguid, type, status, iscancel, isread,
                    normname);
            JSONArray noteArray = new JSONArray();
            for (CockpitNormNotes note : noteList) {
                JSONObject noteObject = new JSONObject();
                noteObject.put("rowguid", note.getRowguid());
                noteObject.put("normname", note.getNormName());
                noteObject.put("normguid", note.getNormGuid());
                noteObject.put("createuserguid", note.getCreateUserguid());
                // Two user lookups are made per annotation, so a list of n notes costs 2n user
                // queries; a missing user only omits that name key from the item.
                FrameUser user = userService.getUserByUserField("userguid", note.getCreateUserguid());
                if (user != null) {
                    noteObject.put("createusername", user.getDisplayName());
                }
                noteObject.put("receiveuserguid", note.getReceiveUserguid());
                user = userService.getUserByUserField("userguid", note.getReceiveUserguid());
                if (user != null) {
                    noteObject.put("receiveusername", user.getDisplayName());
                }
                noteObject.put("createtime", note.getOperateDate());
                noteObject.put("note", note.getNotes());
                noteArray.add(noteObject);
            }
            // "total" is the number of rows returned by the condition query, not a separate count
            // query.
            ret.putUserData("total", noteList.size());
            ret.putUserData("result", noteArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取圈阅明细 <br/>
     * 
     * @return
     */
    public ReturnData getNormNotesDetail(ReceiveData receiveData)
    {
        // Returns only the attachment guid and annotation text for one annotation guid.
        ReturnData ret = new ReturnData();
        try {
            String noteguid = receiveData.getParam("noteguid");
            CockpitNormNotes note = noteService.getCockpitNormNotesByRowguid(noteguid);
            if (note == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("圈阅不存在");
                return ret;
            }
            JSONObject object = new JSONObject();
            object.put("attachguid", note.getAttachGuid());
            object.put("note", note.getNotes());
            ret.putUserData("result", object.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 撤销圈阅 <br/>
     * 
     * @return
     */
    public ReturnData cancelNormNotes(ReceiveData receiveData)
    {
        // Cancels an annotation by setting isCancel to "1", but only if it is neither already
        // cancelled nor already processed.
        ReturnData ret = new ReturnData();
        try {
            String noteguid = receiveData.getParam("noteguid");
            CockpitNormNotes note = noteService.getCockpitNormNotesByRowguid(noteguid);
            if (note == null) {

                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("圈阅不存在");
                return ret;
            }
            // Cancel is refused when isCancel is "1", so calling twice reports the annotation as
            // already cancelled instead of updating it again.
            if ("1".equals(note.getIsCancel())) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("圈阅已经被撤销");
                return ret;

            }
            // Status "2" blocks cancelling; any other status value, including the "0" given by
            // insertNormNotes, allows it.
            if ("2".equals(note.getStatus())) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("圈阅已经被处理");
                return ret;
            }
            // Only the cancel flag changes and the row is kept; deleteNormNote is the call that
            // removes rows.
            note.setIsCancel("1");
            noteService.update(note);
            ret.putUserData("result", "撤销成功");

        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 获取列表指标的数据 <br/>
     * 
     * @return
     */
    public ReturnData searchListNormResult(ReceiveData receiveData)
    {
        // Queries the result rows of a list-type indicator using caller-supplied field conditions
        // and returns their result JSON strings.
        ReturnData ret = new ReturnData();
        try {
            String normGuid = receiveData.getParam("normGuid");
            //fieldList为字段名List实体对象,属性分别为name、expression,其中name为字段名,expresssion为比较表达式如=、like。value为值
            String fieldList = receiveData.getParam("fieldList");
            CockpitNormService normService = new CockpitNormService();
            // Both the existence check and the list-type check run before fieldList is parsed, so
            // a bad normGuid is reported even when fieldList is malformed.
            CockpitNorm norm = normService.getNormByGuid(normGuid);
            if (norm == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("指标不存在，请输入正确的normGUid!");
                return ret;
            }
            if (!CockpitConstant.NormTypeEnum.LIST.getKey().equals(norm.getNormtype())) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("该指标非列表指标，请输入正确的normGuid!");
                return ret;
            }
            // fieldList must be a JSON array whose items map onto Record, each with name,
            // expression and value; a parse failure drops into the catch block as
            // OtherSystemsError.
            List<Record> list = JsonUtil.jsonToList(fieldList, Record.class);
            List<CockpitNormResult> rstList = cockpitNormResultService.searchListNormResult(normGuid, list);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Rows without a non-blank resultjson are skipped, so "sumCount" counts only the rows
            // that have output. For example, 5 matched rows with 2 blank results give sumCount 3.
            for (CockpitNormResult cockpitNormResult : rstList) {
                if (cockpitNormResult.containsKey("resultjson")
                        && StringUtil.isNotBlank(cockpitNormResult.getResultjson())) {
                    jsonArray.add(cockpitNormResult.getResultjson());
                }
            }
            jsonObject.put("cockpitData", jsonArray.toArray());
            jsonObject.put("sumCount", jsonArray.size());
            jsonObject.put("normName", norm.getNormname());
            ret.putUserData("result", jsonObject.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 获取数据源下的基本列表 <br/>
     * 
     * @return
     */
    public ReturnData getTableBasicList(ReceiveData receiveData)
    {
        // Lists the metadata tables registered under a named data source; for a presto source it
        // also includes tables registered under the hive source linked to it.
        ReturnData ret = new ReturnData();
        IDataSourceServiceInternal dataSourceService = ContainerFactory.getContainInfo()
                .getComponent(IDataSourceServiceInternal.class);
        DataSourceExtendInfoApi dataSourceExtendInfoService = ContainerFactory.getContainInfo()
                .getComponent(DataSourceExtendInfoApi.class);
        try {
            String dsname = receiveData.getParam("dsname");
            if (StringUtil.isBlank(dsname)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数dsname");
                return ret;
            }
            DataSource ds = dataSourceService.getDataSourceByName(dsname);
            if (ds == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("数据源不存在，请请检查dsname!");
                return ret;
            }
            // The data source id is always the first bind value, and the SQL pieces below add one
            // or two "dsid = ?" placeholders to match the params list in order.
            List<Object> params = new ArrayList<>();
            String sql = "select * from table_basicinfo where";
            params.add(ds.getDsID());
            // A presto source must have a hive link; without one the call ends with NoExistStatus
            // instead of listing only the presto tables.
            if ("presto".equals(ds.getDsType())) {
                DxpPrestoHiveRelate hiveRelate = dataSourceExtendInfoService
                        .getPrestoHiveRelateByPrestoDsid(ds.getDsID());
                if (hiveRelate == null) {
                    ret.setReturnStatus(ReturnStatus.NoExistStatus);
                    ret.setDescription("presto数据源未关联hive，请检查!");
                    return ret;
                }
                // With two ids bound, the query returns tables from both the presto source and its
                // hive source.
                sql += "  dsid = ? or dsid=?";
                params.add(hiveRelate.getHivedsid());
            }
            else {
                sql += " dsid = ?";
            }
            List<TableBasicInfo> infolist = new CommonDao().findList(sql, TableBasicInfo.class, params.toArray());
            JSONArray basicinfoArray = new JSONArray();
            for (TableBasicInfo info : infolist) {
                JSONObject tablebasic = new JSONObject();
                tablebasic.put("tableGuid", info.getTableGuid());
                tablebasic.put("tableName", info.getTableName());
                tablebasic.put("sqlTableName", info.getSqlTableName());
                basicinfoArray.add(tablebasic);
            }
            ret.putUserData("tablebasicList", basicinfoArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 获取元数据列信息 <br/>
     * 
     * @return
     */
    public ReturnData getTableStructList(ReceiveData receiveData)
    {
        // Finds one metadata table by SQL table name within a named data source (plus its linked
        // hive source for presto) and returns its column definitions.
        ReturnData ret = new ReturnData();
        IDataSourceServiceInternal dataSourceService = ContainerFactory.getContainInfo()
                .getComponent(IDataSourceServiceInternal.class);
        DataSourceExtendInfoApi dataSourceExtendInfoService = ContainerFactory.getContainInfo()
                .getComponent(DataSourceExtendInfoApi.class);
        try {
            String sqltablename = receiveData.getParam("sqltablename");
            if (StringUtil.isBlank(sqltablename)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数sqltablename");
                return ret;
            }
            String dsname = receiveData.getParam("dsname");
            if (StringUtil.isBlank(dsname)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数dsname");
                return ret;
            }
            // Bind order is table name, then data source id, then the optional hive id, matching
            // the placeholders in the SQL assembled below.
            List<Object> params = new ArrayList<>();
            params.add(sqltablename);
            DataSource ds = dataSourceService.getDataSourceByName(dsname);
            if (ds == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("数据源不存在，请请检查dsname!");
                return ret;
            }
            params.add(ds.getDsID());
            String sql = "select * from table_basicinfo where sql_tablename = ? ";
            if ("presto".equals(ds.getDsType())) {
                DxpPrestoHiveRelate hiveRelate = dataSourceExtendInfoService
                        .getPrestoHiveRelateByPrestoDsid(ds.getDsID());
                if (hiveRelate == null) {
                    ret.setReturnStatus(ReturnStatus.NoExistStatus);
                    ret.setDescription("presto数据源未关联hive，请检查!");
                    return ret;
                }
                // The OR is wrapped in parentheses so the table-name condition applies to both
                // data source ids.
                sql += " and (dsid = ? or dsid=?)";
                params.add(hiveRelate.getHivedsid());
            }
            else {
                sql += " and dsid = ?";
            }
            // find returns one record; if the same table name is registered under both the presto
            // and the hive source, only the record that find returns is used.
            TableBasicInfo info = new CommonDao().find(sql, TableBasicInfo.class, params.toArray());
            if (info == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("元数据不存在，请请检查sqltablename!");
                return ret;
            }
            sql = "select * from table_struct where tableid = ?";
            // Columns are fetched by the table id of the matched record, not by its name.
            List<TableStruct> slist = new CommonDao().findList(sql, TableStruct.class, info.getTableID());
            JSONArray structArray = new JSONArray();
            for (TableStruct s : slist) {
                JSONObject tablestruct = new JSONObject();
                tablestruct.put("fieldChineseName", s.getFieldchinesename());
                tablestruct.put("fieldName", s.getFieldname());
                // A blank field type becomes an empty string, so "fieldType" is always present in
                // each item.
                tablestruct.put("fieldType", StringUtil.isBlank(s.getFieldtype()) ? "" : s.getFieldtype());
                tablestruct.put("fieldGuid", s.getFieldid());
                structArray.add(tablestruct);
            }
            ret.putUserData("tablestructList", structArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 获取部门信息 <br/>
     * 
     * @return
     */
    public ReturnData getOuList(ReceiveData receiveData)
    {
        // Builds the department list for the tree: administrators get a synthetic "f9root" node
        // plus the first level of departments, and other users get only their own department as
        // the root.
        ReturnData ret = new ReturnData();
        IRoleService roleservice = ContainerFactory.getContainInfo().getComponent(IRoleService.class);
        IOuService ouservice = ContainerFactory.getContainInfo().getComponent(IOuService.class);
        IUserService userservice = ContainerFactory.getContainInfo().getComponent(IUserService.class);
        CockpitNormSetService setservice = new CockpitNormSetService();
        try {
            String userguid = receiveData.getParam("userguid");
            if (StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数userguid");
                return ret;
            }
            FrameUser user = userservice.getUserByUserField("userguid", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在，请检查");
                return ret;
            }
            JSONArray ouArray = new JSONArray();
            // The admin check decides the shape of the whole result; the user lookup above only
            // confirms the user exists.
            boolean isAdmin = roleservice.isAdmin(userguid);

            if (isAdmin) {
                JSONObject ou = new JSONObject();
                // "-1" marks a top-level node and "f9root" is the id that first-level departments
                // use as their pid.
                ou.put("pid", "-1");
                ou.put("id", "f9root");
                ou.put("text", "所有部门");
                ou.put("isLeaf", false);
                ou.put("expanded", true);
                ou.put("ckr", false);
                ou.put("type", "ou");
                ouArray.add(ou);

                // The empty guid with level 1 gives the top-level department listing used for the
                // children of "f9root".
                List<FrameOu> oulist = ouservice.listOUByGuid("", 1);
                for (FrameOu frameou : oulist) {
                    ou = new JSONObject();
                    ou.put("pid", "f9root");
                    ou.put("id", frameou.getOuguid());
                    ou.put("text", frameou.getOuname());
                    // The department counts as a leaf only when its one-level listing has exactly
                    // one entry and it has no indicator sets; a non-empty set list keeps it
                    // expandable.
                    int setCount = setservice.getNormSetByOuGuid(frameou.getOuguid()).size();
                    ou.put("isLeaf", ouservice.listOUByGuid(frameou.getOuguid(), 1).size() == 1 && setCount == 0);
                    ou.put("ckr", false);
                    ou.put("type", "ou");
                    ouArray.add(ou);
                }
            }
            else {
                // A non-admin user gets a single node for the department returned by
                // getOuByUserGuid, marked expanded and non-leaf.
                FrameOu frameou = ouservice.getOuByUserGuid(userguid);
                JSONObject ou = new JSONObject();
                ou.put("pid", "-1");
                ou.put("id", frameou.getOuguid());
                ou.put("text", frameou.getOuname());
                ou.put("isLeaf", false);
                ou.put("expanded", true);
                ou.put("type", "ou");
                ouArray.add(ou);
            }
            ret.putUserData("oulist", ouArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 获取部门下维度列表/获取维度树 <br/>
     * 
     * @return
     */
    public ReturnData getSetList(ReceiveData receiveData)
    {
        // Builds the flat node list for the department and indicator-category tree; every node
        // carries pid, id, text, isLeaf and type ("ou" or "cate"), and the client links nodes
        // through pid.
        ReturnData ret = new ReturnData();
        IRoleService roleservice = ContainerFactory.getContainInfo().getComponent(IRoleService.class);
        IOuService ouservice = ContainerFactory.getContainInfo().getComponent(IOuService.class);
        IUserService userservice = ContainerFactory.getContainInfo().getComponent(IUserService.class);
        CockpitNormDomainService9 cockpitNormDomainService9 = new CockpitNormDomainService9();
        try {
            String userguid = receiveData.getParam("userguid");
            if (StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数userguid");
                return ret;
            }
            String ouguid = receiveData.getParam("ouguid");
            if (StringUtil.isBlank(ouguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数ouguid");
                return ret;
            }
            FrameUser user = userservice.getUserByUserField("userguid", userguid);
            // The department for the ouguid parameter is fetched before the user check; only the
            // non-admin branch reads it.
            FrameOu frameou = ouservice.getOuByOuGuid(ouguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在，请检查");
                return ret;
            }
            boolean isAdmin = roleservice.isAdmin(userguid);
            JSONArray ouArray = new JSONArray();
            if (isAdmin) {
                // 系统管理员默认可以查看所有
                JSONObject parentnode = new JSONObject();
                parentnode.put("pid", "-1");
                parentnode.put("id", "f9root");
                parentnode.put("text", "所有部门");
                parentnode.put("isLeaf", false);
                parentnode.put("type", "ou");
                parentnode.put("expanded", true);
                // This parent node is built but never added to ouArray, so the admin result has no
                // "f9root" node even though first-level items point to it.
                parentnode.put("ckr", true);

                // 系统管理员部门层级为5级
                List<FrameOu> oulist = ouservice.listOUByGuid("", 5);
                for (FrameOu ou : oulist) {
                    if (ou.getOuguid().equals(ou.getBaseOuguid())) {
                        JSONObject obj = new JSONObject();
                        obj.put("pid", "f9root");
                        obj.put("id", ou.getOuguid());
                        obj.put("text", ou.getOuname());
                        obj.put("isLeaf", true);
                        obj.put("type", "ou");
                        // A base department starts as a leaf and becomes non-leaf as soon as one
                        // base department shows up in its own listing or it has first-level
                        // categories.
                        List<FrameOu> suboulist = ouservice.listOUByGuid(ou.getOuguid(), 5);
                        for (FrameOu frameOu : suboulist) {
                            if (frameOu.getOuguid().equals(frameOu.getBaseOuguid())) {
                                obj.put("isLeaf", false);
                                break;
                            }
                        }
                        // The same first-level category list sets the isLeaf flag and then
                        // supplies the "cate" child nodes, which are emitted right after their
                        // department.
                        List<CockpitNormDomain> listRoot = cockpitNormDomainService9
                                .getFirstMenu(ou.getOuguid());
                        if (listRoot != null && listRoot.size() > 0) {
                            obj.put("isLeaf", false);
                        }
                        ouArray.add(obj);
                        // 可选根数据
                        if (listRoot != null && listRoot.size() > 0) {
                            for (int i = 0; i < listRoot.size(); i++) {
                                JSONObject pnode = new JSONObject();
                                pnode.put("pid", ou.getOuguid());
                                pnode.put("id", listRoot.get(i).getNormdomainNum());
                                pnode.put("text", listRoot.get(i).getNormdomainName());
                                // Leaf state for a category comes from getLeafState with the
                                // category number and this department guid.
                                pnode.put("isLeaf",
                                        cockpitNormDomainService9.getLeafState(listRoot.get(i).getNormdomainNum(),
                                                ou.getOuguid()));
                                pnode.put("type", "cate");
                                ouArray.add(pnode);
                            }
                        }
                        // This second level repeats the leaf test for each base child. A non-base
                        // child is searched one more level down, so base departments behind one
                        // non-base layer still get a node whose pid is that non-base department.
                        List<FrameOu> oulists = ouservice.listOUByGuid(ou.getOuguid(), 5);
                        for (FrameOu ous : oulists) {
                            if (ous.getOuguid().equals(ous.getBaseOuguid())) {
                                JSONObject node = new JSONObject();
                                node.put("pid", ou.getOuguid());
                                node.put("id", ous.getOuguid());
                                node.put("text", ous.getOuname());
                                node.put("isLeaf", true);
                                node.put("type", "ou");
                                List<FrameOu> suboulist2 = ouservice.listOUByGuid(ous.getOuguid(), 5);
                                for (FrameOu frameOu : suboulist2) {
                                    if (frameOu.getOuguid().equals(frameOu.getBaseOuguid())) {
                                        node.put("isLeaf", false);
                                        break;
                                    }
                                }
                                listRoot = cockpitNormDomainService9.getFirstMenu(ous.getOuguid());
                                if (listRoot != null && listRoot.size() > 0) {
                                    node.put("isLeaf", false);
                                }
                                ouArray.add(node);
                            }
                            else {
                                // Reassigning oulists here does not change the outer loop, because
                                // the for-each already holds its iterator; the name just points at
                                // the nested listing from here on.
                                oulists = ouservice.listOUByGuid(ous.getOuguid(), 5);
                                for (FrameOu ou1 : oulists) {
                                    if (ou1.getOuguid().equals(ou1.getBaseOuguid())) {
                                        JSONObject fnode = new JSONObject();
                                        fnode.put("pid", ous.getOuguid());
                                        fnode.put("id", ou1.getOuguid());
                                        fnode.put("text", ou1.getOuname());
                                        fnode.put("isLeaf", true);
                                        fnode.put("type", "ou");
                                        List<FrameOu> suboulist2 = ouservice.listOUByGuid(ou1.getOuguid(), 5);
                                        for (FrameOu frameOu : suboulist2) {
                                            if (frameOu.getOuguid().equals(frameOu.getBaseOuguid())) {
                                                fnode.put("isLeaf", false);
                                                break;
                                            }
                                        }
                                        listRoot = cockpitNormDomainService9.getFirstMenu(ou1.getOuguid());
                                        if (listRoot != null && listRoot.size() > 0) {
                                            fnode.put("isLeaf", false);
                                        }
                                        ouArray.add(fnode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                // 当前部门是否为基础部门
                String guid = frameou.getBaseOuguid();
                // 未设置基础部门时使用当前部门
                if (StringUtil.isBlank(guid)) {
                    ouguid = frameou.getOuguid();
                }
                // 根数据
                JSONObject root = new JSONObject();
                root.put("pid", "-1");
                root.put("id", "f9root");
                root.put("text", "指标分类");
                // The root begins as a leaf and flips to non-leaf only when the department has
                // first-level categories.
                root.put("isLeaf", true);
                root.put("expanded", true);
                root.put("type", "ou");
                List<CockpitNormDomain> listRoot = cockpitNormDomainService9.getFirstMenu(ouguid);
                if (listRoot != null && listRoot.size() > 0) {
                    root.put("isLeaf", false);
                    for (int i = 0; i < listRoot.size(); i++) {
                        JSONObject node = new JSONObject();
                        node.put("pid", "f9root");
                        node.put("id", listRoot.get(i).getNormdomainNum());
                        node.put("text", listRoot.get(i).getNormdomainName());
                        node.put("isLeaf",
                                cockpitNormDomainService9.getLeafState(listRoot.get(i).getNormdomainNum(), ouguid));
                        node.put("type", "cate");
                        ouArray.add(node);
                    }
                }
                // The root is appended after its children, so in this branch the client receives
                // category nodes before their "f9root" parent.
                ouArray.add(root);
            }
            ret.putUserData("setlist", ouArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 获取指定维度下的下级节点 <br/>
     * 
     * @return
     */
    public ReturnData getLeafSetList(ReceiveData receiveData)
    {
        // Returns the child categories of one category guid for lazy tree expansion, with leaf
        // state judged against the given department.
        ReturnData ret = new ReturnData();
        CockpitNormSetService setservice = new CockpitNormSetService();
        CockpitNormDomainService9 cockpitNormDomainService9 = new CockpitNormDomainService9();

        IUserService userservice = ContainerFactory.getContainInfo().getComponent(IUserService.class);
        try {
            String userguid = receiveData.getParam("userguid");
            if (StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数userguid");
                return ret;
            }
            String ouguid = receiveData.getParam("ouguid");
            if (StringUtil.isBlank(ouguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数ouguid");
                return ret;
            }
            String setguid = receiveData.getParam("setguid");
            if (StringUtil.isBlank(setguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数setguid");
                return ret;
            }
            // The user lookup only checks that the user exists; the categories returned do not
            // depend on who asks.
            FrameUser user = userservice.getUserByUserField("userguid", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在，请检查");
                return ret;
            }
            JSONArray ouArray = new JSONArray();
            JSONObject ou = new JSONObject();
            // getSecondMenu receives an empty second argument here, and each child's leaf state is
            // checked with getLeafState against ouguid.
            List<CockpitNormDomain> listRoot2 = cockpitNormDomainService9.getSecondMenu(setguid, "");
            for (int j = 0; j < listRoot2.size(); j++) {
                ou = new JSONObject();
                ou.put("pid", setguid);
                ou.put("id", listRoot2.get(j).getNormdomainNum());
                ou.put("text", listRoot2.get(j).getNormdomainName());
                ou.put("ckr", true);
                ou.put("isLeaf",
                        cockpitNormDomainService9.getLeafState(listRoot2.get(j).getNormdomainNum(), ouguid));
                ou.put("iconCls", "icon-doc");
                ou.put("type", "cate");
                ouArray.add(ou);
            }
            ret.putUserData("leafsetlist", ouArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 获取指标列表 <br/>
     * 
     * @return
     */
    public ReturnData getCockpitNormSetList(ReceiveData receiveData)
    {
        // Returns one page of indicators visible to the user, filtered by tree selection and name,
        // with display texts and a total count.
        ReturnData ret = new ReturnData();
        IRoleService roleservice = ContainerFactory.getContainInfo().getComponent(IRoleService.class);
        IOuService ouservice = ContainerFactory.getContainInfo().getComponent(IOuService.class);
        CockpitNormService cockpitNormService = new CockpitNormService();
        CockpitNormSetRelateService relateservice = new CockpitNormSetRelateService();
        CockpitNormSetService setservice = new CockpitNormSetService();

        IUserService userservice = ContainerFactory.getContainInfo().getComponent(IUserService.class);
        try {
            String userguid = receiveData.getParam("userguid");
            if (StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数userguid");
                return ret;
            }
            String ouguid = receiveData.getParam("ouguid");
            String setguid = receiveData.getParam("setguid");
            // first and pageSize must be present and are later parsed as integers; a non-numeric
            // value throws and is reported as OtherSystemsError.
            String first = receiveData.getParam("first");
            if (StringUtil.isBlank(first)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数first");
                return ret;
            }
            String pageSize = receiveData.getParam("pageSize");
            if (StringUtil.isBlank(pageSize)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数pageSize");
                return ret;
            }
            FrameUser user = userservice.getUserByUserField("userguid", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在，请检查");
                return ret;
            }
            boolean isAdmin = roleservice.isAdmin(userguid);
            JSONArray setArray = new JSONArray();
            FrameOu frameou = ouservice.getOuByUserGuid(userguid);
            CockpitNorm dataBean = new CockpitNorm();
            // The tree filter depends on which ids are present: ouguid alone filters by
            // department, setguid with ouguid filters by set, and without ouguid no tree filter is
            // set.
            if (StringUtil.isBlank(setguid) && StringUtil.isNotBlank(ouguid)) {
                dataBean.set("treetype", "ou");
                dataBean.set("treeid", ouguid);
            }
            if (StringUtil.isNotBlank(setguid) && StringUtil.isNotBlank(ouguid)) {
                dataBean.set("treetype", "set");
                dataBean.set("treeid", setguid);
            }
            // 入参指标名称
            String normname = receiveData.isContainsKey("normname") ? receiveData.getParam("normname") : "";
            dataBean.setNormname(normname);
            String ouguid1 = "";
            String baseouguid = "";
            // 当前部门未设置基础部门
            if (StringUtil.isBlank(frameou.getBaseOuguid())) {
                ouguid1 = frameou.getOuguid();
            }
            else {
                if (!roleservice.isExistUserRoleName(userguid, "驾驶舱管理员")
                        && !roleservice.isExistUserRoleName(userguid, "运营人员")) {
                    // 当前用户是普通业务人员，只能查看自己部门下数据
                    ouguid1 = ouguid;
                }
                else {
                    // 查看基础部门下所有数据
                    baseouguid = frameou.getBaseOuguid();
                }
            }
            // The list query and the count query receive the same bean and scope values, so
            // "total" and the page describe the same filtered set.
            List<CockpitNorm> list = cockpitNormService.listMyNorm(Integer.parseInt(first),
                    Integer.parseInt(pageSize), dataBean, ouguid1, baseouguid, isAdmin);
            int count = cockpitNormService.countMyNorm(dataBean, ouguid1, baseouguid, isAdmin);
            for (CockpitNorm norm : list) {
                JSONObject normObject = new JSONObject();
                normObject.put("normGuid", norm.getRowguid());
                normObject.put("normname", norm.getNormname());
                normObject.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
                // Status "1" is shown as enabled; every other value, including null, is shown as
                // disabled.
                normObject.put("statusText", "1".equals(norm.getStatus()) ? "启用" : "停用");
                normObject.put("lastupdatetime",
                        EpointDateUtil.convertDate2String(norm.getLastupdatedate(), "yyyy-MM-dd HH:mm:ss"));
                normObject.put("isopen", norm.getIsOpen());
                normObject.put("ordernum", norm.getOrderNum());
                normObject.put("status", norm.getStatus());
                normObject.put("normtype", norm.getNormtype());
                // "createdate" prefers the last update date and falls back to the creation time
                // only when the update date is blank, so it often equals "lastupdatetime".
                if (StringUtil.isNotBlank(norm.getLastupdatedate())) {
                    normObject.put("createdate",
                            EpointDateUtil.convertDate2String(norm.getLastupdatedate(), "yyyy-MM-dd HH:mm:ss"));
                }
                else {
                    normObject.put("createdate",
                            EpointDateUtil.convertDate2String(norm.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                }
                setArray.add(normObject);
            }
            ret.putUserData("setlist", setArray.toJSONString());
            ret.putUserData("total", count);
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 申请指标 <br/>
     * 
     * @return
     */
    public ReturnData applyCockpitNorm(ReceiveData receiveData)
    {
        // Files a request for the user's department to use an indicator owned by another
        // department, starts the approval workflow and sends it to the owning department's
        // administrators.
        ReturnData ret = new ReturnData();
        IOuService ouservice = ContainerFactory.getContainInfo().getComponent(IOuService.class);
        IUserService userservice = ContainerFactory.getContainInfo().getComponent(IUserService.class);
        CockpitNormService normservice = new CockpitNormService();
        CockpitNormApplyService applyservice = new CockpitNormApplyService();
        try {
            String userguid = receiveData.getParam("userguid");
            if (StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数userguid");
                return ret;
            }
            String normguid = receiveData.getParam("normguid");
            if (StringUtil.isBlank(normguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数normguid");
                return ret;
            }
            FrameOu ou = ouservice.getOuByUserGuid(userguid);
            if (ou == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户所属部门不存在，请检查");
                return ret;
            }

            FrameUser user = userservice.getUserByUserField("userguid", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在，请检查");
                return ret;
            }
            String normnum = receiveData.getParam("normnum");
            if (StringUtil.isBlank(normnum)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数normnum");
                return ret;
            }
            // An earlier request from the same department for the same indicator blocks a new one
            // when its status is "0" (in process) or "1" (granted); any other status allows a
            // fresh request.
            CockpitNormApply apply = applyservice.getCockpitNormApplyByOuguid(ou.getOuguid(), normguid);
            if (apply != null) {
                if ("0".equals(apply.getStatus())) {
                    ret.setReturnStatus(ReturnStatus.NoExistStatus);
                    ret.setDescription("已在流程中，请勿重复申请");
                    return ret;
                }
                if ("1".equals(apply.getStatus())) {
                    ret.setReturnStatus(ReturnStatus.NoExistStatus);
                    ret.setDescription("已申请，请勿重复申请");
                    return ret;
                }
            }
            CockpitNorm norm = normservice.getNormByGuid(normguid);
            if (norm == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("guid对应指标不存在");
                return ret;
            }
            // The owning department never needs to apply; this compares the indicator's liable
            // department with the user's department and assumes the liable field is not null.
            if (norm.getLiableou().equals(ou.getOuguid())) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("已有权限，无需申请");
                return ret;
            }
            FrameOu nextou = ouservice.getOuByOuGuid(norm.getLiableou());
            // 获取指标负责部门的部门管理员
            List<FrameUser> ouAdmins = getUserGuids(nextou.getOuguid(), "OuAdminGroup", 1);
            if (ouAdmins == null || ouAdmins.isEmpty()) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("未获取到下一步处理人,请检查");
                return ret;
            }
            // 调流程接口

            WorkflowParameter9 param = new WorkflowParameter9();

            // The first engine call starts a process instance for the sender, using the process
            // guid read from the COCKPIT_APPLY_PROCESSGUID system setting.
            param.setOperateType(9);

            param.setSendGuid(userguid);

            String processguid = new FrameConfigService9().getFrameConfigValue("COCKPIT_APPLY_PROCESSGUID");

            param.setProcessGuid(processguid);

            param.setIsSendToMessageCenter(true);

            param.setOpinion("申请引用");

            WorkflowResult9 result = new WFEngineImpl().operate(param.ConvertToJson());

            // The first work item of the new instance supplies the process instance guid saved on
            // the request and the work item guid used for the send step below.
            WorkflowWorkItem wi = result.getWorkItemList().get(0);

            apply = new CockpitNormApply();
            apply.setRowguid(UUID.randomUUID().toString());
            apply.setApplyUserguid(userguid);
            apply.setApplyOuguid(ou.getOuguid());
            // The request is stored with status "0", the same value the duplicate check above and
            // getCockpitNormStatus read as in process.
            apply.setStatus("0");
            apply.setReason("");
            apply.setOperateDate(new Date());
            apply.setApplyUsername(user.getDisplayName());
            apply.setNormguid(normguid);
            apply.setNormnum(normnum);
            apply.setPviguid(wi.getProcessVersionInstanceGuid());

            JSONObject obj = new JSONObject();
            JSONArray nextsteplist = new JSONArray();
            JSONArray handlerarray = new JSONArray();
            // The handler entries are net.sf.json objects placed inside fastjson arrays, and the
            // whole payload is serialised with toString before it is sent to the engine.
            net.sf.json.JSONObject nextsteplistitem = new net.sf.json.JSONObject();

            if (ouAdmins != null && !ouAdmins.isEmpty()) {
                // The request row is inserted before the second engine call, so if that call
                // throws, the row stays with status "0" and later attempts report it as already in
                // process.
                applyservice.insert(apply);
                for (FrameUser ouAdmin : ouAdmins) {
                    net.sf.json.JSONObject handler = new net.sf.json.JSONObject();
                    handler.element("handlerguid", ouAdmin.getUserGuid());
                    handler.element("ouguid", ouAdmin.getOuGuid());
                    handlerarray.add(handler);
                }
                nextsteplistitem.element("handlerlist", handlerarray);

                nextsteplist.add(nextsteplistitem);

                obj.put("nextsteplist", nextsteplist);
                obj.put("userguid", userguid);
                // The send step uses the operation guid from the COCKPIT_APPLY_OPERATIONGUID
                // setting and lists every administrator found as a handler.
                String operationguid = new FrameConfigService9()
                        .getFrameConfigValue("COCKPIT_APPLY_OPERATIONGUID");
                obj.put("operationguid", operationguid);
                obj.put("workitemguid", wi.getWorkItemGuid());
                obj.put("opinion", "用户发起申请引用");
                obj.put("pviguid", wi.getProcessVersionInstanceGuid());
                new WFEngineImpl().operate(obj.toString());
                ret.putUserData("applyguid", apply.getRowguid());
            }
            else {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("未获取到下一步处理人,请检查");
                return ret;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 获取指标状态 <br/>
     * 
     * @return
     */
    public ReturnData getCockpitNormStatus(ReceiveData receiveData)
    {
        // Reports how the user's department relates to an indicator: it owns it, its request was
        // granted, or its request is pending.
        ReturnData ret = new ReturnData();
        IOuService ouservice = ContainerFactory.getContainInfo().getComponent(IOuService.class);
        CockpitNormApplyService cockpitNormapplyService = new CockpitNormApplyService();
        CockpitNormService normservice = new CockpitNormService();
        IUserService userservice = ContainerFactory.getContainInfo().getComponent(IUserService.class);
        try {
            String userguid = receiveData.getParam("userguid");
            if (StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数userguid");
                return ret;
            }
            String normguid = receiveData.getParam("normguid");
            if (StringUtil.isBlank(normguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数normguid");
                return ret;
            }
            FrameUser user = userservice.getUserByUserField("userguid", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在，请检查");
                return ret;
            }
            CockpitNorm norm = normservice.getNormByGuid(normguid);
            if (norm == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("guid对应指标不存在");
                return ret;
            }
            FrameOu ou = ouservice.getOuByUserGuid(userguid);
            // The department's request is read before the ownership test, but ownership takes
            // priority: an owning department gets "有权限" whatever its request says.
            CockpitNormApply apply = cockpitNormapplyService.getCockpitNormApplyByOuguid(ou.getOuguid(), normguid);
            if (ou.getOuguid().equals(norm.getLiableou())) {
                ret.putUserData("status", "有权限");
            }
            else if (apply != null) {
                // A request with any status other than "1" or "0", or no request at all, leaves
                // "status" out of the result while the call still succeeds.
                if ("1".equals(apply.getStatus())) {
                    ret.putUserData("status", "已申请");
                }
                else if ("0".equals(apply.getStatus())) {
                    ret.putUserData("status", "申请中");
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 获取智库分类信息 <br/>
     * 
     * @return
     */
    public ReturnData getCategoryList(ReceiveData receiveData)
    {
        // Lists the direct child categories of a category number, or the top-level categories when
        // no number is given, each flagged as leaf or not.
        ReturnData ret = new ReturnData();
        try {
            String categorynum = receiveData.isContainsKey("parentCategory")
                    ? receiveData.getParam("parentCategory")
                    : "";
            List<CockpitInfoCategory> catelist = new ArrayList<>();
            if (StringUtil.isNotBlank(categorynum)) {
                CockpitInfoCategory parentCate = cateservice.getCategoryByNum(categorynum);
                if (parentCate == null) {
                    ret.setReturnStatus(ReturnStatus.NoExistStatus);
                    ret.setDescription("不存在分类号" + categorynum);
                    return ret;
                }
                catelist = cateservice.getCateListByParentguid(parentCate.getRowguid());
            }
            else {
                // An empty parent guid selects the top-level categories.
                catelist = cateservice.getCateListByParentguid("");
            }
            JSONArray resultArray = new JSONArray();
            for (CockpitInfoCategory result : catelist) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("cateNum", result.getCategoryNum());
                resultObject.put("cateName", result.getCategoryName());
                resultObject.put("orderNum", result.getOrderNum());
                // Leaf state comes from one extra child query per category, so n categories cost n
                // further queries.
                resultObject.put("isLeaf", cateservice.getCateListByParentguid(result.getRowguid()).isEmpty());
                resultArray.add(resultObject);
            }
            ret.putUserData("cateList", resultArray.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 获取智库列表 <br/>
     * 
     * @return
     */
    public ReturnData getInfoList(ReceiveData receiveData)
    {
        // Returns one page of think-tank articles filtered by category, type and title, with image
        // links, the first video link and its duration, plus the total count.
        ReturnData ret = new ReturnData();
        try {
            String cateNum = receiveData.isContainsKey("cateNum") ? receiveData.getParam("cateNum") : "";
            String currentPageIndex = receiveData.getParam("currentPageIndex");
            String pageSize = receiveData.getParam("pageSize");
            // The page index is 1-based and becomes a row offset: page 3 with pageSize 10 gives
            // first = (3 - 1) * 10 = 20. Missing or non-numeric values throw and are reported as
            // OtherSystemsError.
            int first = (Integer.parseInt(currentPageIndex) - 1) * Integer.parseInt(pageSize);
            // infoType defaults to "0" when absent; cateNum and title default to empty strings,
            // which leave that filter off.
            String infoType = receiveData.isContainsKey("infoType") ? receiveData.getParam("infoType") : "0";
            String title = receiveData.isContainsKey("title") ? receiveData.getParam("title") : "";
            String categuid = "";
            if (StringUtil.isNotBlank(cateNum)) {
                CockpitInfoCategory cate = cateservice.getCategoryByNum(cateNum);
                if (cate == null) {
                    ret.setReturnStatus(ReturnStatus.NoExistStatus);
                    ret.setDescription("不存在分类号" + cateNum);
                    return ret;
                }
                categuid = cate.getRowguid();
            }
            JSONArray resultArray = new JSONArray();
            List<CockpitInfoDetail> infoList = service.getInfoListByCondition(categuid, first,
                    Integer.parseInt(pageSize), infoType, title);
            for (CockpitInfoDetail info : infoList) {
                JSONObject infoObject = new JSONObject();
                infoObject.put("infoID", info.getRowguid());
                infoObject.put("title", info.getTitle());
                infoObject.put("titleType", info.getTitletype());
                infoObject.put("overview", info.getOverview());
                infoObject.put("infoType", info.getInfotype());
                // toString is called on the edit time, so an article without an edit time throws
                // and fails the whole page.
                infoObject.put("infoDate", info.getEditTime().toString());
                infoObject.put("url", info.getUrl());

                // Image links are the attachment prefix plus the stored picture guid; a missing
                // picture still yields the prefix followed by "null".
                infoObject.put("titleImgUrl", this.attachPath + info.getTitlepic());
                infoObject.put("roundImgUrl", this.attachPath + info.getListpic());
                infoObject.put("content", info.getContent());

                // Attachments are looked up under the article guid with "3" appended.
                List<FrameAttachInfo> attaches = frameAttachInfoNewService
                        .getAttachInfoList(info.getRowguid() + "3");
                String videourl = "";
                String videopath = "";
                // Only the first attachment whose content type is exactly ".mp4" is used; both its
                // download URL and its file path under the deployed application are kept.
                for (FrameAttachInfo attachStorage : attaches) {
                    String type = attachStorage.getContentType();
                    if (".mp4".equals(type)) {
                        videourl = this.attachPath + attachStorage.getAttachGuid();
                        videopath = this.getPath() + "frame/pages/eianalysemis/cockpit/webinfoattach/"
                                + info.getRowguid() + "/" + attachStorage.getAttachGuid() + "/"
                                + attachStorage.getAttachFileName();
                        break;
                    }
                }
                infoObject.put("videoUrl", videourl);
                // The duration is read only when a video was found, so articles without video
                // return an empty "videoTime" without touching the file system.
                infoObject.put("videoTime", StringUtil.isNotBlank(videopath) ? getVideoTime(videopath) : "");
                resultArray.add(infoObject);
            }
            // The count query uses the same category, type and title filters as the page query but
            // no offset, so "count" is the total across all pages.
            ret.putUserData("count", service.countInfoListByCondition(categuid, infoType, title));
            ret.putUserData("infoList", resultArray.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 获取智库明细 <br/>
     * 
     * @return
     */
    public ReturnData getInfoDetail(ReceiveData receiveData)
    {
        // Returns one article with category name, creator, department, unescaped HTML content,
        // image links, attachment links and the first video with its duration.
        ReturnData ret = new ReturnData();
        try {
            String rowguid = receiveData.getParam("infoId");
            CockpitInfoDetail info = service.getWebinfoInfomation(rowguid);
            if (info == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("信息id不存在");
                return ret;
            }
            JSONObject infoObject = new JSONObject();
            infoObject.put("infoID", info.getRowguid());
            infoObject.put("title", info.getTitle());
            infoObject.put("titletype", info.getTitletype());
            CockpitInfoCategory cate = cateservice.getWebinfoCategory(info.getCategoryGuid());
            // A missing category, creator or department is shown with a fixed placeholder text
            // instead of failing the call.
            infoObject.put("category", cate == null ? "未知主题" : cate.getCategoryName());
            infoObject.put("infoType", info.getInfotype());
            infoObject.put("pubtime", info.getPubTime().toString());
            infoObject.put("edittime", info.getEditTime().toString());
            infoObject.put("status", info.getStatus());
            // The stored content is HTML-unescaped here, while getInfoList returns it as stored.
            infoObject.put("content", HtmlUtils.htmlUnescape(info.getContent()));
            infoObject.put("overview", info.getOverview());
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", info.getCreateUserguid());
            infoObject.put("createuser", user == null ? "未知用户" : user.getDisplayName());
            infoObject.put("orderNum", info.getOrderNum());

            FrameOuService9 frameOuService9 = new FrameOuService9();
            FrameOu ou = frameOuService9.getOuByOuGuid(info.getCreateOuguid());
            infoObject.put("createou", ou == null ? "未知部门" : ou.getOuname());
            infoObject.put("url", info.getUrl());
            infoObject.put("titleImgUrl", this.attachPath + info.getTitlepic());
            infoObject.put("roundImgUrl", this.attachPath + info.getListpic());
            List<FrameAttachInfo> attaches = frameAttachInfoNewService.getAttachInfoList(info.getRowguid() + "3");
            String videourl = "";
            String videopath = "";
            JSONArray attachList = new JSONArray();
            // Each attachment is added to the list before the video test, and the loop stops at
            // the first ".mp4", so the list holds the attachments up to and including the first
            // video.
            for (FrameAttachInfo attachStorage : attaches) {
                String type = attachStorage.getContentType();
                JSONObject obj = new JSONObject();
                obj.put("attachPath", this.attachPath + attachStorage.getAttachGuid());
                obj.put("attachName", attachStorage.getAttachFileName());
                attachList.add(obj);
                if (".mp4".equals(type)) {
                    videourl = this.attachPath + attachStorage.getAttachGuid();
                    videopath = this.getPath() + "frame/pages/eianalysemis/cockpit/webinfoattach/" + info.getRowguid()
                            + "/" + attachStorage.getAttachGuid() + "/" + attachStorage.getAttachFileName();
                    break;
                }
            }
            infoObject.put("attach", attachList);
            infoObject.put("videoUrl", videourl);
            infoObject.put("videoTime", StringUtil.isNotBlank(videopath) ? getVideoTime(videopath) : "");
            ret.putUserData("result", infoObject.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 删除圈阅 <br/>
     * 
     * @return
     */
    public ReturnData deleteNormNote(ReceiveData receiveData)
    {
        // Removes an annotation row by guid after checking it exists; on success nothing is placed
        // in user data.
        ReturnData ret = new ReturnData();
        try {
            String noteguid = receiveData.getParam("noteguid");
            CockpitNormNotes note = noteService.getCockpitNormNotesByRowguid(noteguid);
            if (note == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("圈阅不存在");
                return ret;
            }
            noteService.delete(note);
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 圈阅已读 <br/>
     * 
     * @return
     */
    public ReturnData readNormNotes(ReceiveData receiveData)
    {
        // Marks an annotation as read by setting isRead to "1"; repeating the call writes the same
        // value again.
        ReturnData ret = new ReturnData();
        try {
            String noteguid = receiveData.getParam("noteguid");
            CockpitNormNotes note = noteService.getCockpitNormNotesByRowguid(noteguid);
            if (note == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("圈阅不存在");
                return ret;
            }
            note.setIsRead("1");
            noteService.update(note);
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取视频时长 <br/>
     * 
     * @return
     */

    public String getVideoTime(String path)
    {
        // Reads a media file's duration with the JAVE encoder and formats it as two-digit hours,
        // minutes and seconds. For example, 3725000 ms becomes 3725 s, giving hour 1, minute 2,
        // second 5 and "01:02:05".
        File source = FileManagerUtil.createFile(path);
        Encoder encoder = new Encoder();
        String length = "";
        try {
            MultimediaInfo m = encoder.getInfo(source);
            // Integer division drops the milliseconds, so 59999 ms counts as 59 seconds.
            long ls = m.getDuration() / 1000;
            int hour = (int) (ls / 3600);
            int minute = (int) ((ls % 3600) / 60);
            // Seconds are the remainder after whole hours and minutes; hours are not capped, so
            // 100 hours or more print with three digits.
            int second = (int) (ls - hour * 3600 - minute * 60);

            if (hour < 10) {
                length += "0" + hour + ":";
            }
            else {
                length += hour + ":";
            }
            if (minute < 10) {
                length += "0" + minute + ":";
            }
            else {
                length += minute + ":";
            }
            if (second < 10) {
                length += "0" + second;
            }
            else {
                length += second;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Returns the deployed application path as a file-system prefix for video files.
     */
    private String getPath()
    {
        String path = ClassPathUtil.getDeployWarPath();
        String os = System.getProperty("os.name");
        // On Windows a leading slash is removed so a path such as "/D:/app/" becomes "D:/app/" and
        // can be opened as a file.
        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Returns the users of a department who hold the role with the given name, or an empty list
     * when no role has that name.
     */
    public List<FrameUser> getUserGuids(String ouguid, String rolename, int level)
    {
        List<FrameUser> list = new ArrayList<>();
        String roleGuid = new FrameRoleService9().getRoleGuidByRoleName(rolename);
        if (StringUtil.isNotBlank(roleGuid)) {
            list = new FrameUserService9().listUserByOuGuid(ouguid, roleGuid, null, null, false, false, false, 1);
        }
        return list;
    }
}
