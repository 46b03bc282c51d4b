/*
 * Tests SgNativeGame for scene "7". loadGame reports the scene's game through the listener, and
 * startSingleGame then caches the game in Leto, stores the member id and posts launch and start
 * events. Leto's menu callbacks are checked too, along with the fixed messages for a failed load,
 * a ban flag and lost network. Posts to the report path are collected by UserScreensTest.record
 * and matched with posted.
 */
package com.zalteto.single;

import static com.zalteto.activity.UserScreensTest.pinned;
import static com.zalteto.activity.UserScreensTest.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ledong.lib.leto.Leto;
import com.sun.net.httpserver.HttpServer;
import com.zalteto.StartGame;
import com.zalteto.TestApp;
import com.zalteto.activity.GameCenterActivity;
import com.zalteto.activity.UserScreensTest;
import com.zalteto.utils.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SgNativeGameTest {
    private HttpServer server;
    private List<String> posts;
    private Activity host;
    private SgNativeGame game;
    /**
     * results is read by the await conditions while the listener adds to it, and material is read
     * on the server's handler thread, hence the concurrent list and volatile field.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private volatile String material;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        server = TestApp.startServer();
        posts = UserScreensTest.record(server, "api/v7/data/report");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        StartGame.getInstance().init(host);
        game = new SgNativeGame(host, "7");
        game.setOnNativeGameListener(new SgNativeGame.OnNativeGameListener() {
            @Override
            public void onSuccess(SgGameInfo info) {
                results.add(info.gameId + " " + info.gameName + " " + info.material_id);
            }

            @Override
            public void onError(String msg) {
                results.add(msg);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Returns only the first line from one loadGame call; clearing first keeps an old result from
     * satisfying the wait.
     */
    private String load() throws Exception {
        results.clear();
        game.loadGame();
        TestApp.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void loadsTheScenesGameAndStartsIt() throws Exception {
        assertEquals("1001 Star Jumper 301", load());
        game.startSingleGame();
        TestApp.await(() -> Leto.getInstance().getCacheGameList(host).contains("1001")
                && "50001".equals(CacheManager.getInstance(host).getString("MEMBER_ID")));
        TestApp.await(() -> posted(posts, "event=game_launch", "\"gid\":\"1001\"", "\"pl\":\"301\"")
                && posted(posts, "event=game_start", "\"gid\":\"1001\""));

        Leto.getInstance().getLetoMenuListener().onShortCut(host, "1001", "", "Other");
        TestApp.await(() -> pinned("game_1001") != null);
        // The label is Star Jumper, the loaded game's name, not the "Other" passed to onShortCut.
        assertEquals("Star Jumper", pinned("game_1001").getShortLabel().toString());
        Activity engine = Robolectric.buildActivity(Activity.class).setup().get();
        Leto.getInstance().getLetoMenuListener().onGameCenter(engine, "1001");
        // The game centre is started from host, the activity given to SgNativeGame, while the
        // engine activity is finished instead.
        assertEquals(GameCenterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(engine.isFinishing());
        TestApp.await(() -> posted(posts, "event=scene_click", "\"scid\":\"7\""));
    }

    @Test
    public void loadGameReportsWhyItFailed() throws Exception {
        // HttpServer hands a request to the context with the longest matching path prefix, so this
        // handler answers the material path with whatever material holds at that moment.
        server.createContext("/api/v7/ucenter/sceneGameMaterial", ex -> {
            byte[] out = material.getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        material = "{\"code\":200,\"data\":{\"material_id\":\"301\"}}";
        // A material with no game object gives this message; ConfigParserTest shows parseGameInfo
        // returns null for such data.
        assertEquals("Resource acquisition failure", load());
        material = "{\"code\":200,\"data\":{\"material_id\":\"301\",\"game\":{\"id\":\"1001\"}}}";
        assertTrue(load().startsWith("Internal abnormal :"));
        material = "{\"code\":500,\"msg\":\"down\"}";
        assertEquals("Server connection failed", load());
    }

    @Test
    public void startWithoutALoadOrNetworkReportsIt() throws Exception {
        game.startSingleGame();
        // This is asserted with no wait, so the error is reported before startSingleGame returns.
        assertEquals("[Resource acquisition failure]", results.toString());
        load();
        results.clear();
        // With every network removed, startSingleGame reports the network error even after a
        // successful load.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        game.startSingleGame();
        assertEquals("[Network connection failed]", results.toString());
        TestApp.await(() -> true);
        assertTrue(Leto.getInstance().getCacheGameList(host).isEmpty());
    }

    @Test
    public void banFlagStopsLoadAndStart() throws Exception {
        CacheManager.getInstance(host).put("GAME_CENTER_IS_BAN", true);
        results.clear();
        game.loadGame();
        game.startSingleGame();
        // Both calls report the ban at once, load first, and neither caches a game.
        assertEquals("[Sorry, Device Unsupported, Sorry, Device Unsupported]", results.toString());
        TestApp.await(() -> true);
        assertTrue(Leto.getInstance().getCacheGameList(host).isEmpty());
    }
}
