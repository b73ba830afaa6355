package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvofen.DAL.BPHRDAO;
import com.fenvofen.DAL.ConfigDAO;
import com.fenvofen.DAL.DynamicHRDAO;
import com.fenvofen.DAL.FollowDAO;
import com.fenvofen.DAL.FotaDAO;
import com.fenvofen.DAL.HrvDAO;
import com.fenvofen.DAL.PedometerDAO;
import com.fenvofen.DAL.RemindDAO;
import com.fenvofen.DAL.SleepDAO;
import com.fenvofen.DAL.SportDAO;
import com.fenvofen.DAL.UserDAO;
import com.fenvofen.DAL.UserDeviceDAO;
import com.fenvofen.Utils.DesUtils;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.VolleyController;
import com.fenvofen.bluetoothlegatt.BleDeviceUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;
import com.fenvofen.notification.MainService;
import com.fenvofen.server.StubServer;
import com.fenvofen.watch.Watch;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The host's part of running the app under Robolectric, as Android would: the Application from
 * the manifest is already created; the server stand-in runs on loopback; Bluetooth is on; each
 * service the app starts is created, started and bound as started; each activity the app starts
 * is built, set up and made the task's top activity, and the one it leaves is paused and stopped
 * (destroyed if finishing); a singleTask activity already open comes back with the new intent.
 * Used by AppStart and the tests.
 */
public class AppHost {
    public static final String API = "http://127.0.0.1:" + StubServer.PORT + "/api";
    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server = StubServer.start();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppHost() throws Exception {
        // The app's singletons keep the context they were first made with; in one JVM that may be
        // an earlier test's application, so they start over as in a new process.
        for (Class<?> c : new Class<?>[]{UserDAO.class, FotaDAO.class, ConfigDAO.class, UserDeviceDAO.class, PedometerDAO.class,
                SportDAO.class, SleepDAO.class, BPHRDAO.class, HrvDAO.class, DynamicHRDAO.class, RemindDAO.class, FollowDAO.class,
                SqliteUtils.class, VolleyController.class, BluetoothLeRequstUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        BluetoothLeService.mBluetoothDeviceAddress = BluetoothLeService.mBluetoothDeviceName = null;
        BluetoothLeService.isNeedReconnect = true;
        BluetoothLeService.sendMaxByteLen = 0;
        BleDeviceUtil.setDeviceConnectStatus(BluetoothLeService.STATE_DISCONNECTED);
        BtDevicesMsgActivity.sIsSending = false;
        // An earlier test's MainService is gone with its application, which this flag kept from
        // starting a new one.
        if (MainService.isMainServiceActive()) {
            app.startService(new Intent(app, MainService.class));
        }
        server.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** Opens the manifest's launcher activity. */
    public Activity launch() throws Exception {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> open = null;
        if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (ActivityController<? extends Activity> c : stack) {
                open = c.get().getClass() == cls ? c : open;
            }
        }
        if (!stack.isEmpty()) {
            top().pause().stop();
        }
        while (!stack.isEmpty() && top() != open && (open != null || top().get().isFinishing())) {
            stack.remove(stack.size() - 1).destroy();
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = intent.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        if (open != null) {
            return open.newIntent(intent).restart().resume().get();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        return top().get();
    }

    /** After the top activity finished itself: destroys it and brings back the one below, with the result it set. */
    public Activity back() {
        Activity done = stack.remove(stack.size() - 1).pause().stop().destroy().get();
        if (shadowOf(done).getResultIntent() != null) {
            shadowOf(top().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        return top().restart().resume().get();
    }

    /** The user leaves the app (home) while meanwhile runs, then comes back to the same screen. */
    public Activity away(Runnable meanwhile) {
        top().pause().stop();
        meanwhile.run();
        return top().restart().resume().get();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Registers ann@example.com with the server, with a complete profile, keeps the sign-in as
     * LoginActivity keeps it (the history download of a first start already done), and starts the
     * app up to the dashboard.
     */
    public Activity signIn() throws Exception {
        Map<String, Object> profile = register("ann@example.com", "secret12");
        complete(profile);
        profile.put("gender", "0");
        saveSignIn("ann@example.com", "secret12");
        app.getSharedPreferences("IsSyncData", Context.MODE_PRIVATE).edit().putString("user_id", (String) profile.get("id")).commit();
        launch();
        Activity main = open(next(5000));
        next(500);
        return main;
    }

    /** From the dashboard's add area, picks the watch a scan finds; the app connects to it. */
    public void pickWatch(Activity main, Watch watch) throws Exception {
        main.findViewById(R.id.add_watch_area).performClick();
        ListView list = open(next(5000)).findViewById(R.id.list_device);
        shadowOf(Looper.getMainLooper()).idle();
        watch.advertise();
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
    }

    /** Picks the watch and follows the app back to the dashboard once the first-bind sync is done. */
    public Activity addWatch(Activity main, Watch watch) throws Exception {
        pickWatch(main, watch);
        main = open(next(5000));
        next(500);
        return main;
    }

    /** A finger put down on view at (x, y), moved by (dx, dy) in five steps and lifted. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float part = Math.min(i, 5) / 5f;
            MotionEvent event = MotionEvent.obtain(start, start + i * 20, action, x + dx * part, y + dy * part, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Turns the open slide dialog's wheel by items (positive: to later ones) as a finger does. */
    public static void turnWheel(int items) {
        View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.slideText);
        float step = 40 * wheel.getResources().getDisplayMetrics().density, y = 300;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, y - items * step, 0));
    }

    /** Installs an app with a launcher activity on the phone, as one the user may pick for notifications. */
    public void install(ComponentName activity) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, launcher);
    }

    /** The dashboard pulled down, as the user asks for a sync. */
    public static void pullDown(Activity main) {
        drag(main.findViewById(R.id.id_pull_Refresh), 100, 50, 0, 350);
    }

    /** A sideways swipe on view; the history pages take one swipe in 600 ms, so it waits that long first. */
    public void swipe(View view, int dx) throws Exception {
        until(() -> false, 650);
        drag(view, 200, 100, dx, 0);
    }

    /** Runs the app until it shows what is expected, as far as 5 s of answers from the server allow, then checks it. */
    public void shows(String expected, Supplier<String> shown) throws Exception {
        until(() -> expected.equals(shown.get()), 5000);
        assertEquals(expected, shown.get());
    }

    /** Pulls the dashboard down and runs until the watch has handed over every record it kept. */
    public void sync(Activity main, Watch watch) throws Exception {
        pullDown(main);
        assertTrue(until(() -> {
            for (int cache : new int[]{Watch.STEPS, Watch.HEART_RATE, Watch.EXERCISE, Watch.BLOOD_PRESSURE, Watch.SLEEP, Watch.HRV}) {
                if (watch.cached(cache) > 0) return false;
            }
            return true;
        }, 10000));
        next(500);
    }

    /** The page of a tab, once the pager has made it. */
    public static View page(Activity activity, Class<? extends Fragment> tab) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab) return f.getView();
        }
        throw new AssertionError(tab.getSimpleName() + " not made");
    }

    /** Opens the tab with that title index, as a tap on the title does. */
    public static View tab(Activity activity, int index, Class<? extends Fragment> tab) {
        ((ViewGroup) activity.findViewById(R.id.pager_indicator)).getChildAt(index).performClick();
        return page(activity, tab);
    }

    /** Each week and its rows in a list grouped by week, as the list draws them. */
    public static List<String> rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add(texts(adapter.getGroupView(g, true, null, list)));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(texts(adapter.getChildView(g, c, false, null, list)));
            }
        }
        return rows;
    }

    /** A tap on the row at this position of the list (groups and their rows counted together). */
    public static void tap(ExpandableListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** The rows the app's database gives for sql, each as its columns joined by "|". */
    public List<String> select(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = SqliteUtils.getInstance(app).select(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i > 0 ? "|" : "").append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? new String(c.getBlob(i)) : c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Bluetooth switched off or on, as the system reports it: the link goes down before "off". */
    public void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        for (int state : on ? new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main looper, its clock 100 ms a step, while network replies come in, until the app
     * starts an activity (returned) or quietMillis of real time pass without one (null).
     */
    public Intent next(long quietMillis) throws Exception {
        return until(() -> shadowOf(app).peekNextStartedActivity() != null, quietMillis) ? shadowOf(app).getNextStartedActivity() : null;
    }

    /**
     * Runs the main looper as next does until done holds (true) or quietMillis of real time pass
     * (false); an activity the app starts meanwhile is left for next.
     */
    public boolean until(BooleanSupplier done, long quietMillis) throws Exception {
        for (long end = System.currentTimeMillis() + quietMillis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                ServiceController<? extends Service> service = services.get(started.getComponent());
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create();
                    services.put(started.getComponent(), service);
                    IBinder binder = service.get().onBind(started);
                    if (binder != null) {
                        shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), binder);
                    }
                    // Robolectric lists every bindService among the started services too, so a
                    // service is started once, when it is made.
                    service.startCommand(0, 0);
                }
            }
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Follows the app to the next screen it opens, which must be of class expected, and opens it. */
    public Activity follow(Class<? extends Activity> expected) throws Exception {
        Intent next = next(5000);
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return open(next);
    }

    /**
     * Registers an account with the server stand-in as RegisterActivity does, an e-mail address
     * alone or a phone number with the SMS code it asks for; its server profile.
     */
    public Map<String, Object> register(String account, String password) throws Exception {
        boolean mail = account.contains("@");
        if (!mail) {
            assertEquals(200, ((HttpURLConnection) new URL(API + "/code/sms/" + account + "/register").openConnection()).getResponseCode());
        }
        HttpURLConnection register = (HttpURLConnection) new URL(API + (mail ? "/user/mail" : "/user")).openConnection();
        register.setDoOutput(true);
        try (OutputStream out = register.getOutputStream()) {
            out.write(new JSONObject().put(mail ? "mail" : "mobile", account).put("password", password)
                    .put("verify", server.lastCode(account)).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, register.getResponseCode());
        return server.user(account).profile;
    }

    /** Keeps the account as UserDAO does after a sign-in, so the app's start signs in with it. */
    public void saveSignIn(String account, String password) throws Exception {
        app.getSharedPreferences("HealthAccount", Context.MODE_PRIVATE).edit().putString("userName", account)
                .putBoolean("userLogin", true).putString("pwd", new DesUtils().encrypt(password)).commit();
    }

    /** Stores a record as the app's uploads leave it on the server. */
    public static void uploaded(StubServer.User user, String kind, String key, Object... fields) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) record.put((String) fields[i], fields[i + 1]);
        user.data.computeIfAbsent(kind, k -> new TreeMap<>()).put(key, record);
    }

    /** Fills in a server profile as PersonalInfoActivity and SettingBPActivity do. */
    public static void complete(Map<String, Object> profile) {
        profile.put("nick", "Ann");
        profile.put("gender", "1");
        profile.put("birthday", "1990-05-17");
        profile.put("height", "168");
        profile.put("weight", "60");
        profile.put("sp", "120");
        profile.put("dp", "80");
    }

    /** The activity, its title and the texts shown, with those of its dialog on top. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName());
        View title = activity.findViewById(R.id.txtTitle);
        sb.append(title instanceof TextView ? " \"" + ((TextView) title).getText() + "\"" : "").append("\n  texts:");
        texts(activity.getWindow().getDecorView(), title, sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
            texts(dialog.getWindow().getDecorView(), null, sb.append("\n  dialog:"));
        }
        return sb.toString();
    }

    /** The texts shown in view, each in brackets. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, null, sb);
        return sb.toString().trim();
    }

    private static void texts(View view, View title, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view != title) {
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            sb.append(text != null && text.length() > 0 ? " [" + text + "]" : "");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), title, sb);
            }
        }
    }
}
