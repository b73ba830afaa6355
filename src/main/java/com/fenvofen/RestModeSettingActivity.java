/*
 * Shows and edits the user's rest mode reminder: an on/off switch plus a start and an end time.
 * onCreate reads the user id from the intent, loads the stored values through RemindDAO into
 * fields and text views, and binds BluetoothLeService. Tapping a time row opens a TimeDialog whose
 * callback updates the stored time string and marks the screen as changed. Back press, the
 * header's left button and switch toggles all go through onSaveSedentarySettingData, which hands
 * changed values to RemindDAO and, in its callback, sends them to the device. The activity then
 * finishes, except when the save came from a switch toggle.
 */
package com.fenvofen;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.RemindDAO;
import com.fenvofen.Utils.ScreenUtils;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.ValidateUtils;
import com.fenvofen.Views.CustomSlideDialog;
import com.fenvofen.Views.SwitchButton;
import com.fenvofen.Views.TimeDialog;
import com.fenvofen.bluetoothlegatt.BleDeviceUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestModeSettingActivity extends BaseActivity {
    private static final String TAG = "RestModeSettingActivity";
    private BluetoothLeService bluetoothLeService;
    private TextView categoryName;
    private CustomSlideDialog customSlideDialog;
    private EditText editText;
    private ImageView imgViewLeft;
    /**
     * End time kept in "HH:mm" form for the database, the server map and the device request; the
     * text view may show a different format.
     */
    private String mEndTimeSaveStr;
    private TextView mEndTimeTextView;
    private LinearLayout mRemindEndTimeLL;
    private LinearLayout mRemindStartTimeLL;
    private LinearLayout mRemindTimeLL;
    private String mStartTimeSaveStr;
    private TextView mStartTimeTextView;
    private SwitchButton mSwitchButton;
    private RelativeLayout relativeLayout;
    /**
     * remind_id and remind_type are sent in the server map, while rowId selects the database row
     * passed to remindChangeUpdateServer.
     */
    private int remind_id;
    private int remind_type;
    private int rowId;
    private String updateRemindName;
    private String user_id;
    /**
     * Set to true before loading data and before opening each dialog; when false, the view shows
     * 12-hour text while the saved strings stay in "HH:mm".
     */
    private boolean is24Format = true;
    private final List<String> timeLenList = new ArrayList<>();
    /**
     * Set by a time pick or a switch toggle and cleared when a save starts; when false, the save
     * method only decides whether to finish.
     */
    private boolean isNeedSave = false;
    /**
     * Marks a save started by the switch, so the activity stays open afterwards; reset at the end
     * of every save path.
     */
    private boolean isCheckedChange = false;
    /**
     * Holds the bound service for the device request in the save callback; the activity finishes
     * if the service fails to initialize.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            RestModeSettingActivity.this.bluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            if (!RestModeSettingActivity.this.bluetoothLeService.initialize()) {
                Log.e("onServiceConnected", "onServiceConnected");
                RestModeSettingActivity.this.finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the reference cleared, onRefresh skips the device request but still updates
            // state and may finish.
            RestModeSettingActivity.this.bluetoothLeService = null;
        }
    };
    View.OnClickListener dialogOnNegativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (RestModeSettingActivity.this.customSlideDialog != null) {
                RestModeSettingActivity.this.customSlideDialog.dismiss();
            }
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The header's left button behaves like back: it saves if anything changed, then
            // finishes.
            if (id == R.id.btnLeft) {
                RestModeSettingActivity.this.onSaveSedentarySettingData();
            } else if (id == R.id.rest_end_time) {
                RestModeSettingActivity.this.is24Format = true;
                TimeDialog timeDialog = new TimeDialog(RestModeSettingActivity.this, new TimeDialog.MyOnDateSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        // Chooses the display pattern; with "aahh:mm" a pick of 14:05 is shown as
                        // the AM/PM marker followed by "02:05".
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(RestModeSettingActivity.this.is24Format ? "HH:mm" : "aahh:mm");
                        if (RestModeSettingActivity.this.is24Format) {
                            RestModeSettingActivity.this.mEndTimeSaveStr = simpleDateFormat.format(date).toString();
                        } else {
                            // The saved string stays 24-hour, e.g. "14:05", so the device request
                            // can strip the colon into "1405".
                            RestModeSettingActivity.this.mEndTimeSaveStr = new SimpleDateFormat("HH:mm").format(date).toString();
                        }
                        RestModeSettingActivity.this.mEndTimeTextView.setText(simpleDateFormat.format(date).toString());
                        // Without this flag, leaving the screen would finish without saving the
                        // new time.
                        RestModeSettingActivity.this.isNeedSave = true;
                    }
                }, RestModeSettingActivity.this.is24Format, false, false);
                timeDialog.getDialogTitle().setText(RestModeSettingActivity.this.getText(R.string.remind_end_time));
                timeDialog.hideOrShow();
            } else if (id == R.id.rest_start_time) {
                RestModeSettingActivity.this.is24Format = true;
                TimeDialog timeDialog2 = new TimeDialog(RestModeSettingActivity.this, new TimeDialog.MyOnDateSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(RestModeSettingActivity.this.is24Format ? "HH:mm" : "aahh:mm");
                        if (RestModeSettingActivity.this.is24Format) {
                            RestModeSettingActivity.this.mStartTimeSaveStr = simpleDateFormat.format(date).toString();
                        } else {
                            RestModeSettingActivity.this.mStartTimeSaveStr = new SimpleDateFormat("HH:mm").format(date).toString();
                        }
                        RestModeSettingActivity.this.mStartTimeTextView.setText(simpleDateFormat.format(date).toString());
                        RestModeSettingActivity.this.isNeedSave = true;
                    }
                }, RestModeSettingActivity.this.is24Format, false, false);
                timeDialog2.getDialogTitle().setText(RestModeSettingActivity.this.getText(R.string.remind_start_time));
                timeDialog2.hideOrShow();
            }
            // Widens the slide dialog to the screen width minus 50 pixels whenever it exists,
            // after any click handled here.
            if (RestModeSettingActivity.this.customSlideDialog != null) {
                WindowManager.LayoutParams attributes = RestModeSettingActivity.this.customSlideDialog.getWindow().getAttributes();
                attributes.width = ScreenUtils.getScreenWidth(RestModeSettingActivity.this) - 50;
                RestModeSettingActivity.this.customSlideDialog.getWindow().setAttributes(attributes);
            }
        }
    };

    /**
     * Copies the rest mode row returned by RemindDAO into fields and views; each cast assumes an
     * Integer or String under that key, and a missing integer key throws NullPointerException at
     * intValue().
     */
    private void getRestModeData() {
        this.is24Format = true;
        Map<String, Object> restModeDetailData = RemindDAO.getInstance(this).getRestModeDetailData(this.user_id);
        this.rowId = ((Integer) restModeDetailData.get("Id")).intValue();
        this.remind_id = ((Integer) restModeDetailData.get("remindId")).intValue();
        this.remind_type = ((Integer) restModeDetailData.get("remindType")).intValue();
        // Runs before onCreate attaches the change listener, so loading the stored status does not
        // trigger a save.
        this.mSwitchButton.setChecked(((Integer) restModeDetailData.get("remindStatus")).intValue() == 1);
        this.updateRemindName = (String) restModeDetailData.get("txtRemindContent");
        this.mStartTimeSaveStr = (String) restModeDetailData.get("remindStartTime");
        this.mEndTimeSaveStr = (String) restModeDetailData.get("remindEndTime");
        // In 24-hour mode the stored strings are shown as they are, with no conversion.
        if (this.is24Format) {
            this.mStartTimeTextView.setText(this.mStartTimeSaveStr);
            this.mEndTimeTextView.setText(this.mEndTimeSaveStr);
            return;
        }
        this.mStartTimeTextView.setText(TimeUtils.get12FormatTimeString(this.mStartTimeSaveStr));
        this.mEndTimeTextView.setText(TimeUtils.get12FormatTimeString(this.mEndTimeSaveStr));
    }

    /**
     * Ensures a rest mode row (remind_type 6) exists for the user, inserting one that is switched
     * off with default times 09:00 to 18:00.
     */
    private void testInitRestModeData() {
        Cursor select = SqliteUtils.getInstance(this).select("select count(*) from remind_setting where user_id=? and remind_type = 6", new String[]{this.user_id});
        select.moveToFirst();
        // count(*) always yields one row; a value of 0 means this user has no rest mode row yet.
        if (select.getInt(0) <= 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("remind_id", 6);
            contentValues.put("user_id", this.user_id);
            contentValues.put("status", (Integer) 0);
            contentValues.put("remind_name", getString(R.string.Settings_rest));
            contentValues.put("remind_type", 6);
            contentValues.put("time_len", 0);
            contentValues.put("start_time", "09:00");
            contentValues.put("end_time", "18:00");
            SqliteUtils.getInstance(this).insert("remind_setting", contentValues);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // translucent status bar
        getWindow().addFlags(67108864);
        super.onCreate(bundle);
        setContentView(R.layout.activity_rest_setting);
        // Throws if the intent has no extras; a missing "refUserID" key yields an empty string.
        this.user_id = getIntent().getExtras().getString("refUserID", "");
        this.relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        // On API levels above 18 the header is resized to the page_headerHeight dimension.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.relativeLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            this.relativeLayout.setLayoutParams(layoutParams);
        }
        TextView textView = (TextView) findViewById(R.id.txtTitle);
        this.categoryName = textView;
        textView.setText(R.string.Settings_rest);
        ImageView imageView = (ImageView) findViewById(R.id.btnLeft);
        this.imgViewLeft = imageView;
        imageView.setOnClickListener(this.onClickListener);
        this.mSwitchButton = (SwitchButton) findViewById(R.id.remind_sedentary_switch);
        this.mStartTimeTextView = (TextView) findViewById(R.id.txt_rest_start_time);
        this.mEndTimeTextView = (TextView) findViewById(R.id.txt_rest_end_time);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.rest_start_time);
        this.mRemindStartTimeLL = linearLayout;
        linearLayout.setOnClickListener(this.onClickListener);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.rest_end_time);
        this.mRemindEndTimeLL = linearLayout2;
        linearLayout2.setOnClickListener(this.onClickListener);
        // Loaded before the switch listener is attached so setChecked does not start a save.
        getRestModeData();
        this.mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                // When no device is connected, nothing is marked for saving, so this toggle alone
                // does not reach the database or the device.
                if (!BleDeviceUtil.isDeviceConnected()) {
                    ToastUtils.show(RestModeSettingActivity.this, R.string.toast_noti_connect_bt);
                    return;
                }
                RestModeSettingActivity.this.isNeedSave = true;
                RestModeSettingActivity.this.isCheckedChange = true;
                // Saves at once; isCheckedChange keeps the activity open once the save completes.
                RestModeSettingActivity.this.onSaveSedentarySettingData();
            }
        });
        Intent intent = new Intent(this, BluetoothLeService.class);
        intent.putExtra("refUserID", this.user_id);
        // Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if it is not running;
        // the connection is released in onDestroy.
        bindService(intent, this.mServiceConnection, 1);
    }

    /**
     * Returns true only when TimeUtils reports the end at least one minute after the start;
     * otherwise it shows the validation message and returns false.
     */
    private boolean checkStartEndTime(String str, String str2) {
        boolean z;
        if (TimeUtils.getTimeDifference2_Minute(str, str2) < 1) {
            ValidateUtils.showMsg(this, getResources().getString(R.string.valid_start_end_time));
            z = false;
        } else {
            z = true;
        }
        return z;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds unconditionally, then drops the service reference so no later callback uses it.
        unbindService(this.mServiceConnection);
        if (this.bluetoothLeService != null) {
            this.bluetoothLeService = null;
        }
    }

    /**
     * Builds two views of the same setting, database ContentValues and a string map for the
     * server, and hands both to RemindDAO; the device request and the finish happen only in the
     * callback. When nothing changed, it finishes directly unless a switch toggle started the
     * call.
     */
    private void onSaveSedentarySettingData() {
        int i = 1;
        if (this.isNeedSave) {
            HashMap<String, String> hashMap = new HashMap<>();
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", this.user_id);
            // Status is stored as 1 when the switch is on and 0 when it is off.
            contentValues.put("status", Integer.valueOf(this.mSwitchButton.isChecked() ? 1 : 0));
            contentValues.put("start_time", this.mStartTimeSaveStr);
            contentValues.put("end_time", this.mEndTimeSaveStr);
            contentValues.put("time_len", "0");
            contentValues.put("rec_time", TimeUtils.getCurrentDateTime());
            // Map values are strings, e.g. enabled "1" or "0" and remind_id 6 as "6".
            hashMap.put("enabled", (this.mSwitchButton.isChecked() ? 1 : 0) + "");
            hashMap.put("remind_id", this.remind_id + "");
            hashMap.put("remind_type", this.remind_type + "");
            hashMap.put("start_time", this.mStartTimeSaveStr);
            hashMap.put("end_time", this.mEndTimeSaveStr);
            // Cleared before the DAO call, so a second back press before onRefresh runs finds
            // nothing to save and finishes directly.
            this.isNeedSave = false;
            RemindDAO.getInstance(this).remindChangeUpdateServer(this.remind_type, hashMap, contentValues, this.rowId, new RemindDAO.ICallBackListener() {
                @Override
                public void onRefresh() {
                    if (RestModeSettingActivity.this.bluetoothLeService != null) {
                        // The device gets the times without colons, e.g. "09:00" becomes "0900"
                        // and "18:00" becomes "1800", plus 1 or 0 for the switch.
                        BluetoothLeRequstUtil.getInstance(RestModeSettingActivity.this, RestModeSettingActivity.this.bluetoothLeService).startSetRestModeRequst(RestModeSettingActivity.this.mSwitchButton.isChecked() ? 1 : 0, RestModeSettingActivity.this.mStartTimeSaveStr.replaceAll(":", ""), RestModeSettingActivity.this.mEndTimeSaveStr.replaceAll(":", ""));
                    }
                    RestModeSettingActivity.this.isNeedSave = false;
                    // A save from the left button or back press closes the screen; a
                    // switch-triggered save leaves it open.
                    if (!RestModeSettingActivity.this.isCheckedChange) {
                        RestModeSettingActivity.this.finish();
                    }
                    RestModeSettingActivity.this.isCheckedChange = false;
                }
            });
            return;
        }
        // No pending change: the screen closes, except on a switch path, which only resets the
        // flag.
        if (!this.isCheckedChange) {
            finish();
        }
        this.isCheckedChange = false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the screen closes only through finish() in the
        // save method.
        onSaveSedentarySettingData();
    }
}
