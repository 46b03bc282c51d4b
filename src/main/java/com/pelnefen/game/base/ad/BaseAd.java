/*
 * Base for one platform's banner, interstitial or splash adapter. The constructor stores the
 * placement data and finds the platform name by matching the concrete class name against
 * AdMappingLoader's table. It then calls onInit last, so an adapter can already use mAdPlatform
 * there. The abstract methods are the load, show, reload and destroy calls made by callers such as
 * AdCacheManager.
 */
package com.pelnefen.game.base.ad;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.pelnefen.game.base.ad.bean.AdClassMapping;
import com.pelnefen.game.base.ad.mapping.AdMappingLoader;

import java.util.Map;

/**
 * A banner, interstitial or splash ad of one platform. The adapters fill in onInit and the load
 * and show calls.
 */
@Keep
public abstract class BaseAd {
    public Context mContext;
    public ViewGroup mContainer;
    public String mAppId;
    public String mPosId;
    public int mTimeout;
    public IAdListener mAdListener;
    /**
     * The platform whose mapping names this adapter's class, e.g. "admob".
     */
    public String mAdPlatform;
    public boolean mloaded = false;
    /**
     * 0 idle or failed, 1 loading, 2 loaded.
     */
    public int loadStatus = 0;
    public long mLoadedTimeStamp = 0;
    public boolean reloadEnable = true;
    public int showCountDown = 0;

    public BaseAd(Context context, ViewGroup container, String appId, String posId, int timeout, IAdListener listener) {
        mContext = context;
        mContainer = container;
        mAppId = appId;
        mPosId = posId;
        mTimeout = timeout;
        mAdListener = listener;
        mAdPlatform = platformOf(getClass());
        // onInit runs before the subclass's own field initializers and constructor body.
        onInit();
    }

    /**
     * Builds the mapping table afresh on each call and returns the key whose entry names this
     * exact class in any adapter slot; for example, com.pelnefen.game.ad.admob.AdmobInterstitialAD
     * gives "admob". A class that no entry names, such as an anonymous subclass, gives the empty
     * string. Null slots never match, because equals(null) is false.
     */
    static String platformOf(Class<?> adClass) {
        String name = adClass.getName();
        for (Map.Entry<String, AdClassMapping> entry : AdMappingLoader.load().entrySet()) {
            AdClassMapping mapping = entry.getValue();
            if (name.equals(mapping.getBanner()) || name.equals(mapping.getInterstitial())
                    || name.equals(mapping.getSplash()) || name.equals(mapping.getVideo())) {
                return entry.getKey();
            }
        }
        return "";
    }

    protected abstract void onInit();

    public abstract void show(Context context);

    public abstract void load();

    public abstract void destroy();

    public abstract boolean isLoaded();

    public abstract boolean isLoading();

    public abstract void reload();
}
