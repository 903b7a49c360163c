/*
 * Shows an update prompt whose button opens the app's store listing and then clears the saved
 * order restaurant and logs the user out.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrovik.R;
import com.alrovik.base.BaseFragment;

public class FragmentUpdateApp extends BaseFragment {

    private Button btnUpdate;

    public static FragmentUpdateApp getInstance(){
        return new FragmentUpdateApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_app, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListners();
    }

    private void setListners() {
        // The store page is launched before the preference calls; startActivity throws
        // ActivityNotFoundException when no app can handle the link, and in that case the order
        // restaurant and login are left as they were.
        btnUpdate.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.alrovik.curryloungewolverhampton"));
            startActivity(i);
            myApp.getMyPreferences().deleteOrderRestaurant();
            myApp.getMyPreferences().logout();
        });
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // btnUpdate must be bound here, since setListners uses it right after super.onViewCreated.
        btnUpdate = view.findViewById(R.id.btnUpdateApp);
    }
}
