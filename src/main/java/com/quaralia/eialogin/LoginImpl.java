/*
 * After a login succeeds, returns the success_url value from the SSO client configuration section
 * and ignores the authenticated identity.
 */
package com.quaralia.eialogin;

import com.quaralia.authenticator.identity.Identity;
import com.quaralia.authenticator.mgt.impl.AbstractLoginInternalImpl;
import com.quaralia.core.utils.config.ConfigUtil;

public class LoginImpl extends AbstractLoginInternalImpl{
	@Override
	public String afterAuthenticationListener(Identity identity) {
		
		
		return ConfigUtil.getConfigValue("EpointSSOClient", "success_url") ;
	}
}
