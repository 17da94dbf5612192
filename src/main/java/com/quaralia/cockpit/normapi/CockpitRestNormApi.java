/*
 * Routes POST calls under /normapi/{service}/{method} to one of a fixed set of service classes,
 * chosen by the service segment. SERVICES is filled once in the static block and only read by
 * doService. An unknown key is answered with an error before the body is touched. Otherwise the
 * decoded body, the class and the method segment are handed to ServiceUtil.doService.
 */
package com.quaralia.cockpit.normapi;

import com.quaralia.cockpit.cockpitcardtemplate.CockpitCardTemplateRestService;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.common.ServiceUtil;
import com.quaralia.core.utils.code.EncodeUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动端、PC端与大屏、指标、智库、红灯、问题反馈、卡片模板的rest接口：/normapi/{服务}/{方法}，
 * 如/normapi/redlight/urgeRedLight，与CockpitRestApi一样解码后经ServiceUtil.doService调用服务中同名的方法
 */
@RestController
@RequestMapping("/normapi")
@Scope("request")
public class CockpitRestNormApi
{
    /**
     * Maps the service path segment to its implementing class. Entries are added only in the
     * static block below, so requests only ever read it.
     */
    private static final Map<String, Class<?>> SERVICES = new HashMap<>();

    static {
        SERVICES.put("mobile", CockpitRestMobileService.class);
        SERVICES.put("norm", CockpitRestNormService.class);
        SERVICES.put("pcandbigscreen", CockpitRestPCAndBigScreenService.class);
        SERVICES.put("thinktank", CockpitRestThinkTankService.class);
        SERVICES.put("redlight", CockpitRestRedLightService.class);
        SERVICES.put("feedback", CockpitRestFeedbackService.class);
        SERVICES.put("cardtemplate", CockpitCardTemplateRestService.class);
    }

    /**
     * Only POST is mapped, and the reply is always declared as UTF-8 JSON, error replies included.
     */
    @RequestMapping(value = "/{service}/{method}", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String doService(@PathVariable String service, @PathVariable String method, @RequestBody String params) {
        // Checked before decoding, so a call such as /normapi/abc/x returns "没有此服务：abc" without
        // the body being decoded or any service class being touched.
        if (!SERVICES.containsKey(service)) {
            return ServiceUtil.toReturnData(ReturnData.errorMsg("没有此服务：" + service));
        }
        // The raw body is decoded here, so ServiceUtil.doService and the target method see only
        // the decoded text.
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, SERVICES.get(service), method);
    }
}
