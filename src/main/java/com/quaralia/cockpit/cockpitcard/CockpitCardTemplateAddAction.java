/*
 * Backs a request-scoped page that creates or edits a card template. On the first load pageLoad
 * settles the log context and either prepares a new template or loads the one named by "guid". A
 * new template gets its rowguid at this point, and that rowguid is kept in view data so the upload
 * model can attach pictures to it before the template is saved. save chooses insert or update from
 * the request guid and derives the chart icon from the chart type. The chart type options built by
 * getChartTypeModel use the same codes that getChartIconByChartType maps.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplate;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RightRelation(CockpitCardTemplateListAction.class)
@RestController("cockpitcardtemplateaddaction")
@Scope("request")
public class CockpitCardTemplateAddAction extends BaseController
{

    private CockpitCardTemplateService cockpitCardTemplateService = new CockpitCardTemplateService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitCardTemplate dataBean = null;

    /**
     * Chart type options, built on first use and cached.
     */
    protected List<SelectItem> charttypeModel = null;

    /**
     * Upload model, created lazily and bound to the template's rowguid.
     */
    private FileUploadModel9 fileUploadModel;

    private String rowguid;

    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // The request guid decides both the load branch here and the insert/update branch in save.
        rowguid = getRequestParameter("guid");
        if (!isPostback()) {
            // Drops the query string so the module lookup uses the bare page URL.
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "指标工厂-移动端管理-卡片管理-卡片模板管理-新增卡片模板";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-卡片管理-卡片模板管理-新增卡片模板";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);

            // New template: its rowguid is generated now and stored in view data so the upload
            // handler and a later save use the same id; orderNum starts at 0.
            if (StringUtil.isBlank(rowguid)) {
                dataBean = new CockpitCardTemplate();
                dataBean.setRowguid(UUID.randomUUID().toString());
                this.addViewData("rowguid", dataBean.getRowguid());
                dataBean.setOrderNum(0);
            }
            else {
                dataBean = cockpitCardTemplateService.getCockpitCardTemplateByRowguid(rowguid);
                // Not found: the message is set, but dataBean stays null and is still sent below.
                if (dataBean == null) {
                    this.addCallbackParam("msg", "卡片模板不存在！");
                }
            }
        }
        else {
            // Postbacks restore only the log context; the template is not reloaded here.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // Sent on every request, so on postbacks it carries whatever dataBean holds at this point.
        this.addCallbackParam("dataBean", dataBean);
    }

    public void save() {
        if (StringUtil.isBlank(rowguid)) {
            // Takes the rowguid generated on the first load, so any files uploaded under that id
            // belong to the inserted record.
            dataBean.setRowguid(this.getViewData("rowguid"));
            // The icon is recomputed from the chart type on each save, replacing any earlier
            // value.
            dataBean.setChartIcon(getChartIconByChartType(dataBean.getChartType())); // 根据图形对象设置默认图形缩略图
            String chartcode = dataBean.getChartCode();
            if (StringUtil.isNotBlank(chartcode)) {
            }
            dataBean.setChartCode(chartcode);
            cockpitCardTemplateService.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了卡片模板，卡片模板名称:" + dataBean.getChartName(),
                    "cockpit_card_template", null, moduleName, moduleUrl);
        }
        else {
            // The update path also recomputes the icon from the current chart type.
            dataBean.setChartIcon(getChartIconByChartType(dataBean.getChartType())); // 根据图形对象设置默认图形缩略图
            String chartcode = dataBean.getChartCode();
            if (StringUtil.isNotBlank(chartcode)) {
            }
            dataBean.setChartCode(chartcode);
            cockpitCardTemplateService.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了卡片模板，卡片模板名称:" + dataBean.getChartName(),
                    "cockpit_card_template", null, moduleName, moduleUrl);
        }
        this.addCallbackParam("msg", "保存成功！");
    }

    /**
     * Maps codes "1" to "4" to bundled image paths, e.g. "2" gives ".../zzt.png". Any other
     * non-blank code, such as "5", gets the custom label text, and a blank or null type gives "".
     */
    private String getChartIconByChartType(String chartType) {
        String chartIcon = "";
        if (StringUtil.isNotBlank(chartType)) {
            switch (chartType) {
                case "1":
                    chartIcon = "/frame/pages/eianalysemis/cockpit/image/zxt.png";
                    break;
                case "2":
                    chartIcon = "/frame/pages/eianalysemis/cockpit/image/zzt.png";
                    break;
                case "3":
                    chartIcon = "/frame/pages/eianalysemis/cockpit/image/ldt.png";
                    break;
                case "4":
                    chartIcon = "/frame/pages/eianalysemis/cockpit/image/ybp.png";
                    break;
                default:
                    chartIcon = "自定义";
                    break;
            }
        }
        return chartIcon;
    }

    public List<SelectItem> getChartTypeModel() {
        if (charttypeModel == null) {
            charttypeModel = new ArrayList<>();
            // Option values "1" to "4" match the icon mapping; "5" falls to its default case.
            charttypeModel.add(new SelectItem("1", "折线图"));
            charttypeModel.add(new SelectItem("2", "柱状图"));
            charttypeModel.add(new SelectItem("3", "雷达图"));
            charttypeModel.add(new SelectItem("4", "仪表盘"));
            charttypeModel.add(new SelectItem("5", "自定义"));
        }
        return charttypeModel;
    }

    public FileUploadModel9 getFileUploadModel() {
        if (fileUploadModel == null) {
            // Binds uploads to the bean's rowguid when a bean exists, otherwise to the rowguid in
            // view data, under the "TEMPLATEPIC" category, with the uploader taken from the
            // session user.
            fileUploadModel = new FileUploadModel9(
                    new DefaultFileUploadHandlerImpl9((dataBean != null) ? dataBean.getRowguid() : this.getViewData("rowguid"),
                            "TEMPLATEPIC", null, null, userSession.getUserGuid(), userSession.getDisplayName()));
        }
        return fileUploadModel;
    }

    /**
     * Creates the bean on demand so form binding never sees null, including after a failed lookup.
     */
    public CockpitCardTemplate getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitCardTemplate();
        }
        return dataBean;
    }

    public void setDataBean(CockpitCardTemplate dataBean) {
        this.dataBean = dataBean;
    }

}
