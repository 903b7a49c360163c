/*
 * Shows the order history screen as a two-tab pager, Upcoming and Previous, each page being an
 * order list fragment created with the matching status string. initViews finds the header, pager
 * and tab strip, hides this screen's loading indicators and shows the pager; onViewCreated then
 * fills the pager, links the tabs to it and sends the back control to the activity's back
 * handling. tabTitles and tabIcons are read by tab position, so both arrays must match the order
 * and number of pages added.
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

import androidx.core.content.ContextCompat;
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

public class OrderHistoryTabsFragment extends BaseFragment {

    /**
     * tabTitles[i] is the label of tab i and tabIcons[i] its icon.
     */
    public String[] tabTitles = new String[]{"Upcoming", "Previous"};
    public int[] tabIcons = {R.drawable.tab_icon_upcoming, R.drawable.tab_icon_previous};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView ivBackArrow;
    private LinearLayout llBackArrow;
    private ViewpagerAdapter viewpagerAdapter;
    private TextView tvScreenTitle;

    public OrderHistoryTabsFragment() {
        // Required empty public constructor
    }

    public static OrderHistoryTabsFragment getInstance() {
        OrderHistoryTabsFragment fragment = new OrderHistoryTabsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpViewPager();
        llBackArrow.setOnClickListener(view17 -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        ProgressBar pbLoading = view.findViewById(R.id.pbLoading);
        LottieAnimationView lodingView = view.findViewById(R.id.lodingView);
        // Tints every layer of the loading animation, matched by the "**" key path, with the
        // restaurant primary color.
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

        tvUserName = view.findViewById(R.id.tvUserName);
        ivBackArrow = view.findViewById(R.id.ivBackArrow);
        llBackArrow = view.findViewById(R.id.llBackArrow);
        tvScreenTitle = view.findViewById(R.id.tvScreenTitle);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);


        tvScreenTitle.setVisibility(View.VISIBLE);
        tvScreenTitle.setText("Order History");

        // Each page loads its own data, so this screen's loading indicators are hidden straight
        // away.
        pbLoading.setVisibility(View.GONE);
        lodingView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    private void setUpViewPager() {
        // Pages are added in the same order as tabTitles, so page i lines up with title i and icon
        // i.
        viewpagerAdapter = new ViewpagerAdapter(getChildFragmentManager(), 1);

        viewpagerAdapter.addFragment(OrderHistoryUpcomingFragment.getInstance("upcoming"), tabTitles[0]);
        viewpagerAdapter.addFragment(OrderHistoryPreviousFragment.getInstance("previous"), tabTitles[1]);
        viewPager.setAdapter(viewpagerAdapter);
        // setupWithViewPager creates the tabs from the adapter's pages, so setTabIcons must run
        // after it to find them.
        tabLayout.setupWithViewPager(viewPager);
        setTabIcons();
    }

    /**
     * Gives each tab an item_tab_with_icon view with its title and icon. The tab strip is the
     * TabLayout's first child, and its i-th child is the view that holds tab i.
     */
    private void setTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_with_icon, null);
            TextView tvTabTitle = view.findViewById(R.id.tvTabTitle);
            ImageView ivTabLogo = view.findViewById(R.id.ivTabLogo);
            tvTabTitle.setText(tabTitles[i]);
            ivTabLogo.setImageResource(tabIcons[i]);
            tab.setCustomView(view);
            // Let each tab size itself to its custom view
            LinearLayout linearLayoutTab = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
            LinearLayout.LayoutParams linearlayoutParams = (LinearLayout.LayoutParams) linearLayoutTab.getLayoutParams();
            linearlayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            linearLayoutTab.setLayoutParams(linearlayoutParams);
        }
    }
}
