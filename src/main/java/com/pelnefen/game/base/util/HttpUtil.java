/*
 * Builds form POST requests with a single field and runs them asynchronously on one OkHttp client,
 * so every call shares its connection pool and worker threads.
 */
package com.pelnefen.game.base.util;

import androidx.annotation.Keep;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Form POST requests sent on one shared OkHttp client.
 */
@Keep
public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public static Request createRequest(String url, String key, String value) {
        FormBody body = new FormBody.Builder()
                .add(key, value)
                .build();
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    public static void enqueue(Request request, Callback callback) {
        // Returns at once; OkHttp calls the callback on its own worker thread, not on the main
        // thread.
        client.newCall(request).enqueue(callback);
    }
}
