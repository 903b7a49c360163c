/*
 * Feeds a bottom mini-view list that mixes two kinds of item in one ArrayList of Object:
 * OrderHistory entries become a last-order card, and every other element is treated as a
 * RestaurantMiniSnippet cart summary. getItemViewType derives the kind from the object's class,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts both back
 * by that same type. A tap on a cart summary reports only the position, while the View link on an
 * order reports the OrderHistory. The one-argument constructor leaves the listener null, so taps
 * are then ignored.
 */
package com.alrovik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.OrderHistory;
import com.alrovik.models.RestaurantMiniSnippet;

import java.util.ArrayList;

public class SnippetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type codes; any type other than LAST_ORDER gets a cart row.
     */
    private int RESTAURANT_CART_ITEM=1;
    private int LAST_ORDER=2;
    /**
     * Each element that is not an OrderHistory has to be a RestaurantMiniSnippet, or the cast in
     * onBindViewHolder throws ClassCastException.
     */
    private ArrayList<Object> objects;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;

    public SnippetAdapter(ArrayList<Object> objects) {
        this.objects=objects;
    }

    public SnippetAdapter(ArrayList<Object> objects, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.objects=objects;
        this.recyclerViewItemClickListener=recyclerViewItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {

        // For example, a list of [snippet, order] yields types 1 and 2.
        if(objects.get(position) instanceof OrderHistory){
         return LAST_ORDER;
        }else{
            return RESTAURANT_CART_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bottom_miniview,parent,false);
        if(viewType==LAST_ORDER){
            return new LastOrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bottom_last_order,parent,false));
        }
        else {
            return new CartRestaurantViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bottom_miniview,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // The type is recomputed from the object at this position, so it matches the holder built
        // for it in onCreateViewHolder.
        if(getItemViewType(position)==RESTAURANT_CART_ITEM){
            CartRestaurantViewHolder snippetShowHolder=(CartRestaurantViewHolder) holder;
           RestaurantMiniSnippet snippet=(RestaurantMiniSnippet)objects.get(position);
           // Shows the app's currency symbol followed by snippet.total formatted with the shared
           // MyApp.df formatter.
           snippetShowHolder.tvTotal.setText(MyApp.getInstance().getCurrencySymbol()+ MyApp.df.format(snippet.total));

           snippetShowHolder.itemView.setOnClickListener(view -> {
               if(recyclerViewItemClickListener!=null){
                   // Cart taps pass null as the item, so the listener only learns the position.
                   recyclerViewItemClickListener.onItemClick(position,null);
               }
           });

        }

        if(getItemViewType(position)==LAST_ORDER){
            LastOrderViewHolder lastOrderViewHolder=(LastOrderViewHolder) holder;
            OrderHistory orderHistory=(OrderHistory) objects.get(position);
            // A null or empty order_type is labelled Dine in; delivery gives Delivery Order, and
            // pickup or any other type gives Pickup Order, each followed by the status, so type
            // PICKUP with status Preparing reads Pickup Order Preparing.
            if(!Validators.isNullOrEmpty(orderHistory.order_type)) {
                if (orderHistory.order_type.equalsIgnoreCase("delivery")) {
                    lastOrderViewHolder.tvOrderStatus.setText("Delivery Order "+ orderHistory.status);
                } else if (orderHistory.order_type.equalsIgnoreCase("pickup")) {
                    lastOrderViewHolder.tvOrderStatus.setText("Pickup Order "+ orderHistory.status);
                } else {
                    lastOrderViewHolder.tvOrderStatus.setText("Pickup Order "+ orderHistory.status);
                }
            }else {
                lastOrderViewHolder.tvOrderStatus.setText("Dine in Order " + orderHistory.status);
            }
            lastOrderViewHolder.tvRestaurant.setText(orderHistory.restaurant.restaurant_name);
            // Sets the arrival text only when a preparation value exists; the status check below
            // makes the final call on visibility.
            if (!Validators.isNullOrEmpty(orderHistory.preparation)) {
                lastOrderViewHolder.tvTime.setText("Est. arrival - " + orderHistory.preparation);
                lastOrderViewHolder.tvTime.setVisibility(View.VISIBLE);

            } else {
                lastOrderViewHolder.tvTime.setVisibility(View.GONE);
            }

            // Runs after the preparation check and overrides it: status failed hides the time even
            // when preparation is set, and status preparing shows it even when preparation is
            // empty.
            if (orderHistory.status.equalsIgnoreCase("delivered") || orderHistory.status.equalsIgnoreCase("failed")) {
                lastOrderViewHolder.tvTime.setVisibility(View.GONE);
            } else {
                lastOrderViewHolder.tvTime.setVisibility(View.VISIBLE);
            }
            lastOrderViewHolder.tvView.setText("View");

            // Only the View text gets a click listener; no listener is set on the rest of this
            // card.
            lastOrderViewHolder.tvView.setOnClickListener(view -> {
                if (recyclerViewItemClickListener != null) {
                    recyclerViewItemClickListener.onItemClick(position, orderHistory);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }


    protected static class CartRestaurantViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTotal;
        public CartRestaurantViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTotal =itemView.findViewById(R.id.tvTotal);
        }
    }


    private static class LastOrderViewHolder extends RecyclerView.ViewHolder{

        private TextView tvOrderStatus,tvRestaurant,tvView,tvTime;
        private ImageView ivRestaurant;

        public LastOrderViewHolder(@NonNull View itemView) {
            super(itemView);

            tvOrderStatus=itemView.findViewById(R.id.tvOrderStatus);
            tvRestaurant=itemView.findViewById(R.id.tvRestaurant);
            tvView=itemView.findViewById(R.id.tvView);
            tvTime=itemView.findViewById(R.id.tvTime);
            ivRestaurant=itemView.findViewById(R.id.ivRestaurantLogo);
        }
    }

}
