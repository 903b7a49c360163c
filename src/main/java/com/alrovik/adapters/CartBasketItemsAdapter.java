/*
 * Shows one RecyclerView list that mixes four kinds of rows: delivery cart items, dine-in cart
 * items, suggested menu items, and a header for any other element. The row kind comes from the
 * class of each list element. Its layout resource id doubles as the view type, so
 * onCreateViewHolder inflates the type directly and onBindViewHolder branches on it again. Cart
 * rows show name, add-on, total and quantity, with plus and minus buttons wired to the two
 * listeners. Suggestion rows show a price computed from the first variant and a discount
 * percentage, and have only a plus button. The adapter keeps the caller's list itself, not a copy.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.CartItem;
import com.alrovik.models.DineinCartItem;
import com.alrovik.models.Menu;
import com.alrovik.models.Variant;

import java.util.ArrayList;

public class CartBasketItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Elements may be CartItem, DineinCartItem or Menu; any other object is shown as a header row.
     */
    private ArrayList<Object> cartItems = new ArrayList<>();
    private RecyclerViewItemClickListener plusListener, minusListener;
    /**
     * Set only by the five-argument constructor; the four-argument one leaves it false. It is
     * copied onto each bound suggestion Menu.
     */
    private boolean isDinein = false;

    public CartBasketItemsAdapter(Activity activity, ArrayList<Object> cartItems, RecyclerViewItemClickListener plusListener, RecyclerViewItemClickListener minusListener) {
        this.activity = activity;
        this.cartItems = cartItems;
        this.plusListener = plusListener;
        this.minusListener = minusListener;
    }

    public CartBasketItemsAdapter(Activity activity, ArrayList<Object> cartItems, boolean isDinein, RecyclerViewItemClickListener plusListener, RecyclerViewItemClickListener minusListener) {
        this.activity = activity;
        this.cartItems = cartItems;
        this.plusListener = plusListener;
        this.minusListener = minusListener;
        this.isDinein = isDinein;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            if (cartItems.get(position) instanceof CartItem)
                return R.layout.cart_basket_item;
            else if (cartItems.get(position) instanceof DineinCartItem)
                return R.layout.dinein_cart_basket_item;
            else if (cartItems.get(position) instanceof Menu)
                return R.layout.cart_suggestion_item;
            else
                return R.layout.cart_suggestion_header;
        } catch (Exception e){
            e.printStackTrace();
            return R.layout.cart_suggestion_header;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is always one of the four layout ids produced by getItemViewType, so it can be
        // inflated as is.
        View v = LayoutInflater.from(activity).inflate(viewType, parent, false);
        // Dine-in rows use the same holder class as delivery rows, since both bind the same six
        // views.
        if (viewType == R.layout.cart_basket_item)
            return new CartBasketItemViewHolder(v);
        else if (viewType == R.layout.dinein_cart_basket_item)
            return new CartBasketItemViewHolder(v);
        else if (viewType == R.layout.cart_suggestion_item)
            return new CartSuggestionItemViewHolder(v);
        return new CartSuggestionHeaderViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        try {
            if (cartItems.get(position) instanceof CartItem)
                return ((CartItem) cartItems.get(position)).cartItemId;
            else if (cartItems.get(position) instanceof DineinCartItem)
                return ((DineinCartItem) cartItems.get(position)).dineInCartItemId;
            else if (cartItems.get(position) instanceof Menu)
                return ((Menu) cartItems.get(position)).id;
            else
                return System.currentTimeMillis();
        } catch (Exception e){
            e.printStackTrace();
            return System.currentTimeMillis();
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (getItemViewType(position) == R.layout.cart_basket_item) {
                CartBasketItemViewHolder holder1 = (CartBasketItemViewHolder) holder;
                final CartItem item = (CartItem) cartItems.get(position);

                // With a size the name reads as, for example, "Pizza (Large)"; without one it is
                // the name alone.
                if (!Validators.isNullOrEmpty(item.menu_size)) {
                    holder1.tvName.setText(String.format("%s (%s)", item.menu_name, item.menu_size));
                } else {
                    holder1.tvName.setText(item.menu_name);
                }
                // Visibility is set in both branches because holders are recycled and would
                // otherwise keep a previous row's state.
                if (!Validators.isNullOrEmpty(item.Addon_name))
                    holder1.tvSubAddon.setVisibility(View.VISIBLE);
                else holder1.tvSubAddon.setVisibility(View.GONE);
                holder1.tvSubAddon.setText(item.Addon_name);

                String currencyCode = MyApp.getInstance().getCurrencySymbol();
                // A total of exactly zero shows "Free". Otherwise the currency symbol is put in
                // front of the total, formatted by the shared app formatter.
                if (item.Total == 0) {
                    holder1.tvPrice.setText("Free");
                } else {
                    holder1.tvPrice.setText(currencyCode + MyApp.df.format(item.Total));
                }
                holder1.tvCount.setText(String.valueOf(item.quantity));

                // Rows whose add-on name is "offer", in any letter case, cannot have their
                // quantity changed. For them both buttons are hidden and the count gets 16 pixels
                // of margin on each side. Other rows reset the margins to zero so a recycled
                // holder does not keep them.
                if ("offer".equalsIgnoreCase(item.Addon_name)) {
                    holder1.ivPlus.setVisibility(View.GONE);
                    holder1.ivMinus.setVisibility(View.GONE);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(16, 0, 16, 0);
                    holder1.tvCount.setLayoutParams(params);
                } else {
                    holder1.ivPlus.setVisibility(View.VISIBLE);
                    holder1.ivMinus.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    holder1.tvCount.setLayoutParams(params);
                }

                // The listeners receive the position captured at bind time together with the
                // CartItem.
                holder1.ivPlus.setOnClickListener(view -> plusListener.onItemClick(position, item));
                holder1.ivMinus.setOnClickListener(view -> minusListener.onItemClick(position, item));

            }

            // Dine-in rows bind the same way as delivery rows, except that the name never includes
            // a size.
            if (getItemViewType(position) == R.layout.dinein_cart_basket_item) {
                CartBasketItemViewHolder holder1 = (CartBasketItemViewHolder) holder;
                final DineinCartItem item = (DineinCartItem) cartItems.get(position);
                holder1.tvName.setText(item.menu_name);
                if (!Validators.isNullOrEmpty(item.Addon_name))
                    holder1.tvSubAddon.setVisibility(View.VISIBLE);
                else holder1.tvSubAddon.setVisibility(View.GONE);
                holder1.tvSubAddon.setText(item.Addon_name);

                String currencyCode = MyApp.getInstance().getCurrencySymbol();
                if (item.Total == 0) {
                    holder1.tvPrice.setText("Free");
                } else {
                    holder1.tvPrice.setText(currencyCode + MyApp.df.format(item.Total));
                }
                holder1.tvCount.setText(String.valueOf(item.quantity));

                if ("offer".equalsIgnoreCase(item.Addon_name)) {
                    holder1.ivPlus.setVisibility(View.GONE);
                    holder1.ivMinus.setVisibility(View.GONE);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(16, 0, 16, 0);
                    holder1.tvCount.setLayoutParams(params);
                } else {
                    holder1.ivPlus.setVisibility(View.VISIBLE);
                    holder1.ivMinus.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    holder1.tvCount.setLayoutParams(params);
                }

                holder1.ivPlus.setOnClickListener(view -> plusListener.onItemClick(position, item));
                holder1.ivMinus.setOnClickListener(view -> minusListener.onItemClick(position, item));
            }

            if (getItemViewType(position) == R.layout.cart_suggestion_item) {
                CartSuggestionItemViewHolder holder1 = (CartSuggestionItemViewHolder) holder;
                Menu item = (Menu) cartItems.get(position);
                holder1.tvName.setText(item.menu_name);

                String currencyCode = MyApp.getInstance().getCurrencySymbol();
                // Both modes work out the price the same way and use only the first variant. A
                // Menu with no variants shows an empty price and no struck-out price.
                if (isDinein) {
                    if (item.variants != null && item.variants.size() > 0) {
                        Variant variant = item.variants.get(0);
                        if (item.getProductPercentage() > 0) {
                            // Takes the percentage off the variant's original price, for example
                            // 200 at 10 percent gives 200 - 200 * 10 / 100 = 180. The float
                            // divisor keeps fractional results, and the original price is shown
                            // struck through beside it.
                            float calPrice = variant.orginal_price - variant.orginal_price * item.getProductPercentage() / 100F;
                            holder1.tvPrice.setText(currencyCode + MyApp.df.format(calPrice));

                            holder1.tvStrikedPrice.setText(currencyCode + MyApp.df.format(variant.orginal_price));
                            holder1.tvStrikedPrice.setVisibility(View.VISIBLE);
                        } else {
                            holder1.tvPrice.setText(currencyCode + MyApp.df.format(variant.orginal_price));
                            holder1.tvStrikedPrice.setVisibility(View.GONE);
                        }
                    } else {
                        holder1.tvPrice.setText("");
                        holder1.tvStrikedPrice.setVisibility(View.GONE);
                    }
                } else {
                    if (item.variants != null && item.variants.size() > 0) {
                        Variant variant = item.variants.get(0);
                        if (item.getProductPercentage() > 0) {
                            float calPrice = variant.orginal_price - variant.orginal_price * item.getProductPercentage() / 100F;
                            holder1.tvPrice.setText(currencyCode + MyApp.df.format(calPrice));

                            holder1.tvStrikedPrice.setText(currencyCode + MyApp.df.format(variant.orginal_price));
                            holder1.tvStrikedPrice.setVisibility(View.VISIBLE);
                        } else {
                            holder1.tvStrikedPrice.setVisibility(View.GONE);
                            holder1.tvPrice.setText(currencyCode + MyApp.df.format(variant.orginal_price));
                        }
                    } else {
                        holder1.tvPrice.setText("");
                        holder1.tvStrikedPrice.setVisibility(View.GONE);
                    }
                }
                // Marks the bound Menu with the adapter's mode, so the object handed to the plus
                // listener carries that mode.
                item.isDinein = isDinein;
                holder1.ivPlus.setOnClickListener(view -> {
                    if(plusListener != null){
                        // Unlike cart rows, the element is looked up again when the click happens,
                        // and a missing listener is ignored.
                        plusListener.onItemClick(position, cartItems.get(position));
                    }
                });
            }

            // Header rows need no binding; their layout is shown as inflated.
            if (getItemViewType(position) == R.layout.cart_suggestion_header) {
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    /**
     * One holder serves both cart row layouts, caching the quantity, name, add-on and price views
     * and the two buttons.
     */
    protected static class CartBasketItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCount, tvName, tvSubAddon, tvPrice;
        private ImageView ivPlus, ivMinus;

        public CartBasketItemViewHolder(View itemView) {
            super(itemView);
            tvCount = (TextView) itemView.findViewById(R.id.tvQuantity);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvSubAddon = (TextView) itemView.findViewById(R.id.tvSubAddon);
            ivMinus = (ImageView) itemView.findViewById(R.id.ivMinus);
            ivPlus = (ImageView) itemView.findViewById(R.id.ivPlus);
        }
    }

    protected static class CartSuggestionItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvPrice, tvStrikedPrice;
        private ImageView ivPlus;

        public CartSuggestionItemViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            ivPlus = (ImageView) itemView.findViewById(R.id.ivPlus);
            tvStrikedPrice = (TextView) itemView.findViewById(R.id.tvStrikedPrice);
            // The strike-through styling is applied once per holder, so each bind only needs to
            // set text and visibility.
            tvStrikedPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Holds no views; the header's content comes entirely from its layout.
     */
    protected static class CartSuggestionHeaderViewHolder extends RecyclerView.ViewHolder {
        public CartSuggestionHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

}
