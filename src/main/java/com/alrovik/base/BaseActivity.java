/*
 * Gives activities shared helpers: a loading dialog, a greeting bound to the logged-in user, a
 * parser that turns a JSON response into an error string, and an in-app toast driven by
 * broadcasts. Subclasses must assign tvUserName, llToastLayout and tvToastMessage before calling
 * updateUserName or toastListener. Both helpers do nothing when those views are null.
 * toastListener only builds the receiver; it does not register it.
 */
package com.alrovik.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.alrovik.MyApp;
import com.alrovik.activity.TransportActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.models.RequestResponse;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    protected TextView tvToastMessage, tvUserName;
    protected CardView llToastLayout;
    protected AlertDialog progressDialog;
    protected BroadcastReceiver toastReceiver;
    /**
     * Taken once at construction, from the application singleton.
     */
    protected MyApp myApp = MyApp.getInstance();

    protected void initViews() {
        // Subclasses call this to get the progress dialog; until then progressDialog is null.
        progressDialog = CommonFunctions.customProgressDialog(this, "Loading...");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back handling runs before the default up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Parses the response through Gson into RequestResponse. It returns result.message when
     * success is not 1 and a message exists, and "No results found" when that message or result
     * itself is missing. When success is 1 it returns "No data found", never null.
     */
    protected String checkErrorMessage(JSONObject jsonObject) {
        RequestResponse toReturn = new Gson().fromJson(jsonObject.toString(), RequestResponse.class);
        String toReturnErrorMessage = null;
        if (toReturn.result != null) {
            if (toReturn.result.success != 1)
                if (toReturn.result.message != null)
                    toReturnErrorMessage = toReturn.result.message;
                else
                    toReturnErrorMessage = "No results found";
            else
                toReturnErrorMessage = "No data found";
        } else
            toReturnErrorMessage = "No results found";

        return toReturnErrorMessage;
    }

    protected void updateUserName() {
        if (tvUserName != null) {
            if (myApp.getMyPreferences().getLoggedInUserDetails() != null) {
                tvUserName.setText(String.format("Hi, %s", myApp.getMyPreferences().getLoggedInUserDetails().first_name));
                // Tapping the greeting opens TransportActivity on the profile-edit destination.
                tvUserName.setOnClickListener(view -> startActivity(new Intent(BaseActivity.this, TransportActivity.class)
                                .putExtra("destination", "profile_edit")
                                .putExtra("name", "Profile"))
                );
                // Registers itself again on each call, so the greeting re-renders after a profile
                // change; the latest registration replaces earlier ones only if MyApp stores a
                // single listener.
                myApp.setProfileChangeListener(this::updateUserName);
            } else {
                tvUserName.setText("Hi, User");
                // With no logged-in user, the placeholder text is set, but the view is hidden
                // anyway.
                tvUserName.setVisibility(View.GONE);
            }
        }
    }

    protected void toastListener() {
        toastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // UI work is marshalled to the main thread, since the views are touched from the
                // receiver callback.
                runOnUiThread(() -> {
                    if (llToastLayout != null && tvToastMessage != null) {
                        // A missing intent, missing extras, or a blank "message" extra all hide
                        // the toast instead of showing it.
                        if (intent != null && intent.getExtras() != null) {
                            String message = intent.getStringExtra("message");
                            if (!Validators.isNullOrEmpty(message)) {
                                llToastLayout.setVisibility(View.VISIBLE);
                                tvToastMessage.setText(message);
                            } else {
                                llToastLayout.setVisibility(View.GONE);
                            }
                        } else {
                            llToastLayout.setVisibility(View.GONE);
                        }

                        // Hide the toast again after a short delay
                        llToastLayout.postDelayed(() -> llToastLayout.setVisibility(View.GONE), 2500);
                    }
                });
            }
        };
    }

}
