/*
 * Serves the detail page for one card norm-result check record, named by the checkguid request
 * parameter. pageLoad loads the record and sends its apply status, its summary and the card's
 * model to the page. It also reports whether the current user holds an open work item on the
 * record's process instance. The grid lists the norms linked to the check, save writes back the
 * edited summary, and editNormData looks up a norm's latest job batch.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.workflow.bizlogic.api.impl.WFInstanceAPI;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowWorkItemService9;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 大屏卡片-输出结果-大屏审核详情页面
 */
@RestController("cockpitmobilecardresultcheckdetailaction")
@Scope("request")
public class CockpitMobileCardResultCheckDetailAction extends BaseController
{

    private CockpitNormService cockpitNormService = new CockpitNormService();

    private CockpitMobileCardService cardService = new CockpitMobileCardService();

    private CockpitCardNormResultService resultService = new CockpitCardNormResultService();

    private CockpitCardNormResultCheckService checkService = new CockpitCardNormResultCheckService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private DataGridModel<Record> model;

    private CockpitCardNormResultCheck dataBean = null;

    private String checkguid = "";

    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // Module labels are cached in view data as on other pages, but with no fallback: if no
        // module matches the URL, moduleName stays null and the other two labels stay empty.
        if (!this.isPostback()) {
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // checkguid comes only from the request. A blank value ends with the 主键不存在 message and no
        // record loaded, leaving dataBean null for save.
        checkguid = this.getRequestParameter("checkguid");
        if (StringUtil.isNotBlank(checkguid)) {
            dataBean = checkService.getCockpitCardNormResultCheckByRowGuid(checkguid);
            if (dataBean != null) {
                this.addCallbackParam("applyStatus", dataBean.getApplyStatus());
                this.addCallbackParam("cardareasummary", dataBean.getCardareasummary());

                // A missing card only adds a message; the status and summary callbacks above are
                // still sent.
                CockpitMobileCard card = cardService.getCockpitMobileCard(dataBean.getCardGuid());
                if (card != null) {
                    this.addCallbackParam("cardModel", card.getCardModelGuid());
                }
                else {
                    this.addCallbackParam("msg", "卡片不存在");
                }
                // The current user counts as handler when the record's process instance has at
                // least one work item with that user as transactor and status 10. isHandlerUser is
                // not sent when the instance is not found.
                ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(dataBean.getPviGuid());
                if (pvi != null) {
                    List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9().selectByProcessVersionInstanceGuid(
                            pvi, " and TRANSACTOR='" + userSession.getUserGuid() + "' and status = 10");
                    this.addCallbackParam("isHandlerUser", wfwiList != null && wfwiList.size() > 0 ? true : false);
                }
            }
        }
        else {
            this.addCallbackParam("msg", "主键不存在");
        }
    }

    /**
     * 指标结果审核-保存
     */
    public void save(String screen) {
        // Writes into the dataBean loaded by this request's pageLoad; a blank screen keeps the
        // stored summary but still updates and logs.
        if (StringUtil.isNotBlank(screen)) {
            dataBean.setCardareasummary(screen);
        }
        checkService.update(dataBean);

        insertOperateLog("修改", subsystem_type, "发起了指标结果审核，申请标识:" + dataBean.getRowGuid(),
                "cockpit_card_norm_result_check", null, moduleName, moduleUrl);
        addCallbackParam("msg", "保存成功！");
    }

    public DataGridModel<Record> getDataGridData() {
        if (model == null) {
            // 查询审核记录关联的指标
            model = new DataGridModel<Record>()
            {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Lists the norms linked to the check record from checkguid. first and
                    // pageSize are not applied, so every fetch returns the full list, and norm
                    // guids with no matching norm are skipped.
                    List<Record> list = new ArrayList<>();
                    List<String> normGuidList = resultService.getCockpitCardNormResultByCheckGuid(checkguid);
                    for (String normGuid : normGuidList) {
                        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normGuid);
                        if (cockpitNorm != null) {
                            Record record = new Record();
                            record.put("rowGuid", cockpitNorm.getRowguid());
                            record.put("normName", cockpitNorm.getNormname());
                            record.put("normtype",
                                    CockpitConstant.NormTypeEnum.getValueByKey(cockpitNorm.getNormtype()));
                            record.put("source", cockpitNorm.getNormSource());
                            list.add(record);
                        }
                    }
                    return list;
                }
            };
        }
        return model;
    }

    public void editNormData(String normguid) {
        // Sends, as callback param batchguid, the latest batch guid that the job log service
        // returns for the norm.
        CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();
        addCallbackParam("batchguid", cockpitJobLogService.getLatestBatchguid(normguid));
    }

    public CockpitCardNormResultCheck getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitCardNormResultCheck();
        }
        return dataBean;
    }

    public void setDataBean(CockpitCardNormResultCheck dataBean) {
        this.dataBean = dataBean;
    }

}
