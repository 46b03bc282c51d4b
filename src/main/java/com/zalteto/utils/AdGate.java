/*
 * Gates an action on a rewarded video. check takes the cached video from AdCacheManager, swaps in
 * its own listener and shows the video. It answers the callback on failure or dismissal, with true
 * only for a dismissal that carries the reward. The preloader's listener receives every event and
 * is put back on failure or dismissal, so later shows find it again. Leto's ad listener, when
 * present, hears shows, clicks and rewards for the given game id.
 */
package com.zalteto.utils;

import android.app.Activity;

import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.ad.AdCacheManager;
import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;
import com.pelnefen.game.base.ad.bean.ADType;

/**
 * Lets the player through once a rewarded video of the placement was watched to its reward. With
 * no loaded video the check does not pass.
 */
public class AdGate {
    public interface AdGateCallback {
        void onResult(boolean passed);
    }

    /**
     * The activity the video is shown over.
     */
    private final Activity activity;

    public AdGate(Activity activity) {
        this.activity = activity;
    }

    public void check(final AdGateCallback callback, final String gameId, final String placement) {
        final BaseVideoAd videoAd = AdCacheManager.getInstance().getVideoAd();
        // Without a loaded video the callback gets false at once, on the caller's thread, and no
        // ad is shown.
        if (videoAd == null || !videoAd.isLoaded()) {
            Logger.log("AdGate.check: no rewarded video loaded, placement " + placement);
            callback.onResult(false);
            return;
        }
        // The preloader's listener gets every event too, and is put back when the video closes.
        final IVideoAdListener preloadListener = videoAd.mVideoAdListener;
        videoAd.mVideoAdListener = new IVideoAdListener() {
            @Override
            public void onAdLoaded(String platform, int count) {
                if (preloadListener != null) {
                    preloadListener.onAdLoaded(platform, count);
                }
            }

            @Override
            public void onFailed(String platform, String msg) {
                // Restored first so the preloader's own failure handling runs with its listener
                // back in place, and later events go to the preloader alone.
                videoAd.mVideoAdListener = preloadListener;
                if (preloadListener != null) {
                    preloadListener.onFailed(platform, msg);
                }
                Logger.log("AdGate.check: " + msg + ", placement " + placement);
                // A failed show counts as not passed.
                callback.onResult(false);
            }

            @Override
            public void onPresent(String platform) {
                if (preloadListener != null) {
                    preloadListener.onPresent(platform);
                }
                // Leto and its ad listener may both be absent, so each report checks both before
                // calling.
                if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
                    Leto.getInstance().getAdListener().onShown(platform, ADType.REWARDED_VIDEO, gameId);
                }
            }

            @Override
            public void onClick(String platform) {
                if (preloadListener != null) {
                    preloadListener.onClick(platform);
                }
                if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
                    Leto.getInstance().getAdListener().onClick(platform, ADType.REWARDED_VIDEO, gameId);
                }
            }

            @Override
            public void onVideoComplete(String platform) {
                if (preloadListener != null) {
                    preloadListener.onVideoComplete(platform);
                }
            }

            @Override
            public void onDismissed(String platform, boolean rewarded) {
                // Put back before anything else, so a new check, even one started from the
                // callback, captures the preloader's listener rather than this one.
                videoAd.mVideoAdListener = preloadListener;
                if (preloadListener != null) {
                    preloadListener.onDismissed(platform, rewarded);
                }
                // The reward is reported only when rewarded is true; a skipped video reports
                // nothing to Leto.
                if (rewarded && Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
                    Leto.getInstance().getAdListener().onReward(platform, ADType.REWARDED_VIDEO, gameId);
                }
                // The gate's answer is exactly rewarded, so a video closed early gives false.
                callback.onResult(rewarded);
            }
        };
        // The result comes only through the listener events that the show triggers.
        videoAd.show(activity);
    }
}
