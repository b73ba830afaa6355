/*
 * Checks reminders, the sedentary reminder and rest mode as they move between the server, the
 * remind_setting table and the test's Watch. settings() signs in with a connected watch and opens
 * SettingActivity. kept() and registeredHere() seed reminders on the server or in the app before a
 * screen reads them. Screens are driven through their dialogs and lists, and leave() presses the
 * back arrow, waits for the screen to close, then returns the one below. Results are compared as
 * joined strings: list rows from rows(), table columns from local(), and the watch's fields read
 * directly.
 */
package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvofen.DAL.RemindDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** Reminders, the sedentary reminder and rest mode: saved on the server, in the app and on the watch. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:01", MAIL = "ann@example.com";

    private AppHost host;
    private Watch watch;

    /** Signed in with the watch connected, on SettingActivity. */
    private Activity settings() throws Exception {
        host = new AppHost();
        watch = new Watch(ADDRESS, "W1");
        // addWatch gives the dashboard with the watch connected; its right button opens settings.
        Activity main = host.addWatch(host.signIn(), watch);
        main.findViewById(R.id.btnRight).performClick();
        return host.follow(SettingActivity.class);
    }

    /** The reminders a user kept on the server, as the app sends them: remind_id to fields. */
    private void kept(Object[]... reminders) {
        // The TreeMap keys reminders by remind_id in sorted order. r[1] is the value that follows
        // remind_id, so every array must start with remind_id.
        TreeMap<String, Map<String, Object>> kept = new TreeMap<>();
        for (Object[] r : reminders) {
            Map<String, Object> fields = new LinkedHashMap<>();
            // Each array holds name, value pairs, so its length must be even.
            for (int i = 0; i < r.length; i += 2) fields.put((String) r[i], r[i + 1]);
            kept.put((String) r[1], fields);
        }
        // Replaces whatever remind data the server held for this user.
        host.server.user(MAIL).data.put("remind", kept);
    }

    /** The default reminders RegisterActivity keeps for an account made on this phone. */
    private void registeredHere() {
        // Uses the signed-in user's id, so it must run after settings().
        RemindDAO.getInstance(host.app).initRemindData(((UserApplication) host.app).getCurrentUser().getUser_id());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each reminder row's texts: name, days, time, on/off. */
    private static String rows(ListView list) {
        // populateItems lays out the adapter's rows so that getChildAt can reach them.
        shadowOf(list).populateItems();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.list_name, R.id.list_date, R.id.list_time, R.id.remind_status}) {
                // Texts are trimmed. Fields end with | and each row ends with ;, so an empty days
                // text shows as || in the sedentary row.
                sb.append(((TextView) list.getChildAt(i).findViewById(id)).getText().toString().trim()).append(id == R.id.remind_status ? ";" : "|");
            }
        }
        return sb.toString();
    }

    /** Picks a time in the TimeDialog that row opens. */
    private static void time(Activity activity, int row, int hour, int minute) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.time_dialog_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.btnDialogConfirm).performClick();
    }

    /** The local row of a reminder type, as column=value pairs. */
    private String local(int type, String columns) {
        Cursor c = SqliteUtils.getInstance(host.app).select("select " + columns + " from remind_setting where remind_type=?", new String[]{"" + type});
        StringBuilder sb = new StringBuilder();
        for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
            // Blob columns are printed with Arrays.toString, so a cycle reads like [0, 1, 1, 1, 1,
            // 1, 0]. Other columns are printed as strings and joined by spaces.
            sb.append(i > 0 ? " " : "").append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? Arrays.toString(c.getBlob(i)) : c.getString(i));
        }
        c.close();
        return sb.toString();
    }

    /** Leaves the screen by its back arrow: it saves, closes once saved, and shows the one below. */
    private Activity leave(Activity activity) throws Exception {
        activity.findViewById(R.id.btnLeft).performClick();
        // The test waits until the screen is actually finishing before taking the screen below,
        // because the back arrow first saves.
        assertTrue(host.until(activity::isFinishing, 5000));
        return host.back();
    }

    @Test
    public void remindersComeFromTheServerAndOneIsSetOnTheWatch() throws Exception {
        Activity setting = settings();
        kept(new Object[]{"remind_id", "0", "remind_type", "0", "enabled", "1", "time", "06:30", "repeat", "1,2,3,4,5"},
                new Object[]{"remind_id", "4", "remind_type", "4", "enabled", "0", "time", "--:--", "repeat", "7,1,2,3,4,5,6"},
                new Object[]{"remind_id", "5", "remind_type", "5", "enabled", "0", "start_time", "09:00", "end_time", "18:00", "sedentary_len", "90"});
        setting.findViewById(R.id.remind_setting_menu).performClick();
        Activity list = host.follow(RemindListActivity.class);
        // The Intent is ignored; the call only gives the list time to load the server's reminders.
        host.next(500);
        ListView rows = list.findViewById(R.id.list_remind);
        // Repeat 1,2,3,4,5 shows as the five weekdays, and 7,1,2,3,4,5,6 shows as Every day. The
        // sedentary row has no days text.
        assertEquals("Wake up|Monday Tuesday Wednesday Thursday Friday|06:30|On;Breathing training|Every day|--:--|Off;"
                + "Sedentary reminder||09:00 - 18:00|Off;", rows(rows));

        // Item 1 is Breathing training, type 4, which has no time yet.
        shadowOf(rows).performItemClick(1);
        Activity remind = host.follow(RemindSettingActivity.class);
        // No time chosen yet: told so, and the screen stays.
        remind.findViewById(R.id.btnLeft).performClick();
        assertEquals(remind.getString(R.string.remind_valid_time), ShadowToast.getTextOfLatestToast());
        assertFalse(remind.isFinishing());

        time(remind, R.id.remind_time, 7, 30);
        // The switch turns the reminder on, as the On shown later in the list confirms.
        remind.findViewById(R.id.remind_switch).performClick();
        remind.findViewById(R.id.remind_repeat).performClick();
        Activity repeat = host.follow(RepeatSettingActivity.class);
        ListView days = repeat.findViewById(R.id.list_language);
        shadowOf(days).populateItems();
        // The days list starts with Sunday, so items 0 and 6 clear the weekend from the every-day
        // repeat.
        shadowOf(days).performItemClick(0); // Sunday off
        shadowOf(days).performItemClick(6); // Saturday off
        remind = leave(repeat);
        // The days came back and were saved at once.
        assertTrue(host.until(() -> watch.reminders.containsKey(4), 5000));
        assertEquals("Monday Tuesday Wednesday Thursday Friday", text(remind, R.id.txt_remind_repeat));
        Watch.Reminder onWatch = watch.reminders.get(4);
        // The watch gets today's date followed by 0730, type 4, status 1 and repeat 62. 62 equals
        // 2+4+8+16+32, which matches Monday to Friday as bits 1 to 5 with Sunday as bit 0.
        assertEquals(TimeUtils.getCurrentDate().replace("-", "") + "0730 4 62 1", onWatch.time + " " + onWatch.type + " " + onWatch.repeat + " " + onWatch.status);
        Map<String, Object> onServer = host.server.user(MAIL).data.get("remind").get("4");
        // The server keeps repeat with a trailing comma, which differs from the form the test
        // seeded.
        assertEquals("1 07:30 1,2,3,4,5,", onServer.get("enabled") + " " + onServer.get("time") + " " + onServer.get("repeat"));
        // Locally, the days are a seven-entry cycle starting from Sunday.
        assertEquals("1 07:30 [0, 1, 1, 1, 1, 1, 0]", local(4, "status, remind_time, cycle"));

        // Leaving returns to the list, which now shows Breathing training on at 07:30 on weekdays.
        leave(remind);
        assertEquals("Wake up|Monday Tuesday Wednesday Thursday Friday|06:30|On;Breathing training|Monday Tuesday Wednesday Thursday Friday|07:30|On;"
                + "Sedentary reminder||09:00 - 18:00|Off;", rows(rows));
    }

    @Test
    public void remindersOfAnAccountMadeHereComeBackWholeAfterSigningInAgain() throws Exception {
        Activity setting = settings();
        // Seeds the app's default rows for this user. After signing out and in again, all six must
        // come back from the server, including the edit made below.
        registeredHere();
        setting.findViewById(R.id.remind_setting_menu).performClick();
        ListView rows = host.follow(RemindListActivity.class).findViewById(R.id.list_remind);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        Activity remind = host.follow(RemindSettingActivity.class);
        time(remind, R.id.remind_time, 6, 20);
        // The first leave saves the reminder and returns to the list; the second returns from the
        // list to settings.
        leave(leave(remind));
        // Signed out and in again: the first-start download replaces the app's rows with the server's.
        setting.findViewById(R.id.exit_button).performClick();
        // Signing out asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        Activity login = host.follow(LoginActivity.class);
        ((TextView) login.findViewById(R.id.password)).setText("secret12");
        login.findViewById(R.id.login).performClick();
        host.follow(MainActivity.class);
        // Sign-in passes through MainActivity to LoadingActivity, and the screen after loading may
        // take up to 25000 to start.
        host.follow(LoadingActivity.class);
        host.open(host.next(25000)).findViewById(R.id.btnRight).performClick();
        setting = host.follow(SettingActivity.class);
        setting.findViewById(R.id.remind_setting_menu).performClick();
        rows = host.follow(RemindListActivity.class).findViewById(R.id.list_remind);
        // Only Wake up keeps the 06:20 edit; the other defaults are every day at 06:00 and off.
        assertEquals("Wake up|Every day|06:20|Off;In the morning drink water|Every day|06:00|Off;Blood pressure measurement|Every day|06:00|Off;"
                + "7mins exercise|Every day|06:00|Off;Breathing training|Every day|06:00|Off;Sedentary reminder||09:00 - 18:00|Off;", rows(rows));
        shadowOf(rows).performItemClick(5);
        Activity sedentary = host.follow(SedentarySettingActivity.class);
        // The sedentary defaults are 90, 09:00 and 18:00.
        assertEquals("90 09:00 18:00", text(sedentary, R.id.txt_sedentary_time_len) + " " + text(sedentary, R.id.txt_sedentary_start_time)
                + " " + text(sedentary, R.id.txt_sedentary_end_time));
        leave(leave(sedentary));
        setting.findViewById(R.id.rest_menu).performClick();
        Activity rest = host.follow(RestModeSettingActivity.class);
        assertEquals("09:00 18:00", text(rest, R.id.txt_rest_start_time) + " " + text(rest, R.id.txt_rest_end_time));
    }

    @Test
    public void sedentaryReminderIsSavedOnServerAppAndWatch() throws Exception {
        Activity setting = settings();
        registeredHere();
        setting.findViewById(R.id.remind_setting_menu).performClick();
        ListView rows = host.follow(RemindListActivity.class).findViewById(R.id.list_remind);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(5);
        Activity sedentary = host.follow(SedentarySettingActivity.class);
        assertEquals("90 09:00 18:00", text(sedentary, R.id.txt_sedentary_time_len) + " " + text(sedentary, R.id.txt_sedentary_start_time)
                + " " + text(sedentary, R.id.txt_sedentary_end_time));

        // The switch saves at once.
        sedentary.findViewById(R.id.remind_sedentary_switch).performClick();
        // Once the watch's flag is on, the server must already hold enabled 1 for type 5, since
        // that is checked without waiting.
        assertTrue(host.until(() -> watch.sedentaryOn == 1, 5000));
        assertEquals("1", host.server.user(MAIL).data.get("remind").get("5").get("enabled"));

        sedentary.findViewById(R.id.remind_sedentary_time_len).performClick();
        // Three items down from 90 gives 60, which means this wheel steps by 10.
        AppHost.turnWheel(-3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        time(sedentary, R.id.sedentary_start_time, 10, 0);
        time(sedentary, R.id.sedentary_end_time, 17, 30);
        leave(sedentary);
        // The watch takes times without a colon (1000, 1730) and stays on from the earlier switch.
        assertEquals("60 1000 1730 1", watch.sedentaryMinutes + " " + watch.sedentaryFrom + " " + watch.sedentaryTo + " " + watch.sedentaryOn);
        Map<String, Object> onServer = host.server.user(MAIL).data.get("remind").get("5");
        assertEquals("1 60 10:00 17:30", onServer.get("enabled") + " " + onServer.get("sedentary_len") + " " + onServer.get("start_time") + " " + onServer.get("end_time"));
        // The local row keeps the same colon times as the server.
        assertEquals("1 60 10:00 17:30", local(5, "status, time_len, start_time, end_time"));
    }

    @Test
    public void restModeIsSavedOnServerAppAndWatch() throws Exception {
        Activity setting = settings();
        registeredHere();
        setting.findViewById(R.id.rest_menu).performClick();
        Activity rest = host.follow(RestModeSettingActivity.class);
        assertEquals("09:00 18:00", text(rest, R.id.txt_rest_start_time) + " " + text(rest, R.id.txt_rest_end_time));

        // Rest mode's switch uses the remind_sedentary_switch id.
        rest.findViewById(R.id.remind_sedentary_switch).performClick();
        assertTrue(host.until(() -> watch.restOn == 1, 5000));
        time(rest, R.id.rest_start_time, 22, 0);
        // An end time earlier than the start, 06:30 after 22:00, is accepted and kept as given.
        time(rest, R.id.rest_end_time, 6, 30);
        leave(rest);
        assertEquals("1 2200 0630", watch.restOn + " " + watch.restFrom + " " + watch.restTo);
        // Rest mode is stored on the server under remind_id 6.
        Map<String, Object> onServer = host.server.user(MAIL).data.get("remind").get("6");
        assertEquals("1 22:00 06:30", onServer.get("enabled") + " " + onServer.get("start_time") + " " + onServer.get("end_time"));
        assertEquals("1 22:00 06:30", local(6, "status, start_time, end_time"));
    }
}
