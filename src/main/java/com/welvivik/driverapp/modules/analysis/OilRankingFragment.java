/*
 * Web fragment for the fuel-ranking page. It loads the page with the user's URL-encoded token and
 * puts a share button on the activity's title bar that opens ShareHelper with the page URL without
 * the token. The injected JS agent is given a handler that turns two page events into native
 * analytics events. The URL and share helper are prepared in onCreateView, before the base view is
 * built and before onInitData loads the page.
 */
package com.welvivik.driverapp.modules.analysis;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.utils.UrlHelper;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.foundation.umeng.ShareHelper;
import com.welvivik.hybrid.SimpleInjectJsMobileAgent;
import com.welvivik.hybrid.actionhandler.UmengEventHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class OilRankingFragment extends WebviewFragment {
    private static final String TAG = "OilRankingFragment";
    private TitleBarView titileBarView;
    private String url;

    private ShareHelper mShareHelper;

    /**
     * Share callbacks: only onResult gives feedback, and only while the fragment still has an
     * activity.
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

    /**
     * Only the monthly and daily ranking event IDs are forwarded; any other ID, including null, is
     * ignored.
     */
    private UmengEventHandler umengEventHandler = new UmengEventHandler() {
        @Override
        public void onUmengEvent(String eventId, String eventName) {
            if (eventId != null && eventId.equals("xingcheng_paihang_yue")) {
                UmengUtils.onEvent(getActivity(), "xingcheng_paihang_yue", "3级_油耗排行榜_月");
            }
            if (eventId != null && eventId.equals("xingcheng_paihang_ri")) {
                UmengUtils.onEvent(getActivity(), "xingcheng_paihang_ri", "3级_油耗排行榜_日");
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar is looked up in the activity's layout, not the fragment's, so the host
        // must contain a TitleBarView with this ID.
        titileBarView = (TitleBarView) getActivity().findViewById(R.id.titlebarview1);
        titileBarView.setRightImageButton(R.drawable.ic_share_black, OnShareClick);
        String token = MyAppliation.getApplication().getUserInfo().getToken();
        // The token is encoded because it becomes a query value.
        token = UrlHelper.UrlEncode(token);
        url = String.format("%s/hys-fuel/fuel.html?token=%s", "http://h5host.example:18080/driverh5", token);
        // The shared link carries no token.
        String shareUrl = String.format("%s/hys-fuel/fuel.html", "http://h5host.example:18080/driverh5");
        LogUtil.i(TAG, "load fuel ranking page");
        mShareHelper = new ShareHelper(getActivity(), "重卡汇-油耗排行榜", "同车型油耗排名，不比不知道，一比吓一跳。", shareUrl, R.mipmap.ic_share_driver, CustomShareListener2);
        // url has to be set before the base builds the view, since onInitData reads it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private View.OnClickListener OnShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengUtils.onEvent(MyAppliation.getApplication(), "xingcheng_fenxiang", "3级_分享");
            mShareHelper.open();
        }
    };

    @Override
    protected SimpleInjectJsMobileAgent onConfigMobildAgentObject() {
        SimpleInjectJsMobileAgent simpleInjectJsMobileAgent = super.onConfigMobildAgentObject();
        simpleInjectJsMobileAgent.setUmengEventHandler(umengEventHandler);
        return simpleInjectJsMobileAgent;
    }


    @Override
    protected void onInitData(Bundle arguments) {
        loadURL(url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mShareHelper is set in onCreateView, so it exists only once the view has been created.
        mShareHelper.onConfigurationChanged(newConfig);
    }
}
