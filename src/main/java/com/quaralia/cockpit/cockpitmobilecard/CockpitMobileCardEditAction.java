/*
 * Backs the mobile cockpit card edit page. pageLoad reads the card named by the guid request
 * parameter into dataBean. It sends the card's template parameters and stored area summary to the
 * page as callback parameters, and keeps the logging labels (module name, url, system path) in
 * view data so postbacks can restore them. The dropdown getters and change() fill the page's
 * selectors from the template, plate and norm services. save() writes dataBean back, records an
 * operation log with those labels and, when process is "1", sends a review notice; it depends on
 * pageLoad having set dataBean and the labels first.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateJSService;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitmobileplate.domain.CockpitMobilePlate;
import com.quaralia.cockpit.cockpitmobileplate.service.CockpitMobilePlateService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.message.remind.config.MessagesRemindEnum;
import com.quaralia.frame.service.message.remind.entity.MessagesMessage;
import com.quaralia.frame.service.message.remind.factory.MessagesReminSendFactory;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动驾驶舱卡片修改的页面对应的后台
 * 
 */
@RestController("cockpitmobilecardeditaction")
@Scope("request")
public class CockpitMobileCardEditAction extends BaseController
{

    /**
     * 移动驾驶舱卡片service
     */
    private CockpitMobileCardService service = new CockpitMobileCardService();

    /**
     * 移动驾驶舱板块service
     */
    private CockpitMobilePlateService plateService = new CockpitMobilePlateService();

    /**
     * 板块下拉选
     */
    private List<SelectItem> platetList = new ArrayList<SelectItem>();

    /**
     * 卡片模板下拉选
     */
    private List<SelectItem> cardModelList = new ArrayList<SelectItem>();

    /**
     * 关联指标下拉选信息
     */
    private List<SelectItem> normList = new ArrayList<SelectItem>();

    /**
     * 菜单模块service
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * js信息对外接口
     */
    private CockpitCardTemplateJSService jsService = new CockpitCardTemplateJSService();

    /**
     * 指标service
     */
    protected CockpitNormService cockpitNormService = new CockpitNormService();

    /**
     * 移动驾驶舱卡片实体
     */
    private CockpitMobileCard dataBean = null;

    /**
     * 模块名称，主要用于记录日志时使用
     */
    private String moduleName;

    /**
     * 模块对应的系统名称，主要用于记录日志时显示操作来源
     */
    private String subsystem_type = "";

    /**
     * 模块的url地址，主要用于点击操作日志显示信息详情时自动生成菜单模块的超链接
     */
    private String moduleUrl = "";

    /**
     * 当前卡片guid
     */
    private String guid = "";

    /**
     * 是否送审标识
     */
    private String process;

    /**
     * Runs on every request, first load and postback alike, so dataBean is reloaded from the
     * database before any event handler such as save() uses it.
     */
    public void pageLoad() {
        guid = this.getRequestParameter("guid");

        /** *********************start 根据选择的卡片ID获取信息************************ */
        dataBean = service.getCockpitMobileCard(guid);
        // When no card matches the guid, dataBean stays null here; getDataBean() later replaces it
        // with an empty entity.
        if (dataBean != null) {
            // 如果修改的是外部卡片，加载卡片模板信息
            if (StringUtil.isNotBlank(dataBean.getCardModelGuid())) {
                // The template guid is sent even when no template row is found for it; in that
                // case no "model" parameter follows.
                addCallbackParam("cardModelGuid", dataBean.getCardModelGuid());
                CockpitCardTemplateJS js = jsService
                        .getCockpitCardTemplateJSByRowguid(dataBean.getCardModelGuid());
                if (js != null) {
                    addCallbackParam("model", js.getParamter());
                }
            }
            if (StringUtil.isNotBlank(dataBean.getCardareasummary())) {
                // Sends the stored summary without its first and last character, for example a
                // stored "[x,y]" reaches the page as "x,y".
                addCallbackParam("json", dataBean.getCardareasummary()
                        .substring(1, dataBean.getCardareasummary().length() - 1));
            }
        }
        /** *********************end************************ */

        if (!isPostback()) {
            // Drops the query string so the module lookup matches the bare page address, e.g.
            // "card/edit?guid=abc" becomes "card/edit".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fallback labels for a url with no registered menu module; the url itself then
                // serves as moduleUrl.
                moduleName = "移动驾驶舱管理-驾驶舱管理-卡片管理-新增卡片";
                moduleUrl = url;
                subsystem_type = "移动驾驶舱管理-驾驶舱管理-卡片管理-新增卡片";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
            // A fresh random guid goes into view data on first load only, so postbacks keep the
            // one already stored.
            String rowguid = UUID.randomUUID().toString();
            addViewData("rowguid", rowguid);

        }
        else {
            // On postback the labels come back from view data, which the first-load branch filled.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

    }

    /**
     * 获取卡片模板集合
     * @return
     */
    public List<SelectItem> getCardModel() {
        // Arguments 0 and -1 with an empty filter entity request every template; each becomes an
        // option keyed by row guid and labelled by chart name.
        List<CockpitCardTemplateJS> list = jsService.listAll(0, -1, new CockpitCardTemplateJS());
        for (CockpitCardTemplateJS l : list) {
            cardModelList.add(new SelectItem(l.getRowguid(), l.getChartName()));
        }
        return cardModelList;
    }

    /**
     * 模板改变事件
     * 
     * @param template
     */
    public void change(String template) {
        // Looks up the newly chosen template and returns its parameters as "result"; an unknown
        // guid sends nothing back.
        CockpitCardTemplateJS js = jsService.getCockpitCardTemplateJSByRowguid(template);
        if (js != null) {
            addCallbackParam("result", js.getParamter());
        }
    }

    /**
     * 获取移动端的板块信息
     * 
     * @return
     */
    public List<SelectItem> getCockpitPlate() {
        platetList = new ArrayList<SelectItem>();
        // Lists the plates that belong to the card's organisation unit, so dataBean must already
        // have been loaded by pageLoad.
        List<CockpitMobilePlate> plateList = plateService.getPlateListByOu(dataBean.getBelongOuGuid());
        for (CockpitMobilePlate plate : plateList) {
            platetList.add(new SelectItem(plate.getRowGuid(), plate.getPlateName()));
        }
        return platetList;
    }

    /**
     * 下拉数据源
     */
    public List<SelectItem> getNormSetList() {

        // 添加下拉数据源
        List<CockpitNorm> list = service.getRelatedNorms((String) dataBean.get("normguids"));
        // Options come from the norms whose guids are stored in the card's "normguids" value,
        // keyed by norm row guid and labelled by norm name.
        for (CockpitNorm n : list) {
            normList.add(new SelectItem(n.getRowguid(), n.getNormname()));
        }
        return normList;

    }

    /**
     * 保存修改
     */
    public void save(String json) {
        if (StringUtil.isNotBlank(json)) {
            // All double quotes are stripped before storing, e.g. {"a":1} is saved as {a:1}; a
            // blank json leaves the existing summary unchanged.
            json = json.replace("\"", "");
            dataBean.setCardareasummary(json);
        }
        service.update(dataBean);
        // Logged with the labels resolved in pageLoad, so the entry points back to the module that
        // opened the page.
        insertOperateLog("修改", subsystem_type, "修改了卡片，卡片名称:" + dataBean.getCardName(), "cockpit_mobile_card", null,
                moduleName, moduleUrl);
        /** *************** start 审核通知 *************** */
        if ("1".equals(process)) {
            // process is set by the page through setProcess; only the exact string "1" sends the
            // notice.
            List<MessagesMessage> messageList = new ArrayList<MessagesMessage>();
            MessagesMessage messageMessage = new MessagesMessage();
            messageMessage.setMessageGuid(UUID.randomUUID().toString());
            messageMessage.setTypeID(MessagesRemindEnum.TypeID.waithandle.getValue());
            messageMessage.setLinkUrl("");
            messageMessage.setFromUserID(userSession.getUserGuid());
            messageMessage.setFromUserName(userSession.getDisplayName());
            // Sender and recipient are both the current user, so the notice goes back to whoever
            // submitted the card.
            messageMessage.setTargetUserID(userSession.getUserGuid());
            messageMessage.setTargetUserName(userSession.getDisplayName());
            messageMessage.setSendTime(new Date());
            messageMessage.setTitle("名称为[" + dataBean.getCardName() + "]的卡片已送审，请耐心等待！");
            messageMessage.setMessageContent("卡片审核通知");
            messageList.add(messageMessage);
            MessagesReminSendFactory.getMessageRemindImpl().sendMessageList(messageList, "卡片审核通知", "卡片审核通知", null);
        }
        /** *************** end 审核通知 *************** */
        addCallbackParam("msg", "保存成功！");

    }

    /**
     * 修改指标数据时，触发事件
     * 
     * @param normguid
     *            指标Guid
     */
    public void editNormData(String normguid) {
        CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();
        // Returns the latest batch guid recorded in the job log for the given norm as "batchguid".
        addCallbackParam("batchguid", cockpitJobLogService.getLatestBatchguid(normguid));

    }

    /**
     * Never returns null: an empty entity is created on demand so the page can bind to it when no
     * card was found.
     */
    public CockpitMobileCard getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitMobileCard();
        }
        return dataBean;
    }

    public void setDataBean(CockpitMobileCard dataBean) {
        this.dataBean = dataBean;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

}
