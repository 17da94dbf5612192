/*
 * Lets the user attach indicators to a card identified by the cardguid request parameter. pageLoad
 * resolves the module name, URL and full path once and keeps them in view data for the operation
 * log. The grid lists indicators filtered through dataBean, which fetchData fills with domain,
 * status and card guid when a normDomain parameter is present. relate creates one card–indicator
 * link per selected row, copying the indicator's order number, and logs each insert.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 卡片关联指标action
 */
@RestController("cockpitnormrelatelistaction")
@Scope("request")
public class CockpitNormRelateListAction extends CockpitBaseAction
{
    /**
     * 指标与卡片关联的service
     */
    private CockpitCardNormService cockpitCardNormService = new CockpitCardNormService();

    /**
     * 指标
     */
    private CockpitNormService cockpitNormService = new CockpitNormService();

    /**
     * 指标分类service
     */
    private CockpitNormDomainService9 domainService = new CockpitNormDomainService9();

    /**
     * 模块service
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * 指标查询条件
     */
    private CockpitNorm dataBean;

    /**
     * 指标列表
     */
    private DataGridModel<CockpitNorm> model;

    private String moduleName;// 模块名称

    private String subsystem_type = "";// 子系统类别

    private String moduleUrl = "";// 模块url

    /**
     * 重写父类方法
     * 获取页面模块信息
     */
    @Override
    public void pageLoad() {
        // The module is looked up on the first load and kept in view data; postbacks restore it
        // instead of looking it up again.
        if (!isPostback()) {
            // 获取模块名称，url
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fallback labels for the operation log when the URL is not registered as a
                // module.
                moduleName = "指标工厂-指标管理-自建指标-指标分类管理-新增指标分类";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-自建指标-指标分类管理-新增指标分类";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    /**
     * 指标卡片关联
     */
    public void relate() {
        List<String> select = getDataGridData().getSelectKeys();
        // cardguid is read from the request at call time, so the relate request must carry it.
        String cardguid = getRequestParameter("cardguid");
        for (String sel : select) {
            CockpitCardNorm cockpitCardNorm = new CockpitCardNorm();
            cockpitCardNorm.setRowguid(UUID.randomUUID().toString());
            cockpitCardNorm.setCardGuid(cardguid);
            cockpitCardNorm.setNormGuid(sel);

            // The link takes the indicator's order number so the card lists indicators in their
            // own order; 0 is used when the guid finds no indicator.
            CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(sel);
            if (cockpitNorm != null) {
                cockpitCardNorm.setOrderNum(cockpitNorm.getOrderNum());
            }
            else {
                cockpitCardNorm.setOrderNum(0);
            }
            cockpitCardNormService.insert(cockpitCardNorm);
            // One log entry per link, carrying the new row guid.
            insertOperateLog("增加", subsystem_type,
                    "新增了卡片关联指标记录，记录标识:" + cockpitCardNorm.getRowguid(), "cockpit_card_norm",
                    null, moduleName, moduleUrl);
        }

        addCallbackParam("msg", "关联成功！");
    }

    /**
     * 数据表格模型
     *
     * @return
     */
    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>() {
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Both parameters are read on every fetch, so each grid request must carry
                    // them.
                    String normDomain = getRequestParameter("normDomain");
                    String cardguid = getRequestParameter("cardguid");

                    // Without normDomain the bean is used as the page bound it, and no status or
                    // card filter is added here.
                    if (StringUtil.isNotBlank(normDomain)) {
                        if (dataBean == null) {
                            dataBean = new CockpitNorm();
                        }
                        // With a domain, only status "1" indicators in that domain are requested
                        // together with the card guid; these keys overwrite earlier values on the
                        // shared bean.
                        dataBean.put("normdomain", normDomain);
                        dataBean.put("status", "1");
                        dataBean.put("cardguid", cardguid);
                    }

                    List<CockpitNorm> list = cockpitNormService.listAllRelateNorm(first, pageSize, dataBean);
                    for (CockpitNorm cn : list) {
                        cn.put("statusText", "1".equals(cn.getStatus()) ? "启用" : "停用");
                        // Any normtype other than "1", null included, is labelled as multi-value.
                        cn.put("normtypeText", "1".equals(cn.getNormtype()) ? "单值指标" : "多值指标");
                        // The domain's display name is looked up once per row.
                        cn.put("normDomainName", domainService.getPastCateName(cn.getNormdomain()));
                    }
                    // The count uses the same bean as the list, so the pager matches the filtered
                    // rows.
                    int count = cockpitNormService.countAllRelateNorm(dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * Created lazily so the page binding and fetchData share one filter object.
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
