/*
 * Drives the app's account flows end to end under Robolectric against the local API server that
 * AppHarness starts: email login, Google and Facebook sign-in, forgot password, email sign-up,
 * editing My Details and phone verification by one-time code. Each test reaches its screen through
 * the harness helpers (toSignIn, startSignedIn, next) and clicks real views. It then checks which
 * activity and fragment the app opened, which toast or field error it showed, and what changed in
 * the server's user records and in the app's saved preferences. Screens the app starts for a
 * result are answered by the test with receiveResult, and the GraphMe shadow answers the Facebook
 * Graph request locally.
 */
package com.alrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.SignupActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.fragment.EnterPostcodeFragment;
import com.alrovik.fragment.PhoneOrEmailVerificationFragment;
import com.alrovik.fragment.ProfileEditFragment;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.UserDetails;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * Inherits the harness's per-test reset of the server's seed data and of LocalBroadcastManager,
 * and the wait for in-flight requests after each test, so every test starts from the seeded users.
 */
public class AccountTest extends AppHarness {

    // ---- email login ----

    @Test
    public void emailLoginRemembersTheUserAndOpensThePostcodeScreen() {
        AuthActivity auth = toSignIn();
        type(auth, R.id.etEmail, SEEDED_USER);
        type(auth, R.id.etPassword, SEEDED_PASSWORD);
        ((CheckBox) auth.findViewById(R.id.cvRemember)).setChecked(true);
        // Remember is checked before the click, so the credentials are kept and a later sign-in
        // screen fills them in.
        auth.findViewById(R.id.btnSignin).performClick();

        // next runs the main looper until the login answer has arrived and the app has started its
        // next screen, then builds that screen.
        TransportActivity postcode = next(TransportActivity.class);
        assertTrue(fragmentIn(postcode, R.id.flContainer) instanceof EnterPostcodeFragment);
        assertEquals("Welcome Back", ShadowToast.getTextOfLatestToast());
        // The seeded user's non-empty last name is what lets the app go straight to the postcode
        // screen; the next test blanks it to get the other route.
        assertEquals("User", app().getMyPreferences().getLoggedInUserDetails().last_name);

        // A fresh AuthActivity is started directly, not through the welcome screen, to show the
        // remembered credentials are read back when the screen is created.
        AuthActivity again = (AuthActivity) start(new Intent(app(), AuthActivity.class));
        assertEquals(SEEDED_USER, text(again, R.id.etEmail));
        assertEquals(SEEDED_PASSWORD, text(again, R.id.etPassword));
    }

    @Test
    public void loginWithoutALastNameIsSentToMyDetailsThenOnToThePostcodeScreen() {
        // Blanks the last name in the record the store holds for user 2 before signing in, so the
        // login answer carries an empty one.
        user(2).addProperty("last_name", "");
        // signIn returns whatever screen the app opens after login; for a user without a last name
        // that is a TransportActivity, hence the cast.
        TransportActivity details = (TransportActivity) signIn("priya@example.com", "friend123");
        assertEquals("profile_edit", details.getIntent().getStringExtra("destination"));
        assertTrue(fragmentIn(details, R.id.flContainer) instanceof ProfileEditFragment);
        // The first name is prefilled from the login answer, so only the missing field needs
        // typing.
        assertEquals("Priya", text(details, R.id.etFirstName));

        type(details, R.id.etLastName, "Shah-Patel");
        details.findViewById(R.id.btnSave).performClick();

        // After saving, the app moves on to the postcode screen as after a normal login, rather
        // than closing.
        TransportActivity postcode = next(TransportActivity.class);
        assertTrue(fragmentIn(postcode, R.id.flContainer) instanceof EnterPostcodeFragment);
        // The new last name must reach both the server's record and the locally saved user
        // details.
        assertEquals("Shah-Patel", user(2).get("last_name").getAsString());
        assertEquals("Shah-Patel", app().getMyPreferences().getLoggedInUserDetails().last_name);
    }

    @Test
    public void loginErrorsAreShownAndNothingOpens() {
        AuthActivity auth = toSignIn();
        EditText email = auth.findViewById(R.id.etEmail);
        // An empty email is refused by a local check, so the error is set synchronously and no
        // request goes out.
        auth.findViewById(R.id.btnSignin).performClick();
        assertEquals("Please enter email", email.getError().toString());

        // An address without an "@" fails the format check before any request is made.
        type(auth, R.id.etEmail, "test.example.com");
        type(auth, R.id.etPassword, SEEDED_PASSWORD);
        auth.findViewById(R.id.btnSignin).performClick();
        assertEquals("Please enter valid email", email.getError().toString());

        type(auth, R.id.etEmail, SEEDED_USER);
        type(auth, R.id.etPassword, "wrong");
        auth.findViewById(R.id.btnSignin).performClick();
        // This attempt passes the local checks, so the request goes out and the toast only appears
        // once the answer arrives; waitUntil keeps running the looper until then.
        waitUntil("the server's message", () -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app().getMyPreferences().getLoggedInUserDetails());
        // toSignIn already took the earlier screens off the queue, so null here means the failed
        // login started no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ---- Facebook and Google sign-in ----

    @Test
    public void googleSignInSignsUpWithTheSocialIdThenAsksForTheLastName() {
        AuthActivity auth = toSignIn();
        auth.findViewById(R.id.gplusButton).performClick();
        // startedForResult removes the sign-in intent from both Robolectric queues, so the later
        // next() waits for the screen the app opens after the result.
        Intent signIn = startedForResult(auth);
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // Resolving the intent checks that the manifest declares the Google sign-in activity,
        // which a phone needs to open it.
        assertNotNull("not declared in the manifest", app().getPackageManager().resolveActivity(signIn, 0));

        // what Google's SignInHubActivity hands back once the user picked an account
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-4711", null, "ravi@example.com", "Ravi",
                "Ravi", "Kumar", null, 4_000_000_000L, "obfuscated", new HashSet<>());
        // The account must be delivered against the same intent the app started for a result,
        // under the extra key the app reads it from.
        shadowOf(auth).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        // No user with this email exists, so the app creates one and opens My Details instead of
        // the postcode screen.
        TransportActivity details = next(TransportActivity.class);
        assertTrue(fragmentIn(details, R.id.flContainer) instanceof ProfileEditFragment);
        // userNamed throws an AssertionError if the sign-up did not create a record under this
        // email.
        JsonObject created = userNamed("ravi@example.com");
        assertEquals("g-4711", created.get("social_id").getAsString());
        assertEquals("Ravi", text(details, R.id.etFirstName));
        assertEquals("ravi@example.com", app().getMyPreferences().getLoggedInUserDetails().username);
    }

    /**
     * The Config replaces GraphRequest.executeAsync with GraphMe for this test only, so the app's
     * /me request is answered without a network.
     */
    @Test
    @Config(shadows = GraphMe.class)
    public void facebookSignInSignsTheKnownUserInWithTheSocialId() throws Exception {
        AuthActivity auth = toSignIn();
        auth.findViewById(R.id.fbButton).performClick();
        Intent login = startedForResult(auth);
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // what FacebookActivity hands back after the user allowed the app, and the Graph API's /me answer
        GraphMe.me = new JSONObject().put("id", "fb-99").put("email", SEEDED_USER).put("first_name", "Test").put("last_name", "User");
        // GraphMe.me has to be set before the result is delivered, because the app issues its
        // Graph request while handling that result.
        shadowOf(auth).receiveResult(login, Activity.RESULT_OK, facebookTokenResult(login));

        // The email from /me matches the seeded user, so the app signs that existing user in and
        // goes on to the postcode screen.
        TransportActivity postcode = next(TransportActivity.class);
        assertTrue(fragmentIn(postcode, R.id.flContainer) instanceof EnterPostcodeFragment);
        assertEquals("fb-99", user(1).get("social_id").getAsString());
        // Id 1 is the seeded user, confirming no new account was created for the Facebook login.
        assertEquals(1, app().getMyPreferences().getLoggedInUserDetails().id);
    }

    @Test
    public void socialButtonsShowOnlyWhenTheRestaurantAllowsThem() {
        AuthActivity auth = toSignIn();
        // With the seeded restaurant's settings both social buttons are shown.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.fbButton).getVisibility());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.gplusButton).getVisibility());

        BusinessRestaurant restaurant = app().getMyPreferences().getCurrentRestaurantDetail();
        restaurant.facebook_login = "n";
        restaurant.google_login = "n";
        // The flags are saved to preferences, and a new AuthActivity is started because the check
        // is made on a screen created after they changed.
        app().getMyPreferences().saveCurrentRestaurant(restaurant);
        AuthActivity again = (AuthActivity) start(new Intent(app(), AuthActivity.class));
        assertEquals(View.GONE, again.findViewById(R.id.fbButton).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.gplusButton).getVisibility());
        // With both social logins off, the "or" divider is hidden as well.
        assertEquals(View.GONE, again.findViewById(R.id.tvOr).getVisibility());
    }

    /** The result intent FacebookActivity returns for a granted login (LoginFragment's RESULT_KEY). */
    private static Intent facebookTokenResult(Intent loginIntent) throws Exception {
        // The token result has to be built from the same LoginClient request the app put into its
        // login intent, so it is read back from that intent's bundle.
        Object request = loginIntent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token's user id matches the "fb-99" answer GraphMe gives, and its expiry is
        // 3,600,000 ms, one hour, after now, so the app treats it as valid.
        AccessToken token = new AccessToken("fb-token", app().getString(R.string.facebook_app_id), "fb-99",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3_600_000L), new Date(), new Date(System.currentTimeMillis() + 3_600_000L));
        // createTokenResult is not public, so it is looked up by name and made accessible; the
        // invoke call passes null because it is static.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The Parcelable result is put under the extra key FacebookActivity's login fragment uses
        // for its result.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
    }

    /** The Graph API can't be reached here: a request's answer is handed to its callback on the main thread. */
    @Implements(GraphRequest.class)
    public static class GraphMe {
        /**
         * Shared by every request made under this shadow; a test sets it before the app runs its
         * Graph request, since executeAsync reads it.
         */
        static JSONObject me;
        /**
         * Robolectric injects the GraphRequest being shadowed, which gives access to the callback
         * the app registered on it.
         */
        @RealObject
        private GraphRequest request;

        /**
         * Builds a GraphResponse from me's JSON and posts the callback to the main looper, so it
         * runs on the next idle, as a real answer would; no task object is returned.
         */
        @Implementation
        public GraphRequestAsyncTask executeAsync() {
            GraphResponse response = new GraphResponse(request, null, me.toString(), me);
            new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(response));
            return null;
        }
    }

    // ---- forgot password ----

    @Test
    public void forgotPasswordSendsANewPassword() {
        AuthActivity auth = toSignIn();
        AlertDialog dialog = openForgotPassword(auth);
        ((EditText) dialog.findViewById(R.id.etDialogEmail)).setText(SEEDED_USER);
        dialog.findViewById(R.id.tvSubmit).performClick();
        // The success toast only appears after the server answers, hence waitUntil rather than a
        // direct assert.
        waitUntil("the toast", () -> "New password sended to your email!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheUnknownUserMessage() {
        AuthActivity auth = toSignIn();
        AlertDialog dialog = openForgotPassword(auth);
        EditText email = dialog.findViewById(R.id.etDialogEmail);
        email.setText("nobody");
        dialog.findViewById(R.id.tvSubmit).performClick();
        // The local format check sets the field error and leaves the dialog open without sending a
        // request.
        assertEquals("Please enter valid email address", email.getError().toString());
        assertTrue(dialog.isShowing());

        email.setText("nobody@example.com");
        dialog.findViewById(R.id.tvSubmit).performClick();
        // A well-formed but unknown address is sent, and the server's refusal is shown as a toast.
        waitUntil("the server's message", () -> "No account was found with this email address".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AlertDialog openForgotPassword(AuthActivity auth) {
        auth.findViewById(R.id.tvForgotPass).performClick();
        // The click only posts the dialog to the main looper; idle runs it so getLatestDialog
        // returns this dialog.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // ---- email sign-up ----

    @Test
    public void emailSignUpCreatesTheAccountAndGoesOnAsAfterALogin() {
        AuthActivity auth = toSignIn();
        auth.findViewById(R.id.signupButton).performClick();
        // The intent is kept because the sign-up's result must later be delivered against it.
        Intent opened = startedForResult(auth);
        // The sign-up screen is built from the captured intent, since the app only asked for it to
        // be started.
        SignupActivity signup = (SignupActivity) start(opened);
        fillSignup(signup, "new@example.com", "07700900999");
        signup.findViewById(R.id.btnSignup).performClick();
        // SignupActivity finishes once the server has accepted the new account, which is when its
        // result code and intent are set.
        waitUntil("the sign-up to finish", signup::isFinishing);
        // the system hands the sign-up's result back to the sign-in screen
        shadowOf(auth).receiveResult(opened, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());

        // The app handles the sign-up result as it handles a login, so it goes on to the postcode
        // screen.
        TransportActivity postcode = next(TransportActivity.class);
        assertTrue(fragmentIn(postcode, R.id.flContainer) instanceof EnterPostcodeFragment);
        JsonObject created = userNamed("new@example.com");
        assertEquals("pass1234", created.get("password").getAsString());
        assertEquals("07700900999", created.get("phone_number").getAsString());
        // "Ann" is the first name fillSignup types, now saved as the signed-in user.
        assertEquals("Ann", app().getMyPreferences().getLoggedInUserDetails().first_name);
    }

    @Test
    public void signUpChecksItsFieldsAndShowsTheServersMessage() {
        AuthActivity auth = toSignIn();
        auth.findViewById(R.id.signupButton).performClick();
        SignupActivity signup = (SignupActivity) start(startedForResult(auth));
        // An email without "@" is refused locally with a field error.
        fillSignup(signup, "new.example.com", "07700900999");
        signup.findViewById(R.id.btnSignup).performClick();
        assertEquals("Please enter valid email", ((EditText) signup.findViewById(R.id.etEmail)).getError().toString());

        // The short number "0770" fails the phone check while the email is now valid.
        fillSignup(signup, "new@example.com", "0770");
        signup.findViewById(R.id.btnSignup).performClick();
        assertEquals("Please enter valid phone number", ((EditText) signup.findViewById(R.id.etPhone)).getError().toString());

        // The user count is taken before the duplicate attempt, so the check below shows the
        // server added no record.
        int users = server.store().users().size();
        fillSignup(signup, SEEDED_USER, "07700900999");
        signup.findViewById(R.id.btnSignup).performClick();
        // The seeded email passes the local checks and reaches the server, which refuses it with
        // this message.
        waitUntil("the server's message", () -> "This email is already registered, please log in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(users, server.store().users().size());
        assertNull(app().getMyPreferences().getLoggedInUserDetails());
    }

    /**
     * Fills all five fields on every call, so repeated attempts differ only in email and phone;
     * the name is always Ann Lee and the password pass1234.
     */
    private static void fillSignup(Activity signup, String email, String phone) {
        type(signup, R.id.etFirstName, "Ann");
        type(signup, R.id.etLastName, "Lee");
        type(signup, R.id.etEmail, email);
        type(signup, R.id.etPassword, "pass1234");
        type(signup, R.id.etPhone, phone);
    }

    // ---- My Details ----

    @Test
    public void myDetailsFromProfileSavesTheChangesAndGoesBack() {
        // startSignedIn signs in as the seeded user and confirms the postcode, giving
        // MainActivity; openMyDetails then goes through the Profile tab.
        TransportActivity details = openMyDetails(startSignedIn());
        assertTrue(fragmentIn(details, R.id.flContainer) instanceof ProfileEditFragment);
        assertEquals(SEEDED_USER, text(details, R.id.etEmail));
        assertEquals("07700900123", text(details, R.id.etPhone));

        type(details, R.id.etFirstName, "Tess");
        type(details, R.id.etPhone, "07700900555");
        details.findViewById(R.id.btnSave).performClick();
        // Opened from the Profile tab, saving closes the screen, unlike the login route where
        // saving moves on to the postcode screen.
        waitUntil("the screen to close", details::isFinishing);

        assertEquals("Tess", user(1).get("first_name").getAsString());
        assertEquals("07700900555", user(1).get("phone_number").getAsString());
        assertEquals("Tess", app().getMyPreferences().getLoggedInUserDetails().first_name);
    }

    @Test
    public void myDetailsChecksItsFieldsAndShowsTheServersMessage() {
        TransportActivity details = openMyDetails(startSignedIn());
        // A single space is rejected as an empty last name, so whitespace alone does not count as
        // a value.
        type(details, R.id.etLastName, " ");
        details.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter last name", ((EditText) details.findViewById(R.id.etLastName)).getError().toString());

        type(details, R.id.etLastName, "User");
        // The second user's email passes the local checks but the server refuses it as already
        // registered.
        type(details, R.id.etEmail, "priya@example.com");
        details.findViewById(R.id.btnSave).performClick();
        waitUntil("the server's message", () -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // The seeded user's username is unchanged on the server and the screen stays open after
        // the refusal.
        assertEquals(SEEDED_USER, user(1).get("username").getAsString());
        assertTrue(!details.isFinishing());
    }

    /** Main's Profile tab → "My Details". */
    private static TransportActivity openMyDetails(MainActivity main) {
        // The Profile tab's fragment is added through the main looper, so idle runs it before its
        // list is looked up.
        main.findViewById(R.id.btmProfile).performClick();
        idle();
        RecyclerView rows = fragmentIn(main, R.id.flHome).getView().findViewById(R.id.rvProfile);
        // The profile rows arrive asynchronously; the loop below only sees rows already laid out
        // and does no scrolling.
        waitUntil("the profile rows", () -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (texts(row).contains("My Details")) {
                // The click goes to the row's llProfileMenu view, which carries the handler, not
                // to the row itself.
                row.findViewById(R.id.llProfileMenu).performClick();
                return next(TransportActivity.class);
            }
        }
        // The error lists every text shown in the rows, to show what the menu held instead.
        throw new AssertionError("no My Details row in " + texts(rows));
    }

    // ---- phone verification by one-time code ----

    @Test
    public void phoneIsVerifiedWithTheCodeTheServerSent() {
        // Marking the seeded user unverified makes the verification screen start by sending a
        // code.
        user(1).addProperty("phone_verify", "false");
        TransportActivity verify = openPhoneVerification(startSignedIn());
        // Opening the screen sends a code to the stored number on its own; the toast confirms the
        // server answered.
        waitUntil("the code to be sent", () -> "A verification code has been sent to 07700900123".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.llAfterOtpSend).getVisibility());

        // Prefixing "x" makes the code wrong while lastOtp still returns the code the server sent.
        type(verify, R.id.etOtp, "x" + server.lastOtp());
        verify.findViewById(R.id.btnVerify).performClick();
        waitUntil("the server's message", () -> "The verification code is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the server's flag at "false".
        assertEquals("false", user(1).get("phone_verify").getAsString());

        type(verify, R.id.etOtp, server.lastOtp());
        verify.findViewById(R.id.btnVerify).performClick();
        waitUntil("the screen to close", verify::isFinishing);
        assertEquals("true", user(1).get("phone_verify").getAsString());
    }

    @Test
    public void aChangedNumberIsSavedAndGetsANewCode() {
        user(1).addProperty("phone_verify", "false");
        TransportActivity verify = openPhoneVerification(startSignedIn());
        // The Send button turns disabled once the automatic code has gone out; waiting for that
        // avoids typing before the code exists.
        waitUntil("the code to be sent", () -> !verify.findViewById(R.id.btnSend).isEnabled());

        type(verify, R.id.etPhoneNumber, "07700900777");
        type(verify, R.id.etOtp, server.lastOtp());
        verify.findViewById(R.id.btnVerify).performClick();
        // The app compares the number with the one the code was sent to and refuses locally,
        // before any request, when they differ.
        assertEquals("It seems you have changed mobile number after otp sent, Please send otp again to verify.", ShadowToast.getTextOfLatestToast());
        // The refusal re-enables Send so a new code can be requested for the changed number.
        assertTrue(verify.findViewById(R.id.btnSend).isEnabled());

        verify.findViewById(R.id.btnSend).performClick();
        waitUntil("a new code", () -> "A verification code has been sent to 07700900777".equals(ShadowToast.getTextOfLatestToast()));
        // Sending a code to the new number also saves that number on the server.
        assertEquals("07700900777", user(1).get("phone_number").getAsString());

        // lastOtp now returns the code sent to the new number, which the server accepts.
        type(verify, R.id.etOtp, server.lastOtp());
        verify.findViewById(R.id.btnVerify).performClick();
        waitUntil("the screen to close", verify::isFinishing);
        assertEquals("true", user(1).get("phone_verify").getAsString());
    }

    /** The screen as PaymentMethodsFragment and MakeReservationBottomSheetFragment open it for an unverified phone. */
    private static TransportActivity openPhoneVerification(Activity from) {
        // The phone and id come from the saved login, so this must run after signing in.
        UserDetails user = app().getMyPreferences().getLoggedInUserDetails();
        // The extras reproduce the intent those screens build, including "destination" that makes
        // TransportActivity show the verification fragment.
        from.startActivity(new Intent(from, TransportActivity.class)
                .putExtra("name", "Verify Phone Number").putExtra("hideBackArrow", true)
                .putExtra("destination", "phone_verify_fragment").putExtra("hideToolbar", false)
                .putExtra("fromAuth", false).putExtra("type", "phone")
                .putExtra("customer phone", user.phone_number).putExtra("customer id", user.id));
        TransportActivity verify = next(TransportActivity.class);
        assertTrue(fragmentIn(verify, R.id.flContainer) instanceof PhoneOrEmailVerificationFragment);
        return verify;
    }

    // ---- helpers ----

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads an EditText's current text; the cast fails if the id belongs to another view type.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Linear search of the store's users by their numeric "id"; returns the JsonObject the list
     * holds, so tests edit and read server records through it, and throws an AssertionError if
     * none matches.
     */
    private static JsonObject user(int id) {
        for (JsonObject u : server.store().users()) {
            if (u.get("id").getAsInt() == id) {
                return u;
            }
        }
        throw new AssertionError("no user " + id);
    }

    /**
     * Same search keyed on "username", compared case-sensitively; throws an AssertionError when no
     * user has it.
     */
    private static JsonObject userNamed(String username) {
        for (JsonObject u : server.store().users()) {
            if (username.equals(u.get("username").getAsString())) {
                return u;
            }
        }
        throw new AssertionError("no user " + username);
    }
}
