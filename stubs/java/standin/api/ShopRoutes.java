// Stand-in for the restaurant's backend API, written for running the app and its tests on this machine.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import standin.api.ApiServer.ApiError;

/**
 * The restaurant and ordering: settings, restaurant details and gallery, menu, time slots, offers, vouchers,
 * postcodes, cuisines, orders (delivery/collection and the old Alrovik dine-in path), reviews and table bookings.
 */
final class ShopRoutes {

    /** Order statuses after which an order is "previous" rather than "upcoming". */
    static final Set<String> FINAL = Set.of("delivered", "collected", "completed", "failed", "cancel", "cancelled", "rejected");
    static final Set<String> CANCELLED = Set.of("failed", "cancel", "cancelled", "rejected");
    /** Fields of the app's OrderDetail that are ints / floats (everything else is text). */
    private static final String DETAIL_INTS = "id,driver_id,card_id,restaurant_id,driver_tip,customer_id,charity_amount,dont_bell,dont_cutlery,is_favourite";
    private static final String DETAIL_FLOATS = "tip_amount,cardfee_price,tax_percentage,tax_amount,service_charge,delivery_charge,gratuity,"
            + "cardfee_percentage,driver_charge,offer_percentage,offer_amount,voucher_percentage,voucher_amount,wallet_amount,reward_offer,"
            + "reward_offer_percentage,spent_point,payout_amount,day_offer,order_sub_total,order_grand_total,order_point";
    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter BOOKING_SLOT = DateTimeFormatter.ofPattern("EEE hh:mm a", Locale.ENGLISH);
    private static final String[] OFFER_LISTS = {"offers", "product_offers", "price_offers", "multiple_price_offers",
            "day_offers", "day_product_offers", "day_price_offers", "offer_text"};

    private final Store store;

    ShopRoutes(Store store) {
        this.store = store;
    }

    void register(ApiServer s) {
        s.route("GET", "alrovik/site-settings", r -> store.section("site_settings"));
        s.route("GET", "api/restaurants/{id}", this::gallery);
        s.route("GET", "alrovik/restaurants/{id}", r -> {
            if (!store.isRestaurant(r.var(0))) throw new ApiError(404, "Restaurant not found");
            return restaurantView(store, r.get("postcode"));
        });
        s.route("GET", "alrovik/restaurants/time-slot", this::timeSlots);
        s.route("GET", "alrovik/restaurants/booking-time-slot", this::bookingSlots);
        s.route("GET", "alrovik/restaurants/offer-all", r -> offerAll(store, store.currentUser(r)));
        s.route("GET", "alrovik/checkout-list", this::checkoutList);
        s.route("POST", "alrovik/orders/offer-check", this::offerCheck);
        s.route("POST", "alrovik/vouchers/find/{code}", r -> voucher(r, r.var(0)));
        s.route("GET", "alrovik/categories", this::categories);
        s.route("GET", "alrovik/dinein-categories", this::categories);
        s.route("GET", "alrovik/menu/{id}", r -> menuItem(r.var(0), false));
        s.route("GET", "alrovik/dinein-menu/{id}", r -> menuItem(r.var(0), true));
        s.route("GET", "api/postcodes/find/{postcode}", r -> {
            JsonObject pc = postcode(store, r.var(0));
            if (pc == null) throw new ApiError(400, "Postcode not found, please check and try again");
            return pc;
        });
        s.route("GET", "alrovik/rewards", r -> store.section("rewards"));
        s.route("GET", "alrovik/referrals", r -> store.section("referral"));
        s.route("GET", "alrovik/account-help", r -> store.seedArray("faq"));
        s.route("GET", "alrovik/cuisines", r -> store.seedArray("cuisines"));
        s.route("GET", "alrovik/reviews", this::reviews);
        s.route("POST", "alrovik/reviews", this::addReview);
        for (String kind : new String[]{"orders", "dinein-orders"}) {
            boolean dineIn = kind.startsWith("dinein");
            s.route("GET", "alrovik/" + kind, r -> orders(r, dineIn));
            s.route("POST", "alrovik/" + kind, r -> placeOrder(r, dineIn));
            s.route("GET", "alrovik/" + kind + "/{id}", r -> orderDetail(order(r.var(0))));
            s.route("POST", "alrovik/" + kind + "/{id}", this::updateOrder);
        }
        s.route("GET", "alrovik/bookings", this::bookings);
        s.route("POST", "alrovik/bookings", this::book);
        s.route("GET", "alrovik/bookings/{id}", r -> bookingView(store.need("bookings", r.var(0), "Booking")));
        s.route("POST", "alrovik/bookings/{id}", this::updateBooking);
    }

    // ---- restaurant ----

    /** api/restaurants/{id}: gallery and app version. A 400 (unknown restaurant, or app_disabled_message set) keeps the app on its splash screen. */
    private JsonElement gallery(Req r) {
        JsonObject g = store.section("gallery");
        String blocked = Json.str(g, "app_disabled_message");
        if (!store.isRestaurant(r.var(0))) throw new ApiError(400, "This app is not registered for restaurant " + r.var(0));
        if (blocked != null && !blocked.isEmpty()) throw new ApiError(400, blocked);
        JsonObject out = Json.copy(g);
        out.remove("app_disabled_message");
        return out;
    }

    /** The restaurant as the app's BusinessRestaurant, with live time slots, reviews and offers, plus the legacy result.restDetails. */
    static JsonObject restaurantView(Store store, String postcode) {
        JsonObject r = Json.copy(store.restaurant());
        JsonObject timing = Json.object(r, "restaurant_timing");
        LocalDate today = LocalDate.now();
        r.add("delivery", slots(r, "", today));
        r.add("pickup", slots(timing, "pick_", today));
        boolean deliveryOpen = openNow(r, ""), pickupOpen = openNow(timing, "pick_");
        r.addProperty("currentDeliveryStatus", deliveryOpen ? "Open" : "Closed");
        r.addProperty("currentPickupStatus", pickupOpen ? "Open" : "Closed");
        r.addProperty("currentStatus", deliveryOpen || pickupOpen ? "Open" : "Closed");
        JsonArray reviews = restaurantReviews(store);
        double sum = 0;
        for (JsonElement e : reviews) sum += Json.num(e.getAsJsonObject(), "rating");
        r.add("reviews", reviews);
        r.addProperty("total_reviews", reviews.size());
        r.addProperty("average_rating", reviews.size() == 0 ? 0 : Json.round2(sum / reviews.size()));
        r.add("site_setting", store.section("site_settings"));
        JsonObject offers = offerAll(store, null);
        offers.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        r.add("restaurant_menus", new JsonArray());
        r.add("dinein_restaurant_menus", new JsonArray());
        JsonObject pc = postcode == null || postcode.isBlank() ? null : postcode(store, postcode);
        if (pc != null) {
            double[] quote = deliveryQuote(store, Json.str(pc, "latitude"), Json.str(pc, "longitude"));
            if (quote[1] >= 0) r.addProperty("delivery_charge", Json.money(quote[1]));
        }
        JsonObject legacy = legacyRestaurant(store, r);
        r.add("result", Json.obj("success", 1, "message", "Restaurant details", "restDetails", legacy));
        return r;
    }

    /** The same restaurant as the app's older Restaurant model (RestaurantMenuFragment reads it from result.restDetails); its menu items are MenuItems, one category each. */
    private static JsonObject legacyRestaurant(Store store, JsonObject r) {
        JsonObject l = Json.copy(r);
        for (String k : new String[]{"business", "table", "epos_customer", "site_setting", "restaurant_timing", "delivery", "pickup"}) l.remove(k);
        l.addProperty("status", Json.bool(r, "status") ? "1" : "0");
        l.addProperty("dine_in", Json.bool(r, "dine_in") ? "yes" : "no");
        l.addProperty("gratuity", Json.bool(r, "gratuity") ? "yes" : "no");
        for (String k : new String[]{"driver_tip", "servicecharge_delivery", "servicecharge_picked"}) l.addProperty(k, Json.bool(r, k) ? 1 : 0);
        l.add("delivery_time_slot", r.get("delivery"));
        l.add("pickup_time_slot", r.get("pickup"));
        l.add("restaurant_timings", Json.arr(List.of(Json.object(r, "restaurant_timing"))));
        l.add("offertexts", r.get("offer_text"));
        l.add("productoffer", r.get("product_offers"));
        l.addProperty("finalReview", Json.num(r, "average_rating"));
        l.addProperty("totalRating", (int) Json.num(r, "total_reviews"));
        l.addProperty("isFavourite", false);
        JsonArray payments = new JsonArray();
        for (JsonElement e : Json.array(r, "payment_methods")) {
            JsonObject m = e.getAsJsonObject();
            payments.add(Json.obj("id", Json.id(m, "id"), "payment_id", Json.str(m, "payment_id"), "payment_status", Json.str(m, "payment_status"),
                    "restaurant_id", Json.str(m, "restaurant_id"), "android_status", Json.str(m, "android_status"), "ios_status", Json.str(m, "ios_status"),
                    "dinein_android_status", Json.str(m, "dinein_android_status"), "dinein_ios_status", Json.str(m, "dinein_ios_status"), "payment_method", m));
        }
        l.add("restaurant_payments", payments);
        JsonArray featured = new JsonArray(), details = new JsonArray();
        for (JsonElement c : store.seedArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement m : Json.array(category, "menu")) {
                JsonObject item = menuView(store, m.getAsJsonObject(), category);
                item.add("category", Json.obj("category_id", Json.id(category, "id"), "category_name", Json.str(category, "category_name")));
                items.add(item);
                if ("yes".equalsIgnoreCase(Json.str(item, "featured"))) featured.add(item);
            }
            details.add(Json.obj("category_id", Json.id(category, "id"), "category_name", Json.str(category, "category_name"), "menu", items));
        }
        l.add("restaurant_menus", featured);
        l.add("dinein_restaurant_menus", featured);
        l.add("menusDetails", details);
        return l;
    }

    // ---- time slots ----

    /** time-slot: the delivery and collection slots from the server's today (the app's date parameter is its today). */
    private JsonElement timeSlots(Req r) {
        if (!store.isRestaurant(r.get("restaurant_id"))) throw new ApiError(404, "Restaurant not found");
        JsonObject rest = store.restaurant();
        LocalDate today = LocalDate.now();
        return Json.obj("delivery", slots(rest, "", today), "pickup", slots(Json.object(rest, "restaurant_timing"), "pick_", today));
    }

    /**
     * {today, tomorrow, dayaftertomorrow} from {@code base} (today): comma-separated "hh:mm a" slots every 15 minutes
     * inside the opening hours; today's start at the current quarter hour (so the first one is just past: "ASAP").
     */
    static JsonObject slots(JsonObject timings, String prefix, LocalDate base) {
        JsonObject out = new JsonObject();
        String[] names = {"today", "tomorrow", "dayaftertomorrow"};
        for (int i = 0; i < 3; i++) {
            LocalDate day = base.plusDays(i);
            LocalTime from = i == 0 ? floorToQuarter(LocalTime.now()) : LocalTime.MIN;
            List<String> slots = new ArrayList<>();
            for (LocalTime[] session : sessions(timings, prefix, day)) {
                for (LocalTime t = session[0]; !t.isAfter(session[1]); t = t.plusMinutes(15)) {
                    if (!t.isBefore(from)) slots.add(t.format(SLOT));
                    if (t.isAfter(LocalTime.of(23, 44))) break;
                }
            }
            out.addProperty(names[i], String.join(",", slots));
        }
        return out;
    }

    /** The opening sessions of a day: {prefix}{day}_first/second_opentime/closetime unless {prefix}{day}_status is "close". */
    private static List<LocalTime[]> sessions(JsonObject t, String prefix, LocalDate day) {
        String d = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT);
        List<LocalTime[]> out = new ArrayList<>();
        if ("close".equalsIgnoreCase(Json.str(t, prefix + d + "_status"))) return out;
        for (String part : new String[]{"first", "second"}) {
            LocalTime open = time(Json.str(t, prefix + d + "_" + part + "_opentime"));
            LocalTime close = time(Json.str(t, prefix + d + "_" + part + "_closetime"));
            if (open != null && close != null && open.isBefore(close)) out.add(new LocalTime[]{open, close});
        }
        return out;
    }

    private static boolean openNow(JsonObject t, String prefix) {
        LocalTime now = LocalTime.now();
        for (LocalTime[] s : sessions(t, prefix, LocalDate.now())) if (!now.isBefore(s[0]) && !now.isAfter(s[1])) return true;
        return false;
    }

    private static LocalTime floorToQuarter(LocalTime t) {
        return LocalTime.of(t.getHour(), t.getMinute() / 15 * 15);
    }

    static LocalTime time(String s) {
        if (s == null || s.isBlank()) return null;
        for (String p : new String[]{"H:mm", "HH:mm:ss", "hh:mm a", "h:mm a"}) {
            try {
                return LocalTime.parse(s.trim().toUpperCase(Locale.ROOT), DateTimeFormatter.ofPattern(p, Locale.ENGLISH));
            } catch (DateTimeParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /** A date as yyyy-MM-dd, dd-MM-yyyy or d/M/yyyy; 400 otherwise. */
    static LocalDate date(String s) {
        for (String p : new String[]{"yyyy-M-d", "d-M-yyyy", "d/M/yyyy"}) {
            try {
                return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern(p));
            } catch (DateTimeParseException ignored) {
                // next pattern
            }
        }
        throw new ApiError(400, "Invalid date: " + s);
    }

    /** booking: the bookable times of the date as "EEE hh:mm a" every 30 minutes from booking_start to booking_end. */
    private JsonElement bookingSlots(Req r) {
        JsonObject rest = store.restaurant();
        if (!store.isRestaurant(r.get("restaurant_id"))) throw new ApiError(404, "Restaurant not found");
        if (!"yes".equalsIgnoreCase(Json.str(rest, "restaurant_booktable"))) throw new ApiError(400, "Table booking is not available");
        LocalDate day = date(r.need("date"));
        if (day.isBefore(LocalDate.now())) throw new ApiError(400, "Please choose today or a later date");
        String d = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT);
        List<String> slots = new ArrayList<>();
        LocalTime start = time(Json.str(rest, "booking_start")), end = time(Json.str(rest, "booking_end"));
        if (start != null && end != null && !"close".equalsIgnoreCase(Json.str(rest, d + "_status"))) {
            for (LocalTime t = start; !t.isAfter(end); t = t.plusMinutes(30)) {
                if (LocalDateTime.of(day, t).isAfter(LocalDateTime.now())) slots.add(LocalDateTime.of(day, t).format(BOOKING_SLOT));
                if (t.isAfter(LocalTime.of(23, 0))) break;
            }
        }
        return Json.obj("booking", String.join(",", slots), "date", day.toString());
    }

    // ---- menu ----

    private JsonElement categories(Req r) {
        if (!store.isRestaurant(r.get("restaurant_id"))) return new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement c : store.seedArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement m : Json.array(category, "menu")) items.add(menuView(store, m.getAsJsonObject(), category));
            out.add(Json.obj("id", Json.id(category, "id"), "restaurant_id", Json.id(store.restaurant(), "id"), "parent_id", 0,
                    "menu_name", Json.str(category, "category_name"), "category_name", Json.str(category, "category_name"),
                    "category_seo", Store.lower(Json.str(category, "category_name")).replace(' ', '-'), "description", Json.str(category, "description"),
                    "sortorder", Json.str(category, "sortorder"), "status", true, "delete_status", "N", "menu", items));
        }
        return out;
    }

    /** A menu item as the app's Menu: its variants (with addons) also as menu_details, and as dinein_menu_details unless it has dinein_variants. */
    static JsonObject menuView(Store store, JsonObject item, JsonObject category) {
        JsonObject v = Json.copy(item);
        v.addProperty("restaurant_id", Json.id(store.restaurant(), "id"));
        v.addProperty("category_id", Json.id(category, "id"));
        v.addProperty("category_name", Json.str(category, "category_name"));
        v.add("menu_details", Json.array(item, "variants"));
        v.add("dinein_menu_details", Json.array(item, item.has("dinein_variants") ? "dinein_variants" : "variants"));
        return v;
    }

    /** The menu item with this id and its category, or null. */
    private JsonObject[] findMenu(String id) {
        for (JsonElement c : store.seedArray("categories")) {
            for (JsonElement m : Json.array(c.getAsJsonObject(), "menu")) {
                if (String.valueOf(id).equals(Json.str(m.getAsJsonObject(), "id"))) return new JsonObject[]{m.getAsJsonObject(), c.getAsJsonObject()};
            }
        }
        return null;
    }

    /** The menu item; on the dine-in menu, its dine-in variants as variants where it has them. */
    private JsonElement menuItem(String id, boolean dinein) {
        JsonObject[] found = findMenu(id);
        if (found == null) throw new ApiError(404, "Menu item not found");
        JsonObject v = menuView(store, found[0], found[1]);
        if (dinein && found[0].has("dinein_variants")) v.add("variants", Json.array(found[0], "dinein_variants"));
        return v;
    }

    private JsonElement checkoutList(Req r) {
        String type = Store.lower(r.get("order_type"));
        JsonArray out = new JsonArray();
        if (!store.isRestaurant(r.get("restaurant_id"))) return out;
        for (JsonElement e : Json.array(store.restaurant(), "checkout_list")) {
            String t = Store.lower(Json.str(e.getAsJsonObject(), "order_type"));
            if (type.isEmpty() || t.isEmpty() || t.equals("all") || t.equals(type)) out.add(e);
        }
        return out;
    }

    // ---- offers and vouchers ----

    /** The offers running today (status true, inside offer_from..offer_to), by list, plus restaurant and user vouchers. */
    static JsonObject offerAll(Store store, JsonObject user) {
        JsonObject all = store.section("offers"), out = new JsonObject();
        for (String list : OFFER_LISTS) {
            JsonArray active = new JsonArray();
            for (JsonElement e : Json.array(all, list)) if (running(e.getAsJsonObject())) active.add(e);
            out.add(list, active);
        }
        JsonArray restaurantVouchers = new JsonArray(), userVouchers = new JsonArray();
        for (JsonElement e : store.seedArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (voucherProblem(v, null, null) != null) continue;
            String owner = Json.str(v, "customer_id");
            if (owner == null || owner.isEmpty()) restaurantVouchers.add(voucherView(v));
            else if (user != null && owner.equals(Json.str(user, "id"))) userVouchers.add(voucherView(v));
        }
        out.add("restaurant_vouchers", restaurantVouchers);
        out.add("user_vouchers", userVouchers);
        return out;
    }

    private static boolean running(JsonObject offer) {
        if (offer.has("status") && !Json.bool(offer, "status")) return false;
        LocalDate today = LocalDate.now();
        String from = Json.str(offer, "offer_from"), to = Json.str(offer, "offer_to");
        if (from != null && !from.isBlank() && today.isBefore(date(from))) return false;
        return to == null || to.isBlank() || !today.isAfter(date(to));
    }

    /** Offers run on the days listed in "day" (e.g. "Monday,Friday"); no day means every day. */
    private static boolean today(JsonObject offer) {
        String days = Store.lower(Json.str(offer, "day"));
        String today = LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT);
        return days.isEmpty() || days.contains("all") || days.contains(today);
    }

    private static boolean forType(JsonObject offer, String orderType) {
        String field = orderType.startsWith("deliver") ? "delivery_type" : orderType.startsWith("dine") ? "dinein_type" : "pickup_type";
        return !offer.has(field) || Json.bool(offer, field);
    }

    /**
     * orders/offer-check: which offers the posted order meets. Percentage offers (best one) and day offers give
     * offer_percentage / offer_amount; product and price offers add free items (applied_offers); multiple-price
     * offers let the customer pick (eligible_offers); order_point / rewardPoint / rewardPercentage come from the rewards.
     */
    private JsonElement offerCheck(Req r) {
        JsonArray carts = parseArray(r.get("carts"));
        double subtotal = 0;
        for (JsonElement e : carts) subtotal += Json.num(e.getAsJsonObject(), "total_price");
        if (carts.size() == 0) subtotal = r.number("order_sub_total");
        String type = Store.lower(r.get("order_type"));
        JsonObject user = r.has("customer_id") ? store.user(r.get("customer_id")) : store.currentUser(r);
        boolean firstUser = user != null ? "Y".equals(Json.str(AccountRoutes.view(store, user), "first_user")) : "Y".equalsIgnoreCase(r.get("first_user"));
        JsonObject offers = store.section("offers");

        double bestPercent = 0, bestAmount = 0;
        for (JsonElement e : Json.array(offers, "offers")) {
            JsonObject o = e.getAsJsonObject();
            if (!running(o) || !forType(o, type)) continue;
            double pct = 0;
            if (firstUser && Json.num(o, "free_percentage") > 0 && subtotal >= Json.num(o, "free_price")) pct = Json.num(o, "free_percentage");
            else if (Json.num(o, "normal_percentage") > 0 && subtotal >= Json.num(o, "normal_price")) pct = Json.num(o, "normal_percentage");
            if (subtotal * pct / 100 > bestAmount) {
                bestPercent = pct;
                bestAmount = subtotal * pct / 100;
            }
        }
        for (JsonElement e : Json.array(offers, "day_offers")) {
            JsonObject o = e.getAsJsonObject();
            if (!running(o) || !today(o) || !forType(o, type) || subtotal < Json.num(o, "purchase_price")) continue;
            boolean percent = "percentage".equalsIgnoreCase(Json.str(o, "day_offer_type"));
            double amount = percent ? subtotal * Json.num(o, "offer_amount") / 100 : Json.num(o, "offer_amount");
            if (amount > bestAmount) {
                bestPercent = percent ? Json.num(o, "offer_amount") : 0;
                bestAmount = amount;
            }
        }

        JsonArray applied = new JsonArray();
        for (String list : new String[]{"product_offers", "day_product_offers"}) {
            for (JsonElement e : Json.array(offers, list)) {
                JsonObject o = e.getAsJsonObject();
                if (!running(o) || !today(o) || !forType(o, type)) continue;
                int bought = 0;
                for (JsonElement c : carts) if (Json.str(o, "menu_id").equals(Json.str(c.getAsJsonObject(), "menu_id"))) bought += (int) Json.num(c.getAsJsonObject(), "quantity");
                int times = Json.num(o, "product_qty") > 0 ? bought / (int) Json.num(o, "product_qty") : 0;
                if (times > 0) applied.add(freeItem(Json.str(o, "offer_id"), times * (int) Math.max(1, Json.num(o, "offer_qty"))));
            }
        }
        for (String list : new String[]{"price_offers", "day_price_offers"}) {
            for (JsonElement e : Json.array(offers, list)) {
                JsonObject o = e.getAsJsonObject();
                if (running(o) && today(o) && forType(o, type) && subtotal >= Json.num(o, "purchase_price")) {
                    applied.add(freeItem(Json.str(o, "offer_id"), (int) Math.max(1, Json.num(o, "offer_qty"))));
                }
            }
        }
        JsonArray eligible = new JsonArray();
        for (JsonElement e : Json.array(offers, "multiple_price_offers")) {
            JsonObject o = e.getAsJsonObject();
            if (!running(o) || !forType(o, type) || subtotal < Json.num(o, "purchase_price")) continue;
            for (String name : String.valueOf(Json.str(o, "offer_id")).split(",")) {
                if (!name.isBlank()) eligible.add(Json.obj("name", name.trim(), "menu_name", name.trim(), "quantity", (int) Json.num(o, "offer_qty"), "checked", false));
            }
        }

        JsonObject rewards = store.section("rewards");
        boolean rewardsOn = "yes".equalsIgnoreCase(Json.str(rewards, "reward_option")) && "yes".equalsIgnoreCase(Json.str(store.restaurant(), "reward_option"));
        int points = rewardsOn && subtotal >= Json.num(rewards, "minimum_order") ? (int) Math.floor(subtotal * Json.num(rewards, "reward_point")) : 0;
        double redeem = !rewardsOn || subtotal < Json.num(rewards, "redeem_order") ? 0
                : Json.num(rewards, "value_type") == 1 ? subtotal * Json.num(rewards, "reward_percentage") / 100 : Json.num(rewards, "reward_amount");

        JsonObject out = r.bodyObject().deepCopy();
        out.add("carts", carts);
        out.addProperty("status", "success");
        out.addProperty("order_type", type);
        out.addProperty("restaurant_id", r.has("restaurant_id") ? r.get("restaurant_id") : store.restaurantId());
        out.addProperty("offer_percentage", Json.round2(bestPercent));
        out.addProperty("offer_amount", Json.round2(bestAmount));
        out.add("applied_offers", applied);
        out.add("eligible_offers", eligible);
        out.addProperty("order_point", points);
        out.addProperty("rewardPoint", Json.round2(redeem));
        out.addProperty("rewardPercentage", Json.num(rewards, "reward_percentage"));
        double[] quote = deliveryQuote(store, r.get("destination_latitude"), r.get("destination_longitude"));
        out.addProperty("delivery_charge", quote[1] >= 0 ? Json.money(quote[1]) : "");
        return out;
    }

    /** A free menu item as the app's CartItem. */
    private JsonObject freeItem(String menuId, int quantity) {
        JsonObject[] found = findMenu(menuId);
        String name = found == null ? "Free item" : Json.str(found[0], "menu_name");
        return Json.obj("id", 0, "menu_id", (int) Json.num(menuId), "menu_name", name, "quantity", quantity, "res_id", (int) Json.num(store.restaurantId()),
                "Menu_price", 0, "Total", 0, "Addon_name", "Offer", "Addon_price", 0);
    }

    static JsonArray parseArray(String json) {
        if (json == null || json.isBlank()) return new JsonArray();
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw new ApiError(400, "carts must be a JSON array");
    }

    /** vouchers/find/{code}: the voucher when it runs today for this order type and device; otherwise a message. */
    private JsonElement voucher(Req r, String code) {
        if (!store.isRestaurant(r.get("restaurant_id"))) throw new ApiError(404, "Restaurant not found");
        for (JsonElement e : store.seedArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (!code.trim().equalsIgnoreCase(Json.str(v, "voucher_code"))) continue;
            JsonObject user = store.currentUser(r);
            String owner = Json.str(v, "customer_id");
            if (owner != null && !owner.isEmpty() && (user == null || !owner.equals(Json.str(user, "id")))) break;
            String problem = voucherProblem(v, Store.lower(r.get("order_type")), r.header("device-type"));
            if (problem != null) throw new ApiError(400, problem);
            return voucherView(v);
        }
        throw new ApiError(404, "Invalid voucher code");
    }

    /** Why the voucher can't be used now (null when it can). */
    static String voucherProblem(JsonObject v, String orderType, String device) {
        if (v.has("status") && !Json.bool(v, "status")) return "This voucher is no longer active";
        LocalDate today = LocalDate.now();
        String from = Json.str(v, "voucher_from"), to = Json.str(v, "voucher_to");
        if (to != null && !to.isBlank() && today.isAfter(date(to))) return "This voucher has expired";
        if (from != null && !from.isBlank() && today.isBefore(date(from))) return "This voucher is not valid yet";
        if (!today(v)) return "This voucher can't be used today";
        String allowed = Store.lower(Json.str(v, "device_type"));
        if (device != null && !allowed.isEmpty() && !allowed.equals("all") && !allowed.equals(Store.lower(device))) return "This voucher can't be used on this device";
        if (orderType != null && !orderType.isEmpty() && !forType(v, orderType)) return "This voucher is not valid for " + orderType + " orders";
        return null;
    }

    static JsonObject voucherView(JsonObject v) {
        JsonObject out = Json.typed(v, "id,restaurant_id", "offer_value,minimum_value,multiple_value", "status");
        for (String k : new String[]{"pickup_type", "delivery_type", "dinein_type"}) out.addProperty(k, Json.bool(v, k) ? "1" : "0");
        return out;
    }

    // ---- postcodes and delivery ----

    /** The seeded postcode matching (ignoring case and spaces), or null. */
    static JsonObject postcode(Store store, String code) {
        String wanted = code == null ? "" : code.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
        for (JsonElement e : store.seedArray("postcodes")) {
            if (wanted.equals(String.valueOf(Json.str(e.getAsJsonObject(), "post_code")).replaceAll("\\s+", "").toUpperCase(Locale.ROOT))) return e.getAsJsonObject();
        }
        return null;
    }

    /** {miles from the restaurant, delivery charge}; the charge is that of the first delivery_setting band reaching the distance, -1 beyond them. */
    static double[] deliveryQuote(Store store, String lat, String lng) {
        JsonObject r = store.restaurant();
        double miles = Json.miles(Json.str(r, "sourcelatitude"), Json.str(r, "sourcelongitude"), lat, lng);
        if (miles < 0) return new double[]{-1, -1};
        double charge = -1, reach = Double.MAX_VALUE;
        for (JsonElement e : Json.array(r, "delivery_setting")) {
            double band = Json.num(e.getAsJsonObject(), "delivery_miles");
            if (miles <= band && band < reach) {
                reach = band;
                charge = Json.num(e.getAsJsonObject(), "delivery_charge");
            }
        }
        return new double[]{miles, charge};
    }

    // ---- orders ----

    private JsonObject order(String id) {
        return store.need("orders", id, "Order");
    }

    private JsonElement orders(Req r, boolean dineIn) {
        String customer = r.has("customer_id") ? r.get("customer_id") : Json.str(store.requireUser(r), "id");
        boolean upcoming = r.has("upcoming_status"), previous = r.has("previous_status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : store.rows("orders")) {
            if (!customer.equals(Json.str(o, "customer_id")) || Json.bool(o, "dine_in") != dineIn) continue;
            if (r.has("restaurant_id") && !r.get("restaurant_id").equals(Json.str(o, "restaurant_id"))) continue;
            boolean done = FINAL.contains(Store.lower(Json.str(o, "status")));
            if (upcoming && done || previous && !done) continue;
            found.add(0, historyView(o));
        }
        return page(r, found);
    }

    /** nopaginate=1: the bare array; otherwise {data, current_page, per_page, total, last_page}. */
    static JsonElement page(Req r, List<JsonObject> rows) {
        if ("1".equals(r.get("nopaginate"))) return Json.arr(rows);
        int perPage = r.has("per_page") ? Math.max(1, (int) r.number("per_page")) : 20, page = r.has("page") ? Math.max(1, (int) r.number("page")) : 1;
        int from = Math.min(rows.size(), (page - 1) * perPage), to = Math.min(rows.size(), from + perPage);
        return Json.obj("data", Json.arr(rows.subList(from, to)), "current_page", page, "per_page", perPage, "total", rows.size(),
                "last_page", Math.max(1, (rows.size() + perPage - 1) / perPage));
    }

    private JsonObject restaurantSnippet() {
        JsonObject r = store.restaurant();
        JsonObject out = new JsonObject();
        for (String k : new String[]{"id", "restaurant_name", "street_address", "zipcode", "contact_phone", "logo_name", "restaurant_logo",
                "currency", "sourcelatitude", "sourcelongitude", "business"}) if (r.has(k)) out.add(k, r.get(k));
        return out;
    }

    /** An order as the app's OrderHistory (list rows; also read as ChatOrder). */
    private JsonObject historyView(JsonObject o) {
        JsonObject v = Json.typed(o, "id,driver_id", "charity_amount,order_grand_total", null);
        v.add("restaurant", restaurantSnippet());
        JsonObject review = review(o, "0");
        if (review != null) v.add("reviews", review);
        v.addProperty("rating", review == null ? 0 : Json.num(review, "rating"));
        v.addProperty("finalReview", review == null ? 0 : Json.num(review, "rating"));
        return v;
    }

    /** An order as the app's OrderDetail. */
    private JsonObject orderDetail(JsonObject o) {
        JsonObject v = Json.typed(o, DETAIL_INTS, DETAIL_FLOATS, null);
        JsonObject review = review(o, Json.bool(o, "dine_in") ? "1" : "0");
        if (review != null) v.add("reviews", review);
        JsonObject card = store.find("cards", Json.str(o, "card_id"));
        if (card != null) v.add("card_view", Json.typed(card, "id,customer_id,exp_month,exp_year", null, "status"));
        v.addProperty("restaurant_name", Json.str(store.restaurant(), "restaurant_name"));
        return v;
    }

    private JsonObject review(JsonObject order, String type) {
        for (JsonObject rv : store.rows("reviews")) {
            if (Json.str(order, "id").equals(Json.str(rv, "order_id")) && type.equals(String.valueOf((int) Json.num(rv, "order_type")))) return reviewView(rv);
        }
        return null;
    }

    /**
     * Places an order from the checkout form (~50 text fields and the basket as JSON in "carts"): spends credit when
     * payment_wallet is Yes, spends/earns reward points, and answers {id, order_number, ...}.
     */
    private JsonElement placeOrder(Req r, boolean dineIn) {
        JsonObject user = store.user(r.need("customer_id"));
        if (user == null) throw new ApiError(404, "Customer not found");
        JsonObject rest = store.restaurant();
        if (!store.isRestaurant(r.get("restaurant_id"))) throw new ApiError(404, "Restaurant not found");
        if ("no".equalsIgnoreCase(Json.str(rest, "online_order"))) throw new ApiError(400, "The restaurant is not taking online orders right now");
        String type = Store.lower(r.need("order_type"));
        if (type.startsWith("deliver") && !"yes".equalsIgnoreCase(Json.str(rest, "restaurant_delivery"))
                || (type.startsWith("pick") || type.startsWith("collect")) && !"yes".equalsIgnoreCase(Json.str(rest, "restaurant_pickup"))) {
            throw new ApiError(400, "The restaurant is not taking " + type + " orders");
        }
        JsonArray carts = parseArray(r.need("carts"));
        if (carts.size() == 0) throw new ApiError(400, "Your basket is empty");

        JsonObject order = new JsonObject();
        r.params.forEach((k, v) -> {
            if (!k.equals("carts") && !k.equals("id")) order.addProperty(k, v);
        });
        order.addProperty("dine_in", dineIn);
        order.addProperty("restaurant_id", store.restaurantId());
        order.addProperty("status", r.has("status") ? r.get("status") : "Pending");
        order.addProperty("payment_status", r.has("payment_status") ? r.get("payment_status") : "NP");
        for (String[] f : new String[][]{{"customer_name", Json.str(user, "first_name") + " " + Json.str(user, "last_name")},
                {"customer_email", Json.str(user, "username")}, {"customer_phone", Json.str(user, "phone_number")}}) {
            if (!r.has(f[0])) order.addProperty(f[0], f[1]);
        }
        if (!r.has("order_sub_total")) {
            double sum = 0;
            for (JsonElement c : carts) sum += Json.num(c.getAsJsonObject(), "total_price");
            order.addProperty("order_sub_total", Json.money(sum));
        }
        order.addProperty("tip_amount", r.opt("driver_tip"));
        order.addProperty("source_latitude", r.has("source_latitude") ? r.get("source_latitude") : Json.str(rest, "sourcelatitude"));
        order.addProperty("source_longitude", r.has("source_longitude") ? r.get("source_longitude") : Json.str(rest, "sourcelongitude"));

        int spent = "Y".equalsIgnoreCase(r.get("reward_used")) ? (int) r.number("spent_point") : 0;
        int points = (int) Json.num(user, "total_earn_point");
        if (spent > points) throw new ApiError(400, "You don't have enough reward points");
        double credit = "yes".equalsIgnoreCase(r.get("payment_wallet")) ? r.number("wallet_amount") : 0;
        if (credit > Json.num(user, "wallet_amount") + 0.005) throw new ApiError(400, "Insufficient credit balance");
        user.addProperty("total_earn_point", points - spent + (int) r.number("order_point"));

        store.insert("orders", order, false);
        String id = Json.str(order, "id");
        order.addProperty("order_number", "AL" + id);
        if (credit > 0) AccountRoutes.walletEntry(store, user, -credit, "Order #AL" + id, "");
        JsonArray cartView = new JsonArray();
        for (JsonElement c : carts) cartView.add(historyCart(c.getAsJsonObject(), order, cartView.size() + 1));
        order.add("cart_view", cartView);
        return Json.obj("id", Integer.parseInt(id), "order_number", Json.str(order, "order_number"), "status", Json.str(order, "status"),
                "message", "Your order has been placed successfully");
    }

    /** A basket line (the app's Cart) as the app's HistoryCart, with the menu item it refers to. */
    private JsonObject historyCart(JsonObject cart, JsonObject order, int line) {
        JsonObject[] menu = findMenu(Json.str(cart, "menu_id"));
        JsonObject item = Json.obj("id", line, "order_id", Json.id(order, "id"), "menu_id", (int) Json.num(cart, "menu_id"),
                "menu_name", Json.str(cart, "menu_name"), "menu_description", Json.str(cart, "menu_description"),
                "category_name", menu == null ? "" : Json.str(menu[1], "category_name"), "quantity", (int) Json.num(cart, "quantity"),
                "menu_price", Json.round2(Json.num(cart, "menu_price")), "offer_price", 0, "total_price", Json.round2(Json.num(cart, "total_price")),
                "subaddons_name", Json.str(cart, "subaddons_name"), "menu_image", menu == null ? "" : Json.str(menu[0], "image_url"),
                "customer_id", Json.str(order, "customer_id"), "restaurant_id", (int) Json.num(store.restaurantId()),
                "created", Json.str(order, "created"), "updated", Json.str(order, "created"));
        if (menu != null) {
            item.add("restaurant_menu", Json.obj("id", Json.id(menu[0], "id"), "menu_name", Json.str(menu[0], "menu_name"),
                    "menu_type", Json.str(menu[0], "menu_type"), "image_url", Json.str(menu[0], "image_url"), "category_id", Json.id(menu[1], "id")));
        }
        return item;
    }

    /** POST orders/{id}: changes an order's fields (e.g. status=Delivered, payment_status=P), as the restaurant's side would. */
    private JsonElement updateOrder(Req r) {
        JsonObject o = order(r.var(0));
        r.params.forEach((k, v) -> {
            if (!Set.of("id", "order_number", "customer_id", "created", "carts", "cart_view").contains(k)) o.addProperty(k, v);
        });
        o.addProperty("modified", Json.now());
        return orderDetail(o);
    }

    // ---- reviews ----

    static JsonArray restaurantReviews(Store store) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rv : store.rows("reviews")) if (!"0".equals(Json.str(rv, "status"))) out.add(0, reviewView(rv));
        return Json.arr(out);
    }

    static JsonObject reviewView(JsonObject rv) {
        JsonObject v = Json.typed(rv, "restaurant_id,customer_id,order_id", "rating", null);
        v.addProperty("id", Json.str(rv, "id"));
        return v;
    }

    private JsonElement reviews(Req r) {
        return store.isRestaurant(r.get("restaurant_id")) ? restaurantReviews(store) : new JsonArray();
    }

    /** A rating of an order (order_type 0 delivery/collection, 1 dine-in EPOS order), 1 to 5, once per order. */
    private JsonElement addReview(Req r) {
        JsonObject user = store.user(r.need("customer_id"));
        if (user == null) throw new ApiError(404, "Customer not found");
        int rating = (int) r.number("rating");
        if (rating < 1 || rating > 5) throw new ApiError(400, "Please give a rating from 1 to 5");
        String orderId = r.opt("order_id"), type = r.has("order_type") ? r.get("order_type") : "0";
        if (!orderId.isEmpty() && !orderId.equals("0")) {
            JsonObject order = store.find(type.equals("1") ? "epos_orders" : "orders", orderId);
            if (order == null) throw new ApiError(404, "Order not found");
            for (JsonObject rv : store.rows("reviews")) {
                if (orderId.equals(Json.str(rv, "order_id")) && type.equals(Json.str(rv, "order_type"))) throw new ApiError(400, "You have already rated this order");
            }
        }
        JsonObject review = Json.obj("restaurant_id", store.restaurantId(), "customer_id", Json.str(user, "id"), "order_id", orderId.isEmpty() ? "0" : orderId,
                "order_type", type, "rating", String.valueOf(rating), "message", r.opt("message"), "responce", r.opt("responce"),
                "status", "1", "delete_status", "N", "first_name", Json.str(user, "first_name"));
        store.insert("reviews", review, true);
        return reviewView(review);
    }

    // ---- table bookings ----

    private JsonObject bookingView(JsonObject b) {
        JsonObject v = Json.copy(b);
        v.add("restaurant", restaurantSnippet());
        v.addProperty("store_name", Json.str(store.restaurant(), "restaurant_name"));
        return v;
    }

    private JsonElement bookings(Req r) {
        String customer = r.has("customer_id") ? r.get("customer_id") : Json.str(store.requireUser(r), "id");
        String status = Store.lower(r.get("status"));
        boolean previous = r.has("previous_status");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : store.rows("bookings")) {
            String s = Store.lower(Json.str(b, "status"));
            if (!customer.equals(Json.str(b, "customer_id"))) continue;
            if (!status.isEmpty() && !s.equals(status) || previous && s.equals("pending")) continue;
            out.add(0, bookingView(b));
        }
        return page(r, out);
    }

    private JsonElement book(Req r) {
        JsonObject user = r.has("customer_id") ? store.user(r.get("customer_id")) : store.requireUser(r);
        if (user == null) throw new ApiError(404, "Customer not found");
        if (!store.isRestaurant(r.get("restaurant_id"))) throw new ApiError(404, "Restaurant not found");
        if (!"yes".equalsIgnoreCase(Json.str(store.restaurant(), "restaurant_booktable"))) throw new ApiError(400, "Table booking is not available");
        LocalDate day = date(r.need("booking_date"));
        if (day.isBefore(LocalDate.now())) throw new ApiError(400, "Please choose today or a later date");
        if (r.number("guest_count") < 1) throw new ApiError(400, "Please enter the number of guests");
        JsonObject b = Json.obj("restaurant_id", store.restaurantId(), "customer_id", Json.str(user, "id"),
                "customer_name", r.has("customer_name") ? r.get("customer_name") : Json.str(user, "first_name") + " " + Json.str(user, "last_name"),
                "booking_email", r.has("booking_email") ? r.get("booking_email") : Json.str(user, "username"),
                "booking_phone", r.has("booking_phone") ? r.get("booking_phone") : Json.str(user, "phone_number"),
                "guest_count", String.valueOf((int) r.number("guest_count")), "booking_date", day.toString(), "booking_time", r.need("booking_time"),
                "booking_instruction", r.opt("booking_instruction"), "type", r.has("type") ? r.get("type") : "Android",
                "device_type", r.has("type") ? r.get("type") : "Android", "status", "Pending", "cancel_reason", "");
        store.insert("bookings", b, true);
        b.addProperty("booking_id", "BK" + Json.str(b, "id"));
        b.addProperty("updated", Json.str(b, "modified"));
        return bookingView(b);
    }

    /** POST bookings/{id}: changes a booking, e.g. status=Cancel with a reason (stored as cancel_reason). */
    private JsonElement updateBooking(Req r) {
        JsonObject b = store.need("bookings", r.var(0), "Booking");
        String status = r.get("status");
        if (status != null && status.equalsIgnoreCase("cancel") && "cancel".equalsIgnoreCase(Json.str(b, "status"))) {
            throw new ApiError(400, "This booking is already cancelled");
        }
        r.params.forEach((k, v) -> {
            switch (k) {
                case "id", "booking_id", "customer_id", "restaurant_id", "created" -> { }
                case "booking_insturction" -> b.addProperty("booking_instruction", v);
                case "reason" -> b.addProperty("cancel_reason", v);
                case "booking_date" -> b.addProperty(k, date(v).toString());
                default -> b.addProperty(k, v);
            }
        });
        b.addProperty("updated", Json.now());
        b.addProperty("modified", Json.now());
        return bookingView(b);
    }
}
