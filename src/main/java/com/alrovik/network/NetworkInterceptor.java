/*
 * Adds headers to each outgoing HTTP call passing through the OkHttp chain and captures rotated
 * tokens from the replies. It attaches the app's package name and every stored header token, then
 * sends the request. If the response carries both a new x-token and a new x-refresh-token, it
 * saves them for later calls. I/O failures are logged and rethrown unchanged.
 */
package com.alrovik.network;

import com.alrovik.MyApp;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {

            Request.Builder builder = request.newBuilder();
            Map<String, String> headerTokens = MyApp.getInstance().getMyPreferences().getHeaderTokens();

            // addHeader appends rather than replaces, so an existing package-name header would be
            // sent twice.
            builder.addHeader("package-name", MyApp.getInstance().getPackageName());

            if (headerTokens != null) {
                for (Map.Entry<String, String> entry : headerTokens.entrySet()) {
                    // header() replaces any same-named header already on the request, so stored
                    // tokens override values set by the caller.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }


            Response response = chain.proceed(builder.build());

            // Store refreshed tokens when the server sends both
            String newToken = response.header("x-token", null);
            String newRefreshToken = response.header("x-refresh-token", null);
            // A response with only one of the two tokens saves nothing, which keeps the stored
            // pair together.
            if (newToken != null && newRefreshToken != null) {
                MyApp.getInstance().getMyPreferences().saveHeaderTokens(newToken, newRefreshToken);
            }
            return response;
        } catch (UnknownHostException e) {
            // Host-resolution failures are printed and rethrown like other I/O errors, so the
            // caller still gets the exception.
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

}
