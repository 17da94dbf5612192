/*
 * Backs the supervision list page: the page binds filter values into a CockpitSupervise bean, and
 * the grid model built in getDataGridData turns those values into a SqlCondition. It then asks
 * CockpitSuperviseService for one page of rows plus the total, and adds to each row the launcher's
 * and the responsible user's display names and a status label. getStatusList supplies the status
 * choices for the filter, using the same 0 to 3 codes that the grid labels. The bean, the model
 * and the status list are each created lazily and kept on this request-scoped instance.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSupervise;
import com.quaralia.cockpit.cockpitplate.service.CockpitSuperviseService;
import com.quaralia.cockpit.util.SqlCondition;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 督办信息列表页面对应的后台Action
 */
@RestController("cockpitcardsuperviselistaction")
@Scope("request")
public class CockpitcardSuperviseListAction extends BaseController {

    private CockpitSuperviseService service = new CockpitSuperviseService();

    private FrameUserService9 userservice = new FrameUserService9();
    /**
     * 数据实体
     */
    private CockpitSupervise dataBean;
    private DataGridModel<CockpitSupervise> model;
    private List<SelectItem> statuslist = null;

    @Override
    public void pageLoad() {

    }

    /**
     * Builds the grid model once per instance, and later calls return that same model. Its
     * fetchData reads the current filter values again on every page request.
     */
    public DataGridModel<CockpitSupervise> getDataGridData() {

        if (model == null) {

            model = new DataGridModel<CockpitSupervise>() {

                @Override
                public List<CockpitSupervise> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    SqlCondition condition = new SqlCondition();
                    // Supervise name is matched as a substring. Single quotes are doubled so that
                    // a typed value like O'Brien stays inside the quoted LIKE pattern.
                    if (StringUtil.isNotBlank(dataBean.getSupervisename())) {
                        condition.put("supervisename",
                                " and supervisename like '%" + dataBean.getSupervisename().replace("'", "''") + "%'",
                                SqlCondition.SqlType.CUSTOM);
                    }
                    if (StringUtil.isNotBlank(dataBean.getStatus())) {
                        condition.put("status", dataBean.getStatus(), SqlCondition.SqlType.EXACT);
                    }

                    List<CockpitSupervise> list = service.getCockpitSuperviseList(first, pageSize, sortField,
                            sortOrder, condition);

                    // Each row costs two user lookups. A guid with no matching user leaves that
                    // name field unset.
                    for (CockpitSupervise supervise : list) {
                        FrameUser user = userservice.getUserByUserField("userguid",
                                supervise.getLaunchuserguid());
                        if (user != null) {
                            supervise.set("launchusername", user.getDisplayName());
                        }
                        user = userservice.getUserByUserField("userguid", supervise.getResponseuserguid());
                        if (user != null) {
                            supervise.set("responseusername", user.getDisplayName());
                        }
                        // Status codes 0 to 3 get a label in the extra field statuss, and any
                        // other code leaves that field unset.
                        if (supervise.getStatus() == 0) {
                            supervise.set("statuss", "发起");
                        }
                        if (supervise.getStatus() == 1) {
                            supervise.set("statuss", "签收");
                        }
                        if (supervise.getStatus() == 2) {
                            supervise.set("statuss", "延期中");
                        }
                        if (supervise.getStatus() == 3) {
                            supervise.set("statuss", "办结");
                        }
                    }
                    // The count uses the same condition as the page query, so the grid's total
                    // reflects the active filters.
                    int count = service.getCockpitSuperviseCount(condition);
                    this.setRowCount(count);
                    return list;
                }
            };

        }
        return model;
    }

    /**
     * Built once and reused. The integer values are the status codes; the chosen one lands in
     * dataBean's status, and fetchData matches it exactly.
     */
    public List<SelectItem> getStatusList() {
        if (statuslist == null) {
            statuslist = new ArrayList<SelectItem>();
            statuslist.add(new SelectItem(0, "发起"));
            statuslist.add(new SelectItem(1, "签收"));
            statuslist.add(new SelectItem(2, "延期"));
            statuslist.add(new SelectItem(3, "办结"));
        }
        return statuslist;
    }

    /**
     * Created on first access so the page gets an empty filter bean to bind into.
     */
    public CockpitSupervise getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitSupervise();
        }
        return dataBean;
    }

    public void setDataBean(CockpitSupervise dataBean) {
        this.dataBean = dataBean;
    }
}
