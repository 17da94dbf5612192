/*
 * Backs a paged list of card result check records, with actions to open a record's workflow
 * handling page and to delete a record. pageLoad resolves the current menu module from the visit
 * URL on first load and carries its name, URL and subsystem_type through view data, so postbacks
 * and the operation log written by deleteResult see the same values. The grid model limits
 * non-admins to their own organisation, lets admins narrow by ouGuid, and lets both narrow by
 * cardName. getPage and getTurnBackProcess share one lookup: they find the current user's work
 * items on a process instance and return the last one's handle URL.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.workflow.bizlogic.api.impl.WFInstanceAPI;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowWorkItemService9;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitmobilecardresultchecklistaction")
@Scope("request")
public class CockpitMobileCardResultCheckListAction extends CockpitBaseAction
{
    private CockpitCardNormResultCheckService checkService = new CockpitCardNormResultCheckService();

    private CockpitCardNormResultService cardNormResultService = new CockpitCardNormResultService();

    private CockpitMobileCardService cardService = new CockpitMobileCardService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Built lazily by getDataGridData and kept for the request, so repeated getter calls reuse one
     * model.
     */
    private DataGridModel<CockpitCardNormResultCheck> model;

    /**
     * Query condition object that fetchData writes the search filters into and passes to both the
     * list and count queries. It must be set through getDataBean or setDataBean before the grid
     * fetches.
     */
    private CockpitCardNormResultCheck dataBean;

    /**
     * 搜索条件：所属组织
     */
    private String ouGuid;
    /**
     * 搜索条件：卡片名称
     */
    private String cardName;
    private String moduleName;
    private String subsystem_type = ""; // 系统类型
    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // Sent on every request, first load or postback, so the page always receives the admin
        // flag.
        addCallbackParam("isAdmin", userSession.isAdmin());
        if (!this.isPostback()) {
            // Drops the query string so the lookup matches the module's URL; with no '?' present,
            // split returns the whole URL as element 0.
            String url = this.getVisitUrl().split("\\?")[0];
            //通过url获取模块信息
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl(); // url
                subsystem_type = frameModuleService.getFullUrl(module); // 系统类型
            }
            // Stored even when no module matched; in that case moduleName is null and the other
            // two values stay empty strings.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // Postbacks skip the module lookup and read back the values saved on first load.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    public DataGridModel<CockpitCardNormResultCheck> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitCardNormResultCheck>() {

                @Override
                public List<CockpitCardNormResultCheck> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // Non-admins are always limited to their own organisation through
                    // belongouguid, and the ouGuid search value is ignored for them. Admins filter
                    // by ouGuid only when it is non-blank.
                    if (!userSession.isAdmin()) {
                        dataBean.set("belongouguid", userSession.getOuGuid());
                    }
                    else {
                        if (StringUtil.isNotBlank(ouGuid)) {
                            dataBean.set("ouGuid", ouGuid);
                        }
                    }
                    if (StringUtil.isNotBlank(cardName)) {
                        dataBean.set("cardName", cardName);
                    }
                    // List and count run with the same condition and admin flag, so the row count
                    // matches the filtered pages.
                    List<CockpitCardNormResultCheck> list = checkService
                            .getCockpitCardNormResultCheckListByCondition(userSession.isAdmin(),
                                    dataBean, first, pageSize, sortField, sortOrder);
                    int count = checkService.getCockpitCardNormResultCheckCountByCondition(userSession.isAdmin(), dataBean);
                    for (CockpitCardNormResultCheck check : list) {
                        // Adds a display label for the status key; rows with a blank status get no
                        // applyStatusText.
                        if (StringUtil.isNotBlank(check.getApplyStatus())) {
                            check.put("applyStatusText", CockpitConstant.ApplyStatusEnum.getValueByKey(check.getApplyStatus()));
                        }
                    }
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * Looks up the process instance by pviGuid, then the work items on it whose transactor is the
     * current user. If any exist, the last one in the returned list supplies the handle URL sent
     * back as page; otherwise a message says the user is not a handler, or that the process does
     * not exist.
     */
    public void getPage(String pviGuid) {

        ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(pviGuid);

        if (pvi != null) {
            // 判断当前用户是否办件处理人
            List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9().selectByProcessVersionInstanceGuid(pvi,
                    " and TRANSACTOR='" + userSession.getUserGuid() + "'");
            if (wfwiList != null && wfwiList.size() > 0) {
                // 取最后一条工作项的处理页面
                WorkflowWorkItem wfwi = wfwiList.get(wfwiList.size() - 1);
                addCallbackParam("page", wfwi.getHandleUrl());

            }
            else {
                addCallbackParam("msg", "当前用户不是该卡片结果更新审核流程的处理人，无法审核该流程");
            }
        }
        else {
            addCallbackParam("msg", "对应流程不存在");
        }
    }

    /**
     * Non-admins may delete only when the check's card belongs to their own organisation, and a
     * missing check or card also counts as no permission. Admins skip this check.
     */
    public void deleteResult(String rowguid) {
        if (!userSession.isAdmin()) {
            CockpitCardNormResultCheck check = checkService.getCockpitCardNormResultCheckByRowGuid(rowguid);
            CockpitMobileCard card = check == null ? null : cardService.getCockpitMobileCard(check.getCardGuid());
            if (card == null || !userSession.getOuGuid().equals(card.getBelongOuGuid())) {
                addCallbackParam("msg", "无权删除该记录");
                return;
            }
        }

        // Removes the check record first, then every result row linked to it by check guid, then
        // logs the delete using the module values restored in pageLoad.
        checkService.deleteCockpitCardNormResultCheckByRowguid(rowguid);

        cardNormResultService.deleteCockpitCardNormResultByCheckGuid(rowguid);

        insertOperateLog("删除", subsystem_type, "删除标识:" + rowguid,
                "cockpit_card_norm_result_check", null, moduleName, moduleUrl); // 插入系统日志
        addCallbackParam("msg", "删除成功");
    }

    /**
     * Same handler lookup as getPage, but it starts from the check record's row guid and reads its
     * pviGuid. A missing check or blank pviGuid yields the not-started message, and a pviGuid with
     * no instance yields the process-missing message.
     */
    public void getTurnBackProcess(String guid) {
        CockpitCardNormResultCheck check = checkService.getCockpitCardNormResultCheckByRowGuid(guid);
        if (check != null && StringUtil.isNotBlank(check.getPviGuid())) {
            ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(check.getPviGuid());
            if (pvi == null) {
                addCallbackParam("msg", "流程不存在，请检查数据是否有效！");
                return;
            }
            // 判断当前用户是否办件处理人
            List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9().selectByProcessVersionInstanceGuid(pvi,
                    " and TRANSACTOR='" + userSession.getUserGuid() + "'");
            if (wfwiList != null && wfwiList.size() > 0) {
                // 取最后一条工作项的处理页面
                WorkflowWorkItem wfwi = wfwiList.get(wfwiList.size() - 1);
                addCallbackParam("page", wfwi.getHandleUrl());

            }
            else {
                addCallbackParam("msg", "部门用户不是该资源审核流程的处理人，无法审核该资源");
            }

        }
        else {
            addCallbackParam("msg", "未发起流程");
        }
    }

    /**
     * Created on first access, so any caller going through this getter gets a non-null condition
     * object.
     */
    public CockpitCardNormResultCheck getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitCardNormResultCheck();
        }
        return dataBean;
    }

    public void setDataBean(CockpitCardNormResultCheck dataBean) {
        this.dataBean = dataBean;
    }

    public String getOuGuid() {
        return ouGuid;
    }

    public void setOuGuid(String ouGuid) {
        this.ouGuid = ouGuid;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

}
