package com.quaralia.basic.authentication;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's signed-in user: kept in the HTTP session by the sign-in endpoint,
 * read back by the pages. Outside a request, or before sign-in, every field is empty.
 */
public class UserSession implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** HTTP session attribute that holds the signed-in user */
    public static final String SESSION_KEY = "quaralia.userSession";

    private String userGuid;

    private String loginId;

    private String displayName;

    private String ouGuid;

    private String ouName;

    private String baseOUGuid;

    private boolean admin;

    private boolean ouAdmin;

    private List<String> userRoleList = new ArrayList<>();

    /** The signed-in user of the current request. */
    public static UserSession getInstance() {
        RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
        if (attrs != null) {
            Object user = attrs.getAttribute(SESSION_KEY, RequestAttributes.SCOPE_SESSION);
            if (user instanceof UserSession) {
                return (UserSession) user;
            }
        }
        return new UserSession();
    }

    /** Keeps this user in the current request's HTTP session. */
    public void store() {
        RequestAttributes attrs = RequestContextHolder.currentRequestAttributes();
        attrs.setAttribute(SESSION_KEY, this, RequestAttributes.SCOPE_SESSION);
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getOuGuid() {
        return ouGuid;
    }

    public void setOuGuid(String ouGuid) {
        this.ouGuid = ouGuid;
    }

    public String getOuName() {
        return ouName;
    }

    public void setOuName(String ouName) {
        this.ouName = ouName;
    }

    public String getBaseOUGuid() {
        return baseOUGuid;
    }

    public void setBaseOUGuid(String baseOUGuid) {
        this.baseOUGuid = baseOUGuid;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isOuAdmin() {
        return ouAdmin;
    }

    public void setOuAdmin(boolean ouAdmin) {
        this.ouAdmin = ouAdmin;
    }

    @SuppressWarnings("unchecked")
    public <T> T getUserRoleList() {
        return (T) userRoleList;
    }

    public void setUserRoleList(List<String> userRoleList) {
        this.userRoleList = userRoleList;
    }
}
