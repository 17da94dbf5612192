/*
 * Backs a list of norms not yet in a given norm set: pageLoad reads the setguid request parameter,
 * and the lazily built grid model loads the whole unset-norm list for it, slices out the requested
 * page in memory, adds display fields, and takes the row count from a separate count query.
 */
package com.quaralia.cockpit.project;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 驾驶舱管理-专题管理-规范信息
 */
@RestController("cockpitprojectnormaction")
@Scope("request")
public class CockpitProjectNormAction extends BaseController
{
    /**
     * 规范设置guid
     */
    private String setguid;
    /**
     * 规范service
     */
    private CockpitNormService cockpitNormService = new CockpitNormService();

    /**
     * 规范model
     */
    private DataGridModel<CockpitNorm> model;

    @Override
    public void pageLoad() {
        setguid = getRequestParameter("setguid");
    }

    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>() {
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<CockpitNorm> list = cockpitNormService.listUnsettedNorm(setguid);
                    // Bounds are clamped to the list, e.g. 25 items, first 20, pageSize 10 gives
                    // rows 20 to 24; first 30 gives from 25 and an empty page, and a negative
                    // pageSize also ends empty through Math.max.
                    int from = Math.min(Math.max(first, 0), list.size());
                    int to = from + Math.min(pageSize, list.size() - from);
                    list = list.subList(from, Math.max(from, to));
                    for (CockpitNorm norm : list) {
                        // Source is always 自建, statusText is 停用 for anything but "1", and
                        // normtypeText is added only when the type is not blank.
                        norm.put("source", "自建");
                        norm.put("statusText", "1".equals(norm.getStatus()) ? "启用" : "停用");
                        if (StringUtil.isNotBlank(norm.getNormtype())) {
                            norm.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
                        }
                    }
                    int count = cockpitNormService.countUnsettedNorm(setguid);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

}
