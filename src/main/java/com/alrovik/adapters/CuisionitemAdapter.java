/*
 * Renders cuisine chips that toggle between selected and unselected colours, keeping each
 * Cuisine's isSelected flag and a shared count of selections. The count lives in the static
 * CuisineBottomSheetFragment.selectedCuisineCount. It must match the flags of the list passed in,
 * because this adapter only increments and decrements it. Selection is capped at five, and each
 * accepted toggle rebinds all rows and informs the optional listener.
 */
package com.alrovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.fragment.CuisineBottomSheetFragment;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Cuisine;
import com.alrovik.utils.ToastUtils;

import java.util.ArrayList;

public class CuisionitemAdapter extends RecyclerView.Adapter<CuisionitemAdapter.CuisionViewHolder> {
    private ArrayList<Cuisine> cuisineArrayList;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    /**
     * Used to resolve colours and to show the limit toast.
     */
    private Context activity;

    public CuisionitemAdapter(Context context, ArrayList<Cuisine> cuisineArrayList, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity=context;
        this.cuisineArrayList=cuisineArrayList;
        this.recyclerViewItemClickListener=recyclerViewItemClickListener;
    }

    @Override
    public CuisionViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return  new CuisionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cuisine_item,parent,false));
    }

    @Override
    public void onBindViewHolder(CuisionitemAdapter.CuisionViewHolder holder, int position) {
        final Cuisine cuisine=cuisineArrayList.get(position);

        // Selected chips get white text on black and the others the reverse. Both branches set the
        // colours, so recycled chips do not keep their previous state.
        if (cuisine.isSelected){
            holder.tvCuision.setTextColor(ContextCompat.getColor(activity, R.color.white));
            holder.cvCuision.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.black));
        }else {
            holder.tvCuision.setTextColor(ContextCompat.getColor(activity, R.color.black));
            holder.cvCuision.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        }
        holder.tvCuision.setText(cuisine.cuisine_name);

        holder.cvCuision.setOnClickListener(view -> {
            if (!cuisine.isSelected){
                // Example: with four selected, a tap on an unselected chip raises the count to
                // five. With five selected, a further tap only shows the toast and changes no flag
                // or count.
                if (CuisineBottomSheetFragment.selectedCuisineCount>=5){
                    ToastUtils.makeToast(activity,"You can not select more then 5 cuisions");
                }else{
                    CuisineBottomSheetFragment.selectedCuisineCount++;
                    cuisine.isSelected=true;
                    notifyDataSetChanged();
                    if (recyclerViewItemClickListener!=null)
                        recyclerViewItemClickListener.onItemClick(position,cuisine);
                }
            }else{
                // Deselecting always lowers the count and is never blocked by the limit.
                CuisineBottomSheetFragment.selectedCuisineCount--;
                cuisine.isSelected=false;
                notifyDataSetChanged();
                if (recyclerViewItemClickListener!=null)
                    recyclerViewItemClickListener.onItemClick(position,cuisine);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cuisineArrayList.size();
    }

    public class CuisionViewHolder extends RecyclerView.ViewHolder{

        private TextView tvCuision;
        private CardView cvCuision;

        public CuisionViewHolder(View itemView) {
            super(itemView);
            this.tvCuision=itemView.findViewById(R.id.tvCuisine);
            this.cvCuision=itemView.findViewById(R.id.cvCuisine);
        }
    }
}
