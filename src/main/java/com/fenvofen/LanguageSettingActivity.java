/*
 * Lets the user pick the watch language from the rows of the local language table marked
 * support=1, with the saved choice checked. When that table has no such rows, the screen shows a
 * spinner, binds BluetoothLeService and asks the device for its languages. Either the
 * READ_LANGUAGE broadcast or a 10 s timeout, both routed through mHandler on the main thread, then
 * decides whether the list is rebuilt or the screen closes. Leaving by the back key or the left
 * button runs saveLanguageData, which stores a changed choice, sends it to the device and returns
 * a langChange flag to the caller.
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
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.Adapters.CheckListAdapter;
import com.fenvofen.DAL.ConfigDAO;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.bluetoothlegatt.BluetoothLeRequstUtil;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;

public class LanguageSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "LanguageSettingActivity";

	private static final int MSG_READ_LANGUAGE_TIMEOUT = 1;
	private static final int MSG_READ_LANGUAGE_SUCC = 2;
	/**
	 * Timeout in milliseconds for the language read: 10 * 1000 = 10000.
	 */
	public static final int DEFAULT_UPDATE_TIME = 10 * 1000;	// 10s
	/**
	 * CheckedLangId is the list position of the saved language and stays -1 until a row matches;
	 * it is compared with the adapter's selection on exit. supportLangIndex is the chosen row's
	 * lang_id minus one and is used to index R.array.language_type.
	 */
	private int CheckedLangId = -1, supportLangIndex = 0;
	private ImageView imgViewLeft;
	private TextView categoryName;
	private RelativeLayout relativeLayout;
	private ProgressBar mProgressBar;
	private ListView mListView;
	private CheckListAdapter mCheckListAdapter;

	private String user_id, languageValueStr;
	/**
	 * Set in onCreate only when the table has no supported rows, so that the service connection
	 * knows to issue the read request. It is cleared once the reply arrives.
	 */
	private boolean isNeedReadLangData = false;

	private BluetoothLeService bluetoothLeService;
	private ImageView listViewBottomLine;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// If the service cannot initialize, the screen closes at once with langChange false.
			if (!bluetoothLeService.initialize()) {
				Log.e("onServiceConnected", "onServiceConnected");
				backLastScreen(false);
			}

			if (isNeedReadLangData) {
				bluetoothLeService.setOnlySycnOneTypeData(true);

				// The request runs off the main thread. The timeout is posted before the request
				// is issued, so a reply that comes at once still finds it and removes it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 启动超时定时器
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage(MSG_READ_LANGUAGE_TIMEOUT);
							mHandler.sendMessageDelayed(msg, DEFAULT_UPDATE_TIME);
						}
						BluetoothLeRequstUtil.getInstance(LanguageSettingActivity.this, bluetoothLeService).startGetLanguageReadRequst();
					}
				}).start();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			bluetoothLeService = null;
		}
	};

	// Handles events fired by the Service.
	// ACTION_DATA_AVAILABLE: received data from the device. This can be a
	// result of read
	// or notification operations.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.fenvofen.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
			} else if ("com.fenvofen.ble.ACTION_DATA_AVAILABLE".equals(action)) {
				String type = intent.getStringExtra("com.fenvofen.ble.EXTRA_TYPE");
				// Only a READ_LANGUAGE reply matters here. It cancels the pending timeout and
				// hands the rebuild to mHandler, so the list is built on the main thread.
				if (type.equals("com.fenvofen.ble.READ_LANGUAGE")) {
					if (mHandler != null) {
						mHandler.removeMessages(MSG_READ_LANGUAGE_TIMEOUT);
						Message msg = mHandler.obtainMessage(MSG_READ_LANGUAGE_SUCC);
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	};

	/**
	 * Bound to the main looper, so both the timeout path and the success path touch views on the
	 * UI thread, whichever thread posted the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "----connect-----TIME_OUT ");
			if (msg.what == MSG_READ_LANGUAGE_TIMEOUT) {
				// No reply arrived within DEFAULT_UPDATE_TIME, so the screen closes with
				// langChange false.
				backLastScreen(false);
			} else if (msg.what == MSG_READ_LANGUAGE_SUCC) {
				isNeedReadLangData = false;
				// 获取当前保存的语言设置
				String currCheckedLang = (String) ConfigDAO.getInstance(LanguageSettingActivity.this).getConfigData(user_id).get("language");
				// 获取支持语言
                Cursor cursor = SqliteUtils.getInstance(getApplicationContext()).select("select * from language where support=1");
                // Rebuilds the list the same way as onCreate, now that the reply has filled the
                // table. If the table is still empty, the spinner stays and the list stays hidden.
                if(cursor.getCount() > 0){
                    String[] supportLang = new String[cursor.getCount()];
                    int index = 0;
                    while (cursor.moveToNext()){
                        String langStr = cursor.getString(cursor.getColumnIndex("lang_str"));
                        // Picks the checked position. With a saved value of B and rows A, B, C,
                        // CheckedLangId becomes 1; with no saved value every row matches, so the
                        // last one, 2, wins.
                        if (currCheckedLang == null || currCheckedLang.equals(langStr)) {
                            CheckedLangId = index;
                        }
                        supportLang[index++] = langStr;
                    }
					mCheckListAdapter.setListItems(CheckedLangId, supportLang);
					mProgressBar.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					listViewBottomLine.setVisibility(View.VISIBLE);
                }
				msg.obj = null;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_language);
		// The user id keys the config lookup and the save, and it is passed on to the service.
		user_id = getIntent().getStringExtra("refUserID");

		relativeLayout = (RelativeLayout)findViewById(R.id.headToolbar);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
			layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
			relativeLayout.setLayoutParams(layoutParams);
		}

		// init title bar
		categoryName = (TextView) findViewById(R.id.txtTitle);
		categoryName.setText(R.string.Settings_language);
		// init left button
		imgViewLeft = (ImageView) findViewById(R.id.btnLeft);
		imgViewLeft.setOnClickListener(onClickListener);

		mProgressBar = (ProgressBar) findViewById(R.id.loading_center);
		listViewBottomLine = (ImageView)findViewById(R.id.bottom_line);
		mListView = (ListView) findViewById(R.id.list_language);
		mCheckListAdapter = new CheckListAdapter(this);
		mListView.setAdapter(mCheckListAdapter);
		mListView.setOnItemClickListener(this);
		// 绑定数据
		// 获取当前保存的语言设置
		String currCheckedLang = (String) ConfigDAO.getInstance(this).getConfigData(user_id).get("language");
        // 获取支持语言
        Cursor cursor = SqliteUtils.getInstance(getApplicationContext()).select("select * from language where support=1");
        // The table already holds supported languages, so the list is filled straight away and the
        // device read is skipped.
        if(cursor.getCount()>0) {
            String[] supportLang = new String[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                String langStr = cursor.getString(cursor.getColumnIndex("lang_str"));
                if (currCheckedLang == null || currCheckedLang.equals(langStr)) {
                    CheckedLangId = index;
                }
                supportLang[index++] = langStr;
            }
            mCheckListAdapter.setListItems(CheckedLangId, supportLang);
        }
        else{
            // The table is empty, so the list is hidden behind the spinner and the read is
            // flagged; it starts once the service connects.
            mProgressBar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
			listViewBottomLine.setVisibility(View.GONE);
            // 获取支持语言
			isNeedReadLangData = true;
        }

		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		gattServiceIntent.putExtra("refUserID", user_id);
		// The service is bound in both cases, because saveLanguageData later uses it to write the
		// chosen language to the device.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenvofen.ble.ACTION_DATA_AVAILABLE");
		// Only ACTION_DATA_AVAILABLE is subscribed, which is the action that carries the
		// READ_LANGUAGE reply.
		registerReceiver(this.mGattUpdateReceiver, intentFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);
		unbindService(mServiceConnection);
		if (bluetoothLeService != null) {
			bluetoothLeService = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap only moves the adapter's selection and redraws the rows; nothing is stored until
		// the screen is left.
		if (position != mCheckListAdapter.getSelectItem()) {
			mCheckListAdapter.setSelectItem(position);
			mListView.invalidateViews();
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				saveLanguageData();
				break;

			default:
				break;
			}
		}
	};

	/*
	 * 在关闭页面的时候保存设置的语言
	 */
	private void saveLanguageData() {
		// If the selection is unchanged, the screen closes with langChange false and nothing is
		// written.
		if (CheckedLangId != mCheckListAdapter.getSelectItem()) {
			CheckedLangId = mCheckListAdapter.getSelectItem();

            // Maps the adapter position to a language through list_index, and exactly one match is
            // required. Otherwise supportLangIndex keeps its previous value, 0 at first, and the
            // problem is only logged. Example: a row with lang_id 3 gives index 2 into
            // R.array.language_type.
            Cursor cursor = SqliteUtils.getInstance(getApplicationContext()).select("select * from language where list_index=? and support=1", new String[]{""+CheckedLangId});
            if(cursor.getCount() == 1){
                while (cursor.moveToNext()){
                    int lang_id = cursor.getInt(cursor.getColumnIndex("lang_id"));
					supportLangIndex = cursor.getInt(cursor.getColumnIndex("lang_id")) - 1;
                }
            }
            else{
				Log.d("Setting_languge", "------------从语言数据表获取数据出现异常！------------");
            }

			languageValueStr = getResources().getStringArray(R.array.language_type)[supportLangIndex];
			// The screen closes only from this callback, after the config save reports back; the
			// write request then sends the same index to the device.
			ConfigDAO.getInstance(this).set_sport_language(user_id, languageValueStr, new ConfigDAO.ICallBackListener() {

				@Override
				public void onRefresh() {
					// 返回设置的是否更改的参数
					BluetoothLeRequstUtil.getInstance(LanguageSettingActivity.this, bluetoothLeService).startSetLanguageWriteRequst(supportLangIndex);
					backLastScreen(true);
				}
			});
		} else {
			backLastScreen(false);
		}
	}

	private void backLastScreen(boolean changeFlag) {
		Intent intent = new Intent();
		intent.putExtra("langChange", changeFlag);
		// RESULT_OK is always set; the caller learns whether the language changed from the
		// langChange extra.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the save path instead of the default finish, so the selection is
		// stored the same way as with the left button.
		saveLanguageData();
	}

	private boolean LangIsNullData(){
		Cursor cursor = SqliteUtils.getInstance(getApplicationContext()).select("select * from language where support=1");
		return cursor.getCount()>0;
	}

}
