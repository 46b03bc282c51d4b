/*
 * Base for one platform's rewarded video adapter. It mirrors BaseAd, but takes a show limit
 * instead of a timeout and uses an IVideoAdListener. The constructor stores its arguments, names
 * the platform through BaseAd.platformOf, and calls onInit last.
 */
package com.pelnefen.game.base.ad;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Keep;

/**
 * A rewarded video ad of one platform. maxShowNumer is how often one load may be shown.
 */
@Keep
public abstract class BaseVideoAd {
    public Context mContext;
    public ViewGroup mContainer;
    public String mAppId;
    public String mPosId;
    public int maxShowNumer;
    public IVideoAdListener mVideoAdListener;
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

    public BaseVideoAd(Context context, ViewGroup container, String appId, String posId, int maxShowNumer, IVideoAdListener listener) {
        mContext = context;
        mContainer = container;
        mAppId = appId;
        mPosId = posId;
        // AdCacheManager passes 1 here.
        this.maxShowNumer = maxShowNumer;
        mVideoAdListener = listener;
        mAdPlatform = BaseAd.platformOf(getClass());
        // onInit runs before the subclass's own field initializers and constructor body, so only
        // the fields set above are ready at that point.
        onInit();
    }

    protected abstract void onInit();

    public abstract void show(Context context);

    public abstract void load();

    public abstract void destroy();

    public abstract boolean isLoaded();

    public abstract boolean isLoading();

    public abstract void reload();
}
