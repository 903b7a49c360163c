/*
 * Second sign-up step, where the partner picks a paid option, labelled with the currency symbol
 * and 150, or a free one. Tapping either row checks its button and unchecks the other. Next
 * requires one to be checked, writes "paid" or "free" to MyApp.becomePartner.payment and opens
 * TransportActivity with destination "companydetail". updateView restores the choice from the
 * model when the view is recreated.
 */
package com.alrovik.fragment.becompartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.base.BaseFragment;
import com.alrovik.models.BecomePartner;
import com.alrovik.utils.ToastUtils;

public class RecevingOrderFragment extends BaseFragment {

    private Button btnback, btnNext;
    private RadioButton rb_Purchase, rb_Free;
    private LinearLayout ll_Purchase, ll_Download;


    public static RecevingOrderFragment getInstance() {
        return new RecevingOrderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receive_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListner();
        updateView();
    }

    private void updateView() {
        // Only "paid" selects the purchase option; any other non-null value, including "free",
        // selects the free one.
        if (MyApp.becomePartner != null && MyApp.becomePartner.payment != null) {
            if (MyApp.becomePartner.payment.equals("paid")) {
                rb_Purchase.setChecked(true);
            } else {
                rb_Free.setChecked(true);
            }
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        ll_Purchase = (LinearLayout) view.findViewById(R.id.llPurchaseOrder);
        ll_Download = (LinearLayout) view.findViewById(R.id.llDownloadApp);
        rb_Purchase = (RadioButton) view.findViewById(R.id.rbPurchase);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnback = (Button) view.findViewById(R.id.btnBack);
        rb_Free = (RadioButton) view.findViewById(R.id.rbFree);
        // The label is built from the app's currency symbol; for example, "£" gives "£150".
        rb_Purchase.setText(myApp.getCurrencySymbol()+"150");
    }

    private void setListner() {
        // Each row sets both buttons explicitly, so after a row tap exactly one is checked.
        ll_Purchase.setOnClickListener(v -> {
            rb_Purchase.setChecked(true);
            rb_Free.setChecked(false);
        });
        ll_Download.setOnClickListener(v -> {
            rb_Purchase.setChecked(false);
            rb_Free.setChecked(true);
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    new Thread(() -> goNext()).start();
                }else{
                    ToastUtils.makeToast(getActivity(),"Please select a option");
                }
            }

            // Declared inside the anonymous listener and run on a new thread from onClick. A
            // checked purchase option maps to "paid"; otherwise the value is "free", which isValid
            // guarantees means rb_Free is checked.
            private void goNext() {
                if (MyApp.becomePartner == null) {
                    MyApp.becomePartner = new BecomePartner();
                }
                if (rb_Purchase.isChecked()) {
                    MyApp.becomePartner.payment = "paid";
                } else {
                    MyApp.becomePartner.payment = "free";
                }
                startActivity(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "companydetail")
                        .putExtra("name", "Become a Partner"));
            }
        });
        btnback.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });
    }

    /**
     * Returns true when either option is checked and false only before any choice, in which case
     * onClick shows a toast.
     */
    private boolean isValid() {
        if(rb_Purchase.isChecked()){
            return true;
        }else if (rb_Free.isChecked()){
            return true;
        }else{
            return false;
        }
    }

}
