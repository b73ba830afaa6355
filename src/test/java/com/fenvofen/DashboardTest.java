package com.fenvofen;

import static com.fenvofen.AppHost.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.server.StubServer;
import com.fenvofen.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The dashboard, and the first download of the user's history that fills it on a new install. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private static final String MAIL = "ann@example.com";

    /**
     * Each view helper fails with an exception if the id is not in the shown layout, since
     * findViewById then returns null.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** How much of the goal ring is filled. */
    private static float ring(Activity main) {
        // Reads the circle view's private field mFraction by reflection, so renaming that field
        // breaks every ring check; 0.4 means 40 % of the ring is filled.
        return ReflectionHelpers.getField(main.findViewById(R.id.main_circleView), "mFraction");
    }

    /** Which of the views are shown. */
    private static List<Boolean> shown(Activity activity, int... ids) {
        Boolean[] shown = new Boolean[ids.length];
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both give false; the list keeps the
        // order of the ids given.
        for (int i = 0; i < ids.length; i++) shown[i] = activity.findViewById(ids[i]).getVisibility() == View.VISIBLE;
        return Arrays.asList(shown);
    }

    @Test
    public void firstStartOnANewPhoneDownloadsTheHistoryForTheDashboard() throws Exception {
        AppHost host = new AppHost();
        Map<String, Object> profile = host.register(MAIL, "secret12");
        AppHost.complete(profile);
        // What another install of the app sent: settings, the watch, and today's records.
        StubServer.User ann = host.server.user(MAIL);
        // The server keeps dates with '-' while the dashboard shows them with '.', so day is today
        // reformatted for the screen checks.
        String today = TimeUtils.getCurrentDate(), day = today.replace('-', '.');
        // A step goal of 10000 on the server; the ring below expects 4000 / 10000 = 0.4 against
        // it.
        ann.settings.put("step", "10000");
        uploaded(ann, "device", "C0:FF:EE:00:00:01", "id", "77", "bt_address", "C0:FF:EE:00:00:01", "name", "W1", "imei", "SN0000000001",
                "model", "W1", "sw_version", "FW_VERSION0001", "datetime", today + " 07:00:00");
        uploaded(ann, "step", today + " 08:00:00", "start_time", today + " 08:00:00", "end_time", today + " 08:00:00", "steps", "4000", "walk", "1800", "run", "300");
        uploaded(ann, "sleep", today + " 01:00:00|1", "time", today + " 01:00:00", "status", "1");
        uploaded(ann, "sleep", today + " 03:00:00|2", "time", today + " 03:00:00", "status", "2");
        uploaded(ann, "sleep", today + " 06:30:00|0", "time", today + " 06:30:00", "status", "0");
        uploaded(ann, "bp", today + " 12:00:00", "id", "90", "time", today + " 12:00:00", "sp", "150", "dp", "95", "hr", "110", "ecg_data", "2000,2010,2020");
        // One dynamic heart rate session, keyed by its mid, whose two samples become two rows; the
        // sport record below names the same mid.
        uploaded(ann, "dhr", "m1", "mid", "m1", "time", today + " 09:10:05", "d", Arrays.asList(
                Map.of("hr", "72", "time", today + " 09:10:05"), Map.of("hr", "150", "time", today + " 09:10:10")));
        // An 11-minute sport from 09:10, so the stored and shown end is 09:21; distance 700 shows
        // as 0.7 and calorie 42300 as 42.3.
        uploaded(ann, "sport", today + " 09:10:00", "start_time", today + " 09:10:00", "duration", "11", "steps", "900", "distance", "700",
                "calorie", "42300", "mid", "m1");
        uploaded(ann, "hrv", today + " 11:00:00", "time", today + " 11:00:00", "fatigue", "20", "press", "40", "hrv", "55");
        // Only reminder types 0 and 5 are uploaded; the table check below expects types 1 to 4 and
        // 6 as well, with the values the app fills in itself.
        uploaded(ann, "remind", "0", "remind_id", "0", "remind_type", "0", "enabled", "1", "time", "07:30", "repeat", "1,2,3,4,5,");
        uploaded(ann, "remind", "5", "remind_id", "5", "remind_type", "5", "enabled", "0", "sedentary_len", "60", "start_time", "09:00", "end_time", "18:00");

        // Signed in on this phone before, but nothing downloaded yet.
        host.saveSignIn(MAIL, "secret12");
        host.launch();
        host.follow(MainActivity.class);
        Activity loading = host.follow(LoadingActivity.class);
        // Back is pressed while the download runs, and the loading screen must stay rather than
        // finish.
        loading.onBackPressed();
        assertFalse(loading.isFinishing());
        // The download runs on the looper for up to 25 s of real time; the screen it opens
        // afterwards is checked by class and extras before it is opened.
        Intent back = host.next(25000);
        assertEquals(Arrays.asList(MainActivity.class.getName(), profile.get("id"), true),
                Arrays.asList(back.getComponent().getClassName(), back.getStringExtra("refUserID"), back.getBooleanExtra("needAutoRect", false)));
        Activity main = host.open(back);

        // Each downloaded kind lands in its own table; select joins a row's columns with '|', so
        // "4000|1800|300" is steps, walk and run.
        assertEquals(Collections.singletonList("step|10000"), host.select("select key, value from config"));
        assertEquals(Collections.singletonList("77|C0:FF:EE:00:00:01|W1"), host.select("select device_id, device_address, device_name from device"));
        assertEquals(Collections.singletonList("4000|1800|300"), host.select("select pedo_steps, pedo_walk_time, pedo_run_time from pedometer"));
        assertEquals(Arrays.asList("1", "2", "0"), host.select("select sleep_status from sleep_data order by sleep_time"));
        assertEquals(Collections.singletonList("150|95|110|2000,2010,2020"), host.select("select sp_data, dp_data, hr_data, ecg_data from bp_hr_data"));
        // The 72 and 150 samples are expected with status 0 and 3, in the order of their times.
        assertEquals(Arrays.asList("72|0", "150|3"), host.select("select dhr_data, status from dhr_data order by rec_time"));
        assertEquals(Collections.singletonList("900|11|" + today + " 09:21:00"), host.select("select sport_step, sport_Time, sport_endTime from sport_record"));
        assertEquals(Collections.singletonList("20|40|55"), host.select("select tired, pressure, heart from hrv_data"));
        // coalesce lets both reminder shapes share four columns: time reminders give remind_time
        // and their cycle as hex, while range reminders (type 5, and type 6 by default) give start
        // and end time; time_len is null except for the uploaded length of 60.
        assertEquals(Arrays.asList("0|1|07:30|00010101010100|null", "1|0|06:00|01010101010101|null", "2|0|06:00|01010101010101|null",
                "3|0|06:00|01010101010101|null", "4|0|06:00|01010101010101|null", "5|0|09:00|18:00|60", "6|0|09:00|18:00|null"), host.select("select remind_type, status,"
                + " coalesce(remind_time, start_time), coalesce(end_time, hex(cycle)), time_len from remind_setting order by remind_type"));

        // Today's steps against the downloaded goal, and the newest of each record.
        assertEquals("4000 3.0 km, 188.0 kcal", text(main, R.id.steps_text) + " " + text(main, R.id.dist_kal_text));
        assertEquals(0.4f, ring(main), 0.001f);
        assertEquals(day + " 09:10~09:21 900 0.7 42.3", text(main, R.id.sport_time_fromto) + " " + text(main, R.id.sport_steps) + " "
                + text(main, R.id.sport_distance) + " " + text(main, R.id.sport_consumes));
        // 150/95 is expected to read High BP, in the high colour and with the high icon; the same
        // record's heart rate of 110 gives the High HR card its 12:00 time.
        assertEquals("High BP " + day + " 12:00 150 95 110", text(main, R.id.bmp_result) + " " + text(main, R.id.bmp_time) + " "
                + text(main, R.id.bmp_sp) + " " + text(main, R.id.bmp_dp) + " " + text(main, R.id.bmp_heatrate));
        assertEquals(main.getResources().getColor(R.color.color_bp_high), color(main, R.id.bmp_result));
        assertEquals(R.drawable.bp_high, shadowOf(((ImageView) main.findViewById(R.id.bpIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("High HR " + day + " 12:00", text(main, R.id.heatrate_result) + " " + text(main, R.id.heatrate_time));
        // Sleep runs from the status-1 mark at 01:00 to the status-0 mark at 06:30, so it totals
        // 5h 30min.
        assertEquals("5h 30min " + day, text(main, R.id.sleep_totalTime) + " " + text(main, R.id.deep_totalTime));
        assertEquals(day + " 11:00 20 40 55", text(main, R.id.health_time) + " " + text(main, R.id.health_tired) + " "
                + text(main, R.id.health_pressure) + " " + text(main, R.id.health_value));
        // All five record cards show, and the add-watch area is hidden now that a watch is among
        // the downloaded records.
        assertEquals(Arrays.asList(true, true, true, true, true, false), shown(main, R.id.sport_area, R.id.bp_area, R.id.ecg_area,
                R.id.sleep_area, R.id.health_area, R.id.add_watch_area));
    }

    @Test
    public void dashboardWithoutRecordsOffersHelpAndAWatch() throws Exception {
        AppHost host = new AppHost();
        // signIn registers and completes a profile but uploads no records and adds no watch.
        Activity main = host.signIn();
        // Without records, only the add-watch area and the four help or empty cards show; the
        // personal-info area is hidden too.
        assertEquals(Arrays.asList(true, true, true, true, true, false, false, false, false, false, false),
                shown(main, R.id.add_watch_area, R.id.sport_help_area, R.id.bp_help_area, R.id.sleep_help_area, R.id.health_area_null,
                        R.id.personal_info_area, R.id.sport_area, R.id.bp_area, R.id.ecg_area, R.id.sleep_area, R.id.health_area));
        assertEquals("0 0 km, 0 kcal", text(main, R.id.steps_text) + " " + text(main, R.id.dist_kal_text));
        // With no steps, the count is drawn in the line_bg colour; the third test expects green
        // once there are steps.
        assertEquals(main.getResources().getColor(R.color.line_bg), color(main, R.id.steps_text));
        assertEquals(0f, ring(main), 0);

        // Each empty card tells what it would show.
        int[] cards = {R.id.sport_help_area, R.id.bp_help_area, R.id.sleep_help_area};
        List<Class<? extends Activity>> pages = Arrays.asList(SportHelpActivity.class, BPHelpActivity.class, SleepHelpActivity.class);
        // Each help page is left by its own back press, then host.back() destroys it and resumes
        // the dashboard for the next card.
        for (int i = 0; i < cards.length; i++) {
            main.findViewById(cards[i]).performClick();
            host.follow(pages.get(i)).onBackPressed();
            host.back();
        }
        main.findViewById(R.id.health_area_null).performClick();
        Activity health = host.follow(HealthActivity.class);
        // The empty health card opens the health screen for today, titled with the current date as
        // TimeUtils formats it.
        assertEquals(TimeUtils.getCurrentDate(), ((TextView) health.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void todaysStepsComeFromTheWatch() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch("C0:FF:EE:00:00:01", "W1");
        // The watch counts 6000 steps before it is paired; addWatch follows the first-bind sync
        // back to the dashboard.
        watch.setTodaySteps(6000);
        Activity main = host.addWatch(host.signIn(), watch);
        assertEquals("6000 4.5 km, 282.0 kcal", text(main, R.id.steps_text) + " " + text(main, R.id.dist_kal_text));
        assertEquals(main.getResources().getColor(R.color.colorFont_green), color(main, R.id.steps_text));
        // Against the goal the watch keeps, 8000.
        assertEquals(0.75f, ring(main), 0.001f);

        watch.setTodaySteps(7000);
        // next is used only to run the looper for 300 ms of real time so that the watch's new
        // count reaches the screen; its result is ignored.
        host.next(300);
        assertEquals("7000 5.3 km, 329.0 kcal", text(main, R.id.steps_text) + " " + text(main, R.id.dist_kal_text));
        assertEquals(0.875f, ring(main), 0.001f);
    }
}
