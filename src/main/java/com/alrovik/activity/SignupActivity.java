/*
 * Collects a new user's first and last name, email, password and phone, checks them on the device,
 * then posts them to the signup endpoint. On success the returned user is saved as the logged-in
 * user in preferences, and the activity finishes with RESULT_OK. On failure it stays open and
 * shows the server's message, so the user can correct the fields and retry.
 */
package com.alrovik.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.alrovik.R;
import com.alrovik.base.BaseActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BaseActivity {
  private EditText etFirstName;
  private EditText etLastName;
  private EditText etEmail;
  private EditText etPassword;
  private EditText etPhone;
  private Button btnSignup;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signup);
    initViews();
    setListeners();
  }

  @Override
  protected void initViews() {
    super.initViews();
    etFirstName = findViewById(R.id.etFirstName);
    etLastName = findViewById(R.id.etLastName);
    etEmail = findViewById(R.id.etEmail);
    etPassword = findViewById(R.id.etPassword);
    etPhone = findViewById(R.id.etPhone);
    btnSignup = findViewById(R.id.btnSignup);
  }

  private void setListeners() {
    btnSignup.setOnClickListener(view -> {
      // The keyboard is hidden and the request sent only after every field passes isValid.
      if (isValid()) {
        CommonFunctions.hideKeyboard(SignupActivity.this, view);
        performUserSignup();
      }
    });
  }

  private boolean isValid() {
    // Old errors are cleared first so that only the field failing this time is marked.
    etFirstName.setError(null);
    etLastName.setError(null);
    etEmail.setError(null);
    etPassword.setError(null);
    etPhone.setError(null);
    // Fields are checked from top to bottom; the first failure sets its error, takes focus and
    // ends the checks.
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
    // The email format is checked only after the emptiness check, so an empty field gets the
    // "enter email" message instead.
    if (!Validators.isEmail(etEmail.getText().toString().trim())) {
      etEmail.setError("Please enter valid email");
      etEmail.requestFocus();
      return false;
    }
    // The password is not trimmed, here or when it is sent, so surrounding spaces count as part of
    // it.
    if (Validators.isNullOrEmpty(etPassword.getText().toString())) {
      etPassword.setError("Please enter password");
      etPassword.requestFocus();
      return false;
    }
    if (Validators.isNullOrEmpty(etPhone.getText().toString().trim())) {
      etPhone.setError("Please enter phone number");
      etPhone.requestFocus();
      return false;
    }
    // Counts the characters left after trimming the ends, of any kind; fewer than 10 fails.
    if (etPhone.getText().toString().trim().length() < 10) {
      etPhone.setError("Please enter valid phone number");
      etPhone.requestFocus();
      return false;
    }
    return true;
  }

  private void performUserSignup() {
    // progressDialog comes from BaseActivity and stays up until one of the callbacks dismisses it.
    runOnUiThread(() -> progressDialog.show());
    // The email is sent as the username field, together with the device id kept in preferences.
    AndroidNetworking.post(ApiEndPoints.user_signup)
            .addBodyParameter("first_name", etFirstName.getText().toString().trim())
            .addBodyParameter("last_name", etLastName.getText().toString().trim())
            .addBodyParameter("username", etEmail.getText().toString().trim())
            .addBodyParameter("password", etPassword.getText().toString())
            .addBodyParameter("phone_number", etPhone.getText().toString().trim())
            .addBodyParameter("device_id", myApp.getMyPreferences().getDeviceId())
            .build()
            .getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
              @Override
              public void onResponse(UserDetails response) {
                runOnUiThread(() -> progressDialog.dismiss());
                LogUtils.e("signup responce::" + new Gson().toJson(response));
                ToastUtils.makeToast(SignupActivity.this, "Welcome");
                // The parsed response is stored as it is as the session user.
                myApp.getMyPreferences().saveLoggedInUserDetails(response);
                // AuthActivity goes on as after a login
                setResult(RESULT_OK);
                finish();
              }

              @Override
              public void onError(ANError anError) {
                runOnUiThread(() -> progressDialog.dismiss());
                anError.printStackTrace();
                try {
                  // A null or non-JSON error body ends in one of the caught exceptions, which is
                  // only logged, and no toast is shown.
                  JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                  String message = jsonObject.getString("message");
                  ToastUtils.makeToast(SignupActivity.this, message);
                } catch (JSONException | NullPointerException e) {
                  e.printStackTrace();
                }
                // Offline failures are also passed to MyApp.noInternet, after any toast.
                if (!CommonFunctions.isConnected(SignupActivity.this)) {
                  myApp.noInternet(SignupActivity.this);
                }
              }
            });
  }
}
