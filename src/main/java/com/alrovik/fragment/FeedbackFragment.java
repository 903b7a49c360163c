/*
 * Feedback form: the user picks a subject from a bottom sheet, types a custom subject when "other"
 * is chosen, writes a message of up to 300 characters and sends it. The chosen subject comes back
 * through getSubject, which decides whether the custom-subject field is shown and what
 * etFeedbackSubject holds; that field, not the label, is what gets posted. Send runs isValid on
 * the UI thread and then sendFeedback on a worker thread. sendFeedback posts customer_id, subject
 * and message to the feedback endpoint, and on success returns RESULT_OK with a message to the
 * host activity and closes the screen.
 */
package com.alrovik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.alrovik.R;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.ToastUtils;

import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment {

    private TextView tvSubject, tvWordcounter, tvSend;
    private EditText etFeedbackSubject, etFeedback;
    private Button btnSend;
    private RelativeLayout rlTextview, rlEditText;
    private String subjectData;
    /**
     * Read once, when the fragment object is created; its id is posted as customer_id.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();

    public static FeedbackFragment getInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListner();
    }

    private void setListner() {
        rlTextview.setOnClickListener(view -> {
            // The current subject is passed to the sheet, and the chosen value comes back through
            // getSubject.
            FeedbackSubjectBottomSheetFragment fragment = FeedbackSubjectBottomSheetFragment.getInstance(subjectData);
            fragment.show(getChildFragmentManager(), "feedback subject");
            fragment.setDialogDismissListener(this::getSubject);
        });

        etFeedback.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Counts characters, not words; for example, 305 characters show "305/300" in red,
                // while 300 or fewer show in black.
                final int totalCount = etFeedback.length();
                tvWordcounter.setText(totalCount + "/" + "300");
                if (totalCount > 300)
                    tvWordcounter.setTextColor(getResources().getColor(R.color.red));
                else
                    tvWordcounter.setTextColor(getResources().getColor(R.color.black));
            }
        });
        // Validation reads the views on the UI thread; only the request goes to a worker thread.
        btnSend.setOnClickListener(view -> {
            if (isValid()) {
                new Thread(this::sendFeedback).start();
            }
        });
    }

    private boolean isValid() {
        etFeedbackSubject.setError(null);
        etFeedback.setError(null);
        // Checks run in this order: subject chosen, custom subject filled in when the choice is
        // "other", message present, message no longer than 300 characters. The first failure stops
        // the checks and reports only that one.
        if (Validators.isNullOrEmpty(tvSubject.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please select feedback subject");
            return false;
        } else if (!Validators.isNullOrEmpty(subjectData) && subjectData.equalsIgnoreCase("other") && Validators.isNullOrEmpty(etFeedbackSubject.getText().toString())) {
            etFeedbackSubject.setError("Please enter Feedback Subject");
            etFeedbackSubject.requestFocus();
            return false;
        } else if (Validators.isNullOrEmpty(etFeedback.getText().toString())) {
            etFeedback.setError("Please enter your Feedback");
            etFeedback.requestFocus();
            return false;
        } else if (etFeedback.getText().toString().length() > 300) {
            etFeedback.setError("Character should be less then 300.");
            return false;
        }
        return true;
    }

    private void getSubject(Object object) {
        subjectData = (String) object;
        // For "other", the label shows "other" and the editable field is cleared for the user's
        // own subject. For any other choice the field is hidden but still set to that choice,
        // because the posted subject is always taken from etFeedbackSubject.
        if (subjectData.equalsIgnoreCase("other")) {
            tvSubject.setText(subjectData);
            rlEditText.setVisibility(View.VISIBLE);
            etFeedbackSubject.setText("");
            etFeedbackSubject.requestFocus();
        } else {
            rlEditText.setVisibility(View.GONE);
            etFeedbackSubject.setText(subjectData);
            tvSubject.setText(subjectData);
        }
    }

    /**
     * Built in initViews, shown before the request, and hidden in both network callbacks.
     */
    protected AlertDialog progressDialog;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        etFeedbackSubject = view.findViewById(R.id.etFeedbackSubject);
        etFeedback = view.findViewById(R.id.etFeedbackProblem);
        tvWordcounter = view.findViewById(R.id.tvWordCounter);
        tvSend = view.findViewById(R.id.tvSend);
        tvSubject = view.findViewById(R.id.tvFeedbackSubject);
        rlTextview = view.findViewById(R.id.rlTextSubject);
        rlEditText = view.findViewById(R.id.rlEditextSubject);
        btnSend = view.findViewById(R.id.btnSend);
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "Loading...");
    }

    private void sendFeedback() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> progressDialog.show());
        // The three form values are sent as body parameters, and the outcome arrives through the
        // listener below.
        AndroidNetworking.post(ApiEndPoints.app_feedback)
                .addBodyParameter("customer_id", String.valueOf(loggedInUser.id))
                .addBodyParameter("subject", etFeedbackSubject.getText().toString())
                .addBodyParameter("message", etFeedback.getText().toString()).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.hide());
                        }
                        // The fragment may already be detached when the response arrives
                        if (getActivity() == null) return;
                        // The host activity receives RESULT_OK with the success message before
                        // onBackPressed closes the screen.
                        getActivity().setResult(Activity.RESULT_OK, CommonFunctions.setMessageResult("Feedback posted successfully"));
                        getActivity().onBackPressed();
                        ToastUtils.makeSnackToast(getActivity(), "Feedback posted successfully");
                    }

                    @Override
                    public void onError(ANError error) {
                        error.printStackTrace();
                        // Every error shows the same generic toast; when there is no connection,
                        // the app's no-internet handling also runs.
                        if (getActivity() != null)
                            progressDialog.hide();
                        ToastUtils.makeToast(getActivity(), "Something went wrong");
                        if (!CommonFunctions.isConnected(getActivity()))
                            myApp.noInternet(getActivity());
                    }
                });
    }
}
