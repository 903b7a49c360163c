/*
 * Fragment counterpart of the base activity. onViewCreated calls initViews and then
 * updateUserName, so a subclass that overrides initViews should call super to get the progress
 * dialog and assign tvUserName there. Otherwise the greeting step finds it null and does nothing.
 * It also offers the same JSON error-message helper, with a different result on success.
 */
package com.alrovik.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.alrovik.MyApp;
import com.alrovik.activity.TransportActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.RequestResponse;

import org.json.JSONObject;

public class BaseFragment extends Fragment {

    protected AlertDialog progressDialog;
    protected TextView tvUserName;
    public MyApp myApp = MyApp.getInstance();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views must be bound before the greeting can find tvUserName.
        initViews(view);
        updateUserName();
    }

    protected void initViews(View view) {
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "Loading...");
    }

    private void updateUserName() {
        if (tvUserName != null) {
            if (myApp.getMyPreferences().getLoggedInUserDetails() != null) {
                tvUserName.setText(String.format("Hi, %s", myApp.getMyPreferences().getLoggedInUserDetails().first_name));
                tvUserName.setOnClickListener(view -> startActivity(new Intent(getActivity(), TransportActivity.class)
                                .putExtra("destination", "profile_edit")
                                .putExtra("name", "Profile"))
                );
                // Re-runs this method when the profile changes, refreshing the first name shown.
                myApp.setProfileChangeListener(() -> updateUserName());
            } else {
                tvUserName.setText("Hi, User");
                // With no user, the greeting is hidden despite the placeholder text.
                tvUserName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike BaseActivity, a response with success == 1 returns null here, so callers can treat
     * null as no error. Failure without a message, or no result block, gives "No results found".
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
        } else
            toReturnErrorMessage = "No results found";

        return toReturnErrorMessage;
    }
}
