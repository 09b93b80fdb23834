package com.gs.android.base.common;

import android.os.Bundle;

/**
 * Outcome of one archive call: onFailed when the server refused it, onError when it could not be
 * reached or answered nonsense.
 */
public interface GSGameSdkCallbackListener {

    void onSuccess(Bundle extraData);

    void onFailed(GSGameSdkError error);

    void onError(GSGameSdkError error);
}
