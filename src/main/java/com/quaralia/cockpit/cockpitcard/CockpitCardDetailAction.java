/*
 * Renders a preview of one card. pageLoad loads the card by "guid", falls back to an empty card,
 * and when its stored chart code contains '=' it sends the extracted option text as a JSON object
 * under "echartsOpiton".
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.controller.RightRelation;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.core.utils.string.StringUtil;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 图表预览
 * 
 */
@RightRelation(CockpitCardListAction.class)
@RestController("cockpitcarddetailaction")
@Scope("request")
public class CockpitCardDetailAction extends CockpitBaseAction {
    private CockpitCard dataBean = null; // 卡片实体

    private CockpitCardService cockpitCardService = new CockpitCardService();

    @Override
    public void pageLoad() {
        String guid = getRequestParameter("guid");
        dataBean = cockpitCardService.getCockpitCardByRowguid(guid);
        // A missing card becomes an empty bean, so getDataBean returns non-null after load and no
        // chart option is sent.
        if (dataBean == null) {
            dataBean = new CockpitCard();
        }
        // The chart option is all the text after the first '=' with its last character
        // dropped. For example, "option = {a:1};" gives " {a:1}", which is then parsed as JSON.
        if (StringUtil.isNotBlank(dataBean.getReturnChartCode()) && dataBean.getReturnChartCode().contains("=")) {
            String option = dataBean.getReturnChartCode().split("=", 2)[1];
            // The empty check avoids substring(0, -1) when '=' is the last character; e.g.
            // "option=" leaves "", which is then skipped.
            option = option.isEmpty() ? option : option.substring(0, option.length() - 1);
            // Blank text such as " " is not parsed or sent.
            if (StringUtil.isNotBlank(option)) {
                addCallbackParam("echartsOpiton", JSONObject.fromObject(option));
            }
        }
    }

    public CockpitCard getDataBean() {
        return dataBean;
    }

    public void setDataBean(CockpitCard dataBean) {
        this.dataBean = dataBean;
    }
}
