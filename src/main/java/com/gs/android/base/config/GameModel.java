/*
 * Static store of the values init receives, plus device, locale and role details read by the rest
 * of the SDK. init records the activity, its application context, the ids and the app key, and
 * clears the cached device id. Getters that need a context return an empty string until init has
 * run. The device id is filled lazily on first read, and setRole overwrites the four role fields
 * together.
 */
package com.gs.android.base.config;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.gs.android.base.platform.PlatformConstant;
import com.gs.android.base.utils.HwIdHelper;
import com.gs.android.base.utils.PackageUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What init was given (ids, app key, context and activity) and the role the game last reported.
 * Everything is empty or null before init.
 */
public class GameModel {
    private static Context applicationContext;
    private static Activity activity;
    private static String merchantId = "";
    private static String appId = "";
    private static String serverId = "";
    private static String appKey = "";
    private static String udid = "";
    private static String roleId = "";
    private static String roleName = "";
    private static String roleServerId = "";
    private static String roleServerName = "";

    public static void init(Activity gameActivity, String merchant, String app, String server, String key) {
        activity = gameActivity;
        // Lookups such as the channel id, version name and device id use this application context
        // rather than the activity.
        applicationContext = gameActivity.getApplicationContext();
        merchantId = merchant;
        appId = app;
        serverId = server;
        appKey = key;
        // Clearing the cached id makes the next getUdid ask HwIdHelper again with the new context.
        udid = "";
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static String getMerchantId() {
        return merchantId;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getServerId() {
        return serverId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannelId() {
        return applicationContext == null ? "" : ResourceUtil.getString(applicationContext, "gs_channel_id");
    }

    /**
     * Made once by HwIdHelper, then read from its cache.
     */
    public static String getUdid() {
        // If HwIdHelper returns an empty string, nothing is cached and the next call asks again;
        // before init the field stays empty.
        if (TextUtils.isEmpty(udid) && applicationContext != null) {
            udid = HwIdHelper.getUdid(applicationContext);
        }
        return udid;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getLang() {
        // A BCP 47 tag such as en-US, taken from the default locale on each call.
        return Locale.getDefault().toLanguageTag();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getAppVer() {
        return applicationContext == null ? "" : PackageUtils.getVersionName(applicationContext);
    }

    /**
     * No ad attribution data is collected in this build.
     */
    public static String getAdExt() {
        return "";
    }

    /**
     * Set only when a shell SDK reports its version; none does in this build.
     */
    public static String getOneSdkVersion() {
        return "";
    }

    public static PlatformConstant getCurrentPlatform() {
        return PlatformConstant.CURRENT;
    }

    /**
     * init does not reset these, so a role set before a second init is kept.
     */
    public static void setRole(String id, String name, String server, String serverName) {
        roleId = id;
        roleName = name;
        roleServerId = server;
        roleServerName = serverName;
    }

    public static String getRoleId() {
        return roleId;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static String getRoleServerId() {
        return roleServerId;
    }

    public static String getRoleServerName() {
        return roleServerName;
    }
}
