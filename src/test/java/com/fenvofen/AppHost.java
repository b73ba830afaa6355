package com.fenvofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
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
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.VolleyController;
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric, as Android would: the Application from
 * the manifest is already created; the server stand-in runs on loopback; Bluetooth is on; each
 * service the app starts is created, started and bound as started; each activity the app starts
 * is built and set up, and the one it leaves is paused and stopped (destroyed if finishing).
 * Used by AppStart and the tests.
 */
public class AppHost {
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
        return current.get();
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
                }
                service.startCommand(0, 0);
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
