package com.welvivik.foundation.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of every fragment of the app.
 */
public class BaseFragment extends Fragment {

    /** Shows a short message to the user; ignored once the fragment has left its activity. */
    public void alert(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
