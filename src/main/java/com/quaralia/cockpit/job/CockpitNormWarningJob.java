/*
 * Runs one scheduled indicator job. The executor parameter names an indicator and optionally a
 * date, and the indicator's configuration picks the data source: an HTTP API reshaped by a
 * JavaScript snippet, a temporary HBase view built from a tag service, or the indicator's own SQL
 * on a configured data source. The new rows are compared with the stored results as a multiset.
 * With review on and a change, they go to a pending check batch and the liable person is messaged.
 * Otherwise they replace the stored results, are copied to history and, when changed, are pushed
 * to the indicator's mobile cards. The SQL branch also pads configuration type "1" results with
 * zero rows, can rerun the query per organisation unit, and then recomputes the indicator's
 * warning rules; a CockpitJobLog row is inserted in the outer finally for any run that reaches the
 * main try.
 */
package com.quaralia.cockpit.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.userrole.service.FrameUserRoleRelationService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.cockpit.cockpitjoblog.domain.CockpitJobLog;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheck;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheckRelation;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckRelationService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultHistoryService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningrule;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleService;
import com.quaralia.core.EpointFrameDsManager;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.message.remind.api.IMessagesRemindService;
import com.quaralia.frame.service.message.remind.config.MessagesRemindEnum;
import com.quaralia.frame.service.message.remind.entity.MessagesMessage;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.handler.IJobHandler;
import com.quaralia.job.executor.handler.JobContextInfo;
import com.quaralia.job.executor.handler.annotation.JobHandler;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Registered with the job executor under the handler name cockpitNormWarningJob, so the scheduler
 * calls execute with a parameter string naming the indicator to run. All run state lives in locals
 * of execute and is passed to the helpers as arguments, so the logger is the only field.
 */
@JobHandler(value = "cockpitNormWarningJob")
@Component
public class CockpitNormWarningJob extends IJobHandler
{
    /**
     * Many progress messages written here are also appended to the run's logText, so the same
     * trace ends up in the stored job log row.
     */
    private Logger log = Logger.getLogger(CockpitNormWarningJob.class);

    /**
     * 获取数据库中启用的数据，执行
     */
    @Override
    public ReturnT<String> execute(JobContextInfo jobContextInfo) throws Exception {

        // Accumulates a readable trace of the run. Each failure path copies it into the job log,
        // and the outer finally copies it once more, so the stored text holds everything appended
        // before the method returned.
        StringBuilder logText = new StringBuilder();

        // One job log row is built per run and inserted only in the outer finally. Failure paths
        // set status "2"; success paths set no status, and the finally turns a blank status into
        // "1".
        CockpitJobLog cockpitJobLog = new CockpitJobLog();
        cockpitJobLog.setRowguid(UUID.randomUUID().toString());
        cockpitJobLog.setJobStartTime(new Date());
        // Read before any work so it can be handed to JobCommonUtil.jobSuccessExecuted at the end
        // of the SQL branch; the API and label branches return earlier and do not reach that call.
        long startTimeMs = JobCommonUtil.getJobStartTime(CockpitNormWarningJob.class);

        // A single DAO on the framework data source backs every service built below. It is closed
        // in the outer finally only after the job log row has been inserted through it.
        ICommonDao service = CommonDao.getInstance(DataSourceFactory.getFrameDs());
        CockpitNormService cockpitNormService = new CockpitNormService(service);
        CockpitJobLogService cockpitJobLogService = new CockpitJobLogService(service);
        DataSourceService9 dataSourceService9 = new DataSourceService9(service);

        FrameOuService9 frameOuService9 = new FrameOuService9(service);
        CockpitNormResultService cockpitNormResultService = new CockpitNormResultService(service);
        CockpitNormResultHistoryService cockpitNormResultHistoryService = new CockpitNormResultHistoryService(service);
        CockpitApiInfoService cockpitApiInfoService = new CockpitApiInfoService(service);
        CockpitNormResultCheckRelationService checkRelationService = new CockpitNormResultCheckRelationService(service);
        CockpitNormResultCheckService checkService = new CockpitNormResultCheckService(service);
        CockpitMobileCardService cardService = new CockpitMobileCardService(service);
        CockpitCardNormResultCheckService cardNormResultCheckService = new CockpitCardNormResultCheckService(service);
        CockpitCardNormResultService cardNormResultService = new CockpitCardNormResultService(service);

        try {
            // Opens the framework data source scope; the explicit commit, rollback and close of
            // this scope are all in the SQL branch.
            EpointFrameDsManager.begin(null);
            // The parameter is "normGuid" or "normGuid,date", and anything after a second comma is
            // ignored. A null parameter throws here and ends in the outer catch as a failure. The
            // date is bound as a SQL value and also parsed with the pattern yyyy-MM-dd when
            // history rows are stamped.
            String[] params = jobContextInfo.getExecutorParam().split(",");
            String rowguid = params[0];
            String inDate = "";
            if (params.length > 1) {
                inDate = params[1];
            }
            cockpitJobLog.setNormGuid(rowguid);

            logText.append("CockpitNormWarningJob:" + rowguid + "\n");
            log.info("CockpitNormWarningJob:" + rowguid);

            // A missing indicator fails the run before any result table is touched; the return
            // still passes through the outer finally, which writes the job log.
            CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(rowguid);
            if (cockpitNorm == null) {
                log.error("该任务对应指标已经不存在！");
                logText.append("error:该任务对应指标已经不存在！\n");
                cockpitJobLog.setJobLog(logText.toString());
                cockpitJobLog.setJobStatus("2");
                cockpitJobLog.setJobEndTime(new Date());
                return ReturnT.FAIL;
            }
            // Review stays on unless the flag is exactly the string "false", so null or any other
            // value sends changed results to a check batch instead of publishing them.
            boolean needCheck = !"false".equals(cockpitNorm.getNeedCheck());

            logText.append("分析指标开始。。。。。\n");
            log.info("分析指标开始。。。。。");
            logText.append("指标名称：" + cockpitNorm.getNormname() + "\n");
            log.info("指标名称：" + cockpitNorm.getNormname());

            cockpitJobLog.setNormName(cockpitNorm.getNormname());

            String configtype = cockpitNorm.getConfigtype();
            String batchGuid = "";
            // Reads the currently published results before anything is written. This list is the
            // baseline for every isChanged and isListChanged call below, and its first row's batch
            // guid (empty when there are no rows) seeds the new batch guid.
            List<CockpitNormResult> historyResultList = cockpitNormResultService.getNormResultByDimData(
                    cockpitNorm.getRowguid(),
                    null, null, null, null);
            String historyBatchGuid = "";
            if (historyResultList.size() > 0) {
                historyBatchGuid = historyResultList.get(0).getBatchGuid();
            }
            // The derived guid tags published rows. Whenever a review batch is created it is
            // replaced by a fresh UUID that serves as the check row's id, the job log's batch guid
            // and the link parameter of the review message.
            batchGuid = JobCommonUtil.getBatchGuid(historyBatchGuid);
            cockpitJobLog.setBatchGuid(batchGuid);
            // API source: the configured API is called, its response is reshaped by the
            // indicator's JavaScript filter, and each element of the resulting array becomes one
            // result row.
            if ("3".equals(configtype)) {//api
                log.info("进入api类型");

                // The API definition is looked up by the indicator's apiguid; without it there is
                // nothing to call, so the run fails and the job log records why.
                CockpitApiInfo api = cockpitApiInfoService.getCockpitApiInfo(cockpitNorm.getApiguid());
                if (api == null) {
                    logText.append("error:指标api来源缺失\n");
                    log.error("指标api来源缺失！");
                    cockpitJobLog.setJobLog(logText.toString());
                    cockpitJobLog.setJobStatus("2");
                    cockpitJobLog.setJobEndTime(new Date());
                    return ReturnT.FAIL;
                }
                /**
                 * 1、根据地址和参数获取返回的Json对象
                 * 2、使用过滤规则进行字段过滤
                 */
                String result;
                // Headers come from the indicator as a JSON object string. Request type "1" issues
                // a GET; any other value issues a POST whose body is the indicator's apiparams
                // JSON parsed into a map, sent form-encoded when the content type is "0" and as
                // JSON otherwise. Any exception in building or sending the request fails the run.
                try {
                    String headers = cockpitNorm.getHeaders();
                    JSONObject headersObject = JSONObject.parseObject(headers);
                    log.info("requesttype:" + api.getRequestType() + " apiurl:" + api.getApiUrl() + " params: "
                            + cockpitNorm.getApiparams() + " headers:" + headers);
                    if ("1".equals(api.getRequestType())) {
                        result = HttpClientUtil.requestGet(api.getApiUrl(), headersObject);
                    }
                    else {
                        if ("0".equals(api.getContentType())) {
                            /**application/x-www-form-urlencoded**/
                            result = HttpClientUtil.requestFormPost(api.getApiUrl(), (Map) JSON.parse(cockpitNorm.getApiparams()),
                                    headersObject);
                        }
                        else {
                            /**application/json**/
                            result = HttpClientUtil.requestJsonPost(api.getApiUrl(), (Map) JSON.parse(cockpitNorm.getApiparams()),
                                    headersObject);
                        }
                    }
                }
                catch (Exception e) {
                    log.info(e);
                    logText.append("error:请求api来源出错，请检查地址和参数\n");
                    log.error("请求api来源出错，请检查地址和参数！");
                    cockpitJobLog.setJobLog(logText.toString());
                    cockpitJobLog.setJobStatus("2");
                    cockpitJobLog.setJobEndTime(new Date());
                    return ReturnT.FAIL;
                }
                log.info("执行结果：" + result);
                // The configured filter is spliced into the body of initFilter, where the parsed
                // response sits in the variable result. The returned string is parsed with
                // JSONArray.parseArray, so the snippet has to leave result as an array. For
                // example, a filter of result = result.data; turns {"data":[{...},{...}]} into a
                // two-element array.
                ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");
                String apifilter = "function initFilter(data){var result = JSON.parse(data);" + cockpitNorm.getApifilter()
                        + "return JSON.stringify(result);}";
                engine.eval(apifilter);
                Invocable jsInvoke = (Invocable) engine;
                Object res = jsInvoke.invokeFunction("initFilter", result);

                logText.append("过滤结果：" + res.toString() + "\n");
                log.info("过滤结果：" + res.toString());
                // A filter or parse error is not caught in this branch, so it propagates to the
                // outer catch and fails the run with the exception message in the log.
                JSONArray resultArray = JSONArray.parseArray(res.toString());
                List<CockpitNormResult> resultList = new ArrayList<>();
                for (int i = 0; i < resultArray.size(); i++) {
                    JSONObject resultObject = resultArray.getJSONObject(i);
                    CockpitNormResult oneRecord = new CockpitNormResult();
                    // Norm type "4" rows keep the whole element as JSON text. Other types map
                    // element keys through matchmap, which names the source key for each target
                    // field. With matchmap {"fieldcount":"num","fielddim":"area"} and element
                    // {"num":"7","area":"North"}, the row gets fieldCount 7.0 and fieldDim North.
                    // The fieldcount key has to be present and numeric, or Double.valueOf throws
                    // and the run fails.
                    if ("4".equals(cockpitNorm.getNormtype())) {
                        oneRecord.setResultjson(resultObject.toString());
                    }
                    else {
                        JSONObject matchmap = JSON.parseObject(cockpitNorm.getMatchmap());
                        oneRecord.setFieldCount(Double.valueOf(resultObject.getString(matchmap.getString("fieldcount"))));
                        oneRecord.setFieldDim(resultObject.getString(matchmap.getString("fielddim")));
                        oneRecord.setFieldDim2(resultObject.getString(matchmap.getString("fielddim2")));
                        oneRecord.set("fielddim3", resultObject.getString(matchmap.getString("fielddim3")));
                        oneRecord.set("fielddim4", resultObject.getString(matchmap.getString("fielddim4")));
                        oneRecord.set("fielddim5", resultObject.getString(matchmap.getString("fielddim5")));
                        oneRecord.setFieldTimewindow(resultObject.getString(matchmap.getString("fieldtimewindow")));
                    }
                    resultList.add(oneRecord);
                }
                log.info("入库参数：" + resultList + " batchGuid:" + batchGuid);

                // Review path: the new rows go only to the check relation table under a new check
                // batch with apply status "0", and the liable person is messaged. The published
                // results are not touched in this run.
                if (needCheck && isChanged(historyResultList, resultList)) {//该次结果与历史结果不同
                    CockpitNormResultCheck check = new CockpitNormResultCheck();
                    batchGuid = UUID.randomUUID().toString();
                    check.setRowguid(batchGuid);
                    check.setCreateDate(new Date());
                    check.setNormGuid(rowguid);
                    check.setApplyStatus("0");
                    checkService.insert(check);
                    cockpitJobLog.setBatchGuid(batchGuid);
                    checkRelationService.addBatchNormResultCheckRelationList(resultList, cockpitNorm.getRowguid(),
                            cockpitNorm.getNormtype(), batchGuid);
                    sendMessage(cockpitNorm.getLiableperson(), batchGuid, cockpitNorm.getNormname());
                }
                else {
                    // Publish path: old results are deleted before the new batch is inserted. The
                    // inserted rows are then read back, so history receives the rows as they are
                    // stored.
                    cockpitNormResultService.deleteResultByNormguid(cockpitNorm.getRowguid());
                    cockpitNormResultService.addBatchNormResultList(resultList, cockpitNorm.getRowguid(),
                            cockpitNorm.getNormtype(), batchGuid);
                    List<CockpitNormResult> runResult = cockpitNormResultService.getNormResultByDimData(
                            cockpitNorm.getRowguid(),
                            null, null, null, null);
                    cockpitNormResultHistoryService.addBatchNormResultHistoryList(runResult);
                    // A change reaches this point only when review is off, because a change with
                    // review on takes the branch above. Each mobile card linked to the indicator
                    // gets its own pending card check row (area summary "[]", apply status "0")
                    // and a copy of the results tagged with that check guid and the card's
                    // cardNormGuid.
                    if (isChanged(historyResultList, resultList)) {
                        List<CockpitMobileCard> cardList = cardService.getCockpitMobileCardListByNormGuid(
                                cockpitNorm.getRowguid());
                        Date now = new Date();
                        for (CockpitMobileCard card : cardList) {
                            CockpitCardNormResultCheck cardNormResultCheck = new CockpitCardNormResultCheck();
                            String checkguid = UUID.randomUUID().toString();
                            cardNormResultCheck.setRowGuid(checkguid);
                            cardNormResultCheck.setCardareasummary("[]");
                            cardNormResultCheck.setCardGuid(card.getRowguid());
                            cardNormResultCheck.setCreateDate(now);
                            cardNormResultCheck.setApplyStatus("0");
                            cardNormResultCheckService.insert(cardNormResultCheck);
                            cardNormResultService.addBatchCockpitCardNormResultList(resultList, checkguid, cockpitNorm.getRowguid(), cockpitNorm.getNormtype(), (String) card.get("cardNormGuid"));
                        }
                    }
                }
                return ReturnT.SUCCESS;
            }
            else if ("5".equals(configtype)) {//标签
                // Label source: the HBase data source is found by the name "HBase", a view over
                // the entity's tags is recreated, the indicator's SQL runs against that view, and
                // the view is dropped again. The HBase DAO is closed in this branch's finally
                // whether or not the work succeeds.
                CommonDao hbaseDao = null;
                try {
                    DataSource dataSource = dataSourceService9.getDataSourceByName("HBase");
                    DataSourceConfig dsfg = IDataSourceService.changeDsToDatasourceConfig(dataSource);
                    hbaseDao = CommonDao.getInstance(dsfg);
                    String sql = cockpitNorm.getGeneratesql();
                    log.info("指标标识：" + cockpitNorm.getRowguid());
                    logText.append("指标标识：" + cockpitNorm.getRowguid() + "\n");
                    log.info("指标sql：" + sql);
                    logText.append("指标sql：" + sql + "\n");

                    // The tag service base address comes from the labelAddress frame setting, and
                    // the entity alias is the indicator's data table English name. The response
                    // field "custom" is expected to be a JSON array of tags, each carrying
                    // tag_type and alias.
                    String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
                    String entityGuid = cockpitNorm.getDataTableNameEN();
                    JSONObject jsonObject = new JSONObject();
                    Map<String, Object> tagparams = new HashMap<>();
                    tagparams.put("subAlias", entityGuid);
                    jsonObject.put("params", tagparams);
                    // The tag list request is not wrapped separately; a failed call or an
                    // unparsable response lands in the catch below and fails the run.
                    String result = HttpClientUtil.requestJsonPost(labelAddress + "/rest/portrait/getAllTagList", jsonObject);
                    JSONObject resultJsonObject = JSONObject.parseObject(result);
                    JSONArray resultArray = JSONArray.parseArray(resultJsonObject.getString("custom"));
                    StringBuilder createView = new StringBuilder();
                    // Builds the view from the tags: the tag whose tag_type is "key" becomes the
                    // varchar primary key, and every other tag becomes a varchar column in the
                    // "default" family. For entity user with tags id (key) and age, the text is
                    // create view "POR_USER"("id" varchar primary key,"default"."age" varchar).
                    createView.append("create view \"POR_" + StringUtil.toUpperCase(entityGuid) + "\"(");
                    for (int i = 0; i < resultArray.size(); i++) {
                        JSONObject tag = resultArray.getJSONObject(i);
                        if ("key".equals(tag.getString("tag_type"))) {
                            createView.append("\"" + tag.getString("alias") + "\" varchar primary key");
                        }
                        else {
                            createView.append("\"default\".\"" + tag.getString("alias") + "\" varchar");
                        }
                        if (i != resultArray.size() - 1) {
                            createView.append(",");
                        }
                    }
                    createView.append(")");
                    String dropView = "drop view \"POR_" + StringUtil.toUpperCase(entityGuid) + "\"";
                    // Counts views of this name in SYSTEM."CATALOG", so an existing view is
                    // dropped before the new definition is created.
                    String checkView =
                            "select  count(1) from  SYSTEM.\"CATALOG\" where TABLE_TYPE ='v' and TABLE_NAME='POR_" + StringUtil.toUpperCase(entityGuid) + "'";
                    if (hbaseDao.queryInt(checkView) > 0) {
                        hbaseDao.execute(dropView);
                    }
                    int create = hbaseDao.execute(createView.toString());
                    // The indicator's query runs only when the create returns 0; otherwise nothing
                    // is stored. The view is dropped right after the query, and the drop message
                    // is logged only when the drop returns 0.
                    if (create == 0) {
                        List<CockpitNormResult> resultlist = new ArrayList<>();
                        if (StringUtil.isNotBlank(cockpitNorm.getResultCount())) {
                            resultlist = hbaseDao.findList(sql, 0, cockpitNorm.getResultCount(),
                                    CockpitNormResult.class);
                        }
                        else {
                            resultlist = hbaseDao.findList(sql, CockpitNormResult.class);
                        }
                        int drop = hbaseDao.execute(dropView);
                        if (drop == 0) {
                            logText.append("删除视图成功\n");
                            log.error("删除视图成功！");
                        }
                        if (needCheck && isChanged(historyResultList, resultlist)) {//该次结果与历史结果不同
                            CockpitNormResultCheck check = new CockpitNormResultCheck();
                            batchGuid = UUID.randomUUID().toString();
                            check.setRowguid(batchGuid);
                            check.setCreateDate(new Date());
                            check.setNormGuid(rowguid);
                            check.setApplyStatus("0");
                            checkService.insert(check);
                            cockpitJobLog.setBatchGuid(batchGuid);
                            // Rows of types other than "4" go into the check batch as they are.
                            // Type "4" rows are first turned into JSON objects keyed by the
                            // entries of datafieldnamecn, taken position by position from
                            // datafieldnameen, so the second list needs at least as many entries
                            // as the first. With "name,age" and "N,A", each row becomes
                            // {"N":<name>,"A":<age>}; blank field entries are skipped.
                            if (!"4".equals(cockpitNorm.getNormtype())) {
                                checkRelationService.addBatchNormResultCheckRelationList(resultlist,
                                        cockpitNorm.getRowguid(), cockpitNorm.getNormtype(), batchGuid);
                            }
                            else {
                                if (resultlist != null && !resultlist.isEmpty()) {
                                    // sortNum records each row's position in query order, starting
                                    // at 0, and is stored with every relation row.
                                    int sortNum = 0;
                                    String[] tableFields = cockpitNorm.getDatafieldnameen().split(",");
                                    String[] tableFieldNames = cockpitNorm.getDatafieldnamecn().split(",");
                                    Date now = new Date();
                                    for (CockpitNormResult normResult : resultlist) {
                                        JSONObject resultJSON = new JSONObject();
                                        for (int i = 0; i < tableFields.length; i++) {
                                            String field = tableFields[i];
                                            String fieldName = tableFieldNames[i];
                                            if (!StringUtil.isBlank(field)) {
                                                resultJSON.put(fieldName, normResult.get(field));
                                            }
                                        }
                                        CockpitNormResultCheckRelation checkRelation = new CockpitNormResultCheckRelation();
                                        checkRelation.setRowguid(UUID.randomUUID().toString());
                                        checkRelation.setOperateDate(now);
                                        checkRelation.setNormGuid(cockpitNorm.getRowguid());
                                        checkRelation.setNormtype(cockpitNorm.getNormtype());
                                        checkRelation.setResultjson(resultJSON.toJSONString());
                                        checkRelation.setSortnum(sortNum);
                                        checkRelation.setCheckGuid(batchGuid);
                                        sortNum += 1;
                                        checkRelationService.insert(checkRelation);
                                    }
                                }
                            }
                            sendMessage(cockpitNorm.getLiableperson(), batchGuid, cockpitNorm.getNormname());
                        }
                        else {
                            // Publish path: old results are deleted first. Types other than "4"
                            // are stored, read back and copied to history as in the API branch.
                            // Type "4" rows are inserted one by one as JSON under the current
                            // batch guid, with no history copy here.
                            cockpitNormResultService.deleteResultByNormguid(cockpitNorm.getRowguid());
                            if (!"4".equals(cockpitNorm.getNormtype())) {
                                cockpitNormResultService.addBatchNormResultList(resultlist, cockpitNorm.getRowguid(),
                                        cockpitNorm.getNormtype(), batchGuid);
                                List<CockpitNormResult> runResult = cockpitNormResultService.getNormResultByDimData(
                                        cockpitNorm.getRowguid(),
                                        null, null, null, null);
                                cockpitNormResultHistoryService.addBatchNormResultHistoryList(runResult);
                            }
                            else {
                                if (resultlist != null && !resultlist.isEmpty()) {
                                    int sortNum = 0;
                                    String[] tableFields = cockpitNorm.getDatafieldnameen().split(",");
                                    String[] tableFieldNames = cockpitNorm.getDatafieldnamecn().split(",");
                                    Date now = new Date();
                                    for (CockpitNormResult normResult : resultlist) {
                                        JSONObject resultJSON = new JSONObject();
                                        for (int i = 0; i < tableFields.length; i++) {
                                            String field = tableFields[i];
                                            String fieldName = tableFieldNames[i];
                                            if (!StringUtil.isBlank(field)) {
                                                resultJSON.put(fieldName, normResult.get(field));
                                            }
                                        }
                                        CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                        cockpitNormResult.setRowguid(UUID.randomUUID().toString());
                                        cockpitNormResult.setOperateDate(now);
                                        cockpitNormResult.setNormGuid(cockpitNorm.getRowguid());
                                        cockpitNormResult.setNormtype(cockpitNorm.getNormtype());
                                        cockpitNormResult.setResultjson(resultJSON.toJSONString());
                                        cockpitNormResult.setSortnum(sortNum);
                                        cockpitNormResult.setBatchGuid(batchGuid);
                                        sortNum += 1;
                                        service.insert(cockpitNormResult);
                                    }
                                }
                            }
                            // As in the API branch, a change reaches this point only with review
                            // off, and an unchanged result leaves the cards alone.
                            if (isChanged(historyResultList, resultlist)) {
                                List<CockpitMobileCard> cardList = cardService.getCockpitMobileCardListByNormGuid(
                                        cockpitNorm.getRowguid());
                                Date now = new Date();
                                for (CockpitMobileCard card : cardList) {
                                    CockpitCardNormResultCheck cardNormResultCheck = new CockpitCardNormResultCheck();
                                    String checkguid = UUID.randomUUID().toString();
                                    cardNormResultCheck.setRowGuid(checkguid);
                                    cardNormResultCheck.setCardareasummary("[]");
                                    cardNormResultCheck.setCardGuid(card.getRowguid());
                                    cardNormResultCheck.setCreateDate(now);
                                    cardNormResultCheck.setApplyStatus("0");
                                    cardNormResultCheckService.insert(cardNormResultCheck);
                                    cardNormResultService.addBatchCockpitCardNormResultList(resultlist, checkguid, cockpitNorm.getRowguid(), cockpitNorm.getNormtype(), (String) card.get("cardNormGuid"));
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // Any failure in the tag request, the view statements or the storage ends the
                    // run as failed; the finally below still closes the HBase DAO.
                    log.info(e);
                    logText.append("error:标签数据查询出错\n");
                    log.error("标签数据查询出错！");
                    cockpitJobLog.setJobLog(logText.toString());
                    cockpitJobLog.setJobStatus("2");
                    cockpitJobLog.setJobEndTime(new Date());
                    return ReturnT.FAIL;
                }
                finally {
                    if (hbaseDao != null) {
                        hbaseDao.close();
                    }
                }
                return ReturnT.SUCCESS;
            }
            else {//常规和自定义
                // Regular and custom sources: the indicator's own SQL runs on its configured data
                // source. Only configuration type "1" requires a data table guid, so other types
                // pass this check without one.
                String datasourceid = cockpitNorm.getDatasourceid();
                String tableid = cockpitNorm.getDatatableguid();
                if (StringUtil.isBlank(tableid) && "1".equals(configtype)) {
                    logText.append("error:数据来源表标识为空，请检查指标配置！\n");
                    log.error("数据来源表标识为空，请检查指标配置！");
                    cockpitJobLog.setJobLog(logText.toString());
                    cockpitJobLog.setJobStatus("2");
                    cockpitJobLog.setJobEndTime(new Date());
                    return ReturnT.FAIL;
                }
                String sql = cockpitNorm.getGeneratesql();
                // A blank SQL, like a missing data source below, fails the run before any
                // connection to the indicator's data source is opened.
                if (StringUtil.isBlank(sql)) {
                    logText.append("error:指标sql为空，请检查指标配置！\n");
                    log.error("指标sql为空，请检查指标配置！");
                    cockpitJobLog.setJobLog(logText.toString());
                    cockpitJobLog.setJobStatus("2");
                    cockpitJobLog.setJobEndTime(new Date());
                    return ReturnT.FAIL;
                }
                // The data source is looked up by the indicator's datasourceid, and its type also
                // decides the Hive-specific handling further down.
                DataSource ds = dataSourceService9.getDataSourceByID(datasourceid);
                if (ds == null) {
                    logText.append("error:指标对应的数据源不存在，请检查指标配置！\n");
                    log.error("指标对应的数据源不存在，请检查指标配置！");
                    cockpitJobLog.setJobLog(logText.toString());
                    cockpitJobLog.setJobStatus("2");
                    cockpitJobLog.setJobEndTime(new Date());
                    return ReturnT.FAIL;
                }
                //替换指标时间，未指定日期时取当前时间
                List<Object> sqlParams = new ArrayList<>();
                // Every {normTime} in the SQL becomes a ? bound to the run date, or to the current
                // time formatted as yyyy-MM-dd HH:mm:ss when no date was passed. A query with two
                // markers gets two identical parameters, added in order.
                if (sql.contains("{normTime}")) {
                    String normTime;
                    if (StringUtil.isNotBlank(inDate)) {
                        normTime = inDate;
                    }
                    else {
                        normTime = EpointDateUtil.convertDate2String(new Date(), "yyyy-MM-dd HH:mm:ss");
                    }
                    int from = sql.indexOf("{normTime}");
                    while (from >= 0) {
                        sqlParams.add(normTime);
                        from = sql.indexOf("{normTime}", from + "{normTime}".length());
                    }
                    sql = sql.replace("{normTime}", "?");
                }
                else if (StringUtil.isNotBlank(cockpitNorm.getTimeFieldNameEN()) && StringUtil.isNotBlank(inDate)) {
                    // Without the marker, but with a time field and a run date, a cutoff is placed
                    // after the first lowercase " where ". For time field ctime, select a from t
                    // where b=1 becomes select a from t where ctime <= ? and b=1. Without any "
                    // where ", it becomes select a from t where ctime <= ?.
                    String[] sqlArr = sql.split(" where ", 2);
                    sql = sqlArr[0] + " where " + cockpitNorm.getTimeFieldNameEN() + " <= ?";
                    sqlParams.add(inDate);
                    if (sqlArr.length > 1) {
                        sql += " and " + sqlArr[1];
                    }
                }

                CommonDao querydao = null;
                String normguid = cockpitNorm.getRowguid();
                String normType = cockpitNorm.getNormtype();

                log.info("指标标识：" + normguid);
                logText.append("指标标识：" + normguid + "\n");
                log.info("指标sql：" + sql);
                logText.append("指标sql：" + sql + "\n");
                // The query DAO is built from the indicator's data source with closeAuto and
                // removeAbandoned switched off, and it is closed explicitly in the finally below.
                try {
                    DataSourceConfig dsc = IDataSourceService.changeDsToDatasourceConfig(ds);
                    dsc.setCloseAuto(false);
                    dsc.setRemoveAbandoned(false);

                    querydao = CommonDao.getInstance(dsc);

                    // On Hive sources this session setting makes result columns come back without
                    // a table prefix, so they can be matched to result fields by name.
                    if ("hive".equalsIgnoreCase(ds.getDsType()) || "hive2".equalsIgnoreCase(ds.getDsType())) {
                        querydao.execute("set  hive.resultset.use.unique.column.names=false");
                    }

                    // Norm types other than "4" are read into typed result rows. Type "4" rows are
                    // read as generic records and stored as JSON further down.
                    if (!("4".equals(normType))) {
                        List<CockpitNormResult> resultlist = new ArrayList<>();
                        // A configured resultCount limits the query: findList receives 0 and
                        // resultCount as its paging arguments, together with the collected SQL
                        // parameters.
                        if (StringUtil.isNotBlank(cockpitNorm.getResultCount())) {
                            resultlist = querydao.findList(sql, 0, cockpitNorm.getResultCount(), CockpitNormResult.class, sqlParams.toArray());
                        }
                        else {
                            resultlist = querydao.findList(sql, CockpitNormResult.class, sqlParams.toArray());
                            // For type "1" without a result count whose SQL has no fieldtimewindow
                            // column, only the first row is kept, so such an indicator stores a
                            // single value.
                            if ("1".equals(normType) && StringUtil.isNotBlank(cockpitNorm.getGeneratesql()) && !(cockpitNorm.getGeneratesql().contains("fieldtimewindow"))) {
                                if (resultlist != null && resultlist.size() > 1) {
                                    List<CockpitNormResult> tmp = new ArrayList<>();
                                    tmp.add(resultlist.get(0));
                                    resultlist = tmp;
                                }
                            }
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("查询结果：" + resultlist);
                        }
                        log.info(cockpitNorm.getNormname());
                        log.info(resultlist + "\n");

                        // Configuration type "1" results are padded with zero rows for missing
                        // periods or dimension combinations by getCommonResultList, which may
                        // return a different list.
                        if ("1".equals(cockpitNorm.getConfigtype())) {
                            resultlist = getCommonResultList(service, querydao, cockpitNorm, logText, resultlist);
                        }
                        //数据权限控制
                        if ("1".equals(cockpitNorm.getRightControl())) {//按单位分别统计，结果追加到整体结果之后
                            // Each unit from listDependOuByParentGuid gets its own run of the
                            // query. The rows are tagged with that unit's base guid and padded the
                            // same way before they are appended.
                            List<FrameOu> frameOuList = frameOuService9.listDependOuByParentGuid(null, null, 2);
                            for (FrameOu frameOu : frameOuList) {
                                //在where 1=1后追加单位条件
                                String ouSql = sql;
                                List<Object> ouParams = new ArrayList<>(sqlParams);
                                int ouParamIndex = ouParams.size();
                                // The unit filter goes after the last "where 1=1", and the single
                                // character after the marker is dropped, so "... where 1=1 group
                                // by x" becomes "... where 1=1 and sou.<field> = ? group by x".
                                // The unit guid is inserted at the index equal to the number of ?
                                // before the marker, so with one ? before it and one after, it
                                // becomes the second of three parameters. SQL without the marker,
                                // or starting with it, runs unfiltered, but its rows are still
                                // tagged.
                                if (sql.indexOf("where 1=1") > 0) {
                                    ouSql = sql.substring(0, sql.lastIndexOf("where 1=1") + 9) +
                                            " and sou." + cockpitNorm.getRightControlFieldNameEn() + " = ? " + sql.substring(sql.lastIndexOf("where 1=1") + 10);
                                    ouParamIndex = Math.min(countPlaceholders(sql.substring(0, sql.lastIndexOf("where 1=1") + 9)), ouParams.size());
                                    ouParams.add(ouParamIndex, frameOu.getBaseOuguid());
                                }
                                List<CockpitNormResult> frameOuResultlist = new ArrayList<>();
                                if (StringUtil.isNotBlank(cockpitNorm.getResultCount())) {
                                    frameOuResultlist = querydao.findList(ouSql, 0, cockpitNorm.getResultCount(), CockpitNormResult.class, ouParams.toArray());
                                }
                                else {
                                    frameOuResultlist = querydao.findList(ouSql, CockpitNormResult.class, ouParams.toArray());
                                }
                                for (CockpitNormResult cockpitNormResult : frameOuResultlist) {
                                    cockpitNormResult.setOuGuid(frameOu.getBaseOuguid());
                                }
                                resultlist.addAll(getCommonResultList(service, querydao, cockpitNorm, logText, frameOuResultlist));
                            }
                        }

                        // Same review hand-off as the other branches; with per-unit rows, the
                        // check batch holds the overall rows and the unit rows together.
                        if (needCheck && isChanged(historyResultList, resultlist)) {//该次结果与历史结果不同
                            CockpitNormResultCheck check = new CockpitNormResultCheck();
                            batchGuid = UUID.randomUUID().toString();
                            check.setRowguid(batchGuid);
                            check.setCreateDate(new Date());
                            check.setNormGuid(rowguid);
                            check.setApplyStatus("0");
                            checkService.insert(check);
                            cockpitJobLog.setBatchGuid(batchGuid);
                            checkRelationService.addBatchNormResultCheckRelationList(resultlist, cockpitNorm.getRowguid(),
                                    cockpitNorm.getNormtype(), batchGuid);
                            sendMessage(cockpitNorm.getLiableperson(), batchGuid, cockpitNorm.getNormname());
                        }
                        else {
                            //指定日期执行时不删除旧数据，只写入历史结果
                            if (StringUtil.isNotBlank(inDate)) {
                                // The history rows are stamped with the run date parsed as
                                // yyyy-MM-dd and keep the derived batch guid; the published
                                // results stay unchanged.
                                Date dateTime = EpointDateUtil.convertString2Date(inDate, "yyyy-MM-dd");
                                cockpitNormResultHistoryService.addBatchNormResultHistoryList(resultlist, normguid, normType, batchGuid, dateTime);
                            }
                            else {
                                cockpitNormResultService.deleteResultByNormguid(cockpitNorm.getRowguid());
                                //实时记录累计值
                                if ("1".equals(cockpitNorm.getIsCumsum()) && "1".equals(cockpitNorm.getNormtype())) {
                                    // For a cumulative type "1" indicator, history keeps every
                                    // query row stamped with the current time, while the stored
                                    // result is one row holding their sum, without dimension or
                                    // window. Rows of 3, 4 and 5 are stored as a single row with
                                    // fieldCount 12.
                                    cockpitNormResultHistoryService.addBatchNormResultHistoryList(resultlist, normguid, normType, batchGuid, new Date());
                                    List<CockpitNormResult> runResult = new ArrayList<>();
                                    CockpitNormResult r = new CockpitNormResult();
                                    double fieldcount = 0;
                                    for (CockpitNormResult result : resultlist) {
                                        fieldcount += result.getFieldCount();
                                    }
                                    r.setFieldCount(fieldcount);
                                    runResult.add(r);
                                    cockpitNormResultService.addBatchNormResultList(runResult, normguid, normType, batchGuid);
                                }
                                else {
                                    // Otherwise the rows are stored, read back and copied to
                                    // history, as in the API branch.
                                    cockpitNormResultService.addBatchNormResultList(resultlist, normguid, normType, batchGuid);
                                    List<CockpitNormResult> runResult = cockpitNormResultService.getNormResultByDimData(
                                            cockpitNorm.getRowguid(),
                                            null, null, null, null);
                                    cockpitNormResultHistoryService.addBatchNormResultHistoryList(runResult);
                                }
                            }
                            // With review off, a change pushes the rows to the cards here. A dated
                            // run does this too, even though it left the published results
                            // unchanged.
                            if (isChanged(historyResultList, resultlist)) {
                                List<CockpitMobileCard> cardList = cardService.getCockpitMobileCardListByNormGuid(
                                        cockpitNorm.getRowguid());
                                Date now = new Date();
                                for (CockpitMobileCard card : cardList) {
                                    CockpitCardNormResultCheck cardNormResultCheck = new CockpitCardNormResultCheck();
                                    String checkguid = UUID.randomUUID().toString();
                                    cardNormResultCheck.setRowGuid(checkguid);
                                    cardNormResultCheck.setCardareasummary("[]");
                                    cardNormResultCheck.setCardGuid(card.getRowguid());
                                    cardNormResultCheck.setCreateDate(now);
                                    cardNormResultCheck.setApplyStatus("0");
                                    cardNormResultCheckService.insert(cardNormResultCheck);
                                    cardNormResultService.addBatchCockpitCardNormResultList(resultlist, checkguid, cockpitNorm.getRowguid(), cockpitNorm.getNormtype(), (String) card.get("cardNormGuid"));
                                }
                            }
                        }
                    }
                    else {
                        // This single timestamp stamps the check relation rows and the undated
                        // result rows written for type "4" in this run.
                        Date now = new Date();
                        if ("1".equals(cockpitNorm.getConfigtype())) {//常规指标
                            // Type "4" with configuration "1": datafieldnameen names the columns
                            // to keep and also supplies the JSON keys. datafieldnamecn is only
                            // checked for having the same number of entries, and a mismatch fails
                            // the run before the query executes.
                            String datafieldnameen = cockpitNorm.getDatafieldnameen();
                            String datafieldnamecn = cockpitNorm.getDatafieldnamecn();
                            String[] tableFields = datafieldnameen.split(",");
                            String[] tableFieldNames = datafieldnamecn.split(",");
                            if (tableFields == null || tableFieldNames == null || tableFieldNames.length != tableFields.length) {
                                log.error("指标字段异常！");
                                logText.append("error:指标字段异常！\n");
                                cockpitJobLog.setJobLog(logText.toString());
                                cockpitJobLog.setJobStatus("2");
                                cockpitJobLog.setJobEndTime(new Date());
                                return ReturnT.FAIL;
                            }
                            List<Record> resultlist = new ArrayList<>();
                            if (StringUtil.isNotBlank(cockpitNorm.getResultCount())) {
                                resultlist = querydao.findList(sql, 0, cockpitNorm.getResultCount(), Record.class, sqlParams.toArray());
                            }
                            else {
                                resultlist = querydao.findList(sql, Record.class, sqlParams.toArray());
                            }
                            log.info(cockpitNorm.getNormname());
                            log.info(resultlist + "\n");
                            // An empty query result writes nothing: the published results,
                            // history, check tables and cards all stay as they were.
                            if (resultlist != null && !resultlist.isEmpty()) {
                                int sortNum = 0;
                                String dstype = ds.getDsType();
                                List<String> jsonList = new ArrayList<>();
                                for (Record result : resultlist) {
                                    JSONObject resultJSON = new JSONObject();
                                    for (int i = 0; i < tableFields.length; i++) {
                                        String field = tableFields[i];
                                        if (!StringUtil.isBlank(field)) {
                                            // On Hive sources each column is read, and keyed, with
                                            // a sou. prefix, so the JSON keys carry that prefix as
                                            // well.
                                            if (StringUtil.isNotBlank(dstype) && ("hive".equalsIgnoreCase(dstype) || "hive2".equalsIgnoreCase(dstype))) {
                                                field = "sou." + field;
                                            }
                                            resultJSON.put(field, result.getStr(field));
                                        }
                                    }
                                    jsonList.add(resultJSON.toJSONString());
                                }
                                // Changes are detected on the JSON strings themselves, so the key
                                // order produced by toJSONString and each value's textual form
                                // both affect the comparison.
                                if (needCheck && isListChanged(historyResultList, jsonList)) {//生成审核数据
                                    CockpitNormResultCheck check = new CockpitNormResultCheck();
                                    batchGuid = UUID.randomUUID().toString();
                                    check.setRowguid(batchGuid);
                                    check.setCreateDate(new Date());
                                    check.setNormGuid(rowguid);
                                    check.setApplyStatus("0");
                                    checkService.insert(check);
                                    cockpitJobLog.setBatchGuid(batchGuid);
                                    for (String json : jsonList) {
                                        CockpitNormResultCheckRelation checkRelation = new CockpitNormResultCheckRelation();
                                        checkRelation.setRowguid(UUID.randomUUID().toString());
                                        checkRelation.setOperateDate(now);
                                        checkRelation.setCheckGuid(batchGuid);
                                        checkRelation.setNormGuid(normguid);
                                        checkRelation.setNormtype(normType);
                                        checkRelation.setSortnum(sortNum);
                                        checkRelation.setResultjson(json);
                                        sortNum += 1;
                                        checkRelationService.insert(checkRelation);
                                    }
                                    sendMessage(cockpitNorm.getLiableperson(), batchGuid, cockpitNorm.getNormname());
                                }
                                else {
                                    //指定日期执行时不删除旧数据，只写入历史结果
                                    if (StringUtil.isBlank(inDate)) {
                                        cockpitNormResultService.deleteResultByNormguid(cockpitNorm.getRowguid());
                                    }
                                    // Without a run date, each row is inserted with the current
                                    // time after the delete above. With a run date, nothing is
                                    // inserted; each row only goes to history, with operateDate
                                    // set to the run date.
                                    List<CockpitNormResult> runResult = new ArrayList<>();
                                    for (String json : jsonList) {
                                        CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                        cockpitNormResult.setRowguid(UUID.randomUUID().toString());
                                        cockpitNormResult.setOperateDate(now);
                                        cockpitNormResult.setNormGuid(normguid);
                                        cockpitNormResult.setNormtype(normType);
                                        cockpitNormResult.setResultjson(json);
                                        cockpitNormResult.setSortnum(sortNum);
                                        cockpitNormResult.setBatchGuid(batchGuid);
                                        sortNum += 1;
                                        if (StringUtil.isBlank(inDate)) {
                                            cockpitNormResult.setOperateDate(now);
                                            service.insert(cockpitNormResult);
                                        }
                                        else {
                                            cockpitNormResult.setOperateDate(EpointDateUtil.convertString2Date(inDate, "yyyy-MM-dd"));
                                        }
                                        runResult.add(cockpitNormResult);
                                    }
                                    cockpitNormResultHistoryService.addBatchNormResultHistoryList(runResult);
                                    // Same card push as the other branches, but here the cards
                                    // receive the JSON strings through
                                    // addBatchCockpitCardListNormResultList.
                                    if (isListChanged(historyResultList, jsonList)) {//手机端
                                        List<CockpitMobileCard> cardList = cardService.getCockpitMobileCardListByNormGuid(
                                                cockpitNorm.getRowguid());
                                        now = new Date();
                                        for (CockpitMobileCard card : cardList) {
                                            CockpitCardNormResultCheck cardNormResultCheck = new CockpitCardNormResultCheck();
                                            String checkguid = UUID.randomUUID().toString();
                                            cardNormResultCheck.setRowGuid(checkguid);
                                            cardNormResultCheck.setCardareasummary("[]");
                                            cardNormResultCheck.setCardGuid(card.getRowguid());
                                            cardNormResultCheck.setCreateDate(now);
                                            cardNormResultCheck.setApplyStatus("0");
                                            cardNormResultCheckService.insert(cardNormResultCheck);
                                            cardNormResultService.addBatchCockpitCardListNormResultList(jsonList, checkguid, cockpitNorm.getRowguid(), cockpitNorm.getNormtype(), (String) card.get("cardNormGuid"));
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // Custom configuration with type "4": every column of every record is
                            // kept under its own name, and blank values are stored as an empty
                            // string.
                            List<Record> resultlist = new ArrayList<>();
                            if (StringUtil.isNotBlank(cockpitNorm.getResultCount())) {
                                resultlist = querydao.findList(sql, 0, cockpitNorm.getResultCount(), Record.class, sqlParams.toArray());
                            }
                            else {
                                resultlist = querydao.findList(sql, Record.class, sqlParams.toArray());
                            }
                            log.info(cockpitNorm.getNormname());
                            log.info(resultlist + "\n");
                            if (resultlist != null && !resultlist.isEmpty()) {
                                List<String> jsonList = new ArrayList<>();
                                for (Record result : resultlist) {
                                    JSONObject resultJSON = new JSONObject();
                                    Set<String> keySet = result.keySet();
                                    for (String key : keySet) {
                                        resultJSON.put(key, StringUtil.isBlank(result.get(key)) ? "" : result.get(key));
                                    }
                                    jsonList.add(resultJSON.toJSONString());
                                }
                                int sortNum = 0;
                                // The review and publish steps below mirror the configuration "1"
                                // branch above, including the handling of a run date.
                                if (needCheck && isListChanged(historyResultList, jsonList)) {//生成审核数据
                                    CockpitNormResultCheck check = new CockpitNormResultCheck();
                                    batchGuid = UUID.randomUUID().toString();
                                    check.setRowguid(batchGuid);
                                    check.setCreateDate(new Date());
                                    check.setNormGuid(rowguid);
                                    check.setApplyStatus("0");
                                    checkService.insert(check);
                                    cockpitJobLog.setBatchGuid(batchGuid);
                                    for (String json : jsonList) {
                                        CockpitNormResultCheckRelation checkRelation = new CockpitNormResultCheckRelation();
                                        checkRelation.setRowguid(UUID.randomUUID().toString());
                                        checkRelation.setOperateDate(now);
                                        checkRelation.setCheckGuid(batchGuid);
                                        checkRelation.setNormGuid(normguid);
                                        checkRelation.setNormtype(normType);
                                        checkRelation.setSortnum(sortNum);
                                        checkRelation.setResultjson(json);
                                        sortNum += 1;
                                        checkRelationService.insert(checkRelation);
                                    }
                                    sendMessage(cockpitNorm.getLiableperson(), batchGuid, cockpitNorm.getNormname());
                                }
                                else {
                                    //指定日期执行时不删除旧数据，只写入历史结果
                                    if (StringUtil.isBlank(inDate)) {
                                        cockpitNormResultService.deleteResultByNormguid(cockpitNorm.getRowguid());
                                    }
                                    List<CockpitNormResult> runResult = new ArrayList<>();
                                    for (String json : jsonList) {
                                        CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                        cockpitNormResult.setRowguid(UUID.randomUUID().toString());
                                        cockpitNormResult.setNormGuid(normguid);
                                        cockpitNormResult.setNormtype(normType);
                                        cockpitNormResult.setResultjson(json);
                                        cockpitNormResult.setSortnum(sortNum);
                                        cockpitNormResult.setBatchGuid(batchGuid);
                                        sortNum += 1;
                                        if (StringUtil.isBlank(inDate)) {
                                            cockpitNormResult.setOperateDate(now);
                                            service.insert(cockpitNormResult);
                                        }
                                        else {
                                            cockpitNormResult.setOperateDate(EpointDateUtil.convertString2Date(inDate, "yyyy-MM-dd"));
                                        }
                                        runResult.add(cockpitNormResult);
                                    }
                                    cockpitNormResultHistoryService.addBatchNormResultHistoryList(runResult);
                                    if (isListChanged(historyResultList, jsonList)) {
                                        List<CockpitMobileCard> cardList = cardService.getCockpitMobileCardListByNormGuid(
                                                cockpitNorm.getRowguid());
                                        now = new Date();
                                        for (CockpitMobileCard card : cardList) {
                                            CockpitCardNormResultCheck cardNormResultCheck = new CockpitCardNormResultCheck();
                                            String checkguid = UUID.randomUUID().toString();
                                            cardNormResultCheck.setRowGuid(checkguid);
                                            cardNormResultCheck.setCardareasummary("[]");
                                            cardNormResultCheck.setCardGuid(card.getRowguid());
                                            cardNormResultCheck.setCreateDate(now);
                                            cardNormResultCheck.setApplyStatus("0");
                                            cardNormResultCheckService.insert(cardNormResultCheck);
                                            cardNormResultService.addBatchCockpitCardListNormResultList(jsonList, checkguid, cockpitNorm.getRowguid(), cockpitNorm.getNormtype(), (String) card.get("cardNormGuid"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The commit happens only after every write of this branch has succeeded; an
                    // exception before it rolls the scope back and fails the run.
                    EpointFrameDsManager.commit();
                }
                catch (Exception e) {
                    EpointFrameDsManager.rollback();
                    log.info("指标结果落地失败！");
                    logText.append("error:指标结果落地失败！\n");
                    cockpitJobLog.setJobLog(logText.toString());
                    cockpitJobLog.setJobStatus("2");
                    cockpitJobLog.setJobEndTime(new Date());
                    e.printStackTrace();
                    return ReturnT.FAIL;
                }
                finally {
                    //数据库连接
                    if (querydao != null) {
                        querydao.close();
                    }
                    if (cockpitNormResultService != null) {
                        cockpitNormResultService.close();
                    }
                    // The scope opened at the start is closed here, before the warning rules are
                    // recomputed.
                    EpointFrameDsManager.close();
                }
                // 执行完毕后，进行自动预警规则维护并计算
                warningExecute(service, rowguid, logText);
                //更新上次更新时间
                if (StringUtil.isNotBlank(normguid)) {
                    // The guid is wrapped in single quotes because updateLastUpdateTime takes a
                    // quoted guid list, the same form warningExecute builds for several rules.
                    cockpitNormService.updateLastUpdateTime(new Date(), "'" + normguid + "'");
                }
            }
            // Only the SQL branch reaches this call, since the API and label branches return
            // before it.
            JobCommonUtil.jobSuccessExecuted(CockpitNormWarningJob.class, startTimeMs);
        }
        catch (Exception e) {
            // Catches whatever escapes the branches, such as a malformed executor parameter, a
            // failing JavaScript filter or an error in warningExecute outside its per-rule try.
            // The exception message is added to the job log text.
            e.printStackTrace();
            logText.append("error:" + e.getMessage() + "\n");
            cockpitJobLog.setJobLog(logText.toString());
            cockpitJobLog.setJobStatus("2");
            cockpitJobLog.setJobEndTime(new Date());
            return ReturnT.FAIL;
        }
        finally {
            // Runs on every return from the try, including failure returns, so one job log row is
            // inserted per run. A blank status here means no failure path set one, and the run is
            // recorded as "1".
            cockpitJobLog.setJobLog(logText.toString());
            if (StringUtil.isBlank(cockpitJobLog.getJobStatus())) {
                cockpitJobLog.setJobStatus("1");
            }
            cockpitJobLog.setJobEndTime(new Date());
            cockpitJobLogService.insert(cockpitJobLog);
            //资源库连接
            if (service != null) {
                service.close();
            }
        }

        return ReturnT.SUCCESS;
    }


    /**
     * Recomputes the warning rules of one indicator against its freshly stored results. Every rule
     * gets the same nowDate on its record, and compute fills a per-rule list; a non-blank returned
     * message drops that list and skips the rule. Results of the computed rules are collected,
     * those rules' earlier results are moved to history and their last warning time is set, and
     * then all new results are inserted and sent to the mobile side in one batch.
     */
    private void warningExecute(ICommonDao dao, String normGuid, StringBuilder logText) {
        CockpitWarningruleService ruleService = new CockpitWarningruleService(dao);
        CockpitWarningruleComputeService computeService = new CockpitWarningruleComputeService(dao);
        FrameUserRoleRelationService9 roleRelationService = new FrameUserRoleRelationService9(dao);
        CockpitNormResultService resultService = new CockpitNormResultService(dao);

        List<CockpitWarningResult> warningresultlist = new ArrayList<>();
        Date nowDate = new Date();
        String warningruleguids = "";

        List<CockpitWarningrule> rulelist = ruleService.listNeedScanCockpitWarningruleByNormGuid(normGuid);
        log.info("需要计算的预警规则数：" + rulelist.size());
        logText.append("需要计算的预警规则数：" + rulelist.size() + "\n");
        // Loaded only so its size can be logged; the rules receive the result service itself for
        // their computation.
        List<CockpitNormResult> resultlist = resultService.listCockpitNormResultByNormguid(normGuid, null);
        log.info("对应的指标结果数：" + resultlist.size());
        logText.append("对应的指标结果数：" + resultlist.size() + "\n");

        for (CockpitWarningrule cockpitWarningrule : rulelist) {
            String rulename = cockpitWarningrule.getRulename();
            log.info("开始计算：" + rulename);
            logText.append("开始计算：" + rulename + "\n");
            try {
                List<CockpitWarningResult> warningresultlisttemp = new ArrayList<>();
                // All rules in this run share nowDate, and the same value is written as their last
                // warning time below.
                cockpitWarningrule.put("nowDate", nowDate);

                String msg = computeService.compute(cockpitWarningrule, warningresultlisttemp, roleRelationService,
                        resultService);
                if (StringUtil.isNotBlank(msg)) {
                    log.info(msg);
                    logText.append(msg + "\n");
                    continue;
                }
                log.info("计算生成的预警结果数：" + warningresultlisttemp.size());
                logText.append("计算生成的预警结果数：" + warningresultlisttemp.size() + "\n");
                log.info("汇总预警结果...");
                logText.append("汇总预警结果...\n");
                warningresultlist.addAll(warningresultlisttemp);
                // Guids are collected with a leading comma, for example ",g1,g2", and only for
                // rules whose compute returned no message.
                warningruleguids += "," + cockpitWarningrule.getRowguid();
            }
            catch (Exception e) {
                log.error("计算失败！");
                logText.append("error:计算失败！\n");
                e.printStackTrace();
            }
            finally {
                //数据库连接
                if (resultService != null) {
                    resultService.close();
                }
            }
        }

        // 更新以往预警结果
        if (StringUtil.isNotBlank(warningruleguids)) {
            // Turns ",g1,g2" into 'g1','g2' for the two updates. Rules that were skipped or failed
            // keep their previous results and warning time.
            warningruleguids = "'" + warningruleguids.substring(1).replace(",", "','") + "'";
            log.info("更新以往数据为历史记录...");
            logText.append("更新以往数据为历史记录...\n");
            resultService.setBeforeDataToHistory(warningruleguids);
            log.info("更新上次预警时间...");
            logText.append("更新上次预警时间...\n");
            ruleService.updateLastWarningTime(nowDate, warningruleguids);
        }

        log.info("批量插入预警结果...");
        logText.append("批量插入预警结果...\n");
        resultService.addBatchWarningResultList(warningresultlist);

        log.info("发送预警结果至移动端...");
        logText.append("发送预警结果至移动端...\n");
        resultService.sendWarningResultList(warningresultlist);

    }


    /**
     * 正常指标通用业务逻辑
     */
    private List<CockpitNormResult> getCommonResultList(ICommonDao service, CommonDao querydao, CockpitNorm cockpitNorm, StringBuilder logText, List<CockpitNormResult> resultlist) {
        // Pads a configuration type "1" result so every expected period or dimension combination
        // appears, taking counts from the query rows. The returned list can be a new list rather
        // than the one passed in, so callers use the return value.
        String normType = cockpitNorm.getNormtype();
        if ("1".equals(normType)) {//简单数值
            // Type "1" without time field and window, or with a cycle and cumulative flag "1": an
            // empty result becomes one row with fieldCount 0, so an empty query is stored as zero
            // rather than as no row.
            if ((StringUtil.isBlank(cockpitNorm.getTimefieldguid()) && StringUtil.isBlank(cockpitNorm.getTimewindow()))
                    || (StringUtil.isNotBlank(cockpitNorm.getStatisticsCycle()) && "1".equals(cockpitNorm.getIsCumsum()))) {
                if (resultlist.size() <= 0) {//查询为空时置零处理
                    CockpitNormResult cockpitNormResult = new CockpitNormResult();
                    cockpitNormResult.setFieldCount(0D);
                    resultlist.add(cockpitNormResult);
                }
            }
            else {
                // With a cycle and cumulative flag "0", one zero row is built per period, and each
                // query count is copied onto the row with the same time window label. With a day
                // window three days into the month and one query row for the second day with count
                // 5, the result is 0, 5, 0 in day order. Query rows with labels outside the cycle
                // are dropped.
                if (StringUtil.isNotBlank(cockpitNorm.getStatisticsCycle()) && "0".equals(cockpitNorm.getIsCumsum())) {
                    List<CockpitNormResult> allResultlist = getResultList(querydao, cockpitNorm, logText);
                    if (resultlist.size() <= 0) {
                        resultlist.addAll(allResultlist);
                    }
                    else {
                        for (CockpitNormResult result : resultlist) {
                            for (CockpitNormResult normResult : allResultlist) {
                                if (result.getFieldTimewindow().equals(normResult.getFieldTimewindow())) {
                                    normResult.setFieldCount(result.getFieldCount());
                                }
                            }
                        }
                        resultlist = allResultlist;
                    }
                }
            }
        }
        else if ("2".equals(normType)) {//复合指标
            // Type "2" without time settings: getAllResult lists every dimension combination with
            // fieldCount 0, and an empty query result takes that whole list.
            if ((StringUtil.isBlank(cockpitNorm.getTimefieldguid()) && StringUtil.isBlank(cockpitNorm.getTimewindow()))
                    || (StringUtil.isNotBlank(cockpitNorm.getStatisticsCycle()) && "1".equals(cockpitNorm.getIsCumsum()))) {
                List<CockpitNormResult> allResultlist = getAllResult(0, cockpitNorm, querydao, null);
                if (resultlist.size() <= 0) {
                    resultlist.addAll(allResultlist);
                }
                // With a result count, the list is topped up to that count from the same positions
                // of the full list, without matching against the query rows. Two query rows, a
                // count of 5 and ten combinations add the third to fifth combinations.
                if (StringUtil.isNotBlank(cockpitNorm.getResultCount())) {
                    //按结果数用全部维度补足
                    for (int i = resultlist.size(); i < cockpitNorm.getResultCount() && i < allResultlist.size(); i++) {
                        resultlist.add(allResultlist.get(i));
                    }
                }
                else {
                    // Without a count, each query row's count is copied onto every combination
                    // with the same first dimension whose further dimensions match; a null further
                    // dimension on the query row matches any value. The full list then replaces
                    // the query rows, so combinations without data stay at 0.
                    for (CockpitNormResult result : resultlist) {
                        for (CockpitNormResult normResult : allResultlist) {
                            if (result.getFieldDim().equals(normResult.getFieldDim())
                                    && (result.getStr("fielddim2") == null ||
                                    result.getStr("fielddim2").equals(normResult.getStr("fielddim2")))
                                    && (result.getStr("fielddim3") == null ||
                                    result.getStr("fielddim3").equals(normResult.getStr("fielddim3")))
                                    && (result.getStr("fielddim4") == null ||
                                    result.getStr("fielddim4").equals(normResult.getStr("fielddim4")))
                                    && (result.getStr("fielddim5") == null ||
                                    result.getStr("fielddim5").equals(normResult.getStr("fielddim5")))) {
                                normResult.setFieldCount(result.getFieldCount());
                            }
                        }
                    }
                    resultlist = allResultlist;
                }
            }
            else {//根据时间窗口补全维度
                // With a cycle and cumulative flag "0", the skeleton repeats every combination for
                // each period. A query count is copied only where both the time window label and
                // the dimensions match.
                if (StringUtil.isNotBlank(cockpitNorm.getStatisticsCycle()) && "0".equals(cockpitNorm.getIsCumsum())) {//补全维度
                    List<CockpitNormResult> allResultlist = getResultList(querydao, cockpitNorm, logText);
                    if (resultlist.size() <= 0) {
                        resultlist.addAll(allResultlist);
                    }
                    else {
                        for (CockpitNormResult result : resultlist) {
                            for (CockpitNormResult normResult : allResultlist) {
                                if (result.getFieldTimewindow().equals(normResult.getFieldTimewindow())) {
                                    if (result.getFieldDim().equals(normResult.getFieldDim())
                                            && (result.getStr("fielddim2") == null ||
                                            result.getStr("fielddim2").equals(normResult.getStr("fielddim2")))
                                            && (result.getStr("fielddim3") == null ||
                                            result.getStr("fielddim3").equals(normResult.getStr("fielddim3")))
                                            && (result.getStr("fielddim4") == null ||
                                            result.getStr("fielddim4").equals(normResult.getStr("fielddim4")))
                                            && (result.getStr("fielddim5") == null ||
                                            result.getStr("fielddim5").equals(normResult.getStr("fielddim5")))) {
                                        normResult.setFieldCount(result.getFieldCount());
                                    }
                                }
                            }
                        }
                        resultlist = allResultlist;
                    }
                }
            }
        }
        return resultlist;
    }


    private List<CockpitNormResult> getResultList(CommonDao dao, CockpitNorm cockpitNorm, StringBuilder logText) {
        // Picks the start of the statistics cycle and lets getDays list the periods from there up
        // to now. A blank or unknown cycle yields an empty list.
        List<CockpitNormResult> resultList = new ArrayList<>();
        log.info("开始补全统计周期中的维度...");
        logText.append("开始补全统计周期中的维度...\n");
        if ("1".equals(cockpitNorm.getStatisticsCycle())) {//本年度
            // Starts from midnight today, then moves month and day to their minimum, which gives
            // the first day of the current year.
            Calendar cal = Calendar.getInstance();
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
                    0, 0, 0);
            cal.set(Calendar.MONTH, cal.getActualMinimum(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.YEAR));
            resultList = getDays(dao, cal.getTime(), cockpitNorm, logText);
        }
        else if ("2".equals(cockpitNorm.getStatisticsCycle())) {//本月
            Calendar cal = Calendar.getInstance();
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
                    0, 0, 0);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
            resultList = getDays(dao, cal.getTime(), cockpitNorm, logText);
        }
        else if ("3".equals(cockpitNorm.getStatisticsCycle())) {//本周
            // The week start is set to Monday before DAY_OF_WEEK is moved, so the start is this
            // week's Monday at midnight, also when today is Sunday.
            Calendar cal = Calendar.getInstance();
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
                    0, 0, 0);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            resultList = getDays(dao, cal.getTime(), cockpitNorm, logText);
        }
        else if ("4".equals(cockpitNorm.getStatisticsCycle())) {//今天
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            resultList = getDays(dao, cal.getTime(), cockpitNorm, logText);
        }
        else if ("5".equals(cockpitNorm.getStatisticsCycle())) {//近一周
            // Rolling cycles step back a fixed number of 24-hour days from midnight today; 6 days
            // here gives seven daily periods including today.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.setTimeInMillis(cal.getTime().getTime() - 1000L * 60 * 60 * 24 * 6);
            resultList = getDays(dao, cal.getTime(), cockpitNorm, logText);
        }
        else if ("6".equals(cockpitNorm.getStatisticsCycle())) {//近一月
            // 29 days back gives thirty daily periods including today; the next cycles go back 90,
            // 182 and 365 days in the same way.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long time = cal.getTime().getTime();
            cal.setTimeInMillis(time - 1000L * 60 * 60 * 24 * 29);
            resultList = getDays(dao, cal.getTime(), cockpitNorm, logText);
        }
        else if ("7".equals(cockpitNorm.getStatisticsCycle())) {//近三月
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long time = cal.getTime().getTime();
            cal.setTimeInMillis(time - 1000L * 60 * 60 * 24 * 90);
            resultList = getDays(dao, cal.getTime(), cockpitNorm, logText);
        }
        else if ("8".equals(cockpitNorm.getStatisticsCycle())) {//近半年
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long time = cal.getTime().getTime();
            cal.setTimeInMillis(time - 1000L * 60 * 60 * 24 * 182);
            resultList = getDays(dao, cal.getTime(), cockpitNorm, logText);
        }
        else if ("9".equals(cockpitNorm.getStatisticsCycle())) {//近一年
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long time = cal.getTime().getTime();
            cal.setTimeInMillis(time - 1000L * 60 * 60 * 24 * 365);
            resultList = getDays(dao, cal.getTime(), cockpitNorm, logText);
        }
        else {
            log.info("该指标无统计周期，不做处理");
            logText.append("该指标无统计周期，不做处理\n");
        }
        return resultList;
    }


    private List<CockpitNormResult> getDays(CommonDao dao, Date startTime, CockpitNorm cockpitNorm, StringBuilder logText) {
        // Lists period labels from startTime up to now and turns them into zero rows. Time window
        // "1" labels years as yyyy, "2" months as yyyy-MM, "3" weeks as YYYY-ww and "4" days as
        // yyyy-MM-dd; any other window returns an empty list.
        List<CockpitNormResult> list = new ArrayList<>();
        List<String> days = new ArrayList<>();
        String timewindow = cockpitNorm.getTimewindow();
        String formatStr = "";
        int interval = 0;
        if ("1".equals(timewindow)) {
            formatStr = "yyyy";
            interval = Calendar.YEAR;
        }
        else if ("2".equals(timewindow)) {
            formatStr = "yyyy-MM";
            interval = Calendar.MONTH;
        }
        else if ("3".equals(timewindow)) {
            formatStr = "YYYY-ww";
            interval = Calendar.WEEK_OF_YEAR;
        }
        else if ("4".equals(timewindow)) {
            formatStr = "yyyy-MM-dd";
            interval = Calendar.DATE;
        }
        if (StringUtil.isBlank(formatStr) || 0 == interval) {
            log.info("时间窗口错误，请确认数据");
            logText.append("时间窗口错误，请确认数据\n");
            return list;
        }
        DateFormat dateFormat = new SimpleDateFormat(formatStr);
        // Weeks as the query's '%x-%v' numbers them: from Monday, week 1 holds the year's first Thursday.
        dateFormat.getCalendar().setFirstDayOfWeek(Calendar.MONDAY);
        dateFormat.getCalendar().setMinimalDaysInFirstWeek(4);
        Calendar tempStart = Calendar.getInstance();
        tempStart.setTime(startTime);
        Calendar tempEnd = Calendar.getInstance();
        tempEnd.setTime(new Date());
        // A label is added for the start and for each one-period step that is still before now.
        // Starting at midnight on the first of a month, with a day window on the third day, this
        // gives three labels, the last one being today.
        while (tempStart.before(tempEnd)) {
            days.add(dateFormat.format(tempStart.getTime()));
            tempStart.add(interval, 1);
        }

        // Type "2" repeats every dimension combination for each label, one combination at a time:
        // two combinations and three days give six rows. Other types get one zero row per label.
        if ("2".equals(cockpitNorm.getNormtype())) {
            List<CockpitNormResult> allResultlist = getAllResult(0, cockpitNorm, dao, null);
            for (CockpitNormResult result : allResultlist) {
                for (String day : days) {
                    CockpitNormResult newResult = new CockpitNormResult();
                    newResult.putAll(result);
                    newResult.setFieldTimewindow(day);
                    list.add(newResult);
                }
            }
        }
        else {
            for (String day : days) {
                CockpitNormResult cockpitNormResult = new CockpitNormResult();
                cockpitNormResult.setFieldTimewindow(day);
                cockpitNormResult.setFieldCount(0D);
                list.add(cockpitNormResult);
            }
        }

        return list;
    }


    private List<CockpitNormResult> getAllResult(int level, CockpitNorm cockpitNorm, CommonDao dao,
                                                 List<CockpitNormResult> list) {
        dao.getDataSource().getDsType();
        // Walks the relatelist array one entry per level and builds the cross product of each
        // level's distinct values. The recursion stops when level reaches the array length and
        // returns the list built so far.
        JSONArray relateArray = JSONArray.parseArray(cockpitNorm.getRelatelist());
        if (level == relateArray.size()) {
            return list;
        }
        else {
            // Level 0 fills FieldDim, level 1 fills fielddim2, level 2 fields fielddim3, and so
            // on.
            String index = level == 0 ? "" : Integer.toString(level + 1);
            JSONObject relate = relateArray.getJSONObject(level);
            String dimFilterFieldNameEN = relate.getString("DimFilterFieldNameEN");
            String whereSql = "";
            String fieldname;
            String tablename;
            // An entry with DimFilterFieldNameEN takes distinct values of the indicator's
            // dimension field from its dimension table, limited to rows whose filter field equals
            // DimFilterValue. Otherwise, distinct values of the entry's DataFieldNameEN come from
            // the data table.
            if (StringUtil.isNotBlank(dimFilterFieldNameEN)) {
                fieldname = cockpitNorm.getDimfieldnameen();
                tablename = cockpitNorm.getDimTableNameEN();
                whereSql = " where " + dimFilterFieldNameEN + "='" + relate.getString("DimFilterValue") + "'";
            }
            else {
                fieldname = relate.getString("DataFieldNameEN");
                tablename = cockpitNorm.getDataTableNameEN();
            }
            String sql = "select distinct " + fieldname + " from " + tablename + whereSql;
            List<String> dimList = dao.findList(sql, String.class);
            List<CockpitNormResult> nextList = new ArrayList<>();
            // Three values at level 0 and two at level 1 give six rows, each with fieldCount 0 and
            // one pair of values.
            if (level == 0) {
                for (String dimfield : dimList) {
                    CockpitNormResult result = new CockpitNormResult();
                    result.setFieldCount(0D);
                    result.set("FieldDim", dimfield);
                    nextList.add(result);
                }
            }
            else {
                for (CockpitNormResult result : list) {
                    for (String dimfield : dimList) {
                        CockpitNormResult newResult = new CockpitNormResult();
                        newResult.putAll(result);
                        newResult.set("fielddim" + index, dimfield);
                        nextList.add(newResult);
                    }
                }
            }
            return getAllResult(level + 1, cockpitNorm, dao, nextList);
        }
    }


    private boolean isListChanged(List<CockpitNormResult> historyResultList, List<String> jsonList) {
        // Treats both lists as multisets: different sizes mean changed; otherwise each history
        // row's resultjson has to equal a different, not yet used JSON string. History [A, A, B]
        // against new [A, B, B] counts as changed, because the second A finds no partner. Two
        // empty lists count as unchanged.
        boolean isChanged = false;
        if (historyResultList.size() == jsonList.size()) {
            // 在副本上逐条匹配，避免修改调用方的列表
            List<String> remainingList = new ArrayList<>(jsonList);
            for (CockpitNormResult historyResult : historyResultList) {
                boolean hasSame = false;
                for (String json : remainingList) {
                    if (historyResult.getResultjson().equals(json)) {
                        hasSame = true;
                        remainingList.remove(json);
                        break;
                    }
                }
                if (!hasSame) {
                    isChanged = true;
                    break;
                }
            }
        }
        else {
            isChanged = true;
        }
        return isChanged;
    }

    private boolean isChanged(List<CockpitNormResult> historyResultList, List<CockpitNormResult> resultList) {
        // Same multiset test as isListChanged, with compareFields as the equality, so row order
        // does not matter but the number of duplicates does.
        boolean isChanged = false;
        if (historyResultList.size() == resultList.size()) {
            // 在副本上逐条匹配，避免修改调用方的列表
            List<CockpitNormResult> remainingList = new ArrayList<>(resultList);
            for (CockpitNormResult historyResult : historyResultList) {
                boolean hasSame = false;
                for (CockpitNormResult result : remainingList) {
                    if (compareFields(historyResult, result)) {
                        hasSame = true;
                        // Removing the matched row keeps one new row from pairing with two history
                        // rows; the loop breaks right after, so the removal does not disturb the
                        // iteration.
                        remainingList.remove(result);
                        break;
                    }
                }
                if (!hasSame) {
                    isChanged = true;
                    break;
                }
            }
        }
        else {
            isChanged = true;
        }
        return isChanged;
    }


    /**
     * Counts every ? character, including any inside string literals, to find how many JDBC
     * parameters come before a point in the SQL.
     */
    private static int countPlaceholders(String sql) {
        int count = 0;
        for (int i = 0; i < sql.length(); i++) {
            if (sql.charAt(i) == '?') {
                count++;
            }
        }
        return count;
    }


    private static boolean compareFields(CockpitNormResult obj1, CockpitNormResult obj2) {
        // Compares two rows through their bean getters. Introspection stops at Object, and only
        // properties named in compareArr are read, so values such as the row guid do not count. A
        // listed name with no matching property is simply not compared.
        try {
            // 进行比较的字段列表
            String[] compareArr = {"resultjson", "fieldCount", "fieldDim", "fieldDim2", "fieldDim3", "fieldDim4", "fieldDim5", "fieldTimewindow", "ouGuid"};
            List<String> compareList = null;
            if (compareArr != null && compareArr.length > 0) {
                compareList = Arrays.asList(compareArr);
            }

            // 类型相同时才逐字段比较
            if (obj1.getClass() == obj2.getClass()) {
                Class<? extends CockpitNormResult> clazz = obj1.getClass();
                PropertyDescriptor[] pds = Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors();

                for (PropertyDescriptor pd : pds) {
                    String name = pd.getName();
                    // 仅比较compareList字段列表中的属性
                    if (compareList == null || compareList.contains(name)) {
                        Method readMethod = pd.getReadMethod();
                        Object o1 = readMethod.invoke(obj1);
                        Object o2 = readMethod.invoke(obj2);
                        // Timestamps are turned into plain Dates so that a Timestamp and a Date
                        // with the same milliseconds compare equal, since Timestamp.equals accepts
                        // only another Timestamp.
                        if (o1 instanceof Timestamp) {
                            o1 = new Date(((Timestamp) o1).getTime());
                        }
                        if (o2 instanceof Timestamp) {
                            o2 = new Date(((Timestamp) o2).getTime());
                        }
                        // Two nulls match and a single null does not; any reflection failure is
                        // printed and counts as a mismatch.
                        if (o1 == null && o2 == null) {
                            // do nothing
                        }
                        else if (o1 == null || o2 == null) {
                            return false;
                        }
                        else if (!o1.equals(o2)) {
                            return false;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /*
     * 通知部门管理员进行审核
     */
    private void sendMessage(String userGuid, String batchGuid, String normName) {
        // Sends one system reminder to the indicator's liable person, from the user configured
        // under ADMINUSERGUID with the sender name 系统管理员. The link opens the check relation list
        // filtered by checkGuid, and the batch guid is also the client identifier, so the notice
        // points at the batch just written.
        String adminUserguid = new FrameConfigService9().getFrameConfigValue("ADMINUSERGUID");
        IMessagesRemindService service = ContainerFactory.getContainInfo().getComponent(IMessagesRemindService.class);
        List<MessagesMessage> messageList = new ArrayList<>();
        MessagesMessage message = new MessagesMessage();
        message.setTargetUserID(userGuid);//发给
        message.setFromUserID(adminUserguid);//谁发的
        message.setFromUserName("系统管理员");//谁发的
        message.setTypeID(MessagesRemindEnum.TypeID.sysremind.getValue());
        message.setLinkUrl("frame/pages/eianalysemis/cockpit/cockpitnormresultcheck/cockpitnormresultcheckrelationlist?checkGuid=" + batchGuid);
        message.setIsTiming("0");
        message.setMessageContent(null);
        message.setUrgencyLevel(null);
        message.setSendTime(new Date());
        message.setClientIdentifier(batchGuid);
        message.setAPPKey(ConfigUtil.getFrameConfigPropertiesPrior("soa_local_appkey"));
        messageList.add(message);
        // The title names the indicator and asks the recipient to review the new results on the
        // check page.
        service.sendMessageList(messageList, "", "【通知部门管理员】指标“" + normName + "”生成了新的结果，请前往指标结果审核页面进行审核，若已处理请忽略！", null);
    }
}
