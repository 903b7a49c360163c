// Stand-in for the restaurant's backend API, written for running the app and its tests on this machine.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import standin.api.ApiServer.ApiError;

/**
 * Dine-in: the restaurant found by its QR code, and the restaurant's EPOS (till) API under {@code epos/}: settings,
 * payment methods, tables and their statuses, staff, menu (categories, products, addons, ingredients), vouchers,
 * discounts, table orders and their payments. EPOS calls must carry the restaurant's {@code business-id} if any.
 */
final class EposRoutes {

    /** EPOS order statuses the app shows as active (the others are completed). */
    private static final Set<Integer> ACTIVE = Set.of(1, 2, 7, 12);

    private final Store store;
    private int lineSeq;

    EposRoutes(Store store) {
        this.store = store;
    }

    void register(ApiServer s) {
        s.route("GET", "alrovik/restaurants/fetch", this::fetch);
        s.route("GET", "alrovik/dinein-orders/order-history", this::history);
        for (String list : new String[]{"site-settings", "payment-methods", "table-statuses", "discounts"}) {
            s.route("GET", "epos/" + list, r -> list(r, list.replace('-', '_')));
        }
        s.route("GET", "epos/users/mini", this::staff);
        s.route("GET", "epos/tables", this::tables);
        s.route("GET", "epos/tables/{id}", r -> tableView(table(business(r).var(0))));
        s.route("POST", "epos/tables/{id}", this::setTableStatus);
        s.route("GET", "epos/categories", this::categories);
        s.route("GET", "epos/products", this::products);
        s.route("GET", "epos/product-addons", this::productAddons);
        s.route("GET", "epos/product-ingredients", r -> byProduct(business(r), "product_ingredients"));
        s.route("GET", "epos/vouchers", this::vouchers);
        s.route("POST", "epos/vouchers/find/{code}", this::findVoucher);
        s.route("GET", "epos/orders", this::orders);
        s.route("POST", "epos/orders", r -> saveOrder(business(r), null));
        s.route("GET", "epos/orders/{id}", r -> orderView(order(business(r).var(0))));
        s.route("POST", "epos/orders/{id}", r -> saveOrder(business(r), order(r.var(0))));
        s.route("POST", "epos/order-payments", this::pay);
        s.route("GET", "epos/order-payments", this::payments);
    }

    private JsonObject epos() {
        return store.section("epos");
    }

    private JsonArray eposList(String name) {
        return Json.array(epos(), name);
    }

    /** Checks the business-id header, when sent, names this restaurant's business. */
    private Req business(Req r) {
        String id = r.header("business-id");
        if (id != null && !id.equals(store.businessId())) throw new ApiError(400, "Unknown business " + id);
        return r;
    }

    private static boolean disabled(JsonObject o) {
        return Json.bool(o, "disabled");
    }

    private JsonElement list(Req r, String name) {
        business(r);
        if (!name.equals("discounts")) return eposList(name);
        JsonArray out = new JsonArray();
        for (JsonElement e : eposList(name)) if (runsToday(e.getAsJsonObject(), "start_date", "end_date", "week_day")) out.add(e);
        return out;
    }

    private static boolean runsToday(JsonObject o, String fromKey, String toKey, String daysKey) {
        LocalDate today = LocalDate.now();
        String from = Json.str(o, fromKey), to = Json.str(o, toKey), days = Store.lower(Json.str(o, daysKey));
        if (from != null && !from.isBlank() && today.isBefore(ShopRoutes.date(from.split("[ T]")[0]))) return false;
        if (to != null && !to.isBlank() && today.isAfter(ShopRoutes.date(to.split("[ T]")[0]))) return false;
        String day = today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT);
        return days.isEmpty() || days.contains("all") || days.contains(day);
    }

    private JsonElement staff(Req r) {
        business(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : eposList("users")) {
            JsonObject u = Json.copy(e.getAsJsonObject());
            u.remove("password");
            out.add(u);
        }
        return out;
    }

    // ---- the restaurant by QR code, and the customer's EPOS record ----

    /** restaurants/fetch?qr_code[&customer_id&table_id]: the restaurant, with the table (by id or number) and the EPOS customer. */
    private JsonElement fetch(Req r) {
        business(r);
        JsonObject rest = store.restaurant();
        String qr = r.need("qr_code");
        if (!qr.trim().equalsIgnoreCase(Json.str(rest, "qr_code"))) {
            // another restaurant on the platform: the app itself refuses it
            for (JsonElement e : store.seedArray("other_restaurants")) {
                if (qr.trim().equalsIgnoreCase(Json.str(e.getAsJsonObject(), "qr_code"))) return e;
            }
            throw new ApiError(404, "This QR code does not belong to a restaurant");
        }
        if (!Json.bool(rest, "dine_in")) throw new ApiError(400, "Dine in is not available at this restaurant");
        JsonObject v = ShopRoutes.restaurantView(store, r.get("postcode"));
        if (r.has("table_id")) v.add("table", tableView(table(r.get("table_id"))));
        if (r.has("customer_id")) {
            JsonObject user = store.user(r.get("customer_id"));
            if (user == null) throw new ApiError(404, "Customer not found");
            v.add("epos_customer", customerOf(user));
        }
        return v;
    }

    /** The EPOS customer record of an app user, made on first use. */
    private JsonObject customerOf(JsonObject user) {
        for (JsonObject c : store.rows("epos_customers")) if (Json.str(user, "id").equals(Json.str(c, "user_id"))) return c;
        JsonObject c = Json.obj("user_id", Json.str(user, "id"), "name", (Json.str(user, "first_name") + " " + Json.str(user, "last_name")).trim(),
                "email", Json.str(user, "username"), "mobile", Json.str(user, "phone_number"), "postcode", "", "street", "", "house_no", "",
                "city", "", "news_letter", "0", "membership_no", "M" + Json.str(user, "id"), "membership_points", "0", "available_credit", "0.00",
                "created_at", Json.now());
        return store.insert("epos_customers", c, true);
    }

    /** dinein-orders/order-history: {order_history: {data: [the customer's EPOS orders]}, epos_customer}. */
    private JsonElement history(Req r) {
        business(r);
        JsonObject customer = store.find("epos_customers", r.get("customer_id"));
        if (customer == null && r.has("user_id")) {
            JsonObject user = store.user(r.get("user_id"));
            if (user == null) throw new ApiError(404, "Customer not found");
            customer = customerOf(user);
        }
        List<JsonObject> orders = new ArrayList<>();
        String id = customer == null ? null : Json.str(customer, "id");
        for (JsonObject o : store.rows("epos_orders")) if (id != null && id.equals(Json.str(o, "customer_id"))) orders.add(0, orderView(o));
        return Json.obj("order_history", Json.obj("data", Json.arr(orders), "current_page", 1, "total", orders.size()),
                "epos_customer", customer == null ? new JsonObject() : customer);
    }

    // ---- tables ----

    private JsonObject table(String idOrNumber) {
        for (JsonElement e : eposList("tables")) {
            JsonObject t = e.getAsJsonObject();
            if (idOrNumber.equals(Json.str(t, "id")) || idOrNumber.equalsIgnoreCase(Json.str(t, "number"))) return t;
        }
        throw new ApiError(404, "Table " + idOrNumber + " not found");
    }

    private JsonObject tableStatus(String id) {
        for (JsonElement e : eposList("table_statuses")) if (String.valueOf(id).equals(Json.str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    /** A table with its status by name ("status") and as an object ("table_status"). */
    private JsonObject tableView(JsonObject t) {
        JsonObject v = Json.copy(t);
        JsonObject status = tableStatus(Json.str(t, "table_status_id"));
        v.addProperty("status", status == null ? "" : Json.str(status, "status"));
        if (status != null) v.add("table_status", status);
        return v;
    }

    private JsonElement tables(Req r) {
        business(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : eposList("tables")) if (!disabled(e.getAsJsonObject())) out.add(tableView(e.getAsJsonObject()));
        return out;
    }

    private JsonElement setTableStatus(Req r) {
        JsonObject t = table(business(r).var(0));
        String status = r.need("table_status_id");
        if (tableStatus(status) == null) throw new ApiError(400, "Unknown table status " + status);
        t.addProperty("table_status_id", status);
        if (r.has("updater_id")) t.addProperty("updater_id", r.get("updater_id"));
        return tableView(t);
    }

    // ---- menu ----

    private JsonElement categories(Req r) {
        business(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : eposList("categories")) if (!"0".equals(r.get("disabled")) || !disabled(e.getAsJsonObject())) out.add(e);
        return out;
    }

    private JsonObject product(String id) {
        for (JsonElement e : eposList("products")) if (String.valueOf(id).equals(Json.str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    private JsonElement products(Req r) {
        business(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : eposList("products")) {
            JsonObject p = e.getAsJsonObject();
            if (r.has("category_id") && !r.get("category_id").equals(Json.str(p, "category_id"))) continue;
            if ("0".equals(r.get("disabled")) && disabled(p)) continue;
            JsonObject v = Json.copy(p);
            int addons = 0;
            for (JsonElement a : eposList("product_addons")) if (Json.str(p, "id").equals(Json.str(a.getAsJsonObject(), "product_id"))) addons++;
            v.addProperty("total_addons", addons);
            for (JsonElement c : eposList("categories")) {
                if (Json.str(p, "category_id").equals(Json.str(c.getAsJsonObject(), "id"))) v.addProperty("category_name", Json.str(c.getAsJsonObject(), "name"));
            }
            out.add(v);
        }
        return out;
    }

    private JsonArray byProduct(Req r, String list) {
        JsonArray out = new JsonArray();
        String product = r.need("product_id");
        for (JsonElement e : eposList(list)) {
            JsonObject o = e.getAsJsonObject();
            if (product.equals(Json.str(o, "product_id")) && !("0".equals(r.get("disabled")) && disabled(o))) out.add(o);
        }
        return out;
    }

    /** The addon groups of a product, each with its group ("addon", whose children are the addons one can pick). */
    private JsonElement productAddons(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : byProduct(business(r), "product_addons")) {
            JsonObject v = Json.copy(e.getAsJsonObject());
            JsonObject group = addon(Json.str(v, "addon_id"));
            if (group != null) {
                v.add("addon", group);
                if (!v.has("addon_name")) v.addProperty("addon_name", Json.str(group, "name"));
            }
            out.add(v);
        }
        return out;
    }

    /** An addon group or a single addon (a group's child) by id. */
    private JsonObject addon(String id) {
        for (JsonElement e : eposList("addons")) {
            JsonObject group = e.getAsJsonObject();
            if (String.valueOf(id).equals(Json.str(group, "id"))) return group;
            for (JsonElement c : Json.array(group, "children")) if (String.valueOf(id).equals(Json.str(c.getAsJsonObject(), "id"))) return c.getAsJsonObject();
        }
        return null;
    }

    // ---- vouchers ----

    private JsonElement vouchers(Req r) {
        business(r);
        String customer = r.opt("customer_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : eposList("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            String owner = Json.str(v, "customer_id");
            if (disabled(v) || !runsToday(v, "start_date", "end_date", "week_day")) continue;
            if (owner != null && !owner.isEmpty() && !owner.equals(customer)) continue;
            JsonObject view = Json.copy(v);
            JsonObject c = store.find("epos_customers", owner);
            if (c != null) view.add("customer", c);
            out.add(view);
        }
        return out;
    }

    /** epos/vouchers/find/{code}: an EPOS voucher as the app's RestaurantVoucher (a fixed amount off dine-in), else a restaurant voucher. */
    private JsonElement findVoucher(Req r) {
        business(r);
        String code = r.var(0).trim();
        for (JsonElement e : eposList("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (!code.equalsIgnoreCase(Json.str(v, "voucher_code"))) continue;
            if (disabled(v)) throw new ApiError(400, "This voucher is no longer active");
            if (!runsToday(v, "start_date", "end_date", "week_day")) throw new ApiError(400, "This voucher can't be used today");
            return Json.obj("id", (int) Json.num(v, "id"), "restaurant_id", (int) Json.num(store.restaurantId()), "voucher_code", Json.str(v, "voucher_code"),
                    "voucher_from", Json.str(v, "start_date"), "voucher_to", Json.str(v, "end_date"), "offer_value", Json.num(v, "voucher_amount"),
                    "type_offer", "voucher", "offer_mode", "price", "minimum_value", Json.num(v, "minimum_order_value"), "multiple_value", 0,
                    "status", true, "pickup_type", "0", "delivery_type", "0", "dinein_type", "1", "day", Json.str(v, "week_day"),
                    "voucher_message", "Voucher " + Json.str(v, "voucher_code"), "device_type", "all");
        }
        for (JsonElement e : store.seedArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (!code.equalsIgnoreCase(Json.str(v, "voucher_code"))) continue;
            String problem = ShopRoutes.voucherProblem(v, Store.lower(r.get("order_type")), null);
            if (problem != null) throw new ApiError(400, problem);
            return ShopRoutes.voucherView(v);
        }
        throw new ApiError(404, "Invalid voucher code");
    }

    // ---- table orders ----

    private JsonObject order(String id) {
        return store.need("epos_orders", id, "Order");
    }

    private JsonObject orderView(JsonObject o) {
        return Json.typed(o, "id,order_type_id,order_status_id", "sub_total,addon_total,service_charge,gratuity,discount,delivery_charge,tax,total,total_paid", null);
    }

    private JsonElement orders(Req r) {
        business(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : store.rows("epos_orders")) {
            if (!r.has("customer_id") || r.get("customer_id").equals(Json.str(o, "customer_id"))) out.add(0, orderView(o));
        }
        return ShopRoutes.page(r, out);
    }

    private String statusName(int id) {
        String name = Json.str(Json.object(epos(), "order_statuses"), String.valueOf(id));
        return name == null ? "Status " + id : name;
    }

    /**
     * Creates (POST epos/orders) or updates (POST epos/orders/{id}) a table order from the app's form: the items come
     * as JSON in order_items (each with its addons and ingredients), the customer as JSON in customer. Item totals
     * are worked out here; the order totals are the app's (it adds service charge, gratuity and discounts).
     */
    private JsonElement saveOrder(Req r, JsonObject existing) {
        JsonObject o = existing != null ? existing : new JsonObject();
        if (existing == null) {
            r.need("order_items");
            o.addProperty("order_type_id", 1);
            o.addProperty("order_type", "Dine in");
            o.addProperty("order_status_id", 12);
            o.addProperty("total_paid", 0);
            o.add("order_payments", new JsonArray());
            o.add("order_splits", new JsonArray());
            o.addProperty("is_archived", "0");
        }
        for (String k : new String[]{"table_id", "order_type_id", "order_type", "order_status_id", "comment", "sub_total", "service_charge", "gratuity",
                "discount", "delivery_charge", "tax", "total", "updater_id", "is_archived", "device_id", "order_action_id", "no_guest", "distance",
                "delivery_date", "charity_amount", "charity_message", "order_grand_total", "split_type", "split_count"}) {
            if (r.get(k) != null) o.addProperty(k, r.get(k));
        }
        JsonObject table = null;
        if (Json.str(o, "table_id") != null && !Json.str(o, "table_id").isEmpty()) {
            table = table(Json.str(o, "table_id"));
            o.addProperty("table_id", Json.str(table, "id"));
            o.addProperty("table_number", Json.str(table, "number"));
        } else if ((int) Json.num(o, "order_type_id") == 1) {
            throw new ApiError(400, "Please choose a table");
        }
        if (r.has("customer")) o.add("customer", customer(r.get("customer")));
        if (r.has("customer_id")) o.addProperty("customer_id", r.get("customer_id"));
        else if (o.has("customer")) o.addProperty("customer_id", Json.str(Json.object(o, "customer"), "id"));
        o.addProperty("customer_name", Json.str(Json.object(o, "customer"), "name"));
        if (r.has("order_items")) o.add("order_items", items(r.get("order_items"), o));
        double subTotal = 0, addons = 0;
        for (JsonElement e : Json.array(o, "order_items")) {
            subTotal += Json.num(e.getAsJsonObject(), "sub_total");
            addons += Json.num(e.getAsJsonObject(), "addons_price") * Json.num(e.getAsJsonObject(), "quantity");
        }
        o.addProperty("addon_total", Json.round2(addons));
        if (!r.has("sub_total") && existing == null) o.addProperty("sub_total", Json.round2(subTotal));
        if (!r.has("total") && existing == null) {
            o.addProperty("total", Json.round2(Json.num(o, "sub_total") + Json.num(o, "service_charge") + Json.num(o, "gratuity")
                    + Json.num(o, "delivery_charge") + Json.num(o, "tax") - Json.num(o, "discount")));
        }
        o.addProperty("order_status", statusName((int) Json.num(o, "order_status_id")));
        o.addProperty("status", ACTIVE.contains((int) Json.num(o, "order_status_id")) ? "active" : "completed");
        o.addProperty("updated_at", Json.now());
        if (existing == null) {
            o.addProperty("created_at", Json.now());
            store.insert("epos_orders", o, false);
            o.remove("created");
            o.remove("modified");
        }
        if (table != null) {
            table.addProperty("last_order_id", Json.str(o, "id"));
            table.addProperty("last_order_total", Json.money(Json.num(o, "total")));
            table.addProperty("last_order_created_at", Json.str(o, "created_at"));
            o.add("table", tableView(table));
        }
        for (JsonElement e : Json.array(o, "order_items")) e.getAsJsonObject().addProperty("order_id", Json.str(o, "id"));
        return orderView(o);
    }

    /** The posted customer JSON, completed from the stored EPOS customer with the same id. */
    private JsonObject customer(String json) {
        JsonObject posted;
        try {
            posted = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "customer must be a JSON object");
        }
        JsonObject c = Json.copy(store.find("epos_customers", Json.str(posted, "id")));
        posted.entrySet().forEach(e -> {
            if (!e.getValue().isJsonNull() && !(e.getValue().isJsonPrimitive() && e.getValue().getAsString().isEmpty() && c.has(e.getKey()))) c.add(e.getKey(), e.getValue());
        });
        return c;
    }

    /** The order's items from the posted list; an item keeps its id (and its addons when none are posted) if it was already on the order. */
    private JsonArray items(String json, JsonObject order) {
        JsonArray posted;
        try {
            posted = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(400, "order_items must be a JSON array");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : posted) {
            JsonObject in = e.getAsJsonObject(), before = null;
            for (JsonElement old : Json.array(order, "order_items")) if (Json.str(old.getAsJsonObject(), "id").equals(Json.str(in, "id"))) before = old.getAsJsonObject();
            JsonObject product = product(Json.str(in, "product_id"));
            if (product == null) throw new ApiError(400, "Unknown product " + Json.str(in, "product_id"));
            String id = before != null ? Json.str(before, "id") : newLineId();
            JsonArray addons = lines(Json.array(in, "order_item_addons"), before, "order_item_addons", id);
            JsonArray ingredients = lines(Json.array(in, "order_item_ingredients"), before, "order_item_ingredients", id);
            double addonsPrice = 0, ingredientsPrice = 0;
            for (JsonElement a : addons) addonsPrice += Json.num(a.getAsJsonObject(), "total");
            for (JsonElement g : ingredients) ingredientsPrice += Json.num(g.getAsJsonObject(), "total");
            int quantity = Math.max(1, (int) Json.num(in, "quantity"));
            double price = in.has("price") ? Json.num(in, "price") : Json.num(product, "price"), instruction = Json.num(in, "instruction_price");
            double total = Json.round2(quantity * (price + addonsPrice + ingredientsPrice + instruction));
            String category = "";
            for (JsonElement c : eposList("categories")) if (Json.str(product, "category_id").equals(Json.str(c.getAsJsonObject(), "id"))) category = Json.str(c.getAsJsonObject(), "name");
            JsonObject productText = new JsonObject();
            product.entrySet().forEach(p -> {
                if (p.getValue().isJsonPrimitive()) productText.addProperty(p.getKey(), p.getValue().getAsString());
            });
            JsonObject item = Json.obj("id", id, "product_id", Json.str(product, "id"), "menu_id", (int) Json.num(product, "id"),
                    "product_name", Json.str(in, "product_name") != null ? Json.str(in, "product_name") : Json.str(product, "name"),
                    "product_short_name", Json.str(product, "short_name"), "product_description", Json.str(product, "description"), "category_name", category,
                    "quantity", quantity, "price", Json.round2(price), "instruction_price", Json.round2(instruction), "addons_price", Json.round2(addonsPrice),
                    "ingredients_price", Json.round2(ingredientsPrice), "sub_total", total, "total", total,
                    "special_instruction", Json.str(in, "special_instruction") == null ? "" : Json.str(in, "special_instruction"),
                    "sent_to_kitchen", Json.bool(in, "sent_to_kitchen"), "updater_id", Json.str(in, "updater_id"), "preparation_location_id",
                    Json.str(product, "preparation_location_id"), "order_split_id", "", "misc", false, "is_banquet", Json.bool(product, "is_banquet"),
                    "created_at", before != null ? Json.str(before, "created_at") : Json.now(), "product", productText,
                    "order_item_addons", addons, "order_item_ingredients", ingredients);
            out.add(item);
        }
        return out;
    }

    /** An item's addons or ingredients: names, prices and totals from the EPOS data; kept from before when none are posted. */
    private JsonArray lines(JsonArray posted, JsonObject before, String key, String itemId) {
        if (posted.size() == 0 && before != null) return Json.array(before, key);
        JsonArray out = new JsonArray();
        boolean addons = key.equals("order_item_addons");
        for (JsonElement e : posted) {
            JsonObject in = e.getAsJsonObject(), line;
            int quantity = Math.max(1, (int) Json.num(in, "quantity"));
            if (addons) {
                JsonObject addon = addon(Json.str(in, "addon_id"));
                if (addon == null) throw new ApiError(400, "Unknown addon " + Json.str(in, "addon_id"));
                double price = in.has("price") ? Json.num(in, "price") : Json.num(addon, "price");
                line = Json.obj("addon_id", Json.str(addon, "id"), "addon_name", Json.str(addon, "name"), "category", Json.str(addon, "category"),
                        "price", Json.round2(price), "total", Json.round2(price * quantity), "addon", addon);
            } else {
                JsonObject ingredient = null;
                for (JsonElement g : eposList("product_ingredients")) {
                    if (String.valueOf(Json.str(in, "product_ingredient_id")).equals(Json.str(g.getAsJsonObject(), "id"))) ingredient = g.getAsJsonObject();
                }
                if (ingredient == null) throw new ApiError(400, "Unknown ingredient " + Json.str(in, "product_ingredient_id"));
                boolean without = Json.bool(in, "without");
                double price = without ? Json.num(ingredient, "price_without") : Json.num(ingredient, "price");
                line = Json.obj("product_ingredient_id", Json.str(ingredient, "id"), "ingredient_id", Json.str(ingredient, "ingredient_id"),
                        "ingredient_name", Json.str(ingredient, "ingredient_name"), "with", Json.bool(in, "with"), "without", without,
                        "selected_quantity", quantity, "price", Json.round2(price), "total", Json.round2(price * quantity), "product_ingredient", ingredient);
            }
            line.addProperty("id", newLineId());
            line.addProperty("order_item_id", itemId);
            line.addProperty("quantity", quantity);
            line.addProperty("updater_id", (int) Json.num(in, "updater_id"));
            line.addProperty("created_at", Json.now());
            out.add(line);
        }
        return out;
    }

    /** A new id for an order item, addon or ingredient line: one sequence, continuing after the stored orders' lines. */
    private String newLineId() {
        if (lineSeq == 0) {
            lineSeq = 1;
            for (JsonObject o : store.rows("epos_orders")) {
                for (JsonElement e : Json.array(o, "order_items")) {
                    JsonObject item = e.getAsJsonObject();
                    lineSeq = Math.max(lineSeq, (int) Json.num(item, "id") + 1);
                    for (String k : new String[]{"order_item_addons", "order_item_ingredients"}) {
                        for (JsonElement l : Json.array(item, k)) lineSeq = Math.max(lineSeq, (int) Json.num(l.getAsJsonObject(), "id") + 1);
                    }
                }
            }
        }
        return String.valueOf(lineSeq++);
    }

    // ---- payments ----

    /** order-payments: a payment against an order; once the order is paid in full an active order is completed. */
    private JsonElement pay(Req r) {
        business(r);
        JsonObject o = order(r.need("order_id"));
        String methodId = r.need("payment_method_id");
        JsonObject method = null;
        for (JsonElement e : eposList("payment_methods")) if (methodId.equals(Json.str(e.getAsJsonObject(), "id"))) method = e.getAsJsonObject();
        if (method == null || disabled(method)) throw new ApiError(400, "Unknown payment method " + methodId);
        double amount = r.number("amount");
        if (amount <= 0) throw new ApiError(400, "Please enter a valid amount");
        JsonObject payment = Json.obj("order_id", Json.str(o, "id"), "payment_method_id", methodId, "payment_method_name", Json.str(method, "name"),
                "mode", Json.str(method, "name"), "amount", Json.money(amount), "voucher_id", r.opt("voucher_id"), "cc_number", r.opt("cc_number"),
                "txn_id", r.opt("txn_id"), "cheque_number", "", "order_split_id", "", "updater_id", r.opt("updater_id"), "created_at", Json.now());
        store.insert("epos_payments", payment, true);
        payment.remove("created");
        payment.remove("modified");
        if (!o.has("order_payments")) o.add("order_payments", new JsonArray());
        o.getAsJsonArray("order_payments").add(payment);
        double paid = Json.round2(Json.num(o, "total_paid") + amount);
        o.addProperty("total_paid", paid);
        int status = (int) Json.num(o, "order_status_id");
        if (paid + 0.005 >= Json.num(o, "total") && ACTIVE.contains(status)) {
            String mode = "";
            for (JsonElement e : eposList("site_settings")) if ("order_complete_mode".equals(Json.str(e.getAsJsonObject(), "key"))) mode = Json.str(e.getAsJsonObject(), "value");
            o.addProperty("order_status_id", "auto".equalsIgnoreCase(mode) ? 5 : 4);
            o.addProperty("order_status", statusName((int) Json.num(o, "order_status_id")));
            o.addProperty("status", "completed");
        }
        o.addProperty("updated_at", Json.now());
        return payment;
    }

    private JsonElement payments(Req r) {
        business(r);
        JsonArray out = new JsonArray();
        for (JsonObject p : store.rows("epos_payments")) if (!r.has("order_id") || r.get("order_id").equals(Json.str(p, "order_id"))) out.add(p);
        return out;
    }
}
