/*
 * Builds a vertical list view through a Builder: the builder collects an optional heading, rows
 * and a click listener, and build inflates the heading followed by one row view per item in the
 * order the items were added. Each row's click handler reads the builder's listener field at tap
 * time, so a listener set after build still takes effect, while the icon choice is fixed when
 * build runs. One builder can build several views; each gets new row views over the same
 * SectionItem objects.
 */
package com.welvivik.driverapp.widget.section;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of rows, each a title, a value and an optional icon on the right. Built with
 * {@link Builder}; tapping a row hands its {@link SectionItem} to the builder's listener.
 */
public class SectionView extends LinearLayout {

    /**
     * Gets the same SectionItem object that was added, so its tag comes back exactly as the caller
     * passed it.
     */
    public interface OnItemClick {
        void onItemClick(SectionItem item);
    }

    /**
     * Plain holder filled by addItem; title, content and imageRes are read only while build runs,
     * so changing them afterwards does not update an existing row.
     */
    public static class SectionItem {
        public String title;
        public String content;
        /**
         * Drawable shown at the row's end; 0 for none.
         */
        public int imageRes;
        /**
         * Any value the caller wants back on a click (for example a phone number).
         */
        public Object tag;
    }

    public SectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public static class Builder {
        private String title;
        private boolean imageGone;
        private OnItemClick onItemClick;
        private final List<SectionItem> items = new ArrayList<>();

        /**
         * A null title shows the rows without a heading.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Hides the icons of every row.
         */
        public Builder setImageGone(boolean imageGone) {
            this.imageGone = imageGone;
            return this;
        }

        public Builder setOnItemClick(OnItemClick onItemClick) {
            this.onItemClick = onItemClick;
            return this;
        }

        /**
         * The short forms pass imageRes 0, which means no icon, and a null tag.
         */
        public Builder addItem(String title, String content) {
            return addItem(title, content, 0, null);
        }

        public Builder addItem(String title, String content, int imageRes) {
            return addItem(title, content, imageRes, null);
        }

        public Builder addItem(String title, String content, int imageRes, Object tag) {
            SectionItem item = new SectionItem();
            item.title = title;
            item.content = content;
            item.imageRes = imageRes;
            item.tag = tag;
            items.add(item);
            return this;
        }

        public View build(Context context) {
            SectionView sectionView = new SectionView(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            if (title != null) {
                // Inflated against sectionView without attaching, so the layout's parameters
                // resolve for a LinearLayout parent, then added by hand; the layout's root must be
                // a TextView or the cast fails.
                TextView titleView = (TextView) inflater.inflate(R.layout.section_view_title, sectionView, false);
                titleView.setText(title);
                sectionView.addView(titleView);
            }
            // Rows appear in insertion order, after the heading; the same item added twice gives
            // two rows.
            for (final SectionItem item : items) {
                View row = inflater.inflate(R.layout.section_view_item, sectionView, false);
                ((TextView) row.findViewById(R.id.section_item_title)).setText(item.title);
                ((TextView) row.findViewById(R.id.section_item_content)).setText(item.content);
                ImageView imageView = (ImageView) row.findViewById(R.id.section_item_image);
                // imageGone overrides any icon; a row with imageRes 0 hides its icon even when
                // imageGone is false.
                if (imageGone || item.imageRes == 0) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setImageResource(item.imageRes);
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClick != null) {
                            onItemClick.onItemClick(item);
                        }
                    }
                });
                sectionView.addView(row);
            }
            return sectionView;
        }
    }
}
