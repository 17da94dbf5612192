/*
 * Backs the detail view of one project category. pageLoad loads the category named by the "guid"
 * request parameter and turns its status, parent and creating-unit values into display text. It
 * also stores the comma-joined row guids of the category's authorised projects in the bean's
 * "projectguid" attribute. getDataGridData reads that attribute to page the same projects, so
 * pageLoad must run first in the request. With an unknown guid or no projects, the grid stays
 * empty.
 */
package com.quaralia.cockpit.projectcate;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.sso.client.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 分类管理明细页面对应的后台
 * 
 * 
 */
@RestController("cockpitprojectcatedetailaction")
@Scope("request")
public class CockpitProjectCateDetailAction extends BaseController
{

    private CockpitProjectCateService service = new CockpitProjectCateService();

    private CockpitProjectService pservice = new CockpitProjectService();

    private FrameOuService9 ouservice = new FrameOuService9();

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private CockpitProjectCate dataBean;

    /**
     * Category guid from the request, empty until pageLoad runs; the grid uses it as its category
     * filter.
     */
    private String guid = "";

    private DataGridModel<CockpitProject> model;

    public void pageLoad() {
        this.guid = this.getRequestParameter("guid");
        this.addCallbackParam("createusername", userSession.getDisplayName());
        // An unknown guid yields an empty bean and an early return, so no unit name, no
        // "projectguid" attribute and an empty grid follow.
        dataBean = service.find(guid);
        if (dataBean == null) {
            dataBean = new CockpitProjectCate();
            return;
        }
        FrameOu ou = frameOuService9.getOuByOuGuid(dataBean.getCreateOu());
        if (ou != null) {
            this.addCallbackParam("createouname", ou.getOuname());
        }
        // Status "1" displays as 启用; any other value, null included, displays as 停用. After this
        // step the bean holds display text rather than the stored code.
        if ("1".equals(dataBean.getStatus())) {
            this.dataBean.setStatus("启用");
        }
        else {
            this.dataBean.setStatus("停用");
        }
        if (StringUtil.isNotBlank(dataBean.getPcateguid())) {
            CockpitProjectCate pcate = service.find(dataBean.getPcateguid());
            if (pcate != null) {
                // The parent guid is overwritten under the same key with the parent's name; if the
                // parent is not found, the raw guid stays.
                dataBean.set("pcateguid", pcate.getProjectCateName());
            }
        }

        List<CockpitProject> plist = pservice.getAuthedProjectByCateGuid(dataBean.getRowguid(), "");

        StringBuilder pguid = new StringBuilder();
        for (CockpitProject p : plist) {
            pguid.append(p.getRowguid() + ",");

        }
        // Strips the trailing comma, e.g. projects A and B build "A,B," and store "A,B". An empty
        // list leaves the attribute unset.
        if (StringUtil.isNotBlank(pguid.toString())) {
            dataBean.set("projectguid", pguid.toString().substring(0, pguid.toString().length() - 1));
        }
    }

    public DataGridModel<CockpitProject> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitProject>()
            {

                @Override
                public List<CockpitProject> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<CockpitProject> list = new ArrayList<CockpitProject>();
                    int count = 0;
                    // Without project guids from pageLoad, no query runs and the grid reports 0
                    // rows.
                    if (StringUtil.isNotBlank(dataBean.getStr("projectguid"))) {
                        list = pservice.getAuthedProjectByCateGuid(guid, "", dataBean.getStr("projectguid"));
                        // The total comes from a separate count query with the same filters, so
                        // paging shows the full size and not just this page.
                        count = pservice.countAuthedProjectByCateGuid(guid, "", dataBean.getStr("projectguid"));
                        for (CockpitProject p : list) {
                            // The creating-unit guid is replaced in place by the unit name; an
                            // unknown unit keeps the guid.
                            FrameOu createOu = ouservice.getOuByOuGuid(p.getCreateOu());
                            if (createOu != null) {
                                p.setCreateOu(createOu.getOuname());
                            }
                            // A missing bind time is shown as the current time.
                            if (p.getBindTime() == null) {
                                p.setBindTime(new Date());
                            }
                            // Codes 0, 1 and 2 map to 待发布, 已发布 and 待审核; any other status is left
                            // as stored.
                            if ("0".equals(p.getStr("status"))) {
                                p.set("status", "待发布");
                            }
                            else if ("1".equals(p.getStr("status"))) {
                                p.set("status", "已发布");
                            }
                            else if ("2".equals(p.getStr("status"))) {
                                p.set("status", "待审核");
                            }
                        }

                    }
                    this.setRowCount(count);
                    return list;

                }
            };
        }
        return model;
    }

    public CockpitProjectCate getDataBean() {
        // Lazily creates an empty bean so page bindings never receive null.
        if (dataBean == null) {
            this.dataBean = new CockpitProjectCate();
        }
        return dataBean;
    }

    public void setDataBean(CockpitProjectCate dataBean) {
        this.dataBean = dataBean;
    }

}
