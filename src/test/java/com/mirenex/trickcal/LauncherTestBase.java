/*
 * Base for launcher tests. Before each test it resets the server, PlayStore and the signed-in
 * user, and it leaves launching to the test so that state can be checked before the terms are
 * answered. launch builds MainActivity up to resumed and keeps the controller for later lifecycle
 * steps. launchAccepted then taps the checkbox and accept button in the newest dialog.
 */
package com.mirenex.trickcal;

import com.android.billingclient.api.PlayStore;
import com.gs.android.SdkTestBase;
import com.gs.android.base.model.UserModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sdkserver.SdkServer;

/**
 * Starts the server stand-in and the launcher as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {
    protected SdkServer server;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = SdkServer.start();
        server.reset();
        PlayStore.reset();
        UserModel.getInstance().setUser(null);
    }

    protected MainActivity launch() {
        // Each launch replaces the controller, so later lifecycle steps drive the newest activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Launches the game and accepts the terms as the player would. */
    protected MainActivity launchAccepted() {
        MainActivity activity = launch();
        SdkTestBase.tap("gs_id_terms_checkbox");
        SdkTestBase.tap("gs_id_terms_accept");
        return activity;
    }

    protected static UnityAgent agent() {
        return UnityAgent.getInstance();
    }
}
