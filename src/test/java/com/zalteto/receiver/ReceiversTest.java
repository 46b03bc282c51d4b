/*
 * Drives UserCenterActivity through TestApp.broadcast and checks what each broadcast changes.
 * EXP_UPDATE rereads the cached USER_DETAIL for the level text, and LV_UPGRADE logs under the
 * GameCenter tag. HISTORY_RECEIVER_LIST_CHANGED and FAVORITE_RECEIVER_LIST_CHANGED each reload one
 * list: history in tab 0, favourites in tab 1. The shown helper reads the list sizes from the
 * activity's fragments, so the activity must be set up first.
 */
package com.zalteto.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.TestApp;
import com.zalteto.activity.UserCenterActivity;
import com.zalteto.db.FavoriteGameDao;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.model.GameRecord;
import com.zalteto.model.UserDetail;
import com.zalteto.utils.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    /**
     * Returns the item count of the rv_games list in the fragment at index tab, or -1 while that
     * fragment has no view or no such list; an empty loaded list gives 0.
     */
    private static int shown(UserCenterActivity activity, int tab) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(tab);
        RecyclerView list = fragment.getView() == null ? null : (RecyclerView) fragment.getView().findViewById(R.id.rv_games);
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void broadcastsReachTheUserCentre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartGame.getInstance().init(app);
        UserDetail user = new UserDetail();
        user.level = 3;
        CacheManager.getInstance(app).put("USER_DETAIL", user);
        final UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        TestApp.await(() -> shown(activity, 0) == 0 && shown(activity, 1) == 0);
        user.level = 4;
        CacheManager.getInstance(app).put("USER_DETAIL", user);
        TestApp.broadcast(new Intent("EXP_UPDATE"), activity);
        // This is checked with no wait, so the new level must already be shown when broadcast
        // returns.
        assertEquals("Lv.4", ((TextView) activity.findViewById(R.id.tv_user_level_text)).getText().toString());
        TestApp.broadcast(new Intent("LV_UPGRADE"), activity);
        assertTrue(ShadowLog.getLogsForTag("GameCenter").stream().anyMatch(log -> log.msg.equals("UserCenterActivity.lvUpgrade")));

        GameRecord record = new GameRecord();
        record.id = 1001;
        new HistoryGameDao(app).updateLastPlayed(record);
        new FavoriteGameDao(app).save(record);
        TestApp.broadcast(new Intent("HISTORY_RECEIVER_LIST_CHANGED"), activity);
        TestApp.await(() -> shown(activity, 0) == 1);
        // The record is already in the favourites table, yet tab 1 stays at 0, so the history
        // broadcast reloads only tab 0.
        assertEquals(0, shown(activity, 1));
        TestApp.broadcast(new Intent("FAVORITE_RECEIVER_LIST_CHANGED"), activity);
        TestApp.await(() -> shown(activity, 1) == 1);
    }
}
