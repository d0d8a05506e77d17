/*
 * Hosts two goods-source tabs, setup and find, in one container and switches between them with a
 * radio group. MyFragmentAdapter's constructor adds both fragments or reuses restored ones. Each
 * checked-radio change then shows the matching fragment and hides the other in one transaction. On
 * first creation the find tab is checked, which triggers the first show.
 */
package com.welvivik.driverapp.modules.source;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.utils.StatusBarUtil;
import com.welvivik.foundation.base.BaseActivity;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.umeng.UmengAgent;

public class GoodsSourceTabActivity extends BaseActivity {

    private RadioGroup radiogroup1;
    private MyFragmentAdapter myFragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.source_activity);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        radiogroup1 = (RadioGroup) findViewById(R.id.radiogroup1);
        // The listener reads myFragmentAdapter, so no radio may be checked before the adapter is
        // assigned below.
        radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                myFragmentAdapter.show(checkedId);
            }
        });

        myFragmentAdapter = new MyFragmentAdapter();

        // Checking here fires the listener, which shows the find tab and hides the setup tab.
        if (savedInstanceState == null) {
            radiogroup1.check(MyFragmentAdapter.TAB_FIND);
        }

        //状态栏--白底黑字
        StatusBarUtil.setLightStatusBar(this, true);
    }

    /**
     * Fragments are keyed by radio button id, so a checkedId maps directly to its fragment.
     */
    private class MyFragmentAdapter {
        public static final int TAB_SETUP = R.id.radioButton_tab_setup;//配货
        public static final int TAB_FIND = R.id.radioButton_tab_find;//找货
        private SparseArray<BaseFragment> dic;

        /**
         * Both tab fragments are added to container1 in one transaction and get the same intent
         * extras bundle. Until show() runs, both are visible. A recreated activity keeps the ones
         * the fragment manager restored.
         */
        public MyFragmentAdapter() {
            dic = new SparseArray<BaseFragment>();
            dic.put(TAB_SETUP, new GoodsSourceTab_Setup_Fragment());
            dic.put(TAB_FIND, new GoodsSourceTab_Find_Fragment());
            Bundle bundle = null;
            if (getIntent() != null) {
                bundle = getIntent().getExtras();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < dic.size(); i++) {
                BaseFragment fragment = dic.get(dic.keyAt(i));
                // Fragments are tagged with their class's simple name. After recreation the
                // fragment manager's copy replaces the fresh instance and is not added again.
                BaseFragment restored = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
                if (restored != null) {
                    dic.setValueAt(i, restored);
                    continue;
                }
                if (bundle != null) {
                    fragment.setArguments(bundle);
                }
                fragmentTransaction.add(R.id.container1, fragment, fragment.getClass().getSimpleName());
            }
            fragmentTransaction.commit();
        }

        /**
         * Each registered fragment is either shown or hidden, so exactly one is visible when tabID
         * matches a key; an unknown id hides both.
         */
        public void show(int tabID) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < dic.size(); i++) {
                int key = dic.keyAt(i);
                if (key == tabID) {
                    // Only the setup tab records an analytics event when it is shown.
                    if (key == TAB_SETUP) {//配货Fragment
                        UmengAgent.onEvent(GoodsSourceTabActivity.this,"huoyuan_1", "点击【配货】");//友盟事件统计
                    }
                    fragmentTransaction.show(dic.get(key));
                } else {
                    fragmentTransaction.hide(dic.get(key));
                }
            }
            fragmentTransaction.commit();
        }
    }
}
