/*
 * Shows a web page built from URLs.JIFEN_SHOPPING and the user's encoded token, in an XWebView
 * that fills a FrameLayout. When a load error arrives through the listener, showErrorView places
 * an error view in the same frame and hides the page. The hosting activity calls onKeyDown, which
 * turns the back key into web history navigation or closing the activity.
 */
package com.welvivik.driverapp.modules.jifen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.utils.UrlHelper;
import com.welvivik.driverapp.widget.ErrorView;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.hybrid.IXWebViewListener;
import com.welvivik.hybrid.XWebView;
import com.welvivik.hybrid.XWebViewListener;

public class JifenStoreFragment extends BaseFragment
{
    private XWebView mWebView;
    /**
     * Once set, later onCreateView calls return this cached view without rebuilding it or loading
     * the page again.
     */
    private ViewGroup rootView;
    private ErrorView errorView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebView = new XWebView(getActivity(), null, true);
            mWebView.setLayoutParams(params);
            rootView = new FrameLayout(getContext());
            rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.addView(mWebView, params);

            // The URL takes the form JIFEN_SHOPPING?token=encodedToken. Encoding keeps characters
            // such as & or = in the token from splitting the query.
            String token = MyAppliation.getApplication().getUserInfo().getToken();
            token = UrlHelper.UrlEncode(token);
            String url = String.format("%s?token=%s", URLs.JIFEN_SHOPPING, token);
            mWebView.loadUrl(url);

            mWebView.setWebViewListerner(mXWebViewListener);

        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // Clearing the reference after destroy makes onKeyDown's null check close the activity
        // instead of navigating.
        if (mWebView != null)
        {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    private void showErrorView()
    {
        // The error view is created and added only on the first failure; later failures just make
        // it visible again.
        if (errorView == null)
        {
            errorView = new ErrorView(getContext());
            errorView.setOnConfirmButtonClick(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The confirm button closes the hosting activity rather than retrying the
                    // load.
                    getActivity().finish();
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(errorView, params);
        }

        // The no-network state and button label are reapplied on every call, not only when the
        // view is first created.
        setErrorViewStyle();

        mWebView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void setErrorViewStyle()
    {
        if (errorView != null)
        {
            errorView.setNoNetworkState();
            errorView.setButtontext("关闭");
        }
    }

    private IXWebViewListener mXWebViewListener = new XWebViewListener()
    {

        @Override
        public void onReceiveError(int errorCode, String description, String failingUrl)
        {
            showErrorView();
            super.onReceiveError(errorCode, description, failingUrl);
        }

    };

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back closes the activity when the error view is showing, the web view is gone, the
            // page is about:blank, or there is no history. Otherwise it steps back one page.
            // Either way the key counts as handled.
            if (isShowingErrorView() || mWebView == null || "about:blank".equals(mWebView.getUrl()) || !mWebView.canGoBack())
            {
                getActivity().finish();
            }
            else
            {
                mWebView.goBack();
            }
            ret = true;

        }
        return ret;
    }

    protected boolean isShowingErrorView()
    {
        // True only after showErrorView has created the view and left it visible.
        return errorView != null && errorView.getVisibility() == View.VISIBLE;
    }
}
