/*
 * Holds one authorization grant row for the cockpit_authorization table, keyed by rowguid. Every
 * property is read through super.get plus a cast and written through super.set under one lowercase
 * column key. A grant ties two user keys, createuser and userguid, to an authguid and an authtype.
 */
package com.quaralia.cockpit.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

@Entity(table = "cockpit_authorization", id = "rowguid")
public class CockpitAuthorization extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    public String getRowguid() {
        return (String) super.get("rowguid");
    }
    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 授权用户唯一标识
     */
    public String getCreateUser() {
        return (String) super.get("createuser");
    }
    public void setCreateUser(String createUser) {
        super.set("createuser", createUser);
    }

    /**
     *授权时间
     */
    public Date getAutheTime() {
        // Reads the authtime key that setAuthTime writes, even though the two method names are
        // spelled differently.
        return (Date) super.get("authtime");
    }
    public void setAuthTime(Date authTime) {
        super.set("authtime", authTime);
    }

    /**
     *权限唯一标识
     */
    public String getAuthGuid() {
        return (String) super.get("authguid");
    }
    public void setAuthGuid(String authGuid) {
        super.set("authguid", authGuid);
    }

    /**
     *授权类型  CA 首页面板授权、CCP 专题授权、CCC 栏目分类授权
     */
    public String getAuthType() {
        return (String) super.get("authtype");
    }
    public void setAuthType(String authType) {
        super.set("authtype", authType);
    }

    /**
     *被授权用户唯一标识
     */
    public String getUserguid() {
        // Kept under userguid, a key separate from createuser, so setting one never changes the
        // other.
        return (String) super.get("userguid");
    }
    public void setUserguid(String userguid) {
        super.set("userguid", userguid);
    }

}
