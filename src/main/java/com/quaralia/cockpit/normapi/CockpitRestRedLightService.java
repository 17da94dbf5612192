/*
 * Runs the red-light workflow reached through the redlight key: raising, urging, coordinating
 * priority, ordinary feedback, finishing, cancelling, listing, detail views and marking feedback
 * read. Every public method takes its parameters from ReceiveData and returns a ReturnData, and it
 * turns any exception into OtherSystemsError carrying the exception message. A red-light row
 * carries a status (0 on launch, 1 finished, 3 cancelled) and an isPriority flag. Each action adds
 * a feedback row whose type records what happened: 0 feedback, 1 finish, 2 urge, 3 coordinate
 * priority. Launch, urge, coordinate, feedback, finish and cancel write an operation log, and the
 * first four then send a notice through sendWarningResultList.
 */
package com.quaralia.cockpit.normapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLight;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLightFeedback;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightFeedbackService;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightService;
import com.quaralia.cockpit.common.CodeDic;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.util.OperateLogUtil;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.web.WebUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Public methods are looked up by name by the /normapi dispatcher, so renaming one changes the URL
 * segment that reaches it.
 */
public class CockpitRestRedLightService
{

    /**
     * 操作日志记录
     */
    private OperateLogUtil operateLogUtil = new OperateLogUtil();

    /**
     * 红灯业务
     */
    private CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();

    /**
     * 红灯反馈业务
     */
    private CockpitRedLightFeedbackService cockpitRedLightFeedbackService = new CockpitRedLightFeedbackService();

    /**
     * 发起红灯,填写好内容信息后执行这个接口.
     */
    public ReturnData launchRedLight(ReceiveData receiveData)
            throws Exception
    {
        // A fresh ReturnData is returned untouched on success; only the early-exit checks and the
        // catch block set a status and description on it.
        ReturnData ret = new ReturnData();
        String redLightGuid = "";
        String cockpitGuid = "";
        String columnGuid = "";
        String projectCateGuid = "";
        String projectGuid = "";
        String plateGuid = "";
        String cardCateGuid = "";
        String cardGuid = "";
        String launchUserGuid = "";
        String responseUserGuid = "";
        String normGuid = "";
        String expectedPerformanceTime = "";
        String title = "";
        String content = "";
        try {
            // 1.解析报文
            redLightGuid = receiveData.getParam("redLightGuid");
            cockpitGuid = receiveData.getExistParam("cockpitGuid");
            columnGuid = receiveData.getExistParam("columnGuid");
            projectCateGuid = receiveData.getExistParam("projectCateGuid");
            projectGuid = receiveData.getExistParam("projectGuid");
            plateGuid = receiveData.getExistParam("plateGuid");
            cardCateGuid = receiveData.getExistParam("cardCateGuid");
            cardGuid = receiveData.getExistParam("cardGuid");
            launchUserGuid = receiveData.getParam("launchUserGuid");
            responseUserGuid = receiveData.getParam("responseUserGuid");
            normGuid = receiveData.getParam("normGuid");
            expectedPerformanceTime = receiveData.getParam("expectedPerformanceTime");
            title = receiveData.getParam("title");
            content = receiveData.getParam("content");
            // 2.校验用户信息
            FrameUserService9 frameUserService9 = new FrameUserService9();
            // Both the launching and the responding user must exist before anything is written.
            // Either miss returns the same message, so the caller cannot tell which guid was
            // wrong.
            FrameUser launchUser = frameUserService9.getUserByUserField("USERGUID", launchUserGuid);
            if (launchUser == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            FrameUser responseUser = frameUserService9.getUserByUserField("USERGUID", responseUserGuid);
            if (responseUser == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            // 3.插入红灯信息
            Date now = new Date();
            CockpitRedLight cockpitRedLight = new CockpitRedLight();
            // The row key is taken from the request, not generated as the feedback rows below are
            // with random UUIDs, so the caller must supply a unique value.
            cockpitRedLight.setRowguid(redLightGuid);
            cockpitRedLight.setCockpitGuid(cockpitGuid);
            cockpitRedLight.setColumnGuid(columnGuid);
            cockpitRedLight.setProjectCateGuid(projectCateGuid);
            cockpitRedLight.setProjectGuid(projectGuid);
            cockpitRedLight.setPlateGuid(plateGuid);
            cockpitRedLight.setCardCateGuid(cardCateGuid);
            cockpitRedLight.setCardGuid(cardGuid);
            // A new light starts at status 0, the open state that getDay measures against the
            // current time and that getRedLightList's status note calls 警告.
            cockpitRedLight.setStatus(0);
            cockpitRedLight.setCreateTime(now);
            cockpitRedLight
                    .setExpectedPerformanceTime(EpointDateUtil.convertString2Date(expectedPerformanceTime, "yyyy-MM-dd HH"));
            cockpitRedLight.setLaunchUserGuid(launchUserGuid);
            cockpitRedLight.setResponseUserGuid(responseUserGuid);
            cockpitRedLight.setNormguid(normGuid);
            cockpitRedLight.setTitle(title);
            cockpitRedLight.setContent(content);

            // 执行保存操作
            cockpitRedLightService.insert(cockpitRedLight);
            // The log and the notice follow the insert, so an exception from insert skips both and
            // is reported as OtherSystemsError.
            operateLogUtil.insertOperateLog("增加",
                    "launchRedLight",
                    "新增了红灯",
                    "cockpit_redlight",
                    null,
                    "launchRedLight",
                    "launchRedLight");
            // Arguments are the responder guid, the launcher guid, the launcher's name and an
            // action label. urgeRedLight, coordinatePriority and redLightFeedback use the same
            // order with their own label.
            cockpitRedLightService.sendWarningResultList(cockpitRedLight.getResponseUserGuid(),
                    cockpitRedLight.getLaunchUserGuid(),
                    frameUserService9.getUserNameByUserGuid(cockpitRedLight.getLaunchUserGuid()),
                    "发起红灯");
        }
        catch (Exception e) {
            // Any failure in parsing, lookup, insert, logging or notifying ends here, and the
            // exception message becomes the reply description.
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 催办红灯,生成一条催办反馈并发送提醒
     */
    public ReturnData urgeRedLight(ReceiveData receiveData)
            throws Exception
    {
        ReturnData ret = new ReturnData();
        String redLightGuid = "";
        String userGuid = "";
        String content = "";
        try {
            // 1.解析报文
            redLightGuid = receiveData.getParam("redLightGuid");
            userGuid = receiveData.getParam("userGuid");
            // content is optional here: an absent key gives "", so an urge may carry no text.
            content = receiveData.isContainsKey("content") ? receiveData.getParam("content") : "";
            // 2.基本数据校验
            if (StringUtil.isBlank(redLightGuid) || StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            // 3.校验用户信息
            FrameUserService9 frameUserService9 = new FrameUserService9();
            // Only existence is checked. The code does not require this user to be the light's
            // launcher or responder.
            FrameUser launchUser = frameUserService9.getUserByUserField("USERGUID", userGuid);
            if (launchUser == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            // 4.校验红灯
            CockpitRedLight cockpitRedLight = cockpitRedLightService.getCockpitRedLightByRowguid(redLightGuid);
            // No status check follows, unlike coordinatePriority and redLightFeedback, so the urge
            // is recorded whatever the light's status is.
            if (cockpitRedLight == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("不存在该红灯提醒！");
                return ret;
            }
            // 5.生成红灯反馈
            CockpitRedLightFeedback cockpitRedLightFeedback = new CockpitRedLightFeedback();
            cockpitRedLightFeedback.setRowguid(UUID.randomUUID().toString());
            cockpitRedLightFeedback.setRedlightGuid(redLightGuid);
            // Type 2 marks an urge. getRedLightList counts type "2" rows per light and reports
            // isUrge "1" as soon as there is one.
            cockpitRedLightFeedback.setFeedbackType(2);
            cockpitRedLightFeedback.setFeedbackUserGuid(userGuid);
            // User type 0 is the value that the feedbackusertype note in getRedLightFeedbackList
            // gives for the launching side.
            cockpitRedLightFeedback.setFeedbackUserType(0);
            cockpitRedLightFeedback.setFeedbackTime(new Date());
            cockpitRedLightFeedback.setContent(content);

            cockpitRedLightFeedbackService.insert(cockpitRedLightFeedback);
            operateLogUtil.insertOperateLog("增加",
                    "urgeRedLight",
                    "新增了红灯反馈",
                    "cockpit_redlight_feedback",
                    null,
                    "urgeRedLight",
                    "urgeRedLight");
            // The notice uses the guids stored on the light, not the request's userGuid, so it
            // goes out the same way whoever urged.
            cockpitRedLightService.sendWarningResultList(cockpitRedLight.getResponseUserGuid(),
                    cockpitRedLight.getLaunchUserGuid(),
                    frameUserService9.getUserNameByUserGuid(cockpitRedLight.getLaunchUserGuid()),
                    "催办");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Marks an open light for coordinated priority. It records a type 3 feedback with fixed text,
     * then sets isPriority to "1" and saves the whole loaded row.
     */
    public ReturnData coordinatePriority(ReceiveData receiveData)
            throws Exception
    {
        ReturnData ret = new ReturnData();
        String redLightGuid = "";
        String userGuid = "";
        try {
            // 1.解析报文
            redLightGuid = receiveData.getParam("redLightGuid");
            userGuid = receiveData.getParam("userGuid");
            // 2.基本数据校验
            if (StringUtil.isBlank(redLightGuid) || StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            // 3.校验用户信息
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser launchUser = frameUserService9.getUserByUserField("USERGUID", userGuid);
            if (launchUser == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            // 4.校验红灯状态是否能协调优先
            CockpitRedLight cockpitRedLight = cockpitRedLightService.getCockpitRedLightByRowguid(redLightGuid);
            if (cockpitRedLight == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("不存在该红灯提醒！");
                return ret;
            }
            // Comparing from the constant's side means a null status simply fails the match
            // instead of throwing.
            if (Integer.valueOf(1).equals(cockpitRedLight.getStatus())) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("该红灯已办结！");
                return ret;
            }
            if (Integer.valueOf(3).equals(cockpitRedLight.getStatus())) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("该红灯已撤销！");
                return ret;
            }
            // isPriority is compared as the string "1". Any other value, null included, lets the
            // request through, so only a call after a completed update is refused here.
            if ("1".equals(cockpitRedLight.getIsPriority())) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("该红灯已协调优先！");
                return ret;
            }
            // 5.将红灯设置为协调优先

            // 5.1增加反馈信息
            CockpitRedLightFeedback cockpitRedLightFeedback = new CockpitRedLightFeedback();

            cockpitRedLightFeedback.setRowguid(UUID.randomUUID().toString());
            cockpitRedLightFeedback.setRedlightGuid(redLightGuid);
            // Type 3 marks coordinated priority. getRedLightList derives isCoordinatePriority by
            // counting these feedback rows, not by reading isPriority.
            cockpitRedLightFeedback.setFeedbackType(3);
            cockpitRedLightFeedback.setFeedbackUserGuid(userGuid);
            cockpitRedLightFeedback.setFeedbackUserType(0);
            cockpitRedLightFeedback.setFeedbackTime(new Date());
            cockpitRedLightFeedback.setContent("协调优先处理该红灯");

            // The feedback row is inserted before the flag update, so an exception from update is
            // reported after the insert has already been issued.
            cockpitRedLightFeedbackService.insert(cockpitRedLightFeedback);
            operateLogUtil.insertOperateLog("增加",
                    "coordinatePriority",
                    "新增了红灯反馈",
                    "cockpit_redlight_feedback",
                    null,
                    "coordinatePriority",
                    "coordinatePriority");
            // 5.2将红灯变更为协调优先
            cockpitRedLight.setIsPriority("1");
            // update writes the whole loaded row, with only isPriority changed in memory.
            cockpitRedLightService.update(cockpitRedLight);
            operateLogUtil.insertOperateLog("修改",
                    "coordinatePriority",
                    "修改了红灯反馈",
                    "cockpit_redlight",
                    null,
                    "coordinatePriority",
                    "coordinatePriority");
            cockpitRedLightService.sendWarningResultList(cockpitRedLight.getResponseUserGuid(),
                    cockpitRedLight.getLaunchUserGuid(),
                    frameUserService9.getUserNameByUserGuid(cockpitRedLight.getLaunchUserGuid()),
                    "协调优先");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 红灯反馈内容
     */
    public ReturnData redLightFeedback(ReceiveData receiveData)
            throws Exception
    {
        ReturnData ret = new ReturnData();
        String redLightGuid = "";
        String userGuid = "";
        String type = "";
        String content = "";
        try {
            // 1.解析报文
            redLightGuid = receiveData.getParam("redLightGuid");
            userGuid = receiveData.getParam("userGuid");
            // Here type is the feedback user type, not the feedback type. It is parsed further
            // down, and a non-numeric value throws NumberFormatException, which becomes
            // OtherSystemsError.
            type = receiveData.getParam("type");
            content = receiveData.getParam("content");
            // 2.基本数据校验
            if (StringUtil.isBlank(redLightGuid) || StringUtil.isBlank(userGuid) || StringUtil.isBlank(type)
                    || StringUtil.isBlank(content)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }

            // No user lookup is made in this method; the service is used only for the launcher's
            // name in the notice.
            FrameUserService9 frameUserService9 = new FrameUserService9();

            // 3.校验红灯状态是否已办结
            CockpitRedLight cockpitRedLight = cockpitRedLightService.getCockpitRedLightByRowguid(redLightGuid);
            if (cockpitRedLight == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("不存在该红灯提醒！");
                return ret;
            }
            // Feedback is refused on finished (1) and cancelled (3) lights; any other status,
            // including 0, is accepted.
            if (Integer.valueOf(1).equals(cockpitRedLight.getStatus())) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("该红灯已办结！");
                return ret;
            }
            if (Integer.valueOf(3).equals(cockpitRedLight.getStatus())) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("该红灯已撤销！");
                return ret;
            }
            // 4.增加反馈
            int userType = Integer.parseInt(type);
            CockpitRedLightFeedback cockpitRedLightFeedback = new CockpitRedLightFeedback();
            cockpitRedLightFeedback.setRowguid(UUID.randomUUID().toString());
            cockpitRedLightFeedback.setRedlightGuid(redLightGuid);
            // Feedback type is always 0 here, and these rows are what getRedLightList reports as
            // feedbackCount.
            cockpitRedLightFeedback.setFeedbackType(0);
            cockpitRedLightFeedback.setFeedbackUserGuid(userGuid);
            cockpitRedLightFeedback.setFeedbackUserType(userType);
            cockpitRedLightFeedback.setFeedbackTime(new Date());
            cockpitRedLightFeedback.setContent(content);

            cockpitRedLightFeedbackService.insert(cockpitRedLightFeedback);
            operateLogUtil.insertOperateLog("增加",
                    "redLightFeedback",
                    "新增了红灯反馈",
                    "cockpit_redlight_feedback",
                    null,
                    "redLightFeedback",
                    "redLightFeedback");
            cockpitRedLightService.sendWarningResultList(cockpitRedLight.getResponseUserGuid(),
                    cockpitRedLight.getLaunchUserGuid(),
                    frameUserService9.getUserNameByUserGuid(cockpitRedLight.getLaunchUserGuid()),
                    "反馈");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取红灯提醒列表
     */
    public ReturnData getRedLightList(ReceiveData receiveData)
            throws Exception
    {
        ReturnData ret = new ReturnData();
        String userGuid = "";
        String type = ""; // 1职位查看,0用户查看
        String statusStr = "2";// 状态 2全部，1完成，0警告
        String pageNumStr = "0";
        String pageSizeStr = "10";
        String isFeedback = ""; // 0未反馈，1已反馈

        String normName = "";
        try {
            // 1.解析报文
            userGuid = receiveData.getParam("userGuid");
            type = receiveData.getParam("type");
            // A missing key replaces the "2" default with "", so no status condition is set. The
            // page defaults above are likewise overwritten by whatever getParam returns.
            statusStr = receiveData.isContainsKey("status") ? receiveData.getParam("status") : "";
            isFeedback = receiveData.isContainsKey("isFeedback") ? receiveData.getParam("isFeedback") : "";
            normName = receiveData.isContainsKey("normname") ? receiveData.getParam("normname") : "";
            pageNumStr = receiveData.getParam("pageNum");
            pageSizeStr = receiveData.getParam("pageSize");
            // 2.基本数据校验
            if (StringUtil.isBlank(userGuid) || StringUtil.isBlank(type) || StringUtil.isBlank(pageNumStr)
                    || StringUtil.isBlank(pageSizeStr)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            // 3.设置查询条件
            CockpitRedLight dataBean = new CockpitRedLight();
            // Only a non-blank status is put on the example bean passed as the query condition. A
            // non-numeric value throws and is reported as OtherSystemsError.
            if (StringUtil.isNotBlank(statusStr)) {
                int status = Integer.parseInt(statusStr);
                dataBean.setStatus(status);
            }
            int pageNum = Integer.parseInt(pageNumStr);
            // pageNum is treated as 1-based. For example, pageNum 3 with pageSize 10 passes offset
            // (3-1)*10 = 20 and limit 10.
            int pageSize = Integer.parseInt(pageSizeStr);
            CockpitCardService cockpitCardService = new CockpitCardService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            // 4.查询红灯信息
            List<CockpitRedLight> cockpitRedLightList = cockpitRedLightService.getNewCockpitRedLightListByCondition(userGuid,
                    type,
                    dataBean,
                    isFeedback,
                    normName,
                    (pageNum - 1) * pageSize,
                    pageSize);

            JSONArray redLightList = new JSONArray();
            Date finishTime = new Date();
            // 5.循环处理红灯信息
            for (CockpitRedLight cockpitRedLight : cockpitRedLightList) {
                // 5.1添加红灯信息
                JSONObject jsonObject = new JSONObject();
                // guid and redLightGuid both carry the same rowguid.
                jsonObject.put("guid", cockpitRedLight.getRowguid());
                jsonObject.put("redLightGuid", cockpitRedLight.getRowguid());
                // The display name comes from a card lookup by cockpitGuid.
                jsonObject.put("cockpitName", cockpitCardService.getCardNameByGuid(cockpitRedLight.getCockpitGuid()));
                jsonObject.put("launchUserName",
                        frameUserService9.getUserNameByUserGuid(cockpitRedLight.getLaunchUserGuid()));
                jsonObject.put("responseUserName",
                        frameUserService9.getUserNameByUserGuid(cockpitRedLight.getResponseUserGuid()));
                jsonObject.put("createTime",
                        EpointDateUtil.convertDate2String(cockpitRedLight.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                jsonObject.put("normGuid", cockpitRedLight.getNormguid());
                // normname is read as a generic string column of the loaded row, not through a
                // typed getter.
                jsonObject.put("normName", cockpitRedLight.getStr("normname"));
                jsonObject.put("title", cockpitRedLight.getTitle());
                jsonObject.put("content", cockpitRedLight.getContent());
                jsonObject.put("status", cockpitRedLight.getStatus());
                // 5.2获取办结信息
                CockpitRedLightFeedback cockpitRedLightFeedback = cockpitRedLightFeedbackService.getFinishCockpitRedLightFeedbackByRedlightGuid(cockpitRedLight.getRowguid());
                if (cockpitRedLightFeedback != null) {
                    finishTime = cockpitRedLightFeedback.getFeedbackTime();
                }

                // 5.3计算办理时长
                jsonObject.put("timeSpent",
                        getDay(cockpitRedLight.getStatus(), cockpitRedLight.getCreateTime(), finishTime));
                // 5.4获取普通反馈总数
                int feedbackCount = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackCount(cockpitRedLight.getRowguid(),
                        "0");
                // Only type "0" rows are counted, so urges, finish notes and priority notes are
                // excluded from feedbackCount.
                jsonObject.put("feedbackCount", feedbackCount);
                // 5.5获取是否催办
                int urgeCount = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackCount(cockpitRedLight.getRowguid(),
                        "2");
                // A count above zero becomes "1", so two urges still report "1".
                jsonObject.put("isUrge", urgeCount > 0 ? "1" : "0");
                // 5.6获取是否协调优先
                int coordinatePriorityCount = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackCount(cockpitRedLight.getRowguid(),
                        "3");
                // Same rule for type "3" rows: any coordinated-priority feedback sets the flag to
                // "1".
                jsonObject.put("isCoordinatePriority", coordinatePriorityCount > 0 ? "1" : "0");

                redLightList.add(jsonObject);
            }
            // The total uses the same filters without offset or limit, so with totalCount 25 and
            // pageSize 10 the client has 3 pages.
            int totalCount = cockpitRedLightService.getNewCockpitRedLightCountByCondition(userGuid,
                    type,
                    dataBean,
                    isFeedback,
                    normName);
            ret.putUserData("totalCount", totalCount);
            // The list is sent as a JSON string in the user data, not as a nested object.
            ret.putUserData("redLightList", redLightList.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取办理时长
     */
    private int getDay(int status, Date createTime, Date finishTime)
    {
        // Any status other than 0 or 1, such as cancelled (3), yields 0 days.
        int day = 0;
        if (0 == status) {
            // For an open light, the days run from creation to the current moment.
            day = EpointDateUtil.compareDateOnDay(new Date(), createTime);
        }
        else if (1 == status) {
            // For a finished light, the days run from creation to the time of the finish feedback
            // passed in.
            day = EpointDateUtil.compareDateOnDay(finishTime, createTime);
        }

        return day;
    }

    /**
     * 获取红灯信息详细
     */
    public ReturnData getRedLightDetail(ReceiveData receiveData)
            throws Exception
    {
        ReturnData ret = new ReturnData();
        String redLightGuid = "";
        String userguid = "";
        try {
            // 1.解析报文
            redLightGuid = receiveData.getParam("redLightGuid");
            // userGuid is optional and is used only to tag the caller's role at the end.
            userguid = receiveData.getParam("userGuid");
            // 2.基本数据校验
            if (StringUtil.isBlank(redLightGuid)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameAttachInfoNewService9 frameAttachInfoNewService9 = new FrameAttachInfoNewService9();
            CockpitCardService cockpitCardService = new CockpitCardService();
            // 3.查询红灯信息
            CockpitRedLight cockpitRedLight = cockpitRedLightService.getCockpitRedLightByRowguid(redLightGuid);
            // 4.开始处理红灯信息
            JSONObject redLightDetail = new JSONObject();
            JSONObject basicInfo = new JSONObject();
            // When no row is found, redLightDetail and basicInfo stay empty objects, yet the
            // feedback list is still loaded for the given guid and all three are returned without
            // an error status.
            if (cockpitRedLight != null) {

                redLightDetail.put("redLightGuid", cockpitRedLight.getRowguid());
                redLightDetail.put("cockpitName", cockpitCardService.getCardNameByGuid(cockpitRedLight.getCockpitGuid()));
                redLightDetail.put("responseUserName",
                        frameUserService9.getUserNameByUserGuid(cockpitRedLight.getResponseUserGuid()));
                redLightDetail.put("createTime",
                        EpointDateUtil.convertDate2String(cockpitRedLight.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                redLightDetail.put("status", cockpitRedLight.getStatus());
                // finishTime stays null unless a finish feedback is found, and it is then passed
                // as null to getDay and to both formatters.
                Date finishTime = null;
                // 4.1获取最终办结信息
                CockpitRedLightFeedback cockpitRedLightFeedback = cockpitRedLightFeedbackService.getFinishCockpitRedLightFeedbackByRedlightGuid(cockpitRedLight.getRowguid());
                if (cockpitRedLightFeedback != null) {
                    finishTime = cockpitRedLightFeedback.getFeedbackTime();
                    // The finish text is copied into both the detail and the basic-info objects.
                    redLightDetail.put("finishContent", cockpitRedLightFeedback.getContent());
                    basicInfo.put("finishContent", cockpitRedLightFeedback.getContent());
                }
                // 4.2计算办理时长
                redLightDetail.put("timeSpent",
                        getDay(cockpitRedLight.getStatus(), cockpitRedLight.getCreateTime(), finishTime));
                // 4.3计算办结时间
                redLightDetail.put("finishTime",
                        EpointDateUtil.convertDate2String(finishTime, "yyyy-MM-dd HH:mm:ss"));
                // 5.基本信息处理
                basicInfo.put("launchUserName",
                        frameUserService9.getUserNameByUserGuid(cockpitRedLight.getLaunchUserGuid()));
                basicInfo.put("content", cockpitRedLight.getContent());
                basicInfo.put("title", cockpitRedLight.getTitle());
                // 6.获取办结信息
                basicInfo.put("finishTime", EpointDateUtil.convertDate2String(finishTime, "yyyy-MM-dd HH:mm:ss"));
                // 6.1获取附件
                JSONArray screenshot = getAttachList(frameAttachInfoNewService9,
                        cockpitRedLight.getRowguid(),
                        "REDLIGHT");
                // Screenshots for the light itself are attachments tagged "REDLIGHT" under its
                // rowguid.
                basicInfo.put("screenshot", screenshot);
            }
            // 7.获取红灯所有反馈
            List<CockpitRedLightFeedback> cockpitRedLightFeedbackList = cockpitRedLightFeedbackService.getFeedbackCockpitRedLightFeedbackListByRedlightGuid(redLightGuid);

            JSONArray feedbackList = new JSONArray();

            // The public URL and the filesystem path end in the same folder, so a file written
            // under realUserPhotoUrl is served at userPhotoUrl plus "/" plus its name.
            String userPhotoUrl = WebUtil.getRequestContextPath(((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest())
                    + "/frame/pages/eianalysemis/cockpit/userphoto";
            String realUserPhotoUrl = ClassPathUtil.getDeployWarPath()
                    + "frame/pages/eianalysemis/cockpit/userphoto";
            FileManagerUtil.isExistFileDir(realUserPhotoUrl, true);
            // 8.循环处理反馈信息
            for (CockpitRedLightFeedback cockpitRedLightFeedback : cockpitRedLightFeedbackList) {
                // 8.1获取用户基本信息
                JSONObject feedback = new JSONObject();
                feedback.put("feedbackGuid", cockpitRedLightFeedback.getRowguid());
                feedback.put("userName",
                        frameUserService9.getUserNameByUserGuid(cockpitRedLightFeedback.getFeedbackUserGuid()));
                feedback.put("userPhotoGuid", cockpitRedLightFeedback.getFeedbackUserGuid());
                String userGuid = cockpitRedLightFeedback.getFeedbackUserGuid();
                // The picture bytes are fetched for every feedback row, even when the cached file
                // already exists.
                byte[] data = frameUserService9.getUserPicContent(userGuid);
                // Every character other than a letter, digit, underscore or hyphen becomes "_".
                // For example, "ab/c.d" becomes "ab_c_d", which keeps the name inside the photo
                // folder. A null guid becomes "null".
                String photoName = String.valueOf(userGuid).replaceAll("[^\\w-]", "_");
                File file = FileManagerUtil.createFile(realUserPhotoUrl + File.separator + photoName);
                // The file is written only when absent and the bytes are non-null. An existing
                // file is reused as-is, and a user without a picture still gets a userPhoto URL.
                if (!file.exists() && data != null) {
                    FileUtils.writeByteArrayToFile(file, data);
                }
                feedback.put("userPhoto", userPhotoUrl + "/" + photoName);

                feedback.put("userType", cockpitRedLightFeedback.getFeedbackUserType());
                feedback.put("content", cockpitRedLightFeedback.getContent());
                feedback.put("feedbackTime",
                        EpointDateUtil.convertDate2String(cockpitRedLightFeedback.getFeedbackTime(),
                                "yyyy-MM-dd HH:mm:ss"));
                // 8.2获取用户附件信息
                JSONArray screenshot = getAttachList(frameAttachInfoNewService9,
                        cockpitRedLightFeedback.getRowguid(),
                        "feedbackfile");
                // Feedback screenshots are attachments tagged "feedbackfile" under the feedback's
                // rowguid.
                feedback.put("screenshot", screenshot);
                // 8.3添加到反馈列表
                feedbackList.add(feedback);
            }

            // 9 标识该用户类别
            if (StringUtil.isNotBlank(userguid) && cockpitRedLight != null) {
                // 9.1 发起用户
                if (userguid.equals(cockpitRedLight.getLaunchUserGuid())) {
                    // The launcher check comes first, so a user who is both launcher and responder
                    // gets 0. Someone who is neither gets no userType key at all.
                    ret.putUserData("userType", 0);
                }
                // 9.2 响应用户
                else if (userguid.equals(cockpitRedLight.getResponseUserGuid())) {
                    ret.putUserData("userType", 1);
                }
            }
            // 10.处理最终结果
            ret.putUserData("redLightDetail", redLightDetail.toString());
            ret.putUserData("basicInfo", basicInfo.toString());
            ret.putUserData("feedbackList", feedbackList.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 确定已办结
     */
    public ReturnData finishRedLight(ReceiveData receiveData)
            throws Exception
    {
        ReturnData ret = new ReturnData();
        String redLightGuid = "";
        String userGuid = "";
        String content = "";
        try {
            // 1.解析报文
            redLightGuid = receiveData.getParam("redLightGuid");
            userGuid = receiveData.getParam("userGuid");
            // A finish requires closing text, which becomes the content of the finish feedback.
            content = receiveData.getParam("content");
            // 2.基本数据校验
            if (StringUtil.isBlank(redLightGuid) || StringUtil.isBlank(userGuid) || StringUtil.isBlank(content)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser finishUser = frameUserService9.getUserByUserField("USERGUID", userGuid);
            if (finishUser == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            CockpitRedLight cockpitRedLight = cockpitRedLightService.getCockpitRedLightByRowguid(redLightGuid);
            if (cockpitRedLight == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("不存在该红灯提醒！");
                return ret;
            }
            // Only the light's launcher or responder may finish it; anyone else is refused before
            // the status checks.
            if (!userGuid.equals(cockpitRedLight.getLaunchUserGuid())
                    && !userGuid.equals(cockpitRedLight.getResponseUserGuid())) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("无权操作该红灯！");
                return ret;
            }
            if (Integer.valueOf(1).equals(cockpitRedLight.getStatus())) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("该红灯已办结！");
                return ret;
            }
            if (Integer.valueOf(3).equals(cockpitRedLight.getStatus())) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("该红灯已撤销！");
                return ret;
            }
            // 3.保存反馈信息
            CockpitRedLightFeedback cockpitRedLightFeedback = new CockpitRedLightFeedback();

            cockpitRedLightFeedback.setRowguid(UUID.randomUUID().toString());
            cockpitRedLightFeedback.setRedlightGuid(redLightGuid);
            // Finish feedback is type 1 with user type 1, whether the caller is the launcher or
            // the responder.
            cockpitRedLightFeedback.setFeedbackType(1);
            cockpitRedLightFeedback.setFeedbackUserGuid(userGuid);
            cockpitRedLightFeedback.setFeedbackUserType(1);
            cockpitRedLightFeedback.setFeedbackTime(new Date());
            cockpitRedLightFeedback.setContent(content);

            cockpitRedLightFeedbackService.insert(cockpitRedLightFeedback);
            operateLogUtil.insertOperateLog("增加",
                    "finishRedLight",
                    "新增了红灯反馈",
                    "cockpit_redlight_feedback",
                    null,
                    "finishRedLight",
                    "finishRedLight");
            // The status moves to 1 after the finish feedback is inserted. No notice is sent by
            // this method.
            cockpitRedLightService.updateStatusByRowguid(redLightGuid, 1);
            operateLogUtil.insertOperateLog("修改",
                    "finishRedLight",
                    "修改了红灯",
                    "cockpit_redlight",
                    null,
                    "finishRedLight",
                    "finishRedLight");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 取消红灯
     */
    public ReturnData cancelRedLight(ReceiveData receiveData)
            throws Exception
    {
        ReturnData ret = new ReturnData();
        String redLightGuid = "";
        String userGuid = "";
        try {
            // 1.解析报文
            redLightGuid = receiveData.getParam("redLightGuid");
            userGuid = receiveData.getParam("userGuid");
            // 2.基本数据校验
            if (StringUtil.isBlank(redLightGuid) || StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser cancelUser = frameUserService9.getUserByUserField("USERGUID", userGuid);
            if (cancelUser == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            CockpitRedLight cockpitRedLight = cockpitRedLightService.getCockpitRedLightByRowguid(redLightGuid);
            if (cockpitRedLight == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("不存在该红灯提醒！");
                return ret;
            }
            // Only the launcher may cancel.
            if (!userGuid.equals(cockpitRedLight.getLaunchUserGuid())) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("无权操作该红灯！");
                return ret;
            }
            // 3.修改红灯状态
            cockpitRedLightService.updateStatusByRowguid(redLightGuid, 3);
            operateLogUtil.insertOperateLog("修改",
                    "finishRedLight",
                    "修改了红灯",
                    "cockpit_redlight",
                    null,
                    "finishRedLight",
                    "finishRedLight");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 根据条件获取所有附件信息
     * 
     * @param attachInfoService
     *            服务
     * @param clientGuid
     *            附件所属的业务主键
     * @param clientTag
     *            分类
     * @return 附件信息数组
     */
    private JSONArray getAttachList(FrameAttachInfoNewService9 attachInfoService, String clientGuid, String clientTag)
    {
        // 初始化附件
        List<FrameAttachInfo> attachList = attachInfoService.getAttachInfoList(clientGuid, clientTag);
        // 初始化返回的JSON数组
        JSONArray attachs = new JSONArray();

        // 设置返回
        if (attachList != null) {
            // When the service returns null the loop is skipped, so callers always get an array,
            // possibly empty.
            for (FrameAttachInfo attachInfo : attachList) {
                JSONObject attach = new JSONObject();
                attach.put("attachFileName", attachInfo.getAttachFileName());
                attach.put("attachLength", attachInfo.getAttachLength());
                // The link is built from the current request's complete URL plus the content path
                // and the attachment guid, so this needs an active request.
                attach.put("attachUrl",
                        WebUtil.getRequestCompleteUrl(ContainerFactory.getContainInfo().getCurrentRequest())
                                + "/rest/attachAction/getContent?isCommondto=true&attachGuid="
                                + attachInfo.getAttachGuid());
                attachs.add(attach);
            }
        }

        return attachs;
    }

    /**
     * 获取红灯反馈列表
     */
    public ReturnData getRedLightFeedbackList(ReceiveData receiveData)
            throws Exception
    {
        // These services are created before the try block, so a failure while constructing them is
        // not turned into an OtherSystemsError reply.
        FrameUserService9 frameUserService9 = new FrameUserService9();
        FrameAttachInfoNewService9 frameAttachInfoNewService9 = new FrameAttachInfoNewService9();
        ReturnData ret = new ReturnData();
        String userGuid = "";
        String feedbackUserType = "";
        String isread = "";
        String redlightguid = "";
        String feedbacktype = "";
        try {
            // Only userguid is required. Each other filter becomes "" when its key is absent.
            userGuid = receiveData.getParam("userguid"); // 角色用户guid
            feedbackUserType = receiveData.isContainsKey("feedbackusertype")
                    ? receiveData.getParam("feedbackusertype")
                    : ""; // 反馈用户类型(0
                          // 发起用户
                          // 1
                          // 响应用户)
            redlightguid = receiveData.isContainsKey("redlightguid") ? receiveData.getParam("redlightguid") : ""; // 红灯主键
            // isread "1" matches rows that readRedLightFeedback has marked.
            isread = receiveData.isContainsKey("isread") ? receiveData.getParam("isread") : ""; // 是否查看，1是 0否
            feedbacktype = receiveData.isContainsKey("feedbacktype") ? receiveData.getParam("feedbacktype") : "";

            // A blank user guid is refused before any query runs.
            if (StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            // 根据条件查找反馈信息
            List<CockpitRedLightFeedback> feedBackList = cockpitRedLightFeedbackService.getFeedBackInfoByFeedbackUserType(-1,
                    0, userGuid, feedbackUserType, redlightguid, isread, feedbacktype);

            String userPhotoUrl = WebUtil.getRequestContextPath(((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest())
                    + "/frame/pages/eianalysemis/cockpit/userphoto";
            String realUserPhotoUrl = ClassPathUtil.getDeployWarPath()
                    + "frame/pages/eianalysemis/cockpit/userphoto";
            JSONArray feedbackArr = new JSONArray();
            // 处理反馈列表中的用户及附件信息
            for (CockpitRedLightFeedback feedBack : feedBackList) {
                JSONObject feedback = new JSONObject();
                // One light lookup runs per feedback row to fetch its title; a missing light
                // leaves the title "".
                CockpitRedLight redLight = cockpitRedLightService.getCockpitRedLightByRowguid(feedBack.getRedlightGuid());
                String redLightTitle = "";
                if (redLight != null) {
                    redLightTitle = redLight.getTitle();
                }
                feedback.put("redLightTitle", redLightTitle);
                feedback.put("redLightGuid", feedBack.getRedlightGuid());
                feedback.put("feedbackGuid", feedBack.getRowguid());
                feedback.put("userName",
                        frameUserService9.getUserNameByUserGuid(feedBack.getFeedbackUserGuid()));
                feedback.put("userPhotoGuid", feedBack.getFeedbackUserGuid());

                String feedbackUserGuid = feedBack.getFeedbackUserGuid();
                byte[] data = frameUserService9.getUserPicContent(feedbackUserGuid);
                // The same name sanitising and write-once caching are used as in
                // getRedLightDetail, so both methods share cached files per user.
                String photoName = String.valueOf(feedbackUserGuid).replaceAll("[^\\w-]", "_");
                File file = FileManagerUtil.createFile(realUserPhotoUrl + File.separator + photoName);
                if (!file.exists() && data != null) {
                    FileUtils.writeByteArrayToFile(file, data);
                }
                feedback.put("userPhoto", userPhotoUrl + "/" + photoName);

                feedback.put("userType", feedBack.getFeedbackUserType());
                feedback.put("content", feedBack.getContent());
                feedback.put("feedbackTime",
                        EpointDateUtil.convertDate2String(feedBack.getFeedbackTime(), "yyyy-MM-dd HH:mm:ss"));

                JSONArray screenshot = getAttachList(frameAttachInfoNewService9,
                        feedBack.getRowguid(),
                        "feedbackfile");
                feedback.put("screenshot", screenshot);
                feedbackArr.add(feedback);
            }
            ret.putUserData("redLightFeedbackList", feedbackArr.toJSONString());
            // total is the size of the returned list, not a separate count query.
            ret.putUserData("total", feedBackList.size());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Marks one feedback row as read by setting isRead to "1" and saving the whole row. The guid
     * is not checked for blanks; a failed lookup answers NoExistStatus.
     */
    public ReturnData readRedLightFeedback(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        try {
            String redFeedbackGuid = receiveData.getParam("redFeedbackGuid");
            CockpitRedLightFeedback feedback = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackByRowguid(redFeedbackGuid);
            if (feedback == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("反馈信息不存在");
                return ret;
            }
            // Setting "1" again on a row that is already read just rewrites the same value.
            feedback.setIsRead("1");
            this.cockpitRedLightFeedbackService.update(feedback);
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }
}
