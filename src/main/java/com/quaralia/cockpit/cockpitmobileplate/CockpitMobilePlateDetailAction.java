/*
 * Shows one plate read-only. pageLoad loads the plate named by the guid request parameter and
 * resolves its display values: the owning OU name (stored on the bean as belongouname), the
 * creator's name, the project name and a comma-joined list of its card categories. getDataGridData
 * pages through the plate's cards using the same guid, adding each card's category name and a
 * status label. A guid that finds no plate leaves an empty bean and blank display strings.
 */
package com.quaralia.cockpit.cockpitmobileplate;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCardCate;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardCateService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitmobileplate.domain.CockpitMobilePlate;
import com.quaralia.cockpit.cockpitmobileplate.service.CockpitMobilePlateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitmobileplatedetailaction")
@Scope("request")
public class CockpitMobilePlateDetailAction extends CockpitBaseAction
{
	private FrameUserService9 frameUserService9 = new FrameUserService9();
    private FrameOuService9 ouservice = new FrameOuService9();
    private CockpitMobilePlateService service = new CockpitMobilePlateService();

    private CockpitProjectService projectService = new CockpitProjectService();

    private CockpitMobileCardCateService cardCateService = new CockpitMobileCardCateService();
    
    private CockpitMobileCardService cardService = new CockpitMobileCardService();
    
    private DataGridModel<CockpitMobileCard> model;

    private CockpitMobilePlate dataBean = null;

    /**
     * The request guid, kept so that the grid's fetchData, which runs after pageLoad, queries the
     * same plate.
     */
    private String rowguid;

    private String createusername;
    
    private String project = "";
    
    private String cardCates = "";

    @Override
    public void pageLoad()
    {
        rowguid = getRequestParameter("guid");
      
        dataBean = service.getCockpitMobilePlate(rowguid);
        // A missing or unknown guid yields an empty bean, and every lookup below is skipped.
        if (dataBean == null)
        {
            dataBean = new CockpitMobilePlate();
        }
        else
        {
            if (StringUtil.isNotBlank(dataBean.getBelongOuGuid()))
            {
                FrameOu ou = ouservice.getOuByOuField("ouguid", dataBean.getBelongOuGuid());
                if (ou != null)
                {
                    // Stored as an extra field on the bean rather than through a setter, so the
                    // page can show the OU name next to the stored guid.
                    dataBean.put("belongouname", ou.getOuname());
                }
            }
            createusername = frameUserService9.getName(dataBean.getCreateUserGuid(),null);
            if (StringUtil.isNotBlank(dataBean.getProjectGuid()))
            {
                // The project name is looked up only when the plate has a project guid; otherwise
                // project stays "".
                project = projectService.getCockpitProject(dataBean.getProjectGuid()).getProjectName();
            }
            List<CockpitMobileCardCate> list = cardCateService.getCardCateListByPalteGuid(dataBean.getRowGuid());
            // Joins names with commas and no trailing separator; for example, categories A, B and
            // C give "A,B,C", and no categories give "".
            StringBuilder cates = new StringBuilder();
            for(CockpitMobileCardCate cate : list) {
            	if(cates.length() > 0) {
            		cates.append(",");
            	}
            	cates.append(cate.getCardCateName());
            }
            cardCates = cates.toString();
        }
    }
    
    public DataGridModel<CockpitMobileCard> getDataGridData() {
        // Built once per request-scoped instance and reused for every fetch in that request.
        if (model == null) {
            model = new DataGridModel<CockpitMobileCard>() {

                @Override
                public List<CockpitMobileCard> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // The page of cards starts at first and holds up to pageSize; the separate
                    // total count sets the grid's row count for paging.
                    List<CockpitMobileCard> list = cardService.getCardListByPlateGuid(first, pageSize, rowguid);
                    int count = cardService.getCardListCountByPlateGuid(rowguid);
                    for(CockpitMobileCard card : list) {
                        // One category lookup per card; a card whose category is not found gets no
                        // cardCate field.
                        CockpitMobileCardCate cate = cardCateService.getCardCate(card.getCardCateGuid());
                        if(cate != null) {
                            card.set("cardCate", cate.getCardCateName());
                        }
                        // Only status "1" counts as enabled; "0", null or any other value shows
                        // the disabled label.
                        card.set("statusText", "1".equals(card.getStatus()) ? "启用" : "停用");
                    }
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }
    
    public String getCreateusername()
    {
        return createusername;
    }

    public void setCreateusername(String createusername)
    {
        this.createusername = createusername;
    }

    public CockpitMobilePlate getDataBean()
    {
        return dataBean;
    }

    public void setDataBean(CockpitMobilePlate dataBean)
    {
        this.dataBean = dataBean;
    }

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getCardCates() {
		return cardCates;
	}

	public void setCardCates(String cardCates) {
		this.cardCates = cardCates;
	}

}
