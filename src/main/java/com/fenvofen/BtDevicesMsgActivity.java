/*
 * Runs the screen for managing a connected BLE device. It shows the MAC address, the stored
 * firmware version and the battery level, lets the user unbind the device, and drives a firmware
 * update from version check through download to Bluetooth transfer. A click handler moves a button
 * status field through check, download and upgrade steps, and updateTextViewByButtonStatus keeps
 * the labels in step with that field. A background downloadTask reports progress through
 * mUpdateHandler; then startSendFirmwareFile loads the file into the bound BluetoothLeService and
 * requests the transfer. The service reports back through mFotaCallback, and two broadcast
 * receivers watch GATT and adapter state; all of them funnel UI changes through mFotaHandler on
 * the main thread, while the static sIsSending flag carries the transfer state across instances of
 * the screen.
 */
package com.fenvofen;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.FotaDAO;
import com.fenvofen.DAL.UserDeviceDAO;
import com.fenvofen.Utils.FileDownloadThreadUtil;
import com.fenvofen.Utils.ScreenUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Views.BatteryView;
import com.fenvofen.Views.CircleView;
import com.fenvofen.Views.CustomInputDialog;
import com.fenvofen.bluetoothlegatt.BleDeviceUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;
import com.mediatek.ctrl.fota.common.FotaVersion;
import com.mediatek.ctrl.fota.common.IFotaOperatorCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BtDevicesMsgActivity extends BaseActivity {

    /**
     * Values for mUpdateButtonStatus, which the click handler reads to decide what the single
     * update button does next. The extra value 0 is set only by the default branch of
     * updateTextViewByButtonStatus and marks a device that is already on the latest version.
     */
    private static final int BUTTON_STATUS_CHECK_VERSION = 1;
    private static final int BUTTON_STATUS_UPDATE_NEW_VERSION = 2;
    private static final int BUTTON_STATUS_DOWNLOADING = 3;
    private static final int BUTTON_STATUS_UPGRADE = 4;
    private static final int BUTTON_STATUS_UPGRADING = 5;
    private static final int BUTTON_STATUS_UPDATE_FAIL = 6;
    private static final int BUTTON_STATUS_LOW_BATTERY = 7;

    private static final String TAG = "[FOTA_UPDATE]";

    /**
     * Message codes for mFotaHandler: a text update carries a state for updateTextView in arg1, a
     * progress update carries a percentage in arg1, and a resend runs startSendFirmwareFile again.
     */
    private static final int MGS_TEXT_VIEW_UPDATE = 10;
    private static final int MSG_PROGRESS_UPDATE = 20;
    private static final int MSG_UPDATE_RESEND = 12;

    /**
     * Set when the service binding connects and cleared on disconnect or in onDestroy. Every use
     * checks it for null, because a click or callback can arrive before binding completes or after
     * teardown.
     */
    private BluetoothLeService bluetoothLeService;
    private String mBtDeviceAddress;
    private TextView categoryName;

    /**
     * Set when a disconnect interrupts an active transfer; the next GATT connected broadcast
     * consumes it and puts the button back to the upgrade step.
     */
    private boolean mIsNeedChangeUpdateButton = false;
    private TextView mBtMacTextView;
    private TextView mDeviceVersionTextView;
    private ImageView mSolidRound;
    private ImageView imageView1;
    private RelativeLayout relativeLayout;
    private CircleView mCircleView;
    private BatteryView mBatteryView;
    private TextView mStatusTextView;
    private TextView mSummaryTextView;
    private Button mUpdateButton;
    private TextView mUnbindTextView;
    private String user_id;
    /**
     * Starts at 0, so the battery view shows empty until a battery broadcast supplies a level.
     */
    private int battLevel;
    private CustomInputDialog dialog;
    private LinearLayout editTextLL;
    private EditText editText;
    private ImageView imageView;
    private LinearLayout dialogEditTextLL;
    /**
     * Current step of the update button, always written through updateTextViewByButtonStatus so
     * that the label and the step stay matched.
     */
    private int mUpdateButtonStatus;

    /**
     * Set only to 5 in this code, by startSendFirmwareFile. The disconnect, adapter-off and finish
     * handlers act only when it is 5 or 6, so they stay quiet until a transfer has been started
     * from this screen.
     */
    private int mFirmwareMethod;
    /**
     * Static, so it outlives this activity. While it is true, a new instance opens in the
     * upgrading step, the back key asks for confirmation and unbinding is refused. It is set true
     * on the worker thread in startSendFirmwareFile, and cleared by a failure status, a
     * disconnect, the adapter turning off, progress reaching 100 or the stop dialog.
     */
    public static boolean sIsSending = false;
    private String filePath;
    /**
     * Filled in by the version check and used when the user taps download; it stays empty until a
     * newer version is found.
     */
    private String mFotaDownUrl = "";
    private boolean mIsDeCompressing = false;
    /**
     * True once the service reports status 2. A later disconnect or adapter shutdown then skips
     * the disconnected message, because the data has already arrived.
     */
    private boolean mIsBtTransferFinished = false;

    /**
     * Set by the error statuses -4, -3 and -1 so that late onProgress calls do not move the
     * progress circle; the success statuses 2 and 3 clear it again.
     */
    private boolean mTransferViaBTErrorHappened = false;
    private ImageView imageView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_device_msg);
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry extras. The user id defaults to empty and is passed on
        // to the service intent and to the unbind request.
        user_id = bundle.getString("refUserID", "");

        mCircleView = (CircleView) findViewById(R.id.bt_device_circleView);



        // The circle serves as the progress display for both the download and the transfer, taking
        // a fraction from 0 to 1; it starts empty.
        mCircleView.setCurrentDegree(0);
        mCircleView.setGradual(false);
        mCircleView.setStrokeWidth(14);

        //电池电量
        mBatteryView = (BatteryView) findViewById(R.id.battery);
        mBatteryView.setPower(battLevel);

        mBtMacTextView = (TextView) findViewById(R.id.device_mac);

        //添加状态栏高度
        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        // The window is made translucent before super.onCreate, so the layout runs under the
        // status bar. Above API 18 the header is therefore given the taller page_headerHeight to
        // leave room for it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(layoutParams);
        }

        //标题
        categoryName = (TextView) findViewById(R.id.txtTitle);
        categoryName.setText(R.string.Settings_bt_device_manage);

        getSharedPreferences("LastConnectDevice", 0);
        // The address lives in a static field on the service, so it can be read before binding
        // completes; it is shown only while a device is connected.
        mBtDeviceAddress = BluetoothLeService.mBluetoothDeviceAddress;
        if (BleDeviceUtil.isDeviceConnected()) {
            mBtMacTextView.setText(mBtDeviceAddress);
        } else {
            mBtMacTextView.setText("");
        }

        mDeviceVersionTextView = (TextView) findViewById(R.id.device_version);
        // This stored string is exactly what the version check compares against, and it is
        // reloaded from the same preference after a successful upgrade.
        String deviceVersionStr = getSharedPreferences("deviceVersion", MODE_PRIVATE).getString("device_version", "");
        mDeviceVersionTextView.setText(deviceVersionStr);

        mSolidRound = (ImageView) findViewById(R.id.solid_round);

        imageView1 = (ImageView) findViewById(R.id.btnLeft);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //如果正在执行FOTA升级，点击后需要提示用户确认是否要中止升级
                //如果没有正在执行FOTA升级，点击后需要关闭当前页面
                if (sIsSending) {
                    Log.d(TAG, "[onClick] updating is runing, display dialog");
                    stopFOTAUpdateDialog();
                } else {
                    BtDevicesMsgActivity.this.finish();
                }
            }
        });
        //状态信息
        mStatusTextView = (TextView) findViewById(R.id.status_text);
        //详细信息
        mSummaryTextView = (TextView) findViewById(R.id.summary_text);

        //升级状态按钮
        mUpdateButton = (Button) findViewById(R.id.update_button);
        mUpdateButton.setOnClickListener(onClickListener);
        //解除绑定文本
        mUnbindTextView = (TextView) findViewById(R.id.unbind_text);
        mUnbindTextView.setOnClickListener(onClickListener);

        // A transfer started by an earlier instance may still be running, so the button step is
        // restored from the static flag instead of always starting at version check.
        if (!sIsSending) {
            updateTextViewByButtonStatus(BUTTON_STATUS_CHECK_VERSION);
        } else {
            updateTextViewByButtonStatus(BUTTON_STATUS_UPGRADING);
        }
        Intent gattServiceIntent = new Intent(BtDevicesMsgActivity.this, BluetoothLeService.class);

        gattServiceIntent.putExtra("refUserID", user_id);
        // Binding creates the service if needed. The adapter state receiver is registered here
        // rather than in onResume, so Bluetooth being switched off is noticed even while the
        // screen is paused; onDestroy unregisters it.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));


    }

    /**
     * Takes the service instance from the local binder and closes the screen if initialize fails.
     * With no transfer running, it requests the battery level from a connected device. With a
     * transfer running, it only reattaches mFotaCallback, so this instance receives the progress
     * and status of the transfer already in flight.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!bluetoothLeService.initialize()) {
                Log.e("onServiceConnected", "onServiceConnected");
                finish();
            }

            if (!sIsSending) {
                if (BleDeviceUtil.isDeviceConnected()) {
                    BluetoothLeRequstUtil.getInstance(BtDevicesMsgActivity.this, bluetoothLeService).startGetBatteryRequst();

                }
            } else {
                // setCallback
                if (bluetoothLeService != null) {
                    bluetoothLeService.setFotaCallback(mFotaCallback);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothLeService = null;
        }
    };
    /**
     * Handles the service's GATT broadcasts while the screen is resumed. Connected refreshes the
     * address and summary, disconnected cancels the in-flight state of a transfer started here,
     * and data available updates the battery view when the type extra names battery data.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d("BtDevicesMsgActivity", "BroadcastReceiver()----action = " + action);

            if ("com.fenvofen.ble.ACTION_GATT_CONNECTED".equals(action)) {
                // show mac address.
                mBtMacTextView.setText(BluetoothLeService.mBluetoothDeviceAddress);
                mSummaryTextView.setText(R.string.bt_connected);

                // a transfer was cut off by a disconnect, offer the upgrade again
                if (mIsNeedChangeUpdateButton) {
                    mIsNeedChangeUpdateButton = false;
                    updateTextViewByButtonStatus(BUTTON_STATUS_UPGRADE);
                }
            } else if ("com.fenvofen.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Do nothing, just only change UI
                Log.d(TAG, "[onConnectionStateChange] the state is : STATE_CONNECT_LOST");
                // Only a transfer begun through startSendFirmwareFile is affected. Clearing
                // sIsSending lets the back key and unbind work again, and the flag set beside it
                // makes the next connect offer the upgrade step.
                if (mFirmwareMethod == 5
                        || mFirmwareMethod == 6) {
                    if (sIsSending) {
                        sIsSending = false;
                        mIsNeedChangeUpdateButton = true;
                    }
                    // State 3 goes through mFotaHandler to updateTextView, which writes the
                    // disconnected summary. It is skipped once the data has been fully
                    // transferred.
                    if (!mIsBtTransferFinished) {
                        final Message msg = mFotaHandler.obtainMessage();
                        msg.what = BtDevicesMsgActivity.MGS_TEXT_VIEW_UPDATE;
                        msg.arg1 = 3;
                        mFotaHandler.sendMessage(msg);
                    }
                }

            } else if ("com.fenvofen.ble.ACTION_DATA_AVAILABLE".equals(action)) {
                // Only battery payloads are read here; a missing data extra gives level 0.
                if (intent.getStringExtra("com.fenvofen.ble.EXTRA_TYPE").equals("com.fenvofen.ble.batteryData")) {
                    battLevel = intent.getIntExtra("com.fenvofen.ble.EXTRA_DATA", 0);

                    mBatteryView.setPower(battLevel);
                }
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registered in onResume and unregistered in onPause, so GATT broadcasts are processed
        // only while the screen is in the foreground.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.fenvofen.ble.ACTION_DATA_AVAILABLE");
        registerReceiver(mGattUpdateReceiver, intentFilter);
    }


    /**
     * Both actions need a connected device. The update button acts on mUpdateButtonStatus. The
     * check step asks the server for the latest version, and the new version step starts the
     * download. The failed step returns to upgrade so that the downloaded file can be sent again,
     * and the upgrade step starts the transfer. Downloading, upgrading, low battery and the
     * up-to-date step 0 ignore the tap.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.update_button:
                    if (!BleDeviceUtil.isDeviceConnected()) {
                        ToastUtils.show(BtDevicesMsgActivity.this,
                                R.string.toast_noti_connect_bt);
                        return;
                    }
                    if (mUpdateButtonStatus == BUTTON_STATUS_CHECK_VERSION) {
                        FotaDAO.getInstance(BtDevicesMsgActivity.this).getVersionAndUrlDate(mDeviceVersionTextView.getText().toString(), new FotaDAO.ICallBackListener() {
                            @Override
                            public void onRefresh(String newVersion, String downUrl) {
                                // Versions are compared only when both strings have the same
                                // length, by parsing the characters from index 10 onward as
                                // integers. For example, with two twelve-character versions ending
                                // in 07 and 09, oldV is 7 and newV is 9, so the newer one is
                                // offered and its download URL kept. An equal or lower number sets
                                // step 0; a length mismatch only logs.
                                if (mDeviceVersionTextView.getText().toString().length() == newVersion.length()) {
                                    int newV = Integer.valueOf(newVersion.substring(10));
                                    int oldV = Integer.valueOf(mDeviceVersionTextView.getText().toString().substring(10));

                                    if (newV > oldV) {
                                        updateTextViewByButtonStatus(BUTTON_STATUS_UPDATE_NEW_VERSION);
                                        mFotaDownUrl = downUrl;
                                    } else {
                                        updateTextViewByButtonStatus(0);
                                    }
                                } else {
                                    Log.d(TAG, "old_version: " + mDeviceVersionTextView.getText().toString() + " newVersion : " + newVersion);
                                }
                            }
                        });


                    } else if (mUpdateButtonStatus == BUTTON_STATUS_UPDATE_NEW_VERSION) {

                        // The button switches to the downloading step before the thread starts, so
                        // further taps are ignored until the download succeeds or fails.
                        updateTextViewByButtonStatus(BUTTON_STATUS_DOWNLOADING);
                        //开始下载固件文件
                        doDownload(mFotaDownUrl);

                    } else if (mUpdateButtonStatus == BUTTON_STATUS_UPDATE_FAIL) {
                        updateTextViewByButtonStatus(BUTTON_STATUS_UPGRADE);
                    } else if (mUpdateButtonStatus == BUTTON_STATUS_UPGRADE) {
                        startSendFirmwareFile();
                    }
                    break;
                case R.id.unbind_text:

                    if (!BleDeviceUtil.isDeviceConnected()) {

                        ToastUtils.show(BtDevicesMsgActivity.this,
                                R.string.toast_noti_connect_bt);
                        return;
                    }

                    // Unbinding is refused with a toast during a transfer, so the connection that
                    // the transfer uses is not dropped.
                    if (sIsSending) {
                        Log.d(TAG, "[unbind_text] updating is runing, please wait");
                        String warning =
                                getResources().getString(R.string.warning_updating_text);
                        showToast(warning);
                        return;
                    }
                    //dielog

                    dialog = new CustomInputDialog(BtDevicesMsgActivity.this);
                    dialog.setDialogTitle(getString(R.string.dialogTitle));
                    imageView = (ImageView) dialog.getImageView();
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.dialog_warning);
                    dialog.setUnit(getString(R.string.msg_unBundling));
                    editTextLL = dialog.getEditTextLL();
                    editTextLL.setVisibility(View.GONE);

                    //监听确认按钮
                    dialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // The server unbind runs first. Only in its onRefresh callback is the
                            // device disconnected, the shared static address cleared and the
                            // screen closed.
                            UserDeviceDAO.getInstance(BtDevicesMsgActivity.this).uploadUnbindUserDevice(user_id, BluetoothLeService.mBluetoothDeviceAddress, new UserDeviceDAO.ICallBackListener() {
                                @Override
                                public void onRefresh() {
                                    if (bluetoothLeService != null) {
                                        bluetoothLeService.disconnect();
                                    }
                                    BluetoothLeService.mBluetoothDeviceAddress = "";
                                    BtDevicesMsgActivity.this.finish();
                                }
                            });


                        }
                    });
                    //监听取消按钮dialogOnNegativeListener
                    dialog.setOnNegativeListener(dialogOnNegativeListener);

                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    // The width is changed after show, so it applies to the dialog window once
                    // that window has been created.
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); //获取dialog当前的布局参数
                    params.width = ScreenUtils.getScreenWidth(BtDevicesMsgActivity.this) - 50;  //宽度为屏幕宽度减50
                    dialog.getWindow().setAttributes(params);     //设置生效
                    break;
            }
        }
    };

    /**
     * Shared cancel action for the unbind and stop-upgrade dialogs. Both store their dialog in the
     * same field, so it dismisses whichever dialog was created last.
     */
    View.OnClickListener dialogOnNegativeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dialog != null)
                dialog.dismiss();
        }
    };

    /**
     * Maps a button step to the status text, the visibility of mSolidRound, the button label and
     * mUpdateButtonStatus. Any value outside 1 to 7, in practice 0, takes the default branch,
     * which shows the up-to-date message and stores 0. Some steps leave the summary or mSolidRound
     * untouched, so what those show depends on the previous step.
     */
    private void updateTextViewByButtonStatus(int buttonStatus) {
        switch (buttonStatus) {
            case BUTTON_STATUS_CHECK_VERSION:
                mStatusTextView.setText("");
                mUpdateButton.setText(R.string.update_check_version);
                mUpdateButtonStatus = buttonStatus;
                break;
            case BUTTON_STATUS_UPDATE_NEW_VERSION:
                mStatusTextView.setText(R.string.had_new_version);
                mSolidRound.setVisibility(View.VISIBLE);
                mUpdateButton.setText(R.string.download_firmware_file);
                mUpdateButtonStatus = buttonStatus;

                mSummaryTextView.setText("");
                break;
            case BUTTON_STATUS_DOWNLOADING:
                //download
                mUpdateButtonStatus = buttonStatus;
                mUpdateButton.setText(R.string.downloading_firmware_file);
                break;
            case BUTTON_STATUS_UPGRADE:
                //is new version
                mStatusTextView.setText(R.string.had_new_version);
                mSolidRound.setVisibility(View.VISIBLE);
                mUpdateButtonStatus = buttonStatus;
                mUpdateButton.setText(R.string.upgrade);

                break;
            case BUTTON_STATUS_UPGRADING:
                mUpdateButtonStatus = buttonStatus;
                mStatusTextView.setText(R.string.no_opearter_phone_and_device);
                mSolidRound.setVisibility(View.GONE);
                mUpdateButton.setText(R.string.is_upgrading);
                //summary_text
                mSummaryTextView.setText("");
                break;
            case BUTTON_STATUS_UPDATE_FAIL:
                mStatusTextView.setText(R.string.download_failed_text);
                mSolidRound.setVisibility(View.GONE);
                mUpdateButtonStatus = buttonStatus;
                mUpdateButton.setText(R.string.download_failed_text);

                break;
            case BUTTON_STATUS_LOW_BATTERY:
                mStatusTextView.setText(R.string.trigger_failed_due_to_low_battery);
                mSolidRound.setVisibility(View.GONE);
                mUpdateButtonStatus = buttonStatus;
                mUpdateButton.setText(R.string.low_battey_not_upgrade);

                break;
            default:
                //is new version
                mUpdateButton.setText(R.string.update_check_version);
                mUpdateButtonStatus = 0;
                mStatusTextView.setText(R.string.is_new_version);
                mSolidRound.setVisibility(View.GONE);
                mSummaryTextView.setText("");
                break;
        }
    }

    private void startSendFirmwareFile() {
        // The path is fixed to the place where doDownload saves fota.bin, so a missing file means
        // nothing has been downloaded there yet.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fota/fota.bin";
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.show(BtDevicesMsgActivity.this,
                    R.string.update_bin_not_exist);

        } else {
            // setCallback
            if (bluetoothLeService != null) {
                bluetoothLeService.setFotaCallback(mFotaCallback);
            }
            // Setting this before the transfer starts arms the disconnect, adapter-off and finish
            // handlers for this transfer.
            mFirmwareMethod = 5;
            updateTextViewByButtonStatus(BUTTON_STATUS_UPGRADING);
            if (TextUtils.isEmpty(filePath)) {
                Log.e("[FOTA_UPDATE][]", "mFotaReceiver---- filePath is WRONG");
            }


            // The file is read on a worker thread so the main thread is not blocked. The service's
            // fileContextBytes, sendFileLength and sendPosition are reset together before the
            // request, with position 0 at the start of the buffer. An unreadable file gives length
            // 0, and then no transfer is requested. sIsSending is set only when a request is
            // actually made, and that request carries the total length.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothLeService != null) {
                        bluetoothLeService.fileContextBytes = BluetoothLeService.readFiletoByteArray(filePath);

                        bluetoothLeService.sendFileLength = bluetoothLeService.fileContextBytes != null ? bluetoothLeService.fileContextBytes.length : 0;
                        bluetoothLeService.sendPosition = 0;

                        if (BleDeviceUtil.isDeviceConnected()) {
                            if (bluetoothLeService.sendFileLength != 0) {

                                sIsSending = true;
                                Log.d(TAG + "[]", " sIsSending : " + sIsSending + " bluetoothLeService.sendFileLength = " + bluetoothLeService.sendFileLength);
                                BluetoothLeRequstUtil.getInstance(BtDevicesMsgActivity.this, bluetoothLeService).startSetFOTAStatusRequst(bluetoothLeService.sendFileLength);
                            } else {
                                Log.d(TAG + "[]", "------------read_file_to_byte----FAILED--------");
                            }
                        }
                    }
                }
            }).start();


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request codes 200 and 201, the returned URI is resolved to a path and stored in
        // filePath before startSendFirmwareFile is called.
        Log.d(TAG + "[]", "[onActivityResult] requestCode : " + requestCode
                + ", resultCode : " + resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 200
                    || requestCode == 201) {
                Uri uri = data.getData();
                Log.d(TAG + "[]", "[onActivityResult] uri : " + uri);
                filePath = getFilePath(uri);


                Log.d(TAG + "[]", "[onActivityResult] path : " + filePath);
                startSendFirmwareFile();


            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a URI to a file path. Content URIs are looked up through the MediaStore DATA
     * column, and file URIs use their path directly. A null URI, another scheme, a null or empty
     * cursor, or a query error all yield null. The finally block closes the cursor on every path,
     * including the early return.
     */
    private String getFilePath(Uri uri) {
        String path = null;
        if (uri == null) {
            Log.e(TAG + "[]", "[getFilePath] uri is null");
            return path;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor == null) {
                    Log.e(TAG + "[]", "[getFilePath] cursor is null");
                    return path;
                }
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                Log.d(TAG + "[]", "[getFilePath] column : " + column_index);
                if (cursor.moveToFirst()) {
                    String string = cursor.getString(column_index);
                    Log.d(TAG + "[]", "[getFilePath] string : " + string);
                    path = string;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {

        Log.d(TAG, "[onDestroy] enter");
        // Unbinding and unregistering the adapter receiver mirror onCreate. The service's FOTA
        // write flag is cleared before the reference is dropped.
        unbindService(mServiceConnection);
        unregisterReceiver(mReceiver);

        if (bluetoothLeService != null) {
            bluetoothLeService.setWritingFotaDataFlag(false);
            bluetoothLeService = null;
        }
        super.onDestroy();

    }


    private void doDownload(String fotaDownUrl) {
        // Creates the fota directory on external storage if needed; a failure to create it is only
        // logged. It then resets the progress circle and starts one downloadTask that writes
        // fota.bin there, and progress and completion come back through mUpdateHandler.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fota/";
        File file = new File(path);
        if (!file.exists()) {
            if (file.mkdirs()) {
                Log.d("FotaDownloadActivity", "creater file  path:" + path + "-------成功--");
            } else {
                Log.d("FotaDownloadActivity", "creater file  path:" + path + "-------失败--");
            }

        }

        mCircleView.setCurrentDegree(0);
        int threadNum = 1;
        String fileName = "fota.bin";
        String filepath = path + fileName;
        Log.d("FotaDownloadActivity", "download file  path:" + filepath);
        downloadTask task = new downloadTask(fotaDownUrl, threadNum, filepath);


        task.start();
    }

    /**
     * Called from the download thread, so the UI change is posted to the main thread. It returns
     * the button to the download step, so the user can tap to retry, and then replaces the status
     * text with the failure message.
     */
    private void onDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTextViewByButtonStatus(BUTTON_STATUS_UPDATE_NEW_VERSION);
                mStatusTextView.setText(R.string.download_failed_text);
            }
        });
    }

    /**
     * Blocking download of a whole resource into memory, then to savePath/fileName, so it must run
     * off the main thread. Only a 30-second connect timeout is set, and only one directory level
     * is created when savePath is missing. Errors propagate as IOException.
     */
    public static void downLoadFromUrl(String urlStr, String fileName, String savePath) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        //设置超时间为30秒
        conn.setConnectTimeout(30 * 1000);
        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

        //得到输入流
        InputStream inputStream = conn.getInputStream();
        //获取字节数组
        byte[] getData = readInputStream(inputStream);

        //文件保存位置
        File saveDir = new File(savePath);
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        File file = new File(saveDir + File.separator + fileName);
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(getData);
        if (fos != null) {
            fos.close();
        }
        if (inputStream != null) {
            inputStream.close();
        }


        Log.d("downLoadFromUrl", "info:" + url + " download success");

    }


    /**
     * Reads the stream in 1 KB chunks until read returns -1 and returns all the bytes; an empty
     * stream gives an empty array. The caller closes the input stream.
     */
    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

    /**
     * dowLoad thread
     */
    class downloadTask extends Thread {

        private String downloadUrl;//下载链接地址  
        private int threadNum;//开启下载的线程数  
        private String filePath;//保存文件路径地址  
        /**
         * Bytes assigned to each worker, rounded up so that the workers together cover the whole
         * file.
         */
        private int blockSize;//每一个线程的下载量  

        /**
         * Total size taken from the response content length; it is the denominator of the progress
         * ratio.
         */
        private int downLoadFileSize;

        public downloadTask(String downloadUrl, int threadNum, String fileptah) {

            this.downloadUrl = downloadUrl;
            this.threadNum = threadNum;
            this.filePath = fileptah;
        }

        /**
         * Reads the total size, splits it into blocks and starts one FileDownloadThreadUtil per
         * block, each with a 1-based index. It then polls once a second, summing the workers'
         * downloaded lengths and posting the ratio to mUpdateHandler until all of them report
         * completion. Any URL, I/O or interrupt error ends in onDownloadFailed.
         */
        @Override
        public void run() {
            FileDownloadThreadUtil[] threads = new FileDownloadThreadUtil[threadNum];
            try {
                URL url = new URL(downloadUrl);


                Log.d("downloadTask", "download file http path:" + this.downloadUrl);
                URLConnection conn = url.openConnection();
                //读取下载文件总大小  
                downLoadFileSize = conn.getContentLength();

                // A length of 0 or less, including -1 when the server sends no content length,
                // cannot drive the ratio, so the download counts as failed.
                if (downLoadFileSize <= 0) {
                    Log.d("downloadTask", "读取文件失败");
                    onDownloadFailed();
                    return;
                }

                //计算每条线程下载的数据长度  
                blockSize = (downLoadFileSize % threadNum) == 0 ? downLoadFileSize / threadNum : downLoadFileSize / threadNum + 1;

                Log.d("downloadTask", "fileSize:" + downLoadFileSize + "  blockSize:");
                File file = new File(filePath);
                // An existing fota.bin is deleted before the workers write the new one.
                if (file.exists()) {
                    file.delete();
                }

                for (int i = 0; i < threads.length; i++) {
                    //启动线程，分别下载每个线程需要下载的部分  
                    threads[i] = new FileDownloadThreadUtil(url, file, blockSize, (i + 1));
                    threads[i].setName("Thread:" + i);
                    threads[i].start();
                }
                boolean isfinished = false;
                int downloadedAllSize = 0;
                // Each pass recomputes the total from zero, so the ratio reflects the workers'
                // current counts; 512 of 1024 bytes posts 0.5. The loop ends on the pass in which
                // every worker reports completion, after posting that pass's ratio.
                while (!isfinished) {
                    isfinished = true;
                    downloadedAllSize = 0;
                    for (int i = 0; i < threads.length; i++) {
                        downloadedAllSize += threads[i].getDownloadLength();
                        if (!threads[i].isCompleted()) {
                            isfinished = false;
                        }
                    }
                    Message msg = new Message();
                    msg.getData().putFloat("size", ((float) downloadedAllSize) / ((float) downLoadFileSize));
                    mUpdateHandler.sendMessage(msg);
                    Thread.sleep(1000);
                }
                Log.d("FotaDownloadActivity", " all of downloadSize:" + downloadedAllSize);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                onDownloadFailed();
            } catch (IOException e) {
                e.printStackTrace();
                onDownloadFailed();
            } catch (InterruptedException e) {
                e.printStackTrace();
                onDownloadFailed();
            }

        }
    }

    /**
     * Created on the main thread when the activity is constructed, so progress messages from the
     * download thread are handled on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            float progress = msg.getData().getFloat("size");
            mCircleView.setCurrentDegree(progress);
            mCircleView.invalidate();

            // Truncating to int gives 1 only for a ratio of at least 1, such as 1024 of 1024
            // bytes; 0.5 truncates to 0. A completed download therefore starts the Bluetooth
            // transfer of the file.
            if ((int) progress == 1) {
                ToastUtils.show(BtDevicesMsgActivity.this,
                        R.string.down_load_succfull_toast);
                startSendFirmwareFile();

            }
        }
    };

    /**
     * Runs when onProgress reports 100. Only a transfer begun here clears the sending flag and
     * shows the success toast, which showToast posts to the UI thread.
     */
    private void doFinishAction() {
        if (mFirmwareMethod == 5 ||
                mFirmwareMethod == 6) {
            Log.d(TAG, "[doFinishAction] BT donwload finished");
            sIsSending = false;
            String text = getResources().getString(R.string.send_firmware_date_success);
            showToast(text);
        }
    }

    /**
     * Null strings are ignored; otherwise the toast is posted to the UI thread, so this can be
     * called from any thread.
     */
    private void showToast(final String str) {
        if (str != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.show(BtDevicesMsgActivity.this, str);
                }
            });
        }
    }

    /**
     * Listens for adapter state changes for the whole life of the screen. If the adapter turns off
     * during a transfer begun here, sending is cancelled. Unless the data has already arrived,
     * state 3 then shows the disconnected summary, as on the GATT disconnect path.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent == null) {
                Log.e(TAG, "[mReceiver] the intent is null");
                return;
            } else {
                action = intent.getAction();
                Log.d(TAG, "[mReceiver] intent action : " + action);
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    Log.d(TAG, "[mReceiver] received BluetoothAdapter.ACTION_STATE_CHANGED");
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            Integer.MIN_VALUE);
                    Log.d(TAG, "[mReceiver] bluetooth adapter state : " + state);
                    if (state == BluetoothAdapter.STATE_OFF) {
                        Log.e(TAG, "[mReceiver] do cancel transfer action");
                        if (mFirmwareMethod == 5 ||
                                mFirmwareMethod == 6) {
                            sIsSending = false;
                            if (!mIsBtTransferFinished) {
                                final Message msg = mFotaHandler.obtainMessage();
                                msg.what = BtDevicesMsgActivity.MGS_TEXT_VIEW_UPDATE;
                                msg.arg1 = 3;
                                mFotaHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }

    };

    /**
     * Main-thread dispatcher for everything the FOTA callback and the receivers report. It passes
     * text states to updateTextView, passes percentages to updateCurrentProgress, and starts the
     * file transfer again on a resend.
     */
    private Handler mFotaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BtDevicesMsgActivity.MGS_TEXT_VIEW_UPDATE: {
                    updateTextView(msg.arg1);
                    break;
                }
                case BtDevicesMsgActivity.MSG_PROGRESS_UPDATE: {
                    updateCurrentProgress(msg.arg1);
                    break;
                }
                case BtDevicesMsgActivity.MSG_UPDATE_RESEND: {
                    startSendFirmwareFile();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Converts a percentage to the circle's fraction; for example, 45 becomes 0.45. Negative
     * values are ignored.
     */
    private void updateCurrentProgress(int progress) {
        if (progress >= 0) {
            mCircleView.setCurrentDegree(progress / 100.0f);
            mCircleView.invalidate();
        }
    }

    /**
     * Turns a state from mFotaHandler into UI. State 2 is a finished upgrade: it resets to step 0
     * and reloads the version saved in preferences. State 3 is a lost connection, and -100 and
     * -101 are the file-not-found and read-failure statuses passed through. State 4 selects the
     * failed step and 6 the low-battery step; other values, including 1, change nothing.
     */
    private void updateTextView(int state) {
        if (state == 2) {
            updateTextViewByButtonStatus(0);
            ToastUtils.show(BtDevicesMsgActivity.this,
                    R.string.upgrade_succ_text);

            String deviceVersionStr = getSharedPreferences("deviceVersion", MODE_PRIVATE).getString("device_version", "");

            if (mDeviceVersionTextView != null) {
                mDeviceVersionTextView.setText(deviceVersionStr);
            }

        } else if (state == 3) {

            mSummaryTextView.setText(R.string.bt_disconnected);
        } else if (state == -100) {
            mStatusTextView.setText(R.string.firmware_file_not_found);

        } else if (state == -101) {
            mStatusTextView.setText(R.string.failed_to_read_firmware_file);

        } else if (state == 4) {

            updateTextViewByButtonStatus(BUTTON_STATUS_UPDATE_FAIL);

        } else if (state == 6) {
            updateTextViewByButtonStatus(BUTTON_STATUS_LOW_BATTERY);
        }
    }

    /**
     * Receives status and progress from the service. Every UI change is sent as a message to
     * mFotaHandler rather than made directly.
     */
    private IFotaOperatorCallback mFotaCallback = new IFotaOperatorCallback() {

        @Override
        public void onStatusReceived(int status) {
            Log.d(TAG, "[onStatusReceived] status : " + status);
            switch (status) {
                // Only these three codes set the flag that mutes onProgress before the shared
                // failure handling.
                case -4:
                case -3:
                case -1:
                    Log.d(TAG, "[onStatusReceived] transfer error happened, set mTransferViaBTErrorHappened to be TRUE");
                    mTransferViaBTErrorHappened = true;
                    // transfer errors are handled as a failed update as well
                case -101:
                case -100:
                case -7:
                case -6: {
                    Log.d(TAG, "[onStatusReceived] update failed!");
                    sIsSending = false;
                    mIsBtTransferFinished = false;
                    // Failure codes map to updateTextView states: -100 and -101 pass through
                    // unchanged, -7 becomes 6 for low battery, and every other failure, for
                    // example -4, becomes 4, the failed step.
                    final Message msg = mFotaHandler.obtainMessage();
                    msg.what = BtDevicesMsgActivity.MGS_TEXT_VIEW_UPDATE;
                    if (status == -100) {
                        msg.arg1 = -100;
                    } else if (status == -101) {
                        msg.arg1 = -101;
                    } else if (status == -7) {
                        msg.arg1 = 6;
                    } else {
                        msg.arg1 = 4;
                    }
                    mFotaHandler.sendMessage(msg);
                    break;
                }
                // Status -9 asks for the whole file to be sent again; the resend reloads the file
                // on the main thread and restarts from position 0.
                case -9: {
                    Log.d(TAG, "[onStatusReceived] update resend!");
                    final Message msg = mFotaHandler.obtainMessage();
                    msg.what = BtDevicesMsgActivity.MSG_UPDATE_RESEND;
                    mFotaHandler.sendMessage(msg);
                    break;
                }
                // Status 2 marks the data as fully transferred. The state-1 message leaves the
                // screen as it is, while the flags stop a later disconnect from showing the
                // disconnected text and let progress through again.
                case 2: {
                    Log.d(TAG, "[onStatusReceived] send succeed. update text view");
                    final Message msg = mFotaHandler.obtainMessage();
                    msg.what = BtDevicesMsgActivity.MGS_TEXT_VIEW_UPDATE;
                    msg.arg1 = 1;
                    mFotaHandler.sendMessage(msg);
                    mIsBtTransferFinished = true;
                    mTransferViaBTErrorHappened = false;
                    break;

                }
                // Status 3 completes the upgrade and is shown as state 2, the success path in
                // updateTextView.
                case 3: {
                    final Message msg = mFotaHandler.obtainMessage();
                    msg.what = BtDevicesMsgActivity.MGS_TEXT_VIEW_UPDATE;
                    msg.arg1 = 2;
                    mFotaHandler.sendMessage(msg);
                    mTransferViaBTErrorHappened = false;
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onProgress(int progress) {
            // Progress is ignored once a transfer error has been reported. At 100 percent,
            // doFinishAction clears the sending state and shows the success toast.
            if (!mTransferViaBTErrorHappened) {
                Log.d(TAG, "[onProgress] progress : " + progress);
                final Message msg = mFotaHandler.obtainMessage(BtDevicesMsgActivity.MSG_PROGRESS_UPDATE);
                msg.arg1 = progress;
                mFotaHandler.sendMessage(msg);
                if (progress == 100) {
                    doFinishAction();
                }
            } else {
                Log.d(TAG, "[onProgress] mTransferViaBTErrorHappened is TRUE, no need to update progress");
            }
        }

        @Override
        public void onCustomerInfoReceived(String strCustomerInfo) {

        }

        @Override
        public void onFotaVersionReceived(FotaVersion version) {

        }

        @Override
        public void onConnectionStateChange(int state) {

        }
    };

    /**
     * Confirmation shown when leaving during a transfer. Confirming moves the service's send
     * position 1 MiB past the file length, so a 200000-byte file gets 1248576. It then clears the
     * sending flag, resets the button to step 0 and closes the screen; cancel only dismisses the
     * dialog.
     */
    private void stopFOTAUpdateDialog() {
        dialog = new CustomInputDialog(this);
        dialog.setDialogTitle(getString(R.string.dialogTitle));
        ImageView imageView = (ImageView) dialog.getImageView();
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.dialog_warning);
        dialog.setUnit(getString(R.string.msg_exit_stop_upgrade));
        dialogEditTextLL = dialog.getEditTextLL();
        dialogEditTextLL.setVisibility(View.GONE);

        //监听确认按钮
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // move the send position past the end of the file so the running transfer stops
                if (bluetoothLeService != null) {
                    bluetoothLeService.sendPosition = bluetoothLeService.sendFileLength + 1024 * 1024;
                }
                sIsSending = false;
                updateTextViewByButtonStatus(0);
                finish();

            }
        });
        //监听取消按钮
        dialog.setOnNegativeListener(dialogOnNegativeListener);

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); //获取dialog当前的布局参数
        params.width = ScreenUtils.getScreenWidth(BtDevicesMsgActivity.this) - 50;  //宽度为屏幕宽度减50
        dialog.getWindow().setAttributes(params);     //设置生效
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while decompressing. During a transfer it opens the stop dialog instead
        // of leaving; otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsDeCompressing) {
                Log.d(TAG, "[onKeyDown] current is on decompressing, do not exit the ui");
                return true;
            } else if (sIsSending) {
                stopFOTAUpdateDialog();
                Log.d(TAG, "[onKeyDown] updating is runing, display dialog");
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


}
