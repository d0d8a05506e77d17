/*
 * Stand-in for handmark's Android-PullToRefresh library (PullToRefreshBase), which is not served.
 * Only what the app uses: the refresh and last-item listener types.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<T extends View> {

    interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
