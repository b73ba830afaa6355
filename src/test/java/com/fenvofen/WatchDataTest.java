/*
 * End-to-end tests that run the app through AppHost, with a stub server and a simulated Watch. One
 * pulls down the main screen to sync what the watch holds into the cards, the local tables and the
 * server, then finds the watch caches empty. One starts live ECG monitoring, lets it time out,
 * then feeds 200 samples that are drawn and stored. One picks an app for notifications and checks
 * that only its notification and a missed call reach the watch.
 */
package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvofen.DAL.BPHRDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.notification.NotificationReceiver18;
import com.fenvofen.server.StubServer;
import com.fenvofen.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/** What the watch keeps and measures reaching the app, and what the phone gets reaching the watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchDataTest {
    /**
     * The address each simulated watch is created with.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    /**
     * Reads a view's text; the id must name a TextView or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first column of each row. */
    private static List<String> column(Activity activity, String sql) {
        // Empty selection args, so the SQL runs exactly as written.
        Cursor c = SqliteUtils.getInstance(activity).select(sql, new String[0]);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            // Blob columns such as ecg_data become text through the default charset, so blobs and
            // text columns compare alike.
            values.add(c.getType(0) == Cursor.FIELD_TYPE_BLOB ? new String(c.getBlob(0)) : c.getString(0));
        }
        return values;
    }

    @Test
    public void pullDownSyncsTheWatchsRecordsIntoTheAppAndToTheServer() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.signIn();
        // With no watch added yet, the pull only shows the connect toast.
        AppHost.pullDown(main);
        host.next(500);
        assertEquals(main.getString(R.string.toast_noti_connect_bt), ShadowToast.getTextOfLatestToast());

        Watch watch = new Watch(ADDRESS, "W1");
        main = host.addWatch(main, watch);
        // Trailing space so a time can be appended to form a stored date-time.
        String today = TimeUtils.getCurrentDate() + " ";
        watch.addSteps(today + "08:00:00", 120, 60, 5);
        // The 0-valued entries on either side are not kept: only 72, 75 and 80 reach dhr_data
        // below.
        watch.addHeartRate(today + "09:10:00", 0, 1);
        watch.addHeartRate(today + "09:10:05", 72, 0);
        watch.addHeartRate(today + "09:10:10", 75, 0);
        watch.addHeartRate(today + "09:10:15", 80, 0);
        watch.addHeartRate(today + "09:10:20", 0, 2);
        // The card shows this record as 900 steps and 11 minutes.
        watch.addExercise(today + "10:00:00", 900, 631);
        watch.addBloodPressure(today + "12:00:00", 125, 82, 70, 2000, 2010, 2020);
        // Sleep from 01:00 until the status-0 record at 06:30 totals 5 h 30 min on the card.
        watch.addSleep(today + "01:00:00", 1);
        watch.addSleep(today + "03:00:00", 2);
        watch.addSleep(today + "06:30:00", 0);
        // The card shows these as tiredness 20, pressure 40 and value 55, not in argument order.
        watch.addHrv(today + "11:00:00", 40, 55, 20);
        AppHost.pullDown(main);
        StubServer.User ann = host.server.user("ann@example.com");
        List<String> kinds = Arrays.asList("bp", "device", "dhr", "hrv", "remind", "sleep", "sleepstat", "sport", "step", "stepstat");
        // Polls up to 50 times, 100 ms apart, until the server has every kind. Each check reads
        // the keys from a sorted copy.
        for (int i = 0; i < 50 && !new TreeMap<>(ann.data).keySet().containsAll(kinds); i++) {
            host.next(100);
        }

        // The cards show the newest records.
        assertEquals(main.getString(R.string.exercise) + " 11 " + main.getString(R.string.minutes), text(main, R.id.sport_time_len));
        assertEquals("900", text(main, R.id.sport_steps));
        assertEquals("125 82 70", text(main, R.id.bmp_sp) + " " + text(main, R.id.bmp_dp) + " " + text(main, R.id.bmp_heatrate));
        assertEquals(String.format(main.getString(R.string.sleep_data_display), 5L, 30L), text(main, R.id.sleep_totalTime));
        assertEquals("20 40 55", text(main, R.id.health_tired) + " " + text(main, R.id.health_pressure) + " " + text(main, R.id.health_value));
        // Stored in the app, sent to the server, and gone from the watch.
        assertEquals(Collections.singletonList("120"), column(main, "select pedo_steps from pedometer"));
        assertEquals(Arrays.asList("72", "75", "80"), column(main, "select dhr_data from dhr_data order by rec_time"));
        assertEquals(Collections.singletonList("2000,2010,2020"), column(main, "select ecg_data from bp_hr_data"));
        assertEquals(Arrays.asList("1", "2", "0"), column(main, "select sleep_status from sleep_data order by sleep_time"));
        // The sorted keys equal the list, so the server got exactly these ten kinds and nothing
        // else.
        assertEquals(kinds, new ArrayList<>(new TreeMap<>(ann.data).keySet()));
        // The server keeps the ECG samples as comma-joined text under the record's time.
        assertEquals("2000,2010,2020", ann.data.get("bp").get(today + "12:00:00").get("ecg_data"));
        // Every watch cache is empty after the sync.
        for (int cache : new int[]{Watch.STEPS, Watch.HEART_RATE, Watch.EXERCISE, Watch.BLOOD_PRESSURE, Watch.SLEEP, Watch.HRV}) {
            assertEquals(0, watch.cached(cache));
        }
    }

    /** EcgRecordActivity is reached from the ECG card, shown once a blood-pressure reading is kept. */
    @Test
    public void liveEcgIsDrawnAsItArrivesAndStored() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity main = host.signIn();
        // The signed-in user's id, so the seeded reading belongs to them.
        String user = ((UserApplication) host.app).getCurrentUser().getUser_id();
        // Seeds a reading with ECG bytes "1,2" so the ECG card appears. Its sp_data of 120 is the
        // first row checked at the end.
        BPHRDAO.getInstance(main).addBPHRData(user, "", 80, 120, 65, "1,2".getBytes(), TimeUtils.getCurrentDate() + " 07:00:00");
        main = host.addWatch(main, watch);
        main.findViewById(R.id.ecg_area).performClick();
        // Two screens: the card's page, then the page its monitor button opens.
        host.open(host.next(5000)).findViewById(R.id.btnMonitor).performClick();
        Activity ecg = host.open(host.next(5000));
        host.next(300);

        // Nothing measured: after 10 s without data the test counts as interrupted.
        ecg.findViewById(R.id.btnMonitor).performClick();
        // While measuring, the button shows the monitoring text.
        assertEquals(ecg.getString(R.string.measure_monitoring), text(ecg, R.id.btnMonitor));
        // 11 s of looper time passes the 10 s limit with no data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(ecg.getString(R.string.realtime_test_interrupt), ShadowToast.getTextOfLatestToast());
        assertEquals(ecg.getString(R.string.start_monitoring), text(ecg, R.id.btnMonitor));

        // 200 samples, in two reads: each sample is drawn as its half step to the next one.
        int[] samples = new int[200];
        List<Float> drawn = new ArrayList<>();
        StringBuilder stored = new StringBuilder();
        for (int i = 0; i < samples.length; i++) {
            samples[i] = i % 2 == 0 ? 2000 : 2100;
            drawn.add(i % 2 == 0 ? -50f : 50f);
            stored.append(i > 0 ? "," : "").append(samples[i]);
        }
        // 118 becomes the second sp_data row, after the seeded 120.
        watch.setEcgMeasurement(118, 76, 66, samples);
        ecg.findViewById(R.id.btnMonitor).performClick();
        host.next(1000);
        // 199 values are drawn, because the last sample has no next one to step to.
        assertEquals(drawn.subList(0, 199), ReflectionHelpers.getField(ecg.findViewById(R.id.ecg_path), "mData"));
        // The button returns to its start text once all samples are in.
        assertEquals(ecg.getString(R.string.start_monitoring), text(ecg, R.id.btnMonitor));
        assertEquals(Arrays.asList("120", "118"), column(ecg, "select sp_data from bp_hr_data order by bp_hr_id"));
        // The new row stores all 200 samples as comma-joined text after the seeded "1,2".
        assertEquals(Arrays.asList("1,2", stored.toString()), column(ecg, "select ecg_data from bp_hr_data order by bp_hr_id"));
    }

    @Test
    public void notificationsOfChosenAppsAndMissedCallsReachTheWatch() throws Exception {
        AppHost host = new AppHost();
        // Installed so it shows up in the app list on the notification page.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
        host.install(chat);
        Watch watch = new Watch(ADDRESS, "W1");
        Activity main = host.addWatch(host.signIn(), watch);

        // Settings > notifications: the user picks the chat app.
        main.findViewById(R.id.btnRight).performClick();
        host.open(host.next(5000)).findViewById(R.id.noti_menu).performClick();
        ListView apps = host.open(host.next(5000)).findViewById(R.id.list_app);
        // Makes the ListView create its rows so they can be clicked.
        shadowOf(apps).populateItems();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            // Clicks every row whose label contains "chat", choosing that app.
            if (apps.getAdapter().getItem(i).toString().contains("chat")) {
                shadowOf(apps).performItemClick(i);
            }
        }

        // Built directly, so the notifications below are posted to it by hand.
        NotificationReceiver18 listener = Robolectric.buildService(NotificationReceiver18.class).create().get();
        for (String app : new String[]{"com.example.mail", "com.example.chat"}) {
            // Both apps post the same title and text; only the chosen chat app's should reach the
            // watch.
            Notification n = new Notification.Builder(host.app, "c").setContentTitle("Bob").setContentText("Lunch at 1?").build();
            listener.onNotificationPosted(new StatusBarNotification(app, app, 1, null, 10001, 0, n, Process.myUserHandle(), null, 0));
        }
        host.next(300);
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing, then idle without answering, counts as one missed call from 5550100.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        host.next(500);

        // The watch gets the title and text joined by a space.
        assertEquals(Collections.singletonList("Bob Lunch at 1?"), watch.notifications);
        assertEquals(1, watch.missedCalls.size());
        assertEquals("1 5550100", watch.missedCalls.get(0).count + " " + watch.missedCalls.get(0).name);
    }
}
