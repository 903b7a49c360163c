/*
 * Collects the partner's menu files and logo image for a multi-step partner sign-up, and stores
 * them as File objects on the shared MyApp.becomePartner model. Tapping a section first runs a
 * permission check. When storage and camera access are granted it opens the file picker; otherwise
 * it requests them under a code that onRequestPermissionsResult later uses to reopen the same
 * picker or send the user to app settings. Picker results come back to onActivityResult under the
 * same two codes, where getPath turns each Uri into a file path. updateView and the result
 * handlers keep each section's browse and edit widgets in step with the model.
 */
package com.alrovik.fragment.becompartner;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.base.BaseFragment;
import com.alrovik.models.BecomePartner;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.util.ArrayList;

public class MenuLogoFragment extends BaseFragment {
    private Button btnNext, btnBack;
    private LinearLayout ll_Menu, ll_Logo;
    /**
     * Each code tags both the permission request and the picker launch for one section; those
     * results reach separate callbacks, so reusing 1 and 2 in both does not collide.
     */
    public static final int MENU_REQUEST_CODE = 1;
    public static final int LOGO_REQUEST_CODE = 2;
    /**
     * Hold the Uris from the latest picker result; each new result replaces the list rather than
     * adding to it.
     */
    private ArrayList<Uri> docPaths = new ArrayList<>();
    private ArrayList<Uri> photoPaths = new ArrayList<>();
    private TextView tvEditMenu, tvEditLogo;
    private ImageView ivMenu, ivLogo;
    /**
     * First Uri of the latest logo selection.
     */
    private Uri fileUri;
    private TextView tvBrowseMenu, tvBrowseLogo;

    /**
     * Both sections ask for the same two permissions, so the menu picker also waits on camera
     * access.
     */
    private String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    public static MenuLogoFragment getInstance() {
        MenuLogoFragment fragment = new MenuLogoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menulogo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setListner dereferences the view fields, so initViews must already have assigned them by
        // this point.
        setListner();
        updateView();
    }

    /**
     * Restores the browse/edit state from the shared model so that returning to this step shows
     * earlier choices. The menu counts as chosen only when its list is non-empty, the logo
     * whenever it is non-null, and a null model shows both sections as empty.
     */
    private void updateView() {
        if (MyApp.becomePartner != null) {
            if (MyApp.becomePartner.menu_images != null && MyApp.becomePartner.menu_images.size() > 0) {
                tvBrowseMenu.setVisibility(View.GONE);
                tvEditMenu.setVisibility(View.VISIBLE);
                ivMenu.setVisibility(View.VISIBLE);
            } else {
                tvBrowseMenu.setVisibility(View.VISIBLE);
                tvEditMenu.setVisibility(View.GONE);
                ivMenu.setVisibility(View.GONE);
            }
            if (MyApp.becomePartner.logo != null) {
                tvBrowseLogo.setVisibility(View.GONE);
                tvEditLogo.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.VISIBLE);
            } else {
                tvBrowseLogo.setVisibility(View.VISIBLE);
                tvEditLogo.setVisibility(View.GONE);
                ivLogo.setVisibility(View.GONE);
            }
        } else {
            tvBrowseMenu.setVisibility(View.VISIBLE);
            tvEditMenu.setVisibility(View.GONE);
            ivMenu.setVisibility(View.GONE);
            tvBrowseLogo.setVisibility(View.VISIBLE);
            tvEditLogo.setVisibility(View.GONE);
            ivLogo.setVisibility(View.GONE);
        }
    }

    private void setListner() {
        btnNext.setOnClickListener(view -> {
            isValid();
        });
        btnBack.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });
        ll_Menu.setOnClickListener(v -> {
            if (checkStoragePermission()) {
                pickMenuFile();
            }
        });
        ll_Logo.setOnClickListener(v -> {
            if (checkGalleryPermission()) {
                pickImage();
            }
        });
    }

    /**
     * Returns true only when every entry of requiredPermissions is already granted. If Android
     * says a rationale should be shown for any denied permission, an explanation dialog appears
     * and its ALLOW button issues the request. Otherwise all denied permissions are requested
     * directly. In both false cases the picker is opened later from onRequestPermissionsResult,
     * not here.
     */
    private boolean checkGalleryPermission() {
        ArrayList<String> permissionsNeeded = new ArrayList<>();
        ArrayList<String> permissionsToShowRational = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                permissionsNeeded.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    permissionsToShowRational.add(permission);
                }
            }
        }
        if (permissionsToShowRational.size() > 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Storage permission required")
                    .setMessage("To access logo image we required storage permission, Please allow to continue.")
                    .setPositiveButton("ALLOW", (dialog, which) -> {
                        requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), LOGO_REQUEST_CODE);
                    })
                    .setNegativeButton("DENY", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create();
            alertDialog.show();
            return false;
        }
        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), LOGO_REQUEST_CODE);
            return false;
        }
        return true;
    }

    private void pickImage() {
        // Single image with camera capture allowed; the result returns to onActivityResult under
        // LOGO_REQUEST_CODE in the SELECTED_PHOTOS extra.
        FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .enableImagePicker(true)
                .enableCameraSupport(true)
                .setActivityTitle("Select Logo")
                .pickPhoto(this, LOGO_REQUEST_CODE);
    }

    private void pickMenuFile() {
        // Up to 10 documents, returned under MENU_REQUEST_CODE in the SELECTED_DOCS extra.
        FilePickerBuilder.getInstance()
                .setMaxCount(10)
                .setActivityTitle("Select Menu")
                .pickFile(this, MENU_REQUEST_CODE);
    }

    /**
     * Same decision flow as checkGalleryPermission, differing only in the dialog text and in
     * tagging the request with MENU_REQUEST_CODE, so that a grant reopens the menu picker.
     */
    private boolean checkStoragePermission() {
        ArrayList<String> permissionsNeeded = new ArrayList<>();
        ArrayList<String> permissionsToShowRational = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                permissionsNeeded.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    permissionsToShowRational.add(permission);
                }
            }
        }
        if (permissionsToShowRational.size() > 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Storage permission required")
                    .setMessage("To access your menu file we required storage permission, Please allow to continue.")
                    .setPositiveButton("ALLOW", (dialog, which) -> {
                        requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), MENU_REQUEST_CODE);
                    })
                    .setNegativeButton("DENY", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create();
            alertDialog.show();
            return false;
        }
        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), MENU_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * Performs no check of the collected files; it always opens TransportActivity with the
     * destination extra summery and the Become a Partner title.
     */
    private void isValid() {
        startActivity(new Intent(getActivity(), TransportActivity.class)
                .putExtra("destination", "summery").putExtra("name", "Become a Partner"));
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        btnNext = view.findViewById(R.id.btnNext);
        btnBack = view.findViewById(R.id.btnBack);
        ll_Menu = view.findViewById(R.id.ll_menu);
        ll_Logo = view.findViewById(R.id.ll_logo);
        tvEditMenu = view.findViewById(R.id.tvEditMenu);
        tvEditLogo = view.findViewById(R.id.tvEditLogo);
        ivMenu = view.findViewById(R.id.ivEditMenu);
        ivLogo = view.findViewById(R.id.ivEditLogo);
        tvBrowseMenu = view.findViewById(R.id.tvBrowseMenu);
        tvBrowseLogo = view.findViewById(R.id.tvBrowseLogo);
    }


    /**
     * Each branch requires RESULT_OK and non-null data, so a cancelled picker leaves both the
     * model and the widgets unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        LogUtils.e(String.valueOf(requestCode));
        if (requestCode == MENU_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> paths = data.getParcelableArrayListExtra("SELECTED_DOCS");
            // A non-null but empty list still switches to the edit state and resets menu_images to
            // an empty list.
            if (paths != null) {
                docPaths = new ArrayList<>();
                docPaths.addAll(paths);

                tvBrowseMenu.setVisibility(View.GONE);
                tvEditMenu.setVisibility(View.VISIBLE);
                ivMenu.setVisibility(View.VISIBLE);

                // The shared model is created lazily by whichever step stores data first.
                if (MyApp.becomePartner == null) {
                    MyApp.becomePartner = new BecomePartner();
                }
                // The menu list is rebuilt from scratch, so a new selection replaces earlier files
                // instead of adding to them. Uris that getPath cannot resolve are skipped: for
                // example, 3 picked with 1 unresolvable yields 2 files.
                MyApp.becomePartner.menu_images = new ArrayList<>();
                for (Uri fileUri : docPaths) {
                    String menuPath = getPath(fileUri);
                    if (menuPath == null) continue;
                    File imageFile = new File(menuPath);
                    MyApp.becomePartner.menu_images.add(imageFile);
                    LogUtils.e("MenuData>>>", "" + MyApp.becomePartner.menu_images);
                }
            }
        }

        if (requestCode == LOGO_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> paths = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
            // Unlike the menu branch, an empty selection is ignored here.
            if (paths != null && paths.size() > 0) {
                photoPaths = new ArrayList<>();
                photoPaths.addAll(paths);
                tvBrowseLogo.setVisibility(View.GONE);
                tvEditLogo.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.VISIBLE);

                fileUri = photoPaths.get(0);
                if (MyApp.becomePartner == null) {
                    MyApp.becomePartner = new BecomePartner();
                }
                String logoPath = getPath(fileUri);
                // If the path cannot be resolved, the previous logo stays in the model even though
                // the edit widgets are shown.
                if (logoPath != null) {
                    MyApp.becomePartner.logo = new File(logoPath);
                }
            }
        }
    }

    // Resolves a content Uri to a file path through the "_data" column.
    private String getPath(Uri fileUri) {
        // Only the first row is read. Null comes back when the provider returns no cursor, lacks
        // the column or has no rows, and the cursor is closed before returning whenever one was
        // obtained.
        String[] prj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(fileUri, prj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String s = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return s;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the live state of each permission that was requested. A still-denied
        // permission whose rationale may be shown goes into permissionsNeeded; one whose rationale
        // may not be shown, which Android reports after a permanent denial, goes into
        // permissionsToShowRational. If all are granted the picker reopens. If any are of the
        // second kind, a dialog sends the user to this app's settings page; otherwise only a toast
        // appears.
        if (requestCode == MENU_REQUEST_CODE) {
            ArrayList<String> permissionsNeeded = new ArrayList<>();
            ArrayList<String> permissionsToShowRational = new ArrayList<>();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                        permissionsNeeded.add(permission);
                    } else {
                        permissionsToShowRational.add(permission);
                    }
                }
            }
            if (permissionsToShowRational.size() == 0 && permissionsNeeded.size() == 0) {
                pickMenuFile();
            } else if (permissionsToShowRational.size() > 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Some permissions required")
                        .setMessage("To access your menu file we require storage and camera permission, Please allow to continue.")
                        .setPositiveButton("ALLOW", (dialog, which) -> {
                            final Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package-scheme Uri opens the settings screen on this app's own
                            // details page.
                            i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            startActivity(i);
                        })
                        .setNegativeButton("DENY", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create();
                alertDialog.show();
            } else {
                ToastUtils.makeToast(getActivity(), "Permission denied");
            }
        }
        // Same handling as the menu branch, but it reopens the logo picker instead.
        if (requestCode == LOGO_REQUEST_CODE) {
            ArrayList<String> permissionsNeeded = new ArrayList<>();
            ArrayList<String> permissionsToShowRational = new ArrayList<>();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                        permissionsNeeded.add(permission);
                    } else {
                        permissionsToShowRational.add(permission);
                    }
                }
            }
            if (permissionsToShowRational.size() == 0 && permissionsNeeded.size() == 0) {
                pickImage();
            } else if (permissionsToShowRational.size() > 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Some permissions required")
                        .setMessage("To access logo image we require storage and camera permission, Please allow to continue.")
                        .setPositiveButton("ALLOW", (dialog, which) -> {
                            final Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            startActivity(i);
                        })
                        .setNegativeButton("DENY", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create();
                alertDialog.show();
            } else {
                ToastUtils.makeToast(getActivity(), "Permission denied");
            }
        }
    }
}
