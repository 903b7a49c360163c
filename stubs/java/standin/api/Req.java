// Stand-in for the restaurant's backend API, written for running the app and its tests on this machine.
package standin.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request: its path below /api/public/, the path variables of the matched route, and every parameter
 * merged into one map, from the query string and from a form-urlencoded, JSON or multipart body.
 */
final class Req {

    /** A file part of a multipart body. */
    record Upload(String filename, String contentType, byte[] data) {
    }

    final String method;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    final Map<String, String> responseHeaders = new LinkedHashMap<>();
    List<String> vars = new ArrayList<>();
    JsonElement json;
    private final HttpExchange exchange;

    Req(HttpExchange exchange, String path) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        this.path = path;
        parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (body.length == 0) return;
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
        } else if (type.contains("json")) {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A parameter, trimmed; null when absent. */
    String get(String name) {
        String v = params.get(name);
        return v == null ? null : v.trim();
    }

    /** A parameter, or "" when absent. */
    String opt(String name) {
        String v = get(name);
        return v == null ? "" : v;
    }

    boolean has(String name) {
        String v = get(name);
        return v != null && !v.isEmpty();
    }

    /** A parameter that must be present and non-blank; otherwise a 400 naming it. */
    String need(String name) {
        if (!has(name)) throw new ApiServer.ApiError(400, "The " + name.replace('_', ' ') + " field is required");
        return get(name);
    }

    double number(String name) {
        return Json.num(get(name));
    }

    String var(int index) {
        return vars.get(index);
    }

    String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null || v.isBlank() ? null : v.trim();
    }

    /** The body as a JSON object (JSON bodies), or the parameters as one (other bodies). */
    JsonObject bodyObject() {
        if (json != null && json.isJsonObject()) return json.getAsJsonObject();
        JsonObject o = new JsonObject();
        params.forEach(o::addProperty);
        return o;
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** multipart/form-data: text parts become parameters, file parts are kept in {@link #files}. */
    private void parseMultipart(byte[] body, String contentType) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = Math.max(headerEnd + 4, next - 2); // part data ends with CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, dataEnd);
            String name = headerValue(headers, "name"), filename = headerValue(headers, "filename"), type = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) type = line.substring(13).trim();
            }
            if (name != null) {
                if (filename != null) files.put(name, new Upload(filename, type, data));
                else params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String piece : headers.replace("\r\n", ";").split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
