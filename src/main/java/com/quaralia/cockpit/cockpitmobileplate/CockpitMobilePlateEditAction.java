/*
 * Backs the page that edits an existing plate and its card categories. pageLoad loads the plate
 * named by the guid parameter and sends its categories to the page as JSON, then keeps module
 * details and a fresh row guid in view data across postbacks, as the add page does. save writes
 * the plate and then syncs its categories by name against a semicolon-separated list. editCate
 * renames one category, and removeCate deletes each given category for which
 * getStartCardListBycateguid returns no cards. It extends BaseController and does not overwrite
 * the project, creator or OU fields before saving.
 */
package com.quaralia.cockpit.cockpitmobileplate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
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
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.shiro.util.CollectionUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitmobileplateeditaction")
@Scope("request")
public class CockpitMobilePlateEditAction extends
        BaseController
{
    private CockpitMobilePlateService service = new CockpitMobilePlateService();

    private CockpitProjectService projectService = new CockpitProjectService();

    private CockpitMobileCardCateService cateService = new CockpitMobileCardCateService();

    private List<SelectItem> projectList = new ArrayList<SelectItem>();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    
    private CockpitMobileCardService cardService = new CockpitMobileCardService();
    
    private CockpitMobilePlate dataBean = null;
    
    //记录用户操作的措施
    private String moduleName;
    
    private String subsystem_type = "";
    
    private String moduleUrl = "";
    

    /**
     * The plate guid from the request; when it is blank, no plate is loaded and no cates callback
     * is sent.
     */
    private String guid = "";
    
    /**
     * categuid and cardcatename are set through their setters from the page and read by editCate.
     */
    private String categuid = "";
    
    private String cardcatename = "";

    public void pageLoad() {
        guid = getRequestParameter("guid");       
        if (StringUtil.isNotBlank(guid)) {
            dataBean = service.getCockpitMobilePlate(guid);
            List<CockpitMobileCardCate> cateList = cateService
                    .getCardCateListByPalteGuid(dataBean.getRowGuid());
            // The cates value is a JSON array with one {guid, name} object per category, for
            // example [{"guid":"g1","name":"A"}].
            JSONArray cateArray = new JSONArray();
            for (CockpitMobileCardCate cate : cateList) {
                JSONObject cateObject = new JSONObject();
                cateObject.put("guid", cate.getRowguid());
                cateObject.put("name", cate.getCardCateName());
                cateArray.add(cateObject);
            }
            this.addCallbackParam("cates", cateArray.toJSONString());
        }
        
        // Same module lookup and fallback labels as the add page; only the first load resolves
        // them, and postbacks restore them from view data.
        if (!isPostback()) {
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);                     
            }
            else{
                moduleName = "移动驾驶舱管理-驾驶舱管理-版块管理-新增版块";
                moduleUrl = url;
                subsystem_type = "移动驾驶舱管理-驾驶舱管理-版块管理-新增版块";
            }
            addViewData("moduleName", this.moduleName);
            addViewData("moduleUrl", this.moduleUrl);
            addViewData("subsystem_type", this.subsystem_type);
            // The new guid is used only when save finds a plate with no row guid.
            String rowguid = UUID.randomUUID().toString();
            addViewData("rowguid", rowguid);
        }
        else{
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }
    
    public List<SelectItem> getCockpitProject() {
        projectList = new ArrayList<SelectItem>();
        // Relies on dataBean, which pageLoad loads only when a guid was given.
        List<Record> list = projectService.getCockpitProjectByOu(dataBean.getBelongOuGuid());
        for (Record r : list) {
            projectList.add(
                    new SelectItem(r.get("projecguid"), r.get("projectcatename") + "-" + r.get("projectname")));
        }
        return projectList;
    }
    
    public void save(String cateNames) {
        // A blank row guid takes the insert branch, where the view-data guid serves both as the
        // duplicate-check exclusion and as the new row guid.
        if (StringUtil.isBlank(dataBean.getRowGuid())){
            if (StringUtil.isNotBlank(dataBean.getProjectGuid())
                    && service.isExistName(dataBean.getProjectGuid(), dataBean.getPlateName(), getViewData("rowguid"))) {
                addCallbackParam("msg", "同一专题下版块名称不能重复！");
                return;
            }
            dataBean.setRowGuid(getViewData("rowguid"));
            dataBean.setStatus("0");
            service.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了版块，版块名称:" + dataBean.getPlateName(),
                    "cockpit_mobile_plate", null, moduleName, moduleUrl);
        } else {
            // The update branch excludes the plate's own guid, so keeping the plate's current name
            // is not reported as a duplicate.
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
        // Categories are synced only for a non-blank list; a blank list leaves existing categories
        // untouched.
        if (StringUtil.isNotBlank(cateNames)) {
            String[] cateNameArray = cateNames.split(";");
            // Existing categories are compared by name: those missing from the new list are
            // deleted, and the rest are recorded so they are not inserted again. For example, old
            // categories A and B with the input "B;C;C" delete A, keep B and insert C once.
            List<CockpitMobileCardCate> oldCate = cateService.getCardCateListByPalteGuid(dataBean.getRowGuid());
            List<String> cateNameList = new ArrayList<String>();
            for (CockpitMobileCardCate old : oldCate) {
                // contains compares with String.equals, so names that differ in case or
                // surrounding spaces count as different categories.
                boolean isIn = Arrays.asList(cateNameArray).contains(old.getCardCateName());
                if (!isIn) {
                    cateService.deleteByGuid(old.getRowguid());
                }
                else {
                    cateNameList.add(old.getCardCateName());
                }
            }
            for (int i = 0; i < cateNameArray.length; i++) {
                // Each inserted name is added to cateNameList, so a new name repeated in the input
                // is inserted only once.
                if(!cateNameList.contains(cateNameArray[i])) {
                    CockpitMobileCardCate cate = new CockpitMobileCardCate();
                    cate.setCardCateName(cateNameArray[i]);
                    cate.setRowguid(UUID.randomUUID().toString());
                    // New categories are linked to the saved plate's row guid.
                    cate.setPlateGuid(dataBean.getRowGuid());
                    cateService.insert(cate);
                    cateNameList.add(cateNameArray[i]);
                }
            }          
        }           
        addCallbackParam("msg", "保存成功！");
    }
    
    public void editCate() {
        // A blank categuid skips the update but still reports success.
        if (StringUtil.isNotBlank(categuid)) {
            CockpitMobileCardCate cate = cateService.getCardCate(categuid);
            // Only the name changes; every other field of the loaded category is written back as
            // read.
            cate.setCardCateName(cardcatename);
            cateService.update(cate);
        }
        addCallbackParam("msg", "修改成功！");
    }
    
    public CockpitMobilePlate getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitMobilePlate();
        }
        return dataBean;
    }
    
    public void removeCate(String categuids) {
        if (StringUtil.isNotBlank(categuids)) {
            // Each guid is handled on its own: categories that still have cards are kept and their
            // names collected, and the rest are deleted, so one call can delete some categories
            // and keep others.
            String[] str = categuids.split(";");
            String cardName = "";
            for(String categuid : str ) {
                List<CockpitMobileCard> cardList = cardService.getStartCardListBycateguid(categuid,null);
                if(!CollectionUtils.isEmpty(cardList)) {
                    // Names accumulate with a trailing "、"; for example, keeping categories A and
                    // B gives "A、B、".
                    cardName = cardName + cateService.getCardCate(categuid).getCardCateName()+ "、";
                }    
                else {
                    cateService.deleteByGuid(categuid);
                }
                // Set again after every guid once any name has been collected, so the message
                // finally sent lists all collected names; this method sets no success message.
                if(StringUtil.isNotBlank(cardName)) {
                    addCallbackParam("err", "卡片分类：" + cardName + "下已经存在卡片，删除前请先于配置卡片页面解除绑定。");
                }
            }
        }         
   }

    public void setDataBean(CockpitMobilePlate dataBean) {
        this.dataBean = dataBean;
    }

    public String getCateguid() {
        return categuid;
    }

    public void setCateguid(String categuid) {
        this.categuid = categuid;
    }

    public String getCardcatename() {
        return cardcatename;
    }

    public void setCardcatename(String cardcatename) {
        this.cardcatename = cardcatename;
    }
}
