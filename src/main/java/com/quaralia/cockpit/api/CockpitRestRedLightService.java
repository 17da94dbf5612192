/*
 * Serves the REST calls behind red-light reminders raised on cockpit indicators. The calls list a
 * department's sub-departments and users, launch a red light, list and count a user's red lights,
 * add feedback, show one red light with its feedback thread, and finish a red light. A red light
 * holds status 0 while open and 1 once finished; finishRedLight writes a type-1 feedback row and
 * then sets status 1. The list and detail calls read a finish feedback to get the end time, and
 * getDay turns that into elapsed days. Every public method catches all exceptions as
 * OtherSystemsError in the returned ReturnData. Invalid input returns Error or OtherError with a
 * message.
 */
package com.quaralia.cockpit.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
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
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class CockpitRestRedLightService
{
    /**
     * The one piece of instance state. The launch and finish calls reuse it for their operate-log
     * entries.
     */
    private OperateLogUtil operateLogUtil = new OperateLogUtil();

    /**
     * 方法描述：获取部门，人员列表 参数：@param receiveData 参数：@return 参数：@throws Exception
     */
    public ReturnData getOrganization(ReceiveData receiveData) throws Exception {

        ReturnData ret = new ReturnData();
        String ouGuid = "";
        try {
            // A blank ouGuid skips the existence check below and is passed unchanged into both
            // list queries.
            ouGuid = receiveData.getParam("ouGuid");// 用户归属部门Guid
            FrameOuService9 frameOuService9 = new FrameOuService9();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            // 部门不存在，直接返回
            if (StringUtil.isNotBlank(ouGuid)) {
                // Only a non-blank guid that matches no department ends the call early, with
                // Error.
                FrameOu frameOu = frameOuService9.getOuByOuGuid(ouGuid);
                if (frameOu == null) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                    ret.setDescription("未查询到此部门");
                    return ret;
                }
            }
            // Each child department is reduced to its guid and name. The numeric and boolean
            // arguments here and in the user query are passed through as written.
            List<FrameOu> frameOuList = frameOuService9.listOUByGuid(ouGuid, 2);
            JSONArray ouList = new JSONArray();
            for (FrameOu frameOu : frameOuList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ouGuid", frameOu.getOuguid());
                jsonObject.put("ouName", frameOu.getOuname());
                ouList.add(jsonObject);
            }
            // Users of the same ouGuid are reduced to their guid and display name.
            List<FrameUser> FrameUserList = frameUserService9.listUserByOuGuid(ouGuid, null, null, null, false, true,
                    false, 1);
            JSONArray userList = new JSONArray();
            for (FrameUser frameUser : FrameUserList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userGuid", frameUser.getUserGuid());
                jsonObject.put("userName", frameUser.getDisplayName());
                userList.add(jsonObject);
            }
            // Both arrays return as JSON strings, not nested JSON, under ouList and userList.
            ret.putUserData("ouList", ouList.toString());
            ret.putUserData("userList", userList.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 方法描述：发起红灯 参数：@param receiveData 参数：@return 参数：@throws Exception
     */
    public ReturnData launchRedLight(ReceiveData receiveData) throws Exception {

        ReturnData ret = new ReturnData();
        String redLightGuid = "";
        String cockpitGuid = "";
        String launchUserGuid = "";
        String responseUserGuid = "";
        String content = "";
        try {
            // The red light's key comes from the caller rather than being generated.
            // getRedLightDetail later reads screenshots stored under this guid with the tag
            // REDLIGHT.
            redLightGuid = receiveData.getParam("redLightGuid");// 红灯Guid
            cockpitGuid = receiveData.getParam("cockpitGuid");// 体征指标Guid
            launchUserGuid = receiveData.getParam("launchUserGuid");// 发起人Guid
            responseUserGuid = receiveData.getParam("responseUserGuid");// 责任人Guid
            content = receiveData.getParam("content");// 内容
            // redLightGuid，cockpitGuid，launchUserGuid，responseUserGuid，content不能为空
            if (StringUtil.isBlank(redLightGuid) || StringUtil.isBlank(cockpitGuid)
                    || StringUtil.isBlank(launchUserGuid) || StringUtil.isBlank(responseUserGuid)
                    || StringUtil.isBlank(content)) {
                // All five values are required. One blank value stops the call before any lookup
                // or write.
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            FrameUserService9 frameUserService9 = new FrameUserService9();
            //  发起人不存在，直接返回
            FrameUser launchUser = frameUserService9.getUserByUserField("USERGUID", launchUserGuid);
            if (launchUser == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            // 责任人不存在，直接返回
            FrameUser responseUser = frameUserService9.getUserByUserField("USERGUID", responseUserGuid);
            if (responseUser == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            // 保存红灯
            CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();
            CockpitRedLight cockpitRedLight = new CockpitRedLight();
            cockpitRedLight.setRowguid(redLightGuid);
            cockpitRedLight.setCockpitGuid(cockpitGuid);
            // New red lights start at status 0. getDay measures open rows up to the present, and
            // getRedLightList counts them as progressCount.
            cockpitRedLight.setStatus(0);
            cockpitRedLight.setCreateTime(new Date());
            cockpitRedLight.setLaunchUserGuid(launchUserGuid);
            cockpitRedLight.setResponseUserGuid(responseUserGuid);
            cockpitRedLight.setContent(content);
            // The order is insert, then log, then notify. If the notice throws, the call reports
            // OtherSystemsError even though the row and the log entry already exist.
            cockpitRedLightService.insert(cockpitRedLight);
            operateLogUtil.insertOperateLog("增加", "launchRedLight", "新增了红灯", "cockpit_redlight", null, "launchRedLight",
                    "launchRedLight");
            // 红灯中对责任人发起红灯后，给责任人发送消息
            cockpitRedLightService.sendWarningResultList(cockpitRedLight.getResponseUserGuid(),
                    cockpitRedLight.getLaunchUserGuid(),
                    frameUserService9.getUserNameByUserGuid(cockpitRedLight.getLaunchUserGuid()), "红灯发起");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 方法描述：红灯列表 参数：@param receiveData 参数：@return 参数：@throws Exception
     */
    public ReturnData getRedLightList(ReceiveData receiveData) throws Exception {

        ReturnData ret = new ReturnData();
        String userGuid = "";
        String type = "";
        // getParam overwrites these starting values before they are used, so a blank input is
        // rejected below rather than falling back to them.
        String statusStr = "2";
        String pageNumStr = "0";
        String pageSizeStr = "10";
        try {
            userGuid = receiveData.getParam("userGuid");// 用户Guid
            type = receiveData.getParam("type");// 类型
            statusStr = receiveData.getParam("status");// 状态，0：待处理，1：已处理
            pageNumStr = receiveData.getParam("pageNum");// 页数
            pageSizeStr = receiveData.getParam("pageSize");// 每页最大条数
            // userGuid，type，status，pageNum，pageSize不能为空
            if (StringUtil.isBlank(userGuid) || StringUtil.isBlank(type) || StringUtil.isBlank(statusStr)
                    || StringUtil.isBlank(pageNumStr) || StringUtil.isBlank(pageSizeStr)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            // Status and paging values must parse as integers. A parse failure falls to the catch
            // as OtherSystemsError.
            int status = Integer.parseInt(statusStr);
            // 封装查询
            CockpitRedLight dataBean = new CockpitRedLight();
            dataBean.setStatus(status);
            int pageNum = Integer.parseInt(pageNumStr);
            int pageSize = Integer.parseInt(pageSizeStr);
            CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();
            CockpitRedLightFeedbackService cockpitRedLightFeedbackService = new CockpitRedLightFeedbackService();
            CockpitCardService cockpitCardService = new CockpitCardService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            // 查询获取记录
            List<CockpitRedLight> cockpitRedLightList = cockpitRedLightService.getCockpitRedLightListByCondition(
                    userGuid, type, dataBean, pageNum * pageSize, pageSize);
            JSONArray redLightList = new JSONArray();
            // finishTime starts as the moment of this call. It is replaced only when a red light
            // has a finish feedback. getDay ignores it for status-0 rows.
            Date finishTime = new Date();
            CockpitRedLightFeedback cockpitRedLightFeedback = null;
            for (CockpitRedLight cockpitRedLight : cockpitRedLightList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("redLightGuid", cockpitRedLight.getRowguid());
                jsonObject.put("cockpitName", cockpitCardService.getCardNameByGuid(cockpitRedLight.getCockpitGuid()));
                jsonObject.put("launchUserName",
                        frameUserService9.getUserNameByUserGuid(cockpitRedLight.getLaunchUserGuid()));
                jsonObject.put("responseUserName",
                        frameUserService9.getUserNameByUserGuid(cockpitRedLight.getResponseUserGuid()));
                jsonObject.put("createTime",
                        EpointDateUtil.convertDate2String(cockpitRedLight.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                jsonObject.put("content", cockpitRedLight.getContent());
                jsonObject.put("status", cockpitRedLight.getStatus());
                // The finish feedback is looked up once per listed red light to get the time it
                // was completed.
                cockpitRedLightFeedback = cockpitRedLightFeedbackService
                        .getFinishCockpitRedLightFeedbackByRedlightGuid(cockpitRedLight.getRowguid());
                if (cockpitRedLightFeedback != null) {
                    finishTime = cockpitRedLightFeedback.getFeedbackTime();
                }
                // timeSpent is whole days from getDay. Any status other than 0 or 1 gives 0.
                jsonObject.put("timeSpent", getDay(cockpitRedLight.getStatus(), cockpitRedLight.getCreateTime(),
                        finishTime));
                redLightList.add(jsonObject);
            }
            // 查询总记录数
            int totalCount = cockpitRedLightService.getCockpitRedLightCountByCondition(userGuid, type, dataBean);
            // 待处理进行中的数据
            dataBean.setStatus(0);
            int progressCount = cockpitRedLightService.getCockpitRedLightCountByCondition(userGuid, type, dataBean);
            ret.putUserData("totalCount", totalCount);
            ret.putUserData("progressCount", progressCount);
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
     * 方法描述：计算用时 参数：@param status，createTime，finishTime 参数：@return 返回：天数
     */
    private int getDay(int status, Date createTime, Date finishTime) {

        // Status 0 counts from creation to now, and status 1 from creation to finishTime. Any
        // other status returns 0. In both cases the later date is passed first to
        // compareDateOnDay.
        int day = 0;
        // 待处理
        if (0 == status) {
            day = EpointDateUtil.compareDateOnDay(new Date(), createTime);
        }
        // 已处理
        else if (1 == status) {
            day = EpointDateUtil.compareDateOnDay(finishTime, createTime);
        }
        return day;
    }

    /**
     * 方法描述：红灯反馈 参数：@param receiveData 参数：@return 参数：@throws Exception
     */
    public ReturnData redLightFeedback(ReceiveData receiveData) throws Exception {

        ReturnData ret = new ReturnData();
        String redLightGuid = "";
        String userGuid = "";
        String type = "";
        String content = "";
        try {
            redLightGuid = receiveData.getParam("redLightGuid");// 红灯Guid
            userGuid = receiveData.getParam("userGuid");// 用户Guid
            type = receiveData.getParam("type");// 用户类型，0：发起人，1：责任人
            content = receiveData.getParam("content");// 内容
            // redLightGuid，userGuid，type，content不能为空
            if (StringUtil.isBlank(redLightGuid) || StringUtil.isBlank(userGuid) || StringUtil.isBlank(type)
                    || StringUtil.isBlank(content)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            // The user type must parse as an integer. It is stored as given; per the parameter
            // comment, 0 is the launcher and 1 the responder.
            int userType = Integer.parseInt(type);
            // 保存红灯反馈
            CockpitRedLightFeedbackService cockpitRedLightFeedbackService = new CockpitRedLightFeedbackService();
            CockpitRedLightFeedback cockpitRedLightFeedback = new CockpitRedLightFeedback();
            // Each feedback row gets a random UUID as its key.
            cockpitRedLightFeedback.setRowguid(UUID.randomUUID().toString());
            cockpitRedLightFeedback.setRedlightGuid(redLightGuid);
            // This writes feedback type 0, while finishRedLight writes type 1. This call leaves
            // the red light's status unchanged.
            cockpitRedLightFeedback.setFeedbackType(0);
            cockpitRedLightFeedback.setFeedbackUserGuid(userGuid);
            cockpitRedLightFeedback.setFeedbackUserType(userType);
            cockpitRedLightFeedback.setFeedbackTime(new Date());
            cockpitRedLightFeedback.setContent(content);
            cockpitRedLightFeedbackService.insert(cockpitRedLightFeedback);
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 方法描述：红灯详情 参数：@param receiveData 参数：@return 参数：@throws Exception
     */
    public ReturnData getRedLightDetail(ReceiveData receiveData) throws Exception {

        ReturnData ret = new ReturnData();
        String redLightGuid = "";
        String userguid = "";
        try {
            redLightGuid = receiveData.getParam("redLightGuid");// 红灯Guid
            // userguid is optional. It is used only to report the caller's role at the end.
            userguid = receiveData.getParam("userGuid");// 用户Guid
            // redLightGuid不能为空
            if (StringUtil.isBlank(redLightGuid)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameAttachInfoNewService9 frameAttachInfoNewService9 = new FrameAttachInfoNewService9();
            CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();
            CockpitRedLightFeedbackService cockpitRedLightFeedbackService = new CockpitRedLightFeedbackService();
            CockpitCardService cockpitCardService = new CockpitCardService();
            // If the red light is not found, redLightDetail and basicInfo stay empty objects. The
            // feedback thread is still queried by the guid, and the call succeeds.
            CockpitRedLight cockpitRedLight = cockpitRedLightService.getCockpitRedLightByRowguid(redLightGuid);
            JSONObject redLightDetail = new JSONObject();
            JSONObject basicInfo = new JSONObject();
            if (cockpitRedLight != null) {
                redLightDetail.put("redLightGuid", cockpitRedLight.getRowguid());
                redLightDetail.put("cockpitName", cockpitCardService.getCardNameByGuid(cockpitRedLight.getCockpitGuid()));
                redLightDetail.put("responseUserName",
                        frameUserService9.getUserNameByUserGuid(cockpitRedLight.getResponseUserGuid()));
                redLightDetail.put("createTime",
                        EpointDateUtil.convertDate2String(cockpitRedLight.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                redLightDetail.put("status", cockpitRedLight.getStatus());
                // Without a finish feedback, finishTime stays null and is passed as null to getDay
                // and to both date formatter calls.
                Date finishTime = null;
                CockpitRedLightFeedback cockpitRedLightFeedback = cockpitRedLightFeedbackService
                        .getFinishCockpitRedLightFeedbackByRedlightGuid(cockpitRedLight.getRowguid());
                if (cockpitRedLightFeedback != null) {
                    finishTime = cockpitRedLightFeedback.getFeedbackTime();
                    // The finish text is copied into both result objects, so each view has it.
                    redLightDetail.put("finishContent", cockpitRedLightFeedback.getContent());
                    basicInfo.put("finishContent", cockpitRedLightFeedback.getContent());
                }
                redLightDetail.put("timeSpent",
                        getDay(cockpitRedLight.getStatus(), cockpitRedLight.getCreateTime(), finishTime));
                redLightDetail.put("finishTime", EpointDateUtil.convertDate2String(finishTime, "yyyy-MM-dd HH:mm:ss"));
                basicInfo.put("launchUserName",
                        frameUserService9.getUserNameByUserGuid(cockpitRedLight.getLaunchUserGuid()));
                basicInfo.put("content", cockpitRedLight.getContent());
                basicInfo.put("finishTime", EpointDateUtil.convertDate2String(finishTime, "yyyy-MM-dd HH:mm:ss"));
                // 获取红灯截图
                JSONArray screenshot = this.getAttachList(frameAttachInfoNewService9, cockpitRedLight.getRowguid(),
                        "REDLIGHT");
                // Unlike the top-level fields, the screenshot array is nested directly and is
                // serialized together with basicInfo.
                basicInfo.put("screenshot", screenshot);
            }
            // 查询获取反馈记录
            List<CockpitRedLightFeedback> cockpitRedLightFeedbackList = cockpitRedLightFeedbackService
                    .getFeedbackCockpitRedLightFeedbackListByRedlightGuid(redLightGuid);
            JSONArray feedbackList = new JSONArray();
            // userPhotoUrl is the public path built from the request's context path.
            // realUserPhotoUrl is the matching folder under the deployed war, where photo files
            // are written.
            String userPhotoUrl = WebUtil.getRequestContextPath(
                    ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest())
                    + "/frame/pages/eianalysemis/cockpit/userphoto";
            String realUserPhotoUrl = ClassPathUtil.getDeployWarPath() + "frame/pages/eianalysemis/cockpit/userphoto";
            FileManagerUtil.isExistFileDir(realUserPhotoUrl, true);
            for (CockpitRedLightFeedback cockpitRedLightFeedback : cockpitRedLightFeedbackList) {
                JSONObject feedback = new JSONObject();
                feedback.put("feedbackGuid", cockpitRedLightFeedback.getRowguid());
                feedback.put("userName",
                        frameUserService9.getUserNameByUserGuid(cockpitRedLightFeedback.getFeedbackUserGuid()));
                feedback.put("userPhotoGuid", cockpitRedLightFeedback.getFeedbackUserGuid());
                String userGuid = cockpitRedLightFeedback.getFeedbackUserGuid();
                // Each feedback author's photo is cached as a file named after the user guid.
                // Characters other than word characters and hyphens become underscores, so the
                // name cannot contain path separators: "a/b.c" becomes "a_b_c".
                byte[] data = frameUserService9.getUserPicContent(userGuid);
                String photoName = String.valueOf(userGuid).replaceAll("[^\\w-]", "_");
                File file = FileManagerUtil.createFile(realUserPhotoUrl + File.separator + photoName);
                // The file is written only when it does not exist yet and the user has picture
                // bytes. The URL is returned either way, even when no file was written.
                if (!file.exists()) {
                    if (data != null) {
                        FileUtils.writeByteArrayToFile(file, data);
                    }
                }
                feedback.put("userPhoto", userPhotoUrl + "/" + photoName);
                feedback.put("userType", cockpitRedLightFeedback.getFeedbackUserType());
                feedback.put("content", cockpitRedLightFeedback.getContent());
                feedback.put("feedbackTime", EpointDateUtil.convertDate2String(cockpitRedLightFeedback.getFeedbackTime(),
                        "yyyy-MM-dd HH:mm:ss"));
                feedbackList.add(feedback);
            }
            // 返回角色
            if (StringUtil.isNotBlank(userguid) && cockpitRedLight != null) {
                if (userguid.equals(cockpitRedLight.getLaunchUserGuid())) {
                    ret.putUserData("userType", 0);
                }
                else if (userguid.equals(cockpitRedLight.getResponseUserGuid())) {
                    ret.putUserData("userType", 1);
                }
            }
            // All three parts are returned as JSON strings.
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
     * 方法描述：完成红灯 参数：@param receiveData 参数：@return 参数：@throws Exception
     */
    public ReturnData finishRedLight(ReceiveData receiveData) throws Exception {

        ReturnData ret = new ReturnData();
        String redLightGuid = "";
        String userGuid = "";
        String content = "";
        try {
            redLightGuid = receiveData.getParam("redLightGuid");// 红灯Guid
            userGuid = receiveData.getParam("userGuid");// 用户Guid
            content = receiveData.getParam("content");// 内容
            // redLightGuid，userGuid，content不能为空
            if (StringUtil.isBlank(redLightGuid) || StringUtil.isBlank(userGuid)
                    || StringUtil.isBlank(content)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();
            CockpitRedLightFeedbackService cockpitRedLightFeedbackService = new CockpitRedLightFeedbackService();
            // 只有红灯的发起人或责任人可以完成红灯
            CockpitRedLight cockpitRedLight = cockpitRedLightService.getCockpitRedLightByRowguid(redLightGuid);
            // A missing red light and an unauthorized user both return OtherError before anything
            // is written.
            if (cockpitRedLight == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                ret.setDescription("不存在该红灯提醒！");
                return ret;
            }
            // The caller must be the launcher or the responder of this red light.
            if (!userGuid.equals(cockpitRedLight.getLaunchUserGuid())
                    && !userGuid.equals(cockpitRedLight.getResponseUserGuid())) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                ret.setDescription("无权操作该红灯！");
                return ret;
            }
            //保存反馈结果
            CockpitRedLightFeedback cockpitRedLightFeedback = new CockpitRedLightFeedback();
            cockpitRedLightFeedback.setRowguid(UUID.randomUUID().toString());
            cockpitRedLightFeedback.setRedlightGuid(redLightGuid);
            // Type 1 sets this entry apart from redLightFeedback's type 0. The user type is
            // written as 1 even when the launcher finishes the red light.
            cockpitRedLightFeedback.setFeedbackType(1);
            cockpitRedLightFeedback.setFeedbackUserGuid(userGuid);
            cockpitRedLightFeedback.setFeedbackUserType(1);
            cockpitRedLightFeedback.setFeedbackTime(new Date());
            cockpitRedLightFeedback.setContent(content);
            cockpitRedLightFeedbackService.insert(cockpitRedLightFeedback);
            operateLogUtil.insertOperateLog("增加", "finishRedLight", "新增了红灯反馈", "cockpit_redlight_feedback", null,
                    "finishRedLight", "finishRedLight");
            // 改变红灯状态为完成
            cockpitRedLightService.updateStatusByRowguid(redLightGuid, 1);
            operateLogUtil.insertOperateLog("修改", "finishRedLight", "修改了红灯", "cockpit_redlight", null, "finishRedLight",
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
     * Uses the same attachment-to-JSON mapping as the feedback service, but filters by clientTag
     * as well as clientGuid. A null list gives an empty array.
     */
    private JSONArray getAttachList(FrameAttachInfoNewService9 attachInfoService, String clientGuid, String clientTag) {

        List<FrameAttachInfo> attachList = attachInfoService.getAttachInfoList(clientGuid, clientTag);
        JSONArray attachs = new JSONArray();
        if (attachList != null) {
            for (FrameAttachInfo attachInfo : attachList) {
                JSONObject attach = new JSONObject();
                attach.put("attachFileName", attachInfo.getAttachFileName());
                attach.put("attachLength", attachInfo.getAttachLength());
                attach.put("attachUrl",
                        WebUtil.getRequestCompleteUrl(ContainerFactory.getContainInfo().getCurrentRequest())
                                + "/rest/attachAction/getContent?isCommondto=true&attachGuid="
                                + attachInfo.getAttachGuid());
                attachs.add(attach);
            }
        }
        return attachs;
    }
}
