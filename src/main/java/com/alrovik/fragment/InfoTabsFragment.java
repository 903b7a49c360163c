/*
 * Shows a tabbed information screen. A tinted Lottie loader appears first, and 100 ms after the
 * view is created a pager is built with General and Reviews pages, plus a Gallery page only when
 * MyApp.restaurantGallery has entries. The TabLayout is then bound to the pager, and each tab gets
 * an icon-plus-title view sized to its own content. The loader is hidden once the pager is ready.
 * The delayed setup is cancelled when the view is destroyed, so it cannot reach views that no
 * longer exist.
 */
package com.alrovik.fragment;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.google.android.material.tabs.TabLayout;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.ViewpagerAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.models.Restaurant;

import java.util.ArrayList;

public class InfoTabsFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private LottieAnimationView lodingView;

    /**
     * Bound to the thread that creates the fragment. setUpRunnable is posted on it in
     * onViewCreated and removed from it in onDestroyView.
     */
    private final Handler handler = new Handler();
    private final Runnable setUpRunnable = new Runnable() {
        @Override
        public void run() {
            setUpViewPager();
        }
    };

    /**
     * Read by tab position in setTabIcons, in the same order that setUpViewPager adds pages. There
     * are never more than three tabs, so every tab index has an entry here and in tabTitles.
     */
    public int[] tabIcons = {
            R.drawable.tab_icon_info,
            R.drawable.tab_icon_reviews,
            R.drawable.tab_icon_gallery
    };
    public String[] tabTitles = {"General", "Reviews", "Gallery"};

    public static ArrayList<Restaurant> restaurants = new ArrayList<>();

    /**
     * Attaches an empty arguments bundle, so no parameters reach the fragment this way.
     */
    public static InfoTabsFragment getInstance() {
        InfoTabsFragment restaurantDetailFragment = new InfoTabsFragment();
        Bundle bundle = new Bundle();
        restaurantDetailFragment.setArguments(bundle);
        return restaurantDetailFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Deferring the pager setup by 100 ms leaves the loading animation on screen until
        // setUpViewPager swaps it out.
        handler.postDelayed(setUpRunnable, 100);
    }

    @Override
    public void onDestroyView() {
        // If the view is torn down within the 100 ms window, removing the pending runnable keeps
        // setUpViewPager from working on a destroyed view.
        handler.removeCallbacks(setUpRunnable);
        super.onDestroyView();
    }


    @Override
    protected void initViews(@NonNull View view) {
        super.initViews(view);
        tvUserName = view.findViewById(R.id.tvUserName);
        ImageView ivBackArrow = view.findViewById(R.id.ivBackArrow);
        LinearLayout llBackArrow = view.findViewById(R.id.llBackArrow);
        TextView tvScreenTitle = view.findViewById(R.id.tvScreenTitle);
        tvScreenTitle.setVisibility(View.VISIBLE);
        tvScreenTitle.setText("Information");

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);

        ivBackArrow.setVisibility(View.GONE);
        lodingView = view.findViewById(R.id.lodingView);
        lodingView.setVisibility(View.VISIBLE);


        // KeyPath "**" matches every layer, so the whole animation is recoloured with
        // restaurant_primary. SRC_ATOP keeps each layer's alpha but replaces its colour.
        lodingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );
    }

    private void setUpViewPager() {
        // Pages live in the child fragment manager, so they follow this fragment's lifecycle. Only
        // the visible page is moved to the resumed state.
        ViewpagerAdapter adapter = new ViewpagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.addFragment(RestaurantInfoFragment.getInstance(), "General");
        adapter.addFragment(RestaurantReviewsFragment.getInstance(), "Reviews");
        // Example: with an empty gallery only two pages are added, so two tabs exist and the third
        // entries of tabTitles and tabIcons are never read.
        if (MyApp.restaurantGallery.size() > 0) {
            adapter.addFragment(GalleryFragment.getInstance(), "Gallery");
        }
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page. This must run before setTabIcons, which loops over the
        // resulting tab count.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        lodingView.setVisibility(View.GONE);
        setTabIcons();
    }

    private void setTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            // Inflated without a parent, then handed to the tab as its custom view.
            View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_with_icon, null);
            TextView tvTabTitle = tabView.findViewById(R.id.tvTabTitle);
            ImageView ivTabLogo = tabView.findViewById(R.id.ivTabLogo);
            tvTabTitle.setText(tabTitles[i]);
            ivTabLogo.setImageResource(tabIcons[i]);
            tabAt.setCustomView(tabView);

            // The casts assume TabLayout's first child is the strip holding the tab views, each of
            // them a LinearLayout. Setting WRAP_CONTENT makes each tab as wide as its own content.
            LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
            LinearLayout singleTabView = (LinearLayout) tabStrip.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) singleTabView.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            singleTabView.setLayoutParams(params);
        }
    }


}
