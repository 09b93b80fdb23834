/** Stand-in for the shell SDK's account extension: routes to the platform's UserManagerImpl. */
package com.onesdk.android.accountmgr.ext;

import android.app.Activity;

import com.game.platform9626.stub.UserManagerImpl;
import com.onesdk.android.baselib.callback.OneSDKListener;

import java.util.HashMap;

public class OneSDKAccountMrgExt {
    private static final OneSDKAccountMrgExt instance = new OneSDKAccountMrgExt();
    private final UserManagerImpl userManager = new UserManagerImpl();

    public static OneSDKAccountMrgExt getInstance() {
        return instance;
    }

    public void openAccountCenter(String roleId, String roleName, String serverId) {
        userManager.openAccountCenter(roleId, roleName, serverId);
    }

    /**
     * The role comes in the map under roleId, roleName and cpServerId. The two switches choose how
     * the customer-service screen looks, which a page here does not vary; the page reports nothing
     * back, so the listener is not called.
     */
    public void showCustomerService(Activity activity, boolean showFaq, HashMap<String, String> role, boolean showChat, OneSDKListener listener) {
        userManager.customerService(activity, role.get("roleId"), role.get("roleName"), role.get("cpServerId"));
    }

    /**
     * Keeps the role for customer service; unread counts are fetched on request
     * (OneSDKMiscExt.fetchUserRedDotInformation), so the listener is not called.
     */
    public void updateUnReadMessagePolling(Activity activity, String roleId, String roleName, String serverId, OneSDKListener listener) {
        userManager.updateCSUserInfo(roleId, roleName, serverId);
    }
}
