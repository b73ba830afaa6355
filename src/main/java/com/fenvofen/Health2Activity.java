/*
 * Shows one day's fatigue, press and hrv record in two identical pages held by a ViewFlipper, and
 * lets a horizontal swipe step the shown day back or forward. onCreate builds both pages, fills
 * the first from HrvDAO for the incoming lastDate, and with a network starts a background upload
 * thread. The shared touch listener detects swipes, flips the ViewFlipper, keeps currentPage
 * within 1 to 30 and passes the neighbouring date to setShowPreviousData or setShowNextData. Those
 * two fill the page about to appear and toggle pageIndex. The scale helpers turn each value into a
 * ring fraction and colour, and setImgState sets that page's dot images.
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
import android.view.ViewGroup;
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

/**
 * The first inflated page keeps the plain widget names and the second keeps the names ending in 2
 * (img_8 to img_14 for its images); pageIndex says which of the two is on screen, and every refill
 * writes to the page that is about to appear.
 */
public class Health2Activity extends BaseActivity{
    /**
     * Holds exactly two children, added in onCreate; with only two, showNext and showPrevious both
     * bring the other child into view, so the swipe direction changes only the animation and the
     * date step.
     */
    private ViewFlipper viewFlipper = null;
    private UserApplication mUserApplication;

    private RelativeLayout relativeLayout;
    private ImageView btnLeft, btnMeasure, btnMeasure2, btnRight;
    private TextView headerText,health_tired,health_pressure,health_heart,btnText, btnText2,
            health_tired2,health_pressure2,health_heart2;
    /**
     * img_1 to img_7 come from the first page and img_8 to img_14 from the same ids on the second;
     * setImgState sets only the first six of each group.
     */
    private ImageView img_1, img_2, img_3, img_4,img_5, img_6, img_7,
            img_8, img_9, img_10, img_11,img_12, img_13, img_14;
    private CircleView circleView_tired,circleView_pressure,circleView_heart,
            circleView_tired2,circleView_pressure2,circleView_heart2;
    private CustomStackChart chart,chart2;
    /**
     * layout_1 to layout_3 are first bound to the first page and then rebound to the second, so
     * after onCreate they refer to the second page's views, while the listeners set on both pages
     * stay attached.
     */
    private LinearLayout layout_1,layout_2,layout_3,layout_bg,onTouchEventArea,onTouchEventArea2;

    private LayoutInflater mInflater;
    private Activity mActivity = null;
    /**
     * lastDate is the day currently shown: it starts from the intent extra, is replaced by the
     * first 10 characters of a found record's time, is moved by each accepted swipe and is handed
     * to the sibling activities. notDataText fills the value fields of a refilled page when no
     * record exists.
     */
    private String lastDate = "",
            user_id,
            notDataText = "";
    private boolean touchEvent = true;
    /**
     * currentPage stays within 1 to 30 under the swipe handler (default 30 when the intent has no
     * extra), goes down on a right swipe and up on a left swipe, and is the type setImgState
     * reads. pageIndex is 1 while the first inflated page is shown and 2 while the second is.
     * downX is the x position of the last ACTION_DOWN in pixels, truncated to int.
     */
    private int currentPage = 30,
            pageIndex = 1,
            downX = 0;
    /**
     * Refers to the first inflated page while it is wired up, then is reassigned to the second
     * one.
     */
    private View nView;

    //定义按钮点击间隔时间
    private final long MIN_CLICK_DELAY_TIME = 600;
    /**
     * Time in milliseconds of the last swipe that passed the distance check; another swipe is
     * acted on only when more than MIN_CLICK_DELAY_TIME (600 ms) has passed, and the start value
     * of 0 lets the first one through.
     */
    private long lastClickTime = 0;


    /**
     * Wires up the header, reads the intent, inflates and fills the first page, inflates the
     * second page with empty rings, adds both to the flipper in that order and may then start the
     * upload thread. The order matters: the first added page is the one ViewFlipper shows at
     * start, which matches pageIndex starting at 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_health);

        relativeLayout = (RelativeLayout) this.findViewById(R.id.headToolbar);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, which is what SDK_INT > JELLY_BEAN_MR2
        // selects, and only there is the header given the page_headerHeight dimension. The cast
        // requires the header's parent to be a LinearLayout, or it throws ClassCastException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            ps.height = (int)getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(ps);
        }
        headerText = (TextView) this.findViewById(R.id.txtTitle);
        // Shows the first 16 characters of the current date-time string until a record's time
        // replaces it below.
        headerText.setText(TimeUtils.getCurrentDateTime().substring(0, 16));


        mUserApplication = (UserApplication) getApplication();
        // getCurrentUser() must return a user here, or getUser_id() throws NullPointerException;
        // this id keys every HrvDAO lookup on this screen.
        user_id = mUserApplication.getCurrentUser().getUser_id();

        btnLeft = (ImageView) this.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // getStringExtra returns null when the extra is missing, and a missing currentPage keeps
        // the default 30; both values are passed back out to the sibling screens.
        lastDate = getIntent().getStringExtra("lastDate");
        currentPage = getIntent().getIntExtra("currentPage", currentPage);

        notDataText = getResources().getString(R.string.hrv_notData);

        mActivity = this;
        viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
        mInflater = LayoutInflater.from(this);
        // Both pages come from health_data2 and are searched through nView, because each page
        // carries the same ids and is not yet attached to the activity.
        nView = mInflater.inflate(R.layout.health_data2, null);

        onTouchEventArea = (LinearLayout)nView.findViewById(R.id.onTouchEventArea2);
        // Only this area of each page takes swipes; both pages share one listener object, so downX
        // and lastClickTime are shared between them.
        onTouchEventArea.setOnTouchListener(onTouchListener);

        btnMeasure = (ImageView) nView.findViewById(R.id.img_dot);
        btnText = (TextView) nView.findViewById(R.id.BtnText);
        // The measure button only relabels btnText and shows a toast; runOnUiThread runs the
        // Runnable at once because click callbacks already arrive on the UI thread.
        btnMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnText.setText(getResources().getString(R.string.measure_monitoring));
                        ToastUtils.show(Health2Activity.this, getResources().getString(R.string.start_monitoring));
                    }
                });
            }
        });

        health_tired = (TextView)nView.findViewById(R.id.health_tired);
        health_pressure = (TextView)nView.findViewById(R.id.health_pressure);
        health_heart = (TextView)nView.findViewById(R.id.health_heart);
        chart = (CustomStackChart)nView.findViewById(R.id.hrvChart);

        // The first page's rings get stroke settings now, and their degree and colour only when a
        // record is found below.
        circleView_tired = (CircleView) nView.findViewById(R.id.circleView_tired);
        circleView_tired.setStrokeWidth(15);
        circleView_tired.setStrokeGrap(1);
        circleView_tired.setGradual(false);

        circleView_pressure = (CircleView) nView.findViewById(R.id.circleView_pressure);
        circleView_pressure.setStrokeWidth(15);
        circleView_pressure.setStrokeGrap(1);
        circleView_pressure.setGradual(false);

        circleView_heart = (CircleView) nView.findViewById(R.id.circleView_heart);
        circleView_heart.setStrokeWidth(15);
        circleView_heart.setStrokeGrap(1);
        circleView_heart.setGradual(false);

        // A null or empty map means no record for this user and date. Otherwise fatigue, press and
        // hrv must be integer strings: they go through both Float.valueOf and Integer.valueOf, and
        // Integer.valueOf throws NumberFormatException on a value such as 55.5.
        Map<String, String> map = HrvDAO.getInstance(this).getHrvOneRecord(user_id, lastDate);
        if (map != null && map.size() > 0) {
            // lastDate is reset to the record's own day, the first 10 characters of time, so later
            // swipes step from that day; time needs at least 16 characters for the header cut
            // below.
            lastDate = map.get("time").substring(0, 10);
            health_tired.setText(String.valueOf(map.get("fatigue")));
            health_pressure.setText(String.valueOf(map.get("press")));
            health_heart.setText(String.valueOf(map.get("hrv")));
            headerText.setText(String.valueOf(map.get("time")).substring(0, 16));

            chart.setShowScale(true);
            // The stack chart gets the fatigue value and shows its scale only when a record
            // exists.
            chart.setmValue(Integer.valueOf(map.get("fatigue")));

            // Fatigue and press share the 60/90 bands of setChartValue and getColorValue, while
            // hrv uses the 100/120/140 bands of setChartValue2 and getColorValue2.
            circleView_tired.setCurrentDegree(setChartValue(Float.valueOf(map.get("fatigue"))));
            circleView_tired.setPaintColor(getColorValue(Integer.valueOf(map.get("fatigue"))));

            circleView_pressure.setCurrentDegree(setChartValue(Float.valueOf(map.get("press"))));
            circleView_pressure.setPaintColor(getColorValue(Integer.valueOf(map.get("press"))));

            circleView_heart.setCurrentDegree(setChartValue2(Float.valueOf(map.get("hrv"))));
            circleView_heart.setPaintColor(getColorValue2(Integer.valueOf(map.get("hrv"))));

        } else {
            // Without a record the header shows lastDate as received, and the value texts and
            // rings are not set here.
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

        layout_1 = (LinearLayout)nView.findViewById(R.id.layout_tired);
        layout_2 = (LinearLayout)nView.findViewById(R.id.layout_pressure);
        layout_3 = (LinearLayout)nView.findViewById(R.id.layout_heart);

        layout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Opens HealthActivity with the same day and page position and finishes this screen, so
        // the sibling screens replace one another instead of stacking.
        layout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Health2Activity.this, HealthActivity.class);
                intent.putExtra("lastDate", lastDate);
                intent.putExtra("currentPage", currentPage);
                startActivity(intent);
                finish();
            }
        });

        // Same hand-off as layout_2, to Health3Activity.
        layout_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Health2Activity.this, Health3Activity.class);
                intent.putExtra("lastDate", lastDate);
                intent.putExtra("currentPage", currentPage);
                startActivity(intent);
                finish();
            }
        });

        // First added child, so it is the one shown when the flipper first appears; this matches
        // pageIndex starting at 1.
        viewFlipper.addView(nView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // nView now refers to the second page; the first is already held by the flipper.
        nView = mInflater.inflate(R.layout.health_data2, null);

        onTouchEventArea2 = (LinearLayout)nView.findViewById(R.id.onTouchEventArea2);
        onTouchEventArea2.setOnTouchListener(onTouchListener);

        // These are the second page's copies, so each page's button relabels its own text.
        btnText2 = (TextView)nView.findViewById(R.id.BtnText);
        btnMeasure2 = (ImageView) nView.findViewById(R.id.img_dot);
        btnMeasure2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnText2.setText(getResources().getString(R.string.measure_monitoring));
                        ToastUtils.show(Health2Activity.this, getResources().getString(R.string.start_monitoring));
                    }
                });

            }
        });
        health_tired2 = (TextView)nView.findViewById(R.id.health_tired);
        health_pressure2 = (TextView)nView.findViewById(R.id.health_pressure);
        health_heart2 = (TextView)nView.findViewById(R.id.health_heart);
        chart2 = (CustomStackChart)nView.findViewById(R.id.hrvChart);


        // The second page's rings start at degree 0 with fixed colours until setShowPreviousData
        // or setShowNextData fills them.
        circleView_tired2 = (CircleView) nView.findViewById(R.id.circleView_tired);
        circleView_tired2.setCurrentDegree(0);
        circleView_tired2.setPaintColor(Color.GREEN);
        circleView_tired2.setStrokeWidth(15);
        circleView_tired2.setStrokeGrap(1);
        circleView_tired2.setGradual(false);

        circleView_pressure2 = (CircleView) nView.findViewById(R.id.circleView_pressure);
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

        // Same ids as img_1 to img_7, but found on the second page.
        img_8 = (ImageView) nView.findViewById(R.id.img_1);
        img_9 = (ImageView) nView.findViewById(R.id.img_2);
        img_10 = (ImageView) nView.findViewById(R.id.img_3);
        img_11 = (ImageView) nView.findViewById(R.id.img_4);
        img_12 = (ImageView) nView.findViewById(R.id.img_5);
        img_13 = (ImageView) nView.findViewById(R.id.img_6);
        img_14 = (ImageView) nView.findViewById(R.id.img_7);

        // Rebinding the layout fields gives the second page the same three click hand-offs as the
        // first.
        layout_1 = (LinearLayout)nView.findViewById(R.id.layout_tired);
        layout_2 = (LinearLayout)nView.findViewById(R.id.layout_pressure);
        layout_3 = (LinearLayout)nView.findViewById(R.id.layout_heart);
        layout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Health2Activity.this, HealthActivity.class);
                intent.putExtra("lastDate", lastDate);
                intent.putExtra("currentPage", currentPage);
                startActivity(intent);
                finish();
            }
        });

        layout_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Health2Activity.this, Health3Activity.class);
                intent.putExtra("lastDate", lastDate);
                intent.putExtra("currentPage", currentPage);
                startActivity(intent);
                finish();
            }
        });

        viewFlipper.addView(nView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // Only with a network does a background thread ask HrvDAO for the last upload date and
        // then pass that result string, with the user id, to getUploadHrvData; the thread keeps
        // these DAO calls off the UI thread while the screen is built.
        if (VolleyUtils.isNetworkAvailable(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HrvDAO.getInstance(Health2Activity.this).getLastUploadDate(new HrvDAO.IonSuccessListener() {
                        @Override
                        public void OnSuccess(String resultString) {
                            HrvDAO.getInstance(Health2Activity.this).getUploadHrvData(mUserApplication.getCurrentUser().getUser_id(), resultString);
                        }
                    });
                }
            }).start();
        }

    }

    /**
     * Maps a fatigue or press value to a ring colour by three bands: up to 60, above 60 to 90, and
     * above 90. The bands cover every int, so the starting value 0xffffffff is always replaced;
     * for example 75 falls in the middle band.
     */
    private int getColorValue(int val) {
        int c = 0xffffffff;

        if (val <= 60) {
            c = Color.parseColor("#6DCE29");
        }
        else if (val > 60 && val <= 90) {
            c = Color.parseColor("#FEFB12");
        }
        else if (val > 90) {
            c = Color.parseColor("#E03C6A");
        }

        return c;
    }

    /**
     * Maps an hrv value to one of four colours by bands up to 100, above 100 to 120, above 120 to
     * 140 and above 140; these cover every int, so 0xffffffff is never returned. For example 130
     * picks the third colour.
     */
    private int getColorValue2(int val) {
        int c = 0xffffffff;

        if (val <= 100 ) {
            c = Color.parseColor("#00A4C0");
        }
        else if (val > 100 && val <= 120) {
            c = Color.parseColor("#FEFB12");
        }
        else if (val > 120 && val <= 140) {
            c = Color.parseColor("#EE7C19");
        }
        else if (val > 140) {
            c = Color.parseColor("#6DCE29");
        }

        return c;
    }

    /**
     * Shared swipe detector for both pages: ACTION_DOWN stores x, ACTION_UP compares against it,
     * and other actions such as MOVE or CANCEL do nothing. Returning true for every event keeps
     * the area receiving the rest of the gesture after ACTION_DOWN.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    /** 记录按下的位置 */
                    downX = (int) event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    /** 记录滑动松开后的位置，并计算差值 */
                    int upX = (int) event.getX();
                    int result = upX - downX;
                    // A swipe must move more than 120 pixels; for example down at 300 and up at
                    // 450 gives result 150, a right swipe, while up at 380 gives 80 and is
                    // ignored.
                    if (Math.abs(result) > 120) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                            // lastClickTime is updated before the direction and page limits are
                            // checked, so a swipe blocked at page 1 or page 30 still starts a new
                            // 600 ms wait.
                            lastClickTime = currentTime;
                            // A right swipe steps back a day and is allowed only while currentPage
                            // is above 1: for example 30 becomes 29, and lastDate is offset by -1
                            // through getDatePlus, cut to 10 characters.
                            if (result > 120 && currentPage > 1) {
                                Log.d("showNext1", "_________________"+result);
                                Animation rInAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_right_in); // 向右滑动时的进入动画
                                Animation rOutAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_right_out); // 向右滑动时的滑出动画
                                viewFlipper.setInAnimation(rInAnim);
                                viewFlipper.setOutAnimation(rOutAnim);
                                // Flip first, then load: setShowPreviousData fills the page now
                                // coming in, which it picks by pageIndex rather than by asking the
                                // flipper.
                                viewFlipper.showPrevious();
                                currentPage = currentPage -1;
                                String nextStr = TimeUtils.getDatePlus(lastDate, -1).substring(0, 10);
                                setShowPreviousData(nextStr);
                                break;
                            } else if (result < -120 && currentPage < 30) {
                                Log.d("showNext2", "_________________"+result);
                                Animation lInAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_left_in); // 向左滑动时的进入动画
                                Animation lOutAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_left_out); // 向左滑动时的滑出动画
                                viewFlipper.setInAnimation(lInAnim);
                                viewFlipper.setOutAnimation(lOutAnim);
                                viewFlipper.showNext();
                                currentPage = currentPage + 1;
                                String nextStr = TimeUtils.getDatePlus(lastDate, 1).substring(0, 10);
                                setShowNextData(nextStr);
                                Log.d("showPrevious", "_________________"+currentPage);
                                break;
                            }
                        }
                    }

                    break;
            }
            return true;
        }
    };

    /**
     * Sets lastDate to nextStr, loads that day's record and writes it to the incoming page: with
     * pageIndex 1 it fills the second page's fields and sets pageIndex to 2, otherwise the first
     * page's fields and sets 1. Without a record each value text shows notDataText, the header
     * shows nextStr, the chart hides its scale with value 0, and all three rings are set to degree
     * 0 in one fixed colour.
     */
    private void setShowPreviousData(String nextStr){
        lastDate = nextStr;
        if (pageIndex == 1) {
            Map<String, String> map = HrvDAO.getInstance(Health2Activity.this).getHrvOneRecord(user_id, nextStr);
            if (map != null && map.size() > 0) {
                health_tired2.setText(String.valueOf(map.get("fatigue")));
                health_pressure2.setText(String.valueOf(map.get("press")));
                health_heart2.setText(String.valueOf(map.get("hrv")));
                headerText.setText(String.valueOf(map.get("time")).substring(0, 16));
                chart2.setShowScale(true);
                chart2.setmValue(Integer.valueOf(map.get("fatigue")));
                circleView_tired2.setCurrentDegree(setChartValue(Float.valueOf(map.get("fatigue"))));
                circleView_tired2.setPaintColor(getColorValue(Integer.valueOf(map.get("fatigue"))));
                circleView_pressure2.setCurrentDegree(setChartValue(Float.valueOf(map.get("press"))));
                circleView_pressure2.setPaintColor(getColorValue(Integer.valueOf(map.get("press"))));
                circleView_heart2.setCurrentDegree(setChartValue2(Float.valueOf(map.get("hrv"))));
                circleView_heart2.setPaintColor(getColorValue2(Integer.valueOf(map.get("hrv"))));
            } else {
                health_tired2.setText(notDataText);
                health_pressure2.setText(notDataText);
                health_heart2.setText(notDataText);
                headerText.setText(nextStr);
                chart2.setShowScale(false);
                chart2.setmValue(0);

                circleView_tired2.setCurrentDegree(0);
                circleView_tired2.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_pressure2.setCurrentDegree(0);
                circleView_pressure2.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_heart2.setCurrentDegree(0);
                circleView_heart2.setPaintColor(Color.parseColor("#cfd9dc"));


            }
            // setImgState must run before pageIndex is toggled, because it reads the old value:
            // pageIndex 1 selects img_8 to img_13, the images of the second page just filled.
            setImgState(currentPage);
            pageIndex = 2;

        } else {
            Map<String, String> map = HrvDAO.getInstance(Health2Activity.this).getHrvOneRecord(user_id, nextStr);
            if (map != null && map.size() > 0) {
                health_tired.setText(String.valueOf(map.get("fatigue")));
                health_pressure.setText(String.valueOf(map.get("press")));
                health_heart.setText(String.valueOf(map.get("hrv")));
                headerText.setText(String.valueOf(map.get("time")).substring(0, 16));
                chart.setShowScale(true);
                chart.setmValue(Integer.valueOf(map.get("fatigue")));
                circleView_tired.setCurrentDegree(setChartValue(Float.valueOf(map.get("fatigue"))));
                circleView_tired.setPaintColor(getColorValue(Integer.valueOf(map.get("fatigue"))));
                circleView_pressure.setCurrentDegree(setChartValue(Float.valueOf(map.get("press"))));
                circleView_pressure.setPaintColor(getColorValue(Integer.valueOf(map.get("press"))));
                circleView_heart.setCurrentDegree(setChartValue2(Float.valueOf(map.get("hrv"))));
                circleView_heart.setPaintColor(getColorValue2(Integer.valueOf(map.get("hrv"))));
            } else {
                health_tired.setText(notDataText);
                health_pressure.setText(notDataText);
                health_heart.setText(notDataText);
                headerText.setText(nextStr);
                chart.setShowScale(false);
                chart.setmValue(0);

                circleView_tired.setCurrentDegree(0);
                circleView_tired.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_pressure.setCurrentDegree(0);
                circleView_pressure.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_heart.setCurrentDegree(0);
                circleView_heart.setPaintColor(Color.parseColor("#cfd9dc"));


            }
            // With pageIndex still 2, setImgState selects img_1 to img_6, the images of the first
            // page just filled.
            setImgState(currentPage);
            pageIndex = 1;
        }
    }

    /**
     * Same refill as setShowPreviousData with the branch test written the other way round:
     * pageIndex 2 fills the first page and sets 1, any other value fills the second page and sets
     * 2. The two methods therefore fill the same page for the same pageIndex; only the caller's
     * animation and date step differ.
     */
    private void setShowNextData(String nextStr){
        lastDate = nextStr;
        if (pageIndex == 2) {
            Map<String, String> map = HrvDAO.getInstance(Health2Activity.this).getHrvOneRecord(user_id, nextStr);
            if (map != null && map.size() > 0) {
                health_tired.setText(String.valueOf(map.get("fatigue")));
                health_pressure.setText(String.valueOf(map.get("press")));
                health_heart.setText(String.valueOf(map.get("hrv")));
                headerText.setText(String.valueOf(map.get("time")).substring(0, 16));
                chart.setShowScale(true);
                chart.setmValue(Integer.valueOf(map.get("fatigue")));
                circleView_tired.setCurrentDegree(setChartValue(Float.valueOf(map.get("fatigue"))));
                circleView_tired.setPaintColor(getColorValue(Integer.valueOf(map.get("fatigue"))));
                circleView_pressure.setCurrentDegree(setChartValue(Float.valueOf(map.get("press"))));
                circleView_pressure.setPaintColor(getColorValue(Integer.valueOf(map.get("press"))));
                circleView_heart.setCurrentDegree(setChartValue2(Float.valueOf(map.get("hrv"))));
                circleView_heart.setPaintColor(getColorValue2(Integer.valueOf(map.get("hrv"))));
            } else {
                health_tired.setText(notDataText);
                health_pressure.setText(notDataText);
                health_heart.setText(notDataText);
                headerText.setText(nextStr);
                chart.setShowScale(false);
                chart.setmValue(0);

                circleView_tired.setCurrentDegree(0);
                circleView_tired.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_pressure.setCurrentDegree(0);
                circleView_pressure.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_heart.setCurrentDegree(0);
                circleView_heart.setPaintColor(Color.parseColor("#cfd9dc"));


            }
            // Called while pageIndex is still 2, so the first page's images are set.
            setImgState(currentPage);
            pageIndex = 1;

        } else {
            Map<String, String> map = HrvDAO.getInstance(Health2Activity.this).getHrvOneRecord(user_id, nextStr);
            if (map != null && map.size() > 0) {
                health_tired2.setText(String.valueOf(map.get("fatigue")));
                health_pressure2.setText(String.valueOf(map.get("press")));
                health_heart2.setText(String.valueOf(map.get("hrv")));
                headerText.setText(String.valueOf(map.get("time")).substring(0, 16));
                chart2.setShowScale(true);
                chart2.setmValue(Integer.valueOf(map.get("fatigue")));
                circleView_tired2.setCurrentDegree(setChartValue(Float.valueOf(map.get("fatigue"))));
                circleView_tired2.setPaintColor(getColorValue(Integer.valueOf(map.get("fatigue"))));
                circleView_pressure2.setCurrentDegree(setChartValue(Float.valueOf(map.get("press"))));
                circleView_pressure2.setPaintColor(getColorValue(Integer.valueOf(map.get("press"))));
                circleView_heart2.setCurrentDegree(setChartValue2(Float.valueOf(map.get("hrv"))));
                circleView_heart2.setPaintColor(getColorValue2(Integer.valueOf(map.get("hrv"))));
            } else {
                health_tired2.setText(notDataText);
                health_pressure2.setText(notDataText);
                health_heart2.setText(notDataText);
                headerText.setText(nextStr);
                chart2.setShowScale(false);
                chart2.setmValue(0);

                circleView_tired2.setCurrentDegree(0);
                circleView_tired2.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_pressure2.setCurrentDegree(0);
                circleView_pressure2.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_heart2.setCurrentDegree(0);
                circleView_heart2.setPaintColor(Color.parseColor("#cfd9dc"));


            }
            // Called while pageIndex is still 1, so the second page's images img_8 to img_13 are
            // set.
            setImgState(currentPage);
            pageIndex = 2;
        }
    }

    /**
     * Turns a fatigue or press value into a ring fraction within its band: up to 60 gives (60 -
     * val) / 60, e.g. 30 gives 0.5; above 60 to 90 gives (90 - val) / 30, e.g. 75 gives 0.5; above
     * 90 gives (val - 90) / 10, e.g. 95 gives 0.5. Nothing caps the result, so 110 gives 2, and a
     * NaN fails every test and yields 0.
     */
    private float setChartValue(float val) {
        float f = 0;

        if (val <= 60) {
            f = (60 - val) / 60;
        }
        else if (val > 60 && val <= 90) {
            f = (90 - val) / 30;
        }
        else if (val > 90) {
            f = (val - 90) / 10;
        }


        return f;
    }

    /**
     * Turns an hrv value into a fraction within its band: up to 100 gives (100 - val) / 100, e.g.
     * 40 gives 0.6; between 100 and 120 gives (val - 100) / 20, e.g. 110 gives 0.5; from 120 below
     * 140 gives (val - 120) / 20, e.g. 130 gives 0.5; from 140 up gives (val - 140) / 20, e.g. 160
     * gives 1. Nothing caps it, so 180 gives 2, and NaN yields 0.
     */
    private float setChartValue2(float val) {
        float f = 0;

        if (val <= 100 ) {
            f = (100 - val) / 100;
        }
        else if (val > 100 && val < 120) {
            f = (val - 100) / 20;
        }
        else if (val >= 120 && val < 140) {
            f = (val - 120) / 20;
        }
        else if (val >= 140) {
            f = (val - 140) / 20;
        }


        return f;
    }

    /**
     * Sets six dot images on one page from type, which callers pass as currentPage: pageIndex 2
     * selects img_1 to img_6, any other value img_8 to img_13. For type k from 1 to 7 the last k -
     * 1 images are visible and the rest invisible, e.g. type 4 shows img_4 to img_6; type 8 shows
     * all six like 7. Other types, such as 9 to 30, change nothing, so the page keeps its last
     * pattern; img_7 and img_14 are never touched.
     */
    private void setImgState(int type){
        if (pageIndex == 2) {
            switch (type) {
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
                case 8:
                    img_1.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_3.setVisibility(View.VISIBLE);
                    img_4.setVisibility(View.VISIBLE);
                    img_5.setVisibility(View.VISIBLE);
                    img_6.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        else {
            // Reached for pageIndex 1, the value it has while the second page is being refilled.
            switch (type) {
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
                default:
                    break;
            }
        }
    }
}
