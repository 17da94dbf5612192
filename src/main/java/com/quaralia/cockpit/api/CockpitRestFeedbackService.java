/*
 * Serves three REST-style calls for user problem feedback: creating a feedback record, paging
 * through one submitter's records, and showing one record with its latest reply. Each public
 * method reads string parameters from ReceiveData and opens one DAO through a platform service. It
 * builds the other services on that same DAO, which is closed once in finally. Results and errors
 * travel back in a ReturnData: checks that fail set Error or OtherError with a message, and any
 * exception is caught and reported as OtherSystemsError with its message. Attachments become JSON
 * entries whose download URL is built from the current request.
 */
package com.quaralia.cockpit.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNorm;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNormHistory;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormHistoryService;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormService;
import com.quaralia.cockpit.common.CodeDic.ReturnStatus;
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

public class CockpitRestFeedbackService {

    /**
     * 新增问题反馈 <br/>
     * <p>
     * {"rowGuid":"","feedbackTitle":"","feedbackDescribe":"","submitter":""} <br/>
     */
    public ReturnData insertFeedback(ReceiveData receiveData) throws Exception {
        // On success this object is returned without any status being set, so the caller sees
        // ReturnData's default status.
        ReturnData ret = new ReturnData();
        FrameOuService9 ouService = null;
        FrameUserService9 userService = null;
        CockpitFeedbackNormService feedbackNormService = null;
        try {
            String rowGuid = receiveData.getParam("rowGuid");
            String feedbackTitle = receiveData.getParam("feedbackTitle");
            String feedbackDescribe = receiveData.getParam("feedbackDescribe");
            String submitter = receiveData.getParam("submitter");
            ouService = new FrameOuService9();
            // The user and feedback services reuse the department service's DAO, so the single
            // close in finally releases what all three used.
            userService = new FrameUserService9(ouService.getDao());
            feedbackNormService = new CockpitFeedbackNormService(ouService.getDao());
            // The submitter's department is looked up by user guid. Without it the record cannot
            // carry submitOu, so the call stops with Error before anything is written.
            FrameOu ou = ouService.getOuByUserGuid(submitter);
            String ouGuid = "";
            if (ou == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("发起人部门获取失败，请联系管理员");
                return ret;
            } else {
                ouGuid = ou.getOuguid();
            }
            CockpitFeedbackNorm feedbackNorm = new CockpitFeedbackNorm();
            // The row key comes from the caller rather than being generated here.
            // getMyFeedbackDetail later finds both the record and its attachments by this same
            // guid.
            feedbackNorm.setRowGuid(rowGuid);
            feedbackNorm.setFeedbackTitle(feedbackTitle);
            feedbackNorm.setFeedbackDescribe(feedbackDescribe);
            feedbackNorm.setSubmitter(submitter);
            feedbackNorm.setSubmitOu(ouGuid);
            feedbackNorm.setSubmitTime(new Date());
            // Status "0" is stored as the starting value. The list and detail calls show any
            // status other than "1" as pending (待反馈).
            feedbackNorm.setStatus("0");
            feedbackNormService.getDao().insert(feedbackNorm);
            // Logs the creation with the submitter's display name. This runs only after the insert
            // has returned.
            new OperateLogUtil().insertOperateLog("增加", userService.getUserNameByUserGuid(submitter) + "问题反馈(接口)",
                    "新增了问题反馈，问题标题为：" + feedbackTitle, "cockpit_feedback_norm", null, "问题反馈(接口)", "问题反馈(接口)");
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from any step, including the DAO, end here. They are reported through ret
            // instead of being thrown to the caller.
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        } finally {
            // ouService is still null only if reading parameters threw before it was built. The
            // check keeps a NullPointerException from replacing that result.
            if (ouService != null) {
                ouService.getDao().close();
            }
        }
    }

    /**
     * 获取我的问题反馈列表 <br/>
     * <p>{"userGuid":"","pageSize":"","pageIndex":""} <br/>
     */
    public ReturnData getMyFeedbackList(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        FrameUserService9 userService = null;
        CockpitFeedbackNormService feedbackNormService = null;
        try {
            String userGuid = receiveData.getParam("userGuid");
            String size = receiveData.getParam("pageSize");
            String index = receiveData.getParam("pageIndex");
            // Page size defaults to 10 and the page index defaults to 0. A value that is not
            // numeric throws NumberFormatException, which the catch reports as OtherSystemsError.
            int pageSize = StringUtil.isNotBlank(size) ? Integer.parseInt(size) : 10;
            int pageNum = StringUtil.isNotBlank(index) ? Integer.parseInt(index) : 0;
            // The blank check comes after the parsing, so a bad page value is reported before a
            // missing user.
            if (StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("用户标识不能为空");
                return ret;
            }
            userService = new FrameUserService9();
            feedbackNormService = new CockpitFeedbackNormService(userService.getDao());
            JSONArray cockpitFeedbackArray = new JSONArray();
            // The offset is pageSize * pageNum, so the index counts from zero: size 10 and index 2
            // fetch rows from offset 20 onward. The second argument is passed as null.
            List<CockpitFeedbackNorm> feedbackNormList = feedbackNormService.getMyFeedbackNormList(userGuid, null,
                    pageSize * pageNum, pageSize);
            for (CockpitFeedbackNorm feedbackNorm : feedbackNormList) {
                JSONObject feedback = new JSONObject();
                feedback.put("rowGuid", feedbackNorm.getRowGuid());
                feedback.put("feedbackTitle", feedbackNorm.getFeedbackTitle());
                feedback.put("feedbackDescribe", feedbackNorm.getFeedbackDescribe());
                feedback.put("feedbackSubmitter", feedbackNorm.getSubmitter());
                feedback.put("feedbackUserName", userService.getUserNameByUserGuid(feedbackNorm.getSubmitter()));
                feedback.put("submitTime",
                        EpointDateUtil.convertDate2String(feedbackNorm.getSubmitTime(), "yyyy-MM-dd HH:mm:ss"));
                feedback.put("status", "1".equals(feedbackNorm.getStatus()) ? "已反馈" : "待反馈");

                // A new attachment service is built for each row, but on the shared DAO, so
                // nothing extra needs closing.
                FrameAttachInfoNewService9 attachInfoService = new FrameAttachInfoNewService9(userService.getDao());
                JSONArray screenshot = getAttachList(attachInfoService, feedbackNorm.getRowGuid());
                // The attachment array is stored as a JSON string value, not as a nested array, so
                // a client must parse it a second time.
                feedback.put("file", screenshot.toJSONString());

                cockpitFeedbackArray.add(feedback);
            }
            ret.putUserData("cockpitFeedbackList", cockpitFeedbackArray.toJSONString());
            // totalCount counts all of the user's records regardless of paging. A client can
            // derive the page count from it: 23 records at size 10 give 3 pages.
            ret.putUserData("totalCount", feedbackNormService.getMyFeedbackNormCount(userGuid, null));
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        } finally {
            if (userService != null) {
                userService.getDao().close();
            }
        }
    }

    /**
     * 获取我的问题反馈详情 <br/>
     * <p>{"feedbackGuid":"","userGuid":""}<br/>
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
            // The attachment, feedback and history services below all share this service's DAO,
            // which finally closes.
            userService = new FrameUserService9();
            attachInfoNewService9 = new FrameAttachInfoNewService9(userService.getDao());
            feedbackNormService = new CockpitFeedbackNormService(userService.getDao());
            feedbackNormHistoryService = new CockpitFeedbackNormHistoryService(userService.getDao());
            CockpitFeedbackNorm feedbackNorm = feedbackNormService.getFeedbackNormByRowGuid(feedbackGuid);
            // A record counts as missing if it is null or isEmpty(). Both cases lead to the Error
            // branch at the end.
            if (feedbackNorm != null && !feedbackNorm.isEmpty()) {
                String submitter = feedbackNorm.getSubmitter();
                // Only the submitter may read the detail. If userGuid is absent, this call throws
                // and the catch reports OtherSystemsError.
                if (!userGuid.equals(submitter)) {
                    ret.setReturnStatus(ReturnStatus.Error);
                    ret.setDescription("当前用户不是该问题反馈的反馈人，无法获取问题反馈详情！");
                    return ret;
                }
                ret.putUserData("feedbackTitle", feedbackNorm.getFeedbackTitle());
                ret.putUserData("feedbackDescribe", feedbackNorm.getFeedbackDescribe());
                // 反馈人guid
                ret.putUserData("feedbackSubmitter", feedbackNorm.getSubmitter());
                // 反馈人姓名
                ret.putUserData("feedbackUserName", userService.getUserNameByUserGuid(feedbackNorm.getSubmitter()));
                ret.putUserData("submitTime",
                        EpointDateUtil.convertDate2String(feedbackNorm.getSubmitTime(), "yyyy-MM-dd HH:mm:ss"));
                ret.putUserData("status", "1".equals(feedbackNorm.getStatus()) ? "已反馈" : "待反馈");

                // 反馈图片
                JSONArray feedbackFile = getAttachList(attachInfoNewService9, feedbackGuid);
                ret.putUserData("feedbackFile", feedbackFile.toJSONString());

                // Only the latest reply is shown. A null result would throw at isEmpty() and be
                // reported as OtherSystemsError.
                CockpitFeedbackNormHistory feedbackNormHistory = feedbackNormHistoryService
                        .getLatestFeedbackNormHistory(feedbackGuid);
                if (!feedbackNormHistory.isEmpty()) {
                    // 回复人姓名
                    ret.putUserData("replyUserName",
                            userService.getUserNameByUserGuid(feedbackNormHistory.getFeedbackPerson()));
                    // 回复说明
                    ret.putUserData("replyDescribe", feedbackNormHistory.getFeedbackDescribe());
                    // 回复时间
                    ret.putUserData("replyTime",
                            EpointDateUtil.convertDate2String(feedbackNormHistory.getFeedBackTime(),
                                    "yyyy-MM-dd HH:mm:ss"));
                    // 回复图片
                    JSONArray replyImg = getAttachList(attachInfoNewService9, feedbackNormHistory.getRowGuid());
                    ret.putUserData("replyImg", replyImg.toJSONString());
                } else {
                    // Without a reply, the four reply keys are still filled with empty strings, so
                    // clients always find them. replyImg is then "" rather than an empty JSON
                    // array.
                    ret.putUserData("replyUserName", "");
                    ret.putUserData("replyDescribe", "");
                    ret.putUserData("replyTime", "");
                    ret.putUserData("replyImg", "");
                }

            } else {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("问题反馈不存在，请联系管理员");
            }
            // Reached both with the filled detail and with the not-found Error.
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        } finally {
            if (userService != null) {
                userService.getDao().close();
            }
        }
    }

    /**
     * 获取附件列表
     *
     * @param attachInfoService 附件信息服务
     * @param clientGuid        业务主键
     * @return clientGuid对应的业务附件
     */
    private JSONArray getAttachList(FrameAttachInfoNewService9 attachInfoService, String clientGuid) {
        // Each attachment becomes its file name, its length and a URL to the attachAction content
        // service. The URL's prefix comes from WebUtil's complete URL of the current request.
        List<FrameAttachInfo> attachList = attachInfoService.getAttachInfoList(clientGuid);
        JSONArray attachs = new JSONArray();

        // A null list yields an empty array, so callers can always call toJSONString on the
        // result.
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
