/*
 * Drives the checkout screen for a cart held in the local cart database. A worker thread reads the
 * cart's restaurant id; for a logged-in user, restaurant details are fetched and then fan out into
 * separate menu, time-slot and offer requests that all fill the same restaurant object. The time
 * slots decide whether delivery, collection or neither can be chosen. Every later change (order
 * type, slot, tip, charity, voucher, quantity, address, rewards) funnels into cartCalculations,
 * which prices fees, runs either the offer engine or the voucher path, and renders totals. Placing
 * an order validates the screen, asks the server for an offer check, and only then packs every
 * amount into a bundle for the payment screen, whose chosen method returns through a local
 * broadcast.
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
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout fragment built on BaseFragment, which supplies the myApp, progressDialog and tvUserName
 * members used here without declarations, as well as the initViews hook overridden below. Every
 * amount is a float in the restaurant currency and is formatted only at the moment it is shown.
 * Totals, flags and lists are plain fields shared between the main thread, raw threads, AsyncTasks
 * and network callbacks, so view changes are posted through runOnUiThread.
 */
public class CartCheckoutFragment_Dedicated extends BaseFragment {

    /**
     * Loading animation for the redeem row; it is tinted in initViews and hidden again by
     * checkAndGetRewards and by both getRewards callbacks.
     */
    private LottieAnimationView animationRedeemLoading;
    // views
    private EditText etPromocode;
    private Button btnApplyPromocode;
    private EditText etOrderInstruction;
    private EditText etDeliveryInstructions;
    private LinearLayout llPlaceOrder;
    private TextView tvOrderTotal;
    private TextView tvScreenTitle;
    private ImageView ivBackArrow;
    private LinearLayout llData;
    private LinearLayout llLoading;
    private RelativeLayout rlNoData;
    private LinearLayout llAddress;
    private ProgressBar pbAddress;
    private TextView tvNotDeliverable;
    private TextView tvAddressUsername;
    private TextView tvAddress;
    private TextView tvZipcode;
    private TextView tvChangeAddress;
    private ImageView ivRestaurantLogo;

    private RecyclerView rvCartItems;
    private TextView tvDeliveryDate;
    private TextView tvDeliveryInstructions;
    private LinearLayout llDeliveryDate;

    private LinearLayout llCustomDelivery;
    private LinearLayout llCustomPickup;
    private LinearLayout llTopCustomDelivery;
    private LinearLayout llTopCustomPickup;
    private LinearLayout llSelectProducts;
    private TextView tvSelectProducts;
    private ImageView ivSelectProducts;

    private TextView tvCustomDelivery;
    private TextView tvCustomPickup;
    private TextView tvCustomSubDelivery;
    private TextView tvCustomSubPickup;
    private ImageView ivCustomDelivery;
    private ImageView ivCustomPickup;
    private TextView tvOrderDateLabel;
    private TextView tvSubtotal;
    private TextView tvDeliveryFee;
    private TextView tvServiceFee;
    private TextView tvDiscount;
    private TextView tvDiscountTitle;
    private TextView tvRewardDiscount;
    private TextView tvTotal;
    private LinearLayout llPaymentMethod;
    private ImageView ivPaymentMethod;
    private TextView tvPaymentMethodName;
    private TextView tvWalletSplitName;
    private LinearLayout llSplitWalletMethod;
    private TextView tvSplitWalletInfo;
    private ImageView ivCloseSplit;
    private LinearLayout llDeliveryInstructions;
    private LinearLayout llServiceCharge;
    private LinearLayout llDeliveryFee;
    private LinearLayout llDiscount;
    private LinearLayout llRewardDiscount;
    private LinearLayout llTip;
    private RadioGroup rgTip;
    private RadioButton rbNo;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rbCustom;
    private RadioButton rbEdit;
    private TextView tvEditOrder;
    private RecyclerView rvInstructions;
    private LinearLayout llCharity;
    private TextView tvCharity;
    private CheckBox cbCharity;
    private LinearLayout llDriverTip;
    private TextView tvDriverTip;
    private TextView tvDriverTipAmount;
    private LinearLayout llRedeem;
    private CheckBox cbRedeem;
    private TextView tvRedeemPoints;
    private TextView tvEarn;
    private LinearLayout llEarn;
    private LinearLayout llCharityTitle;
    private TextView tvCharityMessageTitle;
    private TextView tvCharityAmountTitle;
    private TextView tvVoucherList;
    /**
     * Read once from preferences while the fragment object is constructed, so it reflects the
     * postcode saved at that moment. It decides whether restaurant details are requested with a
     * postcode, and whether updateAddress shows the postcode street and centres the map on the
     * postcode coordinates.
     */
    Postcode defaultPostCode = myApp.getMyPreferences().getCurrentPostcode();
    private LinearLayout llBackArrow;

    // variables
    private final ArrayList<Object> feed = new ArrayList<>();
    /**
     * Snapshot of the cart table taken in updateCartAdapterAndAmount. Offer checks look items up
     * here by menu_id, and setUpCartArray builds the offer-check payload from it, so both see the
     * cart as of the last refresh rather than the live table.
     */
    private final ArrayList<CartItem> cartItems = new ArrayList<>();
    /**
     * Free products chosen by the latest ApplyOfferAsync run. cartCalculations appends them to
     * feed after the run, and they are cleared before each new run and by RemoveFreeItemAsync.
     */
    private final ArrayList<CartItem> freeItems = new ArrayList<>();
    private final ArrayList<Menu> suggestedMenuItems = new ArrayList<>();
    private final ArrayList<CartItem> freeCartItemArray = new ArrayList<>();
    /**
     * Payload for the payment screen, rebuilt from the CartItem rows of feed inside
     * selectPaymentMethod and sent as the carts JSON string.
     */
    private final ArrayList<Cart> cartArray = new ArrayList<>();
    /**
     * Payload for the offer-check request, rebuilt from cartItems by setUpCartArray each time
     * generateOfferCheckParams runs.
     */
    private final ArrayList<Cart> CartArraylist = new ArrayList<>();
    private BusinessRestaurant restaurant;
    private CartBasketItemsAdapter cartBasketItemsAdapter;
    private CartSummary cartSummary;
    private UserDetails loggedInUser;
    private SupportMapFragment mapFragment = null;
    private GoogleMap userMap;
    Marker userMarker;
    MarkerOptions markerOptions;
    /**
     * Captured at construction; initViews reads today's day, month and year from it once.
     */
    Calendar calendar = Calendar.getInstance();
    private int orderType = 0; // 0 nothing, 1 for delivery, 2 for pickup
    /**
     * Restaurant id of the cart, read on a worker thread in onCreateView. It stays -1 until that
     * read finishes, and firstMethod treats both -1 and 0 as an empty cart.
     */
    private int res_id = -1;
    /**
     * Currency symbol captured at construction and prefixed to the amounts shown in totals and
     * messages; a few labels read myApp.getCurrencySymbol() again instead.
     */
    private String currency = myApp.getCurrencySymbol();
    /**
     * Address saved as current in preferences, used for the first map marker and as the starting
     * deliverable address. deliverableAddress is the one the order is priced with and sent to, and
     * the address dialog replaces both together.
     */
    private Address defaultAddress;
    private Address deliverableAddress;
    /**
     * Taken from the database cart summary in fetchCartSummary. Voucher minimums, percentage
     * vouchers, offer thresholds, reward checks, payment-method minimums and the delivery minimum
     * all compare against this value.
     */
    private float cartSubtotal = 0;
    /**
     * Fees are recomputed by cartCalculations; cartDiscount is set in
     * showCalculatedAmountsAndMoveNext as voucherDiscount plus cartOffer, and cartTotal holds the
     * last total computed there.
     */
    private float cartServiceFee = 0;
    private float cartDeliveryFee = 0;
    private float cartDiscount = 0;
    private float cartTotal = 0;
    /**
     * Static, so it outlives a single fragment instance, and onViewCreated clears it for each new
     * view. It holds "ASAP", a raw slot string taken from the comma-separated slot lists, or the
     * time of a slot chosen in the bottom sheet; isValidOrder refuses to continue while it is
     * empty.
     */
    public static String selectedTimeSlot; // format hh:mm a
    public static String pickupTimeSlot; // format hh:mm a
    public static String deliveryTimeSlot; // format hh:mm a
    /**
     * Slot objects remembered per order type, so switching between delivery and collection
     * restores the label chosen earlier for that type. ApplyOfferAsync prefers their date over the
     * delivery_* fields when dating offers.
     */
    private TimeSlot selectedPickupTimeSlot;
    private TimeSlot selectedDeliveryTimeSlot;
    private PaymentMethod paymentMethod;
    /**
     * Target date of the order. The month is kept 1-based (Calendar.MONTH plus one), and the parts
     * are joined with "%d-%d-%d" when sent, so single-digit months and days are not zero-padded.
     */
    private int delivery_date, delivery_month, delivery_year, today_day, today_month, today_year;
    /**
     * Driver tip: 0, 1 or 2 from the fixed radio buttons, or customTipAmount. It is added only to
     * delivery totals, and updateTipLayoutVisibility resets it to 0 whenever the tip row is
     * hidden.
     */
    private float cartTip = 0;
    /**
     * Site charity amount while the charity box is checked, otherwise 0. It is added to the total
     * shown but left out of the order_grand_total sent to payment.
     */
    private float cartCharity = 0;
    /**
     * Money discount produced by ApplyOfferAsync. It is reset to 0 at the start of every run and
     * whenever a voucher replaces automatic offers.
     */
    private float cartOffer = 0;
    /**
     * Reward discount included in the total. It equals cartRedeem while the redeem box is checked
     * and rewards are loaded, otherwise 0.
     */
    private float cartRewardDiscount = 0;
    /**
     * Redeemable value (offerCheckOrder.rewardPoint) that applyRewards found usable, shown in the
     * redeem row.
     */
    private float cartRedeem;
    private float cartEarn;
    private float customTipAmount = 0;

    /**
     * Voucher returned by the promo-code endpoint. voucherApplied, not this reference alone,
     * decides whether cartCalculations skips automatic offers, and voucherDiscount holds the money
     * value it gives.
     */
    private RestaurantVoucher appliedVoucher;
    private boolean voucherApplied = false;
    private float voucherDiscount;
    /**
     * Set by a free-delivery voucher, which makes cartCalculations keep cartDeliveryFee at 0.
     * validateVoucher clears it on entry, so the fee comes back once such a voucher is gone.
     */
    private boolean freeDelivery;
    /**
     * When true, showCalculatedAmountsAndMoveNext and the payment receiver continue into
     * createOrder after they finish. The receiver always resets it, and
     * showCalculatedAmountsAndMoveNext resets it once the order validates.
     */
    private boolean moveToNext;
    private float offerAmount;
    /**
     * offerPercentage holds the applied offer's value, a percentage or, when flatOfferMode is
     * true, a money amount. It drives the discount title and the offer_percentage field sent to
     * payment.
     */
    private float offerPercentage;
    private boolean flatOfferMode;
    /**
     * True while an automatic offer or free product is in effect. ApplyOfferAsync uses it to clear
     * the previous run's rows, and selectPaymentMethod sends offer amounts only when it is set.
     */
    private boolean offerApplied = false;
    /**
     * Multiple-price-offer state. With the first flag true and the second false, the spend
     * threshold is met and isValidOrder requires the free products to be chosen. With both true,
     * the threshold is not yet reached and the claim row only shows how much more to spend.
     */
    private boolean multiplePriceOfferApplied = false;
    private boolean multiplPriceOfferApplicable = false;

    private DefaultInstructionsAdapter defaultInstructionsAdapter;
    /**
     * Raw instruction list for the current order type. Each fetchCheckoutList response replaces it
     * wholesale, and it is filtered into defaultInstructions.
     */
    ArrayList<DefaultInstructions> checkout_list = new ArrayList<>();
    /**
     * Items shown as instruction chips. selectedDeliveryInstructions holds the ones the adapter
     * reports as selected, and their messages go into order_description.
     */
    private final ArrayList<DefaultInstructions> defaultInstructions = new ArrayList<>();
    private final ArrayList<DefaultInstructions> selectedDeliveryInstructions = new ArrayList<>();
    /**
     * Dine-in flag passed to the payment screen. When true, displayPaymentMethod also accepts
     * methods enabled only for dine-in.
     */
    private boolean dineIn = false;
    /**
     * Flat list of every Menu in every category returned by fetchCategoryAndMenus. It is the
     * lookup table for offers and suggestions, and cartCalculations does nothing beyond fee
     * calculation until it holds at least one item.
     */
    private final ArrayList<Menu> restaurant_menu = new ArrayList<>();

    private ArrayList<OfferProduct> multiple_offer_product = new ArrayList<>();
    /**
     * Multiple price offer currently claimed. The selection sheet replaces its offerProducts, and
     * ApplyOfferAsync keeps the same object across runs while the matching offer id stays the
     * same, so earlier product choices survive recalculation.
     */
    private MultiplePriceOffer appliedPriceOffer;

    /**
     * Split flags sent as "Yes"/"No" in the payment bundle; the split close icon resets them to a
     * full, unsplit payment.
     */
    boolean paidFull = true;
    boolean split = false;
    boolean paymentSelected = false;
    /**
     * Upload payload for the online cart; updateCartAdapterAndAmount and UploadOrderAsync both
     * clear and refill it on worker threads.
     */
    ArrayList<UploadCartItems> cartItemArrayList = new ArrayList<>();
    private boolean rewardsSet = false;
    /**
     * Reward settings from the rewards endpoint. applyRewards sets it to null when the cart is
     * below its minimum order, which also keeps reward fields out of the payment bundle.
     */
    private Rewards appliedRewards;
    /**
     * True from the start of getRewards until either of its callbacks runs; isValidOrder refuses
     * to continue in the meantime.
     */
    private boolean isRewardsLoading;
    /**
     * Server result of the offer check. createOrder goes to payment only once it is present, and
     * its order_point and rewardPoint feed the earn line, the redeem amount and the order_point
     * field.
     */
    OfferCheckOrder offerCheckOrder;

    /**
     * Creates the fragment with an empty argument bundle, so getArguments() is non-null and the
     * back arrow stays hidden unless a caller adds "show_back" = true.
     */
    public static CartCheckoutFragment_Dedicated getInstance() {
        CartCheckoutFragment_Dedicated fragment = new CartCheckoutFragment_Dedicated();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the inflated layout at once while a worker thread reads the cart's restaurant id;
     * firstMethod, started from that thread, hands the rest of start-up back to the main thread.
     * The resize soft-input mode lets the window shrink above the keyboard while a text field is
     * focused.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        new Thread(() -> {
            res_id = myApp.getAppDatabase().cartDao().getRestaurantId();
            firstMethod();
        }).start();
        return inflater.inflate(R.layout.fragment_cart_checkout, container, false);
    }

    /**
     * Reads the cart summary on a new worker thread, copies its total into cartSubtotal, refreshes
     * the cart badge, then calls checkAndGetRewards on that same thread. Every path out of
     * checkAndGetRewards leads to validateVoucher(false) and so to cartCalculations; the rewards
     * path gets there only once the offer-check and rewards requests both succeed. This is the
     * usual way a changed cart reaches the totals.
     */
    private void fetchCartSummary() {
        // get cart summary
        new Thread(() -> {
            cartSummary = myApp.getAppDatabase().cartDao().getCartSummary();
            cartSubtotal = cartSummary.total;
            CommonFunctions.notifyCartCount(getContext());
            checkAndGetRewards();
        }).start();
    }

    /**
     * Expects initViews to have bound the views, since it touches ivBackArrow. It reads
     * "show_back", registers the payment receiver that onDestroy unregisters, clears the static
     * slot strings left by any earlier instance, resets the order type and wires the listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            boolean withBackArrow = getArguments().getBoolean("show_back",
                    false);
            if (withBackArrow) {
                ivBackArrow.setVisibility(View.VISIBLE);
            } else {
                ivBackArrow.setVisibility(View.GONE);
            }
        }
        // listen for selected payment method
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(selectedPaymentReceiver, new IntentFilter("payment_method_receiver"));
        selectedTimeSlot = "";
        pickupTimeSlot = "";
        deliveryTimeSlot = "";
        orderType = 0;
        setListeners();
    }

    /**
     * Waits 10 ms on the main looper before deciding what to show, reading loggedInUser set in
     * initViews and res_id set by the calling worker thread. Without a user it opens AuthActivity
     * and finishes this activity. With a real restaurant id it starts the data fetch and the map;
     * with -1 or 0 it shows the empty cart.
     */
    private void firstMethod() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (loggedInUser == null) {
                startActivity(new Intent(getActivity(), AuthActivity.class));
                getActivity().finish();
            } else {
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
     * Creates the map child fragment once and adds it into R.id.map. When the map is ready, it
     * drops a marker on the saved default address, titled with flat number and address, at zoom
     * 15; the coordinates are strings parsed with Double.parseDouble. Later marker moves happen in
     * updateAddress once userMap is set.
     */
    private void loadGoogleMap() {
        try {
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                mapFragment.getMapAsync((googleMap) -> {
                    if (getActivity() != null) {
                        userMap = googleMap;
                        if (defaultAddress != null) {
                            LatLng latLng = new LatLng(Double.parseDouble(defaultAddress.latitude), Double.parseDouble(defaultAddress.longitude));
                            userMap.addMarker(new MarkerOptions().position(latLng).title(defaultAddress.flat_no + ", " + defaultAddress.address));
                            userMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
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
     * Swaps to the no-data layout on the main thread and, separately, calls
     * CommonFunctions.deleteCartOnline on a worker thread. It is used both when no restaurant id
     * exists and when the database cart turns out empty.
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
        new Thread(() -> {
            CommonFunctions.deleteCartOnline("");
        }).start();
    }

    /**
     * Binds every view, then sets start values. These are the user from preferences, today as the
     * delivery date, tip labels matching the 1 and 2 the tip listener uses, the charity row when
     * the site setting is positive, and brand tinting for both animations.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        tvVoucherList = view.findViewById(R.id.tvVoucherLists);
        tvScreenTitle = view.findViewById(R.id.tvScreenTitle);
        ivBackArrow = view.findViewById(R.id.ivBackArrow);
        llBackArrow = view.findViewById(R.id.llBackArrow);
        ivBackArrow.setVisibility(View.GONE);
        llBackArrow.setClickable(false);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvScreenTitle.setText("Checkout");
        tvScreenTitle.setVisibility(View.VISIBLE);
        rlNoData = view.findViewById(R.id.llNoData);
        llLoading = view.findViewById(R.id.llLoading);
        llData = view.findViewById(R.id.llData);
        pbAddress = view.findViewById(R.id.pbAddress);
        llAddress = view.findViewById(R.id.llAddressBlock);
        tvNotDeliverable = view.findViewById(R.id.tvNotDeliverable);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvAddressUsername = view.findViewById(R.id.tvAddressUsername);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvZipcode = view.findViewById(R.id.tvZipcode);
        tvChangeAddress = view.findViewById(R.id.tvChangeLocation);
        ivRestaurantLogo = view.findViewById(R.id.ivRestaurantLogo);
        rvCartItems = view.findViewById(R.id.rvCartItems);
        tvDeliveryDate = view.findViewById(R.id.tvDeliveryDate);
        llDeliveryInstructions = view.findViewById(R.id.llDeliveryInstructions);
        llDeliveryDate = view.findViewById(R.id.llDeliveryDate);
        llCustomDelivery = view.findViewById(R.id.llLeft);
        llCustomPickup = view.findViewById(R.id.llRight);
        llTopCustomDelivery = view.findViewById(R.id.topLeft);
        llTopCustomPickup = view.findViewById(R.id.topRight);
        llSelectProducts = view.findViewById(R.id.llSelectProducts);
        tvSelectProducts = view.findViewById(R.id.tvSelectProducts);
        ivSelectProducts = view.findViewById(R.id.ivSelectProducts);
        tvCustomDelivery = view.findViewById(R.id.title1);
        tvCustomPickup = view.findViewById(R.id.title2);
        tvCustomSubDelivery = view.findViewById(R.id.subtitle1);
        tvCustomSubPickup = view.findViewById(R.id.subtitle2);
        ivCustomDelivery = view.findViewById(R.id.icon1);
        ivCustomPickup = view.findViewById(R.id.icon2);
        tvDeliveryInstructions = view.findViewById(R.id.tvDeliveryInstructions);
        etDeliveryInstructions = view.findViewById(R.id.etDeliveryInstructions);
        etDeliveryInstructions.clearFocus();
        etPromocode = view.findViewById(R.id.etPromocode);
        btnApplyPromocode = view.findViewById(R.id.btnPromoApply);
        tvOrderDateLabel = view.findViewById(R.id.tvOrderDateLabel);
        tvSubtotal = view.findViewById(R.id.tvSubtotal);
        tvDeliveryFee = view.findViewById(R.id.tvDeliveryFee);
        tvServiceFee = view.findViewById(R.id.tvServiceFee);
        llServiceCharge = view.findViewById(R.id.ll_ServiceCharge);
        llDeliveryFee = view.findViewById(R.id.ll_Delivery);
        llDiscount = view.findViewById(R.id.ll_Discount);
        tvDiscountTitle = view.findViewById(R.id.tvDiscountTitle);
        tvDiscount = view.findViewById(R.id.tvDiscount);
        llRewardDiscount = view.findViewById(R.id.ll_Reward_Discount);
        tvRewardDiscount = view.findViewById(R.id.tvRewardDiscount);
        tvTotal = view.findViewById(R.id.tvTotal);
        tvOrderTotal = view.findViewById(R.id.tvOrderTotal);
        llPaymentMethod = view.findViewById(R.id.llPaymentMethod);
        tvPaymentMethodName = view.findViewById(R.id.tvPaymentMethodName);
        ivPaymentMethod = view.findViewById(R.id.ivPaymentMethod);
        tvWalletSplitName = view.findViewById(R.id.tvWalletSplitName);
        llSplitWalletMethod = view.findViewById(R.id.llWalletSplit);
        tvSplitWalletInfo = view.findViewById(R.id.tvWalletSplitInfo);
        ivCloseSplit = view.findViewById(R.id.ivCloseSplit);
        etOrderInstruction = view.findViewById(R.id.etOrderInstruction);
        llPlaceOrder = view.findViewById(R.id.llPlaceOrder);
        llTip = view.findViewById(R.id.llTip);
        llCharity = view.findViewById(R.id.llCharity);
        tvCharity = view.findViewById(R.id.tvCharityAmount);
        cbCharity = view.findViewById(R.id.cbCharity);
        llDriverTip = view.findViewById(R.id.ll_DriverTip);
        tvDriverTip = view.findViewById(R.id.tvDriverTip);
        tvDriverTipAmount = view.findViewById(R.id.tvDriverTipAmount);
        llRedeem = view.findViewById(R.id.llRedeem);
        cbRedeem = view.findViewById(R.id.cbRedeem);
        tvRedeemPoints = view.findViewById(R.id.tvRedeemPoints);
        animationRedeemLoading = view.findViewById(R.id.animationRedeemLoading);
        tvEarn = view.findViewById(R.id.tvEarn);
        llEarn = view.findViewById(R.id.llEarn);
        rgTip = view.findViewById(R.id.rgTip);
        rbNo = view.findViewById(R.id.rbNo);
        rb1 = view.findViewById(R.id.rb1);
        rb2 = view.findViewById(R.id.rb2);
        rbCustom = view.findViewById(R.id.rbCustom);
        rbEdit = view.findViewById(R.id.rbEdit);
        tvEditOrder = view.findViewById(R.id.tvEditOrder);
        llCharityTitle = view.findViewById(R.id.ll_CharityTitle);
        tvCharityMessageTitle = view.findViewById(R.id.tvCharityMessageTitle);
        tvCharityAmountTitle = view.findViewById(R.id.tvCharityAmountTitle);
        rvInstructions = view.findViewById(R.id.rvDeliveryInstructions);

        // The payment-method row starts hidden; its click listener opens selectPaymentMethod.
        llPaymentMethod.setVisibility(View.GONE);
        rvInstructions.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Each chip tap passes the whole list back. The selection is rebuilt from every item's
        // isSelected flag rather than toggled, so the selected list mirrors the adapter's flags
        // after each tap.
        defaultInstructionsAdapter = new DefaultInstructionsAdapter(defaultInstructions, (position, data) -> {
            selectedDeliveryInstructions.clear();
            for (DefaultInstructions object :
                    ((ArrayList<DefaultInstructions>) data)) {
                if (object.isSelected) {
                    selectedDeliveryInstructions.add(object);
                } else {
                    selectedDeliveryInstructions.remove(object);
                }
            }
        });

        rvInstructions.setAdapter(defaultInstructionsAdapter);
        rvCartItems.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The first callback handles a plus tap or a tap on a suggestion. A CartItem gets its
        // quantity raised; a suggested Menu with multiple prices or add-ons opens the item sheet,
        // which reloads the cart when it closes; any other Menu is added directly. The second
        // callback handles minus taps on cart rows only.
        cartBasketItemsAdapter = new CartBasketItemsAdapter(getActivity(), feed, (position, data) -> {
            if (data instanceof CartItem) {
                incrementQuantity(position, data);
            } else if (data instanceof Menu) {
                Menu item = (Menu) data;
                if (item.price_option.equalsIgnoreCase("multiple") || item.menu_addon.equalsIgnoreCase("yes")) {
                    MenuItemDetailBottomsheetFragment instance = MenuItemDetailBottomsheetFragment.getInstance(item, item.isDinein);
                    instance.show(getChildFragmentManager(), "addon");
                    instance.setDialogDismissListener(addItemCartDialogListener);
                } else {
                    addItemToCart(item, position); // without addon
                }
            }
        }, (position, data) -> {
            if (data instanceof CartItem) {
                decrementQuantity(position, data);
            }
        });
        rvCartItems.setAdapter(cartBasketItemsAdapter);
        // With no item animator, notifyDataSetChanged and item updates redraw without change
        // animations.
        rvCartItems.setItemAnimator(null);
        today_day = calendar.get(Calendar.DAY_OF_MONTH);
        today_month = calendar.get(Calendar.MONTH);
        today_year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to match how the slot code stores
        // delivery_month.
        delivery_month = today_month + 1;
        delivery_year = today_year;
        delivery_date = today_day;
        tvDeliveryDate.setText("Select date: Today");
        defaultAddress = myApp.getMyPreferences().getCurrentAddress();
        rb1.setText(myApp.getCurrencySymbol()+"1.00");
        rb2.setText(myApp.getCurrencySymbol()+"2.00");
        // The charity option is offered only when the site amount is positive. The checkbox text
        // doubles as the charity message sent with the order.
        if (myApp.getMyPreferences().getSiteSettings().charity_amount > 0) {
            tvCharity.setText(currency + MyApp.df.format(myApp.getMyPreferences().getSiteSettings().charity_amount));
            cbCharity.setText(myApp.getMyPreferences().getSiteSettings().charity_message);
            llCharity.setVisibility(View.VISIBLE);
        } else {
            llCharity.setVisibility(View.GONE);
        }

        LottieAnimationView loadingView = view.findViewById(R.id.loadingAnim);
        // The "**" key path matches every layer, so the whole loading animation is drawn in the
        // restaurant's primary colour using SRC_ATOP.
        loadingView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
            }
        });

        animationRedeemLoading.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, frameInfo -> new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP));

    }

    /**
     * Wires every interactive view. Most handlers change one input and then either revalidate the
     * voucher or call cartCalculations, so the totals follow each change.
     */
    private void setListeners() {
        // Selecting collection: pickupType(1) sets orderType to 2 first, so getFirstSlot writes
        // collection fields, and delivery is restyled as unselected only if it has not been
        // disabled. appliedVoucher is cleared while voucherApplied may still be true;
        // validateVoucher(false) then takes its null-voucher branch, which drops the voucher and
        // recalculates. Example: a voucher applied for delivery disappears once the user switches
        // to collection.
        llCustomPickup.setOnClickListener(v -> {
            pickupType(1);
            if (llCustomDelivery.isEnabled()) {
                deliveryType(2);
            }
            if (selectedPickupTimeSlot != null) {
                tvDeliveryDate.setText(selectedPickupTimeSlot.name);
            } else {
                tvDeliveryDate.setText(getFirstSlot(restaurant.pickup));
            }
            // reset vouchers
            appliedVoucher = null;
            CommonFunctions.hideKeyboard(getActivity(), etPromocode);
            CommonFunctions.hideKeyboard(getActivity(), etDeliveryInstructions);
            if (voucherApplied) {
                validateVoucher(false);
            } else {
                cartCalculations();
            }
        });

        // Mirrors the collection handler but keeps appliedVoucher, so validateVoucher re-checks
        // the same voucher against a delivery order instead of removing it.
        llCustomDelivery.setOnClickListener(v -> {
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
        });
        // The outer tiles forward to the inner ones only while those are enabled. A disabled tile
        // shows the closed dialog with finish=false, so the user stays on checkout.
        llTopCustomDelivery.setOnClickListener(v -> {
            if (llCustomDelivery.isEnabled()) {
                llCustomDelivery.performClick();
            } else {
                showRestaurantIsClosed(restaurant.restaurant_name + " is not providing delivery at the moment", false);
            }
        });
        llTopCustomPickup.setOnClickListener(v -> {
            if (llCustomPickup.isEnabled()) {
                llCustomPickup.performClick();
            } else {
                showRestaurantIsClosed(restaurant.restaurant_name + " is not providing collections at the moment", false);
            }
        });
        // Opens the slot sheet for the current type, preselecting the remembered slot or, failing
        // that, a temporary TimeSlot named after selectedTimeSlot. With orderType 0 nothing opens.
        tvDeliveryDate.setOnClickListener(v -> {
            TimeSlots slots = null;
            TimeSlot timeSlot = null;
            if (orderType == 1) {
                slots = restaurant.delivery;
                timeSlot = selectedDeliveryTimeSlot;
            } else if (orderType == 2) {
                slots = restaurant.pickup;
                timeSlot = selectedPickupTimeSlot;
            } else {
                return;
            }
            if (timeSlot == null) {
                timeSlot = new TimeSlot();
                timeSlot.name = selectedTimeSlot;
            }
            ShowTimeSlotBottomSheetFragment instance = ShowTimeSlotBottomSheetFragment.getInstance(slots, timeSlot);
            instance.show(getChildFragmentManager(), "timeslots");
            // The chosen slot updates the label, the per-type slot and time strings, and the order
            // date from its plusDay offset. Example: plusDay 1 adds a day to today's calendar, so
            // delivery_date, the 1-based delivery_month and delivery_year become tomorrow's.
            // cartCalculations then reruns because offers depend on that date.
            instance.setDialogDismissListener(selectData -> {
                TimeSlot selectedTimeSlot1 = (TimeSlot) selectData;
                tvDeliveryDate.setText(selectedTimeSlot1.name);
                if (orderType == 1) {
                    selectedDeliveryTimeSlot = selectedTimeSlot1;
                    deliveryTimeSlot = selectedDeliveryTimeSlot.time;
                    selectedTimeSlot = deliveryTimeSlot;
                }
                if (orderType == 2) {
                    selectedPickupTimeSlot = selectedTimeSlot1;
                    pickupTimeSlot = selectedPickupTimeSlot.time;
                    selectedTimeSlot = pickupTimeSlot;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, selectedTimeSlot1.plusDay);
                delivery_date = calendar.get(Calendar.DAY_OF_MONTH);
                delivery_month = calendar.get(Calendar.MONTH);
                delivery_month++;
                delivery_year = calendar.get(Calendar.YEAR);
                cartCalculations();
            });
        });

        llPaymentMethod.setOnClickListener(v -> selectPaymentMethod());

        // The same button removes an applied voucher or applies the typed code. Removal clears
        // both voucher fields before validateVoucher(false), which then zeroes the discount and
        // recalculates.
        btnApplyPromocode.setOnClickListener(v -> {
            if (voucherApplied) {
                voucherApplied = false;
                appliedVoucher = null;
                validateVoucher(false);
                ToastUtils.makeSnackToast(getActivity(), "Promo code removed");
            } else if (!Validators.isNullOrEmpty(etPromocode.getText().toString())) {
                // applyPromocode posts its view work through runOnUiThread and its request is
                // asynchronous, so it can be started from a worker thread here.
                new Thread(this::applyPromocode).start();
            } else {
                ToastUtils.makeSnackToast(getActivity(), "Please enter promo code first");
            }
        });

        // A voucher picked from the list is written into the promo field and applied at once,
        // because applyPromocode reads the code from that field.
        tvVoucherList.setOnClickListener(v -> {

            CommonFunctions.hideKeyboard(getActivity(), etPromocode);
            VoucherListBottomsheetFragment instance = VoucherListBottomsheetFragment.getInstance(restaurant,orderType);
            instance.show(getActivity().getSupportFragmentManager(), "vouchers");
            instance.setDialogDismissListener(data -> {
                if (data instanceof RestaurantVoucher) {
                    etPromocode.setText(((RestaurantVoucher) data).voucher_code);
                    applyPromocode();
                }
            });
        });

        tvChangeAddress.setOnClickListener(v -> {
            openDeliveryAddressDialog(true);
        });

        // createOrder runs only when isValidOrder passes. It then either requests the offer check
        // or, if that result is already loaded, opens the payment screen.
        llPlaceOrder.setOnClickListener(v -> {
            if (isValidOrder()) {
                createOrder();
            }
        });

        // Returns to a single full payment. The flags matter only when the payment bundle is
        // built, so recalculating before resetting them does not change the totals.
        ivCloseSplit.setOnClickListener(v -> {
            cartCalculations();
            llSplitWalletMethod.setVisibility(View.GONE);
            split = false;
            paidFull = true;
        });

        // The edit option leaves cartTip unchanged and opens the tip dialog, whose confirm or
        // cancel re-checks a real option. The totals are recalculated after every change either
        // way.
        rgTip.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbNo) {
                cartTip = 0;
            } else if (checkedId == R.id.rb1) {
                cartTip = 1;
            } else if (checkedId == R.id.rb2) {
                cartTip = 2;
            } else if (checkedId == R.id.rbCustom) {
                cartTip = customTipAmount;
            } else if (checkedId == R.id.rbEdit) {
                showEditTip();
            }
            cartCalculations();
        });

        // Checking the box copies the site charity amount into cartCharity; the charity line and
        // total follow in cartCalculations.
        cbCharity.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cartCharity = myApp.getMyPreferences().getSiteSettings().charity_amount;
            } else {
                cartCharity = 0;
            }
            cartCalculations();
        });

        // Reopens MainActivity for this restaurant with its id and name, then finishes the
        // checkout activity.
        tvEditOrder.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MainActivity.class)
                    .putExtra("resId", res_id)
                    .putExtra("res_name", restaurant.restaurant_name)
            );
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        // Opens the free-product picker for the claimed multiple price offer; the row is shown
        // enabled only once appliedPriceOffer is set. The returned choices replace the offer's
        // product list, and the offer engine's rerun turns checked products into free rows.
        llSelectProducts.setOnClickListener(v -> {
            MultipleFreeItemsOfferBottomFragment fragment = MultipleFreeItemsOfferBottomFragment.getInstance(appliedPriceOffer);
            fragment.show(getChildFragmentManager(), "multiple_product_offers");
            fragment.setDialogDismissListener(data -> {
                appliedPriceOffer.offerProducts = ((OfferCheckOrder) data).offerProducts;
                cartCalculations();
            });
        });
    }

    /**
     * fetchRestaurantDetails only queues an asynchronous request, so the extra thread just moves
     * that setup off the caller's thread.
     */
    private void fetchData() {
        new Thread(this::fetchRestaurantDetails).start();
    }

    /**
     * Loads restaurant details, sending the current postcode or an empty string when none was
     * saved. It stores the result globally and in preferences, then starts three independent
     * requests for menus, time slots and offers, each adding to the same restaurant object.
     */
    private void fetchRestaurantDetails() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                llLoading.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            });
        }

        ANRequest request;

        if (defaultPostCode == null) {
            request = ApiUtils.getRestaurantDetails(String.valueOf(res_id), "");
        } else {
            request = ApiUtils.getRestaurantDetails(String.valueOf(res_id), myApp.getMyPreferences().getCurrentPostcode().post_code);
        }

        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        llLoading.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    });
                }
                try {
                    restaurant = new Gson().fromJson(response.toString(), BusinessRestaurant.class);
                    MyApp.openedRestaurantDetails = restaurant;
                    myApp.getMyPreferences().saveCurrentRestaurant(restaurant);
                    myApp.getMyPreferences().saveOrderRestaurantDetail(restaurant);
                    // The three requests finish in no fixed order. The menu response triggers
                    // cartCalculations and the slot response selects the order type, while the
                    // offer response only stores its lists, so offers that arrive last are picked
                    // up by the next recalculation.
                    fetchCategoryAndMenus();
                    fetchTimeSlots();
                    fetchOffers();
                } catch (Exception e) {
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
                // On a connection failure the no-internet screen opens for a result, and
                // onActivityResult refetches everything when it returns.
                if (!CommonFunctions.isConnected(getActivity())) {
                    startActivityForResult(new Intent(getActivity(), NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                }
            }
        });
    }
    /**
     * Posts the offer-check form built by generateOfferCheckParams. On success the result is
     * stored and rewards are requested; with sendToPayment the order continues through
     * createOrder, which now finds offerCheckOrder set and opens payment. On failure only a log is
     * written, and offerCheckOrder keeps its previous value.
     */
    private void getOfferCheck(boolean sendToPayment) {
         AndroidNetworking.post(ApiEndPoints.offer_check)
                 .addBodyParameter(generateOfferCheckParams())
                 .build()
                 .getAsJSONObject(new JSONObjectRequestListener() {
             @Override
             public void onResponse(JSONObject response) {
                 offerCheckOrder = new Gson().fromJson(response.toString(), OfferCheckOrder.class);
                 getRewards();
                 LogUtils.e("send to payment:" + sendToPayment);
                 if (sendToPayment) {
                     createOrder();
                 }
             }
             @Override
             public void onError(ANError anError) {
                 anError.printStackTrace();
                 Log.e("Offer check Error::",String.valueOf(anError.getLocalizedMessage()));
             }
         });
     }

    /**
     * Fetches all menu categories, appends them to the restaurant, and flattens every category's
     * items into restaurant_menu for offer lookups and suggestions. A non-empty result runs
     * cartCalculations on the main thread, which is what first prices the cart with offers.
     */
    private void fetchCategoryAndMenus() {
        ApiUtils.getRestaurantMenuDetails("1", MyApp.RESTAURANT_ID, "1").getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                Type type = new TypeToken<List<MenuItemNew>>() {
                }.getType();
                ArrayList<MenuItemNew> restaurantMenus = new ArrayList<>(new Gson().fromJson(response.toString(), type));
                restaurant_menu.clear();
                try {
                    restaurant.restaurant_menus.addAll(restaurantMenus);
                    MyApp.openedRestaurantDetails = restaurant;
                    myApp.getMyPreferences().saveCurrentRestaurant(restaurant);
                    for (MenuItemNew item : restaurant.restaurant_menus) {
                        for (Menu menuItem : item.menu) {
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
            public void onError(ANError anError) {
                anError.printStackTrace();
            }
        });
    }

    /**
     * Parses each offer family from its own array key and stores the updated restaurant.
     * getJSONArray throws when a key is absent, which ends the assignments at that point and
     * leaves the later families as they were.
     */
    private void fetchOffers() {
        ApiUtils.getRestaurantOffers(MyApp.RESTAURANT_ID).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Type typePriceOffer = new TypeToken<List<MultiplePriceOffer>>() {
                }.getType();
                Type typeDayOffer = new TypeToken<List<DayOffer>>() {
                }.getType();
                Type typeDayProductOffer = new TypeToken<List<DayProductOffer>>() {
                }.getType();
                Type typeDayPriceOffer = new TypeToken<List<DayPriceOffer>>() {
                }.getType();
                Type typeOffer = new TypeToken<List<Offer>>() {
                }.getType();
                Type typePrice = new TypeToken<List<PriceOffer>>() {
                }.getType();
                Type typeUserVouchers = new TypeToken<List<RestaurantVoucher>>() {
                }.getType();
                Type typeRestaurantVouchers = new TypeToken<List<RestaurantVoucher>>() {
                }.getType();
                Type typeOfferText = new TypeToken<List<OfferText>>() {
                }.getType();
                Type typeProductOffer = new TypeToken<List<ProductOffer>>() {
                }.getType();

                try {

                    restaurant.multiple_price_offers = new Gson().fromJson(response.getJSONArray("multiple_price_offers").toString(), typePriceOffer);
                    restaurant.day_offers = new Gson().fromJson(response.getJSONArray("day_offers").toString(), typeDayOffer);
                    restaurant.day_product_offers = new Gson().fromJson(response.getJSONArray("day_product_offers").toString(), typeDayProductOffer);
                    restaurant.day_price_offers = new Gson().fromJson(response.getJSONArray("day_price_offers").toString(), typeDayPriceOffer);
                    restaurant.offers = new Gson().fromJson(response.getJSONArray("offers").toString(), typeOffer);
                    restaurant.product_offers = new Gson().fromJson(response.getJSONArray("product_offers").toString(), typeProductOffer);
                    restaurant.price_offers = new Gson().fromJson(response.getJSONArray("price_offers").toString(), typePrice);
                    restaurant.user_vouchers = new Gson().fromJson(response.getJSONArray("user_vouchers").toString(), typeUserVouchers);
                    restaurant.restaurant_vouchers = new Gson().fromJson(response.getJSONArray("restaurant_vouchers").toString(), typeRestaurantVouchers);
                    restaurant.offer_text = new Gson().fromJson(response.getJSONArray("offer_text").toString(), typeOfferText);
                    MyApp.openedRestaurantDetails = restaurant;
                    myApp.getMyPreferences().saveCurrentRestaurant(restaurant);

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
     * Loads the delivery and collection slots into the restaurant and, while the fragment is
     * attached, runs the opening check that picks the order type. If either object is missing,
     * that check is skipped.
     */
    private void fetchTimeSlots() {
        ApiUtils.getRestaurantTimeSlots(MyApp.RESTAURANT_ID, CommonFunctions.getToday()).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    restaurant.delivery = new Gson().fromJson(response.getJSONObject("delivery").toString(), TimeSlots.class);
                    restaurant.pickup = new Gson().fromJson(response.getJSONObject("pickup").toString(), TimeSlots.class);
                    MyApp.openedRestaurantDetails = restaurant;
                    myApp.getMyPreferences().saveCurrentRestaurant(restaurant);
                    if (getActivity() != null) {
                        validateRestaurantOpeningAndClosing();
                    }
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
     * Requests the instruction list for type 1 (delivery) or 2 (collection); any other value sends
     * a null type name. The response replaces checkout_list and is filtered by
     * setupDeliveryInstructions against orderType at arrival time; a failure hides the chips.
     */
    private void fetchCheckoutList(int type) {
        // 1 for delivery , 2 for collection
        checkout_list.clear();
        String type_name = null;
        if (type == 1) {
            type_name = "delivery";
        } else if (type == 2) {
            type_name = "pickup";
        }
        ApiUtils.getRestaurantCheckoutList(MyApp.RESTAURANT_ID, type_name).getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                Type type = new TypeToken<List<DefaultInstructions>>() {
                }.getType();
                checkout_list.clear();
                checkout_list = new Gson().fromJson(response.toString(), type);
                setupDeliveryInstructions();
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        rvInstructions.setVisibility(View.GONE);
                    });
                }
            }
        });
    }

    /**
     * Decides the order type from restaurant flags and slots. The restaurant counts as closed when
     * its status is false, online ordering is "no", or both delivery and collection are "no".
     * Otherwise delivery wins when enabled with at least one slot, and collection is used only
     * when delivery is unavailable and collection has slots. With neither, orderType stays 0 and
     * the closed dialog appears after setup, leaving the screen when dismissed.
     */
    private void validateRestaurantOpeningAndClosing() {
        if (!restaurant.status
                || restaurant.online_order.equalsIgnoreCase("no")
                || (restaurant.restaurant_delivery.equalsIgnoreCase("no")
                && restaurant.restaurant_pickup.equalsIgnoreCase("no"))) {
            showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently closed", true);

            deliveryType(0); // disable
            pickupType(0); // disable
            orderType = 0;
            llDeliveryDate.setVisibility(View.GONE);

        } else {
            // restaurant is open
            if (restaurant.restaurant_delivery.equalsIgnoreCase("yes")
                    && isSlotsAvailable(restaurant.delivery)) {
                // Collection is disabled here when it is off or has no slots; otherwise it stays
                // enabled and the delivery click below restyles it as unselected. Example:
                // delivery and collection both "yes" with slots give orderType 1 and a selectable
                // collection tile.
                if (restaurant.restaurant_pickup.equalsIgnoreCase("no")
                        || !isSlotsAvailable(restaurant.pickup)) {
                    // disable pickup
                    pickupType(0);
                    llCustomPickup.setEnabled(false);
                }
                deliveryType(1);
                orderType = 1;
                llDeliveryDate.setVisibility(View.VISIBLE);
                String timeStamp = getFirstSlot(restaurant.delivery);
                tvDeliveryDate.setText(timeStamp);
                // performClick runs the same handler a tap would, so the slot label, voucher
                // revalidation and totals are set up exactly as after a manual choice.
                llTopCustomDelivery.performClick();
            } else {
                deliveryType(0); // disable delivery
                orderType = 0;
                // try to allow pickup instead
                if (restaurant.restaurant_pickup.equalsIgnoreCase("yes") && isSlotsAvailable(restaurant.pickup)) {
                    // allow pickup
                    pickupType(1);
                    String timeStamp = getFirstSlot(restaurant.pickup);
                    tvDeliveryDate.setText(timeStamp);
                    orderType = 2;
                    llDeliveryDate.setVisibility(View.VISIBLE);
                    llTopCustomPickup.performClick();
                } else {
                    pickupType(0);
                    orderType = 0;
                    // no time slot found for pickup either
                    llDeliveryDate.setVisibility(View.GONE);
                }
            }
        }

        // Runs for every outcome, so the address, cart list, payment method and tip row are set up
        // even when the restaurant turns out closed.
        continueSetupCheckoutScreen();

        if (orderType == 0) {
            // restaurant is closed
            showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently closed", true);
        }
    }

    /**
     * Slots are comma-separated strings per day; any non-empty day among today, tomorrow and the
     * day after counts as available.
     */
    private boolean isSlotsAvailable(TimeSlots slots) {
        if (!Validators.isNullOrEmpty(slots.today)) {
            return true;
        }
        if (!Validators.isNullOrEmpty(slots.tomorrow)) {
            return true;
        }
        if (!Validators.isNullOrEmpty(slots.dayaftertomorrow)) {
            return true;
        }
        return false;
    }

    /**
     * When finish is true, dismissing the dialog triggers the activity's back press and leaves
     * checkout.
     */
    private void showRestaurantIsClosed(String message, boolean finish) {
        RestaurantClosedDialogFragment dialogFragment = RestaurantClosedDialogFragment.getInstance(message);
        dialogFragment.show(getChildFragmentManager(), "restaurant_closed");
        dialogFragment.setDialogDismissListener(data -> {
            if (finish && getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Posts the remaining setup to the main thread: address and map, cart list and amounts (which
     * start their own worker thread), default payment method and tip row.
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
     * The tip row exists only for delivery at restaurants with driver tips, and hiding it resets
     * cartTip so the next total excludes any earlier tip. When shown, the radio matching the
     * current tip is checked; a changed check fires the rgTip listener and a recalculation.
     * Nothing happens until restaurant details have loaded.
     */
    private void updateTipLayoutVisibility() {
        if (restaurant != null) {
            if (orderType == 1 && restaurant.driver_tip) {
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
     * Type 0 disables the delivery tile. Type 1 selects it, sets orderType to 1 and loads delivery
     * instructions. Type 2 only restyles it as unselected without touching orderType. Every call
     * finishes by updating the tip row.
     */
    private void deliveryType(int type) {
        // 0 - disable, 1 - enable, 2 - unselect
        if (type == 0) {
            llCustomDelivery.setBackgroundResource(R.drawable.round_corner_left_radio_normal);
            ivCustomDelivery.setImageResource(R.drawable.icon_delivery);
            tvCustomDelivery.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tvCustomSubDelivery.setVisibility(View.VISIBLE);
            llCustomDelivery.setEnabled(false);
            llDeliveryInstructions.setVisibility(View.GONE);
            tvChangeAddress.setVisibility(View.GONE);
        }
        if (type == 1) {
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
        if (type == 2) {
            llCustomDelivery.setBackgroundResource(R.drawable.round_corner_left_radio_normal);
            ivCustomDelivery.setImageResource(R.drawable.icon_delivery);
            tvCustomDelivery.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tvCustomSubDelivery.setVisibility(View.GONE);
            llDeliveryInstructions.setVisibility(View.GONE);
        }
        updateTipLayoutVisibility();
    }

    /**
     * Type 1 selects collection, sets orderType to 2, hides the change-address link and loads
     * collection instructions. Delivery instructions are hidden by deliveryType(2) when the
     * collection handler runs.
     */
    private void pickupType(int type) {
        // 0 - disable, 1 - enable, 2 - unselect
        if (type == 0) {
            llCustomPickup.setBackgroundResource(R.drawable.round_corner_right_radio_normal);
            ivCustomPickup.setImageResource(R.drawable.icon_pickup);
            tvCustomPickup.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tvCustomSubPickup.setVisibility(View.VISIBLE);
            llCustomPickup.setEnabled(false);
        }
        if (type == 1) {
            llCustomPickup.setBackgroundResource(R.drawable.round_corner_right_radio_selected);
            ivCustomPickup.setImageResource(R.drawable.icon_pickup_white);
            tvCustomPickup.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tvCustomSubPickup.setVisibility(View.GONE);
            tvOrderDateLabel.setText("Collection date & time");
            tvChangeAddress.setVisibility(View.GONE);
            orderType = 2;
            fetchCheckoutList(2);
        }
        if (type == 2) {
            llCustomPickup.setBackgroundResource(R.drawable.round_corner_right_radio_normal);
            ivCustomPickup.setImageResource(R.drawable.icon_pickup);
            tvCustomPickup.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tvCustomSubPickup.setVisibility(View.GONE);
        }
        updateTipLayoutVisibility();
    }

    /**
     * Rebuilds the chip list from checkout_list and clears every selection. Items tagged for the
     * current order type are kept, "both" items are kept for either type, and the rest are
     * dropped. Example: orderType 2 with items tagged pickup, delivery and both keeps the pickup
     * and both items.
     */
    private void setupDeliveryInstructions() {
        selectedDeliveryInstructions.clear();
        defaultInstructions.clear();
        if (checkout_list != null) {
            if (checkout_list.size() > 0) {
                for (DefaultInstructions item : checkout_list) {
                    item.isSelected = false;
                    if (orderType == 2 && item.order_type.equalsIgnoreCase("pickup")) {
                        defaultInstructions.add(item);
                    } else if (orderType == 1 && item.order_type.equalsIgnoreCase("delivery")) {
                        defaultInstructions.add(item);
                    } else {
                        if (item.order_type.equalsIgnoreCase("both")) {
                            defaultInstructions.add(item);
                        }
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
    }

    /**
     * Picks the earliest usable slot, stores it in selectedTimeSlot and the delivery_* fields, and
     * returns the label. Slots are comma-separated "hh:mm a" strings. Today is tried first, then
     * tomorrow, then the day after; "Closed" is returned when none exists or the argument is null.
     */
    private String getFirstSlot(TimeSlots timeSlots) {
        if (timeSlots != null) {
            if (!Validators.isNullOrEmpty(timeSlots.today)) {
                String today = timeSlots.today;
                String[] todays = today.split(",");
                if (todays.length > 0) {
                    // Example: with "07:30 PM,08:00 PM" and the clock past half past seven, the
                    // first slot is already past and the label becomes "ASAP". With both still
                    // ahead, the loop ends without returning.
                    for (String time_single : todays) {
                        // a slot already earlier than the current time means the order is placed as soon as possible
                        Date slotDate = CommonFunctions.convertStringDateToDate(CommonFunctions.formatMili(System.currentTimeMillis(), "dd-MM-yyyy") + " " + time_single, "dd-MM-yyyy hh:mm a");
                        if (slotDate.before(new Date())) {
                            selectedTimeSlot = "ASAP";
                            // An ASAP slot object is built for the current order type with today's
                            // date and the current time, so ApplyOfferAsync and the slot sheet
                            // have a slot to use. The delivery_* fields are not changed on this
                            // path.
                            if (orderType == 1) {
                                deliveryTimeSlot = "ASAP";
                                selectedDeliveryTimeSlot = new TimeSlot();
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
                // today's time slot is open, select the first one
                selectedTimeSlot = todays[0];
                Calendar calendar = Calendar.getInstance();
                delivery_date = calendar.get(Calendar.DAY_OF_MONTH);
                delivery_month = calendar.get(Calendar.MONTH);
                delivery_month++;
                delivery_year = calendar.get(Calendar.YEAR);
                return String.format("Today: %s", CommonFunctions.formatDate(selectedTimeSlot, "hh:mm a", "HH:mm"));
            } else if (!Validators.isNullOrEmpty(timeSlots.tomorrow)) {
                String tomorrow = timeSlots.tomorrow;
                String[] tomorrows = tomorrow.split(",");
                // Only tomorrow's first slot is taken (the loop breaks after one element), and the
                // date moves forward one day.
                if (tomorrows.length > 0) {
                    for (String time_single : tomorrows) {
                        selectedTimeSlot = time_single; // select first time slot only
                        break;
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, 1);
                    delivery_date = calendar.get(Calendar.DAY_OF_MONTH);
                    delivery_month = calendar.get(Calendar.MONTH);
                    delivery_month++;
                    delivery_year = calendar.get(Calendar.YEAR);
                    return String.format("Tomorrow: %s", CommonFunctions.formatDate(selectedTimeSlot, "hh:mm a", "HH:mm"));
                }
            } else if (!Validators.isNullOrEmpty(timeSlots.dayaftertomorrow)) {
                String dayaftertomorrow = timeSlots.dayaftertomorrow;
                String[] dayaftertomorrows = dayaftertomorrow.split(",");
                if (dayaftertomorrows.length > 0) {
                    for (String time_single : dayaftertomorrows) {
                        selectedTimeSlot = time_single; // select first time slot only
                        break;
                    }
                    Calendar calendar = Calendar.getInstance();
                    // Two days ahead, the label shows the date as day/month/year, unpadded, before
                    // the 24-hour time.
                    calendar.add(Calendar.DATE, 2);
                    delivery_date = calendar.get(Calendar.DAY_OF_MONTH);
                    delivery_month = calendar.get(Calendar.MONTH);
                    delivery_month++;
                    delivery_year = calendar.get(Calendar.YEAR);
                    return String.format("%d/%d/%d: %s", delivery_date, delivery_month, delivery_year, CommonFunctions.formatDate(selectedTimeSlot, "hh:mm a", "HH:mm"));
                }
            }
        }
        return "Closed";
    }


    /**
     * Shows the saved default payment method only if the restaurant currently accepts it,
     * otherwise the select prompt. Wallet and credit defaults need wallet payment "yes", or
     * dine-in wallet "yes" while dineIn is set. Defaults of type cod, stripe or paypal need a
     * matching entry in payment_methods whose android_status, or dine-in status while dineIn is
     * set, is "y".
     */
    private void displayPaymentMethod() {
        paymentMethod = myApp.getMyPreferences().getDefaultPaymentMethod();
        if (paymentMethod != null) {
            boolean passed = false;
            if (!Validators.isNullOrEmpty(restaurant.wallet_payment)) {
                if (dineIn && restaurant.dinein_wallet_payment.equalsIgnoreCase("yes")) {
                    passed = true;
                }
                if (restaurant.wallet_payment.equalsIgnoreCase("yes")) {
                    passed = true;
                }
                // && binds tighter than ||, so this reads as passed with wallet, or passed with
                // credit.
                if (passed && paymentMethod.type.equalsIgnoreCase("wallet")
                        || (passed && paymentMethod.type.equalsIgnoreCase("credit"))) {
                    displayDefaultPayment();
                    return;
                }
                // The prompt is shown here, but the loop below can still replace it with the
                // default when a gateway entry matches.
                displaySelectPaymentMethod();
            }
            // check for other payment methods
            for (PaymentMethod item :
                    restaurant.payment_methods) {
                passed = false;
                if (item.payment_method_name.equalsIgnoreCase("cod")) {
                    if (dineIn && item.dinein_android_status.equalsIgnoreCase("y")) {
                        passed = true;
                    }
                    if (item.android_status.equalsIgnoreCase("y")) {
                        passed = true;
                    }
                    if (passed && paymentMethod.type.equalsIgnoreCase("cod")) {
                        displayDefaultPayment();
                        break;
                    } else {
                        displaySelectPaymentMethod();
                    }
                } else if (item.payment_method_name.equalsIgnoreCase("stripe")) {
                    if (dineIn && item.dinein_android_status.equalsIgnoreCase("y")) {
                        passed = true;
                    }
                    if (item.android_status.equalsIgnoreCase("y")) {
                        passed = true;
                    }
                    if (passed && paymentMethod.type.equalsIgnoreCase("stripe")) {
                        displayDefaultPayment();
                        break;
                    } else {
                        displaySelectPaymentMethod();
                    }
                } else if (item.payment_method_name.equalsIgnoreCase("paypal")) {
                    if (dineIn && item.dinein_android_status.equalsIgnoreCase("y")) {
                        passed = true;
                    }
                    if (item.android_status.equalsIgnoreCase("y")) {
                        passed = true;
                    }
                    if (passed && paymentMethod.type.equalsIgnoreCase("paypal")) {
                        displayDefaultPayment();
                        break;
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

    private void displayDefaultPayment() {
        ivPaymentMethod.setVisibility(View.VISIBLE);
        tvPaymentMethodName.setHint(null);
        // paymentMethodLogo returns -1 when there is no logo. The icon is then made INVISIBLE
        // rather than GONE, which keeps the row's layout.
        int paymentMethodRes = myApp.paymentMethodLogo(paymentMethod);
        if (paymentMethodRes != -1) {
            ivPaymentMethod.setImageResource(paymentMethodRes);
        } else {
            ivPaymentMethod.setVisibility(View.INVISIBLE);
        }
        tvPaymentMethodName.setText(paymentMethod.title);
    }

    /**
     * Reloads the cart from the database on a worker thread. An empty cart switches to the empty
     * layout. Otherwise feed is refilled with cart rows only, since free items and suggestions
     * come back with the next calculation, and the rows are sent through updateCartOnline.
     * fetchCartSummary then refreshes the subtotal and the calculation chain, and the adapter is
     * redrawn on the main thread.
     */
    private void updateCartAdapterAndAmount() {

        new Thread(() -> {
            feed.clear();
            cartItems.clear();
            cartItems.addAll(myApp.getAppDatabase().cartDao().getAll()); // 1st from db
            cartItemArrayList.clear();
            if (cartItems.size() == 0) {
                // cart empty
                showEmptyCartUi();
            } else {
                feed.addAll(cartItems);
                // update the online cart
                for (CartItem item : cartItems) {
                    UploadCartItems uploadCartItems = new UploadCartItems();
                    // For the online cart, a menu name and its add-on are joined by a comma:
                    // "Pizza" with add-on "Cheese" becomes "Pizza,Cheese". Without an add-on, the
                    // add-on value itself is kept.
                    if (!Validators.isNullOrEmpty(item.Addon_name)){
                        uploadCartItems.subaddons_name = item.menu_name +","+item.Addon_name;
                    }else {
                        uploadCartItems.subaddons_name = item.Addon_name;
                    }
                    uploadCartItems.menu_price = item.Menu_price;
                    uploadCartItems.menu_id = item.menu_id;
                    uploadCartItems.menu_name = item.menu_name;
                    uploadCartItems.quantity = item.quantity;
                    uploadCartItems.restaurant_id = item.res_id;
                    uploadCartItems.total_price = item.Total;
                    uploadCartItems.customer_id = loggedInUser.id;
                    cartItemArrayList.add(uploadCartItems);
                }
                CommonFunctions.updateCartOnline(String.valueOf(loggedInUser.id), new Gson().toJson(cartItemArrayList)); // update online cart
            }
            fetchCartSummary(); // this will update the UI amount
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    cartBasketItemsAdapter.notifyDataSetChanged();
                });
            }
        }).start();
    }

    /**
     * Builds the offer-check cart list from cartItems, with every number as a string. Here the
     * menu name and add-on are joined by a colon ("Pizza:Cheese"), and an item without an add-on
     * sends just its menu name.
     */
    private void setUpCartArray() {
        CartArraylist.clear();
        for (CartItem item : cartItems) {
            Cart cart = new Cart();
            if (!Validators.isNullOrEmpty(item.Addon_name)){
                cart.subaddons_name = item.menu_name +":"+item.Addon_name;
            }else {
                cart.subaddons_name = item.menu_name;
            }
            cart.menu_price = String.valueOf(item.Menu_price);
            cart.menu_id = String.valueOf(item.menu_id);
            cart.menu_name = item.menu_name;
            cart.quantity = String.valueOf(item.quantity);
            cart.restaurant_id = String.valueOf(item.res_id);
            cart.total_price = String.valueOf(item.Total);
            CartArraylist.add(cart);
        }
    }

    /**
     * Shows the address block and moves the map marker. Without a deliverable address, the saved
     * default address is adopted when present; with a postcode, the marker goes to the postcode
     * coordinates, and the postcode street is shown when no address exists. With a deliverable
     * address, its own coordinates are used and cartCalculations reruns so the delivery fee
     * follows the address.
     */
    private void updateAddress() {
        if (deliverableAddress == null) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    tvAddressUsername.setText(loggedInUser.first_name + " " + loggedInUser.last_name);
                    if (defaultPostCode != null) {
                        if (defaultAddress != null) {
                            deliverableAddress = defaultAddress;
                            tvAddress.setText(defaultAddress.flat_no + ", " + defaultAddress.address);
                            tvZipcode.setText(defaultAddress.zipcode);
                        } else {
                            tvAddress.setText(defaultPostCode.street);
                            tvZipcode.setText(defaultPostCode.post_code);
                        }
                        llAddress.setVisibility(View.VISIBLE);
                        if (userMap != null) {
                            LatLng latLng = new LatLng(
                                    Double.parseDouble(defaultPostCode.latitude),
                                    Double.parseDouble(defaultPostCode.longitude)
                            );
                            // The marker is created once and moved afterwards, so repeated address
                            // changes move one marker instead of adding new ones.
                            if (userMarker == null) {
                                markerOptions = new MarkerOptions().position(latLng).title(defaultPostCode.street + ", " + defaultPostCode.post_code);
                                userMarker = userMap.addMarker(markerOptions);
                            } else {
                                userMarker.setPosition(latLng);
                            }
                            userMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        }
                    } else {
                        // check if user has address
                        if (defaultAddress != null) {
                            tvAddress.setText(defaultAddress.flat_no + ", " + defaultAddress.address);
                            tvZipcode.setText(defaultAddress.zipcode);
                            llAddress.setVisibility(View.VISIBLE);
                            deliverableAddress = defaultAddress;
                        } else {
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
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    tvAddressUsername.setText(loggedInUser.first_name + " " + loggedInUser.last_name);
                    tvAddress.setText(deliverableAddress.flat_no + ", " + deliverableAddress.address);
                    tvZipcode.setText(deliverableAddress.zipcode);
                    if (userMap != null) {
                        LatLng latLng = new LatLng(
                                Double.parseDouble(deliverableAddress.latitude),
                                Double.parseDouble(deliverableAddress.longitude)
                        );
                        if (userMarker == null) {
                            markerOptions = new MarkerOptions()
                                    .position(latLng)
                                    .title(deliverableAddress.flat_no + ", " + deliverableAddress.address);
                            userMarker = userMap.addMarker(markerOptions);
                        } else {
                            userMarker.setPosition(latLng);
                        }
                        userMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    }
                    cartCalculations();
                    pbAddress.setVisibility(View.GONE);
                    llAddress.setVisibility(View.VISIBLE);
                    tvNotDeliverable.setVisibility(View.GONE);
                });
            }
        }
    }

    private DialogDismissListener deliverableAddressSelectListener = data -> {
        if (data instanceof Address) {
            defaultAddress = deliverableAddress = (Address) data;
            updateAddress();
            if (isValidOrder()) {
                createOrder();
            }
        }
    };

    /**
     * Opens the address picker for this restaurant. A picked address becomes both the default and
     * the deliverable address. When the dialog was forced (not cancelable), the order continues
     * through isValidOrder and createOrder.
     */
    private void openDeliveryAddressDialog(boolean cancelable) {
        DeliverableChangeAddressDialog dialog = DeliverableChangeAddressDialog.getInstance(String.valueOf(res_id));
        dialog.show(getChildFragmentManager(), "dialog");
        dialog.setCancelable(cancelable);
        dialog.setDialogDismissListener(data -> {
            if (data instanceof Address) {
                defaultAddress = deliverableAddress = (Address) data;
                updateAddress();
                // a forced selection continues with the order
                if (!cancelable && isValidOrder()) {
                    createOrder();
                }
            }
        });
    }

    /**
     * Packs every figure of the order into a bundle and opens the payment screen. It reads
     * offerCheckOrder.order_point, so it runs only after createOrder has found the offer-check
     * result. The order_total extra comes from getCartTotal and includes charity;
     * order_grand_total leaves it out.
     */
    private void selectPaymentMethod() {
        Bundle bundle = new Bundle();
        bundle.putString("restaurant", new Gson().toJson(restaurant));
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
        // Destination fields come from deliverableAddress for delivery or whenever an address was
        // chosen; collection without one sends empty strings.
        if (deliverableAddress != null || orderType == 1) {
            bundle.putString("destination_latitude", deliverableAddress.latitude);
            bundle.putString("destination_longitude", deliverableAddress.longitude);
            bundle.putString("flat_no", deliverableAddress.flat_no);
            bundle.putString("address", deliverableAddress.address);
        } else {
            bundle.putString("destination_latitude", "");
            bundle.putString("destination_longitude", "");
            bundle.putString("flat_no", "");
            bundle.putString("address", "");
        }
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

        // An ASAP slot is sent as "Now" with the current clock time; any other slot is sent as
        // "Later" with the slot string.
        if (selectedTimeSlot.equalsIgnoreCase("asap")) {
            bundle.putString("assoonas", "Now");
            bundle.putString("delivery_time", CommonFunctions.formatMili(System.currentTimeMillis(), "hh:mm a"));
        } else {
            bundle.putString("assoonas", "Later");
            bundle.putString("delivery_time", selectedTimeSlot);
        }

        // COLLECT ALL SELECTED INSTRUCTIONS
        StringBuilder stringBuilder = new StringBuilder();
        // Each selected chip message is followed by ", ". Example: typed text "Ring twice" with
        // chip "Leave at door" gives "Ring twice, Leave at door, "; with no typed text, only the
        // chip part is sent.
        if (selectedDeliveryInstructions.size() > 0) {
            for (DefaultInstructions defaultInstructions : selectedDeliveryInstructions) {
                if (defaultInstructions.isSelected) {
                    stringBuilder.append(defaultInstructions.message).append(", ");
                }
            }
        }

        if (etOrderInstruction.getText().toString().isEmpty()) {
            bundle.putString("order_description", stringBuilder.toString());
        } else {
            bundle.putString("order_description", etOrderInstruction.getText().toString() + ", " + stringBuilder.toString());
        }
        // Joined unpadded in year-month-day order from the 1-based month.
        bundle.putString("delivery_date", String.format("%d-%d-%d", delivery_year, delivery_month, delivery_date));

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
        // voucher_amount is the money discount; voucher_percentage carries the voucher value for
        // percentage vouchers and "0" otherwise.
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

        bundle.putString("order_point", MyApp.df.format(offerCheckOrder.order_point));

        // Reward fields are sent only while the redeem box is checked and rewards are still
        // loaded. Otherwise reward_used is "N" and the rest are empty.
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

        // order_grand_total excludes charity, which is sent separately. Example: a total of 21.50
        // that includes 0.50 charity sends 21.00 as grand total and 0.50 as charity_amount.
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

        // add all cart items
        cartArray.clear();
        // Built from feed, so zero-priced offer rows are included with the real items while
        // suggested Menu rows are skipped. Here subaddons_name is the plain add-on name, and the
        // item instruction goes into menu_description.
        if (feed.size() > 0) {
            for (Object data : feed) {
                if (data instanceof CartItem) {
                    CartItem item = ((CartItem) data);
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

        startActivity(new Intent(getActivity(), TransportActivity.class)
                .putExtra("destination", "payment_method")
                .putExtra("name", "Payment")
                .putExtra("order_total", getCartTotal())
                .putExtra("split", split)
                .putExtras(bundle)
        );
    }

    /**
     * Receives the method chosen on the payment screen as JSON. "paypal" and "stripe" choices
     * below the restaurant's minimum for that method are rejected with a message. Example: a
     * paypal minimum of 10 with a subtotal of 8 clears the method. If moveToNext was set and the
     * order still validates, the order continues; the flag is cleared at the end in every case.
     */
    BroadcastReceiver selectedPaymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("selected_method");
            paymentMethod = new Gson().fromJson(data, PaymentMethod.class);
            if (paymentMethod != null) {
                if (paymentMethod.type.equalsIgnoreCase("paypal") && (restaurant.paypal_minimum_order > cartSubtotal)) {
                    ToastUtils.makeSnackToast(getActivity(), "Paypal minimum order value is " + myApp.getCurrencySymbol() + MyApp.df.format(restaurant.paypal_minimum_order));
                    paymentMethod = null;
                    moveToNext = false;
                }
                if (paymentMethod != null && paymentMethod.type.equalsIgnoreCase("stripe") && (restaurant.card_minimum_order > cartSubtotal)) {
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
     * Tip dialog built from the shared fund layout. Confirm accepts any parsed amount above 0,
     * stores it as the custom tip, labels and checks the custom radio (which fires the rgTip
     * listener), and recalculates. Cancel re-checks the radio matching the current tip, so the
     * edit option does not stay selected.
     */
    private void showEditTip() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = inflater.inflate(R.layout.dialog_edit_fund, null);

        TextView tvHeading = dialogView.findViewById(R.id.tvHeading);
        TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
        TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
        TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);
        EditText etFundAmount = dialogView.findViewById(R.id.etFundAmount);
        tvHeading.setText("Leave a tip");
        tvInfo.setVisibility(View.VISIBLE);
        etFundAmount.setHint("Enter tip amount");
        etFundAmount.addTextChangedListener(new MoneyTextWatcher(etFundAmount));

        if (customTipAmount > 0) {
            etFundAmount.setText(MyApp.df.format(customTipAmount));
            etFundAmount.setSelection(etFundAmount.getText().toString().length());
        }

        tvConfirm.setOnClickListener(v -> {
            if (!etFundAmount.getText().toString().isEmpty() && Float.parseFloat(etFundAmount.getText().toString()) > 0) {
                CommonFunctions.hideKeyboard(getActivity(), etFundAmount);
                customTipAmount = Float.parseFloat(etFundAmount.getText().toString());
                cartTip = customTipAmount;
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
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called when the add-on sheet closes; the whole cart is reloaded because the sheet may have
     * added a row.
     */
    private DialogDismissListener addItemCartDialogListener = data -> {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                updateCartAdapterAndAmount();
            });
        }
    };

    /**
     * Adds a suggested item without options on a worker thread. The first variant identifies the
     * cart row and sets the price, and items with no variants are not added. The price is the
     * original minus the product percentage. Example: original 10 at 20% gives 8, so a new row has
     * Total 8, and a second add raises it to quantity 2 and Total 16.
     */
    private void addItemToCart(Menu item, int position) {
        new Thread(() -> {

            String variant_name = null;
            if (item.variants != null) {
                if (item.variants.size() > 0) {
                    Variant variant = item.variants.get(0);
                    variant_name = variant.sub_name;
                }
            }
            CartItem cartMenuItem = myApp.getAppDatabase().cartDao().getCartMenuItem(item.id, variant_name);
            if (cartMenuItem == null) {
                cartMenuItem = new CartItem();
                if (item.variants != null) {
                    if (item.variants.size() > 0) {
                        Variant variant = item.variants.get(0);
                        cartMenuItem.quantity = 1;
                        float discount = variant.orginal_price * item.getProductPercentage() / 100;
                        cartMenuItem.Menu_price = variant.orginal_price - discount;
                        cartMenuItem.menu_id = variant.menu_id;
                        cartMenuItem.id = variant.id;
                        cartMenuItem.menu_name = item.menu_name;
                        cartMenuItem.menu_size = item.menu_name.equalsIgnoreCase(variant.sub_name) ? "" : variant.sub_name;
                        cartMenuItem.res_id = item.restaurant_id;
                        cartMenuItem.menu_type = item.menu_type;
                        cartMenuItem.Addon_name = "";
                        cartMenuItem.Addon_price = 0;
                        cartMenuItem.Total = cartMenuItem.quantity * ((cartMenuItem.Menu_price + cartMenuItem.Addon_price));
                        // A new row needs the full reload so it enters feed; an existing row only
                        // gets the summary refresh below.
                        myApp.getAppDatabase().cartDao().insertAll(cartMenuItem);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> updateCartAdapterAndAmount());
                        }
                    }
                }
            } else {
                // increment quantity
                if (item.variants != null) {
                    if (item.variants.size() > 0) {
                        Variant variant = item.variants.get(0);
                        cartMenuItem.quantity++;
                        cartMenuItem.Menu_price = variant.orginal_price - variant.orginal_price * item.getProductPercentage() / 100;
                        cartMenuItem.Total = cartMenuItem.quantity * ((cartMenuItem.Menu_price + cartMenuItem.Addon_price));
                        myApp.getAppDatabase().cartDao().update(cartMenuItem);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> fetchCartSummary());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Raises a row's quantity after confirming it still exists in the database. The adapter's own
     * CartItem object is changed and written back. Example: quantity 2 at price 5 with add-on 1.5
     * becomes 3 with Total 19.5. A row already gone is removed from the list, and an emptied list
     * shows the empty cart. The closing summary refresh re-triggers the calculation chain.
     */
    private void incrementQuantity(int position, Object data) {
        CartItem selectedItem = (CartItem) data;
        new Thread(() -> {
            // fetch from db
            CartItem cartItem = MyApp.getInstance().getAppDatabase().cartDao().getCartItem(selectedItem.cartItemId);
            boolean removed = false;
            if (cartItem == null) {
                // seems it has been removed
                // just update the UI
                removed = true;
                ToastUtils.makeSnackToast(getActivity(), "Item already removed");
            } else {
                // increment quantity
                selectedItem.quantity++;
                selectedItem.Total = selectedItem.quantity * ((selectedItem.Menu_price + selectedItem.Addon_price));
                MyApp.getInstance().getAppDatabase().cartDao().update(selectedItem);
                removed = false;
            }
            // update the UI
            boolean finalRemoved = removed;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (finalRemoved) {
                        feed.remove(position);
                        cartBasketItemsAdapter.notifyItemRemoved(position);
                        // check if item count empty
                        if (feed.size() == 0) {
                            ToastUtils.makeSnackToast(getActivity(), "Cart is empty");
                            showEmptyCartUi();
                        }
                    } else {
                        // update the quantity at given position
                        new UploadOrderAsync(() -> {
                            cartBasketItemsAdapter.notifyDataSetChanged();
                            return null;
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
            fetchCartSummary();
        }).start();
    }

    /**
     * Lowers a row's quantity, or deletes it when the quantity is 1 or less. Example: quantity 3
     * at price 5 with no add-on becomes 2 with Total 10. A deletion reloads the whole cart; a
     * decrement redraws at once, syncs the online cart, then refreshes the summary.
     */
    private void decrementQuantity(int position, Object data) {
        CartItem selectedItem = (CartItem) data;
        new Thread(() -> {
            // fetch from db
            CartItem cartItem = MyApp.getInstance().getAppDatabase().cartDao().getCartItem(selectedItem.cartItemId);
            boolean removed = false;
            if (cartItem == null) {
                // seems it has been removed
                // just update the UI
                removed = true;
                ToastUtils.makeSnackToast(getActivity(), "Item already removed");
            } else {
                if (selectedItem.quantity <= 1) {
                    // remove the item from cart
                    MyApp.getInstance().getAppDatabase().cartDao().delete(selectedItem);
                    removed = true;
                    ToastUtils.makeSnackToast(getActivity(), "Item removed");
                } else {
                     // decrement the quantity
                    selectedItem.quantity--;
                    selectedItem.Total = selectedItem.quantity * ((selectedItem.Menu_price + selectedItem.Addon_price));
                    MyApp.getInstance().getAppDatabase().cartDao().update(selectedItem);
                    removed = false;
                }
            }

            // update the UI
            boolean finalRemoved = removed;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (finalRemoved) {
                        updateCartAdapterAndAmount();
                    } else {
                        // update the quantity at given position
                        cartBasketItemsAdapter.notifyDataSetChanged();
                        // update the online cart
                        new UploadOrderAsync(() -> {
                            fetchCartSummary();
                            return null;
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
        }).start();
    }

    /**
     * Checks the typed code with the server for the current order type; any type other than
     * delivery is sent as "pickup". Success stores the voucher and validates it with messages
     * shown. Failure shows the message field of a JSON error body when there is one. Both paths
     * clear the field and close the progress dialog.
     */
    private void applyPromocode() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                progressDialog.show();
                CommonFunctions.hideKeyboard(getActivity(), etPromocode);
            });
        }
        // check if voucher is valid and applicable
        ApiUtils.applyPromoCode(orderType == 1 ? "delivery" : "pickup", String.valueOf(res_id), etPromocode.getText().toString())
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
                    public void onError(ANError anError) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                                etPromocode.setText("");
                            });
                        }
                        anError.printStackTrace();
                        try {
                            try {
                                JSONObject errorObject = new JSONObject(anError.getErrorBody());
                                String message = errorObject.getString("message");
                                ToastUtils.makeSnackToast(getActivity(), message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Re-checks appliedVoucher against the current order type and subtotal and sets the discount.
     * With expand false it runs without messages, which is how every subtotal or type change
     * re-prices an applied voucher. Vouchers and automatic offers exclude each other: while
     * voucherApplied is true, cartCalculations removes offers.
     */
    private void validateVoucher(boolean expand) {
        freeDelivery = false;
        if (appliedVoucher != null) {
            voucherDiscount = 0;
            String message = "Promo code applied successfully";
            // A free-delivery voucher on a non-delivery order returns early with a message. The
            // voucher and its flags stay as they were, and no recalculation runs.
            if (orderType != 1) {
                if (appliedVoucher.offer_mode.equalsIgnoreCase("free_delivery")) {
                    ToastUtils.makeSnackToast(getActivity(), "Promo code is not applicable with free delivery");
                    return;
                }
            }
            // A voucher missing any of its delivery, pickup or dine-in type strings gets no
            // discount (voucherDiscount stays 0 from above) and an empty message, and no
            // recalculation runs here.
            if (Validators.isNullOrEmpty(appliedVoucher.delivery_type) || Validators.isNullOrEmpty(appliedVoucher.pickup_type) || Validators.isNullOrEmpty(appliedVoucher.dinein_type)) {
                message = "";
            } else if (appliedVoucher.minimum_value <= cartSubtotal) {
                // minimum condition passed
                // check for offer
                if (appliedVoucher.offer_mode.equalsIgnoreCase("price")) {
                    // valid price offer add to charges
                    voucherApplied = true;
                    // A type flag counts as set when it equals "true" or "1", ignoring case. A
                    // voucher set for both types always gives its value; otherwise its delivery
                    // flag must match a delivery order or its pickup flag a collection order. For
                    // price vouchers the value is a money amount.
                    if ((appliedVoucher.delivery_type.equalsIgnoreCase("true") || appliedVoucher.delivery_type.equalsIgnoreCase("1"))
                            && (appliedVoucher.pickup_type.equalsIgnoreCase("true") || appliedVoucher.pickup_type.equalsIgnoreCase("1"))) {
                        // voucher applicable for delivery and pickup
                        voucherDiscount = appliedVoucher.offer_value;
                    } else if ((appliedVoucher.pickup_type.equalsIgnoreCase("true") && appliedVoucher.pickup_type.equalsIgnoreCase("1")) ||
                            ((appliedVoucher.delivery_type.equalsIgnoreCase("true") || appliedVoucher.delivery_type.equalsIgnoreCase("1"))
                                    && orderType == 1)) {
                        // voucher applicable for delivery and order type is delivery
                        voucherDiscount = appliedVoucher.offer_value;
                    } else if ((appliedVoucher.delivery_type.equalsIgnoreCase("true") && appliedVoucher.delivery_type.equalsIgnoreCase("1")) ||
                            ((appliedVoucher.pickup_type.equalsIgnoreCase("true") || appliedVoucher.pickup_type.equalsIgnoreCase("1"))
                                    && orderType == 2)
                    ) {
                        // voucher applicable for pickup and order type is pickup
                        voucherDiscount = appliedVoucher.offer_value;
                    } else {
                        // voucher not applicable for the selected order type
                        voucherDiscount = 0;
                        voucherApplied = false;
                        appliedVoucher = null;
                        message = "Promo code is not applicable";
                    }
                    cartCalculations();
                } else if (appliedVoucher.offer_mode.equalsIgnoreCase("percentage")) {
                    // valid percentage offer add to charges
                    voucherApplied = true;
                    // Percentage vouchers follow the same type rules and take that share of the
                    // subtotal at this moment. Example: value 10 on a subtotal of 25 gives 2.5.
                    if ((appliedVoucher.delivery_type.equalsIgnoreCase("true") || appliedVoucher.delivery_type.equalsIgnoreCase("1"))
                            && (appliedVoucher.pickup_type.equalsIgnoreCase("true") || appliedVoucher.pickup_type.equalsIgnoreCase("1"))) {
                        // voucher applicable for delivery and pickup
                        voucherDiscount = (cartSubtotal * (appliedVoucher.offer_value / 100));
                    } else if ((appliedVoucher.pickup_type.equalsIgnoreCase("true") && appliedVoucher.pickup_type.equalsIgnoreCase("1")) ||
                            ((appliedVoucher.delivery_type.equalsIgnoreCase("true") || appliedVoucher.delivery_type.equalsIgnoreCase("1"))
                                    && orderType == 1)) {
                        // voucher applicable for delivery and order type is delivery
                        voucherDiscount = (cartSubtotal * (appliedVoucher.offer_value / 100));
                    } else if ((appliedVoucher.delivery_type.equalsIgnoreCase("true") && appliedVoucher.delivery_type.equalsIgnoreCase("1")) ||
                            ((appliedVoucher.pickup_type.equalsIgnoreCase("true") || appliedVoucher.pickup_type.equalsIgnoreCase("1"))
                                    && orderType == 2)
                    ) {
                        // voucher applicable for pickup and order type is pickup
                        voucherDiscount = (cartSubtotal * (appliedVoucher.offer_value / 100));
                    } else {
                        voucherDiscount = 0;
                        voucherApplied = false;
                        appliedVoucher = null;
                        message = "Promo code is not applicable";
                    }
                    cartCalculations();
                } else if (appliedVoucher.offer_mode.equalsIgnoreCase("free_delivery")) {
                    // valid free delivery offer
                    voucherDiscount = 0;
                    // Free delivery gives no money discount; it zeroes the fee and sets
                    // freeDelivery so cartCalculations keeps the fee at 0.
                    cartDeliveryFee = 0;
                    voucherApplied = true;
                    freeDelivery = true;
                    cartCalculations();
                } else {
                    message = "";
                }
            } else {
                // minimum condition not passed
                message = "Minimum order value is " + currency + appliedVoucher.minimum_value;
                // Below the minimum, the voucher is dropped and the totals recalculated; the
                // message shows the minimum with the currency symbol.
                appliedVoucher = null;
                voucherApplied = false;
                cartCalculations();
            }
            // Messages are shown only when expand is true; an empty message still reaches the
            // toast call.
            if (expand) {
                ToastUtils.makeSnackToast(getActivity(), message);
            }
        } else {
            // voucher not applied
            voucherApplied = false;
            voucherDiscount = 0;
            cartCalculations();
        }
    }

    /**
     * Removes the suggestion header and suggested Menu rows from feed, leaving cart and offer
     * rows.
     */
    private void removeSuggestedMenuItems() {
        suggestedMenuItems.clear();
        // remove previous suggestedItems
        Iterator iterator1 = feed.iterator();
        while (iterator1.hasNext()) {
            Object item = iterator1.next();
            if (item instanceof Header) {
                iterator1.remove();
            }
            if (item instanceof Menu) {
                iterator1.remove();
            }
        }
    }

    /**
     * Runs after every recalculation. Old suggestions are removed at once, and candidates are
     * checked against the database cart count on a worker thread. The header and items are
     * appended on the main thread after removing suggestions again, so overlapping runs do not
     * leave duplicates.
     */
    private void showSuggestions() {
        if (restaurant_menu != null) {
            // show the menu items where item flag is_suggest = 1
            removeSuggestedMenuItems();
            // find from suggested items
            new Thread(() -> {
                ArrayList<Menu> suggestions = new ArrayList<>();
                for (Menu item : restaurant_menu) {
                    if (item.is_suggest == 1
                            && myApp.getAppDatabase().cartDao().getMenuItemCartCounts(item.id) == 0) {
                        // item is not in cart
                        suggestions.add(item);
                    }
                }
                if (suggestions.size() > 0) {
                    ArrayList<Object> data = new ArrayList<>();
                    data.add(new Header());
                    data.addAll(suggestions);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            removeSuggestedMenuItems();
                            suggestedMenuItems.addAll(suggestions);
                            this.feed.addAll(data);
                            cartBasketItemsAdapter.notifyDataSetChanged();
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Rewards are used only when both the user's saved reward settings and the restaurant have
     * reward_option "yes". In that case the redeem box recalculates on each change and the offer
     * check starts; its success leads through getRewards and applyRewards to validateVoucher.
     * Otherwise the reward rows are hidden and the voucher is revalidated directly. Here it runs
     * on fetchCartSummary's worker thread, and cartCalculations posts its view changes through
     * runOnUiThread.
     */
    private void checkAndGetRewards() {
        if (myApp.getMyPreferences().getRewardPoint() != null &&
                myApp.getMyPreferences().getRewardPoint().reward_option.equalsIgnoreCase("yes")) {
            if (restaurant != null && restaurant.reward_option.equalsIgnoreCase("yes") ) {
                cbRedeem.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    cartCalculations();
                });
                getOfferCheck(false);
                return;
            }
        }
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

    /**
     * Fetches reward settings; isRewardsLoading blocks order placement until a callback runs.
     * Success parses the settings and applies them. Failure clears rewards and hides the redeem
     * row. Both callbacks close the progress dialog and the redeem animation.
     */
    private void getRewards() {
        isRewardsLoading = true;
        AndroidNetworking.get(ApiEndPoints.get_rewards)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null && progressDialog != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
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
                            getActivity().runOnUiThread(() -> animationRedeemLoading.setVisibility(View.GONE));
                        }
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                    }
                });
    }
    /**
     * Decides whether redeeming can be offered, after showing the points to be earned and checking
     * the reward minimum order. Percentage rewards (value_type 1) need a positive percentage, user
     * points at least the server's rewardPoint, and a positive rewardPoint. Point rewards need
     * user points strictly above rewardPoint, and rewardPoint positive and below the subtotal.
     * Example: rewardPoint 3, subtotal 20 and 50 user points, with a positive reward setting and
     * minimum at most 20, offer 3 off. Every path ends by revalidating the voucher.
     */
    private void applyRewards() {
        if (appliedRewards != null) {
            if (offerCheckOrder.order_point > 0) {
                llEarn.setVisibility(View.VISIBLE);
                tvEarn.setText(String.format("You will earn %s points", MyApp.df.format(offerCheckOrder.order_point)));
            } else {
                llEarn.setVisibility(View.GONE);
            }
            cartEarn = offerCheckOrder.order_point;
            if (appliedRewards.minimum_order > cartSubtotal) {
                // amount condition not matched
                appliedRewards = null;
                cartRedeem = 0;
                cbRedeem.setChecked(false);
                llRedeem.setVisibility(View.GONE);
            } else {
                // minimum amount condition matched
                if (appliedRewards.value_type == 1) {
                    // check for reward percentage
                    if (appliedRewards.reward_percentage > 0) {
                        if (myApp.getMyPreferences().getLoggedInUserDetails().total_earn_point >= offerCheckOrder.rewardPoint) {
                            // points condition matched
                            if (cartSubtotal >= appliedRewards.minimum_order && offerCheckOrder.rewardPoint > 0) {
                                cartRedeem = offerCheckOrder.rewardPoint;
                                // The discount counts only while the box is checked; the redeem
                                // row shows the available amount either way.
                                if (cbRedeem.isChecked() && appliedRewards != null) {
                                    cartRewardDiscount = cartRedeem;
                                } else {
                                    cartRewardDiscount = 0;
                                }
                                if (cartRewardDiscount > 0) tvRewardDiscount.setText("-" + currency + MyApp.df.format(cartRewardDiscount));
                                else tvRewardDiscount.setText(currency + MyApp.df.format(cartRewardDiscount));

                                llRedeem.setVisibility(View.VISIBLE);
                                tvRedeemPoints.setText(myApp.getCurrencySymbol() + MyApp.df.format(cartRedeem));
                                cbRedeem.setText(String.format("Redeem amount (%s%%)", new DecimalFormat("#.##").format(offerCheckOrder.rewardPercentage)));
                            } else {
                                llRedeem.setVisibility(View.GONE);
                                cbRedeem.setChecked(false);
                            }
                        } else {
                            llRedeem.setVisibility(View.GONE);
                            cbRedeem.setChecked(false);
                        }
                    } else {
                        llRedeem.setVisibility(View.GONE);
                        cbRedeem.setChecked(false);
                    }
                } else {
                    // check for reward point
                    if (appliedRewards.reward_point > 0) {
                        if (myApp.getMyPreferences().getLoggedInUserDetails().total_earn_point > offerCheckOrder.rewardPoint) {
                            // points condition matched
                            if (offerCheckOrder.rewardPoint < cartSubtotal && offerCheckOrder.rewardPoint > 0) {
                                cartRedeem = offerCheckOrder.rewardPoint;
                                if (cbRedeem.isChecked() && appliedRewards != null) {
                                    cartRewardDiscount = cartRedeem;
                                } else {
                                    cartRewardDiscount = 0;
                                }
                                if (cartRewardDiscount > 0) tvRewardDiscount.setText("-" + currency + MyApp.df.format(cartRewardDiscount));
                                else tvRewardDiscount.setText(currency + MyApp.df.format(cartRewardDiscount));
                                llRedeem.setVisibility(View.VISIBLE);
                                tvRedeemPoints.setText(myApp.getCurrencySymbol() + MyApp.df.format(cartRedeem));
                                cbRedeem.setText("Redeem amount");
                            } else {
                                llRedeem.setVisibility(View.GONE);
                                cbRedeem.setChecked(false);

                            }
                        } else {
                            llRedeem.setVisibility(View.GONE);
                            cbRedeem.setChecked(false);
                        }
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
        validateVoucher(false);
    }

    /**
     * Recomputes service and delivery fees for the order type, then, once the menu has loaded,
     * prices the discounts. Service charge type 0 is a percentage of the subtotal (5 on 40 gives
     * 2.0); any other type is a flat fee. Delivery uses the deliverable address's charge unless
     * free delivery applies. Collection has no delivery fee and toggles the service row. With
     * orderType 0, fees keep their previous values.
     */
    private void cartCalculations() {
        if (orderType == 1) {
            // service charge on delivery
            if (restaurant.servicecharge_delivery) {
                if (restaurant.service_charge_type == 0) {
                    // percentage
                    cartServiceFee = cartSubtotal * (restaurant.service_charge / 100);
                } else {
                    // flat
                    cartServiceFee = restaurant.service_charge;
                }
            } else {
                // no service charges
                cartServiceFee = 0;
            }
            if (!freeDelivery) {
                if (deliverableAddress != null && deliverableAddress.deliveryCharge > 0) {
                    cartDeliveryFee = deliverableAddress.deliveryCharge;
                } else {
                    cartDeliveryFee = 0;
                }
            } else {
                cartDeliveryFee = 0;
            }
        } else {
            if (orderType == 2) {
                if (restaurant.servicecharge_picked) {
                    // service charge on pickup
                    if (restaurant.service_charge_type == 0) {
                        // percentage
                        cartServiceFee = cartSubtotal * (restaurant.service_charge / 100);
                    } else {
                        // flat
                        cartServiceFee = restaurant.service_charge;
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            llServiceCharge.setVisibility(View.VISIBLE);
                        });
                    }
                } else {
                    // no service charges
                    cartServiceFee = 0;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            llServiceCharge.setVisibility(View.GONE);
                        });
                    }
                }
                cartDeliveryFee = 0;
            }
        }


        // update rest of things all
        if (restaurant_menu != null) {
            if (restaurant_menu.size() > 0) {
                // Without a voucher, the offer engine runs. It is started from the main thread,
                // where an AsyncTask is created and executed, and its callback appends the new
                // free items to feed before showing totals.
                if (!voucherApplied) {
                    // show checkout with updated details
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {

                            new ApplyOfferAsync(() -> {
                                feed.addAll(freeItems);
                                cartBasketItemsAdapter.notifyDataSetChanged();
                                showCalculatedAmountsAndMoveNext();
                                return null;
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        });
                    }
                } else {
                    // With a voucher, automatic offers are cleared: free rows are removed,
                    // cartOffer becomes 0, the claim row is hidden, and the totals are shown.
                    offerApplied = true;
                    multiplePriceOfferApplied = true;
                    multiplPriceOfferApplicable = false;
                    new RemoveFreeItemAsync(() -> {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                llSelectProducts.setVisibility(View.GONE);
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
    }

    /**
     * Turns fees and discounts into the displayed totals. The discount is voucher plus offer, and
     * only delivery adds the tip and delivery fee. Example: subtotal 20, tip 1, delivery 2.5,
     * service 1, discount 3, no reward and charity 0.5 give 22.0; the same values for collection
     * give 18.5. A wallet or credit method is dropped when the wallet balance is below the total.
     */
    private void showCalculatedAmountsAndMoveNext() {
        showSuggestions();
        if (cbRedeem.isChecked() && appliedRewards != null) {
            cartRewardDiscount = cartRedeem;
        } else {
            cartRewardDiscount = 0;
        }
        // Discount = offer discount + voucher discount
        if (voucherDiscount > 0 || cartOffer > 0) {
            // there is some discount
            cartDiscount = voucherDiscount + cartOffer; // add promo code discount with cart offer
        } else {
            cartDiscount = 0;
        }
        if (orderType == 1) {
            cartTotal = cartSubtotal + cartTip + cartDeliveryFee + cartServiceFee - cartDiscount - cartRewardDiscount + cartCharity;
        } else {
            cartTotal = cartSubtotal + cartServiceFee - cartDiscount - cartRewardDiscount + cartCharity;
        }
        if (loggedInUser.wallet_amount < cartTotal) {
            // check for payment method
            if (paymentMethod != null) {
                if (paymentMethod.type.equalsIgnoreCase("credit")
                        || paymentMethod.type.equalsIgnoreCase("wallet")) {
                    paymentMethod = null;
                }
            }
        }
        // Continues into the order when a pending action asked for it and the order now validates.
        if (moveToNext) {
            if (isValidOrder()) {
                moveToNext = false;
                createOrder();
            }
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                /*
                SUBTOTAL
                 */
                tvSubtotal.setText(currency + MyApp.df.format(cartSubtotal));
                /*
                SERVICE FEE
                 */
                tvServiceFee.setText(currency + MyApp.df.format(cartServiceFee));
                /*
                DELIVERY FEE
                 */
                tvDeliveryFee.setText(currency + MyApp.df.format(cartDeliveryFee));
                /*
                DISCOUNT + PROMOCODE
                 */
                if (voucherApplied) {
                    // Percentage vouchers show their percentage in the title. Automatic offers
                    // show a currency amount when flatOfferMode is set and a percentage otherwise.
                    tvDiscountTitle.setText(String.format("Discount (%s%%)", appliedVoucher.offer_mode.equals("percentage") ? String.valueOf(appliedVoucher.offer_value) : ""));
                } else {
                    if (offerPercentage > 0) {
                        if (flatOfferMode) {
                            tvDiscountTitle.setText("Discount (" + currency + MyApp.df.format(offerPercentage) + ")");
                        } else {
                            tvDiscountTitle.setText(String.format("Discount (%s%%)", offerPercentage));
                        }
                    } else {
                        if (cartDiscount > 0) {
                            if (flatOfferMode) {
                                tvDiscountTitle.setText("Discount (" + currency + MyApp.df.format(cartDiscount) + ")");
                            } else {
                                tvDiscountTitle.setText(String.format("Discount (%s%%)", cartDiscount));
                            }
                        }
                    }
                }
                tvDiscount.setText("-" + currency + MyApp.df.format(cartDiscount));
                tvRewardDiscount.setText("-" + currency + MyApp.df.format(cartRewardDiscount));
                /*
                TOTAL
                 */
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
                tvTotal.setText(currency + MyApp.df.format(cartTotal));
                // The place-order bar appears only when the total is above 0.
                if (cartTotal > 0) {
                    llPlaceOrder.setVisibility(View.VISIBLE);
                } else {
                    llPlaceOrder.setVisibility(View.GONE);
                }

                tvOrderTotal.setText("Total: " + currency + MyApp.df.format(getCartTotal()));
                // While a voucher is applied, the promo button acts as Remove and the code is
                // shown as the field's hint; otherwise it acts as Apply.
                if (voucherApplied) {
                    etPromocode.setEnabled(false);
                    btnApplyPromocode.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_button_red_filled));
                    btnApplyPromocode.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    btnApplyPromocode.setText("Remove");
                    etPromocode.setHint(appliedVoucher.voucher_code);
                } else {
                    etPromocode.setEnabled(true);
                    etPromocode.setText("");
                    btnApplyPromocode.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_button_white_filled));
                    btnApplyPromocode.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    btnApplyPromocode.setText("Apply");
                    etPromocode.setHint("Promo code... ");
                }
            });
        }


    }

    /**
     * Checks run in order and stop at the first failure, some opening a dialog. No order type
     * shows the closing dialog. Delivery needs the restaurant minimum order. A slot must be
     * chosen. A claimed multiple price offer needs product quantities adding up exactly to
     * offer_qty; offer_qty 2 with one product at 1 opens the picker. Rewards must have finished
     * loading. Delivery needs a deliverable address, otherwise the forced address dialog opens.
     */
    private boolean isValidOrder() {
        if (orderType == 0) {
            showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently closed", true);
            return false;
        }
        if (orderType == 1) {
            // check for minimum order
            if (restaurant.minimum_order > cartSubtotal) {
                ToastUtils.makeSnackToast(getActivity(), "Minimum order value is " + myApp.getCurrencySymbol() + MyApp.df.format(restaurant.minimum_order));
                return false;
            }
        }
        if (Validators.isNullOrEmpty(selectedTimeSlot)) {
            if (orderType == 1) {
                ToastUtils.makeSnackToast(getActivity(), "Please select delivery slot");
            } else {
                ToastUtils.makeSnackToast(getActivity(), "Please select collection slot");
            }
            return false;
        }

        if (multiplePriceOfferApplied && !multiplPriceOfferApplicable) {
            // let's check for offer
            if (appliedPriceOffer != null) {
                int qty = 0;
                for (OfferProduct offerProduct :
                        appliedPriceOffer.getProducts()) {
                    qty += offerProduct.quantity;
                }
                if (qty != appliedPriceOffer.offer_qty) {
                    moveToNext = false;
                    llSelectProducts.performClick();
                    return false;
                }
            }
        }
        if (isRewardsLoading) {
            ToastUtils.makeSnackToast(getActivity(), "Please wait rewards are loading");
            return false;
        }
        if (orderType == 1) {
            // delivery is selected
            if (deliverableAddress == null) {
                // address is null
                openDeliveryAddressDialog(false);
                return false;
            } else {
                if (!deliverableAddress.isDeliverable()) {
                    ToastUtils.makeSnackToast(getActivity(), "Please select other address,Could not deliver to this address");
                    openDeliveryAddressDialog(false);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Ordering takes two passes. Without an offer-check result, the order is validated and the
     * check requested with sendToPayment; its success calls back here, and this time payment
     * opens.
     */
    private void createOrder() {
        // the offer check result is needed before moving on to payment
        if (offerCheckOrder != null) {
            selectPaymentMethod();
        } else {
            if (isValidOrder()) {
                getOfferCheck(true);
            }
        }
    }

    /**
     * Builds the offer-check form from the current cart and amounts. Customer, restaurant, source
     * coordinates, order type, current time, date, subtotal, grand total and the cart list are
     * real values; every other field is a fixed empty or default value, with reward_used always
     * "Y".
     */
    private HashMap<String, String> generateOfferCheckParams() {
        setUpCartArray();
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_id", String.valueOf(loggedInUser.id));
        params.put("restaurant_id", String.valueOf(res_id));
        params.put("customer_email", loggedInUser.username);
        params.put("customer_phone", loggedInUser.phone_number);
        params.put("customer_name", loggedInUser.first_name + " " + loggedInUser.last_name);
        params.put("source_latitude", restaurant.sourcelatitude);
        params.put("source_longitude", restaurant.sourcelongitude);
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
    }

    /**
     * Same formula as cartTotal in showCalculatedAmountsAndMoveNext, computed from the current
     * fields; only delivery adds the tip and delivery fee.
     */
    private float getCartTotal() {
        if (orderType == 1) {
            return cartSubtotal + cartTip + cartDeliveryFee + cartServiceFee - cartDiscount - cartRewardDiscount + cartCharity;
        }
        return cartSubtotal + cartServiceFee - cartDiscount - cartRewardDiscount + cartCharity;
    }


    /**
     * Only the no-internet result triggers work, refetching restaurant data; the other codes are
     * just logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.CODE_PAYPAL) {

            LogUtils.e("PAYPAL RETURN");
        } else if (requestCode == Constants.CODE_REFRESH) {
            LogUtils.e("REFRESH");
        } else if (requestCode == Constants.CODE_NO_INTERNET) {
            fetchData();
        }

    }

    @Override
    public void onResume() {
        // The map child fragment exists only after loadGoogleMap, and these lifecycle methods
        // forward to it when present.
        if (mapFragment != null) {
            mapFragment.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mapFragment != null) {
            mapFragment.onPause();
        }
        // A progress dialog opened by a promo request is closed whenever the screen pauses, stops
        // or is destroyed.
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

    @Override
    public void onDestroy() {
        if (mapFragment != null) {
            mapFragment.onDestroy();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Unregisters the payment receiver registered in onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(selectedPaymentReceiver);
        super.onDestroy();
    }

    /**
     * The automatic offer engine. onPreExecute removes the last run's offer rows, doInBackground
     * applies at most one offer family by filling freeItems or cartOffer, and onPostExecute runs
     * the callback on the main thread. Families are tried in this order: multiple price offers,
     * day offers, day product offers, day price offers, general offers, product offers, price
     * offers. The first family that applies returns.
     */
    private class ApplyOfferAsync extends AsyncTask<String, String, String> {
        Callable<Void> nextThing;
        public ApplyOfferAsync(Callable<Void> callable) {
            this.nextThing = callable;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offer rows carry Addon_name "Offer", matched ignoring case, so real cart rows stay.
            if (offerApplied) {
                // remove previously added free items
                Iterator iterator = feed.iterator();
                while (iterator.hasNext()) {
                    Object data = iterator.next();
                    if (data instanceof CartItem && (((CartItem) data).Addon_name.equalsIgnoreCase("offer"))) {
                        iterator.remove();
                    }
                }
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            cartOffer = 0;
            if (offerApplied) {
                // remove free products
                freeItems.clear();
                offerApplied = false;
            }
            // The weekday name comes from today's date in the default locale and is compared with
            // each day-based offer's day, so those offers follow the current day rather than the
            // chosen delivery date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            String dayName = simpleDateFormat.format(new Date());
            Date orderDate = null;
            // The order date starts from the delivery_* fields and is replaced by the chosen
            // slot's date for the current type when that slot has one; date-range offers are
            // checked against it.
            try {
                orderDate = simpleDateFormat2.parse(simpleDateFormat2.format(new Date()));
                orderDate = CommonFunctions.convertStringDateToDate(delivery_year + "-" + delivery_month + "-" + delivery_date, "yyyy-MM-dd");
                if (orderType == 1 && selectedDeliveryTimeSlot != null && !Validators.isNullOrEmpty(selectedDeliveryTimeSlot.date)) {
                    orderDate = CommonFunctions.convertStringDateToDate(selectedDeliveryTimeSlot.date, "yyyy-MM-dd");
                }
                if (orderType == 2 && selectedPickupTimeSlot != null && !Validators.isNullOrEmpty(selectedPickupTimeSlot.date)) {
                    orderDate = CommonFunctions.convertStringDateToDate(selectedPickupTimeSlot.date, "yyyy-MM-dd");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only the first multiple price offer that fits the order type is considered. The
            // method returns whether or not that offer's threshold is met, so later families do
            // not run while such an offer fits.
            if (restaurant.multiple_price_offers != null && restaurant.multiple_price_offers.size() > 0) {
                multiplePriceOfferApplied = false;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        tvSelectProducts.setText("Claim your free product(s)");
                    });
                }
                for (MultiplePriceOffer priceOffer : restaurant.multiple_price_offers) {
                    boolean passed = false;
                    if (orderType == 1) {
                        if (priceOffer.delivery_type) {
                            passed = true;
                        }
                    }
                    if (orderType == 2) {
                        if (priceOffer.pickup_type) {
                            passed = true;
                        }
                    }
                    if (passed) {
                        // offer passed for order type
                        if (cartSubtotal > priceOffer.purchase_price) {
                            // condition matched
                            offerApplied = true;
                            multiplePriceOfferApplied = true;
                            multiplPriceOfferApplicable = false;
                            // The threshold requires the subtotal to be strictly above
                            // purchase_price: a purchase_price of 30 with a subtotal of exactly 30
                            // takes the spend branch. A different offer id replaces the claimed
                            // offer; the same id keeps the earlier object and its product choices.
                            if (appliedPriceOffer == null) {
                                appliedPriceOffer = priceOffer;
                            } else {
                                if (!appliedPriceOffer.id.equalsIgnoreCase(priceOffer.id)) {
                                    appliedPriceOffer = priceOffer;
                                }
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
                            for (OfferProduct item :
                                    appliedPriceOffer.getProducts()) {
                                // Checked products with a positive quantity become zero-priced
                                // rows tagged "Offer" with menu id 0.
                                if (item.checked && item.quantity > 0) {
                                    // product is selected by user
                                    CartItem cartItem = new CartItem();
                                    cartItem.Menu_price = 0;
                                    cartItem.menu_id = 0;
                                    cartItem.id = 0;
                                    cartItem.menu_name = item.name;
                                    cartItem.menu_size = "";
                                    cartItem.res_id = res_id;
                                    cartItem.menu_type = "";
                                    cartItem.quantity = item.quantity;
                                    cartItem.Addon_name = "Offer";
                                    cartItem.Addon_price = 0;
                                    cartItem.Total = 0;
                                    freeItems.add(cartItem);
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> {
                                            String products = "Free product(s) selected, Click to view/change";
                                            tvSelectProducts.setText(products);
                                        });
                                    }
                                }
                            }
                            return null;
                        } else {
                            // Threshold not met: the claim row shows, disabled, how much to spend,
                            // and no free rows are added.
                            offerApplied = true;
                            multiplePriceOfferApplied = true;
                            multiplPriceOfferApplicable = true;
                            moveToNext = false;
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    llSelectProducts.setVisibility(View.VISIBLE);
                                    ivSelectProducts.setVisibility(View.INVISIBLE);
                                    String products = String.format("Spend %s%s to claim free product(s)", myApp.getCurrencySymbol(), MyApp.df.format(priceOffer.purchase_price));
                                    tvSelectProducts.setText(products);
                                    llSelectProducts.setEnabled(false);
                                });
                            }
                            return null;
                        }
                    }
                }
            }
            // No multiple price offer fits, so the claim state is cleared before the other
            // families are tried.
            multiplePriceOfferApplied = false;
            appliedPriceOffer = null;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    llSelectProducts.setVisibility(View.GONE);
                    llSelectProducts.setEnabled(false);
                });
            }
            if (restaurant.day_offers != null) {
                // apply day offer, the scan stops at the first offer not active today
                for (DayOffer offer : restaurant.day_offers) {
                    if (!dayName.equalsIgnoreCase(offer.day) || !offer.status) {
                        break;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Earn ");
                    // Type "1" is a percentage of the subtotal and anything else a flat amount.
                    // Example: 10 on a subtotal of 40 gives 4 off.
                    if (offer.day_offer_type.equalsIgnoreCase("1")) {
                        stringBuilder.append(offer.offer_amount).append("%");
                    } else {
                        stringBuilder.append("Flat ").append(myApp.getCurrencySymbol()).append(offer.offer_amount);
                    }
                    stringBuilder.append(" OFF on your next purchase");

                    // A day offer applies when the subtotal reaches its purchase price and the
                    // offer covers the current order type.
                    boolean passedOffer = false;
                    if (cartSubtotal >= offer.purchase_price) {
                        // condition matched
                        if (orderType == 1 && offer.delivery_type) {
                            // delivery
                            passedOffer = true;
                        }
                        if (orderType == 2 && offer.pickup_type) {
                            // pickup
                            passedOffer = true;
                        }
                    }
                    if (passedOffer) {
                        offerApplied = true;
                        if (offer.day_offer_type.equalsIgnoreCase("1")) {
                            // apply percentage offer
                            float discount_percentage = offer.offer_amount;
                            cartOffer = cartSubtotal * (discount_percentage / 100);
                            offerPercentage = offer.offer_amount;
                            flatOfferMode = false;
                        } else {
                            // flat offer
                            cartOffer = offer.offer_amount;
                            offerAmount = offer.offer_amount;
                            flatOfferMode = true;
                        }
                        return null;
                    }
                }
            }
            if (restaurant.day_product_offers != null) {
                // apply day product offer, the scan stops at the first offer not active today
                for (DayProductOffer offer : restaurant.day_product_offers) {
                    if (!dayName.equalsIgnoreCase(offer.day_product) || !offer.status) {
                        break;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    StringBuilder furtherInfo = new StringBuilder();
                    if (findMenuItemById(offer.offer_id) != null && findMenuItemById(offer.menu_id) != null) {
                        stringBuilder.append("Get ").append(offer.offer_qty).append(" FREE ").append(findMenuItemById(offer.offer_id).menu_name);
                        furtherInfo.append("Offer applicable on minimum purchase of ").append(offer.product_qty).append(" ").append(findMenuItemById(offer.menu_id).menu_name);
                    }
                    Menu menuItem = findMenuItemById(offer.offer_id);
                    CartItem cartItem = findCartItemByMenuId(offer.menu_id);
                    boolean passedOffer = false;
                    // The free product needs the cart row for menu_id to hold at least product_qty
                    // units. Once passed, the scan ends even if the free item has no variant to
                    // build from.
                    if (cartItem != null && cartItem.quantity >= offer.product_qty) {
                        // condition matched
                        if (orderType == 1 && offer.delivery_type) {
                            // delivery
                            passedOffer = true;
                        }
                        if (orderType == 2 && offer.pickup_type) {
                            // pickup
                            passedOffer = true;
                        }
                    }
                    if (passedOffer) {
                        // apply product offer here
                        if (menuItem != null) {
                            if (menuItem.variants != null) {
                                if (menuItem.variants.size() > 0) {
                                    Variant variant = menuItem.variants.get(0);
                                    // create item and add as free product
                                    CartItem cartItemProductOffer = new CartItem();
                                    cartItemProductOffer.Menu_price = 0;
                                    cartItemProductOffer.menu_id = variant.menu_id;
                                    cartItemProductOffer.id = variant.id;
                                    cartItemProductOffer.menu_name = menuItem.menu_name;
                                    // The size label is left empty when the variant name equals
                                    // the menu name.
                                    cartItemProductOffer.menu_size = menuItem.menu_name.equalsIgnoreCase(variant.sub_name) ? "" : variant.sub_name;
                                    cartItemProductOffer.res_id = menuItem.restaurant_id;
                                    cartItemProductOffer.menu_type = menuItem.menu_type;
                                    cartItemProductOffer.quantity = offer.offer_qty;
                                    cartItemProductOffer.Addon_name = "Offer";
                                    cartItemProductOffer.Addon_price = 0;
                                    cartItemProductOffer.Total = 0;
                                    freeItems.add(cartItemProductOffer);
                                    offerApplied = true;
                                    offerAmount = 0;
                                    offerPercentage = 0;
                                    cartOffer = 0;
                                }
                            }
                        }
                        return null;
                    }
                }
            }
            if (restaurant.day_price_offers != null) {
                // apply day price offer, the scan stops at the first offer not active today
                for (DayPriceOffer offer : restaurant.day_price_offers) {
                    if (!dayName.equalsIgnoreCase(offer.day) || !offer.status) {
                        break;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    StringBuilder furtherInfo = new StringBuilder();
                    if (findMenuItemById(offer.offer_id) != null) {
                        stringBuilder.append("Get ").append(offer.offer_qty).append(" FREE ").append(findMenuItemById(offer.offer_id).menu_name);
                        furtherInfo.append("Offer applicable on minimum purchase of ").append(myApp.getCurrencySymbol()).append(MyApp.df.format(offer.purchase_price));
                    }
                    Menu menuItem = findMenuItemById(offer.offer_id);
                    boolean passedOffer = false;
                    // Day price offers give offer_qty free units of the offer item once the
                    // subtotal reaches the purchase price for the current order type.
                    if (cartSubtotal >= offer.purchase_price) {
                        // condition matched
                        if (orderType == 1 && offer.delivery_type) {
                            // delivery
                            passedOffer = true;
                        }
                        if (orderType == 2 && offer.pickup_type) {
                            // pickup
                            passedOffer = true;
                        }
                    }
                    if (passedOffer) {
                        // apply offer here
                        if (menuItem != null) {
                            if (menuItem.variants != null) {
                                if (menuItem.variants.size() > 0) {
                                    Variant variant = menuItem.variants.get(0);
                                    // create item and add as free product
                                    CartItem cartItemProductOffer = new CartItem();
                                    cartItemProductOffer.Menu_price = 0;
                                    cartItemProductOffer.menu_id = variant.menu_id;
                                    cartItemProductOffer.id = variant.id;
                                    cartItemProductOffer.menu_name = menuItem.menu_name;
                                    cartItemProductOffer.menu_size = variant.sub_name;
                                    cartItemProductOffer.res_id = menuItem.restaurant_id;
                                    cartItemProductOffer.menu_type = menuItem.menu_type;
                                    cartItemProductOffer.quantity = offer.offer_qty;
                                    cartItemProductOffer.Addon_name = "Offer";
                                    cartItemProductOffer.Addon_price = 0;
                                    cartItemProductOffer.Total = 0;
                                    freeItems.add(cartItemProductOffer);
                                    offerApplied = true;
                                    offerAmount = 0;
                                    offerPercentage = 0;
                                    cartOffer = 0;
                                }
                            }
                        }
                        return null;
                    }
                }
            }
            if (restaurant.offers != null) {
                for (Offer offer : restaurant.offers) {
                    // the scan stops at the first offer outside its date range
                    try {
                        // Dates are parsed as yyyy-MM-dd, and the order date must fall within
                        // offer_from to offer_to, both ends included. When parsing fails, the
                        // range checks are skipped for that offer.
                        Date offer_from = simpleDateFormat2.parse(offer.offer_from);
                        if (orderDate.after(simpleDateFormat2.parse(offer.offer_to))) {
                            break;
                        }
                        if (orderDate.before(offer_from)) {
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    StringBuilder message = new StringBuilder();
                    StringBuilder msg_furtherinfo = new StringBuilder();
                    boolean passed = false;
                    // A first-time user gets the first-user terms when both flags say so; failing
                    // those terms falls through to the normal terms of the same offer.
                    if (offer.first_user.equalsIgnoreCase("y")
                            && loggedInUser.first_user != null && loggedInUser.first_user.equalsIgnoreCase("yes")) {
                        // first user for restaurant
                        message.append("Get ").append(MyApp.df.format(offer.free_percentage)).append("%").append(" OFF ").append(" on your next purchase");
                        msg_furtherinfo.append("Offer applicable on minimum purchase of ").append(myApp.getCurrencySymbol()).append(MyApp.df.format(offer.free_price));
                        if (cartSubtotal >= offer.free_price) {
                            // minimum amount condition matched
                            if (orderType == 1 && offer.delivery_type) {
                                // delivery
                                passed = true;
                            }
                            if (orderType == 2 && offer.pickup_type) {
                                // pickup
                                passed = true;
                            }
                        }
                        if (passed) {
                            // In flat mode the percentage value is used as a money amount; either
                            // way offerPercentage stores it for the title. Example: a value of 15
                            // on a subtotal of 40 gives 6 off as a percentage or 15 off as flat.
                            if (offer.offer_mode.equalsIgnoreCase("flat")) {
                                // flat
                                cartOffer = offer.free_percentage;
                                flatOfferMode = true;
                            } else {
                                // percentage
                                cartOffer = cartSubtotal * (offer.free_percentage / 100);
                                flatOfferMode = false;
                            }
                            offerPercentage = offer.free_percentage;
                            offerAmount = 0;
                            offerApplied = true;
                            return null;
                        }
                    }
                    // check for normal user
                    if (offer.normal.equalsIgnoreCase("y")) {
                        message.append("Get ").append(MyApp.df.format(offer.normal_percentage)).append("%").append(" OFF ").append(" on your next purchase");
                        msg_furtherinfo.append("Offer applicable on minimum purchase of ").append(myApp.getCurrencySymbol()).append(MyApp.df.format(offer.normal_price));
                        // Normal terms use normal_price as the minimum and normal_percentage as
                        // the value, with the same flat or percentage rule.
                        if (cartSubtotal >= offer.normal_price) {
                            // minimum amount condition matched
                            if (orderType == 1 && offer.delivery_type) {
                                // delivery passed
                                passed = true;
                            }
                            if (orderType == 2 && offer.pickup_type) {
                                // pickup passed
                                passed = true;
                            }
                        }
                        if (passed) {
                            // condition satisfied
                            offerApplied = true;
                            if (offer.offer_mode.equalsIgnoreCase("flat")) {
                                // flat offer
                                cartOffer = offer.normal_percentage;
                                flatOfferMode = true;
                            } else {
                                // percentage
                                cartOffer = cartSubtotal * (offer.normal_percentage / 100);
                                flatOfferMode = false;
                            }
                            offerPercentage = offer.normal_percentage;
                            offerAmount = 0;
                            return null;
                        }
                    }
                }
            }

            if (restaurant.product_offers != null) {
                // apply product offer, the scan stops at the first offer out of date range or inactive
                for (ProductOffer offer : restaurant.product_offers) {
                    try {
                        Date offer_from = simpleDateFormat2.parse(offer.offer_from);
                        if (orderDate.after(simpleDateFormat2.parse(offer.offer_to))) {
                            break;
                        }
                        if (orderDate.before(offer_from)) {
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Inactive product offers also end the scan.
                    if (!offer.status) {
                        break;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    StringBuilder furtherInfo = new StringBuilder();
                    if (findMenuItemById(offer.offer_id) != null) {
                        stringBuilder.append("Get ").append(offer.offer_qty).append(" FREE ").append(findMenuItemById(offer.offer_id).menu_name);
                        furtherInfo.append("Offer applicable on minimum purchase of ").append(offer.product_qty).append(" ").append(findMenuItemById(offer.menu_id).menu_name);
                    }
                    Menu menuItem = findMenuItemById(offer.offer_id);
                    CartItem cartItem = findCartItemByMenuId(offer.menu_id);
                    boolean passedOffer = false;
                    // Buying at least product_qty of menu_id earns offer_qty free units of
                    // offer_id, for the matching order type.
                    if (cartItem != null && cartItem.quantity >= offer.product_qty) {
                        // condition matched
                        if (orderType == 1 && offer.delivery_type) {
                            // delivery
                            passedOffer = true;
                        }
                        if (orderType == 2 && offer.pickup_type) {
                            // pickup
                            passedOffer = true;
                        }
                    }
                    if (passedOffer) {
                        if (menuItem != null) {
                            if (menuItem.variants != null) {
                                if (menuItem.variants.size() > 0) {
                                    Variant variant = menuItem.variants.get(0);
                                    // create item and add as free product
                                    CartItem cartItemProductOffer = new CartItem();
                                    cartItemProductOffer.Menu_price = 0;
                                    cartItemProductOffer.menu_id = variant.menu_id;
                                    cartItemProductOffer.id = variant.id;
                                    cartItemProductOffer.menu_name = menuItem.menu_name;
                                    cartItemProductOffer.menu_size = variant.sub_name;
                                    cartItemProductOffer.res_id = menuItem.restaurant_id;
                                    cartItemProductOffer.menu_type = menuItem.menu_type;
                                    cartItemProductOffer.quantity = offer.offer_qty;
                                    cartItemProductOffer.Addon_name = "Offer";
                                    cartItemProductOffer.Addon_price = 0;
                                    cartItemProductOffer.Total = 0;
                                    freeItems.add(cartItemProductOffer);
                                    offerAmount = 0;
                                    offerPercentage = 0;
                                    cartOffer = 0;
                                    offerApplied = true;
                                }
                            }
                        }
                        return null;
                    }
                }
            }

            if (restaurant.price_offers != null) {
                // apply price offer, the scan stops at the first offer out of date range or inactive
                for (PriceOffer offer : restaurant.price_offers) {
                    try {
                        Date offer_from = simpleDateFormat2.parse(offer.offer_from);
                        if (orderDate.after(simpleDateFormat2.parse(offer.offer_to))) {
                            break;
                        }
                        if (orderDate.before(offer_from)) {
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (!offer.status) {
                        break;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    StringBuilder furtherInfo = new StringBuilder();
                    if (findMenuItemById(offer.offer_id) != null) {
                        stringBuilder.append("Get ").append(offer.offer_qty).append(" FREE ").append(findMenuItemById(offer.offer_id).menu_name);
                        furtherInfo.append("Offer applicable on minimum purchase of ").append(myApp.getCurrencySymbol()).append(MyApp.df.format(offer.purchase_price));
                    }
                    Menu menuItem = findMenuItemById(offer.offer_id);
                    // check for applicable of offer
                    boolean passed = false;
                    // Reaching purchase_price earns offer_qty free units of offer_id, for the
                    // matching order type.
                    if (cartSubtotal >= offer.purchase_price) {
                        if (orderType == 1 && offer.delivery_type) {
                            // delivery
                            passed = true;
                        }
                        if (orderType == 2 && offer.pickup_type) {
                            // pickup
                            passed = true;
                        }
                    }
                    if (passed) {
                        // apply offer
                        if (menuItem != null) {
                            if (menuItem.variants != null) {
                                if (menuItem.variants.size() > 0) {
                                    Variant variant = menuItem.variants.get(0);
                                    // create item and add as free product
                                    CartItem cartItemProductOffer = new CartItem();
                                    cartItemProductOffer.Menu_price = 0;
                                    cartItemProductOffer.menu_id = variant.menu_id;
                                    cartItemProductOffer.id = variant.id;
                                    cartItemProductOffer.menu_name = menuItem.menu_name;
                                    cartItemProductOffer.menu_size = variant.sub_name;
                                    cartItemProductOffer.res_id = menuItem.restaurant_id;
                                    cartItemProductOffer.menu_type = menuItem.menu_type;
                                    cartItemProductOffer.quantity = offer.offer_qty;
                                    cartItemProductOffer.Addon_name = "Offer";
                                    cartItemProductOffer.Addon_price = 0;
                                    cartItemProductOffer.Total = 0;
                                    freeItems.add(cartItemProductOffer);
                                    cartOffer = 0;
                                    offerAmount = 0;
                                    offerPercentage = 0;
                                    offerApplied = true;
                                }
                            }
                        }
                        return null;
                    }
                }
            }
            // No family applied: cartOffer stays 0 and freeItems stays empty.
            return null;
        }

        /**
         * Runs on the main thread, where the callback adds free rows to feed and shows the totals.
         */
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
     * Removes every automatic offer on the main thread. The background step is empty;
     * onPostExecute clears the free items and offer rows, clears offerApplied, then runs the
     * callback.
     */
    private class RemoveFreeItemAsync extends AsyncTask<String, String, String> {

        Callable<Void> nextThing;

        public RemoveFreeItemAsync(Callable<Void> callable) {
            this.nextThing = callable;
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
            // remove previously added free items
            Iterator iterator = feed.iterator();
            while (iterator.hasNext()) {
                Object data = iterator.next();
                if (data instanceof CartItem && (((CartItem) data).Addon_name.equalsIgnoreCase("offer"))) {
                    iterator.remove();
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
     * Looks the item up through indexOf with a probe object carrying only the id, so the match
     * depends on how Menu defines equals. An id of -1 or an empty menu returns null.
     */
    private Menu findMenuItemById(int offer_id) {
        if (offer_id != -1) {
            Menu findItem = new Menu();
            findItem.id = offer_id;
            if (restaurant_menu != null) {
                if (restaurant_menu.size() > 0) {
                    int position = restaurant_menu.indexOf(findItem);
                    if (position != -1) {
                        return restaurant_menu.get(position);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Finds the first row in the last cartItems snapshot whose match with a probe carrying only
     * menu_id holds under CartItem.equals; an id of -1 returns null.
     */
    private CartItem findCartItemByMenuId(int idItem) {
        if (idItem != -1) {
            CartItem findItem = new CartItem();
            findItem.menu_id = idItem;
            int position = cartItems.indexOf(findItem);
            if (position != -1) {
                return cartItems.get(position);
            }
        }
        return null;
    }

    /**
     * Rebuilds the online cart from the database and uploads it on a background thread, then runs
     * the callback on the main thread. Here subaddons_name is the plain add-on name, while
     * updateCartAdapterAndAmount prefixes the menu name.
     */
    private class UploadOrderAsync extends AsyncTask<String, String, String> {

        Callable<Void> nextThing;

        public UploadOrderAsync(Callable<Void> callable) {
            this.nextThing = callable;
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<CartItem> cartItems = new ArrayList<>();
            cartItems.addAll(myApp.getAppDatabase().cartDao().getAll());
            cartItemArrayList.clear();
            for (CartItem item : cartItems) {
                UploadCartItems uploadCartItems = new UploadCartItems();
                uploadCartItems.subaddons_name = item.Addon_name;
                uploadCartItems.menu_price = item.Menu_price;
                uploadCartItems.menu_id = item.menu_id;
                uploadCartItems.menu_name = item.menu_name;
                uploadCartItems.quantity = item.quantity;
                uploadCartItems.restaurant_id = item.res_id;
                uploadCartItems.total_price = item.Total;
                uploadCartItems.customer_id = loggedInUser.id;
                cartItemArrayList.add(uploadCartItems);
            }
            CommonFunctions.updateCartOnline(String.valueOf(loggedInUser.id), new Gson().toJson(cartItemArrayList)); // update online cart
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
}
