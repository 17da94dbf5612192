/*
 * Backs the red light management list, where rows can be queried, enriched for display and
 * revoked. The query type starts at "0" and becomes "2" for admins; it is sent to the service
 * together with the user guid and the dataBean condition for both the page and the count. pageLoad
 * resolves and keeps the module name, URL and path the same way on the first load and on
 * postbacks, and these values feed the log entry written by backout. fetchData adds user names, a
 * status text, a finish time and the source norm name to each row. backout moves a red light to
 * status 3 when the user is allowed to and the current status permits it.
 */
package com.quaralia.cockpit.cockpitredlight;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLight;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLightFeedback;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightFeedbackService;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标红灯管理list： 后台处理类
 * 
 * 
 */
@RestController("cockpitredlightlistaction")
@Scope("request")
public class CockpitRedlightListAction extends CockpitBaseAction
{

    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * 红灯表service
     */
    private CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();
    /**
     * 红灯反馈service
     */
    private CockpitRedLightFeedbackService cockpitRedLightFeedbackService = new CockpitRedLightFeedbackService();
    /**
     * 红灯表Model
     */
    private DataGridModel<CockpitRedLight> model;
    /**
     * 红灯列表查询条件
     */
    private CockpitRedLight dataBean;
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
    /**
     * 列表查询类型
     */
    private String type = "0";

    @Override
    public void pageLoad() {
        // type is a field of a request-scoped action, so it starts at "0" on each request and is
        // raised for admins only.
        if (userSession.isAdmin()) {
            type = "2";
        }
        // Sent on every request, postbacks included, so the page always knows whether the user is
        // an admin.
        addCallbackParam("isAdmin", userSession.isAdmin());
        if (!isPostback()) {
            // The query string is removed before the module lookup, as in the feedback list.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                // 获取模块完整路径名称
                subsystem_type = frameModuleService.getFullUrl(module);
            } 
            else {
                // Fallback when no module matches the URL; the name also serves as the full path.
                moduleName = "数字驾驶舱-指标管理-指标红灯管理";
                moduleUrl = url;
                subsystem_type = moduleName;
            }

            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    public DataGridModel<CockpitRedLight> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitRedLight>() {
                @Override
                public List<CockpitRedLight> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // The user guid and type decide which red lights the user may see; dataBean
                    // carries the page's search conditions.
                    List<CockpitRedLight> list = cockpitRedLightService.getCockpitRedLightListByCondition(
                            userSession.getUserGuid(), type, dataBean, first, pageSize);
                    //查询发起人和责任人
                    for (CockpitRedLight cockpitRedLight : list) {
                        cockpitRedLight.put("launchUserName", userService.getUserNameByUserGuid(cockpitRedLight.getLaunchUserGuid()));
                        cockpitRedLight.put("responseUserName", userService.getUserNameByUserGuid(cockpitRedLight.getResponseUserGuid()));
                        //设置状态文本
                        String statusText = "";
                        // A red light with a blank status gets no statusText entry.
                        if(StringUtil.isNotBlank(cockpitRedLight.getStatus())){
                            statusText = CockpitConstant.RedLightStatusEnum.getValueByKey(cockpitRedLight.getStatus().toString());
                            // Statuses 0 and 2 drop the enum text: they show "协调优先" when the light
                            // has feedback of type "3", and "发起中" otherwise.
                            if(cockpitRedLight.getStatus() == 0 || cockpitRedLight.getStatus() == 2){
                                //按照优先级获取
                                int coordinatePriority = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackCount(cockpitRedLight.getRowguid(), "3");   
                                if(coordinatePriority > 0 ){
                                    statusText = "协调优先";
                                }else{
                                    statusText="发起中";
                                } 
                            }
                            // For status 2, any feedback of type "2" overrides the text above.
                            // Example: status 2 with no type-"3" feedback and one type-"2"
                            // feedback ends as "催办"; status 1 or 3 keeps the enum text.
                            if(cockpitRedLight.getStatus() == 2){
                                int urge = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackCount(cockpitRedLight.getRowguid(), "2");
                                if(urge > 0){
                                    statusText = "催办" ;
                                }
                            }
                            cockpitRedLight.put("statusText",statusText);
                        }
                        // 设置已经办结的反馈时间
                        Date finishTime = null;
                        // The finish time comes from the finishing feedback; null is stored when
                        // there is none, so the key is always present.
                        CockpitRedLightFeedback cockpitRedLightFeedback = cockpitRedLightFeedbackService.getFinishCockpitRedLightFeedbackByRedlightGuid(cockpitRedLight.getRowguid());
                        if(cockpitRedLightFeedback != null){
                            finishTime = cockpitRedLightFeedback.getFeedbackTime();
                        }
                        cockpitRedLight.put("finishTime", finishTime);                 
                        
                        // 设置来源指标
                        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(cockpitRedLight.getNormguid());
                        // With no matching norm the row gets no normName entry.
                        if(cockpitNorm != null) {
                            cockpitRedLight.put("normName", cockpitNorm.getNormname());
                        }
                    }
                    
                    // The count uses the same user, type and condition without paging, so the
                    // pager gets the total.
                    int count = cockpitRedLightService.getCockpitRedLightCountByCondition(userSession.getUserGuid(), type, dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 撤销指标红灯
     * @param rowguid 指标红灯guid
     */
    public void backout(String rowguid) {
        CockpitRedLight cockpitRedLight = cockpitRedLightService.getCockpitRedLightByRowguid(rowguid);
        // Only an admin or the user who launched the red light may revoke it; anyone else gets a
        // message and nothing changes.
        if (!userSession.isAdmin() && !userSession.getUserGuid().equals(cockpitRedLight.getLaunchUserGuid())) {
            addCallbackParam("msg", "无权撤销该红灯！");
            return;
        }
        // Status 1 (finished) and status 3 (already revoked) are refused; any other status, such
        // as 0 or 2, is set to 3 and logged.
        if(cockpitRedLight.getStatus() == 1) {
            addCallbackParam("msg", "该红灯已办结，不可撤销！");
        }else if(cockpitRedLight.getStatus() == 3){
            addCallbackParam("msg", "该红灯已撤销，不可再次撤销！");
        }
        else{
            cockpitRedLightService.updateStatusByRowguid(rowguid, 3);
            
            insertOperateLog("修改", subsystem_type,
                    "修改了红灯状态，红灯标识：" + rowguid, "cockpit_redlight", null,
                    moduleName, moduleUrl);
            addCallbackParam("msg", "撤销成功！");
        }
    }
    
    /**
     * @return the dataBean
     */
    public CockpitRedLight getDataBean() {
        // Created on first access so the page has an object to bind search conditions into.
        if (dataBean == null) {
            dataBean = new CockpitRedLight();
        }
        return dataBean;
    }

    /**
     * @param dataBean
     *            the dataBean to set
     */
    public void setDataBean(CockpitRedLight dataBean) {
        this.dataBean = dataBean;
    }

}
