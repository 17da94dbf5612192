package com.quaralia.authenticator.identity;

import java.io.Serializable;

/**
 * Stand-in for the framework's sign-in identity: who has just signed in, handed to the login hook.
 */
public class Identity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String loginId;

    private final String userGuid;

    public Identity(String loginId, String userGuid) {
        this.loginId = loginId;
        this.userGuid = userGuid;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getUserGuid() {
        return userGuid;
    }
}
