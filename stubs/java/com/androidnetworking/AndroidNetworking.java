/*
 * Small replacement for Fast Android Networking (com.androidnetworking), written for this
 * project because no package registry here serves the original library. It covers only the
 * classes and members the app calls.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

/**
 * Entry point: {@link #initialize} keeps the app's own OkHttpClient (with its interceptors);
 * get/post/delete/upload start request builders; {@link #cancel} cancels in-flight requests by tag.
 */
public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** All later requests go through this client (a plain OkHttpClient is used until this is called). */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        ANRequest.useClient(okHttpClient);
    }

    /** GET; query parameters and headers. */
    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /** POST with a form-urlencoded body (or a JSON body via addApplicationJsonBody). */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** DELETE without a body. */
    public static ANRequest.DeleteRequestBuilder delete(String url) {
        return new ANRequest.DeleteRequestBuilder(url);
    }

    /** POST with a multipart/form-data body. */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    /** Cancels every in-flight request whose tag equals {@code tag}; their listeners are not called. */
    public static void cancel(Object tag) {
        ANRequest.cancelTagged(tag);
    }
}
