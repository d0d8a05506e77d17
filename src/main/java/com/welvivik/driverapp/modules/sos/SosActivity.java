/*
 * Builds a three-tab emergency-number screen whose tab strip and pager are inflated into the
 * title-bar container. One SosFragment is created per tab title, with a type argument equal to its
 * 1-based index. The pager adapter serves those fragments and titles from two parallel lists.
 * Selecting a tab sends an analytics event chosen by the tab's title.
 */
package com.welvivik.driverapp.modules.sos;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.utils.UmengUtils;

import java.util.ArrayList;

/**
 * SOS Activity
 */
public class SosActivity extends TitlebarActivity {
    private TabLayout tab_sos;
    private ViewPager vp_sos;
    private LinearLayout rootView;
    /**
     * The lists run in parallel: fragments.get(i) belongs to titleList.get(i), and the adapter
     * expects both to be filled before it is set.
     */
    private ArrayList<SosFragment> fragments;
    private ArrayList<String> titleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        FrameLayout container = (FrameLayout) findViewById(R.id.container1);
        // The layout is inflated with a null parent and then added to the container frame by hand.
        rootView = (LinearLayout) View.inflate(this, R.layout.activity_sos, null);
        container.addView(rootView);
        tab_sos = (TabLayout) rootView.findViewById(R.id.tab_sos);
        vp_sos = (ViewPager) rootView.findViewById(R.id.vp_sos);
        titleList = new ArrayList<>();
        titleList.add("常用");
        titleList.add("救援");
        titleList.add("保险公司");

        fragments = new ArrayList<>();
        // Each fragment's type is its position plus one, so the three titles map to types 1, 2 and
        // 3 in list order. Reordering the titles changes which data each tab requests.
        for (int i = 0; i < titleList.size(); i++) {
            SosFragment sosFragment = new SosFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", String.valueOf(i + 1));
            sosFragment.setArguments(bundle);
            fragments.add(sosFragment);
        }

        vp_sos.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // Tab labels come from getPageTitle, so the text compared in the listener below matches
        // the titleList entries.
        tab_sos.setupWithViewPager(vp_sos);
        tab_sos.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Titles are compared as exact strings, so a renamed tab title silently stops its
                // event from being sent.
                CharSequence title = tab.getText();
                if(title!=null) {
                    if (title.equals("救援")) {
                        UmengUtils.onEvent(getActivity(), "hujiu_jiuyuan", "2级_救援");
                    }
                    if (title.equals("保险公司")) {
                        UmengUtils.onEvent(getActivity(), "hujiu_baoxian", "2级_保险");
                    }
                    if (title.equals("常用")) {
                        UmengUtils.onEvent(getActivity(), "hujiu_changyong", "2级_常用");
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

}
