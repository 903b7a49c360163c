// Stand-in for the restaurant's backend API, written for running the app and its tests on this machine.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the server knows, in memory. The seed file's sections (restaurant, menu, settings, EPOS data ...)
 * are kept as loaded in {@link #data()}; the things the app creates live in named lists of JSON objects
 * (seeded from the file's lists of the same names). All access happens while holding this object's lock.
 */
public final class Store {

    /** The lists of stored records, by name. */
    static final String[] LISTS = {"users", "addresses", "cards", "orders", "reviews", "bookings", "wallet_history",
            "messages", "feedback", "payment_intents", "carts", "epos_customers", "epos_orders", "epos_payments"};

    private final Path seedFile;
    private JsonObject data;
    private final Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Map<String, Req.Upload> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String lastOtp;
    volatile String baseUrl = "";

    private Store(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        read();
    }

    static Store load(Path seed) throws IOException {
        if (!Files.isRegularFile(seed)) throw new IOException("stand-in API seed file not found: " + seed.toAbsolutePath());
        return new Store(seed);
    }

    private void read() throws IOException {
        data = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String name : LISTS) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : Json.array(data, name)) rows.add(e.getAsJsonObject());
            data.remove(name);
            lists.put(name, rows);
        }
    }

    // ---- for tests ----

    /** The seed file's sections as loaded (restaurant, site_settings, menu, epos ...); live, so a test may change them. */
    public synchronized JsonObject data() {
        return data;
    }

    /** A snapshot of one stored list (see {@link #LISTS}); the records themselves are live. */
    public synchronized List<JsonObject> list(String name) {
        return List.copyOf(rows(name));
    }

    public List<JsonObject> users() {
        return list("users");
    }

    public List<JsonObject> orders() {
        return list("orders");
    }

    public List<JsonObject> bookings() {
        return list("bookings");
    }

    public List<JsonObject> eposOrders() {
        return list("epos_orders");
    }

    /**
     * Puts everything back as the seed file has it (re-reading the file). Sign-in tokens of users that are in the
     * seed stay valid, so an app that is signed in stays signed in.
     */
    public synchronized void reset() throws IOException {
        read();
        uploads.clear();
        lastOtp = null;
        tokens.values().removeIf(id -> user(String.valueOf(id)) == null);
        refreshTokens.values().removeIf(id -> user(String.valueOf(id)) == null);
    }

    /** The last one-time code made by users/send-otp (also printed on stdout). */
    public synchronized String lastOtp() {
        return lastOtp;
    }

    // ---- records ----

    List<JsonObject> rows(String name) {
        List<JsonObject> rows = lists.get(name);
        if (rows == null) throw new IllegalArgumentException("no stored list " + name);
        return rows;
    }

    JsonObject section(String name) {
        return Json.object(data, name);
    }

    JsonArray seedArray(String name) {
        return Json.array(data, name);
    }

    /** Adds a record with the next free id (an int, or text when {@code textId}) and the created/modified times. */
    JsonObject insert(String list, JsonObject record, boolean textId) {
        int next = 1;
        for (JsonObject r : rows(list)) next = Math.max(next, (int) Json.num(r, "id") + 1);
        if (textId) record.addProperty("id", String.valueOf(next));
        else record.addProperty("id", next);
        String now = Json.now();
        if (!record.has("created")) record.addProperty("created", now);
        record.addProperty("modified", now);
        rows(list).add(record);
        return record;
    }

    JsonObject find(String list, String id) {
        if (id == null) return null;
        for (JsonObject r : rows(list)) if (id.equals(Json.str(r, "id"))) return r;
        return null;
    }

    JsonObject need(String list, String id, String what) {
        JsonObject r = find(list, id);
        if (r == null) throw new ApiServer.ApiError(404, what + " not found");
        return r;
    }

    // ---- the restaurant ----

    JsonObject restaurant() {
        return section("restaurant");
    }

    String restaurantId() {
        return Json.str(restaurant(), "id");
    }

    String businessId() {
        return Json.str(Json.object(restaurant(), "business"), "id");
    }

    /** True for this restaurant's id, and for no id at all. */
    boolean isRestaurant(String id) {
        return id == null || id.isBlank() || id.trim().equals(restaurantId());
    }

    // ---- users and tokens ----

    JsonObject user(String id) {
        JsonObject u = find("users", id);
        return u == null || Json.bool(u, "deleted") ? null : u;
    }

    JsonObject userByName(String username) {
        if (username == null) return null;
        for (JsonObject u : rows("users")) {
            if (!Json.bool(u, "deleted") && username.trim().equalsIgnoreCase(Json.str(u, "username"))) return u;
        }
        return null;
    }

    /** Makes a new token pair for the user and puts it in the response headers x-token / x-refresh-token. */
    void issueTokens(Req r, JsonObject user) {
        String token = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        int id = (int) Json.num(user, "id");
        tokens.put(token, id);
        refreshTokens.put(refresh, id);
        r.responseHeaders.put("x-token", token);
        r.responseHeaders.put("x-refresh-token", refresh);
    }

    /** The user of the request's x-token (or, failing that, of its x-refresh-token, with a new pair sent back). */
    JsonObject currentUser(Req r) {
        Integer id = r.header("x-token") == null ? null : tokens.get(r.header("x-token"));
        if (id == null && r.header("x-refresh-token") != null) {
            id = refreshTokens.get(r.header("x-refresh-token"));
            if (id != null && user(String.valueOf(id)) != null) issueTokens(r, user(String.valueOf(id)));
        }
        return id == null ? null : user(String.valueOf(id));
    }

    JsonObject requireUser(Req r) {
        JsonObject u = currentUser(r);
        if (u == null) throw new ApiServer.ApiError(401, "Please log in to continue");
        return u;
    }

    /** The signed-in user, who must be the one with {@code id}. */
    JsonObject requireSelf(Req r, String id) {
        JsonObject u = requireUser(r);
        if (!String.valueOf(id).equals(Json.str(u, "id"))) throw new ApiServer.ApiError(403, "You can only change your own account");
        return u;
    }

    void dropTokens(int userId) {
        tokens.values().removeIf(v -> v == userId);
        refreshTokens.values().removeIf(v -> v == userId);
    }

    /** A new 6-digit code for the user, kept on the user and printed to the log. */
    String newOtp(JsonObject user) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        user.addProperty("otp", code);
        lastOtp = code;
        System.out.println("[standin] OTP for user " + Json.str(user, "id") + " (" + Json.str(user, "username") + "): " + code);
        return code;
    }

    String randomId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    // ---- uploaded files ----

    /** Keeps an uploaded file and returns the URL it is served at ({@code <base>uploads/<name>}). */
    String saveUpload(Req.Upload file) {
        String clean = file.filename() == null ? "file" : file.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        String name = System.currentTimeMillis() + "-" + uploads.size() + "-" + clean;
        uploads.put(name, file);
        return baseUrl + "uploads/" + name;
    }

    Req.Upload upload(String name) {
        return uploads.get(name);
    }

    static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }
}
