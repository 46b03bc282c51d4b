/*
 * Exercises the history and favourite game tables against a Robolectric application, rebuilding
 * them through TestApp.reset() before each test so no rows carry over. Each test fills a DAO with
 * records from record(), then compares ids(findAll()) with an expected string to check both the
 * row order and each row's favourite state. The favourites test also counts the list-changed
 * broadcasts the application received.
 */
package com.zalteto.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zalteto.TestApp;
import com.zalteto.model.GameRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTablesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApp.reset();
    }

    /**
     * Builds an unsaved record whose package path is derived from the id, so a later findById can
     * show which stored row came back.
     */
    static GameRecord record(int id, String name, int favoriteState) {
        GameRecord record = new GameRecord();
        record.id = id;
        record.name = name;
        record.packageUrl = "http://127.0.0.1:8710/pkg/" + id + ".zip";
        record.favoriteState = favoriteState;
        return record;
    }

    /**
     * Joins each record as "id:favoriteState" with single spaces; trim drops the trailing space,
     * and an empty list gives an empty string.
     */
    static String ids(List<GameRecord> records) {
        StringBuilder text = new StringBuilder();
        for (GameRecord record : records) {
            text.append(record.id).append(':').append(record.favoriteState).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void historyKeepsPlayedGamesFirst() {
        HistoryGameDao history = new HistoryGameDao(app);
        // A missing id gives a blank record with id 0 and null fields, not null.
        GameRecord none = history.findById("1003");
        assertEquals(0, none.id);
        assertNull(none.name);
        assertNull(none.packageUrl);
        history.save(record(1003, "Block's Stack", 1));
        history.save(record(1001, "Star Jumper", 2));
        // Only updateLastPlayed moves a row to the top: 1003 and 1001 stay in the order they were
        // saved, and 1005 goes above both.
        history.updateLastPlayed(record(1005, "Road Racer", 0));
        assertEquals("1005:0 1003:1 1001:2", ids(history.findAll()));
        GameRecord played = new GameRecord();
        played.id = 1003;
        history.updateLastPlayed(played);
        // update on an id with no row adds nothing, so the list still has three rows.
        history.update(record(1007, "Tiny Farm", 1));
        GameRecord top = history.findAll().get(0);
        assertEquals("1003:1 1005:0 1001:2", ids(history.findAll()));
        assertEquals("Block's Stack", top.name);
        assertEquals("http://127.0.0.1:8710/pkg/1003.zip", history.findById("1003").packageUrl);
        // A null name leaves the stored name as it was, while the favourite state still changes
        // from 2 to 1.
        history.update(record(1001, null, 1));
        assertEquals(1, history.findById("1001").favoriteState);
        assertEquals("Star Jumper", history.findById("1001").name);
        history.clear();
        assertEquals(0, history.findAll().size());
    }

    @Test
    public void favoritesHaveTheirOwnTableAndTellChanges() {
        FavoriteGameDao favorites = new FavoriteGameDao(app);
        new HistoryGameDao(app).save(record(1002, "Bubble Pop", 2));
        favorites.save(record(1007, "Tiny", 1));
        favorites.save(record(1003, "Block Stack", 1));
        // Saving 1007 again replaces its name but keeps it at the head, so the list has two rows,
        // not three.
        favorites.save(record(1007, "Tiny Farm", 1));
        assertEquals("1007:1 1003:1", ids(favorites.findAll()));
        assertEquals("Tiny Farm", favorites.findAll().get(0).name);
        favorites.removeById("1007");
        assertEquals("1003:1", ids(favorites.findAll()));
        favorites.clear();
        assertEquals(0, favorites.findAll().size());
        // The history row saved at the start survives favorites.clear(), showing the two tables
        // are separate.
        assertEquals("1002:2", ids(new HistoryGameDao(app).findAll()));
        int told = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            told += "FAVORITE_RECEIVER_LIST_CHANGED".equals(intent.getAction()) ? 1 : 0;
        }
        // Five broadcasts: three saves (the duplicate included), one removeById and one clear.
        assertEquals(5, told);
    }
}
