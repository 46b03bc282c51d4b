/*
 * A fixed list of five level frames. Each position shows the frame for level position + 1 with a
 * label for that level, and the last label means that level and above.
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

import com.zalteto.R;
import com.zalteto.utils.DeviceUtils;

/**
 * The five level frames, each with the level that earns it.
 */
public class AvatarBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int BOX_COUNT = 5;

    private Context context;

    public AvatarBoxAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return BOX_COUNT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_avatar_box, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created; the
        // views are looked up on each bind rather than kept in the holder.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 gives level 1 and the label "Lv.1"; position 4 gives level 5 and "Lv.5+".
        int level = position + 1;
        ((ImageView) holder.itemView.findViewById(R.id.iv_box)).setImageResource(DeviceUtils.getLevelBoxResId(context, String.valueOf(level), true));
        ((TextView) holder.itemView.findViewById(R.id.tv_box_level)).setText("Lv." + level + (level == BOX_COUNT ? "+" : ""));
    }
}
