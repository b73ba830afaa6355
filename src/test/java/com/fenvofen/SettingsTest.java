/*
 * Drives SettingActivity, opened from MainActivity, to check where each setting ends up. The step
 * goal goes to the test server, the local ConfigDAO and a simulated Watch, and it moves the
 * dashboard ring. The language list is built from the mask the watch reports. Chosen notification
 * apps are kept in shared preferences, and the help pages load bundled HTML assets. settings()
 * opens the screen through the main screen's right button, and rows() renders a ListView so its
 * labels and tick marks can be compared as strings.
 */
package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvofen.DAL.ConfigDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Views.CustomSlideDialog;
import com.fenvofen.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The step goal, the watch's language, the notification apps, help and about, from SettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The address of the simulated watch each test pairs with.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    private static String text(Activity activity, int id) {
        // Casts to TextView, so id must name a TextView in the activity's layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity settings(AppHost host, Activity main) throws Exception {
        // main must be a MainActivity, because its btnRight is what opens the settings.
        main.findViewById(R.id.btnRight).performClick();
        return host.follow(SettingActivity.class);
    }

    /** The rows of a check list, a ticked one marked with "*". */
    private static List<String> rows(ListView list) {
        // Forces the ListView to lay out its adapter's rows as child views, so getChildCount and
        // getChildAt have rows to return.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes its label, plus "*" when the tick image is visible. For example,
            // the current language reads "English*".
            rows.add(((TextView) row.findViewById(R.id.textView_choice_list)).getText()
                    + (row.findViewById(R.id.imageView_choice_list).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return rows;
    }


    @Test
    public void stepGoalGoesToServerAppAndWatchAndTheRingFollows() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        watch.setTodaySteps(3000);
        Activity main = host.signIn();
        Activity setting = settings(host, main);
        // Taken before the click so the next checks can prove the goal dialog did not open without
        // a watch, only the connect toast.
        Dialog before = ShadowDialog.getLatestDialog();
        setting.findViewById(R.id.sport_objective_menu).performClick();
        assertEquals(setting.getString(R.string.toast_noti_connect_bt), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        setting.findViewById(R.id.btnLeft).performClick();

        // From here on the main screen has the watch paired, which makes the goal menu usable.
        main = host.addWatch(host.follow(MainActivity.class), watch);
        // 3000 steps today against the 5000 goal shown next gives 3000 / 5000 = 0.6 of the ring.
        assertEquals(0.6f, (float) ReflectionHelpers.getField(main.findViewById(R.id.main_circleView), "mFraction"), 1e-6);
        setting = settings(host, main);
        assertEquals("5000", text(setting, R.id.txt_sport_objective));
        setting.findViewById(R.id.sport_objective_menu).performClick();
        // Five steps of the wheel take the goal from 5000 to 10000.
        AppHost.turnWheel(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        // The current user's id keys the local config read two lines below.
        String user = ((UserApplication) host.app).getCurrentUser().getUser_id();
        assertTrue("the watch got the goal", host.until(() -> watch.stepTarget == 10000, 5000));
        // The new goal must be stored on the server and in the local config, each as the string
        // "10000".
        assertEquals("10000", host.server.user("ann@example.com").settings.get("step"));
        assertEquals("10000", ConfigDAO.getInstance(host.app).getConfigData(user).get("step"));
        assertEquals("10000", text(setting, R.id.txt_sport_objective));
        // Opened again, the wheel stands at the goal.
        setting.findViewById(R.id.sport_objective_menu).performClick();
        assertEquals("10000", ((CustomSlideDialog) ShadowDialog.getLatestDialog()).getSlideTextView().getSeletedItem());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogCancel).performClick();

        setting.findViewById(R.id.btnLeft).performClick();
        main = host.follow(MainActivity.class);
        // Gives the main screen time to refresh before the ring is read.
        host.next(500);
        // The same 3000 steps against the new 10000 goal gives 3000 / 10000 = 0.3.
        assertEquals(0.3f, (float) ReflectionHelpers.getField(main.findViewById(R.id.main_circleView), "mFraction"), 1e-6);
    }

    @Test
    public void watchLanguageIsPickedFromThoseItReports() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        watch.languageMask = 0x80000000 | 0x40000000 | 0x04000000 | 0x00400000; // Chinese (Simplified), English, German, Russian (the array's last)
        watch.language = 1;
        Activity setting = settings(host, host.addWatch(host.signIn(), watch));
        // The watch's reported current language is shown by name on the settings screen.
        assertEquals("English", text(setting, R.id.text_language));

        setting.findViewById(R.id.language_menu).performClick();
        Activity language = host.follow(LanguageSettingActivity.class);
        ListView list = language.findViewById(R.id.list_language);
        // Only the languages the mask offers are listed, in this order, with the watch's current
        // one ticked.
        assertEquals(Arrays.asList("Chinese (Simplified)", "English*", "German", "Russian"), rows(list));
        // Position 3 is the fourth row, Russian.
        shadowOf(list).performItemClick(3);
        language.findViewById(R.id.btnLeft).performClick();
        // Waits until the language screen is finishing before going back, so the choice has been
        // applied.
        assertTrue(host.until(language::isFinishing, 5000));
        setting = host.back();
        host.next(300);
        // The pick reaches three places: the watch gets the value 9, the server stores "Russian",
        // and the settings row shows it.
        assertEquals(9, watch.language);
        assertEquals("Russian", host.server.user("ann@example.com").settings.get("language"));
        assertEquals("Russian", text(setting, R.id.text_language));
    }

    /** Beyond WatchDataTest's pick: the choice is shown when the list opens again, and a second tap drops it. */
    @Test
    public void chosenNotificationAppsAreKept() throws Exception {
        AppHost host = new AppHost();
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
        // Makes an app with this component known to the app, so it can appear in the notification
        // list.
        host.install(chat);
        Activity setting = settings(host, host.signIn());
        // Two passes: the first ticks the chat app and the second, finding it ticked, unticks it.
        for (int i = 0; i < 2; i++) {
            setting.findViewById(R.id.noti_menu).performClick();
            Activity apps = host.follow(NotificationAppListActivity.class);
            ListView list = apps.findViewById(R.id.list_app);
            // On the second pass the row is looked up by its ticked label, which proves the choice
            // is shown when the list opens again.
            int row = rows(list).indexOf(i == 0 ? "com.example.chat.Main" : "com.example.chat.Main*");
            shadowOf(list).performItemClick(row);
            apps.findViewById(R.id.btnLeft).performClick();
            setting = host.back();
            // The stored set holds the package name, not the component's class name. It is empty
            // after the second tap.
            assertEquals(i == 0 ? Collections.singleton("com.example.chat") : Collections.emptySet(),
                    host.app.getSharedPreferences(NotificationAppListActivity.PREFS_NAME, 0).getStringSet(NotificationAppListActivity.KEY_PACKAGES, null));
        }
    }

    @Test
    public void helpPagesAndAbout() throws Exception {
        AppHost host = new AppHost();
        Activity setting = settings(host, host.signIn());
        setting.findViewById(R.id.help_menu).performClick();
        Activity help = host.follow(HelpActivity.class);
        // Each row holds the button id, the page's activity class, its WebView id, its title
        // string and the asset file it should load.
        Object[][] pages = {
                {R.id.setting_sport_help, SportHelpActivity.class, R.id.sport_webview, R.string.setting_sport_help_menu, "sportEnglish.html"},
                {R.id.setting_blood_help, BPHelpActivity.class, R.id.webview, R.string.setting_bp_help_menu, "watchEnglish.html"},
                {R.id.setting_sleep_help, SleepHelpActivity.class, R.id.webview, R.string.sleep_help_menu_1, "sleepEnglish.html"},
                {R.id.setting_exercise_help, ExerciseHelpActivity.class, R.id.webview, R.string.exercise_help_menu, "exerciseEnglish.html"},
                {R.id.setting_breath_help, BreathHelpActivity.class, R.id.webview, R.string.breath_help_menu, "breathEnglish.html"}};
        for (Object[] p : pages) {
            help.findViewById((int) p[0]).performClick();
            // The class comes out of an Object array, so the cast to an activity class is
            // unchecked.
            @SuppressWarnings("unchecked")
            Activity page = host.follow((Class<? extends Activity>) p[1]);
            assertEquals(page.getString((int) p[3]), text(page, R.id.txtTitle));
            // The page must have loaded the file from the app's bundled assets.
            assertEquals("file:///android_asset/" + p[4], shadowOf((WebView) page.findViewById((int) p[2])).getLastLoadedUrl());
            // read returns -1 only at the end of the stream, so this proves the asset exists and
            // is not empty.
            try (InputStream in = page.getAssets().open((String) p[4])) {
                assertNotEquals(-1, in.read());
            }
            page.findViewById(R.id.btnLeft).performClick();
            // host.back returns the activity underneath, which is used for the next row's click.
            help = host.back();
        }
        help.findViewById(R.id.btnLeft).performClick();
        setting = host.back();

        setting.findViewById(R.id.about_menu).performClick();
        // The about screen shows the version text "V1.0".
        assertEquals("V1.0", text(host.follow(AboutActivity.class), R.id.about_context));
    }
}
