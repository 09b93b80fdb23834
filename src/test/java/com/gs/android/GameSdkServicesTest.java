/*
 * Covers smaller GameSDK services: recaptcha cancel, unread message counting, the network probe,
 * bind info, and shares with and without a target or the photo permission. Each asynchronous
 * callback writes into a one-element array that the anonymous class or lambda can set, and the
 * test waits for the value to leave its starting marker.
 */
package com.gs.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.recaptcha.RecaptchaWindType;
import com.gs.android.base.web.CustomerServiceJSBridge;
import com.gs.android.base.web.SdkWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class GameSdkServicesTest extends SdkTestBase {

    @Test
    public void cancelledRecaptchaFails() {
        List<String> answers = new ArrayList<>();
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
        // The recaptcha page is built from the started intent so that its JS bridge can be called;
        // cancelling there finishes the page.
        ActivityController<SdkWebActivity> controller = Robolectric.buildActivity(SdkWebActivity.class, nextStartedActivity()).setup();
        SdkWebActivity page = controller.get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((CustomerServiceJSBridge) shadowOf(web).getJavascriptInterface("GSJSBridge")).recaptchaCancel();
        waitFor(page::isFinishing);
        controller.destroy();
        // Even after the page is destroyed the list holds a single "fail", so a cancel reports
        // once.
        assertEquals(List.of("fail"), answers);
    }

    @Test
    public void messagesAreCountedUntilRead() {
        signIn();
        server.addMessage("100001", "welcome");
        // -2 marks that no count has come back yet; the wait ends when the callback overwrites it.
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
        // The message list comes back as a JSON array of the message texts.
        assertEquals("[\"welcome\"]", messages[0]);

        // The marker is reset for the second fetch, whose count is 0 after the list was fetched.
        count[0] = -2;
        GameSDK.getInstance().fetchUnreadMessageCount(c -> count[0] = c);
        waitFor(() -> count[0] != -2);
        assertEquals(0, count[0]);
    }

    @Test
    public void probeAndBindInfoAnswer() {
        boolean[] reachable = {false};
        GameSDK.getInstance().probeNetwork(activity, (ok, detail) -> reachable[0] = ok);
        // Waits until the probe reports the server reachable.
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
        // The bind info bundle carries the signed-in uid.
        assertEquals("100001", bind[0].getString("uid"));
    }

    @Test
    public void twitterImageShareAsksForThePhotoPermissionFirst() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.share";
        info.activityInfo.name = "ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
        GameSDK.getInstance().twitterShare(activity, "look", Uri.parse("content://pics/1"));
        // Without READ_MEDIA_IMAGES the image share gives no result; once the permission is
        // granted, the same call succeeds on platform 1.
        assertNull("the photo permission is asked first", result("onShare"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GameSDK.getInstance().twitterShare(activity, "look", Uri.parse("content://pics/1"));
        assertEquals("onShareSuccess [1, Shared.]", result("onShare"));
    }

    @Test
    public void sharesFailWhenNothingTakesThem() {
        GameSDK.getInstance().facebookShare(activity, "hello");
        // With no activity registered for a send, each share fails with code 2, after the platform
        // number: 0 for Facebook, 1 for Twitter.
        assertEquals("onShareFailure [0, 2, Sharing failed.]", result("onShare"));
        results.clear();
        GameSDK.getInstance().twitterShare(activity, "hello");
        assertEquals("onShareFailure [1, 2, Sharing failed.]", result("onShare"));
    }
}
