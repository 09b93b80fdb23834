/*
 * Base for SDK tests under Robolectric. Before each test it starts and resets the server, clears
 * PlayStore, the signed-in user and CommonPHelper's pay settings, builds an activity and inits
 * GameSDK with a proxy callback. The proxy records every GSCallback call into results and
 * resultArgs. waitFor drives the main looper so that posted callbacks run, and result and
 * waitForResult then search the recorded strings by prefix. Static helpers shared with the
 * launcher tests stage Play purchases, tap dialog views and read the game's messages back from
 * UnityPlayer's log tag.
 */
package com.gs.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.gs.android.base.featureflags.FeatureFlagsManager;
import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.commonweb.CommonPHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Starts the server stand-in and an SDK initialised on a plain activity, and records every
 * GSCallback result as "name [args]".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServer server;
    protected Activity activity;
    /**
     * Entries are in call order, e.g. "onQueryExchangeProductsFailure [1, No orders to redeem.]";
     * tests clear it between steps so that prefix searches see only new results.
     */
    protected final List<String> results = new ArrayList<>();
    /** The arguments of each recorded result, by name. */
    protected final Map<String, Object[]> resultArgs = new HashMap<>();
    /**
     * A dynamic proxy implements every GSCallback method at once, so a callback method added to
     * the interface is recorded with no change here.
     */
    protected final GSCallback callback = (GSCallback) Proxy.newProxyInstance(GSCallback.class.getClassLoader(),
            new Class<?>[]{GSCallback.class}, (proxy, method, args) -> {
                // Object methods reach the handler too; they are answered by identity and not
                // recorded.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                }
                // A later call of the same method replaces the earlier arguments.
                resultArgs.put(method.getName(), args);
                // deepToString prints the contents of array arguments; a method with no arguments
                // gets a null array and is recorded as "name null".
                results.add(method.getName() + " " + Arrays.deepToString(args));
                return null;
            });

    @Before
    public void startSdk() throws Exception {
        server = SdkServer.start();
        // Reset before each test, because tests read server.requests and server.flags.
        server.reset();
        PlayStore.reset();
        // These are static and outlive a test in the same JVM, so an earlier sign-in or pay
        // setting would leak into the next test.
        UserModel.getInstance().setUser(null);
        CommonPHelper.sCanPay = false;
        CommonPHelper.sCurrency = "";
        CommonPHelper.sPayArea = "";
        // setup() drives the activity through create, start and resume before init uses it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.getInstance().init(activity, "merchant1", "app1", "server1", "key1", callback);
    }

    @After
    public void stopPlayStore() {
        PlayStore.reset();
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Conditions get ten seconds before the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle() runs every task already queued on the main looper, including callbacks posted
            // from background threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives background threads time to post more work before the next
                // pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for that long, so that work which must not happen would have happened. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // For example, idleFor(1000) keeps running the main looper for about one second.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected void waitForResult(String prefix) {
        waitFor(() -> result(prefix) != null);
    }

    /** The first recorded result starting with prefix, or null. */
    protected String result(String prefix) {
        // Iterates over a copy, so a callback that appends to results while the loop runs cannot
        // cause a ConcurrentModificationException.
        for (String r : new ArrayList<>(results)) {
            if (r.startsWith(prefix)) {
                return r;
            }
        }
        return null;
    }

    /** Serves these flags from a fresh flag manager, as at a new start. */
    protected void restartWithFlags(String... keysAndValues) throws Exception {
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            server.flags.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Clears the private static singleton by reflection, so that the init below creates a new
        // manager instead of reusing the old one.
        Field instance = FeatureFlagsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameSDK.getInstance().init(activity, "merchant1", "app1", "server1", "key1", callback);
    }

    protected void signIn() {
        GameSDK.getInstance().login(activity);
        waitForResult("onLoginSuccess");
    }

    public static void installPlayServices() {
        // Registers a package named com.google.android.gms with the shadow package manager, so
        // that code checking for Play services finds it.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    public static Intent nextStartedActivity() {
        // Robolectric removes the intent it returns, so each call gives the next one, or null when
        // none is left.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** A paid purchase as Play would deliver it for this flow: test code is the only payer. */
    public static void payWithPlay() {
        // checkout is applied to the BillingFlowParams; purchaseState 1 is Play's PURCHASED state,
        // and the account and profile ids are copied from the flow.
        PlayStore.checkout = params -> {
            try {
                String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
                return new Purchase("{\"orderId\":\"GPA.1\",\"productIds\":[\"" + productId + "\"],\"purchaseToken\":\"token-1\","
                        + "\"purchaseState\":1,\"obfuscatedAccountId\":\"" + params.getObfuscatedAccountId()
                        + "\",\"obfuscatedProfileId\":\"" + params.getObfuscatedProfileId() + "\"}", "signature-1");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public static void tap(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The view id is looked up by its resource name in the newest dialog; with no dialog shown
        // this throws a NullPointerException.
        View view = dialog.findViewById(ResourceUtil.getId(dialog.getContext(), idName));
        view.performClick();
        // Runs the main looper once, so that work posted by the click is done before the caller
        // checks anything.
        waitFor(() -> true);
    }

    /** The messages the game received, as {"sendType","sendCode","sendData"} objects. */
    public static List<JSONObject> messages() {
        List<JSONObject> received = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            try {
                // Each log line is a prefix, a space, then the JSON; with no space, indexOf gives
                // -1 and the whole line is parsed.
                received.add(new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1)));
            } catch (Exception e) {
                // Any line under this tag that is not JSON fails the test.
                throw new AssertionError(item.msg, e);
            }
        }
        return received;
    }

    public static List<JSONObject> messages(String type) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages()) {
            // optString gives "" when sendType is missing, so such messages match no type.
            if (message.optString("sendType").equals(type)) {
                found.add(message);
            }
        }
        return found;
    }

    /** Waits for the first message of that type and gives "code data". */
    public static String awaitMessage(String type) {
        waitFor(() -> !messages(type).isEmpty());
        JSONObject message = messages(type).get(0);
        // A missing code reads as 0, so a message with empty data gives "0 ".
        return message.optInt("sendCode") + " " + message.optString("sendData");
    }
}
