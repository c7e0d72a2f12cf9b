// Stand-in for the persiandate library's PersianDate (saman.zamani.persiandate), which no registry
// here serves: a Jalali (Solar Hijri) date with a time of day. Years follow the arithmetic 33-year
// cycle (leap when year % 33 is 1, 5, 9, 13, 17, 22, 26 or 30), which matches the official
// calendar for the years in use; months 1-6 have 31 days, 7-11 have 30, Esfand 29 (30 in a leap
// year). Dates are counted as days since 1970-01-01 to convert and to add days.
package saman.zamani.persiandate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PersianDate {

    private static final int[] LEAP_YEARS_IN_CYCLE = {1, 5, 9, 13, 17, 22, 26, 30};
    private static final int DAYS_IN_CYCLE = 33 * 365 + 8;
    // Day number (since 1970-01-01) of 1 Farvardin of year 1, chosen so that
    // 1 Farvardin 1403 falls on 20 March 2024.
    private static final long FARVARDIN_1_YEAR_1 = -492268;

    private int shYear, shMonth, shDay, hour, minute, second;

    /** Now, in the device's time zone. */
    public PersianDate() {
        Calendar now = Calendar.getInstance();
        setDay(toJalali(gregorianDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH))));
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
        second = now.get(Calendar.SECOND);
    }

    /** Returns {year, month, day} in the Jalali calendar; this date is left as it is. */
    public int[] gregorian_to_jalali(int year, int month, int day) {
        return toJalali(gregorianDay(year, month, day));
    }

    /** Moves the date by the given number of days, across months and years. */
    public void addDay(long days) {
        setDay(toJalali(jalaliDay(shYear, shMonth, shDay) + days));
    }

    /** The start (00:00 in the device's time zone) of this Jalali day; the time of day is not in it. */
    public Date toDate() {
        // The library's toDate returns the stored instant with its time of day, whereas this one
        // gives the start of the day.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(1970, Calendar.JANUARY, 1);
        day.add(Calendar.DAY_OF_MONTH, (int) jalaliDay(shYear, shMonth, shDay));
        return day.getTime();
    }

    private void setDay(int[] jalali) {
        shYear = jalali[0];
        shMonth = jalali[1];
        shDay = jalali[2];
    }

    private static long gregorianDay(int year, int month, int day) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month - 1, day);
        return Math.floorDiv(utc.getTimeInMillis(), 86400000L);
    }

    private static boolean isLeap(int year) {
        for (int y : LEAP_YEARS_IN_CYCLE) if (year % 33 == y) return true;
        return false;
    }

    private static long jalaliDay(int year, int month, int day) {
        int before = year - 1;
        int leaps = before / 33 * 8;
        for (int y : LEAP_YEARS_IN_CYCLE) if (y <= before % 33) leaps++;
        int dayOfYear = (month <= 7 ? 31 * (month - 1) : 186 + 30 * (month - 7)) + day - 1;
        return FARVARDIN_1_YEAR_1 + 365L * before + leaps + dayOfYear;
    }

    private static int[] toJalali(long dayNumber) {
        long days = dayNumber - FARVARDIN_1_YEAR_1;
        int year = (int) (days / DAYS_IN_CYCLE) * 33 + 1;
        int rest = (int) (days % DAYS_IN_CYCLE);
        while (rest >= (isLeap(year) ? 366 : 365)) {
            rest -= isLeap(year) ? 366 : 365;
            year++;
        }
        if (rest < 186) return new int[]{year, rest / 31 + 1, rest % 31 + 1};
        return new int[]{year, (rest - 186) / 30 + 7, (rest - 186) % 30 + 1};
    }

    public int getShYear() {
        return shYear;
    }

    public void setShYear(int shYear) {
        this.shYear = shYear;
    }

    public int getShMonth() {
        return shMonth;
    }

    public void setShMonth(int shMonth) {
        this.shMonth = shMonth;
    }

    public int getShDay() {
        return shDay;
    }

    public void setShDay(int shDay) {
        this.shDay = shDay;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
