/*
 * Bridges script calls from the page to app handlers. sendMessage hops from the WebView's bridge
 * thread to the main thread; dispatch then parses the parameters and gives the action to the first
 * taker, checking the built-in handler fields, then the action map, then the fallback listener.
 * callWindowFun works the other way: it builds a script that calls a page function, then feeds the
 * wrapped return value to every registered callback handler. The owner sets the handler fields and
 * lists, and release empties them and sets a flag that dispatch checks.
 */
package com.welvivik.hybrid;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.welvivik.hybrid.actionhandler.CallWindowFunCallbacActionHandler;
import com.welvivik.hybrid.actionhandler.CloseActionHandler;
import com.welvivik.hybrid.actionhandler.GoPageActionHandler;
import com.welvivik.hybrid.actionhandler.OnReceiveMessageListener;
import com.welvivik.hybrid.actionhandler.OpenNewWindowActionHandler;
import com.welvivik.hybrid.actionhandler.SetResultActionHandler;
import com.welvivik.hybrid.actionhandler.ShareHandler;
import com.welvivik.hybrid.actionhandler.ShowErrorViewActionHandler;
import com.welvivik.hybrid.actionhandler.UmengEventHandler;
import com.welvivik.hybrid.utils.JsonObjectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The object a page reaches as {@code window.mobileAgent}.
 * <ul>
 * <li>{@code mobileAgent.sendMessage(action, paramsJson, callbackName)}: runs an action on the main thread. The
 * built-in actions (share, openNewWindow, setResult, umengEvent, goPage, close, showErrorView) go to their handler
 * when one is set; then a handler added with {@link #addActionHandler}; then the {@link OnReceiveMessageListener}.
 * The answer goes to the page function named callbackName (see {@link XJsCallback}). An action nobody takes, or
 * parameters that are not a JSON object, are answered with a failure.</li>
 * <li>{@code mobileAgent.callWindowFun(funName, argsJsonArray, requestCode)}: the app runs the page's
 * {@code window[funName]} and hands its return value to the CallWindowFunCallbacActionHandlers.</li>
 * <li>{@code mobileAgent.isRunOnApp()}: true.</li>
 * </ul>
 */
public class SimpleInjectJsMobileAgent extends BaseMobileAgent {

    /**
     * Sent as "code" in a failure answer; -1 covers both a missing action and an action nobody
     * handles.
     */
    public static final int ERROR_BAD_PARAMS = -2;
    public static final int ERROR_UNKNOWN_ACTION = -1;

    /**
     * Moves page calls onto the main thread, where handlers may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by getAction(); adding a second handler for the same action replaces the first.
     */
    private final Map<String, BaseActionHandler> actionHandlers = new HashMap<>();
    /**
     * Every handler in this list gets every callWindowFun result, whatever its requestCode; a
     * handler added twice is called twice.
     */
    private final List<CallWindowFunCallbacActionHandler> callWindowFunCallbacks = new ArrayList<>();
    private ShareHandler shareHandler;
    private OpenNewWindowActionHandler openNewWindowActionHandler;
    private SetResultActionHandler resultActionHandler;
    private UmengEventHandler umengEventHandler;
    private GoPageActionHandler goPageActionHandler;
    private CloseActionHandler closeActionHandler;
    private ShowErrorViewActionHandler showErrorViewActionHandler;
    private OnReceiveMessageListener onReceiveMessageListener;
    /**
     * dispatch reads this when the task runs, so calls that were already posted before release are
     * dropped too.
     */
    private boolean released;

    public void setShareHandler(ShareHandler shareHandler) {
        this.shareHandler = shareHandler;
    }

    public void setOpenNewWindowActionHandler(OpenNewWindowActionHandler openNewWindowActionHandler) {
        this.openNewWindowActionHandler = openNewWindowActionHandler;
    }

    public void setResultActionHandler(SetResultActionHandler resultActionHandler) {
        this.resultActionHandler = resultActionHandler;
    }

    public void setUmengEventHandler(UmengEventHandler umengEventHandler) {
        this.umengEventHandler = umengEventHandler;
    }

    public void setGoPageActionHandler(GoPageActionHandler goPageActionHandler) {
        this.goPageActionHandler = goPageActionHandler;
    }

    public void setCloseActionHandler(CloseActionHandler closeActionHandler) {
        this.closeActionHandler = closeActionHandler;
    }

    public void setShowErrorViewActionHandler(ShowErrorViewActionHandler showErrorViewActionHandler) {
        this.showErrorViewActionHandler = showErrorViewActionHandler;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {
        this.onReceiveMessageListener = onReceiveMessageListener;
    }

    public void addActionHandler(BaseActionHandler actionHandler) {
        actionHandlers.put(actionHandler.getAction(), actionHandler);
    }

    public void addCallWindowFunCallbacActionHandler(CallWindowFunCallbacActionHandler handler) {
        callWindowFunCallbacks.add(handler);
    }

    /**
     * Drops every handler; later calls from the page are ignored.
     */
    public void release() {
        released = true;
        actionHandlers.clear();
        callWindowFunCallbacks.clear();
        shareHandler = null;
        openNewWindowActionHandler = null;
        resultActionHandler = null;
        umengEventHandler = null;
        goPageActionHandler = null;
        closeActionHandler = null;
        showErrorViewActionHandler = null;
        onReceiveMessageListener = null;
        // With no view attached, getWebView returns null, so callWindowFun returns early after
        // release.
        attach(null);
    }

    /**
     * The WebView calls this on its bridge thread, not the main thread; the arguments are captured
     * in the posted task and handled later.
     */
    @JavascriptInterface
    public void sendMessage(final String action, final String params, final String callbackName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(action, params, callbackName);
            }
        });
    }

    /**
     * A built-in action is taken by its field only when that field is set; otherwise the same name
     * falls through to the map and then to the listener. For example, "close" with no close
     * handler but a map entry for "close" goes to the map entry.
     */
    private void dispatch(String action, String paramsString, String callbackName) {
        if (released) {
            return;
        }
        // The built-in branches never answer through this callback; only the map handlers, the
        // listener and the failure paths use it.
        XJsCallback callback = new XJsCallback(getWebView(), callbackName);
        if (TextUtils.isEmpty(action)) {
            callback.failure(ERROR_UNKNOWN_ACTION, "缺少action");
            return;
        }
        // Null or empty parameters stay null and are not an error. Only text that does not parse
        // as a JSON object fails: "[1,2]" or "abc" gives code -2, with the raw text in the
        // message.
        JSONObject params = null;
        if (!TextUtils.isEmpty(paramsString)) {
            try {
                params = new JSONObject(paramsString);
            } catch (JSONException e) {
                callback.failure(ERROR_BAD_PARAMS, "参数不是JSON对象: " + paramsString);
                return;
            }
        }
        // Built-ins read from p, so missing parameters act like an empty object: optString gives
        // "" and optInt gives 0 for an absent key.
        JSONObject p = params == null ? new JSONObject() : params;
        if ("share".equals(action) && shareHandler != null) {
            // The presence of a shareType key selects the five-argument call; a value that is not
            // a number arrives as 0.
            if (p.has("shareType")) {
                shareHandler.onActionShare(p.optString("title"), p.optString("content"), p.optString("url"), p.optString("imagePath"), p.optInt("shareType"));
            } else {
                shareHandler.onActionShare(p.optString("title"), p.optString("content"), p.optString("url"), p.optString("imagePath"));
            }
        } else if ("openNewWindow".equals(action) && openNewWindowActionHandler != null) {
            openNewWindowActionHandler.onOpenNewWindow(p.optString("url"), p.optString("title"), p.optString("tag"));
        } else if ("setResult".equals(action) && resultActionHandler != null) {
            // setResult gets the raw text, not the parsed object, and null becomes "".
            resultActionHandler.onActionSetResult(paramsString == null ? "" : paramsString);
        } else if ("umengEvent".equals(action) && umengEventHandler != null) {
            umengEventHandler.onUmengEvent(p.optString("eventId"), p.optString("eventName"));
        } else if ("goPage".equals(action) && goPageActionHandler != null) {
            // The arguments value is read as a string that holds JSON, and the helper turns it
            // into a map.
            goPageActionHandler.onGoPage(p.optString("pageName"), JsonObjectUtil.jsonObjectStringToHasMap(p.optString("arguments")));
        } else if ("close".equals(action) && closeActionHandler != null) {
            closeActionHandler.onActionClose();
        } else if ("showErrorView".equals(action) && showErrorViewActionHandler != null) {
            showErrorViewActionHandler.onActionShowErrorView(p.optString("errCode"), p.optString("errMessage"));
        } else if (actionHandlers.containsKey(action)) {
            // Map handlers get params, which may be null, not p, plus the raw text.
            actionHandlers.get(action).handlAction(action, params, callback, paramsString == null ? "" : paramsString);
        } else if (onReceiveMessageListener != null) {
            // The listener also gets params, null when the page sent none, along with the callback
            // to answer with.
            onReceiveMessageListener.onReceiveMessageFromJs(action, params, callback);
        } else {
            callback.failure(ERROR_UNKNOWN_ACTION, "不支持的action: " + action);
        }
    }

    /**
     * Unlike sendMessage, this runs directly on the bridge thread; invokeJsScript posts the script
     * to the main thread, and the result arrives through the ValueCallback.
     */
    @JavascriptInterface
    public void callWindowFun(final String funName, final String args, final String requestCode) {
        final XWebView webView = getWebView();
        // With no attached view, for example after release, or with no function name, nothing runs
        // and no callback handler is told.
        if (webView == null || TextUtils.isEmpty(funName)) {
            return;
        }
        JSONArray argArray;
        try {
            // args should be a JSON array; any other text becomes a single string argument, so
            // "abc" becomes ["abc"] and the function is called with "abc".
            argArray = TextUtils.isEmpty(args) ? new JSONArray() : new JSONArray(args);
        } catch (JSONException e) {
            argArray = new JSONArray().put(args);
        }
        // funName is quoted as a string literal, so it only looks up a window property. The return
        // value is wrapped in an array so a real result serializes starting with "[", while a
        // missing function yields -1; for example, window.sum returning 5 comes back as "[5]".
        String script = String.format("(function(){var f=window[%s];if(typeof f!='function'){return -1;}return [f.apply(window,%s)];})()",
                JSONObject.quote(funName), argArray);
        webView.invokeJsScript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                JSONArray result = null;
                int responseCode = -1;
                // A value not starting with "[", such as the -1 case or null, leaves result null
                // and responseCode -1; a parsed array gives code 0, with the return value at index
                // 0.
                if (value != null && value.startsWith("[")) {
                    try {
                        result = new JSONArray(value);
                        responseCode = 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Iterates over a copy, so a handler may add handlers during the call without a
                // ConcurrentModificationException.
                for (CallWindowFunCallbacActionHandler handler : new ArrayList<>(callWindowFunCallbacks)) {
                    handler.onCallWindowFunCallback(result, funName, requestCode, responseCode);
                }
            }
        });
    }
}
