/*
 * Shows a tabbed dialog for choosing a delivery address: an Address book tab with the
 * saved-address list and a New address tab, or only the New address tab when hideList is set. Each
 * factory fills a different set of arguments (hideList, saved_address as JSON, res_id), and
 * onCreateView reads whichever are present before building the pages. Both child fragments pass
 * their results through this dialog's listener, forwarding only non-null ones, and every child
 * callback closes the dialog.
 */
package com.alrovik.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.ViewpagerAdapter;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.Address;

public class DeliverableChangeAddressDialog extends DialogFragment {

    /**
     * Static so the address list fragment can switch pages after a failed fetch. It holds the
     * pager from the most recently created view.
     */
    public static ViewPager viewPager;
    private Address savedAddress;
    private MyApp myApp=MyApp.getInstance();
    private boolean hideList;
    private String res_id;

    private DialogDismissListener dialogDismissListener;

    public static DeliverableChangeAddressDialog getInstance(boolean hideList, Address address) {
        DeliverableChangeAddressDialog deliverableChangeAddressDialog = new DeliverableChangeAddressDialog();
        Bundle args = new Bundle();
        args.putBoolean("hideList", hideList);
        args.putString("saved_address", new Gson().toJson(address));
        deliverableChangeAddressDialog.setArguments(args);
        return deliverableChangeAddressDialog;
    }

    /**
     * This factory sets no hideList, which getBoolean reads as false, so the address book tab is
     * shown.
     */
    public static DeliverableChangeAddressDialog getInstance(String rest_id) {
        DeliverableChangeAddressDialog deliverableChangeAddressDialog = new DeliverableChangeAddressDialog();
        Bundle args = new Bundle();
        args.putString("res_id", rest_id);
        deliverableChangeAddressDialog.setArguments(args);
        return deliverableChangeAddressDialog;
    }

    public static DeliverableChangeAddressDialog getInstance(boolean hideList) {
        DeliverableChangeAddressDialog deliverableChangeAddressDialog = new DeliverableChangeAddressDialog();
        Bundle args = new Bundle();
        args.putBoolean("hideList", hideList);
        deliverableChangeAddressDialog.setArguments(args);
        return deliverableChangeAddressDialog;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            hideList = getArguments().getBoolean("hideList");
            String address = getArguments().getString("saved_address");
            // res_id and the saved address stay null when the factory used did not set them; the
            // address JSON is parsed only when present.
            res_id = getArguments().getString("res_id");
            if (address != null) {
                savedAddress = new Gson().fromJson(address, Address.class);
            }

        }

        View view = inflater.inflate(R.layout.dialog_checkout_changeaddress, container, false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        AppBarLayout appbarLayout = (AppBarLayout) view.findViewById(R.id.appbarLayout);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        DeliverableAddressesFragment deliverableAddressesFragment = DeliverableAddressesFragment.getInstance();
        NewAddressFragment newAddressFragment = NewAddressFragment.getInstance(savedAddress, res_id, hideList);
        // A null result is not forwarded, but the dialog still closes.
        newAddressFragment.setDialogDismissListener(object -> {
            if (object != null) {
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss(object);
                }
            }
            dismiss();
        });

        deliverableAddressesFragment.setDialogDismissListener(object -> {
            if (object != null) {
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss(object);
                }
            }
            dismiss();
        });

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed; the other
        // page stays started.
        ViewpagerAdapter viewpagerAdapter = new ViewpagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Page order matters: with the list shown, New address is index 1, the page the list
        // fragment jumps to when its fetch fails.
        if (!hideList) {
            viewpagerAdapter.addFragment(deliverableAddressesFragment, "Address book");
        }
        viewpagerAdapter.addFragment(newAddressFragment, "New address");
        viewPager.setAdapter(viewpagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // With a single page, the tab bar is hidden and a plain title is shown instead.
        if (hideList) {
            appbarLayout.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
        }
        return view;
    }

}
