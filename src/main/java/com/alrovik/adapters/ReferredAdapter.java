/*
 * Shows a read-only list of referred users in item_referred_list rows: full name, username,
 * status, creation date and amount received. There are no click handlers; each bind copies fields
 * from one ReferredList into the holder's text views.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.ReferredList;

import java.util.ArrayList;

public class ReferredAdapter extends RecyclerView.Adapter<ReferredAdapter.ViewHolder> {

    private ArrayList<ReferredList> referredLists;
    private Activity activity;

    public ReferredAdapter(Activity activity, ArrayList<ReferredList> referredLists) {
        this.activity = activity;
        this.referredLists = referredLists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_referred_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ReferredList list = referredLists.get(position);

        // First and last name are joined with a space by concatenation, so a null part prints as
        // "null".
        holder.tvName.setText(list.first_name + " " + list.last_name);
        holder.tvEmail.setText(list.username);
        holder.tvStatus.setText(list.status);
        // The pattern gives day, month and four-digit year separated by slashes.
        holder.tvDate.setText(CommonFunctions.formatTimestampZulu(list.created, "dd/MM/yyyy"));
        // receive_amount goes through the shared formatter MyApp.df, with the currency symbol in
        // front and " received" after.
        holder.tvAmount.setText(MyApp.getInstance().getCurrencySymbol() + MyApp.df.format(list.receive_amount) + " received");

    }

    @Override
    public int getItemCount() {
        return referredLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName, tvEmail, tvStatus, tvAmount, tvDate;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvEmail = (TextView) itemView.findViewById(R.id.tvUserName);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);

        }

    }

}
