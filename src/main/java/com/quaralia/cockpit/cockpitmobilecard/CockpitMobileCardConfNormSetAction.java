/*
 * Backs the page that binds a mobile cockpit card to an indicator set. pageLoad reads the card
 * guid from the request on every call. On first load it resolves the module name and address from
 * the visited URL into view data, and on postbacks it restores them from there. The grid lists
 * indicator sets with admin-dependent visibility and an open/private label, and conf stores the
 * chosen set's id on the card named by that guid.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动驾驶舱卡片-配置指标集
 *
 */
@RestController("cockpitmobilecardconfnormsetaction")
@Scope("request")
public class CockpitMobileCardConfNormSetAction extends CockpitBaseAction
{
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitNormSetService service = new CockpitNormSetService();

    private DataGridModel<CockpitNormSet> model;

    private CockpitMobileCardService cardService = new CockpitMobileCardService();

    /**
     * Starts null; getDataBean creates it on demand, but the grid's fetch reads the field
     * directly.
     */
    private CockpitNormSet dataBean;

    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";// 模块的功能地址

    private String guid = "";
    
    @Override
    public void pageLoad() {
        // Read on postbacks too, because conf needs it to find the card.
        guid = getRequestParameter("guid");
        if (!isPostback()) {
            // Only the path before the first "?" is used for the module lookup, e.g. "a/b?guid=x"
            // becomes "a/b".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // With no registered module, the name and subsystem get a fixed label and the
                // address is the visited path.
                moduleName = "移动驾驶舱-指标管理-指标配置";
                moduleUrl = url;
                subsystem_type = "移动驾驶舱-指标管理-指标配置";
            }

            this.addViewData("moduleName", moduleName);
            this.addViewData("moduleUrl", moduleUrl);
            this.addViewData("subsystem_type", subsystem_type);

        }
        else {
            // Postbacks restore the values saved on first load instead of repeating the module
            // lookup.
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }
    }

    public DataGridModel<CockpitNormSet> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNormSet>() {

                @Override
                public List<CockpitNormSet> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // The admin flag goes to both the list and the count query so the total
                    // matches the rows visible to this user.
                    List<CockpitNormSet> list = service.listNormSet(userSession.isAdmin(), first, pageSize, dataBean);
                    for (CockpitNormSet set : list) {
                        // Sets whose isOpen is neither "1" nor "0" get no openstatus value.
                        if ("1".equals(set.getIsOpen())) {
                            set.put("openstatus", "公开");
                        }
                        else if ("0".equals(set.getIsOpen())) {
                            set.put("openstatus", "私有");
                        }
                    }
                    int count = service.countNormSet(userSession.isAdmin(), dataBean);
                    this.setRowCount(count);
                    return list;
                }

            };
        }
        return model;
    }     
    
    // 指标集授权
    public void conf(String id) {
        // A blank id does nothing, and a card guid that does not resolve also gives no message.
        if (StringUtil.isNotBlank(id)) {
            // 指标集授权
            CockpitMobileCard card = cardService.getCockpitMobileCard(guid);
            if (card != null) {
                card.setNormSetGuid(id);
                cardService.update(card);
                addCallbackParam("msg", "授权成功!");
            }
        }
    }

    public CockpitNormSet getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitNormSet();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormSet dataBean) {
        this.dataBean = dataBean;
    }
}
