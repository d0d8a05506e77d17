/*
 * Hosts a web page in an XWebView and bridges it to native code. onCreateView builds the view
 * once. It injects a message agent under the JavaScript name mobileAgent and loads the URL taken
 * from the arguments or from onConfigURL. Messages from the page are routed by action name to
 * SimpleActionHandler instances, which are created on demand and kept in a list that also receives
 * onActivityResult calls. Bus events are pushed into the page through hybrid.raiseEvent, a load
 * error swaps the web view for a retry view, and onDestroy unregisters from the bus and releases
 * the web view and the agent.
 */
package com.welvivik.driverapp.framework.hybrid;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.framework.hybrid.bean.JsNotificationEvent;
import com.welvivik.driverapp.utils.NetUtils;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.driverapp.widget.ErrorView;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.hybrid.SimpleInjectJsMobileAgent;
import com.welvivik.hybrid.XJsCallback;
import com.welvivik.hybrid.XWebView;
import com.welvivik.hybrid.XWebViewListener;
import com.welvivik.hybrid.actionhandler.OnReceiveMessageListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 新版本的webview
 */
public class NewWebviewFragment extends TitlebarFragment {

    /**
     * Argument keys read by initDataAndLoad: the start URL, a titlebar title, and a flag that
     * switches the web view to a hardware layer.
     */
    public static final String KEY_PARAM_URL = "url";
    public static final String KEY_PARAM_TITLE = "title";
    public static final String KEY_PARAM_NEEDHARDWARE = "isNeedHardWare";
    public static final int REQUEST_CODE=1010;

    private XWebView mWebView;
    private ErrorView errorView;
    /**
     * Also serves as the built-once marker: non-null means onCreateView has already created the
     * web view. runOnUI also refuses to post once this is cleared in onDestroy.
     */
    private ViewGroup rootView;

    /**
     * Current page URL. It is overwritten on every page start, so the retry button reloads the
     * most recently attempted page.
     */
    private String url;
    private static final String TAG = NewWebviewFragment.class.getSimpleName();
    private SimpleInjectJsMobileAgent theMobileAgent;
    /**
     * Created on the first JavaScript message. It holds handlers in the order their actions first
     * arrived and is searched linearly.
     */
    private List<SimpleActionHandler> simpleActionHandlers;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent receives bus events for the
        // whole life of the fragment, not only while it is visible.
        EventBusManager.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds only while rootView is null. If the view is requested again while the fragment
        // survives, the same tree and its loaded page come back without a reload.
        if (rootView == null) {
            mWebView = new XWebView(getContext(),null,true);
            initWebView();
            initDataAndLoad();
        }
        return rootView;
    }


    private void initWebView() {
        // Cache mode is decided once, at view creation. If the network comes back later, the web
        // view keeps preferring cached content.
        boolean isNetWorkConnected = NetUtils.isConnected(getContext());
        //无网络时使用缓存
        if (!isNetWorkConnected) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 文件页面不可访问其它来源
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        rootView = new FrameLayout(getContext());
        rootView.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // A subclass may return null here to run the page without any JavaScript bridge.
        theMobileAgent=onConfigMobildAgentObject();
        if(theMobileAgent!=null){
            mWebView.addMobileAgentObject(theMobileAgent,"mobileAgent");
        }
        mWebView.setWebViewListerner(onInitWebviewListener());
        // Replaces the built-in prompt and confirm dialogs with CustomDialog. Returning true from
        // each tells the WebView that the app will settle the JsResult itself.
        mWebView.setWebChromeClient(mWebView.new WebChromeClient(){

            @Override
            public boolean onJsPrompt(WebView view, final String url, String message, String defaultValue, final JsPromptResult result) {
                //检测弹框的url
                LogUtil.d("ssss", String.format("url:%s   message:%s result:%s", url,message,result));
                // Only one prompt dialog is kept: any previous one is released before a new one
                // takes its place.
                if(customDialog!=null) {
                    customDialog.release();
                }
                final EditText editText=new EditText(getContext());
                editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                customDialog=new CustomDialog(getContext(), message,editText,"确定","取消");
                customDialog.setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener() {
                        // The page's prompt call returns whatever text was typed, which may be
                        // empty.
                        result.confirm(editText.getText().toString());
                    }

                    @Override
                    public void dialogNegativeListener() {
                        result.cancel();
                    }
                });
                // When the activity is finishing, no dialog can be shown, so the result is
                // cancelled at once. Otherwise the page's JavaScript would stay blocked waiting
                // for an answer.
                if (!getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customDialog.showDialog();
                        }
                    });
                } else {
                    result.cancel();
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                LogUtil.d("ssss", String.format("url:%s   message:%s result:%s", url,message,result));
                if (dialog != null) {
                    dialog.release();
                }
                dialog = new CustomDialog(getContext(), message, "确定", "取消");
                dialog.setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener() {
                        result.confirm();
                    }

                    @Override
                    public void dialogNegativeListener() {
                        result.cancel();
                    }
                });
                if (!getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.showDialog();
                        }
                    });
                } else {
                    result.cancel();
                }
                return true;
            }


        });

    }


    private void initDataAndLoad() {
        String tmpUrl;
        // The argument URL is read first and onConfigURL may then override it. An empty value from
        // either source leaves the earlier url untouched.
        if (getArguments() != null) {
            tmpUrl = getArguments().getString(KEY_PARAM_URL);
            if (!TextUtils.isEmpty(tmpUrl)) {
                url = tmpUrl;
            }

            String title = getArguments().getString(KEY_PARAM_TITLE);
            if (!TextUtils.isEmpty(title)) {
                getTitlebar().setTitle(title);
            }

            if (getArguments().containsKey(KEY_PARAM_NEEDHARDWARE)) {
                if (getArguments().getBoolean(KEY_PARAM_NEEDHARDWARE)) {
                    mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }
        // onConfigURL receives the raw arguments, which may be null here.
        tmpUrl=onConfigURL(getArguments());
        if (!TextUtils.isEmpty(tmpUrl)) {
            url = tmpUrl;
        }
        if (!TextUtils.isEmpty(url)) {
            // The load is posted with a 100 ms delay on the web view's queue instead of running
            // inline inside onCreateView.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            }, 100);
        }
    }

    /**
     * 子类可重写来制定特殊的对象处理
     */
    protected SimpleInjectJsMobileAgent onConfigMobildAgentObject() {
        SimpleInjectJsMobileAgent theMobileAgent=new SimpleInjectJsMobileAgent();
        theMobileAgent.setOnReceiveMessageListener(new OnReceiveMessageListener() {
            @Override
            public void onReceiveMessageFromJs(@NonNull final String action, @Nullable final JSONObject params, @Nullable final XJsCallback callBack) {
                // The first cached handler whose getAction equals the incoming action handles the
                // message and ends the search.
                if(simpleActionHandlers!=null){
                    for(SimpleActionHandler actionHandler:simpleActionHandlers){
                        if(TextUtils.equals(action,actionHandler.getAction())){
                            // The last argument is the JSON text of params, or an empty string
                            // when the page sent none.
                            actionHandler.handlAction(action,params,callBack,params==null?"":params.toString());
                            return;
                        }
                    }
                }else{
                    // On the very first message this only creates the list, then falls through to
                    // creating a handler.
                    simpleActionHandlers=new ArrayList<>();
                }
                LogUtil.d(TAG,"没有加载过::"+action);
                // Example: the first "close" message finds no list, creates one, builds a handler
                // through createActionHandler, runs it and caches it. A second "close" reuses that
                // handler only if its getAction returns "close".
                SimpleActionHandler simpleActionHandler = createActionHandler(action);
                if(simpleActionHandler!=null){
                    simpleActionHandler.handlAction(action,params,callBack,params==null?"":params.toString());
                    simpleActionHandlers.add(simpleActionHandler);
                }
            }
        });
        return theMobileAgent;
    };
    /**
     * 返回需要的URL地址
     */
    protected String onConfigURL(Bundle bundle){
        // The default null keeps the URL taken from the arguments.
        return null;
    };


    /**
     * 子类可重写
     */
    public SimpleActionHandler createActionHandler(String action) {
        // Override to add or replace actions. A null return makes the message be ignored.
        return JsMobileAgentFactory.createActionHandler(action,this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every cached handler sees every result whatever the request code, so each handler must
        // filter by its own code.
        if(simpleActionHandlers!=null){
            for(SimpleActionHandler simpleActionHandler:simpleActionHandlers){
                simpleActionHandler.onActivityResult(requestCode,resultCode,data);
            }
        }
    }
    /**
     * Runs on the main thread. The event name is placed inside double quotes and the data is
     * inserted raw. For example, event refresh with data {"a":1} runs hybrid.raiseEvent("refresh",
     * {"a":1}), so the data must already be a valid JavaScript expression.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JsNotificationEvent jsNotificationEvent) {
        if (!getActivity().isFinishing()) {
            String invokeJsFormat = "hybrid.raiseEvent(\"%s\", %s)";
            getWebView().invokeJsScript(String.format(invokeJsFormat,jsNotificationEvent.getEvent(), jsNotificationEvent.getData()));
        }
    }


    @NonNull
    protected XWebViewListener onInitWebviewListener() {
        return new XWebViewListener() {


            @Override
            public void onReceiveError(int errorCode, String description, String failingUrl) {
                LogUtil.i(NewWebviewFragment.TAG, "onReceiveError");
                // Any load error, whatever its code, hides the web view behind the retry view.
                showErrorView();
            }

            @Override
            public void onReceiveTitle(String title) {
                super.onReceiveTitle(title);
                LogUtil.d(NewWebviewFragment.TAG, "onReceiveTitle");
            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                LogUtil.d(TAG, "onPageFinished");
                //去执行js去配置webView右上角自定义按钮
                getWebView().invokeJsScript("getNavBarRightButtonsConfigure()");
            }

            @Override
            public void onPageStarted(String url) {
                super.onPageStarted(url);
                LogUtil.d(TAG, "onPageStarted");
                // Recording the started URL keeps url current, so a later retry reloads this page.
                // A new load also hides a visible error view.
                setUrl(url);
                if (isShowingErrorView()) {
                    showWebViewVisible();
                }
            }
        };
    }


    public void showErrorView() {
        // Goes through runOnUI, so nothing happens once the activity is gone or finishing.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // The error view is created once and added over the web view in the same
                // FrameLayout. Later errors only toggle visibility.
                if (errorView == null) {
                    errorView = onCreateErrorView();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    rootView.addView(errorView, layoutParams);
                }
                mWebView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }


    protected ErrorView onCreateErrorView() {
        ErrorView errorView = new ErrorView(getContext());
        errorView.setNoNetworkState();
        errorView.setOnConfirmButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissErrorView();
                // Retry reloads url, which onPageStarted last set.
                mWebView.loadUrl(url);
            }
        });
        return errorView;
    }


    protected void dismissErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    public ErrorView getErrorView() {
        return errorView;
    }

    protected boolean isShowingErrorView() {
        return (errorView != null && errorView.getVisibility() == View.VISIBLE);
    }


    /**
     * Assumes errorView exists. onPageStarted calls this only after isShowingErrorView returned
     * true.
     */
    protected void showWebViewVisible() {
        mWebView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }





    /**
     * This is not a fragment override, so the host activity must forward key events to it. Back is
     * always reported as handled: it steps back in web history when it can, otherwise it finishes
     * the activity. On about:blank it calls goBack directly.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bReturned = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mWebView != null && !"about:blank".equals(mWebView.getUrl())) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                    }
                } else {
                    mWebView.goBack();
                }
                bReturned = true;
                break;

            default:
                break;

        }

        return bReturned;

    }


    protected void runOnUI(Runnable runnable) {
        // Posting to rootView queues the runnable on the UI thread even when the caller is already
        // on it, so the runnable runs after the current work.
        if (getActivity() != null && !getActivity().isFinishing() && rootView != null) {
            rootView.post(runnable);
        }
    }

    /**
     * 少说请使用mWebView。loadUrl方法
     * 该方法必须是主线程，并且不能在onCreate方法中被调动，
     */

    protected void loadURL(String url) {
        LogUtil.d(TAG, "loadURL ulr=" + url);
        setUrl(url);
        if (TextUtils.isEmpty(getUrl())) {
            // An empty URL loads about:blank, which onKeyDown treats specially.
            mWebView.loadUrl("about:blank");
        } else {
            mWebView.loadUrl(getUrl());
        }
    }

    /**
     * dialog backs onJsConfirm and customDialog backs onJsPrompt. Each is released before it is
     * replaced.
     */
    private CustomDialog dialog;
    private CustomDialog customDialog;

    public XWebView getWebView() {
        return mWebView;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onDestroy() {
        // Unregisters first so that no bus event can reach the web view after it is destroyed. It
        // then destroys the web view and releases the agent.
        EventBusManager.unregister(this);
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        if (rootView != null) {
            rootView = null;
        }
        if(theMobileAgent!=null){
            theMobileAgent.release();
            theMobileAgent=null;
        }
        super.onDestroy();
    }
}
