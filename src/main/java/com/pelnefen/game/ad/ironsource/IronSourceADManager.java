/*
 * Sets up the IronSource SDK from an AdConfig. onInit stores the manager in a static field and
 * starts a background lookup of the advertising id. On the main thread, that id (or a fixed
 * fallback) becomes the user id, and IronSource is then initialised with the banner and
 * rewarded-video units that have position ids. Resume and pause are passed to IronSource only
 * while the context is an Activity.
 */
package com.pelnefen.game.ad.ironsource;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.pelnefen.game.base.ad.BaseADManager;
import com.pelnefen.game.base.ad.bean.AdConfig;

@Keep
public class IronSourceADManager extends BaseADManager {

    private static final String TAG = IronSourceADManager.class.getSimpleName();
    /**
     * Holds the last manager whose onInit ran; getInstance returns null before that.
     */
    static IronSourceADManager instance;
    // fixed user id used when no advertising id is available
    private final String FALLBACK_USER_ID = "userId";
    public IronSourceADManager(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    @Override
    protected void onInit() {
        Log.i(TAG, "onInit");
        instance = this;
        try {
            // Exceptions from starting the task or casting the context are caught and printed, so
            // they do not escape onInit.
            startIronSourceInitTask();
            IronSource.shouldTrackNetworkState((Activity) mContext, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static IronSourceADManager getInstance() {
        return instance;
    }

    @Override
    public void onResume() {
        if (mContext instanceof Activity) {
            IronSource.onResume((Activity) mContext);
        }
    }

    @Override
    public void onPause() {
        if (mContext instanceof Activity) {
            IronSource.onPause((Activity) mContext);
        }
    }

    private void startIronSourceInitTask() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Runs on the AsyncTask worker thread; onPostExecute then hands the result to the
                // main thread.
                return fetchAdvertiserId(voids);
            }

            @Override
            protected void onPostExecute(String advertiserId) {
                initWithAdvertiserId(advertiserId);
            }

            protected String fetchAdvertiserId(Void... voids) {
                return IronSource.getAdvertiserId(mContext);
            }

            protected void initWithAdvertiserId(String advertiserId) {

                String userId = advertiserId;
                // A null or empty advertising id falls back to the fixed user id.
                if (TextUtils.isEmpty(advertiserId)) {
                    userId = FALLBACK_USER_ID;
                }
                initIronSource(mAdConfig.app_id, userId);
            }
        }.execute();
    }

    private void initIronSource(String appKey, String userId) {

        IronSource.setUserId(userId);
        // With neither position id set, IronSource.init is never called, yet mInitialed is still
        // set and preloadVideo still runs.
        if (!TextUtils.isEmpty(mAdConfig.banner_pos_id) && !TextUtils.isEmpty(mAdConfig.video_pos_id)) {
            IronSource.init((Activity) mContext, appKey, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.REWARDED_VIDEO);
        } else if (!TextUtils.isEmpty(mAdConfig.banner_pos_id)) {
            IronSource.init((Activity) mContext, appKey, IronSource.AD_UNIT.BANNER);
        } else if (!TextUtils.isEmpty(mAdConfig.video_pos_id)) {
            IronSource.init((Activity) mContext, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
        }
        mInitialed = true;
        preloadVideo(mAdConfig.video_pos_id);
    }

    public void preloadVideo(String posId) {
        Log.d(TAG, "preloadVideo");
    }
}
