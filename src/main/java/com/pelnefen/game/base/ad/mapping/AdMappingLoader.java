/*
 * Returns a new table on every call, mapping each platform name to the class names of that
 * platform's manager and adapters, so a caller may change its copy freely. Neither platform lists
 * a splash adapter, so BaseAd.platformOf never matches a splash class. A new platform needs an
 * entry here with the exact class names of its adapters.
 */
package com.pelnefen.game.base.ad.mapping;

import androidx.annotation.Keep;

import com.pelnefen.game.base.ad.bean.AdClassMapping;

import java.util.HashMap;

/**
 * The ad platforms this app carries, by the platform name used in the ad configs.
 */
@Keep
public class AdMappingLoader {
    public static final String ADMOB = "admob";
    public static final String FACEBOOK = "facebook";

    public static HashMap<String, AdClassMapping> load() {
        HashMap<String, AdClassMapping> mappings = new HashMap<>();
        mappings.put(ADMOB, new AdClassMapping(
                "com.pelnefen.game.ad.admob.AdmobADManager",
                "com.pelnefen.game.ad.admob.AdmobBannerAD",
                "com.pelnefen.game.ad.admob.AdmobInterstitialAD",
                null,
                "com.pelnefen.game.ad.admob.AdmobVideoAD"));
        mappings.put(FACEBOOK, new AdClassMapping(
                "com.pelnefen.game.ad.facebook.FacebookADManager",
                "com.pelnefen.game.ad.facebook.FacebookBannerAD",
                "com.pelnefen.game.ad.facebook.FacebookInterstitialAD",
                null,
                "com.pelnefen.game.ad.facebook.FacebookVideoAD"));
        return mappings;
    }
}
