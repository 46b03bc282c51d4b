/*
 * Wraps an IronSource banner as a BaseAd. onInit creates a standard-size banner layout and inserts
 * it as the first child of the ad container, filling it. It then attaches a listener that turns
 * IronSource banner callbacks into calls on the shared IAdListener. Both load and show request a
 * banner through IronSource.loadBanner, and destroy releases the banner and empties the container.
 */
package com.pelnefen.game.ad.ironsource;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;

@Keep
public class IronSourceBannerAD extends BaseAd {
    private static final String TAG = IronSourceBannerAD.class.getSimpleName();
    private IronSourceBannerLayout mIronSourceBannerLayout;

    public IronSourceBannerAD(Context context, ViewGroup adContainer, String appId, String posId, int timeout, IAdListener l) {
        super(context, adContainer, appId,posId,timeout,l);
    }

    @Override
    protected void onInit() {
        ISBannerSize size = ISBannerSize.BANNER;
        // The context must be an Activity, or the cast throws ClassCastException.
        mIronSourceBannerLayout = IronSource.createBanner((Activity)mContext, size);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the banner beneath any views already in the container.
        mContainer.addView(mIronSourceBannerLayout, 0,layoutParams);
        if (mIronSourceBannerLayout != null) {
            mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    // this is a callback after ad loaded
                    Log.d(TAG, "onBannerAdLoaded");
                    if (mAdListener != null) {
                        // Always reports a count of 1 loaded ad.
                        mAdListener.onAdLoaded(1);
                    }
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    // this is a callback after load is failed
                    Log.d(TAG, "onBannerAdLoadFailed " + error);
                    if (mAdListener != null) {
                        // Only the error message reaches the listener.
                        mAdListener.onFailed(error.getErrorMessage());
                    }
                }

                @Override
                public void onBannerAdClicked() {
                    // this is a callback for click
                    Log.d(TAG, "onBannerAdClicked");
                    if (mAdListener != null) {
                        mAdListener.onClick();
                    }
                }

                @Override
                public void onBannerAdScreenPresented() {
                    // this is a callback for showing the overlay
                    Log.d(TAG, "onBannerAdScreenPresented");
                    if (mAdListener != null) {
                        // The overlay that a banner click opens maps to onPresent.
                        mAdListener.onPresent();
                    }
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    // this is a callback for the overlay closure
                    Log.d(TAG, "onBannerAdScreenDismissed");
                    if (mAdListener != null) {
                        // Dismissal of the banner overlay is always reported as true.
                        mAdListener.onDismissed(true);
                    }
                }

                // Leaving the app is only logged; the listener is not told.
                @Override
                public void onBannerAdLeftApplication() {
                    // this is a callback for when a user leaves the app
                    Log.d(TAG, "onBannerAdLeftApplication");
                }
            });
        }
    }

    @Override
    public void show() {
        // Shows by requesting a fresh banner load, the same call load makes; the layout is already
        // in the container from onInit.
        if (mIronSourceBannerLayout != null) {
            IronSource.loadBanner(mIronSourceBannerLayout);
        }
    }

    @Override
    public void load() {
        if(mIronSourceBannerLayout != null){
            IronSource.loadBanner(mIronSourceBannerLayout);
        }
    }

    @Override
    public void destroy() {
        // removeAllViews clears every child of the container, not only the banner.
        IronSource.destroyBanner(mIronSourceBannerLayout);
        mContainer.removeAllViews();
    }
}
