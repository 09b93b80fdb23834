/*
 * End-to-end tests of the game launcher. MainActivity is driven through the Robolectric lifecycle,
 * and calls go through the UnityAgent singleton as the game would make them. Outcomes are read
 * from the messages the game receives, the server's recorded requests, started activities and
 * logs. Most tests launch, accept the terms dialog and sign in before acting, and they rely on
 * SdkTestBase helpers to run the main looper until results appear.
 */
package com.mirenex.trickcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.gs.android.SdkTestBase.awaitMessage;
import static com.gs.android.SdkTestBase.installPlayServices;
import static com.gs.android.SdkTestBase.nextStartedActivity;
import static com.gs.android.SdkTestBase.payWithPlay;
import static com.gs.android.SdkTestBase.messages;
import static com.gs.android.SdkTestBase.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gs.android.SdkTestBase;
import com.gs.android.base.model.UserModel;
import com.gs.android.googlepaylib.ForeignPayActivity;
import com.onesdk.android.misc.ext.OneSDKMiscExt;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;
import java.util.Map;

public class LauncherTest extends LauncherTestBase {

    /**
     * The order for outTradeNo OUT-7 and product com.game.gem60; the pay tests expect OUT-7 both
     * in the add.order request and in Pay_result.
     */
    private static final String ORDER = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"outTradeNo\":\"OUT-7\",\"notifyUrl\":\"http://game/notify\","
            + "\"orderSign\":\"sig\",\"productName\":\"60 Gems\",\"productDesc\":\"gems\",\"productid\":\"com.game.gem60\","
            + "\"extensioninfo\":\"ext\",\"amount\":99,\"moneyCount\":60}";

    /**
     * Signs in on server "1" named "Server 1"; the role, zone and customer-service tests expect
     * these values back in their requests.
     */
    private static void signIn() {
        agent().login("1", "Server 1");
        awaitMessage("Login_result");
    }

    @Test
    public void startShowsTheTermsAndAcceptingInitsOnce() {
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No Sdk_Inited message is sent while the terms are still unanswered.
        assertTrue(messages("Sdk_Inited").isEmpty());
        tap("gs_id_terms_checkbox");
        tap("gs_id_terms_accept");
        // A code of 0 with empty data.
        assertEquals("0 ", awaitMessage("Sdk_Inited"));

        // Init after the terms were accepted must not send a second Sdk_Inited.
        agent().Init();
        SdkTestBase.waitFor(() -> true);
        assertEquals(1, messages("Sdk_Inited").size());
    }

    @Test
    public void callsBeforeInitSendNothing() {
        launch();
        // Before the terms are accepted, getters give "" and login and pay only log "SDK DO NOT
        // INIT OK!!!".
        assertEquals("", agent().getDeviceId());
        assertEquals("", agent().getGlobalChannelId());
        agent().login("1", "Server 1");
        agent().pay(ORDER);
        // One second of looper time, so that a login request or a pay screen would have shown up
        // by now.
        SdkTestBase.idleFor(1000);
        assertTrue("no sign-in", server.requests("/account/login.guest").isEmpty());
        assertNull("no pay screen", nextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("BiliOneSDK").stream().anyMatch(l -> l.msg.equals("SDK DO NOT INIT OK!!!")));
    }

    @Test
    public void loginSendsTheGuestThenTheRedDot() throws Exception {
        launchAccepted();
        signIn();
        // sendData holds the login as a JSON string nested inside the message.
        JSONObject login = new JSONObject(messages("Login_result").get(0).getString("sendData"));
        assertEquals(0, messages("Login_result").get(0).getInt("sendCode"));
        assertEquals("100001", login.getString("uid"));
        assertEquals("guest_100001", login.getString("username"));
        assertEquals("guest", login.getString("login_type"));
        assertFalse(login.getString("token").isEmpty());
        // Right after sign-in, with no unread message, the red dot code is 1.
        assertEquals("1 ", awaitMessage("ShowRedDot"));
    }

    @Test
    public void logoutGoesBackToTitleAndSignsOut() {
        launchAccepted();
        signIn();
        agent().logout();
        assertEquals("0 ", awaitMessage("Back_To_Title"));
        // A logout sends Back_To_Title with 0, then Account_invalid with 1, and leaves no
        // signed-in user.
        assertEquals("1 ", awaitMessage("Account_invalid"));
        assertNull(UserModel.getInstance().getUser());
    }

    @Test
    public void roleAndZoneReachTheServer() {
        launchAccepted();
        signIn();
        agent().createRole("r1", "Hero", "c1");
        // The zone request is expected to carry role_id 501 together with the zone id and name
        // from signIn, and server_name "Game".
        agent().notifyZone("501", "Bob", "Swamp", 4);
        // Both requests go out in the background, so the test waits until the server has seen each
        // of them.
        SdkTestBase.waitFor(() -> !server.requests("/game/role.create").isEmpty() && !server.requests("/game/zone.notify").isEmpty());
        Map<String, String> role = server.requests("/game/role.create").get(0);
        assertEquals("r1", role.get("role_id"));
        assertEquals("Hero", role.get("role_name"));
        assertEquals("1", role.get("server_id"));
        assertEquals("Server 1", role.get("server_name"));
        Map<String, String> zone = server.requests("/game/zone.notify").get(0);
        assertEquals("1", zone.get("zone_id"));
        assertEquals("Server 1", zone.get("zone_name"));
        assertEquals("501", zone.get("role_id"));
        assertEquals("Game", zone.get("server_name"));
    }

    private void openPayScreen() {
        // pay starts ForeignPayActivity, which Robolectric does not run by itself, so the test
        // builds it from the same intent.
        Intent intent = nextStartedActivity();
        assertEquals(ForeignPayActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ForeignPayActivity.class, intent).setup();
    }

    @Test
    public void unpaidPaymentIsReportedAsCancelled() throws Exception {
        launchAccepted();
        signIn();
        installPlayServices();
        agent().pay(ORDER);
        openPayScreen();
        // No payWithPlay was staged here, and the test expects a cancelled payment: sendCode 1
        // with an inner code of 1.
        awaitMessage("Pay_result");
        JSONObject failure = messages("Pay_result").get(0);
        assertEquals(1, failure.getInt("sendCode"));
        assertEquals(1, new JSONObject(failure.getString("sendData")).getInt("code"));
        // The order reaches the server's add.order before checkout, so it is recorded even when
        // the payment is not made.
        assertEquals("OUT-7", server.requests("/gapi/client/add.order").get(0).get("out_trade_no"));
    }

    @Test
    public void paidPaymentIsReportedWithBothOrderNumbers() throws Exception {
        launchAccepted();
        signIn();
        installPlayServices();
        payWithPlay();
        agent().pay(ORDER);
        openPayScreen();
        // The game gets its own OUT-7 together with the server's order number BS00000001.
        assertEquals("0 {\"outTradeNo\":\"OUT-7\",\"orderNo\":\"BS00000001\"}", awaitMessage("Pay_result"));
    }

    @Test
    public void badOrdersFailAtOnce() {
        launchAccepted();
        agent().pay("{\"roleId\":\"r1\"}");
        agent().pay("not json");
        // The size is checked before any waiting, so both bad orders must be answered during the
        // pay calls, without a sign-in.
        assertEquals(2, messages("Pay_result").size());
        assertEquals("1 ", awaitMessage("Pay_result"));
    }

    @Test
    public void comingBackMidPaymentFailsThePaymentOnce() {
        launchAccepted();
        signIn();
        agent().pay(ORDER);
        // Stopping and restarting while a payment is pending counts as a trip to the background,
        // and the payment fails with code 1.
        controller.pause().stop();
        controller.restart().start().resume();
        assertEquals("1 ", awaitMessage("Pay_result"));
        controller.pause().stop();
        // A second trip adds nothing, because that payment has already failed.
        controller.restart().start().resume();
        assertEquals(1, messages("Pay_result").size());
        // a pay screen that only pauses the game is no trip to the background
        agent().pay(ORDER);
        controller.pause().resume();
        assertEquals(1, messages("Pay_result").size());
    }

    @Test
    public void deviceIdStaysTheSameAfterARestart() throws Exception {
        launchAccepted();
        String udid = agent().getDeviceId();
        assertFalse(udid.isEmpty());
        assertEquals(udid, agent().getDeviceId());
        // The destroyed activity is replaced in the same process, where the UnityAgent singleton
        // and stored state remain.
        controller.pause().stop().destroy();

        launch();
        // The second Sdk_Inited comes without tapping the terms, at index 1 after the first
        // launch's message.
        SdkTestBase.waitFor(() -> messages("Sdk_Inited").size() == 2);
        assertEquals("the terms are not asked again", 0, messages("Sdk_Inited").get(1).getInt("sendCode"));
        assertEquals(udid, agent().getDeviceId());
    }

    private static Uri openedPage() {
        // Pages open as an activity with a "url" extra; each call takes the next started activity.
        return Uri.parse(nextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void agreementsUserCenterAndCustomerServiceOpenTheirPages() {
        launchAccepted();
        signIn();
        agent().showLicense();
        assertEquals("/page/user_agreement", openedPage().getPath());
        agent().showPrivacy();
        assertEquals("/page/privacy_policy", openedPage().getPath());

        agent().openUserCenter("r1", "Hero");
        Uri center = openedPage();
        assertEquals("/page/user_center", center.getPath());
        assertEquals("r1", center.getQueryParameter("role_id"));
        assertEquals("Hero", center.getQueryParameter("role_name"));

        agent().openAIHelp("r2", "Mage");
        Uri help = openedPage();
        assertEquals("/page/customer_service", help.getPath());
        assertEquals("r2", help.getQueryParameter("role_id"));
        // server_id "1" comes from the server chosen in signIn.
        assertEquals("1", help.getQueryParameter("server_id"));
    }

    @Test
    public void redDotFollowsUnreadMessagesAndCarriesTheRole() {
        launchAccepted();
        signIn();
        assertEquals("1 ", awaitMessage("ShowRedDot"));
        // The role set here is expected in the later unread-count request to the server.
        agent().updateCSUserInfo("r9", "Mage");
        server.addMessage("100001", "hello");
        // messages() reads the log, so clearing it makes awaitMessage find the new ShowRedDot
        // rather than the one sent at login.
        ShadowLog.clear();
        agent().CheckUserRedDotInformation();
        // With an unread message the red dot code is 0.
        assertEquals("0 ", awaitMessage("ShowRedDot"));
        assertTrue(server.requests("/cs/unread.count").stream().anyMatch(r -> "r9".equals(r.get("role_id"))));
    }

    @Test
    public void analyticsEventsReachTheirTrackers() {
        launchAccepted();
        AppsFlyerLib.clearLoggedEvents();
        FirebaseAnalytics.clearLoggedEvents();
        // The string is read as comma-separated key:value pairs; only level=5 is expected, so
        // "url:a:b" with its extra colon and "tag:" with its empty value are dropped.
        agent().appsflyerTrackEvent("level_up", "level:5,url:a:b,tag:");
        agent().firebaseTrackEvent("tutorial", "step:3");
        assertEquals(Map.of("level", "5"), AppsFlyerLib.getLoggedEvents().get(0).values());
        assertEquals("level_up", AppsFlyerLib.getLoggedEvents().get(0).name());
        assertEquals("3", FirebaseAnalytics.getLoggedEvents().get(0).params().getString("step"));
    }

    @Test
    public void trackEventKeepsTypesAndDropsInvalidJson() throws Exception {
        launchAccepted();
        agent().trackEvent("apm", "{\"fps\":30,\"scene\":\"town\"}");
        agent().trackEvent("apm", "{broken");
        // The test waits for the first internal event, then runs the looper once more so that a
        // second event would have arrived; exactly one is expected.
        SdkTestBase.waitFor(() -> server.requests("/track").stream().anyMatch(t -> "internal".equals(t.get("type"))));
        SdkTestBase.waitFor(() -> true);
        long internal = server.requests("/track").stream().filter(t -> "internal".equals(t.get("type"))).count();
        assertEquals(1, internal);
        String event = server.requests("/track").stream().filter(t -> "internal".equals(t.get("type"))).findFirst().get().get("event");
        JSONObject params = new JSONObject(event).getJSONObject("params");
        // fps keeps its JSON number type, 30 and not "30".
        assertEquals(30, params.get("fps"));
        assertEquals("apm", new JSONObject(event).getString("category"));
    }

    @Test
    public void screenMonitorTriggersAreRecorded() {
        launchAccepted();
        // The count is taken first because the OneSDKMiscExt singleton keeps its triggers across
        // tests.
        int before = OneSDKMiscExt.getInstance().getScreenMonitorTriggers().size();
        agent().triggerScreenMonitor("boss", 3, "{\"n\":3,\"stage\":\"b1\"}");
        agent().triggerScreenMonitor("boss", 4, "not json");
        assertEquals(before + 1, OneSDKMiscExt.getInstance().getScreenMonitorTriggers().size());
        // The valid trigger is recorded as "name count params", with the parameters parsed into a
        // map; the trigger with invalid JSON is not recorded.
        assertEquals("boss 3 {n=3, stage=b1}", OneSDKMiscExt.getInstance().getScreenMonitorTriggers().get(before));
    }

    @Test
    public void channelIdsComeFromTheShellsSettings() {
        launchAccepted();
        // These values are expected to come from the shell's own settings.
        assertEquals("9626001", agent().getGlobalChannelId());
        assertEquals("1", agent().getAreaId());
        assertEquals("3", agent().getBrandId());
    }

    @Test
    public void currencyComesFromTheStore() {
        launchAccepted();
        agent().getCurrencyType("com.game.gem980");
        assertEquals("0 {\"current\":\"KRW\"}", awaitMessage("Currency_result"));
        ShadowLog.clear();
        agent().getCurrencyType("com.game.none");
        // An unknown product gives errorCode 0 with the same message as a failed SKU query in the
        // store tests.
        assertEquals("1 {\"errorCode\":0,\"errorMessage\":\"sku details list is null or empty\"}", awaitMessage("Currency_result"));
    }

    @Test
    public void locationIsReportedForHongKongMacaoAndTaiwanOnly() {
        launchAccepted();
        // The default locale is global to the JVM, so it is restored in finally for the tests that
        // follow.
        Locale previous = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("zh-TW"));
            agent().getLocationInfo();
            // zh-TW gives code 0, and ko-KR below gives 1.
            assertEquals("0 ", awaitMessage("Location_info"));
            ShadowLog.clear();
            Locale.setDefault(Locale.forLanguageTag("ko-KR"));
            agent().getLocationInfo();
            assertEquals("1 ", awaitMessage("Location_info"));
        } finally {
            Locale.setDefault(previous);
        }
    }

    @Test
    public void debugLogIsLogged() {
        launch();
        agent().DebugLog("hello from the game");
        assertTrue(ShadowLog.getLogsForTag("UnityAgent").stream().anyMatch(l -> l.msg.equals("hello from the game")));
    }

    @Test
    public void lifecycleReachesThePlatformAndGameSdk() {
        MainActivity activity = launchAccepted();
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(picker, 7);
        // The result is delivered to the activity, which should reach onActivityResult.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        // Runs every lifecycle step at least once; each hook is expected in the UniSDK log as
        // "ActivityStubImpl <hook>".
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        for (String hook : new String[]{"onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy", "onActivityResult"}) {
            assertTrue(hook, ShadowLog.getLogsForTag("UniSDK").stream().anyMatch(l -> l.msg.equals("ActivityStubImpl " + hook)));
        }
        // The test passes once app_online, app_offline and app_destroy have each been tracked at
        // least once, that is 3 distinct types.
        SdkTestBase.waitFor(() -> server.requests("/track").stream().map(t -> t.get("type")).filter(
                t -> t.equals("app_online") || t.equals("app_offline") || t.equals("app_destroy")).distinct().count() == 3);
    }
}
