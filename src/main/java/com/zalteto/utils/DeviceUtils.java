/*
 * Device and resource helpers: pixel conversion, app and device ids, and the mapping of avatar and
 * level values, given as text, to drawables. Text is read by parse, which never throws and falls
 * back to 1, so bad input lands on the first drawable.
 */
package com.zalteto.utils;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalteto.R;

public class DeviceUtils {

    /**
     * Avatar index 1 is element 0, so the array's order must follow the avatar numbers.
     */
    private static final int[] AVATARS = {R.drawable.mgc_avatar_1, R.drawable.mgc_avatar_2,
            R.drawable.mgc_avatar_3, R.drawable.mgc_avatar_4, R.drawable.mgc_avatar_5,
            R.drawable.mgc_avatar_6, R.drawable.mgc_avatar_7, R.drawable.mgc_avatar_8};

    private static final int[] LEVEL_BOXES = {R.drawable.mgc_level_box_1, R.drawable.mgc_level_box_2,
            R.drawable.mgc_level_box_3, R.drawable.mgc_level_box_4, R.drawable.mgc_level_box_5};

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 15dp at density 1.5 is
        // 22.5, plus 0.5 gives 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAppId(Context context) {
        return context.getString(R.string.app_id);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * "" when the system has none.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers always get a string, never null.
        return id == null ? "" : id;
    }

    /**
     * The advertising id, or "" where it can't be read: on the main thread, without Play
     * services, or when the lookup fails in any other way. Never throws.
     */
    public static String getGaid(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && info.getId() != null) {
                return info.getId();
            }
        } catch (Throwable t) {
            Logger.warn("getGaid: " + t);
        }
        return "";
    }

    /**
     * Avatar 1 to 8 by its index; any other index gives the first.
     */
    public static int getAvatarResId(Context context, String index) {
        int i = parse(index);
        // "3" gives AVATARS[2]; "0", "9" or "x" give AVATARS[0].
        return AVATARS[i >= 1 && i <= AVATARS.length ? i - 1 : 0];
    }

    /**
     * The level frame: levels below 1 get the first frame, levels above 5 the last.
     */
    public static int getLevelBoxResId(Context context, String level, boolean flag) {
        // Clamps to 1..5: "7" gives 5, "-2" gives 1, and text that is not a number parses as 1.
        int i = Math.max(1, Math.min(LEVEL_BOXES.length, parse(level)));
        return LEVEL_BOXES[i - 1];
    }

    private static int parse(String value) {
        try {
            // trim lets " 4 " through; null or non-numeric text throws into the catch and yields
            // 1.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 1;
        }
    }
}
