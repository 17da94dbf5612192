/*
 * Backs the edit page for a single card-to-norm link: pageLoad reads the guid parameter and loads
 * that link, or starts an empty one when the guid is blank. On the first load it also works out
 * the module name, URL and subsystem path and stores them as view data, and on postback it
 * restores them for logging. save writes the bean back with update and records an operate-log
 * entry.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 卡片关联指标信息表修改页面对应的后台
 */
@RightRelation(CockpitCardNormListAction.class)
@RestController("cockpitcardnormaddaction")
@Scope("request")
public class CockpitCardNormAddAction extends BaseController
{
	
	private CockpitCardNormService cockpitCardNormService = new CockpitCardNormService();
	
	private FrameModuleService9 frameModuleService = new FrameModuleService9();
	
	private CockpitCardNorm dataBean;
	
	private String rowguid;
	
	private String moduleName;
	
	private String subsystem_type = "";
	
	private String moduleUrl = "";
	
	@Override
	public void pageLoad() {
		// The guid is read again on every request, including postbacks, so dataBean is reloaded
		// from storage before any bound form values are applied.
		rowguid = getRequestParameter("guid");
		if (!this.isPostback()) {
			String url = getVisitUrl().split("\\?")[0];
			FrameModule module = frameModuleService.getFrameModuleByUrl(url);
			if (module != null) {
				moduleName = module.getModuleName();
				moduleUrl = module.getModuleUrl();
				subsystem_type = frameModuleService.getFullUrl(module);
			}
			else {
				// When no module is registered for the URL, a fixed menu path string is used as
				// both the name and the subsystem.
				moduleName = "指标工厂-移动端管理-卡片管理-卡片梳理-关联指标-修改";
				moduleUrl = url;
				subsystem_type = "指标工厂-移动端管理-卡片管理-卡片梳理-关联指标-修改";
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
		if (StringUtil.isBlank(rowguid)) {
			dataBean = new CockpitCardNorm();
		}
		else {
			dataBean = cockpitCardNormService.getCockpitCardNormByRowguid(rowguid);
			// An unknown guid leaves dataBean null and sends a message; getDataBean then hands the
			// page an empty bean.
			if (dataBean == null) {
				addCallbackParam("msg", "卡片关联指标实体不存在！");
			}
		}
	}
	
	/**
	 * 保存卡片关联指标信息表信息
	 */
	public void save() {
		// save always calls update, whether the bean was loaded or newly created in pageLoad.
		cockpitCardNormService.update(dataBean);
		insertOperateLog("修改", subsystem_type, "修改了卡片关联指标信息，指标标识:" + dataBean.getNormGuid(), "cockpit_card_norm",
				null, moduleName, moduleUrl);
		addCallbackParam("msg", "保存成功！");
	}
	
	public CockpitCardNorm getDataBean() {
		// Creating an empty bean on demand gives page binding a non-null target.
		if (dataBean == null) {
			dataBean = new CockpitCardNorm();
		}
		return dataBean;
	}
	
	public void setDataBean(CockpitCardNorm dataBean) {
		this.dataBean = dataBean;
	}
}
