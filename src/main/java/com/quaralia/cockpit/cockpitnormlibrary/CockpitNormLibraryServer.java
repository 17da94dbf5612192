/*
 * Serves JSON endpoints for a norm library page: the organisation list, norm search, the norm list
 * with its count, norm detail, a basket of selected norms, the caller's apply count and cancelling
 * an apply's workflow. Most endpoints take an encoded body, decode it with EncodeUtil and pass it
 * to getParam, which trims a fixed wrapper before turning the JSON into a map. Data comes from the
 * service fields, and replies are built as fastjson objects, usually under a "custom" or list key,
 * then returned as strings. The caller's OU from userSession scopes the basket flag, the norm list
 * and apply lookups.
 */
package com.quaralia.cockpit.cockpitnormlibrary;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormApply;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormLibraryService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.code.EncodeUtil;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.message.impl.MessagesCenterService9;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.workflow.bizlogic.api.impl.WFInstanceAPI;
import com.quaralia.workflow.bizlogic.api.impl.WFManageAPI;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowProcessVersionInstanceService9;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request scope gives each HTTP request its own controller, so the service fields below are
 * created anew for every request.
 */
@RestController
@RequestMapping("/cockpitnormlibraryserver")
@Scope("request")
public class CockpitNormLibraryServer extends BaseController
{

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private FrameUserService9 userservice = new FrameUserService9();

    private CockpitNormLibraryService normlibraryservice = new CockpitNormLibraryService();

    private CockpitNormService normservice = new CockpitNormService();

    private CockpitNormApplyService applyservice = new CockpitNormApplyService();

    /**
     * 获取单位列表
     * 
     * @param params
     * @return
     * @throws JSONException
     */
    @RequestMapping(value = "/getOuList", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String getOuList(@RequestBody String params)
            throws JSONException
    {
        // Every OU is listed in the order listAllOu returns, with no filter for the caller; the
        // request body is never read.
        List<FrameOu> oulist = frameOuService9.listAllOu();
        List<Record> navlist = new ArrayList<>();
        for (FrameOu ou : oulist) {
            Record r = new Record();
            // 单位id
            r.set("guid", ou.getOuguid());
            // 单位名称
            r.set("name", ou.getOuname());
            // mark is empty for an OU whose parent guid is blank (a root) and the literal "mark"
            // for any OU that has a parent.
            if (StringUtil.isBlank(ou.getParentOuguid())) {
                r.set("mark", "");
            }
            else {
                r.set("mark", "mark");
            }
            navlist.add(r);
        }
        JSONObject result = new JSONObject();
        // Records are serialised and parsed back so navList holds plain JSON objects.
        result.put("navList", JSONArray.parseArray(JSON.toJSONString(navlist)));
        return result.toString();
    }

    @RequestMapping(value = "/getSearchList", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String getSearchList(@RequestBody String params)
            throws JSONException
    {
        JSONObject result = new JSONObject();
        // A blank body yields "{}" with no list key.
        if (StringUtil.isNotBlank(params)) {
            Map<String, Object> map = getParam(EncodeUtil.decode(params));
            // search_key must be in the decoded map; if it is missing, toString throws a
            // NullPointerException.
            List<Record> normlist = normlibraryservice.getCockpitNormListBySearchKey(map.get("search_key").toString());
            result.put("list", JSONArray.parseArray(JSON.toJSONString(normlist)));
        }
        return result.toString();
    }

    @RequestMapping(value = "/getNormDetail", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String getNormDetail(@RequestBody String params)
            throws JSONException
    {
        // 获取入参
        Map<String, Object> map = getParam(EncodeUtil.decode(params));
        JSONObject result = new JSONObject();
        // label_id is the norm's rowguid; when no norm matches, the record stays empty and custom
        // comes back as {}.
        CockpitNorm norm = normservice.getNormByGuid(map.get("label_id").toString());
        Record r = new Record();
        if (norm != null) {
            // 制度id
            r.set("id", norm.getRowguid());
            // 制度名称
            r.set("name", norm.getNormname());
            // 时间
            r.set("createTime", EpointDateUtil.convertDate2String(norm.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            FrameOu ou = frameOuService9.getOuByOuField("ouguid", norm.getLiableou());
            if (ou != null) {
                // 提供部门
                r.set("provideDept", ou.getOuname());
            }
            FrameUser user = userservice.getUserByUserField("userguid", norm.getLiableperson());
            if (user != null) {
                // 负责人
                r.set("charge", user.getDisplayName());
                // 联系方式
                r.set("phone", user.getTelephoneOffice());
            }
            // type is fixed at 1 here, the value cancelApply needs before it looks up an apply.
            r.set("type", 1);
            // isBasket gets the norm guid, an empty second key and the caller's OU, so the flag
            // depends on the OU, not on the user.
            if (applyservice.isBasket(norm.getRowguid(), "", userSession.getOuGuid())) {
                // 判断是否已经加入目录
                r.put("isbasket", 1);
            }
            else {
                r.put("isbasket", 0);
            }
            r.put("normtype", norm.getNormtype());
        }
        result.put("custom", JSONObject.parse(JSON.toJSONString(r)));
        return result.toString();
    }

    /**
     * 获取制度列表
     * 
     * @param params
     * @return
     * @throws JSONException
     */
    @RequestMapping(value = "/getNormList", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String getNormList(@RequestBody String params)
            throws JSONException
    {
        // 获取入参
        Map<String, Object> map = getParam(EncodeUtil.decode(params));
        List<Record> rlist = new ArrayList<Record>();
        // The list and the count are separate service calls with the same map and OU, so count is
        // reported independently of how many labels come back.
        List<CockpitNorm> list = normlibraryservice.getCockpitNormListByCondition(map, userSession.getOuGuid());
        int normcount = normlibraryservice.countCockpitNormByCondition(map, userSession.getOuGuid());
        for (CockpitNorm norm : list) {
            Record r = new Record();
            // 制度id
            r.set("id", norm.getRowguid());
            // 制度名称
            r.set("name", norm.getNormname());
            // status is read from an applystatus column on the returned row, not from a
            // CockpitNorm getter.
            r.set("status", norm.getStr("applystatus"));
            rlist.add(r);
        }
        JSONObject result = new JSONObject();
        // The reply takes the shape {"custom":{"labels":[{"id","name","status"},...],"count":n}}.
        result.put("custom", new JSONObject());
        result.getJSONObject("custom").put("labels", JSONArray.parseArray(JSON.toJSONString(rlist)));
        result.getJSONObject("custom").put("count", normcount);
        return result.toString();
    }

    @RequestMapping(value = "/getBasket", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String getBasket(@RequestBody String params)
            throws JSONException
    {
        JSONObject result = new JSONObject();
        Map<String, Object> map = getParam(EncodeUtil.decode(params));
        // basket "0" adds label_id to the basket and "1" removes it, each passing type through
        // unchanged; any other value, or no basket key, only reports the count.
        if (map.containsKey("basket")) {
            if ("0".equals(map.get("basket").toString())) {
                normlibraryservice.insertBasket(map.get("label_id").toString(), userSession, map.get("type").toString());
            }
            else if ("1".equals(map.get("basket").toString())) {
                normlibraryservice.deleteBasket(map.get("label_id").toString(), userSession, map.get("type").toString());
            }
        }
        // 获取已加入的数量
        Integer count = normlibraryservice.getBasket(userSession);
        result.put("custom", count);
        return result.toString();
    }

    /**
     * 我的申请数量
     * 
     * @param params
     * @return
     * @throws JSONException
     */
    @RequestMapping(value = "/getMyApplyCount", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String getMyApplyCount(@RequestBody String params)
            throws JSONException
    {
        JSONObject result = new JSONObject();
        // No input is read; the count comes from the service alone.
        Integer count = applyservice.countMyCockpitNormApplyList();
        result.put("custom", count);
        return result.toString();
    }

    /**
     * 撤销申请
     * 
     * @param params
     * @return
     * @throws JSONException
     */
    @RequestMapping(value = "/cancelApply", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String cancelApply(@RequestBody String params)
            throws JSONException
    {
        JSONObject result = new JSONObject();
        Map<String, Object> map = getParam(EncodeUtil.decode(params));
        String type = map.get("type").toString();
        // Starts as a new empty apply; only type "1" replaces it with the stored apply for
        // label_id and the caller's OU, which may be null.
        CockpitNormApply apply = new CockpitNormApply();
        if ("1".equals(type)) {
            apply = applyservice.getCockpitNormApply(map.get("label_id").toString(), "", userSession.getOuGuid());
        }
        // Without a pviguid nothing is deleted or closed and "{}" is returned.
        if (apply != null && StringUtil.isNotBlank(apply.getPviguid())) {
            // 先删除之前的
            List<CockpitNormApply> list = applyservice.getCockpitNormApplyListByPviguid(apply.getPviguid());
            if (list != null && !list.isEmpty()) {

                for (CockpitNormApply napply : list) {
                    applyservice.deleteByGuid(napply.getRowguid());
                }
            }
            // 关闭流程
            ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(apply.getPviguid());
            if (pvi == null) {
                // Failures answer with plain text rather than JSON.
                return "未找到流程,请检查";
            }
            try {
                MessagesCenterService9 messagesCenterService9 = new MessagesCenterService9();
                WFManageAPI wfManageAPI = new WFManageAPI();
                WorkflowProcessVersionInstanceService9 workflowProcessVersionInstanceService9 = new WorkflowProcessVersionInstanceService9(
                        wfManageAPI);
                // 撤回时，删除待办时，同步修改消息状态
                List<WorkflowWorkItem> workflowWorkItems = workflowProcessVersionInstanceService9
                        .deletePVIInner(pvi);
                if (CollectionUtils.isNotEmpty(workflowWorkItems)) {
                    for (WorkflowWorkItem workflowWorkItem : workflowWorkItems) {
                        if (StringUtil.isBlank(workflowWorkItem.getOperationType())) {
                            messagesCenterService9.deleteMessageForEver(workflowWorkItem.getWaitHandleGuid(),
                                    workflowWorkItem.getOperatorForDisplayGuid());
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any exception while closing is printed and answered with a text message.
                e.printStackTrace();
                return "撤销流程失败,请检查";
            }
        }
        // On success the reply is "{}".
        return result.toString();
    }

    /**
     * Worked example: a decoded string of 40 characters is cut to characters 15 to 38 before
     * parsing; one of exactly 16 characters leaves an empty string, and anything shorter makes
     * substring throw. The HashMap created first is replaced by the map jsonToMap returns.
     */
    public Map<String, Object> getParam(String param) {
        Map<String, Object> map = new HashMap<String, Object>();
        // 去掉参数前15个字符和最后一个字符后再解析
        map = JsonUtil.jsonToMap(param.substring(15, param.length() - 1));
        return map;
    }

    /**
     * Does nothing; no endpoint here calls it.
     */
    public void pageLoad() {
    }
}
