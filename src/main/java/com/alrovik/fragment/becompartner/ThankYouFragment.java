/*
 * Shows the final thank-you screen of the partner flow, whose single button returns the user to
 * MainActivity.
 */
package com.alrovik.fragment.becompartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.alrovik.R;
import com.alrovik.activity.MainActivity;
import com.alrovik.base.BaseFragment;

public class ThankYouFragment extends BaseFragment {

    private Button btnHome;

    public ThankYouFragment() {
    }

    public static ThankYouFragment getInstance() {
        return new ThankYouFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_thankyou, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListners();
    }

    private void setListners() {
        // The three flags together clear the existing task and start MainActivity at the root of a
        // new one. Pressing back from the home screen therefore does not lead back into the
        // sign-up screens.
        btnHome.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK)));
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        btnHome = view.findViewById(R.id.btnHomepage);
    }
}
