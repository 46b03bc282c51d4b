/*
 * A grid of avatar images built from a list of drawable ids; a tap reports the tapped item's
 * one-based index to the listener. The list is kept as given, so it must not be null, and later
 * changes to it show only after a notify call.
 */
package com.zalteto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteto.R;

import java.util.List;

/**
 * The avatars to choose from; a tap hands the avatar's index (1 to 8) to the listener.
 */
public class AvatarGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface AvatarSelectListener {
        void onAvatarSelected(int index);
    }

    private Context context;
    private List<Integer> avatars;
    private AvatarSelectListener listener;

    public AvatarGridAdapter(Context context, List<Integer> avatars, AvatarSelectListener listener) {
        this.context = context;
        this.avatars = avatars;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return avatars.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_avatar, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((ImageView) holder.itemView.findViewById(R.id.iv_avatar_item)).setImageResource(avatars.get(position));
        // The click listener is set again on each bind, so a recycled view reports its current
        // position; for example, position 2 reports 3. With no listener, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarSelected(position + 1);
                }
            }
        });
    }
}
