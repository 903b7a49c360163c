/*
 * Binds a list of dine-in orders into cards. Each card shows the order number, total, date, a
 * table and guest line, the status, and a nested list of the ordered items. onBindViewHolder turns
 * every OrderItem into a HistoryCart row, which holds a summary of the item's addons, ingredients
 * and priced instruction. The rows go into the holder's own list, and the nested adapter created
 * for that holder is then refreshed. Binding also writes back into the models: each item gets
 * addon_name and the order gets addon_total. The receipt and track buttons start TransportActivity
 * with a destination extra, and the review and reorder taps are passed to the caller's listeners.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.DineinModels.CreatedOrder;
import com.alrovik.models.DineinModels.OrderItem;
import com.alrovik.models.DineinModels.OrderItemAddon;
import com.alrovik.models.DineinModels.OrderItemIngredient;
import com.alrovik.models.HistoryCart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class DineinOrderHistoryAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Held by reference and typed as Object. Only CreatedOrder entries are recognised by
     * getItemViewType and bound by onBindViewHolder.
     */
    private ArrayList<Object> feed;
    private Activity activity;
    private RecyclerViewItemClickListener recyclerViewItemClickListenerReceipt;
    private RecyclerViewItemClickListener recyclerViewItemClickListenerReOrder;
    private RecyclerViewItemClickListener recyclerViewItemClickListenerAddReview;

    public DineinOrderHistoryAdapter(Activity activity, ArrayList<Object> feed, RecyclerViewItemClickListener recyclerViewItemClickListenerReceipt,
                                     RecyclerViewItemClickListener recyclerViewItemClickListenerReOrder, RecyclerViewItemClickListener recyclerViewItemClickListenerAddReview) {
        this.feed = feed;
        this.activity = activity;
        this.recyclerViewItemClickListenerReceipt = recyclerViewItemClickListenerReceipt;
        this.recyclerViewItemClickListenerReOrder = recyclerViewItemClickListenerReOrder;
        this.recyclerViewItemClickListenerAddReview = recyclerViewItemClickListenerAddReview;
    }

    /**
     * The view type is the layout resource id itself, so onCreateViewHolder can inflate it
     * directly. Any object that is not a CreatedOrder falls back to the base class's type.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = feed.get(position);
        if (obj instanceof CreatedOrder) {
            return R.layout.dinein_order_history_item;
        } else {
            return super.getItemViewType(position);
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is inflated as a layout id, so it relies on getItemViewType having returned a
        // layout resource.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderRV, int position) {
        Context context = holderRV.itemView.getContext();
        // Guards the cast below, so only order cards are filled in.
        if (getItemViewType(position) == R.layout.dinein_order_history_item) {
            OrderViewHolder holder = (OrderViewHolder) holderRV;
            CreatedOrder order = (CreatedOrder) feed.get(position);
            holder.tvOrderId.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.tvOrderId.setText("Order #"+order.id);
            DecimalFormat df = new DecimalFormat("#.##");
            holder.tvTotal.setText("Total: "+MyApp.getInstance().getCurrencySymbol()+MyApp.df.format(order.total));
            holder.tvOrderDate.setText(CommonFunctions.formatTimestampZulu(order.created_at,"dd MMM yyyy 'at' HH:mm a"));

            // Builds the table and guest line. With table "12" and guests "4" it gives "Table No
            // 12, Total Guests 4". With only a table it gives "Table No 12". With neither it stays
            // empty and the row is hidden.
            StringBuilder stringBuilder = new StringBuilder();
            if(!Validators.isNullOrEmpty(order.table_number)){
                stringBuilder.append("Table No ");
                stringBuilder.append(order.table_number);

            }
            if(!Validators.isNullOrEmpty(order.table_number) && !Validators.isNullOrEmpty(order.no_guest) )
            {
                stringBuilder.append(", ");
            }
            if(!Validators.isNullOrEmpty(order.no_guest)){
                stringBuilder.append("Total Guests "+order.no_guest);
            }
            if(Validators.isNullOrEmpty(stringBuilder.toString())) {
                holder.tvTableNumberAndGuests.setVisibility(View.GONE);
            } else {
                holder.tvTableNumberAndGuests.setVisibility(View.VISIBLE);
                holder.tvTableNumberAndGuests.setText(stringBuilder);
            }

            // cartHistory is the same list the nested adapter was built around. It is therefore
            // cleared and refilled in place rather than replaced, so a recycled holder does not
            // keep the previous order's rows.
            holder.cartHistory.clear();
            // Sums over all items of the order: every addon's total plus every ingredient's total.
            // Special instruction prices are not included.
            float totaladdon = 0;
            if (order.order_items != null) {
                for (OrderItem item : order.order_items) {
                    StringBuilder sb = new StringBuilder();
                    HistoryCart cart = new HistoryCart();
                    cart.menu_name = item.product_name;
                    cart.quantity = item.quantity;
                    // The addon and ingredient lists are read without a null check, so each item
                    // must carry non-null (possibly empty) lists.
                    if (item.order_item_addons.size() > 0) {
                        sb.append("(");
                        for (OrderItemAddon orderItemAddon : item.order_item_addons) {
                            if (sb.length() > 0) {
                                sb.append("(");
                            }
                            sb.append(orderItemAddon.addon_name);
                            sb.append(": ");
                            sb.append(MyApp.getInstance().getCurrencySymbol());
                            // The label shows the addon's price, while the running sum below adds
                            // the addon's total.
                            sb.append(MyApp.df.format(orderItemAddon.price));
                            if (sb.length() > 0) {
                                sb.append(")");
                            }
                            totaladdon += orderItemAddon.total;
                        }
                        sb.append(")");
                    }

                    // When an item has both addons and ingredients, a comma separates the two
                    // bracketed groups.
                    if (item.order_item_ingredients.size() > 0) {
                        if (item.order_item_addons.size() > 0) {
                            sb.append(",");
                        }
                        sb.append("(");
                        for (OrderItemIngredient orderItemIngredient : item.order_item_ingredients) {
                            if (sb.length() > 0) {
                                sb.append("(");
                            }
                            // A "with" ingredient is prefixed "Extra <quantity> " and a "without"
                            // one "No ". An ingredient flagged both ways gets both prefixes.
                            // Unlike addons, the ingredient label shows its total.
                            if(orderItemIngredient.with == true) {
                                sb.append("Extra ");
                                sb.append(orderItemIngredient.quantity);
                                sb.append(" ");
                            }
                            if(orderItemIngredient.without == true) {
                                sb.append("No ");

                            }
                            sb.append(orderItemIngredient.ingredient_name);
                            sb.append(": ");
                            sb.append(MyApp.getInstance().getCurrencySymbol());
                            sb.append(MyApp.df.format(orderItemIngredient.total));
                            if (sb.length() > 0) {
                                sb.append(")");
                            }
                            totaladdon  += orderItemIngredient.total;
                        }
                        sb.append(")");
                    }

                    // The instruction is listed only when it is non-empty and priced above zero,
                    // so free instructions never appear in the summary.
                    if (!Validators.isNullOrEmpty(item.special_instruction) && item.instruction_price>0) {
                        if (sb.length()>0)
                            sb.append(",(");
                        else
                            sb.append("(");
                        sb.append(item.special_instruction);
                        sb.append(": ");
                        sb.append(MyApp.getInstance().getCurrencySymbol());
                        sb.append(MyApp.df.format(item.instruction_price));
                        if (sb.length() > 0) {
                            sb.append(")");
                        }
                    }

                    // The same summary string is stored on the display row and written back onto
                    // the model item.
                    cart.subaddons_name  = sb.toString();
                    item.addon_name  = sb.toString();
                    // The row price is the item's own total. Addon amounts are not added to it
                    // here.
                    cart.total_price = item.total;
                    holder.cartHistory.add(cart);
                }
                // Only assigned when order_items is non-null; otherwise addon_total keeps whatever
                // value it already had.
                order.addon_total = totaladdon;
            }
            // The nested list is refreshed only after all rows for this order have been added.
            holder.adapter.notifyDataSetChanged();
            // onInterceptTouchEvent returns false and the other callbacks are empty, so touches on
            // the nested list pass through unchanged.
            holder.rvCartHistory.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    return false;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });

            if (!Validators.isNullOrEmpty(order.order_status)) {
                holder.tvOrderStatus.setText(order.order_status);
            } else {
                holder.tvOrderStatus.setVisibility(View.GONE);
            }

            // The lambda captures this bind's order and context. A missing guest count or table
            // number is sent as an empty string, never null.
            holder.tvReceipt.setOnClickListener(v -> {
                Intent destinationIntent = new Intent(context, TransportActivity.class);
                destinationIntent.putExtra("destination", "dineinOrderView");
                destinationIntent.putExtra("hideToolbar", true);
                destinationIntent.putExtra("is_dinein", true);
                destinationIntent.putExtra("no_guest", !Validators.isNullOrEmpty(order.no_guest) ? order.no_guest : "");
                destinationIntent.putExtra("table_number", !Validators.isNullOrEmpty(order.table_number) ? order.table_number : "");
                destinationIntent.putExtra("order_id",String.valueOf(order.id));
                context.startActivity(destinationIntent);
            });

            // Tracking needs only the order id, passed as a string like the receipt screen's.
            holder.tvTrackOrder.setOnClickListener(v -> {
                Intent destinationIntent = new Intent(context, TransportActivity.class);
                destinationIntent.putExtra("destination", "trackOrder");
                destinationIntent.putExtra("hideToolbar", true);
                destinationIntent.putExtra("order_id",String.valueOf(order.id));
                context.startActivity(destinationIntent);
            });

            // Passes the position captured at bind time together with the order. Both listeners
            // may be null, in which case the tap does nothing.
            holder.tvAddreview.setOnClickListener(v -> {
                if (recyclerViewItemClickListenerAddReview != null) {
                    recyclerViewItemClickListenerAddReview.onItemClick(position, order);
                }
            });
            holder.tvViewOrder.setOnClickListener(v -> {
                if (recyclerViewItemClickListenerReOrder != null) {
                    recyclerViewItemClickListenerReOrder.onItemClick(position, order);
                }
            });

            // Decided by status, not order_status, compared case-insensitively; status must be
            // non-null here. Completed orders offer the receipt, all others offer reorder.
            if (order.status.equalsIgnoreCase("completed")) {
                holder.tvReceipt.setVisibility(View.VISIBLE);
                holder.tvViewOrder.setVisibility(View.GONE);
            } else {
                holder.tvReceipt.setVisibility(View.GONE);
                holder.tvViewOrder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return feed.size();
    }

    /**
     * Each holder owns its nested item list, the adapter built around it, and its own
     * recycled-view pool, all set up once in the constructor and reused on every bind.
     */
    protected class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvRestaurant;
        private TextView tvOrderId;
        private ImageView ivRestaurant;
        private TextView tvViewOrder;
        private View vReservation;
        private TextView tvOrderDate;
        private TextView tvOrderStatus;
        private TextView tvTableNumberAndGuests;
        private TextView tvReceipt;
        private TextView tvTotal;
        private TextView tvTrackOrder;
        private TextView tvAddreview;
        private SimpleRatingBar ratingBar, reviewRating;
        private RecyclerView rvCartHistory;
        private OrderHistoryCartAdapter adapter;
        /**
         * Shared by reference with the nested adapter below, which is why onBindViewHolder refills
         * it in place.
         */
        private ArrayList<HistoryCart> cartHistory = new ArrayList<>();

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);

            tvRestaurant = itemView.findViewById(R.id.tvRestaurant);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            ivRestaurant = itemView.findViewById(R.id.ivRestaurantBanner);
            tvViewOrder = itemView.findViewById(R.id.tvReOrder);
            tvReceipt = itemView.findViewById(R.id.tvViewReceipt);
            tvTrackOrder = itemView.findViewById(R.id.tvTrackOrder);
            tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
            tvOrderStatus = itemView.findViewById(R.id.tvOrderStatus);
            tvTableNumberAndGuests = itemView.findViewById(R.id.tvTableNumberAndGuests);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            ratingBar = itemView.findViewById(R.id.rating);
            rvCartHistory = itemView.findViewById(R.id.rvCartItems);
            tvAddreview = itemView.findViewById(R.id.tvAddReview);
            reviewRating = itemView.findViewById(R.id.userRating);

            adapter = new OrderHistoryCartAdapter(cartHistory);
            rvCartHistory.setLayoutManager(new LinearLayoutManager(itemView.getContext(),RecyclerView.VERTICAL,false));
            // A fresh pool per holder means nested item rows are never shared between order cards.
            rvCartHistory.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            rvCartHistory.setHasFixedSize(true);
            adapter.setHasStableIds(true);
            // With nested scrolling off, the inner list moves with the outer list instead of
            // scrolling on its own.
            rvCartHistory.setNestedScrollingEnabled(false);
            rvCartHistory.setAdapter(adapter);
        }
    }

    /**
     * Returns the percentage of the start to end interval still left at the current time, in the
     * range 0 to 100. Example: start 0, end 1000 and now 250 gives (1000-250)*100/1000 = 75.
     * Before start it gives 100. At or after end, or when start is not before end, it gives 0.
     * Integer division truncates, so 74.9 becomes 74.
     */
    public static int getPercentageLeft(Date start, Date end) {
        long diff = System.currentTimeMillis();
        long startTime = start.getTime(), endTime = end.getTime();
        if (startTime >= endTime || diff >= endTime) {
            return 0;
        } else {
            return diff <= startTime ? 100 : (int) ((endTime - diff) * 100 / (endTime - startTime));
        }
    }
}
