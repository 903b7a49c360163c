/*
 * Small replacement for Fast Android Networking (com.androidnetworking), written for this
 * project because no package registry here serves the original library. It covers only the
 * classes and members the app calls.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Receives a request's answer parsed with Gson into T; called on the main thread. */
public interface ParsedRequestListener<T> {
    void onResponse(T response);

    void onError(ANError anError);
}
