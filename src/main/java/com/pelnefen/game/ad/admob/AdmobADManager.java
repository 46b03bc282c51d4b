/*
 * Registers itself as the shared AdMob manager when it is built. BaseADManager's constructor calls
 * onInit, which logs the config's app id, stores this object in the static instance and sets
 * mInitialed. onResume and onPause only log.
 */
package com.pelnefen.game.ad.admob;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.pelnefen.game.base.ad.BaseADManager;
import com.pelnefen.game.base.ad.bean.AdConfig;

/**
 * Sets up AdMob for its config. getInstance returns the most recently built manager, or null.
 */
@Keep
public class AdmobADManager extends BaseADManager {

    private static final String TAG = AdmobADManager.class.getSimpleName();
    static AdmobADManager instance;

    public AdmobADManager(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    @Override
    protected void onInit() {
        Log.i(TAG, "onInit app id: " + mAdConfig.getApp_id());
        // Runs inside the superclass constructor, so instance points at an object whose
        // constructor has not yet returned; each later construction replaces it.
        instance = this;
        mInitialed = true;
    }

    public static AdmobADManager getInstance() {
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
