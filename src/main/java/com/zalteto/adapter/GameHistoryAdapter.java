/*
 * Shows game records as grid cells with name and icon, and reports taps and emptiness to two
 * listeners. Lists arrive through setGames, either from a caller or from refresh, which reads
 * every row of the history table. Each replacement redraws the whole list and only then tells the
 * empty listener. A listener set after a setGames call hears nothing until the next one.
 */
package com.zalteto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.model.GameRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The games played before, read from the history table by refresh(); the user centre's tabs hand
 * their lists in through setGames.
 */
public class GameHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface HistoryItemListener {
        void onItemClick(GameRecord record, String source);
    }

    public interface HistoryEmptyListener {
        void onEmptyChanged(boolean isEmpty);
    }

    private Context context;
    /**
     * Starts empty so getItemCount works before any setGames. setGames keeps the caller's list
     * reference itself rather than a copy of it.
     */
    private List<GameRecord> games = new ArrayList<GameRecord>();
    private HistoryItemListener itemListener;
    private HistoryEmptyListener emptyListener;

    public GameHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setItemListener(HistoryItemListener listener) {
        this.itemListener = listener;
    }

    public void setEmptyListener(HistoryEmptyListener listener) {
        this.emptyListener = listener;
    }

    public void setGames(List<GameRecord> records) {
        // A null list becomes an empty one, so getItemCount returns 0 and the empty listener is
        // told true.
        games = records != null ? records : new ArrayList<GameRecord>();
        notifyDataSetChanged();
        if (emptyListener != null) {
            emptyListener.onEmptyChanged(games.isEmpty());
        }
    }

    public void refresh() {
        // The read runs on the calling thread; GameTable opens and closes the database inside
        // findAll.
        setGames(new HistoryGameDao(StartGame.getContext()).findAll());
    }

    /**
     * A game just loaded was written to the history table; the row is read again.
     */
    public void onGameLoaded(String gameId) {
        refresh();
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        // The holder is an anonymous subclass because RecyclerView.ViewHolder is abstract; each
        // bind looks its views up by id.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final GameRecord record = games.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_game_name)).setText(record.name);
        // The shared item layout has a lock badge, which this list always hides.
        holder.itemView.findViewById(R.id.tv_game_lock).setVisibility(View.GONE);
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so a recycled
        // cell showing the same icon URL loads it from disk.
        Glide.with(context).load(record.icon).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into((ImageView) holder.itemView.findViewById(R.id.iv_game_icon));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // The source is the cell position as text, e.g. "3" for the fourth cell;
                    // GameListFragment sends it as the "p" field of its click event.
                    itemListener.onItemClick(record, String.valueOf(position));
                }
            }
        });
    }
}
