/*
 * Draws one equal-width title per tab and a footer bar under them that follows the pager. init
 * builds the titles, subscribes to the pager and paints the starting state. After that the pager
 * drives two things: onPageScrolled moves the bar through mScroll, and onPageSelected recolours
 * the titles. The bar and the selected title take their colour from the same Paint.
 */
package com.fenvofen.Fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvofen.R;

import java.util.List;

/**
 * Tab titles above the pages of IndicatorFragmentActivity. A tap opens that page; a footer line
 * under the titles follows the pager's scrolling, and the current title takes the footer colour.
 */
public class TitleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private final Paint mFooterPaint = new Paint();
    private final float mFooterHeight;
    /**
     * Position in pages, for example 1.25 while a quarter of the way from page 1 to page 2.
     */
    private float mScroll;

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mFooterPaint.setColor(getResources().getColor(R.color.colorFont_green));
        // 3 dp in pixels, so 9 px on a screen of density 3.0.
        mFooterHeight = 3 * getResources().getDisplayMetrics().density;
    }

    void init(List<IndicatorFragmentActivity.TabInfo> tabs, final ViewPager pager, int current) {
        for (int i = 0; i < tabs.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText(tabs.get(i).name);
            title.setTextSize(16);
            title.setGravity(Gravity.CENTER);
            final int page = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 splits the row evenly between titles, which matches the
            // tabWidth that onDraw assumes.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(this);
        // Seeds the bar position and the title colours before any pager callback arrives.
        onPageScrolled(current, 0, 0);
        onPageSelected(current);
    }

    public void setFooterColor(int color) {
        mFooterPaint.setColor(color);
        // Math.round picks the nearest page, so the recolour also works mid-swipe: mScroll 1.6
        // colours title 2.
        onPageSelected(Math.round(mScroll));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScroll = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? mFooterPaint.getColor()
                    : getResources().getColor(R.color.text_sub));
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() > 0) {
            float tabWidth = getWidth() / (float) getChildCount();
            // The bar spans one tab width starting at mScroll: with 3 tabs on a 900 px view,
            // mScroll 1.5 draws from 450 to 750 px along the bottom mFooterHeight pixels.
            canvas.drawRect(mScroll * tabWidth, getHeight() - mFooterHeight, (mScroll + 1) * tabWidth, getHeight(), mFooterPaint);
        }
    }
}
