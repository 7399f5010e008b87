package com.kc.openset.news;

/**
 * Told which row of a news list (a category tab or a news item) was tapped.
 */
public interface RecycleItemListener {
    /**
     * position is the adapter position at tap time and can be NO_POSITION (-1).
     */
    void onItemClick(int position);
}
