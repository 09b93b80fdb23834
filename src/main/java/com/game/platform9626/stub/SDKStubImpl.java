/*
 * Connects the shell's OneSDK listeners to GameSDK. init passes ids read from string resources
 * along with a ShellCallback, then runs the game-terms step. ShellCallback looks up the current
 * listener from OneSDK or OneSDKGoogleExt each time a result arrives, and drops the result when
 * that listener is null. Login and upgrade bundles become shell User objects through toShellUser.
 * The init listener hears nothing from GameSDK.init itself; its success or failure comes only from
 * the three game-terms methods.
 */
package com.game.platform9626.stub;

import android.app.Activity;
import android.os.Bundle;

import com.game.sdk.utils.UniLogUtils;
import com.game.sdk.utils.UniResourceUtils;
import com.gs.android.GameSDK;
import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.model.SkuDetailsEntity;
import com.onesdk.android.baselib.model.OneSDKError;
import com.onesdk.android.google.ext.OneSDKGoogleExt;
import com.onesdk.android.google.ext.callback.IProductSkuDetailsListener;
import com.onesdk.android.google.ext.model.ShellSkuDetailsEntity;
import com.onesdk.android.main.shell.OneSDK;
import com.onesdk.android.main.shell.callback.InitListener;
import com.onesdk.android.main.shell.callback.PayListener;
import com.onesdk.android.main.shell.callback.UserListener;
import com.onesdk.android.main.shell.model.PayResult;
import com.onesdk.android.main.shell.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK init for the shell: GameSDK gets the platform's ids, its results go to the listeners the
 * shell keeps, and the game terms decide whether init succeeded. Results the shell keeps no
 * listener for are only logged.
 */
public class SDKStubImpl {

    /**
     * Reads merchantid, appid, serverid and one_appkey as string resources of the activity. The
     * ShellCallback is handed over before the terms step, whose outcome arrives in its game-terms
     * methods.
     */
    public void init(Activity activity) {
        GameSDK.getInstance().init(activity,
                UniResourceUtils.getString(activity, "merchantid"),
                UniResourceUtils.getString(activity, "appid"),
                UniResourceUtils.getString(activity, "serverid"),
                UniResourceUtils.getString(activity, "one_appkey"),
                new ShellCallback());
        // Accepted or already accepted terms finish init; refused terms fail it.
        new ExtendImpl().showGameTerms(activity);
    }

    /**
     * Reads the same keys that GameSDK.login writes into its success bundle; a key the bundle
     * lacks leaves that field null.
     */
    private static User toShellUser(Bundle bundle) {
        User user = new User();
        user.uid = bundle.getString("uid");
        user.userName = bundle.getString("username");
        user.accessToken = bundle.getString("access_token");
        user.channelLoginType = bundle.getString("login_type");
        return user;
    }

    /**
     * Holds no state: each method looks up the listener when the result arrives, so a listener set
     * or replaced after init still gets later results.
     */
    private static class ShellCallback implements GSCallback {

        /**
         * May return null when the shell has no user listener, so every caller checks before each
         * use.
         */
        private static UserListener user() {
            return OneSDK.getInstance().getUserListener();
        }

        @Override
        public void onLoginSuccess(Bundle bundle) {
            if (user() != null) {
                user().onLoginSuccess(toShellUser(bundle));
            }
        }

        @Override
        public void onLoginFailure(int code, String message) {
            if (user() != null) {
                user().onLoginFailed(new OneSDKError(code, message));
            }
        }

        @Override
        public void onGetUserInfoSuccess(Bundle bundle) {
            UniLogUtils.d("onGetUserInfoSuccess " + bundle);
        }

        @Override
        public void onGetUserInfoFailure(int code, String message) {
            UniLogUtils.d("onGetUserInfoFailure " + code + " " + message);
        }

        @Override
        public void onSwitchAccount() {
            if (user() != null) {
                user().onSwitchAccount();
            }
        }

        @Override
        public void onPaySuccess(String cpTradeNo, String bsTradeNo) {
            PayListener pay = OneSDK.getInstance().getPayListener();
            if (pay != null) {
                pay.onSuccess(new PayResult(cpTradeNo, bsTradeNo));
            }
        }

        @Override
        public void onPayFailure(int code, String message) {
            PayListener pay = OneSDK.getInstance().getPayListener();
            if (pay != null) {
                pay.onFailed(new OneSDKError(code, message));
            }
        }

        @Override
        public void onShareSuccess(int platform, String message) {
            UniLogUtils.d("onShareSuccess " + platform + " " + message);
        }

        @Override
        public void onShareFailure(int platform, int reason, String message) {
            UniLogUtils.d("onShareFailure " + platform + " " + reason + " " + message);
        }

        @Override
        public void onLogout() {
            if (user() != null) {
                user().onLogout();
            }
        }

        @Override
        public void onAccountInvalid() {
            if (user() != null) {
                user().onAccountInvalid();
            }
        }

        @Override
        public void onQueryExchangeProductsSuccess(List<String> productIds) {
            UniLogUtils.d("onQueryExchangeProductsSuccess " + productIds);
        }

        @Override
        public void onQueryExchangeProductsFailure(int code, String message) {
            UniLogUtils.d("onQueryExchangeProductsFailure " + code + " " + message);
        }

        @Override
        public void onReceiveExchangeProductSuccess(String productId, String orderNo, String bsOrderNo) {
            UniLogUtils.d("onReceiveExchangeProductSuccess " + productId + " " + orderNo + " " + bsOrderNo);
        }

        @Override
        public void onReceiveExchangeProductFailure(int code, String message) {
            UniLogUtils.d("onReceiveExchangeProductFailure " + code + " " + message);
        }

        @Override
        public void onUserUpgrade(Bundle bundle) {
            if (user() != null) {
                user().onUserUpgrade(toShellUser(bundle));
            }
        }

        @Override
        public void onQueryHistoryOrdersSuccess(String orders, String total) {
            UniLogUtils.d("onQueryHistoryOrdersSuccess " + total + " " + orders);
        }

        @Override
        public void onQueryHistoryOrdersFailure(int code, String message) {
            UniLogUtils.d("onQueryHistoryOrdersFailure " + code + " " + message);
        }

        /**
         * The accepted flag is not read: a fresh acceptance finishes init exactly like terms
         * accepted earlier.
         */
        @Override
        public void onGameTermsSuccess(boolean accepted) {
            onGameTermsIgnore();
        }

        @Override
        public void onGameTermsRefuse(int code, String desc) {
            // Init fails with the code and text that the terms step gave.
            InitListener init = OneSDK.getInstance().getInitListener();
            if (init != null) {
                init.onFailed(new OneSDKError(code, desc));
            }
        }

        @Override
        public void onGameTermsIgnore() {
            // GameSDK.showGameTerms reports terms accepted earlier through
            // GSCallbackHelper.onGameTermsIgnore, so init can succeed without the dialog being
            // shown.
            InitListener init = OneSDK.getInstance().getInitListener();
            if (init != null) {
                init.onSuccess();
            }
        }

        @Override
        public void queryProductSkuDetailsSuccess(ArrayList<SkuDetailsEntity> skuDetails) {
            // Without a listener the details are not converted at all.
            IProductSkuDetailsListener listener = OneSDKGoogleExt.getInstance().getProductSkuDetailsListener();
            if (listener != null) {
                ArrayList<ShellSkuDetailsEntity> shellDetails = new ArrayList<>();
                for (SkuDetailsEntity details : skuDetails) {
                    // Only the product id and currency code carry over, in the query's order; an
                    // empty result gives the listener an empty list.
                    shellDetails.add(new ShellSkuDetailsEntity(details.getProductId(), details.getPriceCurrencyCode()));
                }
                listener.queryProductSkuDetailsSuccess(shellDetails);
            }
        }

        @Override
        public void queryProductSkuDetailsFail(int code, String message) {
            IProductSkuDetailsListener listener = OneSDKGoogleExt.getInstance().getProductSkuDetailsListener();
            if (listener != null) {
                // The code and message pass through unchanged.
                listener.queryProductSkuDetailsFail(code, message);
            }
        }
    }
}
