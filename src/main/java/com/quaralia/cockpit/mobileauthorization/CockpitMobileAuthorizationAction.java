/*
 * Backs the mobile cockpit authorization page. It builds a checkable tree of one cockpit's project
 * categories, authorized projects, plates, card categories and cards, plus a multi-select user
 * tree, and it writes CockpitAuthorization rows that link users to categories ("cate") or cards
 * ("card"). pageLoad keeps the module name, URL and full URL in view data across postbacks, so
 * each save can write its operate log under them. The node "type" values set by the card tree are
 * the same words that initTree and saveUser read from the request to choose a filter for
 * getCardInAuth. save, saveUser and initTree all use userTreeModel, which only getTreeModel2
 * assigns, so it must be built earlier in the same request-scoped instance.
 */
package com.quaralia.cockpit.mobileauthorization;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.EpointTreeHandler9;
import com.quaralia.basic.faces.tree.LazyTreeModal9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCardCate;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardCateService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitmobileplate.domain.CockpitMobilePlate;
import com.quaralia.cockpit.cockpitmobileplate.service.CockpitMobilePlateService;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitAuthorization;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitAuthService;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * 移动驾驶舱授权Action
 */
@RestController("cockpitmobileauthorizationaction")
@Scope("request")
public class CockpitMobileAuthorizationAction extends BaseController
{
    /**
     * 项目 service
     */
    private CockpitProjectService projectService = new CockpitProjectService();

    /**
     * 项目目录 service
     */
    private CockpitProjectCateService cateService = new CockpitProjectCateService();

    /**
     * 授权 service
     */
    private CockpitAuthService authService = new CockpitAuthService();

    /**
     * 专栏 service
     */
    private CockpitColumnService columnService = new CockpitColumnService();

    /**
     * 移动驾驶舱版块 service
     */
    private CockpitMobilePlateService plateService = new CockpitMobilePlateService();

    /**
     * 移动驾驶舱指标目录 service
     */
    private CockpitMobileCardCateService cardCateService = new CockpitMobileCardCateService();

    /**
     * 移动驾驶舱指标 service
     */
    private CockpitMobileCardService cardService = new CockpitMobileCardService();

    /**
     * 用户 service
     */
    private FrameUserService9 userService = new FrameUserService9();

    /**
     * 项目目录 service
     */
    private CockpitProjectCateService cateservice = new CockpitProjectCateService();

    /**
     * 项目 service
     */
    private CockpitProjectService pservice = new CockpitProjectService();

    /**
     * moduleName
     */
    private String moduleName;

    /**
     * subsystem_type
     */
    private String subsystem_type = "";

    /**
     * moduleUrl
     */
    private String moduleUrl = "";

    /**
     * 模块 service
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Runs on every request: the first load resolves and stores the module data, a postback
     * restores it, and then a user's card authorizations are optionally sent back.
     */
    @Override
    public void pageLoad() {
        // The controller is request-scoped, so its fields start fresh each time; module data
        // therefore travels through view data rather than through the fields.
        if (!isPostback()) {
            // Only the path part goes to getFrameModuleByUrl; for example "page?cockpitguid=x"
            // becomes "page".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            // If no module matches, moduleName stays null and the other two stay empty strings;
            // those values are still stored in view data and later written into operate logs.
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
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

        // When a userguid parameter is present, the callback carries the string that
        // getProjectsByUserGuid returns for that user with type "card", plus the user's name.
        String userguid = getRequestParameter("userguid");
        if (StringUtil.isNotBlank(userguid)) {
            String cardguids = authService.getProjectsByUserGuid(userguid, "card");
            addCallbackParam("cardguids", cardguids);
            String username = userService.getUserNameByUserGuid(userguid);
            addCallbackParam("username", username);
        }

        String contentType = getRequestParameter("contenttype");
        String contentId = getRequestParameter("contentid");
        if (StringUtil.isNotBlank(contentType) && StringUtil.isNotBlank(contentId)) {
        }
    }

    // 项目目录树
    private List<CockpitProjectCate> rootTrees = new ArrayList<>();

    /**
     * Created once per instance by getCardTreeModel; its fetch fills rootTrees as a side effect.
     */
    private TreeModel cardTreeModel;

    /**
     * Whether any collected category has the given category as its parent.
     */
    private boolean hasSubCate(CockpitProjectCate cate) {
        // A linear scan over rootTrees, so it only sees categories that deal has already collected
        // for the current cockpit; a category with a null rowguid never counts as having children.
        for (CockpitProjectCate t : rootTrees) {
            if (cate.getRowguid() != null && cate.getRowguid().equals(t.getPcateguid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects every descendant of node from the flat listcate into rootTrees, depth first: each
     * direct child is appended, then that child's own children, so a chain A→B→C adds B and then C
     * after A.
     */
    public void deal(CockpitProjectCate node, List<CockpitProjectCate> listcate) {
        for (CockpitProjectCate t : listcate) {
            // Children with a blank parent guid are skipped here; those are the top-level
            // categories, which the caller handles.
            if (StringUtil.isNotBlank(t.getPcateguid()) && t.getPcateguid().equals(node.getRowguid())) {
                rootTrees.add(t);
                deal(t, listcate);
            }
        }
    }

    /**
     * The model is created lazily; the anonymous class holds a reference to this action, so fetch
     * can read request parameters and use the services when the tree loads.
     */
    public TreeModel getCardTreeModel() {
        if (cardTreeModel == null) {
            cardTreeModel = new TreeModel() {
                private static final long serialVersionUID = 1L;

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {

                    // cockpitguid is read from the request on each fetch; it names the root node
                    // and limits the category query.
                    String cockpitguid = getRequestParameter("cockpitguid");
                    List<TreeNode> listNode = new ArrayList<TreeNode>();
                    // Only the root request builds nodes; for any non-null treeNode the list stays
                    // empty, so the whole tree comes back flat in one call, with each node linked
                    // to its parent through pid.
                    if (treeNode == null) {
                        TreeNode parentnode = new TreeNode();
                        Cockpit cockpit = columnService.getCockpitByRowguid(cockpitguid);
                        parentnode.setId(cockpitguid);
                        parentnode.setText(cockpit.getCockpitName());
                        parentnode.getColumns().put("type", "cockpit");// cockpit 为驾驶舱，projectcate 为项目目录
                        parentnode.setIconCls("modicon-75");
                        // pid "-1" marks the cockpit node as the top; every other node points at a
                        // real id.
                        parentnode.setPid("-1");
                        parentnode.setExpanded(true);
                        listNode.add(parentnode);

                        CockpitProjectCate dataBean = new CockpitProjectCate();
                        dataBean.setCockpitguid(cockpitguid);
                        // dataBean carries only the cockpit guid, as the filter passed to listAll.
                        List<CockpitProjectCate> list = cateservice.listAll(0, -1, dataBean);
                        for (CockpitProjectCate tree : list) {
                            // Top-level categories (blank parent) are re-parented in memory to the
                            // cockpit guid so they hang under the cockpit node. They are marked
                            // isleaf and followed by all their descendants through deal, so
                            // rootTrees ends up in depth-first order for each top-level category.
                            if (StringUtil.isBlank(tree.getPcateguid())) {
                                tree.setPcateguid(cockpitguid);
                                tree.set("isleaf", "true");
                                rootTrees.add(tree);
                                deal(tree, list);
                            }
                        }
                        // 项目目录不能授权
                        for (CockpitProjectCate r : rootTrees) {
                            // Category nodes never set ckr, unlike plate, card category and card
                            // nodes.
                            TreeNode fnode = new TreeNode();
                            fnode.setId(r.getRowguid());
                            fnode.setPid(r.getPcateguid());
                            fnode.setText(r.getProjectCateName());
                            fnode.getColumns().put("type", "projectcate");
                            fnode.setIconCls("modicon-138");
                            fnode.setLeaf(false);
                            // The isleaf mark set on top-level categories is overridden just
                            // below: a category node's leaf state ends up depending on whether
                            // it has authed projects or sub-categories.
                            if (StringUtil.isNotBlank(r.getStr("isleaf")) && "true".equals(r.getStr("isleaf"))) {
                                fnode.setLeaf(true);
                            }
                            // Projects come from getAuthedProjectByCateGuid, called with the
                            // category guid and an empty second argument.
                            List<CockpitProject> plist = pservice.getAuthedProjectByCateGuid(r.getRowguid(), "");
                            // With no projects, the node is a leaf only if no collected category
                            // names it as parent; for example, a top-level category with one
                            // sub-category ends up non-leaf.
                            if (plist.isEmpty() || plist.size() <= 0) {
                                fnode.setLeaf(!hasSubCate(r));
                            }
                            else {
                                fnode.setLeaf(false);
                                for (CockpitProject p : plist) {
                                    TreeNode pnode = new TreeNode();
                                    pnode.setId(p.getRowguid());
                                    pnode.setPid(p.getProjectCateGuid());
                                    pnode.setText(p.getProjectName());
                                    pnode.getColumns().put("type", "project");
                                    pnode.setIconCls("modicon-22");
                                    // Set as a leaf first, then corrected below once the plate
                                    // count is known.
                                    pnode.setLeaf(true);
                                    listNode.add(pnode);
                                    // Each project expands into its plates; a project without
                                    // plates stays a leaf.
                                    List<CockpitMobilePlate> plateList = plateService
                                            .getPlateListByProjectGuid(p.getRowguid());
                                    if (plateList.size() == 0) {
                                        pnode.setLeaf(true);
                                    }
                                    else {
                                        pnode.setLeaf(false);
                                        for (CockpitMobilePlate plate : plateList) {
                                            TreeNode platenode = new TreeNode();
                                            platenode.setPid(p.getRowguid());
                                            platenode.setId(plate.getRowGuid());
                                            platenode.setText(plate.getPlateName());
                                            // Plates are checkable (ckr), and so are the card
                                            // categories and cards below them.
                                            platenode.setCkr(true);
                                            platenode.setIconCls("icon-doc");
                                            platenode.getColumns().put("type", "plate");
                                            listNode.add(platenode);
                                            // A plate has children if it has card categories or
                                            // cards attached directly to it; both lists are loaded
                                            // before its leaf state is decided.
                                            List<CockpitMobileCardCate> cardCateList = cardCateService
                                                    .getCardCateListByPalteGuid(plate.getRowGuid());
                                            List<CockpitMobileCard> cardList = cardService
                                                    .getCardListOnlyByPlateGuid(plate.getRowGuid(), "1");
                                            if (cardCateList.size() == 0 && cardList.size() == 0) {
                                                platenode.setLeaf(true);
                                            }
                                            else {
                                                platenode.setLeaf(false);
                                                // Cards inside a category come from
                                                // getStartCardListBycateguid with "1" and are
                                                // parented to that category's node.
                                                for (CockpitMobileCardCate cardCate : cardCateList) {
                                                    TreeNode cardCatenode = new TreeNode();
                                                    cardCatenode.setPid(plate.getRowGuid());
                                                    cardCatenode.setId(cardCate.getRowguid());
                                                    cardCatenode.setText(cardCate.getCardCateName());
                                                    cardCatenode.setCkr(true);
                                                    cardCatenode.setIconCls("icon-doc");
                                                    cardCatenode.getColumns().put("type", "cardcate");
                                                    listNode.add(cardCatenode);
                                                    List<CockpitMobileCard> cardInCateList = cardService
                                                            .getStartCardListBycateguid(cardCate.getRowguid(), "1");
                                                    if (cardInCateList.size() == 0) {
                                                        cardCatenode.setLeaf(true);
                                                    }
                                                    else {
                                                        cardCatenode.setLeaf(false);
                                                        for (CockpitMobileCard card : cardInCateList) {
                                                            TreeNode cardenode = new TreeNode();
                                                            cardenode.setPid(cardCate.getRowguid());
                                                            cardenode.setId(card.getRowguid());
                                                            cardenode.setText(card.getCardName());
                                                            cardenode.setLeaf(true);
                                                            cardenode.setCkr(true);
                                                            cardenode.getColumns().put("type", "card");
                                                            listNode.add(cardenode);
                                                        }
                                                    }
                                                }
                                                // Cards attached directly to the plate, fetched by
                                                // getCardListOnlyByPlateGuid, are parented to the
                                                // plate node itself and listed after the plate's
                                                // card categories.
                                                for (CockpitMobileCard card : cardList) {
                                                    TreeNode cardenode = new TreeNode();
                                                    cardenode.setPid(plate.getRowGuid());
                                                    cardenode.setId(card.getRowguid());
                                                    cardenode.setText(card.getCardName());
                                                    cardenode.setLeaf(true);
                                                    cardenode.setCkr(true);
                                                    cardenode.getColumns().put("type", "card");
                                                    listNode.add(cardenode);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            // Appended only after all its projects, plates and cards, so in
                            // listNode a category follows its own descendants; the parent link is
                            // carried by pid alone.
                            listNode.add(fnode);
                        }
                    }
                    return listNode;
                }
            };
        }
        return cardTreeModel;
    }

    /**
     * ischeckmultiuser树
     */
    private LazyTreeModal9 userTreeModel = null;

    /**
     * Lazily builds the multi-select user tree rooted at "所有部门" and preselects the users who hold
     * authorizations on the cards under the node named by the id and type request parameters.
     */
    public LazyTreeModal9 getTreeModel2() {
        if (userTreeModel == null) {
            userTreeModel = new LazyTreeModal9(new EpointTreeHandler9(3));
            userTreeModel.setRootName("所有部门");
            userTreeModel.setTreeType("checkmulti");

            String id = getRequestParameter("id");
            String type = getRequestParameter("type");
            // Preselection happens only when the model is created; later calls return the same
            // model without reading id and type again.
            initTree(id, type);

        }
        return userTreeModel;
    }

    /**
     * Maps one node type to a filter, gathers the cards in that scope and marks the user of each
     * returned authorization as selected.
     */
    public void initTree(String id, String type) {
        // A missing id or type leaves the tree with no preselected users.
        if (StringUtil.isBlank(id) || StringUtil.isBlank(type)) {
            return;
        }
        CockpitMobileCard dataBean = new CockpitMobileCard();
        String cockpitguid = "";
        String columnguid = "";
        String projectcateguid = "";
        String projectguid = "";
        // cockpit, column, projectcate and project fill string filters; plate, cardcate and card
        // set fields on dataBean; an unrecognized type leaves every filter empty.
        if ("cockpit".equals(type)) {
            cockpitguid = id;
        }
        else if ("column".equals(type)) {
            columnguid = id;
        }
        else if ("projectcate".equals(type)) {
            projectcateguid = id;
        }
        else if ("project".equals(type)) {
            projectguid = id;
        }
        else if ("plate".equals(type)) {
            dataBean.setPlateGuid(id);
        }
        else if ("cardcate".equals(type)) {
            dataBean.setCardCateGuid(id);
        }
        else if ("card".equals(type)) {
            dataBean.setRowguid(id);
        }
        // A known type sets exactly one filter; for example, type "plate" with id P passes four
        // empty strings and a dataBean holding plate guid P.
        List<CockpitMobileCard> cardList = cardService.getCardInAuth(0, 0, cockpitguid, columnguid, projectcateguid,
                projectguid, null, dataBean);
        List<CockpitAuthorization> authList = authService.getUserguidsByCards(cardList);
        List<SelectItem> list = new ArrayList<>();
        // Each authorization becomes a SelectItem whose value is the user guid and whose text is
        // the looked-up user name; the name lookup runs once per row.
        for (CockpitAuthorization auth : authList) {
            list.add(new SelectItem(auth.getUserguid(), userService.getUserNameByUserGuid(auth.getUserguid())));
        }
        userTreeModel.setSelectNode(list);

    }

    /**
     * Only adds authorizations and never removes any. Each guid in categuids gets a "cate" row,
     * and each guid in guids a "card" row, for every user selected in userTreeModel, skipping any
     * pair that isAuthed already reports.
     */
    public void save(String guids, String categuids) {
        // One timestamp is shared by every row written in this call.
        Date now = new Date();
        if (StringUtil.isNotBlank(categuids)) {
            // The comma-separated guids are split without trimming; for example, categuids "a,b"
            // with two selected users and nothing yet authorized gives four rows and four log
            // entries.
            String[] guidArray = categuids.split(",");
            for (int i = 0; i < guidArray.length; i++) {
                // The selection is reread for each guid from the user tree, which must already
                // exist from getTreeModel2.
                List<SelectItem> userList = userTreeModel.getSelectNode();
                for (SelectItem user : userList) {
                    if (authService.isAuthed(user.getValue().toString(), guidArray[i])) {
                        continue;
                    }

                    CockpitAuthorization auth = new CockpitAuthorization();
                    auth.setRowguid(UUID.randomUUID().toString());
                    auth.setAuthGuid(guidArray[i]);
                    auth.setUserguid(user.getValue().toString());
                    auth.setAuthTime(now);
                    auth.setAuthType("cate");
                    // The creator is the logged-in user, not the user being authorized.
                    auth.setCreateUser(userSession.getUserGuid());
                    authService.auth(auth);
                    // Each new row gets its own operate log entry, using the module values
                    // restored in pageLoad.
                    insertOperateLog("增加", subsystem_type, "新增关联，标识:" + auth.getRowguid(), "CockpitAuthorization", null,
                            moduleName, moduleUrl);
                }
            }
        }
        // The same loop for card guids, writing authType "card".
        if (StringUtil.isNotBlank(guids)) {
            String[] guidArray = guids.split(",");

            for (int i = 0; i < guidArray.length; i++) {
                List<SelectItem> userList = userTreeModel.getSelectNode();
                for (SelectItem user : userList) {
                    if (authService.isAuthed(user.getValue().toString(), guidArray[i])) {
                        continue;
                    }
                    CockpitAuthorization auth = new CockpitAuthorization();
                    auth.setRowguid(UUID.randomUUID().toString());
                    auth.setAuthGuid(guidArray[i]);
                    auth.setUserguid(user.getValue().toString());
                    auth.setAuthTime(now);
                    auth.setAuthType("card");
                    auth.setCreateUser(userSession.getUserGuid());
                    authService.auth(auth);
                    insertOperateLog("增加", subsystem_type, "新增关联，标识:" + auth.getRowguid(), "CockpitAuthorization", null,
                            moduleName, moduleUrl);
                }

            }
        }

    }

    /**
     * Rewrites one user's authorizations: userguid comes from the request, the service deletes run
     * first, and rows are then written from the submitted lists with no isAuthed check.
     */
    public void saveContent(String guids, String categuids) {
        String userguid = getRequestParameter("userguid");
        // Without a userguid, nothing is deleted or written.
        if (StringUtil.isBlank(userguid)) {
            return;
        }
        Date now = new Date();
        // Runs before any insert and is limited by the cockpitguid request parameter.
        authService.deleteProjectAuthByUserguid(userguid, getRequestParameter("cockpitguid"));
        // Blank input leaves an empty array, so that loop writes nothing; for example, categuids
        // "" with guids "c1,c2" gives no cate rows and two card rows.
        String[] categuidArray = new String[0];
        if (StringUtil.isNotBlank(categuids)) {
            categuidArray = categuids.split(",");
        }

        for (int i = 0; i < categuidArray.length; i++) {
            CockpitAuthorization auth = new CockpitAuthorization();
            auth.setRowguid(UUID.randomUUID().toString());
            auth.setAuthGuid(categuidArray[i]);
            auth.setUserguid(userguid);
            auth.setAuthTime(now);
            auth.setAuthType("cate");
            auth.setCreateUser(userSession.getUserGuid());
            authService.auth(auth);
            insertOperateLog("增加", subsystem_type, "新增授权:" + auth.getRowguid(), "CockpitAuthorization", null, moduleName,
                    moduleUrl);
        }
        String[] guidArray = new String[0];
        if (StringUtil.isNotBlank(guids)) {
            guidArray = guids.split(",");
        }
        // Keep its position: it runs after the cate rows are written and before the card rows, and
        // it takes only the user guid, not the cockpit.
        authService.deleteByUserguid(userguid);
        for (int i = 0; i < guidArray.length; i++) {
            CockpitAuthorization auth = new CockpitAuthorization();
            auth.setRowguid(UUID.randomUUID().toString());
            auth.setAuthGuid(guidArray[i]);
            auth.setUserguid(userguid);
            auth.setAuthTime(now);
            auth.setAuthType("card");
            auth.setCreateUser(userSession.getUserGuid());
            authService.auth(auth);
            insertOperateLog("增加", subsystem_type, "新增关联，标识:" + auth.getRowguid(), "CockpitAuthorization", null,
                    moduleName, moduleUrl);
        }
    }

    /**
     * Authorizes the users selected in the user tree on everything under the node given by id and
     * type. Card rows are rewritten for all cards in that scope, and a project category also gets
     * its own cate rows.
     */
    public void saveUser() {
        String id = getRequestParameter("id");
        String type = getRequestParameter("type");
        Date now = new Date();
        // Read from the user tree built by getTreeModel2; with an empty selection,
        // deleteProjectAuthByCardList still runs on the scope's cards and nothing is inserted.
        List<SelectItem> userList = userTreeModel.getSelectNode();
        CockpitMobileCard dataBean = new CockpitMobileCard();
        String cockpitguid = "";
        String columnguid = "";
        String projectcateguid = "";
        String projectguid = "";
        // Uses the same type-to-filter mapping as initTree, so the cards handled here are the ones
        // whose users initTree preselected.
        if ("cockpit".equals(type)) {
            cockpitguid = id;
        }
        else if ("column".equals(type)) {
            columnguid = id;
        }
        else if ("projectcate".equals(type)) {
            projectcateguid = id;
        }
        else if ("project".equals(type)) {
            projectguid = id;
        }
        else if ("plate".equals(type)) {
            dataBean.setPlateGuid(id);
        }
        else if ("cardcate".equals(type)) {
            dataBean.setCardCateGuid(id);
        }
        else if ("card".equals(type)) {
            dataBean.setRowguid(id);
        }
        // For a project category, each selected user also gets a "cate" row on the category
        // itself. As in save, users already authorized on it are skipped.
        if ("projectcate".equals(type)) {
            for (SelectItem user : userList) {
                if (authService.isAuthed(user.getValue().toString(), id)) {
                    continue;
                }
                CockpitAuthorization auth = new CockpitAuthorization();
                auth.setRowguid(UUID.randomUUID().toString());
                auth.setAuthGuid(id);
                auth.setUserguid(user.getValue().toString());
                auth.setAuthTime(now);
                auth.setAuthType("cate");
                auth.setCreateUser(userSession.getUserGuid());
                // These cate inserts write no operate log entry, unlike the card rows.
                authService.auth(auth);
            }
            // The cards under the category are gathered, deleteProjectAuthByCardList runs on them,
            // and then one card row is written for each card and user pair.
            List<CockpitMobileCard> cardList = cardService.getCardInAuth(0, 0, cockpitguid, columnguid, projectcateguid,
                    projectguid, null, dataBean);
            authService.deleteProjectAuthByCardList(cardList);
            for (CockpitMobileCard card : cardList) {
                for (SelectItem user : userList) {
                    CockpitAuthorization auth = new CockpitAuthorization();
                    auth.setRowguid(UUID.randomUUID().toString());
                    auth.setAuthGuid(card.getRowguid());
                    auth.setUserguid(user.getValue().toString());
                    auth.setAuthTime(now);
                    auth.setAuthType("card");
                    auth.setCreateUser(userSession.getUserGuid());
                    authService.auth(auth);
                    insertOperateLog("增加", subsystem_type, "新增关联，标识:" + auth.getRowguid(), "CockpitAuthorization", null,
                            moduleName, moduleUrl);
                }
            }
        }
        // Runs for every type, projectcate included; for example, three cards in scope and two
        // selected users give six card rows and six log entries, written after
        // deleteProjectAuthByCardList on those cards.
        List<CockpitMobileCard> cardList = cardService.getCardInAuth(0, 0, cockpitguid, columnguid, projectcateguid,
                projectguid, null, dataBean);
        authService.deleteProjectAuthByCardList(cardList);
        for (CockpitMobileCard card : cardList) {
            for (SelectItem user : userList) {
                CockpitAuthorization auth = new CockpitAuthorization();
                auth.setRowguid(UUID.randomUUID().toString());
                auth.setAuthGuid(card.getRowguid());
                auth.setUserguid(user.getValue().toString());
                auth.setAuthTime(now);
                auth.setAuthType("card");
                auth.setCreateUser(userSession.getUserGuid());
                authService.auth(auth);
                insertOperateLog("增加", subsystem_type, "新增关联，标识:" + auth.getRowguid(), "CockpitAuthorization", null,
                        moduleName, moduleUrl);
            }
        }

    }
}
