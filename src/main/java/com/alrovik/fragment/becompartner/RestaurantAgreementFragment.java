/*
 * Final agreement step: Next opens TransportActivity with destination "thankyou" only when the
 * agreement box is checked. Otherwise it recolours the box red with white text and stays on the
 * screen.
 */
package com.alrovik.fragment.becompartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;

public class RestaurantAgreementFragment extends BaseFragment {

    private Button btnBack, btnNext;
    private CheckBox cbAgree;
    private ArrayList<ArrayList<File>> files;


    public static RestaurantAgreementFragment getInstance() {
        return new RestaurantAgreementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restraunt_agreement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListners();
    }

    private void setListners() {
        btnNext.setOnClickListener(v -> {
            // highlight the agreement box when it has not been accepted
            if (!cbAgree.isChecked()) {
                // The highlight is not reverted when the box is later checked; it stays until the
                // view is recreated.
                cbAgree.setBackgroundColor(getResources().getColor(R.color.red));
                cbAgree.setTextColor(getResources().getColor(R.color.white));
            } else {
                startActivity(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "thankyou")
                        .putExtra("name", "Become a Partner"));
            }
        });

        btnBack.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });
        // Only the checked case is handled; unchecking leaves the button's clickable state as it
        // was, and Next still depends on the box itself.
        cbAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (cbAgree.isChecked()) {
                btnNext.setClickable(true);
            }
        });
    }


    /**
     * Binds the three views the listeners use; they must be set before setListners runs from
     * onViewCreated.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        cbAgree = (CheckBox) view.findViewById(R.id.cbAgreed);
    }


}
