/*
 * Wraps URLEncoder in form encoding, where a space becomes + rather than %20, and hides its
 * checked exception from callers.
 */
package com.welvivik.driverapp.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes values put into URLs.
 */
public class UrlHelper {

    private UrlHelper() {
    }

    /** UTF-8 URL encoding; null gives "". */
    public static String UrlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this line is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
