// Stand-in of the OpenSet ad/content SDK (com.kc.openset): the SDK's pull-to-refresh layout, as its news
// list uses it. The SDK carries a repackaged SmartRefreshLayout; the published one needs the old support
// library, so com.kc.openset.view.srl.SmartRefreshLayout is a small replacement.
package com.kc.openset.view.srl.api;

import com.kc.openset.view.srl.listener.OnLoadMoreListener;
import com.kc.openset.view.srl.listener.OnRefreshListener;

/**
 * Declares far fewer methods than SmartRefreshLayout's RefreshLayout.
 */
public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Ends the refresh that the pull started. */
    RefreshLayout finishRefresh();

    /** Ends the load that reaching the end of the list started. */
    RefreshLayout finishLoadMore();
}
