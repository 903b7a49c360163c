/*
 * Drives the table-booking flows end to end under Robolectric against a test server whose store
 * the assertions read. The flows covered are the booking sheet opened from the restaurant menu,
 * the reservation history's Upcoming and Previous tabs, cancelling, booking again, and a push that
 * refreshes the list. Each test signs in, reaches a screen by the taps a person makes, and waits
 * on shown text, toasts or stored records rather than fixed delays. pickDate must come before
 * pickTime, because choosing a date is what loads the day's time slots. bookOnTheWebsite returns
 * the store's own record, so tests both read server-side changes through it and edit it to change
 * what the app later loads.
 */
package com.alrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrovik.activity.MainActivity;
import com.alrovik.activity.ReservationHistoryActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.fragment.MakeReservationBottomSheetFragment;
import com.alrovik.fragment.RestaurantHomeFragment;
import com.alrovik.fragment.RestaurantMenuFragment;
import com.alrovik.fragment.TrackOrderFragment;
import com.alrovik.notification.NotificationService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Booking a table, reservation history (upcoming / previous, cancel, book again, detail, refresh on push). */
public class BookingTest extends AppHarness {

    /**
     * Computed once, when the class loads, from the system clock. LocalDate.toString gives
     * yyyy-MM-dd, the form the stored booking_date is compared against.
     */
    private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

    @Test
    public void bookingWithChangedContactDetailsReachesTheStandInAndShowsUnderUpcoming() {
        MainActivity main = startSignedIn();
        MakeReservationBottomSheetFragment sheet = openBookingSheetFromMenu(main);
        View v = sheet.getView();
        // The sheet starts out filled with the signed-in user's details, in the email, name, phone
        // order that contact returns.
        assertEquals(List.of("test@example.com", "Test User", "07700900123"), contact(v));

        v.findViewById(R.id.tvChange).performClick();
        idle();
        // The change-details dialog is a child of the sheet, so it is found by tag in the sheet's
        // child fragment manager, and only after idle has let that transaction commit.
        View change = ((DialogFragment) sheet.getChildFragmentManager().findFragmentByTag("change_details")).getView();
        ((EditText) change.findViewById(R.id.etName)).setText("Ann Other");
        ((EditText) change.findViewById(R.id.etEmail)).setText("ann@example.com");
        ((EditText) change.findViewById(R.id.etPhone)).setText("07700900999");
        change.findViewById(R.id.btnSave).performClick();
        idle();
        // Saving writes the edited values back to the sheet's own labels, and the booking below
        // sends these values rather than the account's.
        assertEquals(List.of("ann@example.com", "Ann Other", "07700900999"), contact(v));

        pickDate(sheet, TOMORROW);
        // Slot index 2 is the one whose time, 13:00, the stored booking_time is later checked
        // against.
        pickTime(sheet, 2);
        ((RadioButton) v.findViewById(R.id.rbTwo)).setChecked(true);
        ((EditText) v.findViewById(R.id.etInstructions)).setText("Window seat");
        v.findViewById(R.id.btnConfirm).performClick();
        // The toast is the only sign that the request has finished, so the store is read only
        // after it appears.
        waitForToast("Booking Successful");

        // Index 0 holds only if the store had no bookings before this test.
        JsonObject booking = server.store().bookings().get(0);
        assertEquals("Ann Other", booking.get("customer_name").getAsString());
        assertEquals("ann@example.com", booking.get("booking_email").getAsString());
        assertEquals("07700900999", booking.get("booking_phone").getAsString());
        // guest_count comes from the rbTwo button and is stored as the string 2; a new booking's
        // status starts as Pending.
        assertEquals("2", booking.get("guest_count").getAsString());
        assertEquals(TOMORROW.toString(), booking.get("booking_date").getAsString());
        assertEquals("13:00", booking.get("booking_time").getAsString());
        assertEquals("Window seat", booking.get("booking_instruction").getAsString());
        assertEquals("Pending", booking.get("status").getAsString());

        // Profile → Reservation History → Upcoming
        main.findViewById(R.id.btmProfile).performClick();
        // The profile list fills asynchronously, so after the wait the row is looked up again
        // rather than kept from inside the lambda.
        waitUntil("the profile menu", () -> rowWith(main.findViewById(R.id.rvProfile), "Reservation History") != null);
        rowWith(main.findViewById(R.id.rvProfile), "Reservation History").findViewById(R.id.llProfileMenu).performClick();
        ReservationHistoryActivity history = next(ReservationHistoryActivity.class);
        // Tab 0 is Upcoming: list takes the RecyclerView of the activity's first fragment.
        RecyclerView upcoming = list(history, 0);
        waitUntil("the upcoming booking", () -> upcoming.getChildCount() == 1);
        List<String> shown = texts(upcoming.getChildAt(0));
        // containsAll lets the row show other texts as well, and the list's toString is the
        // failure message, so a mismatch prints everything the row displayed.
        assertTrue(shown.toString(), shown.containsAll(List.of("Name: Ann Other", "Email: ann@example.com",
                "Phone number: 07700900999", "Guest count: 2", "Reservation Pending", "Instructions: Window seat")));
    }

    @Test
    public void cancellingWithAReasonMovesTheBookingToPrevious() throws Exception {
        // The booking exists before the app starts, so the history's very first load already
        // contains it.
        JsonObject booking = bookOnTheWebsite();
        startSignedIn();
        ReservationHistoryActivity history = (ReservationHistoryActivity) openDeepLink("alrovik://profile/reservations");
        RecyclerView upcoming = list(history, 0);
        waitUntil("the upcoming booking", () -> upcoming.getChildCount() == 1);

        upcoming.getChildAt(0).findViewById(R.id.btnCancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvConfirm).performClick(); // no reason: refused
        // getError returns a CharSequence; String.valueOf turns it into text that can be compared,
        // and turns a missing error into the string null.
        assertEquals("Please enter cancellation reason", String.valueOf(((EditText) dialog.findViewById(R.id.etReason)).getError()));
        // booking is the server's live record, so an unchanged status shows that the refused tap
        // sent nothing.
        assertEquals("Pending", booking.get("status").getAsString());
        ((EditText) dialog.findViewById(R.id.etReason)).setText("Plans changed");
        dialog.findViewById(R.id.tvConfirm).performClick();
        waitForToast("Booking cancelled successfully");
        // Read from the same object after the toast, because the server has updated its stored
        // record in place.
        assertEquals("Cancel", booking.get("status").getAsString());
        assertEquals("Plans changed", booking.get("cancel_reason").getAsString());
        waitUntil("the upcoming list to empty", () -> upcoming.getChildCount() == 0);

        ((ViewPager) history.findViewById(R.id.vpReservations)).setCurrentItem(1);
        // Tab 1 is Previous; its list is fetched only after the pager has been switched to it.
        RecyclerView previous = list(history, 1);
        waitUntil("the previous booking", () -> previous.getChildCount() == 1);
        List<String> shown = texts(previous.getChildAt(0));
        assertTrue(shown.toString(), shown.containsAll(List.of("Reservation Cancel", "Reason for cancellation: Plans changed")));
    }

    @Test
    public void bookingAgainFromPreviousOpensTheNewBookingsDetail() throws Exception {
        JsonObject old = bookOnTheWebsite();
        // Editing the stored record before the app starts puts this booking under Previous on the
        // first load, where its rebook button appears.
        old.addProperty("status", "Cancel");
        startSignedIn();
        ReservationHistoryActivity history = (ReservationHistoryActivity) openDeepLink("alrovik://profile/reservations");
        ((ViewPager) history.findViewById(R.id.vpReservations)).setCurrentItem(1);
        RecyclerView previous = list(history, 1);
        waitUntil("the previous booking", () -> previous.getChildCount() == 1);

        previous.getChildAt(0).findViewById(R.id.btnRebook).performClick();
        idle();
        // Here the rebook sheet hangs off the Previous tab's fragment (index 1), not off a menu
        // fragment as it does in openBookingSheetFromMenu.
        MakeReservationBottomSheetFragment sheet = (MakeReservationBottomSheetFragment) fragment(history, 1)
                .getChildFragmentManager().findFragmentByTag("make_reservation");
        pickDate(sheet, TOMORROW);
        pickTime(sheet, 0);
        ((RadioButton) sheet.getView().findViewById(R.id.rbFour)).setChecked(true);
        sheet.getView().findViewById(R.id.btnConfirm).performClick();

        TransportActivity detail = next(TransportActivity.class);
        // Index 1, because the new booking is stored after the old website booking at index 0.
        JsonObject booking = server.store().bookings().get(1);
        assertEquals("4", booking.get("guest_count").getAsString());
        assertEquals("trackOrder", detail.getIntent().getStringExtra("destination"));
        // The detail screen opens for the new booking's id, not for the id of the booking it was
        // copied from.
        assertEquals(booking.get("id").getAsString(), detail.getIntent().getStringExtra("reservation_id"));
        assertTrue(fragmentIn(detail, R.id.flContainer) instanceof TrackOrderFragment);
        waitUntil("the booking's detail", () -> texts(detail).contains("Guest count: 4"));
        assertTrue(texts(detail).contains("Your reservation has been placed"));
    }

    @Test
    public void aPushRefreshesTheHistoryAndItsNotificationOpensIt() throws Exception {
        JsonObject booking = bookOnTheWebsite();
        MainActivity main = startSignedIn();
        // A MainActivity intent with the destination reservation_history is the same route that
        // the notification's tap takes later in this test.
        start(new Intent(main, MainActivity.class).putExtra("destination", "reservation_history"));
        ReservationHistoryActivity history = next(ReservationHistoryActivity.class);
        RecyclerView upcoming = list(history, 0);
        waitUntil("the upcoming booking", () -> upcoming.getChildCount() == 1);

        // the restaurant approves it and FCM delivers the push
        booking.addProperty("status", "Approved");
        // Robolectric builds and creates the service, and the message is handed to it directly;
        // its data carries the booking_id of the record just approved.
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app")
                .addData("title", "Reservation approved").addData("booking_id", booking.get("booking_id").getAsString()).build());
        // The approved status in the store, together with the push, makes the history reload,
        // after which the booking no longer appears under Upcoming.
        waitUntil("the upcoming list to refresh", () -> upcoming.getChildCount() == 0);

        NotificationManager manager = (NotificationManager) app().getSystemService(NotificationManager.class);
        // The first posted notification's PendingIntent is unwrapped into the Intent it would send
        // when tapped.
        Intent tapped = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("reservation_history", tapped.getStringExtra("destination"));
        start(tapped);
        next(ReservationHistoryActivity.class);
    }

    @Test
    public void theSheetRefusesABookingWithoutADateOrATimeSlotAndBadContactDetails() {
        MainActivity main = startSignedIn();
        MakeReservationBottomSheetFragment sheet = openBookingSheetFromMenu(main);
        View v = sheet.getView();
        ((RadioButton) v.findViewById(R.id.rbTwo)).setChecked(true);

        v.findViewById(R.id.btnConfirm).performClick();
        // With no date chosen, the sheet refuses before it checks the time at all.
        waitForToast("Please select reservation date");

        // the restaurant takes no bookings tomorrow: no time slots to choose
        String day = TOMORROW.getDayOfWeek().name().toLowerCase();
        server.store().data().getAsJsonObject("restaurant").addProperty(day + "_status", "close");
        pickDate(sheet, TOMORROW);
        v.findViewById(R.id.llReservationTime).performClick();
        idle();
        // A closed day shows the restaurant_closed dialog instead of the timeslots sheet, so no
        // time can be chosen.
        assertNotNull(sheet.getChildFragmentManager().findFragmentByTag("restaurant_closed"));
        v.findViewById(R.id.btnConfirm).performClick();
        waitForToast("Please select reservation time");

        v.findViewById(R.id.tvChange).performClick();
        idle();
        DialogFragment changeDialog = (DialogFragment) sheet.getChildFragmentManager().findFragmentByTag("change_details");
        View change = changeDialog.getView();
        ((EditText) change.findViewById(R.id.etEmail)).setText("ann.example.com");
        change.findViewById(R.id.btnSave).performClick();
        // A value without an @ fails the email check, and the dialog keeps its fields for
        // correction.
        assertEquals("Please enter valid email", String.valueOf(((EditText) change.findViewById(R.id.etEmail)).getError()));
        ((EditText) change.findViewById(R.id.etEmail)).setText("ann@example.com");
        ((EditText) change.findViewById(R.id.etPhone)).setText("07700");
        change.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter valid phone number", String.valueOf(((EditText) change.findViewById(R.id.etPhone)).getError()));
        idle();
        // Both refusals leave the dialog open and the sheet's contact labels untouched, so get(0)
        // is still the original email.
        assertTrue(changeDialog.isAdded());
        assertEquals("test@example.com", contact(v).get(0));
        // None of the three refused confirms reached the server.
        assertTrue(server.store().bookings().isEmpty());
    }

    @Test
    public void reopenedTimeSheetScrolledToTheChosenSlotKeepsIt() {
        MakeReservationBottomSheetFragment sheet = openBookingSheetFromMenu(startSignedIn());
        pickDate(sheet, TOMORROW);
        pickTime(sheet, 2);
        TextView time = sheet.getView().findViewById(R.id.tvReservationTime);
        // The slot is confirmed before the sheet is reopened: this is the value that the scroll
        // below must not overwrite.
        assertEquals("13:00", time.getText().toString());

        // a short list: the chosen row comes into view on a row recycled from the top
        sheet.getView().findViewById(R.id.llReservationTime).performClick();
        idle();
        DialogFragment times = (DialogFragment) sheet.getChildFragmentManager().findFragmentByTag("timeslots");
        RecyclerView slots = times.getView().findViewById(R.id.rvTime);
        slots.measure(0, 0);
        // The list is made two rows tall, so a scroll of two rows' height moves the top rows out
        // and rebinds their views to rows further down, the chosen one among them.
        slots.layout(0, 0, 1000, slots.getChildAt(0).getMeasuredHeight() * 2);
        slots.scrollBy(0, slots.getChildAt(0).getMeasuredHeight() * 2);
        idle();
        // The unchanged label and the still-open sheet show that binding a recycled row neither
        // chose a slot nor closed the sheet.
        assertEquals("13:00", time.getText().toString());
        assertTrue(times.isAdded());
    }

    @Test
    public void anUnverifiedPhoneGoesToTheOtpScreenFirst() {
        // With booking_verify set to 1 and the user's phone_verify set to false, confirming goes
        // to phone verification instead of the server.
        server.store().data().getAsJsonObject("site_settings").addProperty("booking_verify", "1");
        server.store().users().get(0).addProperty("phone_verify", "false");
        MainActivity main = startSignedIn();
        MakeReservationBottomSheetFragment sheet = openBookingSheetFromMenu(main);
        pickDate(sheet, TOMORROW);
        pickTime(sheet, 0);
        ((RadioButton) sheet.getView().findViewById(R.id.rbOne)).setChecked(true);
        sheet.getView().findViewById(R.id.btnConfirm).performClick();

        TransportActivity verify = next(TransportActivity.class);
        assertEquals("phone_verify_fragment", verify.getIntent().getStringExtra("destination"));
        // The type extra names what is verified, and nothing is stored as a booking before that.
        assertEquals("phone", verify.getIntent().getStringExtra("type"));
        assertTrue(server.store().bookings().isEmpty());
    }

    // ---- helpers ----

    /** The booking sheet's contact details: email, name and phone. */
    private static List<String> contact(View sheet) {
        // The order matters, because tests compare the result with lists in email, name, phone
        // order.
        return List.of(((TextView) sheet.findViewById(R.id.tvEmail)).getText().toString(),
                ((TextView) sheet.findViewById(R.id.tvName)).getText().toString(),
                ((TextView) sheet.findViewById(R.id.tvPhone)).getText().toString());
    }

    /** Home tab → the menu's booking button → the booking sheet. */
    private static MakeReservationBottomSheetFragment openBookingSheetFromMenu(MainActivity main) {
        // The flHome slot is awaited until it holds a RestaurantHomeFragment, so the cast on the
        // next line cannot fail.
        waitUntil("the restaurant's home", () -> fragmentIn(main, R.id.flHome) instanceof RestaurantHomeFragment);
        RestaurantHomeFragment home = (RestaurantHomeFragment) fragmentIn(main, R.id.flHome);
        // A one-element array lets the lambda record the button it finds, since a captured local
        // variable must be effectively final.
        View[] button = new View[1];
        waitUntil("the menu's booking button", () -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof RestaurantMenuFragment && f.getView() != null) {
                    button[0] = f.getView().findViewById(R.id.tvReservation);
                }
            }
            // The button is searched for again on each poll, because the menu fragment's view may
            // only exist after later loads; it must also be visible, not merely present.
            return button[0] != null && button[0].getVisibility() == View.VISIBLE;
        });
        button[0].performClick();
        idle();
        // The sheet belongs to the first RestaurantMenuFragment found, and the AssertionError
        // below is reached only when the home fragment holds no menu fragment.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof RestaurantMenuFragment) {
                MakeReservationBottomSheetFragment sheet = (MakeReservationBottomSheetFragment)
                        f.getChildFragmentManager().findFragmentByTag("make_reservation");
                // An empty label means the user's details are not bound yet, so the sheet is
                // returned only once all three labels are filled.
                waitUntil("the signed-in user's details", () -> !contact(sheet.getView()).contains(""));
                return sheet;
            }
        }
        throw new AssertionError("no menu");
    }

    /** The date picker the sheet shows, set to the day and confirmed; waits for the day's time slots. */
    private static void pickDate(MakeReservationBottomSheetFragment sheet, LocalDate day) {
        sheet.getView().findViewById(R.id.llReservationDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based while LocalDate's run from 1 to 12, so March (3)
        // is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the picker, a later dialog (the slots' progress) becomes the latest one, and its
        // no longer showing means the slot request has finished.
        waitUntil("the time slots", () -> {
            Dialog progress = ShadowDialog.getLatestDialog();
            return !(progress instanceof DatePickerDialog) && !progress.isShowing();
        });
    }

    /** The time-slot sheet, its n-th slot chosen. */
    private static void pickTime(MakeReservationBottomSheetFragment sheet, int n) {
        sheet.getView().findViewById(R.id.llReservationTime).performClick();
        idle();
        RecyclerView slots = ((DialogFragment) sheet.getChildFragmentManager().findFragmentByTag("timeslots")).getView().findViewById(R.id.rvTime);
        slots.measure(0, 0);
        // Measuring and laying the list out 5000 pixels tall gives the slots child views, so
        // getChildAt(n) finds slot n counting from the top.
        slots.layout(0, 0, 1000, 5000);
        slots.getChildAt(n).findViewById(R.id.rlTime).performClick();
        idle();
    }

    private static Fragment fragment(Activity history, int tab) {
        // Relies on the fragment manager listing the pager's fragments in tab order.
        return ((FragmentActivity) history).getSupportFragmentManager().getFragments().get(tab);
    }

    private static RecyclerView list(Activity history, int tab) {
        return fragment(history, tab).getView().findViewById(R.id.rvReservations);
    }

    private static View rowWith(RecyclerView rows, String text) {
        // Returns the first laid-out child that has exactly this text among its texts; it returns
        // null for a missing list or when no child matches.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static Activity openDeepLink(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(app().getPackageName())
                .setClassName(app(), "com.alrovik.activity.DeepLinkProcessActivity"));
        // The deep-link activity forwards to the target screen, which next returns; each caller
        // casts it to the type it expects.
        return next();
    }

    private static void waitForToast(String text) {
        // String.valueOf turns a missing toast into the text null, so the wait keeps polling
        // instead of throwing.
        waitUntil("the toast \"" + text + "\"", () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** A booking the seeded customer made on the restaurant's website: the stand-in's stored record. */
    private static JsonObject bookOnTheWebsite() throws Exception {
        // Map.of fixes no iteration order, so the fields are joined in whatever order it yields;
        // only the values are URL-encoded, since the keys are plain.
        Map<String, String> form = Map.of("customer_id", "1", "restaurant_id", "1", "customer_name", "Test User",
                "guest_count", "3", "booking_date", TOMORROW.toString(), "booking_time", "19:00", "type", "Web");
        String body = form.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        // The request is sent from the test's own thread with java.net.http directly to the
        // server, bypassing the app, as the restaurant's website would.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "alrovik/bookings"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        // The response body is used as the failure message, so a refusal shows the server's
        // reason.
        assertEquals(response.body(), 200, response.statusCode());
        // The first stored booking is returned as the store's own object, which tests later read
        // and edit.
        return server.store().bookings().get(0);
    }
}
