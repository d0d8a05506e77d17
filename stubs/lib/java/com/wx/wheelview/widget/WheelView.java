/*
 * Stand-in for com.wx.wheelview (WheelView library, not served): a list that shows three rows, keeps the middle
 * row as the selected one (snapping to it when a scroll stops, or moving a tapped row there), draws the selected
 * row in the style's selected colour and size, and with the Holo skin frames it with two lines.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

/**
 * A ListView measured exactly three 45dp rows tall and padded by one row above and below, so
 * select can scroll any item into the middle row; setWheelData, a tap, or the row crossing the
 * middle when scrolling stops each call select. setWheelAdapter must come before setWheelData, and
 * the adapter's getView restyles each row through styleItem.
 */
public class WheelView extends ListView {

    /**
     * The library also has a Common skin; this stub has only None and Holo.
     */
    public enum Skin {None, Holo}

    public static class WheelViewStyle {
        public int backgroundColor = -1;
        public int holoBorderColor = -1;
        public int textColor = -1;
        public int selectedTextColor = -1;
        /** sp */
        public int textSize = -1;
        public int selectedTextSize = -1;
    }

    /**
     * Fixed here, while the library sets the row count with setWheelSize.
     */
    private static final int WHEEL_SIZE = 3;

    private final int itemHeight;
    private final Paint borderPaint = new Paint();
    private WheelViewStyle style = new WheelViewStyle();
    private Skin skin = Skin.None;
    private BaseWheelAdapter adapter;
    private int currentPosition;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        // one row of padding above and below lets the first and last items reach the middle row
        setPadding(0, itemHeight, 0, itemHeight);
        setClipToPadding(false);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snapToMiddle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * WHEEL_SIZE, MeasureSpec.EXACTLY));
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        if (style.backgroundColor != -1) {
            setBackgroundColor(style.backgroundColor);
        }
        invalidateViews();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setWheelAdapter(BaseWheelAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public void setWheelData(List<?> list) {
        adapter.setData(list);
        select(0);
    }

    /** Index of the item in the middle row. */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Row height, style colours and sizes, called by BaseWheelAdapter for each row it makes. */
    public void styleItem(View view, int position) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        } else {
            lp.height = itemHeight;
        }
        TextView text = findText(view);
        if (text == null) {
            return;
        }
        boolean selected = position == currentPosition;
        int color = selected ? style.selectedTextColor : style.textColor;
        int size = selected ? style.selectedTextSize : style.textSize;
        if (color != -1) {
            text.setTextColor(color);
        }
        if (size != -1) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = findText(group.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private void select(int position) {
        currentPosition = position;
        // the row at the top of the padding is the middle one
        setSelectionFromTop(position, itemHeight);
        invalidateViews();
    }

    private void snapToMiddle() {
        int middle = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= middle && child.getBottom() > middle) {
                select(getFirstVisiblePosition() + i);
                return;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.Holo) {
            borderPaint.setColor(style.holoBorderColor == -1 ? 0x22AAAAAA : style.holoBorderColor);
            borderPaint.setStrokeWidth(2);
            canvas.drawLine(0, itemHeight, getWidth(), itemHeight, borderPaint);
            canvas.drawLine(0, itemHeight * 2, getWidth(), itemHeight * 2, borderPaint);
        }
    }
}
