/*
 * Lists feedback records in a filtered, paged grid. pageLoad tells the client whether the user is
 * an admin. fetchData limits non-admins to their own organisation by setting the submitting
 * organisation on the filter bean. The same admin flag, filter bean and time range go to both the
 * list query and the count query so they agree. Each row gets the submitter's user name, the
 * organisation name and the latest reply time.
 */
package com.quaralia.cockpit.cockpitfeedback;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNorm;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNormHistory;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormHistoryService;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormService;
import com.quaralia.core.dto.model.DataGridModel;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 问题反馈Action
 *
 */
@RestController("cockpitfeedbacklistaction")
@Scope("request")
public class CockpitFeedbackListAction extends CockpitBaseAction {

	/**
	 * 问题反馈历史
	 */
	private CockpitFeedbackNormHistoryService feedbackNormHistoryService = new CockpitFeedbackNormHistoryService();
	/**
	 * 问题反馈
	 */
	private CockpitFeedbackNormService feedbackNormService = new CockpitFeedbackNormService();
	/**
	 * 数据表模型
	 */
	private DataGridModel<CockpitFeedbackNorm> model;
	/**
	 * 问题反馈
	 */
	private CockpitFeedbackNorm dataBean;
	/**
	 * 开始时间
	 */
	private String startTime = "";
	/**
	 * 结束时间
	 */
	private String endTime = "";

	/**
	 * 默认加载
	 */
	@Override
	public void pageLoad() {
		// The admin flag lets the client adjust the page for admins.
		addCallbackParam("isAdmin", userSession.isAdmin());
	}

	/**
	 * 获取数据表，问题反馈列表
	 * @return
	 */
	public DataGridModel<CockpitFeedbackNorm> getDataGridData() {

		if (model == null) {
			model = new DataGridModel<CockpitFeedbackNorm>() {

				public List<CockpitFeedbackNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
					// 普通用户只查询本组织数据
					if (!userSession.isAdmin()) {
						// The organisation is written into the bound filter bean itself, so both
						// queries below use the restriction.
						dataBean.setSubmitOu(userSession.getOuGuid());
					}
					// The list and count calls take the same admin flag, filter and time range, so
					// the row count matches the rows that can be paged.
					List<CockpitFeedbackNorm> list = feedbackNormService.getFeedbackNormList(userSession.isAdmin(),
							dataBean, startTime, endTime, first, pageSize, sortField, sortOrder);
					int count = feedbackNormService.getFeedbackNormListCount(userSession.isAdmin(), dataBean, startTime,
							endTime);
					for (CockpitFeedbackNorm feedback : list) {
						// The user name and the organisation name are both resolved from the
						// submitter's guid.
						feedback.put("userName", userService.getUserNameByUserGuid(feedback.getSubmitter()));
						feedback.put("ouName", frameOuService9.getOuNameByUserGuid(feedback.getSubmitter()));
						// The latest reply's time is shown as the feedback time for the row.
						CockpitFeedbackNormHistory feedbackNormHistory = feedbackNormHistoryService
								.getLatestFeedbackNormHistory(feedback.getRowGuid());
						feedback.put("feedBackTime", feedbackNormHistory.getFeedBackTime());
					}
					// The grid pages by this total, not by the size of the current page.
					this.setRowCount(count);
					return list;
				}
			};
		}
		return model;
	}

	/**
	 * 内容：问题反馈
	 * @return
	 */
	public CockpitFeedbackNorm getDataBean() {
		// An empty bean stands in when none is bound, so bindings always get an object.
		if (dataBean == null) {
			dataBean = new CockpitFeedbackNorm();
		}
		return dataBean;
	}

	/**
	 * 设置问题反馈数据
	 * @param dataBean
	 */
	public void setDataBean(CockpitFeedbackNorm dataBean) {
		this.dataBean = dataBean;
	}

	/**
	 * 获取开始时间
	 * @return
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * 设置开始时间
	 * @param startTime
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * 获取结束时间
	 * @return
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * 设置结束时间
	 * @param endTime
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
