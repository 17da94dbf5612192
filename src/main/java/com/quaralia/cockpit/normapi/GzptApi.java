/*
 * Exposes POST endpoints under /gzpt that all follow one pattern. Each takes the raw request body
 * as a string, decodes it with EncodeUtil and passes it to ServiceUtil.doService along with
 * GzptRestService.class and an operation name. The controller keeps no state, so all the work
 * happens in the service that is called. The service's string result is returned unchanged and
 * declared as UTF-8 JSON.
 */
package com.quaralia.cockpit.normapi;

import com.quaralia.cockpit.common.ServiceUtil;
import com.quaralia.core.utils.code.EncodeUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request scope makes Spring create a new instance for each HTTP request, and the class has no
 * fields, so nothing is shared between calls.
 */
@RestController
@RequestMapping("/gzpt")
@Scope(value = "request")
public class GzptApi {
    /**
     * 查询应用统计接口
     */
    @RequestMapping(value = "/getApplicaionStatistics", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public String getApplicaionStatistics(@RequestBody String params) {
        // The parameter is overwritten here, so doService only ever receives the decoded body,
        // never the raw one sent by the client.
        params = EncodeUtil.decode(params);
        // The third argument is the operation name, a literal that in every handler here equals
        // the handler's own method name. A copied handler therefore needs both its mapping value
        // and this literal changed.
        return ServiceUtil.doService(params, GzptRestService.class, "getApplicaionStatistics");
    }

    /**
     * 生效应用接口
     */
    @RequestMapping(value = "/onlineApplicaion", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public String onlineApplicaion(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, GzptRestService.class, "onlineApplicaion");
    }

    /**
     * 停用应用接口
     */
    @RequestMapping(value = "/offlineApplicaion", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public String offlineApplicaion(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, GzptRestService.class, "offlineApplicaion");
    }

    /**
     * 删除应用接口
     */
    @RequestMapping(value = "/deleteApplicaion", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public String deleteApplicaion(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, GzptRestService.class, "deleteApplicaion");
    }
    /**
     * 获取指标结果接口
     */
    @RequestMapping(value = "/getIndexResult", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public String getIndexResult(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // Same decode-then-call flow as the handlers above; only the operation name differs.
        return ServiceUtil.doService(params, GzptRestService.class, "getIndexResult");
    }
    
    /**
     * 查询指标结果接口
     */
    @RequestMapping(value = "/searchIndexResult", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public String searchIndexResult(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, GzptRestService.class, "searchIndexResult");
    }    
    
    /**
     * 按用户查询规则库接口
     */
    @RequestMapping(value = "/searchNormSetsByUser", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public String searchNormSetsByUser(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, GzptRestService.class, "searchNormSetsByUser");
    }    
    
    /**
     * 按用户查询规则接口
     */
    @RequestMapping(value = "/searchNormByUser", method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    public String searchNormByUser(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // Nothing in this class catches exceptions, so any error handling or response shaping is
        // left to ServiceUtil.doService.
        return ServiceUtil.doService(params, GzptRestService.class, "searchNormByUser");
    }    
}
