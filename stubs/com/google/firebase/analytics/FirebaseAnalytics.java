/** Stand-in for Firebase Analytics: records and logs every event it is given, for tests to read. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    /** One recorded logEvent call; params is a copy of the Bundle given. */
    public record Event(String name, Bundle params) {
    }

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? null : new Bundle(params);
        EVENTS.add(new Event(name, copy));
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + copy);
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
