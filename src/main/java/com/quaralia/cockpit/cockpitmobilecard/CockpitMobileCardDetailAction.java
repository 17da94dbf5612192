/*
 * Backs the read-only detail view of one mobile cockpit card. pageLoad loads the card from the
 * guid request parameter, adds its template's chart name, and flattens its area summary for
 * display. The grid then lists the card's indicators, filling each row's indicator name and a type
 * label from the indicator record. An unknown guid leaves an empty card bean so the page still
 * binds.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateJSService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动驾驶舱卡片-卡片详情Action
 *
 */
@RestController("cockpitmobilecarddetailaction")
@Scope("request")
public class CockpitMobileCardDetailAction extends CockpitBaseAction
{
    private CockpitMobileCardService cardService = new CockpitMobileCardService();
    
    private CockpitCardNormService cardNormService=new CockpitCardNormService();
    
    private CockpitNormService normService=new CockpitNormService();
    
    private CockpitCardTemplateJSService jsService=new CockpitCardTemplateJSService();

    private DataGridModel<CockpitCardNorm> model;

    /**
     * Null until pageLoad runs; pageLoad always leaves a non-null bean.
     */
    private CockpitMobileCard dataBean = null;
    
    /**
     * Card guid from the request; the grid's filter uses it, so pageLoad must run before
     * fetchData.
     */
    private String rowguid;

    // 创建人用户名
    private String createusername;
    
    /**
     * project and cardCates start as empty strings, so the page reads "" rather than null unless a
     * setter changes them.
     */
    private String project = "";
    
    private String cardCates = "";
    
    @Override
    public void pageLoad() {
        rowguid=this.getRequestParameter("guid");
        dataBean = cardService.getCockpitMobileCard(rowguid);
        if (dataBean == null) {
            dataBean = new CockpitMobileCard();
        }
        else {
            // The chart name is added as "modelname" only when the template guid resolves to a
            // template.
            if(StringUtil.isNotBlank(dataBean.getCardModelGuid())) {
                CockpitCardTemplateJS js=jsService.getCockpitCardTemplateJSByRowguid(dataBean.getCardModelGuid());
                if(js!=null) {
                    dataBean.set("modelname", js.getChartName());
                }
            }
            if(StringUtil.isNotBlank(dataBean.getCardareasummary())) {
                //将area数据格式去掉引号方括号
                String cardareasummary=dataBean.getCardareasummary().replace("\"", "").replace("[", "").replace("]", "");
                dataBean.setCardareasummary(cardareasummary);
            }
        }
    }
    
    /** 
     * 查询卡片关联的指标
     * @return 卡片指标列表模型
     */
    public DataGridModel<CockpitCardNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitCardNorm>() {
                @Override
                public List<CockpitCardNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // A new filter is built for each fetch, holding only the card guid, and is
                    // shared by the list and count queries.
                    CockpitCardNorm cardNorm=new CockpitCardNorm();
                    cardNorm.setCardGuid(rowguid);
                    List<CockpitCardNorm> list = cardNormService.listAll(first, pageSize, cardNorm);
                    for (CockpitCardNorm l:list) {
                        // One indicator lookup per row; a row whose indicator is not found gets
                        // neither normname nor typetext.
                        CockpitNorm norm=normService.getNormByGuid(l.getNormGuid());
                        if(norm!=null) {
                            l.set("normname", norm.getNormname());
                            // Types "1", "2", "4" and "5" get labels; any other value, such as
                            // "3", leaves typetext unset.
                            if("1".equals(norm.getNormtype())) {
                                l.set("typetext", "单值指标");
                            }else if("2".equals(norm.getNormtype())) {
                                l.set("typetext", "多值指标");
                            }else if("4".equals(norm.getNormtype())) {
                                l.set("typetext", "列表指标");
                            }else if("5".equals(norm.getNormtype())) {
                                l.set("typetext", "kylin指标");
                            }
                        }
                        
                    }
                    int count = cardNormService.countAll(cardNorm);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }
    
    public String getCreateusername() {
        return createusername;
    }

    public void setCreateusername(String createusername) {
        this.createusername = createusername;
    }

    /**
     * Returns the bean as pageLoad left it, with no lazy creation, unlike the other card actions.
     */
    public CockpitMobileCard getDataBean() {
        return dataBean;
    }

    public void setDataBean(CockpitMobileCard dataBean) {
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
