/*
 * Shows fatigue, pressure and heart values for one day, read from HrvDAO records, as three ring
 * gauges and a stacked chart, and lets the user swipe from day to day. Two inflated copies of
 * health_data sit in a ViewFlipper. Each accepted swipe flips to the other copy, steps lastDate by
 * one day and refills that copy. pageIndex tracks which copy is on screen, and currentPage, kept
 * between 1 and 30, limits how far the user can move. Tapping the fatigue or heart panel opens a
 * detail activity with lastDate and currentPage and closes this one, while a background thread
 * asks HrvDAO to sync uploaded data when a network is available.
 */
package com.fenvofen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenvofen.DAL.HrvDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.fenvofen.Views.CircleView;
import com.fenvofen.Views.CustomStackChart;

import java.util.Map;

public class HealthActivity extends BaseActivity {

	private UserApplication mUserApplication;
	private String user_id;
	/**
	 * chart is on the first inflated page and chart2 on the second; every field with a 2 suffix
	 * below follows the same split.
	 */
	private CustomStackChart chart, chart2;
	private CircleView circleView_tired;
	private CircleView circleView_pressure;
	private CircleView circleView_heart;
	private CircleView circleView_tired2;
	private CircleView circleView_pressure2;
	private CircleView circleView_heart2;
	private RelativeLayout relativeLayout;
	private LayoutInflater mInflater;
	private View nView;
	private ViewFlipper viewFlipper = null;
	private Activity mActivity = null;
	private TextView health_tired, health_pressure, health_heart,
			health_tired2, health_pressure2, health_heart2;
	/**
	 * lastDate is the day on screen, cut to its first 10 characters once a record is found; swipes
	 * move it by one day and the detail activities receive it. notDataText fills the three value
	 * fields for a date with no record.
	 */
	private String lastDate = "", notDataText = ""; // hrv数据
	private LinearLayout onTouchEventArea, onTouchEventArea2, layout_1, layout_2, layout_3;
	private boolean touchEvent = true;
	/**
	 * img_1 to img_7 are views from the first page and img_8 to img_14 the matching views from the
	 * second; setImgState changes only the first six of each set.
	 */
	private ImageView img_1, img_2, img_3, img_4, img_5, img_6, img_7, img_8,
			img_9, img_10, img_11, img_12, img_13, img_14, btnMeasure,
			btnMeasure2, btnLeft, btnRight;
	/**
	 * currentPage starts at 30 unless the intent supplies another value; a right swipe lowers it
	 * while it is above 1 and a left swipe raises it while it is below 30. pageIndex is 1 while
	 * the first inflated page is displayed and 2 while the second is.
	 */
	private int currentPage = 30, pageIndex = 1;
	private TextView headerText,btnText,btnText2;
	/**
	 * Raw x position in pixels at ACTION_DOWN, compared with the x at ACTION_UP to measure a
	 * swipe.
	 */
	private int downX = 0;
    /**
     * Minimum gap in milliseconds between two accepted swipes; lastClickTime records when the last
     * accepted swipe happened.
     */
    private final long MIN_CLICK_DELAY_TIME = 600;
    private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health);
		relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
		// FLAG_TRANSLUCENT_STATUS exists from API 19, which is what SDK_INT > JELLY_BEAN_MR2
		// checks. Only then is the header given page_headerHeight. The cast requires the parent of
		// headToolbar to be a LinearLayout.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout
                    .getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(params);
        }
		headerText = (TextView) findViewById(R.id.txtTitle);
		// The header starts as the current date-time cut to 16 characters; further down it is
		// replaced by the record's time or by lastDate.
		headerText.setText(TimeUtils.getCurrentDateTime().substring(0, 16));
		mUserApplication = (UserApplication) getApplication();
		// The id is read once and reused for every record lookup; getCurrentUser is dereferenced
		// without a check, so a current user must be set before this screen opens.
		user_id = mUserApplication.getCurrentUser().getUser_id();
		btnLeft =(ImageView)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// These are the same two extras this activity puts when it opens Health2Activity or
		// Health3Activity, so the day position travels with that navigation.
		lastDate = this.getIntent().getStringExtra("lastDate");
		currentPage = this.getIntent().getIntExtra("currentPage", currentPage);
		notDataText = getResources().getString(R.string.hrv_notData);
		mActivity = this;
		viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		mInflater = LayoutInflater.from(this);

		// First copy of the page. It is inflated without a parent, and its layout params are
		// supplied when it is added to the flipper.
		nView = mInflater.inflate(R.layout.health_data, null);
		onTouchEventArea = (LinearLayout) nView
				.findViewById(R.id.onTouchEventArea);
		// Both pages share one listener, so swipe state such as downX and lastClickTime is common
		// to them.
		onTouchEventArea.setOnTouchListener(onTouchListener);
		btnMeasure = (ImageView) nView.findViewById(R.id.img_dot);
		btnText=(TextView)nView.findViewById(R.id.BtnText);
		
		// Click callbacks already run on the main thread, so runOnUiThread runs the runnable at
		// once: it relabels the button and shows a toast.
		btnMeasure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnText.setText(getResources().getString(R.string.measure_monitoring));
						ToastUtils
								.show(HealthActivity.this,
										getResources()
												.getString(
														R.string.start_monitoring));
					}
				});
				
			}
		});
		health_tired = (TextView) nView.findViewById(R.id.health_tired);
		health_pressure = (TextView) nView.findViewById(R.id.health_pressure);
		health_heart = (TextView) nView.findViewById(R.id.health_heart);
		chart = (CustomStackChart) nView
				.findViewById(R.id.hrvChart);

		// Each ring gets stroke width 15, gap 1 and no gradient; the second page's rings repeat
		// these settings.
		circleView_tired = (CircleView) nView.findViewById(R.id.circleView_tired);
		circleView_tired.setStrokeWidth(15);
		circleView_tired.setStrokeGrap(1);
		circleView_tired.setGradual(false);
		circleView_pressure = (CircleView) nView
				.findViewById(R.id.circleView_pressure);
		circleView_pressure.setStrokeWidth(15);
		circleView_pressure.setStrokeGrap(1);
		circleView_pressure.setGradual(false);
		circleView_heart = (CircleView) nView.findViewById(R.id.circleView_heart);
		circleView_heart.setStrokeWidth(15);
		circleView_heart.setStrokeGrap(1);
		circleView_heart.setGradual(false);
		// A non-empty map fills the first page. Its "fatigue", "press" and "hrv" values go through
		// Integer.valueOf as well as Float.valueOf, so they must be integer text or a
		// NumberFormatException is thrown.
		Map<String, String> map = HrvDAO.getInstance(this).getHrvOneRecord(user_id, lastDate);
		if (null != map && map.size() > 0) {
			// lastDate is reset to the day part of the record's time, so later one-day steps start
			// from the day actually shown.
			lastDate = map.get("time").substring(0, 10);
			health_tired.setText(String.valueOf(map.get("fatigue")));
			health_pressure.setText(String.valueOf(map.get("press")));
			health_heart.setText(String.valueOf(map.get("hrv")));
			headerText.setText(String.valueOf(map.get("time")).substring(0, 16));
			chart.setShowScale(true);
			chart.setmValue(Integer.valueOf(map.get("press")));
			// Fatigue and pressure rings take their fill from setChartValue and their colour from
			// getColorValue; the heart ring uses the 2 variants, whose thresholds differ.
			circleView_tired.setCurrentDegree(setChartValue(Float
					.valueOf(map.get("fatigue"))));
			circleView_tired.setPaintColor(getColorValue(Integer.valueOf(map
					.get("fatigue"))));
			circleView_pressure.setCurrentDegree(setChartValue(Float
					.valueOf(map.get("press"))));
			circleView_pressure.setPaintColor(getColorValue(Integer.valueOf(map
					.get("press"))));
			circleView_heart.setCurrentDegree(setChartValue2(Float.valueOf(map
					.get("hrv"))));
			circleView_heart.setPaintColor(getColorValue2(Integer.valueOf(map
					.get("hrv"))));
		} else {
			// With no record, only the header and chart are set; the value texts and rings stay as
			// inflated.
			headerText.setText(lastDate);
			chart.setShowScale(false);
			chart.setmValue(0);
		}
		img_1 = (ImageView) nView.findViewById(R.id.img_1);
		img_2 = (ImageView) nView.findViewById(R.id.img_2);
		img_3 = (ImageView) nView.findViewById(R.id.img_3);
		img_4 = (ImageView) nView.findViewById(R.id.img_4);
		img_5 = (ImageView) nView.findViewById(R.id.img_5);
		img_6 = (ImageView) nView.findViewById(R.id.img_6);
		img_7 = (ImageView) nView.findViewById(R.id.img_7);
		// These three fields are reassigned to the second page's panels further down; the
		// listeners set here stay on the first page's panels.
		layout_1 = (LinearLayout) nView.findViewById(R.id.layout_tired);
		layout_2 = (LinearLayout) nView.findViewById(R.id.layout_pressure);
		layout_3 = (LinearLayout) nView.findViewById(R.id.layout_heart);

		// Finishing right after startActivity removes this screen from the back stack, so the
		// detail activity replaces it instead of stacking on top.
		layout_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(HealthActivity.this, Health2Activity.class);
				i.putExtra("lastDate", lastDate);
				i.putExtra("currentPage", currentPage);
				HealthActivity.this.startActivity(i);
				HealthActivity.this.finish();
			}
		});
		layout_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		layout_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(HealthActivity.this, Health3Activity.class);
				i.putExtra("lastDate", lastDate);
				i.putExtra("currentPage", currentPage);
				HealthActivity.this.startActivity(i);
				HealthActivity.this.finish();
			}
		});
		// As the flipper's first child, this page is displayed at start, which matches the initial
		// pageIndex of 1.
		viewFlipper.addView(nView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Second copy of the page. It is filled only when a swipe flips to it; until then its
		// rings sit at degree 0 in plain green, red and blue.
		nView = mInflater.inflate(R.layout.health_data, null);
		onTouchEventArea2 = (LinearLayout) nView
				.findViewById(R.id.onTouchEventArea);
		onTouchEventArea2.setOnTouchListener(onTouchListener);
		btnText2=(TextView)nView.findViewById(R.id.BtnText);
				
		btnMeasure2 = (ImageView) nView.findViewById(R.id.img_dot);
		btnMeasure2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnText2.setText(getResources().getString(R.string.measure_monitoring));
						ToastUtils
								.show(HealthActivity.this,
										getResources()
												.getString(
														R.string.start_monitoring));
					}
				});
				
			}
		});
		health_tired2 = (TextView) nView.findViewById(R.id.health_tired);
		health_pressure2 = (TextView) nView.findViewById(R.id.health_pressure);
		health_heart2 = (TextView) nView.findViewById(R.id.health_heart);
		chart2 = (CustomStackChart) nView
				.findViewById(R.id.hrvChart);

		circleView_tired2 = (CircleView) nView.findViewById(R.id.circleView_tired);
		circleView_tired2.setCurrentDegree(0);
		circleView_tired2.setPaintColor(Color.GREEN);
		circleView_tired2.setStrokeWidth(15);
		circleView_tired2.setStrokeGrap(1);
		circleView_tired2.setGradual(false);
		circleView_pressure2 = (CircleView) nView
				.findViewById(R.id.circleView_pressure);
		circleView_pressure2.setCurrentDegree(0);
		circleView_pressure2.setPaintColor(Color.RED);
		circleView_pressure2.setStrokeWidth(15);
		circleView_pressure2.setStrokeGrap(1);
		circleView_pressure2.setGradual(false);
		circleView_heart2 = (CircleView) nView.findViewById(R.id.circleView_heart);
		circleView_heart2.setCurrentDegree(0);
		circleView_heart2.setPaintColor(Color.BLUE);
		circleView_heart2.setStrokeWidth(15);
		circleView_heart2.setStrokeGrap(1);
		circleView_heart2.setGradual(false);

		// The same ids looked up in the second copy, giving setImgState a separate set of views
		// per page.
		img_8 = (ImageView) nView.findViewById(R.id.img_1);
		img_9 = (ImageView) nView.findViewById(R.id.img_2);
		img_10 = (ImageView) nView.findViewById(R.id.img_3);
		img_11 = (ImageView) nView.findViewById(R.id.img_4);
		img_12 = (ImageView) nView.findViewById(R.id.img_5);
		img_13 = (ImageView) nView.findViewById(R.id.img_6);
		img_14 = (ImageView) nView.findViewById(R.id.img_7);
		// Reassigning these fields points them at the second page's panels.
		layout_1 = (LinearLayout) nView.findViewById(R.id.layout_tired);
		layout_2 = (LinearLayout) nView.findViewById(R.id.layout_pressure);
		layout_3 = (LinearLayout) nView.findViewById(R.id.layout_heart);
		
		layout_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(HealthActivity.this, Health2Activity.class);
				i.putExtra("lastDate", lastDate);
				i.putExtra("currentPage", currentPage);
				HealthActivity.this.startActivity(i);
				HealthActivity.this.finish();
			}
		});
		layout_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		layout_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(HealthActivity.this, Health3Activity.class);
				i.putExtra("lastDate", lastDate);
				i.putExtra("currentPage", currentPage);
				HealthActivity.this.startActivity(i);
				HealthActivity.this.finish();
			}
		});
		viewFlipper.addView(nView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The sync runs on a new thread so the HrvDAO calls stay off the main thread. The date
		// delivered to OnSuccess is passed with the current user's id to getUploadHrvData; nothing
		// in this block updates the views.
		if (VolleyUtils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HrvDAO.getInstance(HealthActivity.this).getLastUploadDate(
							new HrvDAO.IonSuccessListener() {
								@Override
								public void OnSuccess(String p) {
									// 从后台获取数据
									HrvDAO.getInstance(HealthActivity.this)
											.getUploadHrvData(
													HealthActivity.this
															.mUserApplication
															.getCurrentUser()
															.getUser_id(), p);
								}
							});

				}
			}).start();
		}
	}

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Because onTouch returns true for every event, ACTION_DOWN is consumed and the same
			// view goes on to receive the ACTION_UP that completes the swipe.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				break;
			case MotionEvent.ACTION_UP:
				int upX = (int) event.getX();
				// The threshold is 120 raw pixels. For example, down at 300 and up at 450 gives
				// 150, a right swipe to the previous day, while up at 200 gives -100 and is
				// ignored.
				int result = upX - downX;
				if (Math.abs(result) > 120) {
					// lastClickTime is updated before the page limits are checked, so a swipe
					// blocked at page 1 or 30 still starts a new 600 ms window.
					long currentTime = System.currentTimeMillis();   
					if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME)
					{
					 lastClickTime = currentTime;   

					// With only two children, showPrevious always brings in the other page.
					// currentPage changes before setShowPreviousData so setImgState sees the new
					// value, and lastDate is read before that method overwrites it. Example: page
					// 30 on day D becomes page 29 on day D minus one.
					if (result > 120 && currentPage > 1) {
						Log.d("showNext1", "_________________" + result);
						Animation rInAnim = AnimationUtils.loadAnimation(
								mActivity, R.anim.push_right_in);
						Animation rOutAnim = AnimationUtils.loadAnimation(
								mActivity, R.anim.push_right_out);
						viewFlipper.setInAnimation(rInAnim);
						viewFlipper.setOutAnimation(rOutAnim);
						viewFlipper.showPrevious();
						currentPage = currentPage - 1;
						setShowPreviousData(TimeUtils
								.getDatePlus(lastDate, -1).substring(0, 10));
					} else if (result < -120 && currentPage < 30) {
						// Left swipe: the mirror image, moving one day forward and stopping at
						// page 30.
						Log.d("showNext2", "_________________" + result);
						Animation lInAnim = AnimationUtils.loadAnimation(
								mActivity, R.anim.push_left_in);
						Animation lOutAnim = AnimationUtils.loadAnimation(
								mActivity, R.anim.push_left_out);
						viewFlipper.setInAnimation(lInAnim);
						viewFlipper.setOutAnimation(lOutAnim);
						viewFlipper.showNext();
						currentPage = currentPage + 1;
						setShowNextData(TimeUtils.getDatePlus(lastDate, 1)
								.substring(0, 10));
						Log.d("showPrevious", "_________________" + currentPage);
					}

				}
				}
				break;
			}
			// Returning true for all actions is also what keeps the ACTION_UP branch reachable.
			return true;
		}
	};
	/**
	 * 获取圆圈颜色
	 */
	private int getColorValue(int v) {
		// Three bands cover every int, so the initial -1 is never returned: up to 60, above 60 up
		// to 90, and above 90. For example, 75 falls in the middle band.
		int aColor = -1;
		if (v <= 60) {
			aColor = Color.parseColor("#6DCE29");
		} else if (v > 60 && v <= 90) {
			aColor = Color.parseColor("#FEFB12");
		} else if (v > 90) {
			aColor = Color.parseColor("#E03C6A");
		}
		return aColor;
	}

	/**
	 * 获取圆圈颜色
	 */
	private int getColorValue2(int v) {
		// Four bands cover every int: up to 100, above 100 up to 120, above 120 up to 140, and
		// above 140. For example, 130 falls in the third band.
		int aColor = -1;
		if (v <= 100) {
			aColor = Color.parseColor("#00A4C0");
		} else if (v > 100 && v <= 120) {
			aColor = Color.parseColor("#FEFB12");
		} else if (v > 120 && v <= 140) {
			aColor = Color.parseColor("#EE7C19");
		} else if (v > 140) {
			aColor = Color.parseColor("#6DCE29");
		}
		return aColor;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int dp2px(int dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 设置上一页的显示内容
	private void setShowPreviousData(String date) {
		// The flipper has two children, so the incoming page is always the one pageIndex does not
		// name. pageIndex 1 means the first page was showing, so the second page's widgets are
		// filled here.
		lastDate = date;
		if (pageIndex == 1) {
			Map<String, String> map = HrvDAO.getInstance(this).getHrvOneRecord(user_id, date);
			if (null != map && map.size() > 0) {
				health_tired2.setText(String.valueOf(map.get("fatigue")));
				health_pressure2.setText(String.valueOf(map.get("press")));
				health_heart2.setText(String.valueOf(map.get("hrv")));
				headerText.setText(String.valueOf(map.get("time")).substring(0, 16));
				chart2.setShowScale(true);
				chart2.setmValue(Integer.valueOf(map.get("press")));
				circleView_tired2.setCurrentDegree(setChartValue(Float
						.valueOf(map.get("fatigue"))));
				circleView_tired2.setPaintColor(getColorValue(Integer
						.valueOf(map.get("fatigue"))));
				circleView_pressure2.setCurrentDegree(setChartValue(Float
						.valueOf(map.get("press"))));
				circleView_pressure2.setPaintColor(getColorValue(Integer
						.valueOf(map.get("press"))));
				circleView_heart2.setCurrentDegree(setChartValue2(Float
						.valueOf(map.get("hrv"))));
				circleView_heart2.setPaintColor(getColorValue2(Integer
						.valueOf(map.get("hrv"))));
			} else {
				// Pages are reused, so every field is reset here; otherwise an earlier day's
				// values would stay visible for a date with no record.
				health_tired2.setText(notDataText);
				health_pressure2.setText(notDataText);
				health_heart2.setText(notDataText);
				headerText.setText(date);
				chart2.setShowScale(false);
				chart2.setmValue(0);
				circleView_tired2.setCurrentDegree(0);
				circleView_tired2.setPaintColor(Color.parseColor("#cfd9dc"));
				circleView_pressure2.setCurrentDegree(0);
				circleView_pressure2.setPaintColor(Color.parseColor("#cfd9dc"));
				circleView_heart2.setCurrentDegree(0);
				circleView_heart2.setPaintColor(Color.parseColor("#cfd9dc"));
			}
			// setImgState runs before pageIndex flips because it picks its set of images from the
			// old pageIndex; that old value names the outgoing page, so the incoming page's images
			// are updated.
			setImgState(currentPage);
			pageIndex = 2;
		} else {
			// pageIndex 2 means the second page was showing, so the first page's widgets are
			// refilled.
			Map<String, String> map = HrvDAO.getInstance(this).getHrvOneRecord(user_id, date);
			if (null != map && map.size() > 0) {
				health_tired.setText(String.valueOf(map.get("fatigue")));
				health_pressure.setText(String.valueOf(map.get("press")));
				health_heart.setText(String.valueOf(map.get("hrv")));
				headerText.setText(String.valueOf(map.get("time")).substring(0, 16));
				chart.setShowScale(true);
				chart.setmValue(Integer.valueOf(map.get("press")));
				circleView_tired.setCurrentDegree(setChartValue(Float
						.valueOf(map.get("fatigue"))));
				circleView_tired.setPaintColor(getColorValue(Integer
						.valueOf(map.get("fatigue"))));
				circleView_pressure.setCurrentDegree(setChartValue(Float
						.valueOf(map.get("press"))));
				circleView_pressure.setPaintColor(getColorValue(Integer
						.valueOf(map.get("press"))));
				circleView_heart.setCurrentDegree(setChartValue2(Float
						.valueOf(map.get("hrv"))));
				circleView_heart.setPaintColor(getColorValue2(Integer
						.valueOf(map.get("hrv"))));
			} else {
				health_tired.setText(notDataText);
				health_pressure.setText(notDataText);
				health_heart.setText(notDataText);
				headerText.setText(date);
				chart.setShowScale(false);
				chart.setmValue(0);
				circleView_tired.setCurrentDegree(0);
				circleView_tired.setPaintColor(Color.parseColor("#cfd9dc"));
				circleView_pressure.setCurrentDegree(0);
				circleView_pressure.setPaintColor(Color.parseColor("#cfd9dc"));
				circleView_heart.setCurrentDegree(0);
				circleView_heart.setPaintColor(Color.parseColor("#cfd9dc"));
			}
			setImgState(currentPage);
			pageIndex = 1;
		}
	}

	// 设置下一页的显示内容
	private void setShowNextData(String date) {
		// Mirrors setShowPreviousData for the other direction: pageIndex 2 fills the first page,
		// anything else fills the second, and setImgState again runs before pageIndex flips.
		lastDate = date;
		if (pageIndex == 2) {
			Map<String, String> map = HrvDAO.getInstance(this).getHrvOneRecord(user_id, date);
			if (null != map && map.size() > 0) {
				health_tired.setText(String.valueOf(map.get("fatigue")));
				health_pressure.setText(String.valueOf(map.get("press")));
				health_heart.setText(String.valueOf(map.get("hrv")));
				headerText.setText(String.valueOf(map.get("time")).substring(0, 16));
				chart.setShowScale(true);
				chart.setmValue(Integer.valueOf(map.get("press")));
				circleView_tired.setCurrentDegree(setChartValue(Float
						.valueOf(map.get("fatigue"))));
				circleView_tired.setPaintColor(getColorValue(Integer
						.valueOf(map.get("fatigue"))));
				circleView_pressure.setCurrentDegree(setChartValue(Float
						.valueOf(map.get("press"))));
				circleView_pressure.setPaintColor(getColorValue(Integer
						.valueOf(map.get("press"))));
				circleView_heart.setCurrentDegree(setChartValue2(Float
						.valueOf(map.get("hrv"))));
				circleView_heart.setPaintColor(getColorValue2(Integer
						.valueOf(map.get("hrv"))));
			} else {
				health_tired.setText(notDataText);
				health_pressure.setText(notDataText);
				health_heart.setText(notDataText);
				headerText.setText(date);
				chart.setShowScale(false);
				chart.setmValue(0);
				circleView_tired.setCurrentDegree(0);
				circleView_tired.setPaintColor(Color.parseColor("#cfd9dc"));
				circleView_pressure.setCurrentDegree(0);
				circleView_pressure.setPaintColor(Color.parseColor("#cfd9dc"));
				circleView_heart.setCurrentDegree(0);
				circleView_heart.setPaintColor(Color.parseColor("#cfd9dc"));
			}
			setImgState(currentPage);
			pageIndex = 1;
		} else {
			Map<String, String> map = HrvDAO.getInstance(this).getHrvOneRecord(user_id, date);
			if (null != map && map.size() > 0) {
				health_tired2.setText(String.valueOf(map.get("fatigue")));
				health_pressure2.setText(String.valueOf(map.get("press")));
				health_heart2.setText(String.valueOf(map.get("hrv")));
				headerText.setText(String.valueOf(map.get("time")).substring(0, 16));
				chart2.setShowScale(true);
				chart2.setmValue(Integer.valueOf(map.get("press")));
				circleView_tired2.setCurrentDegree(setChartValue(Float
						.valueOf(map.get("fatigue"))));
				circleView_tired2.setPaintColor(getColorValue(Integer
						.valueOf(map.get("fatigue"))));
				circleView_pressure2.setCurrentDegree(setChartValue(Float
						.valueOf(map.get("press"))));
				circleView_pressure2.setPaintColor(getColorValue(Integer
						.valueOf(map.get("press"))));
				circleView_heart2.setCurrentDegree(setChartValue2(Float
						.valueOf(map.get("hrv"))));
				circleView_heart2.setPaintColor(getColorValue2(Integer
						.valueOf(map.get("hrv"))));
			} else {
				health_tired2.setText(notDataText);
				health_pressure2.setText(notDataText);
				health_heart2.setText(notDataText);
				headerText.setText(date);
				chart2.setShowScale(false);
				chart2.setmValue(0);
				circleView_tired2.setCurrentDegree(0);
				circleView_tired2.setPaintColor(Color.parseColor("#cfd9dc"));
				circleView_pressure2.setCurrentDegree(0);
				circleView_pressure2.setPaintColor(Color.parseColor("#cfd9dc"));
				circleView_heart2.setCurrentDegree(0);
				circleView_heart2.setPaintColor(Color.parseColor("#cfd9dc"));
			}
			setImgState(currentPage);
			pageIndex = 2;
		}
	}

	// HRV中的疲劳和压力
	private float setChartValue(float s) {
		// Maps a fatigue or pressure value to the ring fill. Up to 60 it falls toward 0: 30 gives
		// 0.5 and 0 gives 1. Between 60 and 90 it falls again: 75 gives 0.5 and 90 gives 0. Above
		// 90 it rises by 0.1 per unit: 95 gives 0.5 and 110 gives 2, beyond 1.
		float result = 0;
		if (s <= 60) {
			result = (60 - s) / 60;
		} else if (s > 60 && s <= 90) {
			result = (90 - s) / 30;
		} else if (s > 90) {
			result = (s - 90) / 10;
		}
		return result;
	}

	// HRV中的Heart
	private float setChartValue2(float s) {
		// Maps the heart value. Up to 100, (100 - s) / 100 gives 0.5 at 50. In each 20-wide band
		// above that, the fill restarts at 0 and grows by 0.05 per unit: 110, 130 and 150 each
		// give 0.5, 119 gives 0.95, and 120 gives 0.
		float result = 0;
		if (s <= 100) {
			result = (100 - s) / 100;
		} else if (s > 100 && s < 120) {
			result = (s - 100) / 20;
		} else if (s >= 120 && s < 140) {
			result = ((s - 120) / 20);
		} else if (s >= 140) {
			result = (s - 140) / 20;
		}
		return result;
	}

	/**
	 * Shows a row of images on the incoming page based on currentPage. Only cases 1 to 8 are
	 * handled; pages 9 to 30 leave visibility unchanged, and img_7 and img_14 are never touched.
	 */
	private void setImgState(int currentPage) {
		if (pageIndex == 2) {
			// For currentPage k from 2 to 7, the last k - 1 of the six images are visible: for
			// example, 4 shows img_4 to img_6. Page 1 hides all six.
			switch (currentPage) {
			case 1:
				img_1.setVisibility(View.INVISIBLE);
				img_2.setVisibility(View.INVISIBLE);
				img_3.setVisibility(View.INVISIBLE);
				img_4.setVisibility(View.INVISIBLE);
				img_5.setVisibility(View.INVISIBLE);
				img_6.setVisibility(View.INVISIBLE);
				break;
			case 2:
				img_1.setVisibility(View.INVISIBLE);
				img_2.setVisibility(View.INVISIBLE);
				img_3.setVisibility(View.INVISIBLE);
				img_4.setVisibility(View.INVISIBLE);
				img_5.setVisibility(View.INVISIBLE);
				img_6.setVisibility(View.VISIBLE);
				break;
			case 3:
				img_1.setVisibility(View.INVISIBLE);
				img_2.setVisibility(View.INVISIBLE);
				img_3.setVisibility(View.INVISIBLE);
				img_4.setVisibility(View.INVISIBLE);
				img_5.setVisibility(View.VISIBLE);
				img_6.setVisibility(View.VISIBLE);
				break;
			case 4:
				img_1.setVisibility(View.INVISIBLE);
				img_2.setVisibility(View.INVISIBLE);
				img_3.setVisibility(View.INVISIBLE);
				img_4.setVisibility(View.VISIBLE);
				img_5.setVisibility(View.VISIBLE);
				img_6.setVisibility(View.VISIBLE);
				break;
			case 5:
				img_1.setVisibility(View.INVISIBLE);
				img_2.setVisibility(View.INVISIBLE);
				img_3.setVisibility(View.VISIBLE);
				img_4.setVisibility(View.VISIBLE);
				img_5.setVisibility(View.VISIBLE);
				img_6.setVisibility(View.VISIBLE);
				break;
			case 6:
				img_1.setVisibility(View.INVISIBLE);
				img_2.setVisibility(View.VISIBLE);
				img_3.setVisibility(View.VISIBLE);
				img_4.setVisibility(View.VISIBLE);
				img_5.setVisibility(View.VISIBLE);
				img_6.setVisibility(View.VISIBLE);
				break;
			case 7:
				img_1.setVisibility(View.VISIBLE);
				img_2.setVisibility(View.VISIBLE);
				img_3.setVisibility(View.VISIBLE);
				img_4.setVisibility(View.VISIBLE);
				img_5.setVisibility(View.VISIBLE);
				img_6.setVisibility(View.VISIBLE);
				break;
			// Page 8 shows all six images, the same as page 7.
			case 8:
				img_1.setVisibility(View.VISIBLE);
				img_2.setVisibility(View.VISIBLE);
				img_3.setVisibility(View.VISIBLE);
				img_4.setVisibility(View.VISIBLE);
				img_5.setVisibility(View.VISIBLE);
				img_6.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch (currentPage) {
			case 1:
				img_8.setVisibility(View.INVISIBLE);
				img_9.setVisibility(View.INVISIBLE);
				img_10.setVisibility(View.INVISIBLE);
				img_11.setVisibility(View.INVISIBLE);
				img_12.setVisibility(View.INVISIBLE);
				img_13.setVisibility(View.INVISIBLE);
				break;
			case 2:
				img_8.setVisibility(View.INVISIBLE);
				img_9.setVisibility(View.INVISIBLE);
				img_10.setVisibility(View.INVISIBLE);
				img_11.setVisibility(View.INVISIBLE);
				img_12.setVisibility(View.INVISIBLE);
				img_13.setVisibility(View.VISIBLE);
				break;
			case 3:
				img_8.setVisibility(View.INVISIBLE);
				img_9.setVisibility(View.INVISIBLE);
				img_10.setVisibility(View.INVISIBLE);
				img_11.setVisibility(View.INVISIBLE);
				img_12.setVisibility(View.VISIBLE);
				img_13.setVisibility(View.VISIBLE);
				break;
			case 4:
				img_8.setVisibility(View.INVISIBLE);
				img_9.setVisibility(View.INVISIBLE);
				img_10.setVisibility(View.INVISIBLE);
				img_11.setVisibility(View.VISIBLE);
				img_12.setVisibility(View.VISIBLE);
				img_13.setVisibility(View.VISIBLE);
				break;
			case 5:
				img_8.setVisibility(View.INVISIBLE);
				img_9.setVisibility(View.INVISIBLE);
				img_10.setVisibility(View.VISIBLE);
				img_11.setVisibility(View.VISIBLE);
				img_12.setVisibility(View.VISIBLE);
				img_13.setVisibility(View.VISIBLE);
				break;
			case 6:
				img_8.setVisibility(View.INVISIBLE);
				img_9.setVisibility(View.VISIBLE);
				img_10.setVisibility(View.VISIBLE);
				img_11.setVisibility(View.VISIBLE);
				img_12.setVisibility(View.VISIBLE);
				img_13.setVisibility(View.VISIBLE);
				break;
			case 7:
				img_8.setVisibility(View.VISIBLE);
				img_9.setVisibility(View.VISIBLE);
				img_10.setVisibility(View.VISIBLE);
				img_11.setVisibility(View.VISIBLE);
				img_12.setVisibility(View.VISIBLE);
				img_13.setVisibility(View.VISIBLE);
				break;
			case 8:
				img_8.setVisibility(View.VISIBLE);
				img_9.setVisibility(View.VISIBLE);
				img_10.setVisibility(View.VISIBLE);
				img_11.setVisibility(View.VISIBLE);
				img_12.setVisibility(View.VISIBLE);
				img_13.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

}
