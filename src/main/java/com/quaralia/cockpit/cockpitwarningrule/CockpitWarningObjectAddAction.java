/*
 * Lets a page choose the roles and users linked to a warning formula, whose guid arrives as the
 * rowid request parameter, and stores each choice as a relation row. On the first load, pageLoad
 * fills selectedRoles and selectedUsers from the formula's existing relation rows, or from the
 * formula record itself. It then hands that selection to the inherited init, which sets up the
 * pickers. save takes the chosen users from the user tree, sends the values back as callback
 * parameters and replaces all relation rows of the formula. The selection fields hold guid strings
 * separated by ';'.
 */
package com.quaralia.cockpit.cockpitwarningrule;

import com.quaralia.basic.util.RightSetModel9;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleCompute;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleComputeRelation;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeRelationService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.collection.EpointCollectionUtils;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitwarningobjectaddaction")
@Scope("request")
public class CockpitWarningObjectAddAction extends RightSetModel9
{
    // 选择角色标识符
    String selectedRoles = "";

    // 选择人员标识符
    String selectedUsers = "";
    
    // 预警公式guid
    private String rowid = "";

    private CockpitWarningruleComputeService computeService = new CockpitWarningruleComputeService();

    private CockpitWarningruleComputeRelationService cockpitWarningruleComputeRelationService = new CockpitWarningruleComputeRelationService();

    public void pageLoad() {
        // rowid is read again on every request, postbacks included, so save works on the rowid of
        // the current request.
        rowid = getRequestParameter("rowid");
        // The selection is loaded only on the first load; on postbacks the two fields keep
        // whatever their setters assigned.
        if (StringUtil.isNotBlank(rowid) && !isPostback()) {
            List<CockpitWarningruleComputeRelation> cockpitWarningruleComputeRelationList = cockpitWarningruleComputeRelationService.getCockpitWarningruleComputeRelationList(rowid);
            // If the first relation's roleguid is not "nocache", guids are collected from every
            // relation. If it is "nocache", the formula record supplies them instead. An empty
            // list loads nothing.
            if (EpointCollectionUtils.isNotEmpty(cockpitWarningruleComputeRelationList) && !"nocache".equals(cockpitWarningruleComputeRelationList.get(0).getRoleguid())) {
                for (CockpitWarningruleComputeRelation cockpitWarningruleComputeRelation : cockpitWarningruleComputeRelationList) {
                    if (StringUtil.isNotBlank(cockpitWarningruleComputeRelation.getRoleguid())) {
                        // Every guid gets a trailing ';', so two roles give "r1;r2;". Later
                        // splitting skips the blank piece this leaves.
                        selectedRoles += cockpitWarningruleComputeRelation.getRoleguid() + ";";
                    }
                    if (StringUtil.isNotBlank(cockpitWarningruleComputeRelation.getUserguid())) {
                        selectedUsers += cockpitWarningruleComputeRelation.getUserguid() + ";";
                    }
                }
            } else if (EpointCollectionUtils.isNotEmpty(cockpitWarningruleComputeRelationList)) {
                // The formula's roleguids and userguids replace the selection unchanged, whatever
                // separators they use.
                CockpitWarningruleCompute cockpitWarningruleCompute = computeService.findCockpitWarningruleCompute(rowid);
                selectedRoles = cockpitWarningruleCompute.getRoleguids();
                selectedUsers = cockpitWarningruleCompute.getUserguids();
            }
        }

        // Runs on every request and after the selection is loaded, so on the first load the
        // pickers start from the stored selection.
        initRightModel();
        if (!isPostback()) {
            // The inherited userRoles value is sent as the uirepeat callback parameter on the
            // first load only.
            addCallbackParam("uirepeat", userRoles);

        }

    }

    public void save() {
        // Roles are taken from selectedRoles as set on the page, while users are taken from the
        // tree's selected nodes, not from selectedUsers.
        String roles = selectedRoles;
        StringBuilder userGuids = new StringBuilder();
        List<SelectItem> userList = userTreeModal.getSelectNode();
        // Node values are joined with ';' and no trailing separator: nodes u1 and u2 give "u1;u2",
        // and no selection gives "".
        for (int i = 0; i < userList.size(); i++) {
            if (i > 0) {
                userGuids.append(";");
            }
            userGuids.append(userList.get(i).getValue().toString());

        }

        // The callback values and "success" are set before insertRelation writes anything.
        addCallbackParam("roleValue", roles);
        addCallbackParam("userValue", userGuids);
        addCallbackParam("msg", "success");
        insertRelation(roles, userGuids.toString(), rowid);
    }
    
    /**
     * Splits selectedRoles on ';' or ',' and drops blank pieces, so "r1;,r2;" gives [r1, r2].
     * selectedUsers is passed to init unsplit.
     */
    private void initRightModel() {
        List<String> roleGuids = new ArrayList<String>();
        if (StringUtil.isNotBlank(selectedRoles)) {
            String[] roleguidArray = selectedRoles.split("[;,]");
            for (String roleguid : roleguidArray) {
                if (StringUtil.isNotBlank(roleguid)) {
                    roleGuids.add(roleguid);
                }
            }
        }
        super.init(roleGuids, selectedUsers, null, null, null, openAll);
    }
    /**
     * 保存操作对象
     * 
     * @param roleGuids
     * @param userGuids
     * @param guid
     *            预警公式的guid
     */
    private void insertRelation(String roleGuids, String userGuids, String guid) {
        // All existing relations of the formula are deleted first, so saving with no roles and no
        // users leaves none.
        cockpitWarningruleComputeRelationService.deleteCockpitWarningruleComputeRelation(guid);
        CockpitWarningruleCompute compute = computeService.findCockpitWarningruleCompute(guid);
        // A formula that cannot be found leaves warningruleguid null on the new rows; it does not
        // stop the save.
        String ruleGuid = compute == null ? null : compute.getWarningruleguid();
        if (StringUtil.isNotBlank(userGuids)) {
            // Commas are turned into ';' so either separator works, and blank pieces from doubled
            // or trailing separators are skipped.
            userGuids = userGuids.replace(",", ";");
            String[] userGuidArray = userGuids.split(";");
            for (String userGuid : userGuidArray) {
                if (StringUtil.isNotBlank(userGuid)) {
                    CockpitWarningruleComputeRelation cockpitWarningruleComputeRelation = new CockpitWarningruleComputeRelation();
                    // Each relation gets a fresh random UUID as its rowguid and sets either a
                    // userguid or a roleguid, never both.
                    cockpitWarningruleComputeRelation.setRowguid(UUID.randomUUID().toString());
                    cockpitWarningruleComputeRelation.setComputeguid(guid);
                    cockpitWarningruleComputeRelation.setUserguid(userGuid);
                    cockpitWarningruleComputeRelation.setWarningruleguid(ruleGuid);
                    cockpitWarningruleComputeRelationService.insert(cockpitWarningruleComputeRelation);
                }

            }

        }
        // Roles are inserted after users in the same way, one relation per non-blank guid.
        if (StringUtil.isNotBlank(roleGuids)) {
            roleGuids = roleGuids.replace(",", ";");
            String[] roleGuidArray = roleGuids.split(";");
            for (String roleGuid : roleGuidArray) {
                if (StringUtil.isNotBlank(roleGuid)) {
                    CockpitWarningruleComputeRelation cockpitWarningruleComputeRelation = new CockpitWarningruleComputeRelation();
                    cockpitWarningruleComputeRelation.setRowguid(UUID.randomUUID().toString());
                    cockpitWarningruleComputeRelation.setComputeguid(guid);
                    cockpitWarningruleComputeRelation.setRoleguid(roleGuid);
                    cockpitWarningruleComputeRelation.setWarningruleguid(ruleGuid);
                    cockpitWarningruleComputeRelationService.insert(cockpitWarningruleComputeRelation);
                }

            }
        }

    }
    
    /**
     * @return 获取 selectedRoles
     */
	public String getSelectedRoles() {
		return selectedRoles;
	}

	/**
     * @param 设置selectedRoles 
     */
	public void setSelectedRoles(String selectedRoles) {
		this.selectedRoles = selectedRoles;
	}

	/**
     * @return 获取 selectedUsers
     */
	public String getSelectedUsers() {
		return selectedUsers;
	}

	/**
     * @param 设置selectedUsers 
     */
	public void setSelectedUsers(String selectedUsers) {
		this.selectedUsers = selectedUsers;
	}
    
    
    

}
