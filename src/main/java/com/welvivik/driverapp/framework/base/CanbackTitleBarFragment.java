package com.welvivik.driverapp.framework.base;

/**
 * A fragment of a {@link CanbackTitleBarActivity} that can handle the back press itself.
 */
public class CanbackTitleBarFragment extends TitlebarFragment {

    /** @return true when the fragment consumed the back press (the activity then does nothing). */
    public boolean onFragmentPressedBack() {
        return false;
    }
}
