/*
 * Runs each request on a cached thread pool, parses the JSON answer with Gson and posts the
 * outcome to the main thread. execute builds the URL from host and path and encodes the params. It
 * treats the result as a success only when the server was reached, returned HTTP 200 and gave a
 * code of 0. HTTP errors become onRequestFailed with the status, and transport failures with 0.
 * For a non-null callback, deliver runs the chosen answer and then onFinish.
 */
package com.gs.android.base.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends form requests to the SDK's servers on a background thread. Every server answers
 * {"code":0,"message":"...","data":{...}}; code 0 is success.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    public static final Gson GSON = new Gson();

    /**
     * A cached pool reuses idle threads and starts new ones as needed, so requests run
     * concurrently and may finish in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(String host, String path, Map<String, String> params, BasicHttpCallback callback) {
        execute(host, path, params, true, callback);
    }

    /**
     * isPost sends the params as a form body; otherwise they go in the query string.
     */
    public static void execute(String host, String path, Map<String, String> params, boolean isPost, BasicHttpCallback callback) {
        executor.execute(() -> {
            int code;
            String message;
            Map<String, Object> data = null;
            boolean reached = true;
            try {
                Map<String, Object> answer = request(host + path, encode(params), isPost);
                Object serverCode = answer.get("code");
                // Gson reads JSON numbers into a Map<String,Object> as Double, hence the Number
                // check. A missing or non-numeric code counts as 0, which is treated as success.
                code = serverCode instanceof Number ? ((Number) serverCode).intValue() : 0;
                message = String.valueOf(answer.get("message"));
                if (answer.get("data") instanceof Map) {
                    // Only a JSON object is kept; an array, a primitive or absent data leaves data
                    // null.
                    data = (Map<String, Object>) answer.get("data");
                }
            } catch (HttpStatusException e) {
                // A non-200 status keeps reached true, so for example HTTP 500 becomes
                // onRequestFailed(500, reason phrase, null).
                code = e.status;
                message = e.getMessage();
            } catch (Exception e) {
                LogUtils.e(TAG, path + " failed: " + e);
                code = 0;
                message = String.valueOf(e.getMessage());
                // Setting reached to false forces a failure even though code is 0, which is how a
                // timeout or an unreadable body differs from a server success.
                reached = false;
            }
            final boolean answered = reached;
            final int resultCode = code;
            final String resultMessage = message;
            final Map<String, Object> result = data;
            deliver(callback, () -> {
                if (answered && resultCode == 0) {
                    callback.onRequestSuccess(result);
                } else {
                    callback.onRequestFailed(resultCode, resultMessage, result);
                }
            });
        });
    }

    /**
     * With a null callback the result is dropped. Otherwise onFinish sits in finally, so it runs
     * even if the answer handler throws.
     */
    private static void deliver(BasicHttpCallback callback, Runnable answer) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            try {
                answer.run();
            } finally {
                callback.onFinish();
            }
        });
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are skipped; for example, {a="x y", b=null} encodes to
                // a=x%20y, in the map's iteration order.
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
            }
        }
        return sb.toString();
    }

    private static Map<String, Object> request(String url, String form, boolean isPost) throws Exception {
        // For GET the query is appended only when there is one, so an empty map leaves the URL
        // bare.
        HttpURLConnection connection = (HttpURLConnection) new URL(isPost || form.isEmpty() ? url : url + "?" + form).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            if (isPost) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Only exactly 200 counts; any other status, including other 2xx codes, is raised with
            // its reason phrase.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status, connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                Map<String, Object> answer = GSON.fromJson(buffer.toString("UTF-8"), new TypeToken<Map<String, Object>>() {
                }.getType());
                // Gson returns null for an empty body, which lands in the generic catch and is
                // reported as not reached, with code 0.
                if (answer == null) {
                    throw new IllegalStateException("empty answer");
                }
                return answer;
            }
        } finally {
            connection.disconnect();
        }
    }

    private static class HttpStatusException extends Exception {
        final int status;

        HttpStatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
