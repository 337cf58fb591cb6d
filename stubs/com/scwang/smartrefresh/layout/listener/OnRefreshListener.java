// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which the registry does not serve:
// called when the user pulls the content down to refresh.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
