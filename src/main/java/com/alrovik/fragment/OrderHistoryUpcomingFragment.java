/*
 * Shows the signed-in customer's upcoming orders in a pull-to-refresh list, and lets the customer
 * reorder an order into the local cart or post a star review for it. Orders come from the orders
 * endpoint, are parsed by Gson into the orders list, copied into feed (the list the adapter
 * reads), and redrawn with notifyDataSetChanged; an empty or failed result shows the no-data panel
 * instead. The adapter's row callbacks lead into reOrder and openRatingDialog. A review that posts
 * successfully ends in an animated dialog that triggers another fetch, and a local broadcast
 * carrying refresh=true also refetches while the fragment is between onResume and onStop.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class OrderHistoryUpcomingFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llNoData;
    private TextView tvMessage;
    private RecyclerView rvOrders;

    private OrderHistoryAdapter orderHistoryAdapter;
    /**
     * Passed to the adapter by reference, so the list on screen changes only when this list is
     * cleared or filled and the adapter is then notified.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * Holds the parsed response; feed is rebuilt from it.
     */
    private ArrayList<OrderHistory> orders = new ArrayList<>(); // All items that we receive
    private UserDetails loggedInUser;

    /**
     * Read from the arguments bundle, passed to the adapter, and inserted into the empty-list
     * message.
     */
    private String status;

    /**
     * Its id narrows the orders query to one restaurant; when it is null, restaurant_id is sent as
     * null.
     */
    private BusinessRestaurant restaurant;
    private BroadcastReceiver broadcastReceiver;

    public OrderHistoryUpcomingFragment() {
        // Captured once at construction; both requests read loggedInUser.id, so a user change
        // after this point is not picked up.
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
    }

    /**
     * Stores status in the arguments bundle rather than a field, because the framework recreates
     * fragments through the no-argument constructor and restores only their arguments.
     */
    public static OrderHistoryUpcomingFragment getInstance(String status) {
        OrderHistoryUpcomingFragment f = new OrderHistoryUpcomingFragment();
        Bundle b = new Bundle();
        b.putString("status", status);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            status = getArguments().getString("status");
        }
        return inflater.inflate(R.layout.fragment_order_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fetchOrders and setListener dereference swipeRefreshLayout, llNoData and the adapter, so
        // initViews must have assigned them before this runs.
        fetchOrders();
        setListener();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        restaurant = myApp.getMyPreferences().getCurrentRestaurantDetail();
        llNoData = view.findViewById(R.id.llNoData);
        tvMessage = view.findViewById(R.id.tvMessage);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        rvOrders = view.findViewById(R.id.rvOrders);

        // The three method references are the per-row callbacks, each given the row position and
        // its item.
        orderHistoryAdapter = new OrderHistoryAdapter(getActivity(), status, feed,
                this::viewReceipt, this::reOrder, this::openRatingDialog);
        rvOrders.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvOrders.setAdapter(orderHistoryAdapter);
    }

    private void viewReceipt(int pos, Object obj) {
    }


    /**
     * Builds the receiver but does not register it; registration happens in onResume and depends
     * on this having run first.
     */
    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(this::fetchOrders);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any pushNotification broadcast without refresh=true is ignored.
                if (intent.getBooleanExtra("refresh", false)) {
                    fetchOrders();
                }
            }
        };
    }

    /**
     * Rows that are not OrderHistory are ignored. The cart query runs on a worker thread to stay
     * off the main thread; a positive restaurant id means the cart already holds items, so for
     * example id 7 opens the warning, while 0 or less copies the order straight into the cart.
     */
    private void reOrder(int pos, Object obj) {
        if (obj instanceof OrderHistory) {
            OrderHistory order = (OrderHistory) obj;
            new Thread(() -> {
                if (myApp.getAppDatabase().cartDao().getRestaurantId() > 0) {
                    if (getActivity() != null) {
                        // The dialog touches views, so it is posted to the UI thread.
                        getActivity().runOnUiThread(() -> {
                            showOtherRestaurantCartWarning(order);
                        });
                    }
                } else {
                    addItemsInCart(order);
                }
            }).start();
        }
    }

    /**
     * Asks before replacing a non-empty cart. Confirm clears the stored order restaurant and the
     * cart table, then adds the order, all in that order on one worker thread, so the table is
     * emptied before the new rows go in.
     */
    private void showOtherRestaurantCartWarning(OrderHistory order) {
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(getActivity()).create();

        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_remove_card, null);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvConfirm);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("Start new basket?");
        tvMessage.setText("Your basket already contains some items. Do you wish to clear the basket and add this order instead?");

        tvConfirm.setOnClickListener(view -> {
            new Thread(() -> {
                myApp.getMyPreferences().deleteOrderRestaurant();
                myApp.getAppDatabase().cartDao().nukeTable();
                addItemsInCart(order);
            }).start();
            // The badge is reset and hidden on the UI thread right away, without waiting for the
            // worker thread to finish.
            MainActivity.tvCartItemsCountBadge.setText("0");
            MainActivity.tvCartItemsCountBadge.setVisibility(View.GONE);
            dialog.dismiss();
        });
        tvCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.setView(dialogView);
        // Not cancelable, so only Cancel or Confirm can close it.
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Copies each history line with a non-zero total_price into a CartItem; zero-priced lines are
     * skipped. For lines totalling 12.5, 0 and 4, two cart items are built. Each insert is started
     * on its own thread and not awaited.
     */
    private void addItemsInCart(OrderHistory order) {
        ArrayList<CartItem> cartItems = new ArrayList<>();
        for (HistoryCart historyCart : order.cart_view) {
            if (historyCart.total_price != 0) {
                LogUtils.e(historyCart.menu_name);
                CartItem cartItem = new CartItem();
                cartItem.menu_id = historyCart.menu_id;
                cartItem.Addon_name = historyCart.subaddons_name;
                cartItem.menu_name = historyCart.menu_name;
                cartItem.res_id = historyCart.restaurant_id;
                cartItem.Menu_price = historyCart.menu_price;
                cartItem.quantity = historyCart.quantity;
                cartItem.Total = historyCart.total_price;
                // menu_type is copied only when restaurant_menu is present; otherwise it keeps
                // CartItem's default.
                if (historyCart.restaurant_menu != null) cartItem.menu_type = historyCart.restaurant_menu.menu_type;
                cartItems.add(cartItem);
                new Thread(() -> myApp.getAppDatabase().cartDao().insertAll(cartItem)).start();
            }
        }

        // MainActivity opens only if at least one line was copied, and receives the restaurant id
        // and name from the order.
        if (cartItems.size() > 0) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("resId", order.restaurant.id);
            intent.putExtra("res_name", order.restaurant.restaurant_name);
            startActivityForResult(intent, Constants.CODE_REFRESH);
        }
    }

    /**
     * Always asks for page 1 with 20 per page and upcoming_status=1, so at most the first 20
     * orders are shown. It can be called from a worker thread (see showReviewDone), which is why
     * every view change goes through runOnUiThread.
     */
    private void fetchOrders() {
        String restaurantId = restaurant != null ? String.valueOf(restaurant.id) : null;

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                swipeRefreshLayout.setRefreshing(true);
                llNoData.setVisibility(View.GONE);
            });
        }

        AndroidNetworking.get(ApiEndPoints.orders)
                .addQueryParameter("customer_id", String.valueOf(loggedInUser.id))
                .addQueryParameter("restaurant_id", restaurantId)
                .addQueryParameter("upcoming_status", "1")
                .addQueryParameter("per_page", "20")
                .addQueryParameter("page", "1")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is stopped before parsing, so it stops even when parsing
                        // throws.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                            });
                        try {
                            Type orderListType = new TypeToken<List<OrderHistory>>() {
                            }.getType();
                            // Both lists are cleared before parsing, so a response whose data
                            // array is missing or malformed is caught by the inner handler and
                            // leaves both lists empty, which shows the no-data message.
                            orders.clear();
                            feed.clear();
                            LogUtils.e("UPCOMING ORDER RESPONCE::" + new Gson().toJson(response));
                            try {
                                // The TypeToken supplies the generic List<OrderHistory> type,
                                // which a plain class literal cannot express because of type
                                // erasure.
                                orders.addAll(new Gson().fromJson(response.getJSONArray("data").toString(), orderListType));
                                feed.addAll(orders);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    // With status "upcoming", the message reads "Seems like you
                                    // don't have any upcoming orders."
                                    if (feed.size() == 0) {
                                        orderHistoryAdapter.notifyDataSetChanged();
                                        llNoData.setVisibility(View.VISIBLE);
                                        tvMessage.setText(String.format("Seems like you don't have any %s orders.", status));
                                    } else {
                                        llNoData.setVisibility(View.GONE);
                                        orderHistoryAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                                feed.clear();
                                orderHistoryAdapter.notifyDataSetChanged();
                                llNoData.setVisibility(View.VISIBLE);
                                tvMessage.setText(String.format("Seems like you don't have any %s orders.", status));
                            });
                        LogUtils.e("ORDER HISTORY ERROR");
                        if (!CommonFunctions.isConnected(getActivity())) myApp.noInternet(getActivity());
                    }
                });
    }

    /**
     * Rebuilds feed from orders by comparing status strings without regard to case. "previous"
     * keeps delivered and failed orders; "upcoming" keeps accepted, pending, waiting, driver
     * accepted and collected; any other status leaves feed empty.
     */
    private void filterOrders() {
        feed.clear();
        for (OrderHistory item : orders) {
            if (status.equalsIgnoreCase("previous")) {
                if (item.status.equalsIgnoreCase("delivered") || item.status.equalsIgnoreCase("failed")) {
                    feed.add(item);
                }
            } else if (status.equalsIgnoreCase("upcoming")) {
                if (item.status.equalsIgnoreCase("accepted") || item.status.equalsIgnoreCase("pending") || item.status.equalsIgnoreCase("waiting") ||
                        item.status.equalsIgnoreCase("driver accepted") || item.status.equalsIgnoreCase("collected")) {
                    feed.add(item);
                }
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
     * The cast assumes the row item is an OrderHistory. A score below 1, for example zero stars,
     * shows a toast and keeps the dialog open; otherwise the dialog closes and the review is sent.
     */
    private void openRatingDialog(int pos, Object obj) {
        OrderHistory orderHistory = (OrderHistory) obj;
        AlertDialog dialog;

        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_write_review, null);

        SimpleRatingBar rating = dialogView.findViewById(R.id.rating);
        EditText etReviewtext = (EditText) dialogView.findViewById(R.id.et_Reviewtext);
        final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        final TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvConfirm);
        TextView tvInfo = (TextView) dialogView.findViewById(R.id.tvInfo);


        tvConfirm.setOnClickListener(view -> {
            String review = etReviewtext.getText().toString();
            float score = rating.getRating();

            // The keyboard is hidden before validation, so it also closes when the score is
            // rejected.
            CommonFunctions.hideKeyboard(getActivity(), etReviewtext);


            if (score < 1) {
                ToastUtils.makeToast(getActivity(), "Please enter rating");
            } else {
                dialog.dismiss();
                sendrating(obj, score, review);
            }
        });

        tvCancel.setOnClickListener(view -> dialog.dismiss());

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * The score is truncated to an int, so 3.5 stars is sent as "3". restaurant_id comes from
     * MyApp.RESTAURANT_ID, not from the restaurant field, and order_type and responce are sent as
     * the fixed values "0" and "".
     */
    private void sendrating(Object obj, float score, String review) {
        // Shown before the request and hidden in both callbacks.
        progressDialog.show();
        AndroidNetworking.post(ApiEndPoints.reviews)
                .addBodyParameter("order_id", ((OrderHistory) obj).id + "")
                .addBodyParameter("restaurant_id", MyApp.RESTAURANT_ID)
                .addBodyParameter("customer_id", loggedInUser.id + "")
                .addBodyParameter("order_type", "0")
                .addBodyParameter("rating", (int) score + "")
                .addBodyParameter("message", review)
                .addBodyParameter("responce", "")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.hide());

                        // The success dialog needs an activity context, so it is shown only while
                        // the fragment is still attached.
                        if (getActivity() != null)
                            showReviewDone();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();

                        if (getActivity() != null)
                            progressDialog.hide();

                        ToastUtils.makeToast(getActivity(), "Something went wrong");

                        if (!CommonFunctions.isConnected(getActivity())) myApp.noInternet(getActivity());

                    }
                });
    }

    /**
     * Plays the review_star animation. When it ends, a runnable posted with a 10 ms delay on the
     * current looper closes the dialog and starts fetchOrders on a new thread; fetchOrders then
     * posts its own view updates back to the UI thread.
     */
    private void showReviewDone() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_order_placed, null);
        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        animationView.setAnimation(R.raw.review_star);
        tvMessage.setText("Review submitted successfully");
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dismiss();
                        new Thread(() -> fetchOrders()).start();
                    }
                }, 10);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where setListener has not yet created the receiver; only
        // broadcasts with the pushNotification action are delivered.
        if (getActivity() != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("pushNotification"));
        }
    }

    @Override
    public void onStop() {
        // Unregisters in onStop, which pairs with registration in onResume, so the receiver is
        // active only while the fragment is resumed and not yet stopped.
        if (getActivity() != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        super.onStop();
    }
}
