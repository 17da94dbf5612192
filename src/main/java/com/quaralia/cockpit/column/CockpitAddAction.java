/*
 * Creates new cockpit records: pageLoad sends the signed-in user's display name, and init inserts
 * a Cockpit of type "1" with a fresh UUID key and then binds projects to it by its creating unit
 * and key. The remaining getters supply option lists for column type and watermark, and a lazily
 * created bean for the form to bind to.
 */
package com.quaralia.cockpit.column;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.SelectItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitaddaction")
@Scope("request")
public class CockpitAddAction extends CockpitBaseAction {
    private static Logger logger = Logger.getLogger(CockpitAddAction.class);
    /**
     * 移动端管理服务类
     */
    private CockpitColumnService service = new CockpitColumnService();
    /**
     * 部门服务类
     */
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    /**
     * 用户服务类
     */
    private FrameUserService9 userService = new FrameUserService9();
    /**
     * 项目服务类
     */
    private CockpitProjectService projectService = new CockpitProjectService();
    /**
     * 移动端管理数据类
     */
    private Cockpit dataBean;
    /**
     * 是否是管理员
     */
    private boolean isAdmin = false;

    /**
     * 页面初始化
     */
    @Override
    public void pageLoad() {
        // 当前登录人信息
        addCallbackParam("createusername", userSession.getDisplayName());
    }

    /**
     * 移动端初始化
     * 
     * @param cockpitname
     *            移动端名称
     * @param watermark
     *            水印
     * @param createou
     *            创建单位guid
     */
    public void init(String cockpitname, String watermark, String createou) {
        // Any exception from the insert or the bind is logged at info level and its message is
        // returned as "msg". If bindProject fails, the cockpit insert has already been issued, so
        // the caller gets the error but not the new guid.
        try {
            Cockpit cockpit = new Cockpit();
            // 主键
            cockpit.setRowguid(UUID.randomUUID().toString());
            // 创建用户单位
            cockpit.setCreateOu(createou);
            // 创建用户
            cockpit.setCreateUser(userSession.getUserGuid());
            // 创建时间
            cockpit.setCreateTime(new Date());
            // 移动端名称
            cockpit.setCockpitName(cockpitname);
            // 类型
            cockpit.setType("1");
            // 水印
            cockpit.setWatermark(watermark);
            // The insert must come before bindProject, which reads the new row's guid back from
            // the same object.
            service.insertCockpit(cockpit);

            // 绑定专题
            projectService.bindProject(cockpit.getCreateOu(), cockpit.getRowguid());

            addCallbackParam("msg", "初始化成功");
            addCallbackParam("cockpitname", cockpitname);
            // The generated key exists only here, so it is returned for the client to refer to the
            // new cockpit.
            addCallbackParam("cockpitguid", cockpit.getRowguid());
        }
        catch (Exception e) {
            logger.info(e);
            addCallbackParam("msg", e.getMessage());
        }
    }

    /**
     * 主题类型list
     * 
     * @return
     */
    public List<SelectItem> getColumntypeList() {
        // One option per ColumnStatusEnum constant, in declaration order, each built from the
        // constant's key and value.
        List<SelectItem> result = new ArrayList<>();
        for (CockpitConstant.ColumnStatusEnum type : CockpitConstant.ColumnStatusEnum.values()) {
            result.add(new SelectItem(type.getKey(), type.getValue()));
        }
        return result;
    }

    /**
     * 水印类型list
     * 
     * @return
     */
    public List<SelectItem> getWatermarktypeList() {
        List<SelectItem> result = new ArrayList<>();
        // Fixed two-entry list with "1" and "0" as the stored watermark codes, the "1" entry
        // listed first.
        result.add(new SelectItem("1", "显示"));
        result.add(new SelectItem("0", "隐藏"));
        return result;
    }

    /**
     * 移动端数据类
     * 
     * @return dataBean
     */
    public Cockpit getDataBean() {
        // Created on first access so that page binding never receives null; a bean passed to
        // setDataBean is returned as given.
        if (dataBean == null) {
            dataBean = new Cockpit();
        }
        return dataBean;
    }

    public void setDataBean(Cockpit dataBean) {
        this.dataBean = dataBean;
    }

}
