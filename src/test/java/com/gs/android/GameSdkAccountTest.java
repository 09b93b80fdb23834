/*
 * Covers GameSDK account flows: the terms dialog, guest login and logout, UDID caching and the
 * switch-account dialog. Dialog buttons are pressed through tap with their resource id names, and
 * answers are read from the results map by callback name, where null means the callback never
 * fired.
 */
package com.gs.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gs.android.base.model.UDIDModel;
import com.gs.android.base.utils.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GameSdkAccountTest extends SdkTestBase {

    @Test
    public void acceptedTermsAreKeptAndLaterIgnored() {
        GameSDK.getInstance().showGameTerms();
        // Accepting with the box unticked fires no callback, only a toast asking to tick it.
        tap("gs_id_terms_accept");
        assertNull("accepting needs the box ticked", result("onGameTerms"));
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "gs_string_terms_check_tip")), ShadowToast.getTextOfLatestToast());

        tap("gs_id_terms_checkbox");
        tap("gs_id_terms_accept");
        assertEquals("onGameTermsSuccess [true]", result("onGameTerms"));

        // An accepted choice is kept, so a later showGameTerms answers onGameTermsIgnore.
        results.clear();
        GameSDK.getInstance().showGameTerms();
        assertEquals("onGameTermsIgnore null", result("onGameTerms"));
    }

    @Test
    public void refusedTermsAreAskedAgain() {
        GameSDK.getInstance().showGameTerms();
        tap("gs_id_terms_refuse");
        assertEquals("onGameTermsRefuse [1, The terms were refused.]", result("onGameTerms"));

        // A refusal is not kept: the next call shows the dialog again.
        GameSDK.getInstance().showGameTerms();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginSignsTheDeviceInWithItsGuestAccountAndLogoutSignsOut() {
        signIn();
        String first = result("onLoginSuccess");
        // signIn logs the device in as its guest account, uid 100001.
        assertTrue(first, first.contains("uid=100001") && first.contains("username=guest_100001") && first.contains("login_type=guest"));
        assertTrue(GameSDK.getInstance().isLogin());

        // isLogin turns false at once, while onLogout arrives asynchronously after one request to
        // the logout endpoint.
        GameSDK.getInstance().logout();
        assertFalse(GameSDK.getInstance().isLogin());
        waitForResult("onLogout");
        assertEquals(1, server.requests("/account/logout").size());
    }

    @Test
    public void udidIsMadeOnceThenCached() {
        // The first call creates the UDID and caches it; the second returns the same value.
        String udid = GameSDK.getInstance().getUDID();
        assertTrue(udid.length() >= 4);
        assertEquals(udid, new UDIDModel(activity).getCachedUDID());
        assertEquals(udid, GameSDK.getInstance().getUDID());
    }

    @Test
    public void confirmingTheSwitchSignsOutAndReportsIt() {
        signIn();
        GameSDK.getInstance().switchAccount();
        // Confirming signs out immediately, and onSwitchAccount follows asynchronously.
        tap("gs_id_change_account_dialog_ok");
        assertFalse(GameSDK.getInstance().isLogin());
        waitForResult("onSwitchAccount");
    }

    @Test
    public void cancellingOrClosingTheSwitchChangesNothing() {
        signIn();
        GameSDK.getInstance().switchAccount();
        // Neither cancel nor the close icon signs out, reports, or sends a logout request.
        tap("gs_id_change_account_dialog_cancel");
        GameSDK.getInstance().switchAccount();
        tap("gs_id_change_account_tip_close");
        assertTrue(GameSDK.getInstance().isLogin());
        assertNull(result("onSwitchAccount"));
        assertEquals(0, server.requests("/account/logout").size());
    }
}
