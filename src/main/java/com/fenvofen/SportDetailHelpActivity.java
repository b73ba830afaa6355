/*
 * Shows the sport help page: a header titled with the help menu string, a back arrow that closes
 * the activity, and a WebView loading a bundled HTML asset chosen by device language.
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

import java.util.Locale;

public class SportDetailHelpActivity extends BaseActivity {

    private RelativeLayout relativeLayout;
    private TextView headerText;
    private ImageView btnLeft;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //使状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_detail_help);

        relativeLayout = (RelativeLayout)findViewById(R.id.headToolbar);
        // The header height is set only above JELLY_BEAN_MR2, where the translucent status bar
        // leaves room under it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            headParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(headParams);
        }
        headerText = (TextView)findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.setting_sport_help_menu));
        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_sport_help);

        // getLanguage gives the ISO code, so both simplified and traditional Chinese locales match
        // "zh" and load sport.html. Every other language gets sportEnglish.html.
        if (Locale.getDefault().getLanguage().startsWith("zh")) {
            webView.loadUrl("file:///android_asset/sport.html");
        } else {
            webView.loadUrl("file:///android_asset/sportEnglish.html");
        }
    }
}
