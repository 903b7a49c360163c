/*
 * Lists past orders in item_recent_orders rows, showing an order number, a readable payment mode,
 * the grand total with the app currency symbol and a formatted modification time. Each bind also
 * sets a click listener that hands the bound position and OrderHistory to the listener given at
 * construction.
 */
package com.alrovik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.OrderHistory;

import java.util.ArrayList;

public class RecentOrdersAdapter extends RecyclerView.Adapter<RecentOrdersAdapter.RestaurantViewHolder> {

    private ArrayList<OrderHistory> restaurantChatMessages;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;

    public RecentOrdersAdapter(ArrayList<OrderHistory> restaurantChatMessages, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.restaurantChatMessages = restaurantChatMessages;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RestaurantViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_orders, parent, false));
    }

    @Override
    public void onBindViewHolder(final RestaurantViewHolder holder, final int position) {

        final OrderHistory orderHistory = restaurantChatMessages.get(position);
        holder.tvRestaurant.setText(orderHistory.restaurant.restaurant_name);

        holder.tvRestaurant.setText("Order #" + orderHistory.id);

        // Payment names are matched ignoring case: "stripe" shows as a card, "paypal" as PayPal,
        // "credit" or "wallet" as Credit, and any other non-empty value as cash on delivery; a
        // null or empty value leaves the label as it was.
        if (!Validators.isNullOrEmpty(orderHistory.payment_method)) {

            if (orderHistory.payment_method.equalsIgnoreCase("stripe")) {

                holder.tvPaymentMode.setText("Credit/Debit Card");

            } else if (orderHistory.payment_method.equalsIgnoreCase("paypal")) {

                holder.tvPaymentMode.setText("PayPal");

            } else if (orderHistory.payment_method.equalsIgnoreCase("credit") || orderHistory.payment_method.equalsIgnoreCase("wallet")) {

                holder.tvPaymentMode.setText("Credit");

            } else {

                holder.tvPaymentMode.setText("Cash on delivery");

            }

        }

        // Built by string concatenation: the label, the currency symbol from MyApp, then
        // order_grand_total as Java turns it into text.
        holder.tvOrderTotal.setText("Total: " + MyApp.getInstance().getCurrencySymbol() + orderHistory.order_grand_total);
        // The pattern asks for a short weekday, a two-digit day and a short month name.
        holder.tvOrderDate.setText(CommonFunctions.formatTimestampZulu(orderHistory.modified, "EEE dd, MMM"));

        holder.tvOrderId.setVisibility(View.GONE);

        // The listener is set on every bind and captures this bind's position and order, so a
        // recycled holder reports the row it now shows.
        holder.itemView.setOnClickListener(view -> {

            if (recyclerViewItemClickListener != null) {
                recyclerViewItemClickListener.onItemClick(position, orderHistory);
            }

        });

    }

    @Override
    public int getItemCount() {
        return restaurantChatMessages.size();
    }

    /**
     * Static, so holders keep no reference to the adapter and only cache the row's text views.
     */
    protected static class RestaurantViewHolder extends RecyclerView.ViewHolder {

        private TextView tvOrderId, tvOrderTotal, tvOrderDate, tvRestaurant, tvPaymentMode;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            tvOrderId = (TextView) itemView.findViewById(R.id.tvOrderNumber);
            tvOrderTotal = (TextView) itemView.findViewById(R.id.tvOrderTotal);
            tvOrderDate = (TextView) itemView.findViewById(R.id.tvOrderDate);
            tvRestaurant = (TextView) itemView.findViewById(R.id.tvRestaurant);
            tvPaymentMode = (TextView) itemView.findViewById(R.id.tvPaymentType);
        }

    }

}
