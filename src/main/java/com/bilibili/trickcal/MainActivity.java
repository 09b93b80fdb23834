package com.bilibili.trickcal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Runs the Unity player and owns one Sdk and one UnityAgent for the life of the activity. onCreate
 * asks for notification permission, then builds both objects and forwards its own onCreate to the
 * Sdk. Every later lifecycle callback calls super first and then the same method on the Sdk.
 * getSdk, logout and exitGame let other code reach the Sdk through this activity. mSdk is null
 * before onCreate and after onDestroy, so these calls need a live activity.
 */
public class MainActivity extends UnityPlayerActivity {
    protected static String TAG = "MainActivity";

    protected Sdk mSdk         = null;
    protected UnityAgent mUnityAgent = null;

    /**
     * 重载Unity的onCreate函数，申请通知权限并创建SDK与UnityAgent。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The permission prompt is started before the Sdk exists, so it does not wait on SDK
        // initialization.
        askNotificationPermission();
        mSdk        = new Sdk(this);
        mUnityAgent = new UnityAgent(this);

        // Forwarded only after both objects exist, since the Sdk reaches this activity and Unity
        // messaging.
        mSdk.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {

        super.onPause();
        mSdk.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        mSdk.onResume();
    }

    @Override
    protected void onStop() {

        super.onStop();
        mSdk.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The Sdk is destroyed while it still holds this activity; only then are both references
        // dropped, after which any forwarded call would throw a NullPointerException.
        mSdk.onDestroy();
        mSdk        = null;
        mUnityAgent = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        mSdk.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState() ");
        mSdk.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        mSdk.onActivityResult(requestCode, resultCode, data);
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

    /**
     * Returns the Sdk as ISdk; it is null outside onCreate to onDestroy.
     */
    public ISdk getSdk() {

        return mSdk;
    }

    void logout() {
        mSdk.logout();
    }

    void exitGame() {
        mSdk.exitGame();
    }

    private void askNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 on, so older devices skip
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permission = {android.Manifest.permission.POST_NOTIFICATIONS};
            if (ContextCompat.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED) {
                // Both branches make the same request with request code 0, so the rationale check
                // does not change the outcome.
                if (shouldShowRequestPermissionRationale(permission[0])) {
                    ActivityCompat.requestPermissions(this, permission, 0);
                } else {
                    ActivityCompat.requestPermissions(this, permission, 0);
                }
            }
        }
    }
}
