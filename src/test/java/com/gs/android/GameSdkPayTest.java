package com.gs.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.gs.android.base.net.Host;
import com.gs.android.base.pay.CommonPayData;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.web.CustomerServiceJSBridge;
import com.gs.android.commonweb.CommonPHelper;
import com.gs.android.commonweb.WebCommonActivity;
import com.gs.android.googlepaylib.ForeignPayActivity;
import com.gs.android.googlepaylib.model.GooglePendingPurchasePreference;
import com.gs.android.pay.GpPayType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class GameSdkPayTest extends SdkTestBase {

    /**
     * Starts a 0.99 payment for the given product with fixed order data, out trade no OUT-1, and
     * returns the intent GameSDK started without building the screen it targets.
     */
    private Intent pay(String productId) {
        GameSDK.getInstance().pay("s1", "Server 1", "OUT-1", new CommonPayData(productId, "Gems", 0.99f, 99, 60, "sign"),
                "http://game/notify", "ext", GpPayType.INAPP);
        return nextStartedActivity();
    }

    /**
     * setup() runs create, start and resume, so the screen's start-up checks have run before the
     * test reads results.
     */
    private Activity open(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void payWithoutSignInFails() {
        open(ForeignPayActivity.class, pay("com.game.gem60"));
        // Without signIn the native pay screen fails with code 2.
        assertEquals("onPayFailure [2, Payment failed.]", result("onPay"));
    }

    @Test
    public void payWithoutPlayServicesFails() {
        signIn();
        Activity screen = open(ForeignPayActivity.class, pay("com.game.gem60"));
        // Signed in but without Play services, it fails with code 1 and finishes itself.
        assertEquals("onPayFailure [1, Payment failed.]", result("onPay"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payForAnotherUidFails() {
        signIn();
        installPlayServices();
        Intent intent = pay("com.game.gem60");
        // The uid in payInfo is changed after the intent is made, so it no longer matches the
        // signed-in user and pay fails with code 2.
        intent.getBundleExtra("payInfo").putString("uid", "999");
        open(ForeignPayActivity.class, intent);
        assertEquals("onPayFailure [2, Payment failed.]", result("onPay"));
    }

    @Test
    public void paidPurchaseIsVerifiedAndReported() {
        signIn();
        installPlayServices();
        // payWithPlay lets checkout complete. The purchase is then verified with its signature,
        // consumed so the owned list empties, dropped from the pending list and logged to
        // AppsFlyer as af_purchase.
        payWithPlay();
        open(ForeignPayActivity.class, pay("com.game.gem300"));
        waitForResult("onPay");
        assertEquals("onPaySuccess [OUT-1, BS00000001]", result("onPay"));
        assertEquals("signature-1", server.requests("/gapi/client/google.pay.verify").get(0).get("google_sign"));
        waitFor(PlayStore.owned::isEmpty);
        assertTrue("nothing is left to verify", new GooglePendingPurchasePreference(activity).getPendingPurchaseList().isEmpty());
        assertEquals("af_purchase", AppsFlyerLib.getLoggedEvents().get(AppsFlyerLib.getLoggedEvents().size() - 1).name());
    }

    @Test
    public void unknownProductFails() {
        signIn();
        installPlayServices();
        // A product the store does not know fails with code 0 before any order is created on the
        // server.
        open(ForeignPayActivity.class, pay("com.game.none"));
        waitForResult("onPay");
        assertEquals("onPayFailure [0, Payment failed.]", result("onPay"));
        assertTrue(server.requests("/gapi/client/add.order").isEmpty());
    }

    @Test
    public void failedOrderAndOwnedProductEndThePayment() throws Exception {
        signIn();
        installPlayServices();
        String host = Host.payHost;
        // With the pay host at that address the order cannot be created, which gives code 2.
        Host.payHost = "http://127.0.0.1:9";
        try {
            open(ForeignPayActivity.class, pay("com.game.gem60"));
            waitForResult("onPay");
        } finally {
            Host.payHost = host;
        }
        assertEquals("onPayFailure [2, The order could not be created.]", result("onPay"));

        results.clear();
        // An owned purchase of the same product ends the next payment with code 3.
        PlayStore.owned.add(new Purchase("{\"orderId\":\"GPA.9\",\"productIds\":[\"com.game.gem60\"],\"purchaseToken\":\"t9\",\"purchaseState\":1}", "s9"));
        open(ForeignPayActivity.class, pay("com.game.gem60"));
        waitForResult("onPay");
        assertEquals("onPayFailure [3, You already own this item. Please try again.]", result("onPay"));
    }

    @Test
    public void signedOutGuestIsSentToSignInAgain() {
        signIn();
        installPlayServices();
        // After server.reset() the signed-in guest is routed to the guest second-login screen
        // instead of paying, so no onPay arrives and the pay screen finishes.
        server.reset();
        Activity screen = open(ForeignPayActivity.class, pay("com.game.gem60"));
        waitFor(screen::isFinishing);
        assertNull("no pay result on this route", result("onPay"));
        assertTrue(logged("Router", "no route for /touristLogin/TouristSecondLoginActivity"));
    }

    @Test
    public void webCashierIsChosenOnlyWhenTheSwitchAndTheCurrencyAllowIt() throws Exception {
        query("com.game.gem60", GpPayType.INAPP);
        // Gives the query time to settle, so the check shows that the switch alone keeps the
        // native screen.
        idleFor(1000);
        assertFalse("the switch is off", CommonPHelper.canPay());
        assertEquals(ForeignPayActivity.class.getName(), pay("com.game.gem60").getComponent().getClassName());

        restartWithFlags("commonWPSwitch", "true");
        // The gem980 query sets the currency to KRW, which the cashier does not accept.
        query("com.game.gem980", GpPayType.INAPP);
        waitFor(() -> "KRW".equals(CommonPHelper.sCurrency));
        assertFalse("KRW is not served by the web cashier", CommonPHelper.canPay());

        // A gem60 query sets a currency the cashier accepts and the area to US.
        query("com.game.gem60", GpPayType.INAPP);
        waitFor(() -> CommonPHelper.canPay());
        assertEquals("US", CommonPHelper.sPayArea);
        // A SUBS query leaves the stored currency and area alone, so the cashier stays allowed and
        // pay now targets it.
        query("com.game.monthcard", GpPayType.SUBS);
        assertTrue("a subscription query leaves the cashier's product", CommonPHelper.canPay());
        assertEquals(WebCommonActivity.class.getName(), pay("com.game.gem60").getComponent().getClassName());
    }

    private void query(String productId, GpPayType payType) {
        GameSDK.getInstance().queryProductSkuDetails(activity, new ArrayList<>(List.of(productId)), payType);
    }

    private WebCommonActivity openCashier() {
        // Currency and area are set directly so the cashier opens without a product query; the pay
        // intent's extras are copied onto an explicit cashier intent.
        CommonPHelper.sCurrency = "USD";
        CommonPHelper.sPayArea = "US";
        return (WebCommonActivity) open(WebCommonActivity.class, new Intent(activity, WebCommonActivity.class).putExtras(pay("com.game.gem60")));
    }

    private CustomerServiceJSBridge bridge(WebCommonActivity screen) {
        ShadowWebView web = shadowOf((android.webkit.WebView) screen.findViewById(ResourceUtil.getId(screen, "gs_layout_id_web_view")));
        return (CustomerServiceJSBridge) web.getJavascriptInterface("GSJSBridge");
    }

    @Test
    public void cashierLoadsThePageAndHandsItTheOrder() {
        signIn();
        WebCommonActivity screen = openCashier();
        ShadowWebView web = shadowOf((android.webkit.WebView) screen.findViewById(ResourceUtil.getId(screen, "gs_layout_id_web_view")));
        assertEquals("http://127.0.0.1:18765/cashier", web.getLastLoadedUrl());

        // onGetParams answers asynchronously by loading a javascript: url whose url-encoded
        // argument is the order as JSON, decoded below.
        bridge(screen).onGetParams();
        waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:onGetParams"));
        String params = Uri.decode(web.getLastLoadedUrl());
        assertTrue(params, params.contains("\"out_trade_no\":\"OUT-1\"") && params.contains("\"pay_currency\":\"USD\"")
                && params.contains("\"uid\":\"100001\"") && params.contains("\"pay_amount\":0.99"));

        // Code 0 is a success reported with the page's order number, and the screen stays open.
        bridge(screen).onPayResponse(0, "BS9");
        assertEquals("onPaySuccess [OUT-1, BS9]", result("onPay"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cashierFailuresEndTheScreen() {
        WebCommonActivity failed = openCashier();
        // Any other code is passed through as the failure code and message, and the screen
        // finishes.
        bridge(failed).onPayResponse(5, "declined");
        assertEquals("onPayFailure [5, declined]", result("onPay"));
        assertTrue(failed.isFinishing());

        results.clear();
        WebCommonActivity relogin = openCashier();
        // Code -15 finishes the screen without an onPay result.
        bridge(relogin).onPayResponse(-15, "");
        assertNull(result("onPay"));
        assertTrue(relogin.isFinishing());

        results.clear();
        // An empty currency makes the cashier fail with code 12 as soon as it starts.
        CommonPHelper.sCurrency = "";
        open(WebCommonActivity.class, new Intent(activity, WebCommonActivity.class).putExtras(pay("com.game.gem60")));
        assertEquals("onPayFailure [12, currency or payArea error]", result("onPay"));
    }

    @Test
    public void cashierRefusesMissingOrderAndSchemeLaunches() {
        // Without pay extras the cashier fails with code 12 and finishes.
        Activity noBundle = open(WebCommonActivity.class, new Intent(activity, WebCommonActivity.class));
        assertEquals("onPayFailure [12, bundle params error]", result("onPay"));
        assertTrue(noBundle.isFinishing());

        results.clear();
        // A view-intent launch with a gs: uri finishes without a pay result and sends an
        // error_from_scheme event to the track endpoint.
        Activity scheme = open(WebCommonActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("gs://pay")).setClass(activity, WebCommonActivity.class));
        assertTrue(scheme.isFinishing());
        assertNull(result("onPay"));
        waitFor(() -> server.requests("/track").stream().anyMatch(t -> t.get("event").contains("error_from_scheme")));
    }

    @Test
    public void closingTheCashierAsksFirst() {
        WebCommonActivity screen = openCashier();
        // Close asks first; abort in that dialog reports cancellation with code 1 and finishes.
        screen.findViewById(ResourceUtil.getId(screen, "gs_id_common_web_close")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtil.getId(screen, "gs_id_common_abort")).performClick();
        assertEquals("onPayFailure [1, Payment cancelled.]", result("onPay"));
        assertTrue(screen.isFinishing());

        WebCommonActivity native1 = openCashier();
        native1.findViewById(ResourceUtil.getId(native1, "gs_id_common_web_close")).performClick();
        // The other dialog choice finishes the cashier and starts the native pay screen with the
        // same payInfo.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(native1, "gs_id_invoke_native_py")).performClick();
        assertTrue(native1.isFinishing());
        Intent routed = nextStartedActivity();
        assertEquals(ForeignPayActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("OUT-1", routed.getBundleExtra("payInfo").getString("out_trade_no"));
    }

    @Test
    public void pageCanTurnClosingOff() {
        WebCommonActivity screen = openCashier();
        Dialog before = ShadowDialog.getLatestDialog();
        // Once the page turns closing off, neither the close button nor back shows a new dialog or
        // finishes the screen; the latest dialog is still the one from before.
        bridge(screen).onShowCloseButton(false);
        screen.findViewById(ResourceUtil.getId(screen, "gs_id_common_web_close")).performClick();
        screen.onBackPressed();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void purchaseLeftUnverifiedIsRetriedUntilVerified() {
        signIn();
        installPlayServices();
        payWithPlay();
        // Wraps checkout so the pay host changes just as Play takes the payment: the purchase goes
        // through, but its verification fails.
        Function<BillingFlowParams, Purchase> paid = PlayStore.checkout;
        String host = Host.payHost;
        PlayStore.checkout = params -> {
            Host.payHost = "http://127.0.0.1:9";
            return paid.apply(params);
        };
        GooglePendingPurchasePreference store = new GooglePendingPurchasePreference(activity);
        try {
            open(ForeignPayActivity.class, pay("com.game.gem60"));
            waitForResult("onPay");
            assertTrue(result("onPay"), result("onPay").startsWith("onPayFailure [2, "));
            // The unverified purchase stays in the pending list under its Play order id.
            assertEquals("GPA.1", store.getPendingPurchaseList().get(0).getGoogleOrderId());
        } finally {
            Host.payHost = host;
        }
        // With the host restored, the pending purchase is retried and leaves the list once the
        // server verifies it.
        waitFor(() -> store.getPendingPurchaseList().isEmpty());
        assertEquals("signature-1", server.requests("/gapi/client/google.pay.verify").get(0).get("google_sign"));
    }

    @Test
    public void leftoverPurchaseIsConsumedAndVerifiedAtStart() throws Exception {
        signIn();
        idleFor(3500); // the start checks of earlier tests are done with the shared store
        // The leftover purchase's account id is the signed-in uid; init consumes it and sends its
        // signature for verification.
        PlayStore.owned.add(new Purchase("{\"orderId\":\"GPA.5\",\"productIds\":[\"com.game.gem60\"],\"purchaseToken\":\"t5\","
                + "\"purchaseState\":1,\"obfuscatedAccountId\":\"100001\",\"obfuscatedProfileId\":\"BS5\"}", "sig5"));
        GameSDK.getInstance().init(activity, "merchant1", "app1", "server1", "key1", callback);
        waitFor(PlayStore.owned::isEmpty);
        waitFor(() -> !server.requests("/gapi/client/google.pay.verify").isEmpty());
        assertEquals("sig5", server.requests("/gapi/client/google.pay.verify").get(0).get("google_sign"));
        assertEquals("kept until the server accepts it", "GPA.5",
                new GooglePendingPurchasePreference(activity).getPendingPurchaseList().get(0).getGoogleOrderId());
    }
}
