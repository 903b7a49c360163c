/*
 * Lets the signed-in user edit first name, last name, email and phone, and sends the changes to
 * the server. initViews loads the stored user and finds the fields; onViewCreated wires the save
 * button and then fills the fields from that user. Saving validates the fields in order, builds a
 * UserDetails carrying only the id and the four edited values, and posts it through
 * ApiUtils.getUserAccount. On a response the returned user is stored and the app is told the
 * profile changed; then the screen either goes back or, when opened with fromAuth, routes on to
 * the postcode or main screen.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.alrovik.R;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import org.json.JSONObject;

public class ProfileEditFragment extends BaseFragment {

    private EditText etFirstName, etLastName, etEmail, etPhone;
    private Button btnSave;
    private UserDetails loggedInUser;
    /**
     * True only when the arguments carry "fromAuth"; it picks where the screen goes after a
     * successful save.
     */
    private boolean fromAuth;

    public static ProfileEditFragment getInstance(boolean hideBackArrow) {
        ProfileEditFragment fragment = new ProfileEditFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hideBackArrow", hideBackArrow);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            fromAuth = getArguments().getBoolean("fromAuth", false);
        }
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
        updateViews();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Null when nobody is signed in; then the fields stay empty and the save button only shows
        // a toast.
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        etFirstName = view.findViewById(R.id.etFirstName);
        etLastName = view.findViewById(R.id.etLastName);
        etEmail = view.findViewById(R.id.etEmail);
        etPhone = view.findViewById(R.id.etPhone);
        btnSave = view.findViewById(R.id.btnSave);
    }

    private void updateViews() {
        if (loggedInUser != null) {
            etFirstName.setText(loggedInUser.first_name);
            etLastName.setText(loggedInUser.last_name);
            etEmail.setText(loggedInUser.username);
            etPhone.setText(loggedInUser.phone_number);
        }
    }

    private void setListeners() {
        btnSave.setOnClickListener(view -> {
            if (loggedInUser == null) {
                ToastUtils.makeToast(getActivity(), "Please sign in to edit your details");
                return;
            }
            if (isValid()) {
                CommonFunctions.hideKeyboard(getActivity(), view);
                // A fresh object, so only the id and the four edited fields are set; every other
                // field keeps its default value.
                UserDetails updateProfile = new UserDetails();
                updateProfile.id = loggedInUser.id;
                updateProfile.first_name = etFirstName.getText().toString().trim();
                updateProfile.last_name = etLastName.getText().toString().trim();
                updateProfile.username = etEmail.getText().toString().trim();
                updateProfile.phone_number = etPhone.getText().toString().trim();
                updateProfile(updateProfile);
            }
        });
    }

    private boolean isValid() {
        // Errors from an earlier attempt are cleared first so a field that is now valid no longer
        // shows its old message.
        etFirstName.setError(null);
        etLastName.setError(null);
        etEmail.setError(null);
        etPhone.setError(null);
        // Checks run in field order and return at the first failure, so at most one field shows an
        // error and takes focus.
        if (Validators.isNullOrEmpty(etFirstName.getText().toString().trim())) {
            etFirstName.setError("Please enter first name");
            etFirstName.requestFocus();
            return false;
        }
        if (Validators.isNullOrEmpty(etLastName.getText().toString().trim())) {
            etLastName.setError("Please enter last name");
            etLastName.requestFocus();
            return false;
        }
        if (Validators.isNullOrEmpty(etEmail.getText().toString().trim())) {
            etEmail.setError("Please enter email");
            etEmail.requestFocus();
            return false;
        }
        if (!Validators.isEmail(etEmail.getText().toString().trim())) {
            etEmail.setError("Please enter valid email");
            etEmail.requestFocus();
            return false;
        }
        // Phone is optional: an empty value passes, while a non-empty one needs at least 10
        // characters after trimming, so "12345" fails and "0123456789" passes. Only the length is
        // checked, not which characters are used.
        if (!Validators.isNullOrEmpty(etPhone.getText().toString().trim()) && etPhone.getText().toString().trim().length() < 10) {
            etPhone.setError("Please enter valid phone number");
            etPhone.requestFocus();
            return false;
        }
        return true;
    }

    private void updateProfile(UserDetails updateProfile) {
        if (getActivity() != null) {
            // progressDialog is shown on the UI thread and dismissed in both onResponse and
            // onError.
            getActivity().runOnUiThread(() -> progressDialog.show());
        }
        ApiUtils.getUserAccount(updateProfile, null).getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
            @Override
            public void onResponse(UserDetails response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                }
                // A null response leaves the stored user unchanged, yet the success toast and the
                // navigation below still happen.
                if (response != null) {
                    myApp.getMyPreferences().saveLoggedInUserDetails(response);
                    loggedInUser = response;
                    myApp.profileChanged();
                }
                ToastUtils.makeSnackToast(getActivity(), "Your details have been updated");
                if (getActivity() == null) {
                    return;
                }
                // A screen reached from sign-in continues to the next screen; otherwise it simply
                // goes back to the previous one.
                if (fromAuth) {
                    checkPostCodeAndOpenMainActivity();
                } else {
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                LogUtils.e("profile update error::" + anError.getErrorBody());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                }
                try {
                    // The error body is parsed as JSON with a "message" field; if it is not JSON
                    // or lacks that field, the exception is caught and no toast is shown.
                    JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                    ToastUtils.makeToast(getActivity(), jsonObject.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The no-internet notice is checked separately, so it appears whether or not the
                // error body could be parsed.
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                }
            }
        });
    }

    // After sign-in: the postcode screen when the restaurant delivers and no postcode is set, otherwise Main
    // (as SplashActivity.checkPostCodeAndOpenMainActivity decides)
    private void checkPostCodeAndOpenMainActivity() {
        BusinessRestaurant restaurant = myApp.getMyPreferences().getCurrentRestaurantDetail();
        // All four conditions are needed for the postcode screen: the postcode step not skipped, a
        // saved restaurant, restaurant_delivery equal to "yes" in any case, and no stored
        // postcode.
        if (!myApp.getMyPreferences().isPostcodeSkipped() && restaurant != null
                && "yes".equalsIgnoreCase(restaurant.restaurant_delivery)
                && myApp.getMyPreferences().getCurrentPostcode() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("destination", "postcode");
            bundle.putBoolean("hideToolbar", true);
            bundle.putBoolean("finish", true);
            // The flags start a new task and clear the old one, so Back cannot return to this
            // screen.
            startActivity(new Intent(getActivity(), TransportActivity.class).putExtras(bundle)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            startActivity(new Intent(getActivity(), MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        // Reached only from onResponse after its getActivity() null check, so the activity exists
        // here.
        getActivity().finish();
    }
}
