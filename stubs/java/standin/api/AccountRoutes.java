// Stand-in for the restaurant's backend API, written for running the app and its tests on this machine.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import standin.api.ApiServer.ApiError;

/** The customer's account: sign-in, profile, one-time codes, address book, saved cards, credit, feedback, cart sync. */
final class AccountRoutes {

    /** Profile fields a customer may change with POST users/{id}; ids, credit, points and verification are the server's. */
    private static final String[] EDITABLE = {"first_name", "last_name", "username", "phone_number", "address",
            "newsletter", "sms_permissions", "device_id", "device_type", "order_place", "order_accept", "order_reject",
            "order_delivered", "book_table", "book_status", "important_update"};

    private final Store store;

    AccountRoutes(Store store) {
        this.store = store;
    }

    void register(ApiServer s) {
        s.route("POST", "alrovik/users/login", this::login);
        s.route("POST", "alrovik/users/signup", this::signup);
        s.route("POST", "alrovik/users/forgot-password", this::forgotPassword);
        s.route("GET", "alrovik/users/me", r -> view(store, store.requireUser(r)));
        s.route("GET", "alrovik/users/send-otp", this::sendOtp);
        s.route("POST", "alrovik/users/{id}/verify-otp", this::verifyOtp);
        s.route("POST", "alrovik/users/{id}", this::updateUser);
        s.route("POST", "alrovik/users/{id}/remove-image", this::removeImage);
        s.route("DELETE", "alrovik/users/{id}", this::deleteUser);
        s.route("GET", "alrovik/address-book", this::addresses);
        s.route("POST", "alrovik/address-book", r -> saveAddress(r, null));
        s.route("GET", "alrovik/address-book/{id}", r -> addressView(ownAddress(r)));
        s.route("POST", "alrovik/address-book/{id}", r -> saveAddress(r, ownAddress(r)));
        s.route("DELETE", "alrovik/address-book/{id}", this::deleteAddress);
        s.route("GET", "alrovik/cards", this::cards);
        s.route("POST", "alrovik/cards", this::addCard);
        s.route("DELETE", "alrovik/cards/{id}", this::deleteCard);
        s.route("POST", "alrovik/cards/payment-intent", this::paymentIntent);
        s.route("GET", "alrovik/wallet-history", this::walletHistory);
        s.route("POST", "alrovik/wallet-history", this::addWalletEntry);
        s.route("POST", "alrovik/app-feedback", this::feedback);
        s.route("GET", "alrovik/referrals/refferral-pending", this::referred);
        s.route("POST", "alrovik/cart/cart-bulk", this::saveCart);
        s.route("GET", "alrovik/cart", r -> Json.array(cartOf(customer(r)), "carts"));
        s.route("DELETE", "alrovik/cart/delete-all", this::clearCart);
    }

    // ---- users ----

    /** A user as the app's UserDetails: no password or pending code; first_user is "Y" until the first order. */
    static JsonObject view(Store store, JsonObject user) {
        JsonObject v = Json.typed(user, "id,role_id,total_earn_point", "wallet_amount", null);
        v.remove("password");
        v.remove("otp");
        v.remove("deleted");
        boolean ordered = false;
        for (JsonObject o : store.rows("orders")) {
            if (Json.str(user, "id").equals(Json.str(o, "customer_id")) && !ShopRoutes.CANCELLED.contains(Store.lower(Json.str(o, "status")))) ordered = true;
        }
        v.addProperty("first_user", ordered ? "N" : "Y");
        return v;
    }

    private JsonElement login(Req r) {
        String username = r.need("username"), password = r.need("password");
        JsonObject user = store.userByName(username);
        if (user == null || !password.equals(Json.str(user, "password"))) throw new ApiError(401, "Invalid email or password");
        if ("0".equals(Json.str(user, "status"))) throw new ApiError(403, "Your account has been deactivated");
        if (r.has("device_id")) user.addProperty("device_id", r.get("device_id"));
        store.issueTokens(r, user);
        JsonObject v = view(store, user);
        v.addProperty("password", password); // the app keeps the login answer to pre-fill "remember me"
        return v;
    }

    /** Sign-up (the app uses it for Facebook/Google sign-in): a known email with a social id signs that user in. */
    private JsonElement signup(Req r) {
        String username = r.need("username");
        if (!username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "Please enter a valid email address");
        JsonObject user = store.userByName(username);
        if (user != null) {
            if (!r.has("social_id")) throw new ApiError(400, "This email is already registered, please log in");
            user.addProperty("social_id", r.get("social_id"));
        } else {
            user = Json.obj("role_id", 3, "username", username, "first_name", r.opt("first_name"), "last_name", r.opt("last_name"),
                    "password", r.has("password") ? r.get("password") : store.randomId(""), "phone_number", r.opt("phone_number"),
                    "email_verify", r.has("social_id") ? "true" : "false", "phone_verify", "false", "status", "1",
                    "wallet_amount", 0, "total_earn_point", 0, "social_id", r.opt("social_id"), "device_id", r.opt("device_id"),
                    "device_type", "Android", "newsletter", "0", "sms_permissions", "1", "order_place", "7", "order_accept", "7",
                    "order_reject", "7", "order_delivered", "7", "book_table", "7", "book_status", "7", "important_update", "7",
                    "deleted_status", "N", "referred_by", referrer(r.get("referral_code")));
            store.insert("users", user, false);
            String first = r.opt("first_name").replaceAll("[^A-Za-z]", "").toUpperCase();
            user.addProperty("referral_code", (first.isEmpty() ? "USER" : first) + Json.str(user, "id"));
        }
        if (r.has("device_id")) user.addProperty("device_id", r.get("device_id"));
        store.issueTokens(r, user);
        return view(store, user);
    }

    private String referrer(String code) {
        if (code == null) return "";
        for (JsonObject u : store.rows("users")) if (code.equalsIgnoreCase(Json.str(u, "referral_code"))) return Json.str(u, "referral_code");
        return "";
    }

    private JsonElement forgotPassword(Req r) {
        JsonObject user = store.userByName(r.need("username"));
        if (user == null) throw new ApiError(404, "No account was found with this email address");
        // Nothing is mailed and the stored password stays as it was: the stub only prints this
        // line, though its answer tells the app that a new password has been sent.
        System.out.println("[standin] password reset mail for " + Json.str(user, "username"));
        return Json.obj("id", Json.id(user, "id"), "message", "A new password has been sent to your email address");
    }

    private JsonElement sendOtp(Req r) {
        JsonObject user = store.requireUser(r);
        store.newOtp(user);
        String to = Json.str(user, "phone_number");
        return Json.obj("message", "A verification code has been sent to " + (to == null || to.isEmpty() ? Json.str(user, "username") : to));
    }

    private JsonElement verifyOtp(Req r) {
        JsonObject user = store.requireSelf(r, r.var(0));
        String code = r.need("otp"), pending = Json.str(user, "otp");
        if (pending == null || pending.isEmpty()) throw new ApiError(400, "Please request a verification code first");
        if (!pending.equals(code)) throw new ApiError(400, "The verification code is incorrect");
        user.remove("otp");
        user.addProperty(Store.lower(r.get("type")).equals("email") ? "email_verify" : "phone_verify", "true");
        JsonObject v = view(store, user);
        v.addProperty("message", "Verified successfully");
        return v;
    }

    /** Profile, notification settings, FCM token (form), phone (JSON body) or photo (multipart image/cover_image). */
    private JsonElement updateUser(Req r) {
        JsonObject user = store.requireSelf(r, r.var(0));
        for (String field : EDITABLE) {
            String value = r.get(field);
            if (value == null) continue;
            if (field.equals("username")) {
                JsonObject other = store.userByName(value);
                if (value.isEmpty() || other != null && other != user) throw new ApiError(400, "This email is already registered");
            }
            if (field.equals("phone_number") && !value.equals(Json.str(user, "phone_number"))) user.addProperty("phone_verify", "false");
            user.addProperty(field, value);
        }
        Req.Upload image = r.files.get("image"), cover = r.files.get("cover_image");
        if (image != null) {
            String url = store.saveUpload(image);
            user.addProperty("image", url.substring(url.lastIndexOf('/') + 1));
            user.addProperty("image_url", url);
            user.addProperty("thumb_url", url);
        }
        if (cover != null) user.addProperty("cover_image", store.saveUpload(cover));
        user.addProperty("modified", Json.now());
        return view(store, user);
    }

    private JsonElement removeImage(Req r) {
        JsonObject user = store.requireSelf(r, r.var(0));
        for (String f : new String[]{"image", "image_url", "thumb_url", "cover_image"}) user.remove(f);
        return view(store, user);
    }

    private JsonElement deleteUser(Req r) {
        JsonObject user = store.requireSelf(r, r.var(0));
        user.addProperty("deleted", true);
        user.addProperty("deleted_status", "Y");
        store.dropTokens(Json.id(user, "id"));
        return Json.obj("message", "Your account has been deleted");
    }

    /** The customer a request is about: its customer_id / user_id parameter, else the signed-in user. */
    private JsonObject customer(Req r) {
        String id = r.has("customer_id") ? r.get("customer_id") : r.get("user_id");
        if (id == null || id.isEmpty()) return store.requireUser(r);
        JsonObject user = store.user(id);
        if (user == null) throw new ApiError(404, "Customer not found");
        return user;
    }

    // ---- address book ----

    private JsonElement addresses(Req r) {
        String userId = Json.str(customer(r), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.rows("addresses")) {
            if (userId.equals(Json.str(a, "user_id")) && !Json.bool(a, "deleted")) out.add(addressView(a));
        }
        return Json.arr(out);
    }

    /** An address with its delivery status from this restaurant: distance, charge, delivery_available/out_of_delivery. */
    private JsonObject addressView(JsonObject a) {
        JsonObject v = Json.typed(a, "id,user_id", null, null);
        v.remove("deleted");
        v.addProperty("customer_id", Json.str(a, "user_id"));
        v.addProperty("status", true);
        double[] quote = ShopRoutes.deliveryQuote(store, Json.str(a, "latitude"), Json.str(a, "longitude"));
        v.addProperty("to_distance", Json.round2(Math.max(quote[0], 0)));
        v.addProperty("deliveryCharge", Math.max(quote[1], 0));
        v.addProperty("deliveryMin", Json.num(store.restaurant(), "minimum_order"));
        v.addProperty("deliverable", quote[1] >= 0);
        v.addProperty("delivery_status", quote[1] >= 0 ? "delivery_available" : "out_of_delivery");
        return v;
    }

    private JsonObject ownAddress(Req r) {
        JsonObject a = store.find("addresses", r.var(0));
        if (a == null || Json.bool(a, "deleted")) throw new ApiError(404, "Address not found");
        return a;
    }

    private JsonElement saveAddress(Req r, JsonObject existing) {
        String userId = r.has("user_id") ? r.get("user_id") : Json.str(customer(r), "id");
        if (store.user(userId) == null) throw new ApiError(404, "Customer not found");
        if (existing != null && !userId.equals(Json.str(existing, "user_id"))) throw new ApiError(404, "Address not found");
        String address = r.need("address"), zipcode = r.need("zipcode").toUpperCase();
        String lat = r.opt("latitude"), lng = r.opt("longitude");
        if (Json.num(lat) == 0 && Json.num(lng) == 0) {
            JsonObject pc = ShopRoutes.postcode(store, zipcode);
            if (pc == null) throw new ApiError(400, "We could not find the postcode " + zipcode);
            lat = Json.str(pc, "latitude");
            lng = Json.str(pc, "longitude");
        }
        JsonObject a = existing != null ? existing : new JsonObject();
        a.addProperty("user_id", Integer.parseInt(userId));
        a.addProperty("title", r.has("title") ? r.get("title") : "Home");
        a.addProperty("flat_no", r.opt("flat_no"));
        a.addProperty("address", address);
        a.addProperty("zipcode", zipcode);
        a.addProperty("latitude", lat);
        a.addProperty("longitude", lng);
        a.addProperty("landmark", r.opt("landmark"));
        a.addProperty("restaurant_id", r.opt("restaurant_id"));
        if (existing == null) store.insert("addresses", a, false);
        else a.addProperty("modified", Json.now());
        return addressView(a);
    }

    private JsonElement deleteAddress(Req r) {
        ownAddress(r).addProperty("deleted", true);
        return Json.obj("message", "Address deleted");
    }

    // ---- cards and payments ----

    private JsonElement cards(Req r) {
        String userId = Json.str(customer(r), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.rows("cards")) if (userId.equals(Json.str(c, "customer_id"))) out.add(cardView(c));
        return Json.arr(out);
    }

    private static JsonObject cardView(JsonObject c) {
        return Json.typed(c, "id,customer_id,exp_month,exp_year", null, "status");
    }

    private JsonElement addCard(Req r) {
        JsonObject user = customer(r);
        String token = r.need("stripe_token_id"), number = r.need("card_number");
        int month = (int) r.number("exp_month"), year = (int) r.number("exp_year");
        if (year < 100) year += 2000; // the app sends the card's two-digit year (MM/YY)
        if (month < 1 || month > 12 || year < 2000) throw new ApiError(400, "Please enter a valid expiry date");
        if (YearMonth.of(year, month).isBefore(YearMonth.now())) throw new ApiError(400, "This card has expired");
        JsonObject card = Json.obj("customer_id", Json.str(user, "id"), "customer_name", r.opt("customer_name"),
                "stripe_token_id", token, "stripe_customer_id", r.has("stripe_customer_id") ? r.get("stripe_customer_id") : store.randomId("cus_"),
                "card_id", r.has("card_id") ? r.get("card_id") : store.randomId("card_"), "card_number", number.length() > 4 ? number.substring(number.length() - 4) : number,
                "card_brand", r.opt("card_brand"), "card_type", r.opt("card_type"), "exp_month", month, "exp_year", year,
                "country", r.opt("country"), "service_type", r.has("service_type") ? r.get("service_type") : "normal",
                "client_ip", r.opt("client_ip"), "status", true);
        return cardView(store.insert("cards", card, false));
    }

    private JsonElement deleteCard(Req r) {
        JsonObject card = store.need("cards", r.var(0), "Card");
        store.rows("cards").remove(card);
        return Json.obj("message", "Card removed");
    }

    /** A Stripe payment intent stand-in: a new pi_ id for the amount, answered as its client secret (the app confirms that with Stripe itself). */
    private JsonElement paymentIntent(Req r) {
        double amount = r.number("amount");
        if (amount <= 0) throw new ApiError(400, "Please enter a valid amount");
        // The intent exists only in this store. Its pi_ id and the client secret built from it are
        // random strings made here without any call to Stripe, whose real payment intents are
        // created on Stripe's own servers.
        String id = store.randomId("pi_");
        JsonObject intent = Json.obj("payment_intent_id", id, "client_secret", id + "_secret_" + store.randomId(""),
                "amount", Json.round2(amount), "currency", Store.lower(Json.str(store.restaurant(), "currency_code")),
                "customer_id", r.opt("customer_id"), "restaurant_id", r.opt("restaurant_id"), "stripe_token_id", r.opt("stripe_token_id"),
                "stripe_customer_id", r.opt("stripe_customer_id"), "service_type", r.has("service_type") ? r.get("service_type") : "normal",
                "customer_name", r.opt("customer_name"), "status", "requires_confirmation");
        store.insert("payment_intents", intent, false);
        return Json.obj("payment_intent_id", Json.str(intent, "client_secret"), "client_secret", Json.str(intent, "client_secret"), "amount", Json.round2(amount),
                "status", "requires_confirmation");
    }

    // ---- credit (wallet) ----

    private JsonElement walletHistory(Req r) {
        String userId = Json.str(customer(r), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : store.rows("wallet_history")) {
            if (userId.equals(Json.str(w, "customer_id"))) out.add(0, Json.typed(w, "status", "amount", null));
        }
        return Json.arr(out);
    }

    private JsonElement addWalletEntry(Req r) {
        JsonObject user = customer(r);
        double amount = r.number("amount");
        if (amount <= 0) throw new ApiError(400, "Please enter a valid amount");
        String type = r.has("transation_type") ? r.get("transation_type") : r.opt("transaction_type");
        String detail = r.has("transation_detail") ? r.get("transation_detail") : r.opt("transaction_details");
        boolean debit = Store.lower(type).startsWith("debit");
        return Json.typed(walletEntry(store, user, debit ? -amount : amount, r.has("purpose") ? r.get("purpose") : "Money added in wallet", detail),
                "status", "amount", null);
    }

    /** Moves the user's credit by {@code change} (negative = spend) and records it; 400 when the credit is too low. */
    static JsonObject walletEntry(Store store, JsonObject user, double change, String purpose, String detail) {
        double balance = Json.num(user, "wallet_amount");
        if (balance + change < -0.005) throw new ApiError(400, "Insufficient credit balance");
        balance = Json.round2(balance + change);
        user.addProperty("wallet_amount", balance);
        JsonObject entry = Json.obj("customer_id", Json.str(user, "id"), "store_name", Json.str(store.restaurant(), "restaurant_name"),
                "amount", Json.round2(Math.abs(change)), "transaction_type", change < 0 ? "Debited" : "Credited", "status", 1,
                "purpose", purpose, "transaction_details", detail == null ? "" : detail, "balance", Json.money(balance));
        return store.insert("wallet_history", entry, true);
    }

    // ---- feedback, referrals, cart ----

    private JsonElement feedback(Req r) {
        JsonObject user = customer(r);
        JsonObject f = Json.obj("customer_id", Json.str(user, "id"), "subject", r.opt("subject"), "message", r.need("message"));
        store.insert("feedback", f, false);
        return Json.obj("id", Json.id(f, "id"), "message", "Thank you for your feedback");
    }

    /** The people the signed-in user referred (users whose referred_by is their referral code). */
    private JsonElement referred(Req r) {
        JsonObject user = store.requireUser(r);
        String code = Json.str(user, "referral_code");
        double amount = Json.num(store.section("referral"), "receive_amount");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : store.rows("users")) {
            if (code == null || code.isEmpty() || !code.equalsIgnoreCase(Json.str(u, "referred_by"))) continue;
            boolean ordered = "N".equals(Json.str(view(store, u), "first_user"));
            out.add(Json.obj("first_name", Json.str(u, "first_name"), "last_name", Json.str(u, "last_name"), "username", Json.str(u, "username"),
                    "receive_amount", amount, "created", Json.str(u, "created"), "status", ordered ? "Completed" : "Pending"));
        }
        return Json.arr(out);
    }

    private JsonObject cartOf(JsonObject user) {
        for (JsonObject c : store.rows("carts")) if (Json.str(user, "id").equals(Json.str(c, "customer_id"))) return c;
        return store.insert("carts", Json.obj("customer_id", Json.str(user, "id"), "carts", new JsonArray()), false);
    }

    private JsonElement saveCart(Req r) {
        JsonElement carts;
        try {
            carts = JsonParser.parseString(r.need("carts"));
        } catch (RuntimeException e) {
            throw new ApiError(400, "carts must be a JSON array");
        }
        if (!carts.isJsonArray()) throw new ApiError(400, "carts must be a JSON array");
        JsonObject cart = cartOf(customer(r));
        cart.add("carts", carts);
        cart.addProperty("modified", Json.now());
        return Json.obj("message", "Cart saved", "count", carts.getAsJsonArray().size());
    }

    private JsonElement clearCart(Req r) {
        cartOf(store.requireUser(r)).add("carts", new JsonArray());
        return Json.obj("message", "Cart cleared");
    }
}
