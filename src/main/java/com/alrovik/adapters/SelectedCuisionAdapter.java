/*
 * Shows each chosen cuisine by name with a remove icon. Pressing remove first lowers the static
 * CuisineBottomSheetFragment.selectedCuisineCount and then passes the position and cuisine to
 * itemSelectListener. The adapter does not delete from selectedlist, so the caller keeps that list
 * and the shared counter in step.
 */
package com.alrovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.fragment.CuisineBottomSheetFragment;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Cuisine;

import java.util.ArrayList;

public class SelectedCuisionAdapter extends RecyclerView.Adapter<SelectedCuisionAdapter.RemoveCusionHolder> {

    private Context context;
    /**
     * Held by reference; removals happen in the caller that receives the listener callback.
     */
    private ArrayList<Cuisine>selectedlist;
    private RecyclerViewItemClickListener itemSelectListener;

    public SelectedCuisionAdapter(Context context, ArrayList<Cuisine> selectedlist, RecyclerViewItemClickListener itemClickListener) {
        this.context=context;
        this.selectedlist=selectedlist;
        this.itemSelectListener=itemClickListener;
    }

    @NonNull
    @Override
    public RemoveCusionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new  RemoveCusionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cuision_remove_items,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RemoveCusionHolder holder, int position) {

        Cuisine cuisine=selectedlist.get(position);
        holder.tvCuision.setText(cuisine.cuisine_name);

        holder.ivRemoveitem.setOnClickListener(view -> {
            // Decremented on every tap, whether or not a listener is set.
            CuisineBottomSheetFragment.selectedCuisineCount --;
            if(itemSelectListener!=null){

                itemSelectListener.onItemClick(position,cuisine);
            }
        });
    }

    @Override
    public int getItemCount() {
        return selectedlist.size();
    }

    public class RemoveCusionHolder extends RecyclerView.ViewHolder {

        private ImageView ivRemoveitem;
        private TextView tvCuision;

        public RemoveCusionHolder(@NonNull View itemView) {
            super(itemView);
            ivRemoveitem=itemView.findViewById(R.id.ivRemove);
            tvCuision =itemView.findViewById(R.id.tvSelectedCuisine);
        }
    }
}
