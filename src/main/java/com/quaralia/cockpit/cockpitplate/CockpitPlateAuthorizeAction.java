/*
 * Backs the page that chooses which roles may see a cockpit plate, or makes the plate public. Each
 * request reloads the plate named by the guid parameter and converts its semicolon-separated role
 * guids into the comma-separated selectedRoles. initRightModel hands that list to the inherited
 * rights model. save() converts the selection back to semicolons and writes it to the plate.
 */
package com.quaralia.cockpit.cockpitplate;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.util.RightSetModel9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlate;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateService;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * “权限传递（继承）rightset”版块权限管理Action
 *
 */
@RestController("cockpitplateauthorizeaction")
@Scope("request")
public class CockpitPlateAuthorizeAction extends RightSetModel9 {

    private CockpitPlateService cockpitPlateService = new CockpitPlateService();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * 选中的角色guid
     */
    private String selectedRoles = "";
    /**
     * 当前版块guid
     */
    private String plateRowguid = "";

    private String moduleName;  
    private String subsystem_type = "";
    private String moduleUrl = "";

    public void pageLoad() {
        // plateRowguid is read on every request, postbacks included, so save() can find the plate.
        plateRowguid = getRequestParameter("guid");

        if (StringUtil.isNotBlank(plateRowguid)) {
            CockpitPlate cp = cockpitPlateService.getDataBeanByRowguid(plateRowguid);
            if (cp != null) {
                addCallbackParam("isPublic", cp.getIsPublic());

                String roleGuids = cp.getRoleGuids();
                if (StringUtil.isNotBlank(roleGuids)) {
                    // Stored roles are separated by ";" while the page selection uses ",", e.g.
                    // "r1;r2" becomes "r1,r2".
                    selectedRoles = roleGuids.replace(";", ",");
                }
            }
        }
        // Must run after selectedRoles is filled, because it builds the rights model from that
        // string.
        initRightModel();

        if (!isPostback()) {
            // The user's roles are sent to the client only on first load.
            addCallbackParam("uirepeat", this.userRoles);

            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                moduleName = "指标工厂-移动端管理-版块管理-版块授权";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-版块授权";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        } else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    /**
     * 版块数据授权
     */
    public void save(String isPublic) {
        String roles = selectedRoles;// 选择的角色
        
        // e.g. "r1,r2" is stored as "r1;r2"; a blank selection gives an empty string.
        roles = roles.replace(",", ";");

        // A blank guid or a plate that cannot be found leaves the data unchanged and sends no
        // message.
        if (StringUtil.isNotBlank(plateRowguid)) {
            CockpitPlate cp = cockpitPlateService.getDataBeanByRowguid(plateRowguid);
            if(cp != null) {
            	// Making the plate public saves only the flag and leaves its existing role guids
            	// untouched; any other value replaces the roles with the current selection.
            	if ("true".equals(isPublic)) {
                    cp.setIsPublic(isPublic);
                    cockpitPlateService.update(cp);                
                    insertOperateLog("修改", subsystem_type, "修改了版块权限，版块名称:" + cp.getPlateName(),"cockpit_plate", null, moduleName, moduleUrl);
                    addCallbackParam("msg", "设置公开成功，该版块完全公开，其他权限不予设置");
                }
                else {
                    cp.setRoleGuids(roles);
                    cp.setIsPublic(isPublic);
                    cockpitPlateService.update(cp);
                   insertOperateLog("修改", subsystem_type, "修改了版块权限，版块名称:" + cp.getPlateName(),"cockpit_plate", null, moduleName, moduleUrl);        
                    addCallbackParam("msg", "版块授权角色成功");
                }
            }
        }
    }

    /**
     * 权限初始化
     */
    private void initRightModel() {
        List<String> roleGuids = new ArrayList<String>();
        // Empty entries from doubled or trailing commas are skipped, so "r1,,r2," yields [r1, r2].
        if (StringUtil.isNotBlank(selectedRoles)) {
            String[] roleguidArray = selectedRoles.split(",");
            for (String roleguid : roleguidArray) {
                if (StringUtil.isNotBlank(roleguid)) {
                    roleGuids.add(roleguid);
                }
            }
        }
        super.init(roleGuids, null, null, null, null, openAll);
    }

    public String getSelectedRoles() {
        return selectedRoles;
    }

    public void setSelectedRoles(String selectedRoles) {
        this.selectedRoles = selectedRoles;
    }
}
