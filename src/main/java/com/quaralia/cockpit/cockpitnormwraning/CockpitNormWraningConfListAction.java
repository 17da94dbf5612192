/*
 * Backs the list of norms that need warnings, showing for each norm its status, the names of its
 * warning rules, its type text and, for non-admin users, whether they have applied for it.
 * pageLoad sends the model-sync button config with every request and caches module labels in view
 * data on first load. The grid's fetchData fills the filter bean and queries the norms visible to
 * the user by org unit and admin flag. It then decorates each row before counting.
 */
package com.quaralia.cockpit.cockpitnormwraning;

import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningrule;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标列表页面对应的后台
 * 
 */

@RestController("cockpitnormwraningconflistaction")
@Scope("request")
public class CockpitNormWraningConfListAction extends CockpitBaseAction
{
	private CockpitNormApplyService applyService = new CockpitNormApplyService();

	private FrameModuleService9 frameModuleService = new FrameModuleService9();
	private CockpitWarningruleService ruleService = new CockpitWarningruleService();

	private DataGridModel<CockpitNorm> model;

	private CockpitNorm dataBean;

	private String moduleName;
	private String subsystem_type = "";
	private String moduleUrl = "";

	@Override
	public void pageLoad() {
		// Read on every request, postbacks included, and returned to the page as a callback
		// parameter.
		String isShowModelSyncButton = new FrameConfigService9().getFrameConfigValue("isShowModelSyncButton");
		addCallbackParam("isShowModelSyncButton", isShowModelSyncButton);
		if (!isPostback()) {

			// The query string is removed so the module lookup uses the bare path; the resolved
			// labels are kept in view data for postbacks.
			String url = this.getVisitUrl().split("\\?")[0];
			FrameModule module = frameModuleService.getFrameModuleByUrl(url);
			if (module != null) {
				moduleName = module.getModuleName();
				moduleUrl = module.getModuleUrl();
				subsystem_type = frameModuleService.getFullUrl(module);
			}
			else {
				moduleName = "移动驾驶舱-指标管理-指标配置";
				moduleUrl = url;
				subsystem_type = "移动驾驶舱-指标管理-指标配置";
			}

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

	public DataGridModel<CockpitNorm> getDataGridData() {
		if (model == null) {
			model = new DataGridModel<CockpitNorm>() {

				@Override
				public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
					// Restricts the list to norms flagged as needing warnings and of the single or
					// several types, sent as a comma-joined key list.
					dataBean.setIsNeedWarning("1");
					dataBean.set("normtypes", CockpitConstant.NormTypeEnum.SINGLE.getKey() + ","
							+ CockpitConstant.NormTypeEnum.SEVERAL.getKey());
					List<CockpitNorm> list = cockpitNormService.listMyNorm(first, pageSize, dataBean, true,
							userSession.getOuGuid(), userSession.isAdmin());

					for (CockpitNorm cn : list) {
						String warningtext = "";
						// Rows with status "1" show 启用; any other status, including null, shows
						// 停用.
						cn.put("statusText", "1".equals(cn.getStatus()) ? "启用" : "停用");
						CockpitWarningrule rule = new CockpitWarningrule();
						rule.setNormguid(cn.getRowguid());
						// One rule query runs for each norm on the page, filtered by that norm's
						// rowguid.
						List<CockpitWarningrule> rulelist = ruleService.listAll(0, -1, rule);
						if (rulelist.size() > 0) {
							for (CockpitWarningrule r : rulelist) {
								warningtext += r.getRulename() + ",";
							}
						}

						// Trims the trailing comma: rules named A and B build "A,B," which becomes
						// "A,B"; a norm with no rules shows 无.
						if (StringUtil.isNotBlank(warningtext)) {
							warningtext = warningtext.substring(0, warningtext.length() - 1);
						}
						else {
							warningtext = "无";
						}

						cn.put("isneedwarningText", warningtext);

						if (StringUtil.isNotBlank(cn.getNormtype())) {
							// The type text is looked up only when the norm has a non-blank type.
							cn.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(cn.getNormtype()));
						}

						// 判断当前登录人是否已申请该指标
						if (!userSession.isAdmin()) {
							// Admin rows get no isApply field at all.
							cn.put("isApply", applyService.isApply(userSession.getUserGuid(), cn.getRowguid()));
						}
					}
					// The count uses the same filter bean, org unit and admin flag as the list
					// call so paging stays consistent.
					int count = cockpitNormService.countMyNorm(dataBean, true, userSession.getOuGuid(),
							userSession.isAdmin());
					this.setRowCount(count);
					return list;
				}
			};
		}
		return model;
	}

	public CockpitNorm getDataBean() {
		if (dataBean == null) {
			dataBean = new CockpitNorm();
		}
		return dataBean;
	}

	public void setDataBean(CockpitNorm dataBean) {
		this.dataBean = dataBean;
	}
}
