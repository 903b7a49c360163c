/*
 * Shows the user's wallet balance and wallet history for one restaurant, and lets them top up the
 * wallet with a saved Stripe card. When the view is created, the fragment fills in the balance and
 * the preset amounts, and picks a card: the stored default, or else the first "normal" card
 * fetched from the server. It then wires the listeners and loads the restaurant, which chains into
 * a history load and a profile load. A top-up runs in a fixed order: the server creates a payment
 * intent, Stripe confirms it, the result comes back through onActivityResult to a weakly held
 * callback, and only a succeeded intent triggers the server-side credit and a history reload.
 * loadAmount, customAmount and savedPaymentMethod are shared state, read or written by the radio
 * group, the edit dialog, the card picker and the payment requests.
 */
package com.alrovik.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.alrovik.adapters.TransactionHistoryAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.interfaces.MoneyTextWatcher;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.SavedCard;
import com.alrovik.models.SiteSettings;
import com.alrovik.models.UserDetails;
import com.alrovik.models.WalletHistory;
import com.alrovik.network.ApiEndPoints;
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

public class CreditsFragment extends BaseFragment {
    private TextView tvBalance, tvCardNumber, tvRecentTransactionLabel;
    private LinearLayout llCard, llLoading;
    private Button btnAdd;
    private RadioGroup rgAmount;
    private RadioButton rb50, rb100, rb150, rbCustom, rbEdit;
    private ImageView ivMethod;
    private TransactionHistoryAdapter historyAdapter;
    private RecyclerView rvTransactions;
    /**
     * Read from preferences once, when the instance is constructed. The balance shown first comes
     * from this cached copy until fetchProfile replaces the text with the server value.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
    /**
     * The card used for every payment call. It is null until preferences, the card picker or
     * setPaymentMethod supply one, and isValid blocks top-ups while it is null.
     */
    private PaymentMethod savedPaymentMethod = myApp.getMyPreferences().getDefaultPaymentMethod();
    /**
     * Holds only the cards whose service_type is "normal". It is rebuilt from scratch on each
     * fetchCards response, and setPaymentMethod takes its first entry.
     */
    private ArrayList<SavedCard> savedCards = new ArrayList<>();
    private BusinessRestaurant restaurant;
    /**
     * This same list instance is handed to the adapter, so the adapter shows whatever
     * fetchTransactions puts into it after a notifyDataSetChanged call.
     */
    private ArrayList<WalletHistory> transactionHistory = new ArrayList<>();
    private SiteSettings siteSettings;
    /**
     * The amount that will be charged and credited. It starts at 50 to match the first preset, and
     * the radio listener and the edit dialog overwrite it.
     */
    private float loadAmount = 50.0F;
    private Stripe stripe;
    private String transactionId;
    private ArrayList<WalletHistory> objects = new ArrayList<>();
    private String res_name = null;
    /**
     * Zero means no custom amount has been entered yet. The cancel handler and the prefill in
     * showEditAmount both test for a value above zero.
     */
    float customAmount = 0F;

    public static CreditsFragment getInstance() {
        return new CreditsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_credits, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // updateViews and setListeners read the widget fields that initViews assigns, so those
        // fields must be set by the time the super call returns.
        super.onViewCreated(view, savedInstanceState);
        updateViews();
        setListeners();
        // Started last. Its response triggers fetchTransactions, which in turn triggers
        // fetchProfile, so history and balance refresh only after the restaurant loads.
        fetchRestaurant();
    }

    @Override
    protected void initViews(@NonNull View view) {
        super.initViews(view);

        // siteSettings stays null when preferences have none. In that case the add button silently
        // does nothing, because its minimum check sits inside a null test.
        if (myApp.getMyPreferences().getSiteSettings() != null) {
            siteSettings = myApp.getMyPreferences().getSiteSettings();
        }

        tvBalance = view.findViewById(R.id.tvBalance);
        llCard = view.findViewById(R.id.llCard);
        rb50 = view.findViewById(R.id.rb50);
        rb100 = view.findViewById(R.id.rb100);
        rb150 = view.findViewById(R.id.rb150);
        rbCustom = view.findViewById(R.id.rbCustom);
        rbEdit = view.findViewById(R.id.rbEdit);
        rgAmount = view.findViewById(R.id.rgAmount);
        tvCardNumber = view.findViewById(R.id.tvCardNumber);
        ivMethod = view.findViewById(R.id.ivMethod);
        tvRecentTransactionLabel = view.findViewById(R.id.tvRecentTransactionLabel);
        btnAdd = view.findViewById(R.id.btnAdd);
        llLoading = view.findViewById(R.id.llLoading);

        rvTransactions = view.findViewById(R.id.rvTransactionHistory);
        rvTransactions.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // restaurant is assigned only in fetchRestaurant's callback, which starts later. The name
        // is therefore pushed into the adapter again through res_name once the restaurant arrives.
        String restaurantName = restaurant != null ? restaurant.restaurant_name : null;

        historyAdapter = new TransactionHistoryAdapter(getActivity(), restaurantName, transactionHistory, null);
        rvTransactions.setNestedScrollingEnabled(false);
        rvTransactions.setAdapter(historyAdapter);

        LottieAnimationView lottieAnimationView = view.findViewById(R.id.lodingView);
        // The key path "**" matches every layer. Each frame's colour filter is replaced with the
        // restaurant primary colour, and SRC_ATOP keeps each layer's own alpha shape.
        lottieAnimationView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new
                                PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);

                    }
                }
        );
    }

    private void fetchRestaurant() {
        AndroidNetworking.get(ApiEndPoints.business_restaurant_detail + MyApp.RESTAURANT_ID)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.e("credit detail responce::" + new Gson().toJson(response));
                        try {
                            // Only NumberFormatException is caught here. A parse failure of any
                            // other type is not handled in this block.
                            restaurant = new Gson().fromJson(response.toString(), BusinessRestaurant.class);
                            // The adapter is given the name before transactions are fetched, so
                            // rows drawn after the history arrives already carry it.
                            historyAdapter.res_name = restaurant.restaurant_name;
                            fetchTransactions();
                            historyAdapter.notifyDataSetChanged();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                    }
                });
    }


    private void updateViews() {
        // MyApp.df formats the cached wallet_amount. For example, with a "$" symbol the text
        // becomes "Balance: $" followed by the formatted amount.
        tvBalance.setText("Balance: " + myApp.getCurrencySymbol() + MyApp.df.format(loggedInUser.wallet_amount));
        rb50.setText(myApp.getCurrencySymbol() + "50.00");
        rb100.setText(myApp.getCurrencySymbol() + "100.00");
        rb150.setText(myApp.getCurrencySymbol() + "150.00");
        // Shows the stored card right away, or starts a server card lookup when there is no usable
        // stored card.
        displayCard();
    }

    private void setListeners() {
        llCard.setOnClickListener(view -> {
            PaymentMethodsBottomSheetFragment fragment = PaymentMethodsBottomSheetFragment.getInstance(true);
            fragment.show(getChildFragmentManager(), "cards");
            // The listener is attached after show(). A card chosen in the sheet reaches
            // cardSelectLister, which swaps savedPaymentMethod and redraws the card row.
            fragment.setDialogDismissListener(cardSelectLister);
        });

        btnAdd.setOnClickListener(view -> {
            if (isValid()) {
                if (siteSettings != null) {
                    // Compares against the server minimum. With minimum_wallet 20, a 50 preset
                    // goes on to createPaymentIntent, while a custom 10 only shows the
                    // minimum-amount toast.
                    if (loadAmount >= siteSettings.minimum_wallet) {
                        createPaymentIntent();
                    } else {
                        ToastUtils.makeToast(getActivity(), "Minimum wallet amount should be " + myApp.getCurrencySymbol() + MyApp.df.format(siteSettings.minimum_wallet));
                    }
                }
            }
        });

        // Choosing rbEdit leaves loadAmount unchanged and opens the dialog instead. Choosing
        // rbCustom restores whatever customAmount holds.
        rgAmount.setOnCheckedChangeListener((radioGroup, selectId) -> {
            if (selectId == R.id.rb50) {
                loadAmount = 50;
            } else if (selectId == R.id.rb100) {
                loadAmount = 100;
            } else if (selectId == R.id.rb150) {
                loadAmount = 150;
            } else if (selectId == R.id.rbCustom) {
                loadAmount = customAmount;
            } else if (selectId == R.id.rbEdit) {
                showEditAmount();
            }
        });
    }




    private void showEditAmount() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // A transparent window background lets the inflated dialog layout supply its own visible
        // background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_edit_fund, null);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvConfirm = view.findViewById(R.id.tvConfirm);
        EditText etFundAmount = view.findViewById(R.id.etFundAmount);
        etFundAmount.addTextChangedListener(new MoneyTextWatcher(etFundAmount));
        // Reopening the dialog prefills the last custom amount and moves the cursor to the end of
        // the text, so the user can edit it right away.
        if (customAmount > 0) {
            etFundAmount.setText(MyApp.df.format(customAmount));
            etFundAmount.setSelection(etFundAmount.getText().toString().length());
        }


        tvConfirm.setOnClickListener(v -> {

            // The emptiness test comes first because parseFloat throws on an empty string, and ||
            // short-circuits past the parse. Commas are stripped, so "1,250.00" parses as 1250.0.
            // "0.00" parses to 0, which is not above zero, so it is rejected.
            if (etFundAmount.getText().toString().isEmpty() || !(Float.parseFloat(etFundAmount.getText().toString().replace(",", "")) > 0)) {
                ToastUtils.makeToast(getActivity(), "Please enter valid amount");
            } else {
                // Both fields take the same value. Checking rbCustom then fires the radio
                // listener, which sets loadAmount to customAmount again, giving the same number.
                loadAmount = customAmount = Float.parseFloat(etFundAmount.getText().toString().replace(",", ""));
                rbCustom.setText(myApp.getCurrencySymbol() + MyApp.df.format(customAmount));
                rbCustom.setChecked(true);
                rbCustom.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }

        });

        // Because rbEdit is already checked, cancelling re-checks the radio that matches the
        // current loadAmount. For example, loadAmount 100 re-checks rb100, and a custom 75
        // re-checks rbCustom when customAmount is 75.
        tvCancel.setOnClickListener(v -> {
            if (this.loadAmount == 50F) {
                rb50.setChecked(true);
            } else if (this.loadAmount == 100F) {
                rb100.setChecked(true);
            } else if (this.loadAmount == 150F) {
                rb150.setChecked(true);
            } else if (this.customAmount > 0F) {
                rbCustom.setChecked(true);
            }
            dialog.dismiss();
        });

        dialog.setView(view);
        // With back and outside taps disabled, the dialog closes only through the two buttons, and
        // both of them leave a consistent radio selection.
        dialog.setCancelable(false);
        dialog.show();
    }

    private boolean isValid() {
        // Only the presence of a card is checked here. The amount is checked separately against
        // siteSettings.minimum_wallet.
        if (savedPaymentMethod == null) {
            ToastUtils.makeToast(getActivity(), "Please select card first.");
            return false;
        }
        return true;
    }


    private void displayCard() {
        // The type is compared case-insensitively, so the "Stripe" value written by
        // setPaymentMethod matches here. A null method or any other type falls through to
        // fetchCards.
        if (savedPaymentMethod != null && savedPaymentMethod.type.equalsIgnoreCase("stripe")) {
            tvCardNumber.setText("**** " + savedPaymentMethod.card_number);
            llLoading.setVisibility(View.GONE);
            ivMethod.setImageResource(myApp.paymentMethodLogo(savedPaymentMethod));
        } else {
            fetchCards();
        }
    }

    private void fetchCards() {
        // UI changes are posted through runOnUiThread and guarded against a detached fragment,
        // because this method is also reached from network callbacks.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> llLoading.setVisibility(View.VISIBLE));
        }
        // nopaginate=1 asks for the customer's full card list in a single array.
        AndroidNetworking.get(ApiEndPoints.cards)
                .addQueryParameter("customer_id", String.valueOf(loggedInUser.id))
                .addQueryParameter("nopaginate", "1")
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type listType = new TypeToken<List<SavedCard>>() {
                        }.getType();
                        ArrayList<SavedCard> resSavedCards = new ArrayList<>();
                        resSavedCards.addAll(new Gson().fromJson(response.toString(), listType));
                        savedCards.clear();
                        for (SavedCard sc : resSavedCards) {
                            // Only cards with service_type "normal" are kept. This matches the
                            // service_type "normal" sent with the payment intent parameters.
                            if (sc.service_type.equalsIgnoreCase("normal")) {
                                savedCards.add(sc);
                            }
                        }

                        // An empty filtered list leaves savedPaymentMethod untouched and just
                        // shows the empty message. setPaymentMethod below also does nothing when
                        // there are no cards.
                        if (savedCards.size() == 0) {
                            tvCardNumber.setText("No cards found!");
                        } else {
                            displayCard();
                        }

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> setPaymentMethod());
                        }
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> llLoading.setVisibility(View.GONE));
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the spinner is hidden and the card row shows the empty
                        // message. The no-internet prompt appears only when there is no
                        // connection.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> llLoading.setVisibility(View.GONE));
                        }
                        anError.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> tvCardNumber.setText("No cards found!"));
                        }
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    private void setPaymentMethod() {
        // Promotes the first filtered card to the active payment method. It is stored only in this
        // field; nothing in this method writes it back to preferences.
        if (savedCards.size() > 0) {
            SavedCard sc = savedCards.get(0);
            savedPaymentMethod = new PaymentMethod();

            savedPaymentMethod.type = "Stripe";
            savedPaymentMethod.title = "**** " + sc.card_number;
            savedPaymentMethod.card_number = sc.card_number;
            // sc.id becomes card_id. The Stripe identifiers copied below are what
            // generatePaymentIntentParams and performStripePayment send.
            savedPaymentMethod.card_id = sc.id;
            savedPaymentMethod.stripe_customer_id = sc.stripe_customer_id;
            savedPaymentMethod.stripe_token_id = sc.stripe_token_id;
            savedPaymentMethod.card_brand = sc.card_brand;
            savedPaymentMethod.exp_month = sc.exp_month;
            savedPaymentMethod.exp_year = sc.exp_year;
            savedPaymentMethod.service_type = sc.service_type;
            // The logo is computed after the other fields are set, so paymentMethodLogo sees the
            // full method, including card_brand.
            savedPaymentMethod.method_logo = myApp.paymentMethodLogo(savedPaymentMethod);

            displayCard();
        }
    }

    private void fetchTransactions() {
        // Called both after the restaurant loads and after a successful addFunds, so a new credit
        // appears in the list without reopening the screen.
        AndroidNetworking.get(ApiEndPoints.wallet_history)
                .addQueryParameter("customer_id", String.valueOf(loggedInUser.id))
                .addQueryParameter("restaurant_id", MyApp.RESTAURANT_ID)
                .addQueryParameter("nopaginate", "1")
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type listType = new TypeToken<List<WalletHistory>>() {
                        }.getType();
                        // Clearing and refilling the list keeps the same instance the adapter
                        // holds, so notifyDataSetChanged is enough to redraw it.
                        transactionHistory.clear();
                        transactionHistory.addAll(new Gson().fromJson(response.toString(), listType));
                        for (WalletHistory wh : transactionHistory) {
                            float amount = wh.amount;
                        }

                        // The balance is refreshed only after a successful history response. A
                        // history error leaves the balance text as it was.
                        fetchProfile();

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> historyAdapter.notifyDataSetChanged());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null) {
                            // On error the list keeps its previous contents, and only the label
                            // text changes.
                            getActivity().runOnUiThread(() -> tvRecentTransactionLabel.setText("No transactions found!"));
                        }
                        LogUtils.e("WALLET HISTORY ERROR: ", anError.getErrorBody());
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    private void fetchProfile() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> llLoading.setVisibility(View.VISIBLE));
        // The request carries no customer id parameter. The response is parsed directly into
        // UserDetails, and only its wallet_amount is used.
        AndroidNetworking.get(ApiEndPoints.user_account)
                .build()
                .getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
                    @Override
                    public void onResponse(UserDetails response) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> llLoading.setVisibility(View.GONE));
                        try {
                            // Formatting and setting the text are wrapped so that a failure while
                            // building the balance text is printed instead of being thrown out of
                            // the callback.
                            tvBalance.setText("Balance: " + myApp.getCurrencySymbol() + MyApp.df.format(response.wallet_amount));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> llLoading.setVisibility(View.GONE));
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * The picker can return any object on dismiss. Only a PaymentMethod replaces the active card;
     * anything else, including null, is ignored.
     */
    private DialogDismissListener cardSelectLister = object -> {
        if (object instanceof PaymentMethod) {
            savedPaymentMethod = (PaymentMethod) object;
            displayCard();
        }
    };


    /**
     * All values are strings for the form body. loadAmount goes through String.valueOf(float), so
     * 50 is sent as "50.0" and 12.5 as "12.5".
     */
    private HashMap<String, String> generatePaymentIntentParams() {
        HashMap<String, String> paymentParams = new HashMap<>();
        paymentParams.put("restaurant_id", MyApp.RESTAURANT_ID);
        paymentParams.put("customer_id", String.valueOf(loggedInUser.id));
        // Both the stripe_token_id and the stripe_customer_id come from savedPaymentMethod, so
        // isValid must have passed before this runs.
        paymentParams.put("stripe_token_id", savedPaymentMethod.stripe_token_id);
        paymentParams.put("stripe_customer_id", savedPaymentMethod.stripe_customer_id);
        paymentParams.put("service_type", "normal");
        paymentParams.put("amount", String.valueOf(loadAmount));
        LogUtils.e("Payment Params: ", new Gson().toJson(paymentParams));
        return paymentParams;
    }

    private void createPaymentIntent() {
        LogUtils.e("INTENT CREATE KARO BHAI");
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> progressDialog.show());
        // The server creates the payment intent. The client only receives its id and then confirms
        // it with Stripe.
        AndroidNetworking.post(ApiEndPoints.payment_intent)
                .addBodyParameter(generatePaymentIntentParams())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        LogUtils.e("credit payment responce:" + new Gson().toJson(response));
                        try {
                            // A response without payment_intent_id throws JSONException, which
                            // ends the flow with a "Something went wrong!" message and no Stripe
                            // call.
                            String paymentIntentId = response.getString("payment_intent_id");
                            performStripePayment(paymentIntentId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.makeSnackToast(getActivity(), "Something went wrong!");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        LogUtils.e("Credit payment intent error:" + anError.getErrorBody());
                        ToastUtils.makeSnackToast(getActivity(), "Something went wrong!");
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    private void performStripePayment(String paymentIntentId) {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> progressDialog.show());
        // stripe_token_id is passed as the Stripe payment method id, and it is paired with the
        // server-created intent id.
        ConfirmPaymentIntentParams cardConfirmParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(savedPaymentMethod.stripe_token_id, paymentIntentId);
        // A new Stripe client is built for each payment. onActivityResult uses this field, so a
        // confirmation must have started before a result can be handled.
        stripe = new Stripe(getContext(), myApp.getStripePublishKey());
        // Confirming through the fragment routes any authentication screen's result back to this
        // fragment's onActivityResult.
        stripe.confirmPayment(CreditsFragment.this, cardConfirmParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored. Otherwise Stripe decodes the result and reports it to
        // a new PaymentResultCallback.
        if (data != null) {
            stripe.onPaymentResult(requestCode, data, new CreditsFragment.PaymentResultCallback(CreditsFragment.this));
        }
    }

    private final void managePaymentResponse(@Nullable PaymentIntent paymentIntent) {
        // Only two statuses are handled. A succeeded intent records its id and credits the wallet;
        // a declined or failed authentication dismisses the progress dialog and asks the user to
        // retry. Any other status takes no action here.
        StripeIntent.Status status = paymentIntent.getStatus();

        if (status == StripeIntent.Status.Succeeded) {
            transactionId = paymentIntent.getId();
            addFunds();
        } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> progressDialog.dismiss());
            ToastUtils.makeToast(getActivity(), "Card authentication failed, Please retry");
        }
    }

    private final void addFunds() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> progressDialog.show());

        // The same wallet_history endpoint is read with GET elsewhere; here a POST records a
        // "Credited" entry for the same loadAmount that was charged.
        AndroidNetworking.post(ApiEndPoints.wallet_history)
                .addBodyParameter("customer_id", String.valueOf(loggedInUser.id))
                .addBodyParameter("restaurant_id", MyApp.RESTAURANT_ID)
                .addBodyParameter("purpose", "Money added in wallet")
                .addBodyParameter("transation_type", "Credited")
                .addBodyParameter("transation_detail", "")
                .addBodyParameter("amount", String.valueOf(loadAmount))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        ToastUtils.makeToast(getActivity(), "Money added successfully");
                        // Reloading history also chains into fetchProfile, so the list and the
                        // balance both reflect the new credit.
                        fetchTransactions();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        LogUtils.e("ERROR IN ADD MONEY");
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Holds the fragment weakly, so a pending Stripe result does not keep a destroyed fragment
     * alive. Each callback returns early once the fragment has been collected.
     */
    private static final class PaymentResultCallback implements ApiResultCallback<PaymentIntentResult> {
        private final WeakReference<CreditsFragment> fragmentRef;

        PaymentResultCallback(CreditsFragment fragment) {
            fragmentRef = new WeakReference<CreditsFragment>(fragment);
            CreditsFragment referencedFragment = fragmentRef.get();
            // The progress dialog is shown only while the host activity exists and is not
            // finishing. Otherwise construction returns without touching the UI.
            if (fragment.getActivity() == null || (fragment.getActivity() != null) && fragment.getActivity().isFinishing()) {
                return;
            }

            referencedFragment.progressDialog.show();
        }

        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            CreditsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Passes the confirmed intent on to managePaymentResponse, which decides whether
            // addFunds runs.
            fragment.managePaymentResponse(result.getIntent());
        }

        @Override
        public void onError(@NonNull Exception e) {
            CreditsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // The dialog is dismissed only while the activity is alive, but the failure toast is
            // still requested either way.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.progressDialog.dismiss();
            }
            ToastUtils.makeToast(fragment.getActivity(), "Payment request failed");
        }
    }
}
