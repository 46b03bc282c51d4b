/*
 * Tests the StartGame singleton against the local HTTP server. It covers init fetching and caching
 * the config and the first page, opening the game centre or a single game depending on cached
 * flags, reporting package changes, jumping to mini games, preloading ads and games, and the
 * host's lifecycle listener. Each test starts from TestApp.reset() and a fresh server, so
 * singletons and threads from an earlier test do not leak in. The assertions search heard() for
 * the requests the app made. Most checks wait with TestApp.await, because the app gets its answers
 * on background threads.
 */
package com.zalteto;

import static com.zalteto.network.ApiClientTest.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.util.ClickUtil;
import com.sun.net.httpserver.HttpServer;
import com.zalteto.activity.GameCenterActivity;
import com.zalteto.activity.SingleGameActivity;
import com.zalteto.fragment.GameCenterFragment;
import com.zalteto.model.GameCenterConfig;
import com.zalteto.network.ApiClientTest;
import com.zalteto.service.PingService;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.ConfigParserTest;
import com.zalteto.utils.IStartGameLifecycleListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        server = TestApp.startServer();
        ApiClientTest.listen();
    }

    @After
    public void tearDown() {
        ApiClientTest.stop(server);
    }

    /**
     * Clears ClickUtil's static lastClickTime by reflection before every call, so an earlier open
     * in the same test cannot affect this one. Returns the intent the application was asked to
     * start, or null when nothing was started; reading it also consumes it.
     */
    private Intent open(String scid) throws Exception {
        Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
        StartGame.getInstance().startGameCenter(app, scid);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Seconds left of a cache entry's lifetime. */
    private long lifetime(String key) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app.getFilesDir(), "mgc_cache/" + key)))) {
            return (in.readLong() - System.currentTimeMillis()) / 1000;
        }
    }

    @Test
    public void initAppliesServerConfigAndCachesFirstPage() throws Exception {
        // init is expected to store a 32-character distinct id that differs from the launch
        // session id, create Leto, and do the rest in the background.
        StartGame.getInstance().init(app);
        final CacheManager cache = CacheManager.getInstance(app);
        String id = cache.getString("DISTINCT_ID");
        assertEquals(32, id.length());
        assertNotEquals(id, cache.getString("GAME_CENTER_LUNCH_SESSION_ID"));
        assertNotNull(Leto.getInstance());
        // All four requests and the cached first page are awaited together, because the background
        // work finishes them in no fixed order.
        TestApp.await(() -> cache.getObject("GAME_CENTER_PRE_LOAD") != null && heard().contains("event=device_info")
                && heard().contains("api/v7/data/session") && heard().contains("event=shortcut_add") && heard().contains("img/cover_1010"));
        assertEquals(3, ((List<?>) cache.getObject("GAME_CENTER_PRE_LOAD")).size());
        assertEquals(3, ((GameCenterConfig) cache.getObject("GAME_CENTER_CONFIG")).perPage);
        assertTrue(heard().contains("per_page=3"));
        assertFalse(heard().contains("img/icon_1011"));
        assertEquals(Boolean.FALSE, cache.getObject("GAME_CENTER_IS_BAN"));
        assertEquals("127.0.0.1", cache.getString("GAME_CENTER_IP"));
        // The 6 s deltas absorb the time spent between the cache writes and these reads. The
        // expected values fit lifetimes of 600 s and 1800 s read a few seconds after they were
        // written.
        assertEquals(595, lifetime("APP_CONFIG_RESPONSE"), 6);
        assertEquals(1795, lifetime("GAME_CENTER_CONFIG"), 6);
        assertEquals(1795, lifetime("GAME_CENTER_PRE_LOAD"), 6);
        // init starts PingService, and the ping config it passes points cdn_ip at the local
        // server.
        Intent ping = shadowOf(app).getNextStartedService();
        assertEquals(PingService.class.getName(), ping.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8710/", new JSONObject(ping.getStringExtra("ping_config")).getString("cdn_ip"));
        assertEquals(GameCenterActivity.class.getName(), open("00000").getComponent().getClassName());
        // A second init keeps the stored distinct id and does not fetch the config again. The
        // first and last index of getConfig being equal shows exactly one request was made.
        StartGame.getInstance().init(app);
        assertEquals(id, cache.getString("DISTINCT_ID"));
        assertEquals(heard().indexOf("getConfig"), heard().lastIndexOf("getConfig"));
    }

    @Test
    public void cachedConfigBansOrOpensSingleGameAndWatchesPackage() throws Exception {
        CacheManager cache = CacheManager.getInstance(app);
        cache.put("APP_CONFIG_RESPONSE", ConfigParserTest.data("v7/ucenter/getConfig").put("is_ban", "1")
                .put("ping_switch", "1").put("single_mode", "1").put("game_id", "1005").put("cdn_ip", "http://127.0.0.1:8710/cdn/"), 600);
        StartGame game = StartGame.getInstance();
        game.init(app);
        // While the ban flag is set, nothing is started and a toast is shown, and the fragment
        // getter does not return a GameCenterFragment.
        assertNull(open("00000"));
        assertEquals("Sorry, Device Unsupported", ShadowToast.getTextOfLatestToast());
        assertFalse(game.getGameCenterFragment("1") instanceof GameCenterFragment);
        // Clearing only GAME_CENTER_IS_BAN lets single mode open SingleGameActivity for game 1005.
        // Once MEMBER_ID is cached, the same call opens the game centre instead.
        cache.put("GAME_CENTER_IS_BAN", false);
        Intent single = open("00000");
        assertEquals(SingleGameActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("1005", single.getStringExtra("gameid"));
        assertEquals("type", single.getStringExtra("type"));
        cache.put("MEMBER_ID", "50001");
        assertEquals(GameCenterActivity.class.getName(), open("00000").getComponent().getClassName());

        // Three package events are sent: an unrelated package, then install and removal of
        // org.example.partner.game. Only the second package may appear in what is heard, and
        // reports go through the cdn_ip base path.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.other")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.partner.game")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.partner.game")));
        TestApp.await(() -> heard().contains("\"opt\":\"remove\"") && heard().contains("event=ping"));
        assertTrue(heard().contains("POST /cdn/api/v7/data/report"));
        assertTrue(heard().contains("{\"pkg\":\"org.example.partner.game\",\"opt\":\"install\",\"source\":\"1\"}"));
        // The ping body's ttl varies, so it is matched as digits. The (?s) flag lets .* cross line
        // breaks in heard(), and heard() itself is the failure message.
        assertTrue(heard(), heard().matches("(?s).*\\{\"host\":\"127.0.0.1\",\"ttl\":\"\\d+\",\"source\":\"1\"}.*"));
        assertFalse(heard().contains("org.example.other") || heard().contains("getConfig"));
    }

    @Test
    public void startGameCenterJumpAndPreload() throws Exception {
        StartGame game = StartGame.getInstance();
        Intent centre = open("00000");
        assertEquals(GameCenterActivity.class.getName(), centre.getComponent().getClassName());
        // Only the 00000 scid gets an sc extra, here "3"; 12345 gets none.
        assertEquals("3", centre.getStringExtra("sc"));
        assertFalse(open("12345").hasExtra("sc"));
        assertTrue(game.getGameCenterFragment("777") instanceof GameCenterFragment);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty game id starts nothing, while 1001 starts an activity carrying it as gameid.
        game.jumpMiniGame(host, "");
        assertNull(shadowOf(host).getNextStartedActivity());
        game.jumpMiniGame(host, "1001");
        assertEquals("1001", shadowOf(host).getNextStartedActivity().getStringExtra("gameid"));
        // The first preLoadAd creates AdManager.mInstance. After the test clears it, a second call
        // on the same StartGame does not create it again.
        game.preLoadAd(host);
        assertNotNull(AdManager.mInstance);
        AdManager.mInstance = null;
        game.preLoadAd(host);
        assertNull(AdManager.mInstance);
        game.preloadGame(app, "1001");
        TestApp.await(() -> new File(app.getFilesDir(), "games/1001_1.zip").exists() && heard().contains("{\"scid\":\"777\",\"sc\":\"2\"}"));
        assertTrue(heard().contains("event=game_center") && heard().contains("{\"scid\":\"00000\",\"sc\":\"1\"}"));
    }

    @Test
    public void hostListenerHearsGameLoadAndExit() throws Exception {
        // Each callback is recorded as text. Launching SingleGameActivity directly, not from the
        // centre, should report loaded with fromGameCenter false, and an exit reported through
        // Leto's lifecycle listener should reach the host listener the same way.
        final List<String> told = new ArrayList<>();
        StartGame.getInstance().setStartGameLifecycleListener(new IStartGameLifecycleListener() {
            public void onStartGameAppLoaded(String appId, boolean fromGameCenter) {
                told.add("loaded " + appId + " " + fromGameCenter);
            }

            public void onStartGameAppExit(String appId, boolean fromGameCenter) {
                told.add("exit " + appId + " " + fromGameCenter);
            }
        });
        Robolectric.buildActivity(SingleGameActivity.class, new Intent(app, SingleGameActivity.class).putExtra("gameid", "1001")).setup();
        TestApp.await(() -> told.contains("loaded 1001 false"));
        Leto.getInstance().getLetoLifecycleListener().onLetoAppExit("1001");
        assertEquals("exit 1001 false", told.get(told.size() - 1));
    }
}
