/*
 * Shows the live status of one order or one table reservation. The fragment arguments decide which
 * id to load, and fetchData requests it on a worker thread. The parsed OrderDetail or Reservation
 * is bound to a price breakdown or to booking details, then to a step indicator, a Lottie status
 * animation and a looping strip animation. Pull-to-refresh, a local "pushNotification" broadcast
 * carrying refresh=true, and the end of the review-submitted dialog all call fetchData again, so
 * the binding methods run many times over the same views. Delivered orders can be rated through a
 * dialog that posts to the reviews endpoint.
 */
package com.alrovik.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.alrovik.indicator.IndicatorView;
import com.alrovik.models.HistoryCart;
import com.alrovik.models.OrderDetail;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.Reservation;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The arguments are copied into fields in onCreateView and the views are bound in initViews. The
 * latest server copy is kept in orderDetails or reservationDetails, which both the binding methods
 * and setUpStepperAndAnimation read.
 */
public class TrackOrderFragment extends BaseFragment {

    private ImageView ivMethod;
    private TextView tvTotal, tvCardDetails, tvOrderTitle, tvReservationName, tvReservtionGuest, tvReservationEmail, tvReservationPhone, tvReservationDateTime, tvInstructions, tvTitle, tvDeliveryInstruction, tvDeliveryInstructionTitle, tvReservationInstruction;
    private RecyclerView rvCartItems;
    private TextView tvDeliveryfee;
    private TextView tvCharityAmount;
    private TextView tvCharityMessage;
    private TextView tvServiceFee;
    private TextView tvSubTotal;
    private TextView tvOrderThankyouMessage, tvPaymentMethodName;
    private NestedScrollView nestedScrollView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout ll_WalletAmount;
    private TextView tvWalletAmount;
    /**
     * Backing list shared with cartAdapter. updateViews clears and refills this same instance, so
     * the adapter shows the new rows once notifyDataSetChanged is called.
     */
    private ArrayList<HistoryCart> carts = new ArrayList<>();
    private OrderHistoryCartAdapter cartAdapter;
    /**
     * Read once when the fragment instance is constructed. sendrating sends its id as the
     * customer_id of a review.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
    private OrderDetail orderDetails;
    private Reservation reservationDetails;
    /**
     * A non-empty orderId makes fetchData load an order. Otherwise the reservation named by
     * reservationId is loaded.
     */
    private String orderId;
    private String reservationId;
    private DecimalFormat df_2 = new DecimalFormat("#.##");
    private LinearLayout ll_ServiceFee;
    private LinearLayout ll_DeliveryFee;
    private LinearLayout ll_TipAmount;
    private LinearLayout ll_Charity;
    private TextView tvTipAmount;
    private LinearLayout cvInstructions, cvDeliveryInstruction;
    private TextView tvInstructionTitle;
    /**
     * Chooses the dine-in orders endpoint over the regular one, and is sent with a review as
     * order_type "1" instead of "0".
     */
    private boolean isDineIn;
    /**
     * Together with firstTime, this opens the review dialog automatically after the first
     * successful order load only.
     */
    private boolean shouldRate;
    private LottieAnimationView order_StatusView;
    private BroadcastReceiver broadcastReceiver;
    private IndicatorView stateProgressBar;
    private ArrayList<String> stateDescriptionData;
    private FrameLayout flBike;
    private LinearLayout ll_SubTotal;
    /**
     * Stays true until the first successful order response has been bound. Later refreshes then
     * skip the automatic review prompt.
     */
    private boolean firstTime = true;
    private TextView tvRewardDiscount, tvRewardDiscountLabel;
    private LinearLayout llRewardDiscount;
    private LinearLayout ll_DiscountAmount;
    private TextView tvDiscount;
    private LinearLayout llBackArrow;
    private LinearLayout llAddReview;
    private ImageView ivBackArrow;
    private TextView tvScreenTitle;
    private ImageView ivFirst;
    private ImageView ivSecond;
    /**
     * When true, leaving the screen starts MainActivity on a cleared task instead of returning to
     * the previous screen.
     */
    private boolean OrderPlace = false;
    private LinearLayout llHome;
    /**
     * Shown as the screen's title text when a reservation is displayed.
     */
    private String bookingId;
    private LinearLayout llOrderDetails, llReservationDetails;
    /**
     * Holds the one running strip animation. Each rebind and onDestroyView can then cancel it
     * before another starts or the view goes away.
     */
    private ValueAnimator stripAnimator;

    /**
     * The returned fragment carries no arguments. Without a later setArguments call, every id
     * stays null and every flag stays false.
     */
    public static TrackOrderFragment getInstance() {
        return new TrackOrderFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, all ids stay null and all flags stay false, which sends fetchData
        // down the reservation path.
        if (getArguments() != null) {
            orderId = getArguments().getString("order_id");
            isDineIn = getArguments().getBoolean("dine_in");
            shouldRate = getArguments().getBoolean("shouldRate");
            reservationId = getArguments().getString("reservation_id");
            bookingId = getArguments().getString("booking_id");
            OrderPlace = getArguments().getBoolean("order_place");
        }
        return inflater.inflate(R.layout.fragment_track_order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The load starts before the listeners below are attached. Those listeners use views bound
        // in initViews, so the binding must already have happened here.
        fetchData();
        MyApp.isDineInOpen = false;


        // Pull-to-refresh reuses fetchData, so a refresh repeats exactly the first load.
        swipeRefreshLayout.setOnRefreshListener(TrackOrderFragment.this::fetchData);
        setListerner();

    }

    /**
     * Wires the back arrow, the review button and the home button.
     */
    private void setListerner() {
        llBackArrow.setOnClickListener(v -> {
                // Same rule as the back key handler in initViews. After placing an order the task
                // is replaced by a fresh MainActivity; otherwise the activity handles back as
                // usual.
                if (OrderPlace){
                    startActivity(new Intent(getActivity(), MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }else {
                    getActivity().onBackPressed();
                }
        });
        llAddReview.setOnClickListener(v -> {
            openReviewDialog();
        });
        // Home always clears the task and starts MainActivity, whatever OrderPlace holds.
        llHome.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
    }

    /**
     * Binds every view and sets up the cart list and adapter. It picks the order or reservation
     * layout from reservationId, creates the refresh receiver and installs the back key handler.
     * It reads the argument fields, so it must run after onCreateView has copied them.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvScreenTitle = view.findViewById(R.id.tvScreenTitle);
        ivBackArrow = view.findViewById(R.id.ivBackArrow);
        llBackArrow = view.findViewById(R.id.llBackArrow);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        tvTotal = view.findViewById(R.id.tvTotal);
        tvInstructions = view.findViewById(R.id.tvInstructions);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvOrderThankyouMessage = view.findViewById(R.id.tvOrderThankYouMessage);
        tvPaymentMethodName = view.findViewById(R.id.tvPaymentMethodName);
        tvCardDetails = view.findViewById(R.id.tvCardDetails);
        ivMethod = view.findViewById(R.id.ivMethod);
        llHome = view.findViewById(R.id.llHome);
        llAddReview = view.findViewById(R.id.llAddReview);
        stateProgressBar = view.findViewById(R.id.stateProgressBar);
        flBike = view.findViewById(R.id.flBike);
        ivFirst = view.findViewById(R.id.first);
        ivSecond = view.findViewById(R.id.second);

        order_StatusView = view.findViewById(R.id.order_statusView);


        rvCartItems = view.findViewById(R.id.rvCartItems);
        // Nested scrolling is turned off so the cart list moves with the surrounding
        // NestedScrollView instead of scrolling on its own.
        rvCartItems.setNestedScrollingEnabled(false);
        rvCartItems.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        cartAdapter = new OrderHistoryCartAdapter(carts, true);
        rvCartItems.setAdapter(cartAdapter);

        tvSubTotal = view.findViewById(R.id.tvSubtotal);
        tvServiceFee = view.findViewById(R.id.tvServiceFee);
        tvDiscount = view.findViewById(R.id.tvDiscount);
        ll_DiscountAmount = view.findViewById(R.id.ll_Discount);
        tvRewardDiscount = view.findViewById(R.id.tvRewardDiscount);
        tvRewardDiscountLabel = view.findViewById(R.id.tvRewardDiscountLabel);
        llRewardDiscount = view.findViewById(R.id.llRewardDiscount);
        tvDeliveryfee = view.findViewById(R.id.tvDeliveryFee);
        tvCharityAmount = view.findViewById(R.id.tvCharityAmount);
        tvCharityMessage = view.findViewById(R.id.tvCharityMessage);
        tvTipAmount = view.findViewById(R.id.tvTipAmount);
        ll_ServiceFee = view.findViewById(R.id.ll_ServiceCharge);
        ll_DeliveryFee = view.findViewById(R.id.ll_Delivery);
        ll_TipAmount = view.findViewById(R.id.ll_TipAmount);
        ll_Charity = view.findViewById(R.id.ll_CharityAmount);
        tvInstructionTitle = view.findViewById(R.id.tvInstructionsTitle);
        cvInstructions = view.findViewById(R.id.cvInstruction);

        ll_WalletAmount = view.findViewById(R.id.ll_WalletAmount);
        tvWalletAmount = view.findViewById(R.id.tvWalletAmount);

        llOrderDetails = view.findViewById(R.id.llOrderDetails);
        llReservationDetails = view.findViewById(R.id.llReservationDetails);
        tvOrderTitle = view.findViewById(R.id.tvOrderTitle);
        tvReservationName = view.findViewById(R.id.tvReservationName);
        tvReservtionGuest = view.findViewById(R.id.tvReservationGuest);
        tvReservationEmail = view.findViewById(R.id.tvReservationEmail);
        tvReservationPhone = view.findViewById(R.id.tvReservationPhone);
        tvReservationDateTime = view.findViewById(R.id.tvReservationDateTime);
        tvReservationInstruction = view.findViewById(R.id.tvReservationInstructions);

        cvDeliveryInstruction = view.findViewById(R.id.cvDeliveryInstruction);
        tvDeliveryInstructionTitle = view.findViewById(R.id.tvDeliveryInstructionsTitle);
        tvDeliveryInstruction = view.findViewById(R.id.tvDeliveryInstructions);

        // Underlines the title, which shows the booking id or the order number.
        tvOrderTitle.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // A non-empty reservationId shows the booking section and uses bookingId as the title.
        // Otherwise the order section is shown.
        if (!Validators.isNullOrEmpty(reservationId)){
            llOrderDetails.setVisibility(View.GONE);
            llReservationDetails.setVisibility(View.VISIBLE);
            tvOrderTitle.setText(bookingId);

        }else {
            llReservationDetails.setVisibility(View.GONE);
            llOrderDetails.setVisibility(View.VISIBLE);

            if (!Validators.isNullOrEmpty(orderId)) {
                // For example, orderId "42" gives the title "Order #ORD0042".
                tvOrderTitle.setText("Order #ORD00" + orderId);
            } else {
                tvOrderTitle.setText("Yout Order");
            }
        }

        // Registered in onResume and unregistered in onStop, so a push reloads the data only
        // between those two callbacks. Intents without a true "refresh" extra are ignored.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean refresh = intent.getBooleanExtra("refresh", false);

                if (refresh) {
                    fetchData();
                }

            }
        };
        // The root view must be focusable and focused to receive the key events handled below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only ACTION_UP of the back key acts and is consumed. The down event and all
                    // other keys return false and pass through.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (OrderPlace){
                            startActivity(new Intent(getActivity(), MainActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }else {
                            getActivity().onBackPressed();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Runs the choice on a new thread. For that reason both fetch methods post their spinner and
     * visibility changes through runOnUiThread. orderId alone decides the path.
     */
    private void fetchData() {
        new Thread(() -> {
            if (!Validators.isNullOrEmpty(orderId)) {
                fetchOrder();
            } else {
                fetchReservation();
            }
        }).start();
    }
    /**
     * Hides the content and shows the spinner, requests the booking and binds it. The content view
     * is shown again whether the request succeeds or fails.
     */
    private void fetchReservation() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                swipeRefreshLayout.setRefreshing(true);
                nestedScrollView.setVisibility(View.GONE);
            });
        }

        // The id is joined with a slash. For example, reservationId "15" requests
        // ApiEndPoints.table_booking followed by "/15".
        AndroidNetworking.get(ApiEndPoints.table_booking + "/" + reservationId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                                nestedScrollView.setVisibility(View.VISIBLE);
                            });
                        }

                        // Gson maps the whole JSON body onto Reservation. reservationDetails
                        // changes only on success, so a failed refresh keeps the last shown
                        // booking.
                        reservationDetails = new Gson().fromJson(response.toString(), Reservation.class);

                        updateBookingViews();

                    }

                    @Override
                    public void onError(ANError anError) {
                        // The no-internet prompt appears only when CommonFunctions.isConnected
                        // reports no connection. Other errors are only logged.
                        anError.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                                nestedScrollView.setVisibility(View.VISIBLE);
                            });
                        }
                        LogUtils.e("reservation error::" + anError.getErrorBody());
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }
    /**
     * Same flow as fetchReservation, but for an order. The parsed OrderDetail is bound by
     * updateViews.
     */
    private void fetchOrder() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                swipeRefreshLayout.setRefreshing(true);
                nestedScrollView.setVisibility(View.GONE);
            });
        }

        // orderId is appended to the endpoint constant directly, with no separator added here.
        AndroidNetworking.get(isDineIn ? ApiEndPoints.dinein_orders + orderId : ApiEndPoints.orders + orderId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                                nestedScrollView.setVisibility(View.VISIBLE);
                            });
                        }

                        orderDetails = new Gson().fromJson(response.toString(), OrderDetail.class);

                        // updateViews runs before firstTime is cleared, so its review check still
                        // sees the first load.
                        updateViews();
                        firstTime = false;
                    }

                    // A failed load leaves firstTime untouched, so the automatic review prompt can
                    // still appear on a later success.
                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        LogUtils.e("ERROR IN ORDER VIEW");
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                                nestedScrollView.setVisibility(View.VISIBLE);
                            });
                        }
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Binds orderDetails to the payment line, price rows, instructions, cart, status title and
     * message, then refreshes the stepper and the review button. Everything sits in one try block.
     * Any exception stops the remaining bindings and is only printed.
     */
    private void updateViews() {
        try {
            if (orderDetails != null) {
                // This PaymentMethod is built only to choose the logo at the end. It gets the raw
                // payment_method and, for card payments with a brand, the card brand.
                PaymentMethod method = new PaymentMethod();
                method.type = orderDetails.payment_method;
                tvCardDetails.setVisibility(View.GONE);

                // Only this branch checks payment_method for null itself. The later branches
                // compare from the literal side, so a null method matches none of them and leaves
                // the previous text in place.
                if (orderDetails.payment_method != null && orderDetails.payment_method.equalsIgnoreCase("stripe")) {
                    if (orderDetails.card_view != null && !Validators.isNullOrEmpty(orderDetails.card_view.card_brand)) {
                        method.card_brand = orderDetails.card_view.card_brand;
                        // Masks all but the stored digits. For example, card_number "4242" shows
                        // as "**** 4242".
                        tvCardDetails.setText(String.format("**** %s", orderDetails.card_view.card_number));
                        tvCardDetails.setVisibility(View.VISIBLE);
                    } else {
                        tvCardDetails.setVisibility(View.GONE);
                    }
                    // The paid amount adds the charity donation to the grand total. With a grand
                    // total of 20 and charity of 2, the line shows the currency symbol and 22,
                    // formatted by MyApp.df.
                    tvPaymentMethodName.setText(String.format("%s%s Paid via Credit/Debit card", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.order_grand_total + orderDetails.charity_amount)));
                } else if ("paypal".equalsIgnoreCase(orderDetails.payment_method)) {
                    tvPaymentMethodName.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.order_grand_total + orderDetails.charity_amount) + " Paid via Paypal"));
                } else if ("cod".equalsIgnoreCase(orderDetails.payment_method)) {
                    // Cash orders read "Unpaid" until the status becomes delivered.
                    if (!orderDetails.status.equalsIgnoreCase("delivered")) {
                        tvPaymentMethodName.setText("Cash Payment\nUnpaid");
                    } else {
                        tvPaymentMethodName.setText("Cash Payment");

                    }
                } else if ("wallet".equalsIgnoreCase(orderDetails.payment_method) || "credit".equalsIgnoreCase(orderDetails.payment_method)) {
                    tvPaymentMethodName.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.order_grand_total + orderDetails.charity_amount) + " Paid via Credit"));
                }

                tvSubTotal.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.order_sub_total)));

                // The service charge row shows only for a positive charge.
                if (orderDetails.service_charge > 0) {
                    ll_ServiceFee.setVisibility(View.VISIBLE);
                    tvServiceFee.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.service_charge)));
                } else {
                    tvServiceFee.setVisibility(View.GONE);
                    ll_ServiceFee.setVisibility(View.GONE);

                }

                // Voucher and offer amounts are shown as one discount. For example, a voucher of 2
                // and an offer of 3 give "-" + symbol + "5", and the row is hidden when the sum is
                // zero.
                if ((orderDetails.voucher_amount + orderDetails.offer_amount) > 0) {
                    ll_DiscountAmount.setVisibility(View.VISIBLE);
                } else {
                    ll_DiscountAmount.setVisibility(View.GONE);
                }
                tvDiscount.setText(String.format("-%s%s", myApp.getCurrencySymbol(), MyApp.df.format((orderDetails.voucher_amount + orderDetails.offer_amount))));

                // "yes" or "y" in any case counts as a used reward. A percentage of 10 gives the
                // label "Reward discount (10%)", because %% prints a literal percent sign.
                if (orderDetails.reward_used.equalsIgnoreCase("yes") || orderDetails.reward_used.equalsIgnoreCase("y")) {
                    llRewardDiscount.setVisibility(View.VISIBLE);
                    tvRewardDiscountLabel.setText(String.format("Reward discount (%s%%)", MyApp.df.format(orderDetails.reward_offer_percentage)));
                    tvRewardDiscount.setText(String.format("-%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.reward_offer)));
                } else {
                    llRewardDiscount.setVisibility(View.GONE);
                }

                // Tip and delivery fee apply only to delivery orders. Within those, each row is
                // hidden when its amount is zero or less.
                if (orderDetails.order_type.equals("delivery")) {
                    if (orderDetails.tip_amount > 0) {
                        tvTipAmount.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.tip_amount)));
                    } else {
                        ll_TipAmount.setVisibility(View.GONE);
                    }

                    if (orderDetails.delivery_charge > 0) {
                        tvDeliveryfee.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.delivery_charge)));
                    } else {
                        ll_DeliveryFee.setVisibility(View.GONE);
                    }
                } else {
                    ll_TipAmount.setVisibility(View.GONE);
                    ll_DeliveryFee.setVisibility(View.GONE);
                }

                // The charity row and its message show only for a positive donation.
                if (orderDetails.charity_amount > 0) {
                    tvCharityAmount.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.charity_amount)));
                    tvCharityMessage.setText(orderDetails.charity_message);
                } else {
                    ll_Charity.setVisibility(View.GONE);
                }

                // The wallet row shows only when part of the order was paid from the wallet.
                if (orderDetails.wallet_amount > 0) {
                    tvWalletAmount.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.wallet_amount)));
                } else {
                    ll_WalletAmount.setVisibility(View.GONE);
                }

                // The total matches the paid amount above: grand total plus charity.
                tvTotal.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.order_grand_total + orderDetails.charity_amount)));

                // Each instruction section hides both its title and its card when the text is null
                // or empty.
                if (Validators.isNullOrEmpty(orderDetails.order_description)) {
                    tvInstructionTitle.setVisibility(View.GONE);
                    cvInstructions.setVisibility(View.GONE);
                } else {
                    tvInstructionTitle.setVisibility(View.VISIBLE);
                    cvInstructions.setVisibility(View.VISIBLE);
                    tvInstructions.setText(orderDetails.order_description);
                }

                if (Validators.isNullOrEmpty(orderDetails.delivery_instruction)) {
                    tvDeliveryInstructionTitle.setVisibility(View.GONE);
                    cvDeliveryInstruction.setVisibility(View.GONE);
                } else {
                    tvDeliveryInstructionTitle.setVisibility(View.VISIBLE);
                    cvDeliveryInstruction.setVisibility(View.VISIBLE);
                    tvDeliveryInstruction.setText(orderDetails.delivery_instruction);
                }


                // The logo comes from the PaymentMethod built at the top, so the card brand
                // affects it only for stripe payments.
                ivMethod.setImageResource(myApp.paymentMethodLogo(method));

                // The cart is replaced only when the response has items. A missing or empty
                // cart_view keeps the rows already shown.
                if (orderDetails.cart_view != null && orderDetails.cart_view.size() > 0) {
                    carts.clear();
                    carts.addAll(orderDetails.cart_view);
                    cartAdapter.notifyDataSetChanged();
                }

                // Maps the order status to a title and a message. The "$order_type" placeholder in
                // the pending message is filled in further down.
                String messageText = "";
                if (orderDetails.status.equalsIgnoreCase("pending")) {
                    tvTitle.setText("Your order has been placed");
                    messageText = "Thank you, your order has been successfully placed. Please wait for the restaurant to confirm your order and $order_type time. ";
                } else if (orderDetails.status.equalsIgnoreCase("accepted")) {
                    tvTitle.setText("Your order has been accepted");
                    messageText = "Your order has been accepted, please wait while they prepare your food.";
                } else if (orderDetails.status.equalsIgnoreCase("waiting") || orderDetails.status.equalsIgnoreCase("driver accepted")) {
                    tvTitle.setText("Your order is getting prepared");
                    messageText = "Your meal is being cooked up by the chef.  ";
                } else if (orderDetails.status.equalsIgnoreCase("collected")) {
                    tvTitle.setText("Your order is on the way");
                    messageText = "Sit tight, your meal is on its way to you. ";
                } else if (orderDetails.status.equalsIgnoreCase("delivered")) {
                    messageText = "Enjoy your meal. Remember to leave a review once your finished.";
                    if (orderDetails.order_type.equals("delivery")) {
                        tvTitle.setText("Your order has been delivered");
                    } else {
                        tvTitle.setText("Your order has been collected");
                    }
                } else if (orderDetails.status.equalsIgnoreCase("cancel") || orderDetails.status.equalsIgnoreCase("rejected") || orderDetails.status.equalsIgnoreCase("failed")) {
                    // Cancelled, rejected and failed orders get only a title. Their message stays
                    // empty and is hidden below. An unrecognised status changes neither the title
                    // nor the message.
                    tvTitle.setText("We are sorry but, your order has been rejected");
                }

                if (messageText.isEmpty()) {
                    tvOrderThankyouMessage.setVisibility(View.GONE);
                } else {
                    tvOrderThankyouMessage.setVisibility(View.VISIBLE);
                }
                // For a pickup order, the pending message ends "confirm your order and pickup
                // time.". Any order_type other than delivery counts as pickup.
                tvOrderThankyouMessage.setText(messageText.replace("$order_type", orderDetails.order_type.equalsIgnoreCase("delivery") ? "delivery" : "pickup"));
                // Runs after the texts are set, so the stepper labels and animation follow the
                // same status.
                setUpStepperAndAnimation();
                // Opens the review prompt on the first successful load when the caller asked for a
                // rating.
                if (firstTime && shouldRate) {
                    openReviewDialog();
                }

                // The review button is considered only for delivered orders that have an order
                // type. All other states hide it.
                if (orderDetails.status.equalsIgnoreCase("delivered") && !Validators.isNullOrEmpty(orderDetails.order_type)) {
                    // When the order already carries a review, the button ends up hidden. With no
                    // review it is shown.
                    if (orderDetails.reviews != null) {
                        if (orderDetails.reviews.customer_id == MyApp.getInstance().getMyPreferences().getLoggedInUserDetails().id) {
                            llAddReview.setVisibility(View.GONE);
                        } else {
                            llAddReview.setVisibility(View.VISIBLE);
                        }
                        llAddReview.setVisibility(View.GONE);
                    } else {
                        llAddReview.setVisibility(View.VISIBLE);
                    }
                } else {
                    llAddReview.setVisibility(View.GONE);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds reservationDetails to the booking fields and status text, then refreshes the stepper.
     * As in updateViews, one try block covers everything, and an exception only prints its trace.
     */
    private void updateBookingViews() {
        try {
            if (reservationDetails != null) {
                tvReservationName.setText("Name: "+reservationDetails.customer_name);
                tvReservationEmail.setText("Email: "+reservationDetails.booking_email);
                tvReservationPhone.setText("Phone number: "+reservationDetails.booking_phone);
                tvReservtionGuest.setText("Guest count: "+reservationDetails.guest_count);
                // booking_date is converted from the pattern yyyy-MM-dd to dd MMM yyyy. The raw
                // booking_time is appended after " at ".
                tvReservationDateTime.setText("Date and time: "+CommonFunctions.formatDate(reservationDetails.booking_date,"yyyy-MM-dd","dd MMM yyyy")+
                        " at "+reservationDetails.booking_time);
                // The instruction line shows only when booking_instruction is not null or empty.
                if (!Validators.isNullOrEmpty(reservationDetails.booking_instruction)){
                    tvReservationInstruction.setVisibility(View.VISIBLE);
                    tvReservationInstruction.setText("Booking instructions: "+reservationDetails.booking_instruction);
                }else {
                    tvReservationInstruction.setVisibility(View.GONE);
                }

                // Maps pending, approved and the rejected statuses to a title and message. The
                // approved and rejected texts use the restaurant name from the reservation's own
                // restaurant object.
                String messageText = "";
                if (reservationDetails.status.equalsIgnoreCase("pending")) {
                    tvTitle.setText("Your reservation has been placed");
                    messageText = "Thank you, your reservation has been successfully placed. Please wait for the restaurant to confirm your reservation and booking time. ";
                } else if (reservationDetails.status.equalsIgnoreCase("approved")) {
                    tvTitle.setText("Your reservation has been approved");
                    messageText = "Your reservation from "+reservationDetails.restaurant.restaurant_name+" has been approved";
                }  else if (reservationDetails.status.equalsIgnoreCase("cancel") || reservationDetails.status.equalsIgnoreCase("rejected") || reservationDetails.status.equalsIgnoreCase("failed")) {
                    tvTitle.setText("We are sorry but, your reservation from "+reservationDetails.restaurant.restaurant_name+" has been rejected");
                }

                if (messageText.isEmpty()) {
                    tvOrderThankyouMessage.setVisibility(View.GONE);
                } else {
                    tvOrderThankyouMessage.setVisibility(View.VISIBLE);
                }
                tvOrderThankyouMessage.setText(messageText);
                // Refreshes the stepper and animation from the same reservation status.
                setUpStepperAndAnimation();


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the step labels, selects the current step and starts the Lottie and strip animations.
     * orderDetails takes precedence when both it and reservationDetails are set; with neither,
     * nothing happens.
     */
    private void setUpStepperAndAnimation() {
        if (orderDetails != null) {
            stateProgressBar.setVisibility(View.VISIBLE);
            // The label arrays are rebuilt on every call, so a relabelled step never carries over
            // to the next refresh.
            String[] deliveryOrderStates = {"Order\nPlaced", "Order has\nbeen accepted", "Preparing", "On the way", "Delivered"};
            String[] pickOrderStates = {"Order\nPlaced", "Order has\nbeen accepted", "Collected"};
            // The rejected text uses the name held in MyApp.openedRestaurantDetails, not a name
            // from the order.
            String[] rejectedOrderStates = {"Sorry, but your order from " + MyApp.openedRestaurantDetails.restaurant_name + "\n cannot be accepted at the moment"};

            // Delivery orders get five steps. Every other order type uses the three pickup steps.
            if (orderDetails.order_type.equalsIgnoreCase("delivery")) {
                // With a preparation time, the third step reads "Preparing \nDue " plus that time
                // while the order is still being prepared. Once collected or delivered, it reads
                // "Prepared".
                if (!Validators.isNullOrEmpty(orderDetails.preparation) && (orderDetails.status.equalsIgnoreCase("pending") || orderDetails.status.equalsIgnoreCase("accepted") || orderDetails.status.equalsIgnoreCase("waiting") || orderDetails.status.equalsIgnoreCase("driver accepted"))) {
                    deliveryOrderStates[2] = "Preparing \nDue " + orderDetails.preparation;
                } else if (!Validators.isNullOrEmpty(orderDetails.preparation) && (orderDetails.status.equalsIgnoreCase("collected") || orderDetails.status.equalsIgnoreCase("delivered"))) {
                    deliveryOrderStates[2] = "Prepared";
                }
                stateDescriptionData = new ArrayList<>(Arrays.asList(deliveryOrderStates));
                stateProgressBar.setTexts(stateDescriptionData);

            } else {
                stateDescriptionData = new ArrayList<>(Arrays.asList(pickOrderStates));
                stateProgressBar.setTexts(stateDescriptionData);
                // This initial selection is replaced by the status checks below whenever the
                // status matches one of them.
                stateProgressBar.setCurrentItem(3);
            }
            // The status checks are separate ifs. Pending selects step 1, accepted 2, waiting or
            // driver accepted 3, and collected 4. A delivered delivery order selects 5, the last
            // of its five labels.
            if (orderDetails.status.equalsIgnoreCase("pending")) {
                stateProgressBar.setCurrentItem(1);
                order_StatusView.setAnimation(R.raw.order_waiting);

            }
            if (orderDetails.status.equalsIgnoreCase("accepted")) {
                stateProgressBar.setCurrentItem(2);
                order_StatusView.setAnimation(R.raw.order_placed);

            }
            if (orderDetails.status.equalsIgnoreCase("waiting") || orderDetails.status.equalsIgnoreCase("driver accepted")) {
                stateProgressBar.setCurrentItem(3);
                order_StatusView.setAnimation(R.raw.preparing_food);


            }
            if (orderDetails.status.equalsIgnoreCase("collected")) {
                stateProgressBar.setCurrentItem(4);
                order_StatusView.setAnimation(R.raw.on_the_way_order);

            }
            if (orderDetails.status.equalsIgnoreCase("delivered")) {
                if (orderDetails.order_type.equalsIgnoreCase("delivery")) {
                    stateProgressBar.setCurrentItem(5);
                } else {
                    stateProgressBar.setCurrentItem(3);
                }
                order_StatusView.setAnimation(R.raw.food_delivered);

            }
            // A rejected order replaces the whole label list with one apology line and selects it.
            if (orderDetails.status.equalsIgnoreCase("cancel") || orderDetails.status.equalsIgnoreCase("rejected") || orderDetails.status.equalsIgnoreCase("failed")) {
                order_StatusView.setAnimation(R.raw.order_rejected);
                stateDescriptionData = new ArrayList<>(Arrays.asList(rejectedOrderStates));
                stateProgressBar.setTexts(stateDescriptionData);
                stateProgressBar.setCurrentItem(1);
            }

            // If no status matched, the animation set by the previous call is played again.
            order_StatusView.playAnimation();

            // The old strip loop is cancelled first so repeated refreshes never stack several
            // animators on the same images.
            if (stripAnimator != null) {
                stripAnimator.cancel();
            }
            // Loops progress from 0 to 1 every 9000 ms at constant speed, repeating without end
            // until cancelled.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            stripAnimator = valueAnimator;
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(9000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ivSecond always sits one image width to the left of ivFirst, so the two form
                    // a seamless strip. With width 300 and progress 0.5, ivFirst moves to 150 and
                    // ivSecond to -150. At progress 1, ivSecond reaches 0, where ivFirst started.
                    float progress = (float) animation.getAnimatedValue();
                    float width = ivFirst.getWidth();

                    float translationX = width * progress;

                    ivFirst.setTranslationX(translationX);
                    ivSecond.setTranslationX(translationX - width);
                }
            });
            valueAnimator.start();
        } else if (reservationDetails != null){
            stateProgressBar.setVisibility(View.VISIBLE);
            String[] reservationStates = { "Reservation Placed", "Reservation Accepted"};
            String[] rejectedOrderStates = {"Sorry, but your reservation from " + MyApp.openedRestaurantDetails.restaurant_name + "\n cannot be accepted at the moment"};

            stateDescriptionData = new ArrayList<>(Arrays.asList(reservationStates));
            stateProgressBar.setTexts(stateDescriptionData);
            stateProgressBar.setCurrentItem(2);

            if (reservationDetails.status.equalsIgnoreCase("pending")) {
                stateProgressBar.setCurrentItem(1);
                order_StatusView.setAnimation(R.raw.order_waiting);

            }

             // An approved reservation selects step 2 and reuses the food_delivered animation.
             if (reservationDetails.status.equalsIgnoreCase("approved")) {
                stateProgressBar.setCurrentItem(2);
                order_StatusView.setAnimation(R.raw.food_delivered);


            }

            // A rejected reservation replaces the labels with one apology line built from
            // MyApp.openedRestaurantDetails.
            if (reservationDetails.status.equalsIgnoreCase("cancel") || reservationDetails.status.equalsIgnoreCase("rejected") || reservationDetails.status.equalsIgnoreCase("failed")) {
                order_StatusView.setAnimation(R.raw.order_rejected);
                stateDescriptionData = new ArrayList<>(Arrays.asList(rejectedOrderStates));
                stateProgressBar.setTexts(stateDescriptionData);
                stateProgressBar.setCurrentItem(1);
            }

            order_StatusView.playAnimation();

            // Same single-animator strip loop as the order branch.
            if (stripAnimator != null) {
                stripAnimator.cancel();
            }
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            stripAnimator = valueAnimator;
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(9000);
            valueAnimator.addUpdateListener(animation -> {
                float progress = (float) animation.getAnimatedValue();
                float width = ivFirst.getWidth();

                float translationX = width * progress;

                ivFirst.setTranslationX(translationX);
                ivSecond.setTranslationX(translationX - width);
            });
            valueAnimator.start();
        }
    }

    /**
     * Shows a rating dialog that closes only through its own buttons. Confirm sends a rating of at
     * least one star; cancel dismisses without sending.
     */
    private void openReviewDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = dialogBuilder.create();
        // The dialog is created before the background is set, so its window exists and can be made
        // transparent before show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = li.inflate(R.layout.dialog_write_review, null);

        SimpleRatingBar simpleRatingBar1 = (SimpleRatingBar) view1.findViewById(R.id.rating);
        EditText edittext_Reviewtext = view1.findViewById(R.id.et_Reviewtext);
        TextView tvCancel = view1.findViewById(R.id.tvCancel);
        TextView tvConfirm = view1.findViewById(R.id.tvConfirm);
        TextView tvInfo = view1.findViewById(R.id.tvInfo);

        tvConfirm.setOnClickListener(view -> {
            String text = edittext_Reviewtext.getText().toString();
            float rating = simpleRatingBar1.getRating();

            CommonFunctions.hideKeyboard(getActivity(), edittext_Reviewtext);

            // A rating below one star shows a toast and keeps the dialog open, keeping any text
            // already typed.
            if (rating < 1.0f) {
                ToastUtils.makeToast(getActivity(), "Please enter rating");
            } else {
                // The request is started before the dialog closes. Its result is reported later by
                // sendrating's listener.
                sendrating(rating, text);
                dialog.dismiss();
            }
        });


        tvCancel.setOnClickListener(view -> dialog.dismiss());

        dialog.setView(view1);
        // Non-cancelable, so back presses and outside taps do not close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts the review and shows the shared progress dialog until a response arrives.
     */
    private void sendrating(float rating, String message) {

        progressDialog.show();

        // orderId must be a number, since Integer.parseInt throws otherwise. Parsing also drops
        // leading zeros, so "007" is sent as "7". The rating is cut to a whole number, so 4.5
        // stars is sent as "4".
        AndroidNetworking.post(ApiEndPoints.reviews)
                .addBodyParameter("order_id", String.valueOf(Integer.parseInt(orderId)))
                .addBodyParameter("restaurant_id", MyApp.RESTAURANT_ID)
                .addBodyParameter("customer_id", String.valueOf(loggedInUser.id))
                .addBodyParameter("order_type", isDineIn ? "1" : "0")
                .addBodyParameter("rating", "" + (int) rating)
                .addBodyParameter("message", message)
                .addBodyParameter("responce", "")
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            // Hides the progress dialog, then shows the success dialog only while the fragment is
            // still attached to an activity.
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progressDialog.hide());
                }
                if (getActivity() != null)
                    showReviewDone();
            }

            // Hides the progress dialog and shows a generic error toast. The no-internet prompt
            // follows only when the device reports no connection.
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
     * Plays a star animation with a success message. When it ends, it closes the dialog and
     * reloads the data so the review button reflects the submitted review.
     */
    private void showReviewDone() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = li.inflate(R.layout.dialog_order_placed, null);
        LottieAnimationView animation_view = (LottieAnimationView) view1.findViewById(R.id.animation_view);
        TextView tvMessage = view1.findViewById(R.id.tvMessage);

        animation_view.setAnimation(R.raw.review_star);
        tvMessage.setText("Review submitted successfully");

        animation_view.addAnimatorListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Waits 10 ms on the looper of the thread delivering the callback, then dismisses
                // the dialog and refetches.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // fetchData already starts its own worker thread, so this outer thread
                        // only launches it.
                        new Thread(() -> fetchData()).start();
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
        dialog.setView(view1);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Registers for the local "pushNotification" action each time the fragment resumes. The
     * broadcastReceiver null check covers a resume before initViews has created the receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("pushNotification"));
        }
    }

    /**
     * Unregisters before super.onStop, matching the registration in onResume, so the same receiver
     * is never registered twice across stop and resume.
     */
    @Override
    public void onStop() {
        if (getActivity() != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancels the endless strip loop so it stops updating the detached images. The null value
        // then lets the next setup start fresh.
        if (stripAnimator != null) {
            stripAnimator.cancel();
            stripAnimator = null;
        }
        super.onDestroyView();
    }


}
