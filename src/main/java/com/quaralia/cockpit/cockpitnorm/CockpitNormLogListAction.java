/*
 * Supplies the paged grid of norm logs. getDataGridData lazily creates a model whose fetchData
 * queries one page and the total count, with dataBean as the filter. It then adds display fields
 * to each row: the user name, the operation name, and card and plate names where their guids are
 * set. getDataBean creates an empty filter on demand.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormLog;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormLogService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormloglistaction")
@Scope("request")
public class CockpitNormLogListAction extends CockpitBaseAction {
	private CockpitNormLogService cockpitNormLogService = new CockpitNormLogService();
	private CockpitCardService cockpitCardService = new CockpitCardService();
	private CockpitPlateService cockpitPlateService = new CockpitPlateService();
	private FrameUserService9 userService9 = new FrameUserService9();

	/**
	 * 数据实体
	 */
	private CockpitNormLog dataBean;

	/**
	 * Table模型
	 */
	private DataGridModel<CockpitNormLog> model;

	@Override
	public void pageLoad() {
		
	}

	public DataGridModel<CockpitNormLog> getDataGridData() {
		// The model is created once per request instance and reused on later calls.
		if (model == null) {
			model = new DataGridModel<CockpitNormLog>() {

				@Override
				public List<CockpitNormLog> fetchData(int first, int pageSize, String sortField, String sortOrder) {
					List<CockpitNormLog> list = cockpitNormLogService.listAll(first, pageSize,dataBean);
					int count = cockpitNormLogService.countAll(dataBean);
					for (CockpitNormLog log : list) {
						String username = userService9.getUserNameByUserGuid(log.getUserGuid());
						// A blank or unresolved user name is shown as "--".
						if (StringUtil.isBlank(username)) {
							username = "--";
						}
						log.put("username", username);
						// Maps the stored operation type code to its label through the inherited
						// helper.
						log.put("operatename", getOperateName(log.getOperateType()));
						// The card name is added only when the log has a card guid; otherwise the
						// cardname key stays absent.
						if (StringUtil.isNotBlank(log.getCardGuid())) {
							log.put("cardname", cockpitCardService.getCardNameByCardGuid(log.getCardGuid()));
						}
						// The plate is looked up again on the next line; this null check keeps
						// getPlateName from failing when the guid matches no plate.
						if (StringUtil.isNotBlank(log.getPlateGuid()) && cockpitPlateService.getDataBeanByRowguid(log.getPlateGuid())!=null) {
							log.put("platename", cockpitPlateService.getDataBeanByRowguid(log.getPlateGuid()).getPlateName());
						}
						
					}
					// The pager uses countAll, not the page size, so it can show the total number
					// of pages.
					this.setRowCount(count);
					return list;
				}
			};
		}
		return model;
	}

	public CockpitNormLog getDataBean() {
		if (dataBean == null) {
			dataBean = new CockpitNormLog();
		}
		return dataBean;
	}

	public void setDataBean(CockpitNormLog dataBean) {
		this.dataBean = dataBean;
	}

}
