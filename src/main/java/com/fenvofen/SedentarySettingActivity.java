/*
 * Shows and edits the stored sedentary (inactivity) reminder for the user passed in as
 * "refUserID". onCreate loads the reminder from RemindDAO into a switch, an interval text and
 * start/end time texts, and binds BluetoothLeService. Picking a new interval or time only updates
 * the screen and sets isNeedSave. Leaving through the back arrow or back key, or flipping the
 * switch while a device is connected, calls onSaveSedentarySettingData. That method writes locally
 * and to the server through RemindDAO, and in the callback sends the settings to the device over
 * the bound service.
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

public class SedentarySettingActivity extends BaseActivity {

    private static final String TAG = "RemindSettingActivity";

    private RelativeLayout relativeLayout;
    private SwitchButton mSwitchButton; //提醒值
    private TextView mTimeLenTextView, time_len_unit,mStartTimeTextView,mEndTimeTextView;   //活动时长
    private LinearLayout mRemindTimeLL, mRemindStartTimeLL, mRemindEndTimeLL;

    private BluetoothLeService bluetoothLeService = null;
    private CustomSlideDialog customSlideDialog;
    private String user_id;
    private int remind_id;
    private int remind_type;
    private String updateRemindName;
    /**
     * Local row Id read from getSedentaryDetailData; passed to remindChangeUpdateServer as the row
     * to update.
     */
    private int rowId; //位置
    /**
     * Chooses whether times are shown as stored or converted with TimeUtils.get12FormatTimeString;
     * each time-row click sets it to true before opening its dialog.
     */
    private boolean is24Format = true;
    /**
     * Interval choices in minutes, filled in onCreate with "30", "40" … "120" (ten entries) and
     * given to the slide dialog.
     */
    private final List<String> timeLenList = new ArrayList<String>();
    private boolean isSqliteNeedInsert = false;
    /**
     * Set by any edit or by a switch flip on a connected device; onSaveSedentarySettingData writes
     * only while it is true, then clears it in the save callback.
     */
    private boolean isNeedSave = false;
    /**
     * Marks a save started by the switch, so the activity stays open after saving instead of
     * finishing; cleared after every save attempt.
     */
    private boolean isCheckedChange = false;// 当switch改变的时候


    private ImageView imgViewLeft; // 返回按钮
    private TextView categoryName; //页面主题
    private EditText editText; //输入框

    /**
     * The two time strings are always kept in 24-hour "HH:mm", whatever the display format,
     * because they are what gets stored and, with colons removed, sent to the device: "08:30"
     * becomes "0830".
     */
    private String mStartTimeSaveStr;
    private String mEndTimeSaveStr;
    /**
     * Copies the stored reminder into the fields and views; the Integer casts unbox into int, so
     * the map must contain Id, remindId, remindType and remindStatus or a NullPointerException is
     * thrown.
     */
    private void getSedentaryData() {
        Map<String, Object> map = RemindDAO.getInstance(this).getSedentaryDetailData(user_id);
        rowId = (Integer) map.get("Id");
        remind_id = (Integer)  map.get("remindId");
        remind_type = (Integer)  map.get("remindType");
        // A remindStatus of 1 means on, any other value off; the listener is attached later in
        // onCreate, so this setChecked does not trigger a save.
        mSwitchButton.setChecked((Integer)  map.get("remindStatus") == 1 ? true : false);
        updateRemindName = (String)  map.get("txtRemindContent");
        mTimeLenTextView.setText ((String)  map.get("timeLen"));

        mStartTimeSaveStr =(String)  map.get("remindStartTime");
        mEndTimeSaveStr = (String)  map.get("remindEndTime");

        // On first load is24Format is still true, so the stored strings are shown as they are.
        if (is24Format) {
            mStartTimeTextView.setText(mStartTimeSaveStr);
            mEndTimeTextView.setText(mEndTimeSaveStr);
        } else {// 12 hours format
            mStartTimeTextView.setText(TimeUtils.get12FormatTimeString(mStartTimeSaveStr));
            mEndTimeTextView.setText(TimeUtils.get12FormatTimeString(mEndTimeSaveStr));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is added before super.onCreate; on API levels above
        // JELLY_BEAN_MR2 the header is then resized to page_headerHeight.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sedentary_setting);
        // getExtras() must not be null here; a missing "refUserID" falls back to an empty string.
        user_id = getIntent().getExtras().getString("refUserID", "");
        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(layoutParams);
        }

        // 初始化参数
        categoryName = (TextView) findViewById(R.id.txtTitle);
        categoryName.setText(R.string.remind_sedentary);
        imgViewLeft = (ImageView) findViewById(R.id.btnLeft);
        imgViewLeft.setOnClickListener(onClickListener);

        mSwitchButton = (SwitchButton) findViewById(R.id.remind_sedentary_switch);
        mTimeLenTextView = (TextView) findViewById(R.id.txt_sedentary_time_len);
        time_len_unit = (TextView)findViewById(R.id.txt_sedentary_time_len_unit);
        mStartTimeTextView = (TextView)findViewById(R.id.txt_sedentary_start_time);
        mEndTimeTextView = (TextView)findViewById(R.id.txt_sedentary_end_time);

        mRemindTimeLL = (LinearLayout) findViewById(R.id.remind_sedentary_time_len);
        mRemindTimeLL.setOnClickListener(onClickListener);


        mRemindStartTimeLL = (LinearLayout)findViewById(R.id.sedentary_start_time);
        mRemindStartTimeLL.setOnClickListener(onClickListener);
        mRemindEndTimeLL = (LinearLayout)findViewById(R.id.sedentary_end_time);
        mRemindEndTimeLL.setOnClickListener(onClickListener);

        for (int i = 30; i <= 120; i+= 10) {
            timeLenList.add(i +"");
        }

        //获取提醒对象的详细信息
        getSedentaryData();

        // With no connected device the switch only shows a toast and nothing is saved; otherwise
        // it saves at once and keeps the page open through isCheckedChange.
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked will be true if the switch is in the On position

                if(!BleDeviceUtil.isDeviceConnected())
                {
                    ToastUtils.show(SedentarySettingActivity.this, R.string.toast_noti_connect_bt);
                }
                else {
                    isNeedSave = true;
                    isCheckedChange = true;
                    onSaveSedentarySettingData();
                }
            }
        });

        //绑定蓝牙服务
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        gattServiceIntent.putExtra("refUserID", user_id);
        // bluetoothLeService stays null until onServiceConnected runs, so a save made before then
        // skips the device write.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If the service cannot initialize, the activity closes.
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

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remind_sedentary_time_len:
                    customSlideDialog = new CustomSlideDialog(SedentarySettingActivity.this);
                    customSlideDialog.setUnitText(getString(R.string.minutes));
                    customSlideDialog.setDialogTitle(getString(R.string.remind_time_len));
                    customSlideDialog.setSlideTextItem(timeLenList);
                    // With empty text the dialog starts at position 90; otherwise the current text
                    // is looked up with indexOf in timeLenList.
                    if (mTimeLenTextView.getText().equals("")) {
                        customSlideDialog.setSelection(90);
                    } else {
                        customSlideDialog.setSelection(timeLenList.indexOf(mTimeLenTextView.getText()));
                    }

                    customSlideDialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming only updates the text, shows the unit and marks the page
                            // for saving; nothing is written until the user leaves.
                            String seletedItem = customSlideDialog.getSlideTextView()
                                    .getSeletedItem();
                            mTimeLenTextView.setText(seletedItem);
                            time_len_unit.setVisibility(View.VISIBLE);
                            customSlideDialog.dismiss();
                            isNeedSave = true;// 需要保存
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

                case R.id.sedentary_start_time:
                    //弹出时间选择对话框
                    is24Format = true;
                    TimeDialog timeDialogFirst = new TimeDialog(SedentarySettingActivity.this,
                            new TimeDialog.MyOnDateSetListener() {
                                @Override
                                public void onDateSet(Date date) {
                                    // Example: a picked 14:05 is stored and shown as "14:05".
                                    SimpleDateFormat mFormatter = new SimpleDateFormat(is24Format ? "HH:mm" : "aahh:mm");
                                    if (is24Format) {
                                        mStartTimeSaveStr = mFormatter.format(date).toString();
                                    } else {
                                        mStartTimeSaveStr = new SimpleDateFormat("HH:mm").format(date).toString();
                                    }
                                    mStartTimeTextView.setText(mFormatter.format(date).toString());
                                    //默认可以保存
                                    isNeedSave = true;
                                }
                            }, is24Format, false, false);

                    timeDialogFirst.getDialogTitle().setText(getText(R.string.remind_start_time));
                    timeDialogFirst.hideOrShow();
                    break;

                case R.id.sedentary_end_time:
                    //弹出时间选择对话框
                    is24Format = true;
                    TimeDialog timeDialogFirst2 = new TimeDialog(SedentarySettingActivity.this,
                            new TimeDialog.MyOnDateSetListener() {
                                @Override
                                public void onDateSet(Date date) {
                                    SimpleDateFormat mFormatter = new SimpleDateFormat(is24Format ? "HH:mm" : "aahh:mm");
                                    if (is24Format) {
                                        mEndTimeSaveStr = mFormatter.format(date).toString();
                                    } else {
                                        mEndTimeSaveStr = new SimpleDateFormat("HH:mm").format(date).toString();
                                    }
                                    mEndTimeTextView.setText(mFormatter.format(date).toString());
                                    //默认可以保存
                                    isNeedSave = true;
                                }
                            }, is24Format, false, false);

                    timeDialogFirst2.getDialogTitle().setText(getText(R.string.remind_end_time));
                    timeDialogFirst2.hideOrShow();
                    break;

                // Saving from the back arrow finishes the activity, either in the save callback or
                // directly when nothing changed.
                case R.id.btnLeft://点击左上角返回按钮
                    onSaveSedentarySettingData();
                    break;

                default:
                    break;
            }

            // Runs after every click. Once created, customSlideDialog is never cleared, so its
            // width is reset to the screen width minus 50 on later clicks too.
            if (customSlideDialog != null) {
                WindowManager.LayoutParams params = customSlideDialog.getWindow()
                        .getAttributes();
                params.width = ScreenUtils.getScreenWidth(SedentarySettingActivity.this) - 50;
                customSlideDialog.getWindow().setAttributes(params);
            }

        }
    };


    /**
     * Dismisses the slide dialog if one has been created.
     */
    View.OnClickListener dialogOnNegativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (customSlideDialog != null) {
                customSlideDialog.dismiss();
            }
        }
    };

    /**
     * Returns false and shows the validation message when
     * TimeUtils.getTimeDifference2_Minute(endTime, startTime) is negative; otherwise returns true.
     */
    private boolean checkStartEndTime(String endTime, String startTime) {
        boolean isOk = true;
        if (TimeUtils.getTimeDifference2_Minute(endTime, startTime) < 0) {
            ValidateUtils.showMsg(this, getResources().getString(R.string.valid_start_end_time));
            isOk = false;
        }
        return isOk;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bindService in onCreate; onServiceDisconnected is not called for an explicit
        // unbind, so the reference is dropped here.
        unbindService(mServiceConnection);
        if (bluetoothLeService != null) {
            bluetoothLeService = null;
        }
    }

    /**
     * Builds two copies of the settings: ContentValues for the local table and string params for
     * the server. Both go to RemindDAO.remindChangeUpdateServer, whose onRefresh callback sends
     * the values to the device and then finishes or keeps the page open.
     */
    private void onSaveSedentarySettingData() {
        if (isNeedSave) {
            // save sedentary setting
            HashMap<String, String> params = new HashMap<String, String>();
            ContentValues cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("status", (mSwitchButton.isChecked() ? 1 : 0));
            cv.put("start_time", mStartTimeSaveStr);
            cv.put("end_time", mEndTimeSaveStr);
            // time_len is left out when the interval text is empty, since Integer.parseInt would
            // throw on "".
            if (mTimeLenTextView.getText().length() > 0) {
                cv.put("time_len", Integer.parseInt(mTimeLenTextView.getText().toString()));// min
            }
            cv.put("rec_time", TimeUtils.getCurrentDateTime());
            // Server params are all strings: enabled is "1" or "0", and sedentary_len is the raw
            // interval text.
            params.put("enabled", (mSwitchButton.isChecked() ? 1 : 0) + "");
            params.put("remind_id", remind_id + "");// 提醒对象ID
            params.put("remind_type", remind_type + "");// 提醒类型
            params.put("sedentary_len", mTimeLenTextView.getText().toString());
            params.put("start_time", mStartTimeSaveStr);
            params.put("end_time", mEndTimeSaveStr);

            //存取到本地和服务器端
            RemindDAO.getInstance(SedentarySettingActivity.this).remindChangeUpdateServer(remind_type, params, cv, rowId, new RemindDAO.ICallBackListener() {
                @Override
                public void onRefresh() {

                    // The device gets the interval in minutes, start and end as "HHmm", and 1 or 0
                    // for on/off. It is skipped when the service is not bound or no interval is
                    // set.
                    if(bluetoothLeService != null && mTimeLenTextView.getText().length() > 0)
                    {
                        BluetoothLeRequstUtil.getInstance(SedentarySettingActivity.this, bluetoothLeService).startSetSedentaryWriteRequst(Integer.parseInt(mTimeLenTextView.getText().toString())
                                , mStartTimeSaveStr.replaceAll(":", ""), mEndTimeSaveStr.replaceAll(":", ""),
                                mSwitchButton.isChecked() ? 1:0);
                    }

                    // 重置状态
                    isNeedSave = false;
                    // Saves started from the back arrow or back key close the page; saves started
                    // by the switch leave it open.
                    if (!isCheckedChange) {
                        finish();
                    }
                    isCheckedChange = false;
                }
            });


        } else {
            // With nothing to save, leaving just finishes, unless the call came from the switch.
            if (!isCheckedChange) {
                finish();
            }
            isCheckedChange = false;
        }
    }


    @Override
    public void onBackPressed() {
        onSaveSedentarySettingData();
    }
}
