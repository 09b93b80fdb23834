package com.bilibili.trickcal;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gs.android.GameSDK;
import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.model.SkuDetailsEntity;
import com.gs.android.base.pay.CommonPayData;
import com.gs.android.pay.GpPayType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects the game to GameSDK. MainActivity drives the lifecycle, game code calls initialize,
 * login, pay and the other requests, and GameSDK answers through the GSCallback methods here,
 * which turn results into UnityAgent messages such as Sdk_Inited, Login_result, Pay_result and
 * Account_invalid. mSdkState reaches INIT_SUC only when the game-terms step is accepted or
 * ignored. Until then, most account, payment, tracking and agreement calls log an error and
 * return. logout, onLogout and onAccountInvalid reset it to NONE, so initialize must run again.
 * mPayState follows one purchase at a time, from PAYING to SUC, FAIL, EXCEPTION or DISCARD.
 */
public class Sdk  extends ASdk implements GSCallback
{
    public  final static String TAG = "BiliGoogleSDK";
    /**
     * Static, so it outlives any one Sdk; onLoginSuccess fills this and the next field from the
     * login bundle.
     */
    private static long         mBiliId = 0;
    private static String       mBiliUserName = "";

    public Sdk(MainActivity mainActivity)
    {
        super(mainActivity);
        // GameSDK calls back only the Sdk it was inited with, so each new Sdk inits it again.
        mSdkState = SdkState.NONE;
        Log.i("lucisa","sdk create");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initialize() {

        Log.i("lucisa","a1");
        super.initialize();
        if (SdkState.INIT_SUC != mSdkState) {
            Log.i(TAG , "Init SDK : \n " +
                "merchant_id:" + mMainActivity.getString(R.string.sdk_merchant_id) + "\n " +
                "app_id:" + mMainActivity.getString(R.string.sdk_app_id) + "\n " +
                "server_id:" + mMainActivity.getString(R.string.sdk_server_id));
            Log.i("lucisa","0000000");
            // Passing this as the callback routes GameSDK results to this instance. The merchant
            // id, app id, server id and app key all come from string resources.
            GameSDK.getInstance().init(mMainActivity, mMainActivity.getString(R.string.sdk_merchant_id),
                mMainActivity.getString(R.string.sdk_app_id), mMainActivity.getString(R.string.sdk_server_id),
                mMainActivity.getString(R.string.sdk_app_key), this);

        }
        // Runs on every initialize, even when already INIT_SUC. Sdk_Inited reaches Unity only from
        // the game-terms callbacks below, not from init itself.
        GameSDK.getInstance().showGameTerms();

    }

    @Override
    public void login()
    {
        if (SdkState.INIT_SUC != mSdkState)
        {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        // mMainActivity is null after onDestroy, and GameSDK login needs the activity.
        if(null == mMainActivity)
        {
            return;
        }

        Log.i(TAG, " Login SDK");
        GameSDK.getInstance().login(mMainActivity);
    }

    @Override
    public void createRole(String roleId, String roleName, String roleLevel) {
        if (SdkState.INIT_SUC != mSdkState) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        // GameSDK takes the name before the id, the reverse of this method's parameters. roleLevel
        // is not passed, and the server id and name come from resources.
        GameSDK.getInstance().createRole(roleName, roleId,
                mMainActivity.getString(R.string.sdk_cp_server_id),
                mMainActivity.getString(R.string.sdk_cp_server_name));
    }

    @Override
    public void notifyZone(String zoneId, String zoneName, String roleId, int roleLevel) {
        if (SdkState.INIT_SUC != mSdkState) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        // Only zoneId and zoneName come from the caller; roleId and roleLevel are not forwarded.
        GameSDK.getInstance().notifyZone(mMainActivity.getString(R.string.sdk_server_name),
                zoneId,
                zoneName,
                mMainActivity.getString(R.string.sdk_cp_server_id),
                mMainActivity.getString(R.string.sdk_cp_server_name));
    }

    @Override
    public void pay(String payInfo)
    {


        if (SdkState.INIT_SUC != mSdkState) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        if(null == mMainActivity)
        {
            return;
        }
        // PAYING is set before parsing so that onResume can spot a purchase left pending across a
        // trip to the background.
        mPayState       = PayState.PAYING;
        try
        {
            // payInfo must be a JSON object holding the six string keys read below. A missing key
            // or bad JSON throws, and the catch reports the failure.
            JSONObject payInfoObject    = new JSONObject(payInfo);

            String pServerId			    = payInfoObject.getString("pServerld");
	        String pServerName			= payInfoObject.getString("pServerName");
            String outTradeNo		        = payInfoObject.getString("outTradeNo");
            String productid     		        = payInfoObject.getString("productid");
            String notifyUrl              = payInfoObject.getString("notifyUrl");
            String extensioninfo              = payInfoObject.getString("extensioninfo");

            // The outcome arrives later through onPaySuccess or onPayFailure, not from this call.
            GameSDK.getInstance().pay(pServerId, pServerName, outTradeNo, new CommonPayData(productid), notifyUrl, extensioninfo, GpPayType.INAPP);

        }
        catch (Exception e)
        {
            Log.d(TAG, "pay Exception\n" + e.getMessage());
            // A local failure sends FAILED with empty data, while onPayFailure sends a code and
            // desc object.
            UnityAgent.SendMessageToUnity("Pay_result", UnityAgent.FAILED, "");
            mPayState       = PayState.EXCEPTION;
        }


    }

    @Override
    public void openUserCenter(String roleId, String roleName) {
        if (SdkState.INIT_SUC != mSdkState) {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }
        GameSDK.getInstance().userCenter(
                roleId, roleName,
                mMainActivity.getString(R.string.sdk_cp_server_id),
                "");
    }
    @Override
    public void appsflyerTrackEven(String eventId) {
        if (SdkState.INIT_SUC != mSdkState)
        {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }
        Log.d(TAG, "SDK appsflyerTrackEven "+ eventId);
        // The map is empty, so tracked events carry only their id.
        HashMap<String, Object> payload = new HashMap<>();
        GameSDK.getInstance().appsflyerTrackEvent(mMainActivity,eventId, payload);
    }
    @Override
    public void firebaseTrackEvent(String eventId) {
        if (SdkState.INIT_SUC != mSdkState)
        {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }
        Log.d(TAG, "SDK firebaseTrackEvent "+ eventId);
        HashMap<String, Object> payload = new HashMap<>();
        GameSDK.getInstance().firebaseTrackEvent(mMainActivity,eventId, payload);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. onPause and onStop both call appOffline, so a pause followed by a
        // stop calls it twice.
        GameSDK.getInstance().appOnline(mMainActivity);

        // A purchase still pending after returning from background is treated as failed
        if (mIsFromBackground && mPayState == PayState.PAYING) {
            // onPaySuccess and onPayFailure drop a result arriving after DISCARD, so Unity gets
            // one Pay_result.
            UnityAgent.SendMessageToUnity("Pay_result", UnityAgent.FAILED, "");
            mPayState = PayState.DISCARD;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GameSDK.getInstance().appOffline(mMainActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        GameSDK.getInstance().appOffline(mMainActivity);
    }

    public void onDestroy()
    {
        // Must run before super.onDestroy, which sets mMainActivity to null.
        GameSDK.getInstance().appDestroy(mMainActivity);
        super.onDestroy();
    }

    public void logout()
    {
        // Not gated on init. Resetting to NONE blocks login and the other gated calls until
        // initialize succeeds again; Unity is then told to return to the title.
        GameSDK.getInstance().logout();
        mSdkState   = SdkState.NONE;


        UnityAgent.SendMessageToUnity("Back_To_Title", 0, "");
    }

    public void exitGame()
    {
        // Only asks Unity to show its exit prompt; GameSDK is not called.
        UnityAgent.SendMessageToUnity("Show_Exit_Game", 0, "");
    }

    @Override
    public void closeAccountWithUserInfo(String playerInfo)
    {
        if (SdkState.INIT_SUC != mSdkState)
        {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

    }
    @Override
    public String getSdkDeviceId()
    {
        // Unlike most requests, this one is not gated on init state.
        return GameSDK.getInstance().getUDID();
    }
    @Override
    public void showAgreementWithLicence()
    {
        if (SdkState.INIT_SUC != mSdkState)
        {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        GameSDK.getInstance().showUserAgreement(1);

    }

    @Override
    public void showAgreementWithPrivacy()
    {
        if (SdkState.INIT_SUC != mSdkState)
        {
            Log.e(TAG, "SDK DO NOT INIT OK!!!");
            return;
        }

        GameSDK.getInstance().showPrivacyPolicy(1);

    }


    @Override
    public void onLoginSuccess(Bundle bundle) {

        String oauthUID = bundle.getString("uid");
        String userName = bundle.getString("username");
        String accessToken = bundle.getString("access_token");
        String loginType = bundle.getString("login_type");
        Log.d(TAG, "login onSuccess uid: " + oauthUID + " username: " + userName + " login_type: " + loginType);

        // uid must be a decimal number; otherwise parseLong throws before Login_result is sent.
        mBiliId = Long.parseLong(oauthUID);
        mBiliUserName = userName;

        JSONObject loginInfo = new JSONObject();

        // A JSONException here is only logged, and loginInfo is still sent with whatever fields
        // were put before it.
        try {
            loginInfo.put("uid", oauthUID);
            loginInfo.put("username", userName);
            loginInfo.put("token", accessToken);
            loginInfo.put("packageName", mMainActivity.getPackageName());
            FirebaseCrashlytics.getInstance().setUserId(oauthUID);
        } catch (JSONException exception) {
            Log.e(TAG, "login onSuccess: ", exception);
            exception.printStackTrace();
        }

        Log.w(TAG, "sdk 2 unity Login_result uid: " + oauthUID);
        // Unity receives SUCCESS with a JSON object holding uid, username, token and packageName.
        UnityAgent.SendMessageToUnity("Login_result", UnityAgent.SUCCESS, loginInfo.toString());

    }

    @Override
    public void onLoginFailure(int i, String s) {
        Log.d(TAG, "login onFailed\nErrorCode : " + i + "\nErrorMessage : " + s);
        JSONObject errorObject = new JSONObject();
        try {
            // Unity gets only errorCode; the message text is only logged.
            errorObject.put("errorCode", i);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        UnityAgent.SendMessageToUnity("Login_result", UnityAgent.FAILED, errorObject.toString());

    }

    @Override
    public void onGetUserInfoSuccess(Bundle bundle) {

    }

    @Override
    public void onGetUserInfoFailure(int i, String s) {

    }

    @Override
    public void onSwitchAccount() {


    }

    @Override
    public void onPaySuccess(String cpTradeNo, String bsTradeNo) {
        Log.d(TAG, "pay onSuccess CPTradeNo: " + cpTradeNo + "\nBSTradeNo: " + bsTradeNo);
        // DISCARD lasts until the next pay sets PAYING, so any result arriving before then is
        // dropped as well. A result arriving in NONE or SUC is still forwarded.
        if (mPayState == PayState.DISCARD) {
            return;
        }

        JSONObject payResultObject = new JSONObject();
        try {
            payResultObject.put("outTradeNo", cpTradeNo);
            payResultObject.put("orderNo", bsTradeNo);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        UnityAgent.SendMessageToUnity("Pay_result", UnityAgent.SUCCESS, payResultObject.toString());
        // Set after Unity is notified; onPayFailure orders its steps the same way.
        mPayState = PayState.SUC;
    }

    @Override
    public void onPayFailure(int code, String s) {
        Log.d(TAG, "pay onFailed\n" + code + "\nErrorMessage : " + s);
        if (mPayState == PayState.DISCARD) {
            return;
        }

        JSONObject errorObject = new JSONObject();
        try {
            errorObject.put("code", code);
            errorObject.put("desc", s);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        UnityAgent.SendMessageToUnity("Pay_result", UnityAgent.FAILED, errorObject.toString());
        mPayState = PayState.FAIL;
    }


    @Override
    public void onShareSuccess(int i, String s) {

    }


    @Override
    public void onShareFailure(int i, int i1, String s) {

    }

    @Override
    public void onLogout() {
        Log.d(TAG, "onLogout");
        // Same effect as onAccountInvalid. Unlike logout it makes no GameSDK call and sends
        // Account_invalid with 1, not Back_To_Title.
        mSdkState = SdkState.NONE;
        UnityAgent.SendMessageToUnity("Account_invalid", 1, "");
    }

    @Override
    public void onAccountInvalid() {
        mSdkState = SdkState.NONE;
        UnityAgent.SendMessageToUnity("Account_invalid", 1, "");
    }


    @Override
    public void onQueryExchangeProductsSuccess(List<String> list) {

    }

    @Override
    public void onQueryExchangeProductsFailure(int i, String s) {

    }

    @Override
    public void onReceiveExchangeProductSuccess(String s, String s1, String s2) {

    }

    @Override
    public void onReceiveExchangeProductFailure(int i, String s) {

    }

    @Override
    public void onUserUpgrade(Bundle bundle) {

    }

    @Override
    public void onQueryHistoryOrdersSuccess(String s, String s1) {

    }

    @Override
    public void onQueryHistoryOrdersFailure(int i, String s) {

    }

    @Override
    public void onGameTermsSuccess(boolean b) {
        // The boolean is ignored, so any successful terms result marks the SDK as initialized.
        onGameTermsIgnore();
    }

    @Override
    public void onGameTermsRefuse(int code, String desc) {
        Log.d(TAG, "onGameTermsRefuse\n" + code + "\nErrorMessage : " + desc);
        // mSdkState is left unchanged, so gated calls keep returning early until a later
        // initialize gets the terms accepted.
        UnityAgent.SendMessageToUnity("Sdk_Inited", UnityAgent.FAILED, "");
    }

    @Override
    public void onGameTermsIgnore() {

        // No other method sets INIT_SUC, so the game-terms step gates all SDK use.
        mSdkState = SdkState.INIT_SUC;
        Log.i(TAG, "Init Success!");
        UnityAgent.SendMessageToUnity("Sdk_Inited", UnityAgent.SUCCESS, "");

    }


    @Override
    public void queryProductSkuDetailsSuccess(ArrayList<SkuDetailsEntity> arrayList) {

    }

    @Override
    public void queryProductSkuDetailsFail(int i, String s) {

    }

    @Override
    public void shareImg(String json_title, String json_text, String json_img, String json_other) {

    }

    @Override
    public String getChannelId() {
        // Returns an empty string, not the null that ASdk returns by default.
        return "";
    }
}
