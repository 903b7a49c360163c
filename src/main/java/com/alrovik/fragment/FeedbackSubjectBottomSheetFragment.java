/*
 * Shows a bottom sheet of seven radio options for a feedback subject, preselects the option
 * matching a subject passed through getInstance, and on confirm reports the chosen option's label
 * text to the listener before closing. onCreateView reads the arguments. onViewCreated then binds
 * the views, applies the preselection and wires the button, in that order, because updateView and
 * the click handler both need the radio buttons that initViews binds. The caller sets the listener
 * with setDialogDismissListener; without one, the choice is not passed anywhere.
 */
package com.alrovik.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alrovik.R;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.utils.ToastUtils;

public class FeedbackSubjectBottomSheetFragment extends BottomSheetDialogFragment {

    private Button btnConfirm;
    private RadioGroup rbGroup;
    private RadioButton rbCrashed, rbNotWorking, rbDataInaccurate, rbSlow, rbPayment, rbSuggestions, rbOther;
    private DialogDismissListener dialogDismissListener;
    /**
     * Label text of the option that is checked at confirm time; this is the value handed to the
     * listener.
     */
    private String subject;
    /**
     * Subject to preselect, read from the arguments; null means no option starts checked.
     */
    private String selectedSubject;

    public FeedbackSubjectBottomSheetFragment() {
    }


    /**
     * The subject goes into the arguments bundle under "selected_subject", so it is still there
     * when the framework recreates the fragment.
     */
    public static FeedbackSubjectBottomSheetFragment getInstance(String selectedSubject){
        Bundle bundle = new Bundle();
        FeedbackSubjectBottomSheetFragment fragmentFeedbackSubjectBottomSheet = new FeedbackSubjectBottomSheetFragment();
        bundle.putString("selected_subject", selectedSubject);
        fragmentFeedbackSubjectBottomSheet.setArguments(bundle);
        return fragmentFeedbackSubjectBottomSheet;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public int getTheme() {
        // Uses the app's bottom sheet style only above API 21 (Lollipop); on 21 and below the
        // default dialog theme applies.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            return R.style.BottomSheetDialogTheme;
        else
            return super.getTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments()!=null) {
            selectedSubject = getArguments().getString("selected_subject");
        }
        return inflater.inflate(R.layout.fragment_feedback_subject, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateView();
        setListners();
    }

    private void updateView() {
        if(selectedSubject != null) {
            // Compares against each button's visible label, ignoring case, so a subject that
            // differs only in letter case still matches; a non-null subject that matches none of
            // the six labels checks the Other option instead.
            if (selectedSubject.equalsIgnoreCase(rbCrashed.getText().toString()))
                rbCrashed.setChecked(true);
            else if (selectedSubject.equalsIgnoreCase(rbNotWorking.getText().toString()))
                rbNotWorking.setChecked(true);
            else if (selectedSubject.equalsIgnoreCase(rbDataInaccurate.getText().toString()))
                rbDataInaccurate.setChecked(true);
            else if (selectedSubject.equalsIgnoreCase(rbSlow.getText().toString()))
                rbSlow.setChecked(true);
            else if (selectedSubject.equalsIgnoreCase(rbPayment.getText().toString()))
                rbPayment.setChecked(true);
            else if (selectedSubject.equalsIgnoreCase(rbSuggestions.getText().toString()))
                rbSuggestions.setChecked(true);
            else
                rbOther.setChecked(true);
        }
    }

    private void setListners() {
        btnConfirm.setOnClickListener(view -> {
            // Refuses to confirm while nothing is checked, showing a toast and keeping the sheet
            // open.
            if(!rbCrashed.isChecked() && !rbNotWorking.isChecked() && !rbDataInaccurate.isChecked() && !rbSlow.isChecked() && !rbPayment.isChecked() && !rbSuggestions.isChecked() && !rbOther.isChecked()){
                ToastUtils.makeToast(getActivity(), "Please Select one option");
                return;
            }
            // Checks the buttons in a fixed order and takes the first checked one; the final else
            // can only mean Other, because the guard above ruled out the all-unchecked case.
            if(rbCrashed.isChecked())
                subject = rbCrashed.getText().toString();
            else if(rbNotWorking.isChecked())
                subject = rbNotWorking.getText().toString();
            else if(rbDataInaccurate.isChecked())
                subject = rbDataInaccurate.getText().toString();
            else if(rbSlow.isChecked())
                subject = rbSlow.getText().toString();
            else if(rbPayment.isChecked())
                subject = rbPayment.getText().toString();
            else if(rbSuggestions.isChecked())
                subject = rbSuggestions.getText().toString();
            else
                subject = rbOther.getText().toString();
            if(dialogDismissListener != null)
                dialogDismissListener.onDialogDismiss(subject);
            // The sheet closes only on a valid choice; the early return above keeps it open
            // otherwise.
            dismiss();
        });
    }

    private void initViews(View view) {
        rbCrashed = view.findViewById(R.id.rb1);
        rbNotWorking = view.findViewById(R.id.rb2);
        rbDataInaccurate = view.findViewById(R.id.rb3);
        rbSlow = view.findViewById(R.id.rb4);
        rbPayment = view.findViewById(R.id.rb5);
        rbSuggestions = view.findViewById(R.id.rb6);
        rbOther = view.findViewById(R.id.rbOther);

        btnConfirm = view.findViewById(R.id.btnConfirm);
        rbGroup = view.findViewById(R.id.rbSubjects);
    }
}
