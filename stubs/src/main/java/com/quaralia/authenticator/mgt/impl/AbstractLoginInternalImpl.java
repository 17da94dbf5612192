package com.quaralia.authenticator.mgt.impl;

import com.quaralia.authenticator.identity.Identity;

/**
 * Stand-in for the framework's login hook base: the sign-in endpoint (LoginController) calls
 * afterAuthenticationListener once the password matched, and sends the user to the URL it returns.
 */
public abstract class AbstractLoginInternalImpl
{
    public abstract String afterAuthenticationListener(Identity identity);
}
