/*
 * For each push message, merges the data payload, flattening a nested JSON "data" object, and
 * picks a title and text with fallbacks to the notification block and the app name. It then posts
 * a notification whose PendingIntent opens MainActivity with destination, order and booking
 * extras, and sends the "pushNotification" local broadcast. onNewToken stores a new token and,
 * when a user is signed in, sends it to the server in a profile update. The notification channel
 * is created on demand and only once.
 */
package com.alrovik.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.MainActivity;
import com.alrovik.common.Validators;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push messages: shows each one as a notification that opens MainActivity at the screen it is
 * about, and tells open screens (the "pushNotification" receivers) to refresh.
 */
public class NotificationService extends FirebaseMessagingService {

    /**
     * Used both to create the channel and to build each notification; from Android O onward a
     * notification shows only on an existing channel.
     */
    private static final String CHANNEL_ID = "order_updates";

    /** Used by the system. */
    public NotificationService() {
    }

    /** Prepares the notification channel. */
    public NotificationService(Context context) {
        createChannel(context);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = payload(remoteMessage);

        String title = data.get("title");
        String message = data.get("message");
        // Values from the data payload win; the notification block fills only a title or text that
        // is empty.
        if (remoteMessage.getNotification() != null) {
            if (Validators.isNullOrEmpty(title))
                title = remoteMessage.getNotification().getTitle();
            if (Validators.isNullOrEmpty(message))
                message = remoteMessage.getNotification().getBody();
        }
        // The title falls back to the app name; the message may still be null.
        if (Validators.isNullOrEmpty(title))
            title = getString(R.string.app_name);

        showNotification(title, message, data);

        // Sent after the notification so open screens can refresh; the message text travels with
        // it.
        Intent refresh = new Intent("pushNotification");
        refresh.putExtra("refresh", true);
        refresh.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(refresh);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        MyApp myApp = MyApp.getInstance();
        // Returns without storing the token when the app or its preferences are not available yet.
        if (myApp == null || myApp.getMyPreferences() == null)
            return;
        // The token is stored even when no user is signed in; it is sent to the server only when
        // one is.
        myApp.getMyPreferences().setUserFCMToken(token);
        UserDetails user = myApp.getMyPreferences().getLoggedInUserDetails();
        if (user != null)
            sendToken(user, token);
    }

    /** Same profile update MainActivity sends, carrying the new token as device_id. */
    private void sendToken(UserDetails user, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(user.id));
        params.put("first_name", user.first_name);
        params.put("last_name", user.last_name);
        params.put("phone_number", user.phone_number);
        params.put("wallet_amount", String.valueOf(user.wallet_amount));
        params.put("device_type", "Android");
        params.put("device_id", token);
        params.put("order_place", user.order_place);
        params.put("order_accept", user.order_accept);
        params.put("order_reject", user.order_reject);
        params.put("order_delivered", user.order_delivered);
        params.put("book_table", user.book_table);
        params.put("status", user.status);
        params.put("important_update", user.important_update);
        params.put("email_verify", user.email_verify);
        params.put("phone_verify", user.phone_verify);

        // The response is ignored and failures are only logged, so the token is not sent again
        // after an error.
        AndroidNetworking.post(ApiEndPoints.profile_update + user.id)
                .addBodyParameter(params)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onError(ANError anError) {
                LogUtils.e("updatetoken error::" + anError.getErrorBody());
            }
        });
    }

    /**
     * The message's data (FcmNotificationData fields: title, message, order_id, order_status,
     * timestamp, is_background, plus destination / booking_id when sent), flat or as a JSON
     * object under "data".
     */
    private Map<String, String> payload(RemoteMessage remoteMessage) {
        // A copy of the message data, so the merge below writes into this map rather than the
        // message's own.
        Map<String, String> data = new HashMap<>(remoteMessage.getData());
        String nested = data.get("data");
        // Nested keys overwrite flat keys of the same name, JSON null values are skipped, and
        // other values become strings, e.g. {"order_id": 42} gives "42". A parse error leaves the
        // flat data as it was.
        if (nested != null && nested.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(nested);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!json.isNull(key))
                        data.put(key, json.get(key).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /** The MainActivity route for the message, as its "destination" extra. */
    private String destination(Map<String, String> data) {
        // Priority is an explicit destination, then a booking, then an order. Example: order_id
        // "9" with order_status "Delivered" lowercases to "delivered", which matches "deliver", so
        // the route is "orderView"; status "Preparing" gives "trackOrder"; with none of these keys
        // the result is null and no extra is added.
        String destination = data.get("destination");
        if (!Validators.isNullOrEmpty(destination))
            return destination;
        if (!Validators.isNullOrEmpty(data.get("booking_id")))
            return "reservation_history";
        if (!Validators.isNullOrEmpty(data.get("order_id"))) {
            String status = data.get("order_status");
            if (status != null && status.toLowerCase().matches(".*(deliver|complet|reject|cancel|fail).*"))
                return "orderView";
            return "trackOrder";
        }
        return null;
    }

    private void showNotification(String title, String message, Map<String, String> data) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        // Called here as well because an instance started by the system uses the no-argument
        // constructor, which creates no channel.
        createChannel(this);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String destination = destination(data);
        if (destination != null)
            intent.putExtra("destination", destination);
        if (!Validators.isNullOrEmpty(data.get("order_id")))
            intent.putExtra("order_id", data.get("order_id"));
        if (!Validators.isNullOrEmpty(data.get("booking_id")))
            intent.putExtra("booking_id", data.get("booking_id"));

        // Derived from the current time, so it is never negative; it serves as both the
        // notification id and the PendingIntent request code, so each notification gets its own
        // PendingIntent and extras instead of replacing an earlier one.
        int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE is available from Android M; newer Android versions require a
        // PendingIntent to declare its mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_tiffin)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(notificationId, builder.build());
    }

    private static void createChannel(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns when the channel already exists, so repeated calls leave the existing channel
        // and the user's settings for it unchanged.
        if (manager == null || manager.getNotificationChannel(CHANNEL_ID) != null)
            return;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Order updates",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Orders, reservations and messages from the restaurant");
        manager.createNotificationChannel(channel);
    }
}
