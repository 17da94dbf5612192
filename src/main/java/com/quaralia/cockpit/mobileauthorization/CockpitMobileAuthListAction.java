/*
 * Backs the page that manages mobile cockpit card authorizations. pageLoad resolves the page's
 * module on first load and keeps its name, URL and subsystem type in view data, so that later
 * postbacks can restore them for the operation log written by deleteUser. The filter fields
 * (cockpitguid, columnguid, projectcateguid, projectguid and dataBean) are shared state used by
 * both the first grid and deleteUser. The first grid lists authorizations for the filtered cards,
 * or for a project category. The second grid lists every user who has card authorizations, along
 * with their display name, org unit and a shortened list of card names.
 */
package com.quaralia.cockpit.mobileauthorization;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.domain.CockpitAuthorization;
import com.quaralia.cockpit.service.CockpitAuthService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 管理驾驶舱手机端权限的页面对应的后台
 */
@RestController("cockpitmobileauthlistaction")
@Scope("request")
public class CockpitMobileAuthListAction extends BaseController
{

    private CockpitAuthService authService = new CockpitAuthService();
    private CockpitMobileCardService cardService = new CockpitMobileCardService();
    private FrameOuService9 ouService = new FrameOuService9();
    private FrameUserService9 userService = new FrameUserService9();
    /**
     * cockpitguid is overwritten from the request parameter on every pageLoad, so a value set
     * through its setter does not outlive the next pageLoad.
     */
    private String cockpitguid;
    private String columnguid;
    private String projectcateguid;
    private String projectguid;

    /**
     * Passed to getCardInAuth as an extra card filter, together with the GUID fields.
     */
    private CockpitMobileCard dataBean = new CockpitMobileCard();

    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // 系统参考数据
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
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
            // On a postback, the values saved on first load are read back instead of looking the
            // module up again.
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }
        cockpitguid = getRequestParameter("cockpitguid");
        addCallbackParam("cockpitguid", cockpitguid);
    }

    private DataGridModel<CockpitAuthorization> model;

    public DataGridModel<CockpitAuthorization> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitAuthorization>() {

                @Override
                public List<CockpitAuthorization> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    List<CockpitAuthorization> authList = new ArrayList<CockpitAuthorization>();
                    int count = 0;
                    // With no project category, authorizations come from the cards that match the
                    // filters, and paging is applied to the card query. With a category, the
                    // category query is used instead.
                    if (StringUtil.isBlank(projectcateguid)) {
                        List<CockpitMobileCard> cardList = cardService.getCardInAuth(first, pageSize, cockpitguid,
                                columnguid, projectcateguid, projectguid, null, dataBean);
                        authList = authService.getUserguidsByCards(cardList);
                        count = authService.countUserguidsByCards(cardList);

                    }
                    else {
                        // Passes the fixed arguments 0 and -1 instead of the grid's first and
                        // pageSize, while the row count still comes from the category count.
                        authList = authService.getUserguidsByCateguid(0, -1, projectcateguid);
                        count = authService.countUserguidsByCateguid(projectcateguid);
                    }
                    // Display names are looked up once per row and stored as extra "username" and
                    // "ouname" keys on each authorization.
                    for (CockpitAuthorization auth : authList) {
                        auth.put("username", userService.getUserNameByUserGuid(auth.getUserguid()));
                        auth.put("ouname", ouService.getOuNameByUserGuid(auth.getUserguid()));
                    }

                    this.setRowCount(count);
                    return authList;
                }
            };
        }
        return model;
    }

    private DataGridModel<Record> model2;

    public DataGridModel<Record> getDataGridData2() {
        if (model2 == null) {
            model2 = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = authService.getUserguidsWithCards(first, pageSize);
                    for (Record l : list) {
                        // When the user is not found, the row gets neither "username" nor
                        // "ouname". "ouname" is also left out when the user's org unit is not
                        // found.
                        FrameUser user = userService.getUserByUserField("userguid", l.getStr("userguid"));
                        if (user != null) {
                            l.put("username", user.getDisplayName());
                            FrameOu ou = ouService.getOuByOuGuid(user.getOuGuid());
                            if (ou != null) {
                                l.put("ouname", ou.getOuname());
                            }
                        }
                        List<CockpitAuthorization> authList = authService
                                .getCockpitAuthorizationByUser(l.getStr("userguid"));
                        String cardnames = "";
                        for (CockpitAuthorization auth : authList) {
                            // Authorizations whose card can't be found add no name, but they still
                            // count toward authList.size() below.
                            CockpitMobileCard card = cardService.getCockpitMobileCard(auth.getAuthGuid());
                            if (card != null) {
                                if (StringUtil.isBlank(cardnames)) {
                                    cardnames += card.getCardName();
                                }
                                else {
                                    cardnames += ";" + card.getCardName();
                                }
                            }
                        }
                        // If the joined names are longer than 40 characters, only the first name
                        // is kept, followed by a count suffix. For example, a 45-character
                        // "Alpha;Beta;..." from three authorizations becomes "Alpha...等3个卡片".
                        if (cardnames.length() > 40) {
                            int index = cardnames.indexOf(';');
                            // 只有一个很长的卡片名时不截断
                            if (index >= 0) {
                                cardnames = cardnames.substring(0, index);
                            }
                            l.put("cardnames", cardnames + "..." + "等" + authList.size() + "个卡片");
                        }
                        else {
                            l.put("cardnames", cardnames);
                        }

                    }
                    // The total row count comes from a separate count query, not from the size of
                    // the page that was fetched.
                    this.setRowCount(authService.getUserguidsCountWithCards());
                    return list;
                }
            };
        }
        return model2;
    }

    /**
     * 删除指定用户的所有授权
     */
    public void cancelAuth(String userguid) {
        // Removes every authorization for the given user, whichever cards they cover.
        authService.deleteByUserguid(userguid);
        addCallbackParam("msg", "删除成功！");
    }

    /**
     * 删除所选授权
     */
    public void deleteUser() {
        // Gets the cards matching the current filters, passing 0 and 0 for the paging arguments,
        // and then deletes the project authorizations for those cards.
        List<CockpitMobileCard> cardList = cardService.getCardInAuth(0, 0, cockpitguid, columnguid, projectcateguid,
                projectguid, null, dataBean);
        // Category authorizations are removed only when a project category is selected. Card-based
        // deletion below runs in both cases.
        if (StringUtil.isNotBlank(projectcateguid)) {
            authService.deleteCateAuthByCateguid(projectcateguid);
        }
        authService.deleteProjectAuthByCardList(cardList);
        // Uses the module name, URL and subsystem type that pageLoad stored, so pageLoad must run
        // before this call.
        insertOperateLog("删除", subsystem_type, "删除关联", "CockpitMobileCard", null, moduleName, moduleUrl);
        addCallbackParam("msg", "删除成功");
    }

    public String getCockpitguid() {
        return cockpitguid;
    }

    public void setCockpitguid(String cockpitguid) {
        this.cockpitguid = cockpitguid;
    }

    public String getColumnguid() {
        return columnguid;
    }

    public void setColumnguid(String columnguid) {
        this.columnguid = columnguid;
    }

    public String getProjectcateguid() {
        return projectcateguid;
    }

    public void setProjectcateguid(String projectcateguid) {
        this.projectcateguid = projectcateguid;
    }

    public String getProjectguid() {
        return projectguid;
    }

    public void setProjectguid(String projectguid) {
        this.projectguid = projectguid;
    }

    public CockpitMobileCard getDataBean() {
        // Creates a new empty card again if setDataBean was given null, so callers never receive
        // null.
        if (dataBean == null) {
            dataBean = new CockpitMobileCard();
        }
        return dataBean;
    }

    public void setDataBean(CockpitMobileCard dataBean) {
        this.dataBean = dataBean;
    }

}
