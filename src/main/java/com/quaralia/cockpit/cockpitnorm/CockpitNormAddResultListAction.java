/*
 * Lets a user enter results by hand for a cockpit indicator ("norm") that has none yet. pageLoad
 * reads the "guid" request parameter, loads the norm into the shared cockpitNorm field, rejects
 * unusable or already-filled norms, and sends the client grid columns chosen by the norm's type
 * and config type. getDataGridData always gives an empty grid, so rows are typed in on the client.
 * saveResult and submitApply turn the submitted rows into CockpitNormResult objects the same way.
 * saveResult stores them under a new batch and links them to each card that uses the norm, while
 * submitApply records them under a pending check instead. Both read cockpitNorm, so pageLoad must
 * have run on the same instance first.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheck;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckRelationService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.job.JobCommonUtil;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 新增指标结果列表action
 */
@RestController("cockpitnormaddresultlistaction")
@Scope("request")
public class CockpitNormAddResultListAction extends BaseController
{

    /**
     * Used with String.matches, so the whole value must fit: an optional "+", at least one digit,
     * an optional dot, then any digits. "12", "+3.5" and "7." pass; "-1", ".5", "1e3" and " 4"
     * fail.
     */
    private static final String NONNEGATIVE_NUMERICAL = "[+]?[0-9]+[.]?[0-9]*";

    /**
     * The services are created directly with new, one set per request-scoped instance.
     */
    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();

    private CockpitNormService cockpitNormService = new CockpitNormService();

    private CockpitNormResultCheckService checkService = new CockpitNormResultCheckService();

    private CockpitNormResultCheckRelationService checkRelationService = new CockpitNormResultCheckRelationService();
    
    private CockpitMobileCardService cardService = new CockpitMobileCardService();
    
    private CockpitCardNormResultCheckService cardNormResultCheckService = new CockpitCardNormResultCheckService();
    
    private CockpitCardNormResultService cardNormResultService = new CockpitCardNormResultService();
    
	private TableStructService9 tableStructService9 = new TableStructService9();

    /**
     * Built lazily on the first getDataGridData call and reused afterwards.
     */
    private DataGridModel<CockpitNormResult> model;
    
    private String normGuid = null;
    
    /**
     * Filled by pageLoad and read by saveResult and submitApply. pageLoad replaces a missing norm
     * with an empty CockpitNorm, so the field is not left null after a failed lookup.
     */
    private CockpitNorm cockpitNorm = null;
    
    /**
     * Grid bookkeeping keys that are dropped when a list-type row is copied key by key into result
     * JSON.
     */
    private List<String> normalField = Arrays.asList("_state","_id", "_uid");
    
    @Override
    public void pageLoad()
    {
        normGuid = this.getRequestParameter("guid");
        cockpitNorm = cockpitNormService.getNormByGuid(normGuid);
        // An empty norm is substituted so later getter calls on the field do not hit null. The
        // client only receives msg=error.
        if (cockpitNorm == null) {
			cockpitNorm = new CockpitNorm();
			addCallbackParam("msg", "error");
			return;
		}
        // 异常指标 不可以手动录入 报错
        if(StringUtil.isBlank(cockpitNorm.getNormtype())){
        	addCallbackParam("msg", "error");
        	return;
        }
        addCallbackParam("needCheck", cockpitNorm.getNeedCheck());
        // With every dimension argument null, this fetches the norm's results without filtering.
        // Any existing result blocks manual entry.
        List<CockpitNormResult> historyResultList = cockpitNormResultService
                .getNormResultByDimData(cockpitNorm.getRowguid(), null, null, null, null);
        if (historyResultList.size() > 0) {
            addCallbackParam("msg", "该指标已有指标结果，不可手动新增");
            return;
        }
        // Every layout starts with a checkbox column and a row-index column, each 50 wide.
        JSONArray columns = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("width", Integer.valueOf(50));
        jsonObject.put("headerAlign", "center");
        jsonObject.put("type", "checkcolumn");
        columns.add(jsonObject);
        jsonObject = new JSONObject();
        jsonObject.put("header", "序");
        jsonObject.put("width", Integer.valueOf(50));
        jsonObject.put("headerAlign", "center");
        jsonObject.put("type", "indexcolumn");
        columns.add(jsonObject);
        
        JSONObject headerJson = new JSONObject();

		String normType = cockpitNorm.getNormtype();
		String configType = cockpitNorm.getConfigtype();
		// Single-value norms get one editable result column bound to fieldCount.
		if (CockpitConstant.NormTypeEnum.SINGLE.getKey().equals(normType)) { // 单值型
			headerJson.put("field", "fieldCount");
			headerJson.put("width", "150");
			headerJson.put("header", "结果");
			headerJson.put("headerAlign", "center");
			headerJson.put("align", "center");
			columns.add(headerJson);
			
		} else if (CockpitConstant.NormTypeEnum.SEVERAL.getKey().equals(normType)) { // 多值型
			headerJson.put("field", "fieldCount");
			headerJson.put("width", "150");
			headerJson.put("header", "结果");
			headerJson.put("headerAlign", "center");
			headerJson.put("align", "center");
			columns.add(headerJson);
			
			// API config: only dimension keys present in the matchmap JSON become columns. Index 0
			// maps to "fieldDim" and index i to "fieldDim"+(i+1), so the candidates are fieldDim
			// and fieldDim2 through fieldDim5. A null matchMap adds none.
			if ("3".equals(cockpitNorm.getConfigtype())) { // api配置
				JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
				for (int i = 0; i < 5; i++) {
					String index = i == 0 ? "" : Integer.toString(i + 1);
					String fieldname = "fieldDim" + index;
					if (matchMap != null && matchMap.containsKey(fieldname)) {
						headerJson = new JSONObject();
						headerJson.put("field", fieldname);
						headerJson.put("width", "100%");
						headerJson.put("header", "维表字段" + index);
						headerJson.put("align", "center");
						headerJson.put("headerAlign", "center");
						columns.add(headerJson);
					}
				}
			} else if ("5".equals(cockpitNorm.getConfigtype())) { // 自定义数据表配置
				// Custom-table config: one dimension column per comma-separated entry. For
				// example, "a,b,c" gives fieldDim, fieldDim2 and fieldDim3. The entries are only
				// counted; their names are not used as fields.
				String[] dimFields = cockpitNorm.getDimfieldnameen().split(",");
				for (int i = 0; i < dimFields.length; i++) {
					String index = i == 0 ? "" : Integer.toString(i + 1);

					headerJson = new JSONObject();
					headerJson.put("field", "fieldDim" + index);
					headerJson.put("width", "100%");
					headerJson.put("header", "维表字段" + index);
					headerJson.put("align", "center");
					headerJson.put("headerAlign", "center");
					columns.add(headerJson);
				}

			} else if ("1".equals(cockpitNorm.getConfigtype())) { // sql配置
				// SQL config: one dimension column per element of the relatelist array. A null
				// parse result adds none.
				JSONArray relateArray = JSONArray.parseArray(cockpitNorm.getRelatelist());
				for (int i = 0; relateArray != null && i < relateArray.size(); i++) {
					String index = i == 0 ? "" : Integer.toString(i + 1);

					headerJson = new JSONObject();
					headerJson.put("field", "fieldDim" + index);
					headerJson.put("width", "100%");
					headerJson.put("header", "维表字段" + index);
					headerJson.put("align", "center");
					headerJson.put("headerAlign", "center");
					columns.add(headerJson);
				}
			} else { // java配置
				// Any other config type always gets all five dimension columns.
				for (int i = 0; i < 5; i++) {
					String index = i == 0 ? "" : Integer.toString(i + 1);

					headerJson = new JSONObject();
					headerJson.put("field", "fieldDim" + index);
					headerJson.put("width", "100%");
					headerJson.put("header", "维表字段" + index);
					headerJson.put("align", "center");
					headerJson.put("headerAlign", "center");
					columns.add(headerJson);
				}
			}
		} else if (CockpitConstant.NormTypeEnum.LIST.getKey().equals(normType)) { // 列表型
			// Only the NORMAL config builds list columns here. Each name in datafieldnameen is
			// looked up in the table structure of datatableguid, and names with no structure entry
			// are skipped.
			if(CockpitConstant.ConfigTypeEnum.NORMAL.getKey().equals(configType)){
				CockpitNorm cockpitNorm1 = cockpitNormService.getNormByGuid(normGuid);
				if(cockpitNorm1 != null && StringUtil.isNotBlank(cockpitNorm1.getDatafieldnameen())){
					String[] fieldArray = cockpitNorm1.getDatafieldnameen().split(",");
					for (String key : fieldArray) {
						TableStruct dataField = tableStructService9.getDetail(cockpitNorm.getDatatableguid(), key);
						if(dataField != null){
							headerJson = new JSONObject();
							// date fields get a date picker with a day format. datetime fields
							// also show time. Every other field type gets a plain column.
							if ("date".equalsIgnoreCase(dataField.getFieldtype())) {
								headerJson.put("dateFormat", "yyyy-MM-dd");
								headerJson.put("type", "datepicker");
							}else if("datetime".equalsIgnoreCase(dataField.getFieldtype())){
								headerJson.put("dateFormat", "yyyy-MM-dd HH:mm:ss");
								headerJson.put("showTime", "true");
								headerJson.put("type", "datepicker");
							}
							headerJson.put("field", dataField.getFieldname());
							headerJson.put("width", "100%");
							headerJson.put("header", dataField.getFieldchinesename());
							headerJson.put("align", "center");
							headerJson.put("headerAlign", "center");
							columns.add(headerJson);
						}
					}
				}
			}else{
				// Non-NORMAL list norms get no data columns, only this flag.
				addCallbackParam("isAdvancedList", true);
			}
		}
		// 如果配置了时间字段，输出字段
		boolean apiHasTimeWindow = false;
		// For API config, the time column depends on a "fieldtimewindow" key in matchmap. For
		// other configs it depends on that text appearing anywhere in generatesql.
		if ("3".equals(cockpitNorm.getConfigtype()) && StringUtil.isNotBlank(cockpitNorm.getMatchmap())) { // api配置
			JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
			if (matchMap != null && matchMap.containsKey("fieldtimewindow")){
        		apiHasTimeWindow = true;
        	}
        }
        // The column field is "fieldTimewindow", which saveResult and submitApply read back for
        // single- and multi-value rows.
        if (apiHasTimeWindow || (StringUtil.isNotBlank(cockpitNorm.getGeneratesql()) && cockpitNorm.getGeneratesql().contains("fieldtimewindow"))) {
            headerJson = new JSONObject();
            headerJson.put("field", "fieldTimewindow");
            headerJson.put("width", "100%");
            headerJson.put("header", "时间字段");
            headerJson.put("align", "center");
            headerJson.put("headerAlign", "center");
            columns.add(headerJson);
        } else {
        	// A single-value norm without a time column gets onlyOneLine=true.
        	if(CockpitConstant.NormTypeEnum.SINGLE.getKey().equals(normType)){
        		addCallbackParam("onlyOneLine", true);
        	}
		}
        
        addCallbackParam("columns", columns);
    }

    /**
     * fetchData ignores paging and sorting and always reports zero rows.
     */
    public DataGridModel<CockpitNormResult> getDataGridData()
    {
        if (model == null) {
            model = new DataGridModel<CockpitNormResult>()
            {

                @Override
                public List<CockpitNormResult> fetchData(int first, int pageSize, String sortField, String sortOrder)
                {
                    this.setRowCount(0);
                    return new ArrayList<CockpitNormResult>();
                }
            };
        }
        return model;
    }

    /**
     * Persists the grid rows directly as the norm's results. It then creates one check record per
     * card that references the norm and links the new results to it.
     */
    public void saveResult(String json)
    {
        JSONArray jsonarray = JSONArray.parseArray(json);
        // Repeats the pageLoad guard, so a save is refused once any result exists for the norm.
        List<CockpitNormResult> historyResultList = cockpitNormResultService
                .getNormResultByDimData(cockpitNorm.getRowguid(), null, null, null, null);
        // Always empty here; it is the only input JobCommonUtil.getBatchGuid gets.
        String historyBatchGuid = "";
        if (historyResultList.size() > 0) {
            addCallbackParam("msg", "该指标已有指标结果，不可手动新增");
            return;
        }
        List<CockpitNormResult> cockpitNormResultList = new ArrayList<CockpitNormResult>();
        // Type "4" takes the list branch. Every other type, including null, is parsed as single-
        // or multi-value rows.
        if (!"4".equals(cockpitNorm.getNormtype())) {//单/多值新增
            for (int i = 0; i < jsonarray.size(); i++) {
                CockpitNormResult cockpitNormResult = new CockpitNormResult();
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                String fieldCount =  jsonObject.getString("fieldCount");
                // The first invalid row ends the call with an error. Nothing has been stored yet
                // because persistence happens after the loop, so the whole batch is rejected.
                if(StringUtil.isBlank(fieldCount)){
                	addCallbackParam("error", "结果不能为空");
                	return;
                }
                if(!fieldCount.matches(NONNEGATIVE_NUMERICAL)){
                	addCallbackParam("error", "指标结果列必须要是非负数值型");
                	return;
                }
                // The regex check above keeps parseDouble from throwing; "7." parses as 7.0.
                cockpitNormResult.setFieldCount(Double.parseDouble(fieldCount));
                // Dimension keys absent from the row come back from getString as null.
                cockpitNormResult.setFieldDim(jsonObject.getString("fieldDim"));
                cockpitNormResult.setFieldDim2(jsonObject.getString("fieldDim2"));
                cockpitNormResult.setFieldDim3(jsonObject.getString("fieldDim3"));
                cockpitNormResult.setFieldDim4(jsonObject.getString("fieldDim4"));
                cockpitNormResult.setFieldDim5(jsonObject.getString("fieldDim5"));
                // 时间字段
                cockpitNormResult.setFieldTimewindow(jsonObject.getString("fieldTimewindow"));
                cockpitNormResultList.add(cockpitNormResult);
            }
        } else {
        	//列表型新增
        	if("1".equals(cockpitNorm.getConfigtype())){
            	String[] tableFields = cockpitNorm.getDatafieldnameen().split(",");
            	for (int i = 0; i < jsonarray.size(); i++) {
            		JSONObject jsonObject = jsonarray.getJSONObject(i);
            		CockpitNormResult cockpitNormResult = new CockpitNormResult();
            		JSONObject resultJSON = new JSONObject();
            		for(String tableField:tableFields){
            			resultJSON.put(tableField,  StringUtil.isBlank(jsonObject.getString(tableField)) ? "" : jsonObject.getString(tableField));
            		}
            		cockpitNormResult.setResultjson(resultJSON.toJSONString());
            		cockpitNormResultList.add(cockpitNormResult);
            	}
        	}else{
        		// Other list rows keep every submitted key except the grid bookkeeping keys, with
        		// blanks turned into "".
        		for (int i = 0; i < jsonarray.size(); i++) {
        			JSONObject jsonObject = jsonarray.getJSONObject(i);
        			CockpitNormResult cockpitNormResult = new CockpitNormResult();
        			JSONObject resultJSON = new JSONObject();
        		    Set<String> keySet = jsonObject.keySet(); 
        		    for (String key : keySet) { 
        		    	if(normalField.contains(key)){continue;}
        		    	resultJSON.put(key, StringUtil.isBlank(jsonObject.getString(key)) ? "" : jsonObject.getString(
        		    			key));
        		    }
        		    cockpitNormResult.setResultjson(resultJSON.toJSONString());
        		    cockpitNormResultList.add(cockpitNormResult);
        		}
        	}
        }
        // Results are stored only after every row has been built and validated.
        String newBatchGuid = JobCommonUtil.getBatchGuid(historyBatchGuid);
        cockpitNormResultService.addBatchNormResultList(cockpitNormResultList, cockpitNorm.getRowguid(),
                cockpitNorm.getNormtype(), newBatchGuid);
        //如果有结果的话，对应的所引用该指标的卡片都进行重组设计结果数据
        List<CockpitMobileCard> cardList = cardService.getCockpitMobileCardListByNormGuid(cockpitNorm.getRowguid());
        Date now = new Date();
        // Each card gets its own check row: a fresh UUID, an empty "[]" area summary, apply status
        // "0" and a shared timestamp. That check is logged and then linked to the full result list
        // through the card's cardNormGuid. With no referencing cards, only the results are stored.
        for (CockpitMobileCard card : cardList) {
        	//生成card_norm_result_check
        	CockpitCardNormResultCheck cardNormResultCheck = new CockpitCardNormResultCheck();
        	String checkguid = UUID.randomUUID().toString();
        	cardNormResultCheck.setRowGuid(checkguid);
        	cardNormResultCheck.setCardareasummary("[]");
        	cardNormResultCheck.setCardGuid(card.getRowguid());
        	cardNormResultCheck.setCreateDate(now);
        	cardNormResultCheck.setApplyStatus("0");
            cardNormResultCheckService.insert(cardNormResultCheck);
            insertOperateLog("增加","","新增check:"+checkguid,"cockpit_card_norm_result_check",null,"","");
        
        	//设置关联信息
        	cardNormResultService.addBatchCockpitCardNormResultList(cockpitNormResultList, checkguid,cockpitNorm.getRowguid(),
                    cockpitNorm.getNormtype(), (String) card.get("cardNormGuid"));
        }
        // Reported once the results and all card links have been written.
        addCallbackParam("msg", "结果更新成功");
    }
    
    /**
     * Same row parsing as saveResult. Instead of writing results, it records them as a pending
     * check and returns that check's id.
     */
    public void submitApply(String json)
    {
    	JSONArray jsonarray = new JSONArray();
    	// A single object is wrapped into a one-element array. Text starting with anything else,
    	// including leading whitespace, goes to parseArray.
    	if(json.startsWith("{")){
    		JSONObject object = JSON.parseObject(json);
    		jsonarray.add(object);
    	}else{
    		jsonarray = JSONArray.parseArray(json);
    	}
        // Same guard as pageLoad and saveResult: any existing result blocks the request.
        List<CockpitNormResult> historyResultList = cockpitNormResultService
                .getNormResultByDimData(cockpitNorm.getRowguid(), null, null, null, null);
        if (historyResultList.size() > 0) {
            addCallbackParam("msg", "该指标已有指标结果，不可手动新增");
            return;
        }
        List<CockpitNormResult> cockpitNormResultList = new ArrayList<CockpitNormResult>();
        // Row validation and list-row copying match saveResult line for line, including aborting
        // on the first bad row before anything is written.
        if (!"4".equals(cockpitNorm.getNormtype())) {//单/多值新增
            for (int i = 0; i < jsonarray.size(); i++) {
                CockpitNormResult cockpitNormResult = new CockpitNormResult();
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                String fieldCount =  jsonObject.getString("fieldCount");
                if(StringUtil.isBlank(fieldCount)){
                	addCallbackParam("error", "结果不能为空");
                	return;
                }
                if(!fieldCount.matches(NONNEGATIVE_NUMERICAL)){
                	addCallbackParam("error", "指标结果列必须要是非负数值型");
                	return;
                }
                cockpitNormResult.setFieldCount(Double.parseDouble(fieldCount));
                cockpitNormResult.setFieldDim(jsonObject.getString("fieldDim"));
                cockpitNormResult.setFieldDim2(jsonObject.getString("fieldDim2"));
                cockpitNormResult.setFieldDim3(jsonObject.getString("fieldDim3"));
                cockpitNormResult.setFieldDim4(jsonObject.getString("fieldDim4"));
                cockpitNormResult.setFieldDim5(jsonObject.getString("fieldDim5"));
                // 时间字段
                cockpitNormResult.setFieldTimewindow(jsonObject.getString("fieldTimewindow"));
                cockpitNormResultList.add(cockpitNormResult);
            }
        } else {
        	//列表型新增
        	if("1".equals(cockpitNorm.getConfigtype())){
            	String[] tableFields = cockpitNorm.getDatafieldnameen().split(",");
            	for (int i = 0; i < jsonarray.size(); i++) {
            		JSONObject jsonObject = jsonarray.getJSONObject(i);
            		CockpitNormResult cockpitNormResult = new CockpitNormResult();
            		JSONObject resultJSON = new JSONObject();
            		for(String tableField:tableFields){
            			resultJSON.put(tableField,  StringUtil.isBlank(jsonObject.getString(tableField)) ? "" : jsonObject.getString(tableField));
            		}
            		cockpitNormResult.setResultjson(resultJSON.toJSONString());
            		cockpitNormResultList.add(cockpitNormResult);
            	}
        	}else{
        		for (int i = 0; i < jsonarray.size(); i++) {
        			JSONObject jsonObject = jsonarray.getJSONObject(i);
        			CockpitNormResult cockpitNormResult = new CockpitNormResult();
        			JSONObject resultJSON = new JSONObject();
        		    Set<String> keySet = jsonObject.keySet(); 
        		    for (String key : keySet) { 
        		    	if(normalField.contains(key)){continue;}
        		    	resultJSON.put(key, StringUtil.isBlank(jsonObject.getString(key)) ? "" : jsonObject.getString(
        		    			key));
        		    }
        		    cockpitNormResult.setResultjson(resultJSON.toJSONString());
        		    cockpitNormResultList.add(cockpitNormResult);
        		}
        	}
        }
        // The check row's random UUID doubles as the batch id. It is created with status "0", and
        // normGuid comes from the request parameter that pageLoad read.
        CockpitNormResultCheck check = new CockpitNormResultCheck();
        String batchGuid = UUID.randomUUID().toString();
        check.setRowguid(batchGuid);
        check.setCreateDate(new Date());
        check.setNormGuid(normGuid);
        check.setApplyStatus("0");
        // The check row is inserted before the relations that reference its batch id.
        checkService.insert(check);
    	//设置关联信息
    	checkRelationService.addBatchNormResultCheckRelationList(cockpitNormResultList,cockpitNorm.getRowguid(),
                cockpitNorm.getNormtype(), batchGuid);
        // Lets the client refer to the pending check just created.
        addCallbackParam("batchGuid", batchGuid);
    }
}
