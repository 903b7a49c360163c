/*
 * Collects free-text delivery instructions in a bottom sheet, prefilled from the instructions
 * argument. Pressing Submit returns the typed text through the dismiss listener, and the sheet
 * closes whether or not a listener is set.
 */
package com.alrovik.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alrovik.R;
import com.alrovik.interfaces.DialogDismissListener;

public class DeliveryInstructionsBottomsheetFragment extends BottomSheetDialogFragment {

    private Button btnSubmit;
    private DialogDismissListener dialogDismissListener;
    private EditText etInstructions;

    public static DeliveryInstructionsBottomsheetFragment getInstance(String instruction){
        DeliveryInstructionsBottomsheetFragment bottomSheetFragment = new DeliveryInstructionsBottomsheetFragment();
        Bundle args = new Bundle();
        args.putString("instructions",instruction);
        bottomSheetFragment.setArguments(args);
        return bottomSheetFragment;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * Uses the custom bottom sheet theme only above API 21 (LOLLIPOP); API 21 and below keep the
     * default theme.
     */
    @Override
    public int getTheme() {
        int theme;
        int version = Build.VERSION.SDK_INT;
        if (version > Build.VERSION_CODES.LOLLIPOP){
            theme = R.style.BottomSheetDialogTheme;
        } else{
            theme = super.getTheme();
        }
        return theme;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery_instruction,container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews must run first, because setListners uses the button it finds.
        setListners();
    }

    private void setListners() {
        btnSubmit.setOnClickListener(view -> {
            if (dialogDismissListener != null){
                // The text is passed as a String, including an empty one; blank input is not
                // filtered out.
                dialogDismissListener.onDialogDismiss(etInstructions.getText().toString());
            }
            dismiss();
        });
    }

    private void initViews(View view) {
        etInstructions = (EditText) view.findViewById(R.id.etInstructions);
        btnSubmit =(Button) view.findViewById(R.id.btnSubmit);
        // Prefilling with the value passed to getInstance lets the user edit earlier instructions
        // instead of retyping them.
        if (getArguments() != null) {
            etInstructions.setText(getArguments().getString("instructions"));
        }
    }
}
