/*
 * Shows the summary step of a partner sign-up flow. It inflates its layout, wires a back and a
 * next button, and then fills two text views from the payment choice held in the app-wide
 * MyApp.becomePartner object. Listeners are set before the texts are updated, and both steps use
 * the view fields assigned in initViews.
 */
package com.alrovik.fragment.becompartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.base.BaseFragment;
import com.alrovik.models.BecomePartner;

public class SummeryFragment extends BaseFragment {

    private Button btnNext, btnBack;
    private TextView tvPayTitle, tvPayOrFree;

    public SummeryFragment() {
    }

    public static SummeryFragment getInstance() {
        return new SummeryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_summery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListner();

        updateView();
    }

    private void setListner() {

        // Creates an empty shared BecomePartner when none exists yet, so that the later steps have
        // an object to fill in.
        if (MyApp.becomePartner == null) {
            MyApp.becomePartner = new BecomePartner();
        }

        btnBack.setOnClickListener(view ->
                getActivity().onBackPressed());

        // Next opens TransportActivity and passes a destination key and a display name as intent
        // extras.
        btnNext.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "restaurant_agreement")
                        .putExtra("name", "Become a Partner")));
    }

    private void updateView() {
        // Nothing changes when no payment is set. Any value other than "free", compared in any
        // letter case, shows the fixed device fee of 150 after the currency symbol.
        if (MyApp.becomePartner != null && MyApp.becomePartner.payment != null) {
            if (MyApp.becomePartner.payment.equalsIgnoreCase("free")) {
                tvPayTitle.setText("Get our app");
                tvPayOrFree.setText("Free");
            } else {
                tvPayTitle.setText("Device fee");
                tvPayOrFree.setText(myApp.getCurrencySymbol() + "150");
            }
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        btnNext = view.findViewById(R.id.btnNext);
        btnBack = view.findViewById(R.id.btnBack);
        tvPayTitle = view.findViewById(R.id.tvPayTitle);
        tvPayOrFree = view.findViewById(R.id.tvPayOrFree);
    }
}
