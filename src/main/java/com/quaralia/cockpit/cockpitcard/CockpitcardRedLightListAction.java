/*
 * Backs the red light warning list page: a lazily built grid model pages warning records through
 * CockpitRedLightService, filtered by dataBean, and adds display fields to each row for the page.
 * getStatusList supplies the status filter options, whose values 0 and 1 match the labels the grid
 * assigns.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLight;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 红灯预警列表页面对应的后台
 */
@RestController("cockpitcardredlightlistaction")
@Scope("request")
public class CockpitcardRedLightListAction extends BaseController
{

    /**
     * 红灯预警表Service
     */
    private CockpitRedLightService service = new CockpitRedLightService();

    /**
     * 用户
     */
    private FrameUserService9 userservice = new FrameUserService9();

    /**
     * 红灯预警表实体对象
     */
    private CockpitRedLight dataBean;
    /**
     * 红灯预警表model
     */
    private DataGridModel<CockpitRedLight> model;
    /**
     * 状态Select
     */
    private List<SelectItem> statuslist = null;

    @Override
    public void pageLoad() {

    }

    /**
     * 红灯预警表DataGrid数据加载
     */
    public DataGridModel<CockpitRedLight> getDataGridData() {
        if (model == null) {
            // Built once per controller; each fetch loads one page, then adds launchusername and
            // responseusername by looking up the two user guids, two user queries per row, leaving
            // a name unset when no user matches.
            model = new DataGridModel<CockpitRedLight>() {

                @Override
                public List<CockpitRedLight> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<CockpitRedLight> list = service.getCockpitRedLightList(dataBean, first, pageSize);
                    for (CockpitRedLight redlight : list) {
                        FrameUser user = userservice.getUserByUserField("userguid", redlight.getLaunchUserGuid());
                        if (user != null) {
                            redlight.set("launchusername", user.getDisplayName());
                        }

                        user = userservice.getUserByUserField("userguid", redlight.getResponseUserGuid());
                        if (user != null) {
                            redlight.set("responseusername", user.getDisplayName());
                        }

                        // Status 0 is labelled 进行中 and 1 已办结 in the statuss field; any other
                        // status leaves statuss unset.
                        if (redlight.getStatus() == 0) {

                            redlight.set("statuss", "进行中");

                        }
                        if (redlight.getStatus() == 1) {

                            redlight.set("statuss", "已办结");

                        }

                    }

                    // The row count comes from a separate count query with the same dataBean
                    // filter, so it covers all pages rather than just this one.
                    int count = service.getCockpitRedLightListCount(dataBean);

                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 状态items
     */
    public List<SelectItem> getStatusList() {
        // Built on the first call and reused for the rest of the request; the integer values match
        // the status codes fetchData labels.
        if (statuslist == null) {
            statuslist = new ArrayList<>();
            statuslist.add(new SelectItem(0, "进行中"));
            statuslist.add(new SelectItem(1, "已办结"));
        }
        return statuslist;
    }

    /**
     * 红灯预警表的getter
     */
    public CockpitRedLight getDataBean() {
        // Created on demand so the page can bind filter fields; fetchData reads the field directly
        // rather than through this getter.
        if (dataBean == null) {
            dataBean = new CockpitRedLight();
        }
        return dataBean;
    }

    /**
     * 红灯预警表的setter
     */
    public void setDataBean(CockpitRedLight dataBean) {
        this.dataBean = dataBean;
    }

}
