/** Stand-in for the maker's feature-flag client: POSTs device info to host+path and keeps the returned flag map. */
package com.base.featureflag;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * init posts a form of device fields to host+path on a new thread and keeps the response's data
 * object as a string map. getAllFeature waits up to three seconds on the latest fetch's latch,
 * then returns that map, which stays null until a fetch succeeds. A failed fetch keeps earlier
 * flags and still posts onFinish to the main thread.
 */
public final class FeatureFlagsAPI {
    private static final String TAG = "FeatureFlagsAPI";
    private static final FeatureFlagsAPI INSTANCE = new FeatureFlagsAPI();

    private volatile Map<String, String> features;
    private volatile CountDownLatch fetching = new CountDownLatch(0);

    public interface OnFinish {
        void onFinish();
    }

    private FeatureFlagsAPI() {
    }

    public static FeatureFlagsAPI getInstance() {
        return INSTANCE;
    }

    public void init(Application app, String host, String path, String udid, String brand, String model,
                     String osVersion, String uid, String appId, String channelId, String productId,
                     String sdkVersion, OnFinish onFinish) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("udid", udid);
        form.put("brand", brand);
        form.put("model", model);
        form.put("os_ver", osVersion);
        form.put("uid", uid);
        form.put("app_id", appId);
        form.put("channel_id", channelId);
        form.put("product_id", productId);
        form.put("sdk_ver", sdkVersion);
        String url = host + path;
        CountDownLatch done = new CountDownLatch(1);
        fetching = done;
        new Thread(() -> {
            try {
                Map<String, String> fetched = fetch(url, encode(form));
                // A later init supersedes this fetch.
                if (fetching == done) {
                    features = fetched;
                }
            } catch (Exception e) {
                Log.e(TAG, "feature flag fetch failed: " + url, e);
            }
            done.countDown();
            if (onFinish != null) {
                new Handler(Looper.getMainLooper()).post(onFinish::onFinish);
            }
        }, "feature-flags").start();
    }

    /**
     * Waits briefly for a fetch in flight, so a caller right after init gets this start's flags.
     */
    public Map<String, String> getAllFeature() {
        try {
            // The await result is ignored, so after three seconds the older or null map comes
            // back.
            fetching.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return features;
    }

    private static String encode(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = e.getValue() == null ? "" : e.getValue();
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static Map<String, String> fetch(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + status);
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                text = buf.toString(StandardCharsets.UTF_8);
            }
            JsonObject root = JsonParser.parseString(text).getAsJsonObject();
            int code = root.get("code").getAsInt();
            if (code != 0) {
                throw new IllegalStateException("server code " + code + ": " + root.get("message"));
            }
            Map<String, String> flags = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("data").entrySet()) {
                JsonElement v = e.getValue();
                // Non-string JSON values are kept as their text form.
                flags.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? null : v.toString());
            }
            return Collections.unmodifiableMap(flags);
        } finally {
            conn.disconnect();
        }
    }
}
