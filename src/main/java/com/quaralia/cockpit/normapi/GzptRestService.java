/*
 * Handles requests by reading parameters from a ReceiveData, querying or updating cockpit
 * applications, indicators (norms) and indicator sets through service objects, and packing the
 * outcome into a ReturnData, mostly as JSON strings. The application handlers list a unit's
 * applications and change or remove one application. They send apptype "3" to info-detail records
 * and every other apptype to project records. The indicator handlers load norms and their results,
 * then pick one of three private shapers by normtype ("1", "2" or "4") to build the value payload,
 * and add chart and field-name metadata. Each public handler catches errors and reports them
 * through the return status and description instead of throwing. Calls share no state other than
 * the static attachment path.
 */
package com.quaralia.cockpit.normapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.cockpit.cockpitnorm.CockpitNormResultConfAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormFieldname;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSetRelate;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormFieldnameService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetRelateService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.common.CodeDic;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailService;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * 跳转工作台接口
 */
public class GzptRestService
{

    /**
     * URL prefix for fetching attachment content; getIndexResult appends the attachment guid to
     * build imageurl, so guid "abc" gives this prefix followed by "abc".
     */
    private static String attachPath = "/rest/attachAction/getContent?isCommondto=true&attachGuid=";

    /**
     * 全部应用查询接口
     * 
     * @param receiveData
     *            查询条件
     *            ouguid：用户所在单位guid
     *            appname：应用名称
     *            apptype：应用类型
     *            field：应用领域
     *            status：应用状态
     * @return 接口返回结果： detaillist：应用详细列表
     */
    public ReturnData getApplicaionStatistics(ReceiveData receiveData) throws Exception {
        // Every exit path returns this same object: on success it carries detaillist, on failure a
        // status and description.
        ReturnData ret = new ReturnData();
        // Declared outside the try so the finally block can close its DAO; it is still null if an
        // exception occurs before it is constructed below, and the null check then skips closing.
        FrameOuService9 ouService = null;
        CockpitProjectService cprojectService = new CockpitProjectService();

        try {
            // ouguid is read without a presence check and is required in effect, because the unit
            // lookup below rejects the request when no unit matches it.
            String ouguid = receiveData.getParam("ouguid");
            // The optional filters default to an empty string when absent and are passed to
            // listGzptAll as they are; that query decides how an empty value filters.
            String apptype = "";
            String field = "";
            String status = "";
            String appname = "";
            if (receiveData.isContainsKey("apptype")) {
                apptype = receiveData.getParam("apptype");
            }
            if (receiveData.isContainsKey("field")) {
                field = receiveData.getParam("field");
            }
            if (receiveData.isContainsKey("status")) {
                status = receiveData.getParam("status");
            }

            if (receiveData.isContainsKey("appname")) {
                appname = receiveData.getParam("appname");
            }

            ouService = new FrameOuService9();
            // If no unit is found, the request ends with OtherError before any application query
            // runs.
            FrameOu ou = ouService.getOuByOuField("ouguid", ouguid);
            if (ou == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                ret.setDescription("部门获取失败，请联系管理员");
                return ret;
            }
            // 获取该单位的所有应用
            List<Record> rlist = cprojectService.listGzptAll(ouguid, apptype, field, status, appname);
            // Normalizes each row so the client never gets null for these keys: blank field and
            // screenurl become "", and blank status becomes the number 0 while a non-blank status
            // stays a string. For example, status null is sent as 0 and status "1" as "1".
            for (Record r : rlist) {
                r.set("field", StringUtil.isBlank(r.getStr("field")) ? "" : r.getStr("field"));
                r.set("screenurl", StringUtil.isBlank(r.getStr("screenurl")) ? "" : r.getStr("screenurl"));
                r.set("status", StringUtil.isBlank(r.getStr("status")) ? 0 : r.getStr("status"));// 默认0
            }

            // The list is serialized to a JSON string and stored under detaillist, not as a
            // structured object.
            ret.putUserData("detaillist", JsonUtil.objectToJson(rlist).toString());
            return ret;
        }
        catch (Exception e) {
            // Any exception, including one from the services, becomes OtherSystemsError with the
            // exception message, so callers receive a ReturnData instead of a thrown exception.
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        finally {
            // Closes the database access opened by the unit service; it runs on every path,
            // including the early return for a missing unit.
            if (ouService != null) {
                ouService.getDao().close();
            }
        }

    }

    /**
     * 应用上线接口
     * 
     * @param receiveData
     *            查询条件 appguid：应用guid apptype：应用类型
     * @return 接口返回结果
     */
    public ReturnData onlineApplicaion(ReceiveData receiveData) throws Exception {
        // appguid is looked up in the store that apptype selects, so a wrong apptype yields the
        // not-found error even when the guid exists in the other store.
        ReturnData ret = new ReturnData();
        FrameOuService9 ouService = null;
        CockpitProjectService cprojectService = new CockpitProjectService();
        CockpitInfoDetailService infoService = new CockpitInfoDetailService();
        try {
            String appguid = receiveData.getParam("appguid");
            String apptype = receiveData.getParam("apptype");
            // apptype "3" updates an info-detail record; any other value, including null when the
            // parameter is absent, goes to the project branch.
            if ("3".equals(apptype)) {
                CockpitInfoDetail info = infoService.getWebinfoInfomation(appguid);
                if (info == null) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                    ret.setDescription("未找到应用，请检查appguid、apptype参数");
                    return ret;
                }
                // Going online writes status "1" for both record kinds, and deleteApplicaion
                // checks that same value to refuse deletion.
                info.setStatus("1");
                infoService.update(info);
            }
            else {
                CockpitProject project = cprojectService.getCockpitProject(appguid);
                if (project == null) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                    ret.setDescription("未找到应用，请检查appguid、apptype参数");
                    return ret;
                }
                // 1更改发布状态
                project.setStatus("1");
                cprojectService.update(project);
            }

            // Success is reported through the user-data keys success and description, and the
            // return status is left at the value ReturnData starts with.
            ret.putUserData("success", "1");
            ret.putUserData("description", "发布成功");
            return ret;
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        finally {
            if (ouService != null) {
                ouService.getDao().close();
            }
        }

    }
    
    /**
     * 应用下线接口
     * 
     * @param receiveData
     *            查询条件 appguid：应用guid apptype：应用类型
     * @return 接口返回结果
     */
    public ReturnData offlineApplicaion(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        FrameOuService9 ouService = null;
        CockpitProjectService cprojectService = new CockpitProjectService();
        CockpitInfoDetailService infoService = new CockpitInfoDetailService();
        try {
            String appguid = receiveData.getParam("appguid");
            String apptype = receiveData.getParam("apptype");
            // Routing matches onlineApplicaion: apptype "3" selects info-detail records, anything
            // else selects projects.
            if ("3".equals(apptype)) {
                CockpitInfoDetail info = infoService.getWebinfoInfomation(appguid);
                if (info == null) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                    ret.setDescription("未找到应用，请检查appguid、apptype参数");
                    return ret;
                }
                // Going offline sets status "2" on info-detail records but "0" on projects below;
                // both differ from "1", so either record can be deleted afterwards.
                info.setStatus("2");
                infoService.update(info);
            }
            else {
                CockpitProject project = cprojectService.getCockpitProject(appguid);
                if (project == null) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                    ret.setDescription("未找到应用，请检查appguid、apptype参数");
                    return ret;
                }
                // 0更改发布状态
                project.setStatus("0");
                cprojectService.update(project);
            }

            ret.putUserData("success", "1");
            ret.putUserData("description", "下线成功");
            return ret;
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        finally {
            if (ouService != null) {
                ouService.getDao().close();
            }
        }

    }
    
    /**
     * 应用删除接口
     * 
     * @param receiveData
     *            查询条件 appguid：应用guid  apptype：应用类型
     * @return 接口返回结果
     */
    public ReturnData deleteApplicaion(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        FrameOuService9 ouService = null;
        CockpitProjectService cprojectService = new CockpitProjectService();
        CockpitInfoDetailService infoService = new CockpitInfoDetailService();
        try {
            String appguid = receiveData.getParam("appguid");
            String apptype = receiveData.getParam("apptype");
            if ("3".equals(apptype)) {
                CockpitInfoDetail info = infoService.getWebinfoInfomation(appguid);
                if (info == null) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                    ret.setDescription("未找到应用，请检查appguid、apptype参数");
                    return ret;
                }
                // Deletion is refused while status is "1", the value onlineApplicaion writes, so
                // an application must be taken offline first; a null or any other status passes
                // this check.
                if("1".equals(info.getStatus())) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                    ret.setDescription("启用状态下的应用无法删除");
                    return ret;
                }
                // Deletes by the request's appguid, the same key used for the lookup above.
                infoService.deleteByGuid(appguid);
            }
            else {
                CockpitProject project = cprojectService.getCockpitProject(appguid);
                if (project == null) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                    ret.setDescription("未找到应用，请检查appguid、apptype参数");
                    return ret;
                }
                if("1".equals(project.getStatus())) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                    ret.setDescription("启用状态下的应用无法删除");
                    return ret;
                }
                cprojectService.deleteByGuid(appguid);
            }
            
            ret.putUserData("success", "1");
            ret.putUserData("description", "删除成功");
            return ret;
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
            return ret;
        }
        finally {
            if (ouService != null) {
                ouService.getDao().close();
            }
        }

    }
    
    /**
     * 获取指标结果
     * @param receiveData
     * @return
     */
    public ReturnData getIndexResult(ReceiveData receiveData) {
        // This method catches everything and returns ret at the end, so if a later step throws,
        // the caller still gets the user data collected up to that point along with the error
        // status.
        ReturnData ret = new ReturnData();
        try {
            CockpitNormFieldnameService service = new CockpitNormFieldnameService();
            // The indicator guid arrives under the parameter name indexguid.
            String normguid = receiveData.getParam("indexguid");
            CockpitNorm cockpitNorm = new CockpitNormService().getNormByGuid(normguid);
            if (cockpitNorm == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("指标不存在");
                return ret;
            }
            //指标数据
            String baseOuGuid ="";
            List<CockpitNormResult> cockpitNormResults = new CockpitNormResultService().listCockpitNormResultByNormguid(normguid,baseOuGuid);
            String normtype = cockpitNorm.getNormtype();
            String timewindow = cockpitNorm.getTimewindow();
            Object data = null;
            // A blank normtype leaves value unset; an unrecognized non-blank type stores the
            // toString of a plain Object.
            if(StringUtil.isNotBlank(normtype)){
                switch (normtype) {
                    case "1":
                        data = getSingleNormData(timewindow, cockpitNormResults);
                        break;
                    case "2":
                        data = getMultiNormData(cockpitNormResults);
                        break;
                    case "4":
                        data =getListNormData(cockpitNormResults);
                        break;
                    default:
                        data = new Object();
                        break;
                }
                // value is stored as text: a number becomes its decimal string, and a list or JSON
                // array becomes its string form.
                ret.putUserData("value",data.toString());
            }
            // When a chart type is configured, the response also carries chart metadata; otherwise
            // only resulttype is set, derived from normtype.
            if(StringUtil.isNotBlank(cockpitNorm.getStr("charttype"))) {
                // resulttype is the configured chart type followed by ",5"; for example, charttype
                // "3" gives "3,5".
                ret.putUserData("resulttype",cockpitNorm.getStr("charttype")+",5");
                ret.putUserData("normtype",cockpitNorm.getNormtype());
                // The option attachment guid comes from the result-conf action, and imageurl is
                // added only when that attachment exists.
                String attachguid = new CockpitNormResultConfAction().getOption(cockpitNorm);
                FrameAttachInfo attach = new FrameAttachInfoNewService9().getAttachInfoDetail(attachguid);
                if(attach !=null) {
                    String imageurl =attachPath+attachguid; 
                    ret.putUserData("imageurl",imageurl);
                }
                // Field names are looked up by the norm's row guid. When found, they are sent as
                // six single-key objects in the fixed order fieldcount, fielddim, fielddim2 to
                // fielddim5, with each blank name sent as "".
                CockpitNormFieldname fieldname = service.getCockpitNormFieldnameByNormguid(cockpitNorm.getRowguid());
                JSONArray array =new JSONArray();
                if(fieldname != null) {
                    JSONObject obj =new JSONObject();
                    obj.put("fieldcount",StringUtil.isBlank(fieldname.getFieldcountName()) ? "": fieldname.getFieldcountName());
                    array.add(obj);
                    obj =new JSONObject();
                    obj.put("fielddim",StringUtil.isBlank(fieldname.getFielddimName()) ? "": fieldname.getFielddimName());
                    array.add(obj);
                    obj =new JSONObject();
                    obj.put("fielddim2",StringUtil.isBlank(fieldname.getFielddim2Name()) ? "": fieldname.getFielddim2Name());
                    array.add(obj);
                    obj =new JSONObject();
                    obj.put("fielddim3",StringUtil.isBlank(fieldname.getFielddim3Name()) ? "": fieldname.getFielddim3Name());
                    array.add(obj);
                    obj =new JSONObject();
                    obj.put("fielddim4",StringUtil.isBlank(fieldname.getFielddim4Name()) ? "": fieldname.getFielddim4Name());
                    array.add(obj);
                    obj =new JSONObject();
                    obj.put("fielddim5",StringUtil.isBlank(fieldname.getFielddim5Name()) ? "": fieldname.getFielddim5Name());
                    array.add(obj);
                    ret.putUserData("fieldname",JsonUtil.objectToJson(array).toString());
                }else {
                    ret.putUserData("fieldname","");
                }
            }else {
                // Without a chart type, normtype "1" maps to resulttype "1", and every other
                // normtype, including blank, maps to "5".
                ret.putUserData("resulttype","1".equals(cockpitNorm.getNormtype()) ? "1" : "5");
            }
        }catch(Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }
    
    /**
     * 指标查询
     * @param receiveData
     * @return
     */
    public ReturnData searchIndexResult(ReceiveData receiveData) {
        ReturnData ret = new ReturnData();
        try {
            // A missing normname becomes "" before it is passed to getNormListWithResult; a null
            // or empty result list ends with NoExistStatus.
            String normname = receiveData.isContainsKey("normname") ? receiveData.getParam("normname") : "";
            List<CockpitNorm> normList = new CockpitNormService().getNormListWithResult(normname);
            if(normList == null || normList.isEmpty()) {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("无结果");
                return ret;
            }
            JSONArray normArray = new JSONArray();
            // Each matched norm triggers its own result query, so the number of queries grows with
            // the number of matched norms.
            for(CockpitNorm cockpitNorm :normList) {
                JSONObject normObject =new JSONObject();
                normObject.put("normname", cockpitNorm.getNormname());
                normObject.put("normguid", cockpitNorm.getRowguid());
                //指标数据
                String baseOuGuid ="";
                List<CockpitNormResult> cockpitNormResults = new CockpitNormResultService().listCockpitNormResultByNormguid(cockpitNorm.getRowguid(),baseOuGuid);
                String normtype = cockpitNorm.getNormtype();
                String timewindow = cockpitNorm.getTimewindow();
                Object data = null;
                if(StringUtil.isNotBlank(normtype)){
                    switch (normtype) {
                        case "1":
                            data = getSingleNormData(timewindow, cockpitNormResults);
                            break;
                        case "2":
                            data = getMultiNormData(cockpitNormResults);
                            break;
                        case "4":
                            data =getListNormData(cockpitNormResults);
                            break;
                        default:
                            data = new Object();
                            break;
                    }
                    // value is put here as the object itself, so the final JSON nests it as a
                    // number, array or object, whereas getIndexResult stores it as a string.
                    normObject.put("value",data);
                }
                if(StringUtil.isNotBlank(cockpitNorm.getStr("charttype"))) {
                    // resulttype here is the bare chart type, without the ",5" suffix that
                    // getIndexResult adds.
                    normObject.put("resulttype",cockpitNorm.getStr("charttype"));
                }else {
                    normObject.put("resulttype","1".equals(cockpitNorm.getNormtype()) ? "1" : "5");
                }
                normArray.add(normObject);
            }
            // The whole array is serialized once into the result key.
            ret.putUserData("result", normArray.toJSONString());
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    private Object getSingleNormData(String timewindow, List<CockpitNormResult> cockpitNormResults) {
        // Builds the value for normtype "1" in one of three shapes: 0 or an empty list when there
        // are no results, a single number when the first result has no time window, or otherwise a
        // list of maps with timeWindow and data.
        List<Map<String, Object>> resultList = new ArrayList<>();
        // With no results, the norm's own timewindow decides the empty shape: blank gives the
        // number 0 and set gives an empty list, matching the type the client would get if data
        // were present.
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            if (StringUtil.isBlank(timewindow)) {
                return 0;
            }
            else {
                return new ArrayList<>();
            }
        }

        // Only the first result's time window is checked; if it is blank, only that result's
        // fieldCount is returned and any further results are ignored.
        if (StringUtil.isBlank(cockpitNormResults.get(0).getFieldTimewindow())) {
            CockpitNormResult cockpitNormResult = cockpitNormResults.get(0);
            Double fieldCount = cockpitNormResult.getFieldCount();
            return fieldCount;
        }

        // For example, results (w1, 10.0) and (w2, 12.0) give [{timeWindow:w1, data:10.0},
        // {timeWindow:w2, data:12.0}], in the order of the input list.
        for (CockpitNormResult result : cockpitNormResults) {
            Map<String, Object> map = new HashMap<>();
            map.put("timeWindow", result.getFieldTimewindow());
            map.put("data", result.getFieldCount());
            resultList.add(map);
        }
        return resultList;
    }

    private Object getMultiNormData(List<CockpitNormResult> cockpitNormResults) {
        // Empty results give an empty list, whatever the time-window setting.
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            return new ArrayList<>();
        }
        // The first result's time window again selects the shape: blank gives a flat array, and
        // non-blank groups the rows by time window.
        if (StringUtil.isBlank(cockpitNormResults.get(0).getFieldTimewindow())) {
            JSONArray resultList = new JSONArray();
            for (CockpitNormResult result : cockpitNormResults) {
                JSONObject obj = new JSONObject();
                // i from 0 to 4 maps to the suffixes "", "2", "3", "4" and "5". It reads columns
                // fielddim to fielddim5 and writes keys dimension to dimension5, leaving out blank
                // ones, so a row with fielddim "A" and fielddim3 "C" yields {dimension:A,
                // dimension3:C, data:...}.
                for (int i = 0; i < 5; i++) {
                    String index = i == 0 ? "" : Integer.toString(i + 1);
                    if (StringUtil.isNotBlank(result.getStr("fielddim" + index))) {
                        obj.put("dimension" + index, result.getStr("fielddim" + index));
                    }
                }
                obj.put("data", result.getFieldCount());
                resultList.add(obj);
            }
            return resultList;
        }else {
            // The LinkedHashMap keeps time windows in the order they first appear in the results,
            // and that order becomes the order of the output list.
            Map<String, List<Map<String, Object>>> multiResultMap = new LinkedHashMap<>();
            for (CockpitNormResult result : cockpitNormResults) {
                String fieldTimewindow = result.getFieldTimewindow();
                List<Map<String, Object>> dimensionList = multiResultMap.get(fieldTimewindow);
                // Each time window's list is created on its first row; later rows with that window
                // find the list non-empty and append to it.
                if (CollectionUtils.isEmpty(dimensionList)) {
                    dimensionList = new ArrayList<>();
                    multiResultMap.put(fieldTimewindow, dimensionList);
                }
                Map<String, Object> map = new HashMap<>();
                for (int i = 0; i < 5; i++) {
                    String index = i == 0 ? "" : Integer.toString(i + 1);
                    if (StringUtil.isNotBlank(result.getStr("fielddim" + index))) {
                        map.put("dimension" + index, result.getStr("fielddim" + index));
                    }
                }
                map.put("data", result.getFieldCount());
                dimensionList.add(map);
            }
            // For example, rows (w1,A,3), (w1,B,5) and (w2,A,4) give [{timeWindow:w1,
            // data:[{dimension:A,data:3},{dimension:B,data:5}]}, {timeWindow:w2,
            // data:[{dimension:A,data:4}]}].
            Set<String> timeWindowSet = multiResultMap.keySet();
            List<Map<String, Object>> multiResultList = new ArrayList<>();
            for (String timeWindow : timeWindowSet) {
                Map<String, Object> item = new HashMap<>();
                item.put("timeWindow", timeWindow);
                item.put("data", multiResultMap.get(timeWindow));
                multiResultList.add(item);
            }
            return multiResultList;
        }
    }

    private Object getListNormData(List<CockpitNormResult> cockpitNormResults) {
        // Empty results give an empty list, matching the other shapers.
        if (CollectionUtils.isEmpty(cockpitNormResults)) {
            return new ArrayList<>();
        }
        JSONArray resultList = new JSONArray();
        // Each result holds one row as JSON object text. Blank texts are skipped, so the output
        // can be shorter than the input, and text that fails to parse throws, which the calling
        // handler reports as OtherSystemsError.
        for (CockpitNormResult cockpitNormResult : cockpitNormResults) {
            String resultjson = cockpitNormResult.getResultjson();
            if (StringUtil.isBlank(resultjson)) {
                continue;
            }
            JSONObject rowData = JSONObject.parseObject(resultjson);
            resultList.add(rowData);
        }
        return resultList;
    }
    
    /**
     * 获取用户指标集
     * @param receiveData
     * @return
     */
    public ReturnData searchNormSetsByUser(ReceiveData receiveData){
        // The services are created before the try, so a failure in their constructors reaches the
        // caller instead of being reported in ret.
        FrameOuService9 frameOuService9 = new FrameOuService9();
        CockpitNormSetService setService = new CockpitNormSetService();
        ReturnData ret = new ReturnData();
        try {
            // userguid is required; a blank value ends the request with NoExistStatus and a prompt
            // message.
            String userguid = receiveData.getParam("userguid");
            if(StringUtil.isNotBlank(userguid)) {
                FrameOu ou = frameOuService9.getOuByUserGuid(userguid);
                if(ou != null) {
                    // The units to search come from listOUByGuid, called on the user's own unit
                    // guid with the argument 4; its result list defines the scope of the set
                    // query.
                    List<FrameOu> ouList = frameOuService9.listOUByGuid(ou.getOuguid(), 4);
                    String ouguids = "";
                    // Joins the unit guids with "','" between them and no outer quotes: units a, b
                    // and c give a','b','c, and a single unit gives just its guid.
                    for(FrameOu o : ouList) {
                        if(StringUtil.isNotBlank(ouguids)) {
                            ouguids = ouguids +"','"+o.getOuguid();
                        }else {
                        	ouguids = ouguids +o.getOuguid();
                        }
                    }
                	List<CockpitNormSet> setList = setService.getAllNormSetListByOuGuids(ouguids);
                    JSONArray setArray = new JSONArray();
                    for(CockpitNormSet set : setList) {
                        JSONObject setJosn = new JSONObject();
                        setJosn.put("id", set.getRowguid());
                        setJosn.put("name", set.getNormSetname());
                        setJosn.put("pid", set.getParentguid());
                        //查询该指标集下面是否有子指标集 1：有 0无
                        List<CockpitNormSet> childset = setService.getNormSetTreeList(null,set.getRowguid());
                        int hasChildSet = 0;
                        if(childset.size() > 0) {
                        	hasChildSet = 1;
                        }
                        setJosn.put("haschild",hasChildSet);
                        setArray.add(setJosn);
                    }
                    // Sets are returned in the order getAllNormSetListByOuGuids supplies them.
                    ret.putUserData("normSetList",setArray.toJSONString());
                }else {
                    ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                    ret.setDescription("无法找到该用户所在部门!");
                }
            }else {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("请输入用户标识!");
            }
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }
    
    /**
     * 查询用户的指标
     * @param receiveData
     * @return
     */
    public ReturnData searchNormByUser(ReceiveData receiveData){
        FrameOuService9 frameOuService9 = new FrameOuService9();
        CockpitNormService normService = new CockpitNormService();
        CockpitNormSetRelateService relateService = new CockpitNormSetRelateService();
        ReturnData ret = new ReturnData();
        try {
            String userguid = receiveData.getParam("userguid");
            // setguid is optional; when it is absent, an empty string is passed to
            // getNormListWithResultByLableOu.
            String setguid = receiveData.isContainsKey("setguid") ? receiveData.getParam("setguid") : "";
            if(StringUtil.isNotBlank(userguid)) {
                FrameOu ou = frameOuService9.getOuByUserGuid(userguid);
                if(ou != null) {
                    List<FrameOu> ouList = frameOuService9.listOUByGuid(ou.getOuguid(), 4);
                    String ouguids = "";
                    // Unit guids are joined with "','" exactly as in searchNormSetsByUser.
                    for(FrameOu o : ouList) {
                        if(StringUtil.isNotBlank(ouguids)) {
                            ouguids = ouguids +"','"+o.getOuguid();
                        }else {
                        	ouguids = ouguids +o.getOuguid();
                        }
                    }
            		List<CockpitNorm> normList = normService.getNormListWithResultByLableOu(ouguids, setguid);
            		// A null or empty norm list ends with NoExistStatus rather than an empty
            		// result array.
            		if(normList != null && !normList.isEmpty()) {
                        JSONArray normArray = new JSONArray();
                        for(CockpitNorm cockpitNorm :normList) {
                            JSONObject normObject =new JSONObject();
                            normObject.put("normname", cockpitNorm.getNormname());
                            normObject.put("normguid", cockpitNorm.getRowguid());
                            // The norm's set memberships are joined with plain commas, unlike the
                            // unit guids: sets s1 and s2 give s1,s2, and a norm in no set gets "".
                            List<CockpitNormSetRelate> relateList = relateService.findbynormguid(cockpitNorm.getRowguid());
                            String setguids = "";
                            for(CockpitNormSetRelate relate : relateList) {
                                if(StringUtil.isNotBlank(setguids)) {
                                    setguids = setguids +","+relate.getSetguid();
                                }else {
                                	setguids = setguids +relate.getSetguid();
                                }
                            }
                            normObject.put("normsetguids", setguids);
                            //指标数据
                            List<CockpitNormResult> cockpitNormResults = new CockpitNormResultService().listCockpitNormResultByNormguid(cockpitNorm.getRowguid(),null);
                            String normtype = cockpitNorm.getNormtype();
                            String timewindow = cockpitNorm.getTimewindow();
                            Object data = null;
                            // Value shaping and resulttype follow searchIndexResult: value is
                            // nested as an object, and resulttype is the bare chart type or is
                            // derived from normtype.
                            if(StringUtil.isNotBlank(normtype)){
                                switch (normtype) {
                                    case "1":
                                        data = getSingleNormData(timewindow, cockpitNormResults);
                                        break;
                                    case "2":
                                        data = getMultiNormData(cockpitNormResults);
                                        break;
                                    case "4":
                                        data =getListNormData(cockpitNormResults);
                                        break;
                                    default:
                                        data = new Object();
                                        break;
                                }
                                normObject.put("value",data);
                            }
                            if(StringUtil.isNotBlank(cockpitNorm.getStr("charttype"))) {
                                normObject.put("resulttype",cockpitNorm.getStr("charttype"));
                            }else {
                                normObject.put("resulttype","1".equals(cockpitNorm.getNormtype()) ? "1" : "5");
                            }
                            normArray.add(normObject);
                        }
                        ret.putUserData("result", normArray.toJSONString());
            		}else {
                        ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                        ret.setDescription("无结果");
            		}
                }else {
                    ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                    ret.setDescription("无法找到该用户所在部门!");
                }
            }else {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("请输入用户标识!");
            }
        }catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

}
