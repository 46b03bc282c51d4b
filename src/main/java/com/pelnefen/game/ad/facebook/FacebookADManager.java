/*
 * Registers itself as the shared Facebook manager when it is built. BaseADManager's constructor
 * calls onInit, which logs the config's app id, stores this object in the static instance and sets
 * mInitialed. onResume and onPause only log.
 */
package com.pelnefen.game.ad.facebook;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.pelnefen.game.base.ad.BaseADManager;
import com.pelnefen.game.base.ad.bean.AdConfig;

/**
 * Sets up Facebook Audience Network for its config. getInstance returns the most recently built
 * manager, or null.
 */
@Keep
public class FacebookADManager extends BaseADManager {

    private static final String TAG = FacebookADManager.class.getSimpleName();
    static FacebookADManager instance;

    public FacebookADManager(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    @Override
    protected void onInit() {
        Log.i(TAG, "onInit app id: " + mAdConfig.getApp_id());
        // Runs inside the superclass constructor, so instance points at an object whose
        // constructor has not yet returned; each later construction replaces it, leaving the most
        // recent.
        instance = this;
        mInitialed = true;
    }

    public static FacebookADManager getInstance() {
        return instance;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
    }
}
