/*
 * Backs the page that edits the compute entries of one warning rule, the rule being named by the
 * request parameter guid. pageLoad loads that rule and its norm's type into fields that the grid,
 * the dimension value lists, the warning type list and the save method all read, so it has to run
 * first. The grid parses each stored entry's JSON content and adds display fields. add deletes the
 * rule's entries and their user and role relations, inserts the rows sent from the grid, then
 * updates the rule. Dimension value lists are queried from the dimension table through the data
 * source that table is registered under.
 */
package com.quaralia.cockpit.cockpitwarningrule;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningrule;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleCompute;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleComputeRelation;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeRelationService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 预警内容配置页面对应的后台
 *
 */
@RightRelation(CockpitWarningRuleListAction.class)
@RestController("cockpitwarningruleeditaction")
@Scope("request")
public class CockpitWarningruleEditAction extends CockpitBaseAction
{
	/**
	 * 预警内容业务接口
	 */
	private CockpitWarningruleService ruleService = new CockpitWarningruleService();

	/**
	 * 存储对标内容的详细信息的Service
	 */
	private CockpitWarningruleComputeService computeService = new CockpitWarningruleComputeService();

	/**
	 * 预警内容的角色用户关联的Service
	 */
	private CockpitWarningruleComputeRelationService cockpitWarningruleComputeRelationService = new CockpitWarningruleComputeRelationService();
	/**
	 * 指标库业务接口
	 */
	private CockpitNormService normService = new CockpitNormService();

	/**
	 * 菜单相关信息的Service
	 */
	private FrameModuleService9 frameModuleService = new FrameModuleService9();

	/**
	 * 预警内容信息的实体
	 */
	private CockpitWarningrule dataBean = null;

	/**
	 * 存储对标内容的详细信息
	 */
	private DataGridModel<CockpitWarningruleCompute> model;

	/**
	 * 维度字段对应的所有取值
	 */
	private List<SelectItem> dimFieldValue = null;

	/**
	 * 维度字段对应的所有取值2
	 */
	private List<SelectItem> dimFieldValue2 = null;

	/**
	 * 当前预警对应的指标类型信息
	 */
	private String normtype = "";

	/**
	 * 预警内容的MAIN关联信息
	 */
	private String ruleguid;

	/**
	 * 日志记录菜单名称
	 */
	private String moduleName;

	/**
	 * 操作模块名称
	 */
	private String subsystem_type = "";

	/**
	 * 操作url
	 */
	private String moduleUrl = "";

	@Override
	public void pageLoad() {
		// Read on every request, postbacks included, because the rule is reloaded from this value
		// below each time.
		ruleguid = getRequestParameter("guid");

		// On the first load, the module name, URL and full path used in operation logs are
		// resolved once and kept in view data. Postbacks restore them from there instead of
		// looking them up again.
		if (!isPostback()) {
			// 记录操作模块
			String url = getVisitUrl().split("\\?")[0];
			// The query string is dropped before the lookup, so a visit URL such as edit?guid=x is
			// matched as edit.
			FrameModule module = frameModuleService.getFrameModuleByUrl(url);
			if (module != null) {
				moduleName = module.getModuleName();
				moduleUrl = module.getModuleUrl();
				subsystem_type = frameModuleService.getFullUrl(module);
			}
			else {
				// When no module matches the path, fixed log labels are used and the visited path
				// becomes the module URL.
				moduleName = "指标工厂-指标管理-自建指标-配置预警规则-修改预警规则";
				moduleUrl = url;
				subsystem_type = "指标工厂-指标管理-自建指标-配置预警规则-修改预警规则";
			}

			addViewData("moduleName", moduleName);
			addViewData("moduleUrl", moduleUrl);
			addViewData("subsystem_type", subsystem_type);
		}
		else {
			// 记录操作模块
			moduleName = getViewData("moduleName");
			moduleUrl = getViewData("moduleUrl");
			subsystem_type = getViewData("subsystem_type");
		}

		// 保存MAIN信息
		addViewData("rule_rowguid", ruleguid);
		// 通过RowGuid获取预警配置基本信息
		dataBean = ruleService.getCockpitWarningruleByRowguid(ruleguid);
		// 获取对应指标的类型信息
		CockpitNorm cockpitNorm = normService.getNormByGuid(dataBean.getNormguid());
		// normtype decides how the grid shows entries, how add builds the JSON content and whether
		// getWarningTypeList offers type 3. It is assigned only here.
		normtype = cockpitNorm.getNormtype();

		// The norm type and the rule's current warning type are returned to the client with the
		// load response.
		addCallbackParam("normtype", normtype);

		addCallbackParam("type", dataBean.getWarningtype());

	}

	/**
	 * 获取表格信息
	 * 
	 * @return
	 */
	public DataGridModel<CockpitWarningruleCompute> getDataGridData() {

		// The model is built once per action instance. fetchData ignores first, pageSize and both
		// sort arguments and returns the whole list from listCompute, so no paging or sorting
		// happens here.
		if (model == null) {
			model = new DataGridModel<CockpitWarningruleCompute>() {

				@Override
				public List<CockpitWarningruleCompute> fetchData(int first, int pageSize, String sortField,
						String sortOrder) {
					List<CockpitWarningruleCompute> list = new ArrayList<>();
					list = computeService.listCompute(dataBean.getRowguid());

					for (CockpitWarningruleCompute cwrc : list) {
						String ComputeContent = cwrc.getComputecontent();
						// Each entry's content is a JSON object whose keys depend on the warning
						// type, as written by add: ComputeType and ComputeValue, optionally
						// ComputeZX, or ComputeHX alone.
						JSONObject json = JSONObject.parseObject(ComputeContent);

						// For norm type 1 no rank is shown. A compare way is added only when
						// ComputeZX is present; for example, content {"ComputeZX":"hb",...}
						// displays 环比.
						if ("1".equals(normtype)) {
							// 有比较方式时一并展示, 否则只展示过滤字段和过滤值
							String computeZX = json.getString("ComputeZX");
							String computeType = json.getString("ComputeType");
							String computeValue = json.getString("ComputeValue");
							if (computeZX != null) {
								String compareWays = getCompareWaysTextByValue(computeZX);
								cwrc.put("compareWays", compareWays);
								cwrc.put("filter", computeType);
								cwrc.put("filtervalue", computeValue);
							}
							else {
								cwrc.put("filter", computeType);
								cwrc.put("filtervalue", computeValue);
							}
						}

						else {
							// For other norm types, content with ComputeHX is shown only as a
							// rank, for example down becomes 下降. Otherwise the same fields as for
							// norm type 1 are filled.
							String computeHX = json.getString("ComputeHX");
							// 上升或者下降
							if (computeHX != null) {
								cwrc.put("rank", getRankTextByValue(computeHX));
							}
							else {
								String computeZX = json.getString("ComputeZX");
								String computeType = json.getString("ComputeType");
								String computeValue = json.getString("ComputeValue");

								if (computeZX != null) {
									String compareWays = getCompareWaysTextByValue(computeZX);
									cwrc.put("compareWays", compareWays);
									cwrc.put("filter", computeType);
									cwrc.put("filtervalue", computeValue);
								}
								else {
									cwrc.put("filter", computeType);
									cwrc.put("filtervalue", computeValue);
								}
							}

						}
					}

					// The row count is the full list size, since no paging is applied.
					this.setRowCount(list.size());
					return list;
				}
			};
		}
		return model;
	}

	/**
	 * 新增预警规则信息
	 */
	public void addCompute() {

		CockpitWarningruleCompute compute = new CockpitWarningruleCompute();
		// A random UUID is handed to the client for the new row. add later keeps the row's guid as
		// the entry's rowguid. Nothing is stored here.
		compute.setRowguid(UUID.randomUUID().toString());

		// Empty strings rather than nulls, so the new row starts with no users or roles.
		compute.setRoleguids("");
		compute.setUserguids("");
		addCallbackParam("compute", compute);
	}

	/**
	 * 添加或修改预警规则信息
	 */
	@SuppressWarnings("unchecked")
	public void add(String gridData) {
		// Grid data arrives with angle brackets HTML-escaped; they are restored so filter values
		// such as "<" or ">" are stored as typed. Other entities, such as &amp;, are left
		// untouched.
		gridData = gridData.replace("&lt;", "<");
		gridData = gridData.replace("&gt;", ">");
		// 指标类型为1
		if ("1".equals(normtype)) {
			// 先把所有旧的数据清空
			String ruleRowguid = getViewData("rule_rowguid");
			// 对标预警 无HX 只保存过滤字段和过滤值
			if ("1".equals(dataBean.getWarningtype())) {
				// Warning type 1 under norm type 1 stores only ComputeType and ComputeValue. Every
				// branch first calls the delete methods for the rule's entries and relations, then
				// inserts one entry per grid row.
				computeService.deleteByRuleRowguid(ruleRowguid);
				// 记录日志信息
				insertOperateLog("删除", subsystem_type, "删除了预警规则，预警标识:" + ruleRowguid,
						"cockpit_warningrule_compute", null, moduleName, moduleUrl);

				cockpitWarningruleComputeRelationService.deleteByRuleguid(ruleRowguid);
				// 记录日志信息
				insertOperateLog("删除", subsystem_type, "删除了预警规则关系，预警标识:" + ruleRowguid,
						"cockpit_warningrule_compute_relation", null, moduleName, moduleUrl);

				// gridData must parse as a JSON array whose elements are objects. Each element is
				// cast to JSONObject, so an element of any other kind throws ClassCastException.
				JSONArray jsonArray = JSONArray.parseArray(gridData);
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject oneJson = (JSONObject) jsonArray.get(i);
					String filter = oneJson.getString("filter");
					String filtervalue = oneJson.getString("filtervalue");
					// The guid sent with each row becomes the entry's rowguid, for example the one
					// addCompute generated for a new row.
					String computeguid = oneJson.getString("rowguid");

					String roleguids = oneJson.getString("roleguids");
					String userguids = oneJson.getString("userguids");

					String computeContent = "";
					// 对标预警 无HX 只保存过滤字段和过滤值
					JSONObject json = new JSONObject();
					json.put("ComputeType", filter);
					json.put("ComputeValue", filtervalue);

					computeContent = json.toString();

					CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
					cwrc.setRowguid(computeguid);
					cwrc.setWarningruleguid(ruleRowguid);
					cwrc.setComputecontent(computeContent);
					// Commas are turned into semicolons because insertRelation splits on
					// semicolons only.
					cwrc.setRoleguids(StringUtil.isNotBlank(roleguids) ? roleguids.replace(",", ";") : "");
					cwrc.setUserguids(userguids);
					// The entry is inserted and logged, then insertRelation adds one relation row
					// for each user and role guid it lists.
					computeService.insert(cwrc);

					// 记录日志信息
					insertOperateLog("增加", subsystem_type, "新增了预警规则，预警规则标识:" + cwrc.getRowguid(),
							"cockpit_warningrule_compute", null, moduleName, moduleUrl);

					// 插入数据到预警规则关系表
					insertRelation(cwrc);
				}

			}
			else {
				// Any other warning type under norm type 1 stores the compare way as ComputeZX
				// alongside the filter field and value.
				computeService.deleteByRuleRowguid(ruleRowguid);
				// 记录日志信息
				insertOperateLog("删除", subsystem_type, "删除了预警规则，预警标识:" + ruleRowguid,
						"cockpit_warningrule_compute", null, moduleName, moduleUrl);

				cockpitWarningruleComputeRelationService.deleteByRuleguid(ruleRowguid);
				// 记录日志信息
				insertOperateLog("删除", subsystem_type, "删除了预警规则关系，预警标识:" + ruleRowguid,
						"cockpit_warningrule_compute_relation", null, moduleName, moduleUrl);

				JSONArray jsonArray = JSONArray.parseArray(gridData);
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject oneJson = (JSONObject) jsonArray.get(i);
					String filter = oneJson.getString("filter");
					String filtervalue = oneJson.getString("filtervalue");
					String computeguid = oneJson.getString("rowguid");
					String roleguids = oneJson.getString("roleguids");
					String userguids = oneJson.getString("userguids");
					String compareWays = oneJson.getString("compareWays");
					// Grid text is mapped to its stored code: 环比 gives hb, any other non-blank
					// text gives tb, and blank gives an empty string.
					String compareWaysValue = getCompareWaysValueByText(compareWays);
					// 保存比较方式、过滤字段和过滤值
					String computeContent = "";
					JSONObject json = new JSONObject();
					json.put("ComputeZX", compareWaysValue);
					json.put("ComputeType", filter);
					json.put("ComputeValue", filtervalue);

					computeContent = json.toString();

					CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
					cwrc.setRowguid(computeguid);
					cwrc.setWarningruleguid(ruleRowguid);
					cwrc.setComputecontent(computeContent);
					// Role guids get the same comma-to-semicolon conversion as in the first
					// branch, while user guids are stored as sent.
					cwrc.setRoleguids(StringUtil.isNotBlank(roleguids) ? roleguids.replace(",", ";") : "");
					cwrc.setUserguids(userguids);
					computeService.insert(cwrc);

					insertOperateLog("增加", subsystem_type, "新增了预警规则，预警规则标识:" + cwrc.getRowguid(),
							"cockpit_warningrule_compute", null, moduleName, moduleUrl);

					// 插入数据到预警规则关系表
					insertRelation(cwrc);
				}

			}

			// 设置Guid 改变属性值 重新保存
			dataBean.setRowguid(ruleRowguid);
			// Status is written as 1 only when it currently reads "true". Any other value, null
			// included, becomes 0.
			dataBean.setStatus("true".equals(dataBean.getStatus()) ? "1" : "0");

			// 更新预警内容
			ruleService.update(dataBean);

			// 记录日志信息
			insertOperateLog("修改", subsystem_type, "修改了预警，预警标识:" + dataBean.getRowguid(),
					"cockpit_warningrule", null, moduleName, moduleUrl);

			addCallbackParam("msg", "保存成功！");
			// dataBean is cleared after saving, so a later getDataBean call returns a new, empty
			// rule.
			dataBean = null;

		}

		// 其他指标类型
		else {

			// 先把所有旧的数据清空
			String ruleRowguid = getViewData("rule_rowguid");

			// 对标预警 无HX 只保存维度字段、过滤字段和过滤值
			if ("1".equals(dataBean.getWarningtype())) {
				// Warning type 1 for other norm types stores filter content without a compare way.
				// The row's FieldNameEN and FieldNameEN2 are saved as the two dimension field
				// names.
				computeService.deleteByRuleRowguid(ruleRowguid);
				// 记录日志信息
				insertOperateLog("删除", subsystem_type, "删除了预警规则，预警标识:" + ruleRowguid,
						"cockpit_warningrule_compute", null, moduleName, moduleUrl);

				cockpitWarningruleComputeRelationService.deleteByRuleguid(ruleRowguid);
				// 记录日志信息
				insertOperateLog("删除", subsystem_type, "删除了预警规则关系，预警标识:" + ruleRowguid,
						"cockpit_warningrule_compute_relation", null, moduleName, moduleUrl);

				JSONArray jsonArray = JSONArray.parseArray(gridData);
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject oneJson = (JSONObject) jsonArray.get(i);
					String fieldNameEN = oneJson.getString("FieldNameEN");
					String fieldNameEN2 = oneJson.getString("FieldNameEN2");
					String filter = oneJson.getString("filter");
					String filtervalue = oneJson.getString("filtervalue");
					String computeguid = oneJson.getString("rowguid");
					String roleguids = oneJson.getString("roleguids");
					String userguids = oneJson.getString("userguids");
					String computeContent = "";
					// 对标预警 无HX 只保存过滤字段和过滤值
					JSONObject json = new JSONObject();
					json.put("ComputeType", filter);
					json.put("ComputeValue", filtervalue);

					computeContent = json.toString();

					CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
					cwrc.setRowguid(computeguid);
					cwrc.setWarningruleguid(ruleRowguid);
					cwrc.setComputecontent(computeContent);
					cwrc.setFieldnameen(fieldNameEN);
					cwrc.setFieldnameen2(fieldNameEN2);
					cwrc.setRoleguids(StringUtil.isNotBlank(roleguids) ? roleguids.replace(",", ";") : "");
					cwrc.setUserguids(userguids);
					computeService.insert(cwrc);
					insertOperateLog("增加", subsystem_type, "新增了预警规则，预警规则标识:" + cwrc.getRowguid(),
							"cockpit_warningrule_compute", null, moduleName, moduleUrl);

					// 插入数据到预警规则关系表
					insertRelation(cwrc);
				}

			}

			// 纵向预警 无HX 保存比较方式、过滤字段和过滤值
			else if ("2".equals(dataBean.getWarningtype())) {
				// Warning type 2 adds ComputeZX to the warning type 1 content and keeps the same
				// two field names.
				computeService.deleteByRuleRowguid(ruleRowguid);
				// 记录日志信息
				insertOperateLog("删除", subsystem_type, "删除了预警规则，预警标识:" + ruleRowguid,
						"cockpit_warningrule_compute", null, moduleName, moduleUrl);

				cockpitWarningruleComputeRelationService.deleteByRuleguid(ruleRowguid);
				// 记录日志信息
				insertOperateLog("删除", subsystem_type, "删除了预警规则关系，预警标识:" + ruleRowguid,
						"cockpit_warningrule_compute_relation", null, moduleName, moduleUrl);

				JSONArray jsonArray = JSONArray.parseArray(gridData);
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject oneJson = (JSONObject) jsonArray.get(i);
					String fieldNameEN = oneJson.getString("FieldNameEN");
					String fieldNameEN2 = oneJson.getString("FieldNameEN2");
					String filter = oneJson.getString("filter");
					String filtervalue = oneJson.getString("filtervalue");
					String compareWays = oneJson.getString("compareWays");
					String computeguid = oneJson.getString("rowguid");
					String roleguids = oneJson.getString("roleguids");
					String userguids = oneJson.getString("userguids");
					String compareWaysValue = getCompareWaysValueByText(compareWays);
					// 保存比较方式、过滤字段和过滤值
					String computeContent = "";
					JSONObject json = new JSONObject();
					json.put("ComputeZX", compareWaysValue);
					json.put("ComputeType", filter);
					json.put("ComputeValue", filtervalue);

					computeContent = json.toString();

					CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
					cwrc.setRowguid(computeguid);
					cwrc.setWarningruleguid(ruleRowguid);
					cwrc.setComputecontent(computeContent);
					cwrc.setFieldnameen(fieldNameEN);
					cwrc.setFieldnameen2(fieldNameEN2);
					cwrc.setRoleguids(StringUtil.isNotBlank(roleguids) ? roleguids.replace(",", ";") : "");
					cwrc.setUserguids(userguids);
					computeService.insert(cwrc);
					insertOperateLog("增加", subsystem_type, "新增了预警规则，预警规则标识:" + cwrc.getRowguid(),
							"cockpit_warningrule_compute", null, moduleName, moduleUrl);

					// 插入数据到预警规则关系表
					insertRelation(cwrc);
				}

			}
			// 横向预警 只保存上升或下降
			else {
				// Any warning type other than 1 or 2 stores only ComputeHX plus the first
				// dimension field name. The row's filter keys are not read.
				computeService.deleteByRuleRowguid(ruleRowguid);
				// 记录日志信息
				insertOperateLog("删除", subsystem_type, "删除了预警规则，预警标识:" + ruleRowguid,
						"cockpit_warningrule_compute", null, moduleName, moduleUrl);

				cockpitWarningruleComputeRelationService.deleteByRuleguid(ruleRowguid);
				// 记录日志信息
				insertOperateLog("删除", subsystem_type, "删除了预警规则关系，预警标识:" + ruleRowguid,
						"cockpit_warningrule_compute_relation", null, moduleName, moduleUrl);

				JSONArray jsonArray = JSONArray.parseArray(gridData);
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject oneJson = (JSONObject) jsonArray.get(i);
					String fieldNameEN = oneJson.getString("FieldNameEN");
					String rank = oneJson.getString("rank");
					String computeguid = oneJson.getString("rowguid");
					String roleguids = oneJson.getString("roleguids");
					String userguids = oneJson.getString("userguids");
					// 下降 maps to down, any other non-blank text maps to up, and blank gives an
					// empty string.
					String rankValue = getRankValueByText(rank);
					// 只有HX
					String computeContent = "";
					JSONObject json = new JSONObject();
					json.put("ComputeHX", rankValue);

					computeContent = json.toString();
					CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
					cwrc.setRowguid(computeguid);
					cwrc.setWarningruleguid(ruleRowguid);
					cwrc.setComputecontent(computeContent);
					cwrc.setFieldnameen(fieldNameEN);
					cwrc.setRoleguids(StringUtil.isNotBlank(roleguids) ? roleguids.replace(",", ";") : "");
					cwrc.setUserguids(userguids);
					computeService.insert(cwrc);
					insertOperateLog("增加", subsystem_type, "新增了预警规则，预警规则标识:" + cwrc.getRowguid(),
							"cockpit_warningrule_compute", null, moduleName, moduleUrl);

					// 插入数据到预警规则关系表
					insertRelation(cwrc);
				}

			}

			// 设置Guid 改变属性值 重新保存
			dataBean.setRowguid(ruleRowguid);
			// Same status conversion as above: only "true" becomes 1, and anything else becomes 0.
			dataBean.setStatus("true".equals(dataBean.getStatus()) ? "1" : "0");

			// 更新预警内容
			ruleService.update(dataBean);
			// 记录日志信息
			insertOperateLog("修改", subsystem_type, "修改了预警，预警标识:" + dataBean.getRowguid(),
					"cockpit_warningrule", null, moduleName, moduleUrl);

			addCallbackParam("msg", "保存成功！");
			// Cleared so that getDataBean builds a new empty rule on its next call.
			dataBean = null;
		}

	}

	/**
	 * 将中文的环比或同比转化为英文
	 * 
	 * @param compareWays
	 * @return
	 */
	private String getCompareWaysValueByText(String compareWays) {
		// Blank input gives an empty string. 环比 gives hb, and every other non-blank text gives tb,
		// so both 同比 and an unexpected label become tb.
		String text = "";
		if (StringUtil.isNotBlank(compareWays)) {
			if ("环比".equals(compareWays)) {
				text = "hb";
			}
			else {
				text = "tb";
			}
		}
		return text;
	}

	/**
	 * 将英文的环比或同比转化为中文
	 * 
	 * @param compareWaysValue
	 * @return
	 */
	private String getCompareWaysTextByValue(String compareWaysValue) {
		// The inverse of getCompareWaysValueByText: hb gives 环比, any other non-blank code gives
		// 同比, and blank gives an empty string.
		String text = "";
		if (StringUtil.isNotBlank(compareWaysValue)) {
			if ("hb".equals(compareWaysValue)) {
				text = "环比";
			}
			else {
				text = "同比";
			}
		}
		return text;
	}

	/**
	 * 将中文的上升下降转化为英文
	 * 
	 * @param rank
	 * @return
	 */
	private String getRankValueByText(String rank) {
		// 下降 gives down, every other non-blank text gives up, and blank gives an empty string.
		String text = "";

		if (StringUtil.isNotBlank(rank)) {
			if ("下降".equals(rank)) {
				text = "down";
			}
			else {
				text = "up";
			}
		}
		return text;
	}

	/**
	 * 将英文的上升下降转化为中文
	 * 
	 * @param rankValue
	 * @return
	 */
	private String getRankTextByValue(String rankValue) {

		// The inverse of getRankValueByText: down gives 下降, any other non-blank code gives 上升, and
		// blank gives an empty string.
		String text = "";
		if (StringUtil.isNotBlank(rankValue)) {
			if ("down".equals(rankValue)) {
				text = "下降";
			}
			else {
				text = "上升";
			}

		}
		return text;
	}

	/**
	 * 获取第一维度字段对应的所有取值
	 * 
	 * @return
	 */
	public List<SelectItem> getDimFieldValue() {
		// The list is built once and cached, and an empty result is cached too. A missing
		// dimension or table is therefore not looked up again on later calls to this instance.
		if (dimFieldValue == null) {
			dimFieldValue = new ArrayList<>();

			// 通过DataBean中的指标uuid 找到第一维度的字段id
			List<Record> dimInfo = normService.getDimInfoByNormguid(dataBean.getNormguid());

			// 如果没有第一维度 不用进行下面的操作
			if (dimInfo == null || dimInfo.isEmpty()) {
				return dimFieldValue;
			}

			// 假设只有一个字段作为维度
			String dimTableGuid = dimInfo.get(0).getStr("dimtableguid");
			// Only the first dimension record is used, and any further records are ignored.
			String dimFieldGuid = dimInfo.get(0).getStr("dimfieldguid");
			// 维度关联信息
			String relateList = dimInfo.get(0).getStr("relatelist");

			// 通过维度表guid找到它所在表的dsid,sql_tablename
			List<Record> tableInfo = normService.getTableInfoByDimTableGuid(dimTableGuid);

			if (tableInfo == null || tableInfo.isEmpty()) {
				return dimFieldValue;
			}

			// 假设只有一对对应的表信息
			String dsID = tableInfo.get(0).getStr("dsid");
			// Only the first table record supplies the data source id and the table name.
			String sqlTablename = tableInfo.get(0).getStr("sql_tablename");
			// 通过FieldGuid找到维度字段的FIELDNAME
			String fieldname = normService.getFieldNameByDimFieldGuid(dimFieldGuid);
			// 通过dsid找到数据源信息
			ICommonDao dao = CommonDao.getInstance(DataSourceFactory.getFrameDs());
			// The data source record is read through the framework's own data source. A second
			// CockpitNormService is then bound to that source, so the value query runs against the
			// database holding the dimension table.
			DataSourceService9 dataSourceService9 = new DataSourceService9(dao);
			DataSource datasource = dataSourceService9.getDataSourceByID(dsID);

			// 根据数据源信息连接实际数据库查询表中信息
			CockpitNormService cockpitNormService = new CockpitNormService(
					CommonDao.getInstance(IDataSourceService.changeDsToDatasourceConfig(datasource)));

			// The query combines the dimension field name, the table name and the relate list read
			// above.
			List<Record> valueList = cockpitNormService.getDimValueByCondition(fieldname, sqlTablename, relateList);

			for (Record value : valueList) {
				// Value and text both come from the fieldvalue column. The value keeps the raw
				// object, while the text is its string form.
				dimFieldValue.add(new SelectItem(value.get("fieldvalue"), value.getStr("fieldvalue")));
			}

		}
		return dimFieldValue;
	}

	/**
	 * 获取第二维度字段对应的所有取值
	 * 
	 * @return
	 */
	public List<SelectItem> getDimFieldValue2() {
		// Same steps as getDimFieldValue, but reading the second-dimension columns dimtableguid2
		// and dimfieldguid2. relatelist is still read under the same key.
		if (dimFieldValue2 == null) {
			dimFieldValue2 = new ArrayList<>();

			// 通过DataBean中的指标uuid 找到第二维度的字段id
			List<Record> dimInfo = normService.getDimInfo2ByNormguid(dataBean.getNormguid());

			// 如果没有第二维度 不用进行下面的操作
			if (dimInfo == null || dimInfo.isEmpty()) {
				return dimFieldValue2;
			}

			// 假设只有一个字段作为维度
			String dimTableGuid = dimInfo.get(0).getStr("dimtableguid2");
			String dimFieldGuid = dimInfo.get(0).getStr("dimfieldguid2");
			// 维度关联信息
			String relateList = dimInfo.get(0).getStr("relatelist");

			// 通过维度表guid找到它所在表的dsid,sql_tablename
			List<Record> tableInfo = normService.getTableInfoByDimTableGuid(dimTableGuid);

			if (tableInfo == null || tableInfo.isEmpty()) {
				return dimFieldValue2;
			}

			// 假设只有一对对应的表信息
			String dsID = tableInfo.get(0).getStr("dsid");
			String sqlTablename = tableInfo.get(0).getStr("sql_tablename");
			// 通过FieldGuid找到维度字段的FIELDNAME
			String fieldname = normService.getFieldNameByDimFieldGuid(dimFieldGuid);
			// 通过dsid找到数据源信息
			ICommonDao dao = CommonDao.getInstance(DataSourceFactory.getFrameDs());
			DataSourceService9 dataSourceService9 = new DataSourceService9(dao);
			DataSource datasource = dataSourceService9.getDataSourceByID(dsID);

			// 根据数据源信息连接实际数据库查询表中信息
			CockpitNormService cockpitNormService = new CockpitNormService(
					CommonDao.getInstance(IDataSourceService.changeDsToDatasourceConfig(datasource)));

			List<Record> valueList = cockpitNormService.getDimValueByCondition(fieldname, sqlTablename, relateList);

			for (Record value : valueList) {
				dimFieldValue2.add(new SelectItem(value.get("fieldvalue"), value.getStr("fieldvalue")));
			}

		}
		return dimFieldValue2;
	}

	/**
	 * 获取预警规则信息
	 * 
	 * @return
	 */
	public CockpitWarningrule getDataBean() {
		// Creates an empty rule on demand so page bindings get a non-null bean, for example after
		// add has cleared it.
		if (dataBean == null) {
			dataBean = new CockpitWarningrule();
		}
		return dataBean;
	}

	/**
	 * 设置预警规则信息
	 * 
	 * @param dataBean
	 */
	public void setDataBean(CockpitWarningrule dataBean) {
		this.dataBean = dataBean;
	}

	/**
	 * 根据指标类型获取预警类型信息
	 * 
	 * @return
	 */
	public List<SelectItem> getWarningTypeList() {
		List<SelectItem> result = new ArrayList<SelectItem>();

		// Type 1 is always offered. Type 2 needs both a time window and a time field on the norm,
		// and type 3 also needs norm type 2. For example, a type 2 norm with both set yields 1, 2,
		// 3; a type 1 norm with both set yields 1, 2; a missing time field yields only 1.
		result.add(new SelectItem("1", "对标预警"));

		// 根据指标信息判断是否能进行纵向预警
		// 时间窗口和时间字段都不为空时才可以
		CockpitNorm cockpitNorm = normService.getNormByGuid(dataBean.getNormguid());

		// The norm is read again here rather than reusing the one pageLoad loaded, while normtype
		// still comes from pageLoad.
		if (StringUtil.isNotBlank(cockpitNorm.getTimewindow())
				&& StringUtil.isNotBlank(cockpitNorm.getTimeFieldNameEN())) {
			result.add(new SelectItem("2", "纵向预警"));
			// 如果是统计指标, 则可以进行横向预警
			if ("2".equals(normtype)) {
				result.add(new SelectItem("3", "横向预警"));
			}
		}

		return result;
	}

	/**
	 * 向预警规则关系表中插入数据
	 */
	private void insertRelation(CockpitWarningruleCompute cockpitWarningruleCompute) {
		// 插入用户数据预警关系
		String userGuids = cockpitWarningruleCompute.getUserguids(); // 获取用户guid
		String roleGuids = cockpitWarningruleCompute.getRoleguids(); // 获取角色guid

		// Both lists are split on semicolons and blank parts are skipped, so "u1;;u2" gives two
		// user rows. Each relation row gets a new UUID and carries the entry's guid and the rule
		// guid.
		if (StringUtil.isNotBlank(userGuids)) {
			// 对多个用户guid进行循环将其保存在预警规则关系表中
			String[] userGuidArray = userGuids.split(";");
			for (String userGuid : userGuidArray) {
				if (StringUtil.isNotBlank(userGuid)) {
					CockpitWarningruleComputeRelation cockpitWarningruleComputeRelation = new CockpitWarningruleComputeRelation();
					cockpitWarningruleComputeRelation.setRowguid(UUID.randomUUID().toString());
					cockpitWarningruleComputeRelation.setComputeguid(cockpitWarningruleCompute.getRowguid());
					cockpitWarningruleComputeRelation.setWarningruleguid(cockpitWarningruleCompute.getWarningruleguid());
					cockpitWarningruleComputeRelation.setUserguid(userGuid);
					cockpitWarningruleComputeRelationService.getDao().insert(cockpitWarningruleComputeRelation);
				}
			}
		}
		// 插入角色数据预警关系
		if (StringUtil.isNotBlank(roleGuids)) {
			// Role guids arrive semicolon-separated because add converts commas to semicolons
			// before calling here.
			String[] roleGuidArray = roleGuids.split(";");
			// 对多个角色guid进行循环将其保存在预警规则关系表中
			for (String roleGuid : roleGuidArray) {
				if (StringUtil.isNotBlank(roleGuid)) {
					CockpitWarningruleComputeRelation cockpitWarningruleComputeRelation = new CockpitWarningruleComputeRelation();
					cockpitWarningruleComputeRelation.setRowguid(UUID.randomUUID().toString());
					cockpitWarningruleComputeRelation.setComputeguid(cockpitWarningruleCompute.getRowguid());
					cockpitWarningruleComputeRelation.setWarningruleguid(cockpitWarningruleCompute.getWarningruleguid());
					cockpitWarningruleComputeRelation.setRoleguid(roleGuid);
					cockpitWarningruleComputeRelationService.getDao().insert(cockpitWarningruleComputeRelation);
				}
			}
		}
	}
}
