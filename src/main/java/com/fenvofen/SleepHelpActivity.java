/*
 * Shows a bundled sleep-help HTML page in a WebView with JavaScript enabled, choosing the Chinese
 * or English asset from the device's default locale. onCreate also sets the header height and
 * title, and a back button that finishes the screen.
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

public class SleepHelpActivity extends BaseActivity {

    private TextView headerText;
    private RelativeLayout relativeLayout;
    private ImageView btnLeft;
    private WebView contentWebView = null;
    private UserApplication mUserApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sleep_help);
        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        // On API levels above 18 the header height is set from the page_headerHeight dimension.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)relativeLayout.getLayoutParams();
            llp.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(llp);
        }

        headerText = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.sleep_help_menu_1));

        this.mUserApplication = (UserApplication) getApplication();

        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentWebView = (WebView) findViewById(R.id.webview);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        Locale locale = Locale.getDefault();
        // Any language code starting with "zh" gets sleep.html. Every other locale falls back to
        // sleepEnglish.html.
        if(locale.getLanguage().startsWith("zh")) {
            contentWebView.loadUrl("file:///android_asset/sleep.html");
        }
        else {
            contentWebView.loadUrl("file:///android_asset/sleepEnglish.html");
        }
    }
}
