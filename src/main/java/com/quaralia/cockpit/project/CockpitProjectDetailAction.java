/*
 * Backs the read-only view page for one project, named by the "projectguid" request parameter.
 * pageLoad sends the creator's name, the screen URL and the creating OU name as callback params.
 * It turns isPublic into display text in place and resolves the comma-separated norm-set guids
 * into a single names string on the bean. Nothing is saved.
 */
package com.quaralia.cockpit.project;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 专题管理查看页面对应的后台
 */
@RestController("cockpitprojectdetailaction")
@Scope("request")
public class CockpitProjectDetailAction extends BaseController
{
    private CockpitProjectService service = new CockpitProjectService();

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private CockpitNormSetService cockpitNormSetService = new CockpitNormSetService();

    private CockpitProject dataBean;

    private String projectGuid = "";

    @Override
    public void pageLoad() {
        projectGuid = this.getRequestParameter("projectguid");
        dataBean = service.getCockpitProject(projectGuid);
        // When no project is found, pageLoad returns with dataBean still null, and getDataBean
        // later supplies an empty bean.
        if (dataBean == null) {
            return;
        }
        // The creator's name is that of the user stored on the project, not of the viewer.
        FrameUser user = new FrameUserService9().getUserByUserField("userguid", dataBean.getCreateUser());
        if (user != null) {
            this.addCallbackParam("createusername", user.getDisplayName());
        }
        this.addCallbackParam("bigscreenurl", dataBean.getScreen());
        FrameOu ou = frameOuService9.getOuByOuGuid(dataBean.getCreateOu());
        if (ou != null) {
            this.addCallbackParam("createouname", ou.getOuname());
        }
        // Overwrites the code with display text on the loaded bean. Only "1" counts as public; any
        // other value, null included, shows as private.
        if ("1".equals(dataBean.getIsPublic())) {
            dataBean.setIsPublic("公开");
        }
        else {
            dataBean.setIsPublic("私有");
        }
        String setname = "";
        // Example: "a,b,c" where b is not found builds "nameA,nameC,", and the trailing comma is
        // then cut to give "nameA,nameC". normsetname is set only when the guid field is
        // non-blank, and it is empty when no guid resolves.
        if (StringUtil.isNotBlank(dataBean.getNormsetGuid())) {
            String relate[] = dataBean.getNormsetGuid().split(",");
            for (String r : relate) {
                CockpitNormSet set = cockpitNormSetService.getCockpitNormSet(r);
                if (set != null) {
                    setname += set.getNormSetname() + ",";
                }
            }
            if (StringUtil.isNotBlank(setname)) {
                setname = setname.substring(0, setname.length() - 1);
            }
            dataBean.put("normsetname", setname);
        }
    }

    public CockpitProject getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitProject();
        }
        return dataBean;
    }

    public void setDataBean(CockpitProject dataBean) {
        this.dataBean = dataBean;
    }
}
