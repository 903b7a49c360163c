/*
 * A screen that sends a one-time code to a customer's phone or email and checks the code the user
 * types in. The factory bundles phone, id, email and type; onCreateView reads them back, initViews
 * binds the widgets, setListeners wires the buttons, and updateViews fills the form and asks the
 * server for a code straight away. If the user edits the phone number, the send button first saves
 * the new number through a profile update and then requests a code for it. A correct code leads to
 * MainActivity or back to the previous screen.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.NoInternetActivity;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneOrEmailVerificationFragment extends BaseFragment {

    public PhoneOrEmailVerificationFragment() {
        // Required empty public constructor
    }

    private EditText etType, etOtp;
    private LinearLayout llAfterOtpSend;
    private Button btnVerify, btnSend;
    private TextView tvResedOtp, tvTitle, tvLabel, tvInfo, tvSkip, tvTimer;
    private AlertDialog progressDialog;
    /**
     * A separate MyApp instance, used here only to run checkErrorMessage on resend responses.
     */
    private MyApp myApp = new MyApp();
    private String customerPhone;
    private String customerEmail;
    private String type;
    private int customerId;
    private String updatedNumber;
    /**
     * Read from stored preferences once, when the fragment object is constructed.
     */
    private UserDetails loggedInUser = MyApp.getInstance().getMyPreferences().getLoggedInUserDetails();
    /**
     * Read from the "fromAuth" argument; it stays false when the arguments lack that key, which
     * the four-argument factory does not set.
     */
    private boolean fromAuth = false;

    /**
     * The keys written here must match the strings onCreateView reads, or the fields stay at their
     * defaults.
     */
    public static PhoneOrEmailVerificationFragment getInstance(String customerPhone, int customerId, String customerEmail, String type) {
        PhoneOrEmailVerificationFragment phoneOrEmailVerificationFragment = new PhoneOrEmailVerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("customer phone", customerPhone);
        bundle.putInt("customer id", customerId);
        bundle.putString("customer email", customerEmail);
        bundle.putString("type", type);
        phoneOrEmailVerificationFragment.setArguments(bundle);
        return phoneOrEmailVerificationFragment;
    }

    /**
     * Creates the fragment with no arguments, so type stays null and updateViews skips both the
     * form setup and the automatic code request.
     */
    public static PhoneOrEmailVerificationFragment getInstance() {
        return new PhoneOrEmailVerificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are read here, before onViewCreated, because initViews and updateViews depend
        // on type, customerPhone and fromAuth already being set.
        if (getArguments() != null) {
            customerPhone = getArguments().getString("customer phone");
            customerId = getArguments().getInt("customer id");
            customerEmail = getArguments().getString("customer email");
            type = getArguments().getString("type");
            fromAuth = getArguments().getBoolean("fromAuth");
        }
        return inflater.inflate(R.layout.fragment_verify_phone_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls use the widget fields, so initViews must have assigned them before this
        // point.
        setListeners();
        updateViews();
    }

    private void updateViews() {
        // Any non-empty type other than "email" is treated as phone. A code is requested as soon
        // as the form is filled, so opening the screen already sends one.
        if (!Validators.isNullOrEmpty(type)) {
            if (type.equalsIgnoreCase("email")) {
                // Replaces the phone number that initViews put into the same field.
                etType.setText(customerEmail);
                tvTitle.setText("Verify Email");
                tvLabel.setText("Email");
                tvInfo.setText("A verification code will be sent to this email");
            } else {
                tvInfo.setText("A verification code will be sent to this phone number");
                etType.setText(customerPhone);
                tvTitle.setText("Verify Phone Number");
                tvLabel.setText("Phone number");
            }
            verifyCustomerPhoneOrEmail(type);
        }
    }

    private void verifyOtp() {
        // Posts the typed code together with the current type to a URL built from the verify_otp
        // base, the customer id and "/verify-otp".
        AndroidNetworking
                .post(ApiEndPoints.verify_otp + customerId + "/verify-otp")
                .addBodyParameter("type", type)
                .addBodyParameter("otp", etOtp.getText().toString())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CommonFunctions.hideKeyboard(getActivity(), etType);
                        String message = type + "Verified!!";
                        ToastUtils.makeToast(getActivity(), message);
                        // Coming from sign-in, the task is cleared and MainActivity becomes the
                        // only screen; otherwise the fragment simply returns to whatever opened
                        // it.
                        if (fromAuth) {
                            startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            getActivity().finish();
                        } else
                            getActivity().onBackPressed();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        CommonFunctions.hideKeyboard(getActivity(), etType);
                        String message;
                        try {
                            // The error body is parsed for a "message" field. A null or non-JSON
                            // body is caught, and the user then sees no toast.
                            JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                            message = jsonObject.getString("message");
                            ToastUtils.makeToast(getActivity(), message);
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    private void setListeners() {
        // Skip leaves without verifying and also clears the task, so the user cannot navigate back
        // to this screen.
        tvSkip.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            getActivity().finish();
        });
        btnVerify.setOnClickListener(view -> {
            if (isValid()) {
                // In phone mode the field must still hold the number the code was sent to; if it
                // was edited, the code is not checked and the send button is re-enabled so a code
                // can be sent to the new number.
                if (!"email".equalsIgnoreCase(type) && !etType.getText().toString().equalsIgnoreCase(customerPhone)) {
                    ToastUtils.makeToast(getActivity(), "It seems you have changed mobile number after otp sent, Please send otp again to verify.");
                    btnSend.setEnabled(true);
                    CommonFunctions.hideKeyboard(getActivity(), etType);
                } else {
                    verifyOtp();
                }
            }
        });
        tvResedOtp.setOnClickListener(view -> {
            // If the field no longer matches, customerPhone takes the last number the server
            // returned from updateProfile; that value stays null until an update has succeeded.
            if (!etType.getText().toString().equalsIgnoreCase(customerPhone)) {
                customerPhone = updatedNumber;
            }
            resendOtp();
            etOtp.setText("");
        });
        btnSend.setOnClickListener(view -> {
            // A changed phone number is saved to the account first, and updateProfile's success
            // path then requests the code. An unchanged number or email mode asks for a code
            // directly.
            if (!"email".equalsIgnoreCase(type) && !etType.getText().toString().equalsIgnoreCase(customerPhone)) {
                updateProfile();
            } else {
                verifyCustomerPhoneOrEmail(type);
            }
        });
    }

    private void updateProfile() {
        // The progress dialog is shown only while the fragment is attached, because getActivity
        // returns null otherwise.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> progressDialog.show());
        // Only the id and the new phone number are filled in. They are passed to
        // ApiUtils.getUserAccount, and the reply is parsed back into a UserDetails.
        UserDetails userDetails = new UserDetails();
        userDetails.id = (customerId);
        userDetails.phone_number = (etType.getText().toString());
        ApiUtils.getUserAccount(userDetails, null)
                .getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {

                    @Override
                    public void onResponse(UserDetails users) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        // The number returned by the server is kept so that resend and later
                        // comparisons use the saved value rather than the raw field text.
                        updatedNumber = users.phone_number;
                        // The field is compared again because the user could have edited it while
                        // the request was in flight. "phone" is passed explicitly instead of
                        // relying on the type field.
                        if (!etType.getText().toString().equalsIgnoreCase(customerPhone)) {
                            customerPhone = (updatedNumber);
                            verifyCustomerPhoneOrEmail("phone");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        // The offline screen opens only when there is no connection; other
                        // failures just close the dialog without telling the user.
                        if (!CommonFunctions.isConnected(getActivity())) {
                            startActivityForResult(new Intent(getActivity(), NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                        }
                    }
                });
    }

    private void resendOtp() {
        AndroidNetworking
                .get(ApiEndPoints.send_otp)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response goes through the app's error check first; its "message"
                        // text is then shown, and a missing field is caught without a toast.
                        myApp.checkErrorMessage(response);
                        String message;
                        try {
                            message = response.getString("message");
                            ToastUtils.makeToast(getActivity(), message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                    }
                });

    }

    private boolean isValid() {
        // Old errors are cleared so that only the first failing rule is marked. The checks run in
        // order: empty field, phone length, then empty code.
        etType.setError(null);
        etOtp.setError(null);
        if (Validators.isNullOrEmpty(etType.getText().toString())) {
            // This message names a phone number even in email mode, because the empty check does
            // not depend on type.
            etType.setError("Please enter phone number");
            etType.requestFocus();
            return false;
        }
        // Phone numbers must be 10 or 11 characters long; for example "98765" has length 5 and is
        // rejected, while "9876543210" passes.
        if (type.equalsIgnoreCase("phone") && (etType.getText().toString().length() < 10 || etType.getText().toString().length() > 11)) {
            etType.setError("Please enter valid phone number");
            etType.requestFocus();
            return false;
        }
        if (Validators.isNullOrEmpty(etOtp.getText().toString())) {
            etOtp.setError("Please enter verification code");
            etOtp.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "");
        etType = (EditText) view.findViewById(R.id.etPhoneNumber);
        etOtp = (EditText) view.findViewById(R.id.etOtp);
        btnVerify = (Button) view.findViewById(R.id.btnVerify);
        tvResedOtp = (TextView) view.findViewById(R.id.tvResendOtp);
        tvTitle = (TextView) view.findViewById(R.id.tvTitile);
        tvLabel = (TextView) view.findViewById(R.id.tvLabel);
        llAfterOtpSend = (LinearLayout) view.findViewById(R.id.llAfterOtpSend);
        tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        btnSend = (Button) view.findViewById(R.id.btnSend);
        tvSkip = (TextView) view.findViewById(R.id.tvSkip);
        tvTimer = (TextView) view.findViewById(R.id.tvTimer);
        // In email mode the address cannot be edited, so the changed-number paths are reached only
        // for phone.
        if ("email".equalsIgnoreCase(type))
            etType.setEnabled(false);
        // Prefills the phone number; in email mode updateViews later overwrites it with the email
        // address.
        etType.setText(customerPhone);
        if (fromAuth) {
            tvSkip.setVisibility(View.VISIBLE);
            tvSkip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            tvSkip.setVisibility(View.GONE);
        }

        // The root view has to be focusable and hold focus, or the key listener below would
        // receive no key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Swallow the back key so the user stays on this screen
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == MotionEvent.ACTION_UP) {
                    // Only the release of the back key is consumed; the key press still returns
                    // false.
                    return true;
                }

                return false;
            }
        });
        // The resend link starts hidden; a code is requested again through btnSend once the timer
        // re-enables it.
        tvResedOtp.setVisibility(View.GONE);

    }

    /**
     * The parameter shadows the type field, so the phone-or-email branch below follows the
     * caller's value, which is "phone" when coming from updateProfile.
     */
    private void verifyCustomerPhoneOrEmail(String type) {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> progressDialog.show());
        // A plain GET to send_otp. Neither the type nor the customer id is added to this request.
        AndroidNetworking
                .get(ApiEndPoints.send_otp)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Logs the whole response, turned into JSON text by Gson.
                        LogUtils.e("verify_responce::" + new Gson().toJson(response));
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        CommonFunctions.hideKeyboard(getActivity(), etType);
                        String message;
                        try {
                            message = response.getString("message");
                            ToastUtils.makeToast(getActivity(), message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On success the code entry section appears and send is disabled. For
                        // phone, the 30-second timer later enables send again; for email, send
                        // stays disabled on this screen.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {

                                llAfterOtpSend.setVisibility(View.VISIBLE);
                                btnSend.setEnabled(false);
                                if (type.equalsIgnoreCase("phone")) {
                                    tvInfo.setText("A verification code has been sent to this phone number");
                                    startTimer();
                                } else
                                    tvInfo.setText("A verification code has been sent to this email");
                            });
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        CommonFunctions.hideKeyboard(getActivity(), etType);
                    }
                });

    }

    private void startTimer() {
        // Counts down 30 seconds in one-second ticks, showing the time left as mm:ss.
        new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Example: with 29000 ms left, seconds is 29 and minutes is 0, so the label shows
                // "00:29".
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                tvTimer.setText(String.format("%02d", minutes)
                        + ":" + String.format("%02d", seconds));
            }

            public void onFinish() {
                // Re-enables send so the user can request another code once the countdown ends.
                btnSend.setEnabled(true);
                tvTimer.setText("00:00");
            }
        }.start();
    }
}
