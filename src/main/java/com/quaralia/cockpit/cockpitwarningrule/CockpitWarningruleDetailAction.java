/*
 * Read-only detail view of one warning rule and its compute conditions, loaded by the request
 * parameter "guid". pageLoad loads the rule and looks up the indicator type, normtype, which
 * fetchData later needs to pick its branch. The raw warning type and normtype go to the client;
 * the status and warning type are put on the bean as display text. The grid lists every compute
 * row of the rule. For each row it parses the JSON in computecontent, turns semicolon-separated
 * role and user guids into names, and sets display fields. Which fields it sets depends on
 * normtype and on which JSON keys are present.
 */
package com.quaralia.cockpit.cockpitwarningrule;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.mis.CommonService;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningrule;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleCompute;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.role.entity.FrameRole;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 规则配置Action
 */
@RightRelation(CockpitWarningRuleListAction.class)
@RestController(value = "cockpitwarningruledetailaction")
@Scope(value = "request")
public class CockpitWarningruleDetailAction extends CockpitBaseAction
{
    /**
     * Used only to load the rule by its primary key.
     */
    private CommonService service = new CommonService();
    /**
     * 预警规则service
     */
    private CockpitWarningruleService ruleService = new CockpitWarningruleService();
    /**
     * 预警规则计算过程service
     */
    private CockpitWarningruleComputeService computeService = new CockpitWarningruleComputeService();

    /**
     * {@link CockpitNormService}对象
     */
    private CockpitNormService normService = new CockpitNormService();

    /**
     * 预警规则实体
     */
    private CockpitWarningrule dataBean = null;
    /**
     * 预警规则计算过程Model
     */
    private DataGridModel<CockpitWarningruleCompute> model;

    /**
     * Stays "" when the indicator is not found, which later selects the non-"1" branch in
     * fetchData.
     */
    private String normtype = "";
    
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    private FrameRoleService9 frameRoleService9 = new FrameRoleService9();

    @SuppressWarnings("deprecation")
    @Override
    public void pageLoad() {
        String guid = this.getRequestParameter("guid");
        // An unknown guid gives a blank rule, so the calls below run on empty values and the
        // grid's lookup uses a null rowguid.
        this.dataBean = service.find(CockpitWarningrule.class, guid);
        if (dataBean == null) {
            dataBean = new CockpitWarningrule();
        }
        // The raw warning type is sent before the display text is put on the bean under the key
        // "warningtype".
        addCallbackParam("type", this.dataBean.getWarningtype());
        /**
         * 对预警的判断比较名称，分别进行处理
         */
        dataBean.put("warningtype", this.getWarningTypeTextByValue(this.dataBean.getWarningtype()));
        // Only "1" shows as 是; any other value, null included, shows as 否.
        dataBean.put("status", "1".equals(this.dataBean.getStatus()) ? "是":"否");
        /**
         * 获取指标type 1是正向
         */
        CockpitNorm cockpitNorm = normService.getNormByGuid(this.dataBean.getNormguid());
        if (cockpitNorm != null) {
            // Per the comment above, "1" marks a positive indicator; any other value is handled as
            // reverse in fetchData.
            normtype = cockpitNorm.getNormtype();
        }
        addCallbackParam("normtype", normtype);
    }

    /**
     * 数据展示
     * 
     * @return
     */
    public DataGridModel<CockpitWarningruleCompute> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitWarningruleCompute>() {
                @Override
                public List<CockpitWarningruleCompute> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    List<CockpitWarningruleCompute> list = new ArrayList<CockpitWarningruleCompute>();
                    // Loads all compute rows for the rule at once; first and pageSize are not
                    // used, so the grid gets the full list.
                    list = computeService.listCompute(dataBean.getRowguid());
                    for(CockpitWarningruleCompute cwrc : list) {
                    	//截取ComputeContent字段拼凑中文描述
						String ComputeContent = cwrc.getComputecontent();
						// The keys ComputeZX, ComputeType, ComputeValue and ComputeHX read from
						// this object decide which display fields the row receives.
						JSONObject json = JSONObject.parseObject(ComputeContent);
						//处理获取预警角色列表
						String roleguids = cwrc.getRoleguids();
						String userguids = cwrc.getUserguids();
						if(StringUtil.isNotBlank(roleguids)) {
							// Guids are split on ";", and roles that are missing or have blank
							// names are dropped, e.g. "g1;g2;g3" with g2 unknown gives "A;C;" with
							// a trailing semicolon.
							String[] roleArray = roleguids.split(";");
							StringBuilder sb = new StringBuilder();
							for (String roleguid : roleArray) {
								FrameRole role = frameRoleService9.getRoleByRoleField("ROLEGUID", roleguid);
								if(role!=null) {
	                    		String rolename = role.getRoleName();
	                    		if(StringUtil.isNotBlank(rolename)) {
	                    			sb.append(rolename);
	                    			sb.append(";");
	                    		}}
							}
							// The names overwrite the guids under the same key "roleguids" in the
							// row map.
							cwrc.put("roleguids", sb.toString());
						}
						if(StringUtil.isNotBlank(userguids)) {
							String[] userArray = userguids.split(";");
							StringBuilder sb = new StringBuilder();
							for (String userguid : userArray) {
								// Users are resolved the same way; a blank name drops that user
								// from the list.
								String username = frameUserService9.getUserNameByUserGuid(userguid);
								if(StringUtil.isNotBlank(username)) {
	                    			sb.append(username);
	                    			sb.append(";");
	                    		}
							}
							cwrc.put("userguids", sb.toString());
						}
						// For positive indicators only the comparison fields are filled; ComputeHX
						// is ignored.
						if("1".equals(normtype)) {//正向
							String computeZX = json.getString("ComputeZX");
							String computeType = json.getString("ComputeType");
							String computeValue = json.getString("ComputeValue");
							if(computeZX != null) {
								//判断条件是同比还是环比
								String compareWays = getCompareWaysTextByValue(computeZX);
								cwrc.put("compareWays", compareWays);
								//条件类型
								computeType = ">".equals(computeType)||"上升".equals(computeType)?"上升":"下降";
								cwrc.put("filter", computeType);
								//条件
								cwrc.put("filtervalue", computeValue);
							}else {
								// Without ComputeZX, the condition type and value are shown
								// exactly as stored.
								cwrc.put("filter", computeType);
								cwrc.put("filtervalue", computeValue);
							}
						}else{//逆向
							// For reverse indicators, ComputeHX wins when present and fills rank
							// and filterchange; otherwise the same comparison handling as the
							// positive branch applies.
							String computeHX = json.getString("ComputeHX");
							if(computeHX != null) {
								//条件类型
								cwrc.put("rank", getRankTextByValue(computeHX));
								//条件
								String computeValue = json.getString("ComputeValue");
								cwrc.put("filterchange", computeValue);
							}else {
								String computeZX = json.getString("ComputeZX");
								String computeType = json.getString("ComputeType");
								String computeValue = json.getString("ComputeValue");
								if(computeZX != null) {
									//判断条件是同比还是环比
									String compareWays = getCompareWaysTextByValue(computeZX);
									cwrc.put("compareWays", compareWays);
									//条件类型
									computeType = ">".equals(computeType)||"上升".equals(computeType)?"上升":"下降";
									cwrc.put("filter", computeType);
									//条件
									cwrc.put("filtervalue", computeValue);
								}else {
									cwrc.put("filter", computeType);
									cwrc.put("filtervalue", computeValue);
								}
							}
						}
                    }
                    // The row count equals the list size because the whole list is returned in one
                    // page.
                    this.setRowCount(list.size());
                    return list;
                }
            };
        }

        return model;
    }
    
    /**
     * 根据同比/环比拼凑描述
     */
    private String getCompareWaysTextByValue(String compareWaysValue) {
    	// A blank value gives "", "hb" gives 环比, and any other non-blank value gives 同比.
    	String text = "";
    	if(StringUtil.isNotBlank(compareWaysValue)) {
    		if ("hb".equals(compareWaysValue)) {
				text ="环比";
			}else {
				text ="同比";
			}
    	}
    	return text;
    }
    
    /**
     * 根据上升/下降拼凑描述
     */
    private String getRankTextByValue(String rankValue) {
    	// A blank value gives "", "down" gives 下降, and any other non-blank value gives 上升.
    	String text = "";
    	if(StringUtil.isNotBlank(rankValue)) {
    		if ("down".equals(rankValue)) {
				text ="下降";
			}else {
				text ="上升";
			}
    	}
    	return text;
    }

    /**
     * Returns the rule set by pageLoad, or null if pageLoad has not run yet.
     */
    public CockpitWarningrule getDataBean() {
        return dataBean;
    }

}
