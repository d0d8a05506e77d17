package com.welvivik.oknet2;

/**
 * The envelope every API answer comes in: {"code": 200, "message": "...", "data": ...}.
 * {@link #data} keeps the JSON text of the data field (the plain value for a string), null when
 * absent.
 */
public class CommonMessage {
    /** Success is 200. */
    public static final int CODE_SUCCESS = 200;

    public int code;
    public String message;
    public String data;

    @Override
    public String toString() {
        return "CommonMessage{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
