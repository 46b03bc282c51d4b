/*
 * Tests GameCenterActivity's back-press exit dialog, the game-centre shortcut entry, and the
 * shortcut dialog shown after three game loads. Setup and helpers come from
 * GameCenterFragmentTest: start() runs before each test and stop() after, open() builds the
 * activity, awaitPosted waits for a report containing every given part, and cached(id) is checked
 * around game launches. Every test begins only once the start-game button is visible and SHORTCU
 * is cached, so the config is in place before anything is clicked.
 */
package com.zalteto.activity;

import static com.zalteto.fragment.GameCenterFragmentTest.awaitPosted;
import static com.zalteto.fragment.GameCenterFragmentTest.cache;
import static com.zalteto.fragment.GameCenterFragmentTest.cached;
import static com.zalteto.fragment.GameCenterFragmentTest.idle;
import static com.zalteto.fragment.GameCenterFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ledong.lib.leto.Leto;
import com.ledong.lib.leto.listener.ILetoLifecycleListener;
import com.zalteto.R;
import com.zalteto.TestApp;
import com.zalteto.fragment.GameCenterFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {
    GameCenterActivity act;

    @Before
    public void setUp() throws Exception {
        GameCenterFragmentTest.start();
        cache().put("GUIDE", "1");
        act = open(null);
        // the config has arrived once the start-game button shows
        TestApp.await(() -> act.findViewById(R.id.iv_start_game).getVisibility() == View.VISIBLE
                && cache().getString("SHORTCU") != null);
    }

    @After
    public void tearDown() {
        GameCenterFragmentTest.stop();
    }

    /**
     * Asks the grid's adapter for a fresh view at the position instead of finding a laid-out
     * child. Clicking it therefore runs the adapter's click handling whether or not the dialog's
     * grid has been measured.
     */
    static View item(Dialog dialog, int position) {
        GridView grid = dialog.findViewById(R.id.gv_recom_list);
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void backShowsExitRecommendGridUntilTheMaxCount() throws Exception {
        // the cached config alone builds the dialog and decides what its games do
        act.setConfig(null);
        act.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        awaitPosted("event=exit_dialog", "\"type\":\"1\"");
        item(dialog, 0).performClick();
        assertFalse(dialog.isShowing());
        TestApp.await(() -> cached("1002"));
        awaitPosted("event=game_launch", "\"gid\":\"1002\"", "\"sc\":\"7\"", "\"c\":\"0\"");

        act.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // Position 3 opens its page URL as an activity's data and is not cached as a game.
        item(dialog, 3).performClick();
        assertEquals("http://127.0.0.1:8710/pages/1009", shadowOf(act).getNextStartedActivity().getDataString());
        assertFalse(cached("1009"));

        act.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // With every network cleared, the uncached game at position 1 only shows the network-error
        // toast, while the cached 1002 still launches. Neither click finishes the centre.
        shadowOf(act.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        item(dialog, 1).performClick();
        assertEquals(act.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        item(dialog, 0).performClick();
        awaitPosted("event=game_launch", "\"gid\":\"1002\"", "\"c\":\"1\"");
        assertFalse(act.isFinishing());

        // two loads, one offline, so the fourth load passes exit_recommend_max_count 3
        Leto.getInstance().jumpMiniGameWithAppId(act, "1003", null);
        Leto.getInstance().jumpMiniGameWithAppId(act, "1005", null);
        idle(50);
        // With the count past the maximum, back no longer shows the dialog and finishes the
        // activity instead.
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void shortcutEntryAddsTheGameCentreShortcutWhichOpensWithoutIt() throws Exception {
        // The entry pins a shortcut with id game_center. Its intent opens a second centre in which
        // the entry is hidden, while the first centre keeps it visible.
        act.findViewById(R.id.rv_shortcut).performClick();
        awaitPosted("event=shortcut_add", "\"sc\":\"1\"");
        Intent intent = null;
        for (ShortcutInfo info : act.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if ("game_center".equals(info.getId())) {
                intent = info.getIntent();
            }
        }
        GameCenterActivity fromShortcut = Robolectric.buildActivity(GameCenterActivity.class, intent).setup().get();
        assertEquals(View.GONE, fromShortcut.findViewById(R.id.rv_shortcut).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.rv_shortcut).getVisibility());
    }

    @Test
    public void shortcutDialogAfterThreeLoadsHoldsBackUntilAddedThenBubbleShows() throws Exception {
        // Clearing SHORTCU makes the centre count loads again. No dialog may appear before the
        // third load has exited, and after it the dialog shows.
        cache().put("SHORTCU", null);
        ILetoLifecycleListener engine = Leto.getInstance().getLetoLifecycleListener();
        for (String id : new String[]{"1001", "1002", "1003"}) {
            assertNull(ShadowDialog.getLatestDialog());
            Leto.getInstance().jumpMiniGameWithAppId(act, id, null);
            idle(50);
            engine.onLetoAppExit(id);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While that dialog is up, back neither finishes the activity nor replaces the dialog.
        act.onBackPressed();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(act.isFinishing());

        // Adding reports sc 11 and shows a bubble popup that hides by itself. The back press after
        // that opens a different dialog, so the shortcut dialog is not offered again.
        dialog.findViewById(R.id.btn_add).performClick();
        assertFalse(dialog.isShowing());
        awaitPosted("event=shortcut_add", "\"sc\":\"11\"");
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        TestApp.await(() -> !bubble.isShowing());
        act.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }
}
