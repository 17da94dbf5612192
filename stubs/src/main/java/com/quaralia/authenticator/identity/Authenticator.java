package com.quaralia.authenticator.identity;

import com.quaralia.basic.authentication.UserSession;

/**
 * Stand-in for the framework's authenticator: the identity of the current request's signed-in
 * user, as its login id (the code looks the user up by "loginId" with it).
 */
public class Authenticator
{
    public static String getCurrentIdentity() {
        return UserSession.getInstance().getLoginId();
    }
}
