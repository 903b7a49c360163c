/*
 * Lists country names and shows a tick beside the one equal to selectedCountry, ignoring case.
 * Tapping a row reports its position and name to itemClickListener. selectedCountry is set only by
 * the constructor, so a tap does not move the tick by itself.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;

import java.util.ArrayList;

public class SelectCountryAdapter extends RecyclerView.Adapter<SelectCountryAdapter.ViewHolder>  {

    private Activity activity;
    private ArrayList<String>countries;
    /**
     * May be null, in which case no row is ticked.
     */
    private String selectedCountry;
    private RecyclerViewItemClickListener itemClickListener;

    public SelectCountryAdapter(Activity activity, ArrayList<String> countries, String selectedCountry, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.countries = countries;
        this.selectedCountry = selectedCountry;
        this.itemClickListener=recyclerViewItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.country_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvCountryName.setText(countries.get(position));
        if (selectedCountry !=null && countries.get(position).equalsIgnoreCase(selectedCountry)) {
            holder.ivSelected.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the tick's space, so names stay aligned whether or
            // not a row is ticked.
            holder.ivSelected.setVisibility(View.INVISIBLE);
        }

        holder.rlCountries.setOnClickListener(view -> {
            if(itemClickListener!=null){
                // The item object passed on is the country name string itself.
                itemClickListener.onItemClick(position,countries.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{


        private TextView tvCountryName;

        private ImageView ivSelected;

        private RelativeLayout rlCountries;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCountryName=itemView.findViewById(R.id.tvCountryName);
            ivSelected=itemView.findViewById(R.id.ivSelectedCountry);
            rlCountries=itemView.findViewById(R.id.rlCountries);
        }
    }
}
