/*
 * Shows a list of time-slot strings as radio-button rows and keeps one row checked in step with
 * the static CartCheckoutFragment.selectedTimeSlot. On bind, a row is checked only when its text
 * equals that static value. A tap writes the slot into the static field, unchecks the radio
 * remembered from the previous bind or tap, checks the tapped one and forwards the position and
 * slot text to the optional listener.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.fragment.CartCheckoutFragment;
import com.alrovik.interfaces.RecyclerViewItemClickListener;

import java.util.ArrayList;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.CuisineViewHolder> {
    /**
     * Holds -1 until a row is bound as selected or tapped; it is written here but not read within
     * this class.
     */
    private int lastCheckedPosition = -1;
    /**
     * Radio last set checked, so the next tap can clear it by hand. RadioButtons in separate rows
     * are not grouped, so nothing else unchecks them.
     */
    private RadioButton checkedRadio;
    private TextView selectedTextView;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    private Activity activity;
    private ArrayList<String> slots = new ArrayList<>();

    public TimeSlotAdapter(Activity activity, ArrayList<String> slots, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.slots = slots;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;

    }

    @NonNull
    @Override
    public CuisineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CuisineViewHolder(LayoutInflater.from(activity).inflate(R.layout.checkout_time_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CuisineViewHolder holder, final int position) {
        holder.rbTitle.setText(slots.get(position));
        holder.tvTitle.setText(slots.get(position));
        // equals is called on the slot string, so a null selectedTimeSlot simply leaves every row
        // unchecked.
        if (slots.get(position).equals(CartCheckoutFragment.selectedTimeSlot)) {
            holder.rbTitle.setChecked(true);
            lastCheckedPosition = position;
            checkedRadio = holder.rbTitle;
        } else {
            holder.rbTitle.setChecked(false);
        }
        holder.rbTitle.setOnClickListener(v -> {
            // The static field is updated first, so any later rebind of these rows checks them
            // against the new choice.
            CartCheckoutFragment.selectedTimeSlot = slots.get(position);
            if (checkedRadio != null)
                checkedRadio.setChecked(false);

            ((RadioButton) v).setChecked(true);
            checkedRadio = ((RadioButton) v);
            lastCheckedPosition = position;
            // The listener is optional; with null, the selection is still stored and shown.
            if (recyclerViewItemClickListener != null)
                recyclerViewItemClickListener.onItemClick(position, slots.get(position));
        });

    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    protected class CuisineViewHolder extends RecyclerView.ViewHolder {
        private RadioButton rbTitle;
        private TextView tvTitle;

        public CuisineViewHolder(@NonNull View itemView) {
            super(itemView);

            rbTitle = itemView.findViewById(R.id.rbTitle);
            tvTitle = itemView.findViewById(R.id.tvTitle);


        }
    }
}
