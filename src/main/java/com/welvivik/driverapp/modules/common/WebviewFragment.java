/*
 * Hosts a web page in a titlebar fragment and bridges it to native screens. onCreateView builds
 * one XWebView inside a FrameLayout and injects a JS bridge object named "mobileAgent". The
 * bridge's handlers turn page requests (share, new window, page jumps, close, set result, nav-bar
 * button, date picker, logout) into native actions. The "url" argument is loaded after a short
 * delay, and load errors swap the web view for an ErrorView in the same root. Back presses walk
 * web history, optionally asking the page first, and finish the activity when no history is left;
 * child-window and file-chooser results return through onActivityResult.
 */
package com.welvivik.driverapp.modules.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.base.OnKeyDownAble;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.common.event.DefalutHttpExceptionAlert;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.trafficpay.WXPayActivity;
import com.welvivik.driverapp.utils.LocalCache;
import com.welvivik.driverapp.utils.NetUtils;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.CustomDatePickerDialog;
import com.welvivik.driverapp.widget.ErrorView;
import com.welvivik.driverapp.widget.highLighter.Lighter;
import com.welvivik.driverapp.widget.highLighter.interfaces.OnTipLayoutClickListener;
import com.welvivik.driverapp.widget.highLighter.parameter.LighterParameter;
import com.welvivik.driverapp.widget.highLighter.shape.OvalShape;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.foundation.umeng.ShareHelper;
import com.welvivik.foundation.umeng.UmengAgent;
import com.welvivik.foundation.utils.LocalStorage;
import com.welvivik.hybrid.BaseActionHandler;
import com.welvivik.hybrid.SimpleInjectJsMobileAgent;
import com.welvivik.hybrid.XJsCallback;
import com.welvivik.hybrid.XWebView;
import com.welvivik.hybrid.XWebViewListener;
import com.welvivik.hybrid.actionhandler.CallWindowFunCallbacActionHandler;
import com.welvivik.hybrid.actionhandler.CloseActionHandler;
import com.welvivik.hybrid.actionhandler.GoPageActionHandler;
import com.welvivik.hybrid.actionhandler.OpenNewWindowActionHandler;
import com.welvivik.hybrid.actionhandler.SetResultActionHandler;
import com.welvivik.hybrid.actionhandler.ShareHandler;
import com.welvivik.hybrid.actionhandler.UmengEventHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用WebView
 */
public class WebviewFragment extends TitlebarFragment implements OnKeyDownAble, XWebView.TakePhotoListener {
    /**
     * Also used by the static nested helper, which cannot reach instance state.
     */
    private static final String TAG = WebviewFragment.class.getSimpleName();
    private ViewGroup rootView;
    private ErrorView errorView;
    private String url;
    /**
     * True by default, so every finished page clears the back stack and a back press then finishes
     * the activity; setClearHistory changes this.
     */
    private boolean isClearHistroy = true;
    private XWebView mWebView;
    /**
     * Set through setShowWebViewTitle and read in onReceiveTitle, which copies the page title into
     * the title bar only while this is true.
     */
    private boolean isNeedWebViewTitle;//是否使用网页上面的title 作为页面的顶部标题

    /**
     * Bridges the back key to page JS: notifyBackKeyDownToJs asks the page to handle it, and
     * onCallWindowFunCallback receives the answer, falling back to the fragment's goback when the
     * page does not claim it. The fragment is held through a WeakReference so the bridge, which
     * the JS agent keeps, does not hold the fragment in memory.
     */
    public static class MyBackkeydownHelper implements CallWindowFunCallbacActionHandler {
        /**
         * Incremented on each request and only written to the log; answers are not matched against
         * it.
         */
        private int lastRequestCode = 0;
        private WeakReference<WebviewFragment> webviewFragmentWeakReference;

        public MyBackkeydownHelper(WebviewFragment webviewFragment) {
            webviewFragmentWeakReference = new WeakReference<WebviewFragment>(webviewFragment);
        }

        @Override
        public void onCallWindowFunCallback(JSONArray result, String funName, String requestCode, int responseCode) {
            LogUtil.d(TAG, "收到 callWindowFun 的回调 requestCode=" + requestCode);
            // Only answers for onBackKeyDown are handled; callbacks for any other function name
            // are ignored here.
            if ("onBackKeyDown".equals(funName)) {
                // A response code of -1 means the JS function was not found, so control falls
                // through to native back navigation.
                if (responseCode == -1) {
                    LogUtil.d(TAG, "指定的JS方法不存在 " + funName);
                } else if (result != null && result.length() > 0) {
                    try {
                        // Only the literal string "true" as the first element counts as handled;
                        // "false", any other value, or a JSONException all fall through to goback.
                        if ("true".equals(result.getString(0))) {
                            //如果返回true
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //如果上面的情况都不是 ，即不存在，或者返回了 false
                final WebviewFragment webviewFragment = webviewFragmentWeakReference == null ? null : webviewFragmentWeakReference.get();
                if (webviewFragment != null) {
                    // goback is posted through runOnUI so it runs via the root view, and it is
                    // dropped when the activity is finishing or the root was already released.
                    webviewFragment.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (webviewFragment != null) {
                                webviewFragment.goback();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Returns true only when a script was sent, which onKeyDown treats as the key being
         * consumed. It needs a live fragment, no visible error view, a web view that is not on
         * about:blank, back history, and a page at progress 100. Every false return makes the
         * caller use goback instead.
         */
        public boolean notifyBackKeyDownToJs() {
            WebviewFragment webviewFragment = webviewFragmentWeakReference == null ? null : webviewFragmentWeakReference.get();
            if (webviewFragment == null) {
                return false;
            }
            if (webviewFragment.isShowingErrorView()) {
                return false;
            }
            if (webviewFragment.getWebView() == null) {
                return false;
            }
            if ("about:blank".equals(webviewFragment.getWebView().getUrl())) {
                return false;
            }
            if (!webviewFragment.getWebView().canGoBack()) {
                return false;
            }
            // A page still loading may not have defined its handler yet, so the native path is
            // used until progress reaches 100.
            if (webviewFragment.getWebView().getProgress() != 100) {
                return false;
            }

            // Sent as a string, so the third request passes '3' as the request code argument.
            lastRequestCode++;
            LogUtil.d(TAG, "准备发起 callWindowFun 调用，requestCode=" + lastRequestCode);
            final String script = String.format("window.mobileAgent.callWindowFun('onBackKeyDown',null,'%s');", lastRequestCode);
            // The guard calls the page handler only when the bridge exists, reports isRunOnApp()
            // true and window.onBackKeyDown is defined. Otherwise the page runs history.back()
            // itself, so the key still navigates without any answer coming back.
            webviewFragment.getWebView().invokeJsScript(
                    "if(typeof window.mobileAgent != 'undefined' " +
                            "&& typeof window.mobileAgent.isRunOnApp != 'undefined' " +
                            "&& window.mobileAgent.isRunOnApp() " +
                            "&& typeof window.onBackKeyDown != 'undefined'){" + script + "}else{history.back();};");

            return true;
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is built once per fragment instance and returned again on later calls, so all
        // setup below runs only the first time.
        if (rootView == null) {
            mWebView = new XWebView(getContext(), null, isShowProgressBarInWebView());

            // When offline the web view is limited to its cache, so pages it already cached can
            // still appear.
            final boolean networkConnected = NetUtils.isConnected(getContext());
            if (!networkConnected) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            rootView = new FrameLayout(getContext());
            rootView.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // onConfigMobildAgentObject also creates mMyBackkeydownHelper; an override that does
            // not call it leaves the helper null, and onKeyDown then uses goback only.
            theMobileAgent = onConfigMobildAgentObject();
            if (theMobileAgent != null) mWebView.addMobileAgentObject(theMobileAgent, "mobileAgent");
            mWebView.setWebViewListerner(onInitWebviewListener());
            mWebView.setTakePhotoListener(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // Without arguments nothing is loaded here, the title is unchanged and no layer type
            // is set.
            if (getArguments() != null) {
                final String tmpUrl = getArguments().getString("url");
                if (!TextUtils.isEmpty(tmpUrl)) this.url = tmpUrl;

                final String title = getArguments().getString("title");
                if (!TextUtils.isEmpty(title)) getTitlebar().setTitle(title);
                if (!TextUtils.isEmpty(tmpUrl)) {
                    // loadURL posts its load 100 ms later, so the WebViewClient set just below is
                    // in place before the page starts loading.
                    loadURL(tmpUrl);

                    LocalCache localCache = new LocalCache(MyAppliation.getApplication());
                    // Read once when the view is built. The flag is written back as true the first
                    // time the guide shows, so later fragments skip it.
                    boolean isGuided = localCache.getBoolean("home_high_lighter_guide",
                            false);
                    mWebView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // The guide shows only if, when a page finishes, the title bar text
                            // equals "帮助手册", whether set from arguments or from the page title.
                            if (!isGuided && getTitlebar().getTextviewTitle().getText().toString().equals("帮助手册")) {
                                localCache.putBoolean("home_high_lighter_guide",
                                        true);
                                showGuide();
                            }
                        }
                    });
                }
                // A hardware layer is used only when "isNeedHardWare" is present and true; every
                // other case gets a software layer.
                if (getArguments().containsKey("isNeedHardWare") && getArguments().getBoolean("isNeedHardWare")) {
                    //打开硬件
                    mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else
                    mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Subclass hook, called once with the arguments, which may be null.
            onInitData(getArguments());
        }
        return rootView;
    }

    /**
     * Never changed in this class, so the XWebView is always built with its progress bar unless
     * isShowProgressBarInWebView is overridden.
     */
    private boolean showProgressBarInWebView = true;

    /**
     * mWebView is nulled so a pending loadURL runnable sees null and returns. rootView is nulled
     * so runOnUI stops posting work, and the bridge agent is released before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        if (rootView != null) {
            rootView = null;
        }
        if (theMobileAgent != null) {
            theMobileAgent.release();
            theMobileAgent = null;
        }
        super.onDestroy();
    }

    public boolean isShowProgressBarInWebView() {
        return showProgressBarInWebView;
    }

    /**
     * Builds the JS bridge; each handler below runs native code when the page calls the matching
     * action, and subclasses can override this to supply their own agent.
     */
    protected SimpleInjectJsMobileAgent onConfigMobildAgentObject() {
        SimpleInjectJsMobileAgent simpleInjectJsMobileAgent = new SimpleInjectJsMobileAgent();
        simpleInjectJsMobileAgent.setShareHandler(new ShareHandler() {
            @Override
            public void onActionShare(String title, String content, String url, String imagePath) {
                // The image path from the page is not passed on; the app launcher icon is used as
                // the share image.
                new ShareHelper(getTitlebarActivity(), title, content, url, R.mipmap.ic_launcher, customShareListener2).open();
            }

            @Override
            public void onActionShare(String title, String content, String url, String imagePath, int shareType) {

                String urlStr;
                if (url.contains("token")) {
                    urlStr = url;
                } else {
                    urlStr = url; // a link shared to others carries no session token
                }
                // Share type 1 joins title and content into one text with empty content; every
                // other type passes them separately.
                if (shareType == 1) {
                    new ShareHelper(getTitlebarActivity(), title + "\n" + content, "", urlStr, R.mipmap.ic_launcher, shareType, customShareListener2).open();
                } else {
                    new ShareHelper(getTitlebarActivity(), title, content, urlStr, R.mipmap.ic_launcher, shareType, customShareListener2).open();
                }
            }
        });
        simpleInjectJsMobileAgent.setOpenNewWindowActionHandler(new OpenNewWindowActionHandler() {
            @Override
            public void onOpenNewWindow(String url, String title, String tag) {
                // The child page opens in WebviewActivity with REQUEST_CODE, so a result it sets
                // comes back through onActivityResult to this page's onResult.
                startActivityForResult(new Intent(getContext(), WebviewActivity.class)
                                .putExtra("url", url)
                                .putExtra("title", title)
                        , REQUEST_CODE);
            }
        });
        simpleInjectJsMobileAgent.setUmengEventHandler(new UmengEventHandler() {
            @Override
            public void onUmengEvent(String eventId, String eventName) {
                // Only the event id is forwarded to UmengAgent.
                UmengAgent.onEvent(getActivity(), eventId);
            }
        });
        simpleInjectJsMobileAgent.setGoPageActionHandler(new GoPageActionHandler() {
            @Override
            public void onGoPage(String pageName, HashMap<String, String> argumengs) {
                // MAIN_PAGE opens the main screen when the user is authenticated, otherwise the
                // login screen, and finishes this activity in both cases. PAY_PAGE opens
                // WXPayActivity with the "url" argument. Any other page name does nothing.
                if (pageName.equals("MAIN_PAGE")) {
                    if (UserInfoManager.isUserAuthenticated()) {
                        Intent intent = ActivityDispatcher.getIntent_MainActivity(getContext());
                        intent.putExtra("IS_FIRST", true);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        Intent intent = ActivityDispatcher.getIntent_LoginOnLogout(getContext());
                        intent.putExtra("IS_FROM_SPLASH_LOGIN", true);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    // finish() does not stop this method, so these two writes still run: the
                    // first-install flag and the current version code are stored.
                    new LocalStorage(MyAppliation.getApplication())
                            .putBoolean("isFirstInstallation", true);
                    new LocalStorage(MyAppliation.getApplication())
                            .putInt("local_versionCode", MyAppliation.getApplication()
                                    .getSysVersionCode());
                } else if (pageName.equals("PAY_PAGE")) {
                    Intent intent = new Intent(getContext(), WXPayActivity.class);
                    intent.putExtra("url", argumengs.get("url"));
                    startActivity(intent);
                }
            }
        });
        simpleInjectJsMobileAgent.setCloseActionHandler(new CloseActionHandler() {
            @Override
            public void onActionClose() {
                LogUtil.i(TAG, "setCloseActionHandler ");
                getActivity().finish();
            }
        });
        simpleInjectJsMobileAgent.setResultActionHandler(new SetResultActionHandler() {
            @Override
            public void onActionSetResult(String result) {
                Intent intent = new Intent();
                intent.putExtra("params", result);
                // Only sets the result; the activity stays open until closed, for example by the
                // close action. The opener reads "params" in onActivityResult.
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
        });
        // Kept in a field so onKeyDown can reach it; a new helper is made each time this method
        // runs.
        mMyBackkeydownHelper = new MyBackkeydownHelper(this);
        simpleInjectJsMobileAgent.addCallWindowFunCallbacActionHandler(mMyBackkeydownHelper);
        simpleInjectJsMobileAgent.addActionHandler(new AddNavBarRightButton());
        simpleInjectJsMobileAgent.addActionHandler(new CalendarActionHandler());
        simpleInjectJsMobileAgent.addActionHandler(new LoginoutHandler());
        return simpleInjectJsMobileAgent;
    }

    /**
     * 弹出引导图
     */
    private void showGuide() {
        // Shows one highlight over a detached placeholder view at a fixed position with the guide
        // layout above it; tapping tv_next dismisses the overlay.
        final Lighter lighter = Lighter.with(getActivity());
        lighter.setBackgroundColor(0xb3000000)
                .setAutoNext(false)
                .setOnTipLayoutOnClick(new OnTipLayoutClickListener() {
                    @Override
                    public void onClick(int id) {
                        if (id == R.id.tv_next) {
                            lighter.dismiss();
                        }
                    }
                })
                .addHighlight(new LighterParameter.Builder()
                                .setHighlightedView(new View(getContext()))
                                .setRectPos(new int[]{300, 300, 100, 100})
                                .setTipLayoutId(R.layout.guide_help_car_manage_layout)
                                .setTipLayoutOnClickIds(new int[]{R.id.tv_next})
                                .setTipViewRelativeDirection(LighterParameter.TOP)
                                .setLighterShape(new OvalShape())
                                .build()
                ).show();
    }

    /**
     * Default listener installed in onCreateView; subclasses override it to change page callbacks.
     */
    @NonNull
    protected XWebViewListener onInitWebviewListener() {
        return new XWebViewListener() {
            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                // With clearing on, canGoBack stays false after each load, so onKeyDown goes
                // straight to goback, which finishes the activity.
                if (isClearHistroy) getWebView().clearHistory();
            }

            @Override
            public void onReceiveError(int errorCode, String description, String failingUrl) {
                // Any reported load error hides the page behind the error view.
                showErrorView();
            }

            @Override
            public void onReceiveTitle(String title) {
                if (isNeedWebViewTitle) {//使用网页title作为顶部标题时
                    getTitlebar().setTitle(title);
                }
                super.onReceiveTitle(title);
            }
        };
    }

    protected void setShowWebViewTitle(boolean isNeedWebViewTitle) {
        this.isNeedWebViewTitle = isNeedWebViewTitle;
    }

    protected void setClearHistory(boolean isClearHistroy) {
        this.isClearHistroy = isClearHistroy;
    }

    /**
     * The load is delayed 100 ms and re-checks mWebView, because the fragment can be destroyed in
     * between. The URL is stored when the runnable runs, so getUrl returns the last address
     * actually loaded. A null or empty URL loads about:blank, which back handling treats as having
     * nothing to go back to.
     */
    protected void loadURL(final String url) {
        LogUtil.d(TAG, "loadURL ulr=" + url);
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) return; // 页面在延时内已关闭
                setUrl(url);
                if (TextUtils.isEmpty(getUrl())) mWebView.loadUrl("about:blank");
                else mWebView.loadUrl(getUrl());
            }
        }, 100);
    }

    /**
     * Empty hook for subclasses; it receives the raw arguments, possibly null.
     */
    protected void onInitData(Bundle arguments) {

    }

    /**
     * The error view is created on the first error, added over the web view in the same root, and
     * reused afterwards. Posting through runOnUI skips the call when the activity is finishing or
     * the root has been released.
     */
    protected void showErrorView() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (errorView == null) {
                    errorView = onCreateErrorView();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    rootView.addView(errorView, params);
                }
                mWebView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    protected XWebView getWebView() {
        return mWebView;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Silently drops the runnable when there is no activity, the activity is finishing, or the
     * root is gone; callers cannot tell it was skipped.
     */
    protected void runOnUI(Runnable runnable) {
        if (getActivity() == null || getActivity().isFinishing() || rootView == null)
            return;
        rootView.post(runnable);
    }

    /**
     * The retry button hides the error view and reloads the stored URL, the one last set by
     * loadURL's runnable or the "url" argument.
     */
    protected ErrorView onCreateErrorView() {
        ErrorView errorView = new ErrorView(getContext());
        errorView.setNoNetworkState();
        errorView.setOnConfirmButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissErrorView();
                WebviewFragment.this.getWebView().loadUrl(getUrl());
            }
        });
        return errorView;
    }

    /**
     * Does nothing if no error has ever been shown, since errorView is still null then.
     */
    protected void dismissErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ErrorView getErrorView() {
        return errorView;
    }

    /**
     * Needs errorView to exist, so it may only be called after showErrorView has created it.
     */
    protected void showWebViewVisible() {
        mWebView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Only the back key is handled; other keys return false. With an error view showing, no web
     * view, about:blank or no history, goback finishes the activity. Otherwise the page is asked
     * only if the helper exists, isNotifyBackKeyDownToJs is true and a script was sent; if not,
     * goback runs. A back press always returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK
                ? ((isShowingErrorView() || mWebView == null
                || "about:blank".equals(mWebView.getUrl()) || !mWebView.canGoBack())
                ? goback()
                : (mMyBackkeydownHelper != null && isNotifyBackKeyDownToJs() && mMyBackkeydownHelper.notifyBackKeyDownToJs() ? true : goback()))
                : false;
    }

    protected boolean isShowingErrorView() {
        return errorView != null && errorView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns false here, so the page is never asked about the back key unless a subclass
     * overrides this.
     */
    protected boolean isNotifyBackKeyDownToJs() {
        return false;
    }

    private SimpleInjectJsMobileAgent theMobileAgent;
    private MyBackkeydownHelper mMyBackkeydownHelper;

    /**
     * Always returns true. It finishes the activity when there is nothing to go back to, skipping
     * finish if the activity is already finishing; otherwise it steps back in web history.
     */
    protected boolean goback() {
        if (isShowingErrorView() || mWebView == null || "about:blank".equals(mWebView.getUrl())
                || !mWebView.canGoBack()) {
            if (getActivity() != null && !getActivity().isFinishing()) getActivity().finish();
        } else {
            mWebView.goBack();
        }
        return true;
    }

    /**
     * 友盟分享回调
     */
    ShareHelper.CustomShareListener2 customShareListener2 = new ShareHelper.CustomShareListener2() {

        // Share listener passed to every ShareHelper this fragment opens.
        @Override
        public void onStart(SHARE_MEDIA platform) {
            super.onStart(platform);
            LogUtil.d(TAG, "ShareHelper callback onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.d(TAG, "ShareHelper callback onResult " + platform);
            // Every successful share shows the same alert and logs one fixed analytics event,
            // whatever the platform.
            alert("分享成功");
            UmengUtils.onEvent(MyAppliation.getApplication(), "wode_yaoqing_fenxiang", "3级_邀请_分享");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtil.d(TAG, "ShareHelper callback onError " + platform + " err=" +
                    t);
            // Errors are shown to the user only for the WeChat platforms; others are only logged.
            // A message containing "没有安装应用" gets the not-installed alert instead of the raw
            // message.
            if (SHARE_MEDIA.WEIXIN.equals(platform) || SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform) || SHARE_MEDIA.WEIXIN_FAVORITE.equals(platform)) {
                if (!TextUtils.isEmpty(t.getMessage()) && t.getMessage().contains("没有安装应用")) {
                    alert("未安装微信，无法分享");
                } else
                    alert("分享失败," + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            super.onCancel(platform);
            LogUtil.d(TAG, "ShareHelper callback onCancel");
        }
    };

    /**
     * Handles the page's "loginOut" action: on the UI path it posts an alert event and logs the
     * user out; params and callback are ignored.
     */
    class LoginoutHandler extends BaseActionHandler {

        public LoginoutHandler() {
            super("loginOut");
        }

        @Override
        protected void handlAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack, @NonNull String parasString) {
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.post(new DefalutHttpExceptionAlert("您的账号已在其它设备登录，如非本人操作，请修改密码！"));
                    UserInfoManager.logout(getContext());
                }
            });
        }
    }

    /**
     * Pads single digits with a leading zero, so 7 gives "07" and 12 gives "12".
     */
    private String getFormatTime(int time) {
        return time < 10 ? String.format("0%s", time) : String.valueOf(time);
    }

    /**
     * Handles "addNavBarRightButton": non-empty text shows a right text button, empty text hides
     * it, and imageType "share" shows the share icon. A click runs the page's global function
     * named by actionCallBackName with no arguments; with no name the listener is null.
     */
    class AddNavBarRightButton extends BaseActionHandler {

        public AddNavBarRightButton() {
            super("addNavBarRightButton");
        }

        @Override
        protected void handlAction(@NonNull String action, @Nullable final JSONObject params, @Nullable XJsCallback callBack, @NonNull String parasString) {
            params.optString("buttonPlace");
            final String text = params.optString("text");
            String imageType = params.optString("imageType");
            final String actionCallBackName = params.optString("actionCallBackName");
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    View.OnClickListener onClickListener = null;
                    if (!TextUtils.isEmpty(actionCallBackName)) {
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getWebView().invokeJsScript(String.format("%s()", actionCallBackName));
                            }
                        };
                    }
                    // A JSON null can arrive as the text "null" from optString, so it is treated
                    // the same as an empty image type. Image types other than "share" change
                    // nothing.
                    if (TextUtils.isEmpty(imageType) || TextUtils.equals(imageType, "null")) {
                        if (!TextUtils.isEmpty(text)) {
                            getTitlebar().showRightText(text, onClickListener);
                        } else if (TextUtils.isEmpty(text)) {
                            getTitlebar().hideRightText();
                        }
                    } else if (TextUtils.equals(imageType, "share")) {
                        getTitlebar().showOneRightImageButton(R.drawable.ic_share_black, onClickListener);
                    }
                }
            });
        }
    }

    /**
     * Two request codes arrive here: REQUEST_CODE from child windows and FILECHOOSER_RESULTCODE
     * from takePhoto. Any exception is caught and printed, for example a null data Intent on a
     * successful child result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LogUtil.i(TAG, "fragment activityResult " + resultCode);
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // JSONObject.quote turns the payload into a JS string literal, so {"x":1} reaches
                // the page as onResult("{\"x\":1}").
                String params = data.getStringExtra("params");
                LogUtil.i(TAG, "fragment raiseEvent :" + params);
                //js 事件的回调
                getWebView().invokeJsScript(String.format("onResult(%s);", JSONObject.quote(params)));
            } else if (requestCode == FILECHOOSER_RESULTCODE) {//ValueCallback 上传拍照选择
                // Handled only while a chooser request is pending; the array callback, when set,
                // takes precedence over the single-Uri one.
                if (mUploadMessage != null || mUploadCallbackAboveL != null) {
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    if (mUploadCallbackAboveL != null) {
                        onActivityResultAboveL(requestCode, resultCode, data);
                    } else if (mUploadMessage != null) {
                        Log.e("result", result + "");
                        // With no picked Uri, from a cancel or a camera shot, the single-Uri
                        // callback gets the imageUri given to takePhoto. Clearing the field makes
                        // the callback fire at most once.
                        if (result == null) {
                            mUploadMessage.onReceiveValue(imageUri);
                            mUploadMessage = null;
                            Log.e("imageUri", imageUri + "");
                        } else {
                            mUploadMessage.onReceiveValue(result);
                            mUploadMessage = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * RESULT_OK with a null intent yields [imageUri]. Otherwise the ClipData items are collected,
     * then a non-null data string replaces them, so a clip of two items plus a data string gives
     * one Uri. A non-OK result leaves results null, which also falls back to [imageUri]. The
     * callback is always answered once and then cleared.
     */
    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadCallbackAboveL != null) {

            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    results = new Uri[]{imageUri};
                } else {
                    String dataString = intent.getDataString();

                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            if (results != null) {
                mUploadCallbackAboveL.onReceiveValue(results);
                mUploadCallbackAboveL = null;
            } else {
                results = new Uri[]{imageUri};
                mUploadCallbackAboveL.onReceiveValue(results);
                mUploadCallbackAboveL = null;
            }
        }
    }

    /**
     * Separate from REQUEST_CODE so onActivityResult can tell chooser results from child-window
     * results.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending upload callbacks set by takePhoto; each is cleared once answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private Uri imageUri;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called by XWebView to launch the chooser. The callbacks and the camera target imageUri are
     * stored first so onActivityResult can answer them.
     */
    @Override
    public void takePhoto(Intent chooserIntent, ValueCallback<Uri> mUploadMessage, ValueCallback<Uri[]> mUploadCallbackAboveL, Uri imageUri) {
        this.mUploadMessage = mUploadMessage;
        this.mUploadCallbackAboveL = mUploadCallbackAboveL;
        this.imageUri = imageUri;
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }


    /**
     * Ties windows opened by onOpenNewWindow to the onResult branch of onActivityResult.
     */
    private final static int REQUEST_CODE = 1010;

    /**
     * Handles "call_datetime_picker": it opens a date picker preset to today and sends the picked
     * date to the page's callbackFromApp as a year-month-day string; params are ignored.
     */
    private class CalendarActionHandler extends BaseActionHandler {

        public CalendarActionHandler() {
            super("call_datetime_picker");
        }

        @Override
        protected void handlAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack, @NonNull String parasString) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            CustomDatePickerDialog customDatePickerDialog = new CustomDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear counts from zero, so 1 is added: month index 2 with day 5 gives
                    // "-03-05" after the year.
                    String time = String.format("%s-%s-%s", year, getFormatTime(monthOfYear + 1), getFormatTime(dayOfMonth));
                    getWebView().invokeJsScript(String.format("callbackFromApp('%s')", time));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            customDatePickerDialog.show();
        }
    }
}
