/*
 * Shows time slots as rows of a name and a check icon, marking each row whose name matches the
 * preselected slot, and passes row taps with their position and slot to a listener. The activity
 * supplies the inflater, the list supplies the row count and text, and the preselected slot is
 * fixed at construction.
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
import com.alrovik.models.TimeSlot;

import java.util.ArrayList;

public class ShowTimeAdapter extends RecyclerView.Adapter<ShowTimeAdapter.ViewHolder> {

    private Activity activity;
    /**
     * The constructor replaces this initial list, so a null argument makes getItemCount and
     * binding throw.
     */
    private ArrayList<TimeSlot> deliveryList = new ArrayList<>();
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    /**
     * May be null, in which case no row shows the check icon.
     */
    private TimeSlot selectedTimeSlot;

    public ShowTimeAdapter(Activity activity, TimeSlot selectedTimeSlot, ArrayList<TimeSlot> deliveryList, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.deliveryList = deliveryList;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
        this.selectedTimeSlot=selectedTimeSlot;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.show_time_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShowTimeAdapter.ViewHolder holder,  int position) {

        // a recycled row still holds the listener of the position it showed before
        holder.rlTimeSlots.setOnClickListener(null);
        // Names compare ignoring case, so a slot named "morning" marks a row named "Morning", and
        // every row with a matching name is marked; each row's name must be non-null.
        if (selectedTimeSlot !=null && deliveryList.get(position).name.equalsIgnoreCase(selectedTimeSlot.name)) {
            holder.rlTimeSlots.performClick();
            holder.ivSelected.setVisibility(View.VISIBLE);
        }else{
            // Reset is needed because a recycled row may still show the icon; INVISIBLE keeps the
            // icon's space so the layout does not shift.
            holder.ivSelected.setVisibility(View.INVISIBLE);
        }
        holder.textView.setText(deliveryList.get(position).name);

        //call on item click listeners to rlTimeslot view

        holder.rlTimeSlots.setOnClickListener(view -> {

            // With no listener, taps do nothing.
            if (recyclerViewItemClickListener != null) {

                // Reports the position captured when this row was bound.
                recyclerViewItemClickListener.onItemClick(position, deliveryList.get(position));

            }
        });
    }

    @Override
    public int getItemCount() {
        return deliveryList.size();
    }

    /**
     * Looks up the row's three views once per inflated row, for reuse on each rebind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private RelativeLayout rlTimeSlots;
        private ImageView ivSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tvTime);
            rlTimeSlots = itemView.findViewById(R.id.rlTime);
            ivSelected = itemView.findViewById(R.id.ivSelectedTime);
        }
    }
}
