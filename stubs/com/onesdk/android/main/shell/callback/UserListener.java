/** Stand-in for the shell SDK's account listener. */
package com.onesdk.android.main.shell.callback;

import com.onesdk.android.baselib.model.OneSDKError;
import com.onesdk.android.main.shell.model.User;

public interface UserListener {

    void onSwitchAccount();

    void onLoginSuccess(User user);

    void onLoginFailed(OneSDKError error);

    void onUserUpgrade(User user);

    void onLogout();

    void onExit();

    void onUserCenterClosed(boolean isCloseApp);

    void onAccountInvalid();
}
