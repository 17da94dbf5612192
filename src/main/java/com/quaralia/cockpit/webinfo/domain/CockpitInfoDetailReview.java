/*
 * Holds one row of cockpit_info_detail_review, a record of one user's review of an information
 * item, as a BaseEntity keyed by column name with rowguid as the id. infoguid ties each review to
 * a CockpitInfoDetail row. CockpitInfoDetailReviewService lists, counts and finds time ranges of
 * reviews by infoguid and reviewuserguid.
 */
package com.quaralia.cockpit.webinfo.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

@Entity(table = "cockpit_info_detail_review", id = "rowguid")
public class CockpitInfoDetailReview extends BaseEntity implements Cloneable {

    private static final long serialVersionUID = 1L;

    public CockpitInfoDetailReview() {
    }

    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    public String getInfoGuid() {
        return (String) super.get("infoguid");
    }

    public void setInfoGuid(String infoGuid) {
        super.set("infoguid", infoGuid);
    }

    /**
     * The service's paged list returns this column under the alias attachguid.
     */
    public String getImgGuid() {
        return (String) super.get("imgguid");
    }

    public void setImgGuid(String imgGuid) {
        super.set("imgguid", imgGuid);
    }

    public String getReviewUserguid() {
        return (String) super.get("reviewuserguid");
    }

    public void setReviewUserguid(String reviewuserguid) {
        super.set("reviewuserguid", reviewuserguid);
    }

    public String getReviewUsername() {
        return (String) super.get("reviewusername");
    }

    public void setReviewUsername(String reviewusername) {
        super.set("reviewusername", reviewusername);
    }

    /**
     * The service's unpaged list keeps only reviews whose handlestatus is "0".
     */
    public String getHandleStatus() {
        return (String) super.get("handlestatus");
    }

    public void setHandleStatus(String handlestatus) {
        super.set("handlestatus", handlestatus);
    }

    /**
     * Ordering in the service, and its min and max time queries, all run on reviewtime.
     */
    public Date getReviewTime() {
        return super.getDate("reviewtime");
    }

    public void setReviewTime(Date reviewtime) {
        super.set("reviewtime", reviewtime);
    }

    public Date getHandleTime() {
        return super.getDate("handletime");
    }

    public void setHandleTime(Date handletime) {
        super.set("handletime", handletime);
    }

}
