/*
 * Builds one report request per event and posts it through ApiClient to the report path. Each
 * request carries the event name, its data as JSON text, the cached distinct and session ids, the
 * app id and a time in seconds. A successful answer is ignored. On an error, the whole parameter
 * map is saved for a later resend.
 */
package com.zalteto.utils;

import android.content.Context;

import com.zalteto.StartGame;
import com.zalteto.db.DataTrackDao;
import com.zalteto.network.ApiClient;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends the app's events to the server with the distinct id, the session id and the app id. An
 * event that can't be sent is kept by DataTrackDao until its flush().
 */
public class EventReporter {
    public static final String REPORT_PATH = "api/v7/data/report";

    public static final String EVENT_DEVICE_INFO = "device_info";
    public static final String EVENT_GAME_CENTER = "game_center";
    public static final String EVENT_GAME_CENTER_OPEN = "game_center_open";
    public static final String EVENT_USER_CENTER_OPEN = "user_center_open";
    public static final String EVENT_PAGE_CLICK = "page_click";
    public static final String EVENT_PAGE_DURATION = "page_duration";
    public static final String EVENT_SCENE_CLICK = "scene_click";
    public static final String EVENT_SHORTCUT_CLICK = "shortcut_click";
    public static final String EVENT_LIST_LOAD = "list_load";
    public static final String EVENT_LIST_SHOWN = "list_shown";
    public static final String EVENT_LIST_SCROLL = "list_scroll";
    public static final String EVENT_GAME_CLICK = "game_click";
    public static final String EVENT_GAME_LAUNCH = "game_launch";
    public static final String EVENT_GAME_START = "game_start";
    public static final String EVENT_GAME_LOADED = "game_loaded";
    public static final String EVENT_GAME_EXIT = "game_exit";
    public static final String EVENT_GAME_ERROR = "game_error";
    public static final String EVENT_LAUNCH_ERROR = "launch_error";
    public static final String EVENT_GAME_RP = "game_rp";
    public static final String EVENT_FAVORITE = "favorite";
    public static final String EVENT_EXIT_DIALOG = "exit_dialog";
    public static final String EVENT_DIALOG_SHOW = "dialog_show";
    public static final String EVENT_AD = "ad";

    /**
     * Game id to the id of its current launch, sent as "gs" with that game's events.
     */
    public static final Map<String, String> gameStates = Collections.synchronizedMap(new HashMap<String, String>());

    public static void report(Context context, String event, JSONObject data) {
        // The application context is kept because the error callback can run after the caller is
        // gone. With no context at all, the event is dropped without a trace.
        final Context ctx = context != null ? context.getApplicationContext() : StartGame.getContext();
        if (ctx == null) {
            return;
        }
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("event", event);
        // A null data object is sent as "{}", never left out.
        params.put("data", data != null ? data.toString() : "{}");
        params.put("distinct_id", CacheManager.getInstance(ctx).getString("DISTINCT_ID"));
        params.put("session_id", CacheManager.getInstance(ctx).getString("GAME_CENTER_LUNCH_SESSION_ID"));
        params.put("app_id", DeviceUtils.getAppId(ctx));
        // Seconds, taken at the call; a saved copy keeps this time, not the time of its resend.
        params.put("time", System.currentTimeMillis() / 1000);
        ApiClient.request(REPORT_PATH, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(Exception exception) {
                // The saved JSON holds the same keys as the request, with data still as text.
                new DataTrackDao(ctx).save(REPORT_PATH, new JSONObject(params));
            }
        });
    }
}
