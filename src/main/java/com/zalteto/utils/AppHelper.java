/*
 * Runs start-up work. initStartup adds the home-screen shortcut once and uses a cache value as its
 * record that it was added.
 */
package com.zalteto.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Start-up work the app config asks for.
 */
public class AppHelper {
    /**
     * Source of the shortcut added at start-up, beside the screens' own sources.
     */
    private static final String SOURCE_STARTUP = "0";

    /**
     * Adds the game centre's home-screen shortcut, unless it was added before ("SHORTCU").
     */
    public static void initStartup(Context context) {
        // Any non-empty stored value counts as already added. This method only reads the flag and
        // never writes it.
        if (!TextUtils.isEmpty(CacheManager.getInstance(context).getString("SHORTCU"))) {
            return;
        }
        ShortcutHelper.addShortcut(context, SOURCE_STARTUP);
    }
}
