package com.welvivik.driverapp.framework.hybrid.bean;

import java.util.List;

/**
 * The page's title-bar configuration (reloadNavBarRightButtons): {hidden, rightButtons:[{icon, title, action}]}.
 */
public class NavBarRightButtonBean {

    /** 1 hides the right buttons. */
    public int hidden;
    public List<ButtonItem> rightButtons;

    public static class ButtonItem {
        public String icon;
        public String title;
        /** Script run on a tap. */
        public String action;
    }
}
