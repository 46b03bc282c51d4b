/*
 * Tests the user screens reached from the game centre (user centre, user info, level and world
 * list) on a 360 by 640 dp screen. Each test gets a fresh server whose report and infoUpdate paths
 * are answered by record. userCentre() builds the path every test shares: a returning user's game
 * centre loads the served user, history and favourites, and its header click opens the user
 * centre. The static helpers record, posted and pinned are also used by SingleGameActivityTest.
 */
package com.zalteto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ledong.lib.leto.Leto;
import com.pelnefen.game.base.util.ClickUtil;
import com.sun.net.httpserver.HttpServer;
import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.TestApp;
import com.zalteto.db.FavoriteGameDao;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.model.GameCenterConfig;
import com.zalteto.model.UserDetail;
import com.zalteto.utils.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UserScreensTest {
    private HttpServer server;
    private List<String> posts;

    /** Records what the app posts to the paths and answers with the posted fields, as the stand-in does. */
    public static List<String> record(HttpServer server, String... paths) {
        final List<String> posts = new CopyOnWriteArrayList<>();
        for (final String path : paths) {
            server.createContext("/" + path, ex -> {
                // The \A delimiter makes the whole body a single token.
                String body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                posts.add(path + " " + URLDecoder.decode(body, "UTF-8"));
                byte[] out = ("{\"code\":200,\"data\":{" + body.replaceAll("([^&=]+)=([^&]*)", "\"$1\":\"$2\"")
                        .replace('&', ',') + "}}").getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            });
        }
        return posts;
    }

    /**
     * True only when one single post contains every part; parts spread over different posts do not
     * count. An empty list gives false.
     */
    public static boolean posted(List<String> posts, String... parts) {
        for (String post : posts) {
            boolean all = true;
            for (String part : parts) {
                all &= post.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the pinned shortcut with exactly this id, or null if none is pinned.
     */
    public static ShortcutInfo pinned(String id) {
        for (ShortcutInfo info : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        server = TestApp.startServer();
        posts = record(server, "api/v7/data/report", "api/v7/ucenter/infoUpdate");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static CacheManager cache() {
        return CacheManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static UserDetail user() {
        return (UserDetail) cache().getObject("USER_DETAIL");
    }

    /**
     * Clears ClickUtil's static lastClickTime first, so clicks made earlier in the same test
     * cannot affect this one. Returns and consumes the started intent, or null.
     */
    private static Intent click(Activity activity, int id) throws Exception {
        Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so it can be compared with
     * R.drawable constants.
     */
    private static int res(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A returning user (guide seen): the game centre loads the served user, history and favourites; its header opens the user centre. */
    private UserCenterActivity userCentre() throws Exception {
        cache().put("GUIDE", "1.0.38");
        final GameCenterActivity gc = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        TestApp.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), gc);
        TestApp.await(() -> user() != null && new FavoriteGameDao(gc).findAll().size() == 2
                && new HistoryGameDao(gc).findAll().size() == 3);
        Intent intent = click(gc, R.id.rl_user);
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    /**
     * Fragments come in the order the manager holds them. The counts awaited below tie index 0 to
     * the three history games and index 1 to the two favourites.
     */
    private static RecyclerView tab(UserCenterActivity uc, int index) {
        List<Fragment> fragments = uc.getSupportFragmentManager().getFragments();
        return fragments.get(index).getView().findViewById(R.id.rv_games);
    }

    @Test
    public void userCentreShowsTheServedUserAndLaunchesFromItsTabs() throws Exception {
        final UserCenterActivity uc = userCentre();
        assertEquals("ID : 10086520", text(uc, R.id.tv_user_id));
        assertEquals("Lv.3", text(uc, R.id.tv_user_level_text));
        assertEquals("45 / 60", text(uc, R.id.tv_user_exp));
        assertEquals("1,234,567", text(uc, R.id.tv_user_ranking));
        // Progress is exp over max exp as a percentage: 45 / 60 gives 75.
        assertEquals(75, ((ProgressBar) uc.findViewById(R.id.pb_user_exp)).getProgress());
        assertEquals(R.drawable.mgc_avatar_2, res(uc, R.id.iv_user_picture));
        assertEquals(R.drawable.mgc_level_box_3, res(uc, R.id.iv_user_rahmen));

        TestApp.await(() -> tab(uc, 0).getAdapter().getItemCount() == 3 && tab(uc, 1).getAdapter().getItemCount() == 2);
        uc.findViewById(R.id.favorites_tab).performClick();
        // The favourites tab's second item launches 1007. The game is saved in history under its
        // name, cached by the engine and reported as game_click with sc 5.
        tab(uc, 1).getChildAt(1).performClick();
        TestApp.await(() -> "Tiny Farm".equals(new HistoryGameDao(uc).findById("1007").name));
        assertTrue(Leto.getInstance().getCacheGameList(uc).contains("1007"));
        TestApp.await(() -> posted(posts, "event=game_click", "\"gid\":\"1007\"", "\"sc\":\"5\""));

        // After 1003 is removed from the favourites store, the FAVORITE_RECEIVER_LIST_CHANGED
        // broadcast makes the tab reload, leaving one item.
        new FavoriteGameDao(uc).removeById("1003");
        TestApp.broadcast(new Intent("FAVORITE_RECEIVER_LIST_CHANGED"), uc);
        TestApp.await(() -> tab(uc, 1).getAdapter().getItemCount() == 1);
    }

    @Test
    public void userCentreOpensItsScreensAddsTheShortcutAndRefreshes() throws Exception {
        UserCenterActivity uc = userCentre();
        assertEquals(UserInfoActivity.class.getName(), click(uc, R.id.view_user_detail).getComponent().getClassName());
        assertEquals(LevelActivity.class.getName(), click(uc, R.id.rv_exp_root).getComponent().getClassName());
        Intent world = click(uc, R.id.rv_wr_root);
        assertEquals(WorldListActivity.class.getName(), world.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(WorldListActivity.class, world).setup().get();
        assertEquals("1,234,567", text(list, R.id.tv_user_ranking));

        // The shortcut entry here reports sc 10 and pins game_center, whose intent carries
        // shortcut "1".
        click(uc, R.id.rl_shortcut_root);
        TestApp.await(() -> posted(posts, "event=shortcut_add", "\"sc\":\"10\"") && pinned("game_center") != null);
        assertEquals("1", pinned("game_center").getIntent().getStringExtra("shortcut"));

        // The cached user is rewritten and EXP_UPDATE is broadcast. The screen must refresh from
        // the cache: 20 / 80 gives progress 25 and frame 4.
        UserDetail detail = user();
        detail.level = 4;
        detail.exp = 20;
        detail.maxExp = 80;
        cache().put("USER_DETAIL", detail);
        TestApp.broadcast(new Intent("EXP_UPDATE"), uc);
        assertEquals("Lv.4", text(uc, R.id.tv_user_level_text));
        assertEquals("20 / 80", text(uc, R.id.tv_user_exp));
        assertEquals(25, ((ProgressBar) uc.findViewById(R.id.pb_user_exp)).getProgress());
        assertEquals(R.drawable.mgc_level_box_4, res(uc, R.id.iv_user_rahmen));
    }

    @Test
    public void userInfoSendsAChangedAvatarWhenItCloses() throws Exception {
        userCentre();
        for (int pick : new int[]{2, 5}) {
            ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
            RecyclerView avatars = controller.get().findViewById(R.id.ryl_avatar);
            assertEquals(8, avatars.getAdapter().getItemCount());
            avatars.getChildAt(pick - 1).performClick();
            assertEquals(R.drawable.mgc_avatar_1 + pick - 1, res(controller.get(), R.id.iv_avatar));
            controller.pause().stop().destroy();
        }
        TestApp.await(() -> user().avatarIndex == 5);
        assertEquals(1, posts.stream().filter(p -> p.startsWith("api/v7/ucenter/infoUpdate")).count());
        assertTrue(posted(posts, "infoUpdate", "member_id=50001", "ic_num=5"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "EXP_UPDATE".equals(i.getAction())));
    }

    @Test
    public void levelShowsTheUserTheFramesAndTheBannerWhenConfigured() throws Exception {
        userCentre();
        // The level screen shows the same user as the centre, and its frame list has five entries.
        final LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertEquals("Lv.3", text(level, R.id.tv_user_level_text));
        assertEquals(75, ((ProgressBar) level.findViewById(R.id.pb_user_exp)).getProgress());
        assertEquals(R.drawable.mgc_level_box_3, res(level, R.id.iv_user_rahmen));
        assertEquals(5, ((RecyclerView) level.findViewById(R.id.ryl_avatar_box)).getAdapter().getItemCount());
        final ViewGroup content = level.findViewById(android.R.id.content);
        // The content holds a second child when the banner is on; that child gets its one view
        // later, so it is awaited.
        assertEquals(2, content.getChildCount());
        TestApp.await(() -> ((ViewGroup) content.getChildAt(1)).getChildCount() == 1);

        // With bannerSwitch "0" in the cached config, a new level screen adds no second child.
        GameCenterConfig config = (GameCenterConfig) cache().getObject("GAME_CENTER_CONFIG");
        config.bannerSwitch = "0";
        cache().put("GAME_CENTER_CONFIG", config);
        ViewGroup plain = Robolectric.buildActivity(LevelActivity.class).setup().get().findViewById(android.R.id.content);
        assertEquals(1, plain.getChildCount());
    }

    @Test
    public void userScreensCloseWithoutACachedUser() {
        // After init, no user is cached, so each user screen finishes itself during setup.
        StartGame.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(Robolectric.buildActivity(UserCenterActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(UserInfoActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(LevelActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WorldListActivity.class).setup().get().isFinishing());
    }
}
