package com.welvivik.driverapp.utils;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Makes an edit field turn every letter typed or set into upper case.
 */
public class EdittextLowToUpperTransformation {

    public static void setLowerToUpper(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] withCaps = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, withCaps, 0, filters.length);
        withCaps[filters.length] = new InputFilter.AllCaps();
        editText.setFilters(withCaps);
    }
}
