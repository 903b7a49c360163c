/*
 * Shows a searchable menu for the restaurant held in MyApp.openedRestaurant and adds tapped items
 * to either the delivery cart or the dine-in cart. setUpAdapters builds a feed of a "Recommended"
 * header with featured items, followed by each category and its items. The adapter always renders
 * the filtered list, which holds either a copy of that feed or the output of searchMenu. A tap
 * passes the ordering checks unless dine-in is open. It then either opens the detail sheet or
 * writes the item to the local database on a worker thread, and each direct add ends by setting
 * the activity result and showing a toast.
 */
package com.alrovik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.RestaurantMenuAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.CartItem;
import com.alrovik.models.Category;
import com.alrovik.models.DineinCartItem;
import com.alrovik.models.Header;
import com.alrovik.models.MenuItem;
import com.alrovik.models.Restaurant;
import com.alrovik.models.TimeSlots;
import com.alrovik.models.Variant;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.util.ArrayList;

public class SearchMenuFragment extends BaseFragment {

    private LinearLayout llBackArrow;
    private EditText etSearch;
    private ImageView ivBack;
    private TextView tvScreenTitle;
    private RecyclerView rvMenu;
    private RestaurantMenuAdapter menuAdapter;
    /**
     * Unfiltered rows: Category headers interleaved with their MenuItem entries. Only
     * setUpAdapters rebuilds it.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * The exact list instance given to the adapter, so it is always cleared and refilled in place,
     * never reassigned.
     */
    private ArrayList<Object> filtered = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Featured items from the menu list for the current mode. They appear under a "Recommended"
     * header in both the feed and the search results.
     */
    private ArrayList<MenuItem> suggested = new ArrayList<>();
    /**
     * Read once when the fragment object is constructed, so it keeps whatever restaurant was open
     * at that moment.
     */
    private Restaurant restaurant = MyApp.openedRestaurant;
    private String name;

    /**
     * The title goes through the arguments Bundle so that onCreateView can read it back. A null or
     * empty name hides the title view instead.
     */
    public static SearchMenuFragment getInstance(String name) {
        SearchMenuFragment fragment = new SearchMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) name = getArguments().getString("name");
        return inflater.inflate(R.layout.fragment_search_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!Validators.isNullOrEmpty(name)) tvScreenTitle.setText(name);
        else tvScreenTitle.setVisibility(View.GONE);
        // The back key consumes both its down and up events but navigates only on up, so one press
        // goes back once. Enter runs the search and hides the keyboard, then returns false so the
        // event still reaches the field.
        etSearch.setOnKeyListener((v, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP && getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return true;
            } else if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                searchMenu();
                if (getActivity() != null) {
                    CommonFunctions.hideKeyboard(getActivity(), etSearch);
                }
            }
            return false;
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty query restores the whole feed without scanning anything. Any other text
                // reruns the full search on every edit.
                if (editable.toString().length() == 0) {
                    filtered.clear();
                    filtered.addAll(feed);
                    menuAdapter.notifyDataSetChanged();
                } else {
                    searchMenu();
                }
            }
        });
        llBackArrow.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        tvUserName = rootView.findViewById(R.id.tvUserName);
        etSearch = rootView.findViewById(R.id.etSearch);
        rvMenu = rootView.findViewById(R.id.rvMenu);
        tvScreenTitle = rootView.findViewById(R.id.tvScreenTitle);
        llBackArrow = rootView.findViewById(R.id.llBackArrow);

        // The third argument is whether image_type equals "yes", ignoring case. In dine-in mode a
        // tap goes straight to menuItemClick. Otherwise, online_order "no" is checked before the
        // closed state, and each case shows a dialog that stays on this screen after dismissal.
        menuAdapter = new RestaurantMenuAdapter(getActivity(), filtered, restaurant.image_type.equalsIgnoreCase("yes"), (position, object) -> {
            if (MyApp.isDineInOpen) {
                menuItemClick(position, object);
            } else {
                if (MyApp.openedRestaurant.online_order.equalsIgnoreCase("no")) {
                    showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently not accepting online orders", false);
                    return;
                }

                if (isRestaurantClosed()) {
                    showRestaurantIsClosed("Unfortunately, " + restaurant.restaurant_name + " is currently closed", false);
                    return;
                }
                menuItemClick(position, object);
            }
        });

        rvMenu.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvMenu.setAdapter(menuAdapter);
        // This must come after the adapter is created, because setUpAdapters ends by notifying it.
        setUpAdapters();
    }

    // Closed when inactive, offering neither delivery nor pickup, or no offered service has any slot left
    private boolean isRestaurantClosed() {
        // Example: status "1", delivery "yes" with all three slot lists empty, and pickup "no".
        // The first two clauses are false, the delivery side has no slots, and pickup is not
        // "yes". Both negated groups are therefore true and the restaurant counts as closed.
        return restaurant.status.equalsIgnoreCase("0") ||
                (restaurant.restaurant_delivery.equalsIgnoreCase("no") && restaurant.restaurant_pickup.equalsIgnoreCase("no")) ||
                ((!(restaurant.restaurant_delivery.equalsIgnoreCase("yes") && isSlotsAvailable(restaurant.delivery_time_slot))) &&
                        (!(restaurant.restaurant_pickup.equalsIgnoreCase("yes") && isSlotsAvailable(restaurant.pickup_time_slot))));
    }

    /**
     * A service has slots when any one of its today, tomorrow or dayaftertomorrow lists passes the
     * not-null-or-empty check.
     */
    private boolean isSlotsAvailable(TimeSlots timeSlots) {
        return !Validators.isNullOrEmpty(timeSlots.today) || !Validators.isNullOrEmpty(timeSlots.tomorrow) ||
                !Validators.isNullOrEmpty(timeSlots.dayaftertomorrow);
    }

    /**
     * When backOnDismiss is true, dismissing the dialog also leaves the screen. Every caller in
     * this class passes false.
     */
    private void showRestaurantIsClosed(String title, boolean backOnDismiss) {
        RestaurantClosedDialogFragment addNoteDialogFragment = RestaurantClosedDialogFragment.getInstance(title);
        addNoteDialogFragment.show(getChildFragmentManager(), "restaurant_closed");
        addNoteDialogFragment.setDialogDismissListener(object -> {
            if (backOnDismiss && getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Matches by case-insensitive substring of menu_name against the field's current text, so
     * "chi" matches "Chicken Tikka". Rows keep the same header-then-items shape as the feed, but
     * headers with no matches are dropped. A featured item that matches is listed twice, once
     * under Recommended and once under its own category. Categories always come from menusDetails,
     * whatever the mode, while the Recommended items come from the mode's own list.
     */
    private void searchMenu() {
        filtered.clear();
        ArrayList<MenuItem> searchedSuggested = new ArrayList<>();
        for (MenuItem menuItem : suggested) {
            if (menuItem.menu_name.toLowerCase().contains(etSearch.getText().toString().toLowerCase())) {
                searchedSuggested.add(menuItem);
            }
        }
        if (searchedSuggested.size() > 0) {
            filtered.add(new Category("Recommended", 0));
            filtered.addAll(searchedSuggested);
        }

        if (restaurant.menusDetails != null) {
            for (Category category : restaurant.menusDetails) {
                ArrayList<MenuItem> menuItems = new ArrayList<>();
                for (MenuItem menuItem : category.menu) {
                    if (menuItem.menu_name.toLowerCase().contains(etSearch.getText().toString().toLowerCase())) {
                        menuItems.add(menuItem);
                    }
                }
                if (menuItems.size() > 0) {
                    filtered.add(category);
                    filtered.addAll(menuItems);
                }
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Resets all four lists before rebuilding, so repeated calls do not duplicate rows.
     */
    private void setUpAdapters() {
        feed.clear();
        filtered.clear();
        categories.clear();
        suggested.clear();
        // Dine-in mode takes its featured items from dinein_restaurant_menus, and other modes take
        // them from restaurant_menus.
        if (MyApp.isDineInOpen) {
            for (MenuItem menuItem : restaurant.dinein_restaurant_menus) {
                if (menuItem.featured.equalsIgnoreCase("yes")) {
                    suggested.add(menuItem);
                }
            }
        } else {
            for (MenuItem menuItem : restaurant.restaurant_menus) {
                if (menuItem.featured.equalsIgnoreCase("yes")) {
                    suggested.add(menuItem);
                }
            }
        }
        if (suggested.size() > 0) {
            feed.add(new Category("Recommended", 0));
            feed.addAll(suggested);
        }
        if (restaurant.menusDetails != null) {
            for (Category category : restaurant.menusDetails) {
                categories.add(category);
                feed.add(category);
                // Every category is added with all of its items, so a category with an empty menu
                // still shows its header here. searchMenu, by contrast, drops headers that have no
                // matching items.
                feed.addAll(category.menu);
            }
        }
        filtered.addAll(feed);
        // Notifies through runOnUiThread. Called from initViews on the main thread, this runs at
        // once.
        if (getActivity() != null) getActivity().runOnUiThread(() -> menuAdapter.notifyDataSetChanged());
    }

    /**
     * Items whose price_option is "multiple" or whose menu_addon is "yes" open the detail bottom
     * sheet, and addItemCartDialogListener runs when it is dismissed. Any other item is added
     * directly using its first variant. A Header row with addonId 1 opens TransportActivity with
     * destination "search_menu". All other rows do nothing.
     */
    private void menuItemClick(int position, Object liveData) {
        if (liveData instanceof MenuItem) {
            MenuItem itemModel = (MenuItem) liveData;
            if (itemModel.price_option.equalsIgnoreCase("multiple") ||
                    itemModel.menu_addon.equalsIgnoreCase("yes")) {
                MenuItemDetailBottomsheetFragment detailFragment = MenuItemDetailBottomsheetFragment.getInstance(itemModel, MyApp.isDineInOpen);
                detailFragment.show(getChildFragmentManager(), "addon");
                detailFragment.setDialogDismissListener(addItemCartDialogListener);
            } else {
                if (MyApp.isDineInOpen) {
                    addItemToDineInCart(itemModel, position);
                } else {
                    addItemToCart(itemModel, position);
                }
            }
        } else if (liveData instanceof Header && ((Header) liveData).addonId == 1) {
            startActivity(new Intent(getActivity(), TransportActivity.class).putExtra("destination", "search_menu"));
        }
    }

    /**
     * The cart lookup and write run on a new thread. The first variant gives the size key: its
     * sub_name, or an empty string when it equals the item name. Example: an original price of
     * 10.0 with a 20% product percentage gives a discount of 2.0, so Menu_price is 8.0. A new row
     * then gets quantity 1 and Total 8.0. An existing row gets quantity 2, a refreshed price and
     * Total 2 × (8.0 + Addon_price). Without variants, nothing is written.
     */
    private void addItemToCart(MenuItem item, int position) {
        new Thread(() -> {
            String itemSize = null;
            float discount = 0;
            if (item.menu_details != null && item.menu_details.size() > 0) {
                itemSize = item.menu_details.get(0).sub_name;
                if (item.menu_name.equalsIgnoreCase(itemSize)) itemSize = "";
                discount = item.menu_details.get(0).orginal_price * item.getProductPercentage() / 100;
            }
            // Looks up the cart row by item id and size key. menu_size is stored at insert with
            // the same blanking rule, so a second tap finds the first row.
            CartItem cartMenuItem = myApp.getAppDatabase().cartDao().getCartMenuItem(item.id, itemSize);
            if (cartMenuItem == null) {
                CartItem cartItem = new CartItem();
                if (item.menu_details != null && item.menu_details.size() > 0) {
                    Variant menuDetail = item.menu_details.get(0);
                    cartItem.quantity = 1;
                    cartItem.Menu_price = menuDetail.orginal_price - discount;
                    cartItem.menu_id = menuDetail.menu_id;
                    cartItem.id = menuDetail.id;
                    cartItem.menu_name = item.menu_name;
                    // The row is saved with the variant's ids and no add-on, so Total is simply
                    // quantity times the discounted price.
                    cartItem.menu_size = item.menu_name.equalsIgnoreCase(menuDetail.sub_name) ? "" : menuDetail.sub_name;
                    cartItem.res_id = item.restaurant_id;
                    cartItem.menu_type = item.menu_type;
                    cartItem.Addon_name = "";
                    cartItem.Addon_price = 0f;
                    cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price);
                    myApp.getAppDatabase().cartDao().insertAll(cartItem);
                }
            } else {
                if (item.menu_details != null && item.menu_details.size() > 0) {
                    Variant menuDetail = item.menu_details.get(0);
                    cartMenuItem.quantity = cartMenuItem.quantity + 1;
                    cartMenuItem.Menu_price = menuDetail.orginal_price - discount;
                    // The discounted price is recomputed on every tap, so a price change since the
                    // first add reprices the whole quantity.
                    cartMenuItem.Total = cartMenuItem.quantity * (cartMenuItem.Menu_price + cartMenuItem.Addon_price);
                    myApp.getAppDatabase().cartDao().update(cartMenuItem);
                }
            }
            // Adapter and result updates must run on the main thread, and they are skipped once
            // the fragment is detached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    menuAdapter.notifyItemChanged(position);
                    updateCheckoutLayout();
                });
            }
        }).start();
    }

    /**
     * Same steps as addItemToCart, but it reads dinein_menu_details and writes through
     * dineinCartItemDao, keeping the dine-in cart apart from the delivery cart.
     */
    private void addItemToDineInCart(MenuItem item, int position) {
        new Thread(() -> {
            String itemSize = null;
            float discount = 0;
            if (item.dinein_menu_details != null && item.dinein_menu_details.size() > 0) {
                itemSize = item.dinein_menu_details.get(0).sub_name;
                if (item.menu_name.equalsIgnoreCase(itemSize)) itemSize = "";
                discount = item.dinein_menu_details.get(0).orginal_price * item.getProductPercentage() / 100;
            }
            DineinCartItem cartMenuItem = myApp.getAppDatabase().dineinCartItemDao().getCartMenuItem(item.id, itemSize);
            if (cartMenuItem == null) {
                DineinCartItem cartItem = new DineinCartItem();
                if (item.dinein_menu_details != null && item.dinein_menu_details.size() > 0) {
                    Variant menuDetail = item.dinein_menu_details.get(0);
                    cartItem.quantity = 1;
                    cartItem.Menu_price = menuDetail.orginal_price - discount;
                    cartItem.menu_id = menuDetail.menu_id;
                    cartItem.id = menuDetail.id;
                    cartItem.menu_name = item.menu_name;
                    cartItem.menu_size = item.menu_name.equalsIgnoreCase(menuDetail.sub_name) ? "" : menuDetail.sub_name;
                    cartItem.res_id = item.restaurant_id;
                    cartItem.menu_type = item.menu_type;
                    cartItem.Addon_name = "";
                    cartItem.Addon_price = 0f;
                    cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price);
                    myApp.getAppDatabase().dineinCartItemDao().insertAll(cartItem);
                }
            } else {
                if (item.dinein_menu_details != null && item.dinein_menu_details.size() > 0) {
                    Variant menuDetail = item.dinein_menu_details.get(0);
                    cartMenuItem.quantity = cartMenuItem.quantity + 1;
                    cartMenuItem.Menu_price = menuDetail.orginal_price - discount;
                    cartMenuItem.Total = cartMenuItem.quantity * (cartMenuItem.Menu_price + cartMenuItem.Addon_price);
                    myApp.getAppDatabase().dineinCartItemDao().update(cartMenuItem);
                }
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    menuAdapter.notifyItemChanged(position);
                    updateCheckoutLayout();
                });
            }
        }).start();
    }

    /**
     * Runs after the detail sheet closes. Outside dine-in, a worker thread reads the cart's
     * restaurant id and keeps the saved order restaurant only when that id matches this
     * restaurant; otherwise it deletes it. The whole list is then renotified.
     */
    private DialogDismissListener addItemCartDialogListener = new DialogDismissListener() {
        @Override
        public void onDialogDismiss(Object object) {
            new Thread(() -> {
                int restaurantId = myApp.getAppDatabase().cartDao().getRestaurantId();
                if (!MyApp.isDineInOpen) {
                    if (restaurantId == restaurant.id) {
                        myApp.getMyPreferences().saveOrderRestaurant(restaurant);
                    } else {
                        myApp.getMyPreferences().deleteOrderRestaurant();
                    }
                }
                updateCheckoutLayout();
            }).start();
            if (getActivity() != null) getActivity().runOnUiThread(() -> menuAdapter.notifyDataSetChanged());
        }
    };

    /**
     * Sets RESULT_OK so the activity that launched this screen receives it when it finishes.
     */
    private void updateCheckoutLayout() {
        getActivity().setResult(Activity.RESULT_OK);
        ToastUtils.makeToast(getActivity(), "Item added to your cart");
    }

    @Override
    public void onStop() {
        // Hides the keyboard as the fragment stops, so it does not stay open over the next screen.
        LogUtils.e("Stopped");
        CommonFunctions.hideKeyboard(getActivity(), etSearch);
        super.onStop();
    }
}
