/*
 * Serves the list page for published information items: it loads, filters and pages the items, and
 * runs the list's actions. pageLoad resolves the module name, URL and subsystem label once, keeps
 * them in view data, and restores them on postbacks. It also sends role flags to the client. The
 * grid model reads the bound filter bean and the user session, narrows the filter by the user's
 * roles, and turns status codes into display labels. Delete, publish/stop, pin and recommend each
 * act on one row or on the grid selection, write operate logs, and report through the "msg"
 * callback parameter.
 */
package com.quaralia.cockpit.webinfo;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoCategory;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.cockpit.webinfo.service.CockpitInfoCategoryService;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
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
 * 信息发布列表 页面对应的后台处理类
 * 
 */
@RestController("webinfoinfomationlistaction")
@Scope("request")
public class WebinfoInfomationlistaction extends WebinfoBaseAction
{
    /**
     * Filter criteria bound from the page and created lazily by getDataBean; fetchData writes
     * pguidlist, createUserguid and belongOuguid into it, so those filters stay in the bean and
     * countAll sees them too.
     */
    private CockpitInfoDetail dataBean;

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private FrameRoleService9 roleService = new FrameRoleService9();
    private DataGridModel<CockpitInfoDetail> model;
    private CockpitInfoDetailService service = new CockpitInfoDetailService();
    private CockpitInfoCategoryService cateservice = new CockpitInfoCategoryService();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * Resolved in pageLoad and passed to every insertOperateLog call below.
     */
    private String moduleName;// 模块名称
    private String subsystem_type = "";
    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // Drops the query string so the module lookup matches on path alone, e.g.
            // "a/list.html?x=1" becomes "a/list.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Used when no module is registered for the URL: a fixed label serves as both name
                // and subsystem type, and the stripped visit URL serves as the module URL.
                moduleName = "指标工厂-移动端管理-信息发布";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-信息发布";
            }
            // Kept in view data because the action is request scoped; postbacks read these values
            // back instead of repeating the module lookup.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // The ismanager flag is only added when the user holds one of the two roles; otherwise the
        // client receives no ismanager value.
        addCallbackParam("isadmin", userSession.isAdmin());
        if (roleService.isExistUserRoleName(userSession.getUserGuid(), "驾驶舱管理员")
                || roleService.isExistUserRoleName(userSession.getUserGuid(), "运营人员")) {
            addCallbackParam("ismanager", true);
        }
        addCallbackParam("isShowModelSyncButton", new FrameConfigService9()
                .getFrameConfigByName("isShowModelSyncButton").getConfigValue());
    }

    /**
     * 查询信息列表Datagrid
     * 
     *
     */
    public DataGridModel<CockpitInfoDetail> getDataGridData() {
        // The model is built once per action instance, and its anonymous subclass reads dataBean
        // and userSession fresh on each fetch.
        if (model == null) {
            model = new DataGridModel<CockpitInfoDetail>() {
                @Override
                public List<CockpitInfoDetail> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // When a category is chosen, the child guid list returned for that category's
                    // number is stored under pguidlist in the filter bean for listAll and countAll
                    // to read; an unknown category adds nothing.
                    if (StringUtil.isNotBlank(dataBean.getCategoryGuid())) {
                        String categuid = dataBean.getCategoryGuid();
                        CockpitInfoCategory cate = cateservice.getWebinfoCategory(categuid);
                        if (cate != null) {
                            dataBean.put("pguidlist", cateservice.getChildGuidListByCateNum(cate.getCategoryNum()));
                        }
                    }
                    // 不是管理员
                    if (!userSession.isAdmin()) {
                        // 非驾驶舱管理员和运营人员只能看创建人是自己的信息
                        if (!roleService.isExistUserRoleName(userSession.getUserGuid(), "驾驶舱管理员")
                                && !roleService.isExistUserRoleName(userSession.getUserGuid(), "运营人员")) {
                            // A non-admin without either role is limited to items they created
                            // themselves.
                            dataBean.setCreateUserguid(userSession.getUserGuid());
                        }
                        // When neither a category nor a unit filter is given, non-admins default
                        // to their own base unit.
                        if (StringUtil.isBlank(dataBean.getCategoryGuid())
                                && StringUtil.isBlank(dataBean.getBelongOuguid())) {
                            dataBean.setBelongOuguid(userSession.getBaseOUGuid());
                        }
                    }
                    // The page is fetched before the count, and both use the same mutated bean, so
                    // the grid total follows the same filters as the rows.
                    List<CockpitInfoDetail> list = service.listAll(first, pageSize, dataBean, sortField, sortOrder);
                    for (CockpitInfoDetail info : list) {
                        CockpitInfoCategory cate = cateservice.getWebinfoCategory(info.getCategoryGuid());
                        if (cate != null) {
                            info.set("categoryname", cate.getCategoryName());
                        }
                        // Codes map as follows: blank or "0" becomes draft, "1" published, "2"
                        // stopped, and "3" under review. Any other code is left unchanged. Only
                        // the returned row objects get the label.
                        if (StringUtil.isBlank(info.getStatus()) || "0".equals(info.getStatus())) {
                            info.setStatus("草稿");
                        }
                        else if ("1".equals(info.getStatus())) {
                            info.setStatus("发布");
                        }
                        else if ("2".equals(info.getStatus())) {
                            info.setStatus("停止发布");
                        }
                        else if ("3".equals(info.getStatus())) {
                            info.setStatus("审核中");
                            // For rows under review, pviurl holds the handle URL of the first work
                            // item where the current user is transactor or sender; it is empty
                            // when the process instance is missing or no such item exists.
                            ProcessVersionInstance pvi = new WFInstanceAPI()
                                    .getProcessVersionInstance(info.getPviguid());
                            if (pvi == null) {
                                info.put("pviurl", "");
                            }
                            else {
                                List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9()
                                        .selectByProcessVersionInstanceGuid(pvi,
                                                " and (TRANSACTOR='" + userSession.getUserGuid() + "' or SENDERGUID='"
                                                        + userSession.getUserGuid() + "')");
                                info.put("pviurl", wfwiList.isEmpty() ? "" : wfwiList.get(0).getHandleUrl());
                            }

                        }
                    }
                    int count = service.countAll(dataBean, sortField, sortOrder);
                    // Sets the model's total so the pager can work out page counts.
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 删除
     * 
     */
    public void deleteSelect() {
        StringBuilder msg = new StringBuilder();
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitInfoDetail info = service.getWebinfoInfomation(sel);
            // Published items are skipped and a message naming their title is appended; every
            // other item is deleted and logged.
            if ("1".equals(info.getStatus())) {
                msg.append("“" + info.getTitle() + "”信息已发布，不可删除！");
                continue;
            }
            service.deleteByGuid(sel);
            insertOperateLog("删除", subsystem_type, "删除了信息，信息标识:" + sel, "webinfo_infomation", null, moduleName,
                    moduleUrl);
        }
        // The success text appears only when nothing was skipped; otherwise only the skip messages
        // are returned, even though other items were deleted.
        if (StringUtil.isBlank(msg.toString())) {
            msg = new StringBuilder("删除成功！");
        }
        addCallbackParam("msg", msg);
    }

    /**
     * 修改信息状态，发布，停止发布
     * 
     */
    public void changestatus(String rowguid, String status) {
        StringBuilder msg = new StringBuilder();
        List<String> select = new ArrayList<>();
        // A blank rowguid means act on the grid selection; otherwise only the given row is
        // changed.
        if (StringUtil.isBlank(rowguid)) {
            select = getDataGridData().getSelectKeys();
        }
        else {
            select.add(rowguid);
        }
        List<CockpitInfoDetail> list = new ArrayList<>();
        for (String sel : select) {
            CockpitInfoDetail info = service.getWebinfoInfomation(sel);
            // Skip rules: publishing an already published item, stopping an already stopped item,
            // and stopping a draft. Other combinations fall through; for example, status "1" on a
            // draft or stopped item sets it to "1".
            if ("1".equals(status) && "1".equals(info.getStatus())) {
                msg.append("“" + info.getTitle() + "”信息已发布，请不要重复发布！");
                continue;
            }
            // 停止发布
            else if ("2".equals(status)) {
                if ("2".equals(info.getStatus())) {
                    msg.append("“" + info.getTitle() + "”信息已停止发布，请不要重复操作！");
                    continue;
                }
                else if (StringUtil.isBlank(info.getStatus()) || "0".equals(info.getStatus())) {
                    msg.append("“" + info.getTitle() + "”信息是草稿状态，无法停止发布！");
                    continue;
                }
            }
            info.setStatus(status);
            // 停止发布，去除 置顶、推荐属性
            if ("2".equals(status)) {
                info.setIsTop("0");
                info.setIsRecommend("0");
            }
            list.add(info);
            insertOperateLog("修改",subsystem_type,
                    "修改了信息，信息标识:" + sel, "webinfo_infomation",
                    null, moduleName, moduleUrl);
        }
        // With no skips, success text is set only for "1" or "2"; any other status leaves msg
        // empty.
        if (StringUtil.isBlank(msg.toString())) {
            if ("1".equals(status)) {
                msg = new StringBuilder("发布成功！");
            }
            else if ("2".equals(status)) {
                msg = new StringBuilder("停止发布成功！");
            }
        }
        // Accepted items are saved in one batch after the loop; their operate logs were written
        // inside the loop, before this save.
        service.updateBatch(list);

        addCallbackParam("msg", msg);
    }

    /**
     * 置顶 取消置顶
     *
     */
    public void top(String rowguid, String e) {

        String msg = "";
        // An e of "0" unpins the current top item whatever rowguid is; msg stays empty when
        // nothing was pinned.
        if ("0".equals(e)) {
            // 取消置顶

            CockpitInfoDetail topdetail = service.getTopWebinfoInfomation();
            // 去除已经置顶信息，置顶属性
            if (topdetail != null) {
                topdetail.setIsTop("0");
                service.update(topdetail);
                msg = "取消置顶成功！";
            }
        }
        else {
            // 在列表置顶
            if (StringUtil.isNotBlank(rowguid)) {
                CockpitInfoDetail info = service.getWebinfoInfomation(rowguid);
                if ("1".equals(info.getStatus())) {
                    // 去除已经置顶信息，置顶属性
                    CockpitInfoDetail topdetail = service.getTopWebinfoInfomation();
                    if (topdetail != null) {
                        topdetail.setIsTop("0");
                        service.update(topdetail);
                    }
                    info.setIsTop("1");
                    service.update(info);
                    msg = "置顶成功！";
                }
                else {
                    msg = "非发布状态的信息不可置顶！";
                    addCallbackParam("msg", msg);
                    return;
                }
            }
            // With a rowguid the list is empty and the loop does nothing. Otherwise each published
            // item in the selection replaces the previous pin, so the last one stays pinned. The
            // first unpublished item ends the loop, and changes already saved remain.
            List<String> select = StringUtil.isNotBlank(rowguid) ? new ArrayList<String>()
                    : getDataGridData().getSelectKeys();
            for (String sel : select) {
                CockpitInfoDetail info = service.getWebinfoInfomation(sel);
                if ("1".equals(info.getStatus())) {
                    // 去除已经置顶信息，置顶属性
                    CockpitInfoDetail topdetail = service.getTopWebinfoInfomation();
                    if (topdetail != null) {
                        topdetail.setIsTop("0");
                        service.update(topdetail);
                    }
                    info.setIsTop("1");
                    service.update(info);
                    msg = "置顶成功！";
                }
                else {
                    msg = "非发布状态的信息不可置顶！";
                    addCallbackParam("msg", msg);
                    return;
                }
            }
        }
        addCallbackParam("msg", msg);
    }

    /**
     * 推荐 取消推荐
     *
     */
    public void recommend(String rowguid, String e) {
        String msg = "";
        // An e of "1" recommends and any other value cancels; unlike pinning, several items can be
        // recommended at once.
        if (StringUtil.isNotBlank(rowguid)) {
            CockpitInfoDetail info = service.getWebinfoInfomation(rowguid);
            if ("1".equals(info.getStatus())) {
                if ("1".equals(e)) {
                    // 推荐
                    info.setIsRecommend("1");
                    service.update(info);
                    msg = "推荐成功！";
                }
                else {
                    // 取消推荐
                    info.setIsRecommend("0");
                    service.update(info);
                    msg = "取消推荐成功！";
                }
            }
            else {
                msg = "非发布状态的信息不可推荐！";
                addCallbackParam("msg", msg);
                return;
            }
        }
        else {
            // On the first unpublished item in the selection the method returns with an error,
            // keeping the updates already made to earlier items.
            List<String> select = getDataGridData().getSelectKeys();
            for (String sel : select) {
                CockpitInfoDetail info = service.getWebinfoInfomation(sel);
                if ("1".equals(info.getStatus())) {
                    if ("1".equals(e)) {
                        // 推荐
                        info.setIsRecommend("1");
                        service.update(info);
                        msg = "推荐成功！";
                    }
                    else {
                        // 取消推荐
                        info.setIsRecommend("0");
                        service.update(info);
                        msg = "取消推荐成功！";
                    }
                }
                else {
                    msg = "非发布状态的信息不可推荐！";
                    addCallbackParam("msg", msg);
                    return;
                }
            }
        }
        addCallbackParam("msg", msg);
    }

    /**
     * Only reports an error when the id matches no category; a valid id adds no callback
     * parameter.
     */
    public void isCate(String id) {
        CockpitInfoCategory cate = cateservice.getWebinfoCategory(id);
        if (cate == null) {
            addCallbackParam("error", "请选择左侧栏目！");
        }
    }

    /**
     * 按创建部门更新信息管理和栏目管理对应的所属基层单位id
     * 
     */
    public void updateBelongouguid() {
        try {
            // Sets each item's and each category's belong unit to the base unit of its creator's
            // unit; rows whose unit is not found are left unchanged.
            List<CockpitInfoDetail> infoList = service.listAll();
            for (CockpitInfoDetail info : infoList) {
                FrameOu ou = frameOuService9.getOuByOuGuid(info.getCreateOuguid());
                if (ou != null) {
                    info.setBelongOuguid(ou.getBaseOuguid());
                    service.update(info);
                }
            }
            List<CockpitInfoCategory> cateList = cateservice.listAll();
            for (CockpitInfoCategory cate : cateList) {
                FrameOu ou = frameOuService9.getOuByOuGuid(cate.getCreatOuguid());
                if (ou != null) {
                    cate.setBelongOuguid(ou.getBaseOuguid());
                    cateservice.update(cate);
                }
            }
        }
        catch (Exception e) {
            // Any exception stops the pass, keeping the updates already saved, and returns the
            // exception text with a hint about missing fields.
            e.printStackTrace();
            addCallbackParam("msg", e.getMessage() + "如果是字段不存在，请执行数据库脚本");
            return;
        }
        addCallbackParam("msg", "更新成功，请刷新页面");

    }

    /**
     * @return the dataBean
     */
    public CockpitInfoDetail getDataBean() {
        // Created lazily so the page binding and fetchData never find it unset once this getter
        // has been called.
        if (dataBean == null) {
            dataBean = new CockpitInfoDetail();
        }
        return dataBean;
    }

    public void setDataBean(CockpitInfoDetail dataBean) {
        this.dataBean = dataBean;
    }
}
