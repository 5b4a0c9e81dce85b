package com.lib.http.result;

/**
 * The server's reply to every call: {"code": 1, "msg": "...", "data": ...}. Only code 1 is a
 * success; any other code is a refusal whose msg is meant for the user.
 */
public class HttpRespResult<T> {
    public static final int CODE_SUCCESS = 1;

    public int code;
    public String msg;
    /**
     * May be null even when code is CODE_SUCCESS.
     */
    public T data;
}
