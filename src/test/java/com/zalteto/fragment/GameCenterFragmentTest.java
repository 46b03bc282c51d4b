/*
 * Drives GameCenterActivity and its GameCenterFragment under Robolectric against an HTTP server
 * started by TestApp, and checks both the UI and the requests the code sends. start() routes
 * System.out through a tee into log, where the server leaves one line per request, so posted() and
 * awaitPosted() can check reported events after the fact. Each test calls open() first, which
 * waits until the game list and the video ad have loaded, then acts through taps, scroll stops,
 * network switches or library listener calls. Results are awaited with TestApp.await or by running
 * the paused main looper with idle(). serve() swaps in the game-list handler for paging tests, and
 * the gate latch can hold its replies back.
 */
package com.zalteto.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.ad.AdCacheManager;
import com.sun.net.httpserver.HttpServer;
import com.zalteto.R;
import com.zalteto.TestApp;
import com.zalteto.activity.GameCenterActivity;
import com.zalteto.db.FavoriteGameDao;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.model.GameRecord;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The tall screen qualifier gives the list room to lay out its rows, which find() and
 * findViewHolderForAdapterPosition need, because they only see views that exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class GameCenterFragmentTest {
    /**
     * A StringBuffer, because the server's handler threads append to it while the test thread
     * reads it.
     */
    static final StringBuffer log = new StringBuffer();
    static PrintStream stdout;
    static HttpServer server;
    GameCenterActivity act;
    GameCenterFragment frag;
    /**
     * Request body of the last game-list call that serve() answered; a test sets it to null to
     * prove that no further request arrived.
     */
    String body;
    /**
     * A count of zero lets serve() answer at once; a test that needs to hold replies back replaces
     * the latch before the request is made.
     */
    CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        start();
        // A stored GUIDE value keeps the guide overlay away; only tests that clear it again see
        // the guide.
        cache().put("GUIDE", "1");
    }

    @After
    public void tearDown() {
        // Releasing the latch first lets any handler still waiting in serve() finish before the
        // server is stopped.
        gate.countDown();
        stop();
    }

    /** Starts the stand-in server and keeps what it prints (one line a request). */
    public static void start() throws IOException {
        TestApp.reset();
        log.setLength(0);
        stdout = System.out;
        // Each byte goes both into log and to the real stdout; autoflush is on so that printed
        // lines reach log without waiting for a buffer to fill.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                log.append((char) b);
                stdout.write(b);
            }
        }, true));
        server = TestApp.startServer();
    }

    public static void stop() {
        // Restores the original stream before stopping the server, so later output no longer lands
        // in log.
        System.setOut(stdout);
        server.stop(0);
    }

    public static CacheManager cache() {
        return CacheManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Whether the server got a request whose line holds every part. */
    public static boolean posted(String... parts) {
        // With no parts the inner loop never clears all, so any line, even the single empty string
        // of an empty log, makes this return true.
        for (String line : log.toString().split("\n")) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    public static void awaitPosted(final String... parts) throws Exception {
        TestApp.await(() -> posted(parts));
    }

    public static boolean cached(String id) {
        return Leto.getInstance().getCacheGameList(RuntimeEnvironment.getApplication()).contains(id);
    }

    public static GameCenterActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume; the connectivity broadcast
        // that follows makes it run its network check at once.
        GameCenterActivity act = Robolectric.buildActivity(GameCenterActivity.class, intent).setup().get();
        TestApp.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), act);
        return act;
    }

    /**
     * Switching off clears the networks on both the activity's and the application's
     * ConnectivityManager; passing true only sends the broadcast again and restores nothing
     * cleared before.
     */
    public static void network(boolean on, GameCenterActivity act) {
        if (!on) {
            shadowOf(act.getSystemService(ConnectivityManager.class)).clearAllNetworks();
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).clearAllNetworks();
        }
        TestApp.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), act);
    }

    /** The clickable item that shows the name, list rows before the header's history row. */
    public static View find(View view, String name) {
        // The text must match exactly; the parent is returned because the row or tile holding the
        // label is the view that takes the click.
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            // Walks children from last to first, so the later sibling of two matches wins; that
            // later sibling is the list rows rather than the header.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle(long millis) {
        // Runs the paused main looper forward by this much, so posted tasks and delayed messages
        // fall due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void open() throws Exception {
        act = open((Intent) null);
        frag = (GameCenterFragment) act.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Six items means the header, four rows and the footer; the wait also covers the video ad,
        // which the locked-game taps depend on.
        TestApp.await(() -> frag.gameAdapter.getItemCount() == 6 && AdCacheManager.getInstance().getVideoAd().isLoaded());
    }

    void tap(String name) throws Exception {
        // Idling before the click lets pending layout happen, and idling after lets the handlers
        // the click posts run.
        idle(50);
        find(frag.gameList, name).performClick();
        idle(50);
    }

    void scrollStop() {
        // A one-pixel scroll stopped at once takes the list through a scroll and back to idle,
        // which is what starts the fragment's paging and recommend-timer handling.
        frag.gameList.smoothScrollBy(0, 1);
        frag.gameList.stopScroll();
    }

    /**
     * Serves the path from one of the list's data files, or fails it with HTTP 500; answers wait
     * for the gate.
     */
    void serve(String file) {
        try {
            // removeContext throws when no handler is registered yet; ignoring that lets the first
            // call work.
            server.removeContext("/api/v7/GameList/getGameList");
        } catch (IllegalArgumentException e) {
        }
        server.createContext("/api/v7/GameList/getGameList", ex -> {
            try {
                // The gate field is read when a request arrives, so a latch swapped in after
                // serve() still holds the reply.
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            body = new String(readAll(ex.getRequestBody()));
            byte[] data = file == null ? new byte[0] : Files.readAllBytes(Paths.get("stubs/server/data/api/v7/GameList/" + file + ".json"));
            // A null file fails the request with 500 and no body; an empty body is sent with
            // length -1, meaning none.
            ex.sendResponseHeaders(file == null ? 500 : 200, data.length == 0 ? -1 : data.length);
            ex.getResponseBody().write(data);
            ex.close();
        });
    }

    static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    int history() {
        return ((RecyclerView) act.findViewById(R.id.rv_game_history)).getAdapter().getItemCount();
    }

    int interstitials() {
        // The assertions read the negated countdown as the number of interstitials shown so far.
        return -AdCacheManager.getInstance().getInterstitialAd().showCountDown;
    }

    @Test
    public void listUnderHeaderThenLoadedGameJoinsEmptyHistory() throws Exception {
        // A failing history endpoint leaves the history empty, so the header shows its empty
        // state.
        server.createContext("/api/v7/ucenter/history", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        open();
        TestApp.await(() -> frag.gameAdapter.getItemCount() == 6);
        idle(50);
        // top id first, hidden id left out: header, 4 rows, footer
        RecyclerView.ViewHolder top = frag.gameList.findViewHolderForAdapterPosition(1);
        assertEquals("Road Racer", ((TextView) top.itemView.findViewById(R.id.tv_game_name)).getText().toString());
        assertNull(find(frag.gameList, "Tower Climb"));
        TestApp.await(() -> shadowOf(((android.widget.ImageView) act.findViewById(R.id.iv_user_picture)).getDrawable()).getCreatedFromResId()
                == DeviceUtils.getAvatarResId(act, "2"));
        assertEquals(DeviceUtils.getLevelBoxResId(act, "3", true),
                shadowOf(((android.widget.ImageView) act.findViewById(R.id.iv_user_rahmen)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_header_empty_root).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.iv_start_game).getVisibility());

        // Tapping a list game on an empty history fills the header with one history row and
        // reports game_loaded with the id as a string.
        tap("Bubble Pop");
        TestApp.await(() -> act.findViewById(R.id.rl_header_root).getVisibility() == View.VISIBLE);
        idle(50);
        assertEquals(View.GONE, act.findViewById(R.id.rl_header_empty_root).getVisibility());
        assertEquals(1, history());
        assertEquals("Bubble Pop", new HistoryGameDao(act).findById("1002").name);
        awaitPosted("event=game_loaded", "\"gid\":\"1002\"");
    }

    @Test
    public void footerPagesOnUntilAShortPage() throws Exception {
        open();
        TestApp.await(() -> history() == 3);
        serve(null);
        scrollStop();
        // Footer state 1 while a page loads, 0 once it settles, 2 after a short page ends paging.
        assertEquals(1, frag.gameAdapter.getFooterState());
        TestApp.await(() -> frag.gameAdapter.getFooterState() == 0);
        assertEquals(act.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(body.contains("page_number=2"));

        serve("getGameList_1");
        scrollStop();
        // The first served page adds three items, 6 to 9; the second adds one, 9 to 10, and sets
        // the footer to 2.
        TestApp.await(() -> frag.gameAdapter.getItemCount() == 9);
        assertTrue(body.contains("page_number=2"));
        assertEquals(0, frag.gameAdapter.getFooterState());

        serve("getGameList_2");
        scrollStop();
        TestApp.await(() -> frag.gameAdapter.getFooterState() == 2);
        assertTrue(body.contains("page_number=3"));
        assertEquals(10, frag.gameAdapter.getItemCount());
        body = null;
        scrollStop();
        // With the footer at 2, a further scroll stop sends no request, so body stays null.
        idle(200);
        assertNull(body);
    }

    @Test
    public void offlineShowsCachedListElseNoNetworkView() throws Exception {
        // the start-up pre-load's list is held back until the first offline check, which it
        // would otherwise reach first at times
        gate = new CountDownLatch(1);
        serve("getGameList_1");
        act = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        frag = (GameCenterFragment) act.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The first offline check comes while the pre-load reply is still held, so there is no
        // cached list and the no-network view shows.
        network(false, act);
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_not_network).getVisibility());
        assertEquals(View.GONE, frag.gameList.getVisibility());
        gate.countDown();
        TestApp.await(() -> cache().getObject("GAME_CENTER_PRE_LOAD") != null);
        // Once the pre-load list is stored, a second offline check shows it in the list instead.
        network(false, act);
        assertEquals(5, frag.gameAdapter.getItemCount());
        assertEquals(View.VISIBLE, frag.gameList.getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.ll_not_network).getVisibility());
    }

    @Test
    public void offlineVisitShowsTheKeptHistory() throws Exception {
        open();
        TestApp.await(() -> history() == 3);
        // A second activity opened offline still shows the three history rows the first one
        // loaded.
        act = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        network(false, act);
        assertEquals(3, history());
    }

    @Test
    public void onlineTapLaunchesPinnedOpensLinkLockedNeedsTheVideo() throws Exception {
        open();
        tap("Bubble Pop");
        TestApp.await(() -> cached("1002"));
        // A list tap is reported with sc "1"; c "0" marks a launch made while online.
        awaitPosted("event=game_click", "\"gid\":\"1002\"", "\"sc\":\"1\"", "\"c\":\"0\"");

        tap("Word Hunt");
        Intent link = shadowOf(act).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8710/pages/1009", link.getDataString());
        // Word Hunt opens its page link and is not cached.
        assertFalse(cached("1009"));

        // a video still loading does not let the player through
        View locked = find(frag.gameList, "Color Match");
        // Reloading puts the video ad back into loading, so the click on the locked game launches
        // nothing.
        AdCacheManager.getInstance().getVideoAd().reload();
        locked.performClick();
        idle(50);
        assertFalse(cached("1006"));
        tap("Color Match");
        TestApp.await(() -> cached("1006"));
        idle(50);
        assertEquals(2, ((ViewGroup) find(frag.gameList, "Tiny Farm").getParent()).getChildCount());

        TestApp.await(() -> history() >= 3);
        idle(50);
        find(act.findViewById(R.id.rv_game_history), "Road Racer").performClick();
        TestApp.await(() -> cached("1005"));
        // The history-row launch is reported with sc "3" and its gid as a bare number rather than
        // a string.
        awaitPosted("event=game_click", "\"gid\":1005", "\"sc\":\"3\"", "\"c\":\"0\"");
    }

    @Test
    public void offlineCachedGameStartsFromHistoryOtherToastsForListAndHistoryRow() throws Exception {
        open();
        TestApp.await(() -> history() == 3);
        tap("Bubble Pop");
        TestApp.await(() -> cached("1002"));
        network(false, act);

        // Offline, a cached game still starts and is reported with c "1"; an uncached one only
        // shows the network-error toast.
        tap("Bubble Pop");
        awaitPosted("event=game_click", "\"gid\":\"1002\"", "\"sc\":\"1\"", "\"c\":\"1\"");
        tap("Fruit Slice");
        assertEquals(act.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(cached("1004"));

        ShadowToast.reset();
        find(act.findViewById(R.id.rv_game_history), "Bubble Pop").performClick();
        awaitPosted("event=game_click", "\"gid\":\"1002\"", "\"sc\":\"3\"", "\"c\":\"1\"");
        find(act.findViewById(R.id.rv_game_history), "Road Racer").performClick();
        assertEquals(act.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(cached("1005"));
    }

    @Test
    public void interstitialEveryOtherUncachedTapAfterTheFirstTurn() throws Exception {
        open();
        String[] ids = {"1001", "1002", "1001", "1003", "1004", "1007"};
        // Expected running totals: no interstitial for the first three calls, one from the fourth,
        // 1003, and a second at the sixth, 1007.
        int[] shown = {0, 0, 0, 1, 1, 2};
        Leto.getInstance().jumpMiniGameWithAppId(act, "1001", null);
        for (int i = 0; i < ids.length; i++) {
            TestApp.await(() -> AdCacheManager.getInstance().getInterstitialAd().isLoaded());
            if (i == 2) {
                assertTrue(cached("1001"));
            }
            frag.maybeShowInterstitial(ids[i]);
            assertEquals("after " + i, shown[i], interstitials());
        }
    }

    @Test
    public void exitUpdatesHistoryReportsAndShowsExitAdOnItsRhythm() throws Exception {
        open();
        TestApp.await(() -> new HistoryGameDao(act).findAll().size() == 3);
        // With the first-exit switch set, the first exit shows an interstitial, the next two show
        // none, and the fourth brings the count to 2.
        frag.config.firstExitSwitch = "1";
        int[] shown = {1, 1, 1, 2};
        for (int i = 0; i < shown.length; i++) {
            TestApp.await(() -> AdCacheManager.getInstance().getInterstitialAd().isLoaded());
            Leto.getInstance().getLetoLifecycleListener().onLetoAppExit(i == 0 ? "1005" : "1001");
            assertEquals("after " + i, shown[i], interstitials());
            if (i == 0) {
                assertEquals(1005, new HistoryGameDao(act).findAll().get(0).id);
            }
        }
        assertEquals(1001, new HistoryGameDao(act).findAll().get(0).id);
        awaitPosted("event=game_exit", "\"gid\":\"1005\"");
        // a favourite stays one once played
        Leto.getInstance().getLetoLifecycleListener().onLetoAppExit("1007");
        assertEquals(2, new FavoriteGameDao(act).findAll().size());
    }

    @Test
    public void favouriteAndUnfavouriteUpdateBothTablesAndServer() throws Exception {
        open();
        TestApp.await(() -> new FavoriteGameDao(act).findAll().size() == 2 && new HistoryGameDao(act).findAll().size() == 3);
        Leto.getInstance().getFavoriteListener().onFavorite("1001");
        // Favouriting sets the history row's state to 1, adds a favourites row (2 to 3), and posts
        // type=1; unfavouriting sets state 2, removes the row and posts type=2.
        assertEquals(1, new HistoryGameDao(act).findById("1001").favoriteState);
        assertEquals(3, new FavoriteGameDao(act).findAll().size());
        assertEquals(act.getString(R.string.add_fav), ShadowToast.getTextOfLatestToast());
        awaitPosted("/api/v7/ucenter/favorite", "type=1", "game_id=1001");

        Leto.getInstance().getFavoriteListener().unFavorite("1003");
        assertEquals(2, new HistoryGameDao(act).findById("1003").favoriteState);
        List<GameRecord> favourites = new FavoriteGameDao(act).findAll();
        assertEquals(2, favourites.size());
        assertFalse(favourites.get(0).id == 1003 || favourites.get(1).id == 1003);
        awaitPosted("/api/v7/ucenter/favorite", "type=2", "game_id=1003");
    }

    @Test
    public void inGameShortcutAsksForThePermissionWhenMissing() throws Exception {
        open();
        TestApp.await(() -> new HistoryGameDao(act).findAll().size() == 3);
        ShortcutManager shortcuts = act.getSystemService(ShortcutManager.class);
        // Without the install-shortcut permission the call asks for it; only the granted result
        // pins the shortcut and reports shortcut_add.
        Leto.getInstance().getLetoMenuListener().onShortCut(act, "1001", "Star Jumper", "");
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertEquals("com.android.launcher.permission.INSTALL_SHORTCUT", request.requestedPermissions[0]);
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestApp.await(() -> posted("event=shortcut_add", "\"gid\":\"1001\""));
        assertEquals("Star Jumper", pinned(shortcuts, "game_1001"));

        // With the permission already granted, the same call pins the shortcut without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
        Leto.getInstance().getLetoMenuListener().onShortCut(act, "1005", "Road Racer", "");
        TestApp.await(() -> posted("event=shortcut_add", "\"gid\":\"1005\""));
        assertEquals("Road Racer", pinned(shortcuts, "game_1005"));
    }

    /**
     * Returns the short label of the pinned shortcut with this id, or null when none is pinned.
     */
    static String pinned(ShortcutManager shortcuts, String id) {
        for (android.content.pm.ShortcutInfo info : shortcuts.getPinnedShortcuts()) {
            if (info.getId().equals(id)) {
                return info.getShortLabel().toString();
            }
        }
        return null;
    }

    @Test
    public void recommendDialogAfterScrollStopsThenOnlyFromTheStartButton() throws Exception {
        open();
        // the first two stops each (re)start a 5 s timer, the third shows at once
        for (int i = 0; i < 2; i++) {
            scrollStop();
            assertTrue(frag.handler.hasMessages(123));
            idle(4000);
        }
        assertNull(ShadowDialog.getLatestDialog());
        scrollStop();
        idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Star Jumper", ((TextView) dialog.findViewById(R.id.recommend_name)).getText().toString());
        dialog.findViewById(R.id.btn_play).performClick();
        assertFalse(dialog.isShowing());
        TestApp.await(() -> cached("1001"));
        // The Play button dismisses the dialog and launches the game, reported with sc "9".
        awaitPosted("event=game_click", "\"gid\":\"1001\"", "\"sc\":\"9\"");

        scrollStop();
        // Once a recommendation has been played, scroll stops queue no timer message, and six idle
        // seconds bring no new dialog.
        assertFalse(frag.handler.hasMessages(123));
        idle(6000);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // The start button still opens a new recommendation, here for Bubble Pop.
        act.findViewById(R.id.iv_start_game).performClick();
        TestApp.await(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals("Bubble Pop", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.recommend_name)).getText().toString());
    }

    @Test
    public void guideLaunchesOnGameOrBackgroundTapAndLeavesAfterFiveSeconds() throws Exception {
        cache().put("GUIDE", null);
        open();
        // Steps 0 and 1 tap the background and then the game itself, and both save VERSION_CODE
        // under GUIDE; step 2 taps nothing and waits for the guide to leave by itself.
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                cache().put("GUIDE", null);
                frag.showGuide(frag.config.exitRecommendList.get(0));
            }
            TestApp.await(() -> act.findViewById(R.id.view_game) != null);
            View game = act.findViewById(R.id.view_game);
            if (i < 2) {
                // the background launches the default game, the highlighted game itself
                (i == 0 ? (View) game.getParent() : game).performClick();
                assertNull(act.findViewById(R.id.view_game));
                assertEquals(GameCenterFragment.VERSION_CODE, cache().getString("GUIDE"));
            }
        }
        TestApp.await(() -> cached("1001") && cached("1002"));
        awaitPosted("event=game_click", "\"gid\":\"1001\"", "\"oid\":\"2\"");
        // Sleeps in real time before the await rather than idling the looper.
        Thread.sleep(4000);
        TestApp.await(() -> act.findViewById(R.id.view_game) == null);
        assertEquals(GameCenterFragment.VERSION_CODE, cache().getString("GUIDE"));
        // a fragment that has left its activity before the guide's thread runs shows nothing
        new GuideRunnable(new GameCenterFragment(), null, null, null).run();
    }

    @Test
    public void aRecreatedViewListensAgainAndLeavesCleanly() throws Exception {
        open();
        for (int i = 0; i < 2; i++) {
            // Two detach and attach cycles each tear down and recreate the fragment's view.
            act.getSupportFragmentManager().beginTransaction().detach(frag).commitNow();
            act.getSupportFragmentManager().beginTransaction().attach(frag).commitNow();
        }
        int listening = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            listening += wrapper.intentFilter.hasAction("EXP_UPDATE") ? 1 : 0;
        }
        // the activity's receiver and the fragment's
        assertEquals(2, listening);
    }

    @Test
    public void guideBoxLaunchesTheFirstTileShown() throws Exception {
        cache().put("GUIDE", null);
        open();
        TestApp.await(() -> act.findViewById(R.id.view_game) != null);
        // Tapping the guide's highlighted tile launches the first game shown, 1005, reported with
        // oid "1".
        act.findViewById(R.id.view_game).performClick();
        TestApp.await(() -> cached("1005"));
        awaitPosted("event=game_click", "\"gid\":\"1005\"", "\"oid\":\"1\"");
    }
}
