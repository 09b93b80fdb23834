/*
 * Forwards Activity lifecycle callbacks to the GameSDK singleton and logs each one through
 * UniLogUtils. Only resume, pause and destroy reach GameSDK, as appOnline, appOffline and
 * appDestroy; the other callbacks only log, and onCreate does nothing. The host Activity must call
 * each method from its matching callback so these GameSDK calls follow the real lifecycle.
 */
package com.game.platform9626.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.sdk.utils.UniLogUtils;
import com.gs.android.GameSDK;

public class ActivityStubImpl {
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    public void onStart(Activity activity) {
        UniLogUtils.d("ActivityStubImpl onStart");
    }

    public void onResume(Activity activity) {
        // Runs on every resume, including the first one after onStart, so appOnline here and
        // appOffline in onPause alternate as the Activity enters and leaves the foreground.
        GameSDK.getInstance().appOnline(activity);
        UniLogUtils.d("ActivityStubImpl onResume");
    }

    public void onPause(Activity activity) {
        GameSDK.getInstance().appOffline(activity);
        UniLogUtils.d("ActivityStubImpl onPause");
    }

    public void onRestart(Activity activity) {
        UniLogUtils.d("ActivityStubImpl onRestart");
    }

    public void onStop(Activity activity) {
        UniLogUtils.d("ActivityStubImpl onStop");
    }

    public void onDestroy(Activity activity) {
        GameSDK.getInstance().appDestroy(activity);
        UniLogUtils.d("ActivityStubImpl onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UniLogUtils.d("ActivityStubImpl onActivityResult");
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        UniLogUtils.d("ActivityStubImpl onSaveInstanceState");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        UniLogUtils.d("ActivityStubImpl onNewIntent");
    }
}
