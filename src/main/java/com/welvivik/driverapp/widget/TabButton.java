/*
 * A tab built in code: a centred 14sp label takes its text from the XML android:text attribute,
 * and a hidden 8dp red dot sits near the label's top right. setSelect changes the view's selected
 * state and the label colour together, and the constructor calls it so each tab starts unselected.
 */
package com.welvivik.driverapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;

/**
 * A bottom tab of MainActivity: its label (android:text) and a red point at the label's top
 * right. The selected tab shows its label in the pressed colour.
 */
public class TabButton extends FrameLayout {
    private TextView textView;
    private View redPoint;

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads only android:text from the XML; the array is recycled as soon as the text is read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();

        textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        int size = dp(8);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(ContextCompat.getColor(context, R.color.text_red_color));
        redPoint = new View(context);
        // A resource id lets the dot be found with findViewById.
        redPoint.setId(R.id.home_tab_red_point);
        redPoint.setBackgroundDrawable(dot);
        redPoint.setVisibility(GONE);
        // With centre gravity, FrameLayout adds leftMargin to the centred position and subtracts
        // bottomMargin, so the dot sits 22dp right of and 14dp above the tab's centre.
        LayoutParams dotParams = new LayoutParams(size, size, Gravity.CENTER);
        // Just right of and above the label.
        dotParams.leftMargin = dp(22);
        dotParams.bottomMargin = dp(14);
        addView(redPoint, dotParams);
        setSelect(false);
    }

    public void showRedPoint(boolean show) {
        redPoint.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSelect(boolean select) {
        // setSelected updates any state-list backgrounds; the label colour is set directly from
        // the two colour resources.
        setSelected(select);
        textView.setTextColor(ContextCompat.getColor(getContext(), select ? R.color.tab_text_pressed_color : R.color.desc_text_color));
    }

    /**
     * The cast rounds down: for example, 22dp at density 2.625 is 57.75, giving 57 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
