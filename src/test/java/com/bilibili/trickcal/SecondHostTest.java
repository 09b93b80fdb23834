/*
 * Robolectric tests that drive MainActivity and UnityAgent against a local SdkServer. They check
 * three things: the messages sent back to the game, the requests the server received, and the logs
 * of the AppsFlyer and Firebase fakes. Each test starts the server and resets it, the Play store
 * and the signed-in user. Most tests then launch the activity and accept the terms, and many also
 * sign in before the step under test. Results arrive asynchronously, so the tests wait with
 * awaitMessage and waitFor instead of reading at once.
 */
package com.bilibili.trickcal;

import static com.gs.android.SdkTestBase.awaitMessage;
import static com.gs.android.SdkTestBase.installPlayServices;
import static com.gs.android.SdkTestBase.messages;
import static com.gs.android.SdkTestBase.nextStartedActivity;
import static com.gs.android.SdkTestBase.payWithPlay;
import static com.gs.android.SdkTestBase.tap;
import static com.gs.android.SdkTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.PlayStore;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gs.android.SdkTestBase;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.googlepaylib.ForeignPayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SecondHostTest {
    /**
     * The order passed to pay. Server 7 "Seven" reaches the pay screen as cp_server_id and the
     * add.order request as cp_server_name, and OUT-2 returns in the second Pay_result.
     */
    private static final String ORDER = "{\"pServerld\":\"7\",\"pServerName\":\"Seven\",\"outTradeNo\":\"OUT-2\","
            + "\"productid\":\"com.game.gem300\",\"notifyUrl\":\"http://game/notify\",\"extensioninfo\":\"ext\"}";

    private SdkServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = SdkServer.start();
        // Server, store and user are reset so that no state carries over between tests. Every test
        // starts signed out.
        server.reset();
        PlayStore.reset();
        UserModel.getInstance().setUser(null);
    }

    private MainActivity launch() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup runs create, start and resume, so the terms dialog and the permission request are
        // already up when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        return controller.get();
    }

    private MainActivity launchAccepted() {
        MainActivity activity = launch();
        // The box must be ticked first, because accept alone only shows a toast.
        tap("gs_id_terms_checkbox");
        tap("gs_id_terms_accept");
        return activity;
    }

    private static UnityAgent agent() {
        return UnityAgent.getInstance();
    }

    private static void signIn() {
        agent().login();
        // Waits until the game gets Login_result, so callers can read it from messages right away.
        awaitMessage("Login_result");
    }

    @Test
    public void startAsksForNotificationsAndInitsOnAcceptedTerms() {
        MainActivity activity = launch();
        // The notification permission is requested at start, before the terms are answered.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        tap("gs_id_terms_checkbox");
        tap("gs_id_terms_accept");
        // A game message reads as a status, a space, then data. "0 " is success with no data.
        assertEquals("0 ", awaitMessage("Sdk_Inited"));
        controller.pause().stop().destroy();

        // A second launch in the same process: the stored acceptance skips the dialog, and the SDK
        // inits again, giving a second Sdk_Inited.
        launch();
        assertEquals("accepted terms are not asked again", 2, messages("Sdk_Inited").size());
    }

    @Test
    public void aRecreatedActivityLogsInThroughItsOwnSdk() throws Exception {
        launchAccepted();
        controller.pause().stop().destroy();
        MainActivity activity = launch();
        // The test waits for the second init before signing in, so the login goes through the
        // recreated activity. packageName then comes from that live activity.
        SdkTestBase.waitFor(() -> messages("Sdk_Inited").size() == 2);
        signIn();
        assertEquals(activity.getPackageName(),
                new JSONObject(messages("Login_result").get(0).getString("sendData")).getString("packageName"));
    }

    @Test
    public void refusedTermsFailInit() {
        launch();
        // Refusing reports status 1, and afterwards the SDK takes no login.
        tap("gs_id_terms_refuse");
        assertEquals("1 ", awaitMessage("Sdk_Inited"));
        agent().login();
        // Idles for a second so that a login request would have time to appear. None should reach
        // the server.
        SdkTestBase.idleFor(1000);
        assertTrue("no sign-in", server.requests("/account/login.guest").isEmpty());
    }

    @Test
    public void loginSendsTheUserAndTellsCrashlytics() throws Exception {
        MainActivity activity = launchAccepted();
        signIn();
        JSONObject login = new JSONObject(messages("Login_result").get(0).getString("sendData"));
        assertEquals("100001", login.getString("uid"));
        assertEquals("guest_100001", login.getString("username"));
        assertFalse(login.getString("token").isEmpty());
        assertEquals(activity.getPackageName(), login.getString("packageName"));
        // Sign-in also sets the Crashlytics user id to the uid.
        assertEquals("100001", FirebaseCrashlytics.getInstance().getUserId());
    }

    @Test
    public void failedLoginSendsItsCode() {
        launchAccepted();
        String host = Host.accountHost;
        // Nothing is expected to listen on loopback port 9, so the login gets no answer and
        // reports errorCode 0.
        Host.accountHost = "http://127.0.0.1:9";
        try {
            agent().login();
            assertEquals("1 {\"errorCode\":0}", awaitMessage("Login_result"));
        } finally {
            // Host.accountHost is static, so it is restored for the tests that run later.
            Host.accountHost = host;
        }
    }

    @Test
    public void logoutAndExitReachTheGame() {
        launchAccepted();
        signIn();
        agent().logout();
        assertEquals("0 ", awaitMessage("Back_To_Title"));
        assertEquals("1 ", awaitMessage("Account_invalid"));
        agent().exitGame();
        assertEquals("0 ", awaitMessage("Show_Exit_Game"));
    }

    @Test
    public void roleAndZoneCarryTheConfiguredServer() {
        launchAccepted();
        signIn();
        // createRole's first argument lands in role_name and its second in role_id. server_id 1
        // and "Global" come from the configured server, not from the call.
        agent().createRole("r1", "Hero", "5");
        agent().notifyZone("z1", "Forest", "r1", 5);
        waitFor(() -> !server.requests("/game/role.create").isEmpty() && !server.requests("/game/zone.notify").isEmpty());
        Map<String, String> role = server.requests("/game/role.create").get(0);
        assertEquals("r1", role.get("role_name"));
        assertEquals("Hero", role.get("role_id"));
        assertEquals("1", role.get("server_id"));
        assertEquals("Global", role.get("server_name"));
        // Only zone_id and zone_name come from the call. server_name, role_id and extra carry the
        // values seen here, not "r1" or 5.
        Map<String, String> zone = server.requests("/game/zone.notify").get(0);
        assertEquals("Game", zone.get("server_name"));
        assertEquals("z1", zone.get("zone_id"));
        assertEquals("Forest", zone.get("zone_name"));
        assertEquals("1", zone.get("role_id"));
        assertEquals("Global", zone.get("extra"));
    }

    private void openPayScreen() {
        // Pay starts ForeignPayActivity by Intent. Robolectric records the Intent without
        // launching it, so the test builds the activity by hand.
        Intent intent = nextStartedActivity();
        assertEquals(ForeignPayActivity.class.getName(), intent.getComponent().getClassName());
        // cp_server_id 7 comes from pServerld in ORDER.
        assertEquals("7", intent.getBundleExtra("payInfo").getString("cp_server_id"));
        Robolectric.buildActivity(ForeignPayActivity.class, intent).setup();
    }

    @Test
    public void payGoesToPlayAndReportsTheResult() throws Exception {
        launchAccepted();
        signIn();
        installPlayServices();
        agent().pay(ORDER);
        openPayScreen();
        // With no Play purchase set up, the first attempt reports code 1, yet the order was
        // already added on the server.
        awaitMessage("Pay_result");
        assertEquals(1, new JSONObject(messages("Pay_result").get(0).getString("sendData")).getInt("code"));
        assertEquals("Seven", server.requests("/gapi/client/add.order").get(0).get("cp_server_name"));

        // payWithPlay makes the next Play flow succeed, so the second result carries the trade
        // number and BS00000002, the server's second order.
        payWithPlay();
        agent().pay(ORDER);
        openPayScreen();
        waitFor(() -> messages("Pay_result").size() == 2);
        assertEquals("{\"outTradeNo\":\"OUT-2\",\"orderNo\":\"BS00000002\"}", messages("Pay_result").get(1).getString("sendData"));
    }

    @Test
    public void orderMissingAKeyFailsAtOnce() {
        launchAccepted();
        // An order with only pServerld fails at once with status 1, even without a sign-in.
        agent().pay("{\"pServerld\":\"7\"}");
        assertEquals("1 ", awaitMessage("Pay_result"));
    }

    @Test
    public void comingBackFromTheBackgroundMidPaymentFailsItOnce() {
        launchAccepted();
        signIn();
        agent().pay(ORDER);
        // A full stop and restart while a payment is pending counts as a return from the
        // background and fails the payment.
        controller.pause().stop().restart().start().resume();
        assertEquals("1 ", awaitMessage("Pay_result"));
        // A second trip adds no message, because the pending payment is failed only once.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, messages("Pay_result").size());
        // a pay screen that only pauses the game is no trip to the background
        agent().pay(ORDER);
        controller.pause().resume();
        assertEquals(1, messages("Pay_result").size());
    }

    @Test
    public void deviceIdPagesAndEventsWork() {
        launchAccepted();
        String udid = agent().getDeviceId();
        // The device id is non-empty and stays the same across calls.
        assertFalse(udid.isEmpty());
        assertEquals(udid, agent().getDeviceId());

        agent().showLicense();
        assertEquals("/page/user_agreement", Uri.parse(nextStartedActivity().getStringExtra("url")).getPath());
        agent().showPrivacy();
        assertEquals("/page/privacy_policy", Uri.parse(nextStartedActivity().getStringExtra("url")).getPath());
        agent().openUserCenter("100001", "token");
        Uri center = Uri.parse(nextStartedActivity().getStringExtra("url"));
        assertEquals("/page/user_center", center.getPath());
        // openUserCenter's first argument arrives as role_id.
        assertEquals("100001", center.getQueryParameter("role_id"));

        // The fakes' logs are cleared so that index 0 holds this test's event.
        AppsFlyerLib.clearLoggedEvents();
        FirebaseAnalytics.clearLoggedEvents();
        agent().appsflyerTrackEven("first_purchase");
        agent().firebaseTrackEvent("tutorial_done");
        assertEquals("first_purchase", AppsFlyerLib.getLoggedEvents().get(0).name());
        // The AppsFlyer event is sent with no values.
        assertTrue(AppsFlyerLib.getLoggedEvents().get(0).values().isEmpty());
        assertEquals("tutorial_done", FirebaseAnalytics.getLoggedEvents().get(0).name());
    }

    @Test
    public void buildValuesAnswer() {
        launch();
        // Fixed build values are answered even before the terms are accepted.
        assertEquals(2, agent().GetGTSAPPType());
        assertEquals("10085_10085b7610a5", agent().GetVersion());
        assertEquals("BiliGoogleSDK", agent().JavaTest());
    }

    @Test
    public void lifecycleReachesGameSdk() {
        launchAccepted();
        controller.pause().stop().destroy();
        // All three types must appear among the /track requests. distinct counts each type once
        // however often it was sent.
        waitFor(() -> server.requests("/track").stream().map(t -> t.get("type")).filter(
                t -> t.equals("app_online") || t.equals("app_offline") || t.equals("app_destroy")).distinct().count() == 3);
    }
}
