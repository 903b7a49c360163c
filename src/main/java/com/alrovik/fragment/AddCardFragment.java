/*
 * Collects card details in an expanded bottom sheet, mirrors them onto a card preview, and checks
 * them with Stripe's Card model before saving. On save, a Stripe PaymentMethod is created with a
 * publishable key picked from the launch flags and the current restaurant. For dine-in, the
 * backend then creates a payment intent, which is confirmed through Stripe; the result returns
 * through onActivityResult into PaymentResultCallback and managePaymentResponse. Otherwise the
 * card is posted to the cards endpoint. paymentMethodId and cardToSave are written in
 * createStripeCall before the later steps read them, and the outcome reaches the caller through
 * dialogDismissListener.
 */
package com.alrovik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cards.pay.paycardsrecognizer.sdk.ScanCardIntent;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardMultilineWidget;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.NoInternetActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.common.ccwatchers.CreditCardEditText;
import com.alrovik.common.ccwatchers.OtherCardTextWatcher;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.AddCard;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet for adding a card; build it through getInstance so that onCreateView finds the
 * launch flags in its arguments bundle.
 */
public class AddCardFragment extends BottomSheetDialogFragment {

    private EditText etCardName;
    private CreditCardEditText etCardNumber;
    private EditText etExpYear;
    private EditText etCvv;
    private Button btnSave;
    private TextView tvCardNumber, tvCardExpiry, tvCardHolder;
    private ImageView ivScan;
    private EditText etPostcode;

    private Stripe stripe;

    private MyApp myApp = MyApp.getInstance();
    private AlertDialog progressDialog;
    private UserDetails loggedInUser;
    private BusinessRestaurant restaurant;
    private CardMultilineWidget card_multiline_widget;
    /**
     * When true, the default app Stripe key and the "normal" service type are used whatever the
     * restaurant's settings are.
     */
    private boolean from_credit = false;
    /**
     * Decides what happens after the payment method is created: true charges the cart through a
     * payment intent, false stores the card.
     */
    private boolean isDinein = false;
    private RelativeLayout rlCountry;
    private TextView tvCountryName;
    /**
     * Last country picked in the country sheet; it is passed back to that sheet so it can show the
     * current choice.
     */
    private String selectedCountry;

    final Calendar today = Calendar.getInstance();
    int selectedM = -1;
    int selectedY = -1;

    /**
     * Leaves "is_dinein" unset, so onCreateView reads it as false and the sheet only saves the
     * card.
     */
    public static AddCardFragment getInstance(boolean isFromCredit) {
        AddCardFragment fragment = new AddCardFragment();
        Bundle b = new Bundle();
        b.putBoolean("from_credit", isFromCredit);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Puts both flags in the arguments bundle; onCreateView copies them into from_credit and
     * isDinein.
     */
    public static AddCardFragment getInstance(boolean isFromCredit, boolean isDinein) {
        AddCardFragment fragment = new AddCardFragment();
        Bundle b = new Bundle();
        b.putBoolean("from_credit", isFromCredit);
        b.putBoolean("is_dinein", isDinein);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getTheme() {
        // Only platforms above Lollipop get the custom bottom sheet style; older ones keep the
        // default theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        }
        return super.getTheme();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet behaviour can only be reached once the dialog is shown and its
        // design_bottom_sheet container exists, so expansion is done in the show listener.
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                // Skipping the collapsed state means a downward drag hides the sheet at once
                // instead of stopping at a peek height.
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Flags are read here, before onViewCreated runs initViews, because initViews chooses the
        // Stripe key from from_credit.
        if (getArguments() != null) {
            from_credit = getArguments().getBoolean("from_credit");
            isDinein = getArguments().getBoolean("is_dinein");
        }
        return inflater.inflate(R.layout.fragment_add_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListener();
    }

    /**
     * Told about completion: it gets null after a card is saved and the text "Payment successful"
     * after a dine-in payment succeeds.
     */
    private DialogDismissListener dialogDismissListener;

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * Loads the current restaurant and logged-in user from preferences, builds the Stripe client
     * and binds the form views; everything runs inside one try, so an exception part-way leaves
     * later fields null.
     */
    private void initViews(View v) {
        try {
            restaurant = myApp.getMyPreferences().getCurrentRestaurantDetail();
            card_multiline_widget = (CardMultilineWidget) v.findViewById(R.id.card_multiline_widget);
            loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();

            // Key choice: from_credit uses the app key; otherwise the restaurant's connect key is
            // used only when restaurant and business are present and connect_service is true, and
            // the app key in every other case.
            if (from_credit) {
                stripe = new Stripe(getContext(), myApp.getStripePublishKey());
                LogUtils.e("stripe is normal type! from credit");
            } else {
                if (restaurant != null) {
                    if (restaurant.business != null) {
                        if (restaurant.business.connect_service) {
                            stripe = new Stripe(getContext(), restaurant.business.connect_stripe_public_key);
                            LogUtils.e("stripe is connect type!");
                        } else {
                            stripe = new Stripe(getContext(), myApp.getStripePublishKey());
                            LogUtils.e("stripe is normal type!");
                        }
                    } else {
                        stripe = new Stripe(getContext(), myApp.getStripePublishKey());
                    }
                } else {
                    stripe = new Stripe(getContext(), myApp.getStripePublishKey());
                }

            }
            // A single progress dialog is created here and shown or dismissed by each network and
            // Stripe step that follows.
            progressDialog = CommonFunctions.customProgressDialog(getActivity(), "Loading...");

            etCardName = v.findViewById(R.id.etCardHolder);
            etCardNumber = v.findViewById(R.id.etCardNumber);
            etExpYear = v.findViewById(R.id.etExpDate);
            etCvv = v.findViewById(R.id.etCvv);
            btnSave = v.findViewById(R.id.btnSave);
            tvCardNumber = v.findViewById(R.id.tvCardNumber);
            tvCardExpiry = v.findViewById(R.id.tvCardExpiry);
            tvCardHolder = v.findViewById(R.id.tvCardHolder);
            ivScan = v.findViewById(R.id.ivScan);
            etPostcode = v.findViewById(R.id.etPostcode);
            rlCountry = v.findViewById(R.id.rlCountry);
            tvCountryName = v.findViewById(R.id.tvCountryName);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setListener() {
        try {
            // Validation has to pass before any Stripe call is made; createStripeCall then
            // rebuilds the card from the same fields.
            btnSave.setOnClickListener(view -> {
                if (isValid()) {
                    createStripeCall();
                }
            });
            // Expiry watcher; previousText keeps the text from before each edit so that an invalid
            // month can be rolled back to it.
            etExpYear.addTextChangedListener(new TextWatcher() {
                int previousLength = 0;
                String previousText = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // previousText is taken from the CharSequence before the change, which is what
                    // the month check below restores.
                    previousLength = etExpYear.getText().toString().length();
                    previousText = s.toString();

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Formats the expiry as MM/YY while typing
                    String str = s.toString();
                    // A single first digit above 1 cannot begin a valid month, so it becomes a
                    // padded month with the slash: typing "3" gives "03/" and puts the cursor at
                    // the end.
                    if (s.length() == 1) {
                        if (Integer.parseInt(str) > 1) {
                            str = "0" + str + "/";
                            etExpYear.setText(str);
                            etExpYear.setSelection(str.length());
                        } else if (str.length() == 2 && start == 1) {
                            str = str + "/";
                            etExpYear.setText(str);
                            etExpYear.setSelection(str.length());
                        } else if (str.length() == 2 && before == 1) {
                            str = str.substring(0, 1);
                            etExpYear.setText(str);
                            etExpYear.setSelection(str.length());
                        }
                    } else {
                        // Two characters form the month: "13" is above 12, so the text goes back
                        // to previousText "1" and the method returns before the preview is
                        // updated.
                        if (s.length() == 2) {
                            if (Integer.parseInt(str) > 12) {
                                etExpYear.setText(previousText);
                                etExpYear.setSelection(etExpYear.getText().toString().length());
                                return;

                            }

                        }
                        // A second digit typed at index 1 (start 1) completes the month, so "12"
                        // becomes "12/"; removing the slash from "12/" (before 1) also trims the
                        // month, leaving "1".
                        if (str.length() == 2 && start == 1) {
                            str = str + "/";
                            etExpYear.setText(str);
                            etExpYear.setSelection(str.length());
                        } else if (str.length() == 2 && before == 1) {
                            str = str.substring(0, 1);
                            etExpYear.setText(str);
                            etExpYear.setSelection(str.length());
                        }

                    }

                    // Five characters means a full "MM/YY", so focus moves to the CVV field.
                    // setText calls above fire this watcher again, and that nested call updates
                    // the preview too.
                    if (etExpYear.getText().toString().length() == 5)
                        etCvv.requestFocus();

                    tvCardExpiry.setText(etExpYear.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
            // The number field's preview is handled by OtherCardTextWatcher, which is given both
            // the input and the preview text view.
            etCardNumber.addTextChangedListener(new OtherCardTextWatcher(etCardNumber, tvCardNumber));
            etCardName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    tvCardHolder.setText(etCardName.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Starts the card scanner; its result comes back to onActivityResult under
            // Constants.CODE_REFRESH.
            ivScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent scanIntent = new ScanCardIntent.Builder(getActivity()).build();
                    startActivityForResult(scanIntent, Constants.CODE_REFRESH);
                }
            });

            // The picker is a child fragment; its dismiss callback sets both the shown name and
            // selectedCountry, and that name is later sent as the card's country.
            rlCountry.setOnClickListener((view) -> {
                SelectCountryBottomSheetFragment instance = SelectCountryBottomSheetFragment.getInstance(selectedCountry);
                instance.show(getChildFragmentManager(), "country");
                instance.setDialogDismissListener(new DialogDismissListener() {
                    @Override
                    public void onDialogDismiss(Object mData) {
                        tvCountryName.setText(mData.toString());
                        selectedCountry = mData.toString();
                    }
                });
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks run in order and stop at the first failure: number, holder name, expiry present,
     * month, year, CVV; then Stripe's number, expiry and CVC checks. Only a missing holder name
     * shows a field error, the rest use toasts.
     */
    private boolean isValid() {

        if (Validators.isNullOrEmpty(etCardNumber.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please enter card number");
            return false;
        }
        if (Validators.isNullOrEmpty(etCardName.getText().toString())) {
            etCardName.setError("Please enter card holder name");
            etCardName.requestFocus();
            return false;
        }
        if (Validators.isNullOrEmpty(etExpYear.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please enter card expiry");
            return false;
        }

        // Splitting "12/25" gives month "12" and year "25". Java's split drops trailing empty
        // strings, so "12/" gives one element and hits the "Please enter expiry year" check.
        String[] split = etExpYear.getText().toString().split("/");
        if (!isNumberChar(split[0])) {
            ToastUtils.makeToast(getActivity(), "Invalid expiry month");
            return false;
        }

        if (split.length == 1) {
            ToastUtils.makeToast(getActivity(), "Please enter expiry year");
            return false;
        }
        if (split.length > 1) {
            if (!isNumberChar(split[1])) {
                ToastUtils.makeToast(getActivity(), "Invalid expiry year");
                return false;
            }
        }

        if (Validators.isNullOrEmpty(etCvv.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please enter card cvv");
            return false;
        }

        String cvv = etCvv.getText().toString();

        // Spaces that the number formatter adds are removed before the card is built; month and
        // year are parsed straight from the split parts.
        Card.Builder cardBuilder = new Card.Builder(etCardNumber.getText().toString().replace(" ", ""),
                Integer.valueOf(split[0]),
                Integer.valueOf(split[1]),
                cvv);
        Card card = cardBuilder.build();
        if (card != null) {
            if (!card.validateNumber()) {
                ToastUtils.makeToast(getActivity(), "Invalid Card Number");
                return false;
            } else if (!card.validateExpiryDate()) {
                ToastUtils.makeToast(getActivity(), "Invalid Card Expiry");
                return false;
            } else if (!card.validateCVC()) {
                ToastUtils.makeToast(getActivity(), "Invalid Card CVV");
                return false;
            }
        } else {
            ToastUtils.makeToast(getActivity(), "Please enter card details");
            return false;
        }
        return true;
    }

    /**
     * True when the string holds at least one digit anywhere, so "1" and "12" pass while "" and
     * "/" fail.
     */
    private boolean isNumberChar(String str) {
        return str.matches(".*\\d.*");
    }

    /**
     * Shows progress, builds cardToSave from the form, asks Stripe to create a PaymentMethod, then
     * goes on to either the payment intent or the card save. Only NumberFormatException from the
     * parsing is caught here.
     */
    private void createStripeCall() {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });

            // The expiry is split and parsed again here because isValid kept no values; the result
            // is stored in cardToSave for saveCard to read.
            String[] split = etExpYear.getText().toString().split("/");

            cardBuilder = new Card.Builder(etCardNumber.getText().toString().replace(" ", ""),
                    Integer.valueOf(split[0]),
                    Integer.valueOf(split[1]),
                    etCvv.getText().toString());
            cardToSave = cardBuilder.build();

            // No request is sent when the card gives no PaymentMethod parameters; a toast is shown
            // instead.
            PaymentMethodCreateParams params = cardToSave.toPaymentMethodsParams();
            if (params == null) {
                ToastUtils.makeToast(getActivity(), "Invalid Details");
                return;
            }
            // The callback runs after the request completes; dialog calls are posted to the UI
            // thread and skipped when the fragment is no longer attached to an activity.
            stripe.createPaymentMethod(params, new ApiResultCallback<PaymentMethod>() {
                @Override
                public void onSuccess(@NonNull PaymentMethod paymentMethod) {
                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        // Stored in a field because both createPaymentIntent and saveCard read it
                        // after this callback returns.
                        paymentMethodId = paymentMethod.id;
                        LogUtils.e(paymentMethodId);
                        // Both next steps show the progress dialog again straight after this
                        // dismissal.
                        if (isDinein) {
                            createPaymentIntent();
                        } else {
                            saveCard();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(@NonNull Exception e) {
                    try {
                        e.printStackTrace();
                        LogUtils.e(e.getMessage());
                        ToastUtils.makeToast(getActivity(), e.getMessage());
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (NumberFormatException ex) {
        ex.printStackTrace();
        }
    }
    /**
     * Built in createStripeCall; saveCard takes the last four digits, brand, expiry and customer
     * id from cardToSave.
     */
    Card.Builder cardBuilder;
    Card cardToSave;

    /**
     * Form body for the payment intent request. It reads restaurant.business and loggedInUser
     * without null checks, so both must have loaded in initViews.
     */
    private HashMap<String, String> generatePaymentIntentParams() {
        HashMap<String, String> amountParams = new HashMap<>();
        amountParams.put("restaurant_id", String.valueOf(restaurant.id));
        amountParams.put("customer_id", String.valueOf(loggedInUser.id));
        amountParams.put("customer_name", loggedInUser.first_name);
        // The PaymentMethod id is sent under the key stripe_token_id.
        amountParams.put("stripe_token_id", paymentMethodId);

        // service_type follows the same connect_service flag as the Stripe key, so the backend
        // handles the intent on the account that created the payment method.
        if (restaurant.business.connect_service) {
            amountParams.put("service_type", "connect");
        } else {
            amountParams.put("service_type", "normal");
        }

        // The cart total from preferences is formatted with the shared MyApp.df formatter before
        // it is sent as text.
        String amount = MyApp.df.format(myApp.getMyPreferences().getCartTotal());
        amountParams.put("amount", amount);
        LogUtils.e("Payment Params: ", new Gson().toJson(amountParams));
        return amountParams;
    }

    /**
     * Posts the intent parameters to the backend and passes the returned "payment_intent_id" to
     * performStripePayment; errors dismiss the progress dialog.
     */
    private void createPaymentIntent() {
        try {
            LogUtils.e("INTENT CREATE KARO BHAI");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
            }
            AndroidNetworking.post(ApiEndPoints.payment_intent)
                    .addBodyParameter(generatePaymentIntentParams())
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.e(new Gson().toJson(response));
                    try {
                        // A response without "payment_intent_id" throws JSONException, which ends
                        // in a "Something went wrong!" snack toast.
                        String payment_intent_id = response.getString("payment_intent_id");
                        performStripePayment(payment_intent_id);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        ToastUtils.makeSnackToast(getActivity(), "Something went wrong!");
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        anError.printStackTrace();
                        LogUtils.e("GENERATE PAYMENT INTENT ERROR" + anError.getErrorBody());
                        ToastUtils.makeSnackToast(getActivity(), "Something went wrong!");
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                        // Connectivity is checked only after a failure; when offline,
                        // NoInternetActivity opens with Constants.CODE_NO_INTERNET.
                        if (!CommonFunctions.isConnected(getActivity())) {
                            startActivityForResult(new Intent(getActivity(), NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
            e.printStackTrace();
        }
    }

    /**
     * The value passed in is the "payment_intent_id" from the backend; Stripe receives it as the
     * client secret, together with the stored paymentMethodId.
     */
    private void performStripePayment(String paymentIntentClientSecret) {
        try {
            ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams
                    .createWithPaymentMethodId(
                            paymentMethodId,
                            paymentIntentClientSecret
                    );

            // The client is rebuilt with the key that matches the service type; onActivityResult
            // later calls onPaymentResult on this same field.
            if (restaurant.business.connect_service) {
                stripe = new Stripe(getContext(), restaurant.business.connect_stripe_public_key);
            } else {
                stripe = new Stripe(getContext(), myApp.getStripePublishKey());
            }
            // Passing the fragment lets Stripe start any needed authentication screen from it, so
            // the outcome comes back to this fragment's onActivityResult.
            stripe.confirmPayment(this, confirmParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * paymentMethodId is set by the createPaymentMethod callback; it must be set before saveCard
     * or performStripePayment runs.
     */
    String paymentMethodId, stripe_token_id = "", stripe_customer_id = "";

    /**
     * Sends the new card to the cards endpoint using the PaymentMethod id and details from
     * cardToSave, then tells the listener and closes the sheet on success.
     */
    private void saveCard() {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
            AddCard addCard = new AddCard();
            addCard.customer_id = String.valueOf(loggedInUser.id);
            addCard.customer_name = etCardName.getText().toString();
            addCard.stripe_token_id = paymentMethodId;
            // Taken from the locally built Card object rather than from the Stripe response.
            addCard.stripe_customer_id = cardToSave.getCustomerId();
            addCard.card_id = "";
            // Only the last four digits are stored as card_number; the full number is never copied
            // into the request.
            addCard.card_number = cardToSave.getLast4();
            addCard.card_brand = cardToSave.getBrand().getDisplayName();
            addCard.card_type = "";
            addCard.client_ip = "";
            // Same decision as the Stripe key in initViews, so the saved card is tagged with the
            // account its payment method was created on.
            if (from_credit) {
                addCard.service_type = "normal";
            } else {
                if (restaurant != null && restaurant.business != null) {
                    if (restaurant.business.connect_service) {
                        addCard.service_type = "connect";
                    } else {
                        addCard.service_type = "normal";
                    }
                } else {
                    addCard.service_type = "normal";
                }
            }
            addCard.exp_month = String.valueOf(cardToSave.getExpMonth());
            addCard.exp_year = String.valueOf(cardToSave.getExpYear());
            // The country is whatever tvCountryName shows at the time of saving.
            addCard.country = tvCountryName.getText().toString();

            LogUtils.e("addcard::" + new Gson().toJson(addCard));

            AndroidNetworking.post(ApiEndPoints.cards).addBodyParameter(addCard).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                        LogUtils.e("card added!!" + new Gson().toJson(response));

                        // The listener gets null here, which tells a saved card apart from a
                        // finished dine-in payment; it is called only while an activity is
                        // attached.
                        if (dialogDismissListener != null) {
                            dialogDismissListener.onDialogDismiss(null);
                        }
                    }
                    // The sheet closes after any successful response, even when no activity is
                    // attached.
                    dismiss();
                }

                @Override
                public void onError(ANError anError) {
                    anError.printStackTrace();
                    LogUtils.e("save card error::" + anError.getErrorBody());
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                    // On failure the sheet stays open, and myApp.noInternet runs only when the
                    // device has no connection.
                    if (!CommonFunctions.isConnected(getActivity())) {
                        myApp.noInternet(getActivity());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the confirmed intent's status. Succeeded tells the listener and closes the sheet;
     * RequiresPaymentMethod keeps the sheet open for another try; any other status only dismisses
     * the progress dialog.
     */
    private void managePaymentResponse(PaymentIntent paymentIntent) {
        try {
            StripeIntent.Status status = paymentIntent.getStatus();
            if (getActivity() != null && !getActivity().isFinishing()) {
                progressDialog.dismiss();
            }
            // The listener gets the text "Payment successful" so that callers can tell it apart
            // from the null sent after a card save.
            if (status == StripeIntent.Status.Succeeded) {
                ToastUtils.makeSnackToast(getActivity(), "Payment successful");
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss("Payment successful");
                }
                dismiss();
            } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    progressDialog.dismiss();
                }
                ToastUtils.makeSnackToast(getActivity(), "Card authentication failed, Please retry");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // CODE_REFRESH is the scanner's request code; every other code that comes with data is
            // passed to Stripe's payment result handling.
            if (requestCode == Constants.CODE_REFRESH) {
                if (resultCode == Activity.RESULT_OK) {
                    cards.pay.paycardsrecognizer.sdk.Card scannedCard = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    if (scannedCard != null) {
                        if (!Validators.isNullOrEmpty(scannedCard.getCardNumber())) {
                            // The holder name and number preview are cleared first, so a scan
                            // without a name does not leave the old name behind.
                            etCardName.setText(null);
                            tvCardNumber.setText("**** **** **** ****");
                            // A number watcher is attached before the scanned number is set, so
                            // setText updates tvCardNumber through it.
                            etCardNumber.addTextChangedListener(new OtherCardTextWatcher(etCardNumber, tvCardNumber));
                            String formatted = scannedCard.getCardNumber();
                            etCardNumber.setText(formatted);
                        }
                        if (!Validators.isNullOrEmpty(scannedCard.getCardHolderName())) {
                            String cardHolderName = scannedCard.getCardHolderName();
                            etCardName.setText(cardHolderName);
                        }
                        if (!Validators.isNullOrEmpty(scannedCard.getExpirationDate())) {
                            // The scanned expiry passes through the expiry watcher above, which
                            // formats it and updates the preview.
                            etExpYear.setText(scannedCard.getExpirationDate());
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.e("Scan canceled");
                } else {
                    LogUtils.e("Scan failed");
                }
            } else if (data != null)
                // Handle the result of stripe.confirmPayment
                stripe.onPaymentResult(requestCode, data, new PaymentResultCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and holding the fragment through a WeakReference, so a pending Stripe result does not
     * keep a destroyed fragment alive; each callback returns early once the fragment is gone.
     */
    private static final class PaymentResultCallback
            implements ApiResultCallback<PaymentIntentResult> {
        @NonNull
        private final WeakReference<AddCardFragment> fragmentRef;

        /**
         * Shows the progress dialog while Stripe finishes the result; managePaymentResponse or
         * onError dismisses it later.
         */
        PaymentResultCallback(@NonNull AddCardFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            AddCardFragment referencedFragment = fragmentRef.get();
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                referencedFragment.progressDialog.show();
            }
        }

        /**
         * Passes the returned PaymentIntent to the fragment, which decides what to do from its
         * status.
         */
        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            final AddCardFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            PaymentIntent paymentIntent = result.getIntent();
            fragment.managePaymentResponse(paymentIntent);
        }

        /**
         * On failure the sheet stays open; the dialog is dismissed only while the activity is
         * still running, and a snack toast reports the error.
         */
        @Override
        public void onError(@NonNull Exception e) {
            final AddCardFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
                fragment.progressDialog.dismiss();
            ToastUtils.makeSnackToast(fragment.getActivity(), "Payment request failed");
        }
    }
}
