/*
 * Shows SDK web pages in a full-screen web view and answers what those pages ask through the JS
 * bridge. open builds the page URL and starts the activity. openRecaptcha first parks the callback
 * in a static slot, and onCreate moves it into the instance and clears the slot. So openRecaptcha
 * must run before the activity is created, and a second call before then replaces the first
 * callback. recaptchaSuccess clears the instance callback after using it, and onDestroy fails
 * whatever is still set, so one callback gets at most one answer.
 */
package com.gs.android.base.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.gs.android.base.BaseWebActivity;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.platform.PlatformConstant;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.widget.CustomWebView;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's pages (agreements, notice, questionnaire, customer service, user center, recaptcha,
 * archive manager), loaded from the web host with the values of the call that opened them.
 */
public class SdkWebActivity extends BaseWebActivity implements SimpleJsBridgeCallBack {
    /**
     * Hand-off slot between openRecaptcha and the next onCreate. It is static because the callback
     * object is not put in the Intent.
     */
    private static RecaptchaResultCallBack pendingRecaptcha;

    private CustomWebView mWebView;
    private RecaptchaResultCallBack mRecaptcha;

    /**
     * Opens /page/{page} with the values, plus the app id, device, signed-in user and language
     * where the values have none.
     */
    public static void open(String page, Map<String, String> values) {
        // The copy keeps the caller's order and leaves the caller's map untouched, which matters
        // for an unmodifiable map such as singletonMap. putIfAbsent keeps the caller's own values,
        // so passing "lang" overrides the game's language.
        Map<String, String> all = new LinkedHashMap<>(values);
        User user = UserModel.getInstance().getUser();
        all.putIfAbsent("app_id", GameModel.getAppId());
        all.putIfAbsent("udid", GameModel.getUdid());
        // With no signed-in user, uid is sent empty.
        all.putIfAbsent("uid", user == null ? "" : user.getUid());
        all.putIfAbsent("lang", GameModel.getLang());
        Uri.Builder url = Uri.parse(Host.webHost + "/page/" + page).buildUpon();
        for (Map.Entry<String, String> value : all.entrySet()) {
            // Null values become empty parameters, e.g. {"type": null} gives ?type=.
            // appendQueryParameter percent-encodes each key and value.
            url.appendQueryParameter(value.getKey(), value.getValue() == null ? "" : value.getValue());
        }
        // Prefers the game's current activity. The application context can start an activity only
        // with FLAG_ACTIVITY_NEW_TASK, which is added below.
        Context context = GameModel.getActivity() != null ? GameModel.getActivity() : GameModel.getApplicationContext();
        Intent intent = new Intent(context, SdkWebActivity.class).putExtra("url", url.build().toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The recaptcha page answers the callback once: with the ticket, or onFail when the player
     * cancels or leaves the page.
     */
    public static void openRecaptcha(Map<String, String> values, RecaptchaResultCallBack callBack) {
        pendingRecaptcha = callBack;
        open("recaptcha", values);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the parked callback and empties the slot, so a later page opened by open alone
        // does not inherit it.
        mRecaptcha = pendingRecaptcha;
        pendingRecaptcha = null;
        mWebView = new CustomWebView(this);
        setContentView(mWebView);
        setUpWebView(mWebView, new CustomerServiceJSBridge(this, this));
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void recaptchaSuccess(String responseText) {
        // Bridge calls from JavaScript arrive off the main thread, so the callback and finish are
        // posted to the UI thread.
        runOnUiThread(() -> {
            if (mRecaptcha != null) {
                mRecaptcha.onSuccess(responseText);
                // The callback is cleared before finish so that onDestroy does not also report
                // onFail.
                mRecaptcha = null;
            }
            finish();
        });
    }

    @Override
    public void recaptchaCancel() {
        // Only closes the page. The callback, still set, then gets onFail from onDestroy.
        runOnUiThread(this::finish);
    }

    @Override
    public void onGetSDKInfo() {
        runOnUiThread(() -> {
            JSONObject info = new JSONObject();
            try {
                info.put("sdk_ver", PlatformConstant.getSdkVersion());
                info.put("app_id", GameModel.getAppId());
                info.put("udid", GameModel.getUdid());
                info.put("lang", GameModel.getLang());
            } catch (Exception e) {
                // only string values are put
            }
            // The page receives the JSON percent-encoded and has to decode it, e.g. {"a":1}
            // arrives as %7B%22a%22%3A1%7D.
            mWebView.loadUrl("javascript:onGetSDKInfo('" + Uri.encode(info.toString()) + "')");
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any callback not yet answered is failed here, whatever closed the page.
        if (mRecaptcha != null) {
            mRecaptcha.onFail();
            mRecaptcha = null;
        }
    }
}
