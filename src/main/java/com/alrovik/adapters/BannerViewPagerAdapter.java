/*
 * Feeds a ViewPager with one card per banner. Each page is inflated from the banner item layout
 * and filled with the banner's title. Glide loads the page image from the banner path joined with
 * the banner's image name. A tap on the card is passed to the click listener with the page
 * position and banner. Each page view is added to the container when created and removed when the
 * pager discards it, and the view itself is the key object the pager tracks.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Banner;

import java.util.ArrayList;

public class BannerViewPagerAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<Banner> banners = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private String selectedBanner = null;
    private String bannerLink = null;
    private RecyclerViewItemClickListener bannerClickListener;

    public BannerViewPagerAdapter(Activity activity, ArrayList<Banner> banners, String selectedBanner, RecyclerViewItemClickListener bannerClickListener) {
        this.activity = activity;
        this.banners = banners;
        this.selectedBanner = selectedBanner;
        this.bannerClickListener = bannerClickListener;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view, so an identity comparison is
        // enough to match a page to its key.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = layoutInflater.inflate(R.layout.home_banner_item, null);
        final Banner banner = banners.get(position);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        TextView tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
        CardView cvBanner = (CardView) itemView.findViewById(R.id.cvBanner);
        ImageView ivBanner = (ImageView) itemView.findViewById(R.id.ivBanner);
        tvTitle.setText(banner.title);
        tvDescription.setText(banner.title);
        // The placeholder shows while the image loads and also stays in place if the load fails.
        Glide.with(activity).load(CommonFunctions.StringAppender(MyApp.banne_path, banner.banner_image))
                .placeholder(R.drawable.banner_placeholder).error(R.drawable.banner_placeholder).into(ivBanner);

        cvBanner.setOnClickListener(view -> {
            // Taps are ignored when no listener was passed to the constructor.
            if(bannerClickListener != null){
                bannerClickListener.onItemClick(position, banners.get(position));
            }
        });

        // The pager expects instantiateItem to attach the view it returns, so the page must be
        // added to the container here.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }
}
