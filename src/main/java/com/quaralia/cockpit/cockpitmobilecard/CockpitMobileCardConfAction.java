/*
 * Backend for the page that assigns cards to a category group. pageLoad reads the plate guid and
 * the target category from request parameters. The grid pages through the plate's cards that have
 * no category, and conf moves the selected ones into the target category.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.core.dto.model.DataGridModel;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 配置卡片到类别分组action
 */
@RestController("cockpitmobilecardconfaction")
@Scope("request")
public class CockpitMobileCardConfAction extends CockpitBaseAction
{
    /**
     * 卡片服务
     */
    private CockpitMobileCardService cardService = new CockpitMobileCardService();

    private DataGridModel<CockpitMobileCard> model;

    private String guid = "";

    private String cateGuid = "";

    @Override
    public void pageLoad()
    {
        guid = getRequestParameter("guid");
        cateGuid = getRequestParameter("cateGuid");
    }

    /**
     * 获取卡片列表
     * 
     * @return
     */
    public DataGridModel<CockpitMobileCard> getDataGridData()
    {
        if (model == null) {
            model = new DataGridModel<CockpitMobileCard>()
            {
                @Override
                public List<CockpitMobileCard> fetchData(int first, int pageSize, String sortField, String sortOrder)
                {
                    // The plate guid filters both the page of cards and the total count, so paging
                    // matches the listed set.
                    List<CockpitMobileCard> list = cardService.listAllNoCate(first, pageSize, guid);
                    int count = cardService.listAllNoCateCount(guid);
                    for (CockpitMobileCard card : list) {
                        // Status "0" is shown as disabled; any other value, null included, is
                        // shown as enabled.
                        card.put("statusText", "0".equals(card.getStatus()) ? "停用" : "启用");
                    }
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 配置类别
     */
    public void conf()
    {
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitMobileCard card = cardService.getCockpitMobileCard(sel);
            // The target category comes from the "cateGuid" request parameter read in pageLoad.
            // Each card is updated and logged by its own guid.
            card.setCardCateGuid(cateGuid);
            cardService.update(card);
            insertOperateLog("修改", "", "配置了卡片，卡片标识:" + sel, "cockpit_mobile_card", null, "", "");
        }
        addCallbackParam("msg", "配置成功！");

    }

}
