/*
 * Lets the user add or edit a delivery address. A postcode is looked up on the server, and the
 * returned street, locality and town fill the address text; the user then adds a house number and
 * a Home/Work/Other label before confirming. An address passed in as JSON through the arguments
 * switches the form into edit mode and prefills it. Confirm either saves at once or first runs a
 * lookup with moveNext set, so that updateUi chains into saveAddress. After a save with a
 * restaurant id set, the new address is checked against the customer's checkout list for that
 * restaurant before the DialogDismissListener gets the result.
 */
package com.alrovik.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.Address;
import com.alrovik.models.Postcode;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressFragment extends BaseFragment {

    private Button btnSearch;
    private EditText etPostcode;
    private TextView tvAddress;
    private EditText etHouseNumber;
    private TextView tvCancel;
    private TextView tvConfirm;
    /**
     * Address being edited; null means a new address is being added, and its presence picks
     * updateAddress over saveAddressNew in saveAddress.
     */
    private Address savedAddress;
    /**
     * Result of the last postcode lookup. It starts from the stored current postcode and is
     * cleared by the text watcher when the postcode field stops matching its post_code, which
     * makes confirm run a fresh lookup.
     */
    private Postcode searchedPostcode;
    /**
     * Read from preferences when the fragment object is constructed, not when its view is created.
     */
    private Postcode currentPostcode = myApp.getMyPreferences().getCurrentPostcode();
    private RadioGroup rgAddressTitle;
    private RadioButton rbHome, rbWork, rbOther;
    private DialogDismissListener dialogDismissListener;
    private String res_id;
    /**
     * Reused buffer for the checkout address list, cleared before each fill.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
    /**
     * Taken from the arguments; consulted only when a newly added address is found to be not
     * deliverable, to choose between passing the address or null to the listener.
     */
    private boolean fromAddresses;
    /**
     * Set by the confirm button when a lookup must come before the save; updateUi starts
     * saveAddress once the lookup result arrives, and the flag stays true afterwards.
     */
    private boolean moveNext = false;

    public NewAddressFragment() {
    }

    /**
     * Serializes the address to JSON with Gson so it can travel in the argument Bundle; a null
     * address becomes the JSON text null, which fromJson in onViewCreated turns back into null.
     */
    public static NewAddressFragment getInstance(Address savedAddress, String res_id, boolean fromAddresses) {
        NewAddressFragment fragment = new NewAddressFragment();
        Bundle args = new Bundle();
        String savedAddressJson = new Gson().toJson(savedAddress);
        args.putString("saved_address", savedAddressJson);
        args.putString("res_id", res_id);
        args.putBoolean("fromAddresses", fromAddresses);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_addnew_address, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Starting from the stored postcode lets a user who searched earlier confirm without
            // searching again.
            if (currentPostcode != null) {
                searchedPostcode = currentPostcode;
            }
            res_id = getArguments().getString("res_id");
            fromAddresses = getArguments().getBoolean("fromAddresses");
            String savedAddressJson = getArguments().getString("saved_address");
            if (savedAddressJson != null) {
                savedAddress = new Gson().fromJson(savedAddressJson, Address.class);
            }
        }
        updateUi();
        setListeners();
        // Runs after setListeners and after updateUi, so the edited address overrides the text
        // updateUi wrote from the stored postcode, and the watcher sees that change.
        updateAddress();
    }

    /**
     * Fills the form from the address being edited. Setting the postcode text fires the watcher,
     * which drops searchedPostcode when the saved zipcode differs from it. The cursor goes to the
     * end of the house number. Titles are matched ignoring case, and any title other than home or
     * work selects Other.
     */
    private void updateAddress() {
        if (savedAddress != null) {
            etPostcode.setText(savedAddress.zipcode);
            etHouseNumber.setText(savedAddress.flat_no);
            tvAddress.setText(savedAddress.address);
            etHouseNumber.setSelection(etHouseNumber.getText().length());
            if (savedAddress.title.equalsIgnoreCase("home")) {
                rbHome.setChecked(true);
            } else if (savedAddress.title.equalsIgnoreCase("work")) {
                rbWork.setChecked(true);
            } else {
                rbOther.setChecked(true);
            }
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "Loading...");
        progressDialog.getWindow().setDimAmount(0.5f);
        tvAddress = view.findViewById(R.id.etAddress);
        etHouseNumber = view.findViewById(R.id.etFlatNo);
        etPostcode = view.findViewById(R.id.etPostcode);
        rgAddressTitle = view.findViewById(R.id.rgAddressTitle);
        rbHome = view.findViewById(R.id.rbHome);
        rbWork = view.findViewById(R.id.rbWork);
        rbOther = view.findViewById(R.id.rbOther);
        btnSearch = view.findViewById(R.id.btnSearch);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvConfirm = view.findViewById(R.id.tvConfirm);
    }

    /**
     * The search button and the keyboard action both strip all whitespace from the postcode before
     * looking it up on a new thread, for example "AB1 2CD " becomes "AB12CD"; an empty result puts
     * an error on the field instead.
     */
    private void setListeners() {
        btnSearch.setOnClickListener(view -> {
            etPostcode.setError(null);
            if (!Validators.isNullOrEmpty(etPostcode.getText().toString().replaceAll("\\s+", "").trim())) {
                String postalCode = etPostcode.getText().toString().replaceAll("\\s+", "").trim();
                new Thread(() -> searchPostcode(postalCode)).start();
            } else {
                etPostcode.setError("Please enter postcode");
            }
        });

        etPostcode.setOnEditorActionListener((textView, i, keyEvent) -> {
            // A null key event comes from an IME action such as Done; a hardware Enter is handled
            // only on key down, so one press searches once. Returning false lets the default
            // editor action run as well.
            if ((keyEvent == null || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN))
                    && getActivity() != null) {
                etPostcode.setError(null);
                if (!Validators.isNullOrEmpty(etPostcode.getText().toString().replaceAll("\\s+", "").trim())) {
                    String postalCode = etPostcode.getText().toString().replaceAll("\\s+", "").trim();
                    new Thread(() -> searchPostcode(postalCode)).start();
                } else {
                    etPostcode.setError("Please enter postcode");
                }
            }
            return false;
        });

        etPostcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (searchedPostcode != null) {
                    // Compares against the raw text, spaces included, ignoring case: the post_code
                    // that updateUi writes back keeps the lookup, and any edit that makes the text
                    // differ discards it.
                    if (!searchedPostcode.post_code.equalsIgnoreCase(editable.toString())) {
                        searchedPostcode = null;
                    }
                }
            }
        });

        tvCancel.setOnClickListener(view1 -> {
            // Cancel reports null to the listener.
            if (dialogDismissListener != null) {
                dialogDismissListener.onDialogDismiss(null);
            }
        });

        tvConfirm.setOnClickListener(view12 -> {
            if (isValid()) {
                // A lookup comes first when editing and the postcode differs from the saved one,
                // or when adding with no lookup result held; otherwise the save runs straight away
                // with the coordinates already held.
                if ((savedAddress != null && !savedAddress.zipcode.equalsIgnoreCase(etPostcode.getText().toString().replaceAll("\\s+", "").trim())) ||
                        (savedAddress == null && searchedPostcode == null)) {
                    moveNext = true;
                    String postalCode = etPostcode.getText().toString().replaceAll("\\s+", "").trim();
                    new Thread(() -> searchPostcode(postalCode)).start();
                } else {
                    new Thread(this::saveAddress).start();
                }
            }
        });
    }

    /**
     * Runs on a worker thread. In edit mode the id, zipcode and coordinates come from
     * savedAddress, which searchPostcode updates after a lookup; in add mode they come from
     * searchedPostcode. Address text and house number come from the form, the customer id from the
     * logged-in user, and the title from the checked radio button, left unset when none is
     * checked.
     */
    private void saveAddress() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> progressDialog.show());
        }
        Address address = new Address();
        if (savedAddress != null) {
            address.page = "AddressBook";
            address.addressAction = "AddressBookEdit";
            address.addressBookId = String.valueOf(savedAddress.id);
            address.zipcode = savedAddress.zipcode;
            address.latitude = savedAddress.latitude;
            address.longitude = savedAddress.longitude;
            if (res_id != null) {
                address.resid = savedAddress.resid;
            }
        } else {
            address.zipcode = searchedPostcode.post_code;
            address.latitude = searchedPostcode.latitude;
            address.longitude = searchedPostcode.longitude;
        }
        address.address = tvAddress.getText().toString();
        address.customer_id = String.valueOf(loggedInUser.id);
        address.flat_no = etHouseNumber.getText().toString();
        if (rgAddressTitle.getCheckedRadioButtonId() == R.id.rbHome) {
            address.title = "Home";
        }
        if (rgAddressTitle.getCheckedRadioButtonId() == R.id.rbWork) {
            address.title = "Work";
        }
        if (rgAddressTitle.getCheckedRadioButtonId() == R.id.rbOther) {
            address.title = "Other";
        }
        (savedAddress == null ? ApiUtils.saveAddressNew(address.address, address.customer_id,
                address.flat_no, address.title, address.zipcode, address.latitude, address.longitude, MyApp.RESTAURANT_ID) :
                ApiUtils.updateAddress(address.addressBookId, address.address, address.customer_id, address.flat_no,
                        address.title, address.zipcode, address.latitude, address.longitude, MyApp.RESTAURANT_ID))
                .getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    CommonFunctions.hideKeyboard(getActivity(), etHouseNumber);
                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                }
                // The response body is parsed as the saved Address so that its id can be matched
                // against the checkout list.
                Address updatedAddress = new Gson().fromJson(response.toString(), Address.class);
                // With a restaurant id, the listener is notified from the deliverability check;
                // without one, it gets the saved address here.
                if (!Validators.isNullOrEmpty(MyApp.RESTAURANT_ID)) {
                    checkWithDeliverableAddresses(updatedAddress);
                }
                if(Validators.isNullOrEmpty(MyApp.RESTAURANT_ID)) {
                    if (dialogDismissListener != null) {
                        dialogDismissListener.onDialogDismiss(updatedAddress);
                    }
                }
            }

            @Override
            public void onError(ANError anError) {
                // Hides the dialog, shows the server's message field when the error body is JSON
                // containing one, and calls the no-internet handler when offline; a missing body
                // or message ends in the catch.
                anError.printStackTrace();
                LogUtils.e("::SAVE ADDRESS ANERROR::" + anError.getErrorBody());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progressDialog.hide());
                }
                try {
                    JSONObject errorResponse = new JSONObject(anError.getErrorBody());
                    String errMsg = errorResponse.getString("message");
                    ToastUtils.makeToast(getActivity(), errMsg);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                    return;
                }
            }
        });
    }

    /**
     * Fetches the customer's checkout addresses for the restaurant id, which must parse as an int,
     * and looks by id for the saved address among those whose delivery_status is out_of_delivery.
     * If it is found, a not-deliverable snack is shown and the listener gets null for a new
     * address added outside the address list, or the address otherwise. If it is not found, the
     * listener gets the address and an "Address added" snack is shown.
     */
    private void checkWithDeliverableAddresses(Address address) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> progressDialog.show());
        }
        ArrayList<Address> nonDeliverableAddress = new ArrayList<>();
        ApiUtils.getCheckoutAddressesList(loggedInUser.id, Integer.parseInt(MyApp.RESTAURANT_ID)).
                getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        Type addressListType = new TypeToken<List<Address>>() {
                        }.getType();

                        addresses.clear();
                        nonDeliverableAddress.clear();
                        addresses.addAll(new Gson().fromJson(response.toString(), addressListType));
                        for (Address addressItem : addresses) {
                            if (addressItem.delivery_status.equalsIgnoreCase("out_of_delivery")) {
                                nonDeliverableAddress.add(addressItem);
                            }
                        }
                        if (nonDeliverableAddress.size() > 0) {
                            for (Address nonDeliverable : nonDeliverableAddress) {
                                if (nonDeliverable.id == address.id) {
                                    if (dialogDismissListener != null) {
                                        if (savedAddress == null && !fromAddresses) {
                                            dialogDismissListener.onDialogDismiss(null);
                                        } else {
                                            dialogDismissListener.onDialogDismiss(address);
                                        }
                                    }
                                    ToastUtils.makeSnackToast(getActivity(), "Sorry, entered address is not deliverable");
                                    return;
                                }
                            }
                        }
                        if (dialogDismissListener != null) {
                            dialogDismissListener.onDialogDismiss(address);
                        }
                        ToastUtils.makeSnackToast(getActivity(), "Address added");
                        // An empty list moves the static pager of DeliverableChangeAddressDialog
                        // to its second page.
                        if (addresses.size() == 0) {
                            DeliverableChangeAddressDialog.viewPager.setCurrentItem(1);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                            return;
                        }
                    }
                });
    }

    /**
     * Checks only that the postcode with whitespace removed and the house number are non-empty. A
     * postcode failure shows as a toast, and a house number failure shows as a field error with
     * focus.
     */
    private boolean isValid() {
        etHouseNumber.setError(null);
        etPostcode.setError(null);
        tvAddress.setError(null);
        if (Validators.isNullOrEmpty(etPostcode.getText().toString().replaceAll("\\s+", "").trim())) {
            ToastUtils.makeToast(getActivity(), "Please enter postcode");
            return false;
        } else if (Validators.isNullOrEmpty(etHouseNumber.getText().toString())) {
            etHouseNumber.setError("Please enter house number/name");
            etHouseNumber.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Sends a GET to the lookup endpoint with the postcode appended and parses the body into a
     * Postcode. On success, on the UI thread, the result becomes searchedPostcode and is stored as
     * the current postcode. It also overwrites the edited address's zipcode and coordinates, then
     * goes to updateUi, which may chain a save. Errors show the server message when one is
     * present.
     */
    private void searchPostcode(String postcode) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> progressDialog.show());
        }
        AndroidNetworking.get(ApiEndPoints.search_postcode + postcode).
                build().getAsObject(Postcode.class, new ParsedRequestListener<Postcode>() {
            @Override
            public void onResponse(Postcode response) {
                if (getActivity() != null) {
                    CommonFunctions.hideKeyboard(getActivity(), etPostcode);
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                        searchedPostcode = response;
                        myApp.getMyPreferences().saveCurrentPostcode(searchedPostcode);
                        if (savedAddress != null) {
                            savedAddress.zipcode = searchedPostcode.post_code;
                            savedAddress.latitude = searchedPostcode.latitude;
                            savedAddress.longitude = searchedPostcode.longitude;
                        }
                        updateUi();
                    });
                }
            }

            @Override
            public void onError(ANError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                }
                try {
                    JSONObject errorResponse = new JSONObject(error.getErrorBody());
                    String errMsg = errorResponse.getString("message");
                    ToastUtils.makeToast(getActivity(), errMsg);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                    return;
                }
            }
        });
    }

    /**
     * Joins the street with the locality and post town, comma-separated, skipping empty parts; for
     * example street "High St", no locality and town "Leeds" gives "High St, Leeds". Writing
     * post_code back into the postcode field keeps the watcher from clearing the result.
     */
    private void updateUi() {
        if (searchedPostcode != null) {
            StringBuilder address = new StringBuilder();
            address.append(searchedPostcode.street);
            if (!Validators.isNullOrEmpty(searchedPostcode.dependent_locality)) {
                address.append(", ").append(searchedPostcode.dependent_locality);
            }
            if (!Validators.isNullOrEmpty(searchedPostcode.post_town)) {
                address.append(", ").append(searchedPostcode.post_town);
            }
            tvAddress.setText(address.toString());
            etPostcode.setText(searchedPostcode.post_code);
            etHouseNumber.requestFocus();
            // Starts the save requested by the confirm button once the lookup has filled
            // searchedPostcode.
            if (moveNext) {
                new Thread(this::saveAddress).start();
            }
        }
    }
}
