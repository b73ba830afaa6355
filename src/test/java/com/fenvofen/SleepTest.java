/*
 * Loads three identical nights into a simulated watch, syncs them, and checks the sleep screen's
 * day, week, month and year pages. figures() flattens a page's title and its nine figures into one
 * string, so each page is checked in a single comparison. Every night is alike, so each aggregate
 * page must show the same per-night figures as the day page; only the titles differ.
 */
package com.fenvofen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvofen.Fragments.Fragment_Sleep_Day;
import com.fenvofen.Fragments.Fragment_Sleep_Month;
import com.fenvofen.Fragments.Fragment_Sleep_Week;
import com.fenvofen.Fragments.Fragment_Sleep_Year;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sleep by day, week, month and year, from the dashboard, on a night the watch kept. */
@RunWith(RobolectricTestRunner.class)
public class SleepTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Title, then sleep, deep, light and awake as hours and minutes, then the times awake. */
    private static String figures(View page) {
        StringBuilder sb = new StringBuilder(text(page, R.id.sleepChart_title));
        // The ids follow the order of the numbers in the expected strings: hours then minutes for
        // sleep, deep, light and awake, then the count of times awake.
        for (int id : new int[]{R.id.txt_sleep_hour, R.id.txt_sleep_minute, R.id.txt_deep_hour, R.id.txt_deep_minute,
                R.id.txt_light_hour, R.id.txt_light_minute, R.id.txt_sober_hour, R.id.txt_sober_minute, R.id.txt_sober_count}) {
            sb.append(' ').append(text(page, id));
        }
        return sb.toString();
    }

    @Test
    public void sleepByDayWeekMonthAndYear() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch("C0:FF:EE:00:00:01", "W1");
        Activity main = host.addWatch(host.signIn(), watch);
        String today = TimeUtils.getCurrentDate(), yesterday = TimeUtils.getDatePlus(today, -1);
        // Last night, and the nights to last Tuesday and Wednesday, alike: light from 23:00, deep from
        // 01:00, awake 03:00-03:30, light again until 06:30.
        String[] lastWeek = TimeUtils.getLastWeekInterval();
        // lastWeek[0] is last week's first day, so +1 and +2 are the Tuesday and Wednesday
        // mornings; today is the third.
        for (String morning : new String[]{TimeUtils.getDatePlus(lastWeek[0], 1), TimeUtils.getDatePlus(lastWeek[0], 2), today}) {
            // Each night starts the evening before, so it belongs to its morning's date. Each call
            // sets the state from that time on: 1 light, 2 deep, 0 awake, with the last 0 ending
            // the night.
            watch.addSleep(TimeUtils.getDatePlus(morning, -1) + " 23:00:00", 1);
            watch.addSleep(morning + " 01:00:00", 2);
            watch.addSleep(morning + " 03:00:00", 0);
            watch.addSleep(morning + " 03:30:00", 1);
            watch.addSleep(morning + " 06:30:00", 0);
        }
        host.sync(main, watch);

        main.findViewById(R.id.sleep_area).performClick();
        Activity sleep = host.follow(SleepActivity.class);

        View day = AppHost.page(sleep, Fragment_Sleep_Day.class);
        // Light 23:00–01:00 is 2 h and deep 01:00–03:00 is 2 h. Awake 03:00–03:30 is 30 min, once,
        // and light 03:30–06:30 is 3 h. That gives sleep 7 h 0, deep 2 h 0, light 5 h 0 and awake
        // 0 h 30 once.
        assertEquals("Today 7 0 2 0 5 0 0 30 1", figures(day));
        // No night after last night's; the one before has nothing.
        host.swipe(day.findViewById(R.id.contentArea), -300);
        assertEquals("Today", text(day, R.id.sleepChart_title));
        host.swipe(day.findViewById(R.id.contentArea), 300);
        // The night ending this morning starts yesterday at 23:00 but counts for today, so
        // yesterday's page is all zeros.
        assertEquals(yesterday + " 0 0 0 0 0 0 0 0 0", figures(day));

        // Week, month and year: alike nights, so their figures are the averages.
        String[] week = TimeUtils.getCurrentWeekInterval(), month = TimeUtils.getMonth_Min_Max_Date(today.substring(0, 7));
        String y = today.substring(0, 4);
        View weekPage = AppHost.tab(sleep, 1, Fragment_Sleep_Week.class);
        // Titles are the range's first and last dates with dots, joined by a hyphen, as in
        // yyyy.MM.dd-yyyy.MM.dd. shows is used because the page fills in after it opens.
        host.shows(week[0].replace('-', '.') + "-" + week[1].replace('-', '.') + " 7 0 2 0 5 0 0 30 1", () -> figures(weekPage));
        // Last week's two nights: each woke once.
        host.swipe(weekPage.findViewById(R.id.contentArea), 300);
        host.shows(lastWeek[0].replace('-', '.') + "-" + lastWeek[1].replace('-', '.') + " 7 0 2 0 5 0 0 30 1", () -> figures(weekPage));
        View monthPage = AppHost.tab(sleep, 2, Fragment_Sleep_Month.class);
        host.shows(month[0].replace('-', '.') + "-" + month[1].replace('-', '.') + " 7 0 2 0 5 0 0 30 1", () -> figures(monthPage));
        View yearPage = AppHost.tab(sleep, 3, Fragment_Sleep_Year.class);
        // The year page's title runs from January to December of the current year.
        host.shows(y + ".01-" + y + ".12 7 0 2 0 5 0 0 30 1", () -> figures(yearPage));
    }
}
