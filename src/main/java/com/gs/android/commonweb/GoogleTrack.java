/*
 * Reports a diagnostic event to TrackDataApi as a page view under the fixed id "101", with the
 * url, code and message in a string map, and logs the same text. The shorter overload sends an
 * empty url.
 */
package com.gs.android.commonweb;

import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于数据采集
 */
public class GoogleTrack {

    public static void trackData(String type, String url, int code, String message) {
        Map<String, String> maps = new HashMap<>();
        maps.put("url", url);
        maps.put("code", String.valueOf(code));
        maps.put("message", message);

        TrackDataApi.pageViewEvent("101", type, maps);
        LogUtils.d("GoogleTrack", type + ": " + code + " " + message);
    }

    public static void trackData(String type, int code, String message) {
        trackData(type, "", code, message);
    }
}
