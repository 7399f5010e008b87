/*
 * Callbacks that start or resume the reading countdown, stop it, and open an item's detail page.
 */
package com.kc.openset.news;

import com.kc.openset.bean.NewsItem;

public interface StartTimeListener {
    void start();

    void onStopScroll();

    void startActivityDetials(NewsItem newsItem);
}
