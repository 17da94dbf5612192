/*
 * Serves a paged grid of job logs filtered by the bound dataBean. getDataGridData builds the grid
 * model once per request. Each fetchData call queries one page through the job log service, adds a
 * status text and the norm's name to every row, then sets the total from a separate count query
 * that uses the same filter. Filter values reach the query through setDataBean and getDataBean,
 * which the page binds before the grid fetches.
 */
package com.quaralia.cockpit.cockpitjoblog;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitjoblog.domain.CockpitJobLog;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitjobloglistaction")
@Scope("request")
public class CockpitJobLogListAction extends CockpitBaseAction
{
    private CockpitNormService cockpitNormService = new CockpitNormService();

    private CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();

    private CockpitJobLog dataBean;

    private DataGridModel<CockpitJobLog> model;

    @Override
    public void pageLoad()
    {}

    public DataGridModel<CockpitJobLog> getDataGridData()
    {
        if (model == null) {
            model = new DataGridModel<CockpitJobLog>()
            {
                @Override
                public List<CockpitJobLog> fetchData(int first, int pageSize, String sortField, String sortOrder)
                {
                    // Creates an empty filter when none was bound, so listAll and countAll both
                    // receive an object.
                    if (dataBean == null) {
                        dataBean = new CockpitJobLog();
                    }
                    List<CockpitJobLog> list = cockpitJobLogService.listAll(first, pageSize, dataBean);
                    for (CockpitJobLog cockpitJobLog : list) {
                        cockpitJobLog.put("jobStatusText", getJobStatusTextByValue(cockpitJobLog.getJobStatus()));
                        String normGuid = cockpitJobLog.getNormGuid();
                        // Rows with a blank norm guid get an empty normName instead of a lookup,
                        // so every row carries the key the grid column reads.
                        if (StringUtil.isNotBlank(normGuid)) {
                            cockpitJobLog.put("normName",
                                    cockpitNormService.getNormNameByGuid(normGuid));
                        }
                        else {
                            cockpitJobLog.put("normName", "");
                        }
                    }
                    // The total comes from countAll rather than list.size(), so the pager knows
                    // how many rows exist beyond this page.
                    int count = cockpitJobLogService.countAll(dataBean);
                    setRowCount(count);
                    return list;
                }

            };
        }
        return model;
    }

    public CockpitJobLog getDataBean()
    {
        if (dataBean == null) {
            dataBean = new CockpitJobLog();
        }
        return dataBean;
    }

    public void setDataBean(CockpitJobLog dataBean)
    {
        this.dataBean = dataBean;
    }

}
