/*
 * Shows a notifications screen with Push, SMS and E-mail tabs, each a child fragment in a
 * ViewPager linked to a TabLayout. initViews sets the title, wires the back arrow to the
 * activity's back handling, and prepares a hidden Lottie loading view tinted with the restaurant
 * primary color; onViewCreated then builds the pager.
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

public class NotificationFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LottieAnimationView lodingView;

    /**
     * Attaches an empty argument Bundle; this class reads no arguments.
     */
    public static NotificationFragment getInstance() {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViewPager();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tvUserName = view.findViewById(R.id.tvUserName);
        ImageView ivBackAr = view.findViewById(R.id.ivBackArrow);
        LinearLayout llBackArrow = view.findViewById(R.id.llBackArrow);
        TextView tvScreenTitle = view.findViewById(R.id.tvScreenTitle);
        tvScreenTitle.setVisibility(View.VISIBLE);
        tvScreenTitle.setText("Notifications");
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        ivBackAr.setVisibility(View.VISIBLE);
        lodingView = view.findViewById(R.id.lodingView);
        // Starts hidden; nothing in this class makes it visible.
        lodingView.setVisibility(View.GONE);

        // The "**" key path matches every layer, so the color filter tints the whole animation in
        // the restaurant primary color on each frame.
        lodingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                });

        // Ignored when the fragment is no longer attached to an activity.
        llBackArrow.setOnClickListener(view1 -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    private void setUpViewPager() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab's fragment is resumed,
        // and the others stay started. Child fragments are added in the order Push, SMS and
        // E-mail.
        ViewpagerAdapter adapter = new ViewpagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.addFragment(PushNotificationFragment.getInstance(), "Push");
        adapter.addFragment(SmsNotificationFragment.getInstance(), "SMS");
        adapter.addFragment(EmailNotificationFragment.getInstance(), "E-mail");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

    }
}
