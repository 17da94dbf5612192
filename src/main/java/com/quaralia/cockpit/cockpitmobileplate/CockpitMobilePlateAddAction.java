/*
 * Backs the page that creates a mobile cockpit plate. pageLoad finds the menu module used for
 * operation logging and, on first load, creates a row guid that it keeps in view data. save then
 * inserts or updates the plate and links category records to that guid. The action is
 * request-scoped, so every value that must outlive one request (module name, URL, subsystem label,
 * row guid) goes through view data rather than fields. getCockpitProject fills the project
 * dropdown for the user's OU, and removeCate deletes a category only when
 * getStartCardListBycateguid returns no cards for it.
 */
package com.quaralia.cockpit.cockpitmobileplate;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCardCate;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardCateService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitmobileplate.domain.CockpitMobilePlate;
import com.quaralia.cockpit.cockpitmobileplate.service.CockpitMobilePlateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.shiro.util.CollectionUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitmobileplateaddaction")
@Scope("request")
public class CockpitMobilePlateAddAction extends
        CockpitBaseAction
{
    private CockpitMobilePlateService service = new CockpitMobilePlateService();

    private CockpitProjectService projectService = new CockpitProjectService();

    private List<SelectItem> projectList = new ArrayList<SelectItem>();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitMobileCardCateService cateService = new CockpitMobileCardCateService();
    
    private CockpitMobileCardService cardService = new CockpitMobileCardService();
    
    /**
     * pageLoad replaces this on every request with a fresh plate whose order is 0 and whose OU is
     * the session user's OU.
     */
    private CockpitMobilePlate dataBean = null;
    
    //记录用户操作的措施
    private String moduleName;
    
    /**
     * Set together with moduleName and moduleUrl on first load and restored from view data on
     * postbacks; all three are passed to insertOperateLog.
     */
    private String subsystem_type = "";
    
    private String moduleUrl = "";
    
    /**
     * Read from the request on every load, postbacks included, and copied onto the plate in save.
     */
    private String projectguid = "";
    
    @Override
    public void pageLoad() {
        projectguid = getRequestParameter("projectguid");
        if (!isPostback()) {
            // Drops the query string so the module lookup matches the bare path; for example,
            // /plateadd?projectguid=p1 becomes /plateadd.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);                     
            }
            else{
                // When no module is registered for the path, the fixed label serves as both module
                // name and subsystem, and the path itself serves as the URL.
                moduleName = "移动驾驶舱管理-驾驶舱管理-版块管理-新增版块";
                moduleUrl = url;
                subsystem_type = "移动驾驶舱管理-驾驶舱管理-版块管理-新增版块";
            }
            addViewData("moduleName", this.moduleName);
            addViewData("moduleUrl", this.moduleUrl);
            addViewData("subsystem_type", this.subsystem_type);
            // A new guid for each first load, kept in view data so that save uses the same value
            // across postbacks as the new plate's row guid and as the plate guid of its
            // categories.
            String rowguid = UUID.randomUUID().toString();
            addViewData("rowguid", rowguid);
        }
        else{
            // The action instance is new for each request, so the logging values come back from
            // view data instead of fields.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        dataBean = new CockpitMobilePlate();
        dataBean.setOrderNum(0);
        dataBean.setBelongOuGuid(userSession.getOuGuid());
    }
    
    public List<SelectItem> getCockpitProject() {
        projectList = new ArrayList<SelectItem>();
        // Lists projects for the plate's OU, which pageLoad set to the session user's OU; each
        // item's value is projecguid and its label is "category-name", for example
        // "Finance-Budget".
        List<Record> list = projectService.getCockpitProjectByOu(dataBean.getBelongOuGuid());
        for (Record r : list) {
            projectList.add(
                    new SelectItem(r.get("projecguid"), r.get("projectcatename") + "-" + r.get("projectname")));
        }
        return projectList;
    }
    
    public void save(String cateNames){
        // Project, creator and OU are overwritten from the request and session on every save,
        // whatever the page bound.
        dataBean.setProjectGuid(projectguid);
        dataBean.setCreateUserGuid(userSession.getUserGuid());
        dataBean.setBelongOuGuid(userSession.getOuGuid());
        // A blank row guid marks a new plate; the insert branch checks for a duplicate name with
        // an empty exclusion guid, while the update branch excludes the plate's own guid.
        if (StringUtil.isBlank(dataBean.getRowGuid())){
            if (StringUtil.isNotBlank(dataBean.getProjectGuid()) && service.isExistName(dataBean.getProjectGuid(),
                    dataBean.getPlateName(), "")) {
                addCallbackParam("error", "同一专题下版块名称不能重复！");
                return;
            }
            // The new code is derived from the last stored one: none stored gives zbj001; one
            // ending in ZZZ, such as zbjZZZ, is reused with a warning; otherwise getNextApiCode
            // derives it, for example from zbj001.
            String lastApiCode = service.getLastApiCode();
            if(StringUtil.isBlank(lastApiCode)) {
                lastApiCode = "zbj001";
                dataBean.setApiCode(lastApiCode);
            }
            else {
                try {
                    // A code shorter than three characters makes substring throw, and so does
                    // anything getNextApiCode rejects; either way the catch adds a warning and the
                    // insert still goes ahead.
                    int len = lastApiCode.length();
                    String lastThreeCode = lastApiCode.substring(len-3,len);
                   //判断后三位码如果是ZZZ，则提醒超过上限，数据库插入值仍为最后一条的code
                    if("ZZZ".equals(lastThreeCode)) {
                        dataBean.setApiCode(lastApiCode);
                        addCallbackParam("warn", "注意：apiCode已超过上限！");
                    }
                    //如果传入的值不符合要求，捕获异常后弹出提醒
                    else {
                        dataBean.setApiCode(getNextApiCode(lastApiCode));
                    }                  
                }catch (Exception e) {
                    addCallbackParam("warn", "传入的apiCode不符合规范！");
                    e.printStackTrace();
                }
            }                     
            // The row guid comes from view data, the same guid the categories below are linked to.
            dataBean.setRowGuid(getViewData("rowguid"));
            dataBean.setStatus("0");
            service.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了版块，版块名称:" + dataBean.getPlateName(),
                    "cockpit_mobile_plate", null, moduleName, moduleUrl);
        } else {
            if (StringUtil.isNotBlank(dataBean.getProjectGuid())
                    && service.isExistName(dataBean.getProjectGuid(), dataBean.getPlateName(), dataBean.getRowGuid())) {
                addCallbackParam("msg", "同一专题下版块名称不能重复！");
                return;
            }          
            dataBean.setStatus("0");
            service.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了版块，版块名称:" + dataBean.getPlateName(),
                    "cockpit_mobile_plate", null, moduleName, moduleUrl);
        }
        // Names are inserted as given, a name repeated in the input only once.
        // String.split drops trailing empty pieces but keeps empty ones between two ";".
        if(StringUtil.isNotBlank(cateNames)) {
            String[] cateNameArray = cateNames.split(";");
            List<String> cateNameList = new ArrayList<String>();
            for (int i = 0; i < cateNameArray.length; i++) {
                if (cateNameList.contains(cateNameArray[i])) {
                    continue;
                }
                cateNameList.add(cateNameArray[i]);
                // Each name gets a fresh guid and the view-data row guid as its plate guid, tying
                // it to the plate saved above.
                CockpitMobileCardCate cate = new CockpitMobileCardCate();
                cate.setCardCateName(cateNameArray[i]);
                cate.setRowguid(UUID.randomUUID().toString());
                cate.setPlateGuid(getViewData("rowguid"));
                cateService.insert(cate);
            }
        }           
        // Reached after either branch; a warn parameter set during apiCode handling is sent
        // alongside this message.
        addCallbackParam("msg", "保存成功！");
    }
    
    public void removeCate(String categuid) {
        if (StringUtil.isNotBlank(categuid)) {
            // The category is deleted only when this returns null or an empty list (Shiro's
            // isEmpty is true for both); otherwise the page gets an err message and nothing
            // changes.
            List<CockpitMobileCard> cardList = cardService.getStartCardListBycateguid(categuid, null);
            if (!CollectionUtils.isEmpty(cardList)) {
                addCallbackParam("err", "当前专题分类下已经存在专题，请先于配置专题页面解除绑定。");
            }
            else {
                cateService.deleteByGuid(categuid);
                addCallbackParam("msg","删除成功");
            }
        }
        else {
            // A blank guid has nothing to delete and still reports success.
            addCallbackParam("msg","删除成功");
        }
    }

    public CockpitMobilePlate getDataBean() {
        // Created on demand so page binding never receives null.
        if (dataBean == null) {
            dataBean = new CockpitMobilePlate();
        }
        return dataBean;
    }
    
    public void setDataBean(CockpitMobilePlate dataBean) {
        this.dataBean = dataBean;
    }
    
    
}
