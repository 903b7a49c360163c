/*
 * Shows a feed of orders. Each row has its own nested list of cart lines, action links that depend
 * on status, a countdown to the preparation time, and a review or rating area. Only OrderHistory
 * entries get the order_history_item view type, and that layout id is inflated directly as the
 * row. Receipt and track taps open TransportActivity with the order id as an extra, while re-order
 * and add-review taps go back through the listeners given to the constructor. Binding an accepted
 * order cancels the holder's earlier timer before it starts a new one.
 */
package com.alrovik.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.alrovik.models.HistoryCart;
import com.alrovik.models.OrderHistory;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OrderHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Compared only against "upcoming", to hide re-order on delivered or failed orders.
     */
    private String status;
    /**
     * Mixed feed; only OrderHistory entries are bound.
     */
    private ArrayList<Object> feed;
    private RecyclerViewItemClickListener recyclerViewItemClickListenerReceipt;
    /**
     * The re-order and add-review listeners may be null; the click handlers check before calling
     * them.
     */
    private RecyclerViewItemClickListener recyclerViewItemClickListenerReOrder;
    private RecyclerViewItemClickListener recyclerViewItemClickListenerAddReview;

    public OrderHistoryAdapter(Activity activity, String status, ArrayList<Object> feed, RecyclerViewItemClickListener recyclerViewItemClickListenerReceipt, RecyclerViewItemClickListener recyclerViewItemClickListenerReOrder, RecyclerViewItemClickListener recyclerViewItemClickListenerAddReview) {
        this.feed = feed;
        this.status = status;
        this.activity = activity;
        this.recyclerViewItemClickListenerReceipt = recyclerViewItemClickListenerReceipt;
        this.recyclerViewItemClickListenerReOrder = recyclerViewItemClickListenerReOrder;
        this.recyclerViewItemClickListenerAddReview = recyclerViewItemClickListenerAddReview;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateViewHolder inflates it
        // without a lookup.
        if (feed.get(position) instanceof OrderHistory)
            return R.layout.order_history_item;

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new OrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        Context context = viewHolder.itemView.getContext();

        if (getItemViewType(position) == R.layout.order_history_item) {
            OrderViewHolder holder = (OrderViewHolder) viewHolder;
            OrderHistory history = (OrderHistory) feed.get(position);

            holder.tvOrderId.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.tvOrderId.setText("Order #" + history.order_number);

            // df is used only by the countdown below; "#.##" adds no zero padding, so 1 hour 2
            // minutes 5 seconds reads "1:2:5".
            DecimalFormat df = new DecimalFormat("#.##");
            // The total shown is the grand total plus the charity amount, formatted with the
            // app-wide MyApp.df and prefixed with the currency symbol.
            holder.tvTotal.setText("Total: " + MyApp.getInstance().getCurrencySymbol() + MyApp.df.format(history.order_grand_total + history.charity_amount));
            holder.tvOrderDate.setText(CommonFunctions.formatTimestampZulu(history.created, "dd MMM yyyy 'at' HH:mm a"));
            holder.tvOrderStatus.setText("Order " + history.status);

            // The holder's list is refilled only when the order has cart lines; the inner adapter
            // shares that list, so notifyDataSetChanged redraws the nested rows.
            if (history.cart_view != null && history.cart_view.size() > 0) {
                holder.cartHistory.clear();
                holder.cartHistory.addAll(history.cart_view);
                holder.adapter.notifyDataSetChanged();
            }

            // onInterceptTouchEvent returns false, so this listener never takes touches away from
            // the nested list.
            holder.rvCartHistory.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, MotionEvent e) {
                    return false;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });

            // history and context are captured at bind time, so a tap opens the order that was
            // last bound to this holder.
            holder.tvReceipt.setOnClickListener(v -> {
                Intent intent = new Intent(context, TransportActivity.class);
                intent.putExtra("destination", "orderView");
                intent.putExtra("hideToolbar", true);
                // The order id is sent as a String extra, not as a number.
                intent.putExtra("order_id", String.valueOf(history.id));
                context.startActivity(intent);
            });

            holder.tvTrackOrder.setOnClickListener(v -> {
                Intent intent = new Intent(context, TransportActivity.class);
                intent.putExtra("destination", "trackOrder");
                intent.putExtra("hideToolbar", true);
                intent.putExtra("order_id", String.valueOf(history.id));
                context.startActivity(intent);
            });

            // In-progress statuses show only the track link; delivered or failed orders show the
            // receipt link, plus re-order unless the list status is "upcoming".
            if (history.status.equalsIgnoreCase("accepted") || history.status.equalsIgnoreCase("pending") || history.status.equalsIgnoreCase("waiting") || history.status.equalsIgnoreCase("driver accepted") || history.status.equalsIgnoreCase("collected")) {
                holder.tvTrackOrder.setVisibility(View.VISIBLE);
                holder.tvReOrder.setVisibility(View.GONE);
                holder.tvReceipt.setVisibility(View.GONE);
            } else if (history.status.equalsIgnoreCase("delivered") || history.status.equalsIgnoreCase("failed")) {
                holder.tvTrackOrder.setVisibility(View.GONE);
                holder.tvReceipt.setVisibility(View.VISIBLE);
                if (!status.equalsIgnoreCase("upcoming")) {
                    holder.tvReOrder.setVisibility(View.VISIBLE);
                } else
                    holder.tvReOrder.setVisibility(View.GONE);
            }

            // The countdown row shows only for accepted orders that have a preparation time.
            if (history.status.equalsIgnoreCase("accepted")) {
                holder.llEstTime.setVisibility(View.VISIBLE);
                if (!Validators.isNullOrEmpty(history.preparation)) {
                    // Both times are parsed with "hh:mm aa", so both fall on the same default day
                    // and only the time of day counts: a preparation time of 02:30 PM at 02:10 PM
                    // gives a diff of 1,200,000 ms.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
                    try {
                        Date preparationTime = timeFormat.parse(history.preparation);
                        Date currentTime = timeFormat.parse(new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(new Date()));
                        // A preparation time that is already past gives a diff of zero or less,
                        // and CountDownTimer then goes straight to onFinish.
                        long diff = preparationTime.getTime() - currentTime.getTime();
                        // A recycled holder may still run the timer of a previous item
                        if (holder.timer != null)
                            holder.timer.cancel();
                        holder.timer = new CountDownTimer(diff, 1000) {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Worked example: 3,725,000 ms left gives hours 1, minutes 2 and
                                // seconds 5; hours wrap at 24.
                                long seconds = (millisUntilFinished / 1000) % 60;
                                long minutes = (millisUntilFinished / (60 * 1000)) % 60;
                                long hours = (millisUntilFinished / (60 * 60 * 1000)) % 24;

                                holder.tvEstTime.setText(df.format(hours) + ":" + df.format(minutes) + ":" + df.format(seconds));
                            }

                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onFinish() {
                                holder.tvEstTime.setText("00:00:00");
                            }
                        };

                        holder.timer.start();
                    } catch (ParseException e) {
                        // An unparsable time shows zeros and stops any timer still running on this
                        // holder.
                        e.printStackTrace();
                        holder.tvEstTime.setText("00:00:00");
                        if (holder.timer != null)
                            holder.timer.cancel();
                    }
                } else {
                    holder.llEstTime.setVisibility(View.GONE);
                    holder.tvEstTime.setText("00:00:00");
                }
            } else
                holder.llEstTime.setVisibility(View.GONE);

            // position is the value at bind time, not a live adapter position, and it is passed to
            // the caller together with the order.
            holder.tvAddreview.setOnClickListener(view -> {
                if (recyclerViewItemClickListenerAddReview != null)
                    recyclerViewItemClickListenerAddReview.onItemClick(position, history);
            });

            holder.tvReOrder.setOnClickListener(view -> {
                if (recyclerViewItemClickListenerReOrder != null)
                    recyclerViewItemClickListenerReOrder.onItemClick(position, history);
            });

            // Only delivered orders show a review area. With a review on record, the stored rating
            // goes into the bar only when the logged-in user wrote it, and the final calls leave
            // the bar visible and add-review hidden. Without a review, add-review is offered
            // instead.
            if (history.status.equalsIgnoreCase("delivered")) {
                if (history.reviews != null) {
                    if (history.reviews.customer_id == MyApp.getInstance().getMyPreferences().getLoggedInUserDetails().id) {
                        holder.rbUser.setRating(history.reviews.rating);
                        holder.tvAddreview.setVisibility(View.GONE);
                    } else {
                        holder.tvAddreview.setVisibility(View.VISIBLE);
                        holder.rbUser.setVisibility(View.GONE);
                    }
                    holder.rbUser.setVisibility(View.VISIBLE);
                    holder.tvAddreview.setVisibility(View.GONE);
                } else {
                    holder.rbUser.setVisibility(View.GONE);
                    holder.tvAddreview.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tvAddreview.setVisibility(View.GONE);
                holder.rbUser.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return feed.size();
    }

    /**
     * Returns how much of the span from 'from' to 'to' is still ahead of now, from 0 to 100. An
     * empty or reversed span, or one whose end has passed, gives 0; a span that has not started
     * gives 100. Example: from 0, to 1000 and now 250 give 100 * 750 / 1000 = 75.
     */
    public static int getPercentageLeft(Date from, Date to) {
        long now = System.currentTimeMillis();

        long fromTime = from.getTime();
        long toTime = to.getTime();

        if (fromTime >= toTime || now >= toTime)
            return 0;

        if (now <= fromTime)
            return 100;

        // Multiplying before dividing keeps precision in long arithmetic; the cast truncates
        // toward zero.
        return (int) (100 * (toTime - now) / (toTime - fromTime));
    }

    /**
     * Each holder creates its cart list, inner adapter and view pool once, so binding only swaps
     * the list contents.
     */
    protected static class OrderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvOrderId;
        private final TextView tvReceipt;
        private final TextView tvReOrder;
        private final TextView tvTrackOrder;
        private final TextView tvOrderDate;
        private final TextView tvOrderStatus;
        private final TextView tvTotal;
        private final RecyclerView rvCartHistory;
        /**
         * Shared by reference with the inner adapter; clearing and refilling it is how a bind
         * changes the nested rows.
         */
        private final ArrayList<HistoryCart> cartHistory = new ArrayList<>();
        private final OrderHistoryCartAdapter adapter;

        private final LinearLayout llEstTime;
        private final TextView tvAddreview;
        private final TextView tvEstTime;
        private final SimpleRatingBar rbUser;
        private View vReservation;
        /**
         * Package-private so the adapter can cancel it when the holder is bound again.
         */
        CountDownTimer timer;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvReOrder = itemView.findViewById(R.id.tvReOrder);
            tvReceipt = itemView.findViewById(R.id.tvViewReceipt);
            tvTrackOrder = itemView.findViewById(R.id.tvTrackOrder);
            tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
            tvOrderStatus = itemView.findViewById(R.id.tvOrderStatus);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            rvCartHistory = itemView.findViewById(R.id.rvCartItems);

            llEstTime = itemView.findViewById(R.id.llEstTime);
            tvAddreview = itemView.findViewById(R.id.tvAddReview);
            tvEstTime = itemView.findViewById(R.id.tvEstTime);
            rbUser = itemView.findViewById(R.id.userRating);

            adapter = new OrderHistoryCartAdapter(cartHistory);
            rvCartHistory.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
            // A private pool for each nested list, not one shared across rows.
            rvCartHistory.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            rvCartHistory.setHasFixedSize(true);
            // Must come before setAdapter, which registers an observer; RecyclerView rejects the
            // change once observers exist. The ids come from OrderHistoryCartAdapter.getItemId.
            adapter.setHasStableIds(true);
            // Nested scrolling is off, so the cart rows scroll as part of the outer list.
            rvCartHistory.setNestedScrollingEnabled(false);
            rvCartHistory.setAdapter(adapter);
        }
    }
}
