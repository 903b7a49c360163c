/*
 * Lists saved addresses one row each, showing the title, the flat number with the address, and the
 * postcode, and reports taps to a listener. Each holder sets its click handler once, when it is
 * created. Every tap therefore looks up the address at the row's current layout position rather
 * than an address captured at bind time.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Address;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    Activity activity;
    ArrayList<Address> addresses;
    RecyclerViewItemClickListener recyclerViewItemClickListener;

    public AddressAdapter(Activity activity, ArrayList<Address> addresses, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.addresses = addresses;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddressViewHolder(LayoutInflater.from(activity).inflate(R.layout.address_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
        Address address = addresses.get(position);

        holder.tvTitle.setText(address.title);
        // The pieces go to CommonFunctions.StringAppender in this order: flat number, ", ", then
        // address.
        holder.tvSubtitle.setText(CommonFunctions.StringAppender(address.flat_no, ", ", address.address));
        holder.tvPostcode.setText(address.zipcode);

    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * This class is non-static so its click handler can read the adapter's address list and
     * listener.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvSubtitle;
        private TextView tvPostcode;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubtitle = itemView.findViewById(R.id.tvSubtitle);
            tvPostcode = itemView.findViewById(R.id.tvPostcode);

            // When the listener is null, taps do nothing.
            itemView.setOnClickListener(v -> {
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(getLayoutPosition(), addresses.get(getLayoutPosition()));
            });
        }
    }
}
