/*
 * Stand-in for handmark's PullToRefreshListView, which is not served: a ListView with a header row
 * ("下拉刷新"). Pulling down from the top of the list past the threshold refreshes; the last row
 * coming into view calls the last-item listener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that is its own pull-to-refresh view, unlike the library, whose PullToRefreshBase is
 * an abstract layout wrapping the list: releasing more than 120px below a press made at the top
 * fires onRefresh once until onRefreshComplete, and the last-item callback fires only as that row
 * comes into view.
 */
public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {
    private static final int PULL_THRESHOLD_PX = 120;
    private final TextView header;
    private OnRefreshListener<ListView> onRefreshListener;
    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean refreshing;
    private boolean lastItemVisible;
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 24, 0, 24);
        header.setText("下拉刷新");
        addHeaderView(header, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean visible = totalItemCount > getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (visible && !lastItemVisible && onLastItemVisibleListener != null) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
                lastItemVisible = visible;
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
        onRefreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
            if (ev.getY() - downY > PULL_THRESHOLD_PX && !refreshing && onRefreshListener != null) {
                refreshing = true;
                header.setText("正在刷新…");
                onRefreshListener.onRefresh(this);
            }
            downY = -1;
        }
        return super.onTouchEvent(ev);
    }
}
