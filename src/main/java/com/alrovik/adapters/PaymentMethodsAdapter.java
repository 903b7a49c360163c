/*
 * Binds a list of PaymentMethod rows into payment_method_item views and marks one row with a tick.
 * On each bind the ticked row is chosen by matching against the static selectedPaymentMethod when
 * it is set, and otherwise against the default method read from MyApp preferences when the adapter
 * was built. A match needs the same type, then an equal stripe_token_id for "stripe" rows or an
 * equal title for any other type, all compared ignoring case. A row of type "add" is drawn as a
 * navigation entry instead. Row taps go to the supplied listener with the row's position and item,
 * and tapping tvSelect saves that row as the new default and rebinds every row.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.PaymentMethod;

import java.util.ArrayList;

public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.PaymentMethodViewHolder> {

    private ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
    private Activity activity;
    private RadioButton checkedRadio;
    private int lastCheckedPosition = -1;
    private int checkedPosition = -1;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    /**
     * Read once when the adapter is built; saving a new default through tvSelect later does not
     * change this field, so ticks drawn from the default keep using the value read here.
     */
    private PaymentMethod defaultPaymentMethod = MyApp.getInstance().getMyPreferences().getDefaultPaymentMethod();
    public int selectedPayment = -1;
    private boolean showDefault;
    /**
     * Static, so one value is shared by every instance of this adapter; when non-null it decides
     * the tick instead of the saved default.
     */
    public static PaymentMethod selectedPaymentMethod;

    public PaymentMethodsAdapter(Activity activity, ArrayList<PaymentMethod> paymentMethods, boolean showDefault, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.paymentMethods = paymentMethods;
        this.showDefault = showDefault;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @Override
    public PaymentMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaymentMethodViewHolder(LayoutInflater.from(activity).inflate(R.layout.payment_method_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PaymentMethodViewHolder holder, final int position) {

        final PaymentMethod paymentMethod = paymentMethods.get(position);

        // type must be non-null on every row because equalsIgnoreCase is called on it; "add" rows
        // get a chevron and lose the logo and the select label.
        if (paymentMethod.type.equalsIgnoreCase("add")) {

            holder.tvSelect.setVisibility(View.GONE);
            holder.ivSelect.setImageResource(R.drawable.ic_baseline_navigate_next_24_black);
            holder.ivMethod.setVisibility(View.GONE);

        } else {

            // Views are recycled, so a holder that last showed an "add" item needs its logo, label
            // and grey dot back, and the grey dot also clears a tick left by an earlier item.
            holder.ivMethod.setVisibility(View.VISIBLE);
            holder.tvSelect.setVisibility(View.VISIBLE);
            holder.ivSelect.setImageResource(R.drawable.dot_grey_circle);

            if (showDefault) {

                holder.tvSelect.setVisibility(View.VISIBLE);

            } else {

                holder.tvSelect.setVisibility(View.GONE);

            }
            holder.tvSelect.setVisibility(View.GONE);

            if (selectedPaymentMethod != null) {

                if (!Validators.isNullOrEmpty(selectedPaymentMethod.type) && selectedPaymentMethod.type.equalsIgnoreCase(paymentMethod.type)) {

                    if (paymentMethod.type.equalsIgnoreCase("stripe")) {

                        // For stripe rows this row's stripe_token_id must be non-null, since
                        // equalsIgnoreCase is called on it; the comparison ignores case.
                        if (paymentMethod.stripe_token_id.equalsIgnoreCase(selectedPaymentMethod.stripe_token_id)) {

                            holder.ivSelect.setImageResource(R.drawable.ic_baseline_done_24);
                            holder.tvSelect.setVisibility(View.GONE);

                            // When the ticked stripe card is also the saved default, binding
                            // itself reports this row to the listener, so the listener can fire on
                            // scroll or rebind without any tap.
                            if (defaultPaymentMethod != null) {

                                if (selectedPaymentMethod.stripe_token_id.equalsIgnoreCase(defaultPaymentMethod.stripe_token_id)) {

                                    if (recyclerViewItemClickListener != null) {

                                        recyclerViewItemClickListener.onItemClick(position, paymentMethods.get(position));

                                    }

                                }

                            }

                        }

                    } else {

                        if (paymentMethod.title.equalsIgnoreCase(selectedPaymentMethod.title)) {

                            holder.ivSelect.setImageResource(R.drawable.ic_baseline_done_24);
                            holder.tvSelect.setVisibility(View.GONE);

                        }

                    }

                } else {

                    holder.ivSelect.setImageResource(R.drawable.dot_grey_circle);

                }

            } else {

                // With nothing selected, the saved default gets the tick, using the same
                // type-then-token-or-title matching as the selected case.
                if (defaultPaymentMethod != null && defaultPaymentMethod.type.equalsIgnoreCase(paymentMethod.type)) {

                    if (paymentMethod.type.equalsIgnoreCase("stripe")) {

                        if (paymentMethod.stripe_token_id.equalsIgnoreCase(defaultPaymentMethod.stripe_token_id)) {

                            holder.ivSelect.setImageResource(R.drawable.ic_baseline_done_24);
                            holder.tvSelect.setVisibility(View.GONE);

                        }

                    } else {

                        if (paymentMethod.title.equalsIgnoreCase(defaultPaymentMethod.title)) {

                            holder.ivSelect.setImageResource(R.drawable.ic_baseline_done_24);
                            holder.tvSelect.setVisibility(View.GONE);

                        }

                    }

                }

            }

        }

        holder.tvTitle.setText(paymentMethod.title);
        holder.tvSubtitle.setText(paymentMethod.subtitle);
        holder.ivMethod.setImageResource(paymentMethod.method_logo);

        // The subtitle collapses when Validators.isNullOrEmpty reports no subtitle, and is shown
        // again otherwise because holders are reused.
        if (Validators.isNullOrEmpty(paymentMethod.subtitle)) {

            holder.tvSubtitle.setVisibility(View.GONE);

        } else {

            holder.tvSubtitle.setVisibility(View.VISIBLE);

        }

        // Saves this row's method as the default in preferences and rebinds every row through
        // notifyDataSetChanged.
        holder.tvSelect.setOnClickListener(view -> {
            MyApp.getInstance().getMyPreferences().saveDefaultPaymentMethod(paymentMethod);
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    protected class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvSubtitle, tvSelect;
        private RadioButton rbTitle;
        private ImageView ivSelect, ivMethod;

        public PaymentMethodViewHolder(View itemView) {

            super(itemView);
            tvSelect = (TextView) itemView.findViewById(R.id.tvSelect);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSubtitle = (TextView) itemView.findViewById(R.id.tvSubtitle);
            ivSelect = (ImageView) itemView.findViewById(R.id.ivSelect);
            ivMethod = (ImageView) itemView.findViewById(R.id.ivMethod);

            // getLayoutPosition is read when the tap happens, so the listener gets the item the
            // holder shows now, not the position it had when first bound.
            itemView.setOnClickListener(v -> {

                if (recyclerViewItemClickListener != null) {
                    recyclerViewItemClickListener.onItemClick(getLayoutPosition(), paymentMethods.get(getLayoutPosition()));
                }

            });

        }

    }

}
