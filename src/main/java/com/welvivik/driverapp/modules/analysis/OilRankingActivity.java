/*
 * Title-bar activity that shows OilRankingFragment and logs an analytics event when first opened.
 */
package com.welvivik.driverapp.modules.analysis;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.utils.UmengUtils;

public class OilRankingActivity extends TitlebarActivity {
    private OilRankingFragment mOilRankingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the restored fragment is kept, so no event is logged, no second
        // fragment is added, and the field stays null.
        if (savedInstanceState == null) {
            UmengUtils.onEvent(getActivity(), "xingcheng_1", "点击【油耗排行榜】");
            mOilRankingFragment = new OilRankingFragment();
            showFragment(mOilRankingFragment, false);
        }
    }
}
