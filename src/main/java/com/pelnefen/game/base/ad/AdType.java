/*
 * Ad formats, each carrying a fixed integer code, from 0 for banner to 3 for video.
 */
package com.pelnefen.game.base.ad;

import androidx.annotation.Keep;

@Keep
public enum AdType {

    BANNER(0),
    INTERSTITIAL(1),
    SPLASH(2),
    VIDEO(3);

    final int nativeInt;

    AdType(int value) {
        nativeInt = value;
    }

    public int getValue() {
        return nativeInt;
    }
}
