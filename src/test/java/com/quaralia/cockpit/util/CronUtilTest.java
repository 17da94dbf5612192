/*
 * Checks the Quartz cron strings that CronUtil.getCronByCockpitNorm builds from a norm's timing
 * settings. For interval timing, a minute value wins over seconds and is rounded up; whole hours
 * become an hour step. Daily, weekly and monthly timings place the job at the given time, and
 * out-of-range values are refused with a RuntimeException.
 */
package com.quaralia.cockpit.util;

import com.quaralia.CockpitTestBase;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import org.junit.jupiter.api.Test;
import org.quartz.CronExpression;

import java.util.Calendar;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The norm job's cron per timing type (CronUtil.getCronByCockpitNorm), read as the scheduler
 * reads it (Quartz syntax).
 */
class CronUtilTest extends CockpitTestBase
{
    /**
     * Settings come as name/value pairs set on a fresh norm with the timing type, so they must be
     * even in number.
     */
    private static String cron(String tasktiming, String... settings) throws Exception {
        CockpitNorm norm = new CockpitNorm();
        norm.set("tasktiming", tasktiming);
        for (int i = 0; i < settings.length; i += 2) {
            norm.set(settings[i], settings[i + 1]);
        }
        return CronUtil.getCronByCockpitNorm(norm);
    }

    @Test
    void cronPerTimingType() throws Exception {
        // Interval timing with seconds only repeats every 30 seconds.
        assertEquals("0/30 * * * * ?", cron("1", "intervalseconds", "30"));
        // 1 minute plus 30 seconds is rounded up to every 2 minutes.
        assertEquals("0 0/2 * * * ?", cron("1", "intervalminutes", "1", "intervalseconds", "30"));
        // 120 minutes becomes a step of 2 hours.
        assertEquals("0 0 0/2 * * ?", cron("1", "intervalminutes", "120"));
        assertEquals("0 15 8 * * ?", cron("2", "hour", "8", "minutes", "15"));
        assertEquals("0 15 8 10 * ?", cron("4", "hour", "8", "minutes", "15", "dayofmonth", "10"));

        // weekly: week day 0 is Sunday, and the scheduler runs the job on Sundays
        String weekly = cron("3", "hour", "8", "minutes", "15", "weekday", "0");
        // Week day 0 becomes Quartz day-of-week 1.
        assertEquals("0 15 8 ? * 1", weekly);
        Calendar next = Calendar.getInstance();
        next.setTime(new CronExpression(weekly).getNextValidTimeAfter(new Date()));
        assertEquals(Calendar.SUNDAY, next.get(Calendar.DAY_OF_WEEK));

        // no timing: an expression the scheduler never fires
        assertNull(new CronExpression(cron(null)).getNextValidTimeAfter(new Date()));

        // 1441 minutes is more than the 1440 in a day.
        assertThrows(RuntimeException.class, () -> cron("1", "intervalminutes", "1441"));
        // Hour 24 falls outside 0 to 23.
        assertThrows(RuntimeException.class, () -> cron("2", "hour", "24"));
    }

    @Test
    void monthlyTimingOnDayZeroIsRefused() {
        // The monthly timing needs a day of the month from 1 upward, so day 0 is refused.
        assertThrows(RuntimeException.class, () -> cron("4", "hour", "8", "minutes", "15", "dayofmonth", "0"));
    }
}
