// Stand-in of the OpenSet ad/content SDK (com.kc.openset): the holder the app fills before it opens the
// SDK's news screens. Only the members those screens use.
package com.kc.openset;

public class NewsListenerHolder {
    /** The app's key, sent with each content request. */
    public static String appKey;

    /** Told when a news reading task is over and when the news screen is closed. */
    public static OSETNewsListener listener;
}
