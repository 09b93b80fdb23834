/**
 * Stand-in for the shell SDK (OneSDK): routes each call the game makes to the platform plug-in's
 * class that implements it, passing the arguments on in order (notifyZone hands on the server as
 * the zone, then the role id, with no total recharge), and keeps the game's listeners until the
 * platform reports through them. Channel ids are its own settings in res.
 */
package com.onesdk.android.main.shell;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.game.platform9626.stub.ActivityStubImpl;
import com.game.platform9626.stub.ChargerImpl;
import com.game.platform9626.stub.EventManagerImpl;
import com.game.platform9626.stub.ExtendImpl;
import com.game.platform9626.stub.SDKStubImpl;
import com.game.platform9626.stub.UserManagerImpl;
import com.game.sdk.utils.UniLogUtils;
import com.game.sdk.utils.UniResourceUtils;
import com.onesdk.android.main.shell.callback.InitListener;
import com.onesdk.android.main.shell.callback.PayListener;
import com.onesdk.android.main.shell.callback.UserListener;
import com.onesdk.android.main.shell.model.ChannelInfo;
import com.onesdk.android.main.shell.model.OrderInfo;
import com.onesdk.android.main.shell.model.TrackType;

import java.util.Map;

public class OneSDK {
    private static final OneSDK instance = new OneSDK();

    private final ActivityStubImpl activityStub = new ActivityStubImpl();
    private final UserManagerImpl userManager = new UserManagerImpl();
    private final ChargerImpl charger = new ChargerImpl();
    private final ExtendImpl extend = new ExtendImpl();
    private final EventManagerImpl eventManager = new EventManagerImpl();
    private Context context;
    private InitListener initListener;
    private UserListener userListener;
    private PayListener payListener;

    public static OneSDK getInstance() {
        return instance;
    }

    public void attachBaseContext(Application application) {
        context = application;
    }

    public void onApplicationCreated(Application application) {
        context = application;
        UniLogUtils.d("OneSDK application created");
    }

    public void init(Activity activity, InitListener listener) {
        initListener = listener;
        new SDKStubImpl().init(activity);
    }

    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public InitListener getInitListener() {
        return initListener;
    }

    public UserListener getUserListener() {
        return userListener;
    }

    public PayListener getPayListener() {
        return payListener;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        activityStub.onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        activityStub.onStart(activity);
    }

    public void onResume(Activity activity) {
        activityStub.onResume(activity);
    }

    public void onPause(Activity activity) {
        activityStub.onPause(activity);
    }

    public void onStop(Activity activity) {
        activityStub.onStop(activity);
    }

    public void onRestart(Activity activity) {
        activityStub.onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        activityStub.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        activityStub.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void login(Activity activity) {
        userManager.login(activity);
    }

    public void logout(Activity activity) {
        userManager.logout(activity);
    }

    public void createRole(Activity activity, String roleId, String roleName, String serverId, String serverName) {
        extend.createRole(activity, roleId, roleName, serverId, serverName);
    }

    public void notifyZone(Activity activity, String roleId, String roleName, String serverId, String serverName) {
        extend.notifyZone(activity, serverId, serverName, roleId, "");
    }

    public void pay(Activity activity, OrderInfo orderInfo, PayListener listener) {
        payListener = listener;
        charger.pay(activity, orderInfo, listener);
    }

    public void trackEvent(Activity activity, TrackType trackType, String eventName, Map<String, Object> params) {
        eventManager.trackEvent(activity, trackType, eventName, "", "", params);
    }

    public void trackEvent(Activity activity, TrackType trackType, String eventName, String action, String label, Map<String, Object> params) {
        eventManager.trackEvent(activity, trackType, eventName, action, label, params);
    }

    public String getDeviceId(Activity activity) {
        return extend.getUDID(activity);
    }

    public ChannelInfo getChannelInfo() {
        return new ChannelInfo(UniResourceUtils.getString(context, "one_global_channel_id"),
                UniResourceUtils.getString(context, "one_area_id"), UniResourceUtils.getString(context, "one_brand_id"));
    }

    public void showUserProtocol(Activity activity, int actionType) {
        extend.showUserAgreement(activity, actionType);
    }

    public void showPrivacyProtocol(Activity activity, int actionType) {
        extend.showPrivacyPolicy(activity, actionType);
    }
}
