package com.pelnefen.game.ad.ironsource;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;

@Keep
public class IronSourceInterstitialAD extends BaseAd {

    private static final String TAG = IronSourceInterstitialAD.class.getSimpleName();
    /**
     * The listener object registered with IronSource.
     */
    private InterstitialListener mInterstitialListener;


    public IronSourceInterstitialAD(Context context, ViewGroup adContainer, String appId,String posId,int timeout, IAdListener l) {
        super(context, adContainer, appId,posId,timeout,l);
    }

    @Override
    protected void onInit() {
        mInterstitialListener = new InterstitialListener() {
            /**
             * Invoked when Interstitial Ad is ready to be shown after load function was called.
             */
            @Override
            public void onInterstitialAdReady() {
                // Readiness is reported as loaded; show() then checks isInterstitialReady again
                // before showing.
                Log.i(TAG, "onInterstitialAdReady");
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(1);
                }
            }

            /**
             * invoked when there is no Interstitial Ad available after calling load function.
             *
             * @param ironSourceError - IronSourceError object that represents the reason of why
             *                        the operation has failed.
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Log.i(TAG, "onInterstitialAdLoadFailed: errCode=" + ironSourceError.getErrorCode() + "   errMsg=" + ironSourceError.getErrorMessage());
                if (mAdListener != null) {
                    mAdListener.onFailed(ironSourceError.getErrorMessage());
                }
            }

            /** Invoked when the Interstitial Ad Unit has opened,
             * and user left the application screen.
             * This is the impression indication.
             */
            @Override
            public void onInterstitialAdOpened() {
                // Opening is logged only; presentation is reported through
                // onInterstitialAdShowSucceeded instead.
                Log.i(TAG, "onInterstitialAdOpened");
            }

            /**
             * Invoked when the ad is closed and the user is about to return to the application.
             */
            @Override
            public void onInterstitialAdClosed() {
                Log.i(TAG, "onInterstitialAdClosed");
                if (mAdListener != null) {
                    mAdListener.onDismissed(true);
                }
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.i(TAG, "onInterstitialAdShowSucceeded");
                if (mAdListener != null) {
                    mAdListener.onPresent();
                }
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                // Show failures use the same onFailed callback as load failures, so the listener
                // cannot tell the two apart.
                Log.i(TAG, "onInterstitialAdShowFailed: errCode=" + ironSourceError.getErrorCode() + "   errMsg=" + ironSourceError.getErrorMessage());
                if (mAdListener != null) {
                    mAdListener.onFailed(ironSourceError.getErrorMessage());
                }
            }

            @Override
            public void onInterstitialAdClicked() {
                Log.i(TAG, "onInterstitialAdClicked");
                if (mAdListener != null) {
                    mAdListener.onClick();
                }
            }
        };
        // IronSource holds one global interstitial listener, so a newer instance's listener
        // replaces this one.
        IronSource.setInterstitialListener(mInterstitialListener);
        // setUserId is global and replaces the user id set by IronSourceADManager; here the
        // position id is used as the user id.
        IronSource.setUserId(mPosId);
        // This init names no ad units, unlike the manager's init.
        IronSource.init((Activity) mContext, mAppId);
    }

    @Override
    public void show() {
        Log.i(TAG, "show");
        // When no interstitial is ready, show only logs; mAdListener receives no callback.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }else {
            Log.i(TAG, "InterstitialAd is unready");
        }
    }

    @Override
    public void load() {
        Log.i(TAG, "load");
        // The result arrives asynchronously through onInterstitialAdReady or
        // onInterstitialAdLoadFailed.
        IronSource.loadInterstitial();
    }

    @Override
    public void destroy() {
    }
}
