/*
 * Shows the intent's imageUrls in a ViewPager, with one full-screen ImageView made per page on
 * demand, and keeps an "n/total" counter in step with the page. Tapping any image closes the
 * screen. Images load through Picasso, from files when flag is 101 and from addresses otherwise.
 * The start page is currentPosition clamped into range.
 */
package com.welvivik.driverapp.modules.common;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welvivik.driverapp.R;
import com.welvivik.foundation.base.BaseActivity;

import java.io.File;

/**
 * Full-screen preview of images, swiped one by one; a tap closes it. Extras: imageUrls (String[]), currentPosition,
 * flag (101: local file paths, 103: web addresses, "empty" for a missing one).
 */
public class PhotoDialogActivity extends BaseActivity {

    public static final int FLAG_LOCAL_FILES = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_dialog);
        // A missing extra becomes an empty array, so the counts and indexes below never see null.
        final String[] imageUrls = getIntent().getStringArrayExtra("imageUrls") == null ? new String[0] : getIntent().getStringArrayExtra("imageUrls");
        // The flag defaults to 0, so any value other than 101 loads the entries as web addresses.
        final boolean localFiles = getIntent().getIntExtra("flag", 0) == FLAG_LOCAL_FILES;
        final TextView tvIndex = (TextView) findViewById(R.id.tv_photo_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_photo);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // This works because instantiateItem returns the ImageView itself as the page key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoDialogActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // position is always within 0..length-1 because getCount returns the array length.
                String image = imageUrls[position];
                if (localFiles) {
                    Picasso.with(PhotoDialogActivity.this).load(new File(image)).into(imageView);
                } else if (!"empty".equals(image)) {
                    Picasso.with(PhotoDialogActivity.this).load(image).into(imageView);
                }
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are removed from the container and not reused.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based; for example, the second of four pages shows "2/4".
                tvIndex.setText(String.format("%s/%s", position + 1, imageUrls.length));
            }
        });
        // The requested page is clamped into range. With 3 images and currentPosition 5, min(5,
        // 2)=2 and max(0, 2)=2, so the counter shows "3/3". With no images, min(x, -1)=-1 becomes
        // 0.
        int current = Math.max(0, Math.min(getIntent().getIntExtra("currentPosition", 0), imageUrls.length - 1));
        viewPager.setCurrentItem(current);
        // The counter is set here rather than left to the listener, which reacts to page changes.
        // An empty array shows "0/0".
        tvIndex.setText(String.format("%s/%s", imageUrls.length == 0 ? 0 : current + 1, imageUrls.length));
    }
}
