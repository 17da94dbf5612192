/*
 * Backs the flow list of one red light warning: pageLoad turns the guid request parameter into a
 * filter, and the lazily built grid pages the matching feedback records through
 * CockpitRedLightFeedbackService. Each row gets the feedback user's display name and text labels
 * for its user type and feedback type before it is returned.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLightFeedback;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightFeedbackService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 红灯预警流转列表页面对应的后台
 */
@RestController("cockpitcardredlightprocessaction")
@Scope("request")
public class CockpitcardRedLightProcessAction extends BaseController
{

    /**
     * 红灯预警反馈表Service
     */
    private CockpitRedLightFeedbackService service = new CockpitRedLightFeedbackService();

    /**
     * 用户
     */
    private FrameUserService9 userservice = new FrameUserService9();

    /**
     * 红灯预警反馈表实体对象
     */
    private CockpitRedLightFeedback dataBean;
    /**
     * 红灯预警反馈表model
     */
    private DataGridModel<CockpitRedLightFeedback> model;

    /**
     * Red light guid taken from the request; when it is blank, dataBean is left as it was.
     */
    private String guid = "";

    @Override
    public void pageLoad() {

        // A non-blank guid replaces any bound dataBean with a new filter holding only that red
        // light guid, so the service gets just that guid as its filter.
        guid = this.getParameter("guid");

        if (StringUtil.isNotBlank(guid)) {
            dataBean = new CockpitRedLightFeedback();
            dataBean.setRedlightGuid(guid);
        }

    }

    /**
     * 红灯预警反馈表DataGrid数据加载
     */
    public DataGridModel<CockpitRedLightFeedback> getDataGridData() {
        if (model == null) {
            // Built once per controller; each fetch loads one page, then looks up every row's
            // feedback user and stores the display name in feedbackusername when a user is found.
            model = new DataGridModel<CockpitRedLightFeedback>() {

                @Override
                public List<CockpitRedLightFeedback> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    List<CockpitRedLightFeedback> list = service.getCockpitRedLightFeedbackList(dataBean, first,
                            pageSize);
                    for (CockpitRedLightFeedback process : list) {
                        FrameUser user = userservice.getUserByUserField("userguid", process.getFeedbackUserGuid());
                        if (user != null) {
                            process.set("feedbackusername", user.getDisplayName());
                        }

                        // User type 0 is labelled 发起人 and 1 责任人; feedback type 0 is 反馈 and 1 办结.
                        // Any other code leaves its label field unset.
                        if (process.getFeedbackUserType() == 0) {

                            process.set("feedbackusertypename", "发起人");

                        }

                        if (process.getFeedbackUserType() == 1) {

                            process.set("feedbackusertypename", "责任人");

                        }

                        if (process.getFeedbackType() == 0) {

                            process.set("feedbacktypename", "反馈");

                        }

                        if (process.getFeedbackType() == 1) {

                            process.set("feedbacktypename", "办结");

                        }
                    }

                    // The row count comes from a separate count query with the same filter, so
                    // paging covers every matching feedback record.
                    int count = service.getCockpitRedLightFeedbackListCount(dataBean);

                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 红灯预警反馈表的getter
     */
    public CockpitRedLightFeedback getDataBean() {
        // Never returns null, so the page can bind into it; pageLoad may already have replaced it
        // with the guid filter.
        if (dataBean == null) {
            dataBean = new CockpitRedLightFeedback();
        }
        return dataBean;
    }

    /**
     * 红灯预警反馈表的setter
     */
    public void setDataBean(CockpitRedLightFeedback dataBean) {
        this.dataBean = dataBean;
    }

}
