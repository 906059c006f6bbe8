// Stand-in for SmartRefreshLayout 1.x (not served): a view shown below the content while it is pulled up and loading more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {

    View getView();

    /** The pull so far, 1 being the footer's full height (the point where letting go loads more). */
    void onPulling(float percent);

    void onLoading();

    void onFinish(boolean success);

    void setNoMoreData(boolean noMoreData);
}
