/*
 * Shows a safety-score web page for the current user's vehicle. On first view creation it builds a
 * FrameLayout holding an XWebView, posts the user's token to fetch the profile, then loads the
 * page with the car VIN as a query parameter. If the web view reports a load error, an ErrorView
 * is laid over it and its button closes the activity. The hosting activity sends key events to
 * onKeyDown, which drives Back through the web history.
 */
package com.welvivik.driverapp.modules.analysis;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.widget.ErrorView;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.hybrid.IXWebViewListener;
import com.welvivik.hybrid.XWebView;
import com.welvivik.hybrid.XWebViewListener;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.JsonBodyBuilder;
import com.welvivik.oknet2.RequestBuilder;

public class AnalysisFragment2 extends BaseFragment {

    /**
     * The base page address; getUserInfo appends "?vin=" and the VIN.
     */
    private String rootUrl="http://203.0.113.10/http/safetyscore.html";

    private XWebView mWebView;
    private ViewGroup rootView;

    private ErrorView errorView;

    /**
     * Any load error switches to the error view before the base listener's own handling runs.
     */
    private IXWebViewListener mXWebViewListener = new XWebViewListener() {
        @Override
        public void onReceiveError(int errorCode, String description, String failingUrl) {
            showErrorView();
            super.onReceiveError(errorCode, description, failingUrl);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept when the view is recreated, so the web view and its loaded page survive
        // and the profile request is sent only once.
        if (rootView == null) {
            LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mWebView = new XWebView(getActivity(), null, true);

            mWebView.setLayoutParams(paramsLinear);
            rootView = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(params);
            // The web view goes in first, so an error view added later sits above it.
            rootView.addView(mWebView, paramsLinear);

            mWebView.setWebViewListerner(mXWebViewListener);
            getUserInfo();
        }
        return rootView;
    }


    private void getUserInfo() {
        String token = UserInfoManager.getCurrentUserBaseInfo().getToken();
        String json = new JsonBodyBuilder().put("token", token).build();
        String url = URLs.USER_GET_USERINFO;
        RequestBuilder.with(getActivity())
                .URL(url)
                .body(json)
                .onSuccess(new CommonCallback<UserBean>(UserBean.class) {
                    @Override
                    public void onSuccess(UserBean userBean, CommonMessage commonMessage, String allResponseString) {
                        // The reply can come after the fragment has left its activity; in that
                        // case it is dropped.
                        if (getActivity() != null) {
                            if (userBean == null) {
                                alert("获取用户信息失败");
                            } else {
                                String url = rootUrl + "?vin=" + userBean.getCarVin();
                                LogUtil.i("Analysis", "url : " + userBean.getCarVin());
                                mWebView.loadUrl(url);
                            }
                        }
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                        return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                    }
                }).excute();

    }



    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * 显示errorView页面
     */
    private void showErrorView() {
        // Created once and reused; later errors only restyle it and toggle visibility.
        if (errorView == null) {
            errorView = new ErrorView(getContext());
            errorView.setOnConfirmButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(errorView, params);
        }
        setErrorViewStyle();
        // The web view is hidden, not removed, while the error view is shown.
        mWebView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置错误页的显示样式
     */
    private void setErrorViewStyle() {
        if (errorView != null) {
            errorView.setNoNetworkState();
            errorView.setButtontext("关闭");

        }
    }

    /**
     * 是否是显示错误页
     */
    protected boolean isShowingErrorView() {
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Back is always consumed. It closes the activity when the error view shows, the web view is
     * gone, the page is about:blank or there is no history; otherwise it goes back one page. Other
     * keys return false, and AnalysisActivity2 returns that without default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowingErrorView() || mWebView == null || "about:blank".equals(mWebView.getUrl()) || !mWebView.canGoBack()) {
                getActivity().finish();
            } else {
                mWebView.goBack();
            }
            return true;
        } else {
            return false;
        }
    }
}
