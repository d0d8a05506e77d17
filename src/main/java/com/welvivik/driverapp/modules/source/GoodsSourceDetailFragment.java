/*
 * Shows one goods offer's detail page in an embedded web view built once in onCreateView from the
 * offer identifiers. For data source code 1 the page URL is built locally from the user's token
 * and id. For any other code the server is asked for the detail URL, and the reply's url field is
 * loaded. Page downloads go to an external viewer, page script can reach the mobileAgent object,
 * and back steps through web history first.
 */
package com.welvivik.driverapp.modules.source;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.source.logic.GoodsSourceWebRequest;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.hybrid.BaseMobileAgent;
import com.welvivik.hybrid.XWebView;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSourceDetailFragment extends BaseFragment {

    private static final String GOODS_PAGE_DEVELOP = "https://static-test.example/activities/gooddetail/index.html";
    private static final String GOODS_PAGE_RELEASE = "https://www.goods-platform.example/activities/gooddetail/index.html";
    private ProgressDialogIndicator mProgressDialogIndicator;
    private XWebView mWebView;
    private String goods_source_id;//货源ID
    private String only_code;//货源唯一标识
    private String data_sources;
    /**
     * Chooses how the URL is obtained: 1 builds it locally, and any other value, including the
     * default 99, fetches it from the server.
     */
    private int data_sources_code;
    /**
     * The base that buildURL_lujing extends with query parameters.
     */
    private static final String GOODS_PAGE = GOODS_PAGE_RELEASE;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mWebView == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mWebView = new XWebView(getActivity().getApplicationContext(), null, true);
            mWebView.setLayoutParams(params);
            mWebView.addMobileAgentObject(new MyMobileAgent(), "mobileAgent");
            mWebView.setDownloadListener(new MyWebViewDownLoadListener());

            if (getArguments() == null) throw new NullPointerException();
            goods_source_id = getArguments().getString("GOODS_SOURCE_ID");
            only_code = getArguments().getString("ONLY_CODE");
            data_sources = getArguments().getString("DATA_SOURCES");
            // 99 is used when the extra is absent or not an int, which sends getWebUrl down the
            // server path.
            data_sources_code = getArguments().getInt("DATA_SOURCES_CODE",99);
            // The offer id is required by both URL paths.
            if (TextUtils.isEmpty(goods_source_id)) throw new NullPointerException();

            mProgressDialogIndicator = new ProgressDialogIndicator(getContext());


            getWebUrl(goods_source_id);
        }

        return mWebView;
    }


    /**
     * Code 1 loads the locally built URL at once. Any other code waits for getGoodsSourceDetail,
     * which receives the progress indicator, and then loads the url from its reply.
     */
    private void getWebUrl(String goods_source_id) {
        if (data_sources_code == 1) {
            String url = buildURL_lujing();
            loadURL(url);
        } else {
            GoodsSourceWebRequest.getGoodsSourceDetail(
                    getContext(),
                    goods_source_id,
                    mProgressDialogIndicator,
                    new CommonCallback<String>() {
                        @Override
                        public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                            // The body must be JSON with a string url field. A parse failure or a
                            // missing field is only printed, and no page loads.
                            try {
                                JSONObject json = new JSONObject(messsageBodyObject);
                                String url = json.getString("url");
                                loadURL(url);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    /**
     * Appends _rid, token, userid, goodssourceid and onlycode in that order. _rid is the absolute
     * value of a random int, so each build gets a different query.
     */
    private String buildURL_lujing() {
        StringBuilder sb = new StringBuilder();
        sb.append(GOODS_PAGE);
        sb.append("?_rid=").append(Math.abs(new Random().nextInt()));
        sb.append("&token=").append(MyAppliation.getApplication().getUserInfo().getToken());
        sb.append("&userid=").append(MyAppliation.getApplication().getUserInfo().getUserId());
        sb.append("&goodssourceid=").append(goods_source_id);
        sb.append("&onlycode=").append(only_code);
        return sb.toString();
    }

    /**
     * Does nothing once onDestroy has cleared the view, for example when a detail reply arrives
     * late.
     */
    private void loadURL(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);//加载网页
        }
    }

    /**
     * Logs the request details, then opens the URL with ACTION_VIEW in a new task so the system
     * picks an app to handle it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            LogUtil.i("tag", "url=" + url);
            LogUtil.i("tag", "userAgent=" + userAgent);
            LogUtil.i("tag", "contentDisposition=" + contentDisposition);
            LogUtil.i("tag", "mimetype=" + mimetype);
            LogUtil.i("tag", "contentLength=" + contentLength);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    }


    /**
     * H5界面与原生界面消息、数据传递接口
     * 其中@JavascriptInterface注解是必须加上去的
     */
    private class MyMobileAgent extends BaseMobileAgent {

        /**
         * Callable from page script; it passes the string, prefixed, to the inherited alert.
         */
        @JavascriptInterface
        public void startFunction(final String str) {
            // proclaim a dialog
            alert("on java: " + str);
        }
    }

    /**
     * Nulling both fields makes later loadURL calls, and a second onDestroy, skip them.
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
            mProgressDialogIndicator = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Back goes to the previous web page and consumes the key. With no history it finishes the
     * activity yet returns false, as it does for every other key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();// 返回上一页面
                return true;
            } else {
                getActivity().finish();// 关闭当前页面
            }
        }
        return false;
    }
}
