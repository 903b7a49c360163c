/*
 * Shows a signed-in customer's dine-in order history in a swipe-to-refresh list, optionally
 * narrowed to active or completed orders by a status argument. When the view is created, it loads
 * orders on a worker thread and separately runs a chained fetch of site settings, payment methods,
 * table statuses and a user record. Each step of that chain starts only after the previous one
 * succeeds, and each saves its result in preferences. The full response is kept in orders and the
 * filtered subset in feed, which the adapter displays. Row callbacks let the user copy a past
 * order into the dine-in cart or post a star review, after which the list reloads.
 */
package com.alrovik.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.DineinOrderHistoryAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.DineInOrderHistory;
import com.alrovik.models.DineinCartItem;
import com.alrovik.models.DineinModels.CreatedOrder;
import com.alrovik.models.DineinModels.DineinPaymentMethods;
import com.alrovik.models.DineinModels.DineinSiteSettings;
import com.alrovik.models.DineinModels.EposCustomer;
import com.alrovik.models.DineinModels.OrderItem;
import com.alrovik.models.DineinModels.TablesStatuses;
import com.alrovik.models.DineinModels.UsersList;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists dine-in orders for the logged-in user, filtered by the optional status
 * argument, and handles reorder and review actions from each row.
 */
public class DineinOrderHistoryFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvOrders;
    private LinearLayout llNoData;
    private TextView tvMessage;
    /**
     * List the adapter renders, holding the orders that pass filterOrders; it is cleared and
     * refilled on every load, and the adapter is told to redraw afterwards.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    private DineinOrderHistoryAdapter orderHistoryAdapter;
    /**
     * Unfiltered orders from the last successful history response; filterOrders reads from here to
     * rebuild feed.
     */
    private ArrayList<CreatedOrder> orders = new ArrayList<>();
    private EposCustomer eposCustomer;
    /**
     * Read once, when the fragment object is constructed, and then used for the user_id query and
     * the customer_id of reviews.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
    /**
     * Null when the fragment was made with the no-argument getInstance, which makes filterOrders
     * show every order unfiltered.
     */
    private String status;
    /**
     * Sent as the business-id header on every request here; it stays null if no current restaurant
     * detail was stored when initViews ran.
     */
    private String business_id;
    /**
     * Accumulators for the settings chain. Each response is appended with addAll and then handed
     * to preferences or to the app-wide lists.
     */
    ArrayList<DineinSiteSettings> siteSettings = new ArrayList<>();
    ArrayList<DineinPaymentMethods> paymentMethods = new ArrayList<>();
    ArrayList<TablesStatuses> tablesStatuses = new ArrayList<>();
    ArrayList<UsersList> userMinis = new ArrayList<>();

    /**
     * Builds the fragment with no arguments, so status stays null and all fetched orders are
     * listed.
     */
    public static DineinOrderHistoryFragment getInstance() {
        return new DineinOrderHistoryFragment();
    }

    /**
     * Builds the fragment with a status filter stored in its arguments. filterOrders recognises
     * "active" and "completed", ignoring case, and any other value leaves the list empty.
     */
    public static DineinOrderHistoryFragment getInstance(String status) {
        DineinOrderHistoryFragment fragment = new DineinOrderHistoryFragment();
        Bundle args = new Bundle();
        args.putString("status", status);

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Status is read here rather than in the factory so that it comes back from the arguments
        // bundle when the system recreates the fragment.
        if (getArguments() != null) {
            status = getArguments().getString("status");
        }
        return inflater.inflate(R.layout.fragment_order_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order load and the settings chain run independently. A failure in one does not stop
        // the other, and the refresh listener is attached last.
        fetchData();
        fetchSiteSettings();
        setListener();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Guards against a missing restaurant detail, in which case business_id keeps its current
        // value.
        if (myApp.getMyPreferences().getCurrentRestaurantDetail() != null) {
            business_id = myApp.getMyPreferences().getCurrentRestaurantDetail().business.id;
        }
        llNoData = view.findViewById(R.id.llNoData);
        tvMessage = view.findViewById(R.id.tvMessage);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        rvOrders = view.findViewById(R.id.rvOrders);

        // The adapter receives the shared feed list plus three row callbacks, each taking the row
        // position and its item, for receipt, reorder and rating.
        orderHistoryAdapter = new DineinOrderHistoryAdapter(getActivity(), feed, this::viewReceipt, this::reOrder, this::openRatingDialog);
        rvOrders.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvOrders.setAdapter(orderHistoryAdapter);
    }

    private void setListener() {
        // Pulling to refresh reruns only the order load, not the settings chain.
        swipeRefreshLayout.setOnRefreshListener(this::fetchData);
    }

    private void viewReceipt(int position, Object item) {

    }

    /**
     * Only CreatedOrder items act; any other item type is ignored. The cart check needs a database
     * read, so the whole decision runs on a new thread.
     */
    private void reOrder(int position, Object item) {
        if (item instanceof CreatedOrder) {
            CreatedOrder data = (CreatedOrder) item;
            new Thread(() -> {
                int restaurantId = myApp.getAppDatabase().cartDao().getRestaurantId();
                // A positive restaurant id means the regular cart already holds items, so the user
                // must confirm clearing it. The dialog has to be built on the UI thread.
                if (restaurantId > 0) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            showOtherRestaurantCartWarning(data);
                        });
                    }
                } else {
                    // The regular cart is empty, so only the dine-in cart is wiped before the menu
                    // opens. fromHistory marks this path, unlike the one taken after the warning.
                    myApp.getAppDatabase().dineinCartItemDao().nukeTable();

                    // Opens the dine-in menu for the original table, guest count and order id. The
                    // result comes back under CODE_REFRESH.
                    startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                            .putExtra("hideToolbar", true)
                            .putExtra("destination", "dinein_menu")
                            .putExtra("fromHistory", true)
                            .putExtra("is_dinein", true)
                            .putExtra("nukeTable", true)
                            .putExtra("table_id", data.table_id)
                            .putExtra("guests", data.no_guest)
                            .putExtra("table_number", data.table_number)
                            .putExtra("qr_code", myApp.getMyPreferences().getQrCode())
                            .putExtra("created_order_id", data.id), Constants.CODE_REFRESH);
                }
            }).start();
        }
    }

    /**
     * Confirmation dialog shown when reordering would mix carts. Confirming wipes the stored order
     * restaurant, the regular cart and the dine-in cart, then copies the old order's items.
     */
    private void showOtherRestaurantCartWarning(CreatedOrder data) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.dialog_remove_card, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvConfirm = view.findViewById(R.id.tvConfirm);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("Start new basket?");
        tvMessage.setText("Your basket already contains some items. Do you wish to clear the basket and add this order instead?");

        tvConfirm.setOnClickListener(v -> {
            // The clearing and copying run on a worker thread in this order, so addItemsInCart
            // fills a dine-in cart that is already empty.
            new Thread(() -> {
                myApp.getMyPreferences().deleteOrderRestaurant();
                myApp.getAppDatabase().cartDao().nukeTable();
                myApp.getAppDatabase().dineinCartItemDao().nukeTable();
                addItemsInCart(data);
            }).start();
            // The main screen's cart badge is reset straight away on the UI thread, without
            // waiting for the worker thread.
            MainActivity.tvCartItemsCountBadge.setText("0");
            MainActivity.tvCartItemsCountBadge.setVisibility(View.GONE);
            alertDialog.dismiss();
        });
        tvCancel.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Turns each OrderItem into a DineinCartItem tied to the current restaurant, stores it, and
     * then opens the dine-in menu if at least one item was built.
     */
    private void addItemsInCart(CreatedOrder data) {
        ArrayList<DineinCartItem> itemsToAdd = new ArrayList<>();

        for (OrderItem item : data.order_items) {
            DineinCartItem dineinCartItem = new DineinCartItem();
            dineinCartItem.quantity = item.quantity;
            dineinCartItem.Menu_price = item.price;
            // product_id arrives as a string; Integer.parseInt throws NumberFormatException if it
            // is not a plain integer.
            dineinCartItem.menu_id = Integer.parseInt(item.product_id);
            dineinCartItem.menu_name = item.product_name;
            dineinCartItem.res_id = myApp.getMyPreferences().getCurrentRestaurantDetail().id;
            dineinCartItem.Addon_name = item.addon_name;
            dineinCartItem.Addon_price = item.addons_price;
            // The line total covers the unit price plus the add-on price, times the quantity. For
            // example, quantity 2 with Menu_price 5.0 and Addon_price 1.5 gives 2 × 6.5 = 13.0.
            dineinCartItem.Total = dineinCartItem.quantity * (dineinCartItem.Menu_price + dineinCartItem.Addon_price);

            itemsToAdd.add(dineinCartItem);

            // Each item is inserted through the DAO on its own new thread.
            new Thread(() -> {
                myApp.getAppDatabase().dineinCartItemDao().insertAll(dineinCartItem);
            }).start();
        }
        // An order with no items adds nothing and opens no screen. Unlike reOrder's direct path,
        // this launch carries no fromHistory extra.
        if (itemsToAdd.size() > 0) {
            startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("hideToolbar", true)
                    .putExtra("destination", "dinein_menu")
                    .putExtra("is_dinein", true)
                    .putExtra("nukeTable", true)
                    .putExtra("table_id", data.table_id)
                    .putExtra("guests", data.no_guest)
                    .putExtra("table_number", data.table_number)
                    .putExtra("qr_code", myApp.getMyPreferences().getQrCode())
                    .putExtra("created_order_id", data.id), Constants.CODE_REFRESH);
        }
    }

    /**
     * Runs fetchOrders on a new thread; fetchOrders posts every view change back to the UI thread
     * itself.
     */
    private void fetchData() {
        new Thread(this::fetchOrders).start();
    }

    /**
     * First step of the settings chain. The nopaginate flag asks for the whole list in one array.
     */
    private void fetchSiteSettings() {
        AndroidNetworking.get(ApiEndPoints.dinein_site_settings)
                .addQueryParameter("nopaginate", "1")
                .addHeaders("business-id", business_id)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type siteSettingList = new TypeToken<List<DineinSiteSettings>>() {
                        }.getType();
                        // The Gson TypeToken keeps the generic element type so the JSON array
                        // parses into DineinSiteSettings objects rather than raw maps.
                        siteSettings.addAll(new Gson().fromJson(response.toString(), siteSettingList));

                        myApp.getMyPreferences().saveDineinSiteSettings(siteSettings);
                        // The app-wide list is cleared and refilled, so it ends up matching the
                        // accumulated siteSettings list.
                        myApp.dineinSiteSettings.clear();
                        myApp.dineinSiteSettings.addAll(siteSettings);

                        // Advances the chain only on success. On error the chain stops here and
                        // the remaining steps do not run.
                        fetchPayments();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        // The no-internet handler runs only when the device reports no connection.
                        // Other failures are just printed.
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Second step of the chain. It saves payment methods to preferences and replaces the app-wide
     * payment list, then starts the table-status fetch.
     */
    private void fetchPayments() {
        AndroidNetworking.get(ApiEndPoints.dinein_payment_methods)
                .addQueryParameter("nopaginate", "1")
                .addHeaders("business-id", business_id)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type paymentMethodListType = new TypeToken<List<DineinPaymentMethods>>() {
                        }.getType();
                        paymentMethods.addAll(new Gson().fromJson(response.toString(), paymentMethodListType));

                        myApp.getMyPreferences().saveDineinPaymentMethods(paymentMethods);
                        myApp.dineinPaymentMethods.clear();
                        myApp.dineinPaymentMethods.addAll(paymentMethods);

                        fetchTableStatuses();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Third step of the chain. Table statuses are saved to preferences only, with no app-wide
     * copy, and then the user fetch begins.
     */
    private void fetchTableStatuses() {
        AndroidNetworking.get(ApiEndPoints.dinein_table_statuses)
                .addQueryParameter("nopaginate", "1")
                .addHeaders("business-id", business_id)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type tableStatusListType = new TypeToken<List<TablesStatuses>>() {
                        }.getType();
                        tablesStatuses.addAll(new Gson().fromJson(response.toString(), tableStatusListType));

                        myApp.getMyPreferences().saveDineinTablesStatus(tablesStatuses);

                        LogUtils.e("DINE IN TABLES");
                        fetchUserMini();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Last step of the chain. It stores the first user in the response as the dine-in user.
     */
    private void fetchUserMini() {
        AndroidNetworking.get(ApiEndPoints.dinein_user_mini)
                .addQueryParameter("nopaginate", "1")
                .addHeaders("business-id", business_id)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type userListType = new TypeToken<List<UsersList>>() {
                        }.getType();
                        userMinis.addAll(new Gson().fromJson(response.toString(), userListType));

                        myApp.getMyPreferences().saveDineinUser(userMinis.get(0));

                        LogUtils.e("USER MINI");
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Called on a worker thread. It shows the refresh spinner and hides the empty state before
     * requesting the history for the logged-in user.
     */
    private void fetchOrders() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                swipeRefreshLayout.setRefreshing(true);
                llNoData.setVisibility(View.GONE);
            });
        }
        AndroidNetworking.get(ApiEndPoints.dinein_orders_history)
                .addQueryParameter("user_id", String.valueOf(loggedInUser.id))
                .addQueryParameter("customer_id", myApp.getMyPreferences().getCurrentDineInRestaurantDetail() != null ? myApp.getMyPreferences().getCurrentDineInRestaurantDetail().epos_customer.id : "")
                .addHeaders("business-id", business_id)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                            });
                        }
                        Type orderList = new TypeToken<List<CreatedOrder>>() {
                        }.getType();
                        // Both results are reset before parsing, so a failed parse leaves no data
                        // from a previous load behind.
                        orders.clear();
                        eposCustomer = null;
                        try {
                            // Expects order_history.data as an array and epos_customer as an
                            // object. If epos_customer is missing, the orders parsed just before
                            // it are still kept, because the exception is only printed.
                            orders.addAll(new Gson().fromJson(response.getJSONObject("order_history").getJSONArray("data").toString(), orderList));
                            eposCustomer = new Gson().fromJson(response.getJSONObject("epos_customer").toString(), EposCustomer.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Rebuilds feed and notifies the adapter before the empty-state check
                        // below, which reads the new feed size.
                        filterOrders();

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                // An empty feed here, after a successful call, means no orders
                                // matched. The wording differs from the error branch.
                                if (feed.size() == 0) {
                                    llNoData.setVisibility(View.VISIBLE);
                                    tvMessage.setText("Seems like you don't have any dine in orders.");
                                } else {
                                    llNoData.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                                llNoData.setVisibility(View.VISIBLE);
                                tvMessage.setText("Seems like you don't have any dine in orders yet.");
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
     * Rebuilds feed from orders. Null status copies every order. Otherwise an order is kept only
     * when its order_status_id is in the set for the requested status.
     */
    private void filterOrders() {
        feed.clear();
        if (status == null) {
            feed.addAll(orders);
        } else {
            for (CreatedOrder order : orders) {
                // "active" keeps ids 1, 2, 7 and 12, and "completed" keeps ids 4, 5, 6 and 10. For
                // example, with status "Active", an order with id 7 is kept and its status field
                // is set to "Active", while id 3 is kept by neither.
                if (status.equalsIgnoreCase("active") && (order.order_status_id == 1 || order.order_status_id == 2 || order.order_status_id == 7 || order.order_status_id == 12)) {
                    // The order's status field takes the argument exactly as passed, including its
                    // case.
                    order.status = status;
                    feed.add(order);
                } else if (status.equalsIgnoreCase("completed") && (order.order_status_id == 4 || order.order_status_id == 5 || order.order_status_id == 6 || order.order_status_id == 10)) {
                    order.status = status;
                    feed.add(order);
                }
            }
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // The adapter holds feed itself, so only a notify is needed. It is posted to the
                // UI thread because this method runs on a network callback.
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
     * Review dialog for a row. The item is cast to CreatedOrder without a check, so any other type
     * throws ClassCastException.
     */
    private void openRatingDialog(int position, Object item) {
        CreatedOrder data = (CreatedOrder) item;
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.dialog_write_review, null);
        SimpleRatingBar rating = view.findViewById(R.id.rating);
        EditText et_Reviewtext = view.findViewById(R.id.et_Reviewtext);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvConfirm = view.findViewById(R.id.tvConfirm);
        TextView tvInfo = view.findViewById(R.id.tvInfo);

        // The prompt uses the name of the restaurant stored in MyApp.openedRestaurantDetails, not
        // one taken from the order.
        StringBuilder info = new StringBuilder("How was your meal from ");
        info.append(MyApp.openedRestaurantDetails.restaurant_name);
        info.append("? \nLeave a review here.");

        tvInfo.setText(info.toString());
        tvConfirm.setOnClickListener(v -> {
            // The dialog is dismissed first. Its views still hold the typed text and rating, so
            // reading them afterwards works.
            alertDialog.dismiss();
            String reviewText = et_Reviewtext.getText().toString();
            float rate = rating.getRating();

            sendrating(item, rate, reviewText);
        });
        tvCancel.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Posts the review with order_type "1" and the restaurant id held in MyApp. The float rating
     * is cut to an int, so 3.5 stars is sent as 3.
     */
    private void sendrating(Object item, float rate, String reviewText) {
        progressDialog.show();
        AndroidNetworking.post(ApiEndPoints.reviews)
                .addBodyParameter("order_id", "" + ((CreatedOrder) item).id)
                .addBodyParameter("restaurant_id", MyApp.RESTAURANT_ID)
                .addBodyParameter("customer_id", String.valueOf(loggedInUser.id))
                .addBodyParameter("order_type", "1")
                .addBodyParameter("rating", "" + (int) rate)
                .addBodyParameter("message", reviewText)
                .addBodyParameter("responce", "")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressDialog.hide();
                            });
                        }
                        if (getActivity() != null)
                            showReviewDone();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null) {
                            // Any failure hides the progress dialog and shows a generic toast. The
                            // no-internet handler also runs when the device is offline.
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
     * Plays a star animation with a success message. When the animation ends, the dialog is
     * dismissed and the order list reloads.
     */
    private void showReviewDone() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = factory.inflate(R.layout.dialog_order_placed, null);
        LottieAnimationView animationView = view.findViewById(R.id.animation_view);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        animationView.setAnimation(R.raw.review_star);
        tvMessage.setText("Review submitted successfully");

        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The animation callback runs on the looper that drives the animation, so the 10
                // ms delayed dismissal runs there too. The refresh then goes through fetchData,
                // which starts its own thread in turn.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dismiss();
                        new Thread(DineinOrderHistoryFragment.this::fetchData).start();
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

        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
