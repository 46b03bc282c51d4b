/*
 * Sends form-encoded POSTs through one shared OkHttpClient and unwraps the server's code/msg/data
 * envelope. request builds the body and URL, enqueue runs the call on OkHttp's threads, and
 * deliverSuccess or deliverError post the outcome to the main thread, so callbacks may touch
 * views. baseUrl is shared static state that baseUrl() fills from resources when first needed.
 * MGCPreloadHttpUtil reuses baseUrl(), enqueue and client for its GET and download calls. Every
 * failure, from a missing base URL to a non-200 code, reaches the callback as onError.
 */
package com.zalteto.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.DeviceUtils;
import com.zalteto.utils.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the game-centre server: posts form fields to baseUrl + path and hands the "data" of a
 * code 200 answer to the callback on the main thread.
 */
public class ApiClient {
    /**
     * Read from R.string.base_url on the first request unless the app config's cdn_ip set it.
     */
    public static String baseUrl;

    /**
     * Shared by every call here and by the package downloads, so its timeouts apply to all of
     * them: 15 s to connect and 30 s between reads.
     */
    static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public interface ApiCallback {
        void onSuccess(JSONObject response);

        void onError(Exception exception);
    }

    /**
     * Null values are left out; a null callback is allowed.
     */
    public static void request(String path, Map<String, Object> params, ApiCallback callback) {
        String base = baseUrl();
        // baseUrl() is null only when nothing has set it and StartGame has no context yet; the
        // request then fails at once through the callback.
        if (base == null) {
            deliverError(callback, new IllegalStateException("no base url"));
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are sent as their String.valueOf text, so an Integer 3 becomes "3". Null
                // keys and values are skipped rather than sent as "null".
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        Request request;
        try {
            // base + path is plain concatenation, so the base must end with "/" for a path like
            // "api/v7/data/session". A malformed URL throws here and goes to onError.
            request = new Request.Builder().url(base + path).post(body.build()).build();
        } catch (Exception e) {
            deliverError(callback, e);
            return;
        }
        enqueue(request, callback);
    }

    /**
     * Reports the launch session: the distinct id, the session id of this launch and the app id.
     */
    public static void reportSession() {
        Context context = StartGame.getContext();
        // Without an application context nothing can be read, so the report is skipped without a
        // trace.
        if (context == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", DeviceUtils.getAppId(context));
        // A missing cache key makes getString return null, and request then leaves that field out
        // of the form.
        params.put("distinct_id", CacheManager.getInstance(context).getString("DISTINCT_ID"));
        params.put("session_id", CacheManager.getInstance(context).getString("GAME_CENTER_LUNCH_SESSION_ID"));
        // Whole seconds, truncated: 1234567 ms becomes 1234.
        params.put("time", System.currentTimeMillis() / 1000);
        // With a null callback, success and failure are both dropped, apart from enqueue's log
        // line.
        request("api/v7/data/session", params, null);
    }

    static String baseUrl() {
        // Only the first non-null read sticks; a value already set, such as from cdn_ip, is never
        // overwritten.
        if (baseUrl == null && StartGame.getContext() != null) {
            baseUrl = StartGame.getContext().getString(R.string.base_url);
        }
        return baseUrl;
    }

    /**
     * Sends the request and unwraps the {"code", "msg", "data"} envelope of its answer.
     */
    static void enqueue(Request request, final ApiCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("ApiClient " + call.request().url() + " failed: " + e);
                deliverError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so it is consumed in every case;
                    // the finally block closes the response either way.
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    JSONObject json = new JSONObject(text);
                    // A missing or non-numeric code reads as -1 and so fails like any non-200
                    // code.
                    int code = json.optInt("code", -1);
                    if (code != 200) {
                        throw new IOException("code " + code + " " + json.optString("msg"));
                    }
                    JSONObject data = json.optJSONObject("data");
                    // A 200 answer without a data object still succeeds with an empty JSONObject,
                    // so onSuccess never gets null from here.
                    deliverSuccess(callback, data != null ? data : new JSONObject());
                } catch (Exception e) {
                    Logger.warn("ApiClient " + call.request().url() + ": " + e);
                    deliverError(callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliverSuccess(final ApiCallback callback, final JSONObject data) {
        // Both deliver methods drop the result for a null callback and otherwise post it to the
        // main looper, so results sent through them arrive on the main thread.
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    private static void deliverError(final ApiCallback callback, final Exception e) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }
}
