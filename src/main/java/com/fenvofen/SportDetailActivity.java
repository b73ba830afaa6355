/*
 * Shows one workout's details: the summary values passed in as intent extras, a heart-rate curve
 * with low, middle and high threshold lines, the peak heart rate coloured by intensity, and three
 * bars of time spent at each intensity. onCreate reads the user id and age from UserApplication,
 * then loads heart-rate samples for that user and the start/end window from SportDAO. If none are
 * found it calls DynamicHRDAO.getServerDHRData and does all drawing inside that callback, using
 * the zone counts it returns. Otherwise it draws at once and reads the zone times from SportDAO.
 * Finally, when the network is up, a background thread fetches the last upload date and then
 * uploads heart-rate data.
 */
package com.fenvofen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.DynamicHRDAO;
import com.fenvofen.DAL.SportDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.fenvofen.Views.CustomLineData;
import com.fenvofen.Views.ProgressBarChart;
import com.fenvofen.Views.SplineChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 运动详细界面
 *
 */
public class SportDetailActivity extends BaseActivity{

    private RelativeLayout relativeLayout;
    private TextView headerText;
    private ImageView btnLeft;
    private UserApplication mUserApplication;
    private ProgressBarChart progressBarChart_low, progressBarChart_middle, progressBarChart_high;
    private SplineChart sportChart;
    private TextView txt_step, txt_kcal, txt_km, txt_sportTime,txt_max_hr;
    private String sportTime, step, km, kcal;
    private String startTime, endTime;
    /**
     * onCreate replaces this initial value with the current user's id before any query reads it.
     */
    private String user_id="123";
    /**
     * Stays 0 when the birthday cannot be parsed. It selects the intensity thresholds and the
     * colour class of the peak heart rate.
     */
    private int age = 0;
    private TextView titleTime; //时间
    private ImageView img_sportHelp; //帮助图标

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //使状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_detail);

        relativeLayout = (RelativeLayout)findViewById(R.id.headToolbar);
        // The header is resized only on API levels above JELLY_BEAN_MR2, where the translucent
        // status flag set above takes effect. The cast assumes the toolbar sits inside a
        // LinearLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            headParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(headParams);
        }
        headerText = (TextView)findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.sport_detail));
        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });

        mUserApplication = (UserApplication) getApplication();
        user_id = mUserApplication.getCurrentUser().getUser_id();
        try {
            // A failure here is only logged, so the screen still opens, with age 0 feeding every
            // threshold lookup.
            age = TimeUtils.getAgeByBirthday(mUserApplication.getCurrentUser().getUser_birthday());
        } catch (Exception e) {
            Log.e( "SportDetailActivity", "", e );
        }
        // 强度颜色
        final int[] mColorLinear = {
                getResources().getColor( R.color.color_hr_other ),
                getResources().getColor( R.color.color_hr_low ),
                getResources().getColor( R.color.color_hr_middle ),
                getResources().getColor( R.color.color_hr_high ),
        };


        // The summary values are shown exactly as passed. sportTime must also parse as a whole
        // number further down, or Integer.valueOf throws.
        sportTime = getIntent().getStringExtra("sportTime");
        step = getIntent().getStringExtra("step");
        km = getIntent().getStringExtra("km");
        kcal = getIntent().getStringExtra("kcal");
        startTime = getIntent().getStringExtra("startTime");
        // Cuts the start stamp to 19 characters, the length of a yyyy-MM-dd HH:mm:ss stamp, so the
        // queries and labels below get no trailing fraction. endTime is used untrimmed.
        startTime = startTime.length()>19?startTime.substring(0,19):startTime;
        endTime = getIntent().getStringExtra("endTime");

        // The help icon opens SportDetailHelpActivity on top of this screen. Back there returns
        // here.
        img_sportHelp = (ImageView) findViewById(R.id.img_sportHelp);
        img_sportHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SportDetailActivity.this, SportDetailHelpActivity.class);
                startActivity(intent);
            }
        });

        //顶部时间
        titleTime = (TextView) findViewById(R.id.titleTime);
        titleTime.setVisibility(View.VISIBLE);
        // On a yyyy-MM-dd HH:mm:ss stamp, characters 5 to 16 are "MM-dd HH:mm", which becomes
        // "MM.dd HH:mm". The stamp needs at least 16 characters.
        titleTime.setText(startTime.substring(5, 16).replace('-', '.'));

        sportChart = (SplineChart) this.findViewById(R.id.sportLineChart);
        sportChart.setUnitText("bpm");

        txt_step = (TextView) this.findViewById(R.id.txt_step);
        txt_step.setText(step);
        txt_sportTime = (TextView) this.findViewById(R.id.txt_sportTime);
        txt_sportTime.setText(sportTime);
        txt_km = (TextView) this.findViewById(R.id.txt_km);
        txt_km.setText(km);
        txt_kcal = (TextView) this.findViewById(R.id.txt_kcal);
        txt_kcal.setText(kcal);

        txt_max_hr = (TextView) findViewById(R.id.txt_max_hr);
        // Declared final so the server callback can capture it. That path appends the server
        // samples to this same, initially empty, list before drawing.
        final List<Float> floatList;
        //加载心率曲线

            floatList = SportDAO.getInstance(SportDetailActivity.this).getSportHR(user_id, startTime, endTime);
            // An empty local result selects the server path. Any other size draws straight from
            // local data.
            int listSize = floatList.size();
            // 本地无心率数据，从网络获取
            if (listSize == 0)
            {
                Log.d("SportDetail","本地无此条运动记录关联的心率数据");
                // Nothing below is drawn until OnSuccess runs, so the chart, peak value and bars
                // keep their layout defaults meanwhile. Here the low, middle and high zone values
                // arrive with the samples instead of being read from SportDAO.
                DynamicHRDAO.getInstance(SportDetailActivity.this)
                        .getServerDHRData(user_id, age, startTime, endTime,
                                new DynamicHRDAO.ISuccessHRListener() {
                            @Override
                            public void OnSuccess(List<Float> HrList, int low, int middle, int high) {
                                if (HrList.size() > 0 ){
                                    floatList.addAll(HrList);
                                }
                                // With no samples at all, both bounds fall back to 0, the peak
                                // label shows "- -", and its colour is the intensity class of 0
                                // bpm.
                                int maxHR = floatList.size() > 0 ? Collections.max(floatList).intValue() : 0;
                                int minHR = floatList.size() > 0 ? Collections.min(floatList).intValue() : 0;

                                txt_max_hr.setText(floatList.size() > 0 ? maxHR + "" : "- -");
                                // The colour array is indexed by the intensity class: 0 for other,
                                // then 1 to 3 for low, middle and high. getSportIntensity must
                                // therefore return 0 to 3.
                                txt_max_hr.setTextColor(
                                        mColorLinear[SportDAO.getInstance(SportDetailActivity.this).getSportIntensity(age,maxHR)]);
                                //Y坐标
                                Map<String,Integer> map_intensity= SportDAO.getInstance(SportDetailActivity.this).getSportIntensityValue(age);
                                // Grid steps of 10 bpm match the bounds below, which are rounded
                                // to tens.
                                sportChart.setStepValue(10f);
                                // The top is the larger of the peak and the "high" threshold,
                                // floored to a ten plus 10. For example, peak 157 with high 150
                                // gives 150 + 10 = 160, and peak 143 with high 150 also gives 160.
                                // The map must hold the keys low, middle and high, or unboxing
                                // fails.
                                sportChart.setMaxValue((float) (maxHR>map_intensity.get("high")?(maxHR/10*10+10):(map_intensity.get("high")/10*10+10)));
                                // The bottom is the smaller of the lowest sample and the "low"
                                // threshold, floored to a ten. For example, min 86 with low 100
                                // gives 80.
                                sportChart.setMinValue((float) (minHR<map_intensity.get("low")?(minHR/10*10):(map_intensity.get("low")/10*10)));

                                //X坐标
                                List<String> lables = new ArrayList<>();
                                // Characters 11 to 16 of the start and end stamps give "HH:mm".
                                // Only these two x-axis labels are set, at the two ends.
                                lables.add(startTime.substring(11, 16).replace('-', '.'));
                                lables.add(endTime.substring(11, 16).replace('-', '.'));
                                sportChart.setLabels(lables);

                                //折线
                                sportChart.setShaderLineData(floatList, mColorLinear);

                                // One horizontal line per threshold, labelled with its bpm value
                                // and drawn in that zone's colour.
                                List<CustomLineData> customLineDatas = new ArrayList<>();
                                customLineDatas.add(new CustomLineData(map_intensity.get("low").toString(),
                                        (float) map_intensity.get("low"), mColorLinear[1],2));
                                customLineDatas.add(new CustomLineData(map_intensity.get("middle").toString(),
                                        (float) map_intensity.get("middle"), mColorLinear[2],2));
                                customLineDatas.add(new CustomLineData(map_intensity.get("high").toString(),
                                        (float) map_intensity.get("high"), mColorLinear[3],2));

                                sportChart.setCustomLines(customLineDatas);
                                // Redraws once, after every chart input has been set.
                                sportChart.invalidate();

                                // 时间
                                int total_time = Integer.valueOf(sportTime);
                                // The workout duration is the shared total of all three bars, so
                                // each bar shows its zone's share of the session.
                                String time_unit = getString(R.string.minutes);
                                // 低强度
                                progressBarChart_low = (ProgressBarChart) findViewById(R.id.progressBarChart_low);
                                progressBarChart_low.setTotal(total_time);
                                // Integer arithmetic scaled by 10/60 into the minutes shown. For
                                // example, low 30 gives 30*10/60 = 5, and any value under 6 gives
                                // 0.
                                progressBarChart_low.setProgressValue(low*10/60);
                                progressBarChart_low.setColor(getResources().getColor(R.color.color_hr_low));
                                progressBarChart_low.setUnitText(time_unit);

                                // 中强度
                                progressBarChart_middle = (ProgressBarChart) findViewById(R.id.progressBarChart_middle);
                                progressBarChart_middle.setTotal(total_time);
                                progressBarChart_middle.setProgressValue(middle*10/60);
                                progressBarChart_middle.setColor(getResources().getColor(R.color.color_hr_middle));
                                progressBarChart_middle.setUnitText(time_unit);

                                // 高强度
                                progressBarChart_high = (ProgressBarChart) findViewById(R.id.progressBarChart_high);
                                progressBarChart_high.setTotal(total_time);
                                progressBarChart_high.setProgressValue(high*10/60);
                                progressBarChart_high.setColor(getResources().getColor(R.color.color_hr_high));
                                progressBarChart_high.setUnitText(time_unit);

                            }
                        });

            } else {
                //心率
                int maxHR = floatList.size() > 0 ? Collections.max(floatList).intValue() : 0;
                // Same bounds, labels and threshold lines as in the server callback, but the zone
                // times below come from SportDAO.
                int minHR = floatList.size() > 0 ? Collections.min(floatList).intValue() : 0;

                txt_max_hr.setText(floatList.size() > 0 ? maxHR + "" : "- -");
                txt_max_hr.setTextColor(
                        mColorLinear[SportDAO.getInstance(SportDetailActivity.this).getSportIntensity(age, maxHR)]);

                //Y坐标
                Map<String, Integer> map_intensity = SportDAO.getInstance(SportDetailActivity.this).getSportIntensityValue(age);
                sportChart.setStepValue(10f);
                sportChart.setMaxValue((float) (maxHR > map_intensity.get("high") ? (maxHR / 10 * 10 + 10) : (map_intensity.get("high") / 10 * 10 + 10)));
                sportChart.setMinValue((float) (minHR < map_intensity.get("low") ? (minHR / 10 * 10) : (map_intensity.get("low") / 10 * 10)));

                //X坐标
                List<String> lables = new ArrayList<>();
                lables.add(startTime.substring(11, 16).replace('-', '.'));
                lables.add(endTime.substring(11, 16).replace('-', '.'));
                sportChart.setLabels(lables);

                //折线
                sportChart.setShaderLineData(floatList, mColorLinear);

                List<CustomLineData> customLineDatas = new ArrayList<>();
                customLineDatas.add(new CustomLineData(map_intensity.get("low").toString(),
                        (float) map_intensity.get("low"), mColorLinear[1], 2));
                customLineDatas.add(new CustomLineData(map_intensity.get("middle").toString(),
                        (float) map_intensity.get("middle"), mColorLinear[2], 2));
                customLineDatas.add(new CustomLineData(map_intensity.get("high").toString(),
                        (float) map_intensity.get("high"), mColorLinear[3], 2));

                sportChart.setCustomLines(customLineDatas);
                sportChart.invalidate();

                // 时间
                int total_time = Integer.valueOf(sportTime);
                String time_unit = getString(R.string.minutes);
                // 低强度
                progressBarChart_low = (ProgressBarChart) findViewById(R.id.progressBarChart_low);
                progressBarChart_low.setTotal(total_time);
                // Level codes "1", "2" and "3" ask SportDAO for the low, middle and high zone
                // times of this user and window. The result is unboxed, so a null would throw.
                Integer sport_time = SportDAO.getInstance(SportDetailActivity.this).getSportIntensity_time(
                        user_id, "1", startTime, endTime);
                // Same 10/60 integer scaling as the server path. For example, 90 gives 15.
                progressBarChart_low.setProgressValue(sport_time * 10 / 60);
                progressBarChart_low.setColor(getResources().getColor(R.color.color_hr_low));
                progressBarChart_low.setUnitText(time_unit);


                // 中强度
                progressBarChart_middle = (ProgressBarChart) findViewById(R.id.progressBarChart_middle);
                progressBarChart_middle.setTotal(total_time);
                sport_time = SportDAO.getInstance(SportDetailActivity.this).getSportIntensity_time(
                        user_id, "2", startTime, endTime);
                progressBarChart_middle.setProgressValue(sport_time * 10 / 60);
                progressBarChart_middle.setColor(getResources().getColor(R.color.color_hr_middle));
                progressBarChart_middle.setUnitText(time_unit);

                // 高强度
                progressBarChart_high = (ProgressBarChart) findViewById(R.id.progressBarChart_high);
                progressBarChart_high.setTotal(total_time);
                sport_time = SportDAO.getInstance(SportDetailActivity.this).getSportIntensity_time(
                        user_id, "3", startTime, endTime);
                progressBarChart_high.setProgressValue(sport_time * 10 / 60);
                progressBarChart_high.setColor(getResources().getColor(R.color.color_hr_high));
                progressBarChart_high.setUnitText(time_unit);

            }

        // Runs after the screen is drawn and does not redraw it. It is skipped entirely when
        // VolleyUtils reports no network.
        if (VolleyUtils.isNetworkAvailable(SportDetailActivity.this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DynamicHRDAO.getInstance(SportDetailActivity.this).
                            getLastUploadDate(new DynamicHRDAO.IonSuccessListener() {
                                @Override
                                public void OnSuccess(final String result) {
                                    // Runs only after getLastUploadDate succeeds and receives its
                                    // result, so the upload always follows the date lookup.
                                    DynamicHRDAO.getInstance(SportDetailActivity.this).
                                            getUploadDHRData(user_id, result);
                                }
                            });
                }
            }).start();
        }
    }
}
