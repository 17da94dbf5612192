/*
 * Builds grid column definitions for one norm's results and pages those results with each result's
 * JSON spread into row fields. pageLoad loads the norm and sends msg error and stops when the norm
 * or its type is missing; otherwise it returns a columns array that starts with an index column.
 * Result columns are added only when result rows exist, chosen by norm type, config type and, for
 * list norms, the first result's JSON keys, plus a time column when fieldtimewindow is mentioned.
 * fetchData copies each JSON key onto its row so those column fields resolve.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("normlistdatalistaction")
@Scope("request")
public class NormListDataListAction extends CockpitBaseAction {

	private CockpitNormResultService service = new CockpitNormResultService();

	private DataGridModel<CockpitNormResult> model;

	private String normguid = "";
	
	private CockpitNorm cockpitNorm = null;
	
	/**
	 * Collects each JSON key copied in fetchData, one entry per key per row, duplicates included.
	 */
	private List<String> normalField = new ArrayList<>();

	@Override
	public void pageLoad() {
		normguid = getRequestParameter("normguid");
		cockpitNorm = cockpitNormService.getNormByGuid(normguid);
		// A missing norm is replaced with an empty one so the field is not left null, and no
		// columns are sent.
		if (cockpitNorm == null) {
			cockpitNorm = new CockpitNorm();
			addCallbackParam("msg", "error");
			return;
		}
		if (StringUtil.isBlank(cockpitNorm.getNormtype())) {
			addCallbackParam("msg", "error");
			return;
		}
		JSONArray columns = new JSONArray();
		JSONObject jsonObject1 = new JSONObject();
		jsonObject1.put("header", "序");
		jsonObject1.put("width", 50);
		jsonObject1.put("type", "indexcolumn");
		columns.add(jsonObject1);
		JSONObject headerJson = new JSONObject();
		List<CockpitNormResult> list = service.getCockpitNormResultList(0, -1, null, null, normguid, null, null);
		// Without result rows only the index column is returned.
		if (list != null && !list.isEmpty()) {
			String normType = cockpitNorm.getNormtype();
			if (CockpitConstant.NormTypeEnum.SINGLE.getKey().equals(normType)) {
				// Single-value norms show one result column bound to fieldcount.
				headerJson.put("field", "fieldcount");
				headerJson.put("width", "150");
				headerJson.put("header", "结果");
				headerJson.put("headerAlign", "center");
				headerJson.put("align", "center");
				columns.add(headerJson);
			}
			
			if (CockpitConstant.NormTypeEnum.SEVERAL.getKey().equals(normType)) {
				headerJson.put("field", "fieldcount");
				headerJson.put("width", "150");
				headerJson.put("header", "结果");
				headerJson.put("headerAlign", "center");
				headerJson.put("align", "center");
				columns.add(headerJson);
				// Config type "3" adds a dimension column only for each fielddim name present in
				// the match map; names run fielddim, fielddim2 to fielddim5 because index 0 gets
				// no suffix and index i otherwise gets i+1.
				if ("3".equals(cockpitNorm.getConfigtype())) {
					JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
					for (int i = 0; i < 5; i++ ) {
						String index = i==0?"":Integer.toString(i+1);
						String fieldname = "fielddim" + index;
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
				}
				else if ("1".equals(cockpitNorm.getConfigtype())) {
					// Config type "1" adds one dimension column per relate-list entry, e.g. three
					// entries give fielddim, fielddim2 and fielddim3; a null parse result adds
					// none.
					JSONArray relateArray = JSONArray.parseArray(cockpitNorm.getRelatelist());
					for (int i = 0; relateArray != null && i < relateArray.size(); i++ ) {
						String index = i==0?"":Integer.toString(i+1);
						headerJson = new JSONObject();
						headerJson.put("field", "fielddim" + index);
						headerJson.put("width", "100%");
						headerJson.put("header", "维表字段" + index);
						headerJson.put("align", "center");
						headerJson.put("headerAlign", "center");
						columns.add(headerJson);
					}
				}
				else {
					// Any other config type adds all five dimension columns.
					for (int i = 0; i < 5; i++ ) {
						String index = i==0?"":Integer.toString(i+1);
						headerJson = new JSONObject();
						headerJson.put("field", "fielddim" + index);
						headerJson.put("width", "100%");
						headerJson.put("header", "维表字段" + index);
						headerJson.put("align", "center");
						headerJson.put("headerAlign", "center");
						columns.add(headerJson);
					}
				}
			}
			if (CockpitConstant.NormTypeEnum.LIST.getKey().equals(normType)) {
				// List norms take their columns from the keys of the first result row only, each
				// key serving as both field and header.
				JSONObject resultJson = JSONObject.parseObject(list.get(0).getResultjson());
				if (resultJson != null) {
					Set<String> keySet = resultJson.keySet();
					if (keySet != null && !keySet.isEmpty()) {
						for (String key : keySet) {
							headerJson = new JSONObject();
							headerJson.put("field", key);
							headerJson.put("width", "100%");
							headerJson.put("header", key);
							headerJson.put("align", "center");
							headerJson.put("headerAlign", "center");
							columns.add(headerJson);
						}
					}
				}
			}
			//根据接口参数增加时间字段
			boolean apiHasTimeWindow = false;
			// The time column is added when the API match map names fieldtimewindow or the
			// generated SQL text contains it.
			if ("3".equals(cockpitNorm.getConfigtype()) && StringUtil.isNotBlank(cockpitNorm.getMatchmap())) {
				JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
				if (matchMap != null && matchMap.containsKey("fieldtimewindow")) {
					apiHasTimeWindow = true;
				} 
			}
			//根据sql内容判断界面是否存在时间字段
			if (apiHasTimeWindow || (StringUtil.isNotBlank(cockpitNorm.getGeneratesql()) && cockpitNorm.getGeneratesql().contains("fieldtimewindow"))) {
				headerJson = new JSONObject();
				headerJson.put("field", "fieldtimewindow");
				headerJson.put("width", "100%");
				headerJson.put("header", "时间字段");
				headerJson.put("align", "center");
				headerJson.put("headerAlign", "center");
				columns.add(headerJson);
			}
		}
		addCallbackParam("columns", columns);
	}

	public DataGridModel<CockpitNormResult> getDataGridData() {
		if (model == null) {
			model = new DataGridModel<CockpitNormResult>() {

				@Override
				public List<CockpitNormResult> fetchData(int first, int pageSize, String sortField, String sortOrder) {
					List<CockpitNormResult> list = service.getCockpitNormResultList(first, pageSize, sortField,
							sortOrder, normguid, null, null);
					for (CockpitNormResult cockpitNormResult : list) {
						// Rows whose JSON is null or has no keys are returned without extra
						// fields; otherwise each top-level key and value is put onto the row so
						// columns named after the keys can read them.
						JSONObject resultJson = JSONObject.parseObject(cockpitNormResult.getResultjson());
						if (resultJson == null) {
							continue;
						} else {
							Set<String> keySet = resultJson.keySet();
							if (keySet == null || keySet.isEmpty()) {
								continue;
							} else {
								for (String key : keySet) {
									cockpitNormResult.put(key, resultJson.get(key));
									normalField.add(key);
								}
							}
						}
					}
					// The total counts all result rows of the norm, independent of the page just
					// fetched.
					int count = service.getCockpitNormResultCountByNormguid(normguid, null, null);
					this.setRowCount(count);
					return list;
				}
			};
		}
		return model;
	}
}
