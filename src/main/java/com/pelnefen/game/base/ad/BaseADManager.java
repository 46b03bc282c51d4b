/*
 * Base for setting up one ad platform. The constructor stores the context and the config, then
 * calls onInit, so a subclass does its set-up and sets mInitialed during construction.
 */
package com.pelnefen.game.base.ad;

import android.content.Context;

import androidx.annotation.Keep;

import com.pelnefen.game.base.ad.bean.AdConfig;

/**
 * Sets up one ad platform for its config. Subclasses also offer a static getInstance() that
 * AdManager calls to pass on onResume and onPause.
 */
@Keep
public abstract class BaseADManager {
    public Context mContext;
    public AdConfig mAdConfig;
    public boolean mInitialed = false;

    public BaseADManager(Context context, AdConfig adConfig) {
        mContext = context;
        mAdConfig = adConfig;
        // onInit runs before the subclass's own field initializers and constructor body, so it
        // cannot rely on them.
        onInit();
    }

    protected abstract void onInit();

    public abstract void onResume();

    public abstract void onPause();
}
