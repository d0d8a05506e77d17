/*
 * Maps an action name sent by the page's JavaScript to a new handler bound to the given web view
 * fragment. NewWebviewFragment reaches this through its overridable createActionHandler the first
 * time an action arrives and then caches the result, so every call here builds a fresh instance.
 * Names not listed in the switch fall through, and the method returns null, which the caller
 * checks before use.
 */
package com.welvivik.driverapp.framework.hybrid;

import android.support.annotation.NonNull;

import com.welvivik.driverapp.framework.hybrid.actions.CloseWindowActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.CustomNavBarActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.EventNotificationActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.GetHostActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.GetUserInfoActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.GoPageActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.HideNavBarActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.HideProgressActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.ImgSwiperActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.JumpToHistoryActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.LocationActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.LogoutActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.OpenNewWindowActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.ReloadRightButtonActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.ScreenshotActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.SelectAndUploadImgActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.ShowNavBarActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.ShowProgressActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.TimePickerActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.UmengEventActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.WeChatShareActionHandler;
import com.welvivik.driverapp.framework.hybrid.actions.ZhonghuanEventActionHandler;

public class JsMobileAgentFactory {

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private JsMobileAgentFactory() {
    }

    /**
     * Matching is exact and case-sensitive because a String switch uses equals. A null action
     * throws NullPointerException before any case is tried. Every branch hands the same fragment
     * to its handler, and handlers reach the activity and web view through it.
     */
    @NonNull
    public static SimpleActionHandler createActionHandler(String action, NewWebviewFragment newWebviewFragment) {
        // Stays null when no case matches. For example, "Close" with a capital C, or any name not
        // listed below, returns null.
        SimpleActionHandler handler = null;
        switch (action) {
            case "close": {
                handler = new CloseWindowActionHandler(newWebviewFragment);
                break;
            }
            case "share": {
                handler = new WeChatShareActionHandler(newWebviewFragment);
                break;
            }
            case "openNewWindow": {
                handler = new OpenNewWindowActionHandler(newWebviewFragment);
                break;
            }
            case "goPage": {
                handler = new GoPageActionHandler(newWebviewFragment);
                break;
            }
            case "umengEvent": {
                handler = new UmengEventActionHandler(newWebviewFragment);
                break;
            }
            // The string the page sends, onStatisticsEvent, does not match the handler class name.
            // Search by the string when tracing a message.
            case "onStatisticsEvent": {
                handler = new ZhonghuanEventActionHandler(newWebviewFragment);
                break;
            }
            case "logout": {
                handler = new LogoutActionHandler(newWebviewFragment);
                break;
            }
            case "screenshot2PhotoAlbum": {
                handler = new ScreenshotActionHandler(newWebviewFragment);
                break;
            }
            case "showTimePicker": {
                handler = new TimePickerActionHandler(newWebviewFragment);
                break;
            }
            // These cases have no braces, but each still ends with break, so control flow is the
            // same as in the braced cases.
            case "hideNavigationBar":
                handler = new HideNavBarActionHandler(newWebviewFragment);
                break;
            case "showNavigationBar":
                handler = new ShowNavBarActionHandler(newWebviewFragment);
                break;
            case "jumpToHistory":
                handler = new JumpToHistoryActionHandler(newWebviewFragment);
                break;
            case "getUserInfo":
                handler = new GetUserInfoActionHandler(newWebviewFragment);
                break;
            case "location":
                handler = new LocationActionHandler(newWebviewFragment);
                break;
            case "getHost":
                handler = new GetHostActionHandler(newWebviewFragment);
                break;
            case "showProgress":
                handler = new ShowProgressActionHandler(newWebviewFragment);
                break;
            case "hideProgress":
                handler = new HideProgressActionHandler(newWebviewFragment);
                break;
            case "eventNotification":
                handler = new EventNotificationActionHandler(newWebviewFragment);
                break;
            case "image": {
                handler = new SelectAndUploadImgActionHandler(newWebviewFragment);
                break;
            }
            case "imgSwiper": {
                handler = new ImgSwiperActionHandler(newWebviewFragment);
                break;
            }
            case "customNavBar": {
                handler = new CustomNavBarActionHandler(newWebviewFragment);
                break;
            }
            case "reloadNavBarRightButtons": {
                handler = new ReloadRightButtonActionHandler(newWebviewFragment);
                break;
            }
        }
        // A null return means the fragment logs the action and neither handles nor caches it, so
        // the page's callback for that message is never invoked.
        return handler;
    }
}
