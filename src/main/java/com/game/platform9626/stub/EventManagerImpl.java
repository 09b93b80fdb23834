/*
 * Routes a tracking request to one of three GameSDK tracking calls chosen by TrackType. Any
 * Exception thrown on the way is caught and printed rather than reaching the caller.
 */
package com.game.platform9626.stub;

import android.content.Context;

import com.gs.android.GameSDK;
import com.onesdk.android.main.shell.model.TrackType;

import java.util.Map;

public class EventManagerImpl {
    public void trackEvent(Context context, TrackType trackType, String adjustToken, String eventName, String otherData, Map<String, Object> map) {
        try {
            // A null trackType makes this switch throw NullPointerException, which the catch
            // prints. Any other TrackType does nothing.
            switch (trackType) {
                case DEFAULT:
                    GameSDK.getInstance().internalTrackEvent(adjustToken, eventName, otherData, map);
                    break;
                case FIREBASE:
                    // Firebase and AppsFlyer receive adjustToken and the map only. eventName and
                    // otherData reach GameSDK only on the DEFAULT branch.
                    GameSDK.getInstance().firebaseTrackEvent(context, adjustToken, map);
                    break;
                case APPSFLYER:
                    GameSDK.getInstance().appsflyerTrackEvent(context, adjustToken, map);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
