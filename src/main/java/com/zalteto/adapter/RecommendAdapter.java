/*
 * Fills a grid of GameItem cells for an AdapterView, using the shared item layout with name and
 * icon, and passes taps on to the listener with the item and its position. The list given to the
 * constructor is kept as is and must not be null, since getCount calls size on it.
 */
package com.zalteto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalteto.R;
import com.zalteto.model.GameItem;

import java.util.List;

/**
 * The grid of recommended games in the exit dialog.
 */
public class RecommendAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(GameItem item, int position);
    }

    private Context context;
    private List<GameItem> games;
    private OnItemClickListener listener;

    public RecommendAdapter(Context context, List<GameItem> games) {
        this.context = context;
        this.games = games;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same item only while the list keeps
        // its order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is refilled; a new view is inflated only when none is given.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        final GameItem item = games.get(position);
        ((TextView) view.findViewById(R.id.tv_game_name)).setText(item.name);
        view.findViewById(R.id.tv_game_lock).setVisibility(View.GONE);
        Glide.with(context).load(item.icon).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into((ImageView) view.findViewById(R.id.iv_game_icon));
        // The click listener is replaced on every call, so a recycled view always reports its
        // current item and position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setOnItemClickListener is dropped.
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        return view;
    }
}
