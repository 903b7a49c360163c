// Stand-in for the restaurant's backend API, written for running the app and its tests on this machine.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collection;

/** Small JSON helpers: building objects, reading loosely typed values, typing fields for the app's models. */
final class Json {

    static final Gson GSON = new Gson();
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private Json() {
    }

    /** An object from key/value pairs; values may be JsonElements, Strings, Numbers, Booleans or null (skipped). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String key, Object value) {
        if (value == null) return;
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? new JsonObject() : o.deepCopy();
    }

    /** The value as text ("" for objects and arrays), or null when absent or JSON null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e instanceof JsonNull) return null;
        return e.isJsonPrimitive() ? e.getAsString() : "";
    }

    static double num(JsonObject o, String key) {
        return num(str(o, key));
    }

    /** A lenient number: null, blank or unparsable text is 0. */
    static double num(String s) {
        if (s == null || s.isBlank()) return 0;
        try {
            return Double.parseDouble(s.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A whole number such as an id (0 when absent). */
    static int id(JsonObject o, String key) {
        return (int) Math.round(num(o, key));
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y"));
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /** Now as the server's timestamps look: UTC, e.g. 2024-05-01T18:30:00.000Z. */
    static String now() {
        return STAMP.format(Instant.now());
    }

    /**
     * Gives the listed fields of a copy of {@code o} the JSON types the app's model declares, so Gson can read
     * them: ints, floats (2 decimals kept) and booleans. Form values arrive as text; blank text becomes 0/false.
     */
    static JsonObject typed(JsonObject o, String ints, String floats, String bools) {
        JsonObject out = copy(o);
        for (String k : names(ints)) if (out.has(k)) out.addProperty(k, Math.round(num(out, k)));
        for (String k : names(floats)) if (out.has(k)) out.addProperty(k, round2(num(out, k)));
        for (String k : names(bools)) if (out.has(k)) out.addProperty(k, bool(out, k));
        return out;
    }

    private static String[] names(String csv) {
        return csv == null || csv.isEmpty() ? new String[0] : csv.split(",");
    }

    /** Great-circle distance in miles, or -1 when a coordinate is missing. */
    static double miles(String lat1, String lon1, String lat2, String lon2) {
        if (lat1 == null || lon1 == null || lat2 == null || lon2 == null
                || lat1.isBlank() || lon1.isBlank() || lat2.isBlank() || lon2.isBlank()) return -1;
        double p1 = Math.toRadians(num(lat1)), p2 = Math.toRadians(num(lat2));
        double dp = p2 - p1, dl = Math.toRadians(num(lon2) - num(lon1));
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
