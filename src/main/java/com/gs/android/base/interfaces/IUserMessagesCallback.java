package com.gs.android.base.interfaces;

public interface IUserMessagesCallback {

    /**
     * messages is the JSON array of the user's messages.
     */
    void onSuccess(String messages);

    void onFailed(int code, String message);
}
