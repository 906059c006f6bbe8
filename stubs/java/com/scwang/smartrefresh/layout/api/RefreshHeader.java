// Stand-in for SmartRefreshLayout 1.x (not served): a view shown above the content while it is pulled down and refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();

    /** The pull so far, 1 being the header's full height (the point where letting go refreshes). */
    void onPulling(float percent);

    void onRefreshing();

    void onFinish(boolean success);
}
