/*
 * Shows the latest results of one norm, identified by the "guid" request parameter. pageLoad
 * stores that guid, reads the row limit from the frame configuration key "logCountLimit" (default
 * 10) and sends it to the page as "logCount". authorize refuses non-admin users whose department
 * differs from the norm's liable department, and otherwise defers to the base check. The grid
 * fetches up to logCount result records for the norm and labels each one as a task run or a manual
 * edit.
 */
package com.quaralia.cockpit.cockpitjoblog;

import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitjoblog.domain.CockpitJobLog;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormjobloglistaction")
@Scope("request")
public class CockpitNormJobLogListAction extends CockpitBaseAction
{
    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();

    private CockpitJobLog dataBean;

    private DataGridModel<Record> model;

    /**
     * Maximum number of results shown; stays 10 unless the configuration supplies a value.
     */
    private int logCount = 10;

    private String normGuid = "";

    @Override
    public void pageLoad()
    {
        normGuid = getRequestParameter("guid");
        if (dataBean == null) {
            dataBean = new CockpitJobLog();
        }
        dataBean.setNormGuid(normGuid);

        // 获取日志数量
        String logCountLimit = new FrameConfigService9().getFrameConfigValue("logCountLimit");
        if (StringUtil.isNotBlank(logCountLimit)) {
            // A blank setting keeps the default, while a non-numeric one makes Integer.parseInt
            // throw NumberFormatException.
            logCount = Integer.parseInt(logCountLimit);
        }
        addCallbackParam("logCount", logCount);
    }

    @Override
    public String authorize(String cmd)
    {
        String guid = getRequestParameter("guid");
        CockpitNorm info = cockpitNormService.getNormByGuid(guid);
        // Access is refused only when the norm exists, has a liable department, the user is not an
        // admin and the user's department differs; e.g. a non-admin from department A opening a
        // norm owned by B gets the message, while a norm with no liable department falls through
        // to the base check.
        if (info != null && StringUtil.isNotBlank(info.getLiableou()) && !userSession.isAdmin()
                && !userSession.getOuGuid().equals(info.getLiableou())) {
            return "此账号无权限操作";
        }
        return super.authorize(cmd);
    }

    public DataGridModel<Record> getDataGridData()
    {
        if (model == null) {
            model = new DataGridModel<Record>()
            {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder)
                {
                    // The paging arguments are not used: the query always starts at 0 and takes
                    // logCount rows, so the grid shows one fixed window of results.
                    List<Record> list = cockpitNormResultService.getRecordListByNormGuid(0, logCount, normGuid);
                    for (Record record : list) {
                        // A result with a non-blank rowguid is labelled a task run (任务运行); one
                        // without it is labelled a manual edit (手动修改).
                        if (record.containsKey("rowguid") && StringUtil.isNotBlank(record.get("rowguid"))) {
                            record.put("resultType", "任务运行");
                        }
                        else {
                            record.put("resultType", "手动修改");
                        }
                    }
                    setRowCount(list.size());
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
