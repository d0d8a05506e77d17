/*
 * Hosts two login modes as tabs: a ViewPager fed by MyAdapter from mTitleList and mViewList,
 * linked to a TabLayout so each tab shows its page title. onCreate registers the activity on the
 * event bus (onDestroy unregisters it), wires the register link and records an analytics event
 * when the phone-login tab is chosen. It checks for an app update only when launched with
 * IS_FROM_SPLASH_LOGIN set to true. A QuickLoginEvent switches to the phone page and pre-fills it
 * with the event's mobile number. Pressing back releases the update manager if one was created.
 */
package com.welvivik.driverapp.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.user.beans.QuickLoginEvent;
import com.welvivik.driverapp.utils.StatusBarUtil;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.foundation.base.BaseActivity;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.example.updatelibrary.AppInfo;
import com.example.updatelibrary.FileBreakpointLoadManager;
import com.example.updatelibrary.UpdateDialogActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView mTvRegist;

    /**
     * Starts RegistActivity on top of this one, so the login screen stays in the back stack.
     */
    View.OnClickListener OnRegistClick = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
            LoginActivity.this.startActivity(intent);
        }
    };

    /**
     * The two lists are index-aligned: the title at position i labels the fragment at position i,
     * and MyAdapter reads both by the same position.
     */
    private List<String> mTitleList = new ArrayList<>();//页卡标题集合
    private List<Fragment> mViewList = new ArrayList<>();//页卡视图集合

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EventBusManager.register(this);
        Log.i(TAG, "login");
        mViewPager = (ViewPager) findViewById(R.id.login_vp);
        mTabLayout = (TabLayout) findViewById(R.id.login_tab);
        mTvRegist = (TextView) findViewById(R.id.login_tv_regist);
        mTvRegist.setOnClickListener(OnRegistClick);

        // 初始化标题数据
        mTitleList = new ArrayList<>();
        mTitleList.add("账号密码登录");
        mTitleList.add("手机快捷登录");
        // 初始化页面数据
        mViewList = new ArrayList<>();
        mViewList.add(new AccountFragment());
        mViewList.add(new PhoneNumberFragment());

        // The adapter is set before setupWithViewPager so the tabs can be built from getPageTitle.
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

        // ViewPager和TabLayout关联到一起，默认标题为title数组内容index
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                CharSequence tag = tab.getText();

                // The match is made on the tab text, so this analytics event depends on the title
                // string added to mTitleList above staying the same.
                if (tag != null && tag.equals("手机快捷登录")) {
                    LogUtil.i(TAG, "OnTabSelectedListener tab : " + "手机快捷登录");

                    UmengUtils.onEvent(getActivity(), "denglu_1", "点击【手机快捷登录】");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The null checks guard getExtras. The update check runs only when the key is present and
        // true; an absent key or a false value skips it.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("IS_FROM_SPLASH_LOGIN")) {
                boolean mIsFromSplash = getIntent().getExtras().getBoolean("IS_FROM_SPLASH_LOGIN", false);
                if (mIsFromSplash) {
                    checkAppUpdate();
                }
            }
        }
        StatusBarUtil.setLightStatusBar(this, true);
    }

    /**
     * Stays null unless checkAppUpdate has run, which is why onKeyDown checks it before recycling.
     */
    public FileBreakpointLoadManager fileBreakpointLoadManager;

    /**
     * Builds the manager and asks it to compare versions. When a newer version is reported,
     * prepareUpdate opens UpdateDialogActivity with the AppInfo. The no-update and error callbacks
     * do nothing.
     */
    public void checkAppUpdate() {
        fileBreakpointLoadManager = new FileBreakpointLoadManager(getActivity(),
                "http://upgrade.example:5247/v1/app_version_update", getActivity().getPackageName(), 10150);
        fileBreakpointLoadManager.checkAppVersion(new FileBreakpointLoadManager.OnCheckAppVersionLinstener() {
            @Override
            public void prepareUpdate(AppInfo appInfo) {
                getActivity().startActivity(new Intent(getActivity(), UpdateDialogActivity.class).putExtra("appInfo", appInfo));
            }

            @Override
            public void noNewVersions() {

            }

            @Override
            public void error() {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus stops delivering events to a destroyed
        // activity.
        EventBusManager.unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key triggers the recycle. The key still goes to super, so normal back
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fileBreakpointLoadManager != null) {
                fileBreakpointLoadManager.recycle();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 快捷登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuickLoginEvent(QuickLoginEvent event) {
        Log.i("mytest", "OrderUploadSuccessEvent");
        // Moves the pager to index 1, the phone quick-login page.
        mViewPager.setCurrentItem(1);
        // 重建后显示的是恢复的页面（ViewPager 以此标签加入），不是 mViewList 里新建的
        Fragment shown = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.login_vp + ":1");
        PhoneNumberFragment phoneNumberFragment = (PhoneNumberFragment) (shown != null ? shown : mViewList.get(1));
        phoneNumberFragment.setAccount(event.getMobile());
        phoneNumberFragment.setFocusPwd();
    }

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for
         * that position. After recreation the restored fragment is shown instead of this list
         * entry.
         */
        @Override
        public Fragment getItem(int position) {
            return mViewList.get(position);
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        //ViewPager与TabLayout绑定后，这里获取到PageTitle就是Tab的Text
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }

    }
}
