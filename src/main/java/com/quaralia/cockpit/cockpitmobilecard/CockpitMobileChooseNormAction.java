/*
 * Backs a page that picks norms to link to one card. pageLoad reads the card and plate guids from
 * the request. The grid lists norms not yet linked to that card, limited to the norm set of the
 * project found by the plate guid, and gives each row display text for status and type. relate
 * then inserts one card-norm link for each key selected in that grid.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;

import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitmobilechoosenormaction")
@Scope("request")
public class CockpitMobileChooseNormAction extends CockpitBaseAction
{
    private CockpitMobileCardService service = new CockpitMobileCardService();

    private CockpitCardNormService cardnormService = new CockpitCardNormService();
    
    private CockpitProjectService projectService = new CockpitProjectService();
    
    private CockpitNormService normService = new CockpitNormService();

    private CockpitNorm dataBean;

    private DataGridModel<CockpitNorm> model;

    /**
     * Set in pageLoad and read by fetchData to find the project whose norm set bounds the list.
     */
    private String plateguid = "";
    
    private String cardguid = "";

    @Override
    public void pageLoad()
    {
        cardguid = getRequestParameter("cardguid");
        plateguid = getRequestParameter("plateguid");
    }

    public void relate()
    {
        // Selection keys are read from the grid model, so getDataGridData creates it if needed; a
        // key whose norm is not found is skipped without a message.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select)
        {
            CockpitNorm norm = normService.getNormByGuid(sel);
            if (norm != null) {
            	CockpitCardNorm cardnorm = new CockpitCardNorm();
            	cardnorm.setRowguid(UUID.randomUUID().toString());
            	// Every new link gets order 0 and a fresh random guid, and takes its norm type
            	// from the norm row looked up for the key.
            	cardnorm.setOrderNum(0);
            	cardnorm.setCardGuid(cardguid);
            	cardnorm.setNormGuid(sel);
            	cardnorm.setNormtype(norm.getNormtype());
	        	cardnormService.insert(cardnorm);
            }
        }
        addCallbackParam("msg", "关联成功！");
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
                    // Reads cardguid from the request again rather than using the field set in
                    // pageLoad.
                    String cardguid = getRequestParameter("cardguid");
                    List<String> normguidlist = cardnormService.getNormguidListByCardguid(cardguid);
                    StringBuilder normguids = new StringBuilder();
                    // Builds the exclusion string: each non-blank guid is prefixed with a comma,
                    // so guids a and b give ",a,b"; blank entries are appended with no comma.
                    for (String normguid : normguidlist)
                    {
                    	if (StringUtil.isBlank(normguid)) {
                    		normguids.append(normguid);
                    	}
                    	else {
                    		normguids.append("," + normguid);
                    	}
                    }
                    String normsetguids = "";
                    CockpitProject project = projectService.getCockpitProjectByPlateguid(plateguid);
                    // Without a project for the plate guid, the norm-set filter stays an empty
                    // string.
                    if (project != null)
                    {
                        normsetguids = project.getNormsetGuid();
                    }

                    List<CockpitNorm> list = service.getUnRelatedNorms(first, pageSize, normguids.toString(),
                            normsetguids, dataBean.getNormname(),null);
                    
                    for (CockpitNorm cn: list) {
                    	// Status "1" shows as enabled and any other value, null included, as
                    	// disabled.
                    	cn.put("statusText", "1".equals(cn.getStatus())?"启用":"停用");
                    	cn.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(cn.getNormtype()));
                    }
                    
                    // The count takes the same exclusion, norm-set and name filters as the page
                    // query, so the pager total matches the filtered list.
                    int count = service.countUnRelatedNorms(normguids.toString(), normsetguids, dataBean.getNormname(),null);
                    this.setRowCount(count);

                    return list;
                }
            };
        }
        return model;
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
