/*
 * Shows the receipt for one order. The order id and flags come from the fragment arguments. The
 * order is downloaded with AndroidNetworking, parsed with Gson into an OrderDetail, and
 * updateViews fills the price, payment, address, status and instruction views from it. Every
 * reload goes through fetchData: on view creation, on pull-to-refresh, when a local
 * "pushNotification" broadcast carries refresh=true, and after a review is submitted. Back
 * navigation either returns normally or, for a just-placed order, starts MainActivity in a cleared
 * task.
 */
package com.alrovik.fragment;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.MainActivity;
import com.alrovik.adapters.OrderHistoryCartAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.models.HistoryCart;
import com.alrovik.models.OrderDetail;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The view fields are bound in initViews. orderDetails is written by the network callback and read
 * by updateViews. firstTime, shouldRate, isDineIn and OrderPlace steer what updateViews and the
 * back handlers do.
 */
public class OrderReceiptFragment extends BaseFragment {
    private TextView tvScreenTitle, tvTitle, tvDeliveryFee, tvSubTotal, tvDiscount, tvAddress, tvCardDetails, tvTotal, tvServiceCharge, tvOrderId, tvTipAmount, tvRewardDiscount;
    private RecyclerView rvCartItems;

    private ImageView ivBackArrow, ivMethod;
    private LinearLayout llBackArrow, cvFailedReason;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView nestedScrollView;
    /**
     * The cartAdapter is built over this same list, so updateViews refills it in place and then
     * notifies the adapter, without creating a new list.
     */
    private ArrayList<HistoryCart> carts = new ArrayList<>();

    private OrderHistoryCartAdapter cartAdapter;
    /**
     * Stays null until the first successful response, so updateViews draws nothing before then.
     */
    private OrderDetail orderDetails;
    /**
     * Kept as a string for the GET URL. sendrating parses it with Integer.parseInt, so a value
     * that is not numeric throws NumberFormatException there.
     */
    private String orderId;
    private boolean shouldRate;
    private DecimalFormat df_2 = new DecimalFormat("#.##");
    /**
     * Read once when the fragment is constructed. The review-visibility check in updateViews reads
     * preferences again instead of using this field.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
    private BroadcastReceiver broadcastReceiver;
    private TextView tvCharityAmount, tvWalletAmount, tvOrderType, tvOrderStatus, tvFailedReason, tvFailedReasonLabel, tvInstructions;

    private boolean isDineIn = false;
    /**
     * Cleared only after a response has been parsed and rendered without an exception, so the
     * shouldRate prompt appears at most once per instance.
     */
    private boolean firstTime = true;
    /**
     * When true, both back paths restart MainActivity instead of popping back.
     */
    private boolean OrderPlace = false;

    /**
     * The Bundle starts empty. Callers must put "order_id", "is_dinein", "shouldRate" and
     * "order_place" into the arguments. A missing boolean reads as false, and a missing id reads
     * as null, which is then appended to the orders URL.
     */
    public static OrderReceiptFragment getInstance() {
        OrderReceiptFragment fragment = new OrderReceiptFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments here, before any view exists, so fetchData and updateViews can rely
        // on orderId and the flags.
        if (getArguments() != null) {
            orderId = getArguments().getString("order_id");
            isDineIn = getArguments().getBoolean("is_dinein");
            shouldRate = getArguments().getBoolean("shouldRate");
            OrderPlace = getArguments().getBoolean("order_place");
        }
        return inflater.inflate(R.layout.fragment_order_receipt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tvScreenTitle is assigned in initViews, so the views must already be bound when this
        // runs.
        tvScreenTitle.setText("Receipt");
        tvScreenTitle.setVisibility(View.VISIBLE);

        // On a fresh instance orderDetails is still null, so this call draws nothing. It only
        // repaints when an earlier response is already held.
        updateViews();
        fetchData();
        setListners();
        // A pull-to-refresh takes the same path as the first load. fetchOrderDetails turns the
        // spinner on and off itself.
        swipeRefreshLayout.setOnRefreshListener(this::fetchData);
    }

    private void setListners() {
        tvAddReview.setOnClickListener(view -> {
            openReviewDialog();
        });
        // This receiver is only created here. onResume registers it and onStop unregisters it, and
        // both check for null.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getBooleanExtra("refresh", false)) {
                    // push notification is received
                    fetchData();
                }
            }
        };

        // OrderPlace true means FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK, which replaces the whole
        // task with a new MainActivity. Otherwise the press goes to the host activity's normal
        // back handling.
        llBackArrow.setOnClickListener(v -> {
            if (OrderPlace) {
                startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Builds a non-cancelable dialog from dialog_write_review. The transparent window background
     * lets the layout's own shape show. Only Confirm and Cancel can close it.
     */
    private void openReviewDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_write_review, null);
        SimpleRatingBar ratingBar = dialogLayout.findViewById(R.id.rating);
        EditText edt_desc = dialogLayout.findViewById(R.id.et_Reviewtext);
        TextView tvCancel = dialogLayout.findViewById(R.id.tvCancel);
        TextView tvConfirm = dialogLayout.findViewById(R.id.tvConfirm);
        TextView tvInfo = dialogLayout.findViewById(R.id.tvInfo);
        tvConfirm.setOnClickListener(v -> {
            String desc = edt_desc.getText().toString();
            float rating = ratingBar.getRating();
            // Ratings below 1, including the untouched 0, are rejected with a toast and the dialog
            // stays open. Any rating of 1 or more is sent and the dialog is dismissed.
            if (rating < 1) {
                ToastUtils.makeToast(getActivity(), "Please enter rating");
            } else {
                sendrating(rating, desc);
                alertDialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Posts the review as form fields. For example, orderId "0042" is sent as "42" after the int
     * round trip, and a 3.5-star rating is sent as "3" because the float is cast to int.
     * order_type is "1" for dine-in and "0" otherwise.
     */
    private void sendrating(float rating, String desc) {
        progressDialog.show();
        AndroidNetworking.post(ApiEndPoints.reviews)
                .addBodyParameter("order_id", String.valueOf(Integer.parseInt(orderId)))
                .addBodyParameter("restaurant_id", MyApp.RESTAURANT_ID)
                .addBodyParameter("customer_id", String.valueOf(loggedInUser.id))
                .addBodyParameter("order_type", isDineIn ? "1" : "0")
                .addBodyParameter("rating", "" + (int) rating)
                .addBodyParameter("message", desc)
                .addBodyParameter("responce", "")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response body is ignored. Any successful reply hides the progress
                        // dialog and shows the success animation, and only while the fragment is
                        // still attached to an activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.hide());
                            showReviewDone();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        error.printStackTrace();
                        if (getActivity() != null)
                            progressDialog.hide();
                        // Every failure shows a generic toast. The no-internet screen is added
                        // only when CommonFunctions reports no connection.
                        ToastUtils.makeToast(getActivity(), "Something went wrong");
                        if (!CommonFunctions.isConnected(getActivity()))
                            myApp.noInternet(getActivity());
                    }
                });
    }

    /**
     * Reuses the dialog_order_placed layout with the review_star animation and its own message.
     * The dialog cannot be cancelled, so it stays until the animation-end listener dismisses it.
     */
    private void showReviewDone() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_order_placed, null);
        LottieAnimationView animationView = dialogLayout.findViewById(R.id.animation_view);
        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        animationView.setAnimation(R.raw.review_star);
        tvMessage.setText("Review submitted successfully");
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The Handler is bound to the looper of the thread that delivers onAnimationEnd.
                // The 10 ms delay dismisses the dialog just after the last frame.
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dismiss();
                        // Reloading the order brings back its reviews, so updateViews can hide the
                        // add-review button once the logged-in user's review is present.
                        new Thread(() -> fetchData()).start();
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
        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Runs fetchOrderDetails on a new background thread. The UI changes inside it are posted back
     * with runOnUiThread.
     */
    private void fetchData() {
        new Thread(this::fetchOrderDetails).start();
    }

    /**
     * Renders the held OrderDetail. Labels with a zero amount are set to GONE. Several of them are
     * only given text in their positive branch, so their visibility depends on the layout default
     * and earlier renders.
     */
    private void updateViews() {
        if (orderDetails != null) {
            // The method type always comes from the order. card_brand is added only for stripe
            // orders that have a brand, and the result picks the logo near the end of this method.
            PaymentMethod method = new PaymentMethod();
            method.type = orderDetails.payment_method;
            // The quoted 'at' in the pattern is literal text between the date part and the time
            // part.
            tvTitle.setText(String.format(CommonFunctions.formatTimestampZulu(orderDetails.created,
                    "dd MMM yyyy 'at' HH:mm a")));
            tvOrderId.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvOrderId.setText("Order #" + orderDetails.order_number);
            // Capitalises only the first letter, so "delivery" becomes "Delivery". A null or empty
            // type is shown as "Dinein".
            if (!Validators.isNullOrEmpty(orderDetails.order_type))
                tvOrderType.setText(orderDetails.order_type.substring(0, 1).toUpperCase() + orderDetails.order_type.substring(1));
            else
                tvOrderType.setText("Dinein");
            tvOrderStatus.setText(orderDetails.status.substring(0, 1).toUpperCase() + orderDetails.status.substring(1));
            if (orderDetails.cart_view != null) {
                carts.clear();
                carts.addAll(orderDetails.cart_view);
                cartAdapter.notifyDataSetChanged();
            }
            tvSubTotal.setText(String.format("Subtotal: %s%s", myApp.getCurrencySymbol(),
                    MyApp.df.format(orderDetails.order_sub_total)));
            // The shown total adds the charity amount to the grand total. For example, 20 + 1.5
            // gives 21.5 before MyApp.df formats it. The same sum is used in every "charged"
            // message below.
            tvTotal.setText(String.format("Total: %s%s", myApp.getCurrencySymbol(),
                    MyApp.df.format((orderDetails.order_grand_total + orderDetails.charity_amount))));
            // Offer and voucher amounts are summed into one line. Offer 2 plus voucher 3 shows
            // "Discount: -" followed by the symbol and 5. If the sum is 0 the line is hidden.
            if ((orderDetails.offer_amount + orderDetails.voucher_amount) > 0) {
                tvDiscount.setText(String.format("Discount: -%s%s", myApp.getCurrencySymbol(),
                        MyApp.df.format(orderDetails.voucher_amount + orderDetails.offer_amount)));
                tvDiscount.setVisibility(View.VISIBLE);
            } else
                tvDiscount.setVisibility(View.GONE);
            // Accepts "yes" or "y" in any case. %% in the format prints a literal percent sign, so
            // a percentage of 10 reads "Reward discount(10%)".
            if (orderDetails.reward_used.equalsIgnoreCase("yes") || orderDetails.reward_used.equalsIgnoreCase("y")) {
                tvRewardDiscount.setVisibility(View.VISIBLE);
                tvRewardDiscount.setText(String.format("Reward discount(%s%%): -%s%s", MyApp.df.format(orderDetails.reward_offer_percentage),
                        myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.reward_offer)));
            } else
                tvRewardDiscount.setVisibility(View.GONE);
            if (orderDetails.service_charge > 0) {
                tvServiceCharge.setVisibility(View.VISIBLE);
                tvServiceCharge.setText(String.format("Service charge: %s%s", myApp.getCurrencySymbol(),
                        MyApp.df.format(orderDetails.service_charge)));
            } else
                tvServiceCharge.setVisibility(View.GONE);
            // Payment methods are matched case-insensitively. A method matching none of these
            // branches leaves tvCardDetails with whatever text it already had.
            if (orderDetails.payment_method.equalsIgnoreCase("stripe")) {
                if (orderDetails.card_view != null && !Validators.isNullOrEmpty(orderDetails.card_view.card_brand)) {
                    method.card_brand = orderDetails.card_view.card_brand;
                    tvCardDetails.setText(String.format("Your card **** %s was charged %s%s", orderDetails.card_view.card_number, myApp.getCurrencySymbol(),
                            MyApp.df.format((orderDetails.order_grand_total + orderDetails.charity_amount))));

                } else {
                    tvCardDetails.setText(String.format("Your card was charged %s%s", myApp.getCurrencySymbol(),
                            MyApp.df.format((orderDetails.order_grand_total + orderDetails.charity_amount))));
                }
            } else if (orderDetails.payment_method.equalsIgnoreCase("paypal")) {
                tvCardDetails.setText(String.format("Your paypal account was charged %s%s",
                        myApp.getCurrencySymbol(), MyApp.df.format((orderDetails.order_grand_total + orderDetails.charity_amount))));
            } else if (orderDetails.payment_method.equalsIgnoreCase("cod")) {
                // A cash order counts as paid only once its status is "delivered". Any other
                // status adds the Unpaid line.
                if (!orderDetails.status.equalsIgnoreCase("delivered")) {
                    tvCardDetails.setText("Cash Payment\nUnpaid");
                } else {
                    tvCardDetails.setText("Cash Payment");
                }
            } else if (orderDetails.payment_method.equalsIgnoreCase("wallet") || orderDetails.payment_method.equalsIgnoreCase("credit")) {
                tvCardDetails.setText(String.format("%s%s paid via Credit", myApp.getCurrencySymbol(),
                        MyApp.df.format((orderDetails.order_grand_total + orderDetails.charity_amount))));
            }
            // Dine-in orders show gratuity instead of a driver tip, and hide address and delivery
            // fee. The review button hidden here is decided again by the status check below.
            if (isDineIn) {
                tvAddress.setVisibility(View.GONE);
                tvDeliveryFee.setVisibility(View.GONE);
                tvAddReview.setVisibility(View.GONE);

                if (orderDetails.gratuity > 0) {
                    tvTipAmount.setText(String.format("Gratuity: %s%s", myApp.getCurrencySymbol(),
                            MyApp.df.format(orderDetails.gratuity)));
                } else {
                    tvTipAmount.setVisibility(View.GONE);
                }

            } else {
                if (orderDetails.delivery_charge > 0) {
                    tvDeliveryFee.setText(String.format("Delivery fee: %s%s", myApp.getCurrencySymbol(),
                            MyApp.df.format(orderDetails.delivery_charge)));
                } else
                    tvDeliveryFee.setVisibility(View.GONE);
                // The address line appears only for order_type "delivery". Its wording changes
                // from "Address" to "Delivered to" once the status is "delivered".
                if (!Validators.isNullOrEmpty(orderDetails.order_type) &&
                        orderDetails.order_type.equalsIgnoreCase("delivery")) {
                    if (orderDetails.status.equalsIgnoreCase("delivered")) {
                        tvAddress.setText(String.format("Delivered to %s ", orderDetails.address));
                    } else {
                        tvAddress.setText(String.format("Address: %s ", orderDetails.address));
                    }
                } else
                    tvAddress.setVisibility(View.GONE);
                if (orderDetails.driver_tip > 0) {
                    tvTipAmount.setText(String.format("Tip Amount: %s%s", myApp.getCurrencySymbol(),
                            MyApp.df.format(orderDetails.driver_tip)));

                } else {
                    tvTipAmount.setVisibility(View.GONE);
                }
            }
            // This block sets the final review-button state for every order type. The button is
            // shown only for delivered orders with a type, and it is hidden when the attached
            // review's customer_id equals the logged-in user id.
            if (orderDetails.status.equalsIgnoreCase("delivered") && !Validators.isNullOrEmpty(orderDetails.order_type)) {
                if (orderDetails.reviews != null) {
                    if (orderDetails.reviews.customer_id == MyApp.getInstance().getMyPreferences().getLoggedInUserDetails().id) {
                        tvAddReview.setVisibility(View.GONE);
                    } else {
                        tvAddReview.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvAddReview.setVisibility(View.VISIBLE);
                }
            } else {
                tvAddReview.setVisibility(View.GONE);
            }

            // The failure card needs both a "failed" status and a non-empty reason. Otherwise both
            // the card and its label are hidden.
            if (orderDetails.status.equalsIgnoreCase("failed") && !Validators.isNullOrEmpty(orderDetails.failed_reason)) {
                cvFailedReason.setVisibility(View.VISIBLE);
                tvFailedReasonLabel.setVisibility(View.VISIBLE);
                tvFailedReason.setText(orderDetails.failed_reason);
            } else {
                cvFailedReason.setVisibility(View.GONE);
                tvFailedReasonLabel.setVisibility(View.GONE);
            }
            if (orderDetails.charity_amount > 0) {
                // The label text comes from the server's charity_message, followed by the
                // formatted amount.
                tvCharityAmount.setText(String.format("%s: %s%s", orderDetails.charity_message, myApp.getCurrencySymbol(),
                        MyApp.df.format(orderDetails.charity_amount)));
            } else {
                tvCharityAmount.setVisibility(View.GONE);
            }
            if (orderDetails.wallet_amount > 0) {
                tvWalletAmount.setText(String.format("Credit Amount: %s%s", myApp.getCurrencySymbol(),
                        MyApp.df.format(orderDetails.wallet_amount)));
            } else {
                tvWalletAmount.setVisibility(View.GONE);
            }

            ivMethod.setImageResource(myApp.paymentMethodLogo(method));
            // Opens the rating dialog automatically only on the first render, when the caller
            // asked for it with shouldRate. Later refreshes never reopen it.
            if (firstTime) {
                if (shouldRate)
                    openReviewDialog();
            }

            // Each instruction section has a title and a card that are shown or hidden together,
            // depending on whether its text is empty.
            if (Validators.isNullOrEmpty(orderDetails.order_description)) {
                tvInstructionsTitle.setVisibility(View.GONE);
                cvInstructions.setVisibility(View.GONE);
            } else {
                tvInstructionsTitle.setVisibility(View.VISIBLE);
                cvInstructions.setVisibility(View.VISIBLE);
                tvInstructions.setText(orderDetails.order_description);
            }

            if (Validators.isNullOrEmpty(orderDetails.delivery_instruction)) {
                tvDeliveryInstructionsTitle.setVisibility(View.GONE);
                cvDeliveryInstruction.setVisibility(View.GONE);
            } else {
                tvDeliveryInstructionsTitle.setVisibility(View.VISIBLE);
                cvDeliveryInstruction.setVisibility(View.VISIBLE);
                tvDeliveryInstructions.setText(orderDetails.delivery_instruction);
            }
        }
    }

    /**
     * These fields are set in initViews like the others above, and updateViews toggles them in the
     * same way.
     */
    private TextView tvAddReview, tvInstructionsTitle, tvDeliveryInstructions, tvDeliveryInstructionsTitle;
    private LinearLayout cvInstructions, cvDeliveryInstruction;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvScreenTitle = view.findViewById(R.id.tvScreenTitle);
        ivBackArrow = view.findViewById(R.id.ivBackArrow);
        llBackArrow = view.findViewById(R.id.llBackArrow);
        rvCartItems = view.findViewById(R.id.rvCartItems);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvOrderId = view.findViewById(R.id.tvOrderId);
        tvSubTotal = view.findViewById(R.id.tvSubTotal);
        tvServiceCharge = view.findViewById(R.id.tvServiceFee);
        tvDeliveryFee = view.findViewById(R.id.tvDeliveryFee);
        tvDiscount = view.findViewById(R.id.tvDiscount);
        tvTotal = view.findViewById(R.id.tvTotal);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvCardDetails = view.findViewById(R.id.tvCardDetails);
        ivMethod = view.findViewById(R.id.ivMethod);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        tvTipAmount = view.findViewById(R.id.tvTipAmount);
        tvRewardDiscount = view.findViewById(R.id.tvRewardDiscount);
        tvCharityAmount = view.findViewById(R.id.tvCharityAmount);
        tvWalletAmount = view.findViewById(R.id.tvWalletAmount);
        tvOrderType = view.findViewById(R.id.tvOrderType);
        tvOrderStatus = view.findViewById(R.id.tvOrderStatus);
        tvAddReview = view.findViewById(R.id.tvAddReview);
        tvInstructionsTitle = view.findViewById(R.id.tvInstructionsTitle);
        cvInstructions = view.findViewById(R.id.cvInstruction);
        tvInstructions = view.findViewById(R.id.tvInstructions);
        // The list is vertical, and its nested scrolling is turned off so the outer
        // NestedScrollView scrolls the whole receipt as one page.
        rvCartItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        cartAdapter = new OrderHistoryCartAdapter(carts);
        rvCartItems.setNestedScrollingEnabled(false);
        rvCartItems.setAdapter(cartAdapter);
        tvFailedReason = view.findViewById(R.id.tvFailedReason);
        tvFailedReasonLabel = view.findViewById(R.id.tvFailedReasonLabel);
        cvFailedReason = view.findViewById(R.id.cvFailedReason);
        cvDeliveryInstruction = view.findViewById(R.id.cvDeliveryInstruction);
        tvDeliveryInstructionsTitle = view.findViewById(R.id.tvDeliveryInstructionsTitle);
        tvDeliveryInstructions = view.findViewById(R.id.tvDeliveryInstructions);
        // The root view must be focusable and focused for its key listener to receive the hardware
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            if( keyCode == KeyEvent.KEYCODE_BACK )
            {
                // Only the key release acts and returns true. A back ACTION_DOWN and all other
                // keys return false and pass on unhandled.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (OrderPlace) {
                        startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        getActivity().onBackPressed();
                    }
                    return true;
                }
            }
            return false;
        });

    }


    private void fetchOrderDetails() {
        // Shows the spinner and hides the receipt while loading, so stale or empty content is not
        // visible during the request.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                swipeRefreshLayout.setRefreshing(true);
                nestedScrollView.setVisibility(View.GONE);
            });
        // The URL is the orders endpoint with orderId appended directly, with no separator added
        // here.
        AndroidNetworking.get(ApiEndPoints.orders + orderId).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        swipeRefreshLayout.setRefreshing(false);
                        nestedScrollView.setVisibility(View.VISIBLE);
                    });
                try {
                    // Gson replaces the whole OrderDetail on each load. An exception from parsing
                    // or from updateViews is caught and printed, and firstTime then stays true.
                    orderDetails = new Gson().fromJson(response.toString(), OrderDetail.class);
                    updateViews();
                    firstTime = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(ANError error) {
                error.printStackTrace();
                // On failure the spinner stops but the scroll view keeps the visibility set before
                // the request. The no-internet screen is shown only when there is no connection.
                LogUtils.e("ERROR IN ORDER VIEW" + error.getErrorBody());
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                if (!CommonFunctions.isConnected(getActivity()))
                    myApp.noInternet(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        // The receiver is registered on each resume and removed in onStop, so broadcasts arriving
        // while the fragment is stopped do not trigger a reload.
        super.onResume();
        // listen for push notification refresh broadcasts
        if (getActivity() != null && broadcastReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                    new IntentFilter("pushNotification"));


    }

    @Override
    public void onStop() {
        if (getActivity() != null && broadcastReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }
}
