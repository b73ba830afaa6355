/*
 * Checks the blood-pressure and ECG record screens against readings that a Watch holds and AppHost
 * syncs into the app and onto the server. Each test signs in, pairs the watch, syncs, opens a
 * screen from the dashboard and compares what the views render, with list rows read as bracketed
 * strings through AppHost.rows. Older weeks appear only after a drag at the end of the list, which
 * the scroll helper performs. The ECG test also reads private view and activity fields by
 * reflection to compare the samples drawn.
 */
package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Views.RangeChart;
import com.fenvofen.Views.RangeData;
import com.fenvofen.server.StubServer;
import com.fenvofen.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The blood-pressure and ECG records, from the dashboard, on what the watch measured. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Systolic values of the readings the chart shows. */
    private static List<Float> chart(Activity bp) {
        List<Float> sp = new ArrayList<>();
        // Each RangeData's getMaxValue is taken as the systolic value, in the chart's own order,
        // oldest on the left as the assertions expect.
        for (RangeData r : ((RangeChart) bp.findViewById(R.id.bpChart)).getRangeData()) sp.add(r.getMaxValue());
        return sp;
    }

    /** A finger on the list's last row shown pushes it up and lets go; then the list comes to rest. */
    private static void scroll(ExpandableListView list) {
        View last = list.getChildAt(list.getChildCount() - 1);
        // The finger starts halfway down the last visible row, so the drag begins on a row inside
        // the list.
        float y = last.getTop() + last.getHeight() / 2f;
        // The upward distance is capped at 300 and at y - 5, so the finger never passes the top of
        // the list: a row centred at y = 200 is dragged 195 up, one at 600 only 300.
        AppHost.drag(list, 100, y, 0, -Math.min(y - 5, 300));
        // Two seconds of main-looper time let the fling settle and let any fetch started at the
        // list's end post its result before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void bloodPressureChartPagesAndTheListFetchesOlderWeeks() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity main = host.addWatch(host.signIn(), watch);
        String today = TimeUtils.getCurrentDate(), day = today.replace('-', '.');
        // Seven systolic/diastolic pairs stored an hour apart from 08:00, with heart rates 70 to
        // 76; 150/95 and 85/55 are the ones the list marks High and Low.
        int[][] readings = {{100, 70}, {110, 72}, {120, 75}, {130, 80}, {150, 95}, {85, 55}, {125, 82}};
        for (int i = 0; i < readings.length; i++) {
            watch.addBloodPressure(String.format("%s %02d:00:00", today, 8 + i), readings[i][0], readings[i][1], 70 + i);
        }
        host.sync(main, watch);
        StubServer.User ann = host.server.user("ann@example.com");
        // The upload counts as done once the server holds all seven readings under bp; if that
        // takes longer than 5000 the assertion fails.
        assertTrue(host.until(() -> ann.data.containsKey("bp") && ann.data.get("bp").size() == 7, 5000));
        // Another install of the app sent a reading of the week before last.
        String old = TimeUtils.getDatePlus(TimeUtils.getLastWeekInterval()[0], -7) + " 09:00:00";
        Map<String, Object> r = new LinkedHashMap<>();
        // The fields mirror an uploaded reading, with the numbers as strings and an empty
        // ecg_data; id x1 is the key the later database check looks up.
        for (Object[] kv : new Object[][]{{"id", "x1"}, {"time", old}, {"sp", "118"}, {"dp", "76"}, {"hr", "66"}, {"ecg_data", ""}}) {
            r.put((String) kv[0], kv[1]);
        }
        // Put straight into the server's data after the sync, so the phone holds nothing of it
        // until the list asks for older weeks.
        ann.data.get("bp").put(old, r);

        main.findViewById(R.id.bp_area).performClick();
        Activity bp = host.follow(BPActivity.class);
        // The newest six readings; a drag to the right shows the one before them.
        assertEquals(Arrays.asList(110f, 120f, 130f, 150f, 85f, 125f), chart(bp));
        RangeChart chart = bp.findViewById(R.id.bpChart);
        // A drag of half the chart's width to the right moves the window back one reading: 100
        // enters on the left and 125 drops off the right.
        AppHost.drag(chart, 50, 50, chart.getWidth() / 2f, 0);
        assertEquals(Arrays.asList(100f, 110f, 120f, 130f, 150f, 85f), chart(bp));

        // The week; at its end the app asks the server for the week before last, then shows it.
        ExpandableListView list = bp.findViewById(R.id.expendList);
        // Rows run newest first under the This week header, each giving time, class, systolic,
        // diastolic and heart rate.
        List<String> week = Arrays.asList("[This week]", "[" + day + " 14:00] [Normal BP] [125] [82] [76]", "[" + day + " 13:00] [Low BP] [85] [55] [75]",
                "[" + day + " 12:00] [High BP] [150] [95] [74]", "[" + day + " 11:00] [Normal BP] [130] [80] [73]", "[" + day + " 10:00] [Normal BP] [120] [75] [72]",
                "[" + day + " 09:00] [Normal BP] [110] [72] [71]", "[" + day + " 08:00] [Normal BP] [100] [70] [70]");
        assertEquals(week, AppHost.rows(list));
        // The first drag to the end only downloads: the database must come to hold x1 as 118, 76
        // and 66 while the list itself stays unchanged.
        scroll(list);
        host.shows("[118|76|66]", () -> host.select("select sp_data, dp_data, hr_data from bp_hr_data where bp_id = ?", "x1").toString());
        assertEquals(week, AppHost.rows(list));
        // The second drag shows the downloaded week as a header and its one reading.
        scroll(list);
        List<String> more = new ArrayList<>(week);
        String[] older = TimeUtils.getWeekInterval(new SimpleDateFormat("yyyy-MM-dd").parse(old));
        // The header joins the bounds getWeekInterval gives, dots for dashes, with substring(5)
        // dropping the year from the end date.
        more.add("[" + older[0].replace('-', '.') + "-" + older[1].substring(5).replace('-', '.') + "]");
        // substring(0, 16) cuts the seconds off, matching the rows' hh:mm.
        more.add("[" + old.substring(0, 16).replace('-', '.') + "] [Normal BP] [118] [76] [66]");
        assertEquals(more, AppHost.rows(list));
    }

    @Test
    public void ecgRecordsByWeekAndOneDrawnFullScreen() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity main = host.addWatch(host.signIn(), watch);
        String today = TimeUtils.getCurrentDate(), lastMonday = TimeUtils.getLastWeekInterval()[0];
        // before lies in the week before last and earlier three weeks before last week, leaving an
        // empty week between them.
        String before = TimeUtils.getDatePlus(lastMonday, -7), earlier = TimeUtils.getDatePlus(lastMonday, -21);
        int[] samples = new int[600];
        Random random = new Random(7);
        // Six hundred samples from a seeded Random, each from 1800 to 2199, so the trace is the
        // same on every run.
        for (int i = 0; i < samples.length; i++) samples[i] = 1800 + random.nextInt(400);
        // Heart rates 110, 70, 105 and 50 give the rows High, Normal, High and Low HR; only the
        // first and third readings carry ECG samples.
        watch.addBloodPressure(today + " 08:00:00", 120, 80, 110, samples);
        watch.addBloodPressure(lastMonday + " 09:00:00", 118, 76, 70);
        // Only 90 samples, for the short-record check at the end.
        int[] short90 = Arrays.copyOf(samples, 90);
        watch.addBloodPressure(before + " 09:00:00", 115, 75, 105, short90);
        watch.addBloodPressure(earlier + " 09:00:00", 112, 74, 50);
        host.sync(main, watch);

        main.findViewById(R.id.ecg_area).performClick();
        Activity records = host.follow(EcgRecordActivity.class);
        ExpandableListView list = records.findViewById(R.id.expendList);
        List<String> weeks = new ArrayList<>(Arrays.asList("[This week]", "[" + today.replace('-', '.') + " 08:00] [High HR]",
                "[Last week]", "[" + lastMonday.replace('-', '.') + " 09:00] [Normal HR]"));
        assertEquals(weeks, AppHost.rows(list));
        // At the end of the list the week before follows, then the next week with readings, told by heart rate like the rest.
        for (String[] reading : new String[][]{{before, "High HR"}, {earlier, "Low HR"}}) {
            scroll(list);
            String[] week = TimeUtils.getWeekInterval(new SimpleDateFormat("yyyy-MM-dd").parse(reading[0]));
            weeks.add("[" + week[0].replace('-', '.') + "-" + week[1].substring(5).replace('-', '.') + "]");
            weeks.add("[" + reading[0].replace('-', '.') + " 09:00] [" + reading[1] + "]");
            assertEquals(weeks, AppHost.rows(list));
        }

        // Positions count headers and rows alike, so 1 is today's reading, 3 last week's and 5 the
        // one from the week before last.
        AppHost.tap(list, 1);
        Activity ecg = host.follow(EcgFullScreenActivity.class);
        View screen = ecg.getWindow().getDecorView();
        // The title drops the year, giving MM.dd hh:mm, then the heart rate and its class.
        assertEquals(today.substring(5).replace('-', '.') + " 08:00 110 High HR",
                text(screen, R.id.titleTime) + " " + text(screen, R.id.hrText) + " " + text(screen, R.id.dhr_text));
        // A drag to the left brings the later samples in from the right.
        View path = ecg.findViewById(R.id.ecg_path);
        // A copy keeps the window from before the drag for the comparison below.
        List<Float> shown = new ArrayList<>(ReflectionHelpers.<List<Float>>getField(path, "mData"));
        assertTrue(shown.size() > 100);
        AppHost.drag(path, 250, 100, -150, 0);
        List<Float> later = ReflectionHelpers.getField(path, "mData");
        // The first 30 values after the drag are looked up in the earlier window; a positive index
        // is how many samples the trace moved left.
        int moved = Collections.indexOfSubList(shown, later.subList(0, 30));
        assertTrue(moved > 0);
        // Everything past that index reappears at the start of the new window, so the drag shifted
        // the same samples rather than drawing others.
        assertEquals(shown.subList(moved, shown.size()), later.subList(0, shown.size() - moved));

        // Last week's reading came without an ECG: its page has no trace.
        ecg.findViewById(R.id.btnLeft).performClick();
        host.back();
        AppHost.tap(list, 3);
        ecg = host.follow(EcgFullScreenActivity.class);
        screen = ecg.getWindow().getDecorView();
        assertEquals("70 Normal HR", text(screen, R.id.hrText) + " " + text(screen, R.id.dhr_text));
        // The 70 HR reading was stored without samples, so the view's data list is empty.
        assertEquals(0, ReflectionHelpers.<List<Float>>getField(ecg.findViewById(R.id.ecg_path), "mData").size());

        // A record shorter than the screen is drawn whole, up to its last value.
        ecg.findViewById(R.id.btnLeft).performClick();
        host.back();
        AppHost.tap(list, 5);
        ecg = host.follow(EcgFullScreenActivity.class);
        // ecgDataList is the activity's private list of values to draw.
        List<Float> computed = ReflectionHelpers.getField(ecg, "ecgDataList");
        // The 90 raw samples yield 59 values, and the view holds exactly that list, so the trace
        // runs to its last value.
        assertEquals(59, computed.size());
        assertEquals(computed, ReflectionHelpers.getField(ecg.findViewById(R.id.ecg_path), "mData"));
    }
}
