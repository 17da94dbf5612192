/*
 * Edits the label and sort order of up to five dimension slots, FieldDim through FieldDim5, for
 * one card norm. On a first load, pageLoad looks up the module from the visited URL for the
 * operation log, stores it in view data, and reads it back from there on postbacks. It loads the
 * card norm's saved dimension rows into dimList and copies each into its matching label/ordernum
 * pair. It then sets dimcount from the first result row of the card norm's norm. save either
 * updates every loaded row from the bound fields or, when none exist, inserts dimcount new rows,
 * and writes one log entry per row. save depends on dimList and dimcount, so pageLoad must run
 * earlier in the same request.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormDim;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormDimService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitdimconfaction")
@Scope("request")
public class CockpitDimConfAction extends BaseController
{
    
    private CockpitCardNormService cardNormService = new CockpitCardNormService();
    private CockpitNormResultService resultService = new CockpitNormResultService();
    private CockpitCardNormDimService dimService = new CockpitCardNormDimService();

    //卡片guid
    private String cardguid = "";
    //卡片指标guid
    private String cardnormguid = "";
    
    /**
     * Each label/ordernum pair belongs to one slot: pair 1 is dim code "FieldDim" and pair N is
     * "FieldDimN". The page binds them through the getters and setters below.
     */
    private String label;
    private int ordernum = 0;
    private String label2;
    private int ordernum2 = 0;
    private String label3;
    private int ordernum3 = 0;
    private String label4;
    private int ordernum4 = 0;
    private String label5;
    private int ordernum5 = 0;
    
    /**
     * Highest-numbered dimension that has a value in the norm's first result, from 0 to 5. It
     * stays 0 when there is no card norm, no result, or all five dimensions are blank, and save
     * then inserts nothing.
     */
    private int dimcount = 0;
    /**
     * Rows already saved for this card norm. An empty list sends save down the insert branch.
     */
    private List<CockpitCardNormDim> dimList = new ArrayList<>();

    
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    
    /**
     * 模块名称
     */
    private String  moduleName;
    
    /**
     * 子系统类型
     */
    private String subsystem_type = "";
    
    /**
     * 模块URL
     */
    private String moduleUrl = "";

    
    
    @Override
    public void pageLoad() {
        if(!isPostback()){
            // Drops the query string so the module lookup matches on the path:
            // "/x/conf?cardguid=1" becomes "/x/conf".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if(module != null){
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();               
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            // Keeps the module details in view data so postbacks can restore them without another
            // lookup.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else{
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }
        
        cardguid = getRequestParameter("cardguid");
        cardnormguid = getRequestParameter("cardnormguid");
        
        //维度配置
        dimList = dimService.getCockpitCardNormDims(cardnormguid);
        // Rows whose dim code matches none of the five slots are ignored here. If two rows share a
        // code, the later one overwrites the pair.
        for (CockpitCardNormDim dim : dimList) {
            if("FieldDim".equals(dim.getDim())){
                label = dim.getLabel();
                ordernum = dim.getOrderNum();
            }else if("FieldDim2".equals(dim.getDim())){
                label2 = dim.getLabel();
                ordernum2 = dim.getOrderNum();
            }else if("FieldDim3".equals(dim.getDim())){
                label3 = dim.getLabel();
                ordernum3 = dim.getOrderNum();
            }else if("FieldDim4".equals(dim.getDim())){
                label4 = dim.getLabel();
                ordernum4 = dim.getOrderNum();
            }else if("FieldDim5".equals(dim.getDim())){
                label5 = dim.getLabel();
                ordernum5 = dim.getOrderNum();
            }
        }
        String normguid = "";
        // If no card norm is found, normguid stays "". Dimension counting is then skipped and
        // dimcount stays 0.
        CockpitCardNorm cardnorm = cardNormService.getCockpitCardNormByRowguid(cardnormguid);
        if(cardnorm != null){
            normguid = cardnorm.getNormGuid();
            addCallbackParam("normguid", normguid);
        }
        
        if(StringUtil.isNotBlank(normguid)){
            List<CockpitNormResult> results = resultService.getResultListByNormGuid(normguid);
            // Only the first result row is examined, and its dimension columns decide how many
            // slots the page offers.
            if(results.size()>0){
                String dim = results.get(0).getFieldDim();
                String dim2 = results.get(0).getFieldDim2();
                String dim3 = results.get(0).getFieldDim3();
                String dim4 = results.get(0).getFieldDim4();
                String dim5 = results.get(0).getFieldDim5();
                // The count is the highest non-blank slot, not the number of non-blank slots. With
                // dim, dim2 and dim4 set and dim3 and dim5 blank, dimcount is 4.
                if(StringUtil.isNotBlank(dim5)){
                    dimcount = 5;
                }else if(StringUtil.isNotBlank(dim4)){
                    dimcount = 4;
                }else if(StringUtil.isNotBlank(dim3)){
                    dimcount = 3;
                }else if(StringUtil.isNotBlank(dim2)){
                    dimcount = 2;
                }else if(StringUtil.isNotBlank(dim)){
                    dimcount = 1;
                }
                addCallbackParam("dimcount", dimcount);
            }
        }
    }

    
    //保存
    public void save(){
        // Update branch. Each row takes the values of the pair matching its dim code. A row with
        // an unmatched code is still passed to update with its values unchanged.
        if(dimList.size()>0){//修改
            for (CockpitCardNormDim dim : dimList) {
                if("FieldDim".equals(dim.getDim())){
                    dim.setOrderNum(ordernum);
                    dim.setLabel(label);
                }
                else if("FieldDim2".equals(dim.getDim())){
                    dim.setOrderNum(ordernum2);
                    dim.setLabel(label2);
                }
                else if("FieldDim3".equals(dim.getDim())){
                    dim.setOrderNum(ordernum3);
                    dim.setLabel(label3);
                }
                else if("FieldDim4".equals(dim.getDim())){
                    dim.setOrderNum(ordernum4);
                    dim.setLabel(label4);
                }
                else if("FieldDim5".equals(dim.getDim())){
                    dim.setOrderNum(ordernum5);
                    dim.setLabel(label5);
                }
                dimService.update(dim);
                // One log entry is written per updated row, not one per save.
                insertOperateLog("修改", subsystem_type, "修改多维指标维度排序", "cockpit_card", null, moduleName, moduleUrl);
            }
        }
        else if(dimcount > 0){//新增
            // Loop index i maps to slot i+1: i=0 gives "FieldDim" with label/ordernum, and i=2
            // gives "FieldDim3" with label3/ordernum3.
            for (int i=0;i<dimcount;i++) {
                CockpitCardNormDim dim = new CockpitCardNormDim();
                dim.setRowguid(UUID.randomUUID().toString());
                String fielddim = "FieldDim";
                if(i ==0){
                    dim.setDim(fielddim);
                    dim.setOrderNum(ordernum);
                    dim.setLabel(label);
                }
                else{
                    dim.setDim(fielddim+(i+1));
                    if(i ==1){
                        dim.setOrderNum(ordernum2);
                        dim.setLabel(label2);
                    }
                    else if(i ==2){
                        dim.setOrderNum(ordernum3);
                        dim.setLabel(label3);
                    }
                    else if(i ==3){
                        dim.setOrderNum(ordernum4);
                        dim.setLabel(label4);
                    }
                    else if(i ==4){
                        dim.setOrderNum(ordernum5);
                        dim.setLabel(label5);
                    }
                }
                
                // The new rows are tied to the card norm and the card taken from this request's
                // parameters in pageLoad.
                dim.setCardnormguid(cardnormguid);
                dim.setCardGuid(cardguid);
                dimService.insert(dim);
                insertOperateLog("增加", subsystem_type, "新增多维指标维度排序", "cockpit_card", null, moduleName, moduleUrl);
            }
        }
        // The success message is sent even when neither branch wrote anything.
        addCallbackParam("msg", "保存成功！");
    }
    
    
    

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(int ordernum) {
        this.ordernum = ordernum;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public int getOrdernum2() {
        return ordernum2;
    }

    public void setOrdernum2(int ordernum2) {
        this.ordernum2 = ordernum2;
    }

    public String getLabel3() {
        return label3;
    }

    public void setLabel3(String label3) {
        this.label3 = label3;
    }

    public int getOrdernum3() {
        return ordernum3;
    }

    public void setOrdernum3(int ordernum3) {
        this.ordernum3 = ordernum3;
    }

    public String getLabel4() {
        return label4;
    }

    public void setLabel4(String label4) {
        this.label4 = label4;
    }

    public int getOrdernum4() {
        return ordernum4;
    }

    public void setOrdernum4(int ordernum4) {
        this.ordernum4 = ordernum4;
    }

    public String getLabel5() {
        return label5;
    }

    public void setLabel5(String label5) {
        this.label5 = label5;
    }

    public int getOrdernum5() {
        return ordernum5;
    }

    public void setOrdernum5(int ordernum5) {
        this.ordernum5 = ordernum5;
    }

}
