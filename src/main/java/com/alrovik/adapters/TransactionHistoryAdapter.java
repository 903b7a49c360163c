/*
 * Fills wallet transaction-history rows from a list of WalletHistory records. Each bind formats
 * the creation date and picks a title from the purpose. It shows the details line only when
 * present, prefixes a minus sign on non-credit amounts, and shows the balance pair only when a
 * balance exists. The click listener passed in is stored, but onBindViewHolder does not attach it
 * to any view.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.WalletHistory;

import java.util.ArrayList;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.BannerViewHolder> {

    private ArrayList<WalletHistory> transactions = new ArrayList<>();
    private RecyclerViewItemClickListener bannerClickListener;
    private Activity activity;
    /**
     * Shown as the row title for payments; public, so callers can change it before the list
     * rebinds.
     */
    public String res_name;

    public TransactionHistoryAdapter(Activity activity, String res_name, ArrayList<WalletHistory> transactions, RecyclerViewItemClickListener bannerClickListener) {
        this.activity = activity;
        this.res_name = res_name;
        this.transactions = transactions;
        this.bannerClickListener = bannerClickListener;
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BannerViewHolder(LayoutInflater.from(activity).inflate(R.layout.wallet_transaction_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, final int pos) {
        WalletHistory transaction = transactions.get(pos);

        // Colons are stripped from created before it is parsed, and CommonFunctions.formatDate
        // then renders it as e.g. "05 Mar 2024".
        holder.tvDate.setText(CommonFunctions.formatDate(transaction.created.replace(":", ""),
                "dd MMM yyyy"));
        // Only a purpose of "amount paid" (any case) shows res_name; every other purpose,
        // including empty, shows "Credit added".
        if (!transaction.purpose.equalsIgnoreCase("amount paid"))
            holder.tvTitle.setText("Credit added");
        else
            holder.tvTitle.setText(res_name);

        if (!Validators.isNullOrEmpty(transaction.transaction_details)) {
            // Each "ORD" becomes "Order #", e.g. "ORD1042" shows as "Order #1042".
            holder.tvSubtitle.setText(transaction.transaction_details.replace("ORD", "Order #"));
            holder.tvSubtitle.setVisibility(View.VISIBLE);
        } else
            holder.tvSubtitle.setVisibility(View.GONE);

        // Any type other than "Credited" (ignoring case) is shown as negative, e.g. a debit of
        // 12.5 becomes "-" + symbol + df.format(12.5).
        holder.tvAmount.setText((!transaction.transaction_type.equalsIgnoreCase("Credited") ? "-" : "") +
                MyApp.getInstance().getCurrencySymbol() + MyApp.df.format(transaction.amount));

        // Both views are set hidden or visible together on every bind, because recycled holders
        // keep the visibility of the row they showed before.
        if (Validators.isNullOrEmpty(transaction.balance)) {
            holder.tvBalanceLabel.setVisibility(View.GONE);
            holder.tvBalance.setVisibility(View.GONE);
        } else {
            holder.tvBalanceLabel.setVisibility(View.VISIBLE);
            holder.tvBalance.setVisibility(View.VISIBLE);
            // Unlike the amount, the balance string is appended as received, without going through
            // MyApp.df.
            holder.tvBalance.setText(MyApp.getInstance().getCurrencySymbol() + transaction.balance);
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    protected class BannerViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvAmount, tvBalance, tvBalanceLabel, tvSubtitle, tvDate;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvBalance = itemView.findViewById(R.id.tvBalance);
            tvBalanceLabel = itemView.findViewById(R.id.tvAfterTransactionLabel);
            tvSubtitle = itemView.findViewById(R.id.tvSubtitle);
            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }
}
