/*
 * Stores a single DownloadTask as Gson JSON under one preferences key, so saving a new task
 * replaces the old one.
 */
package com.welvivik.oknet2.breakpoint;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Keeps the current download task across restarts (SharedPreferences).
 */
public class BreakpointSPUtil {
    private static final String PREFS = "oknet2_breakpoint";
    private static final String KEY_TASK = "task";
    private static final Gson GSON = new Gson();

    private BreakpointSPUtil() {
    }

    /** The saved task, or null. */
    public static DownloadTask getTask(Context context) {
        // Gson matches the private fields by name: after a DownloadTask field is renamed, a saved
        // task loads with that field at its default.
        String json = prefs(context).getString(KEY_TASK, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, DownloadTask.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static void setTask(Context context, DownloadTask task) {
        // commit writes the preferences before returning, on the calling thread.
        prefs(context).edit().putString(KEY_TASK, GSON.toJson(task)).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
