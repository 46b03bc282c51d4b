/*
 * Reads two attributes from the activity's theme and resets the window to them. It then clears the
 * light and layout-full-screen status bar flags.
 */
package com.zalteto.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Gives the host's window back what its theme says: the game centre sets the system-bar drawing
 * flag, a light full-screen status bar and its own status bar colour (dimmed while the guide
 * shows).
 */
public class WindowHelper {
    public static void restoreWindow(Activity activity) {
        Window window = activity.getWindow();
        // The attribute ids are in ascending order, as obtainStyledAttributes needs.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowDrawsSystemBarBackgrounds, android.R.attr.statusBarColor});
        try {
            // Index 1 is statusBarColor; black when the theme sets none.
            window.setStatusBarColor(a.getColor(1, Color.BLACK));
            // The drawing flag is only cleared, never set, so a window that has it keeps it when
            // the theme asks for it.
            if (!a.getBoolean(0, false)) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } finally {
            a.recycle();
        }
        View decorView = window.getDecorView();
        // Clears just these two bits and keeps the other visibility flags.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
    }
}
