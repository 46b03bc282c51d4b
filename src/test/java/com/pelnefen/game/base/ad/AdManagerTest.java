/*
 * Tests AdManager as filled by AdCacheManager.preloadAd from the shipped configs, listed admob
 * first and facebook second. Calls that take no platform use the current config, and nextAdConfig
 * steps through the list and wraps to the start. Cached interstitial and rewarded ads load through
 * the admob adapters and report to Leto. Lifecycle calls reach each platform manager, which logs
 * them under its class name. Unknown platforms give null or false, and an AdManager built without
 * configs gives null everywhere.
 */
package com.pelnefen.game.base.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ledong.lib.leto.Leto;
import com.ledong.lib.leto.listener.ILetoAdListener;
import com.pelnefen.game.ad.admob.AdmobADManager;
import com.pelnefen.game.ad.admob.AdmobBannerAD;
import com.pelnefen.game.ad.admob.AdmobInterstitialAD;
import com.pelnefen.game.ad.admob.AdmobVideoAD;
import com.pelnefen.game.ad.facebook.FacebookADManager;
import com.pelnefen.game.ad.facebook.FacebookBannerAD;
import com.pelnefen.game.ad.facebook.FacebookInterstitialAD;
import com.pelnefen.game.ad.facebook.FacebookVideoAD;
import com.pelnefen.game.base.ad.bean.ADType;
import com.zalteto.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final List<String> leto = new ArrayList<>();
    private Activity activity;
    private AdManager am;

    @Before
    public void setUp() {
        TestApp.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Leto.init(activity);
        // Requests and load results go into one list, so their relative order can be checked.
        Leto.getInstance().setAdListener(new ILetoAdListener() {
            public void onRequest(String adv, ADType type, String code) {
                leto.add("request " + adv + " " + type);
            }

            public void onLoad(String adv, ADType type, String code, boolean loaded, String msg) {
                leto.add("load " + adv + " " + type + " " + loaded);
            }

            public void onShown(String adv, ADType type, String code) {
            }

            public void onClick(String adv, ADType type, String code) {
            }

            public void onReward(String adv, ADType type, String code) {
            }
        });
        // Runs before every test, so both tests start from the configs the preload handed over.
        AdCacheManager.getInstance().preloadAd(activity);
        am = AdManager.getInstance();
    }

    @Test
    public void preloadHandsShippedConfigsOverAndLoadsAds() {
        assertEquals("admob", am.getAdConfigs().get(0).getPlatform());
        assertEquals("facebook", am.getAdConfigs().get(1).getPlatform());
        assertTrue(am.isLoaded());
        assertEquals("admob-app-id", AdmobADManager.getInstance().mAdConfig.getApp_id());
        assertEquals("facebook-app-id", FacebookADManager.getInstance().mAdConfig.getApp_id());
        BaseAd interstitial = AdCacheManager.getInstance().getInterstitialAd();
        BaseVideoAd video = AdCacheManager.getInstance().getVideoAd();
        assertTrue(interstitial instanceof AdmobInterstitialAD);
        assertEquals("admob-interstitial", interstitial.mPosId);
        assertTrue(video instanceof AdmobVideoAD);
        assertEquals("admob-rewarded", video.mPosId);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interstitial.isLoaded() && video.isLoaded());
        // Both requests are reported before either load result, and both loads succeed.
        assertEquals(Arrays.asList("request admob INTERSTITIAL", "request admob REWARDED_VIDEO",
                "load admob INTERSTITIAL true", "load admob REWARDED_VIDEO true"), leto);

        // Clearing the log leaves only the two lifecycle messages, so index 0 must be onResume and
        // index 1 onPause for each platform manager.
        ShadowLog.clear();
        am.onResume(activity);
        am.onPause(activity);
        for (String tag : new String[]{"AdmobADManager", "FacebookADManager"}) {
            assertEquals("onResume", ShadowLog.getLogsForTag(tag).get(0).msg);
            assertEquals("onPause", ShadowLog.getLogsForTag(tag).get(1).msg);
        }
    }

    @Test
    public void configRotationPicksAdaptersAndUnknownPlatformGivesNull() {
        FrameLayout box = new FrameLayout(activity);
        assertEquals("admob", am.getActiveSdkAdConfig().getPlatform());
        BaseAd banner = am.getBannerAd(activity, box, 0, null);
        assertTrue(banner instanceof AdmobBannerAD);
        assertEquals("admob-banner", banner.mPosId);

        // After one step the facebook config is current, and every call without a platform now
        // builds facebook adapters.
        assertEquals("facebook", am.nextAdConfig().getPlatform());
        assertTrue(am.getBannerAd(activity, box, 0, null) instanceof FacebookBannerAD);
        BaseAd interstitial = am.getInterstitialAD(activity, box, 0, null);
        assertTrue(interstitial instanceof FacebookInterstitialAD);
        assertEquals("facebook-interstitial", interstitial.mPosId);
        // The int argument 2 ends up as the video ad's maxShowNumer.
        BaseVideoAd video = am.getVideoAd(activity, box, 2, null);
        assertTrue(video instanceof FacebookVideoAD);
        assertEquals("facebook", video.mAdPlatform);
        assertEquals(2, video.maxShowNumer);
        assertNull(am.getSplashAd(activity, box, 0, null));

        // Stepping past the last config returns null and sets the index back to 0, so admob is
        // current again.
        assertNull(am.nextAdConfig());
        assertEquals(0, am.adConfigIndex);
        assertEquals("admob", am.getCurrentAdConfig().getPlatform());
        // a shorter list starts over from its first config
        am.nextAdConfig();
        // The index is 1 here and the new list holds one config, so the active config must fall
        // back to its first entry, admob.
        am.setAdConfigs(new ArrayList<>(am.getAdConfigs().subList(0, 1)));
        assertEquals("admob", am.getActiveSdkAdConfig().getPlatform());

        assertNull(am.getBannerAd("unknown", activity, box, "a", "p", 0, null));
        assertNull(am.getVideoAd("unknown", activity, box, "a", "p", 0, null));
        assertFalse(am.initAdManager("unknown", activity, am.getAdConfig("admob")));
        assertNull(am.getAdConfig("unknown"));
        assertFalse(am.onResume("unknown", activity, "a"));

        // A manager built directly starts with no configs and returns null for config and ad
        // requests.
        AdManager empty = new AdManager(activity);
        assertNull(empty.getActiveSdkAdConfig());
        assertNull(empty.nextAdConfig());
        assertNull(empty.getInterstitialAD(activity, box, 0, null));
        empty.setAdConfigs(am.getAdConfigs());
        ShadowLog.clear();
        empty.onResume(activity);
        // Setting configs on it does not make onResume reach the Admob manager, since nothing is
        // logged under that tag.
        assertTrue(ShadowLog.getLogsForTag("AdmobADManager").isEmpty());
    }
}
