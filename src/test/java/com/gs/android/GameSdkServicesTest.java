package com.gs.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.base.commonlib.bridge.LocationManagerCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gs.android.base.common.GSGameSdkCallbackListener;
import com.gs.android.base.common.GSGameSdkError;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.recaptcha.RecaptchaWindType;
import com.gs.android.base.web.CustomerServiceJSBridge;
import com.gs.android.base.web.SdkWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameSdkServicesTest extends SdkTestBase {

    private Uri openedPage() {
        Intent intent = nextStartedActivity();
        assertEquals(SdkWebActivity.class.getName(), intent.getComponent().getClassName());
        return Uri.parse(intent.getStringExtra("url"));
    }

    @Test
    public void pagesOpenWithTheCallsValues() {
        signIn();
        GameSDK.getInstance().userCenter("r1", "Hero", "s1", "Server 1");
        Uri page = openedPage();
        assertEquals("/page/user_center", page.getPath());
        assertEquals("Hero", page.getQueryParameter("role_name"));
        assertEquals("100001", page.getQueryParameter("uid"));

        GameSDK.getInstance().updateCSUserInfo("r2", "Mage", "s2", "Server 2");
        GameSDK.getInstance().customerService();
        page = openedPage();
        assertEquals("/page/customer_service", page.getPath());
        assertEquals("r2", page.getQueryParameter("role_id"));

        GameSDK.getInstance().showPrivacyPolicy(1);
        assertEquals("/page/privacy_policy", openedPage().getPath());
        GameSDK.getInstance().showUserAgreement(1);
        assertEquals("1", openedPage().getQueryParameter("type"));
        GameSDK.getInstance().showNotice("n9");
        assertEquals("n9", openedPage().getQueryParameter("notice_id"));
        GameSDK.getInstance().questionnaire("r1", "s1");
        assertEquals("/page/questionnaire", openedPage().getPath());
        GameSDK.getInstance().userInformationBind();
        assertEquals("/page/user_bind", openedPage().getPath());
    }

    @Test
    public void pageLoadsItsUrl() {
        Intent intent = new Intent(activity, SdkWebActivity.class).putExtra("url", "http://127.0.0.1:18765/page/notice?notice_id=1");
        Activity page = Robolectric.buildActivity(SdkWebActivity.class, intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18765/page/notice?notice_id=1", shadowOf(web).getLastLoadedUrl());
    }

    private ActivityController<SdkWebActivity> recaptcha(List<String> answers) {
        GameSDK.getInstance().recaptcha("login", RecaptchaWindType.MIDDLE, new RecaptchaResultCallBack() {
            @Override
            public void onSuccess(String ticket) {
                answers.add("ticket " + ticket);
            }

            @Override
            public void onFail() {
                answers.add("fail");
            }
        });
        Intent intent = nextStartedActivity();
        assertEquals("MIDDLE", Uri.parse(intent.getStringExtra("url")).getQueryParameter("wind_type"));
        return Robolectric.buildActivity(SdkWebActivity.class, intent).setup();
    }

    private static CustomerServiceJSBridge bridge(Activity page) {
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return (CustomerServiceJSBridge) shadowOf(web).getJavascriptInterface("GSJSBridge");
    }

    @Test
    public void recaptchaAnswersWithTheTicketOrFails() {
        List<String> answers = new ArrayList<>();
        ActivityController<SdkWebActivity> solved = recaptcha(answers);
        bridge(solved.get()).recaptchaSuccess("abc");
        waitFor(() -> !answers.isEmpty());
        solved.destroy();
        assertEquals(List.of("ticket abc"), answers);

        answers.clear();
        ActivityController<SdkWebActivity> cancelled = recaptcha(answers);
        bridge(cancelled.get()).recaptchaCancel();
        waitFor(() -> cancelled.get().isFinishing());
        cancelled.destroy();
        assertEquals(List.of("fail"), answers);
    }

    @Test
    public void roleAndZoneReportsReachTheServer() {
        signIn();
        GameSDK.getInstance().createRole("r1", "Hero", "s1", "Server 1");
        GameSDK.getInstance().notifyZone("s1", "Server 1", "r1", "Hero", "100");
        waitFor(() -> !server.requests("/game/zone.notify").isEmpty() && !server.requests("/game/role.create").isEmpty());
        Map<String, String> role = server.requests("/game/role.create").get(0);
        assertEquals("Hero", role.get("role_name"));
        assertEquals("s1", role.get("server_id"));
        assertEquals("100", server.requests("/game/zone.notify").get(0).get("extra"));
    }

    @Test
    public void messagesAreCountedUntilRead() {
        signIn();
        server.addMessage("100001", "welcome");
        int[] count = {-2};
        GameSDK.getInstance().fetchUnreadMessageCount(c -> count[0] = c);
        waitFor(() -> count[0] != -2);
        assertEquals(1, count[0]);

        String[] messages = {null};
        GameSDK.getInstance().fetchUserMessages(new com.gs.android.base.interfaces.IUserMessagesCallback() {
            @Override
            public void onSuccess(String list) {
                messages[0] = list;
            }

            @Override
            public void onFailed(int code, String message) {
                messages[0] = "failed " + code;
            }
        });
        waitFor(() -> messages[0] != null);
        assertEquals("[\"welcome\"]", messages[0]);

        count[0] = -2;
        GameSDK.getInstance().fetchUnreadMessageCount(c -> count[0] = c);
        waitFor(() -> count[0] != -2);
        assertEquals(0, count[0]);
    }

    @Test
    public void locationComesFromTheServer() {
        Bundle[] found = {null};
        GameSDK.getInstance().getLocationInfo(activity, new LocationManagerCallback() {
            @Override
            public void onLocationResult(Bundle result) {
                found[0] = result;
            }

            @Override
            public void onLocationFailed(int code, String message) {
            }
        });
        waitFor(() -> found[0] != null);
        assertEquals("0", found[0].getString("code"));
        assertEquals(java.util.Locale.getDefault().getCountry(), found[0].getString("country"));
    }

    @Test
    public void archivesAreUploadedListedDownloadedAndDeleted() throws Exception {
        signIn();
        File save = File.createTempFile("save", ".dat");
        Files.write(save.toPath(), "level=7".getBytes());
        List<String> outcomes = new ArrayList<>();
        Bundle[] last = {null};
        GSGameSdkCallbackListener listener = new GSGameSdkCallbackListener() {
            @Override
            public void onSuccess(Bundle extraData) {
                last[0] = extraData;
                outcomes.add("ok");
            }

            @Override
            public void onFailed(GSGameSdkError error) {
                outcomes.add("failed " + error.getCode());
            }

            @Override
            public void onError(GSGameSdkError error) {
                outcomes.add("error " + error.getCode());
            }
        };
        GameSDK.getInstance().uploadArchive(activity, "slot1", "desc", 42L, save.getPath(), listener);
        waitFor(() -> outcomes.size() == 1);
        String id = last[0].getString("archive_id");

        GameSDK.getInstance().fetchArchiveInfo(activity, listener);
        waitFor(() -> outcomes.size() == 2);
        assertTrue(last[0].getString("archives").contains("\"name\":\"slot1\""));

        File copy = File.createTempFile("copy", ".dat");
        GameSDK.getInstance().downloadArchive(activity, id, copy.getPath(), listener);
        waitFor(() -> outcomes.size() == 3);
        assertEquals("level=7", new String(Files.readAllBytes(copy.toPath())));

        GameSDK.getInstance().deleteArchive(activity, id, listener);
        waitFor(() -> outcomes.size() == 4);
        GameSDK.getInstance().deleteArchive(activity, id, listener);
        waitFor(() -> outcomes.size() == 5);
        assertEquals(List.of("ok", "ok", "ok", "ok", "failed 404"), outcomes);

        GameSDK.getInstance().openArchiveManager(activity, "slot1", "desc", 42L, listener);
        assertEquals("/page/archive_manager", openedPage().getPath());
        GameSDK.getInstance().logout();
        GameSDK.getInstance().openArchiveManager(activity, "slot1", "desc", 42L, listener);
        assertEquals("failed -1", outcomes.get(outcomes.size() - 1));
    }

    @Test
    public void eventsReachTheirTrackers() {
        AppsFlyerLib.clearLoggedEvents();
        FirebaseAnalytics.clearLoggedEvents();
        GameSDK.getInstance().appsflyerTrackEvent(activity, "level_up", Map.of("level", "5"));
        GameSDK.getInstance().firebaseTrackEvent(activity, "tutorial", Map.of("step", 3));
        assertEquals("5", AppsFlyerLib.getLoggedEvents().get(0).values().get("level"));
        assertEquals("3", FirebaseAnalytics.getLoggedEvents().get(0).params().getString("step"));

        GameSDK.getInstance().internalTrackEvent("game_apm", "fps", "", Map.of("fps", 30));
        GameSDK.getInstance().appOnline(activity);
        waitFor(() -> server.requests("/track").stream().anyMatch(t -> "internal".equals(t.get("type")))
                && server.requests("/track").stream().anyMatch(t -> "app_online".equals(t.get("type"))));
        String event = server.requests("/track").stream().filter(t -> "internal".equals(t.get("type"))).findFirst().get().get("event");
        assertTrue(event, event.contains("\"fps\":30"));
    }

    @Test
    public void probeAndBindInfoAnswer() {
        boolean[] reachable = {false};
        GameSDK.getInstance().probeNetwork(activity, (ok, detail) -> reachable[0] = ok);
        waitFor(() -> reachable[0]);

        signIn();
        Bundle[] bind = {null};
        GameSDK.getInstance().fetchUserBindInfor(new com.gs.android.base.interfaces.IUserBindInforCallback() {
            @Override
            public void onSuccess(Bundle bindInfo) {
                bind[0] = bindInfo;
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
        waitFor(() -> bind[0] != null);
        assertEquals("100001", bind[0].getString("uid"));
    }

    @Test
    public void nightPushIsKept() {
        GameSDK.getInstance().setNightPushEnabled(false);
        assertFalse(GameSDK.getInstance().getNightPushEnabled());
    }

    private void acceptShares(String type) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.share";
        info.activityInfo.name = "ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
    }

    @Test
    public void sharesReportSuccessWhenSomethingTakesThem() {
        acceptShares("text/plain");
        acceptShares("image/*");
        GameSDK.getInstance().facebookShare(activity, "hello");
        assertEquals("onShareSuccess [0, Shared.]", result("onShare"));
        results.clear();
        GameSDK.getInstance().facebookShare(activity, Uri.parse("content://pics/1"));
        assertEquals("onShareSuccess [0, Shared.]", result("onShare"));
        results.clear();
        GameSDK.getInstance().twitterShare(activity, "hello");
        assertEquals("onShareSuccess [1, Shared.]", result("onShare"));

        results.clear();
        GameSDK.getInstance().twitterShare(activity, "look", Uri.parse("content://pics/1"));
        assertNull("the photo permission is asked first", result("onShare"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GameSDK.getInstance().twitterShare(activity, "look", Uri.parse("content://pics/1"));
        assertEquals("onShareSuccess [1, Shared.]", result("onShare"));
    }

    @Test
    public void sharesFailWhenNothingTakesThem() {
        GameSDK.getInstance().facebookShare(activity, "hello");
        assertEquals("onShareFailure [0, 2, Sharing failed.]", result("onShare"));
        results.clear();
        GameSDK.getInstance().twitterShare(activity, "hello");
        assertEquals("onShareFailure [1, 2, Sharing failed.]", result("onShare"));
    }
}
