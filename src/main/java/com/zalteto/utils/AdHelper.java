/*
 * Requests a banner from AdManager for a container and wires a listener that shows the banner once
 * loaded, clearing the container first. The listener also forwards load, failure, show and click
 * events to Leto's ad listener for the given game id. With no active ad platform the call only
 * logs, and with no banner it does nothing. The request report is sent after load() is called and
 * is tagged with the banner's platform.
 */
package com.zalteto.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.ADType;

/**
 * Loads a banner of the active ad platform into a container and shows it once it has loaded.
 */
public class AdHelper {
    public static void showBanner(final Activity activity, final ViewGroup container, final String gameId, final String placement) {
        AdManager adManager = AdManager.getInstance();
        if (adManager == null || adManager.getActiveSdkAdConfig() == null) {
            Logger.log("AdHelper.showBanner: no ad platform, placement " + placement);
            return;
        }
        final BaseAd bannerAd = adManager.getBannerAd(activity, container, 0, null);
        // A null banner ends the call quietly, without a request report.
        if (bannerAd == null) {
            return;
        }
        // The listener is set before load() so that no load event can arrive before it is in
        // place.
        bannerAd.mAdListener = new IAdListener() {
            @Override
            public void onAdLoaded(String platform, int count) {
                // A finishing activity gets no banner, so no view is added to a closing screen.
                if (activity.isFinishing()) {
                    return;
                }
                // A reloaded banner replaces the one shown before.
                container.removeAllViews();
                // show is called only after a successful load, never straight after load().
                bannerAd.show(activity);
                if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
                    Leto.getInstance().getAdListener().onLoad(platform, ADType.BANNER, gameId, true, "");
                }
            }

            @Override
            public void onFailed(String platform, String msg) {
                // A failure is logged and reported with false and the message; nothing is retried
                // here.
                Logger.log("AdHelper.showBanner: " + msg + ", placement " + placement);
                if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
                    Leto.getInstance().getAdListener().onLoad(platform, ADType.BANNER, gameId, false, msg);
                }
            }

            @Override
            public void onPresent(String platform) {
                if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
                    Leto.getInstance().getAdListener().onShown(platform, ADType.BANNER, gameId);
                }
            }

            @Override
            public void onClick(String platform) {
                if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
                    Leto.getInstance().getAdListener().onClick(platform, ADType.BANNER, gameId);
                }
            }

            // Dismissal needs no action for a banner.
            @Override
            public void onDismissed(String platform, boolean completed) {
            }
        };
        bannerAd.load();
        // Reported after load() starts, with the platform that the banner object carries.
        if (Leto.getInstance() != null && Leto.getInstance().getAdListener() != null) {
            Leto.getInstance().getAdListener().onRequest(bannerAd.mAdPlatform, ADType.BANNER, gameId);
        }
    }
}
