/*
 * Shows sub-addons as tappable cards with a name and a formatted price. A card is coloured with
 * the primary colour and white text when its Addon is selected, and light grey with black text
 * otherwise. Taps are only forwarded to the listener with the position and the Addon. The adapter
 * never changes the selected flag itself, so the caller must update it and refresh this adapter
 * for the colour to change.
 */
package com.alrovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.DineinModels.Addon;

import java.util.ArrayList;

public class DineInSubAddonAdapter extends RecyclerView.Adapter<DineInSubAddonAdapter.ViewHolder> {
    private final ArrayList<Addon> subAddons;

    private final RecyclerViewItemClickListener itemClickListener;

    public DineInSubAddonAdapter(ArrayList<Addon> subAddons,
                                 RecyclerViewItemClickListener itemClickListener) {
        this.subAddons = subAddons;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subaddon, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Addon addon = subAddons.get(position);
        Context context = holder.itemView.getContext();
        holder.tvSubAddon.setText(addon.name);
        // The price is formatted with the app-wide MyApp.df formatter and prefixed with the
        // currency symbol.
        holder.tvPrice.setText(MyApp.getInstance().getCurrencySymbol() + MyApp.df.format(addon.price));

        // Both branches set the card and both text colours, so a recycled card does not keep the
        // previous row's selected look.
        if (addon.selected){
            holder.cvSubAddon.setCardBackgroundColor(ContextCompat.getColor(context,R.color.restaurant_primary));
            holder.tvSubAddon.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.tvPrice.setTextColor(ContextCompat.getColor(context,R.color.white));
        }else {
            holder.cvSubAddon.setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.light_grey));
            holder.tvSubAddon.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.tvPrice.setTextColor(ContextCompat.getColor(context,R.color.black));
        }

        holder.cvSubAddon.setOnClickListener(view -> {
            // When the listener is null, a tap on the card does nothing.
            if (itemClickListener != null)
                itemClickListener.onItemClick(position, addon);
        });

    }

    @Override
    public int getItemCount() {
        return subAddons.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSubAddon,tvPrice;
        private CardView cvSubAddon;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSubAddon = itemView.findViewById(R.id.tvSubAddon);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            cvSubAddon = itemView.findViewById(R.id.cvSubAddon);
        }
    }

}
