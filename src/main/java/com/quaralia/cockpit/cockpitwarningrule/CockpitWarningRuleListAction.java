/*
 * Request-scoped controller behind the warning-rule list for one indicator, whose guid arrives as
 * the request parameter "guid" and is kept in normguid. On the first load, pageLoad resolves the
 * operation-log labels from the visited URL and stores them in view data; postbacks read them
 * back. authorize and canOperateRule apply the same ownership test to the indicator: admins, the
 * indicator's creator, or indicators with no creator pass. deleteSelect walks the grid's selected
 * keys, skips rules the user may not touch, removes each rule with its dependent rows and logs it.
 * getDataGridData pages rules filtered by normguid.
 */
package com.quaralia.cockpit.cockpitwarningrule;

import com.quaralia.basic.bizlogic.mis.CommonService;
import com.quaralia.basic.bizlogic.sysconf.code.service.CodeItemsService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningrule;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeRelationService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 规则配置列表
 */
@RestController("cockpitwarningrulelistaction")
@Scope("request")
public class CockpitWarningRuleListAction extends CockpitBaseAction
{
    /**
     * 规则配置service
     */
    private CockpitWarningruleService warningRuleService = new CockpitWarningruleService();

    /**
     * 预警规则计算过程service
     */
    private CockpitWarningruleComputeService computeService = new CockpitWarningruleComputeService();
    /**
     * 规则配置与角色/人员关联service
     */
    private CockpitWarningruleComputeRelationService cockpitWarningruleComputeRelationService = new CockpitWarningruleComputeRelationService();;

    CodeItemsService9 codeItemsService9 = new CodeItemsService9();

    private CommonService commonService = new CommonService();
    
    /**
     * 规则配置实体
     */
    private CockpitWarningrule dataBean;
    /**
     * GridModel
     */
    private DataGridModel<CockpitWarningrule> model;

    /**
     * 指标guid
     */
    private String normguid;
    /**
     * 操作日志字段
     */
    private String moduleName;
    

    //目录
    private String moduleUrl = "";
    //系统
    private String subsystem_type = "";
    

    /**
     * Resolves the menu module for the visited URL so log entries carry its name, URL and full
     * path.
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    @Override
    public void pageLoad() {
        // Read on every request, postbacks included, because a new request-scoped instance is
        // built each time and the grid filter depends on it.
        normguid = getRequestParameter("guid");
        if (!isPostback()) {
            // Drops the query string before the module lookup, e.g. "page.html?guid=x" becomes
            // "page.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
            	// Fallback when no module matches the URL: a fixed label is used as both name and
            	// subsystem, and the bare URL as the module URL.
            	moduleName = "指标工厂-指标管理-自建指标-配置预警规则";
            	moduleUrl = url;
            	subsystem_type = "指标工厂-指标管理-自建指标-配置预警规则";
			}
            // Kept in view data because postbacks get a fresh instance with empty fields; the else
            // branch restores them from there.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }
    
    /**
     * 验证按钮权限。当取到的指标人员guid中存在当前人员或为空（admin）时允许操作；否则提示无权限
     * @param cmd
     * @return
     */
    @Override
    public String authorize(String cmd) {
    	// Checks the indicator named by the request's "guid", not an individual rule; a missing
    	// indicator or a blank creator falls through to the base check.
    	String guid = getRequestParameter("guid");
    	CockpitNorm info = cockpitNormService.getNormByGuid(guid);
    	if(info != null
		&& StringUtil.isNotBlank(info.getCreateUserGuid())
		&& !userSession.isAdmin()
		&& !userSession.getUserGuid().equals(info.getCreateUserGuid())) {
    		return "此账号无权限操作";
    	}
    	return super.authorize(cmd);
    }

    /**
     * 删除选中项
     */
    public void deleteSelect() {
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            // Rows that fail the check are skipped without notice, so the success message below is
            // sent even when nothing was deleted.
            if (!canOperateRule(sel)) {
                continue;
            }
            // The rule row, its compute rows (by rule rowguid) and its role/user relation rows are
            // removed one after another for each key, and one log entry is written per deleted
            // rule.
            warningRuleService.deleteByRowguid(sel);
            computeService.deleteByRuleRowguid(sel);
            cockpitWarningruleComputeRelationService.deleteByRuleguid(sel);

            insertOperateLog("删除", subsystem_type, "删除了预警，预警标识:" + sel, "cockpit_warningrule", null,
                    moduleName, moduleUrl);
        }
        addCallbackParam("msg", "成功删除！");
    }

    /**
     * 判断当前人员是否可操作该规则所属指标
     */
    @SuppressWarnings("deprecation")
    private boolean canOperateRule(String ruleguid) {
        // A key with no matching rule returns false, so unknown keys are skipped rather than
        // reported.
        CockpitWarningrule rule = commonService.find(CockpitWarningrule.class, ruleguid);
        if (rule == null) {
            return false;
        }
        CockpitNorm info = cockpitNormService.getNormByGuid(rule.getNormguid());
        // Same test as authorize, written as an allow condition: no indicator, no creator, an
        // admin user, or the creator's own account.
        return info == null
                || !StringUtil.isNotBlank(info.getCreateUserGuid())
                || userSession.isAdmin()
                || userSession.getUserGuid().equals(info.getCreateUserGuid());
    }

    /**
     * 数据展示
     * 
     * @return
     */
    public DataGridModel<CockpitWarningrule> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitWarningrule>() {
                @Override
                public List<CockpitWarningrule> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // dataBean may still be unset if nothing was bound from the page; normguid is
                    // written on every fetch, so the filter always follows the current request's
                    // indicator.
                    if (dataBean == null) {
                        dataBean = new CockpitWarningrule();
                    }
                    dataBean.setNormguid(normguid);
                    List<CockpitWarningrule> list = warningRuleService.listAll(first, pageSize, dataBean);
                    for (CockpitWarningrule cwr : list) {
                        // Adds the display text for the warning type under "WarningType", using
                        // the base action's lookup.
                        cwr.put("WarningType", getWarningTypeTextByValue(cwr.getWarningtype()));
                    }
                    // A separate count with the same filter gives the grid its total row count for
                    // paging.
                    int count = warningRuleService.countAll(dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }

        return model;
    }

    /**
     * Created on demand so the page always has an object to bind fields to.
     */
    public CockpitWarningrule getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitWarningrule();
        }
        return dataBean;
    }

    public void setDataBean(CockpitWarningrule dataBean) {
        this.dataBean = dataBean;
    }
}
