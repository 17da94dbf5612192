/*
 * Backs the page that lists, pages and deletes the feedback entries of one red light, picked by
 * the redLightGuid request parameter. pageLoad resolves the module name, URL and full path on the
 * first load and keeps them in view data, then reads them back on postbacks so the delete methods
 * can log with them. The grid model lazily builds an anonymous DataGridModel whose fetchData loads
 * one page, adds author names and the first attachment to each row, and sets the total row count.
 * Both delete methods let only the feedback's author or an admin delete a row, and log each
 * deletion.
 */
package com.quaralia.cockpit.cockpitredlight;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLightFeedback;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightFeedbackService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 驾驶舱-红灯反馈列表页面对应的后台
 * 
 */
@RestController("cockpitredlightfeedbacklistaction")
@Scope("request")

public class CockpitRedLightFeedbackListAction extends CockpitBaseAction
{
    /**
     * The services are created with new inside the action, and the action is request-scoped, so
     * each request gets its own instances.
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private FrameAttachInfoNewService9 frameAttachInfoNewService9 = new FrameAttachInfoNewService9();
    /**
     * 红灯反馈service
     */
    private CockpitRedLightFeedbackService cockpitRedLightFeedbackService = new CockpitRedLightFeedbackService();
    /**
     * 反馈列表
     */
    private DataGridModel<CockpitRedLightFeedback> model;

    /**
     * 红灯标识
     */
    private String redLightGuid;
    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 系统名称
     */
    private String subsystem_type = "";
    /**
     * 模块url
     */
    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // Read on every request, postbacks included, because fetchData uses this field as its only
        // filter.
        redLightGuid = getRequestParameter("redLightGuid");
        if (!isPostback()) {
            // Drops the query string so the module lookup matches on the path alone, e.g.
            // "feedbacklist?redLightGuid=x" becomes "feedbacklist"; with no '?' the whole URL is
            // kept.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                // 获取模块完整路径名称
                subsystem_type = frameModuleService.getFullUrl(module);
            } 
            else {
                // Fallback when no module is registered for the URL: the stripped visit URL
                // becomes the module URL, and the fixed name doubles as the full path.
                moduleName = "数字驾驶舱-指标管理-指标红灯管理-反馈管理";
                moduleUrl = url;
                subsystem_type = moduleName;
            }

            // Stored in view data so postbacks, which skip the lookup, can restore the same
            // values.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // Restored here because insertOperateLog in both delete methods needs the name, URL
            // and path on every postback.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    public DataGridModel<CockpitRedLightFeedback> getDataGridData() {
        // Built once per action instance, so deleteFeedbackList reads its selected keys from the
        // same model the grid uses.
        if (model == null) {
            model = new DataGridModel<CockpitRedLightFeedback>() {
                @Override
                public List<CockpitRedLightFeedback> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // A blank entity whose only set field is the red light guid serves as the
                    // query filter for both the page and the count.
                    CockpitRedLightFeedback cockpitRedLightFeedback = new CockpitRedLightFeedback();
                    cockpitRedLightFeedback.setRedlightGuid(redLightGuid);
                    List<CockpitRedLightFeedback> list = cockpitRedLightFeedbackService
                            .getCockpitRedLightFeedbackList(cockpitRedLightFeedback, first, pageSize);
                    // 填充反馈人+上传附件
                    for (CockpitRedLightFeedback feedback : list) {
                        // With a blank author guid the row gets no feedbackUser entry at all.
                        if (StringUtil.isNotBlank(feedback.getFeedbackUserGuid())) {
                            feedback.put("feedbackUser",
                                    userService.getUserNameByUserGuid(feedback.getFeedbackUserGuid()));
                        }
                        // 获取反馈附件
                        List<FrameAttachInfo> fileList = frameAttachInfoNewService9
                                .getAttachInfoList(feedback.getRowguid(), "feedbackfile");
                        // Only the first attachment in the "feedbackfile" category is shown; any
                        // others for the row are ignored.
                        if (fileList.size() > 0) {
                            feedback.put("fileName", (fileList.get(0)).getAttachFileName());
                            feedback.put("attachGuid", (fileList.get(0)).getAttachGuid());
                        }
                        
                    }
                    // 获取反馈数量
                    int count = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackListCount(cockpitRedLightFeedback);   
                    // The count uses the same filter without paging, so the pager gets the total
                    // rather than the page size.
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 批量删除红灯反馈
     */
    public void deleteFeedbackList() {
        List<String> select = this.getDataGridData().getSelectKeys();
        // One flag covers the whole batch: a single refused row switches the final message to the
        // refusal text, even though the allowed rows were still deleted.
        boolean denied = false;
        for (String sel : select) {
            CockpitRedLightFeedback cockpitRedLightFeedback = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackByRowguid(sel);
            if (cockpitRedLightFeedback == null) {
                // A selected key with no stored row is skipped without changing the message.
                continue;
            }
            // Deletion needs the current user to be the feedback's author or an admin; the check
            // runs separately for each row.
            if (userSession.getUserGuid().equals(cockpitRedLightFeedback.getFeedbackUserGuid()) || userSession.isAdmin()) {
                // 删除数据库
                cockpitRedLightFeedbackService.delete(cockpitRedLightFeedback);

                // 日志记录
                insertOperateLog("删除", subsystem_type,
                        "删除了红灯反馈信息，反馈标识：" + sel, "cockpit_redlight_feedback", null,
                        moduleName, moduleUrl);
            }
            else {
                denied = true;
            }
        }
        // Example: selecting three rows, two by the current user and one by someone else, deletes
        // the two and still returns the refusal message.
        addCallbackParam("msg", denied ? "非本人添加的反馈信息不可删除！" : "删除成功！");
    }

    /**
     * 单条删除红灯反馈
     * 
     * @param guid 反馈标识
     */
    public void deleteFeedback(String guid) {
        CockpitRedLightFeedback cockpitRedLightFeedback = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackByRowguid(guid);
        if (cockpitRedLightFeedback == null) {
            // A missing row returns without any callback message, so the page gets no "msg" value.
            return;
        }
        if (userSession.getUserGuid().equals(cockpitRedLightFeedback.getFeedbackUserGuid()) || userSession.isAdmin()) {
            // 删除数据库
            cockpitRedLightFeedbackService.delete(cockpitRedLightFeedback);
            // The success message is set before the log entry is written, in the same request.
            addCallbackParam("msg", "删除成功！");
            
            // 日志记录
            insertOperateLog("删除", subsystem_type,
                    "删除了红灯反馈信息，反馈标识：" + guid, "cockpit_redlight_feedback", null,
                    moduleName, moduleUrl);
        }
        else {
            // Nothing is deleted or logged when the user is neither the author nor an admin.
            addCallbackParam("msg", "非本人添加的反馈信息不可删除！");
        }
    }
    

}
