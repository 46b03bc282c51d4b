// Stands in for the outside Leto mini-game engine: its debug log.
package com.ledong.lib.leto.trace;

import android.util.Log;

public class LetoTrace {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
