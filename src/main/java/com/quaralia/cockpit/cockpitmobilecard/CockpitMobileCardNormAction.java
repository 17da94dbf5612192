/*
 * Backs the page that lists the norms bound to one mobile cockpit card. pageLoad reads the card
 * guid from the request and flags whether the card has a template. The grid model then loads that
 * card's bound norms and serves them page by page, and cancelRelate unbinds the selected norms
 * from the same card guid.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动驾驶舱卡片指标关联列表页面对应的后台
 * 
 */
@RestController("cockpitmobilecardnormaction")
@Scope("request")
public class CockpitMobileCardNormAction extends BaseController
{

    /**
     * 驾驶舱卡片
     */
    private CockpitMobileCardService service = new CockpitMobileCardService();

    /**
     * 卡片指标关联service
     */
    private CockpitCardNormService cardnormService = new CockpitCardNormService();

    /**
     * 卡片的guid
     */
    private String cardguid = "";

    /**
     * 关联指标列表
     */
    private DataGridModel<CockpitNorm> model;

    public void pageLoad() {
        cardguid = this.getRequestParameter("cardguid");
        // 判断是否存在卡片模板
        CockpitMobileCard card = service.getCockpitMobileCard(cardguid);
        if (card != null && StringUtil.isNotBlank(card.getCardModelGuid())) {
            // The page only learns that a template exists; nothing is sent when the card is
            // missing or has no template.
            addCallbackParam("hasModel", "hasModel");
        }
    }

    /**
     * 获取绑定指标列表
     * 
     * @return dataGridModel
     */
    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>() {
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {

                    List<String> normguidlist = cardnormService.getNormguidListByCardguid(cardguid);
                    // Joins the guids with commas, e.g. ["a","b","c"] becomes "a,b,c"; with no
                    // bound norms the string stays empty.
                    StringBuilder normguids = new StringBuilder();
                    for (String normguid : normguidlist) {
                        if (StringUtil.isBlank(normguids.toString())) {
                            normguids.append(normguid);
                        }
                        else {
                            normguids.append("," + normguid);
                        }
                    }
                    // All related norms are fetched and the page from first to pageSize is cut
                    // out here. The row count comes from a separate query on the same guid string.
                    List<CockpitNorm> normList = service.getRelatedNorms(normguids.toString());
                    int count = service.countRelatedNorms(normguids.toString());
                    this.setRowCount(count);
                    // Both indexes are clamped to the list size. For example, first 20 with page
                    // size 10 over 25 norms gives rows 20 to 24, and first 30 gives an empty page
                    // instead of an exception.
                    int fromIndex = Math.min(first, normList.size());
                    int toIndex = Math.min(fromIndex + pageSize, normList.size());
                    return normList.subList(fromIndex, toIndex);
                }
            };
        }
        return model;
    }

    /**
     * 取消绑定
     */
    public void cancelRelate() {
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            // 取消关联关系
            cardnormService.deleteRelation(cardguid, sel);
        }
        addCallbackParam("msg", "取消成功！");
    }
}
