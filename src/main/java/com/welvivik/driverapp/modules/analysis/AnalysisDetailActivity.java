/*
 * Shows one trip's details as two tabs, a data page and a track page, held in one container and
 * toggled by a RadioGroup through MyTabAdapter. tripId and tripDate come from the launching
 * intent: the whole extras bundle is handed to both tab fragments, and the two values also go into
 * the share link. A title-bar button opens ShareHelper, which also receives this activity's
 * results and configuration changes.
 */
package com.welvivik.driverapp.modules.analysis;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.utils.StatusBarUtil;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.base.BaseActivity;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.foundation.umeng.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class AnalysisDetailActivity extends BaseActivity implements IAnalysisDetailView {
    private static final String TAG = "AnalysisDetailActivity";

    private RadioGroup radiogroup1;
    private TitleBarView titlebarview1;
    private MyTabAdapter mMyTabAdapter;


    private ShareHelper mShareHelper;

    /**
     * Share callbacks: only onResult shows a message, and only while the activity is still
     * available.
     */
    ShareHelper.CustomShareListener2 CustomShareListener2 = new ShareHelper.CustomShareListener2() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            super.onStart(platform);
            LogUtil.d(TAG, "ShareHelper callback onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.d(TAG, "ShareHelper callback onResult " + platform);
            if (getActivity() != null) {
                alert("分享成功");
                LogUtil.d(TAG, "ShareHelper callback  分享成功");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            super.onCancel(platform);
            LogUtil.d(TAG, "ShareHelper callback onCancel");
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to ShareHelper after the base handling.
        ShareHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_analysis_detail_layout);
        UmengUtils.onEvent(getActivity(), "xingcheng_3", "点击【行程分析详情】");
        Intent intent = getIntent();

        String tripDate = intent.getStringExtra("tripDate");
        String tripId = intent.getStringExtra("tripId");

        titlebarview1 = (TitleBarView) findViewById(R.id.titlebarview1);
        titlebarview1.setRightImageButton(R.drawable.ic_share_black, OnShareClick);
        titlebarview1.setTitle("行程详情");

        radiogroup1 = (RadioGroup) findViewById(R.id.radiogroup1);

        // The listener uses mMyTabAdapter, which is only assigned a few lines below, so it must
        // not receive a check change before that assignment.
        radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                mMyTabAdapter.showTab(checkedId);
            }
        });

        // Building the adapter either finds the restored fragments or creates and adds new ones.
        mMyTabAdapter = new MyTabAdapter();
        // After recreation the fragment manager brings back which fragment was hidden or shown, so
        // the data tab is forced only on a fresh start.
        if (savedInstanceState == null) {
            //默认显示第一个
            mMyTabAdapter.showTab(MyTabAdapter.TAB_ID_TRIP_DATA);
        }

        // The values are inserted without URL encoding, and a missing extra becomes the text
        // "null"; for example, tripId "42" gives a query that begins "?tripId=42&tripDate=".
        String url = String.format("%s/hys-tripShare/details.html?tripId=%s&tripDate=%s", "http://h5host.example:18080/driverh5", tripId, tripDate);
        mShareHelper = new ShareHelper(this, "重卡汇-行程分析", "驾驶分析、油耗分析，一切尽在掌握！", url, R.mipmap.ic_share_driver, CustomShareListener2);

        StatusBarUtil.setLightStatusBar(this, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mShareHelper is created in onCreate, so it already exists when a configuration change
        // arrives.
        mShareHelper.onConfigurationChanged(newConfig);
    }

    /**
     * The listener is created with the activity, but it can only be clicked after onCreate has
     * assigned mShareHelper.
     */
    private View.OnClickListener OnShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mShareHelper.open();
        }
    };

    @Override
    public TitleBarView getTitleBarView() {
        return titlebarview1;
    }

    /**
     * Owns the two tab fragments, which are tagged with their class simple names, and switches
     * between them in the shared container.
     */
    private class MyTabAdapter {
        /**
         * Radio-button resource IDs, matched against the checkedId delivered by the RadioGroup.
         */
        public static final int TAB_ID_TRIP_DATA = R.id.raidobutton_data;
        public static final int TAB_ID_TRIP_MAP = R.id.radiobutton_track;

        private TripDataFragment mTripDataFragment;
        private TripTrackFragment mTripTrackFragment;

        public MyTabAdapter() {
            // A recreated activity gets both fragments back from the fragment manager: they are kept.
            mTripDataFragment = (TripDataFragment) getSupportFragmentManager().findFragmentByTag(TripDataFragment.class.getSimpleName());
            mTripTrackFragment = (TripTrackFragment) getSupportFragmentManager().findFragmentByTag(TripTrackFragment.class.getSimpleName());
            // Restored fragments are reused only when both are found; otherwise two new ones are
            // created and added.
            if (mTripDataFragment != null && mTripTrackFragment != null) {
                return;
            }
            mTripDataFragment = new TripDataFragment();
            mTripTrackFragment = new TripTrackFragment();
            // Both tabs get the same extras, including tripId and tripDate, which TripDataFragment
            // reads.
            if (getIntent() != null && getIntent().getExtras() != null) {
                mTripDataFragment.setArguments(getIntent().getExtras());
                mTripTrackFragment.setArguments(getIntent().getExtras());
            }


            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Track is added before data, so data is on top; both stay visible until showTab hides
            // one in a later transaction.
            fragmentTransaction.add(R.id.container1, mTripTrackFragment, mTripTrackFragment.getClass().getSimpleName());
            fragmentTransaction.add(R.id.container1, mTripDataFragment, mTripDataFragment.getClass().getSimpleName());
            fragmentTransaction.commit();

        }

        /**
         * Uses a single transaction so that one fragment is hidden and the other shown together;
         * an ID matching neither constant leaves the transaction uncommitted and nothing changes.
         */
        public void showTab(int tabID) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (tabID == TAB_ID_TRIP_DATA) {
                fragmentTransaction.hide(mTripTrackFragment);
                fragmentTransaction.show(mTripDataFragment);
                fragmentTransaction.commit();
            } else if (tabID == TAB_ID_TRIP_MAP) {
                // An analytics event is logged only when the track tab is chosen.
                UmengUtils.onEvent(getActivity(), "xingcheng_guiji", "3级_行程轨迹");
                fragmentTransaction.show(mTripTrackFragment);
                fragmentTransaction.hide(mTripDataFragment);
                fragmentTransaction.commit();
            }


        }


    }


}
