/*
 * Serves the cockpit norm REST operations: subscribing to norms, reading their computed values,
 * listing dimensions, warnings and visible norms, triggering recompute jobs, and comparing
 * single-value history against earlier periods. Each public method takes a ReceiveData of named
 * parameters and answers with a ReturnData. Failures go into its status and description, and
 * results go into user data, mostly as JSON strings. The value-reading methods shape rows by norm
 * type: 1 goes to getSingleNormData, 2 to getMultiNormData and 4 to getListNormData, while 5 runs
 * the norm's stored SQL against its own data source with bound parameters. The class keeps no
 * fields and every call builds its own services; where several services share one DAO, that DAO is
 * closed in a finally block.
 */
package com.quaralia.cockpit.normapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultHistory;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultHistoryService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLight;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightService;
import com.quaralia.cockpit.cockpitsubscribe.domain.CockpitNormSubscribe;
import com.quaralia.cockpit.cockpitsubscribe.service.CockpitNormSubscribeService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleCompute;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningResultService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeService;
import com.quaralia.cockpit.common.CodeDic.ReturnStatus;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.util.OperateLogUtil;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.sdk.EpointJobClient;
import com.quaralia.util.EpointJobUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 指标rest接口类
 */
public class CockpitRestNormService {

    /**
     *
     * 添加订阅指标
     *
     * @param --
     *            normGuid 指标表标识 subscriber 用户标识
     * @return ReturnData
     * @throws Exception
     */
    public ReturnData addSubscribeNorm(ReceiveData receiveData) throws Exception {
        // Checks run in a fixed order before anything is written: the subscriber's department,
        // then the norm, then an existing subscription. The first failure returns OtherError with
        // a message, and no row is inserted.
        ReturnData ret = new ReturnData();
        FrameOuService9 ouService = null;
        FrameUserService9 userService = null;
        CockpitNormService cockpitNormService = null;
        CockpitNormSubscribeService normSubscribeService = null;
        try {
            // 获取传来的参数
            String normGuid = receiveData.getParam("normGuid");
            String subscriber = receiveData.getParam("subscriber");
            // The seven context identifiers are read with getExistParam, while normGuid and
            // subscriber use getParam; all are copied onto the subscription as received.
            String cockpitGuid = receiveData.getExistParam("cockpitGuid");
            String columnGuid = receiveData.getExistParam("columnGuid");
            String projectCateGuid = receiveData.getExistParam("projectCateGuid");
            String projectGuid = receiveData.getExistParam("projectGuid");
            String plateGuid = receiveData.getExistParam("plateGuid");
            String cardCateGuid = receiveData.getExistParam("cardCateGuid");
            String cardGuid = receiveData.getExistParam("cardGuid");

            // The user, norm and subscription services are built on the organisation service's
            // DAO, so the single close in the finally block covers every service in this method.
            ouService = new FrameOuService9();
            userService = new FrameUserService9(ouService.getDao());
            cockpitNormService = new CockpitNormService(ouService.getDao());
            normSubscribeService = new CockpitNormSubscribeService(ouService.getDao());

            // 判断订阅人存在与否
            FrameOu ou = ouService.getOuByUserGuid(subscriber);
            String ouGuid = "";
            if (ou == null) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("订阅人部门获取失败，请联系管理员");
                return ret;
            }
            ouGuid = ou.getOuguid();
            // 判断指标是否存在
            CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normGuid);
            if (cockpitNorm == null) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("含有暂未维护的指标，请联系移动驾驶舱管理维护人员进行维护！");
                return ret;
            }
            // 判断用户是否已经订阅该指标
            if (normSubscribeService.isSubscribeNorm(normGuid, subscriber)) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("当前用户已经订阅该指标！");
                return ret;
            }
            // 新增订阅信息
            CockpitNormSubscribe normSubscribe = new CockpitNormSubscribe();
            // A fresh random UUID is the row key, and the subscription time is the moment of
            // insertion.
            normSubscribe.setRowGuid(UUID.randomUUID().toString());
            normSubscribe.setNormGuid(normGuid);
            normSubscribe.setSubscriber(subscriber);
            normSubscribe.setCockpitGuid(cockpitGuid);
            normSubscribe.setColumnGuid(columnGuid);
            normSubscribe.setProjectCateGuid(projectCateGuid);
            normSubscribe.setProjectGuid(projectGuid);
            normSubscribe.setPlateGuid(plateGuid);
            normSubscribe.setCardCateGuid(cardCateGuid);
            normSubscribe.setCardGuid(cardGuid);
            normSubscribe.setSubscribeOu(ouGuid);
            normSubscribe.setSubscribeTime(new Date());
            normSubscribeService.getDao().insert(normSubscribe);
            // 记录日志
            new OperateLogUtil().insertOperateLog("增加",
                    userService.getUserNameByUserGuid(subscriber) + "指标订阅(接口)",
                    "新增了指标订阅，指标guid为：" + normGuid + "订阅人guid为：" + subscriber, "cockpit_norm_subscribe", null,
                    "指标订阅(接口)", "指标订阅(接口)");
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        } finally {
            if (ouService != null) {
                ouService.getDao().close();
            }
        }
    }

    /**
     *
     * 取消订阅指标
     *
     * @param --
     *            normGuid 指标表标识 subscriber 用户标识
     * @return ReturnData
     * @throws Exception
     */
    public ReturnData cancelSubscribeNorm(ReceiveData receiveData) throws Exception {
        // Mirrors addSubscribeNorm in reverse: it refuses when no subscription exists, otherwise
        // deletes by norm and user and logs the deletion.
        ReturnData ret = new ReturnData();
        FrameUserService9 userService = null;
        CockpitNormSubscribeService normSubscribeService = null;
        try {
            // 获取传来的参数
            String normGuid = receiveData.getParam("normGuid");
            String subscriber = receiveData.getParam("subscriber");
            userService = new FrameUserService9();
            // The subscription service reuses the user service's DAO, so the finally block closes
            // one shared connection.
            normSubscribeService = new CockpitNormSubscribeService(userService.getDao());
            // 判断用户是否订阅该指标
            if (!normSubscribeService.isSubscribeNorm(normGuid, subscriber)) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("当前用户还未订阅该指标！");
                return ret;
            }
            normSubscribeService.deleteSubscribeByNormGuidAndUserGuid(normGuid, subscriber);
            // 记录日志
            new OperateLogUtil().insertOperateLog("删除",
                    userService.getUserNameByUserGuid(subscriber) + "指标订阅(接口)",
                    "取消了指标订阅，指标guid为：" + normGuid + "订阅人guid为：" + subscriber, "cockpit_norm_subscribe", null,
                    "指标订阅(接口)", "指标订阅(接口)");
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
     *
     * 判断指标是否订阅
     *
     * @param --
     *            normGuid 指标表标识 subscriber 用户标识
     * @return ReturnData
     * @throws Exception
     */
    public ReturnData isSubscribeNorm(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        CockpitNormSubscribeService normSubscribeService = null;
        try {
            // 获取传来的参数
            String normGuid = receiveData.getParam("normGuid");
            String subscriber = receiveData.getParam("subscriber");
            normSubscribeService = new CockpitNormSubscribeService();
            // The answer is sent as the text true or false under isSubscribe, not as a JSON
            // boolean, so clients compare strings.
            boolean isSubscribe = normSubscribeService.isSubscribeNorm(normGuid, subscriber);
            ret.putUserData("isSubscribe", isSubscribe ? "true" : "false");
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        } finally {
            if (normSubscribeService != null) {
                normSubscribeService.getDao().close();
            }
        }
    }

    public ReturnData getMySubscribe(ReceiveData receiveData) throws Exception {

        // The red light and warning rule services are created on their own, outside the group of
        // three services below that share the organisation service's DAO closed in the finally
        // block.
        CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();
        CockpitWarningruleComputeService ruleComputeService = new CockpitWarningruleComputeService();
        ReturnData ret = new ReturnData();
        FrameOuService9 ouService = null;
        FrameUserService9 userService = null;
        CockpitNormSubscribeService normSubscribeService = null;
        try {
            // 获取传来的参数
            String subscriber = receiveData.getParam("subscriber");
            // normname is optional and becomes an empty string when the key is absent before it is
            // passed to the subscription query.
            String normname = (receiveData.isContainsKey("normname") ? receiveData.getParam("normname") : "");
            ouService = new FrameOuService9();
            userService = new FrameUserService9(ouService.getDao());
            normSubscribeService = new CockpitNormSubscribeService(ouService.getDao());

            List<Map<String, Object>> resultMap = new ArrayList<Map<String, Object>>();

            // Each record is one subscription together with its norm and context names. Each
            // record becomes one map in the result, and total is the number of records.
            List<Record> normList = normSubscribeService.getMySubscribeNormList(subscriber, normname);
            for (Record record : normList) {
                Map<String, Object> norm = new HashMap<String, Object>();
                norm.put("normGuid", record.getStr("normGuid"));
                norm.put("normName", record.getStr("normname"));
                // Every row carries the same subscriber name, since the list belongs to one
                // subscriber.
                norm.put("subscriberName", userService.getUserNameByUserGuid(subscriber));
                norm.put("subscribeTime",
                        EpointDateUtil.convertDate2String(record.getDate("subscribeTime"), "yyyy-MM-dd HH:mm:ss"));

                // 查找归口部门
                String liableOuName = "";
                String liableOu = record.getStr("liableOu");
                if (StringUtil.isNotBlank(liableOu)) {
                    FrameOu ou = ouService.getOuByOuGuid(liableOu);
                    if (ou != null && !ou.isEmpty()) {
                        liableOuName = ou.getOuname();
                    }
                }
                norm.put("liableOuName", liableOuName);
                // 拼接订阅来源
                String subscribeSource = "";
                // 驾驶舱不确定
                String cockpitName = record.getStr("cockpitName");
                if (StringUtil.isBlank(cockpitName)) {
                    norm.put("cockpitName", "");
                }
                else {
                    subscribeSource = subscribeSource + cockpitName + "-";
                    norm.put("cockpitName", cockpitName);
                }
                // 栏目不确定
                String columnName = record.getStr("columnName");
                if (StringUtil.isBlank(columnName)) {
                    norm.put("columnName", "");
                }
                else {
                    subscribeSource = subscribeSource + columnName + "-";
                    norm.put("columnName", columnName);
                }

                String projectCateName = record.getStr("projectCateName");
                if (StringUtil.isBlank(projectCateName)) {
                    norm.put("projectCateName", "");
                }
                else {
                    subscribeSource = subscribeSource + projectCateName + "-";
                    norm.put("projectCateName", projectCateName);
                }

                String projectName = record.getStr("projectName");
                if (StringUtil.isBlank(projectName)) {
                    norm.put("projectName", "");
                }
                else {
                    subscribeSource = subscribeSource + projectName + "-";
                    norm.put("projectName", projectName);
                }

                String plateName = record.getStr("plateName");
                if (StringUtil.isBlank(plateName)) {
                    norm.put("plateName", "");
                }
                else {
                    subscribeSource = subscribeSource + plateName + "-";
                    norm.put("plateName", plateName);
                }

                String cardCateName = record.getStr("cardCateName");
                if (StringUtil.isBlank(cardCateName)) {
                    norm.put("cardCateName", "");
                }
                else {
                    subscribeSource = subscribeSource + cardCateName + "-";
                    norm.put("cardCateName", cardCateName);
                }

                // The card name is read from the mobileCardName column but sent under cardName.
                String cardName = record.getStr("mobileCardName");
                if (StringUtil.isBlank(cardName)) {
                    norm.put("cardName", "");
                }
                else {
                    subscribeSource = subscribeSource + cardName + "-";
                    norm.put("cardName", cardName);
                }
                // Removes the trailing hyphen left by the last appended name. For cockpit A, a
                // blank column and project P the text goes from A-P- to A-P, and with no names it
                // stays empty.
                if (subscribeSource.endsWith("-")) {
                    subscribeSource = subscribeSource.substring(0, subscribeSource.length() - 1);
                }
                norm.put("subscribeSource", subscribeSource);

                CockpitRedLight red = new CockpitRedLight();
                red.setNormguid(record.getStr("normGuid"));
                // Counts red lights for this subscriber and norm with the status argument 0. Any
                // nonzero count is flattened to 1, so isStartRed is only ever 0 or 1.
                int redCount = cockpitRedLightService.getNewCockpitRedLightCountByCondition(subscriber, "0", red, null,
                        null);
                norm.put("isStartRed", (redCount == 0 ? redCount : 1));

                boolean isWarn = false;
                // The norm is flagged for the warning radar when any of its compute rules lists
                // the subscriber. The match is a substring test on the stored userguids text and
                // stops at the first hit.
                List<CockpitWarningruleCompute> computeList = ruleComputeService
                        .getCockpitWarningruleComputeByNormguid(record.getStr("normGuid"));
                for (CockpitWarningruleCompute compute : computeList) {
                    String userguids = compute.getUserguids();
                    if (userguids.contains(subscriber)) {
                        isWarn = true;
                        break;
                    }
                }

                norm.put("isWaringRadar", (isWarn ? 1 : 0));

                resultMap.add(norm);
            }
            ret.putUserData("total", normList.size());
            // result is a JSON string nested inside the user data, so clients parse it as a second
            // step.
            ret.putUserData("result", JsonUtil.objectToJson(resultMap).toString());

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        } finally {
            if (ouService != null) {
                ouService.getDao().close();
            }
        }

    }

    /**
     *
     * 获取指标数据
     *
     * @param --
     *            normGuid 指标表标识 userGuid 用户标识
     * @return ReturnData
     */
    public ReturnData getNormData(ReceiveData receiveData) {
        // Control passes through the parameter checks, the norm and user lookups, a department
        // filter and an access check. Data is built and returned only when access is granted;
        // otherwise execution falls past the try to the no-permission error at the end.
        ReturnData ret = new ReturnData();
        String normGuid = "";
        String userGuid = "";
        String type = "";
        String kylinParams = "";
        String kylinCondition = "";
        try {
            // 1.获取传来的参数
            normGuid = receiveData.getParam("normGuid");
            userGuid = receiveData.getParam("userGuid");
            // type, kylinParams and kylinCondition are optional. type only matters for
            // single-value norms, and the two JSON arrays only for norm type 5.
            type = receiveData.isContainsKey("type") ? receiveData.getParam("type") : "";
            kylinParams = receiveData.isContainsKey("kylinParams") ? receiveData.getParam("kylinParams") : "";
            kylinCondition = receiveData.isContainsKey("kylinCondition") ? receiveData.getParam("kylinCondition") : "";

            // 如果指标bh或用户标识为空，则返回错误提示
            if (StringUtil.isBlank(normGuid) || StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请传入参数normGuid、userGuid");
                return ret;
            }
            // 2.判断指标是否存在,不存在返回错误提示
            CockpitNorm cockpitNorm = new CockpitNormService().getNormByGuid(normGuid);
            if (cockpitNorm == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("指标不存在");
                return ret;
            }
            // 3.判断用户是否存在,不存在返回错误提示
            FrameUser frameUser = new FrameUserService9().getUserByUserField("userguid", userGuid);
            if (frameUser == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在");
                return ret;
            }

            // baseOuGuid limits result rows to the user's base department. It stays blank for
            // administrators, so their rows are not narrowed by department.
            String baseOuGuid = "";
            if (!new FrameRoleService9().isAdmin(frameUser.getUserGuid())) {
                // 获取用户部门信息
                String ouGuid = frameUser.getOuGuid();
                FrameOu frameOu = new FrameOuService9().getOuByOuGuid(ouGuid);
                baseOuGuid = frameOu.getBaseOuguid();
            }

            // A norm whose rightControl is 0 is not filtered by department, which overrides the
            // value set above even for non-administrators.
            if ("0".equals(cockpitNorm.getRightControl())) {

                baseOuGuid = "";
            }
            // 5.返回指标name
            ret.putUserData("normName", cockpitNorm.getNormname());
            CockpitNormApplyService applyService = new CockpitNormApplyService();

            // Access is granted to the norm's creator, any administrator, an open norm (isOpen
            // equal to true) or a user with an application recorded by the apply service. Any
            // other user gets the no-permission error.
            if (userGuid.equals(cockpitNorm.getCreateUserGuid()) || new FrameRoleService9().isAdmin(userGuid)
                    || "true".equals(cockpitNorm.getIsOpen()) || applyService.isApply(userGuid, normGuid)) {
                Object data = null;
                // 4.根据指标type获取指标result
                String normtype = cockpitNorm.getNormtype();

                // 判断指标类型是否kylinsql
                if ("5".equals(normtype)) {
                    ICommonDao centerDao = null;
                    try {
                        // paramList is the final ordered bind list. It holds the parsed
                        // kylinParams first, with values that parse as dates turned into SQL
                        // timestamps, and then the kylinCondition values appended below.
                        List<Object> paramList = new ArrayList<>();
                        List<Object> kylinParamList = new ArrayList<>();
                        if (StringUtil.isNotBlank(kylinParams)) {
                            // kylinParams must be a JSON array; its values keep their JSON types
                            // unless isDate accepts them.
                            kylinParamList = JSON.parseArray(kylinParams, Object.class);
                            for (Object object : kylinParamList) {
                                // Blank values, and values that isDate rejects such as all-digit
                                // strings, are bound unchanged.
                                if (StringUtil.isNotBlank(object) && isDate(object.toString())) {
                                    paramList.add(EpointDateUtil.getSqlTimestamp(object.toString()));
                                }
                                else {
                                    paramList.add(object);
                                }
                            }
                        }

                        List<Object> kylinConditionList = new ArrayList<>();
                        if (StringUtil.isNotBlank(kylinCondition)) {
                            // kylinCondition is also a JSON array and must hold one value per # in
                            // the stored SQL.
                            kylinConditionList = JSON.parseArray(kylinCondition, Object.class);
                        }
                        DataSource dataSource = new DataSourceService9().getDataSourceByID(cockpitNorm.getDatasourceid());
                        // A separate DAO is opened for the norm's data source. The inner finally
                        // closes it on every exit, including the early mismatch returns.
                        centerDao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSource.getDsName()));

                        String generatesql = cockpitNorm.getGeneratesql();

                        // 校验#的个数

                        int conditionCount = getStrCount(generatesql, "#");

                        if (kylinConditionList.size() != conditionCount) {

                            ret.setReturnStatus(ReturnStatus.OtherError);
                            ret.setDescription("自定义搜索条件个数不匹配，请检查!");
                            return ret;

                        }

                        // 循环替换：每个#换成编号参数(排在参数化查询之后)，自定义条件作为值绑定
                        for (int i = 0; i < conditionCount; i++) {

                            // Example: for the SQL a = ? and b = #, with one kylinParam and one
                            // condition, the # becomes ' ?2 '. That gives numbered placeholder 2
                            // after the single plain placeholder, and the condition is appended as
                            // the second bind value.
                            generatesql = generatesql.replaceFirst("#", " ?" + (kylinParamList.size() + i + 1) + " ");
                            paramList.add(kylinConditionList.get(i));

                        }

                        // Counts every ? after replacement and subtracts the ones just inserted,
                        // which leaves the plain placeholders. In the example, 2 minus 1 equals 1,
                        // which matches the single kylinParam, so the query runs.
                        int c = getStrCount(generatesql, "?") - conditionCount;

                        if (kylinParamList.size() != c) {

                            ret.setReturnStatus(ReturnStatus.OtherError);
                            ret.setDescription("参数化查询个数不匹配，请检查!");
                            return ret;
                        }

                        // The bind values reach findList in the same order as the placeholders are
                        // numbered: plain parameters first, conditions after.
                        data = centerDao.findList(generatesql, Record.class, paramList.toArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                        ret.setDescription(e.getMessage());
                        return ret;
                    } finally {
                        if (centerDao != null) {// 关闭数据库连接
                            centerDao.close();
                        }
                    }

                }
                else {

                    // Other types read precomputed result rows for this norm, with baseOuGuid
                    // passed as the department argument.
                    List<CockpitNormResult> cockpitNormResults = new CockpitNormResultService()
                            .listCockpitNormResultByNormguid(normGuid, baseOuGuid);

                    String timewindow = cockpitNorm.getTimewindow();

                    // 返回指标类型
                    ret.putUserData("cockpitType", normtype);

                    // Types 1, 2 and 4 have shapers. Type 3, any other value and a blank type
                    // leave data as a plain object or null, and the code below turns either into
                    // an empty list.
                    if (StringUtil.isNotBlank(normtype)) {
                        // 1：单值 2：多值 3：排名 4：列表
                        switch (normtype) {
                            case "1":
                                // hasTimeWindow is 1 when the norm definition has a time window
                                // and 0 otherwise, so clients know which shape to expect.
                                ret.putUserData("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");
                                data = getSingleNormData(type, timewindow, cockpitNormResults);
                                break;
                            case "2":
                                ret.putUserData("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");
                                data = getMultiNormData(timewindow, cockpitNormResults);
                                break;
                            case "4":
                                data = getListNormData(cockpitNormResults);
                                break;
                            default:
                                data = new Object();
                                break;
                        }

                    }
                }
                // Scalar results, either the Integer 0 from an empty result or a Double count, are
                // sent as plain text under cockpitData with no sumCount.
                if (data instanceof String || data instanceof Integer || data instanceof Double) {
                    ret.putUserData("cockpitData", data.toString());
                    return ret;
                }

                // Anything else is sent as a JSON list with its size in sumCount. A non-list, such
                // as the placeholder object, becomes an empty list with sumCount 0.
                List<Object> result = data instanceof List ? (List<Object>) data : new ArrayList<>();
                ret.putUserData("sumCount", result.size());
                // result集合转json
                ret.putUserData("cockpitData", JsonUtil.objectToJson(result));
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }

        // Reached only when the access check fails, because every granted path returns inside the
        // try.
        ret.setReturnStatus(ReturnStatus.OtherError);
        ret.setDescription("该用户无权查看该指标数据");
        return ret;

    }

    /**
     * 获取单值指标数据
     *
     * @param type
     * @param timewindow
     * @param cockpitNormResults
     *            指标计算结果表查询到的数据
     * @return
     */
    private Object getSingleNormData(String type, String timewindow,
            List<CockpitNormResult> cockpitNormResults) {

        // Returns either a scalar or a list, and the callers branch on the runtime type when they
        // write the response.
        List<Map<String, Object>> resultList = new ArrayList<>();
        // With no rows, a norm without a time window yields the Integer 0, or a one-item list with
        // data 0 when type equals the literal checked below. A norm with a time window yields an
        // empty list.
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            if (StringUtil.isBlank(timewindow)) {
                // 为瑞数指标及指标投屏追加需要的数据结构
                if ("smartbi".equals(type)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", 0);
                    resultList.add(map);
                    return resultList;

                } else
                    return 0;

            }
            else
                return new ArrayList<>();
        }

        // 判断时间窗口是否空
        if (StringUtil.isBlank(cockpitNormResults.get(0).getFieldTimewindow())) {
            // 为空表示总数 直接返回整型
            CockpitNormResult cockpitNormResult = cockpitNormResults.get(0);
            // The count is held as a Double, so this path returns a Double, which callers print
            // with toString.
            Double fieldCount = cockpitNormResult.getFieldCount();
            // 为瑞数指标及指标投屏追加需要的数据结构
            if ("smartbi".equals(type)) {
                Map<String, Object> map = new HashMap<>();
                map.put("data", fieldCount);
                resultList.add(map);

                return resultList;
            }
            else
                return fieldCount;
        }

        // Each row becomes a map of timeWindow and data in query order; for example, two monthly
        // rows give two entries, one per month value.
        for (CockpitNormResult result : cockpitNormResults) {
            Map<String, Object> map = new HashMap<>();
            map.put("timeWindow", result.getFieldTimewindow());
            map.put("data", result.getFieldCount());
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * 获取多值指标数据
     *
     * @param timewindow
     * @param cockpitNormResults
     *            指标计算结果表查询到的数据
     * @return
     */
    private Object getMultiNormData(String timewindow, List<CockpitNormResult> cockpitNormResults) {
        // An empty input gives an empty list, whatever the time window.
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            return new ArrayList<>();
        }
        // 判断时间窗口是否为空
        if (StringUtil.isBlank(cockpitNormResults.get(0).getFieldTimewindow())) {
            // 无时间窗口
            JSONArray resultList = new JSONArray();
            for (CockpitNormResult result : cockpitNormResults) {
                JSONObject obj = new JSONObject();
                // Dimension columns are named fielddim, fielddim2 up to fielddim5. An i of 0 maps
                // to the unsuffixed name and an i of 1 to suffix 2, so keys come out as dimension,
                // dimension2 up to dimension5, and blank dimensions are left out.
                for (int i = 0; i < 5; i++) {
                    String index = (i == 0) ? "" : Integer.toString(i + 1);
                    if (StringUtil.isNotBlank(result.getStr("fielddim" + index))) {
                        obj.put("dimension" + index, result.getStr("fielddim" + index));
                    }
                }
                obj.put("data", result.getFieldCount());
                resultList.add(obj);
            }
            return resultList;
        }

        // 有时间窗口
        Map<String, List<Map<String, Object>>> multiResultMap = new LinkedHashMap<>();

        for (CockpitNormResult result : cockpitNormResults) {
            String fieldTimewindow = result.getFieldTimewindow();
            List<Map<String, Object>> dimensionList = multiResultMap.get(fieldTimewindow);
            // 维度列表为空则创建
            if (CollectionUtils.isEmpty(dimensionList)) {
                dimensionList = new ArrayList<>();
                multiResultMap.put(fieldTimewindow, dimensionList);
            }
            Map<String, Object> map = new HashMap<>();

            for (int i = 0; i < 5; i++) {
                String index = (i == 0) ? "" : Integer.toString(i + 1);
                if (StringUtil.isNotBlank(result.getStr("fielddim" + index))) {
                    map.put("dimension" + index, result.getStr("fielddim" + index));
                }
            }
            map.put("data", result.getFieldCount());
            dimensionList.add(map);
        }
        Set<String> timeWindowSet = multiResultMap.keySet();
        List<Map<String, Object>> multiResultList = new ArrayList<>();
        // The output holds one item per window, with timeWindow and the list of dimension maps.
        // For example, rows (M1,a,5), (M1,b,7) and (M2,a,6) give two items, and the first has two
        // entries.
        for (String timeWindow : timeWindowSet) {
            Map<String, Object> item = new HashMap<>();
            item.put("timeWindow", timeWindow);
            item.put("data", multiResultMap.get(timeWindow));
            multiResultList.add(item);
        }

        return multiResultList;
    }

    /**
     * 获取列表指标数据
     *
     * @param cockpitNormResults
     * @return
     */
    private Object getListNormData(List<CockpitNormResult> cockpitNormResults) {


        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            return new ArrayList<>();
        }
        // Each row stores a whole table row as JSON text in resultjson. Rows with blank text are
        // skipped, so the output can be shorter than the input.
        JSONArray resultList = new JSONArray();
        for (CockpitNormResult cockpitNormResult : cockpitNormResults) {
            String resultjson = cockpitNormResult.getResultjson();
            if (StringUtil.isBlank(resultjson)) {
                continue;
            }
            // A malformed resultjson makes parseObject throw, and the exception reaches the
            // calling method.
            JSONObject rowData = JSONObject.parseObject(resultjson);
            resultList.add(rowData);
        }
        return resultList;
    }

    /**
     * Counts occurrences of s in str by cutting the string just after each match and searching
     * again. With a one-character s such as # or ?, the text a#b# gives 2, and a string without s
     * gives 0.
     */
    private int getStrCount(String str, String s) {
        int count = 0;

        while (str.indexOf(s) != -1) {
            str = str.substring(str.indexOf(s) + 1, str.length());
            count++;
        }

        return count;
    }

    /**
     * 判断字符串是否日期
     *
     * @param date
     * @return
     */

    private boolean isDate(String date) {

        // A string of digits only is reported as not a date, so numeric kylinParams stay as given
        // instead of becoming timestamps.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(date);
        boolean result = matcher.matches();
        if (result) {
            return false;
        }

        // A value that DateUtils.parseDate accepts under any of these patterns counts as a date. A
        // parse failure means the value is bound unchanged.
        String[] parsePatterns = { "yyyy-MM-dd", "yyyy年MM月dd日", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd",
                "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyyMMdd" };
        try {
            DateUtils.parseDate(date, parsePatterns);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     *
     * 获取指标维度信息
     *
     * @param --
     *            normGuid 指标表标识
     * @return ReturnData
     */
    public ReturnData getDimData(ReceiveData requestData) {
        // Reports which dimensions a norm has, with their values, plus its time window kind and
        // range. A missing norm, or a norm with no result rows, returns NoExistStatus.
        CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();
        ReturnData ret = new ReturnData();
        try {
            // 1.获取传来的参数
            String normGuid = requestData.getParam("normGuid");
            // 2.判断指标是否存在,不存在返回错误提示
            CockpitNorm norm = new CockpitNormService().getNormByGuid(normGuid);
            if (norm == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("指标不存在");
                return ret;
            }
            // Rows are read with an empty department argument, and the first row serves as the
            // template for which dimension columns are filled.
            List<CockpitNormResult> rstList = cockpitNormResultService.listCockpitNormResultByNormguid(normGuid, "");
            if (rstList == null || rstList.isEmpty()) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("指标无结果");
                return ret;
            }
            CockpitNormResult rst0 = rstList.get(0);

            // Here i runs from 1 to 5: an i of 1 uses the unsuffixed column fielddim, and the
            // others use fielddimN. Each present dimension's values go into a JSON array string
            // under a key made from the Chinese word for dimension plus i.
            for (int i = 1; i <= 5; i++) {
                String index = (i == 1) ? "" : Integer.toString(i);
                if (StringUtil.isNotBlank(rst0.getStr("fielddim" + index))) {

                    List<CockpitNormResult> dimList = cockpitNormResultService.getDimData(normGuid, index);

                    JSONArray dimArray = new JSONArray();
                    for (CockpitNormResult rst : dimList) {
                        dimArray.add(rst.getStr("fielddim" + index));
                    }
                    ret.putUserData("维度" + Integer.toString(i), dimArray.toString());
                }
            }

            // The time window block is added only when the first row carries a time window value.
            if (StringUtil.isNotBlank(rst0.getFieldTimewindow())) {
                JSONObject timeObject = new JSONObject();
                String[] timeWindowType = { "", "年", "月", "周", "日" };
                // The norm's timewindow code indexes this array, so codes 1 to 4 map to the year,
                // month, week and day labels. A non-numeric or out-of-range code throws, and the
                // request ends as OtherSystemsError.
                timeObject.put("timeWindowType", timeWindowType[Integer.parseInt(norm.getTimewindow())]);
                timeObject.put("timeRange", cockpitNormResultService.getTimeRangeByNormGuid(normGuid));
                ret.putUserData("timeWindow", timeObject.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }

        return ret;

    }

    /**
     *
     * 根据维度获取指标结果
     *
     * @param --
     *            normGuid 指标表标识 dim1-dim-5
     * @return ReturnData
     */
    public ReturnData getNormResultByDimData(ReceiveData requestData) {
        ReturnData ret = new ReturnData();
        try {
            // 1.获取传来的参数
            String normGuid = requestData.getParam("normGuid");
            // Each dimension filter is optional. Every comma in a value is replaced by quote,
            // comma, quote, so a,b reaches the service as a','b.
            String dim1 = requestData.isContainsKey("dim1") ? requestData.getParam("dim1").replace(",", "','") : "";
            String dim2 = requestData.isContainsKey("dim2") ? requestData.getParam("dim2").replace(",", "','") : "";
            String dim3 = requestData.isContainsKey("dim3") ? requestData.getParam("dim3").replace(",", "','") : "";
            String dim4 = requestData.isContainsKey("dim4") ? requestData.getParam("dim4").replace(",", "','") : "";
            String dim5 = requestData.isContainsKey("dim5") ? requestData.getParam("dim5").replace(",", "','") : "";
            // start and end bound the time range and default to empty strings when absent.
            String startTime = requestData.isContainsKey("start") ? requestData.getParam("start") : "";
            String endTime = requestData.isContainsKey("end") ? requestData.getParam("end") : "";
            List<CockpitNormResult> rstList = new CockpitNormResultService().getNormResultByDimData(normGuid, dim1, dim2,
                    dim3, dim4, dim5, startTime, endTime);
            JSONArray resultArray = new JSONArray();
            // Each row becomes an object with fieldcount, timewindow and only the non-blank
            // dimensions as dim1 to dim5. The first two dimensions use typed getters and the rest
            // read columns by name.
            for (CockpitNormResult result : rstList) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("fieldcount", result.getFieldCount());
                if (StringUtil.isNotBlank(result.getFieldDim())) {
                    resultObject.put("dim1", result.getFieldDim());
                }

                if (StringUtil.isNotBlank(result.getFieldDim2())) {
                    resultObject.put("dim2", result.getFieldDim2());
                }

                if (StringUtil.isNotBlank(result.getStr("fielddim3"))) {
                    resultObject.put("dim3", result.getStr("fielddim3"));
                }

                if (StringUtil.isNotBlank(result.getStr("fielddim4"))) {
                    resultObject.put("dim4", result.getStr("fielddim4"));
                }

                if (StringUtil.isNotBlank(result.getStr("fielddim5"))) {
                    resultObject.put("dim5", result.getStr("fielddim5"));
                }

                resultObject.put("timewindow", result.getFieldTimewindow());
                resultArray.add(resultObject);
            }
            // The array is stored as a JSON string, so no matching rows yields [].
            ret.putUserData("result", resultArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }

        return ret;

    }

    /***
     * 获取指标告警数据
     *
     * @param receiveData
     * @return
     */
    public ReturnData getNormWarning(ReceiveData receiveData) {
        ReturnData ret = new ReturnData();
        try {
            // 获取参数
            String normname = receiveData.isContainsKey("normname") ? receiveData.getParam("normname") : "";
            // userguid is required; when it is blank the method returns NoExistStatus without
            // querying.
            String userguid = receiveData.getParam("userguid");
            // Page size defaults to 0 and page index to 1 when blank, and the offset is (pageIndex
            // - 1) × pageSize, so page 3 with size 10 starts at row 20. Non-numeric values make
            // parseInt throw, which is reported as OtherSystemsError.
            String ps = receiveData.getExistParam("pagesize");
            if (StringUtil.isBlank(ps)) {
                ps = "0";
            }
            String pi = receiveData.getExistParam("pageindex");
            if (StringUtil.isBlank(pi)) {
                pi = "1";
            }
            int pageSize = Integer.parseInt(ps);
            int pageIndex = Integer.parseInt(pi);
            if (StringUtil.isNotBlank(userguid)) {
                CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();
                // 查询指标告警数量
                int total = cockpitWarningResultService.getNewWraningResultCount(null, false, userguid);

                JSONObject allJosn = new JSONObject();
                allJosn.put("total", total);
                // 查询相关的告警信息
                List<Record> list = cockpitWarningResultService.getNewWraningResult((pageIndex - 1) * pageSize, pageSize,
                        normname, false, userguid);
                JSONArray warnArray = new JSONArray();

                // Rows already handled (ishandled equal to 1) are dropped after paging, so a page
                // can hold fewer entries than pageSize.
                for (Record r : list) {
                    if ("1".equals(r.getStr("ishandled"))) {
                        // 处理完的不用返回
                        continue;
                    }
                    JSONObject warn = new JSONObject();
                    warn.put("normGuid", r.getStr("normguid"));
                    warn.put("normName", r.getStr("normName"));
                    warn.put("ruleName", r.getStr("ruleName"));
                    warn.put("ruleGuid", r.getStr("warningruleGuid"));
                    warn.put("computeguid", r.getStr("computeguid"));
                    warn.put("WarningTime", r.getStr("maxTime"));
                    // The reason text is taken from the warning result the service returns for
                    // this norm and rule pair, and falls back to an empty string when none is
                    // found.
                    CockpitWarningResult result = cockpitWarningResultService
                            .getNewCockpitWarningResult(r.getStr("normguid"), r.getStr("warningruleGuid"));
                    String reason = "";
                    if (result != null) {
                        reason = result.getReason();
                    }
                    warn.put("reason", reason);

                    warnArray.add(warn);
                }
                // warnList is turned into a string before it goes into the outer object, so
                // clients parse warnInfo and then warnList separately.
                allJosn.put("warnList", warnArray.toJSONString());
                ret.putUserData("warnInfo", allJosn.toJSONString());
                return ret;
            }
            else {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入用户标识!");
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /***
     * 取消指标告警
     *
     * @param receiveData
     * @return
     */
    public ReturnData cancelNormWarning(ReceiveData receiveData) {
        CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();
        ReturnData ret = new ReturnData();
        try {
            // 获取参数
            String userguid = receiveData.getParam("userguid");
            String normguid = receiveData.getExistParam("normguid");
            String warningruleguid = receiveData.getExistParam("warningruleguid");
            String computeguid = receiveData.getExistParam("computeguid");
            // 达到页面过滤处理未处理的告警状态
            List<CockpitWarningResult> warnings = cockpitWarningResultService.listHistoryListNew(0, 0, normguid,
                    warningruleguid, userguid, computeguid);
            cockpitWarningResultService.updateBatch(warnings);

        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        // The success text is put after the try block, so it is present even when the status is
        // OtherSystemsError; callers have to check the status.
        ret.putUserData("result", "处理成功");
        return ret;
    }

    /***
     * 分页查询指标数据
     *
     * @param receiveData
     * @return
     */
    public ReturnData queryAllNorm(ReceiveData receiveData) throws Exception {
        CockpitNormSetService setService = new CockpitNormSetService();
        ReturnData ret = new ReturnData();
        String normname = "";
        String userguid = "";
        String pageSize = "";
        String pageIndex = "";
        try {
            normname = receiveData.getParam("normname");
            userguid = receiveData.getParam("userguid");
            pageSize = (receiveData.isContainsKey("pageSize") ? receiveData.getParam("pageSize") : "");
            pageIndex = (receiveData.isContainsKey("pageIndex") ? receiveData.getParam("pageIndex") : "");
            // A blank userguid falls back to the user of the current session, and the call fails
            // only if that is blank too.
            if (StringUtil.isBlank(userguid)) {
                userguid = UserSession.getInstance().getUserGuid();
            }
            if (StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("用户标识不能为空");
                return ret;
            }
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            // 根据用户权限去查询所有的指标
            CockpitNormService cockpitNormService = new CockpitNormService();
            // The page and the total count come from separate queries on the same name filter and
            // user. The paging strings are passed on as received.
            List<Record> allNorm = cockpitNormService.getAllNormByRight(normname, userguid, pageSize, pageIndex);
            int normCount = cockpitNormService.getAllNormCount(normname, userguid);
            if (allNorm != null && !allNorm.isEmpty()) {
                List<Map<String, Object>> resultMap = new ArrayList<Map<String, Object>>();
                for (Record r : allNorm) {
                    Map<String, Object> oneNorm = new HashMap<>();
                    oneNorm.put("name", r.getStr("normname"));
                    oneNorm.put("guid", r.getStr("rowguid"));

                    // The norm set name is added only when the record's set guid resolves to a
                    // set, so normset can be missing from an entry.
                    CockpitNormSet set = setService.getCockpitNormSet(r.getStr("setguid"));
                    if (set!=null) {
                        oneNorm.put("normset", set.getNormSetname());
                    }
                    resultMap.add(oneNorm);
                }
                ret.putUserData("result", JsonUtil.objectToJson(resultMap).toString());
            }
            else {
                // An empty or null list is serialised directly instead of being mapped, and count
                // is still reported.
                ret.putUserData("result", JSONObject.toJSONString(allNorm));
            }
            ret.putUserData("count", normCount);

        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }

        return ret;
    }

    /***
     * 查询指标详细信息
     *
     * @param receiveData
     * @return
     */
    public ReturnData getNormInfo(ReceiveData receiveData) throws Exception {
        // There is no try block here: exceptions from the lookups reach the caller, unlike most
        // methods in this class.
        CockpitNormService cockpitNormService = new CockpitNormService();
        FrameUserService9 userService = new FrameUserService9();
        FrameOuService9 ouService = new FrameOuService9();
        ReturnData ret = new ReturnData();
        String normguid = receiveData.getParam("normguid");
        if (StringUtil.isBlank(normguid)) {
            ret.setReturnStatus(ReturnStatus.OtherError);
            ret.setDescription("指标标识不能为空");
            return ret;
        }
        CockpitNorm norm = cockpitNormService.getNormByGuid(normguid);
        if (norm == null) {
            ret.setReturnStatus(ReturnStatus.OtherError);
            ret.setDescription("无法获取指标");
            return ret;
        }
        ret.putUserData("normName", norm.getNormname());
        // 查询责任部门、责任人
        FrameOu ou = ouService.getOuByOuGuid(norm.getLiableou());
        ret.putUserData("responsibilityDepartment", ou != null ? ou.getOuname() : "");
        FrameUser user = userService.getUserByUserField("USERGUID", norm.getLiableperson());
        ret.putUserData("responsibilityUser", user != null ? user.getDisplayName() : "");

        return ret;
    }

    public ReturnData normDataRuning(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();

        String normGuid = "";
        String runHistoryTime = "";

        normGuid = receiveData.getParam("normGuid");
        // When a history time is given, it is appended to the norm guid after a comma, and that
        // combined text is the only parameter passed to the triggered job.
        runHistoryTime = receiveData.isContainsKey("runHistoryTime") ? receiveData.getParam("runHistoryTime") : "";

        EpointJobClient jobClient = EpointJobUtil.getJobClient();
        CockpitNormService cockpitNormService = new CockpitNormService();
        // The norm is loaded first, so a deleted norm gets its own error message and no job is
        // triggered.
        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normGuid);
        if (cockpitNorm != null) {
            if (StringUtil.isNotBlank(runHistoryTime)) {
                normGuid = normGuid + "," + runHistoryTime;
            }

            // 判断指标是否已接入xxl
            if (StringUtil.isBlank(cockpitNorm.getXxlJobId())) {
                ret.putUserData("status", "error");
                ret.putUserData("message", "执行失败，指标已接入xxl-job，请联系管理员处理历史数据！");
                return ret;
            }

            // The outcome is reported in user data as status and message; the ReturnData status is
            // not set in any branch.
            ReturnT<?> xxlJobResult = jobClient.triggerJob(cockpitNorm.getXxlJobId(),
                    normGuid);

            // A failed trigger reports the job client's message after the failure prefix.
            if (!xxlJobResult.success()) {
                ret.putUserData("status", "error");
                ret.putUserData("message", "执行失败：" + xxlJobResult.getMsg());
                return ret;
            }

            ret.putUserData("status", "success");
            ret.putUserData("message", "执行成功!");
            return ret;

        }
        else {
            ret.putUserData("status", "error");
            ret.putUserData("message", "执行失败：指标可能被删除,请联系管理员!");
            return ret;
        }

    }

    /**
     * 历史数据查询
     * 
     * @param receiveData
     * @return
     * @throws Exception
     */
    public ReturnData searchNormData(ReceiveData receiveData) throws Exception {
        // With historyTime, values come from the history table for that time. Without it, they
        // come from current results with a null department argument, shaped as in getNormData.
        // Single-value norms then also get compareInfo.
        CockpitNormService cockpitNormService = new CockpitNormService();
        CockpitNormResultHistoryService historyService = new CockpitNormResultHistoryService();
        ReturnData ret = new ReturnData();
        String normGuid = "";
        String historyTime = "";
        String compare = "";
        String cycle = "";
        try {
            // 1.获取传来的参数
            normGuid = receiveData.getParam("normGuid");
            // historyTime, compare and cycle are optional, and a blank historyTime selects current
            // values.
            historyTime = receiveData.isContainsKey("historyTime") ? receiveData.getParam("historyTime") : "";
            compare = receiveData.isContainsKey("compare") ? receiveData.getParam("compare") : "";
            cycle = receiveData.isContainsKey("cycle") ? receiveData.getParam("cycle") : "";
            // 2.判断指标是否存在,不存在返回错误提示
            CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normGuid);

            if (cockpitNorm != null) {
                String normtype = cockpitNorm.getNormtype();
                // 5.返回指标name
                ret.putUserData("normName", cockpitNorm.getNormname());
                // 返回指标类型
                ret.putUserData("cockpitType", normtype);

                Object data = null;

                if (StringUtil.isNotBlank(historyTime)) {

                    // Type 4 history rows carry resultjson just like current list rows, and blank
                    // ones are skipped.
                    if ("4".equals(normtype)) {
                        List<CockpitNormResultHistory> historyList = historyService.getHistoryResultByDate(normGuid, historyTime);

                        JSONArray resultList = new JSONArray();
                        for (CockpitNormResultHistory cockpitNormResult : historyList) {
                            String resultjson = cockpitNormResult.getResultjson();
                            if (StringUtil.isBlank(resultjson)) {
                                continue;
                            }
                            JSONObject rowData = JSONObject.parseObject(resultjson);
                            resultList.add(rowData);
                        }

                        data = resultList;
                    }
                    else {

                        // hasTimeWindow is taken here from the norm definition, not from the rows.
                        String hasTimeWindow = StringUtil.isBlank(cockpitNorm.getTimewindow()) ? "0" : "1";

                        ret.putUserData("hasTimeWindow", hasTimeWindow);

                        // 查询历史指标
                        List<CockpitNormResultHistory> historyList = historyService.getHistoryResultByDate(normGuid, historyTime);

                        // Type 1 has three cases: cumulative, no time window, and a list per time
                        // window.
                        if ("1".equals(normtype)) {

                            double fieldcount = 0.00;

                            // A cumulative norm (isCumsum equal to 1) sums every history row
                            // whatever its time window; for example, rows of 3, 4.5 and 2 give
                            // 9.5.
                            if ("1".equals(cockpitNorm.getIsCumsum())) {

                                for (CockpitNormResultHistory result : historyList) {
                                    fieldcount += result.getFieldCount();
                                }

                                data = fieldcount;

                            }
                            else {

                                // A non-cumulative norm without a time window uses the first
                                // history row, or 0.0 when there is none.
                                if ("0".equals(hasTimeWindow)) {

                                    if (historyList.size() > 0) {
                                        fieldcount = historyList.get(0).getFieldCount();
                                    }

                                    data = fieldcount;

                                }
                                else {

                                    // With a time window, each history row becomes a
                                    // timeWindow/data map, the same shape getSingleNormData gives
                                    // for current rows.
                                    List<Map<String, Object>> resultList = new ArrayList<>();
                                    // 有时间窗口
                                    for (CockpitNormResultHistory result : historyList) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("timeWindow", result.getFieldTimewindow());
                                        map.put("data", result.getFieldCount());
                                        resultList.add(map);
                                    }

                                    data = resultList;

                                }

                            }

                        }
                        else {
                            // 2：多值指标 3:排名
                            List<CockpitNormResult> resultlist = new ArrayList<>();
                            // Every other type, including 3 and 5, is copied column by column into
                            // CockpitNormResult objects so that getMultiNormData can shape the
                            // rows.
                            for (CockpitNormResultHistory resultHistory : historyList) {
                                CockpitNormResult result = new CockpitNormResult();
                                result.setColumns(resultHistory);
                                resultlist.add(result);
                            }

                            data = getMultiNormData(cockpitNorm.getTimewindow(), resultlist);
                        }
                    }

                }
                else {

                    // This branch matches getNormData except that no department filter or access
                    // check applies, and the single-value type argument is null.
                    List<CockpitNormResult> cockpitNormResults = new CockpitNormResultService()
                            .listCockpitNormResultByNormguid(normGuid, null);
                    String timewindow = cockpitNorm.getTimewindow();

                    ret.putUserData("cockpitType", normtype);

                    if (StringUtil.isNotBlank(normtype)) {
                        // 1：单值 2：多值 3：排名 4：列表
                        switch (normtype) {
                            case "1":
                                ret.putUserData("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");
                                data = getSingleNormData(null, timewindow, cockpitNormResults);
                                break;
                            case "2":
                                ret.putUserData("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");
                                data = getMultiNormData(timewindow, cockpitNormResults);
                                break;
                            case "4":
                                data = getListNormData(cockpitNormResults);
                                break;
                            default:
                                data = new Object();
                                break;
                        }

                    }
                }
                // A Double from the sum or from the first row is sent as text, and other results
                // go out as JSON.
                if (data instanceof String || data instanceof Integer || data instanceof Double) {
                    ret.putUserData("cockpitData", data.toString());
                }
                else {

                    List<Object> result = new ArrayList<>();
                    if (data instanceof List) {
                        result = (List<Object>) data;
                    }

                    // Unlike getNormData, the JSON is built from data itself, so a non-list
                    // placeholder is serialised as it is while sumCount is 0.
                    ret.putUserData("sumCount", result.size());
                    // result集合转json
                    ret.putUserData("cockpitData", JsonUtil.objectToJson(data));
                }

                // 单值指标执行比较
                if ("1".equals(normtype)) {
                    JSONObject compareObj = new JSONObject();

                    // 查询历史指标
                    List<CockpitNormResultHistory> historyList = historyService.getHistoryResultByDate(normGuid, historyTime);

                    Date date = new Date();
                    // The comparisons parse a concrete day, so a missing historyTime becomes
                    // today's date in yyyy-MM-dd.
                    if (StringUtil.isBlank(historyTime)) {
                        historyTime = EpointDateUtil.convertDate2String(date, "yyyy-MM-dd");
                    }

                    // compare is 1 for year-on-year, 2 for period-on-period and 3 for both. Any
                    // other value leaves compareInfo as an empty object.
                    if ("1".equals(compare)) {
                        // 执行同比
                        String sameCompare = sameCompared(normGuid, cockpitNorm, historyList, historyTime, cycle);
                        compareObj.put("sameCompre", sameCompare);
                    }
                    else if ("2".equals(compare)) {
                        // 环比
                        String ringRatio = ringRatio(normGuid, cockpitNorm, historyList, historyTime, cycle);
                        compareObj.put("ringRatio", ringRatio);
                    }
                    else if ("3".equals(compare)) {
                        // 同比环比
                        String sameCompare = sameCompared(normGuid, cockpitNorm, historyList, historyTime, cycle);
                        compareObj.put("sameCompre", sameCompare);
                        String ringRatio = ringRatio(normGuid, cockpitNorm, historyList, historyTime, cycle);
                        compareObj.put("ringRatio", ringRatio);
                    }

                    ret.putUserData("compareInfo", JsonUtil.objectToJson(compareObj));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }

        return ret;
    }

    /**
     * Triggers the recompute job for one norm. It returns the text true on success and a message
     * otherwise, following normDataRuning but answering type 5 norms with a message instead of
     * triggering.
     */
    private String executeJob(String guid, String historyTime) {
        EpointJobClient jobClient = EpointJobUtil.getJobClient();
        CockpitNormService cockpitNormService = new CockpitNormService();
        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(guid);
        if (cockpitNorm != null) {
            if (StringUtil.isNotBlank(historyTime)) {
                guid = guid + "," + historyTime;
            }

            if ("5".equals(cockpitNorm.getNormtype())) {
                return cockpitNorm.getNormname() + "是kylin指标，无需执行！";
            }
            // 判断指标是否已接入xxl
            if (StringUtil.isBlank(cockpitNorm.getXxlJobId())) {
                return "执行失败，指标已接入xxl-job，请联系管理员处理历史数据！";
            }

            // The job receives the guid, with historyTime appended after a comma when given.
            ReturnT<?> xxlJobResult = jobClient.triggerJob(cockpitNorm.getXxlJobId(),
                    guid);

            if (!xxlJobResult.success()) {
                return "执行失败：" + xxlJobResult.getMsg();
            }
            return "true";

        }
        else {
            return "执行失败：指标可能被删除,请联系管理员!";
        }

    }

    /**
     * 同比
     * 
     * @param cockpitNorm
     * @param historyList
     * @return
     */
    private String sameCompared(String normGuid, CockpitNorm cockpitNorm, List<CockpitNormResultHistory> historyList, String historyTime, String cycle) {

        CockpitNormResultHistoryService historyService = new CockpitNormResultHistoryService();
        // Returns the percentage change from an earlier period to the current one, rounded half up
        // to two places with a percent sign, or a message explaining why no comparison can be
        // made.
        Calendar cal = Calendar.getInstance();
        double compare = 0.00;
        // Without a time window, the current value is the first history row and the earlier value
        // is fetched by date. That date is one year back as yyyy-MM when cycle is 1, and one month
        // back as yyyy-MM-dd otherwise.
        if (StringUtil.isBlank(cockpitNorm.getTimewindow())) {

            List<CockpitNormResultHistory> beforeHistoryList = new ArrayList<>();
            if (historyList.isEmpty()) {
                return "不存在历史数据，无法同比!";
            }
            CockpitNormResultHistory history = historyList.get(0);
            cal.setTime(EpointDateUtil.convertString2Date(historyTime, "yyyy-MM-dd"));

            if ("1".equals(cycle)) {
                cal.add(Calendar.YEAR, -1);
                Date beforeDate = cal.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                beforeHistoryList = historyService.getHistoryResultByDate(normGuid, sdf.format(beforeDate));
            }
            else {
                cal.add(Calendar.MONTH, -1);
                Date beforeDate = cal.getTime();
                beforeHistoryList = historyService.getHistoryResultByDate(normGuid, EpointDateUtil.convertDate2String(beforeDate, "yyyy-MM-dd"));
            }
            if (beforeHistoryList.size() == 0) {
                return "不存在历史数据，无法同比!";
            }
            CockpitNormResultHistory beforeHistory = beforeHistoryList.get(0);
            // A zero earlier value returns the no-history message, which keeps the formula below
            // from dividing by zero.
            if (beforeHistory.getFieldCount() == 0.0) {
                return "不存在历史数据，无法同比!";
            }

            if (beforeHistory.getFieldCount() == 0.0) {
                return "历史数据为0，无法同比!";
            }

            // Worked example: a current value of 115 and an earlier value of 80 give (115 - 80) /
            // 80 × 100 = 43.75, returned as 43.75%.
            compare = ((history.getFieldCount() - beforeHistory.getFieldCount()) / beforeHistory.getFieldCount()) * 100;

        }
        else {

            // With a time window, both values are picked from the supplied history rows by
            // matching their time window text. Rows for the earlier period must be among them, or
            // the earlier value stays 0.
            double fieldCount = 0.00;
            double beforeFieldCount = 0.00;
            Date date = EpointDateUtil.convertString2Date(historyTime, "yyyy-MM-dd");
            cal.setTime(date);
            String year = cal.get(Calendar.YEAR) + "";
            if ("1".equals(cockpitNorm.getTimewindow())) {
                // 指标时间窗口是年
                return "时间窗口为年，不存在同比!";

            }
            else if ("2".equals(cockpitNorm.getTimewindow())) {

                // 指标时间窗口是月
                cal.add(Calendar.YEAR, -1);
                Date beforeDate = cal.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                String beforeDateStr = sdf.format(beforeDate);

                String dateStr = sdf.format(date);
                for (CockpitNormResultHistory history : historyList) {
                    if (beforeDateStr.equals(history.getFieldTimewindow())) {
                        beforeFieldCount = history.getFieldCount();
                    }
                    if (dateStr.equals(history.getFieldTimewindow())) {
                        fieldCount = history.getFieldCount();
                    }
                }

            }
            else if ("3".equals(cockpitNorm.getTimewindow())) {
                // 指标时间窗口是周
                return "时间窗口为周，暂不支持同比!";

            }
            else if ("4".equals(cockpitNorm.getTimewindow())) {
                // 指标时间窗口是日
                cal.add(Calendar.MONTH, -1);
                Date beforeDate = cal.getTime();
                String beforeDateStr = EpointDateUtil.convertDate2String(beforeDate, "yyyy-MM-dd");
                String dateStr = historyTime;
                for (CockpitNormResultHistory history : historyList) {
                    if (beforeDateStr.equals(history.getFieldTimewindow())) {
                        beforeFieldCount = history.getFieldCount();
                    }
                    if (dateStr.equals(history.getFieldTimewindow())) {
                        fieldCount = history.getFieldCount();
                    }

                }

            }

            // An earlier value of 0 ends with the zero-history message. This includes a window
            // code other than 2 or 4, which matches nothing.
            if (beforeFieldCount == 0) {
                return "历史数据为0，无法同比!";
            }

            compare = ((fieldCount - beforeFieldCount) / beforeFieldCount) * 100;

        }

        // The rounding below turns, for example, -66.666 repeating into -66.67.
        BigDecimal bd = new BigDecimal(compare);

        return bd.setScale(2, BigDecimal.ROUND_HALF_UP) + "%";

    }

    /**
     * 环比
     * 
     * @param cockpitNorm
     * @param historyList
     * @return
     */
    private String ringRatio(String normGuid, CockpitNorm cockpitNorm, List<CockpitNormResultHistory> historyList, String historyTime, String cycle) {

        CockpitNormResultHistoryService historyService = new CockpitNormResultHistoryService();
        Calendar cal = Calendar.getInstance();

        // historyTime must be in yyyy-MM-dd. The calendar starts from that day and is moved back
        // one period in whichever branch is taken.
        Date date = EpointDateUtil.convertString2Date(historyTime, "yyyy-MM-dd");
        cal.setTime(date);

        double compare = 0.00;
        if (StringUtil.isBlank(cockpitNorm.getTimewindow())) {

            List<CockpitNormResultHistory> beforeHistoryList = new ArrayList<>();
            if (historyList.isEmpty()) {
                return "不存在历史数据，无法环比!";
            }
            CockpitNormResultHistory history = historyList.get(0);

            // Without a time window, the previous period is one month back as yyyy-MM when cycle
            // is 1, and the previous day as yyyy-MM-dd otherwise. The current value is the first
            // history row.
            if ("1".equals(cycle)) {
                cal.add(Calendar.MONTH, -1);
                Date beforeDate = cal.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                beforeHistoryList = historyService.getHistoryResultByDate(normGuid, sdf.format(beforeDate));
            }
            else {
                cal.add(Calendar.DATE, -1);
                Date beforeDate = cal.getTime();
                String beforeDateStr = EpointDateUtil.convertDate2String(beforeDate, "yyyy-MM-dd");
                beforeHistoryList = historyService.getHistoryResultByDate(normGuid, beforeDateStr);
            }
            if (beforeHistoryList.size() == 0) {
                return "不存在历史数据，无法环比!";

            }
            CockpitNormResultHistory beforeHistory = beforeHistoryList.get(0);
            // As in sameCompared, a zero previous value stops the method before the division.
            if (beforeHistory.getFieldCount() == 0.0) {
                return "不存在历史数据，无法环比!";
            }

            if (beforeHistory.getFieldCount() == 0.0) {
                return "历史数据为0，无法环比!";
            }

            compare = ((history.getFieldCount() - beforeHistory.getFieldCount()) / beforeHistory.getFieldCount()) * 100;

        }
        else {

            double fieldCount = 0.00;
            double beforeFieldCount = 0.00;
            // The year is read before the calendar moves, so year names the current year and
            // beforeYear the one before it.
            String year = cal.get(Calendar.YEAR) + "";
            if ("1".equals(cockpitNorm.getTimewindow())) {
                // 指标时间窗口是年
                cal.add(Calendar.YEAR, -1);
                String beforeYear = cal.get(Calendar.YEAR) + "";
                for (CockpitNormResultHistory history : historyList) {
                    if (beforeYear.equals(history.getFieldTimewindow())) {
                        beforeFieldCount = history.getFieldCount();
                    }
                    if (year.equals(history.getFieldTimewindow())) {
                        fieldCount = history.getFieldCount();
                    }
                }

            }
            else if ("2".equals(cockpitNorm.getTimewindow())) {

                // 指标时间窗口是月
                cal.add(Calendar.MONTH, -1);
                Date beforeDate = cal.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                String beforeDateStr = sdf.format(beforeDate);

                String dateStr = sdf.format(date);
                for (CockpitNormResultHistory history : historyList) {
                    if (beforeDateStr.equals(history.getFieldTimewindow())) {
                        beforeFieldCount = history.getFieldCount();
                    }
                    if (dateStr.equals(history.getFieldTimewindow())) {
                        fieldCount = history.getFieldCount();
                    }
                }

            }
            else if ("3".equals(cockpitNorm.getTimewindow())) {
                // 指标时间窗口是周
                return "时间窗口为周，暂不支持环比!";

            }
            else if ("4".equals(cockpitNorm.getTimewindow())) {
                // 指标时间窗口是日
                cal.add(Calendar.DATE, -1);
                Date beforeDate = cal.getTime();
                String beforeDateStr = EpointDateUtil.convertDate2String(beforeDate, "yyyy-MM-dd");
                String dateStr = historyTime;
                for (CockpitNormResultHistory history : historyList) {
                    if (beforeDateStr.equals(history.getFieldTimewindow())) {
                        beforeFieldCount = history.getFieldCount();
                    }
                    if (dateStr.equals(history.getFieldTimewindow())) {
                        fieldCount = history.getFieldCount();
                    }

                }

            }

            if (beforeFieldCount == 0) {
                return "历史数据为0，无法环比!";

            }

            // Worked example: a current value of 90 against a previous value of 120 gives (90 -
            // 120) / 120 × 100 = -25, returned as -25.00%.
            compare = ((fieldCount - beforeFieldCount) / beforeFieldCount) * 100;

        }
        BigDecimal bd = new BigDecimal(compare);

        return bd.setScale(2, BigDecimal.ROUND_HALF_UP) + "%";

    }

    /**
     * 批量查询指标接口
     * 
     * @param receiveData
     * @return
     * @throws Exception
     */
    public ReturnData getNormListData(ReceiveData receiveData) throws Exception {
        // Returns one entry per requested norm that exists and that the user may see. Missing or
        // forbidden norms are skipped silently, so normList can be shorter than normParams.
        ReturnData ret = new ReturnData();
        // 1.获取传来的参数
        String userguid = receiveData.getParam("userguid");
        String normParams = receiveData.getParam("normParams");
        // 2.判断用户是否存在,不存在返回错误提示
        if (StringUtil.isBlank(userguid)) {
            ret.setReturnStatus(ReturnStatus.NoExistStatus);
            ret.setDescription("请传入参数userGuid");
            return ret;
        }
        FrameUser frameUser = new FrameUserService9().getUserByUserField("userguid", userguid);
        if (frameUser == null) {
            ret.setReturnStatus(ReturnStatus.NoExistStatus);
            ret.setDescription("用户不存在");
            return ret;
        }

        // normParams is a JSON array of objects, each with normguid and optional kylinParams,
        // kylinCondition, dim1 to dim5, start and end.
        List<Record> list = JsonUtil.jsonToList(normParams, Record.class);

        JSONArray normListArr = new JSONArray();
        CockpitNormApplyService applyService = new CockpitNormApplyService();

        for (Record r : list) {
            // 2.判断指标是否存在,不存在返回错误提示
            CockpitNorm cockpitNorm = new CockpitNormService().getNormByGuid(r.getStr("normguid"));
            if (cockpitNorm != null) {
                // Uses the same access rule as getNormData: the creator, an administrator, an open
                // norm or a recorded application.
                if (userguid.equals(cockpitNorm.getCreateUserGuid()) || new FrameRoleService9().isAdmin(userguid)
                        || "true".equals(cockpitNorm.getIsOpen()) || applyService.isApply(userguid, r.getStr("normguid"))) {

                    JSONObject normObj = new JSONObject();

                    Object data = null;
                    // 4.根据指标type获取指标result
                    String normtype = cockpitNorm.getNormtype();

                    // 5.返回指标name
                    normObj.put("normName", cockpitNorm.getNormname());
                    normObj.put("normGuid", cockpitNorm.getRowguid());
                    normObj.put("normType", normtype);
                    // 判断指标类型是否kylinsql
                    if ("5".equals(normtype)) {
                        ICommonDao centerDao = null;
                        try {
                            String kylinParams = r.getStr("kylinParams");
                            String kylinCondition = r.getStr("kylinCondition");
                            List<Object> paramList = new ArrayList<>();
                            List<Object> kylinParamList = new ArrayList<>();
                            if (StringUtil.isNotBlank(kylinParams)) {
                                kylinParamList = JSON.parseArray(kylinParams, Object.class);
                                for (Object object : kylinParamList) {
                                    if (StringUtil.isNotBlank(object) && isDate(object.toString())) {
                                        paramList.add(EpointDateUtil.getSqlTimestamp(object.toString()));
                                    }
                                    else {
                                        paramList.add(object);
                                    }
                                }
                            }

                            List<Object> kylinConditionList = new ArrayList<>();
                            if (StringUtil.isNotBlank(kylinCondition)) {
                                kylinConditionList = JSON.parseArray(kylinCondition, Object.class);
                            }
                            DataSource dataSource = new DataSourceService9()
                                    .getDataSourceByID(cockpitNorm.getDatasourceid());
                            centerDao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSource.getDsName()));

                            String generatesql = cockpitNorm.getGeneratesql();

                            // 校验#的个数

                            int conditionCount = getStrCount(generatesql, "#");

                            if (kylinConditionList.size() != conditionCount) {

                                ret.setReturnStatus(ReturnStatus.OtherError);
                                ret.setDescription("自定义搜索条件个数不匹配，请检查!");
                                return ret;

                            }

                            // 循环替换：每个#换成编号参数(排在参数化查询之后)，自定义条件作为值绑定
                            for (int i = 0; i < conditionCount; i++) {

                                generatesql = generatesql.replaceFirst("#", " ?" + (kylinParamList.size() + i + 1) + " ");
                                paramList.add(kylinConditionList.get(i));

                            }

                            int c = getStrCount(generatesql, "?") - conditionCount;

                            if (kylinParamList.size() != c) {

                                ret.setReturnStatus(ReturnStatus.OtherError);
                                ret.setDescription("参数化查询个数不匹配，请检查!");
                                return ret;
                            }

                            data = centerDao.findList(generatesql, Record.class, paramList.toArray());
                        } catch (Exception e) {
                            e.printStackTrace();
                            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                            ret.setDescription(e.getMessage());
                            return ret;
                        } finally {
                            if (centerDao != null) {// 关闭数据库连接
                                centerDao.close();
                            }
                        }

                    }
                    else {

                        // 如果不是kyin指标
                        String timewindow = cockpitNorm.getTimewindow();

                        if (StringUtil.isNotBlank(normtype)) {
                            // 1：单值 2：多值 3：排名
                            if ("1".equals(normtype)) {

                                normObj.put("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");

                                // start and end are read only when the norm has a time window;
                                // otherwise the range stays empty.
                                String startTime = "";
                                String endTime = "";
                                if (StringUtil.isNotBlank(timewindow)) {
                                    startTime = r.getStr("start");
                                    endTime = r.getStr("end");
                                }

                                // Rows are fetched through the dimension query with no dimension
                                // filters and no department argument.
                                List<CockpitNormResult> cockpitNormResults = new CockpitNormResultService()
                                        .getNormResultByDimData(r.getStr("normguid"), null, null, null, null, null, startTime, endTime);

                                data = getSingleNormData(null, timewindow, cockpitNormResults);

                            }
                            else if ("2".equals(normtype)) {
                                normObj.put("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");
                                // Multi-value norms pass the request's dimension values as given,
                                // without the comma replacement that getNormResultByDimData
                                // applies.
                                String dim1 = r.getStr("dim1");
                                String dim2 = r.getStr("dim2");
                                String dim3 = r.getStr("dim3");
                                String dim4 = r.getStr("dim4");
                                String dim5 = r.getStr("dim5");
                                String startTime = "";
                                String endTime = "";

                                if (StringUtil.isNotBlank(timewindow)) {
                                    startTime = r.getStr("start");
                                    endTime = r.getStr("end");
                                }
                                List<CockpitNormResult> cockpitNormResults = new CockpitNormResultService()
                                        .getNormResultByDimData(r.getStr("normguid"), dim1, dim2, dim3, dim4, dim5, startTime, endTime);
                                data = getMultiNormData(timewindow, cockpitNormResults);

                            }
                            else if ("4".equals(normtype)) {
                                // 4表格:
                                List<CockpitNormResult> cockpitNormResults = new CockpitNormResultService()
                                        .getNormResultByDimData(r.getStr("normguid"), null, null, null, null, null, null, null);
                                data = getListNormData(cockpitNormResults);
                            }
                            else {

                                // Other types, including 3, get a placeholder object.
                                data = new Object();
                            }

                        }

                    }

                    // Scalars are stored as text and everything else as JSON text under
                    // cockpitData, and no sumCount is added to each entry.
                    if (data instanceof String || data instanceof Integer || data instanceof Double) {
                        normObj.put("cockpitData", data.toString());
                    }
                    else {
                        // result集合转json
                        normObj.put("cockpitData", JsonUtil.objectToJson(data));
                    }
                    normListArr.add(normObj);

                }
            }

        }

        // The collected entries are returned as one JSON string. There is no outer try block, so
        // exceptions outside the type 5 branch reach the caller.
        ret.putUserData("normList", normListArr.toJSONString());

        return ret;

    }

}
