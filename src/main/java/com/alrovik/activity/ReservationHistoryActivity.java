/*
 * Shows the user's reservations in two swipeable tabs, Upcoming and Previous, each backed by its
 * own fragment in a ViewPager linked to a TabLayout. After the tabs are created, each gets a
 * custom view with a title and an icon taken by index from two parallel arrays. The back arrow and
 * the system back both go through onBackPressed.
 */
package com.alrovik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.alrovik.R;
import com.alrovik.adapters.ViewpagerAdapter;
import com.alrovik.base.BaseActivity;
import com.alrovik.fragment.ReservationsPreviousFragment;
import com.alrovik.fragment.ReservationsUpcomingFragment;

public class ReservationHistoryActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager vpReservations;
    private ViewpagerAdapter viewpagerAdapter;
    private AppBarLayout appBarLayout;
    /**
     * Parallel to tabIcons and to the order of the fragments added in initTabs; setTabIcons reads
     * both arrays by tab index, so all three must keep the same length and order.
     */
    public String[] tabTitles = {"Upcoming", "Previous"};
    public int[] tabIcons = {R.drawable.tab_icon_upcoming, R.drawable.tab_icon_previous};
    private LinearLayout llBackArrow;
    private ImageView ivBack;
    private TextView tvScreenTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_history);
        initViews();
        updateUserName();
        setListeners();
        initTabs();
        tvScreenTitle.setText("Reservation History");
        tvScreenTitle.setVisibility(View.VISIBLE);
    }


    @Override
    protected void initViews() {
        super.initViews();
        tvUserName = findViewById(R.id.tvUserName);
        appBarLayout = findViewById(R.id.appbarLayout);
        tabLayout = findViewById(R.id.tabLayout);
        vpReservations = findViewById(R.id.vpReservations);
        ivBack = findViewById(R.id.ivBackArrow);
        llBackArrow = findViewById(R.id.llBackArrow);
        tvScreenTitle = findViewById(R.id.tvScreenTitle);
    }

    private void setListeners() {
        llBackArrow.setOnClickListener(view -> onBackPressed());
    }

    private void initTabs() {

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the other
        // page stops at STARTED.
        viewpagerAdapter = new ViewpagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewpagerAdapter.addFragment(ReservationsUpcomingFragment.getInstance("upcoming"), "Upcoming");
        viewpagerAdapter.addFragment(ReservationsPreviousFragment.getInstance("previous"), "Previous");
        vpReservations.setAdapter(viewpagerAdapter);
        // setupWithViewPager builds the tabs from the adapter, so setTabIcons must run after it or
        // there would be no tabs to decorate.
        tabLayout.setupWithViewPager(vpReservations);
        setTabIcons();


    }

    private void setTabIcons() {
        // Besides setting the custom view, each tab's container in the tab strip (child 0 of the
        // TabLayout) is set to WRAP_CONTENT width, so each tab takes only the width of its
        // content.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(this).inflate(R.layout.item_tab_with_icon, null);
            TextView tabTextView = view.findViewById(R.id.tvTabTitle);
            ImageView tabImageView = view.findViewById(R.id.ivTabLogo);
            tabTextView.setText(tabTitles[i]);
            tabImageView.setImageResource(tabIcons[i]);
            tab.setCustomView(view);
            LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
            LinearLayout tabContainer = (LinearLayout) tabStrip.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabContainer.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            tabContainer.setLayoutParams(params);
        }
    }

    /**
     * When this activity is the only one in its task, back finishes it and opens MainActivity, so
     * the user does not leave the app from here.
     */
    @Override
    public void onBackPressed() {
        if (!isTaskRoot()) {
            super.onBackPressed();
        } else {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
