package com.welvivik.driverapp.framework.base;

import android.app.Activity;
import android.content.Context;

import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.base.BaseFragment;

/**
 * A fragment shown in a {@link TitlebarActivity}'s container.
 */
public class TitlebarFragment extends BaseFragment {
    /** The hosting title bar activity, set on attach; null when hosted elsewhere. */
    protected TitlebarActivity titlebarActivity;

    @Override
    public void onAttach(Context context) {
        titlebarActivity = context instanceof TitlebarActivity ? (TitlebarActivity) context : null;
        super.onAttach(context);
    }

    /** The hosting title bar activity, or null when hosted elsewhere (or detached). */
    public TitlebarActivity getTitlebarActivity() {
        Activity activity = getActivity();
        return activity instanceof TitlebarActivity ? (TitlebarActivity) activity : null;
    }

    /** The host's title bar, or null. */
    public TitleBarView getTitlebar() {
        TitlebarActivity activity = getTitlebarActivity();
        return activity == null ? null : activity.getTitleBarView();
    }
}
