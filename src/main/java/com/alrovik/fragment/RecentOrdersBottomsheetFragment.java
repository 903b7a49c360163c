/*
 * Shows a bottom sheet with the logged-in customer's orders for the app's restaurant, searchable
 * by restaurant name, and opens the chat screen for a tapped order. The orders are fetched once
 * when the view is created and the full result is kept in orders. The adapter displays
 * searchedOrders, which the search handlers rebuild from orders. initViews must run before
 * fetchOrders and setListeners, because both use the adapter and views it assigns. Dismissing the
 * sheet cancels the pending request by its tag.
 */
package com.alrovik.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.RecentOrdersAdapter;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.OrderHistory;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RecentOrdersBottomsheetFragment extends BottomSheetDialogFragment {

    private RecyclerView rvOrders;
    /**
     * Read once when the fragment is constructed; its id is sent as the customer_id query
     * parameter.
     */
    private UserDetails loggedInUser = MyApp.getInstance().getMyPreferences().getLoggedInUserDetails();
    private RecentOrdersAdapter orderHistoryAdapter;
    private MyApp myApp = MyApp.getInstance();
    private ProgressBar pbLoading;
    private TextView tvRecentOrders;
    private LottieAnimationView lodingView;
    /**
     * Full unfiltered result of the last successful fetch; searches always filter from this list.
     */
    private ArrayList<OrderHistory> orders = new ArrayList<>();
    private EditText etSearch;
    /**
     * Backing list handed to the adapter, so it is cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<OrderHistory> searchedOrders = new ArrayList<>();

    public static RecentOrdersBottomsheetFragment getInstance() {
        return new RecentOrdersBottomsheetFragment();
    }

    @Override
    public int getTheme() {
        // The custom bottom-sheet style is applied only above Lollipop; older devices keep the
        // default theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            return R.style.BottomSheetDialogTheme;
        else
            return super.getTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // When shown, the sheet opens fully expanded, and because collapsed is skipped, dragging
        // it down hides it rather than stopping half-open.
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;

            FrameLayout bottomSheet = (FrameLayout) d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and adapter must exist before the fetch callback and the listeners touch them.
        initViews(view);
        fetchOrders();
        setListeners();
    }

    private void setListeners() {
        // Back dismisses only on key-up so one press dismisses once, while key code 66 reruns the
        // filter. Any other key returns false so the EditText still handles ordinary typing.
        // Handled keys hide the keyboard and consume the event.
        etSearch.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                    dismiss();
            } else if (keyEvent.getKeyCode() == 66) {
                searchedOrders.clear();
                searchedOrders.addAll(searchOrder());
                orderHistoryAdapter.notifyDataSetChanged();
            } else
                return false;
            if (getActivity() != null)
                CommonFunctions.hideKeyboard(getActivity(), etSearch);
            return true;
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing does not filter live; only clearing the field does, and because
                // searchOrder returns orders for an empty query, this restores the full list.
                if (editable.toString().length() == 0) {
                    searchedOrders.clear();
                    searchedOrders.addAll(searchOrder());
                    orderHistoryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initViews(View view) {
        etSearch = view.findViewById(R.id.etSearch);
        rvOrders = view.findViewById(R.id.rvRecentOrders);
        tvRecentOrders = view.findViewById(R.id.tvRecentOrders);
        pbLoading = view.findViewById(R.id.pbLoading);
        lodingView = view.findViewById(R.id.lodingView);
        // The "**" key path matches every layer of the animation, and SRC_ATOP tints each one with
        // restaurant_primary on every frame.
        lodingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary),
                                PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );
        // On a tap, the clicked order is serialized to JSON with Gson and sent to
        // TransportActivity along with the chat destination extras, and then the sheet closes.
        orderHistoryAdapter = new RecentOrdersAdapter(searchedOrders, (position, item) -> {
            if (item instanceof OrderHistory) {
                startActivity(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "restaurant_chat")
                        .putExtra("name", "Chat")
                        .putExtra("order_history", new Gson().toJson(item))
                        .putExtra("hideToolbar", true));
                dismiss();
            }
        });
        rvOrders.setAdapter(orderHistoryAdapter);
        rvOrders.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
    }

    private void fetchOrders() {
        // Shows the loading animation until onResponse or onError hides it again.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> lodingView.setVisibility(View.VISIBLE));
        // nopaginate=1 asks for the whole list, parsed as a single JSON array; the tag lets
        // onDismiss cancel this request.
        AndroidNetworking
                .get(ApiEndPoints.orders)
                .addQueryParameter("restaurant_id", MyApp.RESTAURANT_ID)
                .addQueryParameter("customer_id", String.valueOf(loggedInUser.id))
                .addQueryParameter("nopaginate", "1")
                .setTag("recent_orders")
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> lodingView.setVisibility(View.GONE));
                        Type listType = new TypeToken<List<OrderHistory>>() {
                        }.getType();
                        // The parsed list fills searchedOrders and is then copied into orders, so
                        // both start equal and any query typed before the response arrives is not
                        // applied.
                        searchedOrders.clear();
                        searchedOrders.addAll(new Gson().fromJson(response.toString(), listType));
                        orders.clear();
                        orders.addAll(searchedOrders);
                        orderHistoryAdapter.notifyDataSetChanged();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                // The heading is hidden when the customer has no orders and shown
                                // otherwise.
                                if (orders.size() == 0)
                                    tvRecentOrders.setVisibility(View.GONE);
                                else
                                    tvRecentOrders.setVisibility(View.VISIBLE);
                            });
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> lodingView.setVisibility(View.GONE));
                        LogUtils.e("ORDER LIST ERROR");
                        // A no-internet prompt appears only when the device is offline; any other
                        // failure is only logged.
                        if (!CommonFunctions.isConnected(getActivity()))
                            myApp.noInternet(getActivity());
                    }
                });
    }

    /**
     * Case-insensitive substring match on the restaurant name, for example the query "piz" matches
     * "Pizza Hub" because both sides are lowercased. Orders with a null name are skipped. For an
     * empty query the orders list itself is returned, not a copy.
     */
    private ArrayList<OrderHistory> searchOrder() {
        if (etSearch.getText().toString().isEmpty())
            return orders;

        ArrayList<OrderHistory> list = new ArrayList<>();
        for (OrderHistory item : orders)
            if (item.restaurant.restaurant_name != null)
                if (item.restaurant.restaurant_name.toLowerCase().contains(etSearch.getText().toString().toLowerCase()))
                    list.add(item);
        return list;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the tagged fetch when the sheet closes, so its callbacks do not update this
        // fragment's views afterwards.
        AndroidNetworking.cancel("recent_orders");
        super.onDismiss(dialog);
    }
}
