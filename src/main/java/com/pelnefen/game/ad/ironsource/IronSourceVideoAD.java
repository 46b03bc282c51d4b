/*
 * Connects IronSource rewarded video to a BaseVideoAd. onInit builds a RewardedVideoListener that
 * forwards playback, click, reward and failure events to the IVideoAdListener, then registers it
 * with IronSource. show plays a video only when one is available and otherwise reports failure,
 * while load makes no load request and only reports current availability. The hasReward flag
 * carries the reward result from the reward callback to the close callback, which passes it on and
 * clears it.
 */
package com.pelnefen.game.ad.ironsource;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;

@Keep
public class IronSourceVideoAD extends BaseVideoAd {

    private static final String TAG = IronSourceVideoAD.class.getSimpleName();
    /**
     * Set by the reward callback and reset in onInit and on close, so each show starts without a
     * reward.
     */
    boolean hasReward;

    RewardedVideoListener rewardedVideoListener;
    public IronSourceVideoAD(Context context, ViewGroup adContainer, String appId,String posId,int maxShowNumer, IVideoAdListener l) {
        super(context,adContainer,appId,posId,maxShowNumer,l);
    }

    @Override
    protected void onInit() {
        hasReward = false;
        // Exceptions while building or registering the listener are caught and printed rather than
        // thrown from onInit.
        try {
            rewardedVideoListener = new RewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened() {
                    Log.d(TAG, "onRewardedVideoAdOpened");
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onPresent();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Log.d(TAG, "onRewardedVideoAdClosed");
                    if (mVideoAdListener != null) {
                        // Reports whether a reward arrived during this show: rewarded then closed
                        // gives onDismissed(true), and closed without a reward gives
                        // onDismissed(false).
                        mVideoAdListener.onDismissed(hasReward);
                    }
                    // Reset only after notifying, otherwise the listener would always see false.
                    hasReward = false;
                }

                @Override
                public void onRewardedVideoAdStarted() {
                    Log.d(TAG, "onRewardedVideoAdStarted");
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onVideoStart();
                    }
                }

                @Override
                public void onRewardedVideoAdEnded() {
                    Log.d(TAG, "onRewardedVideoAdEnded");
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onVideoComplete();
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    Log.d(TAG, "onRewardedVideoAdRewarded");
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onStimulateSuccess();
                    }
                    // Set after onStimulateSuccess, so the flag is true from this point until the
                    // close callback clears it.
                    hasReward = true;
                }

                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                    Log.d(TAG, "onRewardedVideoAdShowFailed");
                    // A show failure with error code 509 is not forwarded; every other code
                    // reaches onFailed with its message.
                    if (ironSourceError.getErrorCode() != 509 && mVideoAdListener != null) {
                        mVideoAdListener.onFailed(ironSourceError.getErrorMessage());
                    }
                }

                /**
                 * Invoked when the video ad is clicked.
                 * This callback is not supported by all networks, and we recommend using it
                 * only if it's supported by all networks	 you included in your build.
                 *
                 * @param placement - the Placement to which the Rewarded Video was clicked
                 */
                @Override
                public void onRewardedVideoAdClicked(Placement placement) {
                    Log.d(TAG, "onRewardedVideoAdClicked");
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onClick();
                    }
                }

                @Override
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                }
            };
            IronSource.setRewardedVideoListener(rewardedVideoListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        Log.d(TAG, "show ...");
        // When no video is available, the failure is reported instead.
        boolean avaliable = IronSource.isRewardedVideoAvailable();
        if (avaliable) {
            Log.d(TAG, "ready to  show ...");
            IronSource.showRewardedVideo();
        } else if (mVideoAdListener != null) {
            // Uses the same message as load, so callers see one text when no video is available.
            mVideoAdListener.onFailed("isRewardedVideoAvailable: false");
        }
    }

    @Override
    public void load() {
        Log.d(TAG, "loading ...");
        // Makes no load request; it only checks whether IronSource already has a video available.
        boolean ready = IronSource.isRewardedVideoAvailable();
        if (ready) {
            Log.d(TAG, "isRewardedVideoAvailable: true");
            // Uses mAdListener rather than mVideoAdListener, so load results go to the base
            // listener.
            if(mAdListener != null){
                // Reports a count of 1 when a video is available.
                mAdListener.onAdLoaded(1);
            }
        } else {
            Log.d(TAG, "isRewardedVideoAvailable: false");
            if(mAdListener != null){
                mAdListener.onFailed("isRewardedVideoAvailable: false");
            }
        }
    }

    @Override
    public void destroy() {
    }
}
