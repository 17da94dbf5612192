/*
 * Controller subclass whose page-load hook does nothing.
 */
package com.quaralia.cockpit.util;

import com.quaralia.basic.controller.BaseController;

public class OperateLogUtil extends BaseController {

	@Override
	public void pageLoad() {
		
	}

	
}
