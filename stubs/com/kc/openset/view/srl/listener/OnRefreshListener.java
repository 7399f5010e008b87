// Stand-in of the OpenSet ad/content SDK (com.kc.openset): told when the list is pulled down to refresh.
package com.kc.openset.view.srl.listener;

import com.kc.openset.view.srl.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
