/*
 * Shows a bottom sheet for editing one dine-in order line: it loads the product's addon groups and
 * then its ingredients from the server, lets the user choose how many units to change, pick addons
 * and ingredients, and attach a priced special instruction, then hands the resulting order lines
 * to a listener. Arguments travel as JSON strings in the fragment Bundle; onCreateView decodes
 * them, and onViewCreated binds views (which starts the addon request) and then wires the
 * listeners. The addon callback starts the ingredient request, and the ingredient callback calls
 * updateViews, so tab choice happens only after both requests have finished. On Confirm,
 * validateItems fills toBeSavedOrderItems with the edited item, preceded by the unedited remainder
 * when fewer than all units were changed.
 */
package com.alrovik.fragment;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.alrovik.models.DineinModels.Addon;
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

/**
 * Keeps two decoded copies of the same order line: orderItem, which the sheet edits, and
 * originalItem, the baseline used when the line is split. The addon and ingredient adapters are
 * built over productAddons and productIngredients, so filling those lists and notifying the
 * adapter is what refreshes the two lists on screen.
 */
public class FragmentMenuAddonIngrediantsDedicated extends BottomSheetDialogFragment {
    private ImageView ivProduct, ivPlusModify, ivMinusModify;
    private TextView tvProductName, tvPrice, tvQuantityModified, tvMessage;
    private EditText etSpecialInstruction, etSpecialInstructionPrice;
    private CardView cvAddSpecialInstruction;
    private Button btnRemoveInstructions, btnConfirmInstructions, btnCancel, btnConfirm;
    private RecyclerView rvProductAddons, rvProductIngredients;
    private LinearLayout llInstructions, llIngredientsView, llAddonsView, llLoadingView, llData, llLoading;
    private LinearLayout llIngredientsSelect, llAddonsSelect;
    private TextView tvIngredientsSelect, tvAddonsSelect;
    private View vIngredientsSelect, vAddonsSelect;


    private DineinAddonsAdapter addonsAdapter;
    private DineInIngredientsAdapter ingredientsAdapter;

    /**
     * These exact list instances are passed to the adapters in initViews, so they are filled and
     * cleared in place; assigning a new list would leave the adapters showing the old one.
     */
    private ArrayList<ProductAddons> productAddons = new ArrayList<>();
    private ArrayList<ProductIngredients> productIngredients = new ArrayList<>();

    private DineinMenus product;
    /**
     * Edited copy; validateItems rewrites its quantity, price, instruction, addons, ingredients
     * and totals.
     */
    private OrderItem orderItem;
    /**
     * Decoded separately from the same JSON, so changes to orderItem never reach it; validateItems
     * uses it as the remainder when only part of the quantity is edited.
     */
    private OrderItem originalItem;
    private String business_id;
    /**
     * Passed to the addons adapter and to MyApp.calculatedProductPrice, so both price the product
     * for the same order type.
     */
    private String orderTypeId = "1";
    private DialogDismissListenerWithArray dialogDismissListener;
    private boolean showMenuImage = false;
    /**
     * Both flags become true once their request finishes, whether it succeeded or failed.
     */
    private boolean addonFetched = false;
    private boolean ingredientFetched = false;
    /**
     * Number of units being edited; the plus and minus buttons keep it between 1 and
     * orderItem.quantity.
     */
    private int modifiedQuantity = 1;
    /**
     * Result handed to the listener on Confirm; validateItems replaces its contents only when
     * validation succeeds.
     */
    private ArrayList<OrderItem> toBeSavedOrderItems = new ArrayList<>();
    private MyApp myApp = MyApp.getInstance();
    private ArrayList<OrderItemAddon> orderAddon;
    private ArrayList<OrderItemIngredient> orderIngredients;
    int orderitem_id;

    public void setDialogDismissListener(DialogDismissListenerWithArray dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * Every model is turned into a JSON string because a Bundle holds only simple values; a
     * fragment rebuilt from these arguments decodes the same data in onCreateView.
     */
    public static FragmentMenuAddonIngrediantsDedicated getInstance(DineinMenus product, OrderItem orderItem, boolean showMenuImage, String businessId,
                                                                    ArrayList<OrderItemAddon> orderAddon, ArrayList<OrderItemIngredient> orderIngredients) {
        FragmentMenuAddonIngrediantsDedicated fragmentMenuAddonIngrediant = new FragmentMenuAddonIngrediantsDedicated();
        Bundle bundle = new Bundle();
        bundle.putString("product", new Gson().toJson(product));
        bundle.putString("orderItem", new Gson().toJson(orderItem));
        bundle.putString("business_id", businessId);
        bundle.putBoolean("showMenuImage", showMenuImage);

        bundle.putString("orderAddon", new Gson().toJson(orderAddon));
        bundle.putString("orderIngredient", new Gson().toJson(orderIngredients));

        fragmentMenuAddonIngrediant.setArguments(bundle);
        return fragmentMenuAddonIngrediant;
    }

    @Override
    public int getTheme() {
        // Devices above API 21 use the bottom-sheet theme; API 21 and older keep the default
        // dialog theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        } else
            return super.getTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        if (getArguments() != null) {
            product = new Gson().fromJson(getArguments().getString("product"), DineinMenus.class);
            orderItem = new Gson().fromJson(getArguments().getString("orderItem"), OrderItem.class);
            // Parsing the same string a second time gives an object that shares nothing with
            // orderItem.
            originalItem = new Gson().fromJson(getArguments().getString("orderItem"), OrderItem.class);
            business_id = getArguments().getString("business_id");
            showMenuImage = getArguments().getBoolean("showMenuImage");

            // A TypeToken is needed because a plain List class carries no element type, and Gson
            // would otherwise not build OrderItemAddon objects.
            Type orderAddon = new TypeToken<List<OrderItemAddon>>() {
            }.getType();
            this.orderAddon = new Gson().fromJson(getArguments().getString("orderAddon"), orderAddon);

            Type orderIngredients = new TypeToken<List<OrderItemIngredient>>() {
            }.getType();
            this.orderIngredients = new Gson().fromJson(getArguments().getString("orderIngredient"), orderIngredients);
        }
        return inflater.inflate(R.layout.fragment_menuaddon_ingrediant_bottomfragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: the listeners reference the views it binds. It also starts the
        // addon request.
        initViews(view);
        setListeners();
    }

    private void setListeners() {
        etSpecialInstructionPrice.addTextChangedListener(new MoneyTextWatcher(etSpecialInstructionPrice));

        // Ingredients tab: always hides the addon list; with no ingredients it shows the message
        // area instead of an empty grid.
        llIngredientsSelect.setOnClickListener(v -> {
            try {
                changeColors(llIngredientsSelect);
                llAddonsView.setVisibility(View.GONE);
                // showError makes llLoading visible, and the non-empty branch hides it again so a
                // message from an earlier click does not linger.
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
        // Addons tab, the mirror of the ingredients tab: it hides the ingredient list and shows
        // either the addon list or the message.
        llAddonsSelect.setOnClickListener(v -> {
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

        // ENTER forwards to the confirm-instruction button; returning false leaves the key event
        // unconsumed, so the field still handles it normally.
        etSpecialInstruction.setOnKeyListener((v, keyCode, event) -> {
            try {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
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
                    // Empty instruction text leaves orderItem's instruction unchanged. A blank
                    // price is stored as 0, and unparsable price text throws before updateViews,
                    // so the view is not refreshed.
                    if (!Validators.isNullOrEmpty(etSpecialInstruction.getText().toString())) {
                        orderItem.special_instruction = etSpecialInstruction.getText().toString();
                        if (Validators.isNullOrEmpty(etSpecialInstructionPrice.getText().toString())) {
                            orderItem.instruction_price = 0f;
                        } else {
                            orderItem.instruction_price = Float.parseFloat(etSpecialInstructionPrice.getText().toString());
                        }
                    }
                    // Re-renders the instruction area from orderItem and runs the tab choice
                    // again.
                    updateViews();
                } catch (Exception e) {
                }
            }
        });
        // The instruction is cleared on product as well as orderItem because the add-instruction
        // card decides whether to show the remove button from product.special_instruction.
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
                    product.instruction_price = 0f;
                    orderItem.special_instruction = null;
                    orderItem.instruction_price = 0f;
                } catch (Exception e) {
                }
            }
        });
        // Opens the instruction editor with the caret placed after any existing text.
        cvAddSpecialInstruction.setOnClickListener(v -> {
            try {
                llInstructions.setVisibility(View.VISIBLE);
                cvAddSpecialInstruction.setVisibility(View.GONE);
                etSpecialInstruction.requestFocus();
                etSpecialInstruction.setSelection(etSpecialInstruction.getText().toString().length());

                // The remove button appears only when the product already carries an instruction;
                // the confirm button stays hidden in both cases and is reached through the ENTER
                // key.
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
        etSpecialInstruction.setOnKeyListener((v, keyCode, event) -> {
            try {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    CommonFunctions.hideKeyboard(getActivity(), etSpecialInstruction);
                    btnConfirmInstructions.performClick();
                }
            } catch (Exception e) {
            }
            return false;
        });
        ivPlusModify.setOnClickListener(v -> {
            try {
                // Capped at the line's quantity; for a quantity of 3, repeated taps go 1, 2, 3 and
                // then stay at 3.
                if (modifiedQuantity < orderItem.quantity) {
                    modifiedQuantity++;
                }
                tvQuantityModified.setText(modifiedQuantity + "");
            } catch (Exception e) {
            }
        });
        ivMinusModify.setOnClickListener(v -> {
            try {
                // The lower limit is 1, so zero units can never be selected for editing.
                if (modifiedQuantity > 1) {
                    modifiedQuantity--;
                }
                tvQuantityModified.setText(modifiedQuantity + "");
            } catch (Exception e) {
            }
        });
        btnConfirm.setOnClickListener(v -> {
            try {
                // If validation fails, validateItems has already shown a toast and the sheet stays
                // open; on success the listener receives one or two items.
                if (validateItems()) {
                    if (dialogDismissListener != null)
                        dialogDismissListener.onDialogDismiss(toBeSavedOrderItems);
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Cancel reports null instead of an item list and, unlike Confirm, does not call dismiss()
        // itself.
        btnCancel.setOnClickListener(v -> {
            try {
                if (getActivity() != null && dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss(null);
                }
            } catch (Exception e) {
            }
        });

    }

    /**
     * Builds the items to save and returns false, with a toast, when an addon group's selection is
     * outside its allowed range.
     */
    private boolean validateItems() {
        // Any counter value other than the full quantity splits the line. For example, with an
        // original quantity of 5 and the counter left at 1, four units stay on the original item
        // and one becomes the edited item; only a counter of 5 edits the whole line in place.
        boolean orderQuantityChanged = originalItem.quantity != modifiedQuantity;


        // A local list that shadows the field; the field is overwritten only at the end, so a
        // failed validation leaves the previous result intact.
        ArrayList<OrderItem> toBeSavedOrderItems = new ArrayList<>();

        // Only part of the quantity is modified: the remainder stays on the original item
        if (orderQuantityChanged) {
            // The remainder keeps its own price, addons and ingredients. For example, quantity 5
            // minus 2 edited leaves 3, so sub_total = 3 × price.
            originalItem.quantity = originalItem.quantity - modifiedQuantity;
            originalItem.sub_total = originalItem.quantity * originalItem.price;
            originalItem.addons_price = getAddonPrice(originalItem);
            originalItem.ingredients_price = getIngredientPrice(originalItem);
            // Per-unit extras are multiplied by quantity. For example, price 10, addons 2,
            // ingredients 1, instruction 0.5 and quantity 3 give 30 + 6 + 3 + 1.5 = 40.5.
            originalItem.total = originalItem.sub_total + (originalItem.addons_price * originalItem.quantity)
                    + (originalItem.ingredients_price * originalItem.quantity) + (originalItem.instruction_price * originalItem.quantity);
            // The remainder's updater comes from the dine-in user, as do the addon and ingredient
            // rows below.
            originalItem.updater_id = String.valueOf(myApp.getMyPreferences().getDineinUser().id);
            toBeSavedOrderItems.add(originalItem);
        }

        // Tracks the adapter position of the current group so a failing group can be expanded.
        int addonIndex = -1;
        ArrayList<OrderItemAddon> itemAddons = new ArrayList<>();
        for (ProductAddons addon : productAddons) {
            addonIndex++;
            // Groups with nothing selected and a minimum of 0 are optional and are skipped
            // entirely.
            if (addon.selectedQuantity != 0 || addon.min_quantity != 0) {
                // Selection must lie within min_quantity..max_quantity. For example, with min 1,
                // max 2 and nothing selected, the check fails.
                if (addon.selectedQuantity >= addon.min_quantity && addon.selectedQuantity <= addon.max_quantity) {
                    OrderItemAddon orderItemAddon = new OrderItemAddon();
                    orderItemAddon.addon_id = addon.addon.id;
                    orderItemAddon.addon_name = addon.addon.name;
                    orderItemAddon.price = addon.addon.selected_price;
                    orderItemAddon.updater_id = myApp.getMyPreferences().getDineinUser().id;
                    // Each accepted group contributes one row for the group's own addon at
                    // quantity 1, priced at selected_price, followed by its chosen sub-addons from
                    // selectedOrderItemAddon.
                    orderItemAddon.quantity = 1;
                    orderItemAddon.total = orderItemAddon.price * orderItemAddon.quantity;
                    itemAddons.add(orderItemAddon);
                    itemAddons.addAll(addon.selectedOrderItemAddon);
                } else {
                    // Expands the failing group and redraws the list so the user sees where a
                    // choice is still needed.
                    addonsAdapter.expandedPosition = addonIndex;
                    String message = "Please select addon";
                    if (addon.addon != null)
                        message = "Please select " + addon.addon.name;
                    addonsAdapter.notifyDataSetChanged();
                    LogUtils.e("Confirmation pending");
                    ToastUtils.makeToast(getActivity(), message);
                    return false;
                }
            }
        }

        ArrayList<OrderItemIngredient> itemIngredients = new ArrayList<>();
        for (ProductIngredients ingredient : productIngredients) {
            // Only ingredients with a positive quantity become order rows; the rest are left out.
            if (ingredient.quantity > 0) {
                OrderItemIngredient orderItemIngredient = new OrderItemIngredient();
                orderItemIngredient.product_ingredient_id = String.valueOf(ingredient.id);
                orderItemIngredient.order_id = String.valueOf(orderItem.id);
                orderItemIngredient.updater_id = myApp.getMyPreferences().getDineinUser().id;
                orderItemIngredient.ingredient_id = String.valueOf(ingredient.ingredient_id);
                orderItemIngredient.ingredient_name = ingredient.ingredient_name;
                // An ingredient flagged as already removed is sent as "without"; otherwise it is
                // sent as "with".
                if (ingredient.isAlreadyRemoved) {
                    orderItemIngredient.without = true;
                    orderItemIngredient.with = false;
                } else {
                    orderItemIngredient.without = false;
                    orderItemIngredient.with = true;
                }
                orderItemIngredient.quantity = ingredient.quantity;
                orderItemIngredient.price = ingredient.price;
                orderItemIngredient.total = orderItemIngredient.price * orderItemIngredient.quantity;
                itemIngredients.add(orderItemIngredient);
            }
        }

        // When the line is split, the edited part loses its ids, while the remainder added above
        // keeps the original ones.
        if (orderQuantityChanged) {
            orderItem._id = 0;
            orderItem.id = null;
        }
        if (product != null) {
            orderItem.product_name = product.name;
            orderItem.product_id = String.valueOf(product.id);
            // The unit price is recomputed from the product for orderTypeId, replacing the price
            // stored on the item.
            orderItem.price = MyApp.calculatedProductPrice(orderTypeId, product);
        }

        orderItem.quantity = modifiedQuantity;
        // The instruction text and price are read straight from the fields, so values typed
        // without pressing confirm still apply. Unparsable price text throws here and Confirm does
        // nothing.
        if (!Validators.isNullOrEmpty(etSpecialInstructionPrice.getText().toString())) {
            orderItem.instruction_price = Float.parseFloat(etSpecialInstructionPrice.getText().toString());
        } else {
            orderItem.instruction_price = 0f;
        }
        orderItem.special_instruction = etSpecialInstruction.getText().toString();
        orderItem.sub_total = orderItem.quantity * orderItem.price;
        orderItem.order_item_addons = itemAddons;
        // addons_price and ingredients_price are per-unit sums; the total below multiplies them by
        // quantity.
        orderItem.addons_price = getAddonPrice(orderItem);
        orderItem.order_item_ingredients = itemIngredients;
        orderItem.ingredients_price = getIngredientPrice(orderItem);

        orderItem.total = orderItem.sub_total + (orderItem.addons_price * orderItem.quantity)
                + (orderItem.ingredients_price * orderItem.quantity) + (orderItem.instruction_price * orderItem.quantity);
        // Unlike the remainder, the edited item's updater comes from the logged-in user details.
        orderItem.updater_id = String.valueOf(myApp.getMyPreferences().getLoggedInUserDetails().id);
        toBeSavedOrderItems.add(orderItem);
        // clear plus addAll keeps the same list instance that was already handed out on earlier
        // confirms.
        this.toBeSavedOrderItems.clear();
        this.toBeSavedOrderItems.addAll(toBeSavedOrderItems);
        return true;
    }

    /**
     * Sums the per-unit totals of the item's addon rows. The list must not be null; an empty list
     * gives 0.
     */
    private float getAddonPrice(OrderItem item) {
        float cost = 0;
        for (OrderItemAddon addon : item.order_item_addons) {
            cost = cost + addon.total;
        }
        return cost;
    }

    /**
     * Same summing rule for ingredient rows; an empty list gives 0.
     */
    private float getIngredientPrice(OrderItem item) {
        float cost = 0;
        for (OrderItemIngredient ingredients : item.order_item_ingredients) {
            cost = cost + ingredients.total;
        }
        return cost;
    }

    /**
     * Only shows the message area; callers are responsible for hiding the list it replaces.
     */
    private void showError(String message) {
        llLoading.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(message);
    }

    /**
     * Shows the item's name, price and instruction, then picks which tab to open based on which
     * lists have content.
     */
    private void updateViews() {
        if (orderItem != null) {
            tvProductName.setText(orderItem.product_name);
            tvPrice.setText(myApp.getCurrencySymbol() + MyApp.df.format(orderItem.price));

            etSpecialInstruction.setText(orderItem.special_instruction);
            etSpecialInstruction.setSelection(etSpecialInstruction.getText().toString().length());
            etSpecialInstructionPrice.setText(MyApp.df.format(orderItem.instruction_price));

            // A saved instruction opens the editor with the remove button; otherwise only the add
            // card is shown.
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

        // With both lists filled, the addons tab opens first and both tabs stay visible.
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
            if (productIngredients.size() > 0)
                llIngredientsSelect.setVisibility(View.VISIBLE);
            else
                llIngredientsSelect.setVisibility(View.GONE);
        } else if (productIngredients.size() > 0) {
            llIngredientsSelect.setVisibility(View.VISIBLE);
            llIngredientsSelect.performClick();
            llAddonsSelect.setVisibility(View.GONE);
        }

    }

    /**
     * Dims both tab labels and underlines, then highlights the one passed in; any other view
     * leaves both dimmed.
     */
    private void changeColors(View v) {
        vIngredientsSelect.setBackgroundResource(R.color.light_grey);
        tvIngredientsSelect.setAlpha(0.5f);
        vAddonsSelect.setBackgroundResource(R.color.light_grey);
        tvAddonsSelect.setAlpha(0.5f);
        if (v == llIngredientsSelect) {
            vIngredientsSelect.setBackgroundResource(R.color.restaurant_primary);
            tvIngredientsSelect.setAlpha(1f);
        }
        if (v == llAddonsSelect) {
            vAddonsSelect.setBackgroundResource(R.color.restaurant_primary);
            tvAddonsSelect.setAlpha(1f);

        }
    }

    private void initViews(View v) {
        llLoadingView = v.findViewById(R.id.llLoadingView);
        llData = v.findViewById(R.id.llData);
        llLoading = v.findViewById(R.id.llLoading);
        tvMessage = v.findViewById(R.id.tvMessage);

        llIngredientsSelect = v.findViewById(R.id.llIngredientsSelect);
        tvIngredientsSelect = v.findViewById(R.id.tvIngredientsSelect);
        vIngredientsSelect = v.findViewById(R.id.vIngredientsSelect);

        llAddonsSelect = v.findViewById(R.id.llAddonsSelect);
        tvAddonsSelect = v.findViewById(R.id.tvAddonsSelect);
        vAddonsSelect = v.findViewById(R.id.vAddonsSelect);

        tvProductName = v.findViewById(R.id.tvProductName);
        tvPrice = v.findViewById(R.id.tvPrice);
        ivProduct = v.findViewById(R.id.ivProduct);

        tvQuantityModified = v.findViewById(R.id.tvModifiedQuantity);
        ivPlusModify = v.findViewById(R.id.ivPlusModified);
        ivMinusModify = v.findViewById(R.id.ivMinusModified);

        etSpecialInstruction = v.findViewById(R.id.etSpecialInstruction);
        etSpecialInstructionPrice = v.findViewById(R.id.etSpecialInstructionPrice);
        cvAddSpecialInstruction = v.findViewById(R.id.cvAddSpecialInstruction);

        llInstructions = v.findViewById(R.id.llInstructions);
        btnRemoveInstructions = v.findViewById(R.id.btnRemoveInstruction);
        btnConfirmInstructions = v.findViewById(R.id.btnConfirmInstruction);

        llIngredientsView = v.findViewById(R.id.llIngredientsView);
        llAddonsView = v.findViewById(R.id.llAddonsView);
        rvProductIngredients = v.findViewById(R.id.rvProductIngredients);
        rvProductAddons = v.findViewById(R.id.rvProductAddons);

        btnCancel = v.findViewById(R.id.btnCancel);
        btnConfirm = v.findViewById(R.id.btnConfirm);


        // The click callbacks are empty because validateItems reads the selection state directly
        // from the ProductAddons objects (selectedQuantity and selectedOrderItemAddon).
        addonsAdapter = new DineinAddonsAdapter(getActivity(), productAddons, orderTypeId, (position, item) -> {
        }, (position, view) -> {
        });
        rvProductAddons.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvProductAddons.setAdapter(addonsAdapter);

        // The ingredient callbacks only cast their argument; ingredient choices are read later
        // from the ProductIngredients objects.
        ingredientsAdapter = new DineInIngredientsAdapter(productIngredients, (position, item) -> {
            ProductIngredients ingredient = (ProductIngredients) item;
        }, (position, view) -> {
            ProductIngredients ingredient = (ProductIngredients) view;
        });
        // Ingredients are laid out in a three-column grid.
        rvProductIngredients.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvProductIngredients.setAdapter(ingredientsAdapter);

        if (showMenuImage) {
            ivProduct.setVisibility(View.VISIBLE);
        } else {
            ivProduct.setVisibility(View.GONE);
        }
        // Starts the request chain that ends in updateViews.
        fetchAddons();
    }

    /**
     * Shows the loading view, requests the addon groups, then always continues with the ingredient
     * request.
     */
    private void fetchAddons() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                llLoadingView.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            });
        }
        ApiUtils.getDineInEposAddons(product.id, "0", "1", business_id)
                .getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        llLoadingView.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    });
                }
                // Cleared before refilling so a repeated request does not duplicate groups.
                productAddons.clear();
                Type responseType = new TypeToken<List<ProductAddons>>() {
                }.getType();
                LogUtils.e("addon responce!!");
                productAddons.addAll(new Gson().fromJson(response.toString(), responseType));
                addonFetched = true;

                // Ingredients are requested only after the addon response, so updateViews later
                // sees the final addon list.
                fetchIngredients();
                addonsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                // After an addon failure the ingredient request still runs, so the sheet does not
                // stay in its loading state.
                fetchIngredients();
                addonFetched = true;
            }
        });

    }

    /**
     * Shows the loading view, appends the product's ingredients, and ends every outcome in
     * updateViews.
     */
    private void fetchIngredients() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                llLoadingView.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            });
        }
        ApiUtils.getDineInEposIngredients(product.id, "0", "1", business_id)
                .getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        llLoadingView.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    });
                }
                Type responseType = new TypeToken<List<ProductIngredients>>() {
                }.getType();
                LogUtils.e("ingredient responce!!");
                // Appended to whatever the list already holds.
                productIngredients.addAll(new Gson().fromJson(response.toString(), responseType));

                ingredientsAdapter.notifyDataSetChanged();
                ingredientFetched = true;
                // Last step of the success path: both lists are settled, so the tabs can be
                // chosen.
                updateViews();
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                // On failure, whatever lists exist are still shown; with neither list filled, the
                // message area is made visible.
                updateViews();
                ingredientFetched = true;
                LogUtils.e("ingredient error!!");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        llLoadingView.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        if (productAddons.size() == 0 && productIngredients.size() == 0) {
                            llLoading.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

    }

    private class GetOrder_IdAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    private void saveIngredientLocally() {
    }

    private class SaveIngredientAsync extends AsyncTask<ArrayList<ProductIngredients>, String, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(ArrayList<ProductIngredients>... productAddons) {
            return null;
        }

    }

    private class SaveAddonsAsync extends AsyncTask<ArrayList<Addon>, String, String> {
        @Override
        protected String doInBackground(ArrayList<Addon>... productAddons) {
            LogUtils.e("Addon saved!!");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            LogUtils.e("addon saved");
        }
    }

    private class SaveProductAddonAsync extends AsyncTask<ArrayList<ProductAddons>, String, String> {
        Callable<Void> nextThing;

        public SaveProductAddonAsync(Callable<Void> nextThing) {
            this.nextThing = nextThing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs the follow-up callable on the UI thread after the background step, and only
            // logs an exception it throws.
            if (this.nextThing != null) {
                try {
                    this.nextThing.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected String doInBackground(ArrayList<ProductAddons>... productAddons) {
            return null;
        }
    }

    /**
     * Prepares the items in toBeSavedOrderItems and then runs an optional follow-up callable on
     * the UI thread.
     */
    private class SaveOrderItemAsync extends AsyncTask<OrderItem, String, String> {
        Callable<Void> nextThing;

        public SaveOrderItemAsync(Callable<Void> nextThing) {
            this.nextThing = nextThing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(OrderItem... orderItems) {
            // Walks the fragment's toBeSavedOrderItems field; the OrderItem arguments passed to
            // execute are not read.
            for (OrderItem item : toBeSavedOrderItems) {
                Float addonTotal = 0.0f;
                try {
                    if (item.order_item_addons != null) {
                        for (OrderItemAddon addon : item.order_item_addons) {
                            // Each addon row loses its ids and is linked to its parent through
                            // item._id, and its total is recomputed as quantity × price.
                            addon._id = 0;
                            addon.id = null;
                            addon._order_item_id = item._id;
                            addon.total = addon.quantity * addon.price;
                            addonTotal += addon.total;
                        }
                    }
                } catch (Exception e) {
                }


                if (item.order_item_ingredients != null) {
                    for (OrderItemIngredient ingredient : item.order_item_ingredients) {
                        // Ingredient rows are reset and linked the same way, with totals
                        // recomputed from quantity and price.
                        ingredient._id = 0;
                        ingredient.id = null;
                        ingredient._order_item_id = item._id;
                        ingredient.total = ingredient.quantity * ingredient.price;
                        addonTotal += ingredient.total;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The follow-up runs after doInBackground returns; an exception it throws is only
            // printed.
            if (this.nextThing != null) {
                try {
                    this.nextThing.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
