/*
 * Drives the signed-in app through its Settings tab end to end under Robolectric. It covers
 * notification preferences, feedback, about, logout and account deletion, the help centre and both
 * chat windows, the become-partner wizard, push messages and deep links. Each test starts from a
 * signed-in MainActivity or a signed-out launch, taps real views, then checks both the screen and
 * the records the test server keeps, read back through server.store(). Work that finishes later is
 * awaited with waitUntil on a visible condition, and idle is called after clicks whose effect must
 * have landed on the main looper. The helpers below find views by their text, pick dialog and
 * sheet options, play the server's side of a chat and route deep links through the manifest, while
 * the Microphone shadow makes recordings produce a file.
 */
package com.alrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.activity.AddressesActivity;
import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.DeepLinkProcessActivity;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.ReservationHistoryActivity;
import com.alrovik.activity.RestaurantDetailsActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.fragment.AboutFragment;
import com.alrovik.fragment.AlrovikChatWindowFragment;
import com.alrovik.fragment.FAQQuestionAnswerFragment;
import com.alrovik.fragment.FeedbackFragment;
import com.alrovik.fragment.FeedbackSubjectBottomSheetFragment;
import com.alrovik.fragment.HelpFAQFragment;
import com.alrovik.fragment.HelpMainFragment;
import com.alrovik.fragment.NotificationFragment;
import com.alrovik.fragment.OrderReceiptFragment;
import com.alrovik.fragment.ProfileFragment;
import com.alrovik.fragment.PushNotificationFragment;
import com.alrovik.fragment.RecentOrdersBottomsheetFragment;
import com.alrovik.fragment.RestaurantChatWindowFragment;
import com.alrovik.fragment.SettingsFragment;
import com.alrovik.fragment.TrackOrderFragment;
import com.alrovik.fragment.becompartner.BecomePartnerFragment;
import com.alrovik.fragment.becompartner.PartnerDetailFragment;
import com.alrovik.fragment.becompartner.RestaurantAgreementFragment;
import com.alrovik.fragment.becompartner.ThankYouFragment;
import com.alrovik.models.BecomePartner;
import com.alrovik.notification.NotificationService;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tests share the server and application exposed statically by AppHarness, so every helper
 * here is static and reads results straight from server.store() rather than from a response.
 */
public class SettingsTest extends AppHarness {

    /** Signed in, on MainActivity's Settings tab. */
    private static MainActivity settings() {
        MainActivity main = startSignedIn();
        // The tab change is committed on the main looper, so idle must run before the fragment
        // check; the assertion stops a test early if the tab did not swap in the SettingsFragment.
        main.findViewById(R.id.btmSettings).performClick();
        idle();
        assertTrue(fragmentIn(main, R.id.flHome) instanceof SettingsFragment);
        return main;
    }

    /** Taps a Settings row and returns the TransportActivity it opens. */
    private static TransportActivity open(MainActivity main, int row) {
        // The row's click is expected to start a TransportActivity, which next hands back for the
        // caller to inspect.
        main.findViewById(row).performClick();
        return next(TransportActivity.class);
    }

    /**
     * The tests read the signed-in account's stored preferences, device id and deleted flag from
     * this first seeded user.
     */
    private static JsonObject seededUser() {
        return server.store().users().get(0);
    }

    @Test
    public void notificationPreferencesAreSavedAndReadBack() {
        MainActivity main = settings();
        TransportActivity screen = open(main, R.id.llNotifications);
        NotificationFragment tabs = (NotificationFragment) fragmentIn(screen, R.id.flContainer);
        // The push tab is taken as the first child fragment of the NotificationFragment; if the
        // tab order changed, index 0 would hold another fragment and the cast would fail.
        PushNotificationFragment push = (PushNotificationFragment) tabs.getChildFragmentManager().getFragments().get(0);
        CheckBox placed = push.getView().findViewById(R.id.cbPushPlaced);
        // The seeded user starts with the order-placed push box ticked, which is what lets the
        // test see a change.
        assertTrue(placed.isChecked());

        placed.setChecked(false);
        // The test treats the screen finishing as the sign that the save has come back.
        push.getView().findViewById(R.id.btnUpdate).performClick();
        waitUntil("the preferences to be saved", screen::isFinishing);
        // Clearing this one push box is expected to store "6" in order_place both on the server
        // and in the locally cached user, so the two copies must stay in step.
        assertEquals("6", seededUser().get("order_place").getAsString());
        assertEquals("6", app().getMyPreferences().getLoggedInUserDetails().order_place);

        // Reopening builds a fresh screen, which must read the saved value back rather than keep
        // old view state.
        screen = open(main, R.id.llNotifications);
        tabs = (NotificationFragment) fragmentIn(screen, R.id.flContainer);
        push = (PushNotificationFragment) tabs.getChildFragmentManager().getFragments().get(0);
        assertFalse(((CheckBox) push.getView().findViewById(R.id.cbPushPlaced)).isChecked());
        // The master push switch is expected off once a single push box is cleared, while the SMS
        // box for the same event stays ticked, so the two channels are independent.
        assertFalse(((SwitchCompat) push.getView().findViewById(R.id.switchPush)).isChecked());
        assertTrue(((CheckBox) push.getView().findViewById(R.id.cbSmsPlaced)).isChecked());
    }

    @Test
    public void feedbackIsSent() {
        TransportActivity screen = open(settings(), R.id.llFeedback);
        FeedbackFragment feedback = (FeedbackFragment) fragmentIn(screen, R.id.flContainer);
        // A subject can only be set through the bottom sheet; the sent subject is later compared
        // with whatever label the screen shows, so the label text itself is not pinned here.
        chooseSubject(feedback, R.id.rb4);
        ((EditText) screen.findViewById(R.id.etFeedbackProblem)).setText("The menu takes long to load");
        screen.findViewById(R.id.btnSend).performClick();

        // The screen finishes with RESULT_OK and a message extra for its caller to show, and
        // waiting on finishing covers the request's round trip.
        waitUntil("the feedback to be posted", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Feedback posted successfully", shadowOf(screen).getResultIntent().getStringExtra("message"));
        // The stored feedback record must carry the customer id, the subject label and the message
        // exactly as typed.
        JsonObject sent = server.store().list("feedback").get(0);
        assertEquals("1", sent.get("customer_id").getAsString());
        assertEquals(((TextView) screen.findViewById(R.id.tvFeedbackSubject)).getText().toString(), sent.get("subject").getAsString());
        assertEquals("The menu takes long to load", sent.get("message").getAsString());
    }

    @Test
    public void feedbackWithoutSubjectOrMessageIsRefused() {
        TransportActivity screen = open(settings(), R.id.llFeedback);
        FeedbackFragment feedback = (FeedbackFragment) fragmentIn(screen, R.id.flContainer);
        // With neither field filled, the subject check comes first and only a toast is shown.
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Please select feedback subject", ShadowToast.getTextOfLatestToast());

        chooseSubject(feedback, R.id.rb1);
        EditText message = screen.findViewById(R.id.etFeedbackProblem);
        // With a subject but an empty message, the error moves to the message field, the screen
        // stays open and nothing reaches the server; the zero count proves no feedback was stored.
        screen.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals("Please enter your Feedback", message.getError().toString());
        assertFalse(screen.isFinishing());
        assertEquals(0, server.store().list("feedback").size());
    }

    /**
     * Opens the subject sheet from its row, ticks one radio button and confirms. The sheet is
     * found under the tag "feedback subject", and the idle calls let its show and dismiss
     * transactions run before the next step reads views.
     */
    private static void chooseSubject(FeedbackFragment feedback, int option) {
        feedback.getView().findViewById(R.id.rlTextSubject).performClick();
        idle();
        FeedbackSubjectBottomSheetFragment sheet = (FeedbackSubjectBottomSheetFragment)
                feedback.getChildFragmentManager().findFragmentByTag("feedback subject");
        ((RadioButton) sheet.getView().findViewById(option)).setChecked(true);
        sheet.getView().findViewById(R.id.btnConfirm).performClick();
        idle();
    }

    @Test
    public void aboutShowsTheAppAndTheRestaurant() {
        TransportActivity screen = open(settings(), R.id.llAbout);
        assertTrue(fragmentIn(screen, R.id.flContainer) instanceof AboutFragment);
        // These checks pass only if the app name, its version line and the seeded restaurant's
        // name and phone are all among the visible texts.
        assertTrue(texts(screen).contains("Alrovik"));
        assertTrue(texts(screen).contains("Version 2.2"));
        assertTrue(texts(screen).contains("The Curry Lounge"));
        assertTrue(texts(screen).contains("01902 000111"));
    }

    @Test
    public void logoutSignsOutToTheSignInScreen() {
        MainActivity main = settings();
        // Logout asks for confirmation in a dialog, and confirming is expected to clear the cached
        // user and open the sign-in screen.
        main.findViewById(R.id.llLogout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvConfirm).performClick();
        next(AuthActivity.class);
        assertNull(app().getMyPreferences().getLoggedInUserDetails());
        // Unlike deletion below, logging out must leave the server record without a deleted flag.
        assertFalse(seededUser().has("deleted"));
    }

    @Test
    public void deletingTheAccountDeletesItAndSignsOut() {
        MainActivity main = settings();
        main.findViewById(R.id.llDeleteAccount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt text is pinned so that the delete dialog cannot be mistaken for the logout
        // one, which uses the same confirm button id.
        assertEquals("Are you sure you want to delete your account?",
                ((TextView) dialog.findViewById(R.id.tvInfo)).getText().toString());
        dialog.findViewById(R.id.tvConfirm).performClick();
        next(AuthActivity.class);
        // Confirming marks the server record deleted and also clears the local session.
        assertTrue(seededUser().get("deleted").getAsBoolean());
        assertNull(app().getMyPreferences().getLoggedInUserDetails());
    }
    @Test
    public void helpCentreShowsTopicsAnswersAndOpensAnswerLinks() {
        // The seeded answer is rewritten to hold an HTML link before the help screens are opened,
        // so the edit must come before open.
        JsonObject faq = server.store().data().getAsJsonArray("faq").get(0).getAsJsonObject();
        faq.getAsJsonArray("account_answer").get(0).getAsJsonObject().addProperty("answer",
                "Open <a href=\"alrovik://profile/orders\">your orders</a> and tap the order.");
        TransportActivity help = open(settings(), R.id.llHelp);
        assertTrue(fragmentIn(help, R.id.flContainer) instanceof HelpMainFragment);
        // Topics arrive from the server, so the test waits for one of them before checking the
        // full list.
        waitUntil("the help topics", () -> texts(help).contains("Contact Alrovik"));
        assertTrue(texts(help).containsAll(Arrays.asList("Orders", "Payments", "Account", "Chat")));

        clickText(help, "Orders");
        TransportActivity faqs = next(TransportActivity.class);
        assertTrue(fragmentIn(faqs, R.id.flContainer) instanceof HelpFAQFragment);
        assertTrue(texts(faqs).contains("Can I change my order?"));
        clickText(faqs, "How do I track my order?");
        // The answer opens as a child fragment tagged question_answer inside the FAQ fragment, not
        // as a new activity.
        FAQQuestionAnswerFragment answer = (FAQQuestionAnswerFragment) fragmentIn(faqs, R.id.flContainer)
                .getChildFragmentManager().findFragmentByTag("question_answer");
        TextView text = answer.getView().findViewById(R.id.tvAnswer);
        // The HTML is rendered: the anchor tag is gone and only its label shows, while the URL
        // survives as a span.
        assertEquals("Open your orders and tap the order.", text.getText().toString());

        // A tap on the link goes through DeepLinkProcessActivity, with the URL in its url extra,
        // which then opens the orders screen.
        tapLink(text, "alrovik://profile/orders");
        Activity link = next(DeepLinkProcessActivity.class);
        assertEquals("alrovik://profile/orders", link.getIntent().getStringExtra("url"));
        assertEquals("orders", next(TransportActivity.class).getIntent().getStringExtra("destination"));

        // an e-mail address in an answer is a link too, with no host
        start(new Intent(app(), DeepLinkProcessActivity.class).putExtra("url", "mailto:help@example.com"));
        // A link with no host must still be routed; it falls back to MainActivity.
        next(MainActivity.class);
    }

    @Test
    public void supportChatGreetsSendsAndAnswersTheDefaultQuestions() {
        // openSupportChat returns only once the greeting is shown.
        TransportActivity chat = openSupportChat();
        EditText input = chat.findViewById(R.id.etMessage);
        input.setText("Hello");
        chat.findViewById(R.id.ivSend).performClick();
        // Sending the first message hides the input and lists topics, so the customer picks one
        // before typing more.
        waitUntil("the topics", () -> texts(chat).contains("I have a question about my account"));
        assertEquals("Hello", lastMessage().get("message").getAsString());
        assertEquals(View.GONE, chat.findViewById(R.id.llInput).getVisibility());

        clickText(chat, "I have a question about my account");
        waitUntil("the answer", () -> texts(chat).contains("Please type your question and our team will reply shortly."));
        // Picking a topic is itself sent as a message, and the canned answer brings the input
        // back.
        assertEquals("I have a question about my account", lastMessage().get("message").getAsString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.llInput).getVisibility());

        // The reply is written by the test playing the support side; it reaches the screen only by
        // polling, hence the wait.
        reply("chat", "Your points are on your profile");
        waitUntil("the reply to be polled", () -> texts(chat).contains("Your points are on your profile"));

        input.setText("Thanks");
        chat.findViewById(R.id.ivSend).performClick();
        waitUntil("the message to be sent", () -> texts(chat).contains("Thanks"));
        reply("chat", "You're welcome");
        waitUntil("the next reply", () -> texts(chat).contains("You're welcome"));
        // Scrolling back to the top makes the first rows bind again after two replies were polled
        // in.
        chat.<RecyclerView>findViewById(R.id.rvMessages).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The count fails if polling or rebinding added the first message a second time, and the
        // message lists what was on screen.
        assertEquals("each message once: " + texts(chat), 1, Collections.frequency(texts(chat), "Hello"));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void supportChatSendsAPhotoAndAVoiceNote() throws Exception {
        // All four permissions are granted up front so no permission prompt interrupts the camera
        // or recording steps.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        TransportActivity chat = openSupportChat();

        chat.findViewById(R.id.ivCamera).performClick();
        // The camera icon offers a list dialog, and the gallery entry must lead to an ACTION_PICK
        // request.
        chooseOption("Choose from Gallery");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Opening the picked URI through the content resolver yields these three bytes, so the
        // upload has content to send.
        shadowOf(app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // is_attach 1 marks a photo message; lastMessage returns null before anything is stored,
        // hence the null check first.
        waitUntil("the photo to be sent", () -> lastMessage() != null && lastMessage().get("is_attach").getAsInt() == 1);

        // The record button here reacts to press and hold, not to a click.
        holdRecordButton(chat.findViewById(R.id.record_button));
        // is_attach 2 marks a voice note, and a non-empty image_url shows the recorded file was
        // stored with it.
        waitUntil("the voice note to be sent", () -> lastMessage().get("is_attach").getAsInt() == 2);
        assertTrue(lastMessage().get("image_url").getAsString().length() > 0);
    }

    @Test
    @Config(shadows = Microphone.class)
    public void orderHelpChatOpensForAnOrderAndSendsTextAndVoice() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        TransportActivity help = open(settings(), R.id.llHelp);
        waitUntil("the help topics", () -> texts(help).contains("Chat"));
        // Chat on the help screen opens a sheet of recent orders tagged show_recent_orders;
        // choosing an order opens the restaurant chat for it.
        clickText(help, "Chat");
        idle();
        RecentOrdersBottomsheetFragment orders = (RecentOrdersBottomsheetFragment)
                help.getSupportFragmentManager().findFragmentByTag("show_recent_orders");
        waitUntil("the recent orders", () -> texts(orders.getView()).contains("Order #1000"));
        clickText(orders.getView(), "Order #1000");
        TransportActivity chat = next(TransportActivity.class);
        assertTrue(fragmentIn(chat, R.id.flContainer) instanceof RestaurantChatWindowFragment);
        // The chat opens by sending a message on the customer's behalf, with the order's display
        // reference in its text and the numeric id in order_id.
        waitUntil("the opening message", () -> lastMessage() != null);
        assertTrue(lastMessage().get("message").getAsString().startsWith("Hi, I've had an issue with my order. Order AL1000"));
        assertEquals("1000", lastMessage().get("order_id").getAsString());

        ((EditText) chat.findViewById(R.id.etMessage)).setText("The naan was missing");
        chat.findViewById(R.id.ivSend).performClick();
        // The first wait checks the server and the second the list, since the two update at
        // different times.
        waitUntil("the message to be sent", () -> "The naan was missing".equals(lastMessage().get("message").getAsString()));
        waitUntil("the message to show", () -> texts(chat).contains("The naan was missing"));

        View mic = chat.findViewById(R.id.ivRecord);
        // A press at (10, 10) on the mic must show the recording bar at once.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.llRecordingView).getVisibility());
        // The finger then moves to x = -20 and stays there while two seconds of fake time pass;
        // the test expects a voice note after release, so this move must not cancel the recording.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -20, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -20, 10, 0));
        waitUntil("the voice note to be sent", () -> lastMessage().get("is_attach").getAsInt() == 2);

        // This reply goes to the order-help route, the one the restaurant chat polls.
        reply("order_help", "We're sending a naan right away");
        waitUntil("the reply to be polled", () -> texts(chat).contains("We're sending a naan right away"));
        // The poll must add the reply without replacing the list, so the customer's earlier
        // message has to remain.
        assertTrue("the customer's own message stays: " + texts(chat), texts(chat).contains("The naan was missing"));
    }

    @Test
    public void becomePartnerWizardRunsFromTheDetailsToTheThankYou() {
        // Camera and storage permissions are granted so the menu and logo picks later in the
        // wizard meet no prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TransportActivity slides = open(settings(), R.id.llBecomePartner);
        assertTrue(fragmentIn(slides, R.id.flContainer) instanceof BecomePartnerFragment);
        slides.findViewById(R.id.btnContinue).performClick();
        TransportActivity details = next(TransportActivity.class);
        PartnerDetailFragment form = (PartnerDetailFragment) fragmentIn(details, R.id.flContainer);
        type(details, R.id.etBussinessName, "Spice Corner");
        type(details, R.id.etBuldingNumber, "12");
        // This postcode is expected to be unknown to the server; the refusal shows in the form's
        // own message view, which the wait reads.
        type(details, R.id.etPostcode, "ZZ9 9ZZ");
        details.findViewById(R.id.btnLookup).performClick();
        TextView notice = details.findViewById(R.id.tvToastMessage);
        waitUntil("the look-up to be refused", () -> notice.getText().toString().equals("Postcode not found, please check and try again"));
        type(details, R.id.etPostcode, "WV1 1AA");
        details.findViewById(R.id.btnLookup).performClick();
        waitUntil("the address", () -> details.findViewById(R.id.llAddress).getVisibility() == View.VISIBLE);
        // After a successful look-up, the address line joins the building number typed earlier
        // with the street the server returns.
        assertEquals("12, Lichfield Street", text(details, R.id.tvAddress));
        type(details, R.id.etFirstName, "Asha");
        type(details, R.id.etSurname, "Patel");
        type(details, R.id.etEmail, "asha@spice.example");
        type(details, R.id.etPhoneNumber, "07700900123");

        // Company type and delivery choice each come from a bottom sheet, found under the tags
        // "company" and "deliver".
        choose(form, R.id.llCompany, "company", R.id.rbSoleTrader);
        choose(form, R.id.llDelivery, "deliver", R.id.rbDelivery);
        form.getView().findViewById(R.id.llLocationCount).performClick();
        idle();
        View locations = form.getChildFragmentManager().findFragmentByTag("location").getView();
        // The location counter starts at 1, so one tap on increase gives 2, matching the label
        // checked below.
        locations.findViewById(R.id.ivIncrease).performClick();
        locations.findViewById(R.id.btnConfirm).performClick();
        form.getView().findViewById(R.id.llCuisine).performClick();
        idle();
        View cuisines = form.getChildFragmentManager().findFragmentByTag("cuisine types").getView();
        // Cuisines load from the server; each name sits in a card whose parent holds the cvCuisine
        // view that takes the tap.
        waitUntil("the cuisines", () -> texts(cuisines).containsAll(List.of("Indian", "Chinese", "Thai")));
        ((View) find(cuisines, "Indian").getParent()).findViewById(R.id.cvCuisine).performClick();
        ((View) find(cuisines, "Thai").getParent()).findViewById(R.id.cvCuisine).performClick();
        cuisines.findViewById(R.id.btnConfirm).performClick();
        idle();
        // The label lists the chosen names in the order they were tapped, joined by a comma with
        // no space.
        assertEquals("Types of Cuisines (Indian,Thai)", text(details, R.id.tvTypeOfCuisine));
        assertEquals("Number of location (2)", text(details, R.id.tvNumberOfLocation));
        details.findViewById(R.id.btnNext).performClick();

        TransportActivity receiving = next(TransportActivity.class);
        // The receiving step needs only the download-app option ticked before Next.
        receiving.findViewById(R.id.llDownloadApp).performClick();
        receiving.findViewById(R.id.btnNext).performClick();
        TransportActivity company = next(TransportActivity.class);
        type(company, R.id.etCompanyName, "Spice Corner Ltd");
        type(company, R.id.etBuldingNumber, "12");
        type(company, R.id.etRegisterdPostcode, "WV1 1AA");
        // The company step repeats the postcode look-up, and Next is pressed only once the address
        // is shown.
        company.findViewById(R.id.btnLookup).performClick();
        waitUntil("the company address", () -> company.findViewById(R.id.llAddress).getVisibility() == View.VISIBLE);
        company.findViewById(R.id.btnNext).performClick();

        TransportActivity menuLogo = next(TransportActivity.class);
        File picture = new File(app().getFilesDir(), "logo.png");
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // The picked URI is mapped to a local file and ProfileTest.GalleryMedia is registered
        // under the media authority, so the picker's answer can be read back as that file.
        ProfileTest.GalleryMedia.files.put(picked, picture);
        Robolectric.setupContentProvider(ProfileTest.GalleryMedia.class, "media");
        pickInSystemPicker(menuLogo, R.id.ll_menu, picked);
        pickInSystemPicker(menuLogo, R.id.ll_logo, picked);
        menuLogo.findViewById(R.id.btnNext).performClick();
        TransportActivity summary = next(TransportActivity.class);
        // With these choices the summary shows the plan as Free, which is stored later as payment
        // "free".
        assertEquals("Free", text(summary, R.id.tvPayOrFree));
        summary.findViewById(R.id.btnNext).performClick();
        TransportActivity agreement = next(TransportActivity.class);
        assertTrue(fragmentIn(agreement, R.id.flContainer) instanceof RestaurantAgreementFragment);
        // Without the agreement box ticked, Next must start nothing, which the null check proves.
        agreement.findViewById(R.id.btnNext).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        ((CheckBox) agreement.findViewById(R.id.cbAgreed)).setChecked(true);
        agreement.findViewById(R.id.btnNext).performClick();
        TransportActivity thanks = next(TransportActivity.class);
        assertTrue(fragmentIn(thanks, R.id.flContainer) instanceof ThankYouFragment);
        thanks.findViewById(R.id.btnHomepage).performClick();
        next(MainActivity.class);

        // The wizard's answers gather in the static MyApp.becomePartner, which outlives the
        // screens, so they can be checked after returning home.
        BecomePartner partner = MyApp.becomePartner;
        // Stored values differ from screen labels: the two picked cuisines are kept as "1,4"
        // rather than names, and the location count as the string "2".
        assertEquals(List.of("Spice Corner", "Asha", "Sole trader", "Delivery only", "1,4", "2", "free", "Spice Corner Ltd"),
                List.of(partner.restaurant_name, partner.first_name, partner.company_type, partner.deliver, partner.restaurant_cuisine,
                        partner.no_of_location, partner.payment, partner.company_name));
        // Both the menu and the logo picks resolved to the same local file, so the menu list holds
        // that one file and the logo is the same file.
        assertEquals(List.of(picture), partner.menu_images);
        assertEquals(picture, partner.logo);
    }

    /** Taps the row that opens the file picker, which opens the system picker; the system picker answers with the picture. */
    private static void pickInSystemPicker(Activity screen, int row, Uri picture) {
        screen.findViewById(row).performClick();
        // The row starts the app's own picker activity for a result; it is started for real so
        // that its own request can be captured in turn.
        Intent filePicker = startedForResult(screen);
        Activity picker = start(filePicker);
        // That picker asks the system for content, and the action is checked to be
        // ACTION_GET_CONTENT.
        Intent system = startedForResult(picker);
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(picture));
        // Once given the system's answer, the picker must finish, and its result code and data are
        // passed back to the screen as the framework would.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(filePicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * The same pattern as chooseSubject, but for the partner form's sheets, found by the tag
     * passed in; the idle after confirm lets the sheet dismiss and the form update its label.
     */
    private static void choose(PartnerDetailFragment form, int row, String sheet, int option) {
        form.getView().findViewById(row).performClick();
        idle();
        View choices = form.getChildFragmentManager().findFragmentByTag(sheet).getView();
        ((RadioButton) choices.findViewById(option)).setChecked(true);
        choices.findViewById(R.id.btnConfirm).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pushMessageIsShownAndItsTapOpensTheOrder() {
        startSignedIn();
        // The service is created directly and its callback called, so no messaging connection is
        // needed; the sender string only satisfies the builder.
        NotificationService fcm = Robolectric.buildService(NotificationService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("title", "Order delivered").addData("message", "Enjoy your meal")
                .addData("order_id", "1000").addData("order_status", "Delivered").build());

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is read back, and the title and message entries of the
        // data map must become its title and text.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Order delivered", shadowOf(shown).getContentTitle().toString());
        assertEquals("Enjoy your meal", shadowOf(shown).getContentText().toString());

        // The saved intent behind the notification's PendingIntent is started by hand in place of
        // a tap; it opens MainActivity, which forwards to the order view.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        MainActivity main = (MainActivity) start(tap);
        TransportActivity order = next(TransportActivity.class);
        assertEquals("orderView", order.getIntent().getStringExtra("destination"));
        assertEquals("1000", order.getIntent().getStringExtra("order_id"));
        assertTrue(fragmentIn(order, R.id.flContainer) instanceof OrderReceiptFragment);

        // back on the main screen, the Profile tab shows the profile, not the order again
        main.findViewById(R.id.btmProfile).performClick();
        idle();
        // No new activity on the Profile tap shows that MainActivity did not keep the order
        // destination from the notification's intent.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(fragmentIn(main, R.id.flHome) instanceof ProfileFragment);
    }

    @Test
    public void pushMessageRefreshesTheOpenTrackingScreen() {
        startSignedIn();
        // The stored order's status is changed before each push because the tracking screen is
        // expected to read the status from the server, not from the message.
        JsonObject stored = server.store().orders().get(0);
        stored.addProperty("status", "Accepted");
        NotificationService fcm = Robolectric.buildService(NotificationService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("title", "Order update").addData("message", "The restaurant accepted your order")
                .addData("order_id", "1000").addData("order_status", "Accepted").build());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With status Accepted, the notification's intent is expected to land on the tracking
        // screen rather than on the receipt.
        start(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        TransportActivity tracking = next(TransportActivity.class);
        assertTrue(fragmentIn(tracking, R.id.flContainer) instanceof TrackOrderFragment);
        waitUntil("the order", () -> texts(tracking).contains("Your order has been accepted"));

        stored.addProperty("status", "Collected");
        // A second push while the tracking screen is open must make it refetch; the pushed text
        // differs from the awaited text, so the wait passes only if the screen reloaded.
        fcm.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("title", "Order update").addData("message", "Your order is on its way")
                .addData("order_id", "1000").addData("order_status", "Collected").build());
        waitUntil("the screen to refresh", () -> texts(tracking).contains("Your order is on the way"));
    }

    @Test
    public void newPushTokenIsSentAndUnreadChatsBadgeTheSettingsTab() {
        MainActivity main = startSignedIn();
        // onNewToken is expected to send the token to the server, where it lands in device_id, and
        // to keep it in local preferences.
        Robolectric.buildService(NotificationService.class).create().get().onNewToken("token-42");
        waitUntil("the token to be sent", () -> "token-42".equals(seededUser().get("device_id").getAsString()));
        assertEquals("token-42", app().getMyPreferences().getUserFCMToken());

        // One support reply counts as one unread chat, shown on the Settings tab badge and then on
        // the Help row inside Settings.
        reply("chat", "We have answered your question");
        waitUntil("the badge", () -> main.tvSettingNotification_Badge.getVisibility() == View.VISIBLE);
        assertEquals("1", main.tvSettingNotification_Badge.getText().toString());
        main.findViewById(R.id.btmSettings).performClick();
        idle();
        waitUntil("the help count", () -> "1".equals(text(main, R.id.tvHelpCount)));
    }

    @Test
    public void deepLinksOpenTheirScreensWhenSignedIn() {
        // Each link must end on the named activity with the given destination extra; a null
        // destination means the extra is absent.
        startSignedIn();
        assertRoute("alrovik://profile", MainActivity.class, "profile");
        assertRoute("alrovik://profile/orders", TransportActivity.class, "orders");
        // Order links carry their trailing number to the order view as order_id.
        assertEquals("1000", assertRoute("alrovik://profile/orderhistory/1000", TransportActivity.class, "orderView").getStringExtra("order_id"));
        assertRoute("alrovik://profile/favourites", TransportActivity.class, "favourites");
        assertRoute("alrovik://profile/rewards", TransportActivity.class, "rewards");
        assertRoute("alrovik://profile/alrovik-credits", TransportActivity.class, "credits");
        assertRoute("alrovik://profile/wallet", TransportActivity.class, "wallet");
        assertRoute("alrovik://profile/edit", TransportActivity.class, "profile_edit");
        assertRoute("alrovik://profile/address-book", AddressesActivity.class, null);
        assertRoute("alrovik://profile/dinein-orders", TransportActivity.class, "dinein_history");
        assertEquals("7", assertRoute("alrovik://profile/dineinorders/7", TransportActivity.class, "orderView").getStringExtra("order_id"));
        assertRoute("alrovik://profile/reservations", ReservationHistoryActivity.class, null);
        assertEquals("1", assertRoute("alrovik://profile/restaurants/1", RestaurantDetailsActivity.class, null).getStringExtra("resId"));
        // Links with no id or an unknown page fall back to MainActivity without a destination.
        assertRoute("alrovik://profile/restaurants", MainActivity.class, null);
        assertRoute("alrovik://profile/no-such-page", MainActivity.class, null);
        assertRoute("alrovik://settings", MainActivity.class, "settings");
        assertRoute("alrovik://setting/feedback", TransportActivity.class, "feedback");
        assertRoute("alrovik://settings/become-partner", TransportActivity.class, "becomepartner");
        assertRoute("alrovik://settings/notifications", TransportActivity.class, "notification");
        assertRoute("alrovik://settings/contact-us", TransportActivity.class, "alrovik_chat_window");
        assertRoute("alrovik://home", MainActivity.class, null);
        assertRoute("alrovik://home/restaurants", MainActivity.class, null);
        assertRoute("alrovik://home/no-such-page", MainActivity.class, null);
        assertEquals("1", assertRoute("alrovik://home/restaurants/1", RestaurantDetailsActivity.class, null).getStringExtra("resId"));

        // Starting the routed intent for the settings link must show the SettingsFragment on the
        // main screen.
        MainActivity settings = (MainActivity) start(assertRoute("alrovik://settings", MainActivity.class, "settings"));
        assertTrue(fragmentIn(settings, R.id.flHome) instanceof SettingsFragment);
    }

    @Test
    public void deepLinksNeedingAnAccountGoToSignInWhenSignedOut() {
        // Nobody is signed in here; the first screen after launch is a TransportActivity, taken
        // off the queue so that assertRoute reads only the routed intent.
        launch();
        next(TransportActivity.class);
        // Account pages go to sign-in, while the become-partner wizard stays open to signed-out
        // users.
        assertRoute("alrovik://profile/orders", AuthActivity.class, null);
        assertRoute("alrovik://profile", AuthActivity.class, null);
        assertRoute("alrovik://settings/feedback", AuthActivity.class, null);
        assertRoute("alrovik://settings/notification", AuthActivity.class, null);
        assertRoute("alrovik://settings/contact-us", AuthActivity.class, null);
        assertRoute("alrovik://settings/become-partner", TransportActivity.class, "becomepartner");
    }

    /** Opens the link as the system would (through the manifest) and checks where the app sends it. */
    private static Intent assertRoute(String link, Class<? extends Activity> screen, String destination) {
        // Resolving with the BROWSABLE category matches the link against the manifest as a browser
        // would, so a link the manifest does not accept fails at the handler check.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkProcessActivity.class.getName(), handler.activityInfo.name);
        Activity processor = start(view.setClassName(app(), handler.activityInfo.name));
        // DeepLinkProcessActivity must finish right after routing, and the next activity it
        // started is its target.
        assertTrue(processor.isFinishing());
        Intent routed = shadowOf(app()).getNextStartedActivity();
        // The link is the assertion message, so a failure names the route that went wrong.
        assertEquals(link, screen.getName(), routed.getComponent().getClassName());
        assertEquals(destination, routed.getStringExtra("destination"));
        return routed;
    }

    /** Settings, Help, "Contact Alrovik": the support chat, greeted. */
    private static TransportActivity openSupportChat() {
        TransportActivity help = open(settings(), R.id.llHelp);
        waitUntil("the help topics", () -> texts(help).contains("Contact Alrovik"));
        clickText(help, "Contact Alrovik");
        TransportActivity chat = next(TransportActivity.class);
        assertTrue(fragmentIn(chat, R.id.flContainer) instanceof AlrovikChatWindowFragment);
        // The greeting arrives after the chat loads, so callers get a window that is ready for
        // input.
        waitUntil("the greeting", () -> texts(chat).contains("Hi! How can we help you today?"));
        return chat;
    }

    private static JsonObject lastMessage() {
        List<JsonObject> messages = server.store().list("messages");
        // The last stored entry is the newest message; with none stored this returns null, which
        // callers check where that can happen.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The platform (or the restaurant) answers the seeded customer, as their side of the chat would. */
    private static void reply(String kind, String text) {
        try {
            // Any kind other than "chat" posts to the order-help route.
            String path = kind.equals("chat") ? "alrovik/chat" : "alrovik/order-help";
            HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The fixed ids address the seeded customer, order and restaurant; only the message is
            // URL-encoded, so text with spaces or apostrophes arrives intact.
            String body = "user_id=1&admin=1&is_attach=0&order_id=1000&restaurant_id=1&message=" + URLEncoder.encode(text, "UTF-8");
            post.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            // A status other than 200 fails the test at once, and IOException is rethrown
            // unchecked so callers need no throws clause.
            assertEquals(200, post.getResponseCode());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Press, hold two seconds, release: the RecordView's gesture for a voice note. */
    private static void holdRecordButton(View button) {
        // Both events use (0, 0), so the press starts and ends on the button with no sliding.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // idleFor advances the main looper's fake clock, so the hold lasts two seconds without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Picks an entry of the latest list dialog. */
    private static void chooseOption(String option) {
        // Only an appcompat AlertDialog has the list this helper reads; any other latest dialog
        // fails the cast.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so plain string entries match their label
            // exactly.
            if (option.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // getView builds a row to pass to the click, and the position is reused as the
                // item id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // Reaching the end without a match fails with the missing label in the message.
        throw new AssertionError("no option " + option);
    }

    /** Clicks the row (the nearest ancestor with a click listener) of the visible text. */
    private static void clickText(Activity activity, String text) {
        // The search starts at the decor view, so dialogs in other windows are not searched.
        clickText(activity.getWindow().getDecorView(), text);
    }

    private static void clickText(View root, String text) {
        View view = find(root, text);
        // An absent text fails with a message; otherwise the loop climbs parents until one has a
        // click listener, so tapping a label reaches its row.
        if (view == null) throw new AssertionError("no text " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Views that are not VISIBLE, and all their children, are skipped, so text in a hidden or
        // gone view is never matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The match is exact on the whole text, and the search is depth first in child order, so
        // the first match in layout order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps a link of the text: Robolectric lays text out without glyph positions, so the tap is handed to
     * the link listener the app registered with BetterLinkMovementMethod, as the library would on a tap.
     */
    private static void tapLink(TextView text, String url) {
        // The listener is read from the movement method's private field by reflection, so the test
        // fails here if the text does not use BetterLinkMovementMethod.
        BetterLinkMovementMethod.OnLinkClickListener listener =
                ReflectionHelpers.getField(text.getMovementMethod(), "onLinkClickListener");
        // Only the first URLSpan is tapped, and its URL must equal the expected one.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(url, links[0].getURL());
        listener.onClick(text, links[0].getURL());
        idle();
    }

    /** The phone's microphone: what the app records lands in the file it gave the recorder. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * The real MediaRecorder behind this shadow, kept so the output file it was given can be
         * read from its private mFile field.
         */
        @RealObject
        private MediaRecorder recorder;

        @Implementation
        @Override
        protected void stop() {
            // After the normal stop, a fixed eight-byte sequence is written to that file, so the
            // app finds a non-empty recording to upload.
            super.stop();
            File out = ReflectionHelpers.getField(recorder, "mFile");
            try {
                Files.write(out.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
