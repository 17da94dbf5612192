/*
 * Serves the page where one monitoring-indicator application is reviewed. pageLoad reads the
 * "guid" and "applyguid" request parameters, loads the indicator, rewrites its coded fields into
 * display text and returns the application's status and reason. The two grid models re-read the
 * indicator by the same "guid" parameter and turn its stored JSON relate and filter lists into
 * rows. approve, turnback and deleteSet act on the workflow instance behind the application and
 * read the applyguid field, which is assigned only in pageLoad, so pageLoad must run first in the
 * request. approve and turnback change the status of every application sharing that workflow
 * instance before driving the engine.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormApply;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetRelateService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.message.impl.MessagesCenterService9;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.workflow.bizlogic.api.impl.WFEngineImpl;
import com.quaralia.workflow.bizlogic.api.impl.WFInstanceAPI;
import com.quaralia.workflow.bizlogic.api.impl.WFManageAPI;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowProcessVersionInstanceService9;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowWorkItemService9;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;
import com.quaralia.workflow.service.common.runtime.WorkflowParameter9;
import com.quaralia.workflow.service.common.runtime.WorkflowParameterActivity9;
import com.quaralia.workflow.service.common.runtime.WorkflowTransactor9;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 监测指标申请审批Action
 * 
 */
@RightRelation(CockpitNormListAction.class)
@RestController("cockpitnormapplydetailaction")
@Scope("request")
public class CockpitNormApplyDetailAction extends CockpitBaseAction {
    /**
     * 监测指标对象
     */
    private CockpitNorm dataBean = null;

    /**
     * Used in pageLoad to turn the operation and liable person GUIDs into user names.
     */
    private FrameUserService9 frameUserService9 = new FrameUserService9();

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    /**
     * Not referenced by any method shown here.
     */
    private CockpitNormSetRelateService relateservice = new CockpitNormSetRelateService();

    private CockpitNormApplyService applyservice = new CockpitNormApplyService();

    /**
     * Built lazily by getRelatelistModel and kept for the rest of the request.
     */
    private DataGridModel<Record> relatelistModel;

    private DataGridModel<Record> filterlistModel;

    /**
     * Approval opinion copied from the application in pageLoad and exposed through getReason.
     */
    private String reason;
    
    /**
     * Application GUID taken from the request in pageLoad; approve, turnback and deleteSet look
     * the application up by this value, and it stays null if pageLoad has not run.
     */
    private String applyguid;

    @Override
    public void pageLoad() {
        // GUID of the indicator to show; the grid models read the same parameter again on their
        // own.
        String guid = this.getRequestParameter("guid");
        applyguid = this.getRequestParameter("applyguid");
        //获取申请状态和审批意见
        if(StringUtil.isNotBlank(applyguid)) {
            // The status callback is only sent when the application exists, so a missing or
            // unknown applyguid leaves the page without a status.
            CockpitNormApply apply = applyservice.getCockpitNormApply(applyguid);
            if(apply != null) {
                this.reason = apply.getReason();
                this.addCallbackParam("status", apply.getStatus());
            }
        }
        // When no indicator matches, an empty CockpitNorm is used so the formatting below still
        // has a bean to work on.
        dataBean = cockpitNormService.getNormByGuid(guid);

        if (dataBean == null) {
            dataBean = new CockpitNorm();
        }
        //返回指标类型和配置类型
        this.addCallbackParam("normtype", dataBean.getNormtype());
        // Both codes are sent here, before the lines below overwrite normtype and configtype with
        // display text, so the page receives the raw keys.
        this.addCallbackParam("configtype", dataBean.getConfigtype());
        //外部接口类型指标存在api服务 将api相关信息返回页面
        if (StringUtil.isNotBlank(dataBean.getApiguid())) {
            // The API details are sent as a JSON string built by getApiInfo.
            addCallbackParam("apiinfo", getApiInfo(dataBean.getApiguid()));
        }
        
        //将人员、责任单位guid转换为name
        dataBean.setOperationperson(frameUserService9.getUserNameByUserGuid(dataBean.getOperationperson()));
        dataBean.setLiableperson(frameUserService9.getUserNameByUserGuid(dataBean.getLiableperson()));

        // If no unit matches, liableou keeps its raw GUID.
        FrameOu frameOu = frameOuService9.getOuByOuGuid(dataBean.getLiableou());
        if (frameOu != null) {
            dataBean.setLiableou(frameOu.getOuname());
        }

        dataBean.setConfigtype(CockpitConstant.ConfigTypeEnum.getValueByKey(dataBean.getConfigtype()));
        dataBean.setNormtype(CockpitConstant.NormTypeEnum.getValueByKey(dataBean.getNormtype()));
        // Only the value "1" shows as 是; any other value, including null, shows as 否.
        dataBean.setIsNeedWarning("1".equals(dataBean.getIsNeedWarning()) ? "是" : "否");
        dataBean.setStatus("1".equals(dataBean.getStatus()) ? "是" : "否");

        //聚合类型
        dataBean.setGroupbytype(CockpitConstant.GroupTypeEnum.getValueByKey(dataBean.getGroupbytype()));

        // The data source name is stored with put under the key "datasourceid" when the source is
        // found; otherwise nothing is added.
        DataSource dataSource = dataSourceService9.getDataSourceByID(dataBean.getDatasourceid());
        if (dataSource != null) {
            dataBean.put("datasourceid", dataSource.getDsName());
        }
        //时间窗范围
        dataBean.setTimewindow(CockpitConstant.TimeWindowEnum.getValueByKey(dataBean.getTimewindow()));
        //统计周期
        dataBean.setStatisticsCycle(CockpitConstant.StatisticsEnum.getValueByKey(dataBean.getStatisticsCycle()));
        //是否累加
        dataBean.setIsCumsum("1".equals(dataBean.getIsCumsum()) ? "是" : "否");
        //排序规则
        dataBean.setSortOrder("asc".equals(dataBean.getSortOrder()) ? "正序" : "倒序");
        //排序字段
        dataBean.setSortColumn(cockpitNormService.getTableNameByTableId(dataBean.getSortColumn()));
        //时间维度
        dataBean.setTimefieldguid(cockpitNormService.getTableNameByTableId(dataBean.getDimtableguid()));
        //指标领域
        if (StringUtil.isNotBlank(dataBean.getNormdomain())) {
            // The domain is looked up by its number; if none is found the raw number stays in
            // normdomain.
            CockpitNormDomainService9 serv = new CockpitNormDomainService9();
            CockpitNormDomain domain = serv.getCockpitNormDomainByNormdomainNum(dataBean.getNormdomain());
            if (domain != null) {
                dataBean.setNormdomain(domain.getNormdomainName());
            }
        }

    }

    /**
     * 关联设置列表
     * 
     */
    public DataGridModel<Record> getRelatelistModel() {
        // fetchData ignores the paging and sort arguments and returns one row for every entry of
        // the indicator's relatelist JSON array.
        if (relatelistModel == null) {
            relatelistModel = new DataGridModel<Record>() {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<>();
                    String guid = getRequestParameter("guid");
                    if (StringUtil.isNotBlank(guid)) {
                        // The indicator is read again from storage, independent of dataBean, whose
                        // fields pageLoad has turned into display text.
                        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(guid);
                        if (cockpitNorm != null) {
                            String relateList = cockpitNorm.getRelatelist();
                            if (StringUtil.isNotBlank(relateList)) {
                                JSONArray jsonArray = JSONArray.parseArray(relateList);
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    // The cast assumes every array element is a JSON object.
                                    JSONObject oneJson = (JSONObject) jsonArray.get(i);
                                    Record record = new Record();
                                    record.put("DataFieldNameEN", oneJson.getString("DataFieldNameEN"));
                                    // Example: DataFieldNameEN "AREA" and DataFieldNameCN "区域"
                                    // give "AREA（区域）"; a missing part appears as "null" through
                                    // string concatenation.
                                    record.put("DataFieldName",
                                            oneJson.getString("DataFieldNameEN")
                                                    + "（" + oneJson.getString("DataFieldNameCN") + "）");

                                    // The dimension columns are filled only when a dimension
                                    // filter field is present; otherwise the row carries just the
                                    // data field columns.
                                    if (StringUtil.isNotBlank(oneJson.getString("DimFilterFieldNameEN"))) {
                                        record.put("DimFieldNameEN", oneJson.getString("DimFieldNameEN"));
                                        record.put("DimFieldName",
                                                oneJson.getString("DimFieldNameEN")
                                                        + "（" + oneJson.getString("DimFieldNameCN") + "）");
                                        record.put("RelateType", oneJson.getString("RelateType"));
                                        record.put("DimFilterFieldNameEN",
                                                oneJson.getString("DimFilterFieldNameEN"));
                                        record.put("DimFilterFieldName",
                                                oneJson.getString("DimFilterFieldNameEN") + "（"
                                                        + oneJson.getString("DimFilterFieldNameCN") + "）");
                                        record.put("DimFilterValue", oneJson.getString("DimFilterValue"));
                                        // The relation shown for the dimension filter is the fixed
                                        // "=".
                                        record.put("DimFilterRelateType", "=");
                                    }
                                    list.add(record);

                                }
                            }
                        }
                    }
                    // The row count is the number of parsed entries, whatever page size the grid
                    // asked for.
                    this.setRowCount(list.size());
                    return list;
                }
            };
        }
        return relatelistModel;
    }

    /**
     * 过滤条件列表
     * 
     */
    public DataGridModel<Record> getFilterlistModel() {
        // Like the relate list, fetchData ignores paging and sorting and copies five keys of every
        // filterlist entry into a row unchanged.
        if (filterlistModel == null) {
            filterlistModel = new DataGridModel<Record>() {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<>();
                    String guid = getRequestParameter("guid");
                    if (StringUtil.isNotBlank(guid)) {
                        // The stored indicator is read by the request's "guid"; a blank guid or
                        // missing indicator yields an empty grid with row count 0.
                        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(guid);
                        if (cockpitNorm != null) {

                            String filterlist = cockpitNorm.getFilterlist();

                            if (StringUtil.isNotBlank(filterlist)) {
                                JSONArray jsonArray = JSONArray.parseArray(filterlist);
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject oneJson = (JSONObject) jsonArray.get(i);

                                    String DataFieldGuid = oneJson.getString("DataFieldGuid");
                                    String DataFieldNameCN = oneJson.getString("DataFieldNameCN");
                                    String DataFieldNameEN = oneJson.getString("DataFieldNameEN");
                                    String FilterType = oneJson.getString("FilterType");
                                    String FilterValue = oneJson.getString("FilterValue");

                                    Record record = new Record();
                                    record.put("DataFieldGuid", DataFieldGuid);
                                    record.put("DataFieldNameCN", DataFieldNameCN);
                                    record.put("DataFieldNameEN", DataFieldNameEN);
                                    record.put("FilterType", FilterType);
                                    record.put("FilterValue", FilterValue);

                                    list.add(record);
                                }
                            }
                        }
                    }
                    this.setRowCount(list.size());
                    return list;
                }
            };
        }
        return filterlistModel;
    }

    public CockpitNorm getDataBean() {
        return dataBean;
    }

    public void setDataBean(CockpitNorm dataBean) {
        this.dataBean = dataBean;
    }

    /**
     * 获取api相关信息并返回
     */
    public String getApiInfo(String rowguid) {
        // The result always contains "id" set to the given GUID; the other five keys are added
        // only when the API record exists, so an unknown GUID "abc" yields {"id":"abc"}.
        CockpitApiInfoService apiService = new CockpitApiInfoService();
        CockpitApiInfo api = apiService.getCockpitApiInfo(rowguid);
        JSONObject apiObject = new JSONObject();
        apiObject.put("id", rowguid);
        if (api != null) {
            apiObject.put("name", api.getServiceName());
            apiObject.put("url", api.getApiUrl());
            apiObject.put("requestType", api.getRequestType());
            apiObject.put("urlType", api.getApiUrlType());
            apiObject.put("contentType", api.getContentType());
        }
        return apiObject.toString();
    }
    
    /**
     * 审批通过
     */
    public void approve() {
        // Depends on applyguid set by pageLoad; a missing application ends the call with a message
        // and no workflow action.
        CockpitNormApply apply = applyservice.getCockpitNormApply(applyguid);
        if(apply == null) {
            addCallbackParam("msg", "未找到申请信息，请检查");
            return;
        }
        ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(apply.getPviguid());
        // Only work items of this workflow instance belonging to the current user are fetched, so
        // a user without a pending item gets the "not found" message.
        List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9().getWorkItembyPviGuid(pvi, userSession.getUserGuid());
        if (CollectionUtils.isEmpty(wfwiList)) {
            addCallbackParam("msg", "未找到待办事项，请检查");
            return;
        }
        // When several work items come back, only the first is passed.
        WorkflowWorkItem workitem = wfwiList.get(0);
        WFEngineImpl wFEngineImpl = new WFEngineImpl();
        WorkflowParameter9 param = new WorkflowParameter9();
        param.setWorkItemGuid(workitem.getWorkItemGuid());// 设置工作项标识

        param.setOperateType(10);// 设置当前活动的环节的操作类型值
        param.setOperationGuid(workitem.getOperationGuid());
        param.setSendGuid(userSession.getUserGuid());
        param.setOpinion("审核通过");

        param.setProcessVersionInstanceGuid(apply.getPviguid());
        
        //改变申请状态
        List<CockpitNormApply> applylist = applyservice.getCockpitNormApplyListByPviguid(apply.getPviguid());
        // Every application row linked to the same workflow instance is marked "1", not only the
        // one named by applyguid.
        if (applylist.size() > 0) {
            for (CockpitNormApply apply1 : applylist) {
                apply1.setStatus("1");
                // 在指标库中生成一条引用指标
                if(StringUtil.isNotBlank(apply1.getNormguid())) {
                    CockpitNorm norm = cockpitNormService.getNormByGuid(apply1.getNormguid());
                    if (norm != null) {
                        // previousguid must be set before rowguid is replaced; otherwise it would
                        // receive the new UUID instead of the source indicator's GUID.
                        norm.setPreviousguid(norm.getRowguid());
                        norm.setRowguid(UUID.randomUUID().toString());
                        // The copy belongs to the applying unit and carries the application's
                        // normnum as its domain, and is inserted as a new row beside the source
                        // indicator.
                        norm.setBelongouguid(apply1.getApplyOuguid());
                        norm.setNormSource("引用");
                        norm.setNormdomain(apply1.getNormnum());
                        cockpitNormService.insert(norm);
                    }
                }
                // Each application is updated after its copy is inserted; an application without a
                // normguid is only updated.
                applyservice.update(apply1);
            }
        }
        // The engine is told to pass only after all application rows are updated and copies
        // inserted.
        wFEngineImpl.oP_Pass(param.ConvertToJson());
        addCallbackParam("msg", "提交成功");
    }
    
    /**
     * 将流程退回申请节点
     */
    public void turnback() {
        // Same lookup sequence as approve: the application, then the current user's work items on
        // its workflow instance.
        CockpitNormApply apply = applyservice.getCockpitNormApply(applyguid);
        if(apply == null) {
            addCallbackParam("msg", "未找到申请信息，请检查");
            return;
        }
        ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(apply.getPviguid());
        List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9().getWorkItembyPviGuid(pvi, userSession.getUserGuid());
        if (CollectionUtils.isEmpty(wfwiList)) {
            addCallbackParam("msg", "未找到待办事项，请检查");
            return;
        }
        WorkflowWorkItem workitem = wfwiList.get(0);
        List<WorkflowParameterActivity9> lstWa = new ArrayList<>();
        WorkflowParameterActivity9 wpa = new WorkflowParameterActivity9();
        //获取退回环节id
        String nextActivityGuid = new FrameConfigService9().getFrameConfigValue("COCKPIT_APPLY_ACTIVITYGUID_TJ");
        wpa.setNextActivityGuid(nextActivityGuid);
        List<WorkflowTransactor9> transactorlst = new ArrayList<>();
        //获取申请节点人员列表
        String userGuids = apply.getApplyUserguid();
        WorkflowTransactor9 workflowTransactor9 = new WorkflowTransactor9();
        // The applicant's user GUID string is passed as the single transactor of the return step.
        workflowTransactor9.setTransactor(userGuids);
        transactorlst.add(workflowTransactor9);
        wpa.setTransactorlst(transactorlst);
        lstWa.add(wpa);
        WFEngineImpl wFEngineImpl = new WFEngineImpl();
        WorkflowParameter9 param = new WorkflowParameter9();
        param.setWorkItemGuid(workitem.getWorkItemGuid());// 设置工作项标识

        param.setOperateType(30);// 设置当前活动的环节的操作类型值
        param.setOperationGuid(workitem.getOperationGuid());
        // The activity list carries the return target and transactor to the engine together with
        // the work item.
        param.setWorkFlowParameterActivity(lstWa);
        param.setSendGuid(userSession.getUserGuid());
        param.setOpinion("审核不通过");
        param.setProcessVersionInstanceGuid(apply.getPviguid());
        
        //改变申请状态
        List<CockpitNormApply> applylist = applyservice.getCockpitNormApplyListByPviguid(apply.getPviguid());
        if (applylist.size() > 0) {
            for (CockpitNormApply apply1 : applylist) {
                // Every application of the workflow instance is marked "9" before the engine is
                // asked to send it back.
                apply1.setStatus("9");
                applyservice.update(apply1);
            }
        }

        // The engine call comes after the status updates, with the opinion "审核不通过".
        wFEngineImpl.oP_Back(param.ConvertToJson());
        addCallbackParam("msg", "拒绝成功");
    }
    
    /**
     * 删除流程
     */
    public void deleteSet() {
        CockpitNormApply apply = applyservice.getCockpitNormApply(applyguid);
        if(apply == null) {
            addCallbackParam("msg", "未找到申请信息，请检查");
            return;
        }
        ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(apply.getPviguid());
        if (pvi == null) {
            addCallbackParam("msg", "未找到流程，请检查");
        }
        try {
            MessagesCenterService9 messagesCenterService9 = new MessagesCenterService9();
            WFManageAPI wfManageAPI = new WFManageAPI();
            WorkflowProcessVersionInstanceService9 workflowProcessVersionInstanceService9 = new WorkflowProcessVersionInstanceService9(
                    wfManageAPI);

            // Deleting the instance returns its work items; for each whose operation type is
            // blank, the matching pending message is removed permanently for its displayed
            // operator.
            List<WorkflowWorkItem> workflowWorkItems = workflowProcessVersionInstanceService9.deletePVIInner(pvi);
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
            // Errors while removing the workflow are only printed, and the application rows below
            // are still deleted.
            e.printStackTrace();
        }
        //删除申请表中相关数据
        List<CockpitNormApply> list = applyservice.getCockpitNormApplyListByPviguid(apply.getPviguid());
        // Each application row sharing the workflow instance is deleted by its rowguid.
        if (list != null && !list.isEmpty()) {
            for (CockpitNormApply napply : list) {
                applyservice.deleteByGuid(napply.getRowguid());
            }
        }
        addCallbackParam("msg", "删除成功");

    }
    
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
