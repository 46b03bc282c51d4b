/*
 * Holds public fields that Gson fills by reflection in AdCacheManager.readAdConfigs, so each field
 * name is the JSON key that fills it. Renaming a field changes its key unless a serialized name is
 * added, and a key missing from the JSON leaves its field null.
 */
package com.pelnefen.game.base.ad.bean;

import androidx.annotation.Keep;

/**
 * One ad platform's ids, as read with Gson from the shipped ad configs.
 */
@Keep
public class AdConfig {
    public String platform;
    public String app_id;
    public String banner_pos_id;
    public String interstitial_pos_id;
    public String video_pos_id;
    public String splash_pos_id;

    public String getPlatform() {
        return platform;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getBanner_pos_id() {
        return banner_pos_id;
    }

    public String getInterstitial_pos_id() {
        return interstitial_pos_id;
    }

    public String getVideo_pos_id() {
        return video_pos_id;
    }

    public String getSplash_pos_id() {
        return splash_pos_id;
    }
}
