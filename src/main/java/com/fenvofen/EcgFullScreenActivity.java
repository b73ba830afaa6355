/*
 * Shows an ECG trace full-screen, either from a stored record or live from a Bluetooth LE device,
 * chosen by whether the "type" extra equals "static". Stored mode reads one database row, converts
 * its comma-separated samples, removes baseline with a running median and hands the first
 * screenful to the path view. Live mode binds BluetoothLeService, whose listener callbacks post
 * messages to a main-thread handler; samples are queued in dataList, converted into ecgDataList
 * and the newest screenful is drawn. In both modes the path view's drag callback scrolls a window
 * of fillCount samples over ecgDataList, sharing moveIndex with the live drawing code.
 */
package com.fenvofen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.BPHRDAO;
import com.fenvofen.Utils.ScreenUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Views.CardiographPathView;
import com.fenvofen.Views.CardiographScaleView;
import com.fenvofen.bluetoothlegatt.BleDeviceUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 心电全屏展示
 *
 */
public class EcgFullScreenActivity extends BaseActivity {

    private String user_id = "123";
    private String rowId;
    private String operation_type;

    private TextView headerText;
    private RelativeLayout relativeLayout;
    private LinearLayout ecg_area_content;
    private CardiographPathView cardiographPathView;
    private CardiographScaleView cardiographScaleView;
    private TextView titleTime, hrText;
    private TextView dhr_text;
    private TextView btnMonitor;
    /**
     * Pixels per millimetre of the display, used as the grid cell size; the other geometry fields
     * are derived from it in onCreate.
     */
    private int mSGridWidth = 0;
    /**
     * Index in ecgDataList of the first sample currently drawn; set by live drawing and by
     * dragging so that a drag continues from the visible window.
     */
    private int moveIndex = 0;
    private int gridCount = 0;
    /**
     * Number of samples that fit across the grid area at the current step, i.e. the size of the
     * visible window.
     */
    private int fillCount = 0;
    /**
     * Vertical baseline in pixels passed to the path view, ten grid cells times zoom.
     */
    private int start_Y = 0;
    /**
     * Converted samples that are drawn and scrolled; replaced wholesale by loadData in stored
     * mode, appended to in live mode.
     */
    List<Float> ecgDataList = new ArrayList<>();
    /**
     * Raw live samples waiting to be converted; each conversion needs the following sample, so one
     * is left queued until more arrive.
     */
    List<Float> dataList = new ArrayList<>();
    /**
     * Horizontal pixels per sample; dividing a pixel distance by it gives a sample count, and
     * multiplying an index by it gives a pixel offset.
     */
    private float speed = 0;
    private float zoom = 1;
    private float zoomOut = 40;//幅度
    /**
     * Samples per second assumed when spacing the trace horizontally.
     */
    private float sampleRate = 128;
    private ImageView btnLeft;

    /**
     * Sets up the header, navigation, grid geometry and drag scrolling, then either loads the
     * stored record or prepares live monitoring and binds the Bluetooth service; the geometry must
     * be computed first because loadData and the live setup pass speed, start_Y and fillCount on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate so the status bar is already translucent when
        // the content is laid out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_full_screen);


        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Translucent status bars exist from API 19, so only there is the header given the taller
        // page_headerHeight dimension.
        if (currentapiVersion > 18) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(layoutParams);
        }

        headerText = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.ECGTitle));

        // operation_type is compared with "static" without a null check here and in later
        // handlers, so callers must supply the "type" extra.
        rowId = getIntent().getExtras().getString("rowId");
        operation_type = getIntent().getStringExtra("type");

        btnLeft = (ImageView) findViewById(R.id.btnLeft);

        // Clears the trace buffer; in live mode it then opens EcgRecordActivity before finishing,
        // in stored mode it only finishes.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ecgDataList.clear();
                if (!operation_type.equals("static")) {
                    Intent intent = new Intent();
                    intent.setClass(EcgFullScreenActivity.this, EcgRecordActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        });

        titleTime = (TextView) findViewById(R.id.titleTime);
        hrText = (TextView) findViewById(R.id.hrText);
        dhr_text = (TextView) findViewById(R.id.dhr_text);
        btnMonitor = (TextView) findViewById(R.id.btnMonitor);

        // 方格像素宽度 计算屏幕分辨率,只精确到整数位4.1取为4 ,4.5取为5
        mSGridWidth = new BigDecimal(getResources().getDisplayMetrics().densityDpi / 25.4).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        // 计算屏幕宽度包括的方格数量 向下取整
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Worked example with densityDpi 480 and a 1080-pixel screen: 480 / 25.4 ≈ 18.9 rounds to
        // a 19-pixel cell, and 1080 / 19 gives 56 cells.
        gridCount = screenWidth / mSGridWidth;
        // Step per sample is cell width × 25 × zoom ÷ sampleRate, kept to four decimals: 19 × 25 /
        // 128 = 3.7109375, stored as 3.7109.
        speed = Math.round(1.0f * mSGridWidth * 25 * zoom / sampleRate * 10000) / 10000.0f;
        // Samples per screen: 56 cells × 19 pixels = 1064 pixels, and 1064 / 3.7109 ≈ 286.7,
        // truncated to 286.
        fillCount = Float.valueOf(gridCount * mSGridWidth / speed).intValue();
        Log.d("fillCount", "-------------------------------------------------------------------------------------------->fillCount：" + fillCount);
        start_Y = (int) (mSGridWidth * 10 * zoom);

        if (operation_type.equals("static")) {
            ecg_area_content = (LinearLayout) findViewById(R.id.ecg_area_content);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ecg_area_content.getLayoutParams();
            // Stored mode fixes the trace area at 35 grid cells tall plus one pixel.
            layoutParams.height = mSGridWidth * 35 + 1;
            ecg_area_content.setLayoutParams(layoutParams);
        }

        cardiographScaleView = (CardiographScaleView) findViewById(R.id.ecg_scale);
        cardiographPathView = (CardiographPathView) findViewById(R.id.ecg_path);
        cardiographPathView.setMoveCallback(new CardiographPathView.MoveCallback() {
            @Override
            public void onMoveSuccess(Integer moveF) {
                // Pixels become samples with truncation toward zero, e.g. a drag of -37 gives -37
                // / 3.7109 ≈ -9.97, so -9.
                int move = (int) (moveF / speed);
                if (ecgDataList.size() > 0) {
                    // Only a list longer than one screen scrolls; a shorter one is redrawn whole.
                    if (ecgDataList.size() > fillCount) {
                        int startIndex = moveIndex + move;
                        if (startIndex < 0)
                            startIndex = 0;
                        // The start is clamped to [0, size − fillCount] so the window stays full:
                        // with 1000 samples, fillCount 286, moveIndex 700 and move 50, the start
                        // 750 is clamped to 714.
                        if (startIndex > ecgDataList.size() - fillCount)
                            startIndex = ecgDataList.size() - fillCount;

                        // The background grid is shifted by the same pixel offset so it moves with
                        // the trace.
                        cardiographPathView.setBackgroundOffset(startIndex * speed);
                        int endIndex = startIndex + fillCount;
                        if (endIndex > ecgDataList.size())
                            endIndex = ecgDataList.size();
                        List<Float> arr = ecgDataList.subList(startIndex, endIndex);
                        cardiographPathView.setData(arr, 0, start_Y, speed, zoomOut);
                        // Storing the clamped start makes the next drag relative to the visible
                        // position rather than to the unclamped one.
                        moveIndex = startIndex;
                    } else {
                        cardiographPathView.setData(ecgDataList, 0, start_Y, speed, zoomOut);
                    }
                    cardiographPathView.postInvalidate();
                }

            }
        });

        if (operation_type.equals("static")) {
            loadData(rowId, 0, 0, fillCount);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            headerText.setText(getResources().getString(R.string.real_time_monitoring));

            btnMonitor.setVisibility(View.VISIBLE);
            btnMonitor.setText(getResources().getString(R.string.start_monitoring));

            btnMonitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connected device only a toast is shown; with a device but no bound
                    // service the buffers are cleared and no session starts.
                    if (!BleDeviceUtil.isDeviceConnected()) {
                        ToastUtils.show(EcgFullScreenActivity.this, R.string.toast_noti_connect_bt);
                        return;
                    } else {
                        // Buffers and the drawn trace are reset before a new session so samples
                        // from an earlier one are not appended to.
                        isStart = 0;
                        dataList.clear();
                        ecgDataList.clear();
                        cardiographPathView.setData(ecgDataList);
                        if (BleDeviceUtil.isDeviceConnected() && bluetoothLeService != null) {
                            btnMonitor.setText(getResources().getString(R.string.measure_monitoring));
                            // The button stays disabled until a heart-rate message, an error
                            // status of 4 or 5, the 20-second timeout or a GATT connect broadcast
                            // re-enables it.
                            btnMonitor.setEnabled(false);
                            BluetoothLeRequstUtil.getInstance(EcgFullScreenActivity.this, bluetoothLeService).openEcgAndGetDataByBle();
                            // If no data packet arrives within 20 seconds the timeout runnable
                            // ends the session; the data listener cancels it on each packet.
                            handler.postDelayed(operateRealtimeTestRunnable, 20000);
                        }

                    }
                }
            });

            // Live mode starts with an empty trace and a scale marker placed at 10 and 25 grid
            // widths.
            cardiographPathView.setData(null, 0, start_Y, speed, zoomOut);
            cardiographScaleView.setScaleLocation(mSGridWidth * 10, mSGridWidth * 25);
            cardiographScaleView.invalidate();
            bindBleService(true);
        }
    }

    /**
     * Replaces ecgDataList with the record's converted samples and draws indices fromIndex up to
     * toIndex, cutting toIndex to the list size; an empty result draws nothing. onCreate passes 0
     * and fillCount, so the record opens at its start.
     */
    private void loadData(String rowId, int start_X, int fromIndex, int toIndex) {
        ecgDataList = getItemData(rowId);
        if (ecgDataList.size() > 0) {
            if (toIndex > ecgDataList.size())
                toIndex = ecgDataList.size();
            List<Float> arr = ecgDataList.subList(fromIndex, toIndex);
            cardiographPathView.setData(arr, start_X, start_Y, speed, zoomOut);
        } else {
            cardiographPathView.setData(null, start_X, start_Y, speed, zoomOut);
        }

    }

    /**
     * Reads the row by id, fills the time, the heart rate and its band label, then converts the
     * ecg_data blob. Any exception during this ends parsing and keeps the values already added, so
     * the samples before a bad entry are still returned, filtered.
     */
    private List<Float> getItemData(String rowId) {
        List<Float> ecgList = new ArrayList<>();
        BPHRDAO bphrdao = BPHRDAO.getInstance(EcgFullScreenActivity.this);
        Cursor cursor = bphrdao.getBPHR_ById(rowId);
        cursor.moveToFirst();
        try {
            String rec_time_show = cursor.getString(cursor.getColumnIndex("rec_time"));
            if (rec_time_show == null) {
                rec_time_show = "";
            } else {
                // Keeps characters 5 through 15 of rec_time; dashes in them are then shown as
                // dots.
                rec_time_show = rec_time_show.substring(5, 16);
            }
            titleTime.setVisibility(View.VISIBLE);
            titleTime.setText(rec_time_show.replace('-', '.'));

            int item_hr_data = cursor.getInt(cursor.getColumnIndex("hr_data"));
            hrText.setText(String.valueOf(item_hr_data));

            String[] HRtext = new String[]{getResources().getString(R.string.hr_low),
                    getResources().getString(R.string.hr_normal),
                    getResources().getString(R.string.hr_high)};
            int[] BPcolor = new int[]{getResources().getColor(R.color.color_bp_low),
                    getResources().getColor(R.color.color_bp_normal),
                    getResources().getColor(R.color.color_bp_high)};
            // Heart-rate bands: above 100 is high, below 60 low, 60 to 100 inclusive normal, e.g.
            // 100 shows normal and 59 shows low.
            if (item_hr_data > 100) {
                dhr_text.setText(HRtext[2]);
                dhr_text.setTextColor(BPcolor[2]);
            } else if (item_hr_data < 60) {
                dhr_text.setText(HRtext[0]);
                dhr_text.setTextColor(BPcolor[0]);
            } else {
                dhr_text.setText(HRtext[1]);
                dhr_text.setTextColor(BPcolor[1]);
            }

            //心电文件
            byte[] ecgByte = cursor.getBlob(cursor.getColumnIndex("ecg_data"));
            // The blob is read as comma-separated decimal text; one of zero or one byte, or one
            // without any comma, yields no samples.
            if (ecgByte != null && ecgByte.length > 1) {
                String ecgText = new String(ecgByte);
                if (ecgText.contains(",")) {
                    String[] item_ecg_data = ecgText.split(",");
                    for (int j = 0; j < item_ecg_data.length; j++) {
                        if (!item_ecg_data[j].trim().equals("")) {
                            float f_i = Float.parseFloat(item_ecg_data[j].trim());
                            float f_i_plus = Float.parseFloat(item_ecg_data[j + 1].trim());
                            // Each value becomes f_i minus the mean of itself and the next entry,
                            // which is half their difference: 10 followed by 6 gives 10 − 8 = 2.
                            float Display = f_i - (f_i + f_i_plus) / 2;
                            ecgList.add(Display);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return ecgFilter(ecgList);
    }

    /**
     * Removes baseline wander by subtracting from each sample the median of the 30 samples from i
     * − 15 to i + 14; temp.size() / 2 picks the upper of the two middle values. The first and last
     * 15 samples have no full window and are dropped, so 100 inputs give 70 outputs and 30 or
     * fewer give an empty list.
     */
    private List<Float> ecgFilter(List<Float> ecgList) {
        List<Float> fc = new ArrayList<>();
        for (int i = 15; i < ecgList.size() - 15; i++) {
            List<Float> temp = new ArrayList<>(ecgList.subList(i - 15, i + 15));
            Collections.sort(temp);
            float md = temp.get(temp.size() / 2);
            fc.add(ecgList.get(i) - md);
        }

        return fc;
    }

    /**
     * Lock shared by all instances, held while live samples are appended to dataList.
     */
    static private Object obj = new Object();

    public static final int UPDATE_ECG = 1;
    public static final int UPDATE_TEXT = 2;
    public static final int UPDATE_ERROR_TEXT = 3;
    /**
     * Built with the no-argument constructor during construction on the main thread, so it runs on
     * the main looper and Bluetooth callbacks can post here to touch views. UPDATE_ECG carries a
     * sample list, UPDATE_TEXT a heart rate where 0 shows the interrupt toast, and
     * UPDATE_ERROR_TEXT a status where 4 also clears the trace buffer and 5 only reports failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ECG:
                    List<Float> ecgList = (List<Float>) msg.obj;
                    startDraw(ecgList);
                    break;
                case UPDATE_TEXT:
                    btnMonitor.setText(getResources().getString(R.string.start_monitoring));
                    btnMonitor.setEnabled(true);
                    int hr = (int) msg.obj;
                    if (hr == 0) {
                        ToastUtils.show(EcgFullScreenActivity.this, getString(R.string.realtime_test_interrupt));
                        return;
                    }

                    break;
                case UPDATE_ERROR_TEXT:
                    int status = (int) msg.obj;
                    if (status == 4) {
                        ToastUtils.show(EcgFullScreenActivity.this, R.string.measuring_text);
                        ecgDataList.clear();
                        btnMonitor.setText(getResources().getString(R.string.start_monitoring));
                        btnMonitor.setEnabled(true);
                    } else if (status == 5) {
                        ToastUtils.show(EcgFullScreenActivity.this, R.string.measuring_failure);
                        btnMonitor.setText(getResources().getString(R.string.start_monitoring));
                        btnMonitor.setEnabled(true);
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 测试是否断开
     */
    Runnable operateRealtimeTestRunnable = new Runnable() {
        // Runs on the main handler 20 seconds after monitoring starts unless removed first; it
        // reports heart rate 0, which restores the button and shows the interrupt toast, then
        // tells the service to end the ECG/PPG indication.
        @Override
        public void run() {
            Log.d("operateRealtime", "operateRealtimeTestRunnable----------failed--------");
            Message message = new Message();
            message.what = UPDATE_TEXT;
            message.obj = 0;
            handler.sendMessage(message);

            if (bluetoothLeService != null)
                bluetoothLeService.setEcgPpgIndicateEndStatus();
        }
    };

    /**
     * Set when the binding completes and cleared on disconnect or unbind; since binding is
     * asynchronous, the other methods check it for null.
     */
    private BluetoothLeService bluetoothLeService;
    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Obtains the service from its local binder and finishes the activity if initialize fails.
        // The listener registered here is the only source of live samples, heart-rate results and
        // error statuses.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!bluetoothLeService.initialize()) {
                Log.e("onServiceConnected", "onServiceConnected");
                finish();
            }

            bluetoothLeService.setRecvRealEcgDataListener(new BluetoothLeService.recvRealEcgDataListener() {
                @Override
                public void onNotiRecvRealEcgData(List<Float> recvDateList) {
                    Log.d("onNotiRecvRealEcgData", "recvDateList.length = " + recvDateList.size());
                    // Any packet, even an empty one, cancels the pending 20-second timeout.
                    handler.removeCallbacks(operateRealtimeTestRunnable);
                    if (recvDateList.size() > 0) {
                        // The list is handed to the handler so conversion and drawing happen on
                        // the main thread; the extra thread only sends the message.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = UPDATE_ECG;
                                message.obj = recvDateList;
                                handler.sendMessage(message);
                            }
                        }).start();
                    }
                }

                @Override
                public void onNotiRealECGDataBloodDisplsy(int blood_dp, int blood_sp, int blood_hr) {
                    Log.d("RealECGDataBloodDisplsy", "blood_dp = " + blood_dp + " blood_sp = " + blood_sp + " blood_hr = " + blood_hr);
                    Message message = new Message();
                    message.what = UPDATE_TEXT;
                    // Only the heart rate is forwarded; the two blood values are just logged.
                    message.obj = blood_hr;
                    handler.sendMessage(message);
                }

                @Override
                public void onNotiRealECGDataError(int blood_test_open_error_code) {
                    Log.d("onNotiRealECGDataError", "-------------");
                    Message message = new Message();
                    message.what = UPDATE_ERROR_TEXT;
                    message.obj = blood_test_open_error_code;
                    handler.sendMessage(message);
                }

            });

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothLeService = null;
        }
    };

    /**
     * Bluetooth state listener
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // These action strings must match the ones the service broadcasts, and they must also
            // be added to the filter in onResume.
            if ("com.fenvofen.ble.ACTION_GATT_CONNECTED".equals(action)) {
                btnMonitor.setText(getResources().getString(R.string.start_monitoring));
                btnMonitor.setEnabled(true);
            } else if ("com.fenvofen.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                ToastUtils.show(EcgFullScreenActivity.this, R.string.bt_disconnected);
            }
        }
    };


    /**
     * Appends a batch under the shared lock and signals myHandler, which converts it; since it is
     * called only from handleMessage, both run on the main thread.
     */
    private void startDraw(final List<Float> datas) {
        synchronized (obj) {
            if (datas.size() > 0) {
                dataList.addAll(datas);
                Message r = new Message();
                r.what = 1;
                myHandler.sendMessage(r);
            }
        }
    }


    /**
     * Converts queued samples one at a time on a background thread, sleeping hTime ms while more
     * than 120 are waiting and lTime ms otherwise, and stops once fewer than three remain.
     */
    private void drawEcg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (dataList.size() > 2) {
                    if (dataList.size() > 120) {
                        currentSpeed = hTime;
                    } else {
                        currentSpeed = lTime;
                    }

                    float ecg1 = dataList.get(0);
                    float ecg2 = dataList.get(1);
                    float avg = (ecg1 + ecg2) / 2;
                    ecgDataList.add(dataList.get(0) - avg);
                    if (ecgDataList.size() < fillCount) {
                        cardiographPathView.setData(ecgDataList, 0, start_Y, speed, zoomOut);
                        moveIndex = 0;
                    } else {
                        moveIndex = ecgDataList.size() - fillCount;
                        cardiographPathView.setData(ecgDataList.subList(moveIndex, ecgDataList.size()));
                    }

                    cardiographPathView.postInvalidate();
                    dataList.remove(0);
                    try {
                        Thread.sleep(currentSpeed);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    if (dataList.size() < 2) {
                        isStart = 0;
                    }
                }
            }
        }).start();
    }

    private int hTime = 5;
    private int lTime = 7;
    private int currentSpeed = 1;
    private int isStart = 0;

    /**
     * Drains dataList on the main thread while two or more samples are queued, converting each
     * with the same half-difference rule used for stored records; the last sample stays queued as
     * the partner for the next batch. For example, [4, 2, 8] appends 1 and −3 and leaves 8. No
     * median filter is applied here.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    while (dataList.size() > 1) {
                        float ecg1 = dataList.get(0);
                        float ecg2 = dataList.get(1);
                        float avg = (ecg1 + ecg2) / 2;
                        ecgDataList.add(dataList.get(0) - avg);
                        // Until the screen fills, the whole list is drawn from the left; after
                        // that the last fillCount samples are shown, and moveIndex and the grid
                        // offset follow the newest sample, giving a scrolling trace.
                        if (ecgDataList.size() < fillCount) {
                            cardiographPathView.setData(ecgDataList, 0, start_Y, speed, zoomOut);
                            moveIndex = 0;
                        } else {
                            moveIndex = ecgDataList.size() - fillCount;
                            cardiographPathView.setBackgroundOffset(moveIndex * speed);
                            cardiographPathView.setData(ecgDataList.subList(moveIndex, ecgDataList.size()));
                        }
                        cardiographPathView.invalidate();
                        dataList.remove(0);
                    }
                    break;
            }
        }
    };


    /**
     * Binds only when the argument is true; BIND_AUTO_CREATE creates the service if it is not
     * running, and mServiceConnection receives it asynchronously.
     */
    private void bindBleService(boolean isConnected) {
        if (isConnected) {
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Clearing the reference after unbinding keeps later null checks from reaching a released
     * service.
     */
    private void unbindBleService() {
        unbindService(mServiceConnection);
        if (bluetoothLeService != null) {
            bluetoothLeService = null;
        }
    }

    /**
     * Back navigation follows the same rule as the header's left button, so live mode returns to
     * EcgRecordActivity.
     */
    @Override
    public void onBackPressed() {
        ecgDataList.clear();
        if (!operation_type.equals("static")) {
            Intent intent = new Intent();
            intent.setClass(EcgFullScreenActivity.this, EcgRecordActivity.class);
            startActivity(intent);
        }

        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_CONNECTED");
        // Reacts to the two GATT actions sent under the "com.fenvofen.ble." prefix. A connect
        // re-enables the button, and a disconnect only shows a message.
        registerReceiver(mGattUpdateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mGattUpdateReceiver);
        // Stored mode never binds the service, and unbindService throws IllegalArgumentException
        // for a connection that is not bound, so unbinding is limited to live mode; the service is
        // told to end the ECG/PPG indication before the binding is released.
        if (!operation_type.equals("static")) {
            if (bluetoothLeService != null) {
                bluetoothLeService.setEcgPpgIndicateEndStatus();
            }
            unbindBleService();
        }

        super.onDestroy();
    }

}
