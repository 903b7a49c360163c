/*
 * Builds the list of offer cards for the restaurant held in
 * RestaurantDetailsActivity.openedRestaurant and shows them in a two-column grid. setUpOffers
 * empties the shared offers list, adds loyalty and referral cards from stored preferences, then
 * turns each kind of restaurant offer into a header and detail string pair, and finally tells the
 * adapter to redraw. Weekday offers are matched against today's weekday name, and dated offers
 * against today's date with the time of day removed. Product names come from the restaurant's
 * dine-in or regular menu, which onViewCreated picks before the cards are built.
 */
package com.alrovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.RestaurantDetailsActivity;
import com.alrovik.adapters.ExploreNearByRestaurantAdapter;
import com.alrovik.adapters.OffersAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.DayOffer;
import com.alrovik.models.DayPriceOffer;
import com.alrovik.models.DayProductOffer;
import com.alrovik.models.MenuItem;
import com.alrovik.models.Offer;
import com.alrovik.models.OfferSimplify;
import com.alrovik.models.PriceOffer;
import com.alrovik.models.ProductOffer;
import com.alrovik.models.Restaurant;
import com.alrovik.models.UserDetails;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RestaurantOffersFragment extends BaseFragment{
    public static RestaurantOffersFragment getInstance() {
        RestaurantOffersFragment fragment=new RestaurantOffersFragment();
        Bundle bundle=new Bundle();
        fragment.setArguments(bundle);
        return  fragment;
    }
    private ExploreNearByRestaurantAdapter restaurantAdapter;
    private RecyclerView rvRestaurant,rvOffers;
    private ArrayList<Restaurant> categories=new ArrayList<>();
    /**
     * Read when the fragment is constructed, so RestaurantDetailsActivity.openedRestaurant must
     * already be set before getInstance is called; the next field reads its menu at the same
     * moment.
     */
    private Restaurant openedRestaurant= RestaurantDetailsActivity.openedRestaurant;
    private ArrayList<MenuItem> menuItems = openedRestaurant.restaurant_menus;
    /**
     * The adapter holds this same list, so setUpOffers clears and refills it in place and then
     * notifies the adapter, rather than replacing it.
     */
    private ArrayList<OfferSimplify> offers=new ArrayList<>();
    private UserDetails loggedInUser;


    private OffersAdapter adapter;
    public RestaurantOffersFragment() {
        // The user is read once from stored preferences at construction and is used later to
        // decide whether first-user offers apply.
        this.loggedInUser=myApp.getMyPreferences().getLoggedInUserDetails();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setUpOffers resolves free and qualifying product names through menuItems, so the dine-in
        // or regular menu is chosen here, before super.onViewCreated.
        if (RestaurantDetailsActivity.isDineIn) {
            menuItems=openedRestaurant.dinein_restaurant_menus;
        } else {
            menuItems=openedRestaurant.restaurant_menus;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        rvOffers = view.findViewById(R.id.rvOffers);
        adapter= new OffersAdapter(getActivity(), offers, true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),2);
        LinearLayoutManager post_reaction= new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        rvOffers.setLayoutManager(mLayoutManager);
        rvOffers.setAdapter(adapter);
        // Worked example: position 2 gives (2+1)%3 == 0, so the third card spans 2 columns, and
        // positions 5 and 8 do the same; positions 0, 1, 3 and 4 take 1 column each.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //Every third item spans both columns, all others span one
                int[] HALF_SPAN = {1};
                for (int aHALF_SPAN : HALF_SPAN) {
                    if ((position + 1) % 3 == 0) {
                        return 2;
                    }
                }
                return 1;
            }
        });
        setUpOffers();

    }

    private void setUpOffers() {
        offers.clear();
        // "EEEE" yields the full weekday name in the default locale, which is compared
        // case-insensitively with each weekday offer's day field.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        String dayofTheWeek= simpleDateFormat.format(new Date());
        Date finalDate=null;
        try {
            // Formatting today as yyyy-MM-dd and parsing it back gives midnight today, so it
            // compares day against day with offer_from and offer_to parsed in the same pattern.
            finalDate = simpleDateFormatDate.parse(simpleDateFormatDate.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //adding reward points offers
        if (myApp.getMyPreferences().getRewardPoint()!=null && myApp.getMyPreferences().getRewardPoint().reward_option.equalsIgnoreCase("yes")) {
            if (openedRestaurant.reward_option.equalsIgnoreCase("yes")){
                OfferSimplify offerSimplify=new OfferSimplify("Earn loyalty points","Earn loyalty points on your order");
                offers.add(offerSimplify);
            }
        }
        if (myApp.getMyPreferences().getReferral()!=null){
            if (myApp.getMyPreferences().getReferral().referral_option.equalsIgnoreCase("yes")) {
                // The referral card fills invite_amount into the %s slot as given, whatever its
                // type.
                OfferSimplify offerSimplify=new OfferSimplify("Recommend a friend",
                        String.format("Receive %s reward points when you recommend a friend and they place an order with us",myApp.getMyPreferences().getReferral().invite_amount));
                offers.add(offerSimplify);
            }
        }

        // A restaurant with reward_option "no" shows only the cards added so far; every weekday
        // and dated offer below is skipped, and the adapter is still notified because the list was
        // cleared.
        if(openedRestaurant.reward_option.equalsIgnoreCase("no")){

            adapter.notifyDataSetChanged();
            return;
        }

        if (openedRestaurant.Dayoffer!=null){
            // The scan stops at the first entry whose day is not today, and also at a matching
            // entry whose status is true. Only leading entries for today with status false produce
            // cards, so the order of Dayoffer matters.
            for (DayOffer dayOffer : openedRestaurant.Dayoffer) {
                if (dayofTheWeek.equalsIgnoreCase(dayOffer.day)){
                    if (dayOffer.status)
                        break;
                }else {
                    break;
                }
                StringBuilder offerHeader=new StringBuilder();
                StringBuilder offerDetail=new StringBuilder();

                offerHeader.append("Earn ");
                // Type "1" is a percentage and anything else is a flat amount. For example,
                // offer_amount 10 with type "1" gives "Earn 10% OFF on your next purchase", and
                // type "2" gives "Earn Flat " plus the currency symbol and "10 OFF on your next
                // purchase".
                if (dayOffer.day_offer_type.equalsIgnoreCase("1"))
                    offerHeader.append(dayOffer.offer_amount).append("%");
                else
                    offerHeader.append("Flat ").append(myApp.getCurrencySymbol()).append(dayOffer.offer_amount);
                offerHeader.append(" OFF on your next purchase");

                offerDetail.append("Offer applicable on minimum purchase of ").append(myApp.getCurrencySymbol()).append(MyApp.df.format((dayOffer.purchase_price)));
                // Each enabled order channel adds its own " and … orders" clause, so a card may
                // list none, one, two or all three.
                if (dayOffer.delivery_type)
                    offerDetail.append(" and delivery orders");
                if (dayOffer.pickup_type)
                    offerDetail.append(" and pickup orders");
                if (dayOffer.dinein_type)
                    offerDetail.append(" and dine-in orders");

                OfferSimplify offerSimplify=new OfferSimplify(offerHeader.toString(),offerDetail.toString());
                offers.add(offerSimplify);
            }
        }

        if (openedRestaurant.DayProductoffer!=null){
            for (DayProductOffer dayProductOffer : openedRestaurant.DayProductoffer) {
                // Same stopping rule as the weekday discount loop: the first entry not for today,
                // or a matching one with status true, ends the scan.
                if (dayofTheWeek.equalsIgnoreCase(dayProductOffer.day_product)){
                    if (dayProductOffer.status)
                        break;
                }else {
                    break;
                }
                StringBuilder offerHeader=new StringBuilder();
                StringBuilder offerDetail=new StringBuilder();

                // The free item (offer_id) and the qualifying item (menu_id) are both looked up in
                // menuItems; the name is read straight from the result, so both ids must be
                // present in the chosen menu.
                offerHeader.append("Get ").append(dayProductOffer.offer_qty).append(" FREE ").append(findMenuItemById(dayProductOffer.offer_id).menu_name);
                offerDetail.append("Offer applicable on minimum purchase of ").append(dayProductOffer.product_qty).append(" ").append(findMenuItemById(dayProductOffer.menu_id).menu_name);

                if (dayProductOffer.delivery_type)
                    offerDetail.append(" and delivery orders");
                if (dayProductOffer.pickup_type)
                    offerDetail.append(" and pickup orders");
                if (dayProductOffer.dinein_type)
                    offerDetail.append(" and dine-in orders");


                OfferSimplify offerSimplify=new OfferSimplify(offerHeader.toString(),offerDetail.toString());
                offers.add(offerSimplify);
            }
        }

        if (openedRestaurant.DayPriceoffer!=null){
            for (DayPriceOffer dayPriceOffer : openedRestaurant.DayPriceoffer) {
                // Same weekday and status stopping rule as the two loops above. The header names a
                // free item, while the detail names a minimum spend instead of a product count.
                if (dayofTheWeek.equalsIgnoreCase(dayPriceOffer.day)){
                    if (dayPriceOffer.status)
                        break;
                }else {
                    break;
                }
                StringBuilder offerHeader=new StringBuilder();
                StringBuilder offerDetail=new StringBuilder();

                offerHeader.append("Get ").append(dayPriceOffer.offer_qty).append(" FREE ").append(findMenuItemById(dayPriceOffer.offer_id).menu_name);
                offerDetail.append("Offer applicable on minimum purchase of ").append(myApp.getCurrencySymbol()).append(MyApp.df.format((dayPriceOffer.purchase_price)));
                if (dayPriceOffer.delivery_type)
                    offerDetail.append(" and delivery orders");
                if (dayPriceOffer.pickup_type)
                    offerDetail.append(" and pickup orders");
                if (dayPriceOffer.dinein_type)
                    offerDetail.append(" and dine-in orders");

                OfferSimplify offerSimplify=new OfferSimplify(offerHeader.toString(),offerDetail.toString());
                offers.add(offerSimplify);
            }
        }
        if (openedRestaurant.offers!=null){
            for (Offer dayOffer : openedRestaurant.offers) {

                Date dateFrom = null;
                Date dateTo = null;
                // The scan ends at the first offer whose window does not contain today. Because
                // the dates are midnight-based, an offer ending today is kept, since today is not
                // after offer_to. If a date fails to parse, the exception is only logged and the
                // card is still built.
                try {
                    dateFrom = simpleDateFormatDate.parse(dayOffer.offer_from);
                    dateTo = simpleDateFormatDate.parse(dayOffer.offer_to);

                    if (finalDate.after(dateTo))
                        break;
                    if (finalDate.before(dateFrom))
                        break;

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                StringBuilder offerHeader=new StringBuilder();
                StringBuilder offerDetail=new StringBuilder();
                // The first-user card needs the offer's first_user flag set to "y" and the
                // logged-in user's first_user set to "yes"; a null user flag skips it.
                if (dayOffer.first_user.equalsIgnoreCase("y")){
                    if (loggedInUser.first_user!=null && loggedInUser.first_user.equalsIgnoreCase("yes")){
                        offerHeader.append("Get ");

                        // "#.##" keeps at most two decimals and drops trailing zeros, so 12.5
                        // shows as "12.5" and 10.0 as "10".
                        offerHeader.append(new DecimalFormat("#.##").format(dayOffer.free_percentage)).append("%").append(" OFF ").append(" on your next purchase");
                        offerDetail.append("Offer applicable on minimum purchase of ").append(myApp.getCurrencySymbol()).append(MyApp.df.format((dayOffer.free_price)));

                        if (dayOffer.delivery_type)
                            offerDetail.append(" and delivery orders");
                        if (dayOffer.pickup_type)
                            offerDetail.append(" and pickup orders");
                        if (dayOffer.dinein_type)
                            offerDetail.append(" and dine-in orders");
                        offerDetail.append(" and for first user only");
                        // offer_to is passed with the display pattern dd-MM-yyyy for the "Valid
                        // till" text.
                        offerDetail.append(" and Valid till ").append(CommonFunctions.formatDate(dayOffer.offer_to,"dd-MM-yyyy"));
                        OfferSimplify offerSimplify=new OfferSimplify(offerHeader.toString(),offerDetail.toString());
                        offers.add(offerSimplify);
                    }

                }
                // This branch appends to the same offerHeader and offerDetail builders as the
                // first-user branch, so when both apply, the normal card's text follows the
                // first-user text in its strings.
                if (dayOffer.normal.equalsIgnoreCase("y")){
                    offerHeader.append("Get ").append(new DecimalFormat("#.##").format(dayOffer.normal_percentage)).append("%").append(" OFF ").append(" on your next purchase");
                    offerDetail.append("Offer applicable on minimum purchase of ").append(myApp.getCurrencySymbol()).append(MyApp.df.format((dayOffer.normal_price)));
                    if (dayOffer.delivery_type)
                        offerDetail.append(" and delivery orders");
                    if (dayOffer.pickup_type)
                        offerDetail.append(" and pickup orders");
                    if (dayOffer.dinein_type)
                        offerDetail.append(" and dine-in orders");
                    offerDetail.append(" and Valid till ").append(CommonFunctions.formatDate(dayOffer.offer_to,"dd-MM-yyyy"));
                    OfferSimplify offerSimplify=new OfferSimplify(offerHeader.toString(),offerDetail.toString());
                    offers.add(offerSimplify);
                }
            }
        }
        if (openedRestaurant.productoffer!=null){
            for (ProductOffer offer : openedRestaurant.productoffer) {

                Date dateFrom = null;
                Date dateTo = null;
                try {
                    dateFrom = simpleDateFormatDate.parse(offer.offer_from);
                    dateTo = simpleDateFormatDate.parse(offer.offer_to);

                    // Date window checks match the dated discount loop. Here a status of true then
                    // ends the scan, so only offers with status false get cards.
                    if (finalDate.after(dateTo))
                        break;
                    if (finalDate.before(dateFrom))
                        break;

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (offer.status)
                    break;

                StringBuilder offerHeader=new StringBuilder();
                StringBuilder offerDetail=new StringBuilder();
                offerHeader.append("Get ").append(offer.offer_qty).append(" FREE ").append(findMenuItemById(offer.offer_id).menu_name);
                offerDetail.append("Offer applicable on minimum purchase of ").append(offer.product_qty).append(" ").append(findMenuItemById(offer.menu_id).menu_name);

                if (offer.delivery_type)
                    offerDetail.append(" and delivery orders");
                if (offer.pickup_type)
                    offerDetail.append(" and pickup orders");
                if (offer.dinein_type)
                    offerDetail.append(" and dine-in orders");

                OfferSimplify offerSimplify=new OfferSimplify(offerHeader.toString(),offerDetail.toString());
                offers.add(offerSimplify);
            }
        }
        if (openedRestaurant.priceoffer!=null){
            for (PriceOffer priceOffer : openedRestaurant.priceoffer) {

                Date dateFrom = null;
                Date dateTo = null;
                try {
                    dateFrom = simpleDateFormatDate.parse(priceOffer.offer_from);
                    dateTo = simpleDateFormatDate.parse(priceOffer.offer_to);

                    // After the date window check, this loop stops when status is false, the
                    // opposite sense from the product offer loop, so only price offers with status
                    // true are shown.
                    if (finalDate.after(dateTo))
                        break;
                    if (finalDate.before(dateFrom))
                        break;

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (!priceOffer.status)
                    break;

                StringBuilder offerHeader=new StringBuilder();
                StringBuilder offerDetail=new StringBuilder();

                offerHeader.append("Get ").append(priceOffer.offer_qty).append(" FREE ").append(findMenuItemById(priceOffer.offer_id).menu_name);
                offerDetail.append("Offer applicable on minimum purchase of ").append(myApp.getCurrencySymbol()).append(MyApp.df.format((priceOffer.purchase_price)));

                if (priceOffer.delivery_type)
                    offerDetail.append(" and delivery orders");
                if (priceOffer.pickup_type)
                    offerDetail.append(" and pickup orders");
                if (priceOffer.dinein_type)
                    offerDetail.append(" and dine-in orders");

                OfferSimplify offerSimplify=new OfferSimplify(offerHeader.toString(),offerDetail.toString());
                offers.add(offerSimplify);
            }
        }
        // A single notify after all cards are added redraws the grid once, with every card in the
        // order built above.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null for id -1, for a missing menu list, or when no item matches. The lookup builds
     * a probe MenuItem with only id set and relies on MenuItem.equals treating it as equal to the
     * stored item with that id.
     */
    private MenuItem findMenuItemById(int id) {
        if (id==-1)
            return null;
        MenuItem menuItem=new MenuItem();
        menuItem.id=id;
        if (menuItems==null)
            return null;
        int index=menuItems.indexOf(menuItem);
        if (index!=-1)
            return menuItems.get(index);

        return null;
    }

    private void restaurantClick(int pos,Object object){

    }

}
