/*
 * Loads one job log for a detail page: pageLoad reads the "guid" request parameter, fetches the
 * matching log through the service and adds a readable status text, which the page then reads
 * through getDataBean.
 */
package com.quaralia.cockpit.cockpitjoblog;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitjoblog.domain.CockpitJobLog;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitjoblogdetailaction")
@Scope("request")
public class CockpitJobLogDetailAction extends CockpitBaseAction
{
    private CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();

    private CockpitJobLog dataBean;

    private String rowguid;

    @Override
    public void pageLoad()
    {
        rowguid = getRequestParameter("guid");
        dataBean = cockpitJobLogService.getCockpitJobLogByRowguid(rowguid);
        // Stores the text under the extra key "jobStatusText" so the page can show it beside the
        // raw status value; the text comes from the inherited getJobStatusTextByValue.
        dataBean.set("jobStatusText", getJobStatusTextByValue(dataBean.getJobStatus()));
    }

    public CockpitJobLog getDataBean()
    {
        // Creates an empty log lazily so a binding that reads before pageLoad gets an object
        // rather than null.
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
