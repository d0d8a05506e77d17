/*
 * Wraps Gson to convert between JSON strings and objects or lists, and provides a decoder that
 * unscrambles and Base64-decodes a string. Only parseObject passes the decoded text to Gson; the
 * other parsers read their input as given. Empty input makes the list and object parsers return
 * null, and toJson returns an empty string for a null object.
 */
package com.welvivik.driverapp.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
    public final static String TAG = "JsonUtil.java";
    /**
     * Created once in the static block and used only by toBean; the other methods build their own
     * Gson.
     */
    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    public static <T> T toBean(String json, Class<T> cls) {
        T t = null;
        if (gson != null) {
            t = gson.fromJson(json, cls);
        }
        return t;
    }

    public static <T> List<T> parseList(String json, TypeToken<ArrayList<T>> type) {
        // the decrypted result is not used; the raw json is parsed
        decrypt(json);
        List<T> list = null;
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        Gson gson = new Gson();
        list = gson.fromJson(json, type.getType());
        return list;

    }

    public static <T> List<T> parsesList(String json, TypeToken<ArrayList<T>> type) {
        List<T> list = null;
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        Gson gson = new Gson();
        list = gson.fromJson(json, type.getType());
        return list;

    }

    public static <T> T parseObject(String json, TypeToken<T> type) {
        T t = null;
        // The input must be scrambled text here, and the empty check runs on the decoded result,
        // not the raw input.
        json = decrypt(json);
        if (TextUtils.isEmpty(json)) {
            return t;
        }
        Gson gson = new Gson();
        t = gson.fromJson(json, type.getType());
        return t;

    }

    public static <T> T parsesObject(String json, TypeToken<T> type) {
        T t = null;
        if (TextUtils.isEmpty(json)) {
            return t;
        }
        Gson gson = new Gson();
        t = gson.fromJson(json, type.getType());
        return t;

    }

    public static String toJson(Object object) {
        String jsonStr = "";
        if (null != object) {
            Gson gson = new Gson();
            jsonStr = gson.toJson(object);
        }
        return jsonStr;
    }

    public static String decrypt(String strS) {
        if (strS==null) {
            return  null;
        }
        // Inputs shorter than seven characters make the substring calls throw.
        int skip = 7;


        StringBuilder builder = new StringBuilder(strS);
        int length = strS.length();
        int mainLength = length - skip;

        // reverse and rotate the last 7 characters to the front, three times, then Base64-decode
        for (int i = 0; i < 3; i++) {
            // Each round reverses the whole string and moves its last seven characters to the
            // front: abcdefghij reverses to jihgfedcba, then becomes gfedcbajih.
            builder.reverse();
            String revesedStr = builder.toString();

            String part0 = revesedStr.substring(mainLength, length);
            String part1 = revesedStr.substring(0, mainLength);

            builder = new StringBuilder(part0 + part1);
        }

        byte[] temp = Base64.decode(builder.toString(), Base64.DEFAULT);

        // The decoded bytes become a String using the platform default charset.
        return new String(temp);
    }
}
