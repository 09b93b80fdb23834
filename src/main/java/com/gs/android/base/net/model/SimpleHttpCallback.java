package com.gs.android.base.net.model;

import com.gs.android.base.net.NetworkUtil;

import java.util.Map;

/**
 * Hands the "data" object on as an instance of the given class.
 */
public abstract class SimpleHttpCallback<T> extends BasicHttpCallback {
    private final Class<T> type;

    public SimpleHttpCallback(Class<T> type) {
        this.type = type;
    }

    public abstract void onRequestSuccess(T data);

    @Override
    public void onRequestSuccess(Map<String, Object> response) {
        T data = response == null ? null : NetworkUtil.GSON.fromJson(NetworkUtil.GSON.toJsonTree(response), type);
        onRequestSuccess(data);
    }
}
