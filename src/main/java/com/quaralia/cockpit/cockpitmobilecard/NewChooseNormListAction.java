/*
 * Backs a page that lists norms so one can be chosen for an existing card-norm relation. pageLoad
 * takes the relation guid and a norm type from the request and presets the filter bean with the
 * user's base department and that type. The grid pages norms through the service, passing whether
 * the user is an admin, and choose writes the picked norm guid into the relation.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormRelation;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormRelationService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("newchoosenormlistaction")
@Scope("request")
public class NewChooseNormListAction extends CockpitBaseAction
{
    private CockpitNormService normService = new CockpitNormService();
    private CockpitCardNormRelationService normRelationService = new CockpitCardNormRelationService();
    private CockpitNorm dataBean = new CockpitNorm();
    private DataGridModel<CockpitNorm> model;
    /**
     * Relation row guid from the request; choose loads and updates the relation by it.
     */
    private String rowguid = "";
    private String normtype = "";
    @Override
    public void pageLoad()
    {
        rowguid = this.getRequestParameter("rowguid");
        normtype = this.getRequestParameter("normtype");
        dataBean.setLiableou(userSession.getBaseOUGuid());
        dataBean.setNormtype(normtype);
    }
    
    public DataGridModel<CockpitNorm> getDataGridData()
    {
        if (model == null)
        {
            model = new DataGridModel<CockpitNorm>()
            {
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder)
                {
                    // Paging and sort values go straight to the service, while the count call
                    // takes only the admin flag and the filter bean.
                    List<CockpitNorm> normList = normService.getCockpitNormListByOuCondition(userSession.isAdmin(), dataBean, first, pageSize, sortField, sortOrder);
                    for (CockpitNorm norm : normList)
                    {
                    	// Adds display-only text for the type and the status, status "1" meaning
                    	// enabled.
                    	norm.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
                    	norm.put("statusText", "1".equals(norm.getStatus())?"启用":"停用");
                    }
                    int count = normService.getCockpitNormCountByOuCondition(userSession.isAdmin(), dataBean);
                    this.setRowCount(count);
                    return normList;
                }
            };
        }
        return model;
    }

    public void choose(String normguid) {
    	// Only the norm guid changes; the rest of the loaded relation is written back as it was
    	// read.
    	CockpitCardNormRelation normRleation = normRelationService.getCockpitCardNormRelation(rowguid);
    	normRleation.setNormGuid(normguid);
    	normRelationService.update(normRleation);
    	addCallbackParam("msg", "关联成功!");
    }
    
    public CockpitNorm getDataBean()
    {
        if (dataBean == null)
        {
            dataBean = new CockpitNorm();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNorm dataBean)
    {
        this.dataBean = dataBean;
    }
}
