package com.quaralia.basic.util;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.EpointTreeHandler9;
import com.quaralia.basic.faces.tree.LazyTreeModal9;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.grammar.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's base of the pages that grant rights to roles and users: init()
 * builds the role list with the granted roles checked (userRoles) and the organisation tree of
 * users with the granted users selected (userTreeModal, getter userTreeModal).
 */
public abstract class RightSetModel9 extends BaseController
{
    /** Whether the object is open to everyone; pages hand it back to init() unchanged */
    protected Object openAll;

    /** The roles, each {roleguid, rolename, checked} */
    protected Object userRoles;

    protected LazyTreeModal9 userTreeModal;

    /**
     * @param roleGuids the granted roles
     * @param userGuids the granted users, separated by ";" or ","
     */
    public void init(List<String> roleGuids, String userGuids, String ouGuids, String p4, String p5, Object openAll) {
        this.openAll = openAll;
        List<Map<String, Object>> roles = new ArrayList<>();
        for (Record role : CommonDao.getInstance().findList("select roleguid, rolename from frame_role order by rolename",
                Record.class)) {
            role.put("checked", roleGuids != null && roleGuids.contains(role.getStr("roleguid")));
            roles.add(role);
        }
        userRoles = roles;
        userTreeModal = new LazyTreeModal9(new EpointTreeHandler9(3));
        userTreeModal.setRootName("所有部门");
        userTreeModal.setTreeType("checkmulti");
        List<SelectItem> selected = new ArrayList<>();
        FrameUserService9 userService = new FrameUserService9();
        for (String userGuid : (userGuids == null ? "" : userGuids).split("[;,]")) {
            if (!userGuid.trim().isEmpty()) {
                selected.add(new SelectItem(userGuid.trim(), userService.getUserNameByUserGuid(userGuid.trim())));
            }
        }
        userTreeModal.setSelectNode(selected);
    }

    public LazyTreeModal9 getUserTreeModal() {
        return userTreeModal;
    }
}
