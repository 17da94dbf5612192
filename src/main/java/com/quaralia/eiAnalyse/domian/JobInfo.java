/*
 * Timing settings of a scheduled task read from the BaseEntity value map; every getter casts its
 * value to String.
 */
package com.quaralia.eiAnalyse.domian;

import com.quaralia.core.BaseEntity;

/**
 * 定时任务的执行周期设置，各项均以字符串保存
 */
public class JobInfo extends BaseEntity implements Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * 是否重复执行，"true"表示重复
     */
    public String getIsrepeat() {
        // The cast throws ClassCastException if something other than a String was stored under
        // "isrepeat"; a missing value gives null.
        return (String) super.get("isrepeat");
    }

    /**
     * 定时方式："1" 按间隔，"2" 每天，"3" 每周，"4" 每月
     */
    public String getTasktiming() {
        return (String) super.get("tasktiming");
    }

    public String getIntervalseconds() {
        return (String) super.get("intervalseconds");
    }

    public String getIntervalMinutes() {
        // The getter name is camel case but the key it reads is all lower case, "intervalminutes".
        return (String) super.get("intervalminutes");
    }

    public String getHour() {
        return (String) super.get("hour");
    }

    public String getMinutes() {
        return (String) super.get("minutes");
    }

    public String getWeekDay() {
        return (String) super.get("weekday");
    }

    public String getDayOfMonth() {
        return (String) super.get("dayofmonth");
    }
}
