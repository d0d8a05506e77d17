/*
 * Renders a layout resource into a Bitmap for use as a marker image. The private find does a
 * depth-first search for the first view of a class, and getBitmapWithImage uses it to reach the
 * text and image views.
 */
package com.welvivik.zh_map.map.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class Utils {

    /**
     * Draws a marker from a layout: the first TextView in it gets the text (and the colour, unless
     * -1), the first ImageView the image. The layout is measured at its wrapped size.
     */
    public static Bitmap getBitmapWithImage(Context context, String text, int textColor, int layoutRes, int imageRes) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        TextView textView = find(view, TextView.class);
        if (textView != null) {
            textView.setText(text);
            if (textColor != -1) {
                textView.setTextColor(textColor);
            }
        }
        ImageView imageView = find(view, ImageView.class);
        // An imageRes of 0 leaves the layout's own image in place.
        if (imageView != null && imageRes != 0) {
            imageView.setImageResource(imageRes);
        }
        // UNSPECIFIED lets the view take its wrapped content size with no bound. layout must
        // follow measure so that draw has positions to paint at.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max(1, …) keeps a layout that measures 0 wide or high from reaching createBitmap
        // with a zero size, which it rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is tested before its children, so a root of the wanted type wins.
        // Children are searched in index order, depth first, and the first match at any depth ends
        // the search.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
