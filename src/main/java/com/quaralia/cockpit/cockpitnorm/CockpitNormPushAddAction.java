/*
 * Lists the indicators the current user can see that have not yet been pushed, and records a push
 * for each selected row. The grid's fetchData copies the sort settings into dataBean, which also
 * serves as the query filter. It passes the session's department guid and admin flag to both the
 * list and the count query. Each row gets display text, an apply flag for non-admins and the names
 * of the indicator sets it belongs to. openAdd reads the grid's selected keys and inserts one push
 * record per key.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormPush;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSetRelate;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormPushService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetRelateService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 选择推送指标
 */
@RestController("cockpitnormpushaddaction")
@Scope("request")
public class CockpitNormPushAddAction extends CockpitBaseAction
{
    /**
     * 指标申请service
     */
    private CockpitNormApplyService applyService = new CockpitNormApplyService();

    /**
     * 关联
     */
    private CockpitNormSetRelateService relateservice = new CockpitNormSetRelateService();
    
    /**
     * 推送service
     */
    private CockpitNormPushService pushService = new CockpitNormPushService();

    /**
     * 未推送指标
     */
    private DataGridModel<CockpitNorm> model;

    /**
     * 指标对象
     */
    private CockpitNorm dataBean;

    @Override
    public void pageLoad() {

    }

    /**
     * 数据表格模型
     *
     * @return
     */
    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>() {
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Sort field and order travel inside the filter bean rather than as separate
                    // query arguments.
                    dataBean.set("sortField", sortField);
                    dataBean.set("sortOrder", sortOrder);
                    List<CockpitNorm> list = cockpitNormService.listMyNormNotInPush(first, pageSize, dataBean, true,
                            userSession.getOuGuid(), userSession.isAdmin());
                    for (CockpitNorm cn : list) {
                        // Status "1" shows the enabled label; any other value, null included,
                        // shows disabled.
                        cn.put("statusText", "1".equals(cn.getStatus()) ? "启用" : "停用");
                        cn.put("isneedwarningText", "1".equals(cn.getIsNeedWarning()) ? "是" : "否");
                        if (StringUtil.isNotBlank(cn.getNormtype())) {
                            cn.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(cn.getNormtype()));
                        }
                        if (!userSession.isAdmin()) {
                            // The apply flag is only computed for non-admin users, so admin rows
                            // carry no isApply key.
                            cn.put("isApply", applyService.isApply(userSession.getUserGuid(), cn.getRowguid()));
                        }
                        // Set names are joined with commas, e.g. sets named A and B give "A,B";
                        // set guids that resolve to no set are skipped.
                        List<CockpitNormSetRelate> relate=relateservice.findbynormguid(cn.getRowguid());
                        String setname="";
                        if(relate.size()>0) {
                        	for(CockpitNormSetRelate r: relate)
                        	{
                        		CockpitNormSet set=cockpitNormSetService.getCockpitNormSet(r.getSetguid());
                        		if(set!=null) {
                        			setname+=set.getNormSetname()+",";	
                        		}
                        		
                        	}
                        	// Drops the trailing comma; the blank check avoids a substring on an
                        	// empty string when no set was found.
                        	if(StringUtil.isNotBlank(setname)){
                        		setname=setname.substring(0,setname.length()-1);
                        	}
                        	// normsetname is only put when the indicator has at least one set
                        	// relation.
                        	cn.put("normsetname", setname);
                        }
                    }
                    // The count uses the same filter and session values, so the pager matches the
                    // listed rows.
                    int count = cockpitNormService.countMyNormNotInPush(dataBean, true, userSession.getOuGuid(),
                            userSession.isAdmin());
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     *  推送指标
     */
    public void openAdd() {
        // Selected keys are indicator guids; each becomes a new push row with its own UUID and the
        // current time.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitNormPush p = new CockpitNormPush();
            p.setRowguid(UUID.randomUUID().toString());
            p.setNormGuid(sel);
            p.setCreateTime(new Date());
            pushService.insert(p);
        }
        addCallbackParam("msg", "推送成功！");
    }

    /**
     * Created lazily so the page binding and fetchData share one filter object.
     */
    public CockpitNorm getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitNorm();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNorm dataBean) {
        this.dataBean = dataBean;
    }

}
