/*
 * Shows the details of one column and a paged list of its projects. pageLoad loads the column by
 * the "guid" parameter and replaces its stored unit key and creator key with display names.
 * getDataGridData builds a grid model whose fetchData reads a page of that column's projects,
 * labels each with its category name and a status text, and sets the total row count.
 */
package com.quaralia.cockpit.column;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动端主题明细页面对应的后台
 */
@RestController("cockpitcolumndetailaction")
@Scope("request")
public class CockpitColumnDetailAction extends CockpitBaseAction {
    /**
     * 用户服务类
     */
    private FrameUserService9 frameUserService9 = new FrameUserService9();

    /**
     * ou
     */
    private FrameOuService9 ouservice = new FrameOuService9();
    /**
     * 移动端管理服务类
     */
    private CockpitColumnService service = new CockpitColumnService();
    /**
     * 项目服务类
     */
    private CockpitProjectService projectService = new CockpitProjectService();
    /**
     * 专题分类服务类
     */
    private CockpitProjectCateService cateService = new CockpitProjectCateService();
    /**
     * 专题列表Model
     */
    private DataGridModel<CockpitProject> model;
    /**
     * 移动端主题管理数据类
     */
    private CockpitColumn dataBean = null;

    /**
     * Column key from the request, shared by pageLoad and the grid's fetchData.
     */
    private String rowguid;

    /**
     * 页面初始化
     */
    @Override
    public void pageLoad() {
        rowguid = this.getRequestParameter("guid");
        dataBean = this.service.getCockpitColumnByRowGuid(rowguid);
        // An unknown guid yields an empty bean, so the page still renders.
        if (dataBean == null) {
            dataBean = new CockpitColumn();
        }
        else {
            if (StringUtil.isNotBlank(dataBean.getCreateOu())) {
                // createOu is overwritten with the unit's name for display; if the unit is not
                // found, the key stays in place.
                FrameOu ou = this.ouservice.getOuByOuField("ouguid", dataBean.getCreateOu());
                if (ou != null) {
                    dataBean.setCreateOu(ou.getOuname());
                }
            }

            // createUser is likewise replaced with the user's name, so this bean is for display
            // and not for saving back.
            String createuser = frameUserService9.getName(dataBean.getCreateUser(), null);
            dataBean.setCreateUser(createuser);
        }
    }

    /**
     * 初始化列表
     * 
     * @return
     */
    public DataGridModel<CockpitProject> getDataGridData() {
        // The model is built once per action instance, while fetchData runs for each page request
        // and reads rowguid at the time of the call.
        if (this.model == null) {
            this.model = new DataGridModel<CockpitProject>() {

                @Override
                public List<CockpitProject> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Only the rows from first up to pageSize for this column are fetched, and
                    // each is then decorated in place.
                    List<CockpitProject> projectList = projectService.getCockpitProjectByColumnGuid(first, pageSize,
                            rowguid);

                    for (CockpitProject project : projectList) {
                        // The category name is added as the extra field "projectCate" only when
                        // the category is found.
                        CockpitProjectCate cate = cateService.find(project.getProjectCateGuid());
                        if (cate != null) {
                            project.set("projectCate", cate.getProjectCateName());
                        }

                        String statusText = "";
                        // Status "1" is shown as 启用; any other value, including null, is shown as
                        // 停用.
                        if ("1".equals(project.getStatus())) {
                            statusText = "启用";
                        }
                        else {
                            statusText = "停用";
                        }
                        project.set("statusText", statusText);
                    }

                    // The total is counted separately from the page slice, so the grid can page
                    // across all projects of the column.
                    int count = projectService.getCockpitProjectCountByColumnGuid(rowguid);
                    this.setRowCount(count);
                    return projectList;
                }
            };
        }
        return this.model;
    }

    /**
     * 移动端主题管理数据类
     * 
     * @return dataBean
     */
    public CockpitColumn getDataBean() {
        return dataBean;
    }

    public void setDataBean(CockpitColumn dataBean) {
        this.dataBean = dataBean;
    }

}
