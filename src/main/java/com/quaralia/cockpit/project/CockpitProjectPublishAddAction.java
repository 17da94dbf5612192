/*
 * Backs the edit form for a topic publish. pageLoad loads the project named by the projectguid
 * request parameter and, if found, sends the creating department's and user's display names
 * through callback params. The two dropdown getters rebuild their lists on each call: cockpits for
 * cockpitType and the current user, and categories the user may access within the bean's cockpit
 * guid. save writes the bound bean back with update.
 */
package com.quaralia.cockpit.project;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.service.CockpitService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 驾驶舱管理-发布管理-新增发布界面对应的后台
 */
@RestController("cockpitprojectpublishaddaction")
@Scope("request")
public class CockpitProjectPublishAddAction extends BaseController
{
    private CockpitService cockpitService = new CockpitService();

    private CockpitProjectService service = new CockpitProjectService();

    private CockpitProjectCateService cateService = new CockpitProjectCateService();

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private FrameUserService9 frameUerService9 = new FrameUserService9();

    /**
     * 专题发布对象
     */
    private CockpitProject dataBean = new CockpitProject();

    /**
     * 专题guid
     */
    private String projectGuid = "";

    /**
     * 类型
     */
    private String cockpitType = "";

    /**
     * 驾驶舱下拉列表
     */
    private List<SelectItem> cockpitModelList = new ArrayList<SelectItem>();

    /**
     * 专题类别名下拉列表
     */
    private List<SelectItem> projectCateModelList = new ArrayList<SelectItem>();

    @Override
    public void pageLoad() {
        projectGuid = getRequestParameter("projectguid");
        cockpitType = getRequestParameter("cockpitType");
        // When no project matches, a blank bean replaces null and the method returns without
        // sending creator names.
        dataBean = service.getCockpitProject(projectGuid);
        if (dataBean == null) {
            dataBean = new CockpitProject();
            return;
        }

        FrameOu ou = frameOuService9.getOuByOuGuid(dataBean.getCreateOu());
        if (ou != null) {
            addCallbackParam("createouname", ou.getOuname());
        }
        // The creator is looked up by the "userguid" field using the stored creator guid; nothing
        // is sent when no user matches.
        FrameUser user = frameUerService9.getUserByUserField("userguid", dataBean.getCreateUser());
        if (user != null) {
            addCallbackParam("createusername", user.getDisplayName());
        }
    }

    public List<SelectItem> getCockpitModel() {
        // The list is rebuilt on every call, so it always reflects cockpitType and the current
        // user.
        cockpitModelList = new ArrayList<SelectItem>();
        List<Cockpit> cockpitList = cockpitService.getCockpitByUserguid(cockpitType, userSession.getUserGuid());
        for (Cockpit c : cockpitList) {
            cockpitModelList.add(new SelectItem(c.getRowguid(), c.getCockpitName()));
        }
        return cockpitModelList;
    }

    public List<SelectItem> getProjectCateModel() {
        projectCateModelList = new ArrayList<SelectItem>();
        // Depends on the cockpit guid on dataBean, so the categories follow the bean as loaded or
        // bound in this request.
        List<CockpitProjectCate> cateList = cateService.getAuthCate(dataBean.getCockpitguid(),
                userSession.getUserGuid());
        for (CockpitProjectCate c : cateList) {
            projectCateModelList.add(new SelectItem(c.getRowguid(), c.getProjectCateName()));
        }
        return projectCateModelList;
    }

    /**
     * 保存
     */
    public void save() {
        // Only update is called, including when pageLoad started from a blank bean; success is
        // reported in every case.
        service.update(dataBean);
        addCallbackParam("msg", "保存成功！");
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
