/*
 * Shows one restaurant's menu and, when opened from a table QR code, runs a dine-in ordering flow
 * against an order kept on the server. Loading runs as a chain: restaurant details, then
 * categories, then the menus of one category. These fill the lists that the menu, category and
 * sub-category adapters already hold, and the full menu list is kept aside for search. A tapped
 * item goes through an add-on and ingredient dialog and is then written to the local dine-in cart
 * table. The checkout bar and the bottom snippet are recomputed from that table's summary. While a
 * server order is known, a Handler loop fetches it every TIME_TO_WAIT milliseconds and rebuilds
 * the local cart from it. The static MyApp.isDineInOpen flag is shared with other screens and
 * decides which cart table and which closed-checks apply, so it is re-read from the arguments in
 * onCreateView and onResume.
 */
package com.alrovik.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.NoInternetActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.DineinChildrenAdapter;
import com.alrovik.adapters.RestaurantMenuAdapter;
import com.alrovik.adapters.RestaurantMenuCategoryAdapter;
import com.alrovik.adapters.SnippetAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.interfaces.DialogDismissListenerWithArray;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.AllergyItem;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.CartSummary;
import com.alrovik.models.Category;
import com.alrovik.models.DineinCartItem;
import com.alrovik.models.DineinModels.Children;
import com.alrovik.models.DineinModels.CreateOrderAddonParmsItem;
import com.alrovik.models.DineinModels.CreateOrderIngredientParamsItem;
import com.alrovik.models.DineinModels.CreateOrderParamsItem;
import com.alrovik.models.DineinModels.CreatedOrder;
import com.alrovik.models.DineinModels.CustomerParams;
import com.alrovik.models.DineinModels.DineinCategories;
import com.alrovik.models.DineinModels.DineinMenus;
import com.alrovik.models.DineinModels.DineinSiteSettings;
import com.alrovik.models.DineinModels.OrderItem;
import com.alrovik.models.DineinModels.OrderItemAddon;
import com.alrovik.models.DineinModels.OrderItemIngredient;
import com.alrovik.models.Header;
import com.alrovik.models.Menu;
import com.alrovik.models.OrderHistory;
import com.alrovik.models.Postcode;
import com.alrovik.models.Reservation;
import com.alrovik.models.RestaurantMiniSnippet;
import com.alrovik.models.UploadCartItems;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Lifecycle order matters. onCreateView copies the arguments into fields, onViewCreated starts the
 * network chain and creates the push receiver, onResume registers that receiver and re-arms
 * polling, and onStop undoes both.
 */
public class DineInHomeFragment extends BaseFragment {
    public static final int REQUEST_LOCATION = 1;

    private RecyclerView rvMenu, rvMenuCategory, rvMenuSubCategory, rvBottomSnippet;
    private ImageView ivSearchTop, ivBackTop, ivReservation, ivCurrentLocation, ivLocationBack, ivSearchPostcode, ivRestaurant, ivShareTop;
    private TextView tvRestaurantName, tvLocation, tvTotal;
    private RelativeLayout llCheckout, llMiniSnippet, customToolbar;
    private LinearLayout llFilter, llDineIn, llLocation, llLoading, llPostcode;
    private EditText etSearch, etPostcode;
    /**
     * Backs the swipeable bottom carousel. updateMiniView clears it and adds at most one cart
     * snippet, and clicks on its cards are routed through manageLastOrderClick.
     */
    private ArrayList<Object> snippetArrayList = new ArrayList<>();
    /**
     * This is the very list the menu adapter was built with, so it must only be cleared and
     * refilled in place; assigning a new list would cut the adapter off from further updates.
     */
    private ArrayList<Object> filtered = new ArrayList<>();
    /**
     * Holds the full, unsearched menu rows: a Category header followed by the menus under it.
     * filtered is refilled from it whenever the search box becomes empty.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    private ArrayList<Category> menucategoryArrayList = new ArrayList<>();
    /**
     * Bound to the category adapter by reference, so setUpAdapters rebuilds it in place.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<AllergyItem> mainAllergyItems = new ArrayList<>();
    /**
     * Searched by searchMenu under a "Recommended" header. setUpAdapters clears it on every
     * rebuild.
     */
    private ArrayList<Menu> suggested = new ArrayList<>();
    private RestaurantMenuAdapter menuAdapter;
    private SnippetAdapter snippetAdapter;
    private RestaurantMenuCategoryAdapter categoryAdapter;
    private DialogDismissListener clearBasketLister;
    private ScrollingPagerIndicator snippetIndicator;
    private CartSummary cartSummary;
    private BusinessRestaurant restaurant;
    /**
     * Both are copied from the fragment arguments. guest_count goes to the checkout screen, and
     * restaurant_id picks the restaurant when no QR code drives the load.
     */
    private String guest_count = "", restaurant_id = "";
    /**
     * Recomputed in setUpAdapters from the "product_image_visible" setting, and passed to the
     * add-on dialog each time one is opened.
     */
    private boolean showMenuImage = false;
    private CoordinatorLayout llData;
    private LottieAnimationView postcodeAnimation, dineinAnimationView;

    private UserDetails loggedInUser;
    private Postcode currentPostcode;
    private ArrayList<DineinSiteSettings> dineinSiteSettings;
    private DineinSiteSettings orderCompleteSetting;

    private ArrayList<DineinCategories> dineinCategories = new ArrayList<>();
    /**
     * Bound to the sub-category adapter. scrollToCategory refills it from the tapped category's
     * children.
     */
    private ArrayList<Children> childrens = new ArrayList<>();
    /**
     * Menus of the currently selected category only. The whole list is replaced on each
     * per-category response.
     */
    private ArrayList<DineinMenus> dineinMenus = new ArrayList<>();
    /**
     * Every menu of the business, loaded once per category fetch. searchMenu filters it, so search
     * covers items outside the current category.
     */
    private ArrayList<DineinMenus> dineinAllMenus = new ArrayList<>();

    private DineinSiteSettings productImageSettings;

    private DineinChildrenAdapter childrenAdapter;

    View rootView;
    ArrayList<UploadCartItems> cartItemArrayList = new ArrayList<>();
    private ArrayList<OrderItem> selectedCartItem = new ArrayList<>();
    /**
     * Scratch lists that setUpAddonIngredientInText refills for each dialog result and hands to
     * addItemToDineInCart.
     */
    ArrayList<OrderItemAddon> orderItemAddons = new ArrayList<>();
    ArrayList<OrderItemIngredient> orderItemIngredients = new ArrayList<>();
    /**
     * Snapshot of the dine-in cart rows. updateMiniView fills it when a server order exists, and
     * generateOrderCreateParams turns it into the update payload.
     */
    ArrayList<DineinCartItem> dineinCartItems = new ArrayList<>();
    private String table_number, table_Id, message;
    //qr_code for dinein search restaurant
    private String qr_code;
    /**
     * Server order id from the arguments. Bundle.getInt gives 0 when absent. fetchCreatedOrder
     * uses it only until createdOrder has been loaded.
     */
    private int created_order_id;

    /**
     * When true, the category load fetches the server order straight away and starts polling,
     * instead of waiting for a result from another screen.
     */
    private boolean fromHistory = false;


    /**
     * getArrayData rebuilds this list from each dialog result and leaves orderParamsItem pointing
     * at its last entry.
     */
    ArrayList<CreateOrderParamsItem> dineinOrderParamsItems = new ArrayList<>();
    CreateOrderParamsItem orderParamsItem = new CreateOrderParamsItem();

    int count = 1;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Delay in milliseconds between polls of the server order; 60000 is one minute. The field is
     * static, so every instance of this fragment shares the current value.
     */
    private static int TIME_TO_WAIT = 60000;
    /**
     * Held so that a new cart addition can cancel the running timer before startTimer creates a
     * fresh one.
     */
    CountDownTimer countDownTimer;
    Handler handler = new Handler();
    /**
     * Polling loop. Each run schedules the next run before fetching, so the chain keeps going
     * whether or not the fetch succeeds. It ends only when removeCallbacks is called, which onStop
     * does.
     */
    Runnable runnable = new Runnable() {
        public void run() {
                handler.postDelayed(runnable, TIME_TO_WAIT);
                fetchCreatedOrder();
        }
    };

    /**
     * Dialog result handler. It syncs the saved order-restaurant preference with the regular cart,
     * then refreshes the menu rows and the checkout bar.
     */
    private DialogDismissListener addItemCartDialogListener = new DialogDismissListener() {
        @Override
        public void onDialogDismiss(Object object) {
            try {
                new Thread(() -> {
                    // Database read done on a worker thread so the UI thread does not block on it.
                    int existingRestaurantId = myApp.getAppDatabase().cartDao().getRestaurantId();
                    // Only for regular ordering: the preference keeps this restaurant when the
                    // regular cart belongs to it, and is cleared otherwise.
                    if(!MyApp.isDineInOpen) {
                        if (existingRestaurantId == restaurant.id) {
                            myApp.getMyPreferences().saveOrderRestaurantDetail(restaurant);
                        } else {
                            myApp.getMyPreferences().deleteOrderRestaurant();
                        }
                    }
                }).start();

                // The UI refresh is posted at once and does not wait for the worker thread, so the
                // checkout bar may still reflect the state before the preference change.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        menuAdapter.notifyDataSetChanged();
                        checkAndUpdateCheckoutLayout();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * The smooth scrollers are built in initViews and snap their target item to the top of the
     * list.
     */
    LinearLayoutManager categoryLayoutManager, menuLayoutManager, childrenLayoutManager;
    RecyclerView.SmoothScroller categorySmoothScroller, menuSmoothScroller, childrenSmoothScroller;
    /**
     * Latest server copy of the dine-in order. It arrives as a result from other screens or from
     * polling, and its presence is what turns polling on in onResume and after cart additions.
     */
    CreatedOrder createdOrder;
    /**
     * Business id from the restaurant response, forwarded to the checkout screen.
     */
    String business_id;

    /**
     * Creates the fragment without arguments, so onCreateView treats it as a regular (non dine-in)
     * menu with no QR code.
     */
    public static DineInHomeFragment getInstance() {
        return new DineInHomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every argument is optional. getString returns null for missing keys, and later checks
        // such as Validators.isNullOrEmpty(qr_code) rely on that.
        try {
            if (getArguments() != null) {
                // Sets the app-wide flag here, before any view work, because initViews and
                // updateViews choose their layout from it.
                MyApp.isDineInOpen = getArguments().getBoolean("is_dinein", false);
                qr_code = getArguments().getString("qr_code");
                table_number = getArguments().getString("table_number");
                table_Id = getArguments().getString("table_id");
                guest_count = getArguments().getString("guests");
                created_order_id = getArguments().getInt("created_order_id");
                fromHistory = getArguments().getBoolean("fromHistory");
                restaurant_id = getArguments().getString("restaurant_id");
            } else {
                // Without arguments, any dine-in state left over from a previous screen is
                // dropped.
                MyApp.isDineInOpen = false;
                qr_code = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootView = inflater.inflate(R.layout.fragment_dinein_home, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // With no logged-in user, the dine-in button is pinned to the right edge with no
            // margins, taking the place of user-only controls.
            if (loggedInUser == null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llDineIn.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, 0, 0, 0);
                llDineIn.setLayoutParams(layoutParams);
            }
            // Views are configured from the cached restaurant first; the network chain started by
            // fetchData later calls updateViews again with fresh data.
            updateViews();
            setListeners();

            //fetch Restaurants
            fetchData();
            // Cleared on every load of this screen, so a stale "order placed" state from
            // TransportActivity does not carry over.
            TransportActivity.isOrderPlaced = false;
            // Only created here. It is registered in onResume and unregistered in onStop, and it
            // refreshes the checkout bar when a "pushNotification" broadcast carries refresh=true.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getBooleanExtra("refresh", false)) {
                        checkAndUpdateCheckoutLayout();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views and builds all adapters and their click handlers. The restaurant, user, postcode
     * and dine-in settings are read from preferences first, so handlers have cached data before
     * the network responses arrive.
     */
    @Override
    protected void initViews(View v) {
        super.initViews(v);
        try {
            dineinSiteSettings = myApp.getMyPreferences().getDineinSiteSettings();
            loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
            restaurant = myApp.getMyPreferences().getCurrentDineInRestaurantDetail();
            llData = v.findViewById(R.id.llData);
            postcodeAnimation = v.findViewById(R.id.animationPostcode);
            currentPostcode = myApp.getMyPreferences().getCurrentPostcode();


            tvUserName = v.findViewById(R.id.tvUserName);
            llFilter = v.findViewById(R.id.llFilter);
            etSearch = v.findViewById(R.id.etSearch);
            ivReservation = v.findViewById(R.id.ivReservation);
            llLocation = v.findViewById(R.id.llLocation);
            llDineIn = v.findViewById(R.id.llDineIn);
            llPostcode = v.findViewById(R.id.llPostcode);
            etPostcode = v.findViewById(R.id.etPostcode);
            ivBackTop = v.findViewById(R.id.ivBackArrowTop);

            rvBottomSnippet = v.findViewById(R.id.rvSnippetItems);
            snippetIndicator = v.findViewById(R.id.recyclerIndicator);
            llCheckout = v.findViewById(R.id.llCheckout);
            tvTotal = v.findViewById(R.id.tvTotal);
            ivRestaurant = v.findViewById(R.id.ivRestaurant);
            tvRestaurantName = v.findViewById(R.id.tvRestaurant);
            ivSearchTop = v.findViewById(R.id.ivSearchTop);
            ivShareTop = v.findViewById(R.id.ivShare);

            llLoading = v.findViewById(R.id.llLoading);
            llMiniSnippet = v.findViewById(R.id.llMiniSnippet);
            tvTotal = v.findViewById(R.id.tvTotal);

            rvMenu = v.findViewById(R.id.rvMenu);
            rvMenuCategory = v.findViewById(R.id.rvMenuCategory);
            rvMenuSubCategory = v.findViewById(R.id.rvMenuSubCategory);

            // Looked up by key from the app's loaded settings. It may be null if that setting is
            // not present.
            orderCompleteSetting = myApp.findSetting("order_complete_mode");

            // Sub-categories exist only in the dine-in menu, so their strip is hidden for regular
            // ordering.
            if (MyApp.isDineInOpen)
                rvMenuSubCategory.setVisibility(View.VISIBLE);
            else
                rvMenuSubCategory.setVisibility(View.GONE);

            // Menu row tap handler. Checks run in this order: the restaurant accepts online
            // orders, then header rows, then the closed check, then the cart check in dine-in
            // mode. Only after all of these does the tap reach menuItemClick.
            menuAdapter = new RestaurantMenuAdapter(getActivity(), filtered, showMenuImage, (position, object) -> {
                // Comparison is case-insensitive, so "No" and "NO" also block ordering for both
                // modes.
                if (restaurant.online_order.equalsIgnoreCase("no")) {
                    showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently not accepting online orders", false);
                } else {
                    if (object instanceof Header) {
                        Header h = (Header) object;
                        // A header whose addonId is 1 acts as a shortcut to the menu search
                        // screen. The result comes back through onActivityResult with
                        // CODE_REFRESH.
                        if (h.addonId == 1) {
                            startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                                    .putExtra("destination", "search_menu")
                                    .putExtra("name", restaurant.restaurant_name)
                                    .putExtra("hideToolbar", true)
                                , Constants.CODE_REFRESH);
                        }
                        return;
                    } else if (!MyApp.isDineInOpen && restaurant.restaurant_delivery.equalsIgnoreCase("no") && restaurant.restaurant_pickup.equalsIgnoreCase("no") && restaurant.restaurant_status.equalsIgnoreCase("close")) {
                        showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently closed", false);
                    } else {
                        // In dine-in mode the click is held in clearBasketLister until
                        // checkForItemsInCart confirms the regular cart is empty or has been
                        // cleared. Setting the listener before that call is required, because the
                        // check fires it.
                        if (MyApp.isDineInOpen) {
                            clearBasketLister = object1 -> {
                                if (object1 instanceof String)
                                    if (((String) object1).equalsIgnoreCase("confirm")) {
                                        menuItemClick(position, object);
                                    }
                            };
                            checkForItemsInCart();

                        } else {
                            menuItemClick(position, object);
                        }
                    }

                }
            });

            menuLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            rvMenu.setLayoutManager(menuLayoutManager);
            rvMenu.setAdapter(menuAdapter);


            // Tapping a category loads that category's sub-categories and menus through
            // scrollToCategory.
            categoryAdapter = new RestaurantMenuCategoryAdapter(categories, true, (position, object) -> scrollToCategory(position, object));
            categoryLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            rvMenuCategory.setLayoutManager(categoryLayoutManager);
            rvMenuCategory.setAdapter(categoryAdapter);


            // Tapping a sub-category replaces the menu list with that sub-category's menus. The
            // category adapter is refreshed so its highlight can follow the shared static
            // selection.
            childrenAdapter = new DineinChildrenAdapter(childrens, new RecyclerViewItemClickListener() {
                @Override
                public void onItemClick(int position, Object object) {
                    Children children = (Children) object;
                    fetchDineinMenuByCategory(String.valueOf(children.id));
                    categoryAdapter.notifyDataSetChanged();
                }
            });
            childrenLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            rvMenuSubCategory.setLayoutManager(childrenLayoutManager);
            rvMenuSubCategory.setAdapter(childrenAdapter);


            // SNAP_TO_START aligns the target item's top with the list's top when a smooth scroll
            // finishes.
            categorySmoothScroller = new LinearSmoothScroller(getActivity()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            childrenSmoothScroller = new LinearSmoothScroller(getActivity()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            menuSmoothScroller = new LinearSmoothScroller(getActivity()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };

            rvBottomSnippet.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // PagerSnapHelper makes the bottom carousel stop on one card per swipe, and the
            // indicator follows the same RecyclerView.
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(rvBottomSnippet);
            // Card clicks pass the card's object to manageLastOrderClick, which decides on its
            // type what to open.
            snippetAdapter = new SnippetAdapter(snippetArrayList, (position, object) -> {
                manageLastOrderClick(object);
            });
            rvBottomSnippet.setAdapter(snippetAdapter);
            snippetIndicator.attachToRecyclerView(rvBottomSnippet);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires search, reservation, search-screen, checkout and back actions. It must run after
     * initViews has bound these views.
     */
    private void setListeners() {
        // Key events are never consumed, so the EditText handles them as usual.
        etSearch.setOnKeyListener((v, keyCode, event) -> false);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box restores the full feed in place; any other text reruns the search
                // over the current text on every change.
                if (s.toString().length() == 0) {
                    filtered.clear();
                    filtered.addAll(feed);
                    menuAdapter.notifyDataSetChanged();
                } else {
                    searchMenu();
                }
            }
        });

        // Reservations need a logged-in user; guests are sent to the sign-in screen instead.
        ivReservation.setOnClickListener(view -> {
            if (loggedInUser == null) {
                startActivity(new Intent(getActivity(), AuthActivity.class));
            } else {
                MakeReservationBottomSheetFragment makeReservationBottomSheetFragment = MakeReservationBottomSheetFragment.getInstance(restaurant.id);
                makeReservationBottomSheetFragment.show(getChildFragmentManager(), "make_reservation");
                // Only a Reservation result opens tracking. Any other dismiss value, such as a
                // cancel, leaves the screen unchanged.
                makeReservationBottomSheetFragment.setDialogDismissListener(object1 -> {
                    if (object1 instanceof Reservation) {
                        Reservation reservation = (Reservation) object1;
                        Intent intent = new Intent(getActivity(), TransportActivity.class);
                        intent.putExtra("destination", "trackOrder");
                        intent.putExtra("hideToolbar", true);
                        intent.putExtra("reservation_id", String.valueOf(reservation.id));
                        intent.putExtra("booking_id", reservation.booking_id);
                        getActivity().startActivity(intent);
                    }
                });
            }
        });

        // Passes the dine-in flag so the search screen can add items to the matching cart. Its
        // result returns with CODE_REFRESH.
        ivSearchTop.setOnClickListener(view -> {
            startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "search_menu")
                    .putExtra("name", restaurant.restaurant_name)
                    .putExtra("hideToolbar", true).putExtra("is_dinein", MyApp.isDineInOpen)
                , Constants.CODE_REFRESH);
        });

        // Checkout needs a logged-in user; otherwise the sign-in screen opens and nothing is
        // checked out.
        llCheckout.setOnClickListener(view -> {
                    if (loggedInUser == null) {
                        startActivity(new Intent(getActivity(), AuthActivity.class));
                    } else {
                        validateRestaurantOpeningAndCheckout();
                    }
                }
        );
        ivBackTop.setOnClickListener(view -> getActivity().onBackPressed());

    }

    /**
     * Decides whether a dine-in item may be added. A regular-cart restaurant id above 0 means the
     * regular basket has items, so the user is asked to clear it; otherwise the pending click is
     * confirmed straight away.
     */
    private void checkForItemsInCart() {
        try {
            new Thread(() -> {
                int existingRestaurantId = myApp.getAppDatabase().cartDao().getRestaurantId();
                if (existingRestaurantId > 0) {
                    if (getActivity() != null) {
                        // Dialogs must be shown on the UI thread, hence the hop back from the
                        // worker.
                        getActivity().runOnUiThread(() -> showOtherRestaurantCartWarning());
                    }
                } else {
                    if (clearBasketLister != null && getActivity() != null) {
                        getActivity().runOnUiThread(() -> clearBasketLister.onDialogDismiss("confirm"));
                    }
                }

            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to empty the regular basket before a dine-in item is added. Confirm clears it
     * and replays the pending click; Cancel drops the click.
     */
    private void showOtherRestaurantCartWarning() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = (inflater).inflate(R.layout.dialog_remove_card, null);
            TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
            TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
            TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);
            tvMessage.setText("Your basket already contains some items. Do you wish to clear the basket?");
            // The local and online baskets and the saved order restaurant are cleared on a worker
            // thread. Only after that does the pending item click run, on the UI thread.
            tvConfirm.setOnClickListener(view1 -> {
                try {
                    new Thread(() -> {
                        myApp.getMyPreferences().deleteOrderRestaurant();
                        myApp.getAppDatabase().cartDao().nukeTable();
                        CommonFunctions.deleteCartOnline("");
                        if (clearBasketLister != null && getActivity() != null) {
                            getActivity().runOnUiThread(() -> clearBasketLister.onDialogDismiss("confirm"));
                        }
                    }).start();
                    // The badge is reset at once on tap, without waiting for the worker thread.
                    MainActivity.tvCartItemsCountBadge.setText("0");
                    MainActivity.tvCartItemsCountBadge.setVisibility(View.GONE);
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            tvCancel.setOnClickListener(v -> {
                alertDialog.dismiss();
            });
            alertDialog.setView(dialogView);
            // Not cancelable, so only the two buttons can close it, and every outcome is an
            // explicit choice.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapsed header state: the restaurant name and share icon are shown, while the restaurant
     * image, user name, search icon and dine-in button are hidden.
     */
    public void hideDefaultUI() {
        ivRestaurant.setVisibility(View.GONE);
        tvUserName.setVisibility(View.GONE);
        tvRestaurantName.setVisibility(View.VISIBLE);
        ivSearchTop.setVisibility(View.GONE);
        ivShareTop.setVisibility(View.VISIBLE);
        //Dinein
        llDineIn.setVisibility(View.GONE);
    }

    /**
     * Expanded header state. It reverses hideDefaultUI and reads the logged-in user again from
     * preferences rather than from the cached field.
     */
    public void showDefaultUI() {
        ivRestaurant.setVisibility(View.VISIBLE);

        if (MyApp.getInstance().getMyPreferences().getLoggedInUserDetails() != null)
            tvUserName.setVisibility(View.VISIBLE);
        else
            tvUserName.setVisibility(View.GONE);

        tvRestaurantName.setVisibility(View.GONE);
        ivSearchTop.setVisibility(View.GONE);
        ivShareTop.setVisibility(View.GONE);
        //dinein
        if (!MyApp.isDineInOpen && restaurant.dine_in) {
            llDineIn.setVisibility(View.VISIBLE);
        } else {
            llDineIn.setVisibility(View.GONE);
        }
    }

    /**
     * Opens dine-in checkout with the table, guest count, QR code, restaurant and business ids,
     * and the current server order as JSON. The result comes back with CODE_REFRESH, carrying the
     * updated order.
     */
    private void openCheckoutScreen() {
        try {
            startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "dinein_checkout")
                    .putExtra("is_dinein", true)
                    .putExtra("table_id", table_Id)
                    .putExtra("name", "Dine in Checkout")
                    .putExtra("table_number", table_number)
                    .putExtra("guests", guest_count)
                    .putExtra("qr_code", qr_code)
                    .putExtra("resId", restaurant.id)
                    .putExtra("created_order", new Gson().toJson(createdOrder))
                    .putExtra("business_id",business_id)
                    .putExtra("show_back", true)
                , Constants.CODE_REFRESH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same three-part closed check as menu taps, and bypasses it entirely in dine-in
     * mode.
     */
    private void validateRestaurantOpeningAndCheckout() {
        if (!MyApp.isDineInOpen && restaurant.restaurant_delivery.equalsIgnoreCase("no") && restaurant.restaurant_pickup.equalsIgnoreCase("no") && restaurant.restaurant_status.equalsIgnoreCase("close")) {
            showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently closed", false);
        } else {
            openCheckoutScreen();
        }
    }

    /**
     * When finish is true, dismissing the dialog also leaves the screen through the back action;
     * every call in this class passes false.
     */
    private void showRestaurantIsClosed(String message, boolean finish) {
        try {
            RestaurantClosedDialogFragment fragment = RestaurantClosedDialogFragment.getInstance(message);
            fragment.show(getChildFragmentManager(), "restaurant_closed");
            fragment.setDialogDismissListener(object -> {
                if (finish && getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rather than scrolling, this refills the sub-category strip from the tapped category and
     * loads menus. If the category has children, it loads the first child's menus; otherwise it
     * loads the category's own menus by category_id.
     */
    private void scrollToCategory(int position, Object object) {
        try {

            int indexOfHeader = feed.indexOf(object);
            Category category = (Category) object;
            childrens.clear();
            if (category.children != null && category.children.size() > 0) {
                rvMenuSubCategory.setVisibility(View.VISIBLE);
                for (int i = 0; i < category.children.size(); i++) {
                    Children children = new Children();
                    children.name = category.children.get(i).title;
                    children.id = category.children.get(i).id;
                    childrens.add(children);
                    feed.add(childrens);
                }
            } else {
                // With no children the strip is hidden, and the menus come from the category
                // itself.
                rvMenuSubCategory.setVisibility(View.GONE);
            }
            if (category.children != null && category.children.size() > 0) {
                DineinChildrenAdapter.selectedCategory = category.children.get(0).id;
                if (DineinChildrenAdapter.selectedCategory == 0 || DineinChildrenAdapter.selectedCategory == category.children.get(0).id)
                    fetchDineinMenuByCategory(String.valueOf(category.children.get(0).id));
            } else {
                fetchDineinMenuByCategory(String.valueOf(category.category_id));
            }
            childrenAdapter.notifyDataSetChanged();
            menuAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies visibility rules in order: base defaults, then restaurant-driven rules, then the QR
     * dine-in override last so that it wins.
     */
    private void updateViews() {

        try {
            ivReservation.setVisibility(View.VISIBLE);
            ivBackTop.setVisibility(View.VISIBLE);
            if (restaurant != null) {
                tvRestaurantName.setText(restaurant.restaurant_name);

                if (restaurant.dine_in && !MyApp.isDineInOpen) {
                    llDineIn.setVisibility(View.VISIBLE);
                } else {
                    llDineIn.setVisibility(View.GONE);
                }
                // Reservations are offered only when the restaurant's book-table flag is "yes"
                // (case-insensitive).
                if (restaurant.restaurant_booktable.equalsIgnoreCase("yes")) {
                    ivReservation.setVisibility(View.VISIBLE);
                } else {
                    ivReservation.setVisibility(View.GONE);
                }

            } else {
                llDineIn.setVisibility(View.GONE);
                ivReservation.setVisibility(View.GONE);
            }
            // Inside QR dine-in, the dine-in button is made INVISIBLE rather than GONE, so it
            // keeps its space in the layout while reservations are removed.
            if (MyApp.isDineInOpen && !Validators.isNullOrEmpty(qr_code)) {
                llDineIn.setVisibility(View.INVISIBLE);
                ivReservation.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only DineinMenus rows lead to the add-on dialog. Other row types, such as headers that
     * slipped past the earlier checks, are ignored.
     */
    private void menuItemClick(int position, Object object) {
        try {
            if (object instanceof DineinMenus) {
                DineinMenus menu = (DineinMenus) object;
                getOrderItemFromProduct(menu, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-unit OrderItem from the menu and opens the add-on dialog with it. The same menu
     * id fills id, order_id and product_id, which later serve as the cart row keys.
     */
    private void getOrderItemFromProduct(DineinMenus dineinMenu, int position) {
        try {
            OrderItem orderItem = new OrderItem();
            orderItem.id = String.valueOf(dineinMenu.id);
            orderItem.order_id = String.valueOf(dineinMenu.id);
            orderItem.product_name = dineinMenu.name;
            orderItem.product_id = String.valueOf(dineinMenu.id);
            orderItem.product_short_name = dineinMenu.short_name;
            orderItem.quantity = 1;
            orderItem.is_banquet = dineinMenu.is_banquet;
            orderItem.price = dineinMenu.price;
            // For a menu priced 8.00 with quantity 1, sub_total is 8.00, and total adds the item's
            // current add-on and ingredient prices on top.
            orderItem.sub_total = orderItem.quantity * orderItem.price;
            orderItem.total = orderItem.sub_total + orderItem.addons_price + orderItem.ingredients_price;
            // Marks the line with the signed-in dine-in staff or user id that the server records
            // as updater.
            orderItem.updater_id = String.valueOf(myApp.getMyPreferences().getDineinUser().id);
            openProductEdit(dineinMenu, orderItem, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The dialog returns the user's chosen configuration as a list. A null list means nothing was
     * chosen, so no cart change is made.
     */
    private void openProductEdit(DineinMenus dineinMenu, OrderItem orderItem, int position) {
        try {
            FragmentMenuAddonIngrediants fragmentMenuAddonIngrediants = FragmentMenuAddonIngrediants.getInstance(dineinMenu, orderItem, showMenuImage, restaurant.business.id);
            fragmentMenuAddonIngrediants.show(getChildFragmentManager(), "addons_ingredients");
            fragmentMenuAddonIngrediants.setDialogDismissListener(new DialogDismissListenerWithArray() {
                @Override
                public void onDialogDismiss(ArrayList<OrderItem> orderItems) {
                    if (orderItems != null) {
                        // Two uses of one result: the first writes the local cart row, the second
                        // rebuilds the order-parameter list.
                        setUpAddonIngredientInText(orderItems, orderItem, position);
                        getArrayData(orderItems);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each returned OrderItem, including its add-ons and ingredients, into create-order
     * parameter objects. An empty result leaves the previous list and orderParamsItem untouched.
     */
    private void getArrayData(ArrayList<OrderItem> selectedCartItem) {
        try {

            if (selectedCartItem.size() > 0) {
                dineinOrderParamsItems.clear();
                for (OrderItem orderItem : selectedCartItem) {
                    CreateOrderParamsItem orderParamsItem = new CreateOrderParamsItem();
                    orderParamsItem.id = orderItem.id;
                    orderParamsItem.updater_id = orderItem.updater_id;
                    orderParamsItem.product_name = orderItem.product_name;
                    orderParamsItem.addons_price = orderItem.addons_price;
                    orderParamsItem.sent_to_kitchen = orderItem.sent_to_kitchen;
                    orderParamsItem.instruction_price = orderItem.instruction_price;
                    orderParamsItem.ingredients_price = orderItem.ingredients_price;
                    orderParamsItem.special_instruction = orderItem.special_instruction;
                    orderParamsItem.price = orderItem.price;
                    orderParamsItem.quantity = orderItem.quantity;
                    // Appends to the item's own add-on list; each CreateOrderParamsItem is new per
                    // order item, so entries do not mix between items.
                    for (OrderItemAddon orderItemAddon : orderItem.order_item_addons) {
                        CreateOrderAddonParmsItem addonParmsItem = new CreateOrderAddonParmsItem();
                        addonParmsItem.addon_id = orderItemAddon.addon_id;
                        addonParmsItem.updater_id = orderItemAddon.updater_id;
                        addonParmsItem.price = orderItemAddon.price;
                        addonParmsItem.quantity = orderItemAddon.quantity;
                        addonParmsItem.id = orderItemAddon.id;
                        addonParmsItem.total = orderItemAddon.total;
                        orderParamsItem.order_item_addons.add(addonParmsItem);
                    }
                    for (OrderItemIngredient orderItemIngredient : orderItem.order_item_ingredients) {
                        CreateOrderIngredientParamsItem orderIngredientParamsItem = new CreateOrderIngredientParamsItem();
                        orderIngredientParamsItem.id = orderItemIngredient.id;
                        orderIngredientParamsItem.product_ingredient_id = orderItemIngredient.product_ingredient_id;
                        orderIngredientParamsItem.updater_id = orderItemIngredient.updater_id;
                        orderIngredientParamsItem.quantity = orderItemIngredient.quantity;
                        orderIngredientParamsItem.with = orderItemIngredient.with;
                        orderIngredientParamsItem.without = orderItemIngredient.without;
                        orderIngredientParamsItem.price = orderItemIngredient.price;
                        orderIngredientParamsItem.total = orderItemIngredient.total;
                        orderParamsItem.order_item_ingredients.add(orderIngredientParamsItem);
                    }
                    dineinOrderParamsItems.add(orderParamsItem);
                }
                // After this loop, orderParamsItem is the last entry built; with one returned item
                // it is that item.
                for (CreateOrderParamsItem orderParamsItem : dineinOrderParamsItems) {
                    this.orderParamsItem = orderParamsItem;
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the add-on label and extra price from the first dialog result, stores the label on
     * orderItem, and passes everything on to the cart writer. Only index 0 of orderItems is read,
     * so an empty list throws, and the catch below swallows the exception.
     */
    private void setUpAddonIngredientInText(ArrayList<OrderItem> orderItems, OrderItem
            orderItem, int position) {
        try {
            // sum of addon and ingredient totals
            float addonPriceitem = 0.0f;
            StringBuilder textString = new StringBuilder();
            orderItemAddons.clear();
            orderItemIngredients.clear();
            // Add-ons are also copied onto orderItem itself; ingredients go only to the shared
            // scratch list.
            if (orderItems.get(0).order_item_addons != null && orderItems.get(0).order_item_addons.size() > 0) {
                orderItemAddons.addAll(orderItems.get(0).order_item_addons);
                orderItem.order_item_addons.addAll(orderItems.get(0).order_item_addons);
            }
            if (orderItems.get(0).order_item_ingredients != null && orderItems.get(0).order_item_ingredients.size() > 0) {
                orderItemIngredients.addAll(orderItems.get(0).order_item_ingredients);
            }
            // The opening "(" makes the length checks inside the loop always pass, so each entry
            // gets its own parentheses. One add-on "Cheese" gives "((Cheese: <symbol><price>))",
            // and two give "((A: …)(B: …))". The label shows each add-on's price, while the sum
            // adds its total.
            if (orderItemAddons.size() > 0) {
                textString.append("(");
                for (OrderItemAddon orderItemAddon : orderItemAddons) {
                    if (textString.length() > 0) {
                        textString.append("(");
                        textString.append("");
                    }
                    textString.append(orderItemAddon.addon_name);
                    textString.append(": ");
                    textString.append(myApp.getCurrencySymbol());
                    textString.append(MyApp.df.format(orderItemAddon.price));
                    if (textString.length() > 0) {
                        textString.append(")");
                    }
                    addonPriceitem = addonPriceitem + orderItemAddon.total;
                }
                textString.append(")");
            }
            // Ingredients form a second group, joined to the add-on group by a comma. An extra of
            // quantity 2 reads "(Extra 2 Onion: …)", and a removal reads "(No Onion: …)".
            if (orderItemIngredients.size() > 0) {
                if (orderItemAddons.size() > 0) {
                    textString.append(",");
                }
                textString.append("(");
                for (OrderItemIngredient orderItemIngredient1 : orderItemIngredients) {
                    if (textString.length() > 0) {
                        textString.append("(");
                        textString.append("");
                    }
                    if (orderItemIngredient1.with) {
                        textString.append("Extra ");
                        textString.append(orderItemIngredient1.quantity);
                        textString.append(" ");
                    }
                    if (orderItemIngredient1.without) {
                        textString.append("No ");
                    }
                    textString.append(orderItemIngredient1.ingredient_name);
                    textString.append(": ");
                    textString.append(myApp.getCurrencySymbol());
                    textString.append(MyApp.df.format(orderItemIngredient1.total));
                    if (textString.length() > 0) {
                        textString.append(")");
                    }
                    addonPriceitem = addonPriceitem + orderItemIngredient1.total;
                }
                textString.append(")");
            }

            String specialInstruction = null;
            float instructionPrice = 0;
            // An instruction is kept only when it has text and a price above 0; free instructions
            // are passed on as null with price 0.
            if (!Validators.isNullOrEmpty(orderItems.get(0).special_instruction) && orderItems.get(0).instruction_price > 0) {
                specialInstruction = orderItems.get(0).special_instruction;
                instructionPrice = orderItems.get(0).instruction_price;
            }
            LogUtils.e("total_amount" + String.valueOf(addonPriceitem));
            orderItem.addon_name = textString.toString();
            addItemToDineInCart(orderItems, addonPriceitem, orderItem, position, orderItemAddons, orderItemIngredients, specialInstruction, instructionPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one dialog result into the local dine-in cart on a worker thread, then refreshes the
     * row and checkout bar on the UI thread. Rows without add-on text are looked up by id, and
     * rows with it by id plus the exact label. As a result, the same dish with different extras
     * becomes a separate row, while a repeat of the same combination updates the existing row.
     */
    private void addItemToDineInCart(ArrayList<OrderItem> orderItems, float totalAmount, OrderItem orderItem, int position, ArrayList<OrderItemAddon> orderItemAddons, ArrayList<OrderItemIngredient> orderItemIngredients, String specialInstruction, float instructionPrice) {
        try {
            new Thread(() -> {
                if (Validators.isNullOrEmpty(orderItem.addon_name)) {
                    String productName = orderItem.product_name;
                    if (orderItems != null && orderItems.size() > 0) {
                        if (orderItem.product_name.equalsIgnoreCase(productName))
                            productName = "";
                    }
                    DineinCartItem dineinCartItem = null;
                    // The id passed to the lookup comes from order_id, which
                    // getOrderItemFromProduct set to the menu id, so a non-numeric id would throw
                    // NumberFormatException here.
                    if (productName.isEmpty()) {
                        dineinCartItem = myApp.getAppDatabase().dineinCartItemDao().getCartMenuItem(Integer.parseInt(orderItem.order_id), productName);
                    } else {
                        dineinCartItem = myApp.getAppDatabase().dineinCartItemDao().getCartMenuItem(Integer.parseInt(orderItem.order_id), productName);
                    }
                    // A new row stores the price parts separately, so Total can be recomputed from
                    // them whenever the quantity changes.
                    if (dineinCartItem == null) {
                        DineinCartItem cartItem = new DineinCartItem();
                        if (orderItem != null) {
                            cartItem.quantity = orderItems.get(0).quantity;
                            cartItem.Menu_price = orderItem.price;
                            cartItem.menu_id = Integer.parseInt(orderItem.product_id);
                            cartItem.id = Integer.parseInt(orderItem.order_id);
                            cartItem.menu_name = orderItem.product_name;
                            // The size is left empty when the short name only repeats the product
                            // name; for example "Pizza"/"Pizza" gives "", and "Pizza"/"12 inch"
                            // gives "12 inch".
                            cartItem.menu_size = orderItem.product_name.equalsIgnoreCase(orderItem.product_short_name) ? "" : orderItem.product_short_name;
                            cartItem.res_id = restaurant.id;
                            cartItem.instruction = specialInstruction;
                            cartItem.instruction_price = instructionPrice;
                            cartItem.Addon_name = orderItem.addon_name;
                            cartItem.Addon_price = totalAmount;
                            // Total is quantity × (menu price + extras + instruction price); for
                            // example, 2 × (5.00 + 1.50 + 0.50) = 14.00.
                            cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price + instructionPrice);
                            cartItem.order_item_addons.addAll(orderItemAddons);
                            cartItem.order_item_ingredients.addAll(orderItemIngredients);
                            myApp.getAppDatabase().dineinCartItemDao().insertAll(cartItem);
                        }
                    } else {
                        if (orderItem != null) {
                            // On a match, only the quantity is replaced, by the dialog's quantity
                            // rather than added to it, and Total is recomputed from the stored
                            // prices.
                            dineinCartItem.quantity = orderItems.get(0).quantity;
                            dineinCartItem.Total = dineinCartItem.quantity * (dineinCartItem.Menu_price + dineinCartItem.Addon_price + dineinCartItem.instruction_price);
                            myApp.getAppDatabase().dineinCartItemDao().update(dineinCartItem);
                        }
                    }
                } else {
                    String addonName = orderItem.addon_name;
                    DineinCartItem dCartItem = myApp.getAppDatabase().dineinCartItemDao().getCartAddonMenuItem(Integer.parseInt(orderItem.order_id), addonName);
                    if (dCartItem == null) {
                        DineinCartItem cartItem = new DineinCartItem();
                        if (orderItem != null) {
                            cartItem.quantity = orderItems.get(0).quantity;
                            cartItem.Menu_price = orderItem.price;
                            cartItem.menu_id = Integer.parseInt(orderItem.product_id);
                            cartItem.id = Integer.parseInt(orderItem.order_id);
                            cartItem.menu_name = orderItem.product_name;
                            cartItem.menu_size = orderItem.product_name.equalsIgnoreCase(orderItem.product_short_name) ? "" : orderItem.product_short_name;
                            cartItem.res_id = restaurant.id;
                            cartItem.instruction = specialInstruction;
                            cartItem.instruction_price = instructionPrice;
                            cartItem.Addon_name = orderItem.addon_name;
                            cartItem.Addon_price = totalAmount;
                            cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price + instructionPrice);
                            cartItem.order_item_addons.addAll(orderItemAddons);
                            cartItem.order_item_ingredients.addAll(orderItemIngredients);
                            myApp.getAppDatabase().dineinCartItemDao().insertAll(cartItem);
                        }
                    } else {
                        if (orderItem != null) {
                            dCartItem.quantity = orderItems.get(0).quantity;
                            dCartItem.Total = dCartItem.quantity * (dCartItem.Menu_price + dCartItem.Addon_price + dCartItem.instruction_price);
                            myApp.getAppDatabase().dineinCartItemDao().update(dCartItem);
                        }
                    }

                }

                // When a server order exists, each cart change resets count, stops polling,
                // cancels any running timer and starts a new one, so the timer runs again from the
                // latest edit.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {

                        menuAdapter.notifyItemChanged(position);
                        checkAndUpdateCheckoutLayout();
                        if(createdOrder!=null){
                            count=1;
                            handler.removeCallbacks(runnable);
                            if(countDownTimer!=null)
                                countDownTimer.cancel();
                            startTimer();

                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves the first network step off the UI thread. It is also the retry entry point after the
     * no-internet screen returns.
     */
    private void fetchData() {
        try {
            new Thread(() -> fetchRestaurantDetails()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses the restaurant request and starts the load chain. On success it replaces restaurant
     * with the server copy and moves on to the categories.
     */
    private void fetchRestaurantDetails() {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> llLoading.setVisibility(View.VISIBLE));
            ANRequest request = null;
            // Four cases: with or without a saved postcode, crossed with QR dine-in or not. For
            // example, no postcode with a QR code calls getDineInRestaurant(qr_code, ""), and a
            // postcode without a QR code calls getRestaurantDetails(restaurant_id, postcode).
            if (currentPostcode == null) {
                if (MyApp.isDineInOpen && !Validators.isNullOrEmpty(qr_code)) {
                    request = ApiUtils.getDineInRestaurant(qr_code, "");
                } else {
                    // Without a QR code the screen cannot be dine-in, so the shared flag is forced
                    // off before any cart or closed-check logic reads it.
                    MyApp.isDineInOpen = false;
                    request = ApiUtils.getRestaurantDetails(restaurant_id,"");
                }

            } else {
                if (MyApp.isDineInOpen && !Validators.isNullOrEmpty(qr_code)) {
                    request = ApiUtils.getDineInRestaurant(qr_code, currentPostcode.post_code);
                } else {
                    MyApp.isDineInOpen = false;
                    request = ApiUtils.getRestaurantDetails(restaurant_id,currentPostcode.post_code);
                }

            }
            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (getActivity() != null) getActivity().runOnUiThread(() -> {
                            llLoading.setVisibility(View.GONE);
                        });
                        try {
                            // Every later request reads restaurant.business.id, so the rest of the
                            // chain depends on this response containing a business object.
                            restaurant = new Gson().fromJson(response.toString(), BusinessRestaurant.class);
                            business_id = restaurant.business.id;

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The top back arrow is kept only in dine-in mode.
                        if (MyApp.isDineInOpen)
                            ivBackTop.setVisibility(View.VISIBLE);
                        else
                            ivBackTop.setVisibility(View.GONE);
                        fetchDineInategoryAndMenus();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        anError.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> llLoading.setVisibility(View.GONE));
                        // Only a lost connection leads to the no-internet screen. Other errors
                        // just hide the loader, and no data is loaded.
                        if (!CommonFunctions.isConnected(getActivity())) {
                            startActivityForResult(new Intent(getActivity(), NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads the dine-in category tree, starts the full-menu and first-category menu requests, and
     * builds the adapters. It also starts order polling when the screen was opened from history.
     */
    private void fetchDineInategoryAndMenus() {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> progressDialog.show());
            ApiUtils.getDineInEposCategories("1", "0", "1",restaurant.business.id).getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });
                        Type type = new TypeToken<List<DineinCategories>>() {
                        }.getType();
                        dineinCategories.clear();
                        // The list is replaced with a new instance; this is allowed because no
                        // adapter holds dineinCategories directly.
                        dineinCategories = new ArrayList<DineinCategories>(new Gson().<Collection<DineinCategories>>fromJson(response.toString(), type));
                        // Leaves the shared sub-category selection at the first child of the last
                        // category that has children. For example, categories with children [11,
                        // 12], none, and [31] end with 31 selected.
                        for (int position=0;position<dineinCategories.size();position++) {
                            if (dineinCategories.get(position).children != null && dineinCategories.get(position).children.size() > 0) {
                                DineinChildrenAdapter.selectedCategory=dineinCategories.get(position).children.get(0).id;
                            }
                        }
                        // Runs in parallel with the per-category request below, and only fills the
                        // search source.
                        fetchAllDineinMenu();
                        // The static selection survives between screens. It is reset to the first
                        // category only when nothing is selected yet (0) or the first category is
                        // already selected; otherwise this call loads no per-category menus.
                        if (!dineinCategories.isEmpty() && (RestaurantMenuCategoryAdapter.selectedDineinCategory == 0 || RestaurantMenuCategoryAdapter.selectedDineinCategory == dineinCategories.get(0).id)) {
                            RestaurantMenuCategoryAdapter.selectedDineinCategory = dineinCategories.get(0).id;
                            fetchDineinMenuByCategory(String.valueOf(dineinCategories.get(0).id));
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {
                                    categoryAdapter.notifyDataSetChanged();
                                });
                        }

                        // A history order is fetched at once, then re-fetched every TIME_TO_WAIT;
                        // removing callbacks first keeps only one polling chain alive.
                        if(fromHistory){
                            handler.removeCallbacks(runnable);
                            fetchCreatedOrder();
                            TIME_TO_WAIT=60000;
                            handler.postDelayed(runnable, TIME_TO_WAIT);
                        }
                        // Runs before the per-category menus arrive, so the first build shows
                        // categories with the old menu list. fetchDineinMenuByCategory calls
                        // setUpAdapters again when its response lands.
                        updateViews();
                        setUpAdapters();

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        anError.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches every menu of the business (empty category id) into dineinAllMenus so search can
     * reach items outside the selected category. It does not touch the adapters.
     */
    private void fetchAllDineinMenu() {
        try {
            ApiUtils.getDineInEposMenus("", "1", "0", "1", restaurant.business.id).getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });
                        Type type = new TypeToken<List<DineinMenus>>() {
                        }.getType();
                        dineinAllMenus.clear();
                        dineinAllMenus = new ArrayList<DineinMenus>(new Gson().<Collection<DineinMenus>>fromJson(response.toString(), type));
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        anError.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces dineinMenus with the given category's menus and rebuilds the feed. Concurrent calls
     * can finish in any order, and the last response to arrive decides the list shown.
     */
    private void fetchDineinMenuByCategory(String category_id) {
        try {
            ApiUtils.getDineInEposMenus(category_id, "1", "0", "1", restaurant.business.id).getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });
                        Type type = new TypeToken<List<DineinMenus>>() {
                        }.getType();
                        dineinMenus.clear();
                        dineinMenus = new ArrayList<DineinMenus>(new Gson().<Collection<DineinMenus>>fromJson(response.toString(), type));
                        setUpAdapters();

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        anError.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring search. Matches from suggested come first under a "Recommended"
     * header, followed by matching menus from the full list. For example, "chi" keeps "Chicken
     * Tikka" and "Chilli Fries". When nothing matches, filtered ends up empty.
     */
    private void searchMenu() {
        try {
            filtered.clear();
            ArrayList<Menu> smenus = new ArrayList<>();
            for (Menu menu : suggested) {
                if (menu.menu_name.toLowerCase().contains(etSearch.getText().toString().toLowerCase()))
                    smenus.add(menu);
            }
            if (smenus.size() > 0) {
                filtered.add(new Category("Recommended", 0));
                filtered.addAll(smenus);
            }


            try {
                // The full menu list is searched rather than the visible category only, and these
                // matches are appended with no header.
                if (dineinAllMenus != null && dineinAllMenus.size() > 0) {
                    ArrayList<DineinMenus> dineinallmenus = new ArrayList<>();
                    for (DineinMenus menu : dineinAllMenus) {
                        if (menu.name.toLowerCase().contains(etSearch.getText().toString().toLowerCase()))
                            dineinallmenus.add(menu);
                    }
                    if (dineinallmenus.size() > 0)
                        filtered.addAll(dineinallmenus);
                }

                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> menuAdapter.notifyDataSetChanged());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds categories, feed and filtered in place from the latest dine-in data and notifies
     * the adapters. It reads the image setting first, so the other methods only need to call this
     * after changing dineinCategories or dineinMenus.
     */
    private void setUpAdapters() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> llLoading.setVisibility(View.GONE));

        feed.clear();
        categories.clear();
        suggested.clear();
        menucategoryArrayList.clear();
        if (suggested.size() > 0) {
            feed.add(new Category("Recommended", 0));
            feed.addAll(suggested);
            Category category = new Category();
            category.category_name = "Recommended";
            category.category_id = 0;
            categories.add(category);
        }
        try {
            // Each dine-in category becomes a Category sharing the same children list, so
            // scrollToCategory can read its sub-categories later.
            if (dineinCategories != null && dineinCategories.size() > 0) {
                for (int category = 0; category < dineinCategories.size(); category++) {
                    Category category1 = new Category();
                    category1.category_name = dineinCategories.get(category).title;
                    category1.category_id = dineinCategories.get(category).id;
                    category1.children = dineinCategories.get(category).children;
                    categories.add(category1);
                    menucategoryArrayList.add(category1);
                }
            }
            // The header title is taken from the first menu, on the premise that every menu in
            // dineinMenus shares its category. For example, 5 menus give a feed of 6 rows.
            if (dineinMenus != null && dineinMenus.size() > 0) {
                Category category2 = new Category();
                category2.category_id = dineinMenus.get(0).category_id;
                category2.category_name = dineinMenus.get(0).category_name;
                feed.add(category2);
                feed.addAll(dineinMenus);
            }
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    categoryAdapter.notifyDataSetChanged();
                    menuAdapter.notifyDataSetChanged();
                });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The image setting is read here, since settings may change between loads.
            productImageSettings = myApp.findSetting("product_image_visible");
            showMenuImage = productImageSettings != null && productImageSettings.value.equalsIgnoreCase("yes");
            // The search box is not consulted here, so any typed query is replaced by the full
            // feed after each rebuild.
            filtered.clear();
            filtered.addAll(feed);
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    menuAdapter.notifyDataSetChanged();
                });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Rebuilds the bottom snippet from the cart summary of the active mode and updates the main
     * screen's cart badge. The card is added only for a logged-in user with a total above 0.
     */
    private void updateMiniView() {
        try {
            snippetArrayList.clear();
            if (loggedInUser != null) {
                new Thread(() -> {
                    try {
                        dineinCartItems.clear();
                        CartSummary cartSummary;

                        // Dine-in reads the dine-in cart table and also refreshes dineinCartItems,
                        // but only once a server order exists; regular mode reads the regular
                        // cart.
                        if (MyApp.isDineInOpen) {
                            cartSummary = myApp.getAppDatabase().dineinCartItemDao().getCartSummary();
                            if(createdOrder!=null) {
                                dineinCartItems.addAll(myApp.getAppDatabase().dineinCartItemDao().getAll());
                            }
                        } else {
                            cartSummary = myApp.getAppDatabase().cartDao().getCartSummary();
                        }
                        LogUtils.e("Cart Summary::", new Gson().toJson(cartSummary));
                        if (cartSummary != null && cartSummary.total > 0) {
                            RestaurantMiniSnippet restaurantMiniSnippet = new RestaurantMiniSnippet();
                            restaurantMiniSnippet.items = String.valueOf(cartSummary.items);
                            restaurantMiniSnippet.total = cartSummary.total;
                            snippetArrayList.add(restaurantMiniSnippet);
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {
                                    snippetAdapter.notifyDataSetChanged();
                                    llMiniSnippet.setVisibility(View.VISIBLE);
                                    // A non-empty item count shows the badge with that count;
                                    // otherwise the badge is hidden.
                                    if (!Validators.isNullOrEmpty(restaurantMiniSnippet.items)) {
                                        MainActivity.tvCartItemsCountBadge.setVisibility(View.VISIBLE);
                                        MainActivity.tvCartItemsCountBadge.setText(restaurantMiniSnippet.items);
                                    } else {
                                        MainActivity.tvCartItemsCountBadge.setVisibility(View.GONE);
                                    }
                                });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }).start();
            } else {
                llMiniSnippet.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Routes a carousel card tap by its object type: a past order opens its view or tracking
     * screen, the string "removed" refreshes the snippet, and anything else opens dine-in
     * checkout.
     */
    private void manageLastOrderClick(Object object) {
        try {
            if (object instanceof OrderHistory) {
                OrderHistory orderHistory = (OrderHistory) object;
                Intent intent = new Intent(getActivity(), TransportActivity.class);
                // Orders without an order type are treated as dine-in and opened in the order
                // view; typed orders open tracking.
                if (Validators.isNullOrEmpty(orderHistory.order_type)) {
                    intent.putExtra("is_dinein", true);
                    intent.putExtra("destination", "orderView");
                } else {
                    intent.putExtra("destination", "trackOrder");
                }
                intent.putExtra("hideToolbar", true);
                intent.putExtra("order_id", String.valueOf(orderHistory.id));
                // A delivered order opens with a rating prompt flag.
                if (orderHistory.status.equalsIgnoreCase("delivered"))
                    intent.putExtra("shouldRate", true);
                startActivityForResult(intent, Constants.CODE_REFRESH);

            } else if (object instanceof String) {
                String action = (String) object;

                if (action.equalsIgnoreCase("removed")) {
                    new Thread(() -> updateMiniView()).start();
                }
            } else {
                // Passes the same extras as openCheckoutScreen, so both routes start checkout with
                // the same table and order state.
                startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "dinein_checkout")
                        .putExtra("is_dinein", true)
                        .putExtra("table_id", table_Id)
                        .putExtra("name", "Dine in Checkout")
                        .putExtra("table_number", table_number)
                        .putExtra("guests", guest_count)
                        .putExtra("qr_code", qr_code)
                        .putExtra("resId", restaurant.id)
                        .putExtra("business_id",business_id)
                        .putExtra("show_back", true)
                        .putExtra("created_order", new Gson().toJson(createdOrder))
                        , Constants.CODE_REFRESH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * CODE_REFRESH results may carry the updated server order as JSON. It is mirrored into the
     * local cart, and polling restarts a full interval from now. CODE_NO_INTERNET means the
     * no-internet screen closed, so the whole load is retried.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == Constants.CODE_REFRESH) {
                if (data != null) {
                    try {
                        // If the result has no order or parsing yields null, nothing else changes,
                        // and the previous createdOrder is replaced by null.
                        createdOrder = new Gson().fromJson(data.getStringExtra("created_order"), CreatedOrder.class);
                        if (createdOrder != null) {
                            addOrupdateItemToDineInCart(createdOrder);
                            // Removing before posting keeps only one polling chain alive.
                            if (handler != null && runnable != null){
                                handler.removeCallbacks(runnable);
                                TIME_TO_WAIT = 60000;
                                handler.postDelayed(runnable, TIME_TO_WAIT);
                            }

                        }

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (requestCode == Constants.CODE_NO_INTERNET) {
                fetchData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and starts the timer on the main looper, since CountDownTimer callbacks need a
     * looper thread, and keeps the result so addItemToDineInCart can cancel it on the next edit.
     */
    private void startTimer() {
        try {
            new Handler(Looper.getMainLooper())
                    .post(() -> countDownTimer = new DineInHomeFragmentClosure14(this, 20000L, 1000L).start());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the form fields for updating the server order from dineinCartItems and createdOrder.
     * It needs createdOrder, and cartSummary from updateCheckoutLayout, to be non-null when the
     * cart snapshot has rows; an empty snapshot returns an empty map.
     */
    private Object generateOrderCreateParams() {

        HashMap<String, Object> baseParams = new HashMap<>();
        ArrayList<CreateOrderParamsItem> orderParamsItems = new ArrayList<>();
        if (dineinCartItems != null && dineinCartItems.size() > 0) {

            if (dineinCartItems.size() > 0) {
                for (DineinCartItem dineinCartItem : dineinCartItems) {
                    CreateOrderParamsItem orderParamsItem = new CreateOrderParamsItem();
                    orderParamsItem.addons_price = dineinCartItem.Addon_price;
                    orderParamsItem.instruction_price = dineinCartItem.instruction_price;
                    orderParamsItem.ingredients_price = dineinCartItem.ingredients_price;
                    orderParamsItem.price = dineinCartItem.Menu_price;
                    orderParamsItem.product_id = String.valueOf(dineinCartItem.menu_id);
                    orderParamsItem.product_name = dineinCartItem.menu_name;
                    orderParamsItem.preparation_location_id = "";
                    orderParamsItem.quantity = dineinCartItem.quantity;
                    orderParamsItem.sent_to_kitchen = dineinCartItem.sent_to_kitchen;
                    orderParamsItem.updater_id = String.valueOf(myApp.getMyPreferences().getDineinUser().id);
                    orderParamsItem.order_spilt_id = "";
                    orderParamsItem.total = dineinCartItem.Total;
                    orderParamsItem.special_instruction = dineinCartItem.instruction;
                    orderParamsItem.sub_total = dineinCartItem.Total;
                    orderParamsItem.order_id = String.valueOf(createdOrder.id);
                    // Each cart row takes the server line id of the order item with the same
                    // product id. For example, server products [7, 9] give the row for product 9
                    // the second line's id. If two lines share a product id, the last one wins,
                    // and with no match the id stays at its default.
                    for(OrderItem orderItem : createdOrder.order_items){
                        if(Integer.parseInt(orderItem.product_id) == dineinCartItem.menu_id){
                            orderParamsItem.id=orderItem.id;
                        }
                    }

                    orderParamsItems.add(orderParamsItem);
                }
            }
            // Nested lists and objects are sent as JSON strings inside the form body.
            baseParams.put("order_items", new Gson().toJson(orderParamsItems));
            baseParams.put("device_id", myApp.getMyPreferences().getDeviceId());
            baseParams.put("delivery_charge", "0");
            baseParams.put("total", String.valueOf(createdOrder.total));
            // The subtotal comes from the local cart summary, while total, service charge,
            // discount and gratuity are copied from the server order.
            baseParams.put("sub_total", String.valueOf(cartSummary.total));
            baseParams.put("tax", "0");
            baseParams.put("service_charge", String.valueOf(createdOrder.service_charge));
            baseParams.put("order_action_id", "1");
            baseParams.put("no_guest", String.valueOf(createdOrder.no_guest));
            baseParams.put("updater_id", String.valueOf(myApp.getMyPreferences().getDineinUser().id));
            baseParams.put("discount", String.valueOf(createdOrder.discount));
            baseParams.put("distance", "0");
            baseParams.put("delivery_date",createdOrder.delivery_date);
            baseParams.put("table_id", String.valueOf(createdOrder.table_id));
            baseParams.put("order_type_id", "1");
            baseParams.put("order_status_id", "12");
            baseParams.put("customer_id", createdOrder.customer_id);
            baseParams.put("order_type", "Dine in");
            baseParams.put("gratuity", String.valueOf(createdOrder.gratuity));
            baseParams.put("comment", createdOrder.comment);
            //fixed value
            baseParams.put("is_archived", "0");
            baseParams.put("print", "1");
            //send customer details
            CustomerParams customerParams = new CustomerParams();
            // Customer fields are sent only when the order has a customer; empty optional fields
            // become "" instead of null.
            if (createdOrder.customer != null) {
                customerParams.id = createdOrder.customer.id;
                customerParams.mobile = createdOrder.customer.mobile;
                customerParams.name = createdOrder.customer.name;
                customerParams.email = createdOrder.customer.email;
                customerParams.street = !Validators.isNullOrEmpty(createdOrder.customer.street) ? createdOrder.customer.street : "";
                customerParams.postcode = !Validators.isNullOrEmpty(createdOrder.customer.postcode) ? createdOrder.customer.postcode : "";
                customerParams.house_no = !Validators.isNullOrEmpty(createdOrder.customer.house_no) ? createdOrder.customer.house_no : "";
                customerParams.city = !Validators.isNullOrEmpty(createdOrder.customer.city) ? createdOrder.customer.city : "";
                customerParams.distance = !Validators.isNullOrEmpty(createdOrder.customer.distance) ? restaurant.epos_customer.distance : "";
                customerParams.news_letter = !Validators.isNullOrEmpty(createdOrder.customer.news_letter) ? createdOrder.customer.news_letter : "";
            }
            baseParams.put("customer", new Gson().toJson(customerParams));
            // Built only for the log line; the request itself receives baseParams.
            JSONObject order_items = new JSONObject(baseParams);
            LogUtils.e("orderitems_params UPDATE::" + order_items.toString());
        }

        return baseParams;
    }

    /**
     * Posts the local cart to the order's URL. On success it stores the server's reply as
     * createdOrder and schedules the next poll.
     */
    final void updateOrderItem() {
        try {
            String orderUrl = "";
            // The order id is appended directly to the endpoint, so createdOrder must be set.
            orderUrl = ApiEndPoints.dinein_create_order + createdOrder.id;
            AndroidNetworking.post(orderUrl)
                    .addBodyParameter(generateOrderCreateParams())
                    .addHeaders("business-id", myApp.getMyPreferences().getCurrentDineInRestaurantDetail().business.id)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                LogUtils.e("updated responce::" + new Gson().toJson(response));
                                createdOrder = new CreatedOrder();
                                createdOrder = new Gson().fromJson(response.toString(), CreatedOrder.class);
                                TIME_TO_WAIT = 60000;
                                handler.postDelayed(runnable, TIME_TO_WAIT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            LogUtils.e("update error" + anError.getErrorBody());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * GETs the server order and mirrors it into the local cart. It uses createdOrder's id once
     * known, and otherwise the id from the arguments.
     */
    private void fetchCreatedOrder() {
        try {
            int created_order = createdOrder != null ? createdOrder.id : created_order_id;
            String orderUrl = ApiEndPoints.dinein_create_order + created_order;
            AndroidNetworking.get(orderUrl).addHeaders("business-id", restaurant.business.id).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtils.e("FETCH ORDER CREATED CALLED");
                        createdOrder = new Gson().fromJson(response.toString(), CreatedOrder.class);
                        addOrupdateItemToDineInCart(createdOrder);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    LogUtils.e("order error::" + anError.getErrorBody());
                    // A lost connection opens the no-internet screen; its return calls fetchData,
                    // which reloads everything.
                    if (!CommonFunctions.isConnected(getActivity())) {
                        startActivityForResult(new Intent(getActivity(), NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the whole local dine-in cart from a server order on a worker thread. The table is
     * emptied first, and then one row per order line is written. Add-on labels, extra totals and
     * row totals use the same rules as the manual add path.
     */
    private void addOrupdateItemToDineInCart(CreatedOrder createdOrder) {
        try {
            ArrayList<DineinCartItem> dineinCartItem = new ArrayList<>();
            new Thread(() -> {
                // Emptying first means lines removed on the server also disappear locally; local
                // rows not yet sent are lost too.
                myApp.getAppDatabase().dineinCartItemDao().nukeTable();
                for (OrderItem orderItem : createdOrder.order_items) {
                    ArrayList<OrderItemAddon> itemAddons = new ArrayList<>();
                    ArrayList<OrderItemIngredient> itemIngredients = new ArrayList<>();
                    DineinCartItem cartItem = new DineinCartItem();
                    cartItem.quantity = orderItem.quantity;
                    cartItem.Menu_price = orderItem.price;
                    cartItem.menu_id = Integer.parseInt(orderItem.product_id);
                    // Rows are keyed by the server's order line id here, not by the menu id used
                    // for manual additions.
                    cartItem.id = Integer.parseInt(orderItem.id);
                    cartItem.menu_name = orderItem.product_name;
                    cartItem.menu_size = orderItem.product_name.equalsIgnoreCase(orderItem.product_short_name) ? "" : orderItem.product_short_name;
                    cartItem.res_id = myApp.getMyPreferences().getCurrentRestaurantDetail().id;
                    StringBuilder textString = new StringBuilder();
                    // addonPriceItem sums addon and ingredient totals
                    float addonPriceItem = 0.0f, instructionPrice = 0.0f;
                    if (orderItem.order_item_addons != null && orderItem.order_item_addons.size() > 0)
                        itemAddons.addAll(orderItem.order_item_addons);
                    if (orderItem.order_item_ingredients != null && orderItem.order_item_ingredients.size() > 0)
                        itemIngredients.addAll(orderItem.order_item_ingredients);
                    if (itemAddons.size() > 0) {
                        textString.append("(");
                        for (OrderItemAddon orderItemAddon : itemAddons) {
                            if (textString.length() > 0) {
                                textString.append("(");
                                textString.append("");
                            }
                            textString.append(orderItemAddon.addon_name);
                            textString.append(": ");
                            textString.append(myApp.getCurrencySymbol());
                            textString.append(MyApp.df.format(orderItemAddon.price));
                            if (textString.length() > 0) {
                                textString.append(")");
                            }
                            addonPriceItem = addonPriceItem + orderItemAddon.total;
                        }
                        textString.append(")");
                    }
                    if (itemIngredients.size() > 0) {
                        if (itemAddons.size() > 0) {
                            textString.append(",");
                        }
                        textString.append("(");
                        for (OrderItemIngredient orderItemIngredient : itemIngredients) {
                            if (textString.length() > 0) {
                                textString.append("(");
                                textString.append("");
                            }
                            if (orderItemIngredient.with) {
                                textString.append("Extra ");
                                textString.append(orderItemIngredient.quantity);
                                textString.append(" ");
                            }
                            if (orderItemIngredient.without) {
                                textString.append("No ");
                            }
                            textString.append(orderItemIngredient.ingredient_name);
                            textString.append(": ");
                            textString.append(myApp.getCurrencySymbol());
                            textString.append(MyApp.df.format(orderItemIngredient.total));
                            if (textString.length() > 0) {
                                textString.append(")");
                            }
                            addonPriceItem = addonPriceItem + orderItemIngredient.total;
                        }
                        textString.append(")");
                    }

                    String specialInstruction = null;
                    if (!Validators.isNullOrEmpty(orderItem.special_instruction) && orderItem.instruction_price > 0) {
                        specialInstruction = orderItem.special_instruction;
                        instructionPrice = orderItem.instruction_price;
                    }

                    cartItem.Addon_name = textString.toString();
                    cartItem.Addon_price = addonPriceItem;
                    cartItem.instruction = specialInstruction;
                    cartItem.instruction_price = instructionPrice;
                    // For example, a line with quantity 3, price 4.00, extras 1.00 and instruction
                    // price 0 gives 3 × 5.00 = 15.00.
                    cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price + instructionPrice);
                    cartItem.order_item_addons.addAll(itemAddons);
                    cartItem.order_item_ingredients.addAll(itemIngredients);
                    textString.delete(0, textString.length());
                    dineinCartItem.add(cartItem);
                    DineinCartItem existingDineinCartItem = myApp.getAppDatabase().dineinCartItemDao().getDineinCartItemFromOrderItemId(Integer.parseInt(orderItem.id));
                    if (existingDineinCartItem != null) {
                        myApp.getAppDatabase().dineinCartItemDao().updateAndReplace(cartItem);
                    } else {
                        myApp.getAppDatabase().dineinCartItemDao().insertAll(cartItem);
                    }
                    // The UI is refreshed once per line, so a large order posts several refreshes.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            menuAdapter.notifyDataSetChanged();
                            checkAndUpdateCheckoutLayout();
                        });
                }
                LogUtils.e("ALL DATA:::::::::::::::" + new Gson().toJson(myApp.getAppDatabase().dineinCartItemDao().getAll()));
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Handles the storage-permission result by checking the camera permission. A refusal either
     * explains itself in a dialog that leads to the app's settings page, or shows a short notice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == Constants.PERMISSION_CODE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Even with storage granted, a missing camera permission is reported as denied.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.makeSnackToast(getActivity(), "Permission denied.");
                }
            } else {
                // Permission has been denied.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
                // shouldShowRequestPermissionRationale returns false once the user has chosen not
                // to be asked again, so the only way forward is the app's settings page.
                if (!showRationale) {
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle("Camera permission required")
                            .setMessage("To scan we require camera permission, Please allow to continue.")
                            .setPositiveButton("ALLOW", (dialog, which) -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            })
                            .setNegativeButton("DENY", (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .create()
                            .show();
                } else {
                    ToastUtils.makeSnackToast(getActivity(), "Permission denied.");
                }
            }

        }
    }

    /**
     * Updates the app-wide cart count first, then this screen's checkout bar.
     */
    private void checkAndUpdateCheckoutLayout() {
        CommonFunctions.notifyCartCount(getContext());
        updateCheckoutLayout();
    }

    /**
     * Reads the cart summary for the active mode on a worker thread into the shared cartSummary
     * field, which generateOrderCreateParams later uses as the subtotal. It then shows or hides
     * the checkout bar on the UI thread.
     */
    private void updateCheckoutLayout() {
        try {
            new Thread(() -> {
                if(MyApp.isDineInOpen){
                    cartSummary = myApp.getAppDatabase().dineinCartItemDao().getCartSummary();
                }else {
                    cartSummary = myApp.getAppDatabase().cartDao().getCartSummary();
                }

                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        // The bar shows only when the cart has at least one item, with a label
                        // such as "Total: <symbol>14.00".
                        if (cartSummary != null && cartSummary.items > 0) {
                            llCheckout.setVisibility(View.VISIBLE);
                            tvTotal.setText("Total: " + myApp.getCurrencySymbol() + MyApp.df.format(cartSummary.total));
                        } else {
                            llCheckout.setVisibility(View.GONE);
                        }
                    });
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The static dine-in flag is restored from the arguments on each resume because other code,
     * such as fetchRestaurantDetails, may have changed it. The receiver is re-registered, the
     * checkout bar refreshed, and polling re-armed when a server order is known.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (restaurant != null) {
                restaurant = restaurant;
            }
            if (getArguments() != null) {
                // Unlike onCreateView, the QR code is kept here whenever arguments exist.
                MyApp.isDineInOpen = getArguments().getBoolean("is_dinein");
            } else {
                MyApp.isDineInOpen = false;
                qr_code = null;
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (menuAdapter!=null)
                        menuAdapter.notifyDataSetChanged();
                });
            }
            CommonFunctions.hideKeyboard(getActivity(), rootView);
            // Registered here and unregistered in onStop, so refresh broadcasts are handled only
            // while the screen is visible.
            if (getActivity() != null && broadcastReceiver != null)
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("pushNotification"));

            checkAndUpdateCheckoutLayout();
            LogUtils.e("On onResume","DineIn menu");
            // Polling restarts a full interval after resume instead of firing immediately.
            if(createdOrder!=null){
                TIME_TO_WAIT = 60000;
                if(handler != null && runnable !=null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, TIME_TO_WAIT);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops listening for refresh broadcasts and stops the polling chain, so no order fetches run
     * while the screen is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            LogUtils.e("On Stop","DineIn menu");
            if (getActivity() != null && broadcastReceiver != null)
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only logs; all cleanup happens in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e("On onPause","DineIn menu");
    }
}
