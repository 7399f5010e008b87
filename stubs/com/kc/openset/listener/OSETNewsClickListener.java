// Stand-in of the OpenSet ad/content SDK (com.kc.openset): told of each tap in the news list.
package com.kc.openset.listener;

public interface OSETNewsClickListener {
    void onItemClick(boolean isAd);
}
