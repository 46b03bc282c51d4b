/*
 * Preloads a game in two steps. get fetches the game info with a GET through ApiClient's envelope
 * handling. DownloadGameListener, passed as get's callback, streams the named package into
 * files/games. The download goes to a .part file that is renamed only once it is complete, so a
 * partial download from here never sits under the final name and a later preload skips a finished
 * one. All network work uses ApiClient's shared client, and failures at either step are only
 * logged.
 */
package com.zalteto.network;

import android.content.Context;
import android.net.Uri;

import com.zalteto.utils.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Preloads a game: asks the server for the game's info and downloads its package into the app's
 * files, so that a later start finds it.
 */
public class MGCPreloadHttpUtil {

    /**
     * A GET of baseUrl + path with the params appended as query fields (the path may already hold
     * some and end with "&").
     */
    public static void get(String path, Map<String, String> params, ApiClient.ApiCallback listener) {
        String base = ApiClient.baseUrl();
        // With no base URL the error reaches the listener at once on the calling thread, while
        // errors from enqueue arrive on the main thread.
        if (base == null) {
            listener.onError(new IllegalStateException("no base url"));
            return;
        }
        StringBuilder url = new StringBuilder(base).append(path);
        // "?" is added only when the path has no query yet. Each field then ends with "&", so
        // "info?x=1&" plus id 7 gives "info?x=1&id=7&", with the trailing "&" left on.
        if (url.indexOf("?") < 0) {
            url.append('?');
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are skipped; keys and values are percent-encoded by
                // Uri.encode.
                if (entry.getValue() != null) {
                    url.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue())).append('&');
                }
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(url.toString()).get().build();
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        // Reuses ApiClient's envelope handling, so only a code 200 answer reaches onSuccess, with
        // its data object.
        ApiClient.enqueue(request, listener);
    }

    /**
     * Takes the game info ("id", "packageurl", "version") and downloads the package into
     * files/games/&lt;id&gt;_&lt;version&gt;.zip; a package already there is kept.
     */
    public static class DownloadGameListener implements ApiClient.ApiCallback {
        private final Context context;

        public DownloadGameListener(Context context) {
            // The application context is kept so that a pending download never holds on to an
            // activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public void onSuccess(JSONObject response) {
            String packageUrl = response.optString("packageurl");
            // optString gives "" for a missing field, so an answer with no package URL ends the
            // preload here.
            if (packageUrl.length() == 0) {
                Logger.warn("MGCPreloadHttpUtil: no package for " + response);
                return;
            }
            File dir = new File(context.getFilesDir(), "games");
            dir.mkdirs();
            // The name joins id and version: id 12 and version 3 give 12_3.zip. A missing field
            // becomes "", as in _3.zip, and a new version gets a new file.
            final File target = new File(dir, response.optString("id") + "_" + response.optString("version") + ".zip");
            // An existing file means the package is already stored, so nothing is fetched.
            if (target.exists()) {
                return;
            }
            Request request;
            try {
                request = new Request.Builder().url(packageUrl).build();
            } catch (Exception e) {
                Logger.warn("MGCPreloadHttpUtil: bad package url " + packageUrl);
                return;
            }
            ApiClient.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.warn("MGCPreloadHttpUtil download failed: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Writing to a side file keeps the target name absent until the whole body has
                    // been saved.
                    File part = new File(target.getPath() + ".part");
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        in = response.body().byteStream();
                        out = new FileOutputStream(part);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        // Closed before the rename so every byte is flushed. out is then nulled so
                        // the finally block does not close it a second time.
                        out.close();
                        out = null;
                        // renameTo reports failure by returning false, so a failed rename is
                        // turned into an exception to reach the cleanup below.
                        if (!part.renameTo(target)) {
                            throw new IOException("can't write " + target);
                        }
                        Logger.d("MGCPreloadHttpUtil downloaded " + target);
                    } catch (Exception e) {
                        // Any failure, HTTP or I/O, removes the partial file so the next preload
                        // starts over.
                        part.delete();
                        Logger.warn("MGCPreloadHttpUtil download failed: " + e);
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException ignored) {
                        }
                        // Closing the response frees the connection whether or not the download
                        // succeeded.
                        response.close();
                    }
                }
            });
        }

        @Override
        public void onError(Exception exception) {
            Logger.warn("MGCPreloadHttpUtil: no game info: " + exception);
        }
    }
}
