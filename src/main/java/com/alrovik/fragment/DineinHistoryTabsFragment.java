/*
 * Builds a screen with two tabs of dine-in order history, one showing active orders and one
 * showing completed orders. Each tab shows a DineinOrderHistoryFragment page. initViews looks up
 * the views and hides the loading indicators, so the tabs appear right away. onViewCreated then
 * builds the pager and wires the back arrow. setUpViewPager and the back-arrow listener use fields
 * that initViews assigns, so initViews must run before them.
 */
package com.alrovik.fragment;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.alrovik.R;
import com.alrovik.adapters.ViewpagerAdapter;
import com.alrovik.base.BaseFragment;

public class DineinHistoryTabsFragment extends BaseFragment {

    private ImageView ivBackArrow;
    private LinearLayout llBackArrow;
    private TextView tvScreenTitle;
    private ViewPager viewPager;
    private ViewpagerAdapter viewpagerAdapter;
    private TabLayout tabLayout;
    /**
     * Both arrays are read by tab position in setTabIcons. They must have at least as many entries
     * as the pages added in setUpViewPager, in the same order, or the loop there throws.
     */
    public String[] tabTitles = {"Active", "Completed"};
    public int[] tabIcons = {R.drawable.tab_icon_upcoming, R.drawable.tab_icon_previous};

    public static DineinHistoryTabsFragment getInstance() {
        DineinHistoryTabsFragment myOrdersTabsFragment = new DineinHistoryTabsFragment();
        // An empty Bundle is attached so getArguments returns a bundle rather than null.
        myOrdersTabsFragment.setArguments(new Bundle());
        return myOrdersTabsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The super call comes first, then the pager is built; building it reads viewPager and
        // tabLayout, which must already be assigned.
        super.onViewCreated(view, savedInstanceState);
        setUpViewPager();
        llBackArrow.setOnClickListener(backView -> {
            // getActivity is null once the fragment is detached, so a late tap does nothing
            // instead of throwing.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        ProgressBar progressBar = view.findViewById(R.id.pbLoading);
        LottieAnimationView lottieLoadingView = view.findViewById(R.id.lodingView);
        // The "**" key path matches every layer, so the whole animation is tinted with
        // restaurant_primary through SRC_ATOP. getValue builds a new filter each time Lottie asks
        // for one.
        lottieLoadingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                }

        );
        tvUserName = view.findViewById(R.id.tvUserName);
        ivBackArrow = view.findViewById(R.id.ivBackArrow);
        llBackArrow = view.findViewById(R.id.llBackArrow);
        tvScreenTitle = view.findViewById(R.id.tvScreenTitle);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        // Nothing is loaded at this level, so the spinner and animation are hidden and the pager
        // and tabs are shown straight away.
        tvScreenTitle.setVisibility(View.VISIBLE);
        tvScreenTitle.setText("Dine in History");
        progressBar.setVisibility(View.GONE);
        lottieLoadingView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    private void setUpViewPager() {
        // Pages belong to the child fragment manager, so their lifecycle follows this fragment.
        // Only the visible page is moved to resumed.
        viewpagerAdapter = new ViewpagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewpagerAdapter.addFragment(DineinOrderHistoryFragment.getInstance("active"), "Active");
        viewpagerAdapter.addFragment(DineinOrderHistoryFragment.getInstance("completed"), "Completed");
        viewPager.setAdapter(viewpagerAdapter);
        // setupWithViewPager creates one tab per adapter page. setTabIcons runs afterwards because
        // it replaces the views of those tabs.
        tabLayout.setupWithViewPager(viewPager);
        setTabIcons();
    }


    private void setTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflating with a null parent drops the root layout params from the item layout.
            View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_with_icon, null);
            TextView tabTitle = tabView.findViewById(R.id.tvTabTitle);
            ImageView tabLogo = tabView.findViewById(R.id.ivTabLogo);
            tabTitle.setText(tabTitles[i]);
            tabLogo.setImageResource(tabIcons[i]);
            tab.setCustomView(tabView);
            // Let each tab take only the width of its own content
            LinearLayout layout = ((LinearLayout) (((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i)));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layout.setLayoutParams(layoutParams);
        }


    }

}
