/*
 * Exposes the cockpit's operations as POST endpoints under /cockpit. Each handler is a thin relay:
 * it decodes the raw request body with EncodeUtil.decode, then passes the decoded text, a service
 * class and an operation name to ServiceUtil.doService. The string that call returns is written
 * back unchanged as the response, labelled UTF-8 JSON. Handlers share no state, since the class
 * has no fields and its request scope gives every HTTP request a fresh instance. From one handler
 * to the next, only the service class and the operation string change, so all routing lives in
 * those two arguments.
 */
package com.quaralia.cockpit.api;

import com.quaralia.cockpit.common.ServiceUtil;
import com.quaralia.core.utils.code.EncodeUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 以rest形式进行接口提供时需要用到的api服务
 * 平台标准化接口功能只做了极简的封装 返回的是json的可直接在前端使用的字符串结果
 */
@RestController
@RequestMapping("/cockpit")
@Scope("request")
public class CockpitRestApi
{

    @RequestMapping(value = "/genericCockpitAPI", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String genericCockpitAPI(@RequestBody String params) {
        // Decoding must happen before dispatch, because the service gets the decoded text and
        // never the body as sent. Reassigning the parameter means the raw form is not used
        // anywhere below this line.
        params = EncodeUtil.decode(params);
        // The string from doService is returned unchanged as the response body. Nothing here wraps
        // it, sets a status or catches errors, so whatever the service produces is exactly what
        // the client gets.
        return ServiceUtil.doService(params, CockpitApiService.class, "genericCockpitAPI");
    }

    /**
     * Spring also matches the request's Accept header against the declared produces type. A client
     * that accepts only non-JSON media types gets 406 and never reaches this method.
     */
    @RequestMapping(value = "/getUserInfo", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getUserInfo(@RequestBody String params) {
        // If decode throws, the exception leaves this method before doService runs, so no service
        // is called for a body that fails to decode. This class catches nothing, so Spring's error
        // handling decides what the client receives.
        params = EncodeUtil.decode(params);
        // Same decode-then-dispatch pair as genericCockpitAPI. Only the operation name differs,
        // and it matches the path segment.
        return ServiceUtil.doService(params, CockpitApiService.class, "getUserInfo");
    }

    /**
     * No parsing or validation happens at this layer. The decoded text goes to the service whole,
     * so the body's format is a contract between the client and the service alone.
     */
    @RequestMapping(value = "/queryAllNorm", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String queryAllNorm(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "queryAllNorm");
    }

    /**
     * Despite its warning name, this operation goes to CockpitApiService, not to
     * CockpitRestWarningService, which serves the rule and batch-card warning endpoints further
     * down.
     */
    @RequestMapping(value = "/queryAllWarningResult", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String queryAllWarningResult(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "queryAllWarningResult");
    }

    // 首页概览相关接口------------------------------------------start
    @RequestMapping(value = "/findAllNormWithSubscribe", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String findAllNormWithSubscribe(@RequestBody String params) {
        // The overview endpoints from here to getCardInfoByCardguid all go to CockpitApiService.
        // The only difference between them is the operation string.
        params = EncodeUtil.decode(params);
        // The compiler checks the class literal but not the operation string. A mismatch between
        // this string and what doService expects therefore only shows up at run time.
        return ServiceUtil.doService(params, CockpitApiService.class, "findAllNormWithSubscribe");
    }

    /**
     * No session, principal or header is read here; the handler takes only the body. Whatever
     * decides whose subscriptions are meant must come from the decoded text or from the service
     * itself.
     */
    @RequestMapping(value = "/mySubscribe", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String mySubscribe(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "mySubscribe");
    }

    /**
     * Each request is handled on its own. Two concurrent POSTs to subscribeNorm with the same body
     * both reach the service, so any duplicate check has to live there.
     */
    @RequestMapping(value = "/subscribeNorm", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String subscribeNorm(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // subscribeNorm, cancelSubscribeNorm and subscribeNormWithType are separate operations on
        // the same service. Each gets its own name, and none falls back to another.
        return ServiceUtil.doService(params, CockpitApiService.class, "subscribeNorm");
    }

    /**
     * This layer does not check that a matching subscribeNorm came before. A cancel call is passed
     * on whatever the earlier history.
     */
    @RequestMapping(value = "/cancelSubscribeNorm", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String cancelSubscribeNorm(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "cancelSubscribeNorm");
    }

    /**
     * At this layer the only differences from subscribeNorm are the path and the operation string.
     * Since the handler has no other parameter, any type value can reach the service only inside
     * the encoded body.
     */
    @RequestMapping(value = "/subscribeNormWithType", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String subscribeNormWithType(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "subscribeNormWithType");
    }

    /**
     * The plate, category and card lookups below take no path variables or query parameters. Every
     * identifier a lookup needs has to arrive in the request body.
     */
    @RequestMapping(value = "/getPlateCate", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getPlateCate(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "getPlateCate");
    }

    /**
     * Worked example: a POST to /cockpit/getPlateByColumnguid with body B calls decode(B), then
     * doService(decoded B, CockpitApiService.class, "getPlateByColumnguid"). The string that call
     * returns becomes the response body.
     */
    @RequestMapping(value = "/getPlateByColumnguid", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getPlateByColumnguid(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "getPlateByColumnguid");
    }

    /**
     * Nothing is cached between these lookups. Calling getCateByPlateguid twice with the same body
     * dispatches to the service twice.
     */
    @RequestMapping(value = "/getCateByPlateguid", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getCateByPlateguid(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "getCateByPlateguid");
    }

    /**
     * getCardByCateguid, getCardByCardName and getCardInfoByCardguid all end in the same service.
     * Only their operation strings tell them apart.
     */
    @RequestMapping(value = "/getCardByCateguid", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getCardByCateguid(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "getCardByCateguid");
    }

    @RequestMapping(value = "/getCardByCardName", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getCardByCardName(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "getCardByCardName");
    }

    /**
     * This template lookup also goes to CockpitApiService, while card forwarding and card notes
     * use CockpitRestCardService. Moving it means changing the class literal as well as the
     * string.
     */
    @RequestMapping(value = "/getCardTemplateListByChartName", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getCardTemplateListByChartName(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "getCardTemplateListByChartName");
    }

    @RequestMapping(value = "/getCardInfoByCardguid", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getCardInfoByCardguid(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "getCardInfoByCardguid");
    }
    // 首页概览相关接口------------------------------------------end

    // 红灯相关接口------------------------------------------start
    @RequestMapping(value = "/getOrganization", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getOrganization(@RequestBody String params) {
        // The red-light section starts here. getOrganization is served by this package's
        // CockpitRestRedLightService, the rest by the fuller copy in normapi.
        params = EncodeUtil.decode(params);
        // CockpitRestRedLightService appears here without a package, and no import names it, so
        // Java resolves it to com.quaralia.cockpit.api. A single-type import of the normapi class
        // would shadow that class and silently move getOrganization to the normapi service.
        return ServiceUtil.doService(params, CockpitRestRedLightService.class, "getOrganization");
    }

    // 发起红灯
    @RequestMapping(value = "/launchRedLight", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String launchRedLight(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // Writing the full package keeps this call on the normapi service even though a class with
        // the same simple name exists in this package. Shortening it to the simple name would
        // route it to the local class instead.
        return ServiceUtil.doService(params, com.quaralia.cockpit.normapi.CockpitRestRedLightService.class, "launchRedLight");
    }

    // 获取红灯列表
    @RequestMapping(value = "/getRedLightList", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getRedLightList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // Worked example: a POST to /cockpit/getRedLightList with body B reaches doService(decoded
        // B, com.quaralia.cockpit.normapi.CockpitRestRedLightService.class, "getRedLightList").
        // The local red-light class is never involved.
        return ServiceUtil.doService(params, com.quaralia.cockpit.normapi.CockpitRestRedLightService.class, "getRedLightList");
    }

    // 红灯反馈
    @RequestMapping(value = "/redLightFeedback", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String redLightFeedback(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // redLightFeedback, getRedLightDetail and finishRedLight each spell out the normapi class,
        // so if the red-light service moves, every one of these calls must be edited.
        return ServiceUtil.doService(params, com.quaralia.cockpit.normapi.CockpitRestRedLightService.class, "redLightFeedback");
    }

    // 获取红灯详情
    @RequestMapping(value = "/getRedLightDetail", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getRedLightDetail(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, com.quaralia.cockpit.normapi.CockpitRestRedLightService.class, "getRedLightDetail");
    }

    // 完成红灯
    @RequestMapping(value = "/finishRedLight", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String finishRedLight(@RequestBody String params) {
        // This layer keeps no record of a light's state. A repeated finishRedLight with the same
        // body is dispatched again, and only the service can decide what a second finish means.
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, com.quaralia.cockpit.normapi.CockpitRestRedLightService.class, "finishRedLight");
    }
    // 红灯相关接口------------------------------------------end

    // 督办相关接口------------------------------------------start
    // 新建督办
    @RequestMapping(value = "/launchSupervise", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String launchSupervise(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // The supervise section, from launchSupervise to finishSupervise, is served entirely by
        // CockpitRestSuperviseService.
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "launchSupervise");
    }

    /**
     * getSuperviseList has no query string or paging parameters. Any filtering or paging values
     * can only travel inside the encoded body.
     */
    @RequestMapping(value = "/getSuperviseList", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getSuperviseList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "getSuperviseList");
    }

    /**
     * Every handler here is POST-only, with no PUT, PATCH or DELETE mappings. The HTTP method
     * therefore says nothing about whether a call changes data.
     */
    @RequestMapping(value = "/updateSupervise", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String updateSupervise(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "updateSupervise");
    }

    @RequestMapping(value = "/superviseDelay", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String superviseDelay(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // superviseDelay, applySuperviseDelay and handleSuperviseDelay are three distinct
        // operation names. Merging or renaming one here does not affect the other two.
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "superviseDelay");
    }

    @RequestMapping(value = "/superviseFeedback", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String superviseFeedback(@RequestBody String params) {
        // superviseFeedback is separate from redLightFeedback and insertFeedback. Each goes to a
        // different service class, so feedback on a supervise item never reaches the red-light or
        // general feedback services through this path.
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "superviseFeedback");
    }

    // 督办催办
    @RequestMapping(value = "/superviseUrge", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String superviseUrge(@RequestBody String params) {
        // superviseUrge can be called any number of times. No counter, timestamp or throttle is
        // kept here, so repeat urges reach the service each time.
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "superviseUrge");
    }

    // 获取协调单位
    @RequestMapping(value = "/getCoordinationUnit", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getCoordinationUnit(@RequestBody String params) {
        // getCoordinationUnit, superviseCoordinate and pushCoordinateResult all go to
        // CockpitRestSuperviseService, so the whole coordination flow stays inside one service
        // class.
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "getCoordinationUnit");
    }

    // 督办协调
    @RequestMapping(value = "/superviseCoordinate", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String superviseCoordinate(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "superviseCoordinate");
    }

    // 督办协调结果反馈
    @RequestMapping(value = "/pushCoordinateResult", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String pushCoordinateResult(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // The handler does not check that a superviseCoordinate call came first. Any required
        // order between requesting coordination and pushing its result can only be enforced in the
        // service.
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "pushCoordinateResult");
    }

    // 督办转发
    @RequestMapping(value = "/forwardSupervise", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String forwardSupervise(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "forwardSupervise");
    }

    // 督办接收
    @RequestMapping(value = "/receiveSupervise", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String receiveSupervise(@RequestBody String params) {
        // forwardSupervise and receiveSupervise are independent calls at this layer. A receive is
        // accepted whether or not a forward preceded it, so any sequence rule sits in the service.
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "receiveSupervise");
    }

    // 申请督办延期
    @RequestMapping(value = "/applySuperviseDelay", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String applySuperviseDelay(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "applySuperviseDelay");
    }

    // 处理督办延期
    @RequestMapping(value = "/handleSuperviseDelay", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String handleSuperviseDelay(@RequestBody String params) {
        // Delay handling is split across three operations. applySuperviseDelay and
        // handleSuperviseDelay sit next to each other here, and superviseDelay appears earlier.
        // All three go to the same service with different strings.
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "handleSuperviseDelay");
    }

    // 获取督办详情
    @RequestMapping(value = "/getSuperviseDetail", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getSuperviseDetail(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // Like every detail endpoint here, getSuperviseDetail returns the service's string
        // unchanged. An item that does not exist produces whatever text the service sends, with no
        // 404 set by this layer.
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "getSuperviseDetail");
    }

    // 督办结束
    @RequestMapping(value = "/finishSupervise", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String finishSupervise(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // finishSupervise closes the supervise group. The same class literal is repeated across
        // all these handlers, so switching the group to another service means editing each call.
        return ServiceUtil.doService(params, CockpitRestSuperviseService.class, "finishSupervise");
    }
    // 督办相关接口------------------------------------------end

    // 预警相关接口------------------------------------------start
    // 获取预警规则条件列表
    @RequestMapping(value = "/getWarningRuleCondition", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getWarningRuleCondition(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // The warning-rule endpoints go to CockpitRestWarningService. The batch warning-card
        // endpoints further down use the same service.
        return ServiceUtil.doService(params, CockpitRestWarningService.class, "getWarningRuleCondition");
    }

    // 新增预警双指标规则
    @RequestMapping(value = "/insertWarningDoubleRule", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String insertWarningDoubleRule(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // insertWarningDoubleRule and insertWarningSignleRule are separate paths and operations.
        // The body expected by each is fixed only by the service, since neither handler inspects
        // it.
        return ServiceUtil.doService(params, CockpitRestWarningService.class, "insertWarningDoubleRule");
    }

    // 新增预警单指标规则
    @RequestMapping(value = "/insertWarningSignleRule", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String insertWarningSignleRule(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // The path and the operation name are spelled identically here. Clients depend on the path
        // exactly as written, so both strings have to change together or not at all.
        return ServiceUtil.doService(params, CockpitRestWarningService.class, "insertWarningSignleRule");
    }

    // 查看预警规则详情
    @RequestMapping(value = "/getWarningRuleDetail", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getWarningRuleDetail(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // getWarningRuleDetail is a read on the same service that inserts rules. A client that
        // inserts and then reads must wait for the insert's response, because this layer does
        // nothing to order concurrent calls.
        return ServiceUtil.doService(params, CockpitRestWarningService.class, "getWarningRuleDetail");
    }
    // 预警相关接口------------------------------------------end

    // 我的关注------------------------------------------start
    @RequestMapping(value = "/subscribeCard", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String subscribeCard(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // These are grouped under 我的关注, but card subscription is served by CockpitApiService, the
        // same service as the overview endpoints, and not by a service of its own.
        return ServiceUtil.doService(params, CockpitApiService.class, "subscribeCard");
    }

    /**
     * cancelSubscribeCard is passed on whether or not the card was ever subscribed. Any check for
     * a missing subscription is the service's job.
     */
    @RequestMapping(value = "/cancelSubscribeCard", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String cancelSubscribeCard(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "cancelSubscribeCard");
    }

    /**
     * The returned list is whatever the service produces for this body. No paging, sorting or
     * limit parameters are read at this layer.
     */
    @RequestMapping(value = "/getMySubscribeCardList", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getMySubscribeCardList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitApiService.class, "getMySubscribeCardList");
    }
    // 我的关注------------------------------------------end

    // 我的反馈------------------------------------------start
    @RequestMapping(value = "/insertFeedback", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String insertFeedback(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // The feedback endpoints go to the fuller CockpitRestFeedbackService of normapi.
        return ServiceUtil.doService(params, com.quaralia.cockpit.normapi.CockpitRestFeedbackService.class, "insertFeedback");
    }

    @RequestMapping(value = "/getMyFeedbackList", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getMyFeedbackList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // getMyFeedbackList and getMyFeedbackDetail also name the normapi feedback class in full.
        // There is no import for it, so that qualified name is the only thing selecting it.
        return ServiceUtil.doService(params, com.quaralia.cockpit.normapi.CockpitRestFeedbackService.class, "getMyFeedbackList");
    }

    @RequestMapping(value = "/getMyFeedbackDetail", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getMyFeedbackDetail(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, com.quaralia.cockpit.normapi.CockpitRestFeedbackService.class, "getMyFeedbackDetail");
    }

    // 我的反馈------------------------------------------end

    @RequestMapping(value = "/getNormData", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getNormData(@RequestBody String params) {

        params = EncodeUtil.decode(params);
        // getNormData and getCardNormData go to CockpitRestDataService. The same service also
        // handles getDimData, getNormResultByDimData and visitCockpit further down.
        return ServiceUtil.doService(params, CockpitRestDataService.class, "getNormData");
    }

    @RequestMapping(value = "/getCardNormData", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getCardNormData(@RequestBody String params) {

        params = EncodeUtil.decode(params);
        // getCardNormData and getNormData share a service but use separate operation strings. The
        // decoded body is the only input either receives.
        return ServiceUtil.doService(params, CockpitRestDataService.class, "getCardNormData");
    }

    // 卡片转发相关接口-------------------------------------------start
    @RequestMapping(value = "/cardForward", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String cardForward(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // Card forwarding, access and search go to CockpitRestCardService. The card-note endpoints
        // at the end of the class use the same service.
        return ServiceUtil.doService(params, CockpitRestCardService.class, "cardForward");
    }

    @RequestMapping(value = "/cardAccess", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String cardAccess(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // cardAccess goes to the same service as cardForward. Both receive only the decoded body,
        // so the card and the target of a forward must be named there.
        return ServiceUtil.doService(params, CockpitRestCardService.class, "cardAccess");
    }

    @RequestMapping(value = "/cardSearch", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String cardSearch(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // cardSearch takes its search text only from the encoded body. This endpoint has no
        // query-string variant, and an empty search is passed through unchanged.
        return ServiceUtil.doService(params, CockpitRestCardService.class, "cardSearch");
    }
    // 卡片转发相关接口-------------------------------------------end

    // 我的今日------------------------------------------start
    @RequestMapping(value = "/getTodayWork", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getTodayWork(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // getTodayWork, topCard and sortCard go back to CockpitApiService, even though they form a
        // section of their own.
        return ServiceUtil.doService(params, CockpitApiService.class, "getTodayWork");
    }

    @RequestMapping(value = "/topCard", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String topCard(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // topCard and sortCard take nothing but the body. With no path variable naming a card,
        // anything that identifies the card can only be inside the decoded text.
        return ServiceUtil.doService(params, CockpitApiService.class, "topCard");
    }

    @RequestMapping(value = "/sortCard", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String sortCard(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // sortCard sends the whole decoded body in one call. If a reorder covers several cards, it
        // reaches the service as a single request and is not split here.
        return ServiceUtil.doService(params, CockpitApiService.class, "sortCard");
    }

    // 我的今日-------------------------------------------end

    // 预警批量卡片相关接口-------------------------------------------start
    @RequestMapping(value = "/getWarningInfoList", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getWarningInfoList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // The batch warning-card endpoints use CockpitRestWarningService. The exception is
        // getDatas below, which goes to a different service.
        return ServiceUtil.doService(params, CockpitRestWarningService.class, "getWarningInfoList");
    }

    @RequestMapping(value = "/getWarningCardInfoList", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getWarningCardInfoList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // getWarningCardInfoList and getWarningInfoList are different operations on the same
        // warning service. Swapping their strings would silently swap the responses clients get
        // from these two paths.
        return ServiceUtil.doService(params, CockpitRestWarningService.class, "getWarningCardInfoList");
    }

    @RequestMapping(value = "/getWarningCardInfoDetail", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getWarningCardInfoDetail(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // getWarningCardInfoDetail and getWarningCardHistory both relay to
        // CockpitRestWarningService with their own strings. No state from the list call is carried
        // into them.
        return ServiceUtil.doService(params, CockpitRestWarningService.class, "getWarningCardInfoDetail");
    }

    @RequestMapping(value = "/getWarningCardHistory", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getWarningCardHistory(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // Each history request reaches the service fresh. This request-scoped controller keeps
        // nothing from earlier calls to build a history from.
        return ServiceUtil.doService(params, CockpitRestWarningService.class, "getWarningCardHistory");
    }

    @RequestMapping(value = "/editComputeStatus", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String editComputeStatus(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // editComputeStatus changes state but has the same shape as the read endpoints around it.
        // Nothing at this layer tells reads and writes apart.
        return ServiceUtil.doService(params, CockpitRestWarningService.class, "editComputeStatus");
    }

    /**
     * The Java method name dataSource is not what clients see: the path is /getDatas, and the
     * service method it dispatches to is CockpitApiService.dataSource (as genericCockpitAPI's
     * "getDatas" does).
     */
    @RequestMapping(value = "/getDatas", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String dataSource(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // Unlike its neighbours in this section, this call goes to CockpitApiService, not
        // CockpitRestWarningService.
        return ServiceUtil.doService(params, CockpitApiService.class, "dataSource");
    }

    // 预警批量卡片相关接口-------------------------------------------end

    @RequestMapping(value = "/groupUserInfoList", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String groupUserInfoList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // groupUserInfoList is served by CockpitApiService, like getUserInfo at the top of the
        // class.
        return ServiceUtil.doService(params, CockpitApiService.class, "groupUserInfoList");
    }

    /**
     * 获取维度数据
     */
    @RequestMapping(value = "/getDimData", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getDimData(@RequestBody String params) {

        params = EncodeUtil.decode(params);
        // getDimData and getNormResultByDimData share CockpitRestDataService. The second one's
        // name suggests it works from dimension data like that returned by the first, but the two
        // calls are fully independent here.
        return ServiceUtil.doService(params, CockpitRestDataService.class, "getDimData");
    }

    /**
     * 根据维度数据获取指标结果
     */
    @RequestMapping(value = "/getNormResultByDimData", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getNormResultByDimData(@RequestBody String params) {

        // getNormResultByDimData receives only its own decoded body. Anything that came from an
        // earlier getDimData call has to be sent again by the client.
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestDataService.class, "getNormResultByDimData");
    }

    /**
     * 记录用户访问驾驶舱的情况
     */
    @RequestMapping(value = "/visitCockpit", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String visitCockpit(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // visitCockpit records a visit, but it is dispatched exactly like the read calls. Any
        // check on who is visiting has to happen in the service.
        return ServiceUtil.doService(params, CockpitRestDataService.class, "visitCockpit");
    }

    // 新闻公告模块
    @RequestMapping(value = "/getWebinfoCategoryList", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getWebinfoCategoryList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // The news and announcement endpoints, from here to getInfoDetail, go to
        // CockpitRestWebinfoService.
        return ServiceUtil.doService(params, CockpitRestWebinfoService.class, "getWebinfoCategoryList");
    }

    @RequestMapping(value = "/getWebinfoInfomationList", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getWebinfoInfomationList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // getWebinfoInfomationList is spelled this way in both the path and the operation string.
        // Clients must use the path exactly as written for it to match.
        return ServiceUtil.doService(params, CockpitRestWebinfoService.class, "getWebinfoInfomationList");
    }

    @RequestMapping(value = "/getCategoryList", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getCategoryList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // getCategoryList and getWebinfoCategoryList are distinct operation strings on the same
        // service. This layer does not make either one an alias of the other.
        return ServiceUtil.doService(params, CockpitRestWebinfoService.class, "getCategoryList");
    }

    @RequestMapping(value = "/getInfoList", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getInfoList(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // getInfoList and getInfoDetail pair with the category calls above, but nothing here links
        // them. Each request stands alone, with whatever identifiers it needs carried in its body.
        return ServiceUtil.doService(params, CockpitRestWebinfoService.class, "getInfoList");
    }

    @RequestMapping(value = "/getInfoDetail", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String getInfoDetail(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        return ServiceUtil.doService(params, CockpitRestWebinfoService.class, "getInfoDetail");
    }

    /**
     * 功能描述: 添加批示
     */
    @RequestMapping(value = "/insertCardNotes", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String insertCardNotes(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // Adding, modifying and deleting card notes go to CockpitRestCardService, the same service
        // as cardForward, cardAccess and cardSearch.
        return ServiceUtil.doService(params, CockpitRestCardService.class, "insertCardNotes");
    }

    /**
     * 功能描述: 修改批示
     */
    @RequestMapping(value = "/modifyCardNotes", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String modifyCardNotes(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // modifyCardNotes is a POST like the rest, with no PUT mapping. The note being modified
        // can only be identified inside the decoded body.
        return ServiceUtil.doService(params, CockpitRestCardService.class, "modifyCardNotes");
    }

    /**
     * 功能描述: 删除批示
     */
    @RequestMapping(value = "/deleteCardNotes", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public String deleteCardNotes(@RequestBody String params) {
        params = EncodeUtil.decode(params);
        // deleteCardNotes is also POST-only, so clients remove a note with POST rather than
        // DELETE. The service's returned string is the only signal of whether anything was
        // removed.
        return ServiceUtil.doService(params, CockpitRestCardService.class, "deleteCardNotes");
    }

}
