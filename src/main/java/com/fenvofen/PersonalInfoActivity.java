/*
 * Shows and edits the signed-in user's profile: contact, nickname, gender, height, weight,
 * birthday and blood pressure values. Each edit goes to a server, then to the local user table
 * and, when a device is connected, to a Bluetooth LE device. getUserInfo fills the labels from the
 * application's current user at creation. Each row click opens a dialog whose confirm handler
 * updates the label, builds a ContentValues row and a request parameter map, and hands both to
 * UpdateServer. Only a server result of "0" writes the local row, refreshes the current user and
 * runs the per-field callback, which may call sendPersonalDataByBle and dismiss the dialog. The
 * BLE service is bound in onCreate and unbound in onDestroy, and the connection receiver is
 * registered in onResume and removed in onPause, so those calls must stay paired.
 */
package com.fenvofen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.UserApplication;
import com.fenvofen.DAL.UserDAO;
import com.fenvofen.Model.UserInfo;
import com.fenvofen.Utils.ScreenUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.ValidateUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.fenvofen.Views.CustomInputDialog;
import com.fenvofen.Views.CustomSlideDialog;
import com.fenvofen.Views.DateDialog;
import com.fenvofen.bluetoothlegatt.BleDeviceUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds views, dialogs and the bound service as fields so the click handlers and asynchronous
 * callbacks created later can reach them after onCreate returns.
 */
public class PersonalInfoActivity extends BaseActivity {
    private TextView headerText;
    private RelativeLayout relativeLayout;
    private ImageView btnLeft;
    private LinearLayout nick_layout, gender_layout, height_layout, bp_menu,
            weight_layout, birthday_layout;
    private UserApplication mUserApplication;
    /**
     * Reused by the gender, height and weight pickers; each tap replaces it with a new dialog, and
     * the sizing block at the end of onClick acts on whichever dialog was stored last.
     */
    private CustomSlideDialog customSlideDialog;
    private CustomInputDialog inputDialog;
    /**
     * Set when the nickname dialog opens and read later by its focus and confirm listeners, so it
     * must point at the dialog currently shown.
     */
    private EditText editText;
    private TextView txt_phone, txt_nick, txt_gender, txt_height, txt_weight, txt_birthday, txt_blood,txt_height_unit,txt_weight_unit,txt_blood_unit;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; it is passed as-is
     * to BluetoothLeRequstUtil when a profile value is sent.
     */
    private BluetoothLeService bluetoothLeService;
    /**
     * Taken from the launching intent and forwarded unchanged in several places: the "id" request
     * parameter, the local update key, and the "refUserID" extra for the service and the next
     * activities.
     */
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is added before super.onCreate and setContentView, so the
        // window is created with it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        mUserApplication = (UserApplication) getApplication();
        // getExtras() is read directly, so the activity expects to be started with extras; a
        // missing "refUserID" key yields the empty string.
        user_id = getIntent().getExtras().getString("refUserID", "");
        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        // The toolbar height is forced to the page_headerHeight dimension only on API levels above
        // JELLY_BEAN_MR2, where the translucent status flag takes effect.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(layoutParams);
        }
        headerText = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.Settings_personalInfo));
        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackHistoryScreen();
            }
        });

        // The order of sex_list matters: index 0 is treated as male (gender 1) when the gender
        // picker is confirmed.
        genderArr = getResources().getStringArray(R.array.sex_list);
        // Heights run from "100" to "299": index i holds i + 100, so the default index 65 used by
        // the height picker is "165".
        for (int i = 0; i < 200; i++)
            heightList.add(i + 100 + "");
        // Weights run from "25" to "299": index i holds i + 25, so the default index 25 used by
        // the weight picker is "50".
        for (int i = 25; i < 300; i++)
            weightList.add(i + "");

        txt_phone = (TextView) findViewById(R.id.txt_phone);
        txt_nick = (TextView) findViewById(R.id.txt_nick);
        txt_gender = (TextView) findViewById(R.id.txt_gender);
        txt_height = (TextView) findViewById(R.id.txt_height);
        txt_weight = (TextView) findViewById(R.id.txt_weight);
        txt_birthday = (TextView) findViewById(R.id.txt_birthday);
        txt_blood = (TextView) findViewById(R.id.blood_correction);

        txt_height_unit=(TextView) findViewById(R.id.txt_height_unit);
        txt_weight_unit= (TextView) findViewById(R.id.txt_weight_unit);
        txt_blood_unit= (TextView) findViewById(R.id.txt_blood_unit);

        nick_layout = (LinearLayout) findViewById(R.id.nick_layout);
        nick_layout.setOnClickListener(onClickListener);
        gender_layout = (LinearLayout) findViewById(R.id.gender_layout);
        gender_layout.setOnClickListener(onClickListener);
        height_layout = (LinearLayout) findViewById(R.id.height_layout);
        height_layout.setOnClickListener(onClickListener);
        weight_layout = (LinearLayout) findViewById(R.id.weight_layout);
        weight_layout.setOnClickListener(onClickListener);
        birthday_layout = (LinearLayout) findViewById(R.id.birthday_layout);
        birthday_layout.setOnClickListener(onClickListener);
        bp_menu = (LinearLayout) findViewById(R.id.bp_menu);
        bp_menu.setOnClickListener(onClickListener);
        // Labels are filled before the service binding starts, from the application's cached user
        // rather than from the server.
        getUserInfo();

        // The user id travels to the service as the same "refUserID" extra; BIND_AUTO_CREATE
        // creates the service for the binding, and the result arrives later in mServiceConnection.
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        gattServiceIntent.putExtra("refUserID", user_id);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_DISCONNECTED");
        // Registered here and removed in onPause, so connection toasts appear only while this
        // screen is in the foreground.
        registerReceiver(mGattUpdateReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate; the field is then cleared so later code
        // cannot reach the old service through it.
        unbindService(mServiceConnection);
        if (bluetoothLeService != null)
            bluetoothLeService = null;
    }


    /**
     * 返回按钮监听事件<br>
     */
    @Override
    public void onBackPressed() {
        // System back takes the same route as the toolbar back button instead of the default
        // finish.
        onBackHistoryScreen();
    }

    /**
     * Picks the next screen by whether the local user table holds data for the current user:
     * without it a toast is shown and the login screen opens, otherwise settings opens with the
     * same refUserID.
     */
    private void onBackHistoryScreen() {
        Intent intent = new Intent();
        // The lookup key is the application's current user id, not the user_id field read from the
        // intent.
        if (!UserDAO.getInstance(PersonalInfoActivity.this).checkData(mUserApplication.getCurrentUser().getUser_id())) {
            ToastUtils.show(PersonalInfoActivity.this, R.string.personal_menu_2);
            intent.setClass(PersonalInfoActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            intent.setClass(PersonalInfoActivity.this, SettingActivity.class);
            intent.putExtra("refUserID", user_id);
            startActivity(intent);
        }
        // This activity is finished after the next one starts, so it does not stay on the back
        // stack; the transition animation is set right after finish.
        finish();
        overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
    }

    /**
     * Sends one profile change to the server as an HTTP PUT and, on success, mirrors it locally.
     * params carries the server field name plus "id", and cv holds the matching local column
     * values. The local row is written only after the server replies, so a failed request leaves
     * the database unchanged even though callers have already updated the on-screen label.
     */
    private void UpdateServer(HashMap<String, String> params, final ContentValues cv,
                              final IPersonalCallBackListener personalCallBackListener) {
        // With no network nothing is sent and only a toast is shown; the callback is not called.
        if (VolleyUtils.isNetworkAvailable(PersonalInfoActivity.this)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // Any result other than "0" is ignored: there is no local write, no refresh
                    // and no callback, so callers that dismiss their dialog inside OnSuccess leave
                    // it open.
                    if (response.getString("result").equals("0")) {
                        UserDAO.getInstance(PersonalInfoActivity.this).Update(user_id, cv);
                        // Refreshing after the local write lets later getCurrentUser reads, such
                        // as those in sendPersonalDataByBle, see the saved row.
                        mUserApplication.refreshCurrentUserInfo(user_id);
                        if (personalCallBackListener != null)
                            personalCallBackListener.OnSuccess();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors only show a toast; the callback is skipped, as with a
                    // non-zero result.
                    ToastUtils.show(PersonalInfoActivity.this, getResources().getString(R.string.Request_failed));
                }
            };
            VolleyUtils.doPut(PersonalInfoActivity.this, getResources().getString(R.string.user_registered_url), params, listener);
        } else
            ToastUtils.show(PersonalInfoActivity.this, getResources().getString(R.string.netRequestError));
    }

    //获取本地的用户信息
    void getUserInfo() {
        // Labels are set only from stored values; any field left unset keeps whatever text the
        // layout shows.
        UserInfo userInfo = mUserApplication.getCurrentUser();
        String phone = userInfo.getUser_phone(),
                user_email = userInfo.getUser_email();
        // Accounts without a phone number show their email in the same field.
        txt_phone.setText(phone != null ? phone : user_email);
        txt_nick.setText(userInfo.getUser_nick());
        // Gender is stored as 1 for male and 0 for female; any other value leaves the label as
        // laid out.
        Integer s = userInfo.getUser_gender();
        if (s == 1) {
            txt_gender.setText(getResources().getString(R.string.male));
        } else if (s == 0) {
            txt_gender.setText(getResources().getString(R.string.female));
        }
        // "1900-00-00" is the placeholder for an unset birthday and is never shown; the date
        // picker and the BLE sender treat the same string as unset.
        if (userInfo.getUser_birthday() != null && !userInfo.getUser_birthday().equals("1900-00-00"))
            txt_birthday.setText(userInfo.getUser_birthday());
        // A null or zero height counts as unset: the "cm" unit label is hidden and the height text
        // is left untouched.
        if (userInfo.getUser_height()!=null&& userInfo.getUser_height() != 0) {
            txt_height.setText(userInfo.getUser_height() + "");
            txt_height_unit.setVisibility(View.VISIBLE);
        } else {
            txt_height_unit.setVisibility(View.GONE);
        }
        if (userInfo.getUser_weight() != null && userInfo.getUser_weight() != 0) {
            txt_weight.setText(userInfo.getUser_weight() + "");
            txt_weight_unit.setVisibility(View.VISIBLE);
        } else {
            txt_weight_unit.setVisibility(View.GONE);
        }
        // Blood pressure is shown as sp/dp, e.g. sp 120 and dp 80 give "120/80", and only when
        // both values are non-null and non-zero.
        if (userInfo.getUser_sp() != null && userInfo.getUser_dp() != null && userInfo.getUser_sp() != 0 && userInfo.getUser_dp() != 0) {
            txt_blood.setText(userInfo.getUser_sp() + "/" + userInfo.getUser_dp());
            txt_blood_unit.setVisibility(View.VISIBLE);
        } else {
            txt_blood_unit.setVisibility(View.GONE);
        }
    }

    /**
     * These strings are the case labels in sendPersonalDataByBle; the gender and height handlers
     * pass the equal literals "sex" and "height", so renaming a constant would silently stop those
     * sends.
     */
    private final String HEIGHT_TYPE = "height", WEIGHT_TYPE = "weight",
            BIRTHDAY_TYPE = "birthday", SEX_TYPE = "sex";
    /**
     * Filled in onCreate and used as picker items; indexOf on the current label text maps a shown
     * value back to its picker position.
     */
    private final List<String> heightList = new ArrayList<>();
    private final List<String> weightList = new ArrayList<>();
    private String[] genderArr;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast relies on the service handing back a BluetoothLeService.LocalBinder from
            // onBind.
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            // If the service cannot initialize, the failure is logged and the whole screen closes.
            if (!bluetoothLeService.initialize()) {
                Log.e("onServiceConnected", "onServiceConnected");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Runs when the service connection is lost unexpectedly, not on unbindService; later
            // device sends then pass a null service.
            bluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The two actions match those added to the filter in onResume, and each only shows a
            // toast.
            if ("com.fenvofen.ble.ACTION_GATT_CONNECTED".equals(action)) {
                ToastUtils.show(PersonalInfoActivity.this, getResources().getString(R.string.bt_connected));
            } else if ("com.fenvofen.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                ToastUtils.show(PersonalInfoActivity.this, getResources().getString(R.string.bt_disconnected));
            }
        }
    };

    /**
     * Handles taps on the five profile rows and the blood pressure menu: each row opens a dialog,
     * while bp_menu leaves the screen.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nick_layout:
                    // A new dialog is built on every tap, so listeners from an earlier dialog are
                    // not reused.
                    inputDialog = new CustomInputDialog(PersonalInfoActivity.this);
                    inputDialog.setDialogTitle(getResources().getString(R.string.PersonalInfo_Nick));
                    inputDialog.setUnit("");
                    inputDialog.getUnitView().setVisibility(View.GONE);
                    editText = inputDialog.getEditText();
                    editText.setHint(R.string.input_nickname);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                    // An existing nickname is copied into the field and focused; with none, the
                    // field stays unfocused so its hint is visible until the user taps it.
                    if (!txt_nick.getText().toString().equals("")) {
                        editText.setText(txt_nick.getText());
                        editText.requestFocus();
                    } else {
                        editText.clearFocus();
                    }
                    // The hint is cleared once the field gains focus and is not restored when
                    // focus leaves.
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                editText.setHint("");
                            }
                        }
                    });
                    inputDialog.setOnNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                        }
                    });
                    inputDialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // checkName decides validity, and a rejected name keeps the dialog
                            // open. On success the label changes and the dialog closes at once
                            // without waiting for the server, and the empty callback means no BLE
                            // write follows a nickname change.
                            if (ValidateUtils.checkName(PersonalInfoActivity.this, editText.getText().toString())) {
                                txt_nick.setText(editText.getText());
                                final ContentValues cv = new ContentValues();
                                cv.put("user_nick", editText.getText().toString());
                                cv.put("user_last_modified", TimeUtils.getCurrentDateTime());
                                final HashMap<String, String> params = new HashMap<>();
                                params.put("nick", editText.getText().toString());
                                params.put("id", user_id);
                                UpdateServer(params, cv, new IPersonalCallBackListener() {
                                    @Override
                                    public void OnSuccess() {
                                    }
                                });
                                inputDialog.dismiss();
                            }
                        }
                    });
                    inputDialog.show();
                    inputDialog.setCanceledOnTouchOutside(false);//使除触摸dialog之外的地方不能取消掉该对话框
                    if (inputDialog != null) { //处理大小格式问题
                        WindowManager.LayoutParams params = inputDialog.getWindow()
                                .getAttributes();
                        // The dialog is made 80 pixels narrower than the screen width from
                        // ScreenUtils, the same sizing the slide pickers get at the end of
                        // onClick.
                        params.width = ScreenUtils.getScreenWidth(PersonalInfoActivity.this) - 80;
                        inputDialog.getWindow().setAttributes(
                                (WindowManager.LayoutParams) params);
                    }
                    break;
                case R.id.gender_layout:
                    customSlideDialog = new CustomSlideDialog(PersonalInfoActivity.this);
                    customSlideDialog.setDialogTitle(getString(R.string.sex));
                    List<String> lis = Arrays.asList(genderArr);
                    customSlideDialog.setSlideTextItem(lis);
                    // With no valid gender shown the picker starts at index 0. Otherwise indexOf
                    // finds the label in genderArr, which relies on the male and female strings
                    // matching the sex_list entries.
                    if (!txt_gender.getText().equals(getResources().getString(R.string.male)) && !txt_gender.getText().equals(getResources().getString(R.string.female)))
                        customSlideDialog.setSelection(0);
                    else
                        customSlideDialog.setSelection(lis.indexOf(txt_gender.getText()));
                    customSlideDialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String seletedItem = customSlideDialog.getSlideTextView().getSeletedItem();
                            txt_gender.setText(seletedItem);
                            // Index 0 of genderArr maps to 1 and every other entry to 0, matching
                            // the decoding in getUserInfo.
                            final Integer gender = seletedItem.equals(genderArr[0]) ? 1 : 0;
                            final ContentValues cv = new ContentValues();
                            cv.put("user_gender", gender);
                            cv.put("user_last_modified", TimeUtils.getCurrentDateTime());
                            final HashMap<String, String> params = new HashMap<>();
                            params.put("gender", gender.toString());
                            params.put("id", user_id);
                            UpdateServer(params, cv, new IPersonalCallBackListener() {
                                @Override
                                public void OnSuccess() {
                                    // The device write happens only after the server accepted the
                                    // change and only while a device is connected. The dialog is
                                    // dismissed here as well, so after a failed update it stays
                                    // open although the label already shows the new choice.
                                    if(BleDeviceUtil.isDeviceConnected()){
                                        sendPersonalDataByBle("sex", gender, null);
                                    }
                                    customSlideDialog.dismiss();
                                }
                            });
                        }
                    });
                    customSlideDialog.setOnNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customSlideDialog.dismiss();
                        }
                    });
                    customSlideDialog.show();
                    break;
                case R.id.height_layout:
                    customSlideDialog = new CustomSlideDialog(PersonalInfoActivity.this);
                    customSlideDialog.setUnitText("cm");
                    customSlideDialog.setDialogTitle(getString(R.string.height));
                    customSlideDialog.setSlideTextItem(heightList);
                    // An empty or "not set" label starts the picker at index 65, which is "165".
                    // Otherwise the shown text is looked up in heightList, where indexOf returns
                    // -1 for text not in the list.
                    if (txt_height.getText().toString().equals(getString(R.string.not_setting)) || txt_height.getText().equals(""))
                        customSlideDialog.setSelection(65);
                    else
                        customSlideDialog.setSelection(heightList.indexOf(txt_height.getText()));
                    customSlideDialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The label and unit change before the server responds; the selected
                            // string is stored locally as-is and sent as the "height" parameter.
                            final String seletedItem = customSlideDialog.getSlideTextView().getSeletedItem();
                            txt_height.setText(seletedItem);
                            txt_height_unit.setVisibility(View.VISIBLE);
                            final ContentValues cv = new ContentValues();
                            cv.put("user_height", seletedItem);
                            cv.put("user_last_modified", TimeUtils.getCurrentDateTime());
                            HashMap<String, String> params = new HashMap<>();
                            params.put("height", seletedItem);
                            params.put("id", user_id);
                            UpdateServer(params, cv, new IPersonalCallBackListener() {
                                @Override
                                public void OnSuccess() {
                                    if(BleDeviceUtil.isDeviceConnected()){
                                        // The picker item is parsed back to an int for the device,
                                        // e.g. "172" becomes 172.
                                        sendPersonalDataByBle("height", Integer.parseInt(seletedItem), null);
                                    }
                                    customSlideDialog.dismiss();
                                }
                            });
                        }
                    });
                    customSlideDialog.setOnNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customSlideDialog.dismiss();
                        }
                    });
                    customSlideDialog.show();
                    break;
                case R.id.weight_layout:
                    customSlideDialog = new CustomSlideDialog(PersonalInfoActivity.this);
                    customSlideDialog.setUnitText("kg");
                    customSlideDialog.setDialogTitle(getString(R.string.weight));
                    customSlideDialog.setSlideTextItem(weightList);
                    // An empty or "not set" label starts the picker at index 25, which is "50";
                    // otherwise the label is looked up in weightList.
                    if (txt_weight.getText().toString().equals(getString(R.string.not_setting)) || txt_weight.getText().equals(""))
                        customSlideDialog.setSelection(25);
                    else
                        customSlideDialog.setSelection(weightList.indexOf(txt_weight.getText()));
                    customSlideDialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same flow as height: the label changes first, then the server call,
                            // then a BLE write of the parsed value and dismissal inside OnSuccess.
                            final String seletedItem = customSlideDialog.getSlideTextView().getSeletedItem();
                            txt_weight.setText(seletedItem);
                            txt_weight_unit.setVisibility(View.VISIBLE);
                            final ContentValues cv = new ContentValues();
                            cv.put("user_weight", seletedItem);
                            cv.put("user_last_modified", TimeUtils.getCurrentDateTime());
                            HashMap<String, String> params = new HashMap<>();
                            params.put("weight", seletedItem);
                            params.put("id", user_id);
                            UpdateServer(params, cv, new IPersonalCallBackListener() {
                                @Override
                                public void OnSuccess() {
                                    if(BleDeviceUtil.isDeviceConnected()){
                                        sendPersonalDataByBle("weight", Integer.parseInt(seletedItem), null);
                                    }
                                    customSlideDialog.dismiss();
                                }
                            });
                        }
                    });
                    customSlideDialog.setOnNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customSlideDialog.dismiss();
                        }
                    });
                    customSlideDialog.show();
                    break;
                case R.id.birthday_layout:
                    // The pattern "yyyy-MM-dd" matches the stored birthday strings and the
                    // "1900-00-00" placeholder, so dates keep the same form in the label, the
                    // database and the picker.
                    final SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    final DateDialog dateDialog = new DateDialog(PersonalInfoActivity.this, new DateDialog.MyOnDateSetListener() {
                        @Override
                        public void onDateSet(Date mDate) {
                            // checkBirthday judges the formatted date, and a rejected date changes
                            // nothing on screen or on the server.
                            if(ValidateUtils.checkBirthday(PersonalInfoActivity.this,mFormatter.format(mDate))){
                                String strDate = mFormatter.format(mDate);
                                txt_birthday.setText(strDate);
                                final ContentValues cv = new ContentValues();
                                cv.put("user_birthday", strDate);
                                cv.put("user_last_modified", TimeUtils.getCurrentDateTime());
                                final HashMap<String, String> params = new HashMap<>();
                                params.put("birthday", strDate);
                                params.put("id", user_id);
                                UpdateServer(params, cv, new IPersonalCallBackListener() {
                                    @Override
                                    public void OnSuccess() {
                                        if(BleDeviceUtil.isDeviceConnected()){
                                            // BIRTHDAY_TYPE ignores the int argument, so 0 is
                                            // passed and the new date travels in the birth
                                            // argument.
                                            sendPersonalDataByBle(BIRTHDAY_TYPE, 0, strDate);
                                        }
                                    }
                                });
                            }
                        }
                    }, true, true, true);
                    // Dates after the current time cannot be picked.
                    dateDialog.setMaxDate(System.currentTimeMillis());
                    // With no usable birthday the picker opens at 2000-01-01; otherwise it opens
                    // at the shown date, parsed with the same formatter.
                    if (txt_birthday.getText().toString().equals(getString(R.string.not_setting)) || txt_birthday.getText().equals("1900-00-00") || txt_birthday.getText().equals(""))
                        dateDialog.setDatePicker(dateDialog.StrToDate("2000-01-01", mFormatter));
                    else
                        dateDialog.setDatePicker(dateDialog.StrToDate(txt_birthday.getText().toString(), mFormatter));
                    dateDialog.hideOrShow();
                    dateDialog.setCanceledOnTouchOutside(false);
                    break;
                case R.id.bp_menu:
                    Intent intent = new Intent();
                    // Opens the blood pressure settings with the same user id and finishes this
                    // screen, so it is not kept on the back stack.
                    intent.setClass(PersonalInfoActivity.this, SettingBPActivity.class);
                    intent.putExtra("refUserID", user_id);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
            // customSlideDialog is a field that is never cleared. Once any picker has been
            // created, this block runs after every tap, including nickname, birthday and blood
            // pressure taps, and sizes the most recent picker 80 pixels narrower than the screen.
            if (customSlideDialog != null) { //处理大小格式问题
                customSlideDialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams params = customSlideDialog.getWindow()
                        .getAttributes();
                params.width = ScreenUtils.getScreenWidth(PersonalInfoActivity.this) - 80;
                customSlideDialog.getWindow().setAttributes(
                        (WindowManager.LayoutParams) params);
            }
        }
    };

    /**
     * 发送个人信息头消息
     *
     * @param type  : 信息类型
     * @param value : 除了生日外，其他的都是int类型
     * @param birth ：生日
     */
    private void sendPersonalDataByBle(String type, int value, String birth) {
        // Builds a full personal-data record for the device from the cached current user,
        // replacing only the field named by type with value. Every send carries birthday, gender,
        // height, weight and arm length together.
        UserInfo userInfo = this.mUserApplication.getCurrentUser();
        String strBirth = birth;
        // Without an explicit birth string the stored birthday is used; a missing birthday falls
        // back to the "1900-00-00" placeholder so the request still carries a date.
        if (strBirth == null) {
            if (userInfo.getUser_birthday() == null || userInfo.getUser_birthday().equals("1900-00-00")) {
                Log.e("sendPersonalDataByBle", "------birthday is null-----");
                strBirth = "1900-00-00";
            } else strBirth = userInfo.getUser_birthday();
        }
        // Any exception while building or sending the request is logged and dropped, so the
        // calling OnSuccess still goes on to dismiss its dialog.
        try {
            switch (type) {
                // A type that matches no case sends nothing.
                case HEIGHT_TYPE:
                    BluetoothLeRequstUtil.getInstance(this, bluetoothLeService)
                            .startPersonDataWriteRequst(strBirth, userInfo.getUser_gender(), value, userInfo.getUser_weight(), userInfo.getUser_armLength());
                    break;
                case WEIGHT_TYPE:
                    BluetoothLeRequstUtil.getInstance(this, bluetoothLeService)
                            .startPersonDataWriteRequst(strBirth, userInfo.getUser_gender(), userInfo.getUser_height(), value,userInfo.getUser_armLength());
                    break;
                // The stored gender, height and weight go out unchanged with the date held in
                // strBirth.
                case BIRTHDAY_TYPE:
                    BluetoothLeRequstUtil.getInstance(this, bluetoothLeService)
                            .startPersonDataWriteRequst(strBirth, userInfo.getUser_gender(), userInfo.getUser_height(), userInfo.getUser_weight(),userInfo.getUser_armLength());
                    break;
                // value is the gender code, 1 or 0, computed by the gender picker.
                case SEX_TYPE:
                    BluetoothLeRequstUtil.getInstance(this, bluetoothLeService)
                            .startPersonDataWriteRequst(strBirth, value, userInfo.getUser_height(), userInfo.getUser_weight(),userInfo.getUser_armLength());
                    break;
            }
        } catch (Exception e) {
            Log.e("sendPersonalDataByBle", "", e);
        }
    }

    /**
     * UpdateServer calls this only after the server returns result "0" and the local row and
     * current user are updated; each picker supplies its own follow-up actions.
     */
    public interface IPersonalCallBackListener {
        void OnSuccess();
    }
}
