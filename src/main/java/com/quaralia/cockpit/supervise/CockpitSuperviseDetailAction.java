/*
 * Backs the detail page of one supervision item, with grids of its process steps and its feedback.
 * pageLoad loads the item by the "guid" request parameter, falling back to an empty item. It then
 * resolves the names of the launching and responsible users. Both grid models add an exact match
 * on the item's rowguid to the page's search conditions. Each row then gains its user's display
 * name.
 */
package com.quaralia.cockpit.supervise;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSupervise;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSuperviseFeeedback;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSuperviseProcess;
import com.quaralia.cockpit.cockpitplate.service.CockpitSuperviseFeeedbackService;
import com.quaralia.cockpit.cockpitplate.service.CockpitSuperviseProcessService;
import com.quaralia.cockpit.cockpitplate.service.CockpitSuperviseService;
import com.quaralia.cockpit.util.SqlCondition;
import com.quaralia.core.dto.model.DataGridModel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 督办明细action
 * 
 * 
 */
@RightRelation(CockpitSuperviseListAction.class)
@RestController("cockpitsupervisedetailaction")
@Scope("request")
public class CockpitSuperviseDetailAction extends CockpitBaseAction
{
    /**
     * Stays null until pageLoad runs; both grids treat null as "no item" and return an empty page
     * with a row count of 0.
     */
    private CockpitSupervise dataBean = null;
    /**
     * 督办服务类
     */
    private CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
    /**
     * 督办流程服务类
     */
    private CockpitSuperviseProcessService cockpitSuperviseProcessService = new CockpitSuperviseProcessService();
    /**
     * 督办反馈
     */
    private CockpitSuperviseFeeedbackService cockpitSuperviseFeeedbackService = new CockpitSuperviseFeeedbackService();
    /**
     * 用户service
     */
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    /**
     * 督办流程datagrid
     */
    private DataGridModel<CockpitSuperviseProcess> processModel;
    /**
     * 督办反馈datagrid
     */
    private DataGridModel<CockpitSuperviseFeeedback> feedbackModel;
    /**
     * 督办发起人姓名
     */
    private String launchUserName = null;

    /**
     * 督办责任人姓名
     */
    private String responseUsername = null;

    @Override
    public void pageLoad() {
        String guid = getRequestParameter("guid");
        // An unknown guid gives an empty item, so the page still renders and getDataBean returns
        // non-null after pageLoad.
        dataBean = cockpitSuperviseService.findCockpitSupervise(guid);
        if (dataBean == null) {
            dataBean = new CockpitSupervise();
        }

        // Names are resolved once per request and exposed through their getters, not looked up by
        // the page on each render.
        launchUserName = frameUserService9.getUserNameByUserGuid(dataBean.getLaunchuserguid());
        responseUsername = frameUserService9.getUserNameByUserGuid(dataBean.getResponseuserguid());
    }

    public DataGridModel<CockpitSuperviseProcess> getProcessDataGridData() {
        if (processModel == null) {
            processModel = new DataGridModel<CockpitSuperviseProcess>()
            {
                public List<CockpitSuperviseProcess> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // The search condition starts from the page's search components; the item
                    // filter is added only after the null check below.
                    SqlCondition condition = SqlCondition.getSearchCondition(getRequestContext().getComponents());
                    if (dataBean == null) {
                        this.setRowCount(0);
                        return new ArrayList<CockpitSuperviseProcess>();
                    }
                    // An exact match on superviseguid limits the grid to steps of this item only.
                    condition.put("superviseguid", dataBean.getRowguid(), SqlCondition.SqlType.EXACT);
                    // The count is set before the page is fetched, using the same condition, so
                    // the total and the rows always agree.
                    this.setRowCount(cockpitSuperviseProcessService.getCockpitSuperviseProcessCount(condition));
                    List<CockpitSuperviseProcess> list = cockpitSuperviseProcessService.getCockpitSuperviseProcessList(
                            first, pageSize, sortField, sortOrder, condition);
                    if (list != null && !list.isEmpty()) {
                        for (CockpitSuperviseProcess cockpitSuperviseProcess : list) {
                            // Adds a display-only handleusername attribute per row, costing one
                            // user lookup per row. A null or empty list is returned unchanged.
                            cockpitSuperviseProcess.set("handleusername", frameUserService9.getUserNameByUserGuid(
                                    cockpitSuperviseProcess.getHandleuserguid()));
                        }
                    }
                    return list;
                }
            };
        }
        return processModel;
    }

    public DataGridModel<CockpitSuperviseFeeedback> getFeedbackDataGridData() {
        if (feedbackModel == null) {
            feedbackModel = new DataGridModel<CockpitSuperviseFeeedback>()
            {
                public List<CockpitSuperviseFeeedback> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    SqlCondition condition = SqlCondition.getSearchCondition(getRequestContext().getComponents());
                    if (dataBean == null) {
                        this.setRowCount(0);
                        return new ArrayList<CockpitSuperviseFeeedback>();
                    }
                    // The same exact superviseguid match as the process grid, here applied to
                    // feedback rows.
                    condition.put("superviseguid", dataBean.getRowguid(), SqlCondition.SqlType.EXACT);
                    this.setRowCount(cockpitSuperviseFeeedbackService.getCockpitSuperviseFeeedbackCount(condition));
                    List<CockpitSuperviseFeeedback> list = cockpitSuperviseFeeedbackService.getCockpitSuperviseFeeedbackList(
                            first, pageSize, sortField, sortOrder, condition);
                    if (list != null && !list.isEmpty()) {
                        for (CockpitSuperviseFeeedback cockpitSuperviseFeeedback : list) {
                            // Adds the feedback author's display name per row under the key
                            // "feeedbackUserName", the key the page reads.
                            cockpitSuperviseFeeedback.set("feeedbackUserName", frameUserService9.getUserNameByUserGuid(
                                    cockpitSuperviseFeeedback.getFeeedbackuserguid()));
                        }
                    }
                    return list;
                }
            };
        }
        return feedbackModel;
    }

    public CockpitSupervise getDataBean() {
        // Returns null if pageLoad has not run, unlike the list action, which creates a bean
        // lazily.
        return dataBean;
    }

    public void setDataBean(CockpitSupervise dataBean) {
        this.dataBean = dataBean;
    }

    public String getLaunchUserName() {
        return launchUserName;
    }

    public void setLaunchUserName(String launchUserName) {
        this.launchUserName = launchUserName;
    }

    public String getResponseUsername() {
        return responseUsername;
    }

    public void setResponseUsername(String responseUsername) {
        this.responseUsername = responseUsername;
    }
}
