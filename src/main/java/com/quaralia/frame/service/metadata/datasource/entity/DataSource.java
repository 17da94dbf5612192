/*
 * Maps one row of the DataSource table onto a key-value record inherited from BaseEntity. Each
 * getter reads one column key and each setter writes one, through get, getLong or set, so an
 * entity holds only the keys that were set or loaded. The login password is stored as given but
 * decrypted with SM2 on every read. clone returns a DataSource through BaseEntity's clone.
 */
package com.quaralia.frame.service.metadata.datasource.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.utils.EnumClazz;
import com.quaralia.core.utils.security.crypto.sm.sm2.SM2Util;
import com.quaralia.core.utils.string.StringUtil;

/**
 * Record keys are the column names as written here: lowercase except belongOuGuid, enablingOuGuid
 * and isOpen, which must keep their case.
 */
@Entity(table = "DataSource", id = "dsid", strategy = EnumClazz.StrategyType.AUTO, auto_increase_field = "dsid")
public class DataSource extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * dsID
     */
    public Long getDsID() {
        // dsid is both the id and the auto-increase field named in the @Entity annotation. getLong
        // reads it as a Long rather than through the generic get used by the other getters.
        return super.getLong("dsid");
    }

    public void setDsID(Long dsID) {
        super.set("dsid", dsID);
    }

    /**
     * dstype
     */
    public String getDsType() {
        return super.get("dstype");
    }

    public void setDsType(String dsType) {
        super.set("dstype", dsType);
    }

    /**
     * dsName
     */
    public String getDsName() {
        return super.get("dsname");
    }

    public void setDsName(String dsName) {
        super.set("dsname", dsName);
    }

    /**
     * dsconnecttype
     */
    public String getDsConnectType() {
        return super.get("dsconnecttype");
    }

    public void setDsConnectType(String dsConnectType) {
        super.set("dsconnecttype", dsConnectType);
    }

    /**
     * dsdesc
     */
    public String getDsDesc() {
        return super.get("dsdesc");
    }

    public void setDsDesc(String dsDesc) {
        super.set("dsdesc", dsDesc);
    }

    /**
     * loginuser
     */
    public String getLoginUser() {
        return super.get(("loginuser"));
    }

    public void setLoginUser(String loginUser) {
        super.set("loginuser", loginUser);
    }

    /**
     * loginpwd
     */
    public String getLoginPwd() {
        // The stored value is treated as SM2 ciphertext. If decryption throws or yields a blank
        // string, the raw stored value is returned, so values stored unencrypted keep working.
        String loginpwd = (String) super.get("loginpwd");
        // Decryption runs on every call and nothing is cached in the entity, so each read of the
        // password repeats the SM2 work.
        try {
            //加密值进行解密
            loginpwd = new SM2Util().decrypt(loginpwd);
        }
        catch (Exception e) {
            // Clearing loginpwd here is what sends a failed decryption into the else branch,
            // because an empty string counts as blank.
            e.printStackTrace();
            loginpwd = "";
        }
        // e.g. ciphertext that decrypts to "secret" returns "secret". A stored "secret" on which
        // SM2Util throws also returns "secret", taken from the second read of the record.
        if(StringUtil.isNotBlank(loginpwd)) {
            return loginpwd;
        }else {
            //旧密码则直接返回
            return (String) super.get("loginpwd");
        }
    }

    /**
     * Stores the argument unchanged; no encryption happens here, while getLoginPwd decrypts on
     * read.
     */
    public void setLoginPwd(String loginPwd) {
        super.set("loginpwd", loginPwd);
    }

    /**
     * servername
     */
    public String getServerName() {
        return super.get(("servername"));
    }

    public void setServerName(String serverName) {
        super.set("servername", serverName);
    }

    /**
     * dbname
     */
    public String getDbname() {
        return super.get(("dbname"));
    }

    public void setDbname(String dbname) {
        super.set("dbname", dbname);
    }

    /**
     * connectionstring
     */
    public String getConnectionString() {
        return super.get(("connectionstring"));
    }

    public void setConnectionString(String connectionString) {
        super.set("connectionstring", connectionString);
    }

    /**
     * conntype
     */
    public String getConnType() {
        return super.get("conntype");
    }

    public void setConnType(String connType) {
        super.set("conntype", connType);
    }

    @Override
    public DataSource clone() {
        // The covariant return lets callers get a DataSource copy without casting. The cast holds
        // only while BaseEntity's clone returns an object of this runtime class.
        return (DataSource) super.clone();
    }
    /**
     * belongOuGuid
     */
    public String getBelongOuGuid() {
        return super.get(("belongOuGuid"));
    }

    public void setBelongOuGuid(String belongOuGuid) {
        super.set("belongOuGuid", belongOuGuid);
    }
    /**
     * enablingOuGuid
     */
    public String getEnablingOuGuid() {
        return super.get(("enablingOuGuid"));
    }

    public void setEnablingOuGuid(String enablingOuGuid) {
        super.set("enablingOuGuid", enablingOuGuid);
    }
    /**
     * isOpen
     */
    public String getIsOpen() {
        return super.get(("isOpen"));
    }

    public void setIsOpen(String isOpen) {
        // isOpen is held as a String rather than a Boolean, so callers compare text values.
        super.set("isOpen", isOpen);
    }

}
