/*
 * Reads the ad configs from the app's assets and hands them to AdManager. When AdManager then
 * reports an active platform, it asks AdManager for one interstitial and one rewarded video and
 * starts loading both. Each request and each load result is forwarded to Leto's ad listener, but
 * only when Leto and that listener exist. The ads stay in this lazily created singleton and are
 * fetched through the two getters, which return null until preloadAd has built them or when
 * AdManager gave none.
 */
package com.pelnefen.game.base.ad;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.ad.bean.ADType;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.http.IoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the ad platforms from the ad configs shipped with the app and keeps one interstitial and
 * one rewarded video loaded for the game centre.
 */
@Keep
public class AdCacheManager {
    private static final String TAG = "AdCacheManager";
    private static final String AD_CONFIG_ASSET = "ad_config.json";
    /**
     * A rewarded video is shown once per load.
     */
    private static final int VIDEO_SHOW_NUMBER = 1;
    private static final int AD_TIMEOUT = 0;

    private static AdCacheManager instance;

    private BaseAd interstitialAd;
    private BaseVideoAd videoAd;

    /**
     * Lazy creation under the class lock, so two threads calling this for the first time at once
     * still share one instance.
     */
    public static synchronized AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    /**
     * Each call reads the configs again and replaces both stored ads with new ones. The configs
     * are set on AdManager before initAdManager runs, and isLoaded is set afterwards whether or
     * not a platform became active.
     */
    public void preloadAd(Activity activity) {
        List<AdConfig> configs = readAdConfigs(activity);
        AdManager.init(activity);
        AdManager adManager = AdManager.getInstance();
        adManager.setAdConfigs(configs);
        adManager.initAdManager(activity);
        adManager.isLoaded = true;
        // With no active platform config, nothing is requested and both stored ads keep their
        // earlier values, which are null on the first call.
        if (adManager.getActiveSdkAdConfig() == null) {
            return;
        }
        // No container is passed in. The listener reports only load outcomes; present, click and
        // dismiss events are dropped here.
        interstitialAd = adManager.getInterstitialAD(activity, null, AD_TIMEOUT, new IAdListener() {
            @Override
            public void onAdLoaded(String platform, int count) {
                reportLoad(platform, ADType.INTERSTITIAL, true, "");
            }

            @Override
            public void onFailed(String platform, String msg) {
                reportLoad(platform, ADType.INTERSTITIAL, false, msg);
            }

            @Override
            public void onPresent(String platform) {
            }

            @Override
            public void onClick(String platform) {
            }

            @Override
            public void onDismissed(String platform, boolean completed) {
            }
        });
        // When AdManager gives no interstitial, nothing is loaded or reported.
        if (interstitialAd != null) {
            interstitialAd.load();
            // The request is reported after load() has been called, under the platform name that
            // BaseAd derived from the adapter's class.
            reportRequest(interstitialAd.mAdPlatform, ADType.INTERSTITIAL);
        }
        // VIDEO_SHOW_NUMBER, which is 1, becomes the video's maxShowNumer.
        videoAd = adManager.getVideoAd(activity, null, VIDEO_SHOW_NUMBER, new IVideoAdListener() {
            @Override
            public void onAdLoaded(String platform, int count) {
                reportLoad(platform, ADType.REWARDED_VIDEO, true, "");
            }

            @Override
            public void onFailed(String platform, String msg) {
                reportLoad(platform, ADType.REWARDED_VIDEO, false, msg);
            }

            @Override
            public void onPresent(String platform) {
            }

            @Override
            public void onClick(String platform) {
            }

            @Override
            public void onVideoComplete(String platform) {
            }

            @Override
            public void onDismissed(String platform, boolean rewarded) {
            }
        });
        if (videoAd != null) {
            videoAd.load();
            reportRequest(videoAd.mAdPlatform, ADType.REWARDED_VIDEO);
        }
    }

    /**
     * The configs in assets/ad_config.json; none when the file is missing or unreadable.
     */
    private List<AdConfig> readAdConfigs(Activity activity) {
        try {
            // A missing asset makes open throw, and the catch below turns that into an empty list.
            String json = IoUtil.readString(activity.getAssets().open(AD_CONFIG_ASSET));
            List<AdConfig> configs = new Gson().fromJson(json, new TypeToken<List<AdConfig>>() {
            }.getType());
            // Gson returns null for empty JSON text, so that case also falls through to the empty
            // list.
            if (configs != null) {
                return configs;
            }
        } catch (Exception e) {
            Log.w(TAG, "no ad configs: " + e.getMessage());
        }
        return new ArrayList<>();
    }

    private void reportRequest(String platform, ADType type) {
        // Reporting is skipped when Leto has no instance or no ad listener; the third argument is
        // always passed as an empty string.
        if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
            Leto.getInstance().getAdListener().onRequest(platform, type, "");
        }
    }

    private void reportLoad(String platform, ADType type, boolean loaded, String msg) {
        Log.d(TAG, "load " + platform + " " + type + " " + loaded + " " + msg);
        if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
            Leto.getInstance().getAdListener().onLoad(platform, type, "", loaded, msg);
        }
    }

    public BaseAd getInterstitialAd() {
        return interstitialAd;
    }

    public BaseVideoAd getVideoAd() {
        return videoAd;
    }
}
