/*
 * Binds a list of step names to a row of indicator items, each with a dot, a connecting line and a
 * text label. Two public fields control the look: activePosition counts how many leading items are
 * drawn as reached, and showText decides whether labels are visible. Callers set these fields and
 * then call notifyDataSetChanged. The list is kept by reference, so changes the owner makes to it
 * appear after a refresh.
 */
package com.alrovik.indicator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;

import java.util.ArrayList;

public class IndicatorRecyclerAdapter extends RecyclerView.Adapter<IndicatorRecyclerAdapter.IndicatorViewHolder> {

    private ArrayList<String> names;
    /**
     * Holds the number of items marked as reached, not a zero-based index. With 2, positions 0 and
     * 1 use the primary colour and the selected dot.
     */
    public int activePosition = 0;
    public boolean showText = false;

    public IndicatorRecyclerAdapter(ArrayList<String> names) {
        this.names = names;
    }

    @NonNull
    @Override
    public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IndicatorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.indicator_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IndicatorViewHolder holder, int position) {
        String name = names.get(position);

        if(showText && name != null && !name.isEmpty()) {
            holder.tvText.setText(name);
            holder.tvText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so items with and without text
            // keep the same height.
            holder.tvText.setVisibility(View.INVISIBLE);
        }

        // position <= activePosition - 1 is the same as position < activePosition. With 0, no item
        // is highlighted, and with a value equal to the item count, every item is.
        if(position <= activePosition - 1) {
            holder.tvText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.restaurant_primary));
            holder.vLine.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.restaurant_primary));
            holder.vDot.setBackgroundResource(R.drawable.indicator_selected);
        } else {
            holder.tvText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.dark_grey_color));
            holder.vLine.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.dark_grey_color));
            holder.vDot.setBackgroundResource(R.drawable.indicator_unselected);
        }
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    protected static class IndicatorViewHolder extends RecyclerView.ViewHolder {

        private View vDot, vLine;
        private TextView tvText;

        public IndicatorViewHolder(@NonNull View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.tvText);
            vDot = itemView.findViewById(R.id.dot);
            vLine = itemView.findViewById(R.id.line);
        }
    }
}
