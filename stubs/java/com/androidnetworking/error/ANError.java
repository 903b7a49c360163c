/*
 * Small replacement for Fast Android Networking (com.androidnetworking), written for this
 * project because no package registry here serves the original library. It covers only the
 * classes and members the app calls.
 */
package com.androidnetworking.error;

import com.google.gson.Gson;

/**
 * A failed request.
 * <ul>
 * <li>{@link #getErrorCode()}: HTTP status of a non-2xx answer; 0 when no answer came
 * (connection failure) or the answer could not be parsed.</li>
 * <li>{@link #getErrorBody()}: the answer's body text; "" when there was no answer.</li>
 * <li>{@link #getErrorDetail()}: {@link #CONNECTION_ERROR}, {@link #RESPONSE_FROM_SERVER_ERROR}
 * or {@link #PARSE_ERROR}.</li>
 * </ul>
 */
public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    public static final String CONNECTION_ERROR = "connectionError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String PARSE_ERROR = "parseError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(int errorCode, String errorBody, String errorDetail, Throwable cause) {
        super(errorDetail + (errorCode != 0 ? " (HTTP " + errorCode + ")" : "")
                + (cause != null ? ": " + cause : ""), cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody == null ? "" : errorBody;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    /** The error body parsed with Gson, or null when it is empty or not valid JSON for the type. */
    public <T> T getErrorAsObject(Class<T> objectClass) {
        try {
            return new Gson().fromJson(errorBody, objectClass);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
