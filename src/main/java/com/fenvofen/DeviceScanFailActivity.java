/*
 * Shows the screen reached when a device scan fails, where the user can unbind the stored
 * Bluetooth device or wait for a connection. onCreate sets up the header and shows the unbind link
 * only when BluetoothLeService holds an address longer than five characters. It also registers
 * mGattUpdateReceiver for the connected action. Confirming the unbind sends the request through
 * UserDeviceDAO, and its callback clears the shared static address and reconnect flag before
 * closing. A connected broadcast becomes a message to mHandler, which opens BtDevicesMsgActivity;
 * onDestroy releases the receiver registered in onCreate.
 */
package com.fenvofen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.UserApplication;
import com.fenvofen.DAL.UserDeviceDAO;
import com.fenvofen.Utils.ScreenUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Views.CustomInputDialog;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;

public class DeviceScanFailActivity extends BaseActivity {

	private RelativeLayout relativeLayout;
	private ImageView btnLeft;
	private TextView headerText;
	private UserApplication application;
	private String user_id;
	private TextView unbind_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent status flag is added before super.onCreate. Where it takes effect (API
		// 19 and up, hence SDK_INT > JELLY_BEAN_MR2), the header gets the taller page_headerHeight.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_scan_fail);
		relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
			params.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
			relativeLayout.setLayoutParams(params);
		}
		headerText = (TextView) findViewById(R.id.txtTitle);
		headerText.setText(getResources().getString(R.string.Settings_bt_device_manage));
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		application = (UserApplication) getApplication();
		// user_id is read once here and used both by the unbind request and as the refUserID extra
		// after a successful connection.
		user_id = application.getCurrentUser().getUser_id();
		unbind_text = (TextView) findViewById(R.id.unbind_text);
		// Unless a stored address with more than five characters exists, the link keeps the
		// visibility set in the layout.
		if(BluetoothLeService.mBluetoothDeviceAddress != null && BluetoothLeService.mBluetoothDeviceAddress.length() > 5){
			unbind_text.setVisibility(View.VISIBLE);
		}
		unbind_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomInputDialog dialog = new CustomInputDialog(DeviceScanFailActivity.this);
				dialog.setDialogTitle(getString(R.string.dialogTitle));
				ImageView imageView = (ImageView) dialog.getImageView();
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.dialog_warning);
				dialog.setUnit(getString(R.string.msg_unBundling));
				// Hiding the input row turns the input dialog into a plain confirm-or-cancel
				// warning.
				dialog.getEditTextLL().setVisibility(View.GONE);
				dialog.setOnPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The address is read from the static field when the user confirms, not
						// when the screen opened.
						UserDeviceDAO.getInstance(DeviceScanFailActivity.this).uploadUnbindUserDevice(user_id, BluetoothLeService.mBluetoothDeviceAddress, new UserDeviceDAO.ICallBackListener() {

							@Override
							public void onRefresh() {
								// These static fields belong to BluetoothLeService, so the reset
								// is seen outside this screen too; it only happens once the DAO
								// calls onRefresh.
								BluetoothLeService.mBluetoothDeviceAddress = "";
								BluetoothLeService.isNeedReconnect = false;
								finish();
							}
						});

					}
				});
				dialog.setOnNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				// Touching outside no longer closes the dialog; the two buttons dismiss it
				// explicitly.
				dialog.setCanceledOnTouchOutside(false);
				WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
				// The width is applied after show(), making the dialog 50 pixels narrower than the
				// screen.
				p.width = ScreenUtils.getScreenWidth(DeviceScanFailActivity.this)-50;
				dialog.getWindow().setAttributes(p); // 设置生效
			}
		});
		IntentFilter ma = new IntentFilter();
		ma.addAction("com.fenvofen.ble.ACTION_GATT_CONNECTED");
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(mGattUpdateReceiver, ma);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only UPDATE_GATT_CONNECTED is acted on; any other what value just reaches the base
			// Handler.
			switch (msg.what) {
			case UPDATE_GATT_CONNECTED: 
				ToastUtils.show(DeviceScanFailActivity.this, R.string.bt_connected); 
				Intent intent = new Intent();
				intent.setClass(DeviceScanFailActivity.this, BtDevicesMsgActivity.class);
				intent.putExtra("refUserID", user_id);
				startActivity(intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public static final int UPDATE_GATT_CONNECTED = 0x01;
	/**
	 * Matches the same action string registered in onCreate and hands the event to mHandler rather
	 * than navigating itself.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.fenvofen.ble.ACTION_GATT_CONNECTED".equals(action)) {
				Message message = new Message();
				message.what = UPDATE_GATT_CONNECTED;
				mHandler.sendMessage(message);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mGattUpdateReceiver);
		super.onDestroy();
	}
}
