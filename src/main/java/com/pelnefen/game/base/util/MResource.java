/*
 * Splits the name on dots and asks the app's resources for the id of parts[2] of type parts[1].
 * The leading part is never checked, and any name that does not have exactly three parts gives 0.
 */
package com.pelnefen.game.base.util;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * Looks up a resource id by its name, written as "R.type.name" (e.g. "R.layout.main"); 0 when
 * there is none.
 */
@Keep
public class MResource {

    public static int getIdByName(Context context, String name) {
        String[] parts = name.split("\\.");
        if (parts.length != 3) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
