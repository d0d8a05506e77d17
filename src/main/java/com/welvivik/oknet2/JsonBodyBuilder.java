package com.welvivik.oknet2;

import com.google.gson.JsonObject;

/**
 * Builds a flat JSON object body: new JsonBodyBuilder().put("a", "1").put("b", "2").build().
 */
public class JsonBodyBuilder {
    private final JsonObject json = new JsonObject();

    public JsonBodyBuilder put(String key, String value) {
        json.addProperty(key, value);
        return this;
    }

    public String build() {
        return json.toString();
    }
}
