/*
 * Shows a breathing help page: a translucent-status header with a back arrow that closes the
 * activity, and a JavaScript-enabled WebView that loads one of two bundled asset pages chosen by
 * the device's language.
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

public class BreathHelpActivity extends BaseActivity {
    private TextView headerText;
    private ImageView btnLeft;
    private RelativeLayout relativeLayout;
    private UserApplication mUserApplication;
    private WebView contentWebView = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breath_help);
        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        // Only API levels above JELLY_BEAN_MR2 set the header to page_headerHeight, and the cast
        // fails unless the toolbar's parent is a LinearLayout.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
             LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams)relativeLayout.getLayoutParams();
             ps.height = (int)getResources().getDimension(R.dimen.page_headerHeight);
             relativeLayout.setLayoutParams(ps);
        }
        headerText = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.breath_help_menu));
        mUserApplication = (UserApplication) getApplication();
        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();   //结束活动
            }
        });
        contentWebView = (WebView)findViewById(R.id.webview);//设置WebView属性，能够执行Javascript脚本
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // A default-locale language code starting with "zh" loads breath.html and every other
        // language loads breathEnglish.html; the choice is made only in onCreate.
        if(Locale.getDefault().getLanguage().startsWith("zh"))
            contentWebView.loadUrl("file:///android_asset/breath.html");//加载assets目录下的html文件
        else
            contentWebView.loadUrl("file:///android_asset/breathEnglish.html");//加载assets目录下的html文件
    }

}
