/*
 * Shows a swipeable pager of six partner-benefit slides with a dots indicator, and a button that
 * opens the partner details screen. onViewCreated first wires up the adapter, the indicator and
 * the button. It then fills the list the adapter was built on and notifies the adapter, so the
 * pages and dots appear only after that notify. The view fields must already be bound by
 * initViews, because the wiring uses them directly.
 */
package com.alrovik.fragment.becompartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.make.dots.dotsindicator.DotsIndicator;
import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.ViewPagerAdepter;
import com.alrovik.base.BaseFragment;
import com.alrovik.models.PostcodeViewPager;

import java.util.ArrayList;

public class BecomePartnerFragment extends BaseFragment {

    private DotsIndicator dotsIndicator;
    private ViewPager viewPager;
    /**
     * Backing list for the pager. The adapter is given this same reference, so slides added later
     * reach it once notifyDataSetChanged is called.
     */
    private ArrayList<PostcodeViewPager> partnerarraylist = new ArrayList<>();
    private ViewPagerAdepter viewPagerAdepter;
    private Button btnCntinue;

    public static BecomePartnerFragment getInstance() {
        return new BecomePartnerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_become_partner, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: the adapter is created over the still empty list, and setViews then
        // adds the slides and notifies the adapter.
        setUpListners();
        setViews();
    }

    private void setUpListners() {
        viewPagerAdepter = new ViewPagerAdepter(getActivity(), partnerarraylist);
        // Registering the indicator as a data set observer lets the dots follow the adapter's page
        // count when setViews notifies it.
        viewPagerAdepter.registerDataSetObserver(dotsIndicator.getDataSetObserver());
        viewPager.setAdapter(viewPagerAdepter);
        dotsIndicator.setViewPager(viewPager);
        btnCntinue.setOnClickListener(view -> {
            // Opens TransportActivity with the destination key and the screen title as string
            // extras.
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "partnerdetail")
                    .putExtra("name", "Become a Partner"));
        });
    }

    private void setViews() {
        PostcodeViewPager view1 = new PostcodeViewPager();
        view1.image = R.drawable.partner_icon1;
        view1.title = "Get a free website";
        partnerarraylist.add(view1);

        PostcodeViewPager view2 = new PostcodeViewPager();
        view2.image = R.drawable.appicon;
        view2.title = "Get a free app";
        partnerarraylist.add(view2);

        PostcodeViewPager view3 = new PostcodeViewPager();
        view3.image = R.drawable.marketing_icon;
        view3.title = "Free marketing";
        partnerarraylist.add(view3);

        PostcodeViewPager view4 = new PostcodeViewPager();
        view4.image = R.drawable.partner_icon4;
        view4.title = "Free listing on AlroVik";
        partnerarraylist.add(view4);

        PostcodeViewPager view5 = new PostcodeViewPager();
        view5.image = R.drawable.partner_icon5;
        view5.title = "No rental. No contract. \nNo commitment";
        partnerarraylist.add(view5);

        PostcodeViewPager view6 = new PostcodeViewPager();
        view6.image = R.drawable.partner_icon6;
        view6.title = "Epos system";
        partnerarraylist.add(view6);

        // Without this notify, neither the pager nor the registered dots indicator would pick up
        // the six slides added above.
        viewPagerAdepter.notifyDataSetChanged();

    }

    @Override
    protected void initViews(View baseView) {
        super.initViews(baseView);
        viewPager = baseView.findViewById(R.id.viewPager);
        dotsIndicator = baseView.findViewById(R.id.dotsIndicator);
        btnCntinue = baseView.findViewById(R.id.btnContinue);

    }
}
