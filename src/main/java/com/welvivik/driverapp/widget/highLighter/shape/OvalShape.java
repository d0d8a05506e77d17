package com.welvivik.driverapp.widget.highLighter.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Cuts the highlight as an oval filling the highlighted rectangle.
 */
public class OvalShape {

    public void draw(Canvas canvas, Paint paint, RectF rect) {
        canvas.drawOval(rect, paint);
    }
}
