/*
 * Runs the app's checkout screens under Robolectric and checks both what the app posts to the
 * harness server's store and what the following screens show. The tests cover cash, wallet, saved
 * card, PayPal, vouchers, reorder, rating and the order history tabs. The private steps chain in a
 * fixed order: checkout() writes a £14.45 basket into the Room cart and opens the Cart tab,
 * toPayment() goes through the address dialog to the payment screen, choose() picks a method,
 * newOrder() waits for the posted order, and orderPlaced() moves past the confirmation animation
 * to TrackOrder. The server store is shared state: it already holds one order and two reviews, so
 * each test finds its new record by index. Cart reads and writes run on a joined worker thread.
 */
package com.alrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.activity.WebViewActivity;
import com.alrovik.fragment.CartCheckoutFragment;
import com.alrovik.fragment.OrderHistoryTabsFragment;
import com.alrovik.fragment.PaymentMethodsFragment;
import com.alrovik.fragment.TrackOrderFragment;
import com.alrovik.models.CartItem;
import com.alrovik.models.Restaurant;
import com.alrovik.notification.NotificationService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

/** Basket and checkout, payment and placing the order, tracking and rating, history and reorder. */
public class CheckoutTest extends AppHarness {

    // ---- the whole path with cash ----

    @Test
    public void cashOrderReachesTheStandInWithItsCartAndTotalsAndShowsOnTrackOrder() throws Exception {
        // The basket is Lamb Rogan Josh at 11.5 plus Pilau Rice at 2.95, one of each, so the
        // subtotal is 14.45.
        MainActivity main = checkout();
        assertEquals("£14.45", text(main, R.id.tvSubtotal));

        Activity payment = toPayment(main);
        choose(payment, "Cash on delivery");
        payment.findViewById(R.id.llPlaceOrder).performClick();
        // The app has posted by now, and the order is read from the server store rather than from
        // the screen.
        JsonObject order = newOrder();
        // With cash the method is posted as "cod" and the status as "NP". Card and PayPal orders
        // below post "P" instead.
        assertEquals("cod", str(order, "payment_method"));
        assertEquals("NP", str(order, "payment_status"));
        assertEquals("delivery", str(order, "order_type"));
        assertEquals("12 Lichfield Street, Wolverhampton", str(order, "address"));
        assertEquals("14.45", str(order, "order_sub_total"));
        // The grand total is the subtotal plus this charge: 14.45 + 1.5 = 15.95.
        assertEquals("1.5", str(order, "delivery_charge"));
        assertEquals("15.95", str(order, "order_grand_total"));
        // There is one cart_view entry per basket line, in insertion order, so index 0 is the
        // first dish added.
        assertEquals(2, order.getAsJsonArray("cart_view").size());
        assertEquals("Lamb Rogan Josh", str(order.getAsJsonArray("cart_view").get(0).getAsJsonObject(), "menu_name"));
        // total_price is CartItem.Total, which addToBasket works out as 1 × (11.5 + 0).
        assertEquals("11.5", str(order.getAsJsonArray("cart_view").get(0).getAsJsonObject(), "total_price"));

        TransportActivity track = orderPlaced();
        assertEquals("trackOrder", track.getIntent().getStringExtra("destination"));
        // TrackOrder is opened for the server's id of the new order, which the intent extra
        // carries.
        assertEquals(str(order, "id"), track.getIntent().getStringExtra("order_id"));
        assertTrue(fragmentIn(track, R.id.flContainer) instanceof TrackOrderFragment);
        // TrackOrder loads the order on its own, so the screen text is awaited rather than read at
        // once.
        waitUntil("the order on TrackOrder", () -> "£14.45".equals(text(track, R.id.tvSubtotal)));
        assertEquals("Cash Payment\nUnpaid", text(track, R.id.tvPaymentMethodName));
        assertEquals("Your order has been placed", text(track, R.id.tvTitle));
        // Placing the order clears the Room cart, so reading it back gives no rows.
        assertEquals("the basket is emptied", 0, cartSize());
    }

    // ---- a long basket, on a phone whose screen leaves room under the address for only part of it ----

    @Test
    @Config(qualifiers = "h780dp")
    public void basketListShowsARowForEachLineOfALongBasket() {
        MainActivity main = startSignedIn();
        for (int i = 1; i <= 8; i++) {
            // Eight dishes at 1.5 each, with distinct menu and variant ids, give a subtotal of
            // 12.00.
            addToBasket(900 + i, 9000 + i, "Dish " + i, 1.5f, 1);
        }
        main.findViewById(R.id.btmCart).performClick();
        waitUntil("the basket", () -> "£12.00".equals(text(main, R.id.tvSubtotal)));
        for (CartItem item : cartItems()) {
            // texts() gathers the text under the list. Each cart line's name must appear in it.
            assertTrue("a row for " + item.menu_name, texts(main.findViewById(R.id.rvCartItems)).contains(item.menu_name));
        }
    }

    // ---- the wallet, split when the balance is short ----

    @Test
    public void walletShortOfTheTotalSplitsWithTheOtherMethod() throws Exception {
        // The balance is set directly on the first stored user before the payment screen loads it,
        // and 10.0 is less than the 15.95 total.
        server.store().users().get(0).addProperty("wallet_amount", 10.0);
        Activity payment = toPayment(checkout());
        choose(payment, "Credit");
        payment.findViewById(R.id.llPlaceOrder).performClick();
        // On a short wallet the app shows the split panel rather than posting an order.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.llWalletSplit).getVisibility());
        // The remainder is 15.95 − 10.00 = 5.95.
        assertEquals("To pay remaining £5.95, Please select another payment method", text(payment, R.id.tvWalletSplitInfo));
        // Only the order already in the store is present, so nothing was posted yet.
        assertEquals("no order before the rest is paid", 1, server.store().orders().size());

        // The second method pays the remainder, and placing again now posts the order.
        choose(payment, "Cash on delivery");
        payment.findViewById(R.id.llPlaceOrder).performClick();
        JsonObject order = newOrder();
        assertEquals("Yes", str(order, "payment_wallet"));
        assertEquals("Yes", str(order, "split_payment"));
        assertEquals("No", str(order, "paid_full"));
        // The wallet part is posted with two decimals, and afterwards the user's stored balance is
        // used up to zero.
        assertEquals("10.00", str(order, "wallet_amount"));
        assertEquals(0.0, server.store().users().get(0).get("wallet_amount").getAsDouble(), 0.001);
        // The flow must still reach the order placed dialog and TrackOrder.
        orderPlaced();
    }

    /**
     * A balance of 50.0 covers the 15.95 total, so one tap posts the order with no split panel.
     */
    @Test
    public void walletCoveringTheTotalPaysInFullWithoutSplitting() throws Exception {
        server.store().users().get(0).addProperty("wallet_amount", 50.0);
        Activity payment = toPayment(checkout());
        choose(payment, "Credit");
        payment.findViewById(R.id.llPlaceOrder).performClick();
        JsonObject order = newOrder();
        assertEquals("Yes", str(order, "payment_wallet"));
        assertEquals("No", str(order, "split_payment"));
        assertEquals("Yes", str(order, "paid_full"));
        orderPlaced();
    }

    // ---- a saved card through Stripe ----

    @Test
    @Config(shadows = StripeServers.class)
    public void cardPaymentCreatesTheIntentAndPlacesThePaidOrderAfterStripesAnswer() throws Exception {
        Activity payment = toPayment(checkout());
        // The saved card row is shown by its last four digits.
        choose(payment, "**** 4242");
        payment.findViewById(R.id.llPlaceOrder).performClick();
        waitUntil("the payment confirmed with Stripe", () -> StripeServers.confirmed != null);
        // Before confirming with Stripe, the app asks the server for a payment intent for the full
        // 15.95. That intent carries the saved card's method id and the customer id.
        assertEquals(1, server.store().list("payment_intents").size());
        JsonObject intent = server.store().list("payment_intents").get(0);
        assertEquals("15.95", str(intent, "amount"));
        assertEquals("pm_standin_visa", str(intent, "stripe_token_id"));
        assertEquals("cus_standin_1", str(intent, "stripe_customer_id"));
        assertEquals("pm_standin_visa", StripeServers.confirmed.getPaymentMethodId());
        // The app confirms with Stripe using the client secret from the server's intent.
        assertEquals(str(intent, "client_secret"), StripeServers.confirmed.getClientSecret());
        // The order waits for Stripe's result, so the store still holds only the order it started
        // with.
        assertEquals("no order before Stripe answers", 1, server.store().orders().size());

        // Stripe's servers can't be reached: its answer comes back through onActivityResult to the callback
        // the app gives stripe.onPaymentResult
        PaymentMethodsFragment fragment = (PaymentMethodsFragment) fragmentIn(payment, R.id.flContainer);
        // The request code and empty intent are passed to the fragment, which hands them on to the
        // Stripe result callback.
        fragment.onActivityResult(50000, Activity.RESULT_OK, new Intent());
        // 1595 is the 15.95 total in minor units.
        StripeServers.paymentSucceeds(1595);
        JsonObject order = newOrder();
        assertEquals("Stripe", str(order, "payment_method"));
        assertEquals("P", str(order, "payment_status"));
        // The order records the saved card's id, and its transaction id is the intent id from the
        // server.
        assertEquals("1", str(order, "card_id"));
        assertEquals(str(intent, "payment_intent_id"), str(order, "transaction_id"));
        assertEquals("trackOrder", orderPlaced().getIntent().getStringExtra("destination"));
    }

    // ---- PayPal through the web page ----

    @Test
    public void payPalSuccessPageGivesTheTransactionAndPlacesTheOrder() {
        Activity payment = toPayment(checkout());
        choose(payment, "PayPal");
        payment.findViewById(R.id.llPlaceOrder).performClick();
        // The PayPal choice opens the web page activity with the grand total as an extra.
        WebViewActivity page = next(WebViewActivity.class);
        assertEquals("15.95", page.getIntent().getStringExtra("amount"));

        // the PayPal pages can't be reached: the page's listener gets the success address as the page would load it
        page.onPageStarted("https://www.meals-host.example/checkouts/success/PAYID-STANDIN1", null);
        // On a success address the page finishes with a result, taking the payment id from the
        // last path segment.
        assertTrue(page.isFinishing());
        // Robolectric does not send a finished activity's result back on its own, so the page's
        // result code and intent are given to the payment activity by hand.
        shadowOf(payment).receiveResult(shadowOf(payment).getNextStartedActivityForResult().intent,
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        JsonObject order = newOrder();
        assertEquals("paypal", str(order, "payment_method"));
        // The transaction id is the payment id from the success address.
        assertEquals("PAYID-STANDIN1", str(order, "transaction_id"));
        assertEquals("P", str(order, "payment_status"));
    }

    // ---- vouchers ----

    @Test
    public void voucherIsAppliedAndAnUnknownCodeShowsTheServersMessage() {
        MainActivity main = checkout();
        ((EditText) main.findViewById(R.id.etPromocode)).setText("NOSUCHCODE");
        main.findViewById(R.id.btnPromoApply).performClick();
        // The server's refusal message is shown in the toast view, and the button is left as
        // Apply.
        waitUntil("the refusal", () -> "Invalid voucher code".equals(text(main, R.id.tvToastMessage)));
        assertEquals("Apply", text(main, R.id.btnPromoApply));

        ((EditText) main.findViewById(R.id.etPromocode)).setText("WELCOME10");
        main.findViewById(R.id.btnPromoApply).performClick();
        // WELCOME10 takes 10% of 14.45, which is 1.445, so either rounding is accepted.
        waitUntil("the voucher discount", () -> "-£1.45".equals(text(main, R.id.tvDiscount)) || "-£1.44".equals(text(main, R.id.tvDiscount)));
        assertEquals("Remove", text(main, R.id.btnPromoApply));
        // Once the voucher is applied, the code moves to the field's hint and the button turns
        // into Remove.
        assertEquals("WELCOME10", ((EditText) main.findViewById(R.id.etPromocode)).getHint().toString());
    }

    // ---- reorder ----

    @Test
    public void reorderFromHistoryAsksToStartANewBasketAndFillsIt() {
        MainActivity main = startSignedIn();
        // A line already in the basket makes the reorder ask before it replaces the basket.
        addToBasket(203, 2031, "Vegetable Korma", 8.5f, 1);
        TransportActivity history = orderHistory(main);
        RecyclerView previous = previousOrders(history);
        row(previous, "Order #AL1000").findViewById(R.id.tvReOrder).performClick();
        // The warning dialog is found by its text, as the latest dialog Robolectric has recorded.
        waitUntil("the warning", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Start new basket?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();

        // Confirming reopens MainActivity.
        MainActivity reopened = next(MainActivity.class);
        // The basket ends up with the three lines of order AL1000, and the Korma line is gone.
        waitUntil("the reordered basket", () -> cartSize() == 3);
        CartItem tikka = cartItems().stream().filter(i -> i.menu_name.equals("Chicken Tikka Masala")).findFirst().orElse(null);
        assertNotNull("the order's lines, the old basket gone", tikka);
        // The Tikka line comes from the old order, with its menu id 201 and line total 9.95.
        assertEquals(9.95f, tikka.Total, 0.001f);
        assertEquals(201, tikka.menu_id);
        assertTrue(cartItems().stream().noneMatch(i -> i.menu_name.equals("Vegetable Korma")));
        assertNotNull(reopened);
    }

    // ---- rating ----

    @Test
    public void ratingADeliveredOrderStoresTheReview() {
        TransportActivity history = orderHistory(startSignedIn());
        RecyclerView previous = previousOrders(history);
        // The Add review link on the row of the delivered order opens the rating dialog.
        row(previous, "Order #AL1000").findViewById(R.id.tvAddReview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SimpleRatingBar) dialog.findViewById(R.id.rating)).setRating(4);
        ((EditText) dialog.findViewById(R.id.et_Reviewtext)).setText("Hot and on time");
        dialog.findViewById(R.id.tvConfirm).performClick();

        // The store already holds two reviews, so the new one is the third, at index 2.
        waitUntil("the review", () -> server.store().list("reviews").size() == 3);
        JsonObject review = server.store().list("reviews").get(2);
        // The posted values are read back as strings: the order id, the rating of 4, the text, and
        // the id of the signed-in customer.
        assertEquals("1000", str(review, "order_id"));
        assertEquals("4", str(review, "rating"));
        assertEquals("Hot and on time", str(review, "message"));
        assertEquals("1", str(review, "customer_id"));
    }

    /**
     * The order's status is changed in the store first, and a push then tells the open screens to
     * reload. Each tab must drop the row when the order leaves it, not just add it to the other
     * tab.
     */
    @Test
    public void anOrderMovingBetweenTabsLeavesNoRowInTheTabItLeft() {
        TransportActivity history = orderHistory(startSignedIn());
        RecyclerView previous = previousOrders(history);
        androidx.viewpager.widget.ViewPager pager = history.findViewById(R.id.viewPager);
        // Page 0 of the pager is the upcoming tab and page 1 is the previous tab. previousOrders
        // has already opened page 1, so both pages exist.
        RecyclerView upcoming = pager.getChildAt(0).findViewById(R.id.rvOrders);
        JsonObject order = server.store().orders().get(0);

        order.addProperty("status", "Accepted");
        push("Accepted");
        waitUntil("the order under upcoming", () -> rowOrNull(upcoming, "Order #AL1000") != null);
        // The previous tab must show its empty view and hold no rows at all, not just lose the
        // matching row.
        waitUntil("previous to empty", () -> pager.getChildAt(1).findViewById(R.id.llNoData).getVisibility() == View.VISIBLE && previous.getChildCount() == 0);

        order.addProperty("status", "Delivered");
        push("Delivered");
        waitUntil("the order under previous", () -> rowOrNull(previous, "Order #AL1000") != null);
        waitUntil("upcoming to empty", () -> upcoming.getChildCount() == 0);
    }

    /** FCM delivers an order update: open screens refresh. */
    private static void push(String status) {
        // The service is built and created by Robolectric, and the message is handed straight to
        // onMessageReceived. Its data carries order 1000 and the new status, as a real push would.
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app")
                .addData("title", "Order update").addData("order_id", "1000").addData("order_status", status).build());
    }

    // ---- steps ----

    /** Signed in, a basket of Lamb Rogan Josh and Pilau Rice (£14.45, under every offer), the Cart tab open and loaded. */
    private static MainActivity checkout() {
        // Each dish goes in at quantity 1, and both belong to restaurant 1.
        MainActivity main = startSignedIn();
        addToBasket(202, 2021, "Lamb Rogan Josh", 11.5f, 1);
        addToBasket(301, 3011, "Pilau Rice", 2.95f, 1);
        main.findViewById(R.id.btmCart).performClick();
        // After switching tabs the pending main-thread work is run, so the fragment is in place
        // before its type is checked.
        idle();
        assertTrue(fragmentIn(main, R.id.flHome) instanceof CartCheckoutFragment);
        // Waiting only for the list is not enough. The totals and a delivery date must also be
        // filled before Place order is pressed.
        waitUntil("the checkout", () -> main.findViewById(R.id.llData).getVisibility() == View.VISIBLE
                && "£14.45".equals(text(main, R.id.tvTotal)) && text(main, R.id.tvDeliveryDate).length() > 0);
        return main;
    }

    /** Place order → the delivery address dialog → the saved Home address → the payment screen. */
    private static Activity toPayment(MainActivity main) {
        main.findViewById(R.id.llPlaceOrder).performClick();
        CartCheckoutFragment cart = (CartCheckoutFragment) fragmentIn(main, R.id.flHome);
        // The address picker is a child DialogFragment of the cart fragment, found by its "dialog"
        // tag.
        waitUntil("the address dialog", () -> cart.getChildFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) cart.getChildFragmentManager().findFragmentByTag("dialog");
        RecyclerView addresses = dialog.getDialog().findViewById(R.id.rvAddress);
        waitUntil("the address book", () -> addresses.getChildCount() > 0);
        // Picking the saved Home address opens the payment screen in a new TransportActivity.
        row(addresses, "Home").findViewById(R.id.cvAddress).performClick();
        TransportActivity payment = next(TransportActivity.class);
        assertEquals("payment_method", payment.getIntent().getStringExtra("destination"));
        assertTrue(fragmentIn(payment, R.id.flContainer) instanceof PaymentMethodsFragment);
        // The methods load later, so the screen is ready once the cash row is shown.
        waitUntil("the payment methods", () -> rowOrNull(payment.findViewById(R.id.rvPaymentMethods), "Cash on delivery") != null);
        return payment;
    }

    private static void choose(Activity payment, String method) {
        // Methods are matched by the text on their row, such as "PayPal" or "**** 4242".
        row(payment.findViewById(R.id.rvPaymentMethods), method).performClick();
        idle();
    }

    /** The order the app posted, beyond the seeded one. */
    private static JsonObject newOrder() {
        // The order the app posts is the second one in the store.
        waitUntil("the order at the stand-in", () -> server.store().orders().size() == 2);
        return server.store().orders().get(1);
    }

    /**
     * The "order placed" dialog plays its animation and, at its end, opens TrackOrder. Robolectric's windows never
     * report themselves visible, which a Lottie drawable waits for: tell it, as the window would.
     */
    private static TransportActivity orderPlaced() {
        // The dialog must have the animation view, not just be any dialog.
        waitUntil("the order placed dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.animation_view) != null);
        LottieAnimationView animation = ShadowDialog.getLatestDialog().findViewById(R.id.animation_view);
        // The drawable has no animation until its composition has loaded.
        waitUntil("the animation", () -> animation.getComposition() != null);
        // Marking the drawable visible lets it play. When it ends, the app opens TrackOrder.
        animation.getDrawable().setVisible(true, false);
        return next(TransportActivity.class);
    }

    /** Profile → Order History. */
    private static TransportActivity orderHistory(MainActivity main) {
        main.findViewById(R.id.btmProfile).performClick();
        idle();
        Fragment profile = fragmentIn(main, R.id.flHome);
        // The profile list fills later, so it is read only once the Order History row is there.
        waitUntil("the profile menu", () -> rowOrNull(profile.getView().findViewById(R.id.rvProfile), "Order History") != null);
        row(profile.getView().findViewById(R.id.rvProfile), "Order History").findViewById(R.id.llProfileMenu).performClick();
        TransportActivity history = next(TransportActivity.class);
        assertTrue(fragmentIn(history, R.id.flContainer) instanceof OrderHistoryTabsFragment);
        return history;
    }

    private static RecyclerView previousOrders(TransportActivity history) {
        androidx.viewpager.widget.ViewPager pager = history.findViewById(R.id.viewPager);
        // Moving to page 1 makes the pager build the previous orders page. The main thread is then
        // run so the page exists.
        pager.setCurrentItem(1);
        idle();
        waitUntil("the previous orders", () -> {
            View page = pager.getChildAt(1) != null ? pager.getChildAt(1) : null;
            // The page counts as loaded once order AL1000 shows in its list.
            return page != null && rowOrNull(page.findViewById(R.id.rvOrders), "Order #AL1000") != null;
        });
        return pager.getChildAt(1).findViewById(R.id.rvOrders);
    }

    // ---- the basket, as the menu code fills it ----

    /** A line in the Room cart as RestaurantMenuFragment.addItemToCart makes it, and the order restaurant it saves. */
    private static void addToBasket(int menuId, int variantId, String name, float price, int quantity) {
        CartItem item = new CartItem();
        item.quantity = quantity;
        item.Menu_price = price;
        item.menu_id = menuId;
        item.id = variantId;
        item.menu_name = name;
        item.menu_size = "";
        item.res_id = 1;
        item.menu_type = "veg";
        item.Addon_name = "";
        item.Addon_price = 0;
        // With the add-on price at 0, Total is quantity × price, for example 1 × 11.5 = 11.5.
        item.Total = item.quantity * (item.Menu_price + item.Addon_price);
        // The insert runs on a worker thread that is joined before the method continues.
        onWorker(() -> app().getAppDatabase().cartDao().insertAll(item));
        // The restaurant the order goes to is saved along with each line, so the checkout knows
        // which restaurant it is.
        app().getMyPreferences().saveOrderRestaurant(menuRestaurant());
    }

    /** The restaurant as RestaurantMenuFragment holds it: result.restDetails of GET alrovik/restaurants/{id}. */
    private static Restaurant menuRestaurant() {
        try {
            // This is a direct HTTP GET to the harness server, not a call through the app, so the
            // Restaurant is parsed the same way the app parses it.
            HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create(server.baseUrl() + "alrovik/restaurants/1")).build(), HttpResponse.BodyHandlers.ofString());
            String details = new JSONObject(response.body()).getJSONObject("result").getJSONObject("restDetails").toString();
            return new Gson().fromJson(details, Restaurant.class);
        } catch (Exception e) {
            // Any network or parse failure stops the test here instead of saving a null
            // restaurant.
            throw new IllegalStateException(e);
        }
    }

    private static List<CartItem> cartItems() {
        @SuppressWarnings("unchecked")
        List<CartItem>[] items = new List[1];
        // join() in onWorker makes the worker's write visible here before it is read.
        onWorker(() -> items[0] = app().getAppDatabase().cartDao().getAll());
        return items[0];
    }

    private static int cartSize() {
        return cartItems().size();
    }

    /** Room refuses the main thread: runs the step on a worker thread, as the app does. */
    private static void onWorker(Runnable step) {
        // The step runs on its own thread and the caller blocks until it ends, so the steps stay
        // in order.
        Thread t = new Thread(step);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // An interrupted wait stops the test, since the step may not have finished.
            throw new IllegalStateException(e);
        }
    }

    // ---- views ----

    private static String text(Activity activity, int id) {
        // This throws if the id is missing or the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String str(JsonObject o, String key) {
        // Returns null for a missing key or a JSON null. Other values come back as strings, so the
        // number 1.5 reads as "1.5".
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static View row(View list, String text) {
        View row = rowOrNull(list, text);
        // On failure, the message lists the list's text so the missing row can be traced.
        assertNotNull("no row with " + text + " in " + texts(list), row);
        return row;
    }

    private static View rowOrNull(View list, String text) {
        // Views other than a RecyclerView give null. Otherwise a row matches when its texts
        // include the exact string.
        return list instanceof RecyclerView ? rowMatching((RecyclerView) list, texts -> texts.contains(text)) : null;
    }
}
