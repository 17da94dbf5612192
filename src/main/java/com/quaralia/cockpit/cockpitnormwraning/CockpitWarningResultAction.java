/*
 * Backs the grid of current warning results, filtered by the bound normname and by the session
 * user's guid and admin flag. Each fetched record is enriched with a reason from the newest
 * warning result for its norm and rule, the name of its responsible org unit, and the warning
 * user's display name. cancelWarning passes a compute guid to the result service, which updates
 * that result.
 */
package com.quaralia.cockpit.cockpitnormwraning;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningResultService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitwarningresultaction")
@Scope("request")
public class CockpitWarningResultAction extends CockpitBaseAction
{
	private CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();

	private FrameOuService9 ouService = new FrameOuService9();
	private FrameUserService9 userservice = new FrameUserService9();
	private String normname = "";
	private DataGridModel<Record> model;

	DataSource zbkds = null;

	CockpitNormResultService resultService;

	@Override
	public void pageLoad() {
	}

	/**
	 * 取消预警信息
	 */
	public void cancelWarning(String computeguid) {
		// Delegates entirely to the service; no check or callback message is added here.
		cockpitWarningResultService.updateCockpitWarningResult(computeguid);
	}

	public DataGridModel<Record> getDataGridData() {
		if (model == null) {
			model = new DataGridModel<Record>() {
				@Override
				public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {

					List<Record> list = new ArrayList<>();
					// The admin flag and user guid are both passed; the service decides how they
					// narrow the result set.
					list = cockpitWarningResultService.getNewWraningResult(first, pageSize, normname,
							userSession.isAdmin(), userSession.getUserGuid());

					for (Record r : list) {
						// The reason comes from the newest result for the record's norm and rule;
						// when none is found, the two guids joined by a space, for example "n1
						// r1", are shown instead.
						CockpitWarningResult result = cockpitWarningResultService.getNewCockpitWarningResult(
								r.getStr("normguid"), r.getStr("warningruleGuid"));
						if (result != null) {
							r.set("reason", result.getReason());
						}
						else {
							r.set("reason", r.getStr("normguid") + " " + r.getStr("warningruleGuid"));
						}
						// warningou is set only when the org unit is found, so rows with an
						// unknown liableou leave that column empty.
						FrameOu ou = ouService.getOuByOuGuid(r.getStr("liableou"));
						if (ou != null) {
							r.put("warningou", ou.getOuname());
						}
						// Falls back to the raw userguid when no user matches, so a failed lookup
						// still shows the guid.
						FrameUser user = userservice.getUserByUserField("userguid", r.getStr("userguid"));
						if (user != null) {
							r.set("warninguser", user.getDisplayName());
						}
						else {
							r.set("warninguser", r.getStr("userguid"));
						}
					}

					// Counted with the same name, admin flag and user guid as the page query.
					int count = cockpitWarningResultService.getNewWraningResultCount(normname, userSession.isAdmin(),
							userSession.getUserGuid());
					this.setRowCount(count);
					return list;
				}
			};
		}
		return model;
	}

	public String getNormname() {
		return normname;
	}

	public void setNormname(String normname) {
		this.normname = normname;
	}
}
