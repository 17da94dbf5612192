/*
 * Lists norms for a card and links the ones the user selects, as a request-scoped page controller.
 * pageLoad reads the card, project and norm-type parameters into fields. The grid's fetchData
 * builds a comma-joined string of norm guids already attached to the card and resolves the
 * project's norm-set guids. It passes both, with the name filter from dataBean and the norm type,
 * to the mobile card service for one page of rows and a matching total. relate inserts one
 * card-norm row per selected grid key, while choose rewrites the norm guid of an existing
 * card-norm row found by card and order number.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;

import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("choosenormlistaction")
@Scope("request")
public class ChooseNormListAction extends CockpitBaseAction
{
    
    private CockpitMobileCardService service = new CockpitMobileCardService();
    private CockpitCardNormService cardnormService = new CockpitCardNormService();
    private CockpitProjectService projectService = new CockpitProjectService();
    
    /**
     * Holds the search filter. fetchData reads dataBean.getNormname() directly, so dataBean must
     * already be created by getDataBean or setDataBean before the grid loads.
     */
    private CockpitNorm dataBean;
    
    private DataGridModel<CockpitNorm> model;
    // 项目guid
    private String plateguid = "";
    // 卡片guid
    private String cardguid = "";
    // 卡片指标分类
    private String normtype = "";
    
    @Override
    public void pageLoad() {
        // These fields feed relate and fetchData; fetchData re-reads cardguid from the request
        // itself, while plateguid and normtype come from these fields.
        cardguid = getRequestParameter("cardguid");
        plateguid = getRequestParameter("plateguid");
        normtype = getRequestParameter("normtype");
    }
    
    /**
     * 关联
     */
    public void relate() {
        // The grid's selected keys are norm guids, and each becomes the NormGuid of a new
        // card-norm row. This loop does not check for links that already exist.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitCardNorm cardnorm = new CockpitCardNorm();
            // Every new link gets a fresh random rowguid and order 0, so several links made in one
            // call share the same order number.
            cardnorm.setRowguid(UUID.randomUUID().toString());
            cardnorm.setOrderNum(0);
            cardnorm.setCardGuid(cardguid);
            cardnorm.setNormGuid(sel);
            cardnormService.insert(cardnorm);
        }
        addCallbackParam("msg", "关联成功！");
    }
    
    /**
     * Builds the grid model lazily and caches it in the field, so relate and the page share one
     * model instance within the request.
     */
    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>() {
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    String cardguid = getRequestParameter("cardguid");
                    List<String> normguidlist = cardnormService.getNormguidListByCardguid(cardguid);
                    StringBuilder normguids = new StringBuilder();
                    for (String normguid : normguidlist) {
                        // Joins the guids with commas, with no leading comma: ["a","b","c"] gives
                        // "a,b,c", and an empty list gives "".
                        if (StringUtil.isBlank(normguids.toString())) {
                            normguids.append(normguid);
                        }
                        else {
                            normguids.append("," + normguid);
                        }
                    }
                    // 通过项目guid获取指标库guid
                    String normsetguids = "";
                    CockpitProject project = projectService.getCockpitProjectByPlateguid(plateguid);
                    // When no project matches plateguid, normsetguids stays "" and is passed to
                    // the service as is.
                    if (project != null) {
                        normsetguids = project.getNormsetGuid();
                    }
                    List<CockpitNorm> list = service.getUnRelatedNorms(first, pageSize, normguids.toString(), normsetguids, dataBean.getNormname(), normtype);
                    // 设置字段
                    for (CockpitNorm cn : list) {
                        // Only status "1" shows the enabled text; any other value, including null,
                        // shows the disabled text.
                        cn.put("statusText", "1".equals(cn.getStatus()) ? "启用" : "停用");
                        cn.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(cn.getNormtype()));
                    }
                    // The count uses the same filters without paging, so the grid pager's total
                    // matches the rows that fetchData can return.
                    int count = service.countUnRelatedNorms(normguids.toString(), normsetguids, dataBean.getNormname(), normtype);
                    this.setRowCount(count);
                    return list;
                }
            };
            
        }
        return model;
    }
    
    /**
     * 选择指标
     *
     * @param normguid
     * @param cardguid
     * @param ordernum
     */
    public void choose(String normguid, String cardguid, String ordernum) {
        // This expects a card-norm row to exist for this card and order number; only its norm guid
        // is replaced, and the other columns are saved unchanged.
        CockpitCardNorm cardNorm = cardnormService.getModelCardNorm(cardguid, ordernum);
        cardNorm.setNormGuid(normguid);
        cardnormService.update(cardNorm);
        
        addCallbackParam("msg", "关联成功!");
    }
    
    /**
     * Creates an empty filter bean on first access so that page binding and fetchData have an
     * object to work on.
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
