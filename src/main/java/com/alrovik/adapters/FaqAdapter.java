/*
 * Shows a mixed list of FAQ questions, FAQ categories and header rows in one RecyclerView, picking
 * a row type from each element's runtime class. getItemViewType decides the type,
 * onCreateViewHolder builds the matching holder over the same item_faq layout, and
 * onBindViewHolder casts the element back and fills the title. Every row type reports clicks
 * through the single listener with the bound position and the element at that position, so the
 * caller tells rows apart by the element's class.
 */
package com.alrovik.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.ChatCount;
import com.alrovik.models.FAQ;
import com.alrovik.models.FAQCategory;
import com.alrovik.models.Header;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; the three values must stay distinct or rows would get the wrong holder.
     */
    private int FAQ = 1;
    private int CATEGORY = 0;
    private int STATIC_OPTIONS = 2;
    private ArrayList<Object> objects;
    private ChatCount chatCount;

    private RecyclerViewItemClickListener recyclerViewItemClickListener;

    public FaqAdapter(ArrayList<Object> objects, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.objects = objects;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    /**
     * Any element that is neither an FAQ nor an FAQCategory falls to STATIC_OPTIONS, and binding
     * then casts it to Header, so the list may hold only these three classes; anything else throws
     * ClassCastException when bound.
     */
    @Override
    public int getItemViewType(int position) {
        if (objects.get(position) instanceof FAQ)
            return FAQ;
        else if (objects.get(position) instanceof FAQCategory)
            return CATEGORY;
        else
            return STATIC_OPTIONS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All three types inflate item_faq and the holders differ only in which child views they
        // look up, so a header row needs the unread badge views present in that layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faq, parent, false);
        if (viewType == FAQ)
            return new FaqAdapter.FaqViewHolder(view);
        else if (viewType == CATEGORY)
            return new FaqAdapter.FaqCategoryViewHolder(view);
        else
            return new StaticOptionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (getItemViewType(position) == FAQ){
            FaqAdapter.FaqViewHolder viewHolder = (FaqAdapter.FaqViewHolder) holder;
            FAQ faq = (FAQ) objects.get(position);
            viewHolder.tvTitle.setText(faq.question);
            // The lambda captures the position passed to this bind and reads the element at that
            // index only when clicked, so it reports that index even if the list has changed since
            // without a rebind.
            viewHolder.itemView.setOnClickListener(v -> {
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, objects.get(position));
            });
        }
        if (getItemViewType(position) == CATEGORY) {
            FaqAdapter.FaqCategoryViewHolder viewHolder = (FaqAdapter.FaqCategoryViewHolder) holder;
            FAQCategory category = (FAQCategory) objects.get(position);
            viewHolder.tvTitle.setText(category.name);
            viewHolder.itemView.setOnClickListener(v -> {
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, objects.get(position));
            });
        }
        if (getItemViewType(position) == STATIC_OPTIONS) {
            StaticOptionsViewHolder viewHolder = (StaticOptionsViewHolder) holder;
            Header header = (Header) objects.get(position);
            viewHolder.tvTitle.setText(header.title);

            // Holders are recycled, so the badge is hidden explicitly for a zero or negative
            // count; a count of 3 shows "3", while a count of 0 hides the whole badge layout.
            if (header.count > 0) {
                viewHolder.rlUnreadChatCount.setVisibility(View.VISIBLE);
                viewHolder.tvUnreadChatCount.setText(String.valueOf(header.count));
            } else
                viewHolder.rlUnreadChatCount.setVisibility(View.GONE);

            viewHolder.itemView.setOnClickListener(v -> {
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, objects.get(position));
            });
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    private class StaticOptionsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvUnreadChatCount;
        private RelativeLayout rlUnreadChatCount;

        public StaticOptionsViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            rlUnreadChatCount = (RelativeLayout) itemView.findViewById(R.id.rlUnreadCount);
            tvUnreadChatCount = (TextView) itemView.findViewById(R.id.tvUnreadCount);
        }
    }

    protected static class FaqCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public FaqCategoryViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        }
    }

    protected static class FaqViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public FaqViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        }
    }
}
