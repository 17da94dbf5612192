/*
 * Lists norms for a relate view, filtered by norm ids and by an owning department passed as
 * request parameters. pageLoad reads normguids once per request. Each grid fetch writes getall,
 * liableou and, when present, normguids onto the filter bean, then lists and counts through
 * cockpitNormService using the user's department and admin flag. Each row gets display texts for
 * status, warning flag and norm type, and its domain value is replaced by a path name.
 */
package com.quaralia.cockpit.cockpitnormset;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormsetnormrelatelistaction")
@Scope("request")
public class CockpitNormSetNormRelateListAction extends CockpitBaseAction
{
    
    private CockpitNorm dataBean;
    
    private String normguids;
    
    private DataGridModel<CockpitNorm> model;
    
    private CockpitNormDomainService9 domainService = new CockpitNormDomainService9();
    
    @Override
    public void pageLoad() {
        normguids = getRequestParameter("normguids");
    }
    
    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>() {
                
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // The filter bean is changed in place on every fetch, so these values also
                    // reach countMyNorm below.
                    dataBean.set("getall", "1");
                    // Read on each fetch rather than in pageLoad, so a missing parameter sets
                    // liableou to whatever getRequestParameter returns.
                    String belongouguid = getRequestParameter("belongouguid");
                    dataBean.setLiableou(belongouguid);
                    // normguids is applied only when it is not blank, so without it the list is
                    // not filtered by id.
                    if (StringUtil.isNotBlank(normguids)) {
                        dataBean.set("normguids", normguids);
                    }
                    List<CockpitNorm> list = cockpitNormService.listMyNorm(first, pageSize, dataBean, true, userSession.getOuGuid(),userSession.isAdmin());
                    for (CockpitNorm cn : list) {
                        // Any status other than "1", including null, is shown as disabled; the
                        // warning flag follows the same rule with yes and no.
                        cn.put("statusText", "1".equals(cn.getStatus()) ? "启用" : "停用");
                        cn.put("isneedwarningText", "1".equals(cn.getIsNeedWarning()) ? "是" : "否");
                        if (StringUtil.isNotBlank(cn.getNormtype())) {
                            cn.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(cn.getNormtype()));
                        }
                        // Overwrites normdomain with the name from getPastCateName, so the page
                        // receives the name and not the stored domain value.
                        cn.put("normdomain", domainService.getPastCateName(cn.getNormdomain()));
                    }
                    int count = cockpitNormService.countMyNorm(dataBean, true, userSession.getOuGuid(),userSession.isAdmin());
                    this.setRowCount(count);
                    return list;
                }
                
            };
        }
        return model;
    }
    
    /**
     * Created on demand; fetchData uses dataBean directly, so the bean must exist before the grid
     * loads.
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
