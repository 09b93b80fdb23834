package com.gs.android.base.net.model;

import java.util.Map;

/**
 * Answers of one request, on the main thread. Success gets the "data" object of the answer.
 * Failure gets the server's code, the HTTP status, or 0 when no answer came.
 */
public abstract class BasicHttpCallback {

    public abstract void onRequestSuccess(Map<String, Object> response);

    public abstract void onRequestFailed(int code, String message, Map<String, Object> response);

    /**
     * Runs after either answer.
     */
    public void onFinish() {
    }
}
