/*
 * Wraps an AdMob full-screen interstitial in the BaseAd lifecycle. onInit builds a listener and an
 * ad object wired to it. load sends a fresh request, and the callbacks update the shared base
 * state and forward events to mAdListener. show only displays an ad that reports itself loaded.
 * With reloadEnable set, each close builds a new ad object, requests again and notifies the Leto
 * global ad listener.
 */
package com.pelnefen.game.ad.admob;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ledong.lib.leto.Leto;
import com.ledong.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.ADType;

@Keep
public class AdmobInterstitialAD extends BaseAd {
    private final static String TAG = AdmobInterstitialAD.class.getSimpleName();
    AdListener mAdmobAdListener;
    private InterstitialAd mInterstitialAd;

    public AdmobInterstitialAD(Context context, ViewGroup container, String appId, String posId, int timeout, IAdListener listener) {
        super(context, container, appId, posId, timeout, listener);
    }

    @Override
    protected void onInit() {
        // This field must be assigned before the ad object is created below, since
        // createAndLoadInterstitialAd attaches its current value.
        mAdmobAdListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded");
                mloaded = true;
                loadStatus = 2;
                mLoadedTimeStamp = System.currentTimeMillis();
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(mAdPlatform, 1);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "onAdFailedToLoad");
                mloaded = false;
                loadStatus = 0;
                mLoadedTimeStamp = 0;
                if (mAdListener != null)
                    mAdListener.onFailed(mAdPlatform, "errorCode: " + errorCode);
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened");
                if (mAdListener != null) {
                    // For interstitials, opening counts as presenting the ad. This listener
                    // reports no clicks.
                    mAdListener.onPresent(mAdPlatform);
                }
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed");
                if (mAdListener != null)
                    mAdListener.onDismissed(mAdPlatform, true);

                // State is cleared after the dismiss is reported, and reload builds a replacement
                // object instead of reusing this one.
                mloaded = false;
                mLoadedTimeStamp = 0;
                loadStatus = 0;
                if (reloadEnable) {
                    reload();
                }
            }
        };

        mInterstitialAd = createAndLoadInterstitialAd(mPosId);
    }

    @Override
    public void show(Context activity) {
        if (mInterstitialAd != null) {
            // Showing needs a finished load. Otherwise only a trace line is written and
            // showCountDown stays unchanged.
            if (mInterstitialAd.isLoaded()) {
                Log.d(TAG, "ad show");
                mInterstitialAd.show();
                showCountDown--;
            } else {
                LetoTrace.d(TAG, "ad unload");
            }
        } else {
            Log.d(TAG, "mInterstitialAd = null");
        }
    }

    @Override
    public void load() {
        if (mInterstitialAd != null) {
            Log.d(TAG, "load posid");
            loadStatus = 1;
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            LetoTrace.d(TAG, "mInterstitialAd = null");
        }
    }

    @Override
    public void destroy() {
        if (mInterstitialAd != null) {
            // Only drops the reference. Afterwards load, show, isLoaded and isLoading all take
            // their null branches until reload creates a new object.
            mInterstitialAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        if (mInterstitialAd != null) {
            // This asks the ad object itself, so the mloaded flag set by the listener is not
            // consulted here.
            return mInterstitialAd.isLoaded();
        }

        return false;
    }

    @Override
    public boolean isLoading() {
        if (mInterstitialAd != null) {
            return mInterstitialAd.isLoading();
        }

        return false;
    }

    @Override
    public void reload() {
        mInterstitialAd = createAndLoadInterstitialAd(mPosId);
        load();
        // The global listener hears of a request only through reload. The first load from onInit
        // and plain load calls do not notify it.
        if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
            Leto.getInstance().getAdListener().onRequest(mAdPlatform, ADType.INTERSTITIAL, "");
        }
    }

    /**
     * Despite its name, this only creates and configures the object. The request is sent by load.
     */
    public InterstitialAd createAndLoadInterstitialAd(String posId) {
        InterstitialAd interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(posId);
        interstitialAd.setAdListener(mAdmobAdListener);

        return interstitialAd;
    }
}
