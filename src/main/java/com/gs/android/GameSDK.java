/*
 * Implements the game-facing SDK as one eagerly built singleton. init stores the ids, activity and
 * context in GameModel and registers the callback with GSCallbackHelper. Most other methods read
 * GameModel or start screens on its activity, so init has to run first. Server calls go through
 * request, which sends to the account host unless it is given the pay host, and turns each reply
 * into an Answer call. The lambdas convert response maps into bundles or JSON and report through
 * GSCallbackHelper or the caller's listener. Requests and pages get common fields from params at
 * call time, and pages given no role use the role kept in GameModel.
 */
package com.gs.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.base.commonlib.bridge.LocationManagerCallback;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.common.GSGameSdkCallbackListener;
import com.gs.android.base.common.GSGameSdkError;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.config.SDKLoader;
import com.gs.android.base.featureflags.FeatureFlagsManager;
import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.interfaces.IUserBindInforCallback;
import com.gs.android.base.interfaces.IUserMessagesCallback;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.pay.CommonPayData;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.recaptcha.RecaptchaWindType;
import com.gs.android.base.service.CloudStorageService;
import com.gs.android.base.service.MessageCountArrivedCallback;
import com.gs.android.base.trackdata.OperationsTrackDataApi;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.web.SdkWebActivity;
import com.gs.android.base.widget.GameTermsDialog;
import com.gs.android.common.IGameSDK;
import com.gs.android.commonweb.CommonPHelper;
import com.gs.android.commonweb.WebCommonActivity;
import com.gs.android.googlepaylib.ForeignPayActivity;
import com.gs.android.googlepaylib.GoogleSkuHelper;
import com.gs.android.googlepaylib.model.ProductConsumer;
import com.gs.android.googlepaylib.model.QueryExchangeProductHelper;
import com.gs.android.pay.GpPayType;
import com.gs.android.usercenterlib.UserCenterChangeAccountDialog;
import com.gsc.networkprobe.listener.NetworkProbeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry point: keeps what init was given and hands each call to the screen, helper or
 * server request that does it. Results go to the callbacks of GSCallbackHelper or to the listener
 * of the call.
 */
public class GameSDK implements IGameSDK {
    private static final GameSDK instance = new GameSDK();

    public static GameSDK getInstance() {
        return instance;
    }

    /**
     * The answer of one server request: ok with its data, or the failure code and message.
     */
    private interface Answer {
        /**
         * On success code is 0 and message is empty; on failure data is the response map that came
         * with the failure.
         */
        void onAnswer(boolean ok, Map<String, Object> data, int code, String message);
    }

    @Override
    public void init(Activity activity, String merchantId, String appId, String serverId, String appKey, GSCallback callback) {
        // GameModel.init comes first, since params, settings, pay and the dialogs read the ids,
        // activity and context it keeps.
        GameModel.init(activity, merchantId, appId, serverId, appKey);
        // addCallback adds further receivers beside this one.
        GSCallbackHelper.setCallback(callback);
        Context context = activity.getApplicationContext();
        // The toast and router setup get the application context, not the activity.
        ToastUtils.init(context);
        Router.init(context);
        SDKLoader.load();
        FeatureFlagsManager.getInstance().init();
        ShareHelper.init(activity, activity.getApplication());
        new ProductConsumer(context).scheduleConsume();
    }

    @Override
    public void pay(String serverId, String serverName, String outTradeNo, CommonPayData payData, String notifyUrl, String extensionInfo, GpPayType payType) {
        User user = UserModel.getInstance().getUser();
        Bundle payInfo = new Bundle();
        // Orders made while signed out carry an empty uid.
        payInfo.putString("uid", user == null ? "" : user.getUid());
        payInfo.putString("product_id", payData.getProductId());
        payInfo.putString("out_trade_no", outTradeNo);
        payInfo.putBoolean("isSubs", payType == GpPayType.SUBS);
        // The role comes from GameModel, as kept by createRole or updateCSUserInfo, not from this
        // method's arguments.
        payInfo.putString("role_id", GameModel.getRoleId());
        payInfo.putString("role_name", GameModel.getRoleName());
        payInfo.putString("cp_server_id", serverId);
        payInfo.putString("cp_server_name", serverName);
        payInfo.putString("notify_url", notifyUrl);
        payInfo.putString("extension_info", extensionInfo);
        payInfo.putSerializable("payData", payData);
        // The web cashier is used when CommonPHelper allows it, which follows the product switch
        // synced by the last in-app queryProductSkuDetails; otherwise ForeignPayActivity opens.
        Class<?> screen = CommonPHelper.canPay() ? WebCommonActivity.class : ForeignPayActivity.class;
        // The screen starts from the activity given at init, not from any caller's.
        Activity activity = GameModel.getActivity();
        activity.startActivity(new Intent(activity, screen).putExtra("payInfo", payInfo));
    }

    @Override
    public boolean isLogin() {
        // True from a successful login until signOut clears the user.
        return UserModel.getInstance().getUser() != null;
    }

    @Override
    public void userCenter() {
        // Uses the role kept by createRole or updateCSUserInfo.
        SdkWebActivity.open("user_center", keptRoleParams());
    }

    @Override
    public void userInfo() {
        // Every response value reaches the callback as text through toBundle.
        request("/account/user.info", params(), (ok, data, code, message) -> {
            if (ok) {
                GSCallbackHelper.onGetUserInfoSuccess(toBundle(data));
            } else {
                GSCallbackHelper.onGetUserInfoFailure(code, message);
            }
        });
    }

    @Override
    public void userInformationBind() {
        SdkWebActivity.open("user_bind", params());
    }

    @Override
    public void userCenter(String roleId, String roleName, String serverId, String extraInfo) {
        // This form sends extra in place of server_name.
        SdkWebActivity.open("user_center", params("role_id", roleId, "role_name", roleName, "server_id", serverId, "extra", extraInfo));
    }

    /**
     * Signs the device in with its guest account.
     */
    @Override
    public void login(Activity activity) {
        request("/account/login.guest", params(), (ok, data, code, message) -> {
            if (!ok) {
                GSCallbackHelper.onLoginFailure(code, message);
                return;
            }
            // The user is stored before the callback fires, so a callback that calls isLogin or
            // makes a request already sees the new access key.
            User user = new User(data);
            UserModel.getInstance().setUser(user);
            // These keys are the ones toShellUser in the shell reads back.
            Bundle bundle = new Bundle();
            bundle.putString("uid", user.getUid());
            bundle.putString("username", user.getuName());
            bundle.putString("access_token", user.getAccessKey());
            bundle.putString("login_type", user.getLoginType());
            GSCallbackHelper.onLoginSuccess(bundle);
        });
    }

    /**
     * Asks before signing out; confirming signs out and reports the switch.
     */
    @Override
    public void switchAccount() {
        new UserCenterChangeAccountDialog(GameModel.getActivity())
                .setChangeAccountListener(() -> {
                    signOut(GSCallbackHelper::onSwitchAccount);
                    return null;
                })
                .show();
    }

    @Override
    public void logout() {
        signOut(GSCallbackHelper::onLogout);
    }

    /**
     * Forgets the user at once, then tells the server and reports when it answered.
     */
    private void signOut(Runnable report) {
        // The parameters are taken before the user is cleared so the logout request still carries
        // the access key; the report runs on any answer, success or failure alike.
        Map<String, String> params = params();
        UserModel.getInstance().setUser(null);
        request("/account/logout", params, (ok, data, code, message) -> report.run());
    }

    /**
     * Kept for later customer-service pages and requests, and for the role of later orders.
     */
    @Override
    public void updateCSUserInfo(String roleId, String roleName, String serverId, String serverName) {
        // Sends nothing; the role only feeds later pages, requests and orders.
        GameModel.setRole(roleId, roleName, serverId, serverName);
    }

    @Override
    public void customerService() {
        SdkWebActivity.open("customer_service", keptRoleParams());
    }

    @Override
    public void customerService(Activity activity, String roleId, String roleName, String serverId, String serverName) {
        SdkWebActivity.open("customer_service", roleParams(roleId, roleName, serverId, serverName));
    }

    @Override
    public void addCallback(GSCallback callback) {
        GSCallbackHelper.addCallback(callback);
    }

    @Override
    public void showPrivacyPolicy(int type) {
        // The type is sent as its decimal text.
        SdkWebActivity.open("privacy_policy", params("type", String.valueOf(type)));
    }

    @Override
    public void showUserAgreement(int type) {
        SdkWebActivity.open("user_agreement", params("type", String.valueOf(type)));
    }

    @Override
    public void showGameTerms() {
        // Terms accepted earlier skip the dialog and report the ignore result at once.
        if (GameTermsDialog.isAccepted(GameModel.getApplicationContext())) {
            GSCallbackHelper.onGameTermsIgnore();
        } else {
            new GameTermsDialog(GameModel.getActivity()).show();
        }
    }

    @Override
    public void showNotice(String noticeId) {
        SdkWebActivity.open("notice", params("notice_id", noticeId));
    }

    /**
     * Counts the unread customer-service messages; -1 when the count could not be fetched.
     */
    @Override
    public void fetchUnreadMessageCount(MessageCountArrivedCallback callback) {
        request("/cs/unread.count", keptRoleParams(),
                (ok, data, code, message) -> callback.onMessageCountArrived(ok ? ((Number) data.get("count")).intValue() : -1));
    }

    @Override
    public boolean getNightPushEnabled() {
        // Defaults to true until setNightPushEnabled has stored a value; apply writes to disk in
        // the background.
        return settings().getBoolean("night_push", true);
    }

    @Override
    public void setNightPushEnabled(boolean enabled) {
        settings().edit().putBoolean("night_push", enabled).apply();
    }

    private SharedPreferences settings() {
        // Private to this app, and shared by both night-push methods.
        return GameModel.getApplicationContext().getSharedPreferences("gs_settings", Context.MODE_PRIVATE);
    }

    @Override
    public void appOnline(Activity activity) {
        reportApp("app_online");
    }

    @Override
    public void appOffline(Activity activity) {
        reportApp("app_offline");
    }

    @Override
    public void appDestroy(Activity activity) {
        reportApp("app_destroy");
    }

    private void reportApp(String state) {
        // The common parameters, access key and udid included, make up the whole event.
        Map<String, Object> event = new HashMap<>(params());
        TrackDataApi.send(state, event);
    }

    @Override
    public void createRole(String roleId, String roleName, String serverId, String serverName) {
        // The role is kept before the request, so later orders and pages use it even if the server
        // rejects it; with no Answer the reply is dropped.
        GameModel.setRole(roleId, roleName, serverId, serverName);
        request("/game/role.create", roleParams(roleId, roleName, serverId, serverName), null);
    }

    @Override
    public void fetchUserBindInfor(IUserBindInforCallback callback) {
        request("/account/bind.info", params(), (ok, data, code, message) -> {
            if (ok) {
                callback.onSuccess(toBundle(data));
            } else {
                callback.onFailed(code, message);
            }
        });
    }

    @Override
    public void fetchUserMessages(IUserMessagesCallback callback) {
        request("/cs/messages", keptRoleParams(),
                (ok, data, code, message) -> {
                    if (ok) {
                        // The messages go back as a JSON string made with the shared Gson.
                        callback.onSuccess(NetworkUtil.GSON.toJson(data.get("messages")));
                    } else {
                        callback.onFailed(code, message);
                    }
                });
    }

    @Override
    public void facebookShare(Activity activity, String text) {
        ShareHelper.facebookShare(activity, text);
    }

    @Override
    public void facebookShare(Activity activity, Uri uri) {
        ShareHelper.facebookShare(activity, uri);
    }

    @Override
    public void twitterShare(Activity activity, String text) {
        ShareHelper.twitterShare(activity, text);
    }

    @Override
    public void twitterShare(Activity activity, String text, Uri uri) {
        ShareHelper.twitterShareImage(activity, text, uri);
    }

    @Override
    public void getLocationInfo(Activity activity, LocationManagerCallback callback) {
        // Sends the language that GameModel keeps.
        request("/location", params("lang", GameModel.getLang()), (ok, data, code, message) -> {
            if (ok) {
                callback.onLocationResult(toBundle(data));
            } else {
                callback.onLocationFailed(code, message);
            }
        });
    }

    @Override
    public void appsflyerTrackEvent(Context context, String eventName, Map<String, Object> params) {
        // The map is passed to AppsFlyer unchanged.
        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
    }

    @Override
    public void firebaseTrackEvent(Context context, String eventName, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Every value becomes text: 3 becomes "3" and null becomes "null".
            bundle.putString(param.getKey(), String.valueOf(param.getValue()));
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    @Override
    public void uploadArchive(Activity activity, String parseName, String userId, long saveThresholdTime, String data, GSGameSdkCallbackListener listener) {
        CloudStorageService.INSTANCE.upload(parseName, userId, saveThresholdTime, data, listener);
    }

    @Override
    public void fetchArchiveInfo(Activity activity, GSGameSdkCallbackListener listener) {
        CloudStorageService.INSTANCE.fetchInfo(listener);
    }

    @Override
    public void downloadArchive(Activity activity, String parseName, String archiveId, GSGameSdkCallbackListener listener) {
        CloudStorageService.INSTANCE.download(parseName, archiveId, listener);
    }

    /**
     * Opens the archive manager page for a signed-in user, in the flag colours.
     */
    @Override
    public void openArchiveManager(Activity activity, String archiveName, String archiveDesc, long timestamp, GSGameSdkCallbackListener listener) {
        // Without a user the listener gets code -1 and no page opens.
        if (!isLogin()) {
            listener.onFailed(new GSGameSdkError(-1, "not logged in"));
            return;
        }
        Map<String, String> params = params("name", archiveName, "desc", archiveDesc, "timestamp", String.valueOf(timestamp),
                "main_color", Integer.toHexString(CloudStorageService.INSTANCE.getMainColor()),
                "dark_color", Integer.toHexString(CloudStorageService.INSTANCE.getDarkColor()));
        SdkWebActivity.open("archive_manager", params);
        // Success means the page was opened, not that anything was done in it.
        listener.onSuccess(new Bundle());
    }

    @Override
    public void deleteArchive(Activity activity, String userId, GSGameSdkCallbackListener listener) {
        CloudStorageService.INSTANCE.delete(userId, listener);
    }

    /**
     * The first product of an in-app query also tells CommonPHelper which product's store currency
     * decides whether the web cashier can take payments.
     */
    @Override
    public void queryProductSkuDetails(Context context, ArrayList<String> productIds, GpPayType payType) {
        // Only in-app queries with at least one id move the cashier switch; subscription queries
        // and empty or null lists leave it alone.
        if (payType == GpPayType.INAPP && productIds != null && !productIds.isEmpty()) {
            CommonPHelper.setQuerySKUProductId(productIds.get(0));
            CommonPHelper.syncProductSwitch();
        }
        // Every type other than SUBS is queried as in-app.
        new GoogleSkuHelper(context).queryProductSkuDetails(productIds, payType == GpPayType.SUBS);
    }

    @Override
    public void recaptcha(String scene, RecaptchaWindType windType, RecaptchaResultCallBack callBack) {
        // The wind type is sent by its enum name.
        SdkWebActivity.openRecaptcha(params("scene", scene, "wind_type", windType.name()), callBack);
    }

    @Override
    public void notifyZone(String serverName, String zoneId, String zoneName, String roleId, String extra) {
        // The role id here is only sent; the role kept in GameModel is not changed.
        request("/game/zone.notify", params("server_name", serverName, "zone_id", zoneId, "zone_name", zoneName,
                "role_id", roleId, "extra", extra), null);
    }

    @Override
    public void questionnaire(String questionnaireId, String orderNo) {
        SdkWebActivity.open("questionnaire", params("questionnaire_id", questionnaireId, "order_no", orderNo));
    }

    /**
     * "" before init.
     */
    @Override
    public String getUDID() {
        return GameModel.getUdid();
    }

    @Override
    public void queryExchangeProducts() {
        // Both outcomes are passed on to GSCallbackHelper's exchange-product callbacks.
        new QueryExchangeProductHelper(GameModel.getApplicationContext(), new QueryExchangeProductHelper.QueryExchangeProductsListener() {
            @Override
            public void onQueryExchangeProductsSuccess(List<String> exchangeProducts) {
                GSCallbackHelper.onQueryExchangeProductsSuccess(exchangeProducts);
            }

            @Override
            public void onQueryExchangeProductsFail(int code, String message) {
                GSCallbackHelper.onQueryExchangeProductsFailure(code, message);
            }
        }).queryExchangePurchase();
    }

    @Override
    public void receiveExchangeProduct(String productId, String serverId, String roleId, String roleName, String ext1, String ext2) {
        Map<String, String> params = params("product_id", productId, "server_id", serverId, "role_id", roleId,
                "role_name", roleName, "ext1", ext1, "ext2", ext2);
        // Goes to the pay host; a field missing from the reply arrives as the text null.
        request(Host.payHost, "/gapi/client/exchange.receive", params, (ok, data, code, message) -> {
            if (ok) {
                GSCallbackHelper.onReceiveExchangeProductSuccess(String.valueOf(data.get("product_id")),
                        String.valueOf(data.get("order_no")), String.valueOf(data.get("bs_order_no")));
            } else {
                GSCallbackHelper.onReceiveExchangeProductFailure(code, message);
            }
        });
    }

    @Override
    public void queryHistoryOrders(int type, int pageNum, String productType) {
        request(Host.payHost, "/gapi/client/history.orders", params("type", String.valueOf(type), "page", String.valueOf(pageNum), "product_type", productType),
                (ok, data, code, message) -> {
                    if (ok) {
                        GSCallbackHelper.onQueryHistoryOrdersSuccess(NetworkUtil.GSON.toJson(data.get("orders")),
                                String.valueOf(((Number) data.get("total")).intValue()));
                    } else {
                        GSCallbackHelper.onQueryHistoryOrdersFailure(code, message);
                    }
                });
    }

    /**
     * Reports whether the SDK's servers answer, and how long they took.
     */
    @Override
    public void probeNetwork(Context context, NetworkProbeListener listener) {
        // Timing starts before the request is handed over, so queueing and the network both count
        // toward the figure.
        long start = System.currentTimeMillis();
        request("/probe", params(), (ok, data, code, message) ->
                listener.onProbeFinish(ok, ok ? "answered in " + (System.currentTimeMillis() - start) + " ms" : code + " " + message));
    }

    /**
     * Opens Play's subscription management for the product.
     */
    @Override
    public void manageSub(Activity activity, String productId) {
        // The product id and this app's package go in as the sku and package query parameters.
        Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon()
                .appendQueryParameter("sku", productId)
                .appendQueryParameter("package", activity.getPackageName()).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void internalTrackEvent(String category, String action, String label, Map<String, Object> params) {
        Map<String, Object> event = new HashMap<>();
        event.put("category", category);
        event.put("action", action);
        event.put("label", label);
        // The caller's map goes in as one nested value under params.
        event.put("params", params);
        TrackDataApi.send("internal", event);
    }

    /**
     * The given pairs of key and value, with the app, device and signed-in user.
     */
    private static Map<String, String> params(String... keysAndValues) {
        // The common fields are written after the caller's pairs, so a caller key such as udid is
        // replaced. params("type", "1") gives type, access_key, app_id, merchant_id and udid, and
        // access_key is empty while signed out.
        Map<String, String> params = OperationsTrackDataApi.createStringHashMap(keysAndValues);
        User user = UserModel.getInstance().getUser();
        params.put("access_key", user == null ? "" : user.getAccessKey());
        params.put("app_id", GameModel.getAppId());
        params.put("merchant_id", GameModel.getMerchantId());
        params.put("udid", GameModel.getUdid());
        return params;
    }

    private static Map<String, String> roleParams(String roleId, String roleName, String serverId, String serverName) {
        return params("role_id", roleId, "role_name", roleName, "server_id", serverId, "server_name", serverName);
    }

    /**
     * The role last given by createRole or updateCSUserInfo.
     */
    private static Map<String, String> keptRoleParams() {
        return roleParams(GameModel.getRoleId(), GameModel.getRoleName(), GameModel.getRoleServerId(), GameModel.getRoleServerName());
    }

    private static Bundle toBundle(Map<String, Object> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> value : data.entrySet()) {
            // Null values stay null; anything else becomes its String.valueOf text, so nested maps
            // and lists turn into their toString form.
            bundle.putString(value.getKey(), value.getValue() == null ? null : String.valueOf(value.getValue()));
        }
        return bundle;
    }

    private static void request(String path, Map<String, String> params, Answer answer) {
        // The account host is the default; only exchange receipt and order history use the pay
        // host.
        request(Host.accountHost, path, params, answer);
    }

    private static void request(String host, String path, Map<String, String> params, Answer answer) {
        NetworkUtil.execute(host, path, params, true, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> response) {
                // A null Answer makes the request fire-and-forget, with both outcomes ignored.
                if (answer != null) {
                    answer.onAnswer(true, response, 0, "");
                }
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> response) {
                if (answer != null) {
                    answer.onAnswer(false, response, code, message);
                }
            }
        });
    }
}
