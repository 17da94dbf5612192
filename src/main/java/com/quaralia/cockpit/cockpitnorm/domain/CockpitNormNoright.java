/*
 * Maps a cockpit_norm_noright row, keyed by rowguid, where each row pairs one norm with one user
 * who may not view it. Only setters exist, and the NormGuid and UserGuid keys are capitalised
 * exactly as written.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 指标黑名单：一行表示一个用户无权查看一个指标
 */
@Entity(table = "cockpit_norm_noright", id = "rowguid")
public class CockpitNormNoright extends BaseEntity implements Cloneable {

    private static final long serialVersionUID = 1L;

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 指标guid
     */
    public void setNormGuid(String NormGuid) {
        super.set("NormGuid", NormGuid);
    }

    /**
     * 无权限的用户guid
     */
    public void setUserGuid(String UserGuid) {
        super.set("UserGuid", UserGuid);
    }
}
