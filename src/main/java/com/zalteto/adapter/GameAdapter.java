/*
 * Shows lists of game groups as scrolling rows of games, between an optional header view and a
 * load-more footer. Groups passed to setGames or appendGames are copied into groups, and rebuild
 * derives rows from groups, topIds and hiddenIds. Any change to those three must therefore go
 * through rebuild, while pinned ids only change where a tap goes. Binding a row inflates one tile
 * per game, loads its icon with Glide and routes its tap to one of the three listener methods.
 */
package com.zalteto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalteto.R;
import com.zalteto.model.GameItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The game centre's list: the header at position 0, one row for each group of games, and a footer
 * whose state is 0 (idle), 1 (loading) or 2 (no more pages). Hidden ids are left out, top ids form
 * the first row, pinned ids open their link and a game with disabledFlag "1" goes through
 * onGameAction.
 */
public class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_FOOTER = 2;

    public interface GameItemListener {
        void onGameClick(GameItem item, String position);

        void onGameLinkClick(GameItem item, String position);

        void onGameAction(GameItem item, String position, boolean needCheck);
    }

    private Context context;
    private View headerView;
    /**
     * The games as handed in, one inner list per group; they are kept whole so that rebuild can
     * filter them again.
     */
    private List<List<GameItem>> groups = new ArrayList<List<GameItem>>();
    /**
     * The rows derived for display. rebuild never adds an empty row, so every row has a first
     * game.
     */
    private List<List<GameItem>> rows = new ArrayList<List<GameItem>>();
    private List<String> hiddenIds = new ArrayList<String>();
    private List<String> topIds = new ArrayList<String>();
    private List<String> pinnedIds = new ArrayList<String>();
    private int footerState = 0;
    private boolean scrolling = false;
    private GameItemListener itemListener;

    public GameAdapter(Context context) {
        this.context = context;
    }

    public void addHeaderView(View view) {
        this.headerView = view;
        // Adding a header shifts every position by one, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void setItemListener(GameItemListener listener) {
        this.itemListener = listener;
    }

    public void setGames(List<List<GameItem>> data) {
        groups.clear();
        appendGames(data);
    }

    public void appendGames(List<List<GameItem>> data) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // Each group is copied, so removals here leave the caller's lists alone; an inner
                // list must not be null.
                groups.add(new ArrayList<GameItem>(data.get(i)));
            }
        }
        rebuild();
    }

    /**
     * Walks each group from the end, so removing an element does not skip the one after it. Every
     * copy of the id in every group is removed, and a group left empty stays in groups but yields
     * no row.
     */
    public void removeItem(String gameId) {
        for (int i = 0; i < groups.size(); i++) {
            List<GameItem> group = groups.get(i);
            for (int j = group.size() - 1; j >= 0; j--) {
                if (group.get(j).id != null && group.get(j).id.equals(gameId)) {
                    group.remove(j);
                }
            }
        }
        rebuild();
    }

    public boolean hasGames() {
        return !rows.isEmpty();
    }

    /**
     * The game of the first tile shown, the one the guide's box lies over; null with no rows.
     */
    public GameItem getFirstGame() {
        // Taking get(0) of the first row is safe because rebuild drops empty rows; when a top row
        // exists, this is its first game.
        return rows.isEmpty() ? null : rows.get(0).get(0);
    }

    public void setHiddenIds(List<String> ids) {
        hiddenIds = ids != null ? ids : new ArrayList<String>();
        rebuild();
    }

    public void setTopIds(List<String> ids) {
        topIds = ids != null ? ids : new ArrayList<String>();
        rebuild();
    }

    public void setPinnedIds(List<String> ids) {
        pinnedIds = ids != null ? ids : new ArrayList<String>();
        // Pinned ids change where a tap goes, not which rows exist, so a redraw without rebuild is
        // enough.
        notifyDataSetChanged();
    }

    public int getFooterState() {
        return footerState;
    }

    public void setFooterState(int state) {
        this.footerState = state;
        notifyDataSetChanged();
    }

    /**
     * A failed page leaves the footer idle, so the next reach of the end asks again.
     */
    public void onLoadFailed() {
        setFooterState(0);
    }

    /**
     * While the list moves down, icons of newly bound rows are fetched at low priority.
     */
    public void setScrolling(boolean scrolling) {
        // No redraw happens here; the flag affects only the icons of rows bound after this call.
        this.scrolling = scrolling;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Builds the top row first, in topIds order, from the first game found for each id that is not
     * hidden. Then each group becomes a row without its hidden and top games, and rows left empty
     * are dropped. For example, groups [[a, b], [c]] with topIds [c] and hiddenIds [b] give rows
     * [[c], [a]]. A top id that is also hidden shows nowhere.
     */
    private void rebuild() {
        rows.clear();
        List<GameItem> top = new ArrayList<GameItem>();
        for (int t = 0; t < topIds.size(); t++) {
            GameItem found = find(topIds.get(t));
            if (found != null && !hiddenIds.contains(found.id)) {
                top.add(found);
            }
        }
        if (!top.isEmpty()) {
            rows.add(top);
        }
        for (int i = 0; i < groups.size(); i++) {
            List<GameItem> row = new ArrayList<GameItem>();
            for (GameItem item : groups.get(i)) {
                if (!hiddenIds.contains(item.id) && !topIds.contains(item.id)) {
                    row.add(item);
                }
            }
            if (!row.isEmpty()) {
                rows.add(row);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first match, searching the groups in order; games with a null id never match.
     */
    private GameItem find(String gameId) {
        for (List<GameItem> group : groups) {
            for (GameItem item : group) {
                if (item.id != null && item.id.equals(gameId)) {
                    return item;
                }
            }
        }
        return null;
    }

    private int headerCount() {
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Counts one position for the header when it is set, one per row, and always one for the
        // footer. For example, a header with three rows gives 5: the header at 0, the rows at 1 to
        // 3 and the footer at 4.
        return headerCount() + rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_GROUP;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = headerView;
            // A View can have only one parent, so the header is detached from any earlier parent
            // before reuse. RecyclerView layout params then make it fill the list's width.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(context).inflate(R.layout.item_game_footer, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_game_group, parent, false);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_FOOTER) {
            TextView footer = holder.itemView.findViewById(R.id.tv_footer);
            // State 1 shows the loading text, 2 the no-more text, and any other value, 0 included,
            // the load-more text.
            footer.setText(footerState == 1 ? R.string.mgc_loading : footerState == 2 ? R.string.mgc_no_more : R.string.mgc_more);
        } else if (type == TYPE_GROUP) {
            // A header shifts the row index down by one.
            int row = position - headerCount();
            LinearLayout group = holder.itemView.findViewById(R.id.ll_group);
            // A recycled holder still carries the tiles of its previous row, so they are cleared
            // and rebuilt on each bind.
            group.removeAllViews();
            List<GameItem> items = rows.get(row);
            for (int i = 0; i < items.size(); i++) {
                // The position tag is the row index and the tile index; for example, "0-2" is the
                // third tile of the first row shown, which is the top row when one exists.
                group.addView(createGameView(group, items.get(i), row + "-" + i));
            }
        }
    }

    private View createGameView(ViewGroup parent, final GameItem item, final String position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        ((TextView) view.findViewById(R.id.tv_game_name)).setText(item.name);
        // Only the exact string "1" shows the lock; null or any other value keeps it hidden.
        view.findViewById(R.id.tv_game_lock).setVisibility("1".equals(item.disabledFlag) ? View.VISIBLE : View.GONE);
        // DiskCacheStrategy.ALL caches both the fetched file and the decoded image; the priority
        // is fixed when the tile is bound.
        Glide.with(context).load(item.icon).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .priority(scrolling ? Priority.LOW : Priority.NORMAL)).into((ImageView) view.findViewById(R.id.iv_game_icon));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener == null) {
                    return;
                }
                // Pinned comes before locked, so a pinned game with disabledFlag "1" still opens
                // its link. A locked game that is not pinned goes to onGameAction with needCheck
                // set to true, and every other game goes to onGameClick.
                if (pinnedIds.contains(item.id)) {
                    itemListener.onGameLinkClick(item, position);
                } else if ("1".equals(item.disabledFlag)) {
                    itemListener.onGameAction(item, position, true);
                } else {
                    itemListener.onGameClick(item, position);
                }
            }
        });
        return view;
    }
}
