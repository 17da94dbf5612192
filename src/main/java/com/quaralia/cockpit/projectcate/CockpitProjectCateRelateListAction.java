/*
 * Backs a picker window that lists projects not yet bound, limited to a set of organisational
 * units derived from a cockpit. pageLoad captures the "cockpitguid" and "type" request parameters.
 * The grid's fetchData uses them, together with dataBean as search criteria, to build the unit
 * filter and page the unbound projects. It then rewrites each row's creating unit and status for
 * display. fetchData calls setProjectType on dataBean directly, so the bean must exist, through
 * getDataBean or setDataBean, before the grid loads.
 */
package com.quaralia.cockpit.projectcate;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.service.CockpitService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.peisistence.crud.impl.model.PageData;
import com.quaralia.frame.service.organ.ou.api.IOuService;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.role.api.IRoleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 部件选择窗口后台
 * 
 * 
 */
@RestController("cockpitprojectcaterelatelistaction")
@Scope("request")
public class CockpitProjectCateRelateListAction extends CockpitBaseAction
{

    private CockpitProjectService pservice = new CockpitProjectService();

    @Autowired
    private IOuService ouservice;

    @Autowired
    private IRoleService roleservice;

    private CockpitProject dataBean;

    private String cockpitguid;

    private DataGridModel<CockpitProject> model;

    private String type = "";

    @Override
    public void pageLoad() {
        this.cockpitguid = this.getRequestParameter("cockpitguid");
        this.type = this.getRequestParameter("type");
    }

    public DataGridModel<CockpitProject> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitProject>()
            {

                @Override
                public List<CockpitProject> fetchData(int first, int pageSize, String sortField, String sortOrder) {

                    // The cockpit is re-read on every fetch. If it is not found, ouguid stays
                    // empty and an empty unit list is passed to the query.
                    Cockpit c = new CockpitService().getCockpitByRowguid(cockpitguid);
                    String ouguid = "";
                    if (c != null) {
                        // Admins and holders of the 运营人员 role are scoped from their own base unit;
                        // everyone else is scoped from the cockpit's creating unit.
                        if (userSession.isAdmin() || roleservice.isExistUserRoleName(userSession.getUserGuid(), "运营人员")) {
                            ouguid = userSession.getBaseOUGuid();
                        }
                        else {
                            ouguid = c.getCreateOu();
                        }
                    }

                    if (StringUtil.isNotBlank(ouguid)) {
                        // Expands the starting unit into a unit list and joins the guids as
                        // quoted, comma-separated values. For example, units X and Y give
                        // ",'X','Y'", then the leading comma is dropped to give "'X','Y'".
                        List<FrameOu> oulist = ouservice.listOUByGuid(ouguid, 4);
                        ouguid = "";
                        for (FrameOu frameOu : oulist) {
                            ouguid += ",'" + frameOu.getOuguid() + "'";
                        }
                        ouguid = ouguid.startsWith(",") ? ouguid.substring(1) : ouguid;
                    }

                    // The type filter is written into the search bean only when non-blank, so it
                    // persists for later fetches in the same request.
                    if (StringUtil.isNotBlank(type)) {
                        dataBean.setProjectType(type);
                    }

                    PageData<CockpitProject> pageData = pservice.getUnbindProject(first, pageSize, null, dataBean,
                            ouguid);
                    for (CockpitProject p : pageData.getList()) {
                        FrameOu createOu = ouservice.getOuByOuGuid(p.getCreateOu());
                        // A unit that cannot be found shows as an empty string.
                        p.setCreateOu(createOu != null ? createOu.getOuname() : "");
                        // Every listed row is shown as 待发布, whatever its stored status.
                        p.setStatus("待发布");
                    }

                    this.setRowCount(pageData.getRowCount());
                    return pageData.getList();

                }
            };
        }
        return model;
    }

    public CockpitProject getDataBean() {
        if (dataBean == null) {
            this.dataBean = new CockpitProject();
        }
        return dataBean;
    }

    public void setDataBean(CockpitProject dataBean) {
        this.dataBean = dataBean;
    }

}
