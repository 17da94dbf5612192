/*
 * Backs a grid of warning result history for one user and one compute guid, both taken from the
 * request on every pageLoad. fetchData asks the result service for one page of history and adds
 * the warning user's display name. It then sets the row count from a second call to the same
 * service method.
 */
package com.quaralia.cockpit.cockpitnormwraning;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningResultService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitwarningresulthistorylistaction")
@Scope("request")
public class CockpitWarningResultHistoryListAction extends CockpitBaseAction
{
	private CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();
	private CockpitWarningResult dataBean;
	private FrameOuService9 ouService = new FrameOuService9();
	private FrameUserService9 userservice = new FrameUserService9();
	private DataGridModel<CockpitWarningResult> model;
	private String userguid;
	private String computeguid;

	@Override
	public void pageLoad() {
		// Both parameters are reread on postbacks too, so every grid fetch uses the values of the
		// current request.
		userguid = getRequestParameter("userguid");
		computeguid = getRequestParameter("computeguid");
	}

	public DataGridModel<CockpitWarningResult> getDataGridData() {
		if (model == null) {
			model = new DataGridModel<CockpitWarningResult>() {
				@Override
				public List<CockpitWarningResult> fetchData(int first, int pageSize, String sortField, String sortOrder) {

					List<CockpitWarningResult> list = new ArrayList<>();
					// Empty strings go in the service's third and fourth arguments; only userguid
					// and computeguid vary with the request.
					list = cockpitWarningResultService.listHistoryListNew(first, pageSize, "", "", userguid,
							computeguid);
					for (CockpitWarningResult cwr : list) {
						FrameUser user = userservice.getUserByUserField("userguid", cwr.getStr("userguid"));
						if (user != null) {
							// A user that cannot be found leaves warninguser unset rather than
							// showing the raw guid, unlike the current-results grid.
							cwr.set("warninguser", user.getDisplayName());
						}
					}
					// The total is the size of a second call with offset 0 and page size 0, so the
					// pager's count depends on how listHistoryListNew treats a zero page size.
					int count = cockpitWarningResultService.listHistoryListNew(0, 0, "", "", userguid, computeguid).size();
					this.setRowCount(count);
					return list;
				}
			};
		}
		return model;
	}

	public CockpitWarningResult getDataBean() {
		// Created lazily on first access; fetchData does not read it.
		if (dataBean == null) {
			dataBean = new CockpitWarningResult();
		}
		return dataBean;
	}

	public void setDataBean(CockpitWarningResult dataBean) {
		this.dataBean = dataBean;
	}
}
