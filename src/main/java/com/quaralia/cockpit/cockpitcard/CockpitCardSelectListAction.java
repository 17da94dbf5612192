/*
 * Backs a card picker opened from a dashboard. The grid lists cards with their template name and
 * indicator category label, and the actions work on the grid's selected card keys. follow points
 * the feedback record, found by the guid read in pageLoad, at the selected cards, and relate links
 * the selected cards to the dashboard category given by catecode. generateCode builds a card's
 * chart code from its template and linked indicators and saves it on the card, filling
 * single-value placeholders for type "2" and axis and series arrays for type "1". Results go back
 * to the page as callback parameters.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplate;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateService;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedback;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCate;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCateCard;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateCardService;
import com.quaralia.cockpit.util.CockpitCodeItemsService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 在看板中选择卡片界面 
 * 
 */
@RestController("cockpitcardselectlistaction")
@Scope("request")
public class CockpitCardSelectListAction extends CockpitBaseAction
{
    /**
     * The services are created with new on each instance, and the controller is request scoped, so
     * each request gets its own set.
     */
    private CockpitCardService cockpitCardService = new CockpitCardService();
    private CockpitCardTemplateService cockpitCardTemplateService = new CockpitCardTemplateService();
    private CockpitCodeItemsService cockpitCodeItemsService = new CockpitCodeItemsService();
    private CockpitPlateCateCardService cockpitPlateCateCardService = new CockpitPlateCateCardService();
    private CockpitCardNormService cockpitCardNormService = new CockpitCardNormService();
    private CockpitNormService cockpitNormService = new CockpitNormService();
    private CockpitFeedbackService cockpitFeedbackService = new CockpitFeedbackService();

    private CockpitCard dataBean;
    private DataGridModel<CockpitCard> model;
    /**
     * Template dropdown options. They are built on the first call to getTemplateModel and reused
     * for the rest of the request.
     */
    private List<SelectItem> templateModel = null;

    /**
     * Guid of the feedback record that follow updates. It is null until pageLoad reads it.
     */
    private String feedbackGuid = null;

    @Override
    public void pageLoad() {
        // The guid is read on every load, postbacks included, so each request that calls follow
        // must carry it.
        feedbackGuid = getRequestParameter("guid");
    }

    public void follow() {
        // If the feedback record does not exist, an error message is returned and nothing is
        // changed.
        CockpitFeedback cockpitFeedback = cockpitFeedbackService.getCockpitFeedbackByGuid(feedbackGuid);
        if (cockpitFeedback == null) {
            addCallbackParam("msg", "数据异常请联系管理员！");
            return;
        }

        List<String> select = this.getDataGridData().getSelectKeys();
        if (select != null && !select.isEmpty()) {
            // The same feedback object is updated once per selected key. With keys A, B and C,
            // three updates are written and the record ends up pointing at C, the last key.
            for (String sel : select) {
                // 修改对应反馈信息对应的卡片
                cockpitFeedback.setCardguid(sel);
                cockpitFeedbackService.update(cockpitFeedback);
            }
        }

        // Success is reported even when nothing was selected.
        addCallbackParam("msg", "success");
    }

    /**
     * Inserts one category-card link per selected card. Each link gets a new random UUID as its
     * row guid and order number 0, and copies the plate guid, category guid and category name from
     * the category found by catecode.
     */
    public void relate() {
        // 批量关联看板上的分类
        List<String> select = this.getDataGridData().getSelectKeys();
        String catecode = this.getRequestParameter("catecode");
        CockpitPlateCate cate = cockpitPlateCateService.getDataBeanByCatecode(catecode);
        if (cate == null) {
            // A missing category is reported under the "fail" key, while every other outcome of
            // this method uses "msg".
            addCallbackParam("fail", "分类不存在！");
            return;
        }

        for (String sel : select) {
            CockpitPlateCateCard cockpitPlateCateCard = new CockpitPlateCateCard();
            cockpitPlateCateCard.setRowguid(UUID.randomUUID().toString());
            cockpitPlateCateCard.setPlateGuid(cate.getPlateGuid());
            cockpitPlateCateCard.setCateGuid(cate.getRowguid());
            cockpitPlateCateCard.setCateName(cate.getCateName());
            cockpitPlateCateCard.setCardGuid(sel);
            // The card name is looked up once per card, so selecting five cards costs five name
            // lookups.
            cockpitPlateCateCard.setCardName(cockpitCardService.getCardNameByGuid(sel));
            cockpitPlateCateCard.setOrderNum(0);
            cockpitPlateCateCardService.insert(cockpitPlateCateCard);

        }

        addCallbackParam("msg", "关联成功！");
    }

    /**
     * The checks run in this order: the card has linked indicators, the card exists, its template
     * exists, and the template's chart code is not blank. The first check that fails sets msg and
     * returns without saving anything.
     */
    public void generateCode(String cardguid) {
        // 生成代码的时候,需要有指标,并且需要有模板
        CockpitCard cockpitCard = cockpitCardService.getCockpitCardByRowguid(cardguid);
        List<String> normguidlist = cockpitCardNormService.getNormguidListByCardguid(cardguid);
        if (normguidlist.isEmpty()) {
            addCallbackParam("msg", "请先关联指标！");
            return;
        }
        String templateCode = "";
        if (cockpitCard != null) {
            CockpitCardTemplate cockpitCardTemplate = cockpitCardTemplateService.getCockpitCardTemplateByRowguid(cockpitCard.getTemplateGuid());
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

        String cardtype = "";
        if (cockpitCard != null) {
            cardtype = cockpitCard.getCardType();

            // The rendered text is stored as the card's return chart code and saved with update.
            String renderedCode = getRenderedCodeByCondition(templateCode, cardtype, normguidlist);

            cockpitCard.setReturnChartCode(renderedCode);
            cockpitCardService.update(cockpitCard);
        }

        addCallbackParam("msg", "生成返回代码成功！");
    }

    /**
     * Turns template text into final chart code. It runs each indicator's generated SQL against
     * the data source of that indicator's data table and puts the results into the text, opening a
     * DAO per query and closing it in finally.
     */
    private String getRenderedCodeByCondition(String templateCode, String cardtype, List<String> normguidlist) {
        // 单值卡片自己数据解析渲染
        if ("2".equals(cardtype)) {

            // First the SQL and data source of every indicator are collected, then the queries run
            // in a second loop, so all indicators are resolved before any query runs.
            List<String> valueList = new ArrayList<>();
            List<Record> executeList = new ArrayList<>();
            for (String normguid : normguidlist) {
                CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normguid);
                // The indicator's data table guid chooses the data source, and its generated SQL
                // is the query run for it.
                String tableid = cockpitNorm.getDatatableguid();
                String sql = cockpitNorm.getGeneratesql();
                DataSource ds = cockpitNormService.getDatasourceByTableid(tableid);
                Record record = new Record();
                record.put("sql", sql);
                record.put("ds", ds);
                record.put("normguid", normguid);
                executeList.add(record);
            }

            CommonDao querydao = null;
            for (Record record : executeList) {
                String sql = record.getStr("sql");

                // A failing query, or one that returns no rows, stops rendering with an exception,
                // so no partly filled code is produced.
                try {
                    querydao = CommonDao.getInstance(IDataSourceService.changeDsToDatasourceConfig((DataSource) record
                            .get("ds")));
                    List<Record> resultlist = querydao.findList(sql, Record.class);
                    // Only the fieldcount column of the first result row is used, and any further
                    // rows are ignored.
                    String result = resultlist.get(0).getStr("fieldcount");
                    valueList.add(result);
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
                finally {
                    if (querydao != null)
                        querydao.close();
                }
            }

            // Placeholders are numbered from 1 in the order of normguidlist. With values "12" and
            // "7", {{singlevalueindex1}} becomes 12 and {{singlevalueindex2}} becomes 7, and a
            // placeholder with no matching indicator stays in the text.
            for (int i = 0; i < valueList.size(); i++) {
                templateCode = templateCode.replace("{{singlevalueindex" + (i + 1) + "}}", valueList.get(i));
            }

            return templateCode;
        }
        else if ("1".equals(cardtype)) {

            // 取出第一个指标
            String normguid = normguidlist.get(0);
            // Any linked indicators after the first one are not used for this card type.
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
                querydao = CommonDao.getInstance(IDataSourceService.changeDsToDatasourceConfig((DataSource) executeRecord
                        .get("ds")));
                List<Record> resultlist = querydao.findList(sql2, Record.class);
                // Each result row gives one label from fielddim and one value from fieldcount,
                // added in row order, so index i in both lists belongs to the same row.
                for (Record result : resultlist) {
                    xAxisData.add(result.getStr("fielddim"));
                    seriesData.add(result.getStr("fieldcount"));
                }

            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
            finally {
                if (querydao != null)
                    querydao.close();
            }

            // 替换模板中配置的变量名
            templateCode = templateCode.replace("xAxisData", JsonUtil.objectToJson(xAxisData).toString());
            // As with xAxisData above, String.replace swaps every occurrence of the bare word
            // seriesData for the list serialized by JsonUtil. The values are whatever getStr
            // returned for fieldcount.
            templateCode = templateCode.replace("seriesData", JsonUtil.objectToJson(seriesData).toString());
            return templateCode;
        }
        else if ("3".equals(cardtype)) {
        }
        return null;
    }

    public void previewCode() {

    }

    public DataGridModel<CockpitCard> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitCard>() {
                @Override
                public List<CockpitCard> fetchData(final int first, final int pageSize, final String sortField,
                        final String sortOrder) {
                    List<CockpitCard> list = cockpitCardService.listAll(first, pageSize, dataBean);
                    // The code item map for the indicator category list is loaded once per page,
                    // and each card's domain code is then looked up in it to get its label.
                    Record normDomainRecord = cockpitCodeItemsService.getCodeitemsMap("指标分类");
                    for (CockpitCard cc : list) {
                        // The template name is looked up once per card in the page.
                        cc.put("TemplateName",
                                cockpitCardTemplateService.getTemplateNameByTemplateguid(cc.getTemplateGuid()));
                        String normdomainname = normDomainRecord.getStr(cc.getNormDomain());
                        cc.put("normDomainName", normdomainname);
                    }
                    // The total uses the same filter as the list, without the paging window.
                    int count = cockpitCardService.countAll(dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public List<SelectItem> getTemplateModel() {
        if (templateModel == null) {
            templateModel = new ArrayList<>();
            List<CockpitCardTemplate> tempList = cockpitCardTemplateService.getTemplateList();
            for (CockpitCardTemplate cct : tempList) {
                // Each option uses the template's row guid as its value and its chart name as its
                // label.
                templateModel.add(new SelectItem(cct.getRowguid(), cct.getChartName()));
            }
        }
        return templateModel;
    }

    public CockpitCard getDataBean() {
        // Creates the filter on first access so form binding and the grid fetch share one object.
        if (dataBean == null) {
            dataBean = new CockpitCard();
        }
        return dataBean;
    }

    public void setDataBean(CockpitCard dataBean) {
        this.dataBean = dataBean;
    }

}
