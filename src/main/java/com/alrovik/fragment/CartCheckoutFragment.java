/*
 * Runs the checkout screen for the restaurant whose id is read from the local cart database. It
 * reads the cart, loads restaurant details, menus, time slots and offers from the server, and lets
 * the user pick delivery (orderType 1) or collection (orderType 2), a slot, a tip, charity, a
 * voucher and reward redemption. Most changes end in cartCalculations, which sets the fees and
 * runs ApplyOfferAsync or RemoveFreeItemAsync to rebuild the free offer rows in feed;
 * showCalculatedAmountsAndMoveNext then computes and shows the total. Amounts, the chosen mode and
 * slot, the offer flags and moveToNext are fields shared by these steps and by network callbacks
 * that can finish in any order. Placing an order goes through createOrder, isValidOrder, a fresh
 * offer check when none is cached, and selectPaymentMethod, which passes the order fields to
 * TransportActivity; the chosen payment method comes back as a local broadcast.
 */
package com.alrovik.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.NoInternetActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.CartBasketItemsAdapter;
import com.alrovik.adapters.DefaultInstructionsAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.interfaces.MoneyTextWatcher;
import com.alrovik.models.Address;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.Cart;
import com.alrovik.models.CartItem;
import com.alrovik.models.CartSummary;
import com.alrovik.models.DayOffer;
import com.alrovik.models.DayPriceOffer;
import com.alrovik.models.DayProductOffer;
import com.alrovik.models.DefaultInstructions;
import com.alrovik.models.Header;
import com.alrovik.models.Menu;
import com.alrovik.models.MenuItemNew;
import com.alrovik.models.MultiplePriceOffer;
import com.alrovik.models.Offer;
import com.alrovik.models.OfferCheckOrder;
import com.alrovik.models.OfferProduct;
import com.alrovik.models.OfferText;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.Postcode;
import com.alrovik.models.PriceOffer;
import com.alrovik.models.ProductOffer;
import com.alrovik.models.RestaurantVoucher;
import com.alrovik.models.Rewards;
import com.alrovik.models.TimeSlot;
import com.alrovik.models.TimeSlots;
import com.alrovik.models.UploadCartItems;
import com.alrovik.models.UserDetails;
import com.alrovik.models.Variant;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses myApp, progressDialog and tvUserName without declaring them, so they come from BaseFragment
 * or its parents; initViews is overridden to bind this screen's views.
 */
public class CartCheckoutFragment extends BaseFragment {
    /**
     * These fields are static, so every instance of this fragment shares them and they outlive it;
     * onViewCreated blanks them. selectedTimeSlot holds the raw slot string for the current mode,
     * and isValidOrder refuses the order while it is null or empty. pickupTimeSlot and
     * deliveryTimeSlot keep the last value for each mode.
     */
    public static String selectedTimeSlot, pickupTimeSlot, deliveryTimeSlot;
    /**
     * Last slot object chosen for collection and for delivery. The mode buttons restore its label
     * when the user switches back, and ApplyOfferAsync reads its date field.
     */
    private TimeSlot selectedPickupTimeSlot;
    private TimeSlot selectedDeliveryTimeSlot;
    /**
     * Read once, when the fragment object is built, and fixed for this instance after that.
     * fetchRestaurantDetails only tests it for null and then rereads the preference for the
     * postcode it sends. updateAddress uses its coordinates for the map marker.
     */
    Postcode defaultPostCode = myApp.getMyPreferences().getCurrentPostcode();
    private RelativeLayout rlNoData;
    private TextView tvDeliveryDate, tvAddressUsername, tvAddress, tvNotDeliverable, tvZipcode;
    private EditText etPromocode, etDeliveryInstructions, etOrderInstruction;
    private TextView tvCustomDelivery, tvCustomPickup, tvCustomSubDelivery, tvCustomSubPickup, tvOrderTotal;
    private ImageView ivCustomDelivery, ivCustomPickup;
    /**
     * Backing rows for cartBasketItemsAdapter. It mixes real CartItems, free CartItems whose
     * Addon_name is "Offer", a Header and suggested Menu entries. The offer and suggestion rows
     * are stripped and added again on each recalculation, so code that wants lines must filter by
     * type, as selectPaymentMethod does for CartItem.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    private ArrayList<CartItem> cartItems = new ArrayList<>();
    /**
     * Free rows for the offer now in force. ApplyOfferAsync replaces its content,
     * RemoveFreeItemAsync empties it, and the callbacks that own it copy it into feed.
     */
    private ArrayList<CartItem> freeItems = new ArrayList<>();
    private ArrayList<Menu> suggestedMenuItems = new ArrayList<>();
    /**
     * Second list of the free rows picked in the free-products sheet; only RemoveFreeItemAsync
     * clears it.
     */
    private ArrayList<CartItem> freeCartItemArray = new ArrayList<>();
    /**
     * Per-line payload for the payment screen, rebuilt from the CartItem rows of feed in
     * selectPaymentMethod.
     */
    private ArrayList<Cart> cartArray = new ArrayList<>();
    /**
     * The same cart lines with every field as text, for the offer check; setUpCartArray rebuilds
     * it from cartItems.
     */
    private ArrayList<Cart> CartArraylist = new ArrayList<>();
    private UserDetails loggedInUser;
    private BusinessRestaurant restaurant;
    private CartSummary cartSummary;
    /**
     * Created once by loadGoogleMap. The lifecycle overrides at the end forward their calls to it
     * once it exists.
     */
    private SupportMapFragment mapFragment = null;
    /**
     * Set by the map callback. updateAddress skips the marker work until it is non-null.
     */
    private GoogleMap userMap;
    /**
     * The single marker that updateAddress adds the first time and moves afterwards.
     */
    Marker marker;
    MarkerOptions markerOptions;
    Calendar calendar = Calendar.getInstance();
    /**
     * orderType is 0 when nothing can be ordered, 1 for delivery and 2 for collection; the fee,
     * tip, voucher and validation code all branch on it. res_id starts at -1 and is read from the
     * cart database, and firstMethod treats both -1 and 0 as an empty cart. today_month is
     * zero-based, as Calendar returns it. delivery_month is one-based because it is formatted
     * straight into text.
     */
    private int orderType = 0, res_id = -1, today_day, today_month, today_year, delivery_month, delivery_year, delivery_date;
    private String currency = myApp.getCurrencySymbol();
    /**
     * Money amounts in currency units, all kept as float. cartSubtotal comes from the cart
     * summary; fees, discounts, offers and rewards are set by the calculation steps; getCartTotal
     * and showCalculatedAmountsAndMoveNext combine them. offerPercentage holds either a percentage
     * or, in flat mode, a currency amount (see flatOfferMode).
     */
    private float cartSubtotal = 0, cartServiceFee = 0, cartDeliveryFee = 0, cartDiscount = 0, cartTotal = 0, cartTip = 0, cartCharity = 0, cartOffer = 0,
            offerAmount, offerPercentage, cartRewardDiscount = 0, cartEarn, cartRedeem;
    private LinearLayout llAddress, llDeliveryInstructions, llDeliveryDate, llCustomDelivery, llCustomPickup, llTopCustomDelivery, llTopCustomPickup, llSelectProducts,
            llData, llLoading, llPlaceOrder, llDriverTip, llRewardDiscount, llDeliveryFee, llServiceCharge, llTip, llCharity, llCharityTitle, llRedeem, llEarn, llPaymentMethod, llWalletSplitMethod, llBackArrow;
    private ProgressBar pbAddress;
    private Button btnApplyPromocode;
    private ImageView ivRestaurantLogo, ivSelectProducts, ivCloseSplit, ivPaymentMethod, ivBackArrow;
    private CheckBox cbCharity, cbRedeem;
    private TextView tvPaymentMethodName, tvWalletSplitName, tvWalletSplitInfo;
    /**
     * Instructions returned by the server for the current mode; each reply of fetchCheckoutList
     * replaces it.
     */
    ArrayList<DefaultInstructions> checkout_list = new ArrayList<>();
    /**
     * List bound to the instructions adapter. setupDeliveryInstructions refills it in place, so
     * the adapter keeps the same list object.
     */
    private ArrayList<DefaultInstructions> defaultInstructions = new ArrayList<>();
    /**
     * Instructions the user ticked. selectPaymentMethod appends their messages to the order note.
     */
    private ArrayList<DefaultInstructions> selectedDeliveryInstructions = new ArrayList<>();
    private DefaultInstructionsAdapter defaultInstructionsAdapter;
    private TextView tvEditOrder, tvCharityMessageTitle, tvCharityAmountTitle, tvServiceFee, tvSubtotal, tvDeliveryFee, tvRedeemPoints, tvDiscountTitle, tvDiscount, tvEarn,
            tvRewardDiscount, tvDriverTip, tvOrderDateLabel, tvTotal, tvScreenTitle, tvDriverTipAmount, tvCharity, tvVoucherList, tvChangeAddress, tvDeliveryInstructions, tvSelectProducts;
    private RecyclerView rvInstructions;
    private RadioGroup rgTip;
    private RadioButton rbNo, rb1, rb2, rbEdit, rbCustom;
    private LottieAnimationView animationRedeemLoading;
    CartBasketItemsAdapter cartBasketItemsAdapter;
    private ArrayList<OfferProduct> multiple_offer_product = new ArrayList<>();
    private ArrayList<Menu> restaurant_menu = new ArrayList<>();
    /**
     * When true, the payment checks also accept the dine-in statuses and dine-in wallet setting.
     */
    private boolean dineIn = false;
    /**
     * deliverableAddress is the address used for the delivery fee and for validation.
     * defaultAddress comes from preferences, and updateAddress may adopt it as the deliverable
     * one.
     */
    private Address deliverableAddress, defaultAddress;
    /**
     * Sent to the payment screen as paid_full and split_payment. Closing the split row sets them
     * back to paid in full and not split.
     */
    boolean paidFull = true, split = false, paymentSelected = false;
    private PaymentMethod paymentMethod;
    /**
     * Upload form of the cart, rebuilt by updateCartAdapterAndAmount and by UploadOrderAsync
     * before each server update.
     */
    ArrayList<UploadCartItems> cartItemArrayList = new ArrayList<>();
    /**
     * offerCheckOrder is the latest offer-check reply, and createOrder also uses it as the sign
     * that it may skip a fresh check. priceOffer holds the product choice returned by the
     * free-products sheet. appliedPriceOffer is the offer in force: priceOffer when set, otherwise
     * offerCheckOrder.
     */
    private OfferCheckOrder offerCheckOrder, priceOffer, appliedPriceOffer;
    /**
     * freeDelivery is set only by a free_delivery voucher and stops cartCalculations from charging
     * the address fee. isRewardsLoading blocks isValidOrder while rewards are being fetched.
     * flatOfferMode tells the discount title whether offerPercentage is an amount or a percentage.
     */
    private boolean freeDelivery, rewardsSet = false, isRewardsLoading, flatOfferMode;
    /**
     * Rewards record from getRewards. It is null when there is none, after a fetch error, or when
     * the subtotal is below its minimum.
     */
    private Rewards appliedRewards;
    /**
     * Either "asap" or the time token of the slot label, such as 18:30. selectPaymentMethod turns
     * it into assoonas and delivery_time.
     */
    String selectedTime;
    private RestaurantVoucher appliedVoucher;
    /**
     * Currency amount taken off by the applied voucher. It is 0 when no voucher applies and for a
     * free_delivery voucher.
     */
    private float voucherDiscount;
    RecyclerView rvCartItems;
    private LinearLayout llDiscount;
    /**
     * Kept so the custom tip button can be checked again, and its dialog prefilled, after the user
     * switches to a fixed tip.
     */
    private float customTipAmount = 0;
    /**
     * Decides whether selectPaymentMethod sends the offer amount and percentage or zeros.
     */
    private boolean offerApplied = false;

    /**
     * The bundle is empty, so onViewCreated finds no show_back flag and keeps the back arrow
     * hidden. A caller that wants the arrow must add show_back true to the arguments.
     */
    public static CartCheckoutFragment getInstance() {
        CartCheckoutFragment fragment = new CartCheckoutFragment();

        Bundle b = new Bundle();

        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // The cart database is read off the main thread. firstMethod then posts to the main
        // looper, so res_id is already set when it is checked there.
        new Thread(() -> {
            res_id = myApp.getAppDatabase().cartDao().getRestaurantId();
            firstMethod();
        }).start();

        return inflater.inflate(R.layout.fragment_cart_checkout, container, false);
    }

    /**
     * On a new thread, reloads the totals from the cart database, sets cartSubtotal, refreshes the
     * cart badge and then starts the offer check through checkAndGetRewards. The subtotal must be
     * set first, because the offer-check form, the voucher minimum and the reward rules all
     * compare against it.
     */
    private void fetchCartSummary() {
        new Thread(() -> {
            cartSummary = myApp.getAppDatabase().cartDao().getCartSummary();
            cartSubtotal = cartSummary.total;

            CommonFunctions.notifyCartCount(getContext());

            checkAndGetRewards();
        }).start();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            boolean show = getArguments().getBoolean("show_back", false);
            if (show) {
                ivBackArrow.setVisibility(View.VISIBLE);
            } else {
                ivBackArrow.setVisibility(View.GONE);
            }
        }
        // Listens for the payment method chosen on the payment screen; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((selectedPaymentReceiver),
                new IntentFilter("payment_method_receiver")
        );

        // These fields are static, so values left from an earlier checkout are cleared before any
        // slot is chosen here.
        selectedTimeSlot = "";
        pickupTimeSlot = "";
        deliveryTimeSlot = "";
        orderType = 0;
        setListeners();
    }

    private void firstMethod() {
        // firstMethod is called from the background thread of onCreateView, so its checks run in a
        // runnable posted to the main looper after 10 ms, where starting activities and touching
        // views is allowed. A user who is not logged in is sent to the sign-in screen and the host
        // activity finishes.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (loggedInUser == null) {
                startActivity(new Intent(getActivity(), AuthActivity.class));
                getActivity().finish();
            } else {
                // A res_id of 0 or -1 means the cart database gave no restaurant, and that is
                // handled as an empty cart.
                if (res_id != 0 && res_id != -1) {
                    fetchData();
                    loadGoogleMap();
                } else {
                    showEmptyCartUi();
                }
            }
        }, 10);
    }

    /**
     * Adds the map only once per fragment, guarded by mapFragment. The async callback ignores the
     * map when the fragment has no activity. Otherwise it keeps the map and marks the saved
     * default address when there is one. updateAddress later adds or moves its own marker once
     * userMap is set.
     */
    private void loadGoogleMap() {
        try {
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                mapFragment.getMapAsync(googleMap -> {
                    if (getActivity() != null){
                        userMap = googleMap;
                        if (defaultAddress!=null){
                            LatLng targetLatlng = new LatLng(Double.parseDouble(defaultAddress.latitude), Double.parseDouble(defaultAddress.longitude));
                            userMap.addMarker(new MarkerOptions().position(targetLatlng).title(defaultAddress.flat_no + ", " + defaultAddress.address));
                            userMap.moveCamera(CameraUpdateFactory.newLatLngZoom(targetLatlng, 15));
                        }
                    }
                });

                getChildFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loader and the content and shows the empty state. On a separate thread it also
     * asks the server, through deleteCartOnline, to clear the stored cart.
     */
    private void showEmptyCartUi() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                llData.setVisibility(View.GONE);
                llLoading.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
                CommonFunctions.notifyCartCount(getContext());
            });
        }

        new Thread(() -> CommonFunctions.deleteCartOnline("")).start();
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        // firstMethod sends the user to sign in when the user read here is null.
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        tvVoucherList = v.findViewById(R.id.tvVoucherLists);
        tvScreenTitle = v.findViewById(R.id.tvScreenTitle);
        ivBackArrow = v.findViewById(R.id.ivBackArrow);
        llBackArrow = v.findViewById(R.id.llBackArrow);
        // The back arrow starts hidden and its container is not clickable. onViewCreated shows the
        // arrow only when the arguments carry show_back.
        ivBackArrow.setVisibility(View.GONE);
        llBackArrow.setClickable(false);
        tvUserName = v.findViewById(R.id.tvUserName);
        tvScreenTitle.setText("Checkout");
        tvScreenTitle.setVisibility(View.VISIBLE);
        rlNoData = v.findViewById(R.id.llNoData);
        llLoading = v.findViewById(R.id.llLoading);
        llData = v.findViewById(R.id.llData);
        pbAddress = v.findViewById(R.id.pbAddress);
        llAddress = v.findViewById(R.id.llAddressBlock);
        tvNotDeliverable = v.findViewById(R.id.tvNotDeliverable);
        tvUserName = v.findViewById(R.id.tvUserName);
        tvAddressUsername = v.findViewById(R.id.tvAddressUsername);
        tvAddress = v.findViewById(R.id.tvAddress);
        tvZipcode = v.findViewById(R.id.tvZipcode);
        tvChangeAddress = v.findViewById(R.id.tvChangeLocation);
        ivRestaurantLogo = v.findViewById(R.id.ivRestaurantLogo);
        rvCartItems = v.findViewById(R.id.rvCartItems);
        tvDeliveryDate = v.findViewById(R.id.tvDeliveryDate);
        llDeliveryInstructions = v.findViewById(R.id.llDeliveryInstructions);
        llDeliveryDate = v.findViewById(R.id.llDeliveryDate);
        llCustomDelivery = v.findViewById(R.id.llLeft);
        llCustomPickup = v.findViewById(R.id.llRight);
        llTopCustomDelivery = v.findViewById(R.id.topLeft);
        llTopCustomPickup = v.findViewById(R.id.topRight);
        llSelectProducts = v.findViewById(R.id.llSelectProducts);
        tvSelectProducts = v.findViewById(R.id.tvSelectProducts);
        ivSelectProducts = v.findViewById(R.id.ivSelectProducts);
        tvCustomDelivery = v.findViewById(R.id.title1);
        tvCustomPickup = v.findViewById(R.id.title2);
        tvCustomSubDelivery = v.findViewById(R.id.subtitle1);
        tvCustomSubPickup = v.findViewById(R.id.subtitle2);
        ivCustomDelivery = v.findViewById(R.id.icon1);
        ivCustomPickup = v.findViewById(R.id.icon2);
        tvDeliveryInstructions = v.findViewById(R.id.tvDeliveryInstructions);
        etDeliveryInstructions = v.findViewById(R.id.etDeliveryInstructions);
        etDeliveryInstructions.clearFocus();
        etPromocode = v.findViewById(R.id.etPromocode);
        btnApplyPromocode = v.findViewById(R.id.btnPromoApply);
        tvOrderDateLabel = v.findViewById(R.id.tvOrderDateLabel);
        tvSubtotal = v.findViewById(R.id.tvSubtotal);
        tvDeliveryFee = v.findViewById(R.id.tvDeliveryFee);
        tvServiceFee = v.findViewById(R.id.tvServiceFee);
        llServiceCharge = v.findViewById(R.id.ll_ServiceCharge);
        llDeliveryFee = v.findViewById(R.id.ll_Delivery);
        llDiscount = v.findViewById(R.id.ll_Discount);
        tvDiscountTitle = v.findViewById(R.id.tvDiscountTitle);
        tvDiscount = v.findViewById(R.id.tvDiscount);
        llRewardDiscount = v.findViewById(R.id.ll_Reward_Discount);
        tvRewardDiscount = v.findViewById(R.id.tvRewardDiscount);
        tvTotal = v.findViewById(R.id.tvTotal);
        tvOrderTotal = v.findViewById(R.id.tvOrderTotal);
        llPaymentMethod = v.findViewById(R.id.llPaymentMethod);
        tvPaymentMethodName = v.findViewById(R.id.tvPaymentMethodName);
        ivPaymentMethod = v.findViewById(R.id.ivPaymentMethod);
        tvWalletSplitName = v.findViewById(R.id.tvWalletSplitName);
        llWalletSplitMethod = v.findViewById(R.id.llWalletSplit);
        tvWalletSplitInfo = v.findViewById(R.id.tvWalletSplitInfo);
        ivCloseSplit = v.findViewById(R.id.ivCloseSplit);
        etOrderInstruction = v.findViewById(R.id.etOrderInstruction);
        llPlaceOrder = v.findViewById(R.id.llPlaceOrder);
        llTip = v.findViewById(R.id.llTip);
        llCharity = v.findViewById(R.id.llCharity);
        tvCharity = v.findViewById(R.id.tvCharityAmount);
        cbCharity = v.findViewById(R.id.cbCharity);
        llDriverTip = v.findViewById(R.id.ll_DriverTip);
        tvDriverTip = v.findViewById(R.id.tvDriverTip);
        tvDriverTipAmount = v.findViewById(R.id.tvDriverTipAmount);
        llRedeem = v.findViewById(R.id.llRedeem);
        cbRedeem = v.findViewById(R.id.cbRedeem);
        tvRedeemPoints = v.findViewById(R.id.tvRedeemPoints);
        animationRedeemLoading = v.findViewById(R.id.animationRedeemLoading);
        tvEarn = v.findViewById(R.id.tvEarn);
        llEarn = v.findViewById(R.id.llEarn);
        rgTip = v.findViewById(R.id.rgTip);
        rbNo = v.findViewById(R.id.rbNo);
        rb1 = v.findViewById(R.id.rb1);
        rb2 = v.findViewById(R.id.rb2);
        rbCustom = v.findViewById(R.id.rbCustom);
        rbEdit = v.findViewById(R.id.rbEdit);
        tvEditOrder = v.findViewById(R.id.tvEditOrder);
        llCharityTitle = v.findViewById(R.id.ll_CharityTitle);
        tvCharityMessageTitle = v.findViewById(R.id.tvCharityMessageTitle);
        tvCharityAmountTitle = v.findViewById(R.id.tvCharityAmountTitle);
        rvInstructions = v.findViewById(R.id.rvDeliveryInstructions);

        llPaymentMethod.setVisibility(View.GONE);
        rvInstructions.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // The adapter hands back its whole list on each tap. selectedDeliveryInstructions is
        // rebuilt from scratch each time and keeps only the items whose isSelected flag is set.
        defaultInstructionsAdapter = new DefaultInstructionsAdapter(defaultInstructions, (position, value) -> {
            selectedDeliveryInstructions.clear();
            ArrayList<DefaultInstructions> temp = (ArrayList<DefaultInstructions>) value;
            for (DefaultInstructions model : temp) {
                if (model.isSelected) {
                    selectedDeliveryInstructions.add(model);
                } else {
                    selectedDeliveryInstructions.remove(model);
                }
            }
        });

        rvInstructions.setAdapter(defaultInstructionsAdapter);

        rvCartItems.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The first callback is the plus action. A CartItem row gets one more of its item. A
        // suggested Menu row opens the detail sheet when it has multiple prices or add-ons,
        // because a choice is needed; otherwise it is added straight away with its first variant.
        // The second callback is the minus action and only acts on CartItem rows.
        cartBasketItemsAdapter = new CartBasketItemsAdapter(getActivity(), feed, (position, value) -> {
            if (value instanceof CartItem) {
                incrementQuantity(position, value);
            } else if (value instanceof Menu) {
                Menu menu = ((Menu) value);
                if (menu.price_option.equalsIgnoreCase("multiple") || menu.menu_addon.equalsIgnoreCase("yes")) {
                    MenuItemDetailBottomsheetFragment fragment = MenuItemDetailBottomsheetFragment.getInstance(menu, menu.isDinein);
                    fragment.show(getChildFragmentManager(), "addon");
                    fragment.setDialogDismissListener(addItemCartDialogListener);
                } else {
                    addItemToCart(menu, position);
                }
            }
        }, (position, value) -> {
            if (value instanceof CartItem) {
                decrementQuantity(position, value);
            }
        });

        // With no item animator, the frequent notifyDataSetChanged calls that add and remove offer
        // and suggestion rows redraw without change animations.
        rvCartItems.setItemAnimator(null);
        rvCartItems.stopScroll();
        rvCartItems.setAdapter(cartBasketItemsAdapter);

        // The default order date is today. delivery_month is stored one-based (today_month + 1)
        // because it is later formatted straight into year-month-day text.
        today_day = calendar.get(Calendar.DAY_OF_MONTH);
        today_month = calendar.get(Calendar.MONTH);
        today_year = calendar.get(Calendar.YEAR);

        delivery_month = today_month + 1;
        delivery_year = today_year;
        delivery_date = today_day;

        tvDeliveryDate.setText("Select date: Today");

        defaultAddress = myApp.getMyPreferences().getCurrentAddress();

        // The fixed tip buttons read 1.00 and 2.00 in the app currency, and rgTip sets cartTip to
        // exactly these values.
        rb1.setText(myApp.getCurrencySymbol() + "1.00");
        rb2.setText(myApp.getCurrencySymbol() + "2.00");

        // The charity row appears only when the site settings give a positive amount. The amount
        // is charged only after cbCharity is ticked.
        if (myApp.getMyPreferences().getSiteSettings().charity_amount > 0) {
            tvCharity.setText(currency + MyApp.df.format(myApp.getMyPreferences().getSiteSettings().charity_amount));
            cbCharity.setText(myApp.getMyPreferences().getSiteSettings().charity_message);
            llCharity.setVisibility(View.VISIBLE);
        } else {
            llCharity.setVisibility(View.GONE);
        }

        // The key path "**" matches every layer, so the whole loading animation is tinted
        // restaurant_primary. The callback runs per frame and takes its color through getActivity,
        // so it relies on an attached activity.
        LottieAnimationView animationView = (LottieAnimationView) v.findViewById(R.id.loadingAnim);
        animationView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );

        // The same tint for the small animation shown while rewards load.
        animationRedeemLoading.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );
    }

    /**
     * Wires every user action. Each handler changes a mode, slot, tip, charity or voucher field
     * and then runs the recalculation.
     */
    private void setListeners() {
        // Collection chosen. The delivery button is reset to unselected only when it is enabled,
        // so a closed delivery button keeps its closed look. The slot label comes from the last
        // pickup slot or, failing that, the first available one.
        llCustomPickup.setOnClickListener(view -> {
            pickupType(1);
            if (llCustomDelivery.isEnabled()) {
                deliveryType(2);
            }
            if (selectedPickupTimeSlot != null) {
                tvDeliveryDate.setText(selectedPickupTimeSlot.name);
            } else {
                tvDeliveryDate.setText(getFirstSlot(restaurant.pickup));
            }
            // Clearing appliedVoucher here drops any voucher when the user switches to collection.
            // voucherApplied is still true, so validateVoucher(false) runs, finds a null voucher,
            // sets voucherApplied false and a zero discount, and recalculates. The delivery
            // handler keeps the voucher and checks it again instead.
            appliedVoucher = null;
            CommonFunctions.hideKeyboard(getActivity(), etPromocode);
            CommonFunctions.hideKeyboard(getActivity(), etDeliveryInstructions);
            if (voucherApplied) {
                validateVoucher(false);
            } else {
                cartCalculations();
            }
            // Derives delivery_date, the month, the year and selectedTime again from the label
            // just set; this also starts another offer check.
            getSelectedDateAndTime(tvDeliveryDate.getText().toString());
        });

        // Delivery chosen. It mirrors the pickup handler but keeps appliedVoucher, so
        // validateVoucher checks whether that voucher is valid for delivery.
        llCustomDelivery.setOnClickListener(view -> {
            deliveryType(1);
            if (llCustomPickup.isEnabled()) {
                pickupType(2);
            }
            if (selectedDeliveryTimeSlot != null) {
                tvDeliveryDate.setText(selectedDeliveryTimeSlot.name);
            } else {
                tvDeliveryDate.setText(getFirstSlot(restaurant.delivery));
            }
            CommonFunctions.hideKeyboard(getActivity(), etPromocode);
            CommonFunctions.hideKeyboard(getActivity(), etDeliveryInstructions);
            if (voucherApplied) {
                validateVoucher(false);
            } else {
                cartCalculations();
            }
            getSelectedDateAndTime(tvDeliveryDate.getText().toString());
        });

        // The outer tiles pass the tap to the inner buttons when those are enabled. A disabled
        // mode shows a notice instead, and dismissing it does not close the screen because close
        // is false.
        llTopCustomDelivery.setOnClickListener(view -> {
            if (llCustomDelivery.isEnabled()) {
                llCustomDelivery.performClick();
            } else {
                showRestaurantIsClosed(restaurant.restaurant_name + " is not providing delivery at the moment", false);
            }
        });

        llTopCustomPickup.setOnClickListener(view -> {
            if (llCustomPickup.isEnabled()) {
                llCustomPickup.performClick();
            } else {
                showRestaurantIsClosed(restaurant.restaurant_name + " is not providing collections at the moment", false);
            }
        });

        // Opens the slot sheet for the current mode. With orderType 0 there are no slots, so the
        // tap is ignored.
        tvDeliveryDate.setOnClickListener(view -> {
            TimeSlots slots = null;
            TimeSlot selected = null;

            if (orderType == 1) {
                slots = restaurant.delivery;
                selected = selectedDeliveryTimeSlot;
            } else if (orderType == 2) {
                slots = restaurant.pickup;
                selected = selectedPickupTimeSlot;
            } else {
                return;
            }

            // Without a stored slot object, the sheet gets a new TimeSlot whose only field is
            // selectedTimeSlot as its name.
            if (selected == null) {
                selected = new TimeSlot();
                selected.name = selectedTimeSlot;
            }
            ShowTimeSlotBottomSheetFragment slotFragment = ShowTimeSlotBottomSheetFragment.getInstance(slots, selected);
            slotFragment.show(getChildFragmentManager(), "timeslots");
            slotFragment.setDialogDismissListener(selectedDate -> {
                TimeSlot date = (TimeSlot) selectedDate;
                tvDeliveryDate.setText(date.name);

                // The chosen slot is stored for its mode, and its time string becomes both
                // selectedTimeSlot and the static for that mode.
                if (orderType == 1) {
                    selectedDeliveryTimeSlot = date;
                    selectedTimeSlot = deliveryTimeSlot = date.time;
                }
                if (orderType == 2) {
                    selectedPickupTimeSlot = date;
                    selectedTimeSlot = pickupTimeSlot = date.time;
                }

                // plusDay counts days from today. For example, 1 on the last day of a month gives
                // day 1 of the next month, because Calendar.add rolls the month and the year.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, date.plusDay);
                delivery_date = calendar.get(Calendar.DAY_OF_MONTH);
                delivery_month = calendar.get(Calendar.MONTH) + 1;
                delivery_year = calendar.get(Calendar.YEAR);
                // getSelectedDateAndTime then derives the date a second time from the label and
                // runs getOfferCheck again, so the values it takes from the label are the ones
                // left in the fields.
                getOfferCheck(false);
                cartCalculations();
                getSelectedDateAndTime(tvDeliveryDate.getText().toString());
            });
        });

        llPaymentMethod.setOnClickListener(view -> selectPaymentMethod());

        // One button both applies and removes. With a voucher applied, it clears the voucher and
        // validates again, which lands in the no-voucher branch and recalculates. Otherwise it
        // applies the typed code, and an empty field only shows a prompt.
        btnApplyPromocode.setOnClickListener(view -> {
            if (voucherApplied) {
                voucherApplied = false;
                appliedVoucher = null;
                validateVoucher(false);
                ToastUtils.makeSnackToast(getActivity(), "Promo code removed");
            } else {
                if (!Validators.isNullOrEmpty(etPromocode.getText().toString())) {
                    // applyPromocode runs on a new thread and posts its own view work to the main
                    // thread.
                    new Thread(this::applyPromocode).start();
                } else {
                    ToastUtils.makeSnackToast(getActivity(), "Please enter promo code first");
                }
            }
        });

        // Picking a voucher from the list fills the field and applies it at once, on the thread
        // that delivers the sheet's callback.
        tvVoucherList.setOnClickListener(view -> {
            CommonFunctions.hideKeyboard(getActivity(), etPromocode);
            VoucherListBottomsheetFragment voucherFragment = VoucherListBottomsheetFragment.getInstance(restaurant, orderType);
            voucherFragment.show(getActivity().getSupportFragmentManager(), "vouchers");
            voucherFragment.setDialogDismissListener(selectedDate -> {
                if (selectedDate instanceof RestaurantVoucher) {
                    etPromocode.setText(((RestaurantVoucher) selectedDate).voucher_code);
                    applyPromocode();
                }
            });
        });

        // Cancellable dialog: choosing an address only updates it and does not go on to payment.
        tvChangeAddress.setOnClickListener(view -> openDeliveryAddressDialog(true));

        llPlaceOrder.setOnClickListener(view -> {
            if (isValidOrder()) {
                createOrder();
            }
        });

        // Removing the split returns to paying in full and refreshes the totals.
        ivCloseSplit.setOnClickListener(view -> {
            cartCalculations();
            llWalletSplitMethod.setVisibility(View.GONE);
            split = false;
            paidFull = true;
        });

        // The fixed tips come straight from the button, and the custom button reuses
        // customTipAmount. rbEdit leaves cartTip unchanged and opens the tip dialog, whose confirm
        // or cancel moves the check to another button.
        rgTip.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.rbNo) {
                cartTip = 0.0f;
            } else if (i == R.id.rb1) {
                cartTip = 1.0f;
            } else if (i == R.id.rb2) {
                cartTip = 2.0f;
            } else if (i == R.id.rbCustom) {
                cartTip = customTipAmount;
            } else if (i == R.id.rbEdit) {
                showEditTip();
            }

            cartCalculations();
        });

        // The charity amount is read again from the site settings on each tick, so it follows the
        // current settings.
        cbCharity.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                cartCharity = myApp.getMyPreferences().getSiteSettings().charity_amount;
            } else {
                cartCharity = 0.0f;
            }
            cartCalculations();
        });

        // Returns to the menu screen of the cart's restaurant and finishes the host activity.
        tvEditOrder.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), MainActivity.class)
                    .putExtra("resId", res_id)
                    .putExtra("res_name", restaurant.restaurant_name)
            );

            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        // Opens the free-products sheet with the offer in force or, when none is set, the eligible
        // offers from the last offer check. On dismissal the old free rows are removed first, and
        // only after that are rows added for the newly chosen products, so repeated choices do not
        // stack.
        llSelectProducts.setOnClickListener(view -> {
            try {
                MultipleFreeItemsOfferBottomFragment fragment = MultipleFreeItemsOfferBottomFragment.getInstance(appliedPriceOffer,
                        appliedPriceOffer != null ? appliedPriceOffer.getProducts() : offerCheckOrder.eligible_offers);
                fragment.show(getChildFragmentManager(), "multiple_product_offers");
                fragment.setDialogDismissListener(selectedDate -> {
                    new RemoveFreeItemAsync(() -> {
                        if (selectedDate instanceof OfferCheckOrder) {
                            priceOffer = (OfferCheckOrder) selectedDate;
                            appliedPriceOffer = priceOffer;
                            tvSelectProducts.setText("Free product(s) selected, Click to view/change");

                            // Each product that is checked with a positive quantity becomes a
                            // CartItem priced 0 with Addon_name "Offer", the marker that
                            // RemoveFreeItemAsync and ApplyOfferAsync use to find these rows. For
                            // example, 2 chosen drinks give one row with quantity 2 and Total 0.
                            for (OfferProduct offerProduct : appliedPriceOffer.getProducts()) {
                                if (offerProduct.checked && offerProduct.quantity > 0) {
                                    CartItem freeItem;
                                    freeItem = new CartItem();
                                    freeItem.Menu_price = 0;
                                    freeItem.menu_id = 0;
                                    freeItem.id = 0;
                                    freeItem.menu_name = offerProduct.name;
                                    freeItem.menu_size = "";
                                    freeItem.res_id = res_id;
                                    freeItem.menu_type = "";
                                    freeItem.quantity = offerProduct.quantity;
                                    freeItem.Addon_name = "Offer";
                                    freeItem.Addon_price = 0;
                                    freeItem.Total = 0;

                                    freeItems.add(freeItem);
                                    freeCartItemArray.add(freeItem);

                                    offerApplied = true;
                                }
                            }

                            // feed is changed on the main thread, and showSuggestions adds the
                            // suggestion rows again. When an order attempt was waiting on this
                            // choice (moveToNext), it continues if the order now validates.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    feed.addAll(freeItems);
                                    showSuggestions();
                                    rvCartItems.getRecycledViewPool().clear();
                                    cartBasketItemsAdapter.notifyDataSetChanged();

                                    if (moveToNext && isValidOrder()) {
                                        createOrder();
                                    }
                                });
                            }
                        }

                        return null;
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //read the delivery date and time from the selected slot text
    private void getSelectedDateAndTime(String time) {
        // Splits the label at spaces and takes the second token as the time, so "Today: 18:30",
        // the form getFirstSlot returns, gives 18:30 and today's date. A label equal to asap, in
        // any case, uses today's date and stores "asap". "Tomorrow" adds one day, and any other
        // label is taken as two days ahead. Every non-asap label needs a space before its time.
        String splitTime[] = time.split(" ");
        Calendar calendar = Calendar.getInstance();
        if (time.equalsIgnoreCase("asap")) {
            delivery_month = today_month + 1;
            delivery_year = today_year;
            delivery_date = today_day;
            selectedTime = "asap";

        } else if (time.contains("Today")) {
            delivery_date = calendar.get(Calendar.DAY_OF_MONTH);
            delivery_month = calendar.get(Calendar.MONTH) + 1;
            delivery_year = calendar.get(Calendar.YEAR);
            selectedTime = splitTime[1];

        } else if (time.contains("Tomorrow")) {
            calendar.add(Calendar.DATE, 1);
            delivery_date = calendar.get(Calendar.DAY_OF_MONTH);
            delivery_month = calendar.get(Calendar.MONTH) + 1;
            delivery_year = calendar.get(Calendar.YEAR);
            selectedTime = splitTime[1];
        } else {
            calendar.add(Calendar.DATE, 2);
            delivery_date = calendar.get(Calendar.DAY_OF_MONTH);
            delivery_month = calendar.get(Calendar.MONTH) + 1;
            delivery_year = calendar.get(Calendar.YEAR);
            selectedTime = splitTime[1];

        }
        // Every new date or time starts a fresh offer check, because the check sends
        // delivery_date.
        getOfferCheck(false);
    }


    private void fetchData() {
        // The fetch runs on a new thread, and fetchRestaurantDetails moves to the main thread for
        // its view changes.
        new Thread(this::fetchRestaurantDetails).start();
    }

    /**
     * Shows the loader, then requests the restaurant with the saved postcode, or with an empty
     * postcode when none was saved. A good reply starts three separate requests for menus, slots
     * and offers. Each one writes into the same restaurant object, and they can finish in any
     * order.
     */
    private void fetchRestaurantDetails() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                llLoading.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            });
        }

        ANRequest request = null;
        if (defaultPostCode == null) {
            request = ApiUtils.getRestaurantDetails(String.valueOf(res_id), "");
        } else {
            request = ApiUtils.getRestaurantDetails(String.valueOf(res_id), myApp.getMyPreferences().getCurrentPostcode().post_code);
        }

        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The whole object is replaced, so menus, slots and offers from an earlier
                    // load are gone until the three requests below fill them in again.
                    restaurant = new Gson().fromJson(response.toString(), BusinessRestaurant.class);
                    MyApp.openedRestaurantDetails = restaurant;
                    myApp.getMyPreferences().saveCurrentRestaurant(restaurant);
                    myApp.getMyPreferences().saveOrderRestaurantDetail(restaurant);
                    fetchCategoryAndMenus();
                    fetchTimeSlots();
                    fetchOffers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure the loader is hidden. When the device is offline, the no-internet screen
            // opens for a result, and onActivityResult fetches again when it returns with
            // CODE_NO_INTERNET.
            @Override
            public void onError(ANError error) {
                error.printStackTrace();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        llLoading.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    });
                }
                if (!CommonFunctions.isConnected(getActivity())) {
                    startActivityForResult(new Intent(getActivity(), NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                }
            }
        });

    }

    /**
     * Posts the cart and order basics to the offer-check endpoint and stores the reply in
     * offerCheckOrder. Rewards are fetched only when both the user's reward setting and the
     * restaurant have reward_option yes; that path reaches validateVoucher through applyRewards.
     * The other path hides the reward rows and calls validateVoucher directly, so both paths end
     * in cartCalculations. With moveToPaymentpage true, createOrder runs next and, now that
     * offerCheckOrder is set, opens payment.
     */
    private void getOfferCheck(boolean moveToPaymentpage) {
        AndroidNetworking.post(ApiEndPoints.offer_check)
                .addBodyParameter(generateOfferCheckParams())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        offerCheckOrder = new Gson().fromJson(response.toString(), OfferCheckOrder.class);

                        if (myApp.getMyPreferences().getRewardPoint() != null && myApp.getMyPreferences().getRewardPoint().reward_option.equalsIgnoreCase("yes")
                                && restaurant != null && restaurant.reward_option.equalsIgnoreCase("yes")) {
                            // The redeem box triggers a recalculation only while rewards are on.
                            // The other branch removes the listener before unticking the box, so
                            // the untick does not start one.
                            cbRedeem.setOnCheckedChangeListener((compoundButton, b) -> cartCalculations());
                            getRewards();
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    llEarn.setVisibility(View.GONE);
                                    cbRedeem.setOnCheckedChangeListener(null);
                                    cbRedeem.setChecked(false);
                                    cartRedeem = 0;
                                    llRedeem.setVisibility(View.GONE);
                                    animationRedeemLoading.setVisibility(View.GONE);
                                });
                            }

                            validateVoucher(false);
                        }

                        LogUtils.e("send to payment:" + moveToPaymentpage);
                        if (moveToPaymentpage) {
                            createOrder();
                        }
                    }

                    // Failures are only logged, and offerCheckOrder keeps its previous value.
                    @Override
                    public void onError(ANError error) {
                        error.printStackTrace();
                        Log.e("Offer check Error::", String.valueOf(error.getLocalizedMessage()));
                    }
                });
    }

    /**
     * Loads the restaurant's categories and menus, appends the categories to
     * restaurant.restaurant_menus and flattens every menu into restaurant_menu. cartCalculations
     * does its offer work and shows totals only once restaurant_menu is non-empty, so this reply
     * is what allows the totals to appear.
     */
    private void fetchCategoryAndMenus() {
        ApiUtils.getRestaurantMenuDetails("1", MyApp.RESTAURANT_ID, "1").getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                Type type = new TypeToken<List<MenuItemNew>>() {
                }.getType();
                ArrayList<MenuItemNew> menu = new ArrayList<>(new Gson().fromJson(response.toString(), type));

                // The flat list is rebuilt from every category each time, while restaurant_menus
                // itself is appended to rather than replaced.
                restaurant_menu.clear();
                try {
                    restaurant.restaurant_menus.addAll(menu);

                    MyApp.openedRestaurantDetails = restaurant;

                    myApp.getMyPreferences().saveCurrentRestaurant(restaurant);
                    for (MenuItemNew category : restaurant.restaurant_menus) {
                        for (Menu menuItem : category.menu) {
                            restaurant_menu.add(menuItem);
                        }
                    }

                    if (restaurant_menu.size() > 0) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> cartCalculations());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Fills the offer and voucher lists of restaurant from one reply and saves the restaurant.
     * getJSONArray throws JSONException when a key is missing, so the lists are read in order and
     * a missing key leaves the later ones as they were and skips the save.
     */
    private void fetchOffers() {
        ApiUtils.getRestaurantOffers(MyApp.RESTAURANT_ID).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Type multiplePriceOffersType = new TypeToken<List<MultiplePriceOffer>>() {
                }.getType();
                Type dayOffersType = new TypeToken<List<DayOffer>>() {
                }.getType();
                Type dayProductOffersType = new TypeToken<List<DayProductOffer>>() {
                }.getType();
                Type dayPriceOffersType = new TypeToken<List<DayPriceOffer>>() {
                }.getType();
                Type offersType = new TypeToken<List<Offer>>() {
                }.getType();
                Type priceOffersType = new TypeToken<List<PriceOffer>>() {
                }.getType();
                Type userVouchersType = new TypeToken<List<RestaurantVoucher>>() {
                }.getType();
                Type restaurantVouchersType = new TypeToken<List<RestaurantVoucher>>() {
                }.getType();
                Type offerTextType = new TypeToken<List<OfferText>>() {
                }.getType();
                Type productOffersType = new TypeToken<List<ProductOffer>>() {
                }.getType();
                try {
                    restaurant.multiple_price_offers = new Gson().fromJson(response.getJSONArray("multiple_price_offers").toString(), multiplePriceOffersType);
                    restaurant.day_offers = new Gson().fromJson(response.getJSONArray("day_offers").toString(), dayOffersType);
                    restaurant.day_product_offers = new Gson().fromJson(response.getJSONArray("day_product_offers").toString(), dayProductOffersType);
                    restaurant.day_price_offers = new Gson().fromJson(response.getJSONArray("day_price_offers").toString(), dayPriceOffersType);
                    restaurant.offers = new Gson().fromJson(response.getJSONArray("offers").toString(), offersType);
                    restaurant.product_offers = new Gson().fromJson(response.getJSONArray("product_offers").toString(), productOffersType);
                    restaurant.price_offers = new Gson().fromJson(response.getJSONArray("price_offers").toString(), priceOffersType);
                    restaurant.user_vouchers = new Gson().fromJson(response.getJSONArray("user_vouchers").toString(), userVouchersType);
                    restaurant.restaurant_vouchers = new Gson().fromJson(response.getJSONArray("restaurant_vouchers").toString(), restaurantVouchersType);
                    restaurant.offer_text = new Gson().fromJson(response.getJSONArray("offer_text").toString(), offerTextType);

                    MyApp.openedRestaurantDetails = restaurant;
                    myApp.getMyPreferences().saveCurrentRestaurant(restaurant);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Gets the delivery and pickup slot strings for today. Once both are stored, and only while
     * the fragment is attached, validateRestaurantOpeningAndClosing picks the starting mode.
     */
    private void fetchTimeSlots() {
        ApiUtils.getRestaurantTimeSlots(MyApp.RESTAURANT_ID, CommonFunctions.getToday()).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    restaurant.delivery = new Gson().fromJson(response.getJSONObject("delivery").toString(), TimeSlots.class);
                    restaurant.pickup = new Gson().fromJson(response.getJSONObject("pickup").toString(), TimeSlots.class);

                    myApp.getMyPreferences().saveCurrentRestaurant(restaurant);

                    if (getActivity() != null) {
                        validateRestaurantOpeningAndClosing();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Requests the checkout instructions for the mode: type delivery for 1 and pickup for 2. The
     * reply replaces checkout_list and goes to setupDeliveryInstructions; an error hides the
     * instruction row.
     */
    private void fetchCheckoutList(int order_type) {
        checkout_list.clear();
        String type = null;
        if (order_type == 1) {
            type = "delivery";
        } else if (order_type == 2) {
            type = "pickup";
        }

        ApiUtils.getRestaurantCheckoutList(MyApp.RESTAURANT_ID, type).getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                Type type = new TypeToken<List<DefaultInstructions>>() {
                }.getType();
                checkout_list.clear();
                checkout_list = new Gson().fromJson(response.toString(), type);
                setupDeliveryInstructions();
            }

            @Override
            public void onError(ANError error) {
                error.printStackTrace();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        rvInstructions.setVisibility(View.GONE);
                    });
                }
            }
        });
    }

    /**
     * Picks the starting mode once the slots are known. The restaurant counts as open when status
     * is true, online_order is not no, and at least one of delivery or pickup is not no. Delivery
     * is chosen when it is yes and has slots; otherwise collection is chosen when it is yes and
     * has slots. A mode that cannot be used is drawn in the closed state and disabled.
     */
    private void validateRestaurantOpeningAndClosing() {
        if (restaurant.status && !restaurant.online_order.equalsIgnoreCase("no") && (!restaurant.restaurant_delivery.equalsIgnoreCase("no") || !restaurant.restaurant_pickup.equalsIgnoreCase("no"))) {//open
            if (restaurant.restaurant_delivery.equalsIgnoreCase("yes") && isSlotsAvailable(restaurant.delivery)) {
                if (restaurant.restaurant_pickup.equalsIgnoreCase("no") || !isSlotsAvailable(restaurant.pickup)) {
                    pickupType(0);
                    llCustomPickup.setEnabled(false);
                }
                deliveryType(1);
                orderType = 1;
                llDeliveryDate.setVisibility(View.VISIBLE);
                tvDeliveryDate.setText(getFirstSlot(restaurant.delivery));
                // performClick on the outer tile runs the inner delivery handler, which sets the
                // label, recalculates and derives the date.
                llTopCustomDelivery.performClick();
            } else {
                deliveryType(0);
                orderType = 0;
                if (restaurant.restaurant_pickup.equalsIgnoreCase("yes") && isSlotsAvailable(restaurant.pickup)) {
                    pickupType(1);
                    tvDeliveryDate.setText(getFirstSlot(restaurant.pickup));
                    orderType = 2;
                    llDeliveryDate.setVisibility(View.VISIBLE);
                    llTopCustomPickup.performClick();
                } else {
                    pickupType(0);
                    orderType = 0;
                    llDeliveryDate.setVisibility(View.GONE);
                }
            }
        } else {//closed
            // For a closed restaurant, the dialog leaves the screen when it is dismissed.
            showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently closed", true);
            deliveryType(0);
            pickupType(0);
            orderType = 0;
            llDeliveryDate.setVisibility(View.GONE);
        }
        // Address, cart, payment and tip setup run whatever mode was chosen. If orderType is still
        // 0 at this point, the closed dialog is also shown.
        continueSetupCheckoutScreen();
        if (orderType == 0) {
            showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently closed", true);
        }

    }

    /**
     * True when any of today, tomorrow or dayaftertomorrow is non-empty; these are the three days
     * that getFirstSlot reads.
     */
    private boolean isSlotsAvailable(TimeSlots timeSlots) {
        if (!Validators.isNullOrEmpty(timeSlots.today) || !Validators.isNullOrEmpty(timeSlots.tomorrow) || !Validators.isNullOrEmpty(timeSlots.dayaftertomorrow)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * With close true, dismissing the dialog calls onBackPressed on the host activity, if it is
     * still attached.
     */
    private void showRestaurantIsClosed(String message, boolean close) {
        RestaurantClosedDialogFragment fragment = RestaurantClosedDialogFragment.getInstance(message);
        fragment.show(getChildFragmentManager(), "restaurant_closed");
        fragment.setDialogDismissListener(data -> {
            if (close) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Runs the four setup steps on the main thread. updateCartAdapterAndAmount then moves its
     * database work to a thread of its own.
     */
    private void continueSetupCheckoutScreen() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                updateAddress();
                updateCartAdapterAndAmount();
                displayPaymentMethod();
                updateTipLayoutVisibility();
            });
        }
    }

    /**
     * With the restaurant loaded, the tip row exists only for delivery at a restaurant with
     * driver_tip on, and every other case sets cartTip to zero. When the row is shown, the radio
     * button matching cartTip is checked. Checking a different button fires the rgTip listener,
     * which recalculates.
     */
    private void updateTipLayoutVisibility() {
        if (restaurant != null) {
            if (orderType == 1 && restaurant.driver_tip) { //delivery
                llTip.setVisibility(View.VISIBLE);
                if (cartTip == 0) {
                    rbNo.setChecked(true);
                } else if (cartTip == 1) {
                    rb1.setChecked(true);
                } else if (cartTip == 2) {
                    rb2.setChecked(true);
                } else if (customTipAmount > 0) {
                    rbCustom.setChecked(true);
                }
            } else {
                llTip.setVisibility(View.GONE);
                cartTip = 0;
            }
        }
    }

    /**
     * Status 0 draws delivery as closed and disables it. Status 1 selects it, sets orderType 1 and
     * loads the delivery instructions. Status 2 only draws it unselected. Each call ends by
     * refreshing the tip row, which depends on orderType.
     */
    private void deliveryType(int status) {
        if (status == 0) {//closed
            llCustomDelivery.setBackgroundResource(R.drawable.round_corner_left_radio_normal);
            ivCustomDelivery.setImageResource(R.drawable.icon_delivery);
            tvCustomDelivery.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tvCustomSubDelivery.setVisibility(View.VISIBLE);
            llCustomDelivery.setEnabled(false);
            llDeliveryInstructions.setVisibility(View.GONE);
            tvChangeAddress.setVisibility(View.GONE);
        }
        if (status == 1) {//selected
            llCustomDelivery.setBackgroundResource(R.drawable.round_corner_left_radio_selected);
            ivCustomDelivery.setImageResource(R.drawable.icon_delivery_white);
            tvCustomDelivery.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tvCustomSubDelivery.setVisibility(View.GONE);
            tvOrderDateLabel.setText("Delivery date & time");
            llDeliveryInstructions.setVisibility(View.VISIBLE);
            etDeliveryInstructions.clearFocus();
            tvChangeAddress.setVisibility(View.VISIBLE);
            orderType = 1;
            fetchCheckoutList(1);

        }
        if (status == 2) {//unselected
            llCustomDelivery.setBackgroundResource(R.drawable.round_corner_left_radio_normal);
            ivCustomDelivery.setImageResource(R.drawable.icon_delivery);
            tvCustomDelivery.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tvCustomSubDelivery.setVisibility(View.GONE);
            llDeliveryInstructions.setVisibility(View.GONE);
        }
        updateTipLayoutVisibility();
    }

    /**
     * The same three states for collection. Selecting it sets orderType 2, hides the
     * change-address link and loads the pickup instructions.
     */
    private void pickupType(int status) {
        if (status == 0) {//closed
            llCustomPickup.setBackgroundResource(R.drawable.round_corner_right_radio_normal);
            ivCustomPickup.setImageResource(R.drawable.icon_pickup);
            tvCustomPickup.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tvCustomSubPickup.setVisibility(View.VISIBLE);
            llCustomPickup.setEnabled(false);
        }
        if (status == 1) {//selected
            llCustomPickup.setBackgroundResource(R.drawable.round_corner_right_radio_selected);
            ivCustomPickup.setImageResource(R.drawable.icon_pickup_white);
            tvCustomPickup.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tvCustomSubPickup.setVisibility(View.GONE);
            tvOrderDateLabel.setText("Collection date & time");
            tvChangeAddress.setVisibility(View.GONE);
            orderType = 2;
            fetchCheckoutList(2);

        }
        if (status == 2) {//unselected
            llCustomPickup.setBackgroundResource(R.drawable.round_corner_right_radio_normal);
            ivCustomPickup.setImageResource(R.drawable.icon_pickup);
            tvCustomPickup.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tvCustomSubPickup.setVisibility(View.GONE);
        }
        updateTipLayoutVisibility();
    }

    /**
     * Builds the shown instructions from checkout_list: those for the current mode plus those
     * marked both, each reset to unselected. The previous selection is cleared, and the list
     * update runs on the main thread.
     */
    private void setupDeliveryInstructions() {
        selectedDeliveryInstructions.clear();
        defaultInstructions.clear();
        if (checkout_list != null && checkout_list.size() > 0) {
            for (DefaultInstructions instructions : checkout_list) {
                instructions.isSelected = false;
                if (orderType == 2 && instructions.order_type.equalsIgnoreCase("pickup")) {
                    defaultInstructions.add(instructions);
                } else if (orderType == 1 && instructions.order_type.equalsIgnoreCase("delivery")) {
                    defaultInstructions.add(instructions);
                } else if (instructions.order_type.equalsIgnoreCase("both")) {
                    defaultInstructions.add(instructions);
                }
            }


            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (defaultInstructions.size() > 0) {
                        rvInstructions.setVisibility(View.VISIBLE);
                    } else {
                        rvInstructions.setVisibility(View.GONE);
                    }
                    defaultInstructionsAdapter.notifyDataSetChanged();
                });
            }
        }
    }

    /**
     * Returns the label of the first usable slot, and as a side effect sets selectedTimeSlot and
     * the delivery date fields. Slot strings are comma-separated times in hh:mm a. If any of
     * today's slots is already earlier than now, the label is ASAP and an ASAP slot for the
     * current mode is stored. For example, with slots 10:00 AM,10:30 AM at 10:15, the first slot
     * has passed, so ASAP is returned. Only the first non-empty day is read, and with no slots at
     * all the label is Closed.
     */
    private String getFirstSlot(TimeSlots timeSlots) {
        if (timeSlots != null) {
            if (!Validators.isNullOrEmpty(timeSlots.today)) {
                String[] todaySlotArray = timeSlots.today.split(",");
                if (todaySlotArray.length > 0) {

                    for (String slot : todaySlotArray) {
                        // Each slot is joined to today's date and parsed as dd-MM-yyyy hh:mm a so
                        // it can be compared with now.
                        Date d = CommonFunctions.convertStringDateToDate(CommonFunctions.formatMiliWithCaps(System.currentTimeMillis(), "dd-MM-yyyy") + " " + slot, "dd-MM-yyyy hh:mm a");
                        if (d.before(new Date())) {
                            selectedTimeSlot = "ASAP";
                            if (orderType == 1) {
                                deliveryTimeSlot = "ASAP";

                                selectedDeliveryTimeSlot = new TimeSlot();

                                // The ASAP slot carries today's date in yyyy-MM-dd, which
                                // ApplyOfferAsync reads, and the current time as its time.
                                selectedDeliveryTimeSlot.date = CommonFunctions.formatMili(System.currentTimeMillis(), "yyyy-MM-dd");
                                selectedDeliveryTimeSlot.name = "ASAP";
                                selectedDeliveryTimeSlot.time = CommonFunctions.formatMili(System.currentTimeMillis(), "hh:mm a");
                            }
                            if (orderType == 2) {
                                pickupTimeSlot = selectedTimeSlot;
                                selectedPickupTimeSlot = new TimeSlot();

                                selectedPickupTimeSlot.date = CommonFunctions.formatMili(System.currentTimeMillis(), "yyyy-MM-dd");
                                selectedPickupTimeSlot.name = "ASAP";
                                selectedPickupTimeSlot.time = CommonFunctions.formatMili(System.currentTimeMillis(), "hh:mm a");
                            }
                            return "ASAP";
                        }
                    }
                }

                // Reached only when none of today's slots has passed. The first slot is shown in
                // 24-hour form, so 06:30 PM gives "Today: 18:30".
                selectedTimeSlot = todaySlotArray[0];
                String time = CommonFunctions.formatDate(selectedTimeSlot, "hh:mm a", "HH:mm");
                Calendar calendar = Calendar.getInstance();
                delivery_date = calendar.get(Calendar.DAY_OF_MONTH);
                delivery_month = calendar.get(Calendar.MONTH) + 1;
                delivery_year = calendar.get(Calendar.YEAR);
                return String.format("Today: %s", time);

            } else if (!Validators.isNullOrEmpty(timeSlots.tomorrow)) {
                String[] tomorrowSlotArray = timeSlots.tomorrow.split(",");
                if (tomorrowSlotArray.length > 0) {
                    selectedTimeSlot = tomorrowSlotArray[0];
                    String time = CommonFunctions.formatDate(selectedTimeSlot, "hh:mm a", "HH:mm");
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    delivery_date = calendar.get(Calendar.DAY_OF_MONTH);
                    delivery_month = calendar.get(Calendar.MONTH) + 1;
                    delivery_year = calendar.get(Calendar.YEAR);
                    return String.format("Tomorrow: %s", time);
                }
            } else if (!Validators.isNullOrEmpty(timeSlots.dayaftertomorrow)) {
                String[] dayAfterTomorrowSlotArray = timeSlots.dayaftertomorrow.split(",");
                if (dayAfterTomorrowSlotArray.length > 0) {
                    selectedTimeSlot = dayAfterTomorrowSlotArray[0];
                    String time = CommonFunctions.formatDate(selectedTimeSlot, "hh:mm a", "HH:mm");
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, 2);
                    delivery_date = calendar.get(Calendar.DAY_OF_MONTH);
                    delivery_month = calendar.get(Calendar.MONTH) + 1;
                    delivery_year = calendar.get(Calendar.YEAR);
                    // The label for the day after tomorrow uses the unpadded date fields as
                    // d/M/yyyy before the time, so day 5 of month 7 gives 5/7/ followed by the
                    // year.
                    return String.format("%d/%d/%d: %s", delivery_date, delivery_month, delivery_year, time);
                }
            }
        }
        return "Closed";
    }

    /**
     * Shows the saved default payment method only while the restaurant still allows it, and the
     * select hint otherwise. When wallet_payment is set, a wallet or credit default is allowed if
     * wallet payment is yes, or if dine-in wallet is yes for dine-in. Each cod, stripe or paypal
     * entry in payment_methods is allowed when its android_status is y, or its dine-in status is y
     * for dine-in. The first allowed entry that matches the saved type is shown, and the method
     * returns.
     */
    private void displayPaymentMethod() {
        paymentMethod = myApp.getMyPreferences().getDefaultPaymentMethod();

        if (paymentMethod != null) {
            if (!Validators.isNullOrEmpty(restaurant.wallet_payment)) {
                //walletPaymentEnabled
                boolean walletPayment = false;
                if (dineIn && restaurant.dinein_wallet_payment.equalsIgnoreCase("yes")) {
                    walletPayment = true;
                }

                if (restaurant.wallet_payment.equalsIgnoreCase("yes")) {
                    walletPayment = true;
                }
                if (walletPayment) {
                    if (paymentMethod.type.equalsIgnoreCase("wallet") || (walletPayment && paymentMethod.type.equalsIgnoreCase("credit"))) {
                        displayDefaultPayment();
                        return;
                    }
                }
                // Reached when wallet payment does not cover the saved default. The hint is shown,
                // but the loop below can still replace it.
                displaySelectPaymentMethod();
            }
            for (PaymentMethod method : restaurant.payment_methods) {
                if (method.payment_method_name.equalsIgnoreCase("cod")) {
                    boolean codEnabled = false;
                    if (dineIn && method.dinein_android_status.equalsIgnoreCase("y")) {
                        codEnabled = true;
                    }

                    if (method.android_status.equalsIgnoreCase("y")) {
                        codEnabled = true;
                    }
                    if (codEnabled && paymentMethod.type.equalsIgnoreCase("cod")) {
                        displayDefaultPayment();
                        return;
                    } else {
                        displaySelectPaymentMethod();
                    }
                } else if (method.payment_method_name.equalsIgnoreCase("stripe")) {
                    boolean stripeEnabled = false;
                    if (dineIn && method.dinein_android_status.equalsIgnoreCase("y")) {
                        stripeEnabled = true;
                    }

                    if (method.android_status.equalsIgnoreCase("y")) {
                        stripeEnabled = true;
                    }
                    if (stripeEnabled && paymentMethod.type.equalsIgnoreCase("stripe")) {
                        displayDefaultPayment();
                        return;
                    } else {
                        displaySelectPaymentMethod();
                    }
                } else if (method.payment_method_name.equalsIgnoreCase("paypal")) {
                    boolean paypalEnabled = false;
                    if (dineIn && method.dinein_android_status.equalsIgnoreCase("y")) {
                        paypalEnabled = true;
                    }

                    if (method.android_status.equalsIgnoreCase("y")) {
                        paypalEnabled = true;
                    }
                    if (paypalEnabled && paymentMethod.type.equalsIgnoreCase("paypal")) {
                        displayDefaultPayment();
                        return;
                    } else {
                        displaySelectPaymentMethod();
                    }
                }
            }

        } else {
            displaySelectPaymentMethod();
        }
    }

    private void displaySelectPaymentMethod() {
        ivPaymentMethod.setVisibility(View.GONE);
        tvPaymentMethodName.setText(null);
        tvPaymentMethodName.setHint("Select payment method");

    }

    /**
     * A logo id of -1 means no image is known. INVISIBLE keeps the icon's space in the layout, so
     * the name stays in place.
     */
    private void displayDefaultPayment() {
        ivPaymentMethod.setVisibility(View.VISIBLE);
        tvPaymentMethodName.setHint(null);

        int drawable = myApp.paymentMethodLogo(paymentMethod);
        if (drawable != -1) {
            ivPaymentMethod.setImageResource(drawable);
        } else {
            ivPaymentMethod.setVisibility(View.INVISIBLE);
        }
        tvPaymentMethodName.setText(paymentMethod.title);
    }

    /**
     * On a new thread, reloads the cart from the database, pushes it to the server as
     * UploadCartItems and refreshes the summary; an empty cart switches to the empty state
     * instead. feed is then replaced by the plain cart rows, which drops the offer and suggestion
     * rows until the next recalculation adds them back.
     */
    private void updateCartAdapterAndAmount() {
        try {
            new Thread(() -> {
                cartItems.clear();
                cartItems.addAll(myApp.getAppDatabase().cartDao().getAll());
                cartItemArrayList.clear();

                try {
                    if (cartItems.size() == 0) {
                        showEmptyCartUi();
                    } else {
                        for (CartItem cartItem : cartItems) {
                            UploadCartItems uploadCart = new UploadCartItems();
                            // subaddons_name joins size and add-ons with a comma when both exist,
                            // so size Large with add-on Cheese gives Large,Cheese. With no add-ons
                            // it is the size alone, or the empty add-on name when there is
                            // neither.
                            if (!Validators.isNullOrEmpty(cartItem.Addon_name)) {
                                StringBuilder subAddons = new StringBuilder();
                                if (!Validators.isNullOrEmpty(cartItem.menu_size)) {
                                    subAddons.append(cartItem.menu_size).append(",");
                                }
                                uploadCart.subaddons_name = subAddons + cartItem.Addon_name;
                            } else {
                                if (!Validators.isNullOrEmpty(cartItem.menu_size)) {
                                    uploadCart.subaddons_name = cartItem.menu_size;
                                } else {
                                    uploadCart.subaddons_name = cartItem.Addon_name;
                                }
                            }

                            uploadCart.menu_price = cartItem.Menu_price;
                            uploadCart.menu_id = cartItem.menu_id;
                            uploadCart.menu_name = cartItem.menu_name;
                            uploadCart.quantity = cartItem.quantity;
                            uploadCart.restaurant_id = cartItem.res_id;
                            uploadCart.total_price = cartItem.Total;
                            uploadCart.customer_id = loggedInUser.id;
                            cartItemArrayList.add(uploadCart);
                        }

                        CommonFunctions.updateCartOnline(String.valueOf(loggedInUser.id), new Gson().toJson(cartItemArrayList));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // fetchCartSummary starts its own thread, so the subtotal and the offer check can
                // still be running when feed is replaced below.
                fetchCartSummary();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // the adapter's list changes on the UI thread, with its notify
                        feed.clear();
                        feed.addAll(cartItems);
                        rvCartItems.getRecycledViewPool().clear();
                        cartBasketItemsAdapter.notifyDataSetChanged();
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds CartArraylist from cartItems with every field as text, joining size and add-ons the
     * same way as updateCartAdapterAndAmount. generateOfferCheckParams calls it so the offer check
     * sends the current cart lines.
     */
    private void setUpCartArray() {
        CartArraylist.clear();
        for (CartItem cartItem : cartItems) {
            Cart uploadCart = new Cart();
            if (!Validators.isNullOrEmpty(cartItem.Addon_name)) {
                StringBuilder subAddons = new StringBuilder();
                if (!Validators.isNullOrEmpty(cartItem.menu_size)) {
                    subAddons.append(cartItem.menu_size).append(",");
                }
                uploadCart.subaddons_name = subAddons + cartItem.Addon_name;
            } else {
                if (!Validators.isNullOrEmpty(cartItem.menu_size)) {
                    uploadCart.subaddons_name = cartItem.menu_size;
                } else {
                    uploadCart.subaddons_name = cartItem.Addon_name;
                }
            }

            uploadCart.menu_price = String.valueOf(cartItem.Menu_price);
            uploadCart.menu_id = String.valueOf(cartItem.menu_id);
            uploadCart.menu_name = cartItem.menu_name;
            uploadCart.quantity = String.valueOf(cartItem.quantity);
            uploadCart.restaurant_id = String.valueOf(cartItem.res_id);
            uploadCart.total_price = String.valueOf(cartItem.Total);

            CartArraylist.add(uploadCart);
        }
    }

    /**
     * Fills the address block and the map marker. Before a deliverable address exists, the saved
     * default address is adopted when there is one, but whenever a postcode is saved the marker
     * goes on the postcode's coordinates. Once a deliverable address exists, the marker moves to
     * it and the totals are recalculated.
     */
    private void updateAddress() {
        if (deliverableAddress == null) {//no deliverable address yet, show default address or postcode
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    tvAddressUsername.setText(loggedInUser.first_name + " " + loggedInUser.last_name);
                    if (defaultPostCode != null) {//default postcode found, show default address or postcode street
                        //also try to set default address
                        if (defaultAddress != null) {
                            // Adopting the default address here makes it the one used for the
                            // delivery fee and for validation from now on.
                            deliverableAddress = defaultAddress;
                            tvAddress.setText(defaultAddress.flat_no + ", " + defaultAddress.address);
                            tvZipcode.setText(defaultAddress.zipcode);
                        } else {
                            tvAddress.setText(defaultPostCode.street);
                            tvZipcode.setText(defaultPostCode.post_code);
                        }

                        llAddress.setVisibility(View.VISIBLE);

                        if (userMap != null) {
                            LatLng targetLatlng = new LatLng(Double.parseDouble(defaultPostCode.latitude), Double.parseDouble(defaultPostCode.longitude));
                            // One marker is reused: it is added the first time and moved after
                            // that.
                            if (marker == null) {
                                markerOptions = new MarkerOptions()
                                        .position(targetLatlng)
                                        .title(defaultPostCode.street + ", " + defaultPostCode.post_code);
                                marker = userMap.addMarker(markerOptions);
                            } else {
                                marker.setPosition(targetLatlng);
                            }
                            userMap.moveCamera(CameraUpdateFactory.newLatLngZoom(targetLatlng, 15));
                        }
                    } else {//default postcode not found ...so check for default user address
                        if (defaultAddress != null) {//found,so display!!
                            tvAddress.setText(defaultAddress.flat_no + ", " + defaultAddress.address);
                            tvZipcode.setText(defaultAddress.zipcode);
                            llAddress.setVisibility(View.VISIBLE);
                            deliverableAddress = defaultAddress;
                        } else {//no default address either, show an empty address
                            tvAddressUsername.setText(loggedInUser.first_name + " " + loggedInUser.last_name);
                            tvAddress.setText("");
                            tvZipcode.setText("");
                            pbAddress.setVisibility(View.GONE);
                            llAddress.setVisibility(View.VISIBLE);
                            tvNotDeliverable.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } else {//deliverable address found
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    tvAddressUsername.setText(loggedInUser.first_name + " " + loggedInUser.last_name);
                    tvAddress.setText(deliverableAddress.flat_no + ", " + deliverableAddress.address);
                    tvZipcode.setText(deliverableAddress.zipcode);
                    if (userMap != null) {
                        LatLng targetLatlng = new LatLng(Double.parseDouble(deliverableAddress.latitude), Double.parseDouble(deliverableAddress.longitude));
                        if (marker == null) {
                            markerOptions = new MarkerOptions()
                                    .position(targetLatlng)
                                    .title(deliverableAddress.flat_no + ", " + deliverableAddress.address);
                            marker = userMap.addMarker(markerOptions);
                        } else {
                            marker.setPosition(targetLatlng);
                        }
                        userMap.moveCamera(CameraUpdateFactory.newLatLngZoom(targetLatlng, 15));
                    }

                    // Recalculated because cartCalculations takes cartDeliveryFee from
                    // deliverableAddress.deliveryCharge.
                    cartCalculations();
                    pbAddress.setVisibility(View.GONE);
                    llAddress.setVisibility(View.VISIBLE);
                    tvNotDeliverable.setVisibility(View.GONE);
                });
            }
        }
    }

    /**
     * Lets the user pick an address for the cart's restaurant, and the chosen Address becomes both
     * the deliverable and the default address. Order validation opens this dialog without a cancel
     * option, and in that case the choice goes straight on to createOrder once the order
     * validates.
     */
    private void openDeliveryAddressDialog(boolean cancellable) {
        DeliverableChangeAddressDialog fragment = DeliverableChangeAddressDialog.getInstance(String.valueOf(res_id));
        fragment.show(getChildFragmentManager(), "dialog");
        fragment.setCancelable(cancellable);
        fragment.setDialogDismissListener(data -> {
            if (data instanceof Address) {
                deliverableAddress = defaultAddress = ((Address) data);
                updateAddress();
                if (!cancellable) {
                    if (isValidOrder()) {
                        createOrder();
                    }
                }
            }
        });
    }

    /**
     * Gathers every order field into a bundle and opens TransportActivity on its payment_method
     * page, with the unrounded total and the split flag as extras. The amounts are those of the
     * last calculation. order_point needs offerCheckOrder, and createOrder calls this only when
     * that is set. Any exception is caught and logged, and the screen is then not opened.
     */
    private void selectPaymentMethod() {
        try {
            Bundle bundle = new Bundle();

            bundle.putString("restaurant", new Gson().toJson(restaurant.business));
            bundle.putString("restaurant_payment_methods", new Gson().toJson(restaurant.payment_methods));
            bundle.putBoolean("dineIn", dineIn);
            bundle.putString("wallet_payment", restaurant.wallet_payment);
            bundle.putString("dinein_wallet_payment", restaurant.dinein_wallet_payment);
            bundle.putString("customer_id", String.valueOf(loggedInUser.id));
            bundle.putString("restaurant_id", String.valueOf(res_id));
            bundle.putString("customer_email", loggedInUser.username);
            bundle.putString("customer_phone", loggedInUser.phone_number);
            bundle.putString("customer_name", loggedInUser.first_name + " " + loggedInUser.last_name);
            bundle.putString("source_latitude", restaurant.sourcelatitude);
            bundle.putString("source_longitude", restaurant.sourcelongitude);

            // Blank destination fields are sent when there is no address and the order is not
            // delivery.
            if (deliverableAddress == null && orderType != 1) {
                bundle.putString("destination_latitude", "");
                bundle.putString("destination_longitude", "");
                bundle.putString("flat_no", "");
                bundle.putString("address", "");
            } else {
                bundle.putString("destination_latitude", deliverableAddress.latitude);
                bundle.putString("destination_longitude", deliverableAddress.longitude);
                bundle.putString("flat_no", deliverableAddress.flat_no);
                bundle.putString("address", deliverableAddress.address);
            }

            // Delivery sends the computed fee, the tip and the typed instruction. Collection sends
            // these as empty strings, and orderType 0 sends none of these keys.
            if (orderType == 1) {
                bundle.putString("order_type", "delivery");
                bundle.putString("delivery_charge", String.valueOf(cartDeliveryFee));
                bundle.putString("driver_tip", String.valueOf(cartTip));
                bundle.putString("delivery_instruction", etDeliveryInstructions.getText().toString());
            } else if (orderType == 2) {
                bundle.putString("order_type", "pickup");
                bundle.putString("delivery_charge", "");
                bundle.putString("driver_tip", "");
                bundle.putString("delivery_instruction", "");
            }

            // asap sends now with the current time. A slot time in HH:mm is written again as hh:mm
            // a in US locale, so 18:30 becomes 06:30 PM. If that parse fails, delivery_time is
            // left out of the bundle.
            if (selectedTime.equalsIgnoreCase("asap")) {
                bundle.putString("assoonas", "now");
                bundle.putString("delivery_time", CommonFunctions.formatMiliWithCaps(System.currentTimeMillis(), "hh:mm a"));
            } else {
                bundle.putString("assoonas", "later");
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date date = null;
                try {
                    date = sdf.parse(selectedTime);
                    sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                    bundle.putString("delivery_time", sdf.format(date));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Each ticked instruction is added as its message plus ", " after the typed order
            // note. For example, the note Ring twice with Leave at door ticked gives "Ring twice,
            // Leave at door, ", trailing separator included.
            StringBuilder instruction_done = new StringBuilder();

            if (selectedDeliveryInstructions.size() > 0) {
                for (DefaultInstructions instructions : selectedDeliveryInstructions) {
                    if (instructions.isSelected) {
                        instruction_done.append(instructions.message).append(", ");
                    }
                }
            }

            if (etOrderInstruction.getText().toString().isEmpty()) {
                bundle.putString("order_description", instruction_done.toString());
            } else {
                bundle.putString("order_description", etOrderInstruction.getText().toString() + ", " + instruction_done.toString());
            }

            // The date is unpadded year-month-day, so day 5 of month 7 is sent as the year
            // followed by -7-5.
            bundle.putString("delivery_date", String.format("%d-%d-%d", delivery_year, delivery_month, delivery_date));

            // offer_amount is cartOffer. offer_percentage is offerPercentage, which holds an
            // amount in flat mode.
            if (offerApplied) {
                //amount
                bundle.putString("offer_amount", MyApp.df.format(cartOffer));
                //percentage
                bundle.putString("offer_percentage", MyApp.df.format(offerPercentage));
            } else {
                bundle.putString("offer_amount", "0");
                bundle.putString("offer_percentage", "0");
            }

            bundle.putString("day_offer", "");

            bundle.putString("tax_percentage", "0");
            bundle.putString("tax_amount", "0");
            bundle.putString("service_charge", MyApp.df.format(cartServiceFee));

            // voucher_percentage carries offer_value only for percentage vouchers; other modes
            // send 0.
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

            if (paidFull) {
                bundle.putString("paid_full", "Yes");
            } else {
                bundle.putString("paid_full", "No");
            }

            if (split) {
                bundle.putString("split_payment", "Yes");
            } else {
                bundle.putString("split_payment", "No");
            }

            // order_point comes from the offer check, which is one reason payment opens only once
            // offerCheckOrder exists.
            bundle.putString("order_point", MyApp.df.format(offerCheckOrder.order_point));

            // The reward fields are filled only when the box is ticked and a rewards record is
            // held.
            if (cbRedeem.isChecked() && appliedRewards != null) {
                bundle.putString("spent_point", String.valueOf(appliedRewards.reward_point));
                bundle.putString("reward_offer", String.valueOf(appliedRewards.reward_amount));
                bundle.putString("reward_offer_percentage", String.valueOf(appliedRewards.reward_percentage));
                bundle.putString("reward_used", "Y");
            } else {
                bundle.putString("reward_used", "N");
                bundle.putString("spent_point", "");
                bundle.putString("reward_offer", "");
                bundle.putString("reward_offer_percentage", "");
            }

            bundle.putString("failed_reason", "");
            bundle.putString("status", "Pending");
            bundle.putString("type", "Android");
            bundle.putString("preparation", "");
            bundle.putString("dont_bell", "0");
            bundle.putString("dont_cutlery", "0");
            bundle.putString("is_favourite", "0");

            // With charity ticked, the grand total leaves it out and the charity is sent on its
            // own. A total of 20.50 that includes 0.50 charity is sent as 20.00 with
            // charity_amount 0.50.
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
            cartArray.clear();
            // Lines are taken from feed, so the free rows (Addon_name Offer, price 0) are sent
            // with the paid ones, while the Menu and Header rows are skipped. Here subaddons_name
            // is the add-on name or, when that is empty, the size, not the joined form used for
            // the server cart.
            if (feed.size() > 0) {
                for (Object item : feed) {
                    if (item instanceof CartItem) {
                        CartItem cartItem = ((CartItem) item);

                        Cart cart = new Cart();
                        cart.restaurant_id = String.valueOf(cartItem.res_id);
                        cart.menu_id = String.valueOf(cartItem.menu_id);
                        cart.menu_name = cartItem.menu_name;
                        cart.menu_price = String.valueOf(cartItem.Menu_price);
                        cart.total_price = String.valueOf(cartItem.Total);
                        cart.quantity = String.valueOf(cartItem.quantity);
                        cart.menu_description = cartItem.instruction;
                        cart.subaddons_name = cartItem.Addon_name;
                        if (!Validators.isNullOrEmpty(cartItem.Addon_name)) {
                            cart.subaddons_name = cartItem.Addon_name;
                        } else {
                            cart.subaddons_name = cartItem.menu_size;
                        }
                        cartArray.add(cart);
                    }
                }
            }
            bundle.putString("carts", new Gson().toJson(cartArray));

            LogUtils.e("Sent_restuarnt::" + new Gson().toJson(restaurant.business));

            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "payment_method")
                    .putExtra("name", "Payment")
                    .putExtra("order_total", getCartTotal())
                    .putExtra("split", split)
                    .putExtras(bundle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the method picked on the payment screen as JSON. A paypal method is refused when
     * the subtotal is below paypal_minimum_order, and a stripe method when it is below
     * card_minimum_order. For example, a minimum of 10 against a subtotal of 8 shows the minimum
     * and clears the method. When an order attempt is waiting (moveToNext), it continues if the
     * order validates, and moveToNext is then cleared.
     */
    BroadcastReceiver selectedPaymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String methodString = intent.getStringExtra("selected_method");
            paymentMethod = new Gson().fromJson(methodString, PaymentMethod.class);
            if (paymentMethod != null) {
                if (paymentMethod.type.equalsIgnoreCase("paypal") &&
                        restaurant.paypal_minimum_order > cartSubtotal) {
                    ToastUtils.makeSnackToast(getActivity(), "Paypal minimum order value is " + myApp.getCurrencySymbol() + MyApp.df.format(restaurant.paypal_minimum_order));
                    paymentMethod = null;
                    moveToNext = false;
                }
                if (paymentMethod != null && paymentMethod.type.equalsIgnoreCase("stripe") &&
                        restaurant.card_minimum_order > cartSubtotal) {
                    ToastUtils.makeSnackToast(getActivity(), "Card minimum order value is " + myApp.getCurrencySymbol() + MyApp.df.format(restaurant.card_minimum_order));
                    paymentMethod = null;
                    moveToNext = false;
                }
                paymentSelected = true;
                if (moveToNext && isValidOrder()) {
                    createOrder();
                }
            }
            moveToNext = false;
        }
    };

    /**
     * Custom tip dialog. It cannot be cancelled by touching outside, so only confirm or cancel
     * closes it. Confirm accepts a parsed amount above 0, stores it as both cartTip and
     * customTipAmount, labels and checks the custom button, and recalculates. Cancel checks the
     * button that matches the current tip again, because rbEdit was left checked when the dialog
     * opened.
     */
    private void showEditTip() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialoglayout = inflater.inflate(R.layout.dialog_edit_fund, null);
        TextView tvHeading = dialoglayout.findViewById(R.id.tvHeading);
        TextView tvInfo = dialoglayout.findViewById(R.id.tvInfo);
        TextView tvCancel = dialoglayout.findViewById(R.id.tvCancel);
        TextView tvConfirm = dialoglayout.findViewById(R.id.tvConfirm);
        EditText etFundAmount = dialoglayout.findViewById(R.id.etFundAmount);
        tvHeading.setText("Leave a tip");
        tvInfo.setVisibility(View.VISIBLE);
        etFundAmount.setHint("Enter tip amount");
        etFundAmount.addTextChangedListener(new MoneyTextWatcher(etFundAmount));
        // Prefills the last custom amount and puts the cursor at the end.
        if (customTipAmount > 0) {
            etFundAmount.setText(MyApp.df.format(customTipAmount));
            etFundAmount.setSelection(etFundAmount.getText().toString().length());
        }

        tvConfirm.setOnClickListener(v -> {
            if (!etFundAmount.getText().toString().isEmpty() && Float.parseFloat(etFundAmount.getText().toString()) > 0) {
                CommonFunctions.hideKeyboard(getActivity(), etFundAmount);
                cartTip = Float.parseFloat(etFundAmount.getText().toString());
                customTipAmount = cartTip;
                rbCustom.setText(myApp.getCurrencySymbol() + MyApp.df.format(customTipAmount));
                rbCustom.setChecked(true);
                rbCustom.setVisibility(View.VISIBLE);
                dialog.dismiss();
                cartCalculations();
            } else {
                ToastUtils.makeSnackToast(getActivity(), "Please enter valid amount");
            }
        });

        tvCancel.setOnClickListener(v -> {
            if (cartTip == 0) {
                rbNo.setChecked(true);
            } else if (cartTip == 1) {
                rb1.setChecked(true);
            } else if (cartTip == 2) {
                rb2.setChecked(true);
            } else if (customTipAmount > 0) {
                rbCustom.setChecked(true);
            }

            dialog.dismiss();
        });

        dialog.setView(dialoglayout);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Given to the add-on detail sheet. When the sheet closes, the cart is reloaded on the main
     * thread so the new item shows.
     */
    private DialogDismissListener addItemCartDialogListener = selectedItem -> {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> updateCartAdapterAndAmount());
        }
    };

    /**
     * Same handling as the address dialog without a cancel option: the picked address becomes the
     * deliverable and the default one, and the order goes ahead when it validates.
     */
    private DialogDismissListener deliverableAddressSelectListener = data -> {
        if (data instanceof Address) {
            deliverableAddress = defaultAddress = ((Address) data);
            updateAddress();
            if (isValidOrder()) {
                createOrder();
            }
        }
    };

    /**
     * Adds a suggested item that needs no choice, using its first variant. A cart line with the
     * same menu id and size gets one more of the item; otherwise a new line with quantity 1 is
     * inserted. The unit price is the variant price less the product percentage, so 10.00 with 20
     * gives 10.00 - 2.00 = 8.00. Items without variants are not added.
     */
    private void addItemToCart(final Menu selectedItem, int position) {
        try {
            new Thread(() -> {
                String size = null;
                if (selectedItem.variants != null) {
                    if (selectedItem.variants.size() > 0) {
                        size = selectedItem.variants.get(0).sub_name;
                    }
                }
                CartItem sameItem = myApp.getAppDatabase().cartDao().getCartMenuItem(selectedItem.id, size);
                if (sameItem == null) {
                    CartItem newItem = new CartItem();
                    if (selectedItem.variants != null) {
                        if (selectedItem.variants.size() > 0) {
                            Variant variant = selectedItem.variants.get(0);

                            newItem.quantity = 1;

                            float percentage = selectedItem.getProductPercentage();

                            float discountedPercentage = variant.orginal_price * percentage / 100;

                            newItem.Menu_price = variant.orginal_price - discountedPercentage;

                            newItem.menu_id = variant.menu_id;
                            newItem.id = variant.id;
                            newItem.menu_name = selectedItem.menu_name;
                            // The size is left blank when the variant name equals the menu name,
                            // so single-size items show no size.
                            newItem.menu_size = selectedItem.menu_name.equalsIgnoreCase(variant.sub_name) ? "" : variant.sub_name;
                            newItem.res_id = selectedItem.restaurant_id;
                            newItem.menu_type = selectedItem.menu_type;

                            newItem.Addon_name = "";
                            newItem.Addon_price = 0;

                            newItem.Total = newItem.quantity * (newItem.Menu_price + newItem.Addon_price);


                            myApp.getAppDatabase().cartDao().insertAll(newItem);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    // A new line needs the full reload for its row to appear. For
                                    // an existing line below, only the summary and totals are
                                    // refreshed.
                                    updateCartAdapterAndAmount();
                                });
                            }
                        }
                    }

                } else {
                    if (selectedItem.variants != null) {
                        if (selectedItem.variants.size() > 0) {
                            Variant variant = selectedItem.variants.get(0);

                            sameItem.quantity = sameItem.quantity + 1;
                            float percentage = selectedItem.getProductPercentage();
                            sameItem.Menu_price = variant.orginal_price - variant.orginal_price * percentage / 100;

                            sameItem.Total = sameItem.quantity * (sameItem.Menu_price + sameItem.Addon_price);

                            myApp.getAppDatabase().cartDao().update(sameItem);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    fetchCartSummary();
                                });
                            }
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one to a row's quantity after checking, by cartItemId, that the line still exists in
     * the database. A missing line is removed from feed at its position, and an emptied feed
     * switches to the empty state. Otherwise Total becomes quantity times the sum of unit and
     * add-on price, so raising 2 to 3 with 5 and 1 gives 3 × 6 = 18. The cart is uploaded again
     * before the list redraws.
     */
    private void incrementQuantity(int position, Object obj) {
        try {
            CartItem cartItem = ((CartItem) obj);
            new Thread(() -> {
                boolean isRemoved = false;

                if (MyApp.getInstance().getAppDatabase().cartDao().getCartItem(cartItem.cartItemId) == null) {
                    ToastUtils.makeSnackToast(getActivity(), "Item already removed");
                    isRemoved = true;
                } else {
                    cartItem.quantity = cartItem.quantity + 1;
                    cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price);
                    MyApp.getInstance().getAppDatabase().cartDao().update(cartItem);
                }

                boolean finalIsRemoved = isRemoved;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (finalIsRemoved) {
                            feed.remove(position);
                            cartBasketItemsAdapter.notifyItemRemoved(position);
                            if (feed.size() == 0) {
                                ToastUtils.makeSnackToast(getActivity(), "Cart is empty");
                                showEmptyCartUi();
                            }
                        } else {
                            new UploadOrderAsync(() -> {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        rvCartItems.getRecycledViewPool().clear();
                                        cartBasketItemsAdapter.notifyDataSetChanged();
                                    });
                                }
                                return null;
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                }

                // Any quantity change disables the free-products button. The summary refresh below
                // leads to a new offer check.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> llSelectProducts.setEnabled(false));
                }
                fetchCartSummary();
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes one off a row's quantity. A quantity of 1 or less deletes the line, and a deleted or
     * already missing line triggers a full cart reload. Otherwise the total is worked out as for
     * increments and the list redraws. After the cart upload, the free-products button is disabled
     * and the summary refreshed.
     */
    private void decrementQuantity(int position, Object obj) {
        try {
            CartItem cartItem = ((CartItem) obj);
            new Thread(() -> {
                boolean isRemoved = false;
                if (MyApp.getInstance().getAppDatabase().cartDao().getCartItem(cartItem.cartItemId) == null) {
                    ToastUtils.makeSnackToast(getActivity(), "Item already removed");
                    isRemoved = true;
                } else {
                    if (cartItem.quantity <= 1) {
                        MyApp.getInstance().getAppDatabase().cartDao().delete(cartItem);
                        ToastUtils.makeSnackToast(getActivity(), "Item removed");
                        isRemoved = true;
                    } else {
                        cartItem.quantity = cartItem.quantity - 1;
                        cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price);
                        MyApp.getInstance().getAppDatabase().cartDao().update(cartItem);
                    }
                }

                boolean finalIsRemoved = isRemoved;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (finalIsRemoved) {
                            updateCartAdapterAndAmount();
                        } else {
                            rvCartItems.getRecycledViewPool().clear();
                            cartBasketItemsAdapter.notifyDataSetChanged();
                            new UploadOrderAsync(() -> {
                                llSelectProducts.setEnabled(false);
                                fetchCartSummary();
                                return null;
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the typed code with the server for the current mode; every mode other than delivery
     * is sent as pickup. On success the returned voucher becomes appliedVoucher and is validated
     * with a message shown. On failure the server's message field is shown. Both paths clear the
     * field and close the progress dialog.
     */
    private void applyPromocode() {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    progressDialog.show();
                    CommonFunctions.hideKeyboard(getActivity(), etPromocode);
                });
            }
            String dineOrDelivery = orderType == 1 ? "delivery" : "pickup";
            ApiUtils.applyPromoCode(dineOrDelivery, String.valueOf(res_id), etPromocode.getText().toString())
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            appliedVoucher = new Gson().fromJson(response.toString(), RestaurantVoucher.class);
                            validateVoucher(true);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    etPromocode.setText("");
                                    progressDialog.dismiss();
                                });
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                    etPromocode.setText("");
                                });
                            }
                            error.printStackTrace();
                            try {

                                try {
                                    // An error body that is not JSON or has no message field only
                                    // produces a log entry.
                                    JSONObject errorObj = new JSONObject(error.getErrorBody());
                                    String message = errorObj.getString("message");
                                    ToastUtils.makeSnackToast(getActivity(), message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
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

    /**
     * True while a voucher's discount or free delivery is in force. cartCalculations checks it to
     * drop offers, so a voucher and an offer do not combine.
     */
    private boolean voucherApplied = false;

    /**
     * Checks appliedVoucher against the current mode and subtotal, sets voucherDiscount,
     * voucherApplied and freeDelivery, and recalculates. A voucher is handled only when its
     * delivery, pickup and dine-in type strings are all non-empty, and a type flag counts as on
     * when it is true or 1. It applies when both delivery and pickup are on or the flag for the
     * current mode is on, and only if minimum_value is not above cartSubtotal.
     */
    private void validateVoucher(boolean showtoast) {
        try {
            // freeDelivery is cleared first, so only a free_delivery voucher that passes again
            // keeps the delivery fee at zero.
            freeDelivery = false;
            String message = "";
            if (appliedVoucher != null) {
                voucherDiscount = 0;
                // A free_delivery voucher outside delivery shows a notice even when showtoast is
                // false. The voucher stays set, and no recalculation runs in this branch.
                if (orderType != 1 && appliedVoucher.offer_mode.equalsIgnoreCase("free_delivery")) {
                    ToastUtils.makeSnackToast(getActivity(), "Promo code is not applicable with free delivery");
                } else {
                    if (!Validators.isNullOrEmpty(appliedVoucher.delivery_type) && !Validators.isNullOrEmpty(appliedVoucher.pickup_type) && !Validators.isNullOrEmpty(appliedVoucher.dinein_type)) {
                        if (appliedVoucher.minimum_value <= cartSubtotal) {
                            // A price voucher takes offer_value off as a fixed amount, whatever
                            // the subtotal.
                            if (appliedVoucher.offer_mode.equalsIgnoreCase("price")) {
                                voucherApplied = true;
                                if ((appliedVoucher.delivery_type.equalsIgnoreCase("true") || appliedVoucher.delivery_type.equalsIgnoreCase("1")) && (appliedVoucher.pickup_type.equalsIgnoreCase("true") || appliedVoucher.pickup_type.equalsIgnoreCase("1"))) {
                                    //delivery and pickup...so simple apply
                                    voucherDiscount = appliedVoucher.offer_value;
                                    message = "Promo code applied successfully";
                                } else if ((appliedVoucher.delivery_type.equalsIgnoreCase("true") || appliedVoucher.delivery_type.equalsIgnoreCase("1")) && orderType == 1) {
                                    //delivery allowed and order is delivery, apply
                                    voucherDiscount = appliedVoucher.offer_value;
                                    message = "Promo code applied successfully";
                                } else if ((appliedVoucher.pickup_type.equalsIgnoreCase("true") || appliedVoucher.pickup_type.equalsIgnoreCase("1")) && orderType == 2) {
                                    //pickup allowed and order is pickup, apply
                                    voucherDiscount = appliedVoucher.offer_value;
                                    message = "Promo code applied successfully";
                                } else if ((appliedVoucher.delivery_type.equalsIgnoreCase("true") || appliedVoucher.delivery_type.equalsIgnoreCase("1")) && (appliedVoucher.pickup_type.equalsIgnoreCase("true") || appliedVoucher.pickup_type.equalsIgnoreCase("1")) && ((appliedVoucher.dinein_type.equalsIgnoreCase("true") || appliedVoucher.dinein_type.equalsIgnoreCase("1")))) {
                                    //not applicable for this order type
                                    voucherDiscount = 0;
                                    voucherApplied = false;
                                    appliedVoucher = null;
                                    message = "Promo code is not applicable";
                                } else {
                                    //not applicable for this order type
                                    voucherDiscount = 0;
                                    appliedVoucher = null;
                                    voucherApplied = false;
                                    message = "Promo code is not applicable";
                                }
                                cartCalculations();
                            } else if (appliedVoucher.offer_mode.equalsIgnoreCase("percentage")) {
                                voucherApplied = true;
                                if ((appliedVoucher.delivery_type.equalsIgnoreCase("true") || appliedVoucher.delivery_type.equalsIgnoreCase("1")) && (appliedVoucher.pickup_type.equalsIgnoreCase("true") || appliedVoucher.pickup_type.equalsIgnoreCase("1"))) {
                                    //delivery and pickup...so simple apply
                                    voucherDiscount = cartSubtotal * (appliedVoucher.offer_value / 100);
                                    message = "Promo code applied successfully";
                                } else if ((appliedVoucher.delivery_type.equalsIgnoreCase("true") || appliedVoucher.delivery_type.equalsIgnoreCase("1")) && orderType == 1) {
                                    //delivery allowed and order is delivery, apply
                                    voucherDiscount = cartSubtotal * (appliedVoucher.offer_value / 100);
                                    message = "Promo code applied successfully";
                                } else if ((appliedVoucher.pickup_type.equalsIgnoreCase("true") || appliedVoucher.pickup_type.equalsIgnoreCase("1")) && orderType == 2) {
                                    //pickup allowed and order is pickup, apply
                                    voucherDiscount = cartSubtotal * (appliedVoucher.offer_value / 100);
                                    message = "Promo code applied successfully";
                                } else if ((appliedVoucher.delivery_type.equalsIgnoreCase("true") || appliedVoucher.delivery_type.equalsIgnoreCase("1")) && (appliedVoucher.pickup_type.equalsIgnoreCase("true") || appliedVoucher.pickup_type.equalsIgnoreCase("1")) && (appliedVoucher.dinein_type.equalsIgnoreCase("true") || appliedVoucher.dinein_type.equalsIgnoreCase("1"))) {
                                    //not applicable for this order type
                                    voucherDiscount = 0;
                                    voucherApplied = false;
                                    appliedVoucher = null;
                                    message = "Promo code is not applicable";
                                } else {
                                    //not applicable for this order type
                                    voucherDiscount = 0;
                                    voucherApplied = false;
                                    appliedVoucher = null;
                                    message = "Promo code is not applicable";
                                }
                                cartCalculations();
                            } else if (appliedVoucher.offer_mode.equalsIgnoreCase("free_delivery")) {
                                //set delivery fee to 0
                                voucherDiscount = 0;
                                // Free delivery gives no discount and sets the fee to zero;
                                // freeDelivery stops cartCalculations from putting the address fee
                                // back.
                                cartDeliveryFee = 0;
                                voucherApplied = true;
                                freeDelivery = true;
                                cartCalculations();
                                message = "Promo code applied successfully";
                            }
                        } else {
                            // On a failed minimum, the voucher is dropped and the totals are
                            // recalculated without it.
                            message = "Minimum order value is " + currency + appliedVoucher.minimum_value;
                            appliedVoucher = null;
                            voucherApplied = false;
                            cartCalculations();
                        }
                    }

                    // showtoast is true only for a code the user has just applied, so the quiet
                    // checks after mode or cart changes show no message.
                    if (showtoast) {
                        ToastUtils.makeSnackToast(getActivity(), message);
                    }
                }
            } else {
                // With no voucher, the discount and the flag are cleared and the totals
                // recalculated. Removing or dropping a voucher takes effect through this branch.
                voucherApplied = false;
                voucherDiscount = 0;
                cartCalculations();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows suggested menu items (is_suggest 1) that are not yet in the cart, under a Header row.
     * The cart counts are read from the database on a separate thread. Existing suggestion rows
     * are removed at once, and again just before the new ones are added on the main thread, so
     * overlapping calls leave a single set.
     */
    private void showSuggestions() {
        try {
            if (restaurant_menu != null) {
                removeSuggestedMenuItems();
                cartBasketItemsAdapter.notifyDataSetChanged();
                new Thread(() -> {
                    ArrayList<Menu> suggestions = new ArrayList<>();
                    for (Menu menu : restaurant_menu) {
                        if (menu.is_suggest == 1) {
                            int count = myApp.getAppDatabase().cartDao().getMenuItemCartCounts(menu.id);
                            if (count == 0) {
                                suggestions.add(menu);
                            }
                        }
                    }

                    if (suggestions.size() > 0) {
                        ArrayList<Object> temp = new ArrayList<>();
                        temp.add(new Header());
                        temp.addAll(suggestions);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    removeSuggestedMenuItems();
                                    suggestedMenuItems.addAll(suggestions);
                                    feed.addAll(temp);
                                    rvCartItems.getRecycledViewPool().clear();
                                    cartBasketItemsAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewards are fetched inside the offer-check reply, so this only starts the offer check.
     */
    private void checkAndGetRewards() {
        getOfferCheck(false);
    }

    /**
     * Marks rewards as loading, which blocks isValidOrder, and fetches them. The reply goes to
     * applyRewards, and an error clears any held rewards and hides the redeem row.
     */
    private void getRewards() {
        try {
            isRewardsLoading = true;
            AndroidNetworking.get(ApiEndPoints.get_rewards)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (getActivity() != null) {
                                if (progressDialog != null) {
                                    getActivity().runOnUiThread(() -> {
                                        progressDialog.dismiss();
                                    });
                                }
                            }
                            isRewardsLoading = false;
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> animationRedeemLoading.setVisibility(View.GONE));
                            }
                            appliedRewards = new Gson().fromJson(response.toString(), Rewards.class);

                            applyRewards();
                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            isRewardsLoading = false;
                            appliedRewards = null;
                            llRedeem.setVisibility(View.GONE);
                            cartRedeem = 0;
                            cbRedeem.setChecked(false);

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    animationRedeemLoading.setVisibility(View.GONE);
                                });
                            }

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                });
                            }


                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the points to earn from the offer check and decides whether redemption is offered. The
     * subtotal must reach the rewards minimum_order. For percentage rewards (value_type 1), the
     * user's total_earn_point must be at least offerCheckOrder.rewardPoint; for fixed rewards it
     * must be greater, and rewardPoint must be below the subtotal. For example, fixed with
     * rewardPoint 3, 50 points held and subtotal 20 offers 3 as the redeem amount, which is taken
     * off only while the box is ticked.
     */
    private void applyRewards() {
        try {
            if (appliedRewards != null) {
                //earn
                if (offerCheckOrder.order_point > 0) {
                    llEarn.setVisibility(View.VISIBLE);
                    tvEarn.setText("You will earn " + MyApp.df.format(offerCheckOrder.order_point) + " points");
                } else {
                    llEarn.setVisibility(View.GONE);
                }
                cartEarn = offerCheckOrder.order_point;

                //redeem
                if (appliedRewards.minimum_order > cartSubtotal) {//minimum order validation
                    // Below the minimum, appliedRewards is dropped, so later calculations treat
                    // the order as having no rewards.
                    appliedRewards = null;
                    cartRedeem = 0;
                    cbRedeem.setChecked(false);
                    llRedeem.setVisibility(View.GONE);
                } else {
                    //check for reward type,if yes is percentage, show the percentage reward amount
                    if (appliedRewards.value_type == 1) {// percentage
                        if (appliedRewards.reward_percentage > 0 && myApp.getMyPreferences().getLoggedInUserDetails().total_earn_point >= offerCheckOrder.rewardPoint && cartSubtotal >= appliedRewards.minimum_order && offerCheckOrder.rewardPoint > 0) {
                            //redeem point is valid
                            cartRedeem = offerCheckOrder.rewardPoint;
                            if (cbRedeem.isChecked() && appliedRewards != null) {
                                cartRewardDiscount = cartRedeem;
                            } else {
                                cartRewardDiscount = 0;
                            }

                            if (cartRewardDiscount > 0) {
                                tvRewardDiscount.setText("-" + currency + MyApp.df.format(cartRewardDiscount));
                            } else {
                                tvRewardDiscount.setText(currency + MyApp.df.format(cartRewardDiscount));
                            }

                            llRedeem.setVisibility(View.VISIBLE);
                            tvRedeemPoints.setText(myApp.getCurrencySymbol() + MyApp.df.format(cartRedeem));
                            cbRedeem.setText("Redeem amount (" + new DecimalFormat("#.##").format(offerCheckOrder.rewardPercentage) + "%)");
                        } else {//nothing to redeem
                            llRedeem.setVisibility(View.GONE);
                            cbRedeem.setChecked(false);
                        }
                    } else {//fixed
                        if (appliedRewards.reward_point > 0 && myApp.getMyPreferences().getLoggedInUserDetails().total_earn_point > offerCheckOrder.rewardPoint && offerCheckOrder.rewardPoint < cartSubtotal && offerCheckOrder.rewardPoint > 0) {
                            cartRedeem = offerCheckOrder.rewardPoint;
                            if (cbRedeem.isChecked() && appliedRewards != null) {
                                cartRewardDiscount = cartRedeem;
                            } else {
                                cartRewardDiscount = 0;
                            }

                            if (cartRewardDiscount > 0) {
                                tvRewardDiscount.setText("-" + currency + MyApp.df.format(cartRewardDiscount));
                            } else {
                                tvRewardDiscount.setText(currency + MyApp.df.format(cartRewardDiscount));
                            }

                            llRedeem.setVisibility(View.VISIBLE);
                            tvRedeemPoints.setText(myApp.getCurrencySymbol() + MyApp.df.format(cartRedeem));
                            cbRedeem.setText("Redeem amount");
                        } else {
                            llRedeem.setVisibility(View.GONE);
                            cbRedeem.setChecked(false);
                        }
                    }
                }
            } else {
                llRedeem.setVisibility(View.GONE);
                llEarn.setVisibility(View.GONE);
                cbRedeem.setChecked(false);
            }
            // Every path ends in validateVoucher, which recalculates the totals with the reward
            // state just set.
            validateVoucher(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When set, an order attempt waits on an async step and carries on into createOrder from the
     * payment receiver, the totals refresh or the free-products choice. Several of these places
     * clear it once used.
     */
    boolean moveToNext;


    /**
     * Strips the offer rows on the main thread. doInBackground does nothing, so the work happens
     * in onPostExecute, which AsyncTask runs on the main thread. It empties both free-row lists
     * and removes each CartItem in feed whose Addon_name is offer in any case. It then clears
     * offerApplied and runs the callback there.
     */
    private class RemoveFreeItemAsync extends AsyncTask<String, String, String> {
        Callable<Void> nextThing;

        public RemoveFreeItemAsync(Callable<Void> nextThing) {
            this.nextThing = nextThing;
        }

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            freeItems.clear();
            freeCartItemArray.clear();
            Iterator<Object> iterator = feed.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof CartItem) {
                    if (((CartItem) item).Addon_name.equalsIgnoreCase("offer")) {
                        iterator.remove();
                    }
                }
            }
            offerApplied = false;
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
     * Uploads the current database cart in the background, then runs the callback on the main
     * thread.
     */
    private class UploadOrderAsync extends AsyncTask<String, String, String> {

        Callable<Void> nextThing;

        public UploadOrderAsync(Callable<Void> nextThing) {
            this.nextThing = nextThing;
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<CartItem> item = new ArrayList<>();
            item.addAll(myApp.getAppDatabase().cartDao().getAll());
            cartItemArrayList.clear();

            for (CartItem cartItem : item) {
                UploadCartItems uploadCart = new UploadCartItems();
                // Unlike updateCartAdapterAndAmount, subaddons_name here is the add-on name or
                // else the size, and the size goes into menu_name in brackets. Pizza in size Large
                // is sent as Pizza(Large), and an empty size as Pizza().
                if (!Validators.isNullOrEmpty(cartItem.Addon_name)) {
                    uploadCart.subaddons_name = cartItem.Addon_name;
                } else {
                    uploadCart.subaddons_name = cartItem.menu_size;
                }

                uploadCart.menu_price = cartItem.Menu_price;
                uploadCart.menu_id = cartItem.menu_id;
                uploadCart.menu_name = cartItem.menu_name + "(" + cartItem.menu_size + ")";
                uploadCart.quantity = cartItem.quantity;
                uploadCart.restaurant_id = cartItem.res_id;
                uploadCart.total_price = cartItem.Total;
                uploadCart.customer_id = loggedInUser.id;

                cartItemArrayList.add(uploadCart);

            }

            CommonFunctions.updateCartOnline(String.valueOf(loggedInUser.id), new Gson().toJson(cartItemArrayList));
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
     * Works out the offers from the last offer check in the background and builds the free rows.
     * onPostExecute and the callback then swap those rows into feed on the main thread. Eligible
     * offers that match the order mode give free rows from the chosen products and skip the amount
     * discount. Otherwise, applied offers become free rows, and an offer amount can become
     * cartOffer.
     */
    private class ApplyOfferAsync extends AsyncTask<String, String, String> {
        Callable<Void> nextThing;
        ArrayList<CartItem> offerItems = new ArrayList<>();

        public ApplyOfferAsync(Callable<Void> nextThing) {
            this.nextThing = nextThing;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The offer state is reset on each run, so an offer that is no longer returned does
            // not linger.
            cartOffer = 0;
            if (offerApplied) {
                offerApplied = false;
            }

            SimpleDateFormat format = new SimpleDateFormat("EEEE");
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
            String _today_date = simpleDate.format(new Date());

            Date currentDate = null;
            try {
                currentDate = simpleDate.parse(simpleDate.format(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date deliveryDate = CommonFunctions.convertStringDateToDate(delivery_year + "-" + delivery_month + "-" + delivery_date, "yyyy-MM-dd");

            if (orderType == 1 && selectedDeliveryTimeSlot != null && !Validators.isNullOrEmpty(selectedDeliveryTimeSlot.date)) {
                deliveryDate = CommonFunctions.convertStringDateToDate(selectedDeliveryTimeSlot.date, "yyyy-MM-dd");
            }
            if (orderType == 2 && selectedPickupTimeSlot != null && !Validators.isNullOrEmpty(selectedPickupTimeSlot.date)) {
                deliveryDate = CommonFunctions.convertStringDateToDate(selectedPickupTimeSlot.date, "yyyy-MM-dd");
            }

            if (offerCheckOrder != null) {
                if (offerCheckOrder.eligible_offers != null && offerCheckOrder.eligible_offers.size() > 0) {
                    // The claim button is shown whenever eligible offers exist, before the mode
                    // check below.
                    multiplePriceOfferApplied = false;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            llSelectProducts.setVisibility(View.VISIBLE);
                            llSelectProducts.setEnabled(true);
                            tvSelectProducts.setText("Claim your free product(s)");
                        });
                    }
                    boolean offerValidForMode = false;

                    // The offer counts only when its order_type matches the current mode.
                    if ((orderType == 1) && offerCheckOrder.order_type.equalsIgnoreCase("delivery")) {
                        offerValidForMode = true;
                    }
                    if ((orderType == 2) && offerCheckOrder.order_type.equalsIgnoreCase("pickup")) {
                        offerValidForMode = true;
                    }

                    if (offerValidForMode) {
                        offerApplied = true;
                        multiplePriceOfferApplied = true;
                        multiplPriceOfferApplicable = false;
                        // A product choice made in the sheet takes priority over the server's
                        // selection.
                        if (priceOffer != null) {
                            appliedPriceOffer = priceOffer;
                        } else {
                            appliedPriceOffer = offerCheckOrder;
                        }

                        offerAmount = 0;
                        offerPercentage = 0;
                        cartOffer = 0;
                        for (OfferProduct product : appliedPriceOffer.getProducts()) {
                            if (product.checked && product.quantity > 0) {
                                CartItem freeItem;
                                freeItem = new CartItem();
                                freeItem.Menu_price = 0;
                                freeItem.menu_id = 0;
                                freeItem.id = 0;
                                freeItem.menu_name = product.name;
                                freeItem.menu_size = "";
                                freeItem.res_id = res_id;
                                freeItem.menu_type = "";
                                freeItem.quantity = product.quantity;
                                freeItem.Addon_name = "Offer";
                                freeItem.Addon_price = 0;
                                freeItem.Total = 0;

                                offerItems.add(freeItem);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        tvSelectProducts.setText("Free product(s) selected, Click to view/change");
                                    });
                                }
                            }
                        }
                        // Returning here skips the applied offers and the amount discount for this
                        // run.
                        return null;
                    } else {
                        if (offerValidForMode) {
                            offerApplied = true;
                            multiplePriceOfferApplied = true;
                            multiplPriceOfferApplicable = true;
                            moveToNext = false;
                            return null;
                        }
                    }
                }
                // Reached with no eligible offers, or with one for the other mode; the product
                // offer and the claim button are cleared.
                multiplePriceOfferApplied = false;
                appliedPriceOffer = null;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        llSelectProducts.setVisibility(View.GONE);
                        llSelectProducts.setEnabled(false);
                    });
                }
                if (offerCheckOrder.applied_offers != null && offerCheckOrder.applied_offers.size() > 0) {
                    for (CartItem product : offerCheckOrder.applied_offers) {
                        CartItem freeItem;
                        freeItem = new CartItem();
                        freeItem.Menu_price = 0;
                        freeItem.menu_id = product.menu_id;
                        freeItem.menu_name = product.menu_name;
                        freeItem.menu_size = "";
                        freeItem.res_id = Integer.parseInt(offerCheckOrder.restaurant_id);
                        freeItem.menu_type = "";
                        freeItem.quantity = product.quantity;
                        freeItem.Addon_name = "Offer";
                        freeItem.Addon_price = 0;
                        freeItem.Total = 0;
                        offerItems.add(freeItem);
                        offerApplied = true;
                        offerAmount = 0;
                        offerPercentage = 0;
                        cartOffer = 0;
                    }
                }

                // The amount discount needs a subtotal strictly above offer_amount. With
                // offer_amount 3 and offer_percentage 10 on a subtotal of 30, cartOffer is 3 and
                // the title shows 10.0%. With no percentage, flat mode stores 3 in offerPercentage
                // and the title shows the amount. A subtotal of exactly 3 gets no discount.
                if (offerCheckOrder.offer_amount > 0 && cartSubtotal > offerCheckOrder.offer_amount) {
                    cartOffer = offerCheckOrder.offer_amount;
                    if (offerCheckOrder.offer_percentage > 0 && offerCheckOrder.offer_amount > 0) {
                        offerPercentage = offerCheckOrder.offer_percentage;
                        flatOfferMode = false;
                        offerApplied = true;
                    } else if (offerCheckOrder.offer_amount > 0) {
                        offerPercentage = offerCheckOrder.offer_amount;
                        flatOfferMode = true;
                        offerApplied = true;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The old offer rows are stripped before freeItems is replaced, and the callback then
            // adds freeItems to feed, so feed holds only this run's free rows.
            Iterator<Object> iterator = feed.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof CartItem) {
                    if (((CartItem) item).Addon_name.equalsIgnoreCase("offer")) {
                        iterator.remove();
                    }
                }
            }
            freeItems.clear();
            freeItems.addAll(offerItems);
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
     * Recomputes the fees for the mode, then refreshes offers and totals. Delivery takes its
     * service fee from servicecharge_delivery and charges the address's delivery charge unless
     * delivery is free. Collection takes its service fee from servicecharge_picked and has no
     * delivery fee. orderType 0 leaves both fees as they were. A service_charge_type of 0 means a
     * percentage of the subtotal; any other type is a fixed amount.
     */
    private void cartCalculations() {
        try {

            //first check for service charge and delivery fee
            if (orderType == 1) {
                if (restaurant.servicecharge_delivery) {
                    if (restaurant.service_charge_type == 0) {
                        cartServiceFee = cartSubtotal * (restaurant.service_charge / 100);
                    } else {
                        cartServiceFee = restaurant.service_charge;
                    }
                } else {
                    cartServiceFee = 0;
                }

                if (!freeDelivery && deliverableAddress != null && deliverableAddress.deliveryCharge > 0) {
                    cartDeliveryFee = deliverableAddress.deliveryCharge;
                } else {
                    cartDeliveryFee = 0;
                }
            } else if (orderType == 2) {
                if (restaurant.servicecharge_picked) {
                    if (restaurant.service_charge_type == 0) {
                        cartServiceFee = cartSubtotal * (restaurant.service_charge / 100);
                    } else {
                        cartServiceFee = restaurant.service_charge;
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            llServiceCharge.setVisibility(View.VISIBLE);
                        });
                    }
                } else {
                    cartServiceFee = 0;

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            llServiceCharge.setVisibility(View.GONE);
                        });
                    }
                }

                cartDeliveryFee = 0;
            }

            // Offers and totals are refreshed only once the menu has loaded; before that, this
            // method never reaches showCalculatedAmountsAndMoveNext.
            if (restaurant_menu != null) {
                if (restaurant_menu.size() > 0) {
                    if (!voucherApplied) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                // The offer task is started from the main thread. Its callback
                                // adds the free rows, then computes and shows the totals.
                                new ApplyOfferAsync(() -> {
                                    feed.addAll(freeItems);
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> {
                                            rvCartItems.getRecycledViewPool().clear();
                                            cartBasketItemsAdapter.notifyDataSetChanged();
                                        });
                                    }
                                    showCalculatedAmountsAndMoveNext();
                                    return null;
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            });
                        }
                    } else {//voucher applied, remove offer items
                        // With a voucher, offers are dropped: the free rows are removed, the claim
                        // button is hidden and cartOffer is set to 0 before the totals are shown.
                        offerApplied = true;
                        multiplePriceOfferApplied = true;
                        multiplPriceOfferApplicable = false;
                        new RemoveFreeItemAsync(() -> {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    llSelectProducts.setVisibility(View.GONE);

                                    rvCartItems.getRecycledViewPool().clear();
                                    cartBasketItemsAdapter.notifyDataSetChanged();
                                });
                            }

                            cartOffer = 0;
                            showCalculatedAmountsAndMoveNext();
                            return null;
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes and shows the totals. The discount is voucher plus offer, and the reward discount
     * counts only while the redeem box is ticked. Delivery adds tip and delivery fee: 20.00 + tip
     * 1.00 + delivery 2.50 + service 1.00 - discount 2.00 + charity 0.50 gives 23.00, while
     * collection leaves out tip and delivery. A wallet or credit method is cleared when the wallet
     * balance is below the total.
     */
    private void showCalculatedAmountsAndMoveNext() {
        try {
            showSuggestions();//set suggestions

            //redeem point
            if (cbRedeem.isChecked() && appliedRewards != null) {
                cartRewardDiscount = cartRedeem;
            } else {
                cartRewardDiscount = 0;
            }

            if (voucherDiscount > 0 || cartOffer > 0) {
                cartDiscount = voucherDiscount + cartOffer;
            } else {
                cartDiscount = 0;
            }

            if (orderType == 1) {
                cartTotal = cartSubtotal + cartTip + cartDeliveryFee + cartServiceFee - cartDiscount - cartRewardDiscount + cartCharity;
            } else {
                cartTotal = cartSubtotal + cartServiceFee - cartDiscount - cartRewardDiscount + cartCharity;
            }

            if (loggedInUser.wallet_amount < cartTotal && paymentMethod != null && (paymentMethod.type.equalsIgnoreCase("credit") || paymentMethod.type.equalsIgnoreCase("wallet"))) {
                paymentMethod = null;
            }


            // A waiting order attempt continues here, and the flag is cleared first so it runs
            // only once.
            if (moveToNext && isValidOrder()) {
                moveToNext = false;
                createOrder();
            }

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    tvSubtotal.setText(currency + MyApp.df.format(cartSubtotal));
                    tvServiceFee.setText(currency + MyApp.df.format(cartServiceFee));
                    tvDeliveryFee.setText(currency + MyApp.df.format(cartDeliveryFee));

                    if (voucherApplied) {
                        tvDiscountTitle.setText("Discount (" + (appliedVoucher.offer_mode.equals("percentage") ? String.valueOf(appliedVoucher.offer_value) : "") + "%)");

                    } else {
                        if (offerPercentage > 0) {
                            if (flatOfferMode) {
                                tvDiscountTitle.setText("Discount (" + currency + MyApp.df.format(offerPercentage) + ")");
                            } else {
                                tvDiscountTitle.setText("Discount (" + offerPercentage + "%)");
                            }
                        } else if (cartDiscount > 0) {
                            if (flatOfferMode) {
                                tvDiscountTitle.setText("Discount (" + currency + MyApp.df.format(cartDiscount) + ")");
                            } else {
                                tvDiscountTitle.setText("Discount (" + cartDiscount + "%)");
                            }
                        }
                    }

                    tvDiscount.setText("-" + currency + MyApp.df.format(cartDiscount));
                    tvRewardDiscount.setText("-" + currency + MyApp.df.format(cartRewardDiscount));

                    if (cartCharity > 0 && cbCharity.isChecked()) {
                        llCharityTitle.setVisibility(View.VISIBLE);
                        tvCharityMessageTitle.setText(cbCharity.getText().toString());
                        tvCharityAmountTitle.setText(currency + MyApp.df.format(cartCharity));
                    } else {
                        llCharityTitle.setVisibility(View.GONE);
                    }

                    if (restaurant.driver_tip) {
                        if (cartTip > 0) {
                            llDriverTip.setVisibility(View.VISIBLE);
                            tvDriverTipAmount.setText(currency + MyApp.df.format(cartTip));
                        } else {
                            llDriverTip.setVisibility(View.GONE);
                        }
                    } else {
                        llDriverTip.setVisibility(View.GONE);
                    }

                    if (cartDiscount > 0) {
                        llDiscount.setVisibility(View.VISIBLE);
                    } else {
                        llDiscount.setVisibility(View.GONE);
                    }
                    if (cartRewardDiscount > 0) {
                        llRewardDiscount.setVisibility(View.VISIBLE);
                    } else {
                        llRewardDiscount.setVisibility(View.GONE);
                    }

                    if (cartDeliveryFee > 0) {
                        llDeliveryFee.setVisibility(View.VISIBLE);
                    } else {
                        llDeliveryFee.setVisibility(View.GONE);
                    }

                    if (cartServiceFee > 0) {
                        llServiceCharge.setVisibility(View.VISIBLE);
                    } else {
                        llServiceCharge.setVisibility(View.GONE);
                    }
                    tvTotal.setText(currency + MyApp.df.format(cartTotal));

                    // The content replaces the loader only when the total is positive, and the
                    // place-order button follows the same rule.
                    if (cartTotal > 0) {
                        llPlaceOrder.setVisibility(View.VISIBLE);

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                llLoading.setVisibility(View.GONE);
                                llData.setVisibility(View.VISIBLE);
                            });
                        }
                    } else {
                        llPlaceOrder.setVisibility(View.GONE);
                    }

                    tvOrderTotal.setText("Total: " + currency + MyApp.df.format(getCartTotal()));

                    // While a voucher is applied the promo button reads Remove, matching its click
                    // handler.
                    if (voucherApplied) {//voucher applied
                        etPromocode.setEnabled(false);
                        btnApplyPromocode.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_button_red_filled));
                        btnApplyPromocode.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        btnApplyPromocode.setText("Remove");
                        etPromocode.setHint(appliedVoucher.voucher_code);
                    } else {//no voucher yet applied
                        etPromocode.setEnabled(true);
                        etPromocode.setText("");
                        btnApplyPromocode.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_button_white_filled));
                        btnApplyPromocode.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        btnApplyPromocode.setText("Apply");
                        etPromocode.setHint("Promo code... ");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * multiplePriceOfferApplied marks a free-product offer in force. Together with
     * multiplPriceOfferApplicable false, it makes isValidOrder check the chosen quantity.
     */
    boolean multiplePriceOfferApplied = false, multiplPriceOfferApplicable = false;

    /**
     * Runs its checks in order and stops at the first failure. A mode must be open, delivery must
     * reach the restaurant's minimum_order, and a slot must be chosen. A free-product offer must
     * have exactly its offer quantity chosen, or the sheet opens again. Rewards must have finished
     * loading. Delivery needs an address that isDeliverable, or the address dialog opens without a
     * cancel option. Several failures open UI, so calling this has side effects.
     */
    private boolean isValidOrder() {
        if (orderType == 0) {
            showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently closed", true);
            return false;
        }

        //validate minimum order
        if (orderType == 1 && restaurant.minimum_order > cartSubtotal) {
            ToastUtils.makeSnackToast(getActivity(), "Minimum order value is " + myApp.getCurrencySymbol() + MyApp.df.format(restaurant.minimum_order));
            return false;
        }

        if (Validators.isNullOrEmpty(selectedTimeSlot)) {
            if (orderType == 1) {
                ToastUtils.makeSnackToast(getActivity(), "Please select delivery slot");
            } else {
                ToastUtils.makeSnackToast(getActivity(), "Please select collection slot");
            }

            return false;
        }

        if (multiplePriceOfferApplied && !multiplPriceOfferApplicable && appliedPriceOffer != null) {
            int selectedQuantity = 0;
            // For example, an offer quantity of 2 with products chosen at 1 and 0 sums to 1, so
            // the order waits for the user to pick one more.
            for (OfferProduct product : appliedPriceOffer.getProducts()) {
                selectedQuantity = selectedQuantity + product.quantity;
            }

            if (selectedQuantity != appliedPriceOffer.getOfferQuantity()) {
                moveToNext = false;
                llSelectProducts.performClick();
                return false;
            }
        }

        if (isRewardsLoading) {
            ToastUtils.makeSnackToast(getActivity(), "Please wait rewards are loading");
            return false;
        }

        if (orderType == 1 && deliverableAddress == null) {
            openDeliveryAddressDialog(false);
            return false;
        }

        if (orderType == 1 && deliverableAddress != null) {
            if (!deliverableAddress.isDeliverable()) {
                ToastUtils.makeSnackToast(getActivity(), "Please select other address,Could not deliver to this address");
                openDeliveryAddressDialog(false);
                return false;
            }
        }

        return true;
    }

    /**
     * With a cached offer check, the order goes straight to payment. Otherwise the order is
     * validated and a fresh check runs with moveToPaymentpage true, and its reply calls this
     * method again.
     */
    private void createOrder() {
        try {
            if (offerCheckOrder != null) {
                selectPaymentMethod();
            } else {
                if (isValidOrder()) {
                    getOfferCheck(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the offer-check form. Only the customer and restaurant details, first_user, the order
     * type, the delivery date, the subtotal, the grand total and the cart lines carry real values;
     * the other keys go as blanks, zeros or fixed flags. setUpCartArray runs first so that carts
     * reflects cartItems. Any exception returns null.
     */
    private HashMap<String, String> generateOfferCheckParams() {
        try {
            setUpCartArray();
            HashMap<String, String> params = new HashMap<>();
            params.put("customer_id", String.valueOf(loggedInUser.id));
            params.put("restaurant_id", String.valueOf(res_id));
            params.put("customer_email", loggedInUser.username);
            params.put("customer_phone", loggedInUser.phone_number);
            params.put("customer_name", loggedInUser.first_name + " " + loggedInUser.last_name);
            params.put("source_latitude", restaurant.sourcelatitude);
            params.put("source_longitude", restaurant.sourcelongitude);
            params.put("first_user", loggedInUser.first_user);

            params.put("destination_latitude", "");
            params.put("destination_longitude", "");
            params.put("flat_no", "");
            params.put("address", "");

            if (orderType == 1) {
                params.put("order_type", "delivery");
            } else if (orderType == 2) {
                params.put("order_type", "pickup");
            }
            params.put("delivery_charge", "");
            params.put("driver_tip", "");
            params.put("delivery_instruction", "");

            params.put("assoonas", "");
            params.put("delivery_time", CommonFunctions.formatMili(System.currentTimeMillis(), "hh:mm a"));

            params.put("order_description", "");

            params.put("delivery_date", String.format("%d-%d-%d", delivery_year, delivery_month, delivery_date));

            params.put("offer_amount", "0");
            params.put("offer_percentage", "0");
            params.put("day_offer", "");
            params.put("tax_percentage", "0");
            params.put("tax_amount", "0");
            params.put("service_charge", "");

            params.put("voucher_code", "");
            params.put("voucher_amount", "0.0");
            params.put("voucher_percentage", "0.0");
            params.put("order_sub_total", MyApp.df.format(cartSubtotal));
            params.put("payment_status", "NP");
            params.put("payment_method", "");
            params.put("card_id", "");
            params.put("payment_wallet", "No");
            params.put("paid_full", "No");
            params.put("split_payment", "No");
            params.put("wallet_amount", "");
            params.put("transaction_id", "");
            params.put("paymentID", "");
            params.put("paymentToken", "");
            params.put("order_point", "");

            params.put("reward_used", "Y");
            params.put("spent_point", "");
            params.put("reward_offer", "");
            params.put("reward_offer_percentage", "");
            params.put("failed_reason", "");

            params.put("status", "Pending");
            params.put("type", "Android");
            params.put("preparation", "");
            params.put("dont_bell", "0");
            params.put("dont_cutlery", "0");
            params.put("is_favourite", "0");
            params.put("order_grand_total", MyApp.df.format(getCartTotal()));
            params.put("charity_message", "");
            params.put("charity_amount", "0");


            params.put("carts", new Gson().toJson(CartArraylist));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }

    /**
     * The same formula as showCalculatedAmountsAndMoveNext, read from the fields at call time:
     * delivery includes the tip and the delivery fee, and every other mode leaves them out.
     */
    private float getCartTotal() {
        float total;
        if (orderType == 1) {
            total = cartSubtotal + cartTip + cartDeliveryFee + cartServiceFee - cartDiscount - cartRewardDiscount + cartCharity;
        } else {
            total = cartSubtotal + cartServiceFee - cartDiscount - cartRewardDiscount + cartCharity;
        }
        return total;
    }

    /**
     * Only the no-internet result does work, a fresh restaurant fetch; the other codes are only
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.CODE_PAYPAL) {
            LogUtils.e("PAYPAL RETURN");
        } else if (requestCode == Constants.CODE_REFRESH) {
            LogUtils.e("REFRESH");
        } else if (requestCode == Constants.CODE_NO_INTERNET) {
            fetchData();
        }
    }

    /**
     * Removes the Header and every Menu row from feed and forgets the suggestion list; the cart
     * and offer rows stay.
     */
    private void removeSuggestedMenuItems() {
        suggestedMenuItems.clear();
        Iterator<Object> iterator = feed.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof Header) {
                iterator.remove();
            }
            if (item instanceof Menu) {
                iterator.remove();
            }
        }
    }

    /**
     * Looks up with indexOf and a probe carrying only the id, so it finds a match only if Menu's
     * equals compares ids. An id of -1 or an empty menu gives null.
     */
    private Menu findMenuItemById(int menuId) {
        if (menuId != -1) {
            Menu item = new Menu();
            item.id = menuId;
            if (restaurant_menu != null) {
                if (restaurant_menu.size() > 0) {
                    int index = restaurant_menu.indexOf(item);
                    if (index != -1) {
                        return restaurant_menu.get(index);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The same lookup on cartItems with a probe carrying only menu_id, so a match depends on
     * CartItem's equals comparing that field.
     */
    private CartItem findCartItemByMenuId(int menuId) {
        if (menuId != -1) {
            CartItem item = new CartItem();
            item.menu_id = menuId;
            int index = cartItems.indexOf(item);
            if (index != -1) {
                return cartItems.get(index);
            }
        }
        return null;
    }

    /**
     * Forwards the lifecycle call to the map fragment once it has been created.
     */
    @Override
    public void onResume() {
        if (mapFragment != null) {
            mapFragment.onResume();
        }
        super.onResume();
    }

    /**
     * The progress dialog is dismissed when the screen pauses, stops or is destroyed, so it does
     * not stay up over a hidden screen.
     */
    @Override
    public void onPause() {
        if (mapFragment != null) {
            mapFragment.onPause();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mapFragment != null) {
            mapFragment.onStop();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Removes the payment receiver that onViewCreated registered.
     */
    @Override
    public void onDestroy() {
        if (mapFragment != null) {
            mapFragment.onDestroy();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver((selectedPaymentReceiver));
        super.onDestroy();
    }
}
