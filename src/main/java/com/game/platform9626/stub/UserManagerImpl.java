/*
 * Exposes account operations as direct calls on the GameSDK singleton: login, logout, user info,
 * login state, account switch, account center and customer service. Several methods accept an
 * Activity; only login and customerService pass it on to GameSDK.
 */
package com.game.platform9626.stub;

import android.app.Activity;

import com.game.sdk.utils.UniJsonUtils;
import com.gs.android.GameSDK;

import java.util.Map;

public class UserManagerImpl {
    public void login(Activity context) {
        GameSDK.getInstance().login(context);
    }

    public void logout(Activity context) {
        GameSDK.getInstance().logout();
    }

    public void getUserInform() {
        GameSDK.getInstance().userInfo();
    }

    public boolean isLogin(Activity context) {
       return GameSDK.getInstance().isLogin();
    }

    public void switchAccount(Activity context) {
        GameSDK.getInstance().switchAccount();
    }

    public void openAccountCenter(String roleId, String roleName, String serverId) {
        // Without extra data, the fourth argument to userCenter is an empty string.
        GameSDK.getInstance().userCenter(roleId, roleName, serverId, "");
    }

    public void openAccountCenter(String roleId, String roleName, String serverId, Map<String, String> map) {
        // mapToJsonSafe turns the map into a JSON string for the same slot that the three-argument
        // overload fills with an empty string.
        GameSDK.getInstance().userCenter(roleId, roleName, serverId, UniJsonUtils.mapToJsonSafe(map));
    }

    public void customerService(Activity activity, String roleId, String roleName, String serverId) {
        GameSDK.getInstance().customerService(activity, roleId, roleName, serverId, "");
    }

    public void updateCSUserInfo(String roleId, String roleName, String serverId) {
        // The server name is always an empty string.
        GameSDK.getInstance().updateCSUserInfo(roleId, roleName, serverId, "");
    }
}
