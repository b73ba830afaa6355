/*
 * Shows an about screen with a header bar titled from a string resource, a back arrow that closes
 * the activity, and a text view showing the app version as "V" followed by the name CommonUtils
 * returns.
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

import com.fenvofen.Utils.CommonUtils;

/**
 * 关于活动主页    AboutActivity
 * 显示版本信息   版本号
 */

public class AboutActivity extends BaseActivity
{
    private RelativeLayout relativeLayout;
    private ImageView imageView1;
    private TextView categoryName;
    private TextView mAboutContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);         //加载布局信息
        //找到relativeLayout存储的地址
        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);

        //针对android4.4以上版本
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
             // The cast means the header toolbar's parent must be a LinearLayout, or this line
             // throws ClassCastException; only API levels above JELLY_BEAN_MR2 get the fixed
             // page_headerHeight.
             LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams)relativeLayout.getLayoutParams();
             ps.height = (int)getResources().getDimension(R.dimen.page_headerHeight);
             relativeLayout.setLayoutParams(ps);
        }
        categoryName = (TextView)findViewById(R.id.txtTitle);
        categoryName.setText(R.string.Settings_about);
        imageView1 = (ImageView)findViewById(R.id.btnLeft);
        imageView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();     //结束活动
            }
        });
        mAboutContext = (TextView)findViewById(R.id.about_context);
        String versionName = CommonUtils.getAPPVersionNameFromAPP(this);
        mAboutContext.setText("V"+versionName);
    }
}
