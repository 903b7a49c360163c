// Stand-in for the restaurant's backend API, written for running the app and its tests on this machine.
package standin.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.api.ApiServer.ApiError;

/**
 * The two chats: support chat with the platform ({@code chat/}) and order help with the restaurant
 * ({@code order-help/}). Messages carry admin=0 from the customer and admin=1 from the other side (a test
 * can post one with admin=1); unread admin=1 messages are what chat-all-count counts, and reading a chat marks them read.
 */
final class ChatRoutes {

    private final Store store;

    ChatRoutes(Store store) {
        this.store = store;
    }

    void register(ApiServer s) {
        s.route("GET", "alrovik/chat", r -> messages(r, "chat"));
        s.route("POST", "alrovik/chat", r -> send(r, "chat"));
        s.route("GET", "alrovik/order-help", r -> messages(r, "order_help"));
        s.route("POST", "alrovik/order-help", r -> send(r, "order_help"));
        s.route("GET", "alrovik/chat/chat-all-count", this::counts);
        s.route("GET", "alrovik/chat/{questions}", r -> questions(r.var(0)));
        s.route("POST", "alrovik/chat/{questions}", r -> questions(r.var(0)));
    }

    private String userId(Req r) {
        for (String k : new String[]{"user_id", "customer_id"}) {
            if (r.has(k)) {
                if (store.user(r.get(k)) == null) throw new ApiError(404, "Customer not found");
                return r.get(k);
            }
        }
        return Json.str(store.requireUser(r), "id");
    }

    /** The user's messages of one chat, oldest first; with last_id only the newer ones. */
    private JsonElement messages(Req r, String kind) {
        String user = userId(r);
        String restaurant = r.has("restuarant_id") ? r.get("restuarant_id") : r.get("restaurant_id");
        boolean customerReading = !"1".equals(r.get("admin"));
        double lastId = r.number("last_id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : store.rows("messages")) {
            if (!kind.equals(Json.str(m, "kind")) || !user.equals(Json.str(m, "user_id")) || Json.num(m, "id") <= lastId) continue;
            if (restaurant != null && !restaurant.isEmpty() && !restaurant.equals(Json.str(m, "restaurant_id"))) continue;
            if (customerReading == (Json.num(m, "admin") == 1)) m.addProperty("read", true);
            out.add(view(m));
        }
        return Json.arr(out);
    }

    private JsonObject view(JsonObject m) {
        JsonObject v = Json.typed(m, "id,status,order_id,restaurant_id,user_id,admin,is_attach", null, null);
        v.addProperty("order_help", "order_help".equals(Json.str(m, "kind")));
        v.remove("kind");
        v.remove("read");
        JsonObject user = store.user(Json.str(m, "user_id"));
        v.add("user", Json.obj("image_url", user == null ? null : Json.str(user, "image_url")));
        return v;
    }

    /** A message: text (is_attach 0) or a file in the "attach" part (1 image, 2 audio), kept and served under uploads/. */
    private JsonElement send(Req r, String kind) {
        String user = userId(r);
        int attach = (int) r.number("is_attach");
        Req.Upload file = r.files.get("attach");
        if (attach != 0 && file == null) throw new ApiError(400, "Please attach a file");
        if (attach == 0 && r.opt("message").isEmpty()) throw new ApiError(400, "Please type a message");
        String orderId = r.opt("order_id");
        if (kind.equals("order_help")) {
            JsonObject order = store.find("orders", orderId);
            if (order == null) throw new ApiError(404, "Please choose the order you need help with");
            if (!user.equals(Json.str(order, "customer_id"))) throw new ApiError(403, "This order belongs to another customer");
        }
        JsonObject m = Json.obj("kind", kind, "user_id", user, "order_id", orderId.isEmpty() ? "0" : orderId,
                "restaurant_id", r.has("restaurant_id") ? r.get("restaurant_id") : store.restaurantId(),
                "admin", r.has("admin") ? r.get("admin") : "0", "status", r.has("status") ? r.get("status") : "1",
                "is_attach", String.valueOf(attach), "message", r.opt("message"), "read", false);
        if (file != null) m.addProperty("image_url", store.saveUpload(file));
        store.insert("messages", m, false);
        return view(m);
    }

    /** {chat_count, order_help_count, total_count}: unread messages from the platform / the restaurant. */
    private JsonElement counts(Req r) {
        String user = r.has("customer_id") ? r.get("customer_id") : null;
        if (user == null) {
            JsonObject current = store.currentUser(r);
            user = current == null ? "" : Json.str(current, "id");
        }
        int chat = 0, help = 0;
        for (JsonObject m : store.rows("messages")) {
            if (!user.equals(Json.str(m, "user_id")) || Json.num(m, "admin") != 1 || Json.bool(m, "read")) continue;
            if ("chat".equals(Json.str(m, "kind"))) chat++;
            else help++;
        }
        return Json.obj("chat_count", chat, "order_help_count", help, "total_count", chat + help);
    }

    /** The canned question lists (chat-general-question, chat-order-question) from the seed's chat_questions. */
    private JsonElement questions(String name) {
        JsonElement list = store.section("chat_questions").get(name);
        if (list == null) throw new ApiError(404, "No such question list: " + name);
        return list;
    }
}
