/*
 * Backs the page that creates or edits one API record under a category. pageLoad reads the guid
 * and categuid parameters, resolves the menu module once and keeps it in view data. It then builds
 * a new record with defaults or loads the existing one, and takes the owning unit from the
 * category when categuid is given. authorize refuses edits that the service's right check denies.
 * save inserts or updates after a name check within the category and writes an operation log each
 * time. Two option lists feed the form: fixed request methods, and the operations read from a WSDL
 * address.
 */
package com.quaralia.cockpit.cockpitapi;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiCate;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiCateService;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.cockpit.util.WAWsdlUtil;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.web.WebUtil;
import com.quaralia.frame.service.organ.ou.api.IOuService;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.wsdl.WSDLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * API信息表 新增页面对应的后台
 *
 */
@RestController("cockpitapiinfoaddaction")
@Scope("request")
public class CockpitApiInfoAddAction extends CockpitBaseAction
{
    /**
     * api信息表 service
     */
    private CockpitApiInfoService service = new CockpitApiInfoService();

    private CockpitApiCateService cateservice = new CockpitApiCateService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Injected by Spring, unlike the services above that are created with new; used to look up the
     * category's unit name.
     */
    @Autowired
    private IOuService ouservice;

    /**
     * API信息表实体对象
     */
    private CockpitApiInfo dataBean = null;

    private List<SelectItem> requestModel;

    /**
     * Cached WSDL operation options, built on the first getWebServiceMethodList call.
     */
    private List<SelectItem> webserviceMethodListModel;

    /**
     * Blank means a new record, otherwise it is the guid of the record being edited.
     */
    private String rowguid = "";

    /**
     * Category guid from the categuid parameter; save uses it as a new record's category and in
     * that record's name check.
     */
    private String categuid = "";

    // 点击按钮模块
    private String moduleName;

    /**
     * 功能型菜单 标志
     */
    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        rowguid = getParameter("guid");
        categuid = getParameter("categuid");
        // Module values are looked up once and kept in view data; postbacks read them back
        // instead.
        if (!isPostback()) {
            String url = getVisitUrl().split("\\?")[0];
            // 获取功能型菜单名称
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // With no matching menu module, a fixed path string serves as both name and
                // subsystem type, and the bare URL serves as the module URL.
                moduleName = "指标工厂-指标管理-API管理-新增API";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-API管理-新增API";
            }

            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // New record defaults: order 0, request type 2 (POST in the getRequestType list), and URL
        // type and content type 0.
        if (StringUtil.isBlank(rowguid)) {
            dataBean = new CockpitApiInfo();
            dataBean.setOrderNum(0);
            dataBean.setRequestType("2");
            dataBean.setApiUrlType("0");
            dataBean.setContentType("0");
        }
        else {
            dataBean = service.getCockpitApiInfo(rowguid);
        }

        // When categuid is present, the record takes the category's unit, replacing a loaded
        // record's unit as well, and the unit name is sent back. A category that is null or empty
        // leaves the record unchanged.
        if (StringUtil.isNotBlank(categuid)) {
            CockpitApiCate cate = cateservice.getCockpitApiCate(categuid);
            if (cate != null && !cate.isEmpty()) {
                dataBean.setOuGuid(cate.getOuguid());
                addCallbackParam("ouname", ouservice.getOuByOuGuid(cate.getOuguid()).getOuname());
            }
        }
    }

    @Override
    public String authorize(String cmd) {
        // Reads guid itself rather than relying on pageLoad's copy. Only edits are checked; with a
        // blank guid the base authorize alone decides.
        rowguid = getParameter("guid");
        if (StringUtil.isNotBlank(rowguid)
                && !service.checkRight(rowguid, userSession.isAdmin(), userSession.getUserGuid())) {
            // Returning this message skips the call to the base authorize.
            return "此账号无修改权限";
        }
        return super.authorize(cmd);
    }

    /**
     * 新增或者修改保存方法
     */
    public void save() {
        // Insert: the name is checked within categuid from the request, which also becomes the
        // record's category; the record is marked public and owned by the current user.
        if (StringUtil.isBlank(rowguid)) {
            if (service.isExistName(categuid, dataBean.getServiceName(), "")) {
                addCallbackParam("msg", "同一分类下服务名称不能重复！");
                return;
            }
            dataBean.setRowguid(UUID.randomUUID().toString());
            dataBean.setOperateDate(new Date());
            dataBean.setCategoryGuid(categuid);
            dataBean.setUserGuid(userSession.getUserGuid());
            dataBean.setIsPublic("true");
            service.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了API,名称:" + dataBean.getServiceName(), "cockpit_apiinfo", null,
                    moduleName, moduleUrl);
            addCallbackParam("msg", "保存成功！");
        }
        else {
            // Update: the check uses the record's stored category and passes its own rowguid. Only
            // the operate date is restamped, and the user guid stays as stored.
            if (service.isExistName(dataBean.getCategoryGuid(), dataBean.getServiceName(), dataBean.getRowguid())) {
                addCallbackParam("msg", "同一分类下服务名称不能重复！");
                return;
            }
            dataBean.setOperateDate(new Date());
            service.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了API,名称:" + dataBean.getServiceName(), "cockpit_apiinfo", null,
                    moduleName, moduleUrl);
            addCallbackParam("msg", "修改成功！");
        }
    }

    public List<SelectItem> getWebServiceMethodList() {
        // wsdlUrl is read on every call, but only the first call's value takes effect, because the
        // list is cached after that.
        String wsdlUrl = WebUtil.getRequestParameter(request, "wsdlUrl");
        if (webserviceMethodListModel == null) {
            webserviceMethodListModel = new ArrayList<SelectItem>();
            if (StringUtil.isNotBlank(wsdlUrl)) {
                List<String> operationList = new ArrayList<>();
                try {
                    // Operation names are appended into operationList; on WSDLException the trace
                    // is printed and the loop below uses whatever the list holds, possibly
                    // nothing.
                    WAWsdlUtil.getOperationList(wsdlUrl, operationList);
                }
                catch (WSDLException e) {
                    e.printStackTrace();
                }
                for (String operationName : operationList) {
                    // Each operation name serves as both the option value and its label.
                    webserviceMethodListModel.add(new SelectItem(operationName, operationName));
                }
            }
        }
        return webserviceMethodListModel;
    }

    /**
     * Same fixed options as on the category page: 1 GET, 2 POST, 3 GET/POST, built once per
     * instance.
     */
    public List<SelectItem> getRequestType() {
        if (requestModel == null) {
            requestModel = new ArrayList<>();
            requestModel.add(new SelectItem("1", "GET"));
            requestModel.add(new SelectItem("2", "POST"));
            requestModel.add(new SelectItem("3", "GET/POST"));
        }
        return requestModel;
    }

    public CockpitApiInfo getDataBean() {
        return dataBean;
    }

    public void setDataBean(CockpitApiInfo dataBean) {
        this.dataBean = dataBean;

    }
}
