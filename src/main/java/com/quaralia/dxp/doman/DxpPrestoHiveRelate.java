/*
 * Entity row of dxp_presto_hive_relate keyed by rowguid; each accessor reads or writes the
 * BaseEntity value map under a column key.
 */
package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;

/**
 * Links a presto data source to the hive data source it reads, both by dsid.
 */
@Entity(table = "dxp_presto_hive_relate", id = "rowguid")
public class DxpPrestoHiveRelate extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    public Long getPrestodsid() {
        // The getter and setter must use the same key, "prestoDsId", or a value set here could not
        // be read back.
        return super.getLong("prestoDsId");
    }

    public void setPrestodsid(Long prestodsid) {
        super.set("prestoDsId", prestodsid);
    }

    public Long getHivedsid() {
        // Same pairing for the hive side under "hiveDsId".
        return super.getLong("hiveDsId");
    }

    public void setHivedsid(Long hivedsid) {
        super.set("hiveDsId", hivedsid);
    }
}
