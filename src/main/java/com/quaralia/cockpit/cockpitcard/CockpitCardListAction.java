/*
 * Backs the card-sorting list page: it pages and enriches card rows, deletes selected cards
 * together with their links, links selected cards to a plate category, and renders a card's chart
 * template into stored return code. pageLoad must run first, because it fills the module name, URL
 * and subsystem path that every operate-log call uses. getDataGridData supplies both the grid rows
 * and the selected keys read by deleteSelect and relate. generateCode checks the card, its linked
 * norms and its template, then hands off to getRenderedCodeByCondition, which runs each norm's SQL
 * against its data source and substitutes the results into the template text.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.export.ExportModel;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardSpecialClass;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplate;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardSpecialClassService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCate;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCateCard;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateCardService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 卡片梳理列表页面对应的后台
 */
@RestController("cockpitcardlistaction")
@Scope("request")
public class CockpitCardListAction extends CockpitBaseAction
{

    /**
     * With request scope, Spring builds a new action for each HTTP request, so these services and
     * the cached lists below live for a single request.
     */
    private CockpitCardService cockpitCardService = new CockpitCardService();

    private CockpitCardTemplateService cockpitCardTemplateService = new CockpitCardTemplateService();

    private CockpitNormDomainService9 domainService = new CockpitNormDomainService9();

    private CockpitPlateCateCardService cockpitPlateCateCardService = new CockpitPlateCateCardService();

    private CockpitCardNormService cockpitCardNormService = new CockpitCardNormService();

    private CockpitNormService cockpitNormService = new CockpitNormService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitCardSpecialClassService classservice = new CockpitCardSpecialClassService();

    /**
     * 查询条件实体
     */
    private CockpitCard dataBean;

    /**
     * dataGridDataGridModel
     */
    private DataGridModel<CockpitCard> model;

    /**
     * 模板下拉框model
     */
    private List<SelectItem> templateModel = null;

    /**
     * Cache for getSpecialClassModel, filled on the first call within the request.
     */
    private List<SelectItem> classModel = null;

    /**
     * 导出
     */
    private ExportModel exportModel;

    /**
     * moduleName, moduleUrl and subsystem_type go into every insertOperateLog call; pageLoad sets
     * them.
     */
    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // On the first load the module details are looked up and saved as view data; a postback
        // reads them back, because this request-scoped instance starts with empty fields.
        if (!isPostback()) {
            // The query string is cut off so the lookup matches the bare page URL, for example
            // "/card/list?x=1" becomes "/card/list".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // When no module is registered for the URL, a fixed menu path string is used as
                // both the name and the subsystem, and the raw URL is used as the module URL.
                moduleName = "指标工厂-移动端管理-卡片管理-卡片梳理";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-卡片管理-卡片梳理";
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

    /*
     * 删除模块选中记录
     */
    public void deleteSelect() {

        // Keys that no longer resolve to a card are skipped, so a repeated or stale selection does
        // nothing for that key.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitCard cockpitCard = cockpitCardService.getCockpitCardByRowguid(sel);
            if (cockpitCard == null) {
                continue;
            }
            // 修改模板引用次数
            String templateguid = cockpitCard.getTemplateGuid();
            // The template's use count goes down once for each deleted card, so it keeps matching
            // the number of cards that reference the template.
            cockpitCardTemplateService.decreaseUseCountByTemplateguid(templateguid);
            // 日志
            insertOperateLog("删除", subsystem_type, "修改了卡片模板引用次数，卡片模板标识:" + templateguid,
                    "cockpit_card_template", null, moduleName, moduleUrl);
            // 删除卡片指标关联记录
            cockpitCardNormService.deleteRelateByCardguid(sel);
            // 日志
            insertOperateLog("删除", subsystem_type, "删除了卡片指标关联记录，卡片标识:" + sel, "cockpit_card_norm", null,
                    moduleName, moduleUrl);
            // 删除版块分类关联卡片记录
            cockpitPlateCateCardService.deleteRelateByCardguid(sel);
            // 日志
            insertOperateLog("删除", subsystem_type, "删除了版块分类关联卡片记录，卡片标识:" + sel, "cockpit_plate_cate_card",
                    null, moduleName, moduleUrl);
            // The card row is deleted last, after its norm links and plate-category links are
            // gone; each step writes its own log entry.
            cockpitCardService.deleteByRowguid(sel);
            // 日志
            insertOperateLog("删除", subsystem_type, "删除了卡片，卡片名称:" + cockpitCard.getCardName(), "cockpit_card", null,
                    moduleName, moduleUrl);
        }
        // This message is sent even when every selected key was skipped.
        addCallbackParam("msg", "删除成功");
    }

    /**
     * 关联卡片
     */
    public void relate() {
        // Each selected grid key is a card rowguid; the target category comes from the request
        // parameter categuid.
        List<String> select = getDataGridData().getSelectKeys();
        String categuid = getRequestParameter("categuid");
        // An unknown category stops the method before anything is inserted and returns a fail
        // message instead of msg.
        CockpitPlateCate cate = cockpitPlateCateService.getDataBeanByRowguid(categuid);
        if (cate == null) {
            addCallbackParam("fail", "分类不存在！");
            return;
        }
        // Each selected card gets a new link row, so the number of inserts equals the number of
        // selected cards.
        for (String sel : select) {
            CockpitPlateCateCard cockpitPlateCateCard = new CockpitPlateCateCard();
            // The plate guid and category name are copied from the category, and the card name
            // comes from the card service, so the link row holds its own copies of these names.
            cockpitPlateCateCard.setRowguid(UUID.randomUUID().toString());
            cockpitPlateCateCard.setPlateGuid(cate.getPlateGuid());
            cockpitPlateCateCard.setCateGuid(cate.getRowguid());
            cockpitPlateCateCard.setCateName(cate.getCateName());
            cockpitPlateCateCard.setCardGuid(sel);
            cockpitPlateCateCard.setCardName(cockpitCardService.getCardNameByGuid(sel));
            // New links all start with order number 0.
            cockpitPlateCateCard.setOrderNum(0);
            cockpitPlateCateCardService.insert(cockpitPlateCateCard);
            // 日志
            insertOperateLog("增加", subsystem_type, "新增了版块分类关联卡片，版块分类名称:" + cate.getCateName(),
                    "cockpit_plate_cate_card", null, moduleName, moduleUrl);
        }
        addCallbackParam("msg", "关联成功！");
    }

    /**
     * 点击生成代码按钮时
     */
    public void generateCode(String cardguid) {
        // 获取卡片及所有关联的指标
        CockpitCard cockpitCard = cockpitCardService.getCockpitCardByRowguid(cardguid);
        // The method stops early when no norms are linked; the values rendered later are taken
        // from these norms, in the order this list returns them.
        List<String> normguidlist = cockpitCardNormService.getNormguidListByCardguid(cardguid);
        if (normguidlist.isEmpty()) {
            addCallbackParam("msg", "请先关联指标！");
            return;
        }
        String templateCode = "";
        if (cockpitCard != null) {
            CockpitCardTemplate cockpitCardTemplate = cockpitCardTemplateService
                    .getCockpitCardTemplateByRowguid(cockpitCard.getTemplateGuid());
            if (cockpitCardTemplate == null) {
                addCallbackParam("msg", "关联的模板不存在,请检查！");
                return;
            }
            templateCode = cockpitCardTemplate.getChartCode();
            if (StringUtil.isBlank(templateCode)) {
                addCallbackParam("msg", "关联的模板代码未配置,请检查！");
                return;
            }
        }
        else {
            addCallbackParam("msg", "卡片不存在,请检查！");
            return;
        }
        // 获取指标结果
        String cardtype = "";
        // This check always holds here, because a null card already returned above.
        if (cockpitCard != null) {
            cardtype = cockpitCard.getCardType();
            // 根据不同的类型，取值并替换
            String renderedCode = getRenderedCodeByCondition(templateCode, cardtype, normguidlist);
            cockpitCard.setReturnChartCode(renderedCode);
            cockpitCardService.update(cockpitCard);
            insertOperateLog("修改", subsystem_type, "更新了卡片模板代码，卡片名称:" + cockpitCard.getCardName(), "cockpit_card",
                    null, moduleName, moduleUrl);
        }
        addCallbackParam("msg", "生成返回代码成功！");
    }

    /**
     * Card type "2" fills numbered single-value placeholders, one per linked norm. Card type "1"
     * fills the axis and series lists from the first norm's result rows. Any other type returns
     * null.
     */
    private String getRenderedCodeByCondition(String templateCode, String cardtype, List<String> normguidlist) {
        // Each norm's SQL and the data source of its data table are collected first, then run in a
        // second loop.
        if ("2".equals(cardtype)) {
            List<String> valueList = new ArrayList<>();
            // 记录需要执行的sql，ds对象，指标guid
            List<Record> executeList = new ArrayList<>();
            for (String normguid : normguidlist) {
                CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normguid);
                String tableid = cockpitNorm.getDatatableguid();
                String sql = cockpitNorm.getGeneratesql();
                DataSource ds = cockpitNormService.getDatasourceByTableid(tableid);
                Record record = new Record();
                record.put("sql", sql);
                record.put("ds", ds);
                record.put("normguid", normguid);
                executeList.add(record);
            }
            // 封装完成之后，执行sql，并将结果返回
            CommonDao querydao = null;
            // Each query gets its own CommonDao, closed in finally. A query that throws is only
            // printed, and that norm gets an empty value so later values keep their index.
            for (Record record : executeList) {
                String sql = record.getStr("sql");
                try {
                    querydao = CommonDao
                            .getInstance(IDataSourceService.changeDsToDatasourceConfig((DataSource) record.get("ds")));
                    List<Record> resultlist = querydao.findList(sql, Record.class);
                    // Only the "fieldcount" column of the first row is read. An empty result makes
                    // get(0) throw, and the catch below turns that into an empty value.
                    String result = resultlist.get(0).getStr("fieldcount");
                    valueList.add(result == null ? "" : result);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // The empty value keeps later results at the same index as their norm in the
                    // list.
                    valueList.add("");
                }
                finally {
                    if (querydao != null) {
                        querydao.close();
                    }
                }
            }
            // The value at index i fills {{singlevalueindex(i+1)}}. For example, the values ["12",
            // ""] turn {{singlevalueindex1}} into 12 and {{singlevalueindex2}} into empty text.
            // The closing braces stop {{singlevalueindex1}} from matching inside
            // {{singlevalueindex10}}.
            for (int i = 0; i < valueList.size(); i++)
            {
                templateCode = templateCode.replace("{{singlevalueindex" + (i+1) + "}}", valueList.get(i));
            }
            return templateCode;
        }
        else if ("1".equals(cardtype))
        {
            // Only the first linked norm is used for this type; any other linked norms are
            // ignored.
            String normguid = normguidlist.get(0);
            Record executeRecord = new Record();
            CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normguid);
            String tableid = cockpitNorm.getDatatableguid();
            String sql = cockpitNorm.getGeneratesql();
            DataSource ds = cockpitNormService.getDatasourceByTableid(tableid);
            executeRecord.put("sql", sql);
            executeRecord.put("ds", ds);
            executeRecord.put("normguid", normguid);
            String sql2 = executeRecord.getStr("sql");
            CommonDao querydao = null;
            List<String> xAxisData = new ArrayList<>();
            List<String> seriesData = new ArrayList<>();
            try {
                querydao = CommonDao
                        .getInstance(IDataSourceService.changeDsToDatasourceConfig((DataSource) executeRecord.get("ds")));
                List<Record> resultlist = querydao.findList(sql2, Record.class);
                // Each result row adds one category from "fielddim" and one value from
                // "fieldcount" at the same position, so the two lists stay the same length.
                for (Record result : resultlist) {
                    xAxisData.add(result.getStr("fielddim"));
                    seriesData.add(result.getStr("fieldcount"));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Unlike type "2", a query failure here is rethrown and ends the whole generation.
                throw new RuntimeException(e);
            }
            finally {
                if (querydao != null) {
                    querydao.close();
                }
            }
            // The bare words xAxisData and seriesData are replaced everywhere they appear in the
            // template with JSON arrays, for example ["Jan","Feb"] and ["3","5"].
            templateCode = templateCode.replace("xAxisData", JsonUtil.objectToJson(xAxisData).toString());
            templateCode = templateCode.replace("seriesData", JsonUtil.objectToJson(seriesData).toString());
            return templateCode;
        }else if("3".equals(cardtype))
        {
            // 若此为代码
        }
        return null;
    }

    public void previewCode() {

    }

    /**
     * dataGrid初始化
     */
    public DataGridModel<CockpitCard> getDataGridData() {
        // The model is built once per request; relate and deleteSelect also call this method to
        // read the selected keys.
        if (model == null) {
            model = new DataGridModel<CockpitCard>()
            {

                @Override
                public List<CockpitCard> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // The category filter is read again on every fetch, so paging keeps the
                    // categuid sent with that request.
                    String categuid = getRequestParameter("categuid");
                    // Each card on the page is then given display-only extra values: template
                    // name, norm domain name, linked norm count and special class name.
                    List<CockpitCard> list = cockpitCardService.listUncorrelatedAll(first, pageSize, dataBean, categuid);
                    for (CockpitCard cc : list) {
                        cc.put("TemplateName",
                                cockpitCardTemplateService.getTemplateNameByTemplateguid(cc.getTemplateGuid()));
                        // 获取指标域名
                        cc.put("normDomainName", domainService.getPastCateName(cc.getNormDomain()));
                        // 获取关联指标数量
                        int count = cockpitCardNormService.getNormCountByCardguid(cc.getRowguid());
                        cc.put("normCount", count);
                        CockpitCardSpecialClass sclass = classservice
                                .getCockpitSpecialClassByRowguid(cc.getSpecialClassGuid());
                        // The special class name is only set when the card's class guid resolves,
                        // so the grid shows nothing for an unknown class.
                        if (sclass != null) {
                            cc.put("specialclassname", sclass.getClassName());
                        }
                    }
                    // The total count uses the same search bean and category as the page query, so
                    // the pager agrees with the listed rows.
                    int count = cockpitCardService.countUncorrelatedAll(dataBean, categuid);
                    setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public ExportModel getExportModel() {
        if (exportModel == null) {
            // The field list and the header list are matched by position: five fields and five
            // column titles.
            exportModel = new ExportModel("cardName,subscribeCount,forwardCount,searchCount,accessCount",
                    "卡片名称,订阅量,转发量,搜索次数,访问次数");
        }
        return exportModel;
    }

    /**
     * 获取模板下拉框列表
     */
    public List<SelectItem> getTemplateModel() {
        // Built on first access and reused for the rest of the request; each option's value is the
        // template rowguid and its label is the chart name.
        if (templateModel == null) {
            templateModel = new ArrayList<>();
            List<CockpitCardTemplate> tempList = cockpitCardTemplateService.getTemplateList();
            for (CockpitCardTemplate cct : tempList) {
                templateModel.add(new SelectItem(cct.getRowguid(), cct.getChartName()));
            }
        }
        return templateModel;
    }

    /**
     * 获取卡片特殊分类下拉框列表
     */
    public List<SelectItem> getSpecialClassModel() {
        if (classModel == null) {
            classModel = new ArrayList<>();
            // -1 is passed for both paging arguments, with an empty filter bean.
            List<CockpitCardSpecialClass> tempList = classservice.listAll(-1, -1, new CockpitCardSpecialClass());
            for (CockpitCardSpecialClass cct : tempList) {
                classModel.add(new SelectItem(cct.getRowguid(), cct.getClassName()));
            }
        }
        return classModel;
    }

    public CockpitCard getDataBean() {
        // An empty bean is created on demand so the page can bind search fields before any query
        // runs.
        if (dataBean == null) {
            dataBean = new CockpitCard();
        }
        return dataBean;
    }

    public void setDataBean(CockpitCard dataBean) {
        this.dataBean = dataBean;
    }

}
