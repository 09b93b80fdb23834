package com.gs.android.base.service;

public interface MessageCountArrivedCallback {

    /**
     * count is -1 when the count could not be fetched.
     */
    void onMessageCountArrived(int count);
}
