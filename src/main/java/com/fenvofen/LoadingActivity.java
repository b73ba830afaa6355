/*
 * Shows a loading screen while it fetches a user's data from the server for the type given by the
 * caller, then closes on a fixed timer. downLoad_data starts one background thread per data kind,
 * after reading that kind's range from the local store on the main thread, and adds that kind's
 * seconds to sleepTime. The timer is the only gate, since the threads are not awaited. When type
 * is main, the screen hands over to MainActivity.
 */
package com.fenvofen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fenvofen.DAL.BPHRDAO;
import com.fenvofen.DAL.ConfigDAO;
import com.fenvofen.DAL.DynamicHRDAO;
import com.fenvofen.DAL.HrvDAO;
import com.fenvofen.DAL.PedometerDAO;
import com.fenvofen.DAL.RemindDAO;
import com.fenvofen.DAL.SleepDAO;
import com.fenvofen.DAL.SportDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.DAL.UserDeviceDAO;
import com.fenvofen.Utils.TimeUtils;

import java.util.List;

public class LoadingActivity extends Activity {

	private UserApplication application;
	private String startTime;
	private String endTime;
	private String uid;
	private String type;
	private Context context;
	/**
	 * Seconds to wait before closing; it starts at 2 and grows inside downLoad_data.
	 */
	private int sleepTime=2;
	/**
	 * Computed from the current user's birthday and left at 0 if that lookup throws. It is passed
	 * to the second DynamicHRDAO download.
	 */
	private int age=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		application=(UserApplication) getApplication();
		context=this;
		uid=this.getIntent().getStringExtra("user_id");
		startTime=this.getIntent().getStringExtra("start_time");
		endTime=this.getIntent().getStringExtra("end_time");
		type=this.getIntent().getStringExtra("type");

		try {
			age= TimeUtils.getAgeByBirthday(application.getCurrentUser().getUser_birthday());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs before the timer is posted, so sleepTime * 1000 below already includes every
		// increment: 2 + 2 + 2 + 2 + 5 = 13 s for other types, plus 1 + 1 + 2 for main, which
		// makes 17 s.
		downLoad_data();


		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				LoadingActivity.this.finish();
				Log.d("download", "-------同步服务器数据完毕.-------------");

				// Other types just finish; only main opens MainActivity, passing the user id with
				// needAutoRect set.
				if (type.equals("main")) {
					Bundle mBundle = new Bundle();
					mBundle.putString("refUserID", uid);
					mBundle.putBoolean("needAutoRect", true);
					Intent intent2 = new Intent();
					intent2.setClass(LoadingActivity.this, MainActivity.class);
					intent2.putExtras(mBundle);
					startActivity(intent2);
					LoadingActivity.this.finish();
				}
			}

		}, sleepTime * 1000);
	}

	/**
	 * Back is ignored, so the screen cannot be left before the timer ends.
	 */
	@Override
	public void onBackPressed() {

	}

	private void downLoad_data() {
		// main fetches the server settings for uid, and any other type calls
		// downLoadFriend_settings instead. Both callbacks are empty.
		if (type.equals("main")) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					ConfigDAO.getInstance(context).getServer_settings(uid, new ConfigDAO.ICallBackListener() {

						@Override
						public void onRefresh() {

						}
					});
				}
			}).start();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					ConfigDAO.getInstance(context).downLoadFriend_settings(uid, new ConfigDAO.ICallBackListener() {

						@Override
						public void onRefresh() {

						}
					});
				}
			}).start();
		}
		// The checkData calls run on the calling thread. Only the downloads they feed run on the
		// new threads, so each final local is ready when its thread starts.
		final String device_time=UserDeviceDAO.getInstance(context).checkData(uid);

		new Thread(new Runnable() {
			@Override
			public void run() {
				UserDeviceDAO.getInstance(context).getServerUserDeviceData(uid,device_time,new UserDeviceDAO.ICallBackListener() {
					@Override
					public void onRefresh() {

					}
				});
			}
		}).start();
		final String[]step_dates=PedometerDAO.getInstance(context).checkData(uid,startTime,endTime);
		sleepTime+=2;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The two elements returned by checkData are passed on as the range arguments of
				// the download.
				PedometerDAO.getInstance(context).dowload_data(uid,step_dates[0],step_dates[1]);
			}
		}).start();

		final String[] sleep_dates=SleepDAO.getInstance(context).checkData(uid,startTime,endTime);
		sleepTime+=2;
		new Thread(new Runnable() {

			@Override
			public void run() {
				SleepDAO.getInstance(context).dowload_data(uid,sleep_dates[0],sleep_dates[1]);
			}
		}).start();

		final String[] bp_dates=BPHRDAO.getInstance(context).checkData(uid,startTime,endTime);
		sleepTime+=2;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Works in two steps: the server ids are fetched first, and setDownloadData runs
				// only from their callback.
				BPHRDAO.getInstance(context).getServerBP_ids(uid, bp_dates[0], bp_dates[1],new BPHRDAO.ICallBackListener() {
					@Override
					public void onRefresh() {
						BPHRDAO.getInstance(context).setDownloadData(uid);
					}
				});
			}
		}).start();


		final String[] dhr_dates= DynamicHRDAO.getInstance(context).checkData(uid, startTime, endTime);
		sleepTime+=5;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Also chained: the list of ids from the first call feeds a second download, which
				// also takes age.
				DynamicHRDAO.getInstance(context).download_data(uid,dhr_dates[0],dhr_dates[1],new DynamicHRDAO.ISuccessListener() {
					@Override
					public void OnSuccess(List<String>midList) {
						DynamicHRDAO.getInstance(context).download_data(uid,age,midList);
					}
				});

			}
		}).start();

		// Sport, hrv and remind data are fetched only for main, and each adds to sleepTime.
		if(type.equals("main")){
			final String[] sport_dates= SportDAO.getInstance(context).checkData(uid, startTime, endTime);
			sleepTime+=1;
			new Thread(new Runnable() {

				@Override
				public void run() {
					SportDAO.getInstance(context).getServerSportData(uid,sport_dates[0],sport_dates[1],new SportDAO.ICallBackListener() {

						@Override
						public void onRefresh() {

						}
					});
				}
			}).start();

		}


		if (type.equals("main")) {
			final String[] hrv_dates= HrvDAO.getInstance(context).checkData(uid, startTime, endTime);
			sleepTime+=1;
			new Thread(new Runnable() {
				@Override
				public void run() {
					HrvDAO.getInstance(context).getServerHrvData(uid, hrv_dates[0], hrv_dates[1], new HrvDAO.ICallBackListener() {

						@Override
						public void onRefresh() {

						}
					});
				}
			}).start();

		}

		if (type.equals("main")) {
			sleepTime+=2;
			new Thread(new Runnable() {

				@Override
				public void run() {
					RemindDAO.getInstance(context).getServer_remindList(uid, new RemindDAO.ICallBackListener() {

						@Override
						public void onRefresh() {

						}
					});
				}
			}).start();

		}
	}

}
