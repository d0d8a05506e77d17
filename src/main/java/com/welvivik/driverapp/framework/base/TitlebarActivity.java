package com.welvivik.driverapp.framework.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.base.BaseActivity;

/**
 * An activity with a title bar (titlebarview1) above a fragment container (container1).
 */
public class TitlebarActivity extends BaseActivity {
    private TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titlebar_activity);
        setTitleBarView((TitleBarView) findViewById(R.id.titlebarview1));
    }

    public TitleBarView getTitleBarView() {
        return titleBarView;
    }

    /** For subclasses with a layout of their own: the title bar in it. */
    public void setTitleBarView(TitleBarView titleBarView) {
        this.titleBarView = titleBarView;
        if (titleBarView != null) {
            titleBarView.setTitle(getTitle() == null ? "" : getTitle().toString());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleBarView != null) {
            titleBarView.setTitle(title == null ? "" : title.toString());
        }
    }

    /** Shows the fragment in the container, the current one kept on the back stack. */
    public void showFragment(Fragment fragment) {
        showFragment(fragment, true);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack, null);
    }

    /**
     * Replaces the container's fragment by this one; with addToBackStack, back returns to the
     * previous one. Non-null args become the fragment's arguments.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container1, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /** The fragment now shown in the container, or null. */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container1);
    }
}
