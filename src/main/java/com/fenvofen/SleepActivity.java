/*
 * Hosts the sleep statistics screen as four tabs (day, week, month and year), supplied to
 * IndicatorFragmentActivity through supplyTabs. onCreate sets the header height, title and
 * indicator footer colour. When the network is available, it starts a background thread that asks
 * SleepDAO for the server's last upload time and, in the callback, uploads sleep data for the user
 * id from the intent.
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

import com.fenvofen.DAL.SleepDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Fragments.Fragment_Sleep_Day;
import com.fenvofen.Fragments.Fragment_Sleep_Month;
import com.fenvofen.Fragments.Fragment_Sleep_Week;
import com.fenvofen.Fragments.Fragment_Sleep_Year;
import com.fenvofen.Fragments.IndicatorFragmentActivity;
import com.fenvofen.Fragments.TitleIndicator;
import com.fenvofen.Utils.BarTextColorUtils;
import com.fenvofen.Utils.VolleyUtils;

import java.util.List;

public class SleepActivity extends IndicatorFragmentActivity {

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
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);

        BarTextColorUtils.StatusBarLightMode(this);

        // Read without a default, so user_id is null if the extra is missing. It is used only for
        // the upload below.
        user_id = this.getIntent().getExtras().getString("refUserID");

        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        // On API levels above 18 the header height is set from page_headerHeight.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            llp.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(llp);
        }

        headerText = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(R.string.sleepTitle);
        btnLeft = (ImageView) findViewById(R.id.btnLeft);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        TitleIndicator pager_indicator = (TitleIndicator) findViewById(R.id.pager_indicator);
        // The tab indicator's footer uses the color_deep_sleep colour.
        pager_indicator.setFooterColor(getResources().getColor(R.color.color_deep_sleep));

        // The upload is skipped entirely when offline. The DAO calls run on a new thread, not the
        // UI thread.
        if (VolleyUtils.isNetworkAvailable(this)) {
            new Thread(new Runnable() {
                @Override public void run() {

                    // getLastUploadDate hands the server's last upload time to OnSuccess, which
                    // then uploads this user's sleep data using that time.
                    SleepDAO.getInstance(SleepActivity.this).getLastUploadDate(new SleepDAO.IonSuccessListener() {
                        @Override
                        public void OnSuccess(String serverUploadDatetime) {

                            SleepDAO.getInstance(SleepActivity.this).getSleepData_Upload(user_id, serverUploadDatetime);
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
        tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.fragment_day), Fragment_Sleep_Day.class));
        tabs.add(new TabInfo(FRAGMENT_TWO, getString(R.string.fragment_week), Fragment_Sleep_Week.class));
        tabs.add(new TabInfo(FRAGMENT_THREE, getString(R.string.fragment_month), Fragment_Sleep_Month.class));
        tabs.add(new TabInfo(FRAGMENT_FOUR, getString(R.string.fragment_year), Fragment_Sleep_Year.class));
        // The returned 0 equals FRAGMENT_ONE, the day tab's id.
        return 0;
    }
}
