/*
 * Adds a centered 暂无货源 TextView that fills the given container. It looks the view up by id first,
 * so repeated calls return the same view instead of stacking copies.
 */
package com.welvivik.driverapp.modules.source;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.driverapp.R;

/**
 * 货源列表的空视图：加到列表所在的容器中，只加一次
 */
public class GoodSourceEmptyViewHelper {

    public static View addEmptyView(ViewGroup container) {
        // The id is set before the view is added, which is what lets this lookup find it on later
        // calls.
        View emptyView = container.findViewById(R.id.empty_view1);
        if (emptyView == null) {
            TextView textView = new TextView(container.getContext());
            textView.setId(R.id.empty_view1);
            textView.setGravity(Gravity.CENTER);
            textView.setText("暂无货源");
            container.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView = textView;
        }
        return emptyView;
    }
}
