/*
 * Runs the login screen: email and password sign-in, plus Google and Facebook sign-in shown only
 * when the stored current restaurant detail flags them with "y". Each successful sign-in stores
 * the returned user in preferences and calls fetchProfile, which reloads the account and opens
 * either profile editing (first or last name empty) or the postcode screen in TransportActivity.
 * Signup and Google results return through onActivityResult, keyed by request code, and any other
 * result that carries data goes to the Facebook callback manager. The inherited progressDialog is
 * shown before each request and dismissed in both of its callbacks. Skip marks the login as
 * skipped and goes straight to the postcode screen.
 */
package com.alrovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.alrovik.R;
import com.alrovik.base.BaseActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends BaseActivity {
  /**
   * onSuccess reads the "email" field, so it depends on the email permission; if that field is
   * absent, getString throws and no social login is attempted.
   */
  List<String> fbPermissions = Arrays.asList("email", "public_profile");
  /**
   * Built in initGoogleSignIn only when Google login is enabled; otherwise gplusButton, whose
   * click handler uses this client, stays hidden.
   */
  GoogleSignInClient mGoogleSignInClient;
  private LinearLayout llCountry;
  private TextView tvSelectedCountry, tvForgotPass, tvSkip, tvOr;
  private ImageView ivMap;
  private CheckBox cbRemember;
  private Button btnSignIn, signupButton;
  private EditText etEmail;
  private EditText etPassword;
  private RelativeLayout fbButton;
  private LoginButton btnFacebook;
  /**
   * onActivityResult forwards every result that is neither signup nor Google to this manager,
   * which fires the Facebook callback registered in setListeners.
   */
  private CallbackManager fbCallbackManager;
  RelativeLayout gplusButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The order matters: initViews must bind the views before setListeners attaches handlers to
    // them and updateViews fills them.
    setContentView(R.layout.activity_auth);
    initViews();
    setListeners();
    updateViews();
  }

  @Override
  protected void initViews() {
    super.initViews();
    tvOr = findViewById(R.id.tvOr);
    tvSkip = findViewById(R.id.tvSkip);
    etEmail = findViewById(R.id.etEmail);
    etPassword = findViewById(R.id.etPassword);
    btnSignIn = findViewById(R.id.btnSignin);
    cbRemember = findViewById(R.id.cvRemember);
    signupButton = findViewById(R.id.signupButton);
    tvForgotPass = findViewById(R.id.tvForgotPass);
    fbButton = findViewById(R.id.fbButton);
    btnFacebook = findViewById(R.id.btnFacebook);
    btnFacebook.setPermissions(fbPermissions);
    // The manager has to exist before setListeners registers the Facebook callback against it.
    fbCallbackManager = CallbackManager.Factory.create();
    gplusButton = findViewById(R.id.gplusButton);
    llCountry = findViewById(R.id.llCountry);
    tvSelectedCountry = findViewById(R.id.tvCountry);
    ivMap = findViewById(R.id.ivMap);
    // The Google button shows only when a current restaurant detail is stored and its google_login
    // equals "y" in any case; with no detail stored, both social buttons are hidden.
    if (myApp.getMyPreferences().getCurrentRestaurantDetail() != null
            && myApp.getMyPreferences().getCurrentRestaurantDetail().google_login.equalsIgnoreCase("y")) {
      gplusButton.setVisibility(View.VISIBLE);
      initGoogleSignIn();
    } else {
      gplusButton.setVisibility(View.GONE);
    }
    if (myApp.getMyPreferences().getCurrentRestaurantDetail() != null
            && myApp.getMyPreferences().getCurrentRestaurantDetail().facebook_login.equalsIgnoreCase("y")) {
      fbButton.setVisibility(View.VISIBLE);
    } else {
      fbButton.setVisibility(View.GONE);
    }

    // The "or" divider between the social buttons and the form is hidden when neither social
    // button is visible.
    if (gplusButton.getVisibility() == View.GONE && fbButton.getVisibility() == View.GONE) {
      tvOr.setVisibility(View.GONE);
    } else {
      tvOr.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Requests the account email along with the default sign-in data, because handleSignInResult
   * sends that email as the username.
   */
  private void initGoogleSignIn() {
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
    mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
  }

  private void updateViews() {
    // Remembered credentials prefill both fields and tick the box, so a later successful login
    // saves them again unless the user unticks it.
    if (myApp.getMyPreferences().getRememberUserDetails() != null) {
      UserDetails rememberUserDetails = myApp.getMyPreferences().getRememberUserDetails();
      etEmail.setText(rememberUserDetails.username);
      etPassword.setText(rememberUserDetails.password);
      cbRemember.setChecked(true);
    }
    if (myApp.getMyPreferences().getSelectedCountry() != null) {
      tvSelectedCountry.setText(myApp.getMyPreferences().getSelectedCountry());
      // A stored country code of "IN", in any case, shows the India map; any other stored value
      // shows the UK map.
      if (tvSelectedCountry.getText().toString().equalsIgnoreCase("IN")) {
        ivMap.setImageResource(R.drawable.country_india_filled);
      } else {
        ivMap.setImageResource(R.drawable.country_uk_filled);
      }
    }
  }

  private void setListeners() {
    tvSkip.setOnClickListener(view -> {
      // Records the skip in preferences before opening the postcode screen.
      myApp.getMyPreferences().login_skipped(true);
      checkPostCodeAndOpenMainActivity();
    });
    tvForgotPass.setOnClickListener(view -> openForgotPasswordDialog());
    btnSignIn.setOnClickListener(view -> {
      if (isValid()) {
        // performUserLogin runs on a new thread, so it wraps its progress dialog calls in
        // runOnUiThread.
        new Thread(this::performUserLogin).start();
      }
    });
    // Signup is started for a result so that onActivityResult can continue with fetchProfile when
    // SignupActivity returns RESULT_OK.
    signupButton.setOnClickListener(view -> startActivityForResult(new Intent(AuthActivity.this, SignupActivity.class), Constants.CODE_SIGNUP));
    gplusButton.setOnClickListener(view -> {
      startActivityForResult(mGoogleSignInClient.getSignInIntent(), Constants.CODE_GOOGLE_LOGIN);
    });
    // The visible custom fbButton forwards its click to the SDK LoginButton, which performs the
    // login and reports to fbCallbackManager.
    fbButton.setOnClickListener(view -> btnFacebook.performClick());
    btnFacebook.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        // A Graph "me" request fetches the fields set below. The Facebook session is logged out on
        // every path, including a null object, so each tap starts a fresh Facebook login.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
          LogUtils.e(":::FB RESPONSE:::");
          LogUtils.e(new Gson().toJson(object));
          if (object == null) {
            LoginManager.getInstance().logOut();
            return;
          }
          try {
            // getString throws if any field is absent, for example a declined email;
            // performSocialLogin is then skipped and only a log line is written.
            String email = object.getString("email");
            String first_name = object.getString("first_name");
            String last_name = object.getString("last_name");
            String id = object.getString("id");
            performSocialLogin(first_name, last_name, email, id);
          } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("Please allow required permissions to continue using app.");
          }
          LoginManager.getInstance().logOut();
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
      }

      @Override
      public void onCancel() {
      }

      @Override
      public void onError(FacebookException exception) {
      }
    });
    llCountry.setOnClickListener(view ->
            startActivity(new Intent(AuthActivity.this, TransportActivity.class)
                    .putExtra("destination", "select_country").putExtra("hideToolbar", true)));

  }

  /**
   * On success, the remember option saves the typed username and password rather than the server
   * reply. The reply is stored as the logged-in user, and then fetchProfile reloads the full
   * account.
   */
  private void performUserLogin() {
    runOnUiThread(() -> progressDialog.show());
    UserDetails userDetails = new UserDetails();
    userDetails.username = etEmail.getText().toString();
    userDetails.password = etPassword.getText().toString();
    userDetails.device_id = myApp.getMyPreferences().getDeviceId();
    AndroidNetworking.post(ApiEndPoints.user_login)
            .addBodyParameter("username", userDetails.username)
            .addBodyParameter("password", userDetails.password)
            .build()
            .getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
              @Override
              public void onResponse(UserDetails response) {
                runOnUiThread(() -> progressDialog.dismiss());
                LogUtils.e("login responce::" + new Gson().toJson(response));
                ToastUtils.makeToast(AuthActivity.this, "Welcome Back");
                // The remember choice is applied only after a successful login: ticked saves the
                // typed pair, unticked clears any pair saved earlier.
                if (cbRemember.isChecked()) {
                  myApp.getMyPreferences().saveRememberUserDetails(userDetails);
                } else {
                  myApp.getMyPreferences().removeRememberDetails();
                }
                myApp.getMyPreferences().saveLoggedInUserDetails(response);
                fetchProfile();
              }

              @Override
              public void onError(ANError anError) {
                runOnUiThread(() -> progressDialog.dismiss());
                anError.printStackTrace();
                // An error body is read as JSON, and its "message" is shown as a toast; a body
                // that is not JSON is only logged. The connectivity check below runs whether or
                // not a body was present.
                if (anError.getErrorBody() != null) {
                  try {
                    JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                    String message = jsonObject.getString("message");
                    ToastUtils.makeToast(AuthActivity.this, message);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
                if (!CommonFunctions.isConnected(AuthActivity.this)) {
                  myApp.noInternet(AuthActivity.this);
                }
              }
            });
  }

  /**
   * Builds a non-cancelable dialog that only Cancel or a valid email closes; the transparent
   * window background lets the custom layout show its own shape.
   */
  private void openForgotPasswordDialog() {
    AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = li.inflate(R.layout.dialog_forgot_password, null);
    TextView tvSubmit = dialogView.findViewById(R.id.tvSubmit);
    TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
    final EditText etDialogEmail = dialogView.findViewById(R.id.etDialogEmail);

    tvSubmit.setOnClickListener(view -> {
      // Clears the previous error before checking again, so a corrected email does not keep the
      // old message.
      etDialogEmail.setError(null);
      if (Validators.isEmail(etDialogEmail.getText().toString())) {
        dialog.dismiss();
        forgotPassword(etDialogEmail.getText().toString());
      } else {
        etDialogEmail.requestFocus();
        etDialogEmail.setError("Please enter valid email address");
      }
    });
    tvCancel.setOnClickListener(view -> dialog.dismiss());

    dialog.setView(dialogView);
    dialog.setCancelable(false);
    dialog.show();

  }

  /**
   * Success needs an "id" key in the response; without it getString throws, and the exception's
   * message is toasted instead of the confirmation.
   */
  private void forgotPassword(String email) {
    runOnUiThread(() -> progressDialog.show());
    AndroidNetworking.post(ApiEndPoints.forgot_password)
            .addBodyParameter("username", email)
            .build()
            .getAsJSONObject(new JSONObjectRequestListener() {
              @Override
              public void onResponse(JSONObject response) {
                runOnUiThread(() -> progressDialog.dismiss());
                try {
                  String id = response.getString("id");
                  ToastUtils.makeToast(AuthActivity.this, "New password sended to your email!");
                } catch (JSONException e) {
                  e.printStackTrace();
                  ToastUtils.makeToast(AuthActivity.this, e.getLocalizedMessage());
                }
              }

              @Override
              public void onError(ANError anError) {
                runOnUiThread(() -> progressDialog.dismiss());
                anError.printStackTrace();
                if (anError.getErrorBody() != null) {
                  try {
                    JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                    ToastUtils.makeToast(AuthActivity.this, jsonObject.getString("message"));
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
                if (!CommonFunctions.isConnected(AuthActivity.this)) {
                  myApp.noInternet(AuthActivity.this);
                }
              }
            });
  }

  /**
   * Shared by Facebook and Google sign-in. It posts the name, the email as username, the device id
   * and the provider's social id to the signup endpoint, then stores the parsed UserDetails and
   * calls fetchProfile.
   */
  private void performSocialLogin(String first_name, String last_name, String username, String social_id) {
    runOnUiThread(() -> progressDialog.show());
    AndroidNetworking.post(ApiEndPoints.user_signup)
            .addBodyParameter("first_name", first_name)
            .addBodyParameter("last_name", last_name)
            .addBodyParameter("username", username)
            .addBodyParameter("device_id", myApp.getMyPreferences().getDeviceId())
            .addBodyParameter("social_id", social_id)
            .build()
            .getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
              @Override
              public void onResponse(UserDetails response) {
                runOnUiThread(() -> progressDialog.dismiss());
                myApp.getMyPreferences().saveLoggedInUserDetails(response);
                fetchProfile();
              }

              @Override
              public void onError(ANError anError) {
                runOnUiThread(() -> progressDialog.dismiss());
                anError.printStackTrace();
                if (!CommonFunctions.isConnected(AuthActivity.this)) {
                  myApp.noInternet(AuthActivity.this);
                }
              }
            });
  }

  /**
   * Checks in order for an empty email, a malformed email and an empty password. The first failure
   * sets an error on that field, focuses it and returns false, so at most one field shows an
   * error.
   */
  private boolean isValid() {
    etEmail.setError(null);
    etPassword.setError(null);
    if (Validators.isNullOrEmpty(etEmail.getText().toString())) {
      etEmail.setError("Please enter email");
      etEmail.requestFocus();
      return false;
    }
    if (!Validators.isEmail(etEmail.getText().toString())) {
      etEmail.setError("Please enter valid email");
      etEmail.requestFocus();
      return false;
    }
    if (Validators.isNullOrEmpty(etPassword.getText().toString())) {
      etPassword.setError("Please enter password");
      etPassword.requestFocus();
      return false;
    }
    return true;
  }

  /**
   * The common last step of password, social and signup logins; it loads the account of the user
   * just stored.
   */
  private void fetchProfile() {
    runOnUiThread(() -> progressDialog.show());
    AndroidNetworking.get(ApiEndPoints.user_account)
            .build()
            .getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
              @Override
              public void onResponse(UserDetails response) {
                runOnUiThread(() -> progressDialog.dismiss());
                try {
                  myApp.getMyPreferences().saveLoggedInUserDetails(response);
                  // An empty first or last name forces profile editing, with the back arrow hidden
                  // and fromAuth set; otherwise login completes on the postcode screen.
                  if (Validators.isNullOrEmpty(myApp.getMyPreferences().getLoggedInUserDetails().first_name) ||
                          (Validators.isNullOrEmpty(myApp.getMyPreferences().getLoggedInUserDetails().last_name))) {
                    startActivity(new Intent(AuthActivity.this, TransportActivity.class)
                            .putExtra("destination", "profile_edit").putExtra("name", "Profile").putExtra("hideBackArrow", true).putExtra("fromAuth", true));
                  } else {
                    checkPostCodeAndOpenMainActivity();
                  }

                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              @Override
              public void onError(ANError anError) {
                anError.printStackTrace();
                // A failed profile fetch logs the user out, dropping the session stored by the
                // login call.
                myApp.logout(AuthActivity.this);
                LogUtils.e("SIGNUP PROFILE FETCH ERROR: ", anError.getErrorBody());
                runOnUiThread(() -> progressDialog.dismiss());
                if (!CommonFunctions.isConnected(AuthActivity.this)) {
                  myApp.noInternet(AuthActivity.this);
                }
              }
            });
  }

  /**
   * Opens phone verification in TransportActivity, passing the logged-in user's phone number and
   * id under the extras "customer phone" and "customer id".
   */
  private void openPhoneOrEmailVerificationFragment() {
    startActivity(new Intent(AuthActivity.this, TransportActivity.class)
            .putExtra("name", "Verify Phone Number").putExtra("hideBackArrow", true)
            .putExtra("destination", "phone_verify_fragment").putExtra("hideToolbar", false)
            .putExtra("type", "phone")
            .putExtra("fromAuth", true)
            .putExtra("customer phone", myApp.getMyPreferences().getLoggedInUserDetails().phone_number)
            .putExtra("customer id", myApp.getMyPreferences().getLoggedInUserDetails().id));
  }

  /**
   * The clear-task flags make TransportActivity, opened on its postcode destination, the new root,
   * so this login screen leaves the back stack.
   */
  private void checkPostCodeAndOpenMainActivity() {
    Bundle bundle = new Bundle();
    bundle.putString("destination", "postcode");
    bundle.putBoolean("hideToolbar", true);
    bundle.putBoolean("finish", true);
    startActivity(new Intent(this, TransportActivity.class).putExtras(bundle).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
  }

  /**
   * getResult throws ApiException when Google sign-in fails, and the status code is logged. The
   * client is signed out on both paths, so the next tap does not reuse the account automatically.
   */
  private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      GoogleSignInAccount account = completedTask.getResult(ApiException.class);
      // Google supplies no separate last name here. For example, a display name "Ana Ruiz" is sent
      // whole as first_name with last_name "", and the email becomes the username.
      performSocialLogin(account.getDisplayName(), "", account.getEmail(), account.getId());
      mGoogleSignInClient.signOut();
    } catch (ApiException e) {
      mGoogleSignInClient.signOut();
      // The ApiException status code indicates the detailed failure reason.
      // Please refer to the GoogleSignInStatusCodes class reference for more information.
      e.printStackTrace();
      LogUtils.e("" + e.getStatusCode());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A signup result with RESULT_OK goes straight to fetchProfile. Other results without data are
    // ignored; with data, they go to Google handling or, for any other request code, to Facebook.
    if (requestCode == Constants.CODE_SIGNUP && resultCode == RESULT_OK) {
      // signed up: on as after a login
      fetchProfile();
    } else if (data != null) {
      if (requestCode == Constants.CODE_GOOGLE_LOGIN) {
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(task);

      } else {
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
