package com.zalteto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.ad.AdCacheManager;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.util.ClickUtil;
import com.sun.net.httpserver.HttpServer;
import com.zalteto.network.ApiClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.galrovex.basic.db.GalroVexDao;
import stubserver.GameCenterServer;

/**
 * Test support. Robolectric gives each test a new Application but keeps static fields and lets the
 * threads a test started run on, so reset() drops the singletons a run leaves behind, and what its
 * threads go on to do, as a new process would.
 */
public final class TestApp {

    private TestApp() {
    }

    /** The stand-in server on the app's base address (the sample app config names the same port). */
    public static HttpServer startServer() throws IOException {
        return GameCenterServer.start(8710);
    }

    public static void reset() {
        awaitLeftoverThreads();
        // what they posted after Robolectric emptied the main looper would run in this test
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        set(StartGame.class, "instance", null);
        set(StartGame.class, "appContext", null);
        set(Leto.class, "instance", null);
        set(AdCacheManager.class, "instance", null);
        set(GalroVexDao.class, "instance", null);
        set(ClickUtil.class, "lastClickTime", 0L);
        AdManager.mInstance = null;
        Glide.tearDown();
        // Glide 4.11 leaves this set after a first start that threw (an earlier test's pre-load
        // thread reaching Glide once that test's application is gone); tearDown() keeps it.
        set(Glide.class, "isInitializing", false);
        ApiClient.baseUrl = null;
    }

    /** Runs the main looper until the condition holds, for at most five seconds of real time. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 5 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Sends a broadcast as Android does: a receiver that an activity registered gets that activity
     * as its context (Robolectric would hand it the activity's base context).
     */
    public static void broadcast(Intent intent, Activity... activities) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(intent.getAction())) {
                Context context = wrapper.context;
                for (Activity activity : activities) {
                    if (activity.getBaseContext() == wrapper.context) {
                        context = activity;
                    }
                }
                wrapper.broadcastReceiver.onReceive(context, intent);
            }
        }
    }

    /**
     * Waits, for at most ten seconds, until no other thread runs the app's code or an HTTP call it
     * made (an earlier test's image pre-load, guide timer or server answer).
     */
    private static void awaitLeftoverThreads() {
        long end = System.currentTimeMillis() + 10000;
        while (leftoverThread() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean leftoverThread() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : entry.getValue()) {
                if (entry.getKey() != Thread.currentThread()
                        && frame.getClassName().matches("(com\\.zalteto|com\\.pelnefen|cn\\.galrovex)\\..*|okhttp3\\.RealCall\\$AsyncCall")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
