/*
 * Tests SingleGameActivity, which runs one mini game. It covers the start, load, exit and
 * launch-error reports, registering a member when the type extra is given, where exit leads, and
 * the in-game menu's shortcut and game-centre entries. Posts to api/v7/data/report are recorded by
 * UserScreensTest.record on a fresh local server. A plain activity built in setUp acts as the
 * caller that jumpMiniGame starts from.
 */
package com.zalteto.activity;

import static com.zalteto.activity.UserScreensTest.pinned;
import static com.zalteto.activity.UserScreensTest.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ledong.lib.leto.Leto;
import com.sun.net.httpserver.HttpServer;
import com.zalteto.StartGame;
import com.zalteto.TestApp;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.model.GameRecord;
import com.zalteto.utils.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleGameActivityTest {
    private HttpServer server;
    private List<String> posts;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        server = TestApp.startServer();
        posts = UserScreensTest.record(server, "api/v7/data/report");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the game as StartGame.jumpMiniGame asks, with the type extra when given. */
    private SingleGameActivity start(String gameId, String type) {
        StartGame.getInstance().jumpMiniGame(host, gameId);
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            intent = new Intent(host, SingleGameActivity.class).putExtra("gameid", gameId);
        }
        if (type != null) {
            intent.putExtra("type", type);
        }
        return Robolectric.buildActivity(SingleGameActivity.class, intent).setup().get();
    }

    /**
     * Consumes the next started intent and gives its class name, or null when the activity started
     * nothing.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launchesTheGivenGameAndACachedOneFromItsHistoryRecord() throws Exception {
        // On the first start, 1005 loads, the engine caches it and game_start reports c 0. Without
        // the type extra, no member is registered.
        start("1005", null);
        TestApp.await(() -> posted(posts, "event=game_loaded", "\"gid\":\"1005\""));
        assertTrue(Leto.getInstance().getCacheGameList(host).contains("1005"));
        assertTrue(posted(posts, "event=game_start", "\"gid\":\"1005\"", "\"c\":\"0\""));
        assertNull(CacheManager.getInstance(host).getString("MEMBER_ID"));

        // A second start again reports c 0, so being in the engine's cache alone does not give c
        // 1. The count of 2 is needed because the first game_start is already recorded.
        start("1005", null);
        TestApp.await(() -> posts.stream().filter(p -> p.contains("event=game_start")).count() == 2);
        assertTrue(!posted(posts, "event=game_start", "\"c\":\"1\""));

        // Only after a history record with a package URL is saved for 1005 does a start report c
        // 1.
        GameRecord record = new GameRecord();
        record.id = 1005;
        record.name = "Road Racer";
        record.packageUrl = "http://127.0.0.1:8710/pkg/1005.zip";
        new HistoryGameDao(host).updateLastPlayed(record);
        start("1005", null);
        TestApp.await(() -> posted(posts, "event=game_start", "\"gid\":\"1005\"", "\"c\":\"1\""));
    }

    @Test
    public void withTypeRegistersTheUserAndExitGoesToTheGameCentre() throws Exception {
        // With type, the user is registered as member 50001 and the exit callback opens the game
        // centre before finishing. Without type, exit only finishes.
        SingleGameActivity game = start("1001", "type");
        TestApp.await(() -> "50001".equals(CacheManager.getInstance(host).getString("MEMBER_ID")));
        Leto.getInstance().getExitCallBack().show(game);
        assertEquals(GameCenterActivity.class.getName(), next(game));
        assertTrue(game.isFinishing());

        SingleGameActivity plain = start("1001", null);
        Leto.getInstance().getExitCallBack().show(plain);
        assertNull(next(plain));
        assertTrue(plain.isFinishing());

        SingleGameActivity exiting = start("1001", null);
        // An exit announced through the lifecycle listener finishes the activity and is reported
        // as game_exit.
        Leto.getInstance().getLetoLifecycleListener().onLetoAppExit("1001");
        assertTrue(exiting.isFinishing());
        TestApp.await(() -> posted(posts, "event=game_exit", "\"gid\":\"1001\""));
    }

    @Test
    public void launchErrorGoesToTheGameCentreOnlyWithType() throws Exception {
        // The id x1 leads to a launch_error report. With type the activity moves to the game
        // centre and finishes; without it nothing is started. Waiting for a count of 2 skips the
        // first error, which is already recorded.
        SingleGameActivity typed = start("x1", "type");
        TestApp.await(() -> posted(posts, "event=launch_error"));
        assertEquals(GameCenterActivity.class.getName(), next(typed));
        assertTrue(typed.isFinishing());

        SingleGameActivity plain = start("x1", null);
        TestApp.await(() -> posts.stream().filter(p -> p.contains("event=launch_error")).count() == 2);
        assertNull(next(plain));
    }

    @Test
    public void inGameMenuOpensTheGameCentreAndAddsTheShortcut() throws Exception {
        SingleGameActivity game = start("1001", null);
        // The menu's shortcut pins game_1001 with the given label and a gameid extra, and reports
        // sc 12 with the game id.
        Leto.getInstance().getLetoMenuListener().onShortCut(game, "1001", "", "Star Jumper");
        TestApp.await(() -> pinned("game_1001") != null);
        assertEquals("Star Jumper", pinned("game_1001").getShortLabel().toString());
        assertEquals("1001", pinned("game_1001").getIntent().getStringExtra("gameid"));
        TestApp.await(() -> posted(posts, "event=shortcut_add", "\"sc\":\"12\"", "\"gid\":\"1001\""));

        // onGameCenter is called with a separate engine activity. Both that activity and the game
        // finish, the centre is started from the game activity, and game_exit is reported.
        Activity engine = Robolectric.buildActivity(Activity.class).setup().get();
        Leto.getInstance().getLetoMenuListener().onGameCenter(engine, "1001");
        assertEquals(GameCenterActivity.class.getName(), next(game));
        assertTrue(engine.isFinishing() && game.isFinishing());
        TestApp.await(() -> posted(posts, "event=game_exit", "\"gid\":\"1001\""));
    }
}
