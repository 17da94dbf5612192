/*
 * Lists indicators in a paged grid for subscription management, adding to each row its type label,
 * the name of the responsible OU and its number of subscribers. pageLoad only sends the admin flag
 * to the client. For non-admins, the filter bean's responsible OU is overwritten with the user's
 * own OU before each query, so they see only their OU's indicators.
 */
package com.quaralia.cockpit.cockpitnormsubscribe;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitsubscribe.service.CockpitNormSubscribeService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标订阅指标列表管理List
 */
@RestController("cockpitnormsubscribelistaction")
@Scope("request")
public class CockpitNormSubscribeListAction extends CockpitBaseAction
{
    private CockpitNormSubscribeService normSubscribeService = new CockpitNormSubscribeService();
    
    /**
     * Filter bean bound from the page. fetchData uses the field directly, so it must already be
     * set through getDataBean or setDataBean.
     */
    private DataGridModel<CockpitNorm> model;
    
    private CockpitNorm dataBean;
    
    @Override
    public void pageLoad() {
        addCallbackParam("isAdmin", userSession.isAdmin());
    }
    
    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>() {
                
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Replaces any responsible-OU filter a non-admin submitted with their own OU
                    // guid.
                    if(!userSession.isAdmin()) {
                        dataBean.setLiableou(userSession.getOuGuid());
                    }
                    // The list query and the count query take the same admin flag and bean, so the
                    // grid's row count matches the filtered rows.
                    List<CockpitNorm> list = cockpitNormService.getCockpitNormListByOuCondition(userSession.isAdmin(), dataBean, first, pageSize,
                            sortField, sortOrder);
                    int count = cockpitNormService.getCockpitNormCountByOuCondition(userSession.isAdmin(), dataBean);
                    for (CockpitNorm cockpitNorm : list) {
                        // A type label is added only when the type key is non-blank.
                        if (StringUtil.isNotBlank(cockpitNorm.getNormtype())) {
                            cockpitNorm.put("normtypeText", CockpitConstant.NormTypeEnum
                                    .getValueByKey(cockpitNorm.getNormtype()));
                        }
                        if (StringUtil.isNotBlank(cockpitNorm.getLiableou())) {
                            FrameOu ou = frameOuService9.getOuByOuGuid(cockpitNorm.getLiableou());
                            // The OU name is left out when the OU guid resolves to nothing.
                            if (ou != null) {
                                cockpitNorm.put("ouName", ou.getOuname());
                            }
                        }
                        // Runs one count query per row on the page.
                        cockpitNorm.put("subscribeCount", normSubscribeService.getSubscribeCountByNormGuid(cockpitNorm.getRowguid()));
                    }
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public CockpitNorm getDataBean() {
        // An empty bean means no filter conditions beyond the non-admin OU restriction.
        if (dataBean == null) {
            dataBean = new CockpitNorm();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNorm dataBean) {
        this.dataBean = dataBean;
    }
}
