/*
 * Callbacks for one non-video ad; each call carries the sending platform's name, which
 * AdCacheManager passes on in its reports to Leto.
 */
package com.pelnefen.game.base.ad;

import androidx.annotation.Keep;

/**
 * Events of a banner, interstitial or splash ad; platform names the ad platform that sent them.
 */
@Keep
public interface IAdListener {
    void onAdLoaded(String platform, int count);

    void onFailed(String platform, String msg);

    void onPresent(String platform);

    void onClick(String platform);

    void onDismissed(String platform, boolean completed);
}
