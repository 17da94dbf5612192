/*
 * Backs the list of norms in one norm set, whose guid pageLoad reads from request parameter
 * "guid". The grid pages norms through cockpitNormService, inherited from CockpitBaseAction, and
 * adds display fields to each. These are the type text from CockpitConstant.NormTypeEnum, the
 * liable department's name and the creation time as "yyyy-MM-dd HH:mm:ss". The row count comes
 * from a separate count for the same set.
 */
package com.quaralia.cockpit.cockpitnormlibrary;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标库列表页面对应的后台
 * 
 *
 */
@RestController("cockpitnormlibrarylistaction")
@Scope("request")
public class CockpitNormLibraryListAction extends CockpitBaseAction
{
    private FrameOuService9 ouservice = new FrameOuService9();
    private DataGridModel<CockpitNorm> model;
    private String rowguid;

    @Override
    public void pageLoad() {
        rowguid = getRequestParameter("guid");
    }

    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>()
            {

                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<CockpitNorm> list = cockpitNormService.getCockpitNormListByNormSetGuid(rowguid, first,
                            pageSize);
                    for (CockpitNorm norm : list) {
                        // Norms with a blank type get no normtypeText, and those whose liable
                        // department is not found get no belongouname.
                        if (StringUtil.isNotBlank(norm.getNormtype())) {
                            norm.put("normtypeText",
                                    CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
                        }
                        FrameOu ou = ouservice.getOuByOuField("ouguid", norm.getLiableou());
                        if (ou != null) {
                            norm.put("belongouname", ou.getOuname());
                        }
                        norm.put("createtimestr",
                                EpointDateUtil.convertDate2String(norm.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                    }
                    // Counted over the whole set so paging covers every norm, not just this page.
                    int count = cockpitNormService.getCockpitNormCountByNormSetGuid(rowguid);
                    this.setRowCount(count);
                    return list;
                }

            };
        }
        return model;
    }

}
