/*
 * Shows a restaurant's details screen: delivery fee, minimum order, logo, about text, drink
 * options, an HTML rating block, a map marker, and delivery and pickup hours for each weekday. All
 * data comes from the restaurant object read from MyApp when the fragment instance is constructed.
 * onViewCreated hands the saved state to the map view, then updateViews fills every widget from
 * that object, then setListener wires the tab switch and the call and email rows. Both of those
 * dereference the view fields that initViews assigns, so initViews must run first. The map is
 * filled separately in onMapReady after getMapAsync, and the map view gets create, resume, pause
 * and destroy calls from the fragment's own lifecycle.
 */
package com.alrovik.fragment;

import static com.alrovik.common.Validators.isNullOrEmpty;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.AppMapView;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.RestaurantTiming;
import com.alrovik.models.UserDetails;

/**
 * Implements OnMapReadyCallback so it can pass itself to getMapAsync. Apart from view references,
 * the only state is the two objects captured in field initializers.
 */
public class RestaurantInfoFragment extends BaseFragment implements OnMapReadyCallback {
    /**
     * Read once, when the instance is constructed, so a later change to the shared MyApp field
     * does not reach this fragment. When it is null, updateViews changes nothing, onMapReady adds
     * no marker, and the call and email rows do nothing.
     */
    private BusinessRestaurant restaurant = MyApp.openedRestaurantDetails;
    /**
     * Summary texts: fee, minimum order, distance, about text, address, the three drink lines, and
     * the header and caption shown with the rating WebView.
     */
    private TextView tvMinOrder, tvDistance, tvDeliveryFee, tvInfo, tvAddress, tvAlcohalVisibilty, tvBringAlcohol, tvSoftDrink,
            tvRatingHeader, tvRatingInfo;
    /**
     * Weekday name labels for the delivery schedule. Only today's label is recoloured, near the
     * end of updateViews.
     */
    private TextView tvMondayTimeLabel, tvTuesdayTimeLabel, tvWedTimeLabel, tvThursdayTimeLabel, tvFridayTimeLabel, tvSatTimeLabel, tvSundayTimeLabel;
    /**
     * Weekday name labels for the pickup schedule, recoloured the same way as the delivery labels.
     */
    private TextView tvPickMondayTimeLabel, tvPickTuesdayTimeLabel, tvPickWedTimeLabel, tvPickThursdayTimeLabel, tvPickFridayTimeLabel, tvPickSatTimeLabel, tvPickSundayTimeLabel;
    /**
     * Delivery hours for each weekday. Each ends up holding either the joined time ranges or
     * CLOSED, and any that reads CLOSED is turned red at the end of updateViews.
     */
    private TextView tvMondayTime, tvTuesdayTime, tvWedTime, tvThursdayTime, tvFridayTime, tvSatTime, tvSundayTime;
    /**
     * Pickup hours for each weekday, filled and coloured by the same rules as the delivery ones.
     */
    private TextView tvPickMondayTime, tvPickTuesdayTime, tvPickWedTime, tvPickThursdayTime, tvPickFridayTime, tvPickSatTime, tvPickSundayTime;
    /**
     * Clickable rows and section containers. llDeliveryTimes holds the delivery schedule list.
     */
    private LinearLayout llCallUs, llEmailUs, llDistance, llDeliveryFee, llMinOrder, llDeliveryTimes, llDrinkService, llAboutUs;
    /**
     * The two tab headers and the pickup schedule list. Tapping a tab (see setListener) swaps
     * which list and underline are visible.
     */
    private LinearLayout llDeliveryTimesTab, llPickupTimesTab, llPickupTimes;
    /**
     * Per-day rows of the delivery schedule. A row is hidden when its day yields no time range.
     */
    private LinearLayout llMonday, llTuesday, llWed, llThursday, llFriday, llSaturday, llSunday;
    /**
     * Per-day rows of the pickup schedule, hidden under the same rule as the delivery rows.
     */
    private LinearLayout llPickupMonday, llPickupTuesday, llPickupWed, llPickupThursday, llPickupFriday, llPickupSaturday, llPickupSunday;
    /**
     * Wrapper around both schedules. It is hidden only when neither delivery nor pickup has an
     * open day.
     */
    private LinearLayout cvTimes;
    private ImageView ivRestaurantLogo, ivFavourite;
    private WebView webView;
    /**
     * Underline markers under the two tabs. They are toggled between VISIBLE and INVISIBLE, and
     * INVISIBLE keeps their space in the layout while hidden.
     */
    private View vDelivery, vPickup;
    /**
     * Receives onCreate, onResume, onPause and onDestroy from this fragment's callbacks below.
     */
    private AppMapView mapView;
    /**
     * Evaluated during construction, before any lifecycle callback, so it holds the user the
     * preferences returned at that moment.
     */
    private final UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();

    /**
     * Creates the fragment with an empty arguments bundle. The restaurant is not passed in; the
     * constructor picks it up from MyApp.openedRestaurantDetails, so that field must be set before
     * this call. An instance recreated by the system reads whatever the field holds at that later
     * time.
     */
    public static RestaurantInfoFragment getInstance() {
        RestaurantInfoFragment fragment = new RestaurantInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates with attachToRoot false, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant_info, container, false);
    }

    /**
     * Order matters here: the map view gets the saved state before the widgets are filled, and
     * listeners are attached only after updateViews has set the initial tab visibility.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mapView is assigned only in initViews, so this line relies on initViews having already
        // run. The saved state is passed on so the map view can restore itself.
        mapView.onCreate(savedInstanceState);
        // Initializes the Maps SDK with the hosting activity, so factory classes such as
        // CameraUpdateFactory are ready when onMapReady places the marker.
        MapsInitializer.initialize(getActivity());
        // Sets the initial visibility of tabs and lists; tab taps handled by setListener change it
        // afterwards.
        updateViews();
        setListener();
    }

    /**
     * Binds every view field. Every other method in the class dereferences these fields, so this
     * must run before onViewCreated continues past the super call.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tvMinOrder = view.findViewById(R.id.tvMinOrder);
        tvDistance = view.findViewById(R.id.tvDistance);
        tvDeliveryFee = view.findViewById(R.id.tvDeliveryFee);
        ivRestaurantLogo = view.findViewById(R.id.ivRestaurantLogo);
        ivFavourite = view.findViewById(R.id.ivFavourite);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvInfo = view.findViewById(R.id.tvInfo);
        llCallUs = view.findViewById(R.id.llCallUs);
        llEmailUs = view.findViewById(R.id.llEmailUs);
        llDistance = view.findViewById(R.id.llDistance);
        llDeliveryFee = view.findViewById(R.id.llDeliveryFee);
        llMinOrder = view.findViewById(R.id.llMinOrder);

        // The delivery schedule uses the opening-times ids, so llDeliveryTimes and
        // llDeliveryTimesTab come from llOpeningTimes and llOpeningTimesTab in the layout.
        llDeliveryTimes = view.findViewById(R.id.llOpeningTimes);
        llPickupTimes = view.findViewById(R.id.llPickupTimes);

        llDeliveryTimesTab = view.findViewById(R.id.llOpeningTimesTab);
        llPickupTimesTab = view.findViewById(R.id.llPickupTimesTab);
        // Tab underlines; updateViews and the tab listeners keep exactly one of them visible
        // whenever a schedule list is shown.
        vDelivery = view.findViewById(R.id.vDelivery);
        vPickup = view.findViewById(R.id.vPickup);

        // Card that wraps both schedules and their tabs.
        cvTimes = view.findViewById(R.id.cvTimes);

        // The field names shorten some days (Wed, Sat) while the layout ids spell them out, so
        // both spellings appear below.
        tvMondayTime = view.findViewById(R.id.tvMondayTime);
        tvTuesdayTime = view.findViewById(R.id.tvTuesdayTime);
        tvWedTime = view.findViewById(R.id.tvWednesdayTime);
        tvThursdayTime = view.findViewById(R.id.tvThursdayTime);
        tvFridayTime = view.findViewById(R.id.tvFridayTime);
        tvSatTime = view.findViewById(R.id.tvSaturdayTime);
        tvSundayTime = view.findViewById(R.id.tvSundayTime);

        // Pickup ids carry a Pickup infix; the fields use Pick.
        tvPickMondayTime = view.findViewById(R.id.tvPickupMondayTime);
        tvPickTuesdayTime = view.findViewById(R.id.tvPickupTuesdayTime);
        tvPickWedTime = view.findViewById(R.id.tvPickupWednesdayTime);
        tvPickThursdayTime = view.findViewById(R.id.tvPickupThursdayTime);
        tvPickFridayTime = view.findViewById(R.id.tvPickupFridayTime);
        tvPickSatTime = view.findViewById(R.id.tvPickupSaturdayTime);
        tvPickSundayTime = view.findViewById(R.id.tvPickupSundayTime);

        // Labels are bound separately from the time texts so that today's row can be coloured as a
        // whole.
        tvMondayTimeLabel = view.findViewById(R.id.tvMondayTimeLabel);
        tvTuesdayTimeLabel = view.findViewById(R.id.tvTuesdayTimeLabel);
        tvWedTimeLabel = view.findViewById(R.id.tvWednesdayTimeLabel);
        tvThursdayTimeLabel = view.findViewById(R.id.tvThursdayTimeLabel);
        tvFridayTimeLabel = view.findViewById(R.id.tvFridayTimeLabel);
        tvSatTimeLabel = view.findViewById(R.id.tvSaturdayTimeLabel);
        tvSundayTimeLabel = view.findViewById(R.id.tvSundayTimeLabel);

        tvPickMondayTimeLabel = view.findViewById(R.id.tvPickupMondayTimeLabel);
        tvPickTuesdayTimeLabel = view.findViewById(R.id.tvPickupTuesdayTimeLabel);
        tvPickWedTimeLabel = view.findViewById(R.id.tvPickupWednesdayTimeLabel);
        tvPickThursdayTimeLabel = view.findViewById(R.id.tvPickupThursdayTimeLabel);
        tvPickFridayTimeLabel = view.findViewById(R.id.tvPickupFridayTimeLabel);
        tvPickSatTimeLabel = view.findViewById(R.id.tvPickupSaturdayTimeLabel);
        tvPickSundayTimeLabel = view.findViewById(R.id.tvPickupSundayTimeLabel);

        // Row containers whose visibility follows whether the day produced any time range.
        llMonday = view.findViewById(R.id.llMonday);
        llTuesday = view.findViewById(R.id.llTuesday);
        llWed = view.findViewById(R.id.llWed);
        llThursday = view.findViewById(R.id.llThursday);
        llFriday = view.findViewById(R.id.llFriday);
        llSaturday = view.findViewById(R.id.llSaturday);
        llSunday = view.findViewById(R.id.llSunday);

        llPickupMonday = view.findViewById(R.id.llPickupMonday);
        llPickupTuesday = view.findViewById(R.id.llPickupTuesday);
        llPickupWed = view.findViewById(R.id.llPickupWed);
        llPickupThursday = view.findViewById(R.id.llPickupThursday);
        llPickupFriday = view.findViewById(R.id.llPickupFriday);
        llPickupSaturday = view.findViewById(R.id.llPickupSaturday);
        llPickupSunday = view.findViewById(R.id.llPickupSunday);

        // WebView that renders the food rating HTML, shown together with the two rating texts.
        webView = view.findViewById(R.id.webView);
        tvRatingHeader = view.findViewById(R.id.tvRatingHeader);
        tvRatingInfo = view.findViewById(R.id.tvRatingInfo);

        // Map view; its lifecycle calls come from onViewCreated, onResume, onPause and
        // onDestroyView.
        mapView = view.findViewById(R.id.map);
        // Registers this fragment for onMapReady. The callback arrives later, so the marker is
        // placed independently of updateViews.
        mapView.getMapAsync(this);

        // Drink-service lines and their container, and the about section, whose visibility is
        // decided in updateViews.
        tvAlcohalVisibilty = view.findViewById(R.id.tvAlcohal);
        tvBringAlcohol = view.findViewById(R.id.tvBringAlcohal);
        tvSoftDrink = view.findViewById(R.id.tvSoftDrink);
        llDrinkService = view.findViewById(R.id.llDrinkService);
        llAboutUs = view.findViewById(R.id.llAbout);
    }

    /**
     * Fills every widget from restaurant in one pass, so the result depends only on that object
     * and today's day. When restaurant is null, the layout keeps its XML defaults.
     */
    private void updateViews() {
        if (restaurant != null) {
            // These are not plain counts of closed days. Each closed day adds one and each open
            // day subtracts one, so the value is closed minus open. It reaches 7 only when all
            // seven days are closed (7 - 0); six closed and one open gives 5. It is also set
            // straight to 7 when delivery is off or pickup timing is missing.
            int deliveryCloseDayInWeak = 0;
            int pickupCloseDayInWeak = 0;
            try {
                llDeliveryFee.setVisibility(View.VISIBLE);
                // Parses the charge as a number. For example, "2.5" is positive and produces the
                // app currency symbol, the value formatted by CommonFunctions.df, and " delivery
                // fee". "0" produces "Free Delivery". Text that is not a number throws
                // NumberFormatException, which the catch below handles by hiding the row.
                float deliveryFee = Float.parseFloat(restaurant.delivery_charge);
                if (deliveryFee > 0) {
                    tvDeliveryFee.setText(CommonFunctions.StringAppender(myApp.getCurrencySymbol(), CommonFunctions.df.format(deliveryFee), " delivery fee"));
                } else {
                    tvDeliveryFee.setText("Free Delivery");
                }
                if (restaurant.delivery_charge != null && restaurant.delivery_charge.equalsIgnoreCase("yes")) {
                    llDeliveryFee.setVisibility(View.VISIBLE);
                } else {
                    llDeliveryFee.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                // A fee that cannot be parsed hides the fee row instead of showing a wrong amount.
                llDeliveryFee.setVisibility(View.GONE);
            }

            llDeliveryFee.setVisibility(View.GONE);

            // The rating block appears only when food_rating has text. Otherwise its header,
            // caption and WebView are all hidden together.
            if (!isNullOrEmpty(restaurant.food_rating)) {
                // Only "\r\n" pairs are removed; a lone "\n" stays. For example, "Good\r\nfood"
                // becomes "<div style='text-align:center'>Goodfood</div>".
                String rating = "<div style='text-align:center'>" + restaurant.food_rating.replace("\r\n", "") + "</div>";
                tvRatingHeader.setVisibility(View.VISIBLE);
                tvRatingInfo.setVisibility(View.VISIBLE);
                // The HTML is loaded from a string with no base URL and no history URL; the MIME
                // type and encoding tell the WebView how to read it.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadDataWithBaseURL(null, rating, "text/html", "utf-8", null);
                webView.setVisibility(View.VISIBLE);
            } else {
                tvRatingHeader.setVisibility(View.GONE);
                tvRatingInfo.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }

            // Uses the restaurant's own currency field, while the fee line above takes its symbol
            // from myApp.getCurrencySymbol(). minimum_order is turned into text with
            // String.valueOf, without the df formatting the fee gets.
            tvMinOrder.setText(CommonFunctions.StringAppender(restaurant.currency, String.valueOf(restaurant.minimum_order), " min cost"));
            // The same placeholder drawable covers both the loading period and a failed or empty
            // logo load.
            Glide.with(getActivity()).load(restaurant.restaurant_logo).placeholder(R.drawable.restaurant_logo_placeholder).
                    error(R.drawable.restaurant_logo_placeholder).into(ivRestaurantLogo);

            // The about row is shown only for a non-empty about text.
            if (!isNullOrEmpty(restaurant.restaurant_about)) {
                llAboutUs.setVisibility(View.VISIBLE);
            } else {
                llAboutUs.setVisibility(View.GONE);
            }
            // Text is set even when the row is hidden, so the text view never keeps a stale value.
            tvInfo.setText(restaurant.restaurant_about);
            tvAddress.setText(restaurant.street_address);

            // The drink section shows when at least one of the three flags is true. Inside it, the
            // alcohol line always shows one of its two texts, while the bring-your-own and
            // soft-drink lines appear only for their own flag.
            if (restaurant.alcahol_available || restaurant.bring_your_alcahol || restaurant.soft_drink) {
                llDrinkService.setVisibility(View.VISIBLE);

                if (restaurant.alcahol_available) {
                    tvAlcohalVisibilty.setText("Alcohol Allowed");
                } else {
                    tvAlcohalVisibilty.setText("Alcohol Not Allowed");
                }

                if (restaurant.bring_your_alcahol) {
                    tvBringAlcohol.setVisibility(View.VISIBLE);
                } else {
                    tvBringAlcohol.setVisibility(View.GONE);
                }

                if (restaurant.soft_drink) {
                    tvSoftDrink.setVisibility(View.VISIBLE);
                } else {
                    tvSoftDrink.setVisibility(View.GONE);
                }
            } else {
                llDrinkService.setVisibility(View.GONE);
            }

            // Both schedules start hidden, with no tab underlined. The code below reveals at most
            // one list, choosing delivery before pickup.
            vDelivery.setVisibility(View.INVISIBLE);
            llDeliveryTimes.setVisibility(View.GONE);

            vPickup.setVisibility(View.INVISIBLE);
            llPickupTimes.setVisibility(View.GONE);

            // One builder per weekday collects that day's delivery time ranges. An empty builder
            // at the end means the day is treated as closed.
            StringBuilder monday = new StringBuilder();
            StringBuilder tuesday = new StringBuilder();
            StringBuilder wednesday = new StringBuilder();
            StringBuilder thursday = new StringBuilder();
            StringBuilder friday = new StringBuilder();
            StringBuilder saturday = new StringBuilder();
            StringBuilder sunday = new StringBuilder();

            // Only a restaurant_delivery of "yes" (any case) builds the delivery schedule. Any
            // other value skips to the else branch, which sets the counter to 7.
            if (restaurant.restaurant_delivery.equalsIgnoreCase("yes")) {
                // A day with no first opening time gets no ranges at all, and its second slot is
                // not examined either.
                if (!isNullOrEmpty(restaurant.monday_first_opentime)) {
                    // A slot whose open and close times are equal (compared ignoring case) is
                    // skipped. For example, 09:00 to 09:00 adds nothing.
                    if (!restaurant.monday_first_opentime.equalsIgnoreCase(restaurant.monday_first_closetime)) {
                        monday.append(restaurant.monday_first_opentime);
                        monday.append("-");
                        monday.append(restaurant.monday_first_closetime);
                    }

                    // The second slot is used only if it has an opening time that differs from its
                    // closing time. With first 11:00-14:00 and second 17:00-22:00, the result is
                    // "11:00-14:00, 17:00-22:00"; if the first slot is skipped, the result is just
                    // "17:00-22:00".
                    if (!isNullOrEmpty(restaurant.monday_second_opentime) && !restaurant.monday_second_opentime.equalsIgnoreCase(restaurant.monday_second_closetime)) {
                        // The separator is added only when a first range is already present, so
                        // the text never starts with a comma.
                        if (!monday.toString().isEmpty()) monday.append(", ");
                        monday.append(restaurant.monday_second_opentime);
                        monday.append("-");
                        monday.append(restaurant.monday_second_closetime);
                    }
                }

                // An empty day counts as closed and its row is hidden; the CLOSED text is still
                // set, so the colouring pass below sees it.
                if (monday.toString().isEmpty()) {
                    deliveryCloseDayInWeak++;
                    tvMondayTime.setText("CLOSED");
                    llMonday.setVisibility(View.GONE);
                } else {
                    // An open day lowers the counter, which is why the net value reaches 7 only
                    // when no day is open.
                    deliveryCloseDayInWeak--;
                    llMonday.setVisibility(View.VISIBLE);
                    // A status of "close" replaces the ranges with CLOSED but keeps the row
                    // visible. The day has already been counted as open, so it does not help hide
                    // the tab.
                    if (!isNullOrEmpty(restaurant.monday_status) && restaurant.monday_status.equalsIgnoreCase("close")) {
                        tvMondayTime.setText("CLOSED");
                    } else {
                        tvMondayTime.setText(monday.toString());
                    }
                }

                // Tuesday to Sunday repeat the Monday steps with their own fields. A change to
                // these rules has to be made in all seven delivery blocks and again in the seven
                // pickup blocks.
                if (!isNullOrEmpty(restaurant.tuesday_first_opentime)) {
                    if (!restaurant.tuesday_first_opentime.equalsIgnoreCase(restaurant.tuesday_first_closetime)) {
                        tuesday.append(restaurant.tuesday_first_opentime);
                        tuesday.append("-");
                        tuesday.append(restaurant.tuesday_first_closetime);
                    }

                    if (!isNullOrEmpty(restaurant.tuesday_second_opentime) && !restaurant.tuesday_second_opentime.equalsIgnoreCase(restaurant.tuesday_second_closetime)) {
                        if (!tuesday.toString().isEmpty()) tuesday.append(", ");
                        tuesday.append(restaurant.tuesday_second_opentime);
                        tuesday.append("-");
                        tuesday.append(restaurant.tuesday_second_closetime);
                    }
                }

                if (tuesday.toString().isEmpty()) {
                    deliveryCloseDayInWeak++;
                    tvTuesdayTime.setText("CLOSED");
                    llTuesday.setVisibility(View.GONE);
                } else {
                    deliveryCloseDayInWeak--;
                    llTuesday.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(restaurant.tuesday_status) && restaurant.tuesday_status.equalsIgnoreCase("close")) {
                        tvTuesdayTime.setText("CLOSED");
                    } else {
                        tvTuesdayTime.setText(tuesday.toString());
                    }
                }

                if (!isNullOrEmpty(restaurant.wednesday_first_opentime)) {
                    if (!restaurant.wednesday_first_opentime.equalsIgnoreCase(restaurant.wednesday_first_closetime)) {
                        wednesday.append(restaurant.wednesday_first_opentime);
                        wednesday.append("-");
                        wednesday.append(restaurant.wednesday_first_closetime);
                    }

                    if (!isNullOrEmpty(restaurant.wednesday_second_opentime) && !restaurant.wednesday_second_opentime.equalsIgnoreCase(restaurant.wednesday_second_closetime)) {
                        if (!wednesday.toString().isEmpty()) wednesday.append(", ");
                        wednesday.append(restaurant.wednesday_second_opentime);
                        wednesday.append("-");
                        wednesday.append(restaurant.wednesday_second_closetime);
                    }
                }

                if (wednesday.toString().isEmpty()) {
                    deliveryCloseDayInWeak++;
                    tvWedTime.setText("CLOSED");
                    llWed.setVisibility(View.GONE);
                } else {
                    deliveryCloseDayInWeak--;
                    llWed.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(restaurant.wednesday_status) && restaurant.wednesday_status.equalsIgnoreCase("close")) {
                        tvWedTime.setText("CLOSED");
                    } else {
                        tvWedTime.setText(wednesday.toString());
                    }
                }

                if (!isNullOrEmpty(restaurant.thursday_first_opentime)) {
                    if (!restaurant.thursday_first_opentime.equalsIgnoreCase(restaurant.thursday_first_closetime)) {
                        thursday.append(restaurant.thursday_first_opentime);
                        thursday.append("-");
                        thursday.append(restaurant.thursday_first_closetime);
                    }

                    if (!isNullOrEmpty(restaurant.thursday_second_opentime) && !restaurant.thursday_second_opentime.equalsIgnoreCase(restaurant.thursday_second_closetime)) {
                        if (!thursday.toString().isEmpty()) thursday.append(", ");
                        thursday.append(restaurant.thursday_second_opentime);
                        thursday.append("-");
                        thursday.append(restaurant.thursday_second_closetime);
                    }
                }

                if (thursday.toString().isEmpty()) {
                    deliveryCloseDayInWeak++;
                    tvThursdayTime.setText("CLOSED");
                    llThursday.setVisibility(View.GONE);
                } else {
                    deliveryCloseDayInWeak--;
                    llThursday.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(restaurant.thursday_status) && restaurant.thursday_status.equalsIgnoreCase("close")) {
                        tvThursdayTime.setText("CLOSED");
                    } else {
                        tvThursdayTime.setText(thursday.toString());
                    }
                }

                if (!isNullOrEmpty(restaurant.friday_first_opentime)) {
                    if (!restaurant.friday_first_opentime.equalsIgnoreCase(restaurant.friday_first_closetime)) {
                        friday.append(restaurant.friday_first_opentime);
                        friday.append("-");
                        friday.append(restaurant.friday_first_closetime);
                    }

                    if (!isNullOrEmpty(restaurant.friday_second_opentime) && !restaurant.friday_second_opentime.equalsIgnoreCase(restaurant.friday_second_closetime)) {
                        if (!friday.toString().isEmpty()) friday.append(", ");
                        friday.append(restaurant.friday_second_opentime);
                        friday.append("-");
                        friday.append(restaurant.friday_second_closetime);
                    }
                }

                if (friday.toString().isEmpty()) {
                    deliveryCloseDayInWeak++;
                    tvFridayTime.setText("CLOSED");
                    llFriday.setVisibility(View.GONE);
                } else {
                    deliveryCloseDayInWeak--;
                    llFriday.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(restaurant.friday_status) && restaurant.friday_status.equalsIgnoreCase("close")) {
                        tvFridayTime.setText("CLOSED");
                    } else {
                        tvFridayTime.setText(friday.toString());
                    }
                }

                if (!isNullOrEmpty(restaurant.saturday_first_opentime)) {
                    if (!restaurant.saturday_first_opentime.equalsIgnoreCase(restaurant.saturday_first_closetime)) {
                        saturday.append(restaurant.saturday_first_opentime);
                        saturday.append("-");
                        saturday.append(restaurant.saturday_first_closetime);
                    }

                    if (!isNullOrEmpty(restaurant.saturday_second_opentime) && !restaurant.saturday_second_opentime.equalsIgnoreCase(restaurant.saturday_second_closetime)) {
                        if (!saturday.toString().isEmpty()) saturday.append(", ");
                        saturday.append(restaurant.saturday_second_opentime);
                        saturday.append("-");
                        saturday.append(restaurant.saturday_second_closetime);
                    }
                }

                if (saturday.toString().isEmpty()) {
                    deliveryCloseDayInWeak++;
                    tvSatTime.setText("CLOSED");
                    llSaturday.setVisibility(View.GONE);
                } else {
                    deliveryCloseDayInWeak--;
                    llSaturday.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(restaurant.saturday_status) && restaurant.saturday_status.equalsIgnoreCase("close")) {
                        tvSatTime.setText("CLOSED");
                    } else {
                        tvSatTime.setText(saturday.toString());
                    }
                }

                if (!isNullOrEmpty(restaurant.sunday_first_opentime)) {
                    if (!restaurant.sunday_first_opentime.equalsIgnoreCase(restaurant.sunday_first_closetime)) {
                        sunday.append(restaurant.sunday_first_opentime);
                        sunday.append("-");
                        sunday.append(restaurant.sunday_first_closetime);
                    }

                    if (!isNullOrEmpty(restaurant.sunday_second_opentime) && !restaurant.sunday_second_opentime.equalsIgnoreCase(restaurant.sunday_second_closetime)) {
                        if (!sunday.toString().isEmpty()) sunday.append(", ");
                        sunday.append(restaurant.sunday_second_opentime);
                        sunday.append("-");
                        sunday.append(restaurant.sunday_second_closetime);
                    }
                }

                if (sunday.toString().isEmpty()) {
                    deliveryCloseDayInWeak++;
                    tvSundayTime.setText("CLOSED");
                    llSunday.setVisibility(View.GONE);
                } else {
                    deliveryCloseDayInWeak--;
                    llSunday.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(restaurant.sunday_status) && restaurant.sunday_status.equalsIgnoreCase("close")) {
                        tvSundayTime.setText("CLOSED");
                    } else {
                        tvSundayTime.setText(sunday.toString());
                    }
                }
            } else {
                // Delivery turned off is treated as all seven days closed, which hides the
                // delivery tab and list below.
                deliveryCloseDayInWeak = 7;
            }

            // With at least one open delivery day, delivery becomes the selected tab: its list,
            // tab and underline are shown, while the pickup list stays hidden from earlier.
            if (deliveryCloseDayInWeak >= 7) {
                llDeliveryTimes.setVisibility(View.GONE);
                llDeliveryTimesTab.setVisibility(View.GONE);
            } else {
                llDeliveryTimes.setVisibility(View.VISIBLE);
                llDeliveryTimesTab.setVisibility(View.VISIBLE);
                vDelivery.setVisibility(View.VISIBLE);
            }

            // Pickup hours live in a separate RestaurantTiming object. When it is null, the else
            // branch hides the pickup tab and counts every pickup day as closed.
            if (restaurant.restaurant_timing != null) {
                RestaurantTiming timing = restaurant.restaurant_timing;
                StringBuilder pickMonday = new StringBuilder();
                StringBuilder pickTuesday = new StringBuilder();
                StringBuilder pickWednesday = new StringBuilder();
                StringBuilder pickThursday = new StringBuilder();
                StringBuilder pickFriday = new StringBuilder();
                StringBuilder pickSaturday = new StringBuilder();
                StringBuilder pickSunday = new StringBuilder();

                // Pickup days use the same slot, separator and status rules as delivery, read from
                // the pick_ fields of timing, and adjust pickupCloseDayInWeak the same way.
                if (!isNullOrEmpty(timing.pick_monday_first_opentime)) {
                    if (!timing.pick_monday_first_opentime.equalsIgnoreCase(timing.pick_monday_first_closetime)) {
                        pickMonday.append(timing.pick_monday_first_opentime);
                        pickMonday.append("-");
                        pickMonday.append(timing.pick_monday_first_closetime);
                    }

                    if (!isNullOrEmpty(timing.pick_monday_second_opentime) && !timing.pick_monday_second_opentime.equalsIgnoreCase(timing.pick_monday_second_closetime)) {
                        if (!pickMonday.toString().isEmpty()) pickMonday.append(", ");
                        pickMonday.append(timing.pick_monday_second_opentime);
                        pickMonday.append("-");
                        pickMonday.append(timing.pick_monday_second_closetime);
                    }
                }

                // An empty pickup day is counted as closed and its row hidden, as for delivery.
                if (pickMonday.toString().isEmpty()) {
                    pickupCloseDayInWeak++;
                    tvPickMondayTime.setText("CLOSED");
                    llPickupMonday.setVisibility(View.GONE);
                } else {
                    pickupCloseDayInWeak--;
                    llPickupMonday.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(timing.pick_monday_status) && timing.pick_monday_status.equalsIgnoreCase("close")) {
                        tvPickMondayTime.setText("CLOSED");
                    } else {
                        tvPickMondayTime.setText(pickMonday.toString());
                    }
                }

                if (!isNullOrEmpty(timing.pick_tuesday_first_opentime)) {
                    if (!timing.pick_tuesday_first_opentime.equalsIgnoreCase(timing.pick_tuesday_first_closetime)) {
                        pickTuesday.append(timing.pick_tuesday_first_opentime);
                        pickTuesday.append("-");
                        pickTuesday.append(timing.pick_tuesday_first_closetime);
                    }

                    if (!isNullOrEmpty(timing.pick_tuesday_second_opentime) && !timing.pick_tuesday_second_opentime.equalsIgnoreCase(timing.pick_tuesday_second_closetime)) {
                        if (!pickTuesday.toString().isEmpty()) pickTuesday.append(", ");
                        pickTuesday.append(timing.pick_tuesday_second_opentime);
                        pickTuesday.append("-");
                        pickTuesday.append(timing.pick_tuesday_second_closetime);
                    }
                }

                if (pickTuesday.toString().isEmpty()) {
                    pickupCloseDayInWeak++;
                    tvPickTuesdayTime.setText("CLOSED");
                    llPickupTuesday.setVisibility(View.GONE);
                } else {
                    pickupCloseDayInWeak--;
                    llPickupTuesday.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(timing.pick_tuesday_status) && timing.pick_tuesday_status.equalsIgnoreCase("close")) {
                        tvPickTuesdayTime.setText("CLOSED");
                    } else {
                        tvPickTuesdayTime.setText(pickTuesday.toString());
                    }
                }

                if (!isNullOrEmpty(timing.pick_wednesday_first_opentime)) {
                    if (!timing.pick_wednesday_first_opentime.equalsIgnoreCase(timing.pick_wednesday_first_closetime)) {
                        pickWednesday.append(timing.pick_wednesday_first_opentime);
                        pickWednesday.append("-");
                        pickWednesday.append(timing.pick_wednesday_first_closetime);
                    }

                    if (!isNullOrEmpty(timing.pick_wednesday_second_opentime) && !timing.pick_wednesday_second_opentime.equalsIgnoreCase(timing.pick_wednesday_second_closetime)) {
                        if (!pickWednesday.toString().isEmpty()) pickWednesday.append(", ");
                        pickWednesday.append(timing.pick_wednesday_second_opentime);
                        pickWednesday.append("-");
                        pickWednesday.append(timing.pick_wednesday_second_closetime);
                    }
                }

                if (pickWednesday.toString().isEmpty()) {
                    pickupCloseDayInWeak++;
                    tvPickWedTime.setText("CLOSED");
                    llPickupWed.setVisibility(View.GONE);
                } else {
                    pickupCloseDayInWeak--;
                    llPickupWed.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(timing.pick_wednesday_status) && timing.pick_wednesday_status.equalsIgnoreCase("close")) {
                        tvPickWedTime.setText("CLOSED");
                    } else {
                        tvPickWedTime.setText(pickWednesday.toString());
                    }
                }

                if (!isNullOrEmpty(timing.pick_thursday_first_opentime)) {
                    if (!timing.pick_thursday_first_opentime.equalsIgnoreCase(timing.pick_thursday_first_closetime)) {
                        pickThursday.append(timing.pick_thursday_first_opentime);
                        pickThursday.append("-");
                        pickThursday.append(timing.pick_thursday_first_closetime);
                    }

                    if (!isNullOrEmpty(timing.pick_thursday_second_opentime) && !timing.pick_thursday_second_opentime.equalsIgnoreCase(timing.pick_thursday_second_closetime)) {
                        if (!pickThursday.toString().isEmpty()) pickThursday.append(", ");
                        pickThursday.append(timing.pick_thursday_second_opentime);
                        pickThursday.append("-");
                        pickThursday.append(timing.pick_thursday_second_closetime);
                    }
                }

                if (pickThursday.toString().isEmpty()) {
                    pickupCloseDayInWeak++;
                    tvPickThursdayTime.setText("CLOSED");
                    llPickupThursday.setVisibility(View.GONE);
                } else {
                    pickupCloseDayInWeak--;
                    llPickupThursday.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(timing.pick_thursday_status) && timing.pick_thursday_status.equalsIgnoreCase("close")) {
                        tvPickThursdayTime.setText("CLOSED");
                    } else {
                        tvPickThursdayTime.setText(pickThursday.toString());
                    }
                }

                if (!isNullOrEmpty(timing.pick_friday_first_opentime)) {
                    if (!timing.pick_friday_first_opentime.equalsIgnoreCase(timing.pick_friday_first_closetime)) {
                        pickFriday.append(timing.pick_friday_first_opentime);
                        pickFriday.append("-");
                        pickFriday.append(timing.pick_friday_first_closetime);
                    }

                    if (!isNullOrEmpty(timing.pick_friday_second_opentime) && !timing.pick_friday_second_opentime.equalsIgnoreCase(timing.pick_friday_second_closetime)) {
                        if (!pickFriday.toString().isEmpty()) pickFriday.append(", ");
                        pickFriday.append(timing.pick_friday_second_opentime);
                        pickFriday.append("-");
                        pickFriday.append(timing.pick_friday_second_closetime);
                    }
                }

                if (pickFriday.toString().isEmpty()) {
                    pickupCloseDayInWeak++;
                    tvPickFridayTime.setText("CLOSED");
                    llPickupFriday.setVisibility(View.GONE);
                } else {
                    pickupCloseDayInWeak--;
                    llPickupFriday.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(timing.pick_friday_status) && timing.pick_friday_status.equalsIgnoreCase("close")) {
                        tvPickFridayTime.setText("CLOSED");
                    } else {
                        tvPickFridayTime.setText(pickFriday.toString());
                    }
                }

                if (!isNullOrEmpty(timing.pick_saturday_first_opentime)) {
                    if (!timing.pick_saturday_first_opentime.equalsIgnoreCase(timing.pick_saturday_first_closetime)) {
                        pickSaturday.append(timing.pick_saturday_first_opentime);
                        pickSaturday.append("-");
                        pickSaturday.append(timing.pick_saturday_first_closetime);
                    }

                    if (!isNullOrEmpty(timing.pick_saturday_second_opentime) && !timing.pick_saturday_second_opentime.equalsIgnoreCase(timing.pick_saturday_second_closetime)) {
                        if (!pickSaturday.toString().isEmpty()) pickSaturday.append(", ");
                        pickSaturday.append(timing.pick_saturday_second_opentime);
                        pickSaturday.append("-");
                        pickSaturday.append(timing.pick_saturday_second_closetime);
                    }
                }

                if (pickSaturday.toString().isEmpty()) {
                    pickupCloseDayInWeak++;
                    tvPickSatTime.setText("CLOSED");
                    llPickupSaturday.setVisibility(View.GONE);
                } else {
                    pickupCloseDayInWeak--;
                    llPickupSaturday.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(timing.pick_saturday_status) && timing.pick_saturday_status.equalsIgnoreCase("close")) {
                        tvPickSatTime.setText("CLOSED");
                    } else {
                        tvPickSatTime.setText(pickSaturday.toString());
                    }
                }

                if (!isNullOrEmpty(timing.pick_sunday_first_opentime)) {
                    if (!timing.pick_sunday_first_opentime.equalsIgnoreCase(timing.pick_sunday_first_closetime)) {
                        pickSunday.append(timing.pick_sunday_first_opentime);
                        pickSunday.append("-");
                        pickSunday.append(timing.pick_sunday_first_closetime);
                    }

                    if (!isNullOrEmpty(timing.pick_sunday_second_opentime) && !timing.pick_sunday_second_opentime.equalsIgnoreCase(timing.pick_sunday_second_closetime)) {
                        if (!pickSunday.toString().isEmpty()) pickSunday.append(", ");
                        pickSunday.append(timing.pick_sunday_second_opentime);
                        pickSunday.append("-");
                        pickSunday.append(timing.pick_sunday_second_closetime);
                    }
                }

                if (pickSunday.toString().isEmpty()) {
                    pickupCloseDayInWeak++;
                    tvPickSundayTime.setText("CLOSED");
                    llPickupSunday.setVisibility(View.GONE);
                } else {
                    pickupCloseDayInWeak--;
                    llPickupSunday.setVisibility(View.VISIBLE);
                    if (!isNullOrEmpty(timing.pick_sunday_status) && timing.pick_sunday_status.equalsIgnoreCase("close")) {
                        tvPickSundayTime.setText("CLOSED");
                    } else {
                        tvPickSundayTime.setText(pickSunday.toString());
                    }
                }

                // When every pickup day is closed, the pickup list, tab and underline are all
                // hidden.
                if (pickupCloseDayInWeak >= 7) {
                    llPickupTimes.setVisibility(View.GONE);
                    llPickupTimesTab.setVisibility(View.GONE);
                    vPickup.setVisibility(View.INVISIBLE);
                } else {
                    // Pickup becomes the selected tab only when delivery has no open day.
                    // Otherwise the pickup list stays hidden and its tab keeps the visibility the
                    // layout gave it, so the user reaches pickup hours by tapping that tab.
                    if (deliveryCloseDayInWeak >= 7) {
                        llPickupTimes.setVisibility(View.VISIBLE);
                        llPickupTimesTab.setVisibility(View.VISIBLE);
                        vPickup.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // The counter is set to 7 so the check below can hide the whole card when delivery
                // is also closed.
                llPickupTimes.setVisibility(View.GONE);
                llPickupTimesTab.setVisibility(View.GONE);
                pickupCloseDayInWeak = 7;
            }

            // The card is hidden only when both counters show a full closed week. If either has an
            // open day, the card keeps its layout visibility.
            if (pickupCloseDayInWeak >= 7 && deliveryCloseDayInWeak >= 7) {
                cvTimes.setVisibility(View.GONE);
            }

            // getTodayDay's result is compared case-insensitively with English weekday names. If
            // it matches none of them, nothing is highlighted.
            String todayDay = CommonFunctions.getTodayDay();
            if (todayDay.equalsIgnoreCase("monday")) {
                tvMondayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvMondayTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));

                tvPickMondayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvPickMondayTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
            } else if (todayDay.equalsIgnoreCase("tuesday")) {
                tvTuesdayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvTuesdayTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));

                tvPickTuesdayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvPickTuesdayTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
            } else if (todayDay.equalsIgnoreCase("wednesday")) {
                tvWedTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvWedTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));

                tvPickWedTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvPickWedTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
            } else if (todayDay.equalsIgnoreCase("thursday")) {
                tvThursdayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvThursdayTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));

                tvPickThursdayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvPickThursdayTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
            } else if (todayDay.equalsIgnoreCase("friday")) {
                tvFridayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvFridayTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));

                tvPickFridayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvPickFridayTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
            } else if (todayDay.equalsIgnoreCase("saturday")) {
                tvSatTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvSatTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));

                tvPickSatTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvPickSatTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
            } else if (todayDay.equalsIgnoreCase("sunday")) {
                tvSundayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvSundayTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));

                tvPickSundayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
                tvPickSundayTimeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.green_dark));
            }

            // This colouring runs after the today highlight, so when today reads CLOSED its time
            // text turns red while its label stays green. Rows that were hidden are recoloured as
            // well, which has no visible effect.
            if (tvMondayTime.getText().toString().equalsIgnoreCase("closed")) {
                tvMondayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvTuesdayTime.getText().toString().equalsIgnoreCase("closed")) {
                tvTuesdayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvWedTime.getText().toString().equalsIgnoreCase("closed")) {
                tvWedTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvThursdayTime.getText().toString().equalsIgnoreCase("closed")) {
                tvThursdayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvFridayTime.getText().toString().equalsIgnoreCase("closed")) {
                tvFridayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvSatTime.getText().toString().equalsIgnoreCase("closed")) {
                tvSatTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvSundayTime.getText().toString().equalsIgnoreCase("closed")) {
                tvSundayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            // The pickup texts are checked the same way, so a pickup day reading CLOSED turns red
            // even when its delivery counterpart is open.
            if (tvPickMondayTime.getText().toString().equalsIgnoreCase("closed")) {
                tvPickMondayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvPickTuesdayTime.getText().toString().equalsIgnoreCase("closed")) {
                tvPickTuesdayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvPickWedTime.getText().toString().equalsIgnoreCase("closed")) {
                tvPickWedTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvPickThursdayTime.getText().toString().equalsIgnoreCase("closed")) {
                tvPickThursdayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvPickFridayTime.getText().toString().equalsIgnoreCase("closed")) {
                tvPickFridayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvPickSatTime.getText().toString().equalsIgnoreCase("closed")) {
                tvPickSatTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }

            if (tvPickSundayTime.getText().toString().equalsIgnoreCase("closed")) {
                tvPickSundayTime.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            }
        }
    }

    /**
     * Attaches click handlers; it must run after initViews because every handler dereferences view
     * fields.
     */
    private void setListener() {
        // Selecting delivery shows its list and underline and hides pickup's, so exactly one
        // schedule is visible after a tap.
        llDeliveryTimesTab.setOnClickListener(view -> {
            vDelivery.setVisibility(View.VISIBLE);
            llDeliveryTimes.setVisibility(View.VISIBLE);

            vPickup.setVisibility(View.INVISIBLE);
            llPickupTimes.setVisibility(View.GONE);
        });

        // Mirror of the delivery tab handler, with pickup visible and delivery hidden.
        llPickupTimesTab.setOnClickListener(view -> {
            vPickup.setVisibility(View.VISIBLE);
            llPickupTimes.setVisibility(View.VISIBLE);

            vDelivery.setVisibility(View.INVISIBLE);
            llDeliveryTimes.setVisibility(View.GONE);
        });

        // Does nothing when the restaurant or its phone is missing, so tapping the row is then
        // silent.
        llCallUs.setOnClickListener(view -> {
            if (restaurant != null) {
                if (!isNullOrEmpty(restaurant.contact_phone)) {
                    String phone = restaurant.contact_phone;
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call. Uri.fromParts keeps the phone text as the scheme-specific part of
                    // a tel: URI.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                    startActivity(intent);
                }
            }
        });

        // Does nothing when the restaurant or its email address is missing.
        llEmailUs.setOnClickListener(view -> {
            if (restaurant != null) {
                if (!isNullOrEmpty(restaurant.contact_email)) {
                    String email = restaurant.contact_email;
                    // ACTION_SENDTO with a mailto: URI targets email apps, and the chooser titled
                    // "Email us" lets the user pick one.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                    startActivity(Intent.createChooser(intent, "Email us"));
                }
            }
        });
    }

    /**
     * Runs once the map from getMapAsync is ready. It places a single marker at the restaurant and
     * centres the camera on it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Any failure leaves the map without a marker, at its default camera position.
        try {
            if (restaurant != null) {
                // The coordinates are stored as text and must parse as doubles. A non-numeric or
                // missing value throws and lands in the catch below.
                LatLng restaurantPos = new LatLng(Double.parseDouble(restaurant.sourcelatitude),
                        Double.parseDouble(restaurant.sourcelongitude));
                googleMap.addMarker(new MarkerOptions()
                        .position(restaurantPos)
                        .title(restaurant.restaurant_name));
                // Zoom level 15 is applied together with the move, so the map opens centred on the
                // marker.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(restaurantPos, 15.0f));
            }
        } catch (Exception e) {
            // Only the stack trace is logged. The screen shows no error, and the rest of the
            // fragment is unaffected.
            e.printStackTrace();
        }
    }

    /**
     * Forwards resume so the map view resumes along with the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Pairs with mapView.onPause below; the map view receives these calls in the same order as
        // the fragment.
        mapView.onResume();
    }

    /**
     * Forwards pause so the map view pauses along with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * The map view belongs to the view hierarchy being torn down, so it is destroyed here rather
     * than in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the map view's lifecycle that began with mapView.onCreate in onViewCreated.
        mapView.onDestroy();
    }
}
