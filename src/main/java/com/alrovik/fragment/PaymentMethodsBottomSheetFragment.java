/*
 * Shows a bottom sheet that lists ways to pay and reports the user's choice to a
 * DialogDismissListener. One of two getInstance factories stores the arguments, and onCreateView
 * reads them back. onViewCreated then either loads saved cards directly (cards-only mode) or first
 * refreshes the user profile and then loads cards. When the cards arrive, or their request fails,
 * showMethods rebuilds the shared paymentMethods list and always ends it with an "add" row. Taps
 * go through methodClick. The add row opens AddCardFragment, whose result either closes this sheet
 * with a success message or reloads the cards.
 */
package com.alrovik.fragment;

import android.content.DialogInterface;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.PaymentMethodsAdapter;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.SavedCard;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PaymentMethodsBottomSheetFragment extends BottomSheetDialogFragment {


    private RecyclerView rvMethods;
    private ProgressBar pbLoading;
    /**
     * This is the same list object handed to the adapter in initViews, so showMethods clears and
     * refills it in place; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
    /**
     * Written by fetchCards and read by showMethods. It is cleared on every successful load, so
     * reloading after a card is added does not duplicate rows.
     */
    private ArrayList<SavedCard> savedCards = new ArrayList<>();
    private PaymentMethodsAdapter paymentMethodsAdapter;
    private MyApp myApp = MyApp.getInstance();
    private UserDetails loggedInUser;
    private DialogDismissListener dialogDismissListener;
    /**
     * The restaurant's configured methods, deserialized from the arguments. When this stays empty,
     * showMethods falls back to its default set of cash, cards and PayPal.
     */
    private ArrayList<PaymentMethod> restaurantPaymentMethods = new ArrayList<>();
    private BusinessRestaurant restaurant;
    private PaymentMethod selectedPaymentMethod;


    /**
     * When true, the profile refresh is skipped, only cards whose service_type is "normal" are
     * kept, and the default list leaves out cash and PayPal.
     */
    private boolean onlyCards = false;
    /**
     * Chooses which status field counts: dinein_android_status in dine-in mode, android_status
     * otherwise.
     */
    private boolean dineIn;
    private String wallet_payment;
    private String dinein_wallet_payment;


    private LottieAnimationView lodingView;

    public PaymentMethodsBottomSheetFragment() {
        // Required empty public constructor
    }

    /**
     * Cards-only factory. It sets no other keys, so onCreateView leaves dineIn false and
     * restaurantPaymentMethods empty, and showMethods takes its default branch.
     */
    public static PaymentMethodsBottomSheetFragment getInstance(boolean onlyCards) {
        PaymentMethodsBottomSheetFragment fragment = new PaymentMethodsBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("onlyCards", onlyCards);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The objects are stored as Gson JSON strings so the Bundle holds only strings and booleans;
     * onCreateView converts them back with Gson.
     */
    public static PaymentMethodsBottomSheetFragment getInstance(BusinessRestaurant restaurant,
                                                                boolean dineIn,
                                                                ArrayList<PaymentMethod> restaurantPaymentMethods,
                                                                String wallet_payment,
                                                                String dinein_wallet_payment,
                                                                PaymentMethod selectedPaymentMethod) {
        PaymentMethodsBottomSheetFragment fragment = new PaymentMethodsBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("restaurant_payment_methods", new Gson().toJson(restaurantPaymentMethods));
        bundle.putString("restaurant", new Gson().toJson(restaurant));
        bundle.putString("selected_payment_method", new Gson().toJson(selectedPaymentMethod));
        bundle.putString("wallet_payment", wallet_payment);
        bundle.putString("dinein_wallet_payment", dinein_wallet_payment);
        bundle.putBoolean("dineIn", dineIn);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getTheme() {
        // Above Lollipop the sheet uses the app's BottomSheetDialogTheme; older API levels keep
        // the default dialog theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            return R.style.BottomSheetDialogTheme;
        return super.getTheme();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments are read here, before the view exists, so every field is set by the time
        // onViewCreated starts loading data.
        if (getArguments() != null) {
            onlyCards = getArguments().getBoolean("onlyCards");
            dineIn = getArguments().getBoolean("dineIn");
            wallet_payment = getArguments().getString("wallet_payment");
            dinein_wallet_payment = getArguments().getString("dinein_wallet_payment");
            selectedPaymentMethod = new Gson().fromJson(getArguments().getString("selected_payment_method"), PaymentMethod.class);

            // The TypeToken keeps the generic element type, so Gson builds PaymentMethod objects
            // rather than generic maps.
            Type type = new TypeToken<List<PaymentMethod>>() {
            }.getType();
            // These keys exist only when the restaurant factory was used; with the cards-only
            // factory the list stays empty and restaurant stays null.
            if (getArguments().getString("restaurant_payment_methods") != null) {
                restaurantPaymentMethods.addAll(new Gson().fromJson(getArguments().getString("restaurant_payment_methods"), type));
            }
            Type restaurantType = new TypeToken<BusinessRestaurant>() {
            }.getType();
            if (getArguments().getString("restaurant") != null) {
                restaurant = new Gson().fromJson(getArguments().getString("restaurant"), restaurantType);
            }
        }
        return inflater.inflate(R.layout.bottomsheet_fragment_payment_methods, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cached user is read first so that fetchCards has a customer id in cards-only mode,
        // where the profile is not fetched again.
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        initViews(view);


        if (onlyCards) {
            fetchCards();
        } else {
            fetchProfile();
        }


    }

    /**
     * This must be set for a selection to be reported. When it is null, tapping a method does
     * nothing and the sheet stays open.
     */
    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    protected void initViews(View view) {
        rvMethods = view.findViewById(R.id.rvPaymentMethods);
        pbLoading = view.findViewById(R.id.pbLoading);
        lodingView = view.findViewById(R.id.lodingView);
        // The "**" key path matches every layer of the animation. SRC_ATOP keeps each layer's
        // alpha but replaces its colour with restaurant_primary, so the whole loader takes that
        // tint.
        lodingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                });

        // methodClick is passed as the adapter's click callback. The adapter also gets onlyCards,
        // so it can render cards-only mode differently.
        paymentMethodsAdapter = new PaymentMethodsAdapter(getActivity(), paymentMethods, onlyCards, this::methodClick);
        rvMethods.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvMethods.setAdapter(paymentMethodsAdapter);
    }

    private void fetchProfile() {
        // On success, the profile is saved to preferences, read back into loggedInUser so the card
        // query uses the stored id, announced through profileChanged, and then followed by
        // fetchCards. On failure only the loader is hidden, so no list is built.
        AndroidNetworking.get(ApiEndPoints.user_account)
                .build().getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
            @Override
            public void onResponse(UserDetails response) {
                try {
                    // Save Logged in User Details
                    myApp.getMyPreferences().saveLoggedInUserDetails(response);
                    loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
                    myApp.profileChanged();
                    // Fetch Cards
                    fetchCards();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                // The response may come after the fragment has left its activity, so the activity
                // is checked for null. The visibility change is posted to the UI thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> lodingView.setVisibility(View.GONE));
                }

                // The no-internet prompt appears only when the device reports no connection; other
                // server errors are only logged.
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                }
            }
        });
    }

    private void fetchCards() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> lodingView.setVisibility(View.VISIBLE));
        }
        // The loader is shown before the request and hidden in both callbacks. The query uses
        // loggedInUser.id, which must already be loaded from preferences or from fetchProfile.
        AndroidNetworking.get(ApiEndPoints.cards)
                .addQueryParameter("customer_id", String.valueOf(loggedInUser.id))
                .addQueryParameter("nopaginate", "1")
                .build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> lodingView.setVisibility(View.GONE));
                }
                Type type = new TypeToken<List<SavedCard>>() {
                }.getType();
                ArrayList<SavedCard> cards = new ArrayList<>();
                cards.addAll(new Gson().fromJson(response.toString(), type));
                // The cards are cleared only after the new response is parsed, so a failed request
                // keeps the previous cards for showMethods.
                savedCards.clear();

                // For example, if the response holds cards with service_type "normal", "NORMAL"
                // and another value, cards-only mode keeps the first two, because the match
                // ignores case; the normal mode keeps all three.
                if (onlyCards) {
                    for (SavedCard card : cards) {
                        if (card.service_type.equalsIgnoreCase("normal"))
                            savedCards.add(card);
                    }
                } else {
                    savedCards.addAll(cards);
                }

                showMethods();
            }

            @Override
            public void onError(ANError anError) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> lodingView.setVisibility(View.GONE));
                }
                anError.printStackTrace();
                // The list is still built on failure, so the sheet shows the non-card methods and
                // the add row with whatever cards were held before.
                showMethods();
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                }
            }
        });
    }

    /**
     * The list is rebuilt from scratch on each call. Restaurant methods, when given, decide which
     * rows appear; otherwise a fixed default set is used. The add row always comes last.
     */
    private void showMethods() {
        paymentMethods.clear();
        if (restaurantPaymentMethods.size() > 0) {
            for (PaymentMethod method : restaurantPaymentMethods) {
                boolean showMethod = false;
                boolean showDineInMethod = false;

                // Outside dine-in only android_status decides, and in dine-in only
                // dinein_android_status does. For example, with dineIn true, android_status "y"
                // and dinein_android_status "n", no cash row is added.
                if (method.payment_method_name.equalsIgnoreCase("cod")) {
                    if (dineIn) {
                        if (method.dinein_android_status.equalsIgnoreCase("y")) {
                            showDineInMethod = true;
                        }
                    }
                    if ((!dineIn && method.android_status.equalsIgnoreCase("y")) || showDineInMethod) {
                        showMethod = true;
                    }
                    if (showMethod) {
                        PaymentMethod method2 = new PaymentMethod();
                        method2.type = "cod";
                        if (dineIn)
                            method2.title = "Pay at restaurant";
                        else
                            method2.title = "Cash on delivery";
                        // In dine-in mode the cash row is titled "Pay at restaurant"; otherwise it
                        // is "Cash on delivery". Either way its type stays "cod", so the logo
                        // lookup and the click handling treat both the same.
                        method2.method_logo = myApp.paymentMethodLogo(method2);
                        paymentMethods.add(method2);
                    }
                } else if (method.payment_method_name.equalsIgnoreCase("stripe")) {
                    if (dineIn) {
                        if (method.dinein_android_status.equalsIgnoreCase("y")) {
                            showDineInMethod = true;
                        }
                    }

                    if ((!dineIn && method.android_status.equalsIgnoreCase("y")) || showDineInMethod) {
                        showMethod = true;
                    }
                    // Each saved card gets its own row with its Stripe ids copied in; the enabled
                    // Stripe entry itself adds no row. With no saved cards, Stripe contributes
                    // nothing.
                    if (showMethod) {
                        // Add saved cards here
                        for (SavedCard card : savedCards) {
                            PaymentMethod method2 = new PaymentMethod();
                            method2.type = "Stripe";
                            method2.title = "**** " + card.card_number;
                            method2.card_number = card.card_number;
                            method2.card_id = card.id;
                            method2.stripe_customer_id = card.stripe_customer_id;
                            method2.stripe_token_id = card.stripe_token_id;
                            method2.card_brand = card.card_brand;
                            method2.exp_month = card.exp_month;
                            method2.exp_year = card.exp_year;
                            method2.method_logo = myApp.paymentMethodLogo(method2);
                            paymentMethods.add(method2);
                        }
                    }
                } else if (method.payment_method_name.equalsIgnoreCase("paypal")) {
                    // Unlike cash and cards, this starts from the delivery flag and lets the
                    // dine-in flag switch it on. The result matches the other methods:
                    // android_status counts only outside dine-in, and dinein_android_status only
                    // in dine-in.
                    boolean showPaypal = !dineIn && method.android_status.equalsIgnoreCase("y");

                    // In dine-in mode a "y" dine-in status also shows PayPal
                    if (dineIn) {
                        if (method.dinein_android_status.equalsIgnoreCase("y")) {
                            showPaypal = true;
                        }
                    }

                    if (showPaypal) {
                        PaymentMethod method2 = new PaymentMethod();
                        method2.type = "paypal";
                        method2.title = "PayPal";
                        method2.method_logo = myApp.paymentMethodLogo(method2);
                        paymentMethods.add(method2);
                    }
                } else if (method.payment_method_name.equalsIgnoreCase("wallet") || method.payment_method_name.equalsIgnoreCase("credit")) {
                    if (MyApp.openedRestaurantDetails != null && MyApp.openedRestaurantDetails.site_setting.wallet_available.equalsIgnoreCase("yes")) {
                        if (dineIn) {
                            if (method.dinein_android_status.equalsIgnoreCase("y")) {
                                showDineInMethod = true;
                            }
                        }
                        if ((!dineIn && method.android_status.equalsIgnoreCase("y")) || showDineInMethod) {
                            showMethod = true;
                        }
                    }
                }


            }

            // Check if wallet is available
            boolean walletAvailable = !Validators.isNullOrEmpty(wallet_payment);
            if (walletAvailable) {
                walletAvailable = false;

                if (dineIn) {
                    walletAvailable = dinein_wallet_payment.equalsIgnoreCase("yes");
                }

                if (!dineIn) {
                    walletAvailable = wallet_payment.equalsIgnoreCase("yes");
                }
            }
        } else {
            // The default set used when the restaurant passed no methods: cash (unless
            // cards-only), every saved card, then PayPal (outside dine-in and not cards-only).
            if (!onlyCards) {
                // Add COD
                PaymentMethod method = new PaymentMethod();
                method.type = "cod";
                if (dineIn)
                    method.title = "Pay at restaurant";
                else
                    method.title = "Cash on delivery";
                // The default cash row uses a fixed drawable; every other row gets its logo from
                // paymentMethodLogo.
                method.method_logo = R.drawable.icon_cod;

                paymentMethods.add(method);
            }

            // Add saved cards here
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

            if (!onlyCards && !dineIn) {
                // Add Paypal
                PaymentMethod method = new PaymentMethod();
                method.type = "paypal";
                method.title = "PayPal";
                method.method_logo = myApp.paymentMethodLogo(method);
                paymentMethods.add(method);
            }
        }

        // Add method
        PaymentMethod method = new PaymentMethod();
        method.type = "add";
        method.title = "Add payment type";
        paymentMethods.add(method);

        // The whole list may have changed, so the adapter is told to rebind every row instead of
        // being given item-level changes.
        paymentMethodsAdapter.notifyDataSetChanged();

    }

    /**
     * Rows that are not PaymentMethod objects are ignored. The add row opens the card form; any
     * other row is passed to the listener, and the sheet is then dismissed.
     */
    private void methodClick(int position, Object data) {
        if (data instanceof PaymentMethod) {
            PaymentMethod method = (PaymentMethod) data;
            if (method.type.equalsIgnoreCase("add")) {
                // The card form is opened as a child of this sheet, with true for its first
                // argument and the current dineIn value. Its result arrives in
                // addCardDialogListener.
                AddCardFragment addCardFragment = AddCardFragment.getInstance(true, dineIn);
                addCardFragment.show(getChildFragmentManager(), "add_card");
                addCardFragment.setDialogDismissListener(addCardDialogListener);
            } else {
                if (method.type.equalsIgnoreCase("wallet") || method.type.equalsIgnoreCase("credit")) {
                    // A wallet or credit row is accepted only with a positive balance; zero or
                    // negative shows a toast and keeps the sheet open.
                    if (method.balance > 0) {
                        if (dialogDismissListener != null) {
                            dialogDismissListener.onDialogDismiss(data);
                            dismiss();
                        }
                    } else {
                        ToastUtils.makeToast(getActivity(), "Insufficient balance, Please select other payment method");
                    }
                } else {
                    if (dialogDismissListener != null) {
                        dialogDismissListener.onDialogDismiss(data);
                        dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Whenever the dialog is dismissed, the listener is called with null.
        if (dialogDismissListener != null) {
            dialogDismissListener.onDialogDismiss(null);
            dismiss();
        }
    }

    /**
     * The result from AddCardFragment is cast to String. "Payment successful", matched ignoring
     * case, is forwarded to this sheet's listener and closes the sheet. Any other result, null
     * included, reloads the cards so that a newly added card appears in the list.
     */
    DialogDismissListener addCardDialogListener = new DialogDismissListener() {
        @Override
        public void onDialogDismiss(Object data) {
            if (data != null && ((String) data).equalsIgnoreCase("Payment successful")) {
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss("Payment successful");
                    dismiss();
                }
            } else {
                fetchCards();
            }
        }
    };


}
