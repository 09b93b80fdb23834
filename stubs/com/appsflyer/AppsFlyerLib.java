/** Stand-in for the AppsFlyer SDK: records and logs every event it is given, for tests to read. */
package com.appsflyer;

import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    /** One recorded logEvent call; values is a copy of the map given. */
    public record Event(String name, Map<String, Object> values) {
    }

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Map<String, Object> copy = values == null ? null : Collections.unmodifiableMap(new HashMap<>(values));
        EVENTS.add(new Event(eventName, copy));
        Log.d("AppsFlyerLib", "logEvent " + eventName + " " + copy);
    }

    /** Snapshot of all events logged so far, oldest first. */
    public static List<Event> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clearLoggedEvents() {
        EVENTS.clear();
    }
}
