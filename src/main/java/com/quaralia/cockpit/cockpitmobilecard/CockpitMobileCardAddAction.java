/*
 * Backend for the page that adds or edits a mobile cockpit card. pageLoad works out the frame
 * module used in operation logs, then either loads the card named by the "cardguid" request
 * parameter or starts a new card with a random rowguid held in view data. That rowguid ties the
 * card, its norm slots and the grid together across postbacks. change builds norm slots from a
 * template's JSON, getDataGridData lists them, and save validates, inserts or updates the card,
 * saves grid edits through saveNorm, and can snapshot norm results for a preview check.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateJSService;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormDim;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResult;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCardCate;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormDimService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardCateService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动驾驶舱卡片新增页面对应的后台
 * 
 */
@RestController("cockpitmobilecardaddaction")
@Scope("request")
public class CockpitMobileCardAddAction extends BaseController
{
    private static Logger logger = Logger.getLogger(CockpitMobileCardAddAction.class);

    private CockpitMobileCardService service = new CockpitMobileCardService();

    /**
     * 卡片类别
     */
    private CockpitMobileCardCateService cateService = new CockpitMobileCardCateService();

    /**
     * 卡片模型
     */
    private List<SelectItem> cardModelList = new ArrayList<>();

    /**
     * 展示模板服务
     */
    private CockpitCardTemplateJSService jsService = new CockpitCardTemplateJSService();

    /**
     * 指标
     */
    private CockpitNormService cockpitNormService = new CockpitNormService();

    /**
     * 卡片指标
     */
    private CockpitCardNormService cardNormService = new CockpitCardNormService();

    private CockpitCardNormResultService resultService = new CockpitCardNormResultService();

    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();

    private CockpitCardNormResultCheckService checkService = new CockpitCardNormResultCheckService();

    private CockpitCardNormDimService dimService = new CockpitCardNormDimService();

    /**
     * Grid model, built lazily by getDataGridData. saveNorm reads its feedback data and
     * deleteSelected reads its selected keys, so it must already exist when they run.
     */
    private DataGridModel<CockpitCardNorm> model;
    /**
     * 操作日志
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * The card being edited. pageLoad fills it: loaded from storage in edit mode, or created with
     * process and status "0" on the first load of a new card. getDataBean creates an empty one if
     * it is still null.
     */
    private CockpitMobileCard dataBean = null;

    /**
     * Comes from the "cateGuid" request parameter. save uses it only when inserting a new card,
     * and only if a category with that guid exists.
     */
    private String cateGuid = "";// 父目录

    /**
     * Comes from the "guid" request parameter. It is set on new cards, and after each save it
     * drives the step that files the plate's uncategorised cards.
     */
    private String plateGuid = "";

    /**
     * A non-blank value means edit mode. It also chooses which guid the grid uses to list norm
     * slots.
     */
    private String cardguid = "";

    /**
     * moduleName, moduleUrl and subsystem_type are resolved once and kept in view data. They are
     * passed to every insertOperateLog call in this class.
     */
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    public void pageLoad()
    {
        if (!isPostback()) {
            // Drops the query string so the module lookup matches the page path only; for example
            // "a/cardadd?cardguid=x" becomes "a/cardadd".
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            // Stored in view data so that postbacks read them back in the else branch instead of
            // repeating the module lookup.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

        // These request parameters are read on every request, postbacks included.
        cateGuid = getRequestParameter("cateGuid");

        plateGuid = getRequestParameter("guid");

        cardguid = getRequestParameter("cardguid");
        if (StringUtil.isNotBlank(cardguid)) {
            dataBean = service.getCockpitMobileCard(cardguid);
            if (dataBean != null) {
                // Sends the stored card's fields to the page so it can fill in the summary, the
                // model selection and the plate.
                addCallbackParam("dataBean", dataBean);
                addCallbackParam("cardareasummary", dataBean.getCardareasummary());
                addCallbackParam("cardmodelguid", dataBean.getCardModelGuid());
                addCallbackParam("rowguid", cardguid);
                addCallbackParam("plateguid", dataBean.getPlateGuid());
            }
            // In edit mode the view-data rowguid equals the existing card's guid, so change, save
            // and the grid all address the same card in both modes.
            addViewData("rowguid", cardguid);
        }
        else {
            if (!isPostback()) {
                // The guid is generated only on the first load and reused by every postback. Norm
                // slots that change creates before the first save therefore point at the card that
                // save inserts later.
                String rowguid = UUID.randomUUID().toString();
                addViewData("rowguid", rowguid);
                dataBean = new CockpitMobileCard();
                dataBean.setProcess("0");
                dataBean.setStatus("0");
                addCallbackParam("rowguid", getViewData("rowguid"));
            }
        }
    }

    /**
     * 卡片模型
     * 
     * @return
     */
    public List<SelectItem> getCardModel()
    {
        // Each template becomes one option, valued by its rowguid and labelled with its chart
        // name. Options are appended to the field, not to a fresh list.
        List<CockpitCardTemplateJS> list = jsService.listAll(0, -1, new CockpitCardTemplateJS());
        for (CockpitCardTemplateJS l : list) {
            cardModelList.add(new SelectItem(l.getRowguid(), l.getChartName()));
        }
        return cardModelList;
    }

    /**
     * 模板改变
     * 
     * @param template
     */
    public void change(String template)
    {
        // Removes the slots already linked to this card's rowguid first, so switching templates
        // leaves only the new template's slots.
        cardNormService.deleteRelateByCardguid(getViewData("rowguid"));
        CockpitCardTemplateJS js = jsService.getCockpitCardTemplateJSByRowguid(template);
        if (js != null) {
            // A null count in the template is sent to the page as 0.
            int descNum = js.getDescNum() != null ? js.getDescNum() : 0;
            int normNum = js.getNormNum() != null ? js.getNormNum() : 0;
            addCallbackParam("descNum", descNum);
            addCallbackParam("normNum", normNum);

            String json = js.getNormList();
            // The raw JSON is kept in view data so the grid's fetchData can fall back to template
            // types for slots that have no norm yet.
            addViewData("normlist", json);
            JSONArray resultArray = JSONArray.parseArray(json);
            // Each element needs a "sortNum" that parses as an integer and a "normType". For
            // example, {"sortNum":"2","normType":"1"} becomes a slot with order 2 and type "1" and
            // no norm guid.
            for (int i = 0; i < resultArray.size(); i++) {
                JSONObject resultObject = resultArray.getJSONObject(i);
                CockpitCardNorm norm = new CockpitCardNorm();
                norm.setRowguid(UUID.randomUUID().toString());
                norm.setCardGuid(getViewData("rowguid"));
                norm.setOrderNum(Integer.parseInt(resultObject.get("sortNum").toString()));
                norm.setNormtype(resultObject.get("normType").toString());
                cardNormService.insert(norm);
            }
        }
    }

    /**
     * 保存
     * 
     * @param screen
     */
    public void save(String screen)
    {
        if (StringUtil.isNotBlank(dataBean.getCardModelGuid())) {
            CockpitCardTemplateJS js = jsService.getCockpitCardTemplateJSByRowguid(dataBean.getCardModelGuid());
            if (js != null) {
                // Strips quotes and brackets from the JSON array text to leave a comma list. For
                // example, ["North","","South"] becomes North,,South, which splits into three
                // items; the blank middle item triggers the "incomplete" error.
                String summarys = screen.replace("\"", "").replace("[", "").replace("]", "").trim();
                // Descriptions are checked only when the template sets a positive descNum. split
                // drops trailing empty items, so "A,B," gives two items and fails the length check
                // when descNum is 3. Every failure returns before anything is written.
                if (js.getDescNum() != null && js.getDescNum() > 0) {
                    if (StringUtil.isBlank(summarys)) {
                        addCallbackParam("error", "请填写卡片区域描述！");
                        return;
                    }
                    String[] summaryArr = summarys.split(",");
                    if (summaryArr.length < js.getDescNum()) {
                        addCallbackParam("error", "请填写完整卡片区域描述！");
                        return;
                    }
                    else {
                        for (int i = 0; i < summaryArr.length; i++) {
                            if (StringUtil.isBlank(summaryArr[i].trim())) {
                                addCallbackParam("error", "请填写完整卡片区域描述！");
                                return;
                            }
                        }
                    }
                }
            }
        }
        // The summary is replaced only while process is "0". The raw screen text is stored, quotes
        // and brackets included.
        if (StringUtil.isNotBlank(screen) && "0".equals(dataBean.getProcess())) {
            dataBean.setCardareasummary(screen);
        }
        // Insert or update is decided here. A card is inserted only when there is no cardguid
        // parameter and no card is stored under the view-data rowguid yet. Later saves of the same
        // new card therefore update it.
        CockpitMobileCard cardnew = service.getCockpitMobileCard(getViewData("rowguid"));
        dataBean.setUpdateDate(new Date());
        if (StringUtil.isBlank(cardguid) && cardnew == null) {
            // 校验多维指标数据结构
            List<CockpitCardNorm> cardnorms = cardNormService.getNormListByCardguid(getViewData("rowguid"));
            List<String> cardnormguids = new ArrayList<>();
            for (CockpitCardNorm cardnorm : cardnorms) {
                // Type "2" slots must each have at least one dimension row. This is checked only
                // before the first insert.
                if ("2".equals(cardnorm.getNormType())) {
                    cardnormguids.add(cardnorm.getRowguid());
                }
            }
            for (String cardnormguid : cardnormguids) {
                List<CockpitCardNormDim> dims = dimService.getCockpitCardNormDims(cardnormguid);
                if (dims.size() == 0) {
                    addCallbackParam("error", "请配置全关联得所有多维指标得维度信息！");
                    return;
                }
            }
            dataBean.setRowguid(getViewData("rowguid"));
            // The responsible person and owning OU are taken from the current session.
            dataBean.setLiableperguid(userSession.getUserGuid());
            dataBean.setBelongOuGuid(userSession.getOuGuid());

            if (StringUtil.isNotBlank(cateGuid)) {
                CockpitMobileCardCate cate = cateService.getCardCate(cateGuid);
                if (cate != null) {
                    dataBean.setCardCateGuid(cateGuid);
                }
            }

            if (StringUtil.isNotBlank(plateGuid)) {
                dataBean.setPlateGuid(plateGuid);
            }

            dataBean.setOrderNum(0);
            try {
                // The first card in storage gets "kp001"; otherwise CockpitUtil derives the next
                // code from the current maximum. If this throws, the message is returned as "msg"
                // and the card is still inserted with whatever apiCode the bean already had.
                String apicode = service.getMaxApicode();
                if (StringUtil.isBlank(apicode)) {
                    apicode = "kp001";
                }
                else {
                    apicode = CockpitUtil.getNextApiCode(apicode);
                }
                dataBean.setApiCode(apicode);
            }
            catch (Exception e) {
                logger.info(e);
                addCallbackParam("msg", e.getMessage());
            }

            service.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了卡片，卡片名称:" + dataBean.getCardName(), "cockpit_card", null, moduleName,
                    moduleUrl);
        }
        else {
            // The update path also logs with the "added card" text.
            service.update(dataBean);
            insertOperateLog("修改", subsystem_type, "新增了卡片，卡片名称:" + dataBean.getCardName(), "cockpit_card", null,
                    moduleName, moduleUrl);
        }
        // Runs after the card row is written, so grid edits to slot labels and order are saved in
        // the same call.
        saveNorm();
        // 判断需要保存的卡片是否直接是保存的发布，直接发布的新增预览审核信息
        if ("1".equals(dataBean.getStatus()) && "1".equals(dataBean.getProcess())) {
            // The check row records the raw screen text and applyStatus "0". Every current result
            // of each slot's norm is then copied into a card norm result row tied to checkguid,
            // which snapshots the data for preview review.
            CockpitCardNormResultCheck check = new CockpitCardNormResultCheck();
            String checkguid = UUID.randomUUID().toString();
            check.setRowGuid(checkguid);
            check.setCardareasummary(screen);
            check.setCardGuid(dataBean.getRowguid());
            check.setCreateDate(new Date());
            check.setApplyStatus("0");
            checkService.insert(check);
            // 插入预览审核结果表数据
            List<CockpitCardNorm> cardNorms = cardNormService.getNormListByCardguid(dataBean.getRowguid());
            for (CockpitCardNorm cardNorm : cardNorms) {
                List<CockpitNormResult> cockpitNormResults = cockpitNormResultService
                        .listCockpitNormResultByNormguid(cardNorm.getNormGuid(), null);
                for (CockpitNormResult cockpitNormResult : cockpitNormResults) {
                    CockpitCardNormResult result = new CockpitCardNormResult();
                    result.setRowguid(UUID.randomUUID().toString());
                    result.setCardNormGuid(cardNorm.getRowguid());
                    result.setNormGuid(cardNorm.getNormGuid());
                    result.setNormtype(cockpitNormResult.getNormtype());
                    result.setResultjson(cockpitNormResult.getResultjson());
                    result.setFieldCount(cockpitNormResult.getFieldCount());
                    result.setFieldDim(cockpitNormResult.getFieldDim());
                    result.setFieldDim2(cockpitNormResult.getFieldDim2());
                    result.setFieldDim3(cockpitNormResult.getFieldDim3());
                    result.setFieldDim4(cockpitNormResult.getFieldDim4());
                    result.setFieldDim5(cockpitNormResult.getFieldDim5());
                    result.setFieldTimewindow(cockpitNormResult.getFieldTimewindow());
                    result.setOuGuid(cockpitNormResult.getOuGuid());
                    result.setSortnum(cockpitNormResult.getSortnum());
                    result.setCheckGuid(checkguid);
                    resultService.insert(result);
                }
            }
            addCallbackParam("checkguid", checkguid);
        }

        // Files the plate's cards that have no category into the first category returned for the
        // plate. Nothing changes when the plate has no categories.
        if (StringUtil.isNotBlank(plateGuid)) {
            List<CockpitMobileCard> cardlist = service.getCardNotInCateByPlate(plateGuid);
            List<CockpitMobileCardCate> catelist = cateService.getCardCateListByPalteGuid(plateGuid);
            if (catelist.size() > 0) {
                for (CockpitMobileCard card : cardlist) {
                    card.setCardCateGuid(catelist.get(0).getRowguid());
                    service.update(card);
                }
            }
        }
        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 获取卡片指标
     * 
     * @return
     */
    public DataGridModel<CockpitCardNorm> getDataGridData()
    {
        // Built once per request-scoped instance, so the grid, saveNorm and deleteSelected share
        // the same model.
        if (model == null) {
            model = new DataGridModel<CockpitCardNorm>()
            {
                @Override
                public List<CockpitCardNorm> fetchData(int first, int pageSize, String sortField, String sortOrder)
                {
                    // Rebuilds (normtype, orderNum) pairs from the template JSON in view data. The
                    // list is empty when change has not run in this view.
                    String normlist = getViewData("normlist");
                    List<Record> result = new ArrayList<>();
                    if (StringUtil.isNotBlank(normlist)) {
                        JSONArray resultArray = JSONArray.parseArray(normlist);
                        for (int i = 0; i < resultArray.size(); i++) {
                            JSONObject resultObject = resultArray.getJSONObject(i);
                            Record r = new Record();
                            r.set("normtype", resultObject.get("normType").toString());
                            r.set("orderNum", Integer.parseInt(resultObject.get("sortNum").toString()));
                            result.add(r);
                        }
                    }
                    CockpitCardNorm cardnorm = new CockpitCardNorm();
                    // Existing card's guid in edit mode, otherwise the new card's view-data
                    // rowguid.
                    if (StringUtil.isNotBlank(cardguid)) {
                        cardnorm.setCardGuid(cardguid);
                    }
                    else {
                        cardnorm.setCardGuid(getViewData("rowguid"));
                    }
                    // listAll returns one page of slots, while countAll counts them all and
                    // becomes the grid's row count.
                    List<CockpitCardNorm> list = cardNormService.listAll(first, pageSize, cardnorm);
                    int count = cardNormService.countAll(cardnorm);
                    for (CockpitCardNorm l : list) {
                        // A slot linked to a norm shows that norm's name and type. Type "1", "2"
                        // and "4" get their own labels; any other value, null included, gets the
                        // kylin label.
                        CockpitNorm norm = cockpitNormService.getNormByGuid(l.getNormGuid());
                        if (norm != null) {
                            l.set("normName", norm.getNormname());
                            l.set("normtype", norm.getNormtype());
                            String normTypeText = "";
                            if ("1".equals(norm.getNormtype())) {
                                normTypeText = "单值指标";
                            }
                            else if ("2".equals(norm.getNormtype())) {
                                normTypeText = "多值指标";
                            }
                            else if ("4".equals(norm.getNormtype())) {
                                normTypeText = "列表指标";
                            }
                            else {
                                normTypeText = "kylin指标";
                            }
                            l.set("normTypeText", normTypeText);
                        }
                        else {
                            // A slot with no norm takes the template type whose orderNum matches.
                            // Both values are Integers, so equals compares the numbers. If the
                            // template JSON is absent, no type is set.
                            if (result.size() > 0) {
                                for (Record r : result) {
                                    if (l.getOrderNum().equals(r.get("orderNum"))) {
                                        String normtype = (String) r.get("normtype");
                                        l.set("normtype", normtype);
                                        String normTypeText = "";
                                        if ("1".equals(normtype)) {
                                            normTypeText = "单值指标";
                                        }
                                        else if ("2".equals(normtype)) {
                                            normTypeText = "多值指标";
                                        }
                                        else if ("4".equals(normtype)) {
                                            normTypeText = "列表指标";
                                        }
                                        else {
                                            normTypeText = "kylin指标";
                                        }
                                        l.set("normTypeText", normTypeText);
                                    }
                                }
                            }
                        }
                    }
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 保存指标标题和排序号
     */
    public void saveNorm()
    {
        // Feedback rows are the grid rows edited on the page, each keyed by "rowguid". label and
        // orderNum overwrite the stored slot only when non-blank, and each row writes one log
        // entry.
        List<Map<String, Object>> wrappedData = model.getFeedbackdata();
        if (wrappedData != null && !wrappedData.isEmpty()) {
            for (Map<String, Object> map : wrappedData) {
                CockpitCardNorm cardnorm = cardNormService.getCockpitCardNormByRowguid(map.get("rowguid").toString());
                if (StringUtil.isNotBlank(map.get("label"))) {
                    cardnorm.setLabel(map.get("label").toString());
                }
                if (StringUtil.isNotBlank(map.get("orderNum"))) {
                    cardnorm.setOrderNum(Integer.parseInt(map.get("orderNum").toString()));
                }
                cardNormService.update(cardnorm);
                insertOperateLog("修改", subsystem_type, "修改了卡片指标，卡片名称:" + dataBean.getCardName(), "cockpit_card", null,
                        moduleName, moduleUrl);
            }
        }
        addCallbackParam("msg", "保存成功!");
    }

    /**
     * 删除卡片指标
     */
    public void deleteSelected()
    {
        // Deletes each selected slot by its rowguid and writes one log entry per slot.
        List<String> select = getDataGridData().getSelectKeys();
        for (String s : select) {
            cardNormService.deleteByRowguid(s);
            insertOperateLog("删除", subsystem_type, "删除了卡片，卡片名称:" + dataBean.getCardName(), "cockpit_card", null,
                    moduleName, moduleUrl);
        }
        addCallbackParam("msg", "删除成功！");
    }

    /**
     * Runs save, then sends the card template's url. The url is sent even when save returned early
     * with an error.
     */
    public void saveAndView(String screen)
    {
        save(screen);

        String modelGuid = dataBean.getCardModelGuid();
        CockpitCardTemplateJS js = jsService.getCockpitCardTemplateJSByRowguid(modelGuid);
        if (js != null) {
            addCallbackParam("url", js.getUrl());
        }
    }

    /**
     * Uses the card guid passed in by the page, not the view-data rowguid.
     */
    public void closeClick(String cardguid)
    {
        cardNormService.deleteAllRelation(cardguid);
    }

    public void editNormData(String normguid)
    {
        CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();
        // Sends the page the latest batch guid found in the job log for the given norm.
        addCallbackParam("batchguid", cockpitJobLogService.getLatestBatchguid(normguid));
    }

    public CockpitMobileCard getDataBean()
    {
        // Creates an empty card on demand so callers never get null.
        if (dataBean == null) {
            dataBean = new CockpitMobileCard();
        }
        return dataBean;
    }

    public void setDataBean(CockpitMobileCard dataBean)
    {
        this.dataBean = dataBean;
    }

}
