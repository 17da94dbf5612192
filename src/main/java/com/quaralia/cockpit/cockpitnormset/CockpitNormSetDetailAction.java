/*
 * Request-scoped backend for the indicator category detail page. pageLoad loads the category named
 * by the "guid" parameter, or an empty object when none is found, and adds display-only values:
 * owning unit name, open status text, parent category name and creator name. getDataGridData pages
 * through the indicators of that category, labels each row for display, and takes the total row
 * count from a separate count query.
 */
package com.quaralia.cockpit.cockpitnormset;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标分类详情页面对应的后台
 */
@RestController("cockpitnormsetdetailaction")
@Scope("request")
public class CockpitNormSetDetailAction extends CockpitBaseAction
{
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    private FrameOuService9 ouservice = new FrameOuService9();
    private CockpitNormSetService service = new CockpitNormSetService();
    /**
     * 表格对象
     */
    private DataGridModel<CockpitNorm> model;
    /**
     * 实体对象
     */
    private CockpitNormSet dataBean = null;
    /**
     * 分类guid
     */
    private String rowguid;
    /**
     * 创建人姓名
     */
    private String createusername;
    
    @Override
    public void pageLoad() {
        rowguid = getRequestParameter("guid");
        // When no category matches, a blank object is used so the page still has a bean to bind,
        // and none of the display values are added.
        dataBean = service.getCockpitNormSet(rowguid);
        if (dataBean == null) {
            dataBean = new CockpitNormSet();
        }
        else {
           if (StringUtil.isNotBlank(dataBean.getBelongOuGuid())) {
                FrameOu ou = ouservice
                        .getOuByOuField("ouguid", dataBean.getBelongOuGuid());
                if (ou != null) {
                    dataBean.put("belongouname", ou.getOuname());
                }
            }
            //设置状态名
            if ("1".equals(dataBean.getIsOpen())) {
                dataBean.put("openstatus", "公开");
            }
            else if ("0".equals(dataBean.getIsOpen())) {
                dataBean.put("openstatus", "私有");
            }
            //设置上一层级
            String parentguid = dataBean.getParentguid();
            // The parent's name is shown only when the parent guid is set and that category still
            // exists.
            if (StringUtil.isNotBlank(parentguid)) {
                CockpitNormSet cockpitNormSet = service.getCockpitNormSet(parentguid);
                if (cockpitNormSet != null) {
                    dataBean.put("parentName", cockpitNormSet.getNormSetname());
                }
            }
            // Resolves the creator's display name from the stored user guid.
            createusername = frameUserService9.getName(dataBean.getCreateUserGuid(), null);
        }
    }
    
    /**
     * 获取表格数据
     * @return 数据构建对象
     */
    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>() {
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize,
                        String sortField, String sortOrder) {
                    CockpitNorm cockpitNorm = new CockpitNorm();
                    if (StringUtil.isNotBlank(rowguid)) {
                        cockpitNorm.setSetguid(rowguid);
                    }
                    else {
                        cockpitNorm.set("addset", "1");
                    }
                    // cockpitNormService is not declared here, so it is inherited from
                    // CockpitBaseAction; the query pages by category guid using the first-row
                    // offset and page size.
                    List<CockpitNorm> list = cockpitNormService.getCockpitNormListByNormSetGuid(rowguid, first, pageSize);
                    for (CockpitNorm norm : list) {
                        // Every row is labelled as self-built; status "1" shows as enabled and any
                        // other value, null included, as disabled.
                        norm.put("source", "自建");
                        norm.put("statusText", "1".equals(norm.getStatus()) ? "启用" : "停用");
                        // The type label is looked up in NormTypeEnum only when a type is set.
                        if (StringUtil.isNotBlank(norm.getNormtype())) {
                            norm.put("normtypeText", CockpitConstant.NormTypeEnum
                                    .getValueByKey(norm.getNormtype()));
                        }
                    }
                    // The total comes from a separate count query by the same guid, so the grid
                    // knows the full row count, not just this page's.
                    int count = cockpitNormService.getCockpitNormCountByNormSetGuid(rowguid);
                    setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }
    
    public String getCreateusername() {
        return createusername;
    }
    
    public void setCreateusername(String createusername) {
        this.createusername = createusername;
    }
    
    public CockpitNormSet getDataBean() {
        return dataBean;
    }
    
    public void setDataBean(CockpitNormSet dataBean) {
        this.dataBean = dataBean;
    }
}
