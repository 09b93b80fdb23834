/*
 * Four builders fill a map for a click, share, pay or page view and pass it to send with a type
 * name. send is public, so other classes build their own events and reuse it.
 */
package com.gs.android.base.trackdata;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracking events for the tracking host. Each event is sent once, unanswered, as its type and
 * its fields in JSON, so numbers stay numbers.
 */
public class TrackDataApi {

    public static void clickEvent(String page, String button, Map<String, String> params) {
        Map<String, Object> event = new HashMap<>();
        event.put("page", page);
        event.put("button", button);
        // params nests as an object inside the event JSON, e.g.
        // {"page":"p","button":"b","params":{"k":"v"}}.
        event.put("params", params);
        send("click", event);
    }

    /**
     * status is 1 success, 2 error, 3 cancel.
     */
    public static void shareResult(String type, int status, String message) {
        Map<String, Object> event = new HashMap<>();
        event.put("share_type", type);
        event.put("status", status);
        event.put("message", message);
        send("share", event);
    }

    public static void payResult(String pageId, boolean success, int code, String message) {
        Map<String, Object> event = new HashMap<>();
        event.put("page", pageId);
        event.put("success", success);
        event.put("code", code);
        event.put("message", message);
        send("pay", event);
    }

    public static void pageViewEvent(String pageId, String name, Map<String, String> params) {
        Map<String, Object> event = new HashMap<>();
        event.put("page", pageId);
        event.put("name", name);
        event.put("params", params);
        send("page_view", event);
    }

    public static void send(String type, Map<String, Object> event) {
        Map<String, String> params = new HashMap<>();
        // Every event, whatever its builder, goes out as these three request fields: type, the
        // device udid and the event map as JSON text.
        params.put("type", type);
        params.put("udid", GameModel.getUdid());
        params.put("event", new JSONObject(event).toString());
        NetworkUtil.execute(Host.trackHost, "/track", params, null);
    }
}
