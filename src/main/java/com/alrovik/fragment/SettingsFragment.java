/*
 * Shows the settings screen: rows that open the help, about, partner, feedback and notification
 * screens through TransportActivity, plus logout and account-deletion rows. Feedback and
 * notifications send a guest with no stored user to AuthActivity instead. Logout and deletion
 * share one confirmation dialog. Confirming runs a chain of network calls, deleteAccount then
 * deleteCartOnline then doLogout, where each step starts the next from its callback. A local
 * broadcast receiver keeps the help badge in step with the chat count that myApp also holds when
 * the view is built.
 */
package com.alrovik.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.Validators;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import org.json.JSONObject;

public class SettingsFragment extends BaseFragment {
    private LinearLayout
            llBecomePartner,
            llAbout,
            llHelp,
            llFeedback,
            llLogout,
            llNotification, llDeleteAccount;
    private TextView tvAppVersion, tvHelpCount;
    /**
     * Created in setListener and registered with LocalBroadcastManager in onResume, then
     * unregistered in onStop; it reads the "count" int extra, and a missing extra gives 0, which
     * hides the badge.
     */
    private BroadcastReceiver chatCountBroadCastReceiver;


    public static SettingsFragment getInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setListener and updatViews dereference the views assigned in initViews, so initViews
        // must have run before these two calls.
        setListener();
        updatViews();
    }

    private void updatViews() {
        // A null logged-in user means a guest, so the logout row is hidden; the delete-account row
        // stays visible in both cases.
        if (myApp.getMyPreferences().getLoggedInUserDetails() == null) {
            llLogout.setVisibility(View.GONE);

        }
        // Seeds the badge from the count myApp already holds, since the receiver only sees updates
        // broadcast after it is registered in onResume.
        updateChatCount(myApp.chatCount);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tvUserName = view.findViewById(R.id.tvUserName);
        TextView tvScreenTitle = view.findViewById(R.id.tvScreenTitle);
        tvScreenTitle.setVisibility(View.VISIBLE);
        tvScreenTitle.setText("Settings");
        llLogout = view.findViewById(R.id.llLogout);
        llHelp = view.findViewById(R.id.llHelp);
        llFeedback = view.findViewById(R.id.llFeedback);
        llAbout = view.findViewById(R.id.llAbout);
        llBecomePartner = view.findViewById(R.id.llBecomePartner);
        llNotification = view.findViewById(R.id.llNotifications);
        tvAppVersion = view.findViewById(R.id.tvAppVersion);
        tvHelpCount = view.findViewById(R.id.tvHelpCount);
        llDeleteAccount = view.findViewById(R.id.llDeleteAccount);

        tvAppVersion.setText(new StringBuilder().append("App Version ").append("2.2").toString());
    }

    /**
     * Zero or negative counts hide the badge; for example 3 shows "3" and 0 hides the view.
     */
    private void updateChatCount(int chatCount) {
        if (chatCount > 0) {
            tvHelpCount.setVisibility(View.VISIBLE);
            tvHelpCount.setText(String.valueOf(chatCount));
        } else {
            tvHelpCount.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        llLogout.setOnClickListener(v -> {
            askForLogout("Logout");

        });
        // Each TransportActivity launch carries a "destination" key that picks the inner screen
        // and a "name" display string.
        llHelp.setOnClickListener(v -> startActivity(new Intent(getActivity(), TransportActivity.class)
                .putExtra("destination", "help_main")
                .putExtra("name", "Help")));

        llFeedback.setOnClickListener(view -> {
            if (myApp.getMyPreferences().getLoggedInUserDetails() == null) {
                startActivity(new Intent(getActivity(), AuthActivity.class));
            } else {
                // Started through the host activity with CODE_MESSAGE so a message can come back;
                // the result reaches this fragment's onActivityResult only if the activity passes
                // it on.
                getActivity().startActivityForResult(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "feedback")
                        .putExtra("name", "Feedback"), Constants.CODE_MESSAGE);
            }
        });

        llAbout.setOnClickListener(v -> startActivity(new Intent(getActivity(), TransportActivity.class)
                .putExtra("destination", "about")
                .putExtra("name", "About")));

        llBecomePartner.setOnClickListener(v -> startActivity(new Intent(getActivity(), TransportActivity.class)
                .putExtra("destination", "becomepartner")
                .putExtra("name", "Become a partner")));

        llNotification.setOnClickListener(v -> {
            if (myApp.getMyPreferences().getLoggedInUserDetails() == null) {
                startActivity(new Intent(getActivity(), AuthActivity.class));
            } else {
                // Besides the usual destination and name pair, this launch also sets hideToolbar
                // to true.
                startActivity(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "notification")
                        .putExtra("name", "Notifications")
                        .putExtra("hideToolbar", true));
            }
        });

        // Reads the broadcast count and hands it to updateChatCount, so badge rules stay in one
        // place.
        chatCountBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int chatCount = intent.getIntExtra("count", 0);
                updateChatCount(chatCount);
            }
        };
        // Passes "Delete_account", which matches the case-insensitive "delete_account" check in
        // askForLogout; any other label, such as "Logout", takes the logout branch.
        llDeleteAccount.setOnClickListener(view -> askForLogout("Delete_account"));
    }

    /**
     * The string argument only chooses the animation, the message and which chain runs on confirm.
     * setCancelable(false) means only the two buttons close the dialog.
     */
    private void askForLogout(String deleteAccount) {
        final AlertDialog builder = new AlertDialog.Builder(getActivity()).create();
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_logout, null);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvConfirm = view.findViewById(R.id.tvConfirm);
        TextView tvInfo = view.findViewById(R.id.tvInfo);
        LottieAnimationView animationView = view.findViewById(R.id.animation_view);

        if (deleteAccount.equalsIgnoreCase("delete_account")) {
            animationView.setAnimation(R.raw.delete_account);
            tvInfo.setText("Are you sure you want to delete your account?");
        } else {
            animationView.setAnimation(R.raw.logout_animation);
            tvInfo.setText("Are you sure you want to logout?");
        }

        tvConfirm.setOnClickListener(v -> {
            // Dismisses before starting the asynchronous calls, so the dialog is already gone
            // while they run.
            builder.dismiss();
            if (deleteAccount.equalsIgnoreCase("delete_account")) {
                deleteAccount();
            } else {
                deleteCartOnline();
            }

        });
        tvCancel.setOnClickListener(v -> {
            builder.dismiss();
        });

        builder.setView(view);

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Deletes by the stored user's id. On success it continues into deleteCartOnline and then
     * logout. On failure it only logs, so the user stays logged in. The catch swallows exceptions
     * thrown while building the request, such as reading the id of an absent user.
     */
    private void deleteAccount() {
        try {
            AndroidNetworking.delete(ApiEndPoints.delete_account + myApp.getMyPreferences().getLoggedInUserDetails().id)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.e("User Deleted");
                    deleteCartOnline();

                }

                @Override
                public void onError(ANError anError) {
                    anError.printStackTrace();
                    LogUtils.e("Error in delete account");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Clears the online cart, then logs out whether or not that succeeded
    private void deleteCartOnline() {
        // The catch covers only exceptions raised while setting up the request, and then doLogout
        // never runs. Server and network failures arrive in onError instead, which still logs out.
        try {
            ApiUtils
                    .deleteCartOnline()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.e("Delete Cart Online: ", new Gson().toJson(response));
                            doLogout();
                        }

                        @Override
                        public void onError(ANError anError) {
                            LogUtils.e("Delete cart online error: " + anError.getErrorBody());
                            doLogout();

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the last step for both logout and deletion, so the same "Logout successfully" toast
     * appears after an account deletion too.
     */
    private void doLogout() {
        try {
            myApp.logout(getActivity());
            ToastUtils.makeToast(getActivity(), "Logout successfully");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume for CHAT_COUNT_UPDATE broadcasts; the matching unregister is
        // in onStop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatCountBroadCastReceiver, new IntentFilter(Constants.CHAT_COUNT_UPDATE));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatCountBroadCastReceiver);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the feedback result started with CODE_MESSAGE; a non-empty "message" extra
        // is logged and shown as a snackbar.
        if (requestCode == Constants.CODE_MESSAGE && resultCode == Activity.RESULT_OK) {
            String msg = data.getStringExtra("message");
            if (!Validators.isNullOrEmpty(msg)) {
                LogUtils.e(msg);
                ToastUtils.makeSnackToast(getActivity(), msg);
            }
        }
    }
}
