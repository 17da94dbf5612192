/*
 * Backs the add and edit form for a card. pageLoad looks up the module name, URL and subsystem
 * label once on first load and keeps them in view data, so postbacks read them back instead of
 * looking them up again. It then either prepares a new card or loads the card named by the "guid"
 * parameter, sending the display names of its assigned people to the page. save inserts or updates
 * that bean, copying the responsible people from the chosen special class, and writes an operation
 * log from the module fields. getSpecialClassInfo previews a class's people, and the option
 * getters build their dropdown lists lazily.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardSpecialClass;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplate;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardSpecialClassService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 卡片管理服务类
 *
 */
@RightRelation(CockpitCardListAction.class)
@RestController("cockpitcardaddaction")
@Scope("request")
public class CockpitCardAddAction extends BaseController {
    /**
     * 卡片管理service
     */
    private CockpitCardService cockpitCardService = new CockpitCardService();
    /**
     * Services are created with new per controller instance, which is request scoped, so every
     * request gets fresh ones.
     */
    private CockpitCardTemplateService cockpitCardTemplateService = new CockpitCardTemplateService();
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private CockpitCardSpecialClassService classservice = new CockpitCardSpecialClassService();

    /**
     * 卡片管理实体对象
     */
    private CockpitCard dataBean = null;

    /**
     * Filled by their getters on first call and reused for the rest of this request's controller
     * instance.
     */
    protected List<SelectItem> templateModel = null;
    protected List<SelectItem> themeModel = null;
    protected List<SelectItem> cardtypeModel = null;
    private List<SelectItem> classModel = null;

    /**
     * Taken from the "guid" request parameter; when it is blank the form is in add mode.
     */
    private String rowguid;

    /**
     * Display names resolved from user guids for the page only; they are sent as callback params
     * and never saved on the card.
     */
    private String liablePerName = null;
    private String groupMemberNames = null;
    private String leaderName = null;
    private String groupleaderName = null;
    private String deputygroupleaderName = null;

    /**
     * Used only for operation logging in save, so save depends on pageLoad having set them on the
     * same request.
     */
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    public void pageLoad() {

        rowguid = getRequestParameter("guid");
        if (!isPostback()) {
            // Drops the query string so a visit to "/card/add?guid=x" is matched against the
            // module URL "/card/add".
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                // Fallback when no module matches the URL: name and subsystem get the same fixed
                // path text, while the URL keeps the visited path.
                moduleName = "指标工厂-移动端管理-卡片管理-卡片梳理-新增卡片";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-卡片管理-卡片梳理-新增卡片";
            }
            // Kept in view data because the module lookup runs only on the first load.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        } else {
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }
        if (StringUtil.isBlank(rowguid)) {
            dataBean = new CockpitCard();
            // New cards start with order 0 and take normDomain from the request, so a card can be
            // pre-bound to a domain when the form opens.
            dataBean.setOrderNum(0);
            String normDomain = getRequestParameter("normDomain");
            dataBean.setNormDomain(normDomain);
        } else {
            dataBean = cockpitCardService.getCockpitCardByRowguid(rowguid);
            // For an unknown guid the page gets a message and the method returns before any names
            // are resolved.
            if (dataBean == null) {
                addCallbackParam("msg", "卡片主题不存在！");
                return;
            }
            // Member guids are stored comma separated; the names are joined the same way with a
            // trailing comma, e.g. "Ann,Bo,". When the guids are blank, groupMemberNames stays
            // null and is sent as null.
            if (StringUtil.isNotBlank(dataBean.getGroupmemberguids())) {
                List<FrameUser> groupMemberList = frameUserService9
                        .getUserListByUserguids(StringUtil.change2ArrayList(dataBean.getGroupmemberguids().split(",")));
                StringBuilder names = new StringBuilder();
                for (FrameUser frameUser : groupMemberList) {
                    names.append(frameUser.getDisplayName() + ",");
                }
                groupMemberNames = names.toString();
            }
            addCallbackParam("groupMemberNames", groupMemberNames);
            // Each single-person guid is resolved to a name separately and sent under its own key.
            liablePerName = frameUserService9.getUserNameByUserGuid(dataBean.getLiableperguid());
            addCallbackParam("liablePerName", liablePerName);
            leaderName = frameUserService9.getUserNameByUserGuid(dataBean.getLeaderguid());
            addCallbackParam("leaderName", leaderName);
            groupleaderName = frameUserService9.getUserNameByUserGuid(dataBean.getGroupleaderguid());
            addCallbackParam("groupleaderName", groupleaderName);
            deputygroupleaderName = frameUserService9.getUserNameByUserGuid(dataBean.getDeputygroupleaderguid());
            addCallbackParam("deputygroupleaderName", deputygroupleaderName);

        }
    }

    /**
     * 保存卡片管理<br/>
     * 保存卡片管理
     */
    public void save() {
        // A blank rowguid is what tells insert apart from update; the key is generated here, just
        // before the insert.
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            dataBean.setRowguid(UUID.randomUUID().toString());
            // If a special class is chosen and found, its six responsibility fields overwrite
            // whatever the form posted; if it is not found, the posted values are kept.
            if (StringUtil.isNotBlank(dataBean.getSpecialClassGuid())) {
                CockpitCardSpecialClass sclass = classservice
                        .getCockpitSpecialClassByRowguid(dataBean.getSpecialClassGuid());
                if (sclass != null) {
                    dataBean.setLiableouguid(sclass.getLiableouguid());
                    dataBean.setLiableperguid(sclass.getLiableperguid());
                    dataBean.setLeaderguid(sclass.getLeaderguid());
                    dataBean.setGroupleaderguid(sclass.getGroupleaderguid());
                    dataBean.setDeputygroupleaderguid(sclass.getDeputygroupleaderguid());
                    dataBean.setGroupmemberguids(sclass.getGroupmemberguids());
                }
            }
            // The log entry is written only after the insert call returns, and it carries the card
            // name.
            cockpitCardService.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了卡片，卡片名称:" + dataBean.getCardName(), "cockpit_card", null,
                    moduleName, moduleUrl);
        } else {
            // The same copy runs on update, so changing a card's class reassigns its people on the
            // next save.
            if (StringUtil.isNotBlank(dataBean.getSpecialClassGuid())) {
                CockpitCardSpecialClass sclass = classservice
                        .getCockpitSpecialClassByRowguid(dataBean.getSpecialClassGuid());
                if (sclass != null) {
                    dataBean.setLiableouguid(sclass.getLiableouguid());
                    dataBean.setLiableperguid(sclass.getLiableperguid());
                    dataBean.setLeaderguid(sclass.getLeaderguid());
                    dataBean.setGroupleaderguid(sclass.getGroupleaderguid());
                    dataBean.setDeputygroupleaderguid(sclass.getDeputygroupleaderguid());
                    dataBean.setGroupmemberguids(sclass.getGroupmemberguids());
                }
            }
            cockpitCardService.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了卡片，卡片名称:" + dataBean.getCardName(), "cockpit_card", null,
                    moduleName, moduleUrl);
        }
        // Sent only after the insert or update and its log call have returned.
        addCallbackParam("msg", "保存成功！");

    }

    /**
     * Called from the page with a special class id. It sends the whole class object under "msg",
     * plus the resolved names of its people, so the form can show who will be assigned before
     * saving.
     */
    public void getSpecialClassInfo(String id) {
        CockpitCardSpecialClass sclass = this.classservice.getCockpitSpecialClassByRowguid(id);
        addCallbackParam("msg", sclass);
        // Reset first so member names left from pageLoad are not sent again when this class has no
        // members.
        groupMemberNames = null;
        if (StringUtil.isNotBlank(sclass.getGroupmemberguids())) {
            List<FrameUser> groupMemberList = frameUserService9
                    .getUserListByUserguids(StringUtil.change2ArrayList(sclass.getGroupmemberguids().split(",")));
            StringBuilder names = new StringBuilder();
            for (FrameUser frameUser : groupMemberList) {
                names.append(frameUser.getDisplayName() + ",");
            }
            groupMemberNames = names.toString();
        }
        addCallbackParam("groupMemberNames", groupMemberNames);
        liablePerName = frameUserService9.getUserNameByUserGuid(sclass.getLiableperguid());
        addCallbackParam("liablePerName", liablePerName);
        leaderName = frameUserService9.getUserNameByUserGuid(sclass.getLeaderguid());
        addCallbackParam("leaderName", leaderName);
        groupleaderName = frameUserService9.getUserNameByUserGuid(sclass.getGroupleaderguid());
        addCallbackParam("groupleaderName", groupleaderName);
        deputygroupleaderName = frameUserService9.getUserNameByUserGuid(sclass.getDeputygroupleaderguid());
        addCallbackParam("deputygroupleaderName", deputygroupleaderName);

    }

    /**
     * Lists all special classes, via listAll with -1 paging arguments and an empty filter, as
     * rowguid to class-name options.
     */
    public List<SelectItem> getSpecialClassModel() {
        if (classModel == null) {
            classModel = new ArrayList<SelectItem>();
            List<CockpitCardSpecialClass> tempList = this.classservice.listAll(-1, -1, new CockpitCardSpecialClass());
            for (CockpitCardSpecialClass cct : tempList) {
                classModel.add(new SelectItem(cct.getRowguid(), cct.getClassName()));
            }
        }
        return classModel;
    }

    /**
     * Template options map each template's rowguid to its chart name.
     */
    public List<SelectItem> getTemplateModel() {
        if (templateModel == null) {
            templateModel = new ArrayList<SelectItem>();
            List<CockpitCardTemplate> tempList = this.cockpitCardTemplateService.getTemplateList();
            for (CockpitCardTemplate cct : tempList) {
                templateModel.add(new SelectItem(cct.getRowguid(), cct.getChartName()));
            }
        }
        return templateModel;
    }

    /**
     * Fixed card-type codes "1" to "3"; the code string is the value the form submits.
     */
    public List<SelectItem> getCardTypeModel() {
        if (cardtypeModel == null) {
            cardtypeModel = new ArrayList<SelectItem>();
            cardtypeModel.add(new SelectItem("1", "ECHARTS图表"));
            cardtypeModel.add(new SelectItem("2", "自定义(单值指标方式)"));
            cardtypeModel.add(new SelectItem("3", "自定义(组合方式)"));
        }
        return cardtypeModel;
    }

    /**
     * Never returns null: it substitutes an empty card when none has been loaded, e.g. when the
     * getter runs before pageLoad.
     */
    public CockpitCard getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitCard();
        }
        return dataBean;
    }

    public void setDataBean(CockpitCard dataBean) {
        this.dataBean = dataBean;
    }
}
