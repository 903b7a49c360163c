/*
 * Shows the signed-in customer's orders for the current restaurant and lets them reorder or rate a
 * past order. onCreateView reads the status string from the factory arguments, and initViews,
 * which receives the inflated view, builds the adapter with it. fetchOrders refills the shared
 * orders and feed lists on first load, on pull-to-refresh, on a local "pushNotification" broadcast
 * carrying refresh=true, and after a review; the adapter draws feed. A reorder checks the local
 * cart table on a worker thread, may ask before clearing it, then copies priced items into it and
 * opens MainActivity. A rating is posted to the reviews endpoint, and the success dialog reloads
 * the list.
 */
package com.alrovik.fragment;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.MainActivity;
import com.alrovik.adapters.OrderHistoryAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.CartItem;
import com.alrovik.models.HistoryCart;
import com.alrovik.models.OrderHistory;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderHistoryPreviousFragment extends BaseFragment {

    private RecyclerView rvOrders;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter holds this list itself, so it is cleared and refilled in place and
     * notifyDataSetChanged then shows the new rows without a new adapter.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * Tab kind passed through getInstance, such as "previous"; it goes to the adapter and into the
     * empty-list message, and stays null if no arguments were set.
     */
    private String status;
    /**
     * Parsed orders from the latest response; feed is copied from this list after each load.
     */
    private ArrayList<OrderHistory> orders = new ArrayList<>();
    private OrderHistoryAdapter orderHistoryAdapter;
    private LinearLayout llNoData;
    /**
     * Restaurant whose orders are listed; its id becomes the restaurant_id query parameter, and
     * resId stays null when no restaurant is known.
     */
    private BusinessRestaurant restaurant;
    private TextView tvMessage;
    /**
     * Built in setListener and registered in onResume, so the null checks there cover the time
     * before the view is set up.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Read once when the fragment object is constructed, so this id is the customer_id for every
     * fetch and review this instance makes.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();

    public OrderHistoryPreviousFragment() {
        // Required empty public constructor
    }

    /**
     * The status goes into the arguments bundle under "status", the same key onCreateView reads
     * back.
     */
    public static OrderHistoryPreviousFragment getInstance(String status) {
        OrderHistoryPreviousFragment fragment = new OrderHistoryPreviousFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here because initViews passes status to the adapter.
        if (getArguments() != null) {
            status = getArguments().getString("status");
        }

        return inflater.inflate(R.layout.fragment_order_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the first page straight away; setListener then wires pull-to-refresh and creates
        // the receiver that onResume registers.
        fetchOrders();
        setListener();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // A restaurant held in the app's static state takes precedence over the one saved in
        // preferences.
        if (MyApp.openedRestaurantDetails != null) {
            this.restaurant = MyApp.openedRestaurantDetails;
        } else {
            this.restaurant = myApp.getMyPreferences().getCurrentRestaurantDetail();
        }

        llNoData = view.findViewById(R.id.llNoData);
        tvMessage = view.findViewById(R.id.tvMessage);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        rvOrders = view.findViewById(R.id.rvOrders);

        // The adapter calls back into viewReceipt, reOrder and openRatingDialog with the row
        // position and its item.
        orderHistoryAdapter = new OrderHistoryAdapter(getActivity(), status, feed, this::viewReceipt, this::reOrder, this::openRatingDialog);
        rvOrders.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvOrders.setAdapter(orderHistoryAdapter);

    }

    private void setListener() {
        // Pull-to-refresh repeats the same first-page request.
        swipeRefreshLayout.setOnRefreshListener(this::fetchOrders);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a broadcast carrying refresh=true reloads; any other "pushNotification"
                // broadcast is ignored.
                boolean refresh = intent.getBooleanExtra("refresh", false);
                if (refresh) {
                    fetchOrders();
                }
            }
        };
    }

    private void viewReceipt(int position, Object item) {
    }

    /**
     * Acts only when the row item is an OrderHistory. The cart table is read on a worker thread; a
     * stored restaurant id above zero means the cart already holds items, so the warning dialog is
     * shown on the UI thread. Otherwise the items are added directly from that worker thread.
     */
    private void reOrder(int position, Object item) {
        if (item instanceof OrderHistory) {
            OrderHistory history = (OrderHistory) item;

            new Thread(() -> {
                int restaurantId = myApp.getAppDatabase().cartDao().getRestaurantId();

                if (restaurantId > 0) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> showOtherRestaurantCartWarning(history));
                    }
                } else {
                    addItemsInCart(history);
                }
            }).start();
        }

    }

    /**
     * Confirm empties the cart and then adds this order's items; Cancel only closes. The dialog is
     * not cancelable, so one of the two buttons must be pressed.
     */
    private void showOtherRestaurantCartWarning(OrderHistory history) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_remove_card, null);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
        TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);

        tvTitle.setVisibility(View.VISIBLE);

        tvTitle.setText("Start new basket?");
        tvMessage.setText("Your basket already contains some items. Do you wish to clear the basket and add this order instead?");

        tvConfirm.setOnClickListener(v -> {
            new Thread(() -> {
                // Clearing the saved order restaurant and the cart table comes first on the same
                // worker thread, so the added items are the only ones left in the cart.
                myApp.getMyPreferences().deleteOrderRestaurant();
                myApp.getAppDatabase().cartDao().nukeTable();
                addItemsInCart(history);
            }).start();

            // The static badge is reset at once on the UI thread, without waiting for the worker
            // thread to finish.
            MainActivity.tvCartItemsCountBadge.setText("0");
            MainActivity.tvCartItemsCountBadge.setVisibility(View.GONE);
            dialog.dismiss();
        });

        tvCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds a CartItem from each past cart line and inserts it, starting one worker thread per
     * item. Lines whose total_price is 0 are skipped. Example: three lines with totals 5.0, 0 and
     * 2.5 give two inserts and open MainActivity; if every line totals 0, nothing is inserted and
     * no screen opens.
     */
    private void addItemsInCart(OrderHistory history) {
        List<CartItem> cartItems = new ArrayList<>();
        CartItem cartItem;
        for (HistoryCart cart : history.cart_view) {
            if (cart.total_price != 0) {
                LogUtils.e(cart.menu_name);
                cartItem = new CartItem();
                cartItem.menu_id = cart.menu_id;
                cartItem.Addon_name = cart.subaddons_name;
                cartItem.menu_name = cart.menu_name;
                cartItem.res_id = cart.restaurant_id;
                cartItem.Menu_price = cart.menu_price;
                cartItem.quantity = cart.quantity;
                cartItem.Total = cart.total_price;
                // menu_type is left unset when the line has no restaurant_menu.
                if (cart.restaurant_menu != null) {
                    cartItem.menu_type = cart.restaurant_menu.menu_type;
                }

                cartItems.add(cartItem);
                // cartItem is reassigned on every pass, so the lambda captures this effectively
                // final copy.
                CartItem finalCartItem = cartItem;
                new Thread(() -> myApp.getAppDatabase().cartDao().insertAll(finalCartItem)).start();
            }

        }

        // MainActivity receives the restaurant id and name of the reordered order and is started
        // with Constants.CODE_REFRESH as the request code.
        if (cartItems.size() > 0) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("resId", history.restaurant.id);
            intent.putExtra("res_name", history.restaurant.restaurant_name);
            startActivityForResult(intent, Constants.CODE_REFRESH);
        }
    }

    /**
     * Requests page 1, up to 20 orders, for this customer and restaurant with previous_status=1,
     * then replaces the list contents with the result. Each load shows the spinner and hides the
     * empty view first.
     */
    private void fetchOrders() {

        String resId = null;
        if (restaurant != null) {
            resId = String.valueOf(restaurant.id);
        }

        if (getActivity() != null) {
            // This can run off the main thread, for example after a review, so view changes are
            // posted to the UI thread.
            getActivity().runOnUiThread(() -> {
                swipeRefreshLayout.setRefreshing(true);
                llNoData.setVisibility(View.GONE);
            });

        }

        AndroidNetworking.get(ApiEndPoints.orders)
                .addQueryParameter("customer_id", String.valueOf(loggedInUser.id))
                .addQueryParameter("restaurant_id", resId)
                .addQueryParameter("previous_status", "1")
                .addQueryParameter("per_page", "20")
                .addQueryParameter("page", "1")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                        }
                        try {
                            Type type = new TypeToken<List<OrderHistory>>() {
                            }.getType();
                            // Both lists are cleared before parsing, so a missing or malformed
                            // data array leaves an empty list and the no-orders message instead of
                            // the old rows.
                            orders.clear();
                            feed.clear();
                            try {
                                // The TypeToken carries the generic List<OrderHistory> type that
                                // Gson needs to map each element of the data array.
                                orders.addAll(new Gson().fromJson(response.getJSONArray("data").toString(), type));
                                feed.addAll(orders);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    // An empty result shows llNoData with the status filled in,
                                    // e.g. status "previous" gives "Seems like you don't have any
                                    // previous orders.".
                                    if (feed.size() == 0) {
                                        orderHistoryAdapter.notifyDataSetChanged();
                                        llNoData.setVisibility(View.VISIBLE);
                                        tvMessage.setText(String.format("Seems like you don't have any %s orders.", status));
                                    } else {
                                        orderHistoryAdapter.notifyDataSetChanged();
                                        llNoData.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed request empties the list and shows the same no-orders message
                        // as an empty result; the no-internet prompt follows only when the device
                        // reports no connection.
                        anError.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                                feed.clear();
                                orderHistoryAdapter.notifyDataSetChanged();
                                llNoData.setVisibility(View.VISIBLE);
                                tvMessage.setText(String.format("Seems like you don't have any %s orders.", status));
                            });
                        }
                        LogUtils.e("ORDER HISTORY ERROR");
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Rebuilds feed from orders by the tab status, comparing without regard to case: "previous"
     * keeps delivered and failed orders, "upcoming" keeps accepted, pending, waiting, driver
     * accepted and collected ones, and any other status leaves feed empty.
     */
    private void filterOrders() {
        feed.clear();
        for (OrderHistory orderHistory : orders) {
            if (status.equalsIgnoreCase("previous")) {
                if (orderHistory.status.equalsIgnoreCase("delivered") || orderHistory.status.equalsIgnoreCase("failed")) {
                    feed.add(orderHistory);
                }
            } else if (status.equalsIgnoreCase("upcoming")) {
                if (orderHistory.status.equalsIgnoreCase("accepted")
                        || orderHistory.status.equalsIgnoreCase("pending")
                        || orderHistory.status.equalsIgnoreCase("waiting")
                        || orderHistory.status.equalsIgnoreCase("driver accepted")
                        || orderHistory.status.equalsIgnoreCase("collected"))
                    feed.add(orderHistory);
            }
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                orderHistoryAdapter.notifyDataSetChanged();
                if (feed.size() == 0) {
                    llNoData.setVisibility(View.VISIBLE);
                } else {
                    llNoData.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Submitting needs at least one star: a rating below 1.0 keeps the dialog open and shows a
     * toast; otherwise the dialog closes and the rating and text are sent. The dialog is not
     * cancelable, so it closes only through its buttons.
     */
    private void openRatingDialog(int position, Object item) {
        final OrderHistory orderHistory = (OrderHistory) item;
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_write_review, null);

        SimpleRatingBar rating = (SimpleRatingBar) dialogView.findViewById(R.id.rating);
        EditText et_Reviewtext = (EditText) dialogView.findViewById(R.id.et_Reviewtext);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvConfirm);
        TextView tvInfo = (TextView) dialogView.findViewById(R.id.tvInfo);

        tvConfirm.setOnClickListener(view -> {

                    String reviewText = et_Reviewtext.getText().toString();
                    float restaurantrating = rating.getRating();
                    CommonFunctions.hideKeyboard(getActivity(), et_Reviewtext);
                    if (restaurantrating < 1.0f) {
                        ToastUtils.makeToast(getActivity(), "Please enter rating");
                    } else {
                        alertDialog.dismiss();
                        sendrating(item, restaurantrating, reviewText);
                    }

                }
        );

        tvCancel.setOnClickListener(view -> alertDialog.dismiss());

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Posts a review of the order with the rating cut to a whole number, e.g. 4.5 stars sends "4".
     * restaurant_id comes from MyApp.RESTAURANT_ID, not from the listed restaurant. The progress
     * dialog shown here is hidden on either outcome while an activity is attached.
     */
    private void sendrating(Object order, float rating, String reviewMessage) {
        progressDialog.show();
        AndroidNetworking.post(ApiEndPoints.reviews)
                .addBodyParameter("order_id", ((OrderHistory) order).id + "")
                .addBodyParameter("restaurant_id", MyApp.RESTAURANT_ID)
                .addBodyParameter("customer_id", String.valueOf(loggedInUser.id))
                .addBodyParameter("order_type", "0")
                .addBodyParameter("rating", (int) rating + "")
                .addBodyParameter("message", reviewMessage)
                .addBodyParameter("responce", "")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.hide());
                        }
                        // Building the success dialog needs an activity, so it is skipped when the
                        // fragment is detached.
                        if (getActivity() != null)
                            showReviewDone();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null) {
                            progressDialog.hide();
                        }
                        ToastUtils.makeToast(getActivity(), "Something went wrong");

                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Plays the review star animation; when it ends, after a 10 ms delay, the dialog closes and
     * the orders are reloaded. The dialog is not cancelable, so the animation end is what closes
     * it.
     */
    private void showReviewDone() {

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_order_placed, null);

        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);

        animationView.setAnimation(R.raw.review_star);
        tvMessage.setText("Review submitted successfully");

        animationView.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The handler uses the looper of the thread that delivers the animation end, so
                // the dismiss runs on that same thread.
                final Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dismiss();

                        // fetchOrders posts its own view changes to the UI thread, so it can be
                        // started from this worker thread.
                        new Thread(() -> {
                            fetchOrders();
                        }).start();
                    }
                }, 10);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on each resume and removed in onStop, so broadcasts reload
        // the list only while the fragment is between these two points.
        if (getActivity() != null && broadcastReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("pushNotification"));
    }

    @Override
    public void onStop() {
        if (getActivity() != null && broadcastReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }
}
