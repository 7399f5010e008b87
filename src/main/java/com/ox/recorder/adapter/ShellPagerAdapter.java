/*
 * Serves a list of prebuilt views to a ViewPager, one per page, with titles from a parallel list;
 * each view doubles as its own page key.
 */
package com.ox.recorder.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ShellPagerAdapter extends PagerAdapter {
    public final List pageViews;
    public final List pageTitles;

    public ShellPagerAdapter(List pageViews, List pageTitles) {
        this.pageViews = pageViews;
        this.pageTitles = pageTitles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages beyond the end of the titles list get an empty title instead of an index error.
        if (position >= pageTitles.size()) {
            return "";
        }
        return (CharSequence) pageTitles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView((View) pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as removed makes the ViewPager rebuild all pages after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
