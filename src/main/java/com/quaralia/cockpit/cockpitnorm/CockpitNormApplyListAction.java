/*
 * Backs the list of indicators for the current user's applications. pageLoad tells the page
 * whether the user is an admin; the grid model pages through cockpitNormService.listMyNorm with
 * the bound dataBean as filter, then adds to each row display texts, the domain name, the
 * creator's name and unit and, for non-admins, whether the user has already applied for that
 * indicator. The total row count comes from countMyNorm called with the same filter arguments.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 我的指标申请列表
 * 
 */
@RestController("cockpitnormapplylistaction")
@Scope("request")
public class CockpitNormApplyListAction extends CockpitBaseAction {

    private CockpitNorm dataBean;

    private DataGridModel<CockpitNorm> model;

    private CockpitNormDomainService9 domainService = new CockpitNormDomainService9();
    
    private CockpitNormApplyService applyService = new CockpitNormApplyService();
    
    private FrameUserService9 userservice = new FrameUserService9();
    private FrameOuService9 ouservice = new FrameOuService9();

    @Override
    public void pageLoad() {
        addCallbackParam("isAdmin", userSession.isAdmin());
    }

    /**
     * 指标列表
     * 
     */
    public DataGridModel<CockpitNorm> getDataGridData() {
        // The model is created once per request; each fetch queries with the current dataBean.
        if (model == null) {
            model = new DataGridModel<CockpitNorm>() {
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {

                    List<CockpitNorm> list = cockpitNormService.listMyNorm(first, pageSize, dataBean, false,
                            userSession.getOuGuid(), userSession.isAdmin());
                    // Rows are decorated in place before being returned, so every added key
                    // appears in the grid data.
                    for (CockpitNorm cn : list) {
                        // Only "1" shows as 启用; any other status, including null, shows as 停用.
                        cn.put("statusText", "1".equals(cn.getStatus()) ? "启用" : "停用");
                        cn.put("isneedwarningText", "1".equals(cn.getIsNeedWarning()) ? "是" : "否");
                        
                        if (StringUtil.isNotBlank(cn.getNormtype())) {
                            // normtypeText is only added when a type is set, so rows without one
                            // lack the key.
                            cn.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(cn.getNormtype()));
                        }
                        cn.put("normdomain", domainService.getPastCateName(cn.getNormdomain()));

                        //非管理员时判断当前指标是否已被申请
                        if(!userSession.isAdmin()) {
                            // One isApply lookup runs per row for the current user.
                            cn.put("isApply", applyService.isApply(userSession.getUserGuid(), cn.getRowguid()));
                        }
                        // The creator is found by user GUID; when no user matches, neither
                        // username nor ouname is set.
                        FrameUser user = userservice.getUserByUserField("userguid", cn.getCreateUserGuid());
                        if(user != null) {
                            cn.put("username", user.getDisplayName());
                            cn.put("ouname", ouservice.getOuNameByUserGuid(cn.getCreateUserGuid()));
                        }
                        
                    }
                    // The count uses the same filter, flag, unit and admin arguments as listMyNorm
                    // so the total matches the listed rows.
                    int count = cockpitNormService.countMyNorm(dataBean, false, userSession.getOuGuid(),
                            userSession.isAdmin());
                    this.setRowCount(count);
                    return list;
                }
            };
        }

        return model;
    }

    public CockpitNorm getDataBean() {
        // An empty bean is created on first access so the page's filter fields have an object to
        // bind to.
        if (dataBean == null) {
            dataBean = new CockpitNorm();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNorm dataBean) {
        this.dataBean = dataBean;
    }

}
