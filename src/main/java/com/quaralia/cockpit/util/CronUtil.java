/*
 * Turns schedule settings into Quartz-style cron strings and into a readable Chinese description.
 * getCronByJobInfo and getCronByCockpitNorm apply the same rules: blank numeric fields become 0,
 * and the tasktiming code picks interval ("1"), daily ("2"), weekly ("3") or monthly ("4") firing,
 * with out-of-range values raising RuntimeException. They differ only in their gate: the job
 * builder needs isrepeat equal to "true", and the norm builder needs a non-blank tasktiming.
 * getTaskTimingByCockpitNorm reads the same norm fields for display and relies on isNumber to show
 * 0 for anything that is not all digits.
 */
package com.quaralia.cockpit.util;

import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.eiAnalyse.domian.JobInfo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Pattern;

public class CronUtil {
    // 数字串的正则
    private static final Pattern numberRegex = Pattern.compile("[0-9]*");

    public static String getCronByJobInfo(JobInfo jobInfo) throws Exception {
        // This fallback's year field allows only 1970, so it has no future firing time. It is
        // returned when isrepeat is not "true" or the timing code is unknown.
        String cron = "* * * * * ? 1970-1970";
        if (jobInfo.getIsrepeat() != null && "true".equals(jobInfo.getIsrepeat())) {
            // Blank fields default to "0". Other non-numeric text throws NumberFormatException, as
            // does a decimal in the hour, minute, weekday or day fields, since Long.valueOf takes
            // only whole numbers.
            double intervalSeconds = Double
                    .valueOf(StringUtil.isBlank(jobInfo.getIntervalseconds()) ? "0" : jobInfo.getIntervalseconds());
            double intervalMinutes = Double
                    .valueOf(StringUtil.isBlank(jobInfo.getIntervalMinutes()) ? "0" : jobInfo.getIntervalMinutes());
            long hour = Long.valueOf(StringUtil.isBlank(jobInfo.getHour()) ? "0" : jobInfo.getHour());
            long minute = Long.valueOf(StringUtil.isBlank(jobInfo.getMinutes()) ? "0" : jobInfo.getMinutes());
            long weekDay = Long.valueOf(StringUtil.isBlank(jobInfo.getWeekDay()) ? "0" : jobInfo.getWeekDay());
            long dayOfMonth = Long.valueOf(StringUtil.isBlank(jobInfo.getDayOfMonth()) ? "0" : jobInfo.getDayOfMonth());
            // The total interval is in seconds, e.g. 1 minute and 30 seconds give 90.
            double second = intervalSeconds + intervalMinutes * 60;
            switch (jobInfo.getTasktiming()) {
            case "1":
                //间隔小于60秒时分钟位不设置，改为秒位
                if (second > 0 && second < 60) {
                    // An interval under a minute goes into the seconds field, e.g. 30 gives "0/30
                    // * * * * ?"; the int cast drops any fraction.
                    cron = "0/" + (int) second + " * * * * ?";
                }
                else if (second >= 60 && second < 3600) {
                    //2.按间隔分钟周期执行 分钟取整，如：90转为2 
                    int minnutes = (int) Math.round(second / 60);
                    // 取整后为60分钟时按59分钟处理
                    if (minnutes == 60) {
                        minnutes = 59;
                    }
                    // Math.round(90 / 60.0) is 2, so 90 seconds fire every 2 minutes. 3570 seconds
                    // round to 60, which is capped to 59, the largest minute value.
                    cron = "0 0/" + minnutes + " * * * ?";
                }
                else if (second >= 3600 && second < 86400) {
                    //3.按间隔小时周期执行 将秒数取整，如：7230转为2
                    int hours = (int) Math.round(second / 3600);
                    // 取整后为24小时时按23小时处理
                    if (hours == 24) {
                        hours = 23;
                    }
                    // 7230 seconds round to 2 hours; 84600 seconds round to 24, which is capped to
                    // 23, the largest hour value.
                    cron = "0 0 0/" + hours + " * * ?";
                }
                else if (BigDecimal.valueOf(second).compareTo(BigDecimal.valueOf(86400)) == 0) {
                    //4.按间隔天周期执行
                    Date date = new Date();
                    // The job fires daily at the wall-clock time of this call, e.g. building at
                    // 14:05:09 yields "9 5 14 * * ?". The same settings therefore give different
                    // expressions at different moments.
                    int nowHour = EpointDateUtil.getHourOfDate24(date);
                    int nowMin = EpointDateUtil.getMinuteOfDate(date);
                    int nowSec = EpointDateUtil.getSecondOfDate(date);
                    // 每天的现在的时间点执行任务
                    cron = nowSec + " " + nowMin + " " + nowHour + " * * ?";
                }
                else {
                    throw new RuntimeException("间隔执行时间范围异常，必须设置在24小时之内，请重新设置！");
                }
                break;
            case "2":
                // 校验分钟
                if (minute >= 60 || minute < 0) {
                    throw new RuntimeException("时间设置异常，分钟必须设置在60分钟之内");
                }
                // 校验时
                if (hour >= 24 || hour < 0) {
                    throw new RuntimeException("时间设置异常，小时必须设置在24小时之内");
                }
                // Fires daily at hour:minute, e.g. hour 8 and minute 30 give "0 30 8 * * ?".
                cron = "0 " + minute + " " + hour + " * * ?";
                break;
            case "3":
                // 校验分钟
                if (minute >= 60 || minute < 0) {
                    throw new RuntimeException("时间设置异常，分钟必须设置在60分钟之内");
                }
                // 校验时
                if (hour >= 24 || hour < 0) {
                    throw new RuntimeException("时间设置异常，小时必须设置在24小时之内");
                }
                // 校验星期
                if (weekDay > 6 || weekDay < 0) {
                    throw new RuntimeException("星期设置异常，请重新设置！");
                }
                // Weekday 0..6 is shifted by one because cron numbers days from 1 (Sunday) to 7
                // (Saturday), matching 0 = 周日 in getTaskTimingByCockpitNorm. Day-of-month is '?'
                // because only one of the two day fields may be set, e.g. weekDay 0 at 9:15 gives
                // "0 15 9 ? * 1".
                cron = "0 " + minute + " " + hour + " ? * " + (weekDay + 1);

                break;
            case "4":
                // 校验分钟
                if (minute >= 60 || minute < 0) {
                    throw new RuntimeException("时间设置异常，分钟必须设置在60分钟之内");
                }
                // 校验时
                if (hour >= 24 || hour < 0) {
                    throw new RuntimeException("时间设置异常，小时必须设置在24小时之内");
                }
                // 校验日期
                if (dayOfMonth > 31 || dayOfMonth < 1) {
                    throw new RuntimeException("日期设置异常，请重新设置！");
                }
                // Fires monthly on the given day, e.g. day 15 at 01:00 gives "0 0 1 15 * ?".
                cron = "0 " + minute + " " + hour + " " + dayOfMonth + " * ?";
                break;
            // Any other timing code, such as "0" for manual refresh, keeps the 1970 fallback.
            default:
                break;

            }
        }
        return cron;
    }

    /**
     * Follows the same rules as getCronByJobInfo, with no isrepeat gate. The fields are parsed
     * before the timing code is checked, so a non-numeric field throws even when the timing is
     * blank.
     */
    public static String getCronByCockpitNorm(CockpitNorm cockpitNorm) throws Exception {
        String cron = "* * * * * ? 1970-1970";
        double intervalSeconds = Double.valueOf(StringUtil.isBlank(cockpitNorm.getIntervalseconds()) ? "0"
                : cockpitNorm.getIntervalseconds());
        double intervalMinutes = Double.valueOf(StringUtil.isBlank(cockpitNorm.getIntervalMinutes()) ? "0"
                : cockpitNorm.getIntervalMinutes());
        long hour = Long.valueOf(StringUtil.isBlank(cockpitNorm.getHour()) ? "0" : cockpitNorm.getHour());
        long minute = Long.valueOf(StringUtil.isBlank(cockpitNorm.getMinutes()) ? "0" : cockpitNorm.getMinutes());
        long weekDay = Long.valueOf(StringUtil.isBlank(cockpitNorm.getWeekDay()) ? "0" : cockpitNorm.getWeekDay());
        long dayOfMonth = Long.valueOf(StringUtil.isBlank(cockpitNorm.getDayOfMonth()) ? "0"
                : cockpitNorm.getDayOfMonth());
        double second = intervalSeconds + intervalMinutes * 60;
        // A blank or null timing code returns the 1970 fallback without entering the switch.
        if (StringUtil.isNotBlank(cockpitNorm.getTasktiming())) {
            switch (cockpitNorm.getTasktiming()) {
            case "1":
                //间隔小于60秒时分钟位不设置，改为秒位
                if (second > 0 && second < 60) {
                    cron = "0/" + (int) second + " * * * * ?";
                }
                else if (second >= 60 && second < 3600) {
                    //2.按间隔分钟周期执行 分钟取整，如：90转为2 
                    int minnutes = (int) Math.round(second / 60);
                    // 取整后为60分钟时按59分钟处理
                    if (minnutes == 60) {
                        minnutes = 59;
                    }
                    cron = "0 0/" + minnutes + " * * * ?";
                }
                else if (second >= 3600 && second < 86400) {
                    //3.按间隔小时周期执行 将秒数取整，如：7230转为2
                    int hours = (int) Math.round(second / 3600);
                    // 取整后为24小时时按23小时处理
                    if (hours == 24) {
                        hours = 23;
                    }
                    cron = "0 0 0/" + hours + " * * ?";
                }
                else if (BigDecimal.valueOf(second).compareTo(BigDecimal.valueOf(86400)) == 0) {
                    //4.按间隔天周期执行
                    Date date = new Date();
                    int nowHour = EpointDateUtil.getHourOfDate24(date);
                    int nowMin = EpointDateUtil.getMinuteOfDate(date);
                    int nowSec = EpointDateUtil.getSecondOfDate(date);
                    // 每天的现在的时间点执行任务
                    cron = nowSec + " " + nowMin + " " + nowHour + " * * ?";
                }
                else {
                    throw new RuntimeException("间隔执行时间范围异常，必须设置在24小时之内，请重新设置！");
                }
                break;
            case "2":
                // 校验分钟
                if (minute >= 60 || minute < 0) {
                    throw new RuntimeException("时间设置异常，分钟必须设置在60分钟之内");
                }
                // 校验时
                if (hour >= 24 || hour < 0) {
                    throw new RuntimeException("时间设置异常，小时必须设置在24小时之内");
                }
                cron = "0 " + minute + " " + hour + " * * ?";
                break;
            case "3":
                // 校验分钟
                if (minute >= 60 || minute < 0) {
                    throw new RuntimeException("时间设置异常，分钟必须设置在60分钟之内");
                }
                // 校验时
                if (hour >= 24 || hour < 0) {
                    throw new RuntimeException("时间设置异常，小时必须设置在24小时之内");
                }
                // 校验星期
                if (weekDay > 6 || weekDay < 0) {
                    throw new RuntimeException("星期设置异常，请重新设置！");
                }
                cron = "0 " + minute + " " + hour + " ? * " + (weekDay + 1);

                break;
            case "4":
                // 校验分钟
                if (minute >= 60 || minute < 0) {
                    throw new RuntimeException("时间设置异常，分钟必须设置在60分钟之内");
                }
                // 校验时
                if (hour >= 24 || hour < 0) {
                    throw new RuntimeException("时间设置异常，小时必须设置在24小时之内");
                }
                // 校验日期
                if (dayOfMonth > 31 || dayOfMonth < 1) {
                    throw new RuntimeException("日期设置异常，请重新设置！");
                }
                cron = "0 " + minute + " " + hour + " " + dayOfMonth + " * ?";
                break;
            default:
                break;

            }
        }
        return cron;

    }

    /**
     * Describes the stored values without the cron builders' validation or rounding. So 1 minute
     * 30 seconds reads "每1分30秒执行" while the cron fires every 2 minutes, and out-of-range numbers
     * are shown as entered.
     */
    public static String getTaskTimingByCockpitNorm(CockpitNorm cockpitNorm) {
        String taskTiming = cockpitNorm.getTasktiming();
        if ("0".equals(taskTiming)) {
            taskTiming = "手动刷新";
        }
        else if ("1".equals(taskTiming)) {
            String intervalMinutes = isNumber(cockpitNorm.getIntervalMinutes()) ? cockpitNorm.getIntervalMinutes() : "0";
            String intervalSeconds = isNumber(cockpitNorm.getIntervalseconds()) ? cockpitNorm.getIntervalseconds() : "0";
            taskTiming = "每" + intervalMinutes + "分" + intervalSeconds + "秒执行";
        }
        else if ("2".equals(taskTiming)) {
            String hour = isNumber(cockpitNorm.getHour()) ? cockpitNorm.getHour() : "0";
            String minutes = isNumber(cockpitNorm.getMinutes()) ? cockpitNorm.getMinutes() : "0";
            taskTiming = "每天的" + hour + "时" + minutes + "分执行";
        }
        else if ("3".equals(taskTiming)) {
            String weekDay = isNumber(cockpitNorm.getWeekDay()) ? cockpitNorm.getWeekDay() : "0";
            // Weekday 0 is Sunday; 6 and any number outside 0..5 read as Saturday.
            if ("0".equals(weekDay)) {
                weekDay = "周日";
            }
            else if ("1".equals(weekDay)) {
                weekDay = "周一";
            }
            else if ("2".equals(weekDay)) {
                weekDay = "周二";
            }
            else if ("3".equals(weekDay)) {
                weekDay = "周三";
            }
            else if ("4".equals(weekDay)) {
                weekDay = "周四";
            }
            else if ("5".equals(weekDay)) {
                weekDay = "周五";
            }
            else {
                weekDay = "周六";
            }
            String hour = isNumber(cockpitNorm.getHour()) ? cockpitNorm.getHour() : "0";
            String minutes = isNumber(cockpitNorm.getMinutes()) ? cockpitNorm.getMinutes() : "0";
            taskTiming = "每" + weekDay + "的" + hour + "时" + minutes + "分执行";
        }
        else {
            // Every other code, including "4", null or unknown values, is described as a monthly
            // run.
            String day = isNumber(cockpitNorm.getDayOfMonth()) ? cockpitNorm.getDayOfMonth() : "0";
            String hour = isNumber(cockpitNorm.getHour()) ? cockpitNorm.getHour() : "0";
            String minutes = isNumber(cockpitNorm.getMinutes()) ? cockpitNorm.getMinutes() : "0";
            taskTiming = "每月" + day + "号的" + hour + "时" + minutes + "分执行";
        }
        return taskTiming;
    }

    /**
     * 数字校验
     */
    private static boolean isNumber(Object o) {
        // Blank values count as non-numeric, so callers show 0 instead of an empty field.
        if (StringUtil.isBlank(o)) {
            return false;
        }
        // The pattern accepts only runs of ASCII digits, so signs, decimals and spaces fail. The
        // empty match it would allow never arrives here because blanks are rejected above.
        return numberRegex.matcher(String.valueOf(o)).matches();
    }
}
