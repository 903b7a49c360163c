/*
 * Shows a bottom sheet where a dine-in menu product is customised before it goes on an order. The
 * user picks addons, marks ingredient changes, sets a quantity and may add a special instruction
 * with its own price. Arguments arrive as Gson JSON in the Bundle and are decoded in onCreateView;
 * onViewCreated then binds views, attaches listeners and starts fetchAddons, whose callbacks chain
 * into fetchIngredients and then updateViews. The productAddons and productIngredients lists are
 * shared by reference with the two adapters, so they are changed in place and followed by
 * notifyDataSetChanged. On Confirm, validateItems builds a priced item into toBeSavedOrderItems,
 * SaveOrderItemAsync inserts or merges it into stored rows off the main thread, and only
 * afterwards does the dismiss listener get the list and the sheet close.
 */
package com.alrovik.fragment;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.DineInIngredientsAdapter;
import com.alrovik.adapters.DineinAddonsAdapter;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListenerWithArray;
import com.alrovik.interfaces.MoneyTextWatcher;
import com.alrovik.models.DineinModels.DineinMenus;
import com.alrovik.models.DineinModels.OrderItem;
import com.alrovik.models.DineinModels.OrderItemAddon;
import com.alrovik.models.DineinModels.OrderItemIngredient;
import com.alrovik.models.DineinModels.ProductAddons;
import com.alrovik.models.DineinModels.ProductIngredients;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

public class FragmentMenuAddonIngrediants extends BottomSheetDialogFragment {

    private LinearLayout llLoading, llData, llIngredientsSelect, llAddonsSelect, llAddonsView, llIngredientsView, llLoadingView;
    private LinearLayout llInstructions;
    private TextView tvMessage, tvIngredientsSelect, tvAddonsSelect, tvProductName,
            tvPrice, tvQuantityModified;
    private View vIngredientsSelect, vAddonsSelect;
    private LottieAnimationView lottieAnimation;
    private CardView cvAddSpecialInstruction;
    private RecyclerView rvProductAddons, rvProductIngredients;
    private Button btnCancel, btnConfirm, btnRemoveInstructions, btnConfirmInstructions;
    private ImageView ivProduct, ivPlusModify, ivMinusModify;
    private MyApp myApp;
    private EditText etSpecialInstruction, etSpecialInstructionPrice;
    private DineinAddonsAdapter addonsAdapter;
    private DineInIngredientsAdapter ingredientsAdapter;
    /**
     * Held by the addons adapter as the same list object, so it must be filled with clear/addAll
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<ProductAddons> productAddons = new ArrayList<>();
    /**
     * Also shared with the ingredients adapter; fetchIngredients only appends to it.
     */
    private ArrayList<ProductIngredients> productIngredients = new ArrayList<>();
    private DineinMenus product;
    private OrderItem originalItem;
    /**
     * Working copy edited by the instruction buttons and completed by validateItems; updateViews
     * reads the header and instruction fields from it.
     */
    private OrderItem orderItem;
    private DialogDismissListenerWithArray dialogDismissListener;
    /**
     * orderTypeId is fixed at "1" and passed both to the addons adapter and to the product price
     * calculation.
     */
    private String business_id, orderTypeId = "1";
    private boolean showMenuImage = false;
    /**
     * Starts at 1, and the minus button never lowers it below 1.
     */
    private int modifiedQuantity = 1;
    /**
     * Rebuilt on each successful validation, read by the background save task and then handed to
     * the dismiss listener.
     */
    private ArrayList<OrderItem> toBeSavedOrderItems = new ArrayList<>();

    /**
     * The listener is null-checked everywhere it is used, so if it is never set, Confirm still
     * saves and closes but nobody receives the result.
     */
    public void setDialogDismissListener(DialogDismissListenerWithArray dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; all state
     * comes back from the arguments Bundle that getInstance sets.
     */
    public FragmentMenuAddonIngrediants() {
    }

    /**
     * Objects travel as JSON strings under the keys "product" and "orderItem", which onCreateView
     * reads back with the same keys and classes.
     */
    public static FragmentMenuAddonIngrediants getInstance(DineinMenus product,
                                                           OrderItem orderItem, boolean showMenuImage, String business_id) {
        FragmentMenuAddonIngrediants fragmentMenuAddonIngrediants = new FragmentMenuAddonIngrediants();
        Bundle bundle = new Bundle();
        bundle.putString("product", new Gson().toJson(product));
        bundle.putString("orderItem", new Gson().toJson(orderItem));
        bundle.putString("business_id", business_id);
        bundle.putBoolean("showMenuImage", showMenuImage);
        fragmentMenuAddonIngrediants.setArguments(bundle);
        return fragmentMenuAddonIngrediants;
    }

    @Override
    public int getTheme() {
        // Above API 21 the custom bottom-sheet theme is used; older devices fall back to the
        // default dialog theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        } else return super.getTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Each fromJson call builds a new object, so orderItem and originalItem are two
            // independent instances decoded from the same string.
            product = new Gson().fromJson(getArguments().getString("product"), DineinMenus.class);
            orderItem = new Gson().fromJson(getArguments().getString("orderItem"), OrderItem.class);
            originalItem = new Gson().fromJson(getArguments().getString("orderItem"), OrderItem.class);
            business_id = getArguments().getString("business_id");
            showMenuImage = getArguments().getBoolean("showMenuImage");
        }
        return inflater.inflate(R.layout.fragment_menuaddon_ingrediant_bottomfragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because the listeners are attached to the views it finds, and
        // it also starts the network loading.
        initViews(view);
        setListeners();
    }

    private void setListeners() {
        // Formats what is typed into the instruction price field as a money amount.
        etSpecialInstructionPrice.addTextChangedListener(new MoneyTextWatcher(etSpecialInstructionPrice));
        // Ingredients tab: highlights itself and hides the addons panel; with an empty list it
        // shows the message panel instead of the ingredients grid.
        llIngredientsSelect.setOnClickListener(view -> {
            try {
                changeColors(llIngredientsSelect);
                llAddonsView.setVisibility(View.GONE);
                if (productIngredients.size() == 0) {
                    showError("There are no ingredients available for\n selected product to modify");
                    llIngredientsView.setVisibility(View.GONE);
                } else {
                    llIngredientsView.setVisibility(View.VISIBLE);
                    llLoading.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Addons tab mirrors the ingredients tab, hiding the ingredients panel and showing either
        // the addon list or a message when there are no addons.
        llAddonsSelect.setOnClickListener(view -> {
            try {
                changeColors(llAddonsSelect);
                llIngredientsView.setVisibility(View.GONE);
                if (productAddons.size() == 0) {
                    llAddonsView.setVisibility(View.GONE);
                    showError("There are no options available for\n selected product to apply");
                } else {
                    llLoading.setVisibility(View.GONE);
                    llAddonsView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Pressing Enter hides the keyboard and acts as the confirm button; returning false lets
        // the key event still reach the EditText.
        etSpecialInstruction.setOnKeyListener((view, i, keyEvent) -> {
            try {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    CommonFunctions.hideKeyboard(getActivity(), etSpecialInstruction);
                    btnConfirmInstructions.performClick();
                }
            } catch (Exception e) {
            }
            return false;
        });

        btnConfirmInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A blank instruction leaves the stored values untouched, but updateViews
                    // still runs and redraws from orderItem. An empty price field means 0, and
                    // text such as "2.50" parses to 2.5; a parse failure is swallowed by the
                    // catch, leaving the new text set but the price unchanged.
                    if (!Validators.isNullOrEmpty(etSpecialInstruction.getText().toString())) {
                        product.special_instruction = etSpecialInstruction.getText().toString();
                        orderItem.special_instruction = product.special_instruction;
                        if (Validators.isNullOrEmpty(etSpecialInstructionPrice.getText().toString())) {
                            product.instruction_price = 0;
                        } else {
                            product.instruction_price = Float.parseFloat(etSpecialInstructionPrice.getText().toString());
                        }
                        orderItem.instruction_price = product.instruction_price;
                    }
                    updateViews();
                } catch (Exception e) {
                }
            }
        });

        // Remove clears both the product and orderItem copies of the instruction. The price field
        // is reset to "0.00" rather than emptied, so validateItems later parses it as 0.
        btnRemoveInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CommonFunctions.hideKeyboard(getActivity(), etSpecialInstruction);
                    etSpecialInstruction.setText(null);
                    etSpecialInstructionPrice.setText("0.00");
                    llInstructions.setVisibility(View.GONE);
                    cvAddSpecialInstruction.setVisibility(View.VISIBLE);
                    product.special_instruction = null;
                    product.instruction_price = 0;
                    orderItem.special_instruction = null;
                    orderItem.instruction_price = 0;
                } catch (Exception e) {
                }
            }
        });

        // Opens the instruction editor with the cursor at the end of any existing text; the Remove
        // button appears only when the product already carries an instruction.
        cvAddSpecialInstruction.setOnClickListener(view -> {
            try {
                llInstructions.setVisibility(View.VISIBLE);
                cvAddSpecialInstruction.setVisibility(View.GONE);
                etSpecialInstruction.requestFocus();
                etSpecialInstruction.setSelection(etSpecialInstruction.getText().toString().length());
                if (Validators.isNullOrEmpty(product.special_instruction)) {
                    btnConfirmInstructions.setVisibility(View.GONE);
                    btnRemoveInstructions.setVisibility(View.GONE);
                } else {
                    btnRemoveInstructions.setVisibility(View.VISIBLE);
                    btnConfirmInstructions.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        });

        etSpecialInstruction.setOnKeyListener((view, i, keyEvent) -> {
            try {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    CommonFunctions.hideKeyboard(getActivity(), etSpecialInstruction);
                    btnConfirmInstructions.performClick();
                }
            } catch (Exception e) {
            }
            return false;
        });

        ivPlusModify.setOnClickListener(view -> {
            try {
                // There is no upper limit on the quantity.
                modifiedQuantity = modifiedQuantity + 1;
                tvQuantityModified.setText("" + modifiedQuantity);
            } catch (Exception e) {
            }
        });

        ivMinusModify.setOnClickListener(view -> {
            try {
                // At 1 the value stays 1 and the text is rewritten unchanged.
                if (modifiedQuantity > 1) {
                    modifiedQuantity = modifiedQuantity - 1;
                }
                tvQuantityModified.setText("" + modifiedQuantity);
            } catch (Exception e) {
            }
        });

        // When validation fails, validateItems has already shown a toast and nothing is saved. The
        // Callable runs from onPostExecute on the main thread after the database work, so the
        // listener receives the list only once it has been stored and dismiss runs on the UI
        // thread.
        btnConfirm.setOnClickListener(view -> {
            try {
                if (validateItems()) {
                    Callable<Void> nextThing = () -> {
                        if (dialogDismissListener != null)
                            dialogDismissListener.onDialogDismiss(toBeSavedOrderItems);
                        dismiss();
                        return null;
                    };

                    // Runs on the thread pool instead of AsyncTask's serial default executor; no
                    // parameters are passed because the task reads toBeSavedOrderItems directly.
                    new SaveOrderItemAsync(nextThing).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OrderItem[]{});

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Cancel reports null rather than a list, which the listener can tell apart from a
        // confirm; this handler does not call dismiss itself.
        btnCancel.setOnClickListener(view -> {
            try {
                if (getActivity() != null)
                    if (dialogDismissListener != null)
                        dialogDismissListener.onDialogDismiss(null);
            } catch (Exception e) {
            }
        });
    }

    /**
     * Converts the on-screen selections into addon and ingredient rows, prices the order item and
     * stores it in toBeSavedOrderItems; it returns false at the first addon group whose selected
     * quantity is out of range.
     */
    private boolean validateItems() {
        ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
        ArrayList<OrderItemAddon> orderItemAddons = new ArrayList<>();
        // Tracks the adapter position of the current addon group so a failing group can be
        // expanded.
        int counter = -1;
        for (ProductAddons productAddon : productAddons) {
            counter = counter + 1;
            // Groups with nothing selected and a minimum of 0 are skipped as untouched optional
            // groups. For example, with min 1, max 2 and 0 selected, the group fails and "Please
            // select <name>" is shown; with 1 selected it passes.
            if (productAddon.selectedQuantity != 0 || productAddon.min_quantity != 0) {
                if (productAddon.selectedQuantity >= productAddon.min_quantity && productAddon.selectedQuantity <= productAddon.max_quantity) {
                    // One row for the addon itself, at quantity 1 and its selected_price, followed
                    // by the sub-choices already collected in selectedOrderItemAddon.
                    OrderItemAddon orderItemAddon = new OrderItemAddon();
                    orderItemAddon.addon_id = productAddon.addon.id;
                    orderItemAddon.addon_name = productAddon.addon.name;
                    orderItemAddon.price = productAddon.addon.selected_price;
                    orderItemAddon.updater_id = MyApp.getInstance().getMyPreferences().getDineinUser().id;
                    orderItemAddon.quantity = 1;
                    orderItemAddon.total = orderItemAddon.price * orderItemAddon.quantity;
                    orderItemAddon.category = productAddon.category;
                    orderItemAddons.add(orderItemAddon);
                    orderItemAddons.addAll(productAddon.selectedOrderItemAddon);
                } else {
                    // Setting expandedPosition and refreshing the adapter opens the failing group
                    // so the user can see what is missing.
                    addonsAdapter.expandedPosition = counter;
                    String errorMessage = "";
                    if (productAddon.addon != null)
                        errorMessage = "Please select " + productAddon.addon.name;
                    else
                        errorMessage = "Please select addon";
                    addonsAdapter.notifyDataSetChanged();
                    LogUtils.e("Confirmation pending");
                    ToastUtils.makeToast(getActivity(), errorMessage);
                    return false;
                }
            }
        }
        ArrayList<OrderItemIngredient> orderItemIngredients = new ArrayList<>();
        for (ProductIngredients productIngredient : productIngredients) {
            // Only ingredients with a positive quantity are recorded. isAlreadyRemoved produces
            // without=true, with=false, and any other ingredient the reverse.
            if (productIngredient.quantity > 0) {
                OrderItemIngredient orderItemIngredient = new OrderItemIngredient();
                orderItemIngredient.product_ingredient_id = String.valueOf(productIngredient.id);
                orderItemIngredient.order_id = String.valueOf(orderItem.id);
                orderItemIngredient.updater_id = MyApp.getInstance().getMyPreferences().getDineinUser().id;
                orderItemIngredient.ingredient_id = String.valueOf(productIngredient.ingredient_id);
                orderItemIngredient.ingredient_name = productIngredient.ingredient_name;
                if (productIngredient.isAlreadyRemoved) {
                    orderItemIngredient.without = true;
                    orderItemIngredient.with = false;
                } else {
                    orderItemIngredient.without = false;
                    orderItemIngredient.with = true;
                }
                orderItemIngredient.quantity = productIngredient.quantity;
                orderItemIngredient.price = productIngredient.price;
                // For example, a price of 0.50 and a quantity of 2 give a total of 1.00.
                orderItemIngredient.total = orderItemIngredient.price * orderItemIngredient.quantity;
                orderItemIngredients.add(orderItemIngredient);
            }

        }
        if (product != null) {
            orderItem.product_name = product.name;
            orderItem.product_id = String.valueOf(product.id);
            // Misc items keep their incoming price; other items are repriced from the product for
            // the current order type.
            if (!orderItem.misc) {
                orderItem.price = MyApp.calculatedProductPrice(orderTypeId, product);
            }
        }
        orderItem.quantity = modifiedQuantity;
        // The price and text are read from the fields again here, so an instruction edit that was
        // never confirmed still counts.
        if (!Validators.isNullOrEmpty(etSpecialInstructionPrice.getText().toString()))
            orderItem.instruction_price = Float.parseFloat(etSpecialInstructionPrice.getText().toString());
        else
            orderItem.instruction_price = 0;
        orderItem.special_instruction = etSpecialInstruction.getText().toString();
        // The extras are per unit and scaled by quantity. For example, price 8, quantity 2, addons
        // 1.5, ingredients 0.5 and instruction 1 give 16 + 3 + 1 + 2 = 22.
        orderItem.sub_total = orderItem.quantity * orderItem.price;
        orderItem.order_item_addons = orderItemAddons;
        orderItem.addons_price = getAddonPrice(orderItem);
        orderItem.order_item_ingredients = orderItemIngredients;
        orderItem.ingredients_price = getIngredientPrice(orderItem);
        orderItem.total = orderItem.sub_total + (orderItem.addons_price * orderItem.quantity) +
                (orderItem.ingredients_price * orderItem.quantity) + (orderItem.instruction_price * orderItem.quantity);
        orderItem.updater_id = String.valueOf(MyApp.getInstance().getMyPreferences().getDineinUser().id);
        orderItems.add(orderItem);
        // Clearing first keeps repeated Confirm presses from piling up items in the list.
        toBeSavedOrderItems.clear();
        toBeSavedOrderItems.addAll(orderItems);

        return true;
    }

    /**
     * Sums the total of each addon row, giving 0 for an empty list; the list must already be
     * assigned, as validateItems does just before the call.
     */
    private float getAddonPrice(OrderItem mRecord) {
        float price = 0;
        for (OrderItemAddon orderItemAddon : mRecord.order_item_addons) {
            price += orderItemAddon.total;
        }
        return price;
    }

    /**
     * Same summation over the ingredient rows' totals.
     */
    private float getIngredientPrice(OrderItem mRecord) {
        float price = 0;
        for (OrderItemIngredient orderItemIngredient : mRecord.order_item_ingredients) {
            price += orderItemIngredient.total;
        }
        return price;
    }

    /**
     * The llLoading container doubles as the message panel for empty-list notices.
     */
    private void showError(String errorMsg) {
        llLoading.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(errorMsg);
    }

    /**
     * Copies the name, price and instruction from orderItem into the views and chooses the
     * instruction layout. It then selects a tab: addons when both lists have entries, otherwise
     * whichever list is non-empty. When both are empty the ingredients tab is clicked, so its "no
     * ingredients" message appears.
     */
    private void updateViews() {
        if (orderItem != null) {
            tvProductName.setText(orderItem.product_name);
            tvPrice.setText(myApp.getCurrencySymbol() + MyApp.df.format(orderItem.price));
            etSpecialInstruction.setText(orderItem.special_instruction);
            etSpecialInstruction.setSelection(etSpecialInstruction.getText().toString().length());
            etSpecialInstructionPrice.setText(MyApp.df.format(orderItem.instruction_price));

            // A non-empty instruction opens the panel with Remove visible; either way, the confirm
            // button is hidden after a redraw.
            if (!Validators.isNullOrEmpty(etSpecialInstruction.getText().toString())) {
                llInstructions.setVisibility(View.VISIBLE);
                btnRemoveInstructions.setVisibility(View.VISIBLE);
                cvAddSpecialInstruction.setVisibility(View.GONE);
            } else {
                btnRemoveInstructions.setVisibility(View.GONE);
                cvAddSpecialInstruction.setVisibility(View.VISIBLE);
                llInstructions.setVisibility(View.GONE);
            }

            btnConfirmInstructions.setVisibility(View.GONE);
        }

        if (productAddons.size() > 0 && productIngredients.size() > 0) {
            llAddonsSelect.performClick();
            llAddonsSelect.setVisibility(View.VISIBLE);
            llIngredientsSelect.setVisibility(View.VISIBLE);
        } else if (productAddons.size() == 0 && productIngredients.size() == 0) {
            llIngredientsSelect.setVisibility(View.VISIBLE);
            llAddonsSelect.setVisibility(View.GONE);
            llIngredientsSelect.performClick();
        } else if (productAddons.size() > 0) {
            llAddonsSelect.setVisibility(View.VISIBLE);
            llAddonsSelect.performClick();
            if (productIngredients.size() > 0) {
                llIngredientsSelect.setVisibility(View.VISIBLE);
            } else {
                llIngredientsSelect.setVisibility(View.GONE);
            }
        } else if (productIngredients.size() > 0) {
            llIngredientsSelect.setVisibility(View.VISIBLE);
            llIngredientsSelect.performClick();
            llAddonsSelect.setVisibility(View.GONE);
        }
    }

    /**
     * Resets both tabs to grey at half opacity, then highlights only the one passed in; any other
     * view leaves both tabs dimmed.
     */
    private void changeColors(View view) {
        vIngredientsSelect.setBackgroundResource(R.color.light_grey);
        tvIngredientsSelect.setAlpha(.5f);

        vAddonsSelect.setBackgroundResource(R.color.light_grey);
        tvAddonsSelect.setAlpha(.5f);

        if (view == llIngredientsSelect) {
            vIngredientsSelect.setBackgroundResource(R.color.restaurant_primary);
            tvIngredientsSelect.setAlpha(1f);

        }
        if (view == llAddonsSelect) {
            vAddonsSelect.setBackgroundResource(R.color.restaurant_primary);
            tvAddonsSelect.setAlpha(1f);

        }
    }

    private void initViews(View view) {
        myApp = MyApp.getInstance();
        llLoadingView = view.findViewById(R.id.llLoadingView);
        lottieAnimation = view.findViewById(R.id.lodingView);
        llData = view.findViewById(R.id.llData);
        llLoading = view.findViewById(R.id.llLoading);
        tvMessage = view.findViewById(R.id.tvMessage);
        llIngredientsSelect = view.findViewById(R.id.llIngredientsSelect);
        tvIngredientsSelect = view.findViewById(R.id.tvIngredientsSelect);
        vIngredientsSelect = view.findViewById(R.id.vIngredientsSelect);
        llAddonsSelect = view.findViewById(R.id.llAddonsSelect);
        tvAddonsSelect = view.findViewById(R.id.tvAddonsSelect);
        vAddonsSelect = view.findViewById(R.id.vAddonsSelect);
        tvProductName = view.findViewById(R.id.tvProductName);
        tvPrice = view.findViewById(R.id.tvPrice);
        ivProduct = view.findViewById(R.id.ivProduct);
        tvQuantityModified = view.findViewById(R.id.tvModifiedQuantity);
        ivPlusModify = view.findViewById(R.id.ivPlusModified);
        ivMinusModify = view.findViewById(R.id.ivMinusModified);
        etSpecialInstruction = view.findViewById(R.id.etSpecialInstruction);
        etSpecialInstructionPrice = view.findViewById(R.id.etSpecialInstructionPrice);
        cvAddSpecialInstruction = view.findViewById(R.id.cvAddSpecialInstruction);
        llInstructions = view.findViewById(R.id.llInstructions);
        btnRemoveInstructions = view.findViewById(R.id.btnRemoveInstruction);
        btnConfirmInstructions = view.findViewById(R.id.btnConfirmInstruction);
        llIngredientsView = view.findViewById(R.id.llIngredientsView);
        llAddonsView = view.findViewById(R.id.llAddonsView);
        rvProductIngredients = view.findViewById(R.id.rvProductIngredients);
        rvProductAddons = view.findViewById(R.id.rvProductAddons);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnConfirm = view.findViewById(R.id.btnConfirm);

        // The "**" key path matches every layer, so the whole loading animation is tinted in the
        // primary colour.
        lottieAnimation.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
            }
        });

        // Selection state lives in the shared ProductAddons objects, which validateItems reads
        // later, so the two adapter callbacks here do nothing.
        addonsAdapter = new DineinAddonsAdapter(getActivity(), productAddons, orderTypeId, (position, object) -> {
        }, (position, object) -> {
        });
        rvProductAddons.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvProductAddons.setAdapter(addonsAdapter);

        // Ingredient quantity changes are likewise read back from the ProductIngredients objects;
        // these callbacks only cast the item.
        ingredientsAdapter = new DineInIngredientsAdapter(productIngredients, (position, object) -> {
            ProductIngredients mRecord = (ProductIngredients) object;
        }, (position, object) -> {
            ProductIngredients mRecord = (ProductIngredients) object;
        });

        // Ingredients are laid out in a three-column grid.
        rvProductIngredients.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvProductIngredients.setAdapter(ingredientsAdapter);

        if (showMenuImage)
            ivProduct.setVisibility(View.VISIBLE);
        else
            ivProduct.setVisibility(View.GONE);

        // Loading starts only after every view and adapter is in place, because the response
        // callbacks use them.
        fetchAddons();
    }

    /**
     * Shows the loading view and hides the content until a response arrives; visibility changes
     * are posted to the main thread through runOnUiThread.
     */
    private void fetchAddons() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                llLoadingView.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            });

        // Both success and error continue to fetchIngredients, so ingredients are always requested
        // after the addons call ends.
        ApiUtils.getDineInEposAddons(product.id, "0", "1", business_id).getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        llLoadingView.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    });

                // Clearing before addAll makes a reload replace the list instead of appending to
                // it.
                productAddons.clear();
                Type type = new TypeToken<List<ProductAddons>>() {
                }.getType();
                ArrayList<ProductAddons> offers = new Gson().fromJson(response.toString(), type);
                productAddons.addAll(offers);
                fetchIngredients();
                addonsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                fetchIngredients();
            }
        });
    }

    private void fetchIngredients() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                llLoadingView.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            });

        // The results are appended to productIngredients without clearing it first.
        ApiUtils.getDineInEposIngredients(product.id, "0", "1", business_id).getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        llLoadingView.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    });

                Type type = new TypeToken<List<ProductIngredients>>() {
                }.getType();
                ArrayList<ProductIngredients> offers = new Gson().fromJson(response.toString(), type);
                productIngredients.addAll(offers);
                ingredientsAdapter.notifyDataSetChanged();
                // updateViews runs only once both calls have finished, so its tab choice sees the
                // final state of both lists.
                updateViews();
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                // On error the tab is still chosen; if both lists are empty, the message panel is
                // shown under the content.
                updateViews();
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        llLoadingView.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        if (productAddons.size() == 0 && productIngredients.size() == 0)
                            llLoading.setVisibility(View.VISIBLE);
                    });
            }
        });
    }

    /**
     * Writes the confirmed item into the local database on a background thread, then runs the
     * supplied callback on the main thread.
     */
    private class SaveOrderItemAsync extends AsyncTask<OrderItem, String, String> {
        Callable<Void> nextThing;

        public SaveOrderItemAsync(Callable<Void> callable) {
            this.nextThing = callable;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * For each item, the stored rows with the same order_id are loaded: with none, the item is
         * inserted. Otherwise an item with no addons or ingredients merges into a matching plain
         * row, and an item with extras is compared with the first stored row.
         */
        @Override
        protected String doInBackground(OrderItem... record) {
            ArrayList<OrderItem> orderItems = new ArrayList<>();
            for (OrderItem orderItem : toBeSavedOrderItems) {
                orderItems.addAll(myApp.getAppDatabase().orderItemDao().list(orderItem.order_id));
                LogUtils.e("orderitem data::" + new Gson().toJson(orderItems));
                if (orderItems.size() == 0) {
                    //save new insert
                    myApp.getAppDatabase().orderItemDao().insert(orderItem);
                } else {
                    // if already exist then verify addons and ingredients of that order item that exist in DB
                    if ((orderItem.order_item_addons.size() == 0 && orderItem.order_item_ingredients.size() == 0)) {
                        //if the new item has no addons and no ingredients then increase the quantity
                        boolean merged = false;
                        // A candidate row must have the same product_id and no addons or
                        // ingredients of its own.
                        for (OrderItem orderItem1 : orderItems) {
                            if (orderItem1.product_id == null || !orderItem1.product_id.equals(orderItem.product_id)
                                    || orderItem1.order_item_addons.size() != 0 || orderItem1.order_item_ingredients.size() != 0) {
                                continue;
                            }
                            // The quantities are added and the total is recomputed from the stored
                            // row's unit prices. For example, stored quantity 1 at price 5 with no
                            // extras, plus 2 new, gives quantity 3 and total 15.
                            orderItem1.quantity = orderItem1.quantity + orderItem.quantity;
                            orderItem1.total = orderItem1.quantity * (orderItem1.price + orderItem1.addons_price + orderItem1.instruction_price + orderItem1.ingredients_price);
                            myApp.getAppDatabase().orderItemDao().update(orderItem1);
                            merged = true;
                            break;
                        }
                        // With no matching plain row, the item becomes a new row.
                        if (!merged) {
                            myApp.getAppDatabase().orderItemDao().insert(orderItem);
                        }
                    } else {
                        // if at least one exist addon not match then insert as new item
                        ArrayList<OrderItemAddon> orderItemAddons = new ArrayList<>();
                        ArrayList<OrderItem> orderItems1 = new ArrayList<>();
                        boolean inserted = false;
                        try {
                            // The addon step runs only when the new item has addons, and it
                            // compares them with the first stored row.
                            if (orderItem.order_item_addons.size() > 0) {
                                boolean isSelectOneAddon = false;
                                if (orderItems.get(0).order_item_addons.size() > 0) {
                                    for (OrderItemAddon orderItemAddon : orderItems.get(0).order_item_addons) {
                                        // List.equals compares the elements in order using their
                                        // equals, so either every stored addon is copied or none
                                        // is.
                                        if (orderItems.get(0).order_item_addons.equals(orderItem.order_item_addons)) {
                                            orderItemAddons.add(orderItemAddon);
                                        }
                                    }
                                    // The first stored row's addons are replaced with the matched
                                    // list before the rows are processed.
                                    orderItems1.addAll(orderItems);
                                    orderItems1.get(0).order_item_addons.clear();
                                    orderItems1.get(0).order_item_addons.addAll(orderItemAddons);
                                    if (orderItemAddons.size() > 0) {
                                        ArrayList<OrderItemAddon> orderItemAddons1 = new ArrayList<>();
                                        OrderItem orderItemTemp = new OrderItem();
                                        for (OrderItem originalItem : orderItems1) {
                                            for (OrderItemAddon addon : orderItemAddons) {

                                                //addons without a category get their quantity increased
                                                if (Validators.isNullOrEmpty(addon.category)) {
                                                    addon.quantity = addon.quantity + 1;
                                                    isSelectOneAddon = true;
                                                } else {
                                                    isSelectOneAddon = false;
                                                }

                                                //calculate the total again and set
                                                addon.total = addon.quantity * addon.price;
                                                orderItemAddons1.add(addon);
                                            }
                                            originalItem.order_item_addons.clear();
                                            originalItem.order_item_addons.addAll(orderItemAddons1);
                                            // If the flag is set, the existing row is updated;
                                            // otherwise the new item is inserted and the loop
                                            // stops.
                                            if (isSelectOneAddon) {
                                                myApp.getAppDatabase().orderItemDao().update(originalItem);
                                            } else {
                                                myApp.getAppDatabase().orderItemDao().insert(orderItem);
                                                inserted = true;
                                                break;
                                            }
                                        }
                                    } else {
                                        // With no matched addons the item is inserted, and the
                                        // inserted flag stops the ingredient step from inserting
                                        // it a second time.
                                        myApp.getAppDatabase().orderItemDao().insert(orderItem);
                                        inserted = true;
                                    }
                                } else {
                                    myApp.getAppDatabase().orderItemDao().insert(orderItem);
                                    inserted = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The ingredient step runs after the addon step and compares the new
                        // ingredient list with the first stored row's list as a whole.
                        try {
                            ArrayList<OrderItemIngredient> orderItemIngredients = new ArrayList<>();
                            if (orderItem.order_item_ingredients.size() > 0) {
                                if (orderItems.get(0).order_item_ingredients.size() > 0) {
                                    if (orderItems.get(0).order_item_ingredients.equals(orderItem.order_item_ingredients)) {
                                        orderItemIngredients.addAll(orderItems.get(0).order_item_ingredients);
                                    }
                                    orderItems1.addAll(orderItems);
                                    orderItems1.get(0).order_item_ingredients.clear();
                                    orderItems1.get(0).order_item_ingredients.addAll(orderItemIngredients);
                                    // On a match, the ingredient totals are recomputed as quantity
                                    // times price and each collected row is updated.
                                    if (orderItemIngredients.size() > 0) {
                                        ArrayList<OrderItemIngredient> orderItemIngredients1 = new ArrayList<>();
                                        OrderItem orderItemTemp = new OrderItem();
                                        for (OrderItem originalItem : orderItems1) {
                                            for (OrderItemIngredient ingredient : orderItemIngredients) {
                                                //calculate the total again and set
                                                ingredient.total = ingredient.quantity * ingredient.price;
                                                orderItemIngredients1.add(ingredient);
                                            }
                                            originalItem.order_item_ingredients.clear();
                                            originalItem.order_item_ingredients.addAll(orderItemIngredients1);
                                            myApp.getAppDatabase().orderItemDao().update(originalItem);
                                        }
                                    } else if (!inserted) {
                                        myApp.getAppDatabase().orderItemDao().insert(orderItem);
                                    }
                                } else if (!inserted) {
                                    myApp.getAppDatabase().orderItemDao().insert(orderItem);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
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
