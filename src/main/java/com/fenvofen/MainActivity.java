/*
 * Drives the home screen for a paired Bluetooth LE device. It shows today's steps with distance
 * and calories, plus the latest exercise, blood pressure and heart rate, sleep and
 * heart-rate-variability cards, all read through the DAO singletons. Once BluetoothLeService is
 * bound, initBleCallback installs listeners that persist what the device reports, start background
 * uploads when a network is available and, for most record kinds, post a message code to
 * mUpdateHandler so the matching card reloads on the main thread. Live step counts arrive as
 * broadcasts, received between onResume and onPause, and pass through onReflash, which tracks
 * OldSteps. Connection attempts come from onServiceConnected, onNewIntent, onResume and
 * pull-to-refresh, and all go through autoConnectDeviceInMainScr, which needs the bound service
 * and a device loaded from the device table.
 */
package com.fenvofen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvofen.DAL.BPHRDAO;
import com.fenvofen.DAL.ConfigDAO;
import com.fenvofen.DAL.DynamicHRDAO;
import com.fenvofen.DAL.HrvDAO;
import com.fenvofen.DAL.PedometerDAO;
import com.fenvofen.DAL.SleepDAO;
import com.fenvofen.DAL.SportDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.DAL.UserDAO;
import com.fenvofen.DAL.UserDeviceDAO;
import com.fenvofen.Model.SleepInfo;
import com.fenvofen.Utils.ScreenUtils;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.fenvofen.Views.CircleView;
import com.fenvofen.Views.CustomInputDialog;
import com.fenvofen.Views.RefreshHeader;
import com.fenvofen.Views.RefreshLayout;
import com.fenvofen.Views.StackChart;
import com.fenvofen.Views.StackData;
import com.fenvofen.bluetoothlegatt.BleDeviceUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;
import com.fenvofen.notification.MainService;
import com.fenvofen.notification.NotificationReceiver18;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Lifecycle order matters here: onCreate loads the user and binds the service, onResume registers
 * mGattUpdateReceiver and applies any pending step-target change, onPause unregisters the
 * receiver, and onDestroy unbinds. The device data listeners exist only after onServiceConnected
 * has run initBleCallback.
 */
public class MainActivity extends BaseActivity {

    /**
     * Message codes handled by mUpdateHandler. Each data listener that sends one does so after
     * storing its records, so the matching card is reloaded on the main thread; STEP_TARGET
     * instead only raises isSportTargetChange for the next onResume.
     */
    private static final int MGS_TEXT_VIEW_UPDATE_EXERCISE = 1024;
    private static final int MGS_TEXT_VIEW_UPDATE_BMP_HEATRATE = 1025;
    private static final int MGS_TEXT_VIEW_UPDATE_SLEEP = 1026;
    private static final int MGS_TEXT_VIEW_UPDATE_STEP_TARGET = 1027;
    private static final int MGS_TEXT_VIEW_UPDATE_HH_TARGET = 1028;

    // For auto connect service
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by onServiceConnected and cleared on disconnect or destroy. The request and auto-connect
     * paths test it for null, so they send nothing before binding completes.
     */
    private BluetoothLeService bluetoothLeService;
    private BluetoothManager bluetoothManager;

    private RelativeLayout relativeLayout;
    private CircleView circleView;
    private StackChart stackChart;

    private UserApplication application;
    /**
     * Set from the current user in getUserDataAndReflashScreen; it is the key passed to the DAO
     * queries and the refUserID extra given to child screens.
     */
    private String user_id;
    private LinearLayout personal_info_area,add_watch_area;
    private LinearLayout sport_text_area,sport_area,sport_help_area;
    private TextView mSportTimeLenTX,mSportTimeFromToTX,mSportStepsTX,mSportDisTX,mSportCkalTX;
    private TextView mStepsTextView,mDistanceKalText;
    /**
     * Cached when the user is loaded and used by updateNewExercise; the distance and calorie
     * helpers read the current user directly instead.
     */
    private Integer userHeight = 0,userWeight = 0;
    private LinearLayout bp_area,bp_help_area;
    private TextView mBmpResultTX,mBmpTimeTX,mBmpSpTX,mBmpDpTX,mBmpHeatrateTX,mHeatrateResultTX,mHeatrateTimeTX;
    private ImageView mBpIcon;
    private LinearLayout sleep_area,sleep_help_area;
    private TextView sleep_totalTime,deep_totalTime;
    private ImageView btnLeft, btnRight;
    private TextView headerText;

    /**
     * Address and name of the user's most recently stored device, loaded by
     * getBtAddressFormDeviceTable. A null or empty value means no device, which shows
     * add_watch_area and the add icon.
     */
    public String mDeviceAddress;
    private String mDeviceName;
    /**
     * The user's config map, reloaded in onResume when isSportTargetChange is set. onReflash reads
     * its "step" entry as the daily target, so the map must be loaded before step broadcasts
     * arrive. The first onResume after onCreate loads it because getUserDataAndReflashScreen
     * raises the flag.
     */
    HashMap<String, String> ConfigData ;


    /**
     * Last step count shown on screen. Broadcasts equal to it are ignored, and
     * getUserDataAndReflashScreen only lets it rise from the database value unless an
     * auto-reconnect is pending.
     */
    private int OldSteps = 0;
    /**
     * isSportTargetChange asks onResume to reload ConfigData and redraw the goal circle.
     * isBleSynchroning stops a second pull-to-refresh from starting another cache sync until
     * stopReflashLayout clears it. isNeedAutoReconnect carries the intent's needAutoRect extra
     * until a connect with sync state 1 is attempted.
     */
    private boolean isSportTargetChange = false,isBleSynchroning = false,isNeedAutoReconnect = false;

    private RefreshLayout mSwipeLayout;
    private TextView health_time,health_tired,health_pressure,health_value;
    private LinearLayout health_area,health_area_null;

    /**
     * Static intents for the system accessibility and notification-listener settings screens,
     * launched from the two permission prompts.
     */
    public static final Intent ACCESSIBILITY_INTENT  = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
    public static final Intent NOTIFICATION_LISTENER_INTENT  = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
    private CustomInputDialog dialog;
    private LinearLayout editTextLL;

    /**
     * Runs when binding completes. It takes the service from its LocalBinder and installs the data
     * listeners before any connect is started here. It then performs the pending auto-reconnect
     * and requests a step reading.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!bluetoothLeService.initialize()) {
                Log.e("onServiceConnected", "onServiceConnected");
                finish();
            }
            // Initialize Ble event callback
            initBleCallback();
            // Set when onCreate's intent carried needAutoRect. The flag is cleared before use so
            // this path runs once per flag. Sync state 1 makes a later disconnect broadcast show
            // the connection-failed toast.
            if(isNeedAutoReconnect) {
                isNeedAutoReconnect = false;
                // Auto reconnect the previous device
                bluetoothLeService.setAutoConnectDevice(mDeviceName, mDeviceAddress);
                autoConnectDeviceInMainScr(1);
            }

            // Does nothing unless BleDeviceUtil reports a connected device.
            reflashStepsByBle();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothLeService = null;
        }
    };

    /**
     * Receives the service's GATT broadcasts while the activity is resumed. A connect hides the
     * add-watch card; a disconnect reloads the stored device and picks the header icon; data
     * broadcasts are dispatched by their EXTRA_TYPE string.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.fenvofen.ble.ACTION_GATT_CONNECTED".equals(action)) {
                add_watch_area.setVisibility(View.GONE);
                btnLeft.setImageResource(R.drawable.bt_device_connect);
            } else if ("com.fenvofen.ble.ACTION_GATT_DISCONNECTED".equals(action)) {

                // Causes gatt disconnect unexpectedly, need to get address from db
                if(mDeviceAddress == null
                        || !mDeviceAddress.equals(BluetoothLeService.mBluetoothDeviceAddress)) {
                    // The address held in memory is compared with the service's static address,
                    // and the stored device is reread from the database when they differ or none
                    // is held.
                    getBtAddressFormDeviceTable();
                }

                // A null or empty name or address means no paired device: show the add-watch card
                // and the add icon. Otherwise show the disconnected-device icon.
                if(mDeviceAddress == null || mDeviceName == null
                        || mDeviceAddress.equals("") || mDeviceName.equals("")){
                    add_watch_area.setVisibility(View.VISIBLE);
                    btnLeft.setImageResource(R.drawable.add);
                } else{
                    add_watch_area.setVisibility(View.GONE);
                    btnLeft.setImageResource(R.drawable.bt_device_disconnect);
                }

                // Status 1 is what autoConnectDeviceInMainScr passes on the service-connected and
                // new-intent reconnect paths; 0 is passed from onResume and pull-to-refresh.
                if(bluetoothLeService.getSycnDataStatus() == 1)
                    ToastUtils.show(MainActivity.this, R.string.bt_connected_fail);

                // A disconnect also ends any pull-to-refresh sync, clearing isBleSynchroning and
                // the pending 60 s timeout.
                stopReflashLayout();
            } else if ("com.fenvofen.ble.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d("MainActivity","BroadcastReceiver()----"
                        + "EXTRA_TYPE = " + intent.getStringExtra("com.fenvofen.ble.EXTRA_TYPE"));
                if(intent.getStringExtra("com.fenvofen.ble.EXTRA_TYPE").equals("com.fenvofen.ble.stepsData")) {
                    int steps = intent.getIntExtra("com.fenvofen.ble.EXTRA_DATA", 0);
                    // Live step value from the device. An equal count is skipped so the card and
                    // circle are not redrawn.
                    if (steps != OldSteps)
                        onReflash(steps);
                } else if(intent.getStringExtra("com.fenvofen.ble.EXTRA_TYPE")
                        .equals("com.fenvofen.ble.main.read.step.data.start")) {
                    // The service asks for a step read; reflashStepsByBle forwards the request
                    // only while a device is connected and the service is bound.
                    reflashStepsByBle();
                } else if(intent.getStringExtra("com.fenvofen.ble.EXTRA_TYPE")
                        .equals("com.fenvofen.ble.main.sycn.data.stop")) {
                        // The end of a cache sync stops the refresh animation before the 60 s
                        // timeout fires.
                        stopReflashLayout();
                }
            }
        }
    };


    /**
     * Reloads the stored device and registers a ConfigDAO listener. A target change only marks
     * isSportTargetChange, and the circle is redrawn in the next onResume.
     */
    private void initDataChangeCallBack(){
        getBtAddressFormDeviceTable();

        ConfigDAO.getInstance(this).setSportTargetChangeListener(new ConfigDAO.SportTargetChangeListener() {
            @Override
            public void onChange() {
                isSportTargetChange = true;
            }
        });
    }

    /**
     * Reads the newest device row for user_id, ordered by device_datetime descending, and keeps
     * its address and name only when both are non-null. No row, or a null column, leaves both
     * fields null, so callers test them together. Empty strings are not filtered here; the callers
     * check for them. The cursor is closed on every branch.
     */
    private void getBtAddressFormDeviceTable()
    {
        Cursor cursor = SqliteUtils.getInstance(this).select("select * from device " +
                "where user_id = ? order by device_datetime desc", new String[]{user_id});

        int devCount = cursor.getCount();
        if(devCount > 0){
            cursor.moveToFirst();
            if(cursor.getString(cursor.getColumnIndex("device_address")) != null
                    && cursor.getString(cursor.getColumnIndex("device_name")) != null){
                mDeviceAddress = cursor.getString(cursor.getColumnIndex("device_address"));
                mDeviceName = cursor.getString(cursor.getColumnIndex("device_name"));
            }else{
                mDeviceAddress = null;
                mDeviceName = null;
            }
        }else{
            mDeviceAddress = null;
            mDeviceName = null;
        }
        cursor.close();
    }

    /**
     * Starts a connection to the stored device when Bluetooth exists and is on, no device is
     * connected, getDeviceConnectStatus() is not 1, the service is bound, and the name and address
     * are non-empty. If Bluetooth is off, it asks the user to enable it with request code 1 and
     * connects nothing in that call. sycnState is handed to the service before connecting, and the
     * disconnect broadcast reads it back.
     */
    private void autoConnectDeviceInMainScr(int sycnState) {

        //Use this check to determine whether BLE is supported on the device. Then you can
        //selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
        }else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);//打开蓝牙
            startActivityForResult(enableBtIntent, 1);
        }else if(!BleDeviceUtil.isDeviceConnected() && BleDeviceUtil.getDeviceConnectStatus() != 1
                && bluetoothLeService != null // Connect function must be called after BluetoothLeService created.
                && mDeviceAddress != null && mDeviceName != null
                && !mDeviceAddress.equals("") && !mDeviceName.equals("")){
            Log.e("MainActivity","autoConnectDeviceInMainScr------mDeviceAddress = " + mDeviceAddress + " mDeviceName = " + mDeviceName);
            // The sync status and the bind-device callback are set before connect so they are in
            // place when the service reports the connection.
            bluetoothLeService.setSycnDataStatus(sycnState);
            UserDeviceDAO.getInstance(this).initBindDeviceCallback(bluetoothLeService, user_id, mDeviceAddress);
            bluetoothLeService.connect(mDeviceName, mDeviceAddress);
        }
    }

    /**
     * Builds a label from a reminder's per-day byte flags. Each index holding 1 appends the same
     * index of repeat_list_type followed by a space; if every flag is 1, the everyday string is
     * returned instead. For flags {1,0,1} and names {A,B,C} the result is "A C ". The string array
     * needs at least as many entries as the flag array.
     */
    private String getRemindRepeatStr(List<Map<String, Object>> mData, int listIndex){
        byte[] repeatListSaveFlags = (byte[]) mData.get(listIndex).get("repeatListSaveFlags");
        int repeatDaySum = 0;
        StringBuffer repeatRemindStrBuff = new StringBuffer();
        String[] repeatListStr = getResources().getStringArray(R.array.repeat_list_type);

        for(int index = 0; index < repeatListSaveFlags.length; index++){
            if(repeatListSaveFlags[index] == 1){
                repeatRemindStrBuff.append(repeatListStr[index] + " ");
                repeatDaySum++;
            }
        }

        return repeatDaySum == repeatListSaveFlags.length ? getString(R.string.remind_everyday)
                : repeatRemindStrBuff.toString();
    }

    /**
     * Loads the current user from UserApplication, reprints today's steps, distance and calories,
     * and fills or hides each summary card. It then picks between the normal start path and a
     * first sync. If the network is down or the IsSyncData preference already holds this user_id,
     * it reads needAutoRect and may show a notification-permission prompt. Otherwise it records
     * the user and opens LoadingActivity.
     */
    private void getUserDataAndReflashScreen(Intent intent){

        application = (UserApplication)getApplication();
        Bundle bundle = intent.getExtras();
        user_id =application.getCurrentUser().getUser_id();
        userHeight = application.getCurrentUser().getUser_height();
        userWeight = application.getCurrentUser().getUser_weight();
        isSportTargetChange = true;

        int steps = PedometerDAO.getInstance(this).getStepData(user_id, TimeUtils.getCurrentDate());

        // isNeedAutoReconnect still holds its value from before this call, because it is reread
        // from the bundle further down. When it is set, the database count replaces OldSteps;
        // otherwise OldSteps only rises, so a lower stored count does not hide a higher live one.
        if(isNeedAutoReconnect)
            OldSteps = steps;
        else{
            if(steps > OldSteps)
                OldSteps = steps;
        }

        if (OldSteps == 0)
            mStepsTextView.setTextColor(getResources().getColor(R.color.line_bg));
        else
            mStepsTextView.setTextColor(getResources().getColor(R.color.colorFont_green));

        mStepsTextView.setText("" + OldSteps);

        double sport_km;
        double sport_kcal;
        sport_km = get_sport_km(OldSteps);

        // Distances under 0.1 km are shown as 0, but calories are still computed from the
        // unrounded distance. With height 160 cm and weight 60 kg, 50 steps give 0.036 km, which
        // rounds to 0.0 and is shown as "0", while calories come to 60 × 0.036 × 1.036 ≈ 2.2.
        if(sport_km >= 0.1)
            sport_kcal = get_sport_calories(OldSteps);
        else{
            sport_km = 0;
            sport_kcal = get_sport_calories(OldSteps);
        }

        // Values under 0.1 are printed as "0" rather than "0.0"; the two strings fill the
        // dist_kal_unit format in that order.
        String kmText = sport_km >= 0.1 ? String.valueOf(sport_km) : "0";
        String calText = sport_kcal >= 0.1 ? String.valueOf(sport_kcal) : "0";

        String distKalString = String.format(getResources().getString(R.string.dist_kal_unit), kmText, calText);
        mDistanceKalText.setText(distKalString);

        // The data card is shown when isNullData returns true and the help card otherwise. The
        // same pattern repeats for blood pressure (which also toggles ecg_area), sleep and HRV.
        if(SportDAO.getInstance(this).isNullData(user_id)){
            sport_help_area.setVisibility(View.GONE);
            sport_area.setVisibility(View.VISIBLE);
            updateNewExercise();
        }else{
            sport_help_area.setVisibility(View.VISIBLE);
            sport_area.setVisibility(View.GONE);
        }

        if(BPHRDAO.getInstance(this).isNullData(user_id)){
            bp_help_area.setVisibility(View.GONE);
            bp_area.setVisibility(View.VISIBLE);
            ecg_area.setVisibility(View.VISIBLE);
            updateNewBmpDynamicHR();
        }else{
            bp_help_area.setVisibility(View.VISIBLE);
            bp_area.setVisibility(View.GONE);
            ecg_area.setVisibility(View.GONE);
        }

        if(SleepDAO.getInstance(this).isNullData(user_id)){
            sleep_help_area.setVisibility(View.GONE);
            sleep_area.setVisibility(View.VISIBLE);
            getCurrentDay_Sleep();
        }else{
            sleep_area.setVisibility(View.GONE);
            sleep_help_area.setVisibility(View.VISIBLE);
        }

        if (HrvDAO.getInstance(this).isNullData(user_id)){
            health_area_null.setVisibility(View.GONE);
            health_area.setVisibility(View.VISIBLE);
            getHrvLastData();
        }else{
            health_area.setVisibility(View.GONE);
            health_area_null.setVisibility(View.VISIBLE);
        }

        // Initialize data change listener
        initDataChangeCallBack();

        // IsSyncData remembers the last user the loading screen ran for. A different user with a
        // network available takes the else branch.
        SharedPreferences sp2 = getSharedPreferences("IsSyncData", Context.MODE_PRIVATE);
        if(!VolleyUtils.isNetworkAvailable(this)
                || sp2.getString("user_id","-1").equals(user_id)){

            // Read only on this branch, so in the first-sync branch the flag keeps its previous
            // value.
            isNeedAutoReconnect = bundle.getBoolean("needAutoRect", false);
            Log.d("MainActivity", "----getUserDataAndReflashScreen----isNeedAutoReconnect = " + isNeedAutoReconnect);

            // The prompt runs only while getAppStartState() is false, and setAppStarted(true) is
            // called before it.
            if(!application.getAppStartState()){
                application.setAppStarted(true);
                // Below API 18, notification access is checked through MainService and the
                // accessibility settings are offered. From API 18 the notification-listener
                // permission is checked, and if it is already granted the listener component is
                // toggled instead of prompting.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if(!MainService.isNotificationReceiverActived())
                        showAccessibilityPrompt();
                }else { // JELLY_BEAN_MR2
                    if(!isNotificationListenerActived())
                        showNotifiListnerPrompt();
                    else
                        toggleNotificationListenerService();

                }
            }
        }else{
            // Stores user_id with apply() before scheduling LoadingActivity, so the next call for
            // this user takes the normal path.
            SharedPreferences.Editor ed = getSharedPreferences("IsSyncData",
                    Context.MODE_PRIVATE).edit();
            ed.putString("user_id", user_id);
            ed.apply();// 提交数据

          // Opens LoadingActivity after 150 ms with type "main", end_time set to today, and
          // start_time set to monthList[0] from getMonth_Min_Max_Date. That month is the first
          // seven characters (yyyy-MM) of what subMonth gives for today. Failures are only logged.
          new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                        try {
                            Intent intent=new Intent(MainActivity.this,LoadingActivity.class);

                            String[] monthList = TimeUtils.getMonth_Min_Max_Date(TimeUtils.subMonth(TimeUtils.getCurrentDate()).substring(0, 7));
                            intent.putExtra("user_id",user_id);
                            intent.putExtra("type","main");
                            intent.putExtra("start_time",monthList[0]);
                            intent.putExtra("end_time",TimeUtils.getCurrentDate());

                            startActivity(intent);


                        } catch (Exception e) {
                            Log.d("download",e.getMessage());
                            Log.d("download","-------同步服务器数据失败------------");


                        }
            }}, 150);

        }
    }

    /**
     * Wires the views and click listeners, loads user data from the launching intent, then binds
     * BluetoothLeService with BIND_AUTO_CREATE.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        relativeLayout=(RelativeLayout) findViewById(R.id.headToolbar);

        // Above API 18, with the translucent status bar requested earlier, the toolbar height is
        // set from the page_headerHeight dimension.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(params);
        }
        headerText = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.app_name));
        btnLeft = (ImageView)findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(clickListener);
        btnRight = (ImageView)findViewById(R.id.btnRight);
        btnRight.setOnClickListener(clickListener);

        sport_text_area = findViewById(R.id.sport_text_area);
        sport_text_area.setOnClickListener(clickListener);

        sport_area = findViewById(R.id.sport_area);
        sport_area.setOnClickListener(clickListener);

        bp_area = findViewById(R.id.bp_area);
        bp_area.setOnClickListener(clickListener);

        ecg_area = findViewById(R.id.ecg_area);
        ecg_area.setOnClickListener(clickListener);

        sleep_area = findViewById(R.id.sleep_area);
        sleep_area.setOnClickListener(clickListener);

        health_area = findViewById(R.id.health_area);
        health_area.setOnClickListener(clickListener);

        health_area_null = findViewById(R.id.health_area_null);
        health_area_null.setOnClickListener(clickListener);

        health_time = findViewById(R.id.health_time);
        health_tired = findViewById(R.id.health_tired);
        health_pressure = findViewById(R.id.health_pressure);
        health_value = findViewById(R.id.health_value);

        mSwipeLayout = findViewById(R.id.id_pull_Refresh);
        if (mSwipeLayout != null) {
            // Pull-to-refresh first asks the server for the user status and touches Bluetooth only
            // on success. With no connected device, it stops the animation, tells the user and
            // tries a reconnect with state 0. With a device connected and no sync running, it
            // starts the cache sync.
            mSwipeLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    UserDAO.getInstance(MainActivity.this)
                            .getServerUserStatus(user_id, new UserDAO.ICallBackListener() {
                                @Override
                                public void OnSuccess(String msg) {
                                    Log.d("onRefresh","DeviceIsConnected =  " + BleDeviceUtil.isDeviceConnected()
                                            + " isBleSynchroning = " + isBleSynchroning);
                                    if(!BleDeviceUtil.isDeviceConnected()) {
                                        stopReflashLayout();
                                        ToastUtils.show(MainActivity.this, R.string.toast_noti_connect_bt);
                                        autoConnectDeviceInMainScr(0);
                                    }else if(!isBleSynchroning) {
                                        // Set before the request so a repeated pull while data is
                                        // still arriving does not start a second sync;
                                        // stopReflashLayout resets it.
                                        isBleSynchroning = true;
                                        startGetCacheData();

                                        // Stop the refresh animation if no data arrives before the timeout.
                                        mSwipeLayout.postDelayed(reflashRunnable, 60000);
                                    }
                                }

                                // On server failure the animation is stopped almost at once,
                                // through the same runnable the sync timeout uses.
                                @Override
                                public void OnFail(String failString) {
                                    // 通知 RefreshLayout 我完成了加载
                                    mSwipeLayout.postDelayed(reflashRunnable, 100);
                                }
                            });
                }
            });
        }
        RefreshHeader header = new RefreshHeader(this);
        // The header is attached outside the null check above, so the id_pull_Refresh view has to
        // exist in activity_main.
        mSwipeLayout.setRefreshHeader(header);

        circleView = (CircleView) findViewById(R.id.main_circleView);
        circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The circle requests a fresh step reading and also opens SportActivity.
                reflashStepsByBle();
                Intent intent = new Intent();
                intent.setClass(MainActivity.this,SportActivity.class);
                startActivity(intent);
            }
        });

        circleView.setGradual(false);//不改变颜色内部渐变
        circleView.setStrokeWidth(30);//整个圆弧的宽度，就是画笔的宽度
        circleView.setStrokeGrap(3);//外圆环和进度条的距离
        mStepsTextView=(TextView) findViewById(R.id.steps_text);
        mDistanceKalText = (TextView) findViewById(R.id.dist_kal_text);

        add_watch_area = findViewById(R.id.add_watch_area);
        add_watch_area.setOnClickListener(clickListener);

        personal_info_area = findViewById(R.id.personal_info_area);
        personal_info_area.setOnClickListener(clickListener);

        sport_help_area = findViewById(R.id.sport_help_area);
        mSportTimeLenTX=(TextView) findViewById(R.id.sport_time_len);
        mSportTimeFromToTX=(TextView) findViewById(R.id.sport_time_fromto);
        mSportStepsTX= findViewById(R.id.sport_steps);
        mSportDisTX= findViewById(R.id.sport_distance);
        mSportCkalTX= findViewById(R.id.sport_consumes);
        sport_help_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this,SportHelpActivity.class);
                startActivity(intent);
            }
        });

        bp_help_area = findViewById(R.id.bp_help_area);
        mBpIcon= findViewById(R.id.bpIcon);
        mBmpResultTX=(TextView) findViewById(R.id.bmp_result);
        mBmpTimeTX=(TextView) findViewById(R.id.bmp_time);
        mBmpSpTX=(TextView) findViewById(R.id.bmp_sp);
        mBmpDpTX=(TextView) findViewById(R.id.bmp_dp);
        mBmpHeatrateTX=(TextView) findViewById(R.id.bmp_heatrate);
        mHeatrateResultTX=(TextView) findViewById(R.id.heatrate_result);
        mHeatrateTimeTX=(TextView) findViewById(R.id.heatrate_time);
        bp_help_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this,BPHelpActivity.class);
                startActivity(intent);
            }
        });

        sleep_help_area = findViewById(R.id.sleep_help_area);
        stackChart=(StackChart) findViewById(R.id.stackChart);
        sleep_totalTime = findViewById(R.id.sleep_totalTime);
        deep_totalTime = findViewById(R.id.deep_totalTime);
        sleep_help_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this,SleepHelpActivity.class);
                startActivity(intent);
            }
        });

        // Runs before bindService so user_id and isNeedAutoReconnect are already set when
        // onServiceConnected reads them; user_id is also sent as refUserID.
        getUserDataAndReflashScreen(getIntent());

        // 启动蓝牙服务
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        gattServiceIntent.putExtra("refUserID", user_id);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

    }

    /**
     * Ends a refresh: clears isBleSynchroning, finishes the header animation and removes any
     * pending reflashRunnable so an old 60 s timeout cannot fire later. Called from the disconnect
     * and sync-stop broadcasts, the refresh callbacks and reflashRunnable itself.
     */
    private void stopReflashLayout(){
        isBleSynchroning = false;
        Log.d("stopReflashLayout","isBleSynchroning = " + isBleSynchroning);
        if(mSwipeLayout != null)
            mSwipeLayout.refreshComplete();
        mSwipeLayout.removeCallbacks(reflashRunnable);
    }

    //监听服务的状态
    public boolean isNotificationListenerActived() {
        // True when this package is among the enabled notification-listener packages reported by
        // NotificationManagerCompat.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages (this);
        return packageNames.contains(getPackageName ());
    }

    /**
     * Disable and re-enable the notification listener component so the system rebinds it
     */
    private void toggleNotificationListenerService() {
        // Both calls pass DONT_KILL_APP, so changing the NotificationReceiver18 component state
        // does not stop the running app.
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationReceiver18.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationReceiver18.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * 获取状态栏通知权限
     */
    private void showNotifiListnerPrompt(){
        // Uses CustomInputDialog as a message box. The text input row is hidden and the unit text
        // carries the prompt. OK dismisses and opens the notification-listener settings; cancel
        // goes to the shared dialogOnNegativeListener. The width is set after show(), to screen
        // width minus 50 pixels.
        dialog = new CustomInputDialog(this);
        dialog.setDialogTitle(getResources().getString(R.string.notificationlistener_prompt_title));
        dialog.setUnit(getResources().getString(R.string.notificationlistener_prompt_content));
        editTextLL = dialog.getEditTextLL();
        editTextLL.setVisibility(View.GONE);

        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity.this.startActivity(NOTIFICATION_LISTENER_INTENT);
            }
        });

        dialog.setOnNegativeListener(dialogOnNegativeListener);

        dialog.show();
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        params.width = ScreenUtils.getScreenWidth(MainActivity.this) - 50;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 获取辅助功能权限
     */
    private void showAccessibilityPrompt(){
        // Same dialog layout as the notification-listener prompt, but OK opens the accessibility
        // settings; it is used below API 18.
        dialog = new CustomInputDialog(this);
        dialog.setDialogTitle(getResources().getString(R.string.accessibility_prompt_title));
        dialog.setUnit(getResources().getString(R.string.accessibility_prompt_content));
        editTextLL = dialog.getEditTextLL();
        editTextLL.setVisibility(View.GONE);

        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity.this.startActivity(ACCESSIBILITY_INTENT);
            }
        });

        dialog.setOnNegativeListener(dialogOnNegativeListener);

        dialog.show();
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        params.width = ScreenUtils.getScreenWidth(MainActivity.this) - 50;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Fills the exercise card from SportDAO's last record, using the cached userHeight and
     * userWeight. A null or empty map leaves the card unchanged, and any exception is logged. The
     * date is cut to its first ten characters with dashes turned to dots, then followed by the
     * start~end times.
     */
    private void updateNewExercise(){
        try {
            Map<String,Object> exerciseMap = SportDAO.getInstance(MainActivity.this).
                    getLastSportRecord(user_id, userHeight,userWeight);
            if(exerciseMap != null && exerciseMap.size()>0){

                sport_help_area.setVisibility(View.GONE);
                sport_area.setVisibility(View.VISIBLE);

                mSportTimeLenTX.setText(getResources().getString(R.string.exercise) + " " +
                        exerciseMap.get("sportTimeLen") + " " + getResources().getString(R.string.minutes));
                mSportTimeFromToTX.setText(exerciseMap.get("date").toString().
                        substring(0,10).replace("-",".") + " " + exerciseMap.get("startTime")
                        + "~" + exerciseMap.get("endTime"));
                mSportStepsTX.setText(String.valueOf(exerciseMap.get("sportSteps")));
                mSportDisTX.setText(String.valueOf(exerciseMap.get("km")));
                mSportCkalTX.setText(String.valueOf(exerciseMap.get("kcal")));
            }
        } catch (Exception e) {
            Log.d("updateNewExercise",e.getMessage());
        }
    }

    /**
     * Fills the blood-pressure and heart-rate card from the newest BPHRDAO record. The map
     * supplies colors, an icon resource and description texts, which are cast directly to int
     * where needed. The time is cut to sixteen characters (date, hours and minutes) with dashes
     * replaced by dots. Failures, including a value of the wrong type, are only logged.
     */
    private void updateNewBmpDynamicHR(){
        try {

            Map<String,Object> BmpHrMap = BPHRDAO.getInstance(MainActivity.this).
                    getTheLastBpData(this.user_id);
            if(BmpHrMap != null && BmpHrMap.size() > 0){

                bp_help_area.setVisibility(View.GONE);
                bp_area.setVisibility(View.VISIBLE);
                ecg_area.setVisibility(View.VISIBLE);

                mBmpResultTX.setTextColor((int)BmpHrMap.get("color"));
                mBmpResultTX.setText(String.valueOf(BmpHrMap.get("desc")));
                mBpIcon.setImageResource((int)BmpHrMap.get("bpicon"));
                mBmpTimeTX.setText(BmpHrMap.get("time").toString().substring(0,16).replace('-','.'));
                mBmpSpTX.setText(String.valueOf(BmpHrMap.get("sp")));
                mBmpDpTX.setText(String.valueOf(BmpHrMap.get("dp")));
                mBmpHeatrateTX.setText(String.valueOf(BmpHrMap.get("hr")));
                mHeatrateResultTX.setTextColor((int)BmpHrMap.get("hr_color"));
                mHeatrateResultTX.setText(String.valueOf(BmpHrMap.get("hr_desc")));
                mHeatrateTimeTX.setText(BmpHrMap.get("time").toString().substring(0,16).replace('-','.'));
            }
        } catch (Exception e) {
            Log.d("updateNewBmpDynamicHR",e.getMessage());
        }
    }

    /**
     * Fills the HRV card from HrvDAO's last record and has no try/catch, unlike the other card
     * loaders. The time is shown as its first sixteen characters with dots, and the health_area
     * click handler later turns the first ten back into a dashed date.
     */
    private void getHrvLastData()
    {
        Map<String,String> map= HrvDAO.getInstance(this).getLastHrvRecord(this.user_id);
        if(map!=null && map.size()>0)
        {
            health_area.setVisibility(View.VISIBLE);
            health_area_null.setVisibility(View.GONE);
            health_tired.setText(map.get("fatigue"));
            health_pressure.setText(map.get("press"));
            health_value.setText(map.get("hrv"));
            health_time.setText(map.get("time").
                    substring(0,16).replace('-','.'));
        }
    }

    /**
     * Draws the sleep card for the latest date that has sleep records. Each segment becomes a
     * StackData of its minutes, colored by status. The total shown is light (1) plus deep (2)
     * minutes; status 0 segments are drawn but not counted. For example, segments 1/200, 2/90,
     * 0/15, 1/100 give 390 minutes, which are passed to getMinute2Time.
     */
    private void getCurrentDay_Sleep(){
        try {

            String currentDate=SleepDAO.getInstance(MainActivity.this).getRecordMaxDate(user_id);
            stackChart.setPanning(0, 5, 10, 20);//设置Y刻度开始，步长和间距

            List<String> label = new ArrayList<>();
            List<StackData> stackDatas = new ArrayList<>();

            List<SleepInfo> sleepInfoList= SleepDAO.getInstance(MainActivity.this).getSleep_day(user_id,currentDate,currentDate);

            Long deepMinute=0L;
            Long lightSleep=0L;

            for (SleepInfo s:sleepInfoList) {

                if(s.getStatus()==1){
                    stackDatas.add(new StackData(s.getMinute().floatValue(),Color.parseColor("#D18CE7")));

                    lightSleep=lightSleep+s.getMinute();
                }
                else if(s.getStatus()==2){
                    stackDatas.add(new StackData(s.getMinute().floatValue(), Color.parseColor("#AD42D0")));

                    deepMinute=deepMinute+s.getMinute();
                }
                else if(s.getStatus()==0){
                    stackDatas.add(new StackData(s.getMinute().floatValue(),Color.parseColor("#E48E29")));

                }
            }

            stackChart.setLabels(label);
            stackChart.setStackData(stackDatas);


            // With records, the times of the first and last entries give the HH:mm labels
            // (characters 11 to 15 of the datetime). Without records the total reads 0, and the
            // card visibility is left as the caller set it. In both cases deep_totalTime receives
            // the record date with dots, not a duration.
            if(sleepInfoList.size()>0)
            {
                String startTime= sleepInfoList.get(0).getTime();
                String endTime= sleepInfoList.get(sleepInfoList.size()-1).getTime();

                label.add(startTime.substring(11,16));
                label.add(endTime.substring(11,16));

                sleep_help_area.setVisibility(View.GONE);
                sleep_area.setVisibility(View.VISIBLE);

                Long[] sleepTime = TimeUtils.getMinute2Time(deepMinute + lightSleep);
                String sleepString = String.format(getResources().getString(R.string.sleep_data_display),
                        sleepTime[0], sleepTime[1]);
                sleep_totalTime.setText(sleepString);

                deep_totalTime.setText(currentDate.replace('-','.'));
            }else {
                String sleepString = String.format(getResources().getString(R.string.sleep_data_display),
                        0,0);
                sleep_totalTime.setText(sleepString);

                deep_totalTime.setText(currentDate.replace('-','.'));
            }


        } catch (Exception e) {
            Log.d("getCurrentDay_Sleep",e.getMessage());
        }

    }

    /**
     * A new launch intent reloads the user and the cards. If its needAutoRect extra is true, the
     * reconnect happens here with sync state 1, because onServiceConnected handles the flag only
     * when binding completes.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        Log.d("MainActivity","--------onNewIntent-------isNeedAutoReconnect = " + isNeedAutoReconnect);
        getUserDataAndReflashScreen(intent);
        if(isNeedAutoReconnect) {
            isNeedAutoReconnect = false;
            autoConnectDeviceInMainScr(1);
        }
    }

    /**
     * Registers the GATT receiver (not exported on API 33 and later) and sets the header and
     * add-watch card from the connection state. It then schedules a reconnect, shows the
     * personal-info card while the user data check fails, redraws the goal circle if a target
     * change is pending, and asks for a step count.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.fenvofen.ble.ACTION_DATA_AVAILABLE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, intentFilter);
        }
        if(BleDeviceUtil.isDeviceConnected()){
            add_watch_area.setVisibility(View.GONE);
            btnLeft.setImageResource(R.drawable.bt_device_connect);
        }else {
            //Use this check to determine whether BLE is supported on the device. Then you can
            //selectively disable BLE-related features.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                finish();
            }
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            // Reread on each resume while disconnected, so a device added or removed on another
            // screen shows up on return.
            getBtAddressFormDeviceTable();
            if(mDeviceAddress == null || mDeviceName == null
                    || mDeviceAddress.equals("") || mDeviceName.equals("")){
                add_watch_area.setVisibility(View.VISIBLE);
                btnLeft.setImageResource(R.drawable.add);
            } else{
                add_watch_area.setVisibility(View.GONE);
                btnLeft.setImageResource(R.drawable.bt_device_disconnect);
                // A reconnect with sync state 0 is posted 350 ms later, only when a device is
                // stored and the adapter exists and is on. autoConnectDeviceInMainScr still does
                // nothing until the service is bound.
                if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            autoConnectDeviceInMainScr(0);
                        }
                    }, 350);
                }
            }
        }

        // The personal-info card stays visible while UserDAO.checkData returns false; the same
        // check gates clickListener.
        if(!UserDAO.getInstance(this).checkData(user_id))
            personal_info_area.setVisibility(View.VISIBLE);
        else
            personal_info_area.setVisibility(View.GONE);

        if(isSportTargetChange){
            isSportTargetChange = false;
            ConfigData = ConfigDAO.getInstance(this).getConfigData( user_id);
            if (ConfigData.get("step") != null && !ConfigData.get("step").equals("")) {
                double stepConfig = Double.valueOf(ConfigData.get("step"));
                float currentDegree;
                // The ratio steps / target is passed to the circle: 4000 steps with a target of
                // 8000 give 0.5. No steps, or no stored target, gives 0.
                if(OldSteps > 0) {
                    currentDegree = (float)(OldSteps/stepConfig);
                    circleView.setCurrentDegree(currentDegree);
                }else {
                    currentDegree = 0;
                    circleView.setCurrentDegree(currentDegree);
                }
            }else{
                float currentDegree = 0;
                circleView.setCurrentDegree(currentDegree);
            }
        }

        // Asks a connected device for its current steps each time the screen returns.
        reflashStepsByBle();
    }

    @Override
    protected void onPause() {
        Log.d("MainActivity","-------onPause-------");
        super.onPause();
        // Step notifications are turned off only when a device is connected and the service is
        // bound. The receiver is unregistered on every pause, matching its registration in every
        // onResume.
        if (BleDeviceUtil.isDeviceConnected() && bluetoothLeService != null) {
            BluetoothLeRequstUtil.getInstance(this,bluetoothLeService).stepNotifyDisableRequst();
        }
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        Log.d("MainActivity","-------onDestroy-------");
        super.onDestroy();
        // Pairs with bindService in onCreate; the service field is then cleared.
        unbindService(mServiceConnection);
        if(bluetoothLeService != null)
            bluetoothLeService = null;
    }

    /**
     * Back opens the home screen with a MAIN/HOME intent instead of finishing this activity, so
     * the activity and its binding are not torn down here.
     */
    @Override
    public void onBackPressed() {
        Intent MyIntent=new Intent(Intent.ACTION_MAIN);
        MyIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(MyIntent);
    }

    /**
     * 获取公里数(不是仅从步行来的)
     * 根据身高步数计算出的行走距离，保留一位小数
     */
    private double get_sport_km(double steps) {
        double km = 0;
        if (application.getCurrentUser().getUser_height() != null) {
            int userheight = application.getCurrentUser().getUser_height();
            // Stride is height in metres × 0.45, and distance is steps × stride / 1000, rounded to
            // one decimal through an English-locale format so the decimal point parses back.
            // Height 160 cm gives a 0.72 m stride, and 5000 steps give 3.6 km. A null height
            // yields 0.
            double s = userheight / 100.0 * 0.45;
            km = steps * s / 1000;
            String kmtemp = String.format(Locale.ENGLISH, "%.1f", km);
            km = Double.valueOf(kmtemp);
        }
        return km;
    }

    /**
     * 获取公里数(从步行来的)
     * 根据身高步数计算出的行走距离
     */
    private double get_sport_km1(double steps) {
        double km = 0;
        if (application.getCurrentUser().getUser_height() != null) {
            int userheight = application.getCurrentUser().getUser_height();
            double s = userheight / 100.0 * 0.45;
            // Same distance formula without rounding; get_sport_calories uses it so calories are
            // not built on a rounded distance.
            km = steps * s / 1000;
            return km;
        }
        return km;
    }

    /**
     * Calories from body weight and walking distance, rounded to one decimal
     */
    private double get_sport_calories(double steps) {
        double calories = 0;
        if (application.getCurrentUser().getUser_weight() != null) {
            int userweight = application.getCurrentUser().getUser_weight();
            double km = get_sport_km1(steps);
            // Calories are weight × unrounded km × 1.036, rounded to one decimal: 60 kg and 3.6 km
            // give 223.776, stored as 223.8. A null weight yields 0.
            calories = userweight * km * 1.036;
            String calorietemp = String.format(Locale.ENGLISH, "%.1f", calories);
            calories = Double.valueOf(calorietemp);
            return calories;
        }
        return calories;
    }

    /**
     * 刷新首页数据
     */
    private void onReflash(int steps) {
        // Redraws the step card and goal circle for a new count. Unlike
        // getUserDataAndReflashScreen, it takes the target from the cached ConfigData rather than
        // the database.
        if(OldSteps != steps) {
            // Get steps from db when steps decreased.
            if(steps < OldSteps) {
                // A device count lower than the one shown is checked against today's database
                // count, and the larger value wins. Example: shown 1200, device 300, database
                // 1150, so 1150 is displayed and kept in OldSteps.
                int databaseSteps = PedometerDAO.getInstance(this).getStepData(user_id, TimeUtils.getCurrentDate());
                if (databaseSteps > steps)
                    steps = databaseSteps;
            }

            // Zero steps use the line_bg color; any other count uses the green font color.
            if (steps == 0)
                mStepsTextView.setTextColor(getResources().getColor(R.color.line_bg));
            else
                mStepsTextView.setTextColor(getResources().getColor(R.color.colorFont_green));

            mStepsTextView.setText("" + steps);

            double sport_km;
            double sport_kcal;
            //计算里程
            sport_km = get_sport_km(steps);
            //计算卡路里
            if(sport_km >= 0.1) {
                sport_kcal = get_sport_calories(steps);
            }
            else {
                sport_km = 0;
                sport_kcal = get_sport_calories(steps);
            }

            String kmText = sport_km >= 0.1 ? String.valueOf(sport_km) : "0";
            String calText = sport_kcal >= 0.1 ? String.valueOf(sport_kcal) : "0";

            String distKalString = String.format(getResources().getString(R.string.dist_kal_unit), kmText, calText);
            mDistanceKalText.setText(distKalString);

            // The goal circle gets steps / target from ConfigData. With no "step" entry, the user
            // is asked to set a target and the circle is left as it was.
            if (ConfigData.get("step") != null && !ConfigData.get("step").equals("")) {
                double stepConfig = Double.valueOf(ConfigData.get("step"));
                float currentDegree = (float)(steps/stepConfig);
                circleView.setCurrentDegree(currentDegree);
            }else{
                ToastUtils.show(MainActivity.this,R.string.please_setting_sport_target);
            }
        }

        // Assigned even when nothing changed, so the next broadcast is compared with the value
        // actually displayed.
        OldSteps = steps;
    }

    /**
     * Sends a step-read request only when a device is connected and the service is bound;
     * otherwise it does nothing.
     */
    private void reflashStepsByBle(){
        if(BleDeviceUtil.isDeviceConnected() && bluetoothLeService != null)
            BluetoothLeRequstUtil.getInstance(this,bluetoothLeService).startStepsReadRequst();

    }

    private void startGetCacheData(){
        Log.d("startGetCacheData","DeviceIsConnected =  " + BleDeviceUtil.isDeviceConnected()
                + " bluetoothLeService = " + ((bluetoothLeService != null)? 1:"0"));
        if(BleDeviceUtil.isDeviceConnected() && bluetoothLeService != null){
            Handler handler = new Handler();
            // The heart-rate cache request is posted 200 ms later. It is the only request sent
            // from here for a pull-to-refresh sync, which ends with the sync-stop broadcast or the
            // 60 s timeout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothLeRequstUtil.getInstance(MainActivity.this, bluetoothLeService)
                            .startGetHeatrateCacheDataTimesRequst();
                }
            }, 200);
        }
    }

    /**
     * Installs one listener per kind of device report. Most record listeners share a shape. They
     * read the device id and keep records whose time passes TimeUtils.isValidDate (or, for steps,
     * is not the all-zero value) and for which compare_date(getDateTimePlus(now, 1), time) is zero
     * or more. They store the kept records, and when the network is up they start a thread that
     * fetches the last upload date and uploads from it.
     */
    private void initBleCallback() {

        // Monitor device step cache data listener
        bluetoothLeService.setStepCacheDataListener(stepData -> {
            // The device id is read once per batch and stored with each record.
            String device_id = UserDeviceDAO.getInstance(MainActivity.this).getBtDeviceId();
            for (HashMap<String, String> tempData : stepData) {
                // Skips records stamped with the all-zero datetime, then applies the same time
                // bound as the other listeners.
                if(!tempData.get("datetime")
                        .equals("0000-00-00 00:00:00")
                        && TimeUtils.compare_date(TimeUtils.getDateTimePlus(
                        TimeUtils.getCurrentDateTime(), 1), tempData.get("datetime")) >= 0) {

                    Log.d("onSaveStepCacheData", "保存--------BLE_STEPS_CACHE_DATA--------"
                            + tempData.get("datetime"));
                    // Steps, walk time and run time are parsed as integers; a non-numeric value
                    // throws out of the listener and ends the loop.
                    PedometerDAO.getInstance(MainActivity.this).addPedometerData(user_id,
                            device_id, Integer.parseInt(tempData.get("steps")),
                            Integer.parseInt(tempData.get("walk_time")),
                            Integer.parseInt(tempData.get("run_time")),
                            tempData.get("datetime"));
                }

            }

            // The upload runs on a new thread: getLastUploadDate supplies a date, and
            // getPedometerData_Upload is called with it and the user's height and weight. No card
            // message is posted for steps.
            if (VolleyUtils.isNetworkAvailable(MainActivity.this)){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PedometerDAO.getInstance(MainActivity.this)
                                .getLastUploadDate(new PedometerDAO.IonSuccessListener() {
                                    @Override
                                    public void OnSuccess(String date) {
                                        PedometerDAO.getInstance(MainActivity.this)
                                                .getPedometerData_Upload(user_id, application.getCurrentUser().getUser_height(),
                                                application.getCurrentUser().getUser_weight(), date);
                                    }
                                });

                    }
                }).start();
            }
        });

        // Monitor device sleep data callback listener
        bluetoothLeService.setRecvSleepDataListener(sleepData -> {
            Log.d("onSaveSleepCacheData", "保存--------BLE_SLEEP_CACHE_DATA--------count:" + sleepData.size());
            String device_id = UserDeviceDAO.getInstance(MainActivity.this).getBtDeviceId();
            for (HashMap<String, String> tempData : sleepData) {
                String date = tempData.get("datetime");
                Log.d("onSaveSleepCacheData", "-------------------------->" + date);
                if (TimeUtils.isValidDate(date)
                        && TimeUtils.compare_date(TimeUtils.getDateTimePlus(
                        TimeUtils.getCurrentDateTime(), 1), date) >= 0) {
                    // MM holds characters 11 and 12 of the datetime, which is the hour in a
                    // yyyy-MM-dd HH:mm:ss string. Hours 10 to 19 are skipped. Hours 20 to 23 have
                    // their date moved by getDateTimePlus(date, 1), and earlier hours keep theirs.
                    // The original datetime is stored alongside this adjusted value. A record at
                    // 22:00 is filed under the shifted date, one at 03:00 under its own, and one
                    // at 15:00 not at all.
                    int MM = Integer.valueOf(date.substring(11,13));
                    if(MM <= 19 && MM >= 10 )
                        continue;

                    if(MM > 19)
                        date = TimeUtils.getDateTimePlus(date, 1);

                    SleepDAO.getInstance(MainActivity.this)
                            .addSleepData(this.user_id, device_id,
                                    Integer.parseInt(tempData.get("sleepStatus")),
                                    tempData.get("datetime"), date);

                    Log.d("sleep",tempData.get("datetime") + " status:" + tempData.get("sleepStatus") + " date:" + date);
                }
            }
            // The sleep card is redrawn through mUpdateHandler on the main thread, even when no
            // record was kept.
            Message msg = mUpdateHandler.obtainMessage();
            msg.what = MGS_TEXT_VIEW_UPDATE_SLEEP;
            mUpdateHandler.sendMessage(msg);

            if (VolleyUtils.isNetworkAvailable(MainActivity.this)){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SleepDAO.getInstance(MainActivity.this)
                                .getLastUploadDate(new SleepDAO.IonSuccessListener() {
                                    @Override
                                    public void OnSuccess(String date) {
                                        SleepDAO.getInstance(MainActivity.this)
                                                .getSleepData_Upload(user_id, date);
                                    }
                                });

                    }
                }).start();
            }

        });

        // Monitor hrv rec(health) data callback listener
        bluetoothLeService.setRecvHHDataListener(HHData -> {
            Log.d("onSaveHRVData", "保存--------BLE_HeartHealth_CACHE_DATA--------");
            String device_id = UserDeviceDAO.getInstance(MainActivity.this).getBtDeviceId();
            for (HashMap<String, String> tempData : HHData) {
                String time = tempData.get("datetime");
                Log.d("onSaveHRVData", "-------------------------->" + time);
                if (TimeUtils.isValidDate(time)
                        && TimeUtils.compare_date(TimeUtils.getDateTimePlus(
                        TimeUtils.getCurrentDateTime(), 1), time) >= 0) {
                    // Fatigue, pressure and dynamic values are stored as strings under the record
                    // time; no numeric parsing happens here.
                    HrvDAO.getInstance(MainActivity.this)
                            .addHrvRecordData(this.user_id, device_id, tempData.get("fatigueData"),
                                    tempData.get("pressureData"), tempData.get("dynamicData"), time);
                }
            }

            Message msg = mUpdateHandler.obtainMessage();
            msg.what = MGS_TEXT_VIEW_UPDATE_HH_TARGET;
            mUpdateHandler.sendMessage(msg);

            if (VolleyUtils.isNetworkAvailable(MainActivity.this)){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HrvDAO.getInstance(MainActivity.this).
                                getLastUploadDate(new HrvDAO.IonSuccessListener() {
                                    @Override
                                    public void OnSuccess(String date) {
                                        HrvDAO.
                                                getInstance(MainActivity.this).
                                                getUploadHrvData(user_id, date);
                                    }
                                });
                    }
                }).start();
            }
        });

        // Monitor device heartheat cache data callback listener
        bluetoothLeService.setRecvHeatrateDataListener(heatRateData -> {

            Log.d("onSaveHeatrateData", "保存--------BLE_HEATRATE_CACHE_DATA--------");
            String device_id = UserDeviceDAO.getInstance(MainActivity.this).getBtDeviceId();

            String birthday = application.getCurrentUser().getUser_birthday();
            try{
                // Age is computed from the birthday once per batch, and each reading's status is
                // DynamicHRDAO.getSportIntensity(age, rate). All rows go to addDHRData in one
                // call, so a bad birthday or a non-numeric rate skips the whole batch and is
                // logged, while the upload below still runs. No time filter is applied and no card
                // update is posted.
                int age = TimeUtils.getAgeByBirthday(birthday);
                List<ContentValues> valuesList = new ArrayList<>();
                for (HashMap<String, String> tempData : heatRateData) {
                    ContentValues cv = new ContentValues();
                    cv.put("user_id", user_id);
                    cv.put("device_id", device_id);
                    int dhr = Integer.parseInt(tempData.get("heatrate"));
                    cv.put("dhr_data", dhr);
                    cv.put("uuid", tempData.get("uuid"));
                    cv.put("status", DynamicHRDAO.getInstance(MainActivity.this).getSportIntensity(age,dhr));
                    cv.put("rec_time", tempData.get("datetime"));
                    valuesList.add(cv);
                }

                DynamicHRDAO.getInstance(MainActivity.this).addDHRData(valuesList);
            }catch (Exception e){
                Log.e("onSaveHeatrateData", e.getMessage());
            }

            if (VolleyUtils.isNetworkAvailable(MainActivity.this)){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DynamicHRDAO.getInstance(MainActivity.this).
                                getLastUploadDate(new DynamicHRDAO.IonSuccessListener() {
                                    @Override
                                    public void OnSuccess(String date) {
                                        DynamicHRDAO.
                                                getInstance(MainActivity.this).
                                                getUploadDHRData(user_id, date);
                                    }
                                });
                    }
                }).start();
            }

        });

        // Monitor device sport data callback listener
        bluetoothLeService.setExerciseDataListener(exerciseData -> {

            Log.d("onSaveSportData", "保存--------BLE_EXERCISE_CACHE_DATA--------");
            String device_id = UserDeviceDAO.getInstance(MainActivity.this).getBtDeviceId();
            for (HashMap<String, String> tempData : exerciseData) {
                String time = tempData.get("starttime");
                Log.d("onSaveSportData", "-------------------------->" + time);
                if (TimeUtils.isValidDate(time)
                        && TimeUtils.compare_date(TimeUtils.getDateTimePlus(
                        TimeUtils.getCurrentDateTime(), 1), time) >= 0) {

                    // timelen and sportsteps are parsed before the filter below. The stored record
                    // also carries the user's current height and weight.
                    int timeLen = Integer.parseInt(tempData.get("timelen"));
                    int step = Integer.parseInt(tempData.get("sportsteps"));
                    Log.d("onSaveSportData",
                            "保存--------timeLen= " + String.valueOf(timeLen)
                                    + "--------step= " + String.valueOf(step));

                    // Keep only records with a positive duration and more than 50 steps
                    if (timeLen > 0 && step > 50) {

                        SportDAO.getInstance(MainActivity.this).addSportRecordData(this.user_id,
                                application.getCurrentUser().getUser_height(),
                                application.getCurrentUser().getUser_weight(),
                                device_id,
                                step,
                                timeLen,
                                time);
                    }
                }

            }

            // Posted after the loop, so the exercise card reloads even when every record was
            // filtered out.
            Message msg = mUpdateHandler.obtainMessage();
            msg.what = MGS_TEXT_VIEW_UPDATE_EXERCISE;
            mUpdateHandler.sendMessage(msg);

            // Upload sport data
            if (VolleyUtils.isNetworkAvailable(MainActivity.this)){

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SportDAO.getInstance(MainActivity.this)
                                .getLastUploadDate(new SportDAO.IonSuccessListener() {
                                    @Override
                                    public void OnSuccess(String date) {
                                        SportDAO.getInstance(MainActivity.this).
                                                getUploadSportData(user_id, date);
                                    }
                                });

                    }
                }).start();
            }
        });


        // Monitor device blood cache data callback listener
        bluetoothLeService.setRecvBloodDataListener(
                (bloodData, ecgData, isRealTime) -> {

                    Log.d("onSaveBloodData", "保存--------BLE_BLOOD_CACHE_DATA--------");
                    String device_id = UserDeviceDAO.getInstance(MainActivity.this).getBtDeviceId();

                    // No time filter here: every blood record is stored, each with the bytes of
                    // the same ecgData string, with null and false as the last two arguments.
                    // isRealTime is not read.
                    for (HashMap<String, String> tempData : bloodData) {

                        BPHRDAO.getInstance(MainActivity.this).
                                addBPHRData(user_id,
                                        device_id,
                                        Integer.parseInt(tempData.get("blood_dp")),
                                        Integer.parseInt(tempData.get("blood_sp")),
                                        Integer.parseInt(tempData.get("blood_hr")),
                                        ecgData.getBytes(),
                                        tempData.get("datetime"),
                                        null,
                                        false);
                    }

                    Message msg = mUpdateHandler.obtainMessage();
                    msg.what = MGS_TEXT_VIEW_UPDATE_BMP_HEATRATE;
                    mUpdateHandler.sendMessage(msg);

                    // Upload blood data
                    if (VolleyUtils.isNetworkAvailable(MainActivity.this)){

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The upload is a single setUploadData call for the user, without
                                // the last-upload-date lookup the other kinds use.
                                BPHRDAO.getInstance(MainActivity.this).setUploadData(user_id);
                            }
                        }).start();
                    }
                });


        // Only logs the length of the service's ECG buffer; the ECG bytes are saved by the blood
        // listener.
        bluetoothLeService.setRecvEcgDataEndListener((ecgData, isRealTime)  -> {

            Log.d("onSaveEcgData","saveEcgDataTest--ecg_data--recvStringBuffer.length = "
                    + bluetoothLeService.mRecvECGStringBuffer.length());
        });

        bluetoothLeService.setRecvLangDataListener((supportLangData, currLang) -> {

            int listIndex = 0; // Index of language list which has support language
            // supportLangData is read as a 32-bit mask from the highest bit down. Bit 31 maps to
            // language_type[0], bit 30 to [1], and so on, for at most as many bits as the array
            // has entries.
            int bitLen = Integer.BYTES * 8;
            String[] arrayList = getResources().getStringArray(R.array.language_type);
            String currLangStr = "";

            // The highest bit maps to the first language in the list
            for(int i = bitLen - 1; i >= 0 && arrayList.length >= bitLen - i; i --){
                // Every listed language row gets its support flag. Supported rows also get
                // list_index numbered 0, 1, 2 in order, while unsupported rows keep their old
                // list_index. With three languages and bits 31 and 29 set, entries 0 and 2 get
                // list_index 0 and 1, and entry 1 gets support 0.
                int support = (supportLangData >> i) & 1;

                ContentValues cv = new ContentValues();
                cv.put("support", support);
                if(support == 1) {
                    // currLang is compared with the array position, not with list_index: in the
                    // example above, currLang 2 selects language_type[2].
                    if(currLang == bitLen - i -1)
                        currLangStr = arrayList[bitLen - i - 1];
                    cv.put("list_index", listIndex);
                    listIndex++;
                }

                SqliteUtils.getInstance(getApplicationContext())
                        .update("language", cv, "lang_str=?", new String[]{arrayList[bitLen - i - 1]});
            }

            // The current language is written to the config only when it matched a supported
            // entry.
            if(!currLangStr.equals("")){
                ConfigDAO.getInstance(MainActivity.this).set_sport_language(user_id, currLangStr, new ConfigDAO.ICallBackListener() {
                    @Override
                    public void onRefresh() {
                        Log.d("onSaveLangData", "---------- Curr_lang index is : " + currLang);
                    }
                });
            }

        });

        bluetoothLeService.setRecvSwVersionDataListener((result, type) -> {

            SharedPreferences.Editor devideVersionSPEdit = getSharedPreferences("deviceVersion",
                    Context.MODE_PRIVATE).edit();
            // Each report type goes to its own key in the deviceVersion preferences: version,
            // manufacturer, mode and serial_number map to device_version, device_client,
            // device_model and device_imei. Other types write nothing, and commit() then saves an
            // empty edit.
            if(type.equals("version")){
                devideVersionSPEdit.putString("device_version", result);
            }else if(type.equals("manufacturer"))
                devideVersionSPEdit.putString("device_client", result);
            else if(type.equals("mode"))
                devideVersionSPEdit.putString("device_model", result);
            else if(type.equals("serial_number"))
                devideVersionSPEdit.putString("device_imei", result);

            devideVersionSPEdit.commit();

        });

        bluetoothLeService.setRecvBatteryDataListener(batteryPercentage -> {
            SharedPreferences.Editor batterySPEdit = getSharedPreferences("battery",
                    Context.MODE_PRIVATE).edit();
            // The battery percentage is kept under bat_level in the battery preferences and
            // written synchronously by commit().
            batterySPEdit.putInt("bat_level", batteryPercentage);
            batterySPEdit.commit();
        });

        // Recv step target report command
        bluetoothLeService.setRecvStepTargetCallback((stepTarget) -> {

            // A target reported by the device is inserted as a new config row with key "step" and
            // the current time in milliseconds as mt. The message then only marks
            // isSportTargetChange, so the circle uses the new target at the next onResume.
            ContentValues cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("key", "step");
            cv.put("value", "" + stepTarget);
            cv.put("mt", new Date().getTime());
            SqliteUtils.getInstance(getApplicationContext())
                    .insert("config", cv);

            Message msg = mUpdateHandler.obtainMessage();
            msg.what = MGS_TEXT_VIEW_UPDATE_STEP_TARGET;
            mUpdateHandler.sendMessage(msg);
        });

    }

    /**
     * Shared finish runnable: posted with 60000 ms after a sync starts and with 100 ms on server
     * failure, and removed again by stopReflashLayout.
     */
    Runnable reflashRunnable = new Runnable() {
        @Override
        public void run() {
            stopReflashLayout();
        }
    };

    /**
     * Shared cancel action for both permission prompts; it dismisses whichever dialog was created
     * last.
     */
    View.OnClickListener dialogOnNegativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(dialog != null)
                MainActivity.this.dialog.dismiss();
        }
    };

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it runs
     * on the main thread's looper. The data listeners reach the card views through these codes.
     */
    Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MGS_TEXT_VIEW_UPDATE_EXERCISE:
                    updateNewExercise();
                    break;
                case MGS_TEXT_VIEW_UPDATE_BMP_HEATRATE:
                    updateNewBmpDynamicHR();
                    break;
                case MGS_TEXT_VIEW_UPDATE_SLEEP:
                    getCurrentDay_Sleep();
                    break;
                // Does not redraw the circle; the new target is read from the database in the next
                // onResume.
                case MGS_TEXT_VIEW_UPDATE_STEP_TARGET:
                    isSportTargetChange = true;
                    break;
                case MGS_TEXT_VIEW_UPDATE_HH_TARGET:
                    getHrvLastData();
                    break;
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Until UserDAO.checkData passes for this user, only the add-watch, personal-info,
            // device and settings targets open screens; any other tapped view shows a toast asking
            // for personal info first.
            if (!UserDAO.getInstance(MainActivity.this).checkData(user_id)) {
                switch (v.getId()) {
                    case R.id.add_watch_area:
                        Intent intent_add_device=new Intent();
                        intent_add_device.setClass(MainActivity.this, DeviceScanActivity.class);
                        intent_add_device.putExtra("refUserID", user_id);
                        startActivity(intent_add_device);
                        break;
                    case R.id.personal_info_area:
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,PersonalInfoActivity.class);
                        intent.putExtra("refUserID",user_id);
                        startActivity(intent);
                        break;
                    // Device button: no connected device and no stored address opens scanning; a
                    // connected device opens its info screen; a stored but disconnected device
                    // opens DeviceScanFailActivity.
                    case R.id.btnLeft:
                        if(!BleDeviceUtil.isDeviceConnected() &&
                                (mDeviceAddress == null || mDeviceAddress.equals(""))) {
                            Intent intent_scan = new Intent();
                            intent_scan.setClass(MainActivity.this, DeviceScanActivity.class);
                            intent_scan.putExtra("refUserID", user_id);
                            startActivity(intent_scan);
                        }else if(BleDeviceUtil.isDeviceConnected()){
                            Intent intent_device = new Intent();
                            intent_device.setClass(MainActivity.this, BtDevicesMsgActivity.class);
                            intent_device.putExtra("refUserID", user_id);
                            startActivity(intent_device);
                        }else {
                            Intent intent_device_fail = new Intent();
                            intent_device_fail.setClass(MainActivity.this, DeviceScanFailActivity.class);
                            intent_device_fail.putExtra("refUserID", user_id);
                            startActivity(intent_device_fail);
                        }
                        break;
                    case R.id.btnRight:
                        Intent intent_setting = new Intent();;
                        intent_setting.setClass(MainActivity.this, SettingActivity.class);
                        intent_setting.putExtra("refUserID", user_id);
                        startActivity(intent_setting);
                        break;
                    default:
                        ToastUtils.show(MainActivity.this, R.string.valid_use_after_add_personalInfo);
                        break;
                }
            } else {
                switch (v.getId()) {
                    case R.id.sport_text_area:
                        reflashStepsByBle();
                        Intent sportIntent=new Intent();
                        sportIntent.setClass(MainActivity.this, SportActivity.class);
                        startActivity(sportIntent);
                        break;
                    case R.id.sport_area:
                        Intent intent=new Intent();
                        intent.setClass(MainActivity.this, SportRecordActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.health_area:
                        Intent health_intent=new Intent();
                        health_intent.setClass(MainActivity.this, HealthActivity.class);
                        // lastDate rebuilds a dashed date from the first ten characters of
                        // health_time, which getHrvLastData wrote with dots.
                        health_intent.putExtra("lastDate",
                                health_time.getText().subSequence(0,10).toString().replace('.','-'));
                        health_intent.putExtra("currentPage",
                                30);
                        health_intent.putExtra("refUserID", user_id);
                        startActivity(health_intent);
                        break;
                    case R.id.health_area_null:
                        Intent health_intent_null=new Intent();
                        health_intent_null.setClass(MainActivity.this, HealthActivity.class);
                        // Without HRV data, the health screen opens at today's date with the same
                        // currentPage value.
                        health_intent_null.putExtra("lastDate",
                                TimeUtils.getCurrentDate());
                        health_intent_null.putExtra("currentPage",
                                30);
                        health_intent_null.putExtra("refUserID", user_id);
                        startActivity(health_intent_null);
                        break;
                    case R.id.bp_area:
                        Intent intent2=new Intent();
                        intent2.setClass(MainActivity.this,BPActivity.class);
                        startActivity(intent2);
                        break;
                    case R.id.ecg_area:
                        Intent intent1=new Intent();
                        intent1.setClass(MainActivity.this, EcgRecordActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.sleep_area:
                        Intent sleepIntent=new Intent();
                        sleepIntent.setClass(MainActivity.this, SleepActivity.class);
                        sleepIntent.putExtra("refUserID", user_id);
                        startActivity(sleepIntent);
                        break;
                    // Same three-way device-button choice as in the branch before the data check.
                    case R.id.btnLeft:
                        if(!BleDeviceUtil.isDeviceConnected() &&
                                (mDeviceAddress == null || mDeviceAddress.equals(""))) {
                            Intent intent_scan = new Intent();
                            intent_scan.setClass(MainActivity.this, DeviceScanActivity.class);
                            intent_scan.putExtra("refUserID", user_id);
                            startActivity(intent_scan);
                        }else if(BleDeviceUtil.isDeviceConnected()){
                            Intent intent_device = new Intent();
                            intent_device.setClass(MainActivity.this, BtDevicesMsgActivity.class);
                            intent_device.putExtra("refUserID", user_id);
                            startActivity(intent_device);
                        }else {
                            Intent intent_device_fail = new Intent();
                            intent_device_fail.setClass(MainActivity.this, DeviceScanFailActivity.class);
                            intent_device_fail.putExtra("refUserID", user_id);
                            startActivity(intent_device_fail);
                        }
                        break;
                    case R.id.btnRight:
                        Intent intent_setting = new Intent();;
                        intent_setting.setClass(MainActivity.this, SettingActivity.class);
                        intent_setting.putExtra("refUserID", user_id);
                        startActivity(intent_setting);
                        break;
                    case R.id.add_watch_area:
                        Intent intent_add_device=new Intent();
                        intent_add_device.setClass(MainActivity.this, DeviceScanActivity.class);
                        intent_add_device.putExtra("refUserID", user_id);
                        startActivity(intent_add_device);
                        break;
                }
            }
        }
    };

    /**
     * Declared after the other members but assigned in onCreate like them, before
     * getUserDataAndReflashScreen toggles it together with the blood-pressure card.
     */
    private LinearLayout ecg_area;
}
