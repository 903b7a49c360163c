/*
 * Pages through saved payment cards in a ViewPager, one page per card, showing a masked number,
 * the holder's name and the expiry. Each page's view is itself the key returned from
 * instantiateItem. That is why isViewFromObject compares by identity and destroyItem removes that
 * same view. The Remove text reports the position and card to the listener. getItemPosition
 * returns POSITION_NONE, so the pager rebuilds every page on a data change and positions stay
 * aligned with the list.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.SavedCard;

import java.util.ArrayList;

public class SaveCardsUIViewPagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private int selectedSavedCard = 0;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    private Activity activity;

    private ArrayList<SavedCard> savedCards = new ArrayList<>();
    private int lastCheckedPosition = -1;
    private int checkedPosition = -1;

    public SaveCardsUIViewPagerAdapter(Activity activity, ArrayList<SavedCard> savedCards, int selectedSavedCard, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.savedCards = savedCards;
        this.selectedSavedCard = selectedSavedCard;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @Override
    public int getCount() {
        return savedCards.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null root, so the item root gets no layout params from the container
        // before addView attaches it.
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_saved_card_ui, null);
        final SavedCard savedCard = savedCards.get(position);
        TextView tvCardNumber = view.findViewById(R.id.tvCardNumber);
        TextView tvCardHolder = view.findViewById(R.id.tvCardHolder);
        TextView tvCardExpiry = view.findViewById(R.id.tvCardExpiry);
        TextView tvRemove = view.findViewById(R.id.tvRemove);
        // Only the stored card_number tail follows a fixed mask: "4242" displays as "**** ****
        // **** 4242".
        tvCardNumber.setText("**** **** **** " + savedCard.card_number);
        tvCardHolder.setText(savedCard.customer_name);
        // exp_month must be numeric text, or Integer.valueOf throws. It is zero-padded to two
        // digits, so "3" becomes "03" before the slash and exp_year.
        String month = String.format("%02d", Integer.valueOf(savedCard.exp_month));
        tvCardExpiry.setText(month + "/" + savedCard.exp_year);
        // position is the index this page was created for. Because every page is recreated after a
        // data change, it matches the list index again after a removal.
        tvRemove.setOnClickListener(view1 -> {
            if (recyclerViewItemClickListener != null) {
                recyclerViewItemClickListener.onItemClick(position, savedCard);
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Assumes the container is a ViewPager, and removes the view that instantiateItem returned as
     * the key.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells ViewPager that no existing page keeps its place, so
        // notifyDataSetChanged destroys and re-creates all pages, for example after a card is
        // removed.
        return POSITION_NONE;
    }
}
