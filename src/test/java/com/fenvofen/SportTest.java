package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvofen.Fragments.Fragment_Sport_Day;
import com.fenvofen.Fragments.Fragment_Sport_Month;
import com.fenvofen.Fragments.Fragment_Sport_Week;
import com.fenvofen.Fragments.Fragment_Sport_Year;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Views.BarData;
import com.fenvofen.Views.SplineChart;
import com.fenvofen.server.StubServer;
import com.fenvofen.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Steps by day, week, month and year, and the exercises, from the dashboard, on what the watch kept. */
@RunWith(RobolectricTestRunner.class)
public class SportTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    /** The texts of these views under root, in this order. */
    private static String shown(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Texts are joined by single spaces with none before the first; an id missing from root or
        // a view that is not a TextView fails the lookup or the cast.
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        return sb.toString();
    }

    /** Title, steps, distance, calories, walking and running minutes of a steps page. */
    private static String figures(View page) {
        return shown(page, R.id.sportChart_title, R.id.txtSteps, R.id.txtDistance, R.id.txtCalories, R.id.txtActiveDuration, R.id.txtRunerDuration);
    }

    /** Average steps of the days whose date starts with prefix. */
    private static int average(Map<String, Integer> days, String prefix) {
        int sum = 0, count = 0;
        for (Map.Entry<String, Integer> day : days.entrySet()) {
            if (day.getKey().startsWith(prefix)) {
                sum += day.getValue();
                count++;
            }
        }
        // Integer division truncates: 2000, 3000 and 5000 in one month give 10000 / 3 = 3333. A
        // prefix that matches no day divides by zero.
        return sum / count;
    }

    @Test
    public void stepsByDayWeekMonthAndYear() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity main = host.addWatch(host.signIn(), watch);
        String today = TimeUtils.getCurrentDate(), lastMonday = TimeUtils.getLastWeekInterval()[0];
        String lastTuesday = TimeUtils.getDatePlus(lastMonday, 1);
        // This morning's 08:00 hour is synced once early and then again when it is over.
        watch.addSteps(lastMonday + " 10:00:00", 3000, 1200, 120);
        // The 08:00 hour is added first with 700 steps and later with 1200. The day view expects
        // 1200 for that hour, so the later figure replaces the earlier one instead of adding to
        // it.
        watch.addSteps(today + " 08:00:00", 700, 300, 0);
        host.sync(main, watch);
        watch.addSteps(today + " 08:00:00", 1200, 600, 60);
        watch.addSteps(today + " 09:00:00", 800, 300, 0);
        host.sync(main, watch);
        StubServer.User ann = host.server.user("ann@example.com");
        // Today and last Monday have steps on the phone, so two stat records are expected on the
        // server before a third is put in by hand.
        assertTrue(host.until(() -> ann.data.containsKey("stepstat") && ann.data.get("stepstat").size() == 2, 5000));
        // Another install of the app sent last Tuesday's figures; this phone has none of its records.
        Map<String, Object> stat = new LinkedHashMap<>();
        // The values are strings, as uploads leave them on the server.
        for (Object[] kv : new Object[][]{{"date", lastTuesday}, {"steps", "5000"}, {"distance", "3770.0"}, {"calorie", "230000.0"}, {"walk", "40"}, {"run", "2"}}) {
            stat.put((String) kv[0], kv[1]);
        }
        ann.data.get("stepstat").put(lastTuesday, stat);

        main.findViewById(R.id.main_circleView).performClick();
        Activity sport = host.follow(SportActivity.class);

        // Today by the hour, against the goal the watch keeps (8000).
        View day = AppHost.page(sport, Fragment_Sport_Day.class);
        // 2000 is 1200 + 800: the replaced 08:00 hour plus the 09:00 hour. The 700 synced first is
        // not counted.
        assertEquals("Today 2000 1.5 94.0 15 1", figures(day));
        List<BarData> bars = ReflectionHelpers.getField(day.findViewById(R.id.sportChart), "barDataList");
        // Index 8 holds the 08:00 hour and index 9 the 09:00 hour, one bar per hour of the day.
        assertEquals(Arrays.asList(1200f, 800f), Arrays.asList(bars.get(8).getValue(), bars.get(9).getValue()));
        assertEquals(8000f, (float) ReflectionHelpers.getField(day.findViewById(R.id.sportChart), "maxValue"), 0);
        // No day after today; the day before has nothing.
        host.swipe(day.findViewById(R.id.contentArea), -300);
        assertEquals("Today", shown(day, R.id.sportChart_title));
        host.swipe(day.findViewById(R.id.contentArea), 300);
        // Yesterday's title is its bare date, unlike today's word "Today"; the five zeros are
        // steps, distance, calories, walking and running.
        assertEquals(TimeUtils.getDatePlus(today, -1) + " 0 0 0 0 0", figures(day));

        // Weeks: the server's figures per day; last week's include the day only the server has.
        View week = AppHost.tab(sport, 1, Fragment_Sport_Week.class);
        String[] thisWeek = TimeUtils.getCurrentWeekInterval(), lastWeek = TimeUtils.getLastWeekInterval();
        // shows polls for up to 5 s because the week figures arrive from the server; the title is
        // the week's first and last dates with dots, joined by a hyphen. This week has only today,
        // so its figures equal the day's.
        host.shows(thisWeek[0].replace('-', '.') + "-" + thisWeek[1].replace('-', '.') + " 2000 1.5 94.0 15 1", () -> figures(week));
        host.swipe(week.findViewById(R.id.contentArea), 300);
        // 4000 equals (3000 + 5000) / 2, the mean of last Monday from the watch and last Tuesday
        // from the server.
        host.shows(lastWeek[0].replace('-', '.') + "-" + lastWeek[1].replace('-', '.') + " 4000 3.0 185.5 30 2", () -> figures(week));

        // Month and year: the average of the days with steps in them.
        Map<String, Integer> days = new LinkedHashMap<>();
        days.put(today, 2000);
        days.put(lastMonday, 3000);
        days.put(lastTuesday, 5000);
        View month = AppHost.tab(sport, 2, Fragment_Sport_Month.class);
        // today's first seven characters give the year and month, and the month's first and last
        // dates form the title.
        String[] thisMonth = TimeUtils.getMonth_Min_Max_Date(today.substring(0, 7));
        // average takes only the map's days in this month. Early in a month, last Monday and
        // Tuesday can fall in the month before, leaving 2000 alone.
        host.shows(thisMonth[0].replace('-', '.') + "-" + thisMonth[1].replace('-', '.') + " " + average(days, today.substring(0, 7)),
                () -> shown(month, R.id.sportChart_title, R.id.txtSteps));
        View year = AppHost.tab(sport, 3, Fragment_Sport_Year.class);
        String y = today.substring(0, 4);
        host.shows(y + ".01-" + y + ".12 " + average(days, y), () -> shown(year, R.id.sportChart_title, R.id.txtSteps));
    }

    @Test
    public void exercisesByWeekAndOneInDetail() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity main = host.addWatch(host.signIn(), watch);
        String today = TimeUtils.getCurrentDate(), lastMonday = TimeUtils.getLastWeekInterval()[0];
        // Six minutes of heart rate every 10 s in this morning's exercise: 2 min low, 1 min medium, 3 min high (age 36).
        watch.addHeartRate(today + " 10:00:00", 0, 1);
        for (int i = 0; i < 36; i++) {
            // Sample i lies (i + 1) × 10 s past 10:00, so i = 0 is at 10:00:10 and i = 35 at
            // 10:06:00. Indices 0–11 give 100, 12–17 give 120 and 18–35 give 150: two, one and
            // three minutes.
            watch.addHeartRate(String.format("%s 10:%02d:%02d", today, (i + 1) / 6, (i + 1) % 6 * 10), i < 12 ? 100 : i < 18 ? 120 : 150, 0);
        }
        watch.addHeartRate(today + " 10:06:20", 0, 2);
        watch.addExercise(today + " 10:00:00", 900, 631);
        watch.addExercise(lastMonday + " 18:30:00", 2400, 1500);
        host.sync(main, watch);

        main.findViewById(R.id.sport_area).performClick();
        Activity records = host.follow(SportRecordActivity.class);
        // 0 h 36 min in total is the 11 minutes of this morning's exercise plus the 25 of last
        // Monday's.
        assertEquals("0 36", shown(records.getWindow().getDecorView(), R.id.txt_hour, R.id.txt_minute));
        ExpandableListView list = records.findViewById(R.id.expendList);
        // Groups run newest week first, each title followed by its exercises, so this morning's
        // row is at list position 1 and last Monday's at 3, as tapped below.
        assertEquals(Arrays.asList("[This week]", "[" + today.substring(5).replace('-', '.') + " 10:00] [Exercise 11 min] [900] [0.7] [42.3]",
                "[Last week]", "[" + lastMonday.substring(5).replace('-', '.') + " 18:30] [Exercise 25 min] [2400] [1.8] [112.8]"), AppHost.rows(list));

        AppHost.tap(list, 1);
        Activity detail = host.follow(SportDetailActivity.class);
        assertEquals(today.substring(5).replace('-', '.') + " 10:00 900 11 0.7 42.3 150", shown(detail.getWindow().getDecorView(),
                R.id.titleTime, R.id.txt_step, R.id.txt_sportTime, R.id.txt_km, R.id.txt_kcal, R.id.txt_max_hr));
        // One point per sample: the 36 readings between the two bracketing ones.
        assertEquals(36, ((SplineChart) detail.findViewById(R.id.sportLineChart)).getLineData().size());
        List<Object> zones = new ArrayList<>();
        for (int id : new int[]{R.id.progressBarChart_low, R.id.progressBarChart_middle, R.id.progressBarChart_high}) {
            zones.add(ReflectionHelpers.getField(detail.findViewById(id), "mProgressValue") + "/" + ReflectionHelpers.getField(detail.findViewById(id), "mTotal"));
        }
        // Each zone bar is its minutes over the exercise's 11 minutes: the 2, 1 and 3 minutes laid
        // out in the samples above.
        assertEquals(Arrays.asList("2/11", "1/11", "3/11"), zones);
        detail.findViewById(R.id.img_sportHelp).performClick();
        host.follow(SportDetailHelpActivity.class).onBackPressed();
        // The help screen finished itself, so back destroys it and resumes the detail screen.
        host.back();

        // Last week's exercise has no heart rate, here or on the server.
        detail.findViewById(R.id.btnLeft).performClick();
        // After btnLeft, back destroys the detail screen and resumes SportRecordActivity, whose
        // list is tapped again below.
        host.back();
        AppHost.tap(list, 3);
        detail = host.follow(SportDetailActivity.class);
        // Nothing ends this wait, so the full 500 ms runs for any server lookup before the empty
        // heart rate is checked.
        host.until(() -> false, 500);
        assertEquals("- -", shown(detail.getWindow().getDecorView(), R.id.txt_max_hr));
        assertEquals(0, ((SplineChart) detail.findViewById(R.id.sportLineChart)).getLineData().size());
    }

    /** Stops a scroll of the exercise list with its last row showing, which asks for an older week. */
    private static void scrollToEnd(Activity records) {
        ExpandableListView list = records.findViewById(R.id.expendList);
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The listener is called directly rather than by scrolling; passing the full count as both
        // the visible count and the total puts the last row in view.
        listener.onScroll(list, 0, list.getCount(), list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void olderExercisesComeFromTheServerAtTheEndOfTheList() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity main = host.addWatch(host.signIn(), watch);
        String lastMonday = TimeUtils.getLastWeekInterval()[0];
        // Counted from this week, 14 days before last Monday is three weeks back and 21 days is
        // four, leaving the weeks between them empty.
        String threeWeeksBack = TimeUtils.getDatePlus(lastMonday, -14), fourWeeksBack = TimeUtils.getDatePlus(lastMonday, -21);
        watch.addExercise(TimeUtils.getCurrentDate() + " 10:00:00", 900, 631);
        watch.addExercise(threeWeeksBack + " 18:30:00", 2400, 1500);
        host.sync(main, watch);
        // Only the server has the exercise of four weeks back.
        AppHost.uploaded(host.server.user("ann@example.com"), "sport", fourWeeksBack + " 07:00:00", "start_time", fourWeeksBack + " 07:00:00",
                "duration", "20", "steps", "1800", "distance", "1400", "calorie", "60000");

        main.findViewById(R.id.sport_area).performClick();
        Activity records = host.follow(SportRecordActivity.class);
        scrollToEnd(records);
        // The wait ends when the downloaded exercise is saved in sport_record, not when the screen
        // changes.
        assertTrue(host.until(() -> !host.select("select 1 from sport_record where sport_startTime=?", fourWeeksBack + " 07:00:00").isEmpty(), 5000));
        // Four rows: this week's group and its exercise, then the three-weeks-back group and its
        // exercise; the four-weeks-back week is not listed yet.
        assertEquals(4, AppHost.rows(records.findViewById(R.id.expendList)).size());
        // The list was built again with the download; its end still asks for the next week.
        scrollToEnd(records);
        List<String> rows = AppHost.rows(records.findViewById(R.id.expendList));
        // Two more rows, the four-weeks-back group and its exercise, with the group title at index
        // 4.
        assertEquals(6, rows.size());
        // The group title runs from the week's first day with its year to six days later without
        // the year, dots in place of dashes.
        assertEquals("[" + fourWeeksBack.replace('-', '.') + "-" + TimeUtils.getDatePlus(fourWeeksBack, 6).substring(5).replace('-', '.') + "]", rows.get(4));
    }
}
