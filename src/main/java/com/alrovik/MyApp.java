/*
 * Application-wide singleton that sets up shared services when the process starts and holds state
 * that other code reads through static fields and getInstance(). onCreate stores the instance,
 * reads the restaurant id, and opens preferences and the Room database. It then starts networking
 * setup on a background thread, a 40-second reachability timer, a 10-second chat-count poll and an
 * FCM token fetch. Preferences and the database must exist before the later steps, because the
 * cart check, polling and logout all go through them. The remaining methods are helpers that
 * screens call: price selection by order-type code, payment icons, response error text, image
 * resizing and saving, and setting lookups.
 */
package com.alrovik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;
import androidx.room.Room;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.NoInternetActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.common.VersionChecker;
import com.alrovik.interfaces.ProfileChangeListener;
import com.alrovik.models.AppDatabase;
import com.alrovik.models.BecomePartner;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.CartItem;
import com.alrovik.models.DineinModels.Addon;
import com.alrovik.models.DineinModels.DineinMenus;
import com.alrovik.models.DineinModels.DineinPaymentMethods;
import com.alrovik.models.DineinModels.DineinSiteSettings;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.RequestResponse;
import com.alrovik.models.Restaurant;
import com.alrovik.models.RestaurantGallery;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.NetworkInterceptor;
import com.alrovik.notification.NotificationService;
import com.alrovik.storageutils.MyPreferences;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApp extends MultiDexApplication {

    /**
     * Set in onCreate from a string resource, and sent as the resturant_id query parameter by
     * fetchCounts.
     */
    public static String RESTAURANT_ID;
    public static Restaurant openedRestaurant;
    public static BusinessRestaurant openedRestaurantDetails;

    public static String TIMEFORMAT = "yyyy-MM-dd'T'hhmmssZ";
    public static BecomePartner becomePartner;
    public static boolean isDineInOpen;
    public static BusinessRestaurant openedDineinRestauranrDetails;
    public static List<String> favouriteList = new ArrayList<>();
    public static ArrayList<String> postcodeBanner = new ArrayList<>();
    public static String banne_path;
    public static String menu_image_path;
    public static ArrayList<RestaurantGallery> restaurantGallery = new ArrayList<>();

    private String currencySymbol;
    /**
     * Latest chat total, written by fetchCounts and also broadcast; stays 0 until a response
     * carries a valid count.
     */
    public int chatCount = 0;
    public static CartItem cartItem;
    public boolean showBanquetPorducts = false;
    /**
     * banquetDay and banquetOrderTypes must both be non-empty, and the menu item must be a banquet
     * item, for calculatedProductPrice to take its banquet branch. banquetOrderTypes is matched by
     * substring, so a value such as "delivery,collection" enables two order types.
     */
    public String banquetDay;
    public String banquetOrderTypes;
    /**
     * Set in onCreate to the full weekday name through the EEEE pattern, for example Monday.
     */
    public String current_day;

    /**
     * Starts empty; findSetting searches it by key.
     */
    public ArrayList<DineinSiteSettings> dineinSiteSettings = new ArrayList<>();

    public ArrayList<DineinPaymentMethods> dineinPaymentMethods = new ArrayList<>();

    /**
     * Reads the currency from stored site settings on each call, so it returns an empty string
     * whenever no settings are saved.
     */
    public String getCurrencySymbol() {
        if (getMyPreferences().getSiteSettings() == null) {
            return "";
        }
        String currencySymbol = getMyPreferences().getSiteSettings().site_currency;
        return currencySymbol;
    }

    /**
     * Assigned as the first step of onCreate, so getInstance returns this object from then on;
     * before that it returns null.
     */
    private static MyApp ourInstance;

    public static MyApp getInstance() {
        return ourInstance;
    }

    private MyPreferences myPreferences;
    private AppDatabase appDatabase;
    VersionChecker versionChecker = new VersionChecker();

    public MyPreferences getMyPreferences() {
        return this.myPreferences;
    }

    public AppDatabase getAppDatabase() {
        return this.appDatabase;
    }

    /**
     * Single listener slot: setting a new listener replaces the previous one, and profileChanged
     * notifies only the current one.
     */
    private ProfileChangeListener profileChangeListener;

    public void setProfileChangeListener(ProfileChangeListener profileChangeListener) {
        this.profileChangeListener = profileChangeListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Stored before anything else so that static helpers such as calculatedProductPrice,
            // and the timer task, can reach the instance.
            ourInstance = this;

            RESTAURANT_ID = getResources().getString(R.string.restaurant_id);

            myPreferences = new MyPreferences(this);

            // The migrations carry existing databases from schema 1 to 2 and from 2 to 3 in
            // sequence; the cart check and logout use this database.
            appDatabase = Room.databaseBuilder(
                    getApplicationContext(), AppDatabase.class, "tiffin-tom-database")
                    .addMigrations(AppDatabase.MIGRATION_1_2, AppDatabase.MIGRATION_2_3)
                    .build()
            ;

            // Networking setup runs off the main thread because its reachability check opens an
            // HTTP connection.
            new Thread(() -> initializeApi()).start();

            // ANDROID_ID is stored as the device id on every launch.
            myPreferences.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

            initService();

            setAutoFetch();

            getFirebaseToken();

            current_day = CommonFunctions.getCurrentTimeFormatted("EEEE");
        } catch (Exception e) {
            // Any failure in setup returns early, which skips restoring the opened restaurant and
            // the cart check below.
            e.printStackTrace();
            return;
        }
        try {
            // Restores the last opened restaurant from preferences; openedRestaurantDetails stays
            // null when nothing was saved.
            if (getMyPreferences().getCurrentRestaurantDetail() != null) {
                openedRestaurantDetails = getMyPreferences().getCurrentRestaurantDetail();
            }
            manageOrderRestaurant();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("ERROR IN GETTING RESTAURANT");
        }
    }


    /**
     * Parses the package versionName as a double, so "2.2" gives 2.2. A name that is not a plain
     * number, such as "2.2.1", throws an exception that is caught, and the method returns 0.0.
     */
    public Double getVersionName() {
        Double appVersion = 0.0;
        try {
            PackageInfo pInfo = null;

            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            appVersion = Double.valueOf(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Formats a float with two decimals in the default locale; for example, 3.5f becomes "3.50".
     */
    public static class df {
        public static String format(float value) {
            return String.format("%.2f", value);
        }
    }


    /**
     * Reconciles the cart with the saved order restaurant on a background thread, because Room
     * rejects queries on the main thread unless told otherwise. A cart restaurant id of 0 drops
     * the saved order restaurant. A nonzero id with no saved restaurant empties the cart. A
     * mismatch, such as cart id 12 against saved id 15, empties the cart and also deletes the
     * saved restaurant.
     */
    private void manageOrderRestaurant() {
        try {
            new Thread(() -> {
                int restaurantId = this.appDatabase.cartDao().getRestaurantId();
                if (restaurantId == 0) {
                    this.myPreferences.deleteOrderRestaurant();
                } else {
                    BusinessRestaurant orderRestaurant = this.myPreferences.getOrderRestaurantDetail();
                    if (orderRestaurant == null) {
                        this.appDatabase.cartDao().nukeTable();
                    } else if (orderRestaurant.id != restaurantId) {
                        this.appDatabase.cartDao().nukeTable();
                        this.myPreferences.deleteOrderRestaurant();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("ERROR IN MANAGE ORDER GET RESTURANT");
        }
    }

    private void initializeApi() {
        try {
            // Every AndroidNetworking request made after initialize shares this client, so the
            // interceptor and the one-minute read and write timeouts apply to all of them.
            OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .addNetworkInterceptor(new NetworkInterceptor())
                    .readTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .build();
            AndroidNetworking.initialize(getApplicationContext(), okHttpClient);
            Timer timer = new Timer();
            // ourInstance is set in onCreate before this thread starts, so the task receives a
            // non-null context.
            TimerTask timerTask = new CheckConnection(ourInstance);
            // With a delay of 0 and a period of 40000 ms, the first check runs at once and then
            // repeats every 40 seconds on the timer's own thread.
            timer.schedule(timerTask, 0, 40000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts true, so the app counts as online until the first check finishes. CheckConnection
     * overwrites it, and isConnected reads it.
     */
    public boolean isInternetAvailable = true;

    /**
     * Inner class, so run writes the enclosing app's isInternetAvailable field directly.
     */
    class CheckConnection extends TimerTask {
        private Context context;

        public CheckConnection(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            isInternetAvailable = hasInternetConnected(this.context);
        }
    }

    /**
     * Returns true only when a network is active and a request to the RMS base URL answers 200,
     * with a 1.5 s connect timeout. Any other status, any exception, or no active network gives
     * false, so a 500 from the server counts as offline.
     */
    private boolean hasInternetConnected(Context context) {
        try {
            if (hasNetworkAvailable(context)) {
                try {
                    HttpURLConnection urlc = (HttpURLConnection) (new URL(ApiEndPoints.BASE_URL_RMS()).openConnection());
                    urlc.setRequestProperty("User-Agent", "Test");
                    urlc.setRequestProperty("Connection", "close");
                    urlc.setConnectTimeout(1500);
                    urlc.connect();
                    return (urlc.getResponseCode() == 200);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks only the local connection state, not whether a server is reachable; a null active
     * network counts as none.
     */
    private boolean hasNetworkAvailable(Context context) {
        ConnectivityManager service = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = service.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        return (ni.isConnectedOrConnecting());
    }

    /**
     * Converts a response into display text. Null means success, meaning result.success equals 1.
     * Otherwise it returns the server message, or "No results found" when either the result object
     * or its message is missing.
     */
    public String checkErrorMessage(JSONObject response) {
        RequestResponse result = new Gson().fromJson(response.toString(), RequestResponse.class);
        if (result.result != null) {
            if (result.result.success != 1) {
                return result.result.message != null ? result.result.message : "No results found";
            }
            return null;
        } else {
            return "No results found";
        }
    }

    /**
     * The token arrives asynchronously; on failure nothing is written, and any previously saved
     * token is left as it was.
     */
    private void getFirebaseToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        String newFcmToken = task.getResult();
                        myPreferences.setUserFCMToken(newFcmToken);
                    }
                });
    }

    /**
     * Clears the stored session first and empties the cart on a background thread. It then opens
     * AuthActivity in a new task with the back stack cleared. The cart delete may finish after the
     * login screen appears.
     */
    public void logout(Activity activity) {
        getMyPreferences().logout();
        new Thread(() -> getAppDatabase().cartDao().nukeTable()).start();
        Intent i = new Intent(activity, AuthActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Chooses the test key when stripe_mode equals "test" in any letter case; otherwise it chooses
     * the live key.
     */
    public String getStripePublishKey() {
        return getMyPreferences().getSiteSettings().stripe_mode.equalsIgnoreCase("test") ?
                getMyPreferences().getSiteSettings().stripe_publishkeyTest
                :
                getMyPreferences().getSiteSettings().stripe_publishkey;
    }

    /**
     * Maps a payment type, compared in lower case, to an icon: cod and cash share one icon, and so
     * do credit and wallet. For stripe, the card brand selects Mastercard, American Express or
     * Visa artwork, and an empty or other brand falls back to a generic card outline. Unknown
     * types get a default drawable.
     */
    public int paymentMethodLogo(PaymentMethod paymentMethod) {
        switch (paymentMethod.type.toLowerCase()) {
            case "cod":
                return R.drawable.icon_cod;
            case "cash":
                return R.drawable.icon_cod;
            case "paypal":
                return R.drawable.ic_card_paypal;
            case "credit":
                return R.drawable.ic_credit;
            case "wallet":
                return R.drawable.ic_credit;
            case "stripe":
                return !Validators.isNullOrEmpty(paymentMethod.card_brand) && paymentMethod.card_brand.toLowerCase().equalsIgnoreCase("mastercard") ?
                        R.drawable.ic_card_master
                        :
                        !Validators.isNullOrEmpty(paymentMethod.card_brand) && paymentMethod.card_brand.toLowerCase().equalsIgnoreCase("american express") ?
                                R.drawable.ic_card_american
                                :
                                !Validators.isNullOrEmpty(paymentMethod.card_brand) && paymentMethod.card_brand.toLowerCase().equalsIgnoreCase("visa") ?
                                        R.drawable.ic_card_visa
                                        :
                                        R.drawable.ic_outline_credit_card_24;
            default:
                return R.drawable.ic_tiffin;
        }
    }

    public void profileChanged() {
        if (profileChangeListener != null)
            profileChangeListener.onChange();
    }

    /**
     * Constructs the notification service with the application context; the instance is not kept,
     * so only work done in its constructor takes effect.
     */
    private void initService() {
        NotificationService notificationService = new NotificationService(getApplicationContext());
    }

    /**
     * Logged-in state depends only on whether user details are stored; isLoggedInNew below applies
     * the same check.
     */
    public boolean isLoggedIn() {
        return getMyPreferences().getLoggedInUserDetails() != null;
    }

    public boolean isLoggedInNew() {
        return getMyPreferences().getLoggedInUserDetails() != null;
    }

    /**
     * Opens the no-internet screen as a fresh task that replaces the back stack; a null activity
     * does nothing.
     */
    public void noInternet(Activity activity) {
        if (activity != null) {
            startActivity(new Intent(activity, NoInternetActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }


    /**
     * Requests the chat total for the logged-in customer and this restaurant, stores it in
     * chatCount and broadcasts it. If the response has no integer chat_count, the method
     * broadcasts 0 and leaves chatCount unchanged. Network errors are ignored, so the last count
     * stays.
     */
    private void fetchCounts() {
        try {
            ANRequest request = AndroidNetworking.get(ApiEndPoints.chat + "chat-all-count")
                    .addQueryParameter("customer_id", String.valueOf(getMyPreferences().getLoggedInUserDetails().id))
                    .addQueryParameter("resturant_id", String.valueOf(MyApp.RESTAURANT_ID))
                    .build();
            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        chatCount = response.getInt("chat_count");
                        sendChatCountBroadCast(chatCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendChatCountBroadCast(0);
                    }
                }

                @Override
                public void onError(ANError anError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the application object is built on the main thread, so the runnable runs there
     * and only starts the network request, which completes asynchronously.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (getMyPreferences().getLoggedInUserDetails() != null)
                fetchCounts();
            // Reschedules itself every 10 seconds whether or not a user is logged in, so polling
            // picks up automatically after login.
            handler.postDelayed(runnable, 10000);
        }
    };

    private void setAutoFetch() {
        // First run comes 1 second after onCreate; each run then schedules the next.
        handler.postDelayed(runnable, 1000);
    }


    /**
     * The local broadcast stays inside the app; receivers read the value from the count extra.
     */
    private void sendChatCountBroadCast(int chatCount) {
        Intent intent = new Intent(Constants.CHAT_COUNT_UPDATE);
        intent.putExtra("count", chatCount);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

    }


    /**
     * Returns the cached result of the last timer check without any network call; the context
     * argument is not used.
     */
    public boolean isConnected(Context context) {
        return isInternetAvailable;
    }


    /**
     * Shrinks an image file in place. The scale doubles while both halved dimensions stay at least
     * 75 px. For a 1000x800 image, the scale goes 2, 4, 8 and then stops, because 1000/8/2 is 62,
     * so the image decodes at about 125x100. The result is written back over the same file as JPEG
     * at quality 80. Any exception returns null instead of the file.
     */
    public File createAndSaveFile(File outputFile) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // In bounds-only mode no pixels are decoded, and outWidth and outHeight report the
            // full image size regardless of inSampleSize.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            FileInputStream inputStream = new FileInputStream(outputFile);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            final int requiredSize = 75;
            int scale = 1;
            while (o.outWidth / scale / 2 >= requiredSize &&
                    o.outHeight / scale / 2 >= requiredSize) {
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            inputStream = new FileInputStream(outputFile);

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // here i override the original image file
            outputFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(outputFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

            return outputFile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the bitmap to a new file in the ChatImages cache folder, named by the current time in
     * milliseconds, then passes it to scanGallery for indexing. Returns null only when the folder
     * cannot be created; a write failure is logged, and the file is still returned.
     */
    public File saveBitMap(Context context, Bitmap drawableBitmap) {
        File pictureFileDir = new File(getCacheDir(), "/ChatImages/");
        if (!pictureFileDir.exists()) {
            boolean isDirectoryCreated = pictureFileDir.mkdirs();
            if (!isDirectoryCreated)
                return null;
        }
        String filename = System.currentTimeMillis() + ".jpg";

        File pictureFile = new File(pictureFileDir, filename);

        try {
            pictureFile.createNewFile();
            FileOutputStream oStream = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality value of 100 does not change the output.
            drawableBitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
            oStream.flush();
            oStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        scanGallery(context, pictureFile);
        return pictureFile;
    }

    /**
     * Runs three indexing steps in turn: a media scan with a logging callback, a MediaStore insert
     * that adds the image to the collection, and the scan broadcast. An exception in any step
     * skips the steps after it and is logged.
     */
    private void scanGallery(Context cntx, File pictureFile) {
        try {
            MediaScannerConnection.scanFile(cntx, new String[]{pictureFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            LogUtils.e("SCAN COMPLETE ", path);
                        }
                    });

            MediaStore.Images.Media.insertImage(cntx.getContentResolver(), pictureFile.getAbsolutePath(), pictureFile.getName(), null);

            cntx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks an addon price by order-type code: "3" uses delivery_price, "5" and "2" use
     * takeaway_price, and null or any other code uses price. For example, code "2" with a
     * takeaway_price of 1.5 returns 1.5.
     */
    public static float calculatedAddonPrice(String orderType, Addon addon) {
        if (orderType == null)
            return addon.price;

        if (orderType.equalsIgnoreCase("3")) {
            return addon.delivery_price;
        } else if (orderType.equalsIgnoreCase("5")) {
            return addon.takeaway_price;
        } else if (orderType.equalsIgnoreCase("2")) {
            return addon.takeaway_price;
        } else {
            return addon.price;
        }
    }

    /**
     * Uses the same code mapping as calculatedAddonPrice, plus code "1", unless banquet pricing
     * applies. Banquet pricing needs banquetDay and banquetOrderTypes to be non-empty and the item
     * to be is_banquet. Each code then returns waiting_price when banquetOrderTypes contains its
     * keyword (dinein, delivery, waiting or collection); otherwise it returns the usual price for
     * that code. For example, code "5" returns waiting_price when the types contain "waiting".
     * Requires getInstance to be non-null.
     */
    public static float calculatedProductPrice(String orderType, DineinMenus menus) {

        MyApp myApp = MyApp.getInstance();
        if (!Validators.isNullOrEmpty(myApp.banquetDay) && !Validators.isNullOrEmpty(myApp.banquetOrderTypes) && menus.is_banquet) {
            if (orderType == null) {
                return menus.price;
            } else if (orderType.equalsIgnoreCase("3")) {
                if (myApp.banquetOrderTypes.contains("delivery")) {
                    return menus.waiting_price;
                } else {
                    return menus.delivery_price;
                }
            } else if (orderType.equalsIgnoreCase("5")) {
                if (myApp.banquetOrderTypes.contains("waiting")) {
                    return menus.waiting_price;
                } else {
                    return menus.takeaway_price;
                }
            } else if (orderType.equalsIgnoreCase("2")) {
                if (myApp.banquetOrderTypes.contains("collection")) {
                    return menus.waiting_price;
                } else {
                    return menus.takeaway_price;
                }
            } else if (orderType.equalsIgnoreCase("1")) {
                if (myApp.banquetOrderTypes.contains("dinein")) {
                    return menus.waiting_price;
                } else {
                    return menus.price;
                }
            } else {
                return menus.price;
            }
        } else {
            if (orderType == null) {
                return menus.price;
            } else if (orderType.equalsIgnoreCase("3")) {
                return menus.delivery_price;
            } else if (orderType.equalsIgnoreCase("5")) {
                return menus.takeaway_price;
            } else if (orderType.equalsIgnoreCase("2")) {
                return menus.takeaway_price;
            } else {
                return menus.price;
            }
        }
    }

    /**
     * Linear search with no break, so the last matching key wins. With no match it returns a new
     * empty DineinSiteSettings instead of null, so callers can read fields without a null check.
     */
    public DineinSiteSettings findSetting(String key) {
        DineinSiteSettings siteSettings = new DineinSiteSettings();
        for (DineinSiteSettings siteSettings1 : dineinSiteSettings) {
            if (siteSettings1.key.equalsIgnoreCase(key)) {
                siteSettings = siteSettings1;
            }
        }
        return siteSettings;
    }


    /**
     * Same lookup by name over dineinPaymentMethods: the last match wins, and no match returns a
     * fresh empty instance instead of null.
     */
    public DineinPaymentMethods findPaymentEnabled(String name) {
        DineinPaymentMethods siteSettings = new DineinPaymentMethods();
        for (DineinPaymentMethods paymentMethods : dineinPaymentMethods) {
            if (paymentMethods.name.equalsIgnoreCase(name)) {
                siteSettings = paymentMethods;
            }
        }
        return siteSettings;
    }
}
