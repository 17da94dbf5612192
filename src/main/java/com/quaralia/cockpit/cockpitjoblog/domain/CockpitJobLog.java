/*
 * Describes one job-log row of the cockpit_job_log table, keyed by rowguid, for a norm (check
 * item). No Java fields are declared. Each getter and setter reads or writes a named key in the
 * key-value store inherited from BaseEntity. Date keys are read through getDate and the rest
 * through get. CockpitJobLogService builds its queries over the same table. It sorts by
 * jobStartTime and treats a null historyVersion as the current version of a log, so these key
 * names and that null rule have to stay in step with its SQL.
 */
package com.quaralia.cockpit.cockpitjoblog.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.annotation.EntityLength;

import java.util.Date;

/**
 * 定检作业日志表实体
 */
@Entity(table = "cockpit_job_log", id = "rowguid")
public class CockpitJobLog extends BaseEntity implements Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    @EntityLength(length = 50)
    public String getRowguid() {
        // The @EntityLength(length = 50) on this getter caps the primary key at 50 characters.
        return super.get("rowguid");
    }

    public void setRowguid(String value) {
        super.set("rowguid", value);
    }
    /**
     * 作业开始时间
     */
    public Date getJobStartTime() {
        return super.getDate("jobStartTime");
    }

    public void setJobStartTime(Date value) {
        super.set("jobStartTime", value);
    }
    /**
     * 作业结束时间
     */
    public Date getJobEndTime() {
        return super.getDate("jobEndTime");
    }

    public void setJobEndTime(Date value) {
        super.set("jobEndTime", value);
    }
    /**
     * 作业状态
     */
    public String getJobStatus() {
        return super.get("jobStatus");
    }

    public void setJobStatus(String value) {
        super.set("jobStatus", value);
    }
    /**
     * 定检项guid
     */
    public String getNormGuid() {
        return super.get("normGuid");
    }

    public void setNormGuid(String value) {
        super.set("normGuid", value);
    }
    /**
     * 定检项名称
     */
    public String getNormName() {
        return super.get("normName");
    }

    public void setNormName(String value) {
        super.set("normName", value);
    }
    /**
     * 作业日志内容
     */
    public String getJobLog() {
        return super.get("jobLog");
    }

    public void setJobLog(String value) {
        super.set("jobLog", value);
    }

    /**
     * 批次guid
     */
    public String getBatchGuid() {
        // Batch keys are rewritten in bulk by CockpitJobLogService.updateBatchGuid.
        // getLatestBatchguid takes the greatest value of this key per norm.
        return super.get("batchGuid");
    }

    public void setBatchGuid(String value) {
        super.set("batchGuid", value);
    }

    /**
     * 历史版本
     */
    public String getHistoryVersion() {
        // Left null for the current version of a log. Both the getNew filter and
        // getJobLogListByNormGuid in the service keep only rows where this is null.
        return super.get("historyVersion");
    }

    public void setHistoryVersion(String value) {
        super.set("historyVersion", value);
    }
}
