package com.welvivik.driverapp.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;

/**
 * The title bar: back button, title (or a search field), an optional left text, and up to two
 * texts and two image buttons on the right (ids iv_title_right and iv_title_rightmore).
 */
public class TitleBarView extends LinearLayout {
    private ImageView btnBack;
    private TextView tvLeft;
    private TextView tvTitle;
    private EditText etSearch;
    private TextView tvRight;
    private TextView tvRightMore;
    private ImageView ivRight;
    private ImageView ivRightMore;

    public TitleBarView(Context context) {
        super(context);
        init(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
        LayoutInflater.from(context).inflate(R.layout.widget_titlebar_view, this, true);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        tvLeft = (TextView) findViewById(R.id.tv_title_left);
        tvTitle = (TextView) findViewById(R.id.textview_title);
        etSearch = (EditText) findViewById(R.id.et_title_search);
        tvRight = (TextView) findViewById(R.id.tv_title_right);
        tvRightMore = (TextView) findViewById(R.id.tv_title_rightmore);
        ivRight = (ImageView) findViewById(R.id.iv_title_right);
        ivRightMore = (ImageView) findViewById(R.id.iv_title_rightmore);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
    }

    /** Replaces what the back button does (by default the activity's back press). */
    public void setOnBackButtonClickListener(OnClickListener listener) {
        btnBack.setOnClickListener(listener);
    }

    public void enableBackButton(boolean enable) {
        btnBack.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitle(int titleRes) {
        tvTitle.setText(titleRes);
    }

    public TextView getTextviewTitle() {
        return tvTitle;
    }

    public void setTitleVisibility(boolean visible) {
        tvTitle.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** Text at the left in the back button's place (the app name on the home tab). */
    public void showLeftText(String text) {
        btnBack.setVisibility(GONE);
        tvLeft.setText(text);
        tvLeft.setVisibility(VISIBLE);
    }

    /** A search field in place of the title. */
    public void setEditTextVisibility(boolean visible) {
        etSearch.setVisibility(visible ? VISIBLE : GONE);
        tvTitle.setVisibility(visible ? GONE : VISIBLE);
    }

    public void setEditText(String text) {
        etSearch.setText(text);
    }

    public String getEditText() {
        return etSearch.getText().toString().trim();
    }

    public void showRightText(String text, OnClickListener listener) {
        tvRight.setText(text);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvRight.setOnClickListener(listener);
        tvRight.setVisibility(VISIBLE);
    }

    /** Right text followed by an arrow (a link to another screen). */
    public void showRightTextWithArrow(String text, OnClickListener listener) {
        showRightText(text, listener);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow, 0);
    }

    public void hideRightText() {
        setRightTextVisibility(false);
    }

    public void setRightTextVisibility(boolean visible) {
        tvRight.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showRightMoreText(String text, OnClickListener listener) {
        tvRightMore.setText(text);
        tvRightMore.setOnClickListener(listener);
        tvRightMore.setVisibility(VISIBLE);
    }

    public void setRightMoreTextVisibility(boolean visible) {
        tvRightMore.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The right image button (id iv_title_right). */
    public void showOneRightImageButton(int imageRes, OnClickListener listener) {
        ivRight.setImageResource(imageRes);
        ivRight.setOnClickListener(listener);
        ivRight.setVisibility(VISIBLE);
    }

    public void setRightImageButton(int imageRes, OnClickListener listener) {
        showOneRightImageButton(imageRes, listener);
    }

    /** Both right image buttons: the first in iv_title_rightmore, the second in iv_title_right. */
    public void showTwoRightImageButton(int imageRes1, int imageRes2, OnClickListener listener1, OnClickListener listener2) {
        showOneRightImageButton(imageRes2, listener2);
        ivRightMore.setImageResource(imageRes1);
        ivRightMore.setOnClickListener(listener1);
        ivRightMore.setVisibility(VISIBLE);
    }

    /** Shows or hides the first right image button; returns it. */
    public ImageView setOneRightImageVisibility(boolean visible) {
        ivRight.setVisibility(visible ? VISIBLE : GONE);
        return ivRight;
    }

    /** Shows or hides the second right image button; returns it. */
    public ImageView setMoreRightImageVisibility(boolean visible) {
        ivRightMore.setVisibility(visible ? VISIBLE : GONE);
        return ivRightMore;
    }

    /** Shows or hides the second of the two right image buttons (iv_title_right). */
    public void setTwoRightImageVisibility(boolean visible) {
        setOneRightImageVisibility(visible);
    }
}
