package com.fenvofen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.fenvofen.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The firmware update on the watch's details screen: version check, download, send, result. */
@RunWith(RobolectricTestRunner.class)
public class WatchFirmwareTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the details screen, checks the version and taps "download"; returns the screen. */
    private static Activity startDownload(AppHost host, Watch watch) throws Exception {
        Activity main = host.addWatch(host.signIn(), watch);
        main.findViewById(R.id.btnLeft).performClick();
        Activity details = host.open(host.next(5000));
        host.next(300);
        details.findViewById(R.id.update_button).performClick();
        host.next(1000);
        assertEquals(details.getString(R.string.had_new_version), text(details, R.id.status_text));
        assertEquals(details.getString(R.string.download_firmware_file), text(details, R.id.update_button));
        details.findViewById(R.id.update_button).performClick();
        assertEquals(details.getString(R.string.downloading_firmware_file), text(details, R.id.update_button));
        return details;
    }

    /**
     * Runs what is due on the main looper, one task at a time and without moving its clock, until
     * done; returns the fractions the progress ring showed on the way.
     */
    private static List<Float> ring(Activity details, BooleanSupplier done) throws InterruptedException {
        List<Float> shown = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            float f = ReflectionHelpers.getField(details.findViewById(R.id.bt_device_circleView), "mFraction");
            if (shown.isEmpty() || shown.get(shown.size() - 1) != f) {
                shown.add(f);
            }
        }
        return shown;
    }

    @Test
    public void updateDownloadsTheServersFileAndSendsItToTheWatch() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity details = startDownload(host, watch);
        List<Float> shown = ring(details, () -> ShadowToast.showedToast(details.getString(R.string.upgrade_succ_text)));

        assertArrayEquals(host.server.firmware, watch.firmware);
        assertArrayEquals(host.server.firmware, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "fota/fota.bin").toPath()));
        // 3000 bytes in chunks of 508 (MTU 512): the download fills the ring, then the send.
        assertEquals(Arrays.asList(1f, .16f, .33f, .5f, .67f, .84f, 1f), shown.subList(shown.indexOf(1f), shown.size()));
        assertEquals(details.getString(R.string.upgrade_succ_text), ShadowToast.getTextOfLatestToast());
        assertEquals(details.getString(R.string.is_new_version), text(details, R.id.status_text));
        assertFalse(BtDevicesMsgActivity.sIsSending);
    }

    /** The user leaves the app while the file goes to the watch, and Bluetooth is switched off. */
    @Test
    public void bluetoothOffStopsTheTransfer() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch(ADDRESS, "W1");
        Activity details = startDownload(host, watch);
        ring(details, () -> BtDevicesMsgActivity.sIsSending);
        details = host.away(() -> host.bluetooth(false));
        assertFalse(BtDevicesMsgActivity.sIsSending);
        assertEquals(details.getString(R.string.bt_disconnected), text(details, R.id.summary_text));
        assertNull(watch.firmware);
    }
}
