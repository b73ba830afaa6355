/*
 * Shows exercise help in a WebView under a header with a back button, loading a bundled HTML asset
 * chosen by the device language.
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

public class ExerciseHelpActivity extends BaseActivity {

    private UserApplication mUserApplication;
    private ImageView btnLeft;
    private TextView headerText;
    private WebView contentWebView = null;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_help);

        relativeLayout = (RelativeLayout)findViewById(R.id.headToolbar);
        // The header gets the page_headerHeight dimension only on API levels above JELLY_BEAN_MR2.
        // Its layout params must be LinearLayout ones, or the cast fails.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.height = (int)getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(layoutParams);
        }

        headerText = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.exercise_help_menu));
        mUserApplication = (UserApplication)getApplication();
        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentWebView = (WebView)findViewById(R.id.webview);

        // JavaScript is enabled before loading, so scripts in the asset pages can run.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        Locale local = Locale.getDefault();

        // Any language code beginning with "zh" gets exercise.html. Every other locale, English or
        // not, gets exerciseEnglish.html.
        if (local.getLanguage().startsWith("zh")) {
            contentWebView.loadUrl("file:///android_asset/exercise.html");
        }else{
            contentWebView.loadUrl("file:///android_asset/exerciseEnglish.html");
        }
    }
}
