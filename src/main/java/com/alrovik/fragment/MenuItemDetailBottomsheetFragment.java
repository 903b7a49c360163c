/*
 * Shows one menu item in an expanded bottom sheet where the user picks a variant, toggles add-on
 * groups and their sub add-ons, sets a quantity, and saves the result into the local cart
 * database. The item arrives as JSON in the fragment arguments, and onCreateView parses it and
 * picks the delivery or dine-in endpoint. onViewCreated then loads the cart summary on a worker
 * thread, binds the views, starts the detail request and wires the click handlers. Selection state
 * lives on the Variant, MainAddOn and SubAddOn objects themselves, while addonsFeed is the flat
 * list the add-on adapter renders, mixing groups, Header rows and sub add-ons. Each variant,
 * add-on or quantity change rebuilds the pending CartItem or DineinCartItem and its price line,
 * and the basket button checks group limits, writes to the database off the main thread and closes
 * the sheet.
 */
package com.alrovik.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.AddonsAdapter;
import com.alrovik.adapters.MenuVariantAdapter;
import com.alrovik.common.CommonFunctions;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.CartItem;
import com.alrovik.models.CartSummary;
import com.alrovik.models.DineinCartItem;
import com.alrovik.models.Header;
import com.alrovik.models.MainAddOn;
import com.alrovik.models.Menu;
import com.alrovik.models.MenuItem;
import com.alrovik.models.SubAddOn;
import com.alrovik.models.Variant;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MenuItemDetailBottomsheetFragment extends BottomSheetDialogFragment {
    /**
     * App singleton that supplies the database DAOs, the currency symbol and the shared number
     * format used for every price shown here.
     */
    MyApp myApp = MyApp.getInstance();
    /**
     * menuItem is parsed from the arguments in onCreateView. productDetails is read by
     * manageAdapter and findSelectedAddOnPrice, and manageAdapter does nothing while it is null.
     */
    Menu menuItem, productDetails;
    /**
     * Running sum of the prices of the selected sub add-ons for the current variant. It is zeroed
     * on a variant change, raised or lowered on each sub add-on toggle, reduced by a whole group's
     * sum when that group is deselected, and copied into Addon_price.
     */
    private float addOnTotal;
    private TextView tvAddToBasket, tvMenuItemName, tvMenuItemDescription, tvCartTotal, tvAddOnTotal, tvQuantity;
    private MenuVariantAdapter variantAdapter;
    private AddonsAdapter addonAdapter;
    private ImageView ivMinus, ivPlus, ivBasket, ivItem;
    private LinearLayout llAddToBasket;
    LinearLayout llData, llLoading;
    private RecyclerView rvMenuItems, rvAddons;
    private CardView cvMenuImage;
    /**
     * alreadyInDb decides whether pressing minus at quantity 1 deletes the stored row. showImages
     * is copied from menuItem.showImage in onViewCreated.
     */
    private boolean alreadyInDb, isUpdate, isDineIn, showImages;
    /**
     * Filled by fetchCartSummary on a worker thread, so it can still be null when the first price
     * line is drawn. Its total is added to this item's total for the "Total:" text.
     */
    private CartSummary cartSummary;
    /**
     * Pending cart rows. Only the one matching isDineIn is used. Each is created lazily with
     * quantity 1 and refilled from the selected variant and addOnTotal before it is saved.
     */
    private CartItem cartItem;
    private DineinCartItem dineinCartItem;
    /**
     * Called with null just before the sheet dismisses itself after an add or a removal.
     */
    private DialogDismissListener dialogDismissListener;
    private ArrayList<Variant> variants = new ArrayList<>();
    /**
     * Flat list behind AddonsAdapter: the groups come first, and each opened group appends a
     * Header and its SubAddOn rows at the end.
     */
    private ArrayList<Object> addonsFeed = new ArrayList<>();
    /**
     * The selected variant's groups, in the same order as the group rows at the front of
     * addonsFeed. onAddonSelect relies on that shared order when it reuses an index from this list
     * in addonsFeed.
     */
    private ArrayList<MainAddOn> mainAddOns = new ArrayList<>();
    /**
     * The anonymous TypeToken subclass keeps the generic List<MainAddOn> type so Gson can rebuild
     * the list from a cart item's mainAddons JSON.
     */
    private Type addonsType = new TypeToken<List<MainAddOn>>() {
    }.getType();
    private Type varaintsType = new TypeToken<List<Variant>>() {
    }.getType();
    /**
     * The variant whose price and add-on groups drive the pending cart row. Its id is mirrored
     * into the adapter's static selectedVariant field to draw the highlight.
     */
    private Variant selectedVariant;
    /**
     * Endpoint base chosen in onCreateView. The menu id is appended directly to it in
     * fetchItemDetails.
     */
    private String addonUrl;
    /**
     * Built in initViews and dismissed in onDismiss if it exists.
     */
    private AlertDialog progressDialog;

    /**
     * Stores the item as JSON under "menuItem" with no "is_dinein" key, so onCreateView falls back
     * to the delivery endpoint and the delivery cart.
     */
    public static MenuItemDetailBottomsheetFragment getInstance(MenuItem menuItem) {
        MenuItemDetailBottomsheetFragment fragment = new MenuItemDetailBottomsheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("menuItem", new Gson().toJson(menuItem));
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MenuItemDetailBottomsheetFragment getInstance(MenuItem menuItem, boolean is_dinein) {
        MenuItemDetailBottomsheetFragment fragment = new MenuItemDetailBottomsheetFragment();
        Bundle bundle = new Bundle();
        // Goes through a JsonObject tree rather than a string so one field can be dropped before
        // the JSON is stored.
        JsonObject item = new Gson().toJsonTree(menuItem).getAsJsonObject();
        item.remove("category"); // one Category on a MenuItem, a list on the Menu read back in onCreateView
        bundle.putString("menuItem", item.toString());
        bundle.putBoolean("is_dinein", is_dinein);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same argument layout as the other factories, taking a Menu that onCreateView parses back as
     * the same class.
     */
    public static MenuItemDetailBottomsheetFragment getInstance(Menu menuItem, boolean is_dinein) {
        MenuItemDetailBottomsheetFragment fragment = new MenuItemDetailBottomsheetFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_dinein", is_dinein);
        bundle.putString("menuItem", new Gson().toJson(menuItem));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must be set before the sheet is added or removed for the caller to hear about it.
     */
    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public int getTheme() {
        // Devices above API 21 get the app's bottom-sheet theme, while API 21 and below keep the
        // default dialog theme from the superclass.
        int version = Build.VERSION.SDK_INT;
        return version > Build.VERSION_CODES.LOLLIPOP ? R.style.BottomSheetDialogTheme : super.getTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // BottomSheetDialogFragment builds a BottomSheetDialog, so the cast holds. The sheet's
        // container only exists once the dialog is shown, which is why the layout tweaks run in
        // the show listener.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog1 -> {

            BottomSheetDialog d = (BottomSheetDialog) dialog1;
            // design_bottom_sheet is the Material library's id for the frame that holds the
            // fragment's view.
            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // Opens fully expanded and skips the collapsed state, so a downward drag goes
                // straight to hidden instead of stopping at the 1000 px peek height.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                BottomSheetBehavior.from(bottomSheet).setFitToContents(true);
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(1000);
            }

        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All three factories store the item under "menuItem". Fields in the JSON with no match on
        // Menu are ignored by Gson when parsing.
        if (getArguments() != null) {
            this.menuItem = new Gson().fromJson(getArguments().getString("menuItem"), Menu.class);
            // Defaults to false when the key is missing, which is the case for the single-argument
            // factory.
            isDineIn = getArguments().getBoolean("is_dinein", false);
            if (isDineIn)
                this.addonUrl = ApiEndPoints.dine_in_menu;
            else
                this.addonUrl = ApiEndPoints.restaurant_main_addon;

        }

        // Arguments are parsed before inflation so that onViewCreated already has menuItem and
        // addonUrl.
        return inflater.inflate(R.layout.fragment_menuitem_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Copied before the views are bound, because updateViews reads showImages to decide
        // whether the image card is shown.
        if (menuItem != null) {
            showImages = menuItem.showImage;
        }
        // initViews has to run before fetchItemDetails, which touches llLoading and llData, and
        // before setListeners, which needs the buttons. The cart summary query runs in the
        // background and may finish after these calls.
        fetchCartSummary();
        initViews(view);
        fetchItemDetails();
        setListeners();
    }

    /**
     * Reads the current cart totals from the dine-in or delivery table on a new thread, because
     * database queries are kept off the main thread. The result lands in cartSummary with no
     * callback, so nothing here waits for it.
     */
    private void fetchCartSummary() {
        new Thread(() -> {
            if (isDineIn) {
                cartSummary = myApp.getAppDatabase().dineinCartItemDao().getCartSummary();
            } else {
                cartSummary = myApp.getAppDatabase().cartDao().getCartSummary();
            }
        }).start();
    }

    /**
     * Switches the sheet to its loading state and requests the item's details. The asynchronous
     * response is handed to MenuItemDetailBottomsheetFragmentClosure, which receives this
     * fragment.
     */
    private void fetchItemDetails() {
        if (getActivity() != null) {
            // Posted to the UI thread so the visibility change is safe whichever thread calls this
            // method.
            getActivity().runOnUiThread(() -> {
                llLoading.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            });
        }
        // The URL is the endpoint base with the id appended as-is. For example, id 42 produces the
        // base string followed by "42".
        AndroidNetworking.get(this.addonUrl + menuItem.id)
                .build()
                .getAsJSONObject(new MenuItemDetailBottomsheetFragmentClosure(this));
    }

    private void initViews(View view) {
        // Created here and kept for later use. Only onDismiss touches it in this class.
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "Loading...");
        ivBasket = view.findViewById(R.id.ivBasket);
        ivPlus = view.findViewById(R.id.ivPlus);
        ivMinus = view.findViewById(R.id.ivMinus);
        tvCartTotal = view.findViewById(R.id.tvCartTotal);
        tvAddToBasket = view.findViewById(R.id.tvAddToBasket);
        tvMenuItemName = view.findViewById(R.id.tvMenuTitle);
        tvMenuItemDescription = view.findViewById(R.id.tvMenuItemDescription);
        tvAddOnTotal = view.findViewById(R.id.tvAddOnTotal);
        tvQuantity = view.findViewById(R.id.tvQuantity);
        rvMenuItems = view.findViewById(R.id.rvMenuVariants);
        ivItem = view.findViewById(R.id.ivItem);
        llAddToBasket = view.findViewById(R.id.llAddToBasket);
        cvMenuImage = view.findViewById(R.id.cvMenuImage);
        rvAddons = view.findViewById(R.id.rvAddons);
        llData = view.findViewById(R.id.llData);
        llLoading = view.findViewById(R.id.llLoading);
        // Both lists are vertical, and their nested scrolling is switched off below so they scroll
        // together with the sheet.
        rvMenuItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvAddons.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Runs when the user taps a variant. It resets every add-on selection, rebuilds the lists
        // for the new variant and reprices the pending cart row.
        variantAdapter = new MenuVariantAdapter(getActivity(), variants, (position, item) -> {
            selectedVariant = (Variant) item;
            // Swaps the clicked object for the matching entry held in variants, if one is found,
            // so the instance the adapter shows is the one that gets modified.
            int adapterPosition = variants.indexOf(selectedVariant);
            if (adapterPosition != -1)
                selectedVariant = variants.get(adapterPosition);

            // switching variant resets every add-on selection
            if (selectedVariant.main_addons != null) {
                for (MainAddOn mainAddOn : selectedVariant.main_addons) {
                    mainAddOn.selected = false;
                    mainAddOn.selectedSubAddons = 0;
                    mainAddOn.selectedSubAddonsPrice = 0;
                    for (SubAddOn subAddOn : mainAddOn.sub_addons) {
                        subAddOn.selected = false;
                    }
                }

            }
            // All selections were just cleared, so the running add-on sum goes back to zero to
            // match.
            addOnTotal = 0;
            // Refills variants, mainAddOns and addonsFeed from productDetails and the new variant,
            // collapsing any open groups.
            manageAdapter();
            // A static field, so it is shared by every MenuVariantAdapter instance rather than
            // belonging to this adapter.
            MenuVariantAdapter.selectedVariant = selectedVariant.id;
            // Creates the pending row if needed and reprices it with the new variant and a zero
            // add-on total.
            if (isDineIn) {
                createDineInFirstItem();
                updateDineInCartItem();
            } else {
                createFirstItem();
                updateCartItem();
            }
        });
        rvMenuItems.setAdapter(variantAdapter);
        // Every add-on row tap, whether on a group or on a sub add-on, is routed to onAddonSelect
        // with its position in addonsFeed.
        addonAdapter = new AddonsAdapter(getActivity(), addonsFeed, (position, item) -> {
            onAddonSelect(position, item);
        });
        rvAddons.setAdapter(addonAdapter);
        rvMenuItems.setNestedScrollingEnabled(false);
        rvAddons.setNestedScrollingEnabled(false);
        // Stays disabled until manageAdapter or validateButton finds that every group's limits are
        // met.
        llAddToBasket.setEnabled(false);
    }

    /**
     * Fills the header, image and variant list from the parsed menu, preselects the first variant,
     * and shows its discounted price and the running cart total for quantity 1.
     */
    final void updateViews() {
        if (menuItem != null) {
            if (showImages)
                cvMenuImage.setVisibility(View.VISIBLE);
            else
                cvMenuImage.setVisibility(View.GONE);

            tvMenuItemName.setText(menuItem.menu_name);
            tvMenuItemDescription.setText(menuItem.menu_description);
            // The image is loaded from image_url, but only when menu_image is non-null. A failed
            // load falls back to the placeholder.
            if (null != menuItem.menu_image) {
                Glide.with(getActivity()).load(menuItem.image_url)
                        .placeholder(R.drawable.menu_item_placeholder)
                        .error(R.drawable.menu_item_placeholder)
                        .into(ivItem);
            } else {
                cvMenuImage.setVisibility(View.GONE);
            }

            // Cleared first so a repeat call does not duplicate variants. The dine-in or delivery
            // list is used depending on isDineIn.
            variants.clear();
            if (isDineIn)
                variants.addAll(menuItem.dinein_menu_details);
            else
                variants.addAll(menuItem.menu_details);
            // The first variant becomes the default selection. With an empty list, selectedVariant
            // keeps its previous value.
            if (variants.size() > 0) {
                selectedVariant = variants.get(0);
                MenuVariantAdapter.selectedVariant = selectedVariant.id;
            }
            variantAdapter.notifyDataSetChanged();

            // Matches the quantity of 1 that createFirstItem gives a new pending row.
            tvQuantity.setText("1");
            // Any exception in the price block is printed, leaving the price texts unchanged.
            try {
                if (selectedVariant != null) {
                    // For example, orginal_price 10 and a product percentage of 20 give
                    // percentAmount 2, so the price shown is 8. With a cart summary total of 15,
                    // the total line reads 23. A price of 0 skips the block entirely.
                    if (selectedVariant.orginal_price > 0) {
                        float percentAmount = ((selectedVariant.orginal_price * menuItem.getProductPercentage()) / 100);
                        tvAddOnTotal.setText(myApp.getCurrencySymbol() + MyApp.df.format(selectedVariant.orginal_price - percentAmount));
                        // Hidden because the quantity starts at 1 and cannot go lower for an item
                        // that is not yet stored.
                        ivMinus.setVisibility(View.INVISIBLE);
                        if (cartSummary == null) {
                            tvCartTotal.setText("Total: " + myApp.getCurrencySymbol() + MyApp.df.format((selectedVariant.orginal_price - percentAmount)));

                        } else {
                            tvCartTotal.setText("Total: " + myApp.getCurrencySymbol() + MyApp.df.format((selectedVariant.orginal_price - percentAmount) + cartSummary.total));

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the variant list from productDetails, then sets mainAddOns and addonsFeed to just
     * the selected variant's groups with every group collapsed, and enables the basket button only
     * when each group's limits are met.
     */
    final void manageAdapter() {
        try {
            if (productDetails != null) {
                variants.clear();
                if (productDetails.variants != null)
                    variants.addAll(productDetails.variants);
                variantAdapter.notifyDataSetChanged();

                // Both lists are only refilled when a variant is selected, so a null
                // selectedVariant leaves the old add-on rows in place.
                mainAddOns.clear();
                if (selectedVariant != null) {
                    if (selectedVariant.main_addons != null)
                        mainAddOns.addAll(selectedVariant.main_addons);
                    addonsFeed.clear();
                    if (mainAddOns.size() > 0) {
                        StringBuilder addOnSelect = new StringBuilder();
                        boolean isEnabled = true;
                        ArrayList<SubAddOn> addOns = new ArrayList<>();
                        for (MainAddOn mainAddOn : selectedVariant.main_addons) {
                            int position = selectedVariant.main_addons.indexOf(mainAddOn);
                            addOnSelect.append(mainAddOn.mainaddons_name);
                            if (position != selectedVariant.main_addons.size() - 1)
                                addOnSelect.append(", ");

                            // A group is valid when mainaddons_mini_count ≤ selectedSubAddons ≤
                            // mainaddons_count. For example, minimum 1 and maximum 3 with 0 picked
                            // fails, and 2 picked passes.
                            if (mainAddOn.mainaddons_mini_count > mainAddOn.selectedSubAddons ||
                                    mainAddOn.selectedSubAddons > mainAddOn.mainaddons_count) {
                                isEnabled = false;
                            }
                            for (SubAddOn subAddOn : mainAddOn.sub_addons) {
                                if (subAddOn.selected) {
                                    addOns.add(subAddOn);
                                }
                            }
                            // addOns gathers the selected sub add-ons of every group seen so far,
                            // so this check fails only while no group up to this one has a pick.
                            if (mainAddOn.selected && addOns.size() == 0) {
                                isEnabled = false;
                            }

                        }
                        llAddToBasket.setEnabled(isEnabled);
                    } else {
                        // A variant without add-on groups can be added to the basket straight
                        // away.
                        llAddToBasket.setEnabled(true);
                    }
                    // Only the group rows are added. Header and sub add-on rows are appended later
                    // by onAddonSelect or expandIfSelected.
                    addonsFeed.addAll(mainAddOns);
                    addonAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For every selected group, appends a Header and that group's sub add-ons to the end of
     * addonsFeed. Because the loop re-reads size() on each pass, it also visits the appended rows,
     * but skips them since they are not MainAddOn.
     */
    private void expandIfSelected() {
        for (int i = 0; i < addonsFeed.size(); i++) {
            Object object = addonsFeed.get(i);
            if (object instanceof MainAddOn) {
                MainAddOn addOn = (MainAddOn) object;
                if (addOn.selected) {
                    Header header = new Header();
                    header.addonId = addOn.id;
                    // The title follows the group's limits. Minimum 2 gives "Sauces Choose at
                    // least 2 add on(s)", minimum 0 with maximum 3 gives "Choose up to 3", and any
                    // other case shows the name alone.
                    if (addOn.mainaddons_mini_count > 0) {
                        header.title = addOn.mainaddons_name + " Choose at least " + addOn.mainaddons_mini_count + " add on(s)";
                    } else if (addOn.mainaddons_mini_count == 0 && addOn.mainaddons_count > 0) {
                        header.title = addOn.mainaddons_name + " Choose up to " + addOn.mainaddons_count + " add on(s)";
                    } else {
                        header.title = addOn.mainaddons_name;
                    }
                    addonsFeed.add(header);
                    addonsFeed.addAll(addOn.sub_addons);
                    addonAdapter.notifyDataSetChanged();
                }
            }

        }

    }

    /**
     * Chooses the variant to edit. When a pending cartItem exists, or there are no variants, it
     * marks the item as an update and takes the productDetails variant whose id equals
     * cartItem.id. Otherwise it starts fresh on the first variant.
     */
    private void findSelectedAddOnPrice() {

        if (cartItem != null || variants.size() <= 0) {
            isUpdate = true;
            alreadyInDb = true;
            for (Variant variant : productDetails.variants) {
                // With no matching id, selectedVariant keeps whatever value it already had.
                if (cartItem != null && variant.id == cartItem.id) {
                    selectedVariant = variant;
                }
            }
        } else {
            selectedVariant = variants.get(0);
            isUpdate = false;
            alreadyInDb = false;
        }
        // Keeps the adapter's highlight in step with the chosen variant.
        MenuVariantAdapter.selectedVariant = selectedVariant.id;

    }

    /**
     * Handles a tap on an add-on row. The selected flag is read as the row's state after the tap.
     * Group taps open or close the group's rows, and sub add-on taps update the group's counters
     * and addOnTotal within its maximum. Either way the pending cart row is then repriced.
     */
    private void onAddonSelect(int position, Object o) {
        if (o instanceof MainAddOn) {
            MainAddOn selectedMainAddOn = (MainAddOn) o;
            if (selectedMainAddOn.selected) {
                // An opened group gets a titled Header followed by all its sub add-ons, appended
                // after the existing rows.
                Header header = new Header();
                header.addonId = selectedMainAddOn.id;
                if (selectedMainAddOn.mainaddons_mini_count > 0) {
                    header.title = selectedMainAddOn.mainaddons_name + " Choose at least " + selectedMainAddOn.mainaddons_mini_count + " add on(s)";
                } else if (selectedMainAddOn.mainaddons_mini_count == 0 && selectedMainAddOn.mainaddons_count > 0) {
                    header.title = selectedMainAddOn.mainaddons_name + " Choose up to " + selectedMainAddOn.mainaddons_count + " add on(s)";
                } else {
                    header.title = selectedMainAddOn.mainaddons_name;
                }
                addonsFeed.add(header);
                addonsFeed.addAll(selectedMainAddOn.sub_addons);
                addonAdapter.notifyDataSetChanged();
                validateButton();
            } else {
                // A probe Header carrying only the group id is used with indexOf. It finds the
                // shown header only if Header equality compares addonId.
                Header header = new Header();
                header.addonId = selectedMainAddOn.id;
                int pos = addonsFeed.indexOf(header);
                if (pos != -1)
                    addonsFeed.remove(pos);
                // Clears each sub add-on's flag and removes its row, so that reopening the group
                // starts with nothing picked.
                for (SubAddOn subAddOn : selectedMainAddOn.sub_addons) {
                    subAddOn.selected = false;
                    pos = addonsFeed.indexOf(subAddOn);
                    if (pos != -1)
                        addonsFeed.remove(pos);
                    LogUtils.e(subAddOn.subaddons_name, " is removed");
                }

                // Takes the group's whole sum back out of the running total before zeroing its
                // counters. For example, picks of 1.50 and 0.50 remove 2.00 from addOnTotal.
                addOnTotal -= selectedMainAddOn.selectedSubAddonsPrice;
                selectedMainAddOn.selectedSubAddons = 0;
                selectedMainAddOn.selectedSubAddonsPrice = 0;
                // Group rows sit at the front of addonsFeed and the removed rows came after them,
                // so position still points at this group.
                addonsFeed.set(position, selectedMainAddOn);
                addonAdapter.notifyDataSetChanged();
                validateButton();
            }
        } else if (o instanceof SubAddOn) {
            SubAddOn selectedAddOn = (SubAddOn) o;
            // The parent group is found through a probe MainAddOn holding only the id, so the
            // lookup depends on MainAddOn equality by id.
            MainAddOn m = new MainAddOn();
            m.id = selectedAddOn.mainaddons_id;
            int index = mainAddOns.indexOf(m);
            MainAddOn mainAddOn = null;
            if (index != -1) {
                mainAddOn = mainAddOns.get(index);
            }
            if (mainAddOn != null) {
                // Holds the count before this tap, which is checked against the group's maximum.
                int count = mainAddOn.selectedSubAddons;
                if (selectedAddOn.selected) {
                    // The group is already full, so the tap is undone. For example, with a maximum
                    // of 2 and 2 already picked, a third pick is reverted with a toast.
                    if (count >= mainAddOn.mainaddons_count) {
                        ToastUtils.makeToast(getContext(), "You can select only " + mainAddOn.mainaddons_count + " " + mainAddOn.mainaddons_name);
                        selectedAddOn.selected = !selectedAddOn.selected;
                        addonsFeed.set(position, selectedAddOn);
                    } else {

                        mainAddOn.selectedSubAddons++;
                        addOnTotal += (selectedAddOn.subaddons_price);
                        mainAddOn.selectedSubAddonsPrice += (selectedAddOn.subaddons_price);
                        // index comes from mainAddOns but is used in addonsFeed. This works
                        // because both lists hold the groups in the same order at the front.
                        addonsFeed.set(index, mainAddOn);

                    }

                } else {
                    // A deselected sub add-on lowers the group's count and both sums by its price.
                    mainAddOn.selectedSubAddons--;
                    addOnTotal -= (selectedAddOn.subaddons_price);
                    mainAddOn.selectedSubAddonsPrice -= (selectedAddOn.subaddons_price);
                    addonsFeed.set(index, mainAddOn);
                }
                validateButton();
            } else {
                // No parent group was found, so the tap is reverted and counted nowhere.
                selectedAddOn.selected = !selectedAddOn.selected;
                addonsFeed.set(position, selectedAddOn);
                ToastUtils.makeToast(getContext(), "Invalid addon");
            }

            addonAdapter.notifyDataSetChanged();
            LogUtils.e("Sub Addon Total: ", String.valueOf(addOnTotal));

        }
        // Runs for both kinds of row so the price line follows every add-on change.
        if (isDineIn) {
            createDineInFirstItem();
            updateDineInCartItem();
        } else {
            createFirstItem();
            updateCartItem();
        }

    }


    /**
     * Enables the basket button when each group of the selected variant satisfies minimum ≤ picked
     * ≤ maximum, using the same rule as manageAdapter. An exception, such as a variant with null
     * main_addons, is printed and leaves the button as it was.
     */
    private void validateButton() {
        try {
            boolean isEnabled = true;
            ArrayList<SubAddOn> addOns = new ArrayList<>();
            if (selectedVariant != null) {
                for (MainAddOn addOn : selectedVariant.main_addons) {
                    if (addOn.mainaddons_mini_count > addOn.selectedSubAddons ||
                            addOn.selectedSubAddons > addOn.mainaddons_count) {
                        isEnabled = false;
                    }
                    for (SubAddOn subAddOn : addOn.sub_addons) {
                        if (subAddOn.selected) {
                            addOns.add(subAddOn);
                        }
                    }
                    if (addOn.selected && addOns.size() == 0) {
                        isEnabled = false;
                    }
                }
            }

            llAddToBasket.setEnabled(isEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Idempotent: it creates the pending row only once. This is why every pricing path calls it
     * before writing fields.
     */
    private void createFirstItem() {
        if (cartItem == null) {
            this.cartItem = new CartItem();
            this.cartItem.quantity = 1;
        }

    }

    /**
     * Dine-in counterpart of createFirstItem, also starting at quantity 1.
     */
    private void createDineInFirstItem() {
        if (dineinCartItem == null) {
            this.dineinCartItem = new DineinCartItem();
            this.dineinCartItem.quantity = 1;
        }

    }

    private void setListeners() {
        try {
            // The minus handler runs on a new thread because decrementCounter may delete a
            // database row. Any view changes it makes are posted back to the UI thread.
            ivMinus.setOnClickListener(view -> new Thread(this::decrementCounter).start());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ivPlus.setOnClickListener(view -> new Thread(this::incrementCounter).start());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reprices the pending row from the latest selections before validating and saving it.
        llAddToBasket.setOnClickListener(view -> {
            if (isDineIn) {
                createDineInFirstItem();
                updateDineInCartItem();
            } else {
                createFirstItem();
                updateCartItem();
            }
            addToBasket();
        });


    }

    /**
     * Checks, in order, each group's limits, that a variant is selected and that the quantity is
     * non-zero, stopping at the first failure with a toast. It then saves on a worker thread,
     * refreshes the summary, notifies the listener and dismisses the sheet.
     */
    private void addToBasket() {
        try {
            String message = "";
            // Only group rows are checked. The message names the first group below its minimum or
            // above its maximum.
            for (Object object : addonsFeed) {
                if (object instanceof MainAddOn) {
                    MainAddOn addOn = (MainAddOn) object;
                    if (addOn.mainaddons_mini_count > addOn.selectedSubAddons) {
                        message = "Please select at least " + addOn.mainaddons_mini_count + " " + addOn.mainaddons_name;
                        break;
                    }
                    if (addOn.mainaddons_count < addOn.selectedSubAddons) {
                        message = "You can only select up to " + addOn.mainaddons_count + " " + addOn.mainaddons_name;
                        break;
                    }
                }
            }
            // An empty message means every group passed.
            if (!message.isEmpty()) {
                ToastUtils.makeToast(getActivity(), message);
                return;
            }
            if (selectedVariant == null) {
                ToastUtils.makeToast(getActivity(), "Please select size first");
                return;

            }
            if (isDineIn) {
                if (dineinCartItem.quantity == 0) {
                    ToastUtils.makeToast(getActivity(), "Please enter quantity");
                    return;

                }
            } else {
                if (cartItem.quantity == 0) {
                    ToastUtils.makeToast(getActivity(), "Please enter quantity");
                    return;

                }
            }

            // The database write and summary query run off the main thread, and only the total
            // text is posted back to the UI thread.
            new Thread(() -> {
                insertUpdateDataBase();
                fetchCartSummary();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Marks the item as stored, which is what lets a later minus at quantity 1
                        // remove it.
                        alreadyInDb = true;

                        tvCartTotal.setText("Total: " + myApp.getCurrencySymbol() + MyApp.df.format(cartSummary.total));


                    });
                }

                // The listener is told before the dismiss call so the caller can react to the
                // saved item.
                if (dialogDismissListener != null)
                    dialogDismissListener.onDialogDismiss(null);
                MenuItemDetailBottomsheetFragment.this.dismiss();
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by the plus button. It raises the pending row's quantity,
     * reprices it on another thread, and updates the quantity text on the UI thread.
     */
    private void incrementCounter() {
        try {
            if (isDineIn) {
                createDineInFirstItem();
                dineinCartItem.quantity++;
                new Thread(this::updateDineInCartItem).start();
            } else {
                createFirstItem();
                cartItem.quantity++;
                new Thread(this::updateCartItem).start();
            }

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (isDineIn) {
                        tvQuantity.setText(String.valueOf(dineinCartItem.quantity));
                        // Minus becomes visible once there is something to subtract, from quantity
                        // 2 upward.
                        if (dineinCartItem.quantity >= 2) {
                            ivMinus.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tvQuantity.setText(String.valueOf(cartItem.quantity));
                        if (cartItem.quantity >= 2) {
                            ivMinus.setVisibility(View.VISIBLE);
                        }
                    }

                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by the minus button. Above 1 it lowers the quantity and
     * reprices. At 1, an item already stored is deleted and the sheet closes, while an item not
     * yet stored just hides the minus button.
     */
    private void decrementCounter() {
        try {
            int count;
            if (isDineIn) {
                createDineInFirstItem();
                count = dineinCartItem.quantity;
            } else {
                createFirstItem();
                count = cartItem.quantity;
            }
            // count is read before any change, so for example 3 becomes 2 here, while 1 falls
            // through to the removal branch.
            if (count > 1) {
                if (isDineIn) {
                    dineinCartItem.quantity--;
                    new Thread(this::updateDineInCartItem).start();

                } else {
                    cartItem.quantity--;
                    new Thread(this::updateCartItem).start();
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {

                        if (isDineIn) {
                            tvQuantity.setText(String.valueOf(dineinCartItem.quantity));
                        } else {
                            tvQuantity.setText(String.valueOf(cartItem.quantity));
                        }
                        // A stored item keeps minus visible even at 1, so the next press can
                        // remove it. An item not yet stored hides minus once it reaches 1.
                        if (alreadyInDb) {
                            ivMinus.setVisibility(View.VISIBLE);
                        } else {
                            int c;
                            if (isDineIn) {
                                c = dineinCartItem.quantity;

                            } else {
                                c = cartItem.quantity;
                            }
                            if (c == 1) {
                                ivMinus.setVisibility(View.INVISIBLE);
                            } else {
                                ivMinus.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            } else {
                // The deletion runs directly on the click's worker thread, which keeps the
                // database call off the main thread.
                if (alreadyInDb) {
                    ToastUtils.makeToast(getActivity(), "Item removed from basket");

                    if (isDineIn) {
                        myApp.getAppDatabase().dineinCartItemDao().delete(dineinCartItem);
                    } else {
                        myApp.getAppDatabase().cartDao().delete(cartItem);
                    }

                    if (dialogDismissListener != null)
                        dialogDismissListener.onDialogDismiss(null);
                    MenuItemDetailBottomsheetFragment.this.dismiss();
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> ivMinus.setVisibility(View.INVISIBLE));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the delivery cart row from the selected variant: the discounted unit price, ids, name,
     * size label and add-on total. It then computes the line total and refreshes both price texts
     * on the UI thread.
     */
    private void updateCartItem() {
        if (selectedVariant != null) {
            // For example, price 10 with a 20 percent product percentage gives percentAmount 2 and
            // Menu_price 8.
            float percentAmount = ((selectedVariant.orginal_price * menuItem.getProductPercentage()) / 100);

            // All three branches assign the same fields. The add-on branch writes them only when
            // some selected group on menuItem's variants has a selected sub add-on, and otherwise
            // falls to the last branch.
            if (mainAddOns.size() == 0) {
                cartItem.Menu_price = selectedVariant.orginal_price - percentAmount;
                cartItem.menu_id = selectedVariant.menu_id;
                cartItem.id = selectedVariant.id;
                cartItem.menu_name = menuItem.menu_name;
                // The size label is blank when the variant name equals the menu name ignoring
                // case, for example "Pizza" and "pizza".
                cartItem.menu_size = menuItem.menu_name.equalsIgnoreCase(selectedVariant.sub_name) ? "" : selectedVariant.sub_name;

                cartItem.res_id = menuItem.restaurant_id;
                cartItem.menu_type = menuItem.menu_type;
                cartItem.Addon_name = "";
                cartItem.Addon_price = 0.0F;
                cartItem.Addon_price = addOnTotal;
                // Total is quantity × (unit price + add-on total). For example, 2 × (8 + 1.5)
                // gives 19.
                cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price);
            } else {
                ArrayList<MainAddOn> addOns = new ArrayList<>();
                // The scan covers every variant of menuItem, not just selectedVariant.
                for (Variant variant : menuItem.variants) {
                    for (MainAddOn addOn : variant.main_addons) {
                        if (addOn.selected) {

                            addOns.add(addOn);
                        }
                    }
                }
                if (addOns.size() > 0) {
                    for (MainAddOn addOn : addOns) {
                        for (SubAddOn subAddOn : addOn.sub_addons) {
                            if (subAddOn.selected) {
                                cartItem.Menu_price = selectedVariant.orginal_price - percentAmount;
                                cartItem.menu_id = selectedVariant.menu_id;
                                cartItem.id = selectedVariant.id;
                                cartItem.menu_name = menuItem.menu_name;
                                cartItem.menu_size = menuItem.menu_name.equalsIgnoreCase(selectedVariant.sub_name) ? "" : selectedVariant.sub_name;
                                cartItem.res_id = menuItem.restaurant_id;
                                cartItem.menu_type = menuItem.menu_type;
                                cartItem.Addon_name = "";
                                cartItem.Addon_price = 0.0F;
                                cartItem.Addon_price = addOnTotal;
                                cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price);
                            }
                        }
                    }

                } else {
                    cartItem.Menu_price = selectedVariant.orginal_price - percentAmount;
                    cartItem.menu_id = selectedVariant.menu_id;
                    cartItem.id = selectedVariant.id;
                    cartItem.menu_name = menuItem.menu_name;
                    cartItem.menu_size = menuItem.menu_name.equalsIgnoreCase(selectedVariant.sub_name) ? "" : selectedVariant.sub_name;
                    cartItem.res_id = menuItem.restaurant_id;
                    cartItem.menu_type = menuItem.menu_type;
                    cartItem.Addon_name = "";
                    cartItem.Addon_price = 0.0F;
                    cartItem.Addon_price = addOnTotal;
                    cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price);
                }
            }

            if (getActivity() != null) {
                // The line total is shown on its own, then added to the stored cart summary total
                // for the overall figure.
                getActivity().runOnUiThread(() -> {
                    tvAddOnTotal.setText(myApp.getCurrencySymbol() + MyApp.df.format(cartItem.Total));
                    tvCartTotal.setText("Total: " + myApp.getCurrencySymbol() +
                            MyApp.df.format((cartItem.Total + cartSummary.total)));
                });
            }

        }
    }

    /**
     * Dine-in counterpart of updateCartItem that fills the row the same way without branching on
     * add-ons. Any exception is caught and discarded silently, leaving the row and texts as they
     * were.
     */
    private void updateDineInCartItem() {
        try {

            if (selectedVariant != null) {
                float percentAmount = ((selectedVariant.orginal_price * menuItem.getProductPercentage()) / 100);

                dineinCartItem.Menu_price = selectedVariant.orginal_price - percentAmount;
                dineinCartItem.menu_id = selectedVariant.menu_id;
                dineinCartItem.id = selectedVariant.id;
                dineinCartItem.menu_name = menuItem.menu_name;
                dineinCartItem.menu_size = menuItem.menu_name.equalsIgnoreCase(selectedVariant.sub_name) ? "" : selectedVariant.sub_name;
                dineinCartItem.res_id = menuItem.restaurant_id;
                dineinCartItem.menu_type = menuItem.menu_type;
                dineinCartItem.Addon_name = "";
                dineinCartItem.Addon_price = 0.0F;
                dineinCartItem.Addon_price = addOnTotal;
                // Uses the same formula as the delivery row: quantity × (discounted unit price +
                // addOnTotal).
                dineinCartItem.Total = dineinCartItem.quantity * (dineinCartItem.Menu_price + dineinCartItem.Addon_price);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        tvAddOnTotal.setText(myApp.getCurrencySymbol() + MyApp.df.format(dineinCartItem.Total));
                        tvCartTotal.setText("Total: " + myApp.getCurrencySymbol() + MyApp.df.format((dineinCartItem.Total + cartSummary.total)));
                    });
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Saves the pending row. The add-on JSON has to be written by saveSelectedAddons before
     * setAddOnSimpleName reads it back. Dine-in rows are inserted as they are, while delivery rows
     * are merged with a matching stored row when one is found.
     */
    private void insertUpdateDataBase() {
        try {
            saveSelectedAddons();
            setAddOnSimpleName();
            if (isDineIn) {
                myApp.getAppDatabase()
                        .dineinCartItemDao().insertAll(dineinCartItem);
            } else {
                if (selectedVariant == null)
                    return;

                float percentAmount = ((selectedVariant.orginal_price * menuItem.getProductPercentage()) / 100);

                String varaintName = null;

                // Without add-on groups, the stored row is matched on menu id and variant name.
                // The name stays null when menuItem has no variants, and is blank when it equals
                // the menu name.
                if (mainAddOns.size() == 0) {
                    if (menuItem.variants != null && menuItem.variants.size() > 0) {
                        varaintName = selectedVariant.sub_name;
                        if (menuItem.menu_name.equalsIgnoreCase(varaintName)) {
                            varaintName = "";
                        }
                        percentAmount = ((selectedVariant.orginal_price * menuItem.getProductPercentage()) / 100);
                    }
                    CartItem cartItem_ = myApp.getAppDatabase().cartDao().getCartMenuItem(menuItem.id, varaintName);
                    // No matching row exists, so the pending row is filled and inserted as new.
                    if (cartItem_ == null) {
                        cartItem.Menu_price = selectedVariant.orginal_price - percentAmount;
                        cartItem.menu_id = selectedVariant.menu_id;
                        cartItem.id = selectedVariant.id;
                        cartItem.menu_name = menuItem.menu_name;
                        cartItem.menu_size = menuItem.menu_name.equalsIgnoreCase(selectedVariant.sub_name) ? "" : selectedVariant.sub_name;
                        cartItem.res_id = menuItem.restaurant_id;
                        cartItem.menu_type = menuItem.menu_type;
                        cartItem.Addon_name = "";
                        cartItem.Addon_price = 0.0F;
                        cartItem.Addon_price = addOnTotal;
                        cartItem.Total = cartItem.quantity * (cartItem.Menu_price + cartItem.Addon_price);
                        myApp.getAppDatabase().cartDao().insertAll(cartItem);

                    } else {
                        if (menuItem.variants != null && menuItem.variants.size() > 0) {
                            for (Variant variant : menuItem.variants) {
                                if (variant.sub_name.equalsIgnoreCase(selectedVariant.sub_name)) {
                                    // Merges into the stored row. For example, a stored quantity
                                    // of 2 plus a pending 1 gives 3, and the total is recomputed
                                    // with the stored add-on price.
                                    cartItem_.quantity = cartItem_.quantity + (cartItem.quantity);
                                    cartItem_.Menu_price = variant.orginal_price - percentAmount;
                                    cartItem_.Total = cartItem_.quantity * (cartItem_.Menu_price + cartItem_.Addon_price);
                                    myApp.getAppDatabase().cartDao().update(cartItem_);
                                }
                            }
                        }

                    }


                } else {
                    // With add-on groups, the lookup key becomes the name of the last selected sub
                    // add-on found, or the variant name when nothing is picked.
                    ArrayList<MainAddOn> addOns = new ArrayList<>();
                    percentAmount = ((selectedVariant.orginal_price * menuItem.getProductPercentage()) / 100);
                    if (menuItem.variants != null && menuItem.variants.size() > 0) {
                        for (Variant variant : menuItem.variants) {
                            for (MainAddOn addOn : variant.main_addons) {
                                if (addOn.selected) {

                                    addOns.add(addOn);
                                }
                            }
                        }
                        if (addOns.size() > 0) {
                            for (MainAddOn addOn : addOns) {
                                for (SubAddOn subAddOn : addOn.sub_addons) {
                                    if (subAddOn.selected) {
                                        varaintName = subAddOn.subaddons_name;
                                    }
                                }
                            }

                        } else {
                            varaintName = selectedVariant.sub_name;
                        }
                    }

                    // If no stored row matches the key, the pending row is inserted as it is.
                    CartItem item = myApp.getAppDatabase().cartDao().getCartAddonMenuItem(menuItem.id, varaintName);
                    if (item == null) {
                        myApp.getAppDatabase().cartDao().insertAll(cartItem);

                    } else {
                        if (menuItem.variants != null && menuItem.variants.size() > 0) {
                            if (addOns.size() > 0) {
                                // The labeled break makes the stored row update at most once,
                                // however many sub add-ons are selected.
                                addonLoop:
                                for (MainAddOn addOn : addOns) {
                                    for (SubAddOn subAddOn : addOn.sub_addons) {
                                        if (subAddOn.selected) {
                                            item.quantity = item.quantity + cartItem.quantity;
                                            item.Menu_price = selectedVariant.orginal_price - percentAmount;
                                            item.Total = item.quantity * (item.Menu_price + item.Addon_price);
                                            myApp.getAppDatabase().cartDao().update(item);
                                            break addonLoop;
                                        }
                                    }
                                }
                            } else {
                                // The stored row matched on the variant name alone, so only the
                                // quantity and unit price are merged.
                                item.quantity = item.quantity + cartItem.quantity;
                                item.Menu_price = selectedVariant.orginal_price - percentAmount;
                                item.Total = item.quantity * (item.Menu_price + item.Addon_price);
                                myApp.getAppDatabase().cartDao().update(item);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the saved add-on JSON into a readable label. For example, with the symbol "$" it gives
     * "Sauce(Garlic($0.00)), Sides(Fries($1.5))". A zero price is written as 0.00, and any other
     * price as the float's own text.
     */
    private void setAddOnSimpleName() {
        StringBuilder addOnBuilder = new StringBuilder();
        ArrayList<MainAddOn> selectedAddonList;
        if (isDineIn) {
            selectedAddonList = new Gson().fromJson(dineinCartItem.mainAddons, addonsType);
        } else {
            selectedAddonList = new Gson().fromJson(cartItem.mainAddons, addonsType);
        }
        // Gson returns null for a null JSON string, so a row with no saved add-ons keeps the
        // Addon_name it already has.
        if (selectedAddonList != null) {
            for (int i = 0; i < selectedAddonList.size(); i++) {
                MainAddOn addOn = selectedAddonList.get(i);
                addOnBuilder.append(addOn.mainaddons_name);
                for (int j = 0; j < addOn.sub_addons.size(); j++) {
                    addOnBuilder.append("(");
                    addOnBuilder.append(addOn.sub_addons.get(j).subaddons_name);
                    if (addOn.sub_addons.get(j).subaddons_price == 0)
                        addOnBuilder.append("(" + myApp.getCurrencySymbol() + "0.00))");
                    else
                        addOnBuilder.append("("+ myApp.getCurrencySymbol()).append(addOn.sub_addons.get(j).subaddons_price).append("))");
                    if (j != addOn.sub_addons.size() - 1) {
                        addOnBuilder.append(", ");
                    }
                }
                // A separator goes only between groups, never after the last one.
                if (i != selectedAddonList.size() - 1) {
                    addOnBuilder.append(", ");

                }
            }
            if (isDineIn) {
                dineinCartItem.Addon_name = addOnBuilder.toString();
            } else {
                cartItem.Addon_name = addOnBuilder.toString();
            }
        }

    }

    /**
     * Collects each selected group from addonsFeed and serialises it as JSON into the pending
     * row's mainAddons. Each group's own sub_addons list is trimmed in place to just the selected
     * entries, so the same objects lose their unselected sub add-ons everywhere they are
     * referenced.
     */
    private void saveSelectedAddons() {
        ArrayList<MainAddOn> saveAddon = new ArrayList<>();
        for (Object object : addonsFeed) {
            if (object instanceof MainAddOn) {
                MainAddOn addOn = (MainAddOn) object;

                ArrayList<SubAddOn> subAddOns = new ArrayList<>();
                if (addOn.selected) {
                    for (SubAddOn subAddOn : addOn.sub_addons) {
                        if (subAddOn.selected) {
                            subAddOns.add(subAddOn);
                        }
                    }
                    addOn.sub_addons.clear();
                    addOn.sub_addons.addAll(subAddOns);
                    saveAddon.add(addOn);
                }

            }
        }
        // With no selected groups, mainAddons keeps its previous value, which may be null.
        if (saveAddon.size() > 0) {
            if (isDineIn) {
                dineinCartItem.mainAddons = new Gson().toJson(saveAddon);
            } else {
                cartItem.mainAddons = new Gson().toJson(saveAddon);
            }
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels pending AndroidNetworking requests tagged "product_detail", then closes the
        // progress dialog if one was built, before the default dismiss handling.
        AndroidNetworking.cancel("product_detail");

        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDismiss(dialog);
    }
}
