/*
 * Hosts the sport statistics screen as day, week, month and year tabs, supplied to
 * IndicatorFragmentActivity through supplyTabs. onCreate sets up the header. When online, it
 * starts a background thread that fetches the server's last pedometer upload time from
 * PedometerDAO and, in the callback, uploads pedometer data using that time. The user id, height
 * and weight come from the application's cached current user, not from an intent extra.
 */
package com.fenvofen;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.PedometerDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Fragments.Fragment_Sport_Day;
import com.fenvofen.Fragments.Fragment_Sport_Month;
import com.fenvofen.Fragments.Fragment_Sport_Week;
import com.fenvofen.Fragments.Fragment_Sport_Year;
import com.fenvofen.Fragments.IndicatorFragmentActivity;
import com.fenvofen.Utils.BarTextColorUtils;
import com.fenvofen.Utils.VolleyUtils;

import java.util.List;

public class SportActivity extends IndicatorFragmentActivity{

    /**
     * Tab ids, in the order the tabs are added in supplyTabs.
     */
    public static final int FRAGMENT_ONE = 0;
    public static final int FRAGMENT_TWO = 1;
    public static final int FRAGMENT_THREE = 2;
    public static final int FRAGMENT_FOUR = 3;

    private TextView headerText;
    private RelativeLayout relativeLayout;
    private ImageView btnLeft;
    private ImageView btnRight;
    private UserApplication mUserApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);

        BarTextColorUtils.StatusBarLightMode(this);

        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        // On API levels above 18 the header height is set from page_headerHeight.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)relativeLayout.getLayoutParams();
            llp.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(llp);
        }

        headerText = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.sportTitle));

        // The upload callback below reads the current user through this field, so it is assigned
        // before the thread starts.
        this.mUserApplication = (UserApplication) getApplication();

        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The upload is skipped when offline. The DAO calls run on a new thread, not the UI
        // thread.
        if (VolleyUtils.isNetworkAvailable(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PedometerDAO.getInstance(SportActivity.this).getLastUploadDate(new PedometerDAO.IonSuccessListener() {

                        @Override public void OnSuccess(String serverUploadDatetime) {
                            // Id, height and weight are read from the cached user when the
                            // callback runs, not when the screen opened.
                            PedometerDAO.getInstance(SportActivity.this).getPedometerData_Upload(mUserApplication.getCurrentUser().getUser_id(), mUserApplication.getCurrentUser().getUser_height(), mUserApplication.getCurrentUser().getUser_weight(), serverUploadDatetime);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.fragment_day), Fragment_Sport_Day.class));
        tabs.add(new TabInfo(FRAGMENT_TWO, getString(R.string.fragment_week), Fragment_Sport_Week.class));
        tabs.add(new TabInfo(FRAGMENT_THREE, getString(R.string.fragment_month), Fragment_Sport_Month.class));
        tabs.add(new TabInfo(FRAGMENT_FOUR, getString(R.string.fragment_year), Fragment_Sport_Year.class));
        // The returned 0 equals FRAGMENT_ONE, the day tab's id.
        return 0;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
