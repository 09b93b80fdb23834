/*
 * Declares the operations a game calls on the SDK: initialization, login and account screens,
 * payment and product queries, role and server reporting, customer service, sharing, event
 * tracking, cloud save archives, recaptcha and a network probe. Only isLogin, getNightPushEnabled
 * and getUDID return data; every other method returns void, so its results cannot come back as
 * return values. Several of those methods take a callback or listener argument for their results,
 * and init and addCallback both accept a GSCallback.
 */
package com.gs.android.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.base.commonlib.bridge.LocationManagerCallback;
import com.gs.android.base.common.GSGameSdkCallbackListener;
import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.interfaces.IUserBindInforCallback;
import com.gs.android.base.interfaces.IUserMessagesCallback;
import com.gs.android.base.pay.CommonPayData;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.recaptcha.RecaptchaWindType;
import com.gs.android.base.service.MessageCountArrivedCallback;
import com.gs.android.pay.GpPayType;
import com.gsc.networkprobe.listener.NetworkProbeListener;

import java.util.ArrayList;
import java.util.Map;

public interface IGameSDK {

    /**
     * The only method that receives the merchant id, app id and app key; payment and role calls
     * take just server and role values.
     */
    void init(Activity activity, String merchantId, String appId, String serverId, String appKey, GSCallback callback);

    /**
     * serverId and serverName name the game server, outTradeNo identifies the game-side order.
     * payType selects the pay route for this order.
     */
    void pay(String serverId, String serverName, String outTradeNo, CommonPayData payData, String notifyUrl, String extensionInfo, GpPayType payType);

    boolean isLogin();

    void userCenter();

    void userInfo();

    void userInformationBind();

    /**
     * Overload of userCenter() that carries the role, its server id and extra info.
     */
    void userCenter(String roleId, String roleName, String serverId, String extraInfo);

    void login(Activity activity);

    void switchAccount();

    void logout();

    void updateCSUserInfo(String roleId, String roleName, String serverId, String serverName);

    void customerService();

    void customerService(Activity activity, String roleId, String roleName, String serverId, String serverName);

    /**
     * Accepts a GSCallback outside of init; it is the same type that init receives.
     */
    void addCallback(GSCallback callback);

    void showPrivacyPolicy(int type);

    void showUserAgreement(int type);

    void showGameTerms();

    void showNotice(String noticeId);

    void fetchUnreadMessageCount(MessageCountArrivedCallback callback);

    boolean getNightPushEnabled();

    void setNightPushEnabled(boolean enabled);

    void appOnline(Activity activity);

    void appOffline(Activity activity);

    void createRole(String roleId, String roleName, String serverId, String serverName);

    void appDestroy(Activity activity);

    void fetchUserBindInfor(IUserBindInforCallback callback);

    void fetchUserMessages(IUserMessagesCallback callback);

    void facebookShare(Activity activity, String text);

    /**
     * Overload that shares a Uri instead of text.
     */
    void facebookShare(Activity activity, Uri uri);

    void twitterShare(Activity activity, String text);

    /**
     * Overload that takes both text and a Uri.
     */
    void twitterShare(Activity activity, String text, Uri uri);

    void getLocationInfo(Activity activity, LocationManagerCallback callback);

    /**
     * Has the same signature as firebaseTrackEvent: a Context, an event name and a map whose
     * values are untyped Objects.
     */
    void appsflyerTrackEvent(Context context, String eventName, Map<String, Object> params);

    void firebaseTrackEvent(Context context, String eventName, Map<String, Object> params);

    /**
     * Like the other archive calls, this one reports its result through a GSCallbackListener
     * instead of a return value. saveThresholdTime is a long, the same type as the timestamp in
     * openArchiveManager.
     */
    void uploadArchive(Activity activity, String parseName, String userId, long saveThresholdTime, String data, GSGameSdkCallbackListener listener);

    void fetchArchiveInfo(Activity activity, GSGameSdkCallbackListener listener);

    void downloadArchive(Activity activity, String parseName, String archiveId, GSGameSdkCallbackListener listener);

    void openArchiveManager(Activity activity, String archiveName, String archiveDesc, long timestamp, GSGameSdkCallbackListener listener);

    void deleteArchive(Activity activity, String userId, GSGameSdkCallbackListener listener);

    /**
     * Takes a list of product ids and a GpPayType, the same route selector that pay takes.
     */
    void queryProductSkuDetails(Context context, ArrayList<String> productIds, GpPayType payType);

    void recaptcha(String scene, RecaptchaWindType windType, RecaptchaResultCallBack callBack);

    void notifyZone(String serverName, String zoneId, String zoneName, String roleId, String extra);

    void questionnaire(String questionnaireId, String orderNo);

    String getUDID();

    void queryExchangeProducts();

    void receiveExchangeProduct(String productId, String serverId, String roleId, String roleName, String ext1, String ext2);

    /**
     * type filters the orders by kind, pageNum pages the results and productType filters them by
     * product type.
     */
    void queryHistoryOrders(int type, int pageNum, String productType);

    /**
     * The listener type comes from the networkprobe library, not from the base interfaces used
     * elsewhere here.
     */
    void probeNetwork(Context context, NetworkProbeListener listener);

    void manageSub(Activity activity, String productId);

    /**
     * Unlike the two vendor tracking methods, this one takes no Context and splits the event into
     * category, action and label.
     */
    void internalTrackEvent(String category, String action, String label, Map<String, Object> params);
}
