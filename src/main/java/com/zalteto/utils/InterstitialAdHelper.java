/*
 * Borrows the cached interstitial for one showing. The ad's listener is swapped for a wrapper that
 * forwards every event to the preloader's listener. The wrapper also tells Leto's ad listener of
 * shows and clicks, with the game id. It puts the preloader's listener back on failure or
 * dismissal.
 */
package com.zalteto.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.ad.AdCacheManager;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.ADType;

/**
 * Shows the preloaded interstitial for a placement of the game centre; nothing shows while none
 * is loaded.
 */
public class InterstitialAdHelper {
    private final Activity activity;

    public InterstitialAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void showAd(ViewGroup container, final String gameId, final String placement) {
        final BaseAd interstitialAd = AdCacheManager.getInstance().getInterstitialAd();
        // Without a loaded ad, the call returns after a log line, and neither listener hears of
        // it.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            Logger.log("InterstitialAdHelper.showAd: no interstitial loaded, placement " + placement);
            return;
        }
        // The preloader's listener gets every event too, and is put back when the ad closes.
        final IAdListener preloadListener = interstitialAd.mAdListener;
        // Stays on the ad until it fails or is dismissed, so its gameId goes with this showing's
        // events only.
        interstitialAd.mAdListener = new IAdListener() {
            @Override
            public void onAdLoaded(String platform, int count) {
                if (preloadListener != null) {
                    preloadListener.onAdLoaded(platform, count);
                }
            }

            @Override
            public void onFailed(String platform, String msg) {
                // Restored before forwarding, so anything the preloader's callback does with the
                // ad already sees its own listener, not this wrapper.
                interstitialAd.mAdListener = preloadListener;
                if (preloadListener != null) {
                    preloadListener.onFailed(platform, msg);
                }
            }

            @Override
            public void onPresent(String platform) {
                if (preloadListener != null) {
                    preloadListener.onPresent(platform);
                }
                // Leto's instance and its listener may both be null; the event then goes only to
                // the preloader.
                if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
                    Leto.getInstance().getAdListener().onShown(platform, ADType.INTERSTITIAL, gameId);
                }
            }

            @Override
            public void onClick(String platform) {
                if (preloadListener != null) {
                    preloadListener.onClick(platform);
                }
                if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
                    Leto.getInstance().getAdListener().onClick(platform, ADType.INTERSTITIAL, gameId);
                }
            }

            @Override
            public void onDismissed(String platform, boolean completed) {
                interstitialAd.mAdListener = preloadListener;
                if (preloadListener != null) {
                    preloadListener.onDismissed(platform, completed);
                }
            }
        };
        // Shows on the activity given to the constructor.
        interstitialAd.show(activity);
    }
}
