/*
 * Declares one call that counts flow records linked to a data source id.
 */
package com.quaralia.dxp.action.api;

import java.io.Serializable;

/**
 * DxpFlowInfo接口
 */
public interface DxpFlowInfoApi extends Serializable
{
	int getFlowCountByDsId(Long dsid);
}
