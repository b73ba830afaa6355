/*
 * Settings screen for one user, whose id arrives as the "refUserID" extra and is passed on to
 * nearly every screen it opens. onCreate wires the menu rows to one click listener and binds
 * BluetoothLeService, whose instance is later used to send a new step target to the device and to
 * disconnect on logout. The device rows are recomputed in onResume and kept current by a GATT
 * broadcast receiver that is registered only between onResume and onPause. Stored config fills the
 * step and language labels on the first resume and again after the language screen reports a
 * change. Logout runs through a callback and then a main-thread Handler, which opens the login
 * screen.
 */
package com.fenvofen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.ConfigDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.DAL.UserDAO;
import com.fenvofen.Services.UserService;
import com.fenvofen.Utils.ScreenUtils;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.ValidateUtils;
import com.fenvofen.Views.CustomInputDialog;
import com.fenvofen.Views.CustomListDialog;
import com.fenvofen.Views.CustomSlideDialog;
import com.fenvofen.bluetoothlegatt.BleDeviceUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;
import com.mediatek.wearable.WearableManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseActivity {

    /**
     * Null until onServiceConnected fires after the bindService call in onCreate, and set back to
     * null when the service disconnects or the activity is destroyed.
     */
    private BluetoothLeService bluetoothLeService;
    /**
     * Read from the launching intent and defaulting to an empty string; it is the key for every
     * database query here and is forwarded to most opened screens.
     */
    private String user_id;
    private TextView headerText;
    private ImageView btnLeft;

    private LinearLayout sport_objective_menu;

    private LinearLayout remind_setting_menu;

    private LinearLayout relatives_menu;

    private LinearLayout rest_menu;

    private LinearLayout language_menu;

    private LinearLayout noti_menu;

    private LinearLayout personal_info_menu;

    private LinearLayout help_menu;

    private LinearLayout about_menu;

    /**
     * One of three device rows. onResume and the GATT receiver always leave exactly one of
     * add_device_menu, disconnect_device_menu and bt_device_menu visible.
     */
    private LinearLayout add_device_menu;
    private ImageView add_device_image;

    private LinearLayout disconnect_device_menu;

    private LinearLayout bt_device_menu;

    private TextView mDeviceName;

    private TextView add_device_text;

    private TextView mConnectStatus;

    /**
     * Name saved under "deviceName" in the "LastConnectDevice" preferences; shown when the service
     * holds no current device name.
     */
    private String mBtDeviceName;

    private RelativeLayout relativeLayout;

    private int CheckedLangId = -1;
    private String languageValueStr;
    private int supportLangIndex = 0;

    /**
     * Slider entries from "5000" to "50000" in steps of 1000, filled by initSettingData.
     */
    private final List<String> sportTargetList = new ArrayList<>();
    private String stepsTargetStr;
    private CustomSlideDialog customSlideDialog;
    private TextView txtSportRelative, txtLanguage;
    /**
     * Last map loaded by setConfigData, read by config key such as "step" and "language".
     */
    HashMap<String, String> ConfigData;

    private CustomListDialog listDialog;

    //---- Exit Button
    private Button exitButton;
    /**
     * Message code that tells mHandler the logout callback succeeded.
     */
    private static final int MGS_EXIT = 100;

    /**
     * Exit confirmation dialog. It stays referenced after dismissal, so the width step at the end
     * of each later click keeps re-applying to it.
     */
    private CustomInputDialog dialog;
    private EditText editText;
    private LinearLayout dialogEditTextLL;
    private UserApplication application;

    private int battLevel;

    /**
     * Adds 46 entries: i takes 5000, 6000 and so on up to 50000, because the bound is 50001. It
     * appends rather than replacing, so it relies on being called once, from onCreate.
     */
    private void initSettingData() {
        for (int i = 5000; i < 50001; i += 1000) {
            sportTargetList.add(i + "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView. The content then draws behind the status
        // bar, which is why the header height is adjusted below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);


        Bundle bundle = this.getIntent().getExtras();
        // The two-argument getString returns "" when the extra is absent.
        user_id = bundle.getString("refUserID", "");

        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);

        // On API levels above 18, the toolbar height is set explicitly from page_headerHeight. The
        // cast requires the toolbar's parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(layoutParams);
        }

        headerText = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.SettingsTitle));

        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackHistoryScr();
            }
        });

        application = (UserApplication) getApplication();

        // Fallback name for the connected-device row; it is empty if nothing was saved.
        mBtDeviceName = getSharedPreferences("LastConnectDevice", MODE_PRIVATE)
                .getString("deviceName", "");

        add_device_image = (ImageView) findViewById(R.id.add_device_image);
        add_device_menu = (LinearLayout) findViewById(R.id.add_bt_device);
        add_device_menu.setOnClickListener(onClickListener);
        disconnect_device_menu = (LinearLayout) findViewById(R.id.disconnect_device);
        disconnect_device_menu.setOnClickListener(onClickListener);
        mDeviceName = (TextView) findViewById(R.id.device_name_text);
        add_device_text = (TextView) findViewById(R.id.add_device_text);
        mConnectStatus = (TextView) findViewById(R.id.connect_status_text);

        bt_device_menu = (LinearLayout) findViewById(R.id.connected_bt_device);
        bt_device_menu.setOnClickListener(onClickListener);

        sport_objective_menu = (LinearLayout) findViewById(R.id.sport_objective_menu);
        sport_objective_menu.setOnClickListener(onClickListener);
        txtSportRelative = (TextView) findViewById(R.id.txt_sport_objective);
        txtLanguage = (TextView) findViewById(R.id.text_language);

        remind_setting_menu = (LinearLayout) findViewById(R.id.remind_setting_menu);
        remind_setting_menu.setOnClickListener(onClickListener);

        personal_info_menu = (LinearLayout) findViewById(R.id.personal_info_menu);
        personal_info_menu.setOnClickListener(onClickListener);

        language_menu = (LinearLayout) findViewById(R.id.language_menu);
        language_menu.setOnClickListener(onClickListener);

        noti_menu = (LinearLayout) findViewById(R.id.noti_menu);
        noti_menu.setOnClickListener(onClickListener);


        rest_menu = (LinearLayout) findViewById(R.id.rest_menu);
        rest_menu.setOnClickListener(onClickListener);

        help_menu = (LinearLayout) findViewById(R.id.help_menu);
        help_menu.setOnClickListener(onClickListener);
        about_menu = (LinearLayout) findViewById(R.id.about_menu);
        about_menu.setOnClickListener(onClickListener);

        exitButton = (Button) findViewById(R.id.exit_button);
        exitButton.setOnClickListener(onClickListener);

        initSettingData();
        // BIND_AUTO_CREATE creates the service if needed, and the binding is released in
        // onDestroy. The extra hands the user id to the service.
        Intent gattServiceIntent = new Intent(SettingActivity.this, BluetoothLeService.class);
        gattServiceIntent.putExtra("refUserID", user_id);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

    }

    /**
     * One listener serves every menu row, dispatched on view id. The step target, rest mode and
     * language rows first require a connected device; otherwise they only show a toast.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_bt_device:
                    Intent addIntent = new Intent();
                    addIntent.setClass(SettingActivity.this, DeviceScanActivity.class);
                    addIntent.putExtra("refUserID", user_id);
                    startActivity(addIntent);
                    break;

                case R.id.disconnect_device:
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, DeviceScanFailActivity.class);
                    intent.putExtra("refUserID", user_id);
                    startActivity(intent);
                    break;

                case R.id.connected_bt_device:
                    Intent btIntent = new Intent();
                    btIntent.setClass(SettingActivity.this, BtDevicesMsgActivity.class);
                    btIntent.putExtra("refUserID", user_id);
                    startActivity(btIntent);
                    break;
                case R.id.sport_objective_menu:
                    if (BleDeviceUtil.isDeviceConnected()) {
                        // A new slider dialog is built on each tap and replaces the field, listing
                        // the sportTargetList values.
                        customSlideDialog = new CustomSlideDialog(SettingActivity.this);
                        customSlideDialog.setUnitText(getResources().getString(R.string.pedo_unit));
                        customSlideDialog.setDialogTitle(getResources().getString(R.string.Settings_sportObjective));
                        customSlideDialog.setSlideTextItem(sportTargetList);

                        // When no target is shown, the slider starts at index 5, which is 5000 + 5
                        // × 1000 = 10000 steps. Otherwise it starts at the position of the
                        // displayed value in the list.
                        if (txtSportRelative.getText().toString().equals(getString(R.string.not_setting)) || txtSportRelative.getText().equals(""))
                            customSlideDialog.setSelection(5);
                        else
                            customSlideDialog.setSelection(sportTargetList.indexOf(txtSportRelative.getText()));

                        customSlideDialog.setOnPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String seletedItem = customSlideDialog.getSlideTextView().getSeletedItem();
                                // The && short-circuits, so parseInt runs only after checkRequired
                                // passes. If either check fails, the dialog stays open for another
                                // choice.
                                if (ValidateUtils.checkRequired(SettingActivity.this, seletedItem) && ValidateUtils.checkSportTarget(SettingActivity.this, Integer.parseInt(seletedItem))) {
                                    stepsTargetStr = seletedItem;
                                    // The label update and the send to the device happen only
                                    // inside the save callback, so the device receives the value
                                    // after it is stored. With 12000 selected, the label shows
                                    // "12000" and the request carries 12000 followed by three
                                    // zeros.
                                    ConfigDAO.getInstance(SettingActivity.this).set_sport_step(user_id, stepsTargetStr, new ConfigDAO.ICallBackListener() {
                                        @Override
                                        public void onRefresh() {

                                            txtSportRelative.setText(stepsTargetStr);
                                            BluetoothLeRequstUtil.getInstance(SettingActivity.this, bluetoothLeService)
                                                    .startSetSportTargetRequst(Integer.parseInt(stepsTargetStr), 0, 0, 0);
                                        }
                                    });
                                    // Dismissed right after the save is requested, without waiting
                                    // for onRefresh.
                                    customSlideDialog.dismiss();
                                }
                            }
                        });
                        customSlideDialog.setOnNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customSlideDialog.dismiss();
                            }
                        });
                        customSlideDialog.show();
                        // Called after show. Taps outside the dialog no longer close it, so only
                        // its two buttons do.
                        customSlideDialog.setCanceledOnTouchOutside(false);
                    } else {
                        ToastUtils.show(SettingActivity.this, R.string.toast_noti_connect_bt);
                        // The return skips the dialog-width step at the end of onClick.
                        return;
                    }
                    break;
                case R.id.remind_setting_menu:
                    Intent remind_list_intent = new Intent();
                    remind_list_intent.setClass(SettingActivity.this, RemindListActivity.class);
                    remind_list_intent.putExtra("refUserID", user_id);
                    startActivity(remind_list_intent);
                    break;
                case R.id.noti_menu:
                    // Started without the refUserID extra, unlike the other screens opened here.
                    Intent intent1 = new Intent(SettingActivity.this, NotificationAppListActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.rest_menu:
                    if (BleDeviceUtil.isDeviceConnected()) {
                        Intent intent3 = new Intent(SettingActivity.this, RestModeSettingActivity.class);
                        intent3.putExtra("refUserID", user_id);
                        startActivity(intent3);
                    } else {
                        ToastUtils.show(SettingActivity.this, R.string.toast_noti_connect_bt);
                        return;
                    }
                    break;
                case R.id.personal_info_menu:

                    Intent infoIntent = new Intent();
                    infoIntent.setClass(SettingActivity.this, PersonalInfoActivity.class);
                    infoIntent.putExtra("refUserID", user_id);
                    startActivity(infoIntent);

                    break;
                case R.id.language_menu:
                    if (BleDeviceUtil.isDeviceConnected()) {
                        Intent intent2 = new Intent();
                        intent2.setClass(SettingActivity.this, LanguageSettingActivity.class);
                        intent2.putExtra("refUserID", user_id);
                        // Started for a result so onActivityResult can learn whether the language
                        // changed and force a config reload on the next resume.
                        startActivityForResult(intent2, 0);
                    } else {
                        ToastUtils.show(SettingActivity.this, R.string.toast_noti_connect_bt);
                        Log.d("LANGUAGE", "-----------support_lang_NULL--------------");
                    }
                    break;
                case R.id.help_menu:
                    Intent intent4 = new Intent(SettingActivity.this, HelpActivity.class);
                    intent4.putExtra("refUserID", user_id);
                    startActivity(intent4);
                    break;
                case R.id.about_menu:
                    Intent intent5 = new Intent(SettingActivity.this, AboutActivity.class);
                    intent5.putExtra("refUserID", user_id);
                    startActivity(intent5);
                    break;

                case R.id.exit_button:

                    // The exit branch reuses CustomInputDialog with its input row hidden, showing
                    // only the warning image, the title and the message.
                    dialog = new CustomInputDialog(SettingActivity.this);

                    dialog.setDialogTitle(getString(R.string.dialogTitle));
                    ImageView imageView = (ImageView) dialog.getImageView();
                    imageView.setVisibility(View.VISIBLE);

                    imageView.setImageResource(R.drawable.dialog_warning);
                    dialog.setUnit(getString(R.string.msg_exit));

                    dialogEditTextLL = dialog.getEditTextLL();
                    dialogEditTextLL.setVisibility(View.GONE);

                    dialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Logout is asynchronous. On success, the static flag is set, the
                            // current user is cleared and UserService is stopped before the exit
                            // message is posted. The dialog is dismissed right after the request,
                            // whatever its outcome.
                            application.logOut(new UserDAO.ICallBackListener() {
                                @Override
                                public void OnSuccess(String userName) {

                                    UserDAO.isLogOut = true;

                                    application.setCurrentUser(null);

                                    Intent intent = new Intent(SettingActivity.this, UserService.class);
                                    stopService(intent);

                                    Log.d("SettingActivity", "logOut UserDAO.isLogOut = " + UserDAO.isLogOut +
                                            " logout success.");

                                    // Posting through mHandler moves the rest of the exit onto the
                                    // main thread, where mHandler was created, whichever thread
                                    // runs this callback.
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = MGS_EXIT;
                                    mHandler.sendMessage(msg);
                                }

                                @Override
                                public void OnFail(String failString) {

                                }
                            });

                            dialog.dismiss();
                        }
                    });
                    dialog.setOnNegativeListener(dialogOnNegativeListener);
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    break;
            }

            // Widen any created dialog to nearly the full screen width
            if (listDialog != null) {
                WindowManager.LayoutParams params = listDialog.getWindow().getAttributes();
                // The width is the screen width minus 50 pixels; for example, 1080 becomes 1030.
                params.width = ScreenUtils.getScreenWidth(SettingActivity.this) - 50;
                listDialog.getWindow().setAttributes(params);
            }
            if (customSlideDialog != null) {
                // Because each dialog field keeps its last dialog, resizing also hits dialogs
                // created on earlier clicks.
                WindowManager.LayoutParams params = customSlideDialog.getWindow().getAttributes();
                params.width = ScreenUtils.getScreenWidth(SettingActivity.this) - 50;
                customSlideDialog.getWindow().setAttributes(params);
            }
            if (dialog != null) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = ScreenUtils.getScreenWidth(SettingActivity.this) - 50;
                dialog.getWindow().setAttributes(params);
            }
        }
    };

    /**
     * Cancel handler for the exit dialog. It clears editText when that field is set, then
     * dismisses; nothing happens while no dialog exists.
     */
    View.OnClickListener dialogOnNegativeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (dialog != null) {
                if (editText != null) {
                    editText.getText().clear();
                }
                dialog.dismiss();
            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds only for the in-process LocalBinder that BluetoothLeService returns
            // from its bind.
            bluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            // If initialization fails, the screen closes; onDestroy still unbinds the service
            // afterwards.
            if (!bluetoothLeService.initialize()) {
                Log.e("onServiceConnected", "onServiceConnected");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothLeService = null;
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while the screen is
     * hidden are missed. onResume recomputes the same rows to cover that gap.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.fenvofen.ble.ACTION_GATT_CONNECTED".equals(action)) {

                add_device_menu.setVisibility(View.GONE);
                disconnect_device_menu.setVisibility(View.GONE);
                bt_device_menu.setVisibility(View.VISIBLE);

                // Uses the service's static name directly. Unlike onResume, there is no fallback
                // to the saved name and no replacement of a name containing "null".
                mDeviceName.setText(BluetoothLeService.mBluetoothDeviceName);
                mConnectStatus.setVisibility(View.VISIBLE);
            } else if ("com.fenvofen.ble.ACTION_GATT_DISCONNECTED".equals(action)) {

                bt_device_menu.setVisibility(View.GONE);

                // Check the database for a previously stored device
                String tempbtAddress = getBtAddressFormDeviceTable();
                // A null result means there is no stored row, or the newest row lacks an address
                // or a name. Then the add row shows; otherwise the disconnected-device row shows.
                if (tempbtAddress == null) {
                    add_device_menu.setVisibility(View.VISIBLE);
                    disconnect_device_menu.setVisibility(View.GONE);
                } else {
                    add_device_menu.setVisibility(View.GONE);
                    disconnect_device_menu.setVisibility(View.VISIBLE);

                }


            } else if ("com.fenvofen.ble.ACTION_DATA_AVAILABLE".equals(action)) {
            }

        }
    };

    /**
     * Starts true so the first onResume loads config; after that, only onActivityResult sets it
     * again.
     */
    private boolean isLanguageChange = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled and requestCode is ignored. Any other result leaves the flag
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                boolean data = intent.getBooleanExtra("langChange", false);
                if (data) {
                    isLanguageChange = true;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with unregisterReceiver in onPause. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so both calls must stay in these matching
        // callbacks.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.fenvofen.ble.ACTION_DATA_AVAILABLE");
        registerReceiver(mGattUpdateReceiver, intentFilter);

        // When connected, the device row shows the service's current name. A name containing
        // "null" is replaced by a fixed label, and a missing name by the name saved in
        // preferences.
        if (BleDeviceUtil.isDeviceConnected()) {
            add_device_menu.setVisibility(View.GONE);
            disconnect_device_menu.setVisibility(View.GONE);
            bt_device_menu.setVisibility(View.VISIBLE);

            if (BluetoothLeService.mBluetoothDeviceName != null) {
                if (BluetoothLeService.mBluetoothDeviceName.contains("null")) {
                    mDeviceName.setText("KISMart");
                } else {
                    mDeviceName.setText(BluetoothLeService.mBluetoothDeviceName);
                }
            } else {
                mDeviceName.setText(mBtDeviceName);
            }

            mConnectStatus.setVisibility(View.VISIBLE);

        } else {
            bt_device_menu.setVisibility(View.GONE);
            String tempbtAddress = getBtAddressFormDeviceTable();

            if (tempbtAddress == null) {
                add_device_menu.setVisibility(View.VISIBLE);
                disconnect_device_menu.setVisibility(View.GONE);
            } else {
                add_device_menu.setVisibility(View.GONE);
                disconnect_device_menu.setVisibility(View.VISIBLE);

            }
        }

        // Clearing the flag before loading means config is read once per change, not on every
        // resume.
        if (isLanguageChange) {
            isLanguageChange = false;
            setConfigData();
        }

        // Checked on every resume: a working mode of 0 on the shared WearableManager instance
        // triggers switchMode.
        if (WearableManager.getInstance().getWorkingMode() == 0) {
            WearableManager.getInstance().switchMode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConnection);
        if (bluetoothLeService != null) {
            bluetoothLeService = null;
        }
    }

    /**
     * Returns the address from the user's newest device row, ordered by device_datetime
     * descending. It returns null when there is no row or when that row's address or name is null;
     * older rows are never checked. The cursor is closed before returning on every path.
     */
    private String getBtAddressFormDeviceTable() {
        String tempBtAddress = null;
        Cursor countCursor = SqliteUtils.getInstance(this).select("select * from device where user_id = ? order by device_datetime desc",
                new String[]{user_id});
        int btDeviceList = countCursor.getCount();
        if (btDeviceList > 0) {
            countCursor.moveToFirst();
            if (countCursor.getString(countCursor.getColumnIndex("device_address")) != null && countCursor.getString(countCursor.getColumnIndex("device_name")) != null) {
                tempBtAddress = countCursor.getString(countCursor.getColumnIndex("device_address"));
            }
        }
        countCursor.close();
        return tempBtAddress;
    }

    /**
     * A step value that is missing, null, empty or the literal "null" gets a new config row with
     * 5000, the first slider entry, and 5000 is shown. Otherwise the stored value is shown as is.
     * When config data exists, the language label shows the stored "language" value.
     */
    public void setConfigData() {

        // When ConfigDAO gives null, neither label changes and no row is inserted.
        ConfigData = ConfigDAO.getInstance(this).getConfigData(user_id);

        if (ConfigData != null) {
            if (!ConfigData.containsKey("step") ||
                    ConfigData.get("step") == null ||
                    ConfigData.get("step").equals("") ||
                    ConfigData.get("step").equals("null")) {

                // The default row is written straight to the config table with key "step", the
                // user id and the current time in mt.
                ContentValues cv = new ContentValues();
                cv.put("user_id", user_id);
                cv.put("key", "step");
                cv.put("value", 5000);
                cv.put("mt", TimeUtils.getCurrentDateTime());

                SqliteUtils.getInstance(this).insert("config", cv);
                txtSportRelative.setText("5000");
            } else {
                txtSportRelative.setText(ConfigData.get("step"));
            }
            txtLanguage.setText(ConfigData.get("language"));
        }
    }

    /**
     * Returns to MainActivity with needAutoRect false and finishes this activity so it is not left
     * on the back stack. Both the header back arrow and the system back key come here.
     */
    private void onBackHistoryScr() {
        Bundle bundle = new Bundle();
        bundle.putString("refUserID", user_id);
        bundle.putBoolean("needAutoRect", false);
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackHistoryScr();
    }

    /**
     * Created with the no-argument constructor during activity construction, so it is tied to the
     * main thread's looper and handleMessage runs there. On MGS_EXIT it disconnects the BLE link
     * through the bound service and opens the login screen; this activity is not finished here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MGS_EXIT:
                    bluetoothLeService.disconnect();

                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

}
