/*
 * Bottom sheet that lets the user pick a number of locations from 1 to 5, or "5+" through a
 * checkbox, and writes the choice to MyApp.becomePartner.no_of_location. initViews restores any
 * earlier choice from the shared model, and the button listeners keep the count and the checkbox
 * consistent. Confirming passes the stored string to the optional DialogDismissListener and then
 * dismisses the sheet.
 */
package com.alrovik.fragment.becompartner;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.BecomePartner;

public class NumberOfLocationBottomSheetFragment extends BottomSheetDialogFragment {
    private ImageView iv_Increase, iv_Decrease;
    private CheckBox cb_Location;
    private TextView tv_LocationCount;
    private Button btnConfirm;
    private String countdata;
    /**
     * Current numeric choice, kept between 1 and 5 by the buttons; a checked box is kept paired
     * with a count of 5.
     */
    private int count = 1;
    private DialogDismissListener dialogDismissListener;

    public static NumberOfLocationBottomSheetFragment getInstance() {
        NumberOfLocationBottomSheetFragment fragment = new NumberOfLocationBottomSheetFragment();
        return fragment;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public int getTheme() {
        // Above API 21 the custom bottom-sheet style is used; at 21 or below the default theme
        // applies.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        }
        return super.getTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locationcount_bottomsheet, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the restored count must be set before setListners attaches handlers that use
        // them; restoring first also means setChecked in initViews does not fire the change
        // listener.
        initViews(view);
        setListners();
    }

    private void setListners() {
        iv_Increase.setOnClickListener(v -> {
            if (count < 5) {
                count++;
                tv_LocationCount.setText("" + count);
            }
        });
        iv_Decrease.setOnClickListener(v -> {
            // Stepping down from a checked 5+ gives 4 and clears the box, so the count never drops
            // below 5 while 5+ is selected.
            if (count == 5 && cb_Location.isChecked()) {
                count--;
                tv_LocationCount.setText("" + count);
                cb_Location.setChecked(false);
            } else if (count > 1) {

                count--;
                tv_LocationCount.setText("" + count);
            }
        });

        cb_Location.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecking leaves count at 5; only checking changes it.
            if (cb_Location.isChecked()) {
                count = 5;
                tv_LocationCount.setText("5");
            }
        });

        btnConfirm.setOnClickListener(v -> {
            if (MyApp.becomePartner == null) {
                MyApp.becomePartner = new BecomePartner();
            }
            // The checkbox takes precedence over count, so the stored value is either "5+" or the
            // count as a decimal string, e.g. "3".
            if (cb_Location.isChecked()) {
                MyApp.becomePartner.no_of_location = "5+";
            } else {
                MyApp.becomePartner.no_of_location = String.valueOf(count);
            }
            if (dialogDismissListener != null) {
                dialogDismissListener.onDialogDismiss(MyApp.becomePartner.no_of_location);
            }
            dismiss();
        });
    }

    private void initViews(View view) {
        iv_Increase = view.findViewById(R.id.ivIncrease);
        iv_Decrease = view.findViewById(R.id.ivDecrease);
        cb_Location = view.findViewById(R.id.cbLocation);
        tv_LocationCount = view.findViewById(R.id.tvLocation);
        btnConfirm = view.findViewById(R.id.btnConfirm);

        if (MyApp.becomePartner != null) {
            if (MyApp.becomePartner.no_of_location != null) {
                // Any stored value other than "5+" must be a decimal integer, since
                // Integer.parseInt throws otherwise.
                if (MyApp.becomePartner.no_of_location.equals("5+")) {
                    cb_Location.setChecked(true);
                    count = 5;
                    tv_LocationCount.setText("5");
                } else {
                    tv_LocationCount.setText(MyApp.becomePartner.no_of_location);
                    count = Integer.parseInt(MyApp.becomePartner.no_of_location);
                }
            }
        }
    }
}
