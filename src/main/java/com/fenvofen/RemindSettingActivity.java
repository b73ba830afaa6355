/*
 * Edits one reminder's time, on/off switch and set of repeat days, starting from defaults for a
 * new reminder or from intent extras for an existing one. Day choices are made in
 * RepeatSettingActivity; the result comes back through onActivityResult, which resyncs the flag
 * arrays and saves without closing. A save checks that a time was picked, fills a ContentValues
 * for local storage and a parameter map for the server, and calls RemindDAO to insert or update.
 * In the DAO callback the reminder is written to the device through the bound BluetoothLeService
 * when it is connected. The back button and the header's left button both save and then close.
 */
package com.fenvofen;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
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
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ValidateUtils;
import com.fenvofen.Views.CustomInputDialog;
import com.fenvofen.Views.CustomListDialog;
import com.fenvofen.Views.SwitchButton;
import com.fenvofen.Views.TimeDialog;
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class RemindSettingActivity extends BaseActivity {
    private static final String TAG = "RemindSettingActivity";
    private RelativeLayout relativeLayout;
    private TextView categoryName;
    private ImageView titleLeftImgLeft;
    private EditText editText;
    private LinearLayout mRemindTimeLL, mRemindRepeatLL;
    private SwitchButton mSwitchButton;
    private TextView mTimeTextView, mRepeatTextView;
    private String[] repeatListStr;
    /**
     * isSqliteNeedInsert picks the upload-new path over the update path; isNeedSave is set by any
     * change to time, switch or days and cleared only in a DAO callback.
     */
    private boolean isSqliteNeedInsert = false, isNeedSave = false;
    /**
     * Index i matches repeatListStr[i]; the two getRemindRepeatStrBy… methods keep this array and
     * repeatListSaveFlags in step.
     */
    private boolean[] repeatListDisplayFlags = {true, true, true, true, true, true, true}; // Display check box
    /**
     * This byte form is what goes into the "cycle" value of the local record.
     */
    private byte[] repeatListSaveFlags = {1, 1, 1, 1, 1, 1, 1}; // Save in sqlite
    /**
     * Comma-joined day indexes with a trailing comma, rebuilt from the flags, e.g. days 0 and 2
     * give "0,2,".
     */
    private String remindRepeatStrService = "0,1,2,3,4,5,6"; // Sent to server
    private String updateRemindName, updateRemindTime, user_id;
    /**
     * remind_repeat is a bitmask with bit i set for each chosen day, e.g. days 0 and 2 give 1 + 4
     * = 5; it is sent to the device.
     */
    private int rowId, remind_id, remind_type, remind_repeat;
    private CustomListDialog multiListDialog;
    private BluetoothLeService bluetoothLeService;
    private CustomInputDialog dialog;

    /**
     * Code to manage Service lifecycle.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            // If the service cannot initialize, the screen closes.
            if (!bluetoothLeService.initialize()) {
                Log.e("onServiceConnected", "onServiceConnected");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Saves test bluetoothLeService for null, so once it is cleared here they skip the
            // device write.
            bluetoothLeService = null;
        }
    };

    /**
     * One listener serves the time row, the repeat row and the header's back button.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remind_time:
                    // The dialog runs in 24-hour mode, and this "HH:mm" text is exactly what is
                    // later stored, sent to the server and written to the device.
                    final SimpleDateFormat mFormatter = new SimpleDateFormat("HH:mm");
                    boolean is24Format = true;
                    final TimeDialog timeDialogFirst = new TimeDialog(
                            RemindSettingActivity.this, new TimeDialog.MyOnDateSetListener() {
                        @Override
                        public void onDateSet(Date date) {
                            // Only a confirmed time marks the form changed; dismissing the dialog
                            // leaves isNeedSave as it was.
                            isNeedSave = true;
                            mTimeTextView.setText(mFormatter.format(date).toString());
                        }
                    }, is24Format, false,
                            false);
                    timeDialogFirst.getDialogTitle().setText(getText(R.string.remind_time));
                    timeDialogFirst.hideOrShow();
                    break;

                case R.id.remind_repeat:
                    Intent intent = new Intent();
                    intent.setClass(RemindSettingActivity.this, RepeatSettingActivity.class);
                    // The current day flags go to the picker, and the edited array returns in
                    // onActivityResult.
                    intent.putExtra("listDisplayFlags", repeatListDisplayFlags);
                    startActivityForResult(intent, 0);
                    break;

                case R.id.btnLeft:
                    // Argument 0 means close the screen after a successful save.
                    onSaveRemindSettingData(0);
                    break;
            }
            // After any click, each dialog that exists is resized to 50 less than the width
            // ScreenUtils reports.
            if (multiListDialog != null) {
                WindowManager.LayoutParams params = multiListDialog.getWindow().getAttributes();
                params.width = ScreenUtils.getScreenWidth(RemindSettingActivity.this) - 50;
                multiListDialog.getWindow().setAttributes(params);
            }
            if (dialog != null) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = ScreenUtils.getScreenWidth(RemindSettingActivity.this) - 50;
                dialog.getWindow().setAttributes(params);
            }
        }
    };

    // Init remind data.
    private void initRemindData() {
        // A new reminder keeps the all-ones default save flags, so the label shows the every-day
        // string.
        repeatListStr = getResources().getStringArray(R.array.repeat_list_type);
        mRepeatTextView.setText(getRemindRepeatStrBySaveFlags());
    }

    // Get remind data form Intent.
    private void getBundleData(Bundle bundle) {
        repeatListStr = getResources().getStringArray(R.array.repeat_list_type);
        // Both arrays are cleared first, but the save flags are then replaced from the bundle and
        // the display flags are rebuilt from them.
        Arrays.fill(repeatListDisplayFlags, false);
        Arrays.fill(repeatListSaveFlags, (byte) 0);
        // -1 marks a missing row id or reminder id.
        rowId = bundle.getInt("Id", -1);
        remind_id = bundle.getInt("remindId", -1);
        remind_type = bundle.getInt("remindType", 0);
        // A status of 1 means on. The switch listener is attached only later in onCreate, so
        // setting it here does not mark the form changed.
        mSwitchButton.setChecked(bundle.getInt("remindStatus", 0) == 1 ? true : false);
        updateRemindName = bundle.getString("txtRemindContent", "");
        updateRemindTime = bundle.getString("txtRemindTime", "");
        mTimeTextView.setText(updateRemindTime);
        // This extra must be present and hold no more entries than the seven display flags, since
        // the label builder indexes both arrays by its length.
        repeatListSaveFlags = bundle.getByteArray("repeatListSaveFlags");
        mRepeatTextView.setText(getRemindRepeatStrBySaveFlags());
        // The title shows the reminder's name in place of the default set in onCreate.
        categoryName.setText(updateRemindName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remind_setting);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras; the user id goes both into saved records and to the
        // service.
        user_id = bundle.getString("refUserID");
        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        // Above API 18 the header is given a fixed height from resources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Set the header height from the dimension resource.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(layoutParams);
        }

        categoryName = (TextView) findViewById(R.id.txtTitle);
        categoryName.setText(R.string.remind_title);
        titleLeftImgLeft = (ImageView) findViewById(R.id.btnLeft);
        titleLeftImgLeft.setOnClickListener(onClickListener);
        mSwitchButton = (SwitchButton) findViewById(R.id.remind_switch);
        mTimeTextView = (TextView) findViewById(R.id.txt_remind_time);
        mRepeatTextView = (TextView) findViewById(R.id.txt_remind_repeat);
        dialog = new CustomInputDialog(RemindSettingActivity.this);
        mRemindTimeLL = (LinearLayout) findViewById(R.id.remind_time);
        mRemindTimeLL.setOnClickListener(onClickListener);
        mRemindRepeatLL = (LinearLayout) findViewById(R.id.remind_repeat);
        mRemindRepeatLL.setOnClickListener(onClickListener);

        // A missing "newCreate" extra is treated as a new reminder.
        if (bundle.getBoolean("newCreate", true)) {
            initRemindData();
            isSqliteNeedInsert = true;
        } else {
            getBundleData(bundle);
            isSqliteNeedInsert = false;
        }
        // Added after the initial values are loaded, so only user toggles set isNeedSave.
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isNeedSave = true;
            }
        });
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        gattServiceIntent.putExtra("refUserID", user_id);
        // The connection arrives later and asynchronously, so bluetoothLeService can still be null
        // when an early save runs.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled; any other result leaves the flags untouched.
        switch (resultCode) {
            case RESULT_OK:
                // Comparison happens before the overwrite so that only a real change in days sets
                // isNeedSave.
                if (!booleanArrayIsEquals(repeatListDisplayFlags, intent.getBooleanArrayExtra("listDisplayFlags"))) {
                    isNeedSave = true;
                }
                repeatListDisplayFlags = intent.getBooleanArrayExtra("listDisplayFlags");
                // Rebuilds the save flags, remind_repeat and the server string from the returned
                // display flags.
                mRepeatTextView.setText(getRemindRepeatStrByDisplayFlags());

                // Save remind repeat data to sqlite
                onSaveRemindSettingData(1);
                break;
        }
    }

    /**
     * True when the lengths match and every element is equal. If the lengths differ, i stays 0, so
     * the result is true only when arrayTwo is empty. A mismatch at index 3 of two seven-element
     * arrays leaves i at 3, which gives false.
     */
    private boolean booleanArrayIsEquals(boolean[] arrayOne, boolean[] arrayTwo) {
        int i = 0;
        if (arrayOne.length == arrayTwo.length) {
            for (i = 0; i < arrayOne.length; i++) {
                if (arrayOne[i] != arrayTwo[i]) {
                    break;
                }
            }
        }
        return i == arrayTwo.length ? true : false;
    }

    private boolean checkForm() {
        boolean flag = true;
        // A time label still equal to the placeholder string means no time was chosen. The save is
        // then refused, which also keeps the screen open on back.
        if (mTimeTextView.getText().toString().equals(getResources().getString(R.string.remind_null_time))) {
            ValidateUtils.showMsg(RemindSettingActivity.this, getResources().getString(R.string.remind_valid_time));
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    View.OnClickListener dialogOnNegativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbind bluetoothLeService service.
        unbindService(mServiceConnection);
        bluetoothLeService = null;
    }

    /**
     * Get save flags repeating informations.
     */
    private String getRemindRepeatStrBySaveFlags() {
        remind_repeat = 0;
        StringBuffer repeatRemindStrBuff = new StringBuffer();
        StringBuffer repeatRemindStrBuffTwo = new StringBuffer();
        String[] repeatListStr = getResources().getStringArray(R.array.repeat_list_type);
        int length = 0;
        for (int i = 0; i < repeatListSaveFlags.length; i++) {
            if (repeatListSaveFlags[i] == 1) {
                repeatRemindStrBuff.append(repeatListStr[i] + " ");
                repeatListDisplayFlags[i] = true;
                length += 1;
                repeatRemindStrBuffTwo.append(i+",");
                remind_repeat += (1 << i);
            } else {
                repeatListDisplayFlags[i] = false;
            }
        }
        remindRepeatStrService = repeatRemindStrBuffTwo.toString();
        if (length == repeatListSaveFlags.length) {
            return getString(R.string.remind_everyday);
        } else {
            // Removes the trailing space left by the append loop.
            if (repeatRemindStrBuff.length() != 0 && repeatRemindStrBuff.charAt(repeatRemindStrBuff.length() - 1) == ' ') {
                repeatRemindStrBuff.deleteCharAt(repeatRemindStrBuff.length() - 1);
            }
            return repeatRemindStrBuff.toString();
        }
    }

    /**
     * Get displayFlags repeating informations.
     */
    private String getRemindRepeatStrByDisplayFlags() {
        remind_repeat = 0;
        StringBuffer repeatRemindStrBuff = new StringBuffer();
        StringBuffer repeatRemindStrBuffTwo = new StringBuffer();
        String[] repeatListStr = getResources().getStringArray(R.array.repeat_list_type);
        int length = 0;
        for (int i = 0; i < repeatListDisplayFlags.length; i++) {
            if (repeatListDisplayFlags[i]) {
                repeatRemindStrBuff.append(repeatListStr[i] + " ");
                repeatListSaveFlags[i] = 1;
                length += 1;
                repeatRemindStrBuffTwo.append(i+",");
                remind_repeat += (1 << i);
            } else {
                repeatListSaveFlags[i] = 0;
            }
        }
        remindRepeatStrService = repeatRemindStrBuffTwo.toString();
        if (length == repeatListSaveFlags.length) {
            return getString(R.string.remind_everyday);
        } else {
            if (repeatRemindStrBuff.length() != 0 && repeatRemindStrBuff.charAt(repeatRemindStrBuff.length() - 1) == ' ') {
                repeatRemindStrBuff.deleteCharAt(repeatRemindStrBuff.length() - 1);
            }
            return repeatRemindStrBuff.toString();
        }
    }
    /**
     * Upload remind data to ServerBase and Bluetooth.
     */
    private void onSaveRemindSettingData(final int switchState) {
        // When validation fails, nothing is stored or sent and the screen stays open.
        if (checkForm()) {
            // With no changes, no DAO call is made.
            if (isNeedSave) {
                HashMap<String, String> params = new HashMap<String, String>();
                ContentValues cv = new ContentValues();
                cv.put("user_id", user_id);
                cv.put("status", mSwitchButton.isChecked() ? 1 : 0);
                cv.put("remind_name", updateRemindName);
                cv.put("remind_time", mTimeTextView.getText().toString());
                // The day flags are stored as a byte array.
                cv.put("cycle", repeatListSaveFlags);
                cv.put("rec_time", TimeUtils.getCurrentDateTime());

                params.put("enabled", "" + (mSwitchButton.isChecked() ? 1 : 0));
                params.put("remind_id", remind_id + "");
                params.put("remind_type", remind_type + "");
                params.put("time", mTimeTextView.getText().toString());
                // Day index 0 is sent as 7, e.g. "0,2," becomes "7,2,"; indexes only run 0 to 6,
                // so no other digit is affected.
                params.put("repeat", remindRepeatStrService.replace("0", "7"));

                // An existing reminder is updated by its local row id and its remind_id.
                if (!isSqliteNeedInsert) {
                    // Is not new remind setting, modify current remind setting.
                    RemindDAO.getInstance(RemindSettingActivity.this).remindChangeUpdateServer(
                            remind_type, params, cv, rowId, new RemindDAO.ICallBackListener() {
                                @Override
                                public void onRefresh() {
                                    if (bluetoothLeService != null) {
                                        // The device gets the current date followed by the HH:mm
                                        // time, with every '-' and ':' removed.
                                        String time = TimeUtils.getCurrentDate()+mTimeTextView.getText().toString();
                                        BluetoothLeRequstUtil.getInstance(RemindSettingActivity.this, bluetoothLeService).startSetReminderWriteRequst(mSwitchButton.isChecked() ? 1 : 0, remind_id, remind_type, time.replaceAll("-", "").replaceAll(":", ""), remind_repeat);
                                    }
                                    // Cleared only here, so if the DAO never calls back, the form
                                    // stays marked changed and a switchState 0 save does not close
                                    // the screen.
                                    isNeedSave = false;
                                    if(switchState == 0){
                                        finish();
                                    }
                                }
                            }
                    );
                } else {
                    // It is new remind setting, upload new remind to Server.
                    RemindDAO.getInstance(RemindSettingActivity.this).remindUploadServer(
                            params, cv, new RemindDAO.ICallBackListener() {
                                @Override
                                public void onRefresh() {
                                    // Once stored, later saves update that row instead of adding another.
                                    if (cv.containsKey("id")) {
                                        rowId = cv.getAsInteger("id");
                                        isSqliteNeedInsert = false;
                                    }
                                    if (bluetoothLeService != null) {
                                        String time = TimeUtils.getCurrentDate()+mTimeTextView.getText().toString();
                                        BluetoothLeRequstUtil.getInstance(RemindSettingActivity.this, bluetoothLeService).startSetReminderWriteRequst(mSwitchButton.isChecked() ? 1 : 0, remind_id, remind_type, time.replaceAll("-", "").replaceAll(":", ""), remind_repeat);
                                    }
                                    isNeedSave = false;
                                    if(switchState == 0){
                                        finish();
                                    }
                                }
                            }
                    );
                }
            } else if (switchState == 0) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the save path and never calls the default handling. Closing
        // depends on validation passing and, when there are changes, on the DAO callback.
        onSaveRemindSettingData(0);
    }
}
