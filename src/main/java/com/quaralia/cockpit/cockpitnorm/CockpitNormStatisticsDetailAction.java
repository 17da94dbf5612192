/*
 * Backs a page that lists the individual norm log entries behind one count on the statistics grid.
 * pageLoad reads the item guid, the statType label and the time range from request parameters. The
 * grid picks one of three log queries by that label, then cuts the requested page out of the full
 * result in memory.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormLog;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormLogService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.memory.MemoryUtil;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 登录用户访问详情 页面Action
 * 
 */
@RestController("cockpitnormstatisticsdetailaction")
@Scope("request")
public class CockpitNormStatisticsDetailAction extends CockpitBaseAction
{
    private CockpitNormLogService cockpitNormLogService = new CockpitNormLogService();
    private CockpitCardService cockpitCardService = new CockpitCardService();
    private CockpitPlateService cockpitPlateService = new CockpitPlateService();
    private FrameUserService9 userService9 = new FrameUserService9();

    /**
     * 统计对象guid、统计类型、开始时间、结束时间
     */
    private String guid, type, startTime, endTime;

    private CockpitNormLog dataBean;

    private DataGridModel<Record> model;

    /**
     * The type parameter has to be one of the three labels the statistics grid writes into
     * statType. Any other value matches no query and the grid stays empty.
     */
    @Override
    public void pageLoad() {
        guid = getRequestParameter("guid");
        type = getRequestParameter("type");
        startTime = getRequestParameter("startTime");
        endTime = getRequestParameter("endTime");
    }

    public DataGridModel<Record> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<>();
                    // The incoming values are treated as plain dates and padded to the start and
                    // end of day, so both boundary days are included. The padding is appended to
                    // the fields themselves. A blank bound stays blank and leaves that side open,
                    // as on the statistics grid.
                    if (StringUtil.isNotBlank(startTime)) {
                        startTime += " 00:00:00";
                    }
                    if (StringUtil.isNotBlank(endTime)) {
                        endTime += " 23:59:59";
                    }
                    if ("访问数字看板".equals(type)) {
                        // The column log is queried by time range alone, and guid is not passed.
                        list = cockpitNormLogService.getColumnLog(startTime, endTime);
                    }
                    else if ("访问专题".equals(type)) {
                        // For plates and cards, guid is the plate or card rowguid that the
                        // statistics grid put in statGuid.
                        list = cockpitNormLogService.getPlateLog(guid, startTime, endTime);
                    }
                    else if ("订阅卡片".equals(type)) {
                        list = cockpitNormLogService.getCardDescribeLog(guid, startTime, endTime);
                    }
                    // The log comes back whole, one row per user, so the page is cut from it here.
                    setRowCount(list.size());
                    // setRowCount gets the size of the whole list so the pager knows the full
                    // total. An unmatched type leaves the list empty and the count at 0.
                    return MemoryUtil.memoryPage(list, first, pageSize);
                }
            };
        }
        return model;
    }

    /**
     * Created lazily so that bound form fields always have an object to write into.
     */
    public CockpitNormLog getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitNormLog();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormLog dataBean) {
        this.dataBean = dataBean;
    }

}
