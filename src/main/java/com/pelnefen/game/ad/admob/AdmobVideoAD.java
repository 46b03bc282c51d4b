/*
 * Wraps an AdMob rewarded video in the BaseVideoAd lifecycle. onInit builds a load callback that
 * records load state and a show callback that tracks whether a reward was earned. It then creates
 * an ad object that starts loading at once. show plays a loaded ad on an Activity. Closing reports
 * the dismissal with the reward flag and, when reloadEnable is set, builds and loads a new ad.
 */
package com.pelnefen.game.ad.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;
import com.pelnefen.game.base.ad.bean.ADType;

@Keep
public class AdmobVideoAD extends BaseVideoAd {

    private final static String TAG = AdmobVideoAD.class.getSimpleName();
    /**
     * Set by onUserEarnedReward during one viewing and read once when that viewing closes.
     */
    boolean hasReward = false;
    RewardedAd rewardedAd;
    /**
     * Refilled to maxShowNumer on every successful load and lowered by one for each show.
     */
    int showCountDown = 0;
    RewardedAdLoadCallback adLoadCallback;
    RewardedAdCallback rewardedAdCallback;

    public AdmobVideoAD(final Context context, final ViewGroup container, final String appId, final String posId, int showNumer, IVideoAdListener listener) {
        super(context, container, appId, posId, showNumer, listener);
    }


    @Override
    protected void onInit() {
        hasReward = false;
        // Both callbacks must exist before createAndLoadRewardedAd runs. It passes adLoadCallback
        // to its request, and show later passes rewardedAdCallback.
        adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.d(TAG, "onRewardedAdLoaded");
                mloaded = true;
                mLoadedTimeStamp = System.currentTimeMillis();
                loadStatus = 2;
                showCountDown = maxShowNumer;
                if (mVideoAdListener != null)
                    mVideoAdListener.onAdLoaded(mAdPlatform, 1);
            }

            @Override
            public void onRewardedAdFailedToLoad(int code) {
                Log.d(TAG, "onRewardedAdFailedToLoad。 code=" + code);
                mloaded = false;
                loadStatus = 0;
                mLoadedTimeStamp = 0;
                if (mVideoAdListener != null)
                    mVideoAdListener.onFailed(mAdPlatform, "errCode=" + code);
            }
        };

        rewardedAdCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                Log.d(TAG, "onRewardedAdOpened");
                if (mVideoAdListener != null)
                    mVideoAdListener.onPresent(mAdPlatform);

            }

            @Override
            public void onRewardedAdClosed() {
                Log.d(TAG, "onRewardedAdClosed");
                // Reports whether a reward arrived before the close, so closing early without
                // onUserEarnedReward gives false. The flag is reset right after, so the next
                // viewing starts at false.
                if (mVideoAdListener != null)
                    mVideoAdListener.onDismissed(mAdPlatform, hasReward);

                hasReward = false;
                mloaded = false;
                mLoadedTimeStamp = 0;
                loadStatus = 0;
                if (reloadEnable) {
                    reload();
                }
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Log.d(TAG, "onUserEarnedReward");
                hasReward = true;
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                Log.d(TAG, "onRewardedAdFailedToShow: " + errorCode);
                if (mVideoAdListener != null)
                    mVideoAdListener.onFailed(mAdPlatform, "onRewardedAdFailedToShow errorCode:" + errorCode);
            }
        };

        rewardedAd = createAndLoadRewardedAd(mPosId);
    }

    @Override
    public void show(Context context) {

        if (rewardedAd != null && rewardedAd.isLoaded()) {
            // The context must be an Activity or the cast throws. Nothing happens if the ad is
            // missing or not yet loaded.
            rewardedAd.show((Activity) context, rewardedAdCallback);
            showCountDown--;
        }
    }

    @Override
    public void load() {
        if (rewardedAd != null) {
            Log.i(TAG, "load posid: " + mPosId);

            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
            // isLoading checks for the 1 set here. The load callback later moves it to 2, or back
            // to 0 on failure.
            loadStatus = 1;
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isLoaded() {
        if (rewardedAd != null) {
            return rewardedAd.isLoaded();
        }

        return false;
    }

    @Override
    public boolean isLoading() {
        // Reads the status field rather than the ad object. It is true from a load call until a
        // load callback or a close resets the status.
        if (loadStatus == 1) {
            return true;
        }

        return false;
    }

    @Override
    public void reload() {
        rewardedAd = createAndLoadRewardedAd(mPosId);
        load();
        if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
            Leto.getInstance().getAdListener().onRequest(mAdPlatform, ADType.REWARDED_VIDEO, "");
        }
    }

    /**
     * Creates the ad for the given unit id and starts a request right away with the shared load
     * callback, so the object is already loading when returned.
     */
    public RewardedAd createAndLoadRewardedAd(String posId) {

        RewardedAd rewardedAd = new RewardedAd(mContext, posId);
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        return rewardedAd;
    }
}
