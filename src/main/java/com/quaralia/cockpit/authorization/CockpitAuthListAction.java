/*
 * Request-scoped controller behind a cockpit's authorization list page. pageLoad reads the
 * cockpitguid request parameter and resolves the module name, URL and subsystem type that every
 * operate-log entry uses. It stores these in view data on the first load and reads them back on
 * postback. Two lazily built grid models page through authorizations: one follows the projects
 * matched by dataBean or its chosen category, the other groups users by cockpit. The delete
 * methods remove authorizations at user, project or category scope and then write a log entry. All
 * of them rely on cockpitguid and the dataBean filter as set by pageLoad and the page.
 */
package com.quaralia.cockpit.authorization;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.domain.CockpitAuthorization;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitAuthService;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.sso.client.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 列表页面对应的后台
 * 
 */
@RestController("cockpitauthlistaction")
@Scope("request")
public class CockpitAuthListAction extends BaseController
{
    /**
     * 专题
     */
    private CockpitProjectService service = new CockpitProjectService();
    
    /**
     * 授权
     */
    private CockpitAuthService authService = new CockpitAuthService();
    
    /**
     * 栏目
     */
    private CockpitColumnService columnService = new CockpitColumnService();
    
    /**
     * ou
     */
    private FrameOuService9 ouService = new FrameOuService9();
    
    /**
     * user
     */
    private FrameUserService9 userService = new FrameUserService9();
    
    /**
     * 日志记录需要的名称
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    
    /**
     * 是否系统超管权限
     */
    private boolean isAdmin = false;
    
    /**
     * 当前驾驶舱guid
     */
    private String cockpitguid;
    
    /**
     * Filter for project queries and deletes: pageLoad stamps the request's cockpitguid on it, and
     * its category guid and rowguid choose the scope of the first grid and of the scoped delete.
     */
    private CockpitProject dataBean = new CockpitProject();
    
    /**
     * 模块名称
     */
    private String moduleName;
    
    /**
     * Passed with moduleName and moduleUrl to every insertOperateLog call; it stays empty until
     * pageLoad fills it.
     */
    private String subsystem_type = "";
    
    private String moduleUrl = "";
    
    /**
     * Built once per controller instance; with request scope that means once per request.
     */
    private DataGridModel<CockpitAuthorization> model;
    
    private DataGridModel<Record> model2;
    
    /**
     * 重写父类方法，用来初始化当前页面的一些元素
     *
     */
    @Override
    public void pageLoad() {
        
        cockpitguid = getRequestParameter("cockpitguid");
        addCallbackParam("cockpitguid", cockpitguid);
        dataBean.setCockpitguid(cockpitguid);
        
        if (!isPostback()) {
            // Drops the query string so the module lookup matches on the bare path, e.g. "a/b?x=1"
            // becomes "a/b".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // When no module is registered for the URL, a fixed label serves as both the name
                // and the subsystem type, and the path itself is the module URL.
                moduleName = "内容授权";
                moduleUrl = url;
                subsystem_type = "内容授权";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // On postback the values come back from view data, so the module lookup runs only on
            // the first load.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }
    
    /**
     * 显示该专题及其下所有专题授权人，基于项目维度的授权 授权管理，查看被授权人及其权限
     */
    public DataGridModel<CockpitAuthorization> getDataGridData() {
        
        if (model == null) {
            model = new DataGridModel<CockpitAuthorization>() {
                
                @Override
                public List<CockpitAuthorization> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // The project page and its count always run; when a category is set, both
                    // results are replaced below.
                    List<CockpitProject> projectList = service.listAll(0, 0, dataBean);
                    List<CockpitAuthorization> authList = new ArrayList<>();
                    authList = authService.getUserguidsByProjects(first, pageSize, projectList);
                    int count = authService.countUserguidsByProjects(projectList);
                    //如果选择的是分类
                    if (StringUtil.isNotBlank(dataBean.getProjectCateGuid())) {
                        authList = authService.getUserguidsByCateguid(first, pageSize, dataBean.getProjectCateGuid());
                        count = authService.countUserguidsByCateguid(dataBean.getProjectCateGuid());
                    }
                    // Each row gets a user name and OU name by userguid, which costs two extra
                    // service calls per row.
                    for (CockpitAuthorization auth : authList) {
                        auth.put("username", userService.getUserNameByUserGuid(auth.getUserguid()));
                        auth.put("ouname", ouService.getOuNameByUserGuid(auth.getUserguid()));
                    }
                    // The total comes from whichever branch produced authList, so paging stays
                    // consistent with the rows.
                    this.setRowCount(count);
                    return authList;
                }
            };
        }
        return model;
    }
    
    /**
     * 显示该专题下的授权人及其权限
     */
    public DataGridModel<Record> getDataGridData2() {
        
        if (model2 == null) {
            model2 = new DataGridModel<Record>() {
                
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> authList = authService.getUserguidsWithProjects(first, pageSize, cockpitguid);
                    for (Record auth : authList) {
                        String projectnames = auth.getStr("projectnames");
                        // Long lists are cut at the first ';' at or after index 30. For example, a
                        // 50-character list with ';' at index 34 keeps 34 characters, then "……等",
                        // cnt and "个专题". If no ';' appears from index 30 on, the list is left as
                        // is.
                        if (projectnames != null && projectnames.length() > 40) {
                            int index = projectnames.indexOf(';', 30);
                            if (index >= 0) {
                                auth.put("projectnames",
                                        projectnames.substring(0, index) + "……等" + auth.getStr("cnt") + "个专题");
                            }
                        }
                        auth.put("username", userService.getUserNameByUserGuid(auth.getStr("userguid")));
                        auth.put("ouname", ouService.getOuNameByUserGuid(auth.getStr("userguid")));
                    }
                    // The count is taken by a separate query on the same cockpitguid, not from the
                    // size of the page.
                    this.setRowCount(authService.countUserguidWithProjects(cockpitguid));
                    return authList;
                }
            };
        }
        return model2;
    }
    
    /**
     * 删除
     * 
     * @param userguid
     */
    public void deleteContent(String userguid) {
        // Removes every project authorization the user holds within the current cockpit.
        authService.deleteProjectAuthByUserguid(userguid, cockpitguid);
        insertOperateLog("删除", subsystem_type, "取消授权用户:" + userguid, "cockpit_authorization", null, moduleName,
                moduleUrl);
        addCallbackParam("msg", "删除成功");
    }
    
    /**
     * 删除
     * 
     * @param userguid
     * @param cockpitType
     */
    public void deleteContent(String userguid, String cockpitType) {
        // An unknown or null cockpitType falls through to the whole-cockpit delete at the end.
        if ("project".equals(cockpitType)) {
            authService.deleteProjectAuthByUserguidAndProject(userguid, cockpitguid, dataBean.getRowguid());
        }
        else if ("cate".equals(cockpitType)) {
            authService.deleteProjectAuthByUserguidAndCate(userguid, cockpitguid, dataBean.getProjectCateGuid());
        }
        else {
            authService.deleteProjectAuthByUserguid(userguid, cockpitguid);
        }
        insertOperateLog("删除", subsystem_type, "取消授权用户:" + userguid, "cockpit_authorization", null, moduleName,
                moduleUrl);
        addCallbackParam("msg", "删除成功");
    }
    
    /**
     * 批量删除专题授权人
     */
    public void deleteUser() {
        List<CockpitProject> projectList = service.listAll(0, 0, dataBean);
        // Category authorizations are removed first when a category is set. Only the project-list
        // delete count below decides which message is returned.
        if (StringUtil.isNotBlank(dataBean.getProjectCateGuid())) {
            authService.deleteCateAuthByCateguid(dataBean.getProjectCateGuid());
        }
        int count = authService.deleteProjectAuthByProjectList(projectList);
        // The log entry is written even when nothing was deleted.
        insertOperateLog("删除", subsystem_type, "取消授权用户", "cockpit_authorization", null, moduleName, moduleUrl);
        if (count > 0) {
            addCallbackParam("msg", "取消成功");
        }
        else {
            addCallbackParam("msg", "无授权用户");
        }
        
    }
    
    public CockpitProject getDataBean() {
        // Guards against setDataBean having been given null, so callers always receive a bean.
        if (dataBean == null) {
            dataBean = new CockpitProject();
        }
        return dataBean;
    }
    
    public void setDataBean(CockpitProject dataBean) {
        this.dataBean = dataBean;
    }
}
