/** Stand-in for the shell SDK's log helper. */
package com.game.sdk.utils;

import android.util.Log;

public class UniLogUtils {

    public static void d(String message) {
        Log.d("UniSDK", message);
    }
}
