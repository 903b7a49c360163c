/*
 * Bottom sheet that lets the user pick one company type from five radio buttons and stores the
 * choice in the shared MyApp.becomePartner. When the view is created, initViews binds the buttons
 * and checks the one whose label equals the stored company_type. Confirm then requires a checked
 * button, writes that button's label back, reports it to the optional DialogDismissListener and
 * dismisses the sheet.
 */
package com.alrovik.fragment.becompartner;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.BecomePartner;
import com.alrovik.utils.ToastUtils;

public class CompanyTypeBottomSheet extends BottomSheetDialogFragment {

    /**
     * Optional callback that receives the chosen label on Confirm; if it is left null, the choice
     * is only stored.
     */
    private DialogDismissListener dialogDismissListener;
    private RadioButton rbLimited, rbTrader, rbPartnerShip, rbNotRegistered, rbOther;
    private Button btnConfirm;

    public static CompanyTypeBottomSheet getInstance() {
        return new CompanyTypeBottomSheet();
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }


    @Override
    public int getTheme() {
        // Above API 21 the custom bottom sheet style is used; on API 21 and lower the superclass's
        // default theme applies.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        }
        else {
            return super.getTheme();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        setListners();
    }

    private void setListners() {

        btnConfirm.setOnClickListener(view -> {
            // With no button checked, the sheet stays open and only shows a toast.
            if (!rbLimited.isChecked() && !rbTrader.isChecked() && !rbPartnerShip.isChecked() && !rbNotRegistered.isChecked() && !rbOther.isChecked()) {
                ToastUtils.makeToast(getActivity(), "Please Select one option");
            } else {
                // Creates the shared partner data if it does not exist yet, so the type has
                // somewhere to be stored.
                if(MyApp.becomePartner==null){
                    MyApp.becomePartner=new BecomePartner();
                }

                // The button's visible label is what gets stored. If more than one button reports
                // checked, the earliest in this chain wins.
                if (rbLimited.isChecked()) {
                    MyApp.becomePartner.company_type = rbLimited.getText().toString();
                } else if (rbTrader.isChecked()) {
                    MyApp.becomePartner.company_type = rbTrader.getText().toString();
                } else if (rbPartnerShip.isChecked()) {
                    MyApp.becomePartner.company_type = rbPartnerShip.getText().toString();
                } else if (rbNotRegistered.isChecked()) {
                    MyApp.becomePartner.company_type = rbNotRegistered.getText().toString();
                } else {
                    MyApp.becomePartner.company_type = rbOther.getText().toString();
                }

                // The listener is called before dismiss, with the same string that was just
                // stored.
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss(MyApp.becomePartner.company_type);
                }

                dismiss();
            }
        });
    }

    private void initViews(View view) {
        rbLimited = view.findViewById(R.id.rbLimited);
        rbTrader = view.findViewById(R.id.rbSoleTrader);
        rbPartnerShip = view.findViewById(R.id.rbPartnership);
        rbNotRegistered= view.findViewById(R.id.rbNotRegistered);
        rbOther= view.findViewById(R.id.rbOther);
        btnConfirm = view.findViewById(R.id.btnConfirm);

        // Reselects the stored type by comparing it with each label in turn. A stored value that
        // matches none of the first four labels checks Other, so a renamed label would show as
        // Other.
        if(MyApp.becomePartner!=null && MyApp.becomePartner.company_type!=null){
            if(MyApp.becomePartner.company_type.equals(rbLimited.getText().toString())){
                rbLimited.setChecked(true);
            }else if(MyApp.becomePartner.company_type.equals(rbTrader.getText().toString())){
                rbTrader.setChecked(true);
            }else if(MyApp.becomePartner.company_type.equals(rbPartnerShip.getText().toString())){
                rbPartnerShip.setChecked(true);
            }else if(MyApp.becomePartner.company_type.equals(rbNotRegistered.getText().toString())){
                rbNotRegistered.setChecked(true);
            }else{
                rbOther.setChecked(true);
            }
        }
    }
}
