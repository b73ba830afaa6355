/*
 * Shows a user's reminders as a list and opens the matching editor when an item is tapped.
 * onCreate reads the user id from the "refUserID" extra and asks RemindDAO whether stored data
 * exists. Depending on that answer, it either shows the list at once or fetches reminders from the
 * server on a background thread while a progress bar is shown. A main-looper Handler joins the two
 * paths: a delayed timeout message closes the screen after 10 seconds, while the server callback
 * cancels it and posts a success message that fills the list. onResume reads the list from
 * RemindDAO again each time the screen becomes visible.
 */
package com.fenvofen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.Adapters.RemindListAdapter;
import com.fenvofen.DAL.RemindDAO;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.bluetoothlegatt.BleDeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemindListActivity extends BaseActivity{

    private static final String TAG = "LifeRemindSetting";

    // 默认更新超时时间,10秒
    public final static int DEFAULT_UPDATE_TIME = 10 * 1000;
	
	/**
	 * The timeout code closes the activity with an error toast, while the success code swaps the
	 * progress bar for the list.
	 */
	private static final int MSG_UPDATE_TIMEOUT = 1;
	private static final int MSG_UPDATE_SUCC = 2;
    private RelativeLayout relativeLayout; //头部布局
    private TextView categoryName; //标题文字
    private ImageView imageView1; //标题左侧图标	
    private ImageView imageView2;
	
	private ListView mLifeListView; // 提醒类型列表
	private ProgressBar mProgressBar; //加载进度条
	private ImageView mBottomLine; //底线
	private RemindListAdapter mRemindListAdapter;

	private EditText editText;

    private String user_id;
	
	private byte remindNeedStoreTimes = 0;
	private boolean isRemindDatatChange = false;
    /**
     * Registers a RemindDAO listener that only records the latest change flag in
     * isRemindDatatChange; it is set up at the end of onCreate, after either loading path has
     * started.
     */
    private void initRemindDataChangedCallBack() {
		RemindDAO.getInstance(RemindListActivity.this).setRemindListChangeListener(new RemindDAO.RemindListChangeListener() {
			@Override
			public void onChange(final boolean flags) {
				isRemindDatatChange = flags;
			}
		});
	}

	/**
	 * Bound to the main looper so that messages posted from the sync thread or the server callback
	 * update views on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			// 检测超时
			Log.i(TAG, "----connect-----TIME_OUT ");
			// The timeout message is handled only if onRefresh did not remove it within
			// DEFAULT_UPDATE_TIME, that is 10000 ms after the request thread posted it.
			if (msg.what == MSG_UPDATE_TIMEOUT) {
				ToastUtils.show(RemindListActivity.this, R.string.netRequestError);
				RemindListActivity.this.finish();
			} else if (msg.what == MSG_UPDATE_SUCC) { // 同步成功
				mProgressBar.setVisibility(View.GONE);
				mLifeListView.setVisibility(View.VISIBLE);
				mBottomLine.setVisibility(View.VISIBLE);
				setRemindListViewData();
			}
			msg.obj = null;
		};
	};

	/**
	 * Returns the rows RemindDAO holds for user_id; each map carries the keys read by the item
	 * click handler, such as "remindType" and "Id".
	 */
	private List<Map<String, Object>> getLifeListData() {
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();

		listData = RemindDAO.getInstance(RemindListActivity.this).getRemindData(user_id);
		return listData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_list);

        Bundle bundle = RemindListActivity.this.getIntent().getExtras();
        user_id = bundle.getString("refUserID");
		
		relativeLayout=(RelativeLayout)findViewById(R.id.headToolbar);
		// JELLY_BEAN_MR2 is API 18, so the header is resized only from API 19 onward; the cast
		// expects the header's parent to be a LinearLayout.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			//4.4以上版本有效
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
			layoutParams.height = (int)getResources().getDimension(R.dimen.page_headerHeight);
			relativeLayout.setLayoutParams(layoutParams);
		}

		categoryName=(TextView)findViewById(R.id.txtTitle);
		categoryName.setText(R.string.remind_title);
		imageView1=(ImageView)findViewById(R.id.btnLeft);
		imageView1.setImageResource(R.drawable.back);
        imageView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLifeListView = (ListView) findViewById(R.id.list_remind);
		mRemindListAdapter = new RemindListAdapter(RemindListActivity.this);


		mProgressBar = (ProgressBar) this.findViewById(R.id.loading_center);
        mBottomLine = (ImageView) this.findViewById(R.id.bottom_line);

		//检查表数据是否存在
		if(!RemindDAO.getInstance(RemindListActivity.this).isNullData(user_id)){
			// 从服务器同步提醒数据
			mProgressBar.setVisibility(View.VISIBLE);
			mLifeListView.setVisibility(View.GONE);
            mBottomLine.setVisibility(View.GONE);
			// The request runs off the main thread, and the list stays hidden until
			// MSG_UPDATE_SUCC arrives or the timeout closes the screen.
			new Thread(new Runnable() {
				@Override
				public void run() {
					//检测超时: posted before the request, so a reply that comes at once still removes it
					if (handler != null) {
						Message msg = handler.obtainMessage(MSG_UPDATE_TIMEOUT);
						handler.sendMessageDelayed(msg, DEFAULT_UPDATE_TIME);
					}

					RemindDAO.getInstance(RemindListActivity.this).getServer_remindList(user_id, new RemindDAO.ICallBackListener() {
						@Override
						public void onRefresh() {
							if (handler != null) {
								// Removing the pending timeout first keeps it from finishing the
								// activity after a sync that already succeeded.
								handler.removeMessages(MSG_UPDATE_TIMEOUT);
								Message mss = handler.obtainMessage(MSG_UPDATE_SUCC);
								handler.sendMessage(mss);
							}
						}
					});
				}
			}).start();
		}
		else {
			// 直接显示本地数据
			mProgressBar.setVisibility(View.GONE);
			mLifeListView.setVisibility(View.VISIBLE);
			mBottomLine.setVisibility(View.VISIBLE);
			setRemindListViewData();
		};

        initRemindDataChangedCallBack();
	}

	/**
	 * Replaces the adapter data with a fresh read from RemindDAO and sets the click listener and
	 * adapter again; it runs from onCreate's local path, from the success message and from every
	 * onResume.
	 */
	private void setRemindListViewData() {
		mRemindListAdapter.setData(getLifeListData());
		mLifeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<Map<String, Object>> listMapData = mRemindListAdapter.getData();

				// While no BLE device is connected, a tap only shows a toast, so reminders can be
				// opened for editing only with a device connected.
				if(BleDeviceUtil.isDeviceConnected() == false) {
					ToastUtils.show(RemindListActivity.this, R.string.toast_noti_connect_bt);
				}
				else {
					int remindType = (Integer) (listMapData.get(position).get("remindType"));
                    // Sedentary reminders (type 5) open their own screen, which receives only the
                    // user id; every other type gets the row's full set of fields.
                    if(remindType == 5){ // 久坐提醒
                        Intent intent = new Intent();
                        intent.setClass(RemindListActivity.this, SedentarySettingActivity.class);
                        //将user_id值发送给SedentarySettingActivity
                        intent.putExtra("refUserID", user_id);
                        startActivity(intent);

                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("refUserID", user_id);
                        bundle.putBoolean("newCreate", false); //编辑已有的提醒
                        // Each Integer read here must be present in the row, because unboxing a
                        // null value throws NullPointerException.
                        bundle.putInt("Id", (Integer) (listMapData.get(position).get("Id"))); //列表项ID值
                        bundle.putInt("remindId", (Integer) (listMapData.get(position).get("remindId"))); //提醒ID值(唯一的)
                        bundle.putInt("remindType", (Integer) (listMapData.get(position).get("remindType"))); //提醒类型
                        bundle.putInt("remindStatus", (Integer) (listMapData.get(position).get("remindStatus"))); //提醒开关状态，是否启用
                        bundle.putString("txtRemindTime", (String) (listMapData.get(position).get("txtRemindTime"))); //提醒开始时间
                        bundle.putString("txtRemindContent", (String) (listMapData.get(position).get("txtRemindContent"))); //提醒内容
                        bundle.putByteArray("repeatListSaveFlags", (byte[]) (listMapData.get(position).get("repeatListSaveFlags"))); //重复周期
                        Intent intent = new Intent();
                        intent.setClass(RemindListActivity.this, RemindSettingActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
				}
			}
		});
		// 将AdapterView放入与之关联的适配器中
        mLifeListView.setAdapter(mRemindListAdapter);
	}
	
    @Override
    protected void onResume() {
		super.onResume();

		// This also runs right after onCreate, so the list is read again whenever the screen comes
		// back to the foreground, for example after returning from RemindSettingActivity.
		setRemindListViewData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
