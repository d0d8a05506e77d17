/*
 * Shows one page per HomeBannerInfo, with each image loaded by Picasso. While there is more than
 * one banner, it turns pages on a timer and keeps an outside row of dot ImageViews in step with
 * the selected page. The caller gives the data through setImageUrlsAndAdapter, links the dots
 * through relevancePoint, and drives the timer with startRoll and stopRoll. The timer also stops
 * when the view leaves the window. The adapter, the roll task and the dot logic all read the
 * shared bannerList.
 */
package com.welvivik.driverapp.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.home.entity.HomeBannerInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The home banner: one page per banner image, rolling to the next page every few seconds, with a
 * row of dots that marks the current page. A tap reports the banner's position.
 */
public class BannerViewPager extends ViewPager {
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final long ROLL_INTERVAL = 3000;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private List<HomeBannerInfo> bannerList = new ArrayList<HomeBannerInfo>();
    private ArrayList<ImageView> dots;
    private OnItemClickListener onItemClickListener;

    /**
     * The task posts itself again after each turn, so it keeps running until stopRoll removes it
     * or the list has one banner or fewer. The modulo wraps the last page back to the first: with
     * 3 banners, page 2 goes to (2+1)%3 = 0.
     */
    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            if (bannerList.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % bannerList.size(), true);
                postDelayed(this, ROLL_INTERVAL);
            }
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dots follow every page change, whether it comes from a swipe, the roll task or a
        // direct setCurrentItem.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    public void setImageUrlsAndAdapter(List<HomeBannerInfo> list) {
        // A new adapter is set each time, so the pager rebuilds all its pages. Null becomes an
        // empty list, so getCount and the roll task never see null.
        bannerList = list == null ? new ArrayList<HomeBannerInfo>() : list;
        setAdapter(new BannerAdapter());
    }

    /**
     * Links the dots (one per banner) to the pages.
     */
    public void relevancePoint(ArrayList<ImageView> dotsList) {
        dots = dotsList;
        // Marks the dot for the page already showing, because no page change will fire for it.
        showDot(getCurrentItem());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void startRoll() {
        // Removing any pending task first stops a repeated call from queueing a second task and
        // doubling the turning speed.
        removeCallbacks(rollTask);
        if (bannerList.size() > 1) {
            postDelayed(rollTask, ROLL_INTERVAL);
        }
    }

    public void stopRoll() {
        removeCallbacks(rollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRoll();
        // Without this, the posted task would keep holding the view and turning pages after it
        // leaves the window.
        super.onDetachedFromWindow();
    }

    private void showDot(int position) {
        if (dots == null) {
            return;
        }
        for (int i = 0; i < dots.size(); i++) {
            // Marks exactly one dot as selected. If there are fewer dots than pages, a page past
            // the last dot marks none.
            dots.get(i).setImageResource(i == position ? R.drawable.img_select : R.drawable.img_normal);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(position);
            Picasso.with(getContext()).load(bannerList.get(position).getImgPath())
                    .placeholder(R.mipmap.img_vp_nomal)
                    .error(R.mipmap.img_vp_nomal)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // position is the banner's index in bannerList, fixed when the page was
                        // created.
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
