/*
 * Stores one table relation for a flow as a row of DXP_MODEL_TABLERELATION. It links a flowguid to
 * source and target table names and to presto and hive data source ids. All values, the ids
 * included, are kept and returned as strings by a String cast over the BaseEntity storage.
 */
package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;

@Entity(table = "DXP_MODEL_TABLERELATION", id = "rowGuid")
public class DxpModelTableRelation extends BaseEntity implements Serializable
{

    private static final long serialVersionUID = 1L;

    public String getRowGuid() {
        return (String)super.get("rowGuid");
    }

    public void setRowGuid(String rowGuid) {
        super.set("rowGuid", rowGuid);
    }

    public String getFlowGuid() {
        return (String)super.get("flowguid");
    }

    public void setFlowGuid(String flowguid) {
        super.set("flowguid", flowguid);
    }

    /**
     * prestoDsid and hiveDsid are Strings here, whereas DxpFlowInfo reads its hive and presto ids
     * as Integer, so values that move between the two classes need converting.
     */
    public String getPrestoDsid()
    {
        return (String)super.get("prestoDsid");
    }

    public void setPrestoDsid(String prestoDsid)
    {
        super.set("prestoDsid", prestoDsid);
    }

    public String getHiveDsid()
    {
        return (String)super.get("hiveDsid");
    }

    public void setHiveDsid(String hiveDsid)
    {
        super.set("hiveDsid", hiveDsid);
    }
    
    public String getFromTablename()
    {
        return (String)super.get("fromtablename");
    }

    public void setFromTablename(String fromtable)
    {
        super.set("fromtablename", fromtable);
    }
    
    public String getTargetTablename()
    {
        return (String)super.get("targettablename");
    }

    public void setTargetTablename(String targettable)
    {
        super.set("targettablename", targettable);
    }
}
