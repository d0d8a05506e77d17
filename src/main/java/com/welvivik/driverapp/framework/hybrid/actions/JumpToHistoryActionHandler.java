/*
 * Moves the web view to an entry in its own history whose original URL matches the "history"
 * parameter, going back or forward. It scans a copy of the back-forward list and steps by that
 * entry's offset from the current one.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.hybrid.XJsCallback;
import com.welvivik.hybrid.XWebView;

import org.json.JSONObject;

public class JumpToHistoryActionHandler extends SimpleActionHandler {

    private static final String KEY_URL = "history";


    public JumpToHistoryActionHandler(NewWebviewFragment fragment) {
        super("jumpToHistory", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        if (params != null) {
            String historyUrl = params.optString(KEY_URL);

            XWebView webView = getFragment().getWebView();
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();

            // The scan runs from the oldest entry and stops at the first match, so a URL visited
            // twice resolves to its earliest position. If nothing matches, the view does not move.
            for (int i = 0; i < webBackForwardList.getSize(); i++) {
                WebHistoryItem item = webBackForwardList.getItemAtIndex(i);
                if (TextUtils.equals(historyUrl, item.getOriginalUrl())) {
                    // The offset is signed. With the current entry at index 4 and a match at index
                    // 1, move is -3, which goes back three pages. A match at the current index
                    // gives 0.
                    int move = i - webBackForwardList.getCurrentIndex();
                    if (webView.canGoBackOrForward(move))
                        webView.goBackOrForward(move);
                    break;
                }
            }
        }
    }
}
