/*
 * Shows a fixed web page in the shared webview fragment and adapts its script bridge. A page
 * request to show an error displays the native error view. A request to open a new window launches
 * WebviewActivity with the given url and tag.
 */
package com.welvivik.driverapp.modules.recommend;

import android.content.Intent;
import android.os.Bundle;

import com.welvivik.driverapp.modules.common.WebviewActivity;
import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.widget.ErrorView;
import com.welvivik.hybrid.SimpleInjectJsMobileAgent;
import com.welvivik.hybrid.actionhandler.OpenNewWindowActionHandler;
import com.welvivik.hybrid.actionhandler.ShowErrorViewActionHandler;

public class RecommendFragment extends WebviewFragment{

    private static final String URL_recommend = "http://h5host.example:18080/driverh5/liberate/index.html";

    @Override
    protected SimpleInjectJsMobileAgent onConfigMobildAgentObject() {
        SimpleInjectJsMobileAgent simpleInjectJsMobileAgent = super.onConfigMobildAgentObject();
        simpleInjectJsMobileAgent.setShowErrorViewActionHandler(new ShowErrorViewActionHandlerImpl());
        // The title passed by the page is ignored, so every new window gets the same fixed title
        // text.
        simpleInjectJsMobileAgent.setOpenNewWindowActionHandler(new OpenNewWindowActionHandler() {
            @Override
            public void onOpenNewWindow(String url, String title, String tag) {
                startActivity(new Intent(getContext(), WebviewActivity.class)
                        .putExtra("url",url)
                        .putExtra("title","详情")
                        .putExtra("tag",tag));
            }
        });
        return simpleInjectJsMobileAgent;
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // Loads the one fixed page address; nothing from the arguments or the saved state changes
        // it.
        loadURL(URL_recommend);
    }

    @Override
    protected ErrorView onCreateErrorView() {
        ErrorView errorView = super.onCreateErrorView();
        // The error view made by the base class is reset to its normal state before it is handed
        // back.
        errorView.setNomalState();
        return errorView;
    }

    private class ShowErrorViewActionHandlerImpl implements ShowErrorViewActionHandler {

        @Override
        public void onActionShowErrorView(String errCode, String errMsg) {
            // The page's error code and message are ignored, so any reported error shows the same
            // view.
            showErrorView();
        }
    }

}
