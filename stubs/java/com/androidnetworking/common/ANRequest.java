/*
 * Small replacement for Fast Android Networking (com.androidnetworking), written for this
 * project because no package registry here serves the original library. It covers only the
 * classes and members the app calls.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One built request. getAsJSONObject / getAsJSONArray / getAsObject send it through the
 * OkHttpClient given to AndroidNetworking.initialize on a background thread, parse the answer
 * there, and call the listener on the Android main thread. A 2xx answer that parses goes to
 * onResponse; anything else (non-2xx status, I/O failure, unparsable body) goes to onError.
 * A request cancelled by tag calls neither. Null names/values given to the builders are skipped.
 */
public class ANRequest {

    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static volatile OkHttpClient sClient;
    private static final Set<ANRequest> IN_FLIGHT = Collections.newSetFromMap(new ConcurrentHashMap<ANRequest, Boolean>());
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ANRequest-worker");
        t.setDaemon(true);
        return t;
    });
    /** Runs listener callbacks: posted to the main looper. */
    private static volatile Executor sDelivery = r -> new Handler(Looper.getMainLooper()).post(r);

    private final String method;
    private final String url;
    private final List<String[]> headers;
    private final List<String[]> queryParameters;
    private final Object tag;
    private final BodySource bodySource;
    private volatile boolean cancelled;
    private volatile Call call;

    ANRequest(Builder<?> builder) {
        this.method = builder.method;
        this.url = builder.url;
        this.headers = new ArrayList<>(builder.headers);
        this.queryParameters = new ArrayList<>(builder.queryParameters);
        this.tag = builder.tag;
        this.bodySource = builder.bodySource();
    }

    // ---- plumbing used by AndroidNetworking ----

    /** Used by AndroidNetworking.initialize. */
    public static void useClient(OkHttpClient client) {
        sClient = client;
    }

    /** Used by AndroidNetworking.cancel. */
    public static void cancelTagged(Object tag) {
        if (tag == null) return;
        for (ANRequest request : IN_FLIGHT) {
            if (tag.equals(request.tag)) request.cancel();
        }
    }

    private void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) c.cancel();
    }

    // ---- results ----

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        submit(JSONObject::new, listener::onResponse, listener::onError);
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        submit(JSONArray::new, listener::onResponse, listener::onError);
    }

    /** Parses the answer with Gson into {@code objectClass}. */
    public <T> void getAsObject(final Class<T> objectClass, final ParsedRequestListener<T> listener) {
        submit(body -> {
            T parsed = GSON.fromJson(body, objectClass);
            if (parsed == null) throw new JsonParseException("empty response body");
            return parsed;
        }, listener::onResponse, listener::onError);
    }

    private interface Parser<T> {
        T parse(String body) throws Exception;
    }

    private interface Sink<T> {
        void accept(T value);
    }

    private <T> void submit(final Parser<T> parser, final Sink<T> onResponse, final Sink<ANError> onError) {
        IN_FLIGHT.add(this);
        WORKERS.execute(() -> {
            T result = null;
            ANError error = null;
            try {
                if (cancelled) return;
                Call c = client().newCall(toOkHttpRequest());
                call = c;
                if (cancelled) c.cancel();
                try (Response response = c.execute()) {
                    ResponseBody responseBody = response.body();
                    String body = responseBody != null ? responseBody.string() : "";
                    if (!response.isSuccessful()) {
                        error = new ANError(response.code(), body, ANError.RESPONSE_FROM_SERVER_ERROR, null);
                    } else {
                        try {
                            result = parser.parse(body);
                        } catch (Exception e) {
                            error = new ANError(0, body, ANError.PARSE_ERROR, e);
                        }
                    }
                }
            } catch (Exception e) { // I/O failure, cancelled call, bad URL, interceptor failure
                error = new ANError(0, "", ANError.CONNECTION_ERROR, e);
            } finally {
                IN_FLIGHT.remove(this);
            }
            final T finalResult = result;
            final ANError finalError = error;
            sDelivery.execute(() -> {
                // In this stub a cancelled request delivers nothing, unlike Fast Android
                // Networking, which calls onError with the error detail requestCancelledError.
                if (cancelled) return;
                if (finalError != null) onError.accept(finalError);
                else onResponse.accept(finalResult);
            });
        });
    }

    private static OkHttpClient client() {
        OkHttpClient c = sClient;
        if (c == null) {
            synchronized (ANRequest.class) {
                if (sClient == null) sClient = new OkHttpClient();
                c = sClient;
            }
        }
        return c;
    }

    private Request toOkHttpRequest() {
        HttpUrl parsed = HttpUrl.get(url); // throws IllegalArgumentException for a bad URL
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (String[] q : queryParameters) urlBuilder.addQueryParameter(q[0], q[1]);
        Request.Builder rb = new Request.Builder().url(urlBuilder.build());
        for (String[] h : headers) rb.addHeader(h[0], h[1]);
        if (tag != null) rb.tag(tag);
        rb.method(method, bodySource == null ? null : bodySource.create());
        return rb.build();
    }

    private interface BodySource {
        RequestBody create();
    }

    /** Adds {@code obj}'s fields as flat name/value pairs, named as Gson names them; nulls skipped. */
    static void flatten(Object obj, List<String[]> out) {
        if (obj == null) return;
        if (obj instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
                if (e.getKey() == null || e.getValue() == null) continue;
                Object v = e.getValue();
                out.add(new String[]{String.valueOf(e.getKey()),
                        v instanceof String ? (String) v : asText(GSON.toJsonTree(v))});
            }
            return;
        }
        JsonElement tree = GSON.toJsonTree(obj);
        if (!tree.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
            if (e.getValue() == null || e.getValue().isJsonNull()) continue;
            out.add(new String[]{e.getKey(), asText(e.getValue())});
        }
    }

    private static String asText(JsonElement value) {
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    // ---- builders ----

    /** Shared by all builders: headers, query parameters, tag. */
    public abstract static class Builder<B extends Builder<B>> {
        final String method;
        final String url;
        final List<String[]> headers = new ArrayList<>();
        final List<String[]> queryParameters = new ArrayList<>();
        Object tag;

        Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        BodySource bodySource() {
            return null;
        }

        public B addHeaders(String key, String value) {
            if (key != null && value != null) headers.add(new String[]{key, value});
            return self();
        }

        public B addQueryParameter(String key, String value) {
            if (key != null && value != null) queryParameters.add(new String[]{key, value});
            return self();
        }

        public B addQueryParameter(Map<String, String> queryParameterMap) {
            flatten(queryParameterMap, queryParameters);
            return self();
        }

        /** Tag for AndroidNetworking.cancel(tag). */
        public B setTag(Object tag) {
            this.tag = tag;
            return self();
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        public GetRequestBuilder(String url) {
            super("GET", url);
        }
    }

    public static class DeleteRequestBuilder extends Builder<DeleteRequestBuilder> {
        public DeleteRequestBuilder(String url) {
            super("DELETE", url);
        }
    }

    /** POST: form-urlencoded body parameters, or a JSON body if addApplicationJsonBody was called. */
    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        private final List<String[]> bodyParameters = new ArrayList<>();
        private String jsonBody;

        public PostRequestBuilder(String url) {
            super("POST", url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (key != null && value != null) bodyParameters.add(new String[]{key, value});
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> bodyParameterMap) {
            flatten(bodyParameterMap, bodyParameters);
            return this;
        }

        /** The object's fields (or a Map's entries) as form fields, named as Gson names them. */
        public PostRequestBuilder addBodyParameter(Object object) {
            flatten(object, bodyParameters);
            return this;
        }

        /** Sends {@code object} serialized by Gson as an application/json body. */
        public PostRequestBuilder addApplicationJsonBody(Object object) {
            jsonBody = GSON.toJson(object);
            return this;
        }

        @Override
        BodySource bodySource() {
            final String json = jsonBody;
            final List<String[]> params = new ArrayList<>(bodyParameters);
            return () -> {
                if (json != null) return RequestBody.create(JSON, json);
                FormBody.Builder form = new FormBody.Builder();
                for (String[] p : params) form.add(p[0], p[1]);
                return form.build();
            };
        }
    }

    /** POST with a multipart/form-data body of text parameters and files. */
    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {
        private final List<String[]> parameters = new ArrayList<>();
        private final List<Object[]> files = new ArrayList<>();

        public MultiPartBuilder(String url) {
            super("POST", url);
        }

        public MultiPartBuilder addMultipartParameter(Map<String, String> parameterMap) {
            flatten(parameterMap, parameters);
            return this;
        }

        /** The object's fields (or a Map's entries) as text parts, named as Gson names them. */
        public MultiPartBuilder addMultipartParameter(Object object) {
            flatten(object, parameters);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            if (key != null && file != null) files.add(new Object[]{key, file});
            return this;
        }

        @Override
        BodySource bodySource() {
            final List<String[]> params = new ArrayList<>(parameters);
            final List<Object[]> fileParts = new ArrayList<>(files);
            return () -> {
                if (params.isEmpty() && fileParts.isEmpty()) return new FormBody.Builder().build();
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (String[] p : params) multipart.addFormDataPart(p[0], p[1]);
                for (Object[] f : fileParts) {
                    File file = (File) f[1];
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = type != null ? MediaType.parse(type) : OCTET_STREAM;
                    multipart.addFormDataPart((String) f[0], file.getName(), RequestBody.create(mediaType, file));
                }
                return multipart.build();
            };
        }
    }
}
