package com.welvivik.hybrid.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class JsonObjectUtil {

    private JsonObjectUtil() {
    }

    /**
     * The members of a JSON object text as strings (a nested object or array as its JSON text, null as "null").
     * An empty or malformed text gives an empty map.
     */
    public static HashMap<String, String> jsonObjectStringToHasMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, String.valueOf(jsonObject.opt(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
