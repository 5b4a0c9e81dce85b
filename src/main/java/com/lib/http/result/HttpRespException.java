package com.lib.http.result;

/**
 * A call that did not succeed: either refused by the server (its code and msg) or failed on the
 * way (CODE_ERROR or the HTTP status, with a readable message).
 */
public class HttpRespException extends Exception {
    /**
     * The call never got a reply that could be read.
     */
    public static final int CODE_ERROR = -1;

    /**
     * Holds the server's refusal code, CODE_ERROR, or an HTTP status such as 500.
     */
    private final int code;

    public HttpRespException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
