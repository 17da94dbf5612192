/*
 * Backs a dialog that binds projects to one cockpit column. pageLoad reads columnguid and categuid
 * from the request and loads the column. The grid lists projects the service reports as unbound
 * for that column's cockpit, filtered by dataBean. bind attaches each selected project to the
 * column, to the column's cockpit and to the category. Both the grid and bind rely on the fields
 * that pageLoad sets.
 */
package com.quaralia.cockpit.column;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitprojectbindaction")
@Scope("request")
public class CockpitProjectBindAction extends BaseController
{
    private CockpitProjectService projectService = new CockpitProjectService();
    private CockpitColumnService columnService = new CockpitColumnService();
    /**
     * pageLoad replaces this with the lookup result, which may be null. The grid checks for null
     * before using it.
     */
    private CockpitColumn column = new CockpitColumn();
    private CockpitProject dataBean = new CockpitProject();
    private String categuid = "";

    private String columnguid = "";

    private DataGridModel<CockpitProject> model;

    public void pageLoad() {
        columnguid = getRequestParameter("columnguid");
        column = columnService.getCockpitColumnByRowGuid(columnguid);
        categuid = getRequestParameter("categuid");
    }

    public DataGridModel<CockpitProject> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitProject>()
            {
                @Override
                public List<CockpitProject> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Without a column, an empty cockpit guid is passed to both the
                    // unbound-project query and the count.
                    String cockpitguid = "";
                    if (column != null) {
                        cockpitguid = column.getCockpitguid();
                    }
                    // The page slice and the total count use the same cockpit guid and dataBean
                    // filter, so the row count matches the listed set. sortField and sortOrder are
                    // not used.
                    List<CockpitProject> list = projectService.getUnbindProject(first, pageSize, cockpitguid,
                            dataBean);
                    for (CockpitProject project : list) {
                        // Adds display-only fields. Source type text comes from the enum lookup.
                        // Status "1" maps to the enabled text, and any other value, including
                        // null, maps to the disabled text.
                        project.put("sourcetypetext",
                                CockpitConstant.ProjectSourceTypeEnum.getValueByKey(project.getSourceType()));
                        project.put("statustext", "1".equals(project.getStatus()) ? "启用" : "停用");
                    }
                    int count = projectService.countUnbindProject(cockpitguid, dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 绑定选中
     */
    public void bind() {
        // Selected keys are treated as project row guids. Keys with no matching project are
        // skipped silently.
        List<String> select = getDataGridData().getSelectKeys();
        for (String projectguid : select) {
            CockpitProject project = projectService.getCockpitProject(projectguid);
            if (project == null) {
                continue;
            }
            // The column is reloaded for each project. If it is missing, the project's cockpit
            // guid stays unchanged, but the column and category guids are still written.
            CockpitColumn column = columnService.getCockpitColumnByRowGuid(columnguid);
            if (column != null) {
                project.setCockpitguid(column.getCockpitguid());
            }
            project.setColumnGuid(columnguid);
            project.setProjectCateGuid(categuid);
            projectService.update(project);
        }
        // Success is reported even when the selection was empty or every project was skipped.
        addCallbackParam("msg", "绑定成功");
    }

    public CockpitProject getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitProject();
        }
        return dataBean;
    }

    public void setDataBean(CockpitProject dataBean) {
        this.dataBean = dataBean;
    }

}
