/*
 * Maps the display fields of a list-type card norm to fields of its norm's result data, as a
 * request-scoped page controller. pageLoad restores module details for the operation log and reads
 * the card norm and mobile card template guids. It finds the card norm's norm guid. If the card
 * norm has no map rows yet, it seeds them from the template's norm list JSON. getfield then
 * publishes the top-level keys of the norm's first result JSON as selectable options. The grid
 * lists every map row of the card norm, and save writes back the mapfield edited in each returned
 * grid row.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormMapService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateJSService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormMap;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitmappingconfaction")
@Scope("request")
public class CockpitMappingConfAction extends BaseController
{
    
    private CockpitCardNormService cardNormService = new CockpitCardNormService();
    private CockpitNormResultService resultService = new CockpitNormResultService();
    private CockpitCardTemplateJSService cockpitCardTemplateService = new CockpitCardTemplateJSService();
    private CockpitCardNormMapService mapService = new CockpitCardNormMapService();
    

    //卡片指标guid
    private String cardnormguid = "";
    //移动端卡片模板guid
    private String cardmodelguid = "";
    /**
     * Set in pageLoad and read by getfield. It stays "" when the card norm is not found.
     */
    private String normguid = "";
    
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    
    /**
     * 模块名称
     */
    private String  moduleName;
    
    /**
     * 子系统类型
     */
    private String subsystem_type = "";
    
    /**
     * 模块URL
     */
    private String moduleUrl = "";
    
    /**
     * Created by getDataGridData. save reads this field directly, so the grid must have been built
     * during the request before save runs.
     */
    private DataGridModel<CockpitCardNormMap> model;    

    
    
    @Override
    public void pageLoad() {
        if(!isPostback()){
            // Strips the query string so the module lookup matches on the path alone.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if(module != null){
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();               
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            // Stores the module details in view data; postbacks read them back in the else branch
            // instead of looking them up again.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else{
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }
        
        cardnormguid = getRequestParameter("cardnormguid");
        cardmodelguid = getRequestParameter("cardmodelguid");
        CockpitCardNorm cardNorm = cardNormService.getCockpitCardNormByRowguid(cardnormguid);
        
        if(cardNorm != null){
            normguid = cardNorm.getNormGuid();
            addCallbackParam("normguid", normguid);
        }
        //如果没有则应该根据模板的normList和取卡片指标排序orderNum然后判断是否需要新增数据
        CockpitCardTemplateJS js = cockpitCardTemplateService.getCockpitCardTemplateJSByRowguid(cardmodelguid);
        List<CockpitCardNormMap> mapList = mapService.listAll(cardnormguid);
        // Seeding runs only while the card norm has no map rows, so reloading the page does not
        // insert duplicates.
        if(mapList.size() == 0){
            if(js != null){
                String json = js.getNormList();
                if(StringUtil.isNotBlank(json) && cardNorm != null){
                    // The order number is turned into a string to compare with each entry's
                    // sortNum text: order 2 matches an entry whose sortNum prints as "2".
                    String orderNum = cardNorm.getOrderNum()+"";
                    JSONArray resultArray = JSONArray.parseArray(json);
                    for (int i = 0; i < resultArray.size(); i++) {
                        JSONObject resultObject = resultArray.getJSONObject(i);
                        String sortNum = resultObject.get("sortNum").toString();
                        if(orderNum.equals(sortNum)){
                            // Only entries with normType "4" are seeded, and only when the entry's
                            // JSON text contains "showField".
                            if("4".equals(resultObject.get("normType").toString())){
                                if(resultObject.toString().indexOf("showField")!=-1){
                                    String fields = resultObject.get("showField").toString();
                                    if(StringUtil.isNotBlank(fields)){
                                        // Each comma-separated field becomes one map row with
                                        // mapfield unset: "name,age" inserts two rows with
                                        // showfield "name" and "age".
                                        String[] fieldArr = fields.split(",");
                                        for (int j = 0; j < fieldArr.length; j++) {
                                            CockpitCardNormMap map = new CockpitCardNormMap();
                                            map.setRowguid(UUID.randomUUID().toString());
                                            map.setCardNormGuid(cardnormguid);
                                            map.setShowfield(fieldArr[j]);
                                            mapService.insert(map);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs on every load, including postbacks, so the field options are always sent to the
        // page.
        getfield();
    }

    //获取指标对应的结果集合所有字段
    public void getfield(){
        List<Record> result = new ArrayList<>();
        // Filters only by normguid and reads the first returned result.
        List<CockpitNormResult> normResult =resultService.getCockpitNormResultList(0, -1, null, null, normguid, null, null);
        if(normResult.size()>0){
            String resultjson = normResult.get(0).getResultjson();
            if(StringUtil.isNotBlank(resultjson)){
                // Each top-level key becomes an option whose id and text are both the key:
                // {"name":1,"age":2} yields options name and age.
                Map<String, Object> map = JsonUtil.jsonToMap(resultjson);
                for (String key : map.keySet()) {
                    Record record = new Record();
                    record.set("id", key);
                    record.set("text", key);
                    result.add(record);
                }
            }
            // fieldData is sent even when resultjson is blank, and in that case it is an empty
            // list.
            addCallbackParam("fieldData", result);
        }
        else{
            // The error goes back only when the norm has no result rows at all.
            addCallbackParam("error", "该列表指标还未生成结果集，无法关联字段！");
        }
    }
    
    public DataGridModel<CockpitCardNormMap> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitCardNormMap>() {
                @Override
                public List<CockpitCardNormMap> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Returns every map row of the card norm and ignores first and pageSize, so
                    // the row count equals the full list size.
                    List<CockpitCardNormMap> list = mapService.listAll(cardnormguid);
                    this.setRowCount(list.size());
                    return list;
                }
            };

        }
        return model;
    }

    //保存
    public void save(){
        // Each feedback row must carry "rowguid" and "mapfield". The stored row is reloaded by
        // rowguid, and only its mapfield is changed before the update.
        List<Map<String, Object>> wrappedData = model.getFeedbackdata();
        for (Map<String, Object> map : wrappedData) {
            CockpitCardNormMap normMap = mapService.getCockpitCardNormMapByRowguid(map.get("rowguid").toString());
            normMap.setMapfield(map.get("mapfield").toString());
            mapService.update(normMap);
        }
        addCallbackParam("msg", "保存成功！");
    }
    

}
