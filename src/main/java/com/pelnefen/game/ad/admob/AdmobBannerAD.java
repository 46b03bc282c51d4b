/*
 * Wraps an AdMob banner view in the BaseAd lifecycle. onInit builds one shared request and
 * listener, then creates the view; load sends the request. The listener callbacks update the base
 * fields mloaded, loadStatus and mLoadedTimeStamp and forward events to mAdListener. show attaches
 * the view to mContainer. A close triggers reload when reloadEnable is set, which swaps in a fresh
 * view.
 */
package com.pelnefen.game.ad.admob;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;

/**
 * 告诉混淆器这个方法不需要混淆，如果是类名则类名不会被混淆
 */
@Keep
public class AdmobBannerAD extends BaseAd {

    private final static String TAG = AdmobBannerAD.class.getSimpleName();
    AdRequest adRequest;
    AdView mAdView;
    AdListener mAdmobAdListener;

    public AdmobBannerAD(Context context, ViewGroup container, String appId, String posId, int timeout, IAdListener listener) {
        super(context, container, appId, posId, timeout, listener);
    }


    @Override
    protected void onInit() {

        adRequest = new AdRequest.Builder().build();

        // This field must be assigned before the view is created below, because
        // createAndLoadBannerAd attaches whatever value it holds at that moment.
        mAdmobAdListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded");
                mloaded = true;
                // Across this class, loadStatus is 1 while a request is pending, 2 once loaded,
                // and 0 after a failure or close.
                loadStatus = 2;
                mLoadedTimeStamp = System.currentTimeMillis();
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(mAdPlatform, 1);
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "onAdFailedToLoad: " + errorCode);
                mloaded = false;
                loadStatus = 0;
                mLoadedTimeStamp = 0;

                // The numeric code reaches the listener as text, so code 3 becomes "errorCode: 3".
                if (mAdListener != null)
                    mAdListener.onFailed(mAdPlatform, "errorCode: " + errorCode);
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened");

                // Opening the ad is reported as a click, just as onAdClicked below is.
                if (mAdListener != null)
                    mAdListener.onClick(mAdPlatform);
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
                // State is cleared after the dismiss is reported. The optional reload then
                // replaces the closed view with a new one and requests again.
                mloaded = false;
                mLoadedTimeStamp = 0;
                loadStatus = 0;
                if (reloadEnable) {
                    reload();
                }
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked");
                if (mAdListener != null)
                    mAdListener.onClick(mAdPlatform);
            }

            @Override
            public void onAdImpression() {
                Log.d(TAG, "onAdImpression");
                if (mAdListener != null)
                    mAdListener.onPresent(mAdPlatform);
            }
        };

        mAdView = createAndLoadBannerAd(mPosId);
    }

    /**
     * This reports onPresent as soon as the view is attached, even before a load completes, and
     * onAdImpression reports it again later. A view already shown is not added again.
     */
    @Override
    public void show(Context activity) {
        if (mAdView != null && mContainer != null) {
            if (mAdView.getParent() == null) {
                mContainer.addView(mAdView);
            }

            if (mAdListener != null)
                mAdListener.onPresent(mAdPlatform);
            showCountDown--;
        }
    }

    @Override
    public void load() {
        if (mAdView != null) {
            mAdView.loadAd(adRequest);
            loadStatus = 1;

        }
    }

    @Override
    public void destroy() {
        // Removes every child of the container, not only the banner. It leaves mAdView null, so
        // load and show do nothing until reload builds a new view.
        mContainer.removeAllViews();
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public boolean isLoaded() {
        // Returns the flag kept by the listener, not a query on the view, so it stays true after a
        // load until a failure or close clears it.
        return mloaded;
    }

    @Override
    public boolean isLoading() {
        if (mAdView != null) {
            return mAdView.isLoading();
        }

        return false;
    }

    @Override
    public void reload() {
        // The old view leaves the container and is destroyed before a new one replaces it.
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = createAndLoadBannerAd(mPosId);
        load();
    }

    /**
     * Only configures a standard BANNER-size view with its unit id and the shared listener. No
     * request goes out until load is called.
     */
    public AdView createAndLoadBannerAd(String posId) {
        AdView adView = new AdView(mContext);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(mPosId);
        adView.setAdListener(mAdmobAdListener);

        return adView;
    }
}
