/*
 * Checks TimeUtils against the string forms the app stores: yyyy-MM-dd dates, yyyy-MM-dd HH:mm:ss
 * date-times and a 14-digit stamp. Weeks run Monday to Sunday and are paged by moving three days
 * past an edge. Month and year steps clamp to the last day of a shorter month. Comparisons,
 * differences and minute splits are checked on fixed values, isValidDate on malformed and
 * impossible input, the device stamp decode on short and bad arrays, and the age on either side of
 * a birthday.
 */
package com.fenvofen.Utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TimeUtilsTest {
    /**
     * Parses test days into Date for the methods that take one; Locale.US keeps the digits ASCII
     * whatever the default locale.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * The result is the week's first and last day, both as yyyy-MM-dd.
     */
    private static String[] week(String day) throws Exception {
        return TimeUtils.getWeekInterval(DAY.parse(day));
    }

    @Test
    public void currentValuesUseTheStoredForms() {
        String today = TimeUtils.getCurrentDate();
        assertTrue(today.matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(TimeUtils.getCurrentDateTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertTrue(TimeUtils.getUnsignedCurrentTime().matches("\\d{14}"));
        // The day's first and last second, so an inclusive range query covers the whole day.
        assertArrayEquals(new String[]{today + " 00:00:00", today + " 23:59:59"}, TimeUtils.getCurrentTimeInterval(today));
    }

    @Test
    public void weekPagingAsBaseFragmentDoesIt() throws Exception {
        // Monday to Sunday, across a year end.
        String[] w = week("2024-12-31");
        // 2024-12-31 is a Tuesday, so its week starts on Monday 30 December and ends on Sunday 5
        // January, across the year change.
        assertArrayEquals(new String[]{"2024-12-30", "2025-01-05"}, w);
        // The Sunday maps to the same week, so Sunday ends a week rather than starting one.
        assertArrayEquals(w, week("2025-01-05"));
        // Three days before the first day is in the previous week, three after the last in the next.
        assertArrayEquals(new String[]{"2024-12-23", "2024-12-29"}, week(TimeUtils.getDatePlus(w[0], -3)));
        assertArrayEquals(new String[]{"2025-01-06", "2025-01-12"}, week(TimeUtils.getDatePlus(w[1], 3)));
        // Bar labels MM/dd of the seven days.
        assertEquals("01/01", TimeUtils.getDatePlus(w[0], 2).substring(5).replace('-', '/'));
        // The current week contains today, last week ends the day before it starts.
        String[] current = TimeUtils.getCurrentWeekInterval();
        // compare_date2 compares dates only, so these two checks place today between the current
        // week's first and last day inclusive.
        assertTrue(TimeUtils.compare_date2(current[0], TimeUtils.getCurrentDate()) <= 0);
        assertTrue(TimeUtils.compare_date2(current[1], TimeUtils.getCurrentDate()) >= 0);
        // Last week ends on the day before the current Monday.
        assertEquals(TimeUtils.getDatePlus(current[0], -1), TimeUtils.getLastWeekInterval()[1]);
    }

    @Test
    public void monthAndYearSteps() throws Exception {
        // 2024 is a leap year, so February ends on the 29th; the December case checks that the
        // year is kept.
        assertArrayEquals(new String[]{"2024-02-01", "2024-02-29"}, TimeUtils.getMonth_Min_Max_Date("2024-02"));
        assertArrayEquals(new String[]{"2023-12-01", "2023-12-31"}, TimeUtils.getMonth_Min_Max_Date("2023-12"));
        // February 2023 has 28 days.
        assertEquals(28, TimeUtils.getDaysOfMonth(DAY.parse("2023-02-10")));
        // A month back from the 31st ends on the last day of the shorter month.
        assertEquals("2024-02-29", TimeUtils.subMonth("2024-03-31"));
        // Adding one month to 31 December gives 31 January of the next year.
        assertEquals("2025-01-31", TimeUtils.getMonthPlus("2024-12-31", 1));
        // One year on from 29 February lands on the 28th, because 2025 has no leap day.
        assertEquals("2025-02-28", TimeUtils.getYearPlus("2024-02-29", 1));
        // PedometerDAO passes a date-time; only its date is used.
        assertEquals("2024-05-18", TimeUtils.getDatePlus("2024-05-17 08:30:00", 1));
    }

    @Test
    public void dateTimeArithmeticAndComparison() {
        // Five minutes past 23:59 on a leap day rolls over to 1 March.
        assertEquals("2024-03-01 00:04:00", TimeUtils.getDateTimePlusMin("2024-02-29 23:59:00", 5));
        // Adds one day and keeps the time, here across a year end.
        assertEquals("2025-01-01 20:00:00", TimeUtils.getDateTimePlus("2024-12-31 20:00:00", 1));
        // Second precision: one second later gives 1, earlier gives -1, equal gives 0.
        assertEquals(1, TimeUtils.compare_date("2024-05-17 08:30:01", "2024-05-17 08:30:00"));
        assertEquals(-1, TimeUtils.compare_date("2024-05-16 23:59:59", "2024-05-17 00:00:00"));
        assertEquals(0, TimeUtils.compare_date("2024-05-17 08:30:00", "2024-05-17 08:30:00"));
        // A value that does not parse compares as equal, so neither "after" nor "before" acts.
        assertEquals(0, TimeUtils.compare_date("2024-05-17 08:30:00", ""));
        // A date with no time fails the date-time parse, so it also compares as equal.
        assertEquals(0, TimeUtils.compare_date("2024-05-17", "2024-05-16 08:30:00"));
        // compare_date2 takes plain dates.
        assertEquals(1, TimeUtils.compare_date2("2024-05-18", "2024-05-17"));

        // The later time comes first: 23:00 to 00:30 the next day is 90 minutes.
        assertEquals(Long.valueOf(90), TimeUtils.getTimeDifference_Minute("2024-05-18 00:30:00", "2024-05-17 23:00:00"));
        // The hour difference keeps its fraction: 30 minutes gives 0.5.
        assertEquals(0.5, TimeUtils.getTimeDifference_hour("2024-05-17 23:30:00", "2024-05-17 23:00:00"), 1e-9);
        assertEquals(1800, TimeUtils.getTimeDifference_second("2024-05-17 23:30:00", "2024-05-17 23:00:00"));
        // Takes HH:mm and returns the first minus the second, so 08:00 minus 08:30 is -30.
        assertEquals(-30, TimeUtils.getTimeDifference2_Minute("08:00", "08:30"));
        // 450 minutes is 7 h 30 min. 1500 minutes is 25 h, because hours do not wrap at 24.
        assertArrayEquals(new Long[]{7L, 30L}, TimeUtils.getMinute2Time(450));
        assertArrayEquals(new Long[]{25L, 0L}, TimeUtils.getMinute2Time(1500));
        // 179 s is 2.98 minutes and gives 2, so the seconds are truncated, not rounded.
        assertEquals(Long.valueOf(2), TimeUtils.getSecond2Minute(179));
    }

    @Test
    public void isValidDateIsStrict() {
        // Strict on every field: the leap day passes only in a leap year, and a zero date, hour
        // 24, missing seconds, trailing text and a non-digit all fail.
        assertTrue(TimeUtils.isValidDate("2024-02-29 23:59:59"));
        assertFalse(TimeUtils.isValidDate("2023-02-29 10:00:00"));
        assertFalse(TimeUtils.isValidDate("0000-00-00 00:00:00"));
        assertFalse(TimeUtils.isValidDate("2024-05-17 24:00:00"));
        assertFalse(TimeUtils.isValidDate("2024-05-17 08:30"));
        assertFalse(TimeUtils.isValidDate("2024-05-17 08:30:00x"));
        assertFalse(TimeUtils.isValidDate("2024-05-1a 08:30:00"));
    }

    @Test
    public void deviceTimestampDecode() {
        // Eight zero bytes decode to all-zero fields.
        assertEquals("0000-00-00 00:00:00", TimeUtils.dateTimeByteSwitcToString(new byte[8]));
        // Fewer than seven bytes gives the same zero string instead of throwing.
        assertEquals("0000-00-00 00:00:00", TimeUtils.dateTimeByteSwitcToString(new byte[3]));
        // Seven bytes are read, the rest ignored; a nibble above 9 fails isValidDate.
        String garbage = TimeUtils.dateTimeByteSwitcToString(new byte[]{0x20, 0x24, 0x05, 0x1A, 0x08, 0x30, 0x05, 0x77});
        // Each byte prints as two hex digits, so 0x20 0x24 gives 2024 and 0x1A gives "1a" in the
        // day field.
        assertEquals("2024-05-1a 08:30:05", garbage);
    }

    @Test
    public void ageFromBirthday() throws Exception {
        // A birthday exactly 30 years before today.
        String thirty = TimeUtils.getYearPlus(TimeUtils.getCurrentDate(), -30);
        assertEquals(30, TimeUtils.getAgeByBirthday(thirty));
        // One day later the 30th birthday is still tomorrow, so the age is 29.
        assertEquals(29, TimeUtils.getAgeByBirthday(TimeUtils.getDatePlus(thirty, 1)));
        try {
            // Callers must handle the unset placeholder themselves, because it throws instead of
            // giving an age.
            TimeUtils.getAgeByBirthday("1900-00-00");
            fail("the unset birthday has no age");
        } catch (Exception expected) {
        }
    }
}
