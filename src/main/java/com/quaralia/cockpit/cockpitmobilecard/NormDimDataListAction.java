/*
 * Backs a grid that pages the stored result rows of one norm, whose guid pageLoad reads from the
 * request.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.core.dto.model.DataGridModel;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("normdimdatalistaction")
@Scope("request")
public class NormDimDataListAction extends CockpitBaseAction {

	private CockpitNormResultService service = new CockpitNormResultService();

	private DataGridModel<CockpitNormResult> model;

	private String normguid = "";

	@Override
	public void pageLoad() {
		normguid = getRequestParameter("normguid");
	}

	public DataGridModel<CockpitNormResult> getDataGridData() {
		if (model == null) {
			model = new DataGridModel<CockpitNormResult>() {

				@Override
				public List<CockpitNormResult> fetchData(int first, int pageSize, String sortField, String sortOrder) {
					// Paging and sort arguments go to the service as given; the total comes from a
					// separate count by the same norm guid, so the pager reflects all result rows
					// rather than just this page.
					List<CockpitNormResult> list = service.getCockpitNormResultList(first, pageSize, sortField,
							sortOrder, normguid, null, null);
					int count = service.getCockpitNormResultCountByNormguid(normguid, null, null);
					this.setRowCount(count);
					return list;
				}
			};
		}
		return model;
	}

}
