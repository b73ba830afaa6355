/*
 * Builds a pager screen from a tab list that the subclass fills in through supplyTabs during
 * onCreate. Each page's fragment is created by class name through Fragment.instantiate, so every
 * tab class needs a public no-argument constructor. The TitleIndicator is wired to the same tab
 * list and pager. This activity is added as a further page listener, so subclasses can react to
 * page changes.
 */
package com.fenvofen.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenvofen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen of tabbed pages: header, a TitleIndicator with one title per tab, and a ViewPager whose
 * page i is a new instance of tab i's fragment class. Subclasses supply the tabs and call no
 * setContentView; the layout is in place once super.onCreate returns.
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    public static class TabInfo {
        final int id;
        final String name;
        final Class<?> fragmentClass;

        public TabInfo(int id, String name, Class<?> fragmentClass) {
            this.id = id;
            this.name = name;
            this.fragmentClass = fragmentClass;
        }
    }

    /**
     * Adds the tabs in page order and returns the index of the page to open first.
     */
    protected abstract int supplyTabs(List<TabInfo> tabs);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicator);
        final List<TabInfo> tabs = new ArrayList<TabInfo>();
        // The adapter and the indicator both hold this list, so it must not change after onCreate,
        // or the page count would drift from the titles.
        int current = supplyTabs(tabs);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager holds no
                // fragment for that position yet, so a fragment is not made on every swipe.
                return Fragment.instantiate(IndicatorFragmentActivity.this, tabs.get(position).fragmentClass.getName());
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        // The indicator listens to the pager itself: subclasses override onPageSelected without
        // calling super.
        ((TitleIndicator) findViewById(R.id.pager_indicator)).init(tabs, pager, current);
        pager.addOnPageChangeListener(this);
        // Called after both listeners are added. For current 0 the pager is already on that page
        // and no onPageSelected fires; init has already coloured that title.
        pager.setCurrentItem(current);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
