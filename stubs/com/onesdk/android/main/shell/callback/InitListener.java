/** Stand-in for the shell SDK's init listener. */
package com.onesdk.android.main.shell.callback;

import com.onesdk.android.baselib.model.OneSDKError;

public interface InitListener {

    void onSuccess();

    void onFailed(OneSDKError error);
}
