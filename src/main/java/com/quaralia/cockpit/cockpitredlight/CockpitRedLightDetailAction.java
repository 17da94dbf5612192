/*
 * Backs the red-light detail page. pageLoad loads the red light named by the "guid" request
 * parameter and attaches display-only values to it: user names, status text, the names of the
 * linked cockpit, column, project, mobile card items and norm, and formatted times. It then sets
 * the module name, URL and subsystem that the operation logs use. getDataGridData lazily builds a
 * paged grid of that red light's feedback, giving each row its author name and first
 * "feedbackfile" attachment. The two delete methods remove feedback only for its author or an
 * admin, and they log with the module fields and rowguid that pageLoad set in the same request.
 */
package com.quaralia.cockpit.cockpitredlight;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCardCate;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardCateService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitmobileplate.domain.CockpitMobilePlate;
import com.quaralia.cockpit.cockpitmobileplate.service.CockpitMobilePlateService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLight;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLightFeedback;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightFeedbackService;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightService;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;
import java.util.Objects;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标红灯管理详情页面对应的后台
 */
@RestController("cockpitredlightdetailaction")
@Scope("request")
public class CockpitRedLightDetailAction extends CockpitBaseAction
{
    /**
     * Resolves the page's menu module from its URL in pageLoad; the module's name, URL and full
     * path go into every operation log written here.
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * 附件service
     */
    private FrameAttachInfoNewService9 frameAttachInfoNewService9 = new FrameAttachInfoNewService9();

    /**
     * 指标红灯管理service
     */
    private CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();

    /**
     * 指标红灯反馈service
     */
    private CockpitRedLightFeedbackService cockpitRedLightFeedbackService = new CockpitRedLightFeedbackService();

    /**
     * 工单池栏目service
     */
    private CockpitColumnService cockpitColumnService = new CockpitColumnService();
    /**
     * 工单池项目分类service
     */
    private CockpitProjectCateService cockpitProjectCateService = new CockpitProjectCateService();
    /**
     * 工单池项目service
     */
    private CockpitProjectService cockpitProjectService = new CockpitProjectService();
    /**
     * 手机端card模块 模块 service
     */
    private CockpitMobilePlateService cockpitMobilePlateService = new CockpitMobilePlateService();
    /**
     * 手机端card模块 分类 service
     */
    private CockpitMobileCardCateService cockpitMobileCardCateService = new CockpitMobileCardCateService();
    /**
     * 手机端card模块 卡片 service
     */
    private CockpitMobileCardService cockpitMobileCardService = new CockpitMobileCardService();
    /**
     * Model
     */
    private DataGridModel<CockpitRedLightFeedback> model;
    /**
     * CockpitRedLight实体对象
     */
    private CockpitRedLight dataBean = null;
    /**
     * 栏目名称
     */
    private String moduleName;
    /**
     * 子系统
     */
    private String subsystem_type = "";
    /**
     * 栏目URL
     */
    private String moduleUrl = "";
    // 指标红灯管理表唯一标识列
    private String rowguid;

    /**
     * Handles both first load and postback, so the red light is re-read and re-decorated on each
     * request; an unknown or absent guid leaves an empty CockpitRedLight so the page still has a
     * bean to bind.
     */
    @Override
    public void pageLoad() {
        // 获取guid
        rowguid = getRequestParameter("guid");
        // 通过唯一标识 获取 实体对象
        dataBean = cockpitRedLightService.getCockpitRedLightByRowguid(rowguid);

        // 判断是否获取到 实体对象
        if (dataBean == null) {
            dataBean = new CockpitRedLight();
        } else {
            // Each user name is looked up only when its guid is non-blank, so no lookup is made
            // with an empty key.
            if (StringUtil.isNotBlank(dataBean.getLaunchUserGuid())) {
                String launchUserName = userService.getUserNameByUserGuid(dataBean.getLaunchUserGuid());
                dataBean.put("launchUserName", launchUserName);
            }
            if (StringUtil.isNotBlank(dataBean.getResponseUserGuid())) {
                String responseUserName = userService.getUserNameByUserGuid(dataBean.getResponseUserGuid());
                dataBean.put("responseUserName", responseUserName);
            }
            // The enum gives the default label for the status; the branches below can replace it
            // for statuses 0 and 2.
            if (StringUtil.isNotBlank(dataBean.getStatus())) {
                String statusText = CockpitConstant.RedLightStatusEnum.getValueByKey(dataBean.getStatus().toString());
                // For statuses 0 and 2, a non-zero count from the feedback service for this red
                // light and "3" gives "协调优先", otherwise "发起中".
                if (dataBean.getStatus() == 0 || dataBean.getStatus() == 2) {
                    int coordinatePriority = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackCount(dataBean.getRowguid(), "3");
                    if (coordinatePriority > 0) {
                        statusText = "协调优先";
                    } else {
                        statusText = "发起中";
                    }
                }
                // Status 2 then checks the count for "2", and a non-zero count overrides the label
                // with "催办". With status 2 and counts of 1 for both keys the result is "催办";
                // status 0 with the same counts stays "协调优先" because this check is skipped.
                if (dataBean.getStatus() == 2) {
                    int urge = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackCount(dataBean.getRowguid(), "2");
                    if (urge > 0) {
                        statusText = "催办";
                    }
                }
                dataBean.put("statusText", statusText);
            }
            // Each related name is added only when its record is found; the cockpit type also goes
            // back to the client as a callback parameter.
            Cockpit cockpit = cockpitService.getCockpitByRowguid(dataBean.getCockpitGuid());
            if (cockpit != null) {
                dataBean.put("cockpitName", cockpit.getCockpitName());
                this.addCallbackParam("cockpitType", cockpit.getType());
            }
            CockpitColumn cockpitColumn = cockpitColumnService.getCockpitColumnByRowGuid(dataBean.getColumnGuid());
            if (cockpitColumn != null) {
                dataBean.put("columnName", cockpitColumn.getColumnName());
            }
            CockpitProjectCate cockpitProjectCate = cockpitProjectCateService.find(dataBean.getProjectCateGuid());
            if (cockpitProjectCate != null) {
                dataBean.put("projectCateName", cockpitProjectCate.getProjectCateName());
            }
            CockpitProject cockpitProject = cockpitProjectService.getCockpitProject(dataBean.getProjectGuid());
            if (cockpitProject != null) {
                dataBean.put("projectName", cockpitProject.getProjectName());
            }
            // Plate, card category and card names are looked up only for cockpits of type "2";
            // checking cockpit for null first keeps this safe when the cockpit is missing.
            if (cockpit != null && "2".equals(cockpit.getType())) {
                CockpitMobilePlate cockpitMobilePlate = cockpitMobilePlateService.getCockpitMobilePlate(dataBean.getPlateGuid());
                if (cockpitMobilePlate != null) {
                    dataBean.put("plateName", cockpitMobilePlate.getPlateName());
                }
                CockpitMobileCardCate cockpitMobileCardCate = cockpitMobileCardCateService.getCardCate(dataBean.getCardCateGuid());
                if (cockpitMobileCardCate != null) {
                    dataBean.put("cateName", cockpitMobileCardCate.getCardCateName());
                }
                CockpitMobileCard cockpitMobileCard = cockpitMobileCardService.getCockpitMobileCard(dataBean.getCardGuid());
                if (cockpitMobileCard != null) {
                    dataBean.put("cardName", cockpitMobileCard.getCardName());
                }
            }
            // The norm adds both its name and its apicode to the bean.
            CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(dataBean.getNormguid());
            if (cockpitNorm != null) {
                dataBean.put("normName", cockpitNorm.getNormname());
                dataBean.put("apicode", cockpitNorm.getApicode());
            }
            // Both times become "yyyy-MM-dd HH:mm:ss" strings under separate keys, and the date
            // fields themselves are left unchanged.
            dataBean.set("createTimeText", EpointDateUtil.convertDate2String(dataBean.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            dataBean.set("expectedPerformanceTimeText", EpointDateUtil.convertDate2String(dataBean.getExpectedPerformanceTime(), "yyyy-MM-dd HH:mm:ss"));


        }
        // Module data is resolved only on first load and kept in view data; postbacks restore it
        // from there, so the delete methods still log with the same values.
        if (!isPostback()) {
            FrameModule module = null;
            // Drops the query string so the lookup matches the module's registered URL; for
            // example "/x/detail.html?guid=1" becomes "/x/detail.html".
            String url = this.getVisitUrl().split("\\?")[0];
            module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                // With no matching module, fixed labels stand in for the name and subsystem, while
                // the stripped URL is kept.
                moduleName = "数字驾驶舱-指标管理-指标红灯管理-红灯详情";
                moduleUrl = url;
                subsystem_type = "数字驾驶舱-指标管理-指标红灯管理-红灯详情";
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
     * 指标红灯反馈列表
     */
    public DataGridModel<CockpitRedLightFeedback> getDataGridData() {
        // The model is created once per action instance, and fetchData runs on each grid request.
        if (model == null) {
            model = new DataGridModel<CockpitRedLightFeedback>() {
                @Override
                public List<CockpitRedLightFeedback> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // 分页查询
                    CockpitRedLightFeedback cockpitRedLightFeedback = new CockpitRedLightFeedback();
                    // Filters by the rowguid field as it stands when fetchData runs, which is the
                    // value pageLoad read from the request.
                    cockpitRedLightFeedback.setRedlightGuid(rowguid);
                    List<CockpitRedLightFeedback> list = cockpitRedLightFeedbackService
                            .getCockpitRedLightFeedbackList(cockpitRedLightFeedback, first, pageSize);
                    for (CockpitRedLightFeedback feedback : list) {
                        if (StringUtil.isNotBlank(feedback.getFeedbackUserGuid())) {
                            feedback.put("feedbackUser",
                                    userService.getUserNameByUserGuid(feedback.getFeedbackUserGuid()));
                        }
                        // Only the first attachment stored under the feedback's rowguid and
                        // "feedbackfile" is exposed, as fileName and attachGuid.
                        List<FrameAttachInfo> fileList = frameAttachInfoNewService9
                                .getAttachInfoList(feedback.getRowguid(), "feedbackfile");
                        if (fileList.size() > 0) {
                            feedback.put("fileName", fileList.get(0).getAttachFileName());
                            feedback.put("attachGuid", fileList.get(0).getAttachGuid());
                        }
                    }
                    // The total uses the same filter as the page query, so the pager gets the full
                    // count rather than the page size.
                    int count = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackListCount(cockpitRedLightFeedback);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 指标红灯反馈删除列表
     */
    public void deleteFeedbackList(){
        // Keys come from the rows selected in the feedback grid.
        List<String> select = getDataGridData().getSelectKeys();
        // Once any selected row is refused, later successful deletes in the same loop don't set
        // the success message.
        boolean refused = false;
        for (String sel : select){
            CockpitRedLightFeedback cockpitRedLightFeedback =cockpitRedLightFeedbackService.getCockpitRedLightFeedbackByRowguid(sel);
            // Keys whose feedback no longer exists are skipped without a message.
            if (cockpitRedLightFeedback == null) {
                continue;
            }
            // Objects.equals keeps a feedback with no author from throwing; such rows can then be
            // deleted only by an admin.
            if(!Objects.equals(cockpitRedLightFeedback.getFeedbackUserGuid(), userSession.getUserGuid()) && !userSession.isAdmin()){
                refused = true;
                this.addCallbackParam("msg", "非本人添加的反馈信息不可删除！");
            }else{
                cockpitRedLightFeedbackService.delete(cockpitRedLightFeedback);
                // Example: if A belongs to someone else and B to the current user, selecting A
                // then B deletes B but leaves only the refusal message set.
                if (!refused) {
                    this.addCallbackParam("msg", "删除成功！");
                }
                // A log entry is written for every row actually deleted, carrying its key.
                insertOperateLog("删除", subsystem_type, "删除了红灯反馈信息，反馈标识："+sel, "cockpit_redlight_feedback", null, moduleName, moduleUrl);
        }
        }
    }
    /**
     * 指标红灯反馈删除
     */
    public void deleteFeedback(String guid) {
        // Unlike the list delete, a missing row here produces a message.
        CockpitRedLightFeedback cockpitRedLightFeedback =cockpitRedLightFeedbackService.getCockpitRedLightFeedbackByRowguid(guid);
        if (cockpitRedLightFeedback == null) {
            this.addCallbackParam("msg", "反馈信息不存在！");
            return;
        }
        // Uses the same rule as the list delete: a user who isn't the author is refused unless
        // they are an admin.
        if(!Objects.equals(cockpitRedLightFeedback.getFeedbackUserGuid(), userSession.getUserGuid()) && !userSession.isAdmin()){
            this.addCallbackParam("msg", "非本人添加的反馈信息不可删除！");
        }else{
            cockpitRedLightFeedbackService.delete(cockpitRedLightFeedback);
            this.addCallbackParam("msg", "删除成功！");
            insertOperateLog("删除", subsystem_type, "删除了红灯反馈信息，反馈标识："+guid, "cockpit_redlight_feedback", null, moduleName, moduleUrl);
        }
    }
    public CockpitRedLight getDataBean() {
        return dataBean;
    }

    public void setDataBean(CockpitRedLight dataBean) {
        this.dataBean = dataBean;
    }

}
