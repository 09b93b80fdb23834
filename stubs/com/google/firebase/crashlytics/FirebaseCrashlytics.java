/** Stand-in for Firebase Crashlytics: records the user id crash reports would carry. */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i("FirebaseCrashlytics", "user id " + id);
    }

    public String getUserId() {
        return userId;
    }
}
