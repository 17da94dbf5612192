/*
 * Backs the process list for one supervision item. pageLoad takes the item's guid from the
 * request, and the grid model filters process rows by that guid. For each row it then adds the
 * handler's display name, the handler's organisation name, a label for the handler's role and a
 * label for the action taken. fetchData reads the guid that pageLoad stored, and before that it
 * filters on an empty string. getHandleTypeName is static, so other code can turn action codes
 * into the same labels.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSuperviseProcess;
import com.quaralia.cockpit.cockpitplate.service.CockpitSuperviseProcessService;
import com.quaralia.cockpit.util.SqlCondition;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 督办信息流程列表对应的后台Action
 */
@RestController("cockpitcardsuperviseprocessaction")
@Scope("request")
public class CockpitcardSuperviseProcessAction extends BaseController {

    private CockpitSuperviseProcessService service = new CockpitSuperviseProcessService();

    private FrameUserService9 userservice = new FrameUserService9();

    private FrameOuService9 ouservice = new FrameOuService9();

    /**
     * 数据实体
     */
    private CockpitSuperviseProcess dataBean;
    private DataGridModel<CockpitSuperviseProcess> model;
    /**
     * Holds the guid request parameter between pageLoad and the grid's fetchData calls.
     */
    private String guid = "";

    @Override
    public void pageLoad() {
        guid = getParameter("guid");
    }

    public DataGridModel<CockpitSuperviseProcess> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitSuperviseProcess>() {

                @Override
                public List<CockpitSuperviseProcess> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    SqlCondition condition = new SqlCondition();
                    // Exact match on the parent item's guid. The count below reuses this
                    // condition, so the total matches the page.
                    condition.put("superviseguid", guid, SqlCondition.SqlType.EXACT);

                    List<CockpitSuperviseProcess> list = service.getCockpitSuperviseProcessList(first, pageSize,
                            sortField, sortOrder, condition);
                    // Each row triggers a user lookup and an organisation lookup, both keyed by
                    // the same handler guid. A missing result leaves its name field unset.
                    for (CockpitSuperviseProcess process : list) {
                        FrameUser user = userservice.getUserByUserField("userguid", process.getHandleuserguid());
                        if (user != null) {
                            process.set("handleusername", user.getDisplayName());
                        }
                        FrameOu ou = ouservice.getOuByUserGuid(process.getHandleuserguid());
                        if (ou != null) {
                            process.set("handleouname", ou.getOuname());
                        }
                        // Only handler types 0 (initiator) and 1 (responsible person) get a label,
                        // and other types leave handeleusertypename unset.
                        if (process.getHandleusertype() == 0) {
                            process.set("handeleusertypename", "发起人");
                        }
                        if (process.getHandleusertype() == 1) {
                            process.set("handeleusertypename", "责任人");
                        }
                        process.set("handletypename", getHandleTypeName(process.getHandletype()));
                    }

                    int count = service.getCockpitSuperviseProcessCount(condition);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * Maps an action code to its label; for example, 3 gives 延期 and 8 gives 申请延期. Codes 1 and 2
     * both give 修改, and any code outside 0 to 9 returns an empty string.
     */
    public static String getHandleTypeName(Integer handletype) {
        String type = "";
        switch (handletype) {
        case 0:
            type = "发起";
            break;
        case 1:
        case 2:
            type = "修改";
            break;
        case 3:
            type = "延期";
            break;
        case 4:
            type = "催办";
            break;
        case 5:
            type = "反馈";
            break;
        case 6:
            type = "签收";
            break;
        case 7:
            type = "转发";
            break;
        case 8:
            type = "申请延期";
            break;
        case 9:
            type = "办结";
            break;

        default:
            break;
        }
        return type;
    }

    /**
     * Created on first access so the page has a bean to bind, though the grid itself filters only
     * by guid.
     */
    public CockpitSuperviseProcess getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitSuperviseProcess();
        }
        return dataBean;
    }

    public void setDataBean(CockpitSuperviseProcess dataBean) {
        this.dataBean = dataBean;
    }
}
