/*
 * Wraps a Facebook Audience Network banner AdView behind the BaseAd interface. onInit builds one
 * SDK listener and then creates the view. The listener turns load, error, click and impression
 * callbacks into calls on the inherited mAdListener and updates the inherited mloaded,
 * mLoadedTimeStamp and loadStatus fields. load requests an ad, and show attaches the view to
 * mContainer. reload and destroy tear the view down, and reload builds a fresh one that uses the
 * same listener.
 */
package com.pelnefen.game.ad.facebook;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;

@Keep
public class FacebookBannerAD extends BaseAd  {

    private final static String TAG = FacebookBannerAD.class.getSimpleName();

    /**
     * Every AdView this object creates shares this listener, so it must be set before
     * createBannerAd runs.
     */
    AdListener mFacebookAdListener;
    AdView mAdView;

    public FacebookBannerAD(Context context, ViewGroup container, String appId, String posId, int timeout, IAdListener adListener) {
        super(context, container, appId, posId, timeout, adListener);
    }

    @Override
    protected void onInit() {

        // loadStatus: 0 = not loaded, 1 = loading, 2 = loaded
        mFacebookAdListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onAdFailedToLoad: " +  adError.getErrorMessage());
                mloaded = false;
                // A failure also stamps the current time into mLoadedTimeStamp, as a successful
                // load does; only the error code, not the message, reaches the listener.
                mLoadedTimeStamp =  System.currentTimeMillis();
                loadStatus = 0;
                if (mAdListener != null) {
                    mAdListener.onFailed(mAdPlatform, "errorCode: " +  adError.getErrorCode());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                mloaded = true;
                mLoadedTimeStamp =  System.currentTimeMillis();
                loadStatus = 2;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(mAdPlatform, 1);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "onAdClicked");
                if (mAdListener != null) {
                    mAdListener.onClick(mAdPlatform);
                }

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "onAdImpression");
                if (mAdListener != null) {
                    mAdListener.onPresent(mAdPlatform);
                }

            }
        };

        // This runs after the listener is built, because createBannerAd attaches
        // mFacebookAdListener and would otherwise attach null.
        mAdView = createBannerAd();
    }

    @Override
    public void show(Context context) {

        // Nothing is added once the view is invalidated or there is no container, and a view
        // already shown is not added again. onPresent is reported here and again from
        // onLoggingImpression.
        if (mAdView != null && !mAdView.isAdInvalidated() && mContainer != null) {
            if (mAdView.getParent() == null) {
                mContainer.addView(mAdView);
            }
            if (mAdListener != null) {
                mAdListener.onPresent(mAdPlatform);
            }
        }


    }

    @Override
    public void load() {
        if (mAdView != null) {
            mAdView.loadAd();
            // loadStatus becomes 1 only when a view exists; after destroy, mAdView is null, so
            // load does nothing and isLoading keeps its previous answer.
            loadStatus = 1;
        }

    }

    @Override
    public void destroy() {

        if (mContainer != null) {
            // This clears every child of the container, not only this banner.
            mContainer.removeAllViews();
        }
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public boolean isLoaded() {

        // Loaded once the SDK reported a load, and only while its view is still valid.
        return mloaded && mAdView != null && !mAdView.isAdInvalidated();

    }

    @Override
    public boolean isLoading() {

        return loadStatus == 1;
    }

    @Override
    public void reload() {
        // This is the same teardown as destroy, followed by a new view and a new request; the new
        // view is not attached until show is called again.
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        mAdView = createBannerAd();
        load();


    }

    public AdView createBannerAd() {
        // Each call builds a new view for mPosId; reload destroys the old view before calling
        // this, so only one is kept in mAdView.
        AdView adView = new AdView(mContext, mPosId, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(mFacebookAdListener);
        return adView;
    }
}
