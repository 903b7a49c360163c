/*
 * Lists ChatOrder entries inside a chat order snippet, one item_chat_order row each.
 * onBindViewHolder builds three lines of text from the order's restaurant name, status and
 * delivery date. A tap on a row passes its position and ChatOrder to the listener from the
 * constructor. There is a single view type, so every row uses ChatOrderViewHolder.
 */
package com.alrovik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.ChatOrder;

import java.util.ArrayList;

public class ChatOrdersAdapter extends RecyclerView.Adapter<ChatOrdersAdapter.ChatOrderViewHolder> {
    private ArrayList<ChatOrder> chatOrders;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;

    public ChatOrdersAdapter(ArrayList<ChatOrder> chatOrders, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.chatOrders = chatOrders;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @NonNull
    @Override
    public ChatOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatOrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatOrderViewHolder holder, int position) {
        ChatOrder model = chatOrders.get(position);
        // model.restaurant must be set, since its restaurant_name is read directly.
        holder.tvTitle.setText("Order from " + model.restaurant.restaurant_name);
        holder.tvOrderStatus.setText("Your order is " + model.status);
        // delivery_date is formatted as short weekday, day, short month, the literal word at, then
        // 12-hour time with an AM/PM marker, under the label Placed on.
        holder.tvOrderDate.setText("Placed on " + CommonFunctions.formatDate(model.delivery_date, "EEE dd, MMM 'at' hh:mm aa"));
        // The tap reports the position and order captured at bind time, and only when a listener
        // was given.
        holder.itemView.setOnClickListener(view -> {
            if (recyclerViewItemClickListener != null) {
                recyclerViewItemClickListener.onItemClick(position, model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chatOrders.size();
    }


    protected static class ChatOrderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvOrderDate, tvOrderStatus;

        public ChatOrderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
            this.tvOrderStatus = itemView.findViewById(R.id.tvOrderStatus);
        }
    }
}
