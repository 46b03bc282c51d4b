/*
 * Drives the admob and facebook adapters that AdManager hands out through a full lifecycle: load,
 * show, dismiss, automatic reload, reload with auto-reload off, and destroy. Fragmented return
 * types are reached by reflection, with methods looked up by name and argument count and private
 * listener fields read directly. The Recorder turns every ad callback into a "<event> <platform>"
 * string. A Leto listener counts the ad requests reported to Leto, so the test can tell which
 * steps start a new request.
 */
package com.pelnefen.game.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.ledong.lib.leto.Leto;
import com.ledong.lib.leto.listener.ILetoAdListener;
import com.pelnefen.game.ad.admob.AdmobVideoAD;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.IVideoAdListener;
import com.pelnefen.game.base.ad.bean.ADType;
import com.zalteto.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Only onRequest is recorded, as "<platform> <type>". This list therefore counts requests
     * reported to Leto.
     */
    private final List<String> leto = new ArrayList<>();
    private Activity activity;
    private FrameLayout box;
    private AdManager am;

    /**
     * A single object serves as both the plain and the video listener. The done flag of
     * onDismissed is kept in the text, so a rewarded close and an early close can be told apart.
     */
    private class Recorder implements IAdListener, IVideoAdListener {
        public void onAdLoaded(String p, int count) {
            events.add("loaded " + p);
        }

        public void onFailed(String p, String msg) {
            events.add("failed " + p);
        }

        public void onPresent(String p) {
            events.add("present " + p);
        }

        public void onClick(String p) {
            events.add("click " + p);
        }

        public void onVideoComplete(String p) {
            events.add("complete " + p);
        }

        public void onDismissed(String p, boolean done) {
            events.add("dismissed " + p + " " + done);
        }
    }

    @Before
    public void setUp() {
        TestApp.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        box = new FrameLayout(activity);
        AdManager.init(activity);
        am = AdManager.getInstance();
        Leto.init(activity);
        Leto.getInstance().setAdListener(new ILetoAdListener() {
            public void onRequest(String adv, ADType type, String code) {
                leto.add(adv + " " + type);
            }

            public void onLoad(String adv, ADType type, String code, boolean loaded, String msg) {
            }

            public void onShown(String adv, ADType type, String code) {
            }

            public void onClick(String adv, ADType type, String code) {
            }

            public void onReward(String adv, ADType type, String code) {
            }
        });
    }

    /**
     * Picks the first public method with a matching name and parameter count, without checking
     * parameter types. Two overloads of equal length would go to whichever getMethods lists first.
     * It throws NoSuchMethodException when none matches.
     */
    private static Object call(Object ad, String name, Object... args) throws Exception {
        for (Method m : ad.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                return m.invoke(ad, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so the field must be declared there
     * and not in a superclass.
     */
    private static Object field(Object ad, String name) throws Exception {
        Field f = ad.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(ad);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showAndIdle(Object ad) throws Exception {
        call(ad, "show", (Context) activity);
        idle();
    }

    @Test
    public void fullScreenAdsLoadShowDismissReloadAndDestroy() throws Exception {
        for (String p : new String[]{"admob", "facebook"}) {
            for (ADType type : new ADType[]{ADType.INTERSTITIAL, ADType.REWARDED_VIDEO}) {
                events.clear();
                leto.clear();
                boolean video = type == ADType.REWARDED_VIDEO;
                // The video ad is given 1 as its int argument and the interstitial 0.
                Object ad = video ? am.getVideoAd(p, activity, box, "app", "pos", 1, new Recorder())
                        : am.getInterstitialAD(p, activity, box, "app", "pos", 0, new Recorder());
                String what = p + " " + type;
                call(ad, "load");
                // Loading finishes only on the main looper, so the ad is still loading until idle
                // runs.
                assertTrue(what, (Boolean) call(ad, "isLoading"));
                idle();
                assertTrue(what, (Boolean) call(ad, "isLoaded"));
                assertFalse(what, (Boolean) call(ad, "isLoading"));
                assertEquals(what, Collections.singletonList("loaded " + p), events);

                showAndIdle(ad);
                assertTrue(what, events.contains("present " + p));
                // Showing ends with a completed dismissal and then a fresh "loaded". The ad
                // reloads itself after being dismissed, which is why it is loaded again below.
                assertEquals(what, Arrays.asList("dismissed " + p + " true", "loaded " + p), events.subList(events.size() - 2, events.size()));
                // Across the first load, the show and the automatic reload, Leto sees exactly one
                // request for this platform and type.
                assertEquals(what, Collections.singletonList(p + " " + type), leto);
                assertTrue(what, (Boolean) call(ad, "isLoaded"));

                if (video) {
                    // the player closes the next video before its reward
                    if (ad instanceof AdmobVideoAD) {
                        ((RewardedAdCallback) field(ad, "rewardedAdCallback")).onRewardedAdClosed();
                    } else {
                        ((RewardedVideoAdListener) field(ad, "adLoadCallback")).onRewardedVideoClosed();
                    }
                    // A close that comes before the reward reports done as false.
                    assertEquals(what, "dismissed " + p + " false", events.get(events.size() - 1));
                    // Lets the reload that follows this dismissal finish before the request count
                    // is taken.
                    idle();
                }
                // Taken after the video branch, so its extra reload is already counted.
                int requests = leto.size();

                // With reloadEnable off, showing must leave the ad unloaded and must not add a
                // Leto request.
                ad.getClass().getField("reloadEnable").setBoolean(ad, false);
                events.clear();
                showAndIdle(ad);
                assertEquals(what, "dismissed " + p + " true", events.get(events.size() - 1));
                assertFalse(what, (Boolean) call(ad, "isLoaded"));
                assertEquals(what, requests, leto.size());

                // An explicit reload still works with auto-reload off and adds exactly one
                // request.
                call(ad, "reload");
                idle();
                assertTrue(what, (Boolean) call(ad, "isLoaded"));
                assertEquals(what, requests + 1, leto.size());
                if (!(ad instanceof AdmobVideoAD)) {
                    call(ad, "destroy");
                    events.clear();
                    // Once destroyed, showing neither loads the ad nor sends any callback.
                    showAndIdle(ad);
                    assertFalse(what, (Boolean) call(ad, "isLoaded"));
                    assertTrue(what, events.isEmpty());
                }
            }
        }
    }

    @Test
    public void bannersLoadShowInTheirContainerAndDestroy() {
        for (String p : new String[]{"admob", "facebook"}) {
            events.clear();
            BaseAd banner = am.getBannerAd(p, activity, box, "app", "pos", 0, new Recorder());
            banner.load();
            assertTrue(p, banner.isLoading());
            idle();
            assertTrue(p, banner.isLoaded());
            assertEquals(2, banner.loadStatus);
            banner.show(activity);
            assertEquals(1, box.getChildCount());
            assertEquals(Arrays.asList("loaded " + p, "present " + p), events);
            // shown again, and again after a reload: still the one banner
            banner.show(activity);
            banner.reload();
            idle();
            banner.show(activity);
            assertEquals(1, box.getChildCount());
            banner.destroy();
            assertEquals(0, box.getChildCount());
            assertFalse(p, banner.isLoading());
            assertTrue(leto.isEmpty());
        }
    }
}
