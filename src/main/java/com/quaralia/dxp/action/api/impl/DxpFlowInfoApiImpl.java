/*
 * Counts the flows that use a data source on either side, with a single SQL count over
 * dxp_flow_info.
 */
package com.quaralia.dxp.action.api.impl;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.dxp.action.api.DxpFlowInfoApi;

import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

@Component
@Service
public class DxpFlowInfoApiImpl implements DxpFlowInfoApi
{

    private static final long serialVersionUID = 1L;

    @Override
    public int getFlowCountByDsId(Long dsId)
    {
        StringBuilder sql = new StringBuilder("select count(1) from dxp_flow_info where fromdsid=? or targetdsid=?");
        // The same id is bound to both placeholders, so a flow that uses it as both source and
        // target counts once.
        return CommonDao.getInstance().queryInt(sql.toString(), dsId, dsId);
    }

}
