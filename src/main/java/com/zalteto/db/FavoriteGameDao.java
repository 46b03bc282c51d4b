package com.zalteto.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.zalteto.model.GameRecord;

import java.util.ArrayList;

/**
 * The favourite games, in the order they were added. Each change is broadcast as
 * FAVORITE_RECEIVER_LIST_CHANGED, which the user centre listens for.
 */
public class FavoriteGameDao {

    private final Context context;
    private final GameTable table;

    public FavoriteGameDao(Context context) {
        this.context = context;
        table = new GameTable(context, "favorite_game", "_id ASC");
    }

    public ArrayList<GameRecord> findAll() {
        return table.query(null, null);
    }

    public void save(GameRecord record) {
        ContentValues values = GameTable.values(record);
        values.put("favorite_state", record.favoriteState);
        table.upsert(record.id, values);
        notifyChanged();
    }

    public void removeById(String gameId) {
        table.delete(String.valueOf(gameId));
        notifyChanged();
    }

    public void clear() {
        table.delete(null);
        notifyChanged();
    }

    private void notifyChanged() {
        context.sendBroadcast(new Intent("FAVORITE_RECEIVER_LIST_CHANGED"));
    }
}
