/*
 * Backs a page that maps a field of a card-norm relation to a key of a norm's stored result.
 * pageLoad reads the field row guid and the norm guid and sends an error callback when the norm
 * has no result rows. The grid lists the top-level keys of the first result's JSON, one row per
 * key in a normfield column. choose saves the picked key as the field's value.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormRelationField;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormRelationFieldService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("newcockpitmappingconfaction")
@Scope("request")
public class NewCockpitMappingConfAction extends BaseController
{

    private CockpitNormResultService resultService = new CockpitNormResultService();

    private CockpitCardNormRelationFieldService fieldService = new CockpitCardNormRelationFieldService();

    private String normguid = "";

    private String rowguid = "";

    private DataGridModel<Record> model;

    public void pageLoad()
    {
        rowguid = this.getRequestParameter("rowguid");
        normguid = this.getRequestParameter("normguid");
        // Only emptiness is checked here; the grid loads the results again itself when it fetches.
        List<CockpitNormResult> normResult = resultService.getCockpitNormResultList(0, -1, null, null, normguid, null,
                null);
        if (normResult.size() == 0) {
        	addCallbackParam("error", "该列表指标还未生成结果集，无法关联字段！");
        }
    }

    public DataGridModel<Record> getDataGridData()
    {
        if (model == null)
        {
            model = new DataGridModel<Record>()
            {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder)
                {
                    // Paging and sort arguments are not used: every key becomes a row and the row
                    // count is the list size, so a missing or blank result JSON gives an empty
                    // grid.
                    List<Record> list = new ArrayList<>();
                    // 从结果集中取出数据map
                    List<CockpitNormResult> normResult = resultService.getCockpitNormResultList(0, -1, null, null,
                            normguid, null, null);
                    if (normResult.size() > 0)
                    {
                        String resultjson = normResult.get(0).getResultjson();
                        if (StringUtil.isNotBlank(resultjson))
                        {
                            Map<String, Object> map = JsonUtil.jsonToMap(resultjson);
                            // Row order follows the key order of the map JsonUtil returns.
                            for (String key : map.keySet())
                            {
                                Record r = new Record();
                                r.set("normfield", key);
                                list.add(r);
                            }
                        }

                    }
                    setRowCount(list.size());
                    return list;
                }
            };
        }
        return model;
    }

    public void choose(String mapField)
    {
        // rowguid names a relation field row, not the norm; choose overwrites that row's field
        // value with the chosen key.
        CockpitCardNormRelationField field = fieldService.getCockpitCardNormRelationField(rowguid);
        field.setFieldValue(mapField);
        fieldService.update(field);
        addCallbackParam("msg", "映射成功!");
    }

}
