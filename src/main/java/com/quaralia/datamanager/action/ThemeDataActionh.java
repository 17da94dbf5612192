/*
 * Serves the current user's quick menu as JSON and saves that user's quick-menu choices.
 * getQuickMenu asks getUserMenu for an ordered list of type-tagged entries. getUserMenu takes them
 * from usage frequency, from the user's personal menu (via getUserSetMenu) or from the system
 * default menu, and passes every candidate through addUserMenu. changeToMenu turns each entry into
 * a display map, using getIconAndBgColor for the icon fields, and getQuickMenu then nests those
 * maps into parents and children by code prefix. saveCommonMenu rewrites the personal menu rows
 * and the mode setting that getUserMenu reads on later requests, all keyed by the session user's
 * guid.
 */
package com.quaralia.datamanager.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.controller.authorize.IAuthorize;
import com.quaralia.basic.controller.authorize.ReplayAttackDefense;
import com.quaralia.basic.util.AppAction;
import com.quaralia.core.dto.RequestContext;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.api.IFrameUiService;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModuleFrequency;
import com.quaralia.frame.service.ui.uiset.quickmenu.personalmenu.api.IPersonalMenuService;
import com.quaralia.frame.service.ui.uiset.quickmenu.personalmenu.entity.FramePersonalMenu;
import com.quaralia.frame.service.ui.uiset.quickmenu.quicklink.api.IQuickLinkService;
import com.quaralia.frame.service.ui.uiset.quickmenu.quicklink.entity.FrameQuickLink;
import com.quaralia.frame.service.ui.uiset.quickmenu.sysmenu.api.ISysMenuService;
import com.quaralia.frame.service.ui.uiset.quickmenu.sysmenu.entity.FrameSysMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request scope gives each HTTP request its own instance, so the injected services and the
 * inherited userSession are used per request.
 */
@RestController("themedataactionh")
@Scope("request")
public class ThemeDataActionh extends AppAction {

    @Autowired
    protected IFrameUiService frameUiService;

    @Autowired
    private IPersonalMenuService personalMenuService;

    @Autowired
    private ISysMenuService sysMenuService;

    @Autowired
    private IQuickLinkService quickLinkService;

    /**
     * Key of the per-user config entry that selects the quick-menu mode; its value is one of the
     * two constants below.
     */
    private static final String QUICKMENUTYPE = "quickMenuType";
    private static final String QUICKMENUTYPE_USE_SETTING = "user-setting";
    private static final String QUICKMENUTYPE_USING_RATE = "using-rate";

    /**
     * Internal tags stored under "type" in the maps built by addUserMenu and read back by
     * changeToMenu; they are separate from the personal-menu and system-menu type constants of the
     * services.
     */
    private static final Integer MENU_TYPE_MODULE = 1;
    private static final Integer MENU_TYPE_QUICKLINK = 2;

    @Override
    public void pageLoad() {
    }

    /**
     * <p>Title: defense</p>
     * <p>Description: 执行接口防重放</p>
     *
     * @param handler
     * @param requestContext
     * @param pageUrl
     * @return
     */
    public String defense(IAuthorize handler, RequestContext requestContext, String pageUrl) {

        String result = null;

        // 判断是否开启接口防重放功能
        if (handler instanceof ReplayAttackDefense) {
            // A fixed marker is returned only when the handler implements ReplayAttackDefense;
            // every other handler gets null.
            result = "epoint_personalized_epoint";
        }
        return result;
    }

    /**
     * 获取“快速菜单”列表及数据
     * @return
     */
    public String getQuickMenu() {
        //一、获取参数：快速菜单数量
        List<LinkedHashMap<String, Object>> quickList = new ArrayList<LinkedHashMap<String, Object>>();
        String shownum = getRequestParameter("showNum");
        // Without a showNum parameter at most 50 entries are built; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        int num = 50;
        if (StringUtil.isNotBlank(shownum)) {
            num = Integer.valueOf(shownum);
        }
        //二、获取快速菜单列表
        List<Map<String, Object>> userMenuList = getUserMenu();
        if (userMenuList != null && !userMenuList.isEmpty()) {
            for (Map<String, Object> userMenu : userMenuList) {
                // The limit is checked before each conversion, and changeToMenu adds at most one
                // map per call, so the list never grows past num; num of 0 or less yields an empty
                // list.
                if (quickList.size() >= num) {
                    break;
                }
                //三、根据不同快速菜单类型，获取具体数据
                quickList = changeToMenu(quickList, userMenu);
            }
        }
        // 四、拼接树结构菜单集合
        // 当前key只支持4位，所以此处对层级进行二级处理
        List<String> codeValueList = new ArrayList<>();

        // codeValueList holds the codes at the same indices as quickList, so index i in one list
        // always names the same entry in the other.
        for (LinkedHashMap<String, Object> item : quickList) {
            String codeVaule = item.get("code").toString();
            codeValueList.add(codeVaule);
        }
        // 先取父级，再取子级
        for (LinkedHashMap<String, Object> item : quickList) {
            // Entries already taken as children were set to null in an earlier pass and are
            // skipped here.
            if (item != null) {
                String codeVaule = item.get("code").toString();

                // Only codes of four characters or fewer can act as parents, so nesting is one
                // level deep: any other code that starts with a parent's code becomes a direct
                // child of it. For example, with codes "0101", "010101" and "010102", the entry
                // "0101" gets both longer entries in its "items" array.
                if (codeVaule.length() <= 4) {//父级

                    int i = 0;
                    JSONArray jsonArr = new JSONArray();

                    for (String itemValue : codeValueList) {//子集

                        // The equals test stops a parent from claiming itself. Overwriting a
                        // claimed code with "0" keeps a later parent from claiming it again.
                        if (!codeVaule.equals(itemValue) && itemValue.startsWith(codeVaule)) {

                            jsonArr.add(quickList.get(i));

                            item.put("items", jsonArr);

                            // 设置修改后的key，为找到的下标设置为0，这样下次循环的时候就不会被重复查询到，不然一个父级下有2个子集的时候可能会被找到多个
                            codeValueList.set(i, "0");

                            // 设置修改后的值，为找到的下标设置为null，因为该记录已经被设置成了子集，所以这里要使这个子集变成无效数据，在最后循环再删除，因为这里删除会导致下标错乱
                            quickList.set(i, null);
                        }
                        // The counter advances for every code, whether or not it matched, so it
                        // stays aligned with quickList.
                        i++;
                    }
                }
            }
        }
        // 遍历quicklist，物理删除当前引用为空的元素
        for (int i = quickList.size() - 1; i >= 0; i--) {
            // Claimed children were only nulled during the scan, because removing them there would
            // shift the indices. Walking backwards here lets remove(i) run without skipping the
            // next element.
            if (quickList.get(i) == null) {
                quickList.remove(i);
            }
        }

        // The JSON keeps the insertion order of the LinkedHashMap keys: code, icon, iconBackColor,
        // name, openType, url, plus items on parents.
        return JsonUtil.listToJson(quickList);
    }

    /**
     * Saves the personal menu and the quick-menu mode independently: either parameter may be
     * blank, and then that part is left untouched. The reply always reports success 1.
     */
    public String saveCommonMenu() {
        String userSelected = getRequestParameter("userSelected");
        String type = getRequestParameter("type");
        // A non-blank selection first deletes all of the user's personal menu rows. So a value
        // such as "[]" clears the menu and adds nothing back.
        if (StringUtil.isNotBlank(userSelected)) {
            // 添加前先删除已有的配置
            personalMenuService.deleteFramePersonalMenu(userSession.getUserGuid());
            List<String> userSelectedList = JsonUtil.jsonToList(userSelected, String.class);
            if (userSelectedList != null && !userSelectedList.isEmpty()) {
                // orderNumber starts at 1 and follows the order of the submitted array, so the
                // first selected guid is stored with order 1.
                int orderNumber = 1;
                for (String userSelectedGuid : userSelectedList) {
                    FramePersonalMenu framePersonalMenu = new FramePersonalMenu();
                    framePersonalMenu.setUserGuid(userSession.getUserGuid());
                    framePersonalMenu.setRelatedGuid(userSelectedGuid);
                    framePersonalMenu.setOrderNumber(orderNumber);
                    // 能查到快捷链接则为快捷链接，否则为模块
                    FrameQuickLink quickLink = quickLinkService.getDetail(userSelectedGuid);
                    // The stored type depends only on whether the guid resolves to a quick link;
                    // any guid that does not is stored as a module.
                    if (quickLink != null) {
                        framePersonalMenu.setMenuType(IPersonalMenuService.PERSONALMENU_TYPE_QUICKLINK);
                    }
                    else {
                        framePersonalMenu.setMenuType(IPersonalMenuService.PERSONALMENU_TYPE_MODULE);
                    }
                    personalMenuService.addFramePersonalMenu(framePersonalMenu);
                    // 记录操作日志
                    insertOperateLog("增加", "", "新增菜单配置:" + framePersonalMenu.getRowGuid(), "", null, "", "");
                    orderNumber++ ;
                }
            }
        }
        // "常用菜单”设置方式
        if (StringUtil.isNotBlank(type)) {
            // The match is case-insensitive, and any value other than using-rate is normalised to
            // user-setting.
            if (type.equalsIgnoreCase(QUICKMENUTYPE_USING_RATE)) {
                type = QUICKMENUTYPE_USING_RATE;
            }
            else {
                type = QUICKMENUTYPE_USE_SETTING;
            }
            String quickMenuTypeValue = userConfigService.getConfigValue(userSession.getUserGuid(), QUICKMENUTYPE);
            // A blank stored value means no config row exists yet, so a new row is inserted;
            // otherwise the existing row is updated.
            if (StringUtil.isBlank(quickMenuTypeValue)) {
                // The log entry text is built from a separately generated UUID, not from the row
                // id passed in this call.
                userConfigService.insertUserConfig(UUID.randomUUID().toString(), userSession.getUserGuid(), QUICKMENUTYPE,
                        type);
                // 记录操作日志
                insertOperateLog("增加", "", "新增菜单模式:" + UUID.randomUUID().toString(), "", null, "", "");
            }
            else {
                userConfigService.updateUserConfig(userSession.getUserGuid(), QUICKMENUTYPE, type);
                // 记录操作日志
                insertOperateLog("修改", "", "更新菜单模式:" + UUID.randomUUID().toString(), "", null, "", "");
            }
        }
        // 用于返回前台的数据
        Map<String, Object> result = new HashMap<>();
        result.put("success", 1);
        return JsonUtil.objectToJson(result);
    }

    /**
     * 获取菜单
     * @return
     */
    private List<Map<String, Object>> getUserMenu() {
        List<Map<String, Object>> userMenuList = new ArrayList<Map<String, Object>>();//用户快速菜单缓存数据
        // The usage-rate path is taken only when the stored mode equals using-rate ignoring case;
        // a missing value falls through to the user-set path.
        boolean isUsingRate = false;//默认用户自定义的，需要根据用户配置的自定义菜单数据
        // 如果userConfigService用户配置表配置了常用频率的话则根据使用频率设置
        String quickMenuTypeValue = userConfigService.getConfigValue(userSession.getUserGuid(), QUICKMENUTYPE);
        if (QUICKMENUTYPE_USING_RATE.equalsIgnoreCase(quickMenuTypeValue)) {
            isUsingRate = true;
        }
        if (isUsingRate) {
            // 配置常用频率 为使用率高的设置
            List<FrameModuleFrequency> moduleFrequenciesList = moduleService.listModuleFrequencyHasRight(
                    userSession.isAdmin(), userSession.isOuAdmin(), userSession.getBaseOUGuid(),
                    userSession.getOuGuid(), userSession.getUserGuid(), userSession.getUserRoleList(), 0, -1);
            // The frequency query is called with start 0 and size -1 and yields the modules the
            // session user has rights to.
            if (moduleFrequenciesList != null && !moduleFrequenciesList.isEmpty()) {
                FrameModule module = null;
                for (FrameModuleFrequency moduleFrequency : moduleFrequenciesList) {
                    // Each frequency record is resolved by module guid, but addUserMenu receives
                    // the module code and looks the module up again by that code, repeating the
                    // rights check.
                    module = moduleService.getModuleByGuid(moduleFrequency.getModuleGuid());
                    if (module != null) {
                        userMenuList = addUserMenu(userMenuList, MENU_TYPE_MODULE, module.getModuleCode());
                    }
                }
            }
        }
        else {
            // 获取用户设置的菜单，如果没有就取默认的菜单
            userMenuList = getUserSetMenu();
        }
        // 如果获取到的用户菜单为空，就从默认菜单中取一次数据
        if (userMenuList.isEmpty()) {
            // This second fallback also covers a user whose personal or frequency entries all
            // dropped out in addUserMenu, because the module was not found, the user lacks rights,
            // or the link was not found.
            List<FrameSysMenu> frameSysMenuAll = sysMenuService.getFrameSysMenuAll(0, -1);
            if (frameSysMenuAll != null && !frameSysMenuAll.isEmpty()) {
                for (FrameSysMenu frameSysMenu : frameSysMenuAll) {
                    String relatedGuid = frameSysMenu.getRelatedGuid();
                    Integer menuType = frameSysMenu.getMenuType();
                    // System menu rows of any other type are skipped.
                    if (menuType.equals(ISysMenuService.SYSMENU_TYPE_MODULE)) {
                        userMenuList = addUserMenu(userMenuList, MENU_TYPE_MODULE, relatedGuid);
                    }
                    else if (menuType.equals(ISysMenuService.SYSMENU_TYPE_QUICKLINK)) {
                        userMenuList = addUserMenu(userMenuList, MENU_TYPE_QUICKLINK, relatedGuid);
                    }
                }
            }
        }
        return userMenuList;
    }

    /**
     * 获取用户设置的菜单，如果没有就取默认的菜单
     * @return
     */
    private List<Map<String, Object>> getUserSetMenu() {
        List<Map<String, Object>> userMenuList = new ArrayList<>();
        // 获取个人菜单定制设置
        List<FramePersonalMenu> userMenuListInDb = personalMenuService.getFramePersonalMenuByUserGuid(userSession.getUserGuid());
        // Personal rows are used only if at least one exists; a user with no rows gets the system
        // default menu instead.
        if (userMenuListInDb != null && !userMenuListInDb.isEmpty()) {
            for (FramePersonalMenu userMenuInDb : userMenuListInDb) {
                String relatedGuid = userMenuInDb.getRelatedGuid();
                Integer menuType = userMenuInDb.getMenuType();
                // Personal rows whose type is neither module nor quick link are ignored.
                if (menuType.equals(IPersonalMenuService.PERSONALMENU_TYPE_MODULE)) {
                    userMenuList = addUserMenu(userMenuList, MENU_TYPE_MODULE, relatedGuid);
                }
                else if (menuType.equals(IPersonalMenuService.PERSONALMENU_TYPE_QUICKLINK)) {
                    userMenuList = addUserMenu(userMenuList, MENU_TYPE_QUICKLINK, relatedGuid);
                }
            }
        }
        else {
            // 获取系统默认菜单
            List<FrameSysMenu> frameSysMenuAll = sysMenuService.getFrameSysMenuAll(0, -1);
            // Same conversion of system menu rows as the fallback in getUserMenu.
            if (frameSysMenuAll != null && !frameSysMenuAll.isEmpty()) {
                for (FrameSysMenu frameSysMenu : frameSysMenuAll) {
                    String relatedGuid = frameSysMenu.getRelatedGuid();
                    Integer menuType = frameSysMenu.getMenuType();
                    if (menuType.equals(ISysMenuService.SYSMENU_TYPE_MODULE)) {
                        userMenuList = addUserMenu(userMenuList, MENU_TYPE_MODULE, relatedGuid);
                    }
                    else if (menuType.equals(ISysMenuService.SYSMENU_TYPE_QUICKLINK)) {
                        userMenuList = addUserMenu(userMenuList, MENU_TYPE_QUICKLINK, relatedGuid);
                    }
                }
            }
        }

        return userMenuList;
    }

    /**
     * 分割出图标的背景色、样式
     * @param iconAddress
     * @return
     */
    private List<String> getIconAndBgColor(String iconAddress) {
        // 截取到格式化IconAddress过程
        String picIcon = "";
        // The address holds an icon and a background colour separated by ";". For example,
        // "icons2424-5;#3c8dbc" gives the icon "icons2424-5" (rewritten below) and the background
        // "#3c8dbc".
        String picBackColor = "";
        // String.split drops trailing empty strings, so "abc;" yields a single element and reaches
        // the next branch, where the trailing ";" is cut off to leave the icon "abc".
        if (StringUtil.isNotBlank(iconAddress) && iconAddress.contains(";") && iconAddress.split(";").length > 1) {
            picIcon = iconAddress.split(";")[0];
            picBackColor = iconAddress.split(";")[1];
        }
        else if (StringUtil.isNotBlank(iconAddress) && iconAddress.contains(";")
                && iconAddress.split(";").length == 1) {
            // 有一个；
            if (iconAddress.indexOf(';') > 0) {
                // 最后一位是；的话前面就是图标，否则后面是背景色
                picIcon = iconAddress.substring(0, iconAddress.length() - 1);
            }
            else {
                picBackColor = iconAddress.substring(1, iconAddress.length());
            }
        }
        else if (!";".equals(iconAddress)) {
            // With no ";" at all, the whole value, possibly blank or null, is taken as the icon
            // and the background stays empty.
            picIcon = iconAddress;
        }
        // 当前系统图标和当前图标都进行了精简，所以在取图标的时候要适配下，添加默认图标
        // 如果是gif的就换成默认图标
        if ((StringUtil.isNotBlank(picIcon) && picIcon.endsWith(".gif")) || StringUtil.isBlank(picIcon)) {
            // Both a .gif icon and a missing icon are replaced by "modicon-1".
            picIcon = "modicon-1";
        }
        else if (StringUtil.isNotBlank(picIcon) && picIcon.startsWith("icons2424-")) {
            // Icon names with the "icons2424-" prefix are mapped to the matching "modicon-" name,
            // for example "icons2424-12" becomes "modicon-12".
            picIcon = picIcon.replace("icons2424-", "modicon-");
        }
        // Index 0 is always the icon and index 1 the background colour; changeToMenu reads them in
        // that order.
        List<String> result = new ArrayList<>();
        result.add(picIcon);
        result.add(picBackColor);
        return result;
    }

    /**
     * 根据不同类型获取菜单
     * @param quickList
     * @param userMenu
     * @return
     */
    private List<LinkedHashMap<String, Object>> changeToMenu(List<LinkedHashMap<String, Object>> quickList,
            Map<String, Object> userMenu) {
        // Reads the "type" and "obj" keys written by addUserMenu; an unknown type or a null object
        // adds nothing.
        Integer menuType = (Integer) userMenu.get("type");

        if (MENU_TYPE_MODULE.equals(menuType)) {
            FrameModule module = (FrameModule) userMenu.get("obj");
            if (module != null) {
                List<String> iconAndBgColor = getIconAndBgColor(module.getBigIconAddress());
                LinkedHashMap<String, Object> menu = new LinkedHashMap<>();
                menu.put("code", module.getModuleCode());
                menu.put("icon", iconAndBgColor.get(0));
                menu.put("iconBackColor", iconAndBgColor.get(1));
                menu.put("name", module.getModuleName());
                // For modules only a Boolean true isBlank opens in a blank window; any other
                // value, including null, gives "tabsnav".
                menu.put("openType", (module.getIsBlank() != null && module.getIsBlank().equals(true)) ? "blank"
                        : "tabsnav");
                String moduleUrl = module.getModuleUrl();
                // Only the part before the first ";" is kept, so "page/list.html;page/edit.html"
                // becomes "page/list.html".
                if (module != null && StringUtil.isNotBlank(moduleUrl) && moduleUrl.contains(";")) {
                    String[] urls = moduleUrl.split(";");
                    moduleUrl = urls[0];
                }
                menu.put("url", moduleUrl);
                quickList.add(menu);
            }
        }
        else if (MENU_TYPE_QUICKLINK.equals(menuType)) {
            FrameQuickLink quickLink = (FrameQuickLink) userMenu.get("obj");
            if (quickLink != null) {

                List<String> iconAndBgColor = getIconAndBgColor(quickLink.getIconAddress());
                LinkedHashMap<String, Object> menu = new LinkedHashMap<>();
                // Quick links use their link guid as the code, so they are never treated as
                // parents when it is longer than four characters.
                menu.put("code", quickLink.getLinkGuid());
                menu.put("icon", iconAndBgColor.get(0));
                menu.put("iconBackColor", iconAndBgColor.get(1));
                menu.put("name", quickLink.getLinkName());
                // For quick links isBlank is compared with the integer 1, unlike the Boolean test
                // used for modules.
                menu.put("openType", (quickLink.getIsBlank() != null && quickLink.getIsBlank().equals(1)) ? "blank"
                        : "tabsnav");
                menu.put("url", quickLink.getLinkUrl());
                quickList.add(menu);
            }
        }
        // The given list is changed in place and returned, so callers may keep using either
        // reference.
        return quickList;
    }

    private List<Map<String, Object>> addUserMenu(List<Map<String, Object>> userMenuList, Integer menuType,
            String relatedGuid) {
        // A null list is replaced by a new one, so callers can pass in whatever they currently
        // hold.
        if (userMenuList == null) {
            userMenuList = new ArrayList<>();
        }
        if (menuType.equals(MENU_TYPE_MODULE)) {
            // In the module branch, relatedGuid is used as a module code.
            FrameModule module = moduleService.getModuleByCode(relatedGuid);
            if (module != null) {
                boolean hasRight = moduleService.checkModuleHasRight(userSession.isAdmin(), userSession.isOuAdmin(),
                        userSession.getBaseOUGuid(), userSession.getOuGuid(), userSession.getUserGuid(),
                        userSession.getUserRoleList(), module.getModuleGuid());
                // Modules are added only after the rights check against the session's admin flags,
                // OU, user and roles; quick links are added whenever the lookup finds them.
                if (hasRight) {
                    Map<String, Object> menuMap = new HashMap<>();
                    menuMap.put("guid", module.getModuleCode());
                    menuMap.put("obj", module);
                    menuMap.put("type", MENU_TYPE_MODULE);
                    userMenuList.add(menuMap);
                }
            }
        }
        else if (menuType.equals(MENU_TYPE_QUICKLINK)) {
            FrameQuickLink quickLink = quickLinkService.getDetail(relatedGuid);
            if (quickLink != null) {
                Map<String, Object> menuMap = new HashMap<>();
                // The "guid" key holds the module code for modules and the link guid for quick
                // links.
                menuMap.put("guid", quickLink.getLinkGuid());
                menuMap.put("obj", quickLink);
                menuMap.put("type", MENU_TYPE_QUICKLINK);
                userMenuList.add(menuMap);
            }
        }
        return userMenuList;
    }

    /**
     * 获取参数列表
     *
     * @param methodName
     * @return
     */
    protected String getParams(String methodName) {
        // "actions" is expected to be a JSON array of objects, each with "action" and "params"
        // fields.
        String actions = getRequestParameter("actions");
        String params = null;
        if (StringUtil.isNotBlank(actions)) {
            JSONArray actionArray = (JSONArray) JsonUtil.jsonToObject(actions, JSONArray.class);
            if (actionArray != null && !actionArray.isEmpty()) {
                for (int i = 0; i < actionArray.size(); i++ ) {
                    JSONObject actionObject = actionArray.getJSONObject(i);
                    String actionMethodName = actionObject.getString("action");
                    // The loop does not stop at a match, so when several objects name the same
                    // method, the last one's params are returned.
                    if (actionMethodName.equals(methodName)) {
                        params = actionObject.getString("params");
                    }
                }
            }
        }
        // Null when the parameter is blank, the array is empty, or no object names methodName.
        return params;
    }

}
