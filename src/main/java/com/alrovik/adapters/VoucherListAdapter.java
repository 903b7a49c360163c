/*
 * Lists vouchers of two unrelated model types in a single row layout, so the list is typed as
 * Object. onBindViewHolder branches on the runtime class. A RestaurantVoucher shows its code and
 * message, while a DineinVoucherList shows its code with the message hidden. In both cases,
 * tapping Apply hands the row position and the original object back to the listener, which must
 * cast it itself.
 */
package com.alrovik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.DineinModels.DineinVoucherList;
import com.alrovik.models.RestaurantVoucher;

import java.util.ArrayList;

public class VoucherListAdapter extends RecyclerView.Adapter<VoucherListAdapter.AddressViewHolder> {
    /**
     * Expected to hold RestaurantVoucher or DineinVoucherList objects; the count comes straight
     * from this list.
     */
    ArrayList<Object> vouchers;
    RecyclerViewItemClickListener recyclerViewItemClickListener;

    public VoucherListAdapter(ArrayList<Object> vouchers, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.vouchers = vouchers;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voucher, parent, false);
        return new AddressViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {

        // Objects of neither type get no text and no click handler bound.
        if (vouchers.get(position) instanceof RestaurantVoucher) {
            RestaurantVoucher voucher = (RestaurantVoucher) vouchers.get(position);
            holder.tvCode.setText(voucher.voucher_code);
            holder.tvMessage.setText(voucher.voucher_message);
            holder.tvApply.setOnClickListener(v -> {
                if (recyclerViewItemClickListener != null) {
                    // The position captured at bind time is used, along with the object at that
                    // index when the tap happens.
                    recyclerViewItemClickListener.onItemClick(position, vouchers.get(position));
                }
            });
        } else if (vouchers.get(position) instanceof DineinVoucherList) {
            DineinVoucherList voucher = (DineinVoucherList) vouchers.get(position);
            holder.tvCode.setText(voucher.voucher_code);
            // The dine-in model has no message to show, so the view is collapsed rather than left
            // blank.
            holder.tvMessage.setVisibility(View.GONE);
            holder.tvApply.setOnClickListener(v -> {
                if (recyclerViewItemClickListener != null) {
                    recyclerViewItemClickListener.onItemClick(position, vouchers.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCode, tvMessage, tvApply;

        public AddressViewHolder(View itemView) {
            super(itemView);
            tvCode = itemView.findViewById(R.id.tvCode);
            tvMessage= itemView.findViewById(R.id.tvMessage);
            tvApply = itemView.findViewById(R.id.tvApply);
        }
    }
}
