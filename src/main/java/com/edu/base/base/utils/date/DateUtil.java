/*
 * Counts whole units of one kind between two Joda date-times by building a Period limited to that
 * single field and reading it back, so any partial remainder is dropped and an end earlier than
 * the start gives a negative count.
 */
package com.edu.base.base.utils.date;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class DateUtil {

    public static int getDaysBetween(DateTime start, DateTime end) {
        // From 10:00 on one day to 09:00 the next, this returns 0, while getHoursBetween on the
        // same pair returns 23.
        Period p = new Period(start, end, PeriodType.days());
        return p.getDays();
    }

    public static int getHoursBetween(DateTime start, DateTime end) {
        Period p = new Period(start, end, PeriodType.hours());
        return p.getHours();
    }

    public static int getMinutesBetween(DateTime start, DateTime end) {
        Period p = new Period(start, end, PeriodType.minutes());
        return p.getMinutes();
    }

    public static int getWeeksBetween(DateTime start, DateTime end) {
        Period p = new Period(start, end, PeriodType.weeks());
        return p.getWeeks();
    }

    public static int getYearsBetween(DateTime start, DateTime end) {
        Period p = new Period(start, end, PeriodType.years());
        return p.getYears();
    }
}
