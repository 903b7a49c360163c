/*
 * A small replacement for the FilePicker library (droidninja.filepicker), written for this project
 * because no registry here serves it. The fluent builder starts the system picker
 * (Intent.ACTION_GET_CONTENT) through FilePickerActivity: images for pickPhoto, any file for pickFile.
 * As the library does, the chosen items come back to the fragment's onActivityResult as an
 * ArrayList<Uri> extra: "SELECTED_PHOTOS" for photos, "SELECTED_DOCS" for files.
 */
package droidninja.filepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class FilePickerBuilder {

    private int maxCount = 1;
    private String activityTitle;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** The system picker chooses what it offers; kept for the callers. */
    public FilePickerBuilder enableImagePicker(boolean enable) {
        return this;
    }

    /** The system picker chooses what it offers; kept for the callers. */
    public FilePickerBuilder enableCameraSupport(boolean enable) {
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        this.activityTitle = title;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void pickPhoto(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(FilePickerActivity.intent(fragment.requireContext(), buildIntent("image/*"),
                FilePickerActivity.KEY_SELECTED_MEDIA), requestCode);
    }

    @SuppressWarnings("deprecation")
    public void pickFile(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(FilePickerActivity.intent(fragment.requireContext(), buildIntent("*/*"),
                FilePickerActivity.KEY_SELECTED_DOCS), requestCode);
    }

    private Intent buildIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // This only turns on multi-select. The library's picker stops at maxCount, but the system
        // picker lets any number be chosen.
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (activityTitle != null) {
            intent.putExtra(Intent.EXTRA_TITLE, activityTitle);
        }
        return intent;
    }
}
