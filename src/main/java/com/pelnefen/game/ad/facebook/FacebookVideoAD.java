/*
 * Wraps a Facebook Audience Network RewardedVideoAd behind the BaseVideoAd interface. onInit
 * builds one listener that maps SDK callbacks onto the inherited mVideoAdListener and the
 * load-state fields, and then creates the ad object. onRewardedVideoCompleted marks the reward.
 * onRewardedVideoClosed reports the dismissal together with that flag, clears the state and, when
 * reloadEnable is set, reloads. reload swaps in a fresh ad object, requests it and reports the
 * request to the Leto ad listener.
 */
package com.pelnefen.game.ad.facebook;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;
import com.pelnefen.game.base.ad.bean.ADType;

@Keep
public class FacebookVideoAD extends BaseVideoAd {

    private final static String TAG = FacebookVideoAD.class.getSimpleName();


    RewardedVideoAd rewardedAd;

    /**
     * This is set once in onInit and attached to every ad object that createRewardedVideoAd
     * builds.
     */
    RewardedVideoAdListener adLoadCallback;
    /**
     * This is set true in onRewardedVideoCompleted and read in onRewardedVideoClosed, which sets
     * it false again.
     */
    boolean hasReward = false;


    public FacebookVideoAD(Context context, ViewGroup container, String appId, String posId, int maxShowNumer, IVideoAdListener adListener) {
        super(context, container, appId, posId, maxShowNumer, adListener);
    }

    @Override
    protected void onInit() {
        hasReward = false;
        // loadStatus: 0 = not loaded, 1 = loading, 2 = loaded
        adLoadCallback = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "onRewardedVideoCompleted");
                if (mVideoAdListener != null) {
                    mVideoAdListener.onVideoComplete(mAdPlatform);
                }
                // The flag is set after onVideoComplete is sent, so only the later close callback
                // reads it.
                hasReward = true;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError: " +  adError.getErrorMessage());
                mloaded = false;
                // mLoadedTimeStamp is left unchanged here, and the listener receives message and
                // code together in one errMsg=..., errCode=... string.
                loadStatus = 0;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onFailed(mAdPlatform, "errMsg=" + adError.getErrorMessage() + ", errCode=" +  adError.getErrorCode());
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "onAdLoaded");
                mloaded = true;
                mLoadedTimeStamp = System.currentTimeMillis();
                loadStatus = 2;

                if (mVideoAdListener != null) {
                    mVideoAdListener.onAdLoaded(mAdPlatform, 1);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "onAdClicked");

                if (mVideoAdListener != null) {
                    mVideoAdListener.onClick(mAdPlatform);
                }

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (mVideoAdListener != null) {
                    mVideoAdListener.onPresent(mAdPlatform);
                }

            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d(TAG, "onRewardedVideoClosed");
                // For example, a video watched to the end sends onDismissed(mAdPlatform, true),
                // while one closed before completion never sets hasReward and so sends false.
                if (mVideoAdListener != null)
                    mVideoAdListener.onDismissed(mAdPlatform, hasReward);
                // The flag is cleared so the next show starts without a reward.
                hasReward = false;
                mloaded = false;
                mLoadedTimeStamp = 0;
                loadStatus = 0;
                if (reloadEnable) {
                    reload();
                }
            }
        };

        rewardedAd = createRewardedVideoAd();


    }

    @Override
    public void show(Context context) {

        if (rewardedAd != null) {
            // An unready ad is reported to the listener as a failure with "ad unload", whereas a
            // null rewardedAd after destroy reports nothing.
            if (rewardedAd.isAdLoaded()) {
                rewardedAd.show();

            } else {
                if (mVideoAdListener != null)
                    mVideoAdListener.onFailed(mAdPlatform, "ad unload");
            }
        }

    }

    @Override
    public void load() {

        if (rewardedAd != null) {
            Log.i(TAG,"load posid: " + mPosId);
            // loadStatus is set before loadAd, so a callback that arrives during that call keeps
            // the status it writes.
            loadStatus = 1;
            rewardedAd.loadAd();
        }

    }

    @Override
    public void destroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }

    }

    @Override
    public boolean isLoaded() {
        if (rewardedAd != null) {
            // The SDK object answers here, not mloaded.
            return rewardedAd.isAdLoaded();
        }
        return false;

    }

    @Override
    public boolean isLoading() {
        return loadStatus == 1;
    }

    @Override
    public void reload() {
        // The old object is destroyed and replaced by a fresh one, and the new request is reported
        // with ADType.REWARDED_VIDEO and an empty string.
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        rewardedAd = createRewardedVideoAd();
        load();
        if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
            Leto.getInstance().getAdListener().onRequest(mAdPlatform, ADType.REWARDED_VIDEO, "");
        }

    }

    public RewardedVideoAd createRewardedVideoAd() {
        RewardedVideoAd ad =  new RewardedVideoAd(mContext, mPosId);
        ad.setAdListener(adLoadCallback);
        return ad;
    }
}
