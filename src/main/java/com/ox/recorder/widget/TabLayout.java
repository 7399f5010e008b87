/*
 * Mirrors a ViewPager as a row of text tabs. setViewPager builds one tab per adapter page and
 * registers a page listener. A tab click sets the pager's current item, and every page change
 * comes back through onPageSelected to selectTab, which restyles all the tabs. The tabs are built
 * only in setViewPager, so they do not follow later changes to the adapter's page count.
 */
package com.ox.recorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, labelled with the page titles. Tapping a tab shows
 * its page; the tab of the page shown is highlighted.
 */
public class TabLayout extends LinearLayout {
    private static final int SELECTED_BACKGROUND = 0xFF3A3A3A;
    private static final int SELECTED_TEXT = Color.WHITE;
    private static final int NORMAL_TEXT = 0xFF9E9E9E;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };
    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one tab per page of the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager pager) {
        // Unregisters from the previous pager so that its page changes stop restyling these tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Without an adapter, the row stays empty and only the page listener is registered.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A final copy lets each tab's click send its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics()));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(pageListener);
        // Highlights the tab of the page shown now, since the listener reports only later changes.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        // Every child is treated as a tab TextView. A position outside 0..count-1 leaves every tab
        // unselected.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_TEXT : NORMAL_TEXT);
            tab.setBackgroundColor(selected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
        }
    }
}
