/*
 * Lists saved Stripe cards and lets the user mark one as the default payment method.
 * onBindViewHolder draws each card's brand logo and masked number, then compares its
 * stripe_token_id with the default stored in MyApp's preferences to choose between a tick with a
 * Default label and a plain dot. Tapping a card builds a PaymentMethod from it, saves that as the
 * new default, rebinds every row so the tick moves, then tells recyclerViewItemClickListener. The
 * delete area of a swiped row hands the card to removeCardListener and closes the swipe.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.SavedCard;

import java.util.ArrayList;

public class SavedCardsAdapter extends RecyclerView.Adapter<SavedCardsAdapter.SavedCardViewHolder> {

    private Activity activity;
    /**
     * Replaced by the constructor's argument and held by reference, so the caller's list is the
     * one the rows read.
     */
    private ArrayList<SavedCard> savedCards = new ArrayList<>();
    /**
     * Called after a tapped card has been saved as the default.
     */
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    private int selectedSavedCard = 0;
    private int lastCheckedPosition = -1;
    private int checkedPosition = -1;
    /**
     * Called with position and card when the delete area is pressed; this adapter never removes
     * the card from savedCards itself.
     */
    private RecyclerViewItemClickListener removeCardListener;

    public SavedCardsAdapter(Activity activity, ArrayList<SavedCard> savedCards,int selectedSavedCard, RecyclerViewItemClickListener recyclerViewItemClickListener, RecyclerViewItemClickListener removeCardListener){
        this.activity = activity;
        this.savedCards = savedCards;
        this.selectedSavedCard =selectedSavedCard;
        this.recyclerViewItemClickListener=recyclerViewItemClickListener;
        this.removeCardListener = removeCardListener;
    }

    private RadioButton checkedRadio;

    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    @Override
    public SavedCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SavedCardViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_saved_card, parent, false));
    }

    @Override
    public  void onBindViewHolder(SavedCardViewHolder holder, final int position) {
        SavedCard object = savedCards.get(position);
        // A throwaway PaymentMethod carrying only type and brand, built just to look up the logo
        // resource through MyApp.paymentMethodLogo.
        PaymentMethod paymentMethod = new PaymentMethod();
        paymentMethod.type = "Stripe";
        paymentMethod.card_brand = object.card_brand;
        int logo = MyApp.getInstance().paymentMethodLogo(paymentMethod);
        holder.ivMethod.setImageResource(logo);
        // For example, a card_number of 4242 is shown as **** 4242.
        holder.tvTitle.setText("**** " + object.card_number);

        // The default is read again on every bind, so once a tap saves a new one and the list is
        // rebound, each row compares against the new value.
        PaymentMethod method = MyApp.getInstance().getMyPreferences().getDefaultPaymentMethod();
        if (method != null) {
            // A card counts as default only when the stored method's type is stripe in any case
            // and its token equals this card's; a default of any other type leaves every row with
            // the plain dot.
            if (method.type.equalsIgnoreCase("stripe") && method.stripe_token_id.equalsIgnoreCase(object.stripe_token_id)) {
                holder.ivSelect.setImageResource(R.drawable.ic_baseline_done_24_contrast_color);
                holder.tvDefault.setVisibility(View.VISIBLE);

            } else {
                holder.tvDefault.setVisibility(View.GONE);
                holder.ivSelect.setImageResource(R.drawable.dot_contrast_circle);
            }
        } else {
            holder.tvDefault.setVisibility(View.GONE);
            holder.ivSelect.setImageResource(R.drawable.dot_contrast_circle);
        }

        holder.llDelete.setOnClickListener(view -> {

            if (removeCardListener != null)
                removeCardListener.onItemClick(position, object);

            // The row is closed whether or not a listener is set.
            holder.swipeRevealLayout.close(true);

        });
    }

    @Override
    public int getItemCount() {
        return savedCards.size();
    }

    /**
     * Finds the row's views and wires the card-body tap once for each holder.
     */
    protected class SavedCardViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivMethod, ivSelect;
        private LinearLayout llCard, llDelete;
        private TextView tvTitle, tvDefault;
        private SwipeRevealLayout swipeRevealLayout;

        public SavedCardViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivSelect = itemView.findViewById(R.id.ivSelect);
            ivMethod = itemView.findViewById(R.id.ivMethod);
            llDelete = itemView.findViewById(R.id.llDelete);
            llCard = itemView.findViewById(R.id.llCard);
            tvDefault = itemView.findViewById(R.id.tvDefault);
            swipeRevealLayout = itemView.findViewById(R.id.swipeRevealLayout);

            // getLayoutPosition is read when the tap happens, so the card chosen is the one in
            // that row as it is laid out at that moment.
            llCard.setOnClickListener(view -> {
                   SavedCard savedCard = savedCards.get(getLayoutPosition());
                    // Copies the saved-card fields the default method needs; the Stripe type is
                    // what onBindViewHolder checks before ticking a row.
                    PaymentMethod method = new PaymentMethod();
                    method.type = "Stripe";
                    method.title = "**** " + savedCard.card_number;
                    method.card_number = savedCard.card_number;
                    method.card_id = savedCard.id;
                    method.stripe_customer_id = savedCard.stripe_customer_id;
                    method.stripe_token_id = savedCard.stripe_token_id;
                    method.card_brand = savedCard.card_brand;
                    method.exp_month = savedCard.exp_month;
                    method.exp_year = savedCard.exp_year;
                    method.method_logo = R.drawable.icon_visa;
                    // The stored default is what every bind reads to place the tick, so
                    // notifyDataSetChanged next rebinds all rows: the old default loses its tick
                    // and this card gains it.
                    MyApp.getInstance().getMyPreferences().saveDefaultPaymentMethod(method);
                    notifyDataSetChanged();
                    if(recyclerViewItemClickListener!=null){
                        // The listener gets the whole list rather than the single card.
                        recyclerViewItemClickListener.onItemClick(getLayoutPosition(),savedCards);
                    }

            });
        }

    }
}
