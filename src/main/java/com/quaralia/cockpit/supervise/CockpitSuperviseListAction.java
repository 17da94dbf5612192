/*
 * Backs the leader supervision list page. The grid pages supervision items using search conditions
 * built from the page's components. It attaches the launching and responsible users' display names
 * to each row. getStatusModel supplies the status drop-down from the "督办-督办状态" code list. pageLoad
 * only makes sure a search bean exists.
 */
package com.quaralia.cockpit.supervise;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.faces.util.DataUtil;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSupervise;
import com.quaralia.cockpit.cockpitplate.service.CockpitSuperviseService;
import com.quaralia.cockpit.util.SqlCondition;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.frame.service.metadata.mis.util.CodeModalFactory;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 领导督办列表action
 * 
 * 
 */
@RestController("cockpitsuperviselistaction")
@Scope("request")
public class CockpitSuperviseListAction extends CockpitBaseAction
{
    private CockpitSupervise dataBean;
    /**
     * 督办service
     */
    private CockpitSuperviseService cockpitSuperviseService = new CockpitSuperviseService();
    /**
     * 人员service
     */
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    /**
     * datagrid
     */
    private DataGridModel<CockpitSupervise> model;

    /**
     * 督办状态Model
     */
    private List<SelectItem> statusModel = null;

    /**
     * 督办状态
     */
    private String status = null;

    @Override
    public void pageLoad() {
        // Creates the search bean early so page bindings find an object on first render.
        getDataBean();
    }

    public DataGridModel<CockpitSupervise> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitSupervise>()
            {
                public List<CockpitSupervise> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // No fixed filter is added, so the grid shows every item that matches the
                    // page's search components.
                    SqlCondition condition = SqlCondition.getSearchCondition(getRequestContext().getComponents());
                    // The total row count comes from a separate count query with the same
                    // condition, so paging reflects all matches.
                    this.setRowCount(cockpitSuperviseService.getCockpitSuperviseCount(condition));
                    List<CockpitSupervise> list = cockpitSuperviseService.getCockpitSuperviseList(first, pageSize,
                            sortField, sortOrder, condition);
                    if (list != null && !list.isEmpty()) {
                        for (CockpitSupervise cockpitSupervise : list) {
                            // Each row gains "launchusername" and "responseUsername" attributes,
                            // which makes two user lookups per row on every page fetch.
                            cockpitSupervise.put("launchusername", frameUserService9.getUserNameByUserGuid(
                                    cockpitSupervise.getLaunchuserguid()));
                            cockpitSupervise.put("responseUsername", frameUserService9.getUserNameByUserGuid(
                                    cockpitSupervise.getResponseuserguid()));
                        }
                    }
                    return list;
                }
            };
        }
        return model;
    }

    public List<SelectItem> getStatusModel() {
        if (statusModel == null) {
            // The drop-down items are built once and cached for the rest of this request-scoped
            // instance.
            statusModel = DataUtil.convertMap2ComboBox(
                    (List) CodeModalFactory.factory("下拉列表", "督办-督办状态", null, true));
        }
        return statusModel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CockpitSupervise getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitSupervise();
            // A fresh search bean starts with no status selected.
            dataBean.setStatus(null);
        }
        return dataBean;
    }

    public void setDataBean(CockpitSupervise dataBean) {
        this.dataBean = dataBean;
    }
}
