/*
 * Collects the first page of a partner sign-up: business name, building number and postcode,
 * contact details, and four choices picked in bottom sheets (cuisines, company type, number of
 * locations, delivery mode). A lookup button fetches a Postcode from the search endpoint, and Next
 * does not pass validation until a lookup has succeeded. Each bottom-sheet choice lands in the
 * shared MyApp.becomePartner model, and this fragment refreshes its labels from that model when
 * the sheet reports back. Next copies the typed fields into the same model and opens
 * TransportActivity for the receiving-order step, so later steps read the one object this fragment
 * resets in onCreate.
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

import androidx.appcompat.widget.AppCompatSpinner;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.fragment.CuisineBottomSheetFragment;
import com.alrovik.models.ApiError;
import com.alrovik.models.BecomePartner;
import com.alrovik.models.Cuisine;
import com.alrovik.models.Postcode;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.util.ArrayList;

public class PartnerDetailFragment extends BaseFragment {

    private Button btnBack;
    private LinearLayout ll_Cuisine, ll_location, ll_Address, ll_Company, ll_delivery;
    private Button btnNext,btnLookup;
    private EditText etBussinessName, etBuildingNo, etPostcode, etFirstName, etSurname, etEmail, etPhoneNumber, etBussinessPostcard;
    private TextView tvCuisines, tvLocation, tvDeliver,tvAddress,tvCompany;
    private AppCompatSpinner spinnerAddress;
    /**
     * Current cuisine selection; it is handed to the cuisine sheet when the sheet opens so it can
     * show earlier picks, and it is replaced wholesale each time the sheet reports back.
     */
    private ArrayList<Cuisine> selectedCuisines = new ArrayList<>();
    /**
     * Comma-joined ids of selectedCuisines, rebuilt by getDataFromCuisine; only this id string is
     * stored in the model.
     */
    private StringBuilder cusisineId = new StringBuilder();
    private String strLocation;
    /**
     * Comma-joined cuisine names used for the label; it holds names only after getDataFromCuisine
     * has run in this instance.
     */
    private StringBuilder cusisineName = new StringBuilder();
    /**
     * Result of the last successful lookup; it is reset to null at the start of each lookup, so
     * isValid rejects Next until a lookup succeeds.
     */
    private Postcode searchPostcode;

    public static PartnerDetailFragment getInstance() {
        return new PartnerDetailFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_becomepartner_detail, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts each visit with a fresh shared model, discarding values from any earlier sign-up
        // attempt; updateView then reads this new object.
        MyApp.becomePartner = new BecomePartner();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls dereference the view fields, so initViews must have filled them by this
        // point.
        setListners();
        updateView();
    }

    private void setListners() {
        ll_Cuisine.setOnClickListener(v -> {
            // Passing the current selection lets a reopened sheet reflect the earlier picks.
            CuisineBottomSheetFragment cuisineBottomSheetFragment = CuisineBottomSheetFragment.getInstance(selectedCuisines);
            cuisineBottomSheetFragment.show(getChildFragmentManager(), "cuisine types");
            // The listener is attached right after show(); the sheet's own views are built later,
            // so the listener is in place before the user can confirm.
            cuisineBottomSheetFragment.setDialogDismissListener(object -> getDataFromCuisine(object));
        });

        ll_location.setOnClickListener(v -> {
            NumberOfLocationBottomSheetFragment numberOfLocationBottomSheetFragment = NumberOfLocationBottomSheetFragment.getInstance();
            numberOfLocationBottomSheetFragment.show(getChildFragmentManager(), "location");
            numberOfLocationBottomSheetFragment.setDialogDismissListener(object -> getNoOfLocation(object));
        });

        ll_delivery.setOnClickListener(v -> {
            ProvideDeliveryBottomSheet provideDeliveryBottomSheet = ProvideDeliveryBottomSheet.getInstance();
            provideDeliveryBottomSheet.show(getChildFragmentManager(), "deliver");
            provideDeliveryBottomSheet.setDialogDismissListener(object -> getDeliver(object));
        });

        ll_Company.setOnClickListener(v -> {
            CompanyTypeBottomSheet companyTypeBottomSheet = CompanyTypeBottomSheet.getInstance();
            companyTypeBottomSheet.show(getChildFragmentManager(),"company");
            companyTypeBottomSheet.setDialogDismissListener(object -> getCompanyType(object));
        });
        btnNext.setOnClickListener(v -> {
            if (isValid()) {
                new Thread(() -> goNext()).start();
            }
        });

        btnBack.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });

        btnLookup.setOnClickListener(v -> {
            // Lookup needs the business name, building number and postcode, not just the postcode,
            // because isValidBussiness checks all three.
            if (isValidBussiness()) {
                // The postcode text is read here on the main thread and passed into the worker
                // thread as a plain string.
                String postCode = etPostcode.getText().toString();
                new Thread(() -> {
                    searchPostcode(postCode);
                }).start();
            }
        });
    }

    /**
     * Fetches the postcode by appending the raw text to the search endpoint. Clearing
     * searchPostcode first means a failed or pending lookup leaves Next blocked. UI work is posted
     * to the main thread through runOnUiThread and is skipped when the fragment has no activity.
     */
    private void searchPostcode(String searchEdit) {
        searchPostcode=null;
        if(getActivity()!=null){
            getActivity().runOnUiThread(()->{
                progressDialog.show();
            });
        }
        AndroidNetworking.get(ApiEndPoints.search_postcode + searchEdit)
                .build()
                .getAsObject(Postcode.class, new ParsedRequestListener<Postcode>() {
                    @Override
                    public void onResponse(Postcode postcode) {
                        searchPostcode =postcode;
                        if(getActivity()!=null){
                            CommonFunctions.hideKeyboard(getActivity(),etPostcode);
                        }
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(()->{
                                progressDialog.dismiss();
                                searchPostcode =postcode;
                                ll_Address.setVisibility(View.VISIBLE);
                                // Shows the address as building number, then street; for example,
                                // building 12 on High Road gives "12, High Road".
                                tvAddress.setText(new StringBuilder(etBuildingNo.getText().toString()).append(", ").append(searchPostcode.street));
                            });
                        }
                        // This sits outside the activity check, so the postcode is saved to
                        // preferences even when the fragment has no activity.
                        myApp.getMyPreferences().saveCurrentPostcode(postcode);
                    }

                    @Override
                    public void onError(ANError error) {
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(()->{
                                progressDialog.dismiss();
                                ll_Address.setVisibility(View.GONE);
                                });
                        }
                        // Only a 400 response is parsed as ApiError and its message shown; other
                        // codes show nothing here unless the device is offline.
                        if (error.getErrorCode() == 400) {
                            ApiError apiError = error.getErrorAsObject(ApiError.class);
                            ToastUtils.makeSnackToast(getActivity(), apiError.getMessage());
                        }
                        // The connectivity check runs for any error code, so a 400 while offline
                        // produces both messages.
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }
    /**
     * Clears earlier errors, then checks the three business fields in screen order; the first
     * empty one gets an error and focus, and the fields after it are not checked.
     */
    private boolean isValidBussiness() {
        etBussinessName.setError(null);
        etBuildingNo.setError(null);
        etPostcode.setError(null);
        if (Validators.isNullOrEmpty(etBussinessName.getText().toString())) {
            etBussinessName.setError("Please enter business name");
            etBussinessName.requestFocus();
            return false;
        }
        if (Validators.isNullOrEmpty(etBuildingNo.getText().toString())) {
            etBuildingNo.setError("Please enter building number");
            etBuildingNo.requestFocus();
            return false;
        }
        if (Validators.isNullOrEmpty(etPostcode.getText().toString())) {
            etPostcode.setError("Please enter postcode");
            etPostcode.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The sheet's payload is only logged; the label comes from the shared model, so this relies on
     * the sheet having stored company_type there before notifying.
     */
    private void getCompanyType(Object object) {
        LogUtils.e("COMAPNY::",object.toString());
        tvCompany.setText(MyApp.becomePartner.company_type);

    }

    /**
     * ProvideDeliveryBottomSheet writes deliver to the model before calling its listener, which
     * keeps this read current.
     */
    private void getDeliver(Object object) {
        LogUtils.e("DELIVER::", object.toString());
        tvDeliver.setText(MyApp.becomePartner.deliver);
    }

    /**
     * Like the other sheet callbacks, this reads no_of_location from the shared model rather than
     * from the payload.
     */
    private void getNoOfLocation(Object object) {
        LogUtils.e("LOCATION::", object.toString());
        tvLocation.setText("Number of location (" + MyApp.becomePartner.no_of_location + ")");
    }

    /**
     * Rebuilds both joined strings from scratch so a reselection never appends to the old ones.
     * For cuisines with ids 3 and 7 named Thai and Indian, cusisineId becomes "3,7", the model
     * gets "3,7", and the label reads "Types of Cuisines (Thai,Indian)"; an empty selection yields
     * empty strings.
     */
    private void getDataFromCuisine(Object object) {
        LogUtils.e("CUISINEDATA::", new Gson().toJson(object));
        selectedCuisines.clear();
        // The payload is cast to a raw list; its elements must be Cuisine, or the id and name
        // reads below fail.
        selectedCuisines.addAll((ArrayList) object);
        cusisineName = new StringBuilder();
        cusisineId = new StringBuilder();
        for (int i = 0; i < selectedCuisines.size(); i++) {
            cusisineId.append(selectedCuisines.get(i).id);
            cusisineName.append(selectedCuisines.get(i).cuisine_name);
            // A comma goes only between items, never after the last one.
            if (i < selectedCuisines.size() - 1) {
                cusisineId.append(",");
                cusisineName.append(",");
            }
        }
        MyApp.becomePartner.restaurant_cuisine = cusisineId.toString();
        tvCuisines.setText("Types of Cuisines (" + cusisineName.toString() + ")");
        LogUtils.e("CUISINEID::", cusisineId.toString());
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure: business fields, a
     * completed lookup, the four personal fields, then the four sheet choices read from the shared
     * model. A failing field gets an error and focus; a missing lookup or missing choice shows a
     * toast instead.
     */
    private boolean isValid() {
        etFirstName.setError(null);
        etSurname.setError(null);
        etEmail.setError(null);
        etPhoneNumber.setError(null);
        if (!isValidBussiness()) {
            return false;
        }else if(searchPostcode == null){
            ToastUtils.makeToast(getActivity(),"Please lookup business address");
            return false;
        }else if (Validators.isNullOrEmpty(etFirstName.getText().toString())) {
            etFirstName.setError("Please enter your first name");
            etFirstName.requestFocus();
            return false;
        } else if (Validators.isNullOrEmpty(etSurname.getText().toString())) {
            etSurname.setError("Please enter your surname");
            etSurname.requestFocus();
            return false;
        } else if (!Validators.isEmail(etEmail.getText().toString())) {
            etEmail.setError("Please enter valid email");
            etEmail.requestFocus();
            return false;
        } else if (Validators.isNullOrEmpty(etPhoneNumber.getText().toString())) {
            etPhoneNumber.setError("Please enter your phone number");
            etPhoneNumber.requestFocus();
            return false;
        } else if (Validators.isNullOrEmpty(MyApp.becomePartner.company_type)) {
            ToastUtils.makeToast(getActivity(), "Please Select company type ");
            return false;
        } else if (Validators.isNullOrEmpty(MyApp.becomePartner.restaurant_cuisine)) {
            ToastUtils.makeToast(getActivity(), "Please Select cuisines ");
            return false;
        } else if (Validators.isNullOrEmpty(MyApp.becomePartner.no_of_location)) {
            ToastUtils.makeToast(getActivity(), "Please Select numbers of location ");
            return false;
        } else if (Validators.isNullOrEmpty(MyApp.becomePartner.deliver)) {
            ToastUtils.makeToast(getActivity(), "Please Select delivers ");
            return false;
        }
        return true;
    }

    /**
     * Copies the typed fields into the shared model, which already holds the sheet choices, then
     * opens TransportActivity with destination "receivingorder" for the next step. A null model is
     * recreated first so the writes below have a target.
     */
    private void goNext() {
        if (MyApp.becomePartner == null) {
            MyApp.becomePartner = new BecomePartner();
        }
        MyApp.becomePartner.restaurant_name = etBussinessName.getText().toString();
        MyApp.becomePartner.building_no = etBuildingNo.getText().toString();
        // The model stores both the looked-up Postcode object and the postcode text as currently
        // typed; the text is read at this moment, so it reflects any edits made after the lookup.
        MyApp.becomePartner.postcode = searchPostcode;
        MyApp.becomePartner.restaurant_postcode = etPostcode.getText().toString();
        MyApp.becomePartner.first_name = etFirstName.getText().toString();
        MyApp.becomePartner.surname = etSurname.getText().toString();
        MyApp.becomePartner.email = etEmail.getText().toString();
        MyApp.becomePartner.phone = etPhoneNumber.getText().toString();
        startActivity(new Intent(getActivity(), TransportActivity.class)
                .putExtra("destination", "receivingorder")
                .putExtra("name", "Become a Partner"));
    }

    /**
     * Binds the view fields that setListners and updateView dereference.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        ll_Cuisine = (LinearLayout) view.findViewById(R.id.llCuisine);
        ll_location = (LinearLayout) view.findViewById(R.id.llLocationCount);
        ll_delivery = (LinearLayout) view.findViewById(R.id.llDelivery);
        etBussinessName = (EditText) view.findViewById(R.id.etBussinessName);
        etBuildingNo = (EditText) view.findViewById(R.id.etBuldingNumber);
        etPostcode = (EditText) view.findViewById(R.id.etPostcode);
        etFirstName = (EditText) view.findViewById(R.id.etFirstName);
        etSurname = (EditText) view.findViewById(R.id.etSurname);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPhoneNumber = (EditText) view.findViewById(R.id.etPhoneNumber);
        tvCuisines = (TextView) view.findViewById(R.id.tvTypeOfCuisine);
        tvLocation = (TextView) view.findViewById(R.id.tvNumberOfLocation);
        tvDeliver = (TextView) view.findViewById(R.id.tvIsDeliver);
        btnLookup = (Button) view.findViewById(R.id.btnLookup);
        ll_Address = (LinearLayout) view.findViewById(R.id.llAddress);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        ll_Company = (LinearLayout) view.findViewById(R.id.llCompany);
        tvCompany = (TextView) view.findViewById(R.id.tvComapnyType);
    }

    /**
     * Refills the form from the shared model. Each of the four labels is replaced only when its
     * value is non-empty, so otherwise the layout's own text stays. The cuisine label uses
     * cusisineName rather than the stored ids.
     */
    private void updateView() {
        if (MyApp.becomePartner != null) {
            etBussinessName.setText(MyApp.becomePartner.restaurant_name);
            etBuildingNo.setText(MyApp.becomePartner.building_no);
            etPostcode.setText(MyApp.becomePartner.restaurant_postcode);
            etFirstName.setText(MyApp.becomePartner.first_name);
            etSurname.setText(MyApp.becomePartner.surname);
            etEmail.setText(MyApp.becomePartner.email);
            etPhoneNumber.setText(MyApp.becomePartner.phone);
            if (!Validators.isNullOrEmpty(MyApp.becomePartner.company_type)) {
                tvCompany.setText(MyApp.becomePartner.company_type);
            }
            if (!Validators.isNullOrEmpty(MyApp.becomePartner.deliver)) {
                tvDeliver.setText(MyApp.becomePartner.deliver);
            }
            if (!Validators.isNullOrEmpty(MyApp.becomePartner.no_of_location)) {
                tvLocation.setText("Number of location (" + MyApp.becomePartner.no_of_location + ")");
            }
            if (!Validators.isNullOrEmpty(MyApp.becomePartner.restaurant_cuisine)) {
                tvCuisines.setText("Types of Cuisines (" + cusisineName.toString() + ")");
            }
        }
    }

}
