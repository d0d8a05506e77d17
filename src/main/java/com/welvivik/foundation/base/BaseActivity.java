package com.welvivik.foundation.base;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Base of every activity of the app.
 */
public class BaseActivity extends AppCompatActivity {

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    /** Shows a short message to the user. */
    public void alert(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
