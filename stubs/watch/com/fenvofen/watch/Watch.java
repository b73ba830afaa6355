/*
 * Stand-in for the watch, which can't be had: it plays the watch's side of the GATT protocol the
 * app speaks (BluetoothLeService, BluetoothLeRequstUtil, SampleGattAttributes), under Robolectric.
 * It keeps the watch's state and answers every read and write with bytes computed from it: integers
 * little-endian, times as 7 BCD bytes plus a pad byte, text to the app in ASCII, text from the app
 * in UTF-16LE. Every GATT callback and notification is posted to the main looper, so it arrives
 * after the call that caused it has returned (the app enqueues an operation after executing it);
 * notifications go out only while the app has the characteristic's 0x2902 descriptor enabled.
 *
 * Use (the test needs @Config(shadows = WatchGatt.class) and an enabled adapter):
 *   Watch w = new Watch("C0:FF:EE:00:00:01", "W1");  // the app's connectGatt to that address links it
 *   w.advertise();          // found by a running or later scan
 *   w.setEcgMeasurement(120, 80, 70, samples);   // what the next live ECG test measures
 *   w.addSteps("2024-05-17 08:00:00", 120, 60, 0);  // records in the six caches
 *   w.loseLink();           // link loss, status 8
 * and read what the app wrote from the public fields (clock, language, stepTarget, height, ...).
 * Characteristics are named by their 16-bit id, e.g. 0xFB22.
 */
package com.fenvofen.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Watch {

    /** Count characteristics of the six caches, for cached(). */
    public static final int STEPS = 0xFB22, HEART_RATE = 0xFB31, EXERCISE = 0xFB27,
            BLOOD_PRESSURE = 0xFB82, SLEEP = 0xFB43, HRV = 0xFB83;
    /** Last value of an ECG stream on FB73. */
    static final int ECG_END = 1111111111;
    /** Services and characteristics: id, then R read, W write, N notify, I indicate. */
    private static final String[] TABLE = {
            "BBA0 FB00:W FB01:W FB04:RW FB0A:RW FB0F:W",
            "BBA1 FB20:RN FB21:R FB22:RW FB24:W FB26:R FB27:RW FB28:W FB30:R FB31:RW FB43:RW FB44:R"
                    + " FB83:RW FB84:R FB71:W FB72:I FB73:R FB80:R FB81:W FB82:RW",
            "BBA2 FC71:W FC72:W",
            "180A 2A29:R 2A24:R 2A25:R 2A26:R",
            "180F 2A19:R",
            "BBA3 FC77:N FC78:W"};
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** The clock as the app last set it, "yyyy-MM-dd HH:mm:ss"; null until then. */
    public String clock;
    /** Supported languages (bit 31 = index 0) and the current index. */
    public int languageMask = 0x80000000, language;
    public int stepTarget = 8000;
    /** Profile: cm, kg, years, 1 male / 0 female, arm length. */
    public int height, weight, age, sex, arm;
    /** Blood-pressure calibration. */
    public int calibrationDp, calibrationSp;
    public final Map<Integer, Reminder> reminders = new LinkedHashMap<>();
    /** Sedentary reminder and rest mode; times "HHmm", on = 1. */
    public int sedentaryMinutes, sedentaryOn, restOn;
    public String sedentaryFrom, sedentaryTo, restFrom, restTo;
    public int battery = 80;
    public String manufacturer = "STANDIN", model = "W1", serial = "SN0000000001", version = "FW_VERSION0001";
    /** Phone notifications and missed calls the app pushed, in order. */
    public final List<String> notifications = new ArrayList<>();
    public final List<MissedCall> missedCalls = new ArrayList<>();
    /** The last firmware image received (after its end command). */
    public byte[] firmware;
    /** Status reported on FC77 at the next end of an image received whole: 0 done, 2 send again, 3
     *  low battery, 1 or negative failed. Used once, then back to 0. A short image reports -1. */
    public int fotaResult;

    private final BluetoothDevice device;
    private final byte[] advert;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<Integer, BluetoothGattCharacteristic> chars = new HashMap<>();
    private final Map<Integer, Cache> caches = new HashMap<>();
    private final Set<Integer> subscribed = new HashSet<>();
    private BluetoothGatt gatt;
    private long clockOffset;
    private int todaySteps;
    private int[] measurement;
    private boolean measuring;
    private int ecgPos;
    private Chunks notes, calls;
    private int fotaLength = -1;
    private ByteArrayOutputStream fota;

    public static class Reminder {
        /** Date and time as sent, "yyyyMMddHHmm". */
        public final String time;
        public final int type, repeat, status;

        Reminder(byte[] v) {
            type = v[1];
            time = bcd(v, 2, 6);
            repeat = v[10] & 0xFF;
            status = v[11];
        }
    }

    public static class MissedCall {
        public final int count;
        public final String name;

        MissedCall(byte[] v) {
            count = u32(v, 0);
            name = text(Arrays.copyOfRange(v, 4, v.length));
        }
    }

    /** Records of one cache in wire form, the read cursor, and (blood pressure only) their ECG. */
    private static class Cache {
        final int count, length;
        final List<byte[]> records = new ArrayList<>();
        final List<int[]> ecg = new ArrayList<>();
        int next;

        Cache(int count, int length) {
            this.count = count;
            this.length = length;
        }

        byte[] next() {
            return next < records.size() ? records.get(next++) : new byte[length];
        }
    }

    /** A message sent as a 4-byte length, then chunks until that many bytes came. */
    private static class Chunks {
        int length = -1;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        byte[] feed(byte[] v) {
            if (length < 0) {
                if (v.length == 4) length = u32(v, 0);
                return null;
            }
            data.write(v, 0, v.length);
            if (data.size() < length) return null;
            byte[] all = Arrays.copyOf(data.toByteArray(), length);
            length = -1;
            data.reset();
            return all;
        }
    }

    /** Makes the watch the device the app gets for this address; its connectGatt links to it. */
    public Watch(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice d = Shadow.extract(device);
        d.setName(name);
        d.setGattConnectionInterceptor(this::link);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        advert = new byte[n.length + 2];
        advert[0] = (byte) (n.length + 1);
        advert[1] = 0x09;
        System.arraycopy(n, 0, advert, 2, n.length);
        for (String line : TABLE) {
            String[] parts = line.split(" ");
            BluetoothGattService s = new BluetoothGattService(uuid(parts[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < parts.length; i++) {
                String p = parts[i].substring(5);
                int props = (p.contains("R") ? BluetoothGattCharacteristic.PROPERTY_READ : 0)
                        | (p.contains("W") ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0)
                        | (p.contains("N") ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0)
                        | (p.contains("I") ? BluetoothGattCharacteristic.PROPERTY_INDICATE : 0);
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(parts[i].substring(0, 4)), props,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                if (p.contains("N") || p.contains("I")) {
                    c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                }
                s.addCharacteristic(c);
                chars.put(id(c), c);
            }
            services.add(s);
        }
        int[][] cacheIds = {{STEPS, 0xFB21, 20}, {HEART_RATE, 0xFB30, 13}, {EXERCISE, 0xFB26, 16},
                {BLOOD_PRESSURE, 0xFB80, 20}, {SLEEP, 0xFB44, 12}, {HRV, 0xFB84, 20}};
        for (int[] c : cacheIds) {
            Cache cache = new Cache(c[0], c[2]);
            caches.put(c[0], cache);
            caches.put(c[1], cache);
        }
    }

    /** Found by a scan (adapter enabled): the result reaches every running scan now, startScan and
     *  startLeScan alike, and every later startScan. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advert), -60, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback cb : new ArrayList<>(scanner.getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        ShadowBluetoothAdapter a = Shadow.extract(adapter);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(a.getLeScanCallbacks())) {
            cb.onLeScan(device, -60, advert);
        }
    }

    public boolean isLinked() {
        return gatt != null;
    }

    /** Whether the app has notifications (or indications) of this characteristic on. */
    public boolean subscribed(int id) {
        return subscribed.contains(id);
    }

    /** Link loss (status 8, as when the watch goes out of range). */
    public void loseLink() {
        if (gatt != null) drop(8);
    }

    /** Records left in a cache, by its count characteristic (STEPS ...). */
    public int cached(int id) {
        return caches.get(id).records.size();
    }

    /** Today's step total; notified on FB20 when the app listens. */
    public void setTodaySteps(int steps) {
        todaySteps = steps;
        notify(0xFB20, u32s(steps));
    }

    public void addSteps(String time, int steps, int walkTime, int runTime) {
        add(STEPS, record(20, 4, time, steps, walkTime, runTime));
    }

    /** hr 0 with status 1 opens a session, with status 2 closes it. */
    public void addHeartRate(String time, int hr, int status) {
        add(HEART_RATE, record(13, 4, time, hr, status));
    }

    public void addExercise(String time, int steps, int seconds) {
        add(EXERCISE, record(16, 8, time, steps, seconds));
    }

    public void addBloodPressure(String time, int sp, int dp, int hr, int... ecgSamples) {
        add(BLOOD_PRESSURE, record(20, 8, time, dp, sp, hr));
        caches.get(BLOOD_PRESSURE).ecg.add(ecgSamples);
    }

    /** status 0 awake, 1 light, 2 deep, from this time on. */
    public void addSleep(String time, int status) {
        add(SLEEP, record(12, 4, time, status));
    }

    public void addHrv(String time, int pressure, int hrv, int fatigue) {
        add(HRV, record(20, 12, time, pressure, hrv, fatigue));
    }

    /** What the next live ECG test (FB71 04 00) measures; without it the watch reports no data. */
    public void setEcgMeasurement(int sp, int dp, int hr, int... samples) {
        measurement = new int[3 + samples.length];
        measurement[0] = sp;
        measurement[1] = dp;
        measurement[2] = hr;
        System.arraycopy(samples, 0, measurement, 3, samples.length);
    }

    /** Sends an ECG status on FB72: 2 data ready, 3 no data, 4 measuring, 5 failed. */
    public void ecgStatus(int status) {
        notify(0xFB72, new byte[]{(byte) status, (byte) (status >> 8)});
    }

    private void add(int cache, byte[] record) {
        caches.get(cache).records.add(record);
    }

    // ---- link, called by the interceptor and WatchGatt ----

    private void link(BluetoothGatt g) {
        WatchGatt s = Shadow.extract(g);
        s.watch = this;
        for (BluetoothGattService svc : services) s.addDiscoverableService(svc);
        gatt = g;
        subscribed.clear();
        notes = new Chunks();
        calls = new Chunks();
        fota = null;
        post(g, () -> s.getGattCallback().onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    boolean linked(BluetoothGatt g) {
        return g != null && g == gatt;
    }

    void drop(int status) {
        BluetoothGatt g = gatt;
        gatt = null;
        subscribed.clear();
        measuring = false;
        WatchGatt s = Shadow.extract(g);
        main.post(() -> s.getGattCallback().onConnectionStateChange(g, status, BluetoothProfile.STATE_DISCONNECTED));
    }

    /** Runs r on the main looper later, if the link g is still up then. */
    void post(BluetoothGatt g, Runnable r) {
        main.post(() -> {
            if (linked(g)) r.run();
        });
    }

    void subscribe(int id, boolean on) {
        if (on) subscribed.add(id);
        else subscribed.remove(id);
    }

    private void notify(int id, byte[] v) {
        if (gatt == null || !subscribed.contains(id)) return;
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = chars.get(id);
        WatchGatt s = Shadow.extract(g);
        post(g, () -> {
            c.setValue(v);
            s.getGattCallback().onCharacteristicChanged(g, c, v);
        });
    }

    // ---- the protocol ----

    byte[] read(int id) {
        switch (id) {
            case 0xFB04:
                byte[] b = Arrays.copyOf(u32s(languageMask), 5);
                b[4] = (byte) language;
                return b;
            case 0xFB0A:
                return u32s(stepTarget);
            case 0xFB20:
                return u32s(todaySteps);
            case 0x2A19:
                return u32s(battery);
            case 0x2A29:
                return manufacturer.getBytes(StandardCharsets.US_ASCII);
            case 0x2A24:
                return model.getBytes(StandardCharsets.US_ASCII);
            case 0x2A25:
                return serial.getBytes(StandardCharsets.US_ASCII);
            case 0x2A26:
                return version.getBytes(StandardCharsets.US_ASCII);
            case 0xFB73:
                return ecgSlice();
            case 0xFB80:
                ecgPos = 0;
                if (measuring) {
                    measuring = false;
                    byte[] r = record(20, 8, now(), measurement[1], measurement[0], measurement[2]);
                    measurement = null;
                    return r;
                }
                return caches.get(id).next();
        }
        Cache c = caches.get(id);
        if (c.count != id) return c.next();
        c.next = 0;
        ecgPos = 0;
        return u32s(c.records.size());
    }

    void write(int id, byte[] v) {
        switch (id) {
            case 0xFB00:
                clock = time(bcd(v, 0, 7));
                try {
                    clockOffset = TIME.parse(clock).getTime() - System.currentTimeMillis();
                } catch (ParseException e) {
                    throw new IllegalArgumentException(clock, e);
                }
                return;
            case 0xFB01:
                reminders.put(v[0] & 0xFF, new Reminder(v));
                return;
            case 0xFB04:
                language = v[0] & 0xFF;
                return;
            case 0xFB0A:
                stepTarget = u32(v, 0);
                return;
            case 0xFB0F:
                restOn = v[0];
                restFrom = bcd(v, 1, 2);
                restTo = bcd(v, 3, 2);
                return;
            case 0xFB24:
                height = u32(v, 0);
                weight = u32(v, 4);
                age = u32(v, 8);
                sex = u32(v, 12);
                arm = u32(v, 16);
                return;
            case 0xFB28:
                sedentaryMinutes = u32(v, 0);
                sedentaryFrom = bcd(v, 4, 2);
                sedentaryTo = bcd(v, 6, 2);
                sedentaryOn = v[8];
                return;
            case 0xFB81:
                calibrationDp = u32(v, 0);
                calibrationSp = u32(v, 4);
                return;
            case 0xFB71:
                int command = (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
                if (command == 4) {
                    measuring = measurement != null;
                    ecgPos = 0;
                    ecgStatus(measuring ? 2 : 3);
                } else if (command == 5) {
                    measuring = false;
                }
                return;
            case 0xFC72:
                byte[] note = notes.feed(v);
                if (note != null) notifications.add(text(note));
                return;
            case 0xFC71:
                byte[] call = calls.feed(v);
                if (call != null) missedCalls.add(new MissedCall(call));
                return;
            case 0xFC78:
                fotaWrite(v);
                return;
        }
        Cache c = caches.get(id);
        if (c != null && v.length == 4 && u32(v, 0) == 0) {
            c.records.clear();
            c.ecg.clear();
            c.next = 0;
        }
    }

    private void fotaWrite(byte[] v) {
        int command = v.length == 4 ? u32(v, 0) : -1;
        if (fota == null) {
            if (command == 14645) fota = new ByteArrayOutputStream();
            else if (v.length == 4) fotaLength = command;
        } else if (command == 14646) {
            firmware = fota.toByteArray();
            fota = null;
            notify(0xFC77, u32s(firmware.length == fotaLength ? fotaResult : -1));
            fotaResult = 0;
        } else {
            fota.write(v, 0, v.length);
        }
    }

    /** The next FB73 packet: up to 128 samples of the live measurement or of the current BP record,
     *  the stream ending with ECG_END. */
    private byte[] ecgSlice() {
        Cache bp = caches.get(BLOOD_PRESSURE);
        int[] samples = measuring ? Arrays.copyOfRange(measurement, 3, measurement.length)
                : bp.next < bp.ecg.size() ? bp.ecg.get(bp.next) : new int[0];
        int[] stream = Arrays.copyOf(samples, samples.length + 1);
        stream[samples.length] = ECG_END;
        int n = Math.max(0, Math.min(128, stream.length - ecgPos));
        byte[] b = new byte[n * 4];
        for (int i = 0; i < n; i++) put(b, i * 4, stream[ecgPos + i]);
        ecgPos += n;
        return b;
    }

    private String now() {
        return TIME.format(new Date(System.currentTimeMillis() + clockOffset));
    }

    // ---- encodings ----

    static int id(BluetoothGattCharacteristic c) {
        return (int) (c.getUuid().getMostSignificantBits() >>> 32) & 0xFFFF;
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    /** len bytes: the values as u32 in 4-byte slots from offset 0, skipping the 8-byte time at ts;
     *  a slot past len keeps only its low bytes. */
    private static byte[] record(int len, int ts, String time, int... values) {
        byte[] b = new byte[len + 3];
        int off = 0;
        for (int v : values) {
            if (off == ts) off += 8;
            put(b, off, v);
            off += 4;
        }
        String d = time.replaceAll("\\D", "");
        for (int i = 0; i < 7; i++) {
            b[ts + i] = (byte) ((d.charAt(2 * i) - '0') << 4 | (d.charAt(2 * i + 1) - '0'));
        }
        return Arrays.copyOf(b, len);
    }

    private static void put(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
    }

    private static byte[] u32s(int v) {
        byte[] b = new byte[4];
        put(b, 0, v);
        return b;
    }

    static int u32(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | b[off + 3] << 24;
    }

    /** n BCD bytes as 2n digits. */
    private static String bcd(byte[] b, int off, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = off; i < off + n; i++) s.append((b[i] >> 4) & 0x0F).append(b[i] & 0x0F);
        return s.toString();
    }

    /** "yyyyMMddHHmmss" as "yyyy-MM-dd HH:mm:ss". */
    private static String time(String d) {
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " "
                + d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14);
    }

    /** UTF-16LE text; the zero bytes the app leaves for skipped characters are dropped. */
    private static String text(byte[] b) {
        return new String(b, StandardCharsets.UTF_16LE).replaceAll("\u0000+$", "");
    }
}
