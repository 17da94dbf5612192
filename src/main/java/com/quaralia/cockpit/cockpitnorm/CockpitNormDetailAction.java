/*
 * Shows one indicator read-only. pageLoad loads it by the "guid" parameter, or uses an empty one
 * when none is found. It first sends the raw norm type, config type and API details as callback
 * parameters. Then it rewrites coded fields on the bean in place into display text: user and
 * department names, enum labels, 是/否 flags, chart type and security level. Two lazily built grid
 * models each look the indicator up again on every fetch and expand its JSON relation and filter
 * lists into rows.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetRelateService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标明细
 *
 */
@RightRelation(CockpitNormListAction.class)
@RestController("cockpitnormdetailaction")
@Scope("request")
public class CockpitNormDetailAction extends CockpitBaseAction
{

    /**
     * 数据信息
     */
    private CockpitNorm dataBean = null;
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    private CockpitNormSetRelateService relateservice = new CockpitNormSetRelateService();
    /**
     * Both grid models are created on the first getter call and then reused for the rest of the
     * request.
     */
    private DataGridModel<Record> relatelistModel;
    private DataGridModel<Record> filterlistModel;
    
    /**
     * Read from the "NORM_APITESTURL" system parameter in pageLoad and exposed to the page through
     * its getter.
     */
    private String testapiurl;

    /**
     * 页面载入
     */
    @Override
    public void pageLoad() {
        // A blank or unknown guid yields a fresh CockpitNorm, so the lookups below run on null
        // fields.
        String guid = getRequestParameter("guid");
        dataBean = cockpitNormService.getNormByGuid(guid);
        if (dataBean == null) {
            dataBean = new CockpitNorm();
        }
        // Sent before translation, so the client receives raw codes even though normtype and
        // configtype are overwritten with labels further down.
        addCallbackParam("normtype", dataBean.getNormtype());
        addCallbackParam("configtype", dataBean.getConfigtype());
        // 获取API数据
        if(StringUtil.isNotBlank(dataBean.getApiguid())) {
        	// apiinfo is sent only when an API guid is set; its value is the JSON string built by
        	// getApiInfo.
        	addCallbackParam("apiinfo", getApiInfo(dataBean.getApiguid()));
        }
        // The operator and responsible-person guids are replaced by user names.
        dataBean.setOperationperson(frameUserService9.getUserNameByUserGuid(dataBean.getOperationperson()));
        dataBean.setLiableperson(frameUserService9.getUserNameByUserGuid(dataBean.getLiableperson()));
        // The department guid is replaced by its name only when the department is found; otherwise
        // the guid remains.
        FrameOu frameOu = frameOuService9.getOuByOuGuid(dataBean.getLiableou());
        if (frameOu != null) {
            dataBean.setLiableou(frameOu.getOuname());
        }
        dataBean.setNormtype(CockpitConstant.NormTypeEnum.getValueByKey(dataBean.getNormtype()));
        // Only "1" becomes 是; any other value, null included, becomes 否.
        dataBean.setIsNeedWarning("1".equals(dataBean.getIsNeedWarning()) ? "是" : "否");
        dataBean.setStatus("1".equals(dataBean.getStatus()) ? "是" : "否");
        dataBean.setGroupbytype(CockpitConstant.GroupTypeEnum.getValueByKey(dataBean.getGroupbytype()));
        // 数据源
        DataSource dataSource = dataSourceService9.getDataSourceByID(dataBean.getDatasourceid());
        // The datasourceid entry is replaced with the data source name only when the source is
        // found.
        if (dataSource != null) {
            dataBean.put("datasourceid", dataSource.getDsName());
        }
        // 时间窗
        dataBean.setTimewindow(CockpitConstant.TimeWindowEnum.getValueByKey(dataBean.getTimewindow()));
        dataBean.setStatisticsCycle(CockpitConstant.StatisticsEnum.getValueByKey(dataBean.getStatisticsCycle()));
        dataBean.setIsCumsum("1".equals(dataBean.getIsCumsum()) ? "是" : "否");
        // Only "asc" becomes 正序; anything else, null included, shows as 倒序.
        dataBean.setSortOrder("asc".equals(dataBean.getSortOrder()) ? "正序" : "倒序");
        dataBean.setSortColumn(dataBean.getSortColumn());
        // timefieldguid is overwritten with the table name looked up from dimtableguid.
        dataBean.setTimefieldguid(cockpitNormService.getTableNameByTableId(dataBean.getDimtableguid()));
        // needCheck is compared with the string "true", not "1" as the other flags are.
        dataBean.setNeedCheck("true".equals(dataBean.getNeedCheck()) ? "是" : "否");
        // The indicator-set name is attached as an extra "setName" attribute only when one is
        // found.
        String setname = relateservice.findNormdomainNameByNormguid(guid);
        if (StringUtil.isNotBlank(setname)) {
            dataBean.set("setName", setname);
        }
        // 图表类型、安全级别转译
        String chartType = dataBean.getCharttype();
        String newChartType = "";
        // A null chart type is switched as "" to avoid a NullPointerException; codes 1–5 map to
        // labels, and any other code shows as empty.
        switch (chartType == null ? "" : chartType) {
            case "1" :
                newChartType = "数值";
                break;
            case "2" :
                newChartType = "饼图";
                break;
            case "3" :
                newChartType = "柱状图";
                break;
            case "4" :
                newChartType = "折线图";
                break;
            case "5" :
                newChartType = "排行";
                break;
            default :
                break;
        }
        dataBean.setCharttype(newChartType);
        String safeLevel = dataBean.getSafelevel();
        String newSafeLevel = "";
        // As above, a null safelevel and codes outside 1–4 display as empty.
        switch (safeLevel == null ? "" : safeLevel) {
            case "1" :
            	newSafeLevel = "公开级";
            	break;
        	case "2":
                newSafeLevel = "普通秘密级";
                break;
            case "3":
                newSafeLevel = "核心秘密级";
                break;
            case "4":
                newSafeLevel = "国家秘密级";
                break;
            default :
                break;
        }
        dataBean.setSafelevel(newSafeLevel);
        // sharetype "0" means 共享; rightControl is the reverse, where "0" shows 否 and any other
        // value 是.
        dataBean.setSharetype("0".equals(dataBean.getSharetype()) ? "共享" : "不共享");
        dataBean.setRightControl("0".equals(dataBean.getRightControl()) ? "否" : "是");
        // testapiurl is filled on every load and read by the page through getTestapiurl.
        testapiurl=new FrameConfigService9().getFrameConfigValue("NORM_APITESTURL");
        
        //根据系统是否配置Dxp和标签来过滤数据保存类配置
        String dxpRestUrl = new FrameConfigService9().getFrameConfigValue("dxpRestUrl");
        // Config type "5" needs labelAddress, and "4" needs both dxpRestUrl and dxpNodeGuid (487).
        String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
        String nodeGuid = new FrameConfigService9().getFrameConfigValue("dxpNodeGuid");
        // The stored config type code becomes its label only when that type is allowed by
        // configuration; e.g. configtype "4" with dxpRestUrl blank stays "4".
        for (CockpitConstant.ConfigTypeEnumNew type : CockpitConstant.ConfigTypeEnumNew.values()) {
        	if(!"4".equals(type.getKey()) || (StringUtil.isNotBlank(dxpRestUrl) && StringUtil.isNotBlank(nodeGuid))) {
        		if(!"5".equals(type.getKey()) || StringUtil.isNotBlank(labelAddress)) {
        			if(type.getKey().equals(dataBean.getConfigtype())) {
        	        	dataBean.setConfigtype(type.getValue());
        	        }
        		}
        	}
        }
    }

    /**
     * 设置关联关系
     */
    public DataGridModel<Record> getRelatelistModel() {
        if (relatelistModel == null) {
            relatelistModel = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<Record>();
                    // fetchData ignores paging and sort arguments, reads the whole list and sets
                    // the row count to its size.
                    String guid = getRequestParameter("guid");
                    if (StringUtil.isNotBlank(guid)) {
                        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(guid);
                        if (cockpitNorm != null) {
                            String relateList = cockpitNorm.getRelatelist();
                            if (StringUtil.isNotBlank(relateList)) {
                                // relatelist is a JSON array whose elements are cast to
                                // JSONObject.
                                JSONArray jsonArray = JSONArray.parseArray(relateList);
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject oneJson = (JSONObject) jsonArray.get(i);
                                    Record record = new Record();
                                    record.put("DataFieldNameEN", oneJson.getString("DataFieldNameEN"));
                                    // Display names take the form "EN（CN）", e.g. "code（名称）".
                                    record.put("DataFieldName", oneJson.getString("DataFieldNameEN") + "（"
                                            + oneJson.getString("DataFieldNameCN") + "）");
                                    // Dimension columns are filled only when a dimension filter
                                    // field is present; otherwise the row carries only the data
                                    // field.
                                    if (StringUtil.isNotBlank(oneJson.getString("DimFilterFieldNameEN"))) {
                                        record.put("DimFieldNameEN", oneJson.getString("DimFieldNameEN"));
                                        record.put("DimFieldName", oneJson.getString("DimFieldNameEN") + "（"
                                                + oneJson.getString("DimFieldNameCN") + "）");
                                        record.put("RelateType", oneJson.getString("RelateType"));
                                        record.put("DimFilterFieldNameEN",
                                                oneJson.getString("DimFilterFieldNameEN"));
                                        record.put("DimFilterFieldName", oneJson.getString("DimFilterFieldNameEN")
                                                + "（" + oneJson.getString("DimFilterFieldNameCN") + "）");
                                        record.put("DimFilterValue", oneJson.getString("DimFilterValue"));
                                        // The dimension filter relation is always shown as "=".
                                        record.put("DimFilterRelateType", "=");
                                    }
                                    list.add(record);
                                }
                            }
                        }

                    }
                    this.setRowCount(list.size());
                    return list;
                }
            };
        }
        return relatelistModel;
    }

    /**
     * 过滤条件
     */
    public DataGridModel<Record> getFilterlistModel() {
        if (filterlistModel == null) {
            filterlistModel = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<Record>();
                    // As in the relation grid, paging and sort arguments are ignored and the full
                    // filter list is returned.
                    String guid = getRequestParameter("guid");
                    if (StringUtil.isNotBlank(guid)) {
                        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(guid);
                        if (cockpitNorm != null) {
                            String filterlist = cockpitNorm.getFilterlist();
                            if (StringUtil.isNotBlank(filterlist)) {
                                // filterlist is a JSON array of objects whose five keys are copied
                                // unchanged into each row.
                                JSONArray jsonArray = JSONArray.parseArray(filterlist);
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject oneJson = (JSONObject) jsonArray.get(i);
                                    // 数据字段guid
                                    String DataFieldGuid = oneJson.getString("DataFieldGuid");
                                    String DataFieldNameCN = oneJson.getString("DataFieldNameCN");
                                    String DataFieldNameEN = oneJson.getString("DataFieldNameEN");
                                    String FilterType = oneJson.getString("FilterType");
                                    String FilterValue = oneJson.getString("FilterValue");
                                    Record record = new Record();
                                    record.put("DataFieldGuid", DataFieldGuid);
                                    record.put("DataFieldNameCN", DataFieldNameCN);
                                    record.put("DataFieldNameEN", DataFieldNameEN);
                                    record.put("FilterType", FilterType);
                                    record.put("FilterValue", FilterValue);
                                    list.add(record);
                                }
                            }
                        }

                    }
                    // The row count equals the full list size, so the grid shows everything on one
                    // page.
                    this.setRowCount(list.size());
                    return list;
                }
            };
        }
        return filterlistModel;
    }
    // get/set
    public CockpitNorm getDataBean() {
        return dataBean;
    }

    public void setDataBean(CockpitNorm dataBean) {
        this.dataBean = dataBean;
    }

	public String getTestapiurl() {
		return testapiurl;
	}
	public void setTestapiurl(String testapiurl) {
		this.testapiurl = testapiurl;
	}

	/**
	 * Builds the API summary that pageLoad sends as "apiinfo".
	 */
	public String getApiInfo(String rowguid) {
		CockpitApiInfoService apiService = new CockpitApiInfoService();
		CockpitApiInfo api = apiService.getCockpitApiInfo(rowguid);
		JSONObject apiObject = new JSONObject();
		// id is always present; the other keys are added only when an API record exists for
		// rowguid.
		apiObject.put("id", rowguid);
		if(api != null) {
			apiObject.put("name", api.getServiceName());
			apiObject.put("url", api.getApiUrl());
			apiObject.put("requestType", api.getRequestType());
			apiObject.put("urlType", api.getApiUrlType());
			apiObject.put("contentType", api.getContentType());
		}
		return apiObject.toString();
	}
}
