/*
 * Runs a supervision workflow for a cockpit: launching, listing, showing, editing, extending,
 * urging, forwarding, signing for, requesting and deciding deadline delays, feedback, finishing,
 * and coordination with an external intermediate platform. Each public method reads parameters
 * from a ReceiveData, loads the supervise row, checks the caller's role against its launcher or
 * responsible user, updates the cockpit_supervise row, and appends a cockpit_supervise_process row
 * as a trail. Every database write is followed by a call to the shared OperateLogUtil. Exceptions
 * are caught inside each method and reported through the returned ReturnData.
 */
package com.quaralia.cockpit.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.code.service.CodeItemsService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSupervise;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSuperviseFeeedback;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSuperviseProcess;
import com.quaralia.cockpit.cockpitplate.service.CockpitSuperviseFeeedbackService;
import com.quaralia.cockpit.cockpitplate.service.CockpitSuperviseProcessService;
import com.quaralia.cockpit.cockpitplate.service.CockpitSuperviseService;
import com.quaralia.cockpit.common.CodeDic.ReturnStatus;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.util.OperateLogUtil;
import com.quaralia.cockpit.util.SqlCondition;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.httpclient.HttpUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.web.WebUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 
 * [重要-重点-督办]REST接口
 * 
 */
public class CockpitRestSuperviseService {

    /**
     * One OperateLogUtil per instance of this class, shared by every method. Each insert or update
     * below is followed by one insertOperateLog call naming the action text, the method name and
     * the table written, so a new write should get a matching log call.
     */
    private OperateLogUtil operateLogUtil = new OperateLogUtil();

    /**
     * 
     * @param receiveData<br>
     *            superviseGuid uuid 必传<br>
     *            cockpitGuid 驾驶舱Guid 必传<br>
     *            superviseName 督办名称 必传<br>
     *            launchUserGuid 发起人Guid 必传<br>
     *            responseUserGuid 责任人Guid 必传<br>
     *            startTime 开始时间 格式：yyyy-MM-dd HH:mm 可传，默认当前时间<br>
     *            endTime 截止时间 格式：yyyy-MM-dd HH:mm 可传，默认当前时间<br>
     *            content 督办内容 必传<br>
     * @return<br>
     */
    @SuppressWarnings("rawtypes")
    public ReturnData launchSupervise(ReceiveData receiveData) throws Exception {
        // ret keeps its default status unless validation fails or an exception is caught, so a
        // successful launch returns it with no user data attached.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            // The caller supplies the supervise row guid instead of the method generating one; the
            // same value becomes the supervise key and the superviseguid of the first process row,
            // so the client can already refer to the new item.
            String rowGuid = receiveData.getParam("superviseGuid");
            String cockpitGuid = receiveData.getParam("cockpitGuid");
            String superviseName = receiveData.getParam("superviseName");
            String launchUserGuid = receiveData.getParam("launchUserGuid");
            String responseUserGuid = receiveData.getParam("responseUserGuid");
            String startTime = receiveData.getParam("startTime");
            String endTime = receiveData.getParam("endTime");
            String content = receiveData.getParam("content");
            // All six required values are checked together before anything is written. A blank one
            // returns OtherError, not the OtherSystemsError the other failures use, and no row is
            // inserted. startTime and endTime are left out because they get defaults below.
            if (StringUtil.isBlank(rowGuid) || StringUtil.isBlank(cockpitGuid) || StringUtil.isBlank(superviseName)
                    || StringUtil.isBlank(launchUserGuid) || StringUtil.isBlank(responseUserGuid)
                    || StringUtil.isBlank(content)) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("参数不能为空，请检查必填项！");
                return ret;
            }
            // A missing time falls back to the current minute, formatted and later parsed with the
            // same "yyyy-MM-dd HH:mm" pattern, so seconds are dropped: a call at 14:05:37 stores
            // 14:05. With endTime omitted, the deadline is already before the current instant, and
            // getTimeSpentBySupervise reports "已超时" from the first listing.
            if (StringUtil.isBlank(startTime)) {
                startTime = EpointDateUtil.convertDate2String(new Date(), "yyyy-MM-dd HH:mm");
            }
            if (StringUtil.isBlank(endTime)) {
                endTime = EpointDateUtil.convertDate2String(new Date(), "yyyy-MM-dd HH:mm");
            }
            CockpitSupervise cockpitSupervise = new CockpitSupervise();
            cockpitSupervise.setRowguid(rowGuid);
            cockpitSupervise.setCockpitguid(cockpitGuid);
            cockpitSupervise.setSupervisename(superviseName);
            cockpitSupervise.setLaunchuserguid(launchUserGuid);
            cockpitSupervise.setResponseuserguid(responseUserGuid);
            cockpitSupervise.setStarttime(EpointDateUtil.convertString2Date(startTime, "yyyy-MM-dd HH:mm"));
            cockpitSupervise.setEndtime(EpointDateUtil.convertString2Date(endTime, "yyyy-MM-dd HH:mm"));
            cockpitSupervise.setContent(content);
            // Status 0 is the unsigned state. updateSupervise allows edits only while the status
            // is still 0, and receiveSupervise moves it to 1.
            cockpitSupervise.setStatus(0);
            cockpitSupervise.setCreatetime(new Date());
            // The supervise row goes in before the process row, which points back to it through
            // getRowguid.
            cockpitSuperviseService.getDao().insert(cockpitSupervise);
            operateLogUtil.insertOperateLog("增加", "launchSupervise", "新增督办信息", "cockpit_supervise", null,
                    "launchSupervise", "launchSupervise");

            // The launch row uses handletype 0 and handleusertype 0 (launcher). The other methods
            // use 1 edit, 2 direct delay, 3 urge, 4 coordinate, 5 feedback, 6 sign, 7 forward, 8
            // delay request and 9 finish. getSuperviseDetail turns these codes into text through
            // the "督办-办理类型" code list, so a new code needs an entry there.
            CockpitSuperviseProcess cockpitSuperviseProcess = new CockpitSuperviseProcess();
            cockpitSuperviseProcess.setRowguid(UUID.randomUUID().toString());
            cockpitSuperviseProcess.setSuperviseguid(cockpitSupervise.getRowguid());
            cockpitSuperviseProcess.setHandletype(0);
            cockpitSuperviseProcess.setHandletime(new Date());
            cockpitSuperviseProcess.setHandleusertype(0);
            cockpitSuperviseProcess.setHandleuserguid(launchUserGuid);
            // When the user exists, the handler's org unit is copied onto the process row. An
            // unknown guid leaves handleouguid unset instead of failing the call. Every method
            // that appends a process row repeats this lookup-and-copy step.
            FrameUser user = frameUserService9.getUserByUserField("userguid", launchUserGuid);
            if (user != null) {
                cockpitSuperviseProcess.setHandleouguid(user.getOuGuid());
            }
            cockpitSuperviseService.getDao().insert(cockpitSuperviseProcess);
            operateLogUtil.insertOperateLog("增加", "launchSupervise", "新增督办过程", "cockpit_supervise_process", null,
                    "launchSupervise", "launchSupervise");
            // Runs only after both inserts have succeeded. The arguments are the responsible user
            // guid, then the launcher guid and the launcher's name, with the action text "督办发起".
            // superviseUrge passes the parties in the same order. forwardSupervise and
            // applySuperviseDelay pass different parties.
            cockpitSuperviseService.sendWarningResultList(cockpitSupervise.getResponseuserguid(),
                    cockpitSupervise.getLaunchuserguid(),
                    frameUserService9.getUserNameByUserGuid(cockpitSupervise.getLaunchuserguid()), "督办发起");
        }
        catch (Exception e) {
            // Any exception in the steps above ends here. The caller gets OtherSystemsError with
            // the exception message as the description instead of a thrown exception. This same
            // catch block closes every public method of the class.
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 
     * @param receiveData<br>
     *            userguid 用户guid 必传<br>
     *            type 类型 1：我的责任 其他：我的发起 必传<br>
     *            status 状态 未签收0 进行中1 已延期2 办结3 全部4 必传<br>
     *            pageNum 页码 可传<br>
     *            pageSize 每页显示数 可传<br>
     * @return<br>
     */
    @SuppressWarnings("unchecked")
    public ReturnData getSuperviseList(ReceiveData receiveData) throws Exception {
        // Returns one page of supervise items for a user, plus three counters computed from the
        // same condition object.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            CockpitSuperviseProcessService cockpitSuperviseProcessService = new CockpitSuperviseProcessService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            CodeItemsService9 codeItemsService9 = new CodeItemsService9();
            String userguid = receiveData.getParam("userguid");
            String type = receiveData.getParam("type");
            String status = receiveData.getParam("status");
            // pageNum is zero-based and defaults to 0. pageSize defaults to 10. The offset passed
            // below is pageNum * pageSize, so pageNum 2 with pageSize 10 starts at row 20. A
            // non-numeric value throws NumberFormatException, which the catch reports as
            // OtherSystemsError.
            int pageNum = StringUtil.isNotBlank(receiveData.getParam("pageNum"))
                    ? Integer.parseInt(receiveData.getParam("pageNum")) : 0;
            int pageSize = StringUtil.isNotBlank(receiveData.getParam("pageSize"))
                    ? Integer.parseInt(receiveData.getParam("pageSize")) : 10;
            // Only status is required here. userguid and type may be blank, and a blank userguid
            // is still put into the user filter below.
            if (StringUtil.isBlank(status)) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("状态不能为空！");
                return ret;
            }
            SqlCondition condition = new SqlCondition();
            // Status "4" means all states, so no status filter is added. Any other value must
            // parse as an int and becomes an exact filter: for example, "1" lists only in-progress
            // items.
            if (!"4".equals(status)) {
                condition.put("status", Integer.valueOf(Integer.parseInt(status)), SqlCondition.SqlType.EXACT,
                        new Object[]{});
            }
            // type "1" selects items where the user is the responsible person. Any other value,
            // blank included, selects items the user launched.
            if ("1".equals(type)) {
                condition.put("responseUserGuid", userguid, SqlCondition.SqlType.EXACT, new Object[]{});
            }
            else {
                condition.put("launchUserGuid", userguid, SqlCondition.SqlType.EXACT, new Object[]{});
            }
            JSONArray superviseList = new JSONArray();
            // Rows are sorted by status ascending, and by newest creation first within a status.
            // Unsigned items (0) therefore come before in-progress (1), delayed (2) and finished
            // (3) ones.
            List<CockpitSupervise> list = cockpitSuperviseService.getCockpitSuperviseList(pageNum * pageSize, pageSize,
                    null, " status asc,createTime desc ", condition);
            if (list != null && !list.isEmpty()) {
                for (CockpitSupervise cockpitSupervise : list) {
                    JSONObject object = new JSONObject();
                    object.put("superviseGuid", cockpitSupervise.getRowguid());
                    object.put("cockpitName", cockpitSupervise.getSupervisename());
                    // The status text comes from the "督办-督办状态" code list, keyed by the numeric
                    // status as a string. A new status value needs a matching code item, or its
                    // text will be missing.
                    object.put("status", codeItemsService9.getItemTextByCodeName("督办-督办状态",
                            cockpitSupervise.getStatus().toString()));
                    object.put("launchUserName",
                            frameUserService9.getUserNameByUserGuid(cockpitSupervise.getLaunchuserguid()));
                    object.put("responseUserName",
                            frameUserService9.getUserNameByUserGuid(cockpitSupervise.getResponseuserguid()));
                    object.put("endTime",
                            EpointDateUtil.convertDate2String(cockpitSupervise.getEndtime(), "yyyy-MM-dd HH:mm"));
                    object.put("content", cockpitSupervise.getContent());
                    // The end process row is fetched per item so that getTimeSpentBySupervise can
                    // measure finished items against their handle time. Each listed row therefore
                    // costs one process query plus two user-name lookups.
                    CockpitSuperviseProcess endProcess = cockpitSuperviseProcessService
                            .findEndProcess(cockpitSupervise.getRowguid());
                    object.put("timeSpent", this.getTimeSpentBySupervise(cockpitSupervise, endProcess));
                    superviseList.add(object);
                }
            }
            // The page goes out as a JSON string under superviseList, not as a nested array, so
            // clients must parse it a second time.
            ret.putUserData("superviseList", superviseList.toJSONString());
            // totalCount uses the same condition as the page query but no offset, so it counts
            // every matching row and can drive the pager.
            ret.putUserData("totalCount", cockpitSuperviseService.getCockpitSuperviseCount(condition));

            // The condition is reused and changed step by step. After totalCount, "status" is put
            // with 1, so progressCount counts the same user's in-progress items. The overdue count
            // then adds the deadline clause on top of that, giving in-progress items past their
            // deadline. Reordering the three counts changes what they mean.
            condition.put("status", Integer.valueOf(1), SqlCondition.SqlType.EXACT, new Object[]{});
            ret.putUserData("progressCount", cockpitSuperviseService.getCockpitSuperviseCount(condition));

            // CUSTOM entries carry a raw SQL fragment with its own leading " and ". now() is
            // evaluated by the database, so the database clock decides overdue here, while
            // getTimeSpentBySupervise compares against the JVM clock through new Date().
            condition.put("endTime_custom", " and endTime<now()", SqlCondition.SqlType.CUSTOM, new Object[]{});
            ret.putUserData("overdue", cockpitSuperviseService.getCockpitSuperviseCount(condition));
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Builds the time text shown in the list and in the detail view. Items not in status 3 are
     * measured from now to the deadline. Finished items compare the end process handle time with
     * the deadline, or with the start time. Returns null only for a null supervise, and "" for a
     * finished item that has no end process.
     */
    private String getTimeSpentBySupervise(CockpitSupervise cockpitSupervise, CockpitSuperviseProcess endProcess) {
        if (cockpitSupervise == null) {
            return null;
        }
        Date shouldEndTime = cockpitSupervise.getEndtime();
        Date now = new Date();
        if (cockpitSupervise.getStatus() != 3) {
            // A deadline already in the past always yields "已超时", however long ago it passed.
            if (shouldEndTime.before(now)) {
                return "已超时";
            }
            // diff is non-negative here, because the deadline is not before now.
            long diff = shouldEndTime.getTime() - now.getTime();
            // More than 60 minutes left shows hours, rounded to two decimals. 150 minutes left
            // gives diff 9,000,000 ms, which is 2.5 hours, and the text "剩余2.5小时". 2.4567 hours
            // becomes 245.67, rounds to 246 and prints 2.46. Exactly 3 hours prints "剩余3.0小时",
            // because a double is concatenated.
            if (EpointDateUtil.addMinute(now, 60).before(shouldEndTime)) {
                double hour = (double) diff / 1000.0 / 60.0 / 60.0;
                hour = Math.round(hour * 100) / 100.0;
                return "剩余" + hour + "小时";
            }
            else {
                // At most 60 minutes left shows whole minutes, truncated: 59 minutes 50 seconds
                // prints "剩余59分钟", and anything under a minute prints "剩余0分钟". Exactly 60 minutes
                // also lands here, because before() is strict.
                int min = (int) (diff / 1000L / 60L);
                return "剩余" + min + "分钟";
            }
        }
        else {
            if (endProcess == null) {
                return "";
            }
            Date handleDate = endProcess.getHandletime();
            // A finished item handled after its deadline reports days overdue, counted from the
            // deadline to the handle time. Otherwise it reports days used, counted from the start
            // time. Both counts come from EpointDateUtil.getIntervalDays.
            if (handleDate.after(shouldEndTime)) {
                return "超期" + EpointDateUtil.getIntervalDays(shouldEndTime, handleDate) + "天";
            }
            return "用时" + EpointDateUtil.getIntervalDays(cockpitSupervise.getStarttime(), handleDate) + "天";
        }
    }

    /**
     * 修改督办信息
     * 
     * @param receiveData<br>
     *            launchUserGuid 用户guid 必传<br>
     *            responseUserGuid 责任人GUID 必传<br>
     *            startTime 开始时间 格式：yyyy-MM-dd HH:mm 必传<br>
     *            endTime 截止时间 格式：yyyy-MM-dd HH:mm 必传<br>
     *            content 督办内容 必传<br>
     *            superviseGuid 督办信息guid 必传<br>
     * @return<br>
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ReturnData updateSupervise(ReceiveData receiveData) throws Exception {
        // Lets the launcher rewrite an unsigned supervise and records the change as a handletype 1
        // process row.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            String launchUserGuid = receiveData.getParam("launchUserGuid");
            String responseUserGuid = receiveData.getParam("responseUserGuid");
            String startTime = receiveData.getParam("startTime");
            String endTime = receiveData.getParam("endTime");
            String content = receiveData.getParam("content");
            String superviseGuid = receiveData.getParam("superviseGuid");
            // The record is loaded first so its current status, launcher and old end time can be
            // checked and reused.
            CockpitSupervise cockpitSupervise = cockpitSuperviseService.findCockpitSupervise(superviseGuid);
            if (cockpitSupervise == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("未找到督办信息！");
                return ret;
            }
            // Any status above 0 (signed, delayed or finished) blocks editing, so only unsigned
            // items can be changed here. Signed items can only have their deadline moved, through
            // superviseDelay or the delay request flow.
            if (cockpitSupervise.getStatus() > 0) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("督办已签收，不可修改！");
                return ret;
            }
            // The caller must be the launcher, checked by exact string equality. A missing
            // launchUserGuid makes this call throw, which the catch reports as OtherSystemsError.
            if (!launchUserGuid.equals(cockpitSupervise.getLaunchuserguid())) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("只能修改本人的督办！");
                return ret;
            }

            // The old end time is read before setEndtime overwrites it, so the process row can
            // record both the old and the new deadline.
            Date oldEndTime = cockpitSupervise.getEndtime();
            // Responsible user, times and content are replaced as given. Unlike launch, there are
            // no defaults for the times here, and supervisename and cockpitguid are left as they
            // were.
            cockpitSupervise.setResponseuserguid(responseUserGuid);
            cockpitSupervise.setStarttime(EpointDateUtil.convertString2Date(startTime, "yyyy-MM-dd HH:mm"));
            cockpitSupervise.setEndtime(EpointDateUtil.convertString2Date(endTime, "yyyy-MM-dd HH:mm"));
            cockpitSupervise.setContent(content);
            cockpitSuperviseService.getDao().update(cockpitSupervise);
            operateLogUtil.insertOperateLog("修改", "updateSupervise", "更新督办信息", "cockpit_supervise", null,
                    "updateSupervise", "updateSupervise");
            CockpitSuperviseProcess cockpitSuperviseProcess = new CockpitSuperviseProcess();
            cockpitSuperviseProcess.setRowguid(UUID.randomUUID().toString());
            cockpitSuperviseProcess.setSuperviseguid(superviseGuid);
            // handletype 1 marks an edit. Old and new deadlines are stored even when they are
            // equal. getSuperviseDetail only lists types 2 and 8 as delays, so edits show in the
            // process trail but not in the delay history.
            cockpitSuperviseProcess.setHandletype(1);
            cockpitSuperviseProcess.setHandletime(new Date());
            cockpitSuperviseProcess.setHandleusertype(0);
            cockpitSuperviseProcess.setHandleuserguid(launchUserGuid);
            FrameUser user = frameUserService9.getUserByUserField("userguid", launchUserGuid);
            if (user != null) {
                cockpitSuperviseProcess.setHandleouguid(user.getOuGuid());
            }
            cockpitSuperviseProcess.setOlddeadline(oldEndTime);
            cockpitSuperviseProcess.setNewdeadline(cockpitSupervise.getEndtime());
            cockpitSuperviseService.getDao().insert(cockpitSuperviseProcess);
            operateLogUtil.insertOperateLog("增加", "updateSupervise", "新增督办过程", "cockpit_supervise_process", null,
                    "updateSupervise", "updateSupervise");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 督办延期
     * 
     * @param receiveData<br>
     *            launchUserGuid 用户guid 必传<br>
     *            endTime 截止时间 格式：yyyy-MM-dd HH:mm 必传<br>
     *            superviseGuid 督办信息guid 必传<br>
     * @return<br>
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ReturnData superviseDelay(ReceiveData receiveData) throws Exception {
        // Lets the launcher move the deadline of an in-progress item directly, without an approval
        // step.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            String launchUserGuid = receiveData.getParam("launchUserGuid");
            String endTime = receiveData.getParam("endTime");
            String superviseGuid = receiveData.getParam("superviseGuid");
            CockpitSupervise cockpitSupervise = cockpitSuperviseService.findCockpitSupervise(superviseGuid);
            if (cockpitSupervise == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("未找到督办信息！");
                return ret;
            }
            // Only status 1 (in progress) is accepted. Unsigned items change their deadline
            // through updateSupervise. Items with a pending request (2) or already finished (3)
            // are refused.
            if (cockpitSupervise.getStatus() != 1) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("只能修改进行中的督办截止日期！");
                return ret;
            }
            if (!launchUserGuid.equals(cockpitSupervise.getLaunchuserguid())) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("只能修改本人的督办！");
                return ret;
            }

            Date oldEndTime = cockpitSupervise.getEndtime();
            // Only the end time changes and the status stays 1. This is the launcher's own
            // extension, unlike applySuperviseDelay, which needs the launcher's approval.
            cockpitSupervise.setEndtime(EpointDateUtil.convertString2Date(endTime, "yyyy-MM-dd HH:mm"));
            cockpitSuperviseService.getDao().update(cockpitSupervise);
            operateLogUtil.insertOperateLog("修改", "superviseDelay", "更新督办信息", "cockpit_supervise", null,
                    "superviseDelay", "superviseDelay");
            CockpitSuperviseProcess cockpitSuperviseProcess = new CockpitSuperviseProcess();
            cockpitSuperviseProcess.setRowguid(UUID.randomUUID().toString());
            cockpitSuperviseProcess.setSuperviseguid(superviseGuid);
            // handletype 2 is stored with no delayresult. getSuperviseDetail lists it in the delay
            // history as delayType "0", because its null delayresult passes the "delayResult is
            // null" clause there.
            cockpitSuperviseProcess.setHandletype(2);
            cockpitSuperviseProcess.setHandletime(new Date());
            cockpitSuperviseProcess.setHandleusertype(0);
            cockpitSuperviseProcess.setHandleuserguid(launchUserGuid);
            FrameUser user = frameUserService9.getUserByUserField("userguid", launchUserGuid);
            if (user != null) {
                cockpitSuperviseProcess.setHandleouguid(user.getOuGuid());
            }
            cockpitSuperviseProcess.setOlddeadline(oldEndTime);
            cockpitSuperviseProcess.setNewdeadline(cockpitSupervise.getEndtime());
            cockpitSuperviseService.getDao().insert(cockpitSuperviseProcess);
            operateLogUtil.insertOperateLog("增加", "superviseDelay", "新增督办过程", "cockpit_supervise_process", null,
                    "superviseDelay", "superviseDelay");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 督办反馈
     * 
     * @param receiveData<br>
     *            superviseGuid 督办GUID 必传<br>
     *            userGuid 用户GUID 必传<br>
     *            type 用户类型 0 发起人 1 责任人 必传<br>
     *            content 内容 必传<br>
     * @return<br>
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ReturnData superviseFeedback(ReceiveData receiveData) throws Exception {
        // Stores one feedback message and a matching handletype 5 process row.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            String superviseGuid = receiveData.getParam("superviseGuid");
            String userGuid = receiveData.getParam("userGuid");
            String type = receiveData.getParam("type");
            String content = receiveData.getParam("content");
            CockpitSupervise cockpitSupervise = cockpitSuperviseService.findCockpitSupervise(superviseGuid);
            if (cockpitSupervise == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("未找到督办信息！");
                return ret;
            }
            // type is required because it is parsed into both the feedback user type and the
            // process handleusertype (0 launcher, 1 responsible). A non-numeric value throws
            // NumberFormatException, reported as OtherSystemsError. userGuid and content are not
            // checked, and the user is not compared with the supervise's parties.
            if (StringUtil.isBlank(type)) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("反馈人类别为空！");
                return ret;
            }
            // The feedback row and the process row are written in that order, each with its own
            // random guid. getSuperviseDetail reads the feedback rows into feedbackList and the
            // process row into processArray.
            CockpitSuperviseFeeedback cockpitSuperviseFeeedback = new CockpitSuperviseFeeedback();
            cockpitSuperviseFeeedback.setRowguid(UUID.randomUUID().toString());
            cockpitSuperviseFeeedback.setSuperviseguid(superviseGuid);
            cockpitSuperviseFeeedback.setFeeedbackuserguid(userGuid);
            cockpitSuperviseFeeedback.setFeeedbackusertype(Integer.parseInt(type));
            cockpitSuperviseFeeedback.setContent(content);
            cockpitSuperviseFeeedback.setFeeedbacktime(new Date());
            cockpitSuperviseService.getDao().insert(cockpitSuperviseFeeedback);
            operateLogUtil.insertOperateLog("增加", "superviseFeedback", "新增反馈信息", "cockpit_supervise_feeedback", null,
                    "superviseFeedback", "superviseFeedback");
            CockpitSuperviseProcess cockpitSuperviseProcess = new CockpitSuperviseProcess();
            cockpitSuperviseProcess.setRowguid(UUID.randomUUID().toString());
            cockpitSuperviseProcess.setSuperviseguid(superviseGuid);
            cockpitSuperviseProcess.setHandletype(5);
            cockpitSuperviseProcess.setHandletime(new Date());
            cockpitSuperviseProcess.setHandleusertype(Integer.parseInt(type));
            cockpitSuperviseProcess.setHandleuserguid(userGuid);
            FrameUser user = frameUserService9.getUserByUserField("userguid", userGuid);
            if (user != null) {
                cockpitSuperviseProcess.setHandleouguid(user.getOuGuid());
            }
            cockpitSuperviseService.getDao().insert(cockpitSuperviseProcess);
            operateLogUtil.insertOperateLog("增加", "superviseFeedback", "新增督办过程", "cockpit_supervise_process", null,
                    "superviseFeedback", "superviseFeedback");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 督办催办
     * 
     * @param receiveData<br>
     *            superviseGuid 督办GUID 必传<br>
     *            userGuid 用户GUID 必传<br>
     * @return<br>
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ReturnData superviseUrge(ReceiveData receiveData) throws Exception {
        // Records an urge and notifies the responsible user. Any status is accepted, and the
        // caller's role is not checked.
        ReturnData ret = new ReturnData();
        try {
            FrameUserService9 frameUserService9 = new FrameUserService9();
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            String superviseGuid = receiveData.getParam("superviseGuid");
            String userGuid = receiveData.getParam("userGuid");
            CockpitSupervise cockpitSupervise = cockpitSuperviseService.findCockpitSupervise(superviseGuid);
            if (cockpitSupervise == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("未找到督办信息！");
                return ret;
            }
            CockpitSuperviseProcess cockpitSuperviseProcess = new CockpitSuperviseProcess();
            cockpitSuperviseProcess.setRowguid(UUID.randomUUID().toString());
            cockpitSuperviseProcess.setSuperviseguid(superviseGuid);
            // handletype 3 with handleusertype 0: the urge is recorded as a launcher action,
            // whoever userGuid is.
            cockpitSuperviseProcess.setHandletype(3);
            cockpitSuperviseProcess.setHandletime(new Date());
            cockpitSuperviseProcess.setHandleusertype(0);
            cockpitSuperviseProcess.setHandleuserguid(userGuid);
            FrameUser user = frameUserService9.getUserByUserField("userguid", userGuid);
            if (user != null) {
                cockpitSuperviseProcess.setHandleouguid(user.getOuGuid());
            }
            cockpitSuperviseService.getDao().insert(cockpitSuperviseProcess);
            operateLogUtil.insertOperateLog("增加", "superviseUrge", "新增督办过程", "cockpit_supervise_process", null,
                    "superviseUrge", "superviseUrge");
            // The notification uses the same party order as launch: responsible user first, then
            // the launcher's guid and name. It carries the launcher's name even when a different
            // userGuid did the urging.
            cockpitSuperviseService.sendWarningResultList(cockpitSupervise.getResponseuserguid(),
                    cockpitSupervise.getLaunchuserguid(),
                    frameUserService9.getUserNameByUserGuid(cockpitSupervise.getLaunchuserguid()), "催办");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取协调单位列表
     * 
     * @param receiveData<br>
     * @return<br>
     */
    @SuppressWarnings("unchecked")
    public ReturnData getCoordinationUnit(ReceiveData receiveData) throws Exception {
        // Lists the applications known to the intermediate platform as coordination units.
        ReturnData ret = new ReturnData();
        try {
            FrameConfigService9 frameConfigService9 = new FrameConfigService9();
            // The base URL comes from a system parameter. "appinfo" is appended directly, so the
            // configured value must already end with whatever separator the platform path needs.
            String url = frameConfigService9.getFrameConfigValue("INTERMEDIATE_PLATFORM_URL");
            if (StringUtil.isBlank(url)) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("缺少系统 参数！");
                return ret;
            }
            // Posts an empty JSON object. The reply must be JSON whose code reads as "1".
            // getString turns a numeric 1 into "1" as well, so either form passes.
            String result = HttpUtil.doPostJson(url + "appinfo", "{}");
            JSONObject appinfoJSON = JSONObject.parseObject(result);
            if (!"1".equals(appinfoJSON.getString("code"))) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("数据异常！");
                return ret;
            }
            // Each platform app is mapped to ouName from appname and ouGuid from appguid. These
            // guids are the kind of value superviseCoordinate sends as targetappguid in
            // systemGuids.
            JSONArray appInfoArray = appinfoJSON.getJSONArray("data");
            JSONArray resultJSONArray = new JSONArray();
            for (int i = 0; i < appInfoArray.size(); i++) {
                JSONObject info = new JSONObject();
                JSONObject appInfo = appInfoArray.getJSONObject(i);
                info.put("ouName", appInfo.getString("appname"));
                info.put("ouGuid", appInfo.getString("appguid"));
                resultJSONArray.add(info);
            }
            ret.putUserData("appinfoData", resultJSONArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 督办协调
     * 
     * @param receiveData<br>
     *            superviseGuid 督办GUID 必传<br>
     *            userGuid 用户GUID 必传<br>
     *            systemGuids 协调系统GUID的JSON数组 必传<br>
     * @return<br>
     */
    @SuppressWarnings("unchecked")
    public ReturnData superviseCoordinate(ReceiveData receiveData) throws Exception {
        // Sends a coordination request for a supervise to one or more platform apps and records it
        // as a handletype 4 process row.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            String superviseGuid = receiveData.getParam("superviseGuid");
            String userGuid = receiveData.getParam("userGuid");
            String systemGuids = receiveData.getParam("systemGuids");
            FrameConfigService9 frameConfigService9 = new FrameConfigService9();
            String url = frameConfigService9.getFrameConfigValue("INTERMEDIATE_PLATFORM_URL");
            String appkey = frameConfigService9.getFrameConfigValue("APPKEY");
            String sourceappguid = frameConfigService9.getFrameConfigValue("SOURCEAPPGUID");
            // All three system parameters must be set, and they are checked before the supervise
            // is even looked up.
            if (StringUtil.isBlank(url) || StringUtil.isBlank(appkey) || StringUtil.isBlank(sourceappguid)) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("缺少系统 参数！");
                return ret;
            }
            CockpitSupervise cockpitSupervise = cockpitSuperviseService.findCockpitSupervise(superviseGuid);
            if (cockpitSupervise == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("未找到督办信息！");
                return ret;
            }
            // systemGuids must be JSON array text, and each element becomes one task. An empty
            // array still sends a request, with an empty tasks list.
            JSONArray targetAppGuidArray = JSONArray.parseArray(systemGuids);
            // One guid is generated before the request. It is used as every task's instanceguid
            // and as the rowguid of the process row. When the platform later calls
            // pushCoordinateResult with that instanceguid, the result lands on this row, so both
            // uses must stay the same value.
            String processGuid = UUID.randomUUID().toString();
            JSONObject params = new JSONObject();
            params.put("appkey", appkey);
            params.put("sourceappguid", sourceappguid);
            JSONArray tasks = new JSONArray();
            for (int i = 0; i < targetAppGuidArray.size(); i++) {
                String targetappguid = targetAppGuidArray.getString(i);
                JSONObject task = new JSONObject();
                task.put("targetappguid", targetappguid);
                task.put("material", "测试测试");
                task.put("description", "督办相关数据");
                task.put("instanceguid", processGuid);
                tasks.add(task);
            }
            params.put("tasks", tasks);
            // The transmit path is appended to the configured base URL in the same way as appinfo.
            // The process row is written only after the platform answers code "1", so a refused
            // call leaves no process row.
            String result = HttpUtil.doPostJson(url + "transmit", params.toJSONString());
            JSONObject appinfoJSON = JSONObject.parseObject(result);
            if (!"1".equals(appinfoJSON.getString("code"))) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("调用异常！");
                return ret;
            }
            CockpitSuperviseProcess cockpitSuperviseProcess = new CockpitSuperviseProcess();
            cockpitSuperviseProcess.setRowguid(processGuid);
            cockpitSuperviseProcess.setSuperviseguid(superviseGuid);
            cockpitSuperviseProcess.setHandletype(4);
            cockpitSuperviseProcess.setHandletime(new Date());
            cockpitSuperviseProcess.setHandleusertype(0);
            cockpitSuperviseProcess.setHandleuserguid(userGuid);
            FrameUser user = frameUserService9.getUserByUserField("userguid", userGuid);
            if (user != null) {
                cockpitSuperviseProcess.setHandleouguid(user.getOuGuid());
            }
            cockpitSuperviseService.getDao().insert(cockpitSuperviseProcess);
            operateLogUtil.insertOperateLog("增加", "superviseCoordinate", "新增督办过程", "cockpit_supervise_process", null,
                    "superviseCoordinate", "superviseCoordinate");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 推送协调结果
     * 
     * @param receiveData<br>
     *            instanceguid 实例GUID 必传<br>
     *            material 结果 必传<br>
     * @return<br>
     */
    public ReturnData pushCoordinateResult(ReceiveData receiveData) throws Exception {
        // Callback from the coordination platform that stores the result on the process row
        // created by superviseCoordinate.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseProcessService cockpitSuperviseProcessService = new CockpitSuperviseProcessService();
            // The instanceguid sent back by the platform is passed to findCockpitSuperviseProcess.
            // It equals the processGuid that superviseCoordinate used as both task instanceguid
            // and process rowguid.
            CockpitSuperviseProcess process = cockpitSuperviseProcessService
                    .findCockpitSuperviseProcess(receiveData.getParam("instanceguid"));
            if (process == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("数据异常！");
                return ret;
            }
            // Only coordinateresult changes. A second push overwrites the first result, and
            // nothing here checks that the row is of handletype 4.
            process.setCoordinateresult(receiveData.getParam("material"));
            cockpitSuperviseProcessService.getDao().update(process);
            operateLogUtil.insertOperateLog("修改", "pushCoordinateResult", "修改督办过程", "cockpit_supervise_process",
                    null, "pushCoordinateResult", "pushCoordinateResult");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 督办转发
     * 
     * @param receiveData<br>
     *            superviseGuid 督办GUID 必传<br>
     *            userGuid 用户GUID 必传<br>
     *            responseUserGuid 责任人GUID 必传<br>
     * @return<br>
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public ReturnData forwardSupervise(ReceiveData receiveData) throws Exception {
        // Lets the current responsible user hand the supervise to another user, record it and
        // notify the new user.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            String superviseGuid = receiveData.getParam("superviseGuid");
            String userGuid = receiveData.getParam("userGuid");
            String responseUserGuid = receiveData.getParam("responseUserGuid");
            CockpitSupervise cockpitSupervise = cockpitSuperviseService.findCockpitSupervise(superviseGuid);
            if (cockpitSupervise == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("未找到督办信息！");
                return ret;
            }
            // Only the current responsible user may forward. After the update, the new responsible
            // user is the one who can sign, finish, forward or request a delay, and the forwarder
            // loses those rights. The status is left unchanged.
            if (!userGuid.equals(cockpitSupervise.getResponseuserguid())) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("不是责任人无法转发！");
                return ret;
            }
            cockpitSupervise.setResponseuserguid(responseUserGuid);
            cockpitSuperviseService.getDao().update(cockpitSupervise);

            operateLogUtil.insertOperateLog("修改", "forwardSupervise", "更新督办信息", "cockpit_supervise", null,
                    "forwardSupervise", "forwardSupervise");

            CockpitSuperviseProcess cockpitSuperviseProcess = new CockpitSuperviseProcess();
            cockpitSuperviseProcess.setRowguid(UUID.randomUUID().toString());
            cockpitSuperviseProcess.setSuperviseguid(superviseGuid);
            // handletype 7 with handleusertype 1. The row records the forwarder, not the new
            // responsible user, who appears only in the supervise row and the notification.
            cockpitSuperviseProcess.setHandletype(7);
            cockpitSuperviseProcess.setHandletime(new Date());
            cockpitSuperviseProcess.setHandleusertype(1);
            cockpitSuperviseProcess.setHandleuserguid(userGuid);
            FrameUser user = frameUserService9.getUserByUserField("userguid", userGuid);
            if (user != null) {
                cockpitSuperviseProcess.setHandleouguid(user.getOuGuid());
            }
            cockpitSuperviseService.getDao().insert(cockpitSuperviseProcess);
            operateLogUtil.insertOperateLog("增加", "forwardSupervise", "新增督办过程", "cockpit_supervise_process", null,
                    "forwardSupervise", "forwardSupervise");
            // The notification goes to the new responsible user and carries the forwarder's guid
            // and name, not the launcher's.
            cockpitSuperviseService.sendWarningResultList(responseUserGuid, userGuid,
                    frameUserService9.getUserNameByUserGuid(userGuid), "转发");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 督办签收
     * 
     * @param receiveData<br>
     *            superviseGuid 督办GUID 必传<br>
     *            userGuid 用户GUID 必传<br>
     * @return<br>
     */
    @SuppressWarnings({"rawtypes", "unchecked", "unused"})
    public ReturnData receiveSupervise(ReceiveData receiveData) throws Exception {
        // Lets the responsible user sign for a supervise, which puts it in progress.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            String superviseGuid = receiveData.getParam("superviseGuid");
            String userGuid = receiveData.getParam("userGuid");
            CockpitSupervise cockpitSupervise = cockpitSuperviseService.findCockpitSupervise(superviseGuid);
            if (cockpitSupervise == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("未找到督办信息！");
                return ret;
            }
            // Only the responsible user may sign. The previous status is not checked, so any
            // status becomes 1 at the next step.
            if (!userGuid.equals(cockpitSupervise.getResponseuserguid())) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("不是责任人无法签收！");
                return ret;
            }
            cockpitSupervise.setStatus(1);
            cockpitSuperviseService.getDao().update(cockpitSupervise);
            operateLogUtil.insertOperateLog("修改", "receiveSupervise", "更新督办信息", "cockpit_supervise", null,
                    "receiveSupervise", "receiveSupervise");

            CockpitSuperviseProcess cockpitSuperviseProcess = new CockpitSuperviseProcess();
            cockpitSuperviseProcess.setRowguid(UUID.randomUUID().toString());
            cockpitSuperviseProcess.setSuperviseguid(superviseGuid);
            // handletype 6 with handleusertype 1 records the signing by the responsible user.
            cockpitSuperviseProcess.setHandletype(6);
            cockpitSuperviseProcess.setHandletime(new Date());
            cockpitSuperviseProcess.setHandleusertype(1);
            cockpitSuperviseProcess.setHandleuserguid(userGuid);
            FrameUser user = frameUserService9.getUserByUserField("userguid", userGuid);
            if (user != null) {
                cockpitSuperviseProcess.setHandleouguid(user.getOuGuid());
            }
            cockpitSuperviseService.getDao().insert(cockpitSuperviseProcess);
            operateLogUtil.insertOperateLog("增加", "receiveSupervise", "新增督办过程", "cockpit_supervise_process", null,
                    "receiveSupervise", "receiveSupervise");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 督办延期申请
     * 
     * @param receiveData<br>
     *            superviseGuid 督办GUID 必传<br>
     *            userGuid 用户GUID 必传<br>
     *            endTime 结束时间 格式：yyyy-MM-dd HH:mm 必传<br>
     *            reason 延期原因 必传<br>
     * @return<br>
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public ReturnData applySuperviseDelay(ReceiveData receiveData) throws Exception {
        // Lets the responsible user ask for a later deadline. The supervise becomes status 2 until
        // the launcher decides in handleSuperviseDelay.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            String superviseGuid = receiveData.getParam("superviseGuid");
            String userGuid = receiveData.getParam("userGuid");
            String endTime = receiveData.getParam("endTime");
            String reason = receiveData.getParam("reason");
            CockpitSupervise cockpitSupervise = cockpitSuperviseService.findCockpitSupervise(superviseGuid);
            if (cockpitSupervise == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("未找到督办信息！");
                return ret;
            }
            // Only the responsible user may apply. The status is not checked, so repeated calls
            // each add another pending request row.
            if (!userGuid.equals(cockpitSupervise.getResponseuserguid())) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("不是责任人无法发起延期！");
                return ret;
            }

            // Status 2 marks a pending request. superviseDelay refuses it, and
            // handleSuperviseDelay sets it back to 1.
            cockpitSupervise.setStatus(2);
            cockpitSuperviseService.getDao().update(cockpitSupervise);
            operateLogUtil.insertOperateLog("修改", "applySuperviseDelay", "更新督办信息", "cockpit_supervise", null,
                    "applySuperviseDelay", "applySuperviseDelay");

            // The deadline is read after the status update, but endtime was not touched, so this
            // is still the current deadline. The requested date goes only into newdeadline and
            // does not take effect until it is approved.
            Date oldEndDate = cockpitSupervise.getEndtime();
            CockpitSuperviseProcess cockpitSuperviseProcess = new CockpitSuperviseProcess();
            cockpitSuperviseProcess.setRowguid(UUID.randomUUID().toString());
            cockpitSuperviseProcess.setSuperviseguid(superviseGuid);
            // handletype 8 with delayresult 99 is the pending marker. handleSuperviseDelay and
            // getSuperviseDetail both search for exactly this pair, and the delay history filters
            // on "<99". Changing 99 means changing all three places.
            cockpitSuperviseProcess.setHandletype(8);
            cockpitSuperviseProcess.setDelayresult(99);
            cockpitSuperviseProcess.setHandletime(new Date());
            cockpitSuperviseProcess.setHandleusertype(1);
            cockpitSuperviseProcess.setHandleuserguid(userGuid);
            FrameUser user = frameUserService9.getUserByUserField("userguid", userGuid);
            if (user != null) {
                cockpitSuperviseProcess.setHandleouguid(user.getOuGuid());
            }
            cockpitSuperviseProcess.setOlddeadline(oldEndDate);
            cockpitSuperviseProcess.setNewdeadline(EpointDateUtil.convertString2Date(endTime, "yyyy-MM-dd HH:mm"));
            cockpitSuperviseProcess.setDelayreason(reason);
            cockpitSuperviseService.getDao().insert(cockpitSuperviseProcess);
            operateLogUtil.insertOperateLog("增加", "applySuperviseDelay", "新增督办过程", "cockpit_supervise_process", null,
                    "applySuperviseDelay", "applySuperviseDelay");
            // The parties are reversed compared with launch: the launcher comes first, then the
            // responsible user's guid and name, because the launcher has to decide the request.
            cockpitSuperviseService.sendWarningResultList(cockpitSupervise.getLaunchuserguid(),
                    cockpitSupervise.getResponseuserguid(),
                    frameUserService9.getUserNameByUserGuid(cockpitSupervise.getResponseuserguid()), "申请延期");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 督办延期处理
     * 
     * @param receiveData<br>
     *            superviseGuid 督办GUID 必传<br>
     *            userGuid 用户GUID 必传<br>
     *            result 延期处理结果 1 同意 其他 不同意 必传<br>
     * @return<br>
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked", "null"})
    public ReturnData handleSuperviseDelay(ReceiveData receiveData) throws Exception {
        // Lets the launcher approve or refuse the pending delay request. The request row and the
        // supervise row are both updated.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            CockpitSuperviseProcessService cockpitSuperviseProcessService = new CockpitSuperviseProcessService();
            String superviseGuid = receiveData.getParam("superviseGuid");
            String userGuid = receiveData.getParam("userGuid");
            String result = receiveData.getParam("result");
            CockpitSupervise cockpitSupervise = cockpitSuperviseService.findCockpitSupervise(superviseGuid);
            if (cockpitSupervise == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("未找到督办信息！");
                return ret;
            }
            // Only the launcher may decide a request.
            if (!userGuid.equals(cockpitSupervise.getLaunchuserguid())) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("不是发起人无法发起延期！");
                return ret;
            }
            // Finds the pending request by supervise guid, handletype 8 and delayresult 99, with
            // offset and size 0 and no order. Only list.get(0) is decided, so with several pending
            // requests the others stay pending.
            SqlCondition condition = new SqlCondition();
            condition.put("superviseguid", superviseGuid, SqlCondition.SqlType.EXACT, new Object[]{});
            condition.put("handleType", Integer.valueOf(8), SqlCondition.SqlType.EXACT, new Object[]{});
            condition.put("delayResult", Integer.valueOf(99), SqlCondition.SqlType.EXACT, new Object[]{});
            List<CockpitSuperviseProcess> list = cockpitSuperviseProcessService
                    .getCockpitSuperviseProcessList(0, 0, null, null, condition);
            if (list == null || list.isEmpty()) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("不存在待处理的延期申请！");
                return ret;
            }
            CockpitSuperviseProcess cockpitSucperviseProcess = list.get(0);
            // result is parsed to an int and stored as is. Only 1 moves the deadline, so "0" or
            // "2" keep it. A stored value other than 99 takes the row out of the pending set, but
            // "99" would leave it pending. Non-numeric input throws before anything is written.
            cockpitSucperviseProcess.setDelayresult(Integer.parseInt(result));
            // 同意延期（1）才把截止时间改为申请的时间，不同意时保留原截止时间
            if (1 == cockpitSucperviseProcess.getDelayresult()) {
                cockpitSupervise.setEndtime(cockpitSucperviseProcess.getNewdeadline());
            }
            // The status goes back to 1 for both outcomes, ending the pending state set by
            // applySuperviseDelay.
            cockpitSupervise.setStatus(1);
            cockpitSuperviseService.getDao().update(cockpitSupervise);
            operateLogUtil.insertOperateLog("修改", "handleSuperviseDelay", "更新督办信息", "cockpit_supervise", null,
                    "handleSuperviseDelay", "handleSuperviseDelay");
            // The process update goes through the supervise service's DAO, as do the process
            // inserts elsewhere in this class.
            cockpitSuperviseService.getDao().update(cockpitSucperviseProcess);
            operateLogUtil.insertOperateLog("修改", "handleSuperviseDelay", "更新督办过程信息", "cockpit_supervise_process",
                    null, "handleSuperviseDelay", "handleSuperviseDelay");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 督办信息详情
     * 
     * @param receiveData<br>
     *            superviseGuid 督办GUID 必传<br>
     *            userGuid 用户GUID 必传<br>
     * @return<br>
     */
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public ReturnData getSuperviseDetail(ReceiveData receiveData) throws Exception {
        // Collects everything for the detail view into four JSON strings: superviseDetail,
        // basicInfo, feedbackList and processArray, plus a userType flag.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            CockpitSuperviseProcessService cockpitSuperviseProcessService = new CockpitSuperviseProcessService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            CodeItemsService9 codeItemsService9 = new CodeItemsService9();
            String superviseGuid = receiveData.getParam("superviseGuid");
            String userGuid = receiveData.getParam("userGuid");
            CockpitSupervise cockpitSupervise = cockpitSuperviseService.findCockpitSupervise(superviseGuid);
            if (cockpitSupervise == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("未找到督办信息！");
                return ret;
            }
            // endProcess feeds both the timeSpent text and the finishContent and finishTime fields
            // below.
            CockpitSuperviseProcess endProcess = cockpitSuperviseProcessService
                    .findEndProcess(cockpitSupervise.getRowguid());
            SqlCondition condition = new SqlCondition();
            condition.put("superviseguid", superviseGuid, SqlCondition.SqlType.EXACT, new Object[]{});
            condition.put("handleType", Integer.valueOf(8), SqlCondition.SqlType.EXACT, new Object[]{});
            // The pending request is matched with a custom "delayResult =99" clause rather than an
            // EXACT entry. Only the first pending row supplies delayTime and delayReason.
            condition.put("delayResult_custom", " and delayResult =99", SqlCondition.SqlType.CUSTOM, new Object[]{});
            List<CockpitSuperviseProcess> list = cockpitSuperviseProcessService
                    .getCockpitSuperviseProcessList(0, 0, null, null, condition);
            CockpitSuperviseProcess unHandleDelay = null;
            if (list != null && !list.isEmpty()) {
                unHandleDelay = list.get(0);
            }
            // "0" when the caller is the launcher, and "1" otherwise. A user who is neither party
            // also gets "1", matching the handleusertype codes used in the process rows.
            ret.putUserData("userType", userGuid.equals(cockpitSupervise.getLaunchuserguid()) ? "0" : "1");
            JSONObject superviseDetail = new JSONObject();
            superviseDetail.put("superviseGuid", cockpitSupervise.getRowguid());
            superviseDetail.put("superviseName", cockpitSupervise.getSupervisename());
            superviseDetail.put("cockpitName", cockpitSupervise.getSupervisename());
            superviseDetail.put("status", codeItemsService9.getItemTextByCodeName("督办-督办状态",
                    cockpitSupervise.getStatus().toString()));
            if (unHandleDelay != null) {
                superviseDetail.put("delayTime",
                        EpointDateUtil.convertDate2String(unHandleDelay.getNewdeadline(), "yyyy-MM-dd HH:mm"));
                superviseDetail.put("delayReason", unHandleDelay.getDelayreason());
            }
            superviseDetail.put("responseUserGuid", cockpitSupervise.getResponseuserguid());
            superviseDetail.put("responseUserName",
                    frameUserService9.getUserNameByUserGuid(cockpitSupervise.getResponseuserguid()));
            superviseDetail.put("startTime",
                    EpointDateUtil.convertDate2String(cockpitSupervise.getStarttime(), "yyyy-MM-dd HH:mm"));
            superviseDetail.put("endTime",
                    EpointDateUtil.convertDate2String(cockpitSupervise.getEndtime(), "yyyy-MM-dd HH:mm"));
            superviseDetail.put("timeSpent", this.getTimeSpentBySupervise(cockpitSupervise, endProcess));

            ret.putUserData("superviseDetail", superviseDetail.toJSONString());

            JSONObject basicInfo = new JSONObject();
            basicInfo.put("createTime",
                    EpointDateUtil.convertDate2String(cockpitSupervise.getCreatetime(), "yyyy-MM-dd HH:mm"));
            basicInfo.put("launchUserName",
                    frameUserService9.getUserNameByUserGuid(cockpitSupervise.getLaunchuserguid()));
            basicInfo.put("content", cockpitSupervise.getContent());
            // Screenshots are attachments stored against the supervise row guid under the tag
            // "SUPERVICE_ATTACH".
            basicInfo.put("screenshot", getAttachList(new FrameAttachInfoNewService9(), cockpitSupervise.getRowguid(),
                    "SUPERVICE_ATTACH"));

            JSONArray delayInfoList = new JSONArray();
            condition = new SqlCondition();
            condition.put("superviseguid", superviseGuid, SqlCondition.SqlType.EXACT, new Object[]{});
            // The delay history holds direct extensions (2) and decided requests (8 with
            // delayresult below 99). Type 2 rows pass through the "is null" branch. Pending
            // requests are left out here and appear in superviseDetail instead.
            condition.put("handleType_custom", " and handleType in(2,8)", SqlCondition.SqlType.CUSTOM, new Object[]{});
            condition.put("delayResult_custom", " and (delayResult<99 or delayResult is null)",
                    SqlCondition.SqlType.CUSTOM, new Object[]{});
            List<CockpitSuperviseProcess> processYqList = cockpitSuperviseProcessService
                    .getCockpitSuperviseProcessList(0, 0, null, null, condition);
            if (processYqList != null && !processYqList.isEmpty()) {
                for (CockpitSuperviseProcess cockpitSuperviseProcess : processYqList) {
                    JSONObject process = new JSONObject();
                    process.put("delayGuid", cockpitSuperviseProcess.getRowguid());
                    // delayType "0" is a direct extension by the launcher and has no result or
                    // reason. delayType "1" is a request and carries its result, for example "1"
                    // for approved, and its reason.
                    if (2 == cockpitSuperviseProcess.getHandletype()) {
                        process.put("delayType", "0");
                    }
                    else {
                        process.put("delayType", "1");
                        process.put("result", String.valueOf(cockpitSuperviseProcess.getDelayresult()));
                        process.put("reason", cockpitSuperviseProcess.getDelayreason());
                    }
                    process.put("endTime", EpointDateUtil.convertDate2String(cockpitSuperviseProcess.getOlddeadline(),
                            "yyyy-MM-dd HH:mm"));
                    process.put("newEndTime", EpointDateUtil
                            .convertDate2String(cockpitSuperviseProcess.getNewdeadline(), "yyyy-MM-dd HH:mm"));
                    delayInfoList.add(process);
                }
            }
            basicInfo.put("delayInfoList", delayInfoList);
            if (endProcess != null) {
                basicInfo.put("finishContent", endProcess.getContent());
                basicInfo.put("finishTime",
                        EpointDateUtil.convertDate2String(endProcess.getHandletime(), "yyyy-MM-dd HH:mm"));
            }
            ret.putUserData("basicInfo", basicInfo.toJSONString());

            CockpitSuperviseFeeedbackService cockpitSuperviseFeeedbackService = new CockpitSuperviseFeeedbackService();
            JSONArray feedbackList = new JSONArray();
            condition = new SqlCondition();
            // This condition uses the two-argument put, unlike the other conditions here, which
            // name EXACT explicitly.
            condition.put("superviseguid", cockpitSupervise.getRowguid());
            List<CockpitSuperviseFeeedback> feedBackList = cockpitSuperviseFeeedbackService
                    .getCockpitSuperviseFeeedbackList(0, 0, null, null, condition);
            if (feedBackList != null && !feedBackList.isEmpty()) {
                for (CockpitSuperviseFeeedback cockpitSuperviseFeeedback : feedBackList) {
                    JSONObject feedBack = new JSONObject();
                    feedBack.put("feedbackGuid", cockpitSuperviseFeeedback.getRowguid());
                    feedBack.put("userName",
                            frameUserService9.getUserNameByUserGuid(cockpitSuperviseFeeedback.getFeeedbackuserguid()));
                    // The feedback user's photo is read from attachments keyed by the user guid
                    // under "userPicture". Users with none get an empty array.
                    feedBack.put("userPhoto", getAttachList(new FrameAttachInfoNewService9(),
                            cockpitSuperviseFeeedback.getFeeedbackuserguid(), "userPicture"));
                    feedBack.put("userType", String.valueOf(cockpitSuperviseFeeedback.getFeeedbackusertype()));
                    feedBack.put("content", cockpitSuperviseFeeedback.getContent());
                    feedBack.put("feedbackTime", EpointDateUtil
                            .convertDate2String(cockpitSuperviseFeeedback.getFeeedbacktime(), "yyyy-MM-dd HH:mm"));
                    feedbackList.add(feedBack);
                }
            }
            ret.putUserData("feedbackList", feedbackList.toJSONString());

            FrameOuService9 frameOuService9 = new FrameOuService9();
            JSONArray processArray = new JSONArray();
            condition = new SqlCondition();
            // processArray lists every process row of the supervise. No order is passed to the
            // query.
            condition.put("superviseguid", superviseGuid, SqlCondition.SqlType.EXACT, new Object[]{});
            List<CockpitSuperviseProcess> processList = cockpitSuperviseProcessService
                    .getCockpitSuperviseProcessList(0, 0, null, null, condition);
            if (processList != null && !processList.isEmpty()) {
                for (CockpitSuperviseProcess process : processList) {
                    JSONObject processObject = new JSONObject();
                    processObject.put("processGuid", process.getRowguid());
                    // The handle time is formatted "MM-dd HH:mm", without the year, unlike the
                    // other dates in this response.
                    processObject.put("handleTime",
                            EpointDateUtil.convertDate2String(process.getHandletime(), "MM-dd HH:mm"));
                    processObject.put("userType", process.getHandleusertype().toString());
                    processObject.put("description", codeItemsService9.getItemTextByCodeName("督办-办理类型",
                            process.getHandletype().toString()));
                    processObject.put("userName", frameUserService9.getUserNameByUserGuid(process.getHandleuserguid()));
                    // ouName is looked up from the handler's user guid at read time, not from the
                    // handleouguid stored on the row, so it shows the user's current unit.
                    processObject.put("ouName", frameOuService9.getOuNameByUserGuid(process.getHandleuserguid()));
                    processObject.put("delayResult", process.getDelayresult().toString());
                    processArray.add(processObject);
                }
            }
            ret.putUserData("processArray", processArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 督办办结
     * 
     * @param receiveData<br>
     *            superviseGuid 督办GUID 必传<br>
     *            userGuid 用户GUID 必传<br>
     *            content 备注 可传<br>
     * @return<br>
     */
    public ReturnData finishSupervise(ReceiveData receiveData) throws Exception {
        // Lets the responsible user close a supervise, with an optional remark.
        ReturnData ret = new ReturnData();
        try {
            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            String superviseGuid = receiveData.getParam("superviseGuid");
            String userGuid = receiveData.getParam("userGuid");
            String content = receiveData.getParam("content");
            CockpitSupervise cockpitSupervise = cockpitSuperviseService.findCockpitSupervise(superviseGuid);
            if (cockpitSupervise == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("未找到督办信息！");
                return ret;
            }
            // Only the responsible user may finish. The status is not checked, so any status
            // becomes 3.
            if (!userGuid.equals(cockpitSupervise.getResponseuserguid())) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("不是责任人无法办结！");
                return ret;
            }
            // Status 3 switches getTimeSpentBySupervise to its finished branch, which reports days
            // used or days overdue instead of time left.
            cockpitSupervise.setStatus(3);
            cockpitSuperviseService.getDao().update(cockpitSupervise);
            operateLogUtil.insertOperateLog("修改", "finishSupervise", "更新督办信息", "cockpit_supervise", null,
                    "finishSupervise", "finishSupervise");
            CockpitSuperviseProcess cockpitSuperviseProcess = new CockpitSuperviseProcess();
            cockpitSuperviseProcess.setRowguid(UUID.randomUUID().toString());
            cockpitSuperviseProcess.setSuperviseguid(superviseGuid);
            // handletype 9 with handleusertype 1, plus the optional remark. When findEndProcess
            // returns this row, its content and handle time appear in getSuperviseDetail as
            // finishContent and finishTime.
            cockpitSuperviseProcess.setHandletype(9);
            cockpitSuperviseProcess.setHandletime(new Date());
            cockpitSuperviseProcess.setHandleusertype(1);
            cockpitSuperviseProcess.setHandleuserguid(userGuid);
            FrameUser user = frameUserService9.getUserByUserField("userguid", userGuid);
            if (user != null) {
                cockpitSuperviseProcess.setHandleouguid(user.getOuGuid());
            }
            cockpitSuperviseProcess.setContent(content);
            cockpitSuperviseService.getDao().insert(cockpitSuperviseProcess);
            operateLogUtil.insertOperateLog("增加", "finishSupervise", "新增督办过程", "cockpit_supervise_process", null,
                    "finishSupervise", "finishSupervise");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Turns the attachments of one owner guid and tag into name, length and download URL entries.
     * The URL is the current request's complete URL, taken through ContainerFactory, followed by
     * the attachAction getContent path with the attach guid, so links are built from the address
     * the caller used. A null list gives an empty array, so callers always receive an array.
     */
    @SuppressWarnings("unchecked")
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
