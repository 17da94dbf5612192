/*
 * Shows pushed indicators filtered by name and lets the user cancel pushes one at a time or in
 * bulk. fetchData pages through push records and resolves each row's "liableou" department guid to
 * its name. It sets the row count from a count query with the same name filter. Both delete
 * methods remove push records by their row guid.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormPush;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormPushService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 我推送的指标
 */
@RestController("cockpitnormpushlistaction")
@Scope("request")
public class CockpitNormPushListAction extends CockpitBaseAction
{
    /**
     * 服务
     */
    private CockpitNormPushService pushService = new CockpitNormPushService();
    
    /**
     * 推送指标
     */
    private DataGridModel<CockpitNormPush> model;

    /**
     * 指标名称
     */
    private String normname;

    @Override
    public void pageLoad() {

    }

    /**
     * 数据表格模型
     *
     * @return
     */
    public DataGridModel<CockpitNormPush> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNormPush>() {
                @Override
                public List<CockpitNormPush> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<CockpitNormPush> list = pushService.listMyNorm(first, pageSize, normname);
                    for (CockpitNormPush cn : list) {
                        // Rows with a blank liableou, or one that matches no department, get no
                        // liableouname.
                        if(StringUtil.isNotBlank(cn.getStr("liableou"))) {
                        	FrameOu frameOu = frameOuService9.getOuByOuGuid(cn.getStr("liableou"));
                        	if(frameOu!=null) {
                        		cn.set("liableouname", frameOu.getOuname());
                        	}
                        }
                    }
                    int count = pushService.countMyNorm(normname);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 删除单个
     * 
     * @param rowguid
     */
    public void delete(String rowguid) {
        pushService.delete(rowguid);
        addCallbackParam("msg", "取消推送成功！");
    }

    /**
     * 删除多个
     */
    public void deleteSelect() {
        // Selected keys are push row guids, deleted one by one.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
        	pushService.delete(sel);
        }
        addCallbackParam("msg", "取消推送成功！");
    }

    public String getNormname() {
        return normname;
    }

    /**
     * Bound from the page; the list and the count both filter by it.
     */
    public void setNormname(String normname) {
        this.normname = normname;
    }

}
