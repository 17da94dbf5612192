/*
 * Exposes five POST endpoints under /cockpitnorm for the metric centre: hot keywords, keyword
 * suggestions, the metric list, the domain tree and metric details. Each handler runs the request
 * body through EncodeUtil.decode and passes the result to ServiceUtil.doService, along with
 * CockpitNormRestService and the name of the method to run there. The handler returns that call's
 * String as the JSON response.
 */
package com.quaralia.cockpit.api.rest;

import com.quaralia.cockpit.common.ServiceUtil;
import com.quaralia.core.utils.code.EncodeUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request scope gives each HTTP request its own controller instance.
 */
@Scope("request")
@RestController
@RequestMapping("/cockpitnorm")
public class CockpitNormRest {

    /**
     * 获取热门搜索关键字，
     */
    @RequestMapping(value = "/getHotKeywords", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String getHotKeywords(@RequestBody String params) {
        // The body is replaced by its decoded form before dispatch, so the service layer never
        // sees the raw request text.
        params = EncodeUtil.decode(params);
        // The method name passed as a string must match a public method on CockpitNormRestService
        // exactly, such as getHotKeywords, or the dispatch has no target.
        return ServiceUtil.doService(params, CockpitNormRestService.class, "getHotKeywords");
    }

    /**
     * 获取联想关键字，
     */
    @RequestMapping(value = "/getExtendKeywords", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String getExtendKeywords(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitNormRestService.class, "getExtendKeywords");
    }

    /**
     * 获取指标列表，
     */
    @RequestMapping(value = "/getList", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String getList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitNormRestService.class, "getList");
    }

    /**
     * 获取指标分类，
     */
    @RequestMapping(value = "/getType", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String getType(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitNormRestService.class, "getType");
    }

    /**
     * 获取指标详情，
     */
    @RequestMapping(value = "/getDetail", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public String getDetail(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitNormRestService.class, "getDetail");
    }

}
