/*
 * Shows promotional banners as cards with a title and an image loaded by Glide, and reports card
 * taps to a listener together with the banner at that position. Each image address is the banner
 * path held by MyApp with the banner's image name appended.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Banner;

import java.util.ArrayList;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    private ArrayList<Banner> banners = new ArrayList<>();
    private String selectedBanner = null;
    private String bannerLink = null;
    private Activity activity;
    private RecyclerViewItemClickListener bannerClickListener;

    public BannerAdapter(Activity activity, ArrayList<Banner> banners, String selectedBanner, RecyclerViewItemClickListener bannerClickListener) {
        this.activity = activity;
        this.banners = banners;
        this.selectedBanner = selectedBanner;
        this.bannerClickListener = bannerClickListener;
    }


    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BannerAdapter.BannerViewHolder(LayoutInflater.from(activity).inflate(R.layout.home_banner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        Banner banner = banners.get(position);
        holder.tvTitle.setText(banner.title);
        holder.tvDescription.setText(banner.title);
        // Glide shows banner_placeholder while the image loads and shows it again if the load
        // fails.
        Glide.with(activity)
                .load(CommonFunctions.StringAppender(MyApp.banne_path, banner.banner_image))
                .placeholder(R.drawable.banner_placeholder)
                .error(R.drawable.banner_placeholder)
                .into(holder.ivBanner);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    /**
     * This class is non-static so its click handler can reach the adapter's banner list and
     * listener.
     */
    protected class BannerViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvDescription;
        private ImageView ivBanner;
        private CardView cvBanner;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            ivBanner = itemView.findViewById(R.id.ivBanner);
            cvBanner = itemView.findViewById(R.id.cvBanner);

            // The handler is set once per holder and reads the layout position at tap time, so it
            // reports the banner the card shows now. When the listener is null, taps do nothing.
            cvBanner.setOnClickListener(v -> {
                if (bannerClickListener != null)
                    bannerClickListener.onItemClick(getLayoutPosition(), banners.get(getLayoutPosition()));
            });
        }
    }
}
