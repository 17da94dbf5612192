/*
 * Serves cockpit REST requests: each public method reads parameters from a ReceiveData, looks up
 * norms, cards, users and organisation units through service objects, and fills a ReturnData with
 * a status, a description and user data that is mostly JSON text. Norm data comes either from
 * stored result rows, shaped by normtype into a scalar, a list of time-windowed maps or a list of
 * parsed JSON rows, or, for normtype "5", from running the norm's stored SQL on its configured
 * data source with bound parameters. Access checks compare the user with the norm's creator, the
 * admin role, the open flag and apply records. Non-admin users are limited to their organisation's
 * base OU guid unless a norm's rightControl is "0". Every public method catches any exception and
 * reports OtherSystemsError with the exception message instead of throwing.
 */
package com.quaralia.cockpit.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.mis.CommonService;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormLog;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormLogService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.common.CodeDic;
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

import java.util.ArrayList;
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
 * The cockpit service fields below are created once per instance and shared by all calls on it,
 * while the user, role, organisation, apply and data-source services are created fresh inside the
 * methods that need them.
 */
public class CockpitRestDataService extends CommonService
{
    /**
     * Source of stored result rows for every read method, always queried by norm guid.
     */
    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();

    private CockpitNormService cockpitNormService = new CockpitNormService();

    private CockpitCardNormService cockpitCardNormService = new CockpitCardNormService();
    private CockpitCardService cockpitCardService = new CockpitCardService();

    /**
     * Used only by visitCockpit to persist one log row per visit.
     */
    private CockpitNormLogService cockpitNormLogService = new CockpitNormLogService();

    private OperateLogUtil operateLogUtil = new OperateLogUtil();

    /**
     * 通过指标GUID查询指标结果
     * @param receiveData 输入
     * @return 指标结果列表
     */
    public ReturnData getNormResultByDimData(ReceiveData receiveData) {
        ReturnData ret = new ReturnData();
        try {
            // 接口参数
            String normGuid = receiveData.getParam("normGuid");
            // Each dimension filter may hold several comma-separated values; each comma becomes
            // ',' so "a,b" is passed on as a','b. An absent key becomes an empty string.
            String dim1 = receiveData.isContainsKey("dim1") ? receiveData.getParam("dim1").replace(",", "','") : "";
            String dim2 = receiveData.isContainsKey("dim2") ? receiveData.getParam("dim2").replace(",", "','") : "";
            String dim3 = receiveData.isContainsKey("dim3") ? receiveData.getParam("dim3").replace(",", "','") : "";
            String dim4 = receiveData.isContainsKey("dim4") ? receiveData.getParam("dim4").replace(",", "','") : "";
            String dim5 = receiveData.isContainsKey("dim5") ? receiveData.getParam("dim5").replace(",", "','") : "";
            // start and end are passed through unchanged, with an empty string when the key is
            // absent.
            String startTime = receiveData.isContainsKey("start") ? receiveData.getParam("start") : "";
            String endTime = receiveData.isContainsKey("end") ? receiveData.getParam("end") : "";

            // All eight filters go to the result service in this fixed order, and the rows it
            // returns drive the loop below.
            List<CockpitNormResult> rstList = cockpitNormResultService.getNormResultByDimData(normGuid, dim1, dim2, dim3, dim4, dim5, startTime, endTime);

            JSONArray resultArray = new JSONArray();

            // fieldcount and timewindow are written for every row, but dim1 to dim5 only when
            // non-blank, so consumers must cope with missing dim keys.
            for (CockpitNormResult result : rstList) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("fieldcount", result.getFieldCount());
                if (StringUtil.isNotBlank(result.getFieldDim())) {
                    resultObject.put("dim1", result.getFieldDim());
                }
                if (StringUtil.isNotBlank(result.getFieldDim2())) {
                    resultObject.put("dim2", result.getFieldDim2());
                }
                // Dimensions three to five have no typed getter and are read from the record by
                // column name.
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
            // The array is stored as JSON text under the key result; an empty row list still
            // produces an empty array.
            ret.putUserData("result", resultArray.toString());

        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 通过指标GUID查询指标的维度信息
     * @param receiveData 输入
     * @return 指标的各个维度列表
     */
    public ReturnData getDimData(ReceiveData receiveData) {
        ReturnData ret = new ReturnData();
        try {
            // 接口参数
            String normGuid = receiveData.getParam("normGuid");
            // 指标信息
            CockpitNorm norm = cockpitNormService.getNormByGuid(normGuid);
            // A missing norm stops before any result lookup, with NoExistStatus.
            if (norm == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("指标不存在");
                return ret;
            }
            // The empty OU guid fetches results without an organisation limit; the list only
            // decides whether the norm has any results at all.
            List<CockpitNormResult> rstList = cockpitNormResultService.listCockpitNormResultByNormguid(normGuid, "");
            if (rstList == null || rstList.isEmpty()) {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("指标无结果");
                return ret;
            }
            // Each dimension block appears only when the norm has the matching dimension field
            // guid, pairing the Chinese display name with the values returned by getDimData1.
            if (norm.getDimfieldguid() != null) {
                JSONObject dimObject1 = new JSONObject();
                dimObject1.put("dimName1", norm.getDimfieldnamecn());
                List<CockpitNormResult> dimList1 = cockpitNormResultService.getDimData1(normGuid);
                JSONArray dimArray1 = new JSONArray();
                for (CockpitNormResult rst : dimList1) {
                    dimArray1.add(rst.getFieldDim());
                }
                dimObject1.put("dimValues1", dimArray1);
                // toString and toJSONString on a fastjson JSONObject both produce the same JSON
                // text, so dimData1 and dimData2 have the same format.
                ret.putUserData("dimData1", dimObject1.toString());
            }
            if (norm.getDimfieldguid2() != null) {
                JSONObject dimObject2 = new JSONObject();
                dimObject2.put("dimName2", norm.getDimfieldnamecn2());
                List<CockpitNormResult> dimList2 = cockpitNormResultService.getDimData2(normGuid);
                JSONArray dimArray2 = new JSONArray();
                for (CockpitNormResult rst : dimList2) {
                    dimArray2.add(rst.getFieldDim2());
                }
                dimObject2.put("dimValues2", dimArray2);
                ret.putUserData("dimData2", dimObject2.toJSONString());
            }

            if (norm.getTimewindow() != null) {
                JSONObject timeObject = new JSONObject();
                // Index 0 is an empty placeholder so the stored timewindow code indexes directly:
                // code "2" selects "月". A code outside 0 to 4 or a non-numeric code throws, which
                // the catch below reports as OtherSystemsError.
                String[] timeWindowType = { "", "年", "月", "周", "日" };
                timeObject.put("timeWindowType", timeWindowType[Integer.parseInt(norm.getTimewindow())]);
                // The time range from the result service is put into the object as returned.
                timeObject.put("timeRange", cockpitNormResultService.getTimeRangeByNormGuid(normGuid));
                ret.putUserData("timeWindow", timeObject.toString());
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 用户访问主题
     * @param receiveData 输入，用户guid
     * @return 返回结果
     */
    public ReturnData visitCockpit(ReceiveData receiveData) {
        ReturnData ret = new ReturnData();
        try {
            //参数，用户guid
            String userGuid = receiveData.getParam("userGuid");
            //保存记录
            CockpitNormLog cockpitNormLog = new CockpitNormLog();
            // Each visit inserts a new log row with a random UUID key and the current time, tagged
            // with the constant operate type "98".
            cockpitNormLog.setRowguid(UUID.randomUUID().toString());
            cockpitNormLog.setOperateDate(new Date());
            cockpitNormLog.setOperateType("98");
            cockpitNormLog.setUserGuid(userGuid);
            cockpitNormLogService.insert(cockpitNormLog);
            // The operate-log entry is written only after the insert succeeds; if the insert
            // throws, this line is skipped and the caller gets OtherSystemsError.
            operateLogUtil.insertOperateLog("增加", "visitCockpit", "新增了主题访问日志", "cockpit_norm_log", null, "visitCockpit", "visitCockpit");

        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }

        // On success ret carries no user data, so callers only see its status.
        return ret;
    }

    /**
     * 通过normGuid查询指标数据
     * @param receiveData 指标数据参数
     * @return 指标数据
     */
    public ReturnData getNormData(ReceiveData receiveData) {
        ReturnData ret = new ReturnData();
        // The parameters are declared before the try and default to empty strings.
        String normGuid = "";
        String userGuid = "";
        String type = "";
        String kylinParams = "";
        String kylinCondition = "";
        try {
            //参数，指标guid
            normGuid = receiveData.getParam("normGuid");
            //参数，用户guid
            userGuid = receiveData.getParam("userGuid");
            type = receiveData.isContainsKey("type") ? receiveData.getParam("type") : "";
            kylinParams = receiveData.isContainsKey("kylinParams") ? receiveData.getParam("kylinParams") : "";
            kylinCondition = receiveData.isContainsKey("kylinCondition") ? receiveData.getParam("kylinCondition") : "";
            //非空判断
            if (StringUtil.isBlank(normGuid) || StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("请传入参数normGuid、userGuid");
                return ret;
            }
            //指标信息
            CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normGuid);
            //判断指标是否为空
            if (cockpitNorm == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("指标不存在");
                return ret;
            }
            //判断用户是否为空
            FrameUser frameUser = new FrameUserService9().getUserByUserField("userguid", userGuid);
            if (frameUser == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在");
                return ret;
            }

            //获取组织baseOuguid
            String baseOuGuid = "";
            // Admins keep an empty baseOuGuid and so see every organisation's results; other users
            // are limited to the base OU of their own OU.
            if (!new FrameRoleService9().isAdmin(frameUser.getUserGuid())) {
                String ouGuid = frameUser.getOuGuid();
                FrameOu frameOu = new FrameOuService9().getOuByOuGuid(ouGuid);
                baseOuGuid = frameOu.getBaseOuguid();
            }

            // rightControl "0" clears the limit for every user; this must follow the admin branch
            // so it can override the value set there.
            if ("0".equals(cockpitNorm.getRightControl())) {
                baseOuGuid = "";
            }

            //返回指标名称
            ret.putUserData("normName", cockpitNorm.getNormname());
            //判断用户是否有权限
            CockpitNormApplyService applyService = new CockpitNormApplyService();
            // Access is granted if any one holds: the user created the norm, is an admin, the
            // norm's isOpen is the string "true", or the user has an apply record for it. Only
            // when all four fail is OtherError returned.
            if (!userGuid.equals(cockpitNorm.getCreateUserGuid()) && !new FrameRoleService9().isAdmin(userGuid)
                    && !"true".equals(cockpitNorm.getIsOpen()) && !applyService.isApply(userGuid, normGuid)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                ret.setDescription("该用户无权查看该指标数据");
                return ret;
            }
            //指标数据
            Object data = null;
            //指标类型
            String normtype = cockpitNorm.getNormtype();

            //正常指标
            if ("5".equals(normtype)) {
                //查询中心库连接操作对象
                ICommonDao centerDao = null;
                // centerDao is declared outside this try so the finally block can close it after
                // success, failure or an early return.
                try {
                    List<Object> paramList = new ArrayList<>();
                    List<Object> kylinParamList = new ArrayList<>();

                    // kylinParams must be a JSON array. Elements that isDate accepts are bound as
                    // SQL timestamps and the rest as they are, so a "yyyy/MM/dd" string becomes a
                    // timestamp while "20" stays a value, since all-digit strings are rejected.
                    if (StringUtil.isNotBlank(kylinParams)) {
                        kylinParamList = JSON.parseArray(kylinParams, Object.class);

                        for (Object object : kylinParamList) {
                            // Blank or null elements skip the date test and are bound unchanged.
                            if (StringUtil.isNotBlank(object) && isDate(object.toString())) {
                                paramList.add(EpointDateUtil.getSqlTimestamp(object.toString()));
                            }
                            else {
                                paramList.add(object);
                            }
                        }
                    }

                    // kylinCondition is a JSON array with one value for each # mark in the stored
                    // SQL.
                    List<Object> kylinConditionList = new ArrayList<>();
                    if (StringUtil.isNotBlank(kylinCondition)) {
                        kylinConditionList = JSON.parseArray(kylinCondition, Object.class);
                    }
                    //查询数据库
                    DataSource dataSource = new DataSourceService9().getDataSourceByID(cockpitNorm.getDatasourceid());
                    centerDao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSource.getDsName()));
                    String generatesql = cockpitNorm.getGeneratesql();

                    // A count mismatch fails the request before any query runs.
                    int conditionCount = getStrCount(generatesql, "#");
                    if (kylinConditionList.size() != conditionCount) {
                        ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                        ret.setDescription("自定义搜索条件个数不匹配，请检查!");
                        return ret;
                    }
                    //每个#换成编号参数(排在参数化查询之后)，自定义条件作为值绑定
                    for (int i = 0; i < conditionCount; i++) {
                        // With two kylinParams and two # marks, the first # becomes " ?3 " and the
                        // second " ?4 ", and the condition values are appended after the two
                        // parameters, so each number matches its position in paramList.
                        generatesql = generatesql.replaceFirst("#", " ?" + (kylinParamList.size() + i + 1) + " ");
                        paramList.add(kylinConditionList.get(i));
                    }

                    // Each replaced # adds one ? mark, so subtracting conditionCount leaves the
                    // SQL's own ? count. For example, SQL with one ? and one # holds two marks
                    // after replacement, giving c = 1, which must equal the number of kylinParams.
                    int c = getStrCount(generatesql, "?") - conditionCount;
                    if (kylinParamList.size() != c) {
                        ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                        ret.setDescription("参数化查询个数不匹配，请检查!");
                        return ret;
                    }

                    // Rows come back as Record objects, and the code below serializes them as a
                    // list with sumCount.
                    data = centerDao.findList(generatesql, Record.class, paramList.toArray());

                }
                catch (Exception e) {
                    // Any failure in this block returns at once with OtherSystemsError, and the
                    // finally still closes the DAO.
                    e.printStackTrace();
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                    ret.setDescription(e.getMessage());
                    return ret;
                }
                finally {
                    if (centerDao != null) {
                        centerDao.close();
                    }
                }
            }
            else {
                // Other types read stored rows filtered by baseOuGuid, which is empty for admins
                // or when rightControl is "0".
                List<CockpitNormResult> cockpitNormResults = cockpitNormResultService.listCockpitNormResultByNormguid(normGuid, baseOuGuid);
                String timewindow = cockpitNorm.getTimewindow();
                //返回获取的指标类型
                ret.putUserData("cockpitType", normtype);
                //非空判断
                if (StringUtil.isNotBlank(normtype)) {
                    // Codes "1", "2" and "4" select the three shapers; any other code gives a bare
                    // Object and a blank normtype leaves data null, and the code below treats both
                    // as an empty list.
                    switch (normtype) {
                        //单值指标
                        case "1":
                            //返回是否有时间窗
                            ret.putUserData("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");
                            data = getSingleNormData(type, timewindow, cockpitNormResults);
                            break;
                        //多值指标
                        case "2":
                            //返回是否有时间窗
                            ret.putUserData("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");
                            data = getMultiNormData(timewindow, cockpitNormResults);
                            break;
                        //清单指标
                        case "4":
                            data = getListNormData(cockpitNormResults);
                            break;
                        default:
                            data = new Object();
                            break;
                    }
                }
            }
            //判断是否为单值指标
            if (data instanceof String || data instanceof Integer || data instanceof Double) {
                ret.putUserData("cockpitData", data.toString());
            }
            else {
                List<Object> result = data instanceof List ? (List<Object>) data : new ArrayList<>();
                ret.putUserData("sumCount", result.size());
                ret.putUserData("cockpitData", JsonUtil.objectToJson(result));

            }

        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取单值指标结果
     *
     * @param type 接口类型
     * @param timewindow 是否有时间窗
     * @param cockpitNormResults 指标结果值列表
     * @return 单值结果值
     */
    private Object getSingleNormData(String type, String timewindow, List<CockpitNormResult> cockpitNormResults) {
        // resultList is filled only in the "smartbi" and time-windowed branches; type "smartbi"
        // wraps a scalar into a one-element list of {data: value}, so the caller gets a list
        // instead of a number.
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        //结果为空
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            //如果无时间窗
            if (StringUtil.isBlank(timewindow)) {
                if ("smartbi".equals(type)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", 0);
                    resultList.add(map);
                    return resultList;
                }
                return 0;
            }
            return new ArrayList<Map<String, Object>>();
        }
        // The first row alone decides whether results are time-windowed; without a window only its
        // count is returned and further rows are ignored.
        if (StringUtil.isBlank(cockpitNormResults.get(0).getFieldTimewindow())) {
            CockpitNormResult cockpitNormResult = cockpitNormResults.get(0);
            Double fieldCount = cockpitNormResult.getFieldCount();
            if ("smartbi".equals(type)) {
                Map<String, Object> map = new HashMap<>();
                map.put("data", fieldCount);
                resultList.add(map);
                return resultList;
            }
            return fieldCount;
        }
        // With a window, each row becomes {timeWindow, data} in the service's order, and type has
        // no effect.
        for (CockpitNormResult result : cockpitNormResults) {
            Map<String, Object> map = new HashMap<>();
            map.put("timeWindow", result.getFieldTimewindow());
            map.put("data", result.getFieldCount());
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * 获取多值指标结果
     *
     * @param timewindow 是否有时间窗
     * @param cockpitNormResults 指标结果值列表
     * @return 多值结果值
     */
    private Object getMultiNormData(String timewindow, List<CockpitNormResult> cockpitNormResults) {
        //结果为空
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            return new ArrayList<Map<String, Object>>();
        }
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        // The first row again decides the shape; without a window each row becomes one flat map of
        // its non-blank dimensions plus data.
        if (StringUtil.isBlank(cockpitNormResults.get(0).getFieldTimewindow())) {
            for (CockpitNormResult result : cockpitNormResults) {
                Map<String, Object> map = new HashMap<>();
                // i = 0 reads column fielddim into key dimension, and i = 1 to 4 read fielddim2 to
                // fielddim5 into dimension2 to dimension5, so only the first dimension has no
                // numeric suffix.
                for (int i = 0; i < 5; i++) {
                    String index = i == 0 ? "" : Integer.toString(i + 1);//维度
                    if (StringUtil.isNotBlank(result.getStr("fielddim" + index))) {
                        map.put("dimension" + index, result.getStr("fielddim" + index));
                    }
                }
                map.put("data", result.getFieldCount());
                resultList.add(map);
            }
            return resultList;
        }
        // Rows are grouped by time window. LinkedHashMap keeps groups in order of first
        // appearance, so a window that reappears later joins its earlier group instead of starting
        // a new one.
        Map<String, List<Map<String, Object>>> multiResultMap = new LinkedHashMap<>();
        for (CockpitNormResult result : cockpitNormResults) {
            String fieldTimewindow = result.getFieldTimewindow();
            List<Map<String, Object>> dimensionList = multiResultMap.get(fieldTimewindow);
            // Each new list gets an element straight away, so this creates a list only for a
            // window not seen before.
            if (CollectionUtils.isEmpty(dimensionList)) {
                dimensionList = new ArrayList<Map<String, Object>>();
                multiResultMap.put(fieldTimewindow, dimensionList);
            }
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < 5; i++) {
                String index = i == 0 ? "" : Integer.toString(i + 1);//维度
                if (StringUtil.isNotBlank(result.getStr("fielddim" + index))) {
                    map.put("dimension" + index, result.getStr("fielddim" + index));
                }
            }
            map.put("data", result.getFieldCount());
            dimensionList.add(map);
        }
        // Rows (w1,a,5), (w2,a,3), (w1,b,2) give [{timeWindow: w1, data: [{dimension: a, data: 5},
        // {dimension: b, data: 2}]}, {timeWindow: w2, data: [{dimension: a, data: 3}]}].
        Set<String> timeWindowSet = multiResultMap.keySet();
        List<Map<String, Object>> multiResultList = new ArrayList<Map<String, Object>>();
        for (String timeWindow : timeWindowSet) {
            Map<String, Object> item = new HashMap<>();
            item.put("timeWindow", timeWindow);
            item.put("data", multiResultMap.get(timeWindow));
            multiResultList.add(item);
        }
        return multiResultList;
    }

    /**
     * 获取清单指标结果
     *
     * @param cockpitNormResults 指标结果值列表
     * @return 清单结果值
     */
    private Object getListNormData(List<CockpitNormResult> cockpitNormResults) {
        //如果结果为空
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            return new ArrayList<Map<String, Object>>();
        }
        // Each row's resultjson text becomes one map in the list; rows with blank resultjson are
        // dropped, so the result can be shorter than the input.
        List<Map> resultList = new ArrayList<Map>();
        for (CockpitNormResult cockpitNormResult : cockpitNormResults) {
            String resultjson = cockpitNormResult.getResultjson();
            if (StringUtil.isBlank(resultjson)) {
                continue;
            }
            Map rowData = JsonUtil.jsonToMap(resultjson);
            resultList.add(rowData);
        }
        return resultList;
    }

    /**
     * 获取指标结果(面板)
     * @param receiveData 指标数据参数
     * @return 指标数据
     */
    public ReturnData getCardNormData(ReceiveData receiveData) {
        ReturnData ret = new ReturnData();
        String cardGuid = "";
        String userGuid = "";
        String type = "";
        try {
            //参数，cardGuid
            cardGuid = receiveData.getParam("cardGuid");
            //参数，用户guid
            userGuid = receiveData.getParam("userGuid");
            // type gets the same comma rewrite as the dimension filters; a value without commas,
            // such as smartbi, passes unchanged to getSingleNormData.
            type = receiveData.isContainsKey("type") ? receiveData.getParam("type").replace(",", "','") : "";
            //非空判断
            if (StringUtil.isBlank(cardGuid) || StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("请传入参数cardGuid、userGuid");
                return ret;
            }
            //卡片信息
            CockpitCard cockpitCard = cockpitCardService.getCockpitCardByRowguid(cardGuid);
            //判断卡片是否为空
            if (cockpitCard == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                ret.setDescription("该卡片不存在");
                return ret;
            }
            // A card whose isPublic is the string "true" is open to all; otherwise userGuids must
            // be non-blank and contain userGuid. This check runs before the user lookup.
            if (!"true".equals(cockpitCard.getIsPublic()) && (cockpitCard.getUserGuids() == null || StringUtil.isBlank(cockpitCard.getUserGuids()) || !cockpitCard.getUserGuids().contains(userGuid))) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                ret.setDescription("该用户无权限查看该卡片");
                return ret;
            }

            //判断用户是否为空
            FrameUser frameUser = new FrameUserService9().getUserByUserField("userguid", userGuid);
            if (frameUser == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在");
                return ret;
            }

            //获取组织baseOuguid
            String baseOuGuid = "";
            // Same rule as in getNormData: admins get no organisation limit, other users their
            // OU's base OU guid.
            if (!new FrameRoleService9().isAdmin(frameUser.getUserGuid())) {
                String ouGuid = frameUser.getOuGuid();
                FrameOu frameOu = new FrameOuService9().getOuByOuGuid(ouGuid);
                baseOuGuid = frameOu.getBaseOuguid();
            }

            //返回卡片名称
            String cardName = cockpitCard.getCardName();
            ret.putUserData("cardName", cardName);

            //获取关联的所有指标
            List<CockpitNorm> cardNormList = cockpitCardNormService.getCardNormList(cardGuid);
            // A card with no norms returns an empty normList and skips the access counter at the
            // end.
            if (CollectionUtils.isEmpty(cardNormList)) {
                ret.putUserData("normList", JsonUtil.listToJson(new ArrayList<Map<String, Object>>()));
                return ret;
            }

            CockpitNormApplyService applyService = new CockpitNormApplyService();
            List<Object> normDataList = new ArrayList<>();
            //指标数据
            Object normData;
            //遍历所有指标
            for (CockpitNorm norm : cardNormList) {
                // normData and the entry map are reset on each pass, so a norm whose type matches
                // no branch does not inherit the previous norm's data.
                normData = null;
                Map<String, Object> singleNormDataMap = new HashMap<>();
                //指标guid
                String normGuid = norm.getRowguid();
                String timewindow = norm.getTimewindow();
                // Each norm starts from the user's baseOuGuid; rightControl "0" clears it for that
                // norm only.
                String normBaseOuGuid = baseOuGuid;
                //如果可见范围是0
                if ("0".equals(norm.getRightControl())) {
                    //则baseOuguid为空
                    normBaseOuGuid = "";
                }

                //判断用户是否有权限
                if (!userGuid.equals(norm.getCreateUserGuid()) && !new FrameRoleService9().isAdmin(userGuid) && !"true".equals(norm.getIsOpen()) && !applyService.isApply(userGuid, normGuid)) {
                    continue;
                }
                //获取所有指标结果
                List<CockpitNormResult> cockpitNormResults = cockpitNormResultService.listCockpitNormResultByNormguid(normGuid, normBaseOuGuid);

                //指标结果类型
                String normtype = norm.getNormtype();
                //正常指标
                if ("5".equals(normtype)) {
                    //查询中心库连接操作对象
                    ICommonDao centerDao = null;
                    try {
                        DataSource dataSource = new DataSourceService9().getDataSourceByID(norm.getDatasourceid());
                        centerDao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSource.getDsName()));
                        String generatesql = norm.getGeneratesql();
                        normData = centerDao.findList(generatesql, Record.class);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                        ret.setDescription(e.getMessage());
                        return ret;
                    }
                    finally {
                        if (centerDao != null) {
                            centerDao.close();
                        }
                    }
                }
                else {
                    //非空判断
                    if (StringUtil.isNotBlank(normtype)) {
                        switch (normtype) {
                            //单值指标
                            case "1":
                                normData = getSingleNormData(type, timewindow, cockpitNormResults);
                                break;
                            //多值指标
                            case "2":
                                normData = getMultiNormData(timewindow, cockpitNormResults);
                                break;
                            //清单指标
                            case "4":
                                normData = getListNormData(cockpitNormResults);
                                break;
                            default:
                                normData = new Object();
                                break;
                        }
                    }
                }
                // Each entry carries the norm guid, name, type and hasTimeWindow, plus cockpitData
                // under the same scalar-or-list rule as getNormData.
                singleNormDataMap.put("normGuid", normGuid);
                singleNormDataMap.put("normName", norm.getNormname());
                //返回获取的指标类型
                singleNormDataMap.put("cockpitType", normtype);
                //返回是否有时间窗
                singleNormDataMap.put("hasTimeWindow", StringUtil.isBlank(timewindow) ? "0" : "1");
                //判断是否为单值指标
                if (normData instanceof String || normData instanceof Integer || normData instanceof Double) {
                    singleNormDataMap.put("cockpitData", normData.toString());
                }
                else {
                    List<Object> result = normData instanceof List ? (List<Object>) normData : new ArrayList<>();
                    singleNormDataMap.put("sumCount", result.size());
                    singleNormDataMap.put("cockpitData", JsonUtil.objectToJson(result));
                }
                normDataList.add(singleNormDataMap);
            }
            // normList holds the JSON of all visible norm entries in the order of the card's
            // norms.
            ret.putUserData("normList", JsonUtil.listToJson(normDataList));
            //卡片访问次数加1
            cockpitCardService.cardAccess(cardGuid);
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 正常指标除了筛选条件之外，在datasql 中的 # 和 ？的个数应该与前端传过来的自定义筛选条件以及参数化查询个数一致
     *
     * @param str 待统计的字符串
     * @param s 要统计的子串
     * @return int
     */
    private int getStrCount(String str, String s) {
        // Each pass cuts the string one character past the found match, so "a#b#c" with "#" leaves
        // "b#c" then "c" and returns 2; a string without the mark returns 0.
        int count = 0;
        while (str.indexOf(s) != -1) {
            str = str.substring(str.indexOf(s) + 1, str.length());
            count++;
        }
        return count;
    }

    private boolean isDate(String date){
        // All-digit strings are rejected first, so numeric parameters such as 20 are never turned
        // into timestamps, even where a date pattern could parse them.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(date);
        boolean result = matcher.matches();
        if(result){
            return false;
        }
        String[] parsePatterns= {
                "yyyy-MM-dd",
                "yyyy年MM月dd日",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm",
                "yyyy/MM/dd",
                "yyyy/MM/dd HH:mm:ss",
                "yyyy/MM/dd HH:mm",
                "yyyyMMdd"};
        try {
            // parseDate tries the patterns in turn and throws when none parses the text, which is
            // mapped to false.
            DateUtils.parseDate(date,parsePatterns);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
