/*
 * Lists the logged-in user's saved addresses for checkout, fetched for the restaurant in the cart.
 * Deliverable addresses come first, then a Header row followed by those whose delivery_status is
 * out_of_delivery. The restaurant id is read from the cart database on a new thread, which then
 * starts the request; progress UI is posted to the UI thread. A row tap, Cancel and Confirm each
 * report through the dismiss listener: the tapped object, null, or the stored current address when
 * it is fetched and deliverable (otherwise null). A failed fetch with no addresses switches the
 * enclosing dialog's static pager to its second page.
 */
package com.alrovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.CheckoutEligibleAddressAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.Address;
import com.alrovik.models.Header;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DeliverableAddressesFragment extends BaseFragment {

    private RecyclerView rvAddress;
    private CheckoutEligibleAddressAdapter addressAdapter;
    /**
     * Rows for the adapter: Address items plus at most one Header separator. The same instance is
     * given to the adapter, so each response refills it in place.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * Every fetched address, whatever its status; Confirm searches this list.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private ArrayList<Address> nonDeliverableAddress = new ArrayList<>();
    private UserDetails loggedInUser;
    private TextView tvCancel, tvConfirm;
    private int res_id;
    private DialogDismissListener dialogDismissListener;

    public static DeliverableAddressesFragment getInstance() {

        DeliverableAddressesFragment deliverableAddressesFragment = new DeliverableAddressesFragment();
        return deliverableAddressesFragment;
    }

    /**
     * The logged-in user is captured once, when the fragment is constructed. fetchAddress sends
     * this object's id.
     */
    public DeliverableAddressesFragment() {
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_addresslist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a logged-in user no fetch starts and the list stays empty; only a toast is
        // shown.
        if (myApp.getMyPreferences().getLoggedInUserDetails() != null) {
            // The cart query runs on a new thread. res_id is assigned there before fetchAddress is
            // called, so the request always sees it.
            new Thread(() -> {
                res_id = myApp.getAppDatabase().cartDao().getRestaurantId();
                fetchAddress();
            }).start();
        } else {
            ToastUtils.makeToast(getActivity(), "Please login first");
        }

        // Listeners are attached while the fetch may still be running, so pressing Confirm before
        // the response arrives searches an empty list and reports null.
        setListeners();

    }

    private void setListeners() {
        tvCancel.setOnClickListener(
                v -> {
                    if (dialogDismissListener != null) {
                        dialogDismissListener.onDialogDismiss(null);
                    }
                });
        tvConfirm.setOnClickListener(
                view -> {
                    // Returns the stored current address only when a fetched entry has the same id
                    // and is not out_of_delivery. For example, a current id of 7 matching a
                    // deliverable entry returns that address; no match, or an out_of_delivery
                    // match, returns null.
                    Address currentAddress = MyApp.getInstance().getMyPreferences().getCurrentAddress();
                    boolean avalableInlist = false;
                    if (currentAddress != null) {
                        for (Address addressitem : addresses) {
                            if (addressitem.id == currentAddress.id
                                    && !addressitem.delivery_status.equalsIgnoreCase("out_of_delivery")) {
                                avalableInlist = true;
                                break;
                            }
                        }
                    }
                    currentAddress = avalableInlist ? currentAddress : null;
                    if (dialogDismissListener != null) {
                        dialogDismissListener.onDialogDismiss(currentAddress);
                    }
                });
    }

    private void fetchAddress() {
        if (getActivity() != null) {
            // fetchAddress is called from the worker thread, so showing the progress dialog is
            // posted to the UI thread.
            getActivity().runOnUiThread(() -> {
                progressDialog.show();
            });
        }
        // These locals are cleared at the start of each response before being refilled.
        ArrayList<Address> deliverableAddress = new ArrayList<>();
        ArrayList<Address> nonDeliverableAddress = new ArrayList<>();
        ApiUtils.getCheckoutAddressesList(loggedInUser.id, res_id).getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                    });
                }
                Type address_deetails = new TypeToken<List<Address>>() {
                }.getType();
                addresses.clear();
                deliverableAddress.clear();
                nonDeliverableAddress.clear();
                addresses.addAll(new Gson().fromJson(response.toString(), address_deetails));
                // Sorts each address by delivery_status, compared without regard to case. For
                // example, three addresses where only the second is out_of_delivery give the feed
                // [first, third, Header, second].
                for (Address address : addresses) {
                    if (address.delivery_status.equalsIgnoreCase("out_of_delivery")) {
                        nonDeliverableAddress.add(address);
                    } else {
                        deliverableAddress.add(address);
                    }
                }
                feed.clear();
                feed.addAll(deliverableAddress);
                addressAdapter.notifyDataSetChanged();
                // The Header row is added only when at least one address is not deliverable.
                if (nonDeliverableAddress.size() > 0) {
                    feed.add(new Header());
                    feed.addAll(nonDeliverableAddress);
                }
                addressAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                // With nothing loaded, the parent dialog's pager moves to index 1, which is the
                // New address page whenever the address book tab is present.
                if (addresses.size() == 0) {
                    DeliverableChangeAddressDialog.viewPager.setCurrentItem(1);
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                    });
                }
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                }
            }
        });
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        rvAddress = (RecyclerView) view.findViewById(R.id.rvAddress);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);

        // A row tap hands the tapped object straight to the dismiss listener.
        addressAdapter = new CheckoutEligibleAddressAdapter(feed, true, (position, object) -> {
            if (dialogDismissListener != null) {
                dialogDismissListener.onDialogDismiss(object);
            }
        });
        rvAddress.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvAddress.setAdapter(addressAdapter);
    }
}
