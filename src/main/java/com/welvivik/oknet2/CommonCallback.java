package com.welvivik.oknet2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives the answer of a {@link RequestBuilder} request. The envelope
 * {code, message, data} is parsed; with code 200 the data is converted to the callback's type
 * (given as a Class or TypeToken, else taken from the anonymous subclass's type argument; a String
 * type gets the JSON text of data) and {@link #onSuccess} is called; anything else (HTTP error, no
 * connection, bad JSON, another code) calls {@link #onFailure}.
 */
public abstract class CommonCallback<T> {
    private static final Gson GSON = new Gson();

    private Type responseType;
    /** Set by RequestBuilder: where the default failure message is shown. */
    Context context;

    public CommonCallback() {
    }

    public CommonCallback(Class<T> responseClass) {
        this.responseType = responseClass;
    }

    public CommonCallback(TypeToken<T> typeToken) {
        this.responseType = typeToken.getType();
    }

    public void setResponseType(TypeToken<T> typeToken) {
        this.responseType = typeToken.getType();
    }

    /** Code 200: data converted to T (null when the answer has none). */
    public abstract void onSuccess(T data, CommonMessage msg, String response);

    /**
     * The request failed.
     *
     * @param code     HTTP status, or -1 when no answer came
     * @param e        the error, null when the server answered with a code other than 200
     * @param msg      the parsed envelope, null when there was none
     * @param response the answer's text, null when there was none
     * @return true when handled. This default shows the server's message (or a connection
     * failure) to the user and returns false.
     */
    public boolean onFailure(int code, Exception e, CommonMessage msg, String response) {
        final Context ctx = context;
        if (ctx != null) {
            final String text = msg != null && !TextUtils.isEmpty(msg.message) ? msg.message : "网络连接失败，请稍后重试";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return false;
    }

    /** Parses an answer and calls onSuccess or onFailure (in the calling thread). */
    void deliver(int httpCode, String response) {
        CommonMessage msg = parseEnvelope(response);
        if (httpCode < 200 || httpCode >= 300) {
            onFailure(httpCode, new java.io.IOException("HTTP " + httpCode), msg, response);
            return;
        }
        if (msg == null) {
            onFailure(httpCode, new com.google.gson.JsonParseException("not an API answer"), null, response);
            return;
        }
        if (msg.code != CommonMessage.CODE_SUCCESS) {
            onFailure(httpCode, null, msg, response);
            return;
        }
        T data;
        try {
            data = convert(msg.data, JsonParser.parseString(response).getAsJsonObject().get("data"));
        } catch (RuntimeException e) {
            onFailure(httpCode, e, msg, response);
            return;
        }
        onSuccess(data, msg, response);
    }

    @SuppressWarnings("unchecked")
    private T convert(String dataText, JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        Type type = getResponseType();
        if (type == String.class) {
            return (T) dataText;
        }
        return GSON.fromJson(data, type);
    }

    private Type getResponseType() {
        if (responseType != null) {
            return responseType;
        }
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (!(arg instanceof java.lang.reflect.TypeVariable)) {
                return arg;
            }
        }
        return Object.class;
    }

    /** The envelope of an answer, or null when the text is not a JSON object. */
    static CommonMessage parseEnvelope(String response) {
        if (response == null) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(response);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject o = root.getAsJsonObject();
            CommonMessage msg = new CommonMessage();
            // the user service names the code "resultCode"
            JsonElement code = o.has("code") ? o.get("code") : o.get("resultCode");
            msg.code = code == null || code.isJsonNull() ? 0 : code.getAsInt();
            JsonElement message = o.get("message");
            msg.message = message == null || message.isJsonNull() ? null : message.getAsString();
            JsonElement data = o.get("data");
            if (data != null && !data.isJsonNull()) {
                msg.data = data.isJsonPrimitive() ? data.getAsString() : data.toString();
            }
            return msg;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
