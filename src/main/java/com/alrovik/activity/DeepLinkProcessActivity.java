/*
 * Routes an incoming deep link to a screen of the app. onCreate takes the link from the "url"
 * string extra when that is non-empty, otherwise from the intent's data URI, and stores it in the
 * field data. It then calls handleNavigation, which branches on the URI host (profile, setting or
 * settings, home) and on the first one or two path segments. Each matched route starts an activity
 * with destination and title extras and then finishes this one. A final check sends the user to
 * the main screen when no branch has finished the activity.
 */
package com.alrovik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alrovik.R;
import com.alrovik.base.BaseActivity;
import com.alrovik.common.Validators;

import java.util.List;

public class DeepLinkProcessActivity extends BaseActivity {

    /**
     * The URI being routed; onCreate sets it before handleNavigation reads it.
     */
    Uri data;
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink_process);
        // The string extra takes precedence over the intent's data, so a link passed in as "url"
        // overrides any URI the intent also carries.
        url = getIntent().getStringExtra("url");
        if (!Validators.isNullOrEmpty(url)) {
            data = Uri.parse(url);
        } else {
            data = getIntent().getData();
        }
        handleNavigation();
    }



    private void handleNavigation() {
        // String.valueOf turns a missing host into the text "null", so the host comparisons below
        // fail to match instead of throwing, and the fallback at the end applies.
        String host = String.valueOf(data.getHost());
        // For a link whose host is profile and whose path is /orders/123, the segments are
        // ["orders", "123"]: the first is read as the operation and the second, if present, as its
        // parameter.
        List<String> segments = data.getPathSegments();
        // Only the profile host is trimmed before comparing; the other hosts are compared as they
        // are.
        if (host.trim().equalsIgnoreCase("profile")) {
            // Every profile route needs a logged-in user; otherwise the auth screen opens,
            // whatever the path.
            if (myApp.isLoggedIn()) {
                if (segments.size() > 0) {
                    String operation = segments.get(0),param = null;
                    if (segments.size()>1){
                        param = segments.get(1);
                    }
                    // With an id segment the order detail view opens directly, otherwise the order
                    // history list. For example, profile/orders/123 sends order_id "123" to the
                    // orderView destination.
                    if (operation.equalsIgnoreCase("orders") || operation.equalsIgnoreCase("orderhistory")) {
                        if (!Validators.isNullOrEmpty(param)) {
                            Intent intent = new Intent(this,TransportActivity.class);
                            intent.putExtra("destination","orderView");
                            intent.putExtra("hideToolbar",true);
                            intent.putExtra("order_id",param);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(this,TransportActivity.class).putExtra("destination","orders").putExtra("name","Order History").putExtra("hideToolbar",true));
                        }
                        // Finishing here marks the link as handled. The later if blocks still test
                        // the operation, but each tests different strings, so none matches again,
                        // and isFinishing stops the fallback.
                        finish();

                    }
                    if (operation.equalsIgnoreCase("favourites")) {
                        startActivity(new Intent(this,TransportActivity.class).putExtra("destination","favourites").putExtra("name","Your Favourites"));
                        finish();

                    }
                    if (operation.equalsIgnoreCase("rewards")) {
                        startActivity(new Intent(this,TransportActivity.class).putExtra("destination","rewards").putExtra("name","Rewards"));
                        finish();

                    }if (operation.equalsIgnoreCase("alrovik-credit") || operation.equalsIgnoreCase("credits")|| operation.equalsIgnoreCase("alrovik-credits")) {
                        startActivity(new Intent(this,TransportActivity.class).putExtra("destination","credits").putExtra("name","Credit"));
                        finish();

                    }if (operation.equalsIgnoreCase("wallet")) {
                        startActivity(new Intent(this,TransportActivity.class).putExtra("destination","wallet").putExtra("name","Wallet"));
                        finish();

                    }if (operation.equalsIgnoreCase("edit")) {
                        startActivity(new Intent(this,TransportActivity.class).putExtra("destination","profile_edit").putExtra("name","Profile"));
                        finish();

                    }if (operation.equalsIgnoreCase("addresses") || operation.equalsIgnoreCase("address-book")) {
                        startActivity(new Intent(this,AddressesActivity.class));
                        finish();
                    }
                    // Dine-in orders share the orderView detail destination with regular orders
                    // when an id is given; only the list destination differs.
                    if (operation.equalsIgnoreCase("dinein-orders") || operation.equalsIgnoreCase("dineinorders")) {
                        if (!Validators.isNullOrEmpty(param)) {
                            Intent intent = new Intent(this,TransportActivity.class);
                            intent.putExtra("destination","orderView");
                            intent.putExtra("hideToolbar",true);
                            intent.putExtra("order_id",param);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(this,TransportActivity.class).putExtra("destination","dinein_history").putExtra("name","Dinein History").putExtra("hideToolbar",true));
                        }
                        finish();
                    }
                    if (operation.equalsIgnoreCase("reservations") || operation.equalsIgnoreCase("reservation-history")) {
                        startActivity(new Intent(this,ReservationHistoryActivity.class));
                        finish();
                    }
                    // A restaurant id opens that restaurant's details screen; without one, the
                    // main screen opens.
                    if (operation.equalsIgnoreCase("restaurants")) {
                        if (!Validators.isNullOrEmpty(param)){
                            Intent intent = new Intent(this,RestaurantDetailsActivity.class);
                            intent.putExtra("resId", param);
                            startActivity(intent);
                        }else {
                            startActivity(new Intent(this,MainActivity.class));
                        }
                        finish();
                    }
                } else {
                    // A bare profile link with no path opens the main screen on its profile
                    // destination.
                    startActivity(new Intent(this,MainActivity.class).putExtra("destination","profile"));
                    finish();
                }
            } else {
                startActivity(new Intent(this,AuthActivity.class));
                finish();
            }
        }
        // Unlike profile, this host checks login per operation: become-partner opens for anyone,
        // while feedback, notifications and contact-us send logged-out users to the auth screen.
        if (host.equalsIgnoreCase("setting") || host.equalsIgnoreCase("settings")) {
            if (segments.size() > 0) {
                String operation = segments.get(0),param = null;
                if (segments.size()>1){
                    param = segments.get(1);
                }
                if (operation.equalsIgnoreCase("feedback")){
                    if (myApp.isLoggedIn()){
                        startActivity(new Intent(this,TransportActivity.class).putExtra("destination","feedback").putExtra("name","Feedback"));

                    }else {
                        startActivity(new Intent(this,AuthActivity.class));
                    }
                }
                if (operation.equalsIgnoreCase("become-partner")){
                    startActivity(new Intent(this,TransportActivity.class).putExtra("destination","becomepartner").putExtra("name","Become a Partner"));
                }
                if (operation.equalsIgnoreCase("notifications") || operation.equalsIgnoreCase("notification")){
                    if (myApp.isLoggedIn()){
                        startActivity(new Intent(this,TransportActivity.class).putExtra("destination","notification").putExtra("name","Notification"));
                    }else {
                        startActivity(new Intent(this,AuthActivity.class));
                    }

                }

                if (operation.equalsIgnoreCase("contact-us") || operation.equalsIgnoreCase("contactus")){
                    if (myApp.isLoggedIn()){
                        startActivity(new Intent(this,TransportActivity.class).putExtra("destination","alrovik_chat_window").putExtra("name","Chat").putExtra("hideToolbar",true));
                    }else {
                        startActivity(new Intent(this,AuthActivity.class));
                    }
                }
                // finish runs for any settings operation, even one none of the checks above
                // recognises. Such links close without opening a screen and also skip the final
                // fallback.
                finish();
            } else {
                startActivity(new Intent(this,MainActivity.class).putExtra("destination","settings"));
                finish();
            }
        }
        // Home links recognise only the restaurants operation. Any other first segment leaves the
        // activity running, so the fallback below opens the main screen.
        if (host.equalsIgnoreCase("home")){
            if (segments.size() > 0) {
                String operation = segments.get(0),param = null;
                if (segments.size()>1){
                    param = segments.get(1);
                }
                if (operation.equalsIgnoreCase("restaurants")){
                    if (!Validators.isNullOrEmpty(param)){
                        Intent intent = new Intent(this,RestaurantDetailsActivity.class);
                        intent.putExtra("resId", param);
                        startActivity(intent);
                    }else {
                        startActivity(new Intent(this,MainActivity.class));
                    }
                    finish();
                }

            } else {
                startActivity(new Intent(this,MainActivity.class));
                finish();
            }
        }
        // isFinishing is true once any branch above has called finish. Unknown hosts, unrecognised
        // profile operations for logged-in users and unmatched home operations all reach this
        // point and go to the main screen.
        if (!isFinishing()) {
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
    }
}
