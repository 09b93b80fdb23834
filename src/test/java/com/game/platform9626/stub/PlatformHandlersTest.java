/*
 * Tests the platform stub handlers for share, cloud archive, extend, user and charger against the
 * test base's activity and local server. Cloud and extend calls answer through the OneSDKListener
 * held here, which records each outcome as a string and keeps the last success bundle. Share, user
 * and charger calls are checked through the base's results map by callback name instead. A
 * page-opening call is checked by taking the next started activity and reading its url extra. The
 * cloud test shows an archive call failing with -1 before signIn, so tests that need an account
 * call signIn first.
 */
package com.game.platform9626.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.gs.android.SdkTestBase;
import com.gs.android.base.web.CustomerServiceJSBridge;
import com.gs.android.base.web.SdkWebActivity;
import com.onesdk.android.baselib.callback.OneSDKListener;
import com.onesdk.android.baselib.model.OneSDKError;
import com.onesdk.android.misc.ext.model.GameRecaptchaWindType;
import com.onesdk.android.misc.ext.model.ShareParam;
import com.onesdk.android.misc.ext.model.SharePlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlatformHandlersTest extends SdkTestBase {
    /**
     * Outcomes in call order: "ok" for onSuccess, and "error <code>" or "failed <code>" for the
     * two error callbacks, so one assertEquals can check a whole sequence.
     */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Holds only the most recent onSuccess bundle; the error callbacks leave it as it was, so
     * after a failure it still holds the previous success's data.
     */
    private Bundle lastBundle;
    private final OneSDKListener listener = new OneSDKListener() {
        @Override
        public void onSuccess(Bundle bundle) {
            lastBundle = bundle;
            outcomes.add("ok");
        }

        @Override
        public void onError(OneSDKError error) {
            outcomes.add("error " + error.getErrorCode());
        }

        @Override
        public void onFailed(OneSDKError error) {
            outcomes.add("failed " + error.getErrorCode());
        }
    };

    /**
     * Takes one started activity per call, asserts it targets SdkWebActivity and returns its url
     * extra parsed as a Uri, so tests call it once for each page opened.
     */
    private Uri openedPage() {
        Intent intent = nextStartedActivity();
        assertEquals(SdkWebActivity.class.getName(), intent.getComponent().getClassName());
        return Uri.parse(intent.getStringExtra("url"));
    }

    @Test
    public void sharesGoToFacebookOrTwitterWithOrWithoutALink() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.share";
        info.activityInfo.name = "ShareActivity";
        // One fake share target is registered for both plain-text and image sends, so the
        // link-less shares and the image shares each find an activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
        // The image permission is granted up front because the Twitter image share waits for it
        // (see GameSdkServicesTest).
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShareManagerImpl share = new ShareManagerImpl();

        share.commonShare(activity, SharePlatform.FB, new ShareParam("hi", null), null);
        // The first onShareSuccess argument names the platform: 0 for FB and 1 for TW, with or
        // without an image.
        assertEquals("onShareSuccess [0, Shared.]", results.get(0));
        share.commonShare(activity, SharePlatform.TW, new ShareParam("hi", null), null);
        assertEquals("onShareSuccess [1, Shared.]", results.get(1));
        share.commonShare(activity, SharePlatform.FB, new ShareParam("hi", Uri.parse("content://pics/1")), null);
        assertEquals("onShareSuccess [0, Shared.]", results.get(2));
        share.commonShare(activity, SharePlatform.TW, new ShareParam("hi", Uri.parse("content://pics/1")), null);
        assertEquals("onShareSuccess [1, Shared.]", results.get(3));

        // A null ShareParam or a null platform gives no callback at all, so the count stays at the
        // four successes above.
        share.commonShare(activity, SharePlatform.FB, null, null);
        share.commonShare(activity, null, new ShareParam("hi", null), null);
        assertEquals(4, results.size());
    }

    @Test
    public void cloudArchivesAnswerTheShellsListener() {
        CloudStorageStubImpl cloud = new CloudStorageStubImpl();
        // Before signIn, opening the archive manager reports onFailed with -1 instead of opening a
        // page.
        cloud.openArchiveManager(activity, "slot1", "100001", 60L, listener);
        assertEquals(List.of("failed -1"), outcomes);
        signIn();
        cloud.uploadArchive(activity, "slot1", "100001", 60L, "gold=10", listener);
        // Archive calls answer asynchronously, so each step waits for the outcome list to grow by
        // one before it reads lastBundle.
        waitFor(() -> outcomes.size() == 2);
        // The upload answers with the new archive's id, which the fetch, download and delete steps
        // below reuse.
        String id = lastBundle.getString("archive_id");

        cloud.fetchArchiveInfo(activity, listener);
        waitFor(() -> outcomes.size() == 3);
        assertTrue(lastBundle.getString("archives").contains(id));

        cloud.downloadArchive(activity, "slot1", id, listener);
        waitFor(() -> outcomes.size() == 4);
        assertEquals("gold=10", lastBundle.getString("data"));
        assertEquals(id, lastBundle.getString("archive_id"));

        // Delete is passed "100001", not the archive id, yet the download of that id afterwards
        // ends with onFailed 404.
        cloud.deleteArchive(activity, "100001", listener);
        waitFor(() -> outcomes.size() == 5);
        cloud.downloadArchive(activity, "slot1", id, listener);
        waitFor(() -> outcomes.size() == 6);

        // Once signed in, the same call opens the archive manager page and reports success.
        cloud.openArchiveManager(activity, "slot1", "100001", 60L, listener);
        assertEquals("/page/archive_manager", openedPage().getPath());
        // Sequence: the signed-out open, upload, fetch, download, delete, the download failing
        // after the delete, then the signed-in open.
        assertEquals(List.of("failed -1", "ok", "ok", "ok", "ok", "failed 404", "ok"), outcomes);
    }

    @Test
    public void extendOpensPagesAndAnswersRecaptchaWithATicket() {
        ExtendImpl extend = new ExtendImpl();
        // questionnaire and showNotice take no listener; their arguments reach the page only as
        // url query parameters.
        extend.questionnaire("q1", "o1");
        Uri questionnaire = openedPage();
        assertEquals("q1", questionnaire.getQueryParameter("questionnaire_id"));
        assertEquals("o1", questionnaire.getQueryParameter("order_no"));
        extend.showNotice("n1");
        assertEquals("n1", openedPage().getQueryParameter("notice_id"));

        // The wind type travels as its enum name, and the page is built from the started intent so
        // that its WebView and JS bridge exist.
        extend.showRecaptcha("login", GameRecaptchaWindType.MAX, listener);
        Intent intent = nextStartedActivity();
        assertEquals("MAX", Uri.parse(intent.getStringExtra("url")).getQueryParameter("wind_type"));
        SdkWebActivity page = Robolectric.buildActivity(SdkWebActivity.class, intent).setup().get();
        // The WebView is read as the first child of the content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((CustomerServiceJSBridge) shadowOf(web).getJavascriptInterface("GSJSBridge")).recaptchaSuccess("t-42");
        // The ticket handed to the bridge's recaptchaSuccess arrives asynchronously in the
        // listener bundle under "ticket".
        waitFor(() -> !outcomes.isEmpty());
        assertEquals("t-42", lastBundle.getString("ticket"));
    }

    @Test
    public void userManagerAnswersThroughGameSdk() {
        UserManagerImpl users = new UserManagerImpl();
        // UserManagerImpl answers through the GameSDK callback, so its results are read from the
        // results map by name.
        assertFalse(users.isLogin(activity));
        users.login(activity);
        waitForResult("onLoginSuccess");
        assertTrue(users.isLogin(activity));

        users.getUserInform();
        waitForResult("onGetUserInfoSuccess");
        assertTrue(result("onGetUserInfoSuccess").contains("uid=100001"));

        users.openAccountCenter("r1", "Hero", "s1", Map.of("vip", "3"));
        Uri center = openedPage();
        assertEquals("r1", center.getQueryParameter("role_id"));
        // The extra map goes into the page url as a JSON object string.
        assertEquals("{\"vip\":\"3\"}", center.getQueryParameter("extra"));

        // Switching while signed in shows a confirmation dialog rather than switching at once.
        users.switchAccount(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chargerHandsStoreCallsToGameSdk() throws Exception {
        signIn();
        ChargerImpl charger = new ChargerImpl();
        charger.manageSub(activity, "com.game.monthcard");
        // manageSub starts an activity whose data Uri carries the product id as the sku query
        // parameter.
        assertEquals("com.game.monthcard", nextStartedActivity().getData().getQueryParameter("sku"));

        // One owned, purchased gem60 order in the fake Play store gives the exchange query
        // something to list.
        PlayStore.owned.add(new Purchase("{\"orderId\":\"GPA.30\",\"productIds\":[\"com.game.gem60\"],\"purchaseToken\":\"t30\",\"purchaseState\":1}", "s30"));
        charger.queryExchangeProducts(activity, null);
        waitForResult("onQueryExchangeProducts");
        assertEquals("onQueryExchangeProductsSuccess [[com.game.gem60]]", result("onQueryExchangeProducts"));

        charger.receiveExchangeProduct(activity, "com.game.gem60", "s1", "r1", "Hero", "e1", "e2", null);
        waitForResult("onReceiveExchangeProduct");
        // Redeeming reports the product, the store order id and the server order number, and sends
        // the role id to exchange.receive.
        assertEquals("onReceiveExchangeProductSuccess [com.game.gem60, GPA.30, BS00000001]", result("onReceiveExchangeProduct"));
        assertEquals("r1", server.requests("/gapi/client/exchange.receive").get(0).get("role_id"));

        charger.queryHistoryOrders(activity, 0, 1, "", null);
        waitForResult("onQueryHistoryOrders");
        // The first success argument of the history query is JSON text that includes the order
        // just redeemed.
        assertTrue(resultArgs.get("onQueryHistoryOrdersSuccess")[0].toString().contains("\"order_no\":\"BS00000001\""));

        // Clearing results keeps the second query's answer apart from the first.
        results.clear();
        charger.queryExchangeProducts(activity, null);
        // The test waits for the store's owned list to empty; the next exchange query then fails
        // with code 1.
        waitFor(PlayStore.owned::isEmpty);
        waitForResult("onQueryExchangeProducts");
        assertEquals("the received code is used up", "onQueryExchangeProductsFailure [1, No orders to redeem.]", result("onQueryExchangeProducts"));
    }
}
