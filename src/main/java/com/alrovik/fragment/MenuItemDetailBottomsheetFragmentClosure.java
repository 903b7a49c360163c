/*
 * Processes the JSON reply of a request for one menu item and updates the given fragment. On
 * success it fades the loading panel out and shows the data panel, parses the reply into a Menu,
 * copies its variants into both detail lists, and refreshes the fragment's views and adapter. On
 * failure it hides both panels and, when there is no connection, asks the app object to report
 * that.
 */
package com.alrovik.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.Menu;

import org.json.JSONObject;

class MenuItemDetailBottomsheetFragmentClosure implements JSONObjectRequestListener {


    final MenuItemDetailBottomsheetFragment fragment;


    MenuItemDetailBottomsheetFragmentClosure(MenuItemDetailBottomsheetFragment fragment) {
        this.fragment = fragment;
    }

    public void onResponse(JSONObject response) {
        // A fragment detached from its activity has no UI thread to post to, so the fade is
        // skipped, but parsing below still runs.
        if (fragment.getActivity() != null) {
            // Fade out the loader, then swap it for the content
            fragment.getActivity().runOnUiThread(() -> fragment.llLoading.postDelayed(() -> fragment.llLoading.animate().alpha(0.f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // The panels switch only once the alpha animation ends, after the 10 ms delay.
                    fragment.llLoading.setVisibility(View.GONE);
                    fragment.llData.setVisibility(View.VISIBLE);
                }
            }), 10));
        }

        try {
            // Any exception from parsing or from the two refresh calls is caught and only printed,
            // so a bad reply leaves the fragment partly updated rather than crashing.
            this.fragment.productDetails = new Gson().fromJson(response.toString(), Menu.class);
            fragment.menuItem = fragment.productDetails;
            // Both fields get the same list object, so a change made through one shows in the
            // other.
            this.fragment.menuItem.menu_details = this.fragment.productDetails.variants;
            this.fragment.menuItem.dinein_menu_details = this.fragment.productDetails.variants;
            this.fragment.updateViews();
            this.fragment.manageAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onError(ANError error) {
        error.printStackTrace();
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(() -> {
                this.fragment.llLoading.setVisibility(View.GONE);
                this.fragment.llData.setVisibility(View.GONE);
            });
        }
        // This check runs whether or not the activity is still attached.
        if (!CommonFunctions.isConnected(this.fragment.getActivity())) {
            this.fragment.myApp.noInternet(this.fragment.getActivity());
        }
    }
}
