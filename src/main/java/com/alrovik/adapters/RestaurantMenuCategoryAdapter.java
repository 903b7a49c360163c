/*
 * Draws menu categories as radio buttons and tracks the checked one by category id rather than by
 * position. The selection lives in two static fields, one for ordinary menus and one for dine-in,
 * chosen by the isDinein flag. Because they are static, every instance shares them and they
 * outlive any single adapter. On a tap, the new id is stored, the previously checked button is
 * unchecked directly, and the listener receives the position and category.
 */
package com.alrovik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Category;

import java.util.ArrayList;

public class RestaurantMenuCategoryAdapter extends RecyclerView.Adapter<RestaurantMenuCategoryAdapter.CategoryViewHolder> {
    private ArrayList<Category> categories = new ArrayList<>();
    private RecyclerViewItemClickListener onCuisineClick;
    /**
     * Static, so every adapter instance and every later bind read the same value. It starts at 0,
     * so at first only a category whose id is 0 appears checked.
     */
    public static int selectedCategory = 0;
    /**
     * Same role as selectedCategory, but read and written only when isDinein is true, which keeps
     * the dine-in choice separate.
     */
    public static int selectedDineinCategory = 0;
    private int lastCheckedPosition = -1;
    private int checkedPosition = -1;
    /**
     * The button view checked last, kept so a tap can uncheck it immediately without rebinding the
     * list. It is updated both on bind and on tap.
     */
    private RadioButton checkedRadio;
    private boolean isDinein;

    public RestaurantMenuCategoryAdapter(ArrayList<Category> categories,boolean isDinein, RecyclerViewItemClickListener onCuisineClick) {
        this.categories = categories;
        this.onCuisineClick = onCuisineClick;
        this.isDinein = isDinein;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        final Category category = categories.get(position);
        // The two branches differ only in which static id they read and write.
        if(!isDinein) {
            holder.rbTitle.setText(category.category_name);
            // Checked state comes from id equality and is set in both cases, since a recycled
            // button may still be checked from an earlier row.
            if (category.category_id == selectedCategory) {
                holder.rbTitle.setChecked(true);
                lastCheckedPosition = position;
                checkedRadio = holder.rbTitle;

            } else {
                holder.rbTitle.setChecked(false);
            }
            // The id is saved before the old button is unchecked and the tapped one checked. Any
            // rebind during or after the listener call therefore sees the new selection.
            holder.rbTitle.setOnClickListener(view -> {
                selectedCategory = category.category_id;
                if (checkedRadio != null) {
                    checkedRadio.setChecked(false);
                }
                checkedRadio = (RadioButton) view;
                checkedRadio.setChecked(true);
                lastCheckedPosition = position;
                if (onCuisineClick != null) {
                    onCuisineClick.onItemClick(position, category);
                }

            });


        }
        else {
            holder.rbTitle.setText(category.category_name);
            if (category.category_id == selectedDineinCategory) {
                holder.rbTitle.setChecked(true);
                lastCheckedPosition = position;
                checkedRadio = holder.rbTitle;

            } else {
                holder.rbTitle.setChecked(false);
            }
            holder.rbTitle.setOnClickListener(view -> {
                selectedDineinCategory = category.category_id;
                if (checkedRadio != null) {
                    checkedRadio.setChecked(false);
                }
                checkedRadio = (RadioButton) view;
                checkedRadio.setChecked(true);
                lastCheckedPosition = position;
                if (onCuisineClick != null) {
                    onCuisineClick.onItemClick(position, category);
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    protected static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private RadioButton rbTitle;

        public CategoryViewHolder(View view) {
            super(view);
            rbTitle = view.findViewById(R.id.rbTitle);
        }
    }
}
