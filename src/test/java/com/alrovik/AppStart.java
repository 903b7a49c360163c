package com.alrovik;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): the app from its launcher activity,
 * first run, against the stand-in API; prints each screen it passes through and what it shows.
 */
public class AppStart extends AppHarness {

    /**
     * This walks the first-run path and prints each screen. It fails only if next() or waitUntil
     * times out.
     */
    @Test
    public void start() {
        show(launch());
        Activity welcome = show(next());
        welcome.findViewById(R.id.rlnext).performClick();

        Activity auth = show(next());
        ((EditText) auth.findViewById(R.id.etEmail)).setText(SEEDED_USER);
        ((EditText) auth.findViewById(R.id.etPassword)).setText(SEEDED_PASSWORD);
        auth.findViewById(R.id.btnSignin).performClick();

        Activity postcode = show(next());
        ((EditText) postcode.findViewById(R.id.etPostcode)).setText("WV1 1AA");
        postcode.findViewById(R.id.btnConfirm).performClick();

        Activity main = next();
        // The Home fragment is added after MainActivity starts, so printing right away would show
        // no fragment.
        waitUntil("the Home tab", () -> fragmentIn(main, R.id.flHome) != null);
        show(main);
    }

    private static Activity show(Activity activity) {
        // TransportActivity uses flContainer, while MainActivity's tabs live in flHome.
        Fragment fragment = fragmentIn(activity, R.id.flContainer);
        if (fragment == null)
            fragment = fragmentIn(activity, R.id.flHome);
        System.out.println("== " + activity.getClass().getSimpleName()
                + (fragment != null ? " / " + fragment.getClass().getSimpleName() : ""));
        System.out.println("   " + texts(activity));
        return activity;
    }
}
