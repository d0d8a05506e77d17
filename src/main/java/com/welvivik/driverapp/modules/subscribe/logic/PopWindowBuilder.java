/*
 * Builds a vertical RadioGroup with one RadioButton per option string and passes the tapped text
 * to one listener. createListPop must run before bulid, since bulid reads the items and context it
 * stores.
 */
package com.welvivik.driverapp.modules.subscribe.logic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Builds the option list shown under a filter tab: one row per option; tapping a row (again, too)
 * reports its text.
 */
public class PopWindowBuilder {
    private String[] items;
    private Context context;
    private OnItemCheckedListener onItemCheckedListener;

    public PopWindowBuilder createListPop(String[] items, Context context) {
        this.items = items;
        this.context = context;
        return this;
    }

    public PopWindowBuilder setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
        this.onItemCheckedListener = onItemCheckedListener;
        return this;
    }

    /**
     * Empty items give an empty group; duplicate texts give separate rows that report the same
     * string.
     */
    public RadioGroup bulid() {
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        radioGroup.setBackgroundColor(0xFFFFFFFF);
        // Converts 12 dp to pixels, e.g. density 2.0 gives 24 px on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (final String item : items) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(item);
            radioButton.setGravity(Gravity.CENTER_VERTICAL);
            radioButton.setPadding(padding, padding, padding, padding);
            // A click listener, unlike the group's checked-change callback, also fires when an
            // already checked button is tapped.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so setOnItemCheckedListener works
                    // before or after bulid.
                    if (onItemCheckedListener != null) {
                        onItemCheckedListener.itemCheckedListener(item);
                    }
                }
            });
            radioGroup.addView(radioButton, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return radioGroup;
    }

    public interface OnItemCheckedListener {
        void itemCheckedListener(String value);
    }
}
