/*
 * Handles the page's "viewlocation" action by turning a rectangle given as screen fractions into
 * pixels and highlighting it with an oval spotlight and a tip layout. handleAction snapshots the
 * window to learn the screen size and converts the margin values. showGuide then builds the
 * overlay and answers the JavaScript callback when the tip's next button is tapped.
 */
package com.welvivik.driverapp.modules.helpmanual;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.widget.highLighter.Lighter;
import com.welvivik.driverapp.widget.highLighter.interfaces.OnTipLayoutClickListener;
import com.welvivik.driverapp.widget.highLighter.parameter.LighterParameter;
import com.welvivik.driverapp.widget.highLighter.shape.OvalShape;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

public class ViewScreenLocationHandler extends SimpleActionHandler {
    private static final String TAG = "ViewScreenLocationHandler";
    private static final String KEY_MARGIN = "margin";
    private static final String KEY_TOP = "top";
    private static final String KEY_LEFT = "left";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    public ViewScreenLocationHandler(NewWebviewFragment fragment) {
        super("viewlocation", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        //截屏
        View dView = getActivity().getWindow().getDecorView();
        // The decor view's drawing cache bitmap gives the full window size used to scale the
        // fractions.
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap drawingCache = dView.getDrawingCache();
        // Without params or a margin object, nothing is shown and the callback is never answered.
        if (params != null) {
            if (params.has(KEY_MARGIN) && params.optJSONObject(KEY_MARGIN) != null) {
                JSONObject margin = params.optJSONObject(KEY_MARGIN);
                // A missing key gives an empty string, which makes Double.valueOf below throw
                // NumberFormatException.
                String left = margin.optString(KEY_LEFT);
                String top = margin.optString(KEY_TOP);
                String width = margin.optString(KEY_WIDTH);
                String height = margin.optString(KEY_HEIGHT);
                int screenWidth = drawingCache.getWidth();
                int screenHeight = drawingCache.getHeight();
                int webviewHeight = getFragment().getWebView().getHeight();
                LogUtil.d(TAG, String.format("屏幕宽度::%s  屏幕高度::%s  web高度::%s", screenWidth, screenHeight, webviewHeight));
                // 网页以外部分（标题栏等）占屏幕高度的比例
                double titleHeightPercent = (double) (screenHeight - webviewHeight) / (double) screenHeight;
                // Casts truncate, e.g. left 0.1 on a 1080 wide screen gives 108.
                showGuide((int) (screenWidth * Double.valueOf(left)), (int) (screenHeight * (Double.valueOf(top) + titleHeightPercent)), (int) (screenWidth * Double.valueOf(width)), (int) (screenHeight * Double.valueOf(height)), callBack);
            }
        }
    }

    private void showGuide(int left, int top, int width, int height, final XJsCallback callBack) {
        final Lighter lighter = Lighter.with(getActivity());
        // The highlight is placed by the rect array (left, top, width, height in pixels), not by
        // the new unattached View it receives.
        lighter.setBackgroundColor(0xB3000000)
                .setAutoNext(false)
                .setOnTipLayoutOnClick(new OnTipLayoutClickListener() {
                    @Override
                    public void onClick(int viewId) {
                        // Only tv_next is registered as clickable; tapping it dismisses the guide
                        // and answers the page with a null result.
                        if (viewId == R.id.tv_next) {
                            lighter.dismiss();
                            onResult(null,  callBack);
                        }
                    }
                })
                .addHighlight(new LighterParameter.Builder()
                        .setHighlightedView(new View(getActivity()))
                        .setRectPos(new int[]{left, top, width, height})
                        .setTipLayoutId(R.layout.guide_help_car_manage_layout)
                        .setTipLayoutOnClickIds(new int[]{R.id.tv_next})
                        .setTipViewRelativeDirection(LighterParameter.TOP)
                        .setLighterShape(new OvalShape())
                        .build()
                ).show();

    }

}
