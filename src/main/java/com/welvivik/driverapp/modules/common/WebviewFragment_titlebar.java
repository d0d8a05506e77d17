/*
 * Puts WebviewFragment's web content in a vertical LinearLayout below a TitleBarView that has no
 * back button. getTitlebar returns that bar to whoever asks for the title bar.
 * setShowWebViewTitle(true) is turned on before the parent builds its view.
 */
package com.welvivik.driverapp.modules.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvivik.driverapp.widget.TitleBarView;

/**
 * A {@link WebviewFragment} with a title bar of its own (for hosts without one, e.g. a tab of the main screen);
 * the bar shows the page's title.
 */
public class WebviewFragment_titlebar extends WebviewFragment {

    private LinearLayout layout;
    private TitleBarView titleBarView;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is built once and reused. Later calls return the same views without calling
        // the parent's onCreateView again.
        if (layout == null) {
            titleBarView = new TitleBarView(getContext());
            titleBarView.enableBackButton(false);
            setShowWebViewTitle(true);
            View webContent = super.onCreateView(inflater, container, savedInstanceState);
            layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(titleBarView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // A height of 0 with weight 1 lets the web content take all the height left below the
            // bar.
            layout.addView(webContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return layout;
    }

    @Override
    public TitleBarView getTitlebar() {
        return titleBarView;
    }
}
