/*
 * Shows the sport help page reached from settings: a resized header, a back arrow that finishes
 * the activity, and a JavaScript-enabled WebView showing a bundled HTML asset picked by the device
 * language.
 */
package com.fenvofen;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.UserApplication;

import java.util.Locale;

public class SportHelpActivity extends BaseActivity {

    private RelativeLayout relativeLayout;
    private TextView headerText;
    private ImageView btnLeft;
    private UserApplication mUserApplication;
    private WebView contentWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //使状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_help);

        relativeLayout = (RelativeLayout)findViewById(R.id.headToolbar);
        // Only above JELLY_BEAN_MR2 is the header given its fixed height, matching the translucent
        // status flag added before super.onCreate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            headParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(headParams);
        }
        headerText = (TextView)findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.setting_sport_help_menu));

        mUserApplication = (UserApplication) getApplication();

        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentWebView = (WebView) findViewById(R.id.sport_webview);
        // JavaScript is enabled before loadUrl, so scripts in the asset page run on its first
        // load.
        contentWebView.getSettings().setJavaScriptEnabled(true);

        // Locale codes starting with "zh" cover every Chinese variant and load sport.html. Every
        // other language falls back to sportEnglish.html.
        if (Locale.getDefault().getLanguage().startsWith("zh")) {
            contentWebView.loadUrl("file:///android_asset/sport.html");
        } else {
            contentWebView.loadUrl("file:///android_asset/sportEnglish.html");
        }
    }
}
