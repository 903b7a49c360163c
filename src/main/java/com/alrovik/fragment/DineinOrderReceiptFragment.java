/*
 * Shows the receipt for one order. Arguments supply the order id and display flags, the order is
 * fetched as JSON from the dinein_reciept endpoint, and Gson parses it into a CreatedOrder held in
 * orderDetails. updateViews turns that object into line items, totals and a payment summary.
 * Loading starts in onViewCreated and runs again on pull-to-refresh, after a submitted review, and
 * when a local "pushNotification" broadcast with refresh=true arrives between onResume and onStop.
 * Each load goes through fetchData, which starts a thread for fetchOrderDetails, and view changes
 * are posted back with runOnUiThread or made in the network callbacks. The back arrow and the
 * hardware back key both restart MainActivity in a cleared task when order_place is set, and
 * otherwise defer to the activity's normal back handling.
 */
package com.alrovik.fragment;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.alrovik.models.DineinModels.CreatedOrder;
import com.alrovik.models.DineinModels.OrderItem;
import com.alrovik.models.DineinModels.OrderItemAddon;
import com.alrovik.models.DineinModels.OrderItemIngredient;
import com.alrovik.models.HistoryCart;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Keeps the last parsed order in orderDetails and one carts list for the item adapter, so every
 * refresh rewrites the same views and the same list.
 */
public class DineinOrderReceiptFragment extends BaseFragment {

    /**
     * The bundle starts empty, so each key onCreateView reads (order_id, is_dinein, shouldRate,
     * order_place, no_guest, table_number) that is never added comes back as null for strings or
     * false for booleans.
     */
    public static DineinOrderReceiptFragment getInstance() {
        DineinOrderReceiptFragment fragment = new DineinOrderReceiptFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView tvOrderId, tvSubTotal, tvDeliveryFee, tvServiceCharge, tvCardDetails, tvTotal, tvAddress, tvDiscount;
    private ImageView ivBackArrow, ivMethod;
    private LinearLayout llPaymentMethod, llBackArrow, cvFailedReason, cvInstructions, cvDeliveryInstruction;
    private RecyclerView rvCartItems;
    private OrderHistoryCartAdapter cartAdapter;
    private TextView tvScreenTitle, tvTitle, tvTipAmount, tvRewardDiscount, tvCharityAmount, tvWalletAmount, tvFailedReason, tvFailedReasonLabel, tvInstructionTitle, tvInstructions, tvDeliveryInstructionTitle, tvDeliveryInstruction;
    /**
     * Built once here. updateViews refills this same list in place and then notifies the adapter
     * that initViews constructed with it.
     */
    private ArrayList<HistoryCart> carts = new ArrayList<>();
    private DecimalFormat df_2 = new DecimalFormat("#.##");
    /**
     * Read once, when the fragment object is constructed, so sendrating sends the customer id of
     * whoever was logged in at that moment.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
    /**
     * Used as the suffix of the receipt URL and parsed as an int when a review is sent, so it must
     * hold digits for the review request.
     */
    private String orderId;
    /**
     * OrderPlace picks the back behaviour in both back handlers, and isDineIn decides the
     * order_type sent with a review.
     */
    private boolean isDineIn = false, shouldRate, firstTime = true, OrderPlace = false;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Null until the first successful parse. A failed parse leaves the previous value here, so the
     * last good order is redrawn.
     */
    private CreatedOrder orderDetails;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView nestedScrollView;
    private TextView tvOrderType, tvOrderStatus, tvAddReview, tvGuest, tvTableNumber;
    /**
     * Come from the arguments, not from the fetched order, so the guest and table lines show
     * whatever the opener passed in.
     */
    private String no_guest, table_number;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getInstance always attaches a bundle, so this is non-null for fragments built through
        // it.
        if (getArguments() != null) {
            orderId = getArguments().getString("order_id");
            isDineIn = getArguments().getBoolean("is_dinein");
            shouldRate = getArguments().getBoolean("shouldRate");
            OrderPlace = getArguments().getBoolean("order_place");
            no_guest = getArguments().getString("no_guest");
            table_number = getArguments().getString("table_number");
        }

        return inflater.inflate(R.layout.fragment_dinein_order_receipt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on initViews having already assigned the view fields. Without it, this line and
        // everything after it would fail with a NullPointerException.
        tvScreenTitle.setText("Receipt");
        tvScreenTitle.setVisibility(View.VISIBLE);
        // Does nothing on first creation, while orderDetails is still null. When the view of the
        // same fragment instance is rebuilt, it redraws the cached order while the new fetch is
        // running.
        updateViews();
        fetchData();
        setListners();
        // Pull-to-refresh reuses the same background fetch, and fetchOrderDetails turns the
        // spinner on and off itself.
        swipeRefreshLayout.setOnRefreshListener(this::fetchData);
    }

    private void setListners() {
        tvAddReview.setOnClickListener(view -> openReviewDialog());
         // Created here but registered only in onResume. onViewCreated runs first, so the receiver
         // exists by the first onResume check.
         broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without the refresh extra default to false and are ignored. Only
                // refresh=true triggers a reload.
                boolean refresh = intent.getBooleanExtra("refresh", false);
                if (refresh) {
                    fetchData();
                }
            }
        };
        llBackArrow.setOnClickListener(view -> {
            // The flags clear the current task and start a fresh MainActivity, so back from a
            // just-placed order leaves the whole order flow. Otherwise the activity's normal back
            // runs.
            if (OrderPlace) {
                startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else getActivity().onBackPressed();
        });
    }

    /**
     * Builds the review dialog on demand. Confirm validates and submits the review, and Cancel
     * just closes the dialog.
     */
    private void openReviewDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // The window background is made transparent so only the inflated layout's own background
        // is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView = inflater.inflate(R.layout.dialog_write_review, null);
        SimpleRatingBar ratingBar = newView.findViewById(R.id.rating);
        EditText et_Reviewtext = newView.findViewById(R.id.et_Reviewtext);
        TextView tvCancel = newView.findViewById(R.id.tvCancel);
        TextView tvConfirm = newView.findViewById(R.id.tvConfirm);
        TextView tvInfo = newView.findViewById(R.id.tvInfo);
        tvConfirm.setOnClickListener(view -> {
            String review_Text = et_Reviewtext.getText().toString();
            float rating = ratingBar.getRating();
            // A rating below 1, such as the untouched 0, keeps the dialog open with a toast. The
            // review text may be empty.
            if (rating < 1) {
                ToastUtils.makeToast(getActivity(), "Please enter rating");
            } else {
                // The dialog is dismissed only after a valid rating has been handed to sendrating.
                sendrating(rating, review_Text);
                alertDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(view -> alertDialog.dismiss());

        alertDialog.setView(newView);
        // Back presses and outside touches don't close it, so Cancel and Confirm are the only
        // exits.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Posts the review as form fields. Success chains into showReviewDone, and failure shows a
     * toast plus the offline handling.
     */
    private void sendrating(float rating, String text) {

        // Shown before the request. Each callback hides it again, but only while the fragment is
        // attached.
        progressDialog.show();

        // order_id goes through Integer.parseInt, so "0042" is sent as "42". The float rating is
        // truncated, so 3.5 becomes "3". order_type is "1" for dine-in and "0" otherwise.
        AndroidNetworking.post(ApiEndPoints.reviews)
                .addBodyParameter("order_id", String.valueOf(Integer.parseInt(orderId)))
                .addBodyParameter("restaurant_id", MyApp.RESTAURANT_ID)
                .addBodyParameter("customer_id", String.valueOf(loggedInUser.id))
                .addBodyParameter("order_type", isDineIn ? "1" : "0")
                .addBodyParameter("rating", "" + ((int) rating))
                .addBodyParameter("message", text)
                .addBodyParameter("responce", "")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response body isn't examined. Reaching onResponse is enough to hide
                        // the progress dialog and show the confirmation.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressDialog.hide();
                            });
                        }
                        // showReviewDone builds its dialog from getActivity(), so it is skipped
                        // once the fragment has detached.
                        if (getActivity() != null)
                            showReviewDone();
                    }


                    @Override
                    public void onError(ANError error) {
                        error.printStackTrace();
                        if (getActivity() != null) {
                            progressDialog.hide();
                        }
                        // The toast is shown on every error. The no-internet handler is added only
                        // when CommonFunctions reports no connection.
                        ToastUtils.makeToast(getActivity(), "Something went wrong");
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Confirms a submitted review with a Lottie animation, then closes the dialog and reloads the
     * order once the animation ends.
     */
    private void showReviewDone() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView = inflater.inflate(R.layout.dialog_order_placed, null);
        LottieAnimationView animationView = newView.findViewById(R.id.animation_view);
        TextView tvMessage = newView.findViewById(R.id.tvMessage);
        // The animation comes from R.raw.review_star and the message text is fixed. Only the
        // animator listener below closes this dialog.
        animationView.setAnimation(R.raw.review_star);
        tvMessage.setText("Review submitted successfully");
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The Handler is bound to the looper of the thread running this callback. The 10
                // ms post lets onAnimationEnd return before the dialog is dismissed.
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dismiss();
                        // Reloads the receipt so the screen shows the order as the server now
                        // returns it after the review.
                        new Thread( ()-> fetchData()).start();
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

        alertDialog.setView(newView);
        // Not cancelable, so the user cannot close it early. It closes only when the animation-end
        // callback fires.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Every load path goes through here, so fetchOrderDetails always starts on a new thread and
     * never blocks the caller.
     */
    private void fetchData() {
        new Thread(this::fetchOrderDetails).start();
    }

    /**
     * Rewrites the whole receipt from orderDetails and does nothing while it is null. All steps
     * share one try block, so an exception at any step is printed and every later view keeps its
     * previous state.
     */
    private void updateViews() {
        try {
            if (orderDetails != null) {
                PaymentMethod selectedPaymentMethod = new PaymentMethod();
                // Only the first entry of order_payments decides the payment summary. With no
                // entries, the payment row is hidden and the type stays at the new PaymentMethod's
                // default.
                if (orderDetails.order_payments != null && orderDetails.order_payments.size() > 0) {
                    selectedPaymentMethod.type = orderDetails.order_payments.get(0).payment_method_name;
                } else {
                    llPaymentMethod.setVisibility(View.GONE);
                }
                tvTitle.setText(String.format(CommonFunctions.formatTimestampZulu(orderDetails.created_at, "dd MMM yyyy 'at' HH:mm a")));
                tvOrderId.setPaintFlags(8);
                tvOrderId.setText("Order #" + orderDetails.id);
                // Only the first character is upper-cased: "dinein" gives "Dinein" and "takeaway"
                // gives "Takeaway". A null or empty type falls back to "Dinein".
                if (!Validators.isNullOrEmpty(orderDetails.order_type)) {
                    tvOrderType.setText(orderDetails.order_type.substring(0, 1).toUpperCase() + orderDetails.order_type.substring(1));
                } else {
                    tvOrderType.setText("Dinein");
                }
                tvOrderStatus.setPaintFlags(8);
                if (!Validators.isNullOrEmpty(orderDetails.order_status)) {
                    tvOrderStatus.setText(orderDetails.order_status);
                } else {
                    tvOrderStatus.setVisibility(View.GONE);
                }
                // no_guest and table_number come from the arguments. Each line is hidden when its
                // value is null or empty.
                if (!Validators.isNullOrEmpty(no_guest)) {
                    tvGuest.setText("No Of Guest: " + no_guest);
                } else {
                    tvGuest.setVisibility(View.GONE);
                }
                if (!Validators.isNullOrEmpty(table_number)) {
                    tvTableNumber.setText("Table: " + table_number);
                } else {
                    tvTableNumber.setVisibility(View.GONE);
                }
                // carts is cleared and refilled only when the new order has items. It is mutated
                // in place, never replaced, because the adapter was built around this list.
                if (orderDetails.order_items != null && orderDetails.order_items.size() > 0) {
                    carts.clear();
                    for (OrderItem item : orderDetails.order_items) {
                        // Collects one text per item with addons, ingredients and a paid
                        // instruction, each priced with the currency symbol and MyApp.df.
                        StringBuilder addOnNames = new StringBuilder();
                        HistoryCart cart = new HistoryCart();
                        cart.menu_name = item.product_name;
                        cart.quantity = item.quantity;

                        // The opening "(" makes the length check below true on every pass, so each
                        // addon gets its own parentheses. Addons A and B give "((A: $p)(B: $q))",
                        // where $ is the currency symbol and p and q are the prices as MyApp.df
                        // formats them.
                        if (item.order_item_addons != null && item.order_item_addons.size() > 0) {
                            addOnNames.append("(");
                            for (OrderItemAddon addon : item.order_item_addons) {
                                if (addOnNames.length() > 0) {
                                    addOnNames.append("(");
                                }
                                addOnNames.append(addon.addon_name);
                                addOnNames.append(": ");
                                addOnNames.append(MyApp.getInstance().getCurrencySymbol());
                                addOnNames.append(MyApp.df.format(addon.price));
                                if (addOnNames.length() > 0) {
                                    addOnNames.append(")");
                                }
                            }
                            addOnNames.append(")");
                        }
                        // A comma separates this group from any addon group. Addon A plus
                        // ingredient Onion marked without gives "((A: $p)),((No Onion: $t))",
                        // where t is the ingredient total.
                        if (item.order_item_ingredients != null && item.order_item_ingredients.size() > 0) {
                            if (item.order_item_addons != null && item.order_item_addons.size() > 0) {
                                addOnNames.append(",");
                            }
                            addOnNames.append("(");
                            for (OrderItemIngredient ingredients : item.order_item_ingredients) {
                                if (addOnNames.length() > 0) {
                                    addOnNames.append("(");
                                }
                                // "with" adds an "Extra <quantity> " prefix and "without" adds "No
                                // ". An ingredient with neither flag shows only its name and
                                // total.
                                if (ingredients.with) {
                                    addOnNames.append("Extra ");
                                    addOnNames.append(ingredients.quantity);
                                    addOnNames.append(" ");
                                }
                                if (ingredients.without) addOnNames.append("No ");
                                addOnNames.append(ingredients.ingredient_name);
                                addOnNames.append(": ");
                                addOnNames.append(MyApp.getInstance().getCurrencySymbol());
                                addOnNames.append(MyApp.df.format(ingredients.total));
                                if (addOnNames.length() > 0) {
                                    addOnNames.append(")");
                                }
                            }
                            addOnNames.append(")");
                        }
                        // An instruction is listed only when it has text and a price above 0, so
                        // free instructions never appear. When other text exists it is joined with
                        // ",(" as in "((A: $p)),(Well done: $r)".
                        if (!Validators.isNullOrEmpty(item.special_instruction) && item.instruction_price > 0) {
                            if (addOnNames.length() > 0) {
                                addOnNames.append(",(");
                            } else {
                                addOnNames.append("(");
                            }
                            addOnNames.append(item.special_instruction);
                            addOnNames.append(": ");
                            addOnNames.append(MyApp.getInstance().getCurrencySymbol());
                            addOnNames.append(MyApp.df.format(item.instruction_price));
                            if (addOnNames.length() > 0) {
                                addOnNames.append(")");
                            }
                        }
                        // The same text goes to the cart row and back onto the model item's
                        // addon_name.
                        cart.subaddons_name = addOnNames.toString();
                        item.addon_name = addOnNames.toString();
                        cart.total_price = item.total;
                        carts.add(cart);
                    }
                    // Required because carts was changed in place, and the adapter is only told
                    // about it here.
                    cartAdapter.notifyDataSetChanged();


                }
                // Subtotal and total are written on every pass that gets this far, even when they
                // are zero.
                tvSubTotal.setText(String.format("Subtotal: %s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.sub_total)));
                tvTotal.setText(String.format("Total: %s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.total)));
                // Discount is shown only when it is positive, with a minus sign, as "Discount:
                // -$d". It is set to both VISIBLE and GONE, so a refresh restores the right state.
                if (orderDetails.discount > 0) {
                    tvDiscount.setText(String.format("Discount: -%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.discount)));
                    tvDiscount.setVisibility(View.VISIBLE);
                } else {
                    tvDiscount.setVisibility(View.GONE);
                }

                // The reward discount, address, delivery fee, charity, wallet, failed-reason and
                // delivery-instruction views are hidden here on every pass, whatever the order
                // data holds.
                tvRewardDiscount.setVisibility(View.GONE);

                if (orderDetails.service_charge > 0) {
                    tvServiceCharge.setVisibility(View.VISIBLE);
                    tvServiceCharge.setText(String.format(
                            "Service charge: %s%s", myApp.getCurrencySymbol(),
                            MyApp.df.format(orderDetails.service_charge)));
                } else {
                    tvServiceCharge.setVisibility(View.GONE);
                }


                // The matching is case-insensitive. The payment row is re-shown at the end of this
                // block, so a row hidden by an earlier empty payment list comes back.
                if (!Validators.isNullOrEmpty(selectedPaymentMethod.type)) {
                    if (selectedPaymentMethod.type.equalsIgnoreCase("stripe")) {
                        // Card payments leave the card details text unchanged
                    } else if (selectedPaymentMethod.type.equalsIgnoreCase("paypal")) {
                        tvCardDetails.setText(String.format("Your paypal account was charged %s%s", myApp.getCurrencySymbol(), MyApp.df.format((orderDetails.total))));

                    } else if (selectedPaymentMethod.type.equalsIgnoreCase("cod") || selectedPaymentMethod.type.equalsIgnoreCase("cash")) {
                        // Cash and COD show the amount as paid only when the status equals "Order
                        // Completed" in any case. Any other status shows the unpaid text.
                        if (orderDetails.order_status.equalsIgnoreCase("Order Completed")) {
                            tvCardDetails.setText(String.format("%s%s paid via ", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.total)) + "Cash");
                        } else {
                            tvCardDetails.setText("Cash Payment\nUnpaid");
                        }

                    } else if (selectedPaymentMethod.type.equalsIgnoreCase("manual payment")) {
                        // The "paid via" label here uses the PaymentMethod's payment_method_name
                        // field rather than its type.
                        tvCardDetails.setText(String.format("%s%s paid via ", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.total)) + selectedPaymentMethod.payment_method_name);
                    } else if (selectedPaymentMethod.type.equalsIgnoreCase("wallet") || selectedPaymentMethod.type.equalsIgnoreCase("credit")) {
                        // Wallet and credit payments are both labelled as Credit.
                        tvCardDetails.setText(String.format("%s%s paid via Credit", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.total)));
                    } else {
                        // Any other type is appended as it stands, so type "Card" gives "$t paid
                        // via Card".
                        tvCardDetails.setText(String.format("%s%s paid via " + selectedPaymentMethod.type, myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.total)));
                    }

                    // The logo is chosen by myApp.paymentMethodLogo from the PaymentMethod built
                    // above.
                    ivMethod.setImageResource(myApp.paymentMethodLogo(selectedPaymentMethod));
                    llPaymentMethod.setVisibility(View.VISIBLE);

                }
                tvAddress.setVisibility(View.GONE);
                tvDeliveryFee.setVisibility(View.GONE);

                // Gratuity is shown only when it is positive.
                if (orderDetails.gratuity > 0) {
                    tvTipAmount.setText(String.format("Gratuity: %s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetails.gratuity)));
                } else {
                    tvTipAmount.setVisibility(View.GONE);
                }
                tvCharityAmount.setVisibility(View.GONE);
                tvWalletAmount.setVisibility(View.GONE);

                cvFailedReason.setVisibility(View.GONE);
                tvFailedReasonLabel.setVisibility(View.GONE);


                // The title and its card are toggled together from the order comment, so an empty
                // comment hides both.
                if ((Validators.isNullOrEmpty(orderDetails.comment))) {
                    tvInstructionTitle.setVisibility(View.GONE);
                    cvInstructions.setVisibility(View.GONE);
                } else {
                    tvInstructionTitle.setVisibility(View.VISIBLE);
                    cvInstructions.setVisibility(View.VISIBLE);
                    tvInstructions.setText(orderDetails.comment);
                }

                tvDeliveryInstructionTitle.setVisibility(View.GONE);
                cvDeliveryInstruction.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns every view field this fragment uses and wires the item list to carts. Each field
     * used in onViewCreated and updateViews depends on this having run first.
     */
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
        tvGuest = view.findViewById(R.id.tvGuestCount);
        tvTableNumber = view.findViewById(R.id.tvTableNumber);
        tvDiscount = view.findViewById(R.id.tvDiscount);
        tvTotal = view.findViewById(R.id.tvTotal);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvCardDetails = view.findViewById(R.id.tvCardDetails);
        ivMethod = view.findViewById(R.id.ivMethod);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        llPaymentMethod = view.findViewById(R.id.llPaymentMethod);
        tvTipAmount = view.findViewById(R.id.tvTipAmount);
        tvRewardDiscount = view.findViewById(R.id.tvRewardDiscount);
        tvCharityAmount = view.findViewById(R.id.tvCharityAmount);
        tvWalletAmount = view.findViewById(R.id.tvWalletAmount);
        tvOrderType = view.findViewById(R.id.tvOrderType);
        tvOrderStatus = view.findViewById(R.id.tvOrderStatus);
        tvAddReview = view.findViewById(R.id.tvAddReview);
        tvInstructionTitle = view.findViewById(R.id.tvInstructionsTitle);
        cvInstructions = view.findViewById(R.id.cvInstruction);
        tvInstructions = view.findViewById(R.id.tvInstructions);

        // The list is vertical and has nested scrolling turned off, so it scrolls with the
        // surrounding NestedScrollView instead of on its own.
        rvCartItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        cartAdapter = new OrderHistoryCartAdapter(carts);
        rvCartItems.setNestedScrollingEnabled(false);
        rvCartItems.setAdapter(cartAdapter);

        tvFailedReason = view.findViewById(R.id.tvFailedReason);
        tvFailedReasonLabel = view.findViewById(R.id.tvFailedReasonLabel);
        cvFailedReason = view.findViewById(R.id.cvFailedReason);
        cvDeliveryInstruction = view.findViewById(R.id.cvDeliveryInstruction);
        tvDeliveryInstructionTitle = view.findViewById(R.id.tvDeliveryInstructionsTitle);
        tvDeliveryInstruction = view.findViewById(R.id.tvDeliveryInstructions);
        // The root view must be focusable and focused to receive key events through this listener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Acting only on ACTION_UP handles each back press once. Returning true consumes it,
            // and every other key returns false and passes on.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (OrderPlace) {
                    startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else getActivity().onBackPressed();
                return true;
            }
            return false;
        });
    }


    /**
     * Shows the spinner, requests the receipt, stores the parsed order and redraws. UI changes are
     * posted with runOnUiThread because this runs on the thread fetchData starts.
     */
    private void fetchOrderDetails() {
        if (getActivity() != null) {
            // The content is hidden while loading, and only a successful response makes it visible
            // again.
            getActivity().runOnUiThread(() -> {
                swipeRefreshLayout.setRefreshing(true);
                nestedScrollView.setVisibility(View.GONE);
            });
        }
        // The URL is the endpoint plus orderId, so id "42" is appended directly. The business-id
        // header requires the current restaurant detail and its business to be non-null.
        AndroidNetworking.get(ApiEndPoints.dinein_reciept + orderId)
                .addHeaders("business-id", myApp.getMyPreferences().getCurrentRestaurantDetail().business.id)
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

                        try {
                            // The whole JSON object maps onto CreatedOrder. A parse exception is
                            // printed and orderDetails keeps its previous value.
                            orderDetails = new Gson().fromJson(response.toString(), CreatedOrder.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (orderDetails != null) {
                            // updateViews touches views directly, so this relies on the response
                            // callback running on the main thread.
                            updateViews();
                        }
                        firstTime = false;
                    }

                    @Override
                    public void onError(ANError error) {
                        // The error body is logged, and only the spinner is switched off here. The
                        // offline handler runs only when CommonFunctions reports no connection.
                        error.printStackTrace();
                        LogUtils.e("ERROR IN ORDER VIEW" + error.getErrorBody());
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                            });
                        }
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onStop, so refresh broadcasts are heard only while the fragment is visible.
        if (getActivity() != null && broadcastReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver((broadcastReceiver), new IntentFilter("pushNotification"));
    }

    @Override
    public void onStop() {
        // Unregisters the same receiver instance before the superclass stop runs, matching the
        // registration in onResume.
        if (getActivity() != null && broadcastReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver((broadcastReceiver));
        super.onStop();
    }
}
