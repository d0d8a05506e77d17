/*
 * Applies a navigation-bar configuration sent by the page to the right side of the host title bar.
 * handleAction reads the "configuer" value, which holds a JSON string, parses it again to reach
 * "navigationBar", and maps that value to a NavBarRightButtonBean with Gson. It hides all four
 * right-side views, then shows up to two buttons, each as an icon or a text. Tapping a button runs
 * that button's action as script in the web view captured at construction.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.framework.hybrid.bean.NavBarRightButtonBean;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.hybrid.XJsCallback;
import com.welvivik.hybrid.XWebView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReloadRightButtonActionHandler extends SimpleActionHandler {

    private static final String KEY_CONFIGURE = "configuer";
    private static final String KEY_NAVIGATIONBAR = "navigationBar";

    private Gson gson = new Gson();
    /**
     * Reassigned on every call; it only holds the activity from the most recent handled action.
     */
    private TitlebarActivity titlebarActivity;
    private XWebView mWebView;


    public ReloadRightButtonActionHandler(NewWebviewFragment fragment) {
        super("reloadNavBarRightButtons", fragment);
        mWebView = fragment.getWebView();
    }

    @Override
    public void handleAction(@NonNull String actionName, @Nullable JSONObject param, @Nullable final XJsCallback callBack) {

        if (param != null) {
            try {
                String configure = param.optString(KEY_CONFIGURE);
                JSONObject jsonObject = new JSONObject(configure);
                String navigationBar = jsonObject.optString(KEY_NAVIGATIONBAR);


                final NavBarRightButtonBean navBarRightButtonBean = gson.fromJson(navigationBar, NavBarRightButtonBean.class);

                // Hosts that are not a TitlebarActivity ignore the action completely.
                if (getActivity() instanceof TitlebarActivity) {
                    titlebarActivity = (TitlebarActivity) getActivity();
                    TitleBarView titleBarView = titlebarActivity.getTitleBarView();
                    // All four right-side views are cleared first, so buttons from an earlier
                    // configuration do not stay visible when the new one has fewer buttons, none,
                    // or hidden == 1.
                    titleBarView.setRightTextVisibility(false);
                    titleBarView.setRightMoreTextVisibility(false);
                    titleBarView.setOneRightImageVisibility(false);
                    titleBarView.setMoreRightImageVisibility(false);

                    if (navBarRightButtonBean == null || navBarRightButtonBean.hidden == 1)
                        return;
                    List<NavBarRightButtonBean.ButtonItem> rightButtons = navBarRightButtonBean.rightButtons;
                    // Only the first two entries are used; any further entries are ignored.
                    if (rightButtons != null) {

                        if (rightButtons.size() > 0) {
                            final NavBarRightButtonBean.ButtonItem item = rightButtons.get(0);
                            View.OnClickListener clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The first button's action string is run exactly as given.
                                    mWebView.invokeJsScript(String.format("%s", item.action));
                                }
                            };
                            // An icon takes priority over a title. If both are empty, the slot
                            // stays hidden.
                            if (!TextUtils.isEmpty(item.icon)) {
                                // The visibility setter returns the ImageView it shows, so the
                                // listener and Picasso's image load go to that view.
                                ImageView imageView = titleBarView.setOneRightImageVisibility(true);
                                imageView.setOnClickListener(clickListener);
                                Picasso.with(getActivity()).load(item.icon).into(imageView);
                            } else if (!TextUtils.isEmpty(item.title)) {
                                titleBarView.showRightText(item.title, clickListener);
                            }

                        }

                        if (rightButtons.size() > 1) {
                            final NavBarRightButtonBean.ButtonItem item = rightButtons.get(1);
                            View.OnClickListener clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // For the second button "()" is appended, so an action "share"
                                    // runs as the script "share()".
                                    mWebView.invokeJsScript(String.format("%s()", item.action));
                                }
                            };
                            if (!TextUtils.isEmpty(item.icon)) {
                                ImageView imageView = titleBarView.setMoreRightImageVisibility(true);
                                imageView.setOnClickListener(clickListener);
                                Picasso.with(getActivity()).load(item.icon).into(imageView);
                            } else if (!TextUtils.isEmpty(item.title)) {
                                titleBarView.showRightMoreText(item.title, clickListener);
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
