// Stand-in of the OpenSet ad/content SDK (com.kc.openset): told when the list is scrolled to its end.
package com.kc.openset.view.srl.listener;

import com.kc.openset.view.srl.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
