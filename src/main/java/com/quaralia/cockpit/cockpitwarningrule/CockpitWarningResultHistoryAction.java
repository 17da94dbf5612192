/*
 * Shows a paged history of warning results for one user and one formula, both taken from request
 * parameters in pageLoad. Each page's rows and the grid's row total come from two service calls
 * that use the same two filters.
 */
package com.quaralia.cockpit.cockpitwarningrule;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningResultService;
import com.quaralia.core.dto.model.DataGridModel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitwarningresulthistoryaction")
@Scope("request")
public class CockpitWarningResultHistoryAction extends CockpitBaseAction
{

    private CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();
    
    private FrameUserService9 frameUserService9 = new FrameUserService9();

    private CockpitWarningResult dataBean;

    private DataGridModel<CockpitWarningResult> model;

    private String userguid;

    private String computeguid;

    @Override
    public void pageLoad()
    {
        // Read on every request, so each grid fetch uses the parameters of the request that
        // triggered it.
        userguid = getRequestParameter("userguid");
        computeguid = getRequestParameter("computeguid");
    }

    /**
     * 获取列表
     * 
     * @return
     */
    public DataGridModel<CockpitWarningResult> getDataGridData()
    {
        if (model == null)
        {
            model = new DataGridModel<CockpitWarningResult>()
            {

                @Override
                public List<CockpitWarningResult> fetchData(int first, int pageSize, String sortField, String sortOrder)
                {
                    List<CockpitWarningResult> list = new ArrayList<>();
                    // The empty list is replaced at once. first and pageSize page the query, while
                    // sortField and sortOrder are not used.
                    list = cockpitWarningResultService.listAllHistory(first, pageSize, userguid, computeguid);

                    for (CockpitWarningResult cwr : list)
                    {
                        // Every row is labelled with the name for the userguid parameter, not a
                        // guid stored on the row. The same lookup is therefore repeated once per
                        // row.
                        cwr.put("warninguser", frameUserService9.getUserNameByUserGuid(userguid));
                    }

                    // A separate count with the same filters sets the total the grid pages over.
                    int count = cockpitWarningResultService.countAllHistory(userguid, computeguid);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public CockpitWarningResult getDataBean()
    {
        // Created on demand, so callers always get a non-null bean.
        if (dataBean == null)
            dataBean = new CockpitWarningResult();
        return dataBean;
    }

    public void setDataBean(CockpitWarningResult dataBean)
    {
        this.dataBean = dataBean;
    }

}
