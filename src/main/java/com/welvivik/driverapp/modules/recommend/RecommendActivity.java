/*
 * Hosts the recommendation web page. On first creation it records an analytics point and shows a
 * new RecommendFragment; on recreation it reuses the restored fragment. While that fragment is
 * attached, key presses go to it.
 */
package com.welvivik.driverapp.modules.recommend;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.common.logic.CommonWebRequest;

public class RecommendActivity extends TitlebarActivity {


    private RecommendFragment recommendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a first launch, so the analytics point is recorded once. After
        // recreation the shown fragment is looked up instead of a second one being created.
        if(savedInstanceState == null) {
            CommonWebRequest.burypoint(getContext(),"2");
            recommendFragment = new RecommendFragment();
            showFragment(recommendFragment,false);
        } else {
            recommendFragment = (RecommendFragment) getCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once key handling is delegated, the fragment's answer is returned as is and the
        // activity's own handling is skipped.
        if(recommendFragment!= null &&
                recommendFragment.isAdded()){
            return recommendFragment.onKeyDown(keyCode,event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
