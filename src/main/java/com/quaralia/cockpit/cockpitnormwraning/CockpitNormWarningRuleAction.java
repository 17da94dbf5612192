/*
 * Backs the grid of warning rules configured for one norm, whose guid arrives as the guid request
 * parameter on every request. pageLoad resolves the page's module labels once and keeps them in
 * view data, and authorize limits access to the norm's creator or an admin. The grid, delete,
 * pause and start handlers act only on rules whose normguid matches that parameter. The module
 * labels gathered in pageLoad are reused by deleteSelect when it writes the operation log.
 */
package com.quaralia.cockpit.cockpitnormwraning;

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

@RestController("cockpitnormwarningruleaction")
@Scope("request")
public class CockpitNormWarningRuleAction extends CockpitBaseAction
{
	private CockpitWarningruleService warningRuleService = new CockpitWarningruleService();
	private CockpitWarningruleComputeService computeService = new CockpitWarningruleComputeService();
	private CockpitWarningruleComputeRelationService cockpitWarningruleComputeRelationService = new CockpitWarningruleComputeRelationService();
	CodeItemsService9 codeItemsService9 = new CodeItemsService9();
	private FrameModuleService9 frameModuleService = new FrameModuleService9();
	private CockpitWarningrule dataBean;
	private DataGridModel<CockpitWarningrule> model;
	private String normguid;
	private String moduleName;
	private String subsystem_type = "";
	private String moduleUrl = "";

	@Override
	public void pageLoad() {
		// Read on every request, postbacks included, because both the grid filter and
		// belongsToNorm depend on it.
		normguid = this.getRequestParameter("guid");

		if (!isPostback()) {

			// The query string is dropped before the module lookup, so /page?guid=7 and
			// /page?guid=8 resolve to the same module entry, /page.
			String url = this.getVisitUrl().split("\\?")[0];
			FrameModule module = frameModuleService.getFrameModuleByUrl(url);
			// When no module is registered for the URL, fixed labels are used and the bare URL
			// becomes the module URL.
			if (module != null) {
				moduleName = module.getModuleName();
				moduleUrl = module.getModuleUrl();
				subsystem_type = frameModuleService.getFullUrl(module);
			}
			else {
				moduleName = "指标工厂-指标管理-自建指标-配置预警规则";
				moduleUrl = url;
				subsystem_type = "指标工厂-指标管理-自建指标-配置预警规则";
			}

			// Stored in view data so postbacks can restore these labels without another module
			// lookup.
			addViewData("moduleName", moduleName);
			addViewData("moduleUrl", moduleUrl);
			addViewData("subsystem_type", subsystem_type);
		}
		else {
			moduleName = this.getViewData("moduleName");
			moduleUrl = this.getViewData("moduleUrl");
			subsystem_type = this.getViewData("subsystem_type");
		}
	}

	@Override
	public String authorize(String cmd) {
		String guid = getRequestParameter("guid");
		CockpitNorm info = cockpitNormService.getNormByGuid(guid);
		// The ownership check applies only when the norm exists and records a creator; otherwise
		// the decision falls through to the base class. A non-admin who is not the creator gets
		// the denial message back instead of the base result.
		if (info != null && StringUtil.isNotBlank(info.getCreateUserGuid())) {
			if (!userSession.isAdmin() && !userSession.getUserGuid().equals(info.getCreateUserGuid())) {
				return "此账号无权限操作";
			}
		}
		return super.authorize(cmd);
	}

	public void deleteSelect() {
		List<String> select = getDataGridData().getSelectKeys();
		// Each selected key is reloaded and checked against the current norm; keys of rules that
		// belong to another norm, or are no longer found, are skipped with no deletion and no log
		// entry.
		for (String sel : select) {
			if (!belongsToNorm(warningRuleService.getCockpitWarningruleByRowguid(sel))) {
				continue;
			}
			// The rule, its compute rows and its compute relation rows are removed together, keyed
			// by the same rule guid, and one operation log entry is written per deleted rule.
			warningRuleService.deleteByRowguid(sel);
			computeService.deleteByRuleRowguid(sel);
			cockpitWarningruleComputeRelationService.deleteByRuleguid(sel);
			this.insertOperateLog("删除", subsystem_type, "删除了预警，预警标识:" + sel, "cockpit_warningrule", null, moduleName,
					moduleUrl);
		}
		addCallbackParam("msg", "成功删除！");
	}

	public DataGridModel<CockpitWarningrule> getDataGridData() {
		if (model == null) {
			model = new DataGridModel<CockpitWarningrule>() {
				@Override
				public List<CockpitWarningrule> fetchData(int first, int pageSize, String sortField, String sortOrder) {

					if (dataBean == null) {
						dataBean = new CockpitWarningrule();
					}
					// The norm filter is reapplied on every fetch, overwriting whatever normguid
					// the bound filter bean carried, so the grid lists only rules of this page's
					// norm.
					dataBean.setNormguid(normguid);
					List<CockpitWarningrule> list = warningRuleService.listAll(first, pageSize, dataBean);
					for (CockpitWarningrule cwr : list) {
						// Adds a WarningType display field beside the stored warningtype value for
						// the grid.
						cwr.put("WarningType", getWarningTypeTextByValue(cwr.getWarningtype()));
					}
					// Counted with the same filter bean so the pager total matches the listed
					// rows.
					int count = warningRuleService.countAll(dataBean);
					this.setRowCount(count);
					return list;
				}
			};
		}
		return model;
	}

	public void pause(String id) {
		CockpitWarningrule rule = warningRuleService.getCockpitWarningruleByRowguid(id);
		// Rules that are missing or belong to another norm are left untouched and no message is
		// sent.
		if (!belongsToNorm(rule)) {
			return;
		}
		// Pause writes status "0" and start writes "1"; the conf list page shows "1" as 启用 and
		// anything else as 停用.
		rule.setStatus("0");
		warningRuleService.update(rule);
		addCallbackParam("msg", "停用成功！");
	}

	public void start(String id) {
		CockpitWarningrule rule = warningRuleService.getCockpitWarningruleByRowguid(id);
		if (!belongsToNorm(rule)) {
			return;
		}
		rule.setStatus("1");
		warningRuleService.update(rule);
		addCallbackParam("msg", "启用成功！");
	}

	private boolean belongsToNorm(CockpitWarningrule rule) {
		// Compares the rule's stored normguid with the page's guid parameter; a null rule or a
		// missing parameter yields false.
		return rule != null && normguid != null && normguid.equals(rule.getStr("normguid"));
	}

	public CockpitWarningrule getDataBean() {
		// Created lazily so the page binding and fetchData share one filter instance.
		if (dataBean == null) {
			dataBean = new CockpitWarningrule();
		}
		return dataBean;
	}

	public void setDataBean(CockpitWarningrule dataBean) {
		this.dataBean = dataBean;
	}
}
