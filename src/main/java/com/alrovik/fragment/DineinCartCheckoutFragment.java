/*
 * Runs the dine-in checkout screen for one table. It reads the cart kept in the local database,
 * shows it in a list, recomputes the bill, then creates or updates the table's order on the server
 * and takes payment. Amounts pass through one chain: fetchCartSummary → validateVoucher →
 * updateCartTotal → cartCalculations → an offer AsyncTask → updateDiscountAndService →
 * fetchAutoDiscount → showCalculatedAmountsAndMoveNext → validatePaymentMethod. Cart edits, tip,
 * charity and voucher changes re-enter that chain, and its float total fields and feed list are
 * written from worker threads and network callbacks as well as the UI thread. Once createdOrder
 * exists, a Handler loop refetches the order on a timer and merges its items back into the local
 * cart.
 */
package com.alrovik.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.NoInternetActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.CartBasketItemsAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.interfaces.MoneyTextWatcher;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.Cart;
import com.alrovik.models.CartSummary;
import com.alrovik.models.DayOffer;
import com.alrovik.models.DayPriceOffer;
import com.alrovik.models.DayProductOffer;
import com.alrovik.models.DineinCartItem;
import com.alrovik.models.DineinModels.CreateOrderAddonParmsItem;
import com.alrovik.models.DineinModels.CreateOrderIngredientParamsItem;
import com.alrovik.models.DineinModels.CreateOrderParamsItem;
import com.alrovik.models.DineinModels.CreatedOrder;
import com.alrovik.models.DineinModels.CustomerParams;
import com.alrovik.models.DineinModels.DineinPaymentMethods;
import com.alrovik.models.DineinModels.DineinSiteSettings;
import com.alrovik.models.DineinModels.DineinVoucherList;
import com.alrovik.models.DineinModels.Discount;
import com.alrovik.models.DineinModels.OrderItem;
import com.alrovik.models.DineinModels.OrderItemAddon;
import com.alrovik.models.DineinModels.OrderItemIngredient;
import com.alrovik.models.DineinModels.TablesStatuses;
import com.alrovik.models.Menu;
import com.alrovik.models.MenuItemNew;
import com.alrovik.models.MultiplePriceOffer;
import com.alrovik.models.Offer;
import com.alrovik.models.OfferCheckOrder;
import com.alrovik.models.OfferProduct;
import com.alrovik.models.OfferSimplify;
import com.alrovik.models.PaymentMethod;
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

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All checkout state lives in instance fields rather than in a view model. No lock guards the
 * amount fields or the lists, so the order of writes comes only from the callback chain described
 * above. Anyone adding a reader should expect the values left by the most recent pass that has
 * finished.
 */
public class DineinCartCheckoutFragment extends BaseFragment {
    private ImageView ivBackArrow;
    private LinearLayout llWalletSplit;
    private ImageView ivCloseSplit;
    private LinearLayout llTipTitle, llCharityTitle;
    private TextView tvTipAmount;
    private ImageView ivPaymentMethod;
    private TextView tvPaymentMethodName;
    private LinearLayout llPaymentMethod;
    private CheckBox cbCharity;
    private LinearLayout llCharity;
    private TextView tvAddressUsername;
    private LinearLayout llSubTotal;
    private LinearLayout llServiceCharge;
    private LinearLayout llDiscount;
    private ImageView ivRestaurantLogo;
    private TextView tvTableNumber;
    private TextView tvServicesFee;
    private TextView tvTotal;
    private LinearLayout llSelectProducts;
    private TextView tvSelectProducts;
    private ImageView ivSelectProducts;
    private EditText etPromocode;
    private Button btnPromoApply;
    private LinearLayout llTip;
    private RadioGroup rgGratuity;
    private RadioButton rbNo, rb1, rb2, rbEdit, rbCustom;
    private RecyclerView rvCartItems;
    private LinearLayout llPlaceOrder;
    private CartBasketItemsAdapter cartBasketItemsAdapter;
    private TextView tvOrderTotal, tvVoucherList;
    private TextView tvPayOrder;
    private ProgressBar pbLoading;
    private TextView tvDiscount, tvSubTotal, tvWalletSplitName, tvWalletSplitInfo;
    private TextView tvDiscountTitle;
    private LinearLayout llData;
    private TextView tvCharityAmount;
    private RelativeLayout rlNoData;
    private TextView tvCharityAmountTitle, tvCharityMessageTitle;

    /**
     * Backing list handed to CartBasketItemsAdapter, so any change to it needs a notify call on
     * that adapter. It holds the DineinCartItem rows loaded from the database, plus zero-priced
     * rows whose Addon_name is "Offer" that the offer task appends. The adapter's add callback
     * also handles Menu entries, so callers must not assume every element is a cart item.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * Mirror of the database rows, rebuilt by setUpAdapters. Unlike feed, it never holds the free
     * offer rows. That is why the order parameter builders read from here, and why
     * findDineInItemByMenuId looks up items here for offer thresholds.
     */
    private ArrayList<DineinCartItem> cartItems = new ArrayList<>();
    /**
     * Zero-priced rows produced by ApplyOfferAsync. cartCalculations appends them to feed on the
     * main thread after the task finishes. Both async tasks clear this list before offer rows are
     * rebuilt or removed.
     */
    private ArrayList<DineinCartItem> freeItems = new ArrayList<>();
    private ArrayList<Menu> suggestedMenuItems = new ArrayList<>();
    private ArrayList<OfferSimplify> offers = new ArrayList<>();
    private LinearLayout llPromocode;
    /**
     * Captured once, when the fragment object is constructed. Labels built from this field keep
     * that symbol, while some labels call myApp.getCurrencySymbol() directly at the moment they
     * are built.
     */
    private String currency = myApp.getCurrencySymbol();
    private LinearLayout llLoading;
    /**
     * Flat list of every menu item from MyApp.openedRestaurantDetails, filled in
     * continueCheckoutScreen. findMenuItemById searches it so that offers can name the free item
     * and pick its first variant.
     */
    private ArrayList<Menu> restaurant_menu = new ArrayList<>();
    private ArrayList<Menu> restaurant_dinein_menu = new ArrayList<>();
    /**
     * Rebuilt from feed each time placeOrderData runs, then serialised as the "carts" extra.
     */
    private ArrayList<Cart> cartArray = new ArrayList<>();
    private TextView tvNumberOfGuests;
    private LottieAnimationView animationCartItemLoading;
    /**
     * Aggregate read from the cart DAO in fetchCartSummary. Only its total is used here, as the
     * subtotal.
     */
    private CartSummary cartSummary;
    /**
     * Amounts in currency units. The bill is subtotal + service fee + gratuity − discount +
     * charity. cartTotal stores that sum, and getCartTotal also subtracts voucherDiscount. For
     * example, subtotal 20, a 10% service fee of 2, gratuity 1 and a voucher of 5 give cartTotal
     * 23 and getCartTotal 18.
     */
    private float cartSubtotal = 0;
    private float cartServiceFee = 0;
    /**
     * Only sent as delivery_charge in the create parameters. validateVoucher resets it to 0 when a
     * voucher has an unknown mode.
     */
    private float cartDeliveryFee = 0;
    private float cartDiscount = 0;
    private float cartTotal = 0;
    private float cartGratuity = 0.0f;
    private float cartCharity = 0f;
    /**
     * Set by ApplyOfferAsync for day offers and general offers. It reaches only placeOrderData's
     * offer_amount; neither cartTotal nor getCartTotal subtracts it.
     */
    private float cartOffer = 0;
    private PaymentMethod paymentMethod;
    /**
     * Becomes true once validateVoucher accepts appliedVoucher. It decides whether
     * cartCalculations runs the offer task or the task that removes free items. It also turns the
     * apply button into a Remove button and allows payAppliedVoucher to run.
     */
    private boolean voucherApplied = false;


    /**
     * Each of these five settings is looked up by key in loadSettings. Any of them can stay null
     * when that key is absent.
     */
    private DineinSiteSettings gratuitySettings;
    private DineinSiteSettings serviceChargeEnableSetting;
    private DineinSiteSettings serviceChargeSetting;
    private DineinSiteSettings serviceChargeTypeSetting;
    private DineinSiteSettings serviceChargeOptionSetting;
    private EditText etOrderInstruction;
    private UserDetails loggedInUser;
    private String totalGuests = "0";

    private BusinessRestaurant restaurant;
    /**
     * The voucher's money value. For a "price" voucher it is offer_value. For a "percentage"
     * voucher it is that share of cartTotal as computed on the previous pass.
     */
    private float voucherDiscount;

    /**
     * Optional extras for the payment call. payOrder adds each one only when it is non-empty.
     * txn_id is filled from the Stripe intent id after a successful confirmation.
     */
    String cc_number;
    String txn_id;
    String voucher_id;

    /**
     * Wallet split state, set by validatePaymentMethod and reset by the close-split button. When
     * split is true, generatePaymentIntentParams charges the total minus the wallet balance.
     */
    boolean isPaidFull;
    boolean paidFull = true;
    boolean split = false;
    /**
     * Cleared together with cartItems each time setUpAdapters reloads the cart.
     */
    private ArrayList<OrderItemAddon> orderItemAddons = new ArrayList<>();
    private ArrayList<OrderItemIngredient> orderItemIngredients = new ArrayList<>();
    private ArrayList<OrderItem> orderItems = new ArrayList<>();
    private Stripe stripe;
    private String qrCode;
    /**
     * Dine-in payment methods copied from preferences in initViews.
     */
    private ArrayList<DineinPaymentMethods> prefrencePaymentMethod = new ArrayList<>();
    private ArrayList<Discount> discounts = new ArrayList<>();
    /**
     * Starts true, so service charge is computed automatically. loadSettings sets it to false when
     * the option setting is "manual", and then updateDiscountAndService leaves cartServiceFee
     * untouched.
     */
    private boolean serviceChargeAutoMode = true;
    private boolean serviceChargeVisible = false, serviceChargeEnabled = false, voucherPaymentsEnabled = false;
    private boolean discountEnabled = true;
    private boolean gratuityEnabled = true;
    /**
     * Set when the first server discount has a recognised type. fetchAutoDiscount's error path
     * checks it before zeroing the discount.
     */
    private boolean autoDiscountApplied = false;

    private String tableNumber;

    private String tableId;
    private String business_id;

    /**
     * Null until the server has an order for this table; it can also arrive already set through
     * the "created_order" argument. While it is non-null, Pay and Place order send updates instead
     * of creating an order, quantity changes restart polling, and onResume schedules the refetch
     * loop.
     */
    private CreatedOrder createdOrder;
    /**
     * Table status names with their ids, taken from preferences. The three table-status methods
     * look a status up by name here.
     */
    private ArrayList<TablesStatuses> tablesStatuses = new ArrayList<>();
    /**
     * Id sent to the tables endpoint. It is reset to 0 before each lookup, so a status name that
     * is not found is sent as 0.
     */
    private int table_status_id;
    private String transactionId;
    /**
     * Receives the payment sheet's result. A PaymentMethod becomes the current method and is acted
     * on by selectPaymentMethod. A String is treated as a finished payment and passed to payOrder
     * with code "10" for the full getCartTotal, but only when isValidOrder passes.
     */
    DialogDismissListener paymentMethodSelectListener = new DialogDismissListener() {
        @Override
        public void onDialogDismiss(Object result) {
            try {
                if (result instanceof PaymentMethod) {
                    paymentMethod = ((PaymentMethod) result);
                    selectPaymentMethod();
                } else if (result instanceof String) {

                    LogUtils.e("Payment Successful", "Stripe");
                    if (isValidOrder()) {
                        payOrder("10", String.valueOf(getCartTotal()));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Dine-in payment entries found by name in loadSettings. Cash and card together decide whether
     * the Pay button shows, and voucher decides whether the promo row shows.
     */
    private DineinPaymentMethods cashPayment;
    private DineinPaymentMethods cardPayment;
    private DineinPaymentMethods voucherPayment;
    /**
     * Offer state shared by the offer task, isValidOrder and placeOrderData.
     * multiplPriceOfferApplicable is true when a dine-in multiple-price offer exists but the
     * subtotal has not yet passed its purchase price. It is false once the subtotal has passed it
     * and free products must be chosen.
     */
    private boolean offerApplied = false;
    private boolean multiplePriceOfferApplied = false;
    private boolean multiplPriceOfferApplicable;
    /**
     * The multiple-price offer currently shown. It is kept across passes while the offer id stays
     * the same, so the products the user picked in the selection sheet survive a recalculation.
     */
    private MultiplePriceOffer appliedPriceOffer;
    /**
     * Recorded by the offer task. offerPercentage is sent as offer_percentage by placeOrderData.
     */
    private float offerAmount;
    private float offerPercentage;
    /**
     * The voucher parsed from the promo-code response. paidVoucher remembers which voucher object
     * has already had its part paid. The comparison is by reference, so a voucher parsed again
     * from a new response counts as a new one.
     */
    private RestaurantVoucher appliedVoucher;
    private RestaurantVoucher paidVoucher;
    /**
     * The last custom tip confirmed in the edit dialog. The custom radio button falls back to this
     * value when it is selected again.
     */
    private float customerTipAmount = 0;
    /**
     * Id string of the order returned by the most recent create or update response.
     */
    String orderId = null;
    /**
     * Refetch interval in milliseconds. It is static, so every instance of this fragment shares
     * it. It is set to 60000 after updates and on resume, and to 20000 after a quantity change.
     */
    private static int TIME_TO_WAIT = 60000;
    /**
     * The order completion mode. "auto" sends the table to "vacant" and uses order status id 5.
     * Any other value gives "served and paid" and status id 4.
     */
    private DineinSiteSettings orderCompleteSetting;

    /**
     * The caller must attach arguments, because onCreateView reads qr_code, guests, table_number,
     * table_id, business_id and created_order from them.
     */
    public static DineinCartCheckoutFragment getInstance() {
        return new DineinCartCheckoutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.fragment_dine_in_checkout, container, false);
            // qr_code and business_id identify the restaurant for the detail request, and table_id
            // is sent along with it when present.
            qrCode = getArguments().getString("qr_code");
            // The guests value defaults to "0". updateViews parses it as an integer, and the order
            // parameters send it as no_guest.
            totalGuests = getArguments().getString("guests", "0");
            tableNumber = getArguments().getString("table_number");
            tableId = getArguments().getString("table_id");
            business_id = getArguments().getString("business_id");
            // Gson returns null for a null JSON string. So when no created_order argument is
            // passed, createdOrder stays null and the first Pay or Place order creates a new
            // order.
            createdOrder = new Gson().fromJson(getArguments().getString("created_order"), CreatedOrder.class);
            firstMethod();

            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // Consumes the Back key on ACTION_UP by returning true. Back is then handled neither
            // by the activity nor by other listeners; every other key returns false and passes
            // through.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.i("", "keyCode: " + keyCode);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            Log.i("", "onKey Back listener is working!!!");
                            return true;
                        }
                    }
                    return false;
                }
            });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }


        return inflater.inflate(R.layout.fragment_dine_in_checkout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            updateViews();
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        try {
            // The logged-in user can be null here. firstMethod checks for that and sends the user
            // to sign-in instead of fetching the restaurant.
            loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
            prefrencePaymentMethod.addAll(myApp.getMyPreferences().getDineinPaymentMethods());

            llLoading = v.findViewById(R.id.llLoading);
            llData = v.findViewById(R.id.llData);
            rlNoData = v.findViewById(R.id.llNoData);
            tvVoucherList = v.findViewById(R.id.tvVoucherLists);
            tvAddressUsername = v.findViewById(R.id.tvAddressUsername);
            tvTableNumber = v.findViewById(R.id.tvTableNumber);
            tvNumberOfGuests = v.findViewById(R.id.tvNumberOfGuests);
            ivRestaurantLogo = v.findViewById(R.id.ivRestaurantLogo);
            tvSelectProducts = v.findViewById(R.id.tvSelectProducts);
            llSelectProducts = v.findViewById(R.id.llSelectProducts);
            // The free-product selector starts hidden and disabled. Only ApplyOfferAsync shows it,
            // once a multiple-price offer is in play.
            llSelectProducts.setEnabled(false);
            llSelectProducts.setVisibility(View.GONE);
            ivSelectProducts = v.findViewById(R.id.ivSelectProducts);
            llTip = v.findViewById(R.id.llTip);
            rgGratuity = v.findViewById(R.id.rgTip);
            rbNo = v.findViewById(R.id.rbNo);
            rb1 = v.findViewById(R.id.rb1);
            rb2 = v.findViewById(R.id.rb2);
            rbEdit = v.findViewById(R.id.rbEdit);
            rbCustom = v.findViewById(R.id.rbCustom);
            rvCartItems = v.findViewById(R.id.rvCartItems);
            rvCartItems.setNestedScrollingEnabled(false); // disable scrolling
            rvCartItems.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            llPromocode = v.findViewById(R.id.llPromocode);
            etPromocode = v.findViewById(R.id.etPromocode);
            btnPromoApply = v.findViewById(R.id.btnPromoApply);
            llCharity = v.findViewById(R.id.llCharity);
            cbCharity = v.findViewById(R.id.cbCharity);
            tvCharityAmount = v.findViewById(R.id.tvCharityAmount);
            tvSubTotal = v.findViewById(R.id.tvSubtotal);
            tvServicesFee = v.findViewById(R.id.tvServiceFee);
            tvTotal = v.findViewById(R.id.tvTotal);
            tvDiscount = v.findViewById(R.id.tvDiscount);
            tvDiscountTitle = v.findViewById(R.id.tvDiscountTitle);
            llDiscount = v.findViewById(R.id.ll_Discount);
            llSubTotal = v.findViewById(R.id.ll_SubTotal);
            llServiceCharge = v.findViewById(R.id.ll_ServiceCharge);
            tvWalletSplitName = v.findViewById(R.id.tvWalletSplitName);
            tvWalletSplitInfo = v.findViewById(R.id.tvWalletSplitInfo);
            llWalletSplit = v.findViewById(R.id.llWalletSplit);
            ivCloseSplit = v.findViewById(R.id.ivCloseSplit);
            llPaymentMethod = v.findViewById(R.id.llPaymentMethod);
            ivPaymentMethod = v.findViewById(R.id.ivPaymentMethod);
            tvPaymentMethodName = v.findViewById(R.id.tvPaymentMethodName);
            etOrderInstruction = v.findViewById(R.id.etOrderInstruction);
            tvPayOrder = v.findViewById(R.id.tvPayOrder);
            llPlaceOrder = v.findViewById(R.id.llPlaceOrder);
            tvOrderTotal = v.findViewById(R.id.tvOrderTotal);
            // The payment method row is hidden here. displayPaymentMethod and
            // validatePaymentMethod still fill its texts.
            llPaymentMethod.setVisibility(View.GONE);

            llCharityTitle = v.findViewById(R.id.ll_CharityTitle);
            tvCharityMessageTitle = v.findViewById(R.id.tvCharityMessageTitle);
            tvCharityAmountTitle = v.findViewById(R.id.tvCharityAmountTitle);

            llTipTitle = v.findViewById(R.id.ll_TipTitle);
            tvTipAmount = v.findViewById(R.id.tvTipAmountTitle);
            animationCartItemLoading = v.findViewById(R.id.animationCartItemLoading);

            llPromocode.setVisibility(View.GONE);
            // loadSettings must run after tvPayOrder and llPromocode are found, because it sets
            // their visibility.
            loadSettings();

            // The first callback is the add action. A DineinCartItem raises its quantity. A Menu
            // with multiple prices or addons opens the detail sheet, and a plain Menu is added
            // straight away.
            cartBasketItemsAdapter = new CartBasketItemsAdapter(getActivity(), feed, true, (position, object) -> {
                if (object instanceof DineinCartItem) {
                    incrementQuantity(position, object);
                } else if (object instanceof Menu) {
                    Menu menu = (Menu) object;
                    // A price_option of "multiple" or a menu_addon of "yes" means a size or addon
                    // must be chosen. Those items go through MenuItemDetailBottomsheetFragment,
                    // whose dismiss listener reloads the cart.
                    if (menu.price_option.equalsIgnoreCase("multiple") || menu.menu_addon.equalsIgnoreCase("yes")) {
                        MenuItemDetailBottomsheetFragment menuItemDetailBottomsheetFragment = MenuItemDetailBottomsheetFragment.getInstance(menu, true);
                        menuItemDetailBottomsheetFragment.show(getChildFragmentManager(), "addon");
                        menuItemDetailBottomsheetFragment.setDialogDismissListener(addItemCartDialogListener);
                    } else {
                        addItemToCart(menu, position);
                    }
                }
            }, (position, object) -> {
                // The second callback is the remove action, and it only acts on cart rows.
                if (object instanceof DineinCartItem) {
                    decrementQuantity(position, object);
                }
            });
            rvCartItems.setAdapter(cartBasketItemsAdapter);
            LottieAnimationView lodingView = (LottieAnimationView) v.findViewById(R.id.lodingView);
            // The KeyPath "**" matches every layer in the animation, so the whole loader is drawn
            // in restaurant_primary with SRC_ATOP. The colour is resolved on every frame, which
            // needs getActivity() to be attached.
            lodingView.addValueCallback(
                    new KeyPath("**"),
                    LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<ColorFilter>() {
                        @Override
                        public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                            return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
            );

            animationCartItemLoading.addValueCallback(
                    new KeyPath("**"),
                    LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<ColorFilter>() {
                        @Override
                        public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                            return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSettings() {
        // Reads settings and payment entries from MyApp by name and applies the flags and
        // visibility that follow from them. It also reloads the table status list.
        try {
            gratuitySettings = myApp.findSetting("gratuity");
            serviceChargeEnableSetting = myApp.findSetting("is_service_charge");
            serviceChargeSetting = myApp.findSetting("service_charge");
            serviceChargeOptionSetting = myApp.findSetting("service_charge_type_option");
            serviceChargeTypeSetting = myApp.findSetting("service_charge_type");

            cashPayment = myApp.findPaymentEnabled("Cash");
            cardPayment = myApp.findPaymentEnabled("Credit Card Manual");
            voucherPayment = myApp.findPaymentEnabled("Voucher");
            orderCompleteSetting = myApp.findSetting("order_complete_mode");

            if (serviceChargeEnableSetting != null) {
                // The service charge counts as enabled when the setting's value is "true" or "1",
                // in any case. Any other value keeps serviceChargeEnabled false, and
                // updateDiscountAndService then sets the fee to 0.
                if (serviceChargeEnableSetting.value.equalsIgnoreCase("true") || serviceChargeEnableSetting.value.equalsIgnoreCase("1")) {
                    serviceChargeEnabled = true;
                    serviceChargeVisible = true;
                }
            }

            // Manual mode is only checked when the charge is enabled. In manual mode the fee is
            // never computed here, so it stays at its last value, which is 0 unless something else
            // sets it.
            if (serviceChargeEnabled && serviceChargeOptionSetting != null) {
                if (serviceChargeOptionSetting.value.equalsIgnoreCase("manual")) {
                    serviceChargeAutoMode = false;
                }
            }

            // The Pay button shows only when both Cash and Credit Card Manual exist and both have
            // disabled equal to "false". If either entry is missing, the visibility is left as the
            // layout sets it.
            if (cashPayment != null && cardPayment != null) {
                if (cashPayment.disabled.equalsIgnoreCase("false") && cardPayment.disabled.equalsIgnoreCase("false")) {
                    tvPayOrder.setVisibility(View.VISIBLE);
                } else {
                    tvPayOrder.setVisibility(View.GONE);
                }
            }


            // The promo row shows only when a Voucher method exists and is not disabled. It is
            // hidden again if the entry is missing.
            if (voucherPayment != null) {
                if (voucherPayment.disabled.equalsIgnoreCase("false")) {
                    llPromocode.setVisibility(View.VISIBLE);
                } else {
                    llPromocode.setVisibility(View.GONE);
                }
            } else {
                llPromocode.setVisibility(View.GONE);
            }

            // The list is cleared before it is filled, so calling this again does not duplicate
            // status entries.
            tablesStatuses.clear();
            tablesStatuses.addAll(myApp.getMyPreferences().getDineinTablesStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // AUTO DISCOUNT IS APPLYING HERE
    private void fetchAutoDiscount() {
        // Fetches the restaurant's dine-in discounts without pagination and applies only the first
        // one. A "flat" type sets cartDiscount to its amount. A "percentage" type gives subtotal ×
        // discount / 100; for example, subtotal 40 at 10 gives 4. A zero subtotal gives 0 in both
        // cases. Either way the totals are then recalculated.
        try {
            AndroidNetworking.get(ApiEndPoints.dinein_discount)
                    .addHeaders("business-id", restaurant.business.id)
                    .addQueryParameter("nopaginate", "1")
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {

                            try {
                                Type listType = new TypeToken<List<Discount>>() {
                                }.getType();
                                discounts.clear();
                                // The list is replaced with a new one from Gson, so the clear()
                                // above only empties the previous list object.
                                discounts = new Gson().fromJson(response.toString(), listType);

                                // With an empty list, cartDiscount keeps whatever value it had
                                // before. An unknown discount_type also leaves it unchanged, with
                                // autoDiscountApplied false.
                                if (discounts.size() > 0) {
                                    Discount selectedDiscount = discounts.get(0);
                                    autoDiscountApplied = false;
                                    if (!Validators.isNullOrEmpty(selectedDiscount.discount_type)) {
                                        if (selectedDiscount.discount_type.equalsIgnoreCase("flat")) {
                                            if (cartSubtotal > 0) {
                                                cartDiscount = selectedDiscount.discount;
                                            } else {
                                                cartDiscount = 0;
                                            }
                                            autoDiscountApplied = true;
                                        }
                                    }
                                    if (!Validators.isNullOrEmpty(selectedDiscount.discount_type)) {
                                        if (selectedDiscount.discount_type.equalsIgnoreCase("percentage")) {
                                            if (cartSubtotal > 0) {
                                                cartDiscount = (cartSubtotal * selectedDiscount.discount) / 100;
                                            } else {
                                                cartDiscount = 0;
                                            }
                                            autoDiscountApplied = true;
                                        }
                                    }
                                }
                                showCalculatedAmountsAndMoveNext();
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                LogUtils.e("Discount error::" + new Gson().toJson(anError.getErrorBody()));
                                // The totals are redrawn with the current amounts first. The
                                // discount is reset afterwards, only when no discount list was
                                // ever loaded and a previous pass had applied one. So the zero
                                // shows up on the next recalculation.
                                showCalculatedAmountsAndMoveNext();
                                if (discounts.size() == 0 && autoDiscountApplied) {
                                    cartDiscount = 0;
                                }


                                // A failed connectivity check hands control to MyApp's no-internet
                                // handling.
                                if (!CommonFunctions.isConnected(getActivity())) {
                                    myApp.noInternet(getActivity());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        // Wires every button on the screen. Each handler catches its own exceptions, so one failed
        // tap does not stop the others from working.
        try {
            btnPromoApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The button toggles. With a voucher applied, a tap drops it and reruns
                        // validateVoucher with a null voucher, which resets voucherDiscount to 0
                        // and recalculates. Without one, a tap sends the typed code.
                        if (voucherApplied) {
                            voucherApplied = false;
                            appliedVoucher = null;
                            validateVoucher(false);
                            ToastUtils.makeToast(getActivity(), "Promo code removed");
                            etPromocode.setHint("Enter promo code");
                        } else {
                            if (!Validators.isNullOrEmpty(etPromocode.getText().toString())) {
                                // applyPromocode moves its UI work onto the UI thread itself, so
                                // it can be started from this new thread.
                                new Thread(() -> applyPromocode()).start();
                            } else {
                                ToastUtils.makeToast(getActivity(), "Please enter promo code first");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            tvVoucherList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (restaurant != null) {
                            // The list sheet is opened with offset 0. A chosen voucher's code is
                            // put in the field and applied on the calling thread.
                            DineinVoucherListBottomsheetFragment dineinVoucherListBottomsheetFragment = DineinVoucherListBottomsheetFragment.getInstance(restaurant, 0);
                            dineinVoucherListBottomsheetFragment.show(getActivity().getSupportFragmentManager(), "vouchers");
                            dineinVoucherListBottomsheetFragment.setDialogDismissListener(new DialogDismissListener() {
                                @Override
                                public void onDialogDismiss(Object voucher) {
                                    if (voucher instanceof DineinVoucherList) {
                                        etPromocode.setText(((DineinVoucherList) voucher).voucher_code);
                                        applyPromocode();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ivCloseSplit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The recalculation is started before the split flags are reset. Its UI
                        // parts run later, by which time split and paidFull hold their new values.
                        updateCartTotal();
                        split = false;
                        paidFull = true;
                        llWalletSplit.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            llSelectProducts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens the selector for the current multiple-price offer. The chosen
                        // quantities are copied back into appliedPriceOffer, then updateCartTotal
                        // lets ApplyOfferAsync rebuild the free rows from the checked products.
                        MultipleFreeItemsOfferBottomFragment fragment = MultipleFreeItemsOfferBottomFragment.getInstance(appliedPriceOffer);
                        fragment.show(getChildFragmentManager(), "multiple_product_offers");
                        fragment.setDialogDismissListener(data -> {
                            appliedPriceOffer.offerProducts = ((OfferCheckOrder) data).offerProducts;
                            updateCartTotal();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cbCharity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try {
                        if (b) {
                            // When checked, the charity amount comes from the site settings; when
                            // unchecked it is 0. Both cases recalculate, which feeds cartCharity
                            // into cartTotal.
                            cartCharity = myApp.getMyPreferences().getSiteSettings().charity_amount;
                        } else {
                            cartCharity = 0;
                        }
                        updateCartTotal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            tvPayOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The saved cart total is cleared before either path. showPaymentMethod
                        // stores the current total again before it opens the sheet.
                        myApp.getMyPreferences().saveCartTotal(0.00f);
                        // Without an order, one is created with the pre-pay status and then the
                        // payment sheet opens. With an order, the items are updated first, then
                        // the sheet opens.
                        if (createdOrder == null) {
                            if (isValidOrder()) {
                                createOrderBeforePay();
                            }
                        } else {
                            updateOrderItemBeforePay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            llPlaceOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Place order without paying. A new order is created and the screen finishes
                    // once the table is marked "order taken". An existing order is updated, and
                    // the screen finishes with a refresh result.
                    if (createdOrder == null) {
                        if (isValidOrder()) {
                            createOrder(true);
                        }
                    } else {
                        updateOrderItem(true, false);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPaymentMethod() {
        // Stores the current total in preferences for the sheet, then opens it with the
        // restaurant's methods and wallet flags. The current method is passed, or an empty
        // PaymentMethod when none is set, and the choice comes back through
        // paymentMethodSelectListener.
        try {
            myApp.getMyPreferences().saveCartTotal(getCartTotal());
            PaymentMethodsBottomSheetFragment paymentMethodsBottomSheetFragment = PaymentMethodsBottomSheetFragment.getInstance(restaurant, true, restaurant.payment_methods, restaurant.wallet_payment, restaurant.dinein_wallet_payment, paymentMethod != null ? paymentMethod : new PaymentMethod());
            paymentMethodsBottomSheetFragment.show(getChildFragmentManager(), "select_payment_method");
            paymentMethodsBottomSheetFragment.setDialogDismissListener(paymentMethodSelectListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectPaymentMethod() {
        // Acts only on "stripe", which starts a payment intent, and "cod", which pays code "1" for
        // the full getCartTotal once isValidOrder passes. Any other type leaves the order unpaid.
        try {
            if (paymentMethod.type.equalsIgnoreCase("stripe")) {
                createPaymentIntent();
            } else if (paymentMethod.type.equalsIgnoreCase("cod")) {
                if (isValidOrder()) {
                    payOrder("1", String.valueOf(getCartTotal()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void payOrder(String paymentType, String amount) {
        // Records a payment against createdOrder, so it needs an order to exist. Code "5" pays
        // only the voucher's part and stops there. Any other code is treated as the final payment:
        // it changes the table status, and changeTableStatus then shows the completion dialog.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    progressDialog.show();
                });
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("order_id", String.valueOf(createdOrder.id));
            params.put("payment_method_id", paymentType);//1 for cash, 5 for voucher, 10 for stripe
            // The amount is the float's String.valueOf form; for example 18.0f is sent as "18.0".
            params.put("amount", amount);
            params.put("updater_id", String.valueOf(myApp.getMyPreferences().getDineinUser().id));
            if (!Validators.isNullOrEmpty(voucher_id)) {
                params.put("voucher_id", voucher_id);
            }
            if (!Validators.isNullOrEmpty(cc_number)) {
                params.put("cc_number", cc_number);
            }

            if (!Validators.isNullOrEmpty(txn_id)) {
                params.put("txn_id", txn_id);
            }


            AndroidNetworking.post(ApiEndPoints.dinein_payment)
                    .addBodyParameter(params)
                    .addHeaders("business-id", restaurant.business.id)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(() -> {
                                        progressDialog.hide();
                                    });
                                LogUtils.e("payment successfull" + new Gson().toJson(response));
                                if (paymentType.equals("5")) {
                                    return; // the voucher pays only its part: the rest is still to be paid
                                }
                                try {
                                    // Uses the completion mode from loadSettings. The id of the
                                    // payment response is passed through to the completion dialog.
                                    if (orderCompleteSetting.value.equalsIgnoreCase("auto")) {
                                        changeTableStatus("vacant", true, response.getString("id"));
                                    } else {
                                        changeTableStatus("served and paid", true, response.getString("id"));

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            LogUtils.e("error" + anError.getErrorBody());
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.hide();
                                });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDineinOrderPlacedDialog(String placedOrderId) {
        // The dialog cannot be cancelled. When its animation ends, it waits 10 ms, dismisses
        // itself, then on a worker thread empties the local dine-in cart table. It then sets
        // TransportActivity.isOrderPlaced and restarts MainActivity in a cleared task.
        try {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View view = inflater.inflate(R.layout.dialog_order_placed, null);
            LottieAnimationView animationView = view.findViewById(R.id.animation_view);
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    new Handler(Looper.myLooper()).postDelayed(() -> {
                        dialog.dismiss();

                        new Thread(() -> {
                            // Run off the main thread, like every DAO call in this class.
                            myApp.getAppDatabase().dineinCartItemDao().nukeTable();
                            TransportActivity.isOrderPlaced = true;
                            startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            if (getActivity() != null)
                                getActivity().finish();
                        }).start();


                    }, 10);


                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            dialog.setView(view);
            dialog.setCancelable(false);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //STRIPE INTENT CREATION
    private HashMap<String, String> generatePaymentIntentParams() {
        // Builds the body for the payment intent call. service_type is "connect" when the business
        // uses connected accounts, which matches the key choice in performStripePayment.
        HashMap<String, String> params = new HashMap<>();
        params.put("restaurant_id", String.valueOf(restaurant.id));
        params.put("customer_id", String.valueOf(loggedInUser.id));
        params.put("stripe_token_id", paymentMethod.stripe_token_id);
        params.put("stripe_customer_id", paymentMethod.stripe_customer_id);
        if (restaurant.business.connect_service) {
            params.put("service_type", "connect");
        } else {
            params.put("service_type", "normal");
        }

        // In a wallet split, only the remainder is charged. For example, a total of 18 with a
        // wallet balance of 5 sends 13, formatted by MyApp.df.
        if (split) {
            params.put("amount", MyApp.df.format(getCartTotal() - loggedInUser.wallet_amount));
        } else {
            params.put("amount", MyApp.df.format(getCartTotal()));
        }
        LogUtils.e("Payment Params: ", new Gson().toJson(params));
        return params;
    }

    private void createPaymentIntent() {
        // Asks the server for a payment intent and disables Place order while the request runs. On
        // success, the returned payment_intent_id goes to performStripePayment. On error, the
        // button is enabled again and the no-internet screen opens if the device is offline.
        try {
            LogUtils.e("INTENT CREATE KARO BHAI");

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    progressDialog.show();
                    llPlaceOrder.setEnabled(false);
                });
            }

            AndroidNetworking.post(ApiEndPoints.payment_intent)
                    .addBodyParameter(generatePaymentIntentParams())
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                });
                            LogUtils.e(new Gson().toJson(response));
                            try {
                                String paymentIntentId = response.getString("payment_intent_id");
                                performStripePayment(paymentIntentId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.makeSnackToast(getActivity(), "Something went wrong!");
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                anError.printStackTrace();
                                LogUtils.e("GENERATE PAYMENT INTENT ERROR" + anError.getErrorBody());
                                ToastUtils.makeSnackToast(getActivity(), "Something went wrong!");

                                if (getActivity() != null)
                                    getActivity().runOnUiThread(() -> {
                                        progressDialog.dismiss();
                                        llPlaceOrder.setEnabled(true);
                                    });

                                if (!CommonFunctions.isConnected(getActivity())) {
                                    Intent networkIntent = new Intent(getActivity(), NoInternetActivity.class);
                                    startActivityForResult(networkIntent, Constants.CODE_NO_INTERNET);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /* STRIPE PAYMENTS */


    private void performStripePayment(String paymentIntentId) {
        // Confirms the intent with the saved stripe_token_id as the payment method id. The Stripe
        // instance is kept in a field because onActivityResult needs it to deliver the
        // confirmation result.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    progressDialog.show();
                });
            }
            ConfirmPaymentIntentParams confirmPaymentIntentParams =
                    ConfirmPaymentIntentParams.createWithPaymentMethodId(
                            paymentMethod.stripe_token_id,
                            paymentIntentId
                    );
            // A connected business confirms with its own public key; otherwise the app-wide key is
            // used. This matches the service_type sent when the intent was created.
            if (restaurant.business.connect_service) {
                stripe = new Stripe(getContext(), restaurant.business.connect_stripe_public_key);
            } else {
                stripe = new Stripe(getContext(), myApp.getStripePublishKey());
            }
            stripe.confirmPayment(this, confirmPaymentIntentParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isValidOrder() {
        // Blocks payment only while a multiple-price offer's threshold has been passed and the
        // chosen free quantities do not add up to offer_qty. For example, offer_qty 2 with one
        // product chosen at quantity 1 reopens the selector and returns false. Any exception lets
        // the order through.
        try {
            if (multiplePriceOfferApplied && !multiplPriceOfferApplicable && appliedPriceOffer != null) {
                int selectedProductCount = 0;
                for (OfferProduct offerProduct : appliedPriceOffer.getProducts()) {
                    selectedProductCount += offerProduct.quantity;
                }
                if (selectedProductCount != appliedPriceOffer.offer_qty) {
                    llSelectProducts.performClick();
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void updateViews() {
        // Fills the user name, table and guest labels, and the two fixed tip options.
        try {


            if (loggedInUser != null) {
                tvAddressUsername.setText(String.format("%s %s", loggedInUser.first_name, loggedInUser.last_name));
            }
            tvTableNumber.setText(String.format("Table #%s", tableNumber));


            // A value above 1 uses "Guests"; 0 and 1 use "Guest". A guest value that is not a
            // number jumps to the catch, so the tip labels below are not set.
            if (Integer.parseInt(totalGuests) > 1) {
                tvNumberOfGuests.setText(String.format("%s Guests", totalGuests));
            } else {
                tvNumberOfGuests.setText(String.format("%s Guest", totalGuests));
            }

            // These labels match the gratuity listener, which maps rb1 and rb2 to 1f and 2f.
            rb1.setText(currency + "1.00");
            rb2.setText(currency + "2.00");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void firstMethod() {


        try {
            new Handler().postDelayed(() -> {
                try {
                    if (loggedInUser == null) {
                        startActivity(new Intent(getActivity(), AuthActivity.class));
                        getActivity().finish();
                    } else {
                        fetchDineInRestaurant();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void fetchDineInRestaurant() {

        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    llLoading.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);
                });
            }

            AndroidNetworking.get(ApiEndPoints.business_restaurant_detail_dinein)
                    .addQueryParameter("customer_id", String.valueOf(loggedInUser.id))
                    .addQueryParameter("qr_code", qrCode)
                    .addQueryParameter("table_id", !Validators.isNullOrEmpty(tableId) ? tableId : "")
                    .addHeaders("business-id", business_id)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                restaurant = new Gson().fromJson(response.toString(), BusinessRestaurant.class);

                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        llLoading.setVisibility(View.GONE);
                                        llData.setVisibility(View.VISIBLE);
                                        checkIsDineinOpenAndContinue();
                                    });

                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkIsDineinOpenAndContinue() {
        // Setup goes on only when the restaurant has dine-in enabled. Otherwise the data view
        // stays visible, with no cart loaded.
        if (restaurant.dine_in) {
            continueCheckoutScreen();
        }
    }

    private void continueCheckoutScreen() {
        // Runs once per successful restaurant fetch. restaurant_menu is added to without being
        // cleared first. setUpAdapters loads the cart on a worker thread and then calls
        // fetchCartSummary again itself.
        try {
            if (MyApp.openedRestaurantDetails != null) {
                for (MenuItemNew category : MyApp.openedRestaurantDetails.restaurant_menus) {
                    restaurant_menu.addAll(category.menu);
                }
            }
            setUpAdapters(true);
            setDynamicVisibility();

            fetchCartSummary();

            displayPaymentMethod();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyPromocode() {
        // Sends the typed code with the restaurant and business ids. A parsed voucher goes through
        // validateVoucher, with a toast for the result. The field is cleared whether the call
        // succeeds or fails.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    progressDialog.show();
                    CommonFunctions.hideKeyboard(getActivity(), etPromocode);
                });

            }
            ApiUtils.applyDineinPromoCode(restaurant.business.id, "", String.valueOf(restaurant.id), etPromocode.getText().toString()).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        appliedVoucher = new Gson().fromJson(response.toString(), RestaurantVoucher.class);
                        validateVoucher(true);

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                etPromocode.setText("");
                                progressDialog.dismiss();
                            });
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEmptyCartUi() {
        // Replaces both the loading view and the data view with the empty-cart view. It is posted
        // to the UI thread because it is called from the cart-loading worker.
        try {

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    llData.setVisibility(View.GONE);
                    llLoading.setVisibility(View.GONE);
                    rlNoData.setVisibility(View.VISIBLE);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setDynamicVisibility() {
        // Prepares the charity texts, restores the tip and order comment from an existing order,
        // and installs the tip listener.
        try {
            // The charity texts are filled only when the site settings give a positive amount. The
            // row's visibility is set to GONE in both branches.
            if (myApp.getMyPreferences().getSiteSettings().charity_amount > 0) {
                tvCharityAmount.setText(currency + MyApp.df.format(myApp.getMyPreferences().getSiteSettings().charity_amount));
                cbCharity.setText(myApp.getMyPreferences().getSiteSettings().charity_message);

                llCharity.setVisibility(View.GONE);
            } else {
                llCharity.setVisibility(View.GONE);
            }
/////GRATUNITY////
            if (restaurant.gratuity) {
                llTip.setVisibility(View.VISIBLE);
                if (createdOrder != null) {

                    // The saved gratuity is mapped onto the buttons. 0, 1 and 2 pick the fixed
                    // options, and any amount above 2 picks the custom option labelled with that
                    // amount. A value such as 1.5 matches no branch, so no button is checked.
                    cartGratuity = createdOrder.gratuity;

                    if (cartGratuity == 0) {
                        rbNo.setChecked(true);
                    } else if (cartGratuity == 1) {
                        rb1.setChecked(true);
                    } else if (cartGratuity == 2) {
                        rb2.setChecked(true);
                    } else if (cartGratuity > 2) {
                        // The listener is removed first so that restoring the saved tip cannot
                        // start a recalculation through the listener installed below.
                        rgGratuity.setOnCheckedChangeListener(null);
                        rgGratuity.check(R.id.rbCustom);
                        rbCustom.setText(myApp.getCurrencySymbol() + cartGratuity);
                        rbCustom.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                llTip.setVisibility(View.GONE);
            }

            if (createdOrder != null && createdOrder.comment != null) {
                etOrderInstruction.setText(createdOrder.comment);
            }

            // On tip selection change, recalculate the cart total
            rgGratuity.setOnCheckedChangeListener((radioGroup, i) -> {
                try {
                    if (i == R.id.rbNo) {
                        cartGratuity = 0f;
                    } else if (i == R.id.rb1) {
                        cartGratuity = 1f;
                    } else if (i == R.id.rb2) {
                        cartGratuity = 2f;
                    } else if (i == R.id.rbCustom) {
                        // The custom button reuses the last confirmed custom tip. Choosing the
                        // edit button opens the dialog and leaves cartGratuity unchanged until the
                        // dialog is confirmed.
                        cartGratuity = customerTipAmount;
                    } else if (i == R.id.rbEdit) {
                        showEditGratuity();
                    }
                    updateCartTotal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayPaymentMethod() {
        // Loads the restaurant logo, then decides whether the saved default payment method can be
        // shown or the row should ask for a choice.
        try {
            Glide.with(getActivity()).load(restaurant.restaurant_logo)
                    .placeholder(R.drawable.restaurant_logo_placeholder)
                    .error(R.drawable.restaurant_logo_placeholder)
                    .into(ivRestaurantLogo);

            paymentMethod = myApp.getMyPreferences().getDefaultPaymentMethod();

            if (paymentMethod != null) {
                if (!Validators.isNullOrEmpty(restaurant.wallet_payment)) {
                    boolean split_available = restaurant.dinein_wallet_payment.equalsIgnoreCase("yes");
                    // Wallet or credit defaults are kept only when the restaurant allows dine-in
                    // wallet payment ("yes"). In that case the method is shown and the method scan
                    // below is skipped.
                    if (!(split_available && paymentMethod.type.equalsIgnoreCase("wallet") || (split_available && paymentMethod.type.equalsIgnoreCase("credit")))) {
                        displaySelectPaymentMethod();
                    } else {
                        displayDefaultPayment();
                        return;
                    }
                }

                // Scans the restaurant's methods in order. A "cod", "stripe" or "paypal" entry
                // with dinein_android_status "y" that matches the default's type shows the default
                // and stops. Any other entry shows the prompt, but a later match still replaces
                // it. For example, with [cod, stripe] and a stripe default, the prompt shows first
                // and then the default.
                for (PaymentMethod paymentMethod1 : restaurant.payment_methods) {
                    if (paymentMethod1.payment_method_name.equalsIgnoreCase("cod")) {
                        if (paymentMethod1.dinein_android_status.equalsIgnoreCase("y")) {
                            if (paymentMethod.type.equalsIgnoreCase("cod")) {
                                displayDefaultPayment();
                                return;
                            } else {
                                displaySelectPaymentMethod();
                            }
                        } else {
                            displaySelectPaymentMethod();
                        }
                    } else if (paymentMethod1.payment_method_name.equalsIgnoreCase("stripe")) {
                        if (paymentMethod1.dinein_android_status.equalsIgnoreCase("y")) {
                            if (paymentMethod.type.equalsIgnoreCase("stripe")) {
                                displayDefaultPayment();
                                return;
                            } else {
                                displaySelectPaymentMethod();
                            }
                        } else {
                            displaySelectPaymentMethod();
                        }
                    } else if (paymentMethod1.payment_method_name.equalsIgnoreCase("paypal")) {
                        if (paymentMethod1.dinein_android_status.equalsIgnoreCase("y")) {
                            if (paymentMethod.type.equalsIgnoreCase("paypal")) {
                                displayDefaultPayment();
                                return;
                            } else {
                                displaySelectPaymentMethod();
                            }
                        } else {
                            displaySelectPaymentMethod();
                        }

                    }
                }
            } else {
                displaySelectPaymentMethod();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displaySelectPaymentMethod() {
        // Clears the text and shows a hint, so the row reads as unselected.
        try {
            ivPaymentMethod.setVisibility(View.GONE);
            tvPaymentMethodName.setText(null);
            tvPaymentMethodName.setHint("Please select payment method");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayDefaultPayment() {
        // A logo id of -1 from paymentMethodLogo means there is no image, so the icon is hidden.
        try {
            ivPaymentMethod.setVisibility(View.VISIBLE);
            tvPaymentMethodName.setHint(null);
            int imageRes = myApp.paymentMethodLogo(paymentMethod);
            if (imageRes != -1) {
                ivPaymentMethod.setImageResource(imageRes);
                ivPaymentMethod.setVisibility(View.VISIBLE);
            } else {
                ivPaymentMethod.setVisibility(View.GONE);
            }

            tvPaymentMethodName.setText(paymentMethod.title);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setUpAdapters(boolean showLoading) {
        // Reloads every cart row from the database on a worker thread and resets the cart mirrors.
        // Then, on the UI thread, it replaces feed with those rows and starts a new summary pass.
        // Free offer rows leave feed here until the next offer pass adds them again.
        try {
            llData.setVisibility(View.VISIBLE);
            new Thread(() -> {
                ArrayList<DineinCartItem> loadedItems = new ArrayList<>(myApp.getAppDatabase().dineinCartItemDao().getAll());
                cartItems.clear();
                orderItemAddons.clear();
                orderItemIngredients.clear();
                cartItems.addAll(loadedItems);

                // An empty cart switches to the empty view, but the feed update below still runs.
                if (cartItems.size() == 0) {
                    showEmptyCartUi();
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        feed.clear();
                        feed.addAll(loadedItems);
                        fetchCartSummary();
                        animationCartItemLoading.setVisibility(View.GONE);
                        cartBasketItemsAdapter.notifyDataSetChanged();
                    });

                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addItemToCart(Menu menu, int position) {
        // Adds a plain menu item using its first variant. The price is reduced by the product
        // percentage: with an original price of 10 at 20%, dprice is 2 and Menu_price is 8. The
        // row is looked up by menu id and size; an existing row gains one unit, otherwise a new
        // row with quantity 1 is inserted.
        try {

            new Thread(() -> {
                String menu_size = null;
                float menu_price = 0;
                float dprice = 0;

                // Without variants, menu_size stays null and neither branch below writes a row.
                // Only the summary is refreshed.
                if (menu.variants != null && menu.variants.size() > 0) {
                    menu_size = menu.variants.get(0).sub_name;
                    menu_price = menu.variants.get(0).orginal_price;
                    dprice = (menu_price * menu.getProductPercentage()) / 100;
                }

                DineinCartItem localCartItem = myApp.getAppDatabase().dineinCartItemDao().getCartMenuItem(menu.id, menu_size);
                if (localCartItem == null) {
                    DineinCartItem newCartItem = new DineinCartItem();
                    if (menu.variants != null) {
                        if (menu.variants.size() > 0) {
                            Variant selectedVariant = menu.variants.get(0);
                            newCartItem.quantity = 1;
                            newCartItem.Menu_price = selectedVariant.orginal_price - dprice;
                            newCartItem.menu_id = selectedVariant.menu_id;
                            newCartItem.id = selectedVariant.id;
                            newCartItem.menu_name = menu.menu_name;
                            newCartItem.menu_size = selectedVariant.sub_name;
                            newCartItem.res_id = menu.restaurant_id;
                            newCartItem.menu_type = menu.menu_type;
                            newCartItem.Addon_name = "";
                            newCartItem.Addon_price = 0f;
                            // Line total is quantity × (menu price + addon price). For example, 1
                            // × (8 + 0) gives 8.
                            newCartItem.Total = newCartItem.quantity * (newCartItem.Menu_price + newCartItem.Addon_price);
                            myApp.getAppDatabase().dineinCartItemDao().insertAll(newCartItem);

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    setUpAdapters(false);
                                });
                            }
                        }
                    }
                } else {
                    if (menu.variants != null) {
                        if (menu.variants.size() > 0) {
                            Variant selectedVariant = menu.variants.get(0);
                            localCartItem.quantity = localCartItem.quantity + 1;
                            // The existing row is repriced from the current first variant, so a
                            // price change in the menu reaches quantities already in the cart.
                            localCartItem.Menu_price = selectedVariant.orginal_price - dprice;
                            localCartItem.Total = localCartItem.quantity * (localCartItem.Menu_price + localCartItem.Addon_price);
                            myApp.getAppDatabase().dineinCartItemDao().update(localCartItem);
                        }
                    }
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        fetchCartSummary();
                    });
                }

            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void incrementQuantity(int position, Object object) {
        // The object is the row held in feed, so updating it in place also updates the list item.
        // The row's presence in the database is checked by id first, and a missing row is removed
        // from feed at this position.
        try {
            DineinCartItem cartItem = (DineinCartItem) object;
            DineinCartItem finalNewCartItem = cartItem;
            new Thread(() -> {
                DineinCartItem checkItem = MyApp.getInstance().getAppDatabase().dineinCartItemDao().getDineinCartItemFromOrderItemId(finalNewCartItem.id);
                boolean itemNotFound = true;
                if (checkItem == null) {
                    ToastUtils.makeToast(getActivity(), "Item already removed");
                } else {
                    cartItem.quantity += 1;
                    cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price);
                    MyApp.getInstance().getAppDatabase().dineinCartItemDao().update(cartItem);
                    itemNotFound = false;
                }

                if (getActivity() != null) {
                    boolean finalItemNotFound = itemNotFound;
                    getActivity().runOnUiThread(() -> {
                        if (finalItemNotFound) {
                            feed.remove(position);

                            cartBasketItemsAdapter.notifyItemRemoved(position);

                            if (feed.size() == 0) {
                                ToastUtils.makeToast(getActivity(), "Cart is empty");
                                showEmptyCartUi();
                            }
                        }

                        fetchCartSummary();
                        // With a live order, local edits postpone the server refetch. The poll
                        // interval drops to 20000 ms and any pending poll and countdown are
                        // cancelled. startTimer then counts 20 s before it posts the runnable with
                        // a 20 s delay, so the first refetch comes about 40 s after the edit and
                        // then every 20 s.
                        if (createdOrder != null) {
                            TIME_TO_WAIT = 20000;
                            handler.removeCallbacks(runnable);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            startTimer();
                        }

                    });
                }


            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decrementQuantity(int position, Object object) {
        // A quantity of 1 or less deletes the row; anything higher loses one unit. itemNotFound
        // stays true both for a missing row and for a deleted one, so both cases rebuild feed from
        // the database.
        try {
            DineinCartItem cartItem = (DineinCartItem) object;
            DineinCartItem finalCartItem = cartItem;

            new Thread(() -> {
                DineinCartItem checkItem = MyApp.getInstance().getAppDatabase().dineinCartItemDao().getDineinCartItemFromOrderItemId(finalCartItem.id);
                boolean itemNotFound = true;
                if (checkItem == null) {
                    ToastUtils.makeToast(getActivity(), "Item already removed");
                } else {
                    if (cartItem.quantity <= 1) {
                        MyApp.getInstance().getAppDatabase().dineinCartItemDao().delete(cartItem);
                        ToastUtils.makeToast(getActivity(), "Item removed");
                    } else {
                        cartItem.quantity -= 1;
                        cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price);
                        MyApp.getInstance().getAppDatabase().dineinCartItemDao().update(cartItem);
                        itemNotFound = false;
                    }
                }

                if (getActivity() != null) {
                    boolean finalItemNotFound = itemNotFound;
                    getActivity().runOnUiThread(() -> {
                        if (finalItemNotFound) {
                            setUpAdapters(false);
                        }
                        fetchCartSummary();
                        if (createdOrder != null) {
                            TIME_TO_WAIT = 20000;
                            handler.removeCallbacks(runnable);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            startTimer();
                        }
                    });
                }

            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchCartSummary() {
        // Reads the cart aggregate on a worker thread and sets the subtotal from it, then starts
        // the rest of the chain through validateVoucher. Every cart change ends up here.
        try {
            new Thread(() -> {
                cartSummary = myApp.getAppDatabase().dineinCartItemDao().getCartSummary();
                cartSubtotal = cartSummary.total;
                validateVoucher(false);
                LogUtils.e("fetch cart summary!!");
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validateVoucher(boolean showToast) {
        // Checks appliedVoucher against the new subtotal and sets voucherDiscount, then
        // recalculates. The message is only shown when showToast is true, which is the case after
        // an explicit promo request.
        try {
            String message = "";
            if (appliedVoucher != null) {
                voucherDiscount = 0;
                // A voucher is accepted for dine-in when dinein_type is "true" or "1". Otherwise
                // only a message is set; voucherDiscount was already reset to 0 and no
                // recalculation runs in that branch.
                if (appliedVoucher.dinein_type.equalsIgnoreCase("true") || appliedVoucher.dinein_type.equalsIgnoreCase("1")) {
                    // The minimum is inclusive. A minimum of 20 is met by a subtotal of exactly
                    // 20, while 19.99 drops the voucher with a message.
                    if (appliedVoucher.minimum_value <= cartSubtotal) {
                        if (appliedVoucher.offer_mode.equalsIgnoreCase("price")) {
                            voucherApplied = true;
                            voucherDiscount = appliedVoucher.offer_value;
                            updateCartTotal();
                            message = "Promo code applied successfully";
                        } else if (appliedVoucher.offer_mode.equalsIgnoreCase("percentage")) {
                            voucherApplied = true;

                            // The percentage uses cartTotal from the previous pass, so service,
                            // gratuity and charity are included. For example, cartTotal 30 at 10%
                            // gives 3.
                            voucherDiscount = (cartTotal * (appliedVoucher.offer_value / 100));
                            updateCartTotal();
                            message = "Promo code applied successfully";
                        } else {
                            voucherDiscount = 0;
                            cartDeliveryFee = 0;
                            updateCartTotal();
                            message = "Promo code could not applied";
                            voucherApplied = false;
                        }
                    } else {
                        message = "Minimum order value is " + currency + appliedVoucher.minimum_value;
                        appliedVoucher = null;
                        voucherApplied = false;
                        updateCartTotal();
                    }
                } else {
                    message = "Promo code is not application for dine-in orders";
                }
            } else {
                LogUtils.e("PROMOCODE IS NULL");
                voucherApplied = false;
                voucherDiscount = 0;
                updateCartTotal();
            }

            if (showToast) {
                ToastUtils.makeToast(getActivity(), message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCartTotal() {
        // Starts the async cartCalculations, then redraws the labels at once with the current
        // values, before those tasks finish. showCalculatedAmountsAndMoveNext redraws them again
        // later. When a voucher is applied and the order is valid, this is also where the voucher
        // part gets paid.
        try {
            cartCalculations();

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {

                    if (cartServiceFee > 0.0f) {
                        llServiceCharge.setVisibility(View.VISIBLE);
                    } else {
                        llServiceCharge.setVisibility(View.GONE);
                    }

                    if (cartDiscount > 0.0f) {
                        llDiscount.setVisibility(View.VISIBLE);
                        tvDiscount.setText("-" + currency + MyApp.df.format(cartDiscount));
                        if (voucherApplied) {
                            tvDiscountTitle.setText(String.format("Voucher Discount (%s%%)", appliedVoucher.offer_mode.equals("percentage") ? String.valueOf(appliedVoucher.offer_value) : ""));
                        } else {
                            tvDiscountTitle.setText(String.format("Discount", offerPercentage));
                        }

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
                        if (isValidOrder()) {
                            payAppliedVoucher();
                        }
                    } else {
                        etPromocode.setEnabled(true);
                        etPromocode.setText("");
                        btnPromoApply.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_button_white_filled));
                        btnPromoApply.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        btnPromoApply.setText("Apply");
                        etPromocode.setHint("Promo code... ");
                    }
                });

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the voucher's part is paid at the till once per voucher, as soon as the order exists
    private void payAppliedVoucher() {
        // All three conditions must hold. There must be a voucher, it must differ from the one
        // already paid, and the order must exist. A voucher applied before the order exists is
        // paid from createOrderBeforePay instead.
        if (appliedVoucher != null && appliedVoucher != paidVoucher && createdOrder != null) {
            if (voucherDiscount > 0) {
                paidVoucher = appliedVoucher;
                payOrder("5", String.valueOf(voucherDiscount));
            }
        }
    }

    private void cartCalculations() {
        // Chooses which async task rebuilds the offer rows. Both tasks hand their follow-up to
        // AsyncTask.onPostExecute, which runs on the main thread, so the feed and adapter changes
        // in the callables happen there.
        try {


            if (!voucherApplied) {
                new ApplyOfferAsync(() -> {
                    // Free rows are appended after the task has rebuilt freeItems. The previous
                    // offer rows were already removed from feed inside the task.
                    feed.addAll(freeItems);
                    updateDiscountAndService();
                    cartBasketItemsAdapter.notifyDataSetChanged();
                    return null;
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // A voucher excludes offers. The flags are forced so that no multiple-price
                // threshold remains pending. isValidOrder still checks the chosen count while
                // appliedPriceOffer is non-null.
                offerApplied = true;
                multiplePriceOfferApplied = true;
                multiplPriceOfferApplicable = false;
                new RemoveFreeItemAsync(() -> {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            llSelectProducts.setVisibility(View.GONE);
                        });
                    }

                    cartOffer = 0;
                    etPromocode.setHint("Promo code applied");
                    updateDiscountAndService();
                    return null;
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDiscountAndService() {
        // Computes the service fee in auto mode and then fetches the automatic discount. A "flat"
        // type uses the setting value directly. Any other type takes that share of the subtotal:
        // for example, subtotal 50 with value 10 gives 5. A non-numeric setting value throws
        // NumberFormatException, which is caught, so the discount fetch is skipped on that pass.
        try {
            if (serviceChargeEnabled) {
                if (serviceChargeAutoMode) {
                    float serviceChargeValue = Float.parseFloat(serviceChargeSetting.value);
                    if (serviceChargeTypeSetting.value.equalsIgnoreCase("flat")) {
                        cartServiceFee = serviceChargeValue;
                    } else {
                        if (serviceChargeValue > 0) {
                            cartServiceFee = (cartSubtotal * serviceChargeValue) / 100;
                        } else {
                            cartServiceFee = 0f;
                        }
                    }
                }
            } else {
                cartServiceFee = 0f;
            }

            fetchAutoDiscount();

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void showCalculatedAmountsAndMoveNext() {
        // Last step of the chain. It stores cartTotal, drops a wallet or credit method the balance
        // cannot cover, redraws every amount row, and passes on to validatePaymentMethod.
        try {
            cartTotal = cartSubtotal + cartServiceFee + cartGratuity - cartDiscount + cartCharity;
            // When the balance is below cartTotal, a wallet or credit method is cleared.
            // validatePaymentMethod then takes its null branch and shows the prompt instead of the
            // split banner.
            if (loggedInUser.wallet_amount < cartTotal && paymentMethod != null) {
                if (paymentMethod.type.equalsIgnoreCase("credit") || paymentMethod.type.equalsIgnoreCase("wallet")) {
                    paymentMethod = null;
                }
            }

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (cartServiceFee > 0.0f) {
                        llServiceCharge.setVisibility(View.VISIBLE);
                    } else {
                        llServiceCharge.setVisibility(View.GONE);
                    }

                    if (cartDiscount > 0.0f) {
                        llDiscount.setVisibility(View.VISIBLE);
                        tvDiscount.setText("-" + currency + MyApp.df.format(cartDiscount));
                        if (voucherApplied) {
                            tvDiscountTitle.setText(String.format("Voucher Discount (%s%%)", appliedVoucher.offer_mode.equals("percentage") ? String.valueOf(appliedVoucher.offer_value) : ""));
                        } else {
                            tvDiscountTitle.setText(String.format("Discount", offerPercentage));
                        }

                    } else {
                        llDiscount.setVisibility(View.GONE);
                        tvDiscount.setText(currency + MyApp.df.format(cartDiscount));
                    }

                    // The charity line appears only when there is an amount and the box is ticked.
                    // It reuses the checkbox text as its label.
                    if (cartCharity > 0.0f && cbCharity.isChecked()) {
                        llCharityTitle.setVisibility(View.VISIBLE);
                        tvCharityMessageTitle.setText(cbCharity.getText().toString());
                        tvCharityAmountTitle.setText(currency + MyApp.df.format(cartCharity));
                    } else {
                        llCharityTitle.setVisibility(View.GONE);
                    }

                    if (cartGratuity > 0.0f) {
                        llTipTitle.setVisibility(View.VISIBLE);
                        tvTipAmount.setText(currency + MyApp.df.format(cartGratuity));
                    } else {
                        llTipTitle.setVisibility(View.GONE);
                    }

                    tvSubTotal.setText(currency + MyApp.df.format(cartSubtotal));
                    tvServicesFee.setText(currency + MyApp.df.format(cartServiceFee));
                    tvTotal.setText(currency + MyApp.df.format(cartTotal));


                    // The Place order bar is hidden when cartTotal is 0 or less, for example for
                    // an empty cart.
                    if (cartTotal > 0) {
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

                });

            }
            validatePaymentMethod();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Menu findMenuItemById(int menu_id) {
        // Searches with indexOf and a probe Menu that carries only the id, so a match depends on
        // Menu.equals. A menu_id of -1, or an empty menu list, returns null.
        if (menu_id != -1) {
            Menu menu = new Menu();
            menu.id = menu_id;
            if (restaurant_menu != null && restaurant_menu.size() > 0) {
                int index = restaurant_menu.indexOf(menu);
                if (index != -1) {
                    return restaurant_menu.get(index);
                }
            }
        }

        return null;
    }

    // the offers' texts name menu items that need not be on the dine-in menu
    private String menuName(int menu_id) {
        Menu menu = findMenuItemById(menu_id);
        // An item that cannot be found gives an empty name rather than null.
        return menu != null ? menu.menu_name : "";
    }

    private DineinCartItem findDineInItemByMenuId(int menu_id) {
        // Like findMenuItemById, but searches cartItems and depends on DineinCartItem.equals. It
        // returns the first row that matches.
        if (menu_id != -1) {
            DineinCartItem menu = new DineinCartItem();
            menu.menu_id = menu_id;
            int index = cartItems.indexOf(menu);
            if (index != -1) {
                return cartItems.get(index);
            }
        }

        return null;
    }

    private void showEditGratuity() {
        // Asks for a custom tip amount through a dialog that cannot be cancelled, with
        // MoneyTextWatcher formatting the input.
        try {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            @SuppressLint("InflateParams")
            View view = inflater.inflate(R.layout.dialog_edit_fund, null);
            TextView tvHeading = view.findViewById(R.id.tvHeading);
            TextView tvInfo = view.findViewById(R.id.tvInfo);
            TextView tvCancel = view.findViewById(R.id.tvCancel);
            TextView tvConfirm = view.findViewById(R.id.tvConfirm);
            EditText etFundAmount = view.findViewById(R.id.etFundAmount);

            etFundAmount.addTextChangedListener(new MoneyTextWatcher(etFundAmount));

            tvHeading.setText("Leave a gratuity");
            tvInfo.setVisibility(View.GONE);
            etFundAmount.setHint("Enter gratuity amount");

            if (customerTipAmount > 0) {
                etFundAmount.setText(String.valueOf(customerTipAmount));
                etFundAmount.setSelection(etFundAmount.getText().toString().length());
            }


            tvConfirm.setOnClickListener((v) -> {
                // Only a positive amount is accepted. Checking rbCustom triggers the gratuity
                // listener, which reads customerTipAmount, so that field has to be set first.
                if (!etFundAmount.getText().toString().isEmpty() && Float.parseFloat(etFundAmount.getText().toString()) > 0) {
                    CommonFunctions.hideKeyboard(getActivity(), etFundAmount);
                    customerTipAmount = Float.parseFloat(etFundAmount.getText().toString());
                    cartGratuity = customerTipAmount;
                    rbCustom.setText(myApp.getCurrencySymbol() + MyApp.df.format(customerTipAmount));
                    rbCustom.setChecked(true);
                    rbCustom.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    updateCartTotal();
                } else {
                    ToastUtils.makeToast(getActivity(), "Please enter valid amount");
                }
            });

            tvCancel.setOnClickListener((v) -> {
                // Cancelling puts back the button that matches the current gratuity: 0, 1 or 2, or
                // the custom tip when one exists.
                if (cartGratuity == 0) {
                    rbNo.setChecked(true);
                } else if (cartGratuity == 1) {
                    rb1.setChecked(true);
                } else if (cartGratuity == 2) {
                    rb2.setChecked(true);
                } else if (customerTipAmount > 0) {
                    rbCustom.setChecked(true);
                }
                dialog.dismiss();
            });

            dialog.setView(view);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void placeOrderData() {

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

        // The offer amount and percentage are sent only while an offer is applied; otherwise "0".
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

        // The voucher percentage is filled only for "percentage" vouchers, and voucher_amount is
        // the raw float string of voucherDiscount.
        if (voucherApplied) {
            bundle.putString("voucher_code", appliedVoucher.voucher_code);
            bundle.putString("voucher_amount", String.valueOf(voucherDiscount));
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

        // With charity ticked, the grand total excludes it and the charity is sent separately. For
        // example, a total of 20 with charity 1 sends 19 and 1.
        if (cbCharity.isChecked()) {
            bundle.putString("charity_message", cbCharity.getText().toString());
            bundle.putString("charity_amount", MyApp.df.format(cartCharity));
            bundle.putString("order_grand_total", MyApp.df.format((getCartTotal() - cartCharity)));
        } else {
            bundle.putString("order_grand_total", MyApp.df.format(getCartTotal()));
            bundle.putString("charity_message", "");
            bundle.putString("charity_amount", "0");
        }

        bundle.putFloat("paypal_minimum_order", restaurant.paypal_minimum_order);
        bundle.putFloat("card_minimum_order", restaurant.card_minimum_order);

        cartArray.clear();
        // Built from feed rather than cartItems, so free offer rows are included here.
        if (feed.size() > 0) {
            for (Object object : feed) {
                if (object instanceof DineinCartItem) {
                    DineinCartItem dineinCartItem = (DineinCartItem) object;
                    Cart cart = new Cart();
                    cart.restaurant_id = String.valueOf(dineinCartItem.res_id);
                    cart.menu_id = String.valueOf(dineinCartItem.menu_id);
                    cart.menu_name = dineinCartItem.menu_name;
                    cart.menu_price = String.valueOf(dineinCartItem.Menu_price);
                    cart.total_price = String.valueOf(dineinCartItem.Total);
                    cart.quantity = String.valueOf(dineinCartItem.quantity);
                    cart.menu_description = dineinCartItem.instruction;
                    cart.subaddons_name = dineinCartItem.Addon_name;
                    cartArray.add(cart);
                }
            }
        }
        bundle.putString("carts", new Gson().toJson(cartArray));


        startActivity(new Intent(getActivity(), TransportActivity.class)
                .putExtra("destination", "payment_method")
                .putExtra("name", "Payment")
                .putExtra("order_total", getCartTotal())
                .putExtra("split", split)
                .putExtras(bundle));


    }

    private Object genrateOrderCreateParams(boolean isOnly) {
        // Builds the create-order body. isOnly selects order status id 12; otherwise the
        // completion mode selects 5 or 4. Items come from cartItems, so free offer rows are not
        // sent.
        HashMap<String, String> params = new HashMap<>();

        /* EPOS RELATED PARAMETERS -> */
        params.put("device_id", myApp.getMyPreferences().getDeviceId());
        params.put("delivery_charge", String.valueOf(cartDeliveryFee));
        // total is cartTotal, with no voucher subtracted. order_grand_total below uses
        // getCartTotal, which subtracts the voucher.
        params.put("total", String.valueOf(cartTotal));
        params.put("sub_total", String.valueOf(cartSubtotal));
        params.put("tax", "0");
        params.put("service_charge", String.valueOf(cartServiceFee));
        params.put("order_action_id", "1");

        params.put("no_guest", String.valueOf(totalGuests));
        params.put("updater_id", String.valueOf(myApp.getMyPreferences().getDineinUser().id));

        params.put("discount", String.valueOf(cartDiscount));
        params.put("distance", "0");

        // The current time is formatted in the device's default locale.
        params.put("delivery_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        params.put("table_id", tableId);
        params.put("order_type_id", "1");
        if (isOnly) {
            params.put("order_status_id", "12");
        } else {
            if (orderCompleteSetting.value.equalsIgnoreCase("auto")) {
                params.put("order_status_id", "5");
            } else {
                params.put("order_status_id", "4");
            }
        }
        if (cbCharity.isChecked()) {
            params.put("charity_message", cbCharity.getText().toString());
            params.put("charity_amount", MyApp.df.format(cartCharity));
            params.put("order_grand_total", MyApp.df.format((getCartTotal() - cartCharity)));
        } else {
            params.put("order_grand_total", MyApp.df.format(getCartTotal()));
            params.put("charity_message", "");
            params.put("charity_amount", "0");
        }


        // Read before the null check on epos_customer below, so a missing customer throws here.
        // The throw reaches the caller's catch.
        params.put("customer_id", restaurant.epos_customer.id);

        params.put("order_type", "Dine in");
        params.put("gratuity", String.valueOf(cartGratuity));
        params.put("comment", etOrderInstruction.getText().toString());
        params.put("is_archived", "0");
        params.put("print", "1");
        ArrayList<CreateOrderParamsItem> order_items = new ArrayList<>();
        if (cartItems.size() > 0) {
            for (DineinCartItem item : cartItems) {
                CreateOrderParamsItem item1 = new CreateOrderParamsItem();
                item1.id = String.valueOf(item.id);
                item1.updater_id = item.updater_id;
                item1.product_id = String.valueOf(item.menu_id);
                item1.product_name = item.menu_name;
                item1.addons_price = item.Addon_price;
                item1.sent_to_kitchen = item.sent_to_kitchen;
                item1.instruction_price = item.instruction_price;
                item1.ingredients_price = item.ingredients_price;
                item1.special_instruction = item.instruction;
                item1.price = item.Menu_price;
                item1.quantity = item.quantity;

                // Each addon and ingredient is copied field by field into the request item types
                // before Gson serialises them.
                for (OrderItemAddon item_addons : item.order_item_addons) {
                    CreateOrderAddonParmsItem addon = new CreateOrderAddonParmsItem();
                    addon.addon_id = item_addons.addon_id;
                    addon.updater_id = item_addons.updater_id;
                    addon.price = item_addons.price;
                    addon.quantity = item_addons.quantity;
                    addon.id = item_addons.id;
                    addon.total = item_addons.total;
                    item1.order_item_addons.add(addon);
                }


                for (OrderItemIngredient itemIngredient : item.order_item_ingredients) {
                    CreateOrderIngredientParamsItem ingredient = new CreateOrderIngredientParamsItem();
                    ingredient.id = itemIngredient.id;
                    ingredient.product_ingredient_id = itemIngredient.product_ingredient_id;
                    ingredient.updater_id = itemIngredient.updater_id;
                    ingredient.quantity = itemIngredient.quantity;
                    ingredient.with = itemIngredient.with;
                    ingredient.without = itemIngredient.without;
                    ingredient.price = itemIngredient.price;
                    ingredient.total = itemIngredient.total;
                    item1.order_item_ingredients.add(ingredient);
                }

                order_items.add(item1);
            }
        }
        params.put("order_items", new Gson().toJson(order_items));
        CustomerParams customerParams = new CustomerParams();
        if (restaurant.epos_customer != null) {
            customerParams.id = restaurant.epos_customer.id;
            customerParams.mobile = restaurant.epos_customer.mobile;
            customerParams.name = restaurant.epos_customer.name;
            customerParams.email = restaurant.epos_customer.email;
            customerParams.street = !Validators.isNullOrEmpty(restaurant.epos_customer.street) ? restaurant.epos_customer.street : "";
            customerParams.postcode = !Validators.isNullOrEmpty(restaurant.epos_customer.postcode) ? restaurant.epos_customer.postcode : "";
            customerParams.house_no = !Validators.isNullOrEmpty(restaurant.epos_customer.house_no) ? restaurant.epos_customer.house_no : "";
            customerParams.city = !Validators.isNullOrEmpty(restaurant.epos_customer.city) ? restaurant.epos_customer.city : "";
            customerParams.distance = !Validators.isNullOrEmpty(restaurant.epos_customer.distance) ? restaurant.epos_customer.distance : "";
            customerParams.news_letter = !Validators.isNullOrEmpty(restaurant.epos_customer.news_letter) ? restaurant.epos_customer.news_letter : "";
        }
        params.put("customer", new Gson().toJson(customerParams));
        LogUtils.e("orderitems_params::" + new Gson().toJson(params));
        return params;
    }

    private void createOrderBeforePay() {
        // Creates the order with the pre-pay status, then opens the payment sheet. The business-id
        // header comes from the dine-in restaurant stored in preferences.
        try {
            getActivity().runOnUiThread(() -> {
                progressDialog.show();
            });

            AndroidNetworking.post(ApiEndPoints.dinein_create_order)
                    .addBodyParameter(genrateOrderCreateParams(true))
                    .addHeaders("business-id", myApp.getMyPreferences().getCurrentDineInRestaurantDetail().business.id)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });

                            try {
                                // The response becomes createdOrder. From here on, Pay and Place
                                // order send updates instead.
                                orderId = response.getString("id");
                                createdOrder = new CreatedOrder();
                                createdOrder = new Gson().fromJson(response.toString(), CreatedOrder.class);
                                ToastUtils.makeToast(getActivity(), "Order Created!");
                                // The table is marked "order taken". The voucher part is paid
                                // before the payment sheet opens, so the sheet's total already has
                                // the voucher subtracted.
                                changeStatusForPayOrder("order taken");
                                if (voucherApplied) {
                                    payAppliedVoucher();
                                }
                                showPaymentMethod();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            LogUtils.e("create error" + anError.getErrorBody());
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });
                            if (!CommonFunctions.isConnected(getActivity())) {
                                myApp.noInternet(getActivity());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createOrder(boolean onlyCreateOrder) {
        // When onlyCreateOrder is false, the new order goes straight to selectPaymentMethod. When
        // it is true, the table is set to "order taken", and changeTableStatus finishes the
        // activity with a refresh result.
        try {
            getActivity().runOnUiThread(() -> {
                progressDialog.show();
            });

            AndroidNetworking.post(ApiEndPoints.dinein_create_order)
                    .addBodyParameter(genrateOrderCreateParams(onlyCreateOrder))
                    .addHeaders("business-id", myApp.getMyPreferences().getCurrentDineInRestaurantDetail().business.id)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });

                            try {
                                orderId = response.getString("id");
                                createdOrder = new CreatedOrder();
                                createdOrder = new Gson().fromJson(response.toString(), CreatedOrder.class);
                                ToastUtils.makeToast(getActivity(), "Order Created!");
                                if (!onlyCreateOrder) {
                                    selectPaymentMethod();
                                } else {
                                    changeTableStatus("order taken", false, null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            LogUtils.e("create error" + anError.getErrorBody());
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });
                            if (!CommonFunctions.isConnected(getActivity())) {
                                myApp.noInternet(getActivity());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler();
    /**
     * Reposts itself before fetching, so polling continues even if the fetch throws. The Handler
     * is bound to the looper of the thread that built the fragment.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                handler.postDelayed(this, TIME_TO_WAIT);
                if (createdOrder != null) {
                    fetchCreatedOrder();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    CountDownTimer countDownTimer;

    private void startTimer() {
        // The countdown is created on the main looper. It always runs 20000 ms, whatever
        // TIME_TO_WAIT is, and then schedules the runnable after TIME_TO_WAIT.
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                countDownTimer = new CountDownTimer(20000, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        handler.postDelayed(runnable, TIME_TO_WAIT);
                    }
                }.start();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Object genrateOrderUpdateParams() {
        // Builds the update body. Status id is fixed at 12, and delivery date, table and customer
        // are copied from createdOrder. The current dine-in user is set as updater on every item.
        HashMap<String, String> params = new HashMap<>();

        /* EPOS RELATED PARAMETERS -> */
        params.put("device_id", myApp.getMyPreferences().getDeviceId());
        params.put("delivery_charge", "0");
        params.put("total", String.valueOf(cartTotal));
        params.put("sub_total", String.valueOf(cartSubtotal));
        params.put("tax", "0");
        params.put("service_charge", String.valueOf(cartServiceFee));
        params.put("order_action_id", "1");
        params.put("no_guest", String.valueOf(totalGuests));
        params.put("updater_id", String.valueOf(myApp.getMyPreferences().getDineinUser().id));
        params.put("discount", String.valueOf(cartDiscount));
        params.put("distance", "0");
        params.put("delivery_date", createdOrder.delivery_date);//same as created order
        params.put("table_id", String.valueOf(createdOrder.table_id));

        params.put("order_type_id", "1");
        params.put("order_status_id", "12");
        params.put("customer_id", createdOrder.customer_id);//same as created order
        params.put("order_type", "Dine in");
        params.put("gratuity", String.valueOf(cartGratuity));
        params.put("comment", etOrderInstruction.getText().toString());
        params.put("is_archived", "0");
        params.put("print", "1");
        ArrayList<CreateOrderParamsItem> order_items = new ArrayList<>();
        if (cartItems.size() > 0) {
            for (DineinCartItem item : cartItems) {
                CreateOrderParamsItem item1 = new CreateOrderParamsItem();
                item1.addons_price = item.Addon_price;
                item1.instruction_price = item.instruction_price;
                item1.ingredients_price = item.ingredients_price;
                item1.price = item.Menu_price;
                item1.product_id = String.valueOf(item.menu_id);
                item1.product_name = item.menu_name;
                item1.preparation_location_id = "";
                item1.quantity = item.quantity;
                item1.sent_to_kitchen = item.sent_to_kitchen;
                item1.updater_id = String.valueOf(myApp.getMyPreferences().getDineinUser().id);
                item1.order_spilt_id = "";
                item1.total = item.Total;
                item1.special_instruction = item.instruction;
                item1.sub_total = item.Total;
                item1.order_id = String.valueOf(createdOrder.id);
                // Each local item is matched to a server order item by product id so the update
                // targets it. The last order item with that product wins, and a product with no
                // match is sent without an id.
                for (OrderItem orderItem : createdOrder.order_items) {
                    if (Integer.parseInt(orderItem.product_id) == item.menu_id) {
                        item1.id = orderItem.id;
                    }
                }


                for (OrderItemAddon item_addons : item.order_item_addons) {
                    CreateOrderAddonParmsItem addon = new CreateOrderAddonParmsItem();
                    addon.addon_id = item_addons.addon_id;
                    addon.updater_id = item_addons.updater_id;
                    addon.price = item_addons.price;
                    addon.quantity = item_addons.quantity;
                    addon.id = item_addons.id;
                    addon.total = item_addons.total;
                    float newtotal = item_addons.total;
                    item1.order_item_addons.add(addon);
                }


                for (OrderItemIngredient itemIngredient : item.order_item_ingredients) {
                    CreateOrderIngredientParamsItem ingredient = new CreateOrderIngredientParamsItem();
                    ingredient.id = itemIngredient.id;
                    ingredient.product_ingredient_id = itemIngredient.product_ingredient_id;
                    ingredient.updater_id = itemIngredient.updater_id;
                    ingredient.quantity = itemIngredient.quantity;
                    ingredient.with = itemIngredient.with;
                    ingredient.without = itemIngredient.without;
                    ingredient.price = itemIngredient.price;
                    ingredient.total = itemIngredient.total;
                    float newtotal = itemIngredient.total;
                    item1.order_item_ingredients.add(ingredient);
                }

                order_items.add(item1);
            }
        }
        params.put("order_items", new Gson().toJson(order_items));
        CustomerParams customerParams = new CustomerParams();
        if (restaurant.epos_customer != null) {
            customerParams.id = restaurant.epos_customer.id;
            customerParams.mobile = restaurant.epos_customer.mobile;
            customerParams.name = restaurant.epos_customer.name;
            customerParams.email = restaurant.epos_customer.email;
            customerParams.street = !Validators.isNullOrEmpty(restaurant.epos_customer.street) ? restaurant.epos_customer.street : "";
            customerParams.postcode = !Validators.isNullOrEmpty(restaurant.epos_customer.postcode) ? restaurant.epos_customer.postcode : "";
            customerParams.house_no = !Validators.isNullOrEmpty(restaurant.epos_customer.house_no) ? restaurant.epos_customer.house_no : "";
            customerParams.city = !Validators.isNullOrEmpty(restaurant.epos_customer.city) ? restaurant.epos_customer.city : "";
            customerParams.distance = !Validators.isNullOrEmpty(restaurant.epos_customer.distance) ? restaurant.epos_customer.distance : "";
            customerParams.news_letter = !Validators.isNullOrEmpty(restaurant.epos_customer.news_letter) ? restaurant.epos_customer.news_letter : "";
        }
        params.put("customer", new Gson().toJson(customerParams));
        return params;
    }

    private void updateOrderItemBeforePay() {
        // Sends the item update, then restarts polling at 60 s, marks the table "order taken" and
        // opens the payment sheet if the order is valid. This path keeps the old createdOrder
        // object rather than the response.
        try {
            getActivity().runOnUiThread(() -> {
                progressDialog.show();
            });

            AndroidNetworking.post(ApiEndPoints.dinein_create_order + createdOrder.id)
                    .addBodyParameter(genrateOrderUpdateParams())
                    .addHeaders("business-id", myApp.getMyPreferences().getCurrentDineInRestaurantDetail().business.id)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                });
                                ToastUtils.makeToast(getActivity(), "Order Updated!");
                                // The new interval is set before the runnable is posted. A
                                // runnable still pending from before is not removed here.
                                TIME_TO_WAIT = 60000;
                                handler.postDelayed(runnable, TIME_TO_WAIT);
                                changeTableStatusAfterUpdate("order taken");
                                if (isValidOrder()) {
                                    showPaymentMethod();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                });
                                LogUtils.e("update error" + anError.getErrorBody());
                                if (!CommonFunctions.isConnected(getActivity())) {
                                    myApp.noInternet(getActivity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void updateOrderItem(boolean isBack, boolean payorder) {
        // Like updateOrderItemBeforePay, but it replaces createdOrder from the response. Then
        // payorder pays straight away, isBack finishes with the refreshed order as the result, and
        // otherwise polling resumes after 60 s.
        try {
            getActivity().runOnUiThread(() -> {
                progressDialog.show();
            });

            AndroidNetworking.post(ApiEndPoints.dinein_create_order + createdOrder.id)
                    .addBodyParameter(genrateOrderUpdateParams())
                    .addHeaders("business-id", myApp.getMyPreferences().getCurrentDineInRestaurantDetail().business.id)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                });

                                try {
                                    orderId = response.getString("id");
                                    createdOrder = new CreatedOrder();
                                    createdOrder = new Gson().fromJson(response.toString(), CreatedOrder.class);
                                    changeTableStatusAfterUpdate("order taken");
                                    if (payorder) {
                                        selectPaymentMethod();
                                    } else {
                                        ToastUtils.makeToast(getActivity(), "Order Updated!");
                                        if (isBack) {
                                            if (getActivity() != null) {
                                                Intent intent = getActivity().getIntent();
                                                intent.putExtra("order_created", true);
                                                intent.putExtra("created_order", new Gson().toJson(createdOrder));
                                                getActivity().setResult(Constants.CODE_REFRESH, intent);
                                                getActivity().finish();

                                            }
                                        } else {
                                            TIME_TO_WAIT = 60000;
                                            handler.postDelayed(runnable, TIME_TO_WAIT);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                });
                                LogUtils.e("update error" + anError.getErrorBody());
                                if (!CommonFunctions.isConnected(getActivity())) {
                                    myApp.noInternet(getActivity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchCreatedOrder() {
        // Refetches the live order, keeps it as createdOrder and merges its items into the local
        // cart. This runs on each poll tick.
        try {

            AndroidNetworking.get(ApiEndPoints.dinein_create_order + createdOrder.id)
                    .addHeaders("business-id", restaurant.business.id)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                createdOrder = new Gson().fromJson(response.toString(), CreatedOrder.class);
                                addOrupdateItemToDineInCart(createdOrder);

                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {

                            LogUtils.e("order error::" + anError.getErrorBody());
                            if (!CommonFunctions.isConnected(getActivity())) {
                                Intent networkIntent = new Intent(getActivity(), NoInternetActivity.class);
                                startActivityForResult(networkIntent, Constants.CODE_NO_INTERNET);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addOrupdateItemToDineInCart(CreatedOrder createdOrder) {

        try {

            ArrayList<DineinCartItem> items = new ArrayList<>();
            new Thread(() -> {

                for (OrderItem orderItem : createdOrder.order_items) {

                    ArrayList<OrderItemAddon> addons = new ArrayList<>();
                    ArrayList<OrderItemIngredient> ingredients = new ArrayList<>();

                    DineinCartItem addItem = new DineinCartItem();

                    addItem.quantity = orderItem.quantity;
                    addItem.Menu_price = orderItem.price;
                    addItem.menu_id = Integer.parseInt(orderItem.product_id);
                    addItem.id = Integer.parseInt(orderItem.id);
                    addItem.menu_name = orderItem.product_name;
                    // The size is empty when the short name equals the full name; otherwise the
                    // short name is used as the size.
                    addItem.menu_size = orderItem.product_name.equalsIgnoreCase(orderItem.product_short_name) ? "" : orderItem.product_short_name;
                    addItem.res_id = myApp.getMyPreferences().getCurrentRestaurantDetail().id;


                    StringBuilder builder = new StringBuilder();
                    // Addon and ingredient totals are accumulated together
                    float addonPrice = 0f;
                    float instructionPrice = 0f;
                    String specialInstruction = null;

                    if (orderItem.order_item_addons != null && orderItem.order_item_addons.size() > 0) {
                        addons.addAll(orderItem.order_item_addons);
                    }

                    if (orderItem.order_item_ingredients != null && orderItem.order_item_ingredients.size() > 0) {
                        ingredients.addAll(orderItem.order_item_ingredients);
                    }

                    // Every addon opens with its own "(" because the builder is already non-empty,
                    // and the group closes with one more ")". One addon named Cheese gives
                    // ((Cheese: symbol and formatted price)).
                    if (addons.size() > 0) {
                        builder.append("(");

                        for (OrderItemAddon itemAddon : addons) {
                            if (builder.length() > 0) {
                                builder.append("(");
                            }
                            builder.append(itemAddon.addon_name);
                            builder.append(": ");
                            builder.append(myApp.getCurrencySymbol());
                            builder.append(MyApp.df.format(itemAddon.price));
                            if (builder.length() > 0) {
                                builder.append(")");
                            }
                            addonPrice += itemAddon.total;
                        }

                        builder.append(")");


                    }


                    if (ingredients.size() > 0) {
                        if (addons.size() > 0) {
                            builder.append(",");
                        }

                        builder.append("(");

                        for (OrderItemIngredient ingredient : ingredients) {
                            if (builder.length() > 0) {
                                builder.append("(");
                            }

                            // Ingredients read as "Extra <quantity> <name>" when with is set, and
                            // "No <name>" when without is set. They are added to the same price
                            // total as addons.
                            if (ingredient.with) {
                                builder.append("Extra ");
                                builder.append(ingredient.quantity);
                                builder.append(" ");
                            }

                            if (ingredient.without) {
                                builder.append("No ");
                            }


                            builder.append(ingredient.ingredient_name);


                            builder.append(": ");
                            builder.append(myApp.getCurrencySymbol());
                            builder.append(MyApp.df.format(ingredient.total));
                            if (builder.length() > 0) {
                                builder.append(")");
                            }
                            addonPrice += ingredient.total;
                        }

                        builder.append(")");


                    }

                    // The instruction and its price are kept only when the text is non-empty and
                    // the price is positive.
                    if (!Validators.isNullOrEmpty(orderItem.special_instruction) && orderItem.instruction_price > 0) {
                        specialInstruction = orderItem.special_instruction;
                        instructionPrice = orderItem.instruction_price;
                    }

                    addItem.Addon_name = builder.toString();
                    addItem.Addon_price = addonPrice;

                    addItem.instruction = specialInstruction;
                    addItem.instruction_price = instructionPrice;

                    // For example, quantity 2 × (5 + addons 1 + instruction 0.5) gives 13.
                    addItem.Total = addItem.quantity * (addItem.Menu_price + addItem.Addon_price + instructionPrice);
                    addItem.order_item_addons.addAll(addons);
                    addItem.order_item_ingredients.addAll(ingredients);
                    items.add(addItem);
                    // Existence is checked by order item id. A row already stored is replaced in
                    // full; otherwise a new row is inserted.
                    DineinCartItem itemFromOrderItemId = myApp.getAppDatabase().dineinCartItemDao().getDineinCartItemFromOrderItemId(Integer.parseInt(orderItem.id));
                    if (itemFromOrderItemId != null) {
                        myApp.getAppDatabase().dineinCartItemDao().updateAndReplace(addItem);
                    } else {
                        myApp.getAppDatabase().dineinCartItemDao().insertAll(addItem);
                    }

                    fetchCartSummary();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            animationCartItemLoading.setVisibility(View.GONE);
                            cartBasketItemsAdapter.notifyDataSetChanged();
                        });

                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeStatusForPayOrder(String tableStatus) {
        // Looks up the status id by name, ignoring case, then posts it to the table. When several
        // entries match, the last one wins; when none does, 0 is sent. The response is only
        // logged.
        try {
            table_status_id = 0;
            for (TablesStatuses tablesStatus : tablesStatuses) {
                if (tableStatus.equalsIgnoreCase(tablesStatus.status)) {
                    table_status_id = tablesStatus.id;
                }
            }


            AndroidNetworking.post(ApiEndPoints.tables + tableId)
                    .addHeaders("business-id", restaurant.business.id)
                    .addBodyParameter("table_status_id", String.valueOf(table_status_id))
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                LogUtils.e("table change status" + new Gson().toJson(response));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            LogUtils.e("status change error::" + anError.getErrorBody());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeTableStatusAfterUpdate(String tableStatus) {
        // Same lookup and post as changeStatusForPayOrder. It is used after order updates, and its
        // result is only logged.
        try {
            table_status_id = 0;
            for (TablesStatuses tablesStatus : tablesStatuses) {
                if (tableStatus.equalsIgnoreCase(tablesStatus.status)) {
                    table_status_id = tablesStatus.id;
                }
            }


            AndroidNetworking.post(ApiEndPoints.tables + tableId)
                    .addHeaders("business-id", restaurant.business.id)
                    .addBodyParameter("table_status_id", String.valueOf(table_status_id))
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                LogUtils.e("table change status" + new Gson().toJson(response));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            LogUtils.e("status change error::" + anError.getErrorBody());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeTableStatus(String tableStatus, boolean afterpayment, String ordeid) {
        // Same lookup and post, but success moves the flow on. afterpayment shows the completion
        // dialog with the payment id; otherwise the activity finishes with CODE_REFRESH and the
        // order as JSON.
        try {
            table_status_id = 0;
            for (TablesStatuses tablesStatus : tablesStatuses) {
                if (tableStatus.equalsIgnoreCase(tablesStatus.status)) {
                    table_status_id = tablesStatus.id;
                }
            }


            AndroidNetworking.post(ApiEndPoints.tables + tableId)
                    .addHeaders("business-id", restaurant.business.id)
                    .addBodyParameter("table_status_id", String.valueOf(table_status_id))
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                LogUtils.e("table change status" + new Gson().toJson(response));
                                if (afterpayment) {
                                    showDineinOrderPlacedDialog(ordeid);
                                } else {
                                    if (getActivity() != null) {
                                        Intent intent = getActivity().getIntent();
                                        intent.putExtra("order_created", true);
                                        intent.putExtra("created_order", new Gson().toJson(createdOrder));
                                        getActivity().setResult(Constants.CODE_REFRESH, intent);
                                        getActivity().finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            LogUtils.e("status change error::" + anError.getErrorBody());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validatePaymentMethod() {
        // Reconciles the chosen method with the wallet on the UI thread. For wallet or credit it
        // marks a split, and when the balance falls short of getCartTotal it shows the remainder
        // banner. For example, total 18 and wallet 5 show 13 remaining and credit 5, and the
        // method is cleared so another must be picked.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {

                    if (paymentMethod != null) {
                        if (paymentMethod.type.equalsIgnoreCase("wallet") || paymentMethod.type.equalsIgnoreCase("credit")) {
                            split = true;
                            if (loggedInUser.wallet_amount < getCartTotal()) {
                                paymentMethod = null;
                                paidFull = false;
                                llWalletSplit.setVisibility(View.VISIBLE);
                                tvOrderTotal.setText(String.format("Total: %s%s", currency, MyApp.df.format(getCartTotal())));
                                tvWalletSplitInfo.setText(String.format("To pay remaining %s%s, Please select another payment method", currency, MyApp.df.format((getCartTotal() - loggedInUser.wallet_amount))));
                                tvWalletSplitName.setText(String.format("Alrovik Credit (%s%s)", currency, MyApp.df.format(loggedInUser.wallet_amount)));
                                displayPaymentMethod();
                            } else {
                                paidFull = true;
                                llWalletSplit.setVisibility(View.GONE);
                            }

                            // paidFull is false only after the method was cleared above, so this
                            // block never reads a null method.
                            if (paidFull) {
                                tvPaymentMethodName.setText(paymentMethod.title);
                                int imageRes = myApp.paymentMethodLogo(paymentMethod);
                                if (imageRes != -1) {
                                    ivPaymentMethod.setImageResource(imageRes);
                                    ivPaymentMethod.setVisibility(View.VISIBLE);
                                } else {
                                    ivPaymentMethod.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            tvPaymentMethodName.setText(paymentMethod.title);
                            int imageRes = myApp.paymentMethodLogo(paymentMethod);
                            if (imageRes != -1) {
                                ivPaymentMethod.setImageResource(imageRes);
                                ivPaymentMethod.setVisibility(View.VISIBLE);
                            } else {
                                ivPaymentMethod.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // With no method, the banner is hidden and displayPaymentMethod shows
                        // either the saved default or the prompt.
                        llWalletSplit.setVisibility(View.GONE);
                        displayPaymentMethod();
                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private float getCartTotal() {
        // The amount actually charged: cartTotal's sum minus voucherDiscount. For example,
        // subtotal 20 + service 2 + gratuity 1 − discount 0 + charity 0 − voucher 5 gives 18.
        return cartSubtotal + cartServiceFee + cartGratuity - cartDiscount + cartCharity - voucherDiscount;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCodex, Intent data) {
        super.onActivityResult(requestCode, resultCodex, data);
        try {
            if (requestCode == Constants.CODE_PAYPAL) {
                LogUtils.e("PAYPAL RETURN");
            } else if (requestCode == Constants.CODE_REFRESH) {
                LogUtils.e("REFRESH");
            } else {
                if (data != null) {
                    stripe.onPaymentResult(requestCode, data,
                            new PaymentResultCallback(this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void managePaymentResponse(PaymentIntent paymentIntent) {
        // Only a succeeded intent moves on. Its id becomes txn_id and code "10" is paid for
        // getCartTotal. A status needing a new payment method closes the progress dialog with a
        // retry message. Any other status does nothing.
        try {
            StripeIntent.Status status = paymentIntent.getStatus();
            if (status == StripeIntent.Status.Succeeded) {
                ToastUtils.makeSnackToast(getActivity(), "Payment successful");
                txn_id = paymentIntent.getId();
                if (isValidOrder()) {
                    payOrder("10", String.valueOf(getCartTotal()));
                }
            } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    progressDialog.dismiss();
                }
                ToastUtils.makeSnackToast(getActivity(), "Card authentication failed, Please retry");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final class PaymentResultCallback
            implements ApiResultCallback<PaymentIntentResult> {
        @NonNull
        private final WeakReference<DineinCartCheckoutFragment> fragmentRef;

        PaymentResultCallback(@NonNull DineinCartCheckoutFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            DineinCartCheckoutFragment referencedFragment = fragmentRef.get();
            // The progress dialog shows as soon as the callback is built, and
            // managePaymentResponse or onError closes it.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                referencedFragment.progressDialog.show();
            }
        }

        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            final DineinCartCheckoutFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.managePaymentResponse(result.getIntent());
        }

        @Override
        public void onError(@NonNull Exception e) {
            final DineinCartCheckoutFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.progressDialog.dismiss();
            }
            ToastUtils.makeSnackToast(fragment.getActivity(), "Payment request failed");
        }
    }

    private class ApplyOfferAsync extends AsyncTask<String, String, String> {
        /**
         * Picks at most one offer per pass, in this order: multiple-price, day, day product, day
         * price, general, product, then price offers. Each returns as soon as it applies. Offer
         * rows from the previous pass are removed from feed first. Every type except
         * multiple-price checks its list in order and stops at the first entry that is not for
         * today or not active.
         */
        Callable<Void> nextThing;

        public ApplyOfferAsync(Callable<Void> callable) {
            nextThing = callable;
        }

        @Override
        protected String doInBackground(String... params) {
            cartOffer = 0;

            if (offerApplied) {
                freeItems.clear();
                Iterator<Object> iter = feed.iterator();
                while (iter.hasNext()) {
                    Object item = iter.next();
                    if (item instanceof DineinCartItem) {
                        DineinCartItem cartItem = (DineinCartItem) item;
                        if (cartItem.Addon_name.equalsIgnoreCase("offer")) {
                            iter.remove();
                        }
                    }
                }
                offerApplied = false;
            }

            SimpleDateFormat dayFormater = new SimpleDateFormat("EEEE");
            // Today's date is formatted and parsed again to drop the time of day. Range checks
            // then compare whole days, so an offer whose offer_to is today still applies.
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");

            String today = dayFormater.format(new Date());

            String strDate = myFormat.format(new Date());
            Date dateToday = null;
            try {
                dateToday = myFormat.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (restaurant.multiple_price_offers != null && restaurant.multiple_price_offers.size() > 0) {
                multiplePriceOfferApplied = false;
                for (MultiplePriceOffer multiplePriceOffer : restaurant.multiple_price_offers) {

                    if (multiplePriceOffer.dinein_type) {
                        // The first dine-in multiple-price offer decides the outcome. The subtotal
                        // must be strictly greater than purchase_price: with a price of 30, a
                        // subtotal of 30 only shows the "Spend" prompt.
                        if (cartSubtotal > multiplePriceOffer.purchase_price) {
                            offerApplied = true;
                            multiplePriceOfferApplied = true;
                            multiplPriceOfferApplicable = false;
                            if (appliedPriceOffer == null) {
                                appliedPriceOffer = multiplePriceOffer;
                            } else if (!appliedPriceOffer.id.equalsIgnoreCase(multiplePriceOffer.id)) {
                                appliedPriceOffer = multiplePriceOffer;
                            }

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    ivSelectProducts.setVisibility(View.VISIBLE);
                                    llSelectProducts.setVisibility(View.VISIBLE);
                                    tvSelectProducts.setText("Claim free product(s)");
                                    llSelectProducts.setEnabled(true);
                                });
                            }
                            offerAmount = 0;
                            offerPercentage = 0;
                            cartOffer = 0;
                            // Free rows come only from products that are checked and have a
                            // positive quantity. They use menu and row id 0, price 0 and the name
                            // "Offer", which is how both tasks find them again for removal.
                            for (OfferProduct offerProduct : appliedPriceOffer.getProducts()) {
                                if (offerProduct.checked && offerProduct.quantity > 0) {
                                    DineinCartItem addItem = new DineinCartItem();
                                    addItem.Menu_price = 0f;
                                    addItem.menu_id = 0;
                                    addItem.id = 0;
                                    addItem.menu_name = offerProduct.name;
                                    addItem.menu_size = "";
                                    addItem.res_id = restaurant.id;
                                    addItem.menu_type = "";
                                    addItem.quantity = offerProduct.quantity;
                                    addItem.Addon_name = "Offer";
                                    addItem.Addon_price = 0f;
                                    addItem.Total = 0f;
                                    freeItems.add(addItem);
                                }
                            }
                            return null;
                        }

                        offerApplied = true;
                        multiplePriceOfferApplied = true;
                        multiplPriceOfferApplicable = true;

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                llSelectProducts.setVisibility(View.VISIBLE);
                                ivSelectProducts.setVisibility(View.INVISIBLE);
                                tvSelectProducts.setText("Spend " + myApp.getCurrencySymbol() + MyApp.df.format(multiplePriceOffer.purchase_price) + " to claim free product(s)");
                                llSelectProducts.setEnabled(false);
                            });
                        }
                        return null;
                    }
                }
            }
            // Reached when no dine-in multiple-price offer exists, so the selector is hidden and
            // the chosen offer is forgotten.
            multiplePriceOfferApplied = false;
            appliedPriceOffer = null;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    llSelectProducts.setVisibility(View.GONE);
                    llSelectProducts.setEnabled(false);
                });
            }

            if (!offerApplied) {
                if (restaurant.day_offers != null) {
                    for (DayOffer dayOffer : restaurant.day_offers) {
                        if (!today.equalsIgnoreCase(dayOffer.day) || !dayOffer.status) {
                            break;
                        }
                        StringBuilder offerTextBuilder = new StringBuilder();
                        offerTextBuilder.append("Earn ");
                        if (dayOffer.day_offer_type.equalsIgnoreCase("1")) {
                            //PERCENTAGE
                            offerTextBuilder.append(dayOffer.offer_amount);
                            offerTextBuilder.append("%");
                        } else {
                            //PRICE
                            offerTextBuilder.append("Flat ");
                            offerTextBuilder.append(myApp.getCurrencySymbol());
                            offerTextBuilder.append(dayOffer.offer_amount);
                        }
                        offerTextBuilder.append(" OFF on your next purchase");

                        // A day offer needs the subtotal to reach purchase_price, inclusive. Type
                        // "1" takes a percentage: subtotal 50 at 10 gives a cartOffer of 5. Any
                        // other type takes the flat amount.
                        if (cartSubtotal >= dayOffer.purchase_price && dayOffer.dinein_type) {
                            offerApplied = true;
                            if (dayOffer.day_offer_type.equalsIgnoreCase("1")) {
                                //PERCENTAGE
                                cartOffer = (cartSubtotal * dayOffer.offer_amount) / 100;
                                offerPercentage = dayOffer.offer_amount;
                            } else {
                                //PRICE
                                cartOffer = dayOffer.offer_amount;
                                offerAmount = dayOffer.offer_amount;
                            }
                            return null;
                        }
                    }
                }
            }
            if (!offerApplied) {
                if (restaurant.day_product_offers != null) {
                    for (DayProductOffer dayProductOffer : restaurant.day_product_offers) {
                        if (!today.equalsIgnoreCase(dayProductOffer.day_product) || !dayProductOffer.status) {
                            break;
                        }
                        StringBuilder offerTextBuilder = new StringBuilder();
                        StringBuilder offerSubTextBuilder = new StringBuilder();
                        offerTextBuilder.append("Get ");
                        offerTextBuilder.append(dayProductOffer.offer_qty);
                        offerTextBuilder.append(" FREE ");
                        offerTextBuilder.append(menuName(dayProductOffer.offer_id));
                        offerSubTextBuilder.append("Offer applicable on minimum purchase of ");
                        offerSubTextBuilder.append(dayProductOffer.product_qty);
                        offerSubTextBuilder.append(" ");
                        offerSubTextBuilder.append(menuName(dayProductOffer.menu_id));
                        Menu menu = findMenuItemById(dayProductOffer.offer_id);
                        DineinCartItem cartItem = findDineInItemByMenuId(dayProductOffer.menu_id);
                        // A day product offer needs the qualifying item's quantity in cartItems to
                        // reach product_qty. The free row uses the first variant of the offer
                        // item. If that menu cannot be found, the task returns with no free row
                        // and offerApplied left false.
                        if (cartItem != null && cartItem.quantity >= dayProductOffer.product_qty && dayProductOffer.dinein_type) {

                            if (menu != null && menu.variants != null && menu.variants.size() > 0) {
                                Variant variant = menu.variants.get(0);
                                DineinCartItem addItem = new DineinCartItem();
                                addItem.Menu_price = 0f;
                                addItem.menu_id = variant.menu_id;
                                addItem.id = variant.id;
                                addItem.menu_name = menu.menu_name;
                                addItem.menu_size = variant.sub_name;
                                addItem.res_id = menu.restaurant_id;
                                addItem.menu_type = menu.menu_type;
                                addItem.quantity = dayProductOffer.offer_qty;
                                addItem.Addon_name = "Offer";
                                addItem.Addon_price = 0f;
                                addItem.Total = 0f;
                                freeItems.add(addItem);
                                offerApplied = true;
                                offerAmount = 0;
                                offerPercentage = 0;
                                cartOffer = 0;
                            }
                            return null;
                        }
                    }
                }
            }
            if (!offerApplied) {
                if (restaurant.day_price_offers != null) {
                    for (DayPriceOffer dayPriceOffer : restaurant.day_price_offers) {
                        if (!today.equalsIgnoreCase(dayPriceOffer.day) || !dayPriceOffer.status) {
                            break;
                        }
                        StringBuilder offerTextBuilder = new StringBuilder();
                        StringBuilder offerSubTextBuilder = new StringBuilder();
                        offerTextBuilder.append("Get ");
                        offerTextBuilder.append(dayPriceOffer.offer_qty);
                        offerTextBuilder.append(" FREE ");
                        offerTextBuilder.append(menuName(dayPriceOffer.offer_id));
                        offerSubTextBuilder.append("Offer applicable on minimum purchase of ");
                        offerSubTextBuilder.append(myApp.getCurrencySymbol());
                        offerSubTextBuilder.append(MyApp.df.format(dayPriceOffer.purchase_price));
                        // A day price offer needs the subtotal to reach purchase_price, inclusive.
                        // The free row is built from the offer menu's first variant, as above.
                        if (cartSubtotal >= dayPriceOffer.purchase_price && dayPriceOffer.dinein_type) {
                            Menu menu = findMenuItemById(dayPriceOffer.offer_id);

                            if (menu != null && menu.variants != null && menu.variants.size() > 0) {
                                Variant variant = menu.variants.get(0);
                                DineinCartItem addItem = new DineinCartItem();
                                addItem.Menu_price = 0f;
                                addItem.menu_id = variant.menu_id;
                                addItem.id = variant.id;
                                addItem.menu_name = menu.menu_name;
                                addItem.menu_size = variant.sub_name;
                                addItem.res_id = menu.restaurant_id;
                                addItem.menu_type = menu.menu_type;
                                addItem.quantity = dayPriceOffer.offer_qty;
                                addItem.Addon_name = "Offer";
                                addItem.Addon_price = 0f;
                                addItem.Total = 0f;
                                freeItems.add(addItem);
                                offerAmount = 0;
                                offerPercentage = 0;
                                cartOffer = 0;
                                offerApplied = true;
                            }
                            return null;
                        }
                    }
                }
            }
            if (!offerApplied) {
                if (restaurant.offers != null) {
                    for (Offer offer : restaurant.offers) {
                        Date offerFrom = null;
                        Date offerTo = null;
                        try {
                            offerFrom = myFormat.parse(offer.offer_from);
                            offerTo = myFormat.parse(offer.offer_to);
                            if (dateToday.after(offerTo) || dateToday.before(offerFrom)) {
                                // date not in between from-to
                                break;
                            }
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }
                        StringBuilder offerTextBuilder = new StringBuilder();
                        StringBuilder offerSubTextBuilder = new StringBuilder();

                        // First-time users, whose first_user is "yes", are matched against the
                        // first-user terms of the offer. Everyone else uses the normal terms. The
                        // discount is that percentage of the subtotal: 50 at 10 gives 5.
                        if (loggedInUser.first_user != null && loggedInUser.first_user.equalsIgnoreCase("yes")) {
                            if (offer.first_user.equalsIgnoreCase("y")) {
                                offerTextBuilder.append("Get ");
                                offerTextBuilder.append(MyApp.df.format(offer.free_percentage));
                                offerTextBuilder.append("%");
                                offerTextBuilder.append(" OFF ");
                                offerTextBuilder.append(" on your next purchase");
                                offerSubTextBuilder.append("Offer applicable on minimum purchase of ");
                                offerSubTextBuilder.append(myApp.getCurrencySymbol());
                                offerSubTextBuilder.append(MyApp.df.format(offer.free_price));
                                if (cartSubtotal >= offer.free_price && offer.dinein_type) {
                                    offerApplied = true;
                                    cartOffer = (cartSubtotal * (offer.free_percentage / 100));
                                    offerPercentage = offer.free_percentage;
                                    offerAmount = 0;
                                    break;
                                }
                            }
                        } else if (offer.normal.equalsIgnoreCase("y")) {
                            offerTextBuilder.append("Get ");
                            offerTextBuilder.append(MyApp.df.format(offer.normal_percentage));
                            offerTextBuilder.append("%");
                            offerTextBuilder.append(" OFF ");
                            offerTextBuilder.append(" on your next purchase");
                            offerSubTextBuilder.append("Offer applicable on minimum purchase of ");
                            offerSubTextBuilder.append(myApp.getCurrencySymbol());
                            offerSubTextBuilder.append(MyApp.df.format(offer.normal_price));
                            if (cartSubtotal >= offer.normal_price && offer.dinein_type) {
                                offerApplied = true;
                                cartOffer = (cartSubtotal * (offer.normal_percentage / 100));
                                offerPercentage = offer.free_percentage;
                                offerAmount = 0;
                                break;
                            }
                        }
                    }
                }
            }
            if (!offerApplied) {
                if (restaurant.product_offers != null) {
                    for (ProductOffer productOffer : restaurant.product_offers) {
                        Date offerFrom = null;
                        Date offerTo = null;
                        try {
                            offerFrom = myFormat.parse(productOffer.offer_from);
                            offerTo = myFormat.parse(productOffer.offer_to);
                            if (dateToday.after(offerTo) || dateToday.before(offerFrom)) {
                                // date not in between from-to
                                break;
                            }
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }
                        if (!productOffer.status) {
                            break;
                        }
                        StringBuilder offerTextBuilder = new StringBuilder();
                        StringBuilder offerSubTextBuilder = new StringBuilder();
                        offerTextBuilder.append("Get ");
                        offerTextBuilder.append(productOffer.offer_qty);
                        offerTextBuilder.append(" FREE ");
                        offerTextBuilder.append(menuName(productOffer.offer_id));
                        offerSubTextBuilder.append("Offer applicable on minimum purchase of ");
                        offerSubTextBuilder.append(productOffer.product_qty);
                        offerSubTextBuilder.append(" ");
                        offerSubTextBuilder.append(menuName(productOffer.menu_id));
                        Menu menu = findMenuItemById(productOffer.offer_id);
                        DineinCartItem cartItem = findDineInItemByMenuId(productOffer.menu_id);

                        // Same rule as the day product offer, but gated by the offer's date range
                        // and status instead of the weekday.
                        if (cartItem != null && cartItem.quantity >= productOffer.product_qty && productOffer.dinein_type) {
                            if (menu != null && menu.variants != null && menu.variants.size() > 0) {
                                Variant variant = menu.variants.get(0);
                                DineinCartItem addItem = new DineinCartItem();
                                addItem.Menu_price = 0f;
                                addItem.menu_id = variant.menu_id;
                                addItem.id = variant.id;
                                addItem.menu_name = menu.menu_name;
                                addItem.menu_size = variant.sub_name;
                                addItem.res_id = menu.restaurant_id;
                                addItem.menu_type = menu.menu_type;
                                addItem.quantity = productOffer.offer_qty;
                                addItem.Addon_name = "Offer";
                                addItem.Addon_price = 0f;
                                addItem.Total = 0f;
                                freeItems.add(addItem);
                                cartOffer = 0;
                                offerAmount = 0;
                                offerPercentage = 0;
                                offerApplied = true;
                            }
                            return null;
                        }
                    }
                }
            }
            if (!offerApplied) {
                if (restaurant.price_offers != null) {
                    for (PriceOffer priceOffer : restaurant.price_offers) {
                        Date offerFrom = null;
                        Date offerTo = null;
                        try {
                            offerFrom = myFormat.parse(priceOffer.offer_from);
                            offerTo = myFormat.parse(priceOffer.offer_to);
                            if (dateToday.after(offerTo) || dateToday.before(offerFrom)) {
                                // date not in between from-to
                                break;
                            }
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }
                        if (!priceOffer.status) {
                            break;
                        }
                        StringBuilder offerTextBuilder = new StringBuilder();
                        StringBuilder offerSubTextBuilder = new StringBuilder();
                        offerTextBuilder.append("Get ");
                        offerTextBuilder.append(priceOffer.offer_qty);
                        offerTextBuilder.append(" FREE ");
                        offerTextBuilder.append(menuName(priceOffer.offer_id));
                        offerSubTextBuilder.append("Offer applicable on minimum purchase of ");
                        offerSubTextBuilder.append(myApp.getCurrencySymbol());
                        offerSubTextBuilder.append(MyApp.df.format(priceOffer.purchase_price));
                        // Same rule as the day price offer, but gated by the offer's date range
                        // and status.
                        if (cartSubtotal >= priceOffer.purchase_price && priceOffer.dinein_type) {
                            Menu menu = findMenuItemById(priceOffer.offer_id);

                            if (menu != null && menu.variants != null && menu.variants.size() > 0) {
                                Variant variant = menu.variants.get(0);
                                DineinCartItem addItem = new DineinCartItem();
                                addItem.Menu_price = 0f;
                                addItem.menu_id = variant.menu_id;
                                addItem.id = variant.id;
                                addItem.menu_name = menu.menu_name;
                                addItem.menu_size = variant.sub_name;
                                addItem.res_id = menu.restaurant_id;
                                addItem.menu_type = menu.menu_type;
                                addItem.quantity = priceOffer.offer_qty;
                                addItem.Addon_name = "Offer";
                                addItem.Addon_price = 0f;
                                addItem.Total = 0f;
                                freeItems.add(addItem);
                                cartOffer = 0;
                                offerAmount = 0;
                                offerPercentage = 0;
                                offerApplied = true;
                            }
                            return null;
                        }
                    }
                }
            }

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

    private class RemoveFreeItemAsync extends AsyncTask<String, String, String> {
        /**
         * Strips every "Offer" row from feed and clears freeItems while a voucher is applied, then
         * runs its follow-up on the main thread.
         */
        Callable<Void> nextThing;

        public RemoveFreeItemAsync(Callable<Void> callable) {
            nextThing = callable;
        }

        @Override
        protected String doInBackground(String... params) {
            freeItems.clear();
            Iterator<Object> iter = feed.iterator();
            while (iter.hasNext()) {
                Object item = iter.next();
                if (item instanceof DineinCartItem) {
                    DineinCartItem cartItem = (DineinCartItem) item;
                    if (cartItem.Addon_name.equalsIgnoreCase("offer")) {
                        iter.remove();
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

    @Override
    public void onResume() {
        super.onResume();
        if (createdOrder != null) {
            TIME_TO_WAIT = 60000;
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, TIME_TO_WAIT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the item detail sheet closes, the cart is reloaded from the database and the totals
     * are recomputed. setUpAdapters also starts its own summary pass.
     */
    private DialogDismissListener addItemCartDialogListener = (result) -> {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    setUpAdapters(true);
                    fetchCartSummary();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    };
}
