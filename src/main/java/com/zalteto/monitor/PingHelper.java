/*
 * Runs one ping on TaskExecutor's executor so the caller's thread never waits. It reports the
 * host, the ttl that PingService.ping returns and the source as a "ping" event, then hands host
 * and ttl to the optional callback. The report is sent before the callback runs. A failed report
 * is logged and does not stop the callback.
 */
package com.zalteto.monitor;

import android.content.Context;

import com.zalteto.service.PingService;
import com.zalteto.utils.EventReporter;
import com.zalteto.utils.Logger;
import com.zalteto.utils.TaskExecutor;

import org.json.JSONObject;

/**
 * Pings the host that the app config names, off the calling thread, and reports the ttl of the
 * reply ("" for none) with the host and the source.
 */
public class PingHelper {

    private static final String EVENT_PING = "ping";

    /**
     * onResult has an empty default body, so an implementor may leave it out.
     */
    public interface PingCallback {
        /**
         * Runs on the ping's thread once the report is sent.
         */
        default void onResult(String host, String ttl) {
        }
    }

    public static void start(final Context context, final String host, final String source, final PingCallback callback) {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread for the whole ping, up to a few seconds when no reply
                // comes.
                String ttl = PingService.ping(host);
                try {
                    JSONObject data = new JSONObject();
                    data.put("host", host);
                    data.put("ttl", ttl);
                    data.put("source", source);
                    EventReporter.report(context, EVENT_PING, data);
                } catch (Exception e) {
                    Logger.warn(e.getMessage());
                }
                if (callback != null) {
                    callback.onResult(host, ttl);
                }
            }
        });
    }
}
