/*
 * Binds a list of PatternItem objects to RecyclerView rows. Each row is inflated from row_pattern,
 * its image and name views are found once in Holder, and onBindViewHolder fills them from the item
 * at that position.
 */
package com.ixrorio.sanddraw;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brogrammer.sanddraw.R;

import java.util.ArrayList;

/**
 * One row per pattern, showing its image and name.
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.Holder> {

    /**
     * This is the caller's list itself, not a copy, and it is read on every count and bind.
     */
    private final ArrayList<PatternItem> patterns;

    public PatternAdapter(ArrayList<PatternItem> patterns) {
        this.patterns = patterns;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent to get its layout params but not attached, because RecyclerView
        // attaches the row itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pattern, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PatternItem item = patterns.get(position);
        holder.image.setImageResource(item.image);
        holder.name.setText(item.name);
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.patternImage);
            name = itemView.findViewById(R.id.patternName);
        }
    }
}
