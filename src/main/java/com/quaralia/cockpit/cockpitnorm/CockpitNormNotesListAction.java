/*
 * Backs the paged notes list. fetchData passes the filter bean, the admin flag and the current
 * user's guid to the service for both the page and the count. It adds creator and receiver names
 * to each note and a status label. cancelNotes marks the selected notes cancelled, but only those
 * the current user may cancel.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormNotes;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormNotesService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormnoteslistaction")
@Scope("request")
public class CockpitNormNotesListAction extends BaseController {
	/**
	 * 数据库层接口
	 */
	private CockpitNormNotesService service = new CockpitNormNotesService();
	private FrameUserService9 userservice = new FrameUserService9();

	/**
	 * 编辑功能dataBean
	 */
	private CockpitNormNotes dataBean;

	/**
	 * Table模型
	 */
	private DataGridModel<CockpitNormNotes> model;

	public void pageLoad() {

	}

	public DataGridModel<CockpitNormNotes> getDataGridData() {
		if (model == null) {
			model = new DataGridModel<CockpitNormNotes>() {
				@Override
				public List<CockpitNormNotes> fetchData(int first, int pageSize, String sortField, String sortOrder) {
					// The admin flag and user guid let the service limit which notes this user
					// sees.
					List<CockpitNormNotes> list = service.listAll(first, pageSize, dataBean,
							userSession.isAdmin(), userSession.getUserGuid());
					for (CockpitNormNotes note : list) {
						FrameUser user = userservice.getUserByUserField("userguid", note.getCreateUserguid());
						if (user != null) {
							note.put("createusername", user.getDisplayName());
						}
						user = userservice.getUserByUserField("userguid", note.getReceiveUserguid());
						if (user != null) {
							note.put("receiveusername", user.getDisplayName());
						}
						// Status "0" shows as unread and "1" as read; any other value leaves the
						// statuss key unset.
						if ("0".equals(note.getStatus())) {
							note.put("statuss", "待阅");
						} else if ("1".equals(note.getStatus())) {
							note.put("statuss", "已阅");
						}
					}
					// Uses the same filter and user arguments as the list query, so the pager's
					// total matches the rows shown.
					int count = service.countAll(dataBean, userSession.isAdmin(),userSession.getUserGuid());
					this.setRowCount(count);
					return list;
				}
			};
		}
		return model;
	}

	public void cancelNotes() {
		// Each selected key is reloaded. Missing notes, and notes the user is neither admin,
		// creator nor receiver of, are skipped, and the same success message is sent regardless.
		List<String> select = this.getDataGridData().getSelectKeys();
		for (String sel : select) {
			CockpitNormNotes notes = service.getCockpitNormNotesByRowguid(sel);
			if (notes != null && (userSession.isAdmin()
					|| userSession.getUserGuid().equals(notes.getCreateUserguid())
					|| userSession.getUserGuid().equals(notes.getReceiveUserguid()))) {
				notes.setIsCancel("1");
				service.update(notes);
			}
		}
		addCallbackParam("msg", "成功撤销！");
	}

	public CockpitNormNotes getDataBean() {
		// An empty bean acts as a filter with no conditions when none was bound.
		if (dataBean == null) {
			dataBean = new CockpitNormNotes();
		}
		return dataBean;
	}

	public void setDataBean(CockpitNormNotes dataBean) {
		this.dataBean = dataBean;
	}

}
