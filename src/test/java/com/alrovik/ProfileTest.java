/*
 * Robolectric tests that drive the signed-in app's Profile tab and the screens its rows open, then
 * check both the views and the records in server.store(). Each test starts from startSignedIn() or
 * startAgainSignedIn() and reaches a screen through openProfile and openRow. It then acts on that
 * screen and uses waitUntil conditions to wait for the app's answers. Two shadows come in through
 * @Config: ShadowDeviceGeocoder answers address lookups, and the test reads StripeServers' static
 * fields to see and answer the app's payment calls. GalleryMedia stands in for the media provider
 * when a gallery pick is made, and the private helpers find list rows by their text and pick items
 * in dialogs.
 */
package com.alrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.activity.AddressesActivity;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.fragment.AddCardFragment;
import com.alrovik.fragment.CreditsFragment;
import com.alrovik.fragment.NewAddressFragment;
import com.alrovik.fragment.ProfileFragment;
import com.alrovik.fragment.ReferralHistoryFragment;
import com.alrovik.fragment.RewardsFragment;
import com.alrovik.fragment.WalletFragment;
import com.alrovik.fragment.WebviewFragment;
import com.alrovik.utils.Constants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The Profile tab and what it opens. */
@Config(shadows = {ProfileTest.ShadowDeviceGeocoder.class, StripeServers.class})
public class ProfileTest extends AppHarness {

    // ---- profile overview and photo ----

    @Test
    public void profileShowsTheSwitchedOnRowsAndCompleteness() {
        // The app is started again so the splash screen loads the referral settings, which the
        // Rewards row depends on.
        ProfileFragment profile = openProfile(startAgainSignedIn());
        // rowTitles reads only laid-out children, so this exact, ordered list also needs every row
        // on screen; openProfile waits for that.
        assertEquals(List.of("My Details", "Order History", "Dine in History", "Reservation History",
                "Address Book", "Rewards", "Wallet", "Credit"), rowTitles(profile));
        // Four of the five profile fields are filled at this point, giving 4/5 = 80%.
        View view = profile.getView();
        assertEquals("Hi, Test User", text(view, R.id.tvUserProfilename));
        // first name, last name, username and phone of five fields: no photo yet
        assertEquals("Profile is 80% completed", text(view, R.id.tvProfileCompletion));
        assertEquals("50", text(view, R.id.tvPoints));
    }

    // With referral_option and wallet_available both "no", Wallet still shows while Rewards and
    // Credit go. So the Credit row follows wallet_available, and Wallet does not.
    @Test
    public void rewardsAndCreditRowsFollowTheReferralAndWalletSettings() {
        // The settings are changed in the store before startAgainSignedIn, so the restarted app
        // reads the changed values.
        server.store().data().getAsJsonObject("referral").addProperty("referral_option", "no");
        server.store().data().getAsJsonObject("site_settings").addProperty("wallet_available", "no");
        ProfileFragment profile = openProfile(startAgainSignedIn());
        List<String> rows = rowTitles(profile);
        assertTrue(rows.contains("Wallet"));
        assertFalse(rows.contains("Rewards"));
        assertFalse(rows.contains("Credit"));
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndRemoved() throws Exception {
        MainActivity main = startSignedIn();
        ProfileFragment profile = openProfile(main);
        // The permissions are granted through the application's shadow before the edit tap.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        profile.getView().findViewById(R.id.ll_EditProfile).performClick();
        chooseInLatestDialog("Choose from Gallery");
        // getNextStartedActivity takes the queued intent, so the gallery's pick intent is checked
        // once here.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the gallery answers with a MediaStore item whose file the media provider knows
        File photo = imageFile(main, "picked.png");
        // The Uri's authority "media" is the one GalleryMedia is registered under below. The file
        // must be in GalleryMedia.files before the app queries the Uri, or the query finds no row.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        GalleryMedia.files.put(picked, photo);
        // This registers GalleryMedia under the "media" authority, so the app's queries on the
        // picked Uri reach it and get the file's path back.
        org.robolectric.Robolectric.setupContentProvider(GalleryMedia.class, "media");
        // The gallery's answer is sent straight to the fragment with the picker's request code and
        // a data Uri, as the gallery would send it.
        profile.onActivityResult(Constants.CODE_IMAGE_PICKER, Activity.RESULT_OK, new Intent().setData(picked));

        waitUntil("the photo on the stand-in", () -> !isEmpty(seededUser(), "image_url"));
        // Once the photo is on the server, all five fields are filled and completion moves from
        // 80% to 100%.
        waitUntil("the new photo in the profile", () -> text(profile.getView(), R.id.tvProfileCompletion).contains("100%"));

        profile.getView().findViewById(R.id.ll_EditProfile).performClick();
        // Removal goes through the same chooser dialog the edit tap opens.
        chooseInLatestDialog("Remove profile picture");
        waitUntil("the photo removed on the stand-in", () -> isEmpty(seededUser(), "image_url"));
        // The app's stored user counts as having no photo when image_url is either null or empty.
        waitUntil("the photo removed in the app", () -> {
            String image = app().getMyPreferences().getLoggedInUserDetails().image_url;
            return image == null || image.isEmpty();
        });
    }

    @Test
    public void aPhotoFromTheCameraIsUploaded() throws Exception {
        MainActivity main = startSignedIn();
        ProfileFragment profile = openProfile(main);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the package manager resolves
        // the capture intent to an app.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        profile.getView().findViewById(R.id.ll_EditProfile).performClick();
        chooseInLatestDialog("Take Photo");
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT holds the content Uri the app hands the camera. Its authority shows that
        // the app shares the file through its FileProvider.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.alrovik.curryloungewolverhampton.fileprovider", output.getAuthority());

        // the camera app writes its photo into the file the app handed it
        File[] shots = main.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file must be in the Pictures directory: the one the app created for the
        // capture. The test then writes a PNG into it, as the camera would.
        assertEquals(1, shots.length);
        imageInto(shots[0]);
        // The data is null because the camera writes to EXTRA_OUTPUT, so the app has to read the
        // file it created.
        profile.onActivityResult(Constants.CODE_CAMERA_PICKER, Activity.RESULT_OK, null);
        waitUntil("the photo on the stand-in", () -> !isEmpty(seededUser(), "image_url"));
    }

    // ---- address book ----

    @Test
    public void anAddressIsAddedEditedAndDeleted() {
        AddressesActivity book = openRow(openProfile(startSignedIn()), "Address Book", AddressesActivity.class);
        RecyclerView list = book.findViewById(R.id.rvAddress);
        // The test waits for the seeded Lichfield Street address so the list has loaded before the
        // form opens.
        row(list, "Lichfield Street");

        book.findViewById(R.id.tvAddAddress).performClick();
        NewAddressFragment form = addressForm(book);
        setText(form, R.id.etPostcode, "WV1 1TE");
        form.getView().findViewById(R.id.btnSearch).performClick();
        // The condition passes once the address field holds text without "Lichfield", the street
        // ShadowDeviceGeocoder gives for any position.
        waitUntil("the postcode's street", () -> !text(form.getView(), R.id.etAddress).contains("Lichfield"));
        setText(form, R.id.etFlatNo, "5");
        // Choosing the Work radio button is stored on the server as the title "Work".
        form.getView().findViewById(R.id.rbWork).performClick();
        form.getView().findViewById(R.id.tvConfirm).performClick();
        View added = row(list, "WV1 1TE");
        JsonObject stored = addressOnServer("WV1 1TE");
        assertEquals("5", stored.get("flat_no").getAsString());
        assertEquals("Work", stored.get("title").getAsString());

        // llEdit in the new row opens the same dialog form, filled with this address.
        added.findViewById(R.id.llEdit).performClick();
        NewAddressFragment edit = addressForm(book);
        setText(edit, R.id.etFlatNo, "7A");
        edit.getView().findViewById(R.id.tvConfirm).performClick();
        // The row's text puts the flat number before ", ", so "7A, " matches only after the edit
        // shows.
        row(list, "7A, ");
        assertEquals("7A", addressOnServer("WV1 1TE").get("flat_no").getAsString());

        row(list, "7A, ").findViewById(R.id.llDelete).performClick();
        // Deleting goes through a confirmation dialog; nothing happens until tvConfirm is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        waitUntil("the address gone from the list", () -> texts(list).stream().noneMatch(t -> t.contains("WV1 1TE")));
        // The server keeps the address with deleted set to true, so addressOnServer still finds it
        // after the list drops it.
        assertTrue(addressOnServer("WV1 1TE").get("deleted").getAsBoolean());
    }

    @Test
    public void anUnknownPostcodeShowsTheServersMessage() {
        AddressesActivity book = openRow(openProfile(startSignedIn()), "Address Book", AddressesActivity.class);
        book.findViewById(R.id.tvAddAddress).performClick();
        NewAddressFragment form = addressForm(book);
        setText(form, R.id.etPostcode, "ZZ9 9ZZ");
        // The toasts are cleared so the wait below can pass only on the search's toast, not on the
        // earlier sign-in toast.
        ShadowToast.reset(); // sign-in's "Welcome Back"
        form.getView().findViewById(R.id.btnSearch).performClick();
        waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast's text doubles as the failure message, and the match ignores case.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().toLowerCase().contains("postcode"));
    }

    // ---- saved cards ----

    @Test
    public void aSavedCardIsListedAndDeleted() {
        TransportActivity wallet = openRow(openProfile(startSignedIn()), "Wallet", TransportActivity.class);
        // Each TransportActivity here hosts its screen as a fragment in flContainer.
        WalletFragment fragment = (WalletFragment) fragmentIn(wallet, R.id.flContainer);
        RecyclerView cards = fragment.getView().findViewById(R.id.rvCards);

        // "**** 4242" is the masked number of the card already in the store, whose token is
        // pm_standin_visa.
        row(cards, "**** 4242").findViewById(R.id.llDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        waitUntil("the card gone from the list", () -> !texts(cards).contains("**** 4242"));
        assertEquals("Card removed successfully", ShadowToast.getTextOfLatestToast());
        // Unlike addresses, the card record leaves the store's "cards" list, so cardOnServer
        // returns null.
        assertEquals(null, cardOnServer("pm_standin_visa"));
    }

    @Test
    public void aCardAddedAfterStripesAnswerIsStoredAndListed() throws Exception {
        TransportActivity wallet = openRow(openProfile(startSignedIn()), "Wallet", TransportActivity.class);
        WalletFragment fragment = (WalletFragment) fragmentIn(wallet, R.id.flContainer);
        fragment.getView().findViewById(R.id.ivAddCard).performClick();
        // idle() lets the add-card fragment be committed so findFragmentByTag can find it.
        idle();
        AddCardFragment form = (AddCardFragment) fragment.getChildFragmentManager().findFragmentByTag("add_card");
        setText(form, R.id.etCardHolder, "Test User");
        setText(form, R.id.etCardNumber, "5555555555554444");
        setText(form, R.id.etExpDate, "12/99");
        setText(form, R.id.etCvv, "123");
        form.getView().findViewById(R.id.btnSave).performClick();
        // StripeServers.created holds the card parameters the app sent, so this checks the number
        // typed above.
        assertEquals("5555555555554444", ((java.util.Map<?, ?>) StripeServers.created.toParamMap().get("card")).get("number"));

        // Stripe's servers can't be reached: its answer goes to the callback the app gave createPaymentMethod
        StripeServers.paymentMethodAnswer.onSuccess(new com.stripe.android.model.PaymentMethod.Builder()
                .setId("pm_added_mc").setType(com.stripe.android.model.PaymentMethod.Type.Card).build());
        // The card shows as its last four digits. It is stored on the server with the card
        // holder's name from the form.
        row(fragment.getView().findViewById(R.id.rvCards), "**** 4444");
        JsonObject stored = cardOnServer("pm_added_mc");
        assertEquals("4444", stored.get("card_number").getAsString());
        assertEquals("Test User", stored.get("customer_name").getAsString());
    }

    // ---- credit ----

    @Test
    public void creditShowsTheBalanceTheCardAndTheHistory() {
        TransportActivity credit = openRow(openProfile(startSignedIn()), "Credit", TransportActivity.class);
        View view = ((CreditsFragment) fragmentIn(credit, R.id.flContainer)).getView();
        // The saved card is loaded separately from the view, so the test waits for its masked
        // number before checking the rest.
        waitUntil("the saved card", () -> text(view, R.id.tvCardNumber).equals("**** 4242"));
        View entry = row(view.findViewById(R.id.rvTransactionHistory), "Credit added");
        assertTrue(texts(entry).toString(), texts(entry).stream().anyMatch(t -> t.contains("20.00")));
        // The balance of 20.00 matches the single "Credit added" entry in the history.
        assertEquals("Balance: £20.00", text(view, R.id.tvBalance));
    }

    @Test
    public void aTopUpCreditsTheWalletHistory() throws Exception {
        TransportActivity credit = openRow(openProfile(startSignedIn()), "Credit", TransportActivity.class);
        CreditsFragment fragment = (CreditsFragment) fragmentIn(credit, R.id.flContainer);
        View view = fragment.getView();
        waitUntil("the saved card", () -> text(view, R.id.tvCardNumber).equals("**** 4242"));
        view.findViewById(R.id.btnAdd).performClick();
        // confirmed is set only once the app has asked StripeServers to confirm a payment.
        waitUntil("the payment confirmed with Stripe", () -> StripeServers.confirmed != null);
        // The first payment intent in the store is the one the top-up created, with amount 50.0.
        JsonObject intent = server.store().list("payment_intents").get(0);
        assertEquals("50.0", intent.get("amount").getAsString());
        assertEquals("pm_standin_visa", StripeServers.confirmed.getPaymentMethodId());
        // The confirmation uses the client secret of the intent the server created, with the saved
        // card's payment method.
        assertEquals(intent.get("client_secret").getAsString(), StripeServers.confirmed.getClientSecret());

        // Stripe's answer comes back through onActivityResult to the callback the app gives stripe.onPaymentResult
        fragment.onActivityResult(50000, Activity.RESULT_OK, new Intent());
        StripeServers.paymentSucceeds(5000);
        View entry = row(view.findViewById(R.id.rvTransactionHistory), "50.00");
        assertTrue(texts(entry).toString(), texts(entry).contains("Credit added"));
        // The wallet goes from the balance of 20.00 shown before to 20 + 50 = 70.
        assertEquals(70.0, seededUser().get("wallet_amount").getAsDouble(), 0.001);
    }

    // ---- rewards ----

    @Test
    public void rewardsShowPointsAndTheReferralHistoryListsTheReferredUsers() {
        TransportActivity rewards = openRow(openProfile(startAgainSignedIn()), "Rewards", TransportActivity.class);
        View view = ((RewardsFragment) fragmentIn(rewards, R.id.flContainer)).getView();
        // Both texts come from the referral settings the restart loaded and from the user's
        // points.
        assertEquals("Use code: TEST1", text(view, R.id.tvReferralCode));
        assertEquals("You have 50 points", text(view, R.id.tvRewardPoints));

        view.findViewById(R.id.llReferralHistory).performClick();
        // The referral history opens in a new TransportActivity, found with next().
        TransportActivity historyScreen = next(TransportActivity.class);
        ReferralHistoryFragment history = (ReferralHistoryFragment) fragmentIn(historyScreen, R.id.flContainer);
        View priya = row(history.getView().findViewById(R.id.rvReferHistory), "Priya");
        // The referred user's row shows the referral's status, here Pending.
        assertTrue(texts(priya).toString(), texts(priya).contains("Pending"));
    }

    @Test
    public void howReferralWorksOpensTheWebPage() {
        TransportActivity rewards = openRow(openProfile(startAgainSignedIn()), "Rewards", TransportActivity.class);
        rewards.findViewById(R.id.llHowReferralWorks).performClick();
        TransportActivity page = next(TransportActivity.class);
        WebviewFragment web = (WebviewFragment) fragmentIn(page, R.id.flContainer);
        // The page URL is read from the WebView's shadow as the last URL it loaded.
        assertEquals("https://www.shop.example/users/referralWorks",
                shadowOf((android.webkit.WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void sharingTheReferralCodeHandsItToTheChosenApp() {
        TransportActivity rewards = openRow(openProfile(startAgainSignedIn()), "Rewards", TransportActivity.class);
        rewards.findViewById(R.id.fabShare).performClick();
        Intent chooser = shadowOf(rewards).getNextStartedActivity();
        // The share tap starts a chooser; the actual send intent, carrying the code, is its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("referral code TEST1"));

        // With checkActivities(true), starting an intent that resolves to no activity throws, as
        // it would on a phone without the app. The app then shows its not-installed toast.
        shadowOf(app()).checkActivities(true); // a phone without WhatsApp
        rewards.findViewById(R.id.fabWhatsapp).performClick();
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());
    }

    // ---- favourites ----

    @Test
    public void theMenusHeartPutsTheRestaurantInFavouritesAndItsHeartThereTakesItOff() {
        MainActivity main = startSignedIn();
        // The heart is tapped only after the menu has loaded.
        waitUntil("the menu", () -> texts(main).contains("Chicken Tikka Masala"));
        main.findViewById(R.id.ivFavourite).performClick();
        // The deep link goes through DeepLinkProcessActivity, which opens the favourites screen.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("alrovik://profile/favourites"))
                .setClass(app(), com.alrovik.activity.DeepLinkProcessActivity.class));
        TransportActivity favourites = next(TransportActivity.class);
        assertTrue(fragmentIn(favourites, R.id.flContainer) instanceof com.alrovik.fragment.FavouriteRestaurantsFragment);
        waitUntil("the restaurant in favourites", () -> texts(favourites).contains("The Curry Lounge"));
        // llNoData is hidden while the list holds the restaurant, and becomes visible again after
        // the heart below is tapped.
        assertEquals(View.GONE, favourites.findViewById(R.id.llNoData).getVisibility());

        favourites.findViewById(R.id.ivFavourite).performClick();
        waitUntil("the no-data view", () -> favourites.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        assertFalse(texts(favourites).contains("The Curry Lounge"));
    }

    /** The device's geocoder (a network service): the street it finds at the seeded postcode's position. */
    @Implements(android.location.Geocoder.class)
    public static class ShadowDeviceGeocoder {
        /**
         * isPresent returns true so the app sees a working geocoder.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * The max argument is ignored: this always returns one address at the asked position, with
         * the same street line and locality.
         */
        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            android.location.Address address = new android.location.Address(java.util.Locale.UK);
            address.setAddressLine(0, "Lichfield Street, Wolverhampton WV1 1AA");
            address.setLocality("Wolverhampton");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return List.of(address);
        }
    }

    // ---- helpers ----

    /** Main's Profile tab, once users/me has filled it. */
    private static ProfileFragment openProfile(MainActivity main) {
        // The tab is tapped and idle() runs so the fragment transaction commits before fragmentIn
        // reads flHome.
        main.findViewById(R.id.btmProfile).performClick();
        idle();
        ProfileFragment profile = (ProfileFragment) fragmentIn(main, R.id.flHome);
        RecyclerView rows = profile.getView().findViewById(R.id.rvProfile);
        // The wait needs the adapter's item count to be above zero and every item laid out as a
        // child, since rowTitles and row read only the children.
        waitUntil("the profile rows", () -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() == rows.getAdapter().getItemCount());
        return profile;
    }

    /** Signed in, then the app started again (the splash screen then loads the referral settings too). */
    private static MainActivity startAgainSignedIn() {
        // The first start signs in, and launch() starts the app again. next() then gives the
        // MainActivity of that second start.
        startSignedIn();
        launch();
        MainActivity main = next(MainActivity.class);
        // The test waits until the preferences hold the referral settings, which the rows and the
        // Rewards screen read.
        waitUntil("the referral settings", () -> app().getMyPreferences().getReferral() != null);
        return main;
    }

    private static List<String> rowTitles(ProfileFragment profile) {
        RecyclerView rows = profile.getView().findViewById(R.id.rvProfile);
        List<String> titles = new ArrayList<>();
        // Titles are read in child order, which matches the adapter's order once openProfile has
        // returned.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvProfileMenuTitle)).getText().toString());
        }
        return titles;
    }

    /** Taps a profile row and returns the screen it opens. */
    private static <T extends Activity> T openRow(ProfileFragment profile, String title, Class<T> type) {
        // The tap goes to llProfileMenu inside the row, not to the row view itself.
        row(profile.getView().findViewById(R.id.rvProfile), title).findViewById(R.id.llProfileMenu).performClick();
        return next(type);
    }

    /** The laid-out row of the list showing the text, once it shows. */
    private static View row(RecyclerView list, String text) {
        // The lambda cannot assign a local variable, so the match is carried out in a one-slot
        // array.
        View[] found = new View[1];
        waitUntil("a row showing " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // A match is a substring of any text in the child, and the first matching child
                // wins. For example "7A, " matches the row whose text begins with "7A, ".
                if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static NewAddressFragment addressForm(FragmentActivity activity) {
        // idle() commits the dialog fragment before its tag is looked up.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The form lives in the child fragment manager of the dialog tagged "dialog".
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (f instanceof NewAddressFragment) return (NewAddressFragment) f;
        }
        // The failure message lists the fragments that were found, to help when the form is
        // missing.
        throw new AssertionError("no address form in " + dialog.getChildFragmentManager().getFragments());
    }

    private static void chooseInLatestDialog(String item) {
        idle();
        // The latest dialog is cast to AppCompat's AlertDialog so its item list can be read.
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items match by the exact text their toString gives.
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, i);
                // idle() after the click runs the work the choice posts before the test goes on.
                idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the dialog");
    }

    private static File imageFile(Activity activity, String name) throws Exception {
        // The file goes in the root of the activity's external files directory.
        return imageInto(new File(activity.getExternalFilesDir(null), name));
    }

    private static File imageInto(File file) throws Exception {
        // A 40 by 30 solid red bitmap is written as a PNG, replacing anything already in the file.
        // PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The device's media store as the gallery leaves it: each picked image's file in the _data column. */
    public static class GalleryMedia extends android.content.ContentProvider {
        /**
         * The map is static so the test can fill it before the provider is created; the test and
         * the provider read the same map.
         */
        static final java.util.Map<Uri, File> files = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has the single _data column. It holds one row with the file's absolute
            // path when the Uri is known, and no rows otherwise.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (files.containsKey(uri)) cursor.addRow(new Object[]{files.get(uri).getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/png, whatever it is.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static JsonObject seededUser() {
        // The first user in the store is read again on each call, so conditions passed to
        // waitUntil see its current fields.
        return server.store().users().get(0);
    }

    private static JsonObject addressOnServer(String zipcode) {
        // This returns the first address with the postcode, deleted or not, and fails the test if
        // there is none.
        return server.store().list("addresses").stream().filter(a -> zipcode.equals(a.get("zipcode").getAsString()))
                .findFirst().orElseThrow(() -> new AssertionError("no address " + zipcode + " on the stand-in"));
    }

    private static JsonObject cardOnServer(String token) {
        List<JsonObject> found = server.store().list("cards").stream()
                .filter(c -> token.equals(c.get("stripe_token_id").getAsString())).collect(Collectors.toList());
        // A missing card gives null, which the delete test asserts on.
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean isEmpty(JsonObject o, String field) {
        // A field counts as empty when it is absent, JSON null or an empty string.
        return !o.has(field) || o.get(field).isJsonNull() || o.get(field).getAsString().isEmpty();
    }

    private static String text(View root, int id) {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // The text is set directly on the EditText, not typed key by key.
    private static void setText(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }
}
