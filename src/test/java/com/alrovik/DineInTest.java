/*
 * Exercises the dine-in flow under Robolectric: scanning a restaurant's table code, the dine-in
 * menu and its addon sheet, checkout totals with service charge, discount, vouchers and offers,
 * paying by cash or card, and the dine-in order history. The helpers chain in the order a person
 * moves: openScanner and scan feed toDineInMenu, openDish and confirm fill the Room dine-in
 * basket, checkout opens the totals, and payWith chooses a method. Assertions read the test
 * server's store of EPOS orders, payments and tables. till and tableOrder make server calls as the
 * restaurant's till would, so orders can exist outside the app. Every openScanner call sets the
 * static mainActivity, and dineInHistory reuses it.
 */
package com.alrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.alrovik.activity.DineinScanActivity;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.fragment.DineInHomeFragment;
import com.alrovik.models.CartItem;
import com.alrovik.models.DineinCartItem;
import com.budiyev.android.codescanner.CodeScanner;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DineInTest extends AppHarness {

    /** The main screen the scanner was opened from. */
    private static MainActivity mainActivity;

    /** From the app's start, the Home tab's dine-in button opens the scanner. */
    private static DineinScanActivity openScanner() {
        // Kept in the static field so that a later dineInHistory call in the same test can go back
        // to this main screen after the scanner.
        MainActivity main = mainActivity = startSignedIn();
        View dineIn = main.findViewById(R.id.btnDineIn);
        // The button is clicked only once it is visible, that is, once the Home tab has loaded.
        waitUntil("the Home tab's dine-in button", () -> dineIn.getVisibility() == View.VISIBLE);
        dineIn.performClick();
        return next(DineinScanActivity.class);
    }

    /** The camera's part: the scanner hands the decoded text to the activity's callback. */
    private static void scan(DineinScanActivity scanner, String text) throws Exception {
        // codeScanner is a private field of the activity, so reflection is used to reach the
        // scanner and feed it text directly.
        Field f = DineinScanActivity.class.getDeclaredField("codeScanner");
        f.setAccessible(true);
        // If decode returns false, the test fails with the message given.
        assertTrue("the scanner's preview is not running", ((CodeScanner) f.get(scanner)).decode(text));
    }

    /** The row of the list that shows the text. */
    private static View row(RecyclerView rv, String text) {
        // Matches a substring of any text in a row, so table plus "(" finds the table label that
        // begins with that number.
        return rowMatching(rv, texts -> texts.stream().anyMatch(t -> t.contains(text)));
    }

    /** Scans the restaurant's code, picks the vacant table and confirms: the dine-in menu. */
    private static TransportActivity toDineInMenu(String table) throws Exception {
        DineinScanActivity scanner = openScanner();
        // The restaurant's code with no table part makes the scanner show the table list.
        scan(scanner, "CURRYLOUNGE-1");
        waitUntil("the table list", () -> scanner.getSupportFragmentManager().findFragmentByTag("table_list") != null);
        DialogFragment tables = (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("table_list");
        RecyclerView rv = tables.requireView().findViewById(R.id.rvTables);
        // The rows arrive after the dialog is attached, so the table's row is awaited before its
        // card is clicked.
        waitUntil("table " + table, () -> row(rv, table + "(") != null);
        row(rv, table + "(").findViewById(R.id.cvTables).performClick();
        tables.requireView().findViewById(R.id.tvConfirm).performClick();
        // Runs the main looper's pending work from the confirm before the settings are awaited.
        idle();
        // the restaurant's dine-in settings and payment methods load after the table list, as a person waits for them
        waitUntil("the dine-in settings", () -> !app().dineinSiteSettings.isEmpty() && !app().dineinPaymentMethods.isEmpty());
        scanner.findViewById(R.id.btnConfirm).performClick();
        return next(TransportActivity.class);
    }

    /** Opens a dish from the dine-in menu: its addon and ingredient sheet. */
    private static DialogFragment openDish(TransportActivity menu, String category, String dish) {
        RecyclerView categories = menu.findViewById(R.id.rvMenuCategory);
        RecyclerView dishes = menu.findViewById(R.id.rvMenu);
        waitUntil("the categories", () -> row(categories, category) != null);
        // a tap on the category while the menu is still loading is lost: tap again, as a person would
        waitUntil(dish, () -> {
            if (row(dishes, dish) != null) {
                return true;
            }
            row(categories, category).findViewById(R.id.rbTitle).performClick();
            return false;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu ignores taps less than a second apart
        row(dishes, dish).performClick();
        // The addon sheet is a child of the fragment in flContainer, not of the activity.
        Fragment home = fragmentIn(menu, R.id.flContainer);
        waitUntil("the addon sheet", () -> home.getChildFragmentManager().findFragmentByTag("addons_ingredients") != null);
        DialogFragment sheet = (DialogFragment) home.getChildFragmentManager().findFragmentByTag("addons_ingredients");
        // The sheet is returned only once llData is visible, which marks its addons and
        // ingredients as loaded.
        waitUntil("the sheet's data", () -> sheet.requireView().findViewById(R.id.llData).getVisibility() == View.VISIBLE);
        return sheet;
    }

    /** The Room dine-in basket (read off the main thread, as Room requires). */
    private static List<DineinCartItem> basket() {
        // join blocks the test until the query finishes and rethrows any failure wrapped in a
        // CompletionException.
        return CompletableFuture.supplyAsync(() -> app().getAppDatabase().dineinCartItemDao().getAll()).join();
    }

    /** Confirms the open addon sheet and waits for the dish in the dine-in basket. */
    private static void confirm(DialogFragment sheet, TransportActivity menu, int items) {
        // items is the expected total number of basket lines after this confirm, not how many it
        // adds: the second dish of a test passes 2.
        sheet.requireView().findViewById(R.id.btnConfirm).performClick();
        waitUntil("the dish in the basket", () -> basket().size() == items);
        // The basket bar becoming visible shows that the menu has picked up the new basket
        // contents.
        waitUntil("the basket bar", () -> menu.findViewById(R.id.llCheckout).getVisibility() == View.VISIBLE);
    }

    /** The basket bar opens the dine-in checkout. */
    private static TransportActivity checkout(TransportActivity menu) {
        menu.findViewById(R.id.llCheckout).performClick();
        // The basket bar starts the checkout as a further TransportActivity.
        TransportActivity checkout = next(TransportActivity.class);
        // the totals are laid out once before the seeded dine-in discount comes back, and again after it
        TextView discount = checkout.findViewById(R.id.tvDiscount);
        // A leading minus marks the formatted discount, for example -£1.15; waiting for it skips
        // the first layout, which has no discount.
        waitUntil("the checkout's totals with the dine-in discount", () -> discount.getText().toString().startsWith("-"));
        return checkout;
    }

    /**
     * The "order placed" dialog leaves for the main screen when its animation ends. Robolectric's windows never
     * report themselves visible, which a Lottie drawable waits for: tell it, as the window would.
     */
    private static void orderPlacedAnimationEnds() {
        waitUntil("the order placed dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.animation_view) != null);
        LottieAnimationView animation = ShadowDialog.getLatestDialog().findViewById(R.id.animation_view);
        waitUntil("the animation", () -> animation.getComposition() != null);
        // setVisible(true, false) marks the drawable visible without restarting it, which lets the
        // animation play through.
        animation.getDrawable().setVisible(true, false);
    }

    /**
     * Searches the store's EPOS tables one by one for the id string and returns the live record,
     * so later reads see server changes; returns null if no table has that id.
     */
    private static JsonObject eposTable(String id) {
        for (JsonElement t : server.store().data().getAsJsonObject("epos").getAsJsonArray("tables")) {
            if (id.equals(t.getAsJsonObject().get("id").getAsString())) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void scanningTheRestaurantsCodeOpensTheDineInMenuAtTheChosenTable() throws Exception {
        DineinScanActivity scanner = openScanner();
        scan(scanner, "CURRYLOUNGE-1");

        waitUntil("the table list", () -> scanner.getSupportFragmentManager().findFragmentByTag("table_list") != null);
        DialogFragment tables = (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("table_list");
        RecyclerView rv = tables.requireView().findViewById(R.id.rvTables);
        // Only vacant tables are listed, which here gives two rows.
        waitUntil("the vacant tables", () -> rv.getAdapter().getItemCount() == 2); // table 2 is occupied
        row(rv, "3(").findViewById(R.id.cvTables).performClick();
        tables.requireView().findViewById(R.id.tvConfirm).performClick();
        idle();

        // After one tap on increase, the menu's intent carries 2 guests.
        scanner.findViewById(R.id.ivIncrease).performClick();
        scanner.findViewById(R.id.btnConfirm).performClick();
        TransportActivity menu = next(TransportActivity.class);
        assertEquals("dinein_menu", menu.getIntent().getStringExtra("destination"));
        assertEquals("3", menu.getIntent().getStringExtra("table_number"));
        assertEquals("2", menu.getIntent().getStringExtra("guests"));
        // The menu arrives as a TransportActivity routed by its destination extra, with
        // DineInHomeFragment in flContainer.
        assertTrue(fragmentIn(menu, R.id.flContainer) instanceof DineInHomeFragment);
    }

    @Test
    public void theDineInMenusSearchListShowsAndTheTableIsChargedTheDineInPrice() throws Exception {
        TransportActivity menu = toDineInMenu("1");
        menu.findViewById(R.id.ivSearchTop).performClick();
        // The search screen is a further TransportActivity, and its rvMenu lists the dishes at
        // dine-in prices.
        RecyclerView dishes = next(TransportActivity.class).findViewById(R.id.rvMenu);
        waitUntil("the dishes", () -> row(dishes, "Onion Bhaji") != null);
        assertEquals("£3.75", ((TextView) row(dishes, "Onion Bhaji").findViewById(R.id.tvMenuPrice)).getText().toString()); // £3.50 delivered

        confirm(openDish(menu, "Starters", "Onion Bhaji"), menu, 1);
        TransportActivity checkout = checkout(menu);
        // One bhaji at £3.75 gives a subtotal of £3.75.
        assertEquals("£3.75", ((TextView) checkout.findViewById(R.id.tvSubtotal)).getText().toString());
        checkout.findViewById(R.id.llPlaceOrder).performClick();
        // Placing the order finishes the checkout activity, which is the condition this wait polls
        // for.
        waitUntil("the order placed", checkout::isFinishing);
        JsonObject item = server.store().eposOrders().get(0).getAsJsonArray("order_items").get(0).getAsJsonObject();
        // The EPOS line carries the dine-in price, compared as a double within 0.001.
        assertEquals(3.75, item.get("price").getAsDouble(), 0.001);
    }

    /** Types the code into the scanner's code field and submits it. */
    private static void typeCode(DineinScanActivity scanner, String code) {
        ((EditText) scanner.findViewById(R.id.etCode)).setText(code);
        scanner.findViewById(R.id.btnCodeSubmit).performClick();
    }

    private static String toastAfter(Runnable action) {
        // The toast record is reset first, so a toast left by an earlier step cannot end the wait.
        ShadowToast.reset();
        action.run();
        waitUntil("a message", () -> ShadowToast.getTextOfLatestToast() != null);
        // The latest toast's text, which after the reset can only come from the action.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void codesOfAnotherRestaurantOrAnOccupiedTableAreRefused() throws Exception {
        DineinScanActivity scanner = openScanner();
        // A code for another restaurant, a code no restaurant has, and a code naming the occupied
        // table 2 each give their own message.
        assertEquals("It seems the QR code you are scanning is not for Alrovik. Please try again with correct QR code.",
                toastAfter(() -> typeCode(scanner, "SPICEGARDEN-2")));
        assertEquals("This QR code does not belong to a restaurant", toastAfter(() -> typeCode(scanner, "NOT-A-CODE")));
        assertEquals("Sorry!! It seems selected table is not vacant", toastAfter(() -> typeCode(scanner, "CURRYLOUNGE-1,2")));
        // None of the three gets past the scan: the after-scan panel stays hidden and no activity
        // is started.
        assertEquals(View.GONE, scanner.findViewById(R.id.llAfterScan).getVisibility());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // the refused table is not kept: the restaurant's code alone lists the vacant tables
        typeCode(scanner, "CURRYLOUNGE-1");
        waitUntil("the table list", () -> scanner.getSupportFragmentManager().findFragmentByTag("table_list") != null);
    }

    @Test
    public void codeNamingAVacantTableGoesStraightToThatTable() throws Exception {
        DineinScanActivity scanner = openScanner();
        // A code with a table part skips the table list and shows that table straight away.
        scan(scanner, "CURRYLOUNGE-1,1");
        TextView table = scanner.findViewById(R.id.tvTableNumber);
        waitUntil("the table shown", () -> "1".contentEquals(table.getText()));
        // Confirm is pressed only after the dine-in user is in preferences, which is stored along
        // with the till's settings.
        waitUntil("the till's settings and staff stored", () -> app().getMyPreferences().getDineinUser() != null);
        scanner.findViewById(R.id.btnConfirm).performClick();
        TransportActivity menu = next(TransportActivity.class);
        assertEquals("dinein_menu", menu.getIntent().getStringExtra("destination"));
        assertEquals("1", menu.getIntent().getStringExtra("table_id"));
        assertEquals("1", menu.getIntent().getStringExtra("table_number"));
    }

    @Test
    public void dishWithAnAddonAndAnIngredientChangeReachesTheEposOrder() throws Exception {
        TransportActivity menu = toDineInMenu("1");
        DialogFragment sheet = openDish(menu, "Mains", "Chicken Tikka Masala");
        View v = sheet.requireView();
        RecyclerView addons = v.findViewById(R.id.rvProductAddons);
        // Tapping the addon's name opens its sub-addon list, which is looked up again after the
        // tap.
        row(addons, "Spice level").findViewById(R.id.tvAddonName).performClick();
        RecyclerView spice = row(addons, "Spice level").findViewById(R.id.rvSubAddons);
        row(spice, "Hot").findViewById(R.id.cvSubAddon).performClick();
        v.findViewById(R.id.llIngredientsSelect).performClick();
        // In the ingredient list, Onions is marked for removal.
        row(v.findViewById(R.id.rvProductIngredients), "Onions").findViewById(R.id.tvRemove).performClick();
        confirm(sheet, menu, 1);

        // placing the order creates the table's EPOS order and marks the table as taken
        TransportActivity checkout = checkout(menu);
        checkout.findViewById(R.id.llPlaceOrder).performClick();
        waitUntil("the order placed", checkout::isFinishing);
        assertEquals(1, server.store().eposOrders().size());
        JsonObject order = server.store().eposOrders().get(0);
        assertEquals("1", order.get("table_id").getAsString());
        JsonObject item = order.getAsJsonArray("order_items").get(0).getAsJsonObject();
        assertEquals("Chicken Tikka Masala", item.get("product_name").getAsString());
        List<String> addonNames = new ArrayList<>();
        item.getAsJsonArray("order_item_addons").forEach(a -> addonNames.add(a.getAsJsonObject().get("addon_name").getAsString()));
        // The parent addon and its chosen sub-addon are stored as two entries, the parent first.
        assertEquals(List.of("Spice level", "Hot"), addonNames);
        assertEquals(1, item.getAsJsonArray("order_item_ingredients").size()); // only the one changed
        JsonObject onions = item.getAsJsonArray("order_item_ingredients").get(0).getAsJsonObject();
        assertEquals("Onions", onions.get("ingredient_name").getAsString());
        assertTrue(onions.get("without").getAsBoolean());
        assertEquals("3", eposTable("1").get("table_status_id").getAsString());

        // back on the menu (the checkout's result handed over as the system would), a further dish is sent
        // to the same EPOS order when the menu's 20 s timer runs out
        shadowOf(menu).receiveResult(checkout.getIntent(), shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        // The placed order's one line is loaded back into the basket.
        waitUntil("the order's items back in the basket", () -> basket().size() == 1);
        confirm(openDish(menu, "Rice & Breads", "Garlic Naan"), menu, 2);
        // Advancing the main looper 21 seconds takes it one second past the menu's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitUntil("the EPOS order updated", () -> server.store().eposOrders().get(0).getAsJsonArray("order_items").size() == 2);
        // The naan is added to the existing order, and no second order is created.
        assertEquals(1, server.store().eposOrders().size());
    }

    @Test
    public void payingCashClosesTheOrderAndFreesTheTable() throws Exception {
        TransportActivity menu = toDineInMenu("3");
        confirm(openDish(menu, "Mains", "Lamb Rogan Josh"), menu, 1);
        TransportActivity checkout = checkout(menu);
        // 10% service charge and the 10% dine-in discount from the EPOS settings
        assertEquals("£11.50", ((TextView) checkout.findViewById(R.id.tvSubtotal)).getText().toString());
        assertEquals("£1.15", ((TextView) checkout.findViewById(R.id.tvServiceFee)).getText().toString());
        assertEquals("-£1.15", ((TextView) checkout.findViewById(R.id.tvDiscount)).getText().toString());

        payWith(checkout, "Pay at restaurant");

        // Paying cash closes the order at once; the wait polls the store's table until its status
        // returns to 1.
        waitUntil("the table freed", () -> "1".equals(eposTable("3").get("table_status_id").getAsString()));
        JsonObject order = server.store().eposOrders().get(0);
        // Status 5, with total_paid equal to total, shows the order completed and paid in full.
        assertEquals("5", order.get("order_status_id").getAsString());
        JsonObject payment = order.getAsJsonArray("order_payments").get(0).getAsJsonObject();
        assertEquals("Cash", payment.get("payment_method_name").getAsString());
        assertEquals(order.get("total").getAsDouble(), order.get("total_paid").getAsDouble(), 0.001);
        // The dialog's animation ending is what leaves for MainActivity, so next succeeds only
        // after the animation has been made visible.
        orderPlacedAnimationEnds();
        next(MainActivity.class);
    }

    /** Pay Order and the payment method chosen from the sheet: the checkout's fragment. */
    private static Fragment payWith(TransportActivity checkout, String method) {
        // The methods sheet is a child of the payment fragment in flContainer and is found by its
        // tag.
        checkout.findViewById(R.id.tvPayOrder).performClick();
        Fragment pay = fragmentIn(checkout, R.id.flContainer);
        waitUntil("the payment methods", () -> pay.getChildFragmentManager().findFragmentByTag("select_payment_method") != null);
        DialogFragment methods = (DialogFragment) pay.getChildFragmentManager().findFragmentByTag("select_payment_method");
        RecyclerView rv = methods.requireView().findViewById(R.id.rvPaymentMethods);
        waitUntil(method, () -> row(rv, method) != null);
        row(rv, method).performClick();
        // The fragment is returned so a caller can deliver results to it, as the card test does.
        return pay;
    }

    @Test
    public void aVoucherIsTakenOffWhatIsPaidAndReachesTheTillWithTheRest() throws Exception {
        TransportActivity menu = toDineInMenu("3");
        confirm(openDish(menu, "Mains", "Lamb Rogan Josh"), menu, 1);
        confirm(openDish(menu, "Mains", "Vegetable Korma"), menu, 2);
        TransportActivity checkout = checkout(menu);
        // £20.00 with the 10% service charge and the 10% dine-in discount; the till's DINE5 voucher takes £5 off
        ((EditText) checkout.findViewById(R.id.etPromocode)).setText("DINE5");
        TextView apply = checkout.findViewById(R.id.btnPromoApply);
        apply.performClick();
        waitUntil("the voucher applied", () -> "Remove".contentEquals(apply.getText()));
        // £11.50 plus £8.50 is £20.00; the £2.00 service charge and -£2.00 discount cancel, and
        // the £5 voucher leaves £15.00.
        assertEquals("Total: £15.00", ((TextView) checkout.findViewById(R.id.tvOrderTotal)).getText().toString());

        // The same steps as payWith, written inline.
        checkout.findViewById(R.id.tvPayOrder).performClick();
        Fragment pay = fragmentIn(checkout, R.id.flContainer);
        waitUntil("the payment methods", () -> pay.getChildFragmentManager().findFragmentByTag("select_payment_method") != null);
        DialogFragment methods = (DialogFragment) pay.getChildFragmentManager().findFragmentByTag("select_payment_method");
        RecyclerView rv = methods.requireView().findViewById(R.id.rvPaymentMethods);
        waitUntil("Pay at restaurant", () -> row(rv, "Pay at restaurant") != null);
        row(rv, "Pay at restaurant").performClick();

        waitUntil("the table freed", () -> "1".equals(eposTable("3").get("table_status_id").getAsString()));
        // the till has the voucher's £5 and £15 in cash against the £20 order, which is then completed
        JsonObject order = server.store().eposOrders().get(0);
        // Both payments are awaited before they are read.
        waitUntil("both payments", () -> order.getAsJsonArray("order_payments").size() == 2);
        List<String> payments = new ArrayList<>();
        order.getAsJsonArray("order_payments").forEach(p -> payments.add(p.getAsJsonObject().get("payment_method_name").getAsString()
                + " " + p.getAsJsonObject().get("amount").getAsString()));
        // The payments are sorted so the comparison does not depend on the order the till stores
        // them in; Cash sorts before Voucher.
        assertEquals(List.of("Cash 15.00", "Voucher 5.00"), payments.stream().sorted().toList());
        assertEquals("5", order.get("order_status_id").getAsString());
    }

    @Test
    public void aVoucherOnAPlacedOrderLeavesTheRestToPay() throws Exception {
        TransportActivity menu = toDineInMenu("3");
        confirm(openDish(menu, "Mains", "Lamb Rogan Josh"), menu, 1);
        confirm(openDish(menu, "Mains", "Vegetable Korma"), menu, 2);
        // This first checkout only places the order, without paying for it.
        TransportActivity placed = checkout(menu);
        placed.findViewById(R.id.llPlaceOrder).performClick();
        waitUntil("the order placed", placed::isFinishing);
        // As in the addon test, the result is handed back so that the menu reloads the order's two
        // items.
        shadowOf(menu).receiveResult(placed.getIntent(), shadowOf(placed).getResultCode(), shadowOf(placed).getResultIntent());
        waitUntil("the order's items back in the basket", () -> basket().size() == 2);

        // the voucher is paid at the till at once; the table stays taken until the rest is paid
        TransportActivity checkout = checkout(menu);
        ((EditText) checkout.findViewById(R.id.etPromocode)).setText("DINE5");
        checkout.findViewById(R.id.btnPromoApply).performClick();
        JsonObject order = server.store().eposOrders().get(0);
        // On a placed order, applying the voucher records its payment at the till at once, before
        // any payment method is chosen.
        waitUntil("the voucher paid", () -> order.getAsJsonArray("order_payments").size() == 1);
        // A two-second wall-clock pause gives any background freeing of the table time to happen
        // before table 3 is checked as still taken (status 3).
        long moment = System.currentTimeMillis() + 2000;
        waitUntil("a moment", () -> System.currentTimeMillis() > moment);
        assertEquals("3", eposTable("3").get("table_status_id").getAsString());
        payWith(checkout, "Pay at restaurant");
        waitUntil("the order completed", () -> "5".equals(order.get("order_status_id").getAsString()));
        // The second payment is the rest: £20.00 less the £5 voucher, which is £15.00.
        assertEquals(15.00, order.getAsJsonArray("order_payments").get(1).getAsJsonObject().get("amount").getAsDouble(), 0.001);
    }

    /** The first seeded offer of the list, made a dine-in offer from £10, and the checkout of a £11.50 dish. */
    private static TransportActivity checkoutUnderADineInOffer(String offers) throws Exception {
        // offers names an array in the store's offers object; its first entry is edited in place
        // before the app loads, so the app sees it as a dine-in offer.
        JsonObject offer = server.store().data().getAsJsonObject("offers").getAsJsonArray(offers).get(0).getAsJsonObject();
        offer.addProperty("dinein_type", true);
        // A threshold of 10 is below the £11.50 dish, so the offer applies at checkout.
        offer.addProperty("purchase_price", 10);
        TransportActivity menu = toDineInMenu("3");
        confirm(openDish(menu, "Mains", "Lamb Rogan Josh"), menu, 1);
        return checkout(menu);
    }

    @Test
    public void aPriceOfferPutsItsFreeDishInTheDineInBasket() throws Exception {
        // the seeded offer of a free Mango Chutney
        TransportActivity checkout = checkoutUnderADineInOffer("price_offers");
        RecyclerView items = checkout.findViewById(R.id.rvCartItems);
        waitUntil("the free Mango Chutney", () -> row(items, "Mango Chutney") != null);
    }

    @Test
    public void theFreeDishesOfAMultiplePriceOfferAreChosenAtTheDineInCheckout() throws Exception {
        // the seeded "choose 2" offer
        TransportActivity checkout = checkoutUnderADineInOffer("multiple_price_offers");
        TextView claim = checkout.findViewById(R.id.tvSelectProducts);
        // The claim text appears once the checkout finds that the offer applies.
        waitUntil("the offer's claim", () -> "Claim free product(s)".contentEquals(claim.getText()));

        checkout.findViewById(R.id.llSelectProducts).performClick();
        idle();
        DialogFragment picker = (DialogFragment) fragmentIn(checkout, R.id.flContainer).getChildFragmentManager()
                .findFragmentByTag("multiple_product_offers");
        RecyclerView offers = picker.requireView().findViewById(R.id.rvOffers);
        offers.measure(0, 0);
        // The picker's list is laid out by hand so that its rows exist for row to find.
        offers.layout(0, 0, 1000, 2000);
        row(offers, "Poppadoms").findViewById(R.id.ivPlus).performClick();
        row(offers, "Onion Bhaji").findViewById(R.id.ivPlus).performClick();
        picker.requireView().findViewById(R.id.btnConfirm).performClick();
        RecyclerView items = checkout.findViewById(R.id.rvCartItems);
        waitUntil("the chosen free dishes", () -> row(items, "Poppadoms") != null && row(items, "Onion Bhaji") != null);
    }

    @Test
    @Config(shadows = StripeServers.class)
    public void payingByCardConfirmsTheIntentWithStripeAndStoresItsPaymentId() throws Exception {
        TransportActivity menu = toDineInMenu("3");
        confirm(openDish(menu, "Mains", "Lamb Rogan Josh"), menu, 1);
        // **** 4242 is the label of the saved card in the methods list.
        Fragment pay = payWith(checkout(menu), "**** 4242");
        // The StripeServers shadow named in @Config records the confirm call, and the wait ends
        // once it has happened.
        waitUntil("the payment confirmed with Stripe", () -> StripeServers.confirmed != null);
        JsonObject intent = server.store().list("payment_intents").get(0);
        // The app confirms the same intent the server created, matched by its client secret.
        assertEquals(intent.get("client_secret").getAsString(), StripeServers.confirmed.getClientSecret());

        // Stripe's answer comes back through onActivityResult to the callback the app gives stripe.onPaymentResult
        pay.onActivityResult(50000, Activity.RESULT_OK, new Intent());
        // 1150 is the amount in pence: the £11.50 dish, with service charge and discount
        // cancelling.
        StripeServers.paymentSucceeds(1150);
        waitUntil("the table freed", () -> "1".equals(eposTable("3").get("table_status_id").getAsString()));
        JsonObject payment = server.store().eposOrders().get(0).getAsJsonArray("order_payments").get(0).getAsJsonObject();
        assertEquals("Credit Card Manual", payment.get("payment_method_name").getAsString());
        // The EPOS payment keeps the payment intent's id as its txn_id.
        assertEquals(intent.get("payment_intent_id").getAsString(), payment.get("txn_id").getAsString());
    }

    /** A call to the stand-in's API as the restaurant's till would make it. */
    private static String till(String method, String path, String form) throws Exception {
        // The business-id header is sent on every till call.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path)).header("business-id", "1");
        // A GET sends no body and ignores form; any other method posts form as URL-encoded data.
        request = "GET".equals(method) ? request.GET() : request.header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form));
        // The body is returned whatever the status code.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** The seeded customer's table order, made and (if paid) paid at the till: its id. */
    private static String tableOrder(String table, boolean paid) throws Exception {
        // Before the order is made, the till fetches the restaurant by its code for customer 1.
        till("GET", "alrovik/restaurants/fetch?qr_code=CURRYLOUNGE-1&customer_id=1", null);
        // One Lamb Rogan Josh (product 22) at £11.50, as URL-encoded JSON.
        String items = URLEncoder.encode("[{\"product_id\":\"22\",\"quantity\":1,\"price\":11.5}]", StandardCharsets.UTF_8);
        String order = till("POST", "epos/orders", "table_id=" + table + "&no_guest=2&customer=" + URLEncoder.encode("{\"id\":\"1\"}", StandardCharsets.UTF_8)
                + "&order_items=" + items);
        // The new order's id, read from the JSON reply.
        String id = JsonParser.parseString(order).getAsJsonObject().get("id").getAsString();
        if (paid) {
            // Payment method 1 for the full £11.50, which the receipt later shows as paid via
            // Cash.
            till("POST", "epos/order-payments", "order_id=" + id + "&payment_method_id=1&amount=11.50");
        }
        return id;
    }

    /** Profile → Dine in History, on the given tab (0 active, 1 completed): its list. */
    private static RecyclerView dineInHistory(MainActivity main, int tab) {
        main.findViewById(R.id.btmProfile).performClick();
        idle();
        RecyclerView profile = fragmentIn(main, R.id.flHome).requireView().findViewById(R.id.rvProfile);
        waitUntil("the profile menu", () -> row(profile, "Dine in History") != null);
        row(profile, "Dine in History").findViewById(R.id.llProfileMenu).performClick();
        TransportActivity history = next(TransportActivity.class);
        ViewPager pager = history.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        idle();
        // The page is fetched from the adapter by its position.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return page.requireView().findViewById(R.id.rvOrders);
    }

    @Test
    public void historyShowsThePaidOrderAsCompletedWithItsReceipt() throws Exception {
        String id = tableOrder("3", true);
        RecyclerView completed = dineInHistory(startSignedIn(), 1);
        waitUntil("the completed order", () -> row(completed, "Order #" + id) != null);
        List<String> shown = texts(row(completed, "Order #" + id));
        assertTrue(shown.toString(), shown.containsAll(List.of("Order Completed", "Table No 3, Total Guests 2", "Total: £11.50")));

        row(completed, "Order #" + id).findViewById(R.id.tvAddReview).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(texts(rate.getWindow().getDecorView()).contains("How was your meal from The Curry Lounge? \nLeave a review here."));
        ((SimpleRatingBar) rate.findViewById(R.id.rating)).setRating(5);
        rate.findViewById(R.id.tvConfirm).performClick();
        // The store starts with two reviews, so a count of three means this one was added, at
        // index 2.
        waitUntil("the review", () -> server.store().list("reviews").size() == 3);
        assertEquals(id, server.store().list("reviews").get(2).get("order_id").getAsString());
        assertEquals("1", server.store().list("reviews").get(2).get("order_type").getAsString());

        row(completed, "Order #" + id).findViewById(R.id.tvViewReceipt).performClick();
        TransportActivity receipt = next(TransportActivity.class);
        assertEquals("dineinOrderView", receipt.getIntent().getStringExtra("destination"));
        waitUntil("the receipt", () -> texts(receipt).contains("Lamb Rogan Josh"));
        assertTrue(texts(receipt).containsAll(List.of("Order #" + id, "Table: 3", "Total: £11.50", "£11.50 paid via Cash", "Order Completed")));
    }

    @Test
    public void anOpenOrderIsReopenedIntoTheDineInMenuWithItsItems() throws Exception {
        // a customer who has scanned the restaurant's code in the app, and whose table order the till holds
        DineinScanActivity scanner = openScanner();
        // The restaurant is scanned in the app first, before the till makes the order.
        scan(scanner, "CURRYLOUNGE-1");
        waitUntil("the table list", () -> scanner.getSupportFragmentManager().findFragmentByTag("table_list") != null);
        String id = tableOrder("3", false);
        RecyclerView active = dineInHistory(mainActivity, 0);
        waitUntil("the open order", () -> row(active, "Order #" + id) != null);
        // An unpaid till order shows on the active tab as Order Taken.
        assertTrue(texts(row(active, "Order #" + id)).contains("Order Taken"));
        row(active, "Order #" + id).findViewById(R.id.tvReOrder).performClick();
        TransportActivity menu = next(TransportActivity.class);
        assertEquals("dinein_menu", menu.getIntent().getStringExtra("destination"));
        waitUntil("the order's items in the basket", () -> basket().size() == 1);
        // Product 22, as set up by tableOrder, is listed as Lamb Rogan Josh.
        assertEquals("Lamb Rogan Josh", basket().get(0).menu_name);
        waitUntil("the basket bar", () -> menu.findViewById(R.id.llCheckout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void reopeningAnOrderOverADeliveryBasketEmptiesItAndGivesEachItemItsOwnAddons() throws Exception {
        DineinScanActivity scanner = openScanner();
        scan(scanner, "CURRYLOUNGE-1");
        waitUntil("the table list", () -> scanner.getSupportFragmentManager().findFragmentByTag("table_list") != null);
        // a delivery basket line, as the menu leaves it
        CartItem korma = new CartItem();
        korma.menu_id = 203;
        korma.menu_name = "Vegetable Korma";
        korma.res_id = 1;
        korma.quantity = 1;
        korma.Menu_price = korma.Total = 8.5f;
        // The delivery line is written to Room's delivery cart off the main thread, and join waits
        // for the write.
        CompletableFuture.runAsync(() -> app().getAppDatabase().cartDao().insertAll(korma)).join();
        // the till's order: a Chicken Tikka Masala with extra chicken (£2) and a plain Lamb Rogan Josh
        till("GET", "alrovik/restaurants/fetch?qr_code=CURRYLOUNGE-1&customer_id=1", null);
        // Product 21 with addon 111 once, at 9.95, and product 22 with no addon, at 11.5.
        String items = URLEncoder.encode("[{\"product_id\":\"21\",\"quantity\":1,\"price\":9.95,\"order_item_addons\":[{\"addon_id\":\"111\",\"quantity\":1}]},"
                + "{\"product_id\":\"22\",\"quantity\":1,\"price\":11.5}]", StandardCharsets.UTF_8);
        String id = JsonParser.parseString(till("POST", "epos/orders", "table_id=3&no_guest=2&customer=" + URLEncoder.encode("{\"id\":\"1\"}", StandardCharsets.UTF_8)
                + "&order_items=" + items)).getAsJsonObject().get("id").getAsString();

        RecyclerView active = dineInHistory(mainActivity, 0);
        waitUntil("the open order", () -> row(active, "Order #" + id) != null);
        row(active, "Order #" + id).findViewById(R.id.tvReOrder).performClick();
        // Reopening an order over a non-empty delivery cart asks first, and the dialog's text is
        // polled for.
        waitUntil("the warning", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Start new basket?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        next(TransportActivity.class);
        waitUntil("the order's items in the basket", () -> basket().size() == 2);
        assertTrue("the delivery basket is emptied", CompletableFuture.supplyAsync(() -> app().getAppDatabase().cartDao().getAll()).join().isEmpty());
        for (DineinCartItem line : basket()) {
            // 9.95 plus the £2 addon gives 11.95 for the curry, while the lamb keeps 11.5, so each
            // line holds only its own addon; the line's name is the failure message.
            assertEquals(line.menu_name, line.menu_name.equals("Chicken Tikka Masala") ? 11.95f : 11.5f, line.Total, 0.001f);
        }
    }
}
