/*
 * Shows the signed-in user's profile screen. It loads account details from the server with Fast
 * Android Networking, fills the header (name, completion percentage, wallet amount, points and
 * avatar), and builds a menu whose entries depend on the opened restaurant and the site settings.
 * Menu taps open other screens by matching the entry's title. The avatar area asks for storage and
 * camera permissions, then lets the user take or pick a photo, or remove the current one. A chosen
 * photo is uploaded as multipart along with the cached profile fields, and the profile is then
 * fetched again; the filePicker flag makes the next onResume skip one refetch.
 */
package com.alrovik.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.AddressesActivity;
import com.alrovik.activity.ReservationHistoryActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.ProfileMenuAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.FileUtil;
import com.alrovik.common.Validators;
import com.alrovik.models.ProfileMenu;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the cached user in loggedInUser, which every request, parameter map and view update reads;
 * fetchProfile replaces it with the stored copy after each successful load.
 */
public class ProfileFragment extends BaseFragment {

    private ImageView ivUserImage;
    private RecyclerView rvProfile;
    private UserDetails loggedInUser;
    private ProfileMenuAdapter adapter;
    private TextView tvCurrency;
    private TextView tvPoints;
    private TextView tvScreenTitle;
    private TextView tvUserProfilename;
    private TextView tvProfileCompletion;
    private ProgressBar pbProfileCompletion;
    private ProgressBar pbLoading;
    private TextView tvCompleteProfile;
    /**
     * Set to true when the user starts choosing a photo. The next onResume consumes it once to
     * skip a refetch, and a successful upload clears it.
     */
    private boolean filePicker;

    private LinearLayout llEditProfile;
    /**
     * The adapter receives this same list object, and setUpMenu clears and refills it in place
     * before notifying. Reassigning the field would detach it from the adapter.
     */
    private ArrayList<ProfileMenu> profileMenus = new ArrayList<>();
    private LottieAnimationView lodingView;
    private LinearLayout llData;
    private LinearLayout llLoading;
    private TextView tvEditProfile;

    Uri fileUri;
    ArrayList<Uri> files;
    /**
     * File sent by updateProfile as both multipart images; onActivityResult sets it from either
     * the gallery or the camera result.
     */
    File userImageFile;
    /**
     * pickImage is reached only when all three of these are granted; checkGallaryPermission and
     * onRequestPermissionsResult both check this set.
     */
    private String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Absolute path of the temp file that the camera writes into. onActivityResult reads the photo
     * back from here rather than from the result intent.
     */
    String currentPhotoPath;

    /**
     * Factory with an empty argument bundle; nothing in this class reads arguments.
     */
    public static ProfileFragment getInstance() {
        ProfileFragment categoriesFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        categoriesFragment.setArguments(bundle);
        return categoriesFragment;
    }

    /**
     * Inflates without attaching to the container, as fragments require; the fragment manager adds
     * the view itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * setListners dereferences rvProfile, tvCompleteProfile and llEditProfile, so initViews must
     * have bound them before this point. It also creates the adapter, which must exist before
     * fetchProfile's response reaches setUpMenu and calls notifyDataSetChanged.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListners();
        fetchProfile();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Reads the cached user first, so the avatar click handler has an image_url to test before
        // the network response arrives.
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        llLoading = view.findViewById(R.id.llLoading);
        pbLoading = view.findViewById(R.id.pbLoading);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvProfileCompletion = view.findViewById(R.id.tvProfileCompletion);
        ivUserImage = view.findViewById(R.id.ivUserImage);
        pbProfileCompletion = view.findViewById(R.id.pbTime);
        rvProfile = view.findViewById(R.id.rvProfile);
        tvEditProfile = view.findViewById(R.id.tvEditProfile);
        tvCurrency = view.findViewById(R.id.tvCurrency);
        tvPoints = view.findViewById(R.id.tvPoints);
        tvScreenTitle = view.findViewById(R.id.tvScreenTitle);
        tvUserProfilename = view.findViewById(R.id.tvUserProfilename);
        tvCompleteProfile = view.findViewById(R.id.tvCompleteProfile);
        llEditProfile = view.findViewById(R.id.ll_EditProfile);
        llData = view.findViewById(R.id.llData);
        LottieAnimationView lodingView = view.findViewById(R.id.lodingView);
        // The "**" KeyPath matches every layer of the animation. SRC_ATOP paints the primary
        // colour only where the layer already has pixels, so the shape and transparency are kept.
        lodingView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
            }
        });
    }

    /**
     * Wires the menu list, the complete-profile link and the avatar click. It must run after
     * initViews and before any call to setUpMenu.
     */
    private void setListners() {
        // The click callback hands over the raw item; manageProfileClick casts it to ProfileMenu.
        adapter = new ProfileMenuAdapter(getActivity(), profileMenus, (position, item) -> {
            manageProfileClick(item);
        });
        rvProfile.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvProfile.setNestedScrollingEnabled(false);
        rvProfile.setAdapter(adapter);
        tvCompleteProfile.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "profile_edit")
                    .putExtra("name", "Profile"));
        });
        tvScreenTitle.setVisibility(View.VISIBLE);
        tvScreenTitle.setText("Profile");

        llEditProfile.setOnClickListener(view -> {
            // With no current image, the picker opens straight away; otherwise the user chooses
            // between edit and remove. filePicker is set before the permission check, so whichever
            // onResume comes next skips one refetch.
            if (Validators.isNullOrEmpty(loggedInUser.image_url)) {
                filePicker = true;
                if (checkGallaryPermission()) {
                    pickImage();
                }
            } else {
                showEditRemoveProfile();
            }
        });
    }

    /**
     * Returns true only when every required permission is already granted. Otherwise it starts a
     * request, either directly or after an explanatory dialog, and returns false; pickImage then
     * continues from onRequestPermissionsResult. Example: storage granted and camera denied with a
     * rationale gives rejected = [CAMERA] and rationale = [CAMERA], so the dialog is shown and
     * ALLOW requests only CAMERA.
     */
    private boolean checkGallaryPermission() {
        ArrayList<String> rejectedPermissions = new ArrayList<>();
        ArrayList<String> rationalePermissions = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                rejectedPermissions.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    rationalePermissions.add(permission);
                }
            }
        }
        if (rationalePermissions.size() > 0) {
            // ALLOW requests every rejected permission, including those that need no rationale.
            // DENY only dismisses the dialog and nothing further happens.
            new AlertDialog.Builder(getActivity()).setTitle("Storage permission required").setMessage("To access your photo we required storage permission, Please allow to continue.").setPositiveButton("ALLOW", (dialog, which) -> requestPermissions(rejectedPermissions.toArray(new String[rejectedPermissions.size()]), Constants.PERMISSION_CODE_STORAGE)).setNegativeButton("DENY", (dialog, which) -> {
                dialog.dismiss();
            }).create().show();
        } else if (rejectedPermissions.size() > 0) {
            requestPermissions(rejectedPermissions.toArray(new String[rejectedPermissions.size()]), Constants.PERMISSION_CODE_STORAGE);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Offers editing or removing the current picture.
     */
    private void showEditRemoveProfile() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        String[] arr = {"Edit profile picture", "Remove profile picture"};
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Remove profile picture");
        arrayAdapter.add("Edit profile picture");
        // The index passed to onClick follows the order of arr: 0 edits and 1 removes. Reordering
        // arr means the switch cases must be changed to match.
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        filePicker = true;
                        if (checkGallaryPermission()) {
                            pickImage();
                        }
                        break;
                    case 1:
                        removeProfileImage();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Posts to the profile_update endpoint with the user id followed by "/remove-image". Only on
     * success is image_url cleared locally, persisted and broadcast through profileChanged, and
     * the views redrawn. Errors are only printed, so the local state stays as it was.
     */
    private void removeProfileImage() {
        AndroidNetworking.post(ApiEndPoints.profile_update + loggedInUser.id + "/remove-image")
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                ToastUtils.makeSnackToast(getActivity(), "Profile picture removed");
                loggedInUser.image_url = null;
                myApp.getMyPreferences().saveLoggedInUserDetails(loggedInUser);
                myApp.profileChanged();
                updateViews();
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
            }
        });
    }

    private void updateProfile() {
        if (getActivity() != null) {
            // View changes are posted to the UI thread, so this method can be started from any
            // thread.
            getActivity().runOnUiThread(() -> {
                progressDialog.show();
                llData.setVisibility(View.GONE);
            });
        }
        // The text fields come from gernrateParams, which reads the cached user, so the server
        // receives the last fetched values plus the new image.
        ANRequest.MultiPartBuilder builder = AndroidNetworking.upload(ApiEndPoints.profile_update + loggedInUser.id).addMultipartParameter(gernrateParams());
        // The same file is sent under both the "image" and the "cover_image" part names.
        builder.addMultipartFile("image", userImageFile).addMultipartFile("cover_image", userImageFile);
        builder.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.e(new Gson().toJson(response));
                filePicker = false;
                ToastUtils.makeSnackToast(getActivity(), "Profile updated successfully");
                // After success the profile is reloaded from the server instead of patching
                // loggedInUser locally, so the new image_url comes from the response of
                // user_account.
                fetchProfile();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                        llData.setVisibility(View.VISIBLE);
                    });
                }
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                ToastUtils.makeSnackToast(getActivity(), "Something went wrong!");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                        llData.setVisibility(View.VISIBLE);
                    });
                }
                // The no-internet screen is shown only when there is no connectivity; other
                // failures end with the toast above.
                if (!CommonFunctions.isConnected(getActivity()))
                    myApp.noInternet(getActivity());
            }
        });
    }

    /**
     * Flattens the cached user into string parameters. String.valueOf turns non-string values such
     * as id or wallet_amount into text (an id of 7 is sent as "7"). device_type is always the
     * literal "Android", whatever the cached value.
     */
    private HashMap<String, String> gernrateParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(loggedInUser.id));
        map.put("first_name", loggedInUser.first_name);
        map.put("last_name", loggedInUser.last_name);
        map.put("phone_number", loggedInUser.phone_number);
        map.put("wallet_amount", String.valueOf(loggedInUser.wallet_amount));
        map.put("device_type", "Android");
        map.put("device_id", loggedInUser.device_id);
        map.put("order_place", loggedInUser.order_place);
        map.put("order_accept", loggedInUser.order_accept);
        map.put("order_reject", loggedInUser.order_reject);
        map.put("order_delivered", loggedInUser.order_delivered);
        map.put("book_table", loggedInUser.book_table);
        map.put("status", loggedInUser.status);
        map.put("important_update", loggedInUser.important_update);
        map.put("email_verify", loggedInUser.email_verify);
        map.put("phone_verify", loggedInUser.phone_verify);
        LogUtils.e("params::" + new Gson().toJson(map));
        return map;
    }

    private void pickImage() {
        // The dialog branches on the option's text, so changing a label here also means changing
        // the matching equals check.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    dispatchTakePictureIntent();
                } else if (options[item].equals("Choose from Gallery")) {
                    // ACTION_PICK on the external images collection returns a content URI, which
                    // onActivityResult turns into a file path through getPath.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, Constants.CODE_IMAGE_PICKER);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    // for camera
    private void dispatchTakePictureIntent() {
        // Launches the camera only when some activity can handle the capture intent and the target
        // file could be created. If createImageFile throws, photoFile stays null and nothing is
        // launched.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A content URI from FileProvider lets the camera app write into this app's file.
                // The authority must match a provider declared by the app, or getUriForFile throws
                // IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        "com.alrovik.curryloungewolverhampton.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // With EXTRA_OUTPUT set, the camera writes the full-size image into photoFile; the
                // result is read back through currentPhotoPath.
                startActivityForResult(takePictureIntent, Constants.CODE_CAMERA_PICKER);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app-specific external Pictures directory and records its path
     * in currentPhotoPath as a side effect. The prefix is "JPEG_" plus a yyyyMMdd_HHmmss timestamp
     * and "_", and createTempFile adds generated characters before the suffix, so two calls in the
     * same second still get distinct names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Matches the tapped entry's title, ignoring case, against the labels built in setUpMenu;
     * "Dine in History", for example, matches "dine in history". The checks are separate ifs, but
     * the titles differ, so at most one screen starts. Renaming a menu label requires the same
     * change here.
     */
    private void manageProfileClick(Object item) {
        ProfileMenu menu = (ProfileMenu) item;
        if (menu.title.equalsIgnoreCase("reservation history")) {
            startActivity(new Intent(getActivity(), ReservationHistoryActivity.class));
        }
        if (menu.title.equalsIgnoreCase("address book")) {
            startActivity(new Intent(getActivity(), AddressesActivity.class));
        }
        if (menu.title.equalsIgnoreCase("my details")) {
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "profile_edit")
                    .putExtra("name", "My Details"));
        }
        if (menu.title.equalsIgnoreCase("wallet")) {
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "wallet")
                    .putExtra("name", "Wallet"));
        }
        if (menu.title.equalsIgnoreCase("rewards")) {
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "rewards")
                    .putExtra("name", "Rewards"));
        }
        if (menu.title.equalsIgnoreCase("credit")) {
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "credits")
                    .putExtra("name", "Credit"));
        }
        if (menu.title.equalsIgnoreCase("order history")) {
            // The two history screens also pass hideToolbar = true to TransportActivity.
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "orders")
                    .putExtra("name", "Order History")
                    .putExtra("hideToolbar", true));
        }
        if (menu.title.equalsIgnoreCase("dine in history")) {
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "dinein_history")
                    .putExtra("name", "Dine in History")
                    .putExtra("hideToolbar", true));
        }
    }

    /**
     * Fills the header from loggedInUser when it is present, then always rebuilds the menu.
     */
    private void updateViews() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> llLoading.setVisibility(View.GONE));
        }
        if (loggedInUser != null) {
            // getProfilePercentage is computed three times from the same user, so the bar, the
            // text and the 100 check agree.
            pbProfileCompletion.setProgress(CommonFunctions.getProfilePercentage(loggedInUser));
            tvUserProfilename.setText("Hi, " + loggedInUser.first_name + " " + loggedInUser.last_name);
            tvProfileCompletion.setText("Profile is " + CommonFunctions.getProfilePercentage(loggedInUser) + "% completed");
            // The currency symbol is placed directly in front of the raw wallet value, with no
            // formatting in between.
            tvCurrency.setText(myApp.getCurrencySymbol() + loggedInUser.wallet_amount);
            tvPoints.setText(loggedInUser.total_earn_point + "");
            // The complete-profile link is hidden only at exactly 100; nothing in this class makes
            // it visible again.
            if (CommonFunctions.getProfilePercentage(loggedInUser) == 100) {
                tvCompleteProfile.setVisibility(View.GONE);
            }
            // Glide loads the remote avatar and uses the placeholder both while loading and on
            // error. An empty URL skips Glide and sets the placeholder directly.
            if (!Validators.isNullOrEmpty(loggedInUser.image_url)) {
                if (getActivity() != null)
                    Glide.with(getActivity())
                            .load(loggedInUser.image_url)
                            .placeholder(R.drawable.user_profile_image_placeholder)
                            .error(R.drawable.user_profile_image_placeholder)
                            .into(ivUserImage);
            } else {
                ivUserImage.setImageResource(R.drawable.user_profile_image_placeholder);
            }
        }
        setUpMenu();
    }

    /**
     * Always lists My Details, Order History, Address Book and Wallet, in that display order. The
     * other entries are inserted between them only when their conditions hold. Each restaurant
     * condition first checks that MyApp.openedRestaurantDetails is not null.
     */
    private void setUpMenu() {
        profileMenus.clear();
        profileMenus.add(new ProfileMenu("My Details", R.drawable.icon_profile));
        profileMenus.add(new ProfileMenu("Order History", R.drawable.icon_order_history));
        if (MyApp.openedRestaurantDetails != null && MyApp.openedRestaurantDetails.dine_in) {
            profileMenus.add(new ProfileMenu("Dine in History", R.drawable.icon_dinein_history));
        }
        if (MyApp.openedRestaurantDetails != null && MyApp.openedRestaurantDetails.restaurant_booktable.equalsIgnoreCase("yes")) {
            profileMenus.add(new ProfileMenu("Reservation History", R.drawable.icon_reservation));
        }
        profileMenus.add(new ProfileMenu("Address Book", R.drawable.icon_address_book));
        if (myApp.getMyPreferences().getReferral() != null && myApp.getMyPreferences().getReferral().referral_option.equalsIgnoreCase("yes"))
            profileMenus.add(new ProfileMenu("Rewards", R.drawable.icon_rewards));
        profileMenus.add(new ProfileMenu("Wallet", R.drawable.icon_wallet));
        // Credit needs the site setting wallet_available = "yes", plus either wallet_payment or
        // dinein_wallet_payment = "yes" on the restaurant. For example, a site "yes" with
        // restaurant values "no" and "yes" shows the entry, while a site "no" hides it whatever
        // the restaurant says.
        if (MyApp.openedRestaurantDetails != null && myApp.getMyPreferences().getSiteSettings() != null
                && myApp.getMyPreferences().getSiteSettings().wallet_available.equalsIgnoreCase("yes")
                && (MyApp.openedRestaurantDetails.wallet_payment.equalsIgnoreCase("yes")
                || MyApp.openedRestaurantDetails.dinein_wallet_payment.equalsIgnoreCase("yes")))
            profileMenus.add(new ProfileMenu("Credit", R.drawable.ic_credit));
        adapter.notifyDataSetChanged();
    }

    /**
     * GETs the user account and parses it straight into UserDetails. The loading overlay is shown
     * first and hidden on both success and error.
     */
    private void fetchProfile() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> llLoading.setVisibility(View.VISIBLE));
        }
        AndroidNetworking.get(ApiEndPoints.user_account).build().getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
            @Override
            public void onResponse(UserDetails response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> llLoading.setVisibility(View.GONE));
                }
                try {
                    // The response is saved first and then read back, so loggedInUser always holds
                    // the stored copy. Any exception in saving or redrawing is caught and printed,
                    // leaving the previous state on screen.
                    myApp.getMyPreferences().saveLoggedInUserDetails(response);
                    loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
                    myApp.profileChanged();
                    updateViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> llLoading.setVisibility(View.GONE));
                }
                if (!CommonFunctions.isConnected(getActivity()))
                    myApp.noInternet(getActivity());
            }
        });
    }

    /**
     * Handles both picker results. A successful path leads to updateProfile; any missing data
     * returns without a message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch needs RESULT_OK and non-null data. getPath can return null, for
        // example when the provider has no DATA column, and then nothing is uploaded.
        if (requestCode == Constants.CODE_IMAGE_PICKER && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            String path = getPath(uri);
            if (path == null) {
                return;
            }
            userImageFile = new File(path);
            // The selected file is passed through myApp.createAndSaveFile, and the upload starts
            // only if the returned file exists.
            userImageFile = myApp.createAndSaveFile(userImageFile);
            if (userImageFile != null && userImageFile.exists()) {
                updateProfile();
            }
        }
        // The camera branch does not test resultCode; it relies on currentPhotoPath, which was set
        // when the capture was launched.
        if (Constants.CODE_CAMERA_PICKER == requestCode) {
            FileUtil.refreshGallery(getActivity(), currentPhotoPath);
            Bitmap corpedBitmap = BitmapFactory.decodeFile(currentPhotoPath);
            // The captured photo is decoded and handed to FileUtil.saveScaledPhotoToFile together
            // with the same path. The upload happens only if the returned file exists.
            userImageFile = FileUtil.saveScaledPhotoToFile(getActivity(), corpedBitmap, currentPhotoPath);
            if (userImageFile != null && userImageFile.exists()) {
                updateProfile();
            }
        }
    }

    /**
     * Resolves a content URI to a filesystem path through the MediaStore DATA column. It returns
     * null when the query gives no cursor, the column is absent or there are no rows, and it
     * closes the cursor before returning.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String s = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return s;
    }

    /**
     * Runs updateProfile on a new thread; updateProfile posts its own view changes back to the UI
     * thread.
     */
    private void updateData() {
        new Thread((Runnable) () -> updateProfile()).start();
    }

    /**
     * The flag is consumed on the first resume after it is set, so only one refetch is skipped.
     * Any later resume reloads the profile again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!filePicker)
            fetchProfile();
        else
            filePicker = false;
    }

    /**
     * Checks the current state of each requested permission rather than reading grantResults. If
     * all are granted, the picker opens. If any was denied without a rationale, which means it can
     * no longer be requested, a dialog offers the app's system settings page. Example: camera
     * denied and storage granted, with no rationale for the camera, leads to the settings dialog.
     * Denials that still have a rationale only show a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.PERMISSION_CODE_STORAGE) {
            ArrayList<String> rationalePermissions = new ArrayList<>();
            ArrayList<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                        rationalePermissions.add(permission);
                    } else {
                        deniedPermissions.add(permission);
                    }
                }
            }
            if (deniedPermissions.size() == 0 && rationalePermissions.size() == 0) {
                pickImage();
            } else if (deniedPermissions.size() > 0) {
                new AlertDialog.Builder(getActivity()).setTitle("Some permissions required").setMessage("To access your photo we require storage and camera permission, Please allow to continue.").setPositiveButton("ALLOW", (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(intent);
                }).setNegativeButton("DENY", (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
            } else {
                ToastUtils.makeToast(getActivity(), "Permission denied");
            }
        }
    }
}
