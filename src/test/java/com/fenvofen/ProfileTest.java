/*
 * Fills in a new account's profile and blood-pressure calibration through their dialogs, then
 * checks each value on screen, in the server's profile and in the local user table. start()
 * registers the account, saves the sign-in and launches, which lands on PersonalInfoActivity.
 * profile is the server's own map, so saved() can poll it until a value appears. pick() drives the
 * wheel dialogs by a count of items, and kept() polls the user row as a pipe-joined string. Values
 * that break a rule raise a toast and leave their dialog open.
 */
package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvofen.Utils.SqliteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The profile on PersonalInfoActivity and the blood-pressure calibration on SettingBPActivity, saved on the server and in the user table. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String MAIL = "ann@example.com", PASSWORD = "secret12";

    private AppHost host;
    private Map<String, Object> profile;

    /** Signed in at the app's start with a new account, which opens its profile. */
    private Activity start() throws Exception {
        // host and profile are fields so that saved and kept can reach them after start has run.
        host = new AppHost();
        profile = host.register(MAIL, PASSWORD);
        host.saveSignIn(MAIL, PASSWORD);
        host.launch();
        return host.follow(PersonalInfoActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the server keeps value under key. */
    private void saved(String key, String value) throws Exception {
        // The key and value form the failure message, so a timeout names the field that never
        // reached the server.
        assertTrue(key + " " + value, host.until(() -> value.equals(profile.get(key)), 5000));
    }

    /** Opens a slide dialog from row, turns its wheel by items (up: to later ones) and confirms. */
    private static void pick(Activity activity, int row, int items) {
        activity.findViewById(row).performClick();
        // The wheel counts from the value it opens on: 5 items up from 165 gives 170, and 10 from
        // 50 gives 60.
        AppHost.turnWheel(items);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
    }

    /** Waits until the user table holds these values in these columns, as a|b|c. */
    private void kept(String columns, String values) throws Exception {
        assertTrue(values, host.until(() -> {
            Cursor user = SqliteUtils.getInstance(host.app).select("select " + columns + " from user where user_id=?", new String[]{(String) profile.get("id")});
            StringBuilder row = new StringBuilder();
            // moveToFirst sits in the loop test, so an empty result gives an empty string that
            // simply fails the comparison. Columns are joined with | in the order they are
            // selected.
            for (int i = 0; user.moveToFirst() && i < user.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(user.getString(i));
            // The cursor is closed on every poll, because until may run this check many times.
            user.close();
            return values.equals(row.toString());
        }, 5000));
    }

    @Test
    public void fillInTheProfile() throws Exception {
        Activity personal = start();
        assertEquals(MAIL, text(personal, R.id.txt_phone));

        personal.findViewById(R.id.nick_layout).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText nick = input.findViewById(R.id.input_dialog_edit);
        nick.setText("A");
        input.findViewById(R.id.btnDialogConfirm).performClick();
        // One letter breaks the 3-to-16 rule, so a toast appears and the dialog stays open for the
        // text to be corrected.
        assertEquals("The nickname must have 3 to 16 letters, digits or underscores", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        nick.setText("Ann_1");
        input.findViewById(R.id.btnDialogConfirm).performClick();
        saved("nick", "Ann_1");

        // One item on from Male is Female, which the server keeps as gender 0.
        pick(personal, R.id.gender_layout, 1); // Male, then Female
        saved("gender", "0");
        pick(personal, R.id.height_layout, 5); // from 165
        saved("height", "170");
        pick(personal, R.id.weight_layout, 10); // from 50
        saved("weight", "60");
        personal.findViewById(R.id.birthday_layout).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.date_dialog_picker)).updateDate(1990, 4, 17);
        date.findViewById(R.id.btnDialogConfirm).performClick();
        saved("birthday", "1990-05-17");

        assertEquals("Ann_1 Female 170 60 1990-05-17", text(personal, R.id.txt_nick) + " " + text(personal, R.id.txt_gender) + " "
                + text(personal, R.id.txt_height) + " " + text(personal, R.id.txt_weight) + " " + text(personal, R.id.txt_birthday));
        kept("user_nick, user_gender, user_height, user_weight, user_birthday", "Ann_1|0|170|60|1990-05-17");
    }

    @Test
    public void calibrateBloodPressure() throws Exception {
        start().findViewById(R.id.bp_menu).performClick();
        Activity bp = host.follow(SettingBPActivity.class);

        // 15 items up from 105 gives a systolic value of 120.
        pick(bp, R.id.sp_menu, 15); // from 105
        saved("sp", "120");
        // 105 is less than 20 below 120: told, and the dialog stays open unsaved.
        pick(bp, R.id.dp_menu, 25); // from 80
        assertEquals("Systolic must be at least 20 above diastolic", ShadowToast.getTextOfLatestToast());
        Dialog dp = ShadowDialog.getLatestDialog();
        assertTrue(dp.isShowing());
        // Cancel closes the refused dialog. Picking again with 0 items keeps its opening value of
        // 80, which is 40 below 120 and is accepted.
        dp.findViewById(R.id.btnDialogCancel).performClick();
        pick(bp, R.id.dp_menu, 0);
        saved("dp", "80");
        assertEquals("120 80", text(bp, R.id.txt_sp) + " " + text(bp, R.id.txt_dp));
        kept("user_sp, user_dp", "120|80");

        // The back arrow returns to the profile, which shows the calibration as
        // systolic/diastolic.
        bp.findViewById(R.id.btnLeft).performClick();
        assertEquals("120/80", text(host.follow(PersonalInfoActivity.class), R.id.blood_correction));
    }
}
