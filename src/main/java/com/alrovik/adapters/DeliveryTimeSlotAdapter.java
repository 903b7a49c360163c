/*
 * Shows delivery time slots as radio buttons in a RecyclerView and keeps one checked. The selected
 * slot id comes from the constructor. Binding checks the row whose id matches it. A click stores
 * the new id, unchecks the button remembered from before, and passes the position and slot to the
 * listener.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.TimeSlot;

import java.util.ArrayList;

public class DeliveryTimeSlotAdapter extends RecyclerView.Adapter<DeliveryTimeSlotAdapter.CuisineViewHolder> {
    private ArrayList<TimeSlot> timeSlots = new ArrayList<>();
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    private Activity activity;
    /**
     * Holds a slot id, not a list position. The value 0 means nothing is selected, so a slot whose
     * id is 0 is never checked when bound.
     */
    private int selectedCuisine = 0;
    private int lastCheckedPosition = -1;
    /**
     * The button last checked by binding or by a click. Each click unchecks it, so only one button
     * appears checked.
     */
    private RadioButton checkedRadio;
    private int checkedPosition = -1;

    public DeliveryTimeSlotAdapter(Activity activity, ArrayList<TimeSlot> timeSlots, int selectedCuisine, RecyclerViewItemClickListener itemClickListener) {
        this.activity = activity;
        this.timeSlots = timeSlots;
        this.selectedCuisine = selectedCuisine;
        this.recyclerViewItemClickListener = itemClickListener;
    }

    @Override
    public CuisineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CuisineViewHolder(LayoutInflater.from(activity).inflate(R.layout.delivery_time_slot_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CuisineViewHolder holder, int position) {
        final TimeSlot timeSlot = timeSlots.get(position);

        holder.rbTitle.setText(timeSlot.name);
        // For example, with selectedCuisine 5, only the row whose slot id is 5 gets checked. Other
        // rows are unchecked explicitly because reused holders keep their previous checked state.
        if (selectedCuisine != 0 && timeSlot.id == selectedCuisine) {
            holder.rbTitle.setChecked(true);
            checkedRadio = holder.rbTitle;
        } else {
            holder.rbTitle.setChecked(false);
        }

        // The RadioButton checks itself when clicked, so this handler only clears the previous
        // one. The position and slot it uses are the ones captured when this row was bound.
        holder.rbTitle.setOnClickListener(view -> {
            selectedCuisine = timeSlot.id;
            if (checkedRadio != null) {
                checkedRadio.setChecked(false);
            }
            checkedRadio = (RadioButton) view;
            lastCheckedPosition = position;
            if (recyclerViewItemClickListener != null) {
                recyclerViewItemClickListener.onItemClick(position,timeSlot);
            }
        });


    }

    @Override
    public int getItemCount() {
        return timeSlots.size();
    }

    protected  class CuisineViewHolder extends RecyclerView.ViewHolder {
        private RadioButton rbTitle;
        public CuisineViewHolder(View itemView) {
            super(itemView);
            rbTitle = itemView.findViewById(R.id.rbTitle);
        }
    }
}
