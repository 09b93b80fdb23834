/**
 * Stand-in for the shell SDK's misc extension: red dot and location come from GameSDK, and each
 * screen-monitor trigger is recorded.
 */
package com.onesdk.android.misc.ext;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.base.commonlib.bridge.LocationManagerCallback;
import com.gs.android.GameSDK;
import com.onesdk.android.baselib.callback.OneSDKListener;
import com.onesdk.android.baselib.model.OneSDKError;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.List;
import java.util.Map;

/**
 * Forwards the red-dot and location requests to GameSDK, turning a negative unread count into
 * error -1, and records each screen-monitor trigger as its name, count and extras sorted by key.
 */
public class OneSDKMiscExt {
    private static final OneSDKMiscExt instance = new OneSDKMiscExt();
    private final List<String> screenMonitorTriggers = new ArrayList<>();

    public static OneSDKMiscExt getInstance() {
        return instance;
    }

    /** hasRedDot is true while the user has unread customer-service messages. */
    public void fetchUserRedDotInformation(OneSDKListener listener) {
        GameSDK.getInstance().fetchUnreadMessageCount(count -> {
            if (count < 0) {
                listener.onFailed(new OneSDKError(-1, "unread count unavailable"));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("hasRedDot", count > 0);
            listener.onSuccess(bundle);
        });
    }

    public void getLocationInfo(Activity activity, OneSDKListener listener) {
        GameSDK.getInstance().getLocationInfo(activity, new LocationManagerCallback() {
            @Override
            public void onLocationResult(Bundle result) {
                listener.onSuccess(result);
            }

            @Override
            public void onLocationFailed(int code, String message) {
                listener.onFailed(new OneSDKError(code, message));
            }
        });
    }

    public void triggerScreenMonitor(String triggerName, int triggerCount, Map<String, String> extra) {
        String trigger = triggerName + " " + triggerCount + " " + new TreeMap<>(extra);
        screenMonitorTriggers.add(trigger);
        Log.i("ScreenMonitor", trigger);
    }

    /** The triggers recorded so far, oldest first. */
    public List<String> getScreenMonitorTriggers() {
        return new ArrayList<>(screenMonitorTriggers);
    }
}
