/*
 * Backs a paged list of norms with their usage counts, plus an export of the same columns. The
 * grid passes paging, sorting and the dataBean filter to the norm service inherited from the base
 * action, and relabels each norm's status for display. It takes the total from a count that uses
 * the same filter.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.faces.export.ExportModel;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.core.dto.model.DataGridModel;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标统计列表
 * 
 */
@RestController("cockpitnormstatisticslistaction")
@Scope("request")
public class CockpitNormStatisticsListAction extends CockpitBaseAction
{

    private CockpitNorm dataBean;

    private DataGridModel<CockpitNorm> model;

    private ExportModel exportModel;

    @Override
    public void pageLoad() {
    }

    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>() {

                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // cockpitNormService is not declared in this class and is inherited from
                    // CockpitBaseAction. dataBean serves as the search filter.
                    List<CockpitNorm> list = cockpitNormService.listAllNorm(first, pageSize, sortField, sortOrder,dataBean);
                    for (CockpitNorm cn : list) {
                        // A status of 1 shows as enabled. Any other value, null included, shows as
                        // disabled.
                        cn.put("statusText", "1".equals(cn.getStatus()) ? "启用" : "禁用");
                    }
                    // Counting with the same dataBean filter keeps the pager's total in step with
                    // the rows returned.
                    int count = cockpitNormService.countAllNorm(dataBean);
                    setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public ExportModel getExportModel() {
        if (exportModel == null) {
            // Field names and headers pair up by position, eight of each. A column added to one
            // string must be added at the same place in the other.
            exportModel = new ExportModel(
                          "normname,subscribecount,collectcount,likecount,sharecount,commentcount,searchcount,detailcount",
                          "指标名称,订阅量,收藏量,点赞量,转发量,评论量,搜索次数,访问次数");
        }
        return exportModel;
    }

    /**
     * Created lazily so that form binding and the list filter always have an object to use.
     */
    public CockpitNorm getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitNorm();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNorm dataBean) {
        this.dataBean = dataBean;
    }

}
