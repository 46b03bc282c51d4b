/*
 * A record of fully qualified class names for one platform; the constructor stores five names and
 * only getters follow. BaseAd.platformOf compares each adapter's getClass().getName() with the
 * four adapter slots, so each name must match exactly, using $ for nested classes.
 */
package com.pelnefen.game.base.ad.bean;

import androidx.annotation.Keep;

/**
 * Class names of one ad platform's manager and adapters; a missing adapter is null.
 */
@Keep
public class AdClassMapping {
    private String manager;
    private String banner;
    private String interstitial;
    private String splash;
    private String video;

    public AdClassMapping(String manager, String banner, String interstitial, String splash, String video) {
        this.manager = manager;
        this.banner = banner;
        this.interstitial = interstitial;
        this.splash = splash;
        this.video = video;
    }

    public String getManager() {
        return manager;
    }

    public String getBanner() {
        return banner;
    }

    public String getInterstitial() {
        return interstitial;
    }

    public String getSplash() {
        return splash;
    }

    public String getVideo() {
        return video;
    }
}
