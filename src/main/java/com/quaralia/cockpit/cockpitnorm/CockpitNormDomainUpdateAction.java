/*
 * Rebuilds the indicator category table from the code list named "指标分类", then pads the category
 * numbers stored on indicators and cards to three characters so they match the rebuilt categories.
 * pageLoad runs on every request and sets the module name, URL and subsystem fields. update uses
 * them in each of its four operation log entries, so pageLoad must run before update. update runs
 * in a fixed order: truncate, batch insert, then norm update and card update, with a log entry
 * after each.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.sysconf.code.service.CodeItemsService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.frame.service.metadata.code.entity.CodeItems;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标分类更新页面对应的后台
 */

@RestController("cockpitnormdomainupdateaction")
@Scope("request")
public class CockpitNormDomainUpdateAction extends BaseController {
   
	/**
	 * Used only in the first-load lookup of the module registered for the page path.
	 */
	private FrameModuleService9 frameModuleService = new FrameModuleService9();
	
	private String moduleName; // 当前模块名称
	
	private String subsystem_type = ""; // 子系统标识

    private String moduleUrl = ""; // 模块路径

    @Override
    public void pageLoad() {
        // The bean is request-scoped, so the three log fields start empty on every request. The
        // first load resolves them and keeps them in view data, and postbacks read them back.
        if (!this.isPostback()) {
        	// Splitting on '?' drops the query string, so the lookup matches the page path alone;
        	// a URL without '?' is used whole.
        	String url = this.getVisitUrl().split("\\?")[0];
	        FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName(); // 当前模块名称
                moduleUrl = module.getModuleUrl(); // 模块路径
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // No module is registered for this URL, so fixed names stand in and the log
                // entries still carry a module name.
                moduleName = "指标工厂-指标管理-自建指标-指标分类管理-同步升级指标分类";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-自建指标-指标分类管理-同步升级指标分类";
            }
            this.addViewData("moduleName",moduleName);
            this.addViewData("moduleUrl",moduleUrl);
            this.addViewData("subsystem_type",subsystem_type);
        }
        else {
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }
    }

    /**
     * 按代码项重建指标分类，并把指标和卡片的分类编号补齐为三位
     */
    public void update(String[] args) {
    	// The services are created fresh on each call and are not shared with pageLoad.
    	CockpitNormDomainService9 service = new CockpitNormDomainService9();
    	CockpitNormService normService = new CockpitNormService();
    	CockpitCardService cardService = new CockpitCardService();
    	
    	// Clears every existing category first. If the code list is empty, the table stays empty,
    	// and each run gives every category a new row guid.
    	String sql = "truncate table cockpit_normdomain";
    	new CommonDao().execute(sql, new Object[0]);
    	insertOperateLog("删除", subsystem_type,
                "清空了指标分类", "cockpit_normdomain", null, moduleName, moduleUrl);
    	
    	// Each code item becomes one category. For example, item value "7" gives number "007",
    	// "42" gives "042", and "123" stays "123".
    	List<CodeItems> items = new CodeItemsService9().listCodeItemsByCodeName("指标分类");
    	List<CockpitNormDomain> domainList = new ArrayList<CockpitNormDomain>();
    	if(items!=null&&items.size()>0) {
    		for(CodeItems item : items) {
    			CockpitNormDomain domain = new CockpitNormDomain();
    			domain.setRowGuid(UUID.randomUUID().toString());
    			
    			String value = item.getItemValue();
    			// getItemValue must not be null, or length() throws. Values longer than three
    			// characters leave the number unset.
    			if(value.length()==1) {
    				domain.setNormdomainNum("00"+value);
    			}else if(value.length()==2) {
    				domain.setNormdomainNum("0"+value);
    			}else if(value.length()==3) {
    				domain.setNormdomainNum(value);
    			}
    			domain.setNormdomainName(item.getItemText());
    			// Category order follows the code item's order number, and the name comes from the
    			// item text.
    			domain.setOrderNum(item.getOrderNo());
    			domainList.add(domain);
    		}
    	}
    	// Called even when domainList is empty.
    	service.addPatch(domainList);
    	insertOperateLog("增加", subsystem_type,
                "批量新增了指标分类", "cockpit_normdomain", null, moduleName, moduleUrl);
    	
    	// Padding gives the same form as the category numbers above: a norm with normdomain "5"
    	// becomes "005", matching the category built from item value "5".
    	List<CockpitNorm> normList = normService.listAllNorm(new CockpitNorm());
    	if(normList!=null&&normList.size()>0) {
    		for(CockpitNorm norm : normList) {
    			String value = norm.getNormdomain();
    			// Three-character values are kept as is, so re-running the upgrade does not pad
    			// numbers that are already padded. Values longer than three and null values are
    			// left unchanged.
    			if(value==null) {
    				continue;
    			}
    			if(value.length()==1) {
    				norm.setNormdomain("00"+value);
    			}else if(value.length()==2) {
    				norm.setNormdomain("0"+value);
    			}else if(value.length()==3) {
    				norm.setNormdomain(value);
    			}
    		}
    	}
    	// Writes back every loaded norm, including those whose value was left unchanged.
    	normService.updateBatch(normList);
    	insertOperateLog("修改", subsystem_type,
                "批量更新了指标所属的指标分类", "cockpit_norm", null, moduleName, moduleUrl);
    	
    	List<CockpitCard> cardList = cardService.listAll(0, -1, new CockpitCard());
    	if(cardList!=null&&cardList.size()>0) {
    		for(CockpitCard card : cardList) {
    			String value = card.getNormDomain();
    			// Same padding rule as for norms: a null normDomain and values longer than three
    			// are left unchanged.
    			if(value==null) {
    				continue;
    			}
    			if(value.length()==1) {
    				card.setNormDomain("00"+value);
    			}else if(value.length()==2) {
    				card.setNormDomain("0"+value);
    			}else if(value.length()==3) {
    				card.setNormDomain(value);
    			}
    		}
    	}
    	// Writes back every loaded card, padded or not.
    	cardService.updateBatch(cardList);
    	insertOperateLog("修改", subsystem_type,
                "批量更新了卡片所属的指标分类", "cockpit_card", null, moduleName, moduleUrl);
    	
    	 // Reached only when every earlier step returns normally; an exception in any step ends
    	 // the call before this message is added.
    	 addCallbackParam("msg", "升级成功");
    }
}
