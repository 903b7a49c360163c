package com.alrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.fragment.WelcomeFragment;

import org.junit.Test;

public class StartTest extends AppHarness {

    @Test
    public void firstRunReachesSignInThroughTheWelcomeScreen() {
        launch();
        TransportActivity welcome = next(TransportActivity.class);
        assertEquals("select_country", welcome.getIntent().getStringExtra("destination"));
        assertTrue(fragmentIn(welcome, R.id.flContainer) instanceof WelcomeFragment);
        assertTrue(app().getMyPreferences().getCurrentRestaurantDetail() != null);

        welcome.findViewById(R.id.rlnext).performClick();
        next(AuthActivity.class);
        assertTrue(app().getMyPreferences().isWelcomed());
        assertTrue(app().getMyPreferences().getSiteSettings() != null);
    }

    @Test
    public void signedInCustomerWithAPostcodeReachesMain() {
        startSignedIn();
        assertEquals("Test", app().getMyPreferences().getLoggedInUserDetails().first_name);
    }
}
