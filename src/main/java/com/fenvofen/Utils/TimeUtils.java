/*
 * Formats, parses, shifts and compares the app's date, date-time and time strings. It also builds
 * day, week and month ranges, measures spans between values and turns device BCD timestamps into
 * date-time text. Every parse goes through parse, which reads in the default time zone and wraps a
 * ParseException as an IllegalArgumentException. The add helpers parse a value, move one Calendar
 * field and format it back in the same pattern. A fresh formatter is made for each use, so the
 * class holds no state and any thread may call it.
 */
package com.fenvofen.Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers on the text forms the app stores and compares: dates "yyyy-MM-dd",
 * date-times "yyyy-MM-dd HH:mm:ss" and times "HH:mm", all zero-padded with ASCII digits, so that
 * text order is time order.
 */
public class TimeUtils {
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME = "HH:mm";

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe. Locale.US keeps the
     * digits ASCII whatever the phone's language.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * Parses the leading part of text that matches pattern; only strings the app made itself come
     * here, so a failure is a programming error.
     */
    private static Calendar parse(String text, String pattern) {
        // DateFormat.parse(String) stops after the pattern is matched and ignores the rest, so a
        // date-time read with the date pattern gives midnight of its day. Parsing is lenient here,
        // so "2024-13-01" rolls over to the next January instead of failing.
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format(pattern).parse(text));
            return c;
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static long millis(String text, String pattern) {
        return parse(text, pattern).getTimeInMillis();
    }

    public static String getCurrentDate() {
        return format(DATE).format(new Date());
    }

    public static String getCurrentDateTime() {
        return format(DATE_TIME).format(new Date());
    }

    /**
     * Now without separators, e.g. "20240517083005".
     */
    public static String getUnsignedCurrentTime() {
        return format("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * First and last second of the day date.
     */
    public static String[] getCurrentTimeInterval(String date) {
        // Plain concatenation with no check, so date must already be "yyyy-MM-dd"; both bounds
        // then compare correctly as text against stored date-times.
        return new String[]{date + " 00:00:00", date + " 23:59:59"};
    }

    /**
     * Monday and Sunday of the week that contains date.
     */
    public static String[] getWeekInterval(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from Sunday = 1, so Monday gives 0 and Sunday 6.
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        String first = format(DATE).format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 6);
        return new String[]{first, format(DATE).format(c.getTime())};
    }

    public static String[] getCurrentWeekInterval() {
        return getWeekInterval(new Date());
    }

    public static String[] getLastWeekInterval() {
        Calendar c = Calendar.getInstance();
        // Seven days back always lands in the previous Monday-to-Sunday week, which
        // getWeekInterval then spans.
        c.add(Calendar.DAY_OF_MONTH, -7);
        return getWeekInterval(c.getTime());
    }

    /**
     * First and last date of the month "yyyy-MM".
     */
    public static String[] getMonth_Min_Max_Date(String yearMonth) {
        // Parsing "yyyy-MM" leaves the calendar on day 1 at midnight, so first needs no
        // adjustment.
        Calendar c = parse(yearMonth, "yyyy-MM");
        String first = format(DATE).format(c.getTime());
        // getActualMaximum follows the month and the leap year: "2024-02" ends on "2024-02-29" and
        // "2023-02" ends on "2023-02-28".
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new String[]{first, format(DATE).format(c.getTime())};
    }

    public static int getDaysOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The same day one month earlier, or the last day of that month when it is shorter.
     */
    public static String subMonth(String date) {
        // Calendar.add clamps the day, e.g. "2024-03-31" becomes "2024-02-29".
        return getMonthPlus(date, -1);
    }

    /**
     * True only for a real date-time in exactly the "yyyy-MM-dd HH:mm:ss" form, so decoded device
     * garbage and "0000-00-00 00:00:00" are rejected.
     */
    public static boolean isValidDate(String str) {
        SimpleDateFormat f = format(DATE_TIME);
        // Non-lenient parsing rejects out-of-range fields such as month 00 or hour 25 instead of
        // rolling them over.
        f.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        // The length test rejects unpadded forms such as "2024-5-7 8:30:05", and the index test
        // rejects trailing text after a valid prefix. parse returns null instead of throwing when
        // the start does not match.
        return str.length() == DATE_TIME.length() && f.parse(str, pos) != null && pos.getIndex() == str.length();
    }

    /**
     * Completed years from the birthday "yyyy-MM-dd" to today. Throws for anything that is not a
     * real date, such as the unset birthday "1900-00-00".
     */
    public static int getAgeByBirthday(String birthday) throws Exception {
        SimpleDateFormat f = format(DATE);
        f.setLenient(false);
        Calendar birth = Calendar.getInstance();
        birth.setTime(f.parse(birthday));
        Calendar now = Calendar.getInstance();
        // Born 2000-06-15 with today 2024-06-14 gives 24 here, and the check below lowers it to
        // 23.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year less while this year's birthday is still to come.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /**
     * Only the leading "yyyy-MM-dd" of date is read, so a date-time works as well.
     */
    public static String getDatePlus(String date, int days) {
        return add(date, DATE, Calendar.DAY_OF_MONTH, days);
    }

    public static String getMonthPlus(String date, int months) {
        return add(date, DATE, Calendar.MONTH, months);
    }

    public static String getYearPlus(String date, int years) {
        return add(date, DATE, Calendar.YEAR, years);
    }

    public static String getDateTimePlus(String dateTime, int days) {
        return add(dateTime, DATE_TIME, Calendar.DAY_OF_MONTH, days);
    }

    public static String getDateTimePlusMin(String dateTime, int minutes) {
        return add(dateTime, DATE_TIME, Calendar.MINUTE, minutes);
    }

    private static String add(String text, String pattern, int field, int amount) {
        // Calendar.add carries into the larger fields, so 90 minutes added to "2024-05-17
        // 23:00:00" gives "2024-05-18 00:30:00".
        Calendar c = parse(text, pattern);
        c.add(field, amount);
        return format(pattern).format(c.getTime());
    }

    /**
     * 1 when date-time a is later than b, -1 when earlier, 0 when equal or when either is not a
     * "yyyy-MM-dd HH:mm:ss" value.
     */
    public static int compare_date(String a, String b) {
        return compare(a, b, DATE_TIME);
    }

    /**
     * compare_date for "yyyy-MM-dd" dates.
     */
    public static int compare_date2(String a, String b) {
        return compare(a, b, DATE);
    }

    private static int compare(String a, String b, String pattern) {
        try {
            // A string that fails to parse raises IllegalArgumentException from parse, which is
            // what gives 0 below. signum keeps the result at -1, 0 or 1 however large the gap.
            return Long.signum(millis(a, pattern) - millis(b, pattern));
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Minutes as {hours, minutes}; hours go past 24.
     */
    public static Long[] getMinute2Time(long minutes) {
        // 1500 gives {25, 0}. A negative count gives negative parts: -90 gives {-1, -30}.
        return new Long[]{minutes / 60, minutes % 60};
    }

    public static Long getSecond2Minute(long seconds) {
        return seconds / 60;
    }

    /**
     * Hours from earlier to later as a fraction, e.g. 30 minutes give 0.5.
     */
    public static double getTimeDifference_hour(String later, String earlier) {
        // Both values parse in the default time zone, so a span across a daylight-saving change
        // counts the elapsed hours.
        return (millis(later, DATE_TIME) - millis(earlier, DATE_TIME)) / 3600000.0;
    }

    public static long getTimeDifference_second(String later, String earlier) {
        return (millis(later, DATE_TIME) - millis(earlier, DATE_TIME)) / 1000;
    }

    /**
     * The clock time of dateTime as seconds since its midnight.
     */
    public static long getTimeDifference_second(String dateTime) {
        // The first ten characters are the date, so "2024-05-17 08:30:15" gives 30615.
        return getTimeDifference_second(dateTime, dateTime.substring(0, 10) + " 00:00:00");
    }

    public static Long getTimeDifference_Minute(String later, String earlier) {
        return (millis(later, DATE_TIME) - millis(earlier, DATE_TIME)) / 60000;
    }

    /**
     * Minutes from start to end for two "HH:mm" times; negative when end is earlier.
     */
    public static long getTimeDifference2_Minute(String end, String start) {
        // Both times parse onto the same day, so "08:00" minus "22:30" gives -870; a span over
        // midnight is left to the caller.
        return (millis(end, TIME) - millis(start, TIME)) / 60000;
    }

    /**
     * "HH:mm" as the 12-hour label the setting screens show, "aahh:mm" in the phone's language.
     */
    public static String get12FormatTimeString(String time) {
        // Unlike the rest of the class, this formatter uses the default locale, so the AM/PM
        // marker follows the phone's language; "20:30" gives "PM08:30" in English.
        return new SimpleDateFormat("aahh:mm").format(parse(time, TIME).getTime());
    }

    /**
     * The device timestamp: 7 packed BCD bytes YY YY MM DD hh mm ss, high nibble first, as
     * "yyyy-MM-dd HH:mm:ss". Bytes after the seventh are ignored; all zeros give
     * "0000-00-00 00:00:00", as does a field shorter than 7 bytes. A nibble above 9 comes out as a
     * hex letter, which isValidDate rejects.
     */
    public static String dateTimeByteSwitcToString(byte[] bcd) {
        // Short input gives the same all-zero text as an all-zero buffer, so both fail
        // isValidDate.
        if (bcd.length < 7) {
            return "0000-00-00 00:00:00";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // The high nibble is shifted down and masked, so a negative byte's sign bits never
            // reach the digit. Bytes 0x20 0x24 0x05 0x17 0x08 0x30 0x05 give "2024-05-17
            // 08:30:05".
            sb.append(Character.forDigit((bcd[i] >> 4) & 0x0F, 16)).append(Character.forDigit(bcd[i] & 0x0F, 16));
            // No separator follows byte 0, so bytes 0 and 1 together form the four-digit year.
            if (i == 1 || i == 2) {
                sb.append('-');
            } else if (i == 3) {
                sb.append(' ');
            } else if (i == 4 || i == 5) {
                sb.append(':');
            }
        }
        return sb.toString();
    }
}
