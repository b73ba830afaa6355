package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.bluetoothlegatt.BleDeviceUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;
import com.fenvofen.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** Adding, reconnecting, showing and unbinding the watch, from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    private static Intent opened(AppHost host, Class<?> expected) throws Exception {
        Intent next = host.next(5000);
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    private static int icon(Activity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.btnLeft)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of the device table: address, name, server id. */
    private static String devices(Activity activity) {
        Cursor c = SqliteUtils.getInstance(activity).select("select device_address, device_name, device_id from device", new String[0]);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(';');
        }
        return sb.toString();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
    }

    @Test
    public void addWatchBindsItAndTheDashboardShowsItConnected() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.signIn();
        Watch watch = new Watch(ADDRESS, "W1");
        main = host.addWatch(main, watch);

        assertEquals(R.drawable.bt_device_connect, icon(main));
        assertEquals(View.GONE, main.findViewById(R.id.add_watch_area).getVisibility());
        Map<String, Object> bound = host.server.user("ann@example.com").data.get("device").get(ADDRESS);
        assertEquals(ADDRESS + " W1 " + bound.get("id") + ";", devices(main));
        assertEquals("SN0000000001 W1 FW_VERSION0001", bound.get("imei") + " " + bound.get("model") + " " + bound.get("sw_version"));
        // The first-bind sync set the watch's clock, the user's profile and BP calibration.
        assertNotNull(watch.clock);
        assertEquals("168 60 0 80/120", watch.height + " " + watch.weight + " " + watch.sex + " " + watch.calibrationDp + "/" + watch.calibrationSp);
    }

    @Test
    public void linkLostDuringTheFirstSyncOpensTheFailureScreen() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.signIn();
        Watch watch = new Watch(ADDRESS, "W1");
        host.pickWatch(main, watch);
        watch.loseLink();
        host.open(opened(host, DeviceScanFailActivity.class));
        assertEquals("", devices(main));
        assertFalse(watch.isLinked());
    }

    @Test
    public void savedWatchReconnectsAfterALinkLossAndWhenTheDashboardResumes() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity main = host.addWatch(host.signIn(), watch);
        watch.height = 0;
        watch.loseLink();
        host.next(1000);
        assertTrue(watch.isLinked());
        assertEquals(168, watch.height);   // the reconnect's sync sent the profile again
        assertEquals(R.drawable.bt_device_connect, icon(main));

        // Out of range: no answer, and after the 50 s connect timeout the dashboard shows it lost.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(null);
        watch.loseLink();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals(R.drawable.bt_device_disconnect, icon(main));
        assertFalse(BleDeviceUtil.isDeviceConnected());

        // Back in range; the dashboard reconnects when it shows again (here: back from Settings).
        watch = new Watch(ADDRESS, "W1");
        main.findViewById(R.id.btnRight).performClick();
        Activity setting = host.open(opened(host, SettingActivity.class));
        setting.findViewById(R.id.btnLeft).performClick();
        main = host.open(opened(host, MainActivity.class));
        host.next(1000);
        assertTrue(watch.isLinked());
        assertEquals(R.drawable.bt_device_connect, icon(main));
    }

    @Test
    public void detailsShowAddressFirmwareAndBattery() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        watch.battery = 57;
        Activity main = host.addWatch(host.signIn(), watch);
        main.findViewById(R.id.btnLeft).performClick();
        Activity details = host.open(opened(host, BtDevicesMsgActivity.class));
        host.next(500);
        assertEquals(ADDRESS, text(details, R.id.device_mac));
        assertEquals("FW_VERSION0001", text(details, R.id.device_version));
        assertEquals(57, (int) ReflectionHelpers.getField(details.findViewById(R.id.battery), "mPower"));
    }

    @Test
    public void unbindFromTheDetailsScreen() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity main = host.addWatch(host.signIn(), watch);
        main.findViewById(R.id.btnLeft).performClick();
        Activity details = host.open(opened(host, BtDevicesMsgActivity.class));
        host.next(300);
        details.findViewById(R.id.unbind_text).performClick();
        confirm();
        host.next(1000);
        assertTrue(details.isFinishing());
        main = host.back();
        host.next(1000);
        assertEquals("", devices(main));
        assertTrue(host.server.user("ann@example.com").data.get("device").isEmpty());
        assertFalse(watch.isLinked());
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_watch_area).getVisibility());
        assertEquals(R.drawable.add, icon(main));
    }

    @Test
    public void failureScreenWaitsUntilTheWatchConnects() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity main = host.addWatch(host.signIn(), watch);
        host.bluetooth(false);
        host.next(500);
        assertFalse(watch.isLinked());
        assertEquals(R.drawable.bt_device_disconnect, icon(main));
        main.findViewById(R.id.btnLeft).performClick();
        Activity fail = host.open(opened(host, DeviceScanFailActivity.class));
        assertEquals(View.VISIBLE, fail.findViewById(R.id.unbind_text).getVisibility());

        host.bluetooth(true);
        Activity details = host.open(opened(host, BtDevicesMsgActivity.class));
        assertEquals(details.getString(R.string.bt_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(watch.isLinked());
    }

    @Test
    public void unbindFromTheFailureScreen() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity main = host.addWatch(host.signIn(), watch);
        host.bluetooth(false);
        host.next(500);
        main.findViewById(R.id.btnLeft).performClick();
        Activity fail = host.open(opened(host, DeviceScanFailActivity.class));
        fail.findViewById(R.id.unbind_text).performClick();
        confirm();
        host.next(1000);
        assertTrue(fail.isFinishing());
        assertEquals("", devices(fail));
        assertTrue(host.server.user("ann@example.com").data.get("device").isEmpty());
        main = host.back();
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_watch_area).getVisibility());
        // Bluetooth back on: nothing to reconnect.
        host.bluetooth(true);
        host.next(1000);
        assertFalse(watch.isLinked());
        assertEquals("", BluetoothLeService.mBluetoothDeviceAddress);
    }
}
