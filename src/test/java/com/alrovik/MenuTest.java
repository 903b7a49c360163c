/*
 * Checks the delivery menu on the Home and Explore tabs: choosing a category and a dish, picking a
 * variant and addons into the Room cart, syncing that cart to the server, searching, refusing
 * orders when the restaurant is closed, and showing timings and reviews. Screens are driven
 * through the text they show. click() waits for a visible TextView with exactly that text, taps
 * its nearest clickable ancestor, and then idles. menuOf() waits until the Home tab's menu
 * fragment lists its items before any test taps on it. The results are read from the Room cart
 * through cart(), from the static badge on MainActivity, and from the inherited `server` store.
 */
package com.alrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovik.activity.MainActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.RestaurantMenuCategoryAdapter;
import com.alrovik.fragment.InfoTabsFragment;
import com.alrovik.fragment.MenuItemDetailBottomsheetFragment;
import com.alrovik.fragment.RestaurantHomeFragment;
import com.alrovik.fragment.RestaurantInfoFragment;
import com.alrovik.fragment.RestaurantMenuFragment;
import com.alrovik.fragment.RestaurantReviewsFragment;
import com.alrovik.fragment.SearchMenuFragment;
import com.alrovik.models.CartItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MenuTest extends AppHarness {

    @Test
    public void homeTabAddsAnItemWithAVariantAndAnAddonToTheBasket() {
        MainActivity main = startSignedIn();
        RestaurantMenuFragment menu = menuOf(main);
        View screen = menu.getView();
        // The allergy labels and the items share rvMenu, so their presence shows that the menu's
        // first load has been drawn.
        waitUntil("the allergy header", () -> texts(screen.findViewById(R.id.rvMenu)).containsAll(List.of("Halal", "Vegan", "Nuts", "Dairy")));
        assertTrue(texts(screen.findViewById(R.id.rvMenu)).containsAll(List.of("Onion Bhaji", "£3.50"))); // its delivery price (£3.75 dine-in)

        click(screen.findViewById(R.id.rvMenuCategory), "Mains");
        // selectedCategory is a static field of the adapter and must read 2 after Mains is tapped.
        assertEquals(2, RestaurantMenuCategoryAdapter.selectedCategory);
        click(screen.findViewById(R.id.rvMenu), "Chicken Tikka Masala");
        // The detail sheet is shown through the menu fragment's own child manager under the tag
        // "addon", so the activity's manager would not find it.
        MenuItemDetailBottomsheetFragment detail = (MenuItemDetailBottomsheetFragment) menu.getChildFragmentManager().findFragmentByTag("addon");
        assertNotNull("the item's detail opens", detail);
        // The variants load after the sheet opens, so the sheet's view is read only once "Large"
        // appears.
        waitUntil("the item's variants (menu/201)", () -> detail.getView() != null && texts(detail.getView()).contains("Large"));
        View sheet = detail.getView();
        click(sheet, "Large");
        // The addon groups are opened by tapping their headers before their options can be seen
        // and tapped.
        click(sheet, "Spice level (required)");
        click(sheet, "Hot (Free)");
        click(sheet, "Extras (optional)");
        click(sheet, "Extra chicken (£2.0)");
        sheet.findViewById(R.id.llAddToBasket).performClick();

        waitUntil("the item in the Room cart", () -> cart().size() == 1);
        CartItem line = cart().get(0);
        assertEquals("Chicken Tikka Masala", line.menu_name);
        assertEquals("Large", line.menu_size);
        assertTrue(line.Addon_name, line.Addon_name.contains("Hot") && line.Addon_name.contains("Extra chicken"));
        // Worked through: the Large variant at £12.95, plus £2.00 extra chicken, plus a free Hot
        // option, gives a line total of £14.95, which the bar also shows.
        assertEquals(12.95f + 2f, line.Total, 0.001f);
        // tvCartItemsCountBadge is a static view of MainActivity, so it is read without the
        // activity instance.
        waitUntil("the basket badge", () -> MainActivity.tvCartItemsCountBadge.getVisibility() == View.VISIBLE
                && MainActivity.tvCartItemsCountBadge.getText().toString().equals("1"));
        View bar = screen.findViewById(R.id.llMiniSnippet);
        waitUntil("the cart bar", () -> bar.getVisibility() == View.VISIBLE);
        assertEquals("Total: £14.95", ((TextView) screen.findViewById(R.id.tvTotal)).getText().toString());

        // the cart bar syncs the basket (cart/cart-bulk) and opens the checkout
        bar.performClick();
        // The sync is complete once the server holds one cart record containing one line.
        waitUntil("the basket on the server", () -> server.store().list("carts").size() == 1
                && server.store().list("carts").get(0).getAsJsonArray("carts").size() == 1);
        assertEquals("Chicken Tikka Masala", server.store().list("carts").get(0).getAsJsonArray("carts").get(0).getAsJsonObject().get("menu_name").getAsString());
        // The cart bar opens a TransportActivity whose destination extra is "cart".
        assertEquals("cart", next(TransportActivity.class).getIntent().getStringExtra("destination"));
    }

    @Test
    public void searchFindsAnItemByNameAndAddsIt() {
        MainActivity main = startSignedIn();
        View screen = menuOf(main).getView();
        screen.findViewById(R.id.ivSearch).performClick();
        TransportActivity search = next(TransportActivity.class);
        assertTrue(fragmentIn(search, R.id.flContainer) instanceof SearchMenuFragment);

        ((EditText) search.findViewById(R.id.etSearch)).setText("naan");
        View results = search.findViewById(R.id.rvMenu);
        waitUntil("the search results", () -> texts(results).contains("Garlic Naan"));
        // A search for "naan" must leave out the other dishes, not only include the one that
        // matches.
        assertFalse(texts(results).contains("Chicken Tikka Masala"));

        click(results, "Garlic Naan");
        waitUntil("the item in the Room cart", () -> cart().size() == 1);
        assertEquals("Garlic Naan", cart().get(0).menu_name);
        // The toast is matched by its exact text, so that another message does not satisfy the
        // wait.
        waitUntil("the app to confirm", () -> "Item added to your cart".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closedRestaurantRefusesAnOrder() {
        // Setting the status before sign-in means the app loads the restaurant already marked as
        // closed.
        restaurant().addProperty("status", false);
        MainActivity main = startSignedIn();
        RestaurantMenuFragment menu = menuOf(main);

        click(menu.getView().findViewById(R.id.rvMenu), "Garlic Naan");
        DialogFragment closed = (DialogFragment) menu.getChildFragmentManager().findFragmentByTag("restaurant_closed");
        assertNotNull("the closed-restaurant dialog", closed);
        assertTrue(texts(closed.getView()).contains("Unfortunately, The Curry Lounge is currently closed"));
        // No addon sheet appears, so the tap did not start an order.
        assertNull(menu.getChildFragmentManager().findFragmentByTag("addon"));
        // Idling lets any pending work run first, so that a late insert would make the cart
        // non-empty.
        idle();
        assertTrue(cart().isEmpty());
    }

    @Test
    @Config(qualifiers = "h780dp") // a phone with room in the Reviews tab for both reviews
    public void exploreTabShowsTheTimingsAndTheReviews() {
        MainActivity main = startSignedIn();
        // Waiting for the Home menu first means the Explore tab is switched to after the first
        // load has finished.
        menuOf(main);
        main.findViewById(R.id.btmExplore).performClick();
        waitUntil("the Explore tab", () -> fragmentIn(main, R.id.flHome) instanceof InfoTabsFragment);
        Fragment tabs = fragmentIn(main, R.id.flHome);
        // Both pages must have views before they are read, and the pager makes them
        // asynchronously.
        waitUntil("the General and Reviews tabs", () -> pageOf(tabs, RestaurantInfoFragment.class) != null && pageOf(tabs, RestaurantReviewsFragment.class) != null);

        View info = pageOf(tabs, RestaurantInfoFragment.class).getView();
        assertEquals("00:00-23:59", ((TextView) info.findViewById(R.id.tvMondayTime)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.llOpeningTimes).getVisibility());
        click(info, "Call us");
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The space in the stored phone number appears as %20 in the dial URI.
        assertEquals("tel:01902%20000111", dial.getDataString());

        View reviews = pageOf(tabs, RestaurantReviewsFragment.class).getView();
        waitUntil("the stand-in's reviews", () -> texts(reviews).contains("Best curry in Wolverhampton!"));
        assertTrue(texts(reviews).contains("Lovely naan, quick delivery."));
        // The count in the summary follows the number of reviews the server returns, here two.
        assertEquals("Based on 2 reviews from customers", ((TextView) reviews.findViewById(R.id.tvRatingInfo)).getText().toString());
    }

    // ---- helpers ----

    /** The Home tab's menu once its items are shown. */
    private static RestaurantMenuFragment menuOf(MainActivity main) {
        waitUntil("the Home tab", () -> fragmentIn(main, R.id.flHome) instanceof RestaurantHomeFragment);
        Fragment home = fragmentIn(main, R.id.flHome);
        // A one-element array lets the lambda store its result, since the lambda cannot assign a
        // local variable.
        RestaurantMenuFragment[] menu = new RestaurantMenuFragment[1];
        waitUntil("the menu's items", () -> {
            // Each matching fragment overwrites the slot, so when several fragments match, the
            // last one in the manager's list is kept.
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof RestaurantMenuFragment && f.getView() != null && texts(f.getView()).contains("Chicken Tikka Masala")) {
                    menu[0] = (RestaurantMenuFragment) f;
                }
            }
            return menu[0] != null;
        });
        return menu[0];
    }

    /** The page of the tab screen of the given type, once its view is made. */
    private static Fragment pageOf(Fragment tabs, Class<? extends Fragment> type) {
        // Returns the first child of that type whose view exists, or null; callers wait until the
        // result is not null.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** The restaurant in the stand-in's data. */
    private static JsonObject restaurant() {
        return server.store().data().getAsJsonObject("restaurant");
    }

    /** Taps the view showing the text (the nearest parent that takes clicks), then lets the app run. */
    private static void click(View root, String text) {
        waitUntil("\"" + text + "\" on the screen", () -> find(root, text) != null);
        View view = find(root, text);
        // Climbs from the matched text to the first ancestor with a click listener; if none has
        // one, the topmost View parent is tapped, and performClick on it then returns false.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // idle() lets the app react to the tap before the next lookup.
        idle();
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, hides its whole subtree, so text
        // a user cannot see is never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly, so "Hot" would not find "Hot (Free)".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, returning the first match, so with duplicate texts the
            // earliest in the tree wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Room cart, read off the main thread as the app does. */
    private static List<CartItem> cart() {
        List<CartItem> items = new ArrayList<>();
        // The DAO call runs on a separate thread, and the read happens off the main thread as the
        // app does.
        Thread reader = new Thread(() -> items.addAll(app().getAppDatabase().cartDao().getAll()));
        reader.start();
        try {
            // join makes the reader's writes to the list visible to this thread before the list is
            // returned.
            reader.join();
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked, so the helper can be used inside waitUntil
            // lambdas.
            throw new IllegalStateException(e);
        }
        return items;
    }
}
