/*
 * Wraps a Facebook Audience Network InterstitialAd behind the BaseAd interface. onInit builds one
 * listener that maps SDK callbacks onto the inherited mAdListener and the mloaded,
 * mLoadedTimeStamp and loadStatus fields, and then creates the ad object. load requests an ad, and
 * show displays it only once the SDK reports it loaded. After dismissal the state is cleared and,
 * when reloadEnable is set, reload replaces the ad with a new one. It then requests that ad and
 * reports the request to the Leto ad listener.
 */
package com.pelnefen.game.ad.facebook;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ledong.lib.leto.Leto;
import com.ledong.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.ADType;

@Keep
public class FacebookInterstitialAD extends BaseAd {

    private final static String TAG = FacebookInterstitialAD.class.getSimpleName();

    /**
     * Every InterstitialAd created here shares this listener, so onInit sets it before the first
     * createInterstitialAd call.
     */
    InterstitialAdListener mInterstitialAdListener;
    InterstitialAd interstitialAd;

    public FacebookInterstitialAD(Context context, ViewGroup container, String appId, String posId, int timeout, IAdListener adListener) {
        super(context, container, appId, posId, timeout, adListener);
    }

    @Override
    protected void onInit() {
        // loadStatus: 0 = not loaded, 1 = loading, 2 = loaded
        mInterstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                LetoTrace.d(TAG, "onInterstitialDisplayed.");

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LetoTrace.d(TAG, "Interstitial ad dismissed.");
                if (mAdListener != null) {
                    // onDismissed is always called with true, and the listener hears of the
                    // dismissal before the load state is reset and before any reload starts.
                    mAdListener.onDismissed(mAdPlatform, true);
                }
                mloaded = false;
                mLoadedTimeStamp = 0;
                loadStatus = 0;
                // With reloadEnable set, the next ad is requested at once, so loadStatus goes from
                // 2 to 0 to 1 within this one callback.
                if (reloadEnable) {
                    reload();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LetoTrace.d(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                mloaded = false;
                loadStatus = 0;
                // On failure the timestamp is zeroed, and the error message rather than the code
                // is passed to the listener.
                mLoadedTimeStamp = 0;
                if (mAdListener != null) {
                    mAdListener.onFailed(mAdPlatform,  adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LetoTrace.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                mloaded = true;
                mLoadedTimeStamp = System.currentTimeMillis();
                loadStatus = 2;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(mAdPlatform,1);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                LetoTrace.d(TAG, "Interstitial ad clicked!");
                if (mAdListener != null) {
                    mAdListener.onClick(mAdPlatform);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LetoTrace.d(TAG, "Interstitial ad impression logged!");
                if (mAdListener != null) {
                    mAdListener.onPresent(mAdPlatform);
                }
            }
        };

        interstitialAd = createInterstitialAd();

    }

    @Override
    public void show(Context context) {

        // This relies on the SDK's own loaded flag rather than mloaded; when no ad is ready the
        // case is only logged and nothing is reported to mAdListener.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {

            interstitialAd.show();
        } else {
            LetoTrace.d(TAG, "Ad is not loaded ");
        }


    }

    @Override
    public void load() {

        if (interstitialAd != null) {
            LetoTrace.d(TAG, "load posid: " + mPosId);
            interstitialAd.loadAd();
            loadStatus = 1;
        }
    }

    @Override
    public void destroy() {

        // Only the SDK object is released and the container is not touched. After this, load and
        // show do nothing until reload creates a new ad.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null) {
            // The SDK object answers here, and mloaded is not consulted.
            return interstitialAd.isAdLoaded();
        }
        return false;
    }

    @Override
    public boolean isLoading() {
        return loadStatus == 1;
    }

    @Override
    public void reload() {
        LetoTrace.d(TAG, "reload...");
        if (interstitialAd != null){
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = createInterstitialAd();
        load();
        // Only reload reports the request, with ADType.INTERSTITIAL and an empty string, and only
        // when a Leto instance and its listener exist; a plain load call reports nothing.
        if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
            Leto.getInstance().getAdListener().onRequest(mAdPlatform, ADType.INTERSTITIAL, "");
        }

    }

    public InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(mContext, mPosId);
        ad.setAdListener(mInterstitialAdListener);
        return ad;
    }
}
