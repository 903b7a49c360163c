package com.alrovik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.TransportActivity;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.androidnetworking.common.ANRequest;

import standin.api.ApiServer;

/**
 * Runs the app as a phone would under Robolectric: the stand-in API server from stubs/ on this
 * machine, the app pointed at it, the launcher activity from the manifest, and the activities it
 * starts followed one by one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * The server is static, so it is started once per Robolectric sandbox and shared by every test
     * class in that sandbox.
     */
    protected static ApiServer server;

    /**
     * Starts the stand-in (once per Robolectric sandbox) and points the app at it. PhoneApp calls
     * this before the app's own onCreate, since ApiEndPoints reads the setting once, when it loads.
     */
    static synchronized void startStandIn() {
        // Only the first call starts a server. Later calls reuse it.
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // The property is set again on every call, so each app start is pointed at the running
        // server.
        System.setProperty("alrovik.api.base", server.baseUrl());
    }

    /**
     * Every test starts from the stand-in's seed data, and with no local broadcast receivers:
     * LocalBroadcastManager is a process singleton that would keep the never-destroyed activities
     * of earlier tests registered. A phone starts with none.
     */
    @Before
    public void resetServer() throws Exception {
        // Data changed by an earlier test, users or bookings alike, is put back to the seed.
        server.store().reset();
        // This reflects on the androidx field name. Clearing it makes the next getInstance build a
        // new manager with no receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Answers still on their way when a test ends are delivered to its own screens before it ends: landing in the
     * next test's start, they would lay out a screen of an app that is gone.
     */
    @After
    public void settleRequests() throws Exception {
        // IN_FLIGHT is the static set of requests still waiting for their answer.
        Field field = ANRequest.class.getDeclaredField("IN_FLIGHT");
        field.setAccessible(true);
        Set<?> inFlight = (Set<?>) field.get(null);
        // The wait is at most 10 s (10_000_000_000 ns). After that the test ends even if requests
        // are still open.
        long end = System.nanoTime() + 10_000_000_000L;
        // This is a do-while, so the looper runs at least once even when nothing is in flight.
        // Idling both before and after the sleep delivers answers that arrive during it.
        do {
            idle();
            Thread.sleep(50);
            idle();
        } while (!inFlight.isEmpty() && System.nanoTime() < end);
    }

    /**
     * The cast assumes the application class is MyApp.
     */
    protected static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity. */
    protected static Activity launch() {
        // getLaunchIntentForPackage returns null when no activity declares the launcher category.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        return start(intent);
    }

    protected static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, and idle() then runs
            // whatever those posted.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits (running the main looper) for the next activity the app starts, and starts it. */
    protected static Activity next() {
        // A one-element array holds the intent, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        // Each getNextStartedActivity() call removes the intent it returns, so every started
        // activity is followed exactly once.
        waitUntil("the app to start an activity", () -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return start(found[0]);
    }

    /** From the launcher through the welcome screen to the sign-in screen (first run). */
    protected static AuthActivity toSignIn() {
        launch();
        // rlnext is the welcome screen's button that moves on to sign-in.
        next(TransportActivity.class).findViewById(R.id.rlnext).performClick();
        return next(AuthActivity.class);
    }

    /** Signs in with the stand-in's seeded customer and returns the screen the app opens next. */
    protected static Activity signIn(String username, String password) {
        AuthActivity auth = toSignIn();
        ((EditText) auth.findViewById(R.id.etEmail)).setText(username);
        ((EditText) auth.findViewById(R.id.etPassword)).setText(password);
        auth.findViewById(R.id.btnSignin).performClick();
        // No type is checked here, because where a login leads depends on the user's record.
        return next();
    }

    /** Signed in as the seeded customer, postcode given: the app's MainActivity. */
    protected static MainActivity startSignedIn() {
        // The seeded user has a last name, so this login leads to the postcode screen.
        Activity postcode = signIn(SEEDED_USER, SEEDED_PASSWORD);
        ((EditText) postcode.findViewById(R.id.etPostcode)).setText("WV1 1AA");
        postcode.findViewById(R.id.btnConfirm).performClick();
        return next(MainActivity.class);
    }

    protected static final String SEEDED_USER = "test@example.com";
    protected static final String SEEDED_PASSWORD = "secret123";

    /**
     * The screen the app started for a result (a system or SDK screen the test answers in its
     * place), taken off both of Robolectric's queues so next() waits for what the app opens after.
     */
    protected static Intent startedForResult(Activity activity) {
        // The launch is taken from the activity's for-result queue and also from the application's
        // queue. Otherwise next() would return it.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(app()).getNextStartedActivity();
        return intent;
    }

    /** Waits for the next activity and checks it is of the given type. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> type) {
        Activity activity = next();
        if (!type.isInstance(activity)) {
            fail("expected " + type.getSimpleName() + " but the app opened " + activity.getClass().getSimpleName());
        }
        return (T) activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock moving on as a phone's would, until the condition holds
     * (network answers arrive on worker threads).
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            // idleFor moves the looper's clock on by 20 ms, so delayed posts and timeouts run as
            // they would on a phone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds at the
            // deadline still passes.
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A real sleep gives worker threads time to deliver their answers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The fragment shown in the container, or null. */
    protected static Fragment fragmentIn(Activity activity, int containerId) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Scrolls the list to each row in turn, as a finger would, and returns the first row whose texts match, or null. */
    protected static View rowMatching(RecyclerView rv, Predicate<List<String>> matches) {
        // The adapter is read again on each pass. Without an adapter the result is null.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            // Measuring exactly 1080 x 1920 and laying out is what binds the scrolled-to row.
            // Without it, findViewHolderForAdapterPosition returns null.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder != null && matches.test(texts(holder.itemView))) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under the view, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE views are skipped along with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. EditText is a TextView, so typed text is included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
