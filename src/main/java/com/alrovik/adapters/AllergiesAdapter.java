/*
 * Shows allergy entries as items with an icon and text. Entries whose icon is -1 act as "more" and
 * "less" toggle items rather than allergies. Binding picks the text colour, and whether to set an
 * image, from the icon value. Only toggle entries respond to taps, and their title decides which
 * of the two listeners is called.
 */
package com.alrovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.AllergyItem;

import java.util.ArrayList;

public class AllergiesAdapter extends RecyclerView.Adapter<AllergiesAdapter.AllergyViewHolder> {

    private ArrayList<AllergyItem> allergies = new ArrayList<>();
    private RecyclerViewItemClickListener moreClickListener;
    private RecyclerViewItemClickListener lessClickListener;

    public AllergiesAdapter(ArrayList<AllergyItem> allergies, RecyclerViewItemClickListener moreClickListener, RecyclerViewItemClickListener lessClickListener) {
        this.allergies = allergies;
        this.moreClickListener = moreClickListener;
        this.lessClickListener = lessClickListener;
    }

    @NonNull
    @Override
    public AllergyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AllergyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.allery_item_with_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AllergyViewHolder holder, int position) {
        AllergyItem item = allergies.get(position);
        holder.tvTitle.setText(item.title);
        // The selected state is what lets a TextView with marquee ellipsizing scroll its text.
        holder.tvTitle.setSelected(true);

        Context context = holder.itemView.getContext();

        // A positive icon is a drawable resource id and is shown with black text. An icon of -1
        // gets grey text and no image, and any other value gets black text and no image.
        if (item.icon > 0) {
            holder.ivAllergy.setImageResource(item.icon);
            holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            // an icon of -1 marks the "more"/"less" toggle entries
            if (item.icon == -1) {
                holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.dark_grey_color));
            } else {
                holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        }

        holder.view.setOnClickListener(v -> {
            // Taps on ordinary allergy entries do nothing.
            if (item.icon == -1) {
                // A title of "more" in any letter case goes to moreClickListener, and every other
                // toggle title goes to lessClickListener. Neither listener is null-checked, so
                // both must be supplied whenever toggle entries are in the list.
                if (item.title.equalsIgnoreCase("more")) {
                    moreClickListener.onItemClick(position, item);
                } else {
                    lessClickListener.onItemClick(position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return allergies.size();
    }

    protected static class AllergyViewHolder extends RecyclerView.ViewHolder {

        private View view;

        private TextView tvTitle;
        private ImageView ivAllergy;

        public AllergyViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivAllergy = itemView.findViewById(R.id.ivAllergy);
        }
    }

}
