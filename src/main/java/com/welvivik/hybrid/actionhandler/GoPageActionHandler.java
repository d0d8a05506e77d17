package com.welvivik.hybrid.actionhandler;

import java.util.HashMap;

/**
 * Action "goPage" {pageName, arguments}: the page asks for a native screen.
 */
public abstract class GoPageActionHandler {

    public abstract void onGoPage(String pageName, HashMap<String, String> arguments);
}
