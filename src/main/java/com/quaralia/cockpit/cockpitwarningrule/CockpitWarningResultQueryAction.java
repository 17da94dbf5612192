/*
 * Lists warning results in a paged grid filtered by the fields of dataBean and by startTime and
 * endTime, and cancels a warning by its compute guid. Each fetch turns the send and history flags
 * into 否 or 是 text and adds the warning user's name before returning the page. The filter bean and
 * times are set through their setters and read at fetch time.
 */
package com.quaralia.cockpit.cockpitwarningrule;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningResultService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitwarningresultqueryaction")
@Scope("request")
public class CockpitWarningResultQueryAction extends CockpitBaseAction
{

    private CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();
    
    private FrameUserService9 frameUserService9 = new FrameUserService9();

    private CockpitWarningResult dataBean;

    private String startTime = "";

    private String endTime = "";

    private DataGridModel<CockpitWarningResult> model;
    DataSource zbkds = null;

    CockpitNormResultService resultService;

    @Override
    public void pageLoad()
    {

    }
    
    /**
     * 取消预警
     * @param computeguid
     */
    public void cancelWarning(String computeguid) {
        // Passes the compute guid to the service unchanged; what gets updated is decided there.
        cockpitWarningResultService.updateCockpitWarningResult(computeguid);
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
                    // dataBean is passed as it stands, which can be null if getDataBean was never
                    // called. The times default to empty strings.
                    list = cockpitWarningResultService.getCockpitWarningResultList(first, pageSize, dataBean, startTime, endTime);
                    for (CockpitWarningResult cwr : list)
                    {
                        // Only "0" shows as 否; any other value, null included, shows as 是, because
                        // "0".equals(null) is false.
                        cwr.put("issend", "0".equals(cwr.getIsSend()) ? "否" : "是");
                        cwr.put("ishistory", "0".equals(cwr.getIsHistory()) ? "否" : "是");
                        // Unlike the history grid, the name comes from each row's own user guid,
                        // with one lookup per row.
                        cwr.put("warninguser", frameUserService9.getUserNameByUserGuid(cwr.getUserGuid()));
                    }

                    int count = cockpitWarningResultService.countCockpitWarningResult(dataBean, startTime, endTime);
                    // The row total for paging comes from a separate count query with the same
                    // filter and time range.
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public CockpitWarningResult getDataBean()
    {
        if (dataBean == null)
            dataBean = new CockpitWarningResult();
        return dataBean;
    }

    public void setDataBean(CockpitWarningResult dataBean)
    {
        this.dataBean = dataBean;
    }

    /**
     * @return 获取 startTime
     */
    public String getStartTime()
    {
        return startTime;
    }

    /**
     * @param 设置startTime
     */
    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    /**
     * @return 获取 endTime
     */
    public String getEndTime()
    {
        return endTime;
    }

    /**
     * @param 设置endTime
     */
    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

}
