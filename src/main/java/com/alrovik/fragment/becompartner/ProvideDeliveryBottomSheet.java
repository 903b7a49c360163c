/*
 * Bottom sheet offering three delivery options as radio buttons. Confirm stores the checked
 * button's label text in MyApp.becomePartner.deliver, passes that text to the dismiss listener and
 * closes the sheet; with nothing checked it shows a toast and stays open. On creation the sheet
 * rechecks whichever button's label equals the stored value.
 */
package com.alrovik.fragment.becompartner;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.BecomePartner;
import com.alrovik.utils.ToastUtils;

public class ProvideDeliveryBottomSheet extends BottomSheetDialogFragment {


    private RadioButton rbDeliveryCollection,rbDelivery,rbCollection;
    private DialogDismissListener dialogDismissListener;
    private Button btnConfirm;
    private RadioGroup rbRadio;

    public static ProvideDeliveryBottomSheet getInstance() {
        return new ProvideDeliveryBottomSheet();
    }

    /**
     * Must be set for the caller to learn of a choice; confirm skips the callback when it is null.
     */
    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public int getTheme() {
        // Above API level 21 the sheet uses the app's bottom-sheet style; older versions keep the
        // default theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        }
        return super.getTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_providedeliver, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListners();
    }


    private void setListners() {

        btnConfirm.setOnClickListener(v -> {
            // Confirm proceeds when any one of the three buttons is checked.
            if(rbDeliveryCollection.isChecked() || rbDelivery.isChecked() || rbCollection.isChecked()){
                btnConfirm.setClickable(true);
                if (MyApp.becomePartner == null) {
                    MyApp.becomePartner = new BecomePartner();
                }
                // The stored value is the visible label, not a code, so it changes with the layout
                // text and is matched back by text in initViews.
                if(rbDeliveryCollection.isChecked()){
                    MyApp.becomePartner.deliver = rbDeliveryCollection.getText().toString();
                }else if(rbDelivery.isChecked()){
                    MyApp.becomePartner.deliver = rbDelivery.getText().toString();
                }else{
                    MyApp.becomePartner.deliver = rbCollection.getText().toString();
                }
                if (this.dialogDismissListener != null) {
                    // The model is updated before the listener runs, so the caller can read
                    // deliver from the model.
                    this.dialogDismissListener.onDialogDismiss(MyApp.becomePartner.deliver);
                }
                dismiss();
            }else{
                ToastUtils.makeToast(getActivity(),"Please Select one option");
            }
        });

    }

    private void initViews(View view) {

        rbDeliveryCollection = (RadioButton) view.findViewById(R.id.rbDeliveryCollection);
        rbDelivery = (RadioButton) view.findViewById(R.id.rbDelivery);
        rbCollection = (RadioButton) view.findViewById(R.id.rbCollection);
        rbRadio = (RadioGroup) view.findViewById(R.id.rbDeliveries);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        // A stored value that matches none of the labels leaves all buttons unchecked.
        if (MyApp.becomePartner != null && MyApp.becomePartner.deliver != null) {
            if (MyApp.becomePartner.deliver.equals(rbDeliveryCollection.getText().toString())) {
                rbDeliveryCollection.setChecked(true);
            } else if (MyApp.becomePartner.deliver.equals(rbDelivery.getText().toString())) {
                rbDelivery.setChecked(true);
            }else if (MyApp.becomePartner.deliver.equals(rbCollection.getText().toString())) {
                rbCollection.setChecked(true);
            }
        }
    }
}
