/*
 * Shows one restaurant's menu screen: a header card with name, fees, rating, logo, banner and
 * offers, a vertical feed that mixes a title row, allergy rows, category rows and menu items, and
 * a horizontal category strip kept in step with the feed's scroll position. The restaurant comes
 * from RestaurantDetailsActivity.openedRestaurant; when it has no menu categories, the details are
 * fetched over the network and setUpAdapters rebuilds the feed and category lists that both
 * adapters hold. Tapping a simple item writes it on a background thread to the local delivery cart
 * or the dine-in cart, chosen by RestaurantDetailsActivity.isDineIn, and then refreshes the
 * checkout bar. Items with several prices or add-ons open a bottom sheet instead. The checkout bar
 * sends guests to login and checks opening status before checkout, except in dine-in mode.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.RestaurantDetailsActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.RestaurantMenuAdapter;
import com.alrovik.adapters.RestaurantMenuCategoryAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.Allergy;
import com.alrovik.models.AllergyCaution;
import com.alrovik.models.AllergyItem;
import com.alrovik.models.CartItem;
import com.alrovik.models.CartSummary;
import com.alrovik.models.Category;
import com.alrovik.models.DineinCartItem;
import com.alrovik.models.Header;
import com.alrovik.models.MenuItem;
import com.alrovik.models.Postcode;
import com.alrovik.models.Restaurant;
import com.alrovik.models.UserDetails;
import com.alrovik.models.Variant;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Most cart and network work runs on plain background threads, and view updates are posted back
 * with runOnUiThread only while the fragment still has an activity.
 */
public class RestaurantMenuFragment extends BaseFragment {


    /**
     * Uses the stored postcode, or an empty Postcode when none is stored, so reading post_code for
     * the details request never dereferences null.
     */
    private Postcode currentPostcode;
    private RecyclerView rvMenuCategory;
    /**
     * Rows shown by menuAdapter, in this order: a Header, an Allergy row, an AllergyCaution row,
     * then each Category row followed by its MenuItems. The scroll listener and scrollToCategory
     * look rows up by their index in this list.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * Held by the category strip adapter in the same order as the Category rows in feed, so an
     * index here is also the strip position to scroll to.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private ProgressBar pbLoading;
    private LottieAnimationView lodingView;
    private RestaurantMenuCategoryAdapter categoryAdapter;
    private RestaurantMenuAdapter menuAdapter;
    private RecyclerView rvMenu;
    private ImageView ivRestaurantLogo;
    private TextView tvRestaurant, tvTotalReview, tvClosed, tvDiscount, tvDeliveryFee, tvMinOrder, tvDistance;
    private LinearLayout llDistance, llDeliveryFee, llMinOrder;
    private SimpleRatingBar ratingBar;
    /**
     * Read once when the fragment is constructed. It is replaced after a successful fetch and
     * again in updateFavouriteUI.
     */
    private Restaurant restaurant = RestaurantDetailsActivity.openedRestaurant;
    /**
     * Read at construction and re-read in onResume, so a login finished in AuthActivity is seen on
     * return.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
    private RelativeLayout llCheckout;
    private TextView tvTotal;
    private CardView cvRestaurant;
    /**
     * Allergy entries currently shown, either the collapsed or the expanded form of
     * mainAllergyItems, plus an optional "More"/"Less" toggle entry whose icon is -1.
     */
    private ArrayList<AllergyItem> allergies = new ArrayList<>();
    private ImageView ivFavourite, ivRestaurantBanner;
    /**
     * Every allergy flag the restaurant reports, before any collapsing.
     */
    private ArrayList<AllergyItem> mainAllergyItems = new ArrayList<>();
    /**
     * Featured items collected by setUpAdapters for the "Recommended" section.
     */
    private ArrayList<MenuItem> suggested = new ArrayList<>();
    private TextView tvReservation;

    /**
     * Arguments bundle is empty; all inputs come from static state on RestaurantDetailsActivity
     * and MyApp.
     */
    public static RestaurantMenuFragment getInstance() {
        RestaurantMenuFragment fragment = new RestaurantMenuFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant_menu, container, false);
    }

    /**
     * The order matters: updateViews fills the header card, setListeners wires the scroll and
     * click handlers, and fetchData fills the feed. All three use views that must already be bound
     * by initViews.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateViews();
        setListeners();
        fetchData();
    }

    @Override
    protected void initViews(View parentView) {
        super.initViews(parentView);
        currentPostcode = myApp.getMyPreferences().getCurrentPostcode() != null ? myApp.getMyPreferences().getCurrentPostcode() : new Postcode();
        pbLoading = parentView.findViewById(R.id.pbLoading);
        lodingView = parentView.findViewById(R.id.lodingView);
        // The key path "**" matches every layer of the animation, so the whole loader is tinted
        // with the restaurant primary colour. SRC_ATOP keeps each layer's own transparency.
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
        llCheckout = parentView.findViewById(R.id.llMiniSnippet);
        tvTotal = parentView.findViewById(R.id.tvTotal);
        tvRestaurant = parentView.findViewById(R.id.tvRestaurant);
        tvClosed = parentView.findViewById(R.id.tvClosed);
        tvDiscount = parentView.findViewById(R.id.tvDiscount);
        tvMinOrder = parentView.findViewById(R.id.tvMinOrder);
        tvDistance = parentView.findViewById(R.id.tvDistance);
        tvDeliveryFee = parentView.findViewById(R.id.tvDeliveryFee);
        ratingBar = parentView.findViewById(R.id.rating);
        tvTotalReview = parentView.findViewById(R.id.tvTotalReviews);
        ivRestaurantBanner = parentView.findViewById(R.id.ivRestaurantBanner);
        ivRestaurantLogo = parentView.findViewById(R.id.ivRestaurantLogo);
        ivFavourite = parentView.findViewById(R.id.ivFavourite);
        cvRestaurant = parentView.findViewById(R.id.cvRestaurant);
        llDistance = parentView.findViewById(R.id.llDistance);
        llDeliveryFee = parentView.findViewById(R.id.llDeliveryFee);
        llMinOrder = parentView.findViewById(R.id.llMinOrder);
        rvMenu = parentView.findViewById(R.id.rvMenu);
        rvMenuCategory = parentView.findViewById(R.id.rvMenuCategory);
        tvReservation = parentView.findViewById(R.id.tvReservation);


        // The boolean flag is true when image_type is missing or equals "yes" in any case. In the
        // click callback, a Header with addonId 1 opens the menu search screen. Any other row goes
        // to menuItemClick, unless the restaurant counts as closed outside dine-in mode.
        menuAdapter = new RestaurantMenuAdapter(getActivity(), feed, restaurant.image_type == null || restaurant.image_type.equalsIgnoreCase("yes"), (position, item) -> {
            if (item instanceof Header) {
                if (((Header) item).addonId == 1) {
                    startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                            .putExtra("destination", "search_menu")
                            .putExtra("name", restaurant.restaurant_name)
                            .putExtra("hideToolbar", true), Constants.CODE_REFRESH);
                }
            } else {

                // The closed check applies only to delivery and pickup. A dine-in guest can add
                // items whatever isRestaurantClosed returns.
                if (!RestaurantDetailsActivity.isDineIn && isRestaurantClosed()) {
                    showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently closed", false);
                } else {
                    menuItemClick(position, item);
                }
            }

        });
        // Kept in a field because the scroll listener and scrollToCategory both query and drive
        // this manager.
        menuLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvMenu.setLayoutManager(menuLayoutManager);
        rvMenu.setAdapter(menuAdapter);

        // Tapping a category in the strip scrolls the menu feed to that category's header row.
        categoryAdapter = new RestaurantMenuCategoryAdapter(this.categories,false,(position, item) -> {
            scrollToCategory(position,item);
        });
        categoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvMenuCategory.setLayoutManager(categoryLayoutManager);
        rvMenuCategory.setAdapter(categoryAdapter);

        // Allergy rows are built before the first feed build and start in the collapsed form.
        initlizeAlergies();
        setUpLessAllergies();

        // Shows the checkout bar at once when the cart already holds items from an earlier visit.
        updateCheckoutLayout();

        categorySmoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        // SNAP_TO_START puts the target category header at the top edge of the list rather than
        // scrolling just far enough to reveal it. This one instance is reused, and each jump sets
        // a new target position.
        menuSmoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    /**
     * Each allergy counter above zero adds one entry in this fixed order, so there are at most
     * twelve entries. It also clears allergies, so callers follow it with setUpLessAllergies or
     * setUpAllAllergies. When restaurant or its alergies object is null, both lists stay empty.
     */
    private void initlizeAlergies(){
        allergies.clear();
        mainAllergyItems.clear();
        if (restaurant != null && restaurant.alergies != null) {

            if(restaurant.alergies.halal > 0){
                mainAllergyItems.add(new AllergyItem("Halal",R.drawable.allergy_halal));
            }
            if(restaurant.alergies.vegan > 0){
                mainAllergyItems.add(new AllergyItem("Vegan",R.drawable.allergy_vegan));
            }
            if(restaurant.alergies.vegetarian > 0){
                mainAllergyItems.add(new AllergyItem("Vegetarian",R.drawable.allergy_vegetarian));
            }
            if(restaurant.alergies.contains_nuts > 0){
                mainAllergyItems.add(new AllergyItem("Nuts",R.drawable.allergy_nuts));
            }
            if(restaurant.alergies.gluten_free > 0){
                mainAllergyItems.add(new AllergyItem("Gluten",R.drawable.allergy_gluten));
            }
            if(restaurant.alergies.milk > 0){
                mainAllergyItems.add(new AllergyItem("Dairy",R.drawable.allergy_milk));
            }
            if(restaurant.alergies.crustaceans > 0){
                mainAllergyItems.add(new AllergyItem("Crustaceans",R.drawable.allergy_crab));
            }
            if(restaurant.alergies.molluscs > 0){
                mainAllergyItems.add(new AllergyItem("Molluscs",R.drawable.allergy_shell));
            }
            if(restaurant.alergies.fish > 0){
                mainAllergyItems.add(new AllergyItem("Fish",R.drawable.allergy_fish));
            }
            if(restaurant.alergies.sulphur_dioxide > 0){
                mainAllergyItems.add(new AllergyItem("Sulphur dioxide",R.drawable.allergy_so2));
            }
            if(restaurant.alergies.eggs > 0){
                mainAllergyItems.add(new AllergyItem("Eggs",R.drawable.allergy_eggs));
            }
            if(restaurant.alergies.sulphites > 0){
                mainAllergyItems.add(new AllergyItem("Sulphite",R.drawable.allergy_sulphite));
            }
        }
    }

    /**
     * Shows every entry, adding a "Less" toggle only when there are more than 8. For example, 9
     * entries give 10 rows, while 8 entries give 8 rows and no toggle.
     */
    private void setUpAllAllergies() {
        allergies.clear();
        allergies.addAll(mainAllergyItems);

        if(allergies.size() > 8){
            allergies.add(new AllergyItem("Less",-1));
        }
    }

    /**
     * With more than 7 entries, keeps the first 6 and appends a "More" toggle. For example, 10
     * entries give 7 rows, while exactly 7 entries are all shown. The field may be replaced by a
     * new list, so setUpAdapters must run afterward to wrap the current list in a new Allergy row.
     */
    private void setUpLessAllergies() {
        allergies.clear();
        if(mainAllergyItems.size() > 7){
            allergies = new ArrayList<>(mainAllergyItems.subList(0,6));
            allergies.add(new AllergyItem("More",-1));
        }else{
            allergies.addAll(mainAllergyItems);
        }
    }

    LinearLayoutManager menuLayoutManager,categoryLayoutManager;
    private void setListeners() {
        // Keeps the highlighted strip category matched to the first fully visible feed row. A
        // Category row selects itself. A MenuItem row selects the category whose id equals its
        // category_id.
        rvMenu.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                int firstCompletedVisible = menuLayoutManager.findFirstCompletelyVisibleItemPosition();
                int firstItemVisible = menuLayoutManager.findFirstVisibleItemPosition();

                // NO_POSITION is returned while nothing is fully visible, for example during
                // layout, and feed.get would fail on it.
                if (firstCompletedVisible != RecyclerView.NO_POSITION && feed.get(firstCompletedVisible) instanceof Category) {
                    // Finds a match only when the Category in feed equals one in categories. For
                    // the Recommended row these are two separate objects, so the match depends on
                    // Category equality.
                    int positionOfCategory = categories.indexOf(feed.get(firstCompletedVisible));
                    if (positionOfCategory != -1) {

                        // The selected id is static on the adapter and shared by every instance.
                        // notifyDataSetChanged redraws the highlight.
                        RestaurantMenuCategoryAdapter.selectedCategory = categories.get(positionOfCategory).category_id;
                        categoryAdapter.notifyDataSetChanged();

                        rvMenuCategory.smoothScrollToPosition(positionOfCategory);
                    }
                } else {
                    if (firstCompletedVisible != RecyclerView.NO_POSITION && feed.get(firstCompletedVisible) instanceof MenuItem) {
                        MenuItem firstVisibleMenu = (MenuItem) feed.get(firstCompletedVisible);
                        int categoryId = firstVisibleMenu.category_id;
                        // This throwaway Category carries only the id. The lookup succeeds only if
                        // Category equality compares category_id.
                        Category temp = new Category("", firstVisibleMenu.category_id);
                        int positionOfCategory = categories.indexOf(temp);

                        if (positionOfCategory != -1) {
                            RestaurantMenuCategoryAdapter.selectedCategory = categories.get(positionOfCategory).category_id;
                            categoryAdapter.notifyDataSetChanged();

                            rvMenuCategory.smoothScrollToPosition(positionOfCategory);
                        }
                    }
                }

                // Position 2 onward means the title row and the allergy row have scrolled off, so
                // the activity's default UI is hidden. Scrolling back to the top shows it again.
                if (firstItemVisible > 1) {
                    RestaurantDetailsActivity.hideDefaultUI();
                } else {
                    RestaurantDetailsActivity.showDefaultUI();
                }
            }
        });

        tvReservation.setOnClickListener(v -> {
            MakeReservationBottomSheetFragment fragment = MakeReservationBottomSheetFragment.getInstance(restaurant.id);
            fragment.show(getChildFragmentManager(), "make_reservation");
        });

        // Guests are sent to login. Otherwise the flag is flipped, MyApp.favouriteList gains or
        // loses MyApp.RESTAURANT_ID, the shared openedRestaurant is kept in step, and the icon is
        // swapped before makeRestaurantFavourite runs.
        ivFavourite.setOnClickListener(v -> {
            if (loggedInUser == null) {
                startActivity(new Intent(getActivity(), AuthActivity.class));
            } else {
                restaurant.isFavourite = !restaurant.isFavourite;

                if (restaurant.isFavourite) {
                    MyApp.favouriteList.add(MyApp.RESTAURANT_ID);
                } else {
                    MyApp.favouriteList.remove(MyApp.RESTAURANT_ID);
                }
                RestaurantDetailsActivity.openedRestaurant.isFavourite = restaurant.isFavourite;

                if (restaurant.isFavourite) {
                    ivFavourite.setImageResource(R.drawable.ic_baseline_favorite_24);
                } else {
                    ivFavourite.setImageResource(R.drawable.icon_favourite);
                }
                makeRestaurantFavourite();
            }
        });

        // Checkout needs a logged-in user. Dine-in skips the opening-hours check, and delivery or
        // pickup must pass isRestaurantClosed first.
        llCheckout.setOnClickListener(v -> {
            if (loggedInUser == null) {
                startActivity(new Intent(getActivity(), AuthActivity.class));
            } else {
                if (!RestaurantDetailsActivity.isDineIn) {
                    validateRestaurantOpeningAndCheckout();
                } else {
                    openCheckoutScreen();
                }
            }
        });
    }

    private void makeRestaurantFavourite() {
    }

    /**
     * In dine-in mode, the table number, guest count, QR code and restaurant id go to the dine-in
     * checkout. Otherwise the cart is uploaded and the cart screen opens. Both use CODE_REFRESH,
     * so onActivityResult refreshes the menu on return.
     */
    private void openCheckoutScreen() {
        if (RestaurantDetailsActivity.isDineIn) {
            startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "dinein_checkout")
                    .putExtra("is_dinein", true)
                    .putExtra("name", "Dine in Checkout")
                    .putExtra("table_number", RestaurantDetailsActivity.tableNumber)
                    .putExtra("guests", RestaurantDetailsActivity.guest_count)
                    .putExtra("qr_code", RestaurantDetailsActivity.qrCode)
                    .putExtra("resId", restaurant.id), Constants.CODE_REFRESH);
        } else {
            // saveCartOnline reads the database, so it runs off the main thread. Nothing waits for
            // it, so the cart screen can open before the upload has finished.
            new Thread(() -> {
                saveCartOnline();
            }).start();
            startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "cart")
                    .putExtra("name", "Checkout")
                    .putExtra("hideToolbar", true), Constants.CODE_REFRESH);
        }
    }

    private void validateRestaurantOpeningAndCheckout() {
        if (isRestaurantClosed()) {
            showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently closed", false);
        } else {
            openCheckoutScreen();
        }
    }

    /**
     * The restaurant counts as closed when any of these holds: status is "0"; delivery and pickup
     * are both "no"; either time slot object is null; or all six day lists are empty. The null
     * check comes before the day-list reads, so short-circuiting prevents a null dereference. For
     * example, status "1", delivery "yes", both slot objects present but every day list empty
     * gives true. The restaurant's status, restaurant_delivery and restaurant_pickup must be
     * non-null.
     */
    private boolean isRestaurantClosed() {
        return restaurant.status.equalsIgnoreCase("0") ||
                (restaurant.restaurant_delivery.equalsIgnoreCase("no") && restaurant.restaurant_pickup.equalsIgnoreCase("no")) ||
                (restaurant.delivery_time_slot == null || restaurant.pickup_time_slot == null) ||
                (Validators.isNullOrEmpty(restaurant.delivery_time_slot.today) && Validators.isNullOrEmpty(restaurant.delivery_time_slot.tomorrow) && Validators.isNullOrEmpty(restaurant.delivery_time_slot.dayaftertomorrow) &&
                        Validators.isNullOrEmpty(restaurant.pickup_time_slot.today) && Validators.isNullOrEmpty(restaurant.pickup_time_slot.tomorrow) && Validators.isNullOrEmpty(restaurant.pickup_time_slot.dayaftertomorrow));
    }

    /**
     * When finishOnDismiss is true, dismissing the dialog presses back on the host activity. Every
     * call in this class passes false.
     */
    private void showRestaurantIsClosed(String s, boolean finishOnDismiss) {
        RestaurantClosedDialogFragment fragment = RestaurantClosedDialogFragment.getInstance(s);
        fragment.show(getChildFragmentManager(), "restaurant_closed");
        fragment.setDialogDismissListener(result -> {
            if (finishOnDismiss) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }


    RecyclerView.SmoothScroller categorySmoothScroller;

    /**
     * Finds the tapped category by equality in feed and falls back to the top of the list when it
     * is absent. The position argument is not used.
     */
    private void scrollToCategory(int position,Object item){
        int targetPosition = feed.indexOf(item);
        if(targetPosition != -1) {
            menuSmoothScroller.setTargetPosition(targetPosition);
        }else{
            menuSmoothScroller.setTargetPosition(0);
        }
        menuLayoutManager.startSmoothScroll(menuSmoothScroller);
    }

    RecyclerView.SmoothScroller menuSmoothScroller;

    /**
     * Fills the header card from restaurant and does nothing when restaurant is null.
     */
    private void updateViews() {
        if (this.restaurant != null) {
            tvRestaurant.setText(restaurant.restaurant_name);
            try {
                llDeliveryFee.setVisibility(View.VISIBLE);
                // A null or non-numeric delivery_charge lands in the catch and hides the fee row.
                // For example, "2.5" shows the currency symbol, the formatted amount and " Del
                // Fee", while "0" shows "Free Delivery". The row then stays visible only when
                // deliveryCharge is "yes".
                float fee = Float.parseFloat(restaurant.delivery_charge);
                if(fee > 0){
                    tvDeliveryFee.setText(CommonFunctions.StringAppender(myApp.getCurrencySymbol(),CommonFunctions.df.format(fee)," Del Fee"));
                }else{
                    tvDeliveryFee.setText("Free Delivery");
                }
                if (restaurant.deliveryCharge != null && restaurant.deliveryCharge.equalsIgnoreCase("yes")) {
                    llDeliveryFee.setVisibility(View.VISIBLE);
                }else{
                    llDeliveryFee.setVisibility(View.INVISIBLE);
                }
            } catch (NumberFormatException | NullPointerException e) {
                llDeliveryFee.setVisibility(View.INVISIBLE);
            }

            // The minimum order uses the restaurant's own currency field, while the delivery fee
            // uses the app currency symbol.
            tvMinOrder.setText(CommonFunctions.StringAppender(restaurant.currency,CommonFunctions.df.format(restaurant.minimum_order)," min cost"));
            tvDistance.setText(CommonFunctions.StringAppender((CommonFunctions.df.format(restaurant.to_distance))," miles"));
            // When reviews is null, the review count text is left as it was.
            if(restaurant.reviews != null) {
                tvTotalReview.setText(CommonFunctions.StringAppender(String.valueOf(restaurant.reviews.size())," Reviews"));
            }
            Glide.with(getActivity())
                    .load(restaurant.restaurant_logo)
                    .placeholder(R.drawable.restaurant_logo_placeholder)
                    .error(R.drawable.restaurant_logo_placeholder)
                    .into(ivRestaurantLogo);
            ratingBar.setRating(restaurant.finalReview);

            // Only the first promotion's image is used as the banner.
            if(restaurant.promotionList != null && restaurant.promotionList.size() >0) {
                String url = restaurant.promotionList.get(0).image_url;
                Glide.with(getActivity())
                        .load(url)
                        .placeholder(R.drawable.restaurant_banner_placeholder)
                        .error(R.drawable.restaurant_banner_placeholder)
                        .into(ivRestaurantBanner);
            }

            // Joins every offer name with ", ". For example, "10% off" and "Free drink" become
            // "10% off, Free drink". With no offers, the line is removed from layout.
            if(restaurant.offertexts != null && restaurant.offertexts.size() >0) {
                StringBuilder sb = new StringBuilder();
                for(int i=0;i<restaurant.offertexts.size();i++){
                    sb.append(restaurant.offertexts.get(i).offer_name);
                    if(i != restaurant.offertexts.size()-1){
                        sb.append(", ");
                    }
                }
                tvDiscount.setText(sb.toString());
                tvDiscount.setVisibility(View.VISIBLE);
            }else{
                tvDiscount.setVisibility(View.GONE);
            }

            // Selection plus a single line is what a marquee-ellipsized TextView needs to scroll
            // long offer text.
            tvDiscount.setSelected(true);
            tvDiscount.setSingleLine(true);

            // The reservation button never shows in dine-in mode. Otherwise it follows
            // restaurant_booktable, which must be non-null.
            if(RestaurantDetailsActivity.isDineIn){
                tvReservation.setVisibility(View.GONE);
            }else{
                if (restaurant.restaurant_booktable.equalsIgnoreCase("yes")) {
                    tvReservation.setVisibility(View.VISIBLE);
                } else {
                    tvReservation.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * A MenuItem with multiple prices or add-ons opens the detail sheet, and its dismiss runs
     * addItemCartDialogListener. Other items are added straight to the cart that matches the mode.
     * A String row toggles the allergy list, "more" expanding it and anything else collapsing it,
     * then rebuilds the feed. price_option and menu_addon must be non-null.
     */
    private void menuItemClick(int position, Object object) {
        if (object instanceof MenuItem) {
            MenuItem item = (MenuItem) object;
            if (item.price_option.equalsIgnoreCase("multiple") || item.menu_addon.equalsIgnoreCase("yes")) {
                MenuItemDetailBottomsheetFragment fragment = MenuItemDetailBottomsheetFragment.getInstance(item, RestaurantDetailsActivity.isDineIn);
                fragment.show(getChildFragmentManager(), "addon");
                fragment.setDialogDismissListener(addItemCartDialogListener);
            } else {
                if (RestaurantDetailsActivity.isDineIn) {
                    addItemToDineInCart(item, position);
                } else {
                    addItemToCart(item, position);
                }
            }
        }else if(object instanceof String){
            if(((String) object).equalsIgnoreCase("more")){
                setUpAllAllergies();
            }else{
                setUpLessAllergies();
            }
            setUpAdapters();
        }else if(object instanceof Header){
            if (((Header) object).addonId == 1) {
                startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "search_menu")
                        .putExtra("name", restaurant.restaurant_name)
                        .putExtra("hideToolbar", true), Constants.CODE_REFRESH);
            }
        }
    }

    /**
     * Runs when the item sheet closes. A background thread reads the restaurant id stored in the
     * delivery cart, saves this restaurant as the order restaurant when the ids match, and deletes
     * it otherwise. The notifyDataSetChanged is posted straight away, not after the thread
     * finishes.
     */
    private DialogDismissListener addItemCartDialogListener = result -> {
        new Thread(() -> {
            int restaurantId = myApp.getAppDatabase().cartDao().getRestaurantId();
            if (!RestaurantDetailsActivity.isDineIn) {
                if (restaurantId == restaurant.id) {
                    myApp.getMyPreferences().saveOrderRestaurant(restaurant);
                } else {
                    myApp.getMyPreferences().deleteOrderRestaurant();
                }
            }
            updateCheckoutLayout();
        }).start();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                menuAdapter.notifyDataSetChanged();
            });
        }
    };


    /**
     * Uses only the first variant. The cart row is looked up by item id and size key; a missing
     * row is created with quantity 1, and an existing row is incremented and repriced. For
     * example, a variant price of 10 with a 20 percent product percentage gives a discount of 2
     * and a Menu_price of 8. A second tap then gives quantity 2 and a Total of 16. An item without
     * variants writes nothing.
     */
    private void addItemToCart(MenuItem item, int adapterPosition) {
        new Thread(() -> {
            String sizeKey = null;
            float discount = 0;
            if (item.menu_details != null && item.menu_details.size() > 0) {
                sizeKey = item.menu_details.get(0).sub_name;
                // A variant named like the item itself is stored with an empty size, and the
                // lookup uses the same key. A null sub_name leaves sizeKey null, because
                // equalsIgnoreCase(null) is false.
                if (item.menu_name.equalsIgnoreCase(sizeKey)) {
                    sizeKey = "";
                }
                discount = (item.menu_details.get(0).orginal_price * item.getProductPercentage()) / 100;
            }
            CartItem temp = myApp.getAppDatabase().cartDao().getCartMenuItem(item.id, sizeKey);
            if (temp == null) {
                temp = new CartItem();
                if (item.menu_details != null && item.menu_details.size() > 0) {
                    Variant menuVariant = item.menu_details.get(0);
                    temp.quantity = 1;
                    temp.Menu_price = menuVariant.orginal_price - discount;
                    temp.menu_id = menuVariant.menu_id;
                    temp.id = menuVariant.id;
                    temp.menu_name = item.menu_name;
                    if (item.menu_name.equalsIgnoreCase(menuVariant.sub_name)) {
                        sizeKey = "";
                    }
                    temp.menu_size = sizeKey;
                    temp.res_id = item.restaurant_id;
                    temp.menu_type = item.menu_type;
                    temp.Addon_name = "";
                    temp.Addon_price = 0;
                    temp.Total = temp.quantity * (temp.Menu_price + temp.Addon_price);
                    myApp.getAppDatabase().cartDao().insertAll(temp);
                }
            } else {
                if (item.menu_details != null && item.menu_details.size() > 0) {
                    Variant menuVariant = item.menu_details.get(0);
                    temp.quantity++;
                    // The price is recomputed on every increment, so the current discount applies
                    // to the whole quantity in Total.
                    temp.Menu_price = menuVariant.orginal_price - discount;
                    temp.Total = temp.quantity * (temp.Menu_price + temp.Addon_price);
                    myApp.getAppDatabase().cartDao().update(temp);
                }
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    menuAdapter.notifyItemChanged(adapterPosition);
                    updateCheckoutLayout();
                });
            }
        }).start();

    }

    /**
     * Same flow as addItemToCart, but reads dinein_menu_details and writes to the dine-in cart
     * table.
     */
    private void addItemToDineInCart(MenuItem item, int adapterPosition) {
        new Thread(() -> {
            String sizeKey = null;
            float discount = 0;
            if (item.dinein_menu_details != null && item.dinein_menu_details.size() > 0) {
                sizeKey = item.dinein_menu_details.get(0).sub_name;
                if (item.menu_name.equalsIgnoreCase(sizeKey)) {
                    sizeKey = "";
                }
                discount = (item.dinein_menu_details.get(0).orginal_price * item.getProductPercentage()) / 100;
            }
            DineinCartItem temp = myApp.getAppDatabase().dineinCartItemDao().getCartMenuItem(item.id, sizeKey);
            if (temp == null) {
                temp = new DineinCartItem();
                if (item.dinein_menu_details != null && item.dinein_menu_details.size() > 0) {
                    Variant menuVariant = item.dinein_menu_details.get(0);
                    temp.quantity = 1;
                    temp.Menu_price = menuVariant.orginal_price - discount;
                    temp.menu_id = menuVariant.menu_id;
                    temp.id = menuVariant.id;
                    temp.menu_name = item.menu_name;
                    if (item.menu_name.equalsIgnoreCase(menuVariant.sub_name)) {
                        sizeKey = "";
                    }
                    temp.menu_size = sizeKey;
                    temp.res_id = item.restaurant_id;
                    temp.menu_type = item.menu_type;
                    temp.Addon_name = "";
                    temp.Addon_price = 0;
                    temp.Total = temp.quantity * (temp.Menu_price + temp.Addon_price);
                    myApp.getAppDatabase().dineinCartItemDao().insertAll(temp);
                }
            } else {
                if (item.dinein_menu_details != null && item.dinein_menu_details.size() > 0) {
                    Variant menuVariant = item.dinein_menu_details.get(0);
                    temp.quantity++;
                    temp.Menu_price = menuVariant.orginal_price - discount;
                    temp.Total = temp.quantity * (temp.Menu_price + temp.Addon_price);
                    myApp.getAppDatabase().dineinCartItemDao().update(temp);
                }
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    menuAdapter.notifyItemChanged(adapterPosition);
                    updateCheckoutLayout();
                });
            }
        }).start();

    }

    /**
     * Reads the cart summary off the main thread, then on the UI thread refreshes the cart badge.
     * With at least one item, it shows the bar with a total such as "Total: " plus the symbol and
     * the formatted amount, and outside dine-in mode records this restaurant as the order
     * restaurant. An empty or null summary hides the bar.
     */
    private void updateCheckoutLayout() {
        new Thread(() -> {
            CartSummary summary;
            if (RestaurantDetailsActivity.isDineIn) {
                summary = myApp.getAppDatabase().dineinCartItemDao().getCartSummary();
            } else {
                summary = myApp.getAppDatabase().cartDao().getCartSummary();
            }
            if (getActivity() != null) {
                CartSummary finalSummary = summary;
                getActivity().runOnUiThread(() -> {
                    CommonFunctions.notifyCartCount(getActivity());
                    if (finalSummary != null && finalSummary.items > 0) {
                        llCheckout.setVisibility(View.VISIBLE);
                        tvTotal.setText("Total: " + myApp.getCurrencySymbol() + MyApp.df.format(finalSummary.total));
                        if (!RestaurantDetailsActivity.isDineIn) {
                            myApp.getMyPreferences().saveOrderRestaurant(restaurant);
                        }
                    } else {
                        llCheckout.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }


    /**
     * Reloads restaurant from the activity's static field and derives isFavourite from whether
     * MyApp.favouriteList holds MyApp.RESTAURANT_ID, so a change made on another screen shows up
     * here on resume.
     */
    private void updateFavouriteUI() {
        restaurant = RestaurantDetailsActivity.openedRestaurant;

        if (MyApp.favouriteList != null) {
            int index = MyApp.favouriteList.indexOf(MyApp.RESTAURANT_ID);
            restaurant.isFavourite = index != -1;
        }


        if (restaurant != null && restaurant.isFavourite) {
            ivFavourite.setImageResource(R.drawable.ic_baseline_favorite_24);
        } else {
            ivFavourite.setImageResource(R.drawable.icon_favourite);
        }
    }

    /**
     * A restaurant that already carries menu categories is rendered at once. Otherwise the details
     * are fetched, and the request is started from a background thread.
     */
    private void fetchData() {
        if (restaurant.menusDetails != null && restaurant.menusDetails.size() != 0) {
            setUpAdapters();
        } else {
            new Thread(() -> {
                fetchRestaurantDetails();
            }).start();
        }
    }

    /**
     * Shows the loader and builds the request for the mode: by restaurant id and postcode for
     * delivery or pickup, or by QR code and postcode for dine-in. A valid response rebuilds the
     * allergy rows and the feed. Error messages are logged and shown as a toast. The loader is
     * hidden on every response and on network errors.
     */
    private void fetchRestaurantDetails() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                lodingView.setVisibility(View.VISIBLE);
            });
        }

        ANRequest request;
        if (!RestaurantDetailsActivity.isDineIn) {
            request = ApiUtils.getRestaurantDetails(MyApp.RESTAURANT_ID, currentPostcode.post_code);
        } else {
            request = ApiUtils.getDineInRestaurant(RestaurantDetailsActivity.qrCode, currentPostcode.post_code);
        }

        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String errorMessage = myApp.checkErrorMessage(jsonObject);
                if (errorMessage == null) {
                    try {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        Restaurant item = new Gson().fromJson(String.valueOf(resultObject.getJSONObject("restDetails")), Restaurant.class);
                        // The chained assignment makes the fragment, the activity's static field
                        // and the app's static field all point to the same freshly parsed
                        // Restaurant.
                        restaurant = RestaurantDetailsActivity.openedRestaurant = MyApp.openedRestaurant = item;
                        initlizeAlergies();
                        setUpLessAllergies();
                        setUpAdapters();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e(e.getLocalizedMessage());
                        ToastUtils.makeToast(getActivity(), e.getLocalizedMessage());
                    }
                } else {
                    LogUtils.e(errorMessage);
                    ToastUtils.makeToast(getActivity(), errorMessage);
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        lodingView.setVisibility(View.GONE);
                    });
                }
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        lodingView.setVisibility(View.GONE);
                    });
                }
            }
        });
    }

    /**
     * Clears and refills the same list objects the adapters were built with, rather than creating
     * new lists, so the adapters keep seeing current data. Rows are added in this order: the title
     * row, the allergy row wrapping the current allergies list, the caution row, an optional
     * Recommended section, then each category with its items. Each menu list read here must be
     * non-null.
     */
    private void setUpAdapters() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                lodingView.setVisibility(View.GONE);
            });
        }
        feed.clear();
        categories.clear();
        suggested.clear();
        feed.add(new Header("Menu"));
        Allergy allergy = new Allergy(allergies);
        feed.add(allergy);
        feed.add(new AllergyCaution("Please contact the restaurant directly if you require further information about allergens",R.drawable.ic_outline_info_24));

        if (RestaurantDetailsActivity.isDineIn) {
            for (MenuItem item : restaurant.dinein_restaurant_menus) {
                // Featured items get category_id 0, which is the Recommended category's id, so the
                // scroll listener highlights Recommended while they are on screen. This changes
                // the shared MenuItem objects themselves.
                if (item.featured.equalsIgnoreCase("yes")) {
                    item.category_id = 0;
                    suggested.add(item);
                }
            }
        } else {
            for (MenuItem item : restaurant.restaurant_menus) {
                if (item.featured.equalsIgnoreCase("yes")) {
                    item.category_id = 0;
                    suggested.add(item);
                }
            }
        }
        // The Recommended section and tab exist only when at least one featured item was found.
        if (suggested.size() > 0) {
            feed.add(new Category("Recommended", 0));
            feed.addAll(suggested);
            Category temp = new Category();
            temp.category_name = "Recommended";
            temp.category_id = 0;
            categories.add(temp);
        }

        if (restaurant.menusDetails != null) {
            for (Category category : restaurant.menusDetails) {
                categories.add(category);
                feed.add(category);
                feed.addAll(category.menu);
                // Each category posts a refresh of both adapters, so the lists redraw after every
                // category is added.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        categoryAdapter.notifyDataSetChanged();
                        menuAdapter.notifyDataSetChanged();
                    });
                }
            }
        }
    }

    /**
     * Copies only the listed fields of each delivery cart row into new CartItem objects and
     * serialises them with Gson as a JSON array for CommonFunctions.updateCartOnline. It reads the
     * database, so it must run off the main thread.
     */
    private void saveCartOnline() {
        ArrayList<CartItem> items = new ArrayList<>(myApp.getAppDatabase().cartDao().getAll());
        ArrayList<CartItem> onlineItems = new ArrayList<>();

        for (CartItem item : items) {
            CartItem minItem = new CartItem();
            minItem.Addon_name = item.Addon_name;
            minItem.Addon_price = item.Addon_price;
            minItem.Menu_price = item.Menu_price;
            minItem.menu_id = item.menu_id;
            minItem.menu_name = item.menu_name;
            minItem.menu_size = item.menu_size;
            minItem.menu_type = item.menu_type;
            minItem.quantity = item.quantity;
            minItem.res_id = item.res_id;
            minItem.instruction = item.instruction;
            minItem.Total = item.Total;
            onlineItems.add(minItem);
        }
        String json = new Gson().toJson(onlineItems);
        CommonFunctions.updateCartOnline(json);
    }

    /**
     * Any screen opened with CODE_REFRESH may have changed the cart, so item counts and the
     * checkout bar are refreshed whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.CODE_REFRESH) {
            menuAdapter.notifyDataSetChanged();
            updateCheckoutLayout();
        }
    }

    /**
     * Re-reads the logged-in user and favourite state, since login or a favourite toggle may have
     * happened on another screen while this one was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        updateFavouriteUI();
    }
}
