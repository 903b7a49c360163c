/*
 * Turns one mixed list of plain objects into the rows of a restaurant menu screen: main headers,
 * category titles, a grid of allergy icons, caution notes and menu entries. getItemViewType picks
 * a layout resource from each object's class. onCreateViewHolder inflates that layout and wraps it
 * in the matching holder, and onBindViewHolder fills it. Menu entries come in three shapes (Menu,
 * MenuItem, DineinMenus); MenuItem is first copied into a Menu so one code path binds both.
 * Binding reads static state (MyApp.isDineInOpen, MyApp.openedRestaurantDetails,
 * RestaurantDetailsActivity.isDineIn), counts cart entries on a worker thread, and passes clicks
 * to the listener behind a one-second guard shared by all rows.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.RestaurantDetailsActivity;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Allergy;
import com.alrovik.models.AllergyCaution;
import com.alrovik.models.Category;
import com.alrovik.models.DineinModels.DineinMenus;
import com.alrovik.models.Header;
import com.alrovik.models.Menu;
import com.alrovik.models.MenuItem;
import com.alrovik.models.Variant;

import java.util.ArrayList;

public class RestaurantMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read at bind time to decide whether menu pictures show, and copied onto the clicked object's
     * showImage before it reaches the listener; after changing it, rows only redraw once they are
     * rebound.
     */
    public boolean showMenuImage;
    /**
     * Holds the caller's own list, because the constructor stores the reference it is given.
     * Changes the caller makes to that list appear here, but rows only update after the matching
     * notify call.
     */
    private ArrayList<Object> menuItems = new ArrayList<>();
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    private Activity activity;
    /**
     * The symbol is read once, when the adapter is built, and put in front of every formatted
     * price, so a later change in MyApp shows only in a new adapter.
     */
    private String currency = MyApp.getInstance().getCurrencySymbol();
    /**
     * Milliseconds of SystemClock.elapsedRealtime that must pass between two accepted row clicks.
     */
    final long MIN_CLICK_INTERVAL=1000;
    /**
     * One timestamp for the whole adapter, so the guard spans all rows: a click at 5000 ms is
     * accepted, one on any row at 5800 ms is dropped (800 is not over 1000), and one at 6100 ms is
     * accepted (1100 > 1000).
     */
    long lastClickTime=0;
    private MyApp myApp=MyApp.getInstance();
    /**
     * hasImage becomes showMenuImage. The listener may be null; menu and header clicks check for
     * that before calling it.
     */
    public RestaurantMenuAdapter(Activity activity, ArrayList<Object> menuItems,boolean hasImage, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.menuItems = menuItems;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
        this.showMenuImage=hasImage;

    }

    /**
     * Returns the layout resource id itself as the view type, so onCreateViewHolder can inflate it
     * directly. The class tests run in order: Header, Category, Allergy, AllergyCaution.
     */
    @Override
    public int getItemViewType(int position) {
        if (menuItems.get(position) instanceof Header)
            return R.layout.restaurant_menu_header_main;
        else if(menuItems.get(position) instanceof Category)
            return R.layout.restaurant_menu_header_category;
        else if(menuItems.get(position) instanceof Allergy)
            return R.layout.restaurant_allergy_recyclerview;
        else if(menuItems.get(position) instanceof AllergyCaution)
            return R.layout.allergy_caution_item;
            // Any object that is none of the four tested classes gets the menu-item layout. This
            // includes Menu, MenuItem and DineinMenus, and also any other class.
            return R.layout.restaurant_menu_item;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout's own layout params are used.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        // Category and main-header rows share one holder class. Only the main-header bind attaches
        // a listener to ivSearch.
        if (viewType == R.layout.restaurant_menu_header_category)
            return new RestaurantMenuHeaderViewHolder(inflatedView);
        if(viewType == R.layout.restaurant_allergy_recyclerview)
            return new AllergiesViewHolder(inflatedView);
        if(viewType == R.layout.allergy_caution_item)
            return new AllergyCautionViewHolder(inflatedView);
        if (viewType == R.layout.restaurant_menu_header_main)
            return new RestaurantMenuHeaderViewHolder(inflatedView);
            // Reached for the menu-item layout, the only type left after the four checks above.
            return new RestaurantMenuViewHolder(inflatedView);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Each of the following blocks tests the view type again on its own; at most one matches,
        // because getItemViewType returns a single value. A row of the item type holding some
        // other class binds nothing, so a reused holder keeps its earlier content.
        if (getItemViewType(position) == R.layout.restaurant_menu_item) {
            RestaurantMenuViewHolder menuViewHolder = (RestaurantMenuViewHolder) holder;
            // Menu and MenuItem share this branch; DineinMenus is bound separately below.
            if (menuItems.get(position) instanceof Menu || menuItems.get(position) instanceof MenuItem) {
                Object row = menuItems.get(position);
                // For a MenuItem this is a new Menu built by asMenu, so writes to menu inside this
                // bind touch only that copy, not the list entry.
                Menu menu = row instanceof Menu ? (Menu) row : asMenu((MenuItem) row);
                menuViewHolder.tvMenuItemTitle.setText(menu.menu_name);
                menuViewHolder.tvMenuItemDescription.setText(menu.menu_description);

                // The picture shows only when images are on and menu_image is non-empty; the URL
                // loaded is image_url, with the placeholder drawable both while loading and when
                // loading fails.
                if (showMenuImage && !Validators.isNullOrEmpty(menu.menu_image)) {
                    menuViewHolder.ivMenuItem.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(menu.image_url).placeholder(R.drawable.menu_item_placeholder).error(R.drawable.menu_item_placeholder).into(menuViewHolder.ivMenuItem);
                } else {
                    menuViewHolder.ivMenuItem.setVisibility(View.GONE);
                }
                // The comparison ignores case, so "NO" or "No" also hides the add-to-cart icon;
                // any other value shows it.
                if(MyApp.openedRestaurantDetails.online_order.equalsIgnoreCase("no"))
                {
                    menuViewHolder.ivAddToCart.setVisibility(View.GONE);
                }
                else
                {
                    menuViewHolder.ivAddToCart.setVisibility(View.VISIBLE);
                }
                //Get cart count of this menu item (dine-in or regular cart)
                menuViewHolder.tvMenuItemCartCount.setVisibility(View.GONE);
                // The cart count comes from a database query on a new thread. Its result is posted
                // back with runOnUiThread, because Android views may only be changed on the UI
                // thread. The badge is hidden just above so a reused row does not show an old
                // count until the query returns.
                new Thread(() -> {
                    int count = 0;
                    // Menu rows count from the dine-in cart or the regular cart depending on
                    // MyApp.isDineInOpen at the moment the thread runs. Both queries are keyed by
                    // menu.id.
                    if (MyApp.isDineInOpen)
                        count = MyApp.getInstance().getAppDatabase().dineinCartItemDao().getMenuItemCartCounts(menu.id);
                    else
                        count = MyApp.getInstance().getAppDatabase().cartDao().getMenuItemCartCounts(menu.id);
                    // The lambda below needs an effectively final value, and count is assigned
                    // twice above, so it is copied here.
                    int finalCount = count;
                    activity.runOnUiThread(() -> {
                        if (finalCount > 0) {
                            menuViewHolder.tvMenuItemCartCount.setVisibility(View.VISIBLE);
                            menuViewHolder.tvMenuItemCartCount.setText(String.valueOf(finalCount));
                        } else
                            menuViewHolder.tvMenuItemCartCount.setVisibility(View.GONE);
                    });

                }).start();
                //Get Menu price
                if(RestaurantDetailsActivity.isDineIn)
                {
                    // Only the first variant sets the displayed price; an entry with no variants
                    // shows an empty price and no struck price.
                    if(menu.variants!=null && menu.variants.size()>0)
                    {
                        Variant variant=menu.variants.get(0);
                        if(menu.getProductPercentage()>0)
                        {
                            // Discounted price = original minus percentage of original: an
                            // original of 20 with getProductPercentage 25 gives 20 - 20*25/100 =
                            // 15, shown with the currency symbol, while 20 shows struck through
                            // beside it.
                            float productPrice=variant.orginal_price-(variant.orginal_price*menu.getProductPercentage()/100);
                            menuViewHolder.tvMenuItemPrice.setText(currency + MyApp.df.format(productPrice));
                            menuViewHolder.tvStrikedPrice.setText(currency + MyApp.df.format(variant.orginal_price));
                            menuViewHolder.tvStrikedPrice.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // With no discount, the struck-through view is hidden so a reused row
                            // does not keep an old discount.
                            menuViewHolder.tvMenuItemPrice.setText(currency + MyApp.df.format(variant.orginal_price));
                            menuViewHolder.tvStrikedPrice.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        menuViewHolder.tvMenuItemPrice.setText("");
                        menuViewHolder.tvStrikedPrice.setVisibility(View.GONE);
                    }

                }
                else
                {
                    // The delivery path fills the price the same way as the dine-in path above,
                    // from the first variant and the product percentage. For MenuItem rows, asMenu
                    // has already picked dine-in or delivery variants from MyApp.isDineInOpen.
                    if (menu != null) {
                        if(menu.variants!=null && menu.variants.size()>0)
                        {
                            Variant variant=menu.variants.get(0);
                            if(menu.getProductPercentage()>0)
                            {
                                float productPrice=variant.orginal_price-(variant.orginal_price*menu.getProductPercentage()/100);
                                menuViewHolder.tvMenuItemPrice.setText(currency + MyApp.df.format(productPrice));
                                menuViewHolder.tvStrikedPrice.setText(currency + MyApp.df.format(variant.orginal_price));
                                menuViewHolder.tvStrikedPrice.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                menuViewHolder.tvStrikedPrice.setVisibility(View.GONE);
                                menuViewHolder.tvMenuItemPrice.setText(currency + MyApp.df.format(variant.orginal_price));
                            }
                        }
                        else
                        {
                            menuViewHolder.tvMenuItemPrice.setText("");
                            menuViewHolder.tvStrikedPrice.setVisibility(View.GONE);
                        }

                    } else
                    {
                        menuViewHolder.tvMenuItemPrice.setText("");
                        menuViewHolder.tvStrikedPrice.setVisibility(View.GONE);
                    }
                }
                // The click hands the listener the original list object (row), not the asMenu
                // copy, along with the bind-time position. Clicks within MIN_CLICK_INTERVAL of the
                // last accepted one on any row are ignored.
                menuViewHolder.rlMenuItem.setOnClickListener(view -> {
                    long now=SystemClock.elapsedRealtime();
                    if(now-lastClickTime>MIN_CLICK_INTERVAL){
                        lastClickTime=now;
                        if (recyclerViewItemClickListener != null) {
                            // Both the Menu view and, for MenuItem rows, the list object carry the
                            // image setting. The copy alone would not reach the listener, because
                            // row is what gets passed on.
                            menu.showImage = showMenuImage;
                            if (row instanceof MenuItem)
                                ((MenuItem) row).showImage = showMenuImage;
                            recyclerViewItemClickListener.onItemClick(position, row);
                        }
                    }

                });
                // All fourteen dietary icons are hidden first because holders are reused; the
                // checks below only ever turn an icon on for the current entry.
                menuViewHolder.ivVegan.setVisibility(View.GONE);
                menuViewHolder.ivVegetarian.setVisibility(View.GONE);
                menuViewHolder.ivDairy.setVisibility(View.GONE);
                menuViewHolder.ivFish.setVisibility(View.GONE);
                menuViewHolder.ivHalal.setVisibility(View.GONE);
                menuViewHolder.ivNuts.setVisibility(View.GONE);
                menuViewHolder.ivGluten.setVisibility(View.GONE);
                menuViewHolder.ivEggs.setVisibility(View.GONE);
                menuViewHolder.ivCrab.setVisibility(View.GONE);
                menuViewHolder.ivShell.setVisibility(View.GONE);
                menuViewHolder.ivSulphites.setVisibility(View.GONE);
                menuViewHolder.ivSo2.setVisibility(View.GONE);
                menuViewHolder.ivMustard.setVisibility(View.GONE);
                menuViewHolder.ivKoshar.setVisibility(View.GONE);
                // Which text counts as set depends on the mode: with MyApp.isDineInOpen a flag
                // must equal "1" (case ignored), otherwise it must equal "true". The flag fields
                // hold strings, and for MenuItem rows they are the String.valueOf text made in
                // asMenu.
                if(MyApp.isDineInOpen)
                {
                    // Null or empty text leaves the icon hidden, and so does any text other than
                    // "1".
                    if(!Validators.isNullOrEmpty(menu.vegan))
                    {
                        if(menu.vegan.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivVegan.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivVegan.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.vegetarian))
                    {
                        if(menu.vegetarian.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivVegetarian.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivVegetarian.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.milk))
                    {
                        if(menu.milk.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivDairy.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivDairy.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.fish))
                    {
                        if(menu.fish.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivFish.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivFish.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.halal))
                    {
                        if(menu.halal.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivHalal.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivHalal.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.contains_nuts))
                    {
                        if(menu.contains_nuts.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivNuts.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivNuts.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.gluten_free))
                    {
                        if(menu.gluten_free.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivGluten.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivGluten.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.eggs))
                    {
                        if(menu.eggs.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivEggs.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivEggs.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.crustaceans))
                    {
                        if(menu.crustaceans.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivCrab.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivCrab.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.molluscs))
                    {
                        if(menu.molluscs.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivShell.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivShell.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.sulphites))
                    {
                        if(menu.sulphites.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivSulphites.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivSulphites.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.sulphur_dioxide))
                    {
                        if(menu.sulphur_dioxide.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivSo2.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivSo2.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.mustard))
                    {
                        if(menu.mustard.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivMustard.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivMustard.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.koshar))
                    {
                        if(menu.koshar.equalsIgnoreCase("1"))
                        {
                            menuViewHolder.ivKoshar.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivKoshar.setVisibility(View.GONE);
                }
                else
                {
                    // Delivery mode: only text equal to "true" ignoring case, such as "TRUE",
                    // shows the icon; "1", "false" or empty leave it hidden.
                    if(!Validators.isNullOrEmpty(menu.vegan))
                    {
                        if(menu.vegan.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivVegan.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivVegan.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.vegetarian))
                    {
                        if(menu.vegetarian.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivVegetarian.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivVegetarian.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.milk))
                    {
                        if(menu.milk.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivDairy.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivDairy.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.fish))
                    {
                        if(menu.fish.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivFish.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivFish.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.halal))
                    {
                        if(menu.halal.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivHalal.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivHalal.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.contains_nuts))
                    {
                        if(menu.contains_nuts.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivNuts.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivNuts.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.gluten_free))
                    {
                        if(menu.gluten_free.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivGluten.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivGluten.setVisibility(View.GONE);
                    if(!Validators.isNullOrEmpty(menu.eggs))
                    {
                        if(menu.eggs.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivEggs.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivEggs.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.crustaceans))
                    {
                        if(menu.crustaceans.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivCrab.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivCrab.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.molluscs))
                    {
                        if(menu.molluscs.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivShell.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivShell.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.sulphites))
                    {
                        if(menu.sulphites.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivSulphites.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivSulphites.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.sulphur_dioxide))
                    {
                        if(menu.sulphur_dioxide.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivSo2.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivSo2.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.mustard))
                    {
                        if(menu.mustard.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivMustard.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivMustard.setVisibility(View.GONE);

                    if(!Validators.isNullOrEmpty(menu.koshar))
                    {
                        if(menu.koshar.equalsIgnoreCase("true"))
                        {
                            menuViewHolder.ivKoshar.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                        menuViewHolder.ivKoshar.setVisibility(View.GONE);
                }

            } else if (menuItems.get(position) instanceof DineinMenus)
            {
                // Dine-in entries carry a single price and their own name, description and image
                // fields, so no variant or discount logic applies and no dietary icons are touched
                // in this branch.
                DineinMenus menu = ((DineinMenus) menuItems.get(position));
                menuViewHolder.tvMenuItemTitle.setText(menu.name);
                menuViewHolder.tvMenuItemDescription.setText(menu.description);
                // The price is shown as stored, formatted with MyApp.df behind the currency
                // symbol, and the struck-through view is left as it is.
                menuViewHolder.tvMenuItemPrice.setText(currency + MyApp.df.format(menu.price));
                // Unlike the Menu branch, the same image_url field both decides whether the
                // picture shows and is loaded.
                if (showMenuImage && !Validators.isNullOrEmpty(menu.image_url)) {
                    menuViewHolder.ivMenuItem.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(menu.image_url).placeholder(R.drawable.menu_item_placeholder).error(R.drawable.menu_item_placeholder).into(menuViewHolder.ivMenuItem);
                } else {
                    menuViewHolder.ivMenuItem.setVisibility(View.GONE);
                }
                // The same case-insensitive "no" check as in the Menu branch decides the
                // add-to-cart icon.
                if(MyApp.openedRestaurantDetails.online_order.equalsIgnoreCase("no"))
                {
                    menuViewHolder.ivAddToCart.setVisibility(View.GONE);
                }
                else
                {
                    menuViewHolder.ivAddToCart.setVisibility(View.VISIBLE);
                }
                //Get dine-in Menu Cart Counts
                menuViewHolder.tvMenuItemCartCount.setVisibility(View.GONE);
                // DineinMenus rows always count from the dine-in cart, whatever MyApp.isDineInOpen
                // says. The thread-then-runOnUiThread pattern is the same as above.
                new Thread(() -> {
                    int count = MyApp.getInstance().getAppDatabase().dineinCartItemDao().getMenuItemCartCounts(menu.id);
                    activity.runOnUiThread(() -> {
                        if (count > 0) {
                            menuViewHolder.tvMenuItemCartCount.setVisibility(View.VISIBLE);
                            menuViewHolder.tvMenuItemCartCount.setText(String.valueOf(count));
                        } else
                            menuViewHolder.tvMenuItemCartCount.setVisibility(View.GONE);
                    });

                }).start();

                // Same shared one-second guard as menu rows; the DineinMenus object itself, with
                // showImage set, is what the listener receives.
                menuViewHolder.rlMenuItem.setOnClickListener(view -> {
                    long now=SystemClock.elapsedRealtime();
                    if(now-lastClickTime>MIN_CLICK_INTERVAL){
                        lastClickTime=now;
                        if (recyclerViewItemClickListener != null) {
                            menu.showImage = showMenuImage;
                            recyclerViewItemClickListener.onItemClick(position, menu);
                        }
                    }

                });

            }
        }

        // A main header binds only its title and the search icon's click.
        if (getItemViewType(position) == R.layout.restaurant_menu_header_main) {
            Header header = (Header) menuItems.get(position);
            RestaurantMenuHeaderViewHolder headerViewHolder = (RestaurantMenuHeaderViewHolder) holder;
            headerViewHolder.tvTitle.setText(header.title);
            headerViewHolder.ivSearch.setOnClickListener(view -> {
                // The header is marked with addonId 1 before it is handed on, so the listener
                // receives the header object carrying that value. The field keeps that value on
                // later binds, since nothing here resets it.
                header.addonId = 1;
                if (recyclerViewItemClickListener != null) {
                    recyclerViewItemClickListener.onItemClick(position, header);
                }
            });
        }

        // Category rows bind only the category name; no click handler is attached.
        if (getItemViewType(position) == R.layout.restaurant_menu_header_category) {
            Category category = (Category) menuItems.get(position);
            RestaurantMenuHeaderViewHolder headerViewHolder = (RestaurantMenuHeaderViewHolder) holder;
            headerViewHolder.tvTitle.setText(category.category_name);
        }
        if (getItemViewType(position) == R.layout.restaurant_allergy_recyclerview)
        {
            // Each bind gives the inner list a new 7-column GridLayoutManager and a new
            // AllergiesAdapter built from allergy.allergies.
            Allergy allergy = (Allergy) menuItems.get(position);
            AllergiesViewHolder allergiesViewHolder = (AllergiesViewHolder) holder;
            int setsize=7;
            if(allergy.allergies!=null && allergy.allergies.size() != 0)
            {
                setsize=(7<allergy.allergies.size()) ? 7: allergy.allergies.size();
            }
            GridLayoutManager gridLayoutManager=new GridLayoutManager(allergiesViewHolder.itemView.getContext(), 7);
            allergiesViewHolder.rvAllergies.setLayoutManager(gridLayoutManager);
            // The two callbacks tell the outer listener which way to go by passing the string
            // "more" or "less" with this row's position instead of an item.
            AllergiesAdapter allergiesAdapter=new AllergiesAdapter(allergy.allergies, (v, item) -> recyclerViewItemClickListener.onItemClick(position,"more"), (v, item) -> recyclerViewItemClickListener.onItemClick(position,"less"));
            allergiesViewHolder.rvAllergies.setAdapter(allergiesAdapter);
        }
        if(getItemViewType(position) == R.layout.allergy_caution_item)
        {
            // A caution note shows its text; icon chooses between two styles.
            AllergyCaution allergies = (AllergyCaution) menuItems.get(position);
            AllergyCautionViewHolder allergiesViewHolder = (AllergyCautionViewHolder) holder;
            allergiesViewHolder.tvText.setText(allergies.text);
            // An icon value of 0 hides the info image and uses black text; any other value shows
            // the image and uses dark grey text.
            if(allergies.icon==0)
            {
                allergiesViewHolder.ivInfo.setVisibility(View.GONE);
                allergiesViewHolder.tvText.setTextColor(ContextCompat.getColor(activity,R.color.black));
            }
            else
            {
                allergiesViewHolder.ivInfo.setVisibility(View.VISIBLE);
                allergiesViewHolder.tvText.setTextColor(ContextCompat.getColor(activity,R.color.dark_grey_color));
            }

        }

    }

    // The menu screens list MenuItems: shown through the Menu row from the item's own fields, with the variants of the
    // menu on screen (dine-in or delivery)
    private Menu asMenu(MenuItem item) {
        // A new Menu is built on every call, so asMenu runs each time a MenuItem row is bound.
        Menu menu = new Menu();
        menu.id = item.id;
        menu.menu_name = item.menu_name;
        menu.menu_description = item.menu_description;
        menu.menu_image = item.menu_image;
        menu.image_url = item.image_url;
        menu.product_percentage = item.product_percentage;
        // The variant list is chosen when the row is bound, from MyApp.isDineInOpen, so switching
        // modes changes prices only after rows are rebound.
        menu.variants = MyApp.isDineInOpen ? item.dinein_menu_details : item.menu_details;
        // Each dietary flag is stored as its String.valueOf text; the bind code then compares it
        // with "1" in dine-in mode and "true" otherwise.
        menu.vegan = String.valueOf(item.vegan);
        menu.vegetarian = String.valueOf(item.vegetarian);
        menu.milk = String.valueOf(item.milk);
        menu.fish = String.valueOf(item.fish);
        menu.halal = String.valueOf(item.halal);
        menu.contains_nuts = String.valueOf(item.contains_nuts);
        menu.gluten_free = String.valueOf(item.gluten_free);
        menu.eggs = String.valueOf(item.eggs);
        menu.crustaceans = String.valueOf(item.crustaceans);
        menu.molluscs = String.valueOf(item.molluscs);
        menu.sulphites = String.valueOf(item.sulphites);
        menu.sulphur_dioxide = String.valueOf(item.sulphur_dioxide);
        menu.mustard = String.valueOf(item.mustard);
        menu.koshar = String.valueOf(item.koshar);
        return menu;
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the shared list, so a caller that changes the list must
        // notify the adapter before the next layout.
        return menuItems.size();
    }


    /**
     * Used for both the main-header and category layouts; both are looked up by the same ids,
     * tvTitle and ivSearch.
     */
    protected static class RestaurantMenuHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private ImageView ivSearch;

        public RestaurantMenuHeaderViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            ivSearch = view.findViewById(R.id.ivSearch);
        }
    }

    /**
     * Finds every view of a menu row once when the holder is created, so binding only sets text,
     * visibility and listeners.
     */
    protected static class RestaurantMenuViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMenuItemTitle, tvMenuItemDescription, tvMenuItemCartCount,tvMenuItemPrice,tvStrikedPrice;
        private RoundedImageView ivMenuItem;
        private RelativeLayout rlMenuItem;
        private ImageView ivVegan,ivHalal,ivVegetarian,ivNuts,ivGluten,ivDairy,ivFish,ivEggs,ivCrab,ivSo2,ivSulphites,ivShell,ivMustard,ivKoshar,ivAddToCart;

        public RestaurantMenuViewHolder(View itemView) {
            super(itemView);
            tvMenuItemCartCount = itemView.findViewById(R.id.tvMenuItemCartCount);
            tvMenuItemDescription = itemView.findViewById(R.id.tvMenuItemDescription);
            tvMenuItemPrice = itemView.findViewById(R.id.tvMenuPrice);
            tvStrikedPrice = itemView.findViewById(R.id.tvStrikedPrice);
            tvMenuItemTitle = itemView.findViewById(R.id.tvMenuTitle);
            ivAddToCart=itemView.findViewById(R.id.ivAddToCart);
            ivMenuItem = itemView.findViewById(R.id.ivMenuItem);
            // The clickable row container is looked up by id cvMenuItem and held as a
            // RelativeLayout.
            rlMenuItem = itemView.findViewById(R.id.cvMenuItem);
            ivVegan= itemView.findViewById(R.id.ivVegan);
            ivHalal=itemView.findViewById(R.id.ivHalal);
            ivVegetarian=itemView.findViewById(R.id.ivVegetarian);
            ivNuts=itemView.findViewById(R.id.ivNuts);
            ivGluten=itemView.findViewById(R.id.ivGluten);
            ivDairy=itemView.findViewById(R.id.ivDairy);
            ivFish=itemView.findViewById(R.id.ivFish);
            ivEggs=itemView.findViewById(R.id.ivEggs);
            ivCrab=itemView.findViewById(R.id.ivCrab);
            ivSo2=itemView.findViewById(R.id.ivSo2);
            ivSulphites=itemView.findViewById(R.id.ivSulphites);
            ivShell=itemView.findViewById(R.id.ivShell);
            ivMustard=itemView.findViewById(R.id.ivMustard);
            ivKoshar=itemView.findViewById(R.id.ivKoshar);
            // The strike-through paint flag is set once here, so the struck price needs only its
            // text and visibility set when bound.
            tvStrikedPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Holds the nested RecyclerView that shows the allergy icon grid.
     */
    protected static class AllergiesViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rvAllergies;

        public AllergiesViewHolder(View view) {
            super(view);
            rvAllergies = view.findViewById(R.id.rvAllergies);
            // Nested scrolling is turned off so the inner grid does not scroll on its own inside
            // the outer list.
            rvAllergies.setNestedScrollingEnabled(false);
        }
    }
    /**
     * Holds the text and the info image of a caution row; onBindViewHolder sets the image's
     * visibility and the text color from the row's icon value.
     */
    protected static class AllergyCautionViewHolder extends RecyclerView.ViewHolder {
        private TextView tvText;
        private ImageView ivInfo;

        public AllergyCautionViewHolder(View view) {
            super(view);
            tvText = view.findViewById(R.id.tvText);
            ivInfo=view.findViewById(R.id.ivInfo);
        }
    }
}
