/*
 * The kind of ad, sent along with the platform name in the request and load reports to Leto.
 */
package com.pelnefen.game.base.ad.bean;

import androidx.annotation.Keep;

@Keep
public enum ADType {
    BANNER,
    INTERSTITIAL,
    REWARDED_VIDEO
}
