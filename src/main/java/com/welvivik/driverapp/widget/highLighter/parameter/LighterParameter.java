package com.welvivik.driverapp.widget.highLighter.parameter;

import android.view.View;

import com.welvivik.driverapp.widget.highLighter.shape.OvalShape;

/**
 * One step of a highlight guide: what is highlighted (a view, or a rectangle given as
 * {left, top, width, height} in window pixels), the tip layout shown beside it and which of its
 * views are clickable, the tip's side and the highlight's shape.
 */
public class LighterParameter {
    /** Tip direction: to the left of, to the right of, above or below the highlight. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;

    private View highlightedView;
    private int[] rectPos;
    private int tipLayoutId;
    private int[] tipLayoutOnClickIds;
    private int tipViewRelativeDirection = BOTTOM;
    private OvalShape lighterShape;

    public View getHighlightedView() {
        return highlightedView;
    }

    public int[] getRectPos() {
        return rectPos;
    }

    public int getTipLayoutId() {
        return tipLayoutId;
    }

    public int[] getTipLayoutOnClickIds() {
        return tipLayoutOnClickIds;
    }

    public int getTipViewRelativeDirection() {
        return tipViewRelativeDirection;
    }

    public OvalShape getLighterShape() {
        return lighterShape;
    }

    public static class Builder {
        private final LighterParameter parameter = new LighterParameter();

        public Builder setHighlightedView(View view) {
            parameter.highlightedView = view;
            return this;
        }

        public Builder setRectPos(int[] rectPos) {
            parameter.rectPos = rectPos;
            return this;
        }

        public Builder setTipLayoutId(int layoutId) {
            parameter.tipLayoutId = layoutId;
            return this;
        }

        public Builder setTipLayoutOnClickIds(int[] ids) {
            parameter.tipLayoutOnClickIds = ids;
            return this;
        }

        public Builder setTipViewRelativeDirection(int direction) {
            parameter.tipViewRelativeDirection = direction;
            return this;
        }

        public Builder setLighterShape(OvalShape shape) {
            parameter.lighterShape = shape;
            return this;
        }

        public LighterParameter build() {
            return parameter;
        }
    }
}
