/*
 * Robolectric tests that drive the app's start-up flow against a local API server, from the splash
 * screen through welcome, sign-in, postcode entry, update and no-internet screens to MainActivity.
 * Each test launches the app and follows the chain of started activities with next, clicking views
 * or typing between steps. Several tests edit the server's stored data between launches to change
 * what the app reads on the next start. The shared server field is stopped in one test and
 * restarted on the same port in a finally block, so it is running again even when an assertion
 * fails.
 */
package com.alrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.NoInternetActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.fragment.EnterPostcodeFragment;
import com.alrovik.fragment.FragmentUpdateApp;
import com.alrovik.fragment.RestaurantHomeFragment;
import com.alrovik.fragment.WelcomeFragment;
import com.alrovik.utils.Constants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.api.ApiServer;

public class StartTest extends AppHarness {

    @Test
    public void firstRunReachesSignInThroughTheWelcomeScreen() {
        launch();
        TransportActivity welcome = next(TransportActivity.class);
        assertEquals("select_country", welcome.getIntent().getStringExtra("destination"));
        assertTrue(fragmentIn(welcome, R.id.flContainer) instanceof WelcomeFragment);
        // This is checked before any tap on the welcome screen, so the restaurant detail must be
        // stored during start-up.
        assertTrue(app().getMyPreferences().getCurrentRestaurantDetail() != null);

        welcome.findViewById(R.id.rlnext).performClick();
        next(AuthActivity.class);
        // Both preferences are checked only after the tap, so they are written by the welcome
        // screen's next action or by what follows it.
        assertTrue(app().getMyPreferences().isWelcomed());
        assertTrue(app().getMyPreferences().getSiteSettings() != null);
    }

    @Test
    public void signedInCustomerWithAPostcodeReachesMain() {
        startSignedIn();
        // The first name comes from the seeded server user, stored by the app during sign-in.
        assertEquals("Test", app().getMyPreferences().getLoggedInUserDetails().first_name);
    }

    @Test
    public void laterRunRefreshesTheSignedInCustomerOrLogsOutAStaleSession() {
        startSignedIn();
        // Renaming the seeded user on the server between launches shows whether the second launch
        // reads users/me again instead of reusing the stored details.
        seededCustomer().addProperty("first_name", "Tess");

        launch();
        MainActivity main = next(MainActivity.class);
        assertTrue(fragmentIn(main, R.id.flHome) instanceof RestaurantHomeFragment);
        assertEquals("users/me read again", "Tess", app().getMyPreferences().getLoggedInUserDetails().first_name);
        assertEquals("2 images and 1 video from api/restaurants/{id}", 3, MyApp.restaurantGallery.size());
        assertEquals("Show", app().getMyPreferences().getButtonStates().gallery);

        // Tokens the server will not accept stand for a stale session, which the next launch must
        // end at sign-in with the stored customer cleared.
        app().getMyPreferences().saveHeaderTokens("expired", "expired");
        launch();
        next(AuthActivity.class);
        assertNull(app().getMyPreferences().getLoggedInUserDetails());
    }

    @Test
    public void guestSkipsSignInAndPostcodeAndComesBackStraightToMain() {
        AuthActivity auth = toSignIn();
        auth.findViewById(R.id.tvSkip).performClick();
        TransportActivity postcode = next(TransportActivity.class);
        assertTrue(fragmentIn(postcode, R.id.flContainer) instanceof EnterPostcodeFragment);

        postcode.findViewById(R.id.tvSkip).performClick();
        MainActivity main = next(MainActivity.class);
        assertTrue(fragmentIn(main, R.id.flHome) instanceof RestaurantHomeFragment);

        // The relaunch goes straight to MainActivity, so the guest choice is remembered; the
        // profile tab then sends a guest to sign-in.
        launch();
        main = next(MainActivity.class);
        main.findViewById(R.id.btmProfile).performClick();
        next(AuthActivity.class);
    }

    @Test
    public void unknownPostcodeShowsTheServersMessageAndAKnownOneOpensMain() {
        Activity postcode = guestAtPostcode();
        EditText field = postcode.findViewById(R.id.etPostcode);

        // A postcode the local server does not know: the app must show the server's text as a
        // toast and start no activity.
        field.setText("ZZ9 9ZZ");
        postcode.findViewById(R.id.btnConfirm).performClick();
        // The answer arrives asynchronously, so the test waits for the toast instead of checking
        // at once.
        waitUntil("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Postcode not found, please check and try again", ShadowToast.getTextOfLatestToast().toString());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Typed in lower case but expected back in upper case, so the postcode is normalised
        // before it is stored.
        field.setText("wv1 1te");
        postcode.findViewById(R.id.btnConfirm).performClick();
        next(MainActivity.class);
        assertEquals("WV1 1TE", app().getMyPreferences().getCurrentPostcode().post_code);
    }

    @Test
    @Config(shadows = GeocoderWithAnAddress.class)
    public void gpsButtonFillsInThePostcodeOfTheCurrentLocation() {
        Activity postcode = guestAtPostcode();
        // The grant and the geocoder's postcode are set before the click because the click starts
        // the lookup.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeocoderWithAnAddress.postalCode = "WV1 1AA";

        postcode.findViewById(R.id.ivCurrentLocation).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5868);
        here.setLongitude(-2.1263);
        // The fix is simulated after the click so it reaches the location listener the click
        // registered; the shadow geocoder then maps these coordinates to WV1 1AA.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(here);

        next(MainActivity.class);
        assertEquals("WV1 1AA", ((EditText) postcode.findViewById(R.id.etPostcode)).getText().toString());
        assertEquals("WV1 1AA", app().getMyPreferences().getCurrentPostcode().post_code);
    }

    @Test
    public void newerAppVersionOnTheServerForcesTheUpdateScreen() {
        startSignedIn();
        // The server's gallery data carries the app version; setting it to 2.3 makes the next
        // launch demand an update.
        server.store().data().getAsJsonObject("gallery").addProperty("android_restaurant_app_version", 2.3);

        launch();
        TransportActivity update = next(TransportActivity.class);
        assertTrue(fragmentIn(update, R.id.flContainer) instanceof FragmentUpdateApp);

        update.findViewById(R.id.btnUpdateApp).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.alrovik.curryloungewolverhampton", store.getDataString());
        // Opening the store also signs the customer out.
        assertNull(app().getMyPreferences().getLoggedInUserDetails());
    }

    @Test
    public void http400FromTheRestaurantKeepsTheAppOnTheSplashScreenWithTheServersMessage() {
        toSignIn();
        // With this field set, the restaurant request fails with HTTP 400 carrying this text,
        // which the app must show.
        server.store().data().getAsJsonObject("gallery").addProperty("app_disabled_message", "The app is closed for maintenance");
        // The receiver is registered before launch so that the first message is not missed.
        List<String> messages = snackMessages();

        Activity splash = launch();
        waitUntil("the server's message", () -> !messages.isEmpty());
        assertEquals("The app is closed for maintenance", messages.get(0));
        // Idling the main looper for five seconds runs any delayed navigation; none may start, and
        // the splash must stay open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void noInternetScreenReturnsWhenTheConnectionIsBack() throws Exception {
        toSignIn();
        int port = server.port();
        Activity splash;
        NoInternetActivity offline;
        // The port is kept before stopping so the server can be restarted where the app already
        // points.
        server.stop();
        try {
            app().new CheckConnection(app()).run(); // MyApp's 40-second connectivity check
            assertFalse(CommonFunctions.isConnected(app()));
            splash = launch();
            offline = next(NoInternetActivity.class);
        } finally {
            // Restarted in finally so that a failed assertion still leaves a server running on the
            // same port.
            server = ApiServer.start(port);
        }
        // A second check now succeeds, which must close the offline screen with RESULT_OK.
        app().new CheckConnection(app()).run();
        waitUntil("NoInternetActivity to close", offline::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(offline).getResultCode());

        // The offline screen's result is handed to the splash by hand; the splash then carries on
        // to sign-in.
        shadowOf(splash).receiveResult(offline.getIntent(), Activity.RESULT_OK, null);
        next(AuthActivity.class);
    }

    // ---- helpers ----

    /** First run, Skip on the sign-in screen: the postcode screen. */
    private static Activity guestAtPostcode() {
        toSignIn().findViewById(R.id.tvSkip).performClick();
        return next(TransportActivity.class);
    }

    private static JsonObject seededCustomer() {
        // Returns the server's own entry for the seeded username, so edits to it, such as the
        // rename above, reach later answers.
        for (JsonObject user : server.store().users()) {
            if (SEEDED_USER.equals(user.get("username").getAsString()))
                return user;
        }
        throw new AssertionError("no seeded customer");
    }

    /** The messages the app sends to its snackbar toast (ToastUtils.makeSnackToast). */
    private static List<String> snackMessages() {
        // Synchronized because the receiver fills the list while the test reads it.
        List<String> messages = Collections.synchronizedList(new ArrayList<>());
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter(Constants.TOAST_UPDATE));
        return messages;
    }

    /** The phone's geocoder (a Google service) answering with one address of the given postcode. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAnAddress {
        /**
         * Static so the test can set the postcode before the app creates its Geocoder; every
         * instance shares it.
         */
        static String postalCode;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setPostalCode(postalCode);
            return List.of(address);
        }
    }
}
