/*
 * Maps one row of cockpit_warning_result, keyed by rowguid. Each row stores the norm, the warning
 * rule, the compute condition and the user that a warning concerns, with its time, reason and norm
 * result, plus IsHistory and IsSend markers kept as strings. Values live in the BaseEntity store
 * under mixed-case keys such as "NormGuid", "normResult" and "IsSend", so each getter must use the
 * exact key its setter writes.
 */
package com.quaralia.cockpit.cockpitwarningrule.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 预警结果表实体类
 */
@Entity(table = "cockpit_warning_result", id = "rowguid")
public class CockpitWarningResult extends BaseEntity implements Cloneable
{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * rowguid
     */
    public String getRowguid()
    { return super.get("rowguid"); }

    public void setRowguid(String rowguid)
    { super.set("rowguid", rowguid); }

    /**
     * NormGuid
     */
    public String getNormGuid()
    { return super.get("NormGuid"); }

    /**
     * The key is "NormGuid" with a capital N, unlike the lowercase "normGuid" used by the
     * subscription entity.
     */
    public void setNormGuid(String NormGuid)
    { super.set("NormGuid", NormGuid); }

    /**
     * WarningruleGuid
     */
    public String getWarningruleGuid()
    { return super.get("WarningruleGuid"); }

    /**
     * Holds the GUID of the warning rule that produced this result.
     */
    public void setWarningruleGuid(String WarningruleGuid)
    { super.set("WarningruleGuid", WarningruleGuid); }

    /**
     * ComputeGuid
     */
    public String getComputeGuid()
    { return super.get("ComputeGuid"); }

    /**
     * Holds the GUID of the compute condition within that rule that matched.
     */
    public void setComputeGuid(String ComputeGuid)
    { super.set("ComputeGuid", ComputeGuid); }

    /**
     * UserGuid
     */
    public String getUserGuid()
    { return super.get("UserGuid"); }

    public void setUserGuid(String UserGuid)
    { super.set("UserGuid", UserGuid); }

    /**
     * WarningTime
     */
    public Date getWarningTime()
    { return super.getDate("WarningTime"); }

    /**
     * Stored as a Date and read back through getDate.
     */
    public void setWarningTime(Date WarningTime)
    { super.set("WarningTime", WarningTime); }

    /**
     * Reason
     */
    public String getReason()
    { return super.get("Reason"); }

    public void setReason(String Reason)
    { super.set("Reason", Reason); }

    /**
     * 指标结果
     */

    public String getNormResult()
    { return super.get("normResult"); }

    /**
     * The key is "normResult", starting lowercase, unlike the capitalized keys around it; the
     * value is stored as a String.
     */
    public void setNormResult(String normResult)
    { super.set("normResult", normResult); }

    /**
     * 是否历史
     */

    public String getIsHistory()
    { return super.get("IsHistory"); }

    /**
     * Kept as a String rather than a boolean, so callers compare it against whatever text the
     * writing code uses.
     */
    public void setIsHistory(String IsHistory)
    { super.set("IsHistory", IsHistory); }

    /**
     * 是否已发送
     */

    public String getIsSend()
    { return super.get("IsSend"); }

    /**
     * Also a String flag, read with a plain get and not converted.
     */
    public void setIsSend(String IsSend)
    { super.set("IsSend", IsSend); }

}
