/*
 * Lets the user pick sp and dp blood pressure values from slide dialogs, saves each accepted
 * change to the server and then to the local user table, and sends the pair over Bluetooth LE.
 * onCreate fills both value lists, wires the two menu rows and the back button, shows stored
 * values through getUserSpDpData and binds BluetoothLeService, whose instance is kept in
 * bluetoothLeService for later writes. A dialog's confirm button runs checkData against the other
 * displayed value, updates the label, then calls UpdateServer. Only a server reply with result "0"
 * commits the local row and triggers sendUserSpDpDataByBle. A GATT receiver, registered between
 * onResume and onPause, shows a toast when the connection changes.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.fenvofen.Views.CustomSlideDialog;
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingBPActivity extends BaseActivity{

    private TextView headerText;
    private RelativeLayout relativeLayout;
    private ImageView btnLeft;

    private LinearLayout dp_menu,sp_menu;
    private TextView txt_dp,txt_sp,txt_dp_unit,txt_sp_unit;
    /**
     * Choices for the sp dialog: 250 strings, "50" to "299", filled once in onCreate.
     */
    private List<String> spList = new ArrayList<String>();
    /**
     * Choices for the dp dialog: 201 strings, "50" to "250".
     */
    private List<String> dpList = new ArrayList<String>();
    private UserApplication mUserApplication;
    /**
     * Shared by both menus. The confirm and cancel listeners read this field when clicked, so they
     * act on the dialog most recently built.
     */
    private CustomSlideDialog customSlideDialog;

    /**
     * Id from the "refUserID" extra. It is sent as the "id" request parameter, used as the local
     * row key and passed back to PersonalInfoActivity.
     */
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bp);

        // Defaults to an empty string when the key is absent, but getExtras() itself must not be
        // null here.
        user_id = this.getIntent().getExtras().getString("refUserID","");

        mUserApplication = (UserApplication)getApplication();
        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        // On API levels above 18 the header height is set from the page_headerHeight dimension.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            llp.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(llp);
        }

        headerText= (TextView)findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.Settings_BP));
        btnLeft = (ImageView) findViewById(R.id.btnLeft);

        btnLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Starts PersonalInfoActivity afresh with the same user id and finishes this
                // screen, the same as onBackPressed.
                Intent intent = new Intent();
                intent.setClass(SettingBPActivity.this, PersonalInfoActivity.class);
                intent.putExtra("refUserID",user_id);
                startActivity(intent);
                finish();
            }
        });

        // create data list.
        for(int i=0;i<250;i++)
        {
            // Index i holds 50+i, so index 0 is "50" and index 249 is "299".
            spList. add((50+i)+"");
        }

        for(int i=0;i<201;i++)
        {
            // Same offset: index i is 50+i, ending at "250" for i = 200.
            dpList. add((50+i)+"");
        }

        txt_sp = (TextView)findViewById(R.id.txt_sp);
        txt_dp = (TextView)findViewById(R.id.txt_dp);
        txt_sp_unit = (TextView)findViewById(R.id.txt_sp_unit);
        txt_dp_unit = (TextView)findViewById(R.id.txt_dp_unit);

        sp_menu = (LinearLayout)findViewById(R.id.sp_menu);
        sp_menu.setOnClickListener(new LinearLayout.OnClickListener(){

            @Override
            public void onClick(View v) {
                customSlideDialog = new CustomSlideDialog(SettingBPActivity.this);
                customSlideDialog.setDialogTitle(SettingBPActivity.this.getString(R.string.blood_sp));
                customSlideDialog.setSlideTextItem(spList);
                // A label that is empty or still shows the not_setting text has no list entry to
                // match, so index 55 is used instead, which is "105" (50+55).
                if(!txt_sp.getText().toString().equals(getString(R.string.not_setting))&&
                        !txt_sp.getText().toString().equals("")) {
                    customSlideDialog.setSelection(spList.indexOf(txt_sp.getText()));
                }
                else
                    customSlideDialog.setSelection(55);

                customSlideDialog.setOnPositiveListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {

                       String seletedItem = customSlideDialog.getSlideTextView().getSeletedItem();
                       try {
                           // The new sp is checked against the displayed dp. For example, sp "120"
                           // with dp "105" differs by 15 and is rejected, while a dp label still
                           // reading not_setting fails to parse and lets any sp through.
                           if (checkData(seletedItem,txt_dp.getText().toString())) {

                               txt_sp.setText(seletedItem);

                               txt_sp_unit.setVisibility(View.VISIBLE);

                               // cv holds the local column values and params holds the server
                               // fields. UpdateServer writes cv only after the server accepts
                               // params.
                               ContentValues cv = new ContentValues();
                               cv.put("user_sp", seletedItem);
                               cv.put("user_last_modified", TimeUtils.getCurrentDateTime());

                               HashMap<String, String> params = new HashMap<String, String>();
                               params.put("sp", seletedItem);
                               params.put("id", user_id);

                               UpdateServer(params, cv);

                               // The dialog closes only when the check passes. On failure it stays
                               // open behind the valid_sp_dp message so another value can be
                               // picked.
                               customSlideDialog.dismiss();
                           } else {
                               ValidateUtils.showMsg(SettingBPActivity.this, getResources().getString(R.string.valid_sp_dp));
                           }
                       }catch (Exception e){}
                   }
               });

                customSlideDialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customSlideDialog.dismiss();
                    }
                });
                customSlideDialog.show();
                customSlideDialog.setCanceledOnTouchOutside(false);

                if (customSlideDialog != null) {
                    // The width is reset after show() to the screen width from ScreenUtils minus
                    // 80.
                    android.view.WindowManager.LayoutParams params = customSlideDialog.getWindow().getAttributes();
                    params.width = ScreenUtils.getScreenWidth(SettingBPActivity.this) - 80;
                    customSlideDialog.getWindow().setAttributes(params);
                }
            }
        });

        dp_menu = (LinearLayout)findViewById(R.id.dp_menu);
        dp_menu.setOnClickListener(new LinearLayout.OnClickListener(){
            @Override
            public void onClick(View v) {
                customSlideDialog = new CustomSlideDialog(SettingBPActivity.this);
                customSlideDialog.setDialogTitle(SettingBPActivity.this.getString(R.string.blood_dp));
                customSlideDialog.setSlideTextItem(dpList);

                // With no usable dp label the fallback is index 30, which is "80" (50+30).
                if(!txt_dp.getText().toString().equals(getString(R.string.not_setting))&&
                        !txt_dp.getText().toString().equals("")) {
                    customSlideDialog.setSelection(dpList.indexOf(txt_dp.getText()));
                }
                else
                    customSlideDialog.setSelection(30);

                customSlideDialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String seletedItem = customSlideDialog.getSlideTextView().getSeletedItem();
                        try {
                            // The argument order is reversed here: the displayed sp comes first
                            // and the new dp second, so checkData always compares sp against dp.
                            if (checkData(txt_sp.getText().toString(),seletedItem)) {

                                txt_dp.setText(seletedItem);

                                txt_dp_unit.setVisibility(View.VISIBLE);

                                ContentValues cv = new ContentValues();
                                cv.put("user_dp", seletedItem);
                                cv.put("user_last_modified", TimeUtils.getCurrentDateTime());

                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("dp", seletedItem);
                                params.put("id", user_id);

                                UpdateServer(params, cv);

                                customSlideDialog.dismiss();
                            } else {
                                ValidateUtils.showMsg(SettingBPActivity.this, getResources().getString(R.string.valid_sp_dp));
                            }
                        }catch (Exception e){}
                    }
                });

                customSlideDialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customSlideDialog.dismiss();
                    }
                });
                customSlideDialog.show();
                customSlideDialog.setCanceledOnTouchOutside(false);

                if (customSlideDialog != null) {
                    android.view.WindowManager.LayoutParams params = customSlideDialog.getWindow().getAttributes();
                    params.width = ScreenUtils.getScreenWidth(SettingBPActivity.this) - 80;
                    customSlideDialog.getWindow().setAttributes(params);
                }
            }
        });

        // Fills the labels from the cached current user. Binding is asynchronous, so
        // bluetoothLeService stays null until onServiceConnected runs.
        getUserSpDpData();

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);

        gattServiceIntent.putExtra("refUserID",user_id);

        // BIND_AUTO_CREATE starts the service if needed, and the refUserID extra goes with the
        // bind intent. The binding is released in onDestroy.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    // Unparsable values (e.g. a value not yet set) pass the check.
    private boolean checkData(String sp,String dp){

        // Returns false when sp is not above dp, or when sp exceeds dp by less than 20. For
        // example, 130/110 passes (gap 20), 129/110 fails (gap 19) and 100/100 fails.
        boolean res = true;
        try {
            int intSp = Integer.valueOf(sp);
            int intDp = Integer.valueOf(dp);
            if (intSp <= intDp ) {
                res = false;
            }else if((intSp-intDp)< 20){
                res = false;
            }
        }catch (Exception e){}

        return res;
    }

    /**
     * Null until onServiceConnected, and again after a disconnect or onDestroy.
     * sendUserSpDpDataByBle passes it on in whatever state it is in.
     */
    private BluetoothLeService bluetoothLeService;

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to BluetoothLeService.LocalBinder, so the service has to be bound
            // in the same process.
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialize() fails, the screen finishes. The log line carries only the method
            // name.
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

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered here and unregistered in onPause, so it runs only while the
        // screen is in front. Each unregister needs a matching earlier register, or Android
        // throws.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.fenvofen.ble.ACTION_GATT_DISCONNECTED");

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

        // Releases the binding made in onCreate, then drops the service reference.
        unbindService(mServiceConnection);
        if (bluetoothLeService!=null) {
            bluetoothLeService = null;
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Only the two GATT actions registered in onResume arrive here, and each shows a
            // toast.
            if("com.fenvofen.ble.ACTION_GATT_CONNECTED".equals(action)){

                ToastUtils.show(SettingBPActivity.this, getResources().getString(R.string.bt_connected));
            }else if("com.fenvofen.ble.ACTION_GATT_DISCONNECTED".equals(action)) {

                ToastUtils.show(SettingBPActivity.this, getResources().getString(R.string.bt_disconnected));
            }
        }
    };

    private void UpdateServer(HashMap<String, String> params, final ContentValues cv) {

        // When offline, nothing is sent or stored and only the netRequestError toast appears,
        // although the caller has already updated the label.
        if (VolleyUtils.isNetworkAvailable(this)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // Only result "0" commits: the local user row gets cv, then the application's
                    // cached user reloads so later reads see the new value.
                    if(response.getString("result").equals("0")) {
                        UserDAO.getInstance(SettingBPActivity.this).Update(user_id, cv);
                        mUserApplication.refreshCurrentUserInfo(user_id);

                        // Both labels must hold numbers, not empty or not_setting, before anything
                        // is sent. For example, after setting sp 120 with dp still unset, nothing
                        // goes over Bluetooth until dp is chosen.
                        if(!txt_sp.getText().toString().equals("")&&!txt_dp.getText().toString().equals("")
                                &&!txt_sp.getText().toString().equals(getString(R.string.not_setting))
                                &&!txt_dp.getText().toString().equals(getString(R.string.not_setting))){
                            sendUserSpDpDataByBle(Integer.parseInt(txt_sp.getText().toString()),Integer.parseInt(txt_dp.getText().toString()));
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                    // On request failure the local row and the cached user stay unchanged.
                    ToastUtils.show(SettingBPActivity.this, getResources().getString(R.string.Request_failed));
                }
            };

            // Sent as a PUT to user_registered_url carrying only the changed field plus "id".
            VolleyUtils.doPut(this, getResources().getString(R.string.user_registered_url), params, listener);
        }
        else{
            ToastUtils.show(this, getResources().getString(R.string.netRequestError));
        }
    }

    void getUserSpDpData()
    {
        // Reads the application's cached user rather than looking up user_id. A null or 0 value
        // counts as not set and leaves that label and its hidden unit as the layout defines them.
        UserInfo userInfo = mUserApplication.getCurrentUser();

        if(userInfo.getUser_sp()!=null&&userInfo.getUser_sp()!=0) {
            txt_sp.setText(""+userInfo.getUser_sp());
            txt_sp_unit.setVisibility(View.VISIBLE);
        }

        if(userInfo.getUser_dp()!=null&&userInfo.getUser_dp()!=0) {
            txt_dp.setText(""+userInfo.getUser_dp());

            txt_dp_unit.setVisibility(View.VISIBLE);
        }
    }

    private void sendUserSpDpDataByBle(int sp, int dp){

        try {
            // dp is passed first, then sp. Any exception from building or starting the request is
            // logged and dropped.
            BluetoothLeRequstUtil.getInstance(SettingBPActivity.this, bluetoothLeService).startBloodPressureWriteReadRequst(dp, sp);

        }catch (Exception e) {
            Log.e("sendPersonalDataByBle", "", e);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The hardware back key behaves like the header back button: it restarts
        // PersonalInfoActivity with the user id and finishes.
        Intent intent = new Intent();
        intent.setClass(this, PersonalInfoActivity.class);
        intent.putExtra("refUserID",user_id);
        startActivity(intent);
        finish();
    }
}
