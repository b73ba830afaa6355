package com.fenvofen;

import static org.junit.Assert.assertEquals;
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
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.server.StubServer;

import org.json.JSONObject;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, as Android would: the Application from
 * the manifest is already created; the server stand-in runs on loopback; Bluetooth is on; each
 * service the app starts is created, started and bound as started; each activity the app starts
 * is built, set up and made the task's top activity, and the one it leaves is paused and stopped
 * (destroyed if finishing).
 * Used by AppStart and the tests.
 */
public class AppHost {
    public static final String API = "http://127.0.0.1:" + StubServer.PORT + "/api";
    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server = StubServer.start();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private ActivityController<? extends Activity> current;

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
        server.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** Opens the manifest's launcher activity. */
    public Activity launch() throws Exception {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity open(Intent intent) throws Exception {
        if (current != null) {
            current.pause().stop();
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = intent.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return current.get();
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
                }
                service.startCommand(0, 0);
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
