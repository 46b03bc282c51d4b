/*
 * Both addShortcut forms build a view intent and hand it to requestShortcut. On a TaskExecutor
 * thread, requestShortcut loads the icon, asks the launcher to pin the shortcut and then reports
 * the add. The game centre's shortcut takes its icon from the cached GameCenterConfig. A game's
 * shortcut uses the icon it is given.
 */
package com.zalteto.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;
import com.zalteto.R;
import com.zalteto.activity.GameCenterActivity;
import com.zalteto.activity.SingleGameActivity;
import com.zalteto.model.GameCenterConfig;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Pins home-screen shortcuts: one for the game centre and one for each game. The icon is fetched
 * off the main thread; without one the app's shortcut icon is used. Each add reports its source.
 */
public class ShortcutHelper {
    private static final String EVENT_SHORTCUT_ADD = "shortcut_add";
    private static final String GAME_CENTER_SHORTCUT_ID = "game_center";

    /**
     * The game centre's shortcut. It opens GameCenterActivity marked as started from the shortcut,
     * and "SHORTCU" remembers that it was added.
     */
    public static void addShortcut(Context context, String source) {
        Intent intent = new Intent(context, GameCenterActivity.class);
        // Pinned shortcut intents must carry an action; without one the pin request throws and is
        // only logged.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("shortcut", "1");
        intent.putExtra("shortcut_boolean", true);
        String iconUrl = null;
        // Only a cached GameCenterConfig gives an icon; any other or absent object leaves iconUrl
        // null, so the app's shortcut icon is used.
        Object config = CacheManager.getInstance(context).getObject("GAME_CENTER_CONFIG");
        if (config instanceof GameCenterConfig) {
            iconUrl = ((GameCenterConfig) config).shortcutIconUrl;
        }
        // A null gameId marks this as the game centre's shortcut, which has the fixed id
        // "game_center".
        requestShortcut(context, GAME_CENTER_SHORTCUT_ID, context.getString(R.string.app_name), iconUrl, intent, null, source);
    }

    /**
     * One game's shortcut, opening it in SingleGameActivity.
     */
    public static void addShortcut(Context context, String name, String icon, String gameId, String source) {
        Intent intent = new Intent(context, SingleGameActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("gameid", gameId);
        // The id is "game_" plus the game id, so game 1024 gets "game_1024".
        requestShortcut(context, "game_" + gameId, name, icon, intent, gameId, source);
    }

    private static void requestShortcut(Context context, final String id, final String label, final String iconUrl, final Intent intent, final String gameId, final String source) {
        // The application context is kept because the task outlives the call and should not hold
        // an activity.
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(appContext, id)
                            .setShortLabel(label)
                            .setIcon(loadIcon(appContext, iconUrl))
                            .setIntent(intent)
                            .build();
                    // The result says whether the launcher took the request, not whether the user
                    // accepted the pin; the null callback means no confirmation is received.
                    boolean requested = ShortcutManagerCompat.requestPinShortcut(appContext, info, null);
                    Logger.log("ShortcutHelper.addShortcut " + id + " requested = " + requested);
                    // Only the game centre's shortcut, with gameId null, sets the mark; game
                    // shortcuts leave it alone.
                    if (requested && gameId == null) {
                        CacheManager.getInstance(appContext).put("SHORTCU", "1");
                    }
                } catch (Exception e) {
                    Logger.error("ShortcutHelper.addShortcut " + id + ": " + e.getMessage());
                }
                // Reported in its own try, so the add is reported even when building or pinning
                // failed.
                try {
                    JSONObject object = new JSONObject();
                    object.put("sc", source);
                    if (gameId != null) {
                        object.put("gid", gameId);
                    }
                    EventReporter.report(appContext, EVENT_SHORTCUT_ADD, object);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs on a worker thread, since Glide's get() blocks.
     */
    private static IconCompat loadIcon(Context context, String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            try {
                // 48dp, the size of a launcher icon, converted to pixels for this screen.
                int size = DeviceUtils.dpToPx(context, 48f);
                // Any load failure is logged and falls through to the app's shortcut icon below.
                Bitmap bitmap = Glide.with(context).asBitmap().load(iconUrl)
                        .apply(RequestOptions.bitmapTransform(new RoundTransform()))
                        .submit(size, size).get();
                return IconCompat.createWithBitmap(bitmap);
            } catch (Exception e) {
                Logger.log("ShortcutHelper.loadIcon " + iconUrl + ": " + e.getMessage());
            }
        }
        // Also used for a null or empty URL.
        return IconCompat.createWithResource(context, R.mipmap.icon_shortcut);
    }

    /**
     * Rounds the corners of an image, by an eighth of its shorter side.
     */
    public static class RoundTransform extends BitmapTransformation {
        private static final String ID = "com.zalteto.utils.ShortcutHelper.RoundTransform";
        private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // A 192 by 144 image gets radius 144 / 8 = 18; images under 8 pixels on a side would
            // give 0, so the radius is at least 1.
            int radius = Math.max(1, Math.min(toTransform.getWidth(), toTransform.getHeight()) / 8);
            return TransformationUtils.roundedCorners(pool, toTransform, radius);
        }

        @Override
        public boolean equals(Object o) {
            // The transform has no parameters, so all instances are equal. Together with hashCode
            // and the disk key, this lets Glide reuse cached results.
            return o instanceof RoundTransform;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The ID text is the disk cache key, so changing ID leaves earlier cached results
            // unused.
            messageDigest.update(ID_BYTES);
        }
    }
}
