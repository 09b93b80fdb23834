/** Stand-in for the shell SDK's pay listener. */
package com.onesdk.android.main.shell.callback;

import com.onesdk.android.baselib.model.OneSDKError;
import com.onesdk.android.main.shell.model.PayResult;

public interface PayListener {

    void onSuccess(PayResult payResult);

    void onFailed(OneSDKError error);
}
