/*
 * Backs the page that creates and edits a cockpit record. pageLoad reads the cockpitguid request
 * parameter, records whether the session user is an admin, and loads the matching cockpit together
 * with its creating unit and creator names as callback parameters. init inserts a new cockpit and
 * binds projects for its owning unit. editCockpit updates an existing cockpit after an ownership
 * check. Both report their outcome through the "msg" callback parameter. isAdmin is assigned only
 * in pageLoad, so until pageLoad has run on this request-scoped instance, init and editCockpit
 * treat the caller as a non-admin.
 */
package com.quaralia.cockpit.column;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpiteditaction")
@Scope("request")
public class CockpitEditAction extends CockpitBaseAction
{
    private static Logger logger = Logger.getLogger(CockpitEditAction.class);
    private CockpitColumnService service = new CockpitColumnService();
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    private FrameUserService9 userService = new FrameUserService9();
    private CockpitProjectService projectService = new CockpitProjectService();
    private Cockpit dataBean;
    private String cockpitguid;
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Decides whether the caller-supplied createou is honoured in init and editCockpit, or
     * replaced by the session's own unit.
     */
    private boolean isAdmin = false;

    @Override
    public void pageLoad() {
        cockpitguid = getRequestParameter("cockpitguid");
        isAdmin = userSession.isAdmin();
        // Loads only while dataBean is still null and a guid was given. A blank guid leaves
        // dataBean null, so getDataBean later supplies an empty Cockpit.
        if (dataBean == null && StringUtil.isNotBlank(cockpitguid)) {
            Cockpit cockpit = service.getCockpitByRowguid(cockpitguid);
            if (cockpit != null) {
                // The unit guid and unit name are sent only when the unit lookup succeeds. The
                // creator name is sent either way.
                FrameOu ou = frameOuService9.getOuByOuGuid(cockpit.getCreateOu());
                if (ou != null) {
                    addCallbackParam("createou", cockpit.getCreateOu());
                    addCallbackParam("createouname", ou.getOuname());
                }
                addCallbackParam("createusername", userService.getUserNameByUserGuid(cockpit.getCreateUser()));
            }
            // Assigned even when the lookup returned null, in which case getDataBean falls back to
            // an empty Cockpit.
            dataBean = cockpit;
        }
    }

    public void init(String cockpitname, String watermark, String createou) {
        try {
            Cockpit cockpit = new Cockpit();
            // A new random UUID becomes the row guid. It is also used for project binding and
            // returned to the page.
            cockpit.setRowguid(UUID.randomUUID().toString());
            // Admins choose the owning unit through createou, which is not checked here. For
            // everyone else, createou is ignored and the session's base unit is used.
            if (isAdmin) {
                cockpit.setCreateOu(createou);
            }
            else {
                cockpit.setCreateOu(userSession.getBaseOUGuid());
            }
            cockpit.setCreateUser(userSession.getUserGuid());
            cockpit.setCreateTime(new Date());
            cockpit.setCockpitName(cockpitname);
            // Type is fixed to "1" here and again in editCockpit.
            cockpit.setType("1");
            cockpit.setWatermark(watermark);
            service.insertCockpit(cockpit);
            // Binding uses the same owning unit and row guid as the inserted record. If it throws,
            // the catch block reports the exception message instead of the success fields.
            projectService.bindProject(cockpit.getCreateOu(), cockpit.getRowguid());
            addCallbackParam("msg", "初始化成功");
            addCallbackParam("cockpitname", cockpitname);
            addCallbackParam("cockpitguid", cockpit.getRowguid());
        }
        catch (Exception e) {
            // The exception is logged at info level and its message is returned as msg. Nothing is
            // rethrown, so the caller always receives a callback.
            logger.info(e);
            addCallbackParam("msg", e.getMessage());
        }
    }

    public void editCockpit(String cockpitguid, String cockpitname, String watermark, String createou) {
        try {
            Cockpit cockpit = service.getCockpitByRowguid(cockpitguid);
            // Non-admins may edit only when the cockpit's owning unit equals their unit or their
            // base unit. Otherwise a refusal message is sent and nothing is updated.
            if (!isAdmin && !userSession.getOuGuid().equals(cockpit.getCreateOu())
                    && !userSession.getBaseOUGuid().equals(cockpit.getCreateOu())) {
                addCallbackParam("msg", "无权修改该驾驶舱");
                return;
            }
            // For admins, a blank createou falls back to the session unit, whereas init would
            // store the blank value. Non-admins always get their base unit.
            if (isAdmin) {
                if (StringUtil.isNotBlank(createou))
                    cockpit.setCreateOu(createou);
                else
                    cockpit.setCreateOu(userSession.getOuGuid());
            }
            else {
                cockpit.setCreateOu(userSession.getBaseOUGuid());
            }
            // Creator and creation time are filled only when missing, so existing records keep
            // their original values. For example, a record without a creation time receives the
            // current time.
            if (!StringUtil.isNotBlank(cockpit.getCreateUser()))
                cockpit.setCreateUser(userSession.getUserGuid());
            if (cockpit.getCreateTime() == null)
                cockpit.setCreateTime(new Date());
            cockpit.setCockpitName(cockpitname);
            cockpit.setType("1");
            cockpit.setWatermark(watermark);
            service.updateCockpit(cockpit);
            // Sends the same success message and fields as init.
            addCallbackParam("msg", "初始化成功");
            addCallbackParam("cockpitname", cockpitname);
            addCallbackParam("cockpitguid", cockpit.getRowguid());
        }
        catch (Exception e) {
            log.info(e);
            addCallbackParam("msg", e.getMessage());
        }
    }

    /**
     * Builds one option per ColumnStatusEnum constant, in declaration order, using the constant's
     * key as the value and its value as the text.
     */
    public List<SelectItem> getColumntypeList() {
        List<SelectItem> result = new ArrayList<>();
        for (CockpitConstant.ColumnStatusEnum type : CockpitConstant.ColumnStatusEnum.values()) {
            result.add(new SelectItem(type.getKey(), type.getValue()));
        }
        return result;
    }

    /**
     * Returns two fixed options: "1" for shown and "0" for hidden.
     */
    public List<SelectItem> getWatermarktypeList() {
        List<SelectItem> result = new ArrayList<>();
        result.add(new SelectItem("1", "显示"));
        result.add(new SelectItem("0", "隐藏"));
        return result;
    }

    /**
     * 获取驾驶舱信息
     *
     * @param cockpitguid
     */
    public void getCockpitInfo(String cockpitguid) {
        // Unlike pageLoad, this does not store the cockpit in dataBean and does not send the unit
        // guid. When no cockpit is found, no callback parameters are sent.
        Cockpit cockpit = service.getCockpitByRowguid(cockpitguid);
        if (cockpit != null) {
            FrameOu ou = frameOuService9.getOuByOuGuid(cockpit.getCreateOu());
            if (ou != null) {
                addCallbackParam("createouname", ou.getOuname());
            }
            // 驾驶舱名称
            addCallbackParam("cockpitname", cockpit.getCockpitName());
            addCallbackParam("createusername", userService.getUserNameByUserGuid(cockpit.getCreateUser()));
            addCallbackParam("watermark", cockpit.getWatermark());

        }
    }

    /**
     * Creates an empty Cockpit on first access so page binding never sees null.
     */
    public Cockpit getDataBean() {
        if (dataBean == null) {
            dataBean = new Cockpit();
        }
        return dataBean;
    }

    public void setDataBean(Cockpit dataBean) {
        this.dataBean = dataBean;
    }

}
