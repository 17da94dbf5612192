/*
 * Backs the editor for a mobile card: it creates or edits the card and links the card's template
 * to norms, units and display fields. The card guid is kept in view data as "rowguid" (the
 * existing cardGuid or a fresh UUID) and ties everything together. getModelName clears and
 * rebuilds three relation levels (model relation, norm relation, relation field) from the
 * template's JSON. getCardDataInfo selects one data slot by putting its model relation guid into
 * view data, and the grid then lists that slot's norm type, unit, norm and fields. saveUnit and
 * saveField edit single rows, and save inserts or updates the card itself.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateJSService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardModelRelation;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormRelation;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormRelationField;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardModelRelationService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormRelationFieldService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormRelationService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cardaddaction")
@Scope("request")
public class CardAddAction extends BaseController
{
    private CockpitCardTemplateJSService cockpitCardTemplateService = new CockpitCardTemplateJSService();
    /**
     * 主卡信息
     */
    private CockpitMobileCardService service = new CockpitMobileCardService();
    /**
     * 主卡模板关联
     */
    private CockpitCardModelRelationService modelRelationService = new CockpitCardModelRelationService();
    /**
     * 数据模型与指标关联
     */
    private CockpitCardNormRelationService normRelationService = new CockpitCardNormRelationService();
    /**
     * 高级指标字段关联
     */
    private CockpitCardNormRelationFieldService fieldServic = new CockpitCardNormRelationFieldService();
    /**
     * 指标结果
     */
    private CockpitNormResultService resultService = new CockpitNormResultService();

    private CockpitNormService normService = new CockpitNormService();

    private DataGridModel<Record> model;

    /**
     * The card being edited; pageLoad loads or creates it on first load, and save writes it.
     */
    private CockpitMobileCard dataBean = null;

    /**
     * Guid of an existing card, taken from the "cardGuid" parameter; blank when a new card is
     * being created.
     */
    private String cardguid = "";

    private String cateGuid = "";

    /**
     * Read from the "guid" request parameter and stored as the card's plate only when a new card
     * is inserted.
     */
    private String plateGuid = "";

    public void pageLoad()
    {
        cardguid = getRequestParameter("cardGuid");
        cateGuid = getRequestParameter("cateGuid");
        plateGuid = getRequestParameter("guid");
        // Runs only on the initial load; postbacks keep the view data set here.
        if (!isPostback()) {
            if (StringUtil.isNotBlank(cardguid)) {
                dataBean = service.getCockpitMobileCard(cardguid);
                // For an existing card the view-data rowguid equals its guid, so relation lookups
                // and save target that card.
                addViewData("rowguid", cardguid);
                // If the card already has a template, the page receives its chart name and guid so
                // it can show the current choice.
                if (dataBean != null && StringUtil.isNotBlank(dataBean.getCardModelGuid())) {
                    CockpitCardTemplateJS js = cockpitCardTemplateService
                            .getCockpitCardTemplateJSByRowguid(dataBean.getCardModelGuid());
                    if (js != null) {
                        addCallbackParam("modelName", js.getChartName());
                        addCallbackParam("modelguid", dataBean.getCardModelGuid());
                    }
                }
            }
            else {
                dataBean = new CockpitMobileCard();
                // A new card gets a fresh UUID up front, so template relations can be created
                // against it before the card row itself is saved.
                addViewData("rowguid", UUID.randomUUID().toString());
                addCallbackParam("cardGuid", cardguid);
                // Api codes are sequential: the first card gets "kp001" and later ones take
                // CockpitUtil.getNextApiCode of the current maximum; if that call throws, the code
                // is left empty.
                String apicode = service.getMaxApicode();
                if (StringUtil.isBlank(apicode)) {
                    apicode = "kp001";
                }
                else {
                    try {
                        apicode = CockpitUtil.getNextApiCode(apicode);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        apicode = "";
                    }
                }
                dataBean.setApiCode(apicode);
                dataBean.setProcess("0");
            }
        }
    }

    public DataGridModel<Record> getDataGridData()
    {
        if (model == null) {
            model = new DataGridModel<Record>()
            {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder)
                {
                    List<Record> list = new ArrayList<Record>();
                    // The slot is set by getCardDataInfo; until a slot is chosen the grid returns
                    // no rows.
                    String modelRelationGuid = getViewData("modelRelationGuid");
                    if (StringUtil.isNotBlank(modelRelationGuid)) {
                        List<CockpitCardNormRelation> normRelationList = normRelationService
                                .getCockpitCardNormRelationListByModelRelationGuid(modelRelationGuid);
                        // Each norm relation yields three fixed rows (norm type, unit, norm name)
                        // followed by one row per field, each tagged with "type" for the page;
                        // e.g. a list norm with two show fields gives five rows.
                        for (CockpitCardNormRelation normRelation : normRelationList) {
                            Record r = new Record();
                            r.set("fieldname", "指标类型");
                            // Only codes 1, 2 and 4 get a label; any other type leaves edescribe
                            // unset.
                            if ("1".equals(normRelation.getNormType())) {
                                r.set("edescribe", "单值指标");
                            }
                            else if ("2".equals(normRelation.getNormType())) {
                                r.set("edescribe", "多值指标");
                            }
                            else if ("4".equals(normRelation.getNormType())) {
                                r.set("edescribe", "列表指标");
                            }
                            r.set("type", "normTypeText");
                            list.add(r);
                            r = new Record();
                            r.set("rowguid", normRelation.getRowGuid());
                            r.set("fieldname", "单位");
                            // statusText is 已配置 (configured) when the value is non-blank and 未配置
                            // (not configured) otherwise; the norm and field rows follow the same
                            // rule.
                            String statusText = "未配置";
                            if (StringUtil.isNotBlank(normRelation.getUnit())) {
                                r.set("edescribe", normRelation.getUnit());
                                statusText = "已配置";
                            }
                            r.set("statusText", statusText);
                            r.set("type", "normUnit");
                            list.add(r);
                            r = new Record();
                            String fieldname = "";
                            statusText = "未配置";
                            // The norm counts as configured only if its guid resolves to a stored
                            // norm; an unresolved guid shows an empty name and 未配置.
                            if (StringUtil.isNotBlank(normRelation.getNormGuid())) {
                                CockpitNorm norm = normService.getNormByGuid(normRelation.getNormGuid());
                                if (norm != null) {
                                    fieldname = norm.getNormname();
                                    statusText = "已配置";
                                }
                            }
                            r.set("rowguid", normRelation.getRowGuid());
                            r.set("fieldname", "指标名称");
                            r.set("edescribe", fieldname);
                            r.set("statusText", statusText);
                            r.set("normGuid", normRelation.getNormGuid());
                            r.set("normType", normRelation.getNormType());
                            r.set("type", "norm");
                            list.add(r);
                            // 字段查询
                            List<CockpitCardNormRelationField> fieldList = fieldServic
                                    .getCockpitCardNormRelationFieldByRelationGuid(normRelation.getRowGuid());
                            for (CockpitCardNormRelationField field : fieldList) {
                                statusText = "未配置";
                                r = new Record();
                                // 若字段已配置
                                if (StringUtil.isNotBlank(field.getFieldValue())) {
                                    statusText = "已配置";
                                }
                                r.set("rowguid", field.getRowGuid());
                                r.set("fieldname", field.getFieldKey());
                                r.set("edescribe", field.getFieldValue());
                                r.set("statusText", statusText);
                                r.set("normGuid", normRelation.getNormGuid());
                                r.set("type", "field");
                                list.add(r);
                            }
                        }
                    }
                    // The row count equals the number of generated rows, so the grid shows them
                    // all as one page.
                    setRowCount(list.size());
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 模板配置修改
     * 
     * @param modelGuid
     */
    public void getModelName(String modelGuid)
    {
        // 获取之前的模板配置信息（重新勾选前先清除数据）
        List<CockpitCardModelRelation> oldMobelRelation = modelRelationService
                .getCockpitCardModelRelationByCardGuid(getViewData("rowguid"));
        // Deletes child rows before their parents: the fields of each norm relation, then the norm
        // relations, then the card's model relations, so the inserts below start from an empty
        // configuration for this card.
        for (CockpitCardModelRelation mobelRelation : oldMobelRelation) {
            List<CockpitCardNormRelation> normRelationList = normRelationService
                    .getCockpitCardNormRelationListByModelRelationGuid(mobelRelation.getRowGuid());
            for (CockpitCardNormRelation normRelation : normRelationList) {
                // 删除全部字段
                fieldServic.deleteByRelationGuid(normRelation.getRowGuid());
            }
            // 删除全部指标
            normRelationService.deleteByModelRelationGuid(mobelRelation.getRowGuid());
        }
        // 删除主卡与模板配置记录
        modelRelationService.deleteByCardGuid(getViewData("rowguid"));

        // If the template guid does not resolve, the old configuration has still been removed and
        // nothing is inserted.
        CockpitCardTemplateJS js = cockpitCardTemplateService.getCockpitCardTemplateJSByRowguid(modelGuid);
        // 返回模板名称和数据配置
        if (js != null) {
            addCallbackParam("modelName", js.getChartName());
            // 封装模板的数据
            String cardDatajson = js.getNormList();
            // The template's norm list is a JSON array of data slots, each with a rowguid and a
            // type; every slot becomes one model relation row linked to both the card and the
            // template.
            List<Record> cardDateList = JsonUtil.jsonToList(cardDatajson, Record.class);
            for (Record r : cardDateList) {
                CockpitCardModelRelation mobelRelation = new CockpitCardModelRelation();
                String mobelRelationGuid = UUID.randomUUID().toString();
                mobelRelation.setRowGuid(mobelRelationGuid);
                mobelRelation.setCardGuid(getViewData("rowguid"));
                mobelRelation.setModelGuid(modelGuid);
                mobelRelation.setCardDataGuid(r.getStr("rowguid"));
                mobelRelation.setCardDataType(r.getStr("type"));
                modelRelationService.insert(mobelRelation);
                // 指标数据配置
                if ("0".equals(r.getStr("type"))) {
                    String normJson = r.getStr("norm");
                    List<Record> normList = JsonUtil.jsonToList(normJson, Record.class);
                    for (Record norm : normList) {
                        String normType = norm.getStr("normType");
                        String relationGuid = UUID.randomUUID().toString();
                        CockpitCardNormRelation normRelation = new CockpitCardNormRelation();
                        normRelation.setRowGuid(relationGuid);
                        normRelation.setModelRelationGuid(mobelRelationGuid);
                        normRelation.setCardDataGuid(r.getStr("rowguid"));
                        normRelation.setNormType(normType);
                        normRelation.setUnit(norm.getStr("normUnit"));
                        normRelationService.insert(normRelation);
                        // 列表指标
                        if ("4".equals(normType)) {
                            String showField = norm.getStr("showField");
                            // For a list norm, a null showField would make split throw
                            // NullPointerException.
                            String[] fieldArr = showField.split(",");
                            for (int i = 0; i < fieldArr.length; i++) {
                                CockpitCardNormRelationField field = new CockpitCardNormRelationField();
                                field.setRowGuid(UUID.randomUUID().toString());
                                field.setRelationGuid(relationGuid);
                                field.setFieldKey(fieldArr[i]);
                                fieldServic.insert(field);
                            }
                        }
                    }
                }
                else {
                    // 非指标数据配置
                    String relationGuid = UUID.randomUUID().toString();
                    // Other slot types get one norm relation with no norm and a single field: key
                    // "describe" for type 1, "title" for type 2, and no key for any other type.
                    CockpitCardNormRelation normRelation = new CockpitCardNormRelation();
                    normRelation.setRowGuid(relationGuid);
                    normRelation.setModelRelationGuid(mobelRelationGuid);
                    normRelation.setCardDataGuid(r.getStr("rowguid"));
                    normRelationService.insert(normRelation);
                    // type为1插入describe字段，为2插入title字段
                    CockpitCardNormRelationField field = new CockpitCardNormRelationField();
                    field.setRowGuid(UUID.randomUUID().toString());
                    field.setRelationGuid(relationGuid);
                    if ("1".equals(r.getStr("type"))) {
                        field.setFieldKey("describe");
                    }
                    else if ("2".equals(r.getStr("type"))) {
                        field.setFieldKey("title");
                    }
                    fieldServic.insert(field);
                }
            }
        }
    }

    /**
     * 指标单位修改
     * 
     * @param relationGuid
     * @param unit
     */
    public void saveUnit(String relationGuid, String unit)
    {
        // Builds an entity carrying only the key and the new unit, and passes it to update.
        CockpitCardNormRelation relation = new CockpitCardNormRelation();
        relation.setRowGuid(relationGuid);
        relation.setUnit(unit);
        normRelationService.update(relation);
    }

    /**
     * 指标字段修改
     * 
     * @param rowGuid
     * @param value
     */
    public void saveField(String rowGuid, String value)
    {
        // Identifies the field row by rowGuid and supplies only its value; a non-blank value is
        // what the grid later shows as configured.
        CockpitCardNormRelationField relationField = new CockpitCardNormRelationField();
        relationField.setRowGuid(rowGuid);
        relationField.setFieldValue(value);
        fieldServic.update(relationField);
    }

    /**
     * 根据卡片数据配置的ID获取模型，线条1，线条2等等...
     * 
     * @param guid
     *            现在点击的是线条1，线条2...等数据配置的ID
     */
    public void getCardDataInfo(String guid)
    {
        // The owning card is cardguid when an existing card is edited and the view-data rowguid
        // otherwise; when editing, the two are the same guid.
        CockpitCardModelRelation mobelRelation = modelRelationService.getCockpitCardModelRelationByCardDataGuid(guid,
                StringUtil.isNotBlank(cardguid) ? cardguid : getViewData("rowguid"));
        if (mobelRelation != null) {
            // Stores the selected slot so the next grid fetch lists its norms and fields, and
            // returns the slot's type to the page.
            addViewData("modelRelationGuid", mobelRelation.getRowGuid());
            String type = mobelRelation.getCardDataType();
            addCallbackParam("type", type);
        }
    }

    /**
     * 保存
     */
    public void save()
    {
        // The card counts as existing when a cardGuid was passed or a row with the view-data guid
        // is already stored, e.g. after getViewUrl has saved a new card once; it is then updated,
        // otherwise inserted.
        CockpitMobileCard card = service.getCockpitMobileCard(getViewData("rowguid"));
        if (StringUtil.isNotBlank(cardguid) || card != null) {
            dataBean.setRowguid(StringUtil.isNotBlank(cardguid) ? cardguid : getViewData("rowguid"));
            service.update(dataBean);
        }
        else {
            // A new card starts with status "0" and order 0, with the current user as liable
            // person and the user's department as owner.
            dataBean.setStatus("0");
            dataBean.setOrderNum(0);
            dataBean.setLiableperguid(userSession.getUserGuid());
            dataBean.setBelongOuGuid(userSession.getOuGuid());
            dataBean.setRowguid(getViewData("rowguid"));
            if (StringUtil.isNotBlank(cateGuid)) {
                dataBean.setCardCateGuid(cateGuid);
            }
            if (StringUtil.isNotBlank(plateGuid)) {
                dataBean.setPlateGuid(plateGuid);
            }
            service.insert(dataBean);
        }
        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 获取模板url
     * 
     * @param modelguid
     */

    public void getViewUrl(String modelguid)
    {
        // Saves first so the preview refers to a stored card, then returns either the template URL
        // or an error message.
        save();
        CockpitCardTemplateJS js = cockpitCardTemplateService.getCockpitCardTemplateJSByRowguid(modelguid);
        if (js != null) {
            if (StringUtil.isNotBlank(js.getUrl())) {
                addCallbackParam("url", js.getUrl());
            }
            else {
                addCallbackParam("error", "该模板暂无法预览！");
            }
        }
        else {
            addCallbackParam("error", "为找到该模板！");
        }
        // Sends the page the guid to preview, taken from whichever of the two sources identifies
        // this card.
        if (StringUtil.isNotBlank(cardguid)) {
            addCallbackParam("cardguid", cardguid);
        }
        else {
            addCallbackParam("cardguid", getViewData("rowguid"));
        }
    }

    /**
     * 地图专题图获取选项
     */
    public List<SelectItem> getMapList(String rowguid)
    {
        List<SelectItem> result = new ArrayList<SelectItem>();
        // The options are the keys of the first stored result JSON for the relation's norm, each
        // key used as both value and label; a missing relation, no results or blank JSON give an
        // empty list.
        CockpitCardNormRelation normRelation = normRelationService.getCockpitCardNormRelation(rowguid);
        if (normRelation != null) {
            List<CockpitNormResult> normResult = resultService.getCockpitNormResultList(0, -1, null, null,
                    normRelation.getNormGuid(), null, null);
            if (normResult.size() > 0) {
                String resultjson = normResult.get(0).getResultjson();
                if (StringUtil.isNotBlank(resultjson)) {
                    Map<String, Object> map = JsonUtil.jsonToMap(resultjson);
                    for (String key : map.keySet()) {
                        result.add(new SelectItem(key, key));
                    }
                }
            }
        }
        return result;
    }

    public CockpitMobileCard getDataBean()
    {
        // Creates an empty card lazily so a binding that reads it gets an object rather than null.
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
