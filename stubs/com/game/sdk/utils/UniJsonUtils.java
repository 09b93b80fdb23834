/** Stand-in for the shell SDK's JSON helper. */
package com.game.sdk.utils;

import org.json.JSONObject;

import java.util.Map;

public class UniJsonUtils {

    /** The map as a JSON object; "" for no map. */
    public static String mapToJsonSafe(Map<String, String> map) {
        return map == null ? "" : new JSONObject(map).toString();
    }
}
