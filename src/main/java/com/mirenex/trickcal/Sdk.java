/*
 * Bridges the Unity game and the OneSDK platform: it forwards activity lifecycle events, runs
 * init, login, role, payment, customer-service, tracking and info queries, and passes results to
 * UnityAgent.SendMessageToUnity under names such as Login_result and Pay_result. Most operations
 * are gated on sdkInited, which only the init success callback sets to true, so Init must succeed
 * before login, pay and the other gated calls do anything. Login success stores the user id and
 * name in static fields, and login also records the server id and name, which later role, pay and
 * customer-service calls reuse. A small pay-state machine together with the background flag
 * decides whether a late payment result still reaches Unity.
 */
package com.mirenex.trickcal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bilibili.trickcal.ASdk.PayState;
import com.onesdk.android.accountmgr.ext.OneSDKAccountMrgExt;
import com.onesdk.android.baselib.callback.OneSDKListener;
import com.onesdk.android.baselib.model.OneSDKError;
import com.onesdk.android.baselib.model.PayType;
import com.onesdk.android.google.ext.OneSDKGoogleExt;
import com.onesdk.android.google.ext.callback.IProductSkuDetailsListener;
import com.onesdk.android.google.ext.model.ShellSkuDetailsEntity;
import com.onesdk.android.main.shell.OneSDK;
import com.onesdk.android.main.shell.callback.InitListener;
import com.onesdk.android.main.shell.callback.PayListener;
import com.onesdk.android.main.shell.callback.UserListener;
import com.onesdk.android.main.shell.model.OrderInfo;
import com.onesdk.android.main.shell.model.PayResult;
import com.onesdk.android.main.shell.model.TrackType;
import com.onesdk.android.main.shell.model.User;
import com.onesdk.android.misc.ext.OneSDKMiscExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdk {

    private static final String TAG = "BiliOneSDK";
    /**
     * Static, so the uid and user name from the last login success outlive this instance; pay puts
     * both into the order. Empty until a login succeeds.
     */
    private static String mBiliId = "";
    private static String mBiliUserName = "";

    /**
     * Set by the constructor and nulled in onDestroy; most calls check it first, so after destroy
     * they return early.
     */
    protected MainActivity mMainActivity;

    /**
     * Set true only by Init's success callback and false by its failure; while false, gated calls
     * log an error and return early, or return an empty string.
     */
    private boolean sdkInited = false;

    //退出支付时相关信息
    private boolean mInBackground = false;
    /**
     * NONE until the first pay; pay sets PAYING, the pay callbacks set SUC or FAIL, onResume may
     * set DISCARD, and a parse error sets EXCEPTION. Only PAYING and DISCARD are ever tested.
     */
    private PayState mPayState = PayState.NONE;

    /**
     * Recorded by login and reused by createRole, notifyZone, pay, openUserCenter, openAIHelp and
     * updateCSUserInfo; empty until login has been called.
     */
    private String mCpServerId = "";
    private String mCpServerName = "";

    /**
     * Rejects a null activity up front because the lifecycle forwards pass it straight to OneSDK.
     */
    public Sdk(MainActivity activity) {
        if(activity==null)
            throw new NullPointerException("MainActivity MUST BE NOT NULL");
        this.mMainActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        OneSDK.getInstance().onCreate(mMainActivity, savedInstanceState);
    }

    public void onStart() {
        OneSDK.getInstance().onStart(mMainActivity);
    }

    public void onStop() {
        // Marks that the activity left the foreground until the next onResume.
        this.mInBackground = true;
        OneSDK.getInstance().onStop(mMainActivity);
    }

    public void onDestroy() {
        OneSDK.getInstance().onDestroy(mMainActivity);
        // After this, every call that checks mMainActivity returns early.
        mMainActivity = null;
    }

    public void onResume() {
        OneSDK.getInstance().onResume(mMainActivity);
        // Returning to the foreground while a payment is still PAYING is reported to Unity as a
        // failed payment. DISCARD keeps this from repeating, and the pay callbacks drop a result
        // that arrives later.
        if (this.mInBackground && this.mPayState == PayState.PAYING) {
            UnityAgent.SendMessageToUnity("Pay_result", UnityAgent.FAILED, "");
            this.mPayState = PayState.DISCARD;
        }
        // Cleared after the check, so only a stop followed by a resume can trigger the discard; a
        // pause and resume without onStop does not.
        this.mInBackground = false;
    }

    public void onPause() {
        OneSDK.getInstance().onPause(mMainActivity);
    }

    public void onRestart() { OneSDK.getInstance().onRestart(mMainActivity); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OneSDK.getInstance().onActivityResult(mMainActivity, requestCode, resultCode, data);
    }

    /**
     * Does nothing once init has succeeded; otherwise starts SDK init and registers the user
     * listener at once, without waiting for the init result. A second call while init is still
     * pending starts init again, since sdkInited is still false then.
     */
    public void Init() {
        if (!sdkInited) {
            OneSDK.getInstance().init(mMainActivity, new InitListener() {
                @Override
                public void onSuccess() {
                    //初始化成功
                    sdkInited = true;
                    // Unity is told the SDK is ready only here; login and the other gated calls
                    // are no-ops before this point.
                    UnityAgent.SendMessageToUnity("Sdk_Inited", UnityAgent.SUCCESS, "");
                }

                @Override
                public void onFailed(OneSDKError error) {
                    //初始化失败
                    Log.e(TAG, "init Failed, code = " + error.getErrorCode() + ", message: " + error.getErrorMessage());
                    sdkInited = false;
                    // Init failure is fatal: the activity is finished if still present and the
                    // process exits with status 0, with no message sent to Unity.
                    if (mMainActivity != null) {
                        mMainActivity.finish();
                    }
                    System.exit(0);
                }
            });
            setUserListener();
        }
    }

    /**
     * The listener turns account events into Unity messages. Account_invalid is sent with code 1
     * both on logout and on account invalidation, so Unity cannot tell the two apart by message.
     */
    public void setUserListener() {
        OneSDK.getInstance().setUserListener(new UserListener() {
            // Account switching sends nothing to Unity.
            @Override
            public void onSwitchAccount() {
            }

            @Override
            public void onLoginSuccess(User data) {
                // The uid and name are stored for later pay orders before anything is sent to
                // Unity.
                mBiliId = data.uid;
                mBiliUserName = data.userName;

                // Payload for Login_result carries uid, username, token, login_type and userState.
                // If a put throws, the partly filled object is still sent as a success.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("uid", data.uid);
                    obj.put("username", data.userName);
                    obj.put("token", data.accessToken);
                    obj.put("login_type", data.channelLoginType);
                    obj.put("userState", data.userState);
                } catch (JSONException e) {
                    Log.e(TAG, "login onSuccess: ", e);
                    e.printStackTrace();
                }
                UnityAgent.SendMessageToUnity("Login_result", UnityAgent.SUCCESS, obj.toString());

                // Refreshes the red-dot state right after login; the answer reaches Unity as a
                // separate ShowRedDot message.
                CheckUserRedDotInformation();
            }

            @Override
            public void onLoginFailed(OneSDKError error) {
                // The failure payload carries the SDK error code and message under errorCode and
                // errorMessage.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("errorCode", error.getErrorCode());
                    obj.put("errorMessage", error.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityAgent.SendMessageToUnity("Login_result", UnityAgent.FAILED, obj.toString());
            }

            @Override
            public void onUserUpgrade(User user) {
                Log.d(TAG, "onUserUpgrade");
            }

            @Override
            public void onLogout() {
                //注销成功
                UnityAgent.SendMessageToUnity("Account_invalid", 1, "");
            }

            @Override
            public void onExit() {
                //SDK退出
                if (mMainActivity != null) {
                    mMainActivity.finish();
                }
                // Ends the process right after finishing the activity; nothing is sent to Unity
                // first.
                System.exit(0);
            }

            @Override
            public void onUserCenterClosed(boolean isCloseApp) {
                // Sends 0 when isCloseApp is true and 1 otherwise, on the same ShowRedDot message
                // that CheckUserRedDotInformation uses.
                UnityAgent.SendMessageToUnity("ShowRedDot", isCloseApp?0:1, "");
            }

            @Override
            public void onAccountInvalid() {
                UnityAgent.SendMessageToUnity("Account_invalid", 1, "");
            }
        });
    }

    /**
     * Stores the server id and name before opening the SDK login; the outcome arrives later
     * through the user listener as Login_result. Returns silently before init succeeds or after
     * destroy.
     */
    public void login(String serverId, String serverName) {
        if (!sdkInited) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }
        if (mMainActivity == null) {
            return;
        }
        this.mCpServerId = serverId;
        this.mCpServerName = serverName;
        OneSDK.getInstance().login(mMainActivity);
    }

    public void logout() {
        if (!sdkInited) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }
        if (mMainActivity == null) {
            return;
        }
        OneSDK.getInstance().logout(mMainActivity);
        // Back_To_Title is sent right after the logout request is issued, without waiting for the
        // listener's onLogout, which separately sends Account_invalid.
        UnityAgent.SendMessageToUnity("Back_To_Title", 0, "");
    }

    /**
     * The SDK gets the role id and name together with the server id and name stored by the last
     * login call.
     */
    public void createRole(String roleId, String roleName, String roleLevel) {
        if (!sdkInited) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }
        if (mMainActivity == null) {
            return;
        }
        OneSDK.getInstance().createRole(mMainActivity, roleId, roleName, mCpServerId, mCpServerName);
    }

    /**
     * Reports the role together with the server id and name stored by login.
     */
    public void notifyZone(String roleId, String roleName, String levelName, int levelValue) {
        if (!sdkInited) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }
        OneSDK.getInstance().notifyZone(mMainActivity, roleId, roleName, mCpServerId, mCpServerName);
    }

    /**
     * Expects orderInfo as a JSON object string with roleId, roleName, outTradeNo, notifyUrl,
     * orderSign, amount, moneyCount, productName, productDesc, productid and extensioninfo, where
     * amount and moneyCount must be integers. A missing key or bad JSON lands in the catch below,
     * which reports FAILED with an empty payload.
     */
    public void pay(String orderInfo) {
        if (!sdkInited) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }
        if (mMainActivity == null) {
            return;
        }

        // PAYING is set before parsing, so it is replaced by EXCEPTION on a parse error or by SUC
        // or FAIL when the SDK answers; if the app is stopped and resumed first, onResume turns it
        // into DISCARD.
        this.mPayState = PayState.PAYING;

        try {
            JSONObject objJson = new JSONObject(orderInfo);
            // The user id and name come from the last login success, the server fields from login,
            // and the rest from the order JSON; the pay type is always INAPP.
            OrderInfo orderDetailInfo = new OrderInfo.Builder(mBiliId, objJson.getString("roleId"),
                    objJson.getString("roleName"), objJson.getString("outTradeNo"),
                    objJson.getString("notifyUrl"), objJson.getString("orderSign"))
                    .setAmount(objJson.getInt("amount"))
                    .setGameMoney(objJson.getInt("moneyCount"))
                    .setProductName(objJson.getString("productName"))
                    .setProductDesc(objJson.getString("productDesc"))
                    .setUserName(mBiliUserName)
                    .setCpServerId(mCpServerId)
                    .setCpServerName(mCpServerName)
                    .setProductId(objJson.getString("productid"))
                    .setExtensionInfo(objJson.getString("extensioninfo"))
                    .setPayType(PayType.INAPP)
                    .build();

            OneSDK.getInstance().pay(mMainActivity, orderDetailInfo, new PayListener() {
                @Override
                public void onSuccess(PayResult payResult) {
                    //支付成功时回调
                    if (mPayState == PayState.DISCARD) {
                        // A result that arrives after onResume already reported FAILED is dropped,
                        // so Unity never gets a second Pay_result for the same attempt.
                        return;
                    }
                    // The success payload pairs the game's outTradeNo with the SDK's order number
                    // under orderNo; mPayState becomes SUC only after the message is sent.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("outTradeNo", payResult.getOutTradeNo());
                        obj.put("orderNo", payResult.getBsOutTradeNo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UnityAgent.SendMessageToUnity("Pay_result", UnityAgent.SUCCESS, obj.toString());
                    mPayState = PayState.SUC;
                }

                @Override
                public void onFailed(OneSDKError error) {
                    //支付失败回调
                    if (mPayState == PayState.DISCARD) {
                        return;
                    }
                    // The failure payload uses the keys code and desc, unlike login's errorCode
                    // and errorMessage.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("code", error.getErrorCode());
                        obj.put("desc", error.getErrorMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UnityAgent.SendMessageToUnity("Pay_result", UnityAgent.FAILED, obj.toString());
                    mPayState = PayState.FAIL;
                }
            });
        } catch (Exception e) {
            // Any exception in the try, including one thrown by OneSDK.pay itself, reports FAILED
            // with an empty payload.
            Log.e(TAG, "pay Exception\n" + e.getMessage());
            UnityAgent.SendMessageToUnity("Pay_result", UnityAgent.FAILED, "");
            mPayState = PayState.EXCEPTION;
        }
    }

    /**
     * Opens the account center for the given role with the stored server id; the activity is
     * checked but not passed to this call.
     */
    public void openUserCenter(String roleId, String roleName) {
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        OneSDKAccountMrgExt.getInstance().openAccountCenter(roleId, roleName, mCpServerId);
    }

    public void openAIHelp(String roleId, String roleName) {
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }
        // Customer-service context is a map of roleId, roleName and the stored cpServerId.
        HashMap<String, String> map = new HashMap<>();

        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("cpServerId", mCpServerId);

        OneSDKAccountMrgExt.getInstance().showCustomerService(mMainActivity,
                true,
                map,
                true,
                null
        );
    }

    public void updateCSUserInfo(String roleId, String roleName) {
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        Log.d(TAG, "updateCSUserInfo roleId:" + roleId + " roleName:" + roleName + " cpServerId:" + mCpServerId );
        // Hands the role and the stored server id to the SDK's unread-message polling.
        OneSDKAccountMrgExt.getInstance().updateUnReadMessagePolling(mMainActivity, roleId, roleName, mCpServerId, null);
    }

    /**
     * Asynchronous: Unity gets ShowRedDot 0 when the returned bundle's hasRedDot is true, and 1
     * when it is false or the bundle is null. The error and failure callbacks send nothing.
     */
    public void CheckUserRedDotInformation() {
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        Log.d(TAG, "CheckUserRedDotInformation 1");
        OneSDKMiscExt.getInstance().fetchUserRedDotInformation(new OneSDKListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                if (bundle == null) {
                    UnityAgent.SendMessageToUnity("ShowRedDot", 1, "");
                    return;
                }

                // Bundle.getBoolean yields false for an absent key, so a bundle without hasRedDot
                // is reported as 1.
                boolean hasRedDot = bundle.getBoolean("hasRedDot");
                UnityAgent.SendMessageToUnity("ShowRedDot", hasRedDot ? 0 : 1, "");
            }

            @Override
            public void onError(OneSDKError oneSDKError) {

            }

            @Override
            public void onFailed(OneSDKError oneSDKError) {

            }
        });
    }

    /**
     * Parses params as comma-separated key:value pairs, keeping every value as a string. For
     * example "level:5,mode:pvp" gives {level=5, mode=pvp}; an entry like "a:b:c" or "x" does not
     * split into exactly two parts and is skipped, a later duplicate key overwrites an earlier
     * one, and an empty params string yields an empty map.
     */
    public void appsflyerTrackEvent(String eventName, String params) {
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        Map<String, Object> paramsMap = new HashMap<>();
        String[] entries = params.split(",");
        for (String entry : entries) {
            String[] kv = entry.split(":");
            if(kv.length == 2) {
                paramsMap.put(kv[0], kv[1]);
            }
        }
        OneSDK.getInstance().trackEvent(mMainActivity, TrackType.APPSFLYER, eventName, paramsMap);
    }

    /**
     * Same key:value parsing as appsflyerTrackEvent, sent with the FIREBASE track type instead.
     */
    public void firebaseTrackEvent(String eventName, String params) {
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        Map<String, Object> paramsMap = new HashMap<>();
        String[] entries = params.split(",");
        for (String entry : entries) {
            String[] kv = entry.split(":");
            if(kv.length == 2) {
                paramsMap.put(kv[0], kv[1]);
            }
        }
        OneSDK.getInstance().trackEvent(mMainActivity, TrackType.FIREBASE, eventName, paramsMap);
    }

    /**
     * Copies every top-level key of eventJson into the map with its JSON value type kept, so
     * numbers stay numbers and nested objects stay JSONObject, then sends it with
     * TrackType.DEFAULT and the fixed "game_apm" argument. Invalid JSON is logged and rethrown to
     * the caller, while the init check only returns.
     */
    public void trackEvent(String eventName, String eventJson) throws JSONException {
        try {
            if (!sdkInited || mMainActivity == null) {
                Log.e(TAG, "SDK DO NOT INIT OK!!!");
                return;
            }

            Log.d(TAG, "SDK TrackEvent:" + eventJson);
            JSONObject jo = new JSONObject(eventJson);
            Map<String, Object> paramsMap = new HashMap<>();
            for (Iterator<String> iter = jo.keys(); iter.hasNext();) {
                String key = iter.next();
                Object value = jo.get(key);
                paramsMap.put(key, value);
            }
            OneSDK.getInstance().trackEvent(
                    mMainActivity,
                    TrackType.DEFAULT,
                    eventName,
                    "game_apm",
                    "",
                    paramsMap);
        } catch (JSONException e) {
            Log.e(TAG, "JSON FORMAT ERROR: " + e.getMessage());
            throw e;
        }

    }

    /**
     * There is no init or activity check here. Each value is read with getString, so numbers
     * arrive in their string form; any exception, including bad JSON, is printed and swallowed,
     * and the caller gets no signal.
     */
    public void triggerScreenMonitor(String triggerName, int triggerCount, String extraJson) {
        try {
            JSONObject jo = new JSONObject(extraJson);
            Map<String, String> extraMap = new HashMap<>();
            for (Iterator<String> iter = jo.keys(); iter.hasNext();) {
                String key = iter.next();
                String value = jo.getString(key);
                extraMap.put(key, value);
            }
            OneSDKMiscExt.getInstance().triggerScreenMonitor(triggerName, triggerCount, extraMap);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取设备ID
    public String getSdkDeviceId() {
        // Returns an empty string, not null, when not initialized, so callers cannot tell that
        // case from an empty id.
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return "";
        }

        return OneSDK.getInstance().getDeviceId(mMainActivity);
    }

    //获取渠道ID
    public String getGlobalChannelId() {
        // The channel, area and brand getters each read one field from getChannelInfo and share
        // the same empty-string fallback.
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return "";
        }

        return OneSDK.getInstance().getChannelInfo().getGlobalChannelId();
    }

    //获取地区ID
    public String getAreaId() {
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return "";
        }

        return OneSDK.getInstance().getChannelInfo().getAreaId();
    }

    //获取品牌ID
    public String getBrandId() {
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return "";
        }

        return OneSDK.getInstance().getChannelInfo().getBrandId();
    }

    //显示用户协议
    public void showAgreementWithLicence() {
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        OneSDK.getInstance().showUserProtocol(mMainActivity, 1);
    }

    //显示隐私协议
    public void showAgreementWithPrivacy() {
        if (!sdkInited || mMainActivity == null) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        OneSDK.getInstance().showPrivacyProtocol(mMainActivity, 1);
    }

    //获取原始货币类型
    public void getCurrencyType(String productId) {
        // Only init is checked; the answer arrives asynchronously as Currency_result.
        if (!sdkInited) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        IProductSkuDetailsListener iProductSkuDetailsListener = new IProductSkuDetailsListener() {
            @Override
            public void queryProductSkuDetailsSuccess(ArrayList<ShellSkuDetailsEntity> arrayList) {
                // Only the first SKU's currency code is reported, under the key current; an empty
                // list sends no Currency_result at all.
                if(!arrayList.isEmpty()) {
                    ShellSkuDetailsEntity shellSkuDetailsEntity = arrayList.get(0);

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("current",  shellSkuDetailsEntity.getPriceCurrencyCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UnityAgent.SendMessageToUnity("Currency_result", UnityAgent.SUCCESS, obj.toString());
                }
            }

            @Override
            public void queryProductSkuDetailsFail(int i, String s) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("errorCode",  i);
                    obj.put("errorMessage", s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityAgent.SendMessageToUnity("Currency_result", UnityAgent.FAILED, obj.toString());
            }
        };
        // The query always asks for exactly one product, the given id, as an INAPP item.
        ArrayList<String> productList = new ArrayList<>();
        productList.add(productId);
        OneSDKGoogleExt.getInstance().queryProductSkuDetails(mMainActivity, productList, PayType.INAPP, iProductSkuDetailsListener);
    }

    /**
     * There is no init or activity check. Location_info is sent with 0 only for a successful
     * lookup whose country and province match the listed values, and 1 for any other answer with a
     * bundle; a null bundle, an error or a failure sends nothing.
     */
    public void getLocationInfo() {
        OneSDKMiscExt.getInstance().getLocationInfo(mMainActivity, new OneSDKListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                if(bundle == null) {
                    return;
                }

                String code = bundle.getString("code");

                // The code is compared as a string, so a missing code counts as a failed lookup
                // and yields 1.
                if(code == null || !code.equals("0")) {
                    UnityAgent.SendMessageToUnity("Location_info", 1, "");
                    return;
                }

                String country = bundle.getString("country");
                String province = bundle.getString("province");

                // 0 for Hong Kong, Macao or Taiwan, 1 otherwise
                if(country != null && country.equals("中国") &&
                   province != null && (province.equals("香港") || province.equals("澳门") || province.equals("台湾"))) {
                    UnityAgent.SendMessageToUnity("Location_info", 0, "");
                    return;
                }

                UnityAgent.SendMessageToUnity("Location_info", 1, "");
            }

            @Override
            public void onError(OneSDKError oneSDKError) {
            }

            @Override
            public void onFailed(OneSDKError oneSDKError) {
            }
        });
    }

}
