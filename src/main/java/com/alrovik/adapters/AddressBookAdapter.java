/*
 * Shows the address book in one of two forms chosen at construction: a compact picker list, or
 * full rows that swipe open to reveal edit and delete actions. Both forms tick the row whose id
 * matches the current address stored in the app's preferences. Tapping a row saves that address as
 * current and rebinds the whole list, so only that row stays ticked. A ViewBinderHelper keyed on
 * address id tracks which rows are swiped open, and the host saves and restores that state through
 * saveStates and restoreStates.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Address;

import java.util.ArrayList;

public class AddressBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    ArrayList<Address> addresses;
    /**
     * This flag is fixed for the adapter's lifetime. Every holder is created and bound for this
     * one mode, and viewType is never consulted.
     */
    boolean mini_view;
    RecyclerViewItemClickListener recyclerViewItemClickListener;
    RecyclerViewItemClickListener editItemClickListener;
    RecyclerViewItemClickListener deleteItemClickListener;

    /**
     * Remembers which rows are swiped open, so a recycled holder shows the right state for the
     * address it is now bound to.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    /**
     * Full-row mode: mini_view keeps its default of false. Row taps here only save the current
     * address, so the edit and delete listeners are the only ones these rows call, and either may
     * be null.
     */
    public AddressBookAdapter(Activity activity, ArrayList<Address> addresses, RecyclerViewItemClickListener recyclerViewItemClickListener, RecyclerViewItemClickListener editItemClickListener, RecyclerViewItemClickListener deleteItemClickListener) {
        this.activity = activity;
        this.addresses = addresses;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
        this.editItemClickListener = editItemClickListener;
        this.deleteItemClickListener = deleteItemClickListener;
    }

    /**
     * Picker mode when mini_view is true. Only the row listener is used here, and the edit and
     * delete listeners stay null.
     */
    public AddressBookAdapter(Activity activity, ArrayList<Address> addresses, boolean mini_view, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.addresses = addresses;
        this.mini_view = mini_view;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (mini_view)
            return new MiniAddressViewHolder(LayoutInflater.from(activity).inflate(R.layout.dialog_addressbook_items, parent, false));
        else
            return new AddressViewHolder(LayoutInflater.from(activity).inflate(R.layout.address_book_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Address address = addresses.get(position);

        if (mini_view) {
            MiniAddressViewHolder viewHolder = (MiniAddressViewHolder) holder;
            viewHolder.tvTitle.setText(address.title);
            viewHolder.tvSubtitle.setText(CommonFunctions.StringAppender(address.flat_no, ", ", address.address, ", ", address.zipcode));

            Address currentAddress = MyApp.getInstance().getMyPreferences().getCurrentAddress();
            // Rows are matched by id rather than by object. When no current address is saved,
            // every box is left unticked.
            if (currentAddress != null && currentAddress.id == address.id) {
                viewHolder.cbSelect.setChecked(true);
            } else {
                viewHolder.cbSelect.setChecked(false);
            }

            viewHolder.cvAddress.setOnClickListener(v -> {

                // The address is saved first so that the full rebind sees the new current address.
                // The tapped box is also ticked directly, and the listener then gets the chosen
                // address.
                MyApp.getInstance().getMyPreferences().saveCurrentAddress(address);
                viewHolder.cbSelect.setChecked(true);
                notifyDataSetChanged();
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, address);
            });
        } else {
            AddressViewHolder viewHolder = (AddressViewHolder) holder;
            // This must run on every bind so that the open or closed state belongs to this address
            // id, not to the last row the holder showed.
            viewBinderHelper.bind(viewHolder.swipeRevealLayout, String.valueOf(address.id));

            viewHolder.tvTitle.setText(address.title);
            viewHolder.tvSubtitle.setText(CommonFunctions.StringAppender(address.flat_no, ", ", address.address, ", ", address.zipcode));

            Address currentAddress = MyApp.getInstance().getMyPreferences().getCurrentAddress();
            if (currentAddress != null && currentAddress.id == address.id) {
                viewHolder.cbSelect.setChecked(true);
            } else {
                viewHolder.cbSelect.setChecked(false);
            }

            viewHolder.cvAddress.setOnClickListener(v -> {
                MyApp.getInstance().getMyPreferences().saveCurrentAddress(address);
                notifyDataSetChanged();
            });

            viewHolder.llEdit.setOnClickListener(v -> {
                // The panel is closed with animation before the callback runs, so the edit or
                // delete handler starts from a closed row.
                viewHolder.swipeRevealLayout.close(true);
                if (editItemClickListener != null)
                    editItemClickListener.onItemClick(position, address);
            });

            viewHolder.llDelete.setOnClickListener(v -> {
                viewHolder.swipeRevealLayout.close(true);
                if (deleteItemClickListener != null)
                    deleteItemClickListener.onItemClick(position, address);
            });
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Forwards to the ViewBinderHelper. The host calls this with its outgoing state bundle and
     * restoreStates with the restored one, so that swiped-open rows survive recreation.
     */
    public void saveStates(Bundle outState) {
        viewBinderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        viewBinderHelper.restoreStates(inState);
    }

    public class MiniAddressViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvSubtitle;

        private LinearLayout cvAddress;
        private CheckBox cbSelect;

        public MiniAddressViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubtitle = itemView.findViewById(R.id.tvSubtitle);
            cvAddress = itemView.findViewById(R.id.cvAddress);
            cbSelect = itemView.findViewById(R.id.cbSelect);
        }
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvSubtitle;

        private LinearLayout cvAddress;
        private CheckBox cbSelect;

        private LinearLayout llEdit;
        private LinearLayout llDelete;
        private SwipeRevealLayout swipeRevealLayout;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubtitle = itemView.findViewById(R.id.tvSubtitle);
            cvAddress = itemView.findViewById(R.id.cvAddress);
            cbSelect = itemView.findViewById(R.id.cbSelect);
            llEdit = itemView.findViewById(R.id.llEdit);
            llDelete = itemView.findViewById(R.id.llDelete);
            swipeRevealLayout = itemView.findViewById(R.id.swipeRevealLayout);
        }
    }
}
