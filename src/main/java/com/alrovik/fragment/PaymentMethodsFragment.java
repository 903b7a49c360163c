/*
 * Runs checkout payment: it lists the payment methods allowed for the current order, lets the user
 * pick one, takes the payment and then places the order. Arguments are copied into a
 * PlaceOrderParams and a restaurant method list. onResume reloads the profile and then the saved
 * cards, and showMethods rebuilds the adapter's rows from restaurant settings, cards and wallet
 * balance. A row tap sets paymentMethod through methodClick. The place-order button validates that
 * choice and checks the phone number, then createOrder sends cards through a server payment intent
 * and Stripe confirmation, PayPal through a web view result, and wallet or cash straight to
 * placeOrder. The fields paymentMethod, split, paidFull and transactionId carry state from
 * selection and payment into generateOrderParams.
 */
package com.alrovik.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.NoInternetActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.activity.WebViewActivity;
import com.alrovik.adapters.PaymentMethodsAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.BusinessDetail;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.PlaceOrderParams;
import com.alrovik.models.SavedCard;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodsFragment extends BaseFragment {

    /**
     * Rows handed to the adapter when it is built; showMethods clears and refills this same list
     * object instead of assigning a new one, then calls notifyDataSetChanged so the RecyclerView
     * redraws.
     */
    private ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
    /**
     * Saved cards kept after fetchCards filters them by service type; showMethods turns each one
     * into a card row.
     */
    private ArrayList<SavedCard> savedCards = new ArrayList<>();
    private RecyclerView rvMethods;
    private LinearLayout llPlaceOrder, llSplitWalletMethod;
    private PaymentMethodsAdapter paymentMethodsAdapter;
    private LottieAnimationView lodingView;
    private UserDetails loggedInUser;
    private MyApp myApp = MyApp.getInstance();
    private TextView tvPlaceOrder, tvOrderTotal, tvWalletSplitName, tvSplitWalletInfo;
    private ImageView ivBasket, ivCloseSplit;
    /**
     * Order total read as a float argument, so it is 0 when the key is absent. It drives the
     * wallet shortfall check and the amount charged: with a total of 25 and a balance of 10, a
     * split payment charges 15 to the other method.
     */
    private float order_total;
    /**
     * Methods the restaurant allows, parsed only when a restaurant argument is present; when this
     * list is empty showMethods builds a fixed fallback list instead.
     */
    private ArrayList<PaymentMethod> restaurantPaymentMethods = new ArrayList<>();
    private PlaceOrderParams orderParams;
    /**
     * The method actually used for the order; null disables the place-order button in updateViews,
     * and validatePaymentMethod sets it back to null when the wallet cannot cover the total.
     */
    private PaymentMethod paymentMethod;
    private PaymentMethod selectedPaymentMethod;
    private BusinessDetail businessDetail;
    /**
     * split becomes true and paidFull false when the wallet balance is below the total; the close
     * icon on the split panel resets both. Both flags decide the amount charged and several order
     * fields.
     */
    private boolean split = false, paidFull = true;
    /**
     * Read from preferences when the fragment object is created; showMethods offers it to the
     * adapter as the preselected row, subject to the PayPal and card minimum-order checks.
     */
    private PaymentMethod defaultPaymentMethod = MyApp.getInstance().getMyPreferences().getDefaultPaymentMethod();
    private DialogDismissListener dialogDismissListener;
    /**
     * When onlyCards is true, onResume skips the profile fetch and the fallback list leaves out
     * cash, PayPal and wallet rows, keeping only cards and the add row.
     */
    private boolean onlyCards = false, dineIn;
    /**
     * Argument strings compared with "yes" in showMethods to decide whether the wallet row may be
     * offered for delivery or dine-in orders.
     */
    private String wallet_payment, dinein_wallet_payment;
    /**
     * Set from the Stripe payment intent id or from the last path segment of the PayPal return
     * URL, just before placeOrder, and sent as transaction_id.
     */
    private String transactionId;
    /**
     * Built in performStripePayment with the key matching the business; onActivityResult hands any
     * unmatched request code with data to it.
     */
    private Stripe stripe;
    /**
     * Created in initViews, so every call that shows or dismisses it depends on the view having
     * been created first.
     */
    protected AlertDialog progressDialog;

    public PaymentMethodsFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, so onCreateView skips all argument reading and orderParams stays null.
     */
    public static PaymentMethodsFragment getInstance() {
        PaymentMethodsFragment fragment = new PaymentMethodsFragment();
        return fragment;
    }

    /**
     * Only the onlyCards flag is stored; because the bundle is non-null, getOrdeParams still runs
     * and leaves every order field unset, as none of those keys exist.
     */
    public static PaymentMethodsFragment getInstance(boolean onlyCards) {
        PaymentMethodsFragment fragment = new PaymentMethodsFragment();
        Bundle args = new Bundle();
        args.putBoolean("onlyCards", onlyCards);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The restaurant's method list and the default method are stored as Gson JSON strings and the
     * wallet flags as plain strings, so they survive in the argument bundle.
     */
    public static PaymentMethodsFragment getInstance(boolean dineIn, ArrayList<PaymentMethod> restaurantPaymentMethods, String wallet_payment, String dinein_wallet_payment, PaymentMethod defaultPaymentMethod) {
        PaymentMethodsFragment fragment = new PaymentMethodsFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("restaurant_payment_methods", gson.toJson(restaurantPaymentMethods));
        args.putString("selected_payment_method", gson.toJson(defaultPaymentMethod));
        args.putString("wallet_payment", wallet_payment);
        args.putString("dinein_wallet_payment", dinein_wallet_payment);
        args.putBoolean("dineIn", dineIn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are read before the layout is inflated; getOrdeParams calls getArguments()
        // directly and relies on this null check.
        if (getArguments() != null) {
            onlyCards = getArguments().getBoolean("onlyCards");
            dineIn = getArguments().getBoolean("dineIn");
            wallet_payment = getArguments().getString("wallet_payment");
            dinein_wallet_payment = getArguments().getString("dinein_wallet_payment");
            // Bundle.getFloat yields 0 for a missing key, which leaves the total label hidden in
            // initViews.
            order_total = getArguments().getFloat("order_total");
            getOrdeParams();
            Type paymentMethodListType = new TypeToken<List<PaymentMethod>>() {
            }.getType();

        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_payment_method, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user is loaded here, before onResume, whose fetches read loggedInUser.id.
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        // initViews must come first: it creates the adapter and finds the views that setListener
        // and updateViews dereference.
        initViews(view);
        setListener();
        updateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the verification, no-internet or other screens
        // refreshes the data. The profile path ends by calling fetchCards, so both branches end in
        // showMethods.
        if (onlyCards) {
            fetchCards();
        } else {
            fetchProfile(false);
        }

    }

    /**
     * Copies each order field from the arguments into a fresh PlaceOrderParams; a missing string
     * key gives null and a missing float key gives 0.
     */
    private void getOrdeParams() {
        orderParams = new PlaceOrderParams();
        orderParams.customer_id = getArguments().getString("customer_id");
        orderParams.restaurant_id = getArguments().getString("restaurant_id");
        orderParams.customer_email = getArguments().getString("customer_email");
        orderParams.customer_phone = getArguments().getString("customer_phone");
        orderParams.customer_name = getArguments().getString("customer_name");
        orderParams.source_latitude = getArguments().getString("source_latitude");
        orderParams.source_longitude = getArguments().getString("source_longitude");
        orderParams.destination_latitude = getArguments().getString("destination_latitude");
        orderParams.destination_longitude = getArguments().getString("destination_longitude");
        orderParams.flat_no = getArguments().getString("flat_no");
        orderParams.address = getArguments().getString("address");
        orderParams.order_type = getArguments().getString("order_type");
        orderParams.delivery_charge = getArguments().getString("delivery_charge");
        orderParams.driver_tip = getArguments().getString("driver_tip");
        orderParams.delivery_instruction = getArguments().getString("delivery_instruction");
        orderParams.assoonas = getArguments().getString("assoonas");
        orderParams.delivery_time = getArguments().getString("delivery_time");
        orderParams.order_description = getArguments().getString("order_description");
        orderParams.delivery_date = getArguments().getString("delivery_date");
        orderParams.offer_amount = getArguments().getString("offer_amount");
        orderParams.offer_percentage = getArguments().getString("offer_percentage");
        orderParams.day_offer = getArguments().getString("day_offer");
        orderParams.tax_percentage = getArguments().getString("tax_percentage");
        orderParams.tax_amount = getArguments().getString("tax_amount");
        orderParams.service_charge = getArguments().getString("service_charge");
        orderParams.voucher_code = getArguments().getString("voucher_code");
        orderParams.voucher_amount = getArguments().getString("voucher_amount");
        orderParams.voucher_percentage = getArguments().getString("voucher_percentage");
        orderParams.order_sub_total = getArguments().getString("order_sub_total");
        orderParams.payment_status = getArguments().getString("payment_status");
        // These two minimums are compared against the parsed subtotal in methodClick and
        // showMethods to block PayPal or card payment on small orders.
        orderParams.paypal_minimum_order = getArguments().getFloat("paypal_minimum_order");
        orderParams.card_minimum_order = getArguments().getFloat("card_minimum_order");
        orderParams.paid_full = getArguments().getString("paid_full");
        orderParams.split_payment = getArguments().getString("split_payment");
        orderParams.order_point = getArguments().getString("order_point");
        orderParams.reward_used = getArguments().getString("reward_used");
        orderParams.spent_point = getArguments().getString("spent_point");
        orderParams.reward_offer = getArguments().getString("reward_offer");
        orderParams.reward_offer_percentage = getArguments().getString("reward_offer_percentage");
        orderParams.failed_reason = getArguments().getString("failed_reason");
        orderParams.status = getArguments().getString("status");
        orderParams.type = getArguments().getString("type");
        orderParams.preparation = getArguments().getString("preparation");
        orderParams.dont_bell = getArguments().getString("dont_bell");
        orderParams.dont_cutlery = getArguments().getString("dont_cutlery");
        orderParams.is_favourite = getArguments().getString("is_favourite");
        orderParams.order_grand_total = getArguments().getString("order_grand_total");
        orderParams.charity_message = getArguments().getString("charity_message");
        orderParams.charity_amount = getArguments().getString("charity_amount");
        orderParams.no_of_guest = getArguments().getString("no_of_guest");
        orderParams.table_no = getArguments().getString("table_no");
        orderParams.carts = getArguments().getString("carts");
        // The restaurant's details; its connect_service flag later chooses which saved cards are
        // kept, the service_type sent for the intent, and the Stripe key used.
        businessDetail = new Gson().fromJson(getArguments().getString("restaurant"), BusinessDetail.class);
        if (businessDetail != null) {
            // A TypeToken is needed because Gson cannot recover the element type of
            // List<PaymentMethod> from the erased class at run time.
            Type paymentMethodListType = new TypeToken<List<PaymentMethod>>() {
            }.getType();
            restaurantPaymentMethods.addAll(new Gson().fromJson(getArguments().getString("restaurant_payment_methods"), paymentMethodListType));
        }

        LogUtils.e("order payment place data::" + new Gson().toJson(orderParams));
    }

    /**
     * Brings the button and the adapter's selection in line with paymentMethod: a set method makes
     * the button enabled and black, while null disables it with the shimmer colour.
     */
    private void updateViews() {
        if (paymentMethod != null) {
            llPlaceOrder.setEnabled(true);
            llPlaceOrder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black));
            // The adapter's selection is only changed when the RecyclerView is not in a layout
            // pass; otherwise this call leaves the previous selection in place.
            if (!rvMethods.isComputingLayout() && getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    paymentMethodsAdapter.selectedPaymentMethod = paymentMethod;
                    LogUtils.e("selected payment::" + paymentMethodsAdapter.selectedPaymentMethod.type);
                });
        } else {
            // With no method chosen, the adapter's selection is cleared at once, so any default
            // preselection from showMethods does not remain.
            paymentMethodsAdapter.selectedPaymentMethod = null;
            llPlaceOrder.setEnabled(false);
            llPlaceOrder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.shimmer_background));
        }
        // RecyclerView throws IllegalStateException if the data set is changed while it computes a
        // layout, so the refresh is skipped in that case.
        if (!rvMethods.isComputingLayout() && getActivity() != null)
            getActivity().runOnUiThread(() -> {
                paymentMethodsAdapter.notifyDataSetChanged();
            });

    }

    private void setListener() {
        // validatePaymentMethod can null paymentMethod when the wallet falls short, which is why
        // paymentMethod is checked again after it returns true.
        llPlaceOrder.setOnClickListener(view -> {
            if (validatePaymentMethod())
                if (paymentMethod != null) {
                    // The phone number must be 10 or 11 characters long; a 9-character number
                    // shows the toast and opens the phone dialog instead of ordering.
                    if (!Validators.isNullOrEmpty(loggedInUser.phone_number) && loggedInUser.phone_number.length() >= 10 && loggedInUser.phone_number.length() <= 11) {
                        // Phone verification is only enforced when the site setting order_verify
                        // is "1" and the chosen method is cash; every other combination goes
                        // straight to createOrder.
                        if (myApp.getMyPreferences().getSiteSettings().order_verify.equals("1") && paymentMethod.type.equalsIgnoreCase("cod")) {
                            if (!Validators.isNullOrEmpty(loggedInUser.phone_number) && loggedInUser.phone_verify.equalsIgnoreCase("false")) {
                                openPhoneOrEmailVerificationFragment();
                            } else createOrder();
                        } else createOrder();
                    } else {
                        ToastUtils.makeSnackToast(getActivity(), "Please enter your phone number");
                        openPhoneDialog();
                    }

                }
        });
        // Closing the split panel returns to a full single-method payment; paymentMethod stays as
        // it is, so the user still has to choose a method again.
        ivCloseSplit.setOnClickListener(view -> {
            llSplitWalletMethod.setVisibility(View.GONE);
            split = false;
            paidFull = true;
        });

    }

    /**
     * Non-cancelable dialog that collects a phone number, rejects an empty value or fewer than 10
     * characters, and saves it through updateProfile.
     */
    private void openPhoneDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogLayout = inflater.inflate(R.layout.dialog_enter_phonenumber, null);
        final EditText etPhoneNumber = dialogLayout.findViewById(R.id.etPhoneNumber);
        TextView tvConfirm = dialogLayout.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(view -> {
            if (Validators.isNullOrEmpty(etPhoneNumber.getText().toString())) {
                ToastUtils.makeSnackToast(getActivity(), "Please enter your phone number");
                return;
            } else if (etPhoneNumber.getText().toString().length() < 10) {
                ToastUtils.makeSnackToast(getActivity(), "Please valid phone number");
                return;
            }
            // Only the names, username, phone and id are copied into the update request; other
            // profile fields are left unset on this object.
            UserDetails userDetails = new UserDetails();
            userDetails.first_name = loggedInUser.first_name;
            userDetails.last_name = loggedInUser.last_name;
            userDetails.username = loggedInUser.username;
            userDetails.phone_number = etPhoneNumber.getText().toString();
            userDetails.id = loggedInUser.id;
            updateProfile(userDetails);
            alertDialog.dismiss();
        });
        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Sends the changed details through ApiUtils.getUserAccount. On success it reloads the profile
     * with afterUpdate true, so a cash order can move on to phone verification.
     */
    private void updateProfile(UserDetails userDetails) {
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            progressDialog.show();
        });
        ApiUtils.getUserAccount(userDetails, null).getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
            @Override
            public void onResponse(UserDetails response) {
                if (getActivity() != null) getActivity().runOnUiThread(() -> {
                    progressDialog.dismiss();
                });
                ToastUtils.makeSnackToast(getActivity(), "Your details have been updated");
                fetchProfile(true);
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                if (getActivity() != null) getActivity().runOnUiThread(() -> {
                    progressDialog.dismiss();
                });
                // The no-internet screen is opened for a result; its return code leads
                // onActivityResult to fetch the cards again.
                if (!CommonFunctions.isConnected(getActivity())) {
                    startActivityForResult(new Intent(getActivity(), NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                }
            }
        });
    }

    /**
     * Opens TransportActivity on its phone verification destination, passing the current phone
     * number and user id so that screen can verify this user.
     */
    private void openPhoneOrEmailVerificationFragment() {
        startActivity(new Intent(getActivity(), TransportActivity.class)
                .putExtra("name", "Verify Phone Number").putExtra("hideBackArrow", true)
                .putExtra("destination", "phone_verify_fragment").putExtra("hideToolbar", false)
                .putExtra("fromAuth", false).putExtra("type", "phone").putExtra("customer phone", loggedInUser.phone_number).putExtra("customer id", loggedInUser.id));
    }

    /**
     * Returns true whenever a method is set, even after a wallet shortfall. The shortfall case
     * nulls paymentMethod so the click handler stops there. Example: total 25 and balance 10 shows
     * the split panel with "Total: 25", "To pay remaining 15" and "Credit (10)", all formatted
     * with MyApp.df; a balance of 30 hides the panel instead.
     */
    private boolean validatePaymentMethod() {
        // The user is re-read from preferences so the balance check uses the latest saved wallet
        // amount rather than the one loaded when the view was created.
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        if (paymentMethod != null) {
            if (paymentMethod.type.equalsIgnoreCase("wallet") || paymentMethod.type.equalsIgnoreCase("credit")) {
                if (loggedInUser.wallet_amount < order_total) {
                    split = true;
                    paymentMethod = null;
                    paidFull = false;
                    llSplitWalletMethod.setVisibility(View.VISIBLE);
                    tvOrderTotal.setText(String.format("Total: %s%s", myApp.getCurrencySymbol(), MyApp.df.format(order_total)));
                    tvSplitWalletInfo.setText(String.format("To pay remaining %s%s, Please select another payment method", myApp.getCurrencySymbol(), MyApp.df.format(order_total - loggedInUser.wallet_amount)));
                    tvWalletSplitName.setText(String.format("Credit (%s%s)", myApp.getCurrencySymbol(), MyApp.df.format(loggedInUser.wallet_amount)));
                } else {
                    split = false;
                    paidFull = true;
                    llSplitWalletMethod.setVisibility(View.GONE);
                }
                updateViews();
            }
            return true;
        } else return false;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }


    @Override
    protected void initViews(View view) {
        // The dialog is built here once and reused by every network step that shows or hides
        // progress.
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "Loading...");
        rvMethods = view.findViewById(R.id.rvPaymentMethods);
        lodingView = view.findViewById(R.id.lodingView);
        llPlaceOrder = view.findViewById(R.id.llPlaceOrder);
        tvPlaceOrder = view.findViewById(R.id.tvPlaceOrder);
        ivBasket = view.findViewById(R.id.ivBasket);
        tvOrderTotal = view.findViewById(R.id.tvOrderTotal);
        tvWalletSplitName = view.findViewById(R.id.tvWalletSplitName);
        llSplitWalletMethod = view.findViewById(R.id.llWalletSplit);
        tvSplitWalletInfo = view.findViewById(R.id.tvWalletSplitInfo);
        ivCloseSplit = view.findViewById(R.id.ivCloseSplit);

        // The "**" key path matches every layer of the animation, so every layer is tinted with
        // restaurant_primary through an SRC_ATOP colour filter.
        lodingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );

        // Row taps from the adapter arrive in methodClick with the tapped position and item.
        paymentMethodsAdapter = new PaymentMethodsAdapter(getActivity(), paymentMethods, onlyCards, (position, item) -> methodClick(position, item));
        rvMethods.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvMethods.setAdapter(paymentMethodsAdapter);
        // The total label is only filled for a positive total, so a missing order_total argument
        // leaves it as laid out.
        if (order_total > 0)
            tvOrderTotal.setText(String.format("Total: %s%s", myApp.getCurrencySymbol(), MyApp.df.format(order_total)));
    }

    /**
     * Loads the account, saves it to preferences and reads it back so loggedInUser matches what is
     * stored, then notifies the app and fetches cards. With afterUpdate true it opens phone
     * verification when signup_verify is "1", the chosen method is cash and the phone is still
     * unverified.
     */
    private void fetchProfile(boolean afterUpdate) {
        AndroidNetworking.get(ApiEndPoints.user_account).build().getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
            @Override
            public void onResponse(UserDetails response) {
                // Exceptions in this block are only printed; fetchCards is called before the
                // verification check, so a failure there does not stop the card list from loading.
                try {
                    myApp.getMyPreferences().saveLoggedInUserDetails(response);
                    loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
                    myApp.profileChanged();
                    fetchCards();

                    if (afterUpdate) {
                        if (myApp.getMyPreferences().getSiteSettings().signup_verify.equals("1") && paymentMethod.type.equalsIgnoreCase("cod") && loggedInUser.phone_verify.equalsIgnoreCase("false")) {
                            openPhoneOrEmailVerificationFragment();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                // On failure the loader is hidden and no card fetch follows, so the method list
                // keeps whatever rows it already had.
                anError.printStackTrace();
                if (getActivity() != null) getActivity().runOnUiThread(() -> {
                    lodingView.setVisibility(View.GONE);
                });
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                }
            }
        });
    }

    /**
     * Shows the loader and requests the user's cards with nopaginate=1, so the response is a plain
     * JSON array that Gson can read as a list.
     */
    private void fetchCards() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                lodingView.setVisibility(View.VISIBLE);
            });
        AndroidNetworking.get(ApiEndPoints.cards).addQueryParameter("customer_id", String.valueOf(loggedInUser.id)).addQueryParameter("nopaginate", "1").build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        lodingView.setVisibility(View.GONE);
                    });

                // Cleared before refilling so repeated fetches, such as after adding a card, do
                // not duplicate rows.
                savedCards.clear();
                Type savedCardListType = new TypeToken<List<SavedCard>>() {
                }.getType();
                ArrayList<SavedCard> fetchedCards = new ArrayList<>();
                fetchedCards.addAll(new Gson().fromJson(response.toString(), savedCardListType));
                // Only cards whose service_type matches the business are kept: "connect" cards for
                // a connect business, otherwise "normal" ones. For example, cards typed connect,
                // normal and normal with connect_service false keep two cards.
                if (businessDetail != null && businessDetail.connect_service) {
                    for (SavedCard savedCard : fetchedCards) {
                        if (savedCard.service_type.equalsIgnoreCase("connect")) {
                            savedCards.add(savedCard);
                        }
                    }
                } else {
                    for (SavedCard savedCard : fetchedCards) {
                        if (savedCard.service_type.equalsIgnoreCase("normal")) {
                            savedCards.add(savedCard);
                        }
                    }
                }
                showMethods();
            }

            @Override
            public void onError(ANError anError) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        lodingView.setVisibility(View.GONE);
                    });
                anError.printStackTrace();
                // The list is still rebuilt on error, using whatever cards were kept before, so
                // cash, PayPal and wallet rows remain available.
                showMethods();
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                }
            }
        });
    }

    /**
     * Rebuilds every row from scratch. With restaurant methods present, rows follow the
     * restaurant's order and each method must be enabled for this order type; otherwise a fixed
     * fallback list is used. The adapter selection is then set from the default method.
     */
    private void showMethods() {
        paymentMethods.clear();
        if (restaurantPaymentMethods.size() > 0) {
            for (PaymentMethod method : restaurantPaymentMethods) {
                if (method.payment_method_name.equalsIgnoreCase("cod")) {
                    boolean status = false;
                    // Availability is per order type: dinein_android_status must be "y" in dine-in
                    // mode and android_status must be "y" otherwise.
                    if (dineIn && method.dinein_android_status.equalsIgnoreCase("y")) {
                        status = true;
                    }
                    if (!dineIn && method.android_status.equalsIgnoreCase("y")) {
                        status = true;
                    }
                    if (status) {
                        PaymentMethod method1 = new PaymentMethod();
                        method1.type = "cod";
                        if (dineIn) {
                            method1.title = "Pay at restaurant";
                        } else {
                            method1.title = "Cash on delivery";
                        }
                        method1.method_logo = myApp.paymentMethodLogo(method1);
                        paymentMethods.add(method1);
                    }
                } else if (method.payment_method_name.equalsIgnoreCase("stripe")) {
                    boolean status = false;
                    if (dineIn && method.dinein_android_status.equalsIgnoreCase("y")) {
                        status = true;
                    }
                    if (!dineIn && method.android_status.equalsIgnoreCase("y")) {
                        status = true;
                    }
                    if (status) {
                        for (SavedCard card : savedCards) {
                            PaymentMethod method1 = new PaymentMethod();
                            method1.type = "Stripe";
                            method1.title = "**** " + card.card_number;
                            method1.card_number = card.card_number;
                            method1.card_id = card.id;
                            method1.stripe_customer_id = card.stripe_customer_id;
                            method1.stripe_token_id = card.stripe_token_id;
                            method1.card_brand = card.card_brand;
                            method1.exp_month = card.exp_month;
                            method1.exp_year = card.exp_year;
                            method1.method_logo = myApp.paymentMethodLogo(method1);
                            paymentMethods.add(method1);
                        }
                    }
                } else if (method.payment_method_name.equalsIgnoreCase("paypal")) {
                    boolean status = false;
                    if (dineIn && method.dinein_android_status.equalsIgnoreCase("y")) {
                        status = true;
                    }
                    if (!dineIn && method.android_status.equalsIgnoreCase("y")) {
                        status = true;
                    }
                    if (status) {
                        PaymentMethod method1 = new PaymentMethod();
                        method1.type = "paypal";
                        method1.title = "PayPal";
                        method1.method_logo = myApp.paymentMethodLogo(method1);
                        paymentMethods.add(method1);
                    }
                } else if (method.payment_method_name.equalsIgnoreCase("wallet") || method.payment_method_name.equalsIgnoreCase("credit")) {
                    if (MyApp.openedRestaurantDetails != null) {
                        if (myApp.getMyPreferences().getSiteSettings() != null) {
                            boolean status = false;
                            if (dineIn && method.dinein_android_status.equalsIgnoreCase("y")) {
                                status = true;
                            }
                            if (!dineIn && method.android_status.equalsIgnoreCase("y")) {
                                status = true;
                            }
                            if (status) {
                                if (dineIn && MyApp.openedRestaurantDetails.dinein_wallet_payment.equalsIgnoreCase("yes")) {
                                    PaymentMethod method1 = new PaymentMethod();
                                    method1.type = "Wallet";
                                    method1.title = "Credit";
                                    method1.subtitle = "Balance " + myApp.getCurrencySymbol() + MyApp.df.format(loggedInUser.wallet_amount);
                                    method1.balance = loggedInUser.wallet_amount;
                                    method1.method_logo = R.drawable.ic_tiffin;
                                    paymentMethods.add(method1);
                                } else if (MyApp.openedRestaurantDetails.wallet_payment.equalsIgnoreCase("yes")) {
                                    PaymentMethod method1 = new PaymentMethod();
                                    method1.type = "Wallet";
                                    method1.title = "Credit";
                                    method1.subtitle = "Balance " + myApp.getCurrencySymbol() + MyApp.df.format(loggedInUser.wallet_amount);
                                    method1.balance = loggedInUser.wallet_amount;
                                    method1.method_logo = R.drawable.ic_tiffin;
                                    paymentMethods.add(method1);

                                }
                            }
                        }
                    }
                }
            }

            // Wallet availability is also read from the argument strings, and the site must have
            // wallet_available set to "yes" before the same restaurant flags are checked.
            if (!Validators.isNullOrEmpty(wallet_payment)) {
                boolean wallet_status = false;
                if (dineIn && dinein_wallet_payment.equalsIgnoreCase("yes")) {
                    wallet_status = true;
                } else if (!dineIn && wallet_payment.equalsIgnoreCase("yes")) {
                    wallet_status = true;
                }
                if (wallet_status) {
                    if (MyApp.openedRestaurantDetails != null) {
                        if (myApp.getMyPreferences().getSiteSettings() != null) {
                            if (myApp.getMyPreferences().getSiteSettings().wallet_available.equalsIgnoreCase("yes")) {
                                if (dineIn && MyApp.openedRestaurantDetails.dinein_wallet_payment.equalsIgnoreCase("yes")) {
                                    PaymentMethod method1 = new PaymentMethod();
                                    method1.type = "Wallet";
                                    method1.title = "Credit";
                                    method1.subtitle = "Balance " + myApp.getCurrencySymbol() + MyApp.df.format(loggedInUser.wallet_amount);
                                    method1.balance = loggedInUser.wallet_amount;
                                    method1.method_logo = R.drawable.ic_tiffin;
                                    paymentMethods.add(method1);
                                } else if (MyApp.openedRestaurantDetails.wallet_payment.equalsIgnoreCase("yes")) {
                                    PaymentMethod method1 = new PaymentMethod();
                                    method1.type = "Wallet";
                                    method1.title = "Credit";
                                    method1.subtitle = "Balance " + myApp.getCurrencySymbol() + MyApp.df.format(loggedInUser.wallet_amount);
                                    method1.balance = loggedInUser.wallet_amount;
                                    method1.method_logo = R.drawable.ic_tiffin;
                                    paymentMethods.add(method1);
                                }
                            }

                        }
                    }
                }
            }

            // A second pass over the restaurant methods places one add row per enabled card
            // method, so the add rows always come after every other row.
            for (PaymentMethod method : restaurantPaymentMethods) {
                if (method.payment_method_name.equalsIgnoreCase("stripe")) {
                    boolean status = false;
                    if (dineIn && method.dinein_android_status.equalsIgnoreCase("y")) {
                        status = true;
                    }
                    if (!dineIn && method.android_status.equalsIgnoreCase("y")) {
                        status = true;
                    }
                    if (status) {
                        PaymentMethod method1 = new PaymentMethod();
                        method1.type = "add";
                        method1.title = "Add payment type";
                        paymentMethods.add(method1);
                    }
                }
            }
        } else {
            // Fallback order: cash (not in onlyCards mode), each saved card typed "stripe",
            // PayPal, the wallet when site and restaurant allow it, and finally one add row that
            // is always present.
            if (!onlyCards) {
                PaymentMethod method = new PaymentMethod();
                method.type = "cod";
                if (dineIn) {
                    method.title = "Pay at restaurant";
                } else {
                    method.title = "Cash on delivery";
                }
                method.method_logo = R.drawable.icon_cod;
                paymentMethods.add(method);
            }
            for (SavedCard card : savedCards) {
                PaymentMethod method = new PaymentMethod();
                method.type = "stripe";
                method.title = "**** " + card.card_number;
                method.card_number = card.card_number;
                method.card_id = card.id;
                method.stripe_customer_id = card.stripe_customer_id;
                method.stripe_token_id = card.stripe_token_id;
                method.card_brand = card.card_brand;
                method.exp_month = card.exp_month;
                method.exp_year = card.exp_year;
                method.method_logo = myApp.paymentMethodLogo(method);
                paymentMethods.add(method);
            }
            if (!onlyCards) {
                PaymentMethod method = new PaymentMethod();
                method.type = "paypal";
                method.title = "PayPal";
                method.method_logo = myApp.paymentMethodLogo(method);
                paymentMethods.add(method);
            }
            if (!onlyCards && MyApp.openedRestaurantDetails != null) {
                if (myApp.getMyPreferences().getSiteSettings() != null) {
                    if (myApp.getMyPreferences().getSiteSettings().wallet_available.equalsIgnoreCase("yes")) {
                        if (dineIn && MyApp.openedRestaurantDetails.dinein_wallet_payment.equalsIgnoreCase("yes")) {
                            PaymentMethod method = new PaymentMethod();
                            method.type = "Wallet";
                            method.title = "Credit";
                            method.subtitle = "Balance " + myApp.getCurrencySymbol() + MyApp.df.format(loggedInUser.wallet_amount);
                            method.balance = loggedInUser.wallet_amount;
                            method.method_logo = R.drawable.ic_tiffin;
                            paymentMethods.add(method);
                        } else if (MyApp.openedRestaurantDetails.wallet_payment.equalsIgnoreCase("yes")) {
                            PaymentMethod method = new PaymentMethod();
                            method.type = "Wallet";
                            method.title = "Credit";
                            method.subtitle = "Balance " + myApp.getCurrencySymbol() + MyApp.df.format(loggedInUser.wallet_amount);
                            method.balance = loggedInUser.wallet_amount;
                            method.method_logo = R.drawable.ic_tiffin;
                            paymentMethods.add(method);
                        }
                    }
                }
            }
            PaymentMethod method = new PaymentMethod();
            method.type = "add";
            method.title = "Add payment type";
            paymentMethods.add(method);

        }


        // The default selection is applied on the UI thread. A PayPal or card default below its
        // minimum shows a toast, clears the selection and disables the button; updateViews then
        // runs and applies paymentMethod to the adapter and button.
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            if (defaultPaymentMethod != null) {
                // An empty or null subtotal counts as 0. Example: paypal_minimum_order 10 and
                // subtotal 8.50 gives 10 > 8.50, so a PayPal default is rejected.
                float subtotal = Validators.isNullOrEmpty(orderParams.order_sub_total) ? 0 : Float.parseFloat(orderParams.order_sub_total);
                if (defaultPaymentMethod.type.equalsIgnoreCase("paypal")) {
                    if (orderParams.paypal_minimum_order > subtotal) {
                        ToastUtils.makeSnackToast(getActivity(), "Paypal minimum order value is " + myApp.getCurrencySymbol() + MyApp.df.format(orderParams.paypal_minimum_order));
                        paymentMethodsAdapter.selectedPaymentMethod = null;
                        llPlaceOrder.setEnabled(false);
                        llPlaceOrder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.shimmer_background));
                    } else {
                        paymentMethodsAdapter.selectedPaymentMethod = defaultPaymentMethod;
                    }
                } else if (defaultPaymentMethod.type.equalsIgnoreCase("stripe")) {
                    if (orderParams.card_minimum_order > subtotal) {
                        ToastUtils.makeSnackToast(getActivity(), "Card minimum order value is " + myApp.getCurrencySymbol() + MyApp.df.format(orderParams.card_minimum_order));
                        paymentMethodsAdapter.selectedPaymentMethod = null;
                        llPlaceOrder.setEnabled(false);
                        llPlaceOrder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.shimmer_background));
                    } else {
                        paymentMethodsAdapter.selectedPaymentMethod = defaultPaymentMethod;
                    }
                } else paymentMethodsAdapter.selectedPaymentMethod = defaultPaymentMethod;
            } else paymentMethodsAdapter.selectedPaymentMethod = null;
            updateViews();

        });
        // Refreshes the RecyclerView after the list has been rebuilt.
        paymentMethodsAdapter.notifyDataSetChanged();

    }

    /**
     * Handles a row tap. The add row opens the add-card dialog, whose dismissal triggers
     * fetchCards. A wallet row is taken only with a positive balance; a zero balance leaves the
     * earlier choice. Other rows are taken unless they are below their minimum.
     */
    private void methodClick(int position, Object item) {
        if (item instanceof PaymentMethod) {
            PaymentMethod method = (PaymentMethod) item;
            if (method.type.equalsIgnoreCase("add")) {
                AddCardFragment addCardFragment = AddCardFragment.getInstance(false);
                addCardFragment.show(getChildFragmentManager(), "add_card");
                addCardFragment.setDialogDismissListener(addCardDialogListener);
            } else if (method.type.equalsIgnoreCase("wallet") || method.type.equalsIgnoreCase("credit")) {
                // Only a zero or negative balance is refused here; a balance below the total is
                // handled later by validatePaymentMethod when the button is pressed.
                if (method.balance > 0) {
                    paymentMethod = method;
                } else {
                    ToastUtils.makeSnackToast(getActivity(), "Insufficient balance, Please select other payment method");
                }
            } else {
                paymentMethod = method;
                // Example: card_minimum_order 5 and subtotal 4 shows the card minimum toast and
                // clears the choice, leaving the button disabled after updateViews.
                float subtotal = Validators.isNullOrEmpty(orderParams.order_sub_total) ? 0 : Float.parseFloat(orderParams.order_sub_total);
                if (paymentMethod != null) {
                    if (paymentMethod.type.equalsIgnoreCase("paypal")) {
                        if (orderParams.paypal_minimum_order > subtotal) {
                            ToastUtils.makeSnackToast(getActivity(), "Paypal minimum order value is " + myApp.getCurrencySymbol() + MyApp.df.format(orderParams.paypal_minimum_order));
                            paymentMethod = null;
                        }
                    } else if (paymentMethod.type.equalsIgnoreCase("stripe")) {
                        if (orderParams.card_minimum_order > subtotal) {
                            ToastUtils.makeSnackToast(getActivity(), "Card minimum order value is " + myApp.getCurrencySymbol() + MyApp.df.format(orderParams.card_minimum_order));
                            paymentMethod = null;
                        }
                    }
                }
            }
            updateViews();
        }
    }

    /**
     * Dispatches on the chosen type, ignoring case: cards go through a server payment intent,
     * PayPal through the web view, and wallet or cash straight to placeOrder.
     */
    private void createOrder() {
        if (paymentMethod.type.equalsIgnoreCase("stripe")) {
            createPaymentIntent();
        } else if (paymentMethod.type.equalsIgnoreCase("paypal")) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("res_id", String.valueOf(orderParams.restaurant_id));
            intent.putExtra("customer_id", String.valueOf(loggedInUser.id));
            // In a split payment PayPal is charged only the remainder: total 25 and balance 10
            // sends 15 formatted with MyApp.df. Otherwise the raw float text such as "25.0" is
            // sent.
            if (split) {
                intent.putExtra("amount", MyApp.df.format(order_total - loggedInUser.wallet_amount));
            } else {
                intent.putExtra("amount", String.valueOf(order_total));
            }

            // The PayPal outcome comes back in onActivityResult under CODE_PAYPAL.
            startActivityForResult(intent, Constants.CODE_PAYPAL);
        } else if (paymentMethod.type.equalsIgnoreCase("wallet")) {
            // A wallet-only order still needs the balance to cover the whole total when it is
            // placed; otherwise it stops at a toast.
            if (loggedInUser.wallet_amount >= order_total) {
                placeOrder();
            } else {
                ToastUtils.makeSnackToast(getActivity(), "Insufficient credit in wallet");
            }
        } else if (paymentMethod.type.equalsIgnoreCase("cod")) {
            placeOrder();
        }
    }

    /**
     * The button is disabled while the intent is created so a second tap cannot start another
     * payment. The server returns payment_intent_id, which is then confirmed on the device with
     * the saved card.
     */
    private void createPaymentIntent() {
        LogUtils.e("INTENT CREATE KARO BHAI");
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            progressDialog.show();
            llPlaceOrder.setEnabled(false);
        });

        AndroidNetworking.post(ApiEndPoints.payment_intent)
                .addBodyParameter(generatePaymentIntentParams()).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) getActivity().runOnUiThread(() -> {
                            progressDialog.dismiss();
                        });

                        LogUtils.e(new Gson().toJson(response));
                        try {
                            String payment_intent_id = response.getString("payment_intent_id");
                            performStripePayment(payment_intent_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.makeSnackToast(getActivity(), "Something went wrong!");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        LogUtils.e("GENERATE PAYMENT INTENT ERROR" + anError.getErrorBody());
                        ToastUtils.makeSnackToast(getActivity(), "Something went wrong!");
                        if (getActivity() != null) getActivity().runOnUiThread(() -> {
                            progressDialog.dismiss();
                            // The button is enabled again on error so the user can retry.
                            llPlaceOrder.setEnabled(true);
                        });
                        if (!CommonFunctions.isConnected(getActivity())) {
                            startActivityForResult(new Intent(getActivity(), NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                        }
                    }
                });
    }

    /**
     * Builds the intent request from the restaurant, the user and the card's Stripe ids.
     * service_type follows businessDetail.connect_service, so a business must be present. The
     * amount is the remainder after the wallet when split, else the full total.
     */
    private HashMap<String, String> generatePaymentIntentParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("restaurant_id", String.valueOf(orderParams.restaurant_id));
        params.put("customer_id", String.valueOf(loggedInUser.id));
        params.put("stripe_token_id", paymentMethod.stripe_token_id);
        params.put("stripe_customer_id", paymentMethod.stripe_customer_id);
        if (businessDetail.connect_service) {
            params.put("service_type", "connect");
        } else
            params.put("service_type", "normal");
        if (split) {
            params.put("amount", MyApp.df.format(order_total - loggedInUser.wallet_amount));
        } else {
            params.put("amount", MyApp.df.format(order_total));
        }
        LogUtils.e("Payment Params: ", new Gson().toJson(params));
        return params;
    }

    /**
     * The saved card's stripe_token_id is used as the payment method id for confirming the intent.
     * A connect business uses its own publishable key, otherwise the app's key. confirmPayment
     * starts the confirmation from this fragment, and its result returns through onActivityResult.
     */
    private void performStripePayment(String intent_id) {
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            progressDialog.show();
        });
        ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams
                .createWithPaymentMethodId(paymentMethod.stripe_token_id, intent_id);
        if (businessDetail.connect_service) {
            stripe = new Stripe(getContext(), businessDetail.connect_stripe_public_key);
        } else
            stripe = new Stripe(getContext(), myApp.getStripePublishKey());
        stripe.confirmPayment(this, confirmParams);

    }

    /**
     * Maps the confirmed intent's status: success stores the intent id as the transaction id and
     * places the order, while failure or cancellation hides progress and shows a message. Any
     * other status leaves the dialog as it is.
     */
    private void managePaymentResponse(@NonNull PaymentIntent paymentIntent) {
        final StripeIntent.Status status = paymentIntent.getStatus();
        if (status == StripeIntent.Status.Succeeded) {
            // Payment completed successfully
            ToastUtils.makeSnackToast(getActivity(), "Payment successful");
            transactionId = paymentIntent.getId();
            placeOrder();
        } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
            // Payment failed – allow retrying using a different payment method
            if (getActivity() != null && !getActivity().isFinishing())
                progressDialog.dismiss();
            ToastUtils.makeSnackToast(getActivity(), "Card authentication failed, Please retry");
        } else if (status == StripeIntent.Status.Canceled) {
            if (getActivity() != null && !getActivity().isFinishing())
                progressDialog.dismiss();
            ToastUtils.makeSnackToast(getActivity(), "Payment cancelled");
        }
    }

    /**
     * Builds the order request. customer_id comes from the logged-in user, not from the arguments.
     * payment_status is "NP" for cash and "P" otherwise, and card_id is sent only for card orders.
     * Example: a card split with total 25 and balance 10 sends payment_wallet Yes, paid_full No,
     * split_payment Yes and wallet_amount 10.
     */
    private HashMap<String, String> generateOrderParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_id", String.valueOf(loggedInUser.id));
        params.put("restaurant_id", String.valueOf(orderParams.restaurant_id));
        params.put("customer_email", orderParams.customer_email);
        params.put("customer_phone", orderParams.customer_phone);
        params.put("customer_name", orderParams.customer_name);
        params.put("source_latitude", orderParams.source_latitude);
        params.put("source_longitude", orderParams.source_longitude);
        params.put("destination_latitude", orderParams.destination_latitude);
        params.put("destination_longitude", orderParams.destination_longitude);
        params.put("flat_no", orderParams.flat_no);
        params.put("address", orderParams.address);
        params.put("order_type", orderParams.order_type);
        params.put("delivery_charge", orderParams.delivery_charge);
        params.put("driver_tip", orderParams.driver_tip);
        params.put("delivery_instruction", orderParams.delivery_instruction);
        params.put("assoonas", orderParams.assoonas);
        params.put("delivery_time", orderParams.delivery_time);
        params.put("order_description", orderParams.order_description);
        params.put("delivery_date", orderParams.delivery_date);
        params.put("offer_amount", orderParams.offer_amount);
        params.put("offer_percentage", orderParams.offer_percentage);
        params.put("day_offer", orderParams.day_offer);
        params.put("tax_percentage", orderParams.tax_percentage);
        params.put("tax_amount", orderParams.tax_amount);
        params.put("service_charge", orderParams.service_charge);
        params.put("voucher_code", orderParams.voucher_code);
        params.put("voucher_amount", orderParams.voucher_amount);
        params.put("voucher_percentage", orderParams.voucher_percentage);
        params.put("order_sub_total", orderParams.order_sub_total);
        if (paymentMethod.type.equalsIgnoreCase("cod")) {
            params.put("payment_status", "NP");
        } else {
            params.put("payment_status", "P");
        }
        params.put("payment_method", paymentMethod.type);
        if (paymentMethod.type.equalsIgnoreCase("stripe")) {
            params.put("card_id", String.valueOf(paymentMethod.card_id));
        } else
            params.put("card_id", "");

        if (!paymentMethod.type.equalsIgnoreCase("wallet") && !paymentMethod.type.equalsIgnoreCase("credit") && split) {
            params.put("payment_wallet", "Yes");
        } else if (paymentMethod.type.equalsIgnoreCase("wallet") || paymentMethod.type.equalsIgnoreCase("credit") && loggedInUser.wallet_amount >= order_total) {
            params.put("payment_wallet", "Yes");
        } else params.put("payment_wallet", "No");
        if (paidFull) {
            params.put("paid_full", "Yes");
        } else {
            params.put("paid_full", "No");
        }
        if (split) {
            params.put("split_payment", "Yes");
        } else {
            params.put("split_payment", "No");
        }
        if (!paymentMethod.type.equalsIgnoreCase("wallet") && !paymentMethod.type.equalsIgnoreCase("credit") && split && loggedInUser.wallet_amount < order_total) {
            params.put("wallet_amount", MyApp.df.format(loggedInUser.wallet_amount));
        } else {
            // Outside the split case, wallet_amount is only added when the balance is strictly
            // above the total: balance 30 and total 25 sends 25.
            if (loggedInUser.wallet_amount > order_total) {
                params.put("wallet_amount", MyApp.df.format(order_total));
            }
        }
        // PayPal orders send the transaction id taken from the return URL plus the method's
        // payment_id and token fields; card orders send only the intent id; every other type sends
        // empty strings.
        if (paymentMethod.type.equalsIgnoreCase("paypal")) {
            params.put("transaction_id", transactionId);
            params.put("payerID", "");
            params.put("paymentID", String.valueOf(paymentMethod.payment_id));
            params.put("paymentToken", paymentMethod.stripe_token_id);
        } else {
            if (paymentMethod.type.equalsIgnoreCase("stripe")) {
                params.put("transaction_id", transactionId);
            } else {
                params.put("transaction_id", "");
            }
            params.put("payerID", "");
            params.put("paymentID", "");
            params.put("paymentToken", "");
        }
        params.put("order_point", orderParams.order_point);
        params.put("reward_used", orderParams.reward_used);
        params.put("spent_point", orderParams.spent_point);
        params.put("reward_offer", orderParams.reward_offer);
        params.put("reward_offer_percentage", orderParams.reward_offer_percentage);
        params.put("failed_reason", orderParams.failed_reason);
        params.put("status", orderParams.status);
        params.put("type", orderParams.type);
        params.put("preparation", orderParams.preparation);
        params.put("dont_bell", orderParams.dont_bell);
        params.put("dont_cutlery", orderParams.dont_cutlery);
        params.put("is_favourite", orderParams.is_favourite);
        params.put("order_grand_total", orderParams.order_grand_total);
        params.put("charity_message", orderParams.charity_message);
        params.put("charity_amount", orderParams.charity_amount);
        // Table number and guest count are only sent for dine-in orders.
        if (dineIn) {
            params.put("table_no", orderParams.table_no);
            params.put("no_of_guest", orderParams.no_of_guest);
        }
        params.put("carts", orderParams.carts);
        LogUtils.e("order place data::" + new Gson().toJson(params));
        return params;
    }

    /**
     * Posts the order to the dine-in or the delivery endpoint. A response with an id shows the
     * matching success dialog. A response without an id still shows a success toast but opens no
     * dialog. On error the button is enabled again.
     */
    private void placeOrder() {
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            progressDialog.show();
        });
        AndroidNetworking.post(dineIn ? ApiEndPoints.dinein_orders : ApiEndPoints.orders)
                .addBodyParameter(generateOrderParams()).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null && progressDialog != null)
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });
                        try {
                            String order_id = response.getString("id");
                            if (!dineIn) {
                                // Placing a delivery order clears the app-wide dine-in flag before
                                // the success dialog is shown.
                                MyApp.isDineInOpen = false;
                                showOrderPlacedDialog(order_id);
                            } else showDineinOrderPlacedDialog(order_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.makeToast(getActivity(), "You order placed successfully");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        LogUtils.e("PLACE ORDER ERROR");
                        ToastUtils.makeSnackToast(getActivity(), "Something went wrong!");
                        if (getActivity() != null) getActivity().runOnUiThread(() -> {
                            progressDialog.dismiss();
                            llPlaceOrder.setEnabled(true);
                        });
                        if (!CommonFunctions.isConnected(getActivity())) {
                            startActivityForResult(new Intent(getActivity(), NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                        }
                    }
                });
    }

    /**
     * Reloads cards whenever the add-card dialog is dismissed, so showMethods rebuilds the list
     * with any new card.
     */
    DialogDismissListener addCardDialogListener = new DialogDismissListener() {
        @Override
        public void onDialogDismiss(Object data) {
            fetchCards();
        }
    };

    /**
     * Shows a non-cancelable success animation. When it ends, a 10 ms post dismisses the dialog,
     * clears the stored order restaurant and the cart on a separate thread, opens order tracking
     * and finishes the activity.
     */
    private void showOrderPlacedDialog(String order_id) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_order_placed, null);
        LottieAnimationView orderPlacedLottie = dialogLayout.findViewById(R.id.animation_view);

        orderPlacedLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Looper.myLooper() is the looper of the thread delivering the animation end, so
                // the dismissal and navigation run on that same thread.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dismiss();

                        // The preference and database clearing runs off the calling thread.
                        new Thread(() -> {

                            myApp.getMyPreferences().deleteOrderRestaurant();
                            myApp.getAppDatabase().cartDao().nukeTable();
                            CommonFunctions.notifyCartCount(getContext());
                            TransportActivity.isOrderPlaced = true;
                        }).start();
                        startActivity(new Intent(getActivity(), TransportActivity.class)
                                .putExtra("destination", "trackOrder")
                                .putExtra("order_id", order_id).putExtra("hideToolbar", true).putExtra("from_Payment", true));
                        if (getActivity() != null) getActivity().finish();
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
        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Dine-in version of the success dialog: it clears only the dine-in cart table and opens the
     * order view with is_dinein set instead of tracking.
     */
    private void showDineinOrderPlacedDialog(String order_id) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_order_placed, null);
        LottieAnimationView orderPlacedLottie = dialogLayout.findViewById(R.id.animation_view);
        orderPlacedLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                new Handler(Looper.myLooper()).postDelayed(() -> {
                    alertDialog.dismiss();
                    new Thread(() -> {
                        myApp.getAppDatabase().dineinCartItemDao().nukeTable();
                        TransportActivity.isOrderPlaced = true;
                    }).start();
                    startActivity(new Intent(getActivity(), TransportActivity.class)
                            .putExtra("destination", "orderView")
                            .putExtra("order_id", order_id).putExtra("is_dinein", true).putExtra("hideToolbar", true));
                    if (getActivity() != null) getActivity().finish();
                }, 10);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Receives Stripe's confirmation result. The fragment is held through a WeakReference so a
     * pending result does not keep a destroyed fragment in memory; if the fragment has been
     * collected, the result is ignored.
     */
    private final static class PaymentResultCallback implements ApiResultCallback<PaymentIntentResult> {
        @NonNull
        private final WeakReference<PaymentMethodsFragment> fragmentRef;

        PaymentResultCallback(@NonNull PaymentMethodsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            PaymentMethodsFragment referencedFragment = fragmentRef.get();
            // Progress is shown only while the hosting activity exists and is not finishing, which
            // avoids showing a dialog on a closing window.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
                referencedFragment.progressDialog.show();
        }

        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            final PaymentMethodsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            PaymentIntent paymentIntent = result.getIntent();
            fragment.managePaymentResponse(paymentIntent);
        }

        @Override
        public void onError(@NonNull Exception e) {
            final PaymentMethodsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Payment request failed – allow retrying using the same payment method
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
                fragment.progressDialog.dismiss();
            // Unlike a declined card, a failed request keeps the same method selected, so the user
            // can press the button again.
            ToastUtils.makeSnackToast(fragment.getActivity(), "Payment request failed");
        }
    }

    /**
     * Routes returning results by request code: PayPal results are handled, refresh only logs, and
     * a return from the no-internet screen reloads cards. Any other code that carries data is
     * passed to Stripe, which needs the stripe field set by performStripePayment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.CODE_PAYPAL) {
            LogUtils.e("PAYPAL RETURN");
            managePaypalRespone(data);
        } else if (requestCode == Constants.CODE_REFRESH) {
            LogUtils.e("REFRESH");
        } else if (requestCode == Constants.CODE_NO_INTERNET) {
            fetchCards();
        } else if (data != null) {
            // Handle the result of stripe.confirmPayment
            stripe.onPaymentResult(requestCode, data, new PaymentResultCallback(this));
        }

    }

    /**
     * A null intent means the web view returned nothing and is treated as cancelled. On success,
     * the last path segment of the returned URL becomes the transaction id before the order is
     * placed; for example, a URL ending in "/abc123" gives "abc123".
     */
    private void managePaypalRespone(Intent intent) {
        if (intent != null) {
            Uri data = Uri.parse(intent.getStringExtra("url"));
            boolean success = intent.getBooleanExtra("success", false);
            if (success) {
                LogUtils.e("LAST::", data.getLastPathSegment());

                ToastUtils.makeSnackToast(getActivity(), "Payment successful");
                transactionId = data.getLastPathSegment();
                placeOrder();
            } else {
                LogUtils.e(data.toString());
                ToastUtils.makeSnackToast(getActivity(), "Payment failed");
            }
        } else {
            LogUtils.e("DATA NULL");
            ToastUtils.makeSnackToast(getActivity(), "Payment cancelled");
        }
    }
}
