/*
 * Shows a mixed list of Address entries and a header in one RecyclerView, using either a full card
 * layout or a compact layout for addresses depending on mini_view. getItemViewType returns the
 * layout resource ID itself: onCreateViewHolder inflates that ID and picks the matching holder,
 * and onBindViewHolder branches on the same ID. Both address layouts read and write the current
 * address stored in MyApp's preferences. Binding marks the row whose id equals the stored one, and
 * tapping a deliverable address saves it there before calling the listener.
 */
package com.alrovik.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Address;
import com.alrovik.models.Header;
import com.alrovik.utils.ToastUtils;

import java.util.ArrayList;

public class CheckoutEligibleAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entries are expected to be Address or Header; any entry that is not an Address is bound as a
     * header and cast to Header.
     */
    ArrayList<Object> feed;
    RecyclerViewItemClickListener recyclerViewItemClickListener;
    /**
     * Stays false when the two-argument constructor is used, which selects the full card layout.
     */
    boolean mini_view;

    public CheckoutEligibleAddressAdapter(ArrayList<Object> feed, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.feed = feed;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    public CheckoutEligibleAddressAdapter(ArrayList<Object> feed, boolean mini_view, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.feed = feed;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
        this.mini_view = mini_view;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource ID from getItemViewType, so it is inflated directly; any
        // ID other than the two address layouts gets a HeaderViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        if (viewType == R.layout.address_item_elibility)
            return new AddressViewHolder(view);

        else if (viewType == R.layout.dialog_addressbook_items)
            return new MiniAddressViewHolder(view);

        else
            return new HeaderViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with mini_view true, an Address yields dialog_addressbook_items, and any other
        // object yields cart_suggestion_header.
        if (feed.get(position) instanceof Address) {
            if (mini_view)
                return R.layout.dialog_addressbook_items;
            else
                return R.layout.address_item_elibility;
        }

        return R.layout.cart_suggestion_header;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.address_item_elibility) {
            Context context = holder.itemView.getContext();
            AddressViewHolder addressViewHolder = ((AddressViewHolder) holder);
            Address address = ((Address) feed.get(position));
            addressViewHolder.tvTitle.setText(address.title);
            addressViewHolder.tvSubtitle.setText(CommonFunctions.StringAppender(
                    address.flat_no, ", ",
                    address.address
            ));
            addressViewHolder.tvPostcode.setText(address.zipcode);

            // Only a deliverable address with a listener present is saved as current; with no
            // listener, a tap on a deliverable row does nothing.
            addressViewHolder.cvAddress.setOnClickListener(view -> {
                if (address.isDeliverable()) {
                    if (recyclerViewItemClickListener != null) {
                        MyApp.getInstance().getMyPreferences().saveCurrentAddress(address);
                        recyclerViewItemClickListener.onItemClick(position, address);
                    }
                } else
                    ToastUtils.makeSnackToast(context, "Could not deliver to this address");
            });

            // Selection is matched by id against the stored current address, so a different
            // Address object with the same id still shows as selected.
            Address currentAddress = MyApp.getInstance().getMyPreferences().getCurrentAddress();

            if (currentAddress != null && currentAddress.id == address.id)
                addressViewHolder.ivSelect.setImageResource(R.drawable.ic_tiffin);
            else
                addressViewHolder.ivSelect.setImageResource(R.drawable.dot_grey_circle);

            // Non-deliverable cards are disabled and drawn at 20% opacity, while deliverable ones
            // are reset to enabled and fully opaque so recycled cards do not keep the dimmed
            // state.
            if (address.isDeliverable()) {
                addressViewHolder.cvAddress.setEnabled(true);
                addressViewHolder.cvAddress.setAlpha(1);
            } else {
                addressViewHolder.cvAddress.setEnabled(false);
                addressViewHolder.cvAddress.setAlpha((float) 0.2);
            }
        }

        // In the compact layout the postcode is joined into the subtitle instead of having its own
        // view.
        if (getItemViewType(position) == R.layout.dialog_addressbook_items) {
            Address address = ((Address) feed.get(position));
            MiniAddressViewHolder miniAddressViewHolder = ((MiniAddressViewHolder) holder);

            miniAddressViewHolder.tvTitle.setText(address.title);
            miniAddressViewHolder.tvSubtitle.setText(CommonFunctions.StringAppender(
                    address.flat_no, ", ",
                    address.address, ", ",
                    address.zipcode
            ));

            Address currentAddress = MyApp.getInstance().getMyPreferences().getCurrentAddress();
            // The checkbox is ticked only when the ids match and the address is also deliverable,
            // so a stored address that is not deliverable shows unticked.
            miniAddressViewHolder.cbSelect.setChecked(currentAddress != null && currentAddress.id == address.id && address.isDeliverable());

            miniAddressViewHolder.cvAddress.setOnClickListener(view -> {
                if (address.isDeliverable()) {
                    if (recyclerViewItemClickListener != null) {
                        MyApp.getInstance().getMyPreferences().saveCurrentAddress(address);
                        // The address is saved before notifyDataSetChanged, so the rebind reads
                        // the new current address and clears the tick on the previously selected
                        // row. The direct setChecked ticks the tapped row at once.
                        miniAddressViewHolder.cbSelect.setChecked(true);
                        notifyDataSetChanged();
                        recyclerViewItemClickListener.onItemClick(position, address);
                    }
                } else
                    ToastUtils.makeSnackToast(miniAddressViewHolder.itemView.getContext(), "Could not deliver to this address");
            });

            // Unlike the full card, non-deliverable compact rows stay enabled, so a tap reaches
            // the click handler and shows the snackbar. The checkbox is swapped for the
            // non-deliverable icon and the row is drawn at 60% opacity.
            if (address.isDeliverable()) {
                miniAddressViewHolder.cvAddress.setEnabled(true);
                miniAddressViewHolder.cvAddress.setAlpha(1.0f);
                miniAddressViewHolder.cbSelect.setVisibility(View.VISIBLE);
                miniAddressViewHolder.ivNonDeliverable.setVisibility(View.GONE);
            } else {
                miniAddressViewHolder.cvAddress.setEnabled(true);
                miniAddressViewHolder.cvAddress.setAlpha(0.6f);
                miniAddressViewHolder.cbSelect.setVisibility(View.GONE);
                miniAddressViewHolder.ivNonDeliverable.setVisibility(View.VISIBLE);
            }
        }

        // The header text, colour and padding are fixed here; none of the Header object's fields
        // are read.
        if (getItemViewType(position) == R.layout.cart_suggestion_header) {
            Header header = ((Header) feed.get(position));
            HeaderViewHolder headerViewHolder = ((HeaderViewHolder) holder);
            headerViewHolder.tvTitle.setTextColor(Color.parseColor("#FC0301"));
            headerViewHolder.tvTitle.setText("Not deliverable locations");
            headerViewHolder.tvTitle.setPadding(20, 0, 16, 0);
        }
    }

    @Override
    public int getItemCount() {
        return feed.size();
    }

    /**
     * Holder for the compact layout; here cvAddress is a LinearLayout, unlike the CardView in
     * AddressViewHolder.
     */
    public class MiniAddressViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvSubtitle;
        private LinearLayout cvAddress;
        private CheckBox cbSelect;
        private ImageView ivNonDeliverable;

        public MiniAddressViewHolder(View itemView) {
            super(itemView);
            this.ivNonDeliverable = itemView.findViewById(R.id.ivNonDeliverable);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.tvSubtitle = itemView.findViewById(R.id.tvSubtitle);
            this.cvAddress = itemView.findViewById(R.id.cvAddress);
            this.cbSelect = itemView.findViewById(R.id.cbSelect);
        }
    }

    protected class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvSubtitle;
        private ImageView ivSelect;
        private CardView cvAddress;
        private TextView tvPostcode;

        protected AddressViewHolder(View itemView) {
            super(itemView);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            this.tvSubtitle = (TextView) itemView.findViewById(R.id.tvSubtitle);
            this.tvPostcode = (TextView) itemView.findViewById(R.id.tvPostcode);
            this.cvAddress = (CardView) itemView.findViewById(R.id.cvAddress);
            ivSelect = itemView.findViewById(R.id.ivSelect);
        }
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        protected HeaderViewHolder(View itemView) {
            super(itemView);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
}
