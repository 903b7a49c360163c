/*
 * Lets the user spread a limited number of picks across offer products, each row with a checkbox
 * and plus and minus controls. checkedQty is the running total across all rows and maxQty the cap;
 * the adapter never derives them from the list, so the caller must set them to match the products'
 * starting quantities. Each change updates the product's quantity and checked flag, rebinds every
 * row with notifyDataSetChanged and reports the product to the listener.
 */
package com.alrovik.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.OfferProduct;
import com.alrovik.utils.ToastUtils;

import java.util.ArrayList;

public class MultipleProductOfferAdapter extends RecyclerView.Adapter<MultipleProductOfferAdapter.ProductViewHolder> {

    private final ArrayList<OfferProduct> offerProducts;
    private final RecyclerViewItemClickListener itemChangeClickListener;

    public int checkedQty;       //Checked quantity
    public int maxQty;           //Max allowed quantity

    public MultipleProductOfferAdapter(ArrayList<OfferProduct> offerProducts,
                                       RecyclerViewItemClickListener itemChangeClickListener) {
        this.offerProducts = offerProducts;
        this.itemChangeClickListener = itemChangeClickListener;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_multiple_product_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Context context = holder.itemView.getContext();
        final OfferProduct offerProduct = offerProducts.get(position);

        holder.tvName.setText(offerProduct.name);
        // Concatenating with an empty string passes a String; setText(int) would treat the
        // quantity as a string resource id.
        holder.tvQty.setText("" + offerProduct.quantity);

        holder.cbCheck.setChecked(offerProduct.quantity > 0);           //If quantity > 0 then item is selected

        // At zero the minus button is disabled and dimmed, so the quantity cannot go negative from
        // the UI; the else branch re-enables it for recycled holders.
        if (offerProduct.quantity == 0) {   //Disabling decrease functionality when quantity = 0
            holder.ivMinus.setEnabled(false);
            holder.ivMinus.setAlpha(0.8f);
        } else {
            holder.ivMinus.setEnabled(true);
            holder.ivMinus.setAlpha(1f);
        }

        holder.llCheck.setOnClickListener(v -> {
            // An unchecked row is selected by reusing the plus handler, adding one unit under the
            // same cap; a checked row is cleared by taking its whole quantity off the total, so a
            // quantity of 2 with a total of 3 leaves a total of 1.
            if (!holder.cbCheck.isChecked())     //Item selection condition
                holder.ivPlus.performClick();
            else {
                holder.cbCheck.setChecked(false);
                checkedQty -= offerProduct.quantity;
                offerProduct.quantity = 0;      //Clearing quantity
                notifyDataSetChanged();
                if (itemChangeClickListener != null)
                    itemChangeClickListener.onItemClick(position, offerProduct);
            }
        });

        holder.ivPlus.setOnClickListener(v -> {
            checkedQty++;
            offerProduct.quantity++;
            offerProduct.checked = true;

            // The increment is applied first and undone if it passes the cap: with maxQty 3 and
            // checkedQty already 3, a tap makes it 4, which is rolled back to 3 and a toast is
            // shown.
            if (maxQty < checkedQty) {               //Condition for allowed products to select
                checkedQty -= 1;
                offerProduct.quantity -= 1;

                ToastUtils.makeToast(context, "You can select only " + maxQty + " products");
            }

            // After a rolled-back first tap the quantity is back to 0, so checked becomes false
            // again.
            offerProduct.checked = offerProduct.quantity != 0;

            notifyDataSetChanged();

            if (itemChangeClickListener != null)
                itemChangeClickListener.onItemClick(position, offerProduct);
        });

        holder.ivMinus.setOnClickListener(v -> {
            // The quantity check stops the count going below zero even though binding disables the
            // button at zero.
            if (offerProduct.quantity > 0) {
                offerProduct.quantity -= 1;
                checkedQty -= 1;
                notifyDataSetChanged();

                if (itemChangeClickListener != null)
                    itemChangeClickListener.onItemClick(position, offerProduct);

                offerProduct.checked = offerProduct.quantity != 0;
            }
        });
    }

    @Override
    public int getItemCount() {
        return offerProducts.size();
    }

    protected static class ProductViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbCheck;
        TextView tvName;
        TextView tvQty;
        ImageView ivMinus;
        ImageView ivPlus;
        LinearLayout llCheck;

        public ProductViewHolder(View view) {
            super(view);
            cbCheck = view.findViewById(R.id.cbCheck);
            tvName = view.findViewById(R.id.tvName);
            tvQty = view.findViewById(R.id.tvQuantity);
            ivMinus = view.findViewById(R.id.ivMinus);
            ivPlus = view.findViewById(R.id.ivPlus);
            llCheck = view.findViewById(R.id.llCheckBox);
        }
    }
}
