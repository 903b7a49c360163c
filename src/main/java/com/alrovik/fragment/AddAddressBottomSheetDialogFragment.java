/*
 * Shows a bottom sheet at full height where the user looks up a postcode, picks a home, work or
 * other label and enters a house number or name, or edits an address passed in. The factory
 * methods pack an optional Postcode or Address into the arguments as JSON, and onViewCreated
 * restores them. It then calls initViews, updateUi and setListeners in that order, because the
 * last two use the views that initViews finds. A postcode search runs on a background thread
 * through AndroidNetworking, keeps the result in searchedPostcode and refreshes the form through
 * runOnUiThread. The submit button checks that a saved address or a searched postcode is present
 * and that a house number is filled in.
 */
package com.alrovik.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.Address;
import com.alrovik.models.Postcode;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private TextView tvTitle, tvAddress;
    private EditText etHouseNumber;
    private EditText etPostcode;
    private RadioGroup rgAddressTitle;
    private RadioButton rbHome, rbWork, rbOther;
    private Button btnSubmit, btnSearch;
    /**
     * Taken once when the fragment object is built, and used to save the current postcode to
     * preferences and to show the no-internet prompt.
     */
    private MyApp myApp = MyApp.getInstance();
    private AlertDialog progressDialog;
    /**
     * Set by a successful search or from the "postcode" argument, and set back to null once the
     * postcode text stops matching it, so isValid can tell whether the typed postcode was actually
     * looked up.
     */
    private Postcode searchedPostcode;
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Set only from the "savedAddress" argument; when it is not null the form is in edit mode and
     * the postcode can no longer be searched.
     */
    private Address savedAddress;

    public static AddAddressBottomSheetDialogFragment getInstance() {
        return new AddAddressBottomSheetDialogFragment();
    }

    /**
     * Stores the Postcode as a Gson JSON string under "postcode", and onViewCreated reads the same
     * key back, so the two strings must stay in step.
     */
    public static AddAddressBottomSheetDialogFragment getInstance(Postcode postcode) {
        AddAddressBottomSheetDialogFragment addAddressBottomSheetDialogFragment = new AddAddressBottomSheetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("postcode", new Gson().toJson(postcode));
        addAddressBottomSheetDialogFragment.setArguments(bundle);
        return addAddressBottomSheetDialogFragment;
    }

    /**
     * Uses the same pattern under "savedAddress"; passing an Address opens the sheet in edit mode
     * with its fields filled in.
     */
    public static AddAddressBottomSheetDialogFragment getInstance(Address address) {
        AddAddressBottomSheetDialogFragment addAddressBottomSheetDialogFragment = new AddAddressBottomSheetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("savedAddress", new Gson().toJson(address));
        addAddressBottomSheetDialogFragment.setArguments(bundle);
        return addAddressBottomSheetDialogFragment;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    private DialogDismissListener dialogDismissListener;

    @Override
    public int getTheme() {
        // Uses the custom sheet style only on API levels above 21 (Lollipop); older devices keep
        // the default dialog theme.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP)
            return R.style.BottomSheetDialogTheme;
        return super.getTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Setting STATE_EXPANDED when the dialog shows opens the sheet at full height instead of
        // in its collapsed state, so the whole form is visible at once.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

            FrameLayout bottomSheet = d.findViewById(
                    com.google.android.material.R.id.design_bottom_sheet);
            // Finds the sheet container by the material library's id; if it is not found, the
            // default state is left alone.
            if (bottomSheet != null)
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_address, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both keys are read on their own; the no-argument factory sets no arguments, which gives
        // an empty add form.
        if (getArguments() != null) {
            String stringPostcode = getArguments().getString("postcode");
            String stringAddress = getArguments().getString("savedAddress");
            if (stringPostcode != null)
                searchedPostcode = new Gson().fromJson(stringPostcode, Postcode.class);
            if (stringAddress != null)
                savedAddress = new Gson().fromJson(stringAddress, Address.class);
        }
        initViews(view);
        updateUi();
        setListeners();
    }

    private void initViews(View view) {
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "Loading...");
        tvTitle = view.findViewById(R.id.tvTitle);
        tvAddress = view.findViewById(R.id.etAddress);
        etHouseNumber = view.findViewById(R.id.etFlatNo);
        etPostcode = view.findViewById(R.id.etPostcode);
        rgAddressTitle = view.findViewById(R.id.rgAddressTitle);
        rbHome = view.findViewById(R.id.rbHome);
        rbWork = view.findViewById(R.id.rbWork);
        rbOther = view.findViewById(R.id.rbOther);
        btnSubmit = view.findViewById(R.id.btnConfirm);
        btnSearch = view.findViewById(R.id.btnSearch);
    }

    private void setListeners() {
        btnSubmit.setOnClickListener(view -> isValid());
        btnSearch.setOnClickListener(view -> {
            etPostcode.setError(null);
            // All whitespace is stripped before the check and the request, so " ab1 2cd " becomes
            // "ab12cd" and is appended straight onto the search endpoint URL.
            if (!Validators.isNullOrEmpty(etPostcode.getText().toString().replaceAll("\\s+", "").trim())) {
                final String postcode = etPostcode.getText().toString().replaceAll("\\s+", "").trim();
                // The request starts on a new thread so the click handler returns at once;
                // searchPostcode posts its dialog and form changes back with runOnUiThread.
                new Thread(() -> searchPostcode(postcode)).start();
            } else etPostcode.setError("Please enter postcode");
        });

        etPostcode.setOnEditorActionListener((v, actionId, event) -> {
            // A null event comes from the soft keyboard's action button, and a key event counts
            // only on Enter key-down, so a single press does not start two searches.
            if ((event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) && getActivity() != null) {
                etPostcode.setError(null);
                if (!Validators.isNullOrEmpty(etPostcode.getText().toString().replaceAll("\\s+", "").trim())) {
                    final String postcode = etPostcode.getText().toString().replaceAll("\\s+", "").trim();
                    new Thread(() -> searchPostcode(postcode)).start();
                } else etPostcode.setError("Please enter postcode");
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        });

        etPostcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText in updateUi writes post_code itself, so the match holds; typing even one
                // more character breaks the case-insensitive match and clears the result, which
                // forces a new search before submitting.
                if (searchedPostcode != null && !searchedPostcode.post_code.equalsIgnoreCase(s.toString()))
                    searchedPostcode = null;
            }
        });
    }

    /**
     * Clears old errors first, then stops at the first failed rule and returns false: a missing
     * postcode shows a toast, and a blank house number sets an error and moves focus there.
     */
    private boolean isValid() {
        etHouseNumber.setError(null);
        etPostcode.setError(null);
        tvAddress.setError(null);
        // In edit mode savedAddress is enough, so no new search is needed; in add mode only a
        // successful search counts, whatever text is typed.
        if (savedAddress == null && searchedPostcode == null) {
            ToastUtils.makeToast(getActivity(), "Please enter valid postcode or search postcode again");
            return false;
        } else if (Validators.isNullOrEmpty(etHouseNumber.getText().toString())) {
            etHouseNumber.setError("Please enter house number/name");
            etHouseNumber.requestFocus();
            return false;
        }
        return true;
    }

    /*
        THREAD METHODS
     */

    private void searchPostcode(String postcode) {
        // This method runs on a worker thread, so the progress dialog is posted to the UI thread,
        // and only while the fragment is still attached.
        if (getActivity() != null)
            getActivity().runOnUiThread(progressDialog::show);
        AndroidNetworking.get(ApiEndPoints.search_postcode + postcode)
                .build().getAsObject(Postcode.class, new ParsedRequestListener<Postcode>() {
            @Override
            public void onResponse(Postcode response) {
                // Assigned before updateUi is posted, because updateUi reads this field to fill
                // the address line and postcode.
                searchedPostcode = response;
                if (getActivity() != null)
                    CommonFunctions.hideKeyboard(getActivity(), etPostcode);
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                        updateUi();
                    });
                // save postcode to myPreferences class
                myApp.getMyPreferences().saveCurrentPostcode(response);
            }

            @Override
            public void onError(ANError anError) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                // The server's error body is parsed as JSON and its "message" field is shown as a
                // toast; a body that is not JSON, or has no such field, is only printed.
                if (anError.getErrorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                        String message = jsonObject.getString("message");
                        ToastUtils.makeToast(getActivity(), message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Checked after any message has been shown, so an offline failure also gets the
                // app's no-internet prompt.
                if ((!CommonFunctions.isConnected(getActivity()))) {
                    myApp.noInternet(getActivity());
                }
            }
        });
    }

    private void updateUi() {
        // Builds the address line from street plus any non-empty locality and town, so street
        // "High Street", empty locality and town "Leeds" give "High Street, Leeds".
        if (searchedPostcode != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(searchedPostcode.street);
            if (!Validators.isNullOrEmpty(searchedPostcode.dependent_locality)) {
                stringBuilder.append(", ");
                stringBuilder.append(searchedPostcode.dependent_locality);
            }
            if (!Validators.isNullOrEmpty(searchedPostcode.post_town)) {
                stringBuilder.append(", ");
                stringBuilder.append(searchedPostcode.post_town);
            }
            tvAddress.setText(stringBuilder.toString());
            // This setText fires afterTextChanged, but the text equals post_code, so
            // searchedPostcode survives; focus then moves to the house number field, the next one
            // to fill in.
            etPostcode.setText(searchedPostcode.post_code);
            etHouseNumber.requestFocus();
        }
        // Runs after the search block, so in edit mode the saved values take over the fields; the
        // search button is hidden and the postcode field is made non-focusable to keep the zipcode
        // fixed.
        if (savedAddress != null) {
            etPostcode.setText(savedAddress.zipcode);
            tvAddress.setText(savedAddress.address);
            etHouseNumber.setText(savedAddress.flat_no);
            btnSearch.setVisibility(View.GONE);
            etPostcode.setFocusable(false);
            // Titles are compared case-insensitively, so "HOME" checks rbHome; any title other
            // than home or work checks rbOther.
            if (savedAddress.title.equalsIgnoreCase("home"))
                rbHome.setChecked(true);
            else if (savedAddress.title.equalsIgnoreCase("work"))
                rbWork.setChecked(true);
            else rbOther.setChecked(true);

            tvTitle.setText("Edit address");
        }
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Dismisses the progress dialog here so it is not left on screen when the sheet closes
        // during a search.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDismiss(dialog);
    }
}
