/*
 * Lists countries in rows, enlarging and bolding the row whose short name matches selectedCountry
 * and showing a different image for it. selectedCountry is public and is set both by the
 * constructor and by a row tap. A tap also forwards the view, position and country to the click
 * listener. Dividers separate the rows, with none after the last row.
 */
package com.alrovik.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerItemViewClickListener;
import com.alrovik.models.Country;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    private ArrayList<Country> countries;
    private RecyclerItemViewClickListener recyclerViewItemClickListener;

    /**
     * Holds a short country name that is compared case-insensitively against Country.smallName;
     * null means no row is highlighted.
     */
    public String selectedCountry=null;

    public CountryAdapter(ArrayList<Country> countries, String selectedCountry,RecyclerItemViewClickListener recyclerViewItemClickListener) {
        this.countries=countries;
        this.selectedCountry=selectedCountry;
        this.recyclerViewItemClickListener=recyclerViewItemClickListener;
    }


    @Override
    public CountryViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return  new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country,parent,false));
    }

    @Override
    public void onBindViewHolder(CountryAdapter.CountryViewHolder holder, int position) {
        final Country country=countries.get(position);
        holder.tvCountry.setText(country.name);

        // Example: with selectedCountry "ab", a country whose smallName is "AB" gets full scale,
        // bold text and its selectedImage.
        if (selectedCountry!=null&&country.smallName.equalsIgnoreCase(selectedCountry)){
            holder.llCountry.setScaleX(1.0f);
            holder.llCountry.setScaleY(1.0f);
            holder.tvCountry.setTypeface(holder.tvCountry.getTypeface(),Typeface.BOLD);

            // A value of zero or less means no drawable, so the image view is hidden rather than
            // showing a stale image from a recycled row.
            if (country.selectedImage>0){
                holder.ivCountry.setImageResource(country.selectedImage);
                holder.ivCountry.setVisibility(View.VISIBLE );
            }else{
                holder.ivCountry.setVisibility(View.GONE );
            }
        }else{
            // Unselected rows shrink to 75% in both directions and use the regular image, with the
            // same zero-or-less rule for hiding it.
            holder.llCountry.setScaleX(0.75f);
            holder.llCountry.setScaleY(0.75f);
            holder.tvCountry.setTypeface(holder.tvCountry.getTypeface(),Typeface.NORMAL);

            if (country.image>0){
                holder.ivCountry.setImageResource(country.image);
                holder.ivCountry.setVisibility(View.VISIBLE );
            }else {
                holder.ivCountry.setVisibility(View.GONE );
            }
        }

        // The tap records the choice but does not rebind any rows, so the highlighting changes
        // only when the adapter is refreshed.
        holder.llCountry.setOnClickListener(view -> {
            selectedCountry=country.smallName;
            recyclerViewItemClickListener.onItemClick(view, position, country);
        });


        // The divider view is hidden only at the final position and restored elsewhere, because
        // recycled rows may have had it hidden.
        if (position==countries.size()-1){
            holder.view.setVisibility(View.GONE);
        }else{
            holder.view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    protected static class CountryViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout llCountry;
        private TextView tvCountry;
        private ImageView ivCountry;
        private View view;

        public CountryViewHolder(View itemView) {
            super(itemView);
            llCountry=itemView.findViewById(R.id.llCountry);
            tvCountry=itemView.findViewById(R.id.tvCountry);
            ivCountry=itemView.findViewById(R.id.ivCountryMap);
            view=itemView.findViewById(R.id.view);
        }
    }
}
