/*
 * Attaches an empty-state view to a ListView, inflating it once and reusing it on later calls, and
 * can set its message text.
 */
package com.welvivik.driverapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.driverapp.R;

/**
 * 该类用于展示ListView显示空视图
 */

public class EmptyViewHelper {

    public static View setEmptyViewForListView(Context context, ListView listView) {
        return setEmptyViewForListView(context, listView, R.layout.empty_view_1);
    }

    public static View setEmptyViewForListView(Context context, ListView listView, int layoutId) {
        View emptyView = null;
        // Repeated calls add only one view; layoutId is ignored once an empty view exists.
        if (listView.getEmptyView() != null) {
            emptyView = listView.getEmptyView();
        } else {
            // The ListView's parent must be a ViewGroup; the new view starts GONE, and the
            // ListView shows it or hides it according to whether its adapter is empty.
            emptyView = LayoutInflater.from(context).inflate(layoutId, null);
            emptyView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) listView.getParent();
            parent.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listView.setEmptyView(emptyView);
            emptyView.setId(R.id.empty_view1);
        }
        return emptyView;
    }

    public static TextView setTextEmptyViewForListView(Context context, ListView listView, String alert) {
        TextView textView = null;
        View emptyView = setEmptyViewForListView(context, listView, R.layout.empty_view_1);
        // Returns null when the layout's root is not a TextView; an empty alert keeps the layout's
        // own text.
        if (emptyView instanceof TextView) {
            textView = (TextView) emptyView;
            if (!TextUtils.isEmpty(alert)) {
                textView.setText(alert);
            }
        }
        return textView;
    }

}
