/*
 * Unity player activity that builds one Sdk wrapper and one UnityAgent in onCreate and relays each
 * lifecycle callback to the Sdk after the superclass handles it. The Sdk is built before its own
 * onCreate is forwarded, and both references are cleared in onDestroy, so getSdk returns null from
 * then on.
 */
package com.mirenex.trickcal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    protected static String TAG = "MainActivity";

    /**
     * Created in onCreate and set back to null in onDestroy; getSdk hands out whatever is held
     * here.
     */
    protected Sdk mSdk = null;
    /**
     * Built with this activity in onCreate and cleared in onDestroy; no method in this class reads
     * it otherwise.
     */
    protected UnityAgent mUnityAgent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        askNotificationPermission();

        // The Sdk must exist before the forwarded onCreate below, and its constructor throws if
        // given a null activity.
        this.mSdk = new Sdk(this);
        this.mUnityAgent = new UnityAgent(this);

        this.mSdk.onCreate(savedInstanceState);
    }

    // Need to call the plugin during activity's onPause()
    @Override
    protected void onPause() {
        super.onPause();
        this.mSdk.onPause();
    }

    // Need to call the plugin during activity's onResume()
    @Override
    protected void onResume() {
        super.onResume();
        this.mSdk.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sdk.onDestroy drops its own activity reference before the fields here are cleared.
        mSdk.onDestroy();
        mSdk = null;
        mUnityAgent = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState() ");
    }

    // Need to call the plugin during activity's onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.mSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mSdk.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSdk.onStart();
    }

    public Sdk getSdk() {
        return this.mSdk;
    }

    /**
     * Package-private shortcut to Sdk.logout, which returns early until SDK init has succeeded.
     */
    void logout() {
        mSdk.logout();
    }

    private void askNotificationPermission() {

    }

}
