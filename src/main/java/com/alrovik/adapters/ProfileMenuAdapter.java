/*
 * Shows profile menu entries, each a title and an icon resource, in profile_menu_item rows and
 * forwards taps to a listener. Binding only fills the text and the image; the click handler is set
 * once per holder in its constructor and looks up the tapped entry by the holder's current layout
 * position.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.ProfileMenu;

import java.util.ArrayList;

public class ProfileMenuAdapter extends RecyclerView.Adapter<ProfileMenuAdapter.ProfileMenuViewHolder> {

    private ArrayList<ProfileMenu> menuOptions = new ArrayList<>();
    private Activity activity;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;

    /**
     * The list is stored by reference, so the caller's later changes to it show once the adapter
     * is notified.
     */
    public ProfileMenuAdapter(Activity activity, ArrayList<ProfileMenu> menuOptions, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.menuOptions = menuOptions;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @Override
    public ProfileMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProfileMenuViewHolder(LayoutInflater.from(activity).inflate(R.layout.profile_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ProfileMenuViewHolder holder, final int position) {

        ProfileMenu menuOption = menuOptions.get(position);

        //Set the details to views
        holder.tvTitle.setText(menuOption.title);
        // icon is used as a drawable resource id.
        holder.ivIcon.setImageResource(menuOption.icon);

    }

    @Override
    public int getItemCount() {
        return menuOptions.size();
    }

    protected class ProfileMenuViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvDescription;
        private ImageView ivIcon;
        private LinearLayout llProfileMenu;

        public ProfileMenuViewHolder(View itemView) {
            super(itemView);

            //Find the views
            tvTitle = (TextView) itemView.findViewById(R.id.tvProfileMenuTitle);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivProfileMenuIcon);
            llProfileMenu = (LinearLayout) itemView.findViewById(R.id.llProfileMenu);

            //Set the click listener
            llProfileMenu.setOnClickListener(v -> {

                if (recyclerViewItemClickListener != null) {
                    // Position is read at tap time so it stays right after items shift; with a
                    // null listener a tap does nothing.
                    recyclerViewItemClickListener.onItemClick(getLayoutPosition(), menuOptions.get(getLayoutPosition()));
                }

            });

        }

    }

}
