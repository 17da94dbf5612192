/*
 * Backs a request-scoped page that creates or edits one special-class record. pageLoad first
 * settles the log context (module name, module URL, subsystem label), looking it up on the first
 * load and reading it back from view data on postbacks. It then loads the record named by the
 * "guid" request parameter, or starts an empty one, and sends display names for the record's
 * member and role person guids back as callback parameters. save inserts or updates depending on
 * whether the bean already has a rowguid, and then writes an operation log entry using the context
 * that pageLoad kept.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardSpecialClass;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardSpecialClassService;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitcardspecialclassaddaction")
@Scope("request")
public class CockpitCardSpecialClassAddAction extends BaseController
{

    private CockpitCardSpecialClassService service = new CockpitCardSpecialClassService();

    private FrameUserService9 frameUserService9 = new FrameUserService9();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Record being edited; pageLoad replaces it with either a fresh instance or the stored record.
     */
    private CockpitCardSpecialClass dataBean = null;

    private String rowguid;

    private String liablePerName = null;

    /**
     * Stays null when the record has no member guids, and is sent that way to the client.
     */
    private String groupMemberNames = null;

    private String leaderName = null;

    private String groupleaderName = null;

    private String deputygroupleaderName = null;

    /**
     * Log context passed to insertOperateLog in save; restored from view data on each postback.
     */
    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // Read on every request, postbacks included, so the record is reloaded each time.
        rowguid = getRequestParameter("guid");
        if (!isPostback()) {
            // Drops the query string so the lookup matches the registered module URL, e.g.
            // ".../add?guid=abc" becomes ".../add".
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fallback when the URL is not registered: one fixed literal serves as both module
                // name and subsystem label, and the stripped visit URL is used as the module URL.
                moduleName = "指标工厂-移动端管理-卡片管理-专班配置-新增专班信息";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-卡片管理-专班配置-新增专班信息";
            }
            // Kept in view data so postbacks reuse these values without another module lookup.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // A blank guid means a new record, so the empty bean has no rowguid and save will take its
        // insert branch.
        if (StringUtil.isBlank(rowguid)) {
            dataBean = new CockpitCardSpecialClass();
        }
        else {
            dataBean = service.getCockpitSpecialClassByRowguid(rowguid);
            // An unknown guid sets a message and returns before any name lookup, so no name
            // parameters are sent.
            if (dataBean == null) {
                this.addCallbackParam("msg", "专班信息不存在！");
                return;
            }
        }
        // Member guids are stored comma separated; e.g. "a,b" yields two users and a name string
        // such as "Ann,Bob," with a trailing comma, in the order the service returns them.
        if (StringUtil.isNotBlank(dataBean.getGroupmemberguids())) {
            List<FrameUser> groupMemberList = frameUserService9
                    .getUserListByUserguids(StringUtil.change2ArrayList(dataBean.getGroupmemberguids().split(",")));
            StringBuilder names = new StringBuilder();
            for (FrameUser frameUser : groupMemberList) {
                names.append(frameUser.getDisplayName() + ",");
            }
            groupMemberNames = names.toString();
        }
        this.addCallbackParam("groupMemberNames", groupMemberNames);
        // Each role guid is resolved to a single user name on its own.
        liablePerName = frameUserService9.getUserNameByUserGuid(dataBean.getLiableperguid());
        this.addCallbackParam("liablePerName", liablePerName);
        leaderName = frameUserService9.getUserNameByUserGuid(dataBean.getLeaderguid());
        this.addCallbackParam("leaderName", leaderName);
        groupleaderName = frameUserService9.getUserNameByUserGuid(dataBean.getGroupleaderguid());
        this.addCallbackParam("groupleaderName", groupleaderName);
        deputygroupleaderName = frameUserService9.getUserNameByUserGuid(dataBean.getDeputygroupleaderguid());
        this.addCallbackParam("deputygroupleaderName", deputygroupleaderName);
    }

    public void save() {
        // No rowguid yet: a new UUID and the creation time are assigned here, just before the
        // insert, and are not set anywhere else.
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            dataBean.setRowguid(UUID.randomUUID().toString());
            dataBean.setCreateTime(new Date());
            service.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了专班信息，专班名称:" + dataBean.getClassName(), "cockpit_card_specialclass",
                    null, moduleName, moduleUrl);
        }
        else {
            // An existing rowguid means update; the creation time is left as loaded.
            service.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了专班信息，专班名称:" + dataBean.getClassName(), "cockpit_card_specialclass",
                    null, moduleName, moduleUrl);
        }
        // Only reached if insert or update returned normally, because an exception from either
        // call skips this message.
        this.addCallbackParam("msg", "保存成功！");
    }

    /**
     * Creates the bean on demand so callers never get null before pageLoad has run.
     */
    public CockpitCardSpecialClass getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitCardSpecialClass();
        }
        return dataBean;
    }

    public void setDataBean(CockpitCardSpecialClass dataBean) {
        this.dataBean = dataBean;
    }

}
