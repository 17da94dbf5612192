/*
 * Answers API requests that arrive as ReceiveData parameter maps and returns ReturnData results
 * that carry JSON text. It covers single sign-on user lookup, norm browsing and subscription, the
 * column, plate, category and card navigation tree with role- or user-based visibility, card
 * subscription with top and order settings, and card data-source and group-member details.
 * genericCockpitAPI is the entry point: it picks a handler by the cockpitApiName parameter. Most
 * handlers resolve the user by guid first, read through service objects created per call, and
 * build fastjson objects whose nested levels are often serialized strings. The batch subscription
 * methods check every requested guid before writing anything, and most handlers turn an exception
 * into an OtherSystemsError status whose description is the exception message.
 */
package com.quaralia.cockpit.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplate;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateService;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormLog;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormOperate;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSetRelate;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormLogService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormOperateService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetRelateService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlate;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCate;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCateCard;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateColumn;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateCardService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateColumnService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateService;
import com.quaralia.cockpit.cockpitplate.service.CockpitSuperviseService;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningResultService;
import com.quaralia.cockpit.common.CodeDic.ReturnStatus;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.util.AcceptUtil;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.cockpit.util.OperateLogUtil;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.httpclient.HttpUtil;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.web.WebUtil;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Each handler takes a ReceiveData and builds its own ReturnData, so handlers do not share
 * per-request state. What they do share is the five service helpers held in fields, and the log
 * rows those helpers write. A handler that returns without setting a status keeps whatever default
 * ReturnData starts with.
 */
public class CockpitApiService
{
    /**
     * Card service shared by the card lookups, the subscribe counter bump in subscribeCard, the
     * subscribed-card page and the card reads in dataSource and groupUserInfoList.
     */
    private CockpitCardService cockpitCardService = new CockpitCardService();

    /**
     * Receives every view or subscription log row these handlers write. The rows come from
     * queryAllNorm, subscribeNorm, getCateByPlateguid, subscribeCard and cancelSubscribeCard, each
     * tagged with its own operate type string.
     */
    private CockpitNormLogService cockpitNormLogService = new CockpitNormLogService();

    /**
     * Resolves a domain name sent by the client into the domain number that the norm queries
     * filter on. findAllNormWithSubscribe and mySubscribe use it.
     */
    private CockpitNormDomainService9 cockpitNormDoaminService = new CockpitNormDomainService9();

    /**
     * Writes an audit entry after each database write in the subscription flows. Each entry gives
     * an action word, the handler name, a description and the table touched.
     */
    private OperateLogUtil operateLogUtil = new OperateLogUtil();

    /**
     * Looks up the set relations of a norm by its guid. queryAllWarningResult uses these relations
     * to build a comma-joined list of set names for each warning.
     */
    private CockpitNormSetRelateService rleateService = new CockpitNormSetRelateService();

    /**
     * Makes two HTTP calls in a row. The first exchanges the configured app id and secret for an
     * access token. The second exchanges that token plus the client's ssoTicket for a username,
     * which is then matched to a local user. The caller gets the local login id and user guid. A
     * network failure, a non-"0" status or an unknown user each stops the chain early.
     */
    public ReturnData getUserInfo(ReceiveData receiveData)throws Exception {
        ReturnData ret = new ReturnData();
        FrameConfigService9 frameConfigService9 = new FrameConfigService9();
        try {
            String ssoTicket = receiveData.getParam("ssoTicket");
            // Base address shared by both remote calls. The token path and the login path are each
            // appended to it.
            String xmAddress = frameConfigService9.getFrameConfigValue("xmAddress");

            String szjscAppid = frameConfigService9.getFrameConfigValue("szjscAppid");
            String szjscAppSecret = frameConfigService9.getFrameConfigValue("szjscAppSecret");
            String request = "";
            // Uses its own try so that a failure on the token call is reported with that
            // exception's message and returns before any parsing. The outer catch would report it
            // the same way but less precisely.
            try {
                request = HttpUtil.doGet(xmAddress+"/token/get?appId="+szjscAppid+"&appSecret="+szjscAppSecret+"&flags=0");
            }
            catch (Exception e1) {
                e1.printStackTrace();
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription(e1.getMessage());
                return ret;
            }
            // Parses the response text into a map and reads status as a string. Only the exact
            // value "0" continues, so a missing status or any other value takes the else branch,
            // which returns the raw response body.
            Map<String, Object> resultMap = AcceptUtil.getParamMap(request);
            String status = AcceptUtil.getParam("status", resultMap);
            if("0".equals(status)) {
                Map<String, Object> dataMap = AcceptUtil.getMap("data", resultMap);
                // The access token sits inside the nested "data" object of the token response, not
                // at its top level.
                String accessToken = AcceptUtil.getParam("accessToken", dataMap);
                String loginRequest = "";
                try {
                    // Has its own try for the same reason as the token call: a login-call failure
                    // returns with its own message before the login response is parsed.
                    loginRequest = HttpUtil.doGet(xmAddress+"/auth/hwlogin?accessToken="+accessToken+"&ssoTicket="+ssoTicket);
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                    ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                    ret.setDescription(e2.getMessage());
                    return ret;
                }
                Map<String, Object> loginMap = AcceptUtil.getParamMap(loginRequest);
                String loginStatus = AcceptUtil.getParam("status", loginMap);
                if("0".equals(loginStatus)) {
                    Map<String, Object> loginDataMap = AcceptUtil.getMap("data", loginMap);
                    String username = AcceptUtil.getParam("username", loginDataMap);
                    FrameUserService9 frameUserService9 = new FrameUserService9();
                    // Matches the remote username against the LOGINID column. A user therefore
                    // passes only if the remote username equals a local login id exactly.
                    FrameUser user = frameUserService9.getUserByUserField("LOGINID", username);
                    if (user != null) {
                        Map<String, Object> returnDataMap = new HashMap<>();
                        returnDataMap.put("username", user.getLoginId());
                        returnDataMap.put("userguid", user.getUserGuid());
                        // The result is the JSON text of a two-entry map, for example
                        // {"username":"...","userguid":"..."}. The key order follows the HashMap,
                        // not the insertion order.
                        ret.putUserData("result", JsonUtil.objectToJson(returnDataMap).toString());
                    } else {
                        ret.setReturnStatus(ReturnStatus.Error);
                        ret.setDescription("未查询到此用户");
                        return ret;
                    }
                }else {
                    ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                    // The whole remote response body becomes the description, so the caller can
                    // see the remote system's own error.
                    ret.setDescription(loginRequest);
                    return ret;
                }
            }else {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription(request);
                return ret;
            }
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        // Success reaches here without setting a status, so the ReturnData default applies.
        return ret;
    }

    /**
     * Returns one page of the norms the user may see, optionally filtered by name, with each
     * norm's set name. It also returns the total match count. Each norm returned is recorded as a
     * view in the norm log.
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
            // Paging keys are optional. When a key is absent it becomes an empty string rather
            // than null, and that value is passed on to the norm service unchanged.
            pageSize = receiveData.isContainsKey("pageSize") ? receiveData.getParam("pageSize") : "";
            pageIndex = receiveData.isContainsKey("pageIndex") ? receiveData.getParam("pageIndex") : "";
            // A blank userguid is rejected with OtherError before any lookup. An unknown guid is
            // rejected with Error after the lookup.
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
            CockpitNormService cockpitNormService = new CockpitNormService();
            // The page query gets the paging arguments, but the count query gets only the name and
            // user filters. For example, with 25 matches and pageSize 10, result holds 10 norms
            // while count is 25.
            List<Record> allNorm = cockpitNormService.getAllNormByRight(normname,userguid, pageSize, pageIndex);
            int normCount = cockpitNormService.getAllNormCount(normname,userguid);
            // With no norms, the list is serialized as it is: fastjson writes "[]" for an empty
            // list and "null" for a null one. No log rows are written in this case.
            if (allNorm == null || allNorm.isEmpty()) {
                ret.putUserData("result", JSONObject.toJSONString(allNorm));
            } else {
                List<Map<String, Object>> resultMap = new ArrayList<>();
                for (Record r : allNorm) {
                    Map<String, Object> oneNorm = new HashMap<>();
                    oneNorm.put("normname", r.getStr("normname"));
                    oneNorm.put("normguid", r.getStr("rowguid"));
                    // Looks up the set once per norm. If a norm's setguid does not resolve, its
                    // entry simply has no "normset" key, so the client must treat that key as
                    // optional.
                    CockpitNormSet set = setService.getCockpitNormSet(r.getStr("setguid"));
                    if(set != null){
                        oneNorm.put("normset", set.getNormSetname());
                    }
                    resultMap.add(oneNorm);
                }
                // One timestamp is shared by every log row of this call, so all views from one
                // request have the same operate date.
                Date now = new Date();
                // Writes one log row per returned norm with operate type "1". "result" is only put
                // after all inserts succeed, so a failing insert leaves the response with an error
                // status and no result or count.
                for (Record r : allNorm) {
                    CockpitNormLog cockpitNormLog = new CockpitNormLog();
                    cockpitNormLog.setRowguid(UUID.randomUUID().toString());
                    cockpitNormLog.setOperateDate(now);
                    cockpitNormLog.setNormGuid(r.getStr("rowguid"));
                    cockpitNormLog.setNormName(r.getStr("normname"));
                    cockpitNormLog.setUserGuid(userguid);
                    cockpitNormLog.setOperateType("1");
                    cockpitNormLogService.insert(cockpitNormLog);
                }
                ret.putUserData("result", JsonUtil.objectToJson(resultMap).toString());
            }
            // The count is added in both branches, so the client gets it even when the page is
            // empty.
            ret.putUserData("count", normCount);
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Lists the user's warning results. Each entry gets the warning text, the time to the second,
     * the norm name and the comma-joined names of the norm's sets. When at least one result
     * exists, counts for the day, month, quarter and year are also returned.
     */
    public ReturnData queryAllWarningResult(ReceiveData receiveData)throws Exception{
        ReturnData ret = new ReturnData();
        String userguid = "";
        try {
            userguid = receiveData.getParam("userguid");
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }

            // The result service is built on a DAO for the frame data source, passed in here
            // rather than chosen by the service.
            ICommonDao dao = CommonDao.getInstance(DataSourceFactory.getFrameDs());
            CockpitNormResultService cockpitNormResultService = new CockpitNormResultService(dao);
            CockpitNormService cockpitNormService = new CockpitNormService();
            List<CockpitWarningResult> resultList = cockpitNormResultService.getWarningResultListByUserguid(userguid);
            // An empty or null list is serialized directly, and the four period counts are not
            // added, so clients must not expect those keys then.
            if(resultList == null || resultList.isEmpty()){
                ret.putUserData("result", JsonUtil.objectToJson(resultList).toString());
            }else{
                List<Map<String, Object>> resultMap = new ArrayList<>();
                for (CockpitWarningResult cwr : resultList) {
                    Map<String, Object> oneRecord = new HashMap<>();
                    String warningContent = cwr.getReason();
                    Date warningTime = cwr.getWarningTime();
                    String warningTimeStr = EpointDateUtil.convertDate2String(warningTime, "yyyy-MM-dd HH:mm:ss");
                    String normGuid = cwr.getNormGuid();
                    CockpitNorm cockpitnorm = cockpitNormService.getNormByGuid(normGuid);
                    // Warnings whose norm can no longer be found are skipped. The result list can
                    // therefore be shorter than the warning list, even though the period counts
                    // come from separate queries.
                    if(cockpitnorm==null){
                        continue;
                    }
                    List<CockpitNormSetRelate> relates = rleateService.findbynormguid(normGuid);
                    String domain = "";
                    // Joins set names with commas, adding the separator only once something has
                    // been accumulated. For example, relations to sets "A" and "B" give "A,B". No
                    // relations leave the string blank, and the fallback label replaces it.
                    for (CockpitNormSetRelate r : relates) {
                        if(StringUtil.isBlank(domain)){
                            domain = domain + r.getNormSetname();
                        }else{
                            domain = domain + "," + r.getNormSetname();
                        }
                    }
                    String normdomainname = StringUtil.isBlank(domain) ? "未知领域" : domain;
                    oneRecord.put("warningcontent", warningContent);
                    oneRecord.put("warningtime", warningTimeStr);
                    oneRecord.put("normdomain", normdomainname);
                    oneRecord.put("normname", cockpitnorm.getNormname());
                    resultMap.add(oneRecord);
                }
                ret.putUserData("result", JsonUtil.objectToJson(resultMap).toString());
                
                // Each period count is a separate query keyed by the user guid alone, independent
                // of the list built above.
                int daycount = cockpitNormResultService.getDayWarningCount(userguid);
                int monthcount = cockpitNormResultService.getMonthWarningCount(userguid);
                int quartercount = cockpitNormResultService.getQuarterWarningCount(userguid);
                int yearcount = cockpitNormResultService.getYearWarningCount(userguid);
                ret.putUserData("daycount", daycount);
                ret.putUserData("monthcount", monthcount);
                ret.putUserData("quartercount", quartercount);
                ret.putUserData("yearcount", yearcount);
            }
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * Resolves a domain name to its number, lists every norm in that domain, and marks each one
     * with issubscribe "1" or "0". The mark depends on whether the user's operate rows mention the
     * norm.
     */
    public ReturnData findAllNormWithSubscribe(ReceiveData receiveData)throws Exception {
        ReturnData ret = new ReturnData();
        String normdomainname = "";
        String userguid = "";
        try {
            normdomainname = receiveData.getParam("normdomainname");
            userguid = receiveData.getParam("userguid");
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            
            CockpitNormDomain domain = cockpitNormDoaminService.getDomainByName(normdomainname);
            // A missing domain and a domain with a blank number both lead to the OtherError branch
            // below, since only a non-blank number continues.
            String normDomainValue = domain != null ? domain.getNormdomainNum() : "";
            if(StringUtil.isNotBlank(normDomainValue)){
                CockpitNormService cockpitNormService = new CockpitNormService();
                CockpitNormOperateService cockpitNormOperateService = new CockpitNormOperateService();
                List<Record> allNorm = cockpitNormService.getListByNormDomain(normDomainValue);
                // Holds the guids of the norms the user has operate rows for. It is fetched once
                // and then checked with a list contains for every norm in the domain.
                List<String> hasOperateNormguids = cockpitNormOperateService.getOperateNormguidsByUserguid(userguid);
                if(allNorm == null || allNorm.isEmpty()){
                    ret.putUserData("result", JsonUtil.objectToJson(allNorm).toString());
                }else{
                    List<Map<String, Object>> resultMap = new ArrayList<>();
                    for (Record r : allNorm) {
                        Map<String, Object> oneNorm = new HashMap<>();
                        String rowguid = r.getStr("rowguid");
                        oneNorm.put("normguid", rowguid);
                        oneNorm.put("normname", r.getStr("normname"));
                        // For example, with operate guids [g1, g3], norm g1 is marked "1" and g2
                        // is marked "0". A null or empty operate list marks every norm "0".
                        oneNorm.put("issubscribe", hasOperateNormguids != null && !hasOperateNormguids.isEmpty() && hasOperateNormguids.contains(rowguid) ? "1" : "0");
                        resultMap.add(oneNorm);
                    }
                    ret.putUserData("result", JsonUtil.objectToJson(resultMap).toString());
                }
            }else{
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("不存在该指标分类");
                return ret;
            }

        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * Same domain resolution as findAllNormWithSubscribe, but lists only the norms the user
     * subscribes to in that domain. Each entry echoes the requested domain name and carries the
     * norm's url and anchor.
     */
    public ReturnData mySubscribe(ReceiveData receiveData)throws Exception {
        ReturnData ret = new ReturnData();
        String normdomainname = "";
        String userguid = "";
        try {
            normdomainname = receiveData.getParam("normdomainname");
            userguid = receiveData.getParam("userguid");
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            
            CockpitNormDomain domain = cockpitNormDoaminService.getDomainByName(normdomainname);
            String normDomainValue = domain != null ? domain.getNormdomainNum() : "";
            if(StringUtil.isNotBlank(normDomainValue)){
                CockpitNormService cockpitNormService = new CockpitNormService();
                List<Record> allNorm = cockpitNormService.getMySubscribeNormByCondition(normDomainValue,userguid);
                if(allNorm == null || allNorm.isEmpty()){
                    ret.putUserData("result", JsonUtil.objectToJson(allNorm).toString());
                }else{
                    List<Map<String, Object>> resultMap = new ArrayList<>();
                    for (Record r : allNorm) {
                        Map<String, Object> oneNorm = new HashMap<>();
                        String rowguid = r.getStr("rowguid");
                        oneNorm.put("normguid", rowguid);
                        oneNorm.put("normname", r.getStr("normname"));
                        oneNorm.put("normdomain", normdomainname);
                        // get, not getStr, is used, so url and anchor keep whatever type the
                        // record holds when they are serialized.
                        oneNorm.put("normurl", r.get("normurl"));
                        oneNorm.put("normanchor", r.get("normanchor"));
                        resultMap.add(oneNorm);
                    }
                    ret.putUserData("result", JsonUtil.objectToJson(resultMap).toString());
                }
            }else{
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("不存在该指标分类");
                return ret;
            }

        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * Subscribes the user to every norm guid in a JSON array. The first loop checks that all norms
     * exist before any write, so a single unknown guid rejects the whole batch unchanged. The
     * second loop updates the subscriber count, inserts or reactivates the operate row, and writes
     * a log row of type "5" plus audit entries for each norm.
     */
    public ReturnData subscribeNorm(ReceiveData receiveData) throws Exception {
        CockpitNormOperateService cockpitNormOperateService = new CockpitNormOperateService();
        CockpitNormService cockpitNormService = new CockpitNormService();
        ReturnData ret = new ReturnData();
        String userguid = "";
        String normguidlist = "";
        try {
            userguid = receiveData.getParam("userguid");
            normguidlist = receiveData.getParam("normguidlist");
            // normguidlist is JSON array text such as ["g1","g2"]. Malformed text makes fastjson
            // throw, which the catch reports as OtherSystemsError.
            List<String> normguids = JSON.parseArray(normguidlist, String.class);
            for (String normguid : normguids) {
                // This check runs before the user lookup, so an unknown norm is reported even when
                // the user guid is also invalid.
                CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normguid);
                if(cockpitNorm == null){
                    ret.setReturnStatus(ReturnStatus.OtherError);
                    ret.setDescription("含有暂未维护的指标，请联系移动驾驶舱管理维护人员进行维护！");
                    return ret;
                }
            }
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            Date now = new Date();
            for (String normguid : normguids) {
                // The norm is read again because the write loop needs a fresh entity to update.
                CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normguid);
                if(cockpitNorm == null){
                    continue;
                }
                // The count rises only for a user not already subscribed, so resubscribing does
                // not count twice. For example, a count of 3 becomes 4 for a new subscriber and
                // stays 3 for an existing one.
                if(!cockpitNormOperateService.isSubscribeNorm(userguid,normguid)){
                    cockpitNorm.setSubscribeCount(cockpitNorm.getSubscribeCount()+1);
                    cockpitNormService.update(cockpitNorm);
                }
                // An existing operate row, such as one left by an earlier cancel, is switched back
                // by updateIsSubscribe instead of inserting a second row for the same user and
                // norm.
                CockpitNormOperate cno = cockpitNormOperateService.getCockpitNormOperateByNormguid(userguid,normguid);
                if (cno == null) {
                    cno = new CockpitNormOperate();
                    cno.setRowguid(UUID.randomUUID().toString());
                    cno.setOperateDate(now);
                    cno.setUserGuid(userguid);
                    cno.setNormGuid(normguid);
                    cno.setIsSubscribe("1");
                    cno.setUserName(user.getDisplayName());
                    cockpitNormOperateService.insert(cno);
                    operateLogUtil.insertOperateLog("增加", "subscribeNorm",
                        "新增了指标操作日志",
                        "cockpit_norm_operate", null, "subscribeNorm", "subscribeNormWithType");
                    // Writes the count held in memory, which already includes the increment above
                    // when one applied.
                    cockpitNormService.updateSubscribeCount(normguid, cockpitNorm.getSubscribeCount());
                } else {
                    cockpitNormOperateService.updateIsSubscribe(userguid, normguid);
                    operateLogUtil.insertOperateLog("修改", "subscribeNorm",
                        "修改了指标操作日志",
                        "cockpit_norm_operate", null, "subscribeNorm", "subscribeNormWithType");
                    cockpitNormService.updateSubscribeCount(normguid,cockpitNorm.getSubscribeCount());
                    operateLogUtil.insertOperateLog("修改", "subscribeNorm",
                        "修改了指标订阅次数",
                        "cockpit_norm", null, "subscribeNorm", "subscribeNormWithType");
                }
                CockpitNormLog cockpitNormLog = new CockpitNormLog();
                cockpitNormLog.setRowguid(UUID.randomUUID().toString());
                cockpitNormLog.setOperateDate(now);
                cockpitNormLog.setNormGuid(normguid);
                cockpitNormLog.setNormName(cockpitNorm.getNormname());
                cockpitNormLog.setUserGuid(userguid);
                // A log row of type "5" is written for every norm, whether its operate row was
                // newly inserted or reused.
                cockpitNormLog.setOperateType("5");
                cockpitNormLogService.insert(cockpitNormLog);
                operateLogUtil.insertOperateLog("增加", "subscribeNorm",
                        "新增了指标日志",
                        "cockpit_norm_log", null, "subscribeNorm", "subscribeNormWithType");
            }
            // The success status and message are set only after every norm is processed. An
            // exception partway through ends in the catch instead.
            ret.setReturnStatus(ReturnStatus.OperateSuccess);
            ret.setDescription("订阅成功");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }
    
    /**
     * Cancels the user's subscription to each norm guid in a JSON array. Every guid must have an
     * operate row that is currently subscribed, otherwise the whole batch is rejected with that
     * guid named in the message. The write loop lowers each count, clears the flag and writes two
     * audit entries; it writes no norm-log row.
     */
    public ReturnData cancelSubscribeNorm(ReceiveData receiveData) throws Exception {
        CockpitNormOperateService cockpitNormOperateService = new CockpitNormOperateService();
        CockpitNormService cockpitNormService = new CockpitNormService();
        ReturnData ret = new ReturnData();
        String userguid = "";
        String normguidlist = "";
        try {
            userguid = receiveData.getParam("userguid");
            normguidlist = receiveData.getParam("normguidlist");
            List<String> normguids = JSON.parseArray(normguidlist, String.class);
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            // The check loop finishes before any write, so the write loop below only ever sees
            // norms the user currently subscribes to.
            for (String normguid : normguids) {
                CockpitNormOperate cno = cockpitNormOperateService.getCockpitNormOperateByNormguid(userguid,normguid);
                if(cno == null){
                    ret.setReturnStatus(ReturnStatus.OtherError);
                    ret.setDescription(normguid+"该normguid对应的指标未订阅");
                    return ret;
                }
                if(!cockpitNormOperateService.isSubscribeNorm(userguid,normguid)){
                    ret.setReturnStatus(ReturnStatus.OtherError);
                    ret.setDescription(normguid+":当前用户未订阅该指标，不可取消订阅！");
                    return ret;
                }
            }
            for (String normguid : normguids) {
                CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normguid);
                // The count is floored at zero. For example, 4 becomes 3, and 0 stays 0 rather
                // than going negative.
                cockpitNorm.setSubscribeCount(cockpitNorm.getSubscribeCount() > 0 ? cockpitNorm.getSubscribeCount() - 1 : 0); 
                cockpitNormService.update(cockpitNorm);
                cockpitNormOperateService.cancelIsSubscribe(userguid, normguid);
                operateLogUtil.insertOperateLog("修改", "subscribeNorm",
                    "修改了指标操作日志",
                    "cockpit_norm_operate", null, "subscribeNorm", "subscribeNormWithType");
                operateLogUtil.insertOperateLog("修改", "subscribeNorm",
                    "修改了指标订阅次数",
                    "cockpit_norm", null, "subscribeNorm", "subscribeNormWithType");
            }
            ret.setReturnStatus(ReturnStatus.OperateSuccess);
            ret.setDescription("取消订阅成功");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * Chooses between the two norm flows by type: "1" subscribes and "0" cancels. Any other value,
     * including a missing one, gives OtherError. Each delegated method catches its own exceptions.
     */
    public ReturnData subscribeNormWithType(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        String type = receiveData.getParam("type");
        if("1".equals(type)){
            return subscribeNorm(receiveData);
        }else if("0".equals(type)) {
            return cancelSubscribeNorm(receiveData);
        }else{
            ret.setReturnStatus(ReturnStatus.OtherError);
            ret.setDescription("type值有误请检查");
            return ret;
        }
    }

    /**
     * Builds the column tree. A column named "Parent-Child" is grouped under its parent name with
     * a list of second-level columns; any other name stays a single first-level column. Each
     * column carries the enabled plates the user may see. Admins see every enabled plate. Other
     * users see public plates, and private plates whose role list shares a role with the user's
     * roles.
     */
    public ReturnData getPlateCate(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        String userguid = "";
        try {
            userguid = receiveData.getParam("userguid");
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            FrameRoleService9 frameRoleService9 = new FrameRoleService9();
            // The user's role guids are fetched once and reused for every plate check in the tree.
            List<String> myRoleList = getMyRoleList(userguid);
            CockpitPlateService cockpitPlateService = new CockpitPlateService();
            CockpitPlateColumnService cockpitPlateColumnService = new CockpitPlateColumnService();
            List<CockpitPlateColumn> cpcList = cockpitPlateColumnService.getAllList();
            // With no columns, columnlist holds the serialized empty or null list, and the result
            // is still wrapped in an object.
            if(cpcList == null || cpcList.isEmpty()){
                JSONObject json = new JSONObject();
                json.put("columnlist", JSONObject.toJSONString(cpcList));
                ret.putUserData("result", json.toJSONString());
            }else{
                Map<String, Integer> columnMap = new HashMap<>();
                for (CockpitPlateColumn cpc : cpcList) {
                    // Columns whose status is "0" are left out of the grouping, so they never
                    // reach the tree.
                    if("0".equals(cpc.getStatus())){
                        continue;
                    }
                    String columnName = cpc.getColumnName();
                    boolean isSecondLevel = columnName.contains("-");
                    columnName = isSecondLevel ? columnName.split("-")[0] : columnName;
                    // The flag is 1 when a name has a hyphen or its first part was already seen,
                    // and 0 otherwise. For example, "Econ-GDP", "Econ-Tax" and "News" give Econ=1
                    // and News=0. The map is a HashMap, so columns come out in hash order; each
                    // entry carries ordernum for the client to sort.
                    columnMap.put(columnName, (isSecondLevel || columnMap.containsKey(columnName))?1:0);
                }
                JSONArray resultArr = new JSONArray();
                for(Map.Entry<String, Integer> entry : columnMap.entrySet()) {
                    String columnNameLevelOne = entry.getKey();
                    int levelFlag = entry.getValue();
                    if(levelFlag > 0){
                        // For a grouped parent, every column stored under that parent name is
                        // fetched, and the first one returned supplies the parent's icon.
                        List<CockpitPlateColumn> secondColumns = cockpitPlateColumnService.getColumnsByColumnName(columnNameLevelOne);
                        CockpitPlateColumn firstOfSecondColumn = secondColumns.get(0);
                        JSONObject columnJson = new JSONObject();
                        columnJson.put("columnname", columnNameLevelOne);
                        columnJson.put("columnicon", firstOfSecondColumn.getColumnIcon());
                        JSONArray secondArr = new JSONArray();
                        for (CockpitPlateColumn cpcolumn : secondColumns) {
                            if("0".equals(cpcolumn.getStatus())){
                                continue;
                            }
                            JSONObject secondColumnJson = new JSONObject();
                            secondColumnJson.put("columnguid", cpcolumn.getRowguid());
                            // The child label is the text after the first hyphen. For example,
                            // "Econ-GDP" gives "GDP", and "A-B-C" gives "B".
                            secondColumnJson.put("columnname", cpcolumn.getColumnName().split("-")[1]);
                            secondColumnJson.put("columnicon", cpcolumn.getColumnIcon());
                            secondColumnJson.put("columnurl", cpcolumn.getColumnUrl());
                            secondColumnJson.put("ordernum", cpcolumn.getOrderNum());
                            secondColumnJson.put("remark", cpcolumn.getRemark());
                            List<CockpitPlate> cpList = cockpitPlateService.getPlatesByColumnguid(cpcolumn.getRowguid());
                            JSONArray plateArr = new JSONArray();
                            if(cpList != null && !cpList.isEmpty()){
                                // isAdmin is asked once per second-level column. Admins skip all
                                // visibility checks except the status filter.
                                if (frameRoleService9.isAdmin(userguid)) {
                                    for(CockpitPlate cp : cpList){
                                        if("0".equals(cp.getStatus())){
                                            continue;
                                        }
                                        plateArr.add(getPlateJson(cp));
                                    }
                                }else{
                                    for (CockpitPlate cp : cpList) {
                                        if("0".equals(cp.getStatus())){
                                            continue;
                                        }
                                        String roleguids = cp.getRoleGuids();
                                        // A plate is public only when isPublic is exactly "true".
                                        // Otherwise roleGuids is a semicolon list. For example,
                                        // "r1;r2" with user roles [r2] is visible, and a blank
                                        // list hides the plate.
                                        if("true".equals(cp.getIsPublic())){
                                            plateArr.add(getPlateJson(cp));
                                        }else{
                                            if(StringUtil.isNotBlank(roleguids)){
                                                String[] roleguidArr = roleguids.split(";");
                                                List<String> roleguidArrList = Arrays.asList(roleguidArr);
                                                if(!Collections.disjoint(myRoleList, roleguidArrList)){
                                                    plateArr.add(getPlateJson(cp));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The plate list is stored as a JSON string inside the column object,
                            // so the client must parse each nesting level again.
                            secondColumnJson.put("platelist", plateArr.toJSONString());
                            secondArr.add(secondColumnJson);
                        }
                        columnJson.put("secondcolumn", secondArr.toJSONString());
                        resultArr.add(columnJson);
                    }else{
                        // A first-level column is fetched again by its full name, and its own
                        // fields and plates are emitted directly with no secondcolumn level.
                        CockpitPlateColumn column = cockpitPlateColumnService.getColumnByColumnName(columnNameLevelOne);
                        JSONObject columnJson = new JSONObject();
                        columnJson.put("columnguid", column.getRowguid());
                        columnJson.put("columnname", column.getColumnName());
                        columnJson.put("columnicon", column.getColumnIcon());
                        columnJson.put("columnurl", column.getColumnUrl());
                        columnJson.put("ordernum", column.getOrderNum());
                        columnJson.put("remark", column.getRemark());
                        List<CockpitPlate> cpList = cockpitPlateService.getPlatesByColumnguid(column.getRowguid());
                        JSONArray plateArr = new JSONArray();
                        if(cpList != null && !cpList.isEmpty()){
                            if (frameRoleService9.isAdmin(userguid)) {
                                for(CockpitPlate cp : cpList){
                                    if("0".equals(cp.getStatus())){
                                        continue;
                                    }
                                    plateArr.add(getPlateJson(cp));
                                }
                            }else{
                                for (CockpitPlate cp : cpList) {
                                    if("0".equals(cp.getStatus())){
                                        continue;
                                    }
                                    if("true".equals(cp.getIsPublic())){
                                        plateArr.add(getPlateJson(cp));
                                    }else{
                                        String roleguids = cp.getRoleGuids();
                                        if(StringUtil.isNotBlank(roleguids)){
                                            String[] roleguidArr = roleguids.split(";");
                                            List<String> roleguidArrList = Arrays.asList(roleguidArr);
                                            if(!Collections.disjoint(myRoleList, roleguidArrList)){
                                                plateArr.add(getPlateJson(cp));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        columnJson.put("platelist", plateArr.toJSONString());
                        resultArr.add(columnJson);
                    }
                }
                JSONObject columnResult = new JSONObject();
                // The column array is also serialized to a string before it goes into the result
                // object.
                columnResult.put("columnlist", JSONArray.toJSONString(resultArr));
                ret.putUserData("result", columnResult.toJSONString());
            }
            
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * Collects the first element of each role row as a role guid. If the user has no roles, it
     * returns an empty list, never null.
     */
    private List<String> getMyRoleList(String userguid) {
        FrameRoleService9 frameRoleService9 = new FrameRoleService9();
        List<Object[]> roleInfoList = frameRoleService9.getRoleGuidAndRoleNameByUserGuid(userguid);
        List<String> myRoleList = new ArrayList<>();
        if (roleInfoList != null && !roleInfoList.isEmpty()) {
            for (Object[] obj : roleInfoList) {
                String roleguid = (String) obj[0];
                myRoleList.add(roleguid);
            }
        }
        return myRoleList;
    }

    /**
     * Returns the enabled plates of one column that the user may see, using the same admin, public
     * and role-overlap rules as getPlateCate. A blank columnguid is rejected only after the user
     * check.
     */
    public ReturnData getPlateByColumnguid(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        String userguid = "";
        String columnguid = "";
        try {
            userguid = receiveData.getParam("userguid");
            columnguid = receiveData.getParam("columnguid");
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            if(StringUtil.isBlank(columnguid)){
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("columnguid参数不能为空");
                return ret;
            }
            FrameRoleService9 frameRoleService9 = new FrameRoleService9();
            List<String> myRoleList = getMyRoleList(userguid);
            CockpitPlateService cockpitPlateService = new CockpitPlateService();
            JSONArray plateArr = new JSONArray();
            List<CockpitPlate> cockpitPlateList = cockpitPlateService.getPlatesByColumnguid(columnguid);
            if (cockpitPlateList != null && !cockpitPlateList.isEmpty()) {
                // Admins get every enabled plate. Everyone else gets public plates, plus private
                // plates whose semicolon role list shares at least one guid with myRoleList.
                if(frameRoleService9.isAdmin(userguid)) {
                    for(CockpitPlate cockpitPlate : cockpitPlateList) {
                        if("0".equals(cockpitPlate.getStatus())){
                            continue;
                        }
                        plateArr.add(getPlateJson(cockpitPlate));
                    }
                }else {
                    for (CockpitPlate cockpitPlate : cockpitPlateList) {
                        if("0".equals(cockpitPlate.getStatus())){
                            continue;
                        }
                        String roleGuids = cockpitPlate.getRoleGuids();
                        if("true".equals(cockpitPlate.getIsPublic())){
                            plateArr.add(getPlateJson(cockpitPlate));
                        }else{
                            if (StringUtil.isNotBlank(roleGuids)) {
                                String[] roleguidArr = roleGuids.split(";");
                                List<String> roleguidArrList = Arrays.asList(roleguidArr);
                                if(!Collections.disjoint(myRoleList, roleguidArrList)){
                                    plateArr.add(getPlateJson(cockpitPlate));
                                }
                            }
                        }
                    }
                }
            }
            // An empty or unknown column still succeeds and returns an empty platelist, not an
            // error.
            JSONObject columnResult = new JSONObject();
            columnResult.put("platelist", JSONArray.toJSONString(plateArr));
            ret.putUserData("result", columnResult.toJSONString());
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * Builds a plate's JSON. As a side effect it calls savePic, so every plate listed also writes
     * its icon file to disk.
     */
    private JSONObject getPlateJson(CockpitPlate cp) {
        JSONObject plateJson = new JSONObject();
        String plateGuid = cp.getRowguid();
        plateJson.put("plateguid", plateGuid);
        plateJson.put("platename", cp.getPlateName());
        plateJson.put("plateicon", cp.getPlateIcon());
        // The icon file is written on each listing, not cached, so repeated listings rewrite the
        // same file.
        savePic(plateGuid);
        plateJson.put("plateurl", cp.getPlateUrl());
        plateJson.put("platetype", cp.getPlateType());
        plateJson.put("ordernum", cp.getOrderNum());
        plateJson.put("remark", cp.getRemark());
        return plateJson;
    }
    
    /**
     * Takes the first stored attachment for the plate guid and writes it as an image under the
     * deployed frame/pages/eianalysemis/cockpit/icon directory. The file is named plate guid plus
     * extension. Nothing happens when the plate has no attachment or the extension is not an image
     * type.
     */
    private void savePic(String rowguid) {
        FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
        List<FrameAttachStorage> attaches = frameAttachInfoNewService.getAttachStorageListByClientGuid(rowguid);
        if (attaches != null && !attaches.isEmpty()) {
            FrameAttachStorage attach = attaches.get(0);
            // The whole attachment is read into memory before the extension check, so a non-image
            // attachment is still read.
            byte[] picContent = FileManagerUtil.getContentFromInputStream(attach.getContent());
            String picContentType = attach.getContentType();
            String path = ClassPathUtil.getDeployWarPath();
            String os = System.getProperty("os.name");
            // On Windows, a deploy path such as "/C:/app/" loses its leading slash to become
            // "C:/app/", which the file system accepts.
            if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                path = path.substring(1);
            }
            // The extension comes from the MIME subtype: "image/png" gives ".png". A content type
            // without a slash is used unchanged, with no leading dot.
            String suffix = picContentType.contains("/") ? "." + picContentType.split("/")[1] : picContentType;
            if (!CockpitUtil.isImageSuffix(suffix)) {
                return;
            }
            String fileName = rowguid + suffix;
            String filepath  = path+"frame/pages/eianalysemis/cockpit/icon/" + fileName;
            File file = FileManagerUtil.createFile(filepath);
            // A failure to create the file is only printed. The write below is still attempted.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Writes the bytes into the icon directory under the computed name, replacing any
            // earlier copy written for the same plate.
            FileManagerUtil.writeContentToFile(path+"frame/pages/eianalysemis/cockpit/icon/", fileName, picContent);
            try {
                // The attachment stream is closed only after the write. A close failure is
                // printed, not thrown.
                attach.getContent().close();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the enabled categories of a plate that the user may see, then records a plate view in
     * the norm log with type "1". Unlike plates, which are checked by role, categories are checked
     * by user: a private category's userGuids semicolon list must contain the caller's guid.
     */
    public ReturnData getCateByPlateguid(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        String userguid = "";
        String plateguid = "";
        try {
            userguid = receiveData.getParam("userguid");
            plateguid = receiveData.getParam("plateguid");
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            if(StringUtil.isBlank(plateguid)){
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("plateguid参数不能为空");
                return ret;
            }
            FrameRoleService9 frameRoleService9 = new FrameRoleService9();
            CockpitPlateCateService cockpitPlateCateService = new CockpitPlateCateService();
            JSONArray cateArr = new JSONArray();
            List<CockpitPlateCate> cpCateList = cockpitPlateCateService.getListByPlateguid(plateguid);
            // A plate with no categories returns early with no result key and without writing the
            // view log.
            if (cpCateList == null || cpCateList.isEmpty()) {
                return ret;
            }
            if(frameRoleService9.isAdmin(userguid)) {
                for(CockpitPlateCate cpcate : cpCateList) {
                    if("0".equals(cpcate.getStatus())){
                        continue;
                    }
                    JSONObject cateJson = new JSONObject();
                    cateJson.put("categuid", cpcate.getRowguid());
                    cateJson.put("catename", cpcate.getCateName());
                    cateJson.put("ordernum", cpcate.getOrderNum());
                    cateArr.add(cateJson);
                }
            }else {
                List<CockpitPlateCate> catelist = new ArrayList<>();
                for (CockpitPlateCate cpc : cpCateList) {
                    if("0".equals(cpc.getStatus())){
                        continue;
                    }
                    String userguids = cpc.getUserGuids();
                    // isPublic must be exactly "true". A private category with a blank user list
                    // is hidden from everyone except admins.
                    if("true".equals(cpc.getIsPublic())){
                        catelist.add(cpc);
                    }else{
                        if(StringUtil.isBlank(userguids)){
                            continue;
                        }
                        String[] userguidArr = userguids.split(";");
                        List<String> userguidArrList = Arrays.asList(userguidArr);
                        if(userguidArrList.contains(userguid)){
                            catelist.add(cpc);
                        }
                    }
                }
                if(catelist != null && !catelist.isEmpty()) {
                    for (CockpitPlateCate cpc  : catelist) {
                        if("0".equals(cpc.getStatus())){
                            continue;
                        }
                        JSONObject cateJson = new JSONObject();
                        cateJson.put("categuid", cpc.getRowguid());
                        cateJson.put("catename", cpc.getCateName());
                        cateJson.put("ordernum", cpc.getOrderNum());
                        cateArr.add(cateJson);
                    }
                }
            }
            // The category array is stored as a string under catelist, inside a result object that
            // is itself serialized to a string.
            JSONObject columnResult = new JSONObject();
            columnResult.put("catelist", JSONArray.toJSONString(cateArr));
            ret.putUserData("result", columnResult.toJSONString());
            
            // The view log is written after the result is set. If the insert throws, the catch
            // still marks the response as OtherSystemsError.
            Date now = new Date();
            CockpitNormLog cockpitNormLog = new CockpitNormLog();
            cockpitNormLog.setRowguid(UUID.randomUUID().toString());
            cockpitNormLog.setOperateDate(now);
            cockpitNormLog.setOperateType("1");
            cockpitNormLog.setUserGuid(userguid);
            cockpitNormLog.setPlateGuid(plateguid);
            cockpitNormLogService.insert(cockpitNormLog);
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * Lists the cards of a category, each with the user's subscription flag. Admins see every
     * card. Other users see public cards, and private cards whose semicolon userGuids list
     * contains their guid. Unlike plates and categories, cards have no status filter here.
     */
    public ReturnData getCardByCateguid(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        String userguid = "";
        String categuid = "";
        try {
            userguid = receiveData.getParam("userguid");
            categuid = receiveData.getParam("categuid");
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            if(StringUtil.isBlank(categuid)){
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("categuid参数不能为空");
                return ret;
            }
            FrameRoleService9 frameRoleService9 = new FrameRoleService9();
            getMyRoleList(userguid);

            CockpitPlateCateCardService cockpitPlateCateCardService = new CockpitPlateCateCardService();
            List<CockpitCard> cards = cockpitPlateCateCardService.getCardsByCateguid(categuid);
            JSONArray cardArr = new JSONArray();
            if(frameRoleService9.isAdmin(userguid)) {
                for (CockpitCard cc : cards) {
                    String cardguid = cc.getRowguid();
                    // A new operate service is created for each card. A card the user never
                    // subscribed to, or one with a blank flag, gets "0".
                    CockpitNormOperate cockpitnormoperate = new CockpitNormOperateService().getSubscribeCard(userguid,cardguid);
                    if (cockpitnormoperate != null && StringUtil.isNotBlank(cockpitnormoperate.getIsSubscribe())) {
                        // The flag is stored on the card record itself under issubscribe and read
                        // back when building the JSON, so it is reliably present before toString
                        // is called.
                        cc.put("issubscribe", cockpitnormoperate.getIsSubscribe());
                    }else{
                        cc.put("issubscribe", "0");
                    }
                    JSONObject cardJson = new JSONObject();    
                    cardJson.put("cardguid", cc.getRowguid());
                    cardJson.put("cardname", cc.getCardName());
                    cardJson.put("issubscribe", cc.get("issubscribe").toString());
                    cardJson.put("ordernum", cc.getOrderNum());
                    cardArr.add(cardJson);
                }
            }else{
                List<CockpitCard> cardlist = new ArrayList<>();
                for (CockpitCard cc  : cards) {
                    String cardguid = cc.getRowguid();
                    CockpitNormOperate cockpitnormoperate = new CockpitNormOperateService().getSubscribeCard(userguid,cardguid);
                    if (cockpitnormoperate != null && StringUtil.isNotBlank(cockpitnormoperate.getIsSubscribe())) {
                        cc.put("issubscribe", cockpitnormoperate.getIsSubscribe());
                    }else{
                        cc.put("issubscribe", "0");
                    }
                    if("true".equals(cc.getIsPublic())){
                        cardlist.add(cc);
                    }else{
                        String userguids = cc.getUserGuids();
                        if(StringUtil.isNotBlank(userguids)){
                            String[] userguidArr = userguids.split(";");
                            List<String> userguidArrList = Arrays.asList(userguidArr);
                            if(userguidArrList.contains(userguid)){
                                cardlist.add(cc);
                            }
                        }
                    }
                }
                for (CockpitCard cc : cardlist) {
                    JSONObject cardJson = new JSONObject();    
                    cardJson.put("cardguid", cc.getRowguid());
                    cardJson.put("cardname", cc.getCardName());
                    cardJson.put("issubscribe", cc.get("issubscribe").toString());
                    cardJson.put("ordernum", cc.getOrderNum());
                    cardArr.add(cardJson);
                }
            }
            JSONObject columnResult = new JSONObject();
            columnResult.put("cardlist", JSONArray.toJSONString(cardArr));
            ret.putUserData("result", columnResult.toJSONString());
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }
    
    /**
     * Finds cards by name and returns the same fields as getCardByCateguid, plus the name of the
     * plate each card is linked to. The same admin, public and user-list visibility rules apply.
     */
    public ReturnData getCardByCardName(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        CockpitPlateCateCardService cockpitPlateCateCardService = new CockpitPlateCateCardService();
        CockpitPlateService cockpitPlateService = new CockpitPlateService();
        try {
            String userguid = receiveData.getParam("userguid");
            String cardName = receiveData.getParam("cardName");
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            if(StringUtil.isBlank(cardName)){
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("cardName参数不能为空");
                return ret;
            }
            FrameRoleService9 frameRoleService9 = new FrameRoleService9();
            List<CockpitCard> cards = cockpitCardService.getCardListByCardName(cardName);
            JSONArray cardArr = new JSONArray();
            if(frameRoleService9.isAdmin(userguid)) {
                for (CockpitCard cc : cards) {
                    String cardguid = cc.getRowguid();
                    CockpitNormOperate cockpitnormoperate = new CockpitNormOperateService().getSubscribeCard(userguid,cardguid);
                    if (cockpitnormoperate != null && StringUtil.isNotBlank(cockpitnormoperate.getIsSubscribe())) {
                        cc.put("issubscribe", cockpitnormoperate.getIsSubscribe());
                    }else{
                        cc.put("issubscribe", "0");
                    }
                    JSONObject cardJson = new JSONObject();    
                    cardJson.put("cardguid", cc.getRowguid());
                    cardJson.put("cardname", cc.getCardName());
                    cardJson.put("issubscribe", cc.get("issubscribe").toString());
                    cardJson.put("ordernum", cc.getOrderNum());
                    // The plate name is added only when the card has a plate link and that plate
                    // exists. Otherwise the entry has no platename key.
                    CockpitPlateCateCard plateCateCard = cockpitPlateCateCardService.getCockpitPlateCateCardByCardguid(cc.getRowguid());
                    if(plateCateCard != null){
                        CockpitPlate plate = cockpitPlateService.getDataBeanByRowguid(plateCateCard.getPlateGuid());
                        if(plate != null){
                            cardJson.put("platename", plate.getPlateName());
                        }
                    }
                    cardArr.add(cardJson);
                }
            }else{
                List<CockpitCard> cardlist = new ArrayList<>();
                for (CockpitCard cc  : cards) {
                    String cardguid = cc.getRowguid();
                    CockpitNormOperate cockpitnormoperate = new CockpitNormOperateService().getSubscribeCard(userguid,cardguid);
                    if (cockpitnormoperate != null && StringUtil.isNotBlank(cockpitnormoperate.getIsSubscribe())) {
                        cc.put("issubscribe", cockpitnormoperate.getIsSubscribe());
                    }else{
                        cc.put("issubscribe", "0");
                    }
                    if("true".equals(cc.getIsPublic())){
                        cardlist.add(cc);
                    }else{
                        String userguids = cc.getUserGuids();
                        if(StringUtil.isNotBlank(userguids)){
                            String[] userguidArr = userguids.split(";");
                            List<String> userguidArrList = Arrays.asList(userguidArr);
                            if(userguidArrList.contains(userguid)){
                                cardlist.add(cc);
                            }
                        }
                    }
                }
                for (CockpitCard cc : cardlist) {
                    JSONObject cardJson = new JSONObject();    
                    cardJson.put("cardguid", cc.getRowguid());
                    cardJson.put("cardname", cc.getCardName());
                    cardJson.put("issubscribe", cc.get("issubscribe").toString());
                    cardJson.put("ordernum", cc.getOrderNum());
                    CockpitPlateCateCard plateCateCard = cockpitPlateCateCardService.getCockpitPlateCateCardByCardguid(cc.getRowguid());
                    if(plateCateCard != null){
                        CockpitPlate plate = cockpitPlateService.getDataBeanByRowguid(plateCateCard.getPlateGuid());
                        if(plate != null){
                            cardJson.put("platename", plate.getPlateName());
                        }
                    }
                    cardArr.add(cardJson);
                }
            }
            JSONObject columnResult = new JSONObject();
            columnResult.put("cardlist", JSONArray.toJSONString(cardArr));
            ret.putUserData("result", columnResult.toJSONString());
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }
    
    /**
     * Returns one page of card templates filtered by chart name, with an icon URL for each and the
     * total match count. pageIndex is zero-based and both paging values are required. A
     * non-numeric value makes parseInt throw, which the catch reports.
     */
    public ReturnData getCardTemplateListByChartName(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        String chartName = "";
        String pageNumStr = "0";
        String pageSizeStr = "12";
        try {
            chartName = receiveData.getParam("chartName");
            pageNumStr = receiveData.getParam("pageIndex");
            pageSizeStr = receiveData.getParam("pageSize");
            if(StringUtil.isBlank(pageNumStr) || StringUtil.isBlank(pageSizeStr)){
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("输入参数不合法");
                return ret;
            }
            int pageNum =  Integer.parseInt(pageNumStr);
            int pageSize =  Integer.parseInt(pageSizeStr);
            FrameAttachInfoNewService9 attachInfoNewService9 = new FrameAttachInfoNewService9();
            CockpitCardTemplateService cockpitCardTemplateService = new CockpitCardTemplateService();
            CockpitCardTemplate cardTemplate = new CockpitCardTemplate();
            cardTemplate.setChartName(chartName);
            // The offset is pageNum times pageSize. For example, pageIndex 2 with pageSize 12
            // starts at row 24.
            List<CockpitCardTemplate> list = cockpitCardTemplateService.listAll(pageNum*pageSize, pageSize, cardTemplate);
            JSONArray jsonArray = new JSONArray();
            // The icon URL base is built from the servlet request bound to the current thread
            // through Spring's RequestContextHolder, so the method depends on being called inside
            // a web request.
            String chartIconUrl = WebUtil.getRequestContextPath(((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest())+"/frame/pages/eianalysemis/cockpit/image";
            String realChartIconUrl = ClassPathUtil.getDeployWarPath()+"frame/pages/eianalysemis/cockpit/image";
            FileManagerUtil.isExistFileDir(realChartIconUrl, true);
            for (CockpitCardTemplate cockpitCardTemplate : list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("rowguid",cockpitCardTemplate.getRowguid());
                jsonObject.put("chartName",cockpitCardTemplate.getChartName());
                jsonObject.put("useCount",cockpitCardTemplate.getUseCount());
                // Templates with chart type "5" take their icon from the first TEMPLATEPIC
                // attachment, copied into the image directory and served from it. Other templates
                // use their stored chartIcon path appended to the context path.
                if("5".equals(cockpitCardTemplate.getChartType())) {
                    //获取图标文件
                    List<FrameAttachInfo> attachList = attachInfoNewService9.getAttachInfoList(cockpitCardTemplate.getRowguid(), "TEMPLATEPIC");
                    if(!attachList.isEmpty()){
                        FrameAttachInfo attachInfo = attachList.get(0);
                        FrameAttachStorage frameAttachStorage = attachInfoNewService9.getAttachStorageDetail(attachInfo.getAttachGuid());
                        InputStream in = frameAttachStorage.getContent();
                        byte[] data = toByteArray(in);
                        File file = FileManagerUtil.createFile(realChartIconUrl+File.separator+attachInfo.getAttachFileName());
                        // The file is written only when it does not already exist, so a changed
                        // attachment with the same file name keeps the earlier copy on disk.
                        if(!file.exists() && data != null) {
                            FileUtils.writeByteArrayToFile(file, data);
                        }
                        jsonObject.put("chartIcon", chartIconUrl+"/"+attachInfo.getAttachFileName());
                        frameAttachStorage.getContent().close();
                    }
                }else {
                    jsonObject.put("chartIcon",WebUtil.getRequestContextPath(((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest())+cockpitCardTemplate.getChartIcon());
                }
                jsonArray.add(jsonObject);
            }
            // The total uses the same chart-name filter without paging, so it can exceed the size
            // of the list.
            int count = cockpitCardTemplateService.countAll(cardTemplate);
            ret.putUserData("list",jsonArray.toString());
            ret.putUserData("total",count);
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }
    
    /**
     * Reads the stream to its end in 4096-byte chunks and returns all the bytes. For example,
     * 10000 bytes arrive as reads of 4096, 4096 and 1808 before read returns -1. The stream is not
     * closed here; the caller closes it.
     */
    private byte[] toByteArray(InputStream input) throws IOException{
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }
    
    /**
     * Returns one card's fields and the user's subscription flag, defaulting to "0". An unknown
     * card guid still succeeds, with an empty cardinfo object "{}".
     */
    public ReturnData getCardInfoByCardguid(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        String userguid = "";
        String cardguid = "";
        try {
            userguid = receiveData.getParam("userguid");
            cardguid = receiveData.getParam("cardguid");
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            if(StringUtil.isBlank(cardguid)){
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("cardguid参数不能为空");
                return ret;
            }
            
            CockpitCard card = cockpitCardService.getCockpitCardByRowguid(cardguid);
            
            CockpitNormOperate cockpitnormoperate = new CockpitNormOperateService().getSubscribeCard(userguid,cardguid);
            
            JSONObject cardInfo = new JSONObject();
            if (card != null) {
                cardInfo.put("cardguid", card.getRowguid());                
                cardInfo.put("cardname", card.getCardName());
                cardInfo.put("ordernum", card.getOrderNum());
                cardInfo.put("cardtemplatecode", card.getReturnChartCode());
                cardInfo.put("cardtype", card.getCardType());
                if(cockpitnormoperate != null && StringUtil.isNotBlank(cockpitnormoperate.getIsSubscribe())){
                    cardInfo.put("issubscribe", cockpitnormoperate.getIsSubscribe());
                }else{
                    cardInfo.put("issubscribe", "0");
                }
            }
            JSONObject columnResult = new JSONObject();
            // cardinfo is a JSON string nested inside the result object's own JSON string.
            columnResult.put("cardinfo", cardInfo.toJSONString());
            ret.putUserData("result", columnResult.toJSONString());
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * Subscribes the user to every card guid in a JSON array. Unlike the other handlers it reads
     * the camel-case keys userGuid and cardGuidList. An empty list is rejected first. Then, if any
     * card is already subscribed, the whole batch is rejected before any write. Each card then
     * gets a new operate row flagged "1", a call to the card service's cardSubscribe, a log row of
     * type "5" and audit entries.
     */
    public ReturnData subscribeCard(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String userGuid = receiveData.getParam("userGuid");
            String cardGuidList = receiveData.getParam("cardGuidList");
            List<String> cardGuids = JSON.parseArray(cardGuidList, String.class);
            // The empty-list check runs before the user check, so an empty list is reported even
            // for an unknown user.
            if(cardGuids.isEmpty()){
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("当前卡片暂未维护，请联系移动驾驶舱管理维护人员进行维护！");
                return ret;
            }
            if (StringUtil.isBlank(userGuid)) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("用户标识不能为空");
                return ret;
            }
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userGuid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            CockpitNormOperateService cockpitNormOperateService = new CockpitNormOperateService();
            // All cards are checked before any insert, so a batch containing one subscribed card
            // changes nothing.
            for(String cardGuid : cardGuids){
                if(cockpitNormOperateService.isSubscribeCard(userGuid, cardGuid)){
                    ret.setReturnStatus(ReturnStatus.OtherError);
                    ret.setDescription("卡片列表中存在已订阅的卡片"+cardGuid);
                    return ret;
                }
            }
            Date now = new Date();
            for (String cardGuid : cardGuids) {
                // A new operate row with a fresh guid is inserted for each card. No earlier row
                // for the same user and card is looked up, unlike subscribeNorm.
                CockpitNormOperate cockpitNormOperate = new CockpitNormOperate();
                cockpitNormOperate.setUserGuid(userGuid);
                cockpitNormOperate.setCardguid(cardGuid);
                cockpitNormOperate.setIsSubscribe("1");
                cockpitNormOperate.setRowguid(UUID.randomUUID().toString());
                cockpitNormOperate.setOperateDate(now);
                cockpitNormOperateService.insert(cockpitNormOperate);
                operateLogUtil.insertOperateLog("增加", "subscribeCard",
                        "新增了指标订阅记录", "cockpit_norm_operate",
                        null, "subscribeCard", "subscribeCard");
                cockpitCardService.cardSubscribe(cardGuid);
                operateLogUtil.insertOperateLog("修改", "subscribeCard",
                        "修改了指标订阅次数", "cockpit_norm",
                        null, "subscribeCard", "subscribeCard");
                CockpitNormLog cockpitNormLog = new CockpitNormLog();
                cockpitNormLog.setRowguid(UUID.randomUUID().toString());
                cockpitNormLog.setOperateDate(now);
                cockpitNormLog.setOperateType("5");
                cockpitNormLog.setUserGuid(userGuid);
                cockpitNormLog.setCardGuid(cardGuid);
                cockpitNormLogService.insert(cockpitNormLog);
                operateLogUtil.insertOperateLog("增加", "subscribeCard",
                        "新增了指标日志", "cockpit_norm_log",
                        null, "subscribeCard", "subscribeCard");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * Cancels one card subscription for userGuid and cardGuid. The user is not looked up, so the
     * subscription check alone decides. A card that is not subscribed gives OtherError with its
     * guid appended. A successful cancel writes a log row of type "6" and two audit entries.
     */
    public ReturnData cancelSubscribeCard(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String userGuid = receiveData.getParam("userGuid");
            String cardGuid = receiveData.getParam("cardGuid");
            CockpitNormOperateService cockpitNormOperateService = new CockpitNormOperateService();
            Date now = new Date();
            if (cockpitNormOperateService.isSubscribeCard(userGuid, cardGuid)) {
                cockpitNormOperateService.cancelSubscribeCard(userGuid, cardGuid);
                operateLogUtil.insertOperateLog("修改", "cancelSubscribeCard",
                        "修改了指标订阅次数", "cockpit_norm_operate",
                        null, "cancelSubscribeCard", "cancelSubscribeCard");
                CockpitNormLog cockpitNormLog = new CockpitNormLog();
                cockpitNormLog.setRowguid(UUID.randomUUID().toString());
                cockpitNormLog.setOperateDate(now);
                cockpitNormLog.setOperateType("6");
                cockpitNormLog.setUserGuid(userGuid);
                cockpitNormLog.setCardGuid(cardGuid);
                cockpitNormLogService.insert(cockpitNormLog);
                operateLogUtil.insertOperateLog("增加", "cancelSubscribeCard",
                        "新增了指标日志", "cockpit_norm_log",
                        null, "cancelSubscribeCard", "cancelSubscribeCard");
            }
            else {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("该卡片未订阅" + cardGuid);
                return ret;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }
    
    /**
     * Returns a page of the user's subscribed cards, each with its category and plate names when
     * linked. It also returns isShow "1" when the user has at least one handled feedback,
     * otherwise "0", and a related count from the card service.
     */
    public ReturnData getMySubscribeCardList(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String userGuid = receiveData.getParam("userGuid");
            // Paging defaults to index 0 and size 10 when the key is absent. A present but
            // non-numeric value throws, and the catch reports it.
            int pageIndex = receiveData.isContainsKey("pageIndex") ? Integer.parseInt(receiveData.getParam("pageIndex"))
                    : 0;
            int pageSize = receiveData.isContainsKey("pageSize") ? Integer.parseInt(receiveData.getParam("pageSize"))
                    : 10;
            JSONArray cardList = new JSONArray();
            CockpitPlateCateCardService cockpitPlateCateCardService = new CockpitPlateCateCardService();
            CockpitPlateCateService cockpitPlateCateService = new CockpitPlateCateService();
            CockpitPlateService cockpitPlateService = new CockpitPlateService();
            List<CockpitCard> list = cockpitCardService.getMySubscribeCardList(userGuid,pageIndex,pageSize);
            if(list != null && !list.isEmpty()){
                for (CockpitCard cockpitCard : list) {
                    JSONObject card = new JSONObject();
                    card.put("cardGuid",cockpitCard.getRowguid());
                    card.put("cardName",cockpitCard.getCardName());
                    card.put("cardHeight",cockpitCard.getCardHeight());
                    CockpitPlateCateCard plateCateCard = cockpitPlateCateCardService.getCockpitPlateCateCardByCardguid(cockpitCard.getRowguid());
                    if(plateCateCard != null){
                        // Category and plate are looked up separately from the same link row, so
                        // either name can be missing on its own.
                        CockpitPlateCate plateCate = cockpitPlateCateService.getDataBeanByRowguid(plateCateCard.getCateGuid());
                        if(plateCate != null){
                            card.put("catename", plateCate.getCateName());
                        }
                        CockpitPlate plate = cockpitPlateService.getDataBeanByRowguid(plateCateCard.getPlateGuid());
                        if(plate != null){
                            card.put("platename", plate.getPlateName());
                        }
                    }
                    cardList.add(card);
                }
            }
            CockpitFeedbackService cockpitFeedbackService = new CockpitFeedbackService();
            if(cockpitFeedbackService.getHandledFeedbackCount(userGuid) > 0) {
                ret.putUserData("isShow","1");
            }else {
                ret.putUserData("isShow","0");
            }
            // This count comes from its own query rather than the page, so it is not the size of
            // cardList.
            ret.putUserData("count",cockpitCardService.getRelatedCountByUserGuid(userGuid));
            ret.putUserData("cardList",cardList.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }
    
    /**
     * Returns three counts for the user: supervise items, red-light items, and warning results.
     * The warning count is taken by countAll on a result bean whose only set field is the user
     * guid.
     */
    public ReturnData getTodayWork(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String userguid = receiveData.getParam("userguid");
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

            CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
            CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();
            CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();
            int superviseCount = cockpitSuperviseService.getCockpitSuperviseAllCount(userguid);
            ret.putUserData("superviseCount", superviseCount);
            int redlightCount = cockpitRedLightService.getCockpitRedLightAllCount(userguid);
            ret.putUserData("redlightCount", redlightCount);
            CockpitWarningResult dataBean = new CockpitWarningResult();
            dataBean.setUserGuid(userguid);
            int warningresultCount = cockpitWarningResultService.countAll(dataBean);
            ret.putUserData("warningresultCount", warningresultCount);
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }
    
    /**
     * Makes one subscribed card the user's top card. The current top subscription is reset to "0",
     * then the chosen card's subscription is set to "1", which keeps at most one top per user
     * through this path. If the chosen card is not subscribed, the old top is still cleared and no
     * card ends up on top.
     */
    public ReturnData topCard(ReceiveData receiveData) throws Exception{
        ReturnData ret = new ReturnData();
        try {
            String userguid = receiveData.getParam("userguid");
            String cardguid = receiveData.getParam("cardguid");
            if (StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("用户标识不能为空");
                return ret;
            }
            if (StringUtil.isBlank(cardguid)) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("卡片标识不能为空");
                return ret;
            }
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            if (user == null) {
                ret.setReturnStatus(ReturnStatus.Error);
                ret.setDescription("未查询到此用户");
                return ret;
            }
            
            CockpitNormOperateService cockpitNormOperateService = new CockpitNormOperateService();
            CockpitNormOperate cockpitNormOperate = new CockpitNormOperate();
            cockpitNormOperate = cockpitNormOperateService.getTopSubscribeCard(userguid);
            if(cockpitNormOperate != null) {
                cockpitNormOperate.setIsTop("0");
                cockpitNormOperateService.update(cockpitNormOperate);
            }
            cockpitNormOperate = cockpitNormOperateService.getSubscribeCard(userguid, cardguid);
            if(cockpitNormOperate != null) {
                cockpitNormOperate.setIsTop("1");
                cockpitNormOperateService.update(cockpitNormOperate);
            }
            ret.setReturnStatus(ReturnStatus.OperateSuccess);
            ret.setDescription("置顶成功");
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }
    
    /**
     * Optionally clears the user's top card, then stores each listed card's order number on the
     * user's subscription. cardGuidList is net.sf.json array text such as
     * [{"cardguid":"c1","ordernum":1}]. It is parsed before the user checks, so malformed text is
     * reported as OtherSystemsError even when the user guid is blank.
     */
    public ReturnData sortCard(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String cancelTop = receiveData.getParam("cancelTop");
            String userguid = receiveData.getParam("userguid");
            String cardguidList = receiveData.getParam("cardGuidList");
            net.sf.json.JSONArray arry = net.sf.json.JSONArray.fromObject(cardguidList);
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

            CockpitNormOperateService cockpitNormOperateService = new CockpitNormOperateService();
            CockpitNormOperate cockpitNormOperate = new CockpitNormOperate();
            // Only a cancelTop of exactly "1" clears the top card. Any other value, including
            // absent, leaves it.
            if("1".equals(cancelTop)!= false) {            
                cockpitNormOperate = cockpitNormOperateService.getTopSubscribeCard(userguid);
                if(cockpitNormOperate != null) {
                    cockpitNormOperate.setIsTop("0");
                    cockpitNormOperateService.update(cockpitNormOperate);
                }
            }
            // The order is the user's own: it goes on the user's subscription of each card, not on
            // the card row that every user shares.
            for(int i = 0; i < arry.size(); i++) {
                // Listed cards the user has not subscribed to are skipped silently. The call still
                // reports success.
                cockpitNormOperate = cockpitNormOperateService.getSubscribeCard(userguid, arry.getJSONObject(i).getString("cardguid"));
                if(cockpitNormOperate != null) {
                    // getInt throws if ordernum is missing or not numeric, and the catch reports
                    // that as OtherSystemsError after earlier items were already updated.
                    cockpitNormOperate.setOrderNum(arry.getJSONObject(i).getInt("ordernum"));
                    cockpitNormOperateService.update(cockpitNormOperate);
                }
            }
            ret.setReturnStatus(ReturnStatus.OperateSuccess);
            ret.setDescription("排序成功");
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * 获取附件列表
     */
    private JSONArray getAttachList(FrameAttachInfoNewService9 attachInfoService, String clientGuid, String clientTag) {
        // Turns the attachments stored under a client guid and tag into JSON entries. Each entry
        // holds the file name, the length and a download URL, built from the current request's
        // complete URL plus the attachAction getContent path and the attachment guid. A null list
        // gives an empty array.
        List<FrameAttachInfo> attachList = attachInfoService.getAttachInfoList(clientGuid, clientTag);
        JSONArray attachs = new JSONArray();
        if (attachList != null) {
            for (FrameAttachInfo attachInfo : attachList) {
                JSONObject attach = new JSONObject();
                attach.put("attachFileName", attachInfo.getAttachFileName());
                attach.put("attachLength", attachInfo.getAttachLength());
                attach.put("attachUrl", WebUtil.getRequestCompleteUrl(
                        ContainerFactory.getContainInfo().getCurrentRequest()) + "/rest/attachAction/getContent?isCommondto=true&attachGuid="
                        + attachInfo.getAttachGuid());
                attachs.add(attach);
            }
        }
        return attachs;
    }

    /**
     * Reached through the API name getDatas. Returns a card's responsible unit and person, its
     * leader, the comma-joined names of its group leader, deputy and members with a count, and one
     * data-quality entry per distinct data source system of the card's norms. An unknown card
     * gives OtherSystemsError.
     */
    public ReturnData dataSource(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String cardGuid = receiveData.getParam("cardguid");
            CockpitNormService cockpitNormService = new CockpitNormService();
            
            CockpitCard card = cockpitCardService.getCockpitCardByRowguid(cardGuid);
            if(card == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("数据异常！");
                return ret;
            }
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameOuService9 frameOuService9 = new FrameOuService9(); 
            //数据提供单位、负责人
            FrameOu ou = frameOuService9.getOuByOuGuid(card.getLiableouguid());
            if(ou != null) {
                ret.putUserData("liableouname", ou.getOuname());
            }
            ret.putUserData("liableusername", frameUserService9.getUserNameByUserGuid(card.getLiableperguid()));
            
            //牵头领导
            ret.putUserData("leadername", frameUserService9.getUserNameByUserGuid(card.getLeaderguid()));

            //小组成员（组长、副组长、组员）
            String userNames =
                    getUserNamesByUserGuids(frameUserService9, card.getGroupleaderguid()) + ","
                            + getUserNamesByUserGuids(frameUserService9, card.getDeputygroupleaderguid()) + ","
                            + getUserNamesByUserGuids(frameUserService9, card.getGroupmemberguids());
            // The three parts are joined with commas even when a part is empty. The blank entries
            // are skipped by the count below.
            ret.putUserData("specialusername", userNames);
            int userNameCount = 0;
            String[] userNameArray = userNames.split(",");
            // For example, leader "A", no deputy and members "B,C" give "A,,B,C". Split on commas,
            // that yields A, empty, B and C, so usernum is 3. Trailing empty parts are dropped by
            // split and never counted.
            for (String userName : userNameArray) {
                if (StringUtil.isNotBlank(userName)) {
                    userNameCount++;
                }
            }
            ret.putUserData("usernum", userNameCount);
            
            //数据质量评估 = 指标
            JSONArray normArray = new JSONArray();
            List<CockpitNorm> normList = cockpitNormService.getNormListByCardGuid(cardGuid);
            // With no norms, the list is empty and the method returns at once with the people data
            // already set.
            if(normList == null || normList.isEmpty()) {
                ret.putUserData("dataattributelist", normArray.toJSONString());
                return ret;
            }
            JSONObject dataAttribute;
            Set<String> datasourcesysSet = new HashSet<>();
            for(CockpitNorm cockpitNorm : normList) {
                // HashSet.add returns false for a system already seen, so only the first norm of
                // each data source system supplies that entry's unit, person and last update time.
                if(datasourcesysSet.add(cockpitNorm.getDatasourcesys())) {
                    dataAttribute = new JSONObject();
                    dataAttribute.put("datasourcesys", cockpitNorm.getDatasourcesys());
                    ou = frameOuService9.getOuByOuGuid(cockpitNorm.getLiableou());
                    if(ou != null) {
                        dataAttribute.put("liableouname", ou.getOuname());
                    }
                    dataAttribute.put("liableusername", frameUserService9.getUserNameByUserGuid(cockpitNorm.getLiableperson()));
                    // The newest update date of the whole data source system is formatted to the
                    // minute, for example "2020-01-31 14:05".
                    dataAttribute.put("lastupdatedate", EpointDateUtil.convertDate2String(cockpitNormService.getNewUpdateDateByDatasourcesys(cockpitNorm.getDatasourcesys()), "yyyy-MM-dd HH:mm"));
                    normArray.add(dataAttribute);                    
                    }
            }
            ret.putUserData("dataattributelist", normArray.toJSONString());
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * Returns a card's group leader, deputy leader and other members, each with display name, unit
     * name, title, mobile and photo attachments. An unknown card gives OtherSystemsError. A blank
     * or unknown leader or deputy yields an empty object "{}".
     */
    public ReturnData groupUserInfoList(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String cardGuid = receiveData.getParam("cardguid");
            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameOuService9 frameOuService9 = new FrameOuService9(); 
            
            CockpitCard card = cockpitCardService.getCockpitCardByRowguid(cardGuid);
            if(card == null) {
                ret.setReturnStatus(ReturnStatus.OtherSystemsError);
                ret.setDescription("数据异常！");
                return ret;
            }
            //组长
            JSONObject leaderJSON = new JSONObject();
            String learderGuid = card.getGroupleaderguid();
            if(StringUtil.isNotBlank(learderGuid)) {
                FrameUser leader = frameUserService9.getUserByUserField("userguid", learderGuid);
                if(leader!= null) {
                    leaderJSON.put("username", leader.getDisplayName());
                    leaderJSON.put("ouname", frameOuService9.getOuNameByUserGuid(leader.getUserGuid()));
                    leaderJSON.put("duty", leader.getTitle());
                    leaderJSON.put("mobile", leader.getMobile());
                    leaderJSON.put("userphoto", getAttachList(new FrameAttachInfoNewService9(), leader.getUserGuid(), "userPicture"));
                }
            }
            ret.putUserData("leader", leaderJSON.toJSONString());

            //副组长
            JSONObject deputygroupleaderJSON = new JSONObject();
            String deputygroupleaderguid = card.getDeputygroupleaderguid();
            if(StringUtil.isNotBlank(deputygroupleaderguid)) {
                FrameUser deputygroupleader = frameUserService9.getUserByUserField("userguid", deputygroupleaderguid);
                if(deputygroupleader!= null) {
                    deputygroupleaderJSON.put("username", deputygroupleader.getDisplayName());
                    deputygroupleaderJSON.put("ouname", frameOuService9.getOuNameByUserGuid(deputygroupleader.getUserGuid()));
                    deputygroupleaderJSON.put("duty", deputygroupleader.getTitle());
                    deputygroupleaderJSON.put("mobile", deputygroupleader.getMobile());
                    deputygroupleaderJSON.put("userphoto", getAttachList(new FrameAttachInfoNewService9(), deputygroupleader.getUserGuid(), "userPicture"));
                }
            }
            ret.putUserData("deputygroupleader", deputygroupleaderJSON.toJSONString());

            //其他小组成员
            JSONArray userInfoList = new JSONArray();
            if(StringUtil.isNotBlank(card.getGroupmemberguids())) {
                // Member guids are comma-separated. A blank or unknown guid still adds an empty
                // object. For example, "u1,,u2" yields three entries with an empty middle one, so
                // the list length matches the split parts.
                String[] userGuids = card.getGroupmemberguids().split(",");
                JSONObject userJSON;
                for(String userGuid : userGuids) {
                    userJSON = new JSONObject();
                    if(StringUtil.isNotBlank(userGuid)) {
                        FrameUser user = frameUserService9.getUserByUserField("userguid", userGuid);
                        if(user!= null) {
                            userJSON.put("username", user.getDisplayName());
                            userJSON.put("ouname", frameOuService9.getOuNameByUserGuid(user.getUserGuid()));
                            userJSON.put("duty", user.getTitle());
                            userJSON.put("mobile", user.getMobile());
                            userJSON.put("userphoto", getAttachList(new FrameAttachInfoNewService9(), user.getUserGuid(), "userPicture"));
                        }
                    }
                    userInfoList.add(userJSON);
                }
            }
            ret.putUserData("userinfolist", userInfoList.toJSONString());
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }

    /**
     * Looks up every comma-separated guid in one call and joins the display names of the returned
     * users with commas, with no trailing comma. A blank input or an empty result gives "". The
     * name order follows the order the user service returns.
     */
    private String getUserNamesByUserGuids(FrameUserService9 frameUserService9, String userGuids) {
        if (StringUtil.isBlank(userGuids)) {
            return "";
        }
        List<FrameUser> userList =
                frameUserService9.getUserListByUserguids(StringUtil.change2ArrayList(userGuids.split(",")));
        if (userList == null || userList.isEmpty()) {
            return "";
        }
        StringBuilder userNames = new StringBuilder();
        int size = userList.size();
        for (int i = 0; i < size; ++i) {
            userNames.append(userList.get(i).getDisplayName());
            if (i < size - 1) {
                userNames.append(",");
            }
        }
        return userNames.toString();
    }

    /**
     * 个性化服务接口（通用）
     */
    public ReturnData genericCockpitAPI(ReceiveData receiveData) throws Exception {
        // Single entry point that chooses a handler by cockpitApiName. A name that matches no
        // branch returns a new ReturnData with its default status and no data.
        ReturnData ret = new ReturnData();
        CockpitRestDataService cockpitRestDataService = new CockpitRestDataService();    
        CockpitRestCardService cockpitRestCardService = new CockpitRestCardService();    
        CockpitRestFeedbackService cockpitRestFeedbackService = new CockpitRestFeedbackService();    
        CockpitRestRedLightService cockpitRestRedLightService = new CockpitRestRedLightService();
        CockpitRestSuperviseService cockpitRestSuperviseService = new CockpitRestSuperviseService();
        CockpitRestWarningService cockpitRestWarningService = new CockpitRestWarningService();
        new CockpitRestWebinfoService();
        try {
            // Each branch compares the exact name. Several names map to handlers with different
            // method names, for example getDatas goes to dataSource.
            String name = receiveData.getParam("cockpitApiName");
            if("getUserInfo".equals(name)){
                ret =  getUserInfo(receiveData);
            }else if("queryAllNorm".equals(name)){
                ret =  queryAllNorm(receiveData);
            }else if("queryAllWarningResult".equals(name)){
                ret =  queryAllWarningResult(receiveData);
            }else if("findAllNormWithSubscribe".equals(name)){
                ret =  findAllNormWithSubscribe(receiveData);
            }else if("mySubscribe".equals(name)){
                ret =  mySubscribe(receiveData);
            }else if("cancelSubscribeNorm".equals(name)){
                ret =  cancelSubscribeNorm(receiveData);
            }else if("subscribeNormWithType".equals(name)){
                ret =  subscribeNormWithType(receiveData);
            }else if("getPlateCate".equals(name)){
                ret =  getPlateCate(receiveData);
            }else if("getPlateByColumnguid".equals(name)){
                ret =  getPlateByColumnguid(receiveData);
            }else if("getCateByPlateguid".equals(name)){
                ret =  getCateByPlateguid(receiveData);
            }else if("getCardByCateguid".equals(name)){
                ret =  getCardByCateguid(receiveData);
            }else if("getCardTemplateListByChartName".equals(name)){
                ret =  getCardTemplateListByChartName(receiveData);
            }else if("getCardInfoByCardguid".equals(name)){
                ret =  getCardInfoByCardguid(receiveData);
            }else if("getOrganization".equals(name)){
                // getOrganization uses the red-light service of this package. The other red-light
                // names create the class of the same simple name in the normapi package, which is
                // a different class.
                ret = cockpitRestRedLightService.getOrganization(receiveData);
            }else if("launchRedLight".equals(name)){
                ret = new com.quaralia.cockpit.normapi.CockpitRestRedLightService().launchRedLight(receiveData);
            }else if("getRedLightList".equals(name)){
                ret = new com.quaralia.cockpit.normapi.CockpitRestRedLightService().getRedLightList(receiveData);
            }else if("redLightFeedback".equals(name)){
                ret = new com.quaralia.cockpit.normapi.CockpitRestRedLightService().redLightFeedback(receiveData);
            }else if("getRedLightDetail".equals(name)){
                ret = new com.quaralia.cockpit.normapi.CockpitRestRedLightService().getRedLightDetail(receiveData);
            }else if("finishRedLight".equals(name)){
                ret = new com.quaralia.cockpit.normapi.CockpitRestRedLightService().finishRedLight(receiveData);
            }else if("launchSupervise".equals(name)){
                ret = cockpitRestSuperviseService.launchSupervise(receiveData);
            }else if("getSuperviseList".equals(name)){
                ret = cockpitRestSuperviseService.getSuperviseList(receiveData);
            }else if("updateSupervise".equals(name)){
                ret = cockpitRestSuperviseService.updateSupervise(receiveData);
            }else if("superviseDelay".equals(name)){
                ret = cockpitRestSuperviseService.superviseDelay(receiveData);
            }else if("superviseFeedback".equals(name)){
                ret = cockpitRestSuperviseService.superviseFeedback(receiveData);
            }else if("superviseUrge".equals(name)){
                ret = cockpitRestSuperviseService.superviseUrge(receiveData);
            }else if("getCoordinationUnit".equals(name)){
                ret = cockpitRestSuperviseService.getCoordinationUnit(receiveData);
            }else if("superviseCoordinate".equals(name)){
                ret = cockpitRestSuperviseService.superviseCoordinate(receiveData);
            }else if("pushCoordinateResult".equals(name)){
                ret = cockpitRestSuperviseService.pushCoordinateResult(receiveData);
            }else if("forwardSupervise".equals(name)){
                ret = cockpitRestSuperviseService.forwardSupervise(receiveData);
            }else if("applySuperviseDelay".equals(name)){
                ret = cockpitRestSuperviseService.applySuperviseDelay(receiveData);
            }else if("handleSuperviseDelay".equals(name)){
                ret = cockpitRestSuperviseService.handleSuperviseDelay(receiveData);
            }else if("getSuperviseDetail".equals(name)){
                ret = cockpitRestSuperviseService.getSuperviseDetail(receiveData);
            }else if("finishSupervise".equals(name)){
                ret = cockpitRestSuperviseService.finishSupervise(receiveData);
            }else if("getWarningRuleCondition".equals(name)){
                ret = cockpitRestWarningService.getWarningRuleCondition(receiveData);
            }else if("insertWarningDoubleRule".equals(name)){
                ret = cockpitRestWarningService.insertWarningDoubleRule(receiveData);
            }else if("insertWarningSignleRule".equals(name)){
                ret = cockpitRestWarningService.insertWarningSignleRule(receiveData);
            }else if("getWarningRuleDetail".equals(name)){
                ret = cockpitRestWarningService.getWarningRuleDetail(receiveData);
            }else if("subscribeCard".equals(name)){
                ret = this.subscribeCard(receiveData);
            }else if("cancelSubscribeCard".equals(name)){
                ret = this.cancelSubscribeCard(receiveData);
            }else if("getMySubscribeCardList".equals(name)){
                ret = this.getMySubscribeCardList(receiveData);
            }else if("insertFeedback".equals(name)){
                // The feedback names also go to the normapi package's class, not to the
                // cockpitRestFeedbackService created above.
                ret = new com.quaralia.cockpit.normapi.CockpitRestFeedbackService().insertFeedback(receiveData);
            }else if("getMyFeedbackList".equals(name)){
                ret = new com.quaralia.cockpit.normapi.CockpitRestFeedbackService().getMyFeedbackList(receiveData);
            }else if("getMyFeedbackDetail".equals(name)){
                ret = new com.quaralia.cockpit.normapi.CockpitRestFeedbackService().getMyFeedbackDetail(receiveData);
            }else if("getNormData".equals(name)){
                ret = cockpitRestDataService.getNormData(receiveData);
            }else if("getCardNormData".equals(name)){
                ret = cockpitRestDataService.getCardNormData(receiveData);
            }else if("cardForward".equals(name)){
                ret = cockpitRestCardService.cardForward(receiveData);
            }else if("cardAccess".equals(name)){
                ret = cockpitRestCardService.cardAccess(receiveData);
            }else if("getTodayWork".equals(name)){
                ret = this.getTodayWork(receiveData);
            }else if("topCard".equals(name)){
                ret = this.topCard(receiveData);
            }else if("sortCard".equals(name)){
                ret = this.sortCard(receiveData);
            }else if("getWarningInfoList".equals(name)){
                ret = cockpitRestWarningService.getWarningInfoList(receiveData);
            }else if("getWarningCardInfoList".equals(name)){
                ret = cockpitRestWarningService.getWarningCardInfoList(receiveData);
            }else if("getWarningCardInfoDetail".equals(name)){
                ret = cockpitRestWarningService.getWarningCardInfoDetail(receiveData);
            }else if("getWarningCardHistory".equals(name)){
                ret = cockpitRestWarningService.getWarningCardHistory(receiveData);
            }else if("editComputeStatus".equals(name)){
                ret = cockpitRestWarningService.editComputeStatus(receiveData);
            }else if("getDatas".equals(name)){
                ret = this.dataSource(receiveData);
            }else if("groupUserInfoList".equals(name)){
                ret = this.groupUserInfoList(receiveData);
            }
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        return ret;
    }
}
