/**
 * Stand-in for the Unity engine's messaging: each message to the game is logged under the tag
 * "Unity" as "<object>.<method> <message>", so a run or a test reads what the game received.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + " " + message);
    }
}
