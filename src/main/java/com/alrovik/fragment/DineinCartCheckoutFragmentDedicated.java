/*
 * Drives a dine-in checkout screen: it loads the restaurant for a QR code, its dine-in and full
 * menus and its offers, then reads the cart rows stored in the app database and turns them into a
 * subtotal, offer, voucher, automatic discount, service charge, tip and charity that make up the
 * payable total. Loading runs fetchDineInRestaurant, then fetchDineInCategoryAndMenus, then
 * fetchCategoryAndMenus, then continueCheckoutScreen. Cart changes go through fetchCartSummary,
 * validateVoucher, updateCartTotal, cartCalculations, an offer task, updateDiscountAndService,
 * fetchAutoDiscount and showCalculatedAmountsAndMoveNext. The amount fields and the feed list are
 * shared by worker threads, AsyncTasks, network callbacks and the UI thread.
 */
package com.alrovik.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.airbnb.lottie.value.LottieValueCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.CartBasketItemsAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.interfaces.MoneyTextWatcher;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.Cart;
import com.alrovik.models.CartSummary;
import com.alrovik.models.DayOffer;
import com.alrovik.models.DayPriceOffer;
import com.alrovik.models.DayProductOffer;
import com.alrovik.models.DineinCartItem;
import com.alrovik.models.DineinModels.Customer;
import com.alrovik.models.DineinModels.DineinPaymentMethods;
import com.alrovik.models.DineinModels.DineinSiteSettings;
import com.alrovik.models.DineinModels.DineinVoucherList;
import com.alrovik.models.DineinModels.Discount;
import com.alrovik.models.DineinModels.OrderItem;
import com.alrovik.models.DineinModels.OrderItemAddon;
import com.alrovik.models.DineinModels.OrderItemIngredient;
import com.alrovik.models.Header;
import com.alrovik.models.Menu;
import com.alrovik.models.MenuItemNew;
import com.alrovik.models.MultiplePriceOffer;
import com.alrovik.models.Offer;
import com.alrovik.models.OfferProduct;
import com.alrovik.models.OfferSimplify;
import com.alrovik.models.OfferText;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.Postcode;
import com.alrovik.models.PriceOffer;
import com.alrovik.models.ProductOffer;
import com.alrovik.models.RestaurantVoucher;
import com.alrovik.models.UserDetails;
import com.alrovik.models.Variant;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * myApp and progressDialog are not declared in this class and come from BaseFragment; initViews
 * overrides its hook and calls the parent version first.
 */
public class DineinCartCheckoutFragmentDedicated extends BaseFragment {

    /**
     * Taken from the fragment arguments in onCreateView. qrCode selects the restaurant to load,
     * while tableNumber and totalGuests are shown in the header and sent to payment selection.
     */
    private String qrCode;
    private int totalGuests;
    private String tableNumber;
    private String tableId;
    private BusinessRestaurant restaurant;
    private LinearLayout llLoading, llData;
    private ProgressBar pbLoading;
    private RelativeLayout rlNoData;
    private TextView tvAddressUsername, tvTableNumber, tvNumberOfGuests, tvSelectProducts;
    private ImageView ivRestaurantLogo, ivSelectProducts;
    private LinearLayout llSelectProducts, llTip, llPromocode, llCharity;
    private RadioGroup rgGratuity;
    private RadioButton rbNo, rb1, rb2, rbEdit, rbCustom;
    private CheckBox cbCharity;

    /**
     * Rows given to the cart adapter. It mixes stored DineinCartItem rows, zero-priced free rows
     * whose Addon_name is Offer, one Header and Menu suggestions. setUpAdapters rebuilds it on a
     * worker thread, and the offer tasks and removeSuggestedMenuItems trim it in place.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * Snapshot of the stored cart rows, reloaded by setUpAdapters. The product offer rules read
     * bought quantities from it through findDineInItemByMenuId.
     */
    private ArrayList<DineinCartItem> cartItems = new ArrayList<>();
    /**
     * Zero-priced rows built by ApplyOfferAsync for the offer it selects. Its callback appends
     * them to feed, and both offer tasks clear the list before use.
     */
    private ArrayList<DineinCartItem> freeItems = new ArrayList<DineinCartItem>();
    private ArrayList<Menu> suggestedMenuItems = new ArrayList<>();

    private ArrayList<OfferSimplify> offers = new ArrayList<>();
    /**
     * Read once when the fragment object is built, so the labels that use this field keep that
     * symbol. The offer texts in ApplyOfferAsync ask myApp for the symbol again.
     */
    private String currency = myApp.getCurrencySymbol();
    /**
     * Flattened list of every item in the full menu. findMenuItemById resolves free products
     * against it, and cartCalculations only runs offers once both this list and
     * restaurant_dinein_menu are non-empty.
     */
    private ArrayList<Menu> restaurant_menu = new ArrayList<>();
    /**
     * Flattened dine-in menu items. showSuggestions picks its suggestions from this list.
     */
    private ArrayList<Menu> restaurant_dinein_menu = new ArrayList<>();
    private ArrayList<Cart> cartArray = new ArrayList<>();
    private Button btnPromoApply;
    private EditText etPromocode;
    private RecyclerView rvCartItems;
    private CartBasketItemsAdapter cartBasketItemsAdapter;
    /**
     * Read only by generateOfferCheckParams for the destination fields. When it is null those
     * fields are sent as empty strings.
     */
    Postcode defaultPostCode = myApp.getMyPreferences().getCurrentPostcode();

    /**
     * Amounts in currency units. cartTotal is subtotal + service fee + gratuity - discount +
     * charity, and getCartTotal also subtracts voucherDiscount. cartDeliveryFee is only ever
     * written as zero.
     */
    private float cartSubtotal = 0f;
    private float cartServiceFee = 0f;
    private float cartDeliveryFee = 0f;
    private float cartDiscount = 0f;
    private float cartTotal = 0f;
    private float cartGratuity = 0f;
    private float cartCharity = 0f;

    /**
     * Value of the offer chosen by ApplyOfferAsync. It is sent to payment as offer_amount but is
     * not part of cartTotal or getCartTotal.
     */
    private float cartOffer = 0f;

    /**
     * voucherApplied becomes true only when validateVoucher accepts appliedVoucher. While it is
     * true, cartCalculations strips free offer rows instead of running offers, so a voucher and an
     * offer are not combined.
     */
    private boolean voucherApplied = false;
    private RestaurantVoucher appliedVoucher;
    /**
     * paidFull turns false when the wallet balance does not cover the total. split turns true once
     * a wallet or credit method is checked in validatePaymentMethod. Closing the split panel
     * resets both.
     */
    boolean paidFull = true;
    boolean split = false;

    private ArrayList<OrderItemAddon> orderItemAddons = new ArrayList<>();
    private ArrayList<OrderItemIngredient> orderItemIngredients = new ArrayList<>();
    private ArrayList<OrderItem> orderItems = new ArrayList<>();
    private ArrayList<DineinPaymentMethods> prefrencePaymentMethod = new ArrayList<>();
    private ArrayList<Discount> discounts = new ArrayList<>();

    /**
     * Service charge switches set from site settings in loadSettings. Auto mode lets
     * updateDiscountAndService compute the fee, and in this class a manual fee stays at zero.
     */
    private boolean serviceChargeAutoMode = true;
    private boolean serviceChargeVisible = false;
    private boolean serviceChargeEnabled = false;
    private boolean voucherPaymentsEnabled = false;
    private boolean discountEnabled = true;
    private boolean gratuityEnabled = true;
    /**
     * True when the first automatic discount had a flat or percentage type, so the error path
     * knows a discount was set.
     */
    private boolean autoDiscountApplied = false;

    private ImageView ivBackArrow;
    private PaymentMethod paymentMethod;
    private Customer customer = new Customer();
    private TextView tvVoucherList;

    /**
     * Only logged in setUpAdapters; nothing in this class adds to it.
     */
    ArrayList<OrderItem> dineinOrderItems = new ArrayList<>();

    private TextView tvSubTotal, tvServicesFee, tvTotal, tvDiscount, tvWalletSplitName, tvWalletSplitInfo;
    private LinearLayout llDiscount, llSubTotal, llServiceCharge, llWalletSplit, llPlaceOrder;
    private ImageView ivCloseSplit, ivPaymentMethod;

    private LinearLayout llPaymentMethod;
    private TextView tvPaymentMethodName;
    private EditText etOrderInstruction;
    private TextView tvPayOrder, tvOrderTotal, tvCharityMessageTitle, tvCharityAmountTitle, tvTipAmount;


    /**
     * multiplePriceOfferApplied means a dine-in multiple price offer was found.
     * multiplPriceOfferApplicable is true while the subtotal has not yet passed that offer's
     * purchase_price, and false once the free products can be claimed. appliedPriceOffer is the
     * offer whose product picks isValidOrder checks.
     */
    private boolean moveToNext;
    private boolean offerApplied = false;
    private boolean multiplePriceOfferApplied = false;
    private float offerAmount = 0f;
    private float offerPercentage = 0f;
    /**
     * Last amount confirmed in the gratuity dialog. rbCustom reuses it when it is checked again,
     * and the dialog shows it as its starting text.
     */
    private float customerTipAmount = 0f;
    private boolean multiplPriceOfferApplicable = false;
    private MultiplePriceOffer appliedPriceOffer;

    private LinearLayout llCharityTitle, llTipTitle;
    private TextView tvCharityAmount;
    private LottieAnimationView animationCartItemLoading;

    /**
     * Set in initViews. firstMethod sends the user to sign in when it is null, and most order
     * fields are read from it.
     */
    private UserDetails loggedInUser;

    /**
     * Returns a fragment with no arguments. The caller must set a Bundle with qr_code, guests,
     * table_number and table_id before it is shown, because onCreateView reads getArguments()
     * without a null check.
     */
    public static DineinCartCheckoutFragmentDedicated getInstance() {
        DineinCartCheckoutFragmentDedicated fragment = new DineinCartCheckoutFragmentDedicated();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing keys give null strings and a guest count of 0, which updateViews prints as
        // "Table #null" and "0 Guest".
        qrCode = getArguments().getString("qr_code");
        totalGuests = getArguments().getInt("guests");
        tableNumber = getArguments().getString("table_number");
        tableId = getArguments().getString("table_id");
        // Starts loading before the layout is inflated. The work is posted with a delay so that
        // initViews, which sets loggedInUser and the views, has run when it starts.
        firstMethod();
        return inflater.inflate(R.layout.fragment_dine_in_checkout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateViews and setListeners use the view fields and loggedInUser that initViews
        // assigns.
        updateViews();
        setListeners();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        // addAll appends, so each call to initViews adds another copy of the stored payment
        // methods.
        prefrencePaymentMethod.addAll(myApp.getMyPreferences().getDineinPaymentMethods());

        llLoading = view.findViewById(R.id.llLoading);
        llData = view.findViewById(R.id.llData);
        rlNoData = view.findViewById(R.id.llNoData);
        tvVoucherList = view.findViewById(R.id.tvVoucherLists);

        tvAddressUsername = view.findViewById(R.id.tvAddressUsername);
        tvTableNumber = view.findViewById(R.id.tvTableNumber);
        tvNumberOfGuests = view.findViewById(R.id.tvNumberOfGuests);

        ivRestaurantLogo = view.findViewById(R.id.ivRestaurantLogo);

        tvSelectProducts = view.findViewById(R.id.tvSelectProducts);
        llSelectProducts = view.findViewById(R.id.llSelectProducts);
        // The claim-products row starts hidden and disabled. ApplyOfferAsync shows it when a
        // multiple price offer applies.
        llSelectProducts.setEnabled(false);
        llSelectProducts.setVisibility(View.GONE);
        ivSelectProducts = view.findViewById(R.id.ivSelectProducts);

        llTip = view.findViewById(R.id.llTip);
        rgGratuity = view.findViewById(R.id.rgTip);
        rbNo = view.findViewById(R.id.rbNo);
        rb1 = view.findViewById(R.id.rb1);
        rb2 = view.findViewById(R.id.rb2);
        rbEdit = view.findViewById(R.id.rbEdit);
        rbCustom = view.findViewById(R.id.rbCustom);

        rvCartItems = view.findViewById(R.id.rvCartItems);
        // Nested scrolling is off so the list scrolls with the page instead of on its own.
        rvCartItems.setNestedScrollingEnabled(false);
        rvCartItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        llPromocode = view.findViewById(R.id.llPromocode);
        etPromocode = view.findViewById(R.id.etPromocode);
        btnPromoApply = view.findViewById(R.id.btnPromoApply);

        llCharity = view.findViewById(R.id.llCharity);
        cbCharity = view.findViewById(R.id.cbCharity);
        tvCharityAmount = view.findViewById(R.id.tvCharityAmount);

        tvSubTotal = view.findViewById(R.id.tvSubtotal);
        tvServicesFee = view.findViewById(R.id.tvServiceFee);
        tvTotal = view.findViewById(R.id.tvTotal);
        tvDiscount = view.findViewById(R.id.tvDiscount);
        llDiscount = view.findViewById(R.id.ll_Discount);
        llSubTotal = view.findViewById(R.id.ll_SubTotal);
        llServiceCharge = view.findViewById(R.id.ll_ServiceCharge);

        tvWalletSplitName = view.findViewById(R.id.tvWalletSplitName);
        tvWalletSplitInfo = view.findViewById(R.id.tvWalletSplitInfo);
        llWalletSplit = view.findViewById(R.id.llWalletSplit);
        ivCloseSplit = view.findViewById(R.id.ivCloseSplit);

        llPaymentMethod = view.findViewById(R.id.llPaymentMethod);
        ivPaymentMethod = view.findViewById(R.id.ivPaymentMethod);
        tvPaymentMethodName = view.findViewById(R.id.tvPaymentMethodName);
        etOrderInstruction = view.findViewById(R.id.etOrderInstruction);
        tvPayOrder = view.findViewById(R.id.tvPayOrder);
        llPlaceOrder = view.findViewById(R.id.llPlaceOrder);
        tvOrderTotal = view.findViewById(R.id.tvOrderTotal);

        // The payment method row stays hidden; the place-order bar opens payment selection
        // instead.
        llPaymentMethod.setVisibility(View.GONE);

        llCharityTitle = view.findViewById(R.id.ll_CharityTitle);
        tvCharityMessageTitle = view.findViewById(R.id.tvCharityMessageTitle);
        tvCharityAmountTitle = view.findViewById(R.id.tvCharityAmountTitle);
        llTipTitle = view.findViewById(R.id.ll_TipTitle);
        tvTipAmount = view.findViewById(R.id.tvTipAmountTitle);

        animationCartItemLoading = view.findViewById(R.id.animationCartItemLoading);

        // loadSettings sets the visibility of llPromocode, so it has to run after that view is
        // looked up.
        loadSettings();

        // The first listener handles the add action and the second the remove action. Cart rows
        // change quantity, and Menu rows are suggestions that get added to the cart.
        cartBasketItemsAdapter = new CartBasketItemsAdapter(getActivity(), feed, true, new RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                if (object instanceof DineinCartItem) {
                    incrementQuantity(position, object);
                } else if (object instanceof Menu) {
                    Menu menuItem = (Menu) object;
                    // Items with several prices or with add-ons open the detail sheet so the user
                    // can pick options. Its dismiss listener reloads the rows and the totals.
                    // Other items are added at once using their first variant.
                    if (menuItem.price_option.equalsIgnoreCase("multiple") || menuItem.menu_addon.equalsIgnoreCase("yes")) {
                        MenuItemDetailBottomsheetFragment fragment = MenuItemDetailBottomsheetFragment.getInstance(menuItem, true);
                        fragment.show(DineinCartCheckoutFragmentDedicated.this.getChildFragmentManager(), "addon");
                        fragment.setDialogDismissListener(addItemCartDialogListener);
                    } else {
                        addItemToCart(menuItem, position);
                    }
                }
            }
        }, new RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                // Only cart rows can be decremented; suggestions and the header are ignored.
                if (object instanceof DineinCartItem) {
                    decrementQuantity(position, object);
                    return;
                }
            }
        });
        rvCartItems.setAdapter(cartBasketItemsAdapter);

        LottieAnimationView lodingView = view.findViewById(R.id.lodingView);
        // KeyPath "**" matches every layer of the animation. The callback returns a SRC_ATOP
        // filter in restaurant_primary, which tints every drawn shape with that colour while
        // keeping its transparency.
        lodingView.addValueCallback(new KeyPath("**"),
                LottieProperty.COLOR_FILTER, new LottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                });

        // Same tint for the spinner over the cart list, which setUpAdapters hides once the rows
        // are loaded.
        animationCartItemLoading.addValueCallback(new KeyPath("**"),
                LottieProperty.COLOR_FILTER, new LottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                });


    }

    /**
     * Looks up dine-in site settings and payment switches by key. A null lookup leaves the
     * defaults: service charge off, automatic mode, and the promo row hidden.
     */
    private void loadSettings() {
        gratuitySettings = myApp.findSetting("gratuity");
        serviceChargeEnableSetting = myApp.findSetting("is_service_charge");
        serviceChargeSetting = myApp.findSetting("service_charge");
        serviceChargeOptionSetting = myApp.findSetting("service_charge_type_option");
        serviceChargeTypeSetting = myApp.findSetting("service_charge_type");
        cashPayment = myApp.findPaymentEnabled("Cash");
        cardPayment = myApp.findPaymentEnabled("Credit Card Manual");
        voucherPayment = myApp.findPaymentEnabled("Voucher");

        if (serviceChargeEnableSetting != null) {
            // The charge is enabled by "true" or "1" in any case. Any other value leaves it off,
            // and updateDiscountAndService then sets the fee to zero.
            if (serviceChargeEnableSetting.value.equalsIgnoreCase("true") || serviceChargeEnableSetting.value.equalsIgnoreCase("1")) {
                serviceChargeEnabled = true;
                serviceChargeVisible = true;
            }
        }

        if (serviceChargeEnabled) {
            if (serviceChargeOptionSetting != null) {
                // A "manual" option turns automatic calculation off, so updateDiscountAndService
                // leaves cartServiceFee as it is, which is zero here.
                if (serviceChargeOptionSetting.value.equalsIgnoreCase("manual")) {
                    serviceChargeAutoMode = false;
                }
            }
        }


        if (cashPayment != null && cardPayment != null && cashPayment.disabled.equalsIgnoreCase("false")) {
            cardPayment.disabled.equalsIgnoreCase("false");
        }

        // The promo row appears only when a Voucher payment entry exists and its disabled flag
        // reads "false".
        if (voucherPayment != null) {
            if (voucherPayment.disabled.equalsIgnoreCase("false")) {
                llPromocode.setVisibility(View.VISIBLE);
            } else {
                llPromocode.setVisibility(View.GONE);
            }
        } else {
            llPromocode.setVisibility(View.GONE);
        }

    }

    /**
     * Runs after the item detail sheet closes, whatever its result. It reloads the rows from the
     * database and starts a total recalculation on the UI thread.
     */
    private DialogDismissListener addItemCartDialogListener = new DialogDismissListener() {
        @Override
        public void onDialogDismiss(Object result) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUpAdapters(true);
                        fetchCartSummary();
                    }
                });
            }
        }
    };

    /**
     * Fetches the business's automatic discounts without paging and applies only the first entry.
     * With a percentage type, a subtotal of 40 and discount 15 gives cartDiscount 40 * 15 / 100 =
     * 6. With a flat type the value is used as is. An empty cart gives 0, and an empty list or
     * another type leaves cartDiscount at its previous value.
     */
    private void fetchAutoDiscount() {
        AndroidNetworking.get(ApiEndPoints.dinein_discount)
                .addHeaders("business-id", restaurant.business.id)
                .addQueryParameter("nopaginate", "1")
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type type = new TypeToken<List<Discount>>() {
                        }.getType();
                        // The old list is cleared and then replaced by the parsed response, so
                        // discounts only holds the latest result.
                        DineinCartCheckoutFragmentDedicated.this.discounts.clear();
                        DineinCartCheckoutFragmentDedicated.this.discounts = (ArrayList<Discount>) new Gson()
                                .fromJson(response.toString(), type);
                        if (discounts.size() > 0) {
                            Discount autoDiscount = discounts.get(0);
                            // Reset before the type checks, so it ends true only if this response
                            // set the discount.
                            autoDiscountApplied = false;
                            if (!Validators.isNullOrEmpty(autoDiscount.discount_type)) {
                                if (autoDiscount.discount_type.equalsIgnoreCase("flat")) {
                                    if (cartSubtotal > 0f) {
                                        cartDiscount = autoDiscount.discount;
                                    } else {
                                        cartDiscount = 0.0f;
                                    }

                                    autoDiscountApplied = true;
                                }
                            }

                            if (!Validators.isNullOrEmpty(autoDiscount.discount_type)) {
                                if (autoDiscount.discount_type.equalsIgnoreCase("percentage")) {
                                    if (cartSubtotal > 0f) {
                                        cartDiscount = cartSubtotal * autoDiscount.discount / 100;
                                    } else {
                                        cartDiscount = 0.0f;
                                    }
                                    autoDiscountApplied = true;
                                }
                            }
                        }
                        // Totals are shown whether or not a discount matched; this is the step
                        // that lets the recalculation chain finish.
                        showCalculatedAmountsAndMoveNext();
                    }

                    @Override
                    public void onError(ANError anError) {
                        LogUtils.e("Discount error::" + new Gson().toJson(anError.getErrorBody()));
                        // The totals are shown before the reset below, so a discount cleared here
                        // shows up on the next recalculation.
                        showCalculatedAmountsAndMoveNext();

                        if (discounts.size() == 0) {
                            if (autoDiscountApplied) {
                                cartDiscount = 0.0f;
                            }
                        }

                        // The offline prompt appears only when there is no connection; other
                        // failures are just logged.
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    private void setListeners() {

        // Opens the same payment selection screen as the place-order bar.
        llPaymentMethod.setOnClickListener(view -> {
            selectPaymentMethod();
        });

        btnPromoApply.setOnClickListener(view -> {
            // When a voucher is applied, the button removes it. validateVoucher(false) then takes
            // its null branch, which clears voucherDiscount and recalculates.
            if (voucherApplied) {
                voucherApplied = false;
                appliedVoucher = null;
                validateVoucher(false);
                ToastUtils.makeToast(getActivity(), "Promo code removed");
                etPromocode.setHint("Enter promo code");
            } else {
                if (!Validators.isNullOrEmpty(etPromocode.getText().toString())) {
                    // The request runs on a new thread. applyPromocode posts its progress dialog
                    // and keyboard changes to the UI thread itself.
                    new Thread(() -> applyPromocode()).start();
                } else {
                    ToastUtils.makeToast(getActivity(), "Please enter promo code first");
                }
            }
        });

        tvVoucherList.setOnClickListener(view -> {
            DineinVoucherListBottomsheetFragment fragment = DineinVoucherListBottomsheetFragment.getInstance(restaurant, 0);
            fragment.show(getActivity().getSupportFragmentManager(), "vouchers");
            // When a code is picked from the voucher list, it is put in the field and applied
            // straight away, with no second tap on Apply.
            fragment.setDialogDismissListener(result -> {
                if (result instanceof DineinVoucherList) {
                    DineinVoucherList voucherList = (DineinVoucherList) result;
                    etPromocode.setText(voucherList.voucher_code);
                    applyPromocode();
                }
            });
        });

        // Closing the split panel returns to a single full payment and recalculates.
        ivCloseSplit.setOnClickListener(view -> {
            updateCartTotal();
            llWalletSplit.setVisibility(View.GONE);
            split = false;
            paidFull = true;
        });

        // The fixed tips are 1 and 2 currency units. rbEdit only opens the dialog and leaves
        // cartGratuity unchanged; its confirm checks rbCustom and its cancel checks the previous
        // button again. updateCartTotal runs for every change, rbEdit included.
        rgGratuity.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.rbNo) {
                cartGratuity = 0.0f;
            } else if (i == R.id.rb1) {
                cartGratuity = 1.0f;
            } else if (i == R.id.rb2) {
                cartGratuity = 2.0f;
            } else if (i == R.id.rbCustom) {
                cartGratuity = customerTipAmount;
            } else if (i == R.id.rbEdit) {
                showEditGratuity();
            }
            updateCartTotal();
        });


        cbCharity.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                // The charity amount comes from site settings each time the box is ticked, so a
                // changed setting is picked up then.
                cartCharity = myApp.getMyPreferences().getSiteSettings().charity_amount;
            } else {
                cartCharity = 0.0f;
            }
            updateCartTotal();
        });


        tvPayOrder.setOnClickListener(view -> {
            // isValidOrder blocks payment while a claimable free-product offer has an incomplete
            // selection.
            if (isValidOrder()) {
                createOrder();
            }
        });

        llPlaceOrder.setOnClickListener(view -> {
            selectPaymentMethod();
        });

    }

    /**
     * Blocks only when a multiple price offer is claimable, that is when the subtotal has passed
     * its threshold. The picked quantities must add up to offer_qty: with offer_qty 2 and one
     * product at quantity 1 the sum is 1, so the selector row is clicked and false is returned.
     * Every other state returns true.
     */
    private boolean isValidOrder() {
        if (multiplePriceOfferApplied && !multiplPriceOfferApplicable) {
            if (appliedPriceOffer != null) {
                int selectedQty = 0;
                // Adds up the quantities of every product in the offer; unpicked products carry
                // whatever quantity they hold.
                for (OfferProduct product : appliedPriceOffer.getProducts()) {
                    selectedQty = selectedQty + product.quantity;
                }
                if (selectedQty != appliedPriceOffer.offer_qty) {
                    moveToNext = false;
                    llSelectProducts.performClick();
                    return false;
                }
            }
        }
        return true;
    }

    private void updateViews() {
        if (loggedInUser != null) {
            tvAddressUsername.setText(String.format("%s %s", loggedInUser.first_name, loggedInUser.last_name));
        }
        tvTableNumber.setText(String.format("Table #%s", tableNumber));
        // One guest or fewer, including 0 from a missing argument, uses the singular label.
        if (totalGuests > 1) {
            tvNumberOfGuests.setText(String.format("%d Guests", totalGuests));
        } else {
            tvNumberOfGuests.setText(String.format("%d Guest", totalGuests));
        }

        // The two fixed tip buttons show the currency symbol followed by 1.00 and 2.00, matching
        // the amounts set in the gratuity listener.
        rb1.setText(String.format("%s1.00", currency));
        rb2.setText(String.format("%s2.00", currency));
    }

    private void firstMethod() {
        // A Handler with no arguments uses the current thread's looper. Called from onCreateView,
        // the check runs on the main thread 100 ms later, after initViews has set loggedInUser.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loggedInUser == null) {
                    // A signed-out user goes to the sign-in screen and the host activity is
                    // closed, so no restaurant data is loaded.
                    startActivity(new Intent(getActivity(), AuthActivity.class));
                    getActivity().finish();
                } else {
                    fetchDineInRestaurant();
                }
            }
        }, 100);
    }


    /**
     * Loads the restaurant for qrCode behind a loading overlay. On success the menu chain and the
     * offer request start side by side. On error restaurant stays null and nothing further loads,
     * although the data layout is still shown.
     */
    private void fetchDineInRestaurant() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                llLoading.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            });
        }
        AndroidNetworking.get(ApiEndPoints.business_restaurant_detail_dinein)
                .addQueryParameter("qr_code", qrCode)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        restaurant = new Gson().fromJson(response.toString(), BusinessRestaurant.class);
                        // The two requests run independently, so offers can arrive after the first
                        // totals. ApplyOfferAsync skips any offer list that is still null.
                        fetchDineInCategoryAndMenus();
                        fetchOffers();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                llLoading.setVisibility(View.GONE);
                                llData.setVisibility(View.VISIBLE);
                            });
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                llLoading.setVisibility(View.GONE);
                                llData.setVisibility(View.VISIBLE);
                            });
                        }

                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });

    }

    /**
     * Fills each offer list on restaurant from its JSON array. getJSONArray throws when a key is
     * missing, which stops at that key and leaves the lists after it as they were.
     */
    private void fetchOffers() {
        ApiUtils.getRestaurantOffers(String.valueOf(restaurant.id)).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Type multiple_price_offers_type = new TypeToken<List<MultiplePriceOffer>>() {
                }.getType();
                Type day_offers_type = new TypeToken<List<DayOffer>>() {
                }.getType();
                Type day_product_offers_type = new TypeToken<List<DayProductOffer>>() {
                }.getType();
                Type day_price_offers_type = new TypeToken<List<DayPriceOffer>>() {
                }.getType();
                Type offers_type = new TypeToken<List<Offer>>() {
                }.getType();
                Type price_offers_type = new TypeToken<List<PriceOffer>>() {
                }.getType();
                Type user_vouchers_type = new TypeToken<List<RestaurantVoucher>>() {
                }.getType();
                Type res_vouchers_type = new TypeToken<List<RestaurantVoucher>>() {
                }.getType();
                Type offer_text_type = new TypeToken<List<OfferText>>() {
                }.getType();
                Type product_offers_type = new TypeToken<List<ProductOffer>>() {
                }.getType();

                try {
                    restaurant.multiple_price_offers = new Gson().fromJson(response.getJSONArray("multiple_price_offers").toString(), multiple_price_offers_type);
                    restaurant.day_offers = new Gson().fromJson(response.getJSONArray("day_offers").toString(), day_offers_type);
                    restaurant.day_product_offers = new Gson().fromJson(response.getJSONArray("day_product_offers").toString(), day_product_offers_type);
                    restaurant.day_price_offers = new Gson().fromJson(response.getJSONArray("day_price_offers").toString(), day_price_offers_type);
                    restaurant.offers = new Gson().fromJson(response.getJSONArray("offers").toString(), offers_type);
                    restaurant.product_offers = new Gson().fromJson(response.getJSONArray("product_offers").toString(), product_offers_type);
                    restaurant.price_offers = new Gson().fromJson(response.getJSONArray("price_offers").toString(), price_offers_type);
                    restaurant.user_vouchers = new Gson().fromJson(response.getJSONArray("user_vouchers").toString(), user_vouchers_type);
                    restaurant.restaurant_vouchers = new Gson().fromJson(response.getJSONArray("restaurant_vouchers").toString(), res_vouchers_type);
                    restaurant.offer_text = new Gson().fromJson(response.getJSONArray("offer_text").toString(), offer_text_type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
            }
        });
    }


    /**
     * Loads the full menu, adds its categories to restaurant.restaurant_menus and flattens every
     * category's items into restaurant_menu. A parsing exception is only printed, and the open
     * check still runs on the UI thread.
     */
    private void fetchCategoryAndMenus() {
        ApiUtils.getRestaurantMenuDetails("1", String.valueOf(restaurant.id), "1").getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                Type type = new TypeToken<List<MenuItemNew>>() {
                }.getType();
                ArrayList<MenuItemNew> menuItems = new ArrayList<>(new Gson().fromJson(response.toString(), type));
                restaurant_menu.clear();
                try {
                    // addAll appends to the restaurant's category list. restaurant_menu is cleared
                    // first and rebuilt from the whole list, so it mirrors every category loaded
                    // so far.
                    restaurant.restaurant_menus.addAll(menuItems);
                    for (MenuItemNew categoryMenuItem : restaurant.restaurant_menus) {
                        for (Menu menuItem : categoryMenuItem.menu) {
                            restaurant_menu.add(menuItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkIsDineinOpenAndContinue();
                        }
                    });
                }
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
            }
        });
    }

    private void fetchDineInCategoryAndMenus() {
        // Asks for the dine-in menu of MyApp.RESTAURANT_ID rather than the id of the restaurant
        // just loaded.
        ApiUtils.getRestaurantDineInMenuDetails("1", MyApp.RESTAURANT_ID, "1").getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                Type type = new TypeToken<List<MenuItemNew>>() {
                }.getType();
                ArrayList<MenuItemNew> menuItems = new ArrayList<>(new Gson().fromJson(response.toString(), type));
                restaurant_dinein_menu.clear();
                try {
                    restaurant.dinein_restaurant_menus.addAll(menuItems);
                    for (MenuItemNew categoryMenuItem : restaurant.dinein_restaurant_menus) {
                        for (Menu menuItem : categoryMenuItem.menu) {
                            restaurant_dinein_menu.add(menuItem);
                        }
                    }
                    // The full menu is requested only after the dine-in menu has been flattened
                    // without an exception, so a failure here stops the chain before the checkout
                    // is set up.
                    fetchCategoryAndMenus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
            }
        });
    }

    private void checkIsDineinOpenAndContinue() {
        // When dine-in is off, the screen keeps its data layout but the cart and totals are never
        // set up.
        if (restaurant.dine_in) {
            continueCheckoutScreen();
        }
    }

    private void continueCheckoutScreen() {
        // setUpAdapters also calls fetchCartSummary on its worker thread, so two recalculation
        // passes start from here. displayPaymentMethod runs last because it needs
        // restaurant.payment_methods.
        setUpAdapters(true);
        setDynamicVisibility();
        fetchCartSummary();
        displayPaymentMethod();
    }


    /**
     * Sends the typed code with the business id, an empty second argument and the restaurant id. A
     * parsed voucher goes through validateVoucher(true), which shows the result as a toast. Both
     * success and error close the progress dialog and empty the field.
     */
    private void applyPromocode() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                progressDialog.show();
                CommonFunctions.hideKeyboard(getActivity(), etPromocode);
            });
        }
        ApiUtils.applyDineinPromoCode(restaurant.business.id, "", String.valueOf(restaurant.id), etPromocode.getText().toString()).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                appliedVoucher = new Gson()
                        .fromJson(response.toString(), RestaurantVoucher.class);
                validateVoucher(true);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        etPromocode.setText("");
                        progressDialog.dismiss();
                    });
                }
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                LogUtils.e("APPLY PROMO ANERROR");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                        etPromocode.setText("");
                    });
                }
            }
        });
    }

    /**
     * Swaps the data and loading layouts for the empty-cart view. It is posted to the UI thread
     * because setUpAdapters calls it from a worker thread.
     */
    private void showEmptyCartUi() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                llData.setVisibility(View.GONE);
                llLoading.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            });
        }
    }

    private void setDynamicVisibility() {
        // The charity row appears only when the site charity amount is above zero; it is labelled
        // with the amount and the site's message.
        if (myApp.getMyPreferences().getSiteSettings().charity_amount > 0) {
            tvCharityAmount.setText(currency + MyApp.df.format(myApp.getMyPreferences().getSiteSettings().charity_amount));
            cbCharity.setText(myApp.getMyPreferences().getSiteSettings().charity_message);
            llCharity.setVisibility(View.VISIBLE);
        } else {
            llCharity.setVisibility(View.GONE);
        }

        // The tip row follows the restaurant's gratuity flag.
        if (restaurant.gratuity) {
            llTip.setVisibility(View.VISIBLE);
        } else {
            llTip.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stored default payment method when the restaurant allows it for dine-in, and
     * otherwise a prompt to pick one. The first allowed match returns at once. Every non-matching
     * entry shows the prompt but the loop goes on, so a later cod, stripe or paypal entry can
     * still replace it.
     */
    private void displayPaymentMethod() {
        Glide.with(getActivity()).load(restaurant.restaurant_logo).placeholder(R.drawable.restaurant_logo_placeholder).error(R.drawable.restaurant_logo_placeholder).into(ivRestaurantLogo);
        paymentMethod = myApp.getMyPreferences().getDefaultPaymentMethod();
        if (paymentMethod != null) {
            // Wallet and credit defaults are shown only when wallet_payment is set and
            // dinein_wallet_payment is "yes". Other defaults fall through to the prompt and then
            // to the loop below.
            if (!Validators.isNullOrEmpty(restaurant.wallet_payment)) {
                if (restaurant.dinein_wallet_payment.equalsIgnoreCase("yes")) {
                    if (paymentMethod.type.equalsIgnoreCase("wallet") || (restaurant.dinein_wallet_payment.equalsIgnoreCase("yes") && paymentMethod.type.equalsIgnoreCase("credit"))) {
                        displayDefaultPayment();
                        return;
                    }
                }
                displaySelectPaymentMethod();
            }

            for (PaymentMethod methods : restaurant.payment_methods) {
                if (methods.payment_method_name.equalsIgnoreCase("cod")) {
                    // An entry counts as enabled when its dinein_android_status is "y".
                    if (methods.dinein_android_status.equalsIgnoreCase("y")) {
                        if (paymentMethod.type.equalsIgnoreCase("cod")) {
                            displayDefaultPayment();
                            return;
                        }
                    }
                    displaySelectPaymentMethod();
                } else if (methods.payment_method_name.equalsIgnoreCase("stripe")) {
                    if (methods.dinein_android_status.equalsIgnoreCase("y")) {
                        if (paymentMethod.type.equalsIgnoreCase("stripe")) {
                            displayDefaultPayment();
                            return;
                        }
                    }
                    displaySelectPaymentMethod();
                } else if (methods.payment_method_name.equalsIgnoreCase("paypal")) {
                    if (methods.dinein_android_status.equalsIgnoreCase("y")) {
                        if (paymentMethod.type.equalsIgnoreCase("paypal")) {
                            displayDefaultPayment();
                            return;
                        }
                    }
                    displaySelectPaymentMethod();
                }
            }

        } else {
            displaySelectPaymentMethod();
        }
    }

    /**
     * Clears the method text and icon and shows the prompt as a hint.
     */
    private void displaySelectPaymentMethod() {
        ivPaymentMethod.setVisibility(View.GONE);
        tvPaymentMethodName.setText(null);
        tvPaymentMethodName.setHint("Please select payment method");
    }

    /**
     * myApp.paymentMethodLogo returns -1 when the method has no logo, in which case the icon is
     * hidden.
     */
    private void displayDefaultPayment() {
        ivPaymentMethod.setVisibility(View.VISIBLE);
        tvPaymentMethodName.setHint(null);
        int logo = myApp.paymentMethodLogo(paymentMethod);
        if (logo != -1) {
            ivPaymentMethod.setImageResource(logo);
            ivPaymentMethod.setVisibility(View.VISIBLE);
        } else {
            ivPaymentMethod.setVisibility(View.GONE);
        }
        tvPaymentMethodName.setText(paymentMethod.title);
    }


    /**
     * Reloads the stored rows on a worker thread. Free offer rows and suggestions are dropped with
     * the clear and come back when the recalculation started by fetchCartSummary adds them again.
     * The adapter is notified from the UI thread once feed has been refilled.
     */
    private void setUpAdapters(boolean showLoader) {
        llData.setVisibility(View.VISIBLE);
        new Thread(() -> {
            feed.clear();
            cartItems.clear();
            orderItemAddons.clear();
            orderItemIngredients.clear();

            cartItems.addAll(myApp.getAppDatabase().dineinCartItemDao().getAll());
            LogUtils.e("orderitem" + new Gson().toJson(dineinOrderItems));
            // An empty cart switches to the empty view, but the summary still runs below.
            if (cartItems.size() == 0) {
                showEmptyCartUi();
            } else {
                feed.addAll(cartItems);
            }

            // Starts the totals pass after feed holds the stored rows, since the offer tasks and
            // suggestions add to that list.
            fetchCartSummary();


            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animationCartItemLoading.setVisibility(View.GONE);
                        cartBasketItemsAdapter.notifyDataSetChanged();
                    }
                });
            }

        }).start();

    }


    /**
     * Maps the stored rows to Cart entries with string fields; the instruction goes to
     * menu_description and the add-on name to subaddons_name. An empty cart leaves cartArray
     * empty.
     */
    private void setUpCartArray() {
        cartArray.clear();
        if (cartItems != null && cartItems.size() > 0) {
            for (DineinCartItem item : cartItems) {
                Cart cart = new Cart();
                cart.restaurant_id = String.valueOf(item.res_id);
                cart.menu_id = String.valueOf(item.menu_id);
                cart.menu_name = item.menu_name;
                cart.menu_price = String.valueOf(item.Menu_price);
                cart.total_price = String.valueOf(item.Total);
                cart.quantity = String.valueOf(item.quantity);
                cart.menu_description = item.instruction;
                cart.subaddons_name = item.Addon_name;
                cartArray.add(cart);
            }
            LogUtils.e("dine in cartArray:" + new Gson().toJson(cartArray));
        }
    }

    /**
     * Chooses at most one offer per run in a fixed order: multiple price offers, day offers, day
     * product offers, day price offers, general offers, product offers and price offers. Each
     * branch that applies returns at once. The result is left in cartOffer, offerAmount,
     * offerPercentage, freeItems and the offer flags, and the callback runs on the UI thread
     * afterwards.
     */
    private class ApplyOfferAsync extends AsyncTask<String, String, String> {

        Callable<Void> nextThing;

        public ApplyOfferAsync(Callable<Void> callable) {
            this.nextThing = callable;
        }

        @Override
        protected String doInBackground(String... strings) {
            // cartOffer is zeroed at the start of every run, so an offer that no longer qualifies
            // stops counting.
            cartOffer = 0.0f;
            // Free rows from the previous run are removed from feed so that the callback does not
            // add them twice.
            if (offerApplied) {
                freeItems.clear();
                Iterator<Object> iterator = feed.iterator();
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    if (object instanceof DineinCartItem) {
                        if (((DineinCartItem) object).Addon_name.equalsIgnoreCase("offer")) {
                            iterator.remove();
                        }
                    }
                }
                offerApplied = false;
            }

            // The day name uses the device's default locale and is compared with each offer's day
            // text. time is today at midnight, made by formatting and parsing the date, so date
            // ranges are compared by whole days and an offer ending today still counts.
            SimpleDateFormat sdf_day = new SimpleDateFormat("EEEE");
            String day_name = sdf_day.format(new Date());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date time = null;
            try {
                time = sdf.parse(sdf.format(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //Price offer promotion

            if (restaurant.multiple_price_offers != null && restaurant.multiple_price_offers.size() > 0) {
                // Only the first multiple price offer with dinein_type is considered, since both
                // of its branches return. The test is strictly greater: with purchase_price 25, a
                // subtotal of 25.00 shows the spend message while 25.01 makes the products
                // claimable.
                multiplePriceOfferApplied = false;
                for (MultiplePriceOffer priceOffer : restaurant.multiple_price_offers) {
                    if (priceOffer.dinein_type) {
                        if (cartSubtotal > priceOffer.purchase_price) {
                            offerApplied = true;
                            multiplePriceOfferApplied = true;
                            multiplPriceOfferApplicable = false;
                            // The stored object is kept when the id is unchanged, because the
                            // user's picks live in its products' checked and quantity fields.
                            if (appliedPriceOffer == null) {
                                appliedPriceOffer = priceOffer;
                            } else {
                                if (!appliedPriceOffer.id.equalsIgnoreCase(priceOffer.id)) {
                                    appliedPriceOffer = priceOffer;
                                }
                            }

                            // Enables the selector row so the user can pick products. View changes
                            // are posted because this method runs on a worker thread.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivSelectProducts.setVisibility(View.VISIBLE);
                                        llSelectProducts.setVisibility(View.VISIBLE);
                                        tvSelectProducts.setText("Claim free product(s)");
                                        llSelectProducts.setEnabled(true);
                                    }
                                });
                            }

                            offerAmount = 0.0f;
                            offerPercentage = 0.0f;
                            cartOffer = 0f;


                            // Only picked products with a quantity above zero become free rows.
                            // They carry the product name and quantity, with menu_id and id set to
                            // 0 and zero prices.
                            for (OfferProduct product : appliedPriceOffer.getProducts()) {
                                if (product.checked) {
                                    if (product.quantity > 0) {
                                        DineinCartItem freeItem = new DineinCartItem();
                                        freeItem.Menu_price = 0.0f;
                                        freeItem.menu_id = 0;
                                        freeItem.id = 0;
                                        freeItem.menu_name = product.name;
                                        freeItem.menu_size = "";
                                        freeItem.res_id = restaurant.id;
                                        freeItem.menu_type = "";
                                        freeItem.quantity = product.quantity;
                                        freeItem.Addon_name = "Offer";
                                        freeItem.Addon_price = 0f;
                                        freeItem.Total = 0f;
                                        freeItems.add(freeItem);
                                    }
                                }
                            }
                            return null;
                        } else {
                            // Below the threshold the offer still counts as applied but not
                            // claimable. The row shows how much to spend and stays disabled, and
                            // no free rows are made.
                            offerApplied = true;
                            multiplePriceOfferApplied = true;
                            multiplPriceOfferApplicable = true;
                            moveToNext = false;

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        llSelectProducts.setVisibility(View.VISIBLE);
                                        ivSelectProducts.setVisibility(View.INVISIBLE);
                                        tvSelectProducts.setText(String.format("Spend %s%s to claim free product(s)", myApp.getCurrencySymbol(), MyApp.df.format(priceOffer.purchase_price)));
                                        llSelectProducts.setEnabled(false);
                                    }
                                });
                            }
                            return null;
                        }
                    }
                }
            }
            // No multiple price offer applies, so its selection is dropped and the selector row is
            // hidden.
            multiplePriceOfferApplied = false;
            appliedPriceOffer = null;
            llSelectProducts.setVisibility(View.GONE);
            llSelectProducts.setEnabled(false);

            // In each offer list below, the scan stops at the first offer that is not for today,
            // is inactive or is out of its date range; matching offers that are not met are skipped
            if (restaurant.day_offers != null) {
                // Day type "1" is a percentage: a subtotal of 30 with offer_amount 10 gives
                // cartOffer 30 * 10 / 100 = 3. Any other type is a flat amount. The subtotal must
                // be at least purchase_price and the offer must be marked for dine-in.
                for (DayOffer day_offer : restaurant.day_offers) {
                    if (!day_name.equalsIgnoreCase(day_offer.day) || !day_offer.status) {
                        break;
                    }
                    StringBuilder subText = new StringBuilder();
                    subText.append("Earn ");
                    if (day_offer.day_offer_type.equalsIgnoreCase("1")) {
                        subText.append(day_offer.offer_amount);
                        subText.append("%");
                    } else {
                        subText.append("Flat ");
                        subText.append(myApp.getCurrencySymbol());
                        subText.append(day_offer.offer_amount);
                    }
                    subText.append(" OFF on your next purchase");
                    if (cartSubtotal >= day_offer.purchase_price && day_offer.dinein_type) {
                        offerApplied = true;
                        if (day_offer.day_offer_type.equalsIgnoreCase("1")) {
                            cartOffer = cartSubtotal * day_offer.offer_amount / 100;
                            offerPercentage = day_offer.offer_amount;
                        } else {
                            cartOffer = day_offer.offer_amount;
                            offerAmount = day_offer.offer_amount;
                        }
                        return null;
                    }
                }
            }

            if (restaurant.day_product_offers != null) {
                // Gives offer_qty free units of the offer_id item when the cart holds at least
                // product_qty of menu_id. With product_qty 2 and offer_qty 1, two units of the
                // bought item add one free row. The free row uses the first variant of the free
                // menu item; when that item or its variants are missing, no row is added but the
                // scan still ends.
                for (DayProductOffer day_product_offer : restaurant.day_product_offers) {
                    if (!day_name.equalsIgnoreCase(day_product_offer.day_product) || !day_product_offer.status) {
                        break;
                    }
                    StringBuilder headerText = new StringBuilder();
                    StringBuilder subText = new StringBuilder();
                    headerText.append("Get ").append(day_product_offer.offer_qty)
                            .append(" FREE ").append(findMenuItemById(day_product_offer.offer_id).menu_name);
                    subText.append("Offer applicable on minimum purchase of ").append(day_product_offer.product_qty)
                            .append(" ").append(findMenuItemById(day_product_offer.menu_id).menu_name);

                    Menu freeMenu = findMenuItemById(day_product_offer.offer_id);
                    DineinCartItem productMenuItem = findDineInItemByMenuId(day_product_offer.menu_id);
                    if (productMenuItem != null) {
                        if (productMenuItem.quantity >= day_product_offer.product_qty && day_product_offer.dinein_type) {
                            if (freeMenu != null && freeMenu.variants != null && freeMenu.variants.size() > 0) {
                                Variant variant = freeMenu.variants.get(0);
                                DineinCartItem freeItem = new DineinCartItem();
                                freeItem.Menu_price = 0.0f;
                                freeItem.menu_id = variant.menu_id;
                                freeItem.id = variant.id;
                                freeItem.menu_name = freeMenu.menu_name;
                                freeItem.menu_size = variant.sub_name;
                                freeItem.res_id = freeMenu.restaurant_id;
                                freeItem.menu_type = freeMenu.menu_type;
                                freeItem.quantity = day_product_offer.offer_qty;
                                freeItem.Addon_name = "Offer";
                                freeItem.Addon_price = 0f;
                                freeItem.Total = 0f;
                                freeItems.add(freeItem);
                                offerApplied = true;
                                offerAmount = 0.0f;
                                offerPercentage = 0.0f;
                                cartOffer = 0f;
                            }
                            return null;
                        }
                    }
                }
            }

            if (restaurant.day_price_offers != null) {
                // Gives offer_qty free units when the subtotal reaches purchase_price, using the
                // first variant of the free item in the same way.
                for (DayPriceOffer day_price_offer : restaurant.day_price_offers) {
                    if (!day_name.equalsIgnoreCase(day_price_offer.day) || !day_price_offer.status) {
                        break;
                    }
                    StringBuilder headerText = new StringBuilder();
                    StringBuilder subText = new StringBuilder();
                    headerText.append("Get ").append(day_price_offer.offer_qty)
                            .append(" FREE ").append(findMenuItemById(day_price_offer.offer_id).menu_name);
                    subText.append("Offer applicable on minimum purchase of ")
                            .append(myApp.getCurrencySymbol()).append(MyApp.df.format(day_price_offer.purchase_price));

                    Menu freeMenu = findMenuItemById(day_price_offer.offer_id);
                    if (cartSubtotal >= day_price_offer.purchase_price && day_price_offer.dinein_type) {
                        if (freeMenu != null && freeMenu.variants != null && freeMenu.variants.size() > 0) {
                            Variant variant = freeMenu.variants.get(0);
                            DineinCartItem freeItem = new DineinCartItem();
                            freeItem.Menu_price = 0.0f;
                            freeItem.menu_id = variant.menu_id;
                            freeItem.id = variant.id;
                            freeItem.menu_name = freeMenu.menu_name;
                            freeItem.menu_size = variant.sub_name;
                            freeItem.res_id = freeMenu.restaurant_id;
                            freeItem.menu_type = freeMenu.menu_type;
                            freeItem.quantity = day_price_offer.offer_qty;
                            freeItem.Addon_name = "Offer";
                            freeItem.Addon_price = 0f;
                            freeItem.Total = 0f;
                            freeItems.add(freeItem);
                            offerAmount = 0.0f;
                            offerPercentage = 0.0f;
                            cartOffer = 0f;
                            offerApplied = true;
                        }
                        return null;
                    }
                }
            }

            if (restaurant.offers != null) {
                // A first-time user is matched on the first-user percentage and minimum, and
                // everyone else on the normal ones. With normal_percentage 10 and a subtotal of
                // 50, cartOffer is 50 * (10 / 100) = 5.
                for (Offer offer : restaurant.offers) {
                    Date startDate = null;
                    Date toDate = null;
                    try {
                        startDate = sdf.parse(offer.offer_from);
                        toDate = sdf.parse(offer.offer_to);
                        // A date that fails to parse skips both range checks, and the offer is
                        // still evaluated.
                        if (time.after(toDate)) {
                            break;
                        }
                        if (time.before(startDate)) {
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    StringBuilder headerText = new StringBuilder();
                    StringBuilder subText = new StringBuilder();
                    if (loggedInUser.first_user != null && loggedInUser.first_user.equalsIgnoreCase("yes")) {
                        if (offer.first_user.equalsIgnoreCase("y")) {
                            headerText.append("Get ").append(MyApp.df.format(offer.free_percentage)).append("%")
                                    .append(" OFF ").append(" on your next purchase");
                            subText.append("Offer applicable on minimum purchase of ")
                                    .append(myApp.getCurrencySymbol()).append(MyApp.df.format(offer.free_price));
                            if (cartSubtotal >= offer.free_price && offer.dinein_type) {
                                cartOffer = cartSubtotal * (offer.free_percentage / 100);
                                offerPercentage = offer.free_percentage;
                                offerAmount = 0f;
                                offerApplied = true;
                                return null;
                            }
                        }
                    } else {
                        if (offer.normal.equalsIgnoreCase("y")) {
                            headerText.append("Get ").append(MyApp.df.format(offer.normal_percentage)).append("%")
                                    .append(" OFF ").append(" on your next purchase");
                            subText.append("Offer applicable on minimum purchase of ")
                                    .append(myApp.getCurrencySymbol()).append(MyApp.df.format(offer.normal_price));
                            if (cartSubtotal >= offer.normal_price && offer.dinein_type) {
                                offerApplied = true;
                                cartOffer = cartSubtotal * (offer.normal_percentage / 100);
                                offerPercentage = offer.free_percentage;
                                offerAmount = 0f;
                                return null;
                            }
                        }
                    }
                }
            }

            if (restaurant.product_offers != null) {
                // Same buy-to-get-free rule as the day product offers, limited to the offer's date
                // range and active status.
                for (ProductOffer productOffer : restaurant.product_offers) {
                    Date startDate = null;
                    Date toDate = null;
                    try {
                        startDate = sdf.parse(productOffer.offer_from);
                        toDate = sdf.parse(productOffer.offer_to);
                        if (time.after(toDate)) {
                            break;
                        }
                        if (time.before(startDate)) {
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (!productOffer.status) {
                        break;
                    }
                    StringBuilder headerText = new StringBuilder();
                    StringBuilder subText = new StringBuilder();
                    headerText.append("Get ").append(productOffer.offer_qty)
                            .append(" FREE ").append(findMenuItemById(productOffer.offer_id).menu_name);
                    subText.append("Offer applicable on minimum purchase of ").append(productOffer.product_qty)
                            .append(" ").append(findMenuItemById(productOffer.menu_id).menu_name);

                    Menu freeMenu = findMenuItemById(productOffer.offer_id);
                    DineinCartItem productMenuItem = findDineInItemByMenuId(productOffer.menu_id);
                    if (productMenuItem != null) {
                        if (productMenuItem.quantity >= productOffer.product_qty && productOffer.dinein_type) {
                            if (freeMenu != null && freeMenu.variants != null && freeMenu.variants.size() > 0) {
                                Variant variant = freeMenu.variants.get(0);
                                DineinCartItem freeItem = new DineinCartItem();
                                freeItem.Menu_price = 0.0f;
                                freeItem.menu_id = variant.menu_id;
                                freeItem.id = variant.id;
                                freeItem.menu_name = freeMenu.menu_name;
                                freeItem.menu_size = variant.sub_name;
                                freeItem.res_id = freeMenu.restaurant_id;
                                freeItem.menu_type = freeMenu.menu_type;
                                freeItem.quantity = productOffer.offer_qty;
                                freeItem.Addon_name = "Offer";
                                freeItem.Addon_price = 0f;
                                freeItem.Total = 0f;
                                freeItems.add(freeItem);
                                cartOffer = 0f;
                                offerAmount = 0.0f;
                                offerPercentage = 0.0f;
                                offerApplied = true;
                            }
                            return null;
                        }
                    }
                }
            }

            if (restaurant.price_offers != null) {
                // Same spend-to-get-free rule as the day price offers, limited to the offer's date
                // range and active status.
                for (PriceOffer priceOffer : restaurant.price_offers) {
                    Date startDate = null;
                    Date toDate = null;
                    try {
                        startDate = sdf.parse(priceOffer.offer_from);
                        toDate = sdf.parse(priceOffer.offer_to);
                        if (time.after(toDate)) {
                            break;
                        }
                        if (time.before(startDate)) {
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (!priceOffer.status) {
                        break;
                    }
                    StringBuilder headerText = new StringBuilder();
                    StringBuilder subText = new StringBuilder();
                    headerText.append("Get ").append(priceOffer.offer_qty)
                            .append(" FREE ").append(findMenuItemById(priceOffer.offer_id).menu_name);
                    subText.append("Offer applicable on minimum purchase of ")
                            .append(myApp.getCurrencySymbol()).append(MyApp.df.format(priceOffer.purchase_price));

                    Menu freeMenu = findMenuItemById(priceOffer.offer_id);
                    if (cartSubtotal >= priceOffer.purchase_price && priceOffer.dinein_type) {
                        if (freeMenu != null && freeMenu.variants != null && freeMenu.variants.size() > 0) {
                            Variant variant = freeMenu.variants.get(0);
                            DineinCartItem freeItem = new DineinCartItem();
                            freeItem.Menu_price = 0.0f;
                            freeItem.menu_id = variant.menu_id;
                            freeItem.id = variant.id;
                            freeItem.menu_name = freeMenu.menu_name;
                            freeItem.menu_size = variant.sub_name;
                            freeItem.res_id = freeMenu.restaurant_id;
                            freeItem.menu_type = freeMenu.menu_type;
                            freeItem.quantity = priceOffer.offer_qty;
                            freeItem.Addon_name = "Offer";
                            freeItem.Addon_price = 0f;
                            freeItem.Total = 0f;
                            freeItems.add(freeItem);
                            cartOffer = 0f;
                            offerAmount = 0.0f;
                            offerPercentage = 0.0f;
                            offerApplied = true;
                        }
                        return null;
                    }
                }
            }

            // Reached when no offer applies; offerApplied stays false from the reset at the start.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the UI thread, so the callback can update views and the
            // adapter. Exceptions it throws are printed and not passed on.
            super.onPostExecute(s);
            if (nextThing != null) {
                try {
                    nextThing.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Used when a voucher is applied: it clears freeItems, removes the free Offer rows from feed
     * and sets offerApplied to false before its callback runs.
     */
    private class RemoveFreeItemAsync extends AsyncTask<String, String, String> {

        Callable<Void> nextThing;

        public RemoveFreeItemAsync(Callable<Void> callable) {
            this.nextThing = callable;
        }

        @Override
        protected String doInBackground(String... strings) {
            freeItems.clear();
            Iterator<Object> iterator = feed.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                if (object instanceof DineinCartItem) {
                    if (((DineinCartItem) object).Addon_name.equalsIgnoreCase("offer")) {
                        iterator.remove();
                    }
                }
            }
            offerApplied = false;
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (nextThing != null) {
                try {
                    nextThing.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a suggested item using its first variant, on a worker thread. The stored price is the
     * variant price minus getProductPercentage percent of it: 10.00 at 20 gives 2.00 off and a
     * price of 8.00. A matching row gets one more unit instead. An item without variants is not
     * stored.
     */
    private void addItemToCart(Menu menuItem, int position) {
        new Thread(() -> {
            String menuSize = null;
            float additionalPrice = 0f;
            Variant variant;
            if (menuItem.variants != null && menuItem.variants.size() > 0) {
                menuSize = menuItem.variants.get(0).sub_name;
                additionalPrice = menuItem.variants.get(0).orginal_price * menuItem.getProductPercentage() / 100;
            }

            // The lookup key is the menu id plus the first variant's size; menuSize stays null
            // when there are no variants.
            DineinCartItem cartItem = myApp.getAppDatabase().dineinCartItemDao().getCartMenuItem(menuItem.id, menuSize);
            if (cartItem == null) {
                //Add item to cart if not exists already
                cartItem = new DineinCartItem();
                if (menuItem.variants != null && menuItem.variants.size() > 0) {
                    variant = menuItem.variants.get(0);
                    cartItem.quantity = 1;
                    cartItem.Menu_price = (variant.orginal_price - additionalPrice);
                    cartItem.menu_id = variant.menu_id;
                    cartItem.id = variant.id;
                    cartItem.menu_name = menuItem.menu_name;
                    cartItem.menu_size = variant.sub_name;
                    cartItem.res_id = menuItem.restaurant_id;
                    cartItem.menu_type = menuItem.menu_type;
                    cartItem.Addon_name = "";
                    cartItem.Addon_price = 0f;
                    // Total is quantity * (price + add-on price), so one unit at 8.00 with no
                    // add-on gives 8.00.
                    cartItem.Total = (cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price));
                    myApp.getAppDatabase().dineinCartItemDao().insertAll(cartItem);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A new row has to appear in the list, so the rows are reloaded.
                                // An updated row only needs the totals refreshed below.
                                setUpAdapters(false);
                            }
                        });
                    }
                }
            } else {
                if (menuItem.variants != null && menuItem.variants.size() > 0) {
                    variant = menuItem.variants.get(0);
                    int quantity = cartItem.quantity + 1;
                    cartItem.quantity = quantity;
                    cartItem.Menu_price = (variant.orginal_price - additionalPrice);
                    cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price);
                    myApp.getAppDatabase().dineinCartItemDao().update(cartItem);
                }
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchCartSummary();
                    }
                });
            }

        }).start();
    }


    /**
     * Adds one unit on a worker thread. The adapter's own row object is updated and saved:
     * quantity 2 at 8.00 plus 1.50 add-on becomes 3 and a total of 28.50. When the stored row is
     * gone, the list row at position is removed and an empty list switches to the empty view.
     */
    private void incrementQuantity(int position, Object object) {
        DineinCartItem item = (DineinCartItem) object;
        new Thread(() -> {
            boolean removeFromCart = false;
            // The database is checked first, because the row may have been deleted while this list
            // was on screen.
            DineinCartItem cartItem = MyApp.getInstance().getAppDatabase().dineinCartItemDao().getDineinCartItem(item.dineInCartItemId);
            if (cartItem == null) {
                removeFromCart = true;
                ToastUtils.makeToast(getActivity(), "Item already removed");
            } else {
                int quantity = item.quantity + 1;
                item.quantity = quantity;
                item.Total = (item.quantity * (item.Menu_price + item.Addon_price));
                MyApp.getInstance().getAppDatabase().dineinCartItemDao().update(item);
            }
            boolean finalRemoveFromCart = removeFromCart;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalRemoveFromCart) {
                            feed.remove(position);
                            cartBasketItemsAdapter.notifyItemRemoved(position);
                            if (feed.size() == 0) {
                                ToastUtils.makeToast(getActivity(), "Cart is empty");
                                showEmptyCartUi();
                            }
                        }
                        fetchCartSummary();
                    }
                });
            }
        }).start();
    }

    /**
     * Removes one unit on a worker thread. At a quantity of 1 or less the row is deleted, and the
     * list is then rebuilt through setUpAdapters rather than removed by position. Higher
     * quantities are decremented and their total recomputed in the same way as incrementQuantity.
     */
    private void decrementQuantity(int position, Object object) {
        DineinCartItem item = (DineinCartItem) object;
        new Thread(() -> {
            boolean removeFromCart = false;
            DineinCartItem cartItem = MyApp.getInstance().getAppDatabase().dineinCartItemDao().getDineinCartItem(item.dineInCartItemId);
            if (cartItem == null) {
                removeFromCart = true;
                ToastUtils.makeToast(getActivity(), "Item already removed");
            } else {
                if (item.quantity <= 1) {
                    MyApp.getInstance().getAppDatabase().dineinCartItemDao().delete(item);
                    removeFromCart = true;
                    ToastUtils.makeToast(getActivity(), "Item removed");
                } else {
                    int quantity = item.quantity - 1;
                    item.quantity = quantity;
                    item.Total = (item.quantity * (item.Menu_price + item.Addon_price));
                    MyApp.getInstance().getAppDatabase().dineinCartItemDao().update(item);
                }
            }
            boolean finalRemoveFromCart = removeFromCart;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalRemoveFromCart) {

                            setUpAdapters(false);
                        }
                        fetchCartSummary();
                    }
                });
            }
        }).start();
    }

    private CartSummary cartSummary;

    /**
     * Reads the database totals on a worker thread and sets cartSubtotal from them.
     * validateVoucher then checks the voucher against the new subtotal and starts the rest of the
     * recalculation chain.
     */
    private void fetchCartSummary() {
        new Thread(() -> {
            cartSummary = myApp.getAppDatabase().dineinCartItemDao().getCartSummary();
            cartSubtotal = cartSummary.total;
            validateVoucher(false);
            LogUtils.e("fetch cart summary!!");
        }).start();
    }

    /**
     * The amount the applied voucher takes off. getCartTotal subtracts it, and it is sent to
     * payment as voucher_amount.
     */
    private float voucherDiscount = 0f;

    /**
     * Checks appliedVoucher against the current subtotal and sets voucherDiscount. When there is
     * no voucher it clears the discount and recalculates. showToast is true only when the user has
     * just applied a code.
     */
    private void validateVoucher(boolean showToast) {
        String message = "";
        if (appliedVoucher != null) {
            voucherDiscount = 0f;
            // The voucher must be for dine-in ("true" or "1") and the subtotal must reach its
            // minimum_value; a minimum of 15 accepts a 15.00 subtotal.
            if (appliedVoucher.dinein_type.equalsIgnoreCase("true") || appliedVoucher.dinein_type.equalsIgnoreCase("1")) {
                if (appliedVoucher.minimum_value <= cartSubtotal) {
                    if (appliedVoucher.offer_mode.equalsIgnoreCase("price")) {
                        voucherApplied = true;
                        voucherDiscount = appliedVoucher.offer_value;
                        message = "Promo code applied successfully";
                        updateCartTotal();
                    } else if (appliedVoucher.offer_mode.equalsIgnoreCase("percentage")) {
                        voucherApplied = true;
                        // A percentage is taken from cartTotal as last computed, which does not
                        // include the voucher: cartTotal 23.50 with a value of 10 gives 2.35.
                        voucherDiscount = cartTotal * (appliedVoucher.offer_value / 100);
                        message = "Promo code applied successfully";
                        updateCartTotal();
                    } else {
                        voucherDiscount = 0f;
                        cartDeliveryFee = 0f;
                        updateCartTotal();
                        voucherApplied = false;
                        message = "Promo code could not applied";
                    }
                } else {
                    message = "Minimum order value is " + currency + appliedVoucher.minimum_value;
                    // Below the minimum the voucher is dropped, so it has to be entered again once
                    // the cart grows.
                    appliedVoucher = null;
                    voucherApplied = false;
                    updateCartTotal();
                }
            } else {
                // For a voucher not meant for dine-in, neither voucherApplied nor the totals
                // change here.
                message = "Promo code is not application for dine-in orders";
            }
        } else {
            LogUtils.e("PROMOCODE IS NULL");
            voucherApplied = false;
            voucherDiscount = 0.0f;
            updateCartTotal();
        }
        if (showToast) {
            ToastUtils.makeToast(getActivity(), message);
        }
    }


    /**
     * Starts the offer pass and then refreshes the labels. cartCalculations only launches
     * background work, so the labels set here show the amounts from before that pass until
     * showCalculatedAmountsAndMoveNext refreshes them.
     */
    private void updateCartTotal() {
        cartCalculations();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cartServiceFee > 0f) {
                        llServiceCharge.setVisibility(View.VISIBLE);
                    } else {
                        llServiceCharge.setVisibility(View.GONE);
                    }
                    if (cartDiscount > 0f) {
                        llDiscount.setVisibility(View.VISIBLE);
                        tvDiscount.setText("-" + currency + MyApp.df.format(cartDiscount));
                    } else {
                        llDiscount.setVisibility(View.GONE);
                        tvDiscount.setText(currency + MyApp.df.format(cartDiscount));
                    }
                    tvSubTotal.setText(currency + MyApp.df.format(cartSubtotal));
                    tvServicesFee.setText(currency + MyApp.df.format(cartServiceFee));
                    tvTotal.setText(currency + MyApp.df.format(cartTotal));
                    tvOrderTotal.setText("Total: " + currency + MyApp.df.format(getCartTotal()));
                    if (voucherApplied) {
                        etPromocode.setEnabled(false);
                        btnPromoApply.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_button_red_filled));
                        btnPromoApply.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        btnPromoApply.setText("Remove");
                        etPromocode.setHint(appliedVoucher.voucher_code);
                    } else {
                        etPromocode.setEnabled(true);
                        etPromocode.setText("");
                        btnPromoApply.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_button_white_filled));
                        btnPromoApply.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        btnPromoApply.setText("Apply");
                        etPromocode.setHint("Promo code... ");
                    }
                }
            });
        }
    }

    /**
     * Without a voucher, offers are evaluated only once both menus have loaded; before then this
     * step stops and the chain does not reach the service fee or discount. With a voucher, free
     * rows are removed, cartOffer is zeroed and the selector row hidden before the chain
     * continues.
     */
    private void cartCalculations() {
        if (!voucherApplied) {
            if (restaurant_dinein_menu != null && restaurant_menu != null && restaurant_dinein_menu.size() > 0 && restaurant_menu.size() > 0) {
                new ApplyOfferAsync(() -> {
                    // Runs on the UI thread after the offer task, so the new free rows enter feed
                    // and the adapter is notified there.
                    feed.addAll(freeItems);
                    updateDiscountAndService();
                    cartBasketItemsAdapter.notifyDataSetChanged();
                    return null;
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            offerApplied = true;
            multiplePriceOfferApplied = true;
            multiplPriceOfferApplicable = false;
            new RemoveFreeItemAsync(() -> {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llSelectProducts.setVisibility(View.GONE);
                        }
                    });
                }
                cartOffer = 0f;
                etPromocode.setHint("Promo code applied");
                updateDiscountAndService();
                return null;
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * In auto mode the fee is either a flat amount or a percentage of the subtotal: a setting of
     * 12.5 on a subtotal of 40 gives 5. A non-positive percentage gives 0. When the charge is
     * enabled, both settings must be present and the amount must parse as a number. The automatic
     * discount request follows.
     */
    private void updateDiscountAndService() {
        if (serviceChargeEnabled) {
            if (serviceChargeAutoMode) {
                //Calculate service fee
                float serviceCharge = Float.parseFloat(serviceChargeSetting.value);
                if (serviceChargeTypeSetting.value.equalsIgnoreCase("flat")) {
                    cartServiceFee = serviceCharge;
                } else {
                    if (serviceCharge > 0) {
                        cartServiceFee = cartSubtotal * serviceCharge / 100;
                    } else {
                        cartServiceFee = 0f;
                    }
                }
            }
        } else {
            cartServiceFee = 0f;
        }
        fetchAutoDiscount();
    }

    /**
     * Final step of each recalculation. It refreshes suggestions, computes cartTotal, drops a
     * wallet or credit method that the balance cannot cover, updates every summary label and then
     * reconciles the payment method.
     */
    private void showCalculatedAmountsAndMoveNext() {
        showSuggestions();

        // Example: subtotal 20, service fee 2, gratuity 1, discount 0 and charity 0.50 give a
        // cartTotal of 23.50; any voucher is taken off later in getCartTotal.
        cartTotal = (cartSubtotal + cartServiceFee + cartGratuity - cartDiscount + cartCharity);

        // A wallet balance below cartTotal clears a wallet or credit method before
        // validatePaymentMethod runs.
        if (loggedInUser.wallet_amount < cartTotal) {
            if (paymentMethod != null) {
                if (paymentMethod.type.equalsIgnoreCase("credit") || paymentMethod.type.equalsIgnoreCase("wallet")) {
                    paymentMethod = null;
                }
            }
        }


        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cartServiceFee > 0f) {
                        llServiceCharge.setVisibility(View.VISIBLE);
                    } else {
                        llServiceCharge.setVisibility(View.GONE);
                    }
                    if (cartDiscount > 0f) {
                        llDiscount.setVisibility(View.VISIBLE);
                        tvDiscount.setText("-" + currency + MyApp.df.format(cartDiscount));
                    } else {
                        llDiscount.setVisibility(View.GONE);
                        tvDiscount.setText(currency + MyApp.df.format(cartDiscount));
                    }

                    // The charity line appears only while the box is ticked and the amount is
                    // above zero; it reuses the checkbox's text as its label.
                    if (cartCharity > 0 && cbCharity.isChecked()) {
                        llCharityTitle.setVisibility(View.VISIBLE);
                        tvCharityMessageTitle.setText(cbCharity.getText().toString());
                        tvCharityAmountTitle.setText(currency + MyApp.df.format(cartCharity));
                    } else {
                        llCharityTitle.setVisibility(View.GONE);
                    }

                    if (cartGratuity > 0) {
                        llTipTitle.setVisibility(View.VISIBLE);
                        tvTipAmount.setText(currency + MyApp.df.format(cartGratuity));
                    } else {
                        llTipTitle.setVisibility(View.GONE);
                    }

                    tvSubTotal.setText(currency + MyApp.df.format(cartSubtotal));
                    tvServicesFee.setText(currency + MyApp.df.format(cartServiceFee));
                    tvTotal.setText(currency + MyApp.df.format(cartTotal));

                    // The place-order bar is hidden while the total is zero or less, for example
                    // when the cart is empty.
                    if (cartTotal > 0f) {
                        llPlaceOrder.setVisibility(View.VISIBLE);
                    } else {
                        llPlaceOrder.setVisibility(View.GONE);
                    }

                    tvOrderTotal.setText("Total: " + currency + MyApp.df.format(getCartTotal()));
                    if (voucherApplied) {
                        etPromocode.setEnabled(false);
                        btnPromoApply.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_button_red_filled));
                        btnPromoApply.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        btnPromoApply.setText("Remove");
                        etPromocode.setHint(appliedVoucher.voucher_code);
                    } else {
                        etPromocode.setEnabled(true);
                        etPromocode.setText("");
                        btnPromoApply.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_button_white_filled));
                        btnPromoApply.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        btnPromoApply.setText("Apply");
                        etPromocode.setHint("Promo code... ");
                    }
                }
            });
        }
        validatePaymentMethod();
    }

    /**
     * Replaces the suggestion rows on a worker thread. Dine-in items marked with is_suggest 1 that
     * have variants and no units in the cart are appended to feed after a Header. Nothing is added
     * when no item qualifies.
     */
    private void showSuggestions() {
        suggestedMenuItems.clear();
        if (restaurant != null && restaurant_dinein_menu != null) {
            removeSuggestedMenuItems();
            new Thread(() -> {
                for (Menu item : restaurant_dinein_menu) {
                    if (item.is_suggest == 1) {
                        //Trying for variant item only
                        if (item.variants.size() > 0) {
                            int cartCount = myApp.getAppDatabase().dineinCartItemDao().getMenuItemCartCounts(item.id);
                            if (cartCount == 0) {
                                suggestedMenuItems.add(item);
                            }
                        }
                    }
                }

                if (suggestedMenuItems.size() > 0) {
                    ArrayList<Object> items = new ArrayList<>();
                    items.add(new Header());
                    items.addAll(suggestedMenuItems);
                    feed.addAll(items);

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cartBasketItemsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Removes every Header and Menu row from feed, leaving cart rows and free rows in place.
     */
    private void removeSuggestedMenuItems() {
        suggestedMenuItems.clear();
        Iterator<Object> iterator = feed.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof Header) {
                iterator.remove();
            }
            if (object instanceof Menu) {
                iterator.remove();
            }
        }
    }


    /**
     * Finds an item in the flattened full menu by id. indexOf compares with equals, so the probe,
     * which carries only the id, matches only if Menu's equals compares ids. An id of -1, an empty
     * menu or no match gives null.
     */
    private Menu findMenuItemById(int id) {
        if (id != -1) {
            Menu targetMenuItem = new Menu();
            targetMenuItem.id = id;
            if (restaurant_menu != null && restaurant_menu.size() > 0) {
                int position = restaurant_menu.indexOf(targetMenuItem);
                if (position != -1) {
                    return restaurant_menu.get(position);
                }
            }
        }
        return null;
    }

    /**
     * Finds a stored cart row by menu_id in the same way, through DineinCartItem's equals. An id
     * of -1 or no match gives null.
     */
    private DineinCartItem findDineInItemByMenuId(int id) {
        if (id != -1) {
            DineinCartItem targetPostcode = new DineinCartItem();
            targetPostcode.menu_id = id;
            int position = cartItems.indexOf(targetPostcode);
            if (position != -1) {
                return cartItems.get(position);
            }
        }
        return null;
    }

    /**
     * Set by loadSettings from the dine-in payment switches; a null means that method has no
     * entry.
     */
    private DineinPaymentMethods cashPayment;
    private DineinPaymentMethods cardPayment;
    private DineinPaymentMethods voucherPayment;

    /**
     * Dine-in site settings found by key in loadSettings. The service charge ones must be present
     * when the charge is enabled, because updateDiscountAndService reads their values.
     */
    private DineinSiteSettings serviceChargeOptionSetting;
    private DineinSiteSettings serviceChargeTypeSetting;
    private DineinSiteSettings serviceChargeEnableSetting;
    private DineinSiteSettings serviceChargeSetting;
    private DineinSiteSettings gratuitySettings;


    /**
     * Shows a dialog for a custom tip. MoneyTextWatcher formats the input as money, and the last
     * confirmed amount is filled in so it can be edited.
     */
    private void showEditGratuity() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_edit_fund, null);
        TextView tvHeading = dialogView.findViewById(R.id.tvHeading);
        TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
        TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
        TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);
        EditText etFundAmount = dialogView.findViewById(R.id.etFundAmount);
        etFundAmount.addTextChangedListener(new MoneyTextWatcher(etFundAmount));

        tvHeading.setText("Leave a gratuity");
        tvInfo.setVisibility(View.GONE);
        etFundAmount.setHint("Enter gratuity amount");

        if (customerTipAmount > 0) {
            etFundAmount.setText(String.valueOf(customerTipAmount));
            etFundAmount.setSelection(etFundAmount.getText().toString().length());
        }

        tvConfirm.setOnClickListener(view -> {
            // Accepts only non-empty text that parses above zero; anything else shows a toast and
            // leaves the dialog open.
            if (!etFundAmount.getText().toString().isEmpty() && Float.parseFloat(etFundAmount.getText().toString()) > 0) {
                CommonFunctions.hideKeyboard(getActivity(), etFundAmount);
                customerTipAmount = Float.parseFloat(etFundAmount.getText().toString());
                cartGratuity = customerTipAmount;
                rbCustom.setText(myApp.getCurrencySymbol() + MyApp.df.format(customerTipAmount));
                // Checking rbCustom fires the gratuity listener, which sets cartGratuity to
                // customerTipAmount and recalculates; the explicit updateCartTotal below runs the
                // chain again.
                rbCustom.setChecked(true);
                rbCustom.setVisibility(View.VISIBLE);
                dialog.dismiss();
                updateCartTotal();
            } else {
                ToastUtils.makeToast(getActivity(), "Please enter valid amount");
            }
        });

        // rbEdit was checked to open this dialog, so cancel checks again the button that matches
        // the current tip. A tip of 1 checks rb1, for example, and a custom amount checks
        // rbCustom.
        tvCancel.setOnClickListener(view -> {
            if (cartGratuity == 0f) {
                rbNo.setChecked(true);
            } else if (cartGratuity == 1f) {
                rb1.setChecked(true);
            } else if (cartGratuity == 2f) {
                rb2.setChecked(true);
            } else if (customerTipAmount > 0f) {
                rbCustom.setChecked(true);
            }
            dialog.dismiss();
        });
        dialog.setView(dialogView);
        // The dialog is not cancelable, so only the two buttons close it and each one leaves a
        // valid tip button checked.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Packs the order into a Bundle and opens the payment screen in TransportActivity. Totals come
     * from getCartTotal at this moment, offer fields are sent only while offerApplied, voucher
     * fields only while voucherApplied, and delivery fields are sent empty for a dine-in order.
     */
    private void selectPaymentMethod() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("dineIn", true);
        bundle.putString("restaurant", new Gson().toJson(restaurant));
        bundle.putString("wallet_payment", restaurant.wallet_payment);
        bundle.putString("dinein_wallet_payment", restaurant.dinein_wallet_payment);
        bundle.putString("restaurant_payment_methods", new Gson().toJson(restaurant.payment_methods));
        bundle.putString("wallet_payment", restaurant.wallet_payment);

        bundle.putString("customer_id", String.valueOf(loggedInUser.id));
        bundle.putString("restaurant_id", String.valueOf(restaurant.id));
        bundle.putString("customer_email", loggedInUser.username);
        bundle.putString("customer_phone", loggedInUser.phone_number);
        bundle.putString("customer_name", loggedInUser.first_name + " " + loggedInUser.last_name);
        bundle.putString("source_latitude", restaurant.sourcelatitude);
        bundle.putString("source_longitude", restaurant.sourcelongitude);
        bundle.putString("destination_latitude", "");
        bundle.putString("destination_longitude", "");
        bundle.putString("flat_no", "");
        bundle.putString("address", "");
        bundle.putString("order_type", "dinein");
        bundle.putString("delivery_charge", "");
        bundle.putString("driver_tip", "");
        bundle.putString("delivery_instruction", "");
        bundle.putString("assoonas", "");
        bundle.putString("delivery_time", "");
        bundle.putString("order_description", etOrderInstruction.getText().toString());
        bundle.putString("delivery_date", "");
        if (offerApplied) {
            bundle.putString("offer_amount", MyApp.df.format(cartOffer));
            bundle.putString("offer_percentage", MyApp.df.format(offerPercentage));
        } else {
            bundle.putString("offer_amount", "0");
            bundle.putString("offer_percentage", "0");
        }
        bundle.putString("day_offer", "");
        bundle.putString("tax_percentage", "0");
        bundle.putString("tax_amount", "0");
        bundle.putString("service_charge", MyApp.df.format(cartServiceFee));
        if (voucherApplied) {
            bundle.putString("voucher_code", appliedVoucher.voucher_code);
            bundle.putString("voucher_amount", String.valueOf(voucherDiscount));
            // The voucher percentage is sent only when offer_mode equals "percentage" exactly;
            // price vouchers send 0.
            bundle.putString("voucher_percentage", appliedVoucher.offer_mode.equals("percentage") ? String.valueOf(appliedVoucher.offer_value) : "0");
        } else {
            bundle.putString("voucher_code", "");
            bundle.putString("voucher_amount", "0.0");
            bundle.putString("voucher_percentage", "0.0");
        }
        bundle.putString("order_sub_total", MyApp.df.format(cartSubtotal));
        bundle.putString("table_no", tableNumber);
        bundle.putString("no_of_guest", String.valueOf(totalGuests));
        bundle.putString("order_point", "");
        bundle.putString("reward_used", "N");
        bundle.putString("spent_point", "");
        bundle.putString("reward_offer", "");
        bundle.putString("reward_offer_percentage", "");
        bundle.putString("failed_reason", "");
        bundle.putString("status", "Pending");
        bundle.putString("type", "Android");
        bundle.putString("preparation", "");
        bundle.putString("dont_bell", "0");
        bundle.putString("dont_cutlery", "0");
        bundle.putString("is_favourite", "0");

        // With charity ticked, the grand total leaves the charity out and the charity is sent as
        // its own amount: a total of 18.50 with 0.50 charity sends 18.00 and 0.50.
        if (cbCharity.isChecked()) {
            bundle.putString("charity_message", cbCharity.getText().toString());
            bundle.putString("charity_amount", MyApp.df.format(cartCharity));
            bundle.putString("order_grand_total", MyApp.df.format(getCartTotal() - cartCharity));
        } else {
            bundle.putString("order_grand_total", MyApp.df.format(getCartTotal()));
            bundle.putString("charity_message", "");
            bundle.putString("charity_amount", "0");
        }

        bundle.putFloat("paypal_minimum_order", restaurant.paypal_minimum_order);
        bundle.putFloat("card_minimum_order", restaurant.card_minimum_order);
        // The cart sent to payment is built from feed, so free Offer rows are included while the
        // header and suggestions are left out.
        cartArray.clear();
        if (feed.size() > 0) {
            for (Object object : feed) {
                if (object instanceof DineinCartItem) {
                    DineinCartItem item = (DineinCartItem) object;
                    Cart cart = new Cart();
                    cart.restaurant_id = String.valueOf(item.res_id);
                    cart.menu_id = String.valueOf(item.menu_id);
                    cart.menu_name = item.menu_name;
                    cart.menu_price = String.valueOf(item.Menu_price);
                    cart.total_price = String.valueOf(item.Total);
                    cart.quantity = String.valueOf(item.quantity);
                    cart.menu_description = item.instruction;
                    cart.subaddons_name = item.Addon_name;
                    cartArray.add(cart);
                }
            }
        }

        bundle.putString("carts", new Gson().toJson(cartArray));
        LogUtils.e("dine in formbody::" + new Gson().toJson(bundle));
        // The full total, with the charity, goes in order_total, and split tells the payment
        // screen whether a wallet part is involved.
        Intent intent = (new Intent(getActivity(), TransportActivity.class)).
                putExtra("destination", "payment_method")
                .putExtra("name", "Payment")
                .putExtra("order_total", getCartTotal())
                .putExtra("split", split)
                .putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds JSON from a copy of the stored rows plus the free Offer rows currently in feed,
     * leaving cartItems itself unchanged.
     */
    private String getCartDetails() {
        ArrayList<DineinCartItem> cartItemArrayList = new ArrayList((Collection) cartItems);
        for (Object object : feed) {
            if (object instanceof DineinCartItem) {
                DineinCartItem item = (DineinCartItem) object;
                if (item.Addon_name.equalsIgnoreCase("offer")) {
                    cartItemArrayList.add(item);
                }
            }
        }
        return new Gson().toJson(cartItemArrayList);
    }


    /**
     * Builds a form map of customer, restaurant, destination, service charge and payment split
     * fields, with the stored cart rows as JSON. Destination fields come from the saved postcode
     * and are empty when there is none.
     */
    private HashMap<String, String> generateOfferCheckParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("restaurant_id", MyApp.RESTAURANT_ID);
        params.put("customer_id", String.valueOf(loggedInUser.id));
        params.put("customer_email", loggedInUser.username);
        params.put("customer_phone", loggedInUser.phone_number);
        params.put("customer_name", loggedInUser.first_name + " " + loggedInUser.last_name);
        params.put("source_latitude", restaurant.sourcelatitude);
        params.put("source_longitude", restaurant.sourcelongitude);
        if (defaultPostCode != null) {
            params.put("destination_latitude", defaultPostCode.latitude);
            params.put("destination_longitude", defaultPostCode.longitude);
            params.put("flat_no", defaultPostCode.post_code);
            params.put("address", defaultPostCode.street);

        } else {
            params.put("destination_latitude", "");
            params.put("destination_longitude", "");
            params.put("flat_no", "");
            params.put("address", "");

        }
        params.put("address_id", "");
        params.put("order_type", "dine in");

        params.put("delivery_charge", "");

        params.put("delivery_instruction", "");
        params.put("service_charge", MyApp.df.format(cartServiceFee));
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

        params.put("reward_used", "N");
        params.put("status", "Pending");
        params.put("type", "Android");
        params.put("carts", new Gson().toJson(cartItems));
        LogUtils.e(new Gson().toJson(params));
        return params;
    }

    /**
     * Reconciles the chosen method with the total on the UI thread. A wallet or credit method
     * turns split on. When the balance is short, the method is cleared and the split panel shows
     * the remainder: a total of 18.50 with a balance of 10.00 asks for 8.50 from another method.
     * Any other method is just shown with its title and logo.
     */
    private void validatePaymentMethod() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (paymentMethod != null) {
                        if (paymentMethod.type.equalsIgnoreCase("wallet") || paymentMethod.type.equalsIgnoreCase("credit")) {
                            split = true;
                            if (loggedInUser.wallet_amount < getCartTotal()) {
                                paymentMethod = null;
                                paidFull = false;
                                llWalletSplit.setVisibility(View.VISIBLE);
                                tvOrderTotal.setText(String.format("Total: %s%s", currency, MyApp.df.format(getCartTotal())));
                                tvWalletSplitInfo.setText(String.format("To pay remaining %s%s, Please select another payment method", currency, MyApp.df.format(getCartTotal() - loggedInUser.wallet_amount)));
                                tvWalletSplitName.setText(String.format("Alrovik Credit (%s%s)", currency, MyApp.df.format(loggedInUser.wallet_amount)));
                                displayPaymentMethod();
                            } else {
                                paidFull = true;
                                llWalletSplit.setVisibility(View.GONE);
                            }

                            // paidFull is false whenever paymentMethod was just cleared above, so
                            // this block only reads a method that is still set.
                            if (paidFull) {
                                tvPaymentMethodName.setText(paymentMethod.title);
                                int logo = myApp.paymentMethodLogo(paymentMethod);
                                if (logo != -1) {
                                    ivPaymentMethod.setImageResource(logo);
                                    ivPaymentMethod.setVisibility(View.VISIBLE);
                                } else {
                                    ivPaymentMethod.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            tvPaymentMethodName.setText(paymentMethod.title);
                            int logo = myApp.paymentMethodLogo(paymentMethod);
                            if (logo != -1) {
                                ivPaymentMethod.setImageResource(logo);
                                ivPaymentMethod.setVisibility(View.VISIBLE);
                            } else {
                                ivPaymentMethod.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        llWalletSplit.setVisibility(View.GONE);
                        // With no method, the split panel is hidden and the default or prompt is
                        // shown again.
                        displayPaymentMethod();
                    }
                }
            });
        }
    }

    private void createOrder() {

    }

    /**
     * The payable amount, with the voucher subtracted from cartTotal's formula: 23.50 with a 5.00
     * voucher gives 18.50.
     */
    private float getCartTotal() {
        return (cartSubtotal + cartServiceFee + cartGratuity - cartDiscount + cartCharity - voucherDiscount);
    }

    /**
     * Both request codes are only logged; no state changes when another screen returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.CODE_PAYPAL) {
            LogUtils.e("PAYPAL RETURN");
        } else if (requestCode == Constants.CODE_REFRESH) {
            LogUtils.e("REFRESH");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        // The progress dialog is dismissed at each of these lifecycle steps, so it is not left
        // showing after the fragment's window goes away.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
