package com.fenvofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric, as Android would: the Application from
 * the manifest is already created; the server stand-in runs on loopback; Bluetooth is on; each
 * service the app starts is created, started and bound as started; each activity the app starts
 * is built and set up, and the one it leaves is paused and stopped (destroyed if finishing); a
 * singleTask activity already open comes back with the new intent. Used by AppStart and the tests.
 */
public class AppHost {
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
        if (open != null) {
            return open.newIntent(intent).restart().resume().get();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        return top().get();
    }

    /** After the top activity finished itself: destroys it and brings back the one below. */
    public Activity back() {
        stack.remove(stack.size() - 1).pause().stop().destroy();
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
        HttpURLConnection register = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/user/mail").openConnection();
        register.setDoOutput(true);
        try (OutputStream out = register.getOutputStream()) {
            out.write("{\"mail\":\"ann@example.com\",\"password\":\"secret12\"}".getBytes(StandardCharsets.UTF_8));
        }
        register.getResponseCode();
        Map<String, Object> profile = server.user("ann@example.com").profile;
        Object[] complete = {"nick", "Ann", "gender", "0", "birthday", "1990-05-17", "height", "168", "weight", "60", "sp", "120", "dp", "80"};
        for (int i = 0; i < complete.length; i += 2) {
            profile.put((String) complete[i], complete[i + 1]);
        }
        app.getSharedPreferences("HealthAccount", Context.MODE_PRIVATE).edit().putString("userName", "ann@example.com")
                .putBoolean("userLogin", true).putString("pwd", new DesUtils().encrypt("secret12")).commit();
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
            if ((started = shadowOf(app).getNextStartedActivity()) != null) {
                return started;
            }
        }
        return null;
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
