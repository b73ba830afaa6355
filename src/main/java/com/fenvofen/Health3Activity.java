/*
 * Shows one day's fatigue, pressure and HRV readings for the current user as numbers, three ring
 * gauges and a chart, and lets the user swipe day by day across a page range of 1 to 30. onCreate
 * inflates the same layout twice into a ViewFlipper, fills the first copy from HrvDAO for the date
 * passed in, and leaves the second copy as the other swipe target. Each accepted swipe flips to
 * the other copy, shifts lastDate by one day and calls setShowPreviousData or setShowNextData.
 * Those methods refill whichever copy pageIndex marks as incoming and update its dots through
 * setImgState. The fields lastDate, currentPage and pageIndex are shared by the touch listener,
 * the two fill methods and the tile clicks, which hand lastDate and currentPage to the sibling
 * health screens; when the network is available, a background thread also starts an HRV upload
 * through HrvDAO.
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
import com.fenvofen.Views.CustomStackChart2;

import java.util.Map;

public class Health3Activity extends BaseActivity{

    /**
     * Id of the logged-in user, read once in onCreate and used for every HrvDAO record lookup on
     * this screen.
     */
    private String user_id;
    /**
     * Number views, gauges and charts without a 2 suffix belong to the first flipper child; those
     * with the suffix belong to the second child.
     */
    private TextView health_tired;
    private TextView health_pressure;
    private TextView health_heart;
    private TextView headerText;
    private TextView btnText;
    private TextView btnText2;
    /**
     * Rebound in onCreate, first to the first child's three tiles and then to the second child's,
     * so after onCreate they point at the second child; the listeners already set on the first
     * child's tiles stay attached to those views.
     */
    private LinearLayout layout_1;
    private LinearLayout layout_2;
    private LinearLayout layout_3;
    /**
     * img_1 to img_7 are the first child's dot images and img_8 to img_14 the second's;
     * setImgState changes only the first six of each set.
     */
    private ImageView img_1;
    private ImageView img_2;
    private ImageView img_3;
    private ImageView img_4;
    private ImageView img_5;
    private ImageView img_6;
    private ImageView img_7;
    private ImageView img_8;
    private ImageView img_9;
    private ImageView img_10;
    private ImageView img_11;
    private ImageView img_12;
    private ImageView img_13;
    private ImageView img_14;
    private RelativeLayout relativeLayout;
    private ImageView btnRight;
    private ImageView btnLeft;
    private ImageView btnMeasure;
    private ImageView btnMeasure2;

    /**
     * Touch areas of the two children, both wired to the one onTouchListener, so downX and
     * lastClickTime are common to both pages.
     */
    private LinearLayout onTouchEventArea;
    private LinearLayout onTouchEventArea2;

    private UserApplication mUserApplication;

    /**
     * HRV chart of each child: setmValue receives the hrv value, and setShowScale is true only
     * when a record exists for the day.
     */
    private CustomStackChart2 chart;
    private CustomStackChart2 chart2;

    /**
     * Holds exactly two children, both inflated from health_data3; with two children, showNext and
     * showPrevious each simply switch to the other one, because the flipper wraps around.
     */
    private ViewFlipper viewFlipper = null;
    /**
     * Context used to load the swipe animations from inside the anonymous touch listener.
     */
    private Activity mActivity = null;
    private LayoutInflater mInflater;
    /**
     * Reused: holds the first inflated page while it is wired up, then is replaced by the second.
     */
    private View nView;
    /**
     * Day currently shown, kept as the first 10 characters of a date string; each accepted swipe
     * shifts it by one day, and the tile clicks pass it to the other health screens.
     */
    private String lastDate = "";
    /**
     * Text put into the three number views when a day has no record.
     */
    private String notDataText = "";
    private boolean touchEvent = true;
    /**
     * Page position in the range 1 to 30; 30 is the start when no extra is passed. A right swipe
     * lowers it and a left swipe raises it, and setImgState uses it to decide how many dots to
     * show.
     */
    private int currentPage = 30;
    /**
     * 1 or 2: the flipper child currently showing. The fill methods read it to pick the child to
     * refill, call setImgState while it still holds the old value, and only then flip it.
     */
    private int pageIndex = 1;
    /**
     * X position of the last ACTION_DOWN, compared with the ACTION_UP position to measure the
     * swipe.
     */
    private int downX = 0;
    /**
     * Minimum gap in milliseconds between two accepted swipes; lastClickTime holds the time of the
     * last accepted one.
     */
    private final long MIN_CLICK_DELAY_TIME = 600;
    private long lastClickTime = 0;

    /**
     * Ring gauges: setCurrentDegree gets the fraction from setChartValue or setChartValue2, and
     * setPaintColor gets the color from getColorValue or getColorValue2.
     */
    private CircleView circleView_tired;
    private CircleView circleView_pressure;
    private CircleView circleView_heart;

    private CircleView circleView_tired2;
    private CircleView circleView_pressure2;
    private CircleView circleView_heart2;

    private TextView health_tired2;
    private TextView health_pressure2;
    private TextView health_heart2;

    private LinearLayout layout_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate and setContentView, so the status bar is
        // translucent from the first layout pass.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health);

        relativeLayout=(RelativeLayout)findViewById(R.id.headToolbar);
        // On API levels above JELLY_BEAN_MR2, where translucent status bars exist, the toolbar
        // height is set from the page_headerHeight dimension.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.height=(int)this.getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(layoutParams);
        }

        headerText = (TextView) findViewById(R.id.txtTitle);
        // Shows the first 16 characters of the current date-time as a placeholder; the record
        // lookup below replaces it with the record time or with lastDate.
        headerText.setText(TimeUtils.getCurrentDateTime().substring(0,16));
        mUserApplication = (UserApplication) getApplication();
        user_id = mUserApplication.getCurrentUser().getUser_id();
        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                Health3Activity.this.finish();
            }
        });

        // getStringExtra returns null when the extra is absent, and that value is then handed to
        // getHrvOneRecord; currentPage keeps 30 when its extra is missing.
        lastDate = getIntent().getStringExtra("lastDate") ;
        currentPage = getIntent().getIntExtra("currentPage",currentPage);
        notDataText=getResources().getString(R.string.hrv_notData);

        mActivity = this;
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mInflater = LayoutInflater.from(this);
        // First flipper child, inflated without a parent, so its layout params come from the
        // addView call further down.
        nView = mInflater.inflate(R.layout.health_data3, null);
        onTouchEventArea = (LinearLayout)nView.findViewById(R.id.onTouchEventArea3);

        // Both children share this listener, so swipe state such as downX and lastClickTime is
        // common to them.
        onTouchEventArea.setOnTouchListener(onTouchListener);

        btnMeasure = (ImageView) nView.findViewById(R.id.img_dot);
        btnText=(TextView) nView.findViewById(R.id.BtnText);
        // The measure button only changes its label to measure_monitoring and shows a toast. Click
        // callbacks already arrive on the UI thread, so runOnUiThread runs the block at once.
        btnMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnText.setText(getResources().getString(R.string.measure_monitoring));
                        ToastUtils.show(Health3Activity.this, getResources().getString(R.string.start_monitoring));
                    }
                });
            }
        });
        health_tired=(TextView)nView.findViewById(R.id.health_tired);
        health_pressure=(TextView)nView.findViewById(R.id.health_pressure);
        health_heart=(TextView)nView.findViewById(R.id.health_heart);
        chart=(CustomStackChart2)nView.findViewById(R.id.hrvChart);

        circleView_tired=(CircleView)nView.findViewById(R.id.circleView_tired);
        // Each gauge gets a stroke width of 15, a stroke gap of 1 and gradual set to false; the
        // second child's gauges get the same setup.
        circleView_tired.setStrokeWidth(15);
        circleView_tired.setStrokeGrap(1);
        circleView_tired.setGradual(false);

        circleView_pressure=(CircleView)nView.findViewById(R.id.circleView_pressure);
        circleView_pressure.setStrokeWidth(15);
        circleView_pressure.setStrokeGrap(1);
        circleView_pressure.setGradual(false);

        circleView_heart=(CircleView)nView.findViewById(R.id.circleView_heart);
        circleView_heart.setStrokeWidth(15);
        circleView_heart.setStrokeGrap(1);
        circleView_heart.setGradual(false);

        // Looks up the record for lastDate; a non-empty map is read through its time, fatigue,
        // press and hrv keys, and a null or empty map counts as no record.
        Map<String,String> data =HrvDAO.getInstance(this).getHrvOneRecord(user_id,lastDate);
        if(data != null && data.size()>0){
            // lastDate becomes the record's date part, the first 10 characters of its time, so
            // later one-day shifts start from the day actually shown.
            lastDate = data.get("time").substring(0,10);
            health_tired.setText(String.valueOf(data.get("fatigue")));
            health_pressure.setText(String.valueOf(data.get("press")));
            health_heart.setText(String.valueOf(data.get("hrv")));
            headerText.setText(String.valueOf(data.get("time")).substring(0,16));
            chart.setShowScale(true);
            // Integer.valueOf throws NumberFormatException if the hrv value is not a whole-number
            // string; fatigue and press are parsed as Integer for the gauge colors below as well.
            chart.setmValue(Integer.valueOf(data.get("hrv")));

            //儀錶盤跟值轉換
            circleView_tired.setCurrentDegree(setChartValue(Float.valueOf(data.get("fatigue"))));
            // Fatigue and pressure share the 60/90 band scale of setChartValue and getColorValue,
            // while hrv uses the 100/120/140 scale of setChartValue2 and getColorValue2.
            circleView_tired.setPaintColor(getColorValue(Integer.valueOf(data.get("fatigue"))));
            circleView_pressure.setCurrentDegree(setChartValue(Float.valueOf(data.get("press"))));
            circleView_pressure.setPaintColor(getColorValue(Integer.valueOf(data.get("press"))));
            circleView_heart.setCurrentDegree(setChartValue2(Float.valueOf(data.get("hrv"))));
            circleView_heart.setPaintColor(getColorValue2(Integer.valueOf(data.get("hrv"))));
        }else{
            // With no record, the header shows the raw lastDate and the chart hides its scale with
            // value 0; the number views and gauges are left as inflated.
            headerText.setText(lastDate);
            chart.setShowScale(false);
            chart.setmValue(0);
        }

        // Dot images of the first child; setImgState sets img_1 to img_6 when this child is
        // refilled.
        img_1=(ImageView)nView.findViewById(R.id.img_1);
        img_2=(ImageView)nView.findViewById(R.id.img_2);
        img_3=(ImageView)nView.findViewById(R.id.img_3);
        img_4=(ImageView)nView.findViewById(R.id.img_4);
        img_5=(ImageView)nView.findViewById(R.id.img_5);
        img_6=(ImageView)nView.findViewById(R.id.img_6);
        img_7=(ImageView)nView.findViewById(R.id.img_7);

        layout_1=(LinearLayout)nView.findViewById(R.id.layout_tired);
        layout_2=(LinearLayout)nView.findViewById(R.id.layout_pressure);
        layout_3=(LinearLayout)nView.findViewById(R.id.layout_heart);

        // The fatigue tile opens Health2Activity with the current day and page, then finishes this
        // screen so it does not stay on the back stack.
        layout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(Health3Activity.this, Health2Activity.class);
                intent.putExtra("lastDate",lastDate);
                intent.putExtra("currentPage",currentPage);
                startActivity(intent);

                Health3Activity.this.finish();

            }
        });

        // The pressure tile opens HealthActivity in the same way, carrying lastDate and
        // currentPage.
        layout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(Health3Activity.this, HealthActivity.class);
                intent.putExtra("lastDate",lastDate);
                intent.putExtra("currentPage",currentPage);
                startActivity(intent);
                Health3Activity.this.finish();
            }
        });
        layout_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前页，无操作
            }
        });
        // Added first, so this child is the one displayed when the activity opens, which matches
        // the initial pageIndex of 1.
        viewFlipper.addView(nView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //第二页面
        nView = mInflater.inflate(R.layout.health_data3, null);
        // Second flipper child, built from the same layout; its touch area uses the same swipe
        // listener.
        onTouchEventArea2 = (LinearLayout)nView.findViewById(R.id.onTouchEventArea3);
        onTouchEventArea2.setOnTouchListener(onTouchListener);

        btnText2=(TextView) nView.findViewById(R.id.BtnText);

        btnMeasure2 = (ImageView) nView.findViewById(R.id.img_dot);
        btnMeasure2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same as the first child's button, but it changes btnText2.
                        btnText2.setText(getResources().getString(R.string.measure_monitoring));
                        ToastUtils.show(Health3Activity.this, getResources().getString(R.string.start_monitoring));
                    }
                });
            }
        });

        health_tired2=(TextView)nView.findViewById(R.id.health_tired);
        health_pressure2=(TextView)nView.findViewById(R.id.health_pressure);
        health_heart2=(TextView)nView.findViewById(R.id.health_heart);
        chart2=(CustomStackChart2) nView.findViewById(R.id.hrvChart);

        circleView_tired2=(CircleView)nView.findViewById(R.id.circleView_tired);
        // The second child's gauges start at degree 0 with plain GREEN, RED and BLUE paint until
        // the first swipe fills them.
        circleView_tired2.setCurrentDegree(0);
        circleView_tired2.setPaintColor(Color.GREEN);
        circleView_tired2.setStrokeWidth(15);
        circleView_tired2.setStrokeGrap(1);
        circleView_tired2.setGradual(false);

        circleView_pressure2=(CircleView)nView.findViewById(R.id.circleView_pressure);
        circleView_pressure2.setCurrentDegree(0);
        circleView_pressure2.setPaintColor(Color.RED);
        circleView_pressure2.setStrokeWidth(15);
        circleView_pressure2.setStrokeGrap(1);
        circleView_pressure2.setGradual(false);

        circleView_heart2=(CircleView)nView.findViewById(R.id.circleView_heart);
        circleView_heart2.setCurrentDegree(0);
        circleView_heart2.setPaintColor(Color.BLUE);
        circleView_heart2.setStrokeWidth(15);
        circleView_heart2.setStrokeGrap(1);
        circleView_heart2.setGradual(false);

        // Dot images of the second child; setImgState sets them while pageIndex is still 1.
        img_8=(ImageView)nView.findViewById(R.id.img_1);
        img_9=(ImageView)nView.findViewById(R.id.img_2);
        img_10=(ImageView)nView.findViewById(R.id.img_3);
        img_11=(ImageView)nView.findViewById(R.id.img_4);
        img_12=(ImageView)nView.findViewById(R.id.img_5);
        img_13=(ImageView)nView.findViewById(R.id.img_6);
        img_14=(ImageView)nView.findViewById(R.id.img_7);

        // The tile fields now point at the second child's views; the first child's tiles keep the
        // listeners set earlier.
        layout_1=(LinearLayout)nView.findViewById(R.id.layout_tired);
        layout_2=(LinearLayout)nView.findViewById(R.id.layout_pressure);
        layout_3=(LinearLayout)nView.findViewById(R.id.layout_heart);

        layout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(Health3Activity.this, Health2Activity.class);
                intent.putExtra("lastDate",lastDate);
                intent.putExtra("currentPage",currentPage);
                startActivity(intent);
                Health3Activity.this.finish();
            }
        });

        layout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(Health3Activity.this, HealthActivity.class);
                intent.putExtra("lastDate",lastDate);
                intent.putExtra("currentPage",currentPage);
                startActivity(intent);
                Health3Activity.this.finish();
            }
        });
        layout_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前页，无操作
            }
        });


        // Second child; from the first child, both showNext and showPrevious land here, because
        // the flipper wraps when it has two children.
        viewFlipper.addView(nView,new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Only with a network connection, a new thread asks HrvDAO for the last upload date. Its
        // success callback passes that string, with the current user id, to getUploadHrvData.
        // Nothing shown on the page is refreshed from this.
        if (VolleyUtils.isNetworkAvailable(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HrvDAO.getInstance(Health3Activity.this).getLastUploadDate(new HrvDAO.IonSuccessListener() {
                        @Override
                        public void OnSuccess(String result) {
                            HrvDAO.getInstance(Health3Activity.this).getUploadHrvData(mUserApplication.getCurrentUser().getUser_id(), result);
                        }
                    });
                }
            }).start();
        }


    }

    /**
     * 根据疲劳度和血压的数值，返回不同的颜色，设置到仪表盘上
     * @param tired（疲劳度）
     */
    private int getColorValue(int tired) {
        // Three bands, each with its own color: up to 60, above 60 up to 90, and above 90.
        // Example: a fatigue of 75 is above 60 and at most 90, so the second color is returned.
        int resultColor=Color.WHITE;
        if(tired<=60)
        {
            resultColor= Color.parseColor("#6DCE29");
        }
        else if(tired>60&&tired<=90){
            resultColor= Color.parseColor("#FEFB12");
        }
        else if(tired>90){
            resultColor= Color.parseColor("#E03C6A");
        }
        return resultColor;
    }

    /**
     * 根据心跳数值的大小，返回不同的颜色设置到仪表盘上
     * @param pressure（心跳数值）
     */
    private int getColorValue2(int pressure) {
        // Four hrv bands, each with its own color: up to 100, above 100 up to 120, above 120 up to
        // 140, and above 140. Example: 130 falls in the third band.
        int resultColor=Color.WHITE;
        if(pressure<=100)
        {
            resultColor= Color.parseColor("#00A4C0");
        }
        else if(pressure>100&&pressure<=120){
            resultColor= Color.parseColor("#FEFB12");
        }
        else if(pressure>120&&pressure<=140){
            resultColor= Color.parseColor("#EE7C19");
        }
        else if(pressure>140){
            resultColor= Color.parseColor("#6DCE29");
        }
        return resultColor;
    }


    /**
     * Shared swipe handler for both children: it measures horizontal travel between DOWN and UP,
     * drops swipes that come too soon, checks the page limits, flips the ViewFlipper with
     * animations that match the direction, and has a fill method load the new day.
     */
    View.OnTouchListener onTouchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every event, ACTION_DOWN included, keeps the following MOVE and
            // UP events coming to this listener.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Only the X coordinate is stored; vertical travel plays no part.
                    downX = (int) event.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    int upX = (int) event.getX();
                    // A swipe counts only when the horizontal travel exceeds 120 pixels either
                    // way. Example: down at 300 and up at 100 gives -200, a left swipe; up at 380
                    // gives 80, and nothing happens.
                    int result = upX - downX;
                    if(Math.abs(result)>120) {
                        long currentTime = System.currentTimeMillis();
                        // A swipe 600 ms or less after the last accepted one is dropped; accepted
                        // at 1000 and the next at 1500 gives 500, so it is ignored. lastClickTime
                        // is updated once both tests pass, even if the page limit then blocks the
                        // move.
                        if(currentTime-lastClickTime>MIN_CLICK_DELAY_TIME) {
                            lastClickTime = currentTime;
                            // A right swipe goes back one day and is allowed only while
                            // currentPage is above 1. The flip happens before the data load, so
                            // the incoming child is filled as it animates in.
                            if (result > 120 && currentPage > 1) {
                                Log.d("showNext1", "_________________" + result);
                                Animation rInAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_right_in);
                                Animation rOutAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_right_out);
                                viewFlipper.setInAnimation(rInAnim);
                                viewFlipper.setOutAnimation(rOutAnim);
                                viewFlipper.showPrevious();

                                // currentPage drops by one, and lastDate is shifted by -1 through
                                // TimeUtils.getDatePlus and cut to its first 10 characters before
                                // the other child is filled.
                                currentPage=currentPage-1;
                                String lastDate2 = TimeUtils.getDatePlus(lastDate, -1).substring(0, 10);
                                setShowPreviousData(lastDate2);
                            } else if (result < -120 && currentPage < 30) {
                                Log.d("showNext2", "_________________" + result);
                                Animation lInAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_left_in);
                                Animation lOutAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_left_out);
                                viewFlipper.setInAnimation(lInAnim);
                                viewFlipper.setOutAnimation(lOutAnim);
                                viewFlipper.showNext();

                                currentPage = currentPage + 1;
                                String lastDate1 = TimeUtils.getDatePlus(lastDate, 1).substring(0, 10);
                                setShowNextData(lastDate1);
                                Log.d("showPrevious", "_________________" + currentPage);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return true;
        }
    };

    /**
     * Stores lastDate2 as lastDate and refills the child the flipper just brought in. pageIndex 1
     * means the first child was showing, so the second child's views are filled; otherwise the
     * first child's are. Example: pageIndex 1 and currentPage 5 fill the suffix-2 views, show
     * img_10 to img_13, and leave pageIndex at 2.
     */
    private void setShowPreviousData(String lastDate2) {
        lastDate=lastDate2;

        if(pageIndex==1) {
            Map<String, String> data = HrvDAO.getInstance(Health3Activity.this).getHrvOneRecord(user_id,lastDate2);
            // A null or empty map is treated as a day without a record.
            if (data != null && data.size() > 0) {
                health_tired2.setText(String.valueOf(data.get("fatigue")));
                health_pressure2.setText(String.valueOf(data.get("press")));
                health_heart2.setText(String.valueOf(data.get("hrv")));
                headerText.setText(String.valueOf(data.get("time")).substring(0,16));
                chart2.setShowScale(true);
                chart2.setmValue(Integer.valueOf(data.get("hrv")));
                //儀錶盤跟值轉換
                circleView_tired2.setCurrentDegree(setChartValue(Float.valueOf(data.get("fatigue"))));
                circleView_tired2.setPaintColor(getColorValue(Integer.valueOf(data.get("fatigue"))));
                circleView_pressure2.setCurrentDegree(setChartValue(Float.valueOf(data.get("press"))));
                circleView_pressure2.setPaintColor(getColorValue(Integer.valueOf(data.get("press"))));
                circleView_heart2.setCurrentDegree(setChartValue2(Float.valueOf(data.get("hrv"))));
                circleView_heart2.setPaintColor(getColorValue2(Integer.valueOf(data.get("hrv"))));

            } else {
                // With no record, the number views show notDataText, the header shows the bare
                // date, the chart hides its scale, and all three gauges drop to 0 with one shared
                // neutral color.
                health_tired2.setText(notDataText);
                health_pressure2.setText(notDataText);
                health_heart2.setText(notDataText);
                headerText.setText(lastDate2);
                chart2.setShowScale(false);
                chart2.setmValue(0);

                circleView_tired2.setCurrentDegree(0);
                circleView_tired2.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_pressure2.setCurrentDegree(0);
                circleView_pressure2.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_heart2.setCurrentDegree(0);
                circleView_heart2.setPaintColor(Color.parseColor("#cfd9dc"));
            }
            // Called while pageIndex is still 1, so setImgState updates img_8 to img_13 of the
            // child just filled.
            setImgState(currentPage);
            pageIndex=2;
        }else{
            Map<String, String> data = HrvDAO.getInstance(Health3Activity.this).getHrvOneRecord(user_id,lastDate2);
            if (data != null && data.size() > 0) {
                health_tired.setText(String.valueOf(data.get("fatigue")));
                health_pressure.setText(String.valueOf(data.get("press")));
                health_heart.setText(String.valueOf(data.get("hrv")));
                headerText.setText(String.valueOf(data.get("time")).substring(0,16));
                chart.setShowScale(true);
                chart.setmValue(Integer.valueOf(data.get("hrv")));

                //儀錶盤跟值轉換
                circleView_tired.setCurrentDegree(setChartValue(Float.valueOf(data.get("fatigue"))));
                circleView_tired.setPaintColor(getColorValue(Integer.valueOf(data.get("fatigue"))));
                circleView_pressure.setCurrentDegree(setChartValue(Float.valueOf(data.get("press"))));
                circleView_pressure.setPaintColor(getColorValue(Integer.valueOf(data.get("press"))));
                circleView_heart.setCurrentDegree(setChartValue2(Float.valueOf(data.get("hrv"))));
                circleView_heart.setPaintColor(getColorValue2(Integer.valueOf(data.get("hrv"))));
            } else {
                health_tired.setText(notDataText);
                health_pressure.setText(notDataText);
                health_heart.setText(notDataText);
                headerText.setText(lastDate2);
                chart.setShowScale(false);
                chart.setmValue(0);

                circleView_tired.setCurrentDegree(0);
                circleView_tired.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_pressure.setCurrentDegree(0);
                circleView_pressure.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_heart.setCurrentDegree(0);
                circleView_heart.setPaintColor(Color.parseColor("#cfd9dc"));
            }
            // Here pageIndex is still 2, so setImgState sets img_1 to img_6 of the first child.
            setImgState(currentPage);
            pageIndex=1;

        }
    }

    /**
     * Forward-swipe counterpart of setShowPreviousData: pageIndex 2 means the second child was
     * showing, so the first child is refilled and pageIndex becomes 1; otherwise the second child
     * is refilled and pageIndex becomes 2. Both methods leave pageIndex naming the child that is
     * now visible.
     */
    private void setShowNextData(String lastDate1) {
        lastDate=lastDate1;
        if(pageIndex==2) {
            Map<String, String> data = HrvDAO.getInstance(Health3Activity.this).getHrvOneRecord(user_id,lastDate1);
            if (data != null && data.size() > 0) {
                health_tired.setText(String.valueOf(data.get("fatigue")));
                health_pressure.setText(String.valueOf(data.get("press")));
                health_heart.setText(String.valueOf(data.get("hrv")));
                headerText.setText(String.valueOf(data.get("time")).substring(0,16));
                chart.setShowScale(true);
                chart.setmValue(Integer.valueOf(data.get("hrv")));

                //儀錶盤跟值轉換
                circleView_tired.setCurrentDegree(setChartValue(Float.valueOf(data.get("fatigue"))));
                circleView_tired.setPaintColor(getColorValue(Integer.valueOf(data.get("fatigue"))));
                circleView_pressure.setCurrentDegree(setChartValue(Float.valueOf(data.get("press"))));
                circleView_pressure.setPaintColor(getColorValue(Integer.valueOf(data.get("press"))));
                circleView_heart.setCurrentDegree(setChartValue2(Float.valueOf(data.get("hrv"))));
                circleView_heart.setPaintColor(getColorValue2(Integer.valueOf(data.get("hrv"))));
            } else {
                // The no-record case clears the first child's numbers, chart and gauges in the
                // same way as the backward case.
                health_tired.setText(notDataText);
                health_pressure.setText(notDataText);
                health_heart.setText(notDataText);
                headerText.setText(lastDate1);
                chart.setShowScale(false);
                chart.setmValue(0);
                circleView_tired.setCurrentDegree(0);
                circleView_tired.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_pressure.setCurrentDegree(0);
                circleView_pressure.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_heart.setCurrentDegree(0);
                circleView_heart.setPaintColor(Color.parseColor("#cfd9dc"));
            }
            // pageIndex is still 2 at this point, so the first child's dots are the ones updated.
            setImgState(currentPage);
            pageIndex=1;
        }else {
            Map<String, String> data = HrvDAO.getInstance(Health3Activity.this).getHrvOneRecord(user_id, lastDate1);
            if (data != null && data.size() > 0) {
                health_tired2.setText(String.valueOf(data.get("fatigue")));
                health_pressure2.setText(String.valueOf(data.get("press")));
                health_heart2.setText(String.valueOf(data.get("hrv")));
                headerText.setText(String.valueOf(data.get("time")).substring(0,16));
                chart2.setShowScale(true);
                chart2.setmValue(Integer.valueOf(data.get("hrv")));

                //儀錶盤跟值轉換
                circleView_tired2.setCurrentDegree(setChartValue(Float.valueOf(data.get("fatigue"))));
                circleView_tired2.setPaintColor(getColorValue(Integer.valueOf(data.get("fatigue"))));
                circleView_pressure2.setCurrentDegree(setChartValue(Float.valueOf(data.get("press"))));
                circleView_pressure2.setPaintColor(getColorValue(Integer.valueOf(data.get("press"))));
                circleView_heart2.setCurrentDegree(setChartValue2(Float.valueOf(data.get("hrv"))));
                circleView_heart2.setPaintColor(getColorValue2(Integer.valueOf(data.get("hrv"))));

            } else {
                health_tired2.setText(notDataText);
                health_pressure2.setText(notDataText);
                health_heart2.setText(notDataText);
                headerText.setText(lastDate1);
                chart2.setShowScale(false);
                chart2.setmValue(0);

                circleView_tired2.setCurrentDegree(0);
                circleView_tired2.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_pressure2.setCurrentDegree(0);
                circleView_pressure2.setPaintColor(Color.parseColor("#cfd9dc"));
                circleView_heart2.setCurrentDegree(0);
                circleView_heart2.setPaintColor(Color.parseColor("#cfd9dc"));
            }
            // pageIndex is still 1 here, so setImgState updates the second child's dots before
            // pageIndex is set to 2.
            setImgState(currentPage);
            pageIndex=2;
        }
    }
    /**
     * 根据疲劳度和血压的数值，设置仪表盘的显示值
     */
    private float setChartValue(float values) {
        // Returns the gauge fill as a fraction within the value's band: up to 60 it falls from 1
        // at 0 to 0 at 60, from 60 to 90 it falls from 1 to 0, and above 90 it rises by 0.1 per
        // unit. Examples: 30 gives (60-30)/60 = 0.5, 75 gives (90-75)/30 = 0.5, 95 gives 0.5, and
        // 110 gives 2.
        float resultValues=0.0f;
        if(values<=60)
        {
            resultValues=(60-values)/60;
        }
        else if(values>60&&values<=90){
            resultValues=(90-values)/30;
        }
        else if(values>90){
            resultValues=(values-90)/10;
        }
        return resultValues;
    }

    /**
     * 根据心跳数值的大小，设置仪表盘的显示值
     */
    private float setChartValue2(float values) {
        // Same idea for hrv: up to 100 it is (100-v)/100, and the bands starting at 100, 120 and
        // 140 each rise across a width of 20. The values 120 and 140 open a new band, so 120 gives
        // 0. Examples: 50, 110, 130 and 150 all give 0.5.
        float resultValues=0.0f;
        //设置仪表盘的显示值
        if(values<=100)
        {
            resultValues=(100-values)/100;
        }
        else if(values>100&&values<120){
            resultValues=(values-100)/20;
        }
        else if(values>=120&&values<140){
            resultValues=(values-120)/20;
        }
        else if(values>=140){
            resultValues=(values-140)/20;
        }
        return resultValues;
    }

    /**
     * 根据当前页设置小圆点的显示状态
     * @param weekday0
     */
    private void setImgState(int weekday0) {
        // pageIndex 2 selects the first child's dots and any other value selects the second
        // child's, so callers must call this before flipping pageIndex. For pages 1 to 8, page
        // minus 1 dots show, capped at 6, filled from the last dot backwards: page 1 hides all
        // six, page 3 shows img_5 and img_6, and pages 7 and 8 show all six. Any other page
        // matches no case and leaves visibility unchanged.
        if(pageIndex==2) {
            switch (weekday0) {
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
            }
        }
        else{
            // Same table applied to img_8 to img_13 of the second child.
            switch (weekday0) {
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
