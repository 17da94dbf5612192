/*
 * Serves the mobile cockpit REST calls. Each public method reads parameters from a ReceiveData,
 * queries the cockpit services held in the fields, and returns a ReturnData whose user data holds
 * JSON strings; nested arrays are often already serialized as strings inside them. The navigation
 * calls walk cockpit → column → project category → project → plate → card, and usually show a
 * project only when authService grants the user at least one of its cards. The norm-data calls
 * resolve a card's norms and pick a result source: the card result table, the norm result table or
 * a live JDBC query. They then route each norm by type to getSingleNormData, getMultiNormData
 * (with getData for nested dimensions) or a list helper. Every public method catches exceptions
 * and reports them as OtherSystemsError with the exception message.
 */
package com.quaralia.cockpit.normapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormMapService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateJSService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormDim;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormMap;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormRelation;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormRelationField;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResult;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCardCate;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMonitor;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMonitorNorm;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormDimService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormRelationFieldService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormRelationService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardCateService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMonitorNormService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMonitorService;
import com.quaralia.cockpit.cockpitmobileplate.domain.CockpitMobilePlate;
import com.quaralia.cockpit.cockpitmobileplate.service.CockpitMobilePlateService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormScore;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormScoreService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.common.CodeDic.ReturnStatus;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitAuthService;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.service.CockpitService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.reflect.ReflectUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.web.WebUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;

/**
 * 驾驶舱rest服务接口
 */
public class CockpitRestMobileService {
    /**
     * Besides columns, this service also answers cockpit lookups by user and by rowguid. Like
     * every field here, it is built once per instance of this class and shared by all calls on
     * that instance.
     */
    private CockpitColumnService columnService = new CockpitColumnService();

    private CockpitProjectService projectService = new CockpitProjectService();

    private CockpitProjectCateService projectCateService = new CockpitProjectCateService();

    private CockpitMobilePlateService plateService = new CockpitMobilePlateService();

    private CockpitMobileCardCateService cardCateService = new CockpitMobileCardCateService();

    private CockpitMobileCardService cardService = new CockpitMobileCardService();

    private CockpitMonitorService monitorService = new CockpitMonitorService();

    /**
     * The per-card check isAuthed(user, card) drives visibility: projects, project categories and
     * columns are shown when at least one card under them passes it.
     */
    private CockpitAuthService authService = new CockpitAuthService();

    /**
     * Resolves norm definitions by guid or by card; every norm-data method fetches the norm
     * through it before shaping data.
     */
    private CockpitNormService cockpitNormService = new CockpitNormService();

    /**
     * Reads the norm result table. It also supplies the time-window lists and the dimension
     * aggregates used by getMultiNormData and getData.
     */
    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();

    private CockpitCardNormService cardNormService = new CockpitCardNormService();

    /**
     * Reads the card result table, which is the data source only when a card's process flag is
     * "1".
     */
    private CockpitCardNormResultService cardNormResultService = new CockpitCardNormResultService();

    /**
     * Finds a card's check record; that record's rowguid selects which card-result rows are read.
     */
    private CockpitCardNormResultCheckService checkService = new CockpitCardNormResultCheckService();

    /**
     * Supplies a card norm's configured dimensions in order; their count sets the dimN keys both
     * in getData and in the dimLabel block.
     */
    private CockpitCardNormDimService dimService = new CockpitCardNormDimService();

    /**
     * Field mappings keyed by card-norm guid, used by getListNormData to rename list columns.
     * fieldService below plays the same role for relation guids in getListNormDataNew.
     */
    private CockpitCardNormMapService mapService = new CockpitCardNormMapService();

    /**
     * Looked up with the card's model guid in getNewCardNormData to get the template whose
     * normList JSON defines the data slots.
     */
    private CockpitCardTemplateJSService cockpitCardTemplateService = new CockpitCardTemplateJSService();

    /**
     * Relations link a card and a template slot to norms; they are read only by
     * getNewCardNormData.
     */
    private CockpitCardNormRelationService normRelationService = new CockpitCardNormRelationService();

    private CockpitCardNormRelationFieldService fieldService = new CockpitCardNormRelationFieldService();

    /**
     * Supplies project attachments; only the first one becomes the titlepic URL.
     */
    private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();

    /**
     * 获取当前用户下的驾驶舱
     * 
     * @param receiveData
     * @return
     */
    public ReturnData getCockpitByUser(ReceiveData receiveData) {
        // Success paths never set a status, so the response keeps ReturnData's own default; each
        // failure path overwrites status and description before returning.
        ReturnData ret = new ReturnData();
        try {
            String userguid = receiveData.getParam("userguid");// 登录人员标识
            FrameUserService9 userService = new FrameUserService9();
            // The user is looked up by the userguid field, and a missing user stops the call
            // before any cockpit query.
            FrameUser frameUser = userService.getUserByUserField("userguid", userguid);
            if (frameUser == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在");
                return ret;
            }

            // 当前用户下已授权驾驶舱（管理驾驶舱）
            List<Cockpit> cockpitlist = columnService.getCockpitByUserguid("card", userguid);
            // An empty list is reported as Error rather than as an empty cockpitList, so the
            // client never receives "[]" from this method.
            if (cockpitlist.size() == 0) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("该用户未有已授权驾驶舱！");
                return ret;
            }
            // 当前有哪些已授权驾驶舱
            JSONArray cockpitArr = new JSONArray();
            // Only guid, name and watermark are exposed for each cockpit. The whole array is
            // stored as one JSON string under cockpitList, not as a nested object.
            for (Cockpit cockpit : cockpitlist) {
                JSONObject cockpitObj = new JSONObject();
                cockpitObj.put("cockpitguid", cockpit.getRowguid());
                cockpitObj.put("cockpitname", cockpit.getCockpitName());
                cockpitObj.put("watermark", cockpit.getWatermark());
                cockpitArr.add(cockpitObj);
            }
            ret.putUserData("cockpitList", cockpitArr.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取驾驶舱下的根版块与根事项
     * 
     * @param receiveData
     * @return
     */
    public ReturnData getColumnAndProject(ReceiveData receiveData) {
        // For each start column, builds two lists: authorized root projects and authorized
        // projects grouped by category. A column is emitted only when either list is non-empty.
        ReturnData ret = new ReturnData();
        try {
            // Neither parameter is validated here; their values go straight to the column lookup
            // and to isAuthed.
            String cockpitguid = receiveData.getParam("cockpitguid");
            String userguid = receiveData.getParam("userguid");

            // 版块
            List<CockpitColumn> columnList = columnService.getStartColumnByCockpitguid(cockpitguid);
            // 获取版块
            JSONArray columnAndProjectArray = new JSONArray();
            // Each column gets fresh isAuth (root projects) and isAuth2 (categorized projects)
            // flags, which only decide whether the column appears at all.
            for (CockpitColumn column : columnList) {
                // 获取无类别根版块下事项内容
                List<CockpitProject> projectList = projectService
                        .getCockpitProjectOnlyByColumnGuid(column.getRowguid(), "1");
                JSONObject columnJosn = new JSONObject();
                boolean isAuth = false;
                boolean isAuth2 = false;
                JSONArray projectArray = new JSONArray();
                // 根事项
                for (CockpitProject project : projectList) {
                    // A project counts as authorized when any status-"1" card on any of its
                    // status-"1" plates passes isAuthed. The break leaves only the card loop, so
                    // the remaining plates are still fetched but cannot clear the flag.
                    boolean projectAuth = false;
                    // 通过事项获取页面
                    List<CockpitMobilePlate> plateList = plateService.getPlateListByProjectGuid(project.getRowguid(),
                            "1");
                    // 获取卡片
                    for (CockpitMobilePlate plate : plateList) {
                        // Root projects read cards through getCardListByPlateGuidandStatus, while
                        // categorized projects below use getCardListOnlyByPlateGuid; the two paths
                        // call different queries.
                        List<CockpitMobileCard> cardList = cardService
                                .getCardListByPlateGuidandStatus(plate.getRowGuid(), "1");
                        for (CockpitMobileCard card : cardList) {
                            // 判断是否授权查看
                            if (authService.isAuthed(userguid, card.getRowguid())) {
                                projectAuth = true;
                                break;
                            }
                        }
                    }
                    // Unauthorized projects are skipped silently. For example, three root projects
                    // of which only one has a granted card yield a one-element projectInfo.
                    if (projectAuth) {
                        isAuth = true;
                        JSONObject projectJosn = new JSONObject();
                        projectJosn.put("projectguid", project.getRowguid());
                        projectJosn.put("projectname", project.getProjectName());
                        projectJosn.put("apicode", project.getApicode());
                        projectJosn.put("normsetguid", project.getNormsetGuid());
                        projectJosn.put("ordernum", project.getOrderNum());
                        projectJosn.put("projectmode", project.getProjectmode());
                        // 获取图片
                        List<FrameAttachInfo> attaches = frameAttachInfoNewService
                                .getAttachInfoList(project.getRowguid());
                        // Only the first attachment is used. The URL is the complete URL of the
                        // current request with the attach content endpoint and attachGuid
                        // appended, so it needs a request bound to the current container.
                        if (attaches != null && !attaches.isEmpty()) {
                            // 只获取一张
                            FrameAttachInfo attach = attaches.get(0);
                            projectJosn.put("titlepic",
                                    WebUtil.getRequestCompleteUrl(ContainerFactory.getContainInfo().getCurrentRequest())
                                            + "/rest/attachAction/getContent?isCommondto=true&attachGuid="
                                            + attach.getAttachGuid());
                        }
                        else {
                            projectJosn.put("titlepic", "");
                        }
                        // 假如标识为外链站点,增加外链地址信息
                        if ("0".equals(project.getProjectmode())) {
                            projectJosn.put("program", StringUtil.isNotBlank(project.getProgram()) ? project.getProgram()
                                    : "");
                        }
                        else if ("1".equals(project.getProjectmode())) {
                            projectJosn.put("externalLinks",
                                    StringUtil.isNotBlank(project.getExternalLinks()) ? project.getExternalLinks() : "");
                        }
                        projectJosn.put("remark", project.getRemark());

                        projectArray.add(projectJosn);
                    }
                }
                // 根类别
                List<CockpitProjectCate> cateList = projectCateService.getListByColumnguid(column.getRowguid());
                // The categories of this column are read for each column, and a category is added
                // only when at least one of its projects is authorized.
                JSONArray cateprojectArray = new JSONArray();
                // 类别下的事项
                for (CockpitProjectCate cate : cateList) {
                    boolean cateAuth = false;
                    List<CockpitProject> cateprojectList = projectService
                            .getProjectByProjectcateguid(cate.getRowguid(), "1");
                    // Collects the authorized projects of this category; they are serialized into
                    // the category's projectInfo string.
                    JSONArray projectincateArray = new JSONArray();
                    for (CockpitProject project : cateprojectList) {
                        boolean projectAuth = false;
                        // 通过事项获取页面
                        List<CockpitMobilePlate> plateList = plateService.getPlateListByProjectGuid(project.getRowguid(),
                                "1");
                        // 获取卡片
                        for (CockpitMobilePlate plate : plateList) {
                            List<CockpitMobileCard> cardList = cardService
                                    .getCardListOnlyByPlateGuid(plate.getRowGuid(), "1");
                            for (CockpitMobileCard card : cardList) {
                                // 判断是否授权查看
                                if (authService.isAuthed(userguid, card.getRowguid())) {
                                    projectAuth = true;
                                    break;
                                }
                            }
                        }

                        // Sets both cateAuth (this category) and isAuth2 (the whole column); the
                        // JSON built has the same shape as a root project entry.
                        if (projectAuth) {
                            cateAuth = true;
                            isAuth2 = true;
                            JSONObject projectJosn = new JSONObject();
                            projectJosn.put("projectguid", project.getRowguid());
                            projectJosn.put("projectname", project.getProjectName());
                            projectJosn.put("apicode", project.getApicode());
                            projectJosn.put("normsetguid", project.getNormsetGuid());
                            projectJosn.put("ordernum", project.getOrderNum());
                            projectJosn.put("projectmode", project.getProjectmode());
                            // 图片
                            List<FrameAttachInfo> attaches = frameAttachInfoNewService
                                    .getAttachInfoList(project.getRowguid());
                            if (attaches != null && !attaches.isEmpty()) {
                                // 只获取一张
                                FrameAttachInfo attach = attaches.get(0);
                                projectJosn.put("titlepic",
                                        WebUtil.getRequestCompleteUrl(
                                                ContainerFactory.getContainInfo().getCurrentRequest())
                                                + "/rest/attachAction/getContent?isCommondto=true&attachGuid="
                                                + attach.getAttachGuid());
                            }
                            else {
                                projectJosn.put("titlepic", "");
                            }
                            // 假如标识为外链站点,增加外链地址信息
                            if ("0".equals(project.getProjectmode())) {
                                projectJosn.put("program",
                                        StringUtil.isNotBlank(project.getProgram()) ? project.getProgram() : "");
                            }
                            else if ("1".equals(project.getProjectmode())) {
                                projectJosn.put("externalLinks",
                                        StringUtil.isNotBlank(project.getExternalLinks()) ? project.getExternalLinks()
                                                : "");
                            }
                            projectJosn.put("remark", project.getRemark());
                            // 类别下的事项
                            projectincateArray.add(projectJosn);
                        }
                    }
                    // cateJosn is created for every category but added only when cateAuth is true,
                    // so categories without visible projects never reach the client.
                    JSONObject cateJosn = new JSONObject();
                    if (cateAuth) {
                        cateJosn.put("categuid", cate.getRowguid());
                        cateJosn.put("cateName", cate.getProjectCateName());
                        cateJosn.put("projectInfo", projectincateArray.toJSONString());
                        cateprojectArray.add(cateJosn);
                    }
                }
                // 版块下的已授权“根事项”或已授权“类别下的事项”才返回
                if (isAuth || isAuth2) {
                    columnJosn.put("columnguid", column.getRowguid());
                    columnJosn.put("columnname", column.getColumnName());
                    columnJosn.put("apicode", column.getApicode());
                    columnJosn.put("remark", column.getRemark());
                    columnJosn.put("projectInfo", projectArray.toJSONString());
                    columnJosn.put("cateAndProject", cateprojectArray.toJSONString());
                    columnAndProjectArray.add(columnJosn);
                }
            }
            // The full result is one string under columnAndProject; with no qualifying column it
            // is "[]".
            ret.putUserData("columnAndProject", columnAndProjectArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取事项
     * 
     * @param receiveData
     * @return
     */
    public ReturnData getCateAndProject(ReceiveData receiveData) {
        // Unlike getColumnAndProject, category visibility comes from
        // projectCateService.getAuthCate, and projects inside a returned category are listed
        // without any per-card check.
        ReturnData ret = new ReturnData();
        try {
            String cockpitguid = receiveData.getParam("cockpitguid");// 驾驶舱guid
            String userguid = receiveData.getParam("userguid");// 登录人员
            // Parameters are checked first, then the cockpit, then the user; each failure returns
            // NoExistStatus with its own message.
            if (StringUtil.isBlank(cockpitguid) || StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请传入参数cockpitguid、userguid");
                return ret;
            }

            Cockpit c = columnService.getCockpitByRowguid(cockpitguid);
            if (c == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("驾驶舱不存在");
                return ret;
            }
            
            FrameUserService9 userService = new FrameUserService9();
            FrameUser frameUser = userService.getUserByUserField("userguid", userguid);
            if (frameUser == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在");
                return ret;
            }

            // 获取事项所属类别
            List<CockpitProjectCate> cateList = projectCateService.getAuthCate(cockpitguid, userguid, null);
            // 获取类别
            JSONArray cateAndrojectArray = new JSONArray();
            // Every category from getAuthCate is emitted, even one with no status-"1" projects, in
            // which case its projectInfo is "[]". The third argument to getAuthCate is passed as
            // null.
            for (CockpitProjectCate cate : cateList) {
                // 获取类别下的事项
                JSONObject cateJosn = new JSONObject();
                cateJosn.put("categuid", cate.getRowguid());
                cateJosn.put("cateName", cate.getProjectCateName());
                // Only projects with status "1" are fetched, the same filter the other category
                // listings use.
                List<CockpitProject> cateprojectList = projectService
                        .getProjectByProjectcateguid(cate.getRowguid(), "1");
                JSONArray projectincateArray = new JSONArray();
                for (CockpitProject project : cateprojectList) {
                    JSONObject projectJosn = new JSONObject();
                    projectJosn.put("projectguid", project.getRowguid());
                    projectJosn.put("projectname", project.getProjectName());
                    projectJosn.put("apicode", project.getApicode());
                    projectJosn.put("normsetguid", project.getNormsetGuid());
                    projectJosn.put("ordernum", project.getOrderNum());
                    projectJosn.put("projectmode", project.getProjectmode());
                    // 图片
                    List<FrameAttachInfo> attaches = frameAttachInfoNewService
                            .getAttachInfoList(project.getRowguid());
                    if (attaches != null && !attaches.isEmpty()) {
                        // 只获取一张
                        FrameAttachInfo attach = attaches.get(0);
                        projectJosn.put("titlepic",
                                WebUtil.getRequestCompleteUrl(ContainerFactory.getContainInfo().getCurrentRequest())
                                        + "/rest/attachAction/getContent?isCommondto=true&attachGuid="
                                        + attach.getAttachGuid());
                    }
                    else {
                        projectJosn.put("titlepic", "");
                    }
                    // 假如标识为外链站点,增加外链地址信息
                    if ("0".equals(project.getProjectmode())) {
                        projectJosn.put("program",
                                StringUtil.isNotBlank(project.getProgram()) ? project.getProgram() : "");
                    }
                    else if ("1".equals(project.getProjectmode())) {
                        projectJosn.put("externalLinks",
                                StringUtil.isNotBlank(project.getExternalLinks()) ? project.getExternalLinks() : "");
                    }
                    projectJosn.put("remark", project.getRemark());
                    // 类别下的事项
                    projectincateArray.add(projectJosn);
                }

                cateJosn.put("projectInfo", projectincateArray.toJSONString());
                cateAndrojectArray.add(cateJosn);
            }
            ret.putUserData("cateAndProject", cateAndrojectArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取事项下的页面与卡片
     * 
     * @param receiveData
     * @return
     */
    public ReturnData getPlateAndCard(ReceiveData receiveData) {
        // Lists the start plates of a project with the cards the user may see, both cards placed
        // directly on a plate and cards inside the plate's card categories, then logs the visit.
        ReturnData ret = new ReturnData();
        try {
            String projectguid = receiveData.getParam("projectguid");
            String userguid = receiveData.getParam("userguid");// 登录人员
            List<String> cardGuidList = new ArrayList<>();

            JSONArray plateAndCardArray = new JSONArray();
            // 页面
            List<CockpitMobilePlate> platelist = plateService.getStartPlateListByProjectGuid(projectguid);
            // Formatted once before the loops in yyyy-MM-dd HH:mm:ss form, so every card without
            // its own update date reports the same request-time timestamp.
            String updateDate = EpointDateUtil.convertDate2String(new Date(), "yyyy-MM-dd HH:mm:ss");
            // 页面下的卡片
            for (CockpitMobilePlate plate : platelist) {
                JSONObject plateJosn = new JSONObject();

                plateJosn.put("plateguid", plate.getRowGuid());
                plateJosn.put("platename", plate.getPlateName());
                plateJosn.put("remark", plate.getRemark());

                // Direct cards on the plate. Each card needs isAuthed to be included; an
                // unauthorized card is simply left out and does not hide the plate.
                List<CockpitMobileCard> cardList = cardService.getCardListOnlyByPlateGuid(plate.getRowGuid(), "1");
                // 判断是否有权限进入该页面
                JSONArray cardArray = new JSONArray();
                for (CockpitMobileCard card : cardList) {
                    if (authService.isAuthed(userguid, card.getRowguid())) {
                        JSONObject cardJosn = new JSONObject();

                        String cardName = card.getCardName();
                        String apiCode = card.getApiCode();
                        String cardmodelguid = card.getCardModelGuid();
                        String normguids = card.getNormguids();
                        String cardAreaSummary = card.getCardareasummary();
                        String cardUpdateDate = updateDate;
                        // A card's own update date takes precedence; only when it is null does the
                        // shared request-time string apply.
                        if (card.getUpdateDate() != null) {
                            cardUpdateDate = EpointDateUtil.convertDate2String(card.getUpdateDate(), "yyyy-MM-dd HH:mm:ss");
                        }

                        cardJosn.put("cardguid", card.getRowguid());
                        cardJosn.put("createuser", card.getLiableperguid());
                        // Blank strings and nulls are both turned into "" so clients always get a
                        // string for these fields; createuser is passed through as it is.
                        cardJosn.put("cardname", StringUtil.isNotBlank(cardName) ? cardName : "");
                        cardJosn.put("apicode", StringUtil.isNotBlank(apiCode) ? apiCode : "");
                        cardJosn.put("cardmodelguid", StringUtil.isNotBlank(cardmodelguid) ? cardmodelguid : "");
                        cardJosn.put("normguids", StringUtil.isNotBlank(normguids) ? normguids : "");
                        cardJosn.put("cardareasummary", StringUtil.isNotBlank(cardAreaSummary) ? cardAreaSummary : "");
                        cardJosn.put("updatedate", cardUpdateDate);

                        // 成员已授权查看的卡片
                        cardArray.add(cardJosn);
                        cardGuidList.add(card.getRowguid());
                    }
                }
                plateJosn.put("cardinfo", cardArray.toJSONString());
                // Card categories of the plate are always emitted, even when none of their cards
                // is visible, which gives cardinfo "[]".
                List<CockpitMobileCardCate> catelist = cardCateService.getCardCateListByPalteGuid(plate.getRowGuid());
                // 所有根分组下的卡片
                JSONArray cateArray = new JSONArray();
                for (CockpitMobileCardCate cate : catelist) {
                    JSONObject cateJosn = new JSONObject();
                    cateJosn.put("categuid", cate.getRowguid());
                    cateJosn.put("catename", cate.getCardCateName());

                    // Only the start cards of each category with status "1" are considered;
                    // authorization filtering works as for direct cards.
                    List<CockpitMobileCard> list = cardService.getStartCardListBycateguid(cate.getRowguid(), "1");
                    // 成员已授权查看的卡片
                    JSONArray cardincateArray = new JSONArray();
                    for (CockpitMobileCard card : list) {
                        if (authService.isAuthed(userguid, card.getRowguid())) {
                            JSONObject cardincateJosn = new JSONObject();

                            String cardName = card.getCardName();
                            String apiCode = card.getApiCode();
                            String cardmodelguid = card.getCardModelGuid();
                            String normguids = card.getNormguids();
                            String cardAreaSummary = card.getCardareasummary();
                            String cardUpdateDate = updateDate;
                            if (card.getUpdateDate() != null) {
                                cardUpdateDate = EpointDateUtil.convertDate2String(card.getUpdateDate(),
                                        "yyyy-MM-dd HH:mm:ss");
                            }

                            cardincateJosn.put("cardguid", card.getRowguid());
                            cardincateJosn.put("createuser", card.getLiableperguid());
                            cardincateJosn.put("cardname", StringUtil.isNotBlank(cardName) ? cardName : "");
                            cardincateJosn.put("apicode", StringUtil.isNotBlank(apiCode) ? apiCode : "");
                            cardincateJosn.put("cardmodelguid",
                                    StringUtil.isNotBlank(cardmodelguid) ? cardmodelguid : "");
                            cardincateJosn.put("normguids", StringUtil.isNotBlank(normguids) ? normguids : "");
                            cardincateJosn.put("cardareasummary",
                                    StringUtil.isNotBlank(cardAreaSummary) ? cardAreaSummary : "");
                            cardincateJosn.put("updatedate", cardUpdateDate);

                            cardincateArray.add(cardincateJosn);
                            cardGuidList.add(card.getRowguid());
                        }
                    }
                    cateJosn.put("cardinfo", cardincateArray.toJSONString());
                    cateArray.add(cateJosn);
                }
                plateJosn.put("cateAndCard", cateArray.toJSONString());
                plateAndCardArray.add(plateJosn);
            }
            // The response data is stored before the monitor insert, so an insert failure leaves
            // plateAndCard in place while the catch switches the status to OtherSystemsError.
            ret.putUserData("plateAndCard", plateAndCardArray.toJSONString());
            // 记录用户在该事项下操作
            CockpitMonitor m = new CockpitMonitor();
            m.setRowguid(UUID.randomUUID().toString());
            m.setProjectguid(projectguid);
            m.setCreatetime(new Date());
            m.setUserguid(userguid);
            monitorService.insert(m);
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取指标数据
     * 
     * @param receiveData
     * @return
     */
    public ReturnData getCardNormData(ReceiveData receiveData) {
        // Returns the card header plus one entry per card-norm link, each carrying the norm's data
        // shaped by its type. The user must pass isAuthed for the card.
        ReturnData ret = new ReturnData();
        String cardGuid = "";
        String userGuid = "";
        String type = "";
        try {
            cardGuid = receiveData.getParam("cardGuid");
            userGuid = receiveData.getParam("userGuid");
            // Each comma in type is replaced by a quote-comma-quote sequence, so "a,b" becomes
            // "a','b"; a missing key gives "". Among the helpers, only getSingleNormData reads it.
            type = receiveData.isContainsKey("type") ? receiveData.getParam("type").replace(",", "','") : "";
            // Checks run in this order: required parameters, card existence, card authorization,
            // then user existence. Each returns early with its own status.
            if (StringUtil.isBlank(cardGuid) || StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请传入参数cardGuid、userGuid");
                return ret;
            }
            CockpitMobileCard cockpitCard = cardService.getCockpitMobileCard(cardGuid);
            if (cockpitCard == null) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("该卡片不存在");
                return ret;
            }
            if (!authService.isAuthed(userGuid, cardGuid)) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("该用户无权限查看该卡片");
                return ret;
            }
            FrameUserService9 userService = new FrameUserService9();
            FrameUser frameUser = userService.getUserByUserField("userguid", userGuid);
            if (frameUser == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在");
                return ret;
            }
            String baseOuGuid = "";
            // Admins keep baseOuGuid empty and see all rows; any other user is limited to the base
            // OU of their own OU.
            if (!new FrameRoleService9().isAdmin(frameUser.getUserGuid())) {
                String ouGuid = frameUser.getOuGuid();
                FrameOu frameOu = new FrameOuService9().getOuByOuGuid(ouGuid);
                baseOuGuid = frameOu.getBaseOuguid();
            }
            JSONObject cardInfo = new JSONObject();
            String cardName = cockpitCard.getCardName();
            String description = cockpitCard.getCardareasummary();
            String cardModel = cockpitCard.getCardModelGuid();
            cardInfo.put("cardName", StringUtil.isNotBlank(cardName) ? cardName : "");
            cardInfo.put("cardModel", StringUtil.isNotBlank(cardModel) ? cardModel : "");
            cardInfo.put("description", StringUtil.isNotBlank(description) ? description : "");
            // cardInfo is stored before any norm is processed, so it is still present when a later
            // JDBC failure returns early.
            ret.putUserData("cardInfo", cardInfo.toJSONString());
            // 获取卡片下的指标
            CockpitCardNorm cardnorm = new CockpitCardNorm();
            cardnorm.setCardGuid(cardGuid);
            // Two lookups are made here. cockpitCardNorms holds the card-norm links that the loop
            // iterates, while cardNormList only decides whether to return early with an empty
            // normList.
            List<CockpitCardNorm> cockpitCardNorms = cardNormService.listAll(0, -1, cardnorm);
            List<CockpitNorm> cardNormList = cockpitNormService.getNormByCardguid(0, -1, cardGuid);
            // With no norms, the response carries normList "[]" and the loop is skipped entirely.
            if (CollectionUtils.isEmpty(cardNormList)) {
                ret.putUserData("normList", JsonUtil.listToJson(new ArrayList<>()));
                return ret;
            }
            else {
                List<Object> normDataList = new ArrayList<>();

                for (CockpitCardNorm cockpitCardNorm : cockpitCardNorms) {
                    // Each link points to a norm by guid. The link's own rowguid (cardnormguid)
                    // keys the dimensions and field mappings, not the norm guid.
                    CockpitNorm norm = cockpitNormService.getNormByGuid(cockpitCardNorm.getNormGuid());
                    String cardnormguid = cockpitCardNorm.getRowguid();
                    Map<String, Object> singleNormDataMap = new HashMap<>();
                    String normGuid = norm.getRowguid();
                    String timewindow = norm.getTimewindow();
                    // 不做权限控制的指标不按部门过滤
                    String normOuGuid = baseOuGuid;
                    // rightControl "0" drops the OU filter for this norm only, so admins and other
                    // users receive the same rows for it.
                    if ("0".equals(norm.getRightControl())) {
                        normOuGuid = "";
                    }
                    List<CockpitNormResult> cockpitNormResults = new ArrayList<>();
                    // 走卡片计算数据表
                    if ("1".equals(cockpitCard.getProcess())) {
                        CockpitCardNormResultCheck check = checkService.getCockpitCardNormResultCheckByCardguid(
                                cockpitCardNorm.getCardGuid());
                        List<CockpitCardNormResult> results = new ArrayList<>();
                        if (check != null) {
                            results = cardNormResultService.getCockpitCardNormResultListByCardNormGuid(
                                    cockpitCardNorm.getRowguid(), check.getRowGuid());
                        }
                        for (CockpitCardNormResult result : results) {
                            CockpitNormResult normresult = new CockpitNormResult();
                            // Properties are copied reflectively into CockpitNormResult so the
                            // helpers below handle both sources the same way.
                            ReflectUtil.setProperties(normresult, result);
                            cockpitNormResults.add(normresult);
                        }
                    }
                    else {// 走指标数据表
                        // Otherwise rows come from the norm result table for this norm, filtered
                        // by normOuGuid.
                        cockpitNormResults = cockpitNormResultService.listCockpitNormResultByNormguid(normGuid,
                                normOuGuid);
                    }

                    // normData stays null when the norm type is blank; the output branch below
                    // turns that into an empty list.
                    Object normData = null;
                    String normtype = norm.getNormtype();
                    // Type "5" does not use cockpitNormResults. It runs the norm's stored SQL
                    // against its configured data source and returns the rows as Records, so
                    // sumCount becomes the row count.
                    if ("5".equals(normtype)) {// jdbc
                        ICommonDao centerDao = null;
                        try {
                            DataSource dataSource = new DataSourceService9()
                                    .getDataSourceByID(norm.getDatasourceid());
                            centerDao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSource.getDsName()));
                            String generatesql = norm.getGeneratesql();
                            normData = centerDao.findList(generatesql, Record.class);
                        }
                        catch (Exception e) {
                            // A JDBC failure ends the whole call: entries already built for
                            // earlier norms are dropped and normList is never set.
                            e.printStackTrace();
                            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                            ret.setDescription(e.getMessage());
                            return ret;
                        }
                        finally {
                            // The DAO is closed whether the query succeeds or fails; it is null
                            // only when the data source lookup or the DAO creation threw.
                            if (centerDao != null) {
                                centerDao.close();
                            }
                        }
                    }
                    else if (StringUtil.isNotBlank(normtype)) {
                        // Type "1" gives a number or a list, "2" a list or a JSON string, and "4"
                        // a list of row maps. Any other non-blank type yields an empty list.
                        switch (normtype) {
                            case "1":// 单指标
                                normData = getSingleNormData(type, timewindow, cockpitNormResults);
                                break;
                            case "2":// 多维指标
                                normData = getMultiNormData(cardGuid, cockpitCard.getProcess(), timewindow,
                                        cockpitNormResults, normGuid, normOuGuid, cardnormguid);
                                break;
                            case "4":// list
                                normData = getListNormData(cockpitNormResults, cardnormguid);
                                break;
                            default:
                                normData = new ArrayList<>();
                                break;
                        }
                    }
                    // ordernum and label come from the card-norm link and the other fields from
                    // the norm itself. hasTimeWindow is "1" whenever the norm defines a time
                    // window.
                    singleNormDataMap.put("ordernum", cockpitCardNorm.getOrderNum());
                    singleNormDataMap.put("normGuid", normGuid);
                    singleNormDataMap.put("normName", norm.getNormname());
                    singleNormDataMap.put("cockpitType", normtype);// 指标类型
                    singleNormDataMap.put("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");
                    singleNormDataMap
                            .put("label", StringUtil.isNotBlank(cockpitCardNorm.getLabel()) ? cockpitCardNorm.getLabel()
                                    : "");
                    singleNormDataMap.put("unit", norm.getUnit());
                    // Scalars are sent in string form without sumCount: a Double 12.0 becomes
                    // "12.0", the Integer fallback 0 becomes "0", and a JSON string from
                    // getMultiNormData passes through as it is.
                    if (normData instanceof String || normData instanceof Integer || normData instanceof Double) {
                        singleNormDataMap.put("cockpitData", normData.toString());
                    }
                    else {
                        // Anything else is treated as a list. A List is counted and serialized,
                        // while null from a blank norm type becomes an empty list with sumCount 0
                        // and cockpitData "[]".
                        List<Object> result = normData instanceof List ? (List<Object>) normData : new ArrayList<>();
                        singleNormDataMap.put("sumCount", result.size());
                        singleNormDataMap.put("cockpitData", JsonUtil.objectToJson(result));

                    }
                    // For multi-dimensional norms the labels are numbered downward: with
                    // dimensions [A, B], A gets dim2 and B gets dim1, matching the keys getData
                    // writes.
                    if ("2".equals(normtype)) {
                        List<CockpitCardNormDim> dims = dimService.getCockpitCardNormDims(cardnormguid);
                        JSONObject obj = new JSONObject();
                        int i = dims.size();
                        for (CockpitCardNormDim dim : dims) {
                            obj.put("dim" + i, dim.getLabel());
                            i--;
                        }
                        singleNormDataMap.put("dimLabel", obj);
                    }
                    normDataList.add(singleNormDataMap);

                }
                // Entries follow the order of cockpitCardNorms; ordernum is exposed for the client
                // and not used for sorting here.
                ret.putUserData("normList", JsonUtil.listToJson(normDataList));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Shapes a single-value norm. It returns a bare number when there is no time series, or a list
     * of {timeWindow, data} maps when the results carry time windows. When the caller's type
     * equals the literal checked here, the bare number is wrapped as a one-element list of {data}.
     */
    private Object getSingleNormData(String type, String timewindow, List<CockpitNormResult> cockpitNormResults) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        // With no rows, a norm without a time window defaults to 0 (or [{data:0}] in the list
        // form), while a norm with a time window gets an empty list.
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            if (StringUtil.isBlank(timewindow)) {
                if ("smartbi".equals(type)) {// 单指标外接时改为list
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", 0);
                    resultList.add(map);
                    return resultList;
                }
                else {
                    return 0;
                }
            }
            return new ArrayList<>();
        }
        // The first row decides the shape: if it has no field time window, only its count is used
        // and any further rows are ignored.
        if (StringUtil.isBlank(cockpitNormResults.get(0).getFieldTimewindow())) {
            CockpitNormResult cockpitNormResult = cockpitNormResults.get(0);
            Double fieldCount = cockpitNormResult.getFieldCount();
            if ("smartbi".equals(type)) {// 单指标外接时改为list
                Map<String, Object> map = new HashMap<>();
                map.put("data", fieldCount);
                resultList.add(map);
                return resultList;
            }
            else {
                // A null count becomes Integer 0, so the caller's scalar branch still produces
                // "0"; in the list form the null is kept as data.
                if (fieldCount == null) {
                    return 0;
                }
                return fieldCount;
            }
        }

        // In the time-series case there is one map per row, in result order. For example, rows
        // (M1, 3.0) and (M2, 5.0) give [{timeWindow:M1,data:3.0},{timeWindow:M2,data:5.0}].
        for (CockpitNormResult result : cockpitNormResults) {
            Map<String, Object> map = new HashMap<>();
            map.put("timeWindow", result.getFieldTimewindow());
            map.put("data", result.getFieldCount());
            resultList.add(map);
        }

        return resultList;
    }

    /**
     * Shapes a multi-dimensional norm from its first result row. It builds nested dimension JSON
     * through getData when a second dimension exists, a flat list of {dim, data} when it does not,
     * and per-time-window entries when rows carry time windows.
     */
    private Object getMultiNormData(String cardguid, String process, String timewindow,
            List<CockpitNormResult> cockpitNormResults, String normguid, String baseOuGuid, String cardNormGuid) {
        // No rows means an empty list, whatever dimensions or time windows are configured.
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> resultList = new ArrayList<>();
        if (StringUtil.isBlank(cockpitNormResults.get(0).getFieldTimewindow())) {
            // 返回多维指标时取double维度
            if (StringUtil.isNotBlank(cockpitNormResults.get(0).getFieldDim2())) {
                Map<String, Object> map = new HashMap<>();
                map = getData(normguid, cardguid, process, null, cardNormGuid);
                String data = map.get("data").toString();
                List<Record> list = JsonUtil.jsonToList(data, Record.class);
                JSONArray array = new JSONArray();
                for (Record r : list) {
                    array.add(r);
                }
                return array.toJSONString();
            }
            // 无时间维度
            for (CockpitNormResult result : cockpitNormResults) {
                Map<String, Object> maps = new HashMap<>();
                maps.put("dim", result.getStr("fielddim"));
                maps.put("data", result.getFieldCount());
                resultList.add(maps);

            }
            return resultList;
        }

        // 包含时间维度
        Map<String, Object> multiResultMap = new HashMap<>();
        // The time windows come from the norm result table for this norm guid, even when the
        // card's data comes from the card result table.
        List<String> fieldTimewindows = cockpitNormResultService.getFieldTimewindowList(normguid);
        List<Map<String, Object>> multiResultList = new ArrayList<>();

        for (String fieldTimewindow : fieldTimewindows) {
            // This is checked against the first row on every pass. Without a first dimension, each
            // window carries only an aggregated data value from the service that matches the
            // card's process flag.
            if (StringUtil.isBlank(cockpitNormResults.get(0).getFieldDim())) {
                Map<String, Object> item = new HashMap<>();
                item.put("timeWindow", fieldTimewindow);
                if ("1".equals(process)) {
                    item.put("data", cardNormResultService.getData(normguid, cardguid, null, null,
                            null, null, null, fieldTimewindow));
                }
                else {
                    item.put("data", cockpitNormResultService.getData(normguid, null, null, null,
                            null, null, fieldTimewindow));
                }
                multiResultList.add(item);
            }
            else {
                // 取到了多维的数据.
                Map<String, Object> map = new HashMap<>();
                // With dimensions, each window gets getData's map (data as a nested JSON string)
                // with timeWindow added to it.
                map = getData(normguid, cardguid, process, fieldTimewindow, cardNormGuid);
                map.put("timeWindow", fieldTimewindow);
                multiResultList.add(map);
            }

        }
        return multiResultList;
    }

    /**
     * Builds the dimension tree for one norm and an optional time window from the card norm's
     * configured dimensions, where index 0 is the innermost dimension.
     */
    private Map<String, Object> getData(String normguid, String cardguid, String process, String fieldTimewindow,
            String cardNormGuid) {
        Map<String, Object> map = new HashMap<>();
        // 卡片指标配置的维度
        List<CockpitCardNormDim> dims = dimService.getCockpitCardNormDims(cardNormGuid);
        // 外层维度，data为内层维度数据
        JSONArray allArry = new JSONArray();
        // 最内层维度及其数值
        JSONArray fArray = new JSONArray();
        // Index 0 fills fArray with flat innermost pairs. Every higher index adds outer entries to
        // allArry, each holding the innermost pairs filtered to that outer value.
        for (int i = 0; i < dims.size(); i++) {
            if (i == 0) {// 倒数第一个
                List<Record> fielddim = cockpitNormResultService.getFileddimAndCount(process, normguid, cardguid,
                        dims.get(i).getDim(), fieldTimewindow, null, null);
                for (Record r : fielddim) {
                    JSONObject fObjin = new JSONObject();
                    // The innermost key is always dim<count>, for example dim2 with two
                    // dimensions, and its value is read from the record column named by the
                    // dimension.
                    fObjin.put("dim" + dims.size(), r.get(dims.get(i).getDim()));
                    fObjin.put("data", r.get("fieldcount"));// [{"dim2":"13","data":22},{"dim2":"14","data":16}]
                    fArray.add(fObjin);
                }
            }
            else {// 倒数第二个
                // Distinct values of this outer dimension; each becomes one entry whose data is a
                // JSON string of its inner pairs.
                List<String> fielddims = cockpitNormResultService.getFileddims(process, normguid, cardguid,
                        dims.get(i).getDim(), fieldTimewindow);
                for (String fielddim : fielddims) {
                    // 内层维度只取该外层维度值下的数据
                    JSONArray inArray = new JSONArray();
                    for (Record r : cockpitNormResultService.getFileddimAndCount(process, normguid, cardguid,
                            dims.get(0).getDim(), fieldTimewindow, dims.get(i).getDim(), fielddim)) {
                        JSONObject fObjin = new JSONObject();
                        fObjin.put("dim" + dims.size(), r.get(dims.get(0).getDim()));
                        fObjin.put("data", r.get("fieldcount"));
                        inArray.add(fObjin);
                    }
                    JSONObject fObjout = new JSONObject();
                    // The outer key is dim<count − index>, so with two dimensions index 1 writes
                    // dim1, giving for example
                    // {"dim1":"X","data":"[{\"dim2\":\"13\",\"data\":22}]"}.
                    fObjout.put("dim" + (dims.size() - i), fielddim);
                    fObjout.put("data", inArray.toJSONString());
                    allArry.add(fObjout);
                }
            }
        }
        // When any outer entry exists, the nested form is returned and the flat fArray is
        // discarded. With a single dimension fArray is returned, and with no dimensions data is
        // "[]".
        if (allArry != null && !allArry.isEmpty()) {
            map.put("data", allArry.toJSONString());
        }
        else {
            map.put("data", fArray.toJSONString());
        }
        return map;
    }

    /**
     * Turns each result row's resultjson into a map, optionally renaming and selecting fields
     * through the card norm's mappings.
     */
    private Object getListNormData(List<CockpitNormResult> cockpitNormResults, String cardnormguid) {
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> resultList = new ArrayList<>();
        // 有无配置字段显示规则直接的数据
        List<CockpitCardNormMap> mapList = mapService.listAll(cardnormguid);
        if (mapList.size() == 0) {
            for (CockpitNormResult cockpitNormResult : cockpitNormResults) {
                String resultjson = cockpitNormResult.getResultjson();
                // Rows with blank resultjson are skipped, so sumCount counts only rows that
                // carried JSON.
                if (StringUtil.isBlank(resultjson)) {
                    continue;
                }
                Map<String, Object> rowData = JsonUtil.jsonToMap(resultjson);
                resultList.add(rowData);
            }
        }
        else {
            // With mappings, each output row holds only the mapped keys. A mapping from mapfield
            // "amt" to showfield "amount" turns {"amt":5,"x":1} into {"amount":5}, and a source
            // field missing from the row yields a null value.
            for (CockpitNormResult cockpitNormResult : cockpitNormResults) {
                String resultjson = cockpitNormResult.getResultjson();
                if (StringUtil.isBlank(resultjson)) {
                    continue;
                }
                Map<String, Object> rowData = JsonUtil.jsonToMap(resultjson);
                Map<String, Object> map = new HashMap<>();
                for (CockpitCardNormMap normMap : mapList) {
                    map.put(normMap.getShowfield(), rowData.get(normMap.getMapfield()));
                }
                resultList.add(map);
            }
        }

        return resultList;
    }

    /**
     * 获取驾驶舱水印
     * 
     * @param receiveData
     * @return
     */
    public ReturnData getWaterMark(ReceiveData receiveData) {
        // Returns one cockpit's watermark; a blank guid and an unknown cockpit both give Error,
        // with distinct messages.
        ReturnData ret = new ReturnData();
        try {
            String cockpitguid = receiveData.getParam("cockpitguid");
            if (StringUtil.isNotBlank(cockpitguid)) {
                Cockpit cockpit = columnService.getCockpitByRowguid(cockpitguid);
                if (cockpit != null) {
                    ret.putUserData("watermark", cockpit.getWatermark());
                }
                else {
                    ret.setReturnStatus(ReturnStatus.Error);
                    ret.setDescription("未获取到驾驶舱！");
                    return ret;
                }
            }
            else {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("请输入驾驶舱标识！");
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

    /**
     * 精确推送指标
     * 
     * @param receiveData
     * @return
     */
    public ReturnData pushNorm(ReceiveData receiveData) {
        // Returns the scored norms for a user. The count comes from the frame config value
        // precisePushNormCount and is passed to the score service as a string.
        CockpitNormScoreService scoreService = new CockpitNormScoreService();
        ReturnData ret = new ReturnData();
        try {
            String userGuid = receiveData.getParam("userguid");
            if (StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未获取到用户！");
                return ret;
            }
            FrameUserService9 userService = new FrameUserService9();
            FrameUser frameUser = userService.getUserByUserField("userguid", userGuid);
            if (frameUser == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在");
                return ret;
            }
            // Read on each call and handed to the service as the raw string, without parsing here.
            String precisePushNormCount = ConfigUtil.getFrameConfigValue("precisePushNormCount");
            List<CockpitNormScore> scoreList = scoreService.getNormScoreByUserguid(userGuid, precisePushNormCount);
            JSONArray scoreArray = new JSONArray();
            for (CockpitNormScore score : scoreList) {
                JSONObject scoreObj = new JSONObject();
                scoreObj.put("normGuid", score.getNormGuid());
                scoreObj.put("normName", score.getNormName());
                // Score goes through Double.valueOf so the JSON carries a number; an exception in
                // this loop is caught below and turns the whole response into an error.
                scoreObj.put("Score", Double.valueOf(score.getScore()));
                scoreArray.add(scoreObj);
            }
            ret.putUserData("scoreList", scoreArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取驾驶舱下的事项-卡片-指标信息
     * 
     * @param receiveData
     * @return
     */
    public ReturnData getNormInfoByCockpit(ReceiveData receiveData) {
        // These locals shadow the fields of the same name, so this method uses its own service
        // instances. CockpitService is used here for the cockpit lookup instead of columnService.
        CockpitProjectService projectService = new CockpitProjectService();
        CockpitMobileCardService cardService = new CockpitMobileCardService();
        CockpitNormService normService = new CockpitNormService();
        CockpitService cockpitService = new CockpitService();
        ReturnData ret = new ReturnData();
        try {
            String userguid = receiveData.getParam("userguid");
            String cockpitguid = receiveData.getParam("cockpitguid");
            FrameUserService9 userService = new FrameUserService9();
            FrameUser frameUser = userService.getUserByUserField("userguid", userguid);
            if (frameUser == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在");
                return ret;
            }
            // Checked after the user, so an unknown user is reported first even when the cockpit
            // is also missing.
            Cockpit cockpit = cockpitService.getCockpitByRowguid(cockpitguid);
            if (cockpit == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("驾驶舱不存在");
                return ret;
            }
            // 查询当前驾驶舱的事项
            List<CockpitProject> projectList = projectService.getProjectByCockpitAndUser(cockpitguid, userguid);
            // Projects come from a lookup that takes both cockpit and user. Each project then
            // lists cards from a lookup that takes the user, and each card lists its norms, with
            // each level nested as a JSON string.
            JSONArray projectArray = new JSONArray();
            for (CockpitProject project : projectList) {
                JSONObject projectObj = new JSONObject();
                projectObj.put("projectGuid", project.getRowguid());
                projectObj.put("projectName", project.getProjectName());
                // 查询当前事项下的卡片
                List<CockpitMobileCard> cardList = cardService.getCardByUserAndProject(userguid, project.getRowguid());
                JSONArray cardArray = new JSONArray();
                for (CockpitMobileCard card : cardList) {
                    JSONObject cardObj = new JSONObject();
                    cardObj.put("cardGuid", card.getRowguid());
                    cardObj.put("cardName", card.getCardName());
                    // 查询当前卡片下的指标
                    List<CockpitNorm> normList = normService.getNormByCard(card.getRowguid());
                    JSONArray normArray = new JSONArray();
                    for (CockpitNorm norm : normList) {
                        JSONObject normObj = new JSONObject();
                        normObj.put("normGuid", norm.getRowguid());
                        normObj.put("normName", norm.getNormname());
                        normArray.add(normObj);
                    }
                    cardObj.put("normInfo", normArray.toJSONString());
                    cardArray.add(cardObj);
                }
                projectObj.put("cardInfo", cardArray.toJSONString());
                projectArray.add(projectObj);
            }
            ret.putUserData("projectInfo", projectArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 记录指标检索历史记录
     * 
     * @param receiveData
     * @return
     */
    public ReturnData recordSearch(ReceiveData receiveData) {
        // Stores one search-history row per call; userguid and normguid are saved as received,
        // without any existence check.
        CockpitMonitorNormService monitorService = new CockpitMonitorNormService();
        ReturnData ret = new ReturnData();
        try {
            String userGuid = receiveData.getParam("userguid");
            String normguid = receiveData.getParam("normguid");
            CockpitMonitorNorm monitor = new CockpitMonitorNorm();
            monitor.setRowguid(UUID.randomUUID().toString());
            monitor.setUserguid(userGuid);
            monitor.setNormguid(normguid);
            monitor.setCreatetime(new Date());
            monitorService.insert(monitor);
            // The success description is set only after the insert returns.
            ret.setDescription("增加成功");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取指标数据（不校验卡片查看权限）
     * 
     * @param receiveData
     * @return
     */
    public ReturnData getCardNormDataView(ReceiveData receiveData) {
        // Follows the same flow as getCardNormData except that the isAuthed check is left out. The
        // user must still exist, and the OU filter still applies.
        ReturnData ret = new ReturnData();
        String cardGuid = "";
        String userGuid = "";
        String type = "";
        try {
            cardGuid = receiveData.getParam("cardGuid");
            userGuid = receiveData.getParam("userGuid");
            type = receiveData.isContainsKey("type") ? receiveData.getParam("type").replace(",", "','") : "";
            if (StringUtil.isBlank(cardGuid) || StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请传入参数cardGuid、userGuid");
                return ret;
            }
            CockpitMobileCard cockpitCard = cardService.getCockpitMobileCard(cardGuid);
            if (cockpitCard == null) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("该卡片不存在");
                return ret;
            }
            FrameUserService9 userService = new FrameUserService9();
            FrameUser frameUser = userService.getUserByUserField("userguid", userGuid);
            if (frameUser == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在");
                return ret;
            }
            String baseOuGuid = "";
            // Admins keep the empty OU filter; other users are filtered by the base OU of their
            // own OU, as in getCardNormData.
            if (!new FrameRoleService9().isAdmin(frameUser.getUserGuid())) {
                String ouGuid = frameUser.getOuGuid();
                FrameOu frameOu = new FrameOuService9().getOuByOuGuid(ouGuid);
                baseOuGuid = frameOu.getBaseOuguid();
            }
            JSONObject cardInfo = new JSONObject();
            String cardName = cockpitCard.getCardName();
            String description = cockpitCard.getCardareasummary();
            String cardModel = cockpitCard.getCardModelGuid();
            cardInfo.put("cardName", StringUtil.isNotBlank(cardName) ? cardName : "");
            cardInfo.put("cardModel", StringUtil.isNotBlank(cardModel) ? cardModel : "");
            cardInfo.put("description", StringUtil.isNotBlank(description) ? description : "");
            ret.putUserData("cardInfo", cardInfo.toJSONString());

            // 获取卡片下的指标
            CockpitCardNorm cardnorm = new CockpitCardNorm();
            cardnorm.setCardGuid(cardGuid);
            // As in getCardNormData, the links are iterated and cardNormList only gates the early
            // return with an empty list.
            List<CockpitCardNorm> cockpitCardNorms = cardNormService.listAll(0, -1, cardnorm);
            List<CockpitNorm> cardNormList = cockpitNormService.getNormByCardguid(0, -1, cardGuid);
            if (CollectionUtils.isEmpty(cardNormList)) {
                ret.putUserData("normList", JsonUtil.listToJson(new ArrayList<>()));
                return ret;
            }
            else {
                List<Object> normDataList = new ArrayList<>();

                // Processing of each norm matches getCardNormData: the result source is chosen by
                // the card's process flag, then the type dispatch and dimLabel numbering follow.
                for (CockpitCardNorm cockpitCardNorm : cockpitCardNorms) {
                    String cardNormGuid = cockpitCardNorm.getRowguid();
                    CockpitNorm norm = cockpitNormService.getNormByGuid(cockpitCardNorm.getNormGuid());
                    Map<String, Object> singleNormDataMap = new HashMap<>();
                    String normGuid = norm.getRowguid();
                    String timewindow = norm.getTimewindow();
                    // 不做权限控制的指标不按部门过滤
                    String normOuGuid = baseOuGuid;
                    if ("0".equals(norm.getRightControl())) {
                        normOuGuid = "";
                    }
                    List<CockpitNormResult> cockpitNormResults = new ArrayList<>();
                    // 走卡片计算数据表
                    if ("1".equals(cockpitCard.getProcess())) {
                        CockpitCardNormResultCheck check = checkService.getCockpitCardNormResultCheckByCardguid(
                                cockpitCardNorm.getCardGuid());
                        List<CockpitCardNormResult> results = new ArrayList<>();
                        if (check != null) {
                            results = cardNormResultService.getCockpitCardNormResultListByCardNormGuid(
                                    cockpitCardNorm.getRowguid(), check.getRowGuid());
                        }
                        for (CockpitCardNormResult result : results) {
                            CockpitNormResult normresult = new CockpitNormResult();
                            ReflectUtil.setProperties(normresult, result);
                            cockpitNormResults.add(normresult);
                        }
                    }
                    else {// 走指标数据表
                        cockpitNormResults = cockpitNormResultService.listCockpitNormResultByNormguid(normGuid,
                                normOuGuid);
                    }

                    Object normData = null;
                    String normtype = norm.getNormtype();
                    // A JDBC failure for any norm ends the whole call, dropping normList while
                    // cardInfo stays set.
                    if ("5".equals(normtype)) {// jdbc
                        ICommonDao centerDao = null;
                        try {
                            DataSource dataSource = new DataSourceService9()
                                    .getDataSourceByID(norm.getDatasourceid());
                            centerDao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSource.getDsName()));
                            String generatesql = norm.getGeneratesql();
                            normData = centerDao.findList(generatesql, Record.class);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                            ret.setDescription(e.getMessage());
                            return ret;
                        }
                        finally {
                            if (centerDao != null) {
                                centerDao.close();
                            }
                        }
                    }
                    else if (StringUtil.isNotBlank(normtype)) {
                        switch (normtype) {
                            case "1":// 单指标
                                normData = getSingleNormData(type, timewindow, cockpitNormResults);
                                break;
                            case "2":// 多维指标
                                normData = getMultiNormData(cardGuid, cockpitCard.getProcess(), timewindow,
                                        cockpitNormResults, normGuid, normOuGuid, cardNormGuid);
                                break;
                            case "4":// list
                                normData = getListNormData(cockpitNormResults, cardNormGuid);
                                break;
                            default:
                                normData = new ArrayList<>();
                                break;
                        }
                    }
                    singleNormDataMap.put("ordernum", cockpitCardNorm.getOrderNum());
                    singleNormDataMap.put("normGuid", normGuid);
                    singleNormDataMap.put("normName", norm.getNormname());
                    singleNormDataMap.put("cockpitType", normtype);// 指标类型
                    singleNormDataMap.put("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");
                    singleNormDataMap
                            .put("label", StringUtil.isNotBlank(cockpitCardNorm.getLabel()) ? cockpitCardNorm.getLabel()
                                    : "");
                    singleNormDataMap.put("unit", norm.getUnit());
                    if (normData instanceof String || normData instanceof Integer || normData instanceof Double) {
                        singleNormDataMap.put("cockpitData", normData.toString());
                    }
                    else {
                        List<Object> result = normData instanceof List ? (List<Object>) normData : new ArrayList<>();
                        singleNormDataMap.put("sumCount", result.size());
                        singleNormDataMap.put("cockpitData", JsonUtil.objectToJson(result));

                    }
                    if ("2".equals(normtype)) {
                        List<CockpitCardNormDim> dims = dimService.getCockpitCardNormDims(cardNormGuid);
                        JSONObject obj = new JSONObject();
                        int i = dims.size();
                        for (CockpitCardNormDim dim : dims) {
                            obj.put("dim" + i, dim.getLabel());
                            i--;
                        }
                        singleNormDataMap.put("dimLabel", obj);
                    }
                    normDataList.add(singleNormDataMap);

                }
                ret.putUserData("normList", JsonUtil.listToJson(normDataList));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 根据类型获取对应事项信息
     * 
     * @param receiveData
     * @return
     */
    public ReturnData getProjectByCate(ReceiveData receiveData) {
        // Lists the projects of one category from getRunProjectByProjectcateguid, with the same
        // JSON fields as the other project listings; no user or authorization check is made.
        ReturnData ret = new ReturnData();
        try {
            String projectCateGuid = receiveData.getParam("projectCateGuid");
            // 查询类别下的事项
            List<CockpitProject> list = projectService.getRunProjectByProjectcateguid(projectCateGuid);
            JSONArray projectArr = new JSONArray();
            for (CockpitProject project : list) {
                JSONObject projectJosn = new JSONObject();
                projectJosn.put("projectguid", project.getRowguid());
                projectJosn.put("projectname", project.getProjectName());
                projectJosn.put("apicode", project.getApicode());
                projectJosn.put("normsetguid", project.getNormsetGuid());
                projectJosn.put("ordernum", project.getOrderNum());
                projectJosn.put("projectmode", project.getProjectmode());
                // 图片
                List<FrameAttachInfo> attaches = frameAttachInfoNewService.getAttachInfoList(project.getRowguid());
                if (attaches != null && !attaches.isEmpty()) {
                    // 只获取一张
                    FrameAttachInfo attach = attaches.get(0);
                    projectJosn.put("titlepic",
                            WebUtil.getRequestCompleteUrl(ContainerFactory.getContainInfo().getCurrentRequest())
                                    + "/rest/attachAction/getContent?isCommondto=true&attachGuid="
                                    + attach.getAttachGuid());
                }
                else {
                    projectJosn.put("titlepic", "");
                }
                // 假如标识为外链站点,增加外链地址信息
                if ("0".equals(project.getProjectmode())) {
                    projectJosn.put("program",
                            StringUtil.isNotBlank(project.getProgram()) ? project.getProgram() : "");
                }
                else if ("1".equals(project.getProjectmode())) {
                    projectJosn.put("externalLinks",
                            StringUtil.isNotBlank(project.getExternalLinks()) ? project.getExternalLinks() : "");
                }
                projectJosn.put("remark", project.getRemark());

                projectArr.add(projectJosn);
            }
            ret.putUserData("projectList", projectArr.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }
    /**
     * 新的驾驶舱获取指标数据方法 废弃map以及卡片中设置的维度
     * 
     * @param receiveData
     * @return
     */
    public ReturnData getNewCardNormData(ReceiveData receiveData) {
        // Template-driven variant: the card's model guid selects a template whose normList defines
        // data slots. Each slot lists the norms related to this card, each computed from the norm
        // result table.
        ReturnData ret = new ReturnData();
        String cardGuid = "";
        String userGuid = "";
        String type = "";
        try {
            cardGuid = receiveData.getParam("cardGuid");
            userGuid = receiveData.getParam("userGuid");
            type = receiveData.isContainsKey("type") ? receiveData.getParam("type").replace(",", "','") : "";
            if (StringUtil.isBlank(cardGuid) || StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请传入参数cardGuid、userGuid");
                return ret;
            }
            CockpitMobileCard cockpitCard = cardService.getCockpitMobileCard(cardGuid);
            if (cockpitCard == null) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("该卡片不存在");
                return ret;
            }
            // Authorization and user checks match getCardNormData, and cardInfo is likewise stored
            // before any template work.
            if (!authService.isAuthed(userGuid, cardGuid)) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("该用户无权限查看该卡片");
                return ret;
            }
            FrameUserService9 userService = new FrameUserService9();
            FrameUser frameUser = userService.getUserByUserField("userguid", userGuid);
            if (frameUser == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在");
                return ret;
            }
            String baseOuGuid = "";
            if (!new FrameRoleService9().isAdmin(frameUser.getUserGuid())) {
                String ouGuid = frameUser.getOuGuid();
                FrameOu frameOu = new FrameOuService9().getOuByOuGuid(ouGuid);
                baseOuGuid = frameOu.getBaseOuguid();
            }
            JSONObject cardInfo = new JSONObject();
            String cardName = cockpitCard.getCardName();
            String description = cockpitCard.getCardareasummary();
            String cardModel = cockpitCard.getCardModelGuid();
            cardInfo.put("cardName", StringUtil.isNotBlank(cardName) ? cardName : "");
            cardInfo.put("cardModel", StringUtil.isNotBlank(cardModel) ? cardModel : "");
            cardInfo.put("description", StringUtil.isNotBlank(description) ? description : "");
            ret.putUserData("cardInfo", cardInfo.toJSONString());

            // 查找模版
            CockpitCardTemplateJS js = cockpitCardTemplateService.getCockpitCardTemplateJSByRowguid(cardModel);
            List<Object> dataList = new ArrayList<>();
            // Without a template the response still succeeds, with data "[]".
            if (js != null) {
                // 模版字段定义
                String cardDatajson = js.getNormList();
                // Each template record's rowguid identifies a slot, and the relations for it are
                // looked up with this card guid and the fixed flag "0".
                List<Record> cardDataList = JsonUtil.jsonToList(cardDatajson, Record.class);
                for (Record r : cardDataList) {
                    Map<String, Object> careDataDataMap = new HashMap<>();
                    careDataDataMap.put("cardDataGuid", r.getStr("rowguid"));
                    // 模版定义的每个关联指标
                    List<CockpitCardNormRelation> normRelationList = normRelationService.getAllByCardDataGuid(cardGuid,
                            "0", r.getStr("rowguid"));
                    List<Object> normDataList = new ArrayList<>();
                    for (CockpitCardNormRelation normRelation : normRelationList) {

                        CockpitNorm norm = cockpitNormService.getNormByGuid(normRelation.getNormGuid());
                        Map<String, Object> singleNormDataMap = new HashMap<>();
                        String normGuid = norm.getRowguid();
                        String timewindow = norm.getTimewindow();
                        // 不做权限控制的指标不按部门过滤
                        String normOuGuid = baseOuGuid;
                        if ("0".equals(norm.getRightControl())) {
                            normOuGuid = "";
                        }
                        List<CockpitNormResult> cockpitNormResults = new ArrayList<>();
                        // Unlike getCardNormData, this path always reads the norm result table;
                        // the card's process flag is only passed on to getMultiNormData.
                        cockpitNormResults = cockpitNormResultService.listCockpitNormResultByNormguid(normGuid,
                                normOuGuid);

                        Object normData = null;
                        String normtype = norm.getNormtype();
                        if ("5".equals(normtype)) {// jdbc
                            ICommonDao centerDao = null;
                            try {
                                DataSource dataSource = new DataSourceService9()
                                        .getDataSourceByID(norm.getDatasourceid());
                                centerDao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSource.getDsName()));
                                String generatesql = norm.getGeneratesql();
                                normData = centerDao.findList(generatesql, Record.class);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                                ret.setDescription(e.getMessage());
                                return ret;
                            }
                            finally {
                                if (centerDao != null) {
                                    centerDao.close();
                                }
                            }
                        }
                        else if (StringUtil.isNotBlank(normtype)) {
                            switch (normtype) {
                                case "1":// 单指标
                                    normData = getSingleNormData(type, timewindow, cockpitNormResults);
                                    break;
                                case "2":// 多维指标
                                    // No card-norm guid exists here, so getMultiNormData receives
                                    // null and getData's dimension lookup runs with null.
                                    normData = getMultiNormData(cardGuid, cockpitCard.getProcess(), timewindow,
                                            cockpitNormResults, normGuid, normOuGuid, null);
                                    break;
                                case "4":// list
                                    // List norms use the relation's field mappings instead of
                                    // card-norm mappings.
                                    normData = getListNormDataNew(cockpitNormResults, normRelation.getRowGuid());
                                    break;
                                default:
                                    normData = new ArrayList<>();
                                    break;
                            }
                        }
                        // Entries here carry no ordernum or label. unit takes the relation's unit
                        // when it is non-blank and the norm's unit otherwise.
                        singleNormDataMap.put("normGuid", normGuid);
                        singleNormDataMap.put("normName", norm.getNormname());
                        singleNormDataMap.put("cockpitType", normtype);// 指标类型
                        singleNormDataMap.put("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");
                        singleNormDataMap.put("unit", StringUtil.isNotBlank(normRelation.getUnit()) ? normRelation.getUnit() :norm.getUnit());
                        if (normData instanceof String || normData instanceof Integer || normData instanceof Double) {
                            singleNormDataMap.put("cockpitData", normData.toString());
                        }
                        else {
                            List<Object> result = normData instanceof List ? (List<Object>) normData : new ArrayList<>();
                            singleNormDataMap.put("sumCount", result.size());
                            singleNormDataMap.put("cockpitData", JsonUtil.objectToJson(result));
                        }
                        if ("2".equals(normtype)) {
                            // 获取数据指标配置的维度
                            List<CockpitCardNormDim> dims = dimService.getCockpitCardNormDims(null);
                            JSONObject obj = new JSONObject();
                            int i = dims.size();
                            for (CockpitCardNormDim dim : dims) {
                                obj.put("dim" + i, dim.getLabel());
                                i--;
                            }
                            singleNormDataMap.put("dimLabel", obj);
                        }
                        normDataList.add(singleNormDataMap);
                    }
                    // Each slot becomes {cardDataGuid, normList}, with normList already a JSON
                    // string; slots keep the template's order.
                    careDataDataMap.put("normList", JsonUtil.listToJson(normDataList));
                    dataList.add(careDataDataMap);
                }

            }
            ret.putUserData("data", JsonUtil.listToJson(dataList));
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }
    
    /**
     * Handles rows like getListNormData, but the mappings come from the relation's fields. Each
     * output key is fieldKey and its value is read from the row under fieldValue, so fieldKey
     * "amount" with fieldValue "amt" turns {"amt":5} into {"amount":5}.
     */
    private Object getListNormDataNew(List<CockpitNormResult> cockpitNormResults, String relationGuid) {
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> resultList = new ArrayList<>();
        // 有无配置字段显示规则直接的数据
        List<CockpitCardNormRelationField> mapList = fieldService.getCockpitCardNormRelationFieldByRelationGuid(relationGuid);
        // With no configured fields, every row with non-blank JSON is passed through unchanged.
        if (mapList.size() == 0) {
            for (CockpitNormResult cockpitNormResult : cockpitNormResults) {
                String resultjson = cockpitNormResult.getResultjson();
                if (StringUtil.isBlank(resultjson)) {
                    continue;
                }
                Map<String, Object> rowData = JsonUtil.jsonToMap(resultjson);
                resultList.add(rowData);
            }
        }
        else {
            for (CockpitNormResult cockpitNormResult : cockpitNormResults) {
                String resultjson = cockpitNormResult.getResultjson();
                // Blank resultjson rows are skipped in the mapped branch too, so mapping never
                // runs on an empty row.
                if (StringUtil.isBlank(resultjson)) {
                    continue;
                }
                Map<String, Object> rowData = JsonUtil.jsonToMap(resultjson);
                Map<String, Object> map = new HashMap<>();
                for (CockpitCardNormRelationField normMap : mapList) {
                    map.put(normMap.getFieldKey(), rowData.get(normMap.getFieldValue()));
                }
                resultList.add(map);
            }
        }

        return resultList;
    }
}
