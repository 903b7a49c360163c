/*
 * Collects the company name, building number and postcode for the partner sign-up, checks the
 * postcode against the server and then moves on to the next step. The lookup button validates the
 * three fields and calls searchPostcode on a worker thread; a successful result is kept in
 * searchPostcode and shown as an address line. The next button proceeds only when the fields are
 * filled and a lookup has succeeded; it then copies the values into the shared MyApp.becomePartner
 * and opens TransportActivity. On view creation the text fields are refilled from
 * MyApp.becomePartner, but searchPostcode starts null, so a new lookup is needed before Next
 * works.
 */
package com.alrovik.fragment.becompartner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.models.ApiError;
import com.alrovik.models.BecomePartner;
import com.alrovik.models.Postcode;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.ToastUtils;

public class CompanyDetailFragment extends BaseFragment {
    private Button btnNext, btnBack;

    private EditText et_CompanyName, et_BuildingNo, et_Postcode;
    private LinearLayout ll_Address;
    private Button btnLookup;
    /**
     * Last successful lookup result. It is null until a lookup succeeds and is reset to null at
     * the start of each lookup, and isValid checks it.
     */
    private Postcode searchPostcode;
    private TextView tvAddress;


    public static CompanyDetailFragment getInstance() {
        return new CompanyDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListner();
        updateView();
    }

    private void setListner() {
        btnBack.setOnClickListener(v -> getActivity().onBackPressed());

        btnNext.setOnClickListener(view -> {
            if (isValid()) {
                new Thread(this::goNext).start();
            }

        });

        btnLookup.setOnClickListener(view -> {
            if (isValidDetails()) {
                String postcode = et_Postcode.getText().toString();
                // The postcode text is read here on the UI thread and passed in, so the worker
                // thread does not read the EditText for it.
                new Thread(() -> searchPostcode(postcode)).start();
            }
        });
    }

    /**
     * Creates the shared BecomePartner on first use, overwrites its company fields with the
     * current inputs and the lookup result, then opens the next step with destination menu&logo.
     */
    private void goNext() {
        if (MyApp.becomePartner == null) {
            MyApp.becomePartner = new BecomePartner();
        }
        MyApp.becomePartner.comapnyPostcode = searchPostcode;
        MyApp.becomePartner.company_name = et_CompanyName.getText().toString();
        MyApp.becomePartner.company_buldingno = et_BuildingNo.getText().toString();
        MyApp.becomePartner.company_postcode = et_Postcode.getText().toString();

        startActivity(new Intent(getActivity(), TransportActivity.class)
                .putExtra("destination", "menu&logo").putExtra("name", "Become a Partner"));
    }


    private void searchPostcode(String postcode) {
        // Cleared first so that a failed lookup leaves isValid rejecting Next rather than reusing
        // an earlier result.
        searchPostcode = null;
        if (getActivity() != null)
            getActivity().runOnUiThread(progressDialog::show);

        // The postcode is appended directly to the endpoint path; the parsed Postcode arrives in
        // onResponse and any failure in onError.
        AndroidNetworking.get(ApiEndPoints.search_postcode + postcode)
                .build()
                .getAsObject(Postcode.class, new ParsedRequestListener<Postcode>() {

                    @Override
                    public void onResponse(Postcode postcodeInfo) {
                        searchPostcode = postcodeInfo;
                        if (getActivity() != null) {
                            CommonFunctions.hideKeyboard(getActivity(), et_Postcode);
                        }
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                                ll_Address.setVisibility(View.VISIBLE);
                                // Builds the shown address from the building number and the
                                // returned street; for example, building 12 and street High Street
                                // give "12, High Street".
                                tvAddress.setText(et_BuildingNo.getText().toString() + ", " + searchPostcode.street);
                            });

                        // The lookup result is also saved as the current postcode in the app
                        // preferences.
                        myApp.getMyPreferences().saveCurrentPostcode(postcodeInfo);
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                                ll_Address.setVisibility(View.GONE);
                            });

                        // Only a 400 response is parsed as an ApiError and its message shown;
                        // other codes fall through to the connectivity check below.
                        if (anError.getErrorCode() == 400) {
                            ApiError apiError = anError.getErrorAsObject(ApiError.class);

                            ToastUtils.makeSnackToast(getActivity(), apiError.getMessage());
                        }

                        // Whatever the error code, a lost connection triggers the app's
                        // no-internet handling.
                        if (!CommonFunctions.isConnected(getActivity()))
                            myApp.noInternet(getActivity());
                    }
                });
    }

    private boolean isValidDetails() {
        // Errors from a previous check are cleared first. The fields are then checked in order,
        // and only the first empty one gets an error and focus.
        et_CompanyName.setError(null);
        et_BuildingNo.setError(null);
        et_Postcode.setError(null);

        if (Validators.isNullOrEmpty(et_CompanyName.getText().toString())) {
            et_CompanyName.setError("Please enter registered company name");
            et_CompanyName.requestFocus();
            return false;
        } else if (Validators.isNullOrEmpty(et_BuildingNo.getText().toString())) {
            et_BuildingNo.setError("Please enter registered building number");
            et_BuildingNo.requestFocus();
            return false;
        } else if (Validators.isNullOrEmpty(et_Postcode.getText().toString())) {
            et_Postcode.setError("Please enter registered postcode");
            et_Postcode.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds the lookup requirement on top of the field checks, so Next stays blocked until
     * searchPostcode holds a result.
     */
    private boolean isValid() {
        if (!isValidDetails()) {
            return false;
        } else if (searchPostcode == null) {
            ToastUtils.makeToast(getActivity(), "Please lookup business address");
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        btnNext = view.findViewById(R.id.btnNext);
        btnBack = view.findViewById(R.id.btnBack);

        et_CompanyName = view.findViewById(R.id.etCompanyName);
        et_BuildingNo = view.findViewById(R.id.etBuldingNumber);
        et_Postcode = view.findViewById(R.id.etRegisterdPostcode);
        btnLookup = view.findViewById(R.id.btnLookup);
        ll_Address = view.findViewById(R.id.llAddress);
        tvAddress = view.findViewById(R.id.tvAddress);

    }

    /**
     * Restores the three text fields from the shared partner data when this step is shown again;
     * nothing is restored while that data is null.
     */
    private void updateView() {
        if (MyApp.becomePartner != null) {
            et_CompanyName.setText(MyApp.becomePartner.company_name);
            et_BuildingNo.setText(MyApp.becomePartner.company_buldingno);
            et_Postcode.setText(MyApp.becomePartner.company_postcode);
        }
    }
}
