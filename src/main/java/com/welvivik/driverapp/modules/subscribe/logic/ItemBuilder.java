/*
 * Turns a list of SectionItem into a vertical stack of inflated rows, each showing its icon, title
 * and value. Every row gets its own click listener that reports the row's index to one shared
 * OnItemClick.
 */
package com.welvivik.driverapp.modules.subscribe.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;

import java.util.List;

/**
 * Builds a section of rows (icon, title, value); a tap on a row reports its position.
 */
public class ItemBuilder {

    /**
     * An empty list gives an empty section; a null onItemClick leaves the rows tappable but
     * silent.
     */
    public static View buildSection_carInfo(Context context, LayoutInflater inflater, ViewGroup parent,
                                            List<SectionItem> items, final OnItemClick onItemClick) {
        LinearLayout section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            SectionItem item = items.get(i);
            // The row is inflated against section with attachToRoot false, so the layout params
            // from the XML apply, and it is added by addView below.
            View row = inflater.inflate(R.layout.subscribe_section_item, section, false);
            ((ImageView) row.findViewById(R.id.img_section_icon)).setImageResource(item.iconRes);
            ((TextView) row.findViewById(R.id.tv_section_title)).setText(item.title);
            ((TextView) row.findViewById(R.id.tv_section_value)).setText(item.value);
            // A final copy of i is captured because the anonymous listener can't use the loop
            // variable; e.g. tapping the second of three rows reports 1.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onItemClick(position);
                    }
                }
            });
            section.addView(row);
        }
        return section;
    }

    /**
     * The fields are private but readable by the outer builder, since it is a nested class.
     */
    public static class SectionItem {
        private String title;
        private String value;
        private int iconRes;

        public SectionItem(String title, String value, int iconRes) {
            this.title = title;
            this.value = value;
            this.iconRes = iconRes;
        }
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }
}
