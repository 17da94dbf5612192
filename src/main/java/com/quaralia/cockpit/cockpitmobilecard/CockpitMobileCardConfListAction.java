/*
 * Backs the mobile cockpit card list page for one plate, which is identified by the guid request
 * parameter read in pageLoad. pageLoad must run first, because it fills guid, the filter bean's
 * plate guid and the plate record that the grid, the category tree and hasCate read later. The
 * grid model pages cards through the card service, and the tree model shows the plate as root with
 * its card categories beneath. The action methods delete, enable or disable cards and answer the
 * page through callback parameters. Enabling a card whose process flag is on also creates an
 * approval record and copies indicator results under it.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResult;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCardCate;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardCateService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitmobileplate.domain.CockpitMobilePlate;
import com.quaralia.cockpit.cockpitmobileplate.service.CockpitMobilePlateService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.role.api.IRoleService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动驾驶舱卡片列表相关信息action
 * 
 */
@RestController("cockpitmobilecardconflistaction")
@Scope("request")
public class CockpitMobileCardConfListAction extends CockpitBaseAction
{

    private CockpitMobileCardCateService cateService = new CockpitMobileCardCateService();

    private CockpitMobileCardService cardService = new CockpitMobileCardService();

    private CockpitMobilePlateService plateService = new CockpitMobilePlateService();

    private CockpitCardNormResultCheckService checkService = new CockpitCardNormResultCheckService();
    
    private CockpitCardNormService cardNormService=new CockpitCardNormService();
    
    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();
    
    private CockpitCardNormResultService resultService=new CockpitCardNormResultService();

    /**
     * Injected by Spring, unlike the services above which are created per instance; the grid's
     * fetch uses it to check the current user's roles.
     */
    @Autowired
    private IRoleService roleservice;

    /**
     * Filter bean passed to both the list and the count query; pageLoad sets its plate guid, and
     * the grid may add a liable-person guid.
     */
    private CockpitMobileCard dataBean = new CockpitMobileCard();

    private DataGridModel<CockpitMobileCard> model;

    private TreeModel cateTreeModel;

    /**
     * Overwritten by pageLoad with the request's guid parameter; the tree and hasCate query
     * categories by it.
     */
    private String guid = "";

    /**
     * Replaced in pageLoad only when guid is not blank; otherwise the tree root's text comes from
     * this new, unfilled instance.
     */
    CockpitMobilePlate plate = new CockpitMobilePlate();

    @Override
    public void pageLoad() {
        guid = this.getRequestParameter("guid");
        if (StringUtil.isNotBlank(guid)) {
            dataBean.setPlateGuid(guid);
            plate = plateService.getCockpitMobilePlate(guid);
            // 查询该板块下所有卡片分类
            List<CockpitMobileCardCate> cateList = cateService.getCardCateListByPalteGuid(guid);
            // The category list is sent back as a callback parameter only when it is empty; a
            // plate with categories sends nothing here.
            if (cateList.size() == 0) {
                this.addCallbackParam("cateList", cateList);
            }
        }
    }

    /** 
     * 获取卡片dataGrid数据
     * @return 卡片列表模型
     */
    public DataGridModel<CockpitMobileCard> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitMobileCard>() {
                @Override
                public List<CockpitMobileCard> fetchData(int first, int pageSize, String sortField, String sortOrder) {

                    // Users who are not admin and hold neither named role (cockpit administrator,
                    // operations staff) see only cards where they are the liable person. The guid
                    // is written into the shared filter bean, so the count query below is narrowed
                    // the same way.
                    if (!userSession.isAdmin()
                            && !roleservice.isExistUserRoleName(userSession.getUserGuid(), "驾驶舱管理员")
                            && !roleservice.isExistUserRoleName(userSession.getUserGuid(), "运营人员")) {
                        dataBean.setLiableperguid(userSession.getUserGuid());
                    }

                    List<CockpitMobileCard> list = cardService.listAll(first, pageSize, dataBean, sortField, sortOrder);
                    // Uses the same filter bean as the page query so the pager total matches the
                    // filtered rows.
                    int count = cardService.listAllCount(dataBean);
                    for (CockpitMobileCard card : list) {
                        // Only status "0" reads as disabled; "1", null or any other value is shown
                        // as enabled.
                        card.put("statusText", "0".equals(card.getStatus()) ? "停用" : "启用");

                    }
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    @Override
    public TreeModel getTreeModel() {
        // Built once per action instance; the bean is request scoped, so this caching lasts a
        // single request.
        if (cateTreeModel == null) {
            cateTreeModel = new TreeModel() {
                private static final long serialVersionUID = 1L;

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    // Only the initial load (null node) yields nodes, and expanding any node
                    // returns an empty list. The tree is therefore two levels deep: the plate root
                    // with its categories as leaves.
                    if (treeNode == null) {
                        // 初始化第一层的根节点
                        TreeNode parentnode = new TreeNode();
                        parentnode.setPid("-1");
                        parentnode.setId("f9root");
                        parentnode.setText(plate.getPlateName());
                        parentnode.setLeaf(false);
                        parentnode.setExpanded(true);
                        parentnode.setCkr(false);
                        // The type column marks the node kind, "plate" here and "cate" for
                        // categories, for the page to read.
                        parentnode.getColumns().put("type", "plate");
                        list.add(parentnode);
                        // 加载第二层卡片分类的树列表
                        List<CockpitMobileCardCate> cateList = cateService.getCardCateListByPalteGuid(guid);
                        for (CockpitMobileCardCate item : cateList) {
                            TreeNode node = new TreeNode();
                            // Children point at the fixed root id "f9root" so they attach under
                            // the plate node.
                            node.setPid("f9root");
                            node.setId(item.getRowguid());
                            node.setText(item.getCardCateName());
                            node.getColumns().put("type", "cate");
                            node.setLeaf(true);
                            // 将卡片分类封装到treeNode中
                            list.add(node);
                        }
                    }
                    return list;
                }
            };
        }

        return cateTreeModel;
    }

    /** 
     * 判断该板块下是否存在卡片分类，若存在则必须选择否则不能新增卡片
     * @param categuid 选中卡片分类guid
     */
    public void hasCate(String categuid) {
        // The message is returned only when the plate has at least one category and none was
        // chosen; with no categories the page receives no msg and may proceed.
        List<CockpitMobileCardCate> cates = cateService.getCardCateListByPalteGuid(guid);
        if (cates.size() > 0 && StringUtil.isBlank(categuid)) {
            this.addCallbackParam("msg", "该板块下存在卡片分类，请选择卡片分类!");
        }
    }

    /** 
     * 批量删除卡片
     */
    public void deleteSelect() {
        // Keys come from the grid's current selection; the grid model is created here if it has
        // not been built yet.
        List<String> select = getDataGridData().getSelectKeys();
        int count = 0;
        for (String sel : select) {
            // Cards under review are skipped with an error message. The error key is overwritten
            // for each such card, so one message reaches the page however many are blocked.
            boolean canDelete = checkService.canDelete(sel);
            if (!canDelete) {
                this.addCallbackParam("error", "存在正在审核的卡片，无法删除！");
                continue;
            }
            CockpitMobileCard card = cardService.getCockpitMobileCard(sel);
            // Enabled cards (status "1") are counted and left in place; a card that does not
            // resolve (null) falls through to the delete call.
            if (card != null && "1".equals(card.getStatus())) {
                count++;
                continue;
            }
            cardService.deleteByGuid(sel);
            insertOperateLog("删除", "", "删除了卡片，卡片标识:" + sel, "cockpit_mobile_card", null, "", "");
        }
        // The message reflects only enabled cards. For example, with one enabled and one disabled
        // card selected, the disabled one is deleted and count 1 selects the stop-first message.
        if (count == 0) {
            this.addCallbackParam("msg", "成功删除！");

        }
        else {
            this.addCallbackParam("msg", "选中卡片中存在已启用的卡片，请先停用！");

        }
    }

    /** 
     * 删除板块下某个卡片
     * @param id 卡片guid
     */
    public void delete(String id) {
        // Unlike deleteSelect, this path does not check whether the card is enabled; only the
        // review check can block the delete.
        boolean canDelete = checkService.canDelete(id);
        if (!canDelete) {
            this.addCallbackParam("msg", "该卡片正在审核，无法删除！");
        }
        else {
            cardService.deleteByGuid(id);
            insertOperateLog("删除", "", "删除了卡片，卡片标识:" + id, "cockpit_mobile_card", null, "", "");
            this.addCallbackParam("msg", "成功删除！");
        }
    }

    /** 
     * 停用卡片
     * @param id 卡片guid
     */
    public void pause(String id) {
        CockpitMobileCard card = cardService.getCockpitMobileCard(id);
        // An unknown id does nothing and sends no message.
        if (card != null) {
            card.setStatus("0");
            cardService.update(card);
            insertOperateLog("修改", "", "修改了卡片，卡片名称:" + card.getCardName(), "cockpit_mobile_card", null, "", "");
            this.addCallbackParam("msg", "停用成功！");
        }
    }

    /** 
     * 启用卡片 
     * @param id 卡片guid
     */
    public void start(String id) {
        CockpitMobileCard card = cardService.getCockpitMobileCard(id);
        if (card != null) {
            card.setStatus("1");
            cardService.update(card);
            insertOperateLog("修改", "", "修改了卡片，卡片名称:" + card.getCardName(), "cockpit_mobile_card", null, "", "");
            this.addCallbackParam("msg", "启用成功！");
            // Approval copying runs only when the card's process flag is "1". It runs on every
            // enable, so enabling the same card twice creates two check records.
            if("1".equals(card.getProcess())) {
                //若启用审核，需新建一条审核记录
                CockpitCardNormResultCheck check = new CockpitCardNormResultCheck();
                // This guid ties the copied results below to the new approval record.
                String checkguid = UUID.randomUUID().toString();
                check.setRowGuid(checkguid);
                check.setCardareasummary(card.getCardareasummary());
                check.setCardGuid(card.getRowguid());
                check.setCreateDate(new Date());
                // New approval records start with apply status "0".
                check.setApplyStatus("0");
                checkService.insert(check);
                //将卡片各指标的结果配置复制为该审核记录下的卡片指标结果
                List<CockpitCardNorm> cardNorms=cardNormService.getNormListByCardguid(card.getRowguid());
                for (CockpitCardNorm cardNorm : cardNorms) {
                    List<CockpitNormResult> cockpitNormResults=cockpitNormResultService.listCockpitNormResultByNormguid(cardNorm.getNormGuid(), null);
                    for (CockpitNormResult cockpitNormResult : cockpitNormResults) {
                        CockpitCardNormResult result=new CockpitCardNormResult();
                        result.setRowguid(UUID.randomUUID().toString());
                        result.setCardNormGuid(cardNorm.getRowguid());
                        result.setNormGuid(cardNorm.getNormGuid());
                        result.setNormtype(cockpitNormResult.getNormtype());
                        result.setResultjson(cockpitNormResult.getResultjson());
                        result.setFieldCount(cockpitNormResult.getFieldCount());
                        result.setFieldDim(cockpitNormResult.getFieldDim());
                        result.setFieldDim2(cockpitNormResult.getFieldDim2());
                        result.setFieldDim3(cockpitNormResult.getFieldDim3());
                        result.setFieldDim4(cockpitNormResult.getFieldDim4());
                        result.setFieldDim5(cockpitNormResult.getFieldDim5());
                        result.setFieldTimewindow(cockpitNormResult.getFieldTimewindow());
                        result.setOuGuid(cockpitNormResult.getOuGuid());
                        result.setSortnum(cockpitNormResult.getSortnum());
                        result.setCheckGuid(checkguid);
                        resultService.insert(result);
                    }
                }
            }
        }
    }

    /** 
     * 选中卡片启用
     */
    public void changeStatus() {
        // Unlike start, this enables each selected card without creating approval records or
        // writing an operation log.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitMobileCard card = cardService.getCockpitMobileCard(sel);
            card.setStatus("1");
            cardService.update(card);
        }
        this.addCallbackParam("msg", "启用成功！");
    }

    /**
     * Recreates the filter bean if a setter cleared it, so callers of this getter receive an
     * instance.
     */
    public CockpitMobileCard getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitMobileCard();
        }
        return dataBean;
    }

    public void setDataBean(CockpitMobileCard dataBean) {
        this.dataBean = dataBean;
    }
}
