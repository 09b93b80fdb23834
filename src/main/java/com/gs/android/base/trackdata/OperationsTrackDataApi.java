package com.gs.android.base.trackdata;

import java.util.HashMap;
import java.util.Map;

/**
 * Operations events: API steps, page views and clicks of the SDK's own screens.
 */
public class OperationsTrackDataApi {

    public static void apiEvent(String module, String name, HashMap<String, String> params) {
        Map<String, Object> event = new HashMap<>();
        event.put("module", module);
        event.put("name", name);
        event.put("params", params);
        TrackDataApi.send("api", event);
    }

    public static void pageViewEvent(String page, String from) {
        Map<String, Object> event = new HashMap<>();
        event.put("page", page);
        event.put("from", from);
        TrackDataApi.send("ops_page_view", event);
    }

    public static void clickEvent(String page, String button) {
        Map<String, Object> event = new HashMap<>();
        event.put("page", page);
        event.put("button", button);
        TrackDataApi.send("ops_click", event);
    }

    /**
     * Pairs of key and value; a trailing key without a value is dropped.
     */
    public static HashMap<String, String> createStringHashMap(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
