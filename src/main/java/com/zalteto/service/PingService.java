/*
 * A started service that runs one ping per start on a new thread and stores the reply's ttl in a
 * static field, which getTtl can read from any thread. The static ping method is also called
 * directly by PingHelper. Each thread stops only its own start id, so a later start keeps the
 * service alive until its own ping ends.
 */
package com.zalteto.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalteto.utils.Logger;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings the host of the app config's cdn_ip (the whole config comes as the "ping_config" extra)
 * once for each start, on a thread of its own, and keeps the ttl of the reply, which the launch
 * error reports carry.
 */
public class PingService extends Service {

    /**
     * Finds the ttl field on a ping output line, matching "ttl=" in any case and taking its
     * digits, so "TTL=57" gives "57".
     */
    private static final Pattern TTL = Pattern.compile("ttl=(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * volatile so that a value written on a ping thread is seen by readers on other threads.
     */
    private static volatile String ttl = "";

    /**
     * The ttl of the last ping's reply; "" before the first ping ends or when no reply came.
     */
    public static String getTtl() {
        return ttl;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing extra or bad JSON throws here and leaves the previous ttl in
                    // place.
                    JSONObject config = new JSONObject(intent.getStringExtra("ping_config"));
                    // Each finished ping overwrites ttl, with "" when no reply came.
                    ttl = ping(config.optString("cdn_ip"));
                } catch (Exception e) {
                    Logger.warn("PingService: " + e.getMessage());
                }
                // Stopping with this start's id keeps an older thread that finishes late from
                // stopping the service while a newer start is still running.
                stopSelf(startId);
            }
        }).start();
        // The service is not restarted if killed, so a ping cut short that way is lost.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    /**
     * Sends one echo request with the system's ping to the host of an address (a url or a host,
     * with or without a port) and returns the ttl of the reply, or "" when none came or ping can't
     * run. Blocks for up to a few seconds.
     */
    public static String ping(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        // Uri.parse finds a host only when the address has a scheme and "//". For a bare
        // "host:port" getHost is empty, and the split below keeps the text before the first ':' or
        // '/'.
        String host = Uri.parse(address).getHost();
        if (TextUtils.isEmpty(host)) {
            host = address.split("[:/]")[0];
        }
        Process process = null;
        try {
            // -c 1 sends one request and -W 3 waits up to 3 seconds for the reply. Stderr is
            // merged in so a single reader drains both.
            process = new ProcessBuilder("ping", "-c", "1", "-W", "3", host).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TTL.matcher(line);
                if (matcher.find()) {
                    // Returns at the first ttl found; the finally block still destroys the
                    // process.
                    return matcher.group(1);
                }
            }
        } catch (Exception e) {
            Logger.warn("ping " + host + ": " + e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        // Reached when no line held a ttl or ping could not be started.
        return "";
    }
}
