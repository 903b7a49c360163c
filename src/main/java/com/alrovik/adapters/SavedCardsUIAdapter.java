/*
 * Shows saved cards as tiles with masked number, holder name and expiry, each with a remove
 * action. Tile width is set when a row is created, from the width of the RecyclerView passed in,
 * so that list needs to be laid out already for the tiles to get a nonzero width. Remove taps go
 * to recyclerViewItemClickListener with the position and card, and the adapter does not edit
 * savedCards itself.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.SavedCard;

import java.util.ArrayList;

public class SavedCardsUIAdapter extends RecyclerView.Adapter<SavedCardsUIAdapter.SavedCardViewHolder> {

    private Activity activity;
    private ArrayList<SavedCard> savedCards = new ArrayList<>();
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    private int selectedSavedCard = 0;
    private int lastCheckedPosition = -1;
    private int checkedPosition = -1;
    /**
     * Held only so its width can be read when rows are created.
     */
    private RecyclerView recyclerView;

    public SavedCardsUIAdapter( Activity activity, ArrayList<SavedCard> savedCards, RecyclerView recyclerView,int selectedSavedCard, RecyclerViewItemClickListener recyclerViewItemClickListener){
        this.activity = activity;
        this.savedCards = savedCards;
        this.selectedSavedCard =selectedSavedCard;
        this.recyclerViewItemClickListener=recyclerViewItemClickListener;
        this.recyclerView=recyclerView;
    }

    private RadioButton checkedRadio;

    @Override
    public SavedCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view= LayoutInflater.from(activity).inflate(R.layout.item_saved_card_ui, parent, false);


        // Each card takes 80% of the list width
        int parentWidth = recyclerView.getWidth();

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // For example, a 1000 px list gives 800 px tiles; the int cast truncates, so a 1001 px
        // list also gives 800.
        layoutParams.width = (int) (parentWidth * 0.8);
        view.setLayoutParams(layoutParams);


        return new SavedCardViewHolder(view);
    }

    @Override
    public  void onBindViewHolder(SavedCardViewHolder holder, final int position) {
        SavedCard object = savedCards.get(position);
        holder.tvCardNumber.setText("**** " + object.card_number);
        holder.tvCardHolder.setText(object.customer_name);
        // The month is zero-padded to two digits and joined to the year as stored, so exp_month 3
        // and exp_year 27 give 03/27.
        String text=String.format("%02d", Integer.valueOf(object.exp_month)) + "/" + object.exp_year;
        holder.tvCardExpiry.setText(text);

        // Only the remove text is clickable; the listener gets the position and card and decides
        // what removal does.
        holder.tvRemove.setOnClickListener(view -> {
            if(recyclerViewItemClickListener!=null){
                recyclerViewItemClickListener.onItemClick(position, object);

            }
        });
    }

    @Override
    public int getItemCount() {
        return savedCards.size();
    }

    protected class SavedCardViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCardNumber;
        private ImageView ivSelect;
        private TextView tvCardExpiry, tvCardHolder;

        private TextView tvRemove;

        public SavedCardViewHolder(View itemView) {
            super(itemView);

            tvCardNumber = itemView.findViewById(R.id.tvCardNumber);
            ivSelect = itemView.findViewById(R.id.ivSelect);
            tvCardExpiry = itemView.findViewById(R.id.tvCardExpiry);
            tvCardHolder = itemView.findViewById(R.id.tvCardHolder);
            tvRemove= itemView.findViewById(R.id.tvRemove);
        }

    }
}
