/*
 * Keeps the history list in a GameTable sorted by last_played descending. Rows still at
 * last_played 0 follow in insertion order. save and update also write the favourite state, while
 * the record form of updateLastPlayed writes the launch time next to the record's non-null fields.
 * Only save and that record form create rows; update and the id form change existing rows only.
 */
package com.zalteto.db;

import android.content.ContentValues;
import android.content.Context;

import com.zalteto.model.GameRecord;

import java.util.ArrayList;

/**
 * The games played on this device, latest first; games from the server's history that have not
 * been played here yet follow in the server's order. Kept so that a cached game can start offline
 * with its package url and version.
 */
public class HistoryGameDao {

    private final GameTable table;

    public HistoryGameDao(Context context) {
        table = new GameTable(context, "history_game", "last_played DESC, _id ASC");
    }

    /**
     * The game's record, or an empty one (id 0, no name and no package url) for a game without
     * one.
     */
    public GameRecord findById(String gameId) {
        // For a String argument, String.valueOf(null) gives "null", so findById(null) matches no
        // row and returns an empty record.
        ArrayList<GameRecord> records = table.query("game_id=?", new String[]{String.valueOf(gameId)});
        return records.isEmpty() ? new GameRecord() : records.get(0);
    }

    public ArrayList<GameRecord> findAll() {
        return table.query(null, null);
    }

    /**
     * Keeps a record of the server's history with its favourite state.
     */
    public void save(GameRecord record) {
        ContentValues values = GameTable.values(record);
        values.put("favorite_state", record.favoriteState);
        table.upsert(record.id, values);
    }

    /**
     * Writes the record, its favourite state included, to the game's row if it has one.
     */
    public void update(GameRecord record) {
        ContentValues values = GameTable.values(record);
        values.put("favorite_state", record.favoriteState);
        table.update(String.valueOf(record.id), values);
    }

    /**
     * Keeps a launched game with the time of this launch; its stored favourite state stays.
     */
    public void updateLastPlayed(GameRecord record) {
        ContentValues values = GameTable.values(record);
        // The current time puts the row at the top under the descending order; a game launched at
        // time 2000 sorts before one launched at 1000.
        values.put("last_played", System.currentTimeMillis());
        table.upsert(record.id, values);
    }

    /**
     * Moves a game that has a record to the top, as played now.
     */
    public void updateLastPlayed(String gameId) {
        ContentValues values = new ContentValues();
        values.put("last_played", System.currentTimeMillis());
        // Changes nothing for a game without a row.
        table.update(gameId, values);
    }

    public void clear() {
        table.delete(null);
    }
}
