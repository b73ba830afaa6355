/*
 * Scans for BLE devices while the screen is in front and lists each device once, in the order it
 * was found. A tap stops the scan, records the pick, registers a failure listener and the bind
 * callback on the bound BluetoothLeService, then connects. Two outcomes close the screen: the
 * sync-complete broadcast saves the picked name and opens MainActivity, and the service's failure
 * callback opens DeviceScanFailActivity. mPicked is the shared state that keeps a second tap or a
 * resume from starting anything once a connection is under way.
 */
package com.fenvofen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.UserDeviceDAO;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;

import java.util.ArrayList;

/**
 * Add a watch: lists the BLE devices a scan finds. A pick connects through BluetoothLeService in
 * the full-sync state, with the bind callback set first as MainActivity does. When that sync
 * completes the watch is bound, its name is kept as the last connected device, and MainActivity
 * opens; a lost connection opens DeviceScanFailActivity instead.
 */
public class DeviceScanActivity extends BaseActivity {

	/**
	 * Taken from the starting intent and passed on to the bind callback and to whichever screen
	 * opens next.
	 */
	private String user_id;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeService bluetoothLeService;
	private final ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private BaseAdapter mDeviceAdapter;
	private TextView scanState;
	/**
	 * Set on the first accepted tap and never cleared here, so it also stops onResume from
	 * restarting the scan.
	 */
	private BluetoothDevice mPicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_scan);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
		// The header's parent must be a LinearLayout, or this cast throws.
		params.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
		relativeLayout.setLayoutParams(params);
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.add_watch);
		((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		user_id = getIntent().getStringExtra("refUserID");
		scanState = (TextView) findViewById(R.id.scan_state);

		mDeviceAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mDevices.size();
			}

			@Override
			public Object getItem(int position) {
				return mDevices.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				// A recycled row is reused and only its texts are reset; getName can be null for a
				// device that advertised no name, and the row then shows just the address.
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.listitem_device, parent, false);
				}
				((TextView) v.findViewById(R.id.device_name)).setText(mDevices.get(position).getName());
				((TextView) v.findViewById(R.id.device_address)).setText(mDevices.get(position).getAddress());
				return v;
			}
		};
		ListView listView = (ListView) findViewById(R.id.list_device);
		listView.setAdapter(mDeviceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// connectDevice ignores the tap until the service is bound, and again once a
				// device is picked.
				connectDevice(mDevices.get(position));
			}
		});

		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// From the app's own BLE service, so not exported where API 33+ asks.
		IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_GATT_SYSN_COMPLETE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mGattUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mGattUpdateReceiver, filter);
		}
		// The binding arrives later through mServiceConnection; taps made before then do nothing.
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mBluetoothAdapter.isEnabled()) {
			// On return from the enable prompt onResume runs again, and it starts the scan if
			// Bluetooth is now on.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
		} else if (mPicked == null) {
			// The scan restarts on every resume until a device is picked; onPause stops it.
			mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
		}
	}

	@Override
	protected void onPause() {
		stopScan();
		super.onPause();
	}

	private void stopScan() {
		BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
		// Null while Bluetooth is off, and then no scan runs.
		if (scanner != null) {
			scanner.stopScan(mScanCallback);
		}
	}

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// BluetoothDevice equality is by address, so repeated advertisements from one device
			// add a single row.
			if (!mDevices.contains(result.getDevice())) {
				mDevices.add(result.getDevice());
				mDeviceAdapter.notifyDataSetChanged();
			}
		}
	};

	private void connectDevice(BluetoothDevice device) {
		// With no bound service, or with a device already picked, further taps return here.
		if (bluetoothLeService == null || mPicked != null) {
			return;
		}
		// Stopping the scan and setting mPicked first means onResume will not start a new scan
		// while the connection is under way.
		stopScan();
		mPicked = device;
		scanState.setText(R.string.connecting);
		// A lost link before the sync completes: the service calls this once, off the main thread.
		bluetoothLeService.setBtConnectFailureListener(new BluetoothLeService.IBtConnectFailureCallback() {
			@Override
			public void onBtConnectFailureCallback() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(DeviceScanActivity.this, DeviceScanFailActivity.class);
						intent.putExtra("refUserID", user_id);
						startActivity(intent);
						finish();
					}
				});
			}
		});
		// The state and the callback must be in place before connect starts the link.
		bluetoothLeService.setSycnDataStatus(BluetoothLeService.STATE_SYCN_ALL);
		UserDeviceDAO.getInstance(this).initBindDeviceCallback(bluetoothLeService, user_id, device.getAddress());
		bluetoothLeService.connect(device.getName(), device.getAddress());
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// A false initialize closes the screen at once.
			if (!bluetoothLeService.initialize()) {
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			bluetoothLeService = null;
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Relies on mPicked, which connectDevice sets before the connection that leads to this
			// broadcast.
			getSharedPreferences("LastConnectDevice", MODE_PRIVATE).edit().putString("deviceName", mPicked.getName()).apply();
			Bundle bundle = new Bundle();
			bundle.putString("refUserID", user_id);
			bundle.putBoolean("needAutoRect", false);
			Intent mainIntent = new Intent(DeviceScanActivity.this, MainActivity.class);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
			// finish closes the scan screen, so Back from MainActivity does not return to it.
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mGattUpdateReceiver);
		// A link lost after this screen is gone must not open the failure screen.
		if (bluetoothLeService != null) {
			bluetoothLeService.setBtConnectFailureListener(null);
		}
		unbindService(mServiceConnection);
		super.onDestroy();
	}
}
