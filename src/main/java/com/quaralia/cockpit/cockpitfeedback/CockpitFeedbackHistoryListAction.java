/*
 * Pages through the replies to one feedback record for a data grid. pageLoad stores the parent
 * guid in feedbackGuid, which the grid model reads on each fetch. Each reply gets the replier's
 * user name and a flag saying whether it has attached images.
 */
package com.quaralia.cockpit.cockpitfeedback;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNormHistory;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormHistoryService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 问题反馈Action
 *
 */
@RestController("cockpitfeedbackhistorylistaction")
@Scope("request")
public class CockpitFeedbackHistoryListAction extends BaseController {

	/**
	 * 问题反馈信息历史
	 */
	private CockpitFeedbackNormHistoryService feedbackNormHistoryService = new CockpitFeedbackNormHistoryService();
	/**
	 * 问题反馈图片
	 */
	private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
	/**
	 * 用户
	 */
	private FrameUserService9 userService = new FrameUserService9();
	/**
	 * 模型
	 */
	private DataGridModel<CockpitFeedbackNormHistory> model;
	/**
	 * 问题反馈信息guid
	 */
	private String feedbackGuid = "";

	/**
	 * 加载
	 */
	public void pageLoad() {
		// fetchData reads this field when the grid requests a page.
		feedbackGuid = getRequestParameter("guid");//问题反馈信息guid
	}

	/**
	 * 获取数据表
	 * @return
	 */
	public DataGridModel<CockpitFeedbackNormHistory> getDataGridData() {

		// The model is created once per request-scoped instance, and later calls return the same
		// object.
		if (model == null) {
			model = new DataGridModel<CockpitFeedbackNormHistory>() {
				/**
				 * 获取反馈信息历史列表
				 */
				public List<CockpitFeedbackNormHistory> fetchData(int first, int pageSize, String sortField,
						String sortOrder) {
					// One page is fetched with the grid's offset, size and sort, and the total
					// count for the same parent is fetched separately.
					List<CockpitFeedbackNormHistory> list = feedbackNormHistoryService
							.getFeedbackNormHistoryList(feedbackGuid, first, pageSize, sortField, sortOrder);
					int count = feedbackNormHistoryService.getFeedbackNormHistoryCount(feedbackGuid);
					for (CockpitFeedbackNormHistory feedback : list) {
						// The replier's name is looked up from the reply's person guid.
						feedback.put("userName", userService.getUserNameByUserGuid(feedback.getFeedbackPerson()));
						List<FrameAttachInfo> attachList = frameAttachInfoNewService
								.getAttachInfoList(feedback.getRowGuid());
						// hasImg is "1" when the reply's row guid owns at least one attachment and
						// "0" otherwise, for example when the list is null or empty.
						if (attachList == null || attachList.isEmpty()) {
							feedback.put("hasImg", "0");
						} else {
							feedback.put("hasImg", "1");
						}
					}
					// The total row count, not the page size, drives the grid's paging.
					this.setRowCount(count);
					return list;
				}
			};
		}
		return model;
	}

}
