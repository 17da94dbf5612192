/*
 * Lists norm and norm-set applications in a paged grid, and deletes selected applications together
 * with their workflow process. pageLoad looks up the menu module for the visited URL on first
 * load. It keeps the module's name, URL and full path in view data, so postbacks restore them
 * instead of querying again. The grid model fetches a page of application rows and fills each one
 * from the norm or norm set it references, turning the status code into a label. deleteSelect
 * reads the grid's selected keys, removes each application's process instance and its pending
 * messages, then deletes every application row tied to that process.
 */
package com.quaralia.cockpit.cockpitnormlibrary;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormApply;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.message.impl.MessagesCenterService9;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.workflow.bizlogic.api.impl.WFInstanceAPI;
import com.quaralia.workflow.bizlogic.api.impl.WFManageAPI;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowProcessVersionInstanceService9;
import com.quaralia.workflow.controller.execute.WorkflowBaseController;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标申请表action
 *
 */
@RestController("cockpitnormlibrarymyapplyaction")
@Scope("request")
public class CockpitNormLibraryMyApplyAction extends WorkflowBaseController
{
    /**
     * Form bean; getDataBean creates it empty on first read, and setDataBean can replace it.
     */
    private CockpitNormApply dataBean = null;

    /**
     * pageLoad fills the module name, URL and full path, and they travel through view data across
     * postbacks.
     */
    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    /**
     * Used only by deleteSelect; the grid reads through applyservice, which is a separate instance
     * of the same service class.
     */
    private CockpitNormApplyService service = new CockpitNormApplyService();

    private CockpitNormService normservice = new CockpitNormService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitNormApplyService applyservice = new CockpitNormApplyService();

    private FrameOuService9 ouservice = new FrameOuService9();

    private CockpitNormSetService setservice = new CockpitNormSetService();

    /**
     * Built lazily by getDataGridData, so the grid and deleteSelect share one model and the same
     * selected keys.
     */
    private DataGridModel<Record> model;

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // The query string is cut off, so a URL such as list?id=1 still matches the module
            // registered as list.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                this.moduleName = module.getModuleName();
                this.moduleUrl = module.getModuleUrl();
                this.subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // No module is registered for this URL, so fixed labels are used and the visited
                // URL itself is kept as the module URL.
                this.moduleName = "指标工厂-指标管理-全量指标-申请";
                this.moduleUrl = url;
                this.subsystem_type = "指标工厂-指标管理-全量指标-申请";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // On postback the values come from the view data saved on first load, with no module
            // lookup.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    public DataGridModel<Record> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<Record>()
            {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // The sort arguments are ignored; rows arrive in the order the apply service
                    // returns them, and the total comes from a separate count query.
                    List<Record> list = applyservice.getMyCockpitNormApplyList(first, pageSize);
                    for (Record r : list) {
                        System.out.println(r);
                        // A row that references a norm takes its display name, key, owning org
                        // name and the label 指标 from that norm; if the norm is not found, the row
                        // is left unchanged.
                        if (StringUtil.isNotBlank(r.getStr("normguid"))) {
                            CockpitNorm norm = normservice.getNormByGuid(r.getStr("normguid"));
                            if (norm != null) {
                                r.set("name", norm.getNormname());
                                r.set("normguid", norm.getRowguid());

                                // The norm's liableou column holds the org guid; belongouname
                                // stays unset when no org matches.
                                FrameOu ou = ouservice.getOuByOuField("ouguid", norm.getStr("liableou"));
                                if (ou != null) {
                                    r.set("belongouname", ou.getOuname());
                                }

                                r.set("type", "指标");
                                r.set("guid", norm.getRowguid());
                                r.set("operatedate", EpointDateUtil.convertDate2String(r.getDate("operatedate"), "yyyy-MM-dd"));
                                // Only codes 0, 1 and 9 are mapped to labels; any other code is
                                // shown as stored.
                                if ("0".equals(r.getStr("status"))) {
                                    r.set("status", "待审核");
                                }
                                else if ("1".equals(r.getStr("status"))) {
                                    r.set("status", "审核通过");
                                }
                                else if ("9".equals(r.getStr("status"))) {
                                    r.set("status", "审核不通过");
                                }
                            }

                        }
                        // This runs after the norm block, so a row that carries both keys ends up
                        // with the norm set's name, guid, org and type. The status check here then
                        // finds a label rather than a code, and leaves it as the norm block set
                        // it.
                        if (StringUtil.isNotBlank(r.getStr("setguid"))) {
                            CockpitNormSet set = setservice.getCockpitNormSet(r.getStr("setguid"));
                            if (set != null) {
                                r.set("name", set.getNormSetname());
                                r.set("setguid", set.getRowguid());
                                // Norm sets keep their org guid in belongouguid rather than
                                // liableou.
                                FrameOu ou = ouservice.getOuByOuField("ouguid", set.getStr("belongouguid"));
                                if (ou != null) {
                                    r.set("belongouname", ou.getOuname());
                                }
                                r.set("type", "指标分类");
                                r.set("guid", set.getRowguid());
                                r.set("operatedate", EpointDateUtil.convertDate2String(r.getDate("operatedate"), "yyyy-MM-dd"));
                                if ("0".equals(r.getStr("status"))) {
                                    r.set("status", "待审核");
                                }
                                else if ("1".equals(r.getStr("status"))) {
                                    r.set("status", "审核通过");
                                }
                                else if ("9".equals(r.getStr("status"))) {
                                    r.set("status", "审核不通过");
                                }
                            }

                        }
                    }
                    int count = applyservice.countMyCockpitNormApplyList();
                    setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public void deleteSelect() {
        // Selected keys are application row guids, and each is loaded back through the service.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitNormApply apply = service.getCockpitNormApply(sel);
            // Each application points to one workflow process instance through its pviguid.
            ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(apply.getPviguid());

            // A missing process only sets a message; the loop goes on, so the workflow cleanup
            // below receives a null instance.
            if (pvi == null) {
                addCallbackParam("msg", "未找到流程，请检查");
            }
            try {
                MessagesCenterService9 messagesCenterService9 = new MessagesCenterService9();
                WFManageAPI wfManageAPI = new WFManageAPI();
                WorkflowProcessVersionInstanceService9 workflowProcessVersionInstanceService9 = new WorkflowProcessVersionInstanceService9(
                        wfManageAPI);
                //标识删除待办管理
                List<WorkflowWorkItem> workflowWorkItems = workflowProcessVersionInstanceService9
                        .deletePVIInner(pvi);
                //标识删除待办消息
                if (CollectionUtils.isNotEmpty(workflowWorkItems)) {
                    // Pending messages are removed only for work items with a blank operation
                    // type, each addressed by its wait-handle guid and display operator guid.
                    for (WorkflowWorkItem workflowWorkItem : workflowWorkItems) {
                        if (StringUtil.isBlank(workflowWorkItem.getOperationType())) {
                            messagesCenterService9.deleteMessageForEver(workflowWorkItem.getWaitHandleGuid(), workflowWorkItem.getOperatorForDisplayGuid());

                        }
                    }
                }
            }
            catch (Exception e) {
                // Errors in workflow cleanup are printed. The application rows are kept when the
                // process exists; without one they are still deleted below.
                e.printStackTrace();
                if (pvi != null) {
                    addCallbackParam("msg", "删除失败，请检查");
                    return;
                }
            }
            // Every application sharing the process instance is deleted, not just the selected
            // one; a process holding a norm application and a set application loses both rows when
            // either is selected.
            List<CockpitNormApply> list = service.getCockpitNormApplyListByPviguid(apply.getPviguid());
            if (list != null && !list.isEmpty()) {
                for (CockpitNormApply napply : list) {
                    service.deleteByGuid(napply.getRowguid());
                }
            }
        }

        // Set after the loop, reached only when every selection was deleted.
        addCallbackParam("msg", "成功删除！");
    }

    /**
     * Never returns null: an empty CockpitNormApply is created on first access.
     */
    public CockpitNormApply getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitNormApply();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormApply dataBean) {
        this.dataBean = dataBean;
    }
}
