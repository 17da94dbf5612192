/*
 * Serves three feedback requests for the cockpit: recording a new feedback row, paging a user's
 * own feedback, and showing one feedback with its latest reply. Each method reads its parameters
 * from ReceiveData, builds its services on one shared DAO taken from the first service it creates,
 * and closes that DAO in finally. On success the ReturnData keeps its default status. Any
 * exception is printed and reported as OtherSystemsError with its message, while expected failures
 * return OtherError with a text. getAttachList turns the attachments of a guid into a JSON array
 * with download URLs for both the list and the detail views.
 */
package com.quaralia.cockpit.normapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNorm;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNormHistory;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormHistoryService;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormService;
import com.quaralia.cockpit.common.CodeDic;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.util.OperateLogUtil;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.web.WebUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.Date;
import java.util.List;

/**
 * 问题反馈接口
 */
public class CockpitRestFeedbackService {

    /**
     * 问题反馈
     */
    public ReturnData insertFeedback(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        FrameOuService9 ouService = null;
        FrameUserService9 userService = null;
        CockpitFeedbackNormService feedbackNormService = null;
        try {
            String rowGuid = receiveData.getParam("rowGuid");
            String feedbackTitle = receiveData.getParam("feedbackTitle");
            String feedbackDescribe = receiveData.getParam("feedbackDescribe");
            String submitter = receiveData.getParam("submitter");
            String cockpitGuid = receiveData.getParam("cockpitGuid");
            String columnGuid = receiveData.getParam("columnGuid");
            String projectCateGuid = receiveData.getParam("projectCateGuid");
            String projectGuid = receiveData.getParam("projectGuid");
            String plateGuid = receiveData.getParam("plateGuid");
            String cardCateGuid = receiveData.getParam("cardCateGuid");
            String cardGuid = receiveData.getParam("cardGuid");
            String normGuid = receiveData.getParam("normGuid");

            ouService = new FrameOuService9();
            // The user and feedback services are built on the OU service's DAO, so all three share
            // one DAO and the single close in finally releases it. The OU service must therefore
            // be created first.
            userService = new FrameUserService9(ouService.getDao());
            feedbackNormService = new CockpitFeedbackNormService(ouService.getDao());
            // The submitter's department is the only check made before inserting. If no OU is
            // found, the method returns OtherError without writing anything, and the finally block
            // still closes the DAO.
            FrameOu ou = ouService.getOuByUserGuid(submitter);
            String ouGuid = "";
            if (ou == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                ret.setDescription("发起人部门获取失败，请联系管理员");
                return ret;
            }
            else {
                ouGuid = ou.getOuguid();
            }

            CockpitFeedbackNorm feedbackNorm = new CockpitFeedbackNorm();
            // The row guid is taken from the request as given; nothing here generates one or
            // checks it for blank or duplicate values.
            feedbackNorm.setRowGuid(rowGuid);
            feedbackNorm.setFeedbackTitle(feedbackTitle);
            feedbackNorm.setFeedbackDescribe(feedbackDescribe);
            feedbackNorm.setSubmitter(submitter);
            feedbackNorm.setSubmitOu(ouGuid);
            feedbackNorm.setSubmitTime(new Date());
            // New feedback starts with status "0". The list and detail views label only "1" as
            // answered, so "0" shows as awaiting a reply.
            feedbackNorm.setStatus("0");
            feedbackNorm.setCockpitGuid(cockpitGuid);
            feedbackNorm.setColumnGuid(columnGuid);
            feedbackNorm.setProjectCateGuid(projectCateGuid);
            feedbackNorm.setProjectGuid(projectGuid);
            feedbackNorm.setPlateGuid(plateGuid);
            feedbackNorm.setCardCateGuid(cardCateGuid);
            feedbackNorm.setCardGuid(cardGuid);
            feedbackNorm.setNormGuid(normGuid);
            feedbackNormService.getDao().insert(feedbackNorm);

            // The log runs after the insert, so if it throws, the caller gets OtherSystemsError
            // even though the insert above has already been issued.
            new OperateLogUtil().insertOperateLog("增加", userService.getUserNameByUserGuid(submitter) + "问题反馈(接口)",
                    "新增了问题反馈，问题标题为：" + feedbackTitle, "cockpit_feedback_norm", null, "问题反馈(接口)", "问题反馈(接口)");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        finally {
            // Closing the OU service's DAO releases the one DAO shared by every service in this
            // method, whether it ends in success, an early return or an exception.
            if (ouService != null) {
                ouService.getDao().close();
            }
        }
        return ret;
    }

    /**
     * 查询我的问题反馈列表
     */
    public ReturnData getMyFeedbackList(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        FrameUserService9 userService = null;
        CockpitFeedbackNormService feedbackNormService = null;
        try {
            String userGuid = receiveData.getParam("userGuid");
            String status = "";
            // A missing status key leaves status empty, and that empty value is passed unchanged
            // to both the list query and the count query.
            if (receiveData.isContainsKey("status")) {
                status = receiveData.getParam("status");
            }
            String size = receiveData.getParam("pageSize");
            String index = receiveData.getParam("pageIndex");
            // pageSize defaults to 10 and pageIndex to 1 when blank. Non-numeric text throws
            // NumberFormatException, which the catch reports as OtherSystemsError.
            int pageSize = StringUtil.isNotBlank(size) ? Integer.parseInt(size) : 10;
            int pageNum = StringUtil.isNotBlank(index) ? Integer.parseInt(index) : 1;
            // userGuid is checked only after the paging values are parsed but before any service
            // is created, so an early return here leaves nothing to close.
            if (StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                ret.setDescription("用户标识不能为空");
                return ret;
            }
            userService = new FrameUserService9();
            feedbackNormService = new CockpitFeedbackNormService(userService.getDao());
            JSONArray cockpitFeedbackArray = new JSONArray();
            // The offset is pageSize * (pageIndex - 1): pageSize 10 and pageIndex 3 give offset 20
            // and up to 10 rows, while a pageIndex of 0 would give offset -10.
            List<CockpitFeedbackNorm> feedbackNormList = feedbackNormService.getMyFeedbackNormList(userGuid, status,
                    pageSize * (pageNum - 1), pageSize);
            for (CockpitFeedbackNorm feedbackNorm : feedbackNormList) {
                JSONObject feedback = new JSONObject();
                feedback.put("rowGuid", feedbackNorm.getRowGuid());
                feedback.put("feedbackTitle", feedbackNorm.getFeedbackTitle());
                feedback.put("feedbackDescribe", feedbackNorm.getFeedbackDescribe());
                feedback.put("feedbackSubmitter", feedbackNorm.getSubmitter());
                // Each row costs a user-name lookup and an attachment query, both on the shared
                // DAO.
                feedback.put("feedbackUserName", userService.getUserNameByUserGuid(feedbackNorm.getSubmitter()));
                feedback.put("submitTime",
                        EpointDateUtil.convertDate2String(feedbackNorm.getSubmitTime(), "yyyy-MM-dd HH:mm:ss"));
                feedback.put("status", "1".equals(feedbackNorm.getStatus()) ? "已反馈" : "待反馈");

                // A new attachment service is built for each row on the same DAO, and attachments
                // are looked up by the feedback's row guid.
                JSONArray screenshot = getAttachList(new FrameAttachInfoNewService9(userService.getDao()),
                        feedbackNorm.getRowGuid());
                feedback.put("file", screenshot);

                cockpitFeedbackArray.add(feedback);
            }
            // The list is returned as a JSON string. totalCount comes from a separate count query
            // with the same user and status filter, so it counts all matching rows, not just this
            // page.
            ret.putUserData("cockpitFeedbackList", cockpitFeedbackArray.toJSONString());
            ret.putUserData("totalCount", feedbackNormService.getMyFeedbackNormCount(userGuid, status));
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        finally {
            if (userService != null) {
                userService.getDao().close();
            }
        }
        return ret;
    }

    /**
     * 获取问题反馈详情
     */
    public ReturnData getMyFeedbackDetail(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        FrameUserService9 userService = null;
        FrameAttachInfoNewService9 attachInfoNewService9 = null;
        CockpitFeedbackNormService feedbackNormService = null;
        CockpitFeedbackNormHistoryService feedbackNormHistoryService = null;
        try {
            String feedbackGuid = receiveData.getParam("feedbackGuid");
            String userGuid = receiveData.getParam("userGuid");
            userService = new FrameUserService9();
            attachInfoNewService9 = new FrameAttachInfoNewService9(userService.getDao());
            feedbackNormService = new CockpitFeedbackNormService(userService.getDao());
            feedbackNormHistoryService = new CockpitFeedbackNormHistoryService(userService.getDao());
            CockpitFeedbackNorm feedbackNorm = feedbackNormService.getFeedbackNormByRowGuid(feedbackGuid);
            // A missing feedback is detected here as an empty entity rather than null, and it
            // falls to the else branch with OtherError.
            if (!feedbackNorm.isEmpty()) {
                String submitter = feedbackNorm.getSubmitter();
                // Only the submitter may read the detail. A null userGuid throws here, which the
                // catch reports as OtherSystemsError.
                if (!userGuid.equals(submitter)) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                    ret.setDescription("当前用户不是该问题反馈的反馈人，无法获取问题反馈详情！");
                    return ret;
                }
                ret.putUserData("feedbackTitle", feedbackNorm.getFeedbackTitle());
                ret.putUserData("feedbackDescribe", feedbackNorm.getFeedbackDescribe());
                ret.putUserData("feedbackSubmitter", feedbackNorm.getSubmitter());
                ret.putUserData("feedbackUserName", userService.getUserNameByUserGuid(feedbackNorm.getSubmitter()));
                ret.putUserData("submitTime",
                        EpointDateUtil.convertDate2String(feedbackNorm.getSubmitTime(), "yyyy-MM-dd HH:mm:ss"));
                ret.putUserData("status", "1".equals(feedbackNorm.getStatus()) ? "已反馈" : "待反馈");
                // Attachments of the feedback itself are keyed by the feedback guid, while the
                // reply's images below are keyed by the history row's guid.
                JSONArray feedbackFile = getAttachList(attachInfoNewService9, feedbackGuid);
                ret.putUserData("feedbackFile", feedbackFile.toJSONString());

                // Only the most recent history entry is shown as the reply; earlier replies are
                // not returned.
                CockpitFeedbackNormHistory feedbackNormHistory = feedbackNormHistoryService
                        .getLatestFeedbackNormHistory(feedbackGuid);
                if (!feedbackNormHistory.isEmpty()) {
                    ret.putUserData("replyUserName",
                            userService.getUserNameByUserGuid(feedbackNormHistory.getFeedbackPerson()));
                    ret.putUserData("replyDescribe", feedbackNormHistory.getFeedbackDescribe());
                    ret.putUserData("replyTime",
                            EpointDateUtil.convertDate2String(feedbackNormHistory.getFeedBackTime(),
                                    "yyyy-MM-dd HH:mm:ss"));
                    JSONArray replyImg = getAttachList(attachInfoNewService9, feedbackNormHistory.getRowGuid());
                    ret.putUserData("replyImg", replyImg.toJSONString());
                }
                else {
                    // With no reply, every reply key is still set to an empty string so the
                    // response always carries the same keys. In that case replyImg is "" rather
                    // than an empty JSON array.
                    ret.putUserData("replyUserName", "");
                    ret.putUserData("replyDescribe", "");
                    ret.putUserData("replyTime", "");
                    ret.putUserData("replyImg", "");
                }
            }
            else {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                ret.setDescription("问题反馈不存在，请联系管理员");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        finally {
            if (userService != null) {
                userService.getDao().close();
            }
        }
        return ret;
    }

    /**
     * Returns an empty array, never null, when the service yields no list. Each entry holds the
     * file name, the length, and a URL built from the complete URL of the request the container
     * reports as current plus the getContent path with the attach guid.
     */
    private JSONArray getAttachList(FrameAttachInfoNewService9 attachInfoService, String clientGuid) {
        List<FrameAttachInfo> attachList = attachInfoService.getAttachInfoList(clientGuid);
        JSONArray attachs = new JSONArray();
        if (attachList != null) {
            for (FrameAttachInfo attachInfo : attachList) {
                JSONObject attach = new JSONObject();
                attach.put("attachFileName", attachInfo.getAttachFileName());
                attach.put("attachLength", attachInfo.getAttachLength());
                attach.put("attachUrl", WebUtil.getRequestCompleteUrl(ContainerFactory.getContainInfo().getCurrentRequest())
                        + "/rest/attachAction/getContent?isCommondto=true&attachGuid=" + attachInfo.getAttachGuid());
                attachs.add(attach);
            }
        }
        return attachs;
    }

}
