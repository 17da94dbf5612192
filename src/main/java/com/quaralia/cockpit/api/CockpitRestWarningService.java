/*
 * Serves the cockpit warning-rule endpoints: each public method reads request parameters from a
 * ReceiveData, calls cockpit and frame services, and answers with a ReturnData whose user data
 * holds JSON strings, or whose status is OtherSystemsError with a description. Creating a rule
 * writes one CockpitWarningrule row, then one or more CockpitWarningruleCompute rows that point
 * back to it through warningruleguid, with the condition stored as a JSON string keyed ComputeType
 * and ComputeValue. The read methods parse that same JSON to build display text such as norm name,
 * operator and value. Per-user cancel and delete states live in CockpitWarningruleComputeRelation
 * rows, which editComputeStatus writes and the card list reads to set a status flag. Each public
 * method catches its own exceptions and turns them into an error status, and the insert methods
 * also roll back the frame data source.
 */
package com.quaralia.cockpit.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.orga.userrole.service.FrameUserRoleRelationService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningrule;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleCompute;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleComputeRelation;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningResultService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeRelationService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleService;
import com.quaralia.cockpit.common.CodeDic;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.util.CronUtil;
import com.quaralia.cockpit.util.OperateLogUtil;
import com.quaralia.core.EpointFrameDsManager;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.role.entity.FrameRole;
import com.quaralia.frame.service.organ.userrole.entity.FrameUserRoleRelation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Apart from the log helper, every service object is created inside the method that uses it, so no
 * service state carries over from one call to the next.
 */
public class CockpitRestWarningService
{
    /**
     * Shared by every write path to add one operation-log entry after each insert or delete; the
     * arguments are an action label, the method name, a description, the table name, null, and the
     * method name twice more.
     */
    private OperateLogUtil operateLogUtil = new OperateLogUtil();

    /**
     * 
     * 新增预警规则-获取筛选信息和计算结果筛选条件
     * 
     * @return
     */
    public ReturnData getWarningRuleCondition(ReceiveData receiveData)
            throws Exception
    {
        // Builds the option lists for the new-rule form: a suggested warning frequency, the
        // comparison operators, the card's norms and, for a dimension norm, its dimension values,
        // each sent as a JSON string.
        ReturnData ret = new ReturnData();
        try {
            // cardGuid selects the card whose norms drive every part of the response; type equal
            // to '1' also asks for the list of norms to choose from.
            String cardGuid = receiveData.getParam("cardGuid");
            String type = receiveData.getParam("type");
            CockpitNormService cockpitNormService = new CockpitNormService();
            List<CockpitNorm> normList = cockpitNormService.getNormListByCardGuid(cardGuid);
            // A card with no norms returns the error status at once, so none of the
            // warningfrequency, filter, cockpitNorm or dimStruct keys is set.
            if (normList == null || normList.isEmpty()) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                ret.setDescription("卡片未关联指标");
                return ret;
            }

            // The frequency comes from the first norm of the card only, even when the card has
            // several norms.
            ret.putUserData("warningfrequency", CronUtil.getTaskTimingByCockpitNorm(normList.get(0)));

            // Six comparison operators are offered, each with the same value and text; the chosen
            // string is later stored as ComputeType in the compute JSON and concatenated into
            // display text, so changing a value here changes what is saved and shown.
            JSONArray filterArray = new JSONArray();
            JSONObject filter = new JSONObject();
            filter.put("value", "=");
            filter.put("text", "=");
            filterArray.add(filter);
            filter = new JSONObject();
            filter.put("value", "!=");
            filter.put("text", "!=");
            filterArray.add(filter);
            filter = new JSONObject();
            filter.put("value", ">");
            filter.put("text", ">");
            filterArray.add(filter);
            filter = new JSONObject();
            filter.put("value", "<");
            filter.put("text", "<");
            filterArray.add(filter);
            filter = new JSONObject();
            filter.put("value", ">=");
            filter.put("text", ">=");
            filterArray.add(filter);
            filter = new JSONObject();
            filter.put("value", "<=");
            filter.put("text", "<=");
            filterArray.add(filter);
            filter = new JSONObject();
            ret.putUserData("filter", filterArray.toJSONString());

            // When type is not '1' the array stays empty, but the cockpitNorm key is still sent as
            // an empty array so the client always finds it.
            JSONArray cockpitNormList = new JSONArray();
            if ("1".equals(type)) {
                for (CockpitNorm cockpitNorm : normList) {
                    JSONObject norm = new JSONObject();
                    norm.put("text", cockpitNorm.getNormname());
                    norm.put("value", cockpitNorm.getRowguid());
                    cockpitNormList.add(norm);
                }
            }
            ret.putUserData("cockpitNorm", cockpitNormList.toString());

            // Dimension choices are built only for the first norm, and only when that norm, looked
            // up again by its guid, has normtype '2'; in every other case dimStruct is sent as an
            // empty array.
            JSONArray dimStruct = new JSONArray();
            String cockpitNormGuid = normList.get(0).getRowguid();
            CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(cockpitNormGuid);
            if (cockpitNorm != null && "2".equals(cockpitNorm.getNormtype())) {
                List<CockpitWarningruleCompute> list = getCockpitWarningruleComputeList(cockpitNormService,
                        cockpitNormGuid);
                // Each entry takes the dimension value as text and a freshly generated UUID as
                // value; these UUIDs are not saved, so they only tell entries apart within this
                // response. When the helper found no values, its single placeholder compute gives
                // one entry without a field name.
                for (CockpitWarningruleCompute cockpitWarningruleCompute : list) {
                    JSONObject compute = new JSONObject();
                    compute.put("text", cockpitWarningruleCompute.getFieldnameen());
                    compute.put("value", cockpitWarningruleCompute.getRowguid());
                    dimStruct.add(compute);
                }
            }
            ret.putUserData("dimStruct", dimStruct.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Follows a chain of lookups from the norm to its dimension field, the table that holds it and
     * that table's data source, then queries that source for the field's values and wraps each
     * value in a new, unsaved compute. If any link in the chain is missing, or the query finds
     * nothing, the list holds one placeholder compute with a random rowguid and empty role and
     * user guids, so this method does not return an empty list.
     */
    private List<CockpitWarningruleCompute> getCockpitWarningruleComputeList(CockpitNormService normService,
            String normguid)
    {
        List<CockpitWarningruleCompute> list = new ArrayList<>();
        try {
            // Only the first dimension record is used; its dimtableguid, dimfieldguid and
            // relatelist drive the rest of the chain.
            List<Record> dimInfo = normService.getDimInfoByNormguid(normguid);
            if (dimInfo == null || dimInfo.isEmpty()) {
                CockpitWarningruleCompute compute = new CockpitWarningruleCompute();
                compute.setRowguid(UUID.randomUUID().toString());
                compute.setRoleguids("");
                compute.setUserguids("");
                list.add(compute);
                return list;
            }
            String dimTableGuid = dimInfo.get(0).getStr("dimtableguid");
            String dimFieldGuid = dimInfo.get(0).getStr("dimfieldguid");
            String relateList = dimInfo.get(0).getStr("relatelist");
            List<Record> tableInfo = normService.getTableInfoByDimTableGuid(dimTableGuid);
            if (tableInfo == null || tableInfo.isEmpty()) {
                CockpitWarningruleCompute compute = new CockpitWarningruleCompute();
                compute.setRowguid(UUID.randomUUID().toString());
                compute.setRoleguids("");
                compute.setUserguids("");
                list.add(compute);
                return list;
            }
            // dsid names the data source that holds the dimension table, and sql_tablename is the
            // table name passed to the value query.
            String dsID = tableInfo.get(0).getStr("dsid");
            String sqlTablename = tableInfo.get(0).getStr("sql_tablename");
            String fieldname = normService.getFieldNameByDimFieldGuid(dimFieldGuid);
            // The data source row itself is read through a DAO on the frame data source, not
            // through the norm service passed in.
            ICommonDao dao = CommonDao.getInstance(DataSourceFactory.getFrameDs());
            DataSourceService9 dataSourceService9 = new DataSourceService9(dao);
            DataSource datasource = dataSourceService9.getDataSourceByID(dsID);
            if (datasource == null) {
                CockpitWarningruleCompute compute = new CockpitWarningruleCompute();
                compute.setRowguid(UUID.randomUUID().toString());
                compute.setRoleguids("");
                compute.setUserguids("");
                list.add(compute);
                return list;
            }
            // A second norm service is bound to a DAO built from the resolved data source, so the
            // value query runs against the database that holds the dimension table.
            CockpitNormService cockpitNormService = new CockpitNormService(
                    CommonDao.getInstance(IDataSourceService.changeDsToDatasourceConfig(datasource)));
            // relateList is passed through unchanged as the query condition, together with the
            // resolved field name and table name.
            List<Record> valueList = cockpitNormService.getDimValueByCondition(fieldname, sqlTablename, relateList);
            if (valueList == null || valueList.isEmpty()) {
                CockpitWarningruleCompute compute = new CockpitWarningruleCompute();
                compute.setRowguid(UUID.randomUUID().toString());
                compute.setRoleguids("");
                compute.setUserguids("");
                list.add(compute);
                return list;
            }
            // Each row's fieldvalue column becomes the fieldnameen of one compute; for example
            // three rows with values A, B and C give three computes, which the caller lists with
            // text A, B and C.
            for (Record r : valueList) {
                CockpitWarningruleCompute compute = new CockpitWarningruleCompute();
                compute.setRowguid(UUID.randomUUID().toString());
                compute.setFieldnameen(r.getStr("fieldvalue"));
                compute.setRoleguids("");
                compute.setUserguids("");
                list.add(compute);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Failures are rethrown unchecked with the original cause attached, so the caller's
            // catch block turns them into an error response.
            throw new RuntimeException(e.getMessage(), e);
        }
        finally {
            // The finally block runs on every exit, including each early placeholder return, so
            // the frame data source is closed on all of them.
            EpointFrameDsManager.close();
        }
        return list;
    }

    /**
     * 新增双指标预警规则
     * @param receiveData
     * @return
     * @throws Exception
     */
    public ReturnData insertWarningDoubleRule(ReceiveData receiveData)
            throws Exception
    {
        // Creates one rule for the card's first norm and one compute for each element of
        // ruleCompute, all recorded under the requesting user.
        ReturnData ret = new ReturnData();
        try {
            String cardGuid = receiveData.getParam("cardGuid");
            CockpitNormService cockpitNormService = new CockpitNormService();
            // A card with no norms returns the error status without a description, and nothing is
            // deleted or written.
            List<CockpitNorm> normList = cockpitNormService.getNormListByCardGuid(cardGuid);
            if (normList == null || normList.isEmpty()) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                return ret;
            }
            CockpitWarningruleService cockpitWarningruleService = new CockpitWarningruleService();
            CockpitWarningruleComputeService cockpitWarningruleComputeService = new CockpitWarningruleComputeService();
            //删除这个人之前的双指标预警规则和预警计算方式
            cockpitWarningruleComputeService.deleteComputeByUserGuidAndCardGuid(cardGuid, receiveData.getParam("userGuid"));
            // The request's rule name is used, but status and warningtype are always set to '1'
            // here, whatever the request holds; the user's earlier computes for this card were
            // deleted just above, before this insert.
            CockpitWarningrule cockpitWarningrule = new CockpitWarningrule();
            // This random rowguid is copied into the warningruleguid of every compute created
            // below, which is how the computes point back to this rule.
            cockpitWarningrule.setRowguid(UUID.randomUUID().toString());
            cockpitWarningrule.setNormguid(normList.get(0).getRowguid());
            //双指标名称
            cockpitWarningrule.setRulename(receiveData.getParam("ruleName"));
            //规则状态1:启用0:停用
            cockpitWarningrule.setStatus("1");
            //预警类型1:去大值2:去小值
            cockpitWarningrule.setWarningtype("1");
            // The rule is inserted and logged before ruleCompute is parsed, so a missing or empty
            // compute array still leaves a rule row with no computes and a success status.
            cockpitWarningruleService.insert(cockpitWarningrule);
            operateLogUtil.insertOperateLog("增加",
                    "insertWarningDoubleRule",
                    "新增预警规则",
                    "cockpit_warningrule",
                    null,
                    "insertWarningDoubleRule",
                    "insertWarningDoubleRule");

            String ruleCompute = receiveData.getParam("ruleCompute");
            // ruleCompute is a JSON array of objects with filter, filtervalue and dimStruct keys;
            // for example [{'filter':'>','filtervalue':'10','dimStruct':'East'}] yields one
            // compute for the dimension value East.
            JSONArray ruleComputeArray = JSONArray.parseArray(ruleCompute);
            if (ruleComputeArray == null || ruleComputeArray.isEmpty()) {
                return ret;
            }
            for (int i = 0; i < ruleComputeArray.size(); i++) {
                JSONObject rule = ruleComputeArray.getJSONObject(i);
                CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
                // computeContent becomes a JSON string such as
                // {'ComputeType':'>','ComputeValue':'10'}; the read methods parse it back by
                // exactly these two key names.
                String computeContent = "";
                JSONObject json = new JSONObject();
                json.put("ComputeType", rule.getString("filter"));
                json.put("ComputeValue", rule.getString("filtervalue"));
                computeContent = json.toString();
                cwrc.setRowguid(UUID.randomUUID().toString());
                cwrc.setWarningruleguid(cockpitWarningrule.getRowguid());
                cwrc.setComputecontent(computeContent);
                //分维字段名称
                cwrc.setFieldnameen(rule.getString("dimStruct"));
                // Only userguids is set on these computes; roleguids is not set on this path.
                cwrc.setUserguids(receiveData.getParam("userGuid"));
                // Each compute is inserted and logged on its own, so the log gets one entry per
                // array element after the one for the rule.
                cockpitWarningruleComputeService.insert(cwrc);
                operateLogUtil.insertOperateLog("增加",
                        "insertWarningDoubleRule",
                        "新增预警计算方式",
                        "cockpit_warningrule_compute",
                        null,
                        "insertWarningDoubleRule",
                        "insertWarningDoubleRule");
            }
        }
        catch (Exception e) {
            // On any failure the frame data source is rolled back before the error status and
            // message are set.
            EpointFrameDsManager.rollback();
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 增加可点击数字的单指标预警规则
     * @param receiveData
     * @return
     * @throws Exception
     */
    public ReturnData insertWarningSignleRule(ReceiveData receiveData)
            throws Exception
    {
        // Creates, for every element of ruleList, one rule and one compute, each rule bound to the
        // norm guid that the element names rather than to a card.
        ReturnData ret = new ReturnData();
        try {
            CockpitWarningruleService cockpitWarningruleService = new CockpitWarningruleService();
            String userGuid = receiveData.getParam("userGuid");
            CockpitWarningruleComputeService cockpitWarningruleComputeService = new CockpitWarningruleComputeService();
            // Each element of ruleList carries cockpitNormGuid, ruleName, filter and filtervalue;
            // the request-level userGuid applies to all elements.
            JSONArray ruleList = JSONArray.parseArray(receiveData.getParam("ruleList"));
            // A missing or empty list returns success without deleting or writing anything.
            if (ruleList == null || ruleList.isEmpty()) {
                return ret;
            }
            for (int i = 0; i < ruleList.size(); i++) {
                // The delete just below runs per element, keyed by that element's norm guid and
                // the user, before the new rule for that norm is written.
                JSONObject ruleObject = ruleList.getJSONObject(i);
                //删除这个人之前的单指标预警规则和预警计算方式
                cockpitWarningruleComputeService.deleteComputeByNormGuidAndUserGuid(ruleObject.getString("cockpitNormGuid"),
                        userGuid);

                // Unlike the double-rule path, no dimension value is stored on the compute, and
                // status and warningtype are again fixed at '1'.
                CockpitWarningrule cockpitWarningrule = new CockpitWarningrule();
                cockpitWarningrule.setRowguid(UUID.randomUUID().toString());
                cockpitWarningrule.setNormguid(ruleObject.getString("cockpitNormGuid"));
                cockpitWarningrule.setRulename(ruleObject.getString("ruleName"));
                //规则状态 1 启用 0 停用
                cockpitWarningrule.setStatus("1");
                //预警类型1:去大值2:去小值
                cockpitWarningrule.setWarningtype("1");
                cockpitWarningruleService.insert(cockpitWarningrule);
                operateLogUtil.insertOperateLog("增加",
                        "insertWarningSignleRule",
                        "新增预警规则",
                        "cockpit_warningrule",
                        null,
                        "insertWarningSignleRule",
                        "insertWarningSignleRule");

                // Since neither ComputeHX nor ComputeZX is written, a one-norm card shows these
                // computes through the plain operator-and-value branch of getWarningRuleDetail.
                CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
                String computeContent = "";
                JSONObject json = new JSONObject();
                json.put("ComputeType", ruleObject.getString("filter"));
                json.put("ComputeValue", ruleObject.getString("filtervalue"));
                computeContent = json.toString();
                cwrc.setRowguid(UUID.randomUUID().toString());
                cwrc.setWarningruleguid(cockpitWarningrule.getRowguid());
                cwrc.setComputecontent(computeContent);
                cwrc.setUserguids(receiveData.getParam("userGuid"));
                cockpitWarningruleComputeService.insert(cwrc);
                operateLogUtil.insertOperateLog("增加",
                        "insertWarningSignleRule",
                        "新增预警计算方式",
                        "cockpit_warningrule_compute",
                        null,
                        "insertWarningSignleRule",
                        "insertWarningSignleRule");
            }
        }
        catch (Exception e) {
            // On failure the frame data source is rolled back and the error returned; this early
            // return gives the same result as the final one.
            EpointFrameDsManager.rollback();
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * 预警推送规则详情
     * 查看单指标和双指标预警规则
     * @param receiveData
     * @return
     * @throws Exception
     */
    public ReturnData getWarningRuleDetail(ReceiveData receiveData)
            throws Exception
    {
        // Returns the requesting user's rule conditions for a card in one of two shapes chosen by
        // how many norms the card has, with stored role and user guids replaced by names.
        ReturnData ret = new ReturnData();
        try {
            String cardGuid = receiveData.getParam("cardGuid");
            String userGuid = receiveData.getParam("userGuid");

            FrameRoleService9 frameRoleService9 = new FrameRoleService9();
            FrameUserService9 frameUserService9 = new FrameUserService9();
            CockpitNormService cockpitNormService = new CockpitNormService();
            CockpitWarningruleService cockpitWarningruleService = new CockpitWarningruleService();
            JSONArray singleList = new JSONArray();
            JSONArray doubleList = new JSONArray();
            JSONObject doubleNorm = new JSONObject();
            // The norm count decides the layout: more than one norm selects the branch that reads
            // only ComputeZX, a single norm the branch that also reads ComputeHX.
            List<CockpitNorm> normList = cockpitNormService.getNormListByCardGuid(cardGuid);
            if (normList == null || normList.isEmpty()) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                ret.setDescription("卡片无关联的指标！");
                return ret;
            }
            // 获取预警推送信息-预警规则
            CockpitWarningruleComputeService cockpitWarningruleComputeService = new CockpitWarningruleComputeService();
            // Computes are fetched by card and user; each one is enriched in place through put
            // with display keys such as filter and filtervalue, which the loops further down read
            // back through getStr.
            List<CockpitWarningruleCompute> computes = cockpitWarningruleComputeService.getComputeList(cardGuid,
                    userGuid);
            if (computes != null && !computes.isEmpty()) {
                for (CockpitWarningruleCompute cwrc : computes) {
                    String ComputeContent = cwrc.getComputecontent();
                    //{"ComputeType": "<=", "ComputeZX": "hb", "ComputeValue": "76", "ComputeHX": "down"}
                    JSONObject json = JSONObject.parseObject(ComputeContent);

                    // roleguids and userguids are semicolon-separated guid lists; each is replaced
                    // by a semicolon-terminated list of names, for example 'r1;r2' with both roles
                    // found becomes 'Admin;Viewer;'. Guids that resolve to nothing or to a blank
                    // name are dropped, and if none resolve the key becomes an empty string.
                    String roleguids = cwrc.getRoleguids();
                    String userguids = cwrc.getUserguids();
                    if (StringUtil.isNotBlank(roleguids)) {
                        String[] roleArray = roleguids.split(";");
                        StringBuilder sb = new StringBuilder();
                        for (String roleguid : roleArray) {
                            // Roles are resolved with one lookup per guid by the ROLEGUID field; a
                            // missing role is skipped rather than failing the request.
                            FrameRole role = frameRoleService9.getRoleByRoleField("ROLEGUID", roleguid);
                            if (role == null) {
                                continue;
                            }
                            String rolename = role.getRoleName();
                            if (StringUtil.isNotBlank(rolename)) {
                                sb.append(rolename);
                                sb.append(";");
                            }
                        }
                        cwrc.put("roleguids", sb.toString());
                    }
                    if (StringUtil.isNotBlank(userguids)) {
                        String[] userArray = userguids.split(";");
                        StringBuilder sb = new StringBuilder();
                        for (String userguid : userArray) {
                            // Users are resolved with one lookup per guid; a blank or missing name
                            // leaves that guid out of the joined string.
                            String username = frameUserService9.getUserNameByUserGuid(userguid);
                            if (StringUtil.isNotBlank(username)) {
                                sb.append(username);
                                sb.append(";");
                            }
                        }
                        cwrc.put("userguids", sb.toString());
                    }

                    // For a multi-norm card the operator and value are copied whether or not
                    // ComputeZX is present; ComputeZX only adds the compareWays text.
                    if (normList.size() > 1) {
                        //双指标
                        String computeZX = json.getString("ComputeZX");
                        String computeType = json.getString("ComputeType");
                        String computeValue = json.getString("ComputeValue");
                        if (computeZX != null) {
                            //预警方式同环比
                            String compareWays = getCompareWaysTextByValue(computeZX);
                            cwrc.put("compareWays", compareWays);
                            cwrc.put("filter", computeType);
                            cwrc.put("filtervalue", computeValue);
                        }
                        else {
                            cwrc.put("filter", computeType);
                            cwrc.put("filtervalue", computeValue);
                        }
                    }
                    else {
                        //单指标
                        String computeHX = json.getString("ComputeHX");
                        String computeZX = json.getString("ComputeZX");
                        String computeType = json.getString("ComputeType");
                        String computeValue = json.getString("ComputeValue");
                        // ComputeHX takes precedence: when present only rank is set, and filter
                        // and filtervalue are not put on the compute, so the list built below has
                        // no value for them.
                        if (computeHX != null) {
                            //预警方式升降
                            String rank = getRankTextByValue(computeHX);
                            cwrc.put("rank", rank);
                        }
                        else if (computeZX != null) {
                            //预警方式同环比
                            String compareWays = getCompareWaysTextByValue(computeZX);
                            cwrc.put("compareWays", compareWays);
                            cwrc.put("filter", computeType);
                            cwrc.put("filtervalue", computeValue);
                        }
                        //预警方式数值
                        else {
                            cwrc.put("filter", computeType);
                            cwrc.put("filtervalue", computeValue);
                        }
                    }
                }
            }

            // normType is '1' for a multi-norm card and '2' for a single-norm card; with no
            // computes the method returns here, before singleList and doubleNorm are added.
            if (normList.size() > 1) {
                ret.putUserData("normType", "1");
                if (computes == null || computes.isEmpty()) {
                    return ret;
                }
                // For a multi-norm card each compute becomes one singleList entry holding filter,
                // filtervalue and the rule guid.
                for (CockpitWarningruleCompute cockpitWarningruleCompute : computes) {
                    cockpitWarningruleService.getCockpitWarningruleByRowguid(
                            cockpitWarningruleCompute.getWarningruleguid());
                    JSONObject singleRule = new JSONObject();
                    singleRule.put("filter", cockpitWarningruleCompute.getStr("filter"));
                    singleRule.put("filtervalue", cockpitWarningruleCompute.getStr("filtervalue"));
                    singleRule.put("warningruleguid", cockpitWarningruleCompute.getWarningruleguid());
                    singleList.add(singleRule);
                }
            }
            else {
                ret.putUserData("normType", "2");
                if (computes == null || computes.isEmpty()) {
                    return ret;
                }
                // For a single norm only the first compute's rule is checked; if that rule no
                // longer exists the whole response becomes a data error.
                CockpitWarningrule cockpitWarningrule = cockpitWarningruleService.getCockpitWarningruleByRowguid(
                        computes.get(0).getWarningruleguid());
                if (cockpitWarningrule == null) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                    ret.setDescription("数据异常！");
                    return ret;
                }

                // Each compute becomes one doubleList entry, which adds fieldNameen to the keys
                // used in singleList; the array is nested in doubleNorm under the key doubleList.
                for (CockpitWarningruleCompute cockpitWarningruleCompute : computes) {
                    JSONObject compute = new JSONObject();
                    compute.put("filter", cockpitWarningruleCompute.getStr("filter"));
                    compute.put("filtervalue", cockpitWarningruleCompute.getStr("filtervalue"));
                    compute.put("warningruleguid", cockpitWarningruleCompute.getWarningruleguid());
                    compute.put("fieldNameen", cockpitWarningruleCompute.getFieldnameen());
                    doubleList.add(compute);
                }
                doubleNorm.put("doubleList", doubleList);
            }
            // Both keys are sent on this path, one of them empty; for example a one-norm card with
            // computes gets singleList as '[]' and a filled doubleNorm.
            ret.putUserData("singleList", singleList.toJSONString());
            ret.putUserData("doubleNorm", doubleNorm.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取环比同比
     * @param compareWaysValue
     * @return
     */
    private String getCompareWaysTextByValue(String compareWaysValue)
    {
        // Maps 'hb' to the 环比 label and any other non-blank value to 同比; a blank or null value
        // gives an empty string.
        String text = "";
        if (StringUtil.isNotBlank(compareWaysValue)) {
            if ("hb".equals(compareWaysValue)) {
                text = "环比";
            }
            else {
                text = "同比";
            }
        }
        return text;
    }

    /**
     * 获取升幅下降
     * @param rankValue
     * @return
     */
    private String getRankTextByValue(String rankValue)
    {
        // Maps 'down' to the 下降 label and any other non-blank value to 上升; a blank or null value
        // gives an empty string.
        String text = "";
        if (StringUtil.isNotBlank(rankValue)) {
            if ("down".equals(rankValue)) {
                text = "下降";
            }
            else {
                text = "上升";
            }
        }
        return text;
    }

    /**
     * 首页获取预警推送信息
     * @param receiveData
     * @return
     * @throws Exception
     */
    public ReturnData getWarningInfoList(ReceiveData receiveData)
            throws Exception
    {
        // Builds the home-page list of the user's warning results, each joined with its norm,
        // card, rule and compute to form one readable line.
        ReturnData ret = new ReturnData();
        try {
            // This method reads the lowercase userguid parameter, while the rule-editing methods
            // above read userGuid.
            String userGuid = receiveData.getParam("userguid");
            // A blank user guid is rejected with OtherError, the only place in this class that
            // uses that status.
            if (StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                ret.setDescription("用户标识不能为空");
                return ret;
            }
            CockpitNormService cockpitNormService = new CockpitNormService();
            CockpitCardService cockpitCardService = new CockpitCardService();
            CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();
            CockpitWarningruleComputeService cockpitWarningruleComputeService = new CockpitWarningruleComputeService();
            CockpitWarningruleService cockpitWarningruleService = new CockpitWarningruleService();

            CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();
            // Results are fetched for the user with '0' as the second argument; each result
            // supplies the norm, rule and compute guids followed below.
            List<CockpitWarningResult> list = cockpitWarningResultService.getCockpitWarningResultList(userGuid, "0");
            JSONArray result = new JSONArray();
            // With no results the response still carries count 0 and an empty warninglist.
            if (list == null || list.isEmpty()) {
                ret.putUserData("count", result.size());
                ret.putUserData("warninglist", result.toJSONString());
                return ret;
            }
            // A result is skipped when its norm, its card, its rule, its compute or the compute's
            // JSON text is missing, so count reflects only results that pass all five checks.
            for (CockpitWarningResult cockpitWarningResult : list) {
                CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(cockpitWarningResult.getNormGuid());
                if (cockpitNorm == null) {
                    continue;
                }
                CockpitCard cockpitCard = cockpitCardService.findCockpitCardByNormGuid(cockpitNorm.getRowguid());
                if (cockpitCard == null) {
                    continue;
                }
                CockpitWarningrule cockpitWarningrule = cockpitWarningruleService.getCockpitWarningruleByRowguid(
                        cockpitWarningResult.getWarningruleGuid());
                if (cockpitWarningrule == null) {
                    continue;
                }
                CockpitWarningruleCompute cockpitWarningruleCompute = cockpitWarningruleComputeService.findCockpitWarningruleCompute(
                        cockpitWarningResult.getComputeGuid());
                if (cockpitWarningruleCompute == null) {
                    continue;
                }
                String computecontent = cockpitWarningruleCompute.getComputecontent();
                if (StringUtil.isBlank(computecontent)) {
                    continue;
                }
                JSONObject warning = new JSONObject();
                warning.put("cardname", cockpitCard.getCardName());
                warning.put("rulename", cockpitWarningrule.getRulename());
                // The short MM-dd HH:mm format leaves out the year and seconds.
                warning.put("warningtime",
                        EpointDateUtil.convertDate2String(cockpitWarningResult.getWarningTime(), "MM-dd HH:mm"));
                JSONObject computeJSON = JSONObject.parseObject(computecontent);
                // For normtype '1' the condition text is norm name plus operator plus value, for
                // example a norm named Sales with '>' and '100' gives 'Sales>100'; for normtype
                // '2' the dimension value in fieldnameen replaces the norm name and the current
                // number is fetched for that dimension value.
                if ("1".equals(cockpitNorm.getNormtype())) {
                    warning.put("warningitems",
                            cockpitNorm.getNormname() + computeJSON.getString("ComputeType")
                                    + computeJSON.getString("ComputeValue"));
                    warning.put("warningdata",
                            cockpitNormResultService.getWarningNumber(cockpitNorm.getRowguid(),
                                    null,
                                    cockpitNorm.getNormtype()));
                }
                else if ("2".equals(cockpitNorm.getNormtype())) {
                    warning.put("warningitems",
                            cockpitWarningruleCompute.getFieldnameen() + computeJSON.getString("ComputeType")
                                    + computeJSON.getString("ComputeValue"));
                    warning.put("warningdata",
                            cockpitNormResultService.getWarningNumber(cockpitNorm.getRowguid(),
                                    cockpitWarningruleCompute.getFieldnameen(),
                                    cockpitNorm.getNormtype()));
                }
                // nowdata copies whatever warningdata holds; for a normtype other than '1' or '2'
                // neither warningitems nor warningdata is set on the entry.
                warning.put("nowdata", warning.get("warningdata"));
                result.add(warning);
            }
            ret.putUserData("count", result.size());
            ret.putUserData("warninglist", result.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 预警推送-卡片列表
     * @param receiveData
     * @return
     * @throws Exception
     */
    public ReturnData getWarningCardInfoList(ReceiveData receiveData)
            throws Exception
    {
        // Returns rule and warning counters for the user plus one page of the user's cards, each
        // carrying all its computes with the current value, condition text and push status.
        ReturnData ret = new ReturnData();
        try {
            String userGuid = receiveData.getParam("userguid");
            // Paging defaults to index 0 and size 10; a present but non-numeric value throws
            // NumberFormatException, which the catch turns into an error response.
            int pageIndex = receiveData.isContainsKey("pageIndex") ? Integer.parseInt(receiveData.getParam("pageIndex"))
                    : 0;
            int pageSize = receiveData.isContainsKey("pageSize") ? Integer.parseInt(receiveData.getParam("pageSize"))
                    : 10;
            CockpitNormService cockpitNormService = new CockpitNormService();
            CockpitCardService cockpitCardService = new CockpitCardService();
            CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();
            CockpitWarningruleComputeService cockpitWarningruleComputeService = new CockpitWarningruleComputeService();
            CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();
            FrameUserRoleRelationService9 frameUserRoleRelationService9 = new FrameUserRoleRelationService9();
            CockpitWarningruleComputeRelationService cockpitWarningruleComputeRelationService = new CockpitWarningruleComputeRelationService();

            // The user's role relations are loaded once and passed to every count and list query
            // below.
            List<FrameUserRoleRelation> roleList = frameUserRoleRelationService9.getRelationListByField("userguid",
                    userGuid,
                    null,
                    null);
            //预警总数
            int warningTotalNum = cockpitWarningruleComputeService.getRuleCountByUserGuid(userGuid, roleList);
            //预警数
            int warningNum = cockpitWarningResultService.getWarningCount(userGuid);
            //正常数
            int commonNum = warningTotalNum - warningNum;
            // commonnum is the rule count minus the warning count, for example 8 rules with 3
            // warnings give 5.
            ret.putUserData("warningtotalnum", warningTotalNum);
            ret.putUserData("warningnum", warningNum);
            ret.putUserData("commonnum", commonNum);
            // count is the total number of the user's cards, used for paging, while cardlist holds
            // only the requested page.
            ret.putUserData("count", cockpitCardService.getMyCockpitCardCount(userGuid, roleList));
            JSONArray cardArray = new JSONArray();
            List<CockpitCard> cardList = cockpitCardService.getMyCockpitCard(userGuid, roleList, pageIndex, pageSize);
            if (cardList == null || cardList.isEmpty()) {
                ret.putUserData("cardlist", cardArray.toJSONString());
                return ret;
            }
            for (CockpitCard cockpitCard : cardList) {
                JSONObject cardJSON = new JSONObject();
                cardJSON.put("cardguid", cockpitCard.getRowguid());
                cardJSON.put("cardname", cockpitCard.getCardName());

                JSONArray computeArray = new JSONArray();
                // The computes of each card are requested with 0 and 0 as paging arguments,
                // independent of the card page size.
                List<CockpitWarningruleCompute> computeList = cockpitWarningruleComputeService.getRuleListByCardGuid(0,
                        0,
                        cockpitCard.getRowguid(),
                        userGuid,
                        roleList);
                if (computeList != null && !computeList.isEmpty()) {
                    for (CockpitWarningruleCompute cockpitWarningruleCompute : computeList) {
                        JSONObject object = new JSONObject();
                        //根据预警规则查询指标
                        CockpitNorm cockpitNorm = cockpitNormService.findCockpitNormByWarnruleGuid(
                                cockpitWarningruleCompute.getWarningruleguid());
                        // A compute whose rule has no norm is left out of computeArray, while the
                        // card itself is still listed.
                        if (cockpitNorm == null) {
                            continue;
                        }

                        // nowdata is the norm's current number, narrowed by the compute's
                        // dimension value and the normtype.
                        object.put("nowdata", cockpitNormResultService.getWarningNumber(cockpitNorm.getRowguid(),
                                cockpitWarningruleCompute.getFieldnameen(),
                                cockpitNorm.getNormtype()));
                        object.put("computeguid", cockpitWarningruleCompute.getRowguid());
                        String computecontent = cockpitWarningruleCompute.getComputecontent();
                        JSONObject computeJSON = JSONObject.parseObject(computecontent);
                        if ("1".equals(cockpitNorm.getNormtype())) {
                            object.put("warningitems",
                                    cockpitNorm.getNormname() + computeJSON.getString("ComputeType")
                                            + computeJSON.getString("ComputeValue"));
                        }
                        else if ("2".equals(cockpitNorm.getNormtype())) {
                            object.put("warningitems",
                                    cockpitWarningruleCompute.getFieldnameen() + computeJSON.getString("ComputeType")
                                            + computeJSON.getString("ComputeValue"));
                        }
                        // status is 0 when isCancelCompute reports that this user has cancelled
                        // the compute, and 1 otherwise; editComputeStatus with operatetype '2'
                        // writes the relation row that marks a cancel.
                        object.put("status",
                                cockpitWarningruleComputeRelationService.isCancelCompute(userGuid,
                                        cockpitWarningruleCompute.getRowguid()) ? 0 : 1);
                        computeArray.add(object);
                    }
                }
                cardJSON.put("computeArray", computeArray);
                cardArray.add(cardJSON);
            }
            ret.putUserData("cardlist", cardArray.toJSONString());

        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 预警推送-卡片预警详情
     * @param receiveData
     * @return
     * @throws Exception
     */
    public ReturnData getWarningCardInfoDetail(ReceiveData receiveData)
            throws Exception
    {
        // Returns counters, the card name, a warning frequency and one page of computes for a
        // single card, each with its current value, condition text and history count.
        ReturnData ret = new ReturnData();
        try {
            // Parameters use lowercase cardguid and userguid; paging defaults to index 0 and size
            // 10.
            String cardGuid = receiveData.getParam("cardguid");
            String userGuid = receiveData.getParam("userguid");
            int pageIndex = receiveData.isContainsKey("pageIndex") ? Integer.parseInt(receiveData.getParam("pageIndex"))
                    : 0;
            int pageSize = receiveData.isContainsKey("pageSize") ? Integer.parseInt(receiveData.getParam("pageSize"))
                    : 10;
            CockpitNormService cockpitNormService = new CockpitNormService();
            CockpitCardService cockpitCardService = new CockpitCardService();
            CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();
            CockpitWarningruleComputeService cockpitWarningruleComputeService = new CockpitWarningruleComputeService();
            CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();
            FrameUserRoleRelationService9 frameUserRoleRelationService9 = new FrameUserRoleRelationService9();

            List<FrameUserRoleRelation> roleList = frameUserRoleRelationService9.getRelationListByField("userguid",
                    userGuid,
                    null,
                    null);
            //预警总数
            int warningTotalNum = cockpitWarningruleComputeService.getRuleCountByCardGuid(cardGuid,
                    userGuid,
                    roleList);
            //预警数
            int warningNum = cockpitWarningResultService.getWarningCount(userGuid, cardGuid);
            //正常数
            int commonNum = warningTotalNum - warningNum;
            // Unlike the card list, the counters here are restricted to one card.
            ret.putUserData("cardname", cockpitCardService.getCardNameByCardGuid(cardGuid));
            ret.putUserData("warningtotalnum", warningTotalNum);
            ret.putUserData("warningnum", warningNum);
            ret.putUserData("commonnum", commonNum);
            // taskTiming stays null, and is sent as null, when the card has no computes on the
            // requested page.
            String taskTiming = null;
            JSONArray computeArray = new JSONArray();
            // Here the paging arguments apply to the card's computes, whereas the card list
            // fetches computes with 0 and 0.
            List<CockpitWarningruleCompute> computeList = cockpitWarningruleComputeService.getRuleListByCardGuid(
                    pageIndex,
                    pageSize,
                    cardGuid,
                    userGuid,
                    roleList);
            if (computeList == null || computeList.isEmpty()) {
                ret.putUserData("tasktiming", taskTiming);
                ret.putUserData("computelist", computeArray.toJSONString());
                return ret;
            }
            for (CockpitWarningruleCompute cockpitWarningruleCompute : computeList) {
                JSONObject object = new JSONObject();
                //根据预警规则查询指标
                CockpitNorm cockpitNorm = cockpitNormService.findCockpitNormByWarnruleGuid(
                        cockpitWarningruleCompute.getWarningruleguid());
                if (cockpitNorm == null) {
                    continue;
                }
                object.put("nowdata", cockpitNormResultService.getWarningNumber(cockpitNorm.getRowguid(),
                        cockpitWarningruleCompute.getFieldnameen(),
                        cockpitNorm.getNormtype()));

                // The timing is taken from the first compute whose norm is found; once it is
                // non-blank, later norms are not consulted.
                if (StringUtil.isBlank(taskTiming)) {
                    taskTiming = CronUtil.getTaskTimingByCockpitNorm(cockpitNorm);
                }
                // historynum counts this user's warning results for the compute, the same count
                // that getWarningCardHistory returns as its total.
                object.put("historynum",
                        cockpitWarningResultService.getWarningCountByComputeGuid(userGuid,
                                cockpitWarningruleCompute.getRowguid()));

                object.put("computeguid", cockpitWarningruleCompute.getRowguid());
                String computecontent = cockpitWarningruleCompute.getComputecontent();
                // The parsed JSON feeds the same name, operator and value text as in the card
                // list, with the norm name for normtype '1' and the dimension value for normtype
                // '2'.
                JSONObject computeJSON = JSONObject.parseObject(computecontent);
                //指标类型
                if ("1".equals(cockpitNorm.getNormtype())) {
                    object.put("warningitems",
                            cockpitNorm.getNormname() + computeJSON.getString("ComputeType")
                                    + computeJSON.getString("ComputeValue"));
                }
                else if ("2".equals(cockpitNorm.getNormtype())) {
                    object.put("warningitems",
                            cockpitWarningruleCompute.getFieldnameen() + computeJSON.getString("ComputeType")
                                    + computeJSON.getString("ComputeValue"));
                }
                computeArray.add(object);
            }
            ret.putUserData("tasktiming", taskTiming);
            ret.putUserData("computelist", computeArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 预警推送-卡片历史记录
     * @param receiveData
     * @return
     * @throws Exception
     */
    public ReturnData getWarningCardHistory(ReceiveData receiveData)
            throws Exception
    {
        // Returns the total and one page of warning results for a single compute and user.
        ReturnData ret = new ReturnData();
        try {
            String userGuid = receiveData.getParam("userguid");
            String computeGuid = receiveData.getParam("computeguid");
            int pageIndex = receiveData.isContainsKey("pageIndex") ? Integer.parseInt(receiveData.getParam("pageIndex"))
                    : 0;
            int pageSize = receiveData.isContainsKey("pageSize") ? Integer.parseInt(receiveData.getParam("pageSize"))
                    : 10;

            CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();

            // historynum is the total for paging, while historylist holds only the requested page.
            ret.putUserData("historynum",
                    cockpitWarningResultService.getWarningCountByComputeGuid(userGuid, computeGuid));

            JSONArray resultList = new JSONArray();
            List<CockpitWarningResult> list = cockpitWarningResultService.getWarningListByComputeGuid(pageIndex,
                    pageSize,
                    userGuid,
                    computeGuid);
            if (list == null || list.isEmpty()) {
                ret.putUserData("historylist", resultList.toJSONString());
                return ret;
            }
            // Each entry keeps only the full timestamp, with the year this time, and the stored
            // reason text.
            for (CockpitWarningResult cockpitWarningResult : list) {
                JSONObject result = new JSONObject();
                result.put("warningtime", EpointDateUtil.convertDate2String(cockpitWarningResult.getWarningTime(),
                        "yyyy-MM-dd HH:mm"));
                result.put("reason", cockpitWarningResult.getReason());
                resultList.add(result);
            }
            ret.putUserData("historylist", resultList.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 设置推送规则计算方式为取消推送/启用推送/删除
     * @param receiveData
     * @return
     * @throws Exception
     */
    public ReturnData editComputeStatus(ReceiveData receiveData)
            throws Exception
    {
        // Changes one compute for one user: enable it, cancel its pushes, or delete it.
        ReturnData ret = new ReturnData();
        try {
            String userGuid = receiveData.getParam("userguid");
            String computeGuid = receiveData.getParam("computeguid");
            // operatetype '1' enables, '2' cancels pushes, '3' deletes; any other value passes the
            // existence check and returns success without changes.
            String operateType = receiveData.getParam("operatetype");

            CockpitWarningruleService warningRuleService = new CockpitWarningruleService();
            CockpitWarningruleComputeService cockpitWarningruleComputeService = new CockpitWarningruleComputeService();
            CockpitWarningruleComputeRelationService cockpitWarningruleComputeRelationService = new CockpitWarningruleComputeRelationService();

            CockpitWarningruleCompute compute = cockpitWarningruleComputeService.findCockpitWarningruleCompute(
                    computeGuid);
            // The compute must exist for every operation type, and its rule guid is copied into
            // any relation row written below.
            if (compute == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                ret.setDescription("数据异常！");
                return ret;
            }
            //启用
            if ("1".equals(operateType)) {
                // Enabling counts as done only when startCompute returns exactly 1; any other
                // result is reported as a failure.
                if (cockpitWarningruleComputeRelationService.startCompute(userGuid, computeGuid) != 1) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                    ret.setDescription("启用失败！");
                    return ret;
                }
            }
            //取消推送
            else if ("2".equals(operateType)) {
                //查询当前人是否取消过该计算方式
                if (cockpitWarningruleComputeRelationService.isCancelCompute(userGuid, computeGuid)) {
                    // A second cancel by the same user is refused, so this branch writes at most
                    // one cancel row per user and compute.
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                    ret.setDescription("注销失败！");
                    return ret;
                }
                // The cancel is stored as a relation row carrying the rule guid, compute guid and
                // the cancelling user, which isCancelCompute later looks up.
                CockpitWarningruleComputeRelation cockpitWarningruleComputeRelation = new CockpitWarningruleComputeRelation();
                cockpitWarningruleComputeRelation.setRowguid(UUID.randomUUID().toString());
                cockpitWarningruleComputeRelation.setWarningruleguid(compute.getWarningruleguid());
                cockpitWarningruleComputeRelation.setComputeguid(computeGuid);
                cockpitWarningruleComputeRelation.setCanceluserguid(userGuid);
                // The row is inserted through the relation service's DAO directly, then logged.
                cockpitWarningruleComputeRelationService.getDao().insert(cockpitWarningruleComputeRelation);
                operateLogUtil.insertOperateLog("增加",
                        "editComputeStatus",
                        "新增预警计算方式关系",
                        "cockpit_warningrule_compute_relation",
                        null,
                        "editComputeStatus",
                        "editComputeStatus");
            }
            //删除
            else if ("3".equals(operateType)) {
                //查询该计算方式的关系记录
                List<CockpitWarningruleComputeRelation> list = cockpitWarningruleComputeRelationService.getCockpitWarningruleComputeRelationList(computeGuid);
                // With no relation rows for the compute, the delete is refused with a data error.
                if (list != null && !list.isEmpty()) {
                    // When exactly one relation exists and it names a user guid, rows are removed
                    // for real; otherwise a delete-marker relation is added further down.
                    if (list.size() == 1 && StringUtil.isNotBlank(list.get(0).getUserguid())) {
                        // If this is the rule's only compute, the rule, all its computes and all
                        // its relations are deleted in that order, each step logged; a rule with
                        // two computes instead takes the else branch and loses only this compute
                        // and its relations.
                        if (cockpitWarningruleComputeService.getComputeCount(list.get(0)
                                .getWarningruleguid()) == 1) {
                            warningRuleService.deleteByRowguid(list.get(0).getWarningruleguid());
                            operateLogUtil.insertOperateLog("删除",
                                    "editComputeStatus",
                                    "删除预警规则",
                                    "cockpit_warningrule",
                                    null,
                                    "editComputeStatus",
                                    "editComputeStatus");
                            cockpitWarningruleComputeService.deleteByRuleRowguid(list.get(0).getWarningruleguid());
                            operateLogUtil.insertOperateLog("删除",
                                    "editComputeStatus",
                                    "删除预警计算方式",
                                    "cockpit_warningrule_compute",
                                    null,
                                    "editComputeStatus",
                                    "editComputeStatus");
                            cockpitWarningruleComputeRelationService.deleteByRuleguid(list.get(0)
                                    .getWarningruleguid());
                            operateLogUtil.insertOperateLog("删除",
                                    "editComputeStatus",
                                    "删除预警计算方式关系",
                                    "cockpit_warningrule_compute_relation",
                                    null,
                                    "editComputeStatus",
                                    "editComputeStatus");
                        }
                        else {
                            // Only this compute and its relation rows are removed, keyed by the
                            // compute guid from the relation; the rule stays for its remaining
                            // computes.
                            cockpitWarningruleComputeService.deleteCockpitWarningruleCompute(list.get(0)
                                    .getComputeguid());
                            operateLogUtil.insertOperateLog("删除",
                                    "editComputeStatus",
                                    "删除预警计算方式",
                                    "cockpit_warningrule_compute",
                                    null,
                                    "editComputeStatus",
                                    "editComputeStatus");
                            cockpitWarningruleComputeRelationService.deleteCockpitWarningruleComputeRelation(list.get(0)
                                    .getComputeguid());
                            operateLogUtil.insertOperateLog("删除",
                                    "editComputeStatus",
                                    "删除预警计算方式关系",
                                    "cockpit_warningrule_compute_relation",
                                    null,
                                    "editComputeStatus",
                                    "editComputeStatus");
                        }
                        // Returns right after the physical delete, so no delete marker is added
                        // for this case.
                        return ret;
                    }
                    // Otherwise a relation with deleteuserguid records that this user deleted the
                    // compute, and the compute row itself stays in place.
                    CockpitWarningruleComputeRelation cockpitWarningruleComputeRelation = new CockpitWarningruleComputeRelation();
                    cockpitWarningruleComputeRelation.setRowguid(UUID.randomUUID().toString());
                    cockpitWarningruleComputeRelation.setWarningruleguid(compute.getWarningruleguid());
                    cockpitWarningruleComputeRelation.setComputeguid(computeGuid);
                    cockpitWarningruleComputeRelation.setDeleteuserguid(userGuid);
                    cockpitWarningruleComputeRelationService.getDao().insert(cockpitWarningruleComputeRelation);
                    operateLogUtil.insertOperateLog("增加",
                            "editComputeStatus",
                            "新增预警计算方式关系",
                            "cockpit_warningrule_compute_relation",
                            null,
                            "editComputeStatus",
                            "editComputeStatus");
                    return ret;
                }
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                ret.setDescription("数据异常！");
                return ret;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }
}
