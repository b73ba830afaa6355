/*
 * Runs as a bound Android service that owns one BLE GATT connection to a device and turns its
 * characteristic traffic into listener callbacks and broadcasts. Every read, write and
 * notification change goes through a FIFO queue whose head is the operation in flight: success
 * callbacks dequeue it and start the next, and a main-looper Handler retries a timed-out head or
 * ends a stuck connection. After connecting, services are discovered and the MTU is negotiated.
 * Only then does a chain of reads and writes sync device info, time and user settings, each step
 * started from the callback of the one before. Cached health records are drained stage by stage
 * through shared counters. App notifications, missed calls and firmware images are sent as a
 * 4-byte length header followed by chunks sized from the MTU.
 */
package com.fenvofen.bluetoothlegatt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Model.UserInfo;
import com.fenvofen.Utils.LogUtils;
import com.fenvofen.Utils.TimeUtils;
import com.mediatek.ctrl.fota.common.IFotaOperatorCallback;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Clients bind through LocalBinder and call initialize() before connect() or autoConnect(). The
 * adapter and GATT fields stay null until then, and most public operations return early while they
 * are null.
 */
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class
            .getSimpleName();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set to STATE_CONNECTING by connect and autoConnect, and set to STATE_CONNECTED only when the
     * MTU exchange succeeds, not when the link first comes up. The connect timeout and the
     * disconnect callback both decide what to do from this value.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public static final int STATE_SYCN_NULL = 0;
    public static final int STATE_SYCN_LANGUAGE = 1;
    public static final int STATE_SYCN_LANGUAGE_PERSONAL = 2;
    public static final int STATE_SYCN_ALL = 3;

    /**
     * Holds one of the STATE_SYCN_* values and chooses which post-connect sync runs.
     * STATE_SYCN_ALL and STATE_SYCN_LANGUAGE also block auto-reconnect, and the personal-data
     * steps run only at 2 or above. It is reset to 0 when a sync chain finishes or when Bluetooth
     * turns on.
     */
    private int mSycnDataState = 0;

    /**
     * Static, so the remembered device outlives a service instance; autoReconnect and the
     * Bluetooth-on handler reconnect to it, and the latter needs both address and name to be
     * non-null.
     */
    public static String mBluetoothDeviceAddress;
    public static String mBluetoothDeviceName;
    /**
     * Collects ECG/PPG samples as decimal text, each followed by a comma: words 512 and 498 give
     * "512,498,". The trailing comma is trimmed when the stream ends, and the text is handed to
     * the blood listener with the record read after it.
     */
    public StringBuffer mRecvECGStringBuffer = new StringBuffer("");
    public StringBuffer mRecvPPGStringBuffer = new StringBuffer("");
    /**
     * True during a live ECG test. Samples then also go to mRecvRealEcgDataListener and the
     * stored-data byte cap is lifted. A blood pressure result ends the test instead of advancing
     * the stored-record count.
     */
    private boolean isRealEcgData = false;
    /**
     * Bytes of ECG/PPG data received in the current stream, added per packet after parsing; in
     * stored mode parsing stops once it reaches 60 * 1024 = 61440.
     */
    private int isEcgRecvDataLen = 0;
    /**
     * Set when a live test is asked to stop; the next data packet or data-ready indication then
     * closes the test instead of reading on.
     */
    private boolean mEcgRealTestExit = false;

    /**
     * Device last looked up by autoConnect; disconnect() removes its bond before dropping the
     * link.
     */
    BluetoothDevice btDevice;
    private String user_id;

    private recvEcgDataEndListener mEcgDataEndListener;
    private recvRealEcgDataListener mRecvRealEcgDataListener;
    private recvHHDataListener mHeartHealthDataListener;
    private recvBloodDataListener mBloodDataListener;
    private recvExerciseDataListener mExerciseDataListener;
    private recvHeatrateDataListener mHeatrateDataListener;
    private recvSleepCacheDataListener mSleepDataListener;
    private recvStepDataListener mStepDataListener;
    private recvLangDataListener mLangDataListener;
    private recvSwVersionDataListener mSwVersionListener;
    private recvBatteryDataListener mBatteryListener;
    private IFotaOperatorCallback mFotaOperatorCallBck;
    private IBindUserDeviceDataCallback mBindUserDeviceDataCallback;
    private IRecvStepTargetCallback mRecvStepTargetCallback;
    private IBtConnectFailureCallback mBtConnectFailureListener;

    /**
     * Each listener below has a single slot: its setter replaces the previous one. Callbacks are
     * called directly from the GATT callback, receiver or handler that produced the data, with no
     * thread switch.
     */
    public interface recvEcgDataEndListener {
        public void onSaveEcgData(String ecgData, boolean isRealEcgData);
    }

    /**
     * Live ECG callbacks: blood values when a test ends (all 0 after the empty-data timeout), the
     * nonzero samples of each packet, and the error statuses 4 or 5 from the indication.
     */
    public interface recvRealEcgDataListener {
        public void onNotiRealECGDataBloodDisplsy(int bloodDp, int bloodSp, int bloodHr);

        public void onNotiRecvRealEcgData(List<Float> ecgData);

        public void onNotiRealECGDataError(int type);
    }

    public interface recvHHDataListener {
        public void onSaveHeartHealthData(ArrayList<HashMap<String, String>> heartHealthData);
    }

    public interface recvBloodDataListener {
        /**
         * ecgData is the comma-separated sample text collected before this blood pressure record;
         * isRealEcgData tells a live test apart from a stored record.
         */
        public void onSaveBloodData(ArrayList<HashMap<String, String>> bloodData, String ecgData, boolean isRealEcgData);
    }

    public interface recvExerciseDataListener {
        public void onSaveExerciseData(ArrayList<HashMap<String, String>> exerciseData);
    }

    public interface recvHeatrateDataListener {
        public void onSaveHeatrateData(ArrayList<HashMap<String, String>> heatrateData);
    }

    public interface recvSleepCacheDataListener {
        public void onSaveSleepData(ArrayList<HashMap<String, String>> sleepData);
    }

    public interface recvStepDataListener {
        public void onSaveStepCacheData(ArrayList<HashMap<String, String>> stepData);
    }

    public interface recvLangDataListener {
        public void onSaveLangData(int langData, int currLang);
    }

    public interface recvSwVersionDataListener {
        public void onSaveSwVersionData(String swVersionData, String type);
    }

    public interface recvBatteryDataListener {
        public void onSaveBatteryData(int batteryData);
    }

    public interface IBtConnectFailureCallback {
        void onBtConnectFailureCallback();
    }

    public interface IRecvStepTargetCallback {
        void onSaveStepTargetData(int stepTarget);
    }

    public interface IBindUserDeviceDataCallback {
        void onSaveUserDeviceData(String userId, String deviceName, String deviceAddress);
    }

    /**
     * While true, incoming app and call notifications are not forwarded. The write callback clears
     * it when the end-of-image value is seen.
     */
    public void setWritingFotaDataFlag(boolean flag){
        this.isWritingFotaData = flag;
    }

    /**
     * Called once on the next disconnect and then dropped, so it must be set again for each
     * attempt that needs it.
     */
    public void setBtConnectFailureListener(IBtConnectFailureCallback listener){
        this.mBtConnectFailureListener = listener;
    }

    public void setStepCacheDataListener(recvStepDataListener listener) {
        this.mStepDataListener = listener;
    }

    public void setRecvSleepDataListener(recvSleepCacheDataListener listener) {
        this.mSleepDataListener = listener;
    }

    public void setRecvHeatrateDataListener(recvHeatrateDataListener listener) {
        this.mHeatrateDataListener = listener;
    }

    public void setExerciseDataListener(recvExerciseDataListener listener) {
        this.mExerciseDataListener = listener;
    }

    public void setRecvBloodDataListener(recvBloodDataListener listener) {
        this.mBloodDataListener = listener;
    }

    public void setRecvHHDataListener(recvHHDataListener listener) {
        this.mHeartHealthDataListener = listener;
    }

    public void setRecvEcgDataEndListener(recvEcgDataEndListener listener) {
        this.mEcgDataEndListener = listener;
    }

    public void setRecvRealEcgDataListener(recvRealEcgDataListener listener) {
        this.mRecvRealEcgDataListener = listener;
    }

    public void setRecvLangDataListener(recvLangDataListener listener) {
        this.mLangDataListener = listener;
    }

    public void setRecvSwVersionDataListener(recvSwVersionDataListener listener) {
        this.mSwVersionListener = listener;
    }

    public void setRecvBatteryDataListener(recvBatteryDataListener listener) {
        this.mBatteryListener = listener;
    }

    public void setFotaCallback(IFotaOperatorCallback operatorCallback) {
        this.mFotaOperatorCallBck = operatorCallback;
    }

    /**
     * mDeviceIsBind chooses the path under STATE_SYCN_ALL. With false, the manufacturer, mode and
     * serial reads run first, and the end of the sync reports the device to the callback once and
     * then sets the flag true.
     */
    public void setBindDeviceCallback(boolean deviceIsBind, IBindUserDeviceDataCallback userDeviceDataCallback){
        this.mDeviceIsBind = deviceIsBind;
        this.mBindUserDeviceDataCallback = userDeviceDataCallback;
    }

    public void setRecvStepTargetCallback(IRecvStepTargetCallback recvStepTargetCallback){
        this.mRecvStepTargetCallback = recvStepTargetCallback;
    }

    /**
     * Writes each char as two bytes, low byte first, which are UTF-16LE code units: "Hi" becomes
     * 48 00 69 00. Chars in the halfwidth-and-fullwidth-forms block are skipped without taking
     * space, so the buffer tail stays zero. Writing stops once fewer than two bytes remain, so
     * longer text is cut and an odd-length buffer keeps its last byte zero.
     */
    public void utf8StringToByte(String inStr, byte[] sendByte, int offset) {
        char[] myBuffer = inStr.toCharArray();
        for (int i = 0; i < inStr.length(); i++) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(myBuffer[i]);
            if (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                continue;
            }
            if (offset >= sendByte.length - 1) {
                return;
            }
            short nTemp = (short) myBuffer[i];
            sendByte[offset++] = (byte) (nTemp & 0xFF);
            sendByte[offset++] = (byte) (nTemp >> 8 & 0xFF);
        }
    }

    /**
     * Maps the whole file read-only, loads it and copies it into an array sized to the file
     * length. Any IOException is printed and gives null; the channel is closed in finally on both
     * paths.
     */
    public static byte[] readFiletoByteArray(String filename) {
        FileChannel fc = null;
        try {
            fc = new RandomAccessFile(filename, "r").getChannel();
            MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0,
                    fc.size()).load();
            System.out.println(byteBuffer.isLoaded());
            byte[] result = new byte[(int) fc.size()];
            if (byteBuffer.remaining() > 0) {
                byteBuffer.get(result, 0, byteBuffer.remaining());
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only sets the target used by the Bluetooth-on reconnect and autoReconnect; no connection is
     * opened.
     */
    public void setAutoConnectDevice(String bluetoothDeviceName, String bluetoothDeviceAddress) {
        mBluetoothDeviceAddress = bluetoothDeviceAddress;
        mBluetoothDeviceName = bluetoothDeviceName;
    }

    /**
     * Callers choose the sync mode before connecting; autoReconnect overwrites it with 2 and
     * Bluetooth turning on resets it to 0.
     */
    public void setSycnDataStatus(int operateType) {
        mSycnDataState = operateType;
    }

    public int getSycnDataStatus() {
        return mSycnDataState;
    }

    /**
     * Called from onMtuChanged once the link is usable. Under STATE_SYCN_ALL an unbound device
     * starts with the manufacturer read, then mode and serial, before the date-time write; the
     * other non-zero states start at the date-time write, and STATE_SYCN_NULL starts nothing. Each
     * later step is started from a read or write callback.
     */
    private void startSycnDataAfterConnect() {
        if (mSycnDataState == STATE_SYCN_ALL) {
            if(!mDeviceIsBind){
                requstGetManufacturerAfterConnect();
            }else{
                setWriteDateTimeAfterConnect();
            }
        } else if (mSycnDataState == STATE_SYCN_LANGUAGE_PERSONAL) {
            setWriteDateTimeAfterConnect();
        } else if (mSycnDataState == STATE_SYCN_LANGUAGE) {
            setWriteDateTimeAfterConnect();
        }

    }

    /**
     * Action-only broadcast with no extras, used for connection-state changes and sync completion.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    public final static String ACTION_APP_NOTIFICATION = "com.fenvofen.ble.ACTION_APP_NOTIFICATION";
    public final static String ACTION_CALL_NOTIFICATION = "com.fenvofen.ble.ACTION_CALL_NOTIFICATION";
    public final static String ACTION_GATT_CONNECTING = "com.fenvofen.ble.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_CONNECTED = "com.fenvofen.ble.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.fenvofen.ble.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.fenvofen.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.fenvofen.ble.ACTION_DATA_AVAILABLE";
    public final static String ACTION_WRITE_DATA_SUCC = "com.fenvofen.ble.ACTION_WRITE_DATA_SUCCESS";
    public final static String ACTION_GATT_SYSN_COMPLETE = "com.fenvofen.ble.ACTION_SYSCN_COMPLETE";
    public final static String ACTION_FOTA_START = "com.fenvofen.ble.ACTION_FOTA_START";
    public final static String STEP_TARGET_WRITE_DATA = "com.fenvofen.ble.STEPTARGET";
    public final static String EXTRA_DATA = "com.fenvofen.ble.EXTRA_DATA";
    public final static String EXTRA_TYPE = "com.fenvofen.ble.EXTRA_TYPE";
    public final static String BLE_STEPS_DATA = "com.fenvofen.ble.stepsData";
    public final static String BLE_IMEI_DATA = "com.fenvofen.ble.IMEIData";
    public final static String BLE_BATTERY_DATA = "com.fenvofen.ble.batteryData";
    public final static String BLE_MAIN_SYCN_DATA_STOP = "com.fenvofen.ble.main.sycn.data.stop";
    public final static String BLE_MAIN_READ_STEP_DATA = "com.fenvofen.ble.main.read.step.data.start";
    public final static String LANGUAGE_READ_DATA = "com.fenvofen.ble.READ_LANGUAGE";
    /**
     * Connect watchdog in milliseconds: 50 s after connect or autoConnect the handler treats the
     * attempt as failed unless onMtuChanged or a disconnect cancelled it.
     */
    public final static int DEFAULT_CONN_TIME = 50000;
    private static final int MSG_CONNECT_TIMEOUT = 6;
    /**
     * Message codes for the handler: one for the connect watchdog, one for the per-operation
     * timeout.
     */
    private static final int MSG_CHAR_OPERATE_TIMEOUT = 7;
    /**
     * Each read, write or descriptor write started from the queue arms a 6 s operation timeout; a
     * success callback removes all pending ones.
     */
    public final static int DEFAULT_CHAR_OPERATE_TIME = 6000;

    public final static UUID UUID_HEART_RATE_MEASUREMENT = UUID
            .fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT);
    public final static UUID UUID_BATTERY_READ = UUID.fromString(SampleGattAttributes.CHTCS_UUID_BATTERY_READ);
    public final static UUID UUID_ECG_PPG_READ = UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_READ);
    public final static UUID UUID_ECG_PPG_INDICATE = UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_INDICATE);
    public final static UUID UUID_ECG_PPG_WRITE = UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_WRITE);

    /**
     * Static and public. False stops the disconnect callback from reconnecting and is checked by
     * the Bluetooth-on handler. Connect paths, disconnectNeedReconnect and a successful MTU set it
     * true; disconnect(), Bluetooth off and the 25-attempt limit set it false.
     */
    public static boolean isNeedReconnect = true;
    private Timer mReconnectTimer;
    private TimerTask mReconnectTask;
    /**
     * True after autoReconnect has issued an attempt. The disconnect callback resets it before its
     * own reconnect check, and MTU success and Bluetooth off clear it too.
     */
    private boolean isReconnecting = false;
    /**
     * Counts reconnect attempts. connect() and a successful MTU exchange reset it, so only
     * consecutive failures reach the limit of 25.
     */
    private int mReconnectedTimes = 0;
    private boolean mDeviceIsBind = false;
    /**
     * False from Bluetooth turning off until it is on again, which suppresses auto-reconnect on
     * the disconnect that turning off causes.
     */
    private boolean mBluetoothState = true;
    /**
     * True while firmware chunks are being written; the notification receiver does nothing while
     * it is set.
     */
    private boolean isWritingFotaData = false;

    /**
     * Follows adapter power changes broadcast by the system and adjusts reconnect and connection
     * state for each power step.
     */
    private final BroadcastReceiver mBTStateChangedreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            Log.d(TAG, "mBTStateChangedreceiver()----state = " + state);
            switch (state) {
                // The state is forced to disconnected without waiting for a GATT callback, and
                // reconnect is switched off.
                case BluetoothAdapter.STATE_OFF:
                    isNeedReconnect = false;
                    isReconnecting = false;
                    mConnectionState = STATE_DISCONNECTED;
                    BleDeviceUtil.setDeviceConnectStatus(STATE_DISCONNECTED);
                    break;
                case BluetoothAdapter.STATE_ON:
                    isNeedReconnect = true;
                    mBluetoothState = true;
                    // Resetting the sync state to 0 lets autoReconnect proceed, since it returns
                    // early under STATE_SYCN_ALL or STATE_SYCN_LANGUAGE.
                    mSycnDataState = 0;
                    Log.w(TAG, "----bluetooth----STATE_ON-------isNeedReconnect = " + isNeedReconnect + " isReconnecting = " + isReconnecting
                            + " mBluetoothDeviceName = " + mBluetoothDeviceName + " mBluetoothDeviceAddress = " + mBluetoothDeviceAddress);
                    if (mBluetoothDeviceName != null && mBluetoothDeviceAddress != null && !isReconnecting && isNeedReconnect) {
                        // The reconnect is posted with a 200 ms delay, so it runs on the main
                        // looper after this receiver has returned.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                autoReconnect();
                            }
                        }, 200);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.w(TAG, "----bluetooth----STATE_TURNING_OFF-------");
                    // mBluetoothState is cleared before disconnect() so the resulting disconnect
                    // callback does not start autoReconnect; disconnect() also clears
                    // isNeedReconnect.
                    mBluetoothState = false;
                    disconnect();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
                // Any other value, including the -1 default for a missing extra, disables
                // reconnect.
                default:
                    isNeedReconnect = false;
                    break;
            }
        }
    };

    /**
     * 定义服务实现IBinder接口，并且在回调方法OnBindService()中返回，在所有的客户端中使用该实例。
     */
    public class LocalBinder extends Binder {
        /**
         * Hands bound clients the service instance itself, which only works for clients in the
         * same process.
         */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_APP_NOTIFICATION);
        filter.addAction(ACTION_CALL_NOTIFICATION);
        // RECEIVER_NOT_EXPORTED, available from API 33, keeps these app-defined actions from being
        // delivered by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNotificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNotificationReceiver, filter);
        }

        // Adapter state changes come from the system, so this receiver is registered without an
        // export flag.
        IntentFilter connectfilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBTStateChangedreceiver, connectfilter);

        mBleQueueLinked = new BleQueueLinked();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.w(TAG, "BluetoothLeService------onUnbind-------");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "BluetoothLeService------onDestroy-------");
        if (handler != null) {
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
        }
        try {
            mConnectionState = STATE_DISCONNECTED;
            BleDeviceUtil.setDeviceConnectStatus(mConnectionState);
            close();
            unregisterReceiver(mNotificationReceiver);
            unregisterReceiver(mFotaReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        super.onDestroy();
    }

    // 绑定启动
    private final IBinder mBinder = new LocalBinder();

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {

        // The manager is looked up once and kept, while the adapter is fetched again on every
        // call. A false result leaves connect() and the other operations as no-ops, since they
        // check mBluetoothAdapter.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }


    // 连接设备

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The
     * connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public synchronized boolean connect(String deviceName, final String address) {
        Log.w(TAG, "connect address = " + address);
        // A second call while an attempt is pending is refused rather than replacing
        // mBluetoothGatt; the state leaves CONNECTING only through onMtuChanged, the disconnect
        // callback or the watchdog.
        if (mConnectionState == STATE_CONNECTING) {
            Log.w(TAG, "connect()-----------------device_is_connecting----------");
            return false;
        }

        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // A user connect resets the retry counter and re-enables reconnect. autoConnect does not
        // reset the counter, which lets autoReconnect stop after 25 attempts.
        isNeedReconnect = true;
        mReconnectedTimes = 0;
        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        mBluetoothDeviceName = deviceName;
        mConnectionState = STATE_CONNECTING;
        BleDeviceUtil.setDeviceConnectStatus(mConnectionState);
        // autoConnect=false asks for a direct connection. The outcome arrives only through
        // mGattCallback; a true return means just that the attempt was started.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.i(TAG, "------Connecting------ from GATT server.------------mBluetoothGatt_is_null =   " + (mBluetoothGatt == null));
        // Removing the earlier watchdog first means only the latest attempt can time out.
        if (handler != null) {
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            Message msg = handler.obtainMessage(MSG_CONNECT_TIMEOUT);
            handler.sendMessageDelayed(msg, DEFAULT_CONN_TIME);
        }
        // Read through getBtconnectSate(); cleared by the first connection-state callback or by
        // the watchdog.
        mBluetoothConnenting = true;
        return true;
    }

    public synchronized boolean autoConnect(String deviceName, final String address) {
        Log.w(TAG, "autoConnect()----------------address = " + address);
        if (mConnectionState == STATE_CONNECTING) {
            Log.w(TAG, "autoConnect()-----------------device_is_connecting----------");
            return false;
        }

        // Also rejects an empty address, which connect() does not check.
        if (mBluetoothAdapter == null || address == null || address.equals("")) {
            Log.w(TAG,
                    "autoConnect BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // getRemoteDevice throws for a malformed address; the exception is only logged here.
        try {
            btDevice = mBluetoothAdapter.getRemoteDevice(address);
        } catch (Exception e) {
            Log.w(TAG, "autoConnect()---------------------------getRemoteDevice: " + e.getMessage());
        }
        if (btDevice == null) {
            Log.w(TAG, "autoConnect Device not found.  Unable to connect.");
            return false;
        }

        isNeedReconnect = true;
        Log.d(TAG, "autoConnect Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        mBluetoothDeviceName = deviceName;
        mConnectionState = STATE_CONNECTING;
        BleDeviceUtil.setDeviceConnectStatus(mConnectionState);
        mBluetoothGatt = btDevice.connectGatt(this, false, mGattCallback);
        Log.i(TAG, "autoConnect------Connecting------ from GATT server.-----mBluetoothGatt_is_null =   " + (mBluetoothGatt == null));
        if (handler != null) {
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            Message msg = handler.obtainMessage(MSG_CONNECT_TIMEOUT);
            handler.sendMessageDelayed(msg, DEFAULT_CONN_TIME);
        }
        mBluetoothConnenting = true;
        return true;
    }

    /**
     * Issues one reconnect attempt to the remembered device. It does nothing during STATE_SYCN_ALL
     * or STATE_SYCN_LANGUAGE.
     */
    public void autoReconnect() {
        Log.w(TAG, "autoReconnect---ENTRY---isReconnecting = " + isReconnecting + " mSycnDataState = "
                + mSycnDataState + " reconnectedTimes = " + mReconnectedTimes);
        if (mSycnDataState == STATE_SYCN_ALL || mSycnDataState == STATE_SYCN_LANGUAGE) {
            return;
        }
        clearReconnectTaskAndTimer();
        // clearReconnectTaskAndTimer has just set isReconnecting to false, so this branch runs on
        // every call. Each attempt therefore uses STATE_SYCN_LANGUAGE_PERSONAL, which replays the
        // date-time, language, version and personal-data steps once the link is up.
        if (!isReconnecting) {
            isReconnecting = true;
            setSycnDataStatus(2);
        }
        mReconnectedTimes++;
        autoConnect(mBluetoothDeviceName, mBluetoothDeviceAddress);
        // The 25th attempt is still sent; only afterwards is reconnect switched off, so its
        // failure reports a disconnect without retrying. Example: counter 24 becomes 25,
        // autoConnect runs, then the counter returns to 0.
        if(mReconnectedTimes >= 25) {
            Log.w(TAG, "autoReconnect--------STOP--2222----isReconnecting = " + isReconnecting + " reconnectedTimes = " + mReconnectedTimes);
            mReconnectedTimes = 0;
            isNeedReconnect = false;
            clearReconnectTaskAndTimer();
        }
    }

    /**
     * Also clears isReconnecting, so callers that test it afterwards see false.
     */
    private void clearReconnectTaskAndTimer() {
        isReconnecting = false;
        if (mReconnectTimer != null) {
            mReconnectTimer.cancel();
            mReconnectTimer = null;
        }
        if (mReconnectTask != null) {
            mReconnectTask.cancel();
            mReconnectTask = null;
        }
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * disconnection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public synchronized void disconnect() {
        // Removes the bond through reflection, then disconnects with isNeedReconnect false, so the
        // disconnect callback does not start autoReconnect. The GATT is closed later by that
        // callback.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        Log.w(TAG, "disconnect()--------------------------------");
        if (btDevice != null) {
            try {
                removeBond(btDevice.getClass(), btDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isNeedReconnect = false;
        mBluetoothGatt.disconnect();
    }

    /**
     * Calls the non-SDK removeBond() of BluetoothDevice by reflection. A missing method or a
     * failed invoke is thrown to the caller, and disconnect() only prints it.
     */
    public boolean removeBond(Class<?> btClass, BluetoothDevice btDevice)
            throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Same reflective pattern for createBond(), returning the method's boolean result.
     */
    public boolean createBond(Class<?> btClass, BluetoothDevice btDevice)
            throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Keeps isNeedReconnect true, so the resulting disconnect callback may call autoReconnect.
     * Every failure path uses this, for example missing characteristics, failed discovery or MTU,
     * missing services and exhausted retries.
     */
    public synchronized void disconnectNeedReconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG,
                    "disconnectNeedReconnect()----------BluetoothAdapter = "
                            + (mBluetoothAdapter == null)
                            + " mBluetoothGatt = "
                            + (mBluetoothGatt == null)
                            + " mConnectionState = " + mConnectionState);
            return;
        }
        Log.w(TAG, "disconnectNeedReconnect()--------------------------------");
        isNeedReconnect = true;
        mBluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */
    public synchronized void close() {
        // Releases the GATT client and nulls the field; after this every operation returns early
        // until a new connect creates a GATT.
        Log.w(TAG, "BluetoothLeService---BLE device---CLOSE_CLOSE_CLOSE----");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

    }

    /**
     * Request a read on a given
     * {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public boolean readCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        boolean isSucces = false;
        // A missing characteristic is treated as a broken link: the connection is dropped with
        // reconnect enabled and false is returned, with no timeout armed.
        if (characteristic == null) {
            Log.w(TAG, "readCharacteristic characteristic is null");
            disconnectNeedReconnect();
            return false;
        }
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            disconnectNeedReconnect();
            return false;
        }

        // Arms the timeout before starting, without removing earlier ones, so several can be
        // pending; deQueueSuccCharacteristic removes them all at once.
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_CHAR_OPERATE_TIMEOUT);
            handler.sendMessageDelayed(msg, DEFAULT_CHAR_OPERATE_TIME);
        }
        Log.d(TAG, "----------------readCharacteristic--------start-------  ");
        // Returns whether the platform accepted the request. A false result is not retried until
        // the timeout fires.
        isSucces = mBluetoothGatt.readCharacteristic(characteristic);
        return isSucces;
    }

    public boolean writeCharacteristic(
            BluetoothGattCharacteristic characteristic, byte[] send_bytes) {
        boolean isSucces = false;
        if (characteristic == null) {
            Log.w(TAG, "writeCharacteristic--2222-- characteristic is null");
            disconnectNeedReconnect();
            return false;
        }
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            disconnectNeedReconnect();
            return false;
        }

        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_CHAR_OPERATE_TIMEOUT);
            handler.sendMessageDelayed(msg, DEFAULT_CHAR_OPERATE_TIME);
        }
        Log.d(TAG, "--------------writeCharacteristic--------start-------  ");
        // The bytes are set on the shared characteristic object; the write callback later compares
        // that value to decide the next chunk.
        characteristic.setValue(send_bytes);
        isSucces = mBluetoothGatt.writeCharacteristic(characteristic);

        return isSucces;
    }

    /**
     * Formats value into the characteristic at offset 0 using value_type, one of the
     * BluetoothGattCharacteristic FORMAT_* constants. It records the write as a queue node and
     * writes at once, whatever is queued, with no timeout armed.
     */
    public boolean writeCharacteristic(final int value_type,
                                       final BluetoothGattCharacteristic characteristic, int value) {

        boolean isSucces = false;
        if (characteristic == null) {
            Log.w(TAG, "writeCharacteristic--3333-- characteristic is null");
            disconnectNeedReconnect();
            return false;
        }
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            disconnectNeedReconnect();
            return false;
        }
        Log.d(TAG, "----------writeCharacteristic =  " + value);
        characteristic.setValue(value, value_type, 0);

        // 2: write
        enQueueCharacteristicNode(2,
                characteristic, characteristic.getValue());

        isSucces = mBluetoothGatt.writeCharacteristic(characteristic);

        return isSucces;
    }

    /**
     * Queue rule for every ...NeedCheck method: the head node is the operation in flight. On an
     * empty queue the request runs now and is then enqueued as the head; otherwise it only waits.
     * Example: read A on an empty queue runs and gives [A]; write B then gives [A, B]; A's success
     * callback removes A and runs B.
     */
    public boolean readCharacteristicNeedCheck(
            BluetoothGattCharacteristic characteristic) {

        Log.i(TAG, "readCharacteristicNeedCheck()-------------UUID = "
                + characteristic.getUuid());

        // 首先：检查当前队列中有没有未完成的请求，没有则自己执行，有则添加在队列中排队等待执行：
        if (mBleQueueLinked.getFrontNode() == null) {
            // 队列中没有未完成的请求，直接执行当前请求。
            readCharacteristic(characteristic);
            Log.i(TAG, "readCharacteristicNeedCheck()-------------UUID = "
                    + characteristic.getUuid());
        }

        // 将当前的请求加入到队列中（1：读）：
        enQueueCharacteristicNode(1,
                characteristic, null);

        // Always true, even when the request only waited or readCharacteristic failed.
        return true;
    }

    /**
     * Same rule for writes. sendBytes is kept in the node so that a retry, or a later start from
     * the queue, writes the same bytes.
     */
    public boolean writeCharacteristicNeedCheck(
            BluetoothGattCharacteristic characteristic, byte[] sendBytes) {

        Log.i(TAG, "writeCharacteristicNeedCheck()-------------UUID = "
                + characteristic.getUuid());
        // 首先：检查当前队列中有没有未完成的请求，没有则自己执行，有则添加在队列中排队等待执行：
        if (mBleQueueLinked.getFrontNode() == null) {
            // 队列中没有未完成的请求，直接执行当前请求。
            writeCharacteristic(characteristic, sendBytes);
        }

        // 将当前的请求加入到队列中（2：写）：
        enQueueCharacteristicNode(2,
                characteristic, sendBytes);

        return true;
    }

    /**
     * Last flag seen by the flagged write below, shared by app-notification and missed-call
     * transfers.
     */
    int flagState = 0x00;

    /**
     * Drops a repeated header. If the same flag arrives twice in a row and it is not 2, the second
     * call is skipped and flagState returns to 0, so a third call goes through. Example: from 0, a
     * flag-1 header is sent; another flag-1 header right after is dropped. Chunk writes use flag
     * 2, are never dropped, and reset the pattern for the next header.
     */
    public boolean writeCharacteristicNeedCheck(
            BluetoothGattCharacteristic characteristic, byte[] sendBytes, int flag) {
        // Locks a static object, so the receiver thread and the GATT callback thread cannot
        // interleave the flag check with the enqueue.
        synchronized (objectflag) {

            if (flagState == flag && flag != 2) {
                flagState = 0x00;
                return true;
            }

            flagState = flag;


            Log.d(TAG, "CHTCS_UUID_MSG_NOTI_WIRTE------------------------------------------------------------------------------->flag= "
                    + flagState + " ,byteLength=" + sendBytes.length);

            // 首先：检查当前队列中有没有未完成的请求，没有则自己执行，有则添加在队列中排队等待执行：
            if (mBleQueueLinked.getFrontNode() == null) {
                // 队列中没有未完成的请求，直接执行当前请求。
                writeCharacteristic(characteristic, sendBytes);
            }

            // 将当前的请求加入到队列中（2：写）：
            enQueueCharacteristicNode(2,
                    characteristic, sendBytes);

            return true;
        }
    }

    /**
     * Queued notification enable with type code 3; its completion arrives in onDescriptorWrite,
     * which advances the queue.
     */
    public void setNotificationEnableNeedCheck(
            BluetoothGattCharacteristic characteristic, boolean enabled) {

        // 首先：检查当前队列中有没有未完成的请求，没有则自己执行，有则添加在队列中排队等待执行：
        if (mBleQueueLinked.getFrontNode() == null) {
            // 队列中没有未完成的请求，直接执行当前请求。
            setCharacteristicNotificationEnable(characteristic, enabled);
        }

        // 将当前的请求加入到队列中（3：开启通知）：
        enQueueCharacteristicNode(3,
                characteristic, null);
    }

    /**
     * Queued disable with type code 4, also completed through onDescriptorWrite.
     */
    public void setNotificationDisableNeedCheck(
            BluetoothGattCharacteristic characteristic, boolean enabled) {

        Log.i(TAG,
                "setNotificationDisableNeedCheck()---------UUID = "
                        + characteristic.getUuid());
        // 首先：检查当前队列中有没有未完成的请求，没有则自己执行，有则添加在队列中排队等待执行：
        if (mBleQueueLinked.getFrontNode() == null) {
            // 队列中没有未完成的请求，直接执行当前请求。
            setCharacteristicNotificationDisable(characteristic, enabled);
        }

        // 将当前的请求加入到队列中（4：关闭通知）：
        enQueueCharacteristicNode(4,
                characteristic, null);
    }

    /**
     * Retries of the current head after a timeout. With MAT_OPERATE_TIMES at 2, a stuck operation
     * runs once plus two retries: the first two timeouts re-run it (0 to 1, then 1 to 2), and the
     * third finds 2 ≥ 2 and drops the link with reconnect.
     */
    private int mCurrCharacteristicOperateTimes = 0;
    private final int MAT_OPERATE_TIMES = 2;

    private void enQueueCharacteristicNode(int charOperateType,
                                           BluetoothGattCharacteristic characteristic, byte[] sendBytes) {
        // Every enqueue resets the retry count, so adding work while the head is stuck gives that
        // head a fresh set of retries.
        mCurrCharacteristicOperateTimes = 0;

        Log.d(TAG, "enQueueCharacteristicNode--------入队结点---------characteristic.UUID =  " + characteristic.getUuid());
        mBleQueueLinked.enQueue(new BleOperationData(charOperateType,
                characteristic, sendBytes));
    }

    /**
     * Called from each success callback. The argument is not used: the head is taken to be the
     * operation that just finished, which holds while all operations go through the queue. Pending
     * operation timeouts are removed, the head is dropped and the new head, if any, is started.
     */
    private void deQueueSuccCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (handler != null) {
            handler.removeMessages(MSG_CHAR_OPERATE_TIMEOUT);
        }
        mCurrCharacteristicOperateTimes = 0;
        BleOperationData currOperationData = mBleQueueLinked.deQueue();
        if (currOperationData == null) {
            Log.d(TAG, "deQueueSuccCharacteristic-------出队结点----------IS NULL-----------");
        } else {
            Log.d(TAG, "deQueueSuccCharacteristic--------出队结点---------currOperationData.UUID =  "
                    + currOperationData.mOperateCharacteristic.getUuid());
        }
        // 取出下一个头结点
        currOperationData = mBleQueueLinked.getFrontNode();
        if (currOperationData == null) {
            Log.d(TAG, "deQueueSuccCharacteristic--------出队后头结点---------IS NULL-----------");
        } else {
            Log.d(TAG, "deQueueSuccCharacteristic---------出队后头结点--------currOperationData.UUID =  "
                    + currOperationData.mOperateCharacteristic.getUuid());
        }

        // Apart from timeout retries, this is the only place a waiting node gets started.
        if (currOperationData != null) {
            operateCharacteristicData(currOperationData);
        }

    }

    /**
     * Runs on the operation timeout. An empty queue or a disconnected link only resets the count;
     * the node stays queued until the disconnect callback clears the queue.
     */
    private void timeOutReoperateCurrCharacteristic() {
        BleOperationData currOperationData = mBleQueueLinked.getFrontNode();
        if (currOperationData == null) {
            Log.d(TAG, "timeOutReoperateCurrCharacteristic------OperateCharacteristic--is null------- ");
            mCurrCharacteristicOperateTimes = 0;
            return;
        }
        if (mConnectionState == STATE_DISCONNECTED) {
            mCurrCharacteristicOperateTimes = 0;
            Log.d(TAG, "timeOutReoperateCurrCharacteristic------STATE_DISCONNECTED------- ");
            return;
        }
        Log.d(TAG, "timeOutReoperateCurrCharacteristic------OperateTimes = "
                + mCurrCharacteristicOperateTimes + " currOperationData.mCurrCharType = "
                + currOperationData.mCurrCharType);
        if (mCurrCharacteristicOperateTimes >= MAT_OPERATE_TIMES) {
            mCurrCharacteristicOperateTimes = 0;
            disconnectNeedReconnect();
        } else {
            mCurrCharacteristicOperateTimes++;
            operateCharacteristicData(currOperationData);
        }
    }

    /**
     * Replays a node by its type code: 1 read, 2 write of the stored bytes, 3 enable and 4 disable
     * notifications. Other codes are logged and leave the node at the head.
     */
    private void operateCharacteristicData(BleOperationData currOperationData) {
        Log.d(TAG, "operateCharacteristicData---------mCurrCharType = " + currOperationData.mCurrCharType
                + "  uuid: " + currOperationData.mOperateCharacteristic.getUuid());
        switch (currOperationData.mCurrCharType) {
            case 1: // read

                readCharacteristic(currOperationData.mOperateCharacteristic);
                break;

            case 2: // write

                writeCharacteristic(currOperationData.mOperateCharacteristic,
                        currOperationData.mSendBytes);
                break;

            case 3: // enable notification / indication

                setCharacteristicNotificationEnable(
                        currOperationData.mOperateCharacteristic, true);
                break;

            case 4: // disable notification

                setCharacteristicNotificationDisable(
                        currOperationData.mOperateCharacteristic, true);
                break;

            default:
                Log.d(TAG, "operateCharacteristicData---default---currOperationData.mCurrCharType = "
                        + currOperationData.mCurrCharType);
                break;

        }

    }

    /**
     * Turns on local delivery and writes the client configuration descriptor: indications if the
     * characteristic supports them, notifications otherwise. Completion comes through
     * onDescriptorWrite, not a characteristic callback.
     */
    public void setCharacteristicNotificationEnable(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_CHAR_OPERATE_TIMEOUT);
            handler.sendMessageDelayed(msg, DEFAULT_CHAR_OPERATE_TIME);
        }

        int charaProp = characteristic.getProperties();
        Log.d(TAG, "--------------setCharacteristicNotificationEnable--------start-------charaProp = " + charaProp);
        boolean set = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(UUID
                        .fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        } else {
            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        boolean success = mBluetoothGatt.writeDescriptor(descriptor);
        Log.w(TAG, "setCharacteristicNotification---success = " + success + "  set = " + set);
    }

    /**
     * Writes DISABLE_NOTIFICATION_VALUE to the descriptor, while the local
     * setCharacteristicNotification call uses the enabled argument exactly as given.
     */
    public void setCharacteristicNotificationDisable(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        Log.d(TAG, "--------------setCharacteristicNotificationDisable--------start-------  ");
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_CHAR_OPERATE_TIMEOUT);
            handler.sendMessageDelayed(msg, DEFAULT_CHAR_OPERATE_TIME);
        }
        boolean set = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(UUID
                        .fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        descriptor
                .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        Log.w(TAG, "setCharacteristicIndication---descriptor = " + (descriptor != null));
        boolean success = mBluetoothGatt.writeDescriptor(descriptor);
        Log.w(TAG, "setCharacteristicNotificationDisable---success = " + success + "  set = " + set);
    }

    private BleQueueLinked mBleQueueLinked;
    private static Object objectflag = new Object();

    /**
     * Largest payload per write, static and shared with the request helpers. onMtuChanged sets it
     * to mtu minus mtu % 4 minus 4, so an MTU of 512 gives 508 and 247 gives 240. When it equals
     * 20 it is left unchanged and a 256-byte MTU is requested instead of 512.
     */
    public static int sendMaxByteLen = 0;

    /**
     * Maps "HIGH", "BALANCED" and "LOW_POWER" to the GATT priority constants; any other string
     * falls through to balanced. It locks on a static object, and exceptions from the request are
     * logged.
     */
    public void setBleConnectionPriority(String type) {
        synchronized (synObj) {
            Log.w(TAG, "setBleConnectionPriority----------------------------------------------------------------------------------------------------------------->" + type);
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            try {
                int status = 0;
                switch (type) {
                    case "HIGH":
                        status = 0;
                        break;
                    case "LOW_POWER":
                        status = 2;
                        break;
                    case "BALANCED":
                        status = 1;
                        break;
                    default:
                        status = -1;
                        break;
                }
                switch (status) {
                    case 0: {
                        mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                        break;
                    }
                    case 1: {
                        mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
                        break;
                    }

                    case 2: {
                        mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
                        break;
                    }

                    default: {
                        mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Returns the open GATT, or null after close() or before any connect.
     */
    public BluetoothGatt getmBluetoothGatt() {
        if (mBluetoothGatt == null) {
            Log.w(TAG, "getmBluetoothGatt()-------- mBluetoothGatt is null");
            return null;
        }
        return mBluetoothGatt;
    }

    // 连接状态判断
    private static boolean mBluetoothConnenting = false;

    /**
     * True from connect() or autoConnect() until the first connection-state callback or the
     * connect watchdog.
     */
    public boolean getBtconnectSate() {
        return mBluetoothConnenting;
    }

    private boolean isECGPPGBothOpen = false;

    public void setPpgEcgBothOpen(boolean flag) {
        this.isECGPPGBothOpen = flag;
    }

    /**
     * Starts or ends live-ECG mode; ecgexit true makes the next data packet or data-ready
     * indication close the test.
     */
    public void setRealEcgDataFlagValue(boolean isRealEcg, boolean ecgexit) {
        this.isRealEcgData = isRealEcg;
        this.mEcgRealTestExit = ecgexit;
    }

    public boolean getPpgEcgBothOpen() {
        return isECGPPGBothOpen;
    }


    /**
     * Clears both sample buffers and the received byte count before a new measurement.
     */
    public void clearPpgEcgRecvBuff() {
        mRecvECGStringBuffer.setLength(0);
        mRecvPPGStringBuffer.setLength(0);
        isEcgRecvDataLen = 0;
    }

    public int ecgPpgReadType = 0x00;

    /**
     * Only "read_ppg" (0) and "read_ecg" (1) change the value; any other string leaves it
     * unchanged.
     */
    public void setPpgEcgReadType(String type) {
        Log.d(TAG, "setPpgEcgReadType() type = " + type);
        switch (type) {
            case "read_ppg": {
                ecgPpgReadType = 0x00;
                break;
            }
            case "read_ecg": {
                ecgPpgReadType = 0x01;
                break;
            }

        }
    }

    private int getPpgEcgReadType() {
        return ecgPpgReadType;
    }

    /**
     * When true, the language read skips the software-version read once and then clears the flag,
     * so a one-off language query does not continue the sync chain.
     */
    private boolean onlySycnOneTypeData = false;

    public void setOnlySycnOneTypeData(boolean onlySycn) {
        this.onlySycnOneTypeData = onlySycn;
    }

    public boolean getOnlySycnOneTypeData() {
        return onlySycnOneTypeData;
    }

    /**
     * Runs only inside a post-connect sync (isAfertConnect, set by the date-time step) and only
     * for STATE_SYCN_LANGUAGE_PERSONAL or STATE_SYCN_ALL. It passes the current user's birthday,
     * gender, height and weight to the request helper. Any exception, including a missing user, is
     * logged, and the chain stops at this step.
     */
    private void setPersonalDataAfterConnect() {
        if (!isAfertConnect || mSycnDataState < 2) {
            return;
        }

        UserInfo mUserInfo = ((UserApplication) getApplication()).getCurrentUser();

        Log.w(TAG, "sendPersonalDataAfterConnectAAAA--------------------");
        try {
            BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).startPersonDataWriteRequst(mUserInfo.getUser_birthday(),
                    mUserInfo.getUser_gender(), mUserInfo.getUser_height(), mUserInfo.getUser_weight(), 0);
        } catch (Exception e) {
            Log.e("sendPersonalDataByBle", "", e);
        }
    }

    /**
     * Same guard; the step target is requested for the current user's id, and the chain continues
     * from the step-target read or write callback.
     */
    private void setStepTargetDataAfterConnect() {
        if (!isAfertConnect || mSycnDataState < 2) {
            return;
        }

        UserInfo mUserInfo = ((UserApplication) getApplication()).getCurrentUser();
        Log.w(TAG, "setStepTargetDataAfterConnect--------------------");
        try {
            BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).startSetSportTargetRequst(mUserInfo.getUser_id());
        } catch (Exception e) {
            Log.e("setStepTargetData", "", e);
        }
    }

    /**
     * Same guard; sends the user's dp and sp values, and the chain continues from the
     * blood-correction write callback.
     */
    private void setBLoodCorrectionDataAfterConnect() {
        if (!isAfertConnect || mSycnDataState < 2) {
            return;
        }

        UserInfo mUserInfo = ((UserApplication) getApplication()).getCurrentUser();
        Log.w(TAG, "setBLoodCorrectionDataAfterConnect--------------------");
        try {
            BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).startBloodPressureWriteReadRequst(mUserInfo.getUser_dp(), mUserInfo.getUser_sp());
        } catch (Exception e) {
            Log.e("sendBLoodDataByBle", "", e);
        }
    }

    /**
     * Device-info chain for an unbound device: manufacturer, then mode, then serial. Each read is
     * started from the read result of the previous one, and the chain ends at the date-time write.
     */
    private void requstGetManufacturerAfterConnect() {
        Log.w(TAG, "requstGetManufacturerAfterConnect--------------------制造商");
        BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).startGetManufacturerReadRequst();
    }

    private void requstGetModeAfterConnect() {
        Log.w(TAG, "requstGetModeAfterConnect--------------------型号");
        BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).startGetModeReadRequst();
    }

    private void requstGetSerialNumberAfterConnect() {
        Log.w(TAG, "requstGetSerialNumberAfterConnect--------------------序列号");
        BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).startGetSerialNumberReadRequst();
    }

    private void requstGetSwVersionAfterConnect() {
        Log.w(TAG, "requstGetSwVersionAfterConnect--------------------版本信息");
        BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).startGetSWVersionReadRequst();
    }

    private void requstGetLanguageDataAfterConnect() {
        Log.w(TAG, "requstGetLanguageDataAfterConnect--------------------读语言");
        BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).startGetLanguageReadRequst();
    }

    private void requstSetFotaNotifyAfterConnect() {
        Log.w(TAG, "requstSetEcgIndicateAfterConnect--------------------FotaNotify ");
        BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).startFotaDataNotifyRequst();
    }

    /**
     * Marks the start of a post-connect sync. isAfertConnect true gates the personal-data steps
     * and blocks notification forwarding until the chain ends; the write callback for the time
     * starts the language read.
     */
    private void setWriteDateTimeAfterConnect() {
        Log.w(TAG, "sendWriteDateTimeAfterConnect--------------------同步时间");
        isAfertConnect = true;
        BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).startSetDateTimeWriteRequst();
    }

    /**
     * Acts only during a live test. Unless the device is in the data-ready state (2), the ECG is
     * closed at once and the buffer dropped. In that state the exit flag makes the next packet or
     * indication close it.
     */
    public void setEcgPpgIndicateEndStatus() {
        if (!isRealEcgData) {
            return;
        }
        Log.d(TAG, "setEcgPpgIndicateEndStatus()--------ecgPpgIndicateStatus =  " + ecgPpgIndicateStatus);
        mEcgRealTestExit = true;


        if (ecgPpgIndicateStatus != 2) {
            BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).closeEcg();
            mRecvECGStringBuffer.setLength(0);
            isEcgRecvDataLen = 0;
        }
    }

    /**
     * Status values carried in the ECG/PPG indication: 2 data ready, 3 no data yet, 4 and 5 end a
     * live test with an error callback. The ECG write callback also checks for 5.
     */
    private final int ECG_PPG_INDICATE_DATA_READ = 2;
    private final int ECG_PPG_INDICATE_DATA_EMPTY = 3;
    private final int ECG_PPG_INDICATE_DATA_ERROR = 4;
    private final int ECG_PPG_MEASURE_ERROR = 5;

    /**
     * A 32-bit word with this value ends the sample stream.
     */
    private final int ECG_PPG_DATA_RECV_END = 1111111111;
    /**
     * Written as UINT32 to a record-count characteristic to clear it once its records have been
     * read.
     */
    private final int CLEAR_CACHE_DATA = 0;

    /**
     * Latest status from the ECG/PPG indication. It is reset to 0 when a stored readout starts or
     * the link drops, and forced to 3 when a stream ends.
     */
    public int ecgPpgIndicateStatus = 0x00;

    /**
     * Guards the fixed-offset parsers below, because getIntValue returns null past the end of the
     * value and unboxing that null would throw.
     */
    private boolean hasValueLength(BluetoothGattCharacteristic characteristic, int minLength) {
        byte[] value = characteristic.getValue();
        if (value == null || value.length < minLength) {
            Log.d(TAG, "characteristic value length < " + minLength + " UUID = " + characteristic.getUuid());
            return false;
        }
        return true;
    }

    /**
     * The success callback of this write on a count characteristic starts the next readout stage.
     */
    private void sendClearCacheData(BluetoothGattCharacteristic mCharacteristic) {
        byte[] mSendBytes = new byte[4];
        BCDCodeUtils.setValue(CLEAR_CACHE_DATA, "UINT32", 0, mSendBytes);
        writeCharacteristicNeedCheck(mCharacteristic, mSendBytes);
    }

    /**
     * Dispatches a successful read by characteristic UUID. Each branch parses fixed offsets, hands
     * the data to a listener or a broadcast, and usually starts the next read or write. In this
     * way the post-connect sync and the health readout each run as a chain through here and
     * onCharacteristicWrite.
     */
    private void broadcastUpdate(final String action, BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        // Empty reads are dropped, except on the ECG/PPG data characteristic, whose branch handles
        // an empty packet itself.
        if (characteristic.getValue().length == 0 && !UUID_ECG_PPG_READ.equals(characteristic.getUuid())) {
            Log.d(TAG, "characteristic.getValue().length ====== 0  UUID = " + characteristic.getUuid());
            return;
        }

        // Five bytes: a 32-bit value at offset 0 and the current language byte at offset 4. The
        // broadcast goes out only when a listener is set, and the version read follows unless a
        // one-type sync was requested.
        if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_SET_LANGUAGE_RW).equals(characteristic.getUuid())) {
            if (!hasValueLength(characteristic, 5)) {
                return;
            }
            int langData = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            int currLang = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
            if (mLangDataListener != null) {
                mLangDataListener.onSaveLangData(langData, currLang);
                intent.putExtra(EXTRA_TYPE, LANGUAGE_READ_DATA);
                sendBroadcast(intent);
            }

            Log.d(TAG, "CHTCS_UUID_SET_LANGUAGE_RW--------------------OnlySycnOneType = " + getOnlySycnOneTypeData());
            if (!getOnlySycnOneTypeData()) {
                requstGetSwVersionAfterConnect();
            } else {
                setOnlySycnOneTypeData(false);
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_MANUFACTURER_READ).equals(characteristic.getUuid())) {
            String data = characteristic.getStringValue(0);
            Log.d(TAG, "CHTCS_UUID_MANUFACTURER_READ------------data = " + data + "mSycnDataState = " + mSycnDataState + "mSwVersionListener = " +
                    (mSwVersionListener != null ? 1 : 0));
            if (mSwVersionListener != null) {
                mSwVersionListener.onSaveSwVersionData(data, "manufacturer");
            }
            requstGetModeAfterConnect();
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_MODE_READ).equals(characteristic.getUuid())) {
            String data = characteristic.getStringValue(0);
            Log.d(TAG, "CHTCS_UUID_MODE_READ------------data = " + data + "mSycnDataState = " + mSycnDataState + "mSwVersionListener = " +
                    (mSwVersionListener != null ? 1 : 0));
            if (mSwVersionListener != null) {
                mSwVersionListener.onSaveSwVersionData(data, "mode");
            }
            requstGetSerialNumberAfterConnect();
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_SERIAL_NUMBER_READ).equals(characteristic.getUuid())) {
            String data = characteristic.getStringValue(0);
            Log.d(TAG, "CHTCS_UUID_SERIAL_NUMBER_READ------------data = " + data + "mSycnDataState = " + mSycnDataState + "mSwVersionListener = " +
                    (mSwVersionListener != null ? 1 : 0));
            if (mSwVersionListener != null) {
                mSwVersionListener.onSaveSwVersionData(data, "serial_number");
            }
            setWriteDateTimeAfterConnect();
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_SW_VERSION_READ).equals(characteristic.getUuid())) {
            String data = characteristic.getStringValue(0);
            Log.d(TAG, "CHTCS_UUID_SW_VERSION_READ------------data = " + data
                    + " mSycnDataState = " + mSycnDataState + " mSwVersionListener = " +
                    (mSwVersionListener != null ? 1 : 0));
            if (mSwVersionListener != null) {
                mSwVersionListener.onSaveSwVersionData(data, "version");
            }
            if (mSycnDataState == STATE_SYCN_LANGUAGE) {
                setSycnDataStatus(0);
                requstSetFotaNotifyAfterConnect();
                if(mBindUserDeviceDataCallback != null){
                    mBindUserDeviceDataCallback.onSaveUserDeviceData(((UserApplication) getApplication()).getCurrentUser().getUser_id(),mBluetoothDeviceName,mBluetoothDeviceAddress);
                }
                this.isAfertConnect = false;
            } else {
                setPersonalDataAfterConnect();
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_SET_STEP_TARGET_RW).equals(characteristic.getUuid())) {
            if (!hasValueLength(characteristic, 4)) {
                return;
            }
            int steptargetValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            mRecvStepTargetCallback.onSaveStepTargetData(steptargetValue);
            setBLoodCorrectionDataAfterConnect();
        } else if (UUID_BATTERY_READ.equals(characteristic.getUuid())) {
            if (!hasValueLength(characteristic, 4)) {
                return;
            }
            int batteryPercentage = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            Log.d(TAG, "UUID_BATTERY_READ------------batteryPercentage = " + batteryPercentage + " mBatteryListener = " + (mBatteryListener != null ? 1 : 0));
            if (mBatteryListener != null) {
                mBatteryListener.onSaveBatteryData(batteryPercentage);
            }
            intent.putExtra(EXTRA_DATA, batteryPercentage);
            intent.putExtra(EXTRA_TYPE, BLE_BATTERY_DATA);
            sendBroadcast(intent);
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_STEPS_READ).equals(characteristic.getUuid())) {
            if (!hasValueLength(characteristic, 4)) {
                return;
            }
            int steps = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            intent.putExtra(EXTRA_DATA, steps);
            intent.putExtra(EXTRA_TYPE, BLE_STEPS_DATA);
            sendBroadcast(intent);
            BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).stepNotifyEnableRequst();
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_GET_IMEI_R).equals(characteristic.getUuid())) {
            final int flag = characteristic.getProperties();
            String mIMEIData = characteristic.getStringValue(0);
            Log.d(TAG, "UUID_GET_IMEI_R------------imei = " + mIMEIData + " flag = " + flag);
            SharedPreferences preferencesIMEI = getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorIMEI = preferencesIMEI.edit();
            editorIMEI.putString("imei", mIMEIData);
            editorIMEI.commit();

            intent.putExtra(EXTRA_DATA, mIMEIData);
            intent.putExtra(EXTRA_TYPE, BLE_IMEI_DATA);
            sendBroadcast(intent);
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_STEPS_TIMES_RW).equals(characteristic.getUuid())) {
            if (!hasValueLength(characteristic, 4)) {
                return;
            }
            healthCacheTimes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            Log.d(TAG, "CHTCS_UUID_CACHE_STEPS_TIMES_RW------------healthCacheTimes = " + healthCacheTimes);
            if (healthCacheTimes > 0) {
                healthReadTimes = 0;
                if (!stepCacheData.isEmpty()) {
                    stepCacheData.clear();
                }
                readCharacteristicNeedCheck(mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_STEPS_READ)));
            } else {
                Log.d(TAG, "无计步数据--------CHTCS_UUID_CACHE_STEPS_TIMES_RW--------");
                intent.putExtra(EXTRA_TYPE, BLE_MAIN_SYCN_DATA_STOP);
                sendBroadcast(intent);
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_STEPS_READ).equals(characteristic.getUuid())) {
            // A 20-byte step record: steps as UINT32 at 0, a 7-byte timestamp from bytes 4 to 10
            // copied into an 8-byte array whose last byte stays 0, walk time at 12 and run time at
            // 16.
            if (!hasValueLength(characteristic, 20)) {
                return;
            }
            HashMap<String, String> currentCacheData = new HashMap<String, String>();
            int stepNum = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            byte[] srcData = characteristic.getValue();
            byte[] dateTimeData = new byte[8];
            System.arraycopy(srcData, 4, dateTimeData, 0, dateTimeData.length - 1);
            String temp_datetime = TimeUtils.dateTimeByteSwitcToString(dateTimeData);

            int walkTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 12);
            int runTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 16);

            currentCacheData.put("steps", stepNum + "");
            currentCacheData.put("datetime", temp_datetime);
            currentCacheData.put("walk_time", walkTime + "");
            currentCacheData.put("run_time", runTime + "");
            stepCacheData.add(currentCacheData);
            Log.d(TAG, "CHTCS_UUID_CACHE_STEPS_READ------------stepNum = " + stepNum + " walkTime = " + walkTime + " runTime = " + runTime
                    + " temp_datetime = " + temp_datetime);
            // healthCacheTimes minus healthReadTimes is the number of records left. With a count
            // of 3, the third record gives 3 − 3 = 0, so the list is delivered, the count cleared
            // and the stop broadcast sent.
            healthReadTimes++;

            if ((healthCacheTimes - healthReadTimes) > 0) {
                readCharacteristicNeedCheck(getmBluetoothGatt().getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_STEPS_READ)));
            } else {
                // The listener receives the field list itself, which is cleared when the next
                // steps readout begins.
                mStepDataListener.onSaveStepCacheData(stepCacheData);
                BluetoothGattCharacteristic stepCharacteristic = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_STEPS_TIMES_RW));
                sendClearCacheData(stepCharacteristic);

                intent.putExtra(EXTRA_TYPE, BLE_MAIN_SYCN_DATA_STOP);
                sendBroadcast(intent);
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEATRATE_TIMES_RW).equals(characteristic.getUuid())) {
            if (!hasValueLength(characteristic, 4)) {
                return;
            }
            healthCacheTimes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            Log.d(TAG, "CHTCS_UUID_CACHE_HEATRATE_TIMES_RW------------healthCacheTimes = " + healthCacheTimes);
            if (healthCacheTimes > 0) {
                healthReadTimes = 0;
                if (!heatRateCacheData.isEmpty()) {
                    heatRateCacheData.clear();
                }
                readCharacteristicNeedCheck(mBluetoothGatt
                        .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_HEATRATE_READ)));
            } else {
                Log.d(TAG, "无心律测量数据--------CHTCS_UUID_CACHE_HEATRATE_TIMES_RW--------");
                readCharacteristicNeedCheck(mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH)).getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_EXERCISE_TIMES_RW)));
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_HEATRATE_READ).equals(characteristic.getUuid())) {
            // A 13-byte heart rate record: the rate as UINT32 at 0, timestamp bytes from 4 (length
            // minus 5, so 8 bytes for 13), and a status byte at 12. A zero rate with status 1
            // starts a new group id, a random UUID without dashes; with status 2 it clears the id.
            // Nonzero rates are kept with the current id unless the timestamp text is all zeros.
            if (!hasValueLength(characteristic, 13)) {
                return;
            }
            HashMap<String, String> currentCacheData = new HashMap<String, String>();
            int heatRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            int heatRateStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 12);
            if (heatRate == 0 && heatRateStatus == 1) {
                heatrate_uuid = UUID.randomUUID().toString().replace("-","");
            } else if((heatRate == 0) && (heatRateStatus == 2)) {
                heatrate_uuid = "";
            }
            else if (heatRate != 0) {
                byte[] srcData = characteristic.getValue();
                byte[] destData = new byte[srcData.length - 5];
                System.arraycopy(srcData, 4, destData, 0, destData.length);
                String temp_datetime = TimeUtils.dateTimeByteSwitcToString(destData);
                if(!temp_datetime.equals("0000-00-00 00:00:00")) {
                    currentCacheData.put("heatrate", heatRate + "");
                    currentCacheData.put("uuid",heatrate_uuid);
                    currentCacheData.put("datetime", temp_datetime);
                    heatRateCacheData.add(currentCacheData);
                }
                Log.d(TAG, "CHTCS_UUID_HEATRATE_READ------------heatRate = " + heatRate + " heatRateStatus = " + heatRateStatus + " temp_datetime = " + temp_datetime+"uuid="+heatrate_uuid);
            }

            healthReadTimes++;
            if ((healthCacheTimes - healthReadTimes) > 0) {
                readCharacteristicNeedCheck(getmBluetoothGatt()
                    .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                    .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_HEATRATE_READ)));
            } else {
                // The list is delivered only when more than 3 records were counted; a count of 3
                // is read and cleared on the device without a listener call.
                if(healthCacheTimes > 3)
                    mHeatrateDataListener.onSaveHeatrateData(heatRateCacheData);

                BluetoothGattCharacteristic heatRateCharacteristic = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEATRATE_TIMES_RW));
                sendClearCacheData(heatRateCharacteristic);
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_EXERCISE_TIMES_RW).equals(characteristic.getUuid())) {
            if (!hasValueLength(characteristic, 4)) {
                return;
            }
            healthCacheTimes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            Log.d(TAG, "CHTCS_UUID_EXERCISE_TIMES_RW------------healthCacheTimes = " + healthCacheTimes);
            if (healthCacheTimes > 0) {
                healthReadTimes = 0;
                if (!exerciseCacheData.isEmpty()) {
                    exerciseCacheData.clear();
                }
                readCharacteristicNeedCheck(mBluetoothGatt
                        .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_EXERCISE_DATA_READ)));
            } else {
                Log.d(TAG, "无运动锻炼数据--------CHTCS_UUID_EXERCISE_TIMES_RW--------");
                readCharacteristicNeedCheck(mBluetoothGatt
                        .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_BLOOD_PRESSURE_CACHE_TIMES_RW)));
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_EXERCISE_DATA_READ).equals(characteristic.getUuid())) {
            // A 15-byte exercise record: steps as UINT32 at 0, duration in seconds at 4, start
            // time from bytes 8 to 14. The duration becomes minutes and is rounded up only above
            // 60 s with more than 30 s left over: 150 s gives 2, 151 s gives 3, 45 s gives 0.
            if (!hasValueLength(characteristic, 15)) {
                return;
            }
            HashMap<String, String> currentCacheData = new HashMap<String, String>();
            int exerciseSteps = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            int exerciseTimeLen = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 4);
            byte[] srcData = characteristic.getValue();
            byte[] destData = new byte[8];
            System.arraycopy(srcData, 8, destData, 0, destData.length - 1);
            String exerciseStartTime = TimeUtils.dateTimeByteSwitcToString(destData);

            currentCacheData.put("sportsteps", exerciseSteps + "");
            currentCacheData.put("starttime", exerciseStartTime);
            if (exerciseTimeLen > 60 && (exerciseTimeLen % 60) > 30) {
                currentCacheData.put("timelen", ((exerciseTimeLen / 60) + 1) + "");
            } else {
                currentCacheData.put("timelen", (exerciseTimeLen / 60) + "");
            }

            Log.d(TAG, "CHTCS_UUID_EXERCISE_DATA_READ------exerciseSteps = " + exerciseSteps
                    + " exerciseTimeLen = " + exerciseTimeLen + " exerciseStartTime = " + exerciseStartTime);
            exerciseCacheData.add(currentCacheData);
            healthReadTimes++;

            if ((healthCacheTimes - healthReadTimes) > 0) {
                readCharacteristicNeedCheck(getmBluetoothGatt()
                        .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_EXERCISE_DATA_READ)));
            } else {
                mExerciseDataListener.onSaveExerciseData(exerciseCacheData);
                BluetoothGattCharacteristic exerciseCharacteristic = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_EXERCISE_TIMES_RW));
                sendClearCacheData(exerciseCharacteristic);
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_BLOOD_PRESSURE_CACHE_TIMES_RW).equals(characteristic.getUuid())) {
            if (!hasValueLength(characteristic, 4)) {
                return;
            }
            healthCacheTimes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            Log.d(TAG, "CHTCS_UUID_BLOOD_PRESSURE_CACHE_TIMES_RW------------healthCacheTimes = " + healthCacheTimes);
            // A nonzero count resets the sample buffers and the indication state and reads the
            // sample stream first; the blood pressure record is read once that stream ends. A
            // count of 0 moves on to sleep.
            if (healthCacheTimes > 0) {
                healthReadTimes = 0;
                if (!bloodCacheData.isEmpty()) {
                    bloodCacheData.clear();
                }

                mRecvECGStringBuffer.setLength(0);
                isEcgRecvDataLen = 0;
                ecgPpgIndicateStatus = 0x00;
                mEcgRealTestExit = false;
                readCharacteristicNeedCheck(getmBluetoothGatt()
                        .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_READ)));
            } else {
                Log.d(TAG, "无血压测量数据--------CHTCS_UUID_BLOOD_PRESSURE_CACHE_TIMES_RW--------");
                readCharacteristicNeedCheck(mBluetoothGatt
                        .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SLEEP_RECORD_TIMES_RW)));
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_BLOOD_PRESSURE_RW).equals(characteristic.getUuid())) {
            // A 20-byte blood pressure record: dp as UINT32 at 0, sp at 4, rate at 16, and
            // timestamp bytes 8 to 14 (length minus 13).
            if (characteristic.getValue().length == 0) {
                Log.d(TAG, "characteristic.getValue().length ====== 0 UUID = " + characteristic.getUuid());
                return;
            }
            if (!hasValueLength(characteristic, 20)) {
                return;
            }
            HashMap<String, String> currentCacheData = new HashMap<String, String>();
            int blood_dp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            int blood_sp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 4);
            int blood_hr = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 16);

            Log.d(TAG, "CHTCS_UUID_BLOOD_PRESSURE_RW--------blood_dp = " + blood_dp + " blood_sp = " + blood_sp + " blood_hr = " + blood_hr);

            // Only sp from 50 to 299 and dp from 50 to 250 are stored and delivered with the
            // sample text collected before this record.
            if (blood_sp >= 50 && blood_sp < 300 && blood_dp >= 50 && blood_dp <= 250) {
                byte[] srcData = characteristic.getValue();
                byte[] destData = new byte[srcData.length - 12 - 1];
                System.arraycopy(srcData, 8, destData, 0, destData.length);

                String temp_datetime = TimeUtils.dateTimeByteSwitcToString(destData);
                currentCacheData.put("blood_dp", blood_dp + "");
                currentCacheData.put("blood_sp", blood_sp + "");
                currentCacheData.put("blood_hr", blood_hr + "");
                currentCacheData.put("datetime", temp_datetime);

                bloodCacheData.add(currentCacheData);
                mBloodDataListener.onSaveBloodData(bloodCacheData, mRecvECGStringBuffer.toString(), isRealEcgData);
            }

            // A live test ends here, and its values go to the live listener. The stored readout
            // instead counts the record and either reads the next sample stream or clears the
            // count. The write callback for that clear moves on to sleep only when no live test is
            // running.
            if (isRealEcgData) {
                isRealEcgData = false;
                handler.removeCallbacks(mRealTestRunnable);
                if (mRecvRealEcgDataListener != null) {
                    mRecvRealEcgDataListener.onNotiRealECGDataBloodDisplsy(blood_dp, blood_sp, blood_hr);
                }
            } else {
                healthReadTimes++;

                if ((healthCacheTimes - healthReadTimes) > 0) {
                    // The list is emptied before each next record, so each listener call carries
                    // only the latest record.
                    bloodCacheData.clear();

                    mRecvECGStringBuffer.setLength(0);
                    isEcgRecvDataLen = 0;

                    ecgPpgIndicateStatus = 0x00;
                    readCharacteristicNeedCheck(mBluetoothGatt
                            .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                            .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_READ)));
                } else {
                    handler.removeCallbacks(mRealTestRunnable);
                    BluetoothGattCharacteristic bloodCharacteristic = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                            .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_BLOOD_PRESSURE_CACHE_TIMES_RW));
                    sendClearCacheData(bloodCharacteristic);
                }
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_SLEEP_RECORD_TIMES_RW).equals(characteristic.getUuid())) {
            if (!hasValueLength(characteristic, 4)) {
                return;
            }
            healthCacheTimes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            Log.d(TAG, "CHTCS_UUID_SLEEP_RECORD_TIMES_RW------------healthCacheTimes = " + healthCacheTimes);
            LogUtils.getInstance(getApplicationContext()).i("sleepDataRead", "healthCacheTimes = " + healthCacheTimes);
            if (healthCacheTimes > 0) {
                healthReadTimes = 0;
                if (!sleepCacheData.isEmpty()) {
                    sleepCacheData.clear();
                }
                readCharacteristicNeedCheck(mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SLEEP_STATUS_TIME_READ)));
            } else {
                Log.d(TAG, "无睡眠数据--------CHTCS_UUID_SLEEP_RECORD_TIMES_RW--------");
                readCharacteristicNeedCheck(mBluetoothGatt
                        .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEART_HEALTH_TIMES_RW)));
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEART_HEALTH_R).equals(characteristic.getUuid())) {
            // A heart health record: pressure, dynamic and fatigue as UINT32 at 0, 4 and 8, and
            // timestamp bytes from 12 to length minus 2, which is 7 bytes for a 20-byte value.
            // This branch also handles single reads started by the heart health notification.
            if (characteristic.getValue().length == 0) {
                Log.d(TAG, "characteristic.getValue().length ====== 0 UUID = " + characteristic.getUuid());
                return;
            }
            if (!hasValueLength(characteristic, 13)) {
                return;
            }
            HashMap<String, String> currentCacheData = new HashMap<String, String>();
            int pressure = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            int dynamic = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 4);
            int fatigue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 8);

            Log.d(TAG, "CHTCS_UUID_CACHE_HEART_HEALTH_R--------pressure = " + pressure + " dynamic = " + dynamic + " fatigue = " + fatigue);
            byte[] srcData = characteristic.getValue();
            byte[] destData = new byte[srcData.length - 12 - 1];
            System.arraycopy(srcData, 12, destData, 0, destData.length);
            String temp_datetime = TimeUtils.dateTimeByteSwitcToString(destData);
            currentCacheData.put("pressureData", String.valueOf(pressure));
            currentCacheData.put("dynamicData", String.valueOf(dynamic));
            currentCacheData.put("fatigueData", String.valueOf(fatigue));
            currentCacheData.put("datetime", temp_datetime);

            heartHealthCacheData.add(currentCacheData);
            healthReadTimes++;
            if ((healthCacheTimes - healthReadTimes) > 0) {
                readCharacteristicNeedCheck(mBluetoothGatt
                        .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEART_HEALTH_R)));
            } else {
                // Here the count is cleared before the list reaches the listener, the reverse of
                // the other stages.
                BluetoothGattCharacteristic heartHealthCharacteristic = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEART_HEALTH_TIMES_RW));
                sendClearCacheData(heartHealthCharacteristic);
                mHeartHealthDataListener.onSaveHeartHealthData(heartHealthCacheData);
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEART_HEALTH_TIMES_RW).equals(characteristic.getUuid())) {
            if (!hasValueLength(characteristic, 4)) {
                return;
            }
            healthCacheTimes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            Log.d(TAG, "CHTCS_UUID_CACHE_HEART_HEALTH_TIMES_RW------------healthCacheTimes = " + healthCacheTimes);
            LogUtils.getInstance(getApplicationContext()).i("healthDataRead", "healthCacheTimes = " + healthCacheTimes);
            if (healthCacheTimes > 0) {
                healthReadTimes = 0;
                if (!heartHealthCacheData.isEmpty()) {
                    heartHealthCacheData.clear();
                }
                readCharacteristicNeedCheck(mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEART_HEALTH_R)));
            } else {
                Log.d(TAG, "无健康指数数据--------CHTCS_UUID_CACHE_HEART_HEALTH_TIMES_RW--------");
                readCharacteristicNeedCheck(mBluetoothGatt
                        .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_STEPS_TIMES_RW)));
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_SLEEP_STATUS_TIME_READ).equals(characteristic.getUuid())) {
            // A sleep record: status as UINT32 at 0 and the timestamp from byte 4, leaving out the
            // last byte, so a 12-byte value gives 7 timestamp bytes.
            if (!hasValueLength(characteristic, 5)) {
                return;
            }
            HashMap<String, String> currentCacheData = new HashMap<String, String>();
            int sleepStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);

            byte[] srcData = characteristic.getValue();
            byte[] destData = new byte[srcData.length - 5];
            System.arraycopy(srcData, 4, destData, 0, destData.length);
            String temp_datetime = TimeUtils.dateTimeByteSwitcToString(destData);

            currentCacheData.put("sleepStatus", sleepStatus + "");
            currentCacheData.put("datetime", temp_datetime);
            sleepCacheData.add(currentCacheData);
            LogUtils.getInstance(getApplicationContext()).i("sleepDataRead", "temp_datetime = " + temp_datetime + "   sleepStatus = " + sleepStatus);
            Log.d(TAG, "--------------SLEEP-----------------temp_datetime = " + temp_datetime + "   sleepStatus = " + sleepStatus);
            healthReadTimes++;

            if ((healthCacheTimes - healthReadTimes) > 0) {
                readCharacteristicNeedCheck(mBluetoothGatt
                        .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SLEEP_STATUS_TIME_READ)));
            } else {
                mSleepDataListener.onSaveSleepData(sleepCacheData);

                BluetoothGattCharacteristic sleepCharacteristic = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                        .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SLEEP_RECORD_TIMES_RW));
                sendClearCacheData(sleepCharacteristic);
            }
        } else if (UUID_ECG_PPG_READ.equals(characteristic.getUuid())) {
            final byte[] data = characteristic.getValue();

            Log.d(TAG, "broadcastUpdate() data.length = " + data.length + " isEcgRecvDataLen = " + isEcgRecvDataLen +
                    "  ecgPpgIndicateStatus = " + ecgPpgIndicateStatus + "  isRealEcgData = " + isRealEcgData + " mEcgRealTestExit = " + mEcgRealTestExit);


            // An exit request closes a live test and discards its samples. In stored mode it only
            // marks the indication status empty, and parsing goes on.
            if (mEcgRealTestExit) {

                if (isRealEcgData) {
                    BluetoothLeRequstUtil.getInstance(getApplicationContext(), this).closeEcg();
                    mRecvECGStringBuffer.setLength(0);
                    isEcgRecvDataLen = 0;
                    return;
                } else {
                    ecgPpgIndicateStatus = 0x03;
                }
            }

            final List<Float> recvDataList = new ArrayList<Float>();
            StringBuilder sb2 = new StringBuilder("");
            if (data != null && data.length > 0) {
                int recvData, errorDataNum = 0;
                int j = 0;
                // Stops before a partial word, so a 10-byte packet yields words at 0 and 4 and
                // leaves out the last 2 bytes.
                for (j = 0; (j < data.length) && ((j + 4) <= data.length); j += 4) {
                    recvData = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, j);
                    // errorDataNum is local, so zero runs do not carry across packets; in live
                    // mode the byte cap does not apply.
                    if (!(recvData != ECG_PPG_DATA_RECV_END && errorDataNum < 10
                            && (isRealEcgData || isEcgRecvDataLen < (60 * 1024)))) {
                        Log.d(TAG, "UUID_ECG_PPG_READ-----------isEcgRecvDataLen = "
                                + isEcgRecvDataLen + " errorDataNum = " + errorDataNum + "  recvData = " + recvData);
                        isEcgRecvDataLen = 0x00;

                        // Trims only the final comma, so "512,498," becomes "512,498".
                        if (mRecvECGStringBuffer.length() != 0) {
                            if (mRecvECGStringBuffer.charAt(mRecvECGStringBuffer.length() - 1) == ',') {
                                mRecvECGStringBuffer.deleteCharAt(mRecvECGStringBuffer.length() - 1);
                            }
                        }

                        // Clears leftover records before the blood pressure read that follows.
                        if (!bloodCacheData.isEmpty()) {
                            bloodCacheData.clear();
                        }

                        Log.d(TAG, "UUID_ECG_PPG_READ-----------recvData == ECG_PPG_DATA_RECV_END");
                        readCharacteristicNeedCheck(mBluetoothGatt
                                .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                                .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_BLOOD_PRESSURE_RW)));
                        // Status 3 plus the emptied sb2 keep the check below from requesting
                        // another data read.
                        ecgPpgIndicateStatus = 0x03;
                        sb2.setLength(0x00);
                        handler.removeCallbacks(mRealTestRunnable);
                        break;
                    }
                    if (recvData == 0) {
                        errorDataNum++;
                    } else {
                        errorDataNum = 0;
                        mRecvECGStringBuffer.append(recvData + ",");
                        sb2.append(recvData + ",");

                        if (isRealEcgData) {
                            recvDataList.add(Float.valueOf(recvData));
                        }
                    }
                }
                // Counted after parsing, so the cap is tested against the total before this
                // packet. With 61436 bytes received, a further 20-byte packet is parsed in full,
                // and the packet after it stops at its first word.
                isEcgRecvDataLen += data.length;

                // Live mode keeps reading while the device reports data ready (status 2); stored
                // mode keeps reading while the last packet held at least one nonzero sample.
                if ((isRealEcgData && ecgPpgIndicateStatus == ECG_PPG_INDICATE_DATA_READ) || (!isRealEcgData && sb2.length() != 0)) {
                    readCharacteristicNeedCheck(mBluetoothGatt
                            .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                            .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_READ)));
                }

                if (isRealEcgData) {
                    if (recvDataList.size() != 0 && mRecvRealEcgDataListener != null) {
                        mRecvRealEcgDataListener.onNotiRecvRealEcgData(recvDataList);
                    }
                }
                return;
            }
        } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_SET_REMINDER_WI).equals(characteristic.getUuid())) {
            Log.d(TAG, "recvice----------CHTCS_UUID_SET_REMINDER_WI----取终端的提醒---");

        } else {
            // For any other UUID, each byte is formatted as two uppercase hex digits and a space,
            // so {0x0A, 0xFF} gives "0A FF ", and the text is put in EXTRA_DATA.
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(
                        data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));

                intent.putExtra(EXTRA_DATA, stringBuilder.toString());
            } else {
                Log.d(TAG, "broadcastUpdate()----data = null data.length = " + data.length);
            }
        }

    }

    /**
     * Firmware image loaded by the FOTA receiver, sent in chunks from the FOTA write callback and
     * released after the last chunk.
     */
    public byte[] fileContextBytes;

    /**
     * Forwards app notifications and missed calls to the device, only while connected and idle:
     * not during a post-connect sync, a live ECG test or a firmware write. Only the 4-byte length
     * header is queued here; the payload chunks follow from onCharacteristicWrite.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String tickerText;
            Log.d(TAG, "mNotificationReceiver()----isAfertConnect = " + isAfertConnect
                    + " isWritingFotaData = " + isWritingFotaData + " isRealEcgData = " + isRealEcgData);
            if (!BleDeviceUtil.isDeviceConnected() || isAfertConnect || isRealEcgData || isWritingFotaData) {
                return;
            }

            if (ACTION_APP_NOTIFICATION.equals(action)) {
                tickerText = intent.getStringExtra("ticker_string");
                if (tickerText == null) {
                    return;
                }
                Log.d(TAG, "BroadcastReceiver()----action = " + action + " tickerText = " + tickerText);
                // A missing notification service is treated as a broken link and triggers a
                // disconnect with reconnect.
                if (mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_MSG_NOTI)) != null) {
                    final BluetoothGattCharacteristic mCharacteristic = mBluetoothGatt
                            .getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_MSG_NOTI))
                            .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_MSG_NOTI_WIRTE));
                    // The payload takes two bytes per char. With sendMaxByteLen at 20 or less the
                    // whole text is used; otherwise it is capped at sendMaxByteLen. Example: a
                    // limit of 508 with 300 chars gives 600 > 508, so the first 254 chars fill 508
                    // bytes; 10 chars give 20 bytes.
                    if (sendMaxByteLen <= 20) {
                        sendNotiDataLength = tickerText.length() * 2;
                        notiDataBytes = new byte[sendNotiDataLength];
                        utf8StringToByte(tickerText.substring(0, sendNotiDataLength / 2), notiDataBytes, 0);
                    } else {
                        if (sendMaxByteLen < tickerText.length() * 2) {
                            sendNotiDataLength = sendMaxByteLen;
                            notiDataBytes = new byte[sendNotiDataLength];
                            utf8StringToByte(tickerText.substring(0, sendNotiDataLength / 2), notiDataBytes, 0);
                        } else {
                            sendNotiDataLength = tickerText.length() * 2;
                            notiDataBytes = new byte[sendNotiDataLength];
                            utf8StringToByte(tickerText.substring(0, sendNotiDataLength / 2), notiDataBytes, 0);
                        }
                    }
                    if (mCharacteristic.getValue() != null && mCharacteristic.getValue().length > 4) {
                        mCharacteristic.setValue((byte[]) null);
                    }
                    // Header: the payload length as UINT32, sent with flag 1 so that a duplicate
                    // header right after it is dropped.
                    byte[] sendByte = new byte[4];
                    BCDCodeUtils.setValue(sendNotiDataLength, "UINT32", 0, sendByte);
                    writeCharacteristicNeedCheck(mCharacteristic, sendByte, 1);
                } else {
                    Log.d(TAG, "mNotificationReceiver--1111--SERVICE_UUID_MSG_NOTI  is null");
                    disconnectNeedReconnect();
                }
            } else if (ACTION_CALL_NOTIFICATION.equals(action)) {
                // Payload: the count as 4 bytes, low byte first, then the name at two bytes per
                // char. Count 3 with name "Al" gives 03 00 00 00 41 00 6C 00, length 8. Above a
                // limit of 20, when 4 + 2 × chars exceeds sendMaxByteLen, the name is cut to
                // (sendMaxByteLen − 4) / 2 chars.
                final int count = intent.getIntExtra("missed_call_count", 0);
                final String missed_name = intent.getStringExtra("missed_name");
                if (missed_name == null) {
                    return;
                }
                Log.d(TAG, "BroadcastReceiver()----action = " + action + " missed_name = " + missed_name);
                if (mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_MSG_NOTI)) != null) {
                    final BluetoothGattCharacteristic mCharacteristic = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_MSG_NOTI))
                            .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_MISSED_CALL_WRITE));
                    int num = 0;
                    if (sendMaxByteLen <= 20) {
                        sendCallDataLength = 4 + missed_name.length() * 2;
                        callDataBytes = new byte[sendCallDataLength];
                        num = 0;
                        callDataBytes[num++] = (byte) (count & 0xFF);
                        callDataBytes[num++] = (byte) ((count >> 8) & 0xFF);
                        callDataBytes[num++] = (byte) ((count >> 16) & 0xFF);
                        callDataBytes[num++] = (byte) ((count >> 24) & 0xFF);
                        utf8StringToByte(missed_name, callDataBytes, num);
                    } else {
                        if (sendMaxByteLen < 4 + missed_name.length() * 2) {
                            sendCallDataLength = sendMaxByteLen;
                            callDataBytes = new byte[sendCallDataLength];
                            num = 0;
                            callDataBytes[num++] = (byte) (count & 0xFF);
                            callDataBytes[num++] = (byte) ((count >> 8) & 0xFF);
                            callDataBytes[num++] = (byte) ((count >> 16) & 0xFF);
                            callDataBytes[num++] = (byte) ((count >> 24) & 0xFF);
                            utf8StringToByte(missed_name.substring(0, (sendCallDataLength - 4) / 2), callDataBytes, num);
                        } else {
                            sendCallDataLength = 4 + missed_name.length() * 2;
                            callDataBytes = new byte[sendCallDataLength];
                            num = 0;
                            callDataBytes[num++] = (byte) (count & 0xFF);
                            callDataBytes[num++] = (byte) ((count >> 8) & 0xFF);
                            callDataBytes[num++] = (byte) ((count >> 16) & 0xFF);
                            callDataBytes[num++] = (byte) ((count >> 24) & 0xFF);
                            utf8StringToByte(missed_name, callDataBytes, num);
                        }
                    }
                    if (mCharacteristic.getValue() != null && mCharacteristic.getValue().length > 4) {
                        mCharacteristic.setValue((byte[]) null);
                    }
                    byte[] sendByte = new byte[4];
                    BCDCodeUtils.setValue(sendCallDataLength, "UINT32", 0, sendByte);
                    writeCharacteristicNeedCheck(mCharacteristic, sendByte, 1);
                } else {
                    Log.d(TAG, "mNotificationReceiver--2222--SERVICE_UUID_MSG_NOTI  is null");
                    disconnectNeedReconnect();
                }
            }
        }
    };

    /**
     * Progress of the three chunked transfers: firmware, missed call and app notification. Each
     * position advances by the length of the chunk just written, and the FOTA notification sets
     * sendFileLength to -1 to stop a firmware transfer.
     */
    public int sendPosition = 0;
    public int sendFileLength = 0;
    public int sendCallPosition = 0;
    public int sendCallDataLength = 0;
    public int sendNotiPosition = 0;
    public int sendNotiDataLength = 0;

    /**
     * When ACTION_FOTA_START arrives while connected, the position is reset and the file is loaded
     * on a new thread. sendFileLength is set only when that thread finishes. An empty path throws
     * from onReceive.
     */
    private final BroadcastReceiver mFotaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!BleDeviceUtil.isDeviceConnected()) {
                return;
            }
            Log.d(TAG, "mFotaReceiver()----action = " + action);

            if (ACTION_FOTA_START.equals(action)) {
                final String filePath = intent.getStringExtra("filePath");
                sendPosition = 0;
                if (TextUtils.isEmpty(filePath)) {
                    Log.e("[FOTA_UPDATE][]", "mFotaReceiver---- filePath is WRONG");
                    throw new NullPointerException("File Path is Empty");
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fileContextBytes = readFiletoByteArray(filePath);
                        sendFileLength = fileContextBytes.length;
                    }
                }).start();
            }
        }
    };

    /**
     * Posted 10 s after an empty-data indication. If the status is still empty during a live test,
     * the test ends and the live listener gets blood values 0, 0, 0. Data-ready, measure errors,
     * blood results and ECG writes cancel it.
     */
    private Runnable mRealTestRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mRealTestRunnable----------ecgPpgIndicateStatus = " + ecgPpgIndicateStatus
                    + " isRealEcgData = " + isRealEcgData);
            if (ecgPpgIndicateStatus == ECG_PPG_INDICATE_DATA_EMPTY && isRealEcgData) {
                isRealEcgData = false;
                if (mRecvRealEcgDataListener != null) {
                    mRecvRealEcgDataListener.onNotiRealECGDataBloodDisplsy(0, 0, 0);
                }
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        /**
         * 当链接状态被改变时调用的回调函数
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Cleared on every state change, success or failure.
            mBluetoothConnenting = false;
            // A connected link is not yet usable: the queue is emptied so the new link starts with
            // no head, and discovery begins. The connected state and its broadcast wait for
            // onMtuChanged.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG,
                        "onConnectionStateChange----------Attempting to start service discovery:");

                if (mBluetoothGatt != null) {
                    if (mBleQueueLinked != null) {
                        mBleQueueLinked.clearAllNode();
                    } else {
                        mBleQueueLinked = new BleQueueLinked();
                    }
                    mBluetoothGatt.discoverServices();
                } else {
                    Log.i(TAG, "mBluetoothGatt---onConnectionStateChange-------is_NULL--------");
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect, the watchdog and all queued operations are dropped, the live-test
                // flag is cleared, and the one-shot failure listener is called.
                if (handler != null) {
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                }
                if (mBleQueueLinked != null) {
                    mBleQueueLinked.clearAllNode();
                } else {
                    mBleQueueLinked = new BleQueueLinked();
                }
                isRealEcgData = false;

                Log.i(TAG,
                        "----Disconnected from GATT server.---------------mConnectionState = "
                                + mConnectionState + " status = " + status + " ,newStatus= " + newState);
                if (mBtConnectFailureListener != null) {
                    mBtConnectFailureListener.onBtConnectFailureCallback();
                    mBtConnectFailureListener = null;
                }

                // Only the first disconnect from a connecting or connected state is handled; a
                // repeat callback finds DISCONNECTED and does nothing more.
                if (mConnectionState != STATE_DISCONNECTED) {

                    mConnectionState = STATE_DISCONNECTED;
                    BleDeviceUtil.setDeviceConnectStatus(mConnectionState);
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                    // close() nulls mBluetoothGatt, so a reconnect below always creates a new GATT
                    // object.
                    close();
                    isReconnecting = false;
                    ecgPpgIndicateStatus = 0x00;
                    Log.w(TAG, "DISCONNECTED------START_autoReconnect--------isReconnecting = " + isReconnecting + " isNeedReconnect = "
                            + isNeedReconnect + " mSycnDataState = " + mSycnDataState);

                    // No reconnect during a full or language sync. Devices whose brand is one of
                    // the two listed reconnect after any disconnect; others only when status is
                    // not 0 (GATT_SUCCESS), so a normal disconnect is final there. isNeedReconnect
                    // and mBluetoothState must also be true.
                    if (mSycnDataState != STATE_SYCN_ALL && mSycnDataState != STATE_SYCN_LANGUAGE) {
                        String dName = Build.BRAND;
                        if(dName.toLowerCase().equals("meizu") || dName.toLowerCase().equals("huawei")) {
                            if (!isReconnecting && isNeedReconnect && mBluetoothState) {
                                autoReconnect();
                            }
                        }
                        else {
                            if (!isReconnecting && isNeedReconnect && mBluetoothState && status != 0) {
                                autoReconnect();
                            }
                        }
                    }
                }

            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

            super.onMtuChanged(gatt, mtu, status);
            Log.w(TAG, "onMtuChanged mtu ---------------------" + mtu + " status = " + status);
            // The MTU result ends the connect phase, so the watchdog is cancelled whether it
            // succeeded or failed.
            if (handler != null) {
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mBluetoothGatt != null) {

                    Log.w(TAG, "onMtuChanged----STATE_CONNECTED----isReconnecting = " + isReconnecting);
                    // Success resets the retry counter and re-enables reconnect, so a later drop
                    // starts a new series of up to 25 attempts.
                    if (isReconnecting) {
                        clearReconnectTaskAndTimer();
                    }
                    mReconnectedTimes = 0;
                    isNeedReconnect = true;
                    mConnectionState = STATE_CONNECTED;
                    BleDeviceUtil.setDeviceConnectStatus(mConnectionState);
                    broadcastUpdate(ACTION_GATT_CONNECTED);
                    // sendMaxByteLen is set before the sync starts, because the chunked writes
                    // size their buffers from it.
                    if (sendMaxByteLen != 20) {
                        sendMaxByteLen = mtu - (mtu % 4) - 4;
                    }
                    Log.w(TAG, "onMtuChanged mtu = " + " " + mtu + " sendMaxByteLen = " + sendMaxByteLen);

                    startSycnDataAfterConnect();
                } else {
                    Log.i(TAG, "mBluetoothGatt---onMtuChanged-------is_NULL--------");

                }
            } else {
                // A failed MTU exchange drops the link with reconnect enabled.
                Log.w(TAG, "onMtuChanged mtu ----------Operate fail!-----------");
                disconnectNeedReconnect();
            }

        }

        /**
         * 发现新服务的时候调用的回调函数
         */

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.w(TAG, "onServicesDiscovered-----------received status =  " + status);

            // 512 is requested normally and 256 when sendMaxByteLen is 20; the connect completes
            // in onMtuChanged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mBluetoothGatt != null) {

                    if (sendMaxByteLen != 20) {
                        mBluetoothGatt.requestMtu(512);
                    } else {
                        mBluetoothGatt.requestMtu(256);
                    }

                } else {
                    Log.i(TAG, "mBluetoothGatt---onServicesDiscovered-------is_NULL--------");

                }
            } else {
                Log.w(TAG, "onServicesDiscovered ----------Operate fail!-----------");
                if (handler != null) {
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                }

                disconnectNeedReconnect();
            }
        }

        /**
         * 读操作完毕的时候调用的回调函数
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead----------Read_Read_Read------status = " + status);
            // Only success advances the queue; a failed read stays at the head and the operation
            // timeout retries it. The queue moves on before the value is parsed, and parsing may
            // enqueue more.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                deQueueSuccCharacteristic(characteristic);
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        /**
         * 写操作完毕时候调用的回调函数
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite------Write_Write_Write--------status = " + status);

            // Success advances the queue, and then the written characteristic picks the next step.
            // The chunked transfers compare the characteristic's current value, which the app set
            // for this write: a 4-byte value equal to the length marks the header, and anything
            // else is a data chunk.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                deQueueSuccCharacteristic(characteristic);
                //升级
                if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_FOTA_WRITE).equals(characteristic.getUuid())) {
                    BluetoothGattCharacteristic mCharacteristic = null;
                    // Chunks are sized to sendMaxByteLen; the last partial chunk gets its own
                    // smaller array.
                    byte[] sendbytes = new byte[sendMaxByteLen];
                    if (mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_FOTA)) != null) {
                        mCharacteristic = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_FOTA))
                                .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_FOTA_WRITE));
                    } else {
                        Log.d(TAG, "onCharacteristicWrite----------SERVICE_UUID_FOTA is null");
                        disconnectNeedReconnect();
                    }

                    // -1 is set by an error status in the FOTA notification; the next write
                    // callback resets it to 0 and sends nothing more.
                    if (sendFileLength == -1) {
                        sendFileLength = 0;
                        return;
                    }
                    // 14646: end-of-image command acknowledged
                    if ((characteristic.getValue().length == 4) && (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0) == 14646)) {
                        sendPosition = 0;
                        isWritingFotaData = false;
                    }
                    //BLOCK_REQ
                    else if ((characteristic.getValue().length == 4) && (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0) == sendFileLength)) {
                        // 文件长度已写入，发送开始传输命令 (14645)
                        byte[] sendByte = new byte[4];
                        BCDCodeUtils.setValue(14645, "UINT32", 0, sendByte);
                        writeCharacteristicNeedCheck(mCharacteristic, sendByte);
                        isWritingFotaData = true;
                    }
                    //BLOCK DATA
                    else if ((characteristic.getValue().length == 4) &&
                            (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0) == 14645)) {
                        //第三步
                        System.arraycopy(fileContextBytes, sendPosition, sendbytes, 0, sendMaxByteLen);
                        writeCharacteristicNeedCheck(mCharacteristic, sendbytes);
                    }
                    else {
                        // Progress is the percentage of bytes written: 508 of 10160 gives 5.
                        sendPosition += characteristic.getValue().length;
                        if ((mFotaOperatorCallBck != null)) {
                            Log.d(TAG, "sendPosition = " + sendPosition + " sendFileLength = " + sendFileLength);
                            int fotaPercent = (int) (((float) sendPosition / (float) sendFileLength) * 100);
                            mFotaOperatorCallBck.onProgress(fotaPercent);
                        }
                        // After the end value is queued, the buffer is released, the position
                        // reset, and status 1 reported to the FOTA callback.
                        if (sendPosition >= sendFileLength) {
                            if (mCharacteristic.getValue() != null && mCharacteristic.getValue().length != 4) {
                                mCharacteristic.setValue((byte[]) null);
                            }
                            byte[] sendByte = new byte[4];
                            BCDCodeUtils.setValue(14646, "UINT32", 0, sendByte);
                            writeCharacteristicNeedCheck(mCharacteristic, sendByte);
                            sendPosition = 0;
                            fileContextBytes = null;
                            if (mFotaOperatorCallBck != null) {
                                if (sendPosition < sendFileLength + (1024 * 1024))
                                    mFotaOperatorCallBck.onStatusReceived(1);
                            }

                        } else if ((sendPosition + sendMaxByteLen) > sendFileLength) {
                            //第四步
                            Log.d(TAG, "-------fileContextBytes.length = " + sendFileLength + " sendPosition = " + sendPosition);
                            byte[] sendFileEndBytes = new byte[sendFileLength - sendPosition];
                            System.arraycopy(fileContextBytes, sendPosition, sendFileEndBytes, 0, sendFileLength - sendPosition);
                            writeCharacteristicNeedCheck(mCharacteristic, sendFileEndBytes);
                        } else {
                            //第三步
                            System.arraycopy(fileContextBytes, sendPosition, sendbytes, 0, sendMaxByteLen);
                            writeCharacteristicNeedCheck(mCharacteristic, sendbytes);
                        }
                    }


                } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_MISSED_CALL_WRITE).equals(characteristic.getUuid())) {
                    BluetoothGattCharacteristic mCharacteristic = null;
                    byte[] sendbytes = new byte[sendMaxByteLen];
                    if (mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_MSG_NOTI)) != null) {
                        mCharacteristic = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_MSG_NOTI))
                                .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_MISSED_CALL_WRITE));
                    } else {
                        Log.d(TAG, "onCharacteristicWrite----------SERVICE_UUID_MSG_NOTI is null");
                        disconnectNeedReconnect();
                    }
                    // Missed-call transfer: a header write equal to sendCallDataLength starts
                    // chunking from 0. Later callbacks advance by the chunk just written until the
                    // length is reached, and then the buffer is released. Example: 8 bytes with a
                    // 240-byte limit go out as a single chunk.
                    if ((characteristic.getValue().length == 4) &&
                            (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0) == sendCallDataLength)) {
                        sendCallPosition = 0;
                        if ((sendCallPosition + sendMaxByteLen) > sendCallDataLength) {
                            //第四步
                            Log.d(TAG, "-------sendCallDataLength = " + sendCallDataLength + "  sendMaxByteLen = " + sendMaxByteLen);
                            byte[] sendCallEndBytes = new byte[sendCallDataLength - sendCallPosition];
                            System.arraycopy(callDataBytes, sendCallPosition, sendCallEndBytes, 0,
                                    sendCallDataLength - sendCallPosition);
                            writeCharacteristicNeedCheck(mCharacteristic, sendCallEndBytes, 2);
                        } else {
                            //第三步
                            System.arraycopy(callDataBytes, sendCallPosition, sendbytes, 0, sendMaxByteLen);
                            writeCharacteristicNeedCheck(mCharacteristic, sendbytes, 2);
                        }
                    } else {
                        sendCallPosition += characteristic.getValue().length;
                        if ((sendCallPosition >= sendCallDataLength)) {
                            sendCallPosition = 0;
                            callDataBytes = null;
                        } else if ((sendCallPosition + sendMaxByteLen) > sendCallDataLength) {
                            //第四步
                            Log.d(TAG, "-------sendCallDataLength = " + sendCallDataLength + " sendCallPosition = " + sendCallPosition);
                            byte[] sendCallEndBytes = new byte[sendCallDataLength - sendCallPosition];
                            System.arraycopy(callDataBytes, sendCallPosition, sendCallEndBytes, 0,
                                    sendCallDataLength - sendCallPosition);
                            writeCharacteristicNeedCheck(mCharacteristic, sendCallEndBytes, 2);
                        } else {
                            //第三步
                            System.arraycopy(callDataBytes, sendCallPosition, sendbytes, 0, sendMaxByteLen);
                            writeCharacteristicNeedCheck(mCharacteristic, sendbytes, 2);
                        }
                    }
                } else if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_MSG_NOTI_WIRTE).equals(characteristic.getUuid())) {
                    BluetoothGattCharacteristic mCharacteristic = null;
                    byte[] sendbytes = new byte[sendMaxByteLen];
                    if (mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_MSG_NOTI)) != null) {
                        mCharacteristic = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE_UUID_MSG_NOTI))
                                .getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_MSG_NOTI_WIRTE));
                    } else {
                        Log.d(TAG, "onCharacteristicWrite----------CHTCS_UUID_MSG_NOTI_WIRTE is null");
                        disconnectNeedReconnect();
                    }

                    // Same scheme for app notifications, with null checks on the written value and
                    // on the buffer.
                    if ((characteristic.getValue() != null && characteristic.getValue().length == 4) &&
                            (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0) == sendNotiDataLength)) {
                        sendNotiPosition = 0;
                        if ((sendNotiPosition + sendMaxByteLen) > sendNotiDataLength) {
                            //第四步
                            Log.d(TAG, "-------sendNotiDataLength = " + sendNotiDataLength + "  sendMaxByteLen = " + sendMaxByteLen);
                            byte[] sendNotiEndBytes = new byte[sendNotiDataLength - sendNotiPosition];
                            if (notiDataBytes != null) {
                                System.arraycopy(notiDataBytes, sendNotiPosition, sendNotiEndBytes, 0,
                                        sendNotiDataLength - sendNotiPosition);
                                writeCharacteristicNeedCheck(mCharacteristic, sendNotiEndBytes, 2);
                            }
                        } else {
                            //第三步
                            Log.d(TAG, "-------sendNotiDataLength2 = " + sendNotiDataLength + "  sendMaxByteLen = " + sendMaxByteLen);
                            System.arraycopy(notiDataBytes, sendNotiPosition, sendbytes, 0, sendMaxByteLen);
                            writeCharacteristicNeedCheck(mCharacteristic, sendbytes, 2);
                        }
                    } else {
                        sendNotiPosition += characteristic.getValue() != null ? characteristic.getValue().length : 0;
                        if ((sendNotiPosition >= sendNotiDataLength)) {
                            sendNotiPosition = 0;
                            notiDataBytes = null;
                        } else if ((sendNotiPosition + sendMaxByteLen) > sendNotiDataLength) {
                            //第四步
                            Log.d(TAG, "-------sendNotiDataLength3 = " + sendNotiDataLength + " sendNotiPosition = " + sendNotiPosition);
                            byte[] sendNotiEndBytes = new byte[sendNotiDataLength - sendNotiPosition];
                            System.arraycopy(notiDataBytes, sendNotiPosition, sendNotiEndBytes, 0,
                                    sendNotiDataLength - sendNotiPosition);
                            writeCharacteristicNeedCheck(mCharacteristic, sendNotiEndBytes, 2);
                        } else {
                            //第三步
                            Log.d(TAG, "-------sendNotiDataLength4 = " + sendNotiDataLength + " sendNotiPosition = " + sendNotiPosition);
                            System.arraycopy(notiDataBytes, sendNotiPosition, sendbytes, 0, sendMaxByteLen);
                            writeCharacteristicNeedCheck(mCharacteristic, sendbytes, 2);
                        }
                    }
                } else if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_SET_DATE_TIME_RW).equals(
                        characteristic.getUuid())) {
                    // Time written: the sync continues with the language read.
                    requstGetLanguageDataAfterConnect();
                } else if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_HEIGHT_WEIGHT_RW).equals(
                        characteristic.getUuid())) {
                    setStepTargetDataAfterConnect();
                } else if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_SET_STEP_TARGET_RW).equals(
                        characteristic.getUuid())) {
                    setBLoodCorrectionDataAfterConnect();
                } else if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_SET_BLOOD_CORRECTION_VALUE_RW).equals(
                        characteristic.getUuid())) {
                    // Last step of the sync chain. FOTA notifications are enabled,
                    // ACTION_GATT_SYSN_COMPLETE is sent only for a full sync, and the state
                    // returns to 0.
                    requstSetFotaNotifyAfterConnect();
                    if (isAfertConnect && mSycnDataState == STATE_SYCN_ALL) {
                        broadcastUpdate(ACTION_GATT_SYSN_COMPLETE);
                    }
                    setSycnDataStatus(0);
                    //绑定设备
                    if (mBindUserDeviceDataCallback != null) {
                        // mDeviceIsBind turns true after the first report, so later syncs do not
                        // report the device again.
                        if(!mDeviceIsBind) {
                            mBindUserDeviceDataCallback.onSaveUserDeviceData(
                                    ((UserApplication) getApplication()).getCurrentUser().getUser_id(),
                                    mBluetoothDeviceName,
                                    mBluetoothDeviceAddress);
                            mDeviceIsBind = true;
                        }
                    }

                    isAfertConnect = false;
                } else if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_CACHE_HEATRATE_TIMES_RW)
                        .equals(characteristic.getUuid())) {
                    Log.d(TAG, "写入成功--------CHTCS_UUID_CACHE_HEATRATE_TIMES_RW--------");
                    readCharacteristicNeedCheck(
                            mBluetoothGatt.getService(UUID
                                    .fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                                    .getCharacteristic(
                                            UUID.fromString(SampleGattAttributes.CHTCS_UUID_EXERCISE_TIMES_RW)));
                } else if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_EXERCISE_TIMES_RW)
                        .equals(characteristic.getUuid())) {
                    Log.d(TAG, "写入成功--------CHTCS_UUID_EXERCISE_TIMES_RW--------");
                    readCharacteristicNeedCheck(
                            mBluetoothGatt.getService(UUID
                                    .fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                                    .getCharacteristic(
                                            UUID.fromString(SampleGattAttributes.CHTCS_UUID_BLOOD_PRESSURE_CACHE_TIMES_RW)));

                } else if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_BLOOD_PRESSURE_CACHE_TIMES_RW)
                        .equals(characteristic.getUuid())) {
                    Log.d(TAG,
                            "写入成功--------CHTCS_UUID_BLOOD_PRESSURE_CACHE_TIMES_RW--------");
                    // During a live test the readout does not go on to sleep.
                    if (!isRealEcgData) {
                        readCharacteristicNeedCheck(
                                mBluetoothGatt.getService(UUID
                                        .fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                                        .getCharacteristic(
                                                UUID.fromString(SampleGattAttributes.CHTCS_UUID_SLEEP_RECORD_TIMES_RW)));
                    }
                } else if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_SLEEP_RECORD_TIMES_RW)
                        .equals(characteristic.getUuid())) {
                    Log.d(TAG, "写入成功--------CHTCS_UUID_SLEEP_RECORD_TIMES_RW--------");

                    readCharacteristicNeedCheck(
                            mBluetoothGatt.getService(UUID
                                    .fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                                    .getCharacteristic(
                                            UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEART_HEALTH_TIMES_RW)));
                } else if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_CACHE_HEART_HEALTH_TIMES_RW)
                        .equals(characteristic.getUuid())) {
                    Log.d(TAG, "写入成功--------CHTCS_UUID_CACHE_HEART_HEALTH_TIMES_RW--------");

                    readCharacteristicNeedCheck(
                            mBluetoothGatt.getService(UUID
                                    .fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                                    .getCharacteristic(
                                            UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_STEPS_TIMES_RW)));
                } else if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_CACHE_STEPS_TIMES_RW)
                        .equals(characteristic.getUuid())) {
                    // Steps is the last stage, so its clear is only logged.
                    Log.d(TAG, "写入成功--------CHTCS_UUID_CACHE_STEPS_TIMES_RW--------");

                } else if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_SET_REMINDER_WI)
                        .equals(characteristic.getUuid())) {
                    Log.d(TAG, "写入成功--------CHTCS_UUID_SET_REMINDER_WI--------");
                } else if (UUID_ECG_PPG_WRITE.equals(characteristic.getUuid())) {
                    // Writing 5 during a live test ends it and drops the samples; any ECG/PPG
                    // write cancels the empty-data runnable.
                    if (isRealEcgData &&
                            characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0) == ECG_PPG_MEASURE_ERROR) {
                        Log.d(TAG, "----------close__ecg------------SUCCEFULL--------------------");
                        isRealEcgData = false;
                        mRecvECGStringBuffer.setLength(0);
                        isEcgRecvDataLen = 0x00;
                    }
                    handler.removeCallbacks(mRealTestRunnable);
                }
            }
        }

        /**
         * 当用户请求的特征有新值的时候调用的回调函数
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            // FOTA status notifications. Codes -7 to -1 and 1 report -6, 2 reports -9, and 3
            // reports -7; each of these sets sendFileLength to -1 so the next write callback stops
            // the transfer. 0 only resets the position and reports 3. Other codes are ignored.
            if (UUID.fromString(SampleGattAttributes.CHTCS_UUID_FOTA_READ_NOTIFY).equals(characteristic.getUuid())) {
                if (!hasValueLength(characteristic, 4)) {
                    return;
                }
                int notifyStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
                Log.d(TAG, "onCharacteristicChanged-------notifyStatus = " + notifyStatus);
                if ((mFotaOperatorCallBck == null)) {
                    Log.d(TAG, "--------------mFotaOperatorCallBck = null------------");
                    return;
                }
                switch (notifyStatus) {
                    case -7:
                    case -6:
                    case -5:
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 1:
                        sendPosition = 0;
                        sendFileLength = -1;
                        mFotaOperatorCallBck.onStatusReceived(-6);
                        break;

                    case 0:
                        sendPosition = 0;
                        mFotaOperatorCallBck.onStatusReceived(3);
                        break;

                    case 2:
                        sendPosition = 0;
                        sendFileLength = -1;
                        mFotaOperatorCallBck.onStatusReceived(-9);
                        break;

                    case 3:
                        sendPosition = 0;
                        sendFileLength = -1;
                        mFotaOperatorCallBck.onStatusReceived(-7);
                        break;

                    default:
                        break;
                }
            } else if (UUID.fromString(
                    SampleGattAttributes.CHTCS_UUID_ECG_PPG_INDICATE)
                    .equals(characteristic.getUuid())) {
                final byte[] data = characteristic.getValue();
                final int flag = characteristic.getProperties();

                Log.d(TAG, "broadcastUpdate()--data.length = " + data.length + " flag = " + flag + "  "
                        + "getPpgEcgBothOpen = " + getPpgEcgBothOpen());

                // The first two bytes hold the status. It is stored before the branches, so the
                // continue check in broadcastUpdate sees the latest value.
                if (data != null && data.length >= 2) {
                    final int recvDataStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                    Log.d(TAG, "UUID_ECG_PPG_INDICATE()--------ecgPpgIndicateStatus = "
                            + ecgPpgIndicateStatus + "  recvDataStatus = " + recvDataStatus);
                    ecgPpgIndicateStatus = recvDataStatus;

                    if (recvDataStatus == ECG_PPG_INDICATE_DATA_READ) {

                        handler.removeCallbacks(mRealTestRunnable);
                        Log.d(TAG, "ECG_PPG_INDICATE_DATA_READ ----startRead-----ecgPpgIndicateStatus = "
                                + recvDataStatus + " mEcgRealTestExit = " + mEcgRealTestExit +
                                " isRealEcgData = " + isRealEcgData);

                        // An exit request during a live test closes it here without reading. In
                        // stored mode the status is set to empty, and the read below still runs.
                        if (mEcgRealTestExit) {

                            if (isRealEcgData) {
                                BluetoothLeRequstUtil.getInstance(getApplicationContext(), BluetoothLeService.this).closeEcg();
                                mRecvECGStringBuffer.setLength(0);
                                isEcgRecvDataLen = 0x00;
                                return;
                            } else {
                                ecgPpgIndicateStatus = ECG_PPG_INDICATE_DATA_EMPTY;
                            }
                        }

                        // Starts or continues the sample read through the queue.
                        readCharacteristicNeedCheck(
                                mBluetoothGatt.getService(UUID
                                        .fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                                        .getCharacteristic(
                                                UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_READ)));
                    } else if (ecgPpgIndicateStatus == ECG_PPG_INDICATE_DATA_EMPTY) {

                        // After 10 s without data, the runnable ends a live test with zero values.
                        handler.postDelayed(mRealTestRunnable, 10 * 1000);
                    } else if (recvDataStatus == ECG_PPG_INDICATE_DATA_ERROR) {

                        // Statuses 4 and 5 both end a live test with an error callback; only 5
                        // also cancels the pending runnable.
                        isRealEcgData = false;
                        if (mRecvRealEcgDataListener != null) {
                            mRecvRealEcgDataListener.onNotiRealECGDataError(recvDataStatus);
                        }
                    } else if (recvDataStatus == ECG_PPG_MEASURE_ERROR) {
                        handler.removeCallbacks(mRealTestRunnable);
                        isRealEcgData = false;
                        if (mRecvRealEcgDataListener != null) {
                            mRecvRealEcgDataListener.onNotiRealECGDataError(recvDataStatus);
                        }
                    }
                }
            } else if (UUID.fromString(
                    SampleGattAttributes.CHTCS_UUID_STEPS_READ)
                    .equals(characteristic.getUuid())) {
                if (!hasValueLength(characteristic, 4)) {
                    return;
                }
                final int steps = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);

                final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                intent.putExtra(EXTRA_DATA, steps);
                intent.putExtra(EXTRA_TYPE, BLE_STEPS_DATA);
                sendBroadcast(intent);
            } else if (UUID.fromString(
                    SampleGattAttributes.CHTCS_UUID_HEART_HEALTH_NOTIFY)
                    .equals(characteristic.getUuid())) {
                if (!hasValueLength(characteristic, 1)) {
                    return;
                }
                int notiData = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                // Value 1 triggers a single heart health record read.
                if (notiData == 0x01) {
                    readCharacteristicNeedCheck(mBluetoothGatt.getService(UUID
                            .fromString(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH))
                            .getCharacteristic(
                                    UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEART_HEALTH_R)));
                }


            }
        }

        /**
         * Callback indicating the result of a descriptor write operation.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorWrite----------------------------status = " + status);

            // Descriptor writes complete the queued enable and disable nodes, so success advances
            // the queue.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                deQueueSuccCharacteristic(null);
                // Enabling FOTA notifications is the final action of a sync chain; this broadcast
                // tells clients they can start reading step data.
                if (UUID.fromString(
                        SampleGattAttributes.CHTCS_UUID_FOTA_READ_NOTIFY).equals(descriptor.getCharacteristic().getUuid())) {
                    Log.i(TAG, "----ENABLE--------CHTCS_UUID_FOTA_READ_NOTIFY----SUCCESSFULL------");
                    final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                    intent.putExtra(EXTRA_TYPE, BLE_MAIN_READ_STEP_DATA);
                    sendBroadcast(intent);
                }
            }
        }
    };

    /**
     * True from the date-time write until the sync chain ends; it gates the personal-data steps
     * and blocks notification forwarding.
     */
    private boolean isAfertConnect = false;

    /**
     * Shared by every readout stage: the count read from the device and the records read so far.
     * Stages run one after another, so one pair serves them all, and each nonzero count resets
     * healthReadTimes.
     */
    private int healthCacheTimes = 0;
    private int healthReadTimes = 0;
    /**
     * Result lists passed by reference to the listeners. Each is cleared when its next readout
     * starts, so a listener that keeps one must copy it.
     */
    public ArrayList<HashMap<String, String>> stepCacheData = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> sleepCacheData = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> heatRateCacheData = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> exerciseCacheData = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> bloodCacheData = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> heartHealthCacheData = new ArrayList<HashMap<String, String>>();
    /**
     * Group id for heart rate records, set by a zero-rate start marker and emptied by a zero-rate
     * end marker.
     */
    private String heatrate_uuid = "";

    /**
     * Payloads of the pending missed-call and notification transfers, set by the notification
     * receiver and nulled once a transfer completes.
     */
    public byte[] callDataBytes;
    public byte[] notiDataBytes;

    /**
     * Static lock for connection priority requests.
     */
    private static Object synObj = new Object();
    private final int HEATRATE_LIMIT = 3;

    /**
     * Runs on the main looper, so the timeouts and the live-ECG runnable execute there while GATT
     * callbacks arrive on other threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_CONNECT_TIMEOUT) {
                Log.i(TAG, "----connect-----TIME_OUT ");
                // A timeout after CONNECTED is ignored. Otherwise the link is declared lost:
                // disconnectNeedReconnect runs first, with reconnect left enabled, then close()
                // releases the GATT.
                if (mConnectionState != STATE_CONNECTED) {
                    mConnectionState = STATE_DISCONNECTED;
                    BleDeviceUtil.setDeviceConnectStatus(mConnectionState);
                    mBluetoothConnenting = false;
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                    disconnectNeedReconnect();
                    close();
                }
            } else if (msg.what == MSG_CHAR_OPERATE_TIMEOUT) {
                // Operation timeout: retry the queue head, or drop the link once the retries are
                // used up.
                timeOutReoperateCurrCharacteristic();
            }

            msg.obj = null;
        }
    };
}
