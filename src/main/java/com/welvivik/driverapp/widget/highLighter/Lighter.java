/*
 * Lays a guide over an activity: show adds a full-window overlay to the decor view and, once
 * layout has run, shows the first added step. Each step turns its view or rectangle into a
 * rectangle in the overlay's coordinates, which LighterView cuts out of the dim colour, and places
 * the step's tip layout next to it. Taps on the overlay call showStep with the next index or
 * dismiss; listed tip views report their ids to the listener. The step field and the overlay are
 * the shared state between the click handlers and showStep.
 */
package com.welvivik.driverapp.widget.highLighter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvivik.driverapp.widget.highLighter.interfaces.OnTipLayoutClickListener;
import com.welvivik.driverapp.widget.highLighter.parameter.LighterParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A highlight guide over the whole window: the window is dimmed with the background colour except
 * for the highlighted shape, and the step's tip layout is shown beside it. Steps are shown one after
 * another; with auto-next a tap anywhere goes to the next step (the last one closes the guide),
 * otherwise only the tip's clickable views act, through the OnTipLayoutClickListener.
 */
public class Lighter {
    private final Activity activity;
    private final List<LighterParameter> parameters = new ArrayList<LighterParameter>();
    /**
     * ARGB black with alpha 0xB3 of 0xFF, so the page below stays partly visible.
     */
    private int backgroundColor = 0xB3000000;
    private boolean autoNext = true;
    private OnTipLayoutClickListener onTipLayoutClickListener;
    private LighterView lighterView;
    /**
     * The step now shown; the overlay's click handler reads it to choose the next one.
     */
    private int step;

    private Lighter(Activity activity) {
        this.activity = activity;
    }

    public static Lighter with(Activity activity) {
        return new Lighter(activity);
    }

    public Lighter setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public Lighter setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
        return this;
    }

    public Lighter setOnTipLayoutOnClick(OnTipLayoutClickListener listener) {
        onTipLayoutClickListener = listener;
        return this;
    }

    public Lighter addHighlight(LighterParameter parameter) {
        parameters.add(parameter);
        return this;
    }

    public void show() {
        // A non-null overlay means a guide is already up, so a second show doesn't stack another
        // one until dismiss clears it.
        if (parameters.isEmpty() || lighterView != null) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        lighterView = new LighterView(activity);
        // The overlay is clickable, so taps don't reach the activity below; with autoNext off,
        // taps outside the tip's listed views do nothing.
        lighterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoNext) {
                    if (step + 1 < parameters.size()) {
                        showStep(step + 1);
                    } else {
                        dismiss();
                    }
                }
            }
        });
        // Added to the decor view so it covers the whole window, not only the content area.
        decor.addView(lighterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Positions are known only after layout (show() is often called from onCreate).
        lighterView.post(new Runnable() {
            @Override
            public void run() {
                // dismiss may run before this posted task, and a null overlay means the guide is
                // already closed.
                if (lighterView != null) {
                    showStep(0);
                }
            }
        });
    }

    public void dismiss() {
        if (lighterView != null && lighterView.getParent() != null) {
            ((ViewGroup) lighterView.getParent()).removeView(lighterView);
        }
        lighterView = null;
    }

    private void showStep(int index) {
        step = index;
        LighterParameter parameter = parameters.get(index);
        // Removes the previous step's tip before adding this one.
        lighterView.removeAllViews();

        int[] origin = new int[2];
        // Both ways of finding the rectangle give window coordinates, which are then shifted by
        // the overlay's own window origin; e.g. a view at (100, 300) with the overlay at (0, 75)
        // is highlighted at (100, 225).
        lighterView.getLocationInWindow(origin);
        RectF rect;
        int[] pos = parameter.getRectPos();
        // A rectangle of at least four values takes precedence over the view; {10, 20, 100, 50}
        // spans x 10..110 and y 20..70.
        if (pos != null && pos.length >= 4) {
            rect = new RectF(pos[0], pos[1], pos[0] + pos[2], pos[1] + pos[3]);
        } else {
            View view = parameter.getHighlightedView();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            rect = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        }
        rect.offset(-origin[0], -origin[1]);
        lighterView.setHighlight(rect, parameter);

        if (parameter.getTipLayoutId() != 0) {
            View tip = LayoutInflater.from(activity).inflate(parameter.getTipLayoutId(), lighterView, false);
            int[] ids = parameter.getTipLayoutOnClickIds();
            if (ids != null) {
                for (final int id : ids) {
                    View clickable = tip.findViewById(id);
                    if (clickable != null) {
                        clickable.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onTipLayoutClickListener != null) {
                                    onTipLayoutClickListener.onClick(id);
                                }
                            }
                        });
                    }
                }
            }
            int width = lighterView.getWidth();
            int height = lighterView.getHeight();
            // AT_MOST lets the tip wrap its content but no larger than the overlay.
            tip.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            int tipWidth = tip.getMeasuredWidth();
            int tipHeight = tip.getMeasuredHeight();
            // The tip starts centred on the highlight, and the direction then replaces one axis;
            // e.g. centre x 200 and tip width 300 on a 1080-wide overlay give left 50.
            int left = clamp((int) rect.centerX() - tipWidth / 2, width - tipWidth);
            int top = clamp((int) rect.centerY() - tipHeight / 2, height - tipHeight);
            switch (parameter.getTipViewRelativeDirection()) {
                case LighterParameter.LEFT:
                    left = clamp((int) rect.left - tipWidth, width - tipWidth);
                    break;
                case LighterParameter.RIGHT:
                    left = clamp((int) rect.right, width - tipWidth);
                    break;
                case LighterParameter.TOP:
                    top = clamp((int) rect.top - tipHeight, height - tipHeight);
                    break;
                // BOTTOM and any unknown value put the tip just below the highlight.
                default:
                    top = clamp((int) rect.bottom, height - tipHeight);
                    break;
            }
            // The measured size and the two margins pin the tip's top-left corner at (left, top)
            // inside the FrameLayout.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tipWidth, tipHeight);
            params.leftMargin = left;
            params.topMargin = top;
            lighterView.addView(tip, params);
        }
        // Redraws so that onDraw cuts out the new rectangle.
        lighterView.invalidate();
    }

    /**
     * Limits value to 0..max, and a negative max (tip larger than the overlay) gives 0; e.g.
     * clamp(-40, 780) is 0, clamp(900, 780) is 780 and clamp(10, -20) is 0.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    /**
     * The dimmed layer with the highlight cut out of it.
     */
    private class LighterView extends FrameLayout {
        /**
         * CLEAR erases the pixels it covers, which cuts the highlight out of the dim colour.
         */
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private RectF highlight;
        private LighterParameter parameter;

        LighterView(Context context) {
            super(context);
            // FrameLayout skips onDraw by default, and this turns it back on.
            setWillNotDraw(false);
            setClickable(true);
            // A software layer gives the view its own bitmap, so CLEAR leaves a transparent hole
            // there.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void setHighlight(RectF rect, LighterParameter parameter) {
            this.highlight = rect;
            this.parameter = parameter;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(backgroundColor);
            if (highlight != null) {
                // A shape set on the step draws the cut-out itself with clearPaint; without one
                // the whole rectangle is cleared.
                if (parameter.getLighterShape() != null) {
                    parameter.getLighterShape().draw(canvas, clearPaint, highlight);
                } else {
                    canvas.drawRect(highlight, clearPaint);
                }
            }
        }
    }
}
