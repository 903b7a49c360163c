/*
 * Binds a list of restaurant chat summaries into rows, one per RestaurantChatMessage. Each row
 * shows the restaurant name, a formatted last-modified date, an unread badge and a logo. The
 * adapter keeps the list it was given and reads it on every bind, so changes to that list appear
 * only after the owner notifies the adapter. Row taps go to the optional click listener with the
 * position and the bound message.
 */
package com.alrovik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.RestaurantChatMessage;

import java.util.ArrayList;

public class ChatRestaurantAdapter extends RecyclerView.Adapter<ChatRestaurantAdapter.RestaurantViewHolder> {
    private ArrayList<RestaurantChatMessage> restaurantChatMessages;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;


    /**
     * The list and the listener are kept as references; the listener may be null, in which case
     * row taps do nothing.
     */
    public ChatRestaurantAdapter(ArrayList<RestaurantChatMessage> restaurantChatMessages, RecyclerViewItemClickListener itemClickListener) {
        this.restaurantChatMessages=restaurantChatMessages;
        this.recyclerViewItemClickListener=itemClickListener;
    }


    @Override
    public RestaurantViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return  new RestaurantViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_restaurant,parent,false));
    }

    @Override
    public void onBindViewHolder(ChatRestaurantAdapter.RestaurantViewHolder holder, int position) {
        RestaurantChatMessage restaurantChatMessage=restaurantChatMessages.get(position);
        holder.tvRestaurant.setText(restaurantChatMessage.restaurant_name);
        // Colons are stripped from the modified string before it is passed to
        // CommonFunctions.formatTimestamp with the pattern "EEE dd, MMM".
        holder.tvChatDate.setText(CommonFunctions.formatTimestamp(restaurantChatMessage.modified.replace(":",""),"EEE dd, MMM" ));

        // The badge container shows only for a positive count: 0 hides it, and 3 shows it with the
        // text "3". The text is set in either case, so a recycled row never keeps an old number.
        if (restaurantChatMessage.unread_count>0)
            holder.rlChatCount.setVisibility(View.VISIBLE);
        else
            holder.rlChatCount.setVisibility(View.GONE);

        holder.tvChatCount.setText(String.valueOf(restaurantChatMessage.unread_count));


        // A null or empty logo skips Glide and sets the placeholder directly. Otherwise Glide
        // loads the URL with the same drawable as placeholder and error image, so a recycled row
        // never keeps another restaurant's logo.
        if (!Validators.isNullOrEmpty(restaurantChatMessage.restaurant_logo)){
            Glide.with(holder.itemView.getContext()).load(restaurantChatMessage.restaurant_logo).placeholder(R.drawable.restaurant_logo_placeholder).error(R.drawable.restaurant_logo_placeholder).into(holder.ivRestaurant);
        }else {
            holder.ivRestaurant.setImageResource(R.drawable.restaurant_logo_placeholder);
        }
        // The lambda captures the position and message at bind time, so it reports the row as it
        // was last bound.
        holder.itemView.setOnClickListener(view -> {
            if (recyclerViewItemClickListener!=null)
                recyclerViewItemClickListener.onItemClick(position,restaurantChatMessage);
        });



    }

    @Override
    public int getItemCount() {
        return restaurantChatMessages.size();
    }

    /**
     * Looks up the five views once per inflated row, so binding does not repeat findViewById.
     */
    protected static class RestaurantViewHolder extends RecyclerView.ViewHolder{

        private TextView tvChatCount, tvChatDate, tvRestaurant;
        private CircularImageView ivRestaurant;
        private RelativeLayout rlChatCount;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            tvChatCount=itemView.findViewById(R.id.tvUnreadCount);
            tvChatDate=itemView.findViewById(R.id.tvChatDate);
            tvRestaurant=itemView.findViewById(R.id.tvRestaurant);
            rlChatCount=itemView.findViewById(R.id.rlUnreadCount);
            ivRestaurant=itemView.findViewById(R.id.ivRestaurantLogo);
        }


    }
}
