/*
 * Small replacement for Fast Android Networking (com.androidnetworking), written for this
 * project because no package registry here serves the original library. It covers only the
 * classes and members the app calls.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;

/** Receives a request's answer parsed as a JSON array; called on the main thread. */
public interface JSONArrayRequestListener {
    void onResponse(JSONArray response);

    void onError(ANError anError);
}
