/*
 * Shows a welcome screen whose next button records that the user has been welcomed, loads site
 * settings from the API and stores them, then opens AuthActivity as the root of a new task.
 * Navigation happens whether the settings request succeeds or fails, so the user always moves on.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.SiteSettings;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;

import org.json.JSONObject;

public class WelcomeFragment extends BaseFragment {
    private RelativeLayout rlNext;

    public static WelcomeFragment getInstance() {
        return new WelcomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // fetchSiteSettings shows and dismisses this dialog, so it must exist before the next
        // button can be tapped.
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "Loading...");
        rlNext = view.findViewById(R.id.rlnext);
    }

    private void setListeners() {
        rlNext.setOnClickListener(view -> {
            // The welcomed flag is saved before the request starts, so it stays set even if
            // fetching the settings fails.
            myApp.getMyPreferences().welcomed(true);
            fetchSiteSettings();
        });
    }

    private void fetchSiteSettings() {
        try {
            LogUtils.e("current urls::" + ApiEndPoints.site_settings);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressDialog.show());
            }
            AndroidNetworking.get(ApiEndPoints.site_settings).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> progressDialog.dismiss());
                    }
                    // Settings are stored before the version check, so a malformed version string
                    // cannot stop them from being saved.
                    SiteSettings settings = new Gson().fromJson(response.toString(), SiteSettings.class);
                    myApp.getMyPreferences().saveSiteSettings(settings);
                    try {
                        // Compares android_version numerically with 2.2, giving 1 if higher, 0 if
                        // equal and -1 if lower: "2.5" gives 1, "2.2" gives 0, and "2.10" parses
                        // as 2.1 and gives -1. A non-numeric value throws NumberFormatException,
                        // which is caught, so handleNavigation still runs.
                        int latestAppVersion = Float.parseFloat(settings.android_version) > Float.parseFloat("2.2") ? 1 : (Float.parseFloat(settings.android_version) == Float.parseFloat("2.2") ? 0 : -1);

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    handleNavigation();
                }

                // On failure the user is still sent onward; the no-internet notice is shown only
                // when the device is offline.
                @Override
                public void onError(ANError anError) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> progressDialog.dismiss());
                    }
                    anError.printStackTrace();
                    LogUtils.e(anError.getErrorDetail());
                    handleNavigation();
                    if (!CommonFunctions.isConnected(getActivity())) {
                        myApp.noInternet(getActivity());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleNavigation() {
        // NEW_TASK with CLEAR_TASK clears the current task so AuthActivity becomes its root, and
        // back cannot return to this welcome screen.
        startActivity(new Intent(getActivity(), AuthActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
