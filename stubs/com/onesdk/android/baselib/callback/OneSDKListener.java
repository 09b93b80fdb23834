/** Stand-in for the shell SDK's result listener: onFailed when refused, onError when unreachable. */
package com.onesdk.android.baselib.callback;

import android.os.Bundle;

import com.onesdk.android.baselib.model.OneSDKError;

public interface OneSDKListener {

    void onSuccess(Bundle bundle);

    void onError(OneSDKError error);

    void onFailed(OneSDKError error);
}
