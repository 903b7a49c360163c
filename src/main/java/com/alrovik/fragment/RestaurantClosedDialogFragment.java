/*
 * Shows a dialog telling the user that the restaurant is closed, using the text passed in the
 * "message" argument, or the layout's own text when that argument is null or empty. Tapping the OK
 * button dismisses the dialog and then calls the optional dismiss listener with null. The listener
 * is not kept in the arguments, so the caller sets it after creating the instance and it is lost
 * if the fragment is recreated.
 */
package com.alrovik.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alrovik.R;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;

public class RestaurantClosedDialogFragment extends DialogFragment {

    private TextView tvInfo, tvConfirm;
    private String closedInfoText;

    private DialogDismissListener dialogDismissListener;

    public RestaurantClosedDialogFragment() {
    }

    /**
     * Stores the text under "message", which onCreateView reads back.
     */
    public static RestaurantClosedDialogFragment getInstance(String closeInfoText) {
        RestaurantClosedDialogFragment RestaurantClosedDialogFragment = new RestaurantClosedDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", closeInfoText);
        RestaurantClosedDialogFragment.setArguments(bundle);
        return RestaurantClosedDialogFragment;
    }

    /**
     * Optional; with no listener set, the OK button only dismisses the dialog.
     */
    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            closedInfoText = getArguments().getString("message");
        }

        View pickupAddressView = inflater.inflate(R.layout.dialog_restaurant_closed, container, false);

        // Clears the window background so the layout's own background replaces the default dialog
        // frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return pickupAddressView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run before setListners, which uses both TextViews.
        initView(view);
        setListners();
    }

    private void setListners() {
        if (!Validators.isNullOrEmpty(closedInfoText)) {
            tvInfo.setText(closedInfoText);
        }
        // Dismisses first, then notifies the listener with null, since the dialog has no result to
        // return.
        tvConfirm.setOnClickListener(view -> {
            dismiss();
            if (dialogDismissListener != null) {
                dialogDismissListener.onDialogDismiss(null);
            }
        });
    }

    private void initView(View view) {
        tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        tvConfirm = (TextView) view.findViewById(R.id.tvOkey);
    }
}
