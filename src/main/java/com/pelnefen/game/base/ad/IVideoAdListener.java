/*
 * Callbacks for one rewarded video; it adds onVideoComplete, separate from onDismissed, to the
 * events of IAdListener, and each call names the platform.
 */
package com.pelnefen.game.base.ad;

import androidx.annotation.Keep;

/**
 * Events of a rewarded video ad; onDismissed tells whether the reward was earned.
 */
@Keep
public interface IVideoAdListener {
    void onAdLoaded(String platform, int count);

    void onFailed(String platform, String msg);

    void onPresent(String platform);

    void onClick(String platform);

    void onVideoComplete(String platform);

    void onDismissed(String platform, boolean rewarded);
}
