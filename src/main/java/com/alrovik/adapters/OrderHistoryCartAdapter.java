/*
 * Lists the lines of one cart in order_history_item_cart_item rows: name, quantity, optional
 * add-on text and an optional price. The list passed in is kept by reference, so a caller that
 * refills it and notifies the adapter changes the rows. Item ids come from each line's id, for
 * callers that turn on stable ids.
 */
package com.alrovik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.Validators;
import com.alrovik.models.HistoryCart;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderHistoryCartAdapter extends RecyclerView.Adapter<OrderHistoryCartAdapter.CartItemViewHolder> {
    private ArrayList<HistoryCart> carts;
    /**
     * False with the one-argument constructor; the price text is still set but stays hidden.
     */
    private boolean showPrice = false;
    private DecimalFormat df_2 = new DecimalFormat("#.##");

    public OrderHistoryCartAdapter(ArrayList<HistoryCart> carts) {
        this.carts = carts;
    }

    public OrderHistoryCartAdapter(ArrayList<HistoryCart> carts, boolean showPrice) {
        this.carts = carts;
        this.showPrice = showPrice;
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CartItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_item_cart_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CartItemViewHolder holder, int position) {
        HistoryCart cart = carts.get(position);
        holder.tvName.setText(cart.menu_name);
        holder.tvCount.setText(String.valueOf(cart.quantity));
        // Hidden first, so a recycled row never keeps an earlier line's add-on text.
        holder.tvSubAddon.setVisibility(View.GONE);
        if (!Validators.isNullOrEmpty(cart.subaddons_name)) {
            // Drops one trailing comma and puts the currency symbol after each "( ": with "$", the
            // text "Cheese ( 1.50)," becomes "Cheese ($1.50)".
            holder.tvSubAddon.setText(cart.subaddons_name.replaceAll(",$", "").replace("( ", "(" + MyApp.getInstance().getCurrencySymbol()));
            holder.tvSubAddon.setVisibility(View.VISIBLE);
        }

        if (showPrice) {
            holder.tvPrice.setVisibility(View.VISIBLE);
        } else
            holder.tvPrice.setVisibility(View.GONE);

        // The price text is set whether or not it is visible.
        holder.tvPrice.setText(String.format("%s%s", MyApp.getInstance().getCurrencySymbol(), MyApp.df.format(cart.total_price)));
    }

    @Override
    public int getItemCount() {
        return carts.size();
    }

    @Override
    public long getItemId(int position) {
        // The cart line id serves as the stable id, so ids need to be unique within one list.
        return carts.get(position).id;
    }

    protected class CartItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCount;
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvSubAddon;

        public CartItemViewHolder(View itemView) {
            super(itemView);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvName = itemView.findViewById(R.id.tvName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvSubAddon = itemView.findViewById(R.id.tvSubAddon);
        }
    }
}
